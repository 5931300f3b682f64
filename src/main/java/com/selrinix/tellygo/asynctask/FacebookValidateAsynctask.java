/*
 * Validates a Facebook login with the server and, on success, stores the returned access token and
 * user before reporting to the caller. Unlike the other tasks, it takes the Facebook token from
 * the caller instead of from preferences, and it skips the request when no network is available.
 * During doInBackground it records a server error code in responseCode, which onPostExecute
 * branches on. A result leads to saving and onResultListener, code 4002 opens SignUpActivity with
 * the original data, code 4009 ends with no callback, and anything else gives onErrorListener.
 */
package com.selrinix.tellygo.asynctask;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;

import com.selrinix.tellygo.activity.SignUpActivity;
import com.selrinix.tellygo.dto.LoginData;
import com.selrinix.tellygo.interfaces.ResultCallBack;
import com.selrinix.tellygo.utils.Constants;
import com.selrinix.tellygo.utils.MyDialog;

import in.nortavan.rest.NortavanRestTemplate;
import in.nortavan.rest.RestTenplateErrorResponse;
import in.nortavan.utils.NortavanUtils;

import org.springframework.http.HttpStatus;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.RestTemplate;

public class FacebookValidateAsynctask extends AsyncTask<Void, Void, LoginData> {
    private Context context;
    private Dialog mdialog;
    private LoginData loginData;
    private String accessToken;
    private int responseCode;
    /**
     * Set to true by the cancel listener attached in onPreExecute when the user cancels the
     * progress dialog.
     */
    protected boolean isDialogCancled;
    private RestTemplate restTemplate;
    private ResultCallBack resultCallBack;

    public FacebookValidateAsynctask(Context context, ResultCallBack resultCallBack, LoginData loginData, String fbToken) {
        this.context = context;
        this.loginData = loginData;
        // accessToken holds the Facebook token passed in, not the app's stored token, and it
        // becomes the second URI variable of FB_VALIDATE_URL.
        this.accessToken = fbToken;
        this.resultCallBack = resultCallBack;
    }

    @Override
    protected void onPreExecute() {
        // This task always shows the dialog, because it has no hideProgress option.
        mdialog = MyDialog.showProgress(context);
        mdialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                isDialogCancled = true;
            }
        });

    }

    @Override
    protected LoginData doInBackground(Void... params) {
        LoginData loginData = null;
        // Without a network the request is skipped, so loginData stays null, responseCode stays 0,
        // and the caller gets the failure message.
        if (NortavanUtils.getInstance().isNetworkAvailable(context)) {
            try {
                restTemplate = NortavanRestTemplate.getInstance(null, null).getRestTemplate(context);
                // The password field carries the Facebook user id here
                loginData = restTemplate.getForObject(Constants.FB_VALIDATE_URL, LoginData.class, this.loginData.getPassword(), accessToken);
                // loginData is already assigned when this runs, so if saving the business type
                // throws, the catch swallows it and the login result is still returned.
                LoginAsynctask.saveBusinessType(context, loginData.getAccessToken());
            } catch (HttpClientErrorException e) {
                e.printStackTrace();
                if (e.getStatusCode().equals(HttpStatus.UNAUTHORIZED)) {

                }
            } catch (Exception e) {
                // Only this error type carries a server code; any other exception leaves
                // responseCode at 0.
                if (e instanceof RestTenplateErrorResponse) {
                    RestTenplateErrorResponse error = (RestTenplateErrorResponse) e;
                    if (error.getErrorResponse() != null)
                        responseCode = error.getErrorResponse().getCode();
                }
            }
        }
        return loginData;
    }

    @Override
    protected void onPostExecute(LoginData loginData) {

        if (mdialog != null && mdialog.isShowing())
            mdialog.dismiss();

        // The token and user are saved before the callback runs, so the caller can read them from
        // preferences straight away.
        if (loginData != null) {
            NortavanUtils.getInstance().saveToSharedPreference(context, "ACCESS_TOKEN", loginData.getAccessToken());
            NortavanUtils.getInstance().saveObjectToSharedPreference(context, "USER", loginData.getUser());
            resultCallBack.onResultListener(loginData);
        } else if (responseCode == 4002) {
            // No callback fires on this path. The sign-up screen receives the original request
            // data under "DATA" and the Facebook token under "accessToken".
            Intent intent = new Intent(context, SignUpActivity.class);
            intent.putExtra("DATA", this.loginData);
            intent.putExtra("accessToken", accessToken);
            context.startActivity(intent);

        } else if (responseCode == 4009) {

        } else {
            resultCallBack.onErrorListener("facebook login failed");
        }
    }
}
