/*
 * Hosts the three-step incident creation wizard: a StepperLayout gets its pages from
 * MyStepperAdapter and reports step events back here. Pressing back on the first step or the
 * system back button closes the activity.
 */
package com.sylanex.ifactory.incident_report.create_acidental_report;

import android.os.Bundle;
import android.view.View;

import com.sylanex.ifactory.R;
import com.sylanex.ifactory.util.BaseActivity;
import com.stepstone.stepper.StepperLayout;
import com.stepstone.stepper.VerificationError;

public class CreateAcidentalActivity extends BaseActivity implements StepperLayout.StepperListener {

    StepperLayout mStepperLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.create_incident);
        mStepperLayout = findViewById(R.id.stepperLayout);
        // Keeps up to three pages alive on each side of the current one, so none of the three
        // steps is destroyed while moving between them.
        mStepperLayout.setOffscreenPageLimit(3);
        mStepperLayout.setAdapter(new MyStepperAdapter(getSupportFragmentManager(), this));
        mStepperLayout.setListener(this);
    }

    @Override
    public void onCompleted(View completeButton) {

    }

    @Override
    public void onError(VerificationError verificationError) {
        // Switches the stepper to show its error state once a step fails verification.
        mStepperLayout.setShowErrorStateEnabled(true);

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
    public void onStepSelected(int newStepPosition) {
    }
}
