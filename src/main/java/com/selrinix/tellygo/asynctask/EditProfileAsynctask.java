/*
 * Sends the edited User to the server with an authenticated PUT and returns the LoginData the
 * server answers with. The user object travels as the request body inside the entity built with
 * the stored access token. The response goes to the callback unchanged and is not saved to
 * preferences here. Any exception or 401 leaves the result null, and onPostExecute then reports a
 * fixed error message.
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

public class EditProfileAsynctask extends AsyncTask<Void, Void, LoginData> {
    private Context context;
    private ProgressDialog mdialog;
    private User user;
    private String accessToken;
    private ResultCallBack resultCallBack;
    private boolean hideProgress;

    public EditProfileAsynctask(Context context, ResultCallBack resultCallBack, User user) {
        this.context = context;
        this.resultCallBack = resultCallBack;
        this.user = user;
        // The access token is captured once, here, from shared preferences.
        accessToken = NortavanUtils.getInstance().getFromSharedPreference(context, "ACCESS_TOKEN");
    }

    @Override
    protected void onPreExecute() {
        if (!hideProgress)
            mdialog = MyDialog.showProgress(context);
    }

    @Override
    protected LoginData doInBackground(Void... params) {
        LoginData loginData = null;
        try {

            RestTemplate restTemplate = NortavanRestTemplate.getInstance().getRestTemplate(context);

            // This getEntity overload takes the user as a third argument, which becomes the PUT
            // body; the delete tasks use the two-argument form with no body.
            HttpEntity<Object> entity = NortavanRestTemplate.getInstance().getEntity(context, accessToken, user);

            // No URI variables are passed, so UPDATE_PROFILE_URL must contain no placeholders.
            ResponseEntity<LoginData> response = restTemplate.exchange(Constants.UPDATE_PROFILE_URL, HttpMethod.PUT, entity, LoginData.class);

            if (response != null) {
                loginData = response.getBody();
            }
        } catch (HttpClientErrorException e) {
            e.printStackTrace();
            if (e.getStatusCode().equals(HttpStatus.UNAUTHORIZED)) {
                // On 401 the user is redirected to log in, and the null result still leads to the
                // error callback.
                Utils.goForLogIn(context);
            }
        } catch (Exception e) {
            if (e instanceof RestTenplateErrorResponse) {
                RestTenplateErrorResponse error = (RestTenplateErrorResponse) e;
            }
            e.printStackTrace();
        }
        return loginData;
    }

    @Override
    protected void onPostExecute(LoginData loginData) {

        if (mdialog != null && mdialog.isShowing())
            mdialog.dismiss();

        // The returned LoginData is forwarded unchanged, while a null body or any failure produces
        // the error callback.
        if (loginData != null) {
            resultCallBack.onResultListener(loginData);
        } else {
            resultCallBack.onErrorListener("Invalid email or password.");
        }
    }
}
