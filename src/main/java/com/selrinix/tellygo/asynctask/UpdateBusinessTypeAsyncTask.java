/*
 * Sends the given business type to the update endpoint with an HTTP PUT in the background. The
 * access token is read from shared preferences when the task is built. The response body is cached
 * in shared preferences under "BUSINESS_TYPES_BEAN". A non-null body counts as success, and the
 * callback then receives the original businessType with Constants.UPDATED rather than the server's
 * bean. A null result, from an exception or an empty body, yields the generic something-wrong
 * string.
 */
package com.selrinix.tellygo.asynctask;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.selrinix.tellygo.R;
import com.selrinix.tellygo.dto.BusinessType;
import com.selrinix.tellygo.dto.BusinessTypeBean;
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

public class UpdateBusinessTypeAsyncTask extends AsyncTask<Void, Void, BusinessTypeBean> {

    private BusinessType businessType;

    private String accessToken;

    private Context context;

    private ProgressDialog mdialog;

    private ResultCallBack resultCallBack;

    /**
     * Stays false unless the four-argument constructor sets it; when true, no dialog is created
     * and mdialog stays null.
     */
    private boolean hideProgress;

    public UpdateBusinessTypeAsyncTask(Context context, ResultCallBack resultCallBack, BusinessType businessType) {
        this.context = context;
        this.resultCallBack = resultCallBack;
        this.businessType = businessType;
        // The token is read once, at construction, so a token saved after the task is built is not
        // used by it.
        accessToken = NortavanUtils.getInstance().getFromSharedPreference(context, "ACCESS_TOKEN");

    }

    public UpdateBusinessTypeAsyncTask(Context context, ResultCallBack resultCallBack,
                                       BusinessType businessType, boolean hideProgress) {
        this.context = context;
        this.resultCallBack = resultCallBack;
        this.businessType = businessType;
        this.hideProgress = hideProgress;
        accessToken = NortavanUtils.getInstance().getFromSharedPreference(context, "ACCESS_TOKEN");
    }

    @Override
    protected void onPreExecute() {
        if (!hideProgress) {
            mdialog = MyDialog.showProgress(context);
        }
    }

    @Override
    protected BusinessTypeBean doInBackground(Void... params) {
        try {
            RestTemplate restTemplate = NortavanRestTemplate.getInstance().getRestTemplate(context);
            // getEntity combines the stored token and the business type into the request sent with
            // the PUT.
            HttpEntity<Object> entity = NortavanRestTemplate.getInstance().getEntity(context, accessToken, businessType);
            ResponseEntity<BusinessTypeBean> responseEntity = restTemplate.exchange(Constants.UPDATE_BUSINESS_TYPE_URL,
                    HttpMethod.PUT, entity, BusinessTypeBean.class);
            BusinessTypeBean typesBean = null;
            if (responseEntity != null) {
                // An empty body leaves typesBean null, so the task reports failure even though the
                // PUT itself returned without an exception.
                typesBean = responseEntity.getBody();
                NortavanUtils.getInstance().saveObjectToSharedPreference(context,
                        "BUSINESS_TYPES_BEAN", typesBean);
            }
            return typesBean;
        } catch (HttpClientErrorException e) {
            e.printStackTrace();
            // Only a 401 redirects to login; any other client error, such as a 400, just ends in
            // the generic error message.
            if (e.getStatusCode().equals(HttpStatus.UNAUTHORIZED)) {
                Utils.goForLogIn(context);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(BusinessTypeBean result) {
        if (mdialog != null && mdialog.isShowing()) {
            mdialog.dismiss();
        }
        if (result != null) {
            // The callback gets the object that was sent, so any fields the server changed in its
            // response are not reflected here.
            resultCallBack.onResultListener(businessType, Constants.UPDATED);
        } else {
            // The message is resolved from resources on the UI thread, after the background work
            // has finished.
            resultCallBack.onErrorListener(context.getResources().getString(R.string.something_wrong));
        }
    }
}
