package com.selrinix.tellygo.activity;

import android.content.Intent;
import android.widget.EditText;

import com.selrinix.tellygo.AppTestSupport;
import com.selrinix.tellygo.R;

import in.nortavan.utils.NortavanUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EmailSignInTest extends AppTestSupport {

    /** JOBS 1: a known user's email and password open Home with the session saved. */
    @Test
    public void emailSignInOpensHome() throws Exception {
        String email = newUser(null);
        final LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.activity_login).findViewWithTag("email")).setText(email);
        ((EditText) activity.findViewById(R.id.activity_login).findViewWithTag("password")).setText(PASSWORD);
        activity.findViewById(R.id.loginButton).performClick();

        waitFor(() -> activity.isFinishing());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertNotNull(NortavanUtils.getInstance().getFromSharedPreference(activity, "ACCESS_TOKEN"));
        assertTrue(NortavanUtils.getInstance().getFromSharedPreference(activity, "USER").contains(email));
        assertNotNull(NortavanUtils.getInstance().getFromSharedPreference(activity, "BUSINESS_TYPES_BEAN"));
    }
}
