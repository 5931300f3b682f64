/*
 * Uploads local files one by one in the background and collects their server file ids. The input
 * list may mix String paths and Long ids. Each non-empty path is posted as a multipart "file" part
 * to the upload endpoint, each Long is passed through unchanged, and anything else is skipped. The
 * ids go to the callback in input order, with requestType added when it is non-zero. Any exception
 * aborts the whole batch and reports a single upload-failed error.
 */
package com.selrinix.tellygo.asynctask;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.selrinix.tellygo.dto.AppFile;
import com.selrinix.tellygo.interfaces.ResultCallBack;
import com.selrinix.tellygo.utils.Constants;
import com.selrinix.tellygo.utils.MyDialog;
import com.selrinix.tellygo.utils.Utils;

import in.nortavan.rest.NortavanRestTemplate;
import in.nortavan.utils.NortavanUtils;

import java.util.ArrayList;
import java.util.List;

import org.springframework.core.io.FileSystemResource;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.RestTemplate;

public class UploadFileAsyncTask extends AsyncTask<String, String, List<Long>> {

    /**
     * Set on the UI thread when the user cancels the progress dialog; it is protected, so
     * subclasses can read it.
     */
    protected boolean isDialogCancled;
    private String userName;
    private String password;
    private Context context;
    private ProgressDialog mdialog;
    private List<Object> filePaths;
    private ResultCallBack resultcallBack;
    private String accessToken;
    /**
     * Left at 0 by the three-argument constructor, and 0 selects the single-argument
     * onResultListener.
     */
    private int requestType;

    public UploadFileAsyncTask(Context context,
                               ResultCallBack resultcallBack,
                               List<Object> list) {
        this.context = context;
        this.resultcallBack = resultcallBack;
        this.filePaths = list;
        accessToken = NortavanUtils.getInstance().getFromSharedPreference(context, "ACCESS_TOKEN");
    }

    public UploadFileAsyncTask(Context context,
                               ResultCallBack resultcallBack,
                               List<Object> list, int requestType) {
        this.context = context;
        this.resultcallBack = resultcallBack;
        this.filePaths = list;
        this.requestType = requestType;
        accessToken = NortavanUtils.getInstance().getFromSharedPreference(context, "ACCESS_TOKEN");
    }

    @Override
    protected void onPreExecute() {
        // The dialog is shown for every upload; this task takes no flag to hide it.
        mdialog = MyDialog.showProgress(context);
        mdialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                isDialogCancled = true;
            }
        });
    }

    @Override
    protected List<Long> doInBackground(String... values) {

        try {
            List<Long> fileIds = new ArrayList<>();

            // Strings are local paths to upload; Longs are ids of already uploaded files
            for (Object filePath : filePaths) {

                if(filePath instanceof String) {
                    // An empty path is skipped without a request and adds no id.
                    if(filePath instanceof String && TextUtils.isEmpty(filePath.toString())) continue;

                    RestTemplate restTemplate = NortavanRestTemplate.getInstance(userName,
                            accessToken).getRestTemplate(context, true);
                    MultiValueMap<String, Object> multiValueMap = new LinkedMultiValueMap<String, Object>();
                    // The resource points at the path; if the file cannot be read, the exchange
                    // throws and the whole batch fails, dropping ids already collected.
                    multiValueMap.add("file", new FileSystemResource(filePath.toString()));
                    HttpEntity<Object> entity = NortavanRestTemplate.getInstance()
                            .getEntity(context, accessToken, multiValueMap);
                    // The trailing multiValueMap fills URI template variables; the multipart body
                    // travels in entity.
                    ResponseEntity<AppFile> response = restTemplate.exchange(Constants.UPLOAD_FILE_URL,
                            HttpMethod.POST, entity, AppFile.class,
                            multiValueMap);

                    if (response != null) {
                        AppFile appFile = response.getBody();
                        // A response without a body adds no id, so the result can be shorter than
                        // the input: three paths with one empty body give two ids.
                        if (appFile != null) {
                            fileIds.add(appFile.getFileId());
                        }
                    }

                } else if(filePath instanceof Long){
                    // Ids of files uploaded earlier keep their place among the new ones: ["a.jpg",
                    // 7L] gives [id of a.jpg, 7].
                    fileIds.add((Long) filePath);
                }
            }
            return fileIds;
        } catch (HttpClientErrorException e) {
            e.printStackTrace();
            if (e.getStatusCode().equals(HttpStatus.UNAUTHORIZED)) {
                Utils.goForLogIn(context);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The null return discards any ids gathered before the failure, so callers never receive a
        // partial list.
        return null;
    }

    @Override
    protected void onPostExecute(List<Long> result) {

        if (mdialog != null && mdialog.isShowing()) {
            mdialog.dismiss();
        }

        if (result != null) {
            // A non-zero requestType lets one callback tell several uploads apart through the
            // two-argument overload.
            if(requestType == 0) {
                resultcallBack.onResultListener(result);
            } else {
                resultcallBack.onResultListener(result, requestType);
            }
        } else {
            resultcallBack.onErrorListener("File upload failed. Please try again.");
        }
    }
}
