/*
 * Robolectric tests for the tool register (issue, return, edit, delete, search, sync) and the tool
 * inventory (add, edit, remove, barcode lookup). Each screen is opened from a MainActivity home
 * button through fromHome, after rows are seeded into ToolsDB, ToolsHistoryDB, TeamDB or
 * VehicleDB. The forms are then driven through their fields, the searchable pick dialogs, the
 * popup menus selected by order, and the barcode scanner activity. Child screens return through
 * TestApp.next and TestApp.back, and the parent list is refreshed by feeding a cancelled result to
 * it. Checks read the tool quantity as stock, along with the stored history rows and the list
 * counts; issuing lowers stock and the first return raises it.
 */
package com.sylanex.ifactory.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonObject;
import com.sylanex.ifactory.MainActivity;
import com.sylanex.ifactory.R;
import com.sylanex.ifactory.TestApp;
import com.sylanex.ifactory.database.AzureClient;
import com.sylanex.ifactory.database.TeamDB;
import com.sylanex.ifactory.database.ToolsDB;
import com.sylanex.ifactory.database.ToolsHistoryDB;
import com.sylanex.ifactory.database.VehicleDB;
import com.sylanex.ifactory.team_managemant.Amrit_Team;
import com.sylanex.ifactory.tools.inventory.AddUpdateTools;
import com.sylanex.ifactory.tools.inventory.Amrit_Tools;
import com.sylanex.ifactory.tools.inventory.ToolsList;
import com.sylanex.ifactory.util.barcode.BarcodeCaptureActivity;
import com.sylanex.ifactory.vehicle.Amrit_Asset;
import com.sylanex.ifactory.vehicle.VehicleList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.time.Duration;
import java.util.List;

import backend.Backend;

// The tool register (issue, return, edit, delete) and the tool inventory (add, edit, remove).
@RunWith(RobolectricTestRunner.class)
public class ToolsJobsTest {

    /**
     * Besides the admin sign-in, sam01 and wes02 are seeded so the issue form's people pickers
     * have members to match "Sam" and "Wes".
     */
    @Before
    public void signIn() {
        TestApp.admin();
        for (String[] member : new String[][]{{"Sam Store", "sam01"}, {"Wes Worker", "wes02"}}) {
            Amrit_Team team = new Amrit_Team();
            team.setAccount_id("acc-1");
            team.setName(member[0]);
            team.setUser_id(member[1]);
            team.setRole("3");
            new TeamDB(TestApp.app()).insert(team);
        }
    }

