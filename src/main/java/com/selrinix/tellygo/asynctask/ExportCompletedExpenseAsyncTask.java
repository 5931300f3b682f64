/*
 * Asks the server to export the completed expenses of the selected business type, sorted by the
 * options in an ExpenseFilter, and shows a confirmation dialog when the server accepts. Unlike the
 * delete tasks, success needs both a body and a response code equal to Constants.SUCCESS_CODE. On
 * success the ResultCallBack is not called at all and only the confirmation dialog appears, while
 * any failure goes to onErrorListener.
 */
package com.selrinix.tellygo.asynctask;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.selrinix.tellygo.R;
import com.selrinix.tellygo.dto.BusinessType;
import com.selrinix.tellygo.dto.ExpenseFilter;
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

public class ExportCompletedExpenseAsyncTask extends AsyncTask<Void, Void, CommonResponse> {

    private Context context;
    private ProgressDialog mdialog;
    private String accessToken;
    private ExpenseFilter expenseFilter;
    private boolean hideProgress;
    private ResultCallBack resultCallBack;

    /**
     * This is the only constructor, so the caller always decides whether the progress dialog
     * appears. expenseFilter must be non-null, or doInBackground fails and the error string is
     * reported.
     */
    public ExportCompletedExpenseAsyncTask(Context context, ResultCallBack resultCallBack, ExpenseFilter expenseFilter, boolean hideProgress) {
        this.context = context;
        this.hideProgress = hideProgress;
        this.resultCallBack = resultCallBack;
        this.expenseFilter = expenseFilter;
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
            // This is null when no business type is stored, which makes getBusinessTypeId throw.
            // The generic catch then ends the task with a null result.
            BusinessType businessType = NortavanUtils.getInstance().getObjectFromSharedPreference(context, "SELECTED_BUSINESS_TYPE_OBJECT", BusinessType.class);

            RestTemplate restTemplate = NortavanRestTemplate.getInstance().getRestTemplate(context);

            HttpEntity<Object> entity = NortavanRestTemplate.getInstance().getEntity(context, accessToken);

            // Export everything in one page: page 1 with the largest possible page size
            ResponseEntity<CommonResponse> response = restTemplate.exchange(Constants.EXPORT_COMPLETED_EXPENSES_URL, HttpMethod.GET, entity, CommonResponse.class, businessType.getBusinessTypeId(), 1, Integer.MAX_VALUE, expenseFilter.getLogoSortType(), expenseFilter.getCompanySortType(), expenseFilter.getDateSortType(), expenseFilter.getAmountSortType(), expenseFilter.getExpenseSortType());

            // The body comes from the call above, whose eight URI variables fill
            // EXPORT_COMPLETED_EXPENSES_URL in order: business type id, page 1, page size
            // 2147483647, then the logo, company, date, amount and expense sort types.
            commonResponse = response.getBody();

        } catch (HttpClientErrorException e) {
            e.printStackTrace();
            // On 401 the login screen is opened, and the still-null result also triggers
            // onErrorListener.
            if (e.getStatusCode().equals(HttpStatus.UNAUTHORIZED)) {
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

        // For example, a body whose code equals SUCCESS_CODE shows the expense_export message. A
        // body with any other code is treated like a failed request and gets the generic error
        // string.
        if (commonresponse != null && commonresponse.getCode()==Constants.SUCCESS_CODE) {
            MyDialog.showToastCommonDailog(context, context.getResources().getString(R.string.expense_export));
        } else {
            resultCallBack.onErrorListener(context.getResources().getString(R.string.something_wrong));
        }
    }
}
