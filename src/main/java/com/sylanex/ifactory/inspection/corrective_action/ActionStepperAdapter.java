/*
 * Feeds a two-step corrective-action stepper: position 0 builds Step1 and position 1 builds Step2.
 * Each fragment gets its index as an argument under CURRENT_STEP_POSITION_KEY. getViewModel gives
 * each step its title, subtitle, button labels and icons, and getCount fixes the number of steps
 * at two.
 */
package com.sylanex.ifactory.inspection.corrective_action;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.IntRange;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.sylanex.ifactory.R;
import com.stepstone.stepper.Step;
import com.stepstone.stepper.adapter.AbstractFragmentStepAdapter;
import com.stepstone.stepper.viewmodel.StepViewModel;

public class ActionStepperAdapter extends AbstractFragmentStepAdapter {
    private Context mContext;

    ActionStepperAdapter(FragmentManager fm, Context context) {
        super(fm, context);
        this.mContext = context;
    }

    @Override
    public Step createStep(int position) {
        final Step step;
        Bundle b;
        // Positions past 1 fall back to Step1 instead of failing, unlike getViewModel, which
        // throws for them.
        switch (position) {
            case 0:
                step = new Step1();
                b = new Bundle();
                b.putInt("CURRENT_STEP_POSITION_KEY", position);
                ((Fragment) step).setArguments(b);
                break;
            case 1:
                step = new Step2();
                b = new Bundle();
                b.putInt("CURRENT_STEP_POSITION_KEY", position);
                ((Fragment) step).setArguments(b);
                break;

            default:
                step = new Step1();
                b = new Bundle();
                b.putInt("CURRENT_STEP_POSITION_KEY", position);
                ((Fragment) step).setArguments(b);
        }
        return step;
    }

    @Override
    public StepViewModel getViewModel(@IntRange(from = 0) int position) {
        // The title defaults to step1 and case 1 replaces it with step2. The context used here is
        // the base adapter's own field, not mContext.
        StepViewModel.Builder builder = new StepViewModel.Builder(context).setTitle(R.string.step1);
        switch (position) {
            case 0:
                // The back button icon is set twice, and the later call with -1 replaces the
                // ic_back set just before it.
                builder.setEndButtonLabel(R.string.next)
                        .setBackButtonLabel(mContext.getString(R.string.cancel))
                        .setBackButtonVisible(true)
                        .setBackButtonStartDrawableResId(R.drawable.ic_back)
                        .setNextButtonEndDrawableResId(R.drawable.ic_next)
                        .setBackButtonStartDrawableResId(-1)
                        .setSubtitle(R.string.corrective_action);
                break;
            case 1:
                builder.setEndButtonLabel(R.string.proceed)
                        .setBackButtonLabel(mContext.getString(R.string.back))
                        .setBackButtonStartDrawableResId(R.drawable.ic_back)
                        .setNextButtonEndDrawableResId(R.drawable.ic_next)
                        .setTitle(R.string.step2)
                        .setSubtitle(R.string.signature);
                break;

            default:
                // getCount returns 2, so the stepper does not ask for this position in normal use.
                throw new IllegalArgumentException("Unsupported position: " + position);
        }

        return builder.create();
    }

    @Override
    public int getCount() {
        // This count bounds the positions passed to createStep and getViewModel.
        return 2;
    }
}
