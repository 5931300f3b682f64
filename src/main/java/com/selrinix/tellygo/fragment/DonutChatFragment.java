/*
 * Shows a donut-style pie chart and a list of category amounts for either expenses or income over
 * a date range, refreshed from a background request. onCreate sets the default range to the
 * current month and registers a broadcast receiver; onCreateView builds the chart header and list,
 * then selects the expense tab, which starts the first request. Results come back through
 * onResultListener, which fills the shared keyValueList, pushes it and its total into the adapter,
 * and redraws the chart. A dialog lets the user pick a custom start and end date; its Done button
 * copies them into startDate and endDate and repeats the request for whichever tab is active.
 */
package com.selrinix.tellygo.fragment;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.WrapperListAdapter;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.PercentFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.github.mikephil.charting.utils.MPPointF;
import com.selrinix.tellygo.R;
import com.selrinix.tellygo.adapter.DonutAdapter;
import com.selrinix.tellygo.asynctask.GetDonutAsyncTask;
import com.selrinix.tellygo.dto.KeyValue;
import com.selrinix.tellygo.interfaces.OnDateSelectedListener;
import com.selrinix.tellygo.interfaces.ResultCallBack;
import com.selrinix.tellygo.utils.Constants;
import com.selrinix.tellygo.utils.DateTime;
import com.selrinix.tellygo.utils.MyDialog;

import in.nortavan.utils.NortavanUtils;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Acts as the request callback, the click handler for the tabs and dialog, the date picker's
 * listener and the chart's selection listener, so one instance is wired to all of them.
 */
