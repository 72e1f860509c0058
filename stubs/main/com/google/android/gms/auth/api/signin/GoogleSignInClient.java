package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.tasks.Task;

/** Stand-in for the sign-in SDK's client. */
public class GoogleSignInClient {
    /** The sign-in screen's intent; its result carries the account as GoogleSignIn.EXTRA_ACCOUNT. */
    public Intent getSignInIntent() {
        return new Intent("com.google.android.gms.auth.SIGN_IN");
    }

    public Task<Void> signOut() {
        return new Task<Void>(null, null);
    }
}
