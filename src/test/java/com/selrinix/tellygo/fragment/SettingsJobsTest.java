/*
 * Drives the settings screen of HomeActivity under Robolectric, from a signed-in user through each
 * settings row to the activity it launches. Every row click is followed by start, which takes the
 * next intent queued on the one HomeActivity, checks its target class and builds that activity
 * from the intent, so clicks and start calls must stay paired and in order. Profile and password
 * changes are checked against the user stored on the device and against later sign-ins, each made
 * on a fresh LoginActivity. The last step reopens settings after another kind of sign-in to check
 * that the password row is hidden.
 */
package com.selrinix.tellygo.fragment;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.selrinix.tellygo.AppTestSupport;
import com.selrinix.tellygo.R;
import com.selrinix.tellygo.activity.AboutTallyGoActivity;
import com.selrinix.tellygo.activity.ChangePasswordActivity;
import com.selrinix.tellygo.activity.EditProfileActivity;
import com.selrinix.tellygo.activity.HomeActivity;
import com.selrinix.tellygo.activity.LoginActivity;
import com.selrinix.tellygo.activity.PrivacyPolicyActivity;
import com.selrinix.tellygo.activity.TermsCondsActivity;
import com.selrinix.tellygo.dto.User;
import com.selrinix.tellygo.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest extends AppTestSupport {

    /** Settings (drawer item 2) shows the version and opens edit profile, change password, about, terms, privacy. */
    @Test
    public void settingsRowsDoTheirJobs() throws Exception {
        // The email returned here is compared with the profile form and reused for the two
        // sign-ins after the password change.
        String email = signIn();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        View settings = openSettings(home);
        assertEquals("Version 1.0", ((TextView) settings.findViewById(R.id.appVersionTV)).getText().toString());

        settings.findViewById(R.id.editprofile).performClick();
        // Building the activity from the queued intent passes on any extras the settings row put
        // in it.
        final Activity profile = start(home, EditProfileActivity.class);
        EditText name = (EditText) profile.findViewById(R.id.nameET);
        // The form opens prefilled with the signed-in user's name and email.
        assertEquals("Test User", name.getText().toString());
        assertEquals(email, ((EditText) profile.findViewById(R.id.emailET)).getText().toString());
        name.setText("New Name");
        profile.findViewById(R.id.saveProfileButton).performClick();
        // The stored user is read only once the save has finished the activity, so an earlier read
        // could still see the old name.
        waitFor(() -> profile.isFinishing());
        assertEquals("New Name", Utils.getUser(home).getName());

        settings.findViewById(R.id.changepwd).performClick();
        final Activity password = start(home, ChangePasswordActivity.class);
        // A wrong current password is tried first; the activity stays open after the refusal, so
        // the same instance is reused for the correct attempt below.
        changePassword(password, "wrong123", "newpass12");
        waitFor(() -> "Invalid email or password.".equals(ShadowToast.getTextOfLatestToast()));
        changePassword(password, PASSWORD, "newpass12");
        waitFor(() -> password.isFinishing());
        // The latest toast after a successful change is the password_changed string.
        assertEquals(home.getString(R.string.password_changed), ShadowToast.getTextOfLatestToast());

        // the next sign-in needs the new password, and the server keeps the new name
        assertTrue(signIn(email, PASSWORD) == null);
        // This overload returns the user stored after a successful login, so its name shows what
        // the server kept.
        User user = signIn(email, "newpass12");
        assertEquals("New Name", user.getName());

        // Java cannot create an array of a generic type, so a plain Class array is cast and the
        // unchecked warning is suppressed.
        @SuppressWarnings("unchecked")
        Class<? extends Activity>[] screens = (Class<? extends Activity>[]) new Class<?>[] {AboutTallyGoActivity.class, TermsCondsActivity.class, PrivacyPolicyActivity.class};
        // The four arrays are parallel and indexed by i; a new screen needs an entry in each, at
        // the same position.
        int[] rows = {R.id.abouttallygo, R.id.termscond, R.id.privacypolicy};
        int[] titles = {R.string.about_title, R.string.terms_title, R.string.privacy_title};
        int[] texts = {R.string.about_text, R.string.terms_text, R.string.privacy_text};
        for (int i = 0; i < rows.length; i++) {
            settings.findViewById(rows[i]).performClick();
            Activity screen = start(home, screens[i]);
            assertEquals(home.getString(titles[i]), ((TextView) screen.findViewById(R.id.titleTV)).getText().toString());
            assertEquals(home.getString(texts[i]), ((TextView) screen.findViewById(R.id.textTV)).getText().toString());
        }

        // after a Google sign-in there is no password to change
        Robolectric.buildActivity(LoginActivity.class).setup().get().findViewById(R.id.googleButton).performClick();
        // The view fetched before that sign-in still shows the row, while the view returned by a
        // second openSettings has it gone.
        assertEquals(View.VISIBLE, settings.findViewById(R.id.changepwd).getVisibility());
        assertEquals(View.GONE, openSettings(home).findViewById(R.id.changepwd).getVisibility());
    }

    private static View openSettings(HomeActivity home) throws Exception {
        ListView drawer = (ListView) home.findViewById(R.id.drawerListView);
        // The child view, position and id are all 2, the settings entry of the drawer.
        drawer.performItemClick(drawer.getChildAt(2), 2, 2);
        // Waits until the current screen is a SettingsFragment, then returns that fragment's root
        // view.
        waitFor(() -> screen(home) instanceof SettingsFragment);
        return screen(home).getView();
    }

    /** Starts the screen that the last click asked for, after checking it is the expected one. */
    private static Activity start(Activity from, Class<? extends Activity> expected) {
        // getNextStartedActivity removes the oldest queued intent; if the click started nothing it
        // returns null and the next line fails.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /**
     * The same new password goes into both the new and confirm fields, so only the current
     * password decides the outcome.
     */
    private static void changePassword(Activity activity, String current, String next) {
        ((EditText) activity.findViewById(R.id.currentPasswordET)).setText(current);
        ((EditText) activity.findViewById(R.id.newPasswordET)).setText(next);
        ((EditText) activity.findViewById(R.id.confirmPasswordET)).setText(next);
        activity.findViewById(R.id.changePasswordButton).performClick();
    }

    /** Signs in on the login screen; the stored user, or null when the server refuses. */
    private static User signIn(String email, String password) throws Exception {
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Clearing toasts stops a toast from an earlier step from satisfying the wait below.
        ShadowToast.reset();
        logIn(login, email, password);
        // Waits for either outcome: the login finishing on success, or a toast on refusal.
        waitFor(() -> login.isFinishing() || ShadowToast.getTextOfLatestToast() != null);
        // A finishing login activity means success; the user is then read from storage, otherwise
        // null is returned.
        return login.isFinishing() ? Utils.getUser(login) : null;
    }
}
