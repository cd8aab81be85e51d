/*
 * Drives the tyre inventory screens under Robolectric. Each test seeds assets, and sometimes
 * tyres, straight into the local databases, then opens the inventory from the main screen's tyre
 * button. From there it clicks through the add/edit form, the inspection screen, the vehicle
 * picker, the barcode screen and the row popup menus. It checks both the visible rows and what
 * TyreInventoryDB holds. The helpers keep no fields, so state passes only through the databases
 * and through the activities that TestApp.next and TestApp.back hand from one screen to the next.
 */
package com.sylanex.ifactory.tyre;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;
import com.sylanex.ifactory.MainActivity;
import com.sylanex.ifactory.R;
import com.sylanex.ifactory.TestApp;
import com.sylanex.ifactory.database.TyreInventoryDB;
import com.sylanex.ifactory.database.VehicleDB;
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
import java.util.ArrayList;
import java.util.List;

// The tyre inventory: add, edit, inspect, delete, sort and search tyres.
@RunWith(RobolectricTestRunner.class)
public class TyreJobsTest {

    @Before
    public void signIn() {
        // Runs before every test, so each one starts with the same two acc-1 assets. EX-7 is the
        // asset every seeded tyre is assigned to. DT-3 is the asset that picks and scans reassign
        // tyres to.
        TestApp.admin();
        asset("EX-7", "Excavator", "01-Mar-2024 09:00 AM");
        asset("DT-3", "Dump truck", "02-Mar-2024 09:00 AM");
    }

    /**
     * Sets only the account, number, name and creation date. The creation dates decide the
     * picker's order, so DT-3 (2 March) is row 0, ahead of EX-7 (1 March).
     */
    private static void asset(String number, String name, String created) {
        Amrit_Asset asset = new Amrit_Asset();
        asset.setAccount_id("acc-1");
        asset.setAsset_number(number);
        asset.setAsset_name(name);
        asset.setCreated_date(created);
        new VehicleDB(TestApp.app()).insert(asset);
    }

    /**
     * Everything is fixed except number, maker and creation date: condition and status "1", mount
     * status "2", the Spare position and assignment to EX-7. The sort and search tests vary only
     * those three values.
     */
    private static void tyre(String number, String maker, String created) {
        Amrit_Tyre_Inventory tyre = new Amrit_Tyre_Inventory();
        tyre.setAccount_id("acc-1");
        tyre.setTyre_number(number);
        tyre.setTyre_size("295/80R22.5");
        tyre.setTyre_type("Radial");
        tyre.setManufacturer(maker);
        tyre.setTyre_condition("1");
        tyre.setTyre_status("1");
        tyre.setAxle_position("Spare");
        tyre.setMount_status("2");
        tyre.setKm_run("1000");
        tyre.setKm_limit("50000");
        tyre.setTread_depth("9");
        tyre.setVehicle_assign("EX-7");
        tyre.setVehicle_name("Excavator");
        tyre.setCreated_date(created);
        new TyreInventoryDB(TestApp.app()).insert(tyre);
    }

