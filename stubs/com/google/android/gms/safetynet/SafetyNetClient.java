// Stand-in for SafetyNet reCAPTCHA (Play services): written from the app's callers.
package com.google.android.gms.safetynet;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class SafetyNetClient {

    SafetyNetClient() {
    }

    /**
     * Always fails: there is no reCAPTCHA service on this device.
     */
    public Task<SafetyNetApi.RecaptchaTokenResponse> verifyWithRecaptcha(String siteKey) {
        return Tasks.forException(new Exception("No reCAPTCHA service is available on this device."));
    }
}
