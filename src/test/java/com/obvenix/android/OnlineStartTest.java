/*
 * Runs the splash activity against the local site replacement and checks where it routes next. The
 * site is started once for the class and stopped after it. launch builds the splash, drains
 * pending work so its fetch completes, and returns the short class name of the activity it
 * started, or null if it started none. serve rewrites a data file in the site's folder so a test
 * can change what the splash downloads. Tests that change it put the sample back or delete their
 * file, so later tests see the default data.
 */
package com.obvenix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;

import com.obvenix.android.mode.AppData;
import com.obvenix.android.util.LibFile;

import java.nio.file.Files;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The splash against the site replacement. */
@RunWith(RobolectricTestRunner.class)
public class OnlineStartTest extends AppTestBase {

    @BeforeClass
    public static void start() throws Exception {
        startSite();
    }

    @AfterClass
    public static void stop() throws Exception {
        stopSite();
    }

    private static String launch(Intent intent) {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
        idle();
        Intent next = shadowOf(splash).getNextStartedActivity();
        // The short class name begins with a dot when the class is in the app's package, hence
        // expected values such as ".SignupActivity".
        return next == null ? null : next.getComponent().getShortClassName();
    }

    private static void serve(String file, JSONObject data) throws Exception {
        // Overwrites the file with the JSON text encoded as UTF-8.
        Files.write(siteData.resolve(file), data.toString().getBytes("UTF-8"));
    }

    @Test
    public void firstStartStoresAppDataSetsAlarmsAndOpensSignup() throws Exception {
        Context app = RuntimeEnvironment.getApplication();

        // A first start has no stored screen, so signup comes next.
        assertEquals(".SignupActivity", launch(null));

        assertTrue(new JSONObject(LibFile.getInstance(app).getStoredServerResponse()).has("novena"));
        assertTrue(AppData.getInstance(app).isInited());
        // Slots are half hours from midnight (slot 14 is 07:00 am in TimeScreensTest), so the
        // first start stores 40, 08:00 pm.
        assertEquals(40, LibFile.getInstance(app).getPrayerSelect());
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        assertFalse(shadowOf(alarms).getScheduledAlarms().isEmpty());
    }

    @Test
    public void storedScreenPicksSignupOrMainScreen() {
        LibFile libFile = LibFile.getInstance(RuntimeEnvironment.getApplication());
        // Pairs by index with expected: screens 1 and 13 lead to signup, 2 and 12 to the main
        // menu.
        int[] screens = { 1, 2, 12, 13 };
        String[] expected = { ".SignupActivity", ".ActivityMainMenu", ".ActivityMainMenu", ".SignupActivity" };
        for (int i = 0; i < screens.length; i++) {
            libFile.setCurrentScreen(screens[i]);
            assertEquals("screen " + screens[i], expected[i], launch(null));
        }
    }

    @Test
    public void notificationStartScreenReplacesStoredScreen() {
        LibFile libFile = LibFile.getInstance(RuntimeEnvironment.getApplication());
        libFile.setCurrentScreen(AppData.SCREEN_SIGNUP);
        // The start_screen extra wins over the stored screen and is also written back as the new
        // stored screen.
        Intent fromNotification = new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class)
                .putExtra("start_screen", AppData.SCREEN_MENU);

        assertEquals(".ActivityMainMenu", launch(fromNotification));
        assertEquals(AppData.SCREEN_MENU, libFile.getCurrentScreen());
    }

    @Test
    public void configErrorsShowTheirMessage() throws Exception {
        JSONObject noPrayer = sampleConfig();
        noPrayer.remove("prayer");
        JSONObject eightReflections = sampleConfig();
        // Removes index 8, the ninth reflection, so the splash reports day 9 as missing.
        eightReflections.getJSONArray("reflection").remove(8);
        JSONObject[] configs = { noPrayer, eightReflections };
        String[] messages = { "Message: prayer not found !", "Message: day 9 reflection not found !" };
        for (int i = 0; i < configs.length; i++) {
            serve("site-data-en.json", configs[i]);
            // A config error leaves the splash in place and shows an alert instead of starting the
            // next activity.
            assertEquals(null, launch(null));
            AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
            assertEquals(messages[i], shadowOf(dialog).getMessage().toString());
        }
        // Puts the sample data back so later tests in the class fetch a valid config.
        serve("site-data-en.json", sampleConfig());
    }

    @Test
    public void spanishDeviceGetsSpanishData() throws Exception {
        JSONObject spanish = sampleConfig();
        spanish.put("novena", "Una novena de oración");
        serve("site-data-es.json", spanish);
        Locale before = Locale.getDefault();
        // With the Spanish locale set, the splash fetches site-data-es.json, and that file's
        // novena text is checked afterwards.
        Locale.setDefault(new Locale("es", "ES"));
        try {
            launch(null);
        } finally {
            // Locale and the Spanish file are restored and removed even if launch throws, so other
            // tests fetch the English data.
            Locale.setDefault(before);
            Files.delete(siteData.resolve("site-data-es.json"));
        }
        assertEquals("Una novena de oración", AppData.getInstance(RuntimeEnvironment.getApplication()).getNovena());
    }
}
