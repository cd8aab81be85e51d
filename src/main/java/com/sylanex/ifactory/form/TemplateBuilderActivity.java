/*
 * Hosts a two-step form-template wizard in a StepperLayout fed by TemplateStepperAdapter and
 * handles the stepper's events. Moving between steps hides the soft keyboard, and a failed step
 * check switches on the stepper's error display. onReturn and the back key both close the
 * activity. Every activity result is passed on to each fragment the support fragment manager
 * holds.
 */
package com.sylanex.ifactory.form;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.sylanex.ifactory.R;
import com.sylanex.ifactory.util.BaseActivity;
import com.stepstone.stepper.StepperLayout;
import com.stepstone.stepper.VerificationError;

import java.util.List;

public class TemplateBuilderActivity extends BaseActivity implements StepperLayout.StepperListener{

    StepperLayout mStepperLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_inspection);

        mStepperLayout = findViewById(R.id.stepperLayout);
        // Allows up to four pages on each side of the current one, so with two steps both step
        // fragments and their entered text stay alive while switching.
        mStepperLayout.setOffscreenPageLimit(4);
        mStepperLayout.setAdapter(new TemplateStepperAdapter(getSupportFragmentManager(), this));
        mStepperLayout.setListener(this);

    }


    @Override
    public void onCompleted(View completeButton) {

    }

    @Override
    public void onError(VerificationError verificationError) {
        mStepperLayout.setShowErrorStateEnabled(true);
    }

    @Override
    public void onStepSelected(int newStepPosition) {
        try{
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // getCurrentFocus returns null when no view has focus. The resulting exception is
            // caught and ignored, so the step change goes ahead.
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }catch (Exception e){

        }
    }

    @Override
    public void onReturn() {
        finish();
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        FragmentManager fm = getSupportFragmentManager();
        // Every fragment receives every result, so each one must check the request code itself.
        List<Fragment> fragments = fm.getFragments();
        for (Fragment fragment : fragments) {
            fragment.onActivityResult(requestCode, resultCode, intent);
        }

    }
}
