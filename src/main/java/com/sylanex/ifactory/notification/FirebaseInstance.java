/*
 * Receives Firebase Cloud Messaging data payloads, checks each one against the signed-in user
 * stored in SharedValue, and turns matching ones into system notifications. onMessageReceived
 * reads the known keys from the data map. It then checks the global notification switch and the
 * user's role and identity, and routes by the "area" key to one of the sendNotification methods.
 * Those methods share one recipe: get the NotificationManager, ensure channel "jrs_channel_1"
 * exists on Android 8.0 and later, attach a PendingIntent to a target activity, set icons, sound
 * and text, and post under a random id. Each method runs inside a try block whose catch discards
 * the exception, so any failure just means no notification appears.
 */
package com.sylanex.ifactory.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.sylanex.ifactory.MainActivity;
import com.sylanex.ifactory.R;
import com.sylanex.ifactory.database.WorkOrderDB;
import com.sylanex.ifactory.inspection.new_inspection.NewInspectionActivity;
import com.sylanex.ifactory.util.SharedValue;
import com.sylanex.ifactory.workorder.WorkOrderHome;

import java.util.Random;

/**
 * Holds no fields, so every message is handled only from its own payload and the stored
 * preferences; as a FirebaseMessagingService subclass, its onMessageReceived is called by the
 * Firebase library for incoming messages.
 */
