/*
 * Feeds data maps to the FirebaseInstance messaging service through onMessageReceived and reads
 * what it posts from the shadowed NotificationManager. push fills in the area and default
 * recipient fields "acc-1", which later pairs can override. assertPosted expects exactly one
 * notification, checks its title, big text, target screen and immutability, then cancels
 * everything so the next push in the same test counts from zero. The last test goes through
 * MainActivity's startup instead: the reminder pulled from Backend into MissedReminderDB, the
 * GetNotification service that MainActivity starts, and ten-minute steps of looper time.
 */
package com.sylanex.ifactory.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.google.firebase.messaging.RemoteMessage;
import com.sylanex.ifactory.MainActivity;
import com.sylanex.ifactory.TestApp;
import com.sylanex.ifactory.database.MissedReminderDB;
import com.sylanex.ifactory.inspection.NewInspectionJobsTest;
import com.sylanex.ifactory.inspection.new_inspection.NewInspectionActivity;
import com.sylanex.ifactory.util.SharedValue;
import com.sylanex.ifactory.workorder.WorkOrderHome;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import backend.Backend;

// Push messages as FCM hands them to the app's messaging service: each kind posts its notification,
// whose tap opens the screen the code names, for the signed-in user only.
@RunWith(RobolectricTestRunner.class)
public class NotificationJobsTest {

    /**
     * Built with Robolectric.setupService so it has a context, which getString and posting
     * notifications need.
     */
    private FirebaseInstance service;
    private SharedValue shared;

    @Before
    public void setUp() {
        // Messages addressed to "acc-1" are posted for the admin signed in here, as the first test
        // shows.
        shared = TestApp.admin();
        service = Robolectric.setupService(FirebaseInstance.class);
    }

    /**
     * pairs alternate key and value; later keys replace the defaults because HashMap.put
     * overwrites, and an odd count throws at pairs[i + 1].
     */
    private void push(String area, String... pairs) {
        Map<String, String> data = new HashMap<>();
        data.put("area", area);
        data.put("master_email", "acc-1");
        data.put("assign", "acc-1");
        for (int i = 0; i < pairs.length; i += 2) {
            data.put(pairs[i], pairs[i + 1]);
        }
        service.onMessageReceived(new RemoteMessage(data));
    }

