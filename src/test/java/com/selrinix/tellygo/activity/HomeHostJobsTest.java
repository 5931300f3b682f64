/*
 * Tests the jobs HomeActivity does for the signed-in user. The first test drives the business type
 * picker dialog: it adds, renames, selects and deletes types, and watches the header, the overlay,
 * the saved selection and a BUSINESS_TYPE_CHANGED broadcast. The second test taps each home tile
 * and each drawer item and checks the fragment in the container or the intent started. Logout
 * comes last, so the test ends with the screen finishing and the session cleared. rename and row
 * find a picker row by the type's name through businessTypeNames.
 */
package com.selrinix.tellygo.activity;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.selrinix.tellygo.AppTestSupport;
import com.selrinix.tellygo.R;
import com.selrinix.tellygo.fragment.AddExpenseFragment;
import com.selrinix.tellygo.fragment.AddIncomeFragment;
import com.selrinix.tellygo.fragment.DonutChatFragment;
import com.selrinix.tellygo.fragment.HomeFragment;
import com.selrinix.tellygo.fragment.SettingsFragment;
import com.selrinix.tellygo.fragment.ViewExpenseFragment;
import com.selrinix.tellygo.fragment.ViewIncomeFragment;
import com.selrinix.tellygo.fragment.YourTaxableIncomeFragment;

