/*
 * Tests Facebook sign-in for an account the server knows and for one it does not.
 * signInWithFacebook taps the Facebook button, takes the intent the screen started for a result,
 * and answers it with a token result for the given user id. A known id leads to Home, whose picker
 * then lists the default types. An unknown id leads to SignUp, carrying the id and token.
 * Finishing that sign-up through SignUpTest.signUp opens Home in a new, cleared task.
 */
package com.selrinix.tellygo.activity;

import android.app.Activity;
import android.content.Intent;

import com.facebook.login.FacebookLoginAnswer;
import com.selrinix.tellygo.AppTestSupport;
import com.selrinix.tellygo.R;
import com.selrinix.tellygo.dto.LoginData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FacebookSignInTest extends AppTestSupport {

    /** The SDK's login answered with a token; Graph /me fails offline; known id opens Home with its types, unknown SignUp, then Home alone. */
    @Test
    public void facebookSignInOpensHomeOrSignUp() throws Exception {
        // The "1" and "2" prefixes plus nanoTime keep the known and unknown ids apart, within a
        // run and across runs.
        String id = "1" + System.nanoTime();
        // Registering the id as a facebook username is what makes the server treat this id as a
        // known account.
        newUser("\"socialProvider\":\"facebook\",\"username\":\"" + id + "\"");
        final LoginActivity known = signInWithFacebook(id);
        waitFor(() -> known.isFinishing());
        assertEquals(HomeActivity.class.getName(), lastStarted(known));
        // homePickerNames builds a new Home and opens its picker, which lists the types saved at
        // sign-in.
        assertEquals(Arrays.asList("Consulting", "Retail", "Food & Beverage"), homePickerNames());

        String newId = "2" + System.nanoTime();
        final LoginActivity unknown = signInWithFacebook(newId);
        // lastStarted only peeks, so the SignUp intent is still there for getNextStartedActivity
        // on the next line.
        waitFor(() -> SignUpActivity.class.getName().equals(lastStarted(unknown)));
        Intent signUp = shadowOf(unknown).getNextStartedActivity();
        LoginData data = (LoginData) signUp.getSerializableExtra("DATA");
        assertEquals(newId, data.getUsername());
        assertNull(data.getEmail()); // Graph /me failed offline: no profile
        assertEquals("fb-token-" + newId, signUp.getStringExtra("accessToken"));
        // Signing up opens Home in a cleared task, so Login closes.
        Intent opened = shadowOf(SignUpTest.signUp(signUp, newId + "@fb.example.com", null)).peekNextStartedActivity();
        // The flags are compared exactly, so any extra flag on the Home intent fails the check.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, opened.getFlags());
    }

    private static LoginActivity signInWithFacebook(String userId) {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        activity.findViewById(R.id.facbookButton).performClick();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // The result must go back with this request code and the same intent, so that the screen
        // passes it on to the SDK's login callback.
        assertEquals(64206, started.requestCode);
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK,
                FacebookLoginAnswer.tokenResult(started.intent, userId));
        return activity;
    }
}
