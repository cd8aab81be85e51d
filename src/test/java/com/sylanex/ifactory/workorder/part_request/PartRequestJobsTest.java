/*
 * Exercises the part-request flow through its screens: raising a request from a work order or from
 * the request list, editing and deleting it while it is open, approving or rejecting it from the
 * approval queue, and issuing it from stock. part, approvalLayer and request seed the local stores
 * directly. The sign-in, lookup, popup and alert helpers come from WorkOrderViewJobsTest. Each
 * test drives PartRequestEntry, which serves for request, approval and issue alike, and then
 * checks the saved Amrit_WO_Parts row and, where it matters, the stock in PartsDB. As the
 * assertions trace it, status moves from 1 to 3 and then to 4 as members approve, to 2 on
 * rejection, and to 5 on issue.
 */
package com.sylanex.ifactory.workorder.part_request;

import static com.sylanex.ifactory.workorder.worker_dashboard.WorkOrderViewJobsTest.account;
import static com.sylanex.ifactory.workorder.worker_dashboard.WorkOrderViewJobsTest.alertMessage;
import static com.sylanex.ifactory.workorder.worker_dashboard.WorkOrderViewJobsTest.chooseInPopup;
import static com.sylanex.ifactory.workorder.worker_dashboard.WorkOrderViewJobsTest.latestAlert;
import static com.sylanex.ifactory.workorder.worker_dashboard.WorkOrderViewJobsTest.onServer;
import static com.sylanex.ifactory.workorder.worker_dashboard.WorkOrderViewJobsTest.row;
import static com.sylanex.ifactory.workorder.worker_dashboard.WorkOrderViewJobsTest.rows;
import static com.sylanex.ifactory.workorder.worker_dashboard.WorkOrderViewJobsTest.shown;
import static com.sylanex.ifactory.workorder.worker_dashboard.WorkOrderViewJobsTest.signIn;
import static com.sylanex.ifactory.workorder.worker_dashboard.WorkOrderViewJobsTest.text;
import static com.sylanex.ifactory.workorder.worker_dashboard.WorkOrderViewJobsTest.workorder;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;
import com.microsoft.windowsazure.mobileservices.table.sync.localstore.SQLiteLocalStore;
import com.sylanex.ifactory.R;
import com.sylanex.ifactory.TestApp;
import com.sylanex.ifactory.approval.ApprovalDB;
import com.sylanex.ifactory.database.PartsDB;
import com.sylanex.ifactory.database.ScheduleDB;
import com.sylanex.ifactory.database.wo_database.WoPartsDB;
import com.sylanex.ifactory.inspection.NewInspectionJobsTest;
import com.sylanex.ifactory.parts.Amrit_Parts;
import com.sylanex.ifactory.parts.PartsList;
import com.sylanex.ifactory.scheduler.Amrit_Schedule;
import com.sylanex.ifactory.util.SharedValue;
import com.sylanex.ifactory.workorder.WorkOrderHome;
import com.sylanex.ifactory.workorder.wo_parts.Amrit_WO_Parts;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPopupMenu;

import java.time.Duration;
import java.util.List;

// Part requests: raising one for a work order, the requester's list, approval and issue from stock.
@RunWith(RobolectricTestRunner.class)
public class PartRequestJobsTest {

    @Before
    public void setUp() {
        // The assertions treat the signed-in user as acc-1: it matches requested_by, appears in
        // the member lists, and is recorded as issued_by.
        signIn();
    }

    /**
     * Inserts an inventory part with the given stock and unit cost. It returns the local id found
     * by looking the part up again by sku, which is the id PartsList hands back as its selection
     * result.
     */
    static String part(String sku, String number, String stock, String cost) {
        Amrit_Parts part = new Amrit_Parts();
        part.setAccount_id(account());
        part.setSku_id(sku);
        part.setPart_number(number);
        part.setPart_name("Filter " + number);
        part.setQuantity(stock);
        part.setAmount(cost);
        part.setUnit("pcs");
        part.setLife_cycle("500");
        new PartsDB(TestApp.app()).insert(part);
        return new PartsDB(TestApp.app()).getPartModelBySKUid(sku).getmId();
    }

