package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

/** Stand-in for the sign-in SDK's entry point. */
public class GoogleSignIn {
    public static final String EXTRA_ACCOUNT = "googleSignInAccount";
    /** The status of a sign-in that ended without an account. */
    public static final int SIGN_IN_CANCELLED = 12501;

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        // Ignores options; the library client uses them.
        return new GoogleSignInClient();
    }

    /** The account that the sign-in result carries, or a failure when it carries none. */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        GoogleSignInAccount account = data == null ? null
                : (GoogleSignInAccount) data.getSerializableExtra(EXTRA_ACCOUNT);
        return new Task<GoogleSignInAccount>(account,
                account == null ? new ApiException(SIGN_IN_CANCELLED) : null);
    }
}
