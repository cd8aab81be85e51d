/*
 * Robolectric tests that drive the maintenance request screens end to end and check what each
 * action stores and mails. Every test starts from the same seed in setUp: a signed-in account, a
 * connected Wi-Fi network, approval layer AP-1 whose team is u1 and u2, team members u1 and u3,
 * and asset V1. Static helpers open CreateWoRequest with pairs of extras, fill the title, location
 * and approval, and save through the report dialog. Results are then read back through the app's
 * own DB classes, the raw local store, and the mails recorded by the test Backend. Sign-in, row
 * lookup, popups and model builders are shared from WorkOrderViewJobsTest.
 */
package com.sylanex.ifactory.workorder.request;

import static com.sylanex.ifactory.workorder.worker_dashboard.WorkOrderViewJobsTest.account;
import static com.sylanex.ifactory.workorder.worker_dashboard.WorkOrderViewJobsTest.alertMessage;
import static com.sylanex.ifactory.workorder.worker_dashboard.WorkOrderViewJobsTest.asset;
import static com.sylanex.ifactory.workorder.worker_dashboard.WorkOrderViewJobsTest.chooseInPopup;
import static com.sylanex.ifactory.workorder.worker_dashboard.WorkOrderViewJobsTest.latestAlert;
import static com.sylanex.ifactory.workorder.worker_dashboard.WorkOrderViewJobsTest.model;
import static com.sylanex.ifactory.workorder.worker_dashboard.WorkOrderViewJobsTest.row;
import static com.sylanex.ifactory.workorder.worker_dashboard.WorkOrderViewJobsTest.rows;
import static com.sylanex.ifactory.workorder.worker_dashboard.WorkOrderViewJobsTest.shown;
import static com.sylanex.ifactory.workorder.worker_dashboard.WorkOrderViewJobsTest.signIn;
import static com.sylanex.ifactory.workorder.worker_dashboard.WorkOrderViewJobsTest.task;
import static com.sylanex.ifactory.workorder.worker_dashboard.WorkOrderViewJobsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.chip.ChipGroup;
import com.google.gson.JsonObject;
import com.microsoft.windowsazure.mobileservices.table.sync.localstore.SQLiteLocalStore;
import com.sylanex.ifactory.R;
import com.sylanex.ifactory.TestApp;
import com.sylanex.ifactory.approval.ApprovalDB;
import com.sylanex.ifactory.database.InspectionDB;
import com.sylanex.ifactory.database.ObservationDB;
import com.sylanex.ifactory.database.TeamDB;
import com.sylanex.ifactory.database.VehicleDB;
import com.sylanex.ifactory.database.WorkOrderDB;
import com.sylanex.ifactory.database.wo_database.TaskDB;
import com.sylanex.ifactory.ehs.Amrit_Observation;
import com.sylanex.ifactory.inspection.Amrit_Inspection;
import com.sylanex.ifactory.meeting.task.Amrit_Meeting_Task;
import com.sylanex.ifactory.meeting.task.MeetingTaskDB;
import com.sylanex.ifactory.team_managemant.Amrit_Team;
import com.sylanex.ifactory.team_managemant.TeamActivity;
import com.sylanex.ifactory.util.SharedValue;
import com.sylanex.ifactory.vehicle.VehicleList;
import com.sylanex.ifactory.workorder.Amrit_Workorder;
import com.sylanex.ifactory.workorder.task.AddUpdateTask;
import com.sylanex.ifactory.workorder.task.Amrit_Task;
import com.sylanex.ifactory.workorder.task.TaskFragment;

import backend.Backend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.List;

// Maintenance requests: raising them (blank or from an inspection, observation or meeting task),
// the requester's list, editing, and the approvers' queue.
@RunWith(RobolectricTestRunner.class)
public class MaintenanceRequestJobsTest {

