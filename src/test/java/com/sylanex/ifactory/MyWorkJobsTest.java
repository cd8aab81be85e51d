/*
 * Drives the second ViewPager2 page of MainActivity against a local ScheduleDB and VehicleDB that
 * setUp fills, and checks what the schedule list shows and what each row leads to. Every test
 * calls myWork() to start the hub and switch pages. Rows are then read through list(), which
 * measures and lays out the RecyclerView, so titles(), row() and menu() all see the list as it
 * stands at that moment. Backend.reset() and TestApp.admin() run before any activity starts, so
 * the screen reads an admin of acc-1.
 */
package com.sylanex.ifactory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.checkbox.MaterialCheckBox;
import com.google.android.material.textfield.TextInputLayout;
import com.sylanex.ifactory.database.ScheduleDB;
import com.sylanex.ifactory.database.VehicleDB;
import com.sylanex.ifactory.scheduler.AddUpdateSchedule;
import com.sylanex.ifactory.scheduler.Amrit_Schedule;
import com.sylanex.ifactory.util.SharedValue;
import com.sylanex.ifactory.vehicle.Amrit_Asset;
import com.sylanex.ifactory.workorder.CreateWorkOrder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import backend.Backend;

// The hub's "My work" tab: the maintenance schedules due on a day, picked on a calendar, and what a
// row offers (a work order, completing the cycle, editing, deleting).
@RunWith(RobolectricTestRunner.class)
public class MyWorkJobsTest {

