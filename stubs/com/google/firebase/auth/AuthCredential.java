// Stand-in for Firebase Authentication: written from the app's callers.
package com.google.firebase.auth;

/**
 * A credential from another sign-in provider; this stand-in accepts none of them.
 */
public class AuthCredential {

    AuthCredential() {
    }
}