public class FirebaseInstance extends FirebaseMessagingService {
    /**
     * Only getData() is read, so any fields sent in a notification payload rather than the data
     * map play no part in what is shown.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        try {
            // Each get returns null for a key the sender left out. area is dereferenced by
            // equalsIgnoreCase below, so a message without "area" throws NullPointerException, the
            // outer catch absorbs it, and nothing is shown.
            String area = remoteMessage.getData().get("area");
            String master_email = remoteMessage.getData().get("master_email");
            String assign = remoteMessage.getData().get("assign");
            String vehicle_number = remoteMessage.getData().get("vehicle_number");
            String wo_number = remoteMessage.getData().get("wo_number");
            String wo_status = remoteMessage.getData().get("wo_status");
            String report_number = remoteMessage.getData().get("report_number");
            String title = remoteMessage.getData().get("title");
            String message = remoteMessage.getData().get("message");
            String tank_id = remoteMessage.getData().get("tank_id");
            String fuel_level = remoteMessage.getData().get("fuel_level");
            String fuel_percentage = remoteMessage.getData().get("fuel_percentage");

            // A new SharedValue over the application context is built for every message; nothing
            // is cached between calls.
            SharedValue sharedValue = new SharedValue(getApplicationContext());
            // true is passed as the fallback, so notifications stay enabled unless the switch was
            // stored as false; when it is false the method ends here and even the work-order sync
            // below is skipped.
            boolean allnotificationStatus = sharedValue.getBoolean("notificationswitch", true);
            if(allnotificationStatus){
                // With empty-string fallbacks, a device with no stored role matches neither the
                // "admin" nor the "employee" branch, and the message is dropped.
                String useradmin = sharedValue.getValue("admin","");
                String useremailid = sharedValue.getValue("userEmail", "");
                String usernameid = sharedValue.getValue("userID", "");
                // An admin is notified only when the stored email equals both master_email and
                // assign. For example, stored email E with master_email E and assign E passes; if
                // assign holds anything else, or is missing (null), equals returns false and
                // nothing is shown.
                if(useradmin.equals("admin") && useremailid.equals(master_email) && useremailid.equals(assign)){
                    // The area tests are separate ifs rather than else-if, but area holds a single
                    // value, so at most one of them matches. The comparison ignores case, so
                    // "WORKORDER_ASSIGNMENT" is also accepted.
                    if(area.equalsIgnoreCase("workorder_assignment")) {
                        final WorkOrderDB workOrderDB = new WorkOrderDB(this);
                        // workorderSync is called before the notification is built, so an
                        // exception thrown by it jumps to the outer catch and the assignment
                        // notification is never posted.
                        workOrderDB.workorderSync();
                        sendNotificationWorkorderAssigned(vehicle_number, wo_number);
                    }
                    if(area.equalsIgnoreCase("missed_inspection")){
                        sendNotificationMissedInspection(title,message);
                    }
                    if(area.equalsIgnoreCase("inspection_fault")){
                        sendNotificationInspectionFault(vehicle_number,report_number);
                    }
                    if(area.equalsIgnoreCase("corrective_action")){
                        sendNotificationCorrectiveAction(vehicle_number,report_number);
                    }
                    if(area.equalsIgnoreCase("workorder_status")){
                        sendNotificationWorkorderStatus(vehicle_number, wo_number,wo_status);
                    }
                    if(area.equalsIgnoreCase("incident_report")){
                        sendNotificationIncident(vehicle_number,report_number);
                    }
                    if(area.equalsIgnoreCase("fuel_bunker_alert")){
                        sendNotificationFuelBunkerAlert(tank_id,fuel_level,fuel_percentage);
                    }
                    // general_reminder reuses the missed-inspection builder, so it shows the
                    // payload's own title and message verbatim and opens NewInspectionActivity
                    // when tapped.
                    if(area.equalsIgnoreCase("general_reminder")){
                        sendNotificationMissedInspection(title,message);
                    }
                }else if(useradmin.equals("employee") && useremailid.equals(master_email) && usernameid.equals(assign)){
                    if(area.equalsIgnoreCase("workorder_assignment")) {
                        final WorkOrderDB workOrderDB = new WorkOrderDB(this);
                        workOrderDB.workorderSync();
                        sendNotificationWorkorderAssigned(vehicle_number, wo_number);
                    }
                    if(area.equalsIgnoreCase("missed_inspection")){
                        sendNotificationMissedInspection(title,message);
                    }
                    if(area.equalsIgnoreCase("inspection_fault")){
                        sendNotificationInspectionFault(vehicle_number,report_number);
                    }
                    if(area.equalsIgnoreCase("corrective_action")){
                        sendNotificationCorrectiveAction(vehicle_number,report_number);
                    }
                    if(area.equalsIgnoreCase("workorder_status")){
                        sendNotificationWorkorderStatus(vehicle_number, wo_number,wo_status);
                    }
                    if(area.equalsIgnoreCase("incident_report")){
                        sendNotificationIncident(vehicle_number,report_number);
                    }
                    if(area.equalsIgnoreCase("fuel_bunker_alert")){
                        sendNotificationFuelBunkerAlert(tank_id,fuel_level,fuel_percentage);
                    }
                    if(area.equalsIgnoreCase("general_reminder")){
                        sendNotificationMissedInspection(title,message);
                    }
                }
            }
        }catch (Exception e){}
    }

    /**
     * Builds the corrective-action notification: the title carries the report number, the expanded
     * text the vehicle, and a tap opens MainActivity. For report_number "R12" and vehicle_number
     * "V3", the title is "Corrective action has been taken on report : R12" and the body is
     * "Vehicle# - V3". A null argument is concatenated as the text "null".
     */
    public void sendNotificationCorrectiveAction(String vehicle_number,String report_number){
        try {
            // getSystemService can yield null, which is why channel creation and notify below are
            // each guarded by a null check instead of failing.
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // The default notification tone set on the builder only applies below Android 8.0;
            // from 8.0 on, the channel's own sound setting governs.
            Uri alarmSound = RingtoneManager.getDefaultUri((RingtoneManager.TYPE_NOTIFICATION));
            // These channel values are repeated in every send method and must stay identical, or a
            // second channel would be created. Android keeps a channel's importance once it
            // exists, so editing IMPORTANCE_HIGH here does not change devices that already have
            // the channel.
            final String channelId = "jrs_channel_1";
            final String channelName = "jrs_channel";
            final String description = "jrs_first_channel";
            final int importance = NotificationManager.IMPORTANCE_HIGH;
            // The large icon is decoded from app_logo1 on every call; only the small icon differs
            // between methods.
            Bitmap icon = BitmapFactory.decodeResource(this.getResources(),
                    R.drawable.app_logo1);
            NotificationCompat.Builder builder = null;

            Intent intent = new Intent(this, MainActivity.class);
            // The bundle is empty, so MainActivity receives no extras identifying the report or
            // vehicle.
            Bundle bundle = new Bundle();
            intent.putExtras(bundle);
            // A random request code keeps this PendingIntent distinct from earlier ones, so
            // FLAG_UPDATE_CURRENT does not overwrite the intent of a notification still on screen.
            // FLAG_IMMUTABLE supplies the explicit mutability flag that Android 12 and later
            // require.
            PendingIntent contentIntent1 = PendingIntent.getActivity(this, new Random()
                    .nextInt(), intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);


            // On Android 8.0 and later, a notification must name an existing channel or it is not
            // shown. The channel is looked up first and created only when missing, so only the
            // first notification on a device registers it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel mChannel = notificationManager != null ? notificationManager.getNotificationChannel(channelId) : null;
                if (mChannel == null) {
                    mChannel = new NotificationChannel(channelId, channelName, importance);
                    mChannel.setDescription(description);
                    if (notificationManager != null) {
                        notificationManager.createNotificationChannel(mChannel);
                    }
                }
                builder = new NotificationCompat.Builder(this, channelId);

            } else {
                // Below Android 8.0 there are no channels, so the builder is created without a
                // channel id.
                builder = new NotificationCompat.Builder(this);
            }
            // The primary color tints the small icon; auto-cancel removes the notification once
            // the user taps it.
            builder.setColor(getResources().getColor(R.color.colorPrimary));
            builder.setLargeIcon(icon);
            builder.setSound(alarmSound);
            builder.setAutoCancel(true);
            builder.setSmallIcon(R.drawable.app_logo2);
            builder.setContentTitle("Corrective action has been taken on report : "+report_number);
            // BigTextStyle puts the vehicle line in the expanded view; the collapsed view is built
            // from the title.
            builder.setStyle(new NotificationCompat.BigTextStyle().bigText("Vehicle# - "+vehicle_number));
            builder.setContentIntent(contentIntent1);
            Notification notification = builder.build();

            if (notificationManager != null) {
                // A random id gives each notification its own slot, so a new one does not replace
                // an earlier one unless two random ints happen to collide.
                notificationManager.notify(new Random().nextInt(), notification);
            }
        }catch (Exception e){}
    }

    /**
     * Builds the low-fuel alert from the tank fields and opens MainActivity on tap. For
     * fuel_percentage "15%", tank_id "T1" and fuel_level "200", the title is "Fuel bunker low -
     * 15%" (with two spaces) and the body is "Tank ID - T1 Bunker Level - 200".
     */
    public void sendNotificationFuelBunkerAlert(String tank_id,String fuel_level,String fuel_percentage){
        try {
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            Uri alarmSound = RingtoneManager.getDefaultUri((RingtoneManager.TYPE_NOTIFICATION));
            final String channelId = "jrs_channel_1";
            final String channelName = "jrs_channel";
            final String description = "jrs_first_channel";
            final int importance = NotificationManager.IMPORTANCE_HIGH;
            Bitmap icon = BitmapFactory.decodeResource(this.getResources(),
                    R.drawable.app_logo1);
            NotificationCompat.Builder builder = null;

            // As with the other MainActivity targets, the bundle is empty and the activity gets no
            // tank data.
            Intent intent = new Intent(this, MainActivity.class);
            Bundle bundle = new Bundle();
            intent.putExtras(bundle);
            PendingIntent contentIntent1 = PendingIntent.getActivity(this, new Random()
                    .nextInt(), intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);


            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel mChannel = notificationManager != null ? notificationManager.getNotificationChannel(channelId) : null;
                if (mChannel == null) {
                    mChannel = new NotificationChannel(channelId, channelName, importance);
                    mChannel.setDescription(description);
                    if (notificationManager != null) {
                        notificationManager.createNotificationChannel(mChannel);
                    }
                }
                builder = new NotificationCompat.Builder(this, channelId);

            } else {
                builder = new NotificationCompat.Builder(this);
            }
            builder.setColor(getResources().getColor(R.color.colorPrimary));
            builder.setLargeIcon(icon);
            builder.setSound(alarmSound);
            builder.setAutoCancel(true);
            builder.setSmallIcon(R.drawable.app_logo2);
            // The percentage is shown exactly as sent, with no parsing, so any unit or percent
            // sign must already be in the payload string.
            builder.setContentTitle("Fuel bunker low -  "+fuel_percentage);
            builder.setStyle(new NotificationCompat.BigTextStyle().bigText("Tank ID - "+tank_id+" "+"Bunker Level - "+fuel_level
            ));
            builder.setContentIntent(contentIntent1);
            Notification notification = builder.build();
            if (notificationManager != null) {
                notificationManager.notify(new Random().nextInt(), notification);
            }
        }catch (Exception e){}
    }
    /**
     * Builds the incident notification. Unlike the corrective-action and fault variants, the
     * vehicle goes in the title and the report number in the body: vehicle "V3" and report "R12"
     * give "Incident happen on Vehicle# : V3" and "Report# - R12". Tapping opens MainActivity.
     */
    public void sendNotificationIncident(String vehicle_number,String report_number){
        try{
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            Uri alarmSound = RingtoneManager.getDefaultUri((RingtoneManager.TYPE_NOTIFICATION));
            final String channelId = "jrs_channel_1";
            final String channelName = "jrs_channel";
            final String description = "jrs_first_channel";
            final int importance = NotificationManager.IMPORTANCE_HIGH;
            Bitmap icon = BitmapFactory.decodeResource(this.getResources(),
                    R.drawable.app_logo1);
            NotificationCompat.Builder builder = null;

            Intent intent = new Intent(this, MainActivity.class);
            Bundle bundle = new Bundle();
            intent.putExtras(bundle);
            PendingIntent contentIntent1 = PendingIntent.getActivity(this, new Random()
                    .nextInt(), intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);


            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel mChannel = notificationManager != null ? notificationManager.getNotificationChannel(channelId) : null;
                if (mChannel == null) {
                    mChannel = new NotificationChannel(channelId, channelName, importance);
                    mChannel.setDescription(description);
                    if (notificationManager != null) {
                        notificationManager.createNotificationChannel(mChannel);
                    }
                }
                builder = new NotificationCompat.Builder(this, channelId);

            } else {
                builder = new NotificationCompat.Builder(this);
            }
            builder.setColor(getResources().getColor(R.color.colorPrimary));
            builder.setLargeIcon(icon);
            builder.setSound(alarmSound);
            builder.setAutoCancel(true);
            builder.setSmallIcon(R.drawable.app_logo2);
            // A null vehicle_number appears literally as "null" in this title.
            builder.setContentTitle("Incident happen on Vehicle# : "+vehicle_number);
            builder.setStyle(new NotificationCompat.BigTextStyle().bigText("Report# - "+report_number));
            builder.setContentIntent(contentIntent1);
            Notification notification = builder.build();

            if (notificationManager != null) {
                notificationManager.notify(new Random().nextInt(), notification);
            }
        }catch (Exception e){}
    }
    /**
     * Builds the inspection-fault notification: the title names the report and the body the
     * vehicle. Report "R12" gives "Fault detected on report : R12" with "Vehicle# - V3". Tapping
     * opens MainActivity.
     */
    public void sendNotificationInspectionFault(String vehicle_number,String report_number){
        try{
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            Uri alarmSound = RingtoneManager.getDefaultUri((RingtoneManager.TYPE_NOTIFICATION));
            final String channelId = "jrs_channel_1";
            final String channelName = "jrs_channel";
            final String description = "jrs_first_channel";
            final int importance = NotificationManager.IMPORTANCE_HIGH;
            Bitmap icon = BitmapFactory.decodeResource(this.getResources(),
                    R.drawable.app_logo1);
            NotificationCompat.Builder builder = null;

            Intent intent = new Intent(this, MainActivity.class);
            Bundle bundle = new Bundle();
            intent.putExtras(bundle);
            PendingIntent contentIntent1 = PendingIntent.getActivity(this, new Random()
                    .nextInt(), intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);


            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel mChannel = notificationManager != null ? notificationManager.getNotificationChannel(channelId) : null;
                if (mChannel == null) {
                    mChannel = new NotificationChannel(channelId, channelName, importance);
                    mChannel.setDescription(description);
                    if (notificationManager != null) {
                        notificationManager.createNotificationChannel(mChannel);
                    }
                }
                builder = new NotificationCompat.Builder(this, channelId);

            } else {
                builder = new NotificationCompat.Builder(this);
            }
            builder.setColor(getResources().getColor(R.color.colorPrimary));
            builder.setLargeIcon(icon);
            builder.setSound(alarmSound);
            builder.setAutoCancel(true);
            builder.setSmallIcon(R.drawable.app_logo2);
            builder.setContentTitle("Fault detected on report : "+report_number);
            builder.setStyle(new NotificationCompat.BigTextStyle().bigText("Vehicle# - "+vehicle_number));
            builder.setContentIntent(contentIntent1);
            Notification notification = builder.build();

            if (notificationManager != null) {
                notificationManager.notify(new Random().nextInt(), notification);
            }
        }catch (Exception e){}
    }

    /**
     * Shows a caller-supplied title and message unchanged, and a tap opens NewInspectionActivity.
     * onMessageReceived calls it for both "missed_inspection" and "general_reminder", so the two
     * kinds look the same. If the payload lacks title or message, null is passed straight to the
     * builder.
     */
    public void sendNotificationMissedInspection(String title, String message){
        try {
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            Uri alarmSound = RingtoneManager.getDefaultUri((RingtoneManager.TYPE_NOTIFICATION));
            final String channelId = "jrs_channel_1";
            final String channelName = "jrs_channel";
            final String description = "jrs_first_channel";
            final int importance = NotificationManager.IMPORTANCE_HIGH;
            Bitmap icon = BitmapFactory.decodeResource(this.getResources(),
                    R.drawable.app_logo1);
            NotificationCompat.Builder builder = null;

            // This is the only variant whose tap target is the inspection screen; the bundle is
            // still empty, so no inspection is preselected.
            Intent intent = new Intent(this, NewInspectionActivity.class);
            Bundle bundle = new Bundle();
            intent.putExtras(bundle);
            PendingIntent contentIntent1 = PendingIntent.getActivity(this, new Random()
                    .nextInt(), intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);


            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel mChannel = notificationManager != null ? notificationManager.getNotificationChannel(channelId) : null;
                if (mChannel == null) {
                    mChannel = new NotificationChannel(channelId, channelName, importance);
                    mChannel.setDescription(description);
                    if (notificationManager != null) {
                        notificationManager.createNotificationChannel(mChannel);
                    }
                }
                builder = new NotificationCompat.Builder(this, channelId);

            } else {
                builder = new NotificationCompat.Builder(this);
            }
            builder.setColor(getResources().getColor(R.color.colorPrimary));
            builder.setLargeIcon(icon);
            builder.setSound(alarmSound);
            builder.setAutoCancel(true);
            builder.setSmallIcon(R.drawable.app_logo2);
            builder.setContentTitle(title);
            builder.setStyle(new NotificationCompat.BigTextStyle().bigText(message));
            builder.setContentIntent(contentIntent1);
            Notification notification = builder.build();

            if (notificationManager != null) {
                notificationManager.notify(new Random().nextInt(), notification);
            }
        }catch (Exception e){}
    }

    /**
     * Builds the assignment notification; it is posted after the work-order sync started by
     * onMessageReceived. The title comes from the string resource new_workorder_assigned_to_you,
     * so it follows the app's localized strings. It uses the ic_workorder small icon and opens
     * WorkOrderHome.
     */
    public void sendNotificationWorkorderAssigned(String vehicle_number,String wo_number){
        try {
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            Uri alarmSound = RingtoneManager.getDefaultUri((RingtoneManager.TYPE_NOTIFICATION));
            final String channelId = "jrs_channel_1";
            final String channelName = "jrs_channel";
            final String description = "jrs_first_channel";
            final int importance = NotificationManager.IMPORTANCE_HIGH;
            Bitmap icon = BitmapFactory.decodeResource(this.getResources(),
                    R.drawable.app_logo1);
            NotificationCompat.Builder builder = null;

            Intent intent = new Intent(this, WorkOrderHome.class);
            Bundle bundle = new Bundle();
            intent.putExtras(bundle);
            PendingIntent contentIntent1 = PendingIntent.getActivity(this, new Random()
                    .nextInt(), intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);


            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel mChannel = notificationManager != null ? notificationManager.getNotificationChannel(channelId) : null;
                if (mChannel == null) {
                    mChannel = new NotificationChannel(channelId, channelName, importance);
                    mChannel.setDescription(description);
                    if (notificationManager != null) {
                        notificationManager.createNotificationChannel(mChannel);
                    }
                }
                builder = new NotificationCompat.Builder(this, channelId);

            } else {
                builder = new NotificationCompat.Builder(this);
            }
            builder.setColor(getResources().getColor(R.color.colorPrimary));
            builder.setLargeIcon(icon);
            builder.setSound(alarmSound);
            builder.setAutoCancel(true);
            builder.setSmallIcon(R.drawable.ic_workorder);
            builder.setContentTitle(getString(R.string.new_workorder_assigned_to_you));
            // For wo_number "W7" and vehicle_number "V3", the expanded text is "Wo# - W7  Vehicle#
            // - V3", with two spaces between the parts.
            builder.setStyle(new NotificationCompat.BigTextStyle().bigText("Wo# - "+wo_number+"  Vehicle# - "+vehicle_number));
            builder.setContentIntent(contentIntent1);
            Notification notification = builder.build();

            if (notificationManager != null) {
                notificationManager.notify(new Random().nextInt(), notification);
            }
        }catch (Exception e){}
    }

    /**
     * Builds a status-change notice whose title appends the raw status string: status "closed"
     * gives "A Workorder has been closed". The body repeats the work-order and vehicle pair, and a
     * tap opens WorkOrderHome.
     */
    public void sendNotificationWorkorderStatus(String vehicle_number,String wo_number, String status){
        try {
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            Uri alarmSound = RingtoneManager.getDefaultUri((RingtoneManager.TYPE_NOTIFICATION));
            final String channelId = "jrs_channel_1";
            final String channelName = "jrs_channel";
            final String description = "jrs_first_channel";
            final int importance = NotificationManager.IMPORTANCE_HIGH;
            Bitmap icon = BitmapFactory.decodeResource(this.getResources(),
                    R.drawable.app_logo1);
            NotificationCompat.Builder builder = null;

            Intent intent = new Intent(this, WorkOrderHome.class);
            Bundle bundle = new Bundle();
            intent.putExtras(bundle);
            PendingIntent contentIntent1 = PendingIntent.getActivity(this, new Random()
                    .nextInt(), intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);


            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel mChannel = notificationManager != null ? notificationManager.getNotificationChannel(channelId) : null;
                if (mChannel == null) {
                    mChannel = new NotificationChannel(channelId, channelName, importance);
                    mChannel.setDescription(description);
                    if (notificationManager != null) {
                        notificationManager.createNotificationChannel(mChannel);
                    }
                }
                builder = new NotificationCompat.Builder(this, channelId);

            } else {
                builder = new NotificationCompat.Builder(this);
            }
            builder.setColor(getResources().getColor(R.color.colorPrimary));
            builder.setLargeIcon(icon);
            builder.setSound(alarmSound);
            builder.setAutoCancel(true);
            builder.setSmallIcon(R.drawable.ic_workorder);
            // The status is inserted as sent, so its wording and case decide how the title reads;
            // null would read "A Workorder has been null".
            builder.setContentTitle("A Workorder has been "+status);
            builder.setStyle(new NotificationCompat.BigTextStyle().bigText("Wo# - "+wo_number+"  Vehicle# - "+vehicle_number));
            builder.setContentIntent(contentIntent1);
            Notification notification = builder.build();

            if (notificationManager != null) {
                notificationManager.notify(new Random().nextInt(), notification);
            }
        }catch (Exception e){}
    }

    /**
     * Builds a notification with the fixed title "Offer Notification" and the given text as its
     * expanded body. It uses the ic_notifications small icon and the same channel, and a tap opens
     * WorkOrderHome.
     */
    public void sendNotificationOffer(String Message) {
        try {
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            Uri alarmSound = RingtoneManager.getDefaultUri((RingtoneManager.TYPE_NOTIFICATION));
            final String channelId = "jrs_channel_1";
            final String channelName = "jrs_channel";
            final String description = "jrs_first_channel";
            final int importance = NotificationManager.IMPORTANCE_HIGH;
            Bitmap icon = BitmapFactory.decodeResource(this.getResources(),
                    R.drawable.app_logo1);
            NotificationCompat.Builder builder = null;

            // Shares WorkOrderHome as its tap target with the two work-order notifications.
            Intent intent = new Intent(this, WorkOrderHome.class);
            Bundle bundle = new Bundle();
            intent.putExtras(bundle);
            PendingIntent contentIntent1 = PendingIntent.getActivity(this, new Random()
                    .nextInt(), intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);


            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel mChannel = notificationManager != null ? notificationManager.getNotificationChannel(channelId) : null;
                if (mChannel == null) {
                    mChannel = new NotificationChannel(channelId, channelName, importance);
                    mChannel.setDescription(description);
                    if (notificationManager != null) {
                        notificationManager.createNotificationChannel(mChannel);
                    }
                }
                builder = new NotificationCompat.Builder(this, channelId);

            } else {
                builder = new NotificationCompat.Builder(this);
            }
            builder.setColor(getResources().getColor(R.color.colorPrimary));
            builder.setLargeIcon(icon);
            builder.setSound(alarmSound);
            builder.setAutoCancel(true);
            builder.setSmallIcon(R.drawable.ic_notifications);
            builder.setContentTitle("Offer Notification");
            builder.setStyle(new NotificationCompat.BigTextStyle().bigText(Message));
            builder.setContentIntent(contentIntent1);
            Notification notification = builder.build();

            if (notificationManager != null) {
                notificationManager.notify(new Random().nextInt(), notification);
            }
        }catch (Exception e){}
    }
}