    /**
     * English month abbreviations keep strings such as the date label comparable whatever the JVM
     * locale; daysAgo() and the setUp dates go through it too.
     */
    private final SimpleDateFormat day = new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH);
    /**
     * Kept so a test can change the signed-in role after setUp, as the delete test does.
     */
    private SharedValue shared;
    /**
     * A day of the current month that is never today; only SC-3 falls on it.
     */
    private String otherDay;

    /**
     * Today moved back by the given days, in dd-MMM-yyyy form; daysAgo(0) is today.
     */
    private String daysAgo(int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, -days);
        return day.format(calendar.getTime());
    }

    // A schedule of account acc-1 on vehicle TR-7, due after days.
    private void schedule(String id, String title, String repeat, String lastService, String interval, String onDate,
                          String woNumber, String created) {
        // The same id goes into both mId and schedule_id; lookups and the expected intent extras
        // use it.
        Amrit_Schedule schedule = new Amrit_Schedule();
        schedule.setmId(id);
        schedule.setAccount_id("acc-1");
        schedule.setSchedule_id(id);
        schedule.setSchedule_title(title);
        schedule.setVehicle_number("TR-7");
        schedule.setStatus("1");
        schedule.setCycle_count("1");
        schedule.setRepeat_type(repeat);
        schedule.setInterval_type("2");
        schedule.setLast_service_date(lastService);
        schedule.setInterval_duration(interval);
        schedule.setDuration_unit("1");
        schedule.setNotify_duration("1");
        schedule.setNotify_duration_unit("1");
        schedule.setOn_date(onDate);
        schedule.setWo_number(woNumber);
        // The two tasks are joined by '^', and the work-order test expects this exact string to
        // reach the intent.
        schedule.setTask_list("Change oil^Check brakes");
        schedule.setCreated_date(created);
        new ScheduleDB(TestApp.app()).insert(schedule);
    }

    @Before
    public void setUp() {
        Backend.reset();
        shared = TestApp.admin();
        Amrit_Asset asset = new Amrit_Asset();
        asset.setAccount_id("acc-1");
        asset.setAsset_number("TR-7");
        asset.setOdometer("1500");
        asset.setStatus("2");
        // Odometer 1500 is the meter the completion dialog must show and the floor a new reading
        // is checked against; status "2" is expected to become "1" after completing.
        new VehicleDB(TestApp.app()).insert(asset);

        Calendar other = Calendar.getInstance();
        // If today is the 5th this gives the 1st, and if today is the 1st it gives the 2nd, so the
        // date stays in this month and never equals today.
        other.set(Calendar.DAY_OF_MONTH, other.get(Calendar.DAY_OF_MONTH) == 1 ? 2 : 1);
        otherDay = day.format(other.getTime());
        // The last service date lies as many days back as the interval value (7 back with 7, 3
        // back with 3), and today's list is expected to hold both SC-1 and SC-2.
        schedule("SC-1", "Oil change", "1", daysAgo(7), "7", null, null, "01-Jan-2024 09:00 AM");
        schedule("SC-2", "Brake check", "1", daysAgo(3), "3", null, "WO1001", "02-Jan-2024 09:00 AM");
        // SC-3 has no last service date or interval, only an on date of otherDay, and is expected
        // only once that day is picked.
        schedule("SC-3", "Tyre rotation", "2", null, null, otherDay, "WO1002", "03-Jan-2024 09:00 AM");
        // A meter-interval row with no id, title or vehicle that no test expects in any list.
        Amrit_Schedule byMeter = new Amrit_Schedule();
        byMeter.setAccount_id("acc-1");
        byMeter.setStatus("1");
        byMeter.setInterval_type("1");
        byMeter.setRepeat_type("1");
        new ScheduleDB(TestApp.app()).insert(byMeter);
    }

    private MainActivity myWork() {
        // "App_start" is the login extra Splash sends for a saved session.
        MainActivity main = TestApp.start(MainActivity.class, new Intent(TestApp.app(), MainActivity.class).putExtra("login", "App_start"));
        ((ViewPager2) main.findViewById(R.id.viewpager)).setCurrentItem(1, false);
        // Lets the page change and any posted list loading finish before views are read.
        TestApp.idle();
        return main;
    }

    private static RecyclerView list(Activity main) {
        RecyclerView list = main.findViewById(R.id.listSchedule);
        // The measure and layout pass makes the RecyclerView attach its rows before they are read;
        // a row beyond 4000 pixels would not be returned by titles().
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, 4000);
        return list;
    }

    private static List<String> titles(Activity main) {
        RecyclerView list = list(main);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.tv_title)).getText().toString());
        }
        return titles;
    }

    private static View row(Activity main, int position, int id) {
        // Position is the adapter position; a row that is not laid out has no view holder and
        // fails here with a NullPointerException.
        return list(main).findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    // The row's action menu, then the item chosen as a user would.
    private static void menu(Activity main, int position, int item) {
        row(main, position, R.id.tv_workorder).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // Calls the popup's listener directly with the item from its own menu, as a tap on that
        // item would.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
        TestApp.idle();
    }

    private static GridView monthGrid(View view) {
        // Depth-first search in child order: the first GridView with an adapter wins, and a tree
        // without one gives null.
        if (view instanceof GridView && ((GridView) view).getAdapter() != null) {
            return (GridView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                GridView grid = monthGrid(((ViewGroup) view).getChildAt(i));
                if (grid != null) {
                    return grid;
                }
            }
        }
        return null;
    }

    @Test
    public void theDaysDueSchedulesAreListedAndACalendarDayShowsItsOwn() throws Exception {
        MainActivity main = myWork();
        assertEquals(day.format(new Date()), ((TextView) main.findViewById(R.id.tv_date)).getText().toString());
        // A width above zero shows the label was laid out, not just set.
        assertTrue(main.findViewById(R.id.tv_date).getWidth() > 0);
        // SC-2 comes before SC-1 although it was created later; SC-3 and the meter row are absent.
        assertEquals(List.of("Brake check", "Oil change"), titles(main));

        main.findViewById(R.id.select_date).performClick();
        TestApp.idle();
        GridView grid = monthGrid(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        for (int i = 0; i < grid.getCount(); i++) {
            // Grid items are formatted with day, so each must be a Date or a Number; the cell
            // matching otherDay is clicked.
            if (day.format(grid.getItemAtPosition(i)).equals(otherDay)) {
                grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
            }
        }
        TestApp.idle();
        assertEquals(otherDay, ((TextView) main.findViewById(R.id.tv_date)).getText().toString());
        // After switching day only the on-date schedule is listed.
        assertEquals(List.of("Tyre rotation"), titles(main));
    }

    @Test
    public void aDueScheduleOpensANewWorkOrderAndTheListStaysOnReturn() {
        MainActivity main = myWork();
        // Row 1 is SC-1, the second row on today's list.
        row(main, 1, R.id.wo_create_btn).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(CreateWorkOrder.class.getName(), intent.getComponent().getClassName());
        assertEquals("SC-1", intent.getStringExtra("schedule_row_id"));
        assertEquals("TR-7", intent.getStringExtra("vehicle_number"));
        assertEquals("schedule", intent.getStringExtra("source"));
        assertEquals("Change oil^Check brakes", intent.getStringExtra("item"));

        // Hands back RESULT_OK with no data for that intent, as a finished CreateWorkOrder would.
        shadowOf(main).receiveResult(intent, Activity.RESULT_OK, null);
        TestApp.idle();
        assertEquals(List.of("Brake check", "Oil change"), titles(main));
    }

    @Test
    public void completingACycleRecordsItAndStartsTheNextOne() {
        MainActivity main = myWork();
        // Row 0 is SC-2; item2 opens its completion dialog.
        menu(main, 0, R.id.item2);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("1500", ((TextView) dialog.findViewById(R.id.current_meter)).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // With et1 empty, the positive button sets only the required error on til1 and the dialog
        // stays open for the next clicks.
        assertEquals(main.getString(R.string.required), ((TextInputLayout) dialog.findViewById(R.id.til1)).getError());

        ((TextView) dialog.findViewById(R.id.et1)).setText("1200");
        ((TextView) dialog.findViewById(R.id.et2)).setText(daysAgo(0) + " 10:30 AM");
        ((MaterialCheckBox) dialog.findViewById(R.id.meter_CB)).setChecked(true);
        // 1200 is below the current meter of 1500, so a separate alert opens over the dialog.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestApp.idle();
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.meter_reading_less), ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
        // The completion dialog stays open with the date and checkbox already set.
        alert.dismiss();

        ((TextView) dialog.findViewById(R.id.et1)).setText("1620");
        // 1620 is above 1500, so the check passes and the dialog closes.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestApp.idle();
        assertFalse(dialog.isShowing());

        ScheduleDB db = new ScheduleDB(main);
        Amrit_Schedule done = db.getScheduleModelByID("SC-2");
        // SC-2 stays in the table with status "2" and the typed reading and date, with user id
        // acc-1 as completer.
        assertEquals("2", done.getStatus());
        assertEquals("1620", done.getCompletion_mile());
        assertEquals(daysAgo(0) + " 10:30 AM", done.getCompletion_date());
        assertEquals("acc-1", done.getCompletion_by());
        Amrit_Asset asset = new VehicleDB(main).getVehicleDataModelByNumber("TR-7");
        // The vehicle takes the new reading as odometer, and its status moves from "2" to "1".
        assertEquals("1620", asset.getOdometer());
        assertEquals("1", asset.getStatus());

        Amrit_Schedule next = null;
        // The loop keeps the last row titled Brake check, so the checks hold only if the new cycle
        // comes after SC-2 in getScheduleList() order.
        for (Amrit_Schedule schedule : db.getScheduleList()) {
            if ("Brake check".equals(schedule.getSchedule_title())) {
                next = schedule;
            }
        }
        // The new row counts one more cycle, takes the date part of the completion date and 1620
        // as its last service, and starts without SC-2's WO1001.
        assertEquals("2", next.getCycle_count());
        assertEquals(daysAgo(0), next.getLast_service_date());
        assertEquals("1620", next.getLast_service_reading());
        assertEquals("", next.getWo_number());
    }

    @Test
    public void aScheduleIsEditedOrDeletedFromItsMenuAndEmployeesCannotDelete() {
        MainActivity main = myWork();
        // item1 on row 0 starts AddUpdateSchedule in update mode for SC-2.
        menu(main, 0, R.id.item1);
        Intent edit = shadowOf(main).getNextStartedActivity();
        assertEquals(AddUpdateSchedule.class.getName(), edit.getComponent().getClassName());
        assertEquals("update", edit.getStringExtra("source"));
        assertEquals("SC-2", edit.getStringExtra("row_id"));

        // item3 asks for a confirmation; its positive button deletes SC-2.
        menu(main, 0, R.id.item3);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestApp.idle();
        assertEquals(List.of("Oil change"), titles(main));
        // The lookup still returns an object after the delete, but one with no title.
        assertNull(new ScheduleDB(main).getScheduleModelByID("SC-2").getSchedule_title());

        // The role becomes an employee limited to the work-order area; a new MainActivity is
        // started below so these values are read afresh.
        shared.setValue("admin", "employee");
        shared.setValue("access_area", "workorder");
        // SC-4 is an on-date schedule for today, so today's list has a row to open a menu on.
        schedule("SC-4", "Belt check", "2", null, null, daysAgo(0), "WO1003", "04-Jan-2024 09:00 AM");
        MainActivity again = myWork();
        row(again, 0, R.id.tv_workorder).performClick();
        // For the employee the delete item remains in the menu but is hidden.
        assertFalse(ShadowPopupMenu.getLatestPopupMenu().getMenu().findItem(R.id.item3).isVisible());
    }
}
