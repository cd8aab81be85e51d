/*
 * Robolectric tests of the inspection list that opens from the hub's faulty and good buttons:
 * which rows each list holds, their order, search and sort, the row menu's actions, work order
 * links, upload and sync. Each test seeds inspections with the inspection helper, opens a list
 * with openList, lays out the RecyclerView so its rows exist as child views, and reads or clicks
 * rows by position, newest first unless a sort is chosen. Row menus are driven by calling the
 * popup's listener directly, and messages are read from the most recent dialog. setUp empties the
 * backend each time, and only the sync and upload tests start it.
 */
package com.sylanex.ifactory.inspection;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.sylanex.ifactory.MainActivity;
import com.sylanex.ifactory.R;
import com.sylanex.ifactory.TestApp;
import com.sylanex.ifactory.database.InspectionDB;
import com.sylanex.ifactory.database.WorkOrderDB;
import com.sylanex.ifactory.database.wo_database.TaskDB;
import com.sylanex.ifactory.workorder.Amrit_Workorder;
import com.sylanex.ifactory.workorder.CreateWorkOrder;
import com.sylanex.ifactory.workorder.request.CreateWoRequest;
import com.sylanex.ifactory.workorder.task.Amrit_Task;
import com.sylanex.ifactory.workorder.worker_dashboard.WorkOrderView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import backend.Backend;

// The faulty and good inspection lists behind the hub's inspection card, and the actions of a row.
@RunWith(RobolectricTestRunner.class)
public class InspectionListJobsTest {

    private Context context;

    @Before
    public void setUp() {
        // A backend started by an earlier test keeps running: it starts empty for every test.
        TestApp.settle();
        // Reset runs after settle, so the backend is empty when each test begins.
        Backend.reset();
        context = TestApp.app();
        TestApp.admin();
        ShadowEnvironment.addExternalDir("sdcard");
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    /**
     * Seeds one inspection with vehicle status Good and priority "2"; a caret list in repair makes
     * it faulty, while an empty repair puts it in the good list, as the first test shows with
     * INSP3.
     */
    private String inspection(String report, String vehicle, String name, String repair, String date, String uploaded) {
        Amrit_Inspection inspection = new Amrit_Inspection();
        inspection.setAccount_id("acc-1");
        inspection.setReport_number(report);
        inspection.setVehicle_number(vehicle);
        inspection.setVehicleName(name);
        inspection.setVehicle_status("Good");
        inspection.setRepair(repair);
        inspection.setReplace("");
        inspection.setInspection_date(date);
        inspection.setUploaded(uploaded);
        inspection.setMaintenance_priority("2");
        return new InspectionDB(context).saveDashboard(inspection);
    }

    /**
     * Each call starts a new MainActivity, so a list opened later shows the records as they are at
     * that moment.
     */
    private InspectionActivity openList(int button) {
        MainActivity main = TestApp.start(MainActivity.class);
        main.findViewById(R.id.btn_inspection1).performClick();
        InspectionHome home = TestApp.next(main, InspectionHome.class);
        home.findViewById(button).performClick();
        return TestApp.next(home, InspectionActivity.class);
    }

    /**
     * The exact 1000 by 5000 size lays out every seeded row; a shorter height could leave later
     * rows without a child view.
     */
    private RecyclerView list(InspectionActivity activity) {
        RecyclerView list = activity.findViewById(R.id.reportListView);
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 5000);
        return list;
    }

