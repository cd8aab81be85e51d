/*
 * Runs a stepper wizard whose pages come from ActionStepperAdapter and reacts to the stepper's
 * events. A failed verification turns on the error display, changing step hides the soft keyboard,
 * and returning or pressing back closes the screen. Results of activities started from this screen
 * are handed to every attached fragment, so the steps can refresh themselves.
 */
package com.sylanex.ifactory.inspection.corrective_action;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.sylanex.ifactory.R;
import com.sylanex.ifactory.util.BaseActivity;
import com.stepstone.stepper.StepperLayout;
import com.stepstone.stepper.VerificationError;

import java.util.List;

/**
 * Hosts the two corrective-action steps for the inspection given by the "trId" extra.
 * Corrective_Action_PDF finishes it once the report is made.
 */
public class CorrectiveActionActivity extends BaseActivity implements StepperLayout.StepperListener {

    StepperLayout mStepperLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.corrective_action_activity);
        setTitle(R.string.corrective_action);

        mStepperLayout = findViewById(R.id.stepperLayout);
        // Keeps up to two neighbouring step pages alive off screen, so a step's views and entered
        // data survive moving one or two steps away.
        mStepperLayout.setOffscreenPageLimit(2);
        mStepperLayout.setAdapter(new ActionStepperAdapter(getSupportFragmentManager(), this));
        mStepperLayout.setListener(this);
    }

    /**
     * Does nothing when the last step's complete button is pressed, so the screen stays open until
     * something else finishes it.
     */
    @Override
    public void onCompleted(View completeButton) {

    }

    @Override
    public void onError(VerificationError verificationError) {
        // Once enabled, error display stays on for later failed verifications; nothing here turns
        // it off again.
        mStepperLayout.setShowErrorStateEnabled(true);
    }

    @Override
    public void onStepSelected(int newStepPosition) {
        // getCurrentFocus() returns null when no view holds focus, and the call would then throw;
        // the catch turns that case into a log line instead of a crash.
        try {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception e) {
            Log.i("CorrectiveAction", e + "");
        }
    }

    @Override
    public void onReturn() {
        finish();
    }

    /**
     * Back closes the whole wizard at once instead of stepping back one page.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // ActionAdapter starts Action_Activity on this activity, so the result is handed on to
        // the steps, where Step1 reloads its list.
        FragmentManager fm = getSupportFragmentManager();
        List<Fragment> fragments = fm.getFragments();
        // Every fragment held by the manager receives the same result, so each step has to check
        // the request code itself to ignore results that are not meant for it.
        for (Fragment fragment : fragments) {
            fragment.onActivityResult(requestCode, resultCode, intent);
        }
    }
}