    // An approval layer as the server keeps it (the app only reads them).
    static void approvalLayer(String approvalId, String members) {
        // The ApprovalDB instance is discarded, so it is built only for what its constructor does.
        // The row itself goes straight into the Amrit_Approval table through SQLiteLocalStore,
        // with team_id holding the comma-separated members that a new request copies.
        new ApprovalDB(TestApp.app());
        ContentValues values = new ContentValues();
        values.put("id", approvalId + "-row");
        values.put("account_id", account());
        values.put("approval_id", approvalId);
        values.put("title", "Stores " + approvalId);
        values.put("team_id", members);
        SQLiteLocalStore.open(TestApp.app(), "Amrit_Approval").insert("Amrit_Approval", null, values);
    }

    /**
     * Seeds a request row directly: 4 units at 12.5 give the 50.0 total, the approval is AP-1, and
     * the requester is acc-1. wo_id is "wo-" plus the number, which getPartsWOList later keys on.
     * The id returned by WoPartsDB.insert is what getRequestPartModel takes.
     */
    static String request(String woNumber, String sku, String status, String members) {
        Amrit_WO_Parts part = new Amrit_WO_Parts();
        part.setAccount_id(account());
        part.setWo_id("wo-" + woNumber);
        part.setWorkorder(woNumber);
        part.setAsset_number("V1");
        part.setAsset_name("Loader V1");
        part.setPart_number("P-" + sku);
        part.setPart_name("Filter " + sku);
        part.setSku_id(sku);
        part.setPart_cost("12.5");
        part.setRequested_qty("4");
        part.setTotal_cost("50.0");
        part.setUnit("pcs");
        part.setActual_life_achieved("Yes");
        part.setOld_part_returned("No");
        part.setApproval_id("AP-1");
        part.setMember_id(members);
        part.setRequested_by("acc-1");
        part.setStatus(status);
        part.setCreated_date("02-Jan-2024 09:00 AM");
        return new WoPartsDB(TestApp.app()).insert(part);
    }

    /**
     * Opens the approval picker dialog and taps the row whose tv1 shows approvalId.
     */
    static void pickApproval(PartRequestEntry entry, String approvalId) {
        entry.findViewById(R.id.select_approval).performClick();
        TestApp.idle();
        RecyclerView layers = latestAlert().findViewById(R.id.list);
        row(layers, R.id.tv1, approvalId).performClick();
        TestApp.idle();
    }

    /**
     * This overload taps the request button on an open form, whereas the four-argument request
     * seeds a row in the database.
     */
    static void request(PartRequestEntry entry) {
        entry.findViewById(R.id.request_btn).performClick();
        TestApp.idle();
    }

