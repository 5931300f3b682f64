package com.selrinix.tellygo.activity;

import android.content.Intent;
import android.support.v7.app.AppCompatActivity;

import com.selrinix.tellygo.utils.Constants;

/**
 * Host base: holds the selected business type's name and tells Home whether to show its shadow
 * overlay.
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * Home keeps this empty rather than null when no type is selected, and its emptiness drives
     * the shadow overlay.
     */
    public String headerTitle;

    public void sendShadowBroadcast(boolean showShadow) {
        Intent intent = new Intent(Constants.REFRESH_SHADOW);
        intent.putExtra(Constants.DATA, showShadow);
        sendBroadcast(intent);
    }
}
