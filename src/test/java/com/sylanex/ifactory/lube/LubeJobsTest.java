/*
 * Runs the lube screens opened from the hub under Robolectric: the request, approval and issue
 * lists of LubeLogActivity, the LubeLogEntry form, Lube_View and the schedule tabs of
 * LubeScheduleHome. setUp signs in as admin through TestApp, starts and resets Backend, and stores
 * a team row for acc-1, the account id every seeded row carries. Each test seeds either the local
 * LubeLogDB, VehicleDB and WorkOrderDB directly or server tables through the mobile services
 * client. It then opens a screen from a hub button and acts on list rows through their popup
 * menus. Finally it checks list order, form errors and dialogs, and the rows that reach Backend.
 */
package com.sylanex.ifactory.lube;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;
import com.sylanex.ifactory.MainActivity;
import com.sylanex.ifactory.R;
import com.sylanex.ifactory.TestApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.ArrayList;
import java.util.List;

// The lube log jobs as a user runs them from the hub's lube buttons: request list, approval, issue and view.
@RunWith(RobolectricTestRunner.class)
public class LubeJobsTest {

    @Before
    public void setUp() {
        TestApp.admin();
        backend.Backend.start();
        backend.Backend.reset();
        // A local team row for acc-1, the signed-in id that the seeded logs also use as approver
        // and creator.
        com.sylanex.ifactory.team_managemant.Amrit_Team me = new com.sylanex.ifactory.team_managemant.Amrit_Team();
        me.setAccount_id("acc-1");
        me.setUser_id("acc-1");
        me.setName("Alex Admin");
        new com.sylanex.ifactory.database.TeamDB(TestApp.app()).insert(me);
    }

    @After
    public void stopBackend() {
        backend.Backend.stop();
    }

    private static Amrit_Lube_Log log(String number, String asset, String status, String quantity, String created) {
        // Writes one local log with fixed material, task, unit and storage; only the number,
        // asset, status, quantity and created date vary. In the tests below, status "1" rows are
        // on the approval list and status "2" rows on the issue list; rejecting sets "3" and
        // approving sets "2".
        Amrit_Lube_Log log = new Amrit_Lube_Log();
        log.setAccount_id("acc-1");
        log.setLog_number(number);
        log.setAsset_number(asset);
        log.setAsset_name("Loader " + asset);
        log.setLube_mat_code("M-15");
        log.setLube_name("Engine oil 15W40");
        log.setTask_type("Top-up");
        log.setQuantity(quantity);
        log.setUnit("Ltr");
        log.setLube_type("Store 1");
        log.setApprover_id("acc-1");
        log.setApprover_name("Alex Admin");
        log.setCreated_by("acc-1");
        log.setStatus(status);
        log.setCreated_date(created);
        new LubeLogDB(TestApp.app()).insert(log);
        return log;
    }

    private static LubeLogActivity open(int button) {
        // btn_lube1, btn_lube2 and btn_lube3 open the request, approval and issue lists, titled
        // Lube Request, Lube Approval and Lube Issue.
        MainActivity main = TestApp.start(MainActivity.class);
        main.findViewById(button).performClick();
        return TestApp.next(main, LubeLogActivity.class);
    }