    /**
     * Opens the inventory the way a user does, so TestApp.next receives the TyreInventory that the
     * tyre button started.
     */
    private TyreInventory inventory() {
        MainActivity main = TestApp.start(MainActivity.class);
        main.findViewById(R.id.btn_tyre).performClick();
        return TestApp.next(main, TyreInventory.class);
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Reads one text view from every adapter row by creating and binding a fresh holder for each
     * position instead of using on-screen children. Rows outside the laid-out area are read too,
     * and view type 0 is used for all of them.
     */
    private static List<String> rows(TyreInventory inventory, int id) {
        TestApp.idle();
        RecyclerView list = inventory.findViewById(R.id.oListView);
        List<String> texts = new ArrayList<>();
        RecyclerView.Adapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, 0);
            adapter.bindViewHolder(holder, i);
            texts.add(((TextView) holder.itemView.findViewById(id)).getText().toString());
        }
        return texts;
    }

    /**
     * Picks a row's popup item by its menu order rather than its id. The tests use order 1 for
     * inspection, 2 for edit and 3 for delete. An order that is not present fails the test.
     */
    private static void rowMenu(TyreInventory inventory, int position, int order) {
        TestApp.idle();
        RecyclerView list = inventory.findViewById(R.id.oListView);
        // findViewHolderForAdapterPosition returns null for rows that are not laid out, so
        // position must be a row on screen.
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.action).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        for (int i = 0; i < popup.getMenu().size(); i++) {
            MenuItem item = popup.getMenu().getItem(i);
            if (item.getOrder() == order) {
                // The popup is never really shown, so the click listener is fetched from the
                // shadow and called directly.
                shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(item);
                TestApp.idle();
                return;
            }
        }
        throw new AssertionError("no item " + order);
    }

    /**
     * Taps the asset at the given position in the VehicleList picker, then returns so the picker's
     * result reaches the form. With the seeded assets, position 0 is DT-3.
     */
    private void pickVehicle(Activity form, int position) {
        form.findViewById(R.id.select_vehicle).performClick();
        VehicleList picker = TestApp.next(form, VehicleList.class);
        ListView assets = picker.findViewById(R.id.list);
        assets.performItemClick(assets.getAdapter().getView(position, null, assets), position, position);
        TestApp.back(form, picker);
    }

    /**
     * Types the code into the barcode screen and presses ok, then returns so that screen's result
     * is delivered to the form that opened it.
     */
    private void scan(Activity form, int button, String code) {
        form.findViewById(button).performClick();
        BarcodeCaptureActivity scanner = TestApp.next(form, BarcodeCaptureActivity.class);
        type(scanner, R.id.code, code);
        scanner.findViewById(R.id.ok).performClick();
        TestApp.back(form, scanner);
    }

    @Test
    public void tyresAreAddedWithOrWithoutAVehicleAndListed() {
        TyreInventory inventory = inventory();
        inventory.findViewById(R.id.fab).performClick();
        TyreAddUpdate form = TestApp.next(inventory, TyreAddUpdate.class);
        // The scanned code lands in the tyre-number field et1.
        scan(form, R.id.bar_code_tyre, "TY-10");
        assertEquals("TY-10", text(form, R.id.et1));
        type(form, R.id.et2, "295/80R22.5");
        // With only number and size filled in, the save is refused: til3 shows an error and the
        // form stays open.
        form.findViewById(R.id.insert_btn).performClick();
        assertNotNull(((TextInputLayout) form.findViewById(R.id.til3)).getError());
        assertFalse(form.isFinishing());

        type(form, R.id.et3, "Radial");
        type(form, R.id.et5, "12000");
        type(form, R.id.et6, "40000");
        type(form, R.id.et7, "8");
        // The two spinner selections below are saved as condition "2" (index 1) and axle position
        // "Rear left outer" (index 2).
        type(form, R.id.et8, "Michelin");
        ((Spinner) form.findViewById(R.id.sp_cond)).setSelection(1);
        ((Spinner) form.findViewById(R.id.sp_position)).setSelection(2);
        form.findViewById(R.id.button2).performClick();
        pickVehicle(form, 0);
        form.findViewById(R.id.insert_btn).performClick();
        assertTrue(form.isFinishing());
        TestApp.back(inventory, form);

        // The second tyre has only number, size and type and no vehicle, yet it still saves and
        // closes the form.
        inventory.findViewById(R.id.fab).performClick();
        form = TestApp.next(inventory, TyreAddUpdate.class);
        type(form, R.id.et1, "TY-2");
        type(form, R.id.et2, "11R22.5");
        type(form, R.id.et3, "Bias");
        form.findViewById(R.id.insert_btn).performClick();
        assertTrue(form.isFinishing());
        TestApp.back(inventory, form);

        // Starts from the first row and replaces it with the row numbered TY-10, so the checks do
        // not depend on getTireList's order.
        Amrit_Tyre_Inventory saved = new TyreInventoryDB(inventory).getTireList().get(0);
        for (Amrit_Tyre_Inventory t : new TyreInventoryDB(inventory).getTireList()) {
            if (t.getTyre_number().equals("TY-10")) {
                saved = t;
            }
        }
        assertEquals("2", saved.getTyre_condition());
        assertEquals("1", saved.getTyre_status());
        assertEquals("Rear left outer", saved.getAxle_position());
        assertEquals("2", saved.getMount_status());
        assertEquals("acc-1", saved.getCreated_by());
        // The picked vehicle is shown as "number - name" in the third column.
        assertEquals(2, rows(inventory, R.id.tv1).size());
        assertTrue(rows(inventory, R.id.tv3).contains("DT-3 - Dump truck"));
        assertTrue(rows(inventory, R.id.tv4).contains("Need Attention"));
    }

    @Test
    public void theInventoryIsSortedByTyreNumberAndSearched() {
        // Creation dates differ from tyre-number order, so the default order and the sorted order
        // can be told apart.
        tyre("TY-2", "Michelin", "03-Mar-2024 09:00 AM");
        tyre("TY-10", "Bridgestone", "01-Mar-2024 09:00 AM");
        tyre("TY-1", "Apollo", "02-Mar-2024 09:00 AM");
        TyreInventory inventory = inventory();
        // By default rows are newest first by creation date: TY-2 (3 Mar), TY-1 (2 Mar), TY-10 (1
        // Mar).
        assertEquals(List.of("TY-2", "TY-1", "TY-10"), rows(inventory, R.id.tv1));

        // Sort option 1 gives TY-10, TY-2, TY-1, which is the numeric part descending (10, 2, 1).
        // Plain string order would put TY-2 or TY-1 first instead.
        inventory.findViewById(R.id.imgSort).performClick();
        TestApp.idle();
        ListView options = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        options.performItemClick(options.getAdapter().getView(1, null, options), 1, 1);
        assertEquals(List.of("TY-10", "TY-2", "TY-1"), rows(inventory, R.id.tv1));

        // The search matches the manufacturer regardless of case, so "michelin" keeps only TY-2.
        // The row count is polled with waitFor before rows are read.
        type(inventory, R.id.search, "michelin");
        RecyclerView list = inventory.findViewById(R.id.oListView);
        TestApp.waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertEquals(List.of("TY-2"), rows(inventory, R.id.tv1));
        // Clearing the search brings all three tyres back.
        type(inventory, R.id.search, "");
        TestApp.waitFor(() -> list.getAdapter().getItemCount() == 3);
    }

    @Test
    public void aTyreIsEditedThenInspectedAndReassigned() {
        tyre("TY-2", "Michelin", "03-Mar-2024 09:00 AM");
        TyreInventory inventory = inventory();
        // Order 2 opens the edit form prefilled from the stored tyre, with the spinner already on
        // Spare.
        rowMenu(inventory, 0, 2);
        TyreAddUpdate form = TestApp.next(inventory, TyreAddUpdate.class);
        assertEquals("TY-2", text(form, R.id.et1));
        assertEquals("Spare", ((Spinner) form.findViewById(R.id.sp_position)).getSelectedItem());
        type(form, R.id.et10, "450");
        ((Spinner) form.findViewById(R.id.sp_status)).setSelection(1);
        // sp_status index 1 is stored as status "2". The vehicle name stays Excavator because
        // editing here leaves the assignment alone.
        form.findViewById(R.id.update_btn).performClick();
        assertTrue(form.isFinishing());
        TestApp.back(inventory, form);
        Amrit_Tyre_Inventory tyre = new TyreInventoryDB(inventory).getTireList().get(0);
        assertEquals("450", tyre.getTyre_cost());
        assertEquals("2", tyre.getTyre_status());
        assertEquals("Excavator", tyre.getVehicle_name());

        // Order 1 opens the inspection screen for the same tyre, which shows its number in tv1.
        rowMenu(inventory, 0, 1);
        TyreInspection inspection = TestApp.next(inventory, TyreInspection.class);
        assertEquals("TY-2", text(inspection, R.id.tv1));
        type(inspection, R.id.et1, "26000");
        // An empty tread depth in et2 blocks the update and sets an error on til2.
        type(inspection, R.id.et2, "");
        inspection.findViewById(R.id.update_btn).performClick();
        assertNotNull(((TextInputLayout) inspection.findViewById(R.id.til2)).getError());
        type(inspection, R.id.et2, "4");
        // A code that matches no asset brings up a dialog with the vehicleNotFound message.
        // Scanning DT-3 afterwards assigns that asset.
        scan(inspection, R.id.bar_code, "NOPE-1");
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(inspection.getString(R.string.vehicleNotFound), message.getText().toString());
        scan(inspection, R.id.bar_code, "DT-3");
        ((Spinner) inspection.findViewById(R.id.sp_cond)).setSelection(2);
        // Condition index 2 is stored as "3". After button1 and the update, the mount status
        // changes from "2" to "1".
        inspection.findViewById(R.id.button1).performClick();
        inspection.findViewById(R.id.update_btn).performClick();
        assertTrue(inspection.isFinishing());
        TestApp.back(inventory, inspection);

        tyre = new TyreInventoryDB(inventory).getTireList().get(0);
        assertEquals("26000", tyre.getKm_run());
        assertEquals("4", tyre.getTread_depth());
        assertEquals("3", tyre.getTyre_condition());
        assertEquals("1", tyre.getMount_status());
        assertEquals(List.of("DT-3 - Dump truck"), rows(inventory, R.id.tv3));
        // Condition "3" is displayed as "Damaged" in the fourth column.
        assertEquals(List.of("Damaged"), rows(inventory, R.id.tv4));
    }

    @Test
    public void aTyreDeletedFromSearchResultsStaysGoneWhenTheSearchIsCleared() {
        tyre("TY-2", "Michelin", "03-Mar-2024 09:00 AM");
        tyre("TY-3", "Apollo", "02-Mar-2024 09:00 AM");
        TyreInventory inventory = inventory();
        // The opening sync reloads the list once it has ended.
        TestApp.synced();
        // Advancing the main looper three seconds lets delayed work posted by that reload run
        // before the search begins.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        RecyclerView list = inventory.findViewById(R.id.oListView);
        type(inventory, R.id.search, "michelin");
        TestApp.waitFor(() -> list.getAdapter().getItemCount() == 1);
        // Order 3 asks for confirmation first. The positive button deletes TY-2, the only row left
        // by the filter.
        rowMenu(inventory, 0, 3);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestApp.idle();
        type(inventory, R.id.search, "");
        // Only TY-3 comes back once the filter is cleared, so the delete removed TY-2 from the
        // full list and not just from the filtered view.
        TestApp.waitFor(() -> list.getAdapter().getItemCount() > 0);
        assertEquals(List.of("TY-3"), rows(inventory, R.id.tv1));
    }

    @Test
    public void adminsDeleteTyresAndEmployeesCannot() {
        tyre("TY-2", "Michelin", "03-Mar-2024 09:00 AM");
        tyre("TY-3", "Apollo", "02-Mar-2024 09:00 AM");
        TyreInventory inventory = inventory();
        // Row 0 is TY-2, the newest tyre, so the admin's delete leaves TY-3 both on screen and in
        // the database.
        rowMenu(inventory, 0, 3);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestApp.idle();
        assertEquals(List.of("TY-3"), rows(inventory, R.id.tv1));
        assertEquals(1, new TyreInventoryDB(inventory).getTireList().size());

        // The stored "admin" value is changed to "employee" and the inventory is reopened, so the
        // popup reflects that role.
        TestApp.admin().setValue("admin", "employee");
        inventory = inventory();
        RecyclerView list = inventory.findViewById(R.id.oListView);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.action).performClick();
        // For that role, delete (item3) stays in the menu but is hidden.
        assertFalse(ShadowPopupMenu.getLatestPopupMenu().getMenu().findItem(R.id.item3).isVisible());
    }
}
