/*
 * Drives sign-in by email and password, Facebook or Google, plus a forgot-password request and a
 * link to sign-up. Each path gathers credentials, records the chosen method under the shared
 * preference key LOGIN_TYPE, and starts an async task that has this activity as its callback.
 * Results come back through onResultListener, where a LoginData with a non-empty access token
 * opens HomeActivity and a CommonResponse reports the forgot-password outcome. Facebook and Google
 * replies arrive through onActivityResult, which passes them to the Facebook callback manager or
 * to handleSignInResult. onCreate must run first, since it creates the callback manager, the
 * Google client and the REST template setup that the tasks use.
 */
package com.selrinix.tellygo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.Profile;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.selrinix.tellygo.R;
import com.selrinix.tellygo.asynctask.FacebookValidateAsynctask;
import com.selrinix.tellygo.asynctask.ForgotPasswordAsynctask;
import com.selrinix.tellygo.asynctask.GoogleLoginValidateAsynctask;
import com.selrinix.tellygo.asynctask.LoginAsynctask;
import com.selrinix.tellygo.dto.LoginData;
import com.selrinix.tellygo.dto.User;
import com.selrinix.tellygo.interfaces.OnEventListener;
import com.selrinix.tellygo.interfaces.ResultCallBack;
import com.selrinix.tellygo.utils.Constants;
import com.selrinix.tellygo.utils.MyDialog;

import in.nortavan.image.NortavanImage;
import in.nortavan.rest.CommonResponse;
import in.nortavan.rest.NortavanRestTemplate;
import in.nortavan.utils.NortavanDataBinding;
import in.nortavan.utils.NortavanUtils;

import java.util.Arrays;

import org.json.JSONObject;

/**
 * Acts as the click handler for every button, the result and error sink for the async tasks, the
 * Google connection-failure listener and the event listener for the forgot-password dialog.
 */
public class LoginActivity extends AppCompatActivity implements View.OnClickListener, ResultCallBack, GoogleApiClient.OnConnectionFailedListener, OnEventListener {

