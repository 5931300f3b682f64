/*
 * Creates a business type on the server in the background and caches the server's reply.
 * doInBackground posts the BusinessType with the stored access token, passing its name as a URI
 * variable. It saves the returned BusinessTypeBean to shared preferences before returning it. On
 * the UI thread, onPostExecute dismisses the progress dialog. On success it reports the original
 * BusinessType with Constants.ADDED, otherwise it sends a generic error string. A 401 reply also
 * redirects to login.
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

public class CreateBusinessAsyncTask extends AsyncTask<Void, Void, BusinessTypeBean> {

    private Context context;
    private ResultCallBack resultCallBack;
    private BusinessType businessType;
    private ProgressDialog mdialog;
    private String accessToken;
    /**
     * Left false by the three-argument constructor, which therefore always shows the progress
     * dialog.
     */
    private boolean hideProgress;


    public CreateBusinessAsyncTask(Context context, ResultCallBack resultCallBack, BusinessType businessType) {
        this.context = context;
        this.resultCallBack = resultCallBack;
        this.businessType = businessType;
        accessToken = NortavanUtils.getInstance().getFromSharedPreference(context, "ACCESS_TOKEN");
    }

    public CreateBusinessAsyncTask(Context context, ResultCallBack resultCallBack, BusinessType businessType, boolean hideProgress) {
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
            HttpEntity<Object> requestEntity = NortavanRestTemplate.getInstance().getEntity(context, accessToken, businessType);
            // The business type is sent twice: as the request body and as a URI variable, where
            // its name fills the placeholder in CREATE_BUSINESS_TYPE_URL.
            ResponseEntity<BusinessTypeBean> responseEntity = restTemplate.exchange(Constants.CREATE_BUSINESS_TYPE_URL, HttpMethod.POST, requestEntity, BusinessTypeBean.class, businessType.getBusinessType());


            if (responseEntity != null) {
                BusinessTypeBean businessTypeBean = responseEntity.getBody();
                // The saved bean replaces whatever was stored under BUSINESS_TYPES_BEAN, so later
                // reads of that key see this server reply.
                NortavanUtils.getInstance().saveObjectToSharedPreference(context, "BUSINESS_TYPES_BEAN", businessTypeBean);
                return businessTypeBean;
            }
        }
        catch (HttpClientErrorException httpException) {
            httpException.printStackTrace();
            // A 401 redirects to login. The method still returns null, so the error callback also
            // runs.
            if (httpException.getStatusCode().equals(HttpStatus.UNAUTHORIZED)) {
                Utils.goForLogIn(context);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(BusinessTypeBean businessTypeBean) {
        // The dialog exists only when hideProgress was false, hence the null check.
        if (mdialog != null && mdialog.isShowing()) {
            mdialog.dismiss();
        }
        if (businessTypeBean != null) {
            // The callback gets the BusinessType that was sent, not the returned bean, tagged with
            // Constants.ADDED so the listener can tell an add from other outcomes.
            resultCallBack.onResultListener(businessType, Constants.ADDED);
        } else {
            resultCallBack.onErrorListener(context.getResources().getString(R.string.something_wrong));
        }
    }
}