    /**
     * Opens the home screen, clicks the given button and returns the activity of the given type
     * that this starts.
     */
    private <T extends Activity> T fromHome(int button, Class<T> type) {
        MainActivity main = TestApp.start(MainActivity.class);
        main.findViewById(button).performClick();
        return TestApp.next(main, type);
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static CharSequence error(Activity a, int til) {
        return ((TextInputLayout) a.findViewById(til)).getError();
    }

    private static String dialogMessage() {
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        return ((TextView) d.findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * child 0 clicks the whole row; any other id clicks that child view, such as the action button
     * that opens the popup. Idling before the click gives the holder a layout, and idling after
     * lets the click's effects run.
     */
    private static void clickRow(RecyclerView list, int position, int child) {
        TestApp.idle();
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        (child == 0 ? row : row.findViewById(child)).performClick();
        TestApp.idle();
    }

    // Picks the row whose text holds the given value in the latest searchable list dialog.
    private static void pickInDialog(String value) {
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        RecyclerView list = d.findViewById(R.id.list);
        ((EditText) d.findViewById(R.id.searchBox)).setText(value);
        // The value must narrow the list to exactly one row before row 0 is clicked, because the
        // filter runs asynchronously.
        TestApp.waitFor(() -> list.getAdapter().getItemCount() == 1);
        clickRow(list, 0, 0);
    }

    /**
     * Selects by the item's order value rather than its index; if no item has that order, an
     * AssertionError is thrown.
     */
    private static void menu(int order) {
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        for (int i = 0; i < popup.getMenu().size(); i++) {
            MenuItem item = popup.getMenu().getItem(i);
            if (item.getOrder() == order) {
                shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(item);
                TestApp.idle();
                return;
            }
        }
        throw new AssertionError("no item " + order);
    }

    private static void yes() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestApp.idle();
    }

    /**
     * Inserts a tool with a fixed created date and returns the object that was passed to insert.
     */
    private static Amrit_Tools tool(String serial, String name, String quantity, String barcode) {
        Amrit_Tools tool = new Amrit_Tools();
        tool.setAccount_id("acc-1");
        tool.setSerial_number(serial);
        tool.setTool_name(name);
        tool.setQuantity(quantity);
        tool.setBarcode(barcode);
        tool.setCreated_date("01-Mar-2024 09:00 AM");
        new ToolsDB(TestApp.app()).insert(tool);
        return tool;
    }

    /**
     * Inserts an open issue (status "1") from sam01 to wes02 at Bay 1, and returns the first
     * history row read back from the database.
     */
    private static Amrit_Tools_History issued(String serial, String name, String quantity) {
        Amrit_Tools_History history = new Amrit_Tools_History();
        history.setAccount_id("acc-1");
        history.setSerial_number(serial);
        history.setTool_name(name);
        history.setSite("Bay 1");
        history.setQuantity(quantity);
        history.setCheck_out_time("04-Mar-2024 08:00 AM");
        history.setCheck_out_by("sam01");
        history.setCheck_out_to("wes02");
        history.setStatus("1");
        history.setCreated_date("04-Mar-2024 08:00 AM");
        new ToolsHistoryDB(TestApp.app()).insert(history);
        return new ToolsHistoryDB(TestApp.app()).getToolsHistoryList().get(0);
    }

    /**
     * Stock is the tool's quantity string as stored in ToolsDB.
     */
    private static String stock(String serial) {
        return new ToolsDB(TestApp.app()).getToolsByNumber(serial).getQuantity();
    }

    @Test
    public void issuingAToolTakesItFromStockAndListsTheIssue() {
        tool("T-100", "Torque wrench", "10", "111");
        tool("T-200", "Drill", "2", "222");
        ToolsHistoryList register = fromHome(R.id.btn_tool1, ToolsHistoryList.class);
        // With no history rows, the register shows its empty view.
        assertEquals(View.VISIBLE, register.findViewById(R.id.empty).getVisibility());

        register.findViewById(R.id.fab).performClick();
        Check_in_Check_out form = TestApp.next(register, Check_in_Check_out.class);
        form.findViewById(R.id.btnInsert).performClick();
        assertNotNull(error(form, R.id.til1));

        form.findViewById(R.id.select).performClick();
        TestApp.idle();
        // The tool picker fills serial and name from the chosen tool; the people pickers fill user
        // ids, so et7 shows wes02 after "Wes" is picked.
        pickInDialog("Torque");
        assertEquals("T-100", text(form, R.id.et1));
        assertEquals("Torque wrench", text(form, R.id.et2));
        type(form, R.id.et3, "Bay 4");
        type(form, R.id.et5, "05-Mar-2024 09:30 AM");
        form.findViewById(R.id.et6).performClick();
        TestApp.idle();
        pickInDialog("Sam");
        form.findViewById(R.id.et7).performClick();
        TestApp.idle();
        pickInDialog("Wes");
        assertEquals("wes02", text(form, R.id.et7));

        type(form, R.id.et8, "11");
        form.findViewById(R.id.btnInsert).performClick();
        TestApp.idle();
        // Asking for 11 when 10 are in stock is refused in a dialog, and the stock stays 10.
        assertEquals("Quantity not available", dialogMessage());
        assertEquals("10", stock("T-100"));

        type(form, R.id.et8, "3");
        form.findViewById(R.id.btnInsert).performClick();
        assertTrue(form.isFinishing());
        // Issuing 3 from 10 leaves 7 in stock.
        assertEquals("7", stock("T-100"));

        // TestApp.started holds the form's intent; returning a cancelled result for it makes the
        // register reload and show the new issue.
        shadowOf(register).receiveResult(TestApp.started, Activity.RESULT_CANCELED, null);
        TestApp.idle();
        RecyclerView list = register.findViewById(R.id.mListView);
        assertEquals(1, list.getAdapter().getItemCount());
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("T-100", ((TextView) row.findViewById(R.id.tv1)).getText().toString());
        Amrit_Tools_History saved = new ToolsHistoryDB(register).getToolsHistoryList().get(0);
        assertEquals("1", saved.getStatus());
        assertEquals("sam01", saved.getCheck_out_by());
        assertEquals("3", saved.getQuantity());
    }

    @Test
    public void toolsReturnInPartsUntilClosedAndStockComesBack() {
        tool("T-100", "Torque wrench", "7", "111");
        issued("T-100", "Torque wrench", "3");
        ToolsHistoryList register = fromHome(R.id.btn_tool1, ToolsHistoryList.class);
        // The row's action button opens the popup; order 1 opens the return form.
        clickRow(register.findViewById(R.id.mListView), 0, R.id.action);
        menu(1);
        Check_in_Check_out form = TestApp.next(register, Check_in_Check_out.class);
        type(form, R.id.et10, "06-Mar-2024 05:00 PM");
        type(form, R.id.et11, "wes02");
        type(form, R.id.et12, "sam01");
        form.findViewById(R.id.btnUpdate).performClick();
        TestApp.idle();
        // Returning without a returned quantity is refused; 4 is refused too because only 3 were
        // issued.
        assertEquals("Returned Quantity is empty", dialogMessage());
        type(form, R.id.et13, "4");
        form.findViewById(R.id.btnUpdate).performClick();
        TestApp.idle();
        assertEquals("Returned quantity can not be more than issued quantity", dialogMessage());

        type(form, R.id.et13, "1");
        type(form, R.id.et14, "1");
        form.findViewById(R.id.btnUpdate).performClick();
        assertTrue(form.isFinishing());
        // With et13 and et14 each set to 1, stock goes from 7 to 9 and the status becomes "3".
        assertEquals("9", stock("T-100"));
        Amrit_Tools_History history = new ToolsHistoryDB(register).getToolsHistoryList().get(0);
        assertEquals("3", history.getStatus());

        shadowOf(register).receiveResult(TestApp.started, Activity.RESULT_CANCELED, null);
        clickRow(register.findViewById(R.id.mListView), 0, R.id.action);
        menu(1);
        form = TestApp.next(register, Check_in_Check_out.class);
        // Reopening the return clears et13. Entering 1 in et15 closes the issue as status "4",
        // with good and lost quantities of 1 each, and stock stays 9.
        assertEquals("", text(form, R.id.et13));
        type(form, R.id.et15, "1");
        form.findViewById(R.id.btnUpdate).performClick();
        history = new ToolsHistoryDB(register).getToolsHistoryList().get(0);
        assertEquals("4", history.getStatus());
        assertEquals("1", history.getCheck_in_good_qty());
        assertEquals("1", history.getCheck_in_lost_qty());
        assertEquals("9", stock("T-100"));

        shadowOf(register).receiveResult(TestApp.started, Activity.RESULT_CANCELED, null);
        clickRow(register.findViewById(R.id.mListView), 0, R.id.action);
        menu(1);
        form = TestApp.next(register, Check_in_Check_out.class);
        // A closed issue opens with an "Already Returned" dialog and the update button hidden.
        assertEquals("Already Returned", dialogMessage());
        assertEquals(View.GONE, form.findViewById(R.id.btnUpdate).getVisibility());
    }

    @Test
    public void aTransactionIsEditedWithoutStockChangeAndDeleted() {
        tool("T-100", "Torque wrench", "7", "111");
        issued("T-100", "Torque wrench", "3");
        ToolsHistoryList register = fromHome(R.id.btn_tool1, ToolsHistoryList.class);
        clickRow(register.findViewById(R.id.mListView), 0, R.id.action);
        // Order 2 edits the issue: the quantity is locked, and site and note changes are saved
        // without touching stock.
        menu(2);
        Check_in_Check_out form = TestApp.next(register, Check_in_Check_out.class);
        assertTrue(!form.findViewById(R.id.et8).isEnabled());
        type(form, R.id.et3, "Bay 9");
        type(form, R.id.et9, "for the press");
        form.findViewById(R.id.btnUpdate).performClick();
        assertTrue(form.isFinishing());
        Amrit_Tools_History history = new ToolsHistoryDB(register).getToolsHistoryList().get(0);
        assertEquals("Bay 9", history.getSite());
        assertEquals("for the press", history.getCheck_out_note());
        assertEquals("7", stock("T-100"));

        shadowOf(register).receiveResult(TestApp.started, Activity.RESULT_CANCELED, null);
        clickRow(register.findViewById(R.id.mListView), 0, R.id.action);
        // Order 3 deletes the issue after confirmation, emptying both the database and the list.
        menu(3);
        yes();
        assertEquals(0, new ToolsHistoryDB(register).getToolsHistoryList().size());
        assertEquals(0, ((RecyclerView) register.findViewById(R.id.mListView)).getAdapter().getItemCount());
    }

    @Test
    public void theRegisterIsSearchedAndEmployeesCannotDelete() {
        issued("T-100", "Torque wrench", "3");
        issued("T-200", "Drill", "1");
        // The role is switched before the register opens, so the employee's row popup has item3
        // hidden.
        TestApp.admin().setValue("admin", "employee");
        ToolsHistoryList register = fromHome(R.id.btn_tool1, ToolsHistoryList.class);
        RecyclerView list = register.findViewById(R.id.mListView);
        assertEquals(2, list.getAdapter().getItemCount());
        // Searching "drill" matches the "Drill" tool name and leaves only the T-200 issue.
        type(register, R.id.search, "drill");
        TestApp.waitFor(() -> list.getAdapter().getItemCount() == 1);
        TestApp.idle();
        assertEquals("T-200", ((ToolsHistoryAdapter) list.getAdapter()).getItem(0).getSerial_number());
        type(register, R.id.search, "");
        TestApp.waitFor(() -> list.getAdapter().getItemCount() == 2);

        clickRow(list, 0, R.id.action);
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        assertTrue(!popup.getMenu().findItem(R.id.item3).isVisible());
    }

    @Test
    public void anIssueRecordedOnAnotherDeviceArrivesWithTheSync() throws Exception {
        // An issue is written to the backend's Amrit_Tools_History table as if recorded elsewhere.
        // Opening the register already pulls it into the local table, which the wait checks before
        // the sync button is pressed.
        Backend.start();
        Backend.reset();
        try {
            JsonObject row = new JsonObject();
            row.addProperty("account_id", "acc-1");
            row.addProperty("serial_number", "T-900");
            row.addProperty("tool_name", "Pipe bender");
            row.addProperty("quantity", "1");
            row.addProperty("status", "1");
            row.addProperty("archive", "0");
            row.addProperty("check_out_time", "06-Mar-2024 07:00 AM");
            row.addProperty("created_date", "06-Mar-2024 07:00 AM");
            new AzureClient(TestApp.app()).getAzureClient().getTable("Amrit_Tools_History").insert(row).get();
            ToolsHistoryList register = fromHome(R.id.btn_tool1, ToolsHistoryList.class);
            TestApp.waitFor(() -> new ToolsHistoryDB(register).getToolsHistoryList().size() == 1);
            register.findViewById(R.id.sync).performClick();
            TestApp.synced();
            // The extra three seconds of main-looper time let delayed UI work after the sync run,
            // before the list still shows one row and the empty view is gone.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            RecyclerView list = register.findViewById(R.id.mListView);
            assertEquals(1, list.getAdapter().getItemCount());
            assertEquals(View.GONE, register.findViewById(R.id.empty).getVisibility());
        } finally {
            Backend.stop();
        }
    }

    @Test
    public void aToolIsAddedWithScannedBarcodeAndLinkedAssetThenEditedAndRemoved() {
        // EX-7 is seeded in VehicleDB so the linked-vehicle picker has a row at position 0.
        Amrit_Asset asset = new Amrit_Asset();
        asset.setAccount_id("acc-1");
        asset.setAsset_number("EX-7");
        asset.setAsset_name("Excavator");
        asset.setCreated_date("01-Mar-2024 09:00 AM");
        new VehicleDB(TestApp.app()).insert(asset);
        tool("T-100", "Torque wrench", "7", "111");

        ToolsList inventory = fromHome(R.id.btn_tool2, ToolsList.class);
        inventory.findViewById(R.id.fab).performClick();
        AddUpdateTools form = TestApp.next(inventory, AddUpdateTools.class);
        // The add intent is kept because TestApp.started changes once the scanner and the vehicle
        // picker are started from the form.
        Intent addIntent = TestApp.started;
        type(form, R.id.et1, "T-100");
        type(form, R.id.et2, "Grease gun");
        type(form, R.id.et3, "4");
        form.findViewById(R.id.btnInsert).performClick();
        // T-100 already exists, so its serial is refused; an empty quantity then puts an error on
        // til3.
        assertEquals(form.getString(R.string.toolExist), error(form, R.id.til1));
        type(form, R.id.et1, "T-300");
        type(form, R.id.et3, "");
        form.findViewById(R.id.btnInsert).performClick();
        assertNotNull(error(form, R.id.til3));
        type(form, R.id.et3, "4");

        form.findViewById(R.id.bar_code).performClick();
        BarcodeCaptureActivity scanner = TestApp.next(form, BarcodeCaptureActivity.class);
        type(scanner, R.id.code, "333");
        scanner.findViewById(R.id.ok).performClick();
        // Returning from the scanner delivers the typed code to the form's barcode field.
        TestApp.back(form, scanner);
        assertEquals("333", text(form, R.id.et7));

        form.findViewById(R.id.select_vehicle).performClick();
        VehicleList picker = TestApp.next(form, VehicleList.class);
        android.widget.ListView assets = picker.findViewById(R.id.list);
        assets.performItemClick(assets.getAdapter().getView(0, null, assets), 0, 0);
        TestApp.back(form, picker);
        assertEquals("EX-7", text(form, R.id.et8));

        form.findViewById(R.id.btnInsert).performClick();
        assertTrue(form.isFinishing());
        Amrit_Tools saved = new ToolsDB(inventory).getToolsByNumber("T-300");
        assertEquals("Grease gun", saved.getTool_name());
        assertEquals("333", saved.getBarcode());
        assertEquals("EX-7", saved.getLinked_vehicle());
        // A new tool is stored with status "1", together with the scanned barcode and the linked
        // asset number.
        assertEquals("1", saved.getStatus());

        shadowOf(inventory).receiveResult(addIntent, Activity.RESULT_CANCELED, null);
        RecyclerView list = inventory.findViewById(R.id.mListView);
        assertEquals(2, list.getAdapter().getItemCount());
        type(inventory, R.id.search, "grease");
        TestApp.waitFor(() -> list.getAdapter().getItemCount() == 1);

        clickRow(list, 0, 0);
        // Clicking a whole inventory row opens a popup in which item1 is hidden; order 2 opens the
        // edit form with the serial locked.
        assertTrue(!ShadowPopupMenu.getLatestPopupMenu().getMenu().findItem(R.id.item1).isVisible());
        menu(2);
        form = TestApp.next(inventory, AddUpdateTools.class);
        assertEquals("T-300", text(form, R.id.et1));
        assertTrue(!form.findViewById(R.id.et1).isEnabled());
        type(form, R.id.et3, "6");
        form.findViewById(R.id.btnUpdate).performClick();
        // Updating the quantity to 6 writes it as the tool's stock.
        assertEquals("6", stock("T-300"));

        shadowOf(inventory).receiveResult(TestApp.started, Activity.RESULT_CANCELED, null);
        // The list reloads after the result, so the search is typed again before the row is
        // tapped.
        type(inventory, R.id.search, "grease");
        RecyclerView reloaded = inventory.findViewById(R.id.mListView);
        TestApp.waitFor(() -> reloaded.getAdapter().getItemCount() == 1);
        clickRow(reloaded, 0, 0);
        menu(3);
        yes();
        List<Amrit_Tools> left = new ToolsDB(inventory).getToolsList();
        assertEquals(1, left.size());
        assertEquals("T-100", left.get(0).getSerial_number());
        // After removal, looking up the serial gives a tool with no serial number, not a null
        // object.
        assertNull(new ToolsDB(inventory).getToolsByNumber("T-300").getSerial_number());
    }

    @Test
    public void aScannedBarcodeFillsTheIssueFormOrIsReportedUnknown() {
        tool("T-100", "Torque wrench", "7", "111");
        ToolsHistoryList register = fromHome(R.id.btn_tool1, ToolsHistoryList.class);
        register.findViewById(R.id.fab).performClick();
        Check_in_Check_out form = TestApp.next(register, Check_in_Check_out.class);
        // An unknown code reports tool_not_found and leaves the serial empty; the known code 111
        // fills serial and name from the matching tool.
        scan(form, "999");
        assertEquals(form.getString(R.string.tool_not_found), dialogMessage());
        assertEquals("", text(form, R.id.et1));
        scan(form, "111");
        assertEquals("T-100", text(form, R.id.et1));
        assertEquals("Torque wrench", text(form, R.id.et2));
    }

    /**
     * Opens the scanner from the form, types the code, confirms, and brings the result back to the
     * form before idling.
     */
    private void scan(Activity form, String code) {
        form.findViewById(R.id.bar_code).performClick();
        BarcodeCaptureActivity scanner = TestApp.next(form, BarcodeCaptureActivity.class);
        type(scanner, R.id.code, code);
        scanner.findViewById(R.id.ok).performClick();
        TestApp.back(form, scanner);
        TestApp.idle();
    }
}
