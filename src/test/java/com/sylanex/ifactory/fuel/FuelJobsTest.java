/*
 * Runs the fuel jobs under Robolectric against a local Backend that is started and reset before
 * each test, with every local row written for acc-1. Tests seed FuelDB, VehicleDB, TeamDB,
 * SettingDB and NotificationDB and open Fuel from MainActivity. They then act through the list
 * popups, the request and approval form, FuelEntry and the view screens. Status "1" is requested,
 * "2" rejected, "3" approved and "4" filled, and the status decides which tab or list shows a row.
 * Server rows are read back with serverLog and field, and written straight through the
 * MobileServiceClient table API to play another device. Background uploads, syncs and mails are
 * awaited with TestApp.waitFor.
 */
package com.sylanex.ifactory.fuel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.sylanex.ifactory.MainActivity;
import com.sylanex.ifactory.R;
import com.sylanex.ifactory.TestApp;
import com.sylanex.ifactory.database.FuelDB;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

// The fuel jobs as a user runs them: the hub's Fuel button, the Requested / Approved tabs, the request form and the views.
@RunWith(RobolectricTestRunner.class)
public class FuelJobsTest {

    @Before
    public void setUp() {
        // TestApp.admin() signs in the user the rows below are written for; the backend is then
        // started and reset, so row counts and first-mail checks see only this test's server data.
        TestApp.admin();
        backend.Backend.start();
        backend.Backend.reset();
    }

    @After
    public void stopBackend() {
        backend.Backend.stop();
    }

    /**
     * Builds and stores a fuel log for acc-1 with norm 5, meter 1200 KM and 40 requested. A status
     * "4" log also gets its fill date and a filled quantity of 38, which later forms read as the
     * last fill.
     */
    private Amrit_Fuel_Log log(String number, String vehicle, String status, String created) {
        Amrit_Fuel_Log log = new Amrit_Fuel_Log();
        log.setAccount_id("acc-1");
        log.setRequest_number(number);
        log.setVehicle_number(vehicle);
        log.setVehicle_name("Truck " + vehicle);
        log.setStandard_norms("5");
        log.setMeter_reading("1200");
        log.setMeter_unit("KM");
        log.setRequested_quantity("40");
        log.setRequested_by("acc-1");
        log.setApproved_by("acc-1");
        log.setStatus(status);
        log.setCreated_date(created);
        if (status.equals("4")) {
            log.setFuel_date(created);
            log.setFuel_qty("38");
        }
        new FuelDB(TestApp.app()).insert(log);
        return log;
    }

    /**
     * Opens Fuel from the hub and lets the start-up sync end; the three-second idle runs the
     * delayed main-thread posts before tests look at the lists.
     */
    private Fuel_Activity openFuel() {
        MainActivity main = TestApp.start(MainActivity.class);
        main.findViewById(R.id.btn_fuel).performClick();
        Fuel_Activity fuel = TestApp.next(main, Fuel_Activity.class);
        // The sync dialog closes once the sync has ended.
        TestApp.synced();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        return fuel;
    }

