package com.selrinix.tellygo.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.selrinix.tellygo.AppTestSupport;
import com.selrinix.tellygo.activity.HomeActivity;

import com.fasterxml.jackson.databind.JsonNode;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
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
        // Done once Home's fragment has been replaced and no progress dialog is showing.
        waitFor(() -> !(screen() instanceof HomeFragment) && !progressShowing());
    }

    protected Fragment screen() {
        // Runs committed transactions so that a fragment that was just shown is the one returned.
        home.getSupportFragmentManager().executePendingTransactions();
        return screen(home);
    }

    protected View view(int id) {
        return screen().getView().findViewById(id);
    }

    protected String text(int id) {
        return text(screen().getView(), id);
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
        // Newest first, so the top dialog wins; the shown list can still hold closed dialogs,
        // hence the isShowing check. Returns null if none matches.
        for (int i = ShadowDialog.getShownDialogs().size() - 1; i >= 0; i--) {
            Dialog dialog = ShadowDialog.getShownDialogs().get(i);
            if (dialog.isShowing() && dialog.findViewById(id) != null) {
                return dialog;
            }
        }
        return null;
    }

    /** Taps a view inside a dialog and waits for the work it starts. */
    protected static void tap(Dialog dialog, int id) throws Exception {
        dialog.findViewById(id).performClick();
        waitFor(() -> !progressShowing());
    }

    /** The row that the list's adapter makes for the item showing that text. */
    protected static View row(ListView list, int textId, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // With a null convertView the adapter builds a new row, so rows are found even when
            // the list has not laid them out.
            View row = list.getAdapter().getView(i, null, list);
            if (text.equals(text(row, textId))) {
                return row;
            }
        }
        // A missing row fails the test and names the text.
        throw new AssertionError("no row " + text);
    }

    /** Answers the camera or gallery the app started with this picture. */
    protected void answerPicture(File picture) throws Exception {
        Intent started = shadowOf(home).getNextStartedActivityForResult().intent;
        Intent result = new Intent();
        // A gallery pick returns the file as the result's data; the camera was given an output
        // path, so the picture is copied there instead.
        if (Intent.ACTION_GET_CONTENT.equals(started.getAction())) {
            result.setData(Uri.fromFile(picture));
        } else {
            // REPLACE_EXISTING, because the output file may already exist and Files.copy would
            // otherwise throw.
            Files.copy(picture.toPath(), new File(((Uri) started.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()).toPath(),
                    StandardCopyOption.REPLACE_EXISTING);
        }
        shadowOf(home).receiveResult(started, Activity.RESULT_OK, result);
        // The app handles the picture after the result, so wait until its progress dialog is gone.
        waitFor(() -> !progressShowing());
    }

    /** An expense of the selected business type saved on the server: type name, then the other fields as JSON. */
    protected static JsonNode expense(String typeName, String json) throws Exception {
        long business = selectedBusinessType().getBusinessTypeId();
        long typeId = 0;
        for (JsonNode type : api("GET", "/secure/expense-types/" + business + "/2", null).get("defaultExpenseTypes")) {
            // Keeps the id of the last type with that name; if no name matches, the id stays 0.
            typeId = type.get("expenseName").asText().equals(typeName) ? type.get("expenseTypeId").asLong() : typeId;
        }
        // json is one or more members without braces, for example "\"amount\":5" gives
        // {"businessTypeId":B,"expenseTypeId":T,"amount":5}.
        return api("POST", "/secure/expense/create", "{\"businessTypeId\":" + business + ",\"expenseTypeId\":" + typeId + "," + json + "}");
    }
}
