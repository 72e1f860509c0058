package com.google.android.gms.auth.api.signin;

import android.net.Uri;

import java.io.Serializable;

/** Stand-in for the sign-in SDK's account: the id token and the photo address. */
public class GoogleSignInAccount implements Serializable {
    private final String idToken;
    private final String photoUrl;

    public GoogleSignInAccount(String idToken, String photoUrl) {
        this.idToken = idToken;
        this.photoUrl = photoUrl;
    }

    public String getIdToken() {
        return idToken;
    }

    public Uri getPhotoUrl() {
        return photoUrl == null ? null : Uri.parse(photoUrl);
    }
}
