/*
 * Posts the reminder notification when its broadcast arrives, marks earlier days as delivered,
 * then plays the default notification sound. Tapping the notification opens SplashActivity in a
 * new, cleared task, with the menu as the start screen.
 */
package com.obvenix.android.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.util.Log;

import com.obvenix.android.R;
import com.obvenix.android.SplashActivity;
import com.obvenix.android.mode.AppData;

public class ReceiverAlarmPushNotif extends BroadcastReceiver
{
    @Override 
    public void onReceive(Context context, Intent intent) { 
        Log.v("9DOL","AlarmReceiver-onReceive");
        String title=context.getString(R.string.title_header);
        
        NotificationManager mNM = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        
        Notification notification = new Notification(R.drawable.ic_launcher, title, System.currentTimeMillis());
        notification.flags=Notification.FLAG_AUTO_CANCEL;
        Intent i = new Intent(context, SplashActivity.class);
        i.putExtra("start_screen", AppData.SCREEN_MENU);
        // Lets SplashActivity skip the config fetch while the app is still active.
        i.putExtra("from_notification", true);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and updates its extras
        // each time.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
        
        notification.setLatestEventInfo(context, title, context.getString(R.string.txt_notification), contentIntent);
         
        // The fixed id 1 makes each new notification replace one that is still showing.
        mNM.notify(1, notification);
        
        // Mark every day before the notified one as delivered
        int prayerDay = intent.getIntExtra("prayer_day", -1);
        if(prayerDay!=-1)
        {
        	// With prayer_day 3, days 0, 1 and 2 are marked. With 0 no day is marked, and a
        	// missing extra gives -1, which skips the loop.
        	for(int day=0;day<=prayerDay-1;day++)
	        {
	        	LibFile.getInstance(context).setNotificationStatus(day, true);
	        }
        }
        
        // A failure to play the sound is ignored, and the notification already posted stays.
        try 
        {
            Uri notification_sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            Ringtone r = RingtoneManager.getRingtone(context.getApplicationContext(), notification_sound);
            r.play();
        } 
        catch (Exception e) 
        {
        }  
    } 
}
