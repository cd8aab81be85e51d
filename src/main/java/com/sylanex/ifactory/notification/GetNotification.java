/*
 * Started service that broadcasts a "mDoNotify" request to MyReceiver at once and then again on a
 * repeating Handler on the main looper. When destroyed, it cancels the repeat and sends a custom
 * action broadcast.
 */
package com.sylanex.ifactory.notification;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

public class GetNotification extends Service {

    Handler handler;
    private Context mContext;

    public GetNotification() {
    }

    public void onCreate(){

        (mContext) = getApplicationContext();
    }

    public GetNotification(Context applicationContext) {

        (mContext) = applicationContext;
    }



    @Override
    public void onDestroy() {
        // removeCallbacks cancels the pending repeat before the destroy broadcast goes out.
        if (handler != null) {
            handler.removeCallbacks(runnableCode);
        }

        Intent broadcastIntent = new Intent("com.sylanex.ifactory.android.action.broadcast");

        broadcastIntent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        sendBroadcast(broadcastIntent);
    }

    // Sends the notify broadcast, then reschedules itself every 10 minutes
    private Runnable runnableCode = new Runnable() {
        @Override
        public void run() {

            Intent intent = new Intent(mContext, MyReceiver.class);
            intent.putExtra("myAction", "mDoNotify");
            sendBroadcast(intent);
            handler.postDelayed(runnableCode, 600000);
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * START_STICKY asks the system to recreate the service after it is killed. If creating or
     * posting the Handler throws, the service stops itself.
     */
    @Override
    public int onStartCommand(Intent intent, int flag, int startId) {
        super.onStartCommand(intent, flag, startId);
        try{
            handler = new Handler();
            handler.post(runnableCode);
        }catch (Exception e){
            stopSelf();
            e.printStackTrace();
        }
        return Service.START_STICKY;
    }

}
