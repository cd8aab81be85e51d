// Stand-in for Firebase Authentication: written from the app's callers.
package com.google.firebase.auth;

/**
 * Turns a Google sign-in token into a credential for FirebaseAuth.signInWithCredential.
 */
public class GoogleAuthProvider {

    public static AuthCredential getCredential(String idToken, String accessToken) {
        return new AuthCredential();
    }
}
