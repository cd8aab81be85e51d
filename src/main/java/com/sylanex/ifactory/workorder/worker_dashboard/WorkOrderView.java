/*
 * Shows one work order to a worker: its header, a two-page tab view of description and remarks,
 * and a chip that times labor on the order. The order's row id arrives as an intent extra and is
 * stored in the static CreateWorkOrder fields, which every database call here and the pages read.
 * Opening the screen and tapping edit both start a network task sync, and when it ends the
 * description page's tasks are refreshed. Starting and stopping the timer creates the user's labor
 * row if needed; on stop it logs the minutes and adds them to that row's time and cost, while
 * calculateTotalCost rolls parts, labor, additional costs and tax up into the order.
 */
package com.sylanex.ifactory.workorder.worker_dashboard;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.SystemClock;
import android.view.View;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.gms.common.util.ArrayUtils;
import com.google.android.material.chip.Chip;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.sylanex.ifactory.R;
import com.sylanex.ifactory.database.SettingDB;
import com.sylanex.ifactory.database.TeamDB;
import com.sylanex.ifactory.database.WorkOrderDB;
import com.sylanex.ifactory.database.wo_database.AdditionalCostDB;
import com.sylanex.ifactory.database.wo_database.LaborDB;
import com.sylanex.ifactory.database.wo_database.TaskDB;
import com.sylanex.ifactory.database.wo_database.TimeLogDB;
import com.sylanex.ifactory.database.wo_database.WoPartsDB;
import com.sylanex.ifactory.model.Amrit_Setting;
import com.sylanex.ifactory.team_managemant.Amrit_Team;
import com.sylanex.ifactory.util.BaseActivity;
import com.sylanex.ifactory.util.NetworkCheck;
import com.sylanex.ifactory.util.SharedValue;
import com.sylanex.ifactory.workorder.Amrit_Workorder;
import com.sylanex.ifactory.workorder.CreateWorkOrder;
import com.sylanex.ifactory.workorder.additional_cost.Amrit_WO_Additional_Cost;
import com.sylanex.ifactory.workorder.labor.Amrit_WO_Labor;
import com.sylanex.ifactory.workorder.wo_model.Amrit_WO_TimeLog;
import com.sylanex.ifactory.workorder.wo_parts.Amrit_WO_Parts;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;

public class WorkOrderView extends BaseActivity {
    SharedValue shared;
    private String account_id;
    WorkerDashboardFragment workerDashboardFragment;

