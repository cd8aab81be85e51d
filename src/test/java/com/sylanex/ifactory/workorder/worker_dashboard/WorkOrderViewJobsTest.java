/*
 * Robolectric tests that open WorkOrderView for a seeded work order and drive its header, status
 * chips, timer, completion dialog, details dialog, parts and remark tabs, and the refresh of tasks
 * written from another storage context. Each test signs in under a freshly made account id and
 * stops the backend afterwards. Static public helpers seed rows through the app's database classes
 * or with raw inserts into SQLiteLocalStore tables, and read tables back as ContentValues. Other
 * helpers count backend rows, open the view once no dialog is showing, and find list rows after
 * forcing a layout. Popup entries are chosen by item id, and dashboard tabs are reached by paging
 * its ViewPager2.
 */
package com.sylanex.ifactory.workorder.worker_dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.textfield.TextInputLayout;
import com.microsoft.windowsazure.mobileservices.table.sync.localstore.SQLiteLocalStore;
import com.sylanex.ifactory.R;
import com.sylanex.ifactory.TestApp;
import com.sylanex.ifactory.database.VehicleDB;
import com.sylanex.ifactory.database.WorkOrderDB;
import com.sylanex.ifactory.database.wo_database.TaskDB;
import com.sylanex.ifactory.database.wo_database.WoPartsDB;
import com.sylanex.ifactory.line_clearance.LineClearanceDB;
import com.sylanex.ifactory.util.SharedValue;
import com.sylanex.ifactory.vehicle.Amrit_Asset;
import com.sylanex.ifactory.work_permit.WorkPermitDB;
import com.sylanex.ifactory.workorder.Amrit_Workorder;
import com.sylanex.ifactory.workorder.WorkOrderHome;
import com.sylanex.ifactory.workorder.task.Amrit_Task;
import com.sylanex.ifactory.workorder.task.TaskFragment;
import com.sylanex.ifactory.workorder.wo_parts.Amrit_WO_Parts;
import com.sylanex.ifactory.workorder.wo_parts.PartsFragment;

import backend.Backend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

// Working on one work order: WorkOrderView with its description, parts and remark tabs and the timer.
@RunWith(RobolectricTestRunner.class)
public class WorkOrderViewJobsTest {

    @Before
    public void setUp() {
        signIn();
    }

    // Signs in as TestApp's admin, in an account of its own: rows that an earlier test's background
    // sync sends late belong to another account and stay out of this test.
    public static void signIn() {
        Backend.start();
        Backend.reset();
        TestApp.admin();
        // The new id is eight characters of a random UUID after "acc-"; it is written after
        // TestApp.admin so that account() and every seeding helper below use it.
        new SharedValue(TestApp.app()).setValue("account_id", "acc-" + UUID.randomUUID().toString().substring(0, 8));
    }

    // The rows the backend holds whose field has the value.
    public static int onServer(String table, String field, String value) {
        int count = 0;
        for (com.google.gson.JsonObject row : Backend.rows(table)) {
            // Rows without the field are skipped, and values are compared as strings, so value
            // must not be null and a number in the row matches its decimal text.
            if (row.has(field) && value.equals(row.get(field).getAsString())) {
                count++;
            }
        }
        return count;
    }

    public static String account() {
        // Returns the account id signIn stored, which every seeded row takes so that it is visible
        // to this test's session.
        return new SharedValue(TestApp.app()).getAccountId();
    }

    /**
     * Builds the order without saving it, so callers can change fields such as wp_flag before
     * saving; the due date here is the one rowTapOpensTheWorkOrderWithItsDetails expects on
     * screen.
     */
    public static Amrit_Workorder model(String number, String vehicle, String status) {
        Amrit_Workorder wo = new Amrit_Workorder();
        wo.setAccount_id(account());
        wo.setWo_number(number);
        wo.setWo_title("Fix " + vehicle);
        wo.setWo_memo("Memo of " + number);
        wo.setVehicle_number(vehicle);
        wo.setVehicle_name("Loader " + vehicle);
        wo.setWo_status(status);
        wo.setWo_priority("2");
        wo.setWo_type("Breakdown");
        wo.setApproved("1");
        wo.setApproval_request("0");
        wo.setCreated_by("acc-1");
        wo.setCreated_date("01-Jan-2024 09:00 AM");
        wo.setDue_date("10-Jan-2024 05:00 PM");
        wo.setUploaded("1");
        return wo;
    }

