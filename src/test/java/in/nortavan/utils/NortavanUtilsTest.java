package in.nortavan.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.selrinix.tellygo.dto.User;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Checks NortavanUtils helpers: shared-preference round trips, where saving null removes the
 * entry, the email and password checks, two-decimal formatting under a locale whose decimal
 * separator is a comma, and building image paths.
 */
@RunWith(RobolectricTestRunner.class)
public class NortavanUtilsTest {

    /**
     * One instance obtained through getInstance is shared by all tests here.
     */
    private final NortavanUtils utils = NortavanUtils.getInstance();

    @Test
    public void preferencesRoundTrip() {
        Context context = RuntimeEnvironment.getApplication();
        User user = new User();
        user.setUserId(4L);
        user.setEmail("ann@example.com");
        utils.saveObjectToSharedPreference(context, "USER", user);
        User back = utils.getObjectFromSharedPreference(context, "USER", User.class);
        assertEquals(Long.valueOf(4), back.getUserId());
        assertEquals("ann@example.com", back.getEmail());
        utils.saveObjectToSharedPreference(context, "USER", null);
        // Saving null for a key makes the next read of it return null.
        assertNull(utils.getObjectFromSharedPreference(context, "USER", User.class));

        utils.saveToSharedPreference(context, "INCOMPLETE_COUNT", 3);
        // The number 3 is read back as the string "3".
        assertEquals("3", utils.getFromSharedPreference(context, "INCOMPLETE_COUNT"));
        utils.saveToSharedPreference(context, "INCOMPLETE_COUNT", null);
        assertNull(utils.getFromSharedPreference(context, "INCOMPLETE_COUNT"));
    }

    @Test
    public void emailAndPasswordRules() {
        assertTrue(utils.isValidEmail("ann@example.com"));
        assertFalse(utils.isValidEmail("ann.example.com"));
        assertFalse(utils.isValidEmail(""));
        assertTrue(utils.validatePassword("secret1"));
        assertFalse(utils.validatePassword("abc"));
        assertFalse(utils.validatePassword(null));
    }

    @Test
    public void formatting() {
        Locale saved = Locale.getDefault();
        // The German locale uses a comma as the decimal separator; the expected strings keep a
        // point, and the finally block restores the old locale.
        Locale.setDefault(Locale.GERMANY);
        try {
            assertEquals("1234.50", utils.getTwoDiditAfterPoint(1234.5));
            assertEquals("0.00", utils.getTwoDiditAfterPoint((Double) null));
            // 2.349 rounds to 2.35.
            assertEquals("2.35", utils.getTwoDiditAfterPoint(2.349));
            assertEquals("7.00", utils.getTwoDiditAnyWayAfterPoint(7));
        } finally {
            Locale.setDefault(saved);
        }
        assertNull(utils.getImageFullPath(null, "http://h/media/file/"));
        assertEquals("file:///data/a.jpg", utils.getImageFullPath("/data/a.jpg", "http://h/media/file/"));
        assertEquals("http://h/media/file/12", utils.getImageFullPath(12L, "http://h/media/file/"));
    }
}
