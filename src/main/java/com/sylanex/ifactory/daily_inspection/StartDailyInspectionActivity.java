package com.sylanex.ifactory.daily_inspection;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.sylanex.ifactory.R;
import com.sylanex.ifactory.util.BaseActivity;
import com.stepstone.stepper.StepperLayout;
import com.stepstone.stepper.VerificationError;

/**
 * Hosts the three-step daily inspection. The steps read the "update" and "id" extras of this
 * activity's intent; Step3 saves the sheet and its PDF generator closes this screen.
 */
public class StartDailyInspectionActivity extends BaseActivity implements StepperLayout.StepperListener {

    StepperLayout mStepperLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.start_daily_inspection);
        mStepperLayout = findViewById(R.id.stepperLayout);
        mStepperLayout.setOffscreenPageLimit(3);
        mStepperLayout.setAdapter(new MyStepperAdapter(getSupportFragmentManager(), this));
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

    }

    @Override
    public void onReturn() {
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The note screen is started from the checklist adapter on this activity, so its result
        // is passed on to the steps.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }
}
