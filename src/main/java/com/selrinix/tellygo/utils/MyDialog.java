/*
 * Builds and shows the app's modal dialogs, each on a new Dialog with no title bar, a layout, an
 * animation style and a width set from the screen size after it is shown. Button choices go back
 * to the caller through OnEventListener as an int code, plus a payload object where the method has
 * one, and every button that reports also dismisses its dialog. Each method casts the passed
 * Context to Activity to read the display, so callers must pass an Activity. The static
 * toastCommonDialog is the only state shared between calls: showToastCommonDailog stores into it
 * and startTimer reads it to close that dialog later.
 */
package com.selrinix.tellygo.utils;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.selrinix.tellygo.R;
import com.selrinix.tellygo.dto.BusinessType;
import com.selrinix.tellygo.dto.ExpenseFilter;
import com.selrinix.tellygo.interfaces.OnEventListener;

public class MyDialog {

    /**
     * Holds the most recently shown toast dialog; each new call overwrites it, so only
     * startTimer's captured copy ties a timer to its own dialog.
     */
    private static Dialog toastCommonDialog;

    /**
     * ProgressDialog.show creates and shows the dialog with an empty title and message, then the
     * content is replaced by the progress_bar layout; clearing the dim flag and using a
     * transparent background leaves only that layout visible over the screen. The caller keeps the
     * returned dialog and is the one that must dismiss it.
     */
    public static ProgressDialog showProgress(Context context) {

        ProgressDialog mdialog = ProgressDialog.show(context, "", "", true);
        mdialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        mdialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mdialog.setContentView(((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.progress_bar, null));

        return mdialog;
    }

    /**
     * Passes a null object, so a success click reports the one-argument onEvent form.
     */
    public static void showCommonButtonDailog(final Context context, final OnEventListener onEventListener, String title, String message, String successButtonText, String failureButtonText) {
        showCommonButtonDailog(context, null, onEventListener, title, message, successButtonText, failureButtonText);
    }

    /**
     * A success click reports SUCCESS, with object as a second argument only when it is non-null;
     * a failure click always reports FAIL with no payload. Outside touches do not close it, but
     * the back key can still cancel a Dialog by default, and that path fires no event.
     */
    public static void showCommonButtonDailog(final Context context, final Object object, final OnEventListener onEventListener, String title, String message, String successButtonText, String failureButtonText) {
        final Dialog commonDialog = new Dialog(context);
        // requestFeature has to run before setContentView; Android throws if content has already
        // been added.
        commonDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        commonDialog.setContentView(R.layout.common_button_dialog_layout);
        commonDialog.setCanceledOnTouchOutside(false);

        ((TextView) commonDialog.findViewById(R.id.dialogTitle)).setText(title);
        ((TextView) commonDialog.findViewById(R.id.detailTV)).setText(message);
        ((TextView) commonDialog.findViewById(R.id.successButtonTV)).setText(successButtonText);
        ((TextView) commonDialog.findViewById(R.id.failureButtonTV)).setText(failureButtonText);

        ((TextView) commonDialog.findViewById(R.id.successButtonTV)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (object == null) {
                    onEventListener.onEvent(Constants.SUCCESS);
                } else {
                    onEventListener.onEvent(Constants.SUCCESS, object);
                }
                commonDialog.dismiss();
            }
        });

