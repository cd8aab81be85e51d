/*
 * Robolectric tests that drive maintenance-request approval against the local Backend. Approval
 * layers are inserted as portal rows in the "Amrit_Approval" table and must reach the device's
 * ApprovalDB. The request form then picks a layer, which copies that layer's id and member list
 * onto the form. After that, each listed member in turn records a decision through the approve
 * dialog, and the tests check what WorkOrderDB and ApprovalHistoryDB hold afterwards. Each test
 * starts from an emptied server and an admin sign-in, and the backend is stopped afterwards.
 */
package com.sylanex.ifactory.approval;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.sylanex.ifactory.MainActivity;
import com.sylanex.ifactory.R;
import com.sylanex.ifactory.TestApp;
import com.sylanex.ifactory.database.AzureClient;
import com.sylanex.ifactory.database.WorkOrderDB;
import com.sylanex.ifactory.util.SharedValue;
import com.sylanex.ifactory.workorder.Amrit_Workorder;
import com.sylanex.ifactory.workorder.request.CreateWoRequest;
import com.sylanex.ifactory.workorder.request.RequestWorkOrder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import backend.Backend;

// Approval layers (set up on the portal) chosen for a maintenance request, and each approver's
// decision recorded until the request is approved or rejected.
@RunWith(RobolectricTestRunner.class)
public class ApprovalJobsTest {

    @Before
    public void signIn() {
        // Starting and then resetting empties the server before each test; TestApp.admin signs the
        // device in as admin, and the second test later switches the user through SharedValue.
        Backend.start();
        Backend.reset();
        TestApp.admin();
    }

    @After
    public void stopBackend() {
        // Stopping after every test lets the next test's start begin from a fresh server.
        Backend.stop();
    }

