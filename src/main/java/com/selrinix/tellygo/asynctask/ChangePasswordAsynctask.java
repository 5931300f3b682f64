/*
 * Asks the server to change the user's password in the background and reports the result to a
 * ResultCallBack. The constructor stores both passwords and the access token. doInBackground sends
 * a POST with no body, supplying the passwords as URI template variables, and reads a LoginData
 * reply. onPostExecute dismisses the progress dialog and passes either the LoginData or a fixed
 * error message to the callback. A 401 reply also sends the user to the login screen.
 */
package com.selrinix.tellygo.asynctask;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.selrinix.tellygo.dto.LoginData;
import com.selrinix.tellygo.dto.User;
import com.selrinix.tellygo.interfaces.ResultCallBack;
import com.selrinix.tellygo.utils.Constants;
import com.selrinix.tellygo.utils.MyDialog;
import com.selrinix.tellygo.utils.Utils;

import in.nortavan.rest.NortavanRestTemplate;
import in.nortavan.rest.RestTenplateErrorResponse;
import in.nortavan.utils.NortavanUtils;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.RestTemplate;

public class ChangePasswordAsynctask extends AsyncTask<Void, Void, LoginData> {

    private Context context;
    private ResultCallBack resultCallBack;
    private String accessToken;
    private ProgressDialog mdialog;
    private boolean hideProgress;
    private User user;
    /**
     * Package-private, unlike the other fields, and set only by the constructor.
     */
    String currentPassword;
    String newPassword;

    public ChangePasswordAsynctask(Context context, ResultCallBack resultCallBack, String currentPassword, String newPassword) {
        this.context = context;
        this.resultCallBack = resultCallBack;
        this.currentPassword = currentPassword;
        this.newPassword = newPassword;
        this.accessToken = NortavanUtils.getInstance().getFromSharedPreference(context, "ACCESS_TOKEN");
    }

    @Override
    protected void onPreExecute() {
        // No constructor sets hideProgress, so it is always false here and the dialog is always
        // shown.
        if (!hideProgress) {
            mdialog = MyDialog.showProgress(context);
        }
    }

    @Override
    protected LoginData doInBackground(Void... params) {
        try {
            RestTemplate restTemplate = NortavanRestTemplate.getInstance().getRestTemplate(context);
            // This getEntity overload carries only the token. The request has no body, and the
            // passwords travel in the URL instead.
            HttpEntity<Object> requestEntity = NortavanRestTemplate.getInstance().getEntity(context, accessToken);
            // currentPassword and newPassword fill the URI template placeholders of
            // CHANGE_PASSWORD_URL in order, first placeholder first.
            ResponseEntity<LoginData> loginDataResponseEntity = restTemplate.exchange(Constants.CHANGE_PASSWORD_URL, HttpMethod.POST, requestEntity, LoginData.class, currentPassword, newPassword);

            if (loginDataResponseEntity != null) {
                return loginDataResponseEntity.getBody();
            }
        } catch (HttpClientErrorException httpException) {
            httpException.printStackTrace();
            // Only an unauthorized reply redirects to login. Other 4xx codes end in the generic
            // error callback.
            if (httpException.getStatusCode().equals(HttpStatus.UNAUTHORIZED)) {
                Utils.goForLogIn(context);
            }
        } catch (Exception e) {
            if (e instanceof RestTenplateErrorResponse) {
                RestTenplateErrorResponse restTenplateErrorResponse = (RestTenplateErrorResponse) e;
            }
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(LoginData loginData) {
        if (mdialog != null && mdialog.isShowing()) {
            mdialog.dismiss();
        }
        // A null result here covers both a caught exception and a missing response, and both
        // produce the same error text.
        if (loginData != null) {
            resultCallBack.onResultListener(loginData);
        } else {
            resultCallBack.onErrorListener("Invalid email or password.");
        }
    }
}
