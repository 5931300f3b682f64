/*
 * Sends one expense to the server in the background, creating it when it has no id and updating it
 * when it has one, then reports the outcome to a ResultCallBack on the UI thread. The constructor
 * reads the stored access token. onPreExecute may show a progress dialog. doInBackground stamps
 * the selected business type's id onto the expense, picks the URL and HTTP method, and exchanges
 * the request. onPostExecute dismisses the dialog and calls back. A 401 reply sends the user to
 * log in, and any caught failure yields a null result, which becomes an error callback.
 */
package com.selrinix.tellygo.asynctask;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.selrinix.tellygo.dto.BusinessType;
import com.selrinix.tellygo.dto.Expense;
import com.selrinix.tellygo.dto.User;
import com.selrinix.tellygo.interfaces.ResultCallBack;
import com.selrinix.tellygo.utils.Constants;
import com.selrinix.tellygo.utils.MyDialog;
import com.selrinix.tellygo.utils.Utils;

import in.nortavan.rest.NortavanRestTemplate;
import in.nortavan.utils.NortavanUtils;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.RestTemplate;

public class AddExpenseAsyncTask extends AsyncTask<Void, Void, Expense> {

    private Context context;
    private ResultCallBack resultCallBack;
    private Expense expense;
    private ProgressDialog mdialog;
    private User user;
    private String accessToken;
    private boolean hideProgress;

    /**
     * -1 means no button type was given. Only the first constructor sets it, and onPostExecute
     * checks it to choose which onResultListener overload runs.
     */
    private int buttonType = -1;

    public AddExpenseAsyncTask(Context context, ResultCallBack resultCallBack, Expense expense, int buttonType) {
        this.context = context;
        this.resultCallBack = resultCallBack;
        this.expense = expense;
        this.buttonType = buttonType;
        // The token is read once here and kept in the field, so doInBackground sends the token as
        // it was when the task was built, not when it runs.
        accessToken = NortavanUtils.getInstance().getFromSharedPreference(context, "ACCESS_TOKEN");
    }

    public AddExpenseAsyncTask(Context context, ResultCallBack resultCallBack, Expense expense, boolean hideProgress) {
        this.context = context;
        this.resultCallBack = resultCallBack;
        this.expense = expense;
        this.hideProgress = hideProgress;
        accessToken = NortavanUtils.getInstance().getFromSharedPreference(context, "ACCESS_TOKEN");
    }

    @Override
    protected void onPreExecute() {
        // hideProgress defaults to false, so a task built with the buttonType constructor always
        // shows the dialog.
        if (!hideProgress) {
            mdialog = MyDialog.showProgress(context);
        }
    }

    @Override
    protected Expense doInBackground(Void... params) {
        try {
            BusinessType businessType = NortavanUtils.getInstance().getObjectFromSharedPreference(context, "SELECTED_BUSINESS_TYPE_OBJECT", BusinessType.class);
            // The id comes from the business selected in shared preferences and overwrites any id
            // the caller set on this same Expense object.
            expense.setBusinessTypeId(businessType.getBusinessTypeId());

            RestTemplate restTemplate = NortavanRestTemplate.getInstance().getRestTemplate(context);
            HttpEntity<Object> requestEntity = NortavanRestTemplate.getInstance().getEntity(context, accessToken, expense);

            String path = Constants.ADD_EXPENSES_URL;

            // An expense with id null goes to ADD_EXPENSES_URL with POST. One with id 12 goes to
            // UPDATE_EXPENSES_URL with PUT. Both choices test the same field, so the path and the
            // method always match.
            if (expense.getExpenseId() != null) {
                path = Constants.UPDATE_EXPENSES_URL;
            }

            HttpMethod httpMethod = expense.getExpenseId() == null ? HttpMethod.POST : HttpMethod.PUT;


            ResponseEntity<Expense> responseEntity = restTemplate.exchange(path, httpMethod, requestEntity, Expense.class);

            if (responseEntity != null) {
                return responseEntity.getBody();
            }
        } catch (HttpClientErrorException httpException) {
            httpException.printStackTrace();
            // Only a 401 triggers the login redirect. Every other client error, and every other
            // exception below, just falls through to the null return.
            if (httpException.getStatusCode().equals(HttpStatus.UNAUTHORIZED)) {
                Utils.goForLogIn(context);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Expense expense) {
        // mdialog stays null when hideProgress was set, so the null check must come before
        // isShowing.
        if (mdialog != null && mdialog.isShowing()) {
            mdialog.dismiss();
        }
        if (expense != null) {
            // When a button type was given, it is passed back with the saved expense so the caller
            // can tell which button started the save.
            if (buttonType != -1) {
                resultCallBack.onResultListener(expense, buttonType);
            } else {
                resultCallBack.onResultListener(expense);
            }
        } else {
            resultCallBack.onErrorListener("Invalid username or password.");
        }
    }
}
