/*
 * Builds a manager dashboard that shows four summaries: assets, today's inspections, work orders
 * and today's fuel. onCreateView inflates the layout, binds the views, then applies two visibility
 * filters in order: first the employee access areas, then the account access codes. After that it
 * fills every summary from the local database helpers. onResume runs the same four summary methods
 * again, so the counts are rebuilt whenever the fragment comes back to the front. Each summary
 * method reads its own lists, counts matching records in local variables and writes only the text
 * views it owns.
 */
package com.sylanex.ifactory;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.google.android.gms.common.util.ArrayUtils;
import com.google.android.material.button.MaterialButton;
import com.sylanex.ifactory.database.FuelDB;
import com.sylanex.ifactory.database.IncidentReportDB;
import com.sylanex.ifactory.database.InspectionDB;
import com.sylanex.ifactory.database.VehicleDB;
import com.sylanex.ifactory.database.WorkOrderDB;
import com.sylanex.ifactory.database.wo_database.TaskDB;
import com.sylanex.ifactory.fuel.Amrit_Fuel_Log;
import com.sylanex.ifactory.inspection.Amrit_Inspection;
import com.sylanex.ifactory.util.SharedValue;
import com.sylanex.ifactory.vehicle.Amrit_Asset;
import com.sylanex.ifactory.vehicle.VehicleList;
import com.sylanex.ifactory.workorder.Amrit_Workorder;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class FragmentManager extends Fragment {

    CardView cardView1, cardView2, cardView3;
    /**
     * The tiles hold the deployed count, the breakdown count and the ready percentage. The tv
     * groups are the asset, inspection, work order and fuel cells, filled by the summary method
     * with the same number prefix.
     */
    TextView tile1, tile2, tile3, tv1, tv2, tv3, tv4, tv5, tv11, tv12, tv13, tv14, tv21, tv22, tv23, tv24, tv25, tv31, tv32, tv33;
    MaterialButton btn_view1, btn_view2, btn_view3, btn_view4;
    /**
     * Preferences holder shared by fragmentAccessControl. It must be set before that method runs.
     */
    private com.sylanex.ifactory.util.SharedValue shared;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_manager, container, false);
        shared = new SharedValue(getActivity());

        cardView1 = v.findViewById(R.id.cardView1);
        cardView2 = v.findViewById(R.id.cardView2);
        cardView3 = v.findViewById(R.id.cardView3);

        tile1 = v.findViewById(R.id.tile1);
        tile2 = v.findViewById(R.id.tile2);
        tile3 = v.findViewById(R.id.tile3);

        btn_view1 = v.findViewById(R.id.btn_view1);
        btn_view2 = v.findViewById(R.id.btn_view2);
        btn_view3 = v.findViewById(R.id.btn_view3);
        btn_view4 = v.findViewById(R.id.btn_view4);
        // Only the first button stays visible with a click handler. The other three are hidden and
        // never wired.
        btn_view2.setVisibility(View.GONE);
        btn_view3.setVisibility(View.GONE);
        btn_view4.setVisibility(View.GONE);

        // Opens the vehicle list
        btn_view1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(getActivity(), VehicleList.class), 201);
            }
        });

        // Asset Summary
        tv1 = v.findViewById(R.id.tv1);
        tv2 = v.findViewById(R.id.tv2);
        tv3 = v.findViewById(R.id.tv3);
        tv4 = v.findViewById(R.id.tv4);
        tv5 = v.findViewById(R.id.tv5);

        // Inspection Summary
        tv11 = v.findViewById(R.id.tv11);
        tv12 = v.findViewById(R.id.tv12);
        tv13 = v.findViewById(R.id.tv13);
        tv14 = v.findViewById(R.id.tv14);

        // Work Order Summary
        tv21 = v.findViewById(R.id.tv21);
        tv22 = v.findViewById(R.id.tv22);
        tv23 = v.findViewById(R.id.tv23);
        tv24 = v.findViewById(R.id.tv24);
        tv25 = v.findViewById(R.id.tv25);

        // Fuel Summary
        tv31 = v.findViewById(R.id.tv31);
        tv32 = v.findViewById(R.id.tv32);
        tv33 = v.findViewById(R.id.tv33);

        // This must run before the account access check below. That check can only hide cards, so
        // it can narrow what this step shows but never bring back a card this step hid.
        fragmentAccessControl();

        String acc_access = new SharedValue(getActivity()).getValue("amrit_account_access", null);

        // The access list is comma-separated codes. Cards are hidden only when a non-empty list
        // lacks their code. A missing or empty value leaves the cards as they are.
        if (acc_access != null && !acc_access.equals("")) {

            // Codes are matched exactly with no trimming. For example, "1, 2" splits into "1" and
            // " 2", and only the vehicle card survives.
            List<String> myList = ArrayUtils.toArrayList(acc_access.split(","));

            boolean vehicle = myList.contains("1");
            boolean inspection = myList.contains("2");
            boolean work_order = myList.contains("3");

            if(!vehicle){
                cardView1.setVisibility(View.GONE);
            }
            if(!inspection){
                cardView2.setVisibility(View.GONE);
            }
            if(!work_order){
                cardView3.setVisibility(View.GONE);
            }
        }


        getVehicleSummary();
        getInspectionSummary();
        getWorkOrderSummary();
        getFuelSummary();

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The first display also reaches onResume, so these counts are computed again here. On
        // later resumes, such as returning from VehicleList, this is what refreshes them.
        getVehicleSummary();
        getInspectionSummary();
        getWorkOrderSummary();
        getFuelSummary();

    }





    /**
     * Applies only when the stored admin role equals "employee", ignoring case. Any other role, or
     * a missing one (default "null"), leaves card visibility unchanged. Any exception is
     * swallowed, which leaves the cards as far as they got.
     */
    public void fragmentAccessControl() {
        String admin = shared.getValue("admin", "null");
        try {
            if (admin.equalsIgnoreCase("employee")) {
                String str = shared.getValue("access_area", "null");
                // A missing access_area gives the list ["null"], which hides all three cards for
                // an employee. Matches are case-sensitive, so "Vehicle" matches but "vehicle" does
                // not.
                List<String> split = Arrays.asList(str.split(","));
                // The vehicle card accepts either the name or the code "3", and the work order
                // card either the name or "5". The inspection card accepts only the lowercase
                // name.
                if (split.contains("Vehicle") || split.contains("3")) {
                    cardView1.setVisibility(View.VISIBLE);
                } else {
                    cardView1.setVisibility(View.GONE);
                }
                if (split.contains("inspection")) {
                    cardView2.setVisibility(View.VISIBLE);
                } else {
                    cardView2.setVisibility(View.GONE);
                }
                if (split.contains("Workorder") || split.contains("5")) {
                    cardView3.setVisibility(View.VISIBLE);
                } else {
                    cardView3.setVisibility(View.GONE);
                }
            }
        }catch (Exception ex){}

    }




    private void getVehicleSummary() {
        VehicleDB db = new VehicleDB(getActivity());
        // The total shown comes from the count query, not from the list size. The other four cells
        // come from the list.
        int count = db.getVehicleCount();
        List<Amrit_Asset> asset = db.getVehicleList();
        int available = 0, not_available = 0, reserved = 0, pre_mandatory = 0;
        for (int i = 0; i < asset.size(); i++) {
            // A null status matches no case and counts as available.
            switch (asset.get(i).getStatus() == null ? "" : asset.get(i).getStatus()) {
                case "2":
                    not_available++;
                    break;
                case "3":
                    reserved++;
                    break;
                case "4":
                    pre_mandatory++;
                    break;
                case "1":
                case "Available":
                default:
                    available++;
                    break;
            }
        }
        tv1.setText("" + count);
        tv2.setText("" + available);
        tv3.setText("" + not_available);
        tv4.setText("" + reserved);
        tv5.setText("" + pre_mandatory);
    }




    private void getInspectionSummary() {
        List<Amrit_Inspection> inspection = new InspectionDB(getActivity()).getTodayInspectionData();
        // Only the sizes of the fault and incident lists are used.
        List fault = new TaskDB(getActivity()).getTodayFaultList();
        List incident = new IncidentReportDB(getActivity()).getTodayIncidentData();

        int not_safe = 0, m_r_b_d = 0, depolyed = 0, breakdown = 0;
        // A null safe_to_use, vehicle_status or deployed value simply matches nothing.
        try {
            // A vehicle marked breakdown is counted in both m_r_b_d and breakdown. An exception
            // partway through the loop keeps the counts gathered so far.
            for (Amrit_Inspection ins : inspection) {
                if (getString(R.string.no).equals(ins.getSafe_to_use())) {
                    not_safe++;
                }
                if (getString(R.string.maintenance_required).equals(ins.getVehicle_status()) || getString(R.string.breakdown).equals(ins.getVehicle_status())) {
                    m_r_b_d++;
                }
                if (ins.getDeployed() != null && ins.getDeployed().equals(getString(R.string.yes))) {
                    depolyed++;
                }
                if(getString(R.string.breakdown).equals(ins.getVehicle_status())){
                    breakdown++;
                }
            }
        } catch (Exception ex) {
        }

        // Shows today's inspection count, maintenance-or-breakdown count, fault count and incident
        // count.
        tv11.setText(inspection.size() + "");
        tv12.setText("" + m_r_b_d);
        tv13.setText("" + fault.size());
        tv14.setText("" + incident.size());

        try {
            int count = new VehicleDB(getActivity()).getVehicleCount();
            // The ready percentage is 100 minus the share of today's inspections marked not safe,
            // taken against all vehicles. Example: 2 not safe of 8 vehicles gives 25%, shown as
            // "75.00%". With zero vehicles none is counted not safe, which gives "100.00%".
            float f = count == 0 ? 0 : ((float) not_safe / (float) count) * 100;
            double v = 100.0 - f;
            tile1.setText("" + depolyed); // Total asset depolyed in work
            tile2.setText("" + breakdown); // Total asset not in work
            // Locale.ENGLISH keeps the decimal point as "." whatever the device locale.
            tile3.setText("" + String.format(Locale.ENGLISH, "%.2f", v) +"%"); // Ready Vehicle
        }catch (Exception ignore){}
    }

    private void getWorkOrderSummary() {
        WorkOrderDB db = new WorkOrderDB(getActivity());
        List<Amrit_Workorder> wo_today_list = db.getTodayWorkOrderData();
        List<Amrit_Workorder> wo_completed_list = db.getTodayCompletedWorkOrderData();
        List<Amrit_Workorder> wo_overdue_list = db.getOverDueWorkOrderData();
        // The completed cell uses the list size directly, while open and in-progress are counted
        // from today's list by status code.
        int wo_completed = wo_completed_list.size();
        int wo_open = 0;
        int wo_overdue = 0;
        int wo_progress = 0;
        int urgent = 0;
        // A null status or priority matches no case.
        try {
            for (int i = 0; i < wo_today_list.size(); i++) {
                String status = wo_today_list.get(i).getWo_status();
                String prio = wo_today_list.get(i).getWo_priority();
                // Statuses "1", "9", "10" and "11" all count as open, and "2" counts as in
                // progress. Any other status counts in neither.
                switch (status == null ? "" : status) {
                    case "1":
                    case "9":
                    case "10":
                    case "11":
                        wo_open++;
                        break;
                    case "2":
                        wo_progress++;
                        break;
                }
                // Priority is checked separately from status, so an urgent order also counts
                // toward open or in progress.
                switch (prio == null ? "" : prio) {
                    case "4":
                        urgent++;
                        break;
                }
            }


            for (int i = 0; i < wo_overdue_list.size(); i++) {
                String duedate1 = wo_overdue_list.get(i).getDue_date();
                if (duedate1 != null && !duedate1.equals("")) {
                    Calendar cal = Calendar.getInstance();
                    SimpleDateFormat s1 = new SimpleDateFormat("dd-MMM-yyyy hh:mm a", Locale.ENGLISH);
                    // Formatting now and parsing it back drops seconds, so now and the due date
                    // are compared at minute precision.
                    String current_date_ = s1.format(cal.getTime());
                    Date current_date = null;
                    Date due_date = null;
                    try {
                        current_date = s1.parse(current_date_);
                        // The due date must use the same pattern, day-abbreviated month-year then
                        // 12-hour time with AM/PM. If it does not, it stays null and the order is
                        // not counted.
                        due_date = s1.parse(duedate1);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    if (due_date != null) {
                        // Counted only when now is strictly after the due date. An order due at
                        // the current minute is not overdue.
                        if (current_date.compareTo(due_date) > 0) {
                            wo_overdue++;
                        }
                    }
                }
            }

        } catch (Exception ex) {

        }
        tv21.setText("" + wo_open);
        tv22.setText("" + wo_progress);
        tv23.setText("" + wo_completed);
        tv24.setText("" + wo_overdue);
        tv25.setText("" + urgent);
    }

    private void getFuelSummary() {
        FuelDB db = new FuelDB(getActivity());
        float litre = 0, fuel_truck_litre = 0, fuelcost = 0;
        List<Amrit_Fuel_Log> fuel = db.getTodayFuelData();
        // An unparseable quantity or cost skips the rest of that record.
        for (int i = 0; i < fuel.size(); i++) {
            try {
                String qty = fuel.get(i).getFuel_qty();
                String filling_source = fuel.get(i).getFilling_source();
                String cost = fuel.get(i).getFuel_cost();

                // Every parsed quantity adds to the total. Only records with filling source "2"
                // also add to the fuel-truck litres and cost.
                litre = litre + Float.parseFloat(qty);
                if (filling_source.equals("2")) {
                    fuel_truck_litre = fuel_truck_litre + Float.parseFloat(qty);
                    // If the cost fails to parse, the quantity has already been added to both
                    // litre totals, but no cost is added. A null filling source likewise keeps the
                    // record's litres in the total only.
                    fuelcost = fuelcost + Float.parseFloat(cost);
                }
            } catch (Exception ignored) {
            }
        }
        // Float concatenation prints whole values with one decimal, so a total of 10 shows as
        // "10.0 Ltr".
        tv31.setText(litre + " Ltr");
        tv32.setText(fuel_truck_litre + " Ltr");
        tv33.setText("" + fuelcost);
    }
}
