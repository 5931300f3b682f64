/*
 * Updates an expense type with an HTTP PUT in the background. Before sending, it stamps the
 * expense type with the id of the business type stored under "SELECTED_BUSINESS_TYPE_OBJECT". The
 * returned bean is cached under "EXPENSE_TYPES_BEAN", and success reaches the callback as the sent
 * expenseType with Constants.UPDATED. When a RestTenplateErrorResponse carrying an error response
 * is thrown, its code is kept in responseCode, so onPostExecute can show the already-exists
 * message instead of the generic one. The token is read in the constructor, and the dialog appears
 * unless hideProgress is passed as true.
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

public class UpdateExpenseTypeAsyncTask extends AsyncTask<Void, Void, ExpenseTypeBean> {

    private ExpenseType expenseType;

    private String accessToken;

    private Context context;

    private ProgressDialog mdialog;

    private ResultCallBack resultCallBack;

    private boolean hideProgress;

    /** The app code of the server's refusal (such as a name that already exists); 0 for any other failure. */
    private int responseCode;

    public UpdateExpenseTypeAsyncTask(Context context, ResultCallBack resultCallBack, ExpenseType expenseType) {
        this.context = context;
        this.resultCallBack = resultCallBack;
        this.expenseType = expenseType;
        accessToken = NortavanUtils.getInstance().getFromSharedPreference(context, "ACCESS_TOKEN");
    }

    public UpdateExpenseTypeAsyncTask(Context context, ResultCallBack resultCallBack,
                                      ExpenseType expenseType, boolean hideProgress) {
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
            // If the stored lookup yields null, the next line throws NullPointerException, which
            // the generic catch handles with responseCode left at 0.
            BusinessType businessType = NortavanUtils.getInstance()
                    .getObjectFromSharedPreference(context, "SELECTED_BUSINESS_TYPE_OBJECT",
                            BusinessType.class);
            // This mutates the caller's expenseType, the same object later passed to
            // onResultListener, so the caller sees the business type id set.
            expenseType.setBusinessTypeId(businessType.getBusinessTypeId());
            RestTemplate restTemplate = NortavanRestTemplate.getInstance().getRestTemplate(context);
            HttpEntity<Object> entity = NortavanRestTemplate.getInstance().getEntity(context, accessToken, expenseType);
            ResponseEntity<ExpenseTypeBean> responseEntity = restTemplate.exchange(Constants.UPDATE_EXPENSE_TYPE_URL,
                    HttpMethod.PUT, entity, ExpenseTypeBean.class);
            ExpenseTypeBean typesBean = null;
            // An empty body leaves typesBean null and the task reports failure, with responseCode
            // still 0.
            if (responseEntity != null) {
                typesBean = responseEntity.getBody();
                NortavanUtils.getInstance().saveObjectToSharedPreference(context,
                        "EXPENSE_TYPES_BEAN", typesBean);
            }
            return typesBean;
        } catch (HttpClientErrorException e) {
            e.printStackTrace();
            // Only a 401 sends the user to the login screen; other client errors leave
            // responseCode at 0.
            if (e.getStatusCode().equals(HttpStatus.UNAUTHORIZED)) {
                Utils.goForLogIn(context);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Only a RestTenplateErrorResponse that reaches this catch and carries an error
            // response sets responseCode; any other exception leaves it at 0.
            if (e instanceof RestTenplateErrorResponse && ((RestTenplateErrorResponse) e).getErrorResponse() != null) {
                // A server code of 0 cannot be told apart from no code and still maps to the
                // generic message.
                responseCode = ((RestTenplateErrorResponse) e).getErrorResponse().getCode();
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(ExpenseTypeBean result) {
        if (mdialog != null && mdialog.isShowing()) {
            mdialog.dismiss();
        }
        if (result != null) {
            resultCallBack.onResultListener(expenseType, Constants.UPDATED);
        } else {
            // Any non-zero code selects already_exist (a code of 5 does too), and 0 selects
            // something_wrong.
            resultCallBack.onErrorListener(context.getResources().getString(responseCode != 0 ? R.string.already_exist : R.string.something_wrong));
        }
    }
}
