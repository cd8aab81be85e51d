/*
 * Drives the meeting screens under Robolectric, from the Home buttons through the meeting list,
 * the meeting and task forms, the dashboard, pending tasks and reminders. Each test first seeds
 * rows through the database classes with the helper builders, then opens a screen, taps views and
 * answers the dialogs and started-activity intents by hand. Finally it checks both what the lists
 * show and what the database holds. The SharedValue from TestApp and the per-test account are the
 * state shared by all helpers; tests change the role keys on it before a screen is opened or
 * reloaded. The dialog helpers read whatever dialog was shown last, so each must follow the tap
 * that shows its dialog.
 */
package com.sylanex.ifactory.meeting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.textfield.TextInputLayout;
import com.sylanex.ifactory.MainActivity;
import com.sylanex.ifactory.R;
import com.sylanex.ifactory.TestApp;
import com.sylanex.ifactory.database.TeamDB;
import com.sylanex.ifactory.database.VehicleDB;
import com.sylanex.ifactory.database.WorkOrderDB;
import com.sylanex.ifactory.meeting.task.AddUpdateMeetingTask;
import com.sylanex.ifactory.meeting.task.Amrit_Meeting_Task;
import com.sylanex.ifactory.meeting.task.MeetingTaskDB;
import com.sylanex.ifactory.meeting.task.PendingMeetingTask;
import com.sylanex.ifactory.meeting.upcoming.Amrit_Meeting_Reminder;
import com.sylanex.ifactory.meeting.upcoming.MeetingReminderActivity;
import com.sylanex.ifactory.meeting.upcoming.MeetingReminderDB;
import com.sylanex.ifactory.team_managemant.Amrit_Team;
import com.sylanex.ifactory.team_managemant.TeamActivity;
import com.sylanex.ifactory.util.SharedValue;
import com.sylanex.ifactory.vehicle.Amrit_Asset;
import com.sylanex.ifactory.vehicle.VehicleList;
import com.sylanex.ifactory.workorder.Amrit_Workorder;
import com.sylanex.ifactory.workorder.CreateWorkOrder;
import com.sylanex.ifactory.workorder.request.CreateWoRequest;
import com.sylanex.ifactory.workorder.worker_dashboard.WorkOrderView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

// Meetings as the Home screen's meeting buttons reach them: the meeting list, the meeting form with its
// tasks, the dashboard, the task form, my pending tasks and the meeting reminders.
@RunWith(RobolectricTestRunner.class)
public class MeetingJobsTest {

    /**
     * Settings object from TestApp.admin(); tests switch "admin", "access_area" and "userID" on it
     * to change what the screens let the user see and do.
     */
    private SharedValue shared;
    /**
     * Random per test, written to "account_id" and stamped on every seeded row.
     */
    private String account;

    // A fresh account per test keeps out rows that other tests sent to the backend and pull back.
    @Before
    public void setUp() {
        shared = TestApp.admin();
        account = "acc-" + UUID.randomUUID();
        shared.setValue("account_id", account);
    }

    private Amrit_Meeting meeting(String id, String meetingId, String created, String attendees, String names, String zone) {
        Amrit_Meeting m = new Amrit_Meeting();
        m.setmId(id);
        m.setAccount_id(account);
        m.setMeeting_id(meetingId);
        m.setMeeting_type("Safety meeting");
        m.setMeeting_detail("Monthly review " + meetingId);
        m.setOrganizer("Alex Admin");
        // Caret-joined; the dashboard is expected to show it as "Safety, Production" and the edit
        // form to build two chips from it.
        m.setDepartment("Safety^Production");
        m.setZone(zone);
        m.setAttendees(attendees);
        m.setAttendees_name(names);
        // Status "1" is what the list shows as "Open"; the tests read "2" as Acknowledged and "3"
        // as Completed.
        m.setStatus("1");
        m.setCreated_by("acc-1");
        m.setCreated_date(created);
        new MeetingDB(TestApp.app()).insert(m);
        return m;
    }

    /**
     * Inserts one task under the meeting row id (not the "MT" number), with a far-off due date and
     * asset "A1"/"Loader" that the maintenance-request test reads back.
     */
    private Amrit_Meeting_Task task(String id, String meetingRowId, String name, String assigned, String status, String created) {
        Amrit_Meeting_Task t = new Amrit_Meeting_Task();
        t.setmId(id);
        t.setAccount_id(account);
        t.setMeeting_row_id(meetingRowId);
        t.setTask_name(name);
        t.setAssigned(assigned);
        t.setStatus(status);
        // The overdue test sets due_date3 in the past and still expects the task offered, even
        // though this date lies in 2030.
        t.setDue_date("10-Jan-2030");
        t.setAsset_number("A1");
        t.setAsset_name("Loader");
        t.setCreated_date(created);
        new MeetingTaskDB(TestApp.app()).insert(t);
        return t;
    }

    private void member(String userId, String name) {
        Amrit_Team team = new Amrit_Team();
        team.setAccount_id(account);
        team.setUser_id(userId);
        team.setName(name);
        team.setNotification_email(userId.replace("@", ".notify@"));
        new TeamDB(TestApp.app()).insert(team);
    }

    private Amrit_Meeting storedMeeting(String id) {
        return new MeetingDB(TestApp.app()).getMeetingDataModel(id);
    }

    private Amrit_Meeting_Task storedTask(String id) {
        return new MeetingTaskDB(TestApp.app()).getMeetingTaskDataModel(id);
    }

