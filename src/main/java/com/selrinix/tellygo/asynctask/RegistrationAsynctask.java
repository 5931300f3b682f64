/*
 * Registers a user in the background: onPreExecute shows a progress dialog. doInBackground posts
 * the user to the registration endpoint, stores the returned access token and user in shared
 * preferences, and hands the token to LoginAsynctask.saveBusinessType. onPostExecute closes the
 * dialog and passes either the LoginData or an error message to the callback. A null result is the
 * only failure signal, so every exception ends in the same error message.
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
import in.nortavan.utils.NortavanUtils;

import org.springframework.http.HttpStatus;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.RestTemplate;

public class RegistrationAsynctask extends AsyncTask<Void, Void, LoginData> {

    private Context context;

    private ProgressDialog mdialog;

    private ResultCallBack resultCallBack;

    private User user;

    private boolean hideProgress;

    public RegistrationAsynctask(Context context, ResultCallBack resultCallBack, User user) {
        this.context = context;
        this.resultCallBack = resultCallBack;
        this.user = user;
    }

    @Override
    protected void onPreExecute() {
        if (!hideProgress) {
            mdialog = MyDialog.showProgress(context);
        }
    }

    @Override
    protected LoginData doInBackground(Void... params) {
        try {
            RestTemplate restTemplate = NortavanRestTemplate.getInstance(null, null).getRestTemplate(context);
            LoginData loginData = restTemplate.postForObject(Constants.REGISTER_URL, user, LoginData.class);
            // If the response body is null, getAccessToken throws NullPointerException; the
            // generic catch turns that into a null result.
            NortavanUtils.getInstance().saveToSharedPreference(context, "ACCESS_TOKEN", loginData.getAccessToken());
            NortavanUtils.getInstance().saveObjectToSharedPreference(context, "USER", loginData.getUser());
            // A failed business-type fetch does not undo the registration.
            LoginAsynctask.saveBusinessType(context, loginData.getAccessToken());
            return loginData;
        } catch (HttpClientErrorException e) {
            e.printStackTrace();
            // Only a 401 sends the user to the login screen; any other client error just falls
            // through to the null return.
            if (e.getStatusCode().equals(HttpStatus.UNAUTHORIZED)) {
                Utils.goForLogIn(context);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only after an exception, and onPostExecute treats null as failure.
        return null;
    }

    @Override
    protected void onPostExecute(LoginData result) {
        // mdialog stays null when no dialog was shown, so it is null-checked before dismissing.
        if (mdialog != null && mdialog.isShowing()) {
            mdialog.dismiss();
        }
        if (result != null) {
            resultCallBack.onResultListener(result);
        } else {
            // Network, parsing and server errors all produce this one message.
            resultCallBack.onErrorListener("Invalid email or password.");
        }
    }
}
