/*
 * Walks the add-expense form from Home. An empty save is refused with a toast. A full expense with
 * a gallery receipt is added and clears the form. An OCR receipt then fills only the amount and is
 * saved incomplete, which opens the expense list. Switching to the complete tab shows the first
 * expense with every field and the uploaded receipt bytes.
 */
package com.selrinix.tellygo.fragment;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;

import com.selrinix.tellygo.R;
import com.selrinix.tellygo.dto.ExpenseResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AddExpenseJobsTest extends ExpenseJobsSupport {

    /**
     * Nothing set is refused; a full expense with a gallery receipt is added (Add clears the form); an
     * OCR receipt fills the amount, and with no date or type that expense is saved incomplete; Save opens View
     * expenses on its tab.
     */
    @Test
    public void addExpenses() throws Exception {
        startHome();
        openFromHome(R.id.addExpense);
        click(R.id.saveButton);
        assertEquals("Fill at least one field to save the expense.", ShadowToast.getTextOfLatestToast());

        type(R.id.amountET, "12.34");
        click(R.id.dateET);
        // The month argument is zero-based, so 2 gives "Mar", as the next line shows.
        pickDate(home, 2024, 2, 15);
        assertEquals("15 Mar 2024", text(R.id.dateET));
        click(R.id.typeET);
        Dialog types = dialogWith(R.id.selectedTypeListView);
        row((ListView) types.findViewById(R.id.selectedTypeListView), R.id.itemDefaultNameTV, "Travel")
                .findViewById(R.id.itemDefaultNameTV).performClick();
        // Picking a row closes the dialog and may start work, so the test waits for both before
        // reading the field.
        waitFor(() -> !types.isShowing() && !progressShowing());
        assertEquals("Travel", text(R.id.typeET));
        type(R.id.descriptionET, "Taxi to client");
        type(R.id.companyET, "City Cabs");
        // Choosing private must show the private dot; the saved type below is checked later.
        click(R.id.privateLL);
        assertEquals(View.VISIBLE, view(R.id.privateDotIV).getVisibility());
        click(R.id.selectImageIV);
        tap(dialogWith(R.id.galleryButton), R.id.galleryButton);
        File gallery = receipt("CITY CABS");
        // The gallery path answers with the file's URI as the result data.
        answerPicture(gallery);
        click(R.id.addExpenseButton);
        // The form clears after the add finishes, so an empty amount marks the add as done.
        waitFor(() -> text(R.id.amountET).isEmpty());
        assertEquals("", text(R.id.dateET) + text(R.id.typeET) + text(R.id.descriptionET) + text(R.id.companyET));
        // A null tag on the image view means no receipt is still held for the next expense.
        assertNull(view(R.id.setImageIV).getTag());

        click(R.id.selectImageIV);
        tap(dialogWith(R.id.ocrButton), R.id.ocrButton);
        answerPicture(receipt("TOTAL 42.50"));
        waitFor(() -> !text(R.id.amountET).isEmpty());
        // Double formatting drops the trailing zero, so the total 42.50 shows as "42.5".
        assertEquals("42.5", text(R.id.amountET));
        click(R.id.saveButton);
        // Save moves to the expense list, which at this point holds only the OCR expense.
        waitFor(() -> screen() instanceof ViewExpenseFragment && list().getCount() == 1 && !progressShowing());
        ExpenseResponse ocr = (ExpenseResponse) list().getAdapter().getItem(0);
        // With no date or type set, the OCR expense is stored as not completed.
        assertFalse(ocr.isCompleted());
        assertEquals(42.5, ocr.getAmount(), 0);

        click(R.id.completeLL);
        waitFor(() -> list().getCount() == 1 && ((ExpenseResponse) list().getAdapter().getItem(0)).isCompleted());
        ExpenseResponse full = (ExpenseResponse) list().getAdapter().getItem(0);
        assertEquals("Travel", full.getExpenseName());
        // Only the first ten characters are compared, so any time part of the date is ignored.
        assertEquals("2024-03-15", full.getDate().substring(0, 10));
        // Description, company and type are joined with "|" so one assertion covers all three.
        assertEquals("Taxi to client|City Cabs|2", full.getDescription() + "|" + full.getCompany() + "|" + full.getType());
        // The server's stored bytes must match the gallery file byte for byte.
        assertArrayEquals(Files.readAllBytes(gallery.toPath()), server.upload(full.getReceiptPicId()));
        // The OCR receipt is only checked for being non-empty.
        assertTrue(server.upload(ocr.getReceiptPicId()).length > 0);
    }

    private ListView list() {
        return (ListView) view(R.id.listView);
    }
}
