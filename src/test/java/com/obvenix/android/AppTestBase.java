package com.obvenix.android;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.obvenix.android.mode.AppData;
import com.obvenix.android.util.LibFile;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Shared by the tests: AsyncTasks run in order on the calling thread, and the app's process-wide
 * singletons are dropped after each test, as a new process would start without them.
 */
public abstract class AppTestBase {

    @Before
    public void runAsyncTasksInline() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void dropSingletons() throws Exception {
        for (Class<?> c : new Class<?>[] { AppData.class, LibFile.class }) {
            Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