    @Test
    public void aPartIsRequestedForAnOpenWorkOrder() {
        String partId = part("SKU-1", "P-1", "10", "12.5");
        approvalLayer("AP-1", "u1,u2");
        String woId = workorder("WO-1", "V1", "2");
        WorkOrderHome home = TestApp.start(WorkOrderHome.class);
        // The action menu's item3 on a work-order row opens the request form for that order,
        // prefilled with its number and vehicle.
        row(home.findViewById(R.id.mhistoryView), R.id.tv_wo_number, "WO-1").findViewById(R.id.action).performClick();
        chooseInPopup(R.id.item3);
        PartRequestEntry entry = TestApp.next(home, PartRequestEntry.class);
        assertEquals("Request Part", entry.getSupportActionBar().getTitle().toString());
        assertEquals("WO-1", text(entry, R.id.tv_wo1));
        assertEquals("V1", text(entry, R.id.tv_wo2));

        entry.findViewById(R.id.select2).performClick();
        Intent picker = shadowOf(entry).getNextStartedActivity();
        assertEquals(PartsList.class.getName(), picker.getComponent().getClassName());
        assertEquals("select", picker.getStringExtra("select"));
        // The form reads back a result with code 302 carrying the part's local id, and fills in
        // the part number and unit from it.
        shadowOf(entry).receiveResult(picker, 302, new Intent().putExtra("id", partId));
        assertEquals("P-1", text(entry, R.id.tv_part1));
        assertEquals("pcs", text(entry, R.id.unit));

        request(entry);
        // A submit with no quantity only flags til1. The next submit, with a quantity but no
        // approval, is refused with an alert, and no row is saved.
        assertEquals(entry.getString(R.string.required), ((TextInputLayout) entry.findViewById(R.id.til1)).getError().toString());
        ((TextView) entry.findViewById(R.id.et1)).setText("4");
        request(entry);
        assertEquals("Select Approvals", alertMessage());
        assertTrue(rows("Amrit_WO_Parts").isEmpty());

        pickApproval(entry, "AP-1");
        request(entry);
        assertTrue(entry.isFinishing());
        Amrit_WO_Parts saved = new WoPartsDB(TestApp.app()).getPartsRequest().get(0);
        assertEquals(woId, saved.getWo_id());
        assertEquals("WO-1", saved.getWorkorder());
        assertEquals("SKU-1", saved.getSku_id());
        // A new request starts at status 1. The total is 4 × 12.5 = 50.0, and member_id is copied
        // from the approval layer's team_id.
        assertEquals("1", saved.getStatus());
        assertEquals("50.0", saved.getTotal_cost());
        assertEquals("u1,u2", saved.getMember_id());
        // The request must also reach the server, which is checked by counting the server rows
        // with this wo_id.
        TestApp.waitFor(() -> onServer("Amrit_WO_Parts", "wo_id", woId) == 1);
    }

    @Test
    public void aNewRequestPicksTheWorkOrderAndItsScheduledPart() {
        part("SKU-2", "P-2", "10", "8");
        approvalLayer("AP-1", "u1");
        String woId = workorder("WO-7", "V7", "2");
        // The schedule holds its parts as parallel ^-separated lists, so position 2 pairs SKU-2
        // with P-2, Filter, quantity 3 and pcs.
        Amrit_Schedule schedule = new Amrit_Schedule();
        schedule.setAccount_id(account());
        schedule.setWo_id(woId);
        schedule.setSku_id("SKU-9^SKU-2");
        schedule.setPart_number("P-9^P-2");
        schedule.setPart_name("Belt^Filter");
        schedule.setQuantity("1^3");
        schedule.setUnit("pcs^pcs");
        new ScheduleDB(TestApp.app()).insert(schedule);
        PartRequestActivity list = TestApp.start(PartRequestActivity.class);
        list.findViewById(R.id.fab).performClick();
        PartRequestEntry entry = TestApp.next(list, PartRequestEntry.class);

        // Picking a scheduled part before a work order has been chosen only raises the
        // select_workorder alert.
        entry.findViewById(R.id.select3).performClick();
        assertEquals(entry.getString(R.string.select_workorder), alertMessage());
        entry.findViewById(R.id.select1).performClick();
        TestApp.idle();
        row(latestAlert().findViewById(R.id.list), R.id.tv_wo_number, "WO-7").findViewById(R.id.action).performClick();
        TestApp.idle();
        assertEquals("WO-7", text(entry, R.id.tv_wo1));

        entry.findViewById(R.id.select3).performClick();
        TestApp.idle();
        AlertDialog scheduled = latestAlert();
        // SKU-9 has no PartsDB row, so picking it is refused. SKU-2 exists and fills in the form.
        row(scheduled.findViewById(R.id.list), R.id.tv2, "SKU-9").performClick();
        assertEquals("Part not available in inventory", alertMessage());
        row(scheduled.findViewById(R.id.list), R.id.tv2, "SKU-2").performClick();
        TestApp.idle();
        assertEquals("P-2", text(entry, R.id.tv_part1));
        // The quantity comes from the schedule, 3, and the field is locked against edits.
        assertEquals("3", text(entry, R.id.et1));
        assertFalse(entry.findViewById(R.id.et1).isEnabled());

        pickApproval(entry, "AP-1");
        request(entry);
        Amrit_WO_Parts saved = new WoPartsDB(TestApp.app()).getPartsRequest().get(0);
        assertEquals(woId, saved.getWo_id());
        assertEquals("3", saved.getRequested_qty());
        // The total is 3 × the part's cost of 8, which gives 24.0.
        assertEquals("24.0", saved.getTotal_cost());
    }

