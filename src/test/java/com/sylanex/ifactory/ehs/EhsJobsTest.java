/*
 * Drives the EHS screens the way the Home screen's EHS button reaches them, under Robolectric,
 * with observations and team members written straight into ObservationDB and TeamDB for a random
 * account. Helpers lay out a RecyclerView so that its rows exist. They open a row's popup through
 * ShadowPopupMenu and pick an item by calling the popup's listener directly. TestApp.idle then
 * runs the pending main-thread work, and TestApp.next picks up the activity that the previous
 * screen started. The assign test starts the local Backend only around the final click, so it can
 * capture the notification mail the form sends.
 */
package com.sylanex.ifactory.ehs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.chip.ChipGroup;
import com.google.gson.JsonObject;
import com.sylanex.ifactory.MainActivity;
import com.sylanex.ifactory.R;
import com.sylanex.ifactory.TestApp;
import com.sylanex.ifactory.database.ObservationDB;
import com.sylanex.ifactory.database.TeamDB;
import com.sylanex.ifactory.database.WorkOrderDB;
import com.sylanex.ifactory.incident_report.create_acidental_report.CreateAcidentalActivity;
import com.sylanex.ifactory.team_managemant.Amrit_Team;
import com.sylanex.ifactory.team_managemant.TeamActivity;
import com.sylanex.ifactory.util.SharedValue;
import com.sylanex.ifactory.workorder.Amrit_Workorder;
import com.sylanex.ifactory.workorder.request.CreateWoRequest;
import com.sylanex.ifactory.workorder.worker_dashboard.WorkOrderView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;

import backend.Backend;

// EHS observations as the Home screen's EHS button reaches them: the Open and In Progress tabs, the
// completed list, and the forms for reporting, assigning, closing and fixing an observation.
@RunWith(RobolectricTestRunner.class)
public class EhsJobsTest {

    /**
     * SharedValue returned by TestApp.admin(); tests change role, user and access values on it
     * before opening screens.
     */
    private SharedValue shared;
    /**
     * Random per test, and set on every seeded observation, member and work order.
     */
    private String account;

    // A fresh account per test keeps out rows that other tests sent to the backend and pull back.
    @Before
    public void setUp() {
        shared = TestApp.admin();
        account = "acc-" + UUID.randomUUID();
        shared.setValue("account_id", account);
    }

    private Amrit_Observation observation(String id, String log, String status, String created, String asset) {
        Amrit_Observation o = new Amrit_Observation();
        o.setmId(id);
        o.setAccount_id(account);
        o.setLog_number(log);
        o.setStatus(status);
        o.setCreated_date(created);
        o.setAsset_number(asset);
        o.setAsset_name("Asset " + asset);
        // "acc-1" is the id the tests treat as the signed-in admin, so by default each observation
        // counts as that user's own.
        o.setReported_by("acc-1");
        // Categories are stored joined by "^"; the list row shows them with commas, while the view
        // and close form keep the raw text.
        o.setCategory("PPE^Housekeeping");
        o.setLocation("Plant 1");
        o.setDepartment("Safety");
        o.setResponsible_department("Maintenance");
        o.setType("Unsafe act");
        o.setRisk_level("High");
        o.setDetail("Guard missing on " + asset);
        return o;
    }

    private void store(Amrit_Observation o) {
        // Writes to the local store directly, so the screens see the row without going through any
        // form.
        new ObservationDB(TestApp.app()).insert(o);
    }

    private Amrit_Observation stored(String id) {
        // Reads back by row id (the mId set in observation), so a test can check what a form
        // saved.
        return new ObservationDB(TestApp.app()).getObservationDataModel(id);
    }

    private void member(String userId, String name, String ehsApproval) {
        Amrit_Team team = new Amrit_Team();
        team.setAccount_id(account);
        team.setUser_id(userId);
        team.setName(name);
        team.setNotification_email(userId + ".notify@example.com");
        team.setEhs_approval(ehsApproval);
        new TeamDB(TestApp.app()).insert(team);
    }

