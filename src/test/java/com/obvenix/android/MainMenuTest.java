/*
 * Drives the main menu activity through its fragment container. It opens the activity on each
 * stored screen number, presses back, picks drawer rows, and taps a row just before the activity
 * stops or is recreated. Each check reads the fragment now in the container through the inherited
 * shown helper, and, where it matters, the back arrow's visibility and the prayer pager's page.
 * The drawer tests depend on settle, because the drawer only moves while frames are drawn as the
 * main looper's clock advances. Row taps also sleep in real time before settling.
 */
package com.obvenix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.obvenix.android.mode.AppData;
import com.obvenix.android.util.LibFile;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainMenuTest extends AppTestBase {

    @Test
    public void storedScreenOpensItsFragment() throws Exception {
        // This array is parallel to screens below: expected[i] is the fragment for screens[i].
        // Screen 1 is not in the list, and screens 0 and 13 both show the menu.
        Class<?>[] expected = { FragmentMenu.class, FragmentSetup.class, FragmentMenu.class, FragmentWhatIsNovena.class,
                FragmentPrayerStart.class, FragmentPrayerStart.class, FragmentPrayerStart.class, FragmentPrayerStart.class,
                FragmentPrayerStart.class, FragmentSetting.class, FragmentResources.class, FragmentAboutUs.class, FragmentMenu.class };
        int[] screens = { 0, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13 };
        for (int i = 0; i < screens.length; i++) {
            ActivityMainMenu main = openMainMenu(sampleConfig(), screens[i]);
            assertEquals("screen " + screens[i], expected[i], shown(main).getClass());
            // Screens 4 to 12 show the back arrow; 0, 2, 3 and 13 hide it.
            boolean withBack = screens[i] >= 4 && screens[i] <= 12;
            assertEquals("screen " + screens[i], withBack ? View.VISIBLE : View.GONE, main.findViewById(R.id.ivBack).getVisibility());
            // Screens 5 to 9 map to pager pages 0 to 4, so screen 7 must show page 2.
            if (expected[i] == FragmentPrayerStart.class)
                assertEquals(screens[i] - 5, ((ViewPager) main.findViewById(R.id.vpPrayer)).getCurrentItem());
        }
    }

    @Test
    public void backReturnsToMenuAndBackOnMenuCloses() throws Exception {
        ActivityMainMenu main = openMainMenu(sampleConfig(), AppData.SCREEN_ABOUT_US);
        main.findViewById(R.id.ivBack).performClick();
        // Drains pending main-looper work so the fragment swap has run before the container is
        // read.
        idle();
        assertEquals(FragmentMenu.class, shown(main).getClass());
        assertEquals(View.GONE, main.findViewById(R.id.ivBack).getVisibility());

        main = openMainMenu(sampleConfig(), AppData.SCREEN_SETTING);
        main.onBackPressed();
        idle();
        assertEquals(FragmentMenu.class, shown(main).getClass());
        assertFalse(main.isFinishing());
        // A second back, now on the menu itself, finishes the activity instead of swapping
        // fragments.
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    /** The drawer slides as it is drawn: draw frames while the clock moves on. */
    private static void settle(ActivityMainMenu main) {
        Canvas canvas = new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888));
        // 40 frames of 20 ms advance the looper clock by 800 ms in all. The whole window is drawn
        // after each step so the drawer's slide moves on.
        for (int frame = 0; frame < 40; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(20, TimeUnit.MILLISECONDS);
            main.getWindow().getDecorView().draw(canvas);
        }
    }

    @Test
    public void drawerRowsOpenTheirScreens() throws Exception {
        ActivityMainMenu main = openMainMenu(sampleConfig(), AppData.SCREEN_MENU);
        DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.drawerLayout);
        ListView rows = (ListView) main.findViewById(R.id.lvDrawerItems);
        main.findViewById(R.id.ivDrawer).performClick();
        settle(main);
        assertTrue(drawer.isDrawerOpen(rows));
        // Row views are built straight from the adapter with getView, so labels are checked
        // without laying out or scrolling the list.
        String[] names = { "Menu", "Settings", "Resources", "What is a novena?", "About us", "Copyright" };
        for (int i = 0; i < names.length; i++)
            assertEquals(names[i], ((TextView) rows.getAdapter().getView(i, null, rows).findViewById(R.id.tvDrawerItem)).getText().toString());

        Class<?>[] opened = { FragmentMenu.class, FragmentSetting.class, FragmentResources.class, FragmentWhatIsNovena.class,
                FragmentAboutUs.class, FragmentAboutUs.class };
        for (int i = 0; i < opened.length; i++) {
            rows.performItemClick(null, i, i);
            // Waits 400 ms of real time before settling, so any work that waits on the wall clock
            // has its delay behind it.
            Thread.sleep(400);
            settle(main);
            assertFalse(drawer.isDrawerOpen(rows));
            assertEquals("row " + i, opened[i], shown(main).getClass());
        }
    }

    @Test
    public void drawerRowTappedJustBeforeLeavingOrTurningDoesNotCrash() throws Exception {
        // Config and stored screen are prepared by hand instead of through openMainMenu, so the
        // test keeps the ActivityController and can drive the lifecycle itself.
        AppData.getInstance(RuntimeEnvironment.getApplication()).initAppConfig(sampleConfig());
        LibFile.getInstance(RuntimeEnvironment.getApplication()).setCurrentScreen(AppData.SCREEN_MENU);
        ActivityController<ActivityMainMenu> screen = Robolectric.buildActivity(ActivityMainMenu.class).setup();
        ListView rows = (ListView) screen.get().findViewById(R.id.lvDrawerItems);
        rows.performItemClick(null, 1, 1);
        // The tap on Settings lands while the activity is resumed, and its delay runs out while
        // the activity is stopped. After a restart, the Settings fragment must be showing.
        screen.pause().stop();
        Thread.sleep(400);
        idle();
        screen.start().resume();
        idle();
        assertEquals(FragmentSetting.class, shown(screen.get()).getClass());

        rows.performItemClick(null, 2, 2);
        // The tap on Resources is followed by recreate before its delay passes. The recreated
        // activity must still show Settings, so that pending switch never takes effect on it.
        screen.recreate();
        Thread.sleep(400);
        idle();
        assertEquals(FragmentSetting.class, shown(screen.get()).getClass());
    }
}
