/*
 * Drives the signup activity against the site replacement, which is started once for the class.
 * typeAndGo fills the email field and clicks the go button, and idle then lets the request finish.
 * A valid email is stored locally, counted at the site as userspraying read back through LibHttp,
 * and leads to the main menu with the setup screen stored. An invalid shape shows an alert and
 * keeps the activity open. The Facebook button is checked only as far as the login intent it
 * starts and the permission it asks for.
 */
package com.obvenix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.widget.EditText;

import com.facebook.Session;
import com.facebook.SessionState;
import com.obvenix.android.mode.AppData;
import com.obvenix.android.util.LibFile;
import com.obvenix.android.util.LibHttp;

import java.lang.reflect.Method;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Signup against the site replacement. */
@RunWith(RobolectricTestRunner.class)
public class SignupActivityTest extends AppTestBase {

    @BeforeClass
    public static void start() throws Exception {
        startSite();
    }

    @AfterClass
    public static void stop() throws Exception {
        stopSite();
    }

    private static SignupActivity typeAndGo(SignupActivity signup, String email) {
        ((EditText) signup.findViewById(R.id.etSignupEmail)).setText(email);
        signup.findViewById(R.id.btnSignupGo).performClick();
        return signup;
    }

    private static int signupsAtSite() throws Exception {
        // Fetches the site's data fresh on each call, so the before and after counts bracket the
        // signup in between.
        return new JSONObject(new LibHttp().getAppData()).getInt("userspraying");
    }

    @Test
    public void validEmailIsStoredSentAndOpensSetup() throws Exception {
        int before = signupsAtSite();
        SignupActivity signup = typeAndGo(Robolectric.setupActivity(SignupActivity.class), "mary.ann@example.org");
        // Read before idle, while the request is still pending and the progress dialog shows.
        assertEquals("Processing...", shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        idle();

        assertEquals("mary.ann@example.org", LibFile.getInstance(signup).getEmail());
        assertEquals(before + 1, signupsAtSite());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(ActivityMainMenu.class.getName(), shadowOf(signup).getNextStartedActivity().getComponent().getClassName());
        assertEquals(AppData.SCREEN_SETUP, LibFile.getInstance(signup).getCurrentScreen());
    }

    @Test
    public void emailRuleAcceptsAndRefusesShapes() {
        // These shapes are accepted: dotted local parts, two-letter labels, hyphens in the local
        // and domain parts, and three-label domains.
        String[] accepted = { "a.b.c@mail.example.com", "ab@cd.ef", "jo@ny.nyc.us", "first-last@my-site.org" };
        for (String email : accepted) {
            SignupActivity signup = typeAndGo(Robolectric.setupActivity(SignupActivity.class), email);
            idle();
            // Finishing shows the email passed and signup moved on.
            assertTrue(email, signup.isFinishing());
        }
        String[] refused = { "", "a@b.c", "no-at-sign.com", "a@b@cd.com", "@cd.com", ".ab@cd.com", "a..b@cd.com",
                "a.b.c.d.e@cd.com", "ab@example", "ab@cd..com", "ab@-cd.com", "ab@c.com", "ab@cd.cd", "ab@cd//ef.com" };
        // One activity serves every refused email, since a refusal leaves it open.
        SignupActivity signup = Robolectric.setupActivity(SignupActivity.class);
        for (String email : refused) {
            typeAndGo(signup, email);
            idle();
            AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
            assertEquals(email, "Please enter valid email !", shadowOf(dialog).getMessage().toString());
            // Dismissed so the next pass reads a fresh dialog.
            dialog.dismiss();
            assertFalse(email, signup.isFinishing());
        }
        // The stored email is still the last accepted one, so refusals write nothing.
        assertEquals("first-last@my-site.org", LibFile.getInstance(signup).getEmail());
    }

    @Test
    public void facebookButtonStartsFacebookLoginForEmail() throws Exception {
        SignupActivity signup = Robolectric.setupActivity(SignupActivity.class);
        signup.findViewById(R.id.btnSignupFb).performClick();
        idle();

        Intent login = shadowOf(signup).getNextStartedActivity();
        // Starts the Facebook SDK's login activity and leaves the active session opening while it
        // waits for the result.
        assertEquals("com.facebook.LoginActivity", login.getComponent().getClassName());
        assertEquals(SessionState.OPENING, Session.getActiveSession().getState());
        Object request = login.getSerializableExtra("request");
        // Reached by reflection with setAccessible, so the request's access rules do not block the
        // call.
        Method permissions = request.getClass().getDeclaredMethod("getPermissions");
        permissions.setAccessible(true);
        // Only the email permission is requested.
        assertEquals(Arrays.asList("email"), permissions.invoke(request));
    }
}
