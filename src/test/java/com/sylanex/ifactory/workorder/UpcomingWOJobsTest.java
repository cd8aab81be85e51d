/*
 * Tests for the UpcomingWO screen under Robolectric. Each test seeds schedules straight into
 * ScheduleDB through the schedule helper, starts the screen and waits until its loading dialog has
 * closed. It then reads the rows of the listSchedule RecyclerView, picks a day in the calendar
 * dialog and drives a row's create button or its popup menu, whose entries edit, complete and
 * delete a schedule. Sign-in, asset seeding and row lookup come from helpers shared with other
 * test classes. The checks look at started intents, alert messages, the shown titles and the
 * stored schedule and vehicle rows.
 */
package com.sylanex.ifactory.workorder;

import static com.sylanex.ifactory.workorder.CompletedCalendarArchiveJobsTest.day;
import static com.sylanex.ifactory.workorder.CompletedCalendarArchiveJobsTest.tapDay;
import static com.sylanex.ifactory.workorder.worker_dashboard.WorkOrderViewJobsTest.account;
import static com.sylanex.ifactory.workorder.worker_dashboard.WorkOrderViewJobsTest.alertMessage;
import static com.sylanex.ifactory.workorder.worker_dashboard.WorkOrderViewJobsTest.asset;
import static com.sylanex.ifactory.workorder.worker_dashboard.WorkOrderViewJobsTest.chooseInPopup;
import static com.sylanex.ifactory.workorder.worker_dashboard.WorkOrderViewJobsTest.latestAlert;
import static com.sylanex.ifactory.workorder.worker_dashboard.WorkOrderViewJobsTest.row;
import static com.sylanex.ifactory.workorder.worker_dashboard.WorkOrderViewJobsTest.shown;
import static com.sylanex.ifactory.workorder.worker_dashboard.WorkOrderViewJobsTest.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.sylanex.ifactory.R;
import com.sylanex.ifactory.TestApp;
import com.sylanex.ifactory.database.ScheduleDB;
import com.sylanex.ifactory.database.VehicleDB;
import com.sylanex.ifactory.scheduler.AddUpdateSchedule;
import com.sylanex.ifactory.scheduler.Amrit_Schedule;
import com.sylanex.ifactory.scheduler.ScheduleAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.List;

// Upcoming maintenance schedules by due date (UpcomingWO, opened as its manifest entry allows).
@RunWith(RobolectricTestRunner.class)
public class UpcomingWOJobsTest {

    @Before
    public void setUp() {
        // Signs in before every test; each schedule seeded below carries account() from the same
        // helper class.
        signIn();
    }

    /**
     * Builds and inserts one active schedule (status "1", cycle "1") for vehicle V1 with two tasks
     * joined by '^', then returns the row id it was given. The schedule id is the row id
     * upper-cased, so "s1" becomes "S1". The tests rely on a schedule falling due its interval in
     * days after lastService: a last service a week back with days 7 is due today.
     */
    static String schedule(String id, String title, Calendar lastService, int days, String woNumber) {
        Amrit_Schedule schedule = new Amrit_Schedule();
        schedule.setmId(id);
        schedule.setAccount_id(account());
        schedule.setSchedule_id(id.toUpperCase());
        schedule.setSchedule_title(title);
        schedule.setVehicle_number("V1");
        schedule.setVehicle_name("Loader V1");
        schedule.setTask_list("Oil^Filter");
        schedule.setRepeat_type("1");
        schedule.setInterval_type("2");
        // The interval is stored as text, so 7 becomes "7".
        schedule.setInterval_duration(days + "");
        schedule.setDuration_unit("1");
        // Formatted with the shared day helper, the same format the screen shows in tv_date.
        schedule.setLast_service_date(day(lastService));
        schedule.setCycle_count("1");
        schedule.setStatus("1");
        // An empty string means no work order is linked yet; "WO-5" gives s2 an existing order.
        schedule.setWo_number(woNumber);
        schedule.setCreated_date("01-Jan-2024 09:00 AM");
        new ScheduleDB(TestApp.app()).insert(schedule);
        return id;
    }

