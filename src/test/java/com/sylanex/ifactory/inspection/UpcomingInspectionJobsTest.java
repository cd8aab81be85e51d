/*
 * Robolectric tests that put inspection reminders on the Backend as JSON rows, open
 * UpcomingInspection from MainActivity's btn_inspection2, and wait until the list shows the
 * expected number of rows. Reminder dates are set relative to today through day(), so the tests do
 * not depend on the calendar date. The list and titles helpers lay out the RecyclerView and read
 * each row's title. The tests check which reminders a day lists, picking another day on the
 * calendar, starting an inspection from a reminder so that the reminder and the inspection point
 * at each other, and completing a reminder with no inspection.
 */
package com.sylanex.ifactory.inspection;

import static com.sylanex.ifactory.inspection.NewInspectionJobsTest.form;
import static com.sylanex.ifactory.inspection.NewInspectionJobsTest.latestMessage;
import static com.sylanex.ifactory.inspection.NewInspectionJobsTest.next;
import static com.sylanex.ifactory.inspection.NewInspectionJobsTest.press;
import static com.sylanex.ifactory.inspection.NewInspectionJobsTest.serverRow;
import static com.sylanex.ifactory.inspection.NewInspectionJobsTest.sign;
import static com.sylanex.ifactory.inspection.NewInspectionJobsTest.step;
import static com.sylanex.ifactory.inspection.NewInspectionJobsTest.vehicle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.applandeo.materialcalendarview.CalendarView;
import com.applandeo.materialcalendarview.EventDay;
import com.applandeo.materialcalendarview.utils.CalendarProperties;
import com.sylanex.ifactory.MainActivity;
import com.sylanex.ifactory.R;
import com.sylanex.ifactory.TestApp;
import com.sylanex.ifactory.database.InspectionDB;
import com.sylanex.ifactory.database.VehicleDB;
import com.sylanex.ifactory.inspection.new_inspection.NewInspectionActivity;
import com.sylanex.ifactory.inspection.new_inspection.Step1;
import com.sylanex.ifactory.inspection.new_inspection.Step3;
import com.sylanex.ifactory.inspection.upcoming.Amrit_Inspection_Reminder;
import com.sylanex.ifactory.inspection.upcoming.ReminderDB;
import com.sylanex.ifactory.inspection.upcoming.UpcomingInspection;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPopupMenu;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import backend.Backend;

// Inspection reminders set on the portal: listed by day, started as an inspection, or completed without one.
@RunWith(RobolectricTestRunner.class)
public class UpcomingInspectionJobsTest {

    /**
     * Set in setUp from TestApp.app(); used by the local database helpers these tests open.
     */
    private Context context;

