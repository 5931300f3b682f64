/*
 * Writes each sample receipt text to the app's private file result.txt, replacing it each time,
 * then checks the amount that Utils.getAmountFromOcrDetail reads from it.
 */
package com.selrinix.tellygo.utils;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class OcrAmountRuleTest {

    /** Utils.getAmountFromOcrDetail: the first line holding a total key and an amount; its digits and dots make the amount. */
    @Test
    public void amountComesFromFirstTotalLine() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Before any result.txt exists the result is null.
        assertNull(Utils.getAmountFromOcrDetail(context));
        String[] receipts = {
                "CAFE\nLatte 4.50\nTOTAL 42.50\nCash 50.00\n",
                "Grand Total: 1,234.50",
                "Amount paid $7",
                "SUBTOTAL 40.00\nTOTAL 43.20",
                "2 x 3.00 Paid",
                "Latte 4.50\nCash 5.00",
                "Total\n12.00",
                "TOTAL\nItems 2\nTotal 12.00"};
        // Parallel to receipts: "1,234.50" gives 1234.50 with the comma dropped, "2 x 3.00 Paid"
        // gives 23.00, the SUBTOTAL line comes first so 40.00 wins, and a key with its amount on
        // the next line gives null.
        Double[] amounts = {42.50, 1234.50, 7.0, 40.00, 23.00, null, null, 12.00};
        for (int i = 0; i < receipts.length; i++) {
            try (FileOutputStream out = context.openFileOutput("result.txt", Context.MODE_PRIVATE)) {
                out.write(receipts[i].getBytes("UTF-8"));
            }
            assertEquals(receipts[i], amounts[i], Utils.getAmountFromOcrDetail(context));
        }
    }
}
