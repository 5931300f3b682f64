/*
 * Signs in with a username and password. A REST template is built with those credentials, and the
 * login endpoint returns LoginData. Its token and user are saved, and then saveBusinessType
 * fetches and stores the business types. The static saveBusinessType is also called by
 * GoogleLoginValidateAsynctask with a social login's token. onPostExecute reports the LoginData,
 * or a fixed invalid-credentials message for any failure.
 */
package com.selrinix.tellygo.asynctask;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.selrinix.tellygo.dto.BusinessTypeBean;
import com.selrinix.tellygo.dto.LoginData;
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

public class LoginAsynctask extends AsyncTask<Void, Void, LoginData> {

    private Context context;
    private ProgressDialog mdialog;
    private ResultCallBack resultCallBack;
    private String userName;
    private String password;
    /**
     * No constructor sets this, so it stays false and the dialog is always shown.
     */
    private boolean hideProgress;

    public LoginAsynctask(Context context, ResultCallBack resultCallBack, String username,
                          String password) {
        super();
        this.context = context;
        this.resultCallBack = resultCallBack;
        userName = username;
        this.password = password;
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
            // The credentials go to the template factory rather than into the URL. The login GET
            // takes no placeholder values.
            RestTemplate restTemplate = NortavanRestTemplate.getInstance(userName, password)
                    .getRestTemplate(context);

            LoginData loginData = restTemplate.getForObject(
                    Constants.LOGIN_URL, LoginData.class);
            // The token and user are saved in the background before onPostExecute runs, so they
            // are already stored when the result listener is called.
            NortavanUtils.getInstance().saveToSharedPreference(context,
                    "ACCESS_TOKEN", loginData.getAccessToken());
            NortavanUtils.getInstance().saveObjectToSharedPreference(context, "USER",
                    loginData.getUser());
            // The new token is passed directly because the business type request needs it as its
            // auth entity.
            saveBusinessType(context, loginData.getAccessToken());
            return loginData;
        } catch (HttpClientErrorException e) {
            e.printStackTrace();
            if (e.getStatusCode().equals(HttpStatus.UNAUTHORIZED)) {
                // A 401 opens the login screen and also returns null, so the invalid-credentials
                // message is reported too.
                Utils.goForLogIn(context);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Fetches the user's and the default business types with that access token and saves them. A
     * failed fetch saves nothing and does not undo the sign-in that called it.
     */
    public static void saveBusinessType(Context context, String accessToken) {
        try {
            RestTemplate restTemplate = NortavanRestTemplate.getInstance().getRestTemplate(context);
            HttpEntity<Object> request = NortavanRestTemplate.getInstance().getEntity(context,
                    accessToken);
            String url = Constants.GET_BUSINESS_TYPE_URL;
            ResponseEntity<BusinessTypeBean> responseEntity = restTemplate.exchange(url, HttpMethod.GET,
                    request, BusinessTypeBean.class);
            if (responseEntity != null) {
                // The body is saved as it arrives, even if it is null.
                BusinessTypeBean typeBean = responseEntity.getBody();

                NortavanUtils.getInstance().saveObjectToSharedPreference(context,
                        "BUSINESS_TYPES_BEAN",
                        typeBean);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPostExecute(LoginData result) {
        if (mdialog != null && mdialog.isShowing()) {
            mdialog.dismiss();
        }
        if (result != null) {
            resultCallBack.onResultListener(result);
        } else {
            // This message covers every null result, including network errors and failures while
            // saving.
            resultCallBack.onErrorListener("Invalid username or password.");
        }

    }
}
