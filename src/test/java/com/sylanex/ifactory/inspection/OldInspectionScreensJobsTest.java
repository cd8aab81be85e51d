/*
 * Robolectric tests that save inspections straight into InspectionDB, open the Dashboard and
 * History activities, and check what their lists show. The inspection helper builds one saved row,
 * and its return value is the key the tests later pass to InspectionDB.getUpload. The reports
 * helper lays out a RecyclerView and reads the report numbers of its attached rows, in screen
 * order. Before each test, setUp settles the app, resets Backend and calls TestApp.admin.
 */
package com.sylanex.ifactory.inspection;

import static com.sylanex.ifactory.inspection.NewInspectionJobsTest.layout;
import static com.sylanex.ifactory.inspection.NewInspectionJobsTest.press;
import static com.sylanex.ifactory.inspection.NewInspectionJobsTest.vehicle;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.sylanex.ifactory.R;
import com.sylanex.ifactory.TestApp;
import com.sylanex.ifactory.database.InspectionDB;
import com.sylanex.ifactory.vehicle.Amrit_Asset;
import com.sylanex.ifactory.vehicle.VehicleList;
import com.sylanex.ifactory.workorder.CreateWorkOrder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.ArrayList;
import java.util.List;

import backend.Backend;

// The older all-inspections dashboard and the per-vehicle history, which nothing in the app starts;
// they are opened as their manifest entries allow, with the extras their callers would pass.
@RunWith(RobolectricTestRunner.class)
public class OldInspectionScreensJobsTest {

    /**
     * Set from TestApp.app() in setUp; every InspectionDB in these tests is opened on it.
     */
    private Context context;

    @Before
    public void setUp() {
        // Settling and resetting come before the context is read, so each test sees only the rows
        // it seeds itself.
        TestApp.settle();
        Backend.reset();
        context = TestApp.app();
        TestApp.admin();
    }

    /**
     * Fills in fixed values: account "acc-1", status "Good", maintenance "No", uploaded "1". Only
     * "V1" is named "Loader"; any other vehicle number gets "Crane". Repair items are written as
     * "^"-prefixed entries, as in "^Brakes^Horn".
     */
    private String inspection(String report, String vehicle, String repair, String date) {
        Amrit_Inspection inspection = new Amrit_Inspection();
        inspection.setAccount_id("acc-1");
        inspection.setReport_number(report);
        inspection.setVehicle_number(vehicle);
        inspection.setVehicleName(vehicle.equals("V1") ? "Loader" : "Crane");
        inspection.setVehicle_status("Good");
        inspection.setMaintenance_required("No");
        inspection.setRepair(repair);
        inspection.setReplace("");
        inspection.setInspection_date(date);
        inspection.setUploaded("1");
        return new InspectionDB(context).saveDashboard(inspection);
    }