    @Test
    public void myRequestsAreListedEditedAndRemovedWhileOpen() {
        request("WO-1", "SKU-1", "1", "u1");
        request("WO-2", "SKU-2", "4", "u1");
        PartRequestActivity list = TestApp.start(PartRequestActivity.class);
        RecyclerView rows = list.findViewById(R.id.mListView);
        // Both seeded requests are listed. The search ignores case, since "wo-2" finds WO-2.
        assertEquals(2, shown(rows, R.id.tv1).size());
        ((TextView) list.findViewById(R.id.search)).setText("wo-2");
        TestApp.idle();
        assertEquals(List.of(" : WO-2"), shown(rows, R.id.tv1));
        // WO-2 is at status 4, and every item in its action menu is hidden, so it offers neither
        // edit nor removal.
        row(rows, R.id.tv1, "WO-2").findViewById(R.id.action).performClick();
        Menu menu = ShadowPopupMenu.getLatestPopupMenu().getMenu();
        for (int i = 0; i < menu.size(); i++) {
            assertFalse(menu.getItem(i).isVisible());
        }
        ((TextView) list.findViewById(R.id.search)).setText("");
        TestApp.idle();

        row(rows, R.id.tv1, "WO-1").findViewById(R.id.action).performClick();
        chooseInPopup(R.id.item1);
        PartRequestEntry entry = TestApp.next(list, PartRequestEntry.class);
        assertEquals("4", text(entry, R.id.et1));
        assertEquals("AP-1", text(entry, R.id.approval_id));
        ((TextView) entry.findViewById(R.id.et1)).setText("6");
        request(entry);
        Amrit_WO_Parts edited = new WoPartsDB(TestApp.app()).getPartsWOList("wo-WO-1").get(0);
        assertEquals("6", edited.getRequested_qty());
        assertEquals("75.0", edited.getTotal_cost());
        assertEquals("1", edited.getStatus());
        // The form's return is delivered to the list by hand, with request code 201, before the
        // list's rows are used again.
        list.onActivityResult(201, Activity.RESULT_OK, null);

        row(rows, R.id.tv1, "WO-1").findViewById(R.id.action).performClick();
        // item5 followed by the positive confirmation deletes WO-1's request, which leaves one
        // stored request and only WO-2 on screen.
        chooseInPopup(R.id.item5);
        latestAlert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestApp.idle();
        assertEquals(1, new WoPartsDB(TestApp.app()).getPartsRequest().size());
        assertEquals(List.of(" : WO-2"), shown(rows, R.id.tv1));
    }

    @Test
    public void aRequestRemovedFromASearchStaysGoneWhenTheSearchIsCleared() {
        request("WO-1", "SKU-1", "1", "u1");
        request("WO-2", "SKU-2", "1", "u1");
        PartRequestActivity list = TestApp.start(PartRequestActivity.class);
        RecyclerView rows = list.findViewById(R.id.mListView);
        ((TextView) list.findViewById(R.id.search)).setText("WO-1");
        TestApp.idle();
        row(rows, R.id.tv1, "WO-1").findViewById(R.id.action).performClick();
        chooseInPopup(R.id.item5);
        latestAlert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestApp.idle();
        ((TextView) list.findViewById(R.id.search)).setText("");
        TestApp.idle();
        // Clearing the search has to rebuild the list from the data as it stands after the delete,
        // so the removed WO-1 must not come back.
        assertEquals(List.of(" : WO-2"), shown(rows, R.id.tv1));
    }

