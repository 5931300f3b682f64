/*
 * Tests Google sign-in from the login screen. signInWithGoogle taps the Google button and answers
 * the started sign-in intent with an account's id, email, name and id token. An id registered on
 * the server with the google provider opens Home and saves a token. An unknown id opens SignUp
 * with the account's data, and the login screen stays open. With the server stopped, the same
 * sign-in ends in a failure toast. withServerDown then starts a fresh, empty server.
 */
package com.selrinix.tellygo.activity;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.selrinix.tellygo.AppTestSupport;
import com.selrinix.tellygo.R;
import com.selrinix.tellygo.dto.LoginData;

import in.nortavan.utils.NortavanUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GoogleSignInTest extends AppTestSupport {

    /** A Google account the server knows opens Home, its picker listing the server's types; an unknown one (4002) opens SignUp with its data. */
    @Test
    public void googleSignInOpensHomeOrSignUp() throws Exception {
        String id = "g-" + System.nanoTime();
        // The id is registered as a google username so that the first sign-in finds an existing
        // account.
        newUser("\"socialProvider\":\"google\",\"username\":\"" + id + "\"");
        final LoginActivity known = signInWithGoogle(id);
        waitFor(() -> known.isFinishing());
        assertEquals(HomeActivity.class.getName(), lastStarted(known));
        assertNotNull(NortavanUtils.getInstance().getFromSharedPreference(known, "ACCESS_TOKEN"));
        // The picker of a new Home lists the three default types that the sign-in saved.
        assertEquals(Arrays.asList("Consulting", "Retail", "Food & Beverage"), homePickerNames());

        String newId = "g-new-" + System.nanoTime();
        final LoginActivity unknown = signInWithGoogle(newId);
        // The unknown account is reported by the server, so SignUp starts asynchronously and the
        // test waits for it.
        waitFor(() -> SignUpActivity.class.getName().equals(lastStarted(unknown)));
        Intent signUp = shadowOf(unknown).getNextStartedActivity();
        LoginData data = (LoginData) signUp.getSerializableExtra("DATA");
        assertEquals(newId, data.getUsername());
        assertEquals("google", data.getSocialProvider());
        // SignUp gets the id token from the account result as its access token.
        assertEquals("token-" + newId, signUp.getStringExtra("accessToken"));
        // Unlike the known account, the unknown path keeps the login screen open so the user can
        // come back to it.
        assertFalse(unknown.isFinishing());

        // A validation that fails for any other reason is reported.
        withServerDown(() -> {
            // The same id is used, but no server can answer, so validation fails for a reason
            // other than an unknown account.
            signInWithGoogle(newId);
            waitFor(() -> "google login failed".equals(ShadowToast.getTextOfLatestToast()));
            return null;
        });
    }

    /** Login screen: googleButton, then the sign-in intent answered with that account. */
    static LoginActivity signInWithGoogle(String id) {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        activity.findViewById(R.id.googleButton).performClick();
        // The Google button starts the sign-in activity for a result; its intent is reused so that
        // the answer reaches the login screen's result handling.
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(started, Activity.RESULT_OK, new Intent()
                .putExtra(GoogleSignInAccount.EXTRA_ID, id)
                .putExtra(GoogleSignInAccount.EXTRA_EMAIL, id + "@gmail.example.com")
                .putExtra(GoogleSignInAccount.EXTRA_DISPLAY_NAME, "Google User")
                .putExtra(GoogleSignInAccount.EXTRA_ID_TOKEN, "token-" + id));
        return activity;
    }
}
