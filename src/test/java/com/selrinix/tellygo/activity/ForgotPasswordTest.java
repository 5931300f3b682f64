/*
 * Tests the forgot-password dialog that opens from the login screen. ask taps the link, types the
 * email into the newest dialog and taps its confirm button, then returns that dialog. Three cases
 * run on one activity against the server: an empty email, a registered email and an email no
 * account has.
 */
package com.selrinix.tellygo.activity;

import android.app.Dialog;
import android.widget.EditText;

import com.selrinix.tellygo.AppTestSupport;
import com.selrinix.tellygo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ForgotPasswordTest extends AppTestSupport {

    /** An empty email keeps the dialog open; a known email gets the success toast, an unknown one the server's message. */
    @Test
    public void forgotPasswordAnswersPerEmail() throws Exception {
        String email = newUser(null);
        final LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Dialog dialog = ask(activity, "");
        // An empty email is refused with a toast without contacting the server, and the dialog
        // stays up.
        assertEquals(activity.getString(R.string.email_hint), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        // The dialog is closed by hand because the empty case leaves it open.
        dialog.dismiss();

        dialog = ask(activity, email);
        // A filled email closes the dialog at once, before the server answers; the success toast
        // comes later, so it is polled.
        assertFalse(dialog.isShowing());
        waitFor(() -> activity.getString(R.string.forgot_password_success).equals(ShadowToast.getTextOfLatestToast()));

        // nanoTime makes an address that no registered user has, and the toast shows the server's
        // own message.
        ask(activity, "nobody." + System.nanoTime() + "@example.com");
        waitFor(() -> "No account with that email.".equals(ShadowToast.getTextOfLatestToast()));
    }

    private static Dialog ask(LoginActivity activity, String email) {
        activity.findViewById(R.id.forgotPasswordTV).performClick();
        // The click has just shown the dialog, so it is the latest one.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.emailET)).setText(email);
        dialog.findViewById(R.id.successButtonTV).performClick();
        return dialog;
    }
}
