/*
 * Builds a dashboard of today's fleet figures: vehicle counts by status, inspection results, work
 * order states and fuel use, each computed from its own database helper and written into text
 * views and tiles. onCreate binds the views, sets card and button visibility from the stored role
 * and access lists, then fills all four summaries. onResume fills them again, so figures changed
 * in other screens show on return. The summaries share only the view fields. Visibility is applied
 * in two passes: the employee access areas first, then the account access list, which can only
 * hide cards further.
 */
package com.sylanex.ifactory;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.cardview.widget.CardView;

import com.google.android.gms.common.util.ArrayUtils;
import com.google.android.material.button.MaterialButton;
import com.sylanex.ifactory.database.FuelDB;
import com.sylanex.ifactory.database.InspectionDB;
import com.sylanex.ifactory.database.VehicleDB;
import com.sylanex.ifactory.database.WorkOrderDB;
import com.sylanex.ifactory.database.wo_database.TaskDB;
import com.sylanex.ifactory.fuel.Amrit_Fuel_Log;
import com.sylanex.ifactory.inspection.Amrit_Inspection;
import com.sylanex.ifactory.util.BaseActivity;
import com.sylanex.ifactory.util.SharedValue;
import com.sylanex.ifactory.vehicle.Amrit_Asset;
import com.sylanex.ifactory.vehicle.VehicleList;
import com.sylanex.ifactory.workorder.Amrit_Workorder;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class KpiActivity extends BaseActivity {

    /**
     * Only btn_view1 gets a listener; the other three are hidden in onCreate.
     */
    MaterialButton btn_view1, btn_view2, btn_view3, btn_view4;
    /**
     * tv1 to tv5 hold the vehicle total and the available, reserve, deployed and breakdown counts
     * set by getVehicleSummary.
     */
    TextView tv1, tv2, tv3, tv4, tv5;
    /**
     * tv11 to tv13 receive today's inspection count, the maintenance-required count and the fault
     * count.
     */
    TextView tv11, tv12, tv13, tv14;
    /**
     * tv21 to tv25 receive the open, in-progress, closed, overdue and high-priority work order
     * counts.
     */
    TextView tv21, tv22, tv23, tv24, tv25;
    TextView tv31, tv32, tv33;

    /**
     * Tiles show deployed, breakdown, availability percentage and fault count from
     * getInspectionSummary.
     */
    TextView tile1, tile2, tile3, tile4;
    CardView cardView1, cardView2, cardView3;
    /**
     * Reads the stored "admin" role, "access_area" and "hvi_account_access" values that decide
     * what is visible.
     */
    private SharedValue shared;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_manager);
        ActionBar mActionBar = getSupportActionBar();
        mActionBar.setDisplayHomeAsUpEnabled(true);
        mActionBar.setHomeButtonEnabled(true);
        mActionBar.setTitle("KPI's");

        shared = new SharedValue(this);
        cardView1 = findViewById(R.id.cardView1);
        cardView2 = findViewById(R.id.cardView2);
        cardView3 = findViewById(R.id.cardView3);
        tile1 = findViewById(R.id.tile1);
        tile2 = findViewById(R.id.tile2);
        tile3 = findViewById(R.id.tile3);
        tile4 = findViewById(R.id.tile4);
        btn_view1 = findViewById(R.id.btn_view1);
        btn_view2 = findViewById(R.id.btn_view2);
        btn_view3 = findViewById(R.id.btn_view3);
        btn_view4 = findViewById(R.id.btn_view4);
        btn_view2.setVisibility(View.GONE);
        btn_view3.setVisibility(View.GONE);
        btn_view4.setVisibility(View.GONE);
        btn_view1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Request code 201 identifies the vehicle list result; onResume recounts the
                // figures when this screen returns.
                startActivityForResult(new Intent(KpiActivity.this, VehicleList.class), 201);
            }
        });

        // Only the employee role is restricted; other roles keep the button's layout visibility.
        // The area list is split on commas with no trimming, so an entry such as " 3" does not
        // match "3".
        if (shared.getValue("admin", "null").equalsIgnoreCase("employee")) {
            List<String> ls_access_area = Arrays.asList(shared.getValue("access_area", "null").split(","));
            if (ls_access_area.contains("Vehicle") || ls_access_area.contains("3")) {
                btn_view1.setVisibility(View.VISIBLE);
            } else {
                btn_view1.setVisibility(View.GONE);
            }
        }

        tv1 = findViewById(R.id.tv1);
        tv2 = findViewById(R.id.tv2);
        tv3 = findViewById(R.id.tv3);
        tv4 = findViewById(R.id.tv4);
        tv5 = findViewById(R.id.tv5);
        tv11 = findViewById(R.id.tv11);
        tv12 = findViewById(R.id.tv12);
        tv13 = findViewById(R.id.tv13);
        tv14 = findViewById(R.id.tv14);
        tv21 = findViewById(R.id.tv21);
        tv22 = findViewById(R.id.tv22);
        tv23 = findViewById(R.id.tv23);
        tv24 = findViewById(R.id.tv24);
        tv25 = findViewById(R.id.tv25);
        tv31 = findViewById(R.id.tv31);
        tv32 = findViewById(R.id.tv32);
        tv33 = findViewById(R.id.tv33);


        // Must run after the card views are bound. It comes before the account access check, which
        // may hide a card this call has just made visible.
        fragmentAccessControl();

        // An empty or missing account access value leaves the cards as they are. Otherwise each
        // card is hidden unless its number is listed.
        String hvi_account_access = new SharedValue(this).getValue("hvi_account_access", null);
        if (!(hvi_account_access == null || hvi_account_access.equals(""))) {
            // ArrayUtils from Play services turns the split array into an ArrayList for the
            // contains checks.
            ArrayList<String> list = ArrayUtils.toArrayList(hvi_account_access.split(","));
            if (!list.contains("1")) cardView1.setVisibility(View.GONE);
            if (!list.contains("2")) cardView2.setVisibility(View.GONE);
            if (!list.contains("3")) cardView3.setVisibility(View.GONE);
        }
        getVehicleSummary();
        getInspectionSummary();
        getWorkOrderSummary();
        getFuelSummary();

    }

    @Override
    public void onResume() {

        super.onResume();

        // Recounting here keeps the dashboard current after edits made in screens opened from it.
        getVehicleSummary();
        getInspectionSummary();
        getWorkOrderSummary();
        getFuelSummary();

    }


    /**
     * Maps each access area by name or numeric code to a card: Vehicle or 3 to cardView1,
     * Inspection or 1 to cardView2, Workorder or 5 to cardView3. A missing access_area reads as
     * "null", which matches nothing and hides all three cards for an employee. Non-employees are
     * left unchanged, and any exception is swallowed.
     */
    public void fragmentAccessControl() {
        String admin = shared.getValue("admin", "null");
        try {
            if (admin.equalsIgnoreCase("employee")) {
                List<String> ls_access_area = Arrays.asList(shared.getValue("access_area", "null").split(","));
                if (ls_access_area.contains("Vehicle") || ls_access_area.contains("3")) {
                    cardView1.setVisibility(View.VISIBLE);
                } else {
                    cardView1.setVisibility(View.GONE);
                }
                if (ls_access_area.contains("Inspection") || ls_access_area.contains("1")) {
                    cardView2.setVisibility(View.VISIBLE);
                } else {
                    cardView2.setVisibility(View.GONE);
                }
                if (ls_access_area.contains("Workorder") || ls_access_area.contains("5")) {
                    cardView3.setVisibility(View.VISIBLE);
                } else {
                    cardView3.setVisibility(View.GONE);
                }
            }
        } catch (Exception ex) {

        }
    }


    /**
     * The total comes from getVehicleCount, while the buckets come from the vehicle list, so tv1
     * is not derived by adding the buckets. For statuses "1", "2", "2", "4" and null this gives
     * available 2, reserve 2, deployed 0 and breakdown 1.
     */
    private void getVehicleSummary() {

        VehicleDB db = new VehicleDB(this);
        int vehicle = db.getVehicleCount();
        List<Amrit_Asset> list = db.getVehicleList();
        int available = 0;
        int reserve = 0;
        int deploy = 0;
        int breakDown = 0;
        for (int i = 0; i < list.size(); i++) {
            String status = list.get(i).getStatus();
            // A null status matches no case and counts as available.
            switch (status == null ? "" : status) {
                case "2":
                    reserve++;
                    break;

                case "3":
                    deploy++;
                    break;

                case "4":
                    breakDown++;
                    break;

                // unknown statuses count as available
                case "1":
                case "Available":
                default:
                    available++;
                    break;
            }
        }

        tv1.setText(vehicle + "");
        tv2.setText(available + "");
        tv3.setText(reserve + "");
        tv4.setText(deploy + "");
        tv5.setText(breakDown + "");
    }

    /**
     * Counts today's inspections against localized string resources, so the stored values must
     * match the current locale's no, yes, maintenance_required and breakdown strings. A breakdown
     * inspection adds to both maintenance_required and breakDown, so breakDown is never larger
     * than maintenance_required.
     */
    private void getInspectionSummary() {

        List<Amrit_Inspection> list = new InspectionDB(this).getTodayInspectionData();
        List<?> faultList = new TaskDB(this).getTodayFaultList();

        int unsafe_to_use = 0;
        int maintenance_required = 0;
        int breakDown = 0;
        int deploy = 0;
        try {
            for (Amrit_Inspection inspection : list) {
                // A null safe-to-use or vehicle status simply matches nothing; the totals on
                // tv11 and tv13 come from the list sizes.
                if (getString(R.string.no).equals(inspection.getSafe_to_use())) unsafe_to_use++;
                if (getString(R.string.maintenance_required).equals(inspection.getVehicle_status())
                        || getString(R.string.breakdown).equals(inspection.getVehicle_status()))
                    maintenance_required++;
                if (inspection.getDeployed() != null && inspection.getDeployed().equals(getString(R.string.yes)))
                    deploy++;
                if (getString(R.string.breakdown).equals(inspection.getVehicle_status()))
                    breakDown++;
            }
        } catch (Exception ex) {

        }
        // These views are set even when the loop above stopped early on an exception, which shows
        // partial counts.
        tv11.setText(list.size() + "");
        tv12.setText(maintenance_required + "");
        tv13.setText(faultList.size() + "");

        try {
            VehicleDB db = new VehicleDB(this);
            // Availability is 100 minus the share of today's unsafe inspections over all vehicles,
            // e.g. 3 unsafe of 40 vehicles gives 92.50%; with no vehicles it is 100.00%.
            int count = db.getVehicleCount();
            double p = 100.0 - (count == 0 ? 0 : ((float) unsafe_to_use / count) * 100);
            tile1.setText(deploy + "");
            tile2.setText(breakDown + "");
            // Locale.ENGLISH fixes the decimal separator as a dot whatever the device locale.
            tile3.setText(String.format(Locale.ENGLISH, "%.2f", p) + "%");
            tile4.setText(faultList.size() + "");
        } catch (Exception exception) {
        }


    }

    /**
     * Open counts statuses 1, 9, 10 and 11 and in-progress counts status 2; other statuses add to
     * neither. Closed comes from the size of a separate completed list, and overdue comes from a
     * third list. High priority counts priority "4" among today's work orders only.
     */
    private void getWorkOrderSummary() {

        WorkOrderDB db = new WorkOrderDB(this);
        List<Amrit_Workorder> todayWorkOrder = db.getTodayWorkOrderData();
        List<Amrit_Workorder> todayClosedWorkOrder = db.getTodayCompletedWorkOrderData();
        List<Amrit_Workorder> allOpenWorkOrders = db.getOverDueWorkOrderData();

        int open = 0;
        int WIP = 0;
        int closed = todayClosedWorkOrder.size();
        int highPriority = 0;
        int overdue = 0;

        try {
            for (int i = 0; i < todayWorkOrder.size(); i++) {
                String wo_status = todayWorkOrder.get(i).getWo_status();
                String wo_priority = todayWorkOrder.get(i).getWo_priority();
                // A null wo_status matches no case.
                switch (wo_status == null ? "" : wo_status) {
                    case "1":
                    case "9":
                    case "10":
                    case "11":
                        open++;
                        break;
                    case "2":
                        WIP++;
                        break;
                }
                if ("4".equals(wo_priority)) highPriority++;
            }

            // overdue counting only runs when the work order loop completed
            try {

                for (int i = 0; i < allOpenWorkOrders.size(); i++) {
                    String due_date = allOpenWorkOrders.get(i).getDue_date();
                    if (!(due_date == null || due_date.equals(""))) {
                        Calendar calendar = Calendar.getInstance();
                        // Due dates must use this pattern: day, three-letter English month,
                        // four-digit year, 12-hour time and AM/PM. Any other format fails to parse
                        // and is not counted.
                        SimpleDateFormat dateFormat =
                                new SimpleDateFormat("dd-MMM-yyyy hh:mm a", Locale.ENGLISH);
                        Date scheduled_date = null;
                        Date todayDate = null;
                        try {
                            // Formatting and parsing the current time drops seconds, so both sides
                            // compare at minute precision.
                            todayDate = dateFormat.parse(dateFormat.format(calendar.getTime()));
                            scheduled_date = dateFormat.parse(due_date);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        // Strictly later only: a due date equal to the current minute is not yet
                        // overdue, and an unparseable one is skipped.
                        if (scheduled_date != null && todayDate.compareTo(scheduled_date) > 0) overdue++;
                    }

                }

            } catch (Exception ignored) {
            }
        } catch (Exception ignored) {
        }


        tv21.setText(open + "");
        tv22.setText(WIP + "");
        tv23.setText(closed + "");
        tv24.setText(overdue + "");
        tv25.setText(highPriority + "");

    }

    /**
     * Sums today's fuel log entries as floats. Entries with quantity 10 from source "1" and 20
     * from source "2" costing 30 give 30.0 Liter in total, 20.0 Liter from the source and a cost
     * of 30.0.
     */
    private void getFuelSummary() {

        float total_qty = 0;
        float total_cost = 0;
        float filling_source_qty = 0;
        FuelDB db = new FuelDB(this);
        List<Amrit_Fuel_Log> list = db.getTodayFuelData();
        for (int i = 0; i < list.size(); i++) {
            try {

                String fuel_qty = list.get(i).getFuel_qty();
                String filling_source = list.get(i).getFilling_source();
                String fuel_cost = list.get(i).getFuel_cost();
                // Every fill adds to total quantity, but only source "2" fills add to the source
                // quantity and cost. A non-numeric or null field skips the rest of that record.
                total_qty = total_qty + Float.parseFloat(fuel_qty);
                if (filling_source.equals("2")) {
                    filling_source_qty = filling_source_qty + Float.parseFloat(fuel_qty);
                    total_cost = total_cost + Float.parseFloat(fuel_cost);
                }
            } catch (Exception ignored) {
            }

        }

        // Float concatenation prints at least one decimal digit, e.g. "30.0 Liter".
        tv31.setText(total_qty + " Liter");
        tv32.setText(filling_source_qty + " Liter");
        tv33.setText(total_cost + "");


    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow enabled in onCreate behaves like the back button.
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
