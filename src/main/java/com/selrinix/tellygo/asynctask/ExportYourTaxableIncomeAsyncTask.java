/*
 * Requests an export of taxable income for the selected business type between two date strings,
 * and confirms with a dialog when the server reports success. The two constructors differ only in
 * whether the progress dialog is suppressed. In the background, the selected BusinessType is
 * loaded from preferences, and its id, fromDate and toDate fill the three URL placeholders.
 * onPostExecute requires a body whose code equals Constants.SUCCESS_CODE and shows the
 * texable_income_export message in that case; otherwise it calls onErrorListener.
 */
package com.selrinix.tellygo.asynctask;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.selrinix.tellygo.R;
import com.selrinix.tellygo.dto.BusinessType;
import com.selrinix.tellygo.interfaces.ResultCallBack;
import com.selrinix.tellygo.utils.Constants;
import com.selrinix.tellygo.utils.MyDialog;
import com.selrinix.tellygo.utils.Utils;

import in.nortavan.rest.CommonResponse;
import in.nortavan.rest.NortavanRestTemplate;
import in.nortavan.utils.NortavanUtils;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.RestTemplate;

public class ExportYourTaxableIncomeAsyncTask extends AsyncTask<Void, Void, CommonResponse> {

    private Context context;
    private ProgressDialog mdialog;
    private String fromDate;
    private String toDate;
    private String accessToken;
    private ResultCallBack resultCallBack;
    private boolean hideProgress;

    /**
     * hideProgress stays false with this constructor, so the progress dialog is shown.
     */
    public ExportYourTaxableIncomeAsyncTask(Context context, ResultCallBack resultCallBack, String fromDate, String toDate) {
        this.context = context;
        this.resultCallBack = resultCallBack;
        this.fromDate = fromDate;
        // fromDate and toDate are kept as given, with no parsing or range check here, so the
        // caller must supply the format the server expects.
        this.toDate = toDate;
        accessToken = NortavanUtils.getInstance().getFromSharedPreference(context, "ACCESS_TOKEN");
    }

    /**
     * Passing hideProgress true leaves mdialog null, which onPostExecute allows for.
     */
    public ExportYourTaxableIncomeAsyncTask(Context context, ResultCallBack resultCallBack, String fromDate, String toDate, boolean hideProgress) {
        this.context = context;
        this.hideProgress = hideProgress;
        this.resultCallBack = resultCallBack;
        this.fromDate = fromDate;
        this.toDate = toDate;
        accessToken = NortavanUtils.getInstance().getFromSharedPreference(context, "ACCESS_TOKEN");
    }

    @Override
    protected void onPreExecute() {
        if (!hideProgress)
            mdialog = MyDialog.showProgress(context);
    }

    @Override
    protected CommonResponse doInBackground(Void... params) {
        CommonResponse commonResponse = null;
        try {
            // A missing business type makes this null, so getBusinessTypeId throws, the generic
            // catch swallows it, and the error callback follows.
            BusinessType businessType = NortavanUtils.getInstance().getObjectFromSharedPreference(context, "SELECTED_BUSINESS_TYPE_OBJECT", BusinessType.class);

            RestTemplate restTemplate = NortavanRestTemplate.getInstance().getRestTemplate(context);

            HttpEntity<Object> entity = NortavanRestTemplate.getInstance().getEntity(context, accessToken);

            // URI variables fill placeholders in order: business type id, then fromDate, then
            // toDate.
            ResponseEntity<CommonResponse> response = restTemplate.exchange(Constants.EXPORT_YOUR_TAXABLE_INCOME_URL, HttpMethod.GET, entity, CommonResponse.class, businessType.getBusinessTypeId(), fromDate, toDate);

            commonResponse = response.getBody();

        } catch (HttpClientErrorException e) {
            e.printStackTrace();
            if (e.getStatusCode().equals(HttpStatus.UNAUTHORIZED)) {
                // The user is sent to log in on 401, and because the result stays null,
                // onErrorListener is called too.
                Utils.goForLogIn(context);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return commonResponse;
    }

    @Override
    protected void onPostExecute(CommonResponse commonresponse) {

        if (mdialog != null && mdialog.isShowing())
            mdialog.dismiss();

        // Only a body carrying SUCCESS_CODE shows the confirmation; a null body or any other code
        // goes to onErrorListener, and onResultListener is never used by this task.
        if (commonresponse != null && commonresponse.getCode()==Constants.SUCCESS_CODE) {
            MyDialog.showToastCommonDailog(context, context.getResources().getString(R.string.texable_income_export));
        } else {
            resultCallBack.onErrorListener(context.getResources().getString(R.string.something_wrong));
        }
    }
}
