/*
 * Signs in and plants an incomplete count and a stale access token, then opens Home. Once Home has
 * started Login, it checks the Login intent's flags and that each session entry in shared
 * preferences now reads null.
 */
package com.selrinix.tellygo.activity;

import android.content.Intent;

import com.selrinix.tellygo.AppTestSupport;

import in.nortavan.utils.NortavanUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SessionEndTest extends AppTestSupport {

    /** A stale token on Home gets a 401; goForLogIn clears the whole session and opens Login as a new task. */
    @Test
    public void staleTokenOnHomeEndsSession() throws Exception {
        signInWithBusinessType();
        NortavanUtils utils = NortavanUtils.getInstance();
        utils.saveToSharedPreference(context(), "INCOMPLETE_COUNT", 2);
        utils.saveToSharedPreference(context(), "ACCESS_TOKEN", "stale-token");
        final HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();

        // Login's start comes back after the server rejects the token, so the test waits for it
        // instead of checking at once.
        waitFor(() -> LoginActivity.class.getName().equals(lastStarted(home)));
        Intent login = shadowOf(home).getNextStartedActivity();
        // Flags are compared with equals, so Login must get exactly NEW_TASK and CLEAR_TASK and no
        // other flag.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, login.getFlags());
        for (String key : new String[] {"ACCESS_TOKEN", "USER", "SELECTED_BUSINESS_TYPE_OBJECT", "BUSINESS_TYPES_BEAN",
                "INCOMPLETE_COUNT"}) {
            // The key is passed as the assertion message, so a failure names the entry that
            // survived.
            assertNull(key, utils.getFromSharedPreference(home, key));
        }
    }
}