    @Test
    public void schedulesDueOnTheChosenDayCreateOrdersAndAreCompleted() {
        asset("V1", "1000");
        Calendar today = Calendar.getInstance();
        Calendar due = Calendar.getInstance();
        // The chosen day is the 15th of this month, or the 16th when today is the 15th, so it
        // never falls on today and "Due today" stays off the chosen day's list.
        due.set(Calendar.DAY_OF_MONTH, today.get(Calendar.DAY_OF_MONTH) == 15 ? 16 : 15);
        Calendar weekBefore = (Calendar) due.clone();
        weekBefore.add(Calendar.DATE, -7);
        Calendar monthBefore = (Calendar) due.clone();
        monthBefore.add(Calendar.DATE, -30);
        // s1 is due 7 days after weekBefore, which is the chosen day. s2 is due 30 days after
        // monthBefore, also the chosen day. s3 is due 3 days after weekBefore, which is 4 days
        // before the chosen day, so it is left out.
        schedule("s1", "Weekly check", weekBefore, 7, "");
        schedule("s2", "Monthly service", monthBefore, 30, "WO-5");
        schedule("s3", "Other day", weekBefore, 3, "");
        Calendar todayWeekBefore = (Calendar) today.clone();
        todayWeekBefore.add(Calendar.DATE, -7);
        // s4 falls due today, so it is the row the screen shows when it first opens.
        schedule("s4", "Due today", todayWeekBefore, 7, "");

        UpcomingWO screen = TestApp.start(UpcomingWO.class);
        // The list is only read once no dialog is showing.
        TestApp.waitFor(() -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
        RecyclerView list = screen.findViewById(R.id.listSchedule);
        assertTrue(shown(list, R.id.tv_title).contains("Due today"));
        screen.findViewById(R.id.select_date).performClick();
        // Tapping the day in the calendar dialog sets tv_date and narrows the list to s1 and s2,
        // hence the size of 2.
        tapDay(latestAlert().findViewById(R.id.calendarView), due);
        assertEquals(day(due), ((TextView) screen.findViewById(R.id.tv_date)).getText().toString());
        assertEquals(2, shown(list, R.id.tv_title).size());

        // The create button starts CreateWorkOrder and passes the source "schedule", the
        // schedule's row id and its vehicle.
        row(list, R.id.tv_title, "Weekly check").findViewById(R.id.wo_create_btn).performClick();
        Intent create = shadowOf(screen).getNextStartedActivity();
        assertEquals(CreateWorkOrder.class.getName(), create.getComponent().getClassName());
        assertEquals("schedule", create.getStringExtra("source"));
        assertEquals("s1", create.getStringExtra("schedule_row_id"));
        assertEquals("V1", create.getStringExtra("vehicle_number"));

        row(list, R.id.tv_title, "Monthly service").findViewById(R.id.tv_workorder).performClick();
        // item1 opens AddUpdateSchedule in "update" mode for this row.
        chooseInPopup(R.id.item1);
        Intent edit = shadowOf(screen).getNextStartedActivity();
        assertEquals(AddUpdateSchedule.class.getName(), edit.getComponent().getClassName());
        assertEquals("update", edit.getStringExtra("source"));
        assertEquals("s2", edit.getStringExtra("row_id"));

        row(list, R.id.tv_title, "Monthly service").findViewById(R.id.tv_workorder).performClick();
        // item2 opens the completion dialog. et1 is the meter reading and et2 the completion time,
        // and meter_CB is ticked. The reading 900 is below the asset's 1000, so an alert reports
        // meter_reading_less; 1500 is then accepted.
        chooseInPopup(R.id.item2);
        AlertDialog complete = latestAlert();
        ((TextView) complete.findViewById(R.id.et1)).setText("900");
        ((TextView) complete.findViewById(R.id.et2)).setText("16-Jan-2024 10:00 AM");
        ((CheckBox) complete.findViewById(R.id.meter_CB)).setChecked(true);
        complete.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(screen.getString(R.string.meter_reading_less), alertMessage());
        ((TextView) complete.findViewById(R.id.et1)).setText("1500");
        complete.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestApp.idle();

        // Completion sets s2 to status "2" and keeps the reading as its completion mile.
        Amrit_Schedule done = new ScheduleDB(TestApp.app()).getScheduleModelByID("s2");
        assertEquals("2", done.getStatus());
        assertEquals("1500", done.getCompletion_mile());
        List<Amrit_Schedule> open = new ScheduleDB(TestApp.app()).getScheduleList();
        Amrit_Schedule next = null;
        // Takes the last row with the title. The assertions show it is a follow-up schedule: cycle
        // 2, with the last service set to the date part of the completion time.
        for (Amrit_Schedule s : open) {
            if ("Monthly service".equals(s.getSchedule_title())) {
                next = s;
            }
        }
        assertEquals("2", next.getCycle_count());
        assertEquals("16-Jan-2024", next.getLast_service_date());
        // With the meter box ticked, the asset's odometer also becomes the new reading.
        assertEquals("1500", new VehicleDB(TestApp.app()).getVehicleDataModelByNumber("V1").getOdometer());

        row(list, R.id.tv_title, "Monthly service").findViewById(R.id.tv_workorder).performClick();
        // item3 asks for confirmation and then deletes. Afterwards only "Weekly check" is listed,
        // and a lookup of "s2" returns a model with no mId.
        chooseInPopup(R.id.item3);
        latestAlert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestApp.idle();
        assertEquals(List.of("Weekly check"), shown(list, R.id.tv_title));
        assertTrue(new ScheduleDB(TestApp.app()).getScheduleModelByID("s2").getmId() == null);
    }

    @Test
    public void comingBackFromANewOrderKeepsTodaysSchedules() {
        asset("V1", "1000");
        UpcomingWO screen = openWithAScheduleDueToday();
        RecyclerView list = screen.findViewById(R.id.listSchedule);

        row(list, R.id.tv_title, "Due today").findViewById(R.id.wo_create_btn).performClick();
        Intent create = shadowOf(screen).getNextStartedActivity();
        // A cancelled result from CreateWorkOrder must leave today's list in place.
        shadowOf(screen).receiveResult(create, android.app.Activity.RESULT_CANCELED, null);
        TestApp.idle();
        assertEquals(List.of("Due today"), shown(list, R.id.tv_title));
    }

    @Test
    public void completingAScheduleOfARemovedVehicleSaysItIsNotAvailable() {
        // No asset is seeded here, so vehicle V1 is unknown.
        UpcomingWO screen = openWithAScheduleDueToday();
        RecyclerView list = screen.findViewById(R.id.listSchedule);

        row(list, R.id.tv_title, "Due today").findViewById(R.id.tv_workorder).performClick();
        chooseInPopup(R.id.item2);
        AlertDialog complete = latestAlert();
        ((TextView) complete.findViewById(R.id.et1)).setText("1500");
        ((TextView) complete.findViewById(R.id.et2)).setText("16-Jan-2024 10:00 AM");
        complete.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Completion is refused with vehicle_not_available and the schedule keeps status "1".
        assertEquals(screen.getString(R.string.vehicle_not_available), alertMessage());
        assertEquals("1", new ScheduleDB(TestApp.app()).getScheduleModelByID("s1").getStatus());
    }

    @Test
    public void aScheduleWithoutNotifyDaysOrDepartmentShowsNoneOfTheRowBefore() {
        // Both schedules are due today. Only s1 gets notify settings, and s2 loses its department.
        Calendar weekBefore = Calendar.getInstance();
        weekBefore.add(Calendar.DATE, -7);
        schedule("s1", "Due today", weekBefore, 7, "");
        schedule("s2", "No notice", weekBefore, 7, "");
        ScheduleDB db = new ScheduleDB(TestApp.app());
        Amrit_Schedule noticed = db.getScheduleModelByID("s1");
        noticed.setNotify_duration("1");
        noticed.setNotify_duration_unit("1");
        db.update(noticed);
        Amrit_Schedule none = db.getScheduleModelByID("s2");
        none.setDepartment(null);
        db.update(none);
        UpcomingWO screen = TestApp.start(UpcomingWO.class);
        TestApp.waitFor(() -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
        RecyclerView list = screen.findViewById(R.id.listSchedule);
        RecyclerView.Adapter adapter = list.getAdapter();
        // The adapter's order is not assumed: this finds the position of "Due today" and takes the
        // other row as 1 - first.
        int first = ((ScheduleAdapter) adapter).getItem(0).getSchedule_title().equals("Due today") ? 0 : 1;
        // Binds rows directly into a fresh holder of view type 0, with no need for a layout pass
        // or scrolling.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, 0);
        adapter.bindViewHolder(holder, first);
        assertEquals("0 " + screen.getString(R.string.days_ago), ((TextView) holder.itemView.findViewById(R.id.tv_days_ago)).getText().toString());
        adapter.bindViewHolder(holder, 1 - first);
        // Without notify settings the days-ago text stays empty, and a null department shows as
        // empty.
        assertEquals("", ((TextView) holder.itemView.findViewById(R.id.tv_days_ago)).getText().toString());
        assertEquals("", ((TextView) holder.itemView.findViewById(R.id.tv_department)).getText().toString());
    }


    /**
     * Seeds one schedule due today (7-day interval, last served a week ago) and opens the screen
     * after its loading dialog has closed.
     */
    private static UpcomingWO openWithAScheduleDueToday() {
        Calendar weekBefore = Calendar.getInstance();
        weekBefore.add(Calendar.DATE, -7);
        schedule("s1", "Due today", weekBefore, 7, "");
        UpcomingWO screen = TestApp.start(UpcomingWO.class);
        TestApp.waitFor(() -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
        return screen;
    }
}
