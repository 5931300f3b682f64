package com.selrinix.tellygo.utils;

import android.text.SpannedString;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The rules the expense form rests on: its amount filter and its date conversions. */
@RunWith(RobolectricTestRunner.class)
public class ExpenseRulesTest {

    /** The amount field's DecimalDigitsInputFilter(14,2): up to 14 digits, then at most 2 after the point. */
    @Test
    public void amountFilterAcceptsAndRefuses() {
        // An empty string is accepted so the field can be cleared; ".5" and "7." pass while "."
        // alone does not.
        for (String ok : new String[]{"12345678901234", "12345678901234.56", "0.5", ".5", "7.", ""}) {
            assertTrue(ok, typed("", ok, 0));
        }
        for (String bad : new String[]{"123456789012345", "1.234", "1.2.3", ".", "-1", "1e5", "1,5"}) {
            assertFalse(bad, typed("", bad, 0));
        }
        // typed inserts text into field at a position: "12.3" + "4" at the end gives "12.34"; a
        // "5" after that would be a third decimal; a "9" at the front gives "912.34"; a "6" at the
        // front makes 15 digits before the point.
        assertTrue(typed("12.3", "4", 4));
        assertFalse(typed("12.34", "5", 5));
        assertTrue(typed("12.34", "9", 0));
        assertFalse(typed("12345678901234.5", "6", 0));
    }

    /** Display dates and picker millis are local time; server dates are written and read as UTC. */
    @Test
    public void dateFormatsAndUtc() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        // Singapore is UTC+8, so times early in the local day still fall on the previous day in
        // UTC.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Singapore"));
        try {
            // 03:00 local is 19:00 UTC the day before, so the UTC server date is one day earlier
            // than the display date.
            long early = DateTime.getInMillies("15 Mar 2024", Constants.DISPLAY_DATE) + 3 * 3600000L;
            assertEquals(1710442800000L, early);
            assertEquals("15 Mar 2024", DateTime.getFromMillies(early, Constants.DISPLAY_DATE));
            assertEquals("2024-03-14", DateTime.getFromMilliesInUTC(early, Constants.SERVER_DATE));
            assertEquals("15 Mar 2024", DateTime.getDateFromUTC("2024-03-15", Constants.SERVER_DATE, Constants.DISPLAY_DATE));
            // 18:00 UTC plus 8 hours is 02:00 on the next local day.
            assertEquals("15 Mar 2024 02:00 AM",
                    DateTime.getDateFromUTC("2024-03-14 18:00:00", "yyyy-MM-dd HH:mm:ss", "dd MMM yyyy hh:mm a"));
        } finally {
            // The default zone is restored so later tests do not run in Singapore time.
            TimeZone.setDefault(zone);
        }
    }

    /** Whether the amount field keeps the text typed into it at that position. */
    private static boolean typed(String field, String text, int at) {
        // An InputFilter returning null keeps the typed text as it is, so null means accepted.
        return new DecimalDigitsInputFilter(14, 2).filter(text, 0, text.length(), new SpannedString(field), at, at) == null;
    }
}
