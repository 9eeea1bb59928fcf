/*
 * Opens a day's prayer pages from the calendar tiles on the menu and checks the five pager pages.
 * It covers their texts, the date line, the arrows between pages, the stored screen that records
 * the current page, and the single-choice act of reparation. Pages are found through the pager's
 * fragment tags inside the shown fragment, so a page must exist before it is read. That is why tap
 * and openDay drain pending work after each click. Configs come from the inherited startingDaysAgo
 * helper, and the day texts checked follow from the tile tapped.
 */
package com.obvenix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.obvenix.android.mode.AppData;
import com.obvenix.android.util.LibFile;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The five prayer pages of a day, opened from the calendar. */
@RunWith(RobolectricTestRunner.class)
public class PrayerPagesTest extends AppTestBase {

    /** Opens the calendar and taps the tile of day index day. */
    static ActivityMainMenu openDay(JSONObject config, int day) throws Exception {
        ActivityMainMenu main = openMainMenu(config, AppData.SCREEN_MENU);
        // day is a zero-based index into the nine tiles, so day 1 taps the second tile; a value
        // outside 0 to 8 throws.
        main.findViewById(new int[] { R.id.llDate1, R.id.llDate2, R.id.llDate3, R.id.llDate4, R.id.llDate5, R.id.llDate6,
                R.id.llDate7, R.id.llDate8, R.id.llDate9 }[day]).performClick();
        idle();
        return main;
    }

