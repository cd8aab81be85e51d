/*
 * Checks that WorkOrderView allows status changes only as far as the linked line clearance
 * permits. Clearances are inserted straight into the backend table, and opening WorkOrderHome from
 * btn_wo3 is expected to bring them into LineClearanceDB. Work orders with lc_flag "1" are then
 * saved locally and opened by row id. The test clicks status buttons and compares the dialog
 * message and the stored wo_status. The backend is reset before sign-in and stopped after each
 * test.
 */
package com.sylanex.ifactory.line_clearance;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.JsonObject;
import com.sylanex.ifactory.MainActivity;
import com.sylanex.ifactory.R;
import com.sylanex.ifactory.TestApp;
import com.sylanex.ifactory.database.AzureClient;
import com.sylanex.ifactory.database.WorkOrderDB;
import com.sylanex.ifactory.workorder.Amrit_Workorder;
import com.sylanex.ifactory.workorder.WorkOrderHome;
import com.sylanex.ifactory.workorder.worker_dashboard.WorkOrderView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import backend.Backend;

// Line clearances are issued on the portal; a work order that needs one may start only once it is
// approved and may complete only once the line is back to healthy.
@RunWith(RobolectricTestRunner.class)
public class LineClearanceJobsTest {

    @Before
    public void signIn() {
        Backend.start();
        Backend.reset();
        TestApp.admin();
    }

    @After
    public void stopBackend() {
        Backend.stop();
    }

    /**
     * Inserts through the AzureClient table and blocks on get(); it returns the backend id, which
     * work orders use as lc_id.
     */
    private static String clearance(String number, String status) throws Exception {
        JsonObject row = new JsonObject();
        row.addProperty("account_id", "acc-1");
        row.addProperty("lc_number", number);
        row.addProperty("status", status);
        row.addProperty("archive", "0");
        return new AzureClient(TestApp.app()).getAzureClient().getTable("Amrit_line_Clearance")
                .insert(row).get().get("id").getAsString();
    }

    /**
     * The work order starts at wo_status "1" and links the clearance by both id and number; save
     * returns the local row id that open needs.
     */
    private static String workOrder(String number, String lcId, String lcNumber) {
        Amrit_Workorder wo = new Amrit_Workorder();
        wo.setAccount_id("acc-1");
        wo.setWo_number(number);
        wo.setWo_title("Replace conveyor motor");
        wo.setWo_status("1");
        wo.setVehicle_number("CV-1");
        wo.setApproval_request("0");
        wo.setWo_priority("2");
        wo.setWo_type("Corrective");
        wo.setDue_date("30-Mar-2024 11:59 PM");
        wo.setWp_flag("0");
        wo.setLc_flag("1");
        wo.setLc_id(lcId);
        wo.setLc_number(lcNumber);
        return new WorkOrderDB(TestApp.app()).save(wo);
    }

    /**
     * Opens the view in update mode for the given local row.
     */
    private static WorkOrderView open(String woRowId) {
        return TestApp.start(WorkOrderView.class, new Intent(TestApp.app(), WorkOrderView.class)
                .putExtra("update", "update").putExtra("wo_row_id", woRowId));
    }

    /**
     * Assumes an AlertDialog was the last dialog shown and reads its message.
     */
    private static String dialogMessage() {
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        return ((TextView) d.findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * Idling after the click lets the status handler and any dialog run before the caller asserts.
     */
    private static void choose(WorkOrderView view, int status) {
        view.findViewById(status).performClick();
        TestApp.idle();
    }

    @Test
    public void workOrderStatusFollowsItsLineClearance() throws Exception {
        String requested = clearance("LC-1", "1");
        String eleApproved = clearance("LC-2", "3");
        MainActivity main = TestApp.start(MainActivity.class);
        main.findViewById(R.id.btn_wo3).performClick();
        // The home screen started from the main menu is launched by hand so that it can fetch the
        // clearances.
        TestApp.start(WorkOrderHome.class, shadowOf(main).getNextStartedActivity());
        // Waits until the approved clearance is in the local DB, so the views opened below can
        // read both clearances.
        TestApp.waitFor(() -> "3".equals(new LineClearanceDB(TestApp.app()).getLineClearanceByID(eleApproved).getStatus()));

        String waiting = workOrder("WO-11", requested, "LC-1");
        WorkOrderView view = open(waiting);
        // A clearance at status "1" is shown as "Requested", and starting the work order is
        // refused with wo_status left at "1".
        assertEquals("LC-1 - Requested", ((TextView) view.findViewById(R.id.lc_details)).getText().toString());
        choose(view, R.id.status2);
        assertEquals("Line Clearance not Approved for start workorder", dialogMessage());
        assertEquals("1", new WorkOrderDB(view).getWoModelByID(waiting).getWo_status());

        String cleared = workOrder("WO-12", eleApproved, "LC-2");
        view = open(cleared);
        // At status "3" the clearance shows as "ELE Approved", and starting moves wo_status to
        // "2". Completing via status4 is then refused with a wait message, and the status stays at
        // "2".
        assertEquals("LC-2 - ELE Approved", ((TextView) view.findViewById(R.id.lc_details)).getText().toString());
        choose(view, R.id.status2);
        assertEquals("2", new WorkOrderDB(view).getWoModelByID(cleared).getWo_status());
        choose(view, R.id.status4);
        assertEquals("Wait For CCR Healthy", dialogMessage());
        assertEquals("2", new WorkOrderDB(view).getWoModelByID(cleared).getWo_status());
    }
}
