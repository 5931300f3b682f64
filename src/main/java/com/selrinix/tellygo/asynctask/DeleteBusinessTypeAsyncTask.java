/*
 * Deletes one business type on the server in the background and refreshes the cached list of
 * business types from the reply. The constructor captures the type's id and the stored access
 * token. doInBackground sends a DELETE with the id as a URI variable and no body, then saves the
 * returned BusinessTypeBean under BUSINESS_TYPES_BEAN. onPostExecute dismisses the progress
 * dialog. On success it reports the deleted BusinessType with Constants.DELETED, otherwise it
 * sends a generic error string. A 401 reply redirects to login.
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

public class DeleteBusinessTypeAsyncTask extends AsyncTask<Void, Void, BusinessTypeBean> {

    private Context context;
    private ResultCallBack resultCallBack;
    private BusinessType businessType;
    /**
     * The id is copied at construction, so the DELETE targets the id the object had then, even if
     * it changes later.
     */
    private Long businessTypeId;
    private ProgressDialog mdialog;
    private String accessToken;
    private boolean hideProgress;


    public DeleteBusinessTypeAsyncTask(Context context, ResultCallBack resultCallBack, BusinessType businessType) {
        this.context = context;
        this.resultCallBack = resultCallBack;
        // Reading the id here makes a null businessType fail with a NullPointerException in the
        // constructor, before any network work.
        this.businessTypeId = businessType.getBusinessTypeId();
        this.businessType = businessType;
        accessToken = NortavanUtils.getInstance().getFromSharedPreference(context, "ACCESS_TOKEN");
    }

    public DeleteBusinessTypeAsyncTask(Context context, ResultCallBack resultCallBack, BusinessType businessType, boolean hideProgress) {
        this.context = context;
        this.resultCallBack = resultCallBack;
        this.businessTypeId = businessType.getBusinessTypeId();
        this.hideProgress = hideProgress;
        this.businessType = businessType;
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
            // A delete needs no body, so this getEntity overload carries only the access token.
            HttpEntity<Object> requestEntity = NortavanRestTemplate.getInstance().getEntity(context, accessToken);
            // businessTypeId fills the placeholder in DELETE_BUSINESS_TYPE_URL. The server answers
            // with a BusinessTypeBean rather than an empty body.
            ResponseEntity<BusinessTypeBean> responseEntity = restTemplate.exchange(Constants.DELETE_BUSINESS_TYPE_URL, HttpMethod.DELETE, requestEntity, BusinessTypeBean.class, businessTypeId);

            if (responseEntity != null) {
                BusinessTypeBean businessTypeBean = responseEntity.getBody();
                // Storing the reply replaces the cached list, so the deleted type no longer
                // appears to readers of BUSINESS_TYPES_BEAN if the server left it out.
                NortavanUtils.getInstance().saveObjectToSharedPreference(context, "BUSINESS_TYPES_BEAN", businessTypeBean);
                return businessTypeBean;
            }
        }
        catch (HttpClientErrorException httpException) {
            httpException.printStackTrace();
            if (httpException.getStatusCode().equals(HttpStatus.UNAUTHORIZED)) {
                // Only a 401 triggers the redirect. In every caught case the method returns null,
                // and the error callback runs too.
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
        if (mdialog != null && mdialog.isShowing()) {
            mdialog.dismiss();
        }
        if (businessTypeBean != null) {
            // The deleted object itself goes back with Constants.DELETED, so the listener can
            // remove that entry from its own list.
            resultCallBack.onResultListener(this.businessType, Constants.DELETED);
        } else {
            resultCallBack.onErrorListener(context.getResources().getString(R.string.something_wrong));
        }
    }
}