    private NotificationManager manager() {
        return (NotificationManager) TestApp.app().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private List<Notification> posted() {
        return shadowOf(manager()).getAllNotifications();
    }

    // The one notification shown; it is then dismissed.
    private void assertPosted(String title, String text, Class<?> opens) {
        assertEquals(1, posted().size());
        Notification notification = posted().get(0);
        // Cancelling right after taking the notification leaves the manager empty for the next
        // push.
        manager().cancelAll();
        assertEquals(title, notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(text, notification.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        // The tap target is read from the intent saved in the pending intent.
        assertEquals(opens.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        // From Android 12 on a pending intent without a mutability flag is refused, and no notification shows.
        assertTrue(shadowOf(notification.contentIntent).isImmutable());
    }

    @Test
    public void eachMessageKindPostsItsNotificationThatOpensItsScreen() {
        push("workorder_assignment", "vehicle_number", "TR-7", "wo_number", "WO1001");
        assertPosted(service.getString(com.sylanex.ifactory.R.string.new_workorder_assigned_to_you), "Wo# - WO1001  Vehicle# - TR-7", WorkOrderHome.class);
        // The status title is built from wo_status, so "closed" gives "A Workorder has been
        // closed".
        push("workorder_status", "vehicle_number", "TR-7", "wo_number", "WO1001", "wo_status", "closed");
        assertPosted("A Workorder has been closed", "Wo# - WO1001  Vehicle# - TR-7", WorkOrderHome.class);
        push("missed_inspection", "title", "Inspection missed", "message", "Forklift 3 was not inspected");
        assertPosted("Inspection missed", "Forklift 3 was not inspected", NewInspectionActivity.class);
        push("general_reminder", "title", "Safety walk", "message", "Walk line 2 at noon");
        assertPosted("Safety walk", "Walk line 2 at noon", NewInspectionActivity.class);
        push("inspection_fault", "vehicle_number", "TR-7", "report_number", "INS-5");
        assertPosted("Fault detected on report : INS-5", "Vehicle# - TR-7", MainActivity.class);
        push("corrective_action", "vehicle_number", "TR-7", "report_number", "INS-5");
        assertPosted("Corrective action has been taken on report : INS-5", "Vehicle# - TR-7", MainActivity.class);
        push("incident_report", "vehicle_number", "TR-7", "report_number", "INC-2");
        assertPosted("Incident happen on Vehicle# : TR-7", "Report# - INC-2", MainActivity.class);
        // The title includes the percentage, and the text includes the tank id and level.
        push("fuel_bunker_alert", "tank_id", "T1", "fuel_level", "120", "fuel_percentage", "12%");
        assertPosted("Fuel bunker low -  12%", "Tank ID - T1 Bunker Level - 120", MainActivity.class);
    }

    @Test
    public void onlyTheSignedInUsersMessagesArePostedWhileNotificationsAreOn() {
        // One message is addressed to "acc-2" and the other is assigned to someone else, so
        // neither posts for the admin.
        push("incident_report", "master_email", "acc-2", "assign", "acc-2", "report_number", "INC-2");
        push("incident_report", "assign", "someone-else", "report_number", "INC-3");
        assertEquals(0, posted().size());

        // As an employee, a message assigned to the default "acc-1" is not posted, and one
        // assigned to the user's own userID is.
        shared.setValue("admin", "employee");
        shared.setValue("userID", "eli.emp");
        push("incident_report", "report_number", "INC-4");
        assertEquals(0, posted().size());
        push("incident_report", "assign", "eli.emp", "vehicle_number", "TR-7", "report_number", "INC-5");
        assertPosted("Incident happen on Vehicle# : TR-7", "Report# - INC-5", MainActivity.class);

        // With the notification switch off, even the user's own message posts nothing.
        shared.setBoolean("notificationswitch", false);
        push("incident_report", "assign", "eli.emp", "report_number", "INC-6");
        assertEquals(0, posted().size());
    }

    // A reminder the web portal keeps for the user's team, due every day since midnight: the service
    // the hub starts asks MyReceiver every ten minutes, which posts it once while notifications are on.
    @Test
    public void theHubsServicePostsADueReminderOfTheUsersTeam() throws Exception {
        // Only this test needs the server, so Backend is started here and not in setUp.
        Backend.start();
        Backend.reset();
        // The reminder's team_id lists "acc-1" after the "^", which makes it a reminder of the
        // user's team.
        NewInspectionJobsTest.serverRow("HVI_Missed_Reminder", "{\"id\":\"r1\",\"master_email\":\"acc-1\",\"title\":\"Forklift check\","
                + "\"message\":\"Inspect forklift 3\",\"team_id\":\"tech-2^acc-1\",\"status\":\"1\",\"reset_flag\":\"1\","
                + "\"frequency\":\"1\",\"notification_time\":\"12:00 AM\"}");
        // The switch starts off, so the service's first run posts nothing.
        shared.setBoolean("notificationswitch", false);
        // With login "App_start", startup pulls the reminder into MissedReminderDB and starts
        // GetNotification.
        MainActivity main = TestApp.start(MainActivity.class, new Intent(TestApp.app(), MainActivity.class).putExtra("login", "App_start"));
        TestApp.waitFor(() -> new MissedReminderDB(main).getMissedReportList().size() == 1);
        Intent start = shadowOf(main).getNextStartedService();
        assertEquals(GetNotification.class.getName(), start.getComponent().getClassName());
        // Creates the service from the intent MainActivity sent and runs its start command.
        Robolectric.buildService(GetNotification.class, start).create().startCommand(0, 1);
        TestApp.idle();
        assertEquals(0, posted().size());

        shared.setBoolean("notificationswitch", true);
        // Ten minutes later, with notifications now on, the next check posts the due reminder; the
        // following ten minutes post nothing more.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
        assertPosted("Forklift check", main.getString(com.sylanex.ifactory.R.string.tap_on_notification), NewInspectionActivity.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
        assertEquals(0, posted().size());
    }
}
