/*
 * Calls Util.setPrayerAlarm with true on each broadcast it receives. No intent data is read.
 */
package com.obvenix.android.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class ReceiverBoot extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
    	Log.v("9DOL", "ReceiverBoot -onReceive called");
    	Util.setPrayerAlarm(context, true);
    }
}
