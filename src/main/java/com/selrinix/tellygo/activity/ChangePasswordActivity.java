/*
 * Collects the current password, a new password and its confirmation, checks them in order, and
 * sends them to the server through ChangePasswordAsynctask, which reports back through this
 * class's ResultCallBack methods. The first failing check shows its message as a toast and stops.
 * A successful change shows a confirmation and closes the screen.
 */
package com.selrinix.tellygo.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.selrinix.tellygo.R;
import com.selrinix.tellygo.asynctask.ChangePasswordAsynctask;
import com.selrinix.tellygo.dto.LoginData;
import com.selrinix.tellygo.interfaces.ResultCallBack;

import in.nortavan.utils.NortavanUtils;

/**
 * Current password, new password and its confirmation; the new one must match and be valid.
 */
public class ChangePasswordActivity extends AppCompatActivity implements View.OnClickListener, ResultCallBack {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        findViewById(R.id.changePasswordButton).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        String currentPassword = ((EditText) findViewById(R.id.currentPasswordET)).getText().toString();
        String newPassword = ((EditText) findViewById(R.id.newPasswordET)).getText().toString();
        String confirmPassword = ((EditText) findViewById(R.id.confirmPasswordET)).getText().toString();
        // Only the first problem is shown: an empty current or new password, then an invalid new
        // password, then a confirmation that differs. An empty confirmation fails the equality
        // check, because the new password is already known to be non-empty.
        if (TextUtils.isEmpty(currentPassword) || TextUtils.isEmpty(newPassword)) {
            onErrorListener(getResources().getString(R.string.enter_password));
        } else if (!NortavanUtils.getInstance().validatePassword(newPassword)) {
            onErrorListener(getResources().getString(R.string.invalid_password));
        } else if (!newPassword.equals(confirmPassword)) {
            onErrorListener(getResources().getString(R.string.password_mismatch));
        } else if (NortavanUtils.getInstance().isNetworkAvailable(this)) {
            new ChangePasswordAsynctask(this, this, currentPassword, newPassword).execute();
        }
    }

    @Override
    public void onResultListener(Object object) {
        // Only a LoginData result counts as success; any other object is ignored and the screen
        // stays open.
        if (object instanceof LoginData) {
            // The error listener is reused just to toast the success message before finishing.
            onErrorListener(getResources().getString(R.string.password_changed));
            finish();
        }
    }

    @Override
    public void onResultListener(Object object, int status) {

    }

    @Override
    public void onErrorListener(Object object) {
        // A null error is ignored, so no empty toast appears.
        if (object != null) {
            Toast.makeText(this, object.toString(), Toast.LENGTH_SHORT).show();
        }
    }
}