    private List<View> rows(RecyclerView list) {
        // A RecyclerView creates no child views until it is measured and laid out; 1000 by 8000
        // pixels, exactly, is tall enough that every row seeded here is created.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 8000);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(list.getChildAt(i));
        }
        return rows;
    }

    private List<String> logs(RecyclerView list) {
        List<String> logs = new ArrayList<>();
        for (View row : rows(list)) {
            // tv1 on each row holds the log number, which is how the tests name rows.
            logs.add(text(row, R.id.tv1));
        }
        return logs;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private PopupMenu popup(RecyclerView list, int row) {
        // Clicking a row shows its action menu; the latest popup is the one this click opened.
        rows(list).get(row).performClick();
        return ShadowPopupMenu.getLatestPopupMenu();
    }

    private void choose(PopupMenu popup, int itemId) {
        // Calls the menu listener with the real item so that hidden items can still be driven;
        // idle lets any activity start or reload finish.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(itemId));
        TestApp.idle();
    }

    private static String alertMessage() {
        // Assumes the latest dialog is an AlertDialog with a standard message view; validation
        // errors in these screens appear this way.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    private EHS_Activity openEhs() {
        MainActivity main = TestApp.start(MainActivity.class);
        // Goes through MainActivity's EHS button rather than starting EHS_Activity directly, so
        // the intent is the one the app builds.
        main.findViewById(R.id.btn_ehs1).performClick();
        return TestApp.next(main, EHS_Activity.class);
    }

    private Fragment_EHS2 inProgressTab(EHS_Activity ehs) {
        ((ViewPager2) ehs.findViewById(R.id.viewpager)).setCurrentItem(1, false);
        TestApp.idle();
        return ehs.fragmentEhs2;
    }

    private void sortBy(EHS_Activity ehs, int which) {
        ehs.findViewById(R.id.imgSort).performClick();
        ListView options = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Builds the option's view from the adapter and clicks it at position which, as a tap on
        // that line of the sort dialog would.
        options.performItemClick(options.getAdapter().getView(which, null, options), which, which);
        TestApp.idle();
    }

    @Test
    public void openAndInProgressTabsListSortAndSearchMyObservations() {
        // Five rows, of which only o1 and o2 belong on the Open tab: o3 is reported by someone
        // else, o4 has status "2" and o5 has status "4".
        store(observation("o1", "OBS2", "1", "02-Jan-2024 09:00 AM", "A10"));
        store(observation("o2", "OBS10", "1", "03-Jan-2024 09:00 AM", "A2"));
        Amrit_Observation other = observation("o3", "OBS3", "1", "04-Jan-2024 09:00 AM", "A3");
        other.setReported_by("u9");
        store(other);
        Amrit_Observation assigned = observation("o4", "OBS5", "2", "01-Jan-2024 09:00 AM", "A5");
        assigned.setReported_by("u9");
        assigned.setAssigned_to("acc-1");
        store(assigned);
        // Status "4" is the completed state and shows on neither tab.
        store(observation("o5", "OBS6", "4", "05-Jan-2024 09:00 AM", "A6"));

        EHS_Activity ehs = openEhs();
        RecyclerView open = ehs.fragmentEhs1.oListView;
        // OBS10 (3 Jan) before OBS2 (2 Jan): the default order is newest created first.
        assertEquals(List.of("OBS10", "OBS2"), logs(open));
        assertEquals("Open", text(rows(open).get(0), R.id.chip_status));
        assertEquals("PPE,Housekeeping", text(rows(open).get(0), R.id.tv2));

        // Option 1 puts OBS2 ahead of OBS10, and option 2 brings back the default order.
        sortBy(ehs, 1);
        assertEquals(List.of("OBS2", "OBS10"), logs(ehs.fragmentEhs1.oListView));
        sortBy(ehs, 2);
        assertEquals(List.of("OBS10", "OBS2"), logs(ehs.fragmentEhs1.oListView));

        ((EditText) ehs.findViewById(R.id.search)).setText("OBS1");
        TestApp.idle();
        assertEquals(List.of("OBS10"), logs(ehs.fragmentEhs1.oListView));

        Fragment_EHS2 inProgress = inProgressTab(ehs);
        // The search box still holds "OBS1" from the Open tab and this tab filters by it, so o4
        // (OBS5) is hidden until the text changes.
        assertEquals(List.of(), logs(inProgress.oListView));
        ((EditText) ehs.findViewById(R.id.search)).setText("OBS5");
        TestApp.idle();
        assertEquals(List.of("OBS5"), logs(inProgress.oListView));
        // o4 appears here even though u9 reported it, because it is assigned to the signed-in
        // user.
        assertEquals("In Progress", text(rows(inProgress.oListView).get(0), R.id.chip_status));
    }

    @Test
    public void searchingSkipsAnObservationWithoutALocation() {
        Amrit_Observation noLocation = observation("o1", "OBS1", "1", "02-Jan-2024 09:00 AM", "A1");
        // Without a location the search must pass over this row without failing; searching "Plant"
        // matches OBS2 by its location text.
        noLocation.setLocation(null);
        store(noLocation);
        store(observation("o2", "OBS2", "1", "03-Jan-2024 09:00 AM", "A2"));

        EHS_Activity ehs = openEhs();
        ((EditText) ehs.findViewById(R.id.search)).setText("Plant");
        TestApp.idle();
        assertEquals(List.of("OBS2"), logs(ehs.fragmentEhs1.oListView));
    }

    @Test
    public void anEhsApproverSeesEveryOpenObservationOfTheAccount() {
        // Adding ehs_approver to access_area widens the Open tab to the whole account, so o2,
        // reported by u9, is listed too.
        shared.setValue("access_area", "observation,ehs_approver");
        store(observation("o1", "OBS1", "1", "02-Jan-2024 09:00 AM", "A1"));
        Amrit_Observation other = observation("o2", "OBS2", "1", "03-Jan-2024 09:00 AM", "A2");
        other.setReported_by("u9");
        store(other);

        assertEquals(List.of("OBS2", "OBS1"), logs(openEhs().fragmentEhs1.oListView));
    }

    @Test
    public void viewShowsTheObservationAndOpensItsPhoto() {
        Amrit_Observation o = observation("o1", "OBS1", "1", "02-Jan-2024 09:00 AM", "A1");
        // The first image opens in the browser as ACTION_VIEW on this URL; no second image is set,
        // so image_view2 shows the alert.
        o.setImage("https://service-host.example/upload/ehs/acc-1/acc-1_1.jpg");
        store(o);
        // The view looks the reporter up in TeamDB to show a name instead of the raw id "acc-1".
        member("acc-1", "Alex Admin", "0");

        EHS_Activity ehs = openEhs();
        choose(popup(ehs.fragmentEhs1.oListView, 0), R.id.item5);
        EHS_View view = TestApp.next(ehs, EHS_View.class);
        assertEquals("OBS1", text(view, R.id.tv_log));
        assertEquals("Safety", text(view, R.id.tv1));
        assertEquals("PPE^Housekeeping", text(view, R.id.tv3));
        // tv9 joins the asset number and name with " - ".
        assertEquals("A1 - Asset A1", text(view, R.id.tv9));
        assertEquals("Alex Admin", text(view, R.id.tv10));
        assertEquals("Open", text(view, R.id.chip_status));

        view.findViewById(R.id.image_view1).performClick();
        Intent tab = shadowOf(view).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, tab.getAction());
        assertEquals(o.getImage(), tab.getDataString());
        view.findViewById(R.id.image_view2).performClick();
        assertEquals("Image not available", alertMessage());
    }

    @Test
    public void closingAnOpenObservationCompletesIt() {
        store(observation("o1", "OBS1", "1", "02-Jan-2024 09:00 AM", "A1"));
        store(observation("o2", "OBS2", "1", "01-Jan-2024 09:00 AM", "A2"));

        EHS_Activity ehs = openEhs();
        // Row 0 is OBS1, the newer of the two by created date.
        PopupMenu menu = popup(ehs.fragmentEhs1.oListView, 0);
        assertTrue(menu.getMenu().findItem(R.id.item0).isVisible());
        choose(menu, R.id.item0);
        EHS_Request close = TestApp.next(ehs, EHS_Request.class);
        assertEquals("Close Observation", text(close, R.id.update));
        assertEquals("OBS1", text(close, R.id.tv_log));

        // With the category chips left as loaded, Close saves straight away and finishes the form.
        close.findViewById(R.id.update).performClick();
        assertTrue(close.isFinishing());
        Amrit_Observation closed = stored("o1");
        // Closing sets status "4", action source "1" and a completion date, and keeps the stored
        // category.
        assertEquals("4", closed.getStatus());
        assertEquals("1", closed.getAction_source());
        assertNotNull(closed.getCompletion_date());
        assertEquals("PPE^Housekeeping", closed.getCategory());

        // The test never resumes the activity, so onResume is called by hand to reload the list,
        // which now drops OBS1.
        ehs.fragmentEhs1.onResume();
        assertEquals(List.of("OBS2"), logs(ehs.fragmentEhs1.oListView));
    }

    @Test
    public void closingNeedsACategory() {
        store(observation("o1", "OBS1", "1", "02-Jan-2024 09:00 AM", "A1"));
        // Starts the close form directly with the extras the menu passes: source "close" and the
        // observation's row id.
        Intent intent = new Intent(TestApp.app(), EHS_Request.class).putExtra("source", "close").putExtra("row_id", "o1");
        EHS_Request close = TestApp.start(EHS_Request.class, intent);
        ((ChipGroup) close.findViewById(R.id.category_chips)).removeAllViews();

        close.findViewById(R.id.update).performClick();
        assertEquals("Select Category", alertMessage());
        assertFalse(close.isFinishing());
        // The rejected close leaves the stored row at status "1".
        assertEquals("1", stored("o1").getStatus());
    }

    /**
     * Opens the date picker from the field, sets the given day and confirms it, as a user would.
     */
    private void pickDueDate(Activity form, int field, Calendar day) {
        form.findViewById(field).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestApp.idle();
    }

    @Test
    public void assigningATaskMovesTheObservationInProgress() {
        store(observation("o1", "OBS1", "1", "02-Jan-2024 09:00 AM", "A1"));
        // The assignee must be in TeamDB for the In Progress row to show a name instead of an
        // email.
        member("fitter@example.com", "Frank Fitter", "0");

        EHS_Activity ehs = openEhs();
        choose(popup(ehs.fragmentEhs1.oListView, 0), R.id.item1);
        EHS_Request assign = TestApp.next(ehs, EHS_Request.class);
        // The assign source shows the task card, which the close form does not.
        assertEquals(View.VISIBLE, assign.findViewById(R.id.task_card).getVisibility());

        assign.findViewById(R.id.update).performClick();
        // The form checks the task text first, then the due date once a team member is chosen.
        assertEquals("Fill Task Detail", alertMessage());

        ((EditText) assign.findViewById(R.id.et_task)).setText("Fit a new guard");
        assign.findViewById(R.id.select_team).performClick();
        Intent pick = shadowOf(assign).getNextStartedActivity();
        assertEquals(TeamActivity.class.getName(), pick.getComponent().getClassName());
        // Result code 302, with name, email and notification address, stands for the pick that
        // TeamActivity returns.
        shadowOf(assign).receiveResult(pick, 302, new Intent().putExtra("name", "Frank Fitter")
                .putExtra("email", "fitter@example.com").putExtra("notify_email", "fitter.notify@example.com"));
        assign.findViewById(R.id.update).performClick();
        assertEquals("Fill due date", alertMessage());

        Calendar due = Calendar.getInstance();
        // A date three days from today.
        due.add(Calendar.DAY_OF_MONTH, 3);
        pickDueDate(assign, R.id.et_due_date, due);
        Backend.start();
        // reset clears mail captured earlier; stop sits in finally so the server does not stay up
        // if the wait fails.
        Backend.reset();
        try {
            assign.findViewById(R.id.update).performClick();
            // The mail is sent off the main thread, so the test polls until the Backend records it
            // before checking that the form finished.
            TestApp.waitFor(() -> !Backend.mails().isEmpty());
        } finally {
            Backend.stop();
        }
        assertTrue(assign.isFinishing());
        JsonObject mail = Backend.mails().get(0);
        assertEquals("observation_assign.php", mail.get("script").getAsString());
        // The mail goes to the notification address, while params carry the plain email as
        // assigned_to.
        assertEquals("fitter.notify@example.com", mail.get("to").getAsString());
        assertEquals("fitter@example.com", mail.getAsJsonObject("params").get("assigned_to").getAsString());
        assertEquals("OBS1", mail.getAsJsonObject("params").get("log_number").getAsString());

        Amrit_Observation saved = stored("o1");
        assertEquals("2", saved.getStatus());
        assertEquals("Fit a new guard", saved.getTask_name());
        assertEquals("fitter@example.com", saved.getAssigned_to());
        // The due date is stored as dd-MMM-yyyy in English, without a time.
        assertEquals(new java.text.SimpleDateFormat("dd-MMM-yyyy", java.util.Locale.ENGLISH).format(due.getTime()), saved.getDue_date());
        // review_by is set to the signed-in user who assigned the task.
        assertEquals("acc-1", saved.getReview_by());

        Fragment_EHS2 inProgress = inProgressTab(ehs);
        // As on the Open tab, the list reloads only when onResume is called by hand.
        inProgress.onResume();
        assertEquals(List.of("OBS1"), logs(inProgress.oListView));
        // tv8 shows the assignee's name from TeamDB, looked up by the stored email.
        assertEquals("Frank Fitter", text(rows(inProgress.oListView).get(0), R.id.tv8));
    }

    @Test
    public void actionsFollowRoleAssigneeAndStatus() {
        // An employee role with its own user id, so "acc-1" rows are no longer this user's own.
        shared.setValue("admin", "employee");
        shared.setValue("userID", "worker@example.com");
        Amrit_Observation open = observation("o1", "OBS1", "1", "02-Jan-2024 09:00 AM", "A1");
        open.setReported_by("worker@example.com");
        store(open);
        Amrit_Observation mine = observation("o2", "OBS2", "2", "03-Jan-2024 09:00 AM", "A2");
        mine.setAssigned_to("worker@example.com");
        mine.setReported_by("u9");
        store(mine);
        Amrit_Observation other = observation("o3", "OBS3", "2", "02-Jan-2024 09:00 AM", "A3");
        other.setAssigned_to("u9");
        other.setReported_by("worker@example.com");
        store(other);
        Amrit_Observation withWo = observation("o4", "OBS4", "5", "01-Jan-2024 09:00 AM", "A4");
        withWo.setAssigned_to("worker@example.com");
        store(withWo);
        member("worker@example.com", "Wendy Worker", "0");

        EHS_Activity ehs = openEhs();
        PopupMenu menu = popup(ehs.fragmentEhs1.oListView, 0);
        // For an employee, the Open row's popup hides close (item0) and assign (item1) but still
        // offers view (item5).
        assertFalse(menu.getMenu().findItem(R.id.item0).isVisible());
        assertFalse(menu.getMenu().findItem(R.id.item1).isVisible());
        assertTrue(menu.getMenu().findItem(R.id.item5).isVisible());

        Fragment_EHS2 inProgress = inProgressTab(ehs);
        // Newest first: OBS2 (3 Jan), OBS3 (2 Jan), OBS4 (1 Jan). OBS3 is listed because the user
        // reported it, OBS4 because it is assigned to the user, and status "5" counts as in
        // progress.
        assertEquals(List.of("OBS2", "OBS3", "OBS4"), logs(inProgress.oListView));
        PopupMenu assigned = popup(inProgress.oListView, 0);
        // item2 shows only on a status "2" row that is assigned to this user; item3 stays hidden
        // for this employee.
        assertTrue(assigned.getMenu().findItem(R.id.item2).isVisible());
        assertFalse(assigned.getMenu().findItem(R.id.item3).isVisible());
        // OBS3 is assigned to u9 and OBS4 has status "5", so neither offers item2.
        assertFalse(popup(inProgress.oListView, 1).getMenu().findItem(R.id.item2).isVisible());
        assertFalse(popup(inProgress.oListView, 2).getMenu().findItem(R.id.item2).isVisible());

        // ehs_approval "1" on the team record, not the role or access area, is what brings back
        // close and assign for this user.
        member("lead@example.com", "Lee Lead", "1");
        shared.setValue("userID", "lead@example.com");
        Amrit_Observation reviewed = observation("o5", "OBS5", "1", "04-Jan-2024 09:00 AM", "A5");
        reviewed.setReported_by("lead@example.com");
        store(reviewed);
        // Reloads the Open tab; OBS5 (4 Jan) is now the newest row and sits at index 0.
        ehs.fragmentEhs1.initListView(1);
        PopupMenu approver = popup(ehs.fragmentEhs1.oListView, 0);
        assertTrue(approver.getMenu().findItem(R.id.item0).isVisible());
        assertTrue(approver.getMenu().findItem(R.id.item1).isVisible());
    }

    @Test
    public void completedObservationsListAndOpenTheirWorkOrder() {
        Amrit_Observation done = observation("o1", "OBS1", "4", "02-Jan-2024 09:00 AM", "A1");
        done.setAction_source("2");
        done.setWorkorder("WO-7");
        store(done);
        Amrit_Observation pending = observation("o2", "OBS2", "4", "03-Jan-2024 09:00 AM", "A2");
        pending.setAction_source("2");
        pending.setWorkorder("WO-8");
        store(pending);
        store(observation("o3", "OBS3", "1", "04-Jan-2024 09:00 AM", "A3"));
        // WO-7 has no pending approval request, while WO-8 has approval_request "1" and is not
        // approved.
        for (String[] wo : new String[][]{{"WO-7", "0", "0"}, {"WO-8", "1", "0"}}) {
            Amrit_Workorder workorder = new Amrit_Workorder();
            workorder.setAccount_id(account);
            workorder.setWo_number(wo[0]);
            workorder.setApproval_request(wo[1]);
            workorder.setApproved(wo[2]);
            new WorkOrderDB(TestApp.app()).save(workorder);
        }

        EHS_Activity ehs = openEhs();
        // The completed icon is the green tick, which shows on the blue bar.
        assertEquals(R.drawable.ic_success_alert, shadowOf(((ImageView) ehs.findViewById(R.id.completed)).getDrawable()).getCreatedFromResId());
        ehs.findViewById(R.id.completed).performClick();
        EHS_Completed completed = TestApp.next(ehs, EHS_Completed.class);
        RecyclerView list = completed.findViewById(R.id.mListView);
        // Only the two status "4" rows, newest first; OBS3 is still open.
        assertEquals(List.of("OBS2", "OBS1"), logs(list));
        assertEquals("Completed", text(rows(list).get(0), R.id.chip_status));

        // Row 1 is OBS1, whose work order WO-7 opens WorkOrderView with that work order's row id,
        // looked up by number.
        rows(list).get(1).findViewById(R.id.tv7).performClick();
        Intent wo = shadowOf(completed).getNextStartedActivity();
        assertEquals(WorkOrderView.class.getName(), wo.getComponent().getClassName());
        assertEquals(new WorkOrderDB(TestApp.app()).getWorkorderListByNumber("WO-7").get(0).getmId(), wo.getStringExtra("wo_row_id"));
        rows(list).get(0).findViewById(R.id.tv7).performClick();
        // OBS2's work order WO-8 still waits for approval, so tapping it shows an alert instead of
        // opening the work order.
        assertEquals("WO Pending for approval", alertMessage());

        choose(popup(list, 0), R.id.item5);
        assertEquals("OBS2", text(TestApp.next(completed, EHS_View.class), R.id.tv_log));
    }

    @Test
    public void anInProgressObservationRaisesAWorkOrderRequestOrAnIncidentReport() {
        Amrit_Observation o = observation("o1", "OBS1", "2", "02-Jan-2024 09:00 AM", "A1");
        o.setAssigned_to("acc-1");
        o.setTask_name("Fit a new guard");
        store(o);
        // ehs_approval "1" for the signed-in user; with status "2" and the task assigned to that
        // user, items 3 and 4 act here.
        member("acc-1", "Alex Admin", "1");

        EHS_Activity ehs = openEhs();
        Fragment_EHS2 inProgress = inProgressTab(ehs);
        // item3 hands the observation's row id to the work order request form, which fills in the
        // vehicle number from the observation's asset.
        choose(popup(inProgress.oListView, 0), R.id.item3);
        Intent request = shadowOf(ehs).getNextStartedActivity();
        assertEquals(CreateWoRequest.class.getName(), request.getComponent().getClassName());
        assertEquals("o1", request.getStringExtra("observation_id"));
        assertEquals("observation", request.getStringExtra("source"));
        assertEquals("A1", text(TestApp.start(CreateWoRequest.class, request), R.id.vehicle_number));

        // item4 does the same for the incident report, which takes both the asset number (et7) and
        // the asset name (et6).
        choose(popup(inProgress.oListView, 0), R.id.item4);
        Intent incident = shadowOf(ehs).getNextStartedActivity();
        assertEquals(CreateAcidentalActivity.class.getName(), incident.getComponent().getClassName());
        assertEquals("o1", incident.getStringExtra("observation_id"));
        assertEquals("observation", incident.getStringExtra("source"));
        CreateAcidentalActivity report = TestApp.start(CreateAcidentalActivity.class, incident);
        assertEquals("A1", text(report, R.id.et7));
        assertEquals("Asset A1", text(report, R.id.et6));
    }
}
