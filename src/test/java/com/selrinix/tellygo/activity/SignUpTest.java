/*
 * Covers sign-up from two entry points. Login's link starts SignUp for a result, and its Home
 * launch carries no flags, so Login closes only when it gets OK back for request 500. A Google
 * sign-in with an unknown id arrives at SignUp already filled, hides the password and opens Home
 * in a cleared task. That id then signs in straight to Home. The shared signUp helper fills and
 * submits the form and waits until Home is started.
 */
package com.selrinix.tellygo.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.selrinix.tellygo.AppTestSupport;
import com.selrinix.tellygo.R;
import com.selrinix.tellygo.dto.BusinessTypeBean;

import in.nortavan.utils.NortavanUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SignUpTest extends AppTestSupport {

    /** signUpTV opens SignUp for 500; signing up saves the business types, opens Home and closes Login. */
    @Test
    public void signUpOpensHomeAndClosesLogin() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.signUpTV).performClick();
        ShadowActivity.IntentForResult started = shadowOf(login).getNextStartedActivityForResult();
        // 500 is the request code Login asked with. receiveResult below replays that same intent
        // so Login can match it.
        assertEquals(500, started.requestCode);

        // nanoTime makes the email differ on each run, so the server never sees a duplicate
        // account.
        String email = "new." + System.nanoTime() + "@example.com";
        SignUpActivity signUp = signUp(started.intent, email, PASSWORD);
        assertEquals(Activity.RESULT_OK, shadowOf(signUp).getResultCode());
        // USER holds the saved user's text, and it must include the new email.
        assertTrue(NortavanUtils.getInstance().getFromSharedPreference(signUp, "USER").contains(email));
        assertFalse(NortavanUtils.getInstance().getObjectFromSharedPreference(signUp, "BUSINESS_TYPES_BEAN",
                BusinessTypeBean.class).getDefaultBusinessTypes().isEmpty());

        // peek leaves Home's intent queued. Flags of 0 mean this launch does not clear Login's
        // task, so Login must close itself.
        assertEquals(0, shadowOf(signUp).peekNextStartedActivity().getFlags());
        shadowOf(login).receiveResult(started.intent, Activity.RESULT_OK, null);
        assertTrue(login.isFinishing());
    }

    /** From a Google sign-in: an unknown Google id's SignUp comes filled in, needs no password, and then that id signs in. */
    @Test
    public void socialSignUpLetsThatIdSignIn() throws Exception {
        // A fresh id guarantees the server has no account for it, so the sign-in goes to SignUp.
        String id = "g-" + System.nanoTime();
        final LoginActivity first = GoogleSignInTest.signInWithGoogle(id);
        waitFor(() -> SignUpActivity.class.getName().equals(lastStarted(first)));
        Intent intent = shadowOf(first).getNextStartedActivity();
        SignUpActivity signUp = signUp(intent, null, null);
        assertEquals(id + "@gmail.example.com", ((EditText) signUp.findViewById(R.id.emailET)).getText().toString());
        assertEquals(View.GONE, signUp.findViewById(R.id.passwordET).getVisibility());
        // Login did not ask for this screen: Home opens in a cleared task, so Login closes.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK,
                shadowOf(signUp).peekNextStartedActivity().getFlags());

        // The same id now exists on the server, so this sign-in is expected to reach Home without
        // SignUp.
        final LoginActivity again = GoogleSignInTest.signInWithGoogle(id);
        waitFor(() -> again.isFinishing());
        assertEquals(HomeActivity.class.getName(), lastStarted(again));
    }

    /** Fills the form (null keeps what is shown), submits it and waits until the screen opens Home and closes. */
    static SignUpActivity signUp(Intent intent, String email, String password) throws Exception {
        final SignUpActivity activity = Robolectric.buildActivity(SignUpActivity.class, intent).setup().get();
        ((EditText) activity.findViewById(R.id.nameET)).setText("New User");
        // A null email skips both the email and the password, leaving whatever the intent filled
        // in. This is how the social case submits.
        if (email != null) {
            ((EditText) activity.findViewById(R.id.emailET)).setText(email);
            ((EditText) activity.findViewById(R.id.passwordET)).setText(password);
        }
        activity.findViewById(R.id.signUpButton).performClick();
        waitFor(() -> activity.isFinishing());
        // Every caller gets back a screen that has already started Home and is finishing.
        assertEquals(HomeActivity.class.getName(), lastStarted(activity));
        return activity;
    }
}