    private static List<String> numbers(LubeLogActivity screen) {
        // Log numbers in adapter order, read from the adapter so the rows need not be laid out.
        RecyclerView list = screen.findViewById(R.id.mListView);
        List<String> numbers = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            numbers.add(((LubeLogAdapter) list.getAdapter()).getItem(i).getLog_number());
        }
        return numbers;
    }

    private static PopupMenu popup(LubeLogActivity screen, int position) {
        RecyclerView list = screen.findViewById(R.id.mListView);
        // measure and layout give the RecyclerView a size so it binds view holders; without them
        // findViewHolderForAdapterPosition returns null. Clicking the row opens the popup that is
        // then read as the latest one.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        return ShadowPopupMenu.getLatestPopupMenu();
    }

    private static void choose(PopupMenu popup, int id) {
        MenuItem item = popup.getMenu().findItem(id);
        // Fails when the item is hidden, then calls the popup's listener directly, as a tap on
        // that item would.
        assertTrue(item.isVisible());
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(item);
    }

    private static String message() {
        // Any kind of dialog, not only AlertDialog; it throws NullPointerException if none was
        // shown.
        Dialog dialog = ShadowDialog.getLatestDialog();
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    private static String text(android.app.Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void requestListSyncsSearchesSortsAndEditsARequest() throws Exception {
        // The created dates rise from LR1 to LR3, and the list opens newest first.
        log("LR1", "A10", "1", "5", "01-Jan-2024 09:00 AM");
        log("LR2", "A2", "3", "2", "02-Jan-2024 09:00 AM");
        log("LR3", "A3", "4", "9", "03-Jan-2024 09:00 AM");
        LubeLogActivity screen = open(R.id.btn_lube1);
        assertEquals("Lube Request", text(screen, R.id.title));
        assertEquals(List.of("LR3", "LR2", "LR1"), numbers(screen));

        screen.findViewById(R.id.imgSort).performClick();
        ListView choices = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // The sort option at index 3 gives LR2, LR1, LR3, which matches the quantities 2, 5, 9 in
        // ascending order.
        shadowOf(choices).performItemClick(3);
        assertEquals(List.of("LR2", "LR1", "LR3"), numbers(screen));
        ((EditText) screen.findViewById(R.id.search)).setText("A3");
        // The search is applied once the looper idles; only LR3 carries A3.
        TestApp.idle();
        assertEquals(List.of("LR3"), numbers(screen));

        PopupMenu issued = popup(screen, 0);
        // LR3 has status 4, and its popup hides item2, the edit entry used on LR2 below.
        assertFalse(issued.getMenu().findItem(R.id.item2).isVisible());
        ((EditText) screen.findViewById(R.id.search)).setText("");
        TestApp.idle();
        // Reloads the list in the default newest-first order, so position 1 is LR2 again.
        screen.initListView(1);
        choose(popup(screen, 1), R.id.item2);
        LubeLogEntry form = TestApp.next(screen, LubeLogEntry.class);
        assertEquals("LR2", text(form, R.id.tv1));
        ((EditText) form.findViewById(R.id.et4)).setText("0.05");
        form.findViewById(R.id.btn_update).performClick();
        // 0.05 is refused with a dialog and the form stays open; 3.5 is accepted and the form
        // finishes.
        assertEquals("Request quantity invalid", message());
        ((EditText) form.findViewById(R.id.et4)).setText("3.5");
        form.findViewById(R.id.btn_update).performClick();
        assertTrue(form.isFinishing());
        screen.initListView(1);
        // After the reload LR2 is still at position 1, now with quantity 3.5 and its status still
        // 3.
        Amrit_Lube_Log saved = ((LubeLogAdapter) ((RecyclerView) screen.findViewById(R.id.mListView)).getAdapter()).getItem(1);
        assertEquals("3.5", saved.getQuantity());
        assertEquals("3", saved.getStatus());

        // A request raised on another device comes in with the sync icon.
        serverRow("Amrit_Lube_Log", "account_id", "acc-1", "archive", "0", "log_number", "LR9", "asset_number", "A9",
                "status", "1", "quantity", "1", "created_date", "04-Jan-2024 09:00 AM");
        screen.findViewById(R.id.sync).performClick();
        // The test waits until the pulled row LR9 makes four local logs, then advances the main
        // looper three seconds so delayed list work runs and LR9 shows as newest.
        TestApp.waitFor(() -> new LubeLogDB(screen).getAllLubeList().size() == 4);
        TestApp.synced();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
        assertEquals(List.of("LR9", "LR3", "LR2", "LR1"), numbers(screen));
    }

    @Test
    public void aChangedSearchFindsRowsTheLastSearchHid() {
        log("LR1", "A1", "1", "5", "01-Jan-2024 09:00 AM");
        log("LR2", "A2", "1", "4", "02-Jan-2024 09:00 AM");
        LubeLogActivity screen = open(R.id.btn_lube1);
        ((EditText) screen.findViewById(R.id.search)).setText("A1");
        TestApp.idle();
        assertEquals(List.of("LR1"), numbers(screen));
        ((EditText) screen.findViewById(R.id.search)).setText("A2");
        TestApp.idle();
        assertEquals(List.of("LR2"), numbers(screen));
    }

    @Test
    public void approverRejectsWithANoteAndApproves() {
        log("LR1", "A1", "1", "5", "01-Jan-2024 09:00 AM");
        log("LR2", "A2", "1", "4", "02-Jan-2024 09:00 AM");
        LubeLogActivity screen = open(R.id.btn_lube2);
        assertEquals("Lube Approval", text(screen, R.id.title));
        // Both status "1" logs are on the approval list, newest first.
        assertEquals(List.of("LR2", "LR1"), numbers(screen));

        choose(popup(screen, 0), R.id.item3);
        LubeLogEntry form = TestApp.next(screen, LubeLogEntry.class);
        form.findViewById(R.id.btn_reject).performClick();
        // Rejecting without a note marks til8 as required and keeps the form open.
        assertEquals(form.getString(R.string.required), ((TextInputLayout) form.findViewById(R.id.til8)).getError());
        assertFalse(form.isFinishing());
        ((EditText) form.findViewById(R.id.et8)).setText("Not due yet");
        form.findViewById(R.id.btn_reject).performClick();
        assertTrue(form.isFinishing());

        // The rejected LR2 has left the approval list, so position 0 is now LR1.
        screen.initListView(1);
        choose(popup(screen, 0), R.id.item3);
        form = TestApp.next(screen, LubeLogEntry.class);
        form.findViewById(R.id.btn_approve).performClick();
        assertTrue(form.isFinishing());
        screen.initListView(1);
        // With both logs decided, the approval list is empty.
        assertEquals(List.of(), numbers(screen));

        LubeLogActivity requests = open(R.id.btn_lube1);
        RecyclerView list = requests.findViewById(R.id.mListView);
        LubeLogAdapter adapter = (LubeLogAdapter) list.getAdapter();
        // The request list still shows both logs, newest first: LR2 rejected as status 3 with the
        // note, and LR1 approved as status 2.
        assertEquals("3", adapter.getItem(0).getStatus());
        assertEquals("Not due yet", adapter.getItem(0).getApprover_note());
        assertEquals("2", adapter.getItem(1).getStatus());
    }

    @Test
    public void storeIssuesNoMoreThanRequestedAndTheViewShowsIt() {
        // An approved log, status "2", requesting 5.
        log("LR1", "A1", "2", "5", "01-Jan-2024 09:00 AM");
        LubeLogActivity screen = open(R.id.btn_lube3);
        assertEquals("Lube Issue", text(screen, R.id.title));
        assertEquals(List.of("LR1"), numbers(screen));

        choose(popup(screen, 0), R.id.item4);
        LubeLogEntry form = TestApp.next(screen, LubeLogEntry.class);
        ((EditText) form.findViewById(R.id.et9)).setText("6");
        form.findViewById(R.id.btn_issue).performClick();
        // 6 exceeds the requested 5 and is refused with a dialog; 4.5 is accepted, and the log
        // then leaves the issue list.
        assertEquals("Issue quantity can not be greater than requested quantity", message());
        ((EditText) form.findViewById(R.id.et9)).setText("4.5");
        form.findViewById(R.id.btn_issue).performClick();
        assertTrue(form.isFinishing());
        screen.initListView(1);
        assertEquals(List.of(), numbers(screen));

        LubeLogActivity requests = open(R.id.btn_lube1);
        // The view item on the request list opens Lube_View. It joins the asset number and name as
        // "A1 - Loader A1", shows the issued 4.5 with its unit, and the status chip reads Issued.
        choose(popup(requests, 0), R.id.item1);
        Lube_View view = TestApp.next(requests, Lube_View.class);
        assertEquals("LR1", text(view, R.id.tv_log));
        assertEquals("A1 - Loader A1", text(view, R.id.tv2));
        assertEquals("4.5 Ltr", text(view, R.id.tv16));
        assertEquals("Alex Admin", text(view, R.id.tv14));
        assertEquals("Issued", text(view, R.id.chip_status));
    }

    // A row the servers hold, put there through the table API.
    private static void serverRow(String table, String... pairs) throws Exception {
        com.google.gson.JsonObject row = new com.google.gson.JsonObject();
        // Pairs run field, value, and every value is added as a JSON string. get() blocks until
        // the insert returns, so the row is on the server before the screen under test syncs.
        for (int i = 0; i < pairs.length; i += 2) {
            row.addProperty(pairs[i], pairs[i + 1]);
        }
        new com.microsoft.windowsazure.mobileservices.MobileServiceClient("https://mobile-backend.example", TestApp.app())
                .getTable(table).insert(row).get();
    }

    private static void storage() throws Exception {
        // Two server materials. The request tests pick index 1 in both the material and storage
        // pickers and expect G-2, EP2 grease, Kg and Store 2, which are all values of the L2 row.
        serverRow("Amrit_Lube", "account_id", "acc-1", "lube_id", "L1", "quantity", "200", "cost", "4", "lube_type", "Oil",
                "size", "20", "lube_name", "Engine oil 15W40", "description", "Drum", "manufacturer", "Acme", "unit", "Ltr",
                "material_code", "M-15", "department", "Fleet", "storage_loc", "Store 1");
        serverRow("Amrit_Lube", "account_id", "acc-1", "lube_id", "L2", "quantity", "50", "cost", "9", "lube_type", "Grease",
                "size", "5", "lube_name", "EP2 grease", "description", "Tub", "manufacturer", "Acme", "unit", "Kg",
                "material_code", "G-2", "department", "Fleet", "storage_loc", "Store 2");
    }

    private static com.google.gson.JsonObject serverLog(String field, String value) {
        // The first Backend Amrit_Lube_Log row whose field equals value as a string; it is null
        // while no row matches yet, which waitFor polls on.
        for (com.google.gson.JsonObject row : backend.Backend.rows("Amrit_Lube_Log")) {
            if (row.get(field) != null && value.equals(row.get(field).getAsString())) {
                return row;
            }
        }
        return null;
    }

    private static void pick(int which) {
        // Picks the list entry at that index in the latest AlertDialog, then idles so the choice
        // reaches the form.
        ListView choices = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        shadowOf(choices).performItemClick(which);
        TestApp.idle();
    }

    // Material, task type, quantity, storage and approver, as the request form asks for them.
    private static void fill(LubeLogEntry form, String quantity) {
        // The form sets oList later than its start, so the pickers are opened only once it is set.
        TestApp.waitFor(() -> form.oList != null);
        form.findViewById(R.id.et1).performClick();
        // et1 index 1 chooses the material, et3 index 2 the task type, stored as Greasing, and et5
        // index 1 the storage place.
        pick(1);
        form.findViewById(R.id.et3).performClick();
        pick(2);
        // A null quantity leaves et4 as it stands: empty on a new request, or already filled from
        // a schedule.
        if (quantity != null) {
            ((EditText) form.findViewById(R.id.et4)).setText(quantity);
        }
        form.findViewById(R.id.et5).performClick();
        pick(1);
        form.findViewById(R.id.et7).performClick();
        // et7 starts TeamActivity to choose the approver. The test answers request code 302 with a
        // name and email, and the email acc-1 is later stored as approver_id.
        android.content.Intent team = shadowOf(form).getNextStartedActivity();
        assertEquals(com.sylanex.ifactory.team_managemant.TeamActivity.class.getName(), team.getComponent().getClassName());
        shadowOf(form).receiveResult(team, 302, new android.content.Intent().putExtra("name", "Alex Admin").putExtra("email", "acc-1"));
    }

    @Test
    public void aLubeRequestTakesItsMaterialFromTheStorageList() throws Exception {
        storage();
        com.sylanex.ifactory.vehicle.Amrit_Asset asset = new com.sylanex.ifactory.vehicle.Amrit_Asset();
        asset.setAccount_id("acc-1");
        asset.setAsset_number("A7");
        asset.setAsset_name("Dozer");
        new com.sylanex.ifactory.database.VehicleDB(TestApp.app()).insert(asset);
        LubeLogActivity screen = open(R.id.btn_lube1);
        screen.findViewById(R.id.fab).performClick();
        LubeLogEntry form = TestApp.next(screen, LubeLogEntry.class);

        // select starts a vehicle picker. Answering request code 301 with the local row id of A7
        // fills tv4 with the name Dozer.
        form.findViewById(R.id.select).performClick();
        android.content.Intent picker = shadowOf(form).getNextStartedActivity();
        String id = new com.sylanex.ifactory.database.VehicleDB(form).getVehicleDataModelByNumber("A7").getmId();
        shadowOf(form).receiveResult(picker, 301, new android.content.Intent().putExtra("id", id));
        assertEquals("Dozer", text(form, R.id.tv4));
        fill(form, null);
        assertEquals("G-2", text(form, R.id.et1));
        assertEquals("EP2 grease", text(form, R.id.et2));
        assertEquals("Kg", text(form, R.id.uom));
        form.findViewById(R.id.save).performClick();
        // The quantity is still empty, so saving only marks til4 as required and keeps the form
        // open.
        assertEquals(form.getString(R.string.required), ((TextInputLayout) form.findViewById(R.id.til4)).getError());
        ((EditText) form.findViewById(R.id.et4)).setText("2.5");
        ((EditText) form.findViewById(R.id.et6)).setText("Weekly greasing");
        form.findViewById(R.id.save).performClick();
        assertTrue(form.isFinishing());

        // tv1 holds the generated log number, which is read after finishing to find the uploaded
        // row.
        String number = text(form, R.id.tv1);
        TestApp.waitFor(() -> serverLog("log_number", number) != null);
        com.google.gson.JsonObject stored = serverLog("log_number", number);
        assertEquals("A7", stored.get("asset_number").getAsString());
        assertEquals("G-2", stored.get("lube_mat_code").getAsString());
        assertEquals("Greasing", stored.get("task_type").getAsString());
        assertEquals("Store 2", stored.get("lube_type").getAsString());
        assertEquals("2.5", stored.get("quantity").getAsString());
        // A new request is saved with status "1", the status the approval list shows.
        assertEquals("1", stored.get("status").getAsString());
        assertEquals("acc-1", stored.get("approver_id").getAsString());
    }

    @Test
    public void aWorkOrderAsksForLubeForItsVehicle() throws Exception {
        storage();
        com.sylanex.ifactory.workorder.Amrit_Workorder workorder = new com.sylanex.ifactory.workorder.Amrit_Workorder();
        workorder.setAccount_id("acc-1");
        workorder.setApproved("1");
        workorder.setWo_status("1");
        workorder.setWo_number("WO-31");
        workorder.setVehicle_number("A9");
        workorder.setVehicle_name("Grader");
        workorder.setCreated_by("acc-1");
        workorder.setWo_priority("2");
        workorder.setCreated_date("01-Jan-2024 09:00 AM");
        // save returns the local work order id, which the lube log later carries as wo_id.
        String woId = new com.sylanex.ifactory.database.WorkOrderDB(TestApp.app()).save(workorder);
        MainActivity main = TestApp.start(MainActivity.class);
        main.findViewById(R.id.btn_wo3).performClick();
        com.sylanex.ifactory.workorder.WorkOrderHome home = TestApp.next(main, com.sylanex.ifactory.workorder.WorkOrderHome.class);

        RecyclerView list = home.findViewById(R.id.mhistoryView);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        // The row's action button opens a popup whose item4 starts a lube request for that work
        // order.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.action).performClick();
        choose(ShadowPopupMenu.getLatestPopupMenu(), R.id.item4);
        LubeLogEntry form = TestApp.next(home, LubeLogEntry.class);
        // The form arrives with the work order number, vehicle number and vehicle name filled in.
        assertEquals("WO-31", text(form, R.id.tv2));
        assertEquals("A9", text(form, R.id.tv3));
        assertEquals("Grader", text(form, R.id.tv4));
        fill(form, "4");
        form.findViewById(R.id.save).performClick();
        assertTrue(form.isFinishing());

        TestApp.waitFor(() -> serverLog("wo_number", "WO-31") != null);
        com.google.gson.JsonObject stored = serverLog("wo_number", "WO-31");
        assertEquals(woId, stored.get("wo_id").getAsString());
        assertEquals("A9", stored.get("asset_number").getAsString());
        assertEquals("4", stored.get("quantity").getAsString());
    }

    @Test
    public void aDueScheduleOfMineIsListedAndGetsItsLubeRequested() throws Exception {
        storage();
        // Fields shared by the three schedules; concat appends each schedule's id, vehicle, status
        // and assignee to them.
        String[] common = {"account_id", "acc-1", "vehicle_name", "Hauler", "vehicle_meter_unit", "KM", "task_type", "Greasing",
                "quantity", "3", "repeat_type", "1", "interval_type", "2", "interval_duration", "1", "duration_unit", "1",
                "last_service_date", "01-Jan-2024", "notify_duration", "1", "notify_duration_unit", "1", "cycle_count", "1",
                "created_date", "01-Jan-2024 09:00 AM", "schedule_title", "Grease pins"};
        // LS1 is open and assigned to acc-1, LS2 is assigned to someone else, and LS3 has status 2
        // with completion data. Only LS1 is expected on the upcoming tab and only LS3 on the
        // completed tab.
        serverRow("Amrit_Lube_Schedule", concat(common, "schedule_id", "LS1", "vehicle_number", "H1", "status", "1", "assigned_id", "acc-1"));
        serverRow("Amrit_Lube_Schedule", concat(common, "schedule_id", "LS2", "vehicle_number", "H2", "status", "1", "assigned_id", "someone"));
        serverRow("Amrit_Lube_Schedule", concat(common, "schedule_id", "LS3", "vehicle_number", "H3", "status", "2", "assigned_id", "acc-1",
                "completion_date", "02-Jan-2024 10:00 AM", "completion_by", "acc-1", "completion_mile", "900"));
        MainActivity main = TestApp.start(MainActivity.class);
        main.findViewById(R.id.btn_lube4).performClick();
        com.sylanex.ifactory.lube.schedule.LubeScheduleHome home = TestApp.next(main, com.sylanex.ifactory.lube.schedule.LubeScheduleHome.class);
        // The sync dialog closes once the pull is done, and the tab builds its list three seconds later.
        TestApp.waitFor(() -> new com.sylanex.ifactory.lube.schedule.LubeScheduleDB(home).getLubeScheduleListCompleted().size() == 1);
        TestApp.synced();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(6));

        RecyclerView upcoming = tab(home, com.sylanex.ifactory.lube.schedule.LubeSchedule_Running.class);
        assertEquals(1, upcoming.getAdapter().getItemCount());
        upcoming.measure(0, 0);
        upcoming.layout(0, 0, 1000, 2000);
        TextView id = upcoming.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_schedule_id);
        assertTrue(id.getText().toString().contains("LS1"));
        // The create button on LS1 opens a lube request filled with the vehicle H1, the name
        // Hauler and the schedule's quantity 3.
        upcoming.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.wo_create_btn).performClick();
        LubeLogEntry form = TestApp.next(home, LubeLogEntry.class);
        assertEquals("H1", text(form, R.id.tv3));
        assertEquals("Hauler", text(form, R.id.tv4));
        assertEquals("3", text(form, R.id.et4));
        fill(form, null);
        form.findViewById(R.id.save).performClick();
        assertTrue(form.isFinishing());
        String number = text(form, R.id.tv1);
        // Generated log numbers begin with "LR".
        assertTrue(number.startsWith("LR"));
        TestApp.waitFor(() -> serverLog("log_number", number) != null);
        assertEquals("H1", serverLog("log_number", number).get("asset_number").getAsString());
        assertEquals("3", serverLog("log_number", number).get("quantity").getAsString());

        ((com.google.android.material.tabs.TabLayout) home.findViewById(R.id.tabs)).getTabAt(1).select();
        TestApp.idle();
        RecyclerView completed = tab(home, com.sylanex.ifactory.lube.schedule.Lube_Schedule_Completed.class);
        assertEquals(1, completed.getAdapter().getItemCount());
    }

    @Test
    public void aScheduleWithADecimalNotifyReadingShowsHowFarItIsDue() throws Exception {
        com.sylanex.ifactory.vehicle.Amrit_Asset asset = new com.sylanex.ifactory.vehicle.Amrit_Asset();
        asset.setAccount_id("acc-1");
        asset.setAsset_number("H1");
        asset.setAsset_name("Hauler");
        asset.setOdometer("1460");
        new com.sylanex.ifactory.database.VehicleDB(TestApp.app()).insert(asset);
        // With a last reading of 1000 and an interval of 500, the next service is due at 1500. The
        // odometer shows 1460, so 40 km remain. That is within the notify reading of 50.5, so the
        // row reads due soon; the decimal notify reading has to parse for this to hold.
        serverRow("Amrit_Lube_Schedule", "account_id", "acc-1", "schedule_id", "LS1", "vehicle_number", "H1", "vehicle_name", "Hauler",
                "vehicle_meter_unit", "KM", "task_type", "Greasing", "quantity", "3", "repeat_type", "1", "interval_type", "1",
                "last_service_reading", "1000", "interval_reading", "500", "notify_reading", "50.5", "cycle_count", "1",
                "created_date", "01-Jan-2024 09:00 AM", "schedule_title", "Grease pins", "status", "1", "assigned_id", "acc-1");
        MainActivity main = TestApp.start(MainActivity.class);
        main.findViewById(R.id.btn_lube4).performClick();
        com.sylanex.ifactory.lube.schedule.LubeScheduleHome home = TestApp.next(main, com.sylanex.ifactory.lube.schedule.LubeScheduleHome.class);
        TestApp.waitFor(() -> new com.sylanex.ifactory.lube.schedule.LubeScheduleDB(home).getUpcomingScheduleList().size() == 1);
        TestApp.synced();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(6));

        RecyclerView upcoming = tab(home, com.sylanex.ifactory.lube.schedule.LubeSchedule_Running.class);
        upcoming.measure(0, 0);
        upcoming.layout(0, 0, 1000, 2000);
        android.view.View row = upcoming.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("40 km " + home.getString(R.string.to_go), ((TextView) row.findViewById(R.id.tv_miles_ago)).getText().toString());
        assertEquals(home.getString(R.string.due_soon), ((TextView) row.findViewById(R.id.chip_overdue)).getText().toString());
    }

    @Test
    public void theScheduleOfALubeLogIsFoundByThatLog() {
        com.sylanex.ifactory.lube.schedule.Amrit_Lube_Schedule schedule = new com.sylanex.ifactory.lube.schedule.Amrit_Lube_Schedule();
        schedule.setAccount_id("acc-1");
        schedule.setSchedule_id("LS1");
        schedule.setLube_log("LR7");
        com.sylanex.ifactory.lube.schedule.LubeScheduleDB db = new com.sylanex.ifactory.lube.schedule.LubeScheduleDB(TestApp.app());
        db.insert(schedule);
        // getLubeScheduleListByWorkorder is given the log number LR7 and finds the schedule stored
        // with lube_log LR7.
        assertEquals(1, db.getLubeScheduleListByWorkorder("LR7").size());
    }

    private static RecyclerView tab(androidx.fragment.app.FragmentActivity home, Class<?> type) {
        // Returns the ScheduleListView of the first attached fragment of that tab class, or fails
        // with AssertionError when none is attached.
        for (androidx.fragment.app.Fragment fragment : home.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return fragment.getView().findViewById(R.id.ScheduleListView);
            }
        }
        throw new AssertionError("no tab " + type);
    }

    private static String[] concat(String[] a, String... b) {
        // Copies a and then appends b, so the result's length is the sum of both lengths and
        // field, value pairs stay aligned when each array holds whole pairs.
        String[] all = java.util.Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, all, a.length, b.length);
        return all;
    }
}
