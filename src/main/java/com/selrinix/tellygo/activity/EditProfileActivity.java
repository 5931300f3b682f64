/*
 * Loads the stored user into the form, lets the user edit it, checks the name and email, and saves
 * it through EditProfileAsynctask. On success the user returned by the server replaces the stored
 * one and the screen closes. NortavanDataBinding links the form and the same User instance in both
 * directions: the views are filled from it at start, and it is filled from the views on each save
 * tap.
 */
package com.selrinix.tellygo.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.selrinix.tellygo.R;
import com.selrinix.tellygo.asynctask.EditProfileAsynctask;
import com.selrinix.tellygo.dto.LoginData;
import com.selrinix.tellygo.dto.User;
import com.selrinix.tellygo.interfaces.ResultCallBack;
import com.selrinix.tellygo.utils.Constants;
import com.selrinix.tellygo.utils.Utils;

import in.nortavan.utils.NortavanDataBinding;
import in.nortavan.utils.NortavanUtils;

/**
 * Edits the stored user's name, email and mobile and saves them on the server.
 */
public class EditProfileActivity extends AppCompatActivity implements View.OnClickListener, ResultCallBack {

    private LinearLayout editProfileLL;
    private User user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_profile);
        editProfileLL = (LinearLayout) findViewById(R.id.editProfileLL);
        findViewById(R.id.saveProfileButton).setOnClickListener(this);
        user = Utils.getUser(this);
        // With no stored user an empty one is bound, so the form opens blank instead of failing.
        if (user == null) {
            user = new User();
        }
        NortavanDataBinding.getInstance().setValueToView(editProfileLL, user);
    }

    @Override
    public void onClick(View view) {
        // Copies what was typed back into the user object, so the checks below see the current
        // form.
        NortavanDataBinding.getInstance().getValueFromView(editProfileLL, user);
        // Only the name and a well-formed email are checked; the other fields are sent as typed.
        if (TextUtils.isEmpty(user.getName())) {
            onErrorListener(getResources().getString(R.string.enter_name));
        } else if (TextUtils.isEmpty(user.getEmail())) {
            onErrorListener(getResources().getString(R.string.email_hint));
        } else if (!NortavanUtils.getInstance().isValidEmail(user.getEmail())) {
            onErrorListener(getResources().getString(R.string.invalid_email));
        } else if (NortavanUtils.getInstance().isNetworkAvailable(this)) {
            new EditProfileAsynctask(this, this, user).execute();
        }
    }

    @Override
    public void onResultListener(Object object) {
        if (object instanceof LoginData) {
            // The stored user is replaced with the one the server returned, not with the local
            // edited copy.
            NortavanUtils.getInstance().saveObjectToSharedPreference(this, Constants.USER, ((LoginData) object).getUser());
            onErrorListener(getResources().getString(R.string.profile_updated));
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
