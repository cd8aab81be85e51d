// Stand-in for Google Sign-In (Play services): written from the app's callers.
package com.google.android.gms.auth.api.signin;

/**
 * A signed-in Google account. The stand-in never signs one in.
 */
public class GoogleSignInAccount {

    private final String mIdToken;

    GoogleSignInAccount(String idToken) {
        mIdToken = idToken;
    }

    public String getIdToken() {
        return mIdToken;
    }
}
