// Stand-in for Google Play services status codes: written from the app's callers.
package com.google.android.gms.common.api;

public class CommonStatusCodes {

    public static final int SUCCESS = 0;
}
