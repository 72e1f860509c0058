package com.google.android.gms.auth.api.signin;

import android.net.Uri;

import java.io.Serializable;

/** Stand-in for the sign-in SDK's account: the id token, name, email and photo address. */
public class GoogleSignInAccount implements Serializable {
    private final String idToken;
    private final String displayName;
    private final String email;
    private final String photoUrl;

    public GoogleSignInAccount(String idToken, String displayName, String email, String photoUrl) {
        this.idToken = idToken;
        this.displayName = displayName;
        this.email = email;
        this.photoUrl = photoUrl;
    }

    public String getIdToken() {
        return idToken;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getEmail() {
        return email;
    }

    public Uri getPhotoUrl() {
        return photoUrl == null ? null : Uri.parse(photoUrl);
    }
}
