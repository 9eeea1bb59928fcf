/*
 * Checks the three information screens by opening the main menu on a stored screen number with the
 * sample configuration and reading back what the views show. The about-us and novena screens are
 * checked for the start of their intro text and the first link inside it. For about us, the label
 * and text are also compared with the configuration keys they come from. The resources screen is
 * checked row by row: each row's label must match its string resource, and clicking it must start
 * a view intent for that row's page under one base address.
 */
package com.obvenix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.widget.TextView;

import com.obvenix.android.mode.AppData;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** About us, what is novena and resources. */
@RunWith(RobolectricTestRunner.class)
public class InfoScreensTest extends AppTestBase {

    /**
     * Returns the address of the first URLSpan found across the whole text. The text must be
     * Spanned and hold at least one link, or the cast or the index throws.
     */
    private static String link(ActivityMainMenu main, int id) {
        TextView view = (TextView) main.findViewById(id);
        URLSpan[] links = ((Spanned) view.getText()).getSpans(0, view.getText().length(), URLSpan.class);
        return links[0].getURL();
    }

    @Test
    public void aboutUsShowsIntroWithLinksLabelAndText() throws Exception {
        JSONObject config = sampleConfig();
        ActivityMainMenu main = openMainMenu(config, AppData.SCREEN_ABOUT_US);
        assertTrue(text(main, R.id.tvAboutContent).startsWith("This sample app is run by a small volunteer team."));
        assertEquals("http://novena-site.example", link(main, R.id.tvAboutContent));
        assertEquals(config.getString("aboutus-label"), text(main, R.id.tvAbout2Title));
        assertEquals(config.getString("aboutus-text"), text(main, R.id.tvAbout2Content));
    }

    @Test
    public void whatIsNovenaShowsTheNovenaText() throws Exception {
        ActivityMainMenu main = openMainMenu(sampleConfig(), AppData.SCREEN_NOVENA);
        assertTrue(text(main, R.id.tvContent).startsWith("A novena is a prayer said on nine days in a row."));
        assertEquals("http://novena-site.example", link(main, R.id.tvContent));
    }

    @Test
    public void resourceRowsOpenTheirPages() throws Exception {
        ActivityMainMenu main = openMainMenu(sampleConfig(), AppData.SCREEN_RESOURCE);
        // The three arrays are parallel: index i pairs a row view, its expected label resource and
        // the path appended to the base address.
        int[] rows = { R.id.tvGoTo1, R.id.tvGoTo2, R.id.tvGoTo3, R.id.tvGoTo4, R.id.tvGoTo5 };
        int[] labels = { R.string.str_call_prayer, R.string.str_life_program, R.string.str_secretariat,
                R.string.str_people_newsletter, R.string.str_english_translation };
        String[] pages = { "call-to-prayer", "respect-life-program", "pro-life-secretariat", "people-of-life-newsletter",
                "novena-in-english" };
        for (int i = 0; i < rows.length; i++) {
            assertEquals(main.getString(labels[i]), text(main, rows[i]));
            main.findViewById(rows[i]).performClick();
            // getNextStartedActivity takes the intent this click started off the queue, so each
            // loop pass sees only its own row's intent.
            Intent page = shadowOf(main).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, page.getAction());
            assertEquals("http://www.parish-office.example/" + pages[i], page.getDataString());
        }
    }
}
