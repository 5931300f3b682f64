/*
 * Dialog fragment that wraps the platform date picker and reports the chosen day in epoch millis.
 * getInstance packs the flags and dates into arguments, and onCreate reads them back into fields.
 * onCreateDialog then picks the opening day and applies any bound, and onDateSet sends the result
 * to a listener. That result is paired with the id given through setViewId.
 */
package com.selrinix.tellygo.fragment;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.DatePicker;

import com.selrinix.tellygo.interfaces.OnDateSelectedListener;

import java.util.Calendar;

/**
 * Fragment to show date picker.
 */
public class DatePickerFragment extends DialogFragment
        implements DatePickerDialog.OnDateSetListener {

    /**
     * Returned with each date so one listener can tell several pickers apart; it stays 0 unless
     * setViewId is called.
     */
    private int viewId;
    private OnDateSelectedListener onDateSelectedListener;
    private boolean setMinDate;
    private boolean setMaxDate;
    /**
     * Epoch millis used as the bound when either flag is set, and otherwise as the starting day.
     */
    private long date;
    /**
     * When positive, this day is where the dialog opens, overriding both date and today.
     */
    private long selectedDate;


    /**
     * Stores date as the selected day too, so any positive date becomes the opening day whatever
     * the flags say.
     */
    public static DatePickerFragment getInstance(boolean setMinDate, boolean setMaxDate, long date) {
        DatePickerFragment dateFragment = new DatePickerFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("setMinDate", setMinDate);
        bundle.putBoolean("setMaxDate", setMaxDate);
        bundle.putLong("date", date);
        bundle.putLong("selectedDate", date);
        dateFragment.setArguments(bundle);
        return dateFragment;
    }

    public static DatePickerFragment getInstance(boolean setMinDate,
                                                 boolean setMaxDate, long date, long selectedDate) {
        DatePickerFragment dateFragment = new DatePickerFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("setMinDate", setMinDate);
        bundle.putBoolean("setMaxDate", setMaxDate);
        bundle.putLong("date", date);
        bundle.putLong("selectedDate", selectedDate);
        dateFragment.setArguments(bundle);
        return dateFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needs the arguments set by getInstance; getArguments() returns null for a fragment built
        // by its constructor alone, and these reads would then throw.
        setMinDate = getArguments().getBoolean("setMinDate");
        setMaxDate = getArguments().getBoolean("setMaxDate");
        date = getArguments().getLong("date");
        selectedDate = getArguments().getLong("selectedDate");
    }

    @SuppressLint("NewApi")
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Start from the given date unless a minimum date is set, then from today
        final Calendar c = Calendar.getInstance();
        if(!setMinDate) {
            c.setTimeInMillis(date);
        }

        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);
        // An upper bound opens on today, replacing the day chosen above.
        if(setMaxDate) {
            c.setTimeInMillis(System.currentTimeMillis());
            year = c.get(Calendar.YEAR);
            month = c.get(Calendar.MONTH);
            day = c.get(Calendar.DAY_OF_MONTH);
        }
        // For example, getInstance(true, false, D) with D > 0 starts the calendar at today, but
        // selectedDate equals D, so the dialog opens on D with D as the earliest allowed day.
        if(selectedDate > 0) {
            final Calendar selectedCalendar = Calendar.getInstance();
            selectedCalendar.setTimeInMillis(selectedDate);
            year = selectedCalendar.get(Calendar.YEAR);
            month = selectedCalendar.get(Calendar.MONTH);
            day = selectedCalendar.get(Calendar.DAY_OF_MONTH);
        }
        // Create a new instance of DatePickerDialog and return it
        DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), this, year, month, day);
        if(setMinDate) {
            datePickerDialog.getDatePicker().setMinDate(date);
        }
        if(setMaxDate) {
            // Both bounds use the same date, so setting both flags limits the picker to that one
            // day.
            datePickerDialog.getDatePicker().setMaxDate(date);
        }
        return datePickerDialog;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        // Pass the chosen date to the listener, or to the activity if it listens
        final Calendar c = Calendar.getInstance();
        // The picker's month is zero-based, as Calendar expects. Only the date fields change, so
        // the millis passed on keep the current time of day.
        c.set(year, month, day);
        // An explicit listener takes priority over the activity; if neither exists, the choice is
        // dropped.
        if(onDateSelectedListener != null) {
            onDateSelectedListener.setDate(c.getTimeInMillis(),viewId);
        } else if(getActivity() instanceof OnDateSelectedListener) {
            OnDateSelectedListener listener = (OnDateSelectedListener) getActivity();
            listener.setDate(c.getTimeInMillis(),viewId);
        }
    }

    public OnDateSelectedListener getOnDateSelectedListener() {
        return onDateSelectedListener;
    }

    public void setOnDateSelectedListener(OnDateSelectedListener onDateSelectedListener) {
        this.onDateSelectedListener = onDateSelectedListener;
    }

    public void setViewId(int viewId) {
        this.viewId = viewId;
    }
}
