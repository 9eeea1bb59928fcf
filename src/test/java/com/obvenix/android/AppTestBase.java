/*
 * Also gives the tests helpers for the app's state. They build a config from the sample data file
 * with a start date relative to today, open ActivityMainMenu as the splash would and drain the
 * paused main looper. startSite and stopSite are for subclasses that need the site over the
 * network: startSite launches a separate JVM and waits for its port to accept connections.
 */
package com.obvenix.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.obvenix.android.mode.AppData;
import com.obvenix.android.util.LibFile;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.GregorianCalendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import net.simonvt.numberpicker.NumberPicker;

import org.junit.After;
import org.junit.Before;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Shared by the tests: AsyncTasks run in order on the calling thread, and the app's process-wide
 * singletons are dropped after each test, as a new process would start without them. The site
 * replacement (stubs/Site.java) serves the data files of its own folder, siteData.
 */
public abstract class AppTestBase {

    protected static Process site;
    protected static Path siteData;

    /**
     * The sample data is copied into a fresh temporary folder, so a test can change or delete
     * files without touching stubs/. The method polls port 80 every 100 ms, up to 200 times, which
     * is about 20 seconds. It returns at the first successful connect and throws otherwise.
     */
    protected static void startSite() throws Exception {
        siteData = Files.createTempDirectory("site");
        Files.copy(Paths.get("stubs/site-data-en.json"), siteData.resolve("site-data-en.json"));
        // redirectErrorStream merges stderr into stdout, so target/site.log holds all of the
        // site's output.
        site = new ProcessBuilder("java", "stubs/Site.java", "80", siteData.toString())
                .redirectErrorStream(true).redirectOutput(Paths.get("target/site.log").toFile()).start();
        for (int i = 0; i < 200; i++) {
            try (Socket s = new Socket("127.0.0.1", 80)) {
                return;
            } catch (IOException notYet) {
                Thread.sleep(100);
            }
        }
        throw new IllegalStateException("the site replacement did not start");
    }

    protected static void stopSite() throws Exception {
        site.destroy();
        // waitFor blocks until the process has exited, so a later startSite does not meet the old
        // process still holding port 80.
        site.waitFor();
    }

    /** The site's sample data as the site serves it. */
    protected static JSONObject sampleConfig() throws Exception {
        JSONObject config = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/site-data-en.json")), "UTF-8"));
        // servertimestamp is the current time in seconds. userspraying is fixed at "42", which
        // FragmentMenuTest checks on screen.
        config.put("servertimestamp", System.currentTimeMillis() / 1000);
        config.put("userspraying", "42");
        return config;
    }

    @Before
    public void runAsyncTasksInline() {
        // doInBackground then runs at execute time, but onPostExecute is still posted to the main
        // looper, so results appear only after idle().
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /**
     * Clears each class's static "instance" field by reflection, and getDeclaredField throws if
     * either class lacks that name. Tests also call this directly to act out a process restart.
     */
    @After
    public void dropSingletons() throws Exception {
        for (Class<?> c : new Class<?>[] { AppData.class, LibFile.class }) {
            Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
    }

    /** ActivityMainMenu as the splash opens it: AppData filled from config, the stored screen set. */
    protected static ActivityMainMenu openMainMenu(JSONObject config, int screen) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Config and screen are set before the activity is built, so that its creation sees both.
        // setup runs create, start and resume, and idle then flushes posted work such as fragment
        // commits.
        AppData.getInstance(app).initAppConfig(config);
        LibFile.getInstance(app).setCurrentScreen(screen);
        ActivityMainMenu main = Robolectric.buildActivity(ActivityMainMenu.class).setup().get();
        idle();
        return main;
    }

    protected static Fragment shown(ActivityMainMenu main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.llContainer);
    }

    /** The picker's value as a user's scroll leaves it, telling its listener. */
    protected static void userPicks(NumberPicker picker, int value) throws Exception {
        // setValueInternal is private. Passing true for its second argument notifies the
        // value-change listener, as a scroll does.
        Method setValue = NumberPicker.class.getDeclaredMethod("setValueInternal", int.class, boolean.class);
        setValue.setAccessible(true);
        setValue.invoke(picker, value, true);
    }

    /** prayerstartdate the given number of days before today. */
    protected static JSONObject startingDaysAgo(int days) throws Exception {
        GregorianCalendar start = new GregorianCalendar();
        start.add(GregorianCalendar.DAY_OF_MONTH, -days);
        // SimpleDateFormat uses the default locale and zone, so the date is written as the app
        // would read it locally.
        return sampleConfig().put("prayerstartdate", new SimpleDateFormat("yyyy-MM-dd").format(start.getTime()));
    }

    /** A zone whose clocks went back an hour at 02:00 yesterday (UTC's date), summer time before. */
    protected static TimeZone clocksWentBackYesterday() {
        GregorianCalendar yesterday = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
        yesterday.add(GregorianCalendar.DAY_OF_MONTH, -1);
        int month = yesterday.get(GregorianCalendar.MONTH);
        // A day-of-week of 0 makes each rule fall on an exact day of the month with the default
        // one-hour saving. Summer time starts on the 1st of the month six months away and ends at
        // 02:00 on yesterday's date. For example, if yesterday was 15 March (month 2), the zone
        // uses start month 8 and end month 2, day 15.
        return new SimpleTimeZone(0, "Back", (month + 6) % 12, 1, 0, 7200000, month, yesterday.get(GregorianCalendar.DAY_OF_MONTH), 0, 7200000);
    }

    protected static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    protected static void idle() {
        // Runs everything queued on the paused main looper, including work posted by clicks,
        // receivers and fragment transactions.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
