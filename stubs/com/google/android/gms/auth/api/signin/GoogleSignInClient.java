// Stand-in for Google Sign-In (Play services): written from the app's callers.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

public class GoogleSignInClient {

    private final Activity mActivity;

    GoogleSignInClient(Activity activity) {
        mActivity = activity;
    }

    /**
     * Opens SignInStandInActivity, which returns at once as cancelled: there is no Google account
     * on this device.
     */
    public Intent getSignInIntent() {
        return new Intent(mActivity, SignInStandInActivity.class);
    }
}