    // The list waits for the sync it starts, however long that takes, before it reloads.
    @Test
    public void aRequestRaisedElsewhereIsListedOnceTheSyncHasPulledIt() throws Exception {
        // The request row exists only on the server until the list's sync pulls it down.
        NewInspectionJobsTest.serverRow("Amrit_WO_Parts", "{\"account_id\":\"" + account() + "\",\"archive\":\"0\",\"status\":\"1\",\"workorder\":\"WO-3\"}");
        PartRequestActivity list = TestApp.start(PartRequestActivity.class);
        // Advancing the main looper by three seconds lets delayed work run, and waitFor then polls
        // until the pulled row shows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        TestApp.waitFor(() -> shown(list.findViewById(R.id.mListView), R.id.tv1).contains(" : WO-3"));
    }

    /**
     * Opens the approval queue, chooses item2 from the action menu of the row for woNumber, and
     * returns the form that this starts.
     */
    static PartRequestEntry approveFromTheQueue(String woNumber) {
        PartApprovalActivity queue = TestApp.start(PartApprovalActivity.class);
        row(queue.findViewById(R.id.mListView), R.id.tv1, woNumber).findViewById(R.id.action).performClick();
        chooseInPopup(R.id.item2);
        return TestApp.next(queue, PartRequestEntry.class);
    }

    @Test
    public void everyMemberApprovesBeforeTheRequestIsApproved() {
        // WO-2 at status 5 stays out of the approval queue, while WO-1 at status 1 is listed.
        String id = request("WO-1", "SKU-1", "1", "acc-1,u2");
        request("WO-2", "SKU-2", "5", "acc-1,u2");
        PartApprovalActivity queue = TestApp.start(PartApprovalActivity.class);
        assertEquals(List.of(" : WO-1"), shown(queue.findViewById(R.id.mListView), R.id.tv1));

        PartRequestEntry entry = approveFromTheQueue("WO-1");
        assertEquals("Approval", entry.getSupportActionBar().getTitle().toString());
        assertFalse(entry.findViewById(R.id.et1).isEnabled());
        // In the decision dialog the positive button approves. Once acc-1 has approved, the status
        // becomes 3, because u2 still has to approve.
        entry.findViewById(R.id.approval_btn).performClick();
        latestAlert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(entry.isFinishing());
        assertEquals("3", new WoPartsDB(TestApp.app()).getRequestPartModel(id).getStatus());

        queue = TestApp.start(PartApprovalActivity.class);
        row(queue.findViewById(R.id.mListView), R.id.tv1, "WO-1").findViewById(R.id.action).performClick();
        chooseInPopup(R.id.item2);
        // At status 3 the queue still lists WO-1 for acc-1, but choosing it reports the earlier
        // approval and opens no form.
        assertEquals("You have already approved this request", alertMessage());

        // Setting the stored userID to u2 makes the second member act. After that approval the
        // status becomes 4, and there is one history row per decision, tagged Part_Request.
        new SharedValue(TestApp.app()).setValue("userID", "u2");
        entry = approveFromTheQueue("WO-1");
        entry.findViewById(R.id.approval_btn).performClick();
        latestAlert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("4", new WoPartsDB(TestApp.app()).getRequestPartModel(id).getStatus());
        List<ContentValues> history = rows("Amrit_Approval_History");
        assertEquals(2, history.size());
        assertEquals("Part_Request", history.get(0).getAsString("source_name"));
    }

    @Test
    public void aRejectionNeedsANote() {
        String id = request("WO-1", "SKU-1", "1", "acc-1");
        PartRequestEntry entry = approveFromTheQueue("WO-1");
        entry.findViewById(R.id.approval_btn).performClick();
        AlertDialog decision = latestAlert();
        // The neutral button rejects, but with an empty et_note it only warns. With a note the
        // status becomes 2, and the note is stored as the history row's comment.
        decision.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        assertEquals("Note is empty", alertMessage());
        ((TextView) decision.findViewById(R.id.et_note)).setText("Wrong part");
        decision.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        assertEquals("2", new WoPartsDB(TestApp.app()).getRequestPartModel(id).getStatus());
        assertEquals("Wrong part", rows("Amrit_Approval_History").get(0).getAsString("comment"));
    }

