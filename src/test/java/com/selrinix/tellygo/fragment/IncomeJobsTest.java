/*
 * Drives the income screens of HomeActivity end to end under Robolectric, clicking real views and
 * reading toasts, dialogs and list rows, then checking stored data through the inherited api
 * helper. Each test signs in first and keeps the returned business type id for direct server
 * calls. settle() sits between an action and any assertion on its outcome. The private helpers
 * turn a ListView into one joined string, so a single assertEquals checks both the content and the
 * order.
 */
package com.selrinix.tellygo.fragment;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.fasterxml.jackson.databind.JsonNode;
import com.selrinix.tellygo.AppTestSupport;
import com.selrinix.tellygo.R;
import com.selrinix.tellygo.activity.HomeActivity;
import com.selrinix.tellygo.dto.IncomeResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class IncomeJobsTest extends AppTestSupport {

    /** Each missing field has its own toast; the type dialog's jobs; a saved income opens View incomes; edit saves by PUT. */
    @Test
    public void addAndEditIncome() throws Exception {
        long businessTypeId = signInWithBusinessType().getBusinessTypeId();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.addIncome).performClick();
        settle();
        // The screen is read after settle(), so screen(home) returns the add form that the click
        // opened.
        View form = ((AddIncomeFragment) screen(home)).getView();

        // Validation runs in a fixed order (amount, then date, then type), so each save reports
        // only the first missing field, and filling the fields one at a time walks through all
        // three toasts.
        form.findViewById(R.id.saveButton).performClick();
        assertEquals("Please enter the amount.", ShadowToast.getTextOfLatestToast());
        ((EditText) form.findViewById(R.id.amountET)).setText("120.5");
        form.findViewById(R.id.saveButton).performClick();
        assertEquals("Please select a date.", ShadowToast.getTextOfLatestToast());
        form.findViewById(R.id.dateET).performClick();
        // Months are zero-based here, so 2 is March, which the field shows as "15 Mar 2026".
        pickDate(home, 2026, 2, 15);
        assertEquals("15 Mar 2026", text(form, R.id.dateET));
        form.findViewById(R.id.saveButton).performClick();
        assertEquals("Please select a type.", ShadowToast.getTextOfLatestToast());

        // type dialog: add, rename (which also picks it), search, delete, pick a default
        form.findViewById(R.id.typeET).performClick();
        Dialog types = ShadowDialog.getLatestDialog();
        types.findViewById(R.id.addNormalIV).performClick();
        ((EditText) types.findViewById(R.id.addExpenseET)).setText("Tutoring");
        types.findViewById(R.id.addFocusIV).performClick();
        settle();
        // After the add, the entry field is emptied and the new type is listed first, ahead of
        // Sales and Services.
        assertEquals("", text(types.getWindow().getDecorView(), R.id.addExpenseET));
        ListView list = (ListView) types.findViewById(R.id.selectedTypeListView);
        assertEquals("Tutoring,Sales,Services", names(list));
        View row = row(list, 0);
        row.findViewById(R.id.editIV).performClick();
        // The row is looked up again after the edit click, so the lookup sees the row as it is
        // now, with its name field.
        row = row(list, 0);
        ((EditText) row.findViewById(R.id.editNameET)).setText("Coaching");
        // The arrow both saves the new name and selects the type, closing the dialog, so the form
        // field reads the renamed value.
        row.findViewById(R.id.arrowIV).performClick();
        settle();
        assertEquals("Coaching", text(form, R.id.typeET));
        assertFalse(types.isShowing());

        form.findViewById(R.id.typeET).performClick();
        types = ShadowDialog.getLatestDialog();
        list = (ListView) types.findViewById(R.id.selectedTypeListView);
        ((EditText) types.findViewById(R.id.searchET)).setText("coach");
        // The search matches "coach" against "Coaching" regardless of case and leaves one row.
        types.findViewById(R.id.searchFocusIV).performClick();
        settle();
        assertEquals("Coaching", names(list));
        row(list, 0).findViewById(R.id.deleteIV).performClick();
        // The delete asks for confirmation; the latest dialog is that confirmation, opened over
        // the type dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.successButtonTV).performClick();
        settle();
        // Deleting the type that was selected also clears the form's type field.
        assertEquals("", text(form, R.id.typeET));
        list = (ListView) types.findViewById(R.id.selectedTypeListView);
        assertEquals("Sales,Services", names(list));
        // Tapping a default's name picks it the same way a user type is picked.
        row(list, 0).findViewById(R.id.itemDefaultNameTV).performClick();
        settle();
        assertEquals("Sales", text(form, R.id.typeET));

        ((EditText) form.findViewById(R.id.descriptionET)).setText("March lessons");
        ((EditText) form.findViewById(R.id.companyET)).setText("Acme");
        // With every field filled, save stores the income and switches to the income list, which
        // screen(home) then returns.
        form.findViewById(R.id.saveButton).performClick();
        settle();
        ViewIncomeFragment view = (ViewIncomeFragment) screen(home);
        ListView rows = (ListView) view.getView().findViewById(R.id.listView);
        assertEquals(1, rows.getAdapter().getCount());
        // The 120.5 that was entered is shown with two decimals, as "$ 120.50".
        assertEquals("15 Mar 2026|$ 120.50|Sales|Acme", incomeRow(rows, 0));
        // The id is kept to show later that editing updates this income rather than adding a
        // second one.
        long incomeId = ((IncomeResponse) rows.getAdapter().getItem(0)).getIncomeId();

        // edit: the row opens the filled form, Save updates the same income
        rows.performItemClick(null, 0, 0);
        settle();
        form = screen(home).getView();
        assertEquals("Edit Income", text(form, R.id.headerTitleTV));
        // The edit form is filled from the stored income, with the amount in two-decimal form.
        assertEquals("120.50", text(form, R.id.amountET));
        assertEquals("Acme", text(form, R.id.companyET));
        ((EditText) form.findViewById(R.id.amountET)).setText("200");
        form.findViewById(R.id.saveButton).performClick();
        settle();
        rows = (ListView) screen(home).getView().findViewById(R.id.listView);
        assertEquals("15 Mar 2026|$ 200.00|Sales|Acme", incomeRow(rows, 0));
        // A single stored income with the id seen before shows the save updated it in place; the
        // description, never shown in the list, shows the other fields survived the edit.
        JsonNode stored = api("GET", "/secure/incomes/" + businessTypeId, null);
        assertEquals(1, stored.size());
        assertEquals(incomeId, stored.get(0).get("incomeId").asLong());
        assertEquals("March lessons", stored.get(0).get("description").asText());
    }

    /** Each sort (both directions through the filter dialog) orders the rows; delete with confirmation. */
    @Test
    public void viewSortAndDeleteIncomes() throws Exception {
        long businessTypeId = signInWithBusinessType().getBusinessTypeId();
        // customers name the rows: Beta (A), Gamma (B), Alpha (C), stored in that order
        newIncome(businessTypeId, newType(businessTypeId, 1, "Licensing", true), 300, "2026-01-10", "Beta");
        newIncome(businessTypeId, newType(businessTypeId, 1, "Royalties", true), 50, "2026-02-20", "Gamma");
        newIncome(businessTypeId, newType(businessTypeId, 1, "Consulting", true), 120, "2026-03-05", "Alpha");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.viewIncome).performClick();
        settle();
        View screen = screen(home).getView();
        ListView rows = (ListView) screen.findViewById(R.id.listView);
        // With no sort chosen, rows come newest date first: Alpha (5 Mar), Gamma (20 Feb), Beta
        // (10 Jan).
        assertEquals("Alpha,Gamma,Beta", customers(rows));

        // Each entry is a column header to click, the button to press in its filter dialog (first
        // ascending, second descending, going by the expected orders) and the expected customers;
        // amount ascending gives Gamma 50, Alpha 120, Beta 300, and type ascending follows
        // Consulting, Licensing, Royalties.
        Object[][] sorts = {{R.id.amountTV, R.id.firstButton, "Gamma,Alpha,Beta"},
                {R.id.amountTV, R.id.secondButton, "Beta,Alpha,Gamma"}, {R.id.typeTV, R.id.firstButton, "Alpha,Beta,Gamma"},
                {R.id.typeTV, R.id.secondButton, "Gamma,Beta,Alpha"}, {R.id.customerTV, R.id.firstButton, "Alpha,Beta,Gamma"},
                {R.id.customerTV, R.id.secondButton, "Gamma,Beta,Alpha"}, {R.id.dateTV, R.id.firstButton, "Beta,Gamma,Alpha"},
                {R.id.dateTV, R.id.secondButton, "Alpha,Gamma,Beta"}};
        for (Object[] sort : sorts) {
            screen.findViewById((Integer) sort[0]).performClick();
            ShadowDialog.getLatestDialog().findViewById((Integer) sort[1]).performClick();
            settle();
            assertEquals(sort[2], customers(rows));
        }

        // The last sort left dates descending, so row 0 is Alpha, the income deleted here.
        row(rows, 0).findViewById(R.id.deleteIV).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("Are you sure you want to delete this income?", text(confirm.getWindow().getDecorView(), R.id.detailTV));
        confirm.findViewById(R.id.successButtonTV).performClick();
        settle();
        assertEquals("Gamma,Beta", customers(rows));
        // The server holds two incomes afterwards, so the delete reached storage and not only the
        // list.
        assertEquals(2, api("GET", "/secure/incomes/" + businessTypeId, null).size());
    }

    private static String names(ListView list) {
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = row(list, i);
            // A row's label is read from itemNameTV when defaultRL is visible and from
            // itemDefaultNameTV otherwise, so both kinds of row yield their name.
            int id = row.findViewById(R.id.defaultRL).getVisibility() == View.VISIBLE ? R.id.itemNameTV : R.id.itemDefaultNameTV;
            names.append(i > 0 ? "," : "").append(text(row, id));
        }
        return names.toString();
    }

    /**
     * Joins a row's four visible columns with "|", for example "15 Mar 2026|$ 120.50|Sales|Acme".
     */
    private static String incomeRow(ListView list, int position) {
        View row = row(list, position);
        return text(row, R.id.dateTV) + "|" + text(row, R.id.amountTV) + "|" + text(row, R.id.typeTV) + "|"
                + text(row, R.id.customerTV);
    }

    /**
     * Reads only the customer column, which is enough to tell the three seeded incomes apart and
     * so to check an order.
     */
    private static String customers(ListView list) {
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.append(i > 0 ? "," : "").append(text(row(list, i), R.id.customerTV));
        }
        return names.toString();
    }
}