    /**
     * Report numbers in the order the list shows them.
     */
    private List<String> reports(InspectionActivity activity) {
        RecyclerView list = list(activity);
        List<String> reports = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            reports.add(((TextView) list.getChildAt(i).findViewById(R.id.tv_report_number)).getText().toString());
        }
        return reports;
    }

    private PopupMenu rowMenu(InspectionActivity activity, int position) {
        list(activity).getChildAt(position).findViewById(R.id.action).performClick();
        return ShadowPopupMenu.getLatestPopupMenu();
    }

    /**
     * The idle lets any dialog or activity start posted by the menu action run before the test
     * checks for it.
     */
    private void choose(PopupMenu popup, int item) {
        MenuItem menuItem = popup.getMenu().findItem(item);
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(menuItem);
        TestApp.idle();
    }

    /**
     * Reads the message of the most recent dialog; it fails if no dialog has been shown.
     */
    private String latestMessage() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void hubListsFaultyAndGoodInspections() {
        // INSP1 has two faults and is not uploaded, INSP2 has one fault, is uploaded and gets a
        // corrective action, and INSP3 has no faults.
        inspection("INSP1", "V1", "Loader", "^Brakes^Horn", "01-Jan-2024 09:00 AM", "0");
        String fixedId = inspection("INSP2", "V2", "Crane", "^Lights", "02-Jan-2024 09:00 AM", "1");
        inspection("INSP3", "V3", "Truck", "", "03-Jan-2024 09:00 AM", "1");
        Amrit_Inspection fixed = new InspectionDB(context).getUpload(fixedId);
        fixed.setCorrective_action("1");
        new InspectionDB(context).update(fixed);
        Amrit_Task task = new Amrit_Task();
        task.setAccount_id("acc-1");
        task.setInspection_id(fixedId);
        task.setTask_name("Lights");
        // A task with status 4, the fixed status, is what the fixed count on INSP2's row counts.
        task.setTask_status("4");
        new TaskDB(context).insertInspection(task);

        InspectionActivity faulty = openList(R.id.btn_faulty);
        assertEquals("Faulty Inspection", ((TextView) faulty.findViewById(R.id.title)).getText().toString());
        // Newest inspection date first; INSP3 has no faults, so it is left out of the faulty list.
        assertEquals(List.of("INSP2", "INSP1"), reports(faulty));
        View newest = list(faulty).getChildAt(0);
        assertEquals(faulty.getString(R.string.taken), ((TextView) newest.findViewById(R.id.chip_action)).getText().toString());
        assertEquals("1", ((TextView) newest.findViewById(R.id.fixed_count)).getText().toString());
        // The cloud icon is hidden for an uploaded row and shown for INSP1, whose uploaded is "0".
        assertEquals(View.GONE, newest.findViewById(R.id.cloud).getVisibility());
        View older = list(faulty).getChildAt(1);
        // The fault count 2 comes from the two entries in "^Brakes^Horn".
        assertEquals("2", ((TextView) older.findViewById(R.id.fault_count)).getText().toString());
        assertEquals(faulty.getString(R.string.not_taken), ((TextView) older.findViewById(R.id.chip_action)).getText().toString());
        assertEquals(View.VISIBLE, older.findViewById(R.id.cloud).getVisibility());

        // The good list holds only the inspection with an empty repair.
        InspectionActivity good = openList(R.id.btn_good);
        assertEquals(List.of("INSP3"), reports(good));
        assertEquals("V3 - Truck", ((TextView) list(good).getChildAt(0).findViewById(R.id.tv_vehicle)).getText().toString());
    }

    @Test
    public void searchFiltersAndSortOrdersTheList() {
        inspection("INSP9", "V10", "Loader", "^Brakes", "01-Jan-2024 09:00 AM", "1");
        inspection("INSP10", "V2", "Crane", "^Horn", "03-Jan-2024 09:00 AM", "1");
        inspection("INSP8", "V1", "Loader", "^Lights", "02-Jan-2024 09:00 AM", "1");
        InspectionActivity activity = openList(R.id.btn_faulty);
        // Default order by date, newest first: INSP10, then INSP8, then INSP9.
        assertEquals(List.of("INSP10", "INSP8", "INSP9"), reports(activity));

        EditText search = activity.findViewById(R.id.search);
        // "load" matches the vehicle name Loader regardless of case, and the matches keep their
        // date order.
        search.setText("load");
        TestApp.idle();
        assertEquals(List.of("INSP8", "INSP9"), reports(activity));
        search.setText("");
        TestApp.idle();

        activity.findViewById(R.id.imgSort).performClick();
        TestApp.idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The second sort option gives INSP10, INSP9, INSP8, which is descending by the number in
        // the report, not by text, where INSP10 would come last.
        dialog.getListView().performItemClick(null, 1, 1);
        TestApp.idle();
        assertEquals(List.of("INSP10", "INSP9", "INSP8"), reports(activity));

        activity.findViewById(R.id.imgSort).performClick();
        TestApp.idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 2, 2);
        TestApp.idle();
        assertEquals(List.of("INSP8", "INSP10", "INSP9"), reports(activity));
    }

    @Test
    public void searchPassesOverAnInspectionWithoutVehicleStatus() {
        Amrit_Inspection synced = new InspectionDB(context).getUpload(inspection("INSP1", "V1", "Loader", "^Brakes", "01-Jan-2024 09:00 AM", "1"));
        // The stored row keeps a null vehicle status, which the search must pass over without
        // failing.
        synced.setVehicle_status(null);
        new InspectionDB(context).update(synced);
        inspection("INSP2", "V2", "Crane", "^Horn", "02-Jan-2024 09:00 AM", "1");
        InspectionActivity activity = openList(R.id.btn_faulty);
        ((EditText) activity.findViewById(R.id.search)).setText("crane");
        TestApp.idle();
        // Only the Crane inspection matches, and the row with no vehicle status is skipped without
        // error.
        assertEquals(List.of("INSP2"), reports(activity));
    }

    @Test
    public void viewPdfOpensTheLocalFileOrTheCloudLink() throws Exception {
        // INSP1 has a PDF on the device, INSP2 has only a cloud link, and INSP3 has neither.
        String localId = inspection("INSP1", "V1", "Loader", "^Brakes", "01-Jan-2024 09:00 AM", "1");
        File pdf = new File(context.getExternalMediaDirs()[0], "INSP1_.pdf");
        pdf.getParentFile().mkdirs();
        // An empty file is enough, since only its existence matters for this action.
        new FileOutputStream(pdf).close();
        Amrit_Inspection local = new InspectionDB(context).getUpload(localId);
        local.setPdf_file_path(pdf.getAbsolutePath());
        new InspectionDB(context).update(local);
        String cloudId = inspection("INSP2", "V2", "Crane", "^Horn", "02-Jan-2024 09:00 AM", "1");
        Amrit_Inspection cloud = new InspectionDB(context).getUpload(cloudId);
        cloud.setPdf_file_path("/gone/INSP2_.pdf");
        cloud.setPdf_url("https://app-host.example/upload/report/acc1/INSP2_.pdf");
        new InspectionDB(context).update(cloud);
        inspection("INSP3", "V3", "Truck", "^Oil", "03-Jan-2024 09:00 AM", "1");

        InspectionActivity activity = openList(R.id.btn_faulty);
        assertEquals(List.of("INSP3", "INSP2", "INSP1"), reports(activity));
        // Position 2 is INSP1, the oldest; its local file opens as a PDF through the app's file
        // provider.
        choose(rowMenu(activity, 2), R.id.item1);
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        assertEquals("com.sylanex.ifactory.provider", view.getData().getAuthority());

        // INSP2's local path does not exist, so the cloud link is opened instead.
        choose(rowMenu(activity, 1), R.id.item1);
        assertEquals("https://app-host.example/upload/report/acc1/INSP2_.pdf", shadowOf(activity).getNextStartedActivity().getDataString());

        // With neither a file nor a link, nothing starts and a not-available message is shown.
        choose(rowMenu(activity, 0), R.id.item1);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(activity.getString(R.string.pdf_not_available), latestMessage());
    }

    @Test
    public void shareSendsTheReportLinkOnlyOnceUploaded() {
        // INSP1 is uploaded and has a link; INSP2 is not uploaded and has no link.
        String id = inspection("INSP1", "V1", "Loader", "^Brakes", "01-Jan-2024 09:00 AM", "1");
        Amrit_Inspection uploaded = new InspectionDB(context).getUpload(id);
        uploaded.setPdf_url("https://app-host.example/upload/report/acc1/INSP1_.pdf");
        new InspectionDB(context).update(uploaded);
        inspection("INSP2", "V2", "Crane", "^Horn", "02-Jan-2024 09:00 AM", "0");

        InspectionActivity activity = openList(R.id.btn_faulty);
        choose(rowMenu(activity, 1), R.id.item2);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // The share is wrapped in a chooser, and the send intent sits in its EXTRA_INTENT extra.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_SUBJECT).endsWith(" - INSP1"));
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("V1"));
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("https://app-host.example/upload/report/acc1/INSP1_.pdf"));

        // Position 0 is INSP2, which has nothing on the cloud to share.
        choose(rowMenu(activity, 0), R.id.item2);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(activity.getString(R.string.report_not_on_cloud), latestMessage());
    }

    @Test
    public void deleteRemovesTheInspectionAfterConfirmingButNotForEmployees() {
        inspection("INSP1", "V1", "Loader", "^Brakes", "01-Jan-2024 09:00 AM", "1");
        inspection("INSP2", "V2", "Crane", "^Horn", "02-Jan-2024 09:00 AM", "1");

        InspectionActivity activity = openList(R.id.btn_faulty);
        // Position 0 is INSP2, the newest; item7 asks for confirmation before deleting.
        choose(rowMenu(activity, 0), R.id.item7);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestApp.idle();
        assertEquals(List.of("INSP1"), reports(activity));
        // The row is gone from the database too, not only from the list.
        assertEquals(1, new InspectionDB(context).getFaultyInspectionList().size());

        // With the admin role set to employee, a freshly opened list hides delete, corrective
        // action and create work order.
        TestApp.admin().setValue("admin", "employee");
        PopupMenu employeeMenu = rowMenu(openList(R.id.btn_faulty), 0);
        assertFalse(employeeMenu.getMenu().findItem(R.id.item7).isVisible());
        assertFalse(employeeMenu.getMenu().findItem(R.id.item3).isVisible());
        assertFalse(employeeMenu.getMenu().findItem(R.id.item4).isVisible());
    }

    @Test
    public void workOrderNumberOpensTheApprovedWorkOrder() {
        // WO7 is approved; WO8 has approval requested but not yet given.
        Amrit_Workorder approved = new Amrit_Workorder();
        approved.setAccount_id("acc-1");
        approved.setWo_number("WO7");
        approved.setApproval_request("1");
        approved.setApproved("1");
        String woId = new WorkOrderDB(context).save(approved);
        Amrit_Workorder pending = new Amrit_Workorder();
        pending.setAccount_id("acc-1");
        pending.setWo_number("WO8");
        pending.setApproval_request("1");
        pending.setApproved("0");
        new WorkOrderDB(context).save(pending);
        String first = inspection("INSP1", "V1", "Loader", "^Brakes", "01-Jan-2024 09:00 AM", "1");
        String second = inspection("INSP2", "V2", "Crane", "^Horn", "02-Jan-2024 09:00 AM", "1");
        Amrit_Inspection withWo = new InspectionDB(context).getUpload(first);
        withWo.setWorkorder("WO7");
        new InspectionDB(context).update(withWo);
        Amrit_Inspection withPending = new InspectionDB(context).getUpload(second);
        withPending.setWorkorder("WO8");
        new InspectionDB(context).update(withPending);

        InspectionActivity activity = openList(R.id.btn_faulty);
        // Position 1 is INSP1, linked to the approved WO7, so its work order opens by the row id
        // saved above.
        list(activity).getChildAt(1).findViewById(R.id.tv_workorder).performClick();
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(WorkOrderView.class.getName(), view.getComponent().getClassName());
        assertEquals(woId, view.getStringExtra("wo_row_id"));

        // Position 0 is INSP2, linked to the pending WO8, so nothing opens and a pending message
        // is shown.
        list(activity).getChildAt(0).findViewById(R.id.tv_workorder).performClick();
        TestApp.idle();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("WO Pending for approval", latestMessage());
    }

    @Test
    public void workOrderAndRequestNeedCorrectiveActionWithUnfixedFaults() {
        String id = inspection("INSP1", "V1", "Loader", "^Brakes", "01-Jan-2024 09:00 AM", "1");
        Amrit_Task task = new Amrit_Task();
        task.setAccount_id("acc-1");
        task.setInspection_id(id);
        task.setVehicle_number("V1");
        task.setTask_name("Brakes");
        task.setTask_type(context.getString(R.string.repair));
        // Status "1" is the not-fixed status, so this fault is still open.
        task.setTask_status("1");
        new TaskDB(context).insertInspection(task);

        InspectionActivity activity = openList(R.id.btn_faulty);
        // Without a corrective action on the inspection, create work order is refused.
        choose(rowMenu(activity, 0), R.id.item4);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("Take corrective action before create workorder", latestMessage());

        Amrit_Inspection taken = new InspectionDB(context).getUpload(id);
        taken.setCorrective_action("1");
        new InspectionDB(context).update(taken);
        // Reopening the list makes the row read the record updated with the corrective action.
        activity = openList(R.id.btn_faulty);
        choose(rowMenu(activity, 0), R.id.item4);
        CreateWorkOrder workOrder = TestApp.next(activity, CreateWorkOrder.class);
        assertEquals("inspection", workOrder.getIntent().getStringExtra("source"));
        assertEquals("V1", ((TextView) workOrder.findViewById(R.id.vehicle_number)).getText().toString());

        // item6 starts a work order request carrying the inspection id and the inspection source.
        choose(rowMenu(activity, 0), R.id.item6);
        Intent request = shadowOf(activity).getNextStartedActivity();
        assertEquals(CreateWoRequest.class.getName(), request.getComponent().getClassName());
        assertEquals(id, request.getStringExtra("inspection_id"));
        assertEquals("inspection", request.getStringExtra("source"));
    }

    @Test
    public void openingTheListSyncsInspectionsBothWays() throws Exception {
        // This test needs the backend running, so the list can pull and push on opening.
        Backend.start();
        inspection("INSP1", "V1", "Loader", "^Brakes", "01-Jan-2024 09:00 AM", "1");
        // A row saved by another device exists only on the server before the list opens.
        NewInspectionJobsTest.serverRow("Amrit_Inspection", "{\"id\":\"other-device\",\"account_id\":\"acc-1\",\"report_number\":\"INSP2\","
                + "\"vehicle_number\":\"V2\",\"vehicle_name\":\"Crane\",\"vehicle_status\":\"Good\",\"repair\":\"^Horn\",\"replace\":\"\","
                + "\"inspection_date\":\"02-Jan-2024 09:00 AM\",\"uploaded\":\"1\",\"archive\":\"0\"}");

        InspectionActivity activity = openList(R.id.btn_faulty);
        // The pulled row arrives asynchronously; both inspections then show, newest first.
        TestApp.waitFor(() -> reports(activity).size() == 2);
        assertEquals(List.of("INSP2", "INSP1"), reports(activity));
        // The local INSP1 is pushed, so the server ends up with two rows as well.
        TestApp.waitFor(() -> Backend.rows("Amrit_Inspection").size() == 2);

        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Removing the active network makes a manual sync show the internet message instead.
        shadowOf(manager).setActiveNetworkInfo(null);
        activity.findViewById(R.id.sync).performClick();
        TestApp.idle();
        assertEquals(activity.getString(R.string.internet_connection_info), latestMessage());
    }

    @Test
    public void uploadSendsAPendingReportAndMarksItUploaded() throws Exception {
        Backend.start();
        // INSP1 is not uploaded and gets a real PDF under InsPDF; INSP2 is already uploaded.
        String id = inspection("INSP1", "V1", "Loader", "^Brakes", "01-Jan-2024 09:00 AM", "0");
        File pdf = new File(context.getExternalMediaDirs()[0], "InsPDF/INSP1_.pdf");
        pdf.getParentFile().mkdirs();
        byte[] content = "%PDF-1.4 INSP1".getBytes(java.nio.charset.StandardCharsets.UTF_8);
        java.nio.file.Files.write(pdf.toPath(), content);
        Amrit_Inspection pending = new InspectionDB(context).getUpload(id);
        pending.setPdf_file_path(pdf.getAbsolutePath());
        new InspectionDB(context).update(pending);
        inspection("INSP2", "V2", "Crane", "^Horn", "02-Jan-2024 09:00 AM", "1");

        InspectionActivity activity = openList(R.id.btn_faulty);
        // Position 0 is INSP2, already uploaded, so its upload item is hidden.
        assertFalse(rowMenu(activity, 0).getMenu().findItem(R.id.item5).isVisible());
        choose(rowMenu(activity, 1), R.id.item5);
        // The upload runs in the background, so the test waits for the uploaded flag to turn to
        // "1".
        TestApp.waitFor(() -> "1".equals(new InspectionDB(context).getUpload(id).getUploaded()));
        Amrit_Inspection uploaded = new InspectionDB(context).getUpload(id);
        assertTrue(uploaded.getPdf_url().startsWith("https://app-host.example/upload/report/acc-1/INSP1_"));
        // The backend holds exactly the bytes written to the local PDF.
        assertArrayEquals(content, Backend.file(uploaded.getPdf_url()));
        // The same row now shows as uploaded, with its cloud icon hidden.
        assertEquals(View.GONE, list(activity).getChildAt(1).findViewById(R.id.cloud).getVisibility());
    }
}
