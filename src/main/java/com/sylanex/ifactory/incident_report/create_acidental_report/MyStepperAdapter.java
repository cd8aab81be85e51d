/*
 * Supplies the three pages of the incident wizard to StepperLayout. createStep builds a Step1,
 * Step2 or Step3 fragment for positions 0 to 2. getViewModel sets each page's title, subtitle,
 * button labels and icons. Each fragment receives its own position under CURRENT_STEP_POSITION_KEY
 * in its arguments bundle.
 */
package com.sylanex.ifactory.incident_report.create_acidental_report;

import android.content.Context;
import android.os.Bundle;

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
    public int getCount() {
        // Fixed at three pages; createStep and getViewModel handle positions 0 to 2, so a larger
        // count needs matching cases in both.
        return 3;
    }

    @Override
    public Step createStep(int position) {
        switch (position) {
            case 0:
                final Step1 step1 = new Step1();
                Bundle step1Bundle = new Bundle();
                step1Bundle.putInt("CURRENT_STEP_POSITION_KEY", position);
                step1.setArguments(step1Bundle);
                return step1;
            case 1:
                final Step2 step2 = new Step2();
                final Bundle step2Bundle = new Bundle();
                step2Bundle.putInt("CURRENT_STEP_POSITION_KEY", position);
                step2.setArguments(step2Bundle);
                return step2;
            case 2:
                final Step3 step3 = new Step3();
                final Bundle step3Bundle = new Bundle();
                step3Bundle.putInt("CURRENT_STEP_POSITION_KEY", position);
                step3.setArguments(step3Bundle);
                return step3;
            // A position past 2 gets a fresh Step1 carrying that position, while getViewModel
            // throws for the same position.
            default:
                final Step1 fallbackStep = new Step1();
                final Bundle bundle = new Bundle();
                bundle.putInt("CURRENT_STEP_POSITION_KEY", position);
                fallbackStep.setArguments(bundle);
                return fallbackStep;
        }
    }

    @Override
    public StepViewModel getViewModel(int position) {
        // Each builder starts with the step1 title; cases 1 and 2 replace it with their own.
        StepViewModel.Builder builder = new StepViewModel.Builder(mContext)
                .setTitle(R.string.step1);

        switch (position) {
            case 0:
                // The later setBackButtonStartDrawableResId call, with -1, replaces the ic_back
                // value set just before it, so the first step's cancel button does not keep the
                // back arrow.
                builder
                        .setEndButtonLabel(R.string.next)

                        .setBackButtonLabel(mContext.getString(R.string.cancel))
                        .setBackButtonVisible(true)
                        .setTitle(R.string.step1)
                        .setBackButtonStartDrawableResId(R.drawable.ic_back)
                        .setNextButtonEndDrawableResId(R.drawable.ic_next)
                        .setBackButtonStartDrawableResId(-1)
                        .setSubtitle(R.string.incident_information);
                break;
            case 1:
                builder.setEndButtonLabel(R.string.next)
                        .setBackButtonLabel(mContext.getString(R.string.back))
                        .setBackButtonStartDrawableResId(R.drawable.ic_back)
                        .setNextButtonEndDrawableResId(R.drawable.ic_next)
                        .setSubtitle(R.string.click_images)
                        .setTitle(R.string.step2);
                break;
            case 2:

                // On the last step the end button reads generate and shows a PDF icon instead of
                // next.
                builder.setBackButtonLabel(mContext.getString(R.string.back))
                        .setEndButtonLabel(R.string.generate)
                        .setBackButtonStartDrawableResId(R.drawable.ic_back)
                        .setNextButtonEndDrawableResId(R.drawable.ic_picture_as_pdf_black_24dp)
                        .setTitle(R.string.step3)
                        .setSubtitle(R.string.summary);
                break;
            default:
                // Positions outside 0 to 2 fail here, unlike createStep, which falls back to
                // Step1.
                throw new IllegalArgumentException("Unsupported position: " + position);
        }

        return builder
                .create();
    }
}
