// Stand-in for Google Play services' GoogleSignInApi (not served by any reachable registry): sign-in is a plain intent answered with the account in its extras.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

public class GoogleSignInApi {

    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.SIGN_IN";

    /**
     * Ignores the client; the real API uses the client's sign-in options.
     */
    public Intent getSignInIntent(GoogleApiClient client) {
        return new Intent(ACTION_SIGN_IN);
    }

    /**
     * Reads the account the result intent carries (GoogleSignInAccount.EXTRA_*). No intent or no
     * id means the sign-in failed or was cancelled.
     */
    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        if (data == null || data.getStringExtra(GoogleSignInAccount.EXTRA_ID) == null) {
            return new GoogleSignInResult(null);
        }
        return new GoogleSignInResult(new GoogleSignInAccount(data.getStringExtra(GoogleSignInAccount.EXTRA_ID),
                data.getStringExtra(GoogleSignInAccount.EXTRA_EMAIL),
                data.getStringExtra(GoogleSignInAccount.EXTRA_DISPLAY_NAME),
                data.getStringExtra(GoogleSignInAccount.EXTRA_ID_TOKEN)));
    }
}
