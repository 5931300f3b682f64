/*
 * Exercises the View expenses screen against a test server: expenses and a receipt are created
 * through the API, then the list, the edit form, the two tabs, the sorts, export and delete are
 * driven by clicks on the home activity. Almost every step ends in a waitFor on the current
 * screen, the list size and the progress indicator, because the list and form fill in later and
 * reading them earlier would see the old state. list and amounts read the ListView afresh on each
 * call, so they follow the view after every screen change.
 */
package com.selrinix.tellygo.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.selrinix.tellygo.R;
import com.selrinix.tellygo.activity.ImageViewActivity;
import com.selrinix.tellygo.dto.ExpenseResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ViewExpenseJobsTest extends ExpenseJobsSupport {

    /**
     * A row of View expenses opens the filled form; its receipt opens ImageViewActivity; Save updates
     * that expense on the server (no new one), a cleared amount too.
     */
    @Test
    public void editExpense() throws Exception {
        startHome();
        // The uploaded receipt's file id becomes the expense's receiptPicId and is compared
        // against later.
        long receipt = api("POST", "/media/secure/file/upload", receipt("RECEIPT")).get("fileId").asLong();
        // expense takes a type name and a fragment of JSON fields, and returns the created
        // expense, whose id is kept to prove later saves update it.
        long id = expense("Travel", "\"amount\":15,\"date\":\"2024-04-01\",\"description\":\"Lunch\",\"company\":\"Cafe\","
                + "\"type\":2,\"expenseVia\":5,\"completed\":true,\"receiptPicId\":" + receipt).get("expenseId").asLong();
        openCompleted(1);
        editFirstRow();
        // Joining the fields with "|" makes one assertion report every field at once; the amount
        // 15 shows as 15.00 and the server date 2024-04-01 as 01 Apr 2024.
        assertEquals("Edit Expense|15.00|01 Apr 2024|Travel|Lunch|Cafe", text(R.id.headerTitleTV) + "|" + text(R.id.amountET)
                + "|" + text(R.id.dateET) + "|" + text(R.id.typeET) + "|" + text(R.id.descriptionET) + "|" + text(R.id.companyET));
        // For this saved expense the form shows privateDotIV and hides the add button.
        assertEquals(View.VISIBLE, view(R.id.privateDotIV).getVisibility());
        assertEquals(View.GONE, view(R.id.addExpenseButton).getVisibility());
        click(R.id.setImageIV);
        Intent image = shadowOf(home).getNextStartedActivity();
        assertEquals(ImageViewActivity.class.getName(), image.getComponent().getClassName());
        // The receipt's file id reaches ImageViewActivity as the DATA extra, in string form.
        assertEquals(String.valueOf(receipt), image.getStringExtra("DATA"));

        type(R.id.amountET, "25.5");
        type(R.id.descriptionET, "Team lunch");
        click(R.id.saveButton);
        // Still one row after saving proves the save updated the expense rather than adding a new
        // one.
        waitFor(() -> screen() instanceof ViewExpenseFragment && list().getCount() == 1 && !progressShowing());
        ExpenseResponse saved = (ExpenseResponse) list().getItemAtPosition(0);
        // Same id, the new amount and description, and the receipt kept.
        assertEquals(id + "|25.5|Team lunch|" + receipt, saved.getExpenseId() + "|" + saved.getAmount() + "|"
                + saved.getDescription() + "|" + saved.getReceiptPicId());

        // An amount cleared on edit is cleared on the server: the expense moves to the incomplete tab as "--".
        editFirstRow();
        type(R.id.amountET, "");
        // With no amount the expense is no longer completed, so the helper switches to the
        // incomplete tab and waits for its single row.
        saveToIncompleteTab();
        ExpenseResponse cleared = (ExpenseResponse) list().getItemAtPosition(0);
        assertEquals(id + "|null|Team lunch|" + receipt, cleared.getExpenseId() + "|" + cleared.getAmount() + "|"
                + cleared.getDescription() + "|" + cleared.getReceiptPicId());
        // The row shows the missing amount as "--".
        row(list(), R.id.amountTV, "--");

        // A receipt cleared on edit is gone from the expense.
        editFirstRow();
        // clearIV removes the receipt from the form before saving.
        click(R.id.clearIV);
        saveToIncompleteTab();
        assertNull(((ExpenseResponse) list().getItemAtPosition(0)).getReceiptPicId());
    }

    /**
     * Completed and incomplete tabs; every sort in both directions orders the rows; export writes the
     * completed expenses (expense_export); delete after confirmation removes the row.
     */
    @Test
    public void viewExpenses() throws Exception {
        // Three completed expenses (20 on 10 Jan, 30 on 5 Mar, 10 on 20 Feb) and one incomplete
        // expense of 5 with no date.
        startHome();
        expense("Travel", "\"amount\":20,\"date\":\"2024-01-10\",\"expenseVia\":1,\"completed\":true");
        expense("Meals", "\"amount\":30,\"date\":\"2024-03-05\",\"expenseVia\":3,\"completed\":true");
        expense("Office supplies", "\"amount\":10,\"date\":\"2024-02-20\",\"expenseVia\":4,\"completed\":true");
        expense("Meals", "\"amount\":5,\"completed\":false");
        openCompleted(3);
        // The rows start in reverse creation order: 10, 30, 20.
        assertEquals("[10.0, 30.0, 20.0]", amounts());
        click(R.id.inCompleteLL);
        waitFor(() -> "[5.0]".equals(amounts()));
        // Export is hidden on the incomplete tab.
        assertEquals(View.GONE, view(R.id.exportButton).getVisibility());
        click(R.id.completeLL);
        waitFor(() -> amounts().equals("[10.0, 30.0, 20.0]"));

        // Each entry holds the header to click, the dialog button to tap (0 means the header sorts
        // with no dialog) and the expected amounts. For example, dateTV then firstButton gives 20,
        // 10, 30, oldest date first; typeTV then firstButton gives Meals 30, Office supplies 10,
        // Travel 20, by type name.
        Object[][] sorts = {{R.id.logoTV, 0, "[20.0, 30.0, 10.0]"}, {R.id.dateTV, R.id.firstButton, "[20.0, 10.0, 30.0]"},
                {R.id.dateTV, R.id.secondButton, "[30.0, 10.0, 20.0]"}, {R.id.amountTV, R.id.firstButton, "[10.0, 20.0, 30.0]"},
                {R.id.amountTV, R.id.secondButton, "[30.0, 20.0, 10.0]"}, {R.id.typeTV, R.id.firstButton, "[30.0, 10.0, 20.0]"},
                {R.id.typeTV, R.id.secondButton, "[20.0, 10.0, 30.0]"}};
        for (Object[] sort : sorts) {
            click((Integer) sort[0]);
            if ((Integer) sort[1] != 0) {
                // dialogWith finds the open dialog holding firstButton, and tap then presses the
                // chosen button in it.
                tap(dialogWith(R.id.firstButton), (Integer) sort[1]);
            }
            // The enhanced-for variable is effectively final, so the lambda can capture this
            // entry's expected string.
            waitFor(() -> sort[2].equals(amounts()));
        }

        // Counting existing files first keeps the check independent of exports left by earlier
        // runs.
        int exports = server.exportDir().list().length;
        click(R.id.exportButton);
        assertEquals(home.getString(R.string.expense_export), ((TextView) dialogWith(R.id.detailTV).findViewById(R.id.detailTV)).getText().toString());
        File[] files = server.exportDir().listFiles();
        // File sorts by path name, and the last name is read as the new export.
        Arrays.sort(files);
        assertEquals(exports + 1, files.length);
        List<String> csv = Files.readAllLines(files[files.length - 1].toPath());
        // Four lines, one more than the three completed expenses; the second line is the Travel
        // expense with its server date and a two-decimal amount.
        assertEquals(4, csv.size());
        assertTrue(csv.get(1).startsWith("2024-01-10,Travel,20.00"));

        View meals = row(list(), R.id.amountTV, "$ 30.00");
        // The row's delete menu reveals deleteIV, which is then pressed on the row found again by
        // its amount.
        meals.findViewById(R.id.deleteMenuIV).performClick();
        row(list(), R.id.amountTV, "$ 30.00").findViewById(R.id.deleteIV).performClick();
        tap(dialogWith(R.id.successButtonTV), R.id.successButtonTV);
        // The last sort left 20, 10, 30, so removing the 30 expense leaves 20, 10.
        waitFor(() -> "[20.0, 10.0]".equals(amounts()));

        // A list that can't be fetched says so.
        ShadowToast.reset();
        // The lambda returns null because the block it is passed to takes a lambda that returns a
        // value.
        withServerDown(() -> {
            click(R.id.inCompleteLL);
            waitFor(() -> home.getString(R.string.something_wrong).equals(ShadowToast.getTextOfLatestToast()));
            return null;
        });
    }

    /** View expenses from its Home tile, on the completed tab with that many rows. */
    private void openCompleted(int rows) throws Exception {
        openFromHome(R.id.viewExpense);
        click(R.id.completeLL);
        // Waits for the given row count with the progress indicator gone, so the caller can read
        // the rows at once.
        waitFor(() -> list().getCount() == rows && !progressShowing());
    }

    /** Opens the list's first expense in the form. */
    private void editFirstRow() throws Exception {
        // A null view is passed; only the position 0 selects the expense.
        list().performItemClick(null, 0, 0);
        waitFor(() -> screen() instanceof AddExpenseFragment && !progressShowing());
    }

    /** Saves the form, then shows the incomplete tab with its one expense. */
    private void saveToIncompleteTab() throws Exception {
        click(R.id.saveButton);
        waitFor(() -> screen() instanceof ViewExpenseFragment && !progressShowing());
        click(R.id.inCompleteLL);
        waitFor(() -> list().getCount() == 1 && !progressShowing());
    }

    private ListView list() {
        return (ListView) view(R.id.listView);
    }

    /**
     * Amounts are collected as Doubles, so toString gives "[10.0, 30.0, 20.0]", the form the
     * assertions compare; a missing amount prints as null.
     */
    private String amounts() {
        List<Double> amounts = new ArrayList<>();
        for (int i = 0; i < list().getCount(); i++) {
            amounts.add(((ExpenseResponse) list().getItemAtPosition(i)).getAmount());
        }
        return amounts.toString();
    }
}