    public static String workorder(String number, String vehicle, String status) {
        // Returns the id WorkOrderDB.save gives the new row; open and status take this id.
        return new WorkOrderDB(TestApp.app()).save(model(number, vehicle, status));
    }

    public static void asset(String number, String odometer) {
        Amrit_Asset asset = new Amrit_Asset();
        asset.setAccount_id(account());
        asset.setAsset_number(number);
        asset.setAsset_name("Loader " + number);
        asset.setOdometer(odometer);
        asset.setOdometer_unit("km");
        // Seeded with status "2"; the completion test expects "1" after the order is completed.
        asset.setStatus("2");
        new VehicleDB(TestApp.app()).insert(asset);
    }

    public static void task(String woId, String name, String status) {
        task(TestApp.app(), woId, name, status);
    }

    /**
     * The context picks which storage the task goes into;
     * openingAndTheSyncIconFetchTheTasksAddedElsewhere passes a second context to stand for
     * another device.
     */
    public static void task(android.content.Context device, String woId, String name, String status) {
        Amrit_Task task = new Amrit_Task();
        task.setAccount_id(account());
        task.setWo_id(woId);
        task.setVehicle_number("V1");
        task.setTask_name(name);
        task.setTask_status(status);
        task.setTask_type("1");
        task.setAdded_date("02-Jan-2024 09:00 AM");
        new TaskDB(device).insert(task);
    }

    public static List<ContentValues> rows(String table) {
        List<ContentValues> list = new ArrayList<>();
        // The table name is double-quoted in the raw SELECT, and try-with-resources closes the
        // cursor; an empty table gives an empty list.
        try (Cursor c = SQLiteLocalStore.open(TestApp.app(), table).rawQuery("SELECT * FROM \"" + table + "\"", null)) {
            while (c.moveToNext()) {
                ContentValues values = new ContentValues();
                DatabaseUtils.cursorRowToContentValues(c, values);
                list.add(values);
            }
        }
        return list;
    }