    static View page(ActivityMainMenu main, int page) {
        // Uses the tag format FragmentPagerAdapter gives its pages, "android:switcher:" plus the
        // pager id and the position. A page not yet created is not found, and getView then throws
        // on null.
        return shown(main).getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.vpPrayer + ":" + page).getView();
    }

    static String text(View page, int id) {
        // Trimmed so leading or trailing whitespace in the displayed text does not affect
        // comparisons.
        return ((TextView) page.findViewById(id)).getText().toString().trim();
    }

    private static int currentPage(ActivityMainMenu main) {
        return ((ViewPager) main.findViewById(R.id.vpPrayer)).getCurrentItem();
    }

    private static void tap(ActivityMainMenu main, int page, int id) {
        page(main, page).findViewById(id).performClick();
        idle();
    }

    @Test
    public void pagesShowTheDayAndArrowsMoveBetweenThem() throws Exception {
        JSONObject config = startingDaysAgo(2);
        // Tile index 1 shows the day 2 texts.
        ActivityMainMenu main = openDay(config, 1);
        assertEquals("Day 2: we pray for mothers in need.", text(page(main, 0), R.id.tvContent));
        String date = text(page(main, 0), R.id.tvDate);
        // Only the shape is checked, a capitalised month name then the day number, because the
        // actual date depends on when the test runs.
        assertTrue(date, date.matches("[A-Z][a-z]+ \\d{1,2}"));

        tap(main, 0, R.id.ivIntercessionNext);
        assertEquals(1, currentPage(main));
        // Page index 1 stores SCREEN_PRAYER_2, and later page 3 stores SCREEN_PRAYER_4, so the
        // stored screen follows the page one step ahead of the zero-based index.
        assertEquals(AppData.SCREEN_PRAYER_2, LibFile.getInstance(main).getCurrentScreen());
        assertEquals("Opening prayer", text(page(main, 1), R.id.tvPrayer1Title));
        assertEquals("Keep us faithful through these nine days and beyond. Amen.", text(page(main, 1), R.id.tvPrayer3Content));
        tap(main, 1, R.id.llPrayerPrev);
        assertEquals(0, currentPage(main));
        tap(main, 0, R.id.ivIntercessionNext);
        tap(main, 1, R.id.ivPrayerNext);
        assertEquals(2, currentPage(main));
        assertTrue(text(page(main, 2), R.id.tvContent).startsWith("Reflection for day 2"));
        tap(main, 2, R.id.llReflectionPrev);
        assertEquals(1, currentPage(main));
        tap(main, 1, R.id.ivPrayerNext);
        tap(main, 2, R.id.ivRefNext);
        assertEquals(3, currentPage(main));
        // Row 1 of actofreparation holds this day's acts, and its item 2 fills the third act's
        // text.
        assertEquals(config.getJSONArray("actofreparation").getJSONArray(1).getString(2), text(page(main, 3), R.id.tvActOfRepaThree));
        assertEquals(AppData.SCREEN_PRAYER_4, LibFile.getInstance(main).getCurrentScreen());

        // Reopening with the stored screen lands on page 3 again, so the stored screen restores
        // the pager position.
        ActivityMainMenu relaunched = openMainMenu(config, LibFile.getInstance(main).getCurrentScreen());
        assertEquals(3, currentPage(relaunched));
        tap(relaunched, 3, R.id.ivActOfRepNext);
        assertEquals(4, currentPage(relaunched));
        assertEquals("Day 2: one step further", text(page(relaunched, 4), R.id.tvLabelContentHeader));
        assertTrue(text(page(relaunched, 4), R.id.tvContent).startsWith("Take a few minutes today"));
        // LibFile is read through the first activity yet reflects the relaunched page, so the
        // stored screen is shared across activities.
        assertEquals(AppData.SCREEN_PRAYER_5, LibFile.getInstance(main).getCurrentScreen());
    }

    @Test
    public void oneActOfReparationIsChosenAndHighlightedAtATime() throws Exception {
        ActivityMainMenu main = openDay(startingDaysAgo(2), 0);
        tap(main, 0, R.id.ivIntercessionNext);
        tap(main, 1, R.id.ivPrayerNext);
        tap(main, 2, R.id.ivRefNext);
        View acts = page(main, 3);
        int[] boxes = { R.id.cbActOfRepaOne, R.id.cbActOfRepaTwo, R.id.cbActOfRepaThree };
        int[] texts = { R.id.tvActOfRepaOne, R.id.tvActOfRepaTwo, R.id.tvActOfRepaThree };
        int white = main.getResources().getColor(R.color.white);
        // Taps mix checkboxes and texts. After tap t, chosen[t] must be the only checked box and
        // the only white text. Tapping the already chosen third act a second time keeps it chosen
        // rather than clearing it.
        int[] taps = { R.id.tvActOfRepaTwo, R.id.cbActOfRepaThree, R.id.tvActOfRepaThree, R.id.tvActOfRepaOne };
        int[] chosen = { 1, 2, 2, 0 };
        for (int t = 0; t < taps.length; t++) {
            acts.findViewById(taps[t]).performClick();
            for (int i = 0; i < 3; i++) {
                assertEquals("tap " + t + " box " + i, i == chosen[t], ((CheckBox) acts.findViewById(boxes[i])).isChecked());
                assertEquals("tap " + t + " text " + i, i == chosen[t], ((TextView) acts.findViewById(texts[i])).getCurrentTextColor() == white);
            }
        }
    }

    @Test
    public void articleWithoutHeaderHidesIt() throws Exception {
        JSONObject config = startingDaysAgo(2);
        // With only a space before the tilde, the header part is blank, so the header view is
        // hidden and the HTML body shows as plain text.
        config.getJSONArray("articleoftitle").put(0, " ~<p>Only a body</p>");
        ActivityMainMenu main = openMainMenu(config, AppData.SCREEN_PRAYER_5);
        assertEquals(View.GONE, page(main, 4).findViewById(R.id.tvLabelContentHeader).getVisibility());
        assertEquals("Only a body", text(page(main, 4), R.id.tvContent));
    }

    @Test
    public void pagesAfterClocksGoBackShowToday() throws Exception {
        TimeZone before = TimeZone.getDefault();
        // The default zone is swapped for the helper's zone and restored in finally, so other
        // tests keep the original zone.
        TimeZone.setDefault(clocksWentBackYesterday());
        try {
            // Tile index 3 of a novena begun three days back must be today's: every page has to
            // show today's date in the month-day format.
            ActivityMainMenu main = openDay(startingDaysAgo(3), 3);
            String today = new SimpleDateFormat("MMMM d").format(new java.util.Date());
            for (int page = 0; page < 5; page++) {
                ((ViewPager) main.findViewById(R.id.vpPrayer)).setCurrentItem(page);
                idle();
                assertEquals("page " + page, today, text(page(main, page), R.id.tvDate));
            }
        } finally {
            TimeZone.setDefault(before);
        }
    }
}
