package com.selrinix.tellygo.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.selrinix.tellygo.R;
import com.selrinix.tellygo.utils.Constants;

import in.nortavan.utils.NortavanUtils;

/**
 * Shows a receipt full screen. "DATA" is a local file path, or the receipt's file id as digits.
 */
public class ImageViewActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_view);
        // For example "1234" becomes file id 1234L, while "/sdcard/r.jpg" stays a path. Null or
        // empty data is passed on unchanged.
        String data = getIntent().getStringExtra(Constants.DATA);
        // Like the expense form: a String is a path, a Long is a file id on the server.
        Object image = !TextUtils.isEmpty(data) && TextUtils.isDigitsOnly(data) ? Long.valueOf(data) : data;
        ImageLoader.getInstance().displayImage(NortavanUtils.getInstance().getImageFullPath(image, Constants.FILE_ID), (ImageView) findViewById(R.id.receiptIV));
    }
}
