package com.selrinix.tellygo.fragment;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.selrinix.tellygo.AppTestSupport;
import com.selrinix.tellygo.R;
import com.selrinix.tellygo.activity.HomeActivity;
import com.selrinix.tellygo.dto.BusinessType;
import com.selrinix.tellygo.utils.Constants;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import in.nortavan.utils.NortavanUtils;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import static org.robolectric.Shadows.shadowOf;

/** The expense screens as a user reaches them: Home, its tiles, the pickers and dialogs they open. */
public abstract class ExpenseJobsSupport extends AppTestSupport {
    protected HomeActivity home;

    /** Signed in with a business type, Home open. */
    protected void startHome() throws Exception {
        signInWithBusinessType();
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    /** Taps the Home tile with that id and waits until the screen it opens has its data. */
    protected void openFromHome(int tileId) throws Exception {
        home.findViewById(tileId).performClick();
        waitFor(() -> !(screen() instanceof HomeFragment) && !progressShowing());
    }

    protected Fragment screen() {
        home.getSupportFragmentManager().executePendingTransactions();
        return home.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    protected View view(int id) {
        return screen().getView().findViewById(id);
    }

    protected String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    protected void type(int id, String text) {
        ((EditText) view(id)).setText(text);
    }

    protected void click(int id) throws Exception {
        view(id).performClick();
        waitFor(() -> !progressShowing());
    }

    /** The dialog on top that holds a view with that id. */
    protected static Dialog dialogWith(int id) {
        for (int i = ShadowDialog.getShownDialogs().size() - 1; i >= 0; i--) {
            Dialog dialog = ShadowDialog.getShownDialogs().get(i);
            if (dialog.isShowing() && dialog.findViewById(id) != null) {
                return dialog;
            }
        }
        return null;
    }

    /** A task's progress dialog is up (the app's work is not done). */
    protected static boolean progressShowing() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof ProgressDialog && dialog.isShowing()) {
                return true;
            }
        }
        return false;
    }

    /** Taps a view inside a dialog and waits for the work it starts. */
    protected static void tap(Dialog dialog, int id) throws Exception {
        dialog.findViewById(id).performClick();
        waitFor(() -> !progressShowing());
    }

    /** The row that the list's adapter makes for the item showing that text. */
    protected static View row(ListView list, int textId, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (text.equals(((TextView) row.findViewById(textId)).getText().toString())) {
                return row;
            }
        }
        throw new AssertionError("no row " + text);
    }

    /** Sets the day through the picker the date field opens and its OK button. */
    protected void pickDate(int year, int month, int day) throws Exception {
        click(R.id.dateET);
        DatePickerDialog picker = (DatePickerDialog) ((DialogFragment) home.getSupportFragmentManager()
                .findFragmentByTag("DatePicker")).getDialog();
        picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> true);
    }

    /** Answers the camera or gallery the app started with this picture. */
    protected void answerPicture(File picture) throws Exception {
        Intent started = shadowOf(home).getNextStartedActivityForResult().intent;
        Intent result = new Intent();
        if (Intent.ACTION_GET_CONTENT.equals(started.getAction())) {
            result.setData(Uri.fromFile(picture));
        } else {
            Files.copy(picture.toPath(), new File(((Uri) started.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()).toPath(),
                    StandardCopyOption.REPLACE_EXISTING);
        }
        shadowOf(home).receiveResult(started, Activity.RESULT_OK, result);
        waitFor(() -> !progressShowing());
    }

    /** Calls the server as the signed-in user (to set up data); body is JSON, or a picture sent as the upload's file part. */
    protected static JsonNode api(String method, String path, Object body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(Constants.BASE_URL + path).openConnection();
        connection.setRequestMethod(method);
        connection.setRequestProperty("Authorization", "Bearer " + NortavanUtils.getInstance().getFromSharedPreference(context(), "ACCESS_TOKEN"));
        if (body != null) {
            connection.setDoOutput(true);
            byte[] bytes = body instanceof File ? Files.readAllBytes(((File) body).toPath()) : body.toString().getBytes("UTF-8");
            connection.setRequestProperty("Content-Type", body instanceof File ? "multipart/form-data; boundary=XX" : "application/json");
            try (OutputStream out = connection.getOutputStream()) {
                if (body instanceof File) {
                    out.write("--XX\r\nContent-Disposition: form-data; name=\"file\"; filename=\"r.png\"\r\n\r\n".getBytes("UTF-8"));
                }
                out.write(bytes);
                if (body instanceof File) {
                    out.write("\r\n--XX--\r\n".getBytes("UTF-8"));
                }
            }
        }
        return new ObjectMapper().readTree(connection.getInputStream());
    }

    /** An expense of the selected business type saved on the server: type name, then the other fields as JSON. */
    protected static JsonNode expense(String typeName, String json) throws Exception {
        long business = NortavanUtils.getInstance().getObjectFromSharedPreference(context(), "SELECTED_BUSINESS_TYPE_OBJECT",
                BusinessType.class).getBusinessTypeId();
        long typeId = 0;
        for (JsonNode type : api("GET", "/secure/expense-types/" + business + "/2", null).get("defaultExpenseTypes")) {
            typeId = type.get("expenseName").asText().equals(typeName) ? type.get("expenseTypeId").asLong() : typeId;
        }
        return api("POST", "/secure/expense/create", "{\"businessTypeId\":" + business + ",\"expenseTypeId\":" + typeId + "," + json + "}");
    }

    /** A receipt picture (PNG) with the text drawn large enough to be read. */
    protected static File receipt(String text) throws Exception {
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(900, 240, java.awt.image.BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = image.createGraphics();
        g.setColor(java.awt.Color.WHITE);
        g.fillRect(0, 0, 900, 240);
        g.setColor(java.awt.Color.BLACK);
        g.setFont(new java.awt.Font(java.awt.Font.SANS_SERIF, java.awt.Font.BOLD, 72));
        g.drawString(text, 40, 150);
        g.dispose();
        File file = File.createTempFile("receipt", ".png");
        javax.imageio.ImageIO.write(image, "png", file);
        return file;
    }
}
