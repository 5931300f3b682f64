/*
 * Deletes one expense on the server with an authenticated DELETE request and reports the outcome
 * to a ResultCallBack. The constructor reads the stored access token. onPreExecute shows a
 * progress dialog on the UI thread, doInBackground sends the request, and onPostExecute dismisses
 * the dialog and chooses which callback to call. Every failure path leaves the result null, so the
 * caller receives onErrorListener with the generic error string.
 */
package com.selrinix.tellygo.asynctask;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.selrinix.tellygo.R;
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

public class DeleteExpenseAsyncTask extends AsyncTask<Void, Void, CommonResponse> {

    private Context context;
    private ProgressDialog mdialog;
    private Long expenseId;
    private String accessToken;
    private ResultCallBack resultCallBack;
    private boolean hideProgress;
    private Long businessTypeId;

    public DeleteExpenseAsyncTask(Context context, ResultCallBack resultCallBack, Long expenseId) {
        this.context = context;
        this.resultCallBack = resultCallBack;
        this.expenseId = expenseId;
        // The token is read once, here, so a token saved after this task is created is not used by
        // this instance.
        accessToken = NortavanUtils.getInstance().getFromSharedPreference(context, "ACCESS_TOKEN");
    }

    @Override
    protected void onPreExecute() {
        // mdialog stays null when hideProgress is true, which is why onPostExecute null-checks it
        // before dismissing.
        if (!hideProgress)
            mdialog = MyDialog.showProgress(context);
    }

    @Override
    protected CommonResponse doInBackground(Void... params) {
        CommonResponse commonResponse = null;
        try {
            RestTemplate restTemplate = NortavanRestTemplate.getInstance().getRestTemplate(context);

            HttpEntity<Object> entity = NortavanRestTemplate.getInstance().getEntity(context, accessToken);

            // expenseId is the single URI variable and fills the only placeholder of
            // DELETE_EXPENSE_URL.
            ResponseEntity<CommonResponse> response = restTemplate.exchange(Constants.DELETE_EXPENSE_URL, HttpMethod.DELETE, entity, CommonResponse.class, expenseId);

            if (response != null) {
                commonResponse = response.getBody();
            }
        } catch (HttpClientErrorException e) {
            e.printStackTrace();
            // On 401 the user is sent to log in, but commonResponse is still null, so
            // onPostExecute also reports the error string.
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

        // Any non-null body counts as success, and its code field is not inspected here, unlike in
        // the export tasks.
        if (commonresponse != null) {
            resultCallBack.onResultListener(commonresponse);
        }else {
            resultCallBack.onErrorListener(context.getResources().getString(R.string.something_wrong));
        }
    }
}