public class DonutChatFragment extends BaseFragment implements ResultCallBack,
        View.OnClickListener, OnDateSelectedListener, OnChartValueSelectedListener {

    private ListView listView;
    /**
     * True while the expense tab is shown; Done and the broadcast receiver use it to repeat the
     * request for the same tab.
     */
    private boolean IS_EXPENSE_TAB;
    /**
     * Range bounds in epoch millis, converted to server-format strings for requests and
     * display-format strings for labels.
     */
    private long startDate, endDate;
    private View view;
    private EditText startDateET, endDateET;
    /**
     * Rebuilt on each showDonutPeroidDialog call; setDate and the Done branch reach the current
     * one through this field.
     */
    private Dialog donutPeroidDialog;
    /**
     * Shared list: the adapter is built on it, and onResultListener replaces its contents in place
     * rather than swapping the reference.
     */
    private List<KeyValue> keyValueList = new ArrayList<>();
    private int count = 4;
    private Typeface mTfRegular;
    private Typeface mTfLight;
    private PieChart mChart;
    /**
     * Hex color strings from resources, parsed in setData; a string Color.parseColor cannot read
     * throws IllegalArgumentException there.
     */
    private String colorList[];

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        colorList = getActivity().getResources().getStringArray(R.array.color_list);
        mTfRegular = Typeface.createFromAsset(getContext().getAssets(), "fonts/SourceSansPro-Regular.otf");
        mTfLight = Typeface.createFromAsset(getContext().getAssets(), "fonts/SourceSansPro-Regular.otf");
        initDate();
        registerReceiver();
    }

    private void initDate() {
        Calendar startDateCalendar = Calendar.getInstance();
        // Setting only the day keeps the current time of day, so both bounds carry the clock time
        // at which this runs, not midnight.
        startDateCalendar.set(Calendar.DATE, 1);
        Calendar endDateCalendar = Calendar.getInstance();
        // getActualMaximum gives the real length of the current month, e.g. 28 in a non-leap
        // February, 31 in March.
        endDateCalendar.set(Calendar.DATE, endDateCalendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        startDate = startDateCalendar.getTimeInMillis();
        endDate = endDateCalendar.getTimeInMillis();
        // In onCreate the view does not exist yet, so the label is updated only when this runs
        // after onCreateView.
        if (view != null)
            ((TextView) view.findViewById(R.id.selectMonthTV)).setText(getResources().getString(R.string.this_month));
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.donut_chat_layout, container, false);
        setTitle((TextView) view.findViewById(R.id.headerTitleTV), getResources().getString(R.string.donut_chat));
        ((TextView) view.findViewById(R.id.selectMonthTV)).setOnClickListener(this);
        ((LinearLayout) view.findViewById(R.id.expenseLL)).setOnClickListener(this);
        ((LinearLayout) view.findViewById(R.id.incomeLL)).setOnClickListener(this);
        listView = (ListView) view.findViewById(R.id.listView);
        // The header must be added before setAdapter; ListView then wraps the adapter in a
        // WrapperListAdapter, which is why later code unwraps it to reach the DonutAdapter.
        listView.addHeaderView(setListviewHeader());
        listView.setAdapter(new DonutAdapter(getActivity(), 0, 0, keyValueList));
        setFromToDate();
        // Selecting the expense tab also sets the range label and sends the first request.
        focusExpenseTab();
        return view;
    }

    private View setListviewHeader() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View convertView = inflater.inflate(R.layout.donut_pichart_layout, null);
        mChart = (PieChart) convertView.findViewById(R.id.chart1);
        mChart.setUsePercentValues(true);
        mChart.getDescription().setEnabled(false);
        mChart.setExtraOffsets(5, 10, 5, 5);
        mChart.setDragDecelerationFrictionCoef(0.95f);
        mChart.setCenterTextTypeface(mTfLight);
        mChart.setCenterText("Total\n$ "+getTotalAmount());
        mChart.setDrawHoleEnabled(true);
        mChart.setHoleColor(Color.WHITE);
        mChart.setTransparentCircleColor(Color.WHITE);
        mChart.setTransparentCircleAlpha(110);
        mChart.setHoleRadius(58f);
        mChart.setTransparentCircleRadius(61f);
        mChart.setDrawCenterText(true);
        mChart.setRotationAngle(0);
        mChart.setRotationEnabled(true);
        mChart.setHighlightPerTapEnabled(true);
        mChart.setOnChartValueSelectedListener(this);
        int listSize = keyValueList.size();
        // On first creation keyValueList is empty, so setData hides the chart and returns before
        // it reads the list adapter, which is not set until setAdapter runs afterwards.
        setData(listSize, 100);
        mChart.animateY(1400, Easing.EasingOption.EaseInOutQuad);
        Legend l = mChart.getLegend();
        l.setVerticalAlignment(Legend.LegendVerticalAlignment.TOP);
        l.setHorizontalAlignment(Legend.LegendHorizontalAlignment.RIGHT);
        l.setOrientation(Legend.LegendOrientation.VERTICAL);
        l.setDrawInside(false);
        l.setXEntrySpace(7f);
        l.setYEntrySpace(0f);
        l.setYOffset(0f);
        mChart.setEntryLabelColor(Color.WHITE);
        mChart.setEntryLabelTypeface(mTfRegular);
        mChart.setEntryLabelTextSize(12f);
        return convertView;
    }

    private String getPercentage(Double value) {
        // The adapter is read through the wrapper because the header view makes ListView wrap it.
        WrapperListAdapter wrapperListAdapter = (WrapperListAdapter) listView.getAdapter();
        DonutAdapter donutAdapter = (DonutAdapter) wrapperListAdapter.getWrappedAdapter();
        // The adapter's stored total, not a fresh sum, is the divisor, so onResultListener must
        // set it before setData runs. For value 25 and total 200 this computes 12.5 before
        // formatting; a zero total, null or non-positive value gives "0".
        if (donutAdapter.getTotalAmount() > 0 && value != null && value > 0)
            return NortavanUtils.getInstance().getTwoDiditAfterPoint((value / donutAdapter.getTotalAmount()) * 100);
        return "0";

    }

    private void setData(int count, float range) {

        // With no rows the chart is hidden and left unchanged, so a new empty result does not
        // redraw it.
        mChart.setVisibility(keyValueList.isEmpty() ? View.GONE : View.VISIBLE);

        if (keyValueList.isEmpty())
            return;
        WrapperListAdapter wrapperListAdapter = (WrapperListAdapter) listView.getAdapter();
        DonutAdapter donutAdapter = (DonutAdapter) wrapperListAdapter.getWrappedAdapter();

        mChart.setCenterText("Total\n$ "+NortavanUtils.getInstance().getTwoDiditAfterPoint(donutAdapter.getTotalAmount()));
        ArrayList<PieEntry> entries = new ArrayList<>();
        // count is the list size from each caller, so there is one slice per row, in list order.
        for (int i = 0; i < count; i++) {
            // The formatted percentage string is parsed back to a float, so the helper's output
            // must be something Float.parseFloat accepts.
            PieEntry pieEntry = new PieEntry(Float.parseFloat(getPercentage(keyValueList.get(i).getValue())));
            entries.add(pieEntry);
        }
        PieDataSet dataSet = new PieDataSet(entries, "");
        dataSet.setDrawIcons(false);
        dataSet.setSliceSpace(3f);
        dataSet.setIconsOffset(new MPPointF(0, 40));
        dataSet.setSelectionShift(5f);
        dataSet.setDrawValues(false);
        ArrayList<Integer> colors = new ArrayList<>();
        for (String c : colorList)
            colors.add(Color.parseColor(c));
        // Holo blue is appended after the resource colors; MPAndroidChart cycles through the color
        // list when there are more slices than colors.
        colors.add(ColorTemplate.getHoloBlue());
        dataSet.setColors(colors);
        PieData data = new PieData(dataSet);
        data.setValueFormatter(new PercentFormatter());
        data.setValueTextSize(11f);
        data.setValueTextColor(Color.WHITE);
        data.setValueTypeface(mTfLight);
        mChart.setData(data);
        // Passing null clears any slice that was highlighted before the new data was set.
        mChart.highlightValues(null);
        Description description = new Description();
        description.setText("");
        mChart.setDescription(description);
        mChart.setDrawSliceText(false);
        mChart.getLegend().setEnabled(false);
        mChart.invalidate();

    }

    private SpannableString generateCenterSpannableText() {
        SpannableString s = new SpannableString("Total\n$ "+getTotalAmount());
        s.setSpan(new RelativeSizeSpan(1.7f), 0, 14, 0);
        s.setSpan(new StyleSpan(Typeface.NORMAL), 14, s.length() - 15, 0);
        s.setSpan(new ForegroundColorSpan(Color.GRAY), 14, s.length() - 15, 0);
        s.setSpan(new RelativeSizeSpan(.8f), 14, s.length() - 15, 0);
        s.setSpan(new StyleSpan(Typeface.ITALIC), s.length() - 14, s.length(), 0);
        s.setSpan(new ForegroundColorSpan(ColorTemplate.getHoloBlue()), s.length() - 14, s.length(), 0);
        return s;
    }

    private void makeRequest(boolean isExpense) {
        // With no network nothing is sent and the list and chart keep their previous data.
        if (NortavanUtils.getInstance().isNetworkAvailable(getActivity())) {
            String startDate = DateTime.getFromMillies(this.startDate, Constants.SERVER_DATE);
            String endDate = DateTime.getFromMillies(this.endDate, Constants.SERVER_DATE);
            // The task reports back through this fragment's onResultListener or onErrorListener.
            new GetDonutAsyncTask(getActivity(), this, isExpense, startDate, endDate).execute();
        }
    }

    private void focusIncomeTab() {
        IS_EXPENSE_TAB = false;
        ((LinearLayout) view.findViewById(R.id.expenseLL)).setBackgroundColor(getResources().getColor(R.color.white));
        ((LinearLayout) view.findViewById(R.id.incomeLL)).setBackgroundColor(getResources().getColor(R.color.text_focus));
        ((TextView) view.findViewById(R.id.expenseTV)).setTextColor(getResources().getColor(R.color.gray));
        ((TextView) view.findViewById(R.id.incomeTV)).setTextColor(getResources().getColor(R.color.white));
        // The tab methods refresh the label and re-request with the current startDate and endDate,
        // so switching tabs keeps a custom range.
        setFromToDate();
        makeRequest(false);
    }

    private void focusExpenseTab() {
        IS_EXPENSE_TAB = true;
        ((LinearLayout) view.findViewById(R.id.expenseLL)).setBackgroundColor(getResources().getColor(R.color.text_focus));
        ((LinearLayout) view.findViewById(R.id.incomeLL)).setBackgroundColor(getResources().getColor(R.color.white));
        ((TextView) view.findViewById(R.id.expenseTV)).setTextColor(getResources().getColor(R.color.white));
        ((TextView) view.findViewById(R.id.incomeTV)).setTextColor(getResources().getColor(R.color.gray));
        setFromToDate();
        makeRequest(true);
    }

    private void setFromToDate() {
        // Both bounds are shown in DISPLAY_DATE format as "from To to".
        String fromDate = DateTime.getFromMillies(startDate, Constants.DISPLAY_DATE);
        String toDate = DateTime.getFromMillies(endDate, Constants.DISPLAY_DATE);
        ((TextView) view.findViewById(R.id.fromToDateTV)).setText(fromDate + " To " + toDate);
    }

    @Override
    public void onResultListener(Object object) {
        // Only a List result is handled; anything else leaves the list and chart as they were.
        if (object instanceof List) {
            keyValueList.clear();
            List<KeyValue> keyValues = (List<KeyValue>) object;
            keyValueList.addAll(keyValues);
            // Set here, but setData receives the list size instead of this field.
            count = 6;
            WrapperListAdapter wrapperListAdapter = (WrapperListAdapter) listView.getAdapter();
            DonutAdapter donutAdapter = (DonutAdapter) wrapperListAdapter.getWrappedAdapter();
            donutAdapter.setKeyValues(keyValueList);
            // The total must be on the adapter before setData, because getPercentage divides by
            // the adapter's total.
            donutAdapter.setTotalAmount(getTotalAmount());
            setData(keyValueList.size(), 100);
            // The list rows are refreshed after the chart so both reflect the same new list.
            donutAdapter.notifyDataSetChanged();
        }
    }

    private double getTotalAmount() {
        double totalAmount = 0;
        // Null values are skipped so one missing amount does not stop the sum; an empty list sums
        // to 0.
        for (KeyValue keyValue : keyValueList) {
            if (keyValue.getValue() != null)
                totalAmount = totalAmount + keyValue.getValue();
        }
        return totalAmount;
    }

    @Override
    public void onResultListener(Object object, int requestType) {
    }

    @Override
    public void onErrorListener(Object object) {
        // A null error shows nothing; otherwise its toString text is shown as a short toast.
        if (object != null)
            Toast.makeText(getActivity(), object.toString(), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onClick(View view) {
        // The parameter named view shadows the fragment's view field, which is why the Done branch
        // uses this.view.
        DatePickerFragment fromFragment;
        switch (view.getId()) {
            case R.id.expenseLL:
                focusExpenseTab();
                break;
            case R.id.incomeLL:
                focusIncomeTab();
                break;
            case R.id.selectMonthTV:
                showDonutPeroidDialog();
                break;
            case R.id.startDateET:
                // Looking up startDateET on the clicked view returns that EditText itself, since
                // findViewById matches the view's own id.
                String displayDate = ((EditText) view.findViewById(R.id.startDateET)).getText().toString();
                long selectedDate = System.currentTimeMillis();
                try {
                    // An empty field falls back to now; a parse failure is only printed and also
                    // leaves now in place.
                    if (TextUtils.isEmpty(displayDate))
                        selectedDate = System.currentTimeMillis();
                    else
                        selectedDate = DateTime.getInMillies(displayDate, Constants.DISPLAY_DATE);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                String endDisDate = endDateET.getText().toString();
                long endSDate = System.currentTimeMillis();
                try {
                    if (TextUtils.isEmpty(endDisDate))
                        endSDate = System.currentTimeMillis();
                    else
                        endSDate = DateTime.getInMillies(endDisDate, Constants.DISPLAY_DATE);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // The picker gets the parsed end date and start date; its choice returns through
                // setDate with startDateET as the view id.
                fromFragment = DatePickerFragment.getInstance(false, true, endSDate, selectedDate);
                fromFragment.setViewId(R.id.startDateET);
                fromFragment.setOnDateSelectedListener(this);
                fromFragment.show(getActivity().getSupportFragmentManager(), "DatePicker");
                break;
            case R.id.endDateET:
                // Picking an end date requires a start date first; otherwise a message is shown
                // and no picker opens.
                if (TextUtils.isEmpty(startDateET.getText().toString())) {
                    MyDialog.showToastCommonDailog(getActivity(),
                            getResources().getString(R.string.select_start_date));
                    return;
                } else {
                    long startDateTemp = System.currentTimeMillis();
                    try {
                        startDateTemp = DateTime.getInMillies(startDateET.getText().toString(), Constants.DISPLAY_DATE);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    // The start field's parsed date is passed together with the fragment's applied
                    // endDate, not the end field's text or tag.
                    fromFragment = DatePickerFragment.getInstance(true, false, startDateTemp, endDate);
                    fromFragment.setViewId(R.id.endDateET);
                    fromFragment.setOnDateSelectedListener(this);
                    fromFragment.show(getActivity().getSupportFragmentManager(), "DatePicker");
                }
                break;
            case R.id.doneButton:
                // Both fields are checked for text before the range is applied.
                if (TextUtils.isEmpty(startDateET.getText().toString())) {
                    MyDialog.showToastCommonDailog(getActivity(),
                            getResources().getString(R.string.select_start_date));
                } else if (TextUtils.isEmpty(endDateET.getText().toString())) {
                    MyDialog.showToastCommonDailog(getActivity(),
                            getResources().getString(R.string.select_end_date));
                } else {
                    // The new range comes from the tags, which hold millis set by
                    // showDonutPeroidDialog or setDate, not from re-parsing the text.
                    startDate = (Long) startDateET.getTag();
                    endDate = (Long) endDateET.getTag();
                    setFromToDate();
                    makeRequest(IS_EXPENSE_TAB);
                    // The dialog closes only after the request has been started with the new
                    // range.
                    donutPeroidDialog.dismiss();
                    ((TextView) this.view.findViewById(R.id.selectMonthTV)).setText(getResources().getString(R.string.select_date));
                }
                break;
        }
    }

    private void showDonutPeroidDialog() {
        donutPeroidDialog = new Dialog(getActivity());
        // Android requires requestFeature before setContentView adds content, so this order cannot
        // be swapped.
        donutPeroidDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        donutPeroidDialog.setContentView(R.layout.donut_dialog_layout);
        donutPeroidDialog.setCanceledOnTouchOutside(false);

        String toDate = DateTime.getFromMillies(endDate, Constants.DISPLAY_DATE);
        String fromDate = DateTime.getFromMillies(startDate, Constants.DISPLAY_DATE);

        startDateET = (EditText) donutPeroidDialog.findViewById(R.id.startDateET);
        startDateET.setText(fromDate);
        if (!TextUtils.isEmpty(fromDate)) {
            try {
                // Millis are formatted and then parsed back, so the tag holds only what
                // DISPLAY_DATE keeps, not the original startDate millis.
                long fromLong = DateTime.getInMillies(fromDate, Constants.DISPLAY_DATE);
                startDateET.setTag(fromLong);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        startDateET.setOnClickListener(this);

        endDateET = (EditText) donutPeroidDialog.findViewById(R.id.endDateET);
        endDateET.setText(toDate);
        if (!TextUtils.isEmpty(toDate)) {
            try {
                long toLong = DateTime.getInMillies(toDate, Constants.DISPLAY_DATE);
                endDateET.setTag(toLong);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        endDateET.setOnClickListener(this);

        ((Button) donutPeroidDialog.findViewById(R.id.doneButton)).setOnClickListener(this);
        ((TextView) donutPeroidDialog.findViewById(R.id.cancelTV)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                donutPeroidDialog.dismiss();
            }
        });
        // The animation style is set before show so it applies when the dialog opens.
        donutPeroidDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        donutPeroidDialog.show();
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        int width = display.getWidth() - 40;
        int height = display.getHeight() - 200;
        // After show, the width is set to the display width minus 40 pixels; the height wraps its
        // content.
        donutPeroidDialog.getWindow().setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);

    }

    @Override
    public void setDate(long date, int viewId) {
        String dateSelected;
        // viewId says which field the picker was opened for, as set by setViewId in onClick; other
        // ids are ignored.
        switch (viewId) {
            case R.id.startDateET:
                try {
                    dateSelected = DateTime.getFromMillies(date, Constants.DISPLAY_DATE);
                    ((EditText) donutPeroidDialog.findViewById(R.id.startDateET)).setText(dateSelected);
                    // The tag takes the picker's exact millis, which the Done branch later copies
                    // into startDate.
                    startDateET.setTag(date);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.endDateET:
                try {
                    dateSelected = DateTime.getFromMillies(date, Constants.DISPLAY_DATE);
                    ((EditText) donutPeroidDialog.findViewById(R.id.endDateET)).setText(dateSelected);
                    // Same for the end field: its tag supplies endDate when Done is pressed.
                    endDateET.setTag(date);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

        }
    }

    @Override
    public void onValueSelected(Entry e, Highlight h) {

    }

    @Override
    public void onNothingSelected() {

    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The broadcast repeats the request for the active tab with the current range, so the
            // data is reloaded after the change.
            if (intent.getAction().equals("BUSINESS_TYPE_CHANGED")) {
                if (IS_EXPENSE_TAB)
                    focusExpenseTab();
                else
                    focusIncomeTab();
            }
        }
    };

    private void registerReceiver() {

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("BUSINESS_TYPE_CHANGED");
        // Registered on the activity in onCreate and unregistered on the same activity in
        // onDestroy, so the two calls stay paired for the fragment's lifetime.
        getActivity().registerReceiver(receiver, intentFilter);
    }

    @Override
    public void onDestroy() {
        // The receiver field is set at construction and never cleared, so this check always passes
        // and unregistering always runs.
        if (receiver != null)
            getActivity().unregisterReceiver(receiver);
        super.onDestroy();
    }
}
