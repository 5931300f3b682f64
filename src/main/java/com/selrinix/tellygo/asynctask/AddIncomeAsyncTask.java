/*
 * Saves one income record to the server off the UI thread. It posts a new record when the income
 * has no id and puts an update when it has one, then hands the server's copy or an error message
 * to a ResultCallBack. The access token is read when the task is built. The selected business type
 * is read from shared preferences inside doInBackground. A progress dialog brackets the work
 * unless hideProgress is set. Any caught failure ends as a null result and an error callback, and
 * a 401 also sends the user to log in.
 */
package com.selrinix.tellygo.asynctask;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.selrinix.tellygo.R;
import com.selrinix.tellygo.dto.BusinessType;
import com.selrinix.tellygo.dto.Income;
import com.selrinix.tellygo.dto.User;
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

public class AddIncomeAsyncTask extends AsyncTask<Void, Void, Income> {

    private Context context;
    private ResultCallBack resultCallBack;
    private Income income;
    private ProgressDialog mdialog;
    private User user;
    private String accessToken;
    private boolean hideProgress;

    public AddIncomeAsyncTask(Context context, ResultCallBack resultCallBack, Income income) {
        this.context = context;
        this.resultCallBack = resultCallBack;
        this.income = income;
        accessToken = NortavanUtils.getInstance().getFromSharedPreference(context, "ACCESS_TOKEN");
    }

    public AddIncomeAsyncTask(Context context, ResultCallBack resultCallBack, Income income, boolean hideProgress) {
        this.context = context;
        this.resultCallBack = resultCallBack;
        this.income = income;
        this.hideProgress = hideProgress;
        accessToken = NortavanUtils.getInstance().getFromSharedPreference(context, "ACCESS_TOKEN");
    }

    @Override
    protected void onPreExecute() {
        // The three-argument constructor never sets hideProgress, so it stays false and the dialog
        // is shown.
        if (!hideProgress) {
            mdialog = MyDialog.showProgress(context);
        }
    }

    @Override
    protected Income doInBackground(Void... params) {
        try {
            BusinessType businessType = NortavanUtils.getInstance().getObjectFromSharedPreference(context, "SELECTED_BUSINESS_TYPE_OBJECT", BusinessType.class);
            // The caller's Income object is changed in place so it carries the currently selected
            // business type's id.
            income.setBusinessTypeId(businessType.getBusinessTypeId());


            RestTemplate restTemplate = NortavanRestTemplate.getInstance().getRestTemplate(context);
            HttpEntity<Object> requestEntity = NortavanRestTemplate.getInstance().getEntity(context, accessToken, income);

            String path = Constants.ADD_INCOME_URL;

            // A null incomeId picks ADD_INCOME_URL with POST, and a set incomeId picks
            // UPDATE_INCOME_URL with PUT. Both decisions test the same field, so the URL and the
            // method stay paired.
            if (income.getIncomeId() != null) {
                path = Constants.UPDATE_INCOME_URL;
            }

            HttpMethod httpMethod = income.getIncomeId() == null ? HttpMethod.POST : HttpMethod.PUT;



            ResponseEntity<Income> responseEntity = restTemplate.exchange(path, httpMethod, requestEntity, Income.class);
            if (responseEntity != null) {
                return responseEntity.getBody();
            }
        } catch (HttpClientErrorException httpException) {
            httpException.printStackTrace();
            // A 401 sends the user back to login. Other HTTP client errors are only printed and
            // lead to the generic error message.
            if (httpException.getStatusCode().equals(HttpStatus.UNAUTHORIZED)) {
                Utils.goForLogIn(context);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Income income) {
        if (mdialog != null && mdialog.isShowing()) {
            mdialog.dismiss();
        }
        // The callback gets the income returned by the server, not the object that was sent.
        if (income != null) {
            resultCallBack.onResultListener(income);
        } else {
            // Every failure path reaches here with null, so one generic message covers them all.
            resultCallBack.onErrorListener(context.getResources().getString(R.string.something_wrong));
        }
    }
}
