/*
 * Fetches the donut chart slices for the selected business type between two dates, from either the
 * expense or the income endpoint. The constructor keeps the choice, the dates and the access
 * token. doInBackground reads the business type from shared preferences and sends a GET.
 * onPostExecute closes the progress dialog and passes the list to the ResultCallBack, or sends the
 * something_wrong message if null came back. An answer with no slices is an empty list, not an
 * error.
 */
package com.selrinix.tellygo.asynctask;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.selrinix.tellygo.R;
import com.selrinix.tellygo.dto.BusinessType;
import com.selrinix.tellygo.dto.KeyValue;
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

public class GetDonutAsyncTask extends AsyncTask<Void, Void, List<KeyValue>> {
    private Context context;
    private ProgressDialog mdialog;
    private ResultCallBack resultCallBack;
    /**
     * Picks the endpoint: true uses GET_DONUT_EXPENSE_URL and false uses GET_DONUT_INCOME_URL.
     */
    private boolean isExpense;
    /**
     * Both dates are sent exactly as given. Nothing here parses them or checks their format.
     */
    private String fromDate, toDate;
    private String accessToken;

    public GetDonutAsyncTask(Context context, ResultCallBack resultCallBack, boolean isExpense,
                             String fromDate, String toDate) {
        this.context = context;
        this.resultCallBack = resultCallBack;
        this.isExpense = isExpense;
        this.fromDate = fromDate;
        this.toDate = toDate;
        accessToken = NortavanUtils.getInstance().getFromSharedPreference(context,
                "ACCESS_TOKEN");
    }

    @Override
    protected void onPreExecute() {
        mdialog = MyDialog.showProgress(context);
    }

    @Override
    protected List<KeyValue> doInBackground(Void... params) {
        try {
            // A missing selection is null here. The getBusinessTypeId call then throws inside the
            // try, and the run ends with the generic error.
            BusinessType selectedBusinessType = NortavanUtils.getInstance().getObjectFromSharedPreference(context,
                    "SELECTED_BUSINESS_TYPE_OBJECT",
                    BusinessType.class);
            RestTemplate restTemplate = NortavanRestTemplate.getInstance().getRestTemplate(context);
            HttpEntity<Object> request = NortavanRestTemplate.getInstance().getEntity(context, accessToken);
            String url = isExpense ? Constants.GET_DONUT_EXPENSE_URL : Constants.GET_DONUT_INCOME_URL;

            ResponseEntity<KeyValue[]> responseEntity = restTemplate.exchange(url, HttpMethod.GET, request,
                    KeyValue[].class, selectedBusinessType.getBusinessTypeId(), fromDate, toDate);
            // A null body leaves this list empty, so the caller gets an empty chart rather than
            // the error message.
            List<KeyValue> keyValues = new ArrayList<KeyValue>();
            if (responseEntity != null) {
                KeyValue[] dataArr = responseEntity.getBody();
                if (dataArr != null) {
                    for (KeyValue keyValue : dataArr) {
                        keyValues.add(keyValue);
                    }
                }
            }
            return keyValues;
        } catch (HttpClientErrorException e) {
            e.printStackTrace();
            if (e.getStatusCode().equals(HttpStatus.UNAUTHORIZED)) {
                // A 401 opens the login screen and also returns null, so the error callback fires
                // as well.
                Utils.goForLogIn(context);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(List<KeyValue> result) {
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
