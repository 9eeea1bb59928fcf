/*
 * Runs under Robolectric against the app's real alarm, notification and boot wiring. Each test
 * stores a prayer slot and a config whose start lies days back, then calls Util.setPrayerAlarm and
 * reads the shadow AlarmManager. Prayer alarms are recognised by their prayer_day extra, and the
 * server-clock tick by being the repeating alarm. Sending an alarm's PendingIntent and idling the
 * main looper runs its receiver, which lets the tests check the posted notification and the stored
 * flags.
 */
package com.obvenix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.obvenix.android.mode.AppData;
import com.obvenix.android.util.LibFile;
import com.obvenix.android.util.ReceiverServertimeTick;
import com.obvenix.android.util.Util;

import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

/** Process start, the prayer alarms, their notification, boot and the server clock. */
@RunWith(RobolectricTestRunner.class)
public class AlarmsTest extends AppTestBase {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Shadow of the app's AlarmManager. It records every alarm that is set instead of scheduling
     * it.
     */
    private final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));

    /** The prayer alarms set, by day. */
    private Map<Integer, ScheduledAlarm> prayerAlarms() {
        // HashMap.put replaces any earlier entry, so a day with two alarms maps to the last one in
        // the shadow's list.
        Map<Integer, ScheduledAlarm> byDay = new HashMap<Integer, ScheduledAlarm>();
        for (ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            if (intent.hasExtra("prayer_day"))
                byDay.put(intent.getIntExtra("prayer_day", -1), alarm);
        }
        return byDay;
    }

    /**
     * A positive interval marks the repeating tick, because the prayer alarms are one-shot.
     * Returns null when no tick is set, and callers then fail with NullPointerException.
     */
    private ScheduledAlarm tickAlarm() {
        for (ScheduledAlarm alarm : alarms.getScheduledAlarms())
            if (alarm.getIntervalMs() > 0)
                return alarm;
        return null;
    }

    private static long dayAt(AppData appData, int day, int slot) {
        // The slot counts half hours from the start day's midnight, and every day adds a fixed 24
        // hours. For example, day 8 at slot 0 is start + 691200000 ms, and slot 15 adds 27000000
        // ms, which is 07:30.
        return appData.getPrayerStartday().getTime() + day * 86400000L + slot * 1800000L;
    }

    /** AppData as a start with slot stored finds it, the prayer start three days ago. */
    private AppData startedThreeDaysAgo(int slot) throws Exception {
        // The slot is stored before initAppConfig runs, so the config uses the stored slot rather
        // than deriving one from prayerdefaulttime.
        LibFile.getInstance(app).setPrayerSelect(slot);
        AppData appData = AppData.getInstance(app);
        appData.initAppConfig(startingDaysAgo(3));
        return appData;
    }

    @Test
    public void processStartRestoresAppDataAndStartsCrashReports() throws Exception {
        // Puts the config where process start reads it, then drops the singletons so that
        // app.onCreate rebuilds AppData from storage as a fresh process would.
        LibFile.getInstance(app).storeServerResponse(sampleConfig().toString());
        dropSingletons();
        app.onCreate();

        AppData appData = AppData.getInstance(app);
        assertTrue(appData.isInited());
        assertNotNull(appData.fontNeueUl);
        assertNotNull(appData.fontNeueLt);
        assertEquals("http://crash-reports.example/acrasubmit/submit.php", org.acra.ACRA.getConfig().formUri());
        assertEquals(org.acra.ReportingInteractionMode.SILENT, org.acra.ACRA.getConfig().mode());
    }

    @Test
    public void alarmsSkipDeliveredAndPassedDaysAndTheBootReceiverSetsPassedOnes() throws Exception {
        AppData appData = startedThreeDaysAgo(0);
        LibFile libFile = LibFile.getInstance(app);
        // Day 0 is marked delivered, and the assertions below expect days 1 and 2 to come back
        // marked too, being past.
        libFile.setNotificationStatus(0, true);

        Util.setPrayerAlarm(app, false);
        Map<Integer, ScheduledAlarm> set = prayerAlarms();
        for (int day = 0; day < 9; day++) {
            // Days 0 to 2 lie before today; day 3 is today at midnight, already passed.
            assertEquals("day " + day, day >= 4, set.containsKey(day));
            assertEquals("day " + day, day <= 2, libFile.getNotificationStatus(day));
        }
        // Slot 0 rings at midnight, so day 8 rings eight whole days after the start midnight.
        assertEquals(dayAt(appData, 8, 0), set.get(8).getTriggerAtMs());

        // Day 1 is unmarked, and a boot broadcast then sets alarms even for past days whose flag
        // is false. Days 1 and 3 get their passed times, while day 0, still marked, gets none.
        libFile.setNotificationStatus(1, false);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Runs the boot receiver that the broadcast queued on the paused main looper.
        idle();
        set = prayerAlarms();
        assertEquals(dayAt(appData, 1, 0), set.get(1).getTriggerAtMs());
        assertEquals(dayAt(appData, 3, 0), set.get(3).getTriggerAtMs());
        assertFalse(set.containsKey(0));

        ScheduledAlarm tick = tickAlarm();
        // 600000 ms is ten minutes, matching the 600-second step checked in
        // serverClockTicksTenMinutes.
        assertEquals(600000L, tick.getIntervalMs());
        assertEquals(ReceiverServertimeTick.class.getName(),
                shadowOf(tick.operation).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void alarmPostsNotificationThatOpensTheMenu() throws Exception {
        // Slot 40 is 20:00, so with the start three days back, day 5 lies ahead and has an alarm.
        startedThreeDaysAgo(40);
        Util.setPrayerAlarm(app, false);
        prayerAlarms().get(5).operation.send();
        idle();

        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is posted under id 1.
        Notification notification = shadowOf(notifications).getNotification(1);
        assertEquals(app.getString(R.string.title_header), shadowOf(notification).getContentTitle());
        assertEquals(app.getString(R.string.txt_notification), shadowOf(notification).getContentText());
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(SplashActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals(AppData.SCREEN_MENU, tap.getIntExtra("start_screen", -1));
        assertTrue(tap.getBooleanExtra("from_notification", false));
        // After the alarm fires, the delivered flags are true for days 0 to 4 and false for days 5
        // to 8.
        for (int day = 0; day < 9; day++)
            assertEquals("day " + day, day < 5, LibFile.getInstance(app).getNotificationStatus(day));
    }

    @Test
    public void serverClockTicksTenMinutes() throws Exception {
        startedThreeDaysAgo(40);
        long serverTime = LibFile.getInstance(app).getServerTime();
        Util.setPrayerAlarm(app, false);
        tickAlarm().operation.send();
        idle();
        // One tick adds 600 to the stored server time, so that time is kept in seconds, like
        // sampleConfig's servertimestamp.
        assertEquals(serverTime + 600, LibFile.getInstance(app).getServerTime());
    }

    @Test
    public void storedSlotComesBackAsTheSamePrayerTime() throws Exception {
        AppData appData = startedThreeDaysAgo(15);
        // Slot 15 is 15 half hours, which is 450 minutes, or 07:30.
        assertEquals(7 * 60 + 30, appData.getPrayerTime().getHours() * 60 + appData.getPrayerTime().getMinutes());

        // A stored slot of -1 makes initAppConfig derive the slot from prayerdefaulttime: 20:30 is
        // 41 half hours, so 41 is stored. The second call reads slot 41 back as 20:30.
        LibFile.getInstance(app).setPrayerSelect(-1);
        JSONObject config = startingDaysAgo(3).put("prayerdefaulttime", "20:30");
        appData.initAppConfig(config);
        assertEquals(41, LibFile.getInstance(app).getPrayerSelect());
        appData.initAppConfig(config);
        assertEquals(20 * 60 + 30, appData.getPrayerTime().getHours() * 60 + appData.getPrayerTime().getMinutes());
    }

    @Test
    public void alarmsAfterClocksGoBackRingAtThePrayerTime() throws Exception {
        TimeZone before = TimeZone.getDefault();
        // The default zone is swapped for the whole test so that the app's date arithmetic runs in
        // it. The finally block restores it for later tests.
        TimeZone.setDefault(clocksWentBackYesterday());
        try {
            startedThreeDaysAgo(40);
            Util.setPrayerAlarm(app, false);
            // Day 8 is five calendar days after today, built with calendar fields. A fixed
            // millisecond count from the start midnight would be an hour early, because that
            // midnight still carried the summer offset.
            GregorianCalendar day8 = new GregorianCalendar();
            day8.add(GregorianCalendar.DAY_OF_MONTH, 5);
            day8.set(GregorianCalendar.HOUR_OF_DAY, 20);
            day8.set(GregorianCalendar.MINUTE, 0);
            day8.set(GregorianCalendar.SECOND, 0);
            day8.set(GregorianCalendar.MILLISECOND, 0);
            assertEquals(day8.getTimeInMillis(), prayerAlarms().get(8).getTriggerAtMs());
        } finally {
            TimeZone.setDefault(before);
        }
    }
}
