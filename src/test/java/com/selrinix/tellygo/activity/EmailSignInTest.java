/*
 * Tests email sign-in on the login screen against the server. Each test registers its own user
 * with newUser, so tests never share an account. A successful login is checked through the intent
 * the screen starts and the preferences it saves. Refusals are checked through toasts and the
 * errorMsg view. The last test clicks each sign-in path in turn and reads the LOGIN_TYPE
 * preference after every click.
 */
package com.selrinix.tellygo.activity;

import android.content.Intent;
import android.view.View;

import com.selrinix.tellygo.AppTestSupport;
import com.selrinix.tellygo.R;

import in.nortavan.utils.NortavanUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EmailSignInTest extends AppTestSupport {

    /** A known user's email and password open Home with the session saved. */
    @Test
    public void emailSignInOpensHome() throws Exception {
        String email = newUser(null);
        final LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        logIn(activity, email, PASSWORD);

        // Login runs in the background; waitFor keeps running the main looper until the screen
        // finishes, which happens only after Home is started.
        waitFor(() -> activity.isFinishing());
        // getNextStartedActivity removes the intent it returns, so it is read only once here.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertNotNull(NortavanUtils.getInstance().getFromSharedPreference(activity, "ACCESS_TOKEN"));
        // The user is saved as a single string, so finding the email in it shows the signed-in
        // account was stored.
        assertTrue(NortavanUtils.getInstance().getFromSharedPreference(activity, "USER").contains(email));
        assertNotNull(NortavanUtils.getInstance().getFromSharedPreference(activity, "BUSINESS_TYPES_BEAN"));
    }

    /** Empty fields toast, a malformed email shows errorMsg, a wrong password toasts the login failure. */
    @Test
    public void badEmailSignInsAreRefused() throws Exception {
        String email = newUser(null);
        final LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        View errorMsg = activity.findViewById(R.id.errorMsg);
        // An empty email is refused before any request, and the toast repeats the email field's
        // hint.
        logIn(activity, "", PASSWORD);
        assertEquals(activity.getString(R.string.email_hint), ShadowToast.getTextOfLatestToast());
        logIn(activity, email, "");
        assertEquals(activity.getString(R.string.enter_password), ShadowToast.getTextOfLatestToast());
        // Neither empty-field case shows errorMsg; only the malformed email below does.
        assertFalse(errorMsg.getVisibility() == View.VISIBLE);
        logIn(activity, "not-an-email", PASSWORD);
        assertEquals(View.VISIBLE, errorMsg.getVisibility());

        // The wrong password reaches the server, and the refusal arrives later on the main looper,
        // so the toast is polled rather than read at once.
        logIn(activity, email, "wrong-" + PASSWORD);
        waitFor(() -> "Invalid username or password.".equals(ShadowToast.getTextOfLatestToast()));
        // A refused login leaves no access token behind.
        assertNull(NortavanUtils.getInstance().getFromSharedPreference(activity, "ACCESS_TOKEN"));
        // the 401 goes through Utils.goForLogIn, which opens the login screen afresh
        assertEquals(LoginActivity.class.getName(), lastStarted(activity));
    }

    /** LOGIN_TYPE per path: null for email and sign-up, GOOGLE_LOGIN, FB_LOGIN. */
    @Test
    public void eachPathStoresItsLoginType() throws Exception {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Buttons and expected types pair up by index. Each null follows a non-null value, so each
        // null check shows that the click replaces the type stored by the click before it.
        int[] buttons = {R.id.googleButton, R.id.loginButton, R.id.facbookButton, R.id.signUpTV};
        String[] types = {"GOOGLE_LOGIN", null, "FB_LOGIN", null};
        for (int i = 0; i < buttons.length; i++) {
            // The Google and Facebook clicks start their sign-in activities for a result, and
            // those results are never delivered here.
            activity.findViewById(buttons[i]).performClick();
            assertEquals(types[i], NortavanUtils.getInstance().getFromSharedPreference(activity, "LOGIN_TYPE"));
        }
    }
}
