/*
 * On any broadcast, starts the GetNotification service; any exception from startService is caught
 * and dropped, so the broadcast still completes.
 */
package com.sylanex.ifactory.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ServiceReceiver extends BroadcastReceiver {


    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            Intent i = new Intent(context, GetNotification.class);
            context.startService(i);

        }catch (Exception e){
            // Failures to start the service are ignored.
        }
    }
}
