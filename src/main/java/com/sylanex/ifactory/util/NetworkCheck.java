/*
 * Wraps the connectivity service, fetched once in the constructor. Both checks read the active
 * network at the moment of the call. isNetworkAvailable only needs a connected active network,
 * while isConnectedFast also sorts mobile subtypes into slow and fast.
 */
package com.sylanex.ifactory.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Answers from Android's connectivity service whether the device is online.
 */
public class NetworkCheck {

    private ConnectivityManager manager;

    public NetworkCheck(Context context) {
        manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    public boolean isNetworkAvailable() {
        NetworkInfo info = manager.getActiveNetworkInfo();
        // With no active network, info is null and the answer is false.
        return info != null && info.isConnected();
    }

    // Connected through Wi-Fi, Ethernet or a mobile network faster than 2G.
    public boolean isConnectedFast() {
        NetworkInfo info = manager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return false;
        }
        // Any connected type other than mobile counts as fast, without looking at its speed.
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return true;
        }
        switch (info.getSubtype()) {
            case android.telephony.TelephonyManager.NETWORK_TYPE_GPRS:
            case android.telephony.TelephonyManager.NETWORK_TYPE_EDGE:
            case android.telephony.TelephonyManager.NETWORK_TYPE_CDMA:
            case android.telephony.TelephonyManager.NETWORK_TYPE_1xRTT:
            case android.telephony.TelephonyManager.NETWORK_TYPE_IDEN:
                return false;
            // Subtypes not listed above, including unknown ones, count as fast.
            default:
                return true;
        }
    }
}
