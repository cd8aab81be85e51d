/*
 * Robolectric tests of the CreateWorkOrder screen, run against the local Backend. Before each
 * test, setUp starts and resets the backend, signs in as admin on Wi-Fi, and seeds two assets and
 * one team member. Each test opens the screen from the hub, an inspection or a schedule, fills it
 * in and saves it, then checks the stored WorkOrderDB row, its TaskDB tasks and the linked
 * inspection or schedule. Pickers started for a result go through pick, which runs the recorded
 * intent, lets a lambda act and feeds the result back. The number request, report upload and mail
 * finish asynchronously, so dialogs, backend rows, mails and files are awaited with
 * TestApp.waitFor.
 */
package com.sylanex.ifactory.workorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import backend.Backend;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;
import com.sylanex.ifactory.MainActivity;
import com.sylanex.ifactory.R;
import com.sylanex.ifactory.TestApp;
import com.sylanex.ifactory.database.InspectionDB;
import com.sylanex.ifactory.database.ScheduleDB;
import com.sylanex.ifactory.database.TeamDB;
import com.sylanex.ifactory.database.VehicleDB;
import com.sylanex.ifactory.database.WorkOrderDB;
import com.sylanex.ifactory.database.wo_database.TaskDB;
import com.sylanex.ifactory.inspection.Amrit_Inspection;
import com.sylanex.ifactory.scheduler.Amrit_Schedule;
import com.sylanex.ifactory.team_managemant.Amrit_Team;
import com.sylanex.ifactory.team_managemant.TeamActivity;
import com.sylanex.ifactory.util.SharedValue;
import com.sylanex.ifactory.vehicle.Amrit_Asset;
import com.sylanex.ifactory.vehicle.VehicleList;
import com.sylanex.ifactory.workorder.task.AddUpdateTask;
import com.sylanex.ifactory.workorder.task.Amrit_Task;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

// Creating and editing work orders from the work-order hub.
@RunWith(RobolectricTestRunner.class)
public class CreateWorkOrderJobsTest {

    @Before
    public void setUp() throws Exception {
        // The FileProvider cache is cleared before any content URI is built in this test.
        forgetFileProviderRoots();
        Backend.start();
        TestApp.settle();
        // Backend.reset runs after TestApp.settle, so whatever reset clears is also cleared of
        // anything the app sent during startup.
        Backend.reset();
        TestApp.admin();
        wifi();
        asset("EX-01", "Excavator");
        asset("TR-02", "Truck");
        // The seeds are the two vehicles the pickers offer (EX-01 Excavator and TR-02 Truck) and
        // the assignee tech-1, whose address is checked in the mail assertions.
        member("tech-1", "Tom Tech", "tom@example.com");
    }

    @After
    public void tearDown() {
        // Some tests call Backend.stop earlier to make requests fail, and the backend is stopped
        // again here in every case.
        Backend.stop();
    }

