// Stand-in for Firebase Authentication: written from the app's callers.
package com.google.firebase.auth;

import android.app.AppGlobals;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Patterns;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * Keeps e-mail/password accounts in a preferences file of its own (e-mail to password) and the
 * signed-in e-mail in a second one. There is no Google account here, so credential sign-in fails.
 */
public class FirebaseAuth {

    private static final String ACCOUNTS = "firebase_auth_standin";
    private static final String SESSION = "firebase_auth_standin_session";
    private static final String CURRENT_EMAIL = "current_email";

    private final Context mContext;

    private FirebaseAuth(Context context) {
        mContext = context;
    }

    /**
     * Each call makes a new instance, unlike the library's single shared one; all state lives in
     * the two preferences files, so instances agree.
     */
    public static FirebaseAuth getInstance() {
        return new FirebaseAuth(AppGlobals.getInitialApplication());
    }

    public Task<AuthResult> createUserWithEmailAndPassword(String email, String password) {
        if (email == null || !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            return Tasks.forException(new Exception("The email address is badly formatted."));
        }
        if (password == null || password.length() < 6) {
            return Tasks.forException(new Exception("The password must be at least 6 characters long."));
        }
        SharedPreferences accounts = mContext.getSharedPreferences(ACCOUNTS, Context.MODE_PRIVATE);
        // Keys are the e-mail exactly as typed, so a different letter case counts as a separate
        // account here, while Firebase matches e-mails regardless of case.
        if (accounts.contains(email)) {
            return Tasks.forException(new Exception("The email address is already in use by another account."));
        }
        accounts.edit().putString(email, password).apply();
        return signIn(email);
    }

    public Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        SharedPreferences accounts = mContext.getSharedPreferences(ACCOUNTS, Context.MODE_PRIVATE);
        String stored = email == null ? null : accounts.getString(email, null);
        if (stored == null) {
            return Tasks.forException(new Exception("There is no user record for this email address."));
        }
        if (!stored.equals(password)) {
            return Tasks.forException(new Exception("The password is invalid."));
        }
        return signIn(email);
    }

    /**
     * No mail can be sent from here: a known account succeeds, an unknown one fails.
     */
    public Task<Void> sendPasswordResetEmail(String email) {
        SharedPreferences accounts = mContext.getSharedPreferences(ACCOUNTS, Context.MODE_PRIVATE);
        if (email == null || !accounts.contains(email)) {
            return Tasks.forException(new Exception("There is no user record for this email address."));
        }
        return Tasks.forResult(null);
    }

    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        return Tasks.forException(new Exception("No Google account is available on this device."));
    }

    public FirebaseUser getCurrentUser() {
        String email = mContext.getSharedPreferences(SESSION, Context.MODE_PRIVATE).getString(CURRENT_EMAIL, null);
        return email == null ? null : new FirebaseUser(email);
    }

    private Task<AuthResult> signIn(String email) {
        mContext.getSharedPreferences(SESSION, Context.MODE_PRIVATE).edit().putString(CURRENT_EMAIL, email).apply();
        return Tasks.forResult(new AuthResult());
    }
}
