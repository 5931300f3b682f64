package com.selrinix.tellygo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.selrinix.tellygo.R;
import com.selrinix.tellygo.asynctask.RegistrationAsynctask;
import com.selrinix.tellygo.dto.LoginData;
import com.selrinix.tellygo.dto.User;
import com.selrinix.tellygo.interfaces.ResultCallBack;
import com.selrinix.tellygo.utils.Constants;

import in.nortavan.utils.NortavanDataBinding;
import in.nortavan.utils.NortavanUtils;

/**
 * Registration by email, or the end of a Google/Facebook sign-in the server does not know yet:
 * then "DATA" holds the social login, whose username, password and provider are sent along.
 */
public class SignUpActivity extends AppCompatActivity implements View.OnClickListener, ResultCallBack {

    private LinearLayout signUpLL;
    private LoginData socialData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up);
        signUpLL = (LinearLayout) findViewById(R.id.signUpLL);
        findViewById(R.id.signUpButton).setOnClickListener(this);

        // Null for a plain email sign-up. Every socialData check below switches between the two
        // flows.
        socialData = (LoginData) getIntent().getSerializableExtra(Constants.DATA);
        if (socialData != null) {
            String accessToken = getIntent().getStringExtra("accessToken");
            // A token already in the login wins. The "accessToken" extra only fills a blank one.
            if (TextUtils.isEmpty(socialData.getSocialAccessToken())) {
                socialData.setSocialAccessToken(accessToken);
            }
            // Prefills the form from the social profile; name and email can still be changed.
            NortavanDataBinding.getInstance().setValueToView(signUpLL, socialData.getUser());
            // The social id is the password, so there is none to type.
            findViewById(R.id.passwordET).setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        User form = new User();
        NortavanDataBinding.getInstance().getValueFromView(signUpLL, form);
        if (TextUtils.isEmpty(form.getName())) {
            onErrorListener(getResources().getString(R.string.enter_name));
        } else if (TextUtils.isEmpty(form.getEmail())) {
            onErrorListener(getResources().getString(R.string.email_hint));
        } else if (!NortavanUtils.getInstance().isValidEmail(form.getEmail())) {
            onErrorListener(getResources().getString(R.string.invalid_email));
        } else if (socialData == null && TextUtils.isEmpty(form.getPassword())) {
            onErrorListener(getResources().getString(R.string.enter_password));
        } else if (socialData == null && !NortavanUtils.getInstance().validatePassword(form.getPassword())) {
            onErrorListener(getResources().getString(R.string.invalid_password));
        } else {
            User user = form;
            if (socialData != null) {
                // Sends the social login object with its own credentials, taking only name and
                // email from the form.
                user = socialData;
                user.setName(form.getName());
                user.setEmail(form.getEmail());
            } else {
                // Email sign-up uses the email as the username.
                user.setUsername(form.getEmail());
            }
            if (NortavanUtils.getInstance().isNetworkAvailable(this)) {
                new RegistrationAsynctask(this, this, user).execute();
            }
        }
    }

    /**
     * The task has saved the token, the user and the business types: Home opens, and Login closes:
     * on RESULT_OK when it asked for this screen, else (a social sign-up) with the task Home clears.
     */
    @Override
    public void onResultListener(Object object) {
        // Success needs a non-empty access token. A LoginData without one leaves the screen open.
        if (object instanceof LoginData && !TextUtils.isEmpty(((LoginData) object).getAccessToken())) {
            setResult(RESULT_OK);
            startActivity(new Intent(this, HomeActivity.class).addFlags(socialData == null ? 0
                    : Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
            finish();
        }
    }

    @Override
    public void onResultListener(Object object, int status) {

    }

    @Override
    public void onErrorListener(Object object) {
        if (object != null) {
            Toast.makeText(this, object.toString(), Toast.LENGTH_SHORT).show();
        }
    }
}
