/*
 * Loads the completed expenses of the business type saved as SELECTED_BUSINESS_TYPE_OBJECT,
 * ordered by the five sort fields of an ExpenseFilter, and hands them to a ResultCallBack. The
 * access token is read from shared preferences when the task is built. The request runs in
 * doInBackground, and onPostExecute closes the optional progress dialog before reporting. An empty
 * answer becomes an empty list delivered to onResultListener. Only a thrown error produces null
 * and the something_wrong message.
 */
package com.selrinix.tellygo.asynctask;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.selrinix.tellygo.R;
import com.selrinix.tellygo.dto.BusinessType;
import com.selrinix.tellygo.dto.ExpenseFilter;
import com.selrinix.tellygo.dto.ExpenseResponse;
import com.selrinix.tellygo.interfaces.ResultCallBack;
import com.selrinix.tellygo.utils.Constants;
import com.selrinix.tellygo.utils.MyDialog;
import com.selrinix.tellygo.utils.Utils;

import in.nortavan.rest.NortavanRestTemplate;
import in.nortavan.utils.NortavanUtils;

import java.util.ArrayList;
import java.util.List;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.RestTemplate;

public class GetCompletedExpenseAsyncTask extends AsyncTask<Void, Void, List<ExpenseResponse>> {

    private Context context;
    private ProgressDialog mdialog;
    private ResultCallBack resultCallBack;
    /**
     * When this is true no dialog is created, so mdialog stays null and onPostExecute skips the
     * dismiss.
     */
    private boolean hideProgress;
    private ExpenseFilter expenseFilter;
    private String accessToken;

    public GetCompletedExpenseAsyncTask(Context context, ResultCallBack resultCallBack, ExpenseFilter expenseFilter,
                                        boolean hideProgress) {
        this.context = context;
        this.hideProgress = hideProgress;
        this.resultCallBack = resultCallBack;
        this.expenseFilter = expenseFilter;
        // The token is read once, on the thread that builds the task. A token saved after
        // construction is not used by this run.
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
    protected List<ExpenseResponse> doInBackground(Void... params) {
        try {
            // If nothing is stored this is null. The getBusinessTypeId call below then throws
            // inside the try, and the generic catch turns it into the something_wrong error.
            BusinessType selectedBusinessType = NortavanUtils.getInstance().getObjectFromSharedPreference(context,
                    "SELECTED_BUSINESS_TYPE_OBJECT",
                    BusinessType.class);
            RestTemplate restTemplate = NortavanRestTemplate.getInstance().getRestTemplate(context);
            HttpEntity<Object> request = NortavanRestTemplate.getInstance().getEntity(context, accessToken);
            // The URI variables fill the template's placeholders by position: business type id, 1,
            // Integer.MAX_VALUE, then the logo, company, date, amount and expense sort types.
            // Their order must match GET_COMPLETED_EXPENSES_URL.
            ResponseEntity<ExpenseResponse[]> responseEntity = restTemplate
                    .exchange(Constants.GET_COMPLETED_EXPENSES_URL, HttpMethod.GET, request, ExpenseResponse[].class,
                            selectedBusinessType.getBusinessTypeId(), 1, Integer.MAX_VALUE,
                            expenseFilter.getLogoSortType(), expenseFilter.getCompanySortType(), expenseFilter.getDateSortType(),
                            expenseFilter.getAmountSortType(), expenseFilter.getExpenseSortType());
            // Starting from an empty list keeps "no expenses" apart from failure. A null body
            // still returns this empty list, not null.
            List<ExpenseResponse> expenses = new ArrayList<ExpenseResponse>();
            if (responseEntity != null) {
                ExpenseResponse[] dataArr = responseEntity.getBody();
                if (dataArr != null) {
                    for (ExpenseResponse expenseResponse : dataArr) {
                        expenses.add(expenseResponse);
                    }
                }
            }
            return expenses;
        } catch (HttpClientErrorException e) {
            e.printStackTrace();
            // A 401 opens the login screen. The task still returns null, so the callback also gets
            // the something_wrong error.
            if (e.getStatusCode().equals(HttpStatus.UNAUTHORIZED)) {
                Utils.goForLogIn(context);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(List<ExpenseResponse> result) {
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
