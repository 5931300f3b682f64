/*
 * Requests a summary for the saved business type between two date strings and hands it to the
 * callback. The access token is read at construction, and a progress dialog is shown unless the
 * five-argument constructor asks to hide it. doInBackground returns the response body or null, and
 * onPostExecute maps null to the generic error string.
 */
package com.selrinix.tellygo.asynctask;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.selrinix.tellygo.R;
import com.selrinix.tellygo.dto.BusinessType;
import com.selrinix.tellygo.dto.Summary;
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

public class GetYourTaxableIncomeAsyncTask extends AsyncTask<Void, Void, Summary> {
    private Context context;
    private ProgressDialog mdialog;
    private ResultCallBack resultCallBack;
    private String fromDate, toDate;
    private boolean hideProgress;
    private String accessToken;

    /**
     * This constructor leaves hideProgress false, so the dialog is always shown.
     */
    public GetYourTaxableIncomeAsyncTask(Context context, ResultCallBack resultCallBack,
                                         String fromDate, String toDate) {
        super();
        this.context = context;
        this.resultCallBack = resultCallBack;
        this.fromDate = fromDate;
        this.toDate = toDate;
        accessToken = NortavanUtils.getInstance().getFromSharedPreference(context,
                "ACCESS_TOKEN");
    }

    /**
     * This is the same as the four-argument constructor, but lets the caller suppress the progress
     * dialog.
     */
    public GetYourTaxableIncomeAsyncTask(Context context, ResultCallBack resultCallBack,
                                         String fromDate, String toDate, boolean hideProgress) {
        this.context = context;
        this.hideProgress = hideProgress;
        this.resultCallBack = resultCallBack;
        this.fromDate = fromDate;
        this.toDate = toDate;
        accessToken = NortavanUtils.getInstance().getFromSharedPreference(context,
                "ACCESS_TOKEN");
    }

    @Override
    protected void onPreExecute() {
        if (!hideProgress) {
            mdialog = MyDialog.showProgress(context);
        }
    }

    @Override
    protected Summary doInBackground(Void... params) {
        try {
            // If no business type has been saved, the id lookup throws. The general catch then
            // returns null, and the error callback is used.
            BusinessType selectedBusinessType = NortavanUtils.getInstance().getObjectFromSharedPreference(context,
                    "SELECTED_BUSINESS_TYPE_OBJECT",
                    BusinessType.class);
            RestTemplate restTemplate = NortavanRestTemplate.getInstance().getRestTemplate(context);
            HttpEntity<Object> request = NortavanRestTemplate.getInstance().getEntity(context, accessToken);
            String url = Constants.GET_YOUR_TAXABLE_INCOME_URL;

            // The URL placeholders take the business type id, then fromDate and toDate. The dates
            // go into the URL as the exact strings the caller gave.
            ResponseEntity<Summary> responseEntity = restTemplate.exchange(url, HttpMethod.GET, request,
                    Summary.class, selectedBusinessType.getBusinessTypeId(), fromDate, toDate);

            // A response with no body returns null here, which onPostExecute reports as an error.
            return responseEntity.getBody();
        } catch (HttpClientErrorException e) {
            e.printStackTrace();
            // A 401 opens the login screen and then returns null, so the error callback also
            // fires.
            if (e.getStatusCode().equals(HttpStatus.UNAUTHORIZED)) {
                Utils.goForLogIn(context);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Summary result) {
        if (mdialog != null && mdialog.isShowing()) {
            mdialog.dismiss();
        }
        if (result != null) {
            resultCallBack.onResultListener(result);
        } else {
            resultCallBack.onErrorListener(context
                    .getResources().getString(R.string.something_wrong));
        }

    }
}