    @Before
    public void setUp() {
        // Sign-in comes first because the seeding helpers below stamp their rows with account(),
        // which the shared helpers tie to the signed-in account.
        signIn();
        // The shadow manager reports an active, connected Wi-Fi network, so the screens take their
        // online path unless a test stops the Backend itself.
        ConnectivityManager manager = (ConnectivityManager) TestApp.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // Approval AP-1 lists u1 and u2 as its team; pickApproval copies this list into the
        // request, which is why saved requests carry member ids "u1,u2".
        approvalLayer("AP-1", "u1,u2");
        member("u1", "Una", "una@plant.example");
        member("u3", "Ann", "ann@plant.example");
        // Asset V1 backs every request below; the saved vehicle name "Loader V1" is read from this
        // record.
        asset("V1", "1000");
    }

    /**
     * Writes one approval row straight into the local store under id approvalId + "-row", for
     * example "AP-1-row", with the comma-separated user ids in team_id.
     */
    static void approvalLayer(String approvalId, String members) {
        // The ApprovalDB instance is never kept; only its construction runs before the raw insert.
        new ApprovalDB(TestApp.app());
        ContentValues values = new ContentValues();
        values.put("id", approvalId + "-row");
        values.put("account_id", account());
        values.put("approval_id", approvalId);
        values.put("title", "Maintenance " + approvalId);
        values.put("team_id", members);
        SQLiteLocalStore.open(TestApp.app(), "Amrit_Approval").insert("Amrit_Approval", null, values);
    }

    /**
     * Adds a team record for the given user id in the signed-in account, with the notification
     * address that approver and assignee mails are sent to.
     */
    static void member(String userId, String name, String mail) {
        Amrit_Team team = new Amrit_Team();
        team.setAccount_id(account());
        team.setUser_id(userId);
        team.setName(name);
        team.setNotification_email(mail);
        new TeamDB(TestApp.app()).insert(team);
    }

    /**
     * Starts the screen with the given intent and lets queued work run, so fields loaded from the
     * database are in place before the caller reads them.
     */
    static CreateWoRequest open(Intent intent) {
        CreateWoRequest screen = TestApp.start(CreateWoRequest.class, intent);
        TestApp.idle();
        return screen;
    }

    /**
     * Extras are read as name, value pairs; an odd count makes extras[i + 1] run past the end and
     * throw ArrayIndexOutOfBoundsException.
     */
    static Intent with(String... extras) {
        Intent intent = new Intent(TestApp.app(), CreateWoRequest.class);
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        return intent;
    }

    /**
     * Opens the approval picker and taps the row whose tv1 reads "AP-1", letting work run after
     * each click so the dialog exists and the choice is applied.
     */
    static void pickApproval(CreateWoRequest screen) {
        screen.findViewById(R.id.select_approval).performClick();
        TestApp.idle();
        row(latestAlert().findViewById(R.id.list), R.id.tv1, "AP-1").performClick();
        TestApp.idle();
    }

    static void fill(CreateWoRequest screen, String title) {
        ((TextView) screen.findViewById(R.id.et_wo_title)).setText(title);
        ((Spinner) screen.findViewById(R.id.sp_location)).setSelection(3);
        pickApproval(screen);
    }

