/*
 * Deletes an expense type for the currently selected business type, caches the server's updated
 * expense-type list and tells the caller which type was removed. The selected BusinessType is read
 * from shared preferences in the background. Its id and the expense type id fill the URL
 * placeholders, and the returned ExpenseTypeBean replaces the stored "EXPENSE_TYPES_BEAN" object.
 * onPostExecute then hands back the original ExpenseType with Constants.DELETED rather than the
 * bean, so callers can drop that item from their own list.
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
import in.nortavan.utils.NortavanUtils;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.RestTemplate;

public class DeleteExpenseTypeAsyncTask extends AsyncTask<Void, Void, ExpenseTypeBean> {

    private Context context;
    private ProgressDialog mdialog;
    private Long expenseTypeId;
    private String accessToken;
    private ResultCallBack resultCallBack;
    private boolean hideProgress;
    private ExpenseType expenseType;

    /**
     * expenseType must be non-null because its id is read here, so a null argument throws from the
     * constructor before the task can run.
     */
    public DeleteExpenseTypeAsyncTask(Context context, ResultCallBack resultCallBack, ExpenseType expenseType) {
        this.context = context;
        this.resultCallBack = resultCallBack;
        this.expenseTypeId = expenseType.getExpenseTypeId();
        this.expenseType = expenseType;
        accessToken = NortavanUtils.getInstance().getFromSharedPreference(context, "ACCESS_TOKEN");
    }

    /**
     * Same as the three-argument constructor, except that passing hideProgress true suppresses the
     * progress dialog and mdialog stays null.
     */
    public DeleteExpenseTypeAsyncTask(Context context, ResultCallBack resultCallBack, ExpenseType expenseType, boolean hideProgress) {
        this.context = context;
        this.resultCallBack = resultCallBack;
        this.expenseTypeId = expenseType.getExpenseTypeId();
        this.hideProgress = hideProgress;
        this.expenseType = expenseType;
        accessToken = NortavanUtils.getInstance().getFromSharedPreference(context, "ACCESS_TOKEN");
    }

    @Override
    protected void onPreExecute() {
        if (!hideProgress)
            mdialog = MyDialog.showProgress(context);
    }

    @Override
    protected ExpenseTypeBean doInBackground(Void... params) {
        ExpenseTypeBean returnType = null;
        try {
            // If no business type is stored, this is null and getBusinessTypeId throws. The
            // generic catch swallows that, and the caller gets the error string.
            BusinessType businessType = NortavanUtils.getInstance().getObjectFromSharedPreference(context, "SELECTED_BUSINESS_TYPE_OBJECT", BusinessType.class);

            RestTemplate restTemplate = NortavanRestTemplate.getInstance().getRestTemplate(context);

            HttpEntity<Object> entity = NortavanRestTemplate.getInstance().getEntity(context, accessToken);

            // URI variables fill placeholders in order: expenseTypeId first, then the business
            // type id. The argument order must therefore match the placeholder order in
            // DELETE_EXPENSE_TYPE_URL.
            ResponseEntity<ExpenseTypeBean> response = restTemplate.exchange(Constants.DELETE_EXPENSE_TYPE_URL, HttpMethod.DELETE, entity, ExpenseTypeBean.class, expenseTypeId, businessType.getBusinessTypeId());

            if (response != null) {
                returnType = response.getBody();

                // The cache is written on the background thread before onPostExecute runs, so the
                // success callback can already read the refreshed list from preferences.
                NortavanUtils.getInstance().saveObjectToSharedPreference(context, "EXPENSE_TYPES_BEAN", returnType);
            }
        } catch (HttpClientErrorException e) {
            e.printStackTrace();
            if (e.getStatusCode().equals(HttpStatus.UNAUTHORIZED)) {
                Utils.goForLogIn(context);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return returnType;
    }

    @Override
    protected void onPostExecute(ExpenseTypeBean expenseTypeBean) {

        if (mdialog != null && mdialog.isShowing())
            mdialog.dismiss();

        // Success only requires a non-null bean, and the bean's contents are not passed on to the
        // caller.
        if (expenseTypeBean != null) {
            resultCallBack.onResultListener(expenseType, Constants.DELETED);
        } else {
            resultCallBack.onErrorListener(context.getResources().getString(R.string.something_wrong));
        }
    }
}
