/*
 * Handles a broadcast by checking locally stored missed-inspection reminders against the current
 * clock time and weekday or day of month, and posts a notification for each one that is due.
 * onReceive stores the context and the preference wrapper in fields that every other method reads,
 * so those fields must be set before any helper or public send method runs. checkMissedReminder
 * walks the reminder list and filters it by status, reset flag and team membership. It then picks
 * a date test by frequency code, posts through sendMissedNotification and clears the reminder's
 * reset flag through resetMissedReminder so later broadcasts skip it. sendNotificationInspection
 * builds a richer reminder that opens the new-inspection screen with schedule details attached.
 */
package com.sylanex.ifactory.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;

import com.google.android.gms.common.util.ArrayUtils;
import com.sylanex.ifactory.R;
import com.sylanex.ifactory.database.ChecklistDB1;
import com.sylanex.ifactory.database.MissedReminderDB;
import com.sylanex.ifactory.inspection.new_inspection.NewInspectionActivity;
import com.sylanex.ifactory.model.HVI_Missed_Reminder;
import com.sylanex.ifactory.util.SharedValue;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;

/**
 * Both fields are reassigned on every broadcast; the two send methods are public but rely on
 * mContext having been set by onReceive first.
 */
public class MyReceiver extends BroadcastReceiver {
    /**
     * Context of the latest broadcast, used for every database, resource and notification call
     * below.
     */
    Context mContext;
    /**
     * Preference wrapper supplying the notification switch and the current user id.
     */
    SharedValue shared;
    @Override
    public void onReceive(Context context, Intent intent) {
        mContext = context;
        shared = new SharedValue(context);
        // The switch defaults to true, so reminders are checked unless the preference has been
        // stored as false.
        if (shared.getBoolean("notificationswitch", true).booleanValue()) {
            checkMissedReminder();
        }
    }


    /**
     * Loads every missed reminder and checks each one against all of these conditions: status "1",
     * reset flag "1" and the current user in its team list. Only then is the frequency test
     * applied. Code "1" checks only the time, "2" adds Monday to Friday, "3" adds a weekday match
     * with on_date, and "4" adds a day-of-month match. Any other code never fires. The time test
     * comes last in every branch.
     */
    private void checkMissedReminder() {
        MissedReminderDB db = new MissedReminderDB(mContext);
        List<HVI_Missed_Reminder> reminderList = db.getMissedReportList();
        for (int i = 0; i < reminderList.size(); i++) {
            String id = reminderList.get(i).getmId();
            String title = reminderList.get(i).getTitle();
            String msg = reminderList.get(i).getMessage();
            String reminder_time = reminderList.get(i).getNotification_time();
            String frequency = reminderList.get(i).getFrequency();
            String on_date = reminderList.get(i).getOn_date();
            String notification = reminderList.get(i).getStatus();
            String notification_reset = reminderList.get(i).getReset_flag();
            String team = reminderList.get(i).getTeam_id();
            // Team ids are stored as one caret-separated string, and the caret is escaped because
            // split takes a regex; for example "12^34" gives [12, 34], so user id 12 matches.
            String[] toArray = team.split("\\^");
            ArrayList<String> team_id = ArrayUtils.toArrayList(toArray);

            // A reminder that already fired has reset flag "0", so this check stops it from being
            // posted again on later broadcasts.
            if (notification.equals("1") && notification_reset.equals("1")) {
                if (team_id.contains(shared.getUserID())) {
                    if (frequency.equals("1")) {
                        if (checkTime(reminder_time)) {
                            sendMissedNotification(title, msg);
                            // Clearing the flag right after posting keeps a reminder whose time
                            // has passed from firing on each following broadcast.
                            resetMissedReminder(id);
                        }
                    } else if (frequency.equals("2")) {
                        if (checkWeekdays()) {
                            if (checkTime(reminder_time)) {
                                sendMissedNotification(title, msg);
                                resetMissedReminder(id);
                            }
                        }
                    } else if (frequency.equals("3")) {
                        if (checkWeekStart(on_date)) {
                            if (checkTime(reminder_time)) {
                                sendMissedNotification(title, msg);
                                resetMissedReminder(id);
                            }
                        }
                    } else if (frequency.equals("4")) {
                        if (checkMonthStart(on_date)) {
                            if (checkTime(reminder_time)) {
                                sendMissedNotification(title, msg);
                                resetMissedReminder(id);
                            }
                        }
                    }
                }
            }

        }
    }

