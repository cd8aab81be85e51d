// Stand-in for the Google Play services Tasks API: written from the app's callers.
package com.google.android.gms.tasks;

import androidx.annotation.NonNull;

/**
 * Makes finished tasks for the other stand-ins.
 */
public final class Tasks {

    private Tasks() {
    }

    public static <T> Task<T> forResult(T result) {
        return new Task<>(result, null);
    }

    public static <T> Task<T> forException(@NonNull Exception exception) {
        return new Task<>(null, exception);
    }
}
