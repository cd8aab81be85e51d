// Stand-in for Google Sign-In status codes (Play services): written from the app's callers.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInStatusCodes {

    public static final int SIGN_IN_CANCELLED = 12501;
}
