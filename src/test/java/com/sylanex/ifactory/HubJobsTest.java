/*
 * Robolectric tests that drive MainActivity and KpiActivity against data written through the app's
 * own database classes. Each test sets the session in SharedValue and starts a screen through
 * TestApp. It then clicks buttons or switches the pager and checks the started intent, the visible
 * views or the figures shown. The helper today writes one day's records for account acc-1 that
 * both figure tests share, and assertTodaysFigures holds the expected values for both screens.
 */
package com.sylanex.ifactory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager2.widget.ViewPager2;

import com.sylanex.ifactory.database.FuelDB;
import com.sylanex.ifactory.database.InspectionDB;
import com.sylanex.ifactory.database.VehicleDB;
import com.sylanex.ifactory.database.WorkOrderDB;
import com.sylanex.ifactory.ehs.EHS_Activity;
import com.sylanex.ifactory.fuel.Amrit_Fuel_Log;
import com.sylanex.ifactory.fuel.Fuel_Activity;
import com.sylanex.ifactory.incident_report.AcidentalReport;
import com.sylanex.ifactory.inspection.Amrit_Inspection;
import com.sylanex.ifactory.inspection.InspectionHome;
import com.sylanex.ifactory.inspection.upcoming.UpcomingInspection;
import com.sylanex.ifactory.inspection_form.ChecklistHome;
import com.sylanex.ifactory.lims.fuel_sample.FuelSampleList;
import com.sylanex.ifactory.lims.sample.SampleList;
import com.sylanex.ifactory.lube.LubeLogActivity;
import com.sylanex.ifactory.lube.schedule.LubeScheduleHome;
import com.sylanex.ifactory.meeting.MeetingList;
import com.sylanex.ifactory.meeting.upcoming.MeetingReminderActivity;
import com.sylanex.ifactory.scheduler.ScheduleHome;
import com.sylanex.ifactory.tools.ToolsHistoryList;
import com.sylanex.ifactory.tools.inventory.ToolsList;
import com.sylanex.ifactory.tyre.TyreInventory;
import com.sylanex.ifactory.util.SharedValue;
import com.sylanex.ifactory.vehicle.Amrit_Asset;
import com.sylanex.ifactory.vehicle.VehicleList;
import com.sylanex.ifactory.workorder.Amrit_Workorder;
import com.sylanex.ifactory.workorder.WorkOrderHome;
import com.sylanex.ifactory.workorder.part_request.PartApprovalActivity;
import com.sylanex.ifactory.workorder.part_request.PartIssueActivity;
import com.sylanex.ifactory.workorder.part_request.PartRequestActivity;
import com.sylanex.ifactory.workorder.request.ApprovedWorkOrder;
import com.sylanex.ifactory.workorder.request.RequestWorkOrder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import backend.Backend;

// The hub after login: the module launcher of the home tab, with its role filter and permission gate,
// and today's figures on the manager tab and the KPI screen.
@RunWith(RobolectricTestRunner.class)
public class HubJobsTest {

    // Nothing another test class left on the backend stand-in reaches this account's pulls.
    @Before
    public void setUp() {
        Backend.reset();
    }

    private MainActivity hub() {
        // Every hub start in these tests carries the login extra "App_start".
        return TestApp.start(MainActivity.class, new Intent(TestApp.app(), MainActivity.class).putExtra("login", "App_start"));
    }

    private static void assertOpens(Activity from, int button, Class<?> screen, String source) {
        from.findViewById(button).performClick();
        // getNextStartedActivity takes one intent off the queue of started screens, so each call
        // checks the screen opened by this click. A null source means the extra must be absent.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        assertEquals(source, intent.getStringExtra("source"));
    }