    /**
     * Opens the issue queue, chooses item3 from the row's action menu, and returns the form that
     * this starts.
     */
    static PartRequestEntry issueFromTheQueue(String woNumber) {
        PartIssueActivity queue = TestApp.start(PartIssueActivity.class);
        row(queue.findViewById(R.id.mListView), R.id.tv1, woNumber).findViewById(R.id.action).performClick();
        chooseInPopup(R.id.item3);
        return TestApp.next(queue, PartRequestEntry.class);
    }

    /**
     * Types the quantity into et_issued and taps the issue button.
     */
    static void issue(PartRequestEntry entry, String quantity) {
        ((TextView) entry.findViewById(R.id.et_issued)).setText(quantity);
        entry.findViewById(R.id.issue_btn).performClick();
        TestApp.idle();
    }

    @Test
    public void approvedPartsAreIssuedFromStock() {
        part("SKU-1", "P-1", "10", "12.5");
        part("SKU-2", "P-2", "3", "8");
        String id = request("WO-1", "SKU-1", "4", "acc-1");
        request("WO-2", "SKU-2", "4", "acc-1");
        request("WO-3", "SKU-3", "1", "acc-1");
        // A part issued in another account stays out of this account's queue.
        Amrit_WO_Parts foreign = new WoPartsDB(TestApp.app()).getRequestPartModel(request("WO-4", "SKU-4", "5", "acc-1"));
        foreign.setAccount_id("acc-other");
        new WoPartsDB(TestApp.app()).update(foreign);
        PartIssueActivity queue = TestApp.start(PartIssueActivity.class);
        // Of WO-1 to WO-4, only WO-1 and WO-2, both at status 4 in this account, are listed. WO-3
        // is still at status 1.
        assertEquals(2, shown(queue.findViewById(R.id.mListView), R.id.tv1).size());

        PartRequestEntry entry = issueFromTheQueue("WO-2");
        // SKU-2 has only 3 in stock, so issuing 4 sets an error on the field and leaves the form
        // open.
        issue(entry, "4");
        assertEquals(entry.getString(R.string.quantity_not_available), ((TextView) entry.findViewById(R.id.et_issued)).getError().toString());
        assertFalse(entry.isFinishing());

        entry = issueFromTheQueue("WO-1");
        assertEquals("Part Issue", entry.getSupportActionBar().getTitle().toString());
        // 5 is more than the 4 requested, so it is refused. Issuing 4 closes the form, sets status
        // 5, records the issued quantity and the issuer, and lowers SKU-1's stock from 10 to 6.
        issue(entry, "5");
        assertEquals("Can not more than requested quantity", alertMessage());
        issue(entry, "4");
        assertTrue(entry.isFinishing());
        Amrit_WO_Parts issued = new WoPartsDB(TestApp.app()).getRequestPartModel(id);
        assertEquals("5", issued.getStatus());
        assertEquals("4", issued.getIssued_qty());
        assertEquals("acc-1", issued.getIssued_by());
        assertEquals("6", new PartsDB(TestApp.app()).getPartModelBySKUid("SKU-1").getQuantity());
    }

    @Test
    public void aFractionalIssueLeavesTheRestOfTheStock() {
        part("SKU-1", "P-1", "10", "12.5");
        request("WO-1", "SKU-1", "4", "acc-1");
        PartRequestEntry entry = issueFromTheQueue("WO-1");
        // Issued quantities are handled as decimals: 10 − 2.5 leaves 7.5 in stock.
        issue(entry, "2.5");
        assertTrue(entry.isFinishing());
        assertEquals("7.5", new PartsDB(TestApp.app()).getPartModelBySKUid("SKU-1").getQuantity());
    }
}