import in.nortavan.utils.NortavanUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeHostJobsTest extends AppTestSupport {

    /** The overlay opens the picker; add, rename, pick, rename the picked one (header follows), delete it (cleared), pick a default. */
    @Test
    public void businessTypePickerManagesAndPicksTypes() throws Exception {
        // Signing in without a selected type makes Home start with the overlay shown and an empty
        // header.
        signIn();
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Running the main looper lets work that Home posted during start-up finish before its
        // views are checked.
        shadowOf(getMainLooper()).idle();
        View shadow = activity.findViewById(R.id.shadowRL);
        TextView header = (TextView) activity.findViewById(R.id.headerTV);
        assertEquals(View.VISIBLE, shadow.getVisibility());
        assertEquals("", header.getText().toString());

        shadow.performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        final ListView list = (ListView) picker.findViewById(R.id.businessTypeListView);
        assertEquals(Arrays.asList("Consulting", "Retail", "Food & Beverage"), businessTypeNames(list));
        ((EditText) picker.findViewById(R.id.newBusinessNameET)).setText("Studio");
        picker.findViewById(R.id.addBusinessButton).performClick();
        // A new type appears first in the list; the add goes through the server, so the list is
        // polled.
        waitFor(() -> businessTypeNames(list).equals(Arrays.asList("Studio", "Consulting", "Retail", "Food & Beverage")));

        rename(list, "Studio", "Studio Two");

        // Tapping a row's name selects that type: the picker closes, and the header, saved
        // selection and overlay all follow.
        row(list, "Studio Two").findViewById(R.id.itemNameTV).performClick();
        shadowOf(getMainLooper()).idle();
        assertFalse(picker.isShowing());
        assertEquals("Studio Two", header.getText().toString());
        assertEquals("Studio Two", selectedBusinessType().getBusinessName());
        assertEquals(View.GONE, shadow.getVisibility());
        // The app records every broadcast it sends, so the check only needs one with this action
        // among them.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(intent -> "BUSINESS_TYPE_CHANGED".equals(intent.getAction())));
        // Home reloads its count for the picked type.
        waitFor(() -> "0".equals(NortavanUtils.getInstance().getFromSharedPreference(activity, "INCOMPLETE_COUNT")));

        // The header reopens the picker as a new dialog, so the list is looked up again.
        header.performClick();
        final ListView again = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.businessTypeListView);
        // Renaming the selected type also updates the header and the saved selection, once
        // rename's wait is over.
        rename(again, "Studio Two", "Studio Three");
        assertEquals("Studio Three", header.getText().toString());
        assertEquals("Studio Three", selectedBusinessType().getBusinessName());
        row(again, "Studio Three").findViewById(R.id.deleteIV).performClick();
        // Deleting asks for confirmation in its own dialog, whose confirm button is tapped here.
        ShadowDialog.getLatestDialog().findViewById(R.id.successButtonTV).performClick();
        waitFor(() -> businessTypeNames(again).equals(Arrays.asList("Consulting", "Retail", "Food & Beverage")));
        // Deleting the selected type clears the selection, so Home returns to its no-type state.
        assertNull(selectedBusinessType());
        assertEquals("", header.getText().toString());
        assertEquals(View.VISIBLE, shadow.getVisibility());

        // The row's selectedIV icon selects a type just as tapping its name does.
        row(again, "Retail").findViewById(R.id.selectedIV).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals("Retail", header.getText().toString());
        assertEquals("Retail", selectedBusinessType().getBusinessName());
        assertEquals(View.GONE, shadow.getVisibility());
    }

    /** Each home tile opens its screen (Back returns Home); drawer items 0-5 do their action. */
    @Test
    public void tilesAndDrawerItemsOpenTheirScreens() throws Exception {
        // A selected type lets Home start without the picker overlay blocking the tiles.
        signInWithBusinessType();
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        int[] tiles = {R.id.addExpense, R.id.viewExpense, R.id.addIncome, R.id.viewIncome, R.id.yourTaxableIncome};
        Class<?>[] screens = {AddExpenseFragment.class, ViewExpenseFragment.class, AddIncomeFragment.class,
                ViewIncomeFragment.class, YourTaxableIncomeFragment.class};
        for (int i = 0; i < tiles.length; i++) {
            // settle before and after each step waits for progress dialogs and background tasks
            // that the screens start, just as a user waits before the next tap.
            settle();
            screen(activity).getView().findViewById(tiles[i]).performClick();
            settle();
            assertEquals(screens[i], screen(activity).getClass());
            // Back pops the tile's screen off the back stack, leaving HomeFragment in the
            // container.
            activity.onBackPressed();
            settle();
            assertEquals(HomeFragment.class, screen(activity).getClass());
        }

        ListView drawer = (ListView) activity.findViewById(R.id.drawerListView);
        // Drawer positions 0 to 5 pair with expected results: a class is the fragment expected in
        // the container, and a string is the started intent's data uri or its target activity's
        // class name.
        Object[] actions = {HomeFragment.class, DonutChatFragment.class, SettingsFragment.class,
                "market://details?id=com.selrinix.tellygo", TutorialActivity.class.getName(), LoginActivity.class.getName()};
        for (int item = 0; item < actions.length; item++) {
            // The item is clicked by position alone; the view is null and the id equals the
            // position.
            drawer.performItemClick(null, item, item);
            settle();
            if (actions[item] instanceof Class) {
                assertEquals(actions[item], screen(activity).getClass());
            } else {
                Intent started = shadowOf(activity).getNextStartedActivity();
                // An intent without a component, such as the market uri, is matched by its data
                // string instead of a class name.
                assertEquals(actions[item], started.getComponent() == null ? started.getDataString() : started.getComponent().getClassName());
            }
        }
        // Item 5 is logout, so once the loop ends Home is finishing and the token and selected
        // type are gone.
        assertTrue(activity.isFinishing());
        assertNull(NortavanUtils.getInstance().getFromSharedPreference(activity, "ACCESS_TOKEN"));
        assertNull(selectedBusinessType());
    }

    /** Renames a type in the picker's list through its row's edit field, and waits for the new name. */
    private static void rename(final ListView list, String name, final String newName) throws Exception {
        // Tapping edit changes the adapter's state for that row, but the view already built does
        // not change.
        View row = row(list, name);
        row.findViewById(R.id.editIV).performClick();
        // The adapter is asked for the row again and given the old view to reuse, so the rebuilt
        // row shows the edit field.
        row = list.getAdapter().getView(businessTypeNames(list).indexOf(name), row, list);
        assertEquals(View.VISIBLE, row.findViewById(R.id.editRL).getVisibility());
        ((EditText) row.findViewById(R.id.editNameET)).setText(newName);
        // The arrow sends the new name to the server, which answers asynchronously, so the test
        // waits until the list shows it.
        row.findViewById(R.id.arrowIV).performClick();
        waitFor(() -> businessTypeNames(list).contains(newName));
    }

    /** The picker's row for that name, as the list draws it. */
    private static View row(ListView list, String name) {
        // The name must already be in the list, because its index is the position passed to row.
        return row(list, businessTypeNames(list).indexOf(name));
    }
}