    @Test
    public void eachModuleButtonOpensItsScreen() {
        TestApp.admin();
        MainActivity main = hub();
        // Twenty-nine buttons in all. Several quality and lube buttons share a screen and differ
        // only in the source extra.
        assertOpens(main, R.id.btn_master1, VehicleList.class, null);
        assertOpens(main, R.id.btn_master2, ChecklistHome.class, null);
        assertOpens(main, R.id.btn_wo1, RequestWorkOrder.class, null);
        assertOpens(main, R.id.btn_wo2, ApprovedWorkOrder.class, null);
        assertOpens(main, R.id.btn_wo3, WorkOrderHome.class, null);
        assertOpens(main, R.id.btn_wo4, ScheduleHome.class, null);
        assertOpens(main, R.id.btn_ehs1, EHS_Activity.class, null);
        assertOpens(main, R.id.btn_ehs2, AcidentalReport.class, null);
        assertOpens(main, R.id.btn_inspection1, InspectionHome.class, null);
        assertOpens(main, R.id.btn_inspection2, UpcomingInspection.class, null);
        assertOpens(main, R.id.btn_fuel, Fuel_Activity.class, null);
        assertOpens(main, R.id.btn_tyre, TyreInventory.class, null);
        assertOpens(main, R.id.btn_tool1, ToolsHistoryList.class, null);
        assertOpens(main, R.id.btn_tool2, ToolsList.class, null);
        assertOpens(main, R.id.btn_meeting1, MeetingList.class, null);
        assertOpens(main, R.id.btn_meeting2, MeetingReminderActivity.class, null);
        assertOpens(main, R.id.btn_store1, PartRequestActivity.class, null);
        assertOpens(main, R.id.btn_store2, PartApprovalActivity.class, null);
        assertOpens(main, R.id.btn_store3, PartIssueActivity.class, null);
        assertOpens(main, R.id.btn_quality1, SampleList.class, "collection");
        assertOpens(main, R.id.btn_quality2, SampleList.class, "receive");
        assertOpens(main, R.id.btn_quality3, SampleList.class, "tested");
        assertOpens(main, R.id.btn_quality4, FuelSampleList.class, "collection");
        assertOpens(main, R.id.btn_quality5, FuelSampleList.class, "receive");
        assertOpens(main, R.id.btn_quality6, FuelSampleList.class, "tested");
        assertOpens(main, R.id.btn_lube1, LubeLogActivity.class, "request");
        assertOpens(main, R.id.btn_lube2, LubeLogActivity.class, "approval");
        assertOpens(main, R.id.btn_lube3, LubeLogActivity.class, "issue");
        assertOpens(main, R.id.btn_lube4, LubeScheduleHome.class, null);
    }

    @Test
    public void withoutCameraAndStorageAccessAButtonAsksForItFirst() {
        SharedValue shared = new SharedValue(TestApp.app());
        // The session is set by hand and no permission is granted, so the click meets the gate.
        shared.setValue("account_id", "acc-1");
        shared.setValue("admin", "admin");
        MainActivity main = hub();
        main.findViewById(R.id.btn_fuel).performClick();
        // Runs posted work so that the dialog is showing before it is read.
        TestApp.idle();
        assertNull(shadowOf(main).getNextStartedActivity());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.camera_storage_permission_info),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestApp.idle();
        // Accepting the dialog asks the system for access with request code 121.
        assertEquals(121, shadowOf(main).getLastRequestedPermission().requestCode);

