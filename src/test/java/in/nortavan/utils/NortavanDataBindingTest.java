package in.nortavan.utils;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.selrinix.tellygo.dto.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Builds a view tree by hand and checks that NortavanDataBinding copies User properties into the
 * EditTexts whose tag names a property, then reads edited text back into a new User. The password
 * field sits in a nested layout, so both directions must reach nested views, and the untagged
 * field must stay empty.
 */
@RunWith(RobolectricTestRunner.class)
public class NortavanDataBindingTest {

    @Test
    public void fillsTaggedFieldsAndReadsThemBack() {
        Context context = RuntimeEnvironment.getApplication();
        LinearLayout root = new LinearLayout(context);
        LinearLayout inner = new LinearLayout(context);
        EditText email = new EditText(context);
        email.setTag("email");
        EditText password = new EditText(context);
        password.setTag("password");
        EditText untagged = new EditText(context);
        root.addView(email);
        root.addView(inner);
        inner.addView(password);
        inner.addView(untagged);

        User user = new User();
        user.setEmail("ann@example.com");
        user.setPassword("secret1");
        // The email and password set here are the values expected in the tagged fields.
        NortavanDataBinding.getInstance().setValueToView(root, user);
        assertEquals("ann@example.com", email.getText().toString());
        assertEquals("secret1", password.getText().toString());
        assertEquals("", untagged.getText().toString());

        email.setText("bob@example.com");
        password.setText("other22");
        User read = new User();
        // Fills a new User from the edited fields, not the one used to fill them.
        NortavanDataBinding.getInstance().getValueFromView(root, read);
        assertEquals("bob@example.com", read.getEmail());
        assertEquals("other22", read.getPassword());
    }
}
