/*
 * Gathers static helpers for screens: navigation calls passed on to HomeActivity, a session reset
 * that sends the user back to login, lookup of the stored user, a map from expense source codes to
 * drawables, and extraction of an amount from OCR output. The OCR path reads result.txt from app
 * storage, splits it into lines and uses stringContainsItemFromList with the totalKey list to find
 * the first total-like line whose digits parse as a number.
 */
package com.selrinix.tellygo.utils;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import com.selrinix.tellygo.R;
import com.selrinix.tellygo.activity.HomeActivity;
import com.selrinix.tellygo.activity.LoginActivity;
import com.selrinix.tellygo.dto.User;

import in.nortavan.utils.NortavanUtils;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;

public class Utils {
    /**
     * The match is a case-sensitive substring test, so the list spells out each case and colon
     * variant; a line counts when it contains any one entry, and the order of entries has no
     * effect.
     */
    private static String[] totalKey = new String[]{"grand total", "Grand total", "Grand Total", "grand total:", "grand total :", "Grand total:", "Grand total :", "Grand Total:", "Grand Total :", "GRAND TOTAL", "GRAND TOTAL:", "GRAND TOTAL :", "payment", "payment:", "payment :", "Payment", "Payment:", "Payment :", "PAYMENT", "PAYMENT:", "PAYMENT :", "payment due", "payment due:", "payment due :", "Payment due", "Payment due:", "Payment due :", "Payment Due", "Payment Due:", "Payment Due :", "PAYMENT DUE", "PAYMENT DUE:", "PAYMENT DUE :", "total payable", "total payable:", "total payable :", "Total payable", "Total payable:", "Total payable :", "Total Payable", "Total Payable:", "Total Payable :", "TOTAL PAYABLE", "TOTAL PAYABLE:", "TOTAL PAYABLE :", "to pay", "to pay:", "to pay :", "To pay", "To pay:", "To pay :", "To Pay", "To Pay:", "To Pay :", "TO PAY", "TO PAY:", "TO PAY :", "total paid", "total paid:", "total paid :", "Total paid", "Total paid:", "Total paid :", "Total Paid", "Total Paid:", "Total Paid :", "TOTAL PAID", "TOTAL PAID:", "TOTAL PAID :", "Total amount", "Total amount:", "Total amount :", "Total Amount", "Total Amount:", "Total Amount :", "TOTAL AMOUNT", "TOTAL AMOUNT:", "TOTAL AMOUNT :", "paid", "paid:", "paid :", "Paid", "Paid:", "Paid :", "PAID", "PAID:", "PAID :", "total", "total:", "total :", "Total", "Total:", "Total :", "TOTAL", "TOTAL:", "TOTAL :"};

    /**
     * Does nothing unless the activity is a HomeActivity.
     */
    public static void navigateTo(int position, FragmentActivity activity) {
        if (activity instanceof HomeActivity) {
            ((HomeActivity) activity).onNavigationDrawerItemSelected(position);
        }

    }

    /**
     * Does nothing unless the activity is a HomeActivity; object is passed through to it
     * unchanged.
     */
    public static void navigateScreen(int fromScreen, int toScreen, Object object, FragmentActivity activity) {
        if (activity instanceof HomeActivity) {
            ((HomeActivity) activity).navigateScreen(fromScreen, toScreen, object);
        }

    }

    /**
     * Writes null under each session key, then starts LoginActivity with NEW_TASK and CLEAR_TASK,
     * so it becomes the root of a fresh task and the earlier activities are finished; NEW_TASK
     * also lets a non-Activity context start it.
     */
    public static void goForLogIn(Context context) {
        NortavanUtils.getInstance().saveToSharedPreference(context, "ACCESS_TOKEN", null);
        NortavanUtils.getInstance().saveObjectToSharedPreference(context, "USER", null);
        NortavanUtils.getInstance().saveObjectToSharedPreference(context, "SELECTED_BUSINESS_TYPE_OBJECT", null);
        NortavanUtils.getInstance().saveObjectToSharedPreference(context, "BUSINESS_TYPES_BEAN", null);
        NortavanUtils.getInstance().saveToSharedPreference(context, "INCOMPLETE_COUNT", null);

        Intent intent = new Intent(context, LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    /**
     * Reads the same USER key that goForLogIn overwrites with null.
     */
    public static User getUser(Context context) {
        return NortavanUtils.getInstance().getObjectFromSharedPreference(context, "USER", User.class);
    }

    /**
     * Source codes 1 to 4 pick a specific drawable; any other value, including 0 or a negative
     * number, keeps the user drawable.
     */
    public static int getExpenseLogo(int expenseVia) {
        int logoId = R.drawable.user;
        switch (expenseVia) {
            case 1:
                logoId = R.drawable.expense_camera;
                break;
            case 2:
                logoId = R.drawable.expense_ocr;
                break;
            case 3:
                logoId = R.drawable.expense_location;
                break;
            case 4:
                logoId = R.drawable.breafcase;
                break;

        }
        return logoId;
    }


    // Reads the OCR result file and extracts the amount from the first line holding a total keyword
    public static Double getAmountFromOcrDetail(Context context) {
        Double amount = null;
        try {
            StringBuffer contents = new StringBuffer();
            // openFileInput reads from the app's private files directory; a missing file throws
            // FileNotFoundException, which the outer catch turns into a null result.
            FileInputStream fis = context.openFileInput("result.txt");
            try {
                Reader reader = new InputStreamReader(fis, "UTF-8");
                BufferedReader bufReader = new BufferedReader(reader);
                String text = null;
                while ((text = bufReader.readLine()) != null) {
                    // Each line gets the system line separator back, and the text is then split on
                    // "\n", which gives one element per line where that separator is "\n".
                    contents.append(text).append(System.getProperty("line.separator"));
                }
            } finally {
                fis.close();
            }
            String[] splitOcrDetail = contents.toString().split("\n");
            // The first matching line that holds an amount wins, so a subtotal line containing
            // "total" that comes before the grand total is taken. A matching line with no digits,
            // or with two decimals, is passed over.
            for (String data : splitOcrDetail) {
                if (stringContainsItemFromList(data, totalKey)) {
                    try {
                        // Removes every run of characters other than digits and dots, plus any dot
                        // not followed by a digit; "Grand Total: Rs. 1,234.50" becomes "1234.50"
                        // and parses as 1234.5.
                        amount = Double.valueOf(data.replaceAll("[^\\d.]+|\\.(?!\\d)", ""));
                        break;
                    } catch (NumberFormatException e) {
                        // no amount on this line: the next matching line is tried
                    }
                }
            }


        } catch (Exception e) {
            // Open and read failures are only logged, so the method returns null, as it does when
            // no line yields a number.
            e.printStackTrace();

        }
        return amount;
    }

    /**
     * Returns true at the first item found in inputStr; an empty items array gives false.
     */
    private static boolean stringContainsItemFromList(String inputStr, String[] items) {
        for (int i = 0; i < items.length; i++) {
            if (inputStr.contains(items[i])) {
                return true;
            }
        }
        return false;
    }
}
