// Stand-in for Firebase Authentication: written from the app's callers.
package com.google.firebase.auth;

/**
 * The signed-in account. E-mail accounts have no display name.
 */
public class FirebaseUser {

    private final String mEmail;

    FirebaseUser(String email) {
        mEmail = email;
    }

    public String getEmail() {
        return mEmail;
    }

    public String getDisplayName() {
        return null;
    }
}
