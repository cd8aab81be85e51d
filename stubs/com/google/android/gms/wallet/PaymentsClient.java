// Stand-in for the Google Pay PaymentsClient type (Play services wallet): the app only declares a field of it.
package com.google.android.gms.wallet;

public class PaymentsClient {

    private PaymentsClient() {
    }
}
