/*
 * Covers the splash's paths when the site cannot be reached. With no stored data, it shows an
 * error that closes the splash. With a stored earlier response, it uses that data instead. On a
 * notification tap while the app is active, it skips the fetch. Each test builds the splash,
 * drains pending work with idle, then checks the dialog shown or the activity started.
 */
package com.obvenix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.obvenix.android.mode.AppData;
import com.obvenix.android.util.LibFile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** The splash with no site to reach (nothing listens on this machine's port 80). */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest extends AppTestBase {

    @Test
    public void offlineWithoutCacheShowsErrorThatClosesOnOk() {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        idle();

        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Error", shadowOf(dialog).getTitle());
        // Clicking the neutral button, then idling, finishes the splash.
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle();
        assertTrue(splash.get().isFinishing());
    }

    @Test
    public void offlineFallsBackToStoredAppData() throws Exception {
        LibFile libFile = LibFile.getInstance(RuntimeEnvironment.getApplication());
        // With a stored response and the menu as the stored screen, the failed fetch falls back to
        // the stored data and opens the main menu.
        libFile.storeServerResponse(sampleConfig().toString());
        libFile.setCurrentScreen(AppData.SCREEN_MENU);

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        idle();

        assertTrue(AppData.getInstance(splash).isInited());
        assertEquals(ActivityMainMenu.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void notificationTapWhileActiveOpensTheMenuWithoutFetching() throws Exception {
        AppData appData = AppData.getInstance(RuntimeEnvironment.getApplication());
        appData.initAppConfig(sampleConfig());
        // With the config loaded, the active flag set and both extras present, the splash must
        // open the menu without an error dialog, although no site is reachable.
        appData.setActive(true);
        Intent tap = new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class)
                .putExtra("start_screen", AppData.SCREEN_MENU).putExtra("from_notification", true);

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, tap).setup().get();
        idle();

        assertNull(ShadowAlertDialog.getLatestDialog());
        assertEquals(ActivityMainMenu.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }
}