    /**
     * Reads request numbers from the adapter rather than from the views, so no layout is needed
     * and rows off screen count too; the adapter must be a FuelAdapter.
     */
    private static List<String> numbers(RecyclerView list) {
        List<String> numbers = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            numbers.add(((FuelAdapter) list.getAdapter()).getItem(i).getRequest_number());
        }
        return numbers;
    }

    private static PopupMenu popup(RecyclerView list, int position) {
        // measure(0, 0) passes UNSPECIFIED specs; after layout at 1000 by 2000 the row at the
        // position has a view holder, and a row outside that area makes the click throw
        // NullPointerException.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        return ShadowPopupMenu.getLatestPopupMenu();
    }

    private static String message() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    private static void choose(PopupMenu popup, int id) {
        // Asserts the item is visible first, so a menu that hides this action for the row's status
        // fails here instead of running it; then the menu's listener is called directly.
        MenuItem item = popup.getMenu().findItem(id);
        assertTrue(item.isVisible());
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(item);
    }

    @Test
    public void requestedAndApprovedTabsListSyncSearchAndSort() throws Exception {
        // One log per status: "1" and "2" show on the Requested tab, "3" on Approved, and "4" on
        // neither.
        log("FR1", "V2", "1", "01-Jan-2024 09:00 AM");
        log("FR2", "V10", "2", "03-Jan-2024 09:00 AM");
        log("FR3", "V3", "3", "02-Jan-2024 09:00 AM");
        log("FR4", "V4", "4", "04-Jan-2024 09:00 AM");
        Fuel_Activity fuel = openFuel();

        RecyclerView requested = fuel.fragment_fuel_1.oListView;
        // Newest first by created date: FR2 (03-Jan) comes before FR1 (01-Jan).
        assertEquals(List.of("FR2", "FR1"), numbers(requested));
        ((com.google.android.material.tabs.TabLayout) fuel.findViewById(R.id.tabs)).getTabAt(1).select();
        TestApp.idle();
        assertEquals(List.of("FR3"), numbers(fuel.fragment_fuel_2.oListView));

        fuel.findViewById(R.id.imgSort).performClick();
        ListView choices = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Sort choice 2 reverses that to oldest first, FR1 then FR2.
        shadowOf(choices).performItemClick(2);
        TestApp.idle();
        assertEquals(List.of("FR1", "FR2"), numbers(fuel.fragment_fuel_1.oListView));

        ((EditText) fuel.findViewById(R.id.search)).setText("V10");
        TestApp.idle();
        // Searching V10 keeps only the row for that vehicle.
        assertEquals(List.of("FR2"), numbers(fuel.fragment_fuel_1.oListView));

        // A request raised on another device comes in with the sync icon.
        serverRow("Amrit_Fuel_Log", "account_id", "acc-1", "archive", "0", "request_number", "FR9", "vehicle_number", "V9",
                "vehicle_name", "Truck V9", "status", "1", "requested_by", "sam", "approved_by", "acc-1",
                "requested_quantity", "20", "created_date", "05-Jan-2024 09:00 AM");
        // The sync button pulls FR9 into the local database; the wait counts rows as
        // getFuelListAll returns them.
        fuel.findViewById(R.id.sync).performClick();
        TestApp.waitFor(() -> new FuelDB(fuel).getFuelListAll().size() == 3);
        TestApp.synced();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(List.of("FR1", "FR9", "FR2"), numbers(fuel.fragment_fuel_1.oListView));
    }

    @Test
    public void rejectedRequestIsEditedAndResubmittedOrDeleted() {
        // Both requests are rejected, with status "2", and are listed newest first.
        log("FR1", "V1", "2", "01-Jan-2024 09:00 AM");
        log("FR2", "V2", "2", "02-Jan-2024 09:00 AM");
        Fuel_Activity fuel = openFuel();
        RecyclerView requested = fuel.fragment_fuel_1.oListView;
        assertEquals(List.of("FR2", "FR1"), numbers(requested));

        // item0 on FR1, at position 1, opens it in the request form for editing.
        choose(popup(requested, 1), R.id.item0);
        Fuel_Request_Approve form = TestApp.next(fuel, Fuel_Request_Approve.class);
        assertEquals("FR1", ((TextView) form.findViewById(R.id.tv1)).getText().toString());
        ((EditText) form.findViewById(R.id.et2)).setText("");
        // Saving with an empty quantity sets the required error on its input layout, and the form
        // stays open.
        form.findViewById(R.id.save).performClick();
        assertEquals(form.getString(R.string.required), ((com.google.android.material.textfield.TextInputLayout) form.findViewById(R.id.til2)).getError());
        ((EditText) form.findViewById(R.id.et2)).setText("35.5");
        // A valid quantity saves at once and resubmits the request: status "1" with 35.5.
        form.findViewById(R.id.save).performClick();
        assertTrue(form.isFinishing());
        // The list is not reloaded yet, so position 1 still holds FR1 and its mId finds the saved
        // row.
        Amrit_Fuel_Log saved = new FuelDB(fuel).getFuelDataModel(((FuelAdapter) requested.getAdapter()).getItem(1).getmId());
        assertEquals("1", saved.getStatus());
        assertEquals("35.5", saved.getRequested_quantity());

        // item4 on FR2 deletes it after the confirm dialog, and initListView(1) reloads the
        // Requested list.
        choose(popup(requested, 0), R.id.item4);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestApp.idle();
        fuel.fragment_fuel_1.initListView(1);
        assertEquals(List.of("FR1"), numbers(fuel.fragment_fuel_1.oListView));
    }

    @Test
    public void viewShowsTheRequestAndCompletedFillsAreListed() {
        // Two filled logs with status "4", which Fuel_Completed lists.
        log("FR7", "V7", "4", "01-Jan-2024 09:00 AM");
        log("FR8", "V8", "4", "02-Jan-2024 09:00 AM");
        // Index 1 of getFuelList is the row the view below opens as FR7, and it gets a receipt URL
        // in image1.
        Amrit_Fuel_Log done = new FuelDB(TestApp.app()).getFuelList().get(1);
        done.setImage1("https://files.example/upload/fuel/acc1/receipt.jpg");
        new FuelDB(TestApp.app()).update(done);
        Fuel_Activity fuel = openFuel();
        fuel.findViewById(R.id.completed).performClick();
        Fuel_Completed completed = TestApp.next(fuel, Fuel_Completed.class);
        RecyclerView list = completed.findViewById(R.id.mListView);
        assertEquals(2, list.getAdapter().getItemCount());
        ((EditText) completed.findViewById(R.id.search)).setText("V7");
        TestApp.idle();
        assertEquals(List.of("FR7"), numbers(list));

        // item3 opens the read-only view of the request.
        choose(popup(list, 0), R.id.item3);
        Fuel_View view = TestApp.next(completed, Fuel_View.class);
        assertEquals("FR7", ((TextView) view.findViewById(R.id.tv_log)).getText().toString());
        // Vehicle number and name are joined with " - ", and the meter reading and its unit with a
        // space.
        assertEquals("V7 - Truck V7", ((TextView) view.findViewById(R.id.tv0)).getText().toString());
        assertEquals("1200 KM", ((TextView) view.findViewById(R.id.tv2)).getText().toString());
        assertEquals("Completed", ((TextView) view.findViewById(R.id.chip_status)).getText().toString());
        // A stored image opens as a view intent on its URL; the empty second slot only raises an
        // alert.
        view.findViewById(R.id.image_view1).performClick();
        assertEquals("https://files.example/upload/fuel/acc1/receipt.jpg", shadowOf(view).getNextStartedActivity().getDataString());
        view.findViewById(R.id.image_view2).performClick();
        assertEquals("Image not available", message());
    }

    @Test
    public void aSecondRequestForAVehicleWithAPendingOneWaitsForItsSync() throws Exception {
        // FR1 is pending for V1 and must be on the server before the new request is tried.
        log("FR1", "V1", "1", "01-Jan-2024 09:00 AM");
        String id = asset("V1", "1000").getmId();
        TestApp.waitFor(() -> serverLog("FR1") != null);
        Fuel_Activity fuel = openFuel();

        fuel.fragment_fuel_1.getView().findViewById(R.id.fab).performClick();
        Fuel_Request_Approve form = TestApp.next(fuel, Fuel_Request_Approve.class);
        form.findViewById(R.id.select).performClick();
        Intent picker = shadowOf(form).getNextStartedActivity();
        assertEquals(com.sylanex.ifactory.vehicle.VehicleList.class.getName(), picker.getComponent().getClassName());
        // Result code 301 with the asset id fills in the vehicle name and its odometer, 1000, as
        // the last reading.
        shadowOf(form).receiveResult(picker, 301, new Intent().putExtra("id", id));
        assertEquals("Truck V1", ((TextView) form.findViewById(R.id.tv3)).getText().toString());
        assertEquals("1000", ((TextView) form.findViewById(R.id.last_reading)).getText().toString());
        ((EditText) form.findViewById(R.id.et1)).setText("1300");
        ((EditText) form.findViewById(R.id.et2)).setText("30");
        ((EditText) form.findViewById(R.id.et6)).setText("acc-1");
        // Saving is refused while FR1 is pending for V1; the alert names it and the form stays
        // open.
        form.findViewById(R.id.save).performClick();
        assertTrue(message().contains("FR1"));
        assertFalse(form.isFinishing());

        // Meanwhile the pending request was filled on another device.
        com.google.gson.JsonObject filled = serverLog("FR1");
        // Marking FR1 filled on the server directly plays the other device. After the positive
        // button, the test waits until the local database holds no pending request for V1, and
        // then the same save goes through.
        filled.addProperty("status", "4");
        filled.addProperty("fuel_date", "02-Jan-2024 09:00 AM");
        new com.microsoft.windowsazure.mobileservices.MobileServiceClient("https://mobile-backend.example", TestApp.app())
                .getTable("Amrit_Fuel_Log").update(filled).get();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestApp.waitFor(() -> new FuelDB(form).getPendingRequestOnAsset("V1").isEmpty());
        form.findViewById(R.id.save).performClick();
        TestApp.waitFor(() -> form.isFinishing());
    }

    private static void member(String userId, String name, String notify) {
        // Adds a team member for acc-1 with the notification address that an approver's mail goes
        // to.
        com.sylanex.ifactory.team_managemant.Amrit_Team member = new com.sylanex.ifactory.team_managemant.Amrit_Team();
        member.setAccount_id("acc-1");
        member.setUser_id(userId);
        member.setName(name);
        member.setNotification_email(notify);
        new com.sylanex.ifactory.database.TeamDB(TestApp.app()).insert(member);
    }

    private static com.sylanex.ifactory.vehicle.Amrit_Asset asset(String number, String odometer) {
        // Inserts a vehicle with norm 5 and reads it back by number, so the caller gets the mId
        // the database assigned.
        com.sylanex.ifactory.vehicle.Amrit_Asset asset = new com.sylanex.ifactory.vehicle.Amrit_Asset();
        asset.setAccount_id("acc-1");
        asset.setAsset_number(number);
        asset.setAsset_name("Truck " + number);
        asset.setOdometer(odometer);
        asset.setOdometer_unit("KM");
        asset.setStandard_norms("5");
        new com.sylanex.ifactory.database.VehicleDB(TestApp.app()).insert(asset);
        return new com.sylanex.ifactory.database.VehicleDB(TestApp.app()).getVehicleDataModelByNumber(number);
    }

    // A row the servers hold, put there through the table API.
    private static void serverRow(String table, String... pairs) throws Exception {
        // Pairs alternate name and value, so an odd count throws ArrayIndexOutOfBoundsException;
        // get() blocks until the insert has finished.
        com.google.gson.JsonObject row = new com.google.gson.JsonObject();
        for (int i = 0; i < pairs.length; i += 2) {
            row.addProperty(pairs[i], pairs[i + 1]);
        }
        new com.microsoft.windowsazure.mobileservices.MobileServiceClient("https://mobile-backend.example", TestApp.app())
                .getTable(table).insert(row).get();
    }

    private static com.google.gson.JsonObject serverLog(String number) {
        // Returns the first server fuel row with that request number, or null if there is none; a
        // row without request_number throws.
        for (com.google.gson.JsonObject row : backend.Backend.rows("Amrit_Fuel_Log")) {
            if (number.equals(row.get("request_number").getAsString())) {
                return row;
            }
        }
        return null;
    }

    private static String field(com.google.gson.JsonObject row, String name) {
        // Gives null for a missing or JSON-null field, so absent values compare as null instead of
        // throwing.
        return row.get(name) == null || row.get(name).isJsonNull() ? null : row.get(name).getAsString();
    }

    @Test
    public void aRequestIsRaisedForAVehicleAndTheApproverIsMailed() {
        asset("V1", "1000");
        // The last fill, FR0 for V1, was 38 at meter 1200 with norm 5.
        log("FR0", "V1", "4", "01-Jan-2024 09:00 AM");
        member("sam", "Sam Approver", "sam.notify@example.com");
        Fuel_Activity fuel = openFuel();

        fuel.fragment_fuel_1.getView().findViewById(R.id.fab).performClick();
        Fuel_Request_Approve form = TestApp.next(fuel, Fuel_Request_Approve.class);
        form.findViewById(R.id.select).performClick();
        Intent picker = shadowOf(form).getNextStartedActivity();
        String id = new com.sylanex.ifactory.database.VehicleDB(form).getVehicleDataModelByNumber("V1").getmId();
        shadowOf(form).receiveResult(picker, 301, new Intent().putExtra("id", id));
        assertEquals("38", ((TextView) form.findViewById(R.id.tv6)).getText().toString());
        // The expected reading, 1390.0, agrees with 1200 + 38 × 5.
        assertEquals("1390.0", ((TextView) form.findViewById(R.id.tv8)).getText().toString());

        ((EditText) form.findViewById(R.id.et1)).setText("1390");
        // For 1390 the shown values agree with a 190 KM run since the last fill: 190 / 38 = 5.0
        // against the norm, 0.0 short of 1390, and 190 / 5 = 38.0.
        assertEquals("5.0", ((TextView) form.findViewById(R.id.tv9)).getText().toString());
        assertEquals("0.0", ((TextView) form.findViewById(R.id.tv10)).getText().toString());
        assertEquals("38.0", ((TextView) form.findViewById(R.id.tv11)).getText().toString());
        ((EditText) form.findViewById(R.id.et2)).setText("45");
        ((EditText) form.findViewById(R.id.et4)).setText("Night shift");
        // Tapping the approver field opens TeamActivity; result 302 brings the name, the user id
        // "sam" that is stored as approved_by, and the address the mail goes to.
        form.findViewById(R.id.et6).performClick();
        Intent team = shadowOf(form).getNextStartedActivity();
        assertEquals(com.sylanex.ifactory.team_managemant.TeamActivity.class.getName(), team.getComponent().getClassName());
        shadowOf(form).receiveResult(team, 302, new Intent().putExtra("name", "Sam Approver")
                .putExtra("email", "sam").putExtra("notify_email", "sam.notify@example.com"));

        ((EditText) form.findViewById(R.id.et1)).setText("900");
        form.findViewById(R.id.save).performClick();
        // A reading of 900, below the last one, is refused with the meter_reading_less message.
        assertEquals(form.getString(R.string.meter_reading_less), message());
        ((EditText) form.findViewById(R.id.et1)).setText("1390");
        form.findViewById(R.id.save).performClick();
        TestApp.waitFor(() -> form.isFinishing());
        // The generated request number is read from the finished form.
        String number = ((TextView) form.findViewById(R.id.tv1)).getText().toString();

        TestApp.waitFor(() -> serverLog(number) != null);
        com.google.gson.JsonObject stored = serverLog(number);
        assertEquals("1", field(stored, "status"));
        assertEquals("45", field(stored, "requested_quantity"));
        assertEquals("sam", field(stored, "approved_by"));
        assertEquals("acc-1", field(stored, "requested_by"));
        TestApp.waitFor(() -> !backend.Backend.mails().isEmpty());
        // This test's only mail is the approver's, so the first one is checked.
        com.google.gson.JsonObject mail = backend.Backend.mails().get(0);
        assertEquals("sam.notify@example.com", field(mail, "to"));
        // The fragment is reloaded by hand so that it lists the new request.
        fuel.fragment_fuel_1.initListView(1);
        assertEquals(List.of(number), numbers(fuel.fragment_fuel_1.oListView));
    }

    @Test
    public void aVehicleWithoutANormIsPickedAndALonePointIsNoMeterReading() {
        // A vehicle with neither standard norms nor a name.
        com.sylanex.ifactory.vehicle.Amrit_Asset vehicle = new com.sylanex.ifactory.vehicle.Amrit_Asset();
        vehicle.setAccount_id("acc-1");
        vehicle.setAsset_number("V1");
        vehicle.setOdometer("1000");
        vehicle.setOdometer_unit("KM");
        new com.sylanex.ifactory.database.VehicleDB(TestApp.app()).insert(vehicle);
        String id = new com.sylanex.ifactory.database.VehicleDB(TestApp.app()).getVehicleDataModelByNumber("V1").getmId();
        log("FR0", "V1", "4", "01-Jan-2024 09:00 AM");
        Fuel_Activity fuel = openFuel();

        fuel.fragment_fuel_1.getView().findViewById(R.id.fab).performClick();
        Fuel_Request_Approve form = TestApp.next(fuel, Fuel_Request_Approve.class);
        form.findViewById(R.id.select).performClick();
        shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivity(), 301, new Intent().putExtra("id", id));
        // With no norm, the expected reading agrees with the last fill's meter of 1200.
        assertEquals("1200.0", ((TextView) form.findViewById(R.id.tv8)).getText().toString());

        ((EditText) form.findViewById(R.id.et1)).setText(".");
        ((EditText) form.findViewById(R.id.et2)).setText("30");
        ((EditText) form.findViewById(R.id.et6)).setText("acc-1");
        // A lone point is not a number, so the meter field gets the required error and nothing is
        // saved.
        form.findViewById(R.id.save).performClick();
        assertEquals(form.getString(R.string.required), ((com.google.android.material.textfield.TextInputLayout) form.findViewById(R.id.til1)).getError());
        assertFalse(form.isFinishing());
    }

    @Test
    public void theApproverApprovesOneRequestAndRejectsAnother() {
        log("FR1", "V1", "1", "01-Jan-2024 09:00 AM");
        log("FR2", "V2", "1", "02-Jan-2024 09:00 AM");
        // Both requests must reach the server first, since approving and rejecting are checked on
        // the server rows.
        TestApp.waitFor(() -> serverLog("FR1") != null && serverLog("FR2") != null);
        Fuel_Activity fuel = openFuel();
        RecyclerView requested = fuel.fragment_fuel_1.oListView;

        choose(popup(requested, 1), R.id.item1);
        // The form starts after background work, so the test waits for the started intent.
        TestApp.waitFor(() -> shadowOf(fuel).peekNextStartedActivity() != null);
        Fuel_Request_Approve form = TestApp.next(fuel, Fuel_Request_Approve.class);
        assertEquals("FR1", ((TextView) form.findViewById(R.id.tv1)).getText().toString());
        ((EditText) form.findViewById(R.id.et2)).setText("0.05");
        form.findViewById(R.id.approve).performClick();
        // 0.05 is refused as a fuel quantity; 30 with a note then approves FR1.
        assertEquals(form.getString(R.string.fuel_quantity_invalid), message());
        ((EditText) form.findViewById(R.id.et2)).setText("30");
        ((EditText) form.findViewById(R.id.et5)).setText("Half now");
        form.findViewById(R.id.approve).performClick();
        TestApp.waitFor(() -> form.isFinishing());

        // Position 0 is FR2, the newer request; rejecting it finishes the form at once.
        choose(popup(requested, 0), R.id.item1);
        TestApp.waitFor(() -> shadowOf(fuel).peekNextStartedActivity() != null);
        Fuel_Request_Approve second = TestApp.next(fuel, Fuel_Request_Approve.class);
        ((EditText) second.findViewById(R.id.et5)).setText("Not due");
        second.findViewById(R.id.reject).performClick();
        assertTrue(second.isFinishing());

        // The approved row becomes "3" and the rejected one "2" on the server, with the rejection
        // note saved as approval_note.
        TestApp.waitFor(() -> "3".equals(field(serverLog("FR1"), "status")) && "2".equals(field(serverLog("FR2"), "status")));
        assertEquals("Not due", field(serverLog("FR2"), "approval_note"));
        ((com.google.android.material.tabs.TabLayout) fuel.findViewById(R.id.tabs)).getTabAt(1).select();
        TestApp.idle();
        // Only the approved FR1 is on the Approved tab; its view shows the approved 30, the note
        // and the status chip.
        assertEquals(List.of("FR1"), numbers(fuel.fragment_fuel_2.oListView));
        choose(popup(fuel.fragment_fuel_2.oListView, 0), R.id.item3);
        Fuel_View view = TestApp.next(fuel, Fuel_View.class);
        assertEquals("30", ((TextView) view.findViewById(R.id.tv7)).getText().toString());
        assertEquals("Half now", ((TextView) view.findViewById(R.id.tv10)).getText().toString());
        assertEquals("Approved", ((TextView) view.findViewById(R.id.chip_status)).getText().toString());
    }

    // The device has a camera app.
    private static void cameraApp() {
        // Registers an activity for ACTION_IMAGE_CAPTURE in the DEFAULT category on the
        // application's package manager, so a capture intent resolves.
        android.content.ComponentName camera = new android.content.ComponentName("com.example.camera", "com.example.camera.Capture");
        shadowOf(TestApp.app().getPackageManager()).addActivityIfNotPresent(camera);
        android.content.IntentFilter capturing = new android.content.IntentFilter(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
        capturing.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(TestApp.app().getPackageManager()).addIntentFilterForActivity(camera, capturing);
    }

    // The fill screen for an approved request, as the Approved tab opens it, on a device with a camera app.
    private FuelEntry fillScreen() throws Exception {
        // An approved (status "3") FR1 for V1 is opened straight in FuelEntry in update mode,
        // without going through the list.
        cameraApp();
        asset("V1", "1000");
        log("FR1", "V1", "3", "01-Jan-2024 09:00 AM");
        String id = new FuelDB(TestApp.app()).getFuelListApprove().get(0).getmId();
        return TestApp.start(FuelEntry.class, new Intent(TestApp.app(), FuelEntry.class)
                .putExtra("source", "update").putExtra("fuel_row_id", id));
    }

    // The camera app takes a receipt photo for the first slot.
    private static void takeReceipt(FuelEntry entry) throws Exception {
        // Option 0 of the receipt menu is the camera.
        entry.findViewById(R.id.pickimage1).performClick();
        shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(0);
        Intent capture = shadowOf(entry).getNextStartedActivity();
        // EXTRA_OUTPUT names where the photo must go. The first path segment picks the root:
        // "files" means the files folder, and anything else the first external media folder. The
        // remaining segments are the path under that root.
        android.net.Uri output = capture.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
        List<String> path = output.getPathSegments();
        java.io.File root = path.get(0).equals("files") ? entry.getFilesDir() : entry.getExternalMediaDirs()[0];
        try (java.io.OutputStream out = new java.io.FileOutputStream(new java.io.File(root, String.join("/", path.subList(1, path.size()))))) {
            // A 40 by 30 JPEG at quality 90, which previews as 5 pixels wide when decoded at an
            // eighth.
            android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        }
        // RESULT_OK comes with no data, because the photo is already in the output file.
        shadowOf(entry).receiveResult(capture, android.app.Activity.RESULT_OK, null);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aReceiptTheServerFailsToStoreIsNotTakenAsUploaded() throws Exception {
        FuelEntry entry = fillScreen();
        takeReceipt(entry);
        // A file where the account's upload folder belongs makes the upload script answer an error.
        java.io.File folder = new java.io.File("target/backend/upload/fuel/acc-1");
        folder.getParentFile().mkdirs();
        // createNewFile must return true, so the file must not be left over from an earlier run.
        assertTrue(folder.createNewFile());
        entry.findViewById(R.id.upload1).performClick();
        // The upload runs in the background, and its progress dialog closing marks its end.
        TestApp.waitFor(() -> !entry.progress_dialog.isShowing());
        assertEquals("Upload Failed try again", message());
        // blobPath1 stays empty, so the receipt does not count as uploaded.
        assertEquals("", entry.blobPath1);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aReceiptTakenAgainAfterItsUploadIsUploadedAgain() throws Exception {
        FuelEntry entry = fillScreen();
        takeReceipt(entry);
        entry.findViewById(R.id.upload1).performClick();
        // The upload button reads "Done" once the upload succeeds.
        TestApp.waitFor(() -> ((TextView) entry.findViewById(R.id.upload1)).getText().toString().equals("Done"));
        takeReceipt(entry);
        // A new photo makes the button clickable again and clears blobPath1, so the new receipt
        // has to be uploaded too.
        assertTrue(entry.findViewById(R.id.upload1).isClickable());
        assertEquals("", entry.blobPath1);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aGalleryReceiptWithoutAFilePathIsCopiedForTheUpload() throws Exception {
        FuelEntry entry = fillScreen();
        android.net.Uri photo = TestApp.galleryPhoto();
        entry.findViewById(R.id.pickimage1).performClick();
        // Option 1 is the gallery, and the URI comes back as the result data.
        shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(1);
        shadowOf(entry).receiveResult(shadowOf(entry).getNextStartedActivity(), android.app.Activity.RESULT_OK, new Intent().setData(photo));
        // The content is copied to imgPath1 and the upload button is shown for it.
        assertTrue(new java.io.File(entry.imgPath1).length() > 0);
        assertTrue(entry.upload1.isShown());
    }

    // Native graphics decode the receipt photo as a device does.
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void anApprovedRequestIsFilledFromABunkerThatLosesTheQuantity() throws Exception {
        // The device has a camera app; the file provider forgets the roots of earlier tests' folders.
        cameraApp();
        TestApp.forgetFileRoots();
        asset("V1", "1000");
        log("FR1", "V1", "3", "01-Jan-2024 09:00 AM");
        // Bunker T1 holds 500 of a 1000 capacity at a unit cost of 90.
        serverRow("Amrit_Fuel_Bunker", "account_id", "acc-1", "tank_id", "T1", "fuel_level", "500", "unit", "Ltr",
                "capacity", "1000", "unit_cost", "90", "location", "Yard", "description", "Main tank",
                "filling_date", "01-Jan-2024", "type", "1");
        com.sylanex.ifactory.model.Amrit_Setting setting = new com.sylanex.ifactory.model.Amrit_Setting();
        setting.setmId("acc-1");
        // Sets the fuel alert level to 50 for the account.
        setting.setFuel_alert_flag("50");
        new com.sylanex.ifactory.database.SettingDB(TestApp.app()).insert(setting);
        com.sylanex.ifactory.model.Amrit_Notification notify = new com.sylanex.ifactory.model.Amrit_Notification();
        notify.setAccount_id("acc-1");
        notify.setFuel_email("1");
        notify.setDepartment("123");
        notify.setNotification_email("stores@example.com");
        new com.sylanex.ifactory.database.NotificationDB(TestApp.app()).insert(notify);
        TestApp.waitFor(() -> serverLog("FR1") != null);
        Fuel_Activity fuel = openFuel();
        ((com.google.android.material.tabs.TabLayout) fuel.findViewById(R.id.tabs)).getTabAt(1).select();
        TestApp.idle();

        choose(popup(fuel.fragment_fuel_2.oListView, 0), R.id.item2);
        TestApp.waitFor(() -> shadowOf(fuel).peekNextStartedActivity() != null);
        FuelEntry entry = TestApp.next(fuel, FuelEntry.class);
        // The bunker list loads in the background and ends with one entry, T1.
        TestApp.waitFor(() -> ((android.widget.Spinner) entry.findViewById(R.id.sp_fuel_bunker)).getCount() == 1);
        // tv4 shows the approved quantity, 40.
        assertEquals("40", ((TextView) entry.findViewById(R.id.tv4)).getText().toString());
        // checkBox1 is what leads to filling_source "1" and bunker T1 on the saved row.
        entry.findViewById(R.id.checkBox1).performClick();
        ((EditText) entry.findViewById(R.id.et1)).setText("1250");
        ((EditText) entry.findViewById(R.id.et4)).setText("45");
        entry.findViewById(R.id.save).performClick();
        // 45 is refused because it exceeds the approved 40.
        assertEquals("Refill quantity can not be more than approved fuel quantity.", message());
        ((EditText) entry.findViewById(R.id.et4)).setText("40");
        // The cost is 3600.00 = 40 × the unit cost of 90.
        assertEquals("3600.00", ((EditText) entry.findViewById(R.id.et5)).getText().toString());
        ((EditText) entry.findViewById(R.id.et8)).setText("Driver Dan");

        // The receipt photo from the camera must be uploaded before the fill is saved.
        takeReceipt(entry);
        // The preview is the photo at an eighth of its size.
        assertEquals(5, ((android.graphics.drawable.BitmapDrawable) ((android.widget.ImageView) entry.findViewById(R.id.pickimage1)).getDrawable()).getBitmap().getWidth());
        entry.findViewById(R.id.save).performClick();
        assertEquals("Upload Receipt Image", message());
        entry.findViewById(R.id.upload1).performClick();
        TestApp.waitFor(() -> ((TextView) entry.findViewById(R.id.upload1)).getText().toString().equals("Done"));

        // Save now asks for confirmation, and the positive button commits the fill.
        entry.findViewById(R.id.save).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestApp.waitFor(() -> entry.isFinishing());

        TestApp.waitFor(() -> "4".equals(field(serverLog("FR1"), "status")));
        com.google.gson.JsonObject filled = serverLog("FR1");
        assertEquals("40", field(filled, "fuel_qty"));
        assertEquals("T1", field(filled, "bunker_id"));
        assertEquals("1", field(filled, "filling_source"));
        assertEquals("Driver Dan", field(filled, "receiver_name"));
        assertTrue(backend.Backend.file(field(filled, "image1")) != null);
        // The bunker level drops by the fill, 500 − 40 = 460, and the vehicle's odometer takes the
        // 1250 reading.
        assertEquals("460", field(backend.Backend.rows("Amrit_Fuel_Bunker").get(0), "fuel_level"));
        assertEquals("1250", new com.sylanex.ifactory.database.VehicleDB(fuel).getVehicleDataModelByNumber("V1").getOdometer());
        // 460 of 1000 left is under the 50 % alert level: the stores are told.
        TestApp.waitFor(() -> !backend.Backend.mails().isEmpty());
        com.google.gson.JsonObject alert = backend.Backend.mails().get(0);
        assertEquals("stores@example.com", field(alert, "to"));
        // persValue 46.00 is 460 / 1000 × 100, given to two decimals.
        assertEquals("46.00", alert.getAsJsonObject("params").get("persValue").getAsString());
    }
}
