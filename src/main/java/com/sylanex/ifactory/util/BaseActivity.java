package com.sylanex.ifactory.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.CountDownTimer;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the app's screens: each one shows the language chosen on the splash screen.
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * The progress dialog and timer of a screen's sync, which the timer checks every two seconds;
     * both are released when the screen is destroyed.
     */
    protected ProgressDialog syncDialog;
    protected CountDownTimer syncTimer;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(LocaleHelper.onAttach(base));
    }

    @Override
    protected void onDestroy() {
        if (syncTimer != null) syncTimer.cancel();
        if (syncDialog != null && syncDialog.isShowing()) syncDialog.dismiss();
        super.onDestroy();
    }
}
