// Stand-in for the Stepstone stepper library: written from the app's callers.
package com.stepstone.stepper;

/**
 * Returned by Step.verifyStep to keep the user on the current step.
 */
public class VerificationError {

    public VerificationError(String errorMessage) {
    }
}