    /**
     * Re-reads the reminder by id and writes it back with reset flag "0"; its other fields keep
     * their stored values.
     */
    private void resetMissedReminder(String mid) {
        MissedReminderDB db = new MissedReminderDB(mContext);
        HVI_Missed_Reminder modelReminder = db.getMissedReportById(mid);
        modelReminder.setReset_flag("0");
        db.update(modelReminder);
    }

    /**
     * Returns true only once the given "hh:mm a" time is strictly earlier than the current minute.
     * For example, at 09:05 AM a reminder of "09:00 AM" gives true, while "09:05 AM" stays false
     * until 09:06 AM. A string that does not fit the pattern is logged and treated as not due.
     */
    private boolean checkTime(String time) {
        Calendar calendar = Calendar.getInstance();
        // The English locale keeps the AM/PM marker fixed, so stored times parse the same whatever
        // the device language.
        SimpleDateFormat sdf = new SimpleDateFormat("hh:mm a", Locale.ENGLISH);
        // Formatting now and parsing it back drops the date and seconds, so both dates fall on the
        // same base day and only hours and minutes are compared.
        String newTime = sdf.format(calendar.getTime());
        try {
            Date t1 = sdf.parse(newTime);
            Date t2 = sdf.parse(time);

            if (t2.before(t1)) {
                return true;
            }

            else {
                return false;
            }

        } catch (ParseException e) {
            e.printStackTrace();
            return false;
        }
    }


    private boolean checkWeekdays() {
        Calendar calendar = Calendar.getInstance();
        // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so dayindex runs from 0 to 6. Both 0
        // (Sunday) and 6 (Saturday) are excluded here, so only Monday to Friday count as weekdays.
        int dayindex = calendar.get(Calendar.DAY_OF_WEEK) - 1;
        if (dayindex == 6 || dayindex == 0) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * on_date is read as a 0-based weekday index, 0 for Sunday through 6 for Saturday, the same
     * scale as dayindex. For example, on a Wednesday DAY_OF_WEEK is 4, dayindex is 3, and on_date
     * "3" matches. on_date must hold a plain integer, since parseInt throws otherwise.
     */
    private boolean checkWeekStart(String startWeek) {
        Calendar calendar = Calendar.getInstance();
        int dayindex = calendar.get(Calendar.DAY_OF_WEEK) - 1;
        int weekStart = Integer.parseInt(startWeek);
        return weekStart == dayindex;
    }

    /**
     * on_date is compared with the calendar day of month, which runs from 1 to 31, so "15" matches
     * only on the 15th and values outside that range never match.
     */
    private boolean checkMonthStart(String startMonth) {
        Calendar calendar = Calendar.getInstance();
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int monthStart = Integer.parseInt(startMonth);
        return monthStart == day;
    }

    /**
     * Posts one notification carrying the reminder title and message; tapping it opens
     * NewInspectionActivity with no extras.
     */
    public void sendMissedNotification(String title,String msg){
        NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // A random id makes each notification a separate entry instead of replacing an earlier
        // one.
        int notificationid = new Random().nextInt();

        Bitmap bm = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.app_logo1);
        Intent resultIntent = new Intent(mContext, NewInspectionActivity.class);
        resultIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // A random request code keeps this pending intent from being shared with other pending
        // intents aimed at the same activity.
        PendingIntent resultPendingintent = PendingIntent.getActivity(mContext, new Random().nextInt(), resultIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder mBuilder;
        // Notification channels exist only from Android 8.0. The channel is created on first use
        // and looked up afterwards, and both send methods share this id, so its name and
        // importance apply to all of these notifications.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            String channelId = "jrs_channel_1";
            NotificationChannel channel = notificationManager != null ? notificationManager.getNotificationChannel(channelId) : null;
            if (channel == null) {
                int importance = NotificationManager.IMPORTANCE_DEFAULT;
                channel = new NotificationChannel(channelId, "jrs_channel", importance);
                channel.setDescription("jrs_first_channel");
                if (notificationManager != null) {
                    notificationManager.createNotificationChannel(channel);
                }
            }
            mBuilder = new NotificationCompat.Builder(mContext, channelId);
        } else {
            // Before Android 8.0 the builder takes no channel id.
            mBuilder = new NotificationCompat.Builder(mContext);
        }
        mBuilder.setContentTitle(mContext.getResources().getString(R.string.app_name));
        mBuilder.setColor(mContext.getResources().getColor(R.color.colorPrimary));
        mBuilder.setLargeIcon(bm);
        mBuilder.setSound(soundUri);
        mBuilder.setAutoCancel(true);
        mBuilder.setSmallIcon(R.drawable.app_logo2);
        // The expanded view shows the tap hint string, while the collapsed view shows msg.
        mBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(mContext.getString(R.string.tap_on_notification)));
        // This replaces the app name set above, so the reminder title is what appears.
        mBuilder.setContentTitle(title);
        mBuilder.setContentText(msg);
        mBuilder.setContentIntent(resultPendingintent);
        Notification notification = mBuilder.build();

