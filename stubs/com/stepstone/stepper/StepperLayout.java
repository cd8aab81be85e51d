// Stand-in for the Stepstone stepper library: written from the app's callers.
package com.stepstone.stepper;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.stepstone.stepper.adapter.AbstractFragmentStepAdapter;
import com.stepstone.stepper.viewmodel.StepViewModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the adapter's steps one at a time: a header with the step's title, the step fragment,
 * and a bottom bar with Back and Next/Complete. All step fragments are added at once and kept
 * alive; only the current one is shown.
 */
public class StepperLayout extends LinearLayout {

    public interface StepperListener {

        void onCompleted(View completeButton);

        void onError(VerificationError verificationError);

        void onStepSelected(int newStepPosition);

        void onReturn();
    }

    private final TextView mHeader;
    private final FrameLayout mContent;
    private final Button mBackButton;
    private final Button mNextButton;
    private final ColorStateList mHeaderColors;

    private AbstractFragmentStepAdapter mAdapter;
    private final List<Step> mSteps = new ArrayList<>();
    private StepperListener mListener;
    private int mCurrentStepPosition;
    private boolean mShowErrorStateEnabled;

    public StepperLayout(Context context) {
        this(context, null);
    }

    public StepperLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        int padding = (int) (8 * getResources().getDisplayMetrics().density);

        mHeader = new TextView(context);
        mHeader.setPadding(padding, padding, padding, padding);
        mHeaderColors = mHeader.getTextColors();
        addView(mHeader, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        mContent = new FrameLayout(context);
        mContent.setId(View.generateViewId());
        addView(mContent, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));

        LinearLayout bar = new LinearLayout(context);
        bar.setOrientation(HORIZONTAL);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        bar.setPadding(padding, 0, padding, 0);
        mBackButton = new Button(context);
        mNextButton = new Button(context);
        bar.addView(mBackButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        bar.addView(new View(context), new LayoutParams(0, 0, 1f));
        bar.addView(mNextButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        mBackButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackClicked();
            }
        });
        mNextButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                onNextClicked();
            }
        });
    }

    /**
     * The real StepperLayout passes this limit to its ViewPager; this stub has no pager and
     * ignores the argument.
     */
    public void setOffscreenPageLimit(int limit) {
        // Every step fragment is kept alive whatever the limit.
    }

    public void setShowErrorStateEnabled(boolean enabled) {
        mShowErrorStateEnabled = enabled;
    }

    public void setListener(StepperListener listener) {
        mListener = listener;
    }

    public void setAdapter(AbstractFragmentStepAdapter adapter) {
        mAdapter = adapter;
        mSteps.clear();
        mCurrentStepPosition = 0;

        // The host calls this from onCreate, so the transaction is committed and runs when the
        // activity starts; step 0 is told it is selected once it has been added.
        FragmentTransaction transaction = adapter.getFragmentManager().beginTransaction();
        for (int i = 0; i < adapter.getCount(); i++) {
            Step step = adapter.createStep(i);
            mSteps.add(step);
            transaction.add(mContent.getId(), (Fragment) step);
            if (i != 0) {
                // As in a pager, only the current step is visible to the user.
                ((Fragment) step).setUserVisibleHint(false);
                transaction.hide((Fragment) step);
            }
        }
        if (!mSteps.isEmpty()) {
            final Step first = mSteps.get(0);
            transaction.runOnCommit(new Runnable() {
                @Override
                public void run() {
                    first.onSelected();
                }
            });
        }
        transaction.commit();
        updateViews();
    }

    private void onNextClicked() {
        if (mSteps.isEmpty()) {
            return;
        }
        Step step = mSteps.get(mCurrentStepPosition);
        VerificationError error = step.verifyStep();
        if (error != null) {
            step.onError(error);
            if (mListener != null) {
                mListener.onError(error);
            }
            if (mShowErrorStateEnabled) {
                // In this stub the error state is only a red header, which the next updateViews
                // resets; the real layout shows the error on the step's tab instead.
                mHeader.setTextColor(Color.RED);
            }
            return;
        }
        if (mCurrentStepPosition == mSteps.size() - 1) {
            if (mListener != null) {
                mListener.onCompleted(mNextButton);
            }
        } else {
            selectStep(mCurrentStepPosition + 1);
        }
    }

    private void onBackClicked() {
        if (mCurrentStepPosition == 0) {
            if (mListener != null) {
                mListener.onReturn();
            }
        } else {
            selectStep(mCurrentStepPosition - 1);
        }
    }

    private void selectStep(int position) {
        mAdapter.getFragmentManager().beginTransaction()
                .hide((Fragment) mSteps.get(mCurrentStepPosition))
                .show((Fragment) mSteps.get(position))
                .commit();
        ((Fragment) mSteps.get(mCurrentStepPosition)).setUserVisibleHint(false);
        ((Fragment) mSteps.get(position)).setUserVisibleHint(true);
        mCurrentStepPosition = position;
        updateViews();
        mSteps.get(position).onSelected();
        if (mListener != null) {
            mListener.onStepSelected(position);
        }
    }

    private void updateViews() {
        mHeader.setTextColor(mHeaderColors);
        if (mSteps.isEmpty()) {
            mHeader.setText("");
            return;
        }
        boolean last = mCurrentStepPosition == mSteps.size() - 1;
        StepViewModel model = mAdapter.getViewModel(mCurrentStepPosition);

        // The real layout has no header row like this; it shows a step's title and subtitle in its
        // tab indicator. This stub joins them as "title - subtitle" in one text view.
        String header = model.getTitle() == null ? "" : model.getTitle().toString();
        if (model.getSubtitle() != null) {
            header = header.isEmpty() ? model.getSubtitle().toString() : header + " - " + model.getSubtitle();
        }
        mHeader.setText(header);

        mBackButton.setText(model.getBackButtonLabel() != null ? model.getBackButtonLabel() : "Back");
        mBackButton.setVisibility(model.isBackButtonVisible() ? View.VISIBLE : View.INVISIBLE);
        mBackButton.setCompoundDrawablesRelativeWithIntrinsicBounds(
                iconOrNone(model.getBackButtonStartDrawableResId()), 0, 0, 0);

        if (model.getEndButtonLabel() != null) {
            mNextButton.setText(model.getEndButtonLabel());
        } else {
            mNextButton.setText(last ? "Complete" : "Next");
        }
        mNextButton.setCompoundDrawablesRelativeWithIntrinsicBounds(
                0, 0, iconOrNone(model.getNextButtonEndDrawableResId()), 0);
    }

    private static int iconOrNone(int drawableId) {
        return drawableId == -1 ? 0 : drawableId;
    }
}
