/*
 * Checks the prayer-time picker on the setup and settings screens. It covers the picker's 48
 * half-hour slots, toggling it open and shut, and how a chosen slot is saved to LibFile, copied
 * into AppData's prayer time and turned into a scheduled alarm. Setup saves on its go button and
 * also after a seven-second pause, while settings saves only after that pause, so these tests
 * sleep in real time. The default locale is changed and restored in finally. Mail sharing and the
 * ad image are checked through the intents they start.
 */
package com.obvenix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.obvenix.android.mode.AppData;
import com.obvenix.android.util.LibFile;

import java.util.Locale;

import net.simonvt.numberpicker.NumberPicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

/** Setup and settings: the daily prayer time. */
@RunWith(RobolectricTestRunner.class)
public class TimeScreensTest extends AppTestBase {

    private static boolean alarmAt(Context app, long time) {
        // Scans every alarm the shadow recorded, so a match at that exact millisecond is found
        // whatever the order or number of alarms.
        for (ScheduledAlarm alarm : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms())
            if (alarm.getTriggerAtMs() == time)
                return true;
        return false;
    }

    @Test
    public void setupPickerShowsStoredSlotAndGoSavesTheNewOne() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        LibFile.getInstance(app).setPrayerSelect(14);
        ActivityMainMenu main = openMainMenu(startingDaysAgo(2), AppData.SCREEN_SETUP);
        NumberPicker picker = (NumberPicker) main.findViewById(R.id.numberPicker);
        // Slot n is n × 30 minutes after midnight, so 14 is 07:00 am, 15 is 07:30 am and 47 is
        // 11:30 pm.
        assertEquals(0, picker.getMinValue());
        assertEquals(47, picker.getMaxValue());
        assertEquals("11:30 pm", picker.getDisplayedValues()[47]);
        assertEquals(14, picker.getValue());
        assertEquals("07:00 am", text(main, R.id.txtSetupTime));

        // Each click on the time row toggles the picker and the go button together: shown, hidden,
        // shown.
        int[] shown = { View.VISIBLE, View.GONE, View.VISIBLE };
        for (int visibility : shown) {
            main.findViewById(R.id.rlSetupTime).performClick();
            assertEquals(visibility, picker.getVisibility());
            assertEquals(visibility, main.findViewById(R.id.txtSetupGo).getVisibility());
        }
        // userPicks changes the value as a user would, so the time label updates to slot 15, 07:30
        // am, before go is clicked.
        userPicks(picker, 15);
        assertEquals("07:30 am", text(main, R.id.txtSetupTime));
        main.findViewById(R.id.txtSetupGo).performClick();
        idle();

        assertEquals(15, LibFile.getInstance(app).getPrayerSelect());
        AppData appData = AppData.getInstance(app);
        // Slot 15 is 7 × 60 + 30 = 450 minutes after midnight.
        assertEquals(7 * 60 + 30, appData.getPrayerTime().getHours() * 60 + appData.getPrayerTime().getMinutes());
        // An alarm must exist at the start day plus 8 days plus 450 minutes: 8 × 86,400,000 ms
        // plus 450 × 60,000 ms.
        assertTrue(alarmAt(app, appData.getPrayerStartday().getTime() + 8 * 86400000L + 450 * 60000L));
        assertEquals(FragmentMenu.class, shown(main).getClass());
    }

    @Test
    public void spanishDeviceSavesTheSetupTimeAfterSevenSecondsAndOnGo() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Locale before = Locale.getDefault();
        Locale.setDefault(new Locale("es", "ES"));
        try {
            ActivityMainMenu main = openMainMenu(startingDaysAgo(2), AppData.SCREEN_SETUP);
            NumberPicker picker = (NumberPicker) main.findViewById(R.id.numberPicker);
            userPicks(picker, 15);
            // 7.5 s of real time lets the seven-second save run without a click, storing slot 15.
            Thread.sleep(7500);
            assertEquals(15, LibFile.getInstance(app).getPrayerSelect());
            userPicks(picker, 16);
            // Go stores slot 16 at once, without waiting for the timer.
            main.findViewById(R.id.txtSetupGo).performClick();
            assertEquals(16, LibFile.getInstance(app).getPrayerSelect());
        } finally {
            Locale.setDefault(before);
        }
    }

    /** On a Spanish device, as the slots' am and pm are English whatever the device's language. */
    @Test
    public void settingsPickerSavesItselfAfterSevenSeconds() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Locale before = Locale.getDefault();
        Locale.setDefault(new Locale("es", "ES"));
        try {
            ActivityMainMenu main = openMainMenu(startingDaysAgo(2), AppData.SCREEN_SETTING);
            NumberPicker picker = (NumberPicker) main.findViewById(R.id.numberPicker);
            main.findViewById(R.id.rlSetupTime).performClick();
            assertEquals(View.VISIBLE, main.findViewById(R.id.tvDone).getVisibility());
            userPicks(picker, 20);
            main.findViewById(R.id.tvDone).performClick();
            assertEquals(View.GONE, picker.getVisibility());
            assertEquals(View.GONE, main.findViewById(R.id.tvDone).getVisibility());
            // Done only hides the picker; the stored slot keeps its earlier value of 40 until the
            // timer fires.
            assertEquals(40, LibFile.getInstance(app).getPrayerSelect());

            Thread.sleep(7500);
            assertEquals(20, LibFile.getInstance(app).getPrayerSelect());
            // Slot 20 is 600 minutes, so the hour is 10 and the alarm lies 600 × 60,000 ms after
            // the start day plus 8 days.
            assertEquals(10, AppData.getInstance(app).getPrayerTime().getHours());
            assertTrue(alarmAt(app, AppData.getInstance(app).getPrayerStartday().getTime() + 8 * 86400000L + 600 * 60000L));
        } finally {
            Locale.setDefault(before);
        }
    }

    @Test
    public void settingsSharesByMailAndOpensTheAd() throws Exception {
        ActivityMainMenu main = openMainMenu(startingDaysAgo(2), AppData.SCREEN_SETTING);
        main.findViewById(R.id.ivMailTo).performClick();
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The mail intent is wrapped in a chooser and read back from its EXTRA_INTENT.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // A bare mailto: carries no recipient, so the user fills in the address.
        assertEquals("mailto:", mail.getDataString());
        assertEquals(main.getString(R.string.str_mail_share), mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().contains(main.getString(R.string.str_mail_body)));

        // Tapping the ad image starts a view intent for a fixed web page.
        main.findViewById(R.id.ivAd).performClick();
        Intent ad = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, ad.getAction());
        assertEquals("http://hopeafterabortion.com", ad.getDataString());
    }
}
