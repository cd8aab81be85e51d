/*
 * Supplies the three steps of the new-inspection stepper and their button labels, titles and
 * subtitles. createStep builds fragments Step1, Step2 and Step3, and getViewModel describes how
 * each step looks in the stepper UI. The step count is fixed at three, which ties these methods to
 * positions 0 to 2.
 */
package com.sylanex.ifactory.inspection.new_inspection;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;

import com.sylanex.ifactory.R;
import com.stepstone.stepper.Step;
import com.stepstone.stepper.adapter.AbstractFragmentStepAdapter;
import com.stepstone.stepper.viewmodel.StepViewModel;

public class MyStepperAdapter extends AbstractFragmentStepAdapter {
    private Context mContext;
    MyStepperAdapter(FragmentManager fm, Context context) {
        super(fm, context);
        mContext = context;
    }

    @Override
    public Step createStep(int position) {
        // Each case builds its fragment the same way and stores the position under
        // "CURRENT_STEP_POSITION_KEY" in its arguments.
        switch (position){
            case 0:
                final Step1 step1 = new Step1();
                Bundle b1 = new Bundle();
                b1.putInt("CURRENT_STEP_POSITION_KEY", position);
                step1.setArguments(b1);
                return step1;
            case 1:
                final Step2 step2 = new Step2();
                Bundle b2 = new Bundle();
                b2.putInt("CURRENT_STEP_POSITION_KEY", position);
                step2.setArguments(b2);
                return step2;
            case 2:
                final Step3 step3 = new Step3();
                Bundle b3 = new Bundle();
                b3.putInt("CURRENT_STEP_POSITION_KEY", position);
                step3.setArguments(b3);
                return step3;
        }
        // A position outside 0 to 2 falls through to a Step1 fragment that carries that
        // out-of-range position.
        final Step1 step = new Step1();
        Bundle b = new Bundle();
        b.putInt("CURRENT_STEP_POSITION_KEY", position);
        step.setArguments(b);
        return step;
    }

    @NonNull
    @Override
    public StepViewModel getViewModel(int position) {
        // Every step starts with the title step1. Position 0 keeps it, and positions 1 and 2
        // replace it with their own titles.
        StepViewModel.Builder builder = new StepViewModel.Builder(mContext)
                .setTitle(R.string.step1);

        switch (position){
            case 0:
                // Only the first step labels its back button "cancel", and only here is the back
                // button made visible explicitly.
                builder.setEndButtonLabel(R.string.next)
                        .setBackButtonLabel(mContext.getString(R.string.cancel))
                        .setBackButtonVisible(true)
                        .setBackButtonStartDrawableResId(R.drawable.ic_back)
                        .setNextButtonEndDrawableResId(R.drawable.ic_next)
                        .setSubtitle(R.string.inspection_info);

                break;
            case 1:
                builder.setEndButtonLabel(R.string.inspection_completed)
                        .setBackButtonLabel(mContext.getString(R.string.back))
                        .setBackButtonStartDrawableResId(R.drawable.ic_back)
                        .setNextButtonEndDrawableResId(R.drawable.ic_next)
                        .setTitle(R.string.step2)
                        .setSubtitle(R.string.do_inspection);
                break;
            case 2:
                builder.setBackButtonLabel(mContext.getString(R.string.back))
                        .setEndButtonLabel(R.string.generate)
                        .setBackButtonStartDrawableResId(R.drawable.ic_back)
                        .setNextButtonEndDrawableResId(R.drawable.ic_next)
                        .setTitle(R.string.step3)
                        .setSubtitle(R.string.summary);
                break;
            default:
                // Unlike createStep, an unknown position here throws instead of falling back to a
                // default.
                throw new IllegalArgumentException("Unsupported position: " + position);
        }

        return builder.create();
    }

    @Override
    public int getCount() {
        // The count is fixed at three and must match the cases handled above.
        return 3;
    }
}
