/*
 * Drives the last prayer page of a day in ActivityMainMenu. openArticle opens the day with
 * PrayerPagesTest's helpers and moves the pager to page 4. tap clicks a view on that page and
 * idles the looper, so started activities, dialogs and fragment swaps are recorded. The share
 * tests inspect the intent the app would start and the stored flags per day and network. The
 * finish tests check the day's stored flag, the dialog on the first and last days, and the return
 * to the menu.
 */
package com.obvenix.android;

import static com.obvenix.android.PrayerPagesTest.openDay;
import static com.obvenix.android.PrayerPagesTest.page;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.obvenix.android.util.LibFile;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The article page: sharing and finishing the day. */
@RunWith(RobolectricTestRunner.class)
public class ArticlePageTest extends AppTestBase {

    private static ActivityMainMenu openArticle(JSONObject config, int day) throws Exception {
        ActivityMainMenu main = openDay(config, day);
        // Page 4 is the one the pager adapter fills with its default, the article title page.
        main.setPrayerPage(4);
        idle();
        return main;
    }

    private static void tap(ActivityMainMenu main, int id) {
        page(main, 4).findViewById(id).performClick();
        idle();
    }

    private static boolean selected(ActivityMainMenu main, int id) {
        return page(main, 4).findViewById(id).isSelected();
    }

    @Test
    public void appsGetTheDaysImageAndShareText() throws Exception {
        // With the start two days back, day index 1 is the second day. That selects the Day2 image
        // and sharetext entry 1.
        JSONObject config = startingDaysAgo(2);
        ActivityMainMenu main = openArticle(config, 1);
        String[] apps = { "com.facebook.katana", "com.twitter.android", "com.instagram.android" };
        int[] buttons = { R.id.btnShareFb, R.id.btnShareTw, R.id.btnShareInsta };
        byte[] image;
        // Expected bytes come from the app's own asset, for comparison with the file that the
        // share intent points at.
        try (InputStream asset = main.getAssets().open("images/Intentions-Post-Day2-Eng.png")) {
            image = asset.readAllBytes();
        }
        for (int i = 0; i < apps.length; i++) {
            assertFalse(selected(main, buttons[i]));
            tap(main, buttons[i]);
            Intent send = shadowOf(main).getNextStartedActivity();
            assertEquals(Intent.ACTION_SEND, send.getAction());
            assertEquals(apps[i], send.getPackage());
            // The share text is the day's sharetext entry, chosen by day index, followed by the
            // site name.
            assertEquals(config.getJSONArray("sharetext").getString(1) + " novena-site.example", send.getStringExtra(Intent.EXTRA_TEXT));
            Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
            // The stream Uri names a file on disk, which is read back to show it holds the day's
            // image bytes.
            assertArrayEquals(image, Files.readAllBytes(Paths.get(stream.getPath())));
            assertTrue(selected(main, buttons[i]));
        }

        tap(main, R.id.btnShareIn);
        // The mail share wraps its intent in another, and the inner EXTRA_INTENT carries mailto:,
        // the subject, the text and an attachment ending in Day-2.png.
        Intent mail = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto:", mail.getDataString());
        assertEquals(main.getString(R.string.str_mail_share), mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().startsWith(config.getJSONArray("sharetext").getString(1)));
        assertTrue(((Uri) mail.getParcelableExtra(Intent.EXTRA_STREAM)).getPath().endsWith("Day-2.png"));
        assertTrue(selected(main, R.id.btnShareIn));
    }

    @Test
    public void missingAppOpensItsStorePage() throws Exception {
        ActivityMainMenu main = openArticle(startingDaysAgo(2), 1);
        // checkActivities(true) makes startActivity throw for intents that nothing resolves. The
        // uninstalled share app therefore fails, and only the store link registered below can
        // open.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        ResolveInfo store = new ResolveInfo();
        store.activityInfo = new ActivityInfo();
        store.activityInfo.packageName = "store.example";
        store.activityInfo.name = "store.example.Details";
        Intent details = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.twitter.android"));
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(details, store);

        tap(main, R.id.btnShareTw);
        assertEquals(details.getData(), shadowOf(main).getNextStartedActivity().getData());
        // The button still counts as shared even though only the store page opened.
        assertTrue(selected(main, R.id.btnShareTw));
    }

    @Test
    public void shareFlagsAreKeptPerDayAndNetwork() throws Exception {
        JSONObject config = startingDaysAgo(2);
        ActivityMainMenu main = openArticle(config, 1);
        tap(main, R.id.btnShareTw);
        assertTrue(selected(main, R.id.btnShareTw));
        // Flags are independent per network, so only the tapped button is selected.
        assertFalse(selected(main, R.id.btnShareFb) || selected(main, R.id.btnShareIn) || selected(main, R.id.btnShareInsta));

        // Reopening on day index 2 shows no flag, and returning to day index 1 reads the flag back
        // from storage, stored under day 1 and network index 2.
        main = openArticle(config, 2);
        assertFalse(selected(main, R.id.btnShareTw));
        main = openArticle(config, 1);
        assertTrue(selected(main, R.id.btnShareTw));
        assertTrue(LibFile.getInstance(main).getSocialShareStatus(1, 2));
    }

    @Test
    public void finishingADayMarksItAndReturnsToTheMenu() throws Exception {
        ActivityMainMenu main = openArticle(startingDaysAgo(2), 1);
        tap(main, R.id.btnFinish);
        assertEquals(FragmentMenu.class, shown(main).getClass());
        assertTrue(LibFile.getInstance(main).getDayFinishStatus(1));
        // llDate2, the tile for day index 1, stops showing as pending. llDate1 stays selected
        // because day 0 is unfinished.
        assertFalse(main.findViewById(R.id.llDate2).isSelected());
        assertTrue(main.findViewById(R.id.llDate1).isSelected());
    }

    @Test
    public void firstAndLastDayAskToJoin() throws Exception {
        // Starting eight days back makes both day 0 and day 8 reachable. Each round pairs a day
        // with a locale, a dialog button and the page expected to open.
        JSONObject config = startingDaysAgo(8);
        Locale before = Locale.getDefault();
        int[] days = { 0, 8, 8 };
        String[] locales = { "en", "es", "en" };
        int[] buttons = { DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE };
        String[] opened = { "http://www.parish-office.example/beliefs-and-teachings/how-we-teach/new-evangelization/year-of-faith/call-to-prayer.cfm",
                "http://www.parish-office.example/reza", null };
        try {
            for (int i = 0; i < days.length; i++) {
                // The locale is set before opening, so strings and the join address follow it. The
                // finally block restores it.
                Locale.setDefault(new Locale(locales[i]));
                ActivityMainMenu main = openArticle(config, days[i]);
                tap(main, R.id.btnFinish);
                assertTrue(LibFile.getInstance(main).getDayFinishStatus(days[i]));
                AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
                assertEquals(main.getString(days[i] == 0 ? R.string.str_day_one_pop_up : R.string.str_day_last_pop_up),
                        shadowOf(dialog).getMessage().toString());
                // The dialog sits over the prayer pages, which stay on display until a button is
                // pressed.
                assertEquals(FragmentPrayerStart.class, shown(main).getClass());
                dialog.getButton(buttons[i]).performClick();
                idle();
                assertEquals(FragmentMenu.class, shown(main).getClass());
                Intent join = shadowOf(main).getNextStartedActivity();
                assertEquals(opened[i], join == null ? null : join.getDataString());
            }
        } finally {
            Locale.setDefault(before);
        }
    }
}