        ((TextView) commonDialog.findViewById(R.id.failureButtonTV)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onEventListener.onEvent(Constants.FAIL);
                commonDialog.dismiss();
            }
        });
        // Set on the window attributes before show so the animation is used when the window
        // appears.
        commonDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        commonDialog.show();

        // Throws ClassCastException for a non-Activity context. The width is the display width
        // less 40 pixels, e.g. 1080 gives 1040, while the height wraps the content; the computed
        // height is never applied.
        Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
        final int width = display.getWidth() - 40;
        int height = display.getHeight() - 200;
        commonDialog.getWindow().setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    /**
     * The success button only reports when the email field is not empty, sending the typed text as
     * the payload; otherwise a toast with the email_hint string appears and the dialog stays open.
     * Cancel reports FAIL and closes.
     */
    public static void showForgotDailog(final Context context, final OnEventListener onEventListener) {
        final Dialog commonDialog = new Dialog(context);
        commonDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        commonDialog.setContentView(R.layout.forgot_password_dialog_layout);
        commonDialog.setCanceledOnTouchOutside(false);

        final EditText emailEditText = (EditText) commonDialog.findViewById(R.id.emailET);

        ((TextView) commonDialog.findViewById(R.id.successButtonTV)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String email = emailEditText.getText().toString();
                // Only an empty field is rejected; spaces or any non-empty text pass, since no
                // format is checked.
                if (TextUtils.isEmpty(email)) {
                    Toast.makeText(context, context.getResources().getString(R.string.email_hint), Toast.LENGTH_SHORT).show();
                } else {
                    onEventListener.onEvent(Constants.SUCCESS, email);
                    commonDialog.dismiss();
                }
            }
        });

        ((TextView) commonDialog.findViewById(R.id.failureButtonTV)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onEventListener.onEvent(Constants.FAIL);
                commonDialog.dismiss();
            }
        });

        commonDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        commonDialog.show();

        Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
        final int width = display.getWidth() - 40;
        int height = display.getHeight() - 200;
        commonDialog.getWindow().setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Shows the message with no buttons and closes itself after about two seconds through
     * startTimer; a null or empty message shows as blank text. The dialog is returned so a caller
     * can close it sooner.
     */
    public static Dialog showToastCommonDailog(Context context, String message) {

        toastCommonDialog = new Dialog(context);
        toastCommonDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        toastCommonDialog.setContentView(R.layout.common_dailog_layout);
        toastCommonDialog.setCanceledOnTouchOutside(false);

        ((TextView) toastCommonDialog.findViewById(R.id.detailTV)).setText(TextUtils.isEmpty(message) ? "" : message);

        toastCommonDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        toastCommonDialog.show();

        Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
        final int width = display.getWidth() - 40;
        int height = display.getHeight() - 200;
        toastCommonDialog.getWindow().setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);
        // Started only after show, so the timer's isShowing check sees this dialog as open unless
        // someone has closed it first.
        startTimer(context);

        return toastCommonDialog;

    }

    // Dismisses the toast dialog after two seconds
    private static void startTimer(final Context context) {
        // The timer runs on a plain background thread and closes the toast dialog that started it.
        final Dialog dialog = toastCommonDialog;
        // Captures the dialog in a local before starting, so a later showToastCommonDailog call
        // that replaces the static field does not change which dialog this timer closes.
        Thread timerThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Two thousand milliseconds, the whole lifetime of the toast dialog.
                    Thread.sleep(2000);

                } catch (InterruptedException e) {
                    e.printStackTrace();
                } finally {
                    // Inside finally, so an interrupt cuts the wait short instead of leaving the
                    // dialog open; the isShowing check skips a dialog that is already closed.
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }

                }
            }
        });
        timerThread.start();
    }

    /**
     * Passes a null object, so each choice reports the one-argument onEvent form.
     */
    public static void showPhotoDailog(final Context context, final OnEventListener onEventListener) {
        showPhotoDailog(context, onEventListener, null);
    }

    /**
     * Gallery, capture and OCR each report their own view id as the event code, adding object when
     * non-null, then close; cancel closes with no event, so the listener can't tell cancel apart
     * from a back-key dismiss. The width here is the display width less 80 pixels.
     */
    public static void showPhotoDailog(final Context context, final OnEventListener onEventListener, final Object object) {
        final Dialog photoDialog = new Dialog(context);
        photoDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        photoDialog.setContentView(R.layout.photo_dialog_layout);
        photoDialog.setCanceledOnTouchOutside(false);

        Button galleryButton = (Button) photoDialog.findViewById(R.id.galleryButton);
        Button capturfeButton = (Button) photoDialog.findViewById(R.id.capturfeButton);
        Button ocrButton = (Button) photoDialog.findViewById(R.id.ocrButton);
        TextView cancelTV = (TextView) photoDialog.findViewById(R.id.cancelTV);

        galleryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (object == null) {
                    // The event code is the resource id itself, so the listener compares it with
                    // R.id values rather than with Constants.
                    onEventListener.onEvent(R.id.galleryButton);
                } else {
                    onEventListener.onEvent(R.id.galleryButton, object);
                }
                photoDialog.dismiss();
            }
        });

        capturfeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (object == null) {
                    onEventListener.onEvent(R.id.capturfeButton);
                } else {
                    onEventListener.onEvent(R.id.capturfeButton, object);
                }
                photoDialog.dismiss();
            }
        });

        ocrButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (object == null) {
                    onEventListener.onEvent(R.id.ocrButton);
                } else {
                    onEventListener.onEvent(R.id.ocrButton, object);
                }
                photoDialog.dismiss();
            }
        });

        cancelTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                photoDialog.dismiss();
            }
        });

        photoDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        photoDialog.show();

        Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
        final int width = display.getWidth() - 80;
        int height = display.getHeight() - 200;
        photoDialog.getWindow().setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Prefills the field with the current name and, on done, writes the new name into the passed
     * BusinessType in place before reporting it with the doneButton id, so the caller's object
     * changes too. businessType and its name must be non-null, since the name's length is read. An
     * empty name shows a toast and keeps the dialog open.
     */
    public static void editBusinessDailog(final Context context, final OnEventListener onEventListener, final BusinessType businessType) {
        final Dialog editBusinessDialog = new Dialog(context);
        editBusinessDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        editBusinessDialog.setContentView(R.layout.edit_business_dialog_layout);
        editBusinessDialog.setCanceledOnTouchOutside(false);

        Button doneButton = (Button) editBusinessDialog.findViewById(R.id.doneButton);
        TextView cancelTV = (TextView) editBusinessDialog.findViewById(R.id.cancelTV);
        final EditText businessNameET = (EditText) editBusinessDialog.findViewById(R.id.businessNameET);

        businessNameET.setText(businessType.getBusinessName());
        // Puts the cursor after the last character so typing continues the existing name.
        businessNameET.setSelection(businessType.getBusinessName().length());

        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String businessName = businessNameET.getText().toString();

                if (TextUtils.isEmpty(businessName)) {
                    Toast.makeText(context, "Please type your business.", Toast.LENGTH_SHORT).show();
                } else {
                    // Set before the callback so the listener already sees the edited name.
                    businessType.setBusinessName(businessName);
                    onEventListener.onEvent(R.id.doneButton, businessType);
                    editBusinessDialog.dismiss();
                }
            }
        });

        cancelTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                editBusinessDialog.dismiss();
            }
        });

        editBusinessDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        editBusinessDialog.show();

        Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
        final int width = display.getWidth() - 80;
        int height = display.getHeight() - 200;
        editBusinessDialog.getWindow().setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Sets one sort field of the shared ExpenseFilter, chosen by filterType, to 1 for the first
     * button or 2 for the second, then reports EXPENSE_FILTER_SELECTED with that same filter.
     * Cancel closes without changing the filter or reporting.
     */
    public static void showFilterDialog(Context context, final ExpenseFilter expenseFilter, final OnEventListener onEventListener, String firstButtonText, String secondButtonText, final int filterType) {

        final Dialog commonDialog = new Dialog(context);
        commonDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        commonDialog.setContentView(R.layout.filter_dialog_layout);
        commonDialog.setCanceledOnTouchOutside(false);

        Button firstButton = (Button) commonDialog.findViewById(R.id.firstButton);
        Button secondButton = (Button) commonDialog.findViewById(R.id.secondButton);

        firstButton.setText(firstButtonText);
        secondButton.setText(secondButtonText);

        firstButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // For example, filterType FILTER_TYPE_AMOUNT and the first button set
                // amountSortType to 1 and leave the other three fields unchanged.
                switch (filterType) {
                    case Constants.FILTER_TYPE_DATE:
                        expenseFilter.setDateSortType(1);
                        break;
                    case Constants.FILTER_TYPE_AMOUNT:
                        expenseFilter.setAmountSortType(1);
                        break;
                    case Constants.FILTER_TYPE_EXPENSE_TYPE:
                        expenseFilter.setExpenseSortType(1);
                        break;
                    case Constants.FILTER_TYPE_CUSTOMER:
                        expenseFilter.setCustomerSortType(1);
                        break;
                }
                // Reported even when filterType matched no case and nothing was changed.
                onEventListener.onEvent(Constants.EXPENSE_FILTER_SELECTED, expenseFilter);
                commonDialog.dismiss();
            }
        });

        secondButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (filterType) {
                    case Constants.FILTER_TYPE_DATE:
                        expenseFilter.setDateSortType(2);
                        break;
                    case Constants.FILTER_TYPE_AMOUNT:
                        expenseFilter.setAmountSortType(2);
                        break;
                    case Constants.FILTER_TYPE_EXPENSE_TYPE:
                        expenseFilter.setExpenseSortType(2);
                        break;
                    case Constants.FILTER_TYPE_CUSTOMER:
                        expenseFilter.setCustomerSortType(2);
                        break;
                }

                onEventListener.onEvent(Constants.EXPENSE_FILTER_SELECTED, expenseFilter);
                commonDialog.dismiss();
            }
        });

        ((TextView) commonDialog.findViewById(R.id.cancelTV)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                commonDialog.dismiss();
            }
        });

        commonDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        commonDialog.show();

        Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
        final int width = display.getWidth() - 40;
        int height = display.getHeight() - 200;
        commonDialog.getWindow().setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Shows fixed layout content with only a close icon and no listener; the transparent window
     * background lets the layout's own shape show.
     */
    public static void showPeriodDailog(Context context) {

        final Dialog commonDialog = new Dialog(context);
        commonDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        commonDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        commonDialog.setContentView(R.layout.ression_of_date_dialog_layout);
        commonDialog.setCanceledOnTouchOutside(false);

        ((ImageView) commonDialog.findViewById(R.id.closeIV)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                commonDialog.dismiss();
            }
        });

        commonDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        commonDialog.show();

        Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
        final int width = display.getWidth() - 40;
        int height = display.getHeight() - 200;
        commonDialog.getWindow().setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Shows a title and a message with a close icon; nothing is reported to the caller, and only
     * that icon or the back key closes it.
     */
    public static void showSeconsCommonDailog(final Context context, String title, String message) {

        final Dialog commonDialog = new Dialog(context);
        commonDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        commonDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        commonDialog.setContentView(R.layout.common_second_dialog_layout);
        commonDialog.setCanceledOnTouchOutside(false);

        ((TextView) commonDialog.findViewById(R.id.dialogTitle)).setText(title);
        ((TextView) commonDialog.findViewById(R.id.detailTV)).setText(message);

        ((ImageView) commonDialog.findViewById(R.id.closeIV)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                commonDialog.dismiss();
            }
        });

        commonDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        commonDialog.show();

        Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
        final int width = display.getWidth() - 40;
        int height = display.getHeight() - 200;
        commonDialog.getWindow().setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);
    }

}
