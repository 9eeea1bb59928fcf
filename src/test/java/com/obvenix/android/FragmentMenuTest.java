/*
 * Checks the menu fragment's nine date tiles and its navigation, opening ActivityMainMenu on
 * SCREEN_MENU with a prayer start set relative to today. The tile labels are compared with dates
 * derived from AppData's start day or from calendar arithmetic. A tile is enabled when its day is
 * on or before today, and selected when the day is enabled but not yet finished.
 */
package com.obvenix.android;

import static org.junit.Assert.assertEquals;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.obvenix.android.mode.AppData;
import com.obvenix.android.util.LibFile;

import java.text.SimpleDateFormat;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The nine-day calendar. */
@RunWith(RobolectricTestRunner.class)
public class FragmentMenuTest extends AppTestBase {

    /**
     * Parallel arrays indexed by day, from 0 to 8.
     */
    private static final int[] TILES = { R.id.llDate1, R.id.llDate2, R.id.llDate3, R.id.llDate4, R.id.llDate5, R.id.llDate6,
            R.id.llDate7, R.id.llDate8, R.id.llDate9 };
    private static final int[] MONTHS = { R.id.tvMonth1, R.id.tvMonth2, R.id.tvMonth3, R.id.tvMonth4, R.id.tvMonth5,
            R.id.tvMonth6, R.id.tvMonth7, R.id.tvMonth8, R.id.tvMonth9 };
    private static final int[] DATES = { R.id.tvDate1, R.id.tvDate2, R.id.tvDate3, R.id.tvDate4, R.id.tvDate5, R.id.tvDate6,
            R.id.tvDate7, R.id.tvDate8, R.id.tvDate9 };

    private static long day(int i) {
        // Adds whole 24-hour days to the start midnight. The clocks-back test counts calendar days
        // instead.
        return AppData.getInstance(RuntimeEnvironment.getApplication()).getPrayerStartday().getTime() + i * 86400000L;
    }

    @Test
    public void tileOpensItsDayAndNextOpensWhatIsNovena() throws Exception {
        ActivityMainMenu main = openMainMenu(startingDaysAgo(2), AppData.SCREEN_MENU);
        // 42 is the userspraying value that sampleConfig puts in.
        assertEquals("42", text(main, R.id.tvNumPrayingLbl));

        // llDate3 is day index 2, which is today when the start is two days back. It opens the
        // prayer pages at page 0 and stores selected date 2.
        main.findViewById(R.id.llDate3).performClick();
        idle();
        assertEquals(FragmentPrayerStart.class, shown(main).getClass());
        assertEquals(0, ((ViewPager) main.findViewById(R.id.vpPrayer)).getCurrentItem());
        assertEquals(2, LibFile.getInstance(main).getSelectedDate());
        assertEquals("Day 3: we pray for fathers.", text(main, R.id.tvContent).trim());

        // goBack returns to the menu, and rlNext on the menu then leads to the novena explanation.
        main.goBack();
        idle();
        main.findViewById(R.id.rlNext).performClick();
        idle();
        assertEquals(FragmentWhatIsNovena.class, shown(main).getClass());
    }

    @Test
    public void tilesArePastTodayOrFutureAndPendingUntilFinished() throws Exception {
        // Day 1 is marked finished before the activity opens, so the menu reads it at creation.
        // Days 0 to 2 are then enabled, with day 1 not selected.
        LibFile.getInstance(RuntimeEnvironment.getApplication()).setDayFinishStatus(1, true);
        ActivityMainMenu main = openMainMenu(startingDaysAgo(2), AppData.SCREEN_MENU);
        SimpleDateFormat month = new SimpleDateFormat("MMMM", Locale.ENGLISH);
        for (int i = 0; i < 9; i++) {
            View tile = main.findViewById(TILES[i]);
            assertEquals("day " + i, i <= 2, tile.isEnabled());
            assertEquals("day " + i, i <= 2, ((android.view.ViewGroup) tile).getChildAt(0).isEnabled());
            assertEquals("day " + i, i == 0 || i == 2, tile.isSelected());
            // The month is compared as a full English name, and the day of month in the default
            // locale.
            assertEquals(month.format(day(i)), text(main, MONTHS[i]));
            assertEquals(new SimpleDateFormat("d").format(day(i)), text(main, DATES[i]));
        }
    }

    @Test
    public void spanishDeviceShowsDeMonth() throws Exception {
        Locale before = Locale.getDefault();
        Locale.setDefault(new Locale("es", "ES"));
        try {
            ActivityMainMenu main = openMainMenu(startingDaysAgo(0), AppData.SCREEN_MENU);
            // In Spanish the month label carries "de" in front, as in "de mayo".
            assertEquals("de " + new SimpleDateFormat("MMMM", new Locale("es")).format(day(0)), text(main, R.id.tvMonth1));
        } finally {
            Locale.setDefault(before);
        }
    }

    @Test
    public void tilesAfterClocksGoBackKeepTheirDates() throws Exception {
        TimeZone before = TimeZone.getDefault();
        TimeZone.setDefault(clocksWentBackYesterday());
        try {
            // The start midnight lies before the clock change, so day numbers come from calendar
            // fields. Today's tile, index 3, must still be enabled.
            ActivityMainMenu main = openMainMenu(startingDaysAgo(3), AppData.SCREEN_MENU);
            for (int i = 0; i < 9; i++) {
                GregorianCalendar day = new GregorianCalendar();
                day.add(GregorianCalendar.DAY_OF_MONTH, i - 3);
                assertEquals("day " + i, String.valueOf(day.get(GregorianCalendar.DAY_OF_MONTH)), text(main, DATES[i]));
                assertEquals("day " + i, i <= 3, main.findViewById(TILES[i]).isEnabled());
            }
        } finally {
            TimeZone.setDefault(before);
        }
    }
}
