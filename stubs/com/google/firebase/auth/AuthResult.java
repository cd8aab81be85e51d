// Stand-in for Firebase Authentication: written from the app's callers.
package com.google.firebase.auth;

/**
 * The result of a successful sign-in or account creation.
 */
public class AuthResult {

    AuthResult() {
    }
}
