/*
 * Supplies the three-step inspection stepper. createStep builds Step1, Step2 or Step3 and stores
 * its position in the arguments under CURRENT_STEP_POSITION_KEY. getViewModel sets each step's
 * title, subtitle, button labels and icons.
 */
package com.sylanex.ifactory.daily_inspection;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import com.sylanex.ifactory.R;
import com.stepstone.stepper.Step;
import com.stepstone.stepper.adapter.AbstractFragmentStepAdapter;
import com.stepstone.stepper.viewmodel.StepViewModel;

public class MyStepperAdapter extends AbstractFragmentStepAdapter {

    /**
     * Holds the same context that is passed to the superclass; it is used here to resolve the
     * back-button label strings.
     */
    private Context mContext;

    MyStepperAdapter(FragmentManager fm, Context context) {
        super(fm, context);
        mContext = context;
    }

    @Override
    public Step createStep(int position) {
        switch (position) {
            case 0:
                final Step1 step = new Step1();
                Bundle b = new Bundle();
                b.putInt("CURRENT_STEP_POSITION_KEY", position);
                step.setArguments(b);
                return step;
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
            default:
                final Step1 step11 = new Step1();
                Bundle bb = new Bundle();
                bb.putInt("CURRENT_STEP_POSITION_KEY", position);
                step11.setArguments(bb);
                return step11;
        }
    }

    @Override
    public int getCount() {
        return 3;
    }

    @Override
    public StepViewModel getViewModel(int position) {
        //create a blueprint of view
        StepViewModel.Builder builder = new StepViewModel.Builder(context)
                .setTitle(R.string.step1);
        switch (position) {

            case 0:
                // The final setBackButtonStartDrawableResId(-1) replaces the ic_back value set
                // earlier in the same chain.
                builder
                        .setSubtitle(R.string.inspection_info)
                        .setBackButtonVisible(true)
                        .setEndButtonLabel(R.string.next)
                        .setBackButtonLabel(mContext.getString(R.string.cancel))
                        .setBackButtonStartDrawableResId(R.drawable.ic_back)
                        .setNextButtonEndDrawableResId(R.drawable.ic_next)
                        .setBackButtonStartDrawableResId(-1);
                break;
            case 1:
                builder
                        .setSubtitle(R.string.do_inspection)
                        .setBackButtonLabel(mContext.getString(R.string.back))
                        .setBackButtonStartDrawableResId(R.drawable.ic_back)
                        .setNextButtonEndDrawableResId(R.drawable.ic_next)
                        .setEndButtonLabel(R.string.inspection_completed)
                        .setTitle(R.string.step2);
                break;
            case 2:
                builder
                        .setSubtitle(R.string.summary)
                        .setEndButtonLabel(R.string.generate)
                        .setBackButtonLabel(mContext.getString(R.string.back))
                        .setBackButtonStartDrawableResId(R.drawable.ic_back)
                        .setNextButtonEndDrawableResId(R.drawable.ic_next)
                        .setTitle(R.string.step3);
                break;
            default:
                throw new IllegalArgumentException("Unsupported position: " + position);
        }
        return builder.create();
    }
}
