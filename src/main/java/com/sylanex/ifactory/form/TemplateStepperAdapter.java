/*
 * Supplies the two wizard steps to the StepperLayout. Position 0 is TemplateStep1 and position 1
 * is TreeChecklist, and each gets its position in an argument bundle under
 * CURRENT_STEP_POSITION_KEY. getViewModel sets the button labels, icons, title and subtitle for
 * each position.
 */
package com.sylanex.ifactory.form;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;

import com.sylanex.ifactory.R;
import com.sylanex.ifactory.inspection_form.TreeChecklist;
import com.stepstone.stepper.Step;
import com.stepstone.stepper.adapter.AbstractFragmentStepAdapter;
import com.stepstone.stepper.viewmodel.StepViewModel;

public class TemplateStepperAdapter extends AbstractFragmentStepAdapter {
    private Context mContext;

    TemplateStepperAdapter(FragmentManager fm, Context context) {
        super(fm, context);
        mContext = context;
    }

    @Override
    public Step createStep(int position) {
        switch (position) {

            case 0:
                TemplateStep1 step1 = new TemplateStep1();
                Bundle b1 = new Bundle();
                b1.putInt("CURRENT_STEP_POSITION_KEY", position);
                step1.setArguments(b1);
                return step1;

            case 1:
                TreeChecklist treeChecklist = new TreeChecklist();
                Bundle b3 = new Bundle();
                b3.putInt("CURRENT_STEP_POSITION_KEY", position);
                treeChecklist.setArguments(b3);
                return treeChecklist;
            default:
                // Positions other than 0 and 1 fall back to a TemplateStep1; getCount limits the
                // stepper to two steps.
                TemplateStep1 step = new TemplateStep1();
                Bundle b = new Bundle();
                b.putInt("CURRENT_STEP_POSITION_KEY", position);
                step.setArguments(b);
                return step;
        }
    }

    @Override
    public int getCount() {
        return 2;
    }

    @NonNull
    @Override
    public StepViewModel getViewModel(@IntRange(from = 0) final int position) {
        // Every step starts with the step1 title; position 1 replaces it with step2 below.
        StepViewModel.Builder builder = new StepViewModel.Builder(context)
                .setTitle(R.string.step1);

        switch (position) {
            case 0:
                // The first step's back button is labelled cancel and is made visible explicitly.
                builder.setEndButtonLabel(R.string.next)
                        .setBackButtonLabel(mContext.getString(R.string.cancel))
                        .setBackButtonVisible(true)
                        .setBackButtonStartDrawableResId(R.drawable.ic_back)
                        .setNextButtonEndDrawableResId(R.drawable.ic_next)
                        .setSubtitle("Form Title");
                break;

            case 1:
                builder.setEndButtonLabel("Save Form")
                        .setBackButtonLabel(mContext.getString(R.string.back))
                        .setBackButtonStartDrawableResId(R.drawable.ic_back)
                        .setNextButtonEndDrawableResId(R.drawable.ic_next)
                        .setTitle(R.string.step2)
                        .setSubtitle("Add Inspection Items");

                break;
            default:
                // Only positions 0 and 1 have a view model; any other position throws at once.
                throw new IllegalArgumentException("Unsupported position: " + position);
        }
        return builder.create();
    }
}
