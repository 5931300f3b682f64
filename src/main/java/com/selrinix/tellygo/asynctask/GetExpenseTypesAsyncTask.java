/*
 * Loads the expense or income types of the business type saved as SELECTED_BUSINESS_TYPE_OBJECT,
 * narrowed by an optional search text. The constructor stores the type, the search text and the
 * access token. doInBackground sends a GET and saves the answer to shared preferences before
 * returning it. onPostExecute dismisses the dialog if one was shown, then reports the bean with
 * Constants.GET, or the something_wrong message when the result is null.
 */
package com.selrinix.tellygo.asynctask;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.selrinix.tellygo.R;
import com.selrinix.tellygo.dto.BusinessType;
import com.selrinix.tellygo.dto.ExpenseTypeBean;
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

/**
 * Fetches the user and default types (type 1 income, 2 expense) of the selected business type,
 * optionally filtered by a search text, caches them as EXPENSE_TYPES_BEAN and reports 105.
 */
public class GetExpenseTypesAsyncTask extends AsyncTask<Void, Void, ExpenseTypeBean> {

    private Context context;
    private ResultCallBack resultCallBack;
    private String search;
    private int type;
    private ProgressDialog mdialog;
    private String accessToken;
    /**
     * When this is true no dialog is created, so mdialog stays null and the dismiss check in
     * onPostExecute skips it.
     */
    private boolean hideProgress;

    public GetExpenseTypesAsyncTask(Context context, ResultCallBack resultCallBack, String search, int type,
                                    boolean hideProgress) {
        this.context = context;
        this.resultCallBack = resultCallBack;
        this.search = search;
        this.type = type;
        this.hideProgress = hideProgress;
        // The token is read once here. A token saved after construction is not used.
        accessToken = NortavanUtils.getInstance().getFromSharedPreference(context, "ACCESS_TOKEN");
    }

    @Override
    protected void onPreExecute() {
        if (!hideProgress) {
            mdialog = MyDialog.showProgress(context);
        }
    }

    @Override
    protected ExpenseTypeBean doInBackground(Void... params) {
        try {
            // If nothing is stored this is null. The getBusinessTypeId call below then throws
            // inside the try, and the generic catch turns it into the something_wrong message.
            BusinessType businessType = NortavanUtils.getInstance().getObjectFromSharedPreference(context, "SELECTED_BUSINESS_TYPE_OBJECT", BusinessType.class);
            RestTemplate restTemplate = NortavanRestTemplate.getInstance().getRestTemplate(context);
            HttpEntity<Object> entity = NortavanRestTemplate.getInstance().getEntity(context, accessToken);
            // The URI variables fill the template by position: business type id, type, then search
            // text.
            ResponseEntity<ExpenseTypeBean> responseEntity = restTemplate.exchange(Constants.GET_EXPENSE_TYPE_URL,
                    HttpMethod.GET, entity, ExpenseTypeBean.class, businessType.getBusinessTypeId(), type,
                    search == null ? "" : search);
            ExpenseTypeBean typesBean = null;
            // The cache write runs on the background thread before any callback.
            // saveObjectToSharedPreference is called even when the body is null, and a null body
            // still ends as the something_wrong error.
            if (responseEntity != null) {
                typesBean = responseEntity.getBody();
                NortavanUtils.getInstance().saveObjectToSharedPreference(context,
                        "EXPENSE_TYPES_BEAN", typesBean);
            }
            return typesBean;
        } catch (HttpClientErrorException e) {
            e.printStackTrace();
            if (e.getStatusCode().equals(HttpStatus.UNAUTHORIZED)) {
                // A 401 opens the login screen. The null return that follows also triggers the
                // error callback.
                Utils.goForLogIn(context);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(ExpenseTypeBean result) {
        if (mdialog != null && mdialog.isShowing()) {
            mdialog.dismiss();
        }
        if (result != null) {
            resultCallBack.onResultListener(result, Constants.GET);
        } else {
            resultCallBack.onErrorListener(context.getResources().getString(R.string.something_wrong));
        }
    }
}