    /**
     * The list is laid out first so that it has child views. Only attached children are read, so
     * the result covers only the rows the laid-out list holds.
     */
    private static List<String> reports(RecyclerView list) {
        layout(list);
        List<String> reports = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            reports.add(((TextView) list.getChildAt(i).findViewById(R.id.tv_report_number)).getText().toString());
        }
        return reports;
    }

    @Test
    public void dashboardListsEveryInspectionAndArchivesOne() {
        inspection("INSP1", "V1", "^Brakes", "01-Jan-2024 09:00 AM");
        String archived = inspection("INSP2", "V2", "", "02-Jan-2024 09:00 AM");
        Dashboard dashboard = TestApp.start(Dashboard.class);
        RecyclerView list = dashboard.findViewById(R.id.reportListView);
        // The expected order puts INSP2, dated a day later, above INSP1.
        assertEquals(List.of("INSP2", "INSP1"), reports(list));

        // Row 0 is INSP2, the row saved as archived, so its action menu is the one that item6 is
        // picked from.
        list.getChildAt(0).findViewById(R.id.action).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.item6));
        // Idling lets the confirmation dialog show before its positive button is pressed.
        TestApp.idle();
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals(List.of("INSP1"), reports(list));
        // The archived row is still found by getUpload and carries archive "1", but
        // getInspectionList no longer counts it.
        assertEquals("1", new InspectionDB(context).getUpload(archived).getArchive());
        assertEquals(1, new InspectionDB(context).getInspectionList().size());
    }

    @Test
    public void workOrderOpensForAnInspectionWithOnlyReplacements() {
        Amrit_Inspection synced = new InspectionDB(context).getUpload(inspection("INSP1", "V1", "", "01-Jan-2024 09:00 AM"));
        // The row is read back and changed to have a null repair and one replacement, so the
        // work-order item must work from replacements alone.
        synced.setRepair(null);
        synced.setReplace("^Tyre");
        new InspectionDB(context).update(synced);
        Dashboard dashboard = TestApp.start(Dashboard.class);
        RecyclerView list = dashboard.findViewById(R.id.reportListView);
        layout(list);
        list.getChildAt(0).findViewById(R.id.action).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.item3));
        // Picking item3 must start CreateWorkOrder, which is checked through the next activity the
        // dashboard started.
        assertEquals(CreateWorkOrder.class.getName(), shadowOf(dashboard).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void historyShowsOneVehiclesInspectionsAndSwitchesVehicle() {
        vehicle("V1", "Loader", "100");
        vehicle("V2", "Crane", "700");
        inspection("INSP1", "V1", "^Brakes^Horn", "01-Jan-2024 09:00 AM");
        inspection("INSP2", "V1", "", "02-Jan-2024 09:00 AM");
        inspection("INSP3", "V2", "^Hook", "03-Jan-2024 09:00 AM");
        // These are the extras a vehicle screen passes: the sender tag, the vehicle name and the
        // serial V1.
        Intent intent = new Intent(context, History.class);
        intent.putExtra("sender", "vehicle");
        intent.putExtra("vehicleName", "Loader");
        intent.putExtra("vehicleSerial", "V1");
        History history = TestApp.start(History.class, intent);
        ListView list = history.findViewById(R.id.historyView);
        // Only INSP1 and INSP2 belong to V1; INSP3 is on V2.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("V1", ((TextView) history.findViewById(R.id.serial)).getText().toString());
        View first = list.getAdapter().getView(0, null, list);
        assertEquals(" : INSP1", ((TextView) first.findViewById(R.id.tv1)).getText().toString());
        // INSP1 was saved with two repair entries, "^Brakes^Horn", and its row layout holds three
        // child views.
        assertEquals(3, ((android.view.ViewGroup) first.findViewById(R.id.layout1)).getChildCount());

        shadowOf(history).clickMenuItem(R.id.select);
        // The intent that opens VehicleList is peeked rather than consumed, so it can be handed
        // back with the result later.
        Intent pick = shadowOf(history).peekNextStartedActivity();
        VehicleList vehicles = TestApp.next(history, VehicleList.class);
        ListView rows = vehicles.findViewById(R.id.list);
        // The test does not assume the order of vehicle rows; it picks index 0 or 1, whichever
        // holds V2.
        int crane = ((Amrit_Asset) rows.getAdapter().getItem(0)).getAsset_number().equals("V2") ? 0 : 1;
        rows.performItemClick(null, crane, crane);
        // Robolectric does not deliver activity results by itself, so VehicleList's result code
        // and intent are passed back to History here.
        shadowOf(history).receiveResult(pick, shadowOf(vehicles).getResultCode(), shadowOf(vehicles).getResultIntent());
        TestApp.idle();
        assertEquals("Crane", ((TextView) history.findViewById(R.id.name)).getText().toString());
        // After the switch, only INSP3, the one V2 inspection, is listed.
        assertEquals(1, list.getAdapter().getCount());
    }
}