        // Once camera and image access are granted, the same button opens its screen directly.
        shadowOf(TestApp.app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES);
        assertOpens(main, R.id.btn_fuel, Fuel_Activity.class, null);
    }

    @Test
    public void anEmployeeSeesTheModulesOfTheirAccessAreasOnly() {
        SharedValue shared = TestApp.admin();
        shared.setValue("admin", "employee");
        // With these areas, workorder shows btn_wo3 but leaves btn_wo1 and btn_wo4 hidden, and
        // incident shows btn_ehs2. The asset and checklist buttons show, although no area names
        // them.
        shared.setValue("access_area", "workorder,incident,tyre,lube_schedule");
        MainActivity main = hub();
        int[] shown = {R.id.btn_master1, R.id.btn_master2, R.id.btn_wo3, R.id.btn_ehs2, R.id.btn_tyre, R.id.btn_lube4};
        for (int id : shown) {
            assertTrue(main.findViewById(id).isShown());
        }
        // Whole sections whose areas are missing are checked as hidden, not only single buttons.
        int[] hidden = {R.id.btn_wo1, R.id.btn_wo4, R.id.btn_ehs1, R.id.btn_fuel, R.id.btn_lube1, R.id.section_ins,
                R.id.section_tool, R.id.section_store, R.id.section_meeting, R.id.section_quality, R.id.section_quality_fuel};
        for (int id : hidden) {
            assertFalse(main.findViewById(id).isShown());
        }
    }

    @Test
    public void theKpiScreenCountsAVehicleWithoutStatusAsAvailable() {
        TestApp.admin();
        Amrit_Asset asset = new Amrit_Asset();
        asset.setAccount_id("acc-1");
        asset.setAsset_number("A5");
        asset.setCreated_date(new SharedValue(TestApp.app()).getDateTime());
        new VehicleDB(TestApp.app()).insert(asset);
        KpiActivity kpi = TestApp.start(KpiActivity.class);
        // One asset stored with no status is expected on both tv1 and tv2.
        assertEquals("1", text(kpi, R.id.tv1));
        assertEquals("1", text(kpi, R.id.tv2));
    }

    // The asset card follows the Vehicle right and the inspection card the inspection right; with
    // no vehicle stored no vehicle is unsafe, so all are ready.
    @Test
    public void anEmployeesRightsPickTheManagerCardsAndNoVehiclesAreAllReady() {
        SharedValue shared = TestApp.admin();
        shared.setValue("admin", "employee");
        shared.setValue("access_area", "Vehicle,inspection");
        MainActivity main = hub();
        ((ViewPager2) main.findViewById(R.id.viewpager)).setCurrentItem(2, false);
        // Page 2 of the pager is the manager tab, and idle lets its page build before the checks.
        TestApp.idle();
        assertKpiCards(main);
        shared.setValue("access_area", "3,1");
        // The KPI screen gets the rights as "3,1" and must show the same cards.
        assertKpiCards(TestApp.start(KpiActivity.class));
    }

    private static void assertKpiCards(Activity screen) {
        assertTrue(screen.findViewById(R.id.cardView1).isShown());
        assertTrue(screen.findViewById(R.id.cardView2).isShown());
        assertFalse(screen.findViewById(R.id.cardView3).isShown());
        // Percentages are shown with two decimals and a percent sign.
        assertEquals("100.00%", text(screen, R.id.tile3));
    }

    // Today's activity of account acc-1: four assets, two inspections, three work orders, two fuel logs.
    private void today(Context context) {
        SharedValue shared = new SharedValue(context);
        // Every record uses the current date and time, so it falls on today.
        String now = shared.getDateTime();
        String[][] assets = {{"A1", "1"}, {"A2", "2"}, {"A3", "3"}, {"A4", "4"}};
        for (String[] a : assets) {
            Amrit_Asset asset = new Amrit_Asset();
            asset.setAccount_id("acc-1");
            asset.setAsset_number(a[0]);
            asset.setStatus(a[1]);
            asset.setCreated_date(now);
            new VehicleDB(context).insert(asset);
        }
        // A1 gets the only unsafe inspection, with a breakdown status, and A2 a safe one. Both are
        // marked deployed.
        String[][] inspections = {{"A1", "No", "breakdown", "yes"}, {"A2", "Yes", "ok", "yes"}};
        for (String[] i : inspections) {
            Amrit_Inspection inspection = new Amrit_Inspection();
            inspection.setAccount_id("acc-1");
            inspection.setVehicle_number(i[0]);
            inspection.setInspection_date(now);
            inspection.setSafe_to_use(i[1].equals("No") ? context.getString(R.string.no) : context.getString(R.string.yes));
            inspection.setVehicle_status(i[2].equals("breakdown") ? context.getString(R.string.breakdown) : "Good");
            inspection.setDeployed(context.getString(R.string.yes));
            new InspectionDB(context).saveDashboard(inspection);
        }
        // Each row holds wo_status, wo_priority, completion date and due date. Only the third
        // order is completed now, and only the first carries a due date, which lies in the past.
        String[][] orders = {{"1", "4", "", "01-Jan-2020 09:00 AM"}, {"2", "2", "", ""}, {"4", "1", now, ""}};
        for (String[] o : orders) {
            Amrit_Workorder order = new Amrit_Workorder();
            order.setAccount_id("acc-1");
            order.setApproved("1");
            order.setVehicle_number("A1");
            order.setCreated_date(now);
            order.setWo_status(o[0]);
            order.setWo_priority(o[1]);
            order.setCompletion_date(o[2]);
            order.setDue_date(o[3]);
            new WorkOrderDB(context).save(order);
        }
        // Each row holds quantity, filling source and cost: quantities 10 and 5, costs 900 and 0.
        String[][] fuels = {{"10", "2", "900"}, {"5", "1", "0"}};
        for (String[] f : fuels) {
            Amrit_Fuel_Log log = new Amrit_Fuel_Log();
            log.setAccount_id("acc-1");
            log.setVehicle_number("A1");
            log.setFuel_date(now);
            log.setFuel_qty(f[0]);
            log.setFilling_source(f[1]);
            log.setFuel_cost(f[2]);
            new FuelDB(context).insert(log);
        }
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void assertTodaysFigures(Activity screen) {
        assertEquals("4", text(screen, R.id.tv1));
        assertEquals("1", text(screen, R.id.tv2));
        assertEquals("1", text(screen, R.id.tv3));
        assertEquals("1", text(screen, R.id.tv4));
        assertEquals("1", text(screen, R.id.tv5));
        assertEquals("2", text(screen, R.id.tv11));
        assertEquals("1", text(screen, R.id.tv12));
        // 75.00% fits three of the four assets being ready, with A1 having the one unsafe
        // inspection.
        assertEquals("75.00%", text(screen, R.id.tile3));
        assertEquals("1", text(screen, R.id.tv21));
        assertEquals("1", text(screen, R.id.tv22));
        assertEquals("1", text(screen, R.id.tv23));
        assertEquals("1", text(screen, R.id.tv24));
        assertEquals("1", text(screen, R.id.tv25));
        // tv31 expects the total 10 + 5 = 15.0 L. The text may go on after the amount, hence
        // startsWith.
        assertTrue(text(screen, R.id.tv31).startsWith("15.0 L"));
        assertTrue(text(screen, R.id.tv32).startsWith("10.0 L"));
        // 900.0 is the cost sum 900 + 0.
        assertEquals("900.0", text(screen, R.id.tv33));
    }

    @Test
    public void theManagerTabShowsTodaysFigures() {
        TestApp.admin();
        MainActivity main = hub();
        // The records are written after the hub starts but before the manager tab is shown, and
        // they are expected on the tab once it is shown.
        today(main);
        ((ViewPager2) main.findViewById(R.id.viewpager)).setCurrentItem(2, false);
        TestApp.idle();
        assertTodaysFigures(main);
        main.findViewById(R.id.btn_view1).performClick();
        // btn_view1 on the tab opens the asset list.
        assertEquals(VehicleList.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theManagerTabCountsAVehicleWithNoStatusAsAvailable() {
        TestApp.admin();
        MainActivity main = hub();
        Amrit_Asset asset = new Amrit_Asset();
        asset.setAccount_id("acc-1");
        asset.setAsset_number("A1");
        // No status is set on this asset, so tv2 must count it.
        asset.setCreated_date(new SharedValue(main).getDateTime());
        new VehicleDB(main).insert(asset);
        ((ViewPager2) main.findViewById(R.id.viewpager)).setCurrentItem(2, false);
        TestApp.idle();
        assertEquals("1", text(main, R.id.tv2));
    }

    @Test
    public void theKpiScreenShowsTodaysFigures() {
        TestApp.admin();
        // Here the records go in through the application context before the KPI screen starts.
        today(TestApp.app());
        KpiActivity kpi = TestApp.start(KpiActivity.class);
        assertTodaysFigures(kpi);
        // The KPI screen also shows tile1 and tile2, which the manager tab check does not read.
        assertEquals("2", text(kpi, R.id.tile1));
        assertEquals("1", text(kpi, R.id.tile2));
        kpi.findViewById(R.id.btn_view1).performClick();
        assertEquals(VehicleList.class.getName(), shadowOf(kpi).getNextStartedActivity().getComponent().getClassName());
    }
}
