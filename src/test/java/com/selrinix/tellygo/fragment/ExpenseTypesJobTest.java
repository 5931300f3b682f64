package com.selrinix.tellygo.fragment;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.selrinix.tellygo.R;
import com.selrinix.tellygo.dto.ExpenseType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ExpenseTypesJobTest extends ExpenseJobsSupport {

    /**
     * The type dialog adds, searches, renames and deletes (after confirmation) the user's types and
     * creates a picked default type for the user; a pick fills the type field and its allowable flag sets
     * business or private. The list holds the selected type first, the other user types, then the defaults.
     */
    @Test
    public void expenseTypesDialog() throws Exception {
        startHome();
        openFromHome(R.id.addExpense);
        Dialog dialog = openTypes();
        // addNormalIV opens the add field and addFocusIV submits what was typed.
        tap(dialog, R.id.addNormalIV);
        ((EditText) dialog.findViewById(R.id.addExpenseET)).setText("Parking");
        tap(dialog, R.id.addFocusIV);
        // A new type is listed first.
        assertEquals("Parking", names(dialog).get(0));
        tap(dialog, R.id.searchNormalIV);
        ((EditText) dialog.findViewById(R.id.searchET)).setText("park");
        tap(dialog, R.id.searchFocusIV);
        // The search "park" finds "Parking", so case is ignored.
        assertEquals("[Parking]", names(dialog).toString());

        rename(row(list(dialog), R.id.itemNameTV, "Parking"), "Car park");
        // Confirming the rename also picks the type: the dialog closes and the field shows the new
        // name.
        waitFor(() -> !dialog.isShowing() && !progressShowing());
        assertEquals("Car park", text(R.id.typeET));
        // A new user type sets business.
        assertEquals(View.VISIBLE, view(R.id.businessDotIV).getVisibility());

        Dialog second = openTypes();
        // Each default shows once: after the user's types in the first list; the fragment's second list stays hidden.
        assertEquals(View.GONE, second.findViewById(R.id.defaultTypeListView).getVisibility());
        // The selected user type comes first, then the defaults.
        assertEquals("[Car park, Travel, Meals, Office supplies, Entertainment]", names(second).toString());
        row(list(second), R.id.itemDefaultNameTV, "Meals").findViewById(R.id.itemDefaultNameTV).performClick();
        waitFor(() -> !second.isShowing() && !progressShowing());
        assertEquals("Meals", text(R.id.typeET));
        // The Meals default sets private.
        assertEquals(View.VISIBLE, view(R.id.privateDotIV).getVisibility());
        click(R.id.businessLL);

        Dialog third = openTypes();
        // Meals, picked as a default, is now among the user's types and no longer among the
        // defaults.
        assertEquals("[Car park, Meals, Travel, Office supplies, Entertainment]", names(third).toString());
        row(list(third), R.id.itemNameTV, "Meals").findViewById(R.id.itemNameTV).performClick();
        waitFor(() -> !third.isShowing() && !progressShowing());
        // Picking the type sets business or private again from its flag, which undoes the
        // businessLL click.
        assertEquals(View.VISIBLE, view(R.id.privateDotIV).getVisibility());

        Dialog fourth = openTypes();
        List<ExpenseType> merged = new ArrayList<>();
        for (int i = 0; i < list(fourth).getCount(); i++) {
            merged.add((ExpenseType) list(fourth).getItemAtPosition(i));
        }
        assertEquals("[Meals, Car park, Travel, Office supplies, Entertainment]", names(fourth).toString());
        // Index 2 is Travel, the first default: only it has the line, which marks where the
        // defaults begin.
        assertTrue(merged.get(2).isShowLine() && merged.get(2).isDefaultExpenseType() && !merged.get(3).isShowLine());
        row(list(fourth), R.id.itemNameTV, "Car park").findViewById(R.id.deleteIV).performClick();
        // The delete takes effect only after it is confirmed in this dialog.
        tap(dialogWith(R.id.successButtonTV), R.id.successButtonTV);
        assertEquals("[Meals, Travel, Office supplies, Entertainment]", names(fourth).toString());
        // After the delete the type field is empty, even though the picked type was Meals.
        assertEquals("", text(R.id.typeET));

        // A rename that never reaches the server is not reported as a name that exists.
        withServerDown(() -> {
            rename(row(list(fourth), R.id.itemNameTV, "Meals"), "Food");
            // The general error toast shows, not a message that the name exists.
            waitFor(() -> home.getString(R.string.something_wrong).equals(ShadowToast.getTextOfLatestToast()));
            return null;
        });
    }

    private Dialog openTypes() throws Exception {
        click(R.id.typeET);
        return dialogWith(R.id.selectedTypeListView);
    }

    /** Renames the type of that row through its edit field. */
    private static void rename(View row, String newName) {
        // Edit opens the name field on the row, and the arrow submits it.
        row.findViewById(R.id.editIV).performClick();
        ((EditText) row.findViewById(R.id.editNameET)).setText(newName);
        row.findViewById(R.id.arrowIV).performClick();
    }

    private static ListView list(Dialog dialog) {
        return (ListView) dialog.findViewById(R.id.selectedTypeListView);
    }

    private static List<String> names(Dialog dialog) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list(dialog).getCount(); i++) {
            names.add(((ExpenseType) list(dialog).getItemAtPosition(i)).getExpenseName());
        }
        return names;
    }
}
