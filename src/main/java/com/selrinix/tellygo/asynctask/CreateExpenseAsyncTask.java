/*
 * Creates an expense type under the currently selected business on the server and caches the
 * updated list the server returns. doInBackground fills in the business type id from shared
 * preferences, posts the ExpenseType, and saves the returned ExpenseTypeBean under
 * EXPENSE_TYPES_BEAN. If the server rejects the request with a structured error, its code is kept
 * in responseCode so onPostExecute can show an already-exists message instead of the generic one.
 * On success the callback gets the original ExpenseType with Constants.ADDED. A 401 reply
 * redirects to login.
 */
package com.selrinix.tellygo.asynctask;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.selrinix.tellygo.R;
import com.selrinix.tellygo.dto.BusinessType;
import com.selrinix.tellygo.dto.ExpenseType;
import com.selrinix.tellygo.dto.ExpenseTypeBean;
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

public class CreateExpenseAsyncTask extends AsyncTask<Void, Void, ExpenseTypeBean> {

    private Context context;
    private ResultCallBack resultCallBack;
    private ExpenseType expenseType;
    private ProgressDialog mdialog;
    private String accessToken;
    private boolean hideProgress;
    /** The app code of the server's refusal (such as a name that already exists); 0 for any other failure. */
    private int responseCode;


    public CreateExpenseAsyncTask(Context context, ResultCallBack resultCallBack, ExpenseType expenseType) {
        this.context = context;
        this.resultCallBack = resultCallBack;
        this.expenseType = expenseType;
        accessToken = NortavanUtils.getInstance().getFromSharedPreference(context, "ACCESS_TOKEN");
    }

    public CreateExpenseAsyncTask(Context context, ResultCallBack resultCallBack, ExpenseType expenseType, boolean hideProgress) {
        this.context = context;
        this.resultCallBack = resultCallBack;
        this.expenseType = expenseType;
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
    protected ExpenseTypeBean doInBackground(Void... params) {
        try {
            BusinessType businessType = NortavanUtils.getInstance().getObjectFromSharedPreference(context, "SELECTED_BUSINESS_TYPE_OBJECT", BusinessType.class);
            // The caller's ExpenseType is changed in place so its body carries the selected
            // business's id.
            expenseType.setBusinessTypeId(businessType.getBusinessTypeId());
            RestTemplate restTemplate = NortavanRestTemplate.getInstance().getRestTemplate(context);
            HttpEntity<Object> requestEntity = NortavanRestTemplate.getInstance().getEntity(context, accessToken, expenseType);
            // Besides the body, the type's name and the business type id fill the URI template
            // placeholders of CREATE_EXPENSE_TYPE_URL in that order.
            ResponseEntity<ExpenseTypeBean> responseEntity = restTemplate.exchange(Constants.CREATE_EXPENSE_TYPE_URL, HttpMethod.POST, requestEntity, ExpenseTypeBean.class, expenseType.getExpenseType(), businessType.getBusinessTypeId());

            if (responseEntity != null) {
                ExpenseTypeBean expenseTypeBean = responseEntity.getBody();
                // The returned bean overwrites the cached expense types, so screens that read
                // EXPENSE_TYPES_BEAN see the server's list.
                NortavanUtils.getInstance().saveObjectToSharedPreference(context, "EXPENSE_TYPES_BEAN", expenseTypeBean);
                return expenseTypeBean;
            }
        }
        catch (HttpClientErrorException httpException) {
            httpException.printStackTrace();
            if (httpException.getStatusCode().equals(HttpStatus.UNAUTHORIZED)) {
                // This branch never sets responseCode, so a 401 ends with the generic message as
                // well as the login redirect.
                Utils.goForLogIn(context);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            // The code is read only when the exception is a RestTenplateErrorResponse that carries
            // an error response. Otherwise responseCode stays 0.
            if (e instanceof RestTenplateErrorResponse && ((RestTenplateErrorResponse) e).getErrorResponse() != null) {
                responseCode = ((RestTenplateErrorResponse) e).getErrorResponse().getCode();
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(ExpenseTypeBean expenseTypeBean) {
        if (mdialog != null && mdialog.isShowing()) {
            mdialog.dismiss();
        }
        if (expenseTypeBean != null) {
            // The callback gets the ExpenseType that was sent, now carrying its business type id,
            // rather than the returned bean.
            resultCallBack.onResultListener(this.expenseType, Constants.ADDED);
        } else {
            // For example, a refusal with error code 5 sets responseCode to 5 and shows
            // already_exist, while a network failure leaves it at 0 and shows something_wrong.
            resultCallBack.onErrorListener(context.getResources().getString(responseCode != 0 ? R.string.already_exist : R.string.something_wrong));
        }
    }
}