    // Saves and waits for the report dialog, as after a save the report is written and the dialog shown.
    static void save(CreateWoRequest screen, int button) {
        // The click only starts the save, so the helper polls until an AlertDialog is showing
        // whose message starts with "Work order" before it touches any buttons.
        screen.findViewById(button).performClick();
        TestApp.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && latestAlert().isShowing()
                && alertMessage().startsWith("Work order"));
        // The negative button dismisses the report dialog, and the screen must then be finishing,
        // which confirms the save path ran through to its end.
        latestAlert().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        TestApp.idle();
        assertTrue(screen.isFinishing());
    }

    /**
     * Fails unless exactly one work order carries the number, so a duplicate save or a missing
     * save both show up here.
     */
    static Amrit_Workorder only(String number) {
        List<Amrit_Workorder> list = new WorkOrderDB(TestApp.app()).getWorkorderListByNumber(number);
        assertEquals(1, list.size());
        return list.get(0);
    }

    /**
     * Collects the "to" field of each recorded mail whose "script" matches, keeping Backend order
     * and any duplicates.
     */
    static List<String> mailed(String script) {
        List<String> to = new ArrayList<>();
        for (JsonObject mail : Backend.mails()) {
            if (mail.get("script").getAsString().equals(script)) {
                to.add(mail.get("to").getAsString());
            }
        }
        return to;
    }

    @Test
    public void aRequestIsRaisedWithATaskAssigneesAndApprovers() {
        // The list's fab is expected to start the create screen with source "insert", which is the
        // blank-request path.
        RequestWorkOrder list = TestApp.start(RequestWorkOrder.class);
        list.findViewById(R.id.fab).performClick();
        Intent started = shadowOf(list).getNextStartedActivity();
        assertEquals("insert", started.getStringExtra("source"));
        CreateWoRequest screen = open(started);
        // The number field fills in later than the screen opens, so the test polls until it reads
        // WO1001 before going on.
        TestApp.waitFor(() -> text(screen, R.id.view_wo_number).equals("WO1001"));

        // Validation runs in order: the title is checked first, then the vehicle, then tasks, each
        // with its own message.
        screen.findViewById(R.id.insert_btn).performClick();
        assertEquals(screen.getString(R.string.title_required), alertMessage());
        fill(screen, "Hydraulic leak");
        screen.findViewById(R.id.select_type).performClick();
        // Position 1 of the type list is the one shown as the breakdown label.
        latestAlert().getListView().performItemClick(null, 1, 1);
        assertEquals(screen.getString(R.string.breakdown), text(screen, R.id.type));
        screen.findViewById(R.id.insert_btn).performClick();
        assertEquals(screen.getString(R.string.please_select_vehicle), alertMessage());

        screen.findViewById(R.id.select_vehicle).performClick();
        Intent vehicles = shadowOf(screen).getNextStartedActivity();
        assertEquals(VehicleList.class.getName(), vehicles.getComponent().getClassName());
        String assetId = new VehicleDB(TestApp.app()).getVehicleDataModelByNumber("V1").getmId();
        // Request code 301 carries the chosen asset's id; the screen resolves that id back to the
        // number "V1".
        shadowOf(screen).receiveResult(vehicles, 301, new Intent().putExtra("id", assetId));
        assertEquals("V1", text(screen, R.id.vehicle_number));

        screen.findViewById(R.id.assigned_select).performClick();
        Intent team = shadowOf(screen).getNextStartedActivity();
        assertEquals(TeamActivity.class.getName(), team.getComponent().getClassName());
        shadowOf(screen).receiveResult(team, 302, new Intent().putExtra("name", "Ann").putExtra("email", "u3"));
        assertEquals(1, ((ChipGroup) screen.findViewById(R.id.assigned_chips)).getChildCount());

        screen.findViewById(R.id.insert_btn).performClick();
        assertEquals(screen.getString(R.string.create_at_least_one_task), alertMessage());
        TaskFragment tasks = null;
        // The task list lives in a TaskFragment inside the screen; the loop keeps the last one
        // found.
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (f instanceof TaskFragment) {
                tasks = (TaskFragment) f;
            }
        }
        tasks.getView().findViewById(R.id.add_task_btn).performClick();
        Intent addTask = shadowOf(screen).getNextStartedActivity();
        AddUpdateTask entry = TestApp.start(AddUpdateTask.class, addTask);
        ((TextView) entry.findViewById(R.id.task_name)).setText("Replace hose");
        entry.findViewById(R.id.add_btn).performClick();
        assertTrue(entry.isFinishing());
        // The new task is stored by AddUpdateTask itself; returning RESULT_OK only makes the
        // fragment reload, after which it shows "Replace hose".
        shadowOf(screen).receiveResult(addTask, Activity.RESULT_OK, null);
        assertEquals(List.of("Replace hose"), shown(tasks.getView().findViewById(R.id.task_RecyclerView), R.id.tv1));

        // Tapping the priority already chosen keeps it chosen.
        screen.findViewById(R.id.priority1).performClick();
        save(screen, R.id.insert_btn);
        // The saved row shows how the form maps to storage: status "0", approval_request "1",
        // approved "0", members taken from AP-1, and the assignee from the team pick.
        Amrit_Workorder saved = only("WO1001");
        assertEquals("1", saved.getWo_priority());
        assertEquals("0", saved.getWo_status());
        assertEquals("1", saved.getApproval_request());
        assertEquals("0", saved.getApproved());
        assertEquals("Hydraulic leak", saved.getWo_title());
        assertEquals("Workshop", saved.getLocation());
        assertEquals("u1,u2", saved.getMember_id());
        assertEquals("u3", saved.getAssigned_id());
        assertEquals("Loader V1", saved.getVehicle_name());
        assertEquals(1, new TaskDB(TestApp.app()).getTaskWOList(saved.getmId()).size());
        // Mails are sent after the save returns, so the test polls until both the approver mail
        // and the assignee mail appear.
        TestApp.waitFor(() -> mailed("wo_approver.php").contains("una@plant.example")
                && mailed("wo_assign_alert.php").contains("ann@plant.example"));

        // Calling onActivityResult with request code 201 directly makes the list reload and show
        // the new WO1001 row.
        list.onActivityResult(201, Activity.RESULT_OK, null);
        assertEquals(List.of("WO1001"), shown(list.findViewById(R.id.mListView), R.id.tv_wo_number));
    }

    /**
     * Stores a pending request for V1 with approval AP-1, the given approver list, location Yard
     * and type Safety, plus one task "Fix guard", and returns the new row id.
     */
    static String storedRequest(String number, String members) {
        Amrit_Workorder wo = model(number, "V1", "0");
        wo.setApproved("0");
        wo.setApproval_request("1");
        wo.setApproval_id("AP-1");
        wo.setMember_id(members);
        wo.setLocation("Yard");
        wo.setWo_type("Safety");
        String id = new WorkOrderDB(TestApp.app()).save(wo);
        task(id, "Fix guard", "1");
        return id;
    }

    @Test
    public void myRequestsAreEditedAndDeleted() {
        // WO-1 is created by the signed-in user, while WO-2 is marked as created by u9; both still
        // appear in the list, which shows 2 rows.
        String id = storedRequest("WO-1", "u1");
        Amrit_Workorder other = model("WO-2", "V1", "0");
        other.setApproved("0");
        other.setApproval_request("1");
        other.setCreated_by("u9");
        new WorkOrderDB(TestApp.app()).save(other);
        RequestWorkOrder list = TestApp.start(RequestWorkOrder.class);
        RecyclerView rows = list.findViewById(R.id.mListView);
        assertEquals(2, shown(rows, R.id.tv_wo_number).size());

        row(rows, R.id.tv_wo_number, "WO-2").findViewById(R.id.action).performClick();
        // For a request created by someone else, menu item1 is hidden; for WO-1 it is chosen below
        // and opens the edit screen.
        assertFalse(org.robolectric.shadows.ShadowPopupMenu.getLatestPopupMenu().getMenu().findItem(R.id.item1).isVisible());
        row(rows, R.id.tv_wo_number, "WO-1").findViewById(R.id.action).performClick();
        chooseInPopup(R.id.item1);
        CreateWoRequest screen = open(shadowOf(list).getNextStartedActivity());
        // The edit screen loads the stored values: the title "Fix V1" set by model() and the
        // location Yard.
        assertEquals("Fix V1", text(screen, R.id.et_wo_title));
        assertEquals("Yard", ((Spinner) screen.findViewById(R.id.sp_location)).getSelectedItem().toString());
        ((TextView) screen.findViewById(R.id.et_wo_title)).setText("Fix guard rail");
        // The approval is picked again before the update button is pressed.
        pickApproval(screen);
        save(screen, R.id.update_btn);
        Amrit_Workorder saved = new WorkOrderDB(TestApp.app()).getWoModelByID(id);
        assertEquals("Fix guard rail", saved.getWo_title());
        // Updating keeps the id, the number WO-1 and status "0"; only the title changes.
        assertEquals("WO-1", saved.getWo_number());
        assertEquals("0", saved.getWo_status());

        row(rows, R.id.tv_wo_number, "WO-2").findViewById(R.id.action).performClick();
        // Item5 on WO-2 asks for confirmation, and the positive button deletes it, leaving 1
        // request even though WO-2's edit item was hidden.
        chooseInPopup(R.id.item5);
        latestAlert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestApp.idle();
        assertEquals(1, new WorkOrderDB(TestApp.app()).getRequestWo().size());
    }

    /**
     * Opens the approvers' queue, picks item0 from the row's menu for the given number, and opens
     * the screen that item0 starts.
     */
    static CreateWoRequest approveFromTheQueue(String number) {
        ApprovedWorkOrder queue = TestApp.start(ApprovedWorkOrder.class);
        row(queue.findViewById(R.id.mListView), R.id.tv_wo_number, number).findViewById(R.id.action).performClick();
        chooseInPopup(R.id.item0);
        return open(shadowOf(queue).getNextStartedActivity());
    }

    /**
     * Presses approve, then answers the decision dialog with the given button; positive approves
     * in these tests, and neutral is the rejection path with a note.
     */
    static void decide(CreateWoRequest screen, int button) {
        screen.findViewById(R.id.approve_btn).performClick();
        latestAlert().getButton(button).performClick();
        TestApp.idle();
    }

    @Test
    public void theLastApproverTurnsTheRequestIntoAnOpenWorkOrder() {
        // The approver list is acc-1 then u2; the first decision is made as the signed-in user and
        // the second after switching the user id to u2.
        String id = storedRequest("WO-1", "acc-1,u2");
        CreateWoRequest screen = approveFromTheQueue("WO-1");
        assertEquals("Approve WO", text(screen, R.id.bar_title));
        screen.findViewById(R.id.approve_btn).performClick();
        // Approving with no work permit choice made is refused with "Select WP required"; radio1
        // and radio12 supply the choices.
        assertEquals("Select WP required", alertMessage());
        ((android.widget.RadioButton) screen.findViewById(R.id.radio1)).setChecked(true);
        ((android.widget.RadioButton) screen.findViewById(R.id.radio12)).setChecked(true);
        decide(screen, AlertDialog.BUTTON_POSITIVE);
        assertTrue(screen.isFinishing());
        Amrit_Workorder first = new WorkOrderDB(TestApp.app()).getWoModelByID(id);
        // After one of the two approvers, the status is "10" and approved stays "0".
        assertEquals("10", first.getWo_status());
        assertEquals("0", first.getApproved());

        ApprovedWorkOrder queue = TestApp.start(ApprovedWorkOrder.class);
        row(queue.findViewById(R.id.mListView), R.id.tv_wo_number, "WO-1").findViewById(R.id.action).performClick();
        chooseInPopup(R.id.item0);
        // The same user opening the request from the queue again is stopped with "You have already
        // approved this workorder".
        assertEquals("You have already approved this workorder", alertMessage());

        // Switching the stored userID to u2 makes the next decision count as the second approver.
        new SharedValue(TestApp.app()).setValue("userID", "u2");
        screen = approveFromTheQueue("WO-1");
        ((android.widget.RadioButton) screen.findViewById(R.id.radio1)).setChecked(true);
        ((android.widget.RadioButton) screen.findViewById(R.id.radio12)).setChecked(true);
        decide(screen, AlertDialog.BUTTON_POSITIVE);
        Amrit_Workorder approved = new WorkOrderDB(TestApp.app()).getWoModelByID(id);
        // The final approval sets status "9", approved "1", wp_flag "1" and lc_flag "0", so the
        // request moves to the open list and leaves the approval queue.
        assertEquals("9", approved.getWo_status());
        assertEquals("1", approved.getApproved());
        assertEquals("1", approved.getWp_flag());
        assertEquals("0", approved.getLc_flag());
        assertEquals(1, new WorkOrderDB(TestApp.app()).getOpenWorkorderList().size());
        assertEquals(0, new WorkOrderDB(TestApp.app()).getApprovedWO().size());
    }

    @Test
    public void aRejectionNeedsANote() {
        String id = storedRequest("WO-1", "acc-1");
        CreateWoRequest screen = approveFromTheQueue("WO-1");
        ((android.widget.RadioButton) screen.findViewById(R.id.radio2)).setChecked(true);
        ((android.widget.RadioButton) screen.findViewById(R.id.radio12)).setChecked(true);
        screen.findViewById(R.id.approve_btn).performClick();
        AlertDialog decision = latestAlert();
        // The neutral button with an empty note is refused with "Note is empty" and the dialog
        // stays usable, so the same dialog is reused after the note is typed.
        decision.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        assertEquals("Note is empty", alertMessage());
        ((TextView) decision.findViewById(R.id.et_note)).setText("Not needed");
        decision.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        assertEquals("8", new WorkOrderDB(TestApp.app()).getWoModelByID(id).getWo_status());
        // The rejection sets status "8" and writes the note as the comment of the first approval
        // history row.
        assertEquals("Not needed", rows("Amrit_Approval_History").get(0).getAsString("comment"));
    }

    @Test
    public void aRequestFromAnInspectionTakesItsOpenFaults() {
        Amrit_Inspection inspection = new Amrit_Inspection();
        inspection.setAccount_id(account());
        inspection.setReport_number("INS-5");
        inspection.setVehicle_number("V1");
        // Priority "3" and the breakdown vehicle status are what the new request takes over as its
        // priority and type.
        inspection.setMaintenance_priority("3");
        inspection.setVehicle_status(TestApp.app().getString(R.string.breakdown));
        inspection.setInspection_date("03-Jan-2024 08:00 AM");
        inspection.setInspector("Ivan");
        String inspectionId = new InspectionDB(TestApp.app()).saveDashboard(inspection);
        fault(inspectionId, "Cracked mirror", "1");
        // Two faults are stored with task statuses "1" and "4"; only the status "1" fault is
        // expected to move onto the work order.
        fault(inspectionId, "Worn tyre", "4");

        CreateWoRequest screen = open(with("inspection_id", inspectionId, "source", "inspection"));
        assertEquals("V1", text(screen, R.id.vehicle_number));
        assertEquals(screen.getString(R.string.breakdown), text(screen, R.id.type));
        TestApp.waitFor(() -> text(screen, R.id.view_wo_number).equals("WO1001"));
        fill(screen, "Inspection faults");
        save(screen, R.id.insert_btn);

        Amrit_Workorder saved = only("WO1001");
        // A request raised from an inspection is saved with status "11" and keeps the report
        // number as its link.
        assertEquals("11", saved.getWo_status());
        assertEquals("3", saved.getWo_priority());
        assertEquals("INS-5", saved.getLink_inspection());
        List<Amrit_Task> moved = new TaskDB(TestApp.app()).getTaskWOList(saved.getmId());
        assertEquals(1, moved.size());
        assertEquals("Cracked mirror", moved.get(0).getTask_name());
        Amrit_Inspection linked = new InspectionDB(TestApp.app()).getUpload(inspectionId);
        assertEquals("WO1001", linked.getWorkorder());
        // The inspection is marked back with the new number WO1001 and action source "2".
        assertEquals("2", linked.getAction_source());
    }

    /**
     * Stores one repair task against the inspection for asset V1; its status decides whether it
     * counts as an open fault.
     */
    static void fault(String inspectionId, String name, String status) {
        Amrit_Task task = new Amrit_Task();
        task.setAccount_id(account());
        task.setInspection_id(inspectionId);
        task.setVehicle_number("V1");
        task.setTask_name(name);
        task.setTask_status(status);
        task.setTask_type(TestApp.app().getString(R.string.repair));
        task.setAdded_date("03-Jan-2024 08:00 AM");
        new TaskDB(TestApp.app()).insert(task);
    }

    @Test
    public void aRequestFromAnObservationCarriesItsRiskAndTask() {
        Amrit_Observation observation = new Amrit_Observation();
        observation.setAccount_id(account());
        observation.setLog_number("OBS-9");
        observation.setAsset_number("V1");
        observation.setAsset_name("Loader V1");
        observation.setLocation("Yard");
        // Risk "High" and assignee u3 are what the request uses as priority "3" and as its
        // assignee; the task name becomes the request's only task.
        observation.setRisk_level("High");
        observation.setAssigned_to("u3");
        observation.setTask_name("Fit guard");
        observation.setmId("obs-1");
        new ObservationDB(TestApp.app()).insert(observation);

        CreateWoRequest screen = open(with("observation_id", "obs-1", "source", "observation"));
        assertEquals("V1", text(screen, R.id.vehicle_number));
        // The type comes up as Safety, and the location spinner is set to the observation's Yard.
        assertEquals("Safety", text(screen, R.id.type));
        assertEquals("Yard", ((Spinner) screen.findViewById(R.id.sp_location)).getSelectedItem().toString());
        TestApp.waitFor(() -> text(screen, R.id.view_wo_number).equals("WO1001"));
        ((TextView) screen.findViewById(R.id.et_wo_title)).setText("Guard missing");
        pickApproval(screen);
        save(screen, R.id.insert_btn);

        Amrit_Workorder saved = only("WO1001");
        assertEquals("3", saved.getWo_priority());
        assertEquals("obs-1", saved.getObs_id());
        assertEquals("OBS-9", saved.getObs_number());
        assertEquals("u3", saved.getAssigned_id());
        assertEquals("Fit guard", new TaskDB(TestApp.app()).getTaskWOList(saved.getmId()).get(0).getTask_name());
        Amrit_Observation linked = new ObservationDB(TestApp.app()).getObservationDataModel("obs-1");
        assertEquals("WO1001", linked.getWorkorder());
        // The observation is linked to WO1001 and its status is set to "5".
        assertEquals("5", linked.getStatus());
    }

    @Test
    public void aRequestFromAMeetingTaskClosesTheTask() {
        Amrit_Meeting_Task meetingTask = new Amrit_Meeting_Task();
        meetingTask.setmId("mt-1");
        meetingTask.setAccount_id(account());
        meetingTask.setAsset_number("V1");
        meetingTask.setAsset_name("Loader V1");
        // Assigned u1 has the team record "Una", so the task copied from the meeting gets that
        // name.
        meetingTask.setAssigned("u1");
        meetingTask.setTask_name("Service crane");
        meetingTask.setRemark("Before Friday");
        meetingTask.setStatus("1");
        new MeetingTaskDB(TestApp.app()).insert(meetingTask);

        CreateWoRequest screen = open(with("meeting_id", "mt-1", "source", "meeting"));
        assertEquals("V1", text(screen, R.id.vehicle_number));
        TestApp.waitFor(() -> text(screen, R.id.view_wo_number).equals("WO1001"));
        fill(screen, "Crane service");
        save(screen, R.id.insert_btn);

        Amrit_Workorder saved = only("WO1001");
        Amrit_Task task = new TaskDB(TestApp.app()).getTaskWOList(saved.getmId()).get(0);
        assertEquals("Service crane", task.getTask_name());
        assertEquals("Una", task.getAssigned_name());
        Amrit_Meeting_Task linked = new MeetingTaskDB(TestApp.app()).getMeetingTaskDataModel("mt-1");
        assertEquals("WO1001", linked.getWorkorder());
        // The meeting task is linked to WO1001 and its status changes from "1" to "3".
        assertEquals("3", linked.getStatus());
    }

    @Test
    public void aRequestIsSavedWhenTheServerCannotBeReachedAtSave() {
        Amrit_Meeting_Task meetingTask = new Amrit_Meeting_Task();
        meetingTask.setmId("mt-2");
        meetingTask.setAccount_id(account());
        meetingTask.setAsset_number("V1");
        meetingTask.setTask_name("Service crane");
        meetingTask.setStatus("1");
        new MeetingTaskDB(TestApp.app()).insert(meetingTask);
        CreateWoRequest screen = open(with("meeting_id", "mt-2", "source", "meeting"));
        TestApp.waitFor(() -> text(screen, R.id.view_wo_number).equals("WO1001"));
        fill(screen, "Crane service");

        // The Backend is stopped only after the screen has loaded and been filled, so loading and
        // numbering still reach it and only the save runs without it.
        Backend.stop();
        save(screen, R.id.insert_btn);
        // Even with the server unreachable, the save still shows the report dialog, stores exactly
        // one WO1001, and links the meeting task locally.
        only("WO1001");
        assertEquals("WO1001", new MeetingTaskDB(TestApp.app()).getMeetingTaskDataModel("mt-2").getWorkorder());
    }
}
