/*
 * Exchanges a social sign-in, made of the password and social access token from the given
 * LoginData, for the app's own LoginData. It then fetches business types with the new token. On
 * success, onPostExecute saves the token and the user and calls the result listener. If the error
 * response carries code 4002, it opens SignUpActivity with the original data instead. Code 4009
 * produces no callback, and any other failure reports "google login failed".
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

public class GoogleLoginValidateAsynctask extends AsyncTask<Void, Void, LoginData> {

    private Context context;
    /**
     * This is set to true only by the progress dialog's cancel listener.
     */
    protected boolean isDialogCancled;
    private Dialog mdialog;
    private RestTemplate restTemplate;
    private ResultCallBack resultCallBack;
    /**
     * This holds the code from the library's error response. It stays 0 when the failure carries
     * no such code, which leads to the generic failure branch.
     */
    private int responseCode;
    /**
     * This is the caller's input. Both the local variable in doInBackground and the onPostExecute
     * parameter shadow it, which is why it is reached through this.
     */
    private LoginData loginData;

    public GoogleLoginValidateAsynctask(Context context, ResultCallBack resultCallBack, LoginData loginData) {
        super();
        this.context = context;
        this.resultCallBack = resultCallBack;
        this.loginData = loginData;
    }

    @Override
    protected void onPreExecute() {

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
        try {
            restTemplate = NortavanRestTemplate.getInstance(null, null).getRestTemplate(context);

            // The two URL placeholders take the input's password first and its social access token
            // second.
            loginData = restTemplate.getForObject(Constants.GOOGLE_VALIDATE_URL,
                    LoginData.class, this.loginData.getPassword(),
                    this.loginData.getSocialAccessToken());
            // Business types are fetched with the new token before returning. That helper catches
            // its own errors, so a failure there does not fail the sign-in.
            LoginAsynctask.saveBusinessType(context, loginData.getAccessToken());
            return loginData;
        } catch (HttpClientErrorException e) {
            e.printStackTrace();
            if (e.getStatusCode().equals(HttpStatus.UNAUTHORIZED)) {

            }
        } catch (Exception e) {
            // Only this exception type carries an error code. Any other exception leaves
            // responseCode at 0.
            if (e instanceof RestTenplateErrorResponse) {
                RestTenplateErrorResponse error = (RestTenplateErrorResponse) e;
                if (error.getErrorResponse() != null) {
                    responseCode = error.getErrorResponse().getCode();
                }
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(LoginData loginData) {
        if (mdialog != null && mdialog.isShowing()) {
            mdialog.dismiss();
        }
        if (loginData != null) {
            // Unlike LoginAsynctask, this task saves the token and the user on the UI thread,
            // after the background work has finished.
            NortavanUtils.getInstance().saveToSharedPreference(context,
                    "ACCESS_TOKEN", loginData.getAccessToken());
            NortavanUtils.getInstance().saveObjectToSharedPreference(context,
                    "USER", loginData.getUser());
            resultCallBack.onResultListener(loginData);
        } else if (responseCode == 4002) {
            // The sign-up screen gets the original input and its social token. The callback is not
            // called in this branch.
            Intent intent = new Intent(context, SignUpActivity.class);
            intent.putExtra("DATA", this.loginData);
            intent.putExtra("accessToken", this.loginData.getSocialAccessToken());
            context.startActivity(intent);
        } else if (responseCode == 4009) {

        } else {
            resultCallBack.onErrorListener("google login failed");
        }

    }
}
