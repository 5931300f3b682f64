package com.facebook.login;

import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;

/** Answers the login screen LoginManager starts as Facebook would: a token result for the request it carries. */
public class FacebookLoginAnswer {

    public static Intent tokenResult(Intent started, String userId) {
        // Reads the request LoginManager put in the intent, so the token carries that request's
        // application id and permissions.
        LoginClient.Request request = started.getBundleExtra(LoginFragment.REQUEST_KEY)
                .getParcelable(LoginFragment.EXTRA_REQUEST);
        // The token text is built from userId: userId "42" gives "fb-token-42".
        AccessToken token = new AccessToken("fb-token-" + userId, request.getApplicationId(), userId,
                request.getPermissions(), null, AccessTokenSource.WEB_VIEW, null, null);
        return new Intent().putExtra(LoginFragment.RESULT_KEY, LoginClient.Result.createTokenResult(request, token));
    }
}
