/*
 * Asks the server to start a password reset for one email address. onPreExecute shows a progress
 * dialog, and doInBackground sends a GET with the email in the URL template. onPostExecute then
 * dismisses the dialog and passes the outcome to the ResultCallBack. An error body from the server
 * arrives as a CommonResponse through onResultListener. Any other failure yields null and the
 * something_wrong message through onErrorListener.
 */
package com.selrinix.tellygo.asynctask;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.selrinix.tellygo.R;
import com.selrinix.tellygo.interfaces.ResultCallBack;
import com.selrinix.tellygo.utils.Constants;
import com.selrinix.tellygo.utils.MyDialog;
import com.selrinix.tellygo.utils.Utils;

import in.nortavan.rest.CommonResponse;
import in.nortavan.rest.NortavanRestTemplate;
import in.nortavan.rest.RestTenplateErrorResponse;

import org.springframework.http.HttpStatus;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.RestTemplate;

public class ForgotPasswordAsynctask extends AsyncTask<Void, Void, CommonResponse> {

    private Context context;

    private ProgressDialog mdialog;

    private ResultCallBack resultCallBack;

    private String email;

    public ForgotPasswordAsynctask(Context context, ResultCallBack resultCallBack, String email) {
        this.context = context;
        this.resultCallBack = resultCallBack;
        this.email = email;
    }

    @Override
    protected void onPreExecute() {
        mdialog = MyDialog.showProgress(context);
    }

    @Override
    protected CommonResponse doInBackground(Void... params) {
        try {
            RestTemplate restTemplate = NortavanRestTemplate.getInstance(null, null).getRestTemplate(context);
            // The email fills the template's URI variable, so RestTemplate expands and encodes it
            // rather than pasting it into the URL as raw text.
            return restTemplate.getForObject(Constants.FORGOT_PASSWORD_URL, CommonResponse.class, email);
        } catch (HttpClientErrorException e) {
            e.printStackTrace();
            // A 401 sends the user to the login screen. The method still returns null, so the
            // caller also receives the something_wrong error.
            if (e.getStatusCode().equals(HttpStatus.UNAUTHORIZED)) {
                Utils.goForLogIn(context);
            }
        } catch (Exception e) {
            // an error body from the server carries its code and message for the caller to show
            if (e instanceof RestTenplateErrorResponse) {
                return ((RestTenplateErrorResponse) e).getErrorResponse();
            }
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(CommonResponse result) {
        // The dialog is closed before either callback runs, and the isShowing check skips a dialog
        // that is already gone.
        if (mdialog != null && mdialog.isShowing()) {
            mdialog.dismiss();
        }
        if (result != null) {
            resultCallBack.onResultListener(result);
        } else {
            resultCallBack.onErrorListener(context.getResources().getString(R.string.something_wrong));
        }
    }
}
