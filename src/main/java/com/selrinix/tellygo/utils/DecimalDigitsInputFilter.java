package com.selrinix.tellygo.utils;

import android.text.InputFilter;
import android.text.Spanned;

import java.util.regex.Pattern;

/**
 * Allows at most digitsBeforeZero digits before the decimal point and digitsAfterZero after it;
 * an edit whose result would not fit (or would be a lone ".") is refused.
 */
public class DecimalDigitsInputFilter implements InputFilter {

    private Pattern pattern;

    public DecimalDigitsInputFilter(int digitsBeforeZero, int digitsAfterZero) {
        pattern = Pattern.compile("[0-9]{0," + digitsBeforeZero + "}(\\.[0-9]{0," + digitsAfterZero + "})?");
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // The text as it would read after the edit: dest before dstart, then the inserted source,
        // then dest after dend. For example, "12.3" with "4" typed at the end gives "12.34".
        String result = dest.subSequence(0, dstart).toString() + source.subSequence(start, end)
                + dest.subSequence(dend, dest.length());
        if (!pattern.matcher(result).matches() || result.equals(".")) {
            // Returning "" drops the insertion, and null accepts it. An empty result matches, so
            // clearing the field is allowed.
            return "";
        }
        return null;
    }
}
