/*
 * Resolves the app's launcher activity through the package manager, then follows the chain of
 * started activities. Each pass builds and sets up the activity named by the current intent,
 * drains pending work with idle, and takes the next intent that activity started. The loop stops
 * once an activity starts nothing. The activity it ends on is dumped to standard output: the
 * fragment in its container, every visible text in its window, and any dialog still showing. The
 * site replacement is stopped in the finally block even when a step throws.
 */
package com.obvenix.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start, not a test of the suite: with the site replacement running, opens the manifest's
 * launcher activity as Android's launcher does, lets its looper and AsyncTasks run, starts each
 * activity the app asks for in turn and prints the screen it ends on. README: how to run it.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch extends AppTestBase {

    @Test
    public void launch() throws Exception {
        startSite();
        try {
            // setPackage limits the query to this app, so get(0) takes the app's own launcher
            // entry. An empty result would throw here.
            Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(RuntimeEnvironment.getApplication().getPackageName());
            ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(intent, 0).get(0);
            // Setting the explicit class name is what lets the loop read the class back through
            // getComponent.
            intent.setClassName(launcher.activityInfo.packageName, launcher.activityInfo.name);
            Activity screen;
            do {
                System.out.println("Launch: starting " + intent.getComponent().getClassName());
                // The class is loaded by the name in the intent, so any activity the app starts
                // can be built, not only ones this class knows.
                screen = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                        .setup().get();
                idle();
                // This is null when the screen started nothing. That ends the loop with screen
                // holding the final activity.
                intent = shadowOf(screen).getNextStartedActivity();
            } while (intent != null);
            print(screen);
        } finally {
            stopSite();
        }
    }

    private static void print(Activity screen) {
        System.out.println("Screen: " + screen.getClass().getSimpleName() + (screen.isFinishing() ? " (closing)" : ""));
        if (screen instanceof FragmentActivity) {
            // Only the fragment held in the llContainer view is reported.
            Fragment shown = ((FragmentActivity) screen).getSupportFragmentManager().findFragmentById(R.id.llContainer);
            System.out.println("Fragment: " + (shown == null ? "none" : shown.getClass().getSimpleName()));
        }
        printTexts(screen.getWindow().getDecorView());
        // getLatestDialog can return a dialog that was already dismissed, hence the isShowing
        // check.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("Dialog:");
            printTexts(dialog.getWindow().getDecorView());
        }
    }

    private static void printTexts(View view) {
        // A view that is not visible hides its whole subtree, so the walk stops here.
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // Empty text falls back to the hint in brackets. A null hint gives exactly "[null]",
            // which the next check drops, so a view with neither text nor hint prints nothing.
            String shown = text.getText().length() > 0 ? text.getText().toString() : "[" + text.getHint() + "]";
            if (!"[null]".equals(shown))
                System.out.println("  " + shown.trim());
        }
        // Recurses depth first in child order, so lines come out in layout order.
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                printTexts(((ViewGroup) view).getChildAt(i));
    }
}