    @Before
    public void setUp() throws Exception {
        // Backend is started before the app settles and then reset, so no rows carry over from
        // earlier tests.
        Backend.start();
        TestApp.settle();
        Backend.reset();
        context = TestApp.app();
        // The department "Default" is set on the value TestApp.admin() returns.
        TestApp.admin().setValue("department", "Default");
        // Registers an external storage directory with Robolectric's environment.
        ShadowEnvironment.addExternalDir("sdcard");
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The shadowed ConnectivityManager reports a connected Wi-Fi network, so the app sees
        // itself as online.
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    /**
     * Formats today shifted by the given number of days as dd-MMM-yyyy. Locale.ENGLISH keeps month
     * abbreviations the same whatever the device locale. For example, -1 gives yesterday's date.
     */
    private static String day(int fromToday) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_YEAR, fromToday);
        return new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH).format(calendar.getTime());
    }

    /**
     * Builds the JSON by string joining. reminder_id is the same as id, and form F1 "Daily check"
     * is fixed. The team, the day offset and the flag are the values the tests vary.
     */
    private static void reminder(String id, String title, String vehicle, String team, int fromToday, String flag) throws Exception {
        serverRow("Amrit_Inspection_Reminder", "{\"id\":\"" + id + "\",\"account_id\":\"acc-1\",\"reminder_id\":\"" + id
                + "\",\"title\":\"" + title + "\",\"vehicle_number\":\"" + vehicle + "\",\"vehicle_name\":\"Loader\""
                + ",\"team_id\":\"" + team + "\",\"team_name\":\"Alex Admin\",\"form_id\":\"F1\",\"form_name\":\"Daily check\""
                + ",\"next_inspection_date\":\"" + day(fromToday) + "\",\"created_date\":\"01-Jan-2024 09:00 AM\""
                + ",\"flag\":\"" + flag + "\",\"archive\":\"0\"}");
    }

    /**
     * The list fills after the activity starts, so waitFor polls until the titles helper sees the
     * expected count before the activity is returned.
     */
    private UpcomingInspection open(int expected) {
        MainActivity main = TestApp.start(MainActivity.class);
        main.findViewById(R.id.btn_inspection2).performClick();
        UpcomingInspection upcoming = TestApp.next(main, UpcomingInspection.class);
        TestApp.waitFor(() -> titles(upcoming).size() == expected);
        return upcoming;
    }

    /**
     * Measuring to an exact 1000 by 4000 and laying out makes the RecyclerView create its child
     * views. The tall height leaves room for each seeded row to attach.
     */
    private static RecyclerView list(UpcomingInspection activity) {
        RecyclerView list = activity.findViewById(R.id.listSchedule);
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 4000);
        return list;
    }

    private static List<String> titles(UpcomingInspection activity) {
        RecyclerView list = list(activity);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.tv2)).getText().toString());
        }
        return titles;
    }

    /**
     * No tap on the calendar grid is simulated. Instead, reflection reads the private
     * calendarProperties and calls its day-click listener with an EventDay for the chosen offset.
     * Idling then lets the screen react.
     */
    private static void pickDay(CalendarView calendar, int fromToday) throws Exception {
        Field properties = CalendarView.class.getDeclaredField("calendarProperties");
        properties.setAccessible(true);
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_YEAR, fromToday);
        ((CalendarProperties) properties.get(calendar)).getOnDayClickListener().onDayClick(new EventDay(day));
        TestApp.idle();
    }

    @Test
    public void remindersOfTheDayAreListedAndOtherDaysPickedOnTheCalendar() throws Exception {
        reminder("R1", "Weekly brake check", "V1", "acc-1", 0, "0");
        reminder("R2", "Hoist check", "V2", "acc-1", 1, "0");
        reminder("R3", "Done already", "V1", "acc-1", 0, "1");
        reminder("R4", "Someone else's", "V1", "u7", 0, "0");

        // Of the four reminders only R1 is listed for today: R2 is due tomorrow, R3 has flag "1"
        // and R4 belongs to team u7.
        UpcomingInspection upcoming = open(1);
        assertEquals(List.of("Weekly brake check"), titles(upcoming));
        assertEquals(day(0), ((TextView) upcoming.findViewById(R.id.tv_date)).getText().toString());
        // The third text shows the vehicle number and name joined by " - ".
        assertEquals("V1 - Loader", ((TextView) list(upcoming).getChildAt(0).findViewById(R.id.tv3)).getText().toString());

        upcoming.findViewById(R.id.select_date).performClick();
        TestApp.idle();
        CalendarView calendar = ShadowDialog.getLatestDialog().findViewById(R.id.calendarView);
        // Yesterday is rejected with a message. That alert is dismissed before tomorrow is picked
        // on the same calendar.
        pickDay(calendar, -1);
        assertEquals("You can not select past date", latestMessage());
        press(AlertDialog.BUTTON_POSITIVE);
        pickDay(calendar, 1);
        assertEquals(List.of("Hoist check"), titles(upcoming));
        assertEquals(day(1), ((TextView) upcoming.findViewById(R.id.tv_date)).getText().toString());
    }

    @Test
    public void aReminderStartsAnInspectionThatMarksItDone() throws Exception {
        vehicle("V1", "Loader", "100");
        form();
        reminder("R1", "Weekly brake check", "V1", "acc-1", 0, "0");
        reminder("R2", "Unknown asset", "V9", "acc-1", 0, "0");
        UpcomingInspection upcoming = open(2);
        // The order of rows is not assumed. With exactly two rows, 1 - unknown is the index of the
        // other one.
        int unknown = titles(upcoming).indexOf("Unknown asset");
        list(upcoming).getChildAt(unknown).findViewById(R.id.create_btn).performClick();
        TestApp.idle();
        // V9 was never seeded with vehicle(), so starting its reminder stops with this message.
        assertEquals("Asset not assigned to user", latestMessage());

        list(upcoming).getChildAt(1 - unknown).findViewById(R.id.create_btn).performClick();
        NewInspectionActivity activity = TestApp.next(upcoming, NewInspectionActivity.class);
        View info = step(activity, Step1.class);
        // The new inspection opens already filled with the reminder's form name and vehicle
        // number.
        assertEquals("Daily check", ((TextView) info.findViewById(R.id.tv_inspection_form)).getText().toString());
        assertEquals("V1", ((TextView) info.findViewById(R.id.tv_vehicle_number)).getText().toString());
        String report = finishGoodInspection(activity);

        Amrit_Inspection_Reminder done = new ReminderDB(context).getScheduleModelByID("R1");
        assertEquals("1", done.getFlag());
        assertEquals(report, done.getInspection_number());
        // The link runs both ways: the reminder is flagged done and stores the report number, and
        // the inspection stores the reminder id.
        assertEquals("R1", new InspectionDB(context).getInspectionModelByNumber(report).getReminder());

        // A plain inspection afterwards leaves the reminder as it was.
        MainActivity main = TestApp.start(MainActivity.class);
        main.findViewById(R.id.btn_inspection1).performClick();
        InspectionHome home = TestApp.next(main, InspectionHome.class);
        home.findViewById(R.id.fab).performClick();
        NewInspectionActivity second = TestApp.next(home, NewInspectionActivity.class);
        // This inspection is started from InspectionHome with the first form picked, not from a
        // reminder.
        NewInspectionJobsTest.pickForm(second, 0);
        String plain = finishGoodInspection(second);
        assertNull(new InspectionDB(context).getInspectionModelByNumber(plain).getReminder());
        // R1 still points to the first report, so the plain inspection did not touch it.
        assertEquals(report, new ReminderDB(context).getScheduleModelByID("R1").getInspection_number());
    }

    // Answers every item good, signs and generates; returns the report number.
    private String finishGoodInspection(NewInspectionActivity activity) {
        // The report number is read from the first step before advancing, because later steps
        // replace that view.
        String report = ((TextView) step(activity, Step1.class).findViewById(R.id.tv_report_number)).getText().toString();
        next(activity);
        // Picks status1 on row 0 and status11 on row 1.
        NewInspectionJobsTest.row(activity, 0).findViewById(R.id.status1).performClick();
        NewInspectionJobsTest.row(activity, 1).findViewById(R.id.status11).performClick();
        next(activity);
        sign(activity, step(activity, Step3.class).findViewById(R.id.imgSignature));
        next(activity);
        // Waits until the app shows its report-generated message, so the saves that follow it have
        // finished before the caller reads the databases.
        TestApp.waitFor(() -> latestMessage().equals(context.getString(R.string.inspection_report_generated)));
        return report;
    }

    @Test
    public void aReminderIsCompletedWithoutAnInspection() throws Exception {
        vehicle("V1", "Loader", "100");
        reminder("R1", "Weekly brake check", "V1", "acc-1", 0, "0");
        UpcomingInspection upcoming = open(1);

        list(upcoming).getChildAt(0).findViewById(R.id.action).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // The action menu's item2 is checked by its title before it is used.
        assertEquals("Complete Reminder", popup.getMenu().findItem(R.id.item2).getTitle().toString());
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.item2));
        TestApp.idle();
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals("Inspection Reminder Completed", latestMessage());

        Amrit_Inspection_Reminder done = new ReminderDB(context).getScheduleModelByID("R1");
        assertEquals("1", done.getFlag());
        // Completing with no inspection records "Direct" as the last inspection date and sets the
        // vehicle's status to "2".
        assertEquals("Direct", done.getLast_inspection_date());
        assertEquals("2", new VehicleDB(context).getVehicleDataModelByNumber("V1").getStatus());
        // The local flag changes at once, but the server row changes later, so this polls the
        // single seeded Backend reminder row until its flag is "1".
        TestApp.waitFor(() -> "1".equals(Backend.rows("Amrit_Inspection_Reminder").get(0).get("flag").getAsString()));
        // Pressing the negative button on the dialog still open closes the screen, which then
        // reports it is finishing.
        press(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(upcoming.isFinishing());
    }
}