    // FileProvider keeps the roots it read first, the files folder of an earlier test, so they are dropped.
    public static void forgetFileProviderRoots() throws Exception {
        // getDeclaredField reads FileProvider's private static sCache field, and get(null) returns
        // its static value. If the library has no field by that name, NoSuchFieldException makes
        // every setUp fail.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    // A fast connection: the work-order number then comes from the server.
    public static void wifi() {
        // Makes Robolectric report an active, connected Wi-Fi network. It is public so other test
        // classes can reuse it.
        ConnectivityManager manager = (ConnectivityManager) TestApp.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    public static void asset(String number, String name) {
        // The vehicle_name asserted later on the saved order comes from this asset's name; for
        // example, TR-02 gives "Truck". The model is the name followed by " model", and the
        // created date is fixed.
        Amrit_Asset asset = new Amrit_Asset();
        asset.setAccount_id("acc-1");
        asset.setAsset_number(number);
        asset.setAsset_name(name);
        asset.setModel(name + " model");
        asset.setCreated_date("01-Jan-2024 10:00 AM");
        new VehicleDB(TestApp.app()).insert(asset);
    }

    public static void member(String userId, String name, String mail) {
        // A role-"2" member with empty user_access under acc-1. notification_email is the address
        // the assignment mail is expected to go to.
        Amrit_Team team = new Amrit_Team();
        team.setAccount_id("acc-1");
        team.setUser_id(userId);
        team.setName(name);
        team.setNotification_email(mail);
        team.setRole("2");
        team.setUser_access("");
        new TeamDB(TestApp.app()).insert(team);
    }

    // Runs the picker screen the activity started, lets the user act on it, and hands its result back.
    public static <T extends Activity> void pick(Activity from, Class<T> picker, java.util.function.Consumer<T> act) {
        // The next started intent must name the picker class, and the picker is started with that
        // same intent so its extras arrive.
        Intent started = shadowOf(from).getNextStartedActivity();
        assertEquals(picker.getName(), started.getComponent().getClassName());
        T screen = TestApp.start(picker, started);
        act.accept(screen);
        // The lambda's action must have finished the picker; otherwise the test fails here before
        // any result is delivered.
        assertTrue(screen.isFinishing());
        // The picker's result code and intent are handed back with the original intent, and idle
        // lets onActivityResult's work run.
        shadowOf(from).receiveResult(started, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        TestApp.idle();
    }

    public static AlertDialog dialog() {
        // Casts the latest dialog to the AppCompat AlertDialog, so the cast throws if the latest
        // dialog is of another type.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    public static String message() {
        // Reads the dialog's standard message view, which every check of a validation or report
        // message goes through.
        return ((TextView) dialog().findViewById(android.R.id.message)).getText().toString();
    }

    public static WorkOrderHome openHub() {
        // Opens the hub as a user does, through MainActivity's btn_wo3, and returns the
        // WorkOrderHome that click started.
        MainActivity main = TestApp.start(MainActivity.class);
        main.findViewById(R.id.btn_wo3).performClick();
        return TestApp.next(main, WorkOrderHome.class);
    }

    public static void pickVehicle(Activity from, String number) {
        pick(from, VehicleList.class, screen -> {
            ListView list = screen.findViewById(R.id.list);
            // Every row whose asset number matches is clicked. The seeds hold each number once, so
            // exactly one row is clicked.
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                if (((Amrit_Asset) list.getAdapter().getItem(i)).getAsset_number().equals(number)) {
                    shadowOf(list).performItemClick(i);
                }
            }
        });
    }

    private static List<String> numbers(RecyclerView list) {
        List<String> numbers = new ArrayList<>();
        // Reads order numbers from the WorkorderAdapter's items rather than from row views, so the
        // positions match the adapter and rows off screen are counted too.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            numbers.add(((WorkorderAdapter) list.getAdapter()).getItem(i).getWo_number());
        }
        return numbers;
    }

    private static void addTask(CreateWorkOrder create, String name) {
        create.findViewById(R.id.add_task_btn).performClick();
        AddUpdateTask task = TestApp.next(create, AddUpdateTask.class);
        ((EditText) task.findViewById(R.id.task_name)).setText(name);
        // The add button must finish AddUpdateTask. The finished screen's result is not fed back
        // to the creating screen by any other route.
        task.findViewById(R.id.add_btn).performClick();
        assertTrue(task.isFinishing());
        // TaskFragment reloads its list on any result.
        create.getSupportFragmentManager().getFragments().get(0).onActivityResult(201, Activity.RESULT_CANCELED, null);
        TestApp.idle();
    }

    // Whether the backend holds the file of an upload link; the upload ends after the order's sync and mail.
    private static boolean stored(String link) {
        // An IOException fails the test as an AssertionError. A null file means the backend has
        // not stored the upload yet, so waitFor keeps polling.
        try {
            return Backend.file(link) != null;
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    // Waits for the report dialog WorkOrderPDF shows once the order is saved, and leaves with Back.
    private static void leaveReportDialog(CreateWorkOrder create, int message) {
        // The check demands a showing AlertDialog with this exact message, so an earlier
        // validation dialog such as title_required is not mistaken for the report dialog.
        TestApp.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && dialog().isShowing()
                && message().equals(create.getString(message)));
        // The negative button is the Back choice, and the screen must then be finishing.
        dialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        TestApp.idle();
        assertTrue(create.isFinishing());
    }

    /**
     * Validation is checked in order. A blank form first gets title_required. Once the vehicle,
     * title, priority, options and location are set, it gets create_at_least_one_task. Only with
     * tasks and an assignee does the save go through.
     */
    @Test
    public void createsAWorkOrderWithTasksAndAnAssignee() throws Exception {
        WorkOrderHome home = openHub();
        home.findViewById(R.id.fab).performClick();
        CreateWorkOrder create = TestApp.next(home, CreateWorkOrder.class);
        TextView number = create.findViewById(R.id.view_wo_number);
        // The number arrives asynchronously from the backend on Wi-Fi, so the label is polled
        // until it reads WO1001.
        TestApp.waitFor(() -> number.getText().toString().equals("WO1001"));

        create.findViewById(R.id.insert_btn).performClick();
        TestApp.idle();
        assertEquals(create.getString(R.string.title_required), message());

        create.findViewById(R.id.select_vehicle).performClick();
        // Choosing TR-02 in the picker fills vehicle_number on the creating screen from the
        // returned result.
        pickVehicle(create, "TR-02");
        assertEquals("TR-02", ((TextView) create.findViewById(R.id.vehicle_number)).getText().toString());
        ((EditText) create.findViewById(R.id.et_wo_title)).setText("Replace the hydraulic hose");
        ((EditText) create.findViewById(R.id.et_wo_memo)).setText("Leaking at the boom");
        create.findViewById(R.id.priority3).performClick();
        // Tapping the priority already chosen keeps it chosen.
        create.findViewById(R.id.priority3).performClick();
        create.findViewById(R.id.radio2).performClick();
        create.findViewById(R.id.radio12).performClick();
        ((Spinner) create.findViewById(R.id.sp_location)).setSelection(3);
        create.findViewById(R.id.insert_btn).performClick();
        TestApp.idle();
        assertEquals(create.getString(R.string.create_at_least_one_task), message());

        addTask(create, "Change the hose");
        addTask(create, "Refill the oil");
        RecyclerView tasks = create.findViewById(R.id.task_RecyclerView);
        // Each addTask call adds one row, so two calls give two tasks.
        assertEquals(2, tasks.getAdapter().getItemCount());

        create.findViewById(R.id.assigned_select).performClick();
        pick(create, TeamActivity.class, team -> ((RecyclerView) team.findViewById(R.id.reportListView))
                .findViewHolderForAdapterPosition(0).itemView.performClick());

        create.findViewById(R.id.insert_btn).performClick();
        leaveReportDialog(create, R.string.workorder_generated);

        // CreateWorkOrder.wo_row_id is a static field that the screen sets to the saved row's id.
        // It is read here after the screen has finished.
        Amrit_Workorder saved = new WorkOrderDB(create).getWoModelByID(CreateWorkOrder.wo_row_id);
        assertEquals("WO1001", saved.getWo_number());
        assertEquals("Replace the hydraulic hose", saved.getWo_title());
        // Creating from the hub gives status "1". The inspection and schedule sources below give
        // "11" and "12".
        assertEquals("1", saved.getWo_status());
        assertEquals("3", saved.getWo_priority());
        assertEquals("TR-02", saved.getVehicle_number());
        assertEquals("Truck", saved.getVehicle_name());
        // Location spinner position 3 is stored as "Workshop".
        assertEquals("Workshop", saved.getLocation());
        assertEquals("tech-1", saved.getAssigned_id());
        assertEquals("acc-1", saved.getCreated_by());
        assertEquals(2, new TaskDB(create).getTaskWOList(saved.getmId()).size());

        // The report reached the server, the assignee was mailed and the server's counter moved on.
        TestApp.waitFor(() -> Backend.rows("Amrit_Workorder").size() == 1 && !Backend.mails().isEmpty() && stored(saved.getPdf_url()));
        // ISO_8859_1 maps each byte to one character, so binary PDF bytes decode without
        // replacement and the "%PDF" header can be compared directly.
        assertTrue(new String(Backend.file(saved.getPdf_url()), StandardCharsets.ISO_8859_1).startsWith("%PDF"));
        JsonObject mail = Backend.mails().get(0);
        // Each recorded mail is a JSON object holding the script name, the recipient and the
        // params sent with it.
        assertEquals("wo_assign_alert.php", mail.get("script").getAsString());
        assertEquals("tom@example.com", mail.get("to").getAsString());
        assertEquals("WO1001", mail.getAsJsonObject("params").get("wo_number").getAsString());

        WorkOrderHome again = openHub();
        assertEquals(List.of("WO1001"), numbers(again.findViewById(R.id.mhistoryView)));
        again.findViewById(R.id.fab).performClick();
        CreateWorkOrder next = TestApp.next(again, CreateWorkOrder.class);
        // The next new order is numbered WO1002.
        TestApp.waitFor(() -> ((TextView) next.findViewById(R.id.view_wo_number)).getText().toString().equals("WO1002"));
    }

    // On Wi-Fi but with the server's number out of reach, the order is still saved, with the local number.
    @Test
    public void aFailedNumberRequestStillSavesTheWorkOrder() {
        WorkOrderHome home = openHub();
        home.findViewById(R.id.fab).performClick();
        CreateWorkOrder create = TestApp.next(home, CreateWorkOrder.class);
        create.findViewById(R.id.select_vehicle).performClick();
        pickVehicle(create, "TR-02");
        ((EditText) create.findViewById(R.id.et_wo_title)).setText("Replace the hydraulic hose");
        create.findViewById(R.id.radio2).performClick();
        create.findViewById(R.id.radio12).performClick();
        ((Spinner) create.findViewById(R.id.sp_location)).setSelection(3);
        addTask(create, "Change the hose");
        // The server is stopped just before saving, so the number request fails. The asserted
        // number WO1001 is the same first number the server gave in the previous test.
        Backend.stop();
        create.findViewById(R.id.insert_btn).performClick();
        leaveReportDialog(create, R.string.workorder_generated);

        Amrit_Workorder saved = new WorkOrderDB(create).getWoModelByID(CreateWorkOrder.wo_row_id);
        assertEquals("WO1001", saved.getWo_number());
        assertEquals("1", saved.getWo_status());
    }

    // With no tax settings the total is the sum of the costs.
    @Test
    public void withoutTaxSettingsTheTotalIsTheSumOfTheCosts() {
        WorkOrderHome home = openHub();
        home.findViewById(R.id.fab).performClick();
        CreateWorkOrder create = TestApp.next(home, CreateWorkOrder.class);
        ((TabLayout) create.findViewById(R.id.tabs)).getTabAt(2).select();
        TestApp.idle();
        create.findViewById(R.id.add_cost_btn).performClick();
        TestApp.idle();
        ((EditText) dialog().findViewById(R.id.et1)).setText("Crane hire");
        ((EditText) dialog().findViewById(R.id.et2)).setText("150");
        // The positive button adds the "Crane hire" cost of 150. cost6 shows the total formatted
        // to two decimals, "150.00".
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestApp.idle();
        assertEquals("150.00", ((TextView) create.findViewById(R.id.cost6)).getText().toString());
    }

    @Test
    public void offlineTheNumberFollowsTheStoredOrders() {
        // savedOrder stores WO1003 before the screen opens.
        savedOrder();
        // Setting the active network to null makes the device offline.
        shadowOf((ConnectivityManager) TestApp.app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        WorkOrderHome home = openHub();
        home.findViewById(R.id.fab).performClick();
        CreateWorkOrder create = TestApp.next(home, CreateWorkOrder.class);
        // Offline, the label shows the next number followed by a hyphen and the offline string,
        // here "WO1002-" plus that string.
        assertEquals("WO1002-" + create.getString(R.string.offline), ((TextView) create.findViewById(R.id.view_wo_number)).getText().toString());
    }

    // A saved order with one task, as another user created it.
    private static Amrit_Workorder savedOrder() {
        // The order is read back by id so that update writes the full stored row with the four
        // changed fields.
        Amrit_Workorder wo = WorkOrderListJobsTest.order("WO1003", "EX-01", "04-Mar-2024 09:00 AM", "tech-1", "Tom Tech", "1", "1");
        wo = new WorkOrderDB(TestApp.app()).getWoModelByID(wo.getmId());
        wo.setWp_flag("0");
        wo.setLc_flag("0");
        wo.setLocation("Yard");
        wo.setWo_type("Preventive");
        new WorkOrderDB(TestApp.app()).update(wo);
        Amrit_Task task = new Amrit_Task();
        task.setAccount_id("acc-1");
        // The task is tied to the order through wo_id, which is why the edit screen later lists
        // one task.
        task.setWo_id(wo.getmId());
        task.setVehicle_number("EX-01");
        task.setTask_name("Grease the pins");
        task.setTask_status("1");
        task.setTask_type("Repair");
        task.setAdded_date("04-Mar-2024 09:00 AM");
        new TaskDB(TestApp.app()).insert(task);
        return wo;
    }

    // Opens the action menu of an order's row in the hub's "All" list.
    private static PopupMenu actionMenu(WorkOrderHome home, String number) {
        RecyclerView list = home.findViewById(R.id.mhistoryView);
        // The position comes from numbers(). The row's view holder must be laid out for
        // findViewHolderForAdapterPosition to return it.
        int row = numbers(list).indexOf(number);
        list.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.action).performClick();
        TestApp.idle();
        return ShadowPopupMenu.getLatestPopupMenu();
    }

    /**
     * The edit item (item1) of the row menu opens CreateWorkOrder in update mode, showing
     * update_btn with the stored title and one task already loaded.
     */
    @Test
    public void editsAWorkOrderAndMailsOnlyTheNewAssignee() throws Exception {
        Amrit_Workorder wo = savedOrder();
        member("sue-2", "Sue Smith", "sue@example.com");
        WorkOrderHome home = openHub();
        PopupMenu menu = actionMenu(home, "WO1003");
        MenuItem edit = menu.getMenu().findItem(R.id.item1);
        assertTrue(edit.isVisible());
        // The menu click is sent to the popup's listener directly instead of through the popup's
        // views.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(edit);
        CreateWorkOrder update = TestApp.next(home, CreateWorkOrder.class);
        assertEquals(View.VISIBLE, update.findViewById(R.id.update_btn).getVisibility());
        EditText title = update.findViewById(R.id.et_wo_title);
        assertEquals("Service EX-01", title.getText().toString());
        assertEquals(1, ((RecyclerView) update.findViewById(R.id.task_RecyclerView)).getAdapter().getItemCount());

        title.setText("");
        update.findViewById(R.id.update_btn).performClick();
        TestApp.idle();
        // Update runs the same title check as create.
        assertEquals(update.getString(R.string.title_required), message());

        title.setText("Service and grease EX-01");
        update.findViewById(R.id.priority4).performClick();
        update.findViewById(R.id.assigned_select).performClick();
        pick(update, TeamActivity.class, team -> {
            RecyclerView people = team.findViewById(R.id.reportListView);
            for (int i = 0; i < people.getAdapter().getItemCount(); i++) {
                View row = people.findViewHolderForAdapterPosition(i).itemView;
                // tv1 holds each team row's user id. The loop clicks the "sue-2" row and returns
                // after the first match.
                if (((TextView) row.findViewById(R.id.tv1)).getText().toString().equals("sue-2")) {
                    row.performClick();
                    return;
                }
            }
        });
        update.findViewById(R.id.update_btn).performClick();
        TestApp.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && dialog().isShowing()
                && message().equals(update.getString(R.string.workorder_updated)));
        // Here the positive button of the workorder_updated dialog opens the report. It starts an
        // application/pdf viewer through the app's FileProvider and finishes the screen.
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestApp.idle();
        Intent viewer = shadowOf(update).getNextStartedActivity();
        assertEquals("application/pdf", viewer.getType());
        assertEquals("com.sylanex.ifactory.provider", viewer.getData().getAuthority());
        assertTrue(update.isFinishing());

        // The edited order is stored once the report's upload has answered.
        TestApp.waitFor(() -> !Backend.mails().isEmpty() && new WorkOrderDB(update).getWoModelByID(wo.getmId()).getAndroid_path() != null);
        Amrit_Workorder saved = new WorkOrderDB(update).getWoModelByID(wo.getmId());
        File report = new File(saved.getAndroid_path());
        // The viewer's content URI ends with the name of the stored report file, so the viewer
        // opens the same file.
        assertEquals(viewer.getData().getLastPathSegment(), report.getName());
        assertTrue(new String(Files.readAllBytes(report.toPath()), StandardCharsets.ISO_8859_1).startsWith("%PDF"));
        assertEquals("Service and grease EX-01", saved.getWo_title());
        assertEquals("4", saved.getWo_priority());
        // The new assignee is appended after the earlier one with "^", which gives "tech-1^sue-2".
        assertEquals("tech-1^sue-2", saved.getAssigned_id());
        assertEquals("acc-1", saved.getUpdated_by());
        // Only the added assignee is mailed. tech-1 was already assigned and gets no second mail.
        assertEquals(1, Backend.mails().size());
        assertEquals("sue@example.com", Backend.mails().get(0).get("to").getAsString());
        assertTrue(Backend.file(saved.getPdf_url()) != null);
    }

    @Test
    public void onlyAnAdminOrTheCreatorMayEdit() {
        savedOrder();
        SharedValue shared = new SharedValue(TestApp.app());
        // An employee with workorder access who is neither an admin nor the creator does not see
        // the edit item.
        shared.setValue("admin", "employee");
        shared.setValue("access_area", "workorder");
        shared.setValue("userID", "emp-9");
        assertFalse(actionMenu(openHub(), "WO1003").getMenu().findItem(R.id.item1).isVisible());

        // With userID tech-1 the item is shown. A fresh hub is opened each time, so the menu is
        // built from the changed values.
        shared.setValue("userID", "tech-1");
        assertTrue(actionMenu(openHub(), "WO1003").getMenu().findItem(R.id.item1).isVisible());
    }

    private static void fault(String inspectionId, String name, String status) {
        // Stores a fault as an inspection task through insertInspection, linked by inspection_id
        // and not by wo_id.
        Amrit_Task task = new Amrit_Task();
        task.setAccount_id("acc-1");
        task.setInspection_id(inspectionId);
        task.setVehicle_number("EX-01");
        task.setTask_name(name);
        task.setTask_status(status);
        task.setTask_type("Repair");
        new TaskDB(TestApp.app()).insertInspection(task);
    }

    // The screen as the inspection list opens it (row menu, create work order).
    @Test
    public void createsAWorkOrderFromAnInspectionsOpenFaults() {
        Amrit_Inspection inspection = new Amrit_Inspection();
        inspection.setAccount_id("acc-1");
        inspection.setReport_number("INS-7");
        inspection.setVehicle_number("EX-01");
        inspection.setVehicle_status(TestApp.app().getString(R.string.breakdown));
        inspection.setMaintenance_priority("3");
        inspection.setInspection_date("02-Mar-2024 08:30 AM");
        inspection.setInspector("Ivan Inspector");
        inspection.setCorrective_action("1");
        // saveDashboard returns the inspection's id, which the faults and the intent extra both
        // use.
        String inspectionId = new InspectionDB(TestApp.app()).saveDashboard(inspection);
        fault(inspectionId, "Cracked mirror", "1");
        fault(inspectionId, "Worn tyre", "2");
        // There are three faults with statuses "1", "2" and "4". The screen loads two of them as
        // the order's tasks.
        fault(inspectionId, "Loose bolt", "4");

        // The extras are inspection_id and source "inspection".
        Intent intent = new Intent(TestApp.app(), CreateWorkOrder.class);
        intent.putExtra("inspection_id", inspectionId);
        intent.putExtra("source", "inspection");
        CreateWorkOrder create = TestApp.start(CreateWorkOrder.class, intent);
        TestApp.idle();
        // The vehicle, the breakdown type and the INS-7 chip are filled in from the inspection.
        assertEquals("EX-01", ((TextView) create.findViewById(R.id.vehicle_number)).getText().toString());
        assertEquals(create.getString(R.string.breakdown), ((TextView) create.findViewById(R.id.type)).getText().toString());
        assertEquals("INS-7", ((TextView) ((ViewGroup) create.findViewById(R.id.link_inspection_chips)).getChildAt(0)).getText().toString());
        assertEquals(2, ((RecyclerView) create.findViewById(R.id.task_RecyclerView)).getAdapter().getItemCount());

        ((EditText) create.findViewById(R.id.et_wo_title)).setText("Fix the inspection faults");
        create.findViewById(R.id.radio2).performClick();
        create.findViewById(R.id.radio12).performClick();
        ((Spinner) create.findViewById(R.id.sp_location)).setSelection(1);
        // Offline the report's upload fails: the order is kept as not uploaded.
        shadowOf((ConnectivityManager) create.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // The backend is stopped while the device is offline, so the upload cannot reach it.
        Backend.stop();
        create.findViewById(R.id.insert_btn).performClick();
        leaveReportDialog(create, R.string.workorder_generated);
        // waitFor polls until the stored order's uploaded flag is "0".
        TestApp.waitFor(() -> "0".equals(new WorkOrderDB(create).getWoModelByID(CreateWorkOrder.wo_row_id).getUploaded()));

        Amrit_Workorder saved = new WorkOrderDB(create).getWoModelByID(CreateWorkOrder.wo_row_id);
        // Saving from an inspection gives status "11" and keeps the inspection's priority "3".
        assertEquals("11", saved.getWo_status());
        assertEquals("3", saved.getWo_priority());
        assertEquals("INS-7", saved.getLink_inspection());
        assertEquals(2, new TaskDB(create).getTaskWOList(saved.getmId()).size());
        // The inspection is linked back with the new order's number and action_source "2".
        Amrit_Inspection linked = new InspectionDB(create).getUpload(inspectionId);
        assertEquals(saved.getWo_number(), linked.getWorkorder());
        assertEquals("2", linked.getAction_source());

        // Its PDF opens the report on the device, not a link the server can't serve.
        WorkOrderHome home = openHub();
        PopupMenu menu = actionMenu(home, saved.getWo_number());
        // The order was never uploaded, so the PDF item opens the local file as application/pdf
        // through the FileProvider authority.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.item2));
        Intent viewer = shadowOf(home).getNextStartedActivity();
        assertEquals("application/pdf", viewer.getType());
        assertEquals("com.sylanex.ifactory.provider", viewer.getData().getAuthority());
    }

    // The screen as the schedule lists open it (status tap on a due schedule).
    @Test
    public void createsAPreventiveWorkOrderFromASchedule() {
        Amrit_Schedule schedule = new Amrit_Schedule();
        schedule.setAccount_id("acc-1");
        schedule.setSchedule_title("500 h service");
        schedule.setNote("Use the 15W-40 oil");
        schedule.setVehicle_number("EX-01");
        schedule.setRepeat_type("1");
        schedule.setInterval_type("2");
        schedule.setInterval_duration("2");
        schedule.setDuration_unit("2");
        // The screen shows a due date of "15-Mar-2024 11:59 PM" from this last service date and
        // these interval fields.
        schedule.setLast_service_date("01-Mar-2024");
        // "^" separates the two task names, which become the order's two tasks.
        schedule.setTask_list("Change the oil^Change the filter");
        schedule.setStatus("1");
        String scheduleId = new ScheduleDB(TestApp.app()).insert(schedule);

        Intent intent = new Intent(TestApp.app(), CreateWorkOrder.class);
        intent.putExtra("schedule_row_id", scheduleId);
        intent.putExtra("vehicle_number", "EX-01");
        intent.putExtra("source", "schedule");
        // The item extra repeats the "^"-joined task list.
        intent.putExtra("item", "Change the oil^Change the filter");
        CreateWorkOrder create = TestApp.start(CreateWorkOrder.class, intent);
        TestApp.idle();
        // The title comes from schedule_title, and the type shows the preventive string.
        assertEquals("500 h service", ((EditText) create.findViewById(R.id.et_wo_title)).getText().toString());
        assertEquals("15-Mar-2024 11:59 PM", ((TextView) create.findViewById(R.id.due_date)).getText().toString());
        assertEquals(create.getString(R.string.preventive), ((TextView) create.findViewById(R.id.type)).getText().toString());
        assertEquals(2, ((RecyclerView) create.findViewById(R.id.task_RecyclerView)).getAdapter().getItemCount());

        create.findViewById(R.id.radio2).performClick();
        create.findViewById(R.id.radio12).performClick();
        ((Spinner) create.findViewById(R.id.sp_location)).setSelection(4);
        // The title and tasks are already filled from the schedule, so saving needs only the
        // options and location set above.
        create.findViewById(R.id.insert_btn).performClick();
        leaveReportDialog(create, R.string.workorder_generated);

        Amrit_Workorder saved = new WorkOrderDB(create).getWoModelByID(CreateWorkOrder.wo_row_id);
        // Saving from a schedule gives status "12". The schedule is linked back with the new
        // order's row id and number.
        assertEquals("12", saved.getWo_status());
        assertEquals(scheduleId, saved.getLink_schedule());
        assertEquals("15-Mar-2024 11:59 PM", saved.getDue_date());
        Amrit_Schedule linked = new ScheduleDB(create).getScheduleModelByID(scheduleId);
        assertEquals(saved.getmId(), linked.getWo_id());
        assertEquals(saved.getWo_number(), linked.getWo_number());
    }

    @Test
    public void linksAnInspectionAndAnEarlierWorkOrder() {
        // The inspection is already linked to WO0999.
        Amrit_Inspection inspection = new Amrit_Inspection();
        inspection.setAccount_id("acc-1");
        inspection.setReport_number("INS-9");
        inspection.setVehicle_number("EX-01");
        inspection.setInspection_date("03-Mar-2024 10:00 AM");
        inspection.setWorkorder("WO0999");
        String inspectionId = new InspectionDB(TestApp.app()).saveDashboard(inspection);
        // WO1000 is an earlier order on the same vehicle, offered in the link-work-order dialog.
        WorkOrderListJobsTest.order("WO1000", "EX-01", "01-Mar-2024 08:00 AM", "tech-1", "Tom Tech", "4", "1");

        WorkOrderHome home = openHub();
        home.findViewById(R.id.fab).performClick();
        CreateWorkOrder create = TestApp.next(home, CreateWorkOrder.class);
        // Before a vehicle is chosen, the link button only shows the select_vehicle toast.
        create.findViewById(R.id.select_link_wo).performClick();
        TestApp.idle();
        assertEquals(create.getString(R.string.select_vehicle), ShadowToast.getTextOfLatestToast());
        create.findViewById(R.id.select_vehicle).performClick();
        pickVehicle(create, "EX-01");

        create.findViewById(R.id.select_link_inspection).performClick();
        // idle lets the link dialog open. The first row is then tapped in the inspection dialog
        // and, further on, in the work-order dialog.
        TestApp.idle();
        ((RecyclerView) dialog().findViewById(R.id.list)).findViewHolderForAdapterPosition(0).itemView.performClick();
        TestApp.idle();
        // The link-work-order dialog now opens because a vehicle has been chosen.
        create.findViewById(R.id.select_link_wo).performClick();
        TestApp.idle();
        ((RecyclerView) dialog().findViewById(R.id.list)).findViewHolderForAdapterPosition(0).itemView.performClick();
        TestApp.idle();

        ((EditText) create.findViewById(R.id.et_wo_title)).setText("Follow-up repair");
        // This order sets radio1 where the other tests set radio2, and it is stored with wp_flag
        // "1".
        create.findViewById(R.id.radio1).performClick();
        create.findViewById(R.id.radio12).performClick();
        ((Spinner) create.findViewById(R.id.sp_location)).setSelection(2);
        addTask(create, "Replace the seal");
        create.findViewById(R.id.insert_btn).performClick();
        leaveReportDialog(create, R.string.workorder_generated);

        Amrit_Workorder saved = new WorkOrderDB(create).getWoModelByID(CreateWorkOrder.wo_row_id);
        assertEquals("INS-9", saved.getLink_inspection());
        assertEquals("03-Mar-2024 10:00 AM", saved.getLink_inspection_date());
        assertEquals("WO1000", saved.getLink_workorder());
        assertEquals("1", saved.getWp_flag());
        // The new number is appended to the inspection's earlier link with "^", giving "WO0999^"
        // plus that number.
        assertEquals("WO0999^" + saved.getWo_number(), new InspectionDB(create).getUpload(inspectionId).getWorkorder());
    }
}
