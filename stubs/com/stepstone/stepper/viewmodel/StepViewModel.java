// Stand-in for the Stepstone stepper library: written from the app's callers.
package com.stepstone.stepper.viewmodel;

import android.content.Context;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;

/**
 * Title, subtitle and bottom-bar settings of one step. A drawable id of -1 means no icon.
 */
public class StepViewModel {

    private CharSequence mTitle;
    private CharSequence mSubtitle;
    private CharSequence mEndButtonLabel;
    private CharSequence mBackButtonLabel;
    private boolean mBackButtonVisible = true;
    /**
     * Both drawable ids start at -1, so a step shows no button icons unless the caller sets them;
     * the Stepstone library instead defaults them to its chevron arrow drawables.
     */
    private int mBackButtonStartDrawableResId = -1;
    private int mNextButtonEndDrawableResId = -1;

    private StepViewModel() {
    }

    public CharSequence getTitle() {
        return mTitle;
    }

    public CharSequence getSubtitle() {
        return mSubtitle;
    }

    public CharSequence getEndButtonLabel() {
        return mEndButtonLabel;
    }

    public CharSequence getBackButtonLabel() {
        return mBackButtonLabel;
    }

    public boolean isBackButtonVisible() {
        return mBackButtonVisible;
    }

    public int getBackButtonStartDrawableResId() {
        return mBackButtonStartDrawableResId;
    }

    public int getNextButtonEndDrawableResId() {
        return mNextButtonEndDrawableResId;
    }

    public static class Builder {

        private final Context mContext;
        private final StepViewModel mModel = new StepViewModel();

        public Builder(Context context) {
            mContext = context;
        }

        public Builder setTitle(@StringRes int titleId) {
            return setTitle(mContext.getString(titleId));
        }

        public Builder setTitle(CharSequence title) {
            mModel.mTitle = title;
            return this;
        }

        public Builder setSubtitle(@StringRes int subtitleId) {
            return setSubtitle(mContext.getString(subtitleId));
        }

        public Builder setSubtitle(CharSequence subtitle) {
            mModel.mSubtitle = subtitle;
            return this;
        }

        public Builder setEndButtonLabel(@StringRes int labelId) {
            return setEndButtonLabel(mContext.getString(labelId));
        }

        public Builder setEndButtonLabel(CharSequence label) {
            mModel.mEndButtonLabel = label;
            return this;
        }

        public Builder setBackButtonLabel(CharSequence label) {
            mModel.mBackButtonLabel = label;
            return this;
        }

        public Builder setBackButtonVisible(boolean visible) {
            mModel.mBackButtonVisible = visible;
            return this;
        }

        public Builder setBackButtonStartDrawableResId(@DrawableRes int drawableId) {
            mModel.mBackButtonStartDrawableResId = drawableId;
            return this;
        }

        public Builder setNextButtonEndDrawableResId(@DrawableRes int drawableId) {
            mModel.mNextButtonEndDrawableResId = drawableId;
            return this;
        }

        public StepViewModel create() {
            return mModel;
        }
    }
}
