/*
 * Looks up a nearby location for the latitude and longitude saved in shared preferences and passes
 * it to the callback. The request goes through a REST template built with null credentials and
 * sends no access token entity. Any missing coordinate or request failure leaves the result null.
 * onPostExecute then reports a fixed message asking the user to enable location.
 */
package com.selrinix.tellygo.asynctask;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.selrinix.tellygo.dto.NearByLocation;
import com.selrinix.tellygo.interfaces.ResultCallBack;
import com.selrinix.tellygo.utils.Constants;
import com.selrinix.tellygo.utils.MyDialog;
import com.selrinix.tellygo.utils.Utils;

import in.nortavan.rest.NortavanRestTemplate;
import in.nortavan.utils.NortavanUtils;

import org.springframework.http.HttpStatus;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.RestTemplate;

public class GetNearByLocationAsynctask extends AsyncTask<Void, Void, NearByLocation> {

    private Context context;
    private ResultCallBack resultCallBack;
    private ProgressDialog mdialog;
    /**
     * No constructor sets this, so it stays false and onPreExecute always shows the dialog.
     */
    private boolean hideProgress;

    public GetNearByLocationAsynctask(Context context, ResultCallBack resultCallBack) {
        super();
        this.context = context;
        this.resultCallBack = resultCallBack;

    }

    @Override
    protected void onPreExecute() {
        if (!hideProgress) {
            mdialog = MyDialog.showProgress(context);
        }
    }

    @Override
    protected NearByLocation doInBackground(Void... params) {
        NearByLocation nearByLocation = null;
        String latitude = NortavanUtils.getInstance().getFromSharedPreference(context,
                "LATITUDE");
        String longitude = NortavanUtils.getInstance().getFromSharedPreference(context,
                "LONGITUDE");
        // If either coordinate is empty, no request is made and null is returned.
        if (!TextUtils.isEmpty(latitude) && !TextUtils.isEmpty(longitude)) {
            try {
                String URL = Constants.GET_NEARBY_LOCATION_URL;
                RestTemplate restTemplate = NortavanRestTemplate.getInstance(null, null)
                        .getRestTemplate(context);
                // Both coordinates fill a single URL placeholder as one string, for example
                // "12.9,77.6" from latitude "12.9" and longitude "77.6".
                nearByLocation = restTemplate.getForObject(URL, NearByLocation.class, latitude + "," + longitude);
            } catch (HttpClientErrorException e) {
                e.printStackTrace();
                // A 401 opens the login screen. The result stays null, so the location message is
                // still reported.
                if (e.getStatusCode().equals(HttpStatus.UNAUTHORIZED)) {
                    Utils.goForLogIn(context);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return nearByLocation;
    }

    @Override
    protected void onPostExecute(NearByLocation result) {
        if (mdialog != null && mdialog.isShowing()) {
            mdialog.dismiss();
        }
        if (result != null) {
            resultCallBack.onResultListener(result);
        } else {
            // Every null result, whether from missing coordinates or from a server or network
            // error, gets this same message.
            resultCallBack.onErrorListener("Please enable your location.");
        }

    }
}