    /**
     * A RecyclerView makes row views only after measure and layout, so this forces an exact 1000
     * by 8000 pixel pass first. Only attached children are returned, so a list taller than 8000
     * pixels would yield fewer rows than its adapter holds.
     */
    private List<View> rows(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 8000);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(list.getChildAt(i));
        }
        return rows;
    }

    /**
     * One text per laid-out row, in on-screen order; a row without that id throws a
     * NullPointerException.
     */
    private List<String> column(RecyclerView list, int id) {
        List<String> texts = new ArrayList<>();
        for (View row : rows(list)) {
            texts.add(text(row, id));
        }
        return texts;
    }

    /**
     * Throws ClassCastException if the id is not a TextView, and NullPointerException if the row
     * lacks it.
     */
    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Tapping a row is what opens its menu on these screens. If the tap shows no menu, this
     * returns an earlier one or null.
     */
    private static PopupMenu popup(View row) {
        row.performClick();
        return ShadowPopupMenu.getLatestPopupMenu();
    }

    /**
     * Calls the click listener directly, so a hidden item can still be chosen; tests assert
     * isVisible separately before relying on it. Idling afterwards runs work the handler posted.
     */
    private static void choose(PopupMenu popup, int itemId) {
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(itemId));
        TestApp.idle();
    }

    /**
     * Cast to the androidx AlertDialog; a platform dialog shown last would throw
     * ClassCastException here.
     */
    private static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String alertMessage() {
        return ((TextView) dialog().findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * Handles both dialog kinds because the department picker is a platform AlertDialog while the
     * other prompts are androidx ones.
     */
    private static void yes() {
        Dialog latest = ShadowDialog.getLatestDialog();
        (latest instanceof AlertDialog ? ((AlertDialog) latest).getButton(DialogInterface.BUTTON_POSITIVE)
                : ((android.app.AlertDialog) latest).getButton(DialogInterface.BUTTON_POSITIVE)).performClick();
        TestApp.idle();
    }

    private static void pickDate(Activity form, int field, Calendar day) {
        form.findViewById(field).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Calendar.MONTH is zero-based, as DatePicker expects, so it is passed on unchanged.
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestApp.idle();
    }

    /**
     * Same pattern as the stored dates, e.g. 5 March 2030 becomes "05-Mar-2030". Locale.ENGLISH
     * keeps the month abbreviation English whatever the device locale.
     */
    private static String day(Calendar day) {
        return new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH).format(day.getTime());
    }

    /**
     * Now shifted by whole days, negative for the past, keeping the time of day.
     */
    private static Calendar inDays(int days) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, days);
        return day;
    }

    // Answers the picker the form started last as the team list does when a member is tapped.
    private static void pickMember(Activity form, String name, String email) {
        // getNextStartedActivity removes the intent it returns, so a second call yields the next
        // one or null.
        Intent pick = shadowOf(form).getNextStartedActivity();
        assertEquals(TeamActivity.class.getName(), pick.getComponent().getClassName());
        // The notify address is derived the same way member() derives it.
        shadowOf(form).receiveResult(pick, 302, new Intent().putExtra("name", name).putExtra("email", email)
                .putExtra("notify_email", email.replace("@", ".notify@")));
        TestApp.idle();
    }

    // Taps a day on the month page of the calendar dialog that shows that day's month.
    private static void tapDay(Dialog calendar, Calendar day) {
        // Breadth-first walk over the dialog's whole view tree, since the month grids sit at an
        // unknown depth.
        ArrayDeque<View> views = new ArrayDeque<>(List.of(calendar.getWindow().getDecorView()));
        while (!views.isEmpty()) {
            View view = views.poll();
            if (view instanceof GridView) {
                GridView month = (GridView) view;
                // The date at adapter position 15 is taken as the page's month. Only the month is
                // compared, not the year.
                Calendar middle = Calendar.getInstance();
                middle.setTime((Date) month.getAdapter().getItem(15));
                // The month test sits in the loop condition, so a page of another month is skipped
                // without scanning its cells.
                for (int i = 0; middle.get(Calendar.MONTH) == day.get(Calendar.MONTH) && i < month.getCount(); i++) {
                    Calendar cell = Calendar.getInstance();
                    cell.setTime((Date) month.getAdapter().getItem(i));
                    if (day(cell).equals(day(day))) {
                        // Clicks the child at the same index as the adapter position, then idles
                        // so the dialog's handler runs.
                        month.performItemClick(month.getChildAt(i), i, i);
                        TestApp.idle();
                        return;
                    }
                }
            } else if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    views.add(((ViewGroup) view).getChildAt(i));
                }
            }
        }
        // Reached when no page of the requested month was found in the tree.
        throw new AssertionError("no page shows " + day(day));
    }

    /**
     * Same path a user takes: Home screen, first meeting button, then the list activity that tap
     * started.
     */
    private MeetingList openMeetings() {
        MainActivity main = TestApp.start(MainActivity.class);
        main.findViewById(R.id.btn_meeting1).performClick();
        return TestApp.next(main, MeetingList.class);
    }

    /**
     * Opens the meeting form straight in update mode for one row id, without going through the
     * list menu.
     */
    private AddUpdateMeeting editMeeting(String rowId) {
        Intent intent = new Intent(TestApp.app(), AddUpdateMeeting.class).putExtra("source", "update").putExtra("row_id", rowId);
        return TestApp.start(AddUpdateMeeting.class, intent);
    }

    /**
     * Same extras as editMeeting, sent to the dashboard.
     */
    private MeetingDashboard dashboard(String rowId) {
        Intent intent = new Intent(TestApp.app(), MeetingDashboard.class).putExtra("source", "update").putExtra("row_id", rowId);
        return TestApp.start(MeetingDashboard.class, intent);
    }

    @Test
    public void theMeetingListShowsMyMeetingsNewestFirstAndSearches() {
        shared.setValue("admin", "employee");
        shared.setValue("access_area", "meeting");
        meeting("m1", "MT1", "02-Jan-2024 09:00 AM", "acc-1^u2@example.com", "Alex Admin^Uma", "Plant 1");
        meeting("m2", "MT2", "03-Jan-2024 09:00 AM", "u2@example.com", "Uma", "Plant 2");
        meeting("m3", "MT3", "04-Jan-2024 09:00 AM", "u3@example.com^acc-1", "Ursula^Alex Admin", "Yard");

        MeetingList list = openMeetings();
        RecyclerView meetings = list.findViewById(R.id.mListView);
        assertEquals(List.of("MT3 - Safety meeting", "MT1 - Safety meeting"), column(meetings, R.id.tv1));
        // Row 0 is m3; its carets are shown as commas.
        assertEquals("Ursula,Alex Admin", text(rows(meetings).get(0), R.id.tv5));
        assertEquals("Open", text(rows(meetings).get(0), R.id.chip_status));

        ((EditText) list.findViewById(R.id.search)).setText("yard");
        // The lowercase query "yard" matches zone "Yard", so matching ignores case; only m3 has
        // that zone.
        TestApp.idle();
        assertEquals(List.of("MT3 - Safety meeting"), column(meetings, R.id.tv1));

        // After switching to admin, the list is rebuilt and read again by id. It now holds all
        // three meetings, newest first.
        shared.setValue("admin", "admin");
        list.initListView(1);
        assertEquals(List.of("MT3 - Safety meeting", "MT2 - Safety meeting", "MT1 - Safety meeting"),
                column(list.findViewById(R.id.mListView), R.id.tv1));
    }

    @Test
    public void searchingMeetingsPassesOverAMeetingWithoutAZone() {
        // m1 has a null zone; the search must pass over it and still return the Yard match.
        meeting("m1", "MT1", "02-Jan-2024 09:00 AM", "acc-1", "Alex Admin", null);
        meeting("m2", "MT2", "03-Jan-2024 09:00 AM", "acc-1", "Alex Admin", "Yard");

        MeetingList list = openMeetings();
        ((EditText) list.findViewById(R.id.search)).setText("yard");
        TestApp.idle();
        assertEquals(List.of("MT2 - Safety meeting"), column(list.findViewById(R.id.mListView), R.id.tv1));
    }

    @Test
    public void creatingAMeetingStoresItWithItsPeopleAndPlace() {
        member("olga@example.com", "Olga Organizer");
        MeetingList list = openMeetings();
        list.findViewById(R.id.fab).performClick();
        AddUpdateMeeting form = TestApp.next(list, AddUpdateMeeting.class);
        String meetingId = text(form, R.id.tv_id);
        assertTrue(meetingId.startsWith("MT"));

        // With nothing filled, the organizer field is flagged first. The later taps show the order
        // of checks: organizer, then zone, then department.
        form.findViewById(R.id.btnInsert).performClick();
        assertEquals(form.getString(R.string.required), ((TextInputLayout) form.findViewById(R.id.til3)).getError().toString());

        form.findViewById(R.id.et3).performClick();
        pickMember(form, "Olga Organizer", "olga@example.com");
        form.findViewById(R.id.btnInsert).performClick();
        assertEquals("Select Zone", alertMessage());

        ((Spinner) form.findViewById(R.id.sp_zone)).setSelection(4);
        ((Spinner) form.findViewById(R.id.sp_type)).setSelection(1);
        form.findViewById(R.id.btnInsert).performClick();
        // Per the saved values below, zone position 4 is "Yard" and type position 1 is "Toolbox
        // talk".
        assertEquals("Select Department", alertMessage());

        form.findViewById(R.id.department_select).performClick();
        // Ticks list positions 1 and 4 of the multi-choice dialog; the saved value below is
        // "Production^Safety".
        ListView departments = ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        departments.performItemClick(null, 1, 1);
        departments.performItemClick(null, 4, 4);
        yes();
        form.findViewById(R.id.team_select).performClick();
        // The attendee picker is told the source "attendees" and gets the organizer's email as
        // already selected.
        Intent attendees = shadowOf(form).getNextStartedActivity();
        assertEquals("attendees", attendees.getStringExtra("source"));
        assertEquals("olga@example.com", attendees.getStringExtra("selected"));
        shadowOf(form).receiveResult(attendees, 302, new Intent().putExtra("name", "Alex Admin^Uma")
                .putExtra("email", "acc-1^u2@example.com"));
        TestApp.idle();

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(12.5);
        fix.setLongitude(77.25);
        // The first tap has no active network and only shows the no-internet alert. After Wi-Fi is
        // marked connected, the second tap waits for a location, and the simulated reading is
        // shown as "12.5, 77.25".
        form.findViewById(R.id.et4).performClick();
        assertEquals(form.getString(R.string.no_internet_connection), alertMessage());
        ConnectivityManager network = form.getSystemService(ConnectivityManager.class);
        shadowOf(network).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        form.findViewById(R.id.et4).performClick();
        shadowOf(form.getSystemService(LocationManager.class)).simulateLocation(fix);
        TestApp.idle();
        assertEquals("12.5, 77.25", text(form, R.id.et4));

        ((EditText) form.findViewById(R.id.et2)).setText("Guarding of the new press");
        form.findViewById(R.id.btnInsert).performClick();
        assertTrue(form.isFinishing());

        List<Amrit_Meeting> stored = new MeetingDB(TestApp.app()).getMeetingList();
        assertEquals(1, stored.size());
        Amrit_Meeting saved = stored.get(0);
        assertEquals(meetingId, saved.getMeeting_id());
        assertEquals("Toolbox talk", saved.getMeeting_type());
        assertEquals("Yard", saved.getZone());
        assertEquals("Production^Safety", saved.getDepartment());
        assertEquals("Olga Organizer", saved.getOrganizer());
        assertEquals("olga@example.com^acc-1^u2@example.com", saved.getAttendees());
        assertEquals("Olga Organizer^Alex Admin^Uma", saved.getAttendees_name());
        assertEquals("12.5, 77.25", saved.getGeo_location());
        assertEquals("Guarding of the new press", saved.getMeeting_detail());
        assertEquals("1", saved.getStatus());
        assertEquals("acc-1", saved.getCreated_by());

        // Request code 201 reloads the list even with RESULT_CANCELED and no data; the test calls
        // it itself because the form's result is not delivered back.
        list.onActivityResult(201, Activity.RESULT_CANCELED, null);
        assertEquals(List.of(meetingId + " - Toolbox talk"), column(list.findViewById(R.id.mListView), R.id.tv1));
    }

    @Test
    public void onlyEmployeesWithTheRightCreateMeetings() {
        shared.setValue("admin", "employee");
        shared.setValue("access_area", "meeting");
        MeetingList list = openMeetings();
        list.findViewById(R.id.fab).performClick();
        assertEquals("You are not authorised to create meeting", alertMessage());
        assertNull(shadowOf(list).getNextStartedActivity());

        shared.setValue("access_area", "meeting,create_meeting");
        list.findViewById(R.id.fab).performClick();
        assertEquals(AddUpdateMeeting.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void editingAMeetingChangesItsDetails() {
        meeting("m1", "MT1", "02-Jan-2024 09:00 AM", "acc-1", "Alex Admin", "Plant 1");
        MeetingList list = openMeetings();
        PopupMenu menu = popup(rows(list.findViewById(R.id.mListView)).get(0));
        // For an admin, menu item2 (edit) is visible and opens the form filled from m1.
        assertTrue(menu.getMenu().findItem(R.id.item2).isVisible());
        choose(menu, R.id.item2);
        AddUpdateMeeting form = TestApp.next(list, AddUpdateMeeting.class);
        assertEquals("MT1", text(form, R.id.tv_id));
        assertEquals(2, ((ChipGroup) form.findViewById(R.id.department_chips)).getChildCount());

        ((EditText) form.findViewById(R.id.et2)).setText("Moved to the workshop");
        ((Spinner) form.findViewById(R.id.sp_zone)).setSelection(3);
        ChipGroup departments = form.findViewById(R.id.department_chips);
        // Removing the first of the two chips built from "Safety^Production" leaves only
        // "Production" to save. Zone position 3 saves as "Workshop".
        departments.removeView(departments.getChildAt(0));
        form.findViewById(R.id.btnUpdate).performClick();
        assertTrue(form.isFinishing());

        Amrit_Meeting saved = storedMeeting("m1");
        assertEquals("MT1", saved.getMeeting_id());
        assertEquals("Moved to the workshop", saved.getMeeting_detail());
        assertEquals("Workshop", saved.getZone());
        assertEquals("Production", saved.getDepartment());
        assertEquals("acc-1", saved.getAttendees());

        // As employee u2 with a newer meeting u2 attends, row 0 is m2, and its edit item is
        // hidden.
        shared.setValue("admin", "employee");
        shared.setValue("userID", "u2@example.com");
        meeting("m2", "MT2", "03-Jan-2024 09:00 AM", "u2@example.com", "Uma", "Plant 1");
        list.initListView(1);
        assertFalse(popup(rows(list.findViewById(R.id.mListView)).get(0)).getMenu().findItem(R.id.item2).isVisible());
    }

    @Test
    public void addingATaskToAMeeting() {
        meeting("m1", "MT1", "02-Jan-2024 09:00 AM", "acc-1", "Alex Admin", "Plant 1");
        member("fitter@example.com", "Frank Fitter");
        Amrit_Asset asset = new Amrit_Asset();
        asset.setmId("a7");
        asset.setAccount_id(account);
        asset.setAsset_number("EX-7");
        asset.setAsset_name("Excavator");
        new VehicleDB(TestApp.app()).insert(asset);

        AddUpdateMeeting form = editMeeting("m1");
        form.findViewById(R.id.btn_task).performClick();
        AddUpdateMeetingTask taskForm = TestApp.next(form, AddUpdateMeetingTask.class);
        ((EditText) taskForm.findViewById(R.id.et1)).setText("Replace the press guard");
        ((EditText) taskForm.findViewById(R.id.et2)).setText("Before Friday");
        taskForm.findViewById(R.id.et3).performClick();
        pickMember(taskForm, "Frank Fitter", "fitter@example.com");
        taskForm.findViewById(R.id.et7).performClick();
        Intent pickAsset = shadowOf(taskForm).getNextStartedActivity();
        assertEquals(VehicleList.class.getName(), pickAsset.getComponent().getClassName());
        shadowOf(taskForm).receiveResult(pickAsset, 301, new Intent().putExtra("id", "a7"));

        // Without a due date, the til4 field is flagged and the form stays open; picking a date
        // five days ahead lets the insert finish.
        taskForm.findViewById(R.id.btnInsert).performClick();
        assertEquals(taskForm.getString(R.string.required), ((TextInputLayout) taskForm.findViewById(R.id.til4)).getError().toString());
        assertFalse(taskForm.isFinishing());

        Calendar due = inDays(5);
        pickDate(taskForm, R.id.et4, due);
        taskForm.findViewById(R.id.btnInsert).performClick();
        assertTrue(taskForm.isFinishing());

        List<Amrit_Meeting_Task> tasks = new MeetingTaskDB(TestApp.app()).getMeetingTaskList("m1");
        assertEquals(1, tasks.size());
        Amrit_Meeting_Task saved = tasks.get(0);
        assertEquals("Replace the press guard", saved.getTask_name());
        assertEquals("Before Friday", saved.getRemark());
        assertEquals("fitter@example.com", saved.getAssigned());
        assertEquals("EX-7", saved.getAsset_number());
        assertEquals("Excavator", saved.getAsset_name());
        assertEquals(day(due), saved.getDue_date());
        assertEquals("1", saved.getStatus());

        // Reloading shows the new task with the assignee's name rather than the stored email.
        form.onActivityResult(201, Activity.RESULT_CANCELED, null);
        RecyclerView list = form.findViewById(R.id.mListView);
        assertEquals(List.of("Replace the press guard"), column(list, R.id.tv1));
        assertEquals("Frank Fitter", text(rows(list).get(0), R.id.tv2));
    }

    @Test
    public void overdueTasksOfOtherMeetingsCarryIntoThisMeeting() {
        meeting("m1", "MT1", "02-Jan-2024 09:00 AM", "acc-1", "Alex Admin", "Plant 1");
        meeting("m2", "MT2", "03-Jan-2024 09:00 AM", "acc-1", "Alex Admin", "Plant 1");
        Amrit_Meeting_Task overdue = task("t1", "m1", "Paint the walkway", "acc-1", "2", "01-Jan-2024 09:00 AM");
        overdue.setDue_date2("05-Jan-2024");
        overdue.setDue_date3("08-Jan-2024");
        new MeetingTaskDB(TestApp.app()).update(overdue);
        Amrit_Meeting_Task notDue = task("t2", "m1", "Fix the lamp", "acc-1", "1", "01-Jan-2024 10:00 AM");
        notDue.setDue_date3(day(inDays(3)));
        new MeetingTaskDB(TestApp.app()).update(notDue);

        AddUpdateMeeting form = editMeeting("m2");
        assertEquals(View.VISIBLE, form.findViewById(R.id.btn_pending).getVisibility());
        form.findViewById(R.id.btn_pending).performClick();
        RecyclerView pending = dialog().findViewById(R.id.list);
        assertEquals(List.of("Paint the walkway"), column(pending, R.id.tv1));
        // Tapping the offered row moves t1 under m2, resets it to "1" and empties due_date and
        // due_date3. t2 stays with m1.
        rows(pending).get(0).performClick();
        TestApp.idle();

        Amrit_Meeting_Task carried = storedTask("t1");
        assertEquals("m2", carried.getMeeting_row_id());
        assertEquals("1", carried.getStatus());
        assertEquals("", carried.getDue_date());
        assertEquals("", carried.getDue_date3());
        assertEquals("m1", storedTask("t2").getMeeting_row_id());
    }

    @Test
    public void theDashboardShowsTheMeetingItsTasksAndTheirWorkOrders() {
        meeting("m1", "MT1", "02-Jan-2024 09:00 AM", "acc-1^u2@example.com", "Alex Admin^Uma", "Plant 1");
        task("t1", "m1", "Paint the walkway", "acc-1", "1", "01-Jan-2024 09:00 AM");
        Amrit_Meeting_Task linked = task("t2", "m1", "Fix the lamp", "acc-1", "3", "02-Jan-2024 09:00 AM");
        linked.setWorkorder("WO-7");
        new MeetingTaskDB(TestApp.app()).update(linked);
        Amrit_Workorder workorder = new Amrit_Workorder();
        workorder.setAccount_id(account);
        workorder.setWo_number("WO-7");
        workorder.setApproval_request("0");
        new WorkOrderDB(TestApp.app()).save(workorder);

        MeetingList list = openMeetings();
        choose(popup(rows(list.findViewById(R.id.mListView)).get(0)), R.id.item1);
        MeetingDashboard board = TestApp.next(list, MeetingDashboard.class);
        assertEquals("MT1", text(board, R.id.tv_id));
        assertEquals("Safety meeting", text(board, R.id.tv1));
        assertEquals("Safety, Production", text(board, R.id.tv7));
        assertEquals(2, ((ChipGroup) board.findViewById(R.id.team_chips)).getChildCount());
        assertEquals("Uma", ((Chip) ((ChipGroup) board.findViewById(R.id.team_chips)).getChildAt(1)).getText().toString());
        RecyclerView tasks = board.findViewById(R.id.mListView);
        assertEquals(List.of("Fix the lamp", "Paint the walkway"), column(tasks, R.id.tv1));
        assertEquals("Completed", text(rows(tasks).get(0), R.id.chip_status));

        // t2 is linked to WO-7, so tapping it opens the work-order view with the stored row id of
        // that number. t1 has no work order and only alerts.
        rows(tasks).get(0).findViewById(R.id.tv6).performClick();
        Intent wo = shadowOf(board).getNextStartedActivity();
        assertEquals(WorkOrderView.class.getName(), wo.getComponent().getClassName());
        assertEquals(new WorkOrderDB(TestApp.app()).getWorkorderListByNumber("WO-7").get(0).getmId(), wo.getStringExtra("wo_row_id"));
        rows(tasks).get(1).findViewById(R.id.tv6).performClick();
        assertEquals(board.getString(R.string.workorder_not_available), alertMessage());
    }

    @Test
    public void acknowledgingMyTaskRecomputesTheMeetingStatus() {
        meeting("m1", "MT1", "02-Jan-2024 09:00 AM", "acc-1", "Alex Admin", "Plant 1");
        task("t1", "m1", "Paint the walkway", "acc-1", "1", "01-Jan-2024 09:00 AM");
        task("t2", "m1", "Fix the lamp", "u2@example.com", "3", "02-Jan-2024 09:00 AM");
        task("t3", "m1", "Sweep the yard", "u2@example.com", "1", "03-Jan-2024 09:00 AM");
        task("t4", "m1", "Check the extinguisher", "acc-1", "2", "04-Jan-2024 09:00 AM");

        MeetingDashboard board = dashboard("m1");
        RecyclerView tasks = board.findViewById(R.id.mListView);
        assertEquals(List.of("Check the extinguisher", "Sweep the yard", "Fix the lamp", "Paint the walkway"), column(tasks, R.id.tv1));
        choose(popup(rows(tasks).get(1)), R.id.item1);
        assertEquals("Task is not assigned to you so you can not acknowledge.", alertMessage());
        assertEquals("1", storedTask("t3").getStatus());

        // With t3 deleted and the list reloaded, row 2 is t1. It offers acknowledge (item1) but
        // not complete (item2) while its status is "1".
        new MeetingTaskDB(TestApp.app()).delete("t3");
        board.initListView();
        tasks = board.findViewById(R.id.mListView);
        PopupMenu menu = popup(rows(tasks).get(2));
        assertTrue(menu.getMenu().findItem(R.id.item1).isVisible());
        assertFalse(menu.getMenu().findItem(R.id.item2).isVisible());
        choose(menu, R.id.item1);
        yes();
        assertEquals("2", storedTask("t1").getStatus());
        assertEquals("Acknowledged", text(rows(tasks).get(2), R.id.chip_status));
        Amrit_Meeting rolled = storedMeeting("m1");
        // After t1 is acknowledged, the meeting holds t4 "2", t2 "3" and t1 "2". The meeting
        // status becomes "2" and task_count "3".
        assertEquals("2", rolled.getStatus());
        assertEquals("3", rolled.getTask_count());
    }

    @Test
    public void completingMyTaskWithoutAPhotoCompletesItAndTheMeeting() {
        meeting("m1", "MT1", "02-Jan-2024 09:00 AM", "acc-1", "Alex Admin", "Plant 1");
        task("t1", "m1", "Paint the walkway", "acc-1", "2", "01-Jan-2024 09:00 AM");
        task("t2", "m1", "Fix the lamp", "acc-1", "3", "02-Jan-2024 09:00 AM");

        AddUpdateMeeting form = editMeeting("m1");
        RecyclerView tasks = form.findViewById(R.id.mListView);
        PopupMenu menu = popup(rows(tasks).get(1));
        assertTrue(menu.getMenu().findItem(R.id.item2).isVisible());
        choose(menu, R.id.item2);
        AddUpdateMeetingTask complete = TestApp.next(form, AddUpdateMeetingTask.class);
        // The complete mode shows btnComplete and locks the name field; no photo is supplied
        // before completing.
        assertEquals(View.VISIBLE, complete.findViewById(R.id.btnComplete).getVisibility());
        assertFalse(complete.findViewById(R.id.et1).isEnabled());
        complete.findViewById(R.id.btnComplete).performClick();
        assertTrue(complete.isFinishing());

        Amrit_Meeting_Task done = storedTask("t1");
        // The completed date equals shared.getDate(). With both tasks now at "3", the meeting
        // becomes "3" with task_count "2".
        assertEquals("3", done.getStatus());
        assertEquals(shared.getDate(), done.getCompleted_date());
        Amrit_Meeting rolled = storedMeeting("m1");
        assertEquals("3", rolled.getStatus());
        assertEquals("2", rolled.getTask_count());
    }

    @Test
    public void updatingATaskAndChangingItsDueDate() {
        meeting("m1", "MT1", "02-Jan-2024 09:00 AM", "acc-1", "Alex Admin", "Plant 1");
        task("t1", "m1", "Paint the walkway", "acc-1", "1", "01-Jan-2024 09:00 AM");

        AddUpdateMeeting form = editMeeting("m1");
        choose(popup(rows(form.findViewById(R.id.mListView)).get(0)), R.id.item3);
        AddUpdateMeetingTask update = TestApp.next(form, AddUpdateMeetingTask.class);
        assertEquals("Paint the walkway", text(update, R.id.et1));
        ((EditText) update.findViewById(R.id.et2)).setText("Use yellow paint");
        ((EditText) update.findViewById(R.id.et1)).setText("");
        update.findViewById(R.id.btnUpdate).performClick();
        assertFalse(update.isFinishing());
        ((EditText) update.findViewById(R.id.et1)).setText("Paint the walkway lines");
        update.findViewById(R.id.btnUpdate).performClick();
        assertTrue(update.isFinishing());
        Amrit_Meeting_Task saved = storedTask("t1");
        assertEquals("Paint the walkway lines", saved.getTask_name());
        assertEquals("Use yellow paint", saved.getRemark());
        assertEquals("m1", saved.getMeeting_row_id());
        // A plain update keeps the meeting link and the original due date.
        assertEquals("10-Jan-2030", saved.getDue_date());

        MeetingDashboard board = dashboard("m1");
        PopupMenu menu = popup(rows(board.findViewById(R.id.mListView)).get(0));
        // On the dashboard the same item3 is titled "Change Due Date". It opens a mode where et4
        // is locked and the til5 field appears.
        assertEquals("Change Due Date", menu.getMenu().findItem(R.id.item3).getTitle().toString());
        choose(menu, R.id.item3);
        AddUpdateMeetingTask change = TestApp.next(board, AddUpdateMeetingTask.class);
        assertFalse(change.findViewById(R.id.et4).isEnabled());
        assertEquals(View.VISIBLE, change.findViewById(R.id.til5).getVisibility());
        Calendar later = inDays(10);
        pickDate(change, R.id.et5, later);
        change.findViewById(R.id.btnUpdate).performClick();
        assertTrue(change.isFinishing());
        // The new date goes into due_date2 while due_date keeps "10-Jan-2030". After a reload, the
        // row's tv3 shows the new date.
        assertEquals("10-Jan-2030", storedTask("t1").getDue_date());
        assertEquals(day(later), storedTask("t1").getDue_date2());

        board.onActivityResult(201, Activity.RESULT_CANCELED, null);
        assertEquals(day(later), text(rows(board.findViewById(R.id.mListView)).get(0), R.id.tv3));
    }

    @Test
    public void anAdminDeletesOneTaskOfTheMeeting() {
        meeting("m1", "MT1", "02-Jan-2024 09:00 AM", "acc-1", "Alex Admin", "Plant 1");
        task("t1", "m1", "Paint the walkway", "acc-1", "1", "01-Jan-2024 09:00 AM");
        task("t2", "m1", "Fix the lamp", "acc-1", "1", "02-Jan-2024 09:00 AM");

        AddUpdateMeeting form = editMeeting("m1");
        PopupMenu menu = popup(rows(form.findViewById(R.id.mListView)).get(1));
        assertTrue(menu.getMenu().findItem(R.id.item4).isVisible());
        choose(menu, R.id.item4);
        yes();
        assertEquals(form.getString(R.string.deleted), ShadowToast.getTextOfLatestToast());

        List<String> left = new ArrayList<>();
        for (Amrit_Meeting_Task t : new MeetingTaskDB(TestApp.app()).getMeetingTaskList("m1")) {
            left.add(t.getTask_name());
        }
        assertEquals(List.of("Fix the lamp"), left);
        assertEquals(List.of("Fix the lamp"), column(form.findViewById(R.id.mListView), R.id.tv1));

        // The role is switched without reloading, yet the delete item is hidden, so visibility is
        // decided each time a menu opens.
        shared.setValue("admin", "employee");
        assertFalse(popup(rows(form.findViewById(R.id.mListView)).get(0)).getMenu().findItem(R.id.item4).isVisible());
    }

    @Test
    public void aMeetingWithOpenTasksRaisesAWorkOrder() {
        meeting("m1", "MT1", "02-Jan-2024 09:00 AM", "acc-1", "Alex Admin", "Plant 1");
        meeting("m2", "MT2", "03-Jan-2024 09:00 AM", "acc-1", "Alex Admin", "Plant 1");
        Amrit_Meeting done = meeting("m3", "MT3", "04-Jan-2024 09:00 AM", "acc-1", "Alex Admin", "Plant 1");
        done.setStatus("3");
        new MeetingDB(TestApp.app()).update(done);
        task("t1", "m1", "Paint the walkway", "acc-1", "1", "01-Jan-2024 09:00 AM");

        MeetingList list = openMeetings();
        List<View> meetings = rows(list.findViewById(R.id.mListView));
        choose(popup(meetings.get(0)), R.id.item4);
        assertEquals("All task are completed", alertMessage());
        choose(popup(meetings.get(1)), R.id.item4);
        assertEquals("No task available in this meeting", alertMessage());
        assertNull(shadowOf(list).getNextStartedActivity());

        choose(popup(meetings.get(2)), R.id.item4);
        Intent wo = shadowOf(list).getNextStartedActivity();
        assertEquals(CreateWorkOrder.class.getName(), wo.getComponent().getClassName());
        // The extra carries the meeting row id "m1", not its "MT1" number.
        assertEquals("m1", wo.getStringExtra("meeting_id"));
    }

    @Test
    public void deletingAMeetingDeletesItsTasks() {
        meeting("m1", "MT1", "02-Jan-2024 09:00 AM", "acc-1", "Alex Admin", "Plant 1");
        meeting("m2", "MT2", "03-Jan-2024 09:00 AM", "acc-1", "Alex Admin", "Plant 1");
        task("t1", "m1", "Paint the walkway", "acc-1", "1", "01-Jan-2024 09:00 AM");
        task("t2", "m1", "Fix the lamp", "acc-1", "1", "02-Jan-2024 09:00 AM");
        task("t3", "m2", "Sweep the yard", "acc-1", "1", "03-Jan-2024 09:00 AM");

        MeetingList list = openMeetings();
        // Row 1 is the older m1; after the confirm tap, m1 and both its tasks are gone, while m2
        // and t3 remain.
        choose(popup(rows(list.findViewById(R.id.mListView)).get(1)), R.id.item5);
        yes();
        assertEquals(List.of("MT2 - Safety meeting"), column(list.findViewById(R.id.mListView), R.id.tv1));
        assertEquals(1, new MeetingDB(TestApp.app()).getMeetingList().size());
        assertEquals(0, new MeetingTaskDB(TestApp.app()).getMeetingTaskList("m1").size());
        assertEquals(1, new MeetingTaskDB(TestApp.app()).getMeetingTaskList("m2").size());
    }

    @Test
    public void myPendingTasksAcrossMeetingsOpenTheirMeetingAndRequestMaintenance() {
        meeting("m1", "MT1", "02-Jan-2024 09:00 AM", "acc-1", "Alex Admin", "Plant 1");
        meeting("m2", "MT2", "03-Jan-2024 09:00 AM", "acc-1", "Alex Admin", "Plant 1");
        task("t1", "m1", "Paint the walkway", "acc-1", "1", "01-Jan-2024 09:00 AM");
        task("t2", "m2", "Fix the lamp", "acc-1", "2", "02-Jan-2024 09:00 AM");
        task("t3", "m2", "Sweep the yard", "u2@example.com", "1", "03-Jan-2024 09:00 AM");
        task("t4", "m1", "Check the extinguisher", "acc-1", "3", "04-Jan-2024 09:00 AM");

        MeetingList list = openMeetings();
        list.findViewById(R.id.pending_task).performClick();
        PendingMeetingTask pending = TestApp.next(list, PendingMeetingTask.class);
        assertEquals("Pending Meeting Task", text(pending, R.id.title));
        RecyclerView tasks = pending.findViewById(R.id.mListView);
        assertEquals(List.of("Fix the lamp", "Paint the walkway"), column(tasks, R.id.tv1));

        choose(popup(rows(tasks).get(1)), R.id.item1);
        yes();
        assertEquals("2", storedTask("t1").getStatus());
        // Acknowledging t1 from this screen also sets m1, which holds t1 "2" and t4 "3", to "2".
        assertEquals("2", storedMeeting("m1").getStatus());

        // item5 opens the dashboard of the task's own meeting, MT2 for t2.
        choose(popup(rows(tasks).get(0)), R.id.item5);
        assertEquals("MT2", text(TestApp.next(pending, MeetingDashboard.class), R.id.tv_id));

        choose(popup(rows(tasks).get(0)), R.id.item4);
        Intent request = shadowOf(pending).getNextStartedActivity();
        assertEquals(CreateWoRequest.class.getName(), request.getComponent().getClassName());
        // The "meeting_id" extra holds the task row id "t2"; the request form then shows the
        // task's asset number "A1".
        assertEquals("t2", request.getStringExtra("meeting_id"));
        assertEquals("meeting", request.getStringExtra("source"));
        assertEquals("A1", text(TestApp.start(CreateWoRequest.class, request), R.id.vehicle_number));

        // Once t2 carries a work-order number, the same item only alerts instead of starting a
        // request.
        Amrit_Meeting_Task linked = storedTask("t2");
        linked.setWorkorder("WO-9");
        new MeetingTaskDB(TestApp.app()).update(linked);
        pending.initListView();
        choose(popup(rows(pending.findViewById(R.id.mListView)).get(0)), R.id.item4);
        assertEquals("Request Maintenance is created", alertMessage());
    }

    @Test
    public void todaysRemindersHoldTheMeetingTheyPlan() {
        shared.setValue("admin", "employee");
        shared.setValue("access_area", "upcoming_meeting,create_meeting");
        String today = day(Calendar.getInstance());
        for (String[] r : new String[][]{{"r1", "REM1", today, "acc-1^u2@example.com"}, {"r2", "REM2", day(inDays(2)), "acc-1"},
                {"r3", "REM3", today, "u2@example.com"}}) {
            Amrit_Meeting_Reminder reminder = new Amrit_Meeting_Reminder();
            reminder.setmId(r[0]);
            reminder.setReminder_id(r[1]);
            reminder.setAccount_id(account);
            reminder.setNext_meeting_date(r[2]);
            reminder.setAttendees(r[3]);
            reminder.setAttendees_name(r[3].replace("acc-1", "Alex Admin").replace("u2@example.com", "Uma"));
            reminder.setOrganizer("Olga Organizer");
            reminder.setMeeting_type("Review");
            reminder.setZone("Workshop");
            reminder.setDepartment("Quality");
            reminder.setFlag("0");
            reminder.setCreated_date("01-Jan-2024 09:00 AM");
            new MeetingReminderDB(TestApp.app()).insert(reminder);
        }

        MainActivity main = TestApp.start(MainActivity.class);
        main.findViewById(R.id.btn_meeting2).performClick();
        MeetingReminderActivity reminders = TestApp.next(main, MeetingReminderActivity.class);
        assertEquals(today, text(reminders, R.id.tv_date));
        RecyclerView list = reminders.findViewById(R.id.listSchedule);
        assertEquals(List.of("REM1"), column(list, R.id.tv1));

        reminders.findViewById(R.id.select_date).performClick();
        TestApp.idle();
        Dialog calendar = ShadowDialog.getLatestDialog();
        // A past day only alerts, leaving the dialog open. A future day closes it and switches
        // both the date label and the list, here to REM2.
        tapDay(calendar, inDays(-1));
        assertEquals("You can not select past date", alertMessage());
        tapDay(calendar, inDays(2));
        assertFalse(calendar.isShowing());
        assertEquals(day(inDays(2)), text(reminders, R.id.tv_date));
        assertEquals(List.of("REM2"), column(list, R.id.tv1));
        // Tapping today again restores REM1 so its create button can be used.
        reminders.findViewById(R.id.select_date).performClick();
        TestApp.idle();
        tapDay(ShadowDialog.getLatestDialog(), Calendar.getInstance());

        rows(list).get(0).findViewById(R.id.create_btn).performClick();
        AddUpdateMeeting form = TestApp.next(reminders, AddUpdateMeeting.class);
        // The form is filled from the reminder: organizer, type, zone, and one team chip per
        // attendee. Insert then succeeds without any further input.
        assertEquals("Olga Organizer", text(form, R.id.et3));
        assertEquals("Review", ((Spinner) form.findViewById(R.id.sp_type)).getSelectedItem().toString());
        assertEquals("Workshop", ((Spinner) form.findViewById(R.id.sp_zone)).getSelectedItem().toString());
        assertEquals(2, ((ChipGroup) form.findViewById(R.id.team_chips)).getChildCount());
        form.findViewById(R.id.btnInsert).performClick();
        assertTrue(form.isFinishing());

        Amrit_Meeting held = new MeetingDB(TestApp.app()).getMeetingList().get(0);
        assertEquals("Quality", held.getDepartment());
        assertEquals("acc-1^u2@example.com", held.getAttendees());
        Amrit_Meeting_Reminder used = new MeetingReminderDB(TestApp.app()).getReminderModelByID("r1");
        // Creating from the reminder sets its flag to "1" and stamps a last meeting date ending in
        // AM or PM.
        assertEquals("1", used.getFlag());
        assertTrue(used.getLast_meeting_date().endsWith("M"));

        // After a reload, the used reminder is no longer listed for today.
        reminders.onActivityResult(201, Activity.RESULT_CANCELED, null);
        assertEquals(0, rows(reminders.findViewById(R.id.listSchedule)).size());
    }

    @Test
    public void aSyncKeepsTheRemindersOfThePickedDay() {
        for (String[] r : new String[][]{{"r1", "REM1", day(Calendar.getInstance())}, {"r2", "REM2", day(inDays(2))}}) {
            Amrit_Meeting_Reminder reminder = new Amrit_Meeting_Reminder();
            reminder.setmId(r[0]);
            reminder.setReminder_id(r[1]);
            reminder.setAccount_id(account);
            reminder.setNext_meeting_date(r[2]);
            reminder.setAttendees("acc-1");
            reminder.setFlag("0");
            reminder.setCreated_date("01-Jan-2024 09:00 AM");
            new MeetingReminderDB(TestApp.app()).insert(reminder);
        }

        MainActivity main = TestApp.start(MainActivity.class);
        main.findViewById(R.id.btn_meeting2).performClick();
        MeetingReminderActivity reminders = TestApp.next(main, MeetingReminderActivity.class);
        reminders.findViewById(R.id.select_date).performClick();
        TestApp.idle();
        tapDay(ShadowDialog.getLatestDialog(), inDays(2));
        shadowOf(reminders.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        reminders.findViewById(R.id.sync).performClick();
        TestApp.synced();
        // Lets the main looper run three seconds of delayed work after the sync before the screen
        // is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(day(inDays(2)), text(reminders, R.id.tv_date));
        assertEquals(List.of("REM2"), column(reminders.findViewById(R.id.listSchedule), R.id.tv1));
    }
}
