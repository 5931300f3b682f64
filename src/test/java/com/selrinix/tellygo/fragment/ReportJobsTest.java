/*
 * Checks the two report screens, the taxable income summary and the donut chart, by seeding types,
 * expenses and incomes through the server api and then reading the figures, row lists, chart
 * slices and dialogs that HomeActivity shows. Seeded dates are built from the current year or
 * month, so the expected totals hold whenever the tests run. One test feeds hand-built Summary and
 * KeyValue results straight into the fragments' onResultListener to cover null amounts, empty data
 * and zero totals without a server call. The helpers flatten each screen region into one string,
 * so a single assertion checks values and order together.
 */
package com.selrinix.tellygo.fragment;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieDataSet;
import com.selrinix.tellygo.AppTestSupport;
import com.selrinix.tellygo.R;
import com.selrinix.tellygo.activity.HomeActivity;
import com.selrinix.tellygo.dto.ExpenseType;
import com.selrinix.tellygo.dto.KeyValue;
import com.selrinix.tellygo.dto.Summary;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ReportJobsTest extends AppTestSupport {
    /**
     * figures() reads these in this order, so every expected figure string has eight numbers in
     * these positions; reordering the array changes all of them.
     */
    private static final int[] FIGURES = {R.id.revenueTV, R.id.grossProfitTV, R.id.lessAllExpensesTV, R.id.adjustedProfitTV,
            R.id.privateExpensesTV, R.id.finalAdjustedProfitTV, R.id.lessAllExpenseSummeryTV, R.id.adjustedSummeryTV};
    /**
     * Taken when each test instance is created; seeded dates and the expected default period are
     * built from it, so they match the screen's own current-year default.
     */
    private final int year = Calendar.getInstance().get(Calendar.YEAR);

    /** The year's figures (labelled) and lists, one row per type, from stored expenses and incomes; a chosen period, hints, export. */
    @Test
    public void yourTaxableIncome() throws Exception {
        long businessTypeId = signInWithBusinessType().getBusinessTypeId();
        // Travel picked once from the default types (that expense keeps the default's id), then from the user's copy
        long defaultTravel = defaultType(businessTypeId, "Travel");
        long travel = newType(businessTypeId, 2, "Travel", true), food = newType(businessTypeId, 2, "Groceries", false);
        long fees = newType(businessTypeId, 1, "Fees", true);
        // the last argument is the expense's own choice, 1 business or 2 private (travel marked private once)
        expense(businessTypeId, defaultTravel, 1000, year + "-02-01", true, 1);
        expense(businessTypeId, travel, 500, year + "-06-01", true, 1);
        expense(businessTypeId, travel, 300, year + "-07-01", true, 2);
        expense(businessTypeId, food, 200, year + "-03-01", true, 2);
        // The 999 expense is not completed and the 77 one falls in the previous year, so neither
        // appears in any figure below.
        expense(businessTypeId, travel, 999, year + "-03-02", false, 1);
        expense(businessTypeId, travel, 77, (year - 1) + "-12-31", true, 1);
        newIncome(businessTypeId, fees, 5000, year + "-04-01", "A");
        newIncome(businessTypeId, fees, 1500, year + "-05-01", "B");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.yourTaxableIncome).performClick();
        settle();
        View screen = screen(home).getView();
        assertEquals("01 Jan " + year + " - 31 Dec " + year, text(screen, R.id.startDateET) + " - " + text(screen, R.id.endDateET));
        // revenue, gross, less all, adjusted, private, final; then the summary's less (allowable only) and adjusted
        assertEquals("6500 6500 2000 4500 500 5000 1500 5000", figures(screen));
        // The default Travel (1000) and the user's Travel (500) fold into one 1500 row, while the
        // 300 marked private keeps its own Travel row.
        assertEquals("Groceries $ 200.00, Travel $ 1500.00, Travel $ 300.00", rows(screen, R.id.incomeListLL));
        assertEquals("Groceries $ 200.00, Travel $ 300.00", rows(screen, R.id.privateExpenseListLL));
        for (String label : new String[]{"Revenue", "Gross profit", "Less all expenses", "Adjusted Profit",
                "Add back private expenses", "Finalised Adjusted Profit", "Less allowable expenses", "Taxable income"}) {
            assertTrue(label, shows(screen, label));
        }
        // The two expand toggles exclude each other: opening the private list hides the
        // all-expenses list.
        screen.findViewById(R.id.allExpensesExpendLL).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.incomeListLL).getVisibility());
        screen.findViewById(R.id.privateExpendLL).performClick();
        assertEquals(View.GONE, screen.findViewById(R.id.incomeListLL).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.privateExpenseListLL).getVisibility());

        screen.findViewById(R.id.startDateET).performClick();
        // Month 2 is March, and picking only a start date already recomputes: from 1 Mar the
        // February Travel 1000 drops out, so less all is 1000, adjusted 5500, final 6000 and
        // allowable just the June Travel 500.
        pickDate(home, year, 2, 1);
        assertEquals("6500 6500 1000 5500 500 6000 500 6000", figures(screen));
        screen.findViewById(R.id.endDateET).performClick();
        // Month 3, day 30 is 30 April; between March and April only the April income 5000 and the
        // private Groceries 200 remain, so nothing is allowable and taxable income equals revenue.
        pickDate(home, year, 3, 30);
        assertEquals("01 Mar " + year + " - 30 Apr " + year, text(screen, R.id.startDateET) + " - " + text(screen, R.id.endDateET));
        assertEquals("5000 5000 200 4800 200 5000 0 5000", figures(screen));

        screen.findViewById(R.id.periodHintIV).performClick();
        Dialog hint = ShadowDialog.getLatestDialog();
        assertTrue(shows(hint.getWindow().getDecorView(), "from the start date to the end date"));
        hint.findViewById(R.id.closeIV).performClick();
        assertFalse(hint.isShowing());
        screen.findViewById(R.id.adjustedProfitHintIV).performClick();
        assertEquals("Adjusted Profit", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.dialogTitle));
        screen.findViewById(R.id.finalAdjustedProfitHintIV).performClick();
        assertEquals("Finalised Adjusted Profit", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.dialogTitle));

        // The export directory's names are saved first so the new file can be told apart from
        // earlier ones.
        List<String> before = Arrays.asList(server.exportDir().list());
        screen.findViewById(R.id.emailButton).performClick();
        settle();
        assertEquals("Taxable income exported successfully.", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.detailTV));
        String csv = null;
        // If several files are new, the last one listed is read; if none is, csv stays null and
        // the next assertion fails.
        for (File file : server.exportDir().listFiles()) {
            if (!before.contains(file.getName())) {
                csv = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
            }
        }
        // The CSV covers the period now set, March to April, in ISO dates, with amounts to two
        // decimals and private rows tagged "(private)".
        assertEquals("Period," + year + "-03-01 to " + year + "-04-30\nRevenue,5000.00\nGroceries (private),200.00\n"
                + "Less all expenses,200.00\nAdjusted profit,4800.00\nAdd back private expenses,200.00\n"
                + "Finalised adjusted profit,5000.00\n", csv);
    }

    /** Drawer item 1; expense and income tabs for this month (one slice per type), then for a chosen period. */
    @Test
    public void donutChart() throws Exception {
        long businessTypeId = signInWithBusinessType().getBusinessTypeId();
        // The two calendars bound the current month, which is the chart's default "This month"
        // period.
        Calendar first = Calendar.getInstance(), last = Calendar.getInstance();
        first.set(Calendar.DATE, 1);
        last.set(Calendar.DATE, last.getActualMaximum(Calendar.DATE));
        String month = new SimpleDateFormat("yyyy-MM", Locale.ENGLISH).format(first.getTime());
        long defaultTravel = defaultType(businessTypeId, "Travel");
        long travel = newType(businessTypeId, 2, "Travel", true), food = newType(businessTypeId, 2, "Groceries", false);
        long fuel = newType(businessTypeId, 2, "Fuel", true);
        long fees = newType(businessTypeId, 1, "Fees", true), royalties = newType(businessTypeId, 1, "Royalties", true);
        expense(businessTypeId, defaultTravel, 300, month + "-01", true, 1);
        // Expense totals: Travel 300 on the default type plus 100 on the user's copy makes 400,
        // and Groceries is 100, for 500 in all, so the shares are 80% and 20%; the previous-year
        // Fuel lies outside the month.
        expense(businessTypeId, travel, 100, month + "-02", true, 2);
        expense(businessTypeId, food, 100, month + "-02", true, 2);
        expense(businessTypeId, fuel, 50, (year - 1) + "-06-15", true, 1);
        newIncome(businessTypeId, fees, 300, month + "-01", "A");
        newIncome(businessTypeId, royalties, 100, month + "-02", "B");
        newIncome(businessTypeId, fees, 80, (year - 1) + "-03-03", "C");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ((ListView) home.findViewById(R.id.drawerListView)).performItemClick(null, 1, 1);
        settle();
        View screen = screen(home).getView();
        ListView list = (ListView) screen.findViewById(R.id.listView);
        SimpleDateFormat display = new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH);
        assertEquals("This month", text(screen, R.id.selectMonthTV));
        assertEquals(display.format(first.getTime()) + " To " + display.format(last.getTime()), text(screen, R.id.fromToDateTV));
        // Slices and rows follow the same order, here alphabetical by type, and each slice value
        // equals that row's percentage share.
        assertEquals("Total\n$ 500.00 [20.0, 80.0] Groceries $ 100.00 20.00%, Travel $ 400.00 80.00%", donut(list));

        screen.findViewById(R.id.incomeLL).performClick();
        settle();
        // The income tab reloads for the same month: Fees 300 and Royalties 100 out of 400 give
        // 75% and 25%, and the previous year's 80 is left out.
        assertEquals("Total\n$ 400.00 [75.0, 25.0] Fees $ 300.00 75.00%, Royalties $ 100.00 25.00%", donut(list));

        screen.findViewById(R.id.selectMonthTV).performClick();
        Dialog period = ShadowDialog.getLatestDialog();
        period.findViewById(R.id.startDateET).performClick();
        // Months are zero-based, so 0 to 11 spans the whole previous year.
        pickDate(home, year - 1, 0, 1);
        period.findViewById(R.id.endDateET).performClick();
        pickDate(home, year - 1, 11, 31);
        period.findViewById(R.id.doneButton).performClick();
        settle();
        assertFalse(period.isShowing());
        assertEquals("Selected period", text(screen, R.id.selectMonthTV));
        assertEquals("01 Jan " + (year - 1) + " To 31 Dec " + (year - 1), text(screen, R.id.fromToDateTV));
        // Only the previous year's rows remain: the 80 income here and, on the expense tab, the 50
        // Fuel, each one slice of 100%.
        assertEquals("Total\n$ 80.00 [100.0] Fees $ 80.00 100.00%", donut(list));
        screen.findViewById(R.id.expenseLL).performClick();
        settle();
        assertEquals("Total\n$ 50.00 [100.0] Fuel $ 50.00 100.00%", donut(list));
    }

    /** The rules under the summary and donut tests: a type with no amount, an empty period, zero shares, dates that need a start. */
    @Test
    public void summaryAndDonutRules() throws Exception {
        signInWithBusinessType();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Opens the taxable income screen directly, before any data exists, so every figure starts
        // at zero.
        home.navigateScreen(0, 306, null);
        settle();
        YourTaxableIncomeFragment taxable = (YourTaxableIncomeFragment) screen(home);
        View screen = taxable.getView();
        assertEquals("0 0 0 0 0 0 0 0", figures(screen));
        Summary summary = new Summary();
        summary.setGrossProfite(1000d);
        // Gifts has a null amount, which counts as zero in every total.
        summary.setExpenseTypes(Arrays.asList(expenseType("Travel", 300d, true), expenseType("Meals", 50d, false),
                expenseType("Gifts", null, false)));
        taxable.onResultListener(summary);
        // Worked: revenue and gross profit both show the 1000 set as gross profit; less all 300 +
        // 50 = 350; adjusted 650; private holds only the non-allowable Meals 50; final 650 + 50 =
        // 700; allowable is Travel 300; taxable 1000 - 300 = 700.
        assertEquals("1000 1000 350 650 50 700 300 700", figures(screen));
        // Non-allowable types fill the private list, and a null amount is shown as "--" instead of
        // a figure.
        assertEquals("Meals $ 50.00, Gifts --", rows(screen, R.id.privateExpenseListLL));
        ((EditText) screen.findViewById(R.id.startDateET)).setText("");
        // An end date needs a start date, so clicking the end field while the start is empty shows
        // an error dialog.
        screen.findViewById(R.id.endDateET).performClick();
        assertEquals("Please select a start date.", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.detailTV));

        ((ListView) home.findViewById(R.id.drawerListView)).performItemClick(null, 1, 1);
        settle();
        DonutChatFragment donut = (DonutChatFragment) screen(home);
        ListView list = (ListView) donut.getView().findViewById(R.id.listView);
        // Before any result arrives, the chart is hidden.
        assertEquals(View.GONE, chart(list).getVisibility());
        donut.onResultListener(Arrays.asList(keyValue("Sales", 0d), keyValue(null, null)));
        // A zero total gives each row a "0%" share instead of dividing by zero; a null key shows
        // as "--" and a null value as $ 0.00.
        assertEquals("Total\n$ 0.00 [0.0, 0.0] Sales $ 0.00 0%, -- $ 0.00 0%", donut(list));
        donut.getView().findViewById(R.id.selectMonthTV).performClick();
        Dialog period = ShadowDialog.getLatestDialog();
        ((EditText) period.findViewById(R.id.endDateET)).setText("");
        // Done with an empty end date is refused with an error dialog, and the period is not
        // applied.
        period.findViewById(R.id.doneButton).performClick();
        assertEquals("Please select an end date.", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.detailTV));
        ((EditText) period.findViewById(R.id.startDateET)).setText("");
        period.findViewById(R.id.endDateET).performClick();
        assertEquals("Please select a start date.", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.detailTV));
    }

    private static void expense(long businessTypeId, long typeId, double amount, String date, boolean completed,
                                int type) throws Exception {
        // The JSON is built by string concatenation: the amount uses Java's double text, for
        // example 1000.0, and completed and type go out as a JSON boolean and a number.
        api("POST", "/secure/expense/create", "{\"businessTypeId\":" + businessTypeId + ",\"expenseTypeId\":" + typeId
                + ",\"amount\":" + amount + ",\"date\":\"" + date + "\",\"completed\":" + completed + ",\"type\":" + type + "}");
    }

    /** The id of the default expense type of that name, as the type dialog offers it. */
    private static long defaultType(long businessTypeId, String name) throws Exception {
        // The default types sit under the "defaultExpenseTypes" key of this listing, and typeId
        // picks the one with that name.
        return typeId(api("GET", "/secure/expense-types/" + businessTypeId + "/2", null).get("defaultExpenseTypes"), name);
    }

    /** Some view under root shows that text. */
    private static boolean shows(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        // findViewsWithText matches text contained in a view, ignoring case, so a phrase is found
        // even inside a longer hint sentence.
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return !found.isEmpty();
    }

    /**
     * The amount is a Double so tests can pass null, as for Gifts.
     */
    private static ExpenseType expenseType(String name, Double amount, boolean allowable) {
        ExpenseType type = new ExpenseType();
        type.setExpenseName(name);
        type.setAmount(amount);
        type.setAllowable(allowable);
        return type;
    }

    private static KeyValue keyValue(String key, Double value) {
        KeyValue keyValue = new KeyValue();
        keyValue.setKey(key);
        keyValue.setValue(value);
        return keyValue;
    }

    /** The eight figures without "$ " and ".00". */
    private static String figures(View screen) {
        StringBuilder figures = new StringBuilder();
        for (int id : FIGURES) {
            // For example "$ 6500.00" becomes "6500" and "$ 0.00" becomes "0"; a value with other
            // cents keeps them, as "120.50".
            figures.append(figures.length() > 0 ? " " : "").append(text(screen, id).replace("$ ", "").replace(".00", ""));
        }
        return figures.toString();
    }

    /**
     * Reads each child row of the LinearLayout as key, a space, then value, for example "Travel $
     * 300.00".
     */
    private static String rows(View screen, int listId) {
        LinearLayout list = (LinearLayout) screen.findViewById(listId);
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            rows.append(i > 0 ? ", " : "").append(text(row, R.id.incomeKeyTV)).append(" ").append(text(row, R.id.incomeValueTV));
        }
        return rows.toString();
    }

    private static PieChart chart(ListView list) {
        // The chart is taken from the view the adapter builds for position 0, created fresh
        // without a recycled view.
        return (PieChart) list.getAdapter().getView(0, null, list).findViewById(R.id.chart1);
    }

    /** The chart's centre text and slices, then each row: type, amount, share. */
    private static String donut(ListView list) {
        PieChart chart = chart(list);
        PieDataSet slices = chart.getData().getDataSet();
        float[] values = new float[slices.getEntryCount()];
        for (int i = 0; i < values.length; i++) {
            values[i] = slices.getEntryForIndex(i).getValue();
        }
        // The centre text holds "Total", a newline and the sum, followed by the slice values, such
        // as "[20.0, 80.0]".
        StringBuilder text = new StringBuilder(chart.getCenterText() + " " + Arrays.toString(values) + " ");
        // The loop leaves header views out of the adapter's count, so it visits only the data
        // rows.
        for (int i = 0; i < list.getAdapter().getCount() - list.getHeaderViewsCount(); i++) {
            View row = row(list, i);
            text.append(i > 0 ? ", " : "").append(text(row, R.id.donutKeyTV)).append(" ").append(text(row, R.id.donutValueTV))
                    .append(" ").append(text(row, R.id.donutPercentTV));
        }
        return text.toString();
    }
}