        if (notificationManager != null) {
            notificationManager.notify(notificationid, notification);

        }

    }


    /**
     * Looks up the form name for Groupcode and attaches groupType, name, number and a
     * scheduleCreate marker to an intent for NewInspectionActivity. It then posts the reminder on
     * the shared channel with a random id.
     */
    public void sendNotificationInspection(String name, String number, String Groupcode, String sId, int type, String frequency, String reading,String note) {
        ChecklistDB1 checkTemDb =new ChecklistDB1(mContext);
        String formname = checkTemDb.getDefaultGroupName(Groupcode);

        NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        int notificationid = new Random().nextInt();

        Bitmap bm = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.app_logo1);
        Intent resultIntent = new Intent(mContext, NewInspectionActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("groupType", Groupcode);
        bundle.putString("name", name);
        bundle.putString("number", number);
        // This marker sets the launch apart from the tap intent of sendMissedNotification, which
        // carries no extras.
        bundle.putString("scheduleCreate", "scheduleCreate");

        resultIntent.putExtras(bundle);
        resultIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // The random request code matters here: with a fixed code, intents to the same activity
        // would share one pending intent, and FLAG_UPDATE_CURRENT would let a newer reminder
        // overwrite the extras of an earlier one.
        PendingIntent resultPendingintent = PendingIntent.getActivity(mContext, new Random().nextInt(), resultIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder mBuilder;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            String channelId = "jrs_channel_1";
            NotificationChannel channel = notificationManager != null ? notificationManager.getNotificationChannel(channelId) : null;
            if (channel == null) {
                int importance = NotificationManager.IMPORTANCE_DEFAULT;
                channel = new NotificationChannel(channelId, "jrs_channel", importance);
                channel.setDescription("jrs_first_channel");
                if (notificationManager != null) {
                    notificationManager.createNotificationChannel(channel);
                }
            }
            mBuilder = new NotificationCompat.Builder(mContext, channelId);
        } else {
            mBuilder = new NotificationCompat.Builder(mContext);
        }
        mBuilder.setContentTitle(mContext.getResources().getString(R.string.app_name));
        mBuilder.setColor(mContext.getResources().getColor(R.color.colorPrimary));
        mBuilder.setLargeIcon(bm);
        mBuilder.setSound(soundUri);
        mBuilder.setAutoCancel(true);
        mBuilder.setSmallIcon(R.drawable.app_logo2);
        mBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(mContext.getString(R.string.tap_on_notification)));
        // For example, number "V12" and sId "7" give "V12 - " followed by the localized reminder
        // label, then "-7".
        mBuilder.setContentTitle(number + " - " + mContext.getString(R.string.inspection_reminder) + "-" + sId);
        // Type 1 lists frequency, meter reading, form name and note, each after its localized
        // label; any other type leaves out the reading.
        if (type == 1) {
            mBuilder.setContentText(mContext.getString(R.string.frequency)
                    + " - " + frequency +"," +mContext.getString(R.string.meter_reading) +" - "+reading
                    +", "+mContext.getString(R.string.inspection_form)+"- "+formname+" "+mContext.getString(R.string.note)+" -"+note);
        } else {
            mBuilder.setContentText(mContext.getString(R.string.frequency) + " - " + frequency
                    +", "+mContext.getString(R.string.inspection_form)+"- "+formname+" "+mContext.getString(R.string.note)+" -"+note);
        }
        mBuilder.setContentIntent(resultPendingintent);
        Notification notification = mBuilder.build();

        if (notificationManager != null) {
            notificationManager.notify(notificationid, notification);
        }
    }

}
