// Stand-in for the Stepstone stepper library: written from the app's callers.
package com.stepstone.stepper;

import androidx.annotation.NonNull;

/**
 * A page of a StepperLayout. verifyStep returns null when the user may leave the step.
 */
public interface Step {

    VerificationError verifyStep();

    void onSelected();

    void onError(@NonNull VerificationError error);
}