    /**
     * The "update" and "wo_row_id" extras make WorkOrderView load the saved order with this id.
     */
    public static WorkOrderView open(String id) {
        Intent intent = new Intent(TestApp.app(), WorkOrderView.class);
        intent.putExtra("update", "update");
        intent.putExtra("wo_row_id", id);
        WorkOrderView view = TestApp.start(WorkOrderView.class, intent);
        // Waits until the latest dialog, if there is one, is no longer showing, so a test's first
        // tap does not land while a dialog covers the screen.
        TestApp.waitFor(() -> !(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
        return view;
    }

    public static String text(View root, int id) {
        // The view must be a TextView; any other view type throws ClassCastException.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    public static String text(android.app.Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    // The list's row whose text view shows the given text, after laying the list out.
    public static View row(RecyclerView list, int textId, String shown) {
        // Measuring and laying out at 1000 by 4000 pixels makes the RecyclerView create its child
        // views; only rows that fit in that height can be found.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 4000);
        for (int i = 0; i < list.getChildCount(); i++) {
            // Matching uses contains, so the first row whose text includes shown is returned;
            // "WO-20" would also match "WO-2".
            if (text(list.getChildAt(i), textId).contains(shown)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row shows " + shown);
    }

    /**
     * Returns the texts of the laid-out children in their on-screen order, after the same forced
     * layout as row.
     */
    public static List<String> shown(RecyclerView list, int textId) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 4000);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(text(list.getChildAt(i), textId));
        }
        return texts;
    }

    public static AlertDialog latestAlert() {
        // The cast throws if the latest dialog is not an AlertDialog.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    public static String alertMessage() {
        return ((TextView) latestAlert().findViewById(android.R.id.message)).getText().toString();
    }

    @After
    public void stopBackend() {
        Backend.stop();
    }

    @Test
    public void rowTapOpensTheWorkOrderWithItsDetails() {
        // WO-1 is seeded too, so the tap has to pick the right row out of two.
        workorder("WO-1", "V1", "1");
        String id = workorder("WO-2", "V2", "3");
        task(id, "Grease the pins", "4");
        task(id, "Check the hoses", "1");
        WorkOrderHome home = TestApp.start(WorkOrderHome.class);
        row(home.findViewById(R.id.mhistoryView), R.id.tv_wo_number, "WO-2").performClick();
        WorkOrderView view = TestApp.next(home, WorkOrderView.class);

        assertEquals("WO-2", text(view, R.id.tv_wo_number));
        assertEquals("V2", text(view, R.id.tv_vehicle_number));
        assertEquals("Fix V2", text(view, R.id.tv_wo_title));
        assertEquals("Memo of WO-2", text(view, R.id.tv_wo_memo));
        assertEquals("10-Jan-2024 05:00 PM", text(view, R.id.due_date));
        // The saved status "3" shows as the status3 chip checked.
        assertEquals(R.id.status3, ((ChipGroup) view.findViewById(R.id.status_btn)).getCheckedChipId());
        // Of the two tasks, with statuses "4" and "1", one counts as completed, giving "1/2".
        assertEquals(view.getString(R.string.completed) + " 1/2", text(view, R.id.tv_task_completed));
    }

    @Test
    public void timerLogsTheMinutesOnTheUsersLaborRow() {
        String id = workorder("WO-1", "V1", "2");
        WorkOrderView view = open(id);
        Chip timer = view.findViewById(R.id.timer);
        // Robolectric does not tell the window's views that it is shown, which the chronometer waits for.
        view.getWindow().getDecorView().dispatchWindowVisibilityChanged(View.VISIBLE);

        timer.performClick();
        // Starting the timer creates one labor row for the user at once.
        assertEquals(1, rows("Amrit_WO_Labor").size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(150));
        // After 150 seconds on the main looper the chronometer reads 0 hours, 2 minutes and some
        // seconds.
        assertTrue(timer.getText().toString().startsWith("0:2:"));
        view.onBackPressed();
        // While the timer runs, back is refused and the timer_is_running alert is shown.
        assertFalse(view.isFinishing());
        assertEquals(view.getString(R.string.timer_is_running), alertMessage());

        // Stopping writes one time log of type "2" whose duration and the labor row's labor_time
        // are both "2": 150 seconds logged as two whole minutes.
        timer.performClick();
        List<ContentValues> log = rows("Amrit_WO_TimeLog");
        assertEquals(1, log.size());
        assertEquals("2", log.get(0).getAsString("type"));
        assertEquals("2", log.get(0).getAsString("duration"));
        assertEquals("2", rows("Amrit_WO_Labor").get(0).getAsString("labor_time"));
        view.onBackPressed();
        // With the timer stopped, back finishes the screen.
        assertTrue(view.isFinishing());
    }

    public static WorkerDashboardFragment dashboard(WorkOrderView view) {
        // Only top-level fragments are searched; the dashboard is expected directly in
        // WorkOrderView's fragment manager.
        for (Fragment f : view.getSupportFragmentManager().getFragments()) {
            if (f instanceof WorkerDashboardFragment) {
                return (WorkerDashboardFragment) f;
            }
        }
        throw new AssertionError("no dashboard");
    }

    public static void permit(String id, String status) {
        // A WorkPermitDB is constructed and discarded before the raw insert into
        // Amrit_Work_Permit; the row is not archived and has only an id, an account and a status.
        new WorkPermitDB(TestApp.app());
        ContentValues values = new ContentValues();
        values.put("id", id);
        values.put("account_id", account());
        values.put("status", status);
        values.put("archive", "0");
        SQLiteLocalStore.open(TestApp.app(), "Amrit_Work_Permit").insert("Amrit_Work_Permit", null, values);
    }

    public static void clearance(String id, String status) {
        // Same pattern as permit for Amrit_line_Clearance, without an archive column.
        new LineClearanceDB(TestApp.app());
        ContentValues values = new ContentValues();
        values.put("id", id);
        values.put("account_id", account());
        values.put("status", status);
        SQLiteLocalStore.open(TestApp.app(), "Amrit_line_Clearance").insert("Amrit_line_Clearance", null, values);
    }

    public static String status(String id) {
        // Reads the status from the saved row, not from the screen.
        return new WorkOrderDB(TestApp.app()).getWoModelByID(id).getWo_status();
    }

    @Test
    public void statusChipStoresTheNewStatus() {
        String id = workorder("WO-1", "V1", "1");
        WorkOrderView view = open(id);
        view.findViewById(R.id.status2).performClick();
        TestApp.idle();
        // The chip's status is saved on the order, and one Amrit_WO_Status row logs it with the
        // order's id.
        assertEquals("2", status(id));
        List<ContentValues> log = rows("Amrit_WO_Status");
        assertEquals(1, log.size());
        assertEquals("2", log.get(0).getAsString("wo_status"));
        assertEquals(id, log.get(0).getAsString("wo_id"));
    }

    @Test
    public void workPermitAndLineClearanceGateTheStatus() {
        Amrit_Workorder wo = model("WO-1", "V1", "1");
        // wp_flag "1" with no permit linked makes any status change fail with "Work Permit not
        // created".
        wo.setWp_flag("1");
        String id = new WorkOrderDB(TestApp.app()).save(wo);
        WorkOrderView view = open(id);
        view.findViewById(R.id.status2).performClick();
        assertEquals("Work Permit not created", alertMessage());
        assertEquals("1", status(id));
        // A refused status leaves the saved chip checked.
        assertEquals(R.id.status1, ((ChipGroup) view.findViewById(R.id.status_btn)).getCheckedChipId());
        // The first view is finished so that the next open reads the order with its permit and
        // clearance set.
        view.finish();

        permit("wp-1", "4");
        clearance("lc-1", "3");
        wo = new WorkOrderDB(TestApp.app()).getWoModelByID(id);
        wo.setWp_id("wp-1");
        wo.setWp_number("WP-7");
        wo.setLc_flag("1");
        wo.setLc_id("lc-1");
        wo.setLc_number("LC-3");
        new WorkOrderDB(TestApp.app()).update(wo);
        view = open(id);
        // A permit stored with status "4" shows as "WP-7 - Approved", and status "2" is then
        // allowed.
        assertEquals("WP-7 - Approved", text(view, R.id.wp_details));
        view.findViewById(R.id.status2).performClick();
        TestApp.idle();
        assertEquals("2", status(id));
        view.findViewById(R.id.status4).performClick();
        // With that permit the status4 chip is refused with a wait for the permit's cancellation.
        assertEquals("Wait For Work Permit Cancellation", alertMessage());

        permit("wp-2", "5");
        wo = new WorkOrderDB(TestApp.app()).getWoModelByID(id);
        wo.setWp_id("wp-2");
        new WorkOrderDB(TestApp.app()).update(wo);
        // The same view is used after the order is pointed at wp-2, stored with status "5", and
        // status4 now waits for "CCR Healthy" while the order stays at "2".
        view.findViewById(R.id.status2).performClick();
        view.findViewById(R.id.status4).performClick();
        assertEquals("Wait For CCR Healthy", alertMessage());
        assertEquals("2", status(id));
    }

    @Test
    public void completingSavesMeterTasksAndAssetAndWritesTheReport() {
        asset("V1", "1000");
        String id = workorder("WO-1", "V1", "2");
        task(id, "Change oil", "1");
        task(id, "Check brakes", "4");
        WorkOrderView view = open(id);
        assertEquals(view.getString(R.string.completed) + " 1/2", text(view, R.id.tv_task_completed));

        view.findViewById(R.id.status4).performClick();
        AlertDialog complete = latestAlert();
        complete.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Confirming with the meter field empty keeps the dialog and sets the required error on
        // til1.
        assertEquals(view.getString(R.string.required), ((TextInputLayout) complete.findViewById(R.id.til1)).getError().toString());

        ((TextView) complete.findViewById(R.id.et1)).setText("900");
        ((TextView) complete.findViewById(R.id.et2)).setText("05-Jan-2024 10:00 AM");
        ((CheckBox) complete.findViewById(R.id.meter_CB)).setChecked(true);
        complete.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // 900 is below the asset's odometer of 1000, so the meter_reading_less alert is shown and
        // the status stays "2".
        assertEquals(view.getString(R.string.meter_reading_less), alertMessage());
        assertEquals("2", status(id));

        ((TextView) complete.findViewById(R.id.et1)).setText("1500");
        ((CheckBox) complete.findViewById(R.id.completed_CB)).setChecked(true);
        complete.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Waits for a newer AlertDialog than the completion dialog, showing the workorder_updated
        // message.
        TestApp.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && latestAlert() != complete
                && view.getString(R.string.workorder_updated).equals(alertMessage()));

        // The completed order is stored when the report's upload has answered.
        TestApp.waitFor(() -> "4".equals(status(id)));
        Amrit_Workorder saved = new WorkOrderDB(TestApp.app()).getWoModelByID(id);
        // The meter reading is stored with the asset's odometer unit appended, giving "1500 km",
        // and the report file is written to android_path.
        assertEquals("1500 km", saved.getMeter_reading());
        assertEquals("05-Jan-2024 10:00 AM", saved.getCompletion_date());
        assertTrue(new File(saved.getAndroid_path()).length() > 0);
        Amrit_Asset asset = new VehicleDB(TestApp.app()).getVehicleDataModelByNumber("V1");
        // The asset takes the new odometer and status "1", and with completed_CB checked both
        // tasks count as completed.
        assertEquals("1500", asset.getOdometer());
        assertEquals("1", asset.getStatus());
        assertEquals(Integer.valueOf(2), new TaskDB(TestApp.app()).getCompletedTaskCount(id));

        // The negative button of the updated alert finishes the screen.
        latestAlert().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        TestApp.idle();
        assertTrue(view.isFinishing());
    }

    @Test
    public void moreShowsTheAdditionalDetails() {
        Amrit_Workorder wo = model("WO-1", "V1", "1");
        wo.setLink_inspection("INS-1^INS-2");
        wo.setEstimated_cost("250");
        wo.setAssigned_id("u1^u2");
        wo.setAssigned_name("Ann^Bob");
        String id = new WorkOrderDB(TestApp.app()).save(wo);
        WorkOrderView view = open(id);
        view.findViewById(R.id.select_more).performClick();
        AlertDialog details = latestAlert();
        // Link_inspection values joined by "^" are shown separated by ", ", and each "^"-separated
        // assigned name becomes one chip, "Bob" being the second.
        assertEquals("INS-1, INS-2", ((TextView) details.findViewById(R.id.tv1)).getText().toString());
        assertEquals("Breakdown", ((TextView) details.findViewById(R.id.tv3)).getText().toString());
        assertEquals("250", ((TextView) details.findViewById(R.id.tv4)).getText().toString());
        ChipGroup chips = details.findViewById(R.id.assigned_chips);
        assertEquals(2, chips.getChildCount());
        assertEquals("Bob", ((Chip) chips.getChildAt(1)).getText().toString());
    }

    public static String issuedPart(String woId, String number) {
        Amrit_WO_Parts part = new Amrit_WO_Parts();
        part.setAccount_id(account());
        part.setWo_id(woId);
        part.setPart_number(number);
        part.setPart_name("Filter " + number);
        part.setSku_id("SKU-" + number);
        // Requested and issued are both 4 with a total cost of 40 and status "5"; the id
        // WoPartsDB.insert returns is passed back.
        part.setRequested_qty("4");
        part.setIssued_qty("4");
        part.setTotal_cost("40");
        part.setStatus("5");
        part.setCreated_date("02-Jan-2024 09:00 AM");
        return new WoPartsDB(TestApp.app()).insert(part);
    }

    public static <T extends Fragment> T tab(WorkOrderView view, int page, Class<T> type) {
        ViewPager2 pager = dashboard(view).getView().findViewById(R.id.viewpager);
        // Paging without animation and idling creates the tab's fragment before the dashboard's
        // child fragments are searched.
        pager.setCurrentItem(page, false);
        TestApp.idle();
        for (Fragment f : dashboard(view).getChildFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no " + type);
    }

    public static void chooseInPopup(int itemId) {
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        MenuItem item = popup.getMenu().findItem(itemId);
        // The entry is found by item id and must be visible before its listener is called
        // directly.
        assertTrue(item.isVisible());
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(item);
        TestApp.idle();
    }

    @Test
    public void receivingIssuedPartsIsCappedAtTheIssuedQuantity() {
        String id = workorder("WO-1", "V1", "2");
        issuedPart(id, "P1");
        String second = issuedPart(id, "P2");
        WorkOrderView view = open(id);
        PartsFragment parts = tab(view, 1, PartsFragment.class);
        RecyclerView list = parts.getView().findViewById(R.id.parts_RecyclerView);
        assertEquals(2, list.getAdapter().getItemCount());
        row(list, R.id.tv1, "P2").findViewById(R.id.action).performClick();
        chooseInPopup(R.id.item4);
        AlertDialog receive = latestAlert();
        ((TextView) receive.findViewById(R.id.et1)).setText("5");
        receive.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Receiving 5 when 4 were issued is refused with an alert.
        assertEquals("Can not received more than issue quantity", alertMessage());
        ((TextView) receive.findViewById(R.id.et1)).setText("3");
        receive.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        Amrit_WO_Parts saved = new WoPartsDB(TestApp.app()).getRequestPartModel(second);
        // Receiving 3 sets status "6" and received "3", and the order's parts cost becomes
        // "80.00", the two parts' 40 each written with two decimals.
        assertEquals("6", saved.getStatus());
        assertEquals("3", saved.getReceived_qty());
        assertEquals("80.00", new WorkOrderDB(TestApp.app()).getWoModelByID(id).getTotal_parts_cost());

        row(list, R.id.tv1, "P2").findViewById(R.id.action).performClick();
        chooseInPopup(R.id.item5);
        latestAlert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestApp.idle();
        saved = new WoPartsDB(TestApp.app()).getRequestPartModel(second);
        // Entry item5, once confirmed, returns the part to status "5" and empties its received
        // quantity.
        assertEquals("5", saved.getStatus());
        assertEquals("", saved.getReceived_qty());
    }

    @Test
    public void remarksAreAddedAtTheTopAndBlankOnesIgnored() {
        String id = workorder("WO-1", "V1", "2");
        WorkOrderView view = open(id);
        ViewPager2 pager = view.findViewById(R.id.viewpager);
        // The remark tab sits in WorkOrderView's own pager at page 1, not inside the dashboard.
        pager.setCurrentItem(1, false);
        TestApp.idle();
        RemarkFragment remarks = null;
        for (Fragment f : view.getSupportFragmentManager().getFragments()) {
            if (f instanceof RemarkFragment) {
                remarks = (RemarkFragment) f;
            }
        }
        View root = remarks.getView();
        TextInputLayout input = root.findViewById(R.id.remark_textInputLayout);
        View send = input.findViewById(com.google.android.material.R.id.text_input_end_icon);
        ((TextView) root.findViewById(R.id.remark_textfield)).setText("   ");
        send.performClick();
        // A remark of spaces only is not saved.
        assertEquals(0, rows("Amrit_WO_Remark").size());

        ((TextView) root.findViewById(R.id.remark_textfield)).setText("Oil leak found");
        send.performClick();
        ((TextView) root.findViewById(R.id.remark_textfield)).setText("Seal replaced");
        send.performClick();
        TestApp.idle();
        List<ContentValues> saved = rows("Amrit_WO_Remark");
        assertEquals(2, saved.size());
        assertEquals(id, saved.get(0).getAsString("wo_id"));
        RecyclerView list = root.findViewById(R.id.remark_RecyclerView);
        // The latest remark, "Seal replaced", is the list's first row, and the input is cleared
        // after sending.
        assertEquals("Seal replaced", text(list.getChildAt(0), R.id.tv_remark));
        assertEquals("", text(root, R.id.remark_textfield));
    }

    @Test
    public void openingAndTheSyncIconFetchTheTasksAddedElsewhere() {
        String id = workorder("WO-1", "V1", "2");
        // The device-protected storage context keeps its own preferences and databases apart from
        // the app's, so it stands for a second device signed in to the same account.
        android.content.Context other = TestApp.app().createDeviceProtectedStorageContext();
        new SharedValue(other).setValue("account_id", account());
        task(other, id, "Change oil", "1");
        // The test waits for the task to reach the backend before opening the view, so only the
        // view's own fetch can bring it in.
        TestApp.waitFor(() -> onServer("Amrit_Task", "wo_id", id) == 1);

        WorkOrderView view = open(id);
        TaskFragment tasks = tab(view, 0, TaskFragment.class);
        RecyclerView list = tasks.getView().findViewById(R.id.task_RecyclerView);
        TestApp.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
        assertEquals(List.of("Change oil"), shown(list, R.id.tv1));

        task(other, id, "Check brakes", "1");
        TestApp.waitFor(() -> onServer("Amrit_Task", "wo_id", id) == 2);
        // Tapping edit_workorder fetches again, bringing in the second task that reached the
        // backend after the view opened.
        view.findViewById(R.id.edit_workorder).performClick();
        TestApp.waitFor(() -> list.getAdapter().getItemCount() == 2);
        assertTrue(shown(list, R.id.tv1).contains("Check brakes"));
    }
}
