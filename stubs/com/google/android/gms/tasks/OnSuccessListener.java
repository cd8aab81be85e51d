// Stand-in for the Google Play services Tasks API: written from the app's callers.
package com.google.android.gms.tasks;

public interface OnSuccessListener<T> {

    void onSuccess(T result);
}