    /**
     * Reads the message text of the most recently shown dialog; it casts to the androidx
     * AlertDialog, so it only suits dialogs of that type.
     */
    private static String dialogMessage() {
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        return ((TextView) d.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void aRequestTakesItsApproversFromALayerSetUpOnThePortal() throws Exception {
        // Each array holds an approval id, a title and a comma-separated member list; the list is
        // written to both team_id and team_name.
        for (String[] layer : new String[][]{{"AP-1", "Maintenance", "acc-1,wes002"}, {"AP-2", "Safety", "kim003"}}) {
            JsonObject row = new JsonObject();
            row.addProperty("account_id", "acc-1");
            row.addProperty("approval_id", layer[0]);
            row.addProperty("title", layer[1]);
            row.addProperty("team_id", layer[2]);
            row.addProperty("team_name", layer[2]);
            // get() blocks until the insert completes, so both rows are on the server before the
            // app starts.
            new AzureClient(TestApp.app()).getAzureClient().getTable("Amrit_Approval").insert(row).get();
        }
        MainActivity main = TestApp.start(MainActivity.class);
        // Waits until sync has stored both layers locally; otherwise the picker could open with
        // fewer rows.
        TestApp.waitFor(() -> new ApprovalDB(main).getApprovalList().size() == 2);
        main.findViewById(R.id.btn_wo1).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        RequestWorkOrder requests = TestApp.start(RequestWorkOrder.class, intent);
        requests.findViewById(R.id.fab).performClick();
        CreateWoRequest form = TestApp.start(CreateWoRequest.class, shadowOf(requests).getNextStartedActivity());

        form.findViewById(R.id.select_approval).performClick();
        TestApp.idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        RecyclerView layers = dialog.findViewById(R.id.list);
        // Both layers are listed before any search is typed.
        assertEquals(2, layers.getAdapter().getItemCount());
        ((EditText) dialog.findViewById(R.id.searchBox)).setText("kim");
        // Typing narrows the list to one row, and clearing the box restores both; each count is
        // awaited rather than read at once.
        TestApp.waitFor(() -> layers.getAdapter().getItemCount() == 1);
        ((EditText) dialog.findViewById(R.id.searchBox)).setText("");
        TestApp.waitFor(() -> layers.getAdapter().getItemCount() == 2);
        // The test does not fix the row order, so it reads row 0's id: if it shows AP-1, AP-1 is
        // at position 0, otherwise at 1.
        int position = ((TextView) findRow(layers, 0).findViewById(R.id.tv1)).getText().toString().equals("AP-1") ? 0 : 1;
        findRow(layers, position).performClick();
        TestApp.idle();
        // Picking AP-1 fills the form with its id and its whole member list, exactly as stored on
        // the portal row.
        assertEquals("AP-1", ((TextView) form.findViewById(R.id.approval_id)).getText().toString());
        assertEquals("acc-1,wes002", ((TextView) form.findViewById(R.id.member_id)).getText().toString());
    }

    /**
     * Scrolls to the position and idles so the holder gets bound; findViewHolderForAdapterPosition
     * returns null for an unbound position, and the call would then fail.
     */
    private static android.view.View findRow(RecyclerView list, int position) {
        list.scrollToPosition(position);
        TestApp.idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Opens the request form in approve mode for a stored work order, identified by its row id.
     */
    private CreateWoRequest approving(String wo_row_id) {
        Intent intent = new Intent(TestApp.app(), CreateWoRequest.class)
                .putExtra("source", "approve").putExtra("wo_row_id", wo_row_id);
        return TestApp.start(CreateWoRequest.class, intent);
    }

    /**
     * Opens the decision dialog, types the note, presses the given button, and idles so the choice
     * is processed before the test reads the database.
     */
    private static void decide(Activity form, int button, String note) {
        form.findViewById(R.id.approve_btn).performClick();
        TestApp.idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_note)).setText(note);
        dialog.getButton(button).performClick();
        TestApp.idle();
    }

    /**
     * Saves a pending request under layer AP-1 for the given members, with approval_request "1",
     * approved "0" and status "0", and returns the id that save gives back.
     */
    private static String request(String number, String members) {
        Amrit_Workorder wo = new Amrit_Workorder();
        wo.setAccount_id("acc-1");
        wo.setWo_number(number);
        wo.setWo_title("Hydraulic leak");
        wo.setWo_type("Corrective");
        wo.setWo_priority("2");
        wo.setLocation("Yard");
        wo.setVehicle_number("EX-7");
        wo.setCreated_by("kim003");
        wo.setApproval_id("AP-1");
        wo.setMember_id(members);
        wo.setApproval_request("1");
        wo.setApproved("0");
        wo.setWo_status("0");
        return new WorkOrderDB(TestApp.app()).save(wo);
    }

    @Test
    public void eachApproverDecidesUntilTheLastOneSettlesTheRequest() {
        // Two members are listed, so the first decision cannot settle the request.
        String approvedId = request("WO-1001", "acc-1,wes002");
        CreateWoRequest form = approving(approvedId);
        form.findViewById(R.id.approve_btn).performClick();
        // Pressing approve before either radio choice is made is refused with this message.
        assertEquals("Select WP required", dialogMessage());
        ((RadioButton) form.findViewById(R.id.radio1)).setChecked(true);
        ((RadioButton) form.findViewById(R.id.radio11)).setChecked(true);
        decide(form, AlertDialog.BUTTON_NEUTRAL, "");
        // The decision dialog stays open under this warning, so the next step presses the positive
        // button of the second-to-last shown dialog, which records the first member's approval
        // with an empty note.
        assertEquals("Note is empty", dialogMessage());
        ((AlertDialog) ShadowDialog.getShownDialogs().get(ShadowDialog.getShownDialogs().size() - 2))
                .getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestApp.idle();
        assertTrue(form.isFinishing());
        Amrit_Workorder wo = new WorkOrderDB(form).getWoModelByID(approvedId);
        // After the first of two members the status is "10", approved stays "0", wp_flag is "1",
        // and a single history row records layer AP-1.
        assertEquals("10", wo.getWo_status());
        assertEquals("0", wo.getApproved());
        assertEquals("1", wo.getWp_flag());
        List<Amrit_Approval_History> decisions = new ApprovalHistoryDB(form).getApproved(approvedId);
        assertEquals(1, decisions.size());
        assertEquals("AP-1", decisions.get(0).getApproval_id());

        // Switching userID to the second listed member makes the next decision theirs.
        new SharedValue(TestApp.app()).setValue("userID", "wes002");
        form = approving(approvedId);
        ((RadioButton) form.findViewById(R.id.radio1)).setChecked(true);
        ((RadioButton) form.findViewById(R.id.radio12)).setChecked(true);
        decide(form, AlertDialog.BUTTON_POSITIVE, "ok to go");
        wo = new WorkOrderDB(form).getWoModelByID(approvedId);
        // The last member's positive decision settles the request: status "9", approved "1", and
        // two history rows.
        assertEquals("9", wo.getWo_status());
        assertEquals("1", wo.getApproved());
        assertEquals(2, new ApprovalHistoryDB(form).getApprovalList(approvedId).size());

        // With a single member, one neutral decision carrying a note settles the request as
        // rejected: status "8", with that note stored as the comment of the first reject row.
        String rejectedId = request("WO-1002", "wes002");
        form = approving(rejectedId);
        ((RadioButton) form.findViewById(R.id.radio2)).setChecked(true);
        ((RadioButton) form.findViewById(R.id.radio12)).setChecked(true);
        decide(form, AlertDialog.BUTTON_NEUTRAL, "no spare pump");
        wo = new WorkOrderDB(form).getWoModelByID(rejectedId);
        assertEquals("8", wo.getWo_status());
        List<Amrit_Approval_History> rejections = new ApprovalHistoryDB(form).getRejectList(rejectedId);
        assertEquals("no spare pump", rejections.get(0).getComment());
    }
}