    /**
     * True while the timer is idle. The chip click flips it on each start and stop, and
     * onBackPressed only lets the screen close while it is true.
     */
    private boolean timerFlag = true;
    /**
     * Chip that shows the running time; clicking it starts or stops the labor timer.
     */
    Chip timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.workorder_view);
        shared = new SharedValue(this);
        account_id = shared.getValue("account_id", null);
        // Later lookups and the pages use these static fields, so they must be set before anything
        // below reads the order. The source is set to "update" because this is an existing order.
        CreateWorkOrder.wo_row_id = getIntent().getStringExtra("wo_row_id");
        CreateWorkOrder.source = "update";
        timer = findViewById(R.id.timer);

        Chronometer chronometer = findViewById(R.id.chronometer);
        TabLayout tabLayout = findViewById(R.id.tabs);
        ViewPager2 viewPager = findViewById(R.id.viewpager);
        ViewPagerFragmentAdapter fragmentAdapter = new ViewPagerFragmentAdapter(this);
        viewPager.setAdapter(fragmentAdapter);
        // Two tabs, labelled to match the adapter's pages: 0 is the description and 1 the remarks.
        TabLayoutMediator mediator = new TabLayoutMediator(tabLayout, viewPager, new TabLayoutMediator.TabConfigurationStrategy() {
            @Override
            public void onConfigureTab(@NonNull TabLayout.Tab tab, int position) {
                if (position == 0) {
                    tab.setText(R.string.description);
                } else if (position == 1) {
                    tab.setText(R.string.remark);
                }
            }
        });
        mediator.attach();

        TextView tvVehicleNumber = findViewById(R.id.tv_vehicle_number);
        TextView tvWoNumber = findViewById(R.id.tv_wo_number);
        ImageView edit = findViewById(R.id.edit_workorder);
        ImageView priority = findViewById(R.id.img_priority);

        WorkOrderDB orderDB = new WorkOrderDB(this);
        // Loads the order by its row id; its vehicle number is also copied into the shared static
        // field.
        Amrit_Workorder workorder = orderDB.getWoModelByID(CreateWorkOrder.wo_row_id);
        CreateWorkOrder.wo_vehicle_number = workorder.getVehicle_number();
        tvVehicleNumber.setText(workorder.getVehicle_number());
        tvWoNumber.setText(workorder.getWo_number());

        String priorityValue = workorder.getWo_priority();
        // Priority codes 1 to 4 pick green, yellow, light red and red icons; any other value keeps
        // the layout's default image.
        if (priorityValue.equals("1")) {
            priority.setImageDrawable(getResources().getDrawable(R.drawable.ic_priority_green));
        } else if (priorityValue.equals("2")) {
            priority.setImageDrawable(getResources().getDrawable(R.drawable.ic_priority_yellow));
        } else if (priorityValue.equals("3")) {
            priority.setImageDrawable(getResources().getDrawable(R.drawable.ic_priority_red_lite));
        } else if (priorityValue.equals("4")) {
            priority.setImageDrawable(getResources().getDrawable(R.drawable.ic_priority_red));
        }

        edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                syncData();
            }
        });

        // Syncs once on open; the edit icon triggers the same sync again.
        syncData();

        chronometer.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
            @Override
            public void onChronometerTick(Chronometer chronometer) {
                // Elapsed time since the start, rebuilt into an unpadded h:m:s text. Example:
                // 3,725,000 ms gives 3725 s, which is 1 hour, 2 minutes and 5 seconds, so the text
                // is "1:2:5". Hours are shown modulo 24.
                long time = SystemClock.elapsedRealtime() - chronometer.getBase();

                long mTime = time / 1000;

                long hours = (mTime / 60) / 60;
                long minutes = (mTime / 60) % 60;
                long seconds = mTime % 60;

                String s = hours % 24 + ":" + minutes + ":" + seconds;
                chronometer.setText(s);
                // The chip mirrors the chronometer, and the stop branch parses this chip text back
                // into minutes, so the format here and the split there must match.
                timer.setText(s);
            }
        });

        //controle back button click
        LinearLayout backBtnLayout = findViewById(R.id.btn_back);
        backBtnLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        timer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LaborDB laborDB = new LaborDB(WorkOrderView.this);
                // Looks up this user's labor row on the order. One is created on the first click,
                // so the stop branch has a row to read the name from and to update.
                List<Amrit_WO_Labor> laborList = laborDB.getLaborBuUserId(shared.getUserID(), CreateWorkOrder.wo_row_id);
                if (laborList.size() == 0) {
                    // Insert new labor
                    Amrit_WO_Labor laborModel = new Amrit_WO_Labor();
                    laborModel.setAccount_id(account_id);
                    laborModel.setWo_id(CreateWorkOrder.wo_row_id);
                    laborModel.setUser_id(shared.getUserID());
                    laborModel.setLabor_note("");
                    laborModel.setAdded_date(shared.getDateTime());
                    laborModel.setAdded_by(shared.getUserID());
                    TeamDB teamDB = new TeamDB(WorkOrderView.this);
                    Amrit_Team team = teamDB.getTeamModelByUserID(shared.getUserID());
                    // Falls back to an empty labor name when the team record has no name.
                    if (team.getName() != null) {
                        laborModel.setLabor_name(team.getName());
                    } else {
                        laborModel.setLabor_name("");
                    }

                    laborDB.insert(laborModel);
                }
                if (timerFlag) {
                    // Setting the base to the current elapsed time resets the count to zero on
                    // every start.
                    chronometer.setBase(SystemClock.elapsedRealtime());
                    chronometer.start();
                    timerFlag = false;
                    timer.setChipIcon(getResources().getDrawable(R.drawable.ic_timer_stop));
                } else {
                    // Reads hours and minutes back from the displayed text and drops the seconds:
                    // "1:2:5" gives 1 × 60 + 2 = 62 minutes.
                    ArrayList<String> timerValue = ArrayUtils.toArrayList(timer.getText().toString().split("\\:"));
                    String hours = timerValue.get(0);
                    String minutes = timerValue.get(1);
                    int totalMinutes = Integer.parseInt(hours) * 60 + Integer.parseInt(minutes);
                    // Runs shorter than one minute give 0 and are not saved, but the timer still
                    // stops and resets below.
                    if (totalMinutes > 0) {
                        Toast.makeText(WorkOrderView.this, R.string.time_log_saved, Toast.LENGTH_SHORT).show();
                        // The time log entry is written first, then the minutes are added to the
                        // labor row.
                        setTimeLog(laborList.get(0).getLabor_name(), totalMinutes);
                        insertLaborTableTime(totalMinutes);
                    }
                    chronometer.stop();
                    timerFlag = true;
                    timer.setChipIcon(getResources().getDrawable(R.drawable.ic_timer_start));
                    // Replaces the time text with the start label once the timer is stopped.
                    timer.setText(R.string.start_timer);
                }
            }
        });
    }

    /**
     * Pager with two pages. It keeps the page 0 fragment in workerDashboardFragment so syncData
     * can refresh that page's tasks once a sync ends.
     */
    private class ViewPagerFragmentAdapter extends FragmentStateAdapter{

        ViewPagerFragmentAdapter( FragmentActivity fragmentActivity ) {
            super( fragmentActivity );
        }

        @NonNull
        @Override
        public Fragment createFragment( int position ) {
            switch (position) {
                case 0:
                    workerDashboardFragment = new WorkerDashboardFragment();
                    return workerDashboardFragment;
                case 1:
                    return new RemarkFragment();
            }
            // Fallback for positions other than 0 and 1, which a count of 2 never produces.
            return new WorkerDashboardFragment();
        }

        @Override
        public int getItemCount() {
            return 2;
        }

    }



    /**
     * Adds the new minutes to the user's stored labor time and recomputes the labor cost from the
     * whole total at the row's hourly rate. Example: 30 stored plus 62 new gives 92 minutes, or
     * 1.5333 hours, and at rate 20 a cost of "30.67". With no rate the cost is written as "0.00";
     * with no labor row nothing changes.
     */
    private void insertLaborTableTime(int totalMinutes) {

        LaborDB laborDB = new LaborDB(WorkOrderView.this);
        List<Amrit_WO_Labor> list = laborDB.getLaborBuUserId(shared.getUserID(), CreateWorkOrder.wo_row_id);
        if (list.size() > 0) {
            if (list.get(0).getLabor_time() != null && !list.get(0).getLabor_time().isEmpty())
                totalMinutes = totalMinutes + Integer.parseInt(list.get(0).getLabor_time());
            float floatHour = (float) totalMinutes / 60;
            float calculatedCost = 0;
            if (list.get(0).getLabor_rate() != null && !list.get(0).getLabor_rate().isEmpty()) {
                float rate = Float.parseFloat(list.get(0).getLabor_rate());
                calculatedCost = floatHour * rate;
            }
            // Updates the full row fetched by its id, changing only its time and cost.
            Amrit_WO_Labor laborModel = laborDB.getLaborModelById(list.get(0).getmId());
            laborModel.setLabor_time(totalMinutes + "");
            laborModel.setLabor_cost(""+String.format(Locale.ENGLISH,"%.2f",calculatedCost));

            laborDB.update(laborModel);
        }

    }

    /**
     * Records one timer run as a time log entry for the current user, holding the given minutes
     * and the fixed type "2".
     */
    private void setTimeLog(String userName, int totalMinutes) {

        Amrit_WO_TimeLog timeLog = new Amrit_WO_TimeLog();
        timeLog.setAccount_id(account_id);
        timeLog.setWo_id(CreateWorkOrder.wo_row_id);
        timeLog.setUser_id(shared.getUserID());
        timeLog.setUser_name(userName);
        timeLog.setType("2");
        timeLog.setDuration(totalMinutes + "");
        timeLog.setAdded_date(shared.getDateTime());
        timeLog.setAdded_by(shared.getUserID());

        TimeLogDB timeLogDB = new TimeLogDB(WorkOrderView.this);
        timeLogDB.insert(timeLog);
    }

    /**
     * Sums the order's part costs, its labor costs and minutes, and its additional costs, then
     * adds tax on the categories the first settings row enables. Example: parts 100, labor 50,
     * additional 10 and tax 10 with tax on parts and labor give tax_value (100 + 50) × 10 / 100 =
     * 15 and a total of 175. The results are written to the order with two decimals unless
     * screenType is "1", in which case nothing is stored.
     */
    public void calculateTotalCost(String screenType) {

        WoPartsDB woPartDB = new WoPartsDB(WorkOrderView.this);
        List<Amrit_WO_Parts> woPartsList = woPartDB.getPartsWOList(CreateWorkOrder.wo_row_id);

        float total_parts_cost = 0;
        for (int i = 0; i < woPartsList.size(); i++) {

            String cost = woPartsList.get(i).getTotal_cost();
            total_parts_cost = total_parts_cost + Float.parseFloat(cost);
        }
        LaborDB laborDB = new LaborDB(WorkOrderView.this);
        List<Amrit_WO_Labor> laborList = laborDB.getLaborWOList(CreateWorkOrder.wo_row_id);
        float labor_cost = 0;
        int labor_time = 0;
        for (int i = 0; i < laborList.size(); i++) {
            String l_time = laborList.get(i).getLabor_time();
            String cost = laborList.get(i).getLabor_cost();

            // Labor rows may lack a time or a cost, so blanks are skipped. Part and additional
            // costs are parsed directly and must hold numbers.
            if (cost != null && !cost.equals("")) {
                labor_cost = labor_cost + Float.parseFloat(cost);
            }
            if (l_time != null && !l_time.equals("")) {
                labor_time = labor_time + Integer.parseInt(l_time);
            }

        }

        AdditionalCostDB additionalCostDB = new AdditionalCostDB(WorkOrderView.this);
        List<Amrit_WO_Additional_Cost> additionalCostList = additionalCostDB.getAdditionalCostList(CreateWorkOrder.wo_row_id);

        float addition_cost = 0;
        for (int i = 0; i < additionalCostList.size(); i++) {

            String cost = additionalCostList.get(i).getCost();
            addition_cost = addition_cost + Float.parseFloat(cost);
        }

        SettingDB settingDB = new SettingDB(WorkOrderView.this);
        List<Amrit_Setting> sList = settingDB.getSettings();

        // With no settings row, tax stays 0 and the grand total is the plain sum of parts, labor
        // and additional costs.
        float total_wo_cost = 0, tax_value = 0, tax = 0;
        if (sList.size() > 0) {
            if (sList.get(0).getTax() != null) {
                tax = Float.parseFloat(sList.get(0).getTax());
            }
            // Each flag equal to "1" adds its category to the taxed base, and tax is a percentage
            // applied once to that base.
            if (sList.get(0).getTax_on_parts() != null && sList.get(0).getTax_on_parts().equals("1")) {
                tax_value = total_parts_cost;
            }
            if (sList.get(0).getTax_on_labor() != null && sList.get(0).getTax_on_labor().equals("1")) {
                tax_value = tax_value + labor_cost;
            }
            if (sList.get(0).getTax_on_other() != null && sList.get(0).getTax_on_other().equals("1")) {
                tax_value = tax_value + addition_cost;
            }
            tax_value = (tax_value * tax) / 100;
        }
        total_wo_cost = total_parts_cost + labor_cost + addition_cost + tax_value;

        if (!screenType.equals("1")) {
            WorkOrderDB workOrderDB = new WorkOrderDB(WorkOrderView.this);
            Amrit_Workorder workorderModel = workOrderDB.getWoModelByID(CreateWorkOrder.wo_row_id);
            workorderModel.setTotal_time(labor_time + "");
            workorderModel.setTotal_parts_cost(""+String.format(Locale.ENGLISH,"%.2f",total_parts_cost));
            workorderModel.setTotal_labor_cost(""+String.format(Locale.ENGLISH,"%.2f",labor_cost));
            workorderModel.setAdditional_cost(""+String.format(Locale.ENGLISH,"%.2f",addition_cost));
            workorderModel.setTax_value(""+String.format(Locale.ENGLISH,"%.2f",tax_value));
            workorderModel.setTax(""+String.format(Locale.ENGLISH,"%.2f",tax));
            workorderModel.setTotal_wo_cost(""+String.format(Locale.ENGLISH,"%.2f",total_wo_cost));
            workOrderDB.update(workorderModel);
        }
    }

    /**
     * Starts a task sync for this order and shows a blocking spinner. It then waits for the sync
     * to finish, checking every 2 seconds, before refreshing the task list.
     */
    private void syncData() {
        NetworkCheck networkCheck = new NetworkCheck(WorkOrderView.this);
        if (networkCheck.isNetworkAvailable()) {
            // The dialog cannot be cancelled, so the user waits until the poll below sees the sync
            // end. It is also kept in syncDialog.
            final ProgressDialog ringProgressDialog = ProgressDialog.show(WorkOrderView.this, getResources().getString(R.string.pleaseWait), getString(R.string.cloudsync), true);
            ringProgressDialog.setCancelable(false);
            ringProgressDialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.my_progress_indeterminate));
            ringProgressDialog.show();
            syncDialog = ringProgressDialog;
            TaskDB taskDB = new TaskDB(WorkOrderView.this);
            // taskSyncWO returns the executor that runs the sync; the end of the sync is detected
            // by polling, not by a callback.
            final ExecutorService sync = taskDB.taskSyncWO(CreateWorkOrder.wo_row_id);

            // A 2-second countdown that restarts itself in onFinish until isTerminated is true.
            // For an ExecutorService this happens only after shutdown, once all its tasks have
            // finished. The timer is kept in syncTimer.
            syncTimer = new CountDownTimer(2 * 1000, 1000) {
                public void onTick(long millisUntilFinished) {

                }

                public void onFinish() {
                    if (!sync.isTerminated()) {
                        start();
                    } else if (ringProgressDialog.isShowing()) {
                        ringProgressDialog.dismiss();
                        // The page 0 fragment may not have been created yet, hence the null check.
                        if (workerDashboardFragment != null) {
                            workerDashboardFragment.setTaskData();
                        }
                    }
                }
            }.start();
        } else {
            // Without a network no sync starts, and the user only sees an information dialog.
            MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(WorkOrderView.this);
            builder.setMessage(R.string.internet_connection_info);
            builder.setTitle(R.string.no_internet_connection);
            builder.setIcon(R.drawable.ic_failed_alert);
            builder.setPositiveButton(getString(R.string.ok), (dialog, which) -> {
                dialog.dismiss();
            });
            builder.show();
        }
    }

    /**
     * Shows msg in an alert that only offers a dismiss button.
     */
    private void alertDialog(String msg) {

        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(WorkOrderView.this);
        builder.setMessage(msg);
        builder.setTitle(R.string.alert);
        builder.setIcon(R.drawable.ic_failed_alert);
        builder.setPositiveButton(getString(R.string.ok), (dialog, which) -> {
            dialog.dismiss();
        });
        builder.show();
    }

    @Override
    public void onBackPressed() {
        // While the timer runs, leaving is blocked with a notice, so the run can be stopped and
        // saved first.
        if (timerFlag) {
            finish();
            return;
        }
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(WorkOrderView.this);
        builder.setMessage(R.string.timer_is_running);
        builder.setTitle(R.string.alert);
        builder.setPositiveButton(getString(R.string.ok), (dialog, which) -> {
            dialog.dismiss();
        });
        builder.show();
    }
}