    /**
     * Request code that onActivityResult uses to tell a Google sign-in reply apart from Facebook
     * and sign-up replies.
     */
    private static final int RC_SIGN_IN = 9001;
    private LinearLayout activity_login;
    private CallbackManager callbackManager;
    /**
     * Reused on each email login click; getValueFromView overwrites its fields from the current
     * contents of the layout.
     */
    private User loginData;
    private GoogleApiClient mGoogleApiClient;
    /**
     * Runs only after onActivityResult forwards a Facebook reply to callbackManager, so it is
     * registered in onClick before any reply can arrive.
     */
    private FacebookCallback<LoginResult> resultFacebookCallback = new FacebookCallback<LoginResult>() {
        @Override
        public void onSuccess(final LoginResult loginResult) {

            AccessToken accessToken = loginResult.getAccessToken();
            Profile profile = Profile.getCurrentProfile();

            GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
                @Override
                public void onCompleted(JSONObject object, GraphResponse response) {

                    AccessToken accessToken = loginResult.getAccessToken();
                    Profile profile = Profile.getCurrentProfile();

                    // The Facebook user id serves as both username and password, and the token
                    // goes along so the server can check it.
                    LoginData loginData = new LoginData();
                    loginData.setUsername(accessToken.getUserId());
                    loginData.setPassword(accessToken.getUserId());
                    loginData.setSocialAccessToken(accessToken.getToken());
                    loginData.setSocialProvider("facebook");

                    // If the Graph request fails, validation still goes ahead, just without email
                    // and name.
                    if (response.getError() == null) {
                        String email = object.optString("email");
                        String name = object.optString("name");
                        String pictureJson = object.optString("picture");
                        loginData.setEmail(email);
                        loginData.setName(name);
                    }

                    // With no network the task is not started and no message is shown.
                    if (NortavanUtils.getInstance().isNetworkAvailable(LoginActivity.this)) {
                        new FacebookValidateAsynctask(LoginActivity.this, LoginActivity.this, loginData, accessToken.getToken()).execute();
                    }

                }
            });
            Bundle parameters = new Bundle();
            // Asks Graph for the profile fields whose email and name are read back in onCompleted.
            parameters.putString("fields", "email,id,name,gender,picture,cover,birthday");
            request.setParameters(parameters);
            GraphRequest.executeBatchAsync(request);

        }

        @Override
        public void onCancel() {
            Log.d("TAG", "Hi");
            onErrorListener("facebook login failed");
        }

        @Override
        public void onError(FacebookException e) {
            Log.d("TAG", "Hi");
            onErrorListener("facebook login failed");
            // When Facebook reports a different signed-in user, logs out and re-runs the Facebook
            // branch of onClick with a bare View carrying that button's id, because onClick reads
            // only the id.
            if (e.getMessage() != null && e.getMessage().equalsIgnoreCase("User logged in as different Facebook user.")) {
                LoginManager.getInstance().logOut();
                View view = new View(LoginActivity.this);
                view.setId(R.id.facbookButton);
                onClick(view);
            }
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Must exist before any Facebook login, because onClick registers the callback on it and
        // onActivityResult forwards replies to it.
        callbackManager = CallbackManager.Factory.create();

        activity_login = (LinearLayout) findViewById(R.id.activity_login);

        // Target object for getValueFromView on each login click.
        loginData = new User();

        Button loginButton = (Button) findViewById(R.id.loginButton);
        loginButton.setOnClickListener(this);
        Button facbookButton = (Button) findViewById(R.id.facbookButton);
        facbookButton.setOnClickListener(this);
        TextView forgotPasswordTV = (TextView) findViewById(R.id.forgotPasswordTV);
        forgotPasswordTV.setOnClickListener(this);
        findViewById(R.id.googleButton).setOnClickListener(this);
        findViewById(R.id.signUpTV).setOnClickListener(this);


        initGoogle();
        NortavanImage.getInstance();
        // Sets the server host and port before any of the async tasks that talk to it can be
        // started.
        NortavanRestTemplate.getInstance().init(Constants.HOST_NAME, Constants.PORT_NO);
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        NortavanImage.verifyStoragePermissions(this);

    }

    /**
     * The client is auto-managed with this activity, so the library connects and disconnects it
     * along with the activity's lifecycle.
     */
    private void initGoogle() {
        // Configure sign-in to request the user's ID, email address, and basic
        // profile. ID and basic profile are included in DEFAULT_SIGN_IN.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestIdToken("YOUR_SERVER_CLIENT_ID.apps.googleusercontent.com")
                .build();
        // Build a GoogleApiClient with access to the Google Sign-In API and the
        // options specified by gso.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this, this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.forgotPasswordTV:
                MyDialog.showForgotDailog(this, this);
                break;
            case R.id.loginButton:
                // Email login clears LOGIN_TYPE, while the social buttons set it to GOOGLE_LOGIN
                // or FB_LOGIN.
                NortavanUtils.getInstance().saveToSharedPreference(LoginActivity.this, "LOGIN_TYPE", null);
                NortavanDataBinding.getInstance().getValueFromView(activity_login, loginData);
                // Checks run in order and stop at the first failure: empty email or empty password
                // shows a toast, a malformed email or password shows the inline error, and only
                // valid input hides it and sends the request.
                if (TextUtils.isEmpty(loginData.getEmail())) {
                    onErrorListener(getResources().getString(R.string.email_hint));
                } else if (TextUtils.isEmpty(loginData.getPassword())) {
                    onErrorListener(getResources().getString(R.string.enter_password));
                } else if (!NortavanUtils.getInstance().isValidEmail(loginData.getEmail())) {
                    ((TextView) findViewById(R.id.errorMsg)).setVisibility(View.VISIBLE);
                } else if (!NortavanUtils.getInstance().validatePassword(loginData.getPassword())) {
                    ((TextView) findViewById(R.id.errorMsg)).setVisibility(View.VISIBLE);
                } else {
                    ((TextView) findViewById(R.id.errorMsg)).setVisibility(View.INVISIBLE);
                    if (NortavanUtils.getInstance().isNetworkAvailable(this)) {
                        new LoginAsynctask(this, this, loginData.getEmail(), loginData.getPassword()).execute();
                    }
                }
                break;
            case R.id.googleButton:
                NortavanUtils.getInstance().saveToSharedPreference(LoginActivity.this, "LOGIN_TYPE", "GOOGLE_LOGIN");
                Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
                startActivityForResult(signInIntent, RC_SIGN_IN);
                break;
            case R.id.facbookButton:

                NortavanUtils.getInstance().saveToSharedPreference(LoginActivity.this, "LOGIN_TYPE", "FB_LOGIN");
                // Starts the Facebook login UI with friends and email read permissions; its reply
                // comes back through onActivityResult.
                LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("user_friends", "email"));
                LoginManager.getInstance().registerCallback(callbackManager, resultFacebookCallback);
                break;
            case R.id.signUpTV:
                NortavanUtils.getInstance().saveToSharedPreference(LoginActivity.this, "LOGIN_TYPE", null);
                Intent intent = new Intent(LoginActivity.this, SignUpActivity.class);
                startActivityForResult(intent, Constants.SCREEN_REQUEST_CODE);
                break;

        }

    }

    /**
     * Handles login tasks, which return LoginData, and the forgot-password task, which returns
     * CommonResponse; any other object is ignored.
     */
    @Override
    public void onResultListener(Object obj) {
        if (obj instanceof LoginData) {
            LoginData loginData = (LoginData) obj;
            // A LoginData without an access token leaves the user on this screen with no message.
            if (!TextUtils.isEmpty(loginData.getAccessToken())) {
                startActivity(new Intent(LoginActivity.this, HomeActivity.class));
                finish();
            }
        } else if (obj instanceof CommonResponse) {
            CommonResponse response = (CommonResponse) obj;
            // A 200 shows the success string; any other code shows the server's own message
            // through the same toast path.
            if (response.getCode() == 200) {
                onErrorListener(getResources().getString(R.string.forgot_password_success));
            } else {
                onErrorListener(response.getMessage());
            }
        }
    }

    @Override
    public void onResultListener(Object obj, int status) {

    }

    @Override
    public void onErrorListener(Object error) {
        // Every user-facing message, success ones included, goes through this toast; null is
        // dropped silently.
        if (error != null) {
            Toast.makeText(this, error.toString(), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // An OK result from the sign-up screen closes this one; every other OK result is handed to
        // the Facebook callback manager.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case Constants.SCREEN_REQUEST_CODE:
                    finish();
                    break;
                default:
                    callbackManager.onActivityResult(requestCode, resultCode, data);
                    break;

            }
        }
        // Checked apart from the result code, so Google replies reach handleSignInResult whether
        // or not they are OK.
        if (requestCode == RC_SIGN_IN) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            handleSignInResult(result);
        }
    }

    /**
     * Unsuccessful sign-ins are ignored; on success the Google account id is used as both username
     * and password, together with the id token.
     */
    private void handleSignInResult(GoogleSignInResult result) {
        if (result.isSuccess()) {
            GoogleSignInAccount acct = result.getSignInAccount();
            String token = acct.getIdToken();
            LoginData loginData = new LoginData();
            loginData.setPassword(acct.getId());
            loginData.setName(acct.getDisplayName());
            loginData.setEmail(acct.getEmail());
            loginData.setUsername(acct.getId());
            loginData.setSocialProvider("google");
            loginData.setSocialAccessToken(acct.getIdToken());
            // Without an id token or a network nothing is sent.
            if (token != null && NortavanUtils.getInstance().isNetworkAvailable(this)) {
                new GoogleLoginValidateAsynctask(this, this, loginData).execute();
            }
        }
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    @Override
    public void onEvent(int eventCode) {

    }

    @Override
    public void onEvent(int eventCode, Object obj) {
        // The forgot-password dialog is given this activity as its listener; a SUCCESS event
        // carrying a String starts the reset request with that string as the email.
        if (eventCode == Constants.SUCCESS) {
            if (obj instanceof String) {
                String email = (String) obj;
                new ForgotPasswordAsynctask(this, this, email).execute();
            }
        }
    }

}
