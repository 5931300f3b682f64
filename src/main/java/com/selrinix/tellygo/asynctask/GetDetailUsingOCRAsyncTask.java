/*
 * Uploads an image to the OCR service as a multipart POST and stores the returned text in an
 * app-private file. onPreExecute shows a progress dialog. doInBackground uploads the image, writes
 * the file and returns its name. onPostExecute dismisses the dialog and reports either that name
 * or the ocr_failed message. The access token is taken from shared preferences when the task is
 * constructed.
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

import in.nortavan.rest.NortavanRestTemplate;
import in.nortavan.utils.NortavanUtils;

import java.io.FileOutputStream;

import org.springframework.core.io.FileSystemResource;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.RestTemplate;

/**
 * execute(imagePath, fileName): posts the image to the OCR service and writes the recognised text
 * into the app-private file fileName, then reports (fileName, 2002).
 */
public class GetDetailUsingOCRAsyncTask extends AsyncTask<String, Void, String> {

    private Context context;
    private ProgressDialog mdialog;
    private ResultCallBack resultCallBack;
    private String accessToken;

    public GetDetailUsingOCRAsyncTask(Context context, ResultCallBack resultCallBack) {
        this.context = context;
        this.resultCallBack = resultCallBack;
        accessToken = NortavanUtils.getInstance().getFromSharedPreference(context, "ACCESS_TOKEN");
    }

    @Override
    protected void onPreExecute() {
        mdialog = MyDialog.showProgress(context);
    }

    @Override
    protected String doInBackground(String... values) {
        try {
            // Passing fewer than two arguments throws ArrayIndexOutOfBoundsException here, and the
            // generic catch turns it into the ocr_failed message.
            String imagePath = values[0];
            String fileName = values[1];
            RestTemplate restTemplate = NortavanRestTemplate.getInstance().getRestTemplate(context, true);
            MultiValueMap<String, Object> multiValueMap = new LinkedMultiValueMap<String, Object>();
            // The only multipart part is named "file" and reads the image from imagePath. A
            // missing file fails during the exchange and also ends in ocr_failed.
            multiValueMap.add("file", new FileSystemResource(imagePath));
            HttpEntity<Object> entity = NortavanRestTemplate.getInstance()
                    .getEntity(context, accessToken, multiValueMap);
            ResponseEntity<String> response = restTemplate.exchange(Constants.OCR_URL,
                    HttpMethod.POST, entity, String.class);
            // A null response or null body becomes "", so an empty file is still written and the
            // task still reports success.
            String text = (response == null || response.getBody() == null) ? "" : response.getBody();
            // MODE_PRIVATE replaces any earlier file with this name, so running twice with the
            // same fileName keeps only the newest text.
            FileOutputStream fos = context.openFileOutput(fileName, Context.MODE_PRIVATE);
            try {
                fos.write(text.getBytes("UTF-8"));
            } finally {
                // Closing in finally releases the file even when the write throws. That exception
                // still reaches the catch below and the task yields null.
                fos.close();
            }
            return fileName;
        } catch (HttpClientErrorException e) {
            e.printStackTrace();
            if (e.getStatusCode().equals(HttpStatus.UNAUTHORIZED)) {
                // A 401 opens the login screen, and the caller is also told the OCR failed.
                Utils.goForLogIn(context);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(String result) {
        if (mdialog != null && mdialog.isShowing()) {
            mdialog.dismiss();
        }
        if (result != null) {
            resultCallBack.onResultListener(result, Constants.OCR_SUCCESS);
        } else {
            resultCallBack.onErrorListener(context.getResources().getString(R.string.ocr_failed));
        }
    }
}
