// Stand-in for Firebase Cloud Messaging: written from the app's callers.
package com.google.firebase.messaging;

import java.util.HashMap;
import java.util.Map;

/**
 * A data message handed to FirebaseMessagingService.onMessageReceived.
 */
public class RemoteMessage {

    private final Map<String, String> mData;

    public RemoteMessage(Map<String, String> data) {
        mData = new HashMap<>(data);
    }

    public Map<String, String> getData() {
        return mData;
    }
}
