/*
 * Builds, edits or approves a maintenance work-order request, choosing its entry path from the
 * "source" intent extra. onCreate binds the views and, for inspection, observation and meeting
 * sources, prefills the form and writes task rows tied to a work-order row id held in static
 * fields of CreateWorkOrder. createWorkOrder and updateWorkOrder check the form, build the
 * work-order model and queue mail notices. Depending on connectivity, they first fetch the server
 * index, then link the source record and hand the order to WorkOrderPDF on a background thread.
 * approveWorkOrder records an approval or rejection in the approval history and moves the stored
 * order's status. All Volley requests share one static queue.
 */
package com.sylanex.ifactory.workorder.request;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.button.MaterialButtonToggleGroup;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.google.android.material.textfield.TextInputEditText;
import com.sylanex.ifactory.R;
import com.sylanex.ifactory.approval.Amrit_Approval;
import com.sylanex.ifactory.approval.Amrit_Approval_History;
import com.sylanex.ifactory.approval.ApprovalAdapter;
import com.sylanex.ifactory.approval.ApprovalDB;
import com.sylanex.ifactory.approval.ApprovalHistoryDB;
import com.sylanex.ifactory.database.InspectionDB;
import com.sylanex.ifactory.database.ObservationDB;
import com.sylanex.ifactory.database.TeamDB;
import com.sylanex.ifactory.database.VehicleDB;
import com.sylanex.ifactory.database.WorkOrderDB;
import com.sylanex.ifactory.database.wo_database.TaskDB;
import com.sylanex.ifactory.database.wo_database.WoStatusDB;
import com.sylanex.ifactory.ehs.Amrit_Observation;
import com.sylanex.ifactory.inspection.Amrit_Inspection;
import com.sylanex.ifactory.meeting.task.Amrit_Meeting_Task;
import com.sylanex.ifactory.meeting.task.MeetingTaskDB;
import com.sylanex.ifactory.team_managemant.Amrit_Team;
import com.sylanex.ifactory.team_managemant.TeamActivity;
import com.sylanex.ifactory.util.BaseActivity;
import com.sylanex.ifactory.util.NetworkCheck;
import com.sylanex.ifactory.util.SharedValue;
import com.sylanex.ifactory.util.barcode.BarcodeCaptureActivity;
import com.sylanex.ifactory.vehicle.Amrit_Asset;
import com.sylanex.ifactory.vehicle.VehicleList;
import com.sylanex.ifactory.workorder.Amrit_Workorder;
import com.sylanex.ifactory.workorder.CreateWorkOrder;
import com.sylanex.ifactory.workorder.WorkOrderPDF;
import com.sylanex.ifactory.workorder.attachment.AttachmentFragment;
import com.sylanex.ifactory.workorder.task.Amrit_Task;
import com.sylanex.ifactory.workorder.task.TaskFragment;
import com.sylanex.ifactory.workorder.wo_model.Amrit_WO_Status;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds its form state mostly in the views themselves: submit methods read text and tags back from
 * the widgets rather than from separate fields. The static fields of CreateWorkOrder carry the row
 * id and vehicle number between this screen and the code that writes tasks.
 */
public class CreateWoRequest extends BaseActivity {

    TextView update_btn, insert_btn, approve_btn, cancel;
    TextView view_wo_number, type;
    MaterialButton priority1, priority2, priority3, priority4;
    MaterialButtonToggleGroup priority_btn;
    LinearLayout vehicle_layout,select_approval,wp_lc_layout;
    TextInputEditText et_wo_title, et_wo_memo;
    /**
     * approval_id and member_id are filled only by approvalLayerSelectDialog; member_id holds a
     * comma-separated list of team ids that createWorkOrder and the approval buttons split on ",".
     */
    TextView vehicle_number,requester,approval_id,member_id;
    ProgressDialog progress_dialog;
    SharedValue shared;
    String account_id;
    LinearLayout select_type,select_vehicle,assigned_select;
    ChipGroup assigned_chips;
    ImageView bar_code,speech_mic;
    /**
     * Set by ViewPagerFragmentAdapter when the task page is created, so it can still be null while
     * onCreate runs; every use checks for null first.
     */
    TaskFragment taskFragment;
    /**
     * The default is replaced in onCreate by the intent extra, which is null when no extra was
     * passed, so every later test of source checks for null first.
     */
    String source = "insert";
    String meeting_id,inspection_id;
    /**
     * Filled only by initWorkorder, that is, for the update and approve sources;
     * addApprovalHistory reads element 0 of it.
     */
    List<Amrit_Workorder> mWolist;
    RadioGroup radioGroup1,radioGroup2;
    TextView bar_title;
    Spinner sp_location;
    /**
     * Static, so one Volley queue serves every instance of this screen; getRequestQueue creates it
     * on first use.
     */
    private static RequestQueue requestQueue;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wo_request);
        // Each new request gets a row id of the current epoch seconds as text, e.g. 1234567890 ms
        // becomes "1234567". Tasks written below carry this id. initWorkorder overwrites it for
        // the update and approve sources.
        CreateWorkOrder.wo_row_id = Long.toString(System.currentTimeMillis() / 1000);
        // The vehicle number is static and outlives earlier screens, so it is cleared here before
        // any branch below sets it again.
        CreateWorkOrder.wo_vehicle_number = "";
        shared = new SharedValue(this);
        // The account id is null when it was never stored; it goes into task and order records and
        // is posted as the "id" parameter of the index request in getIndex.
        account_id = shared.getValue("account_id", null);

        // Initialize Progress
        progressStuff();
        source = getIntent().getStringExtra("source");
        meeting_id = getIntent().getStringExtra("meeting_id");
        inspection_id = getIntent().getStringExtra("inspection_id");

        insert_btn = findViewById(R.id.insert_btn);
        update_btn = findViewById(R.id.update_btn);
        approve_btn = findViewById(R.id.approve_btn);
        cancel = findViewById(R.id.cancel);
        bar_title = findViewById(R.id.bar_title);
        view_wo_number = findViewById(R.id.view_wo_number);
        vehicle_number = findViewById(R.id.vehicle_number);
        sp_location = findViewById(R.id.sp_location);
        wp_lc_layout = findViewById(R.id.wp_lc_layout);
        radioGroup1 = findViewById(R.id.radioGroup1);
        radioGroup2 = findViewById(R.id.radioGroup2);
        approval_id = findViewById(R.id.approval_id);
        member_id = findViewById(R.id.member_id);
        select_approval = findViewById(R.id.select_approval);
        requester = findViewById(R.id.requester);
        type = findViewById(R.id.type);
        priority_btn = findViewById(R.id.priority_btn);
        vehicle_layout = findViewById(R.id.vehicle_layout);
        et_wo_title = findViewById(R.id.et_wo_title);
        et_wo_memo = findViewById(R.id.et_wo_memo);
        assigned_select = findViewById(R.id.assigned_select);
        assigned_chips = findViewById(R.id.assigned_chips);
        select_vehicle = findViewById(R.id.select_vehicle);
        select_type = findViewById(R.id.select_type);
        bar_code = findViewById(R.id.bar_code);
        priority1 = findViewById(R.id.priority1);
        priority2 = findViewById(R.id.priority2);
        priority3 = findViewById(R.id.priority3);
        priority4 = findViewById(R.id.priority4);
        speech_mic = findViewById(R.id.speech_mic);
        speech_mic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 111 brings the spoken text back through onActivityResult, where it
                // is appended to the memo.
                startSpeechToText(111);
            }
        });

        TabLayout tabs = findViewById(R.id.tabs);
        ViewPager2 viewPager = findViewById(R.id.viewpager);
        // The adapter supplies two pages, and its first page sets taskFragment.
        viewPager.setAdapter(new ViewPagerFragmentAdapter(this));

        // The mediator builds the tab labels from the pager positions: 0 is the task tab with a
        // star icon, 1 is attachments.
        new TabLayoutMediator(tabs, viewPager,
                new TabLayoutMediator.TabConfigurationStrategy() {
                    @Override
                    public void onConfigureTab(@NonNull TabLayout.Tab tab, int position) {
                        // Styling each tab here
                        if (position == 0) {
                            tab.setText(R.string.task);
                            tab.setIcon(R.drawable.ic_star);
                        }else if (position == 1) {
                            tab.setText(R.string.attachments);
                        }
                    }
                }).attach();

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        select_approval.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                approvalLayerSelectDialog();
            }
        });

        assigned_select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(new Intent(CreateWoRequest.this, TeamActivity.class));
                // The "select" extra opens the team list in pick mode; the reply is handled in
                // onActivityResult under request code 305 with result code 302.
                intent.putExtra("select","select");
                startActivityForResult(intent, 305);
            }
        });

        select_vehicle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(new Intent(CreateWoRequest.this, VehicleList.class));
                // The vehicle pick is read back in onActivityResult by its result code 301.
                intent.putExtra("select","select");
                startActivityForResult(intent, 301);
            }
        });

        bar_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scanBarCode();
            }
        });

        select_type.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setWoTypeDialog();
            }
        });

        insert_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createWorkOrder();
            }
        });

        update_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                updateWorkOrder();
            }
        });

        approve_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // With no choice made, getCheckedRadioButtonId returns -1 and findViewById(-1)
                // gives null, which is what the two checks below catch. Approval cannot begin
                // until both the WP and the LC choice are made.
                RadioButton radioBtn1 = findViewById(radioGroup1.getCheckedRadioButtonId());
                RadioButton radioBtn2 = findViewById(radioGroup2.getCheckedRadioButtonId());
                if(radioBtn1==null){
                    alertDialog("Select WP required");
                    return;
                }
                if(radioBtn2==null){
                    alertDialog("Select LC required");
                    return;
                }

                approveWorkOrder();
            }
        });

        // Update keeps the normal pickers and shows only the update button; initWorkorder then
        // loads the stored order over the form.
        if (source != null && source.equals("update")) {
            bar_title.setText(getString(R.string.update_wo));
            update_btn.setVisibility(View.VISIBLE);
            initWorkorder();
        }else if (source != null && source.equals("approve")) {
            // Approval mode shows the requester and WP/LC choices and hides every picker, so the
            // approver can change only the fields left visible.
            bar_title.setText("Approve WO");
            approve_btn.setVisibility(View.VISIBLE);
            requester.setVisibility(View.VISIBLE);
            wp_lc_layout.setVisibility(View.VISIBLE);
            select_approval.setVisibility(View.GONE);
            select_vehicle.setVisibility(View.GONE);
            assigned_select.setVisibility(View.GONE);
            initWorkorder();

        } else if (source != null && source.equals("inspection")) {
            // Inspection prefill: vehicle, priority and type come from the inspection record, and
            // its open tasks are moved onto this request.
            createIndex();
            InspectionDB db = new InspectionDB(this);
            List<Amrit_Inspection> inspectionList = db.getDashboardData(inspection_id);
            // With no matching inspection, the form stays empty and no tasks are moved.
            if (inspectionList.size() > 0) {
                select_vehicle.setVisibility(View.GONE);
                bar_code.setVisibility(View.GONE);
                vehicle_layout.setVisibility(View.VISIBLE);


                String vehicle_number_ = inspectionList.get(0).getVehicle_number();
                vehicle_number.setText(vehicle_number_);
                CreateWorkOrder.wo_vehicle_number = vehicle_number_;

                // Priority strings "1" to "4" select the matching button; any other value leaves
                // the toggle group as it is.
                String priority = inspectionList.get(0).getMaintenance_priority();
                if(priority.equals("1")){
                    priority_btn.check(priority1.getId());
                }else if(priority.equals("2")){
                    priority_btn.check(priority2.getId());
                }else if(priority.equals("3")){
                    priority_btn.check(priority3.getId());
                }else if(priority.equals("4")){
                    priority_btn.check(priority4.getId());
                }


                // The vehicle status is compared with the localized breakdown string, so the type
                // is "breakdown" only when the inspection stored that same text, and "inspection"
                // otherwise.
                if(inspectionList.get(0).getVehicle_status().equals(getString(R.string.breakdown))){
                    type.setText(getString(R.string.breakdown));
                    type.setTag(getString(R.string.breakdown));
                }else {
                    type.setText(getString(R.string.inspection));
                    type.setTag(getString(R.string.inspection));
                }


                TaskDB taskDB = new TaskDB(this);
                // Each task the inspection left unfixed is reloaded by id, given this request's
                // row id and status "1", has its added flag, date and user set, and has its
                // assignee cleared before it is updated.
                List<Amrit_Task> tasks = taskDB.getNotFixedTask(inspection_id);
                for (int i=0;i<tasks.size();i++){
                   Amrit_Task task =  taskDB.getTaskModelById(tasks.get(i).getmId());
                    task.setWo_id(CreateWorkOrder.wo_row_id);
                    task.setTask_status("1");
                    task.setAdded_flag("1");
                    task.setAdded_date(shared.getDateTime());
                    task.setAdded_by(shared.getUserID());
                    task.setAssigned_id("");
                    task.setAssigned_name("");
                    taskDB.update(task,false);
                }


                // Sync runs once after all updates rather than per task.
                new TaskDB(this).taskSync();
                if (taskFragment != null) {
                    taskFragment.setTaskDetail();
                }
            }
        }else if (source != null && source.equals("observation")) {

            String observation_id = getIntent().getStringExtra("observation_id");

            ObservationDB db = new ObservationDB(this);
            Amrit_Observation observationModel = db.getObservationDataModel(observation_id);
            bar_code.setVisibility(View.GONE);
            // The literal asset number "Dummy001" leaves the vehicle picker available; any other
            // asset number is fixed from the observation and the picker is hidden.
            if (observationModel.getAsset_number().equals("Dummy001")) {
                select_vehicle.setVisibility(View.VISIBLE);
            } else {

                select_vehicle.setVisibility(View.GONE);
                vehicle_number.setText(observationModel.getAsset_number());
                CreateWorkOrder.wo_vehicle_number = observationModel.getAsset_number();
                vehicle_layout.setVisibility(View.VISIBLE);
            }

            // The spinner is set to the observation's location by its index in the
            // observation_location array.
            sp_location.setSelection(Arrays.asList(getResources().getStringArray(R.array.observation_location))
                    .indexOf(observationModel.getLocation()));


            type.setText("Safety");
            type.setTag("Safety");


            // Risk levels map to priorities: Low to 1, Moderate to 2, High to 3, Emergency to 4;
            // other values leave no change.
            String riskLevel = observationModel.getRisk_level();
            if(riskLevel.equals("Low")){
                priority_btn.check(priority1.getId());
            }else if(riskLevel.equals("Moderate")){
                priority_btn.check(priority2.getId());
            }else if(riskLevel.equals("High")){
                priority_btn.check(priority3.getId());
            }else if(riskLevel.equals("Emergency")){
                priority_btn.check(priority4.getId());
            }

            // Both start as the stored assigned_to value; the name is replaced by the team
            // member's name when a team record is found for that id.
            String assigned_id = observationModel.getAssigned_to();
            String assigned_name = observationModel.getAssigned_to();
            Amrit_Team team = new TeamDB(this).getTeamModelByUserID(assigned_id);
            if (team != null) {
                assigned_name = team.getName();
            }
            // Assigned to members
            if (assigned_id != null && !assigned_id.equals("")) {
                // Names and ids are split on "^" and read in parallel by index, e.g. "u1^u2" with
                // no team match gives chips labelled "u1" and "u2" with the same tags.
                String[] names = assigned_name.split("\\^");
                String[] ids = assigned_id.split("\\^");

                for (int i = 0; i < ids.length; i++) {
                    final Chip chip = new Chip(this);
                    chip.setCloseIconVisible(true);
                    chip.setOnCloseIconClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            assigned_chips.removeView(chip);
                        }
                    });

                    chip.setText(names[i]);
                    chip.setTag(ids[i]);
                    assigned_chips.addView(chip);
                }
            }

            // Create the task and sync it
            Amrit_Task task = new Amrit_Task();
            task.setAccount_id(account_id);
            task.setWo_id(CreateWorkOrder.wo_row_id);
            task.setVehicle_number(CreateWorkOrder.wo_vehicle_number);
            task.setVehicle_name(observationModel.getAsset_name());
            task.setSource("2");
            task.setAssigned_id(assigned_id);
            task.setAssigned_name(assigned_name);
            task.setAdded_flag("0");
            task.setTask_name(observationModel.getTask_name());
            task.setTask_type(getString(R.string.repair));
            task.setWorkorder_note("");
            task.setTask_status("1");
            task.setAdded_date(shared.getDateTime());
            task.setAdded_by(shared.getUserID());

            TaskDB taskDB = new TaskDB(this);
            taskDB.insertSchedule(task);
            taskDB.taskSync();

            if (taskFragment != null) {
                taskFragment.setTaskDetail();
            }
        } else if (source != null && source.equals("meeting")) {

            Amrit_Meeting_Task meeting_task = new MeetingTaskDB(this).getMeetingTaskDataModel(meeting_id);
            // Only a meeting task with a non-empty id fills the form and creates a task.
            if(!meeting_task.getmId().isEmpty()) {

                bar_code.setVisibility(View.GONE);
                if (meeting_task.getAsset_number().equals("Dummy001")) {
                    select_vehicle.setVisibility(View.VISIBLE);
                } else {
                    select_vehicle.setVisibility(View.GONE);
                    vehicle_number.setText(meeting_task.getAsset_number());
                    CreateWorkOrder.wo_vehicle_number = meeting_task.getAsset_number();
                    vehicle_layout.setVisibility(View.VISIBLE);
                }

                meeting_task.getDue_date();
                meeting_task.getDue_date2();
                meeting_task.getDue_date3();

                TaskDB taskDB = new TaskDB(this);
                Amrit_Task task = new Amrit_Task();
                task.setAccount_id(account_id);
                task.setVehicle_number(meeting_task.getAsset_number());
                task.setVehicle_name(meeting_task.getAsset_name());
                task.setSource("2");
                task.setAssigned_id(meeting_task.getAssigned());
                // Appending "" turns a null team name into the text "null".
                task.setAssigned_name(shared.getTeamName(meeting_task.getAssigned()) + "");
                task.setAdded_flag("0");
                task.setWo_id(CreateWorkOrder.wo_row_id);
                task.setTask_name(meeting_task.getTask_name());
                task.setTask_type(getString(R.string.repair));
                task.setWorkorder_note(meeting_task.getRemark() + "");
                task.setTask_status("1");
                task.setAdded_date(shared.getDateTime());
                task.setAdded_by(shared.getUserID());
                // This branch stores the task with insert and makes no taskSync call, unlike the
                // observation branch.
                taskDB.insert(task);


                if (taskFragment != null) {
                    taskFragment.setTaskDetail();
                }


            }

        }

        // Existing work orders keep their number; only new ones get an index
        if (source == null || !(source.equals("update") || source.equals("approve"))) {
            // Runs for insert, inspection, observation, meeting and a null source.
            createIndex();
        }
    }

    /**
     * Loads the stored order named by the "wo_row_id" extra and makes it the current row id, so
     * task reads and saves target that order. The lookup must return at least one row, since
     * element 0 is read throughout.
     */
    private void initWorkorder(){
        CreateWorkOrder.wo_row_id = getIntent().getStringExtra("wo_row_id");
        WorkOrderDB db = new WorkOrderDB(this);
        mWolist = db.getWorkorderListByID(CreateWorkOrder.wo_row_id);

        // Existing orders cannot be inserted again or change vehicle, so the insert button and
        // vehicle pickers are hidden.
        insert_btn.setVisibility(View.GONE);
        vehicle_layout.setVisibility(View.VISIBLE);
        select_vehicle.setVisibility(View.GONE);
        bar_code.setVisibility(View.GONE);

        CreateWorkOrder.wo_vehicle_number = mWolist.get(0).getVehicle_number();
        view_wo_number.setText(mWolist.get(0).getWo_number());
        et_wo_title.setText(mWolist.get(0).getWo_title());
        type.setText(mWolist.get(0).getWo_type());
        type.setTag(mWolist.get(0).getWo_type());

        vehicle_number.setText(mWolist.get(0).getVehicle_number());
        String name = shared.getTeamName(mWolist.get(0).getCreated_by());
        // The creator's id is turned into a team name for the label shown to approvers.
        requester.setText("Requested by - "+name);

        sp_location.setSelection(Arrays.asList(getResources().getStringArray(R.array.observation_location))
                .indexOf(mWolist.get(0).getLocation()));

        et_wo_memo.setText(mWolist.get(0).getWo_memo());
        // The stored priority string "1" to "4" picks the matching toggle button, as in the
        // inspection path.
        if(mWolist.get(0).getWo_priority().equals("1")){
            priority_btn.check(priority1.getId());
        }else if(mWolist.get(0).getWo_priority().equals("2")){
            priority_btn.check(priority2.getId());
        }else if(mWolist.get(0).getWo_priority().equals("3")){
            priority_btn.check(priority3.getId());
        }else if(mWolist.get(0).getWo_priority().equals("4")){
            priority_btn.check(priority4.getId());
        }

        // Assigned to members
        String assigned_id = mWolist.get(0).getAssigned_id();
        String assigned_name = mWolist.get(0).getAssigned_name();

        // Stored assignees are "^"-joined ids and names in the same order; each pair becomes a
        // removable chip, which createWorkOrder and updateWorkOrder later join again.
        if (assigned_id != null && !assigned_id.equals("")) {
            String[] names = assigned_name.split("\\^");
            String[] ids = assigned_id.split("\\^");

            for (int i = 0; i < ids.length; i++) {
                final Chip chip = new Chip(this);
                chip.setCloseIconVisible(true);
                chip.setOnCloseIconClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        assigned_chips.removeView(chip);
                    }
                });

                chip.setText(names[i]);
                chip.setTag(ids[i]);
                assigned_chips.addView(chip);
            }
        }
    }

    /**
     * Shows a provisional number of prefix + start number + local count + 1, e.g. prefix "WO",
     * start "1000" and 5 local orders give "WO1006". A start number that does not parse leaves the
     * text unchanged, since the catch is empty. When a network is available, getIndex may replace
     * the number later; offline, "-" and the offline string are appended.
     */
    private void createIndex(){

        WorkOrderDB workOrderDB = new WorkOrderDB(this);
        // The count comes from the local work-order table, so different devices can show the same
        // provisional number.
        int maint_count = workOrderDB.getMaintenanceCount();


        // Defaults apply when the prefix or start number was never stored: "WO" and "1000".
        String prefix = shared.getValue("wo_prefix","WO");
        String startingNo = shared.getValue("wo_start_no","1000");

        try {
            int wo_start_no = Integer.parseInt(startingNo);
            int index = (wo_start_no+maint_count + 1);
            String wo_no = prefix + index;
            view_wo_number.setText(wo_no);
        }catch (Exception e){

        }


        if (new NetworkCheck(this).isNetworkAvailable()) {
            getIndex();
        } else {
            String wo_number =  view_wo_number.getText().toString();
            view_wo_number.setText(wo_number + "-" + getString(R.string.offline));
        }
    }

    private void createWorkOrder() {

        // Checks run in this order, and the first failure shows its alert and stops: number,
        // title, approval layer, approver list, vehicle, location, then at least one task.
        String wo_number = view_wo_number.getText().toString();
        String wo_title = et_wo_title.getText().toString();
        String wo_memo = et_wo_memo.getText().toString();
        // The type is read from the tag, not the text, so a type must have been chosen in the
        // dialog or set by a prefill branch.
        String type_ = type.getTag().toString();
        String vehicle_number_ = vehicle_number.getText().toString();
        String location_ = sp_location.getSelectedItem().toString();
        String approval_id_ = approval_id.getText().toString();
        String member_id_ = member_id.getText().toString();
        int radioId = priority_btn.getCheckedButtonId();
        // The checked priority button's tag holds the priority value stored on the order.
        MaterialButton priority_btn_ = priority_btn.findViewById(radioId);


        if (wo_number.isEmpty()) {
            alertDialog(getString(R.string.somthing_went_wrong));
            return;
        }

        if (wo_title.isEmpty()) {
            alertDialog(getString(R.string.title_required));
            return;
        }

        if (approval_id_.isEmpty()) {
            alertDialog("Select Approvals");
            return;
        }
        if (member_id_.isEmpty()) {
            alertDialog("Select Approvals");
            return;
        }
        if (vehicle_number_.isEmpty()) {
            alertDialog(getString(R.string.please_select_vehicle));
            return;
        }

        // Spinner position 0 counts as no location chosen.
        if (sp_location.getSelectedItemPosition() == 0) {
            alertDialog("Select Location");
            return;
        }
        TaskDB taskDB = new TaskDB(this);
        // Tasks are matched by the current row id, which covers tasks added in the task tab or
        // created by the source branches in onCreate.
        List<Amrit_Task> mList = taskDB.getTaskWOList(CreateWorkOrder.wo_row_id);
        if (mList.size() < 1) {
            alertDialog(getString(R.string.create_at_least_one_task));
            return;
        }


        VehicleDB vBD = new VehicleDB(this);
        // The asset is looked up by the vehicle text shown on screen, and its name and model are
        // copied to the order.
        Amrit_Asset asset = vBD.getVehicleDataModelByNumber(vehicle_number_);


        // A new order starts with status "0", approval request "1", approved "0", blank dates and
        // estimates, and zero costs.
        Amrit_Workorder workorder = new Amrit_Workorder();
        workorder.setmId(CreateWorkOrder.wo_row_id);
        workorder.setAccount_id(account_id);
        workorder.setWo_number(wo_number);
        workorder.setWo_title(wo_title);
        workorder.setWo_memo(wo_memo);
        workorder.setLocation(location_);
        workorder.setWp_flag("0");
        workorder.setLc_flag("0");
        workorder.setApproval_id(approval_id_);
        workorder.setMember_id(member_id_);
        workorder.setVehicle_number(vehicle_number_);
        workorder.setVehicle_name(asset.getAsset_name());
        workorder.setVehicle_model(asset.getModel());
        workorder.setWo_priority(priority_btn_.getTag() + "");
        workorder.setWo_type(type_);
        workorder.setWo_status("0");
        workorder.setApproval_request("1");
        workorder.setApproved("0");
        workorder.setStart_date("");
        workorder.setDue_date("");
        workorder.setEstimated_cost("");
        workorder.setEstimated_time("");
        workorder.setTotal_parts_cost("0");
        workorder.setTotal_labor_cost("0");
        workorder.setAdditional_cost("0");
        workorder.setTax_value("0");
        workorder.setTax("0");
        workorder.setTotal_wo_cost("0");
        workorder.setCreated_date(shared.getDateTime());
        workorder.setCreated_by(shared.getUserID());
        workorder.setArchive("0");
        workorder.setSource("Android");



        /** Assigned to Team **/
        String assigned_id_ = "";
        String assigned_name_ = "";

        // Chips are joined in display order with "^", e.g. tags "a","b" give "a^b" with the names
        // joined the same way. Each assignee that has a notification email is mailed now, before
        // the order is saved, with the number and status the order has at this point.
        for (int i = 0; i < assigned_chips.getChildCount(); i++) {
            Chip chip = (Chip) assigned_chips.getChildAt(i);

            if (assigned_id_.equals("")) {
                assigned_id_ = chip.getTag().toString();
                assigned_name_ = chip.getText().toString();
            } else {
                assigned_id_ = assigned_id_ + "^" + chip.getTag().toString();
                assigned_name_ = assigned_name_ + "^" + chip.getText().toString();
            }

            List<Amrit_Team> teams = new TeamDB(this).getTeamByUserID(chip.getTag().toString());
            if (teams.size() > 0 && teams.get(0).getNotification_email() != null) {
                String mail = teams.get(0).getNotification_email();
                sendMailAssignWO(mail, workorder);
            }

        }

        workorder.setAssigned_id(assigned_id_);
        workorder.setAssigned_name(assigned_name_);


        // Approvers are the comma-separated ids from the chosen approval layer; each one with a
        // notification email gets the approver mail.
        String[] memberIds = member_id_.split("\\,");
        for (String memberId : memberIds) {
            List<Amrit_Team> teams = new TeamDB(this).getTeamByUserID(memberId);
            if (teams.size() > 0 && teams.get(0).getNotification_email() != null) {
                String mail = teams.get(0).getNotification_email();
                sendMailApprover(mail, workorder);
            }
        }


        // On a fast connection, the final number comes from the server in getIndexCurrent, which
        // then saves. Otherwise the order is saved at once with the number on screen and report
        // flag 1.
        if (new NetworkCheck(this).isConnectedFast()) {
            progress_dialog.show();
            getIndexCurrent(workorder);
        } else {
            // setWoStatus runs before linkItems, so the status row records "0" even when linkItems
            // then sets the inspection status on the order.
            setWoStatus(workorder.getWo_status());
            linkItems(workorder);
            progress_dialog.show();
            reportGenerate(workorder, 1, "insert");
        }
    }

    /**
     * Marks the source record as handled by this order and copies its link fields onto the order.
     * Every save path calls this before reportGenerate, so WorkOrderPDF receives the changed
     * status and links.
     */
    private void linkItems(Amrit_Workorder workorder) {
        if (source != null && source.equals("inspection")) {

            InspectionDB db = new InspectionDB(this);
            // The inspection's date and inspector become the change date and author of an extra
            // status row. The order's status is then set to "11" and linked to the inspection's
            // report number.
            Amrit_Inspection inspection = db.getUpload(inspection_id);

            Amrit_WO_Status mWoStatus = new Amrit_WO_Status();
            mWoStatus.setChanged_date(inspection.getInspection_date());
            mWoStatus.setChanged_by(inspection.getInspector());
            new WoStatusDB(this).insertInspectionStatus(mWoStatus);

            inspection.setAction_source("2");
            inspection.setWorkorder(workorder.getWo_number() + "");
            db.update(inspection);

            workorder.setWo_status("11");
            workorder.setLink_inspection(inspection.getReport_number());
            workorder.setLink_inspection_date(inspection.getInspection_date());


        } else if (source != null && source.equals("observation")) {

            // The observation is re-read by its extra and set to status "5" with this order's
            // number. Its id and log number are copied onto the order.
            String observation_id = getIntent().getStringExtra("observation_id");

            ObservationDB db = new ObservationDB(this);
            Amrit_Observation observationModel = db.getObservationDataModel(observation_id);

            observationModel.setWorkorder(workorder.getWo_number());
            observationModel.setAction_source("2");
            observationModel.setStatus("5");
            db.update(observationModel);


            workorder.setObs_id(observation_id);
            workorder.setObs_number(observationModel.getLog_number());

        }else if (source != null && source.equals("meeting")) {
            // The meeting task is set to status "3", completed today, and given the order's
            // number.
            MeetingTaskDB db = new MeetingTaskDB(this);
            Amrit_Meeting_Task taskModel = db.getMeetingTaskDataModel(meeting_id);
            taskModel.setWorkorder(workorder.getWo_number());
            taskModel.setStatus("3");
            taskModel.setCompleted_date(shared.getDate());
            db.update(taskModel);
        }
    }


    /**
     * Adds one status-history row for the current row id; only the status text is set here.
     */
    private void setWoStatus(String status) {

        //Set Wo Status
            Amrit_WO_Status mWoStatus = new Amrit_WO_Status();
            mWoStatus.setWo_status(status + "");
            new WoStatusDB(this).insertStatus(mWoStatus);
    }

    /**
     * Unlike insert, this loads the stored order and overwrites only the editable fields, so the
     * vehicle, costs and link fields keep their stored values. Number, vehicle and location are
     * not checked, and no approver mail is sent.
     */
    private void updateWorkOrder() {
        String wo_number = view_wo_number.getText().toString();
        String wo_title = et_wo_title.getText().toString();
        String wo_memo = et_wo_memo.getText().toString();
        String type_ = type.getTag().toString();
        String location_ = sp_location.getSelectedItem().toString();
        String approval_id_ = approval_id.getText().toString();
        String member_id_ = member_id.getText().toString();
        int radioId = priority_btn.getCheckedButtonId();
        MaterialButton priority_btn_ = priority_btn.findViewById(radioId);

        if (wo_title.isEmpty()) {
            alertDialog(getString(R.string.title_required));
            return;
        }
        if (approval_id_.isEmpty()) {
            alertDialog("Select Approvals");
            return;
        }
        if (member_id_.isEmpty()) {
            alertDialog("Select Approvals");
            return;
        }
        TaskDB taskDB = new TaskDB(this);
        List<Amrit_Task> mList = taskDB.getTaskWOList(CreateWorkOrder.wo_row_id);
        if (mList.size() < 1) {
            alertDialog(getString(R.string.create_at_least_one_task));
            return;
        }


        WorkOrderDB woDB = new WorkOrderDB(this);
        Amrit_Workorder workorder = woDB.getWoModelByID(CreateWorkOrder.wo_row_id);
        workorder.setmId(CreateWorkOrder.wo_row_id);
        workorder.setAccount_id(account_id);
        workorder.setWo_number(wo_number);
        workorder.setWo_title(wo_title);
        workorder.setApproval_id(approval_id_);
        workorder.setMember_id(member_id_);
        workorder.setWo_priority(priority_btn_.getTag() + "");
        workorder.setWo_type(type_);
        workorder.setWo_memo(wo_memo);
        workorder.setLocation(location_);
        workorder.setUpdated_date(shared.getDateTime());
        workorder.setUpdated_by(shared.getUserID());


        // The ids assigned before this edit are kept so that only newly added assignees get mail.
        String assigned_id_ids = workorder.getAssigned_id();
        String[] id_ids = new String[0];
        if (assigned_id_ids != null) {
            id_ids = assigned_id_ids.split("\\^");
        }


        /** Assigned to Team **/
        String assigned_id_ = "";
        String assigned_name_ = "";

        for (int i = 0; i < assigned_chips.getChildCount(); i++) {
            Chip chip = (Chip) assigned_chips.getChildAt(i);

            if (assigned_id_.equals("")) {
                assigned_id_ = chip.getTag().toString();
                assigned_name_ = chip.getText().toString();
            } else {
                assigned_id_ = assigned_id_ + "^" + chip.getTag().toString();
                assigned_name_ = assigned_name_ + "^" + chip.getText().toString();
            }

            // Only chips whose tag was not already assigned trigger mail, e.g. stored "a^b" with
            // chips a, b, c mails only c.
            if (!Arrays.asList(id_ids).contains(chip.getTag().toString())) {
                List<Amrit_Team> teams = new TeamDB(this).getTeamByUserID(chip.getTag().toString());
                if (teams.size() > 0 && teams.get(0).getNotification_email() != null) {
                    String mail = teams.get(0).getNotification_email();
                    sendMailAssignWO(mail, workorder);
                }
            }
        }

        workorder.setAssigned_id(assigned_id_);
        workorder.setAssigned_name(assigned_name_);


        progress_dialog.show();


        // Flag 2 is passed when online and 1 when offline; the action tells WorkOrderPDF this is
        // an update.
        if (new NetworkCheck(this).isConnectedFast()) {
            reportGenerate(workorder, 2, "update");
        } else {
            reportGenerate(workorder, 1, "update");
        }
    }

    /**
     * The stored order is loaded once here, and both button handlers change and save this same
     * object. The dialog's own layout buttons are hidden, so only the dialog buttons act.
     */
    private void approveWorkOrder() {

        WorkOrderDB workOrderDB = new WorkOrderDB(this);
        Amrit_Workorder workorder = workOrderDB.getWoModelByID(CreateWorkOrder.wo_row_id);

        MaterialAlertDialogBuilder dialog = new MaterialAlertDialogBuilder(this);
        dialog.setCancelable(false);
        View view = getLayoutInflater().inflate(R.layout.daily_dialog_activity, null);
        dialog.setView(view);

        MaterialButton cancel = view.findViewById(R.id.cancel);
        MaterialButton done = view.findViewById(R.id.done);
        cancel.setVisibility(View.GONE);
        done.setVisibility(View.GONE);
        EditText et_note = view.findViewById(R.id.et_note);

        dialog.setPositiveButton("Approve", null);
        dialog.setNeutralButton("Reject", null);
        dialog.setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                dialog.dismiss();
            }
        });

        AlertDialog alertDialog = dialog.create();
        alertDialog.show();
        // Listeners are attached after show, since getButton returns null before then; overriding
        // the click listener this way keeps the dialog from closing on its own, so a rejection
        // with no note can leave it open.
        Button positive = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                WorkOrderDB woDB = new WorkOrderDB(CreateWoRequest.this);
                Amrit_Workorder mWorkorder = woDB.getWoModelByID(CreateWorkOrder.wo_row_id);

                ApprovalHistoryDB historyDB = new ApprovalHistoryDB(CreateWoRequest.this);
                // Counts approvals already recorded for this order; the count is read before
                // addApprovalHistory adds the current one.
                List<Amrit_Approval_History> mList_ = historyDB.getApprovalList(CreateWorkOrder.wo_row_id);

                String member_id = mWorkorder.getMember_id();
                String[] memberList = member_id.split("\\,");


                String note = et_note.getText().toString();

                RadioButton radioBtn1 = findViewById(radioGroup1.getCheckedRadioButtonId());
                RadioButton radioBtn2 = findViewById(radioGroup2.getCheckedRadioButtonId());

                // When the approvers in the list outnumber recorded approvals by exactly one, this
                // approval is the last. E.g. "u1,u2,u3" with 2 recorded gives 3-2=1, so the order
                // is marked approved "1", status "9", and a status row is added. Otherwise it gets
                // status "10" and stays unapproved.
                if(memberList.length-mList_.size()==1){
                    // No more approver
                    addApprovalHistory(note,"1");
                    workorder.setApproved("1");
                    workorder.setWo_status("9");

                    Amrit_WO_Status mWoStatus = new Amrit_WO_Status();
                    mWoStatus.setWo_status("9");
                    new WoStatusDB(CreateWoRequest.this).insertStatus(mWoStatus);

                    }else {

                    // Approvers are more
                    addApprovalHistory(note,"1");
                    workorder.setApproved("0");
                    workorder.setWo_status("10");

                }
                workorder.setUpdated_date(shared.getDateTime());
                workorder.setUpdated_by(shared.getUserID());

                // The WP and LC flags are the tags of the radio buttons checked on the screen,
                // which approve_btn checked before opening this dialog.
                String wp_flag = radioBtn1.getTag().toString();
                String lc_flag = radioBtn2.getTag().toString();

                workorder.setWp_flag(wp_flag);
                workorder.setLc_flag(lc_flag);

                woDB.update(workorder);

                alertDialog.dismiss();


                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                finish();

            }
        });

        Button neutralButton = alertDialog.getButton(AlertDialog.BUTTON_NEUTRAL);
        neutralButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String note = et_note.getText().toString();

                // A rejection requires a note; an approval does not.
                if(note.isEmpty()){
                    alertDialog("Note is empty");
                    return;
                }

                WorkOrderDB woDB = new WorkOrderDB(CreateWoRequest.this);
                Amrit_Workorder mWorkorder = woDB.getWoModelByID(CreateWorkOrder.wo_row_id);

                ApprovalHistoryDB historyDB = new ApprovalHistoryDB(CreateWoRequest.this);
                // Rejections use the same arithmetic over the reject history: the last one sets
                // status "8" and adds a status row, earlier ones set "10".
                List<Amrit_Approval_History> mList_ = historyDB.getRejectList(CreateWorkOrder.wo_row_id);


                String member_id = mWorkorder.getMember_id();
                String[] memberList = member_id.split("\\,");

                if(memberList.length-mList_.size()==1){
                    // No more approver
                    addApprovalHistory(note,"2");
                    workorder.setApproved("0");
                    workorder.setWo_status("8");

                    Amrit_WO_Status mWoStatus = new Amrit_WO_Status();
                    mWoStatus.setWo_status("8");
                    new WoStatusDB(CreateWoRequest.this).insertStatus(mWoStatus);
                }else{
                    addApprovalHistory(note,"2");
                    workorder.setApproved("0");
                    workorder.setWo_status("10");
                }
                workorder.setUpdated_date(shared.getDateTime());
                workorder.setUpdated_by(shared.getUserID());
                woDB.update(workorder);

                alertDialog.dismiss();

                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                finish();
            }
        });
    }
    /**
     * Writes one history row naming this order, the current user and the note, with status "1" for
     * approve or "2" for reject. It reads the approval id from mWolist, so initWorkorder must have
     * run first.
     */
    private void addApprovalHistory(String note,String approval_status) {
        Amrit_Approval_History approval = new Amrit_Approval_History();
        approval.setAccount_id(shared.getAccountId());
        approval.setSource_id(CreateWorkOrder.wo_row_id);
        approval.setSource_name("Workorder");
        approval.setApproval_id(mWolist.get(0).getApproval_id());
        approval.setTeam_id(shared.getUserID());
        approval.setTeam_name(shared.getUserName());
        approval.setComment(note);
        approval.setStatus(approval_status);
        approval.setCreated_date(shared.getDateTime());
        new ApprovalHistoryDB(CreateWoRequest.this).insert(approval);
    }

    /**
     * Lists all stored approval layers in a searchable dialog. Picking one writes the layer id and
     * its team ids into the two text views that createWorkOrder and updateWorkOrder require.
     */
    private void approvalLayerSelectDialog() {

        MaterialAlertDialogBuilder dialog = new MaterialAlertDialogBuilder(this);
        dialog.setCancelable(false);

        View view = getLayoutInflater().inflate(R.layout.search_dialog_layout, null);
        dialog.setView(view);

        TextView spinerTitle = view.findViewById(R.id.spinerTitle);
        ApprovalDB db = new ApprovalDB(CreateWoRequest.this);
        List<Amrit_Approval> approvalList = db.getApprovalList();

        final ApprovalAdapter approvalAdapter = new ApprovalAdapter(CreateWoRequest.this, approvalList);

        spinerTitle.setText("Approval Layer");
        RecyclerView recyclerView = view.findViewById(R.id.list);
        EditText searchBox = view.findViewById(R.id.searchBox);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(approvalAdapter);
        recyclerView.setNestedScrollingEnabled(false);

        dialog.setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                dialog.dismiss();
            }
        });


        final AlertDialog alertDialog = dialog.create();

        approvalAdapter.setClickListener(new ApprovalAdapter.ItemClickListener() {
            @Override
            public void onClick(View view, int position) {

                approval_id.setText(approvalAdapter.getItem(position).getApproval_id());
                member_id.setText(approvalAdapter.getItem(position).getTeam_id()); //member_id

                alertDialog.dismiss();
            }
        });


        searchBox.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // When text gets shorter (e.g. "ab" to "a" gives before=1, count=0), the adapter's
                // data is reset before filtering, so deleting characters can widen the list again.
                if (count < before) {
                    approvalAdapter.resetData();
                }
                approvalAdapter.getFilter().filter(s);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }


            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Resize mode keeps the list visible above the keyboard while searching.
        alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        alertDialog.show();

    }


    /**
     * Text and tag both get the chosen wo_type entry; createWorkOrder and updateWorkOrder read the
     * tag.
     */
    private void setWoTypeDialog() {
        MaterialAlertDialogBuilder dialog = new MaterialAlertDialogBuilder(this);
        dialog.setCancelable(false);

        String[] wo_type_list = getResources().getStringArray(R.array.wo_type);
        final ArrayAdapter<String> mAdapter = new ArrayAdapter<>(this, android.R.layout.select_dialog_singlechoice, wo_type_list);
        dialog.setAdapter(mAdapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                type.setText(mAdapter.getItem(which));
                type.setTag(mAdapter.getItem(which));
                dialog.dismiss();
            }
        });

        dialog.setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                dialog.dismiss();
            }
        });

        dialog.show();

    }

    /**
     * Fetches the server's current order index, builds the final number and then saves. Number =
     * prefix + start + index + 1, e.g. "WO", 1000 and index 41 give "WO1042". The server index is
     * then raised to 42 through updateIndex. Report flag 2 is used after a reply, flag 1 after a
     * network error.
     */
    private void getIndexCurrent(Amrit_Workorder workorder) {

        SharedValue sharedValue = new SharedValue(this);
        String prefix = sharedValue.getValue("wo_prefix","WO");
        String startingNo = sharedValue.getValue("wo_start_no","1000");



        String account_id_ = sharedValue.getValue("account_id",null);
        StringRequest postRequest = new StringRequest(Request.Method.POST,
                "https://maintenance-api.example/service.asmx/gethviindex",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // An unparsable reply only logs, leaving jsArray null, which leads to the
                        // save branch that keeps the displayed number.
                        JSONArray jsArray = null;
                        try {
                            jsArray = new JSONArray(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        try {
                            String index = "";
                            // An empty or unreadable reply still saves the order, keeping the
                            // number already on screen. In that case setWoStatus and linkItems
                            // still run.
                            if (jsArray != null && jsArray.length() > 0) {
                                JSONObject json_data = jsArray.getJSONObject(0);
                                index = json_data.getString("workorder");

                                int index_ = Integer.parseInt(index);
                                int wo_start_no = Integer.parseInt(startingNo);

                                int new_index = (wo_start_no + index_ + 1);
                                String wo_number = prefix + new_index;

                                workorder.setWo_number(wo_number);

                                setWoStatus(workorder.getWo_status());

                                // The incremented index is posted so the next order, from any
                                // device, gets the following number.
                                index_ = index_ + 1;
                                updateIndex(index_, account_id_);
                                linkItems(workorder);
                                reportGenerate(workorder, 2, "insert");
                            } else {

                                setWoStatus(workorder.getWo_status());
                                linkItems(workorder);
                                reportGenerate(workorder, 2, "insert");
                            }
                        } catch (JSONException e) {

                        }

                    }
                },
                new Response.ErrorListener() {
                    // On a network error the order is saved with the number already shown, as in
                    // the offline path.
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        setWoStatus(workorder.getWo_status());
                        linkItems(workorder);
                        reportGenerate(workorder, 1, "insert");
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("id", account_id_);
                return params;
            }
        };

        // Each request waits up to 10 seconds and uses Volley's default retry count and backoff
        // multiplier.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        RequestQueue queue1 = getRequestQueue();
        queue1.add(postRequest);
    }

    /**
     * Runs the WorkOrderPDF constructor on a new thread, then dismisses the progress dialog that
     * each caller showed. The flag and action ("insert" or "update") are passed through unchanged.
     */
    private void reportGenerate(final Amrit_Workorder workorder, final int flag, final String action) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                new WorkOrderPDF(CreateWoRequest.this, workorder, action,flag);
                progress_dialog.dismiss();
            }
        });
        thread.start();
    }

    /**
     * Posts the new index for the account; both reply and error are ignored, so a failed update is
     * not retried here.
     */
    private void updateIndex(final int index, final String account_id) {

        StringRequest postRequest = new StringRequest(Request.Method.POST,
                "https://maintenance-api.example/service.asmx/updateworkorderindex",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("id", account_id);
                params.put("workorder", "" + index);
                return params;
            }
        };

        postRequest.setRetryPolicy(new DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        RequestQueue queue1 = getRequestQueue();
        queue1.add(postRequest);
    }


    /**
     * Supplies the two tabs; page 0 stores the task fragment in taskFragment so onCreate branches
     * can refresh its list.
     */
    private class ViewPagerFragmentAdapter extends FragmentStateAdapter {
        ViewPagerFragmentAdapter(FragmentActivity fa) {
            super(fa);
        }

        @NonNull
        @Override
        public Fragment createFragment(int position) {

            // getItemCount returns 2, so only positions 0 and 1 are requested; each new task page
            // replaces the stored reference.
            Fragment fragment;
            switch (position) {
                case 0:
                    fragment = taskFragment = new TaskFragment();
                    break;
                case 1:
                    fragment = new AttachmentFragment();
                    break;
                default:
                    fragment = new TaskFragment();
            }
            return fragment;
        }

        @Override
        public int getItemCount() {
            return 2;
        }
    }

    /**
     * Status and priority are parsed and used as indexes into the wo_status and priority arrays.
     * E.g. status "0" with priority "3" sends element 0 and element 3. A non-numeric value makes
     * Integer.parseInt throw before any request is queued.
     */
    private void sendMailApprover(final String to, final Amrit_Workorder wo) {


        String[] array_name_status = getResources().getStringArray(R.array.wo_status);
        String[] array_name_priority = getResources().getStringArray(R.array.priority);
        final int status = Integer.parseInt(wo.getWo_status());
        final int priority = Integer.parseInt(wo.getWo_priority());

        StringRequest postRequest = new StringRequest(Request.Method.POST,
                "https://mail-notify.example/notification/wo_approver.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("email", to);
                params.put("wo_number", wo.getWo_number());
                params.put("vehicle", wo.getVehicle_number());
                params.put("name", wo.getVehicle_name());
                params.put("status", array_name_status[status]);
                params.put("priority", array_name_priority[priority]);
                return params;
            }
        };
        // The reply and any error are ignored, so the caller cannot tell whether the mail request
        // succeeded.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        RequestQueue queue1 = getRequestQueue();
        queue1.add(postRequest);
    }

    /**
     * Same request and parameters as sendMailApprover, posted to the assignment notice instead.
     */
    private void sendMailAssignWO(final String to, final Amrit_Workorder wo) {

        String[] array_name_status = getResources().getStringArray(R.array.wo_status);
        String[] array_name_priority = getResources().getStringArray(R.array.priority);
        final int status = Integer.parseInt(wo.getWo_status());
        final int priority = Integer.parseInt(wo.getWo_priority());


        StringRequest postRequest = new StringRequest(Request.Method.POST,
                "https://mail-notify.example/notification/wo_assign_alert.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("email", to);
                params.put("wo_number", wo.getWo_number());
                params.put("vehicle", wo.getVehicle_number());
                params.put("name", wo.getVehicle_name());
                params.put("status", array_name_status[status]);
                params.put("priority", array_name_priority[priority]);
                return params;
            }
        };
        postRequest.setRetryPolicy(new DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        RequestQueue queue1 = getRequestQueue();
        queue1.add(postRequest);

    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 9001 is the barcode scan, which answers CommonStatusCodes.SUCCESS. The scanned text is
        // shown, but the static vehicle number is set to the matching asset's number.
        if (requestCode == 9001) {

            if (resultCode == CommonStatusCodes.SUCCESS && data != null) {
                String barcode = data.getStringExtra("barcode");

                VehicleDB vbd = new VehicleDB(this);
                List<Amrit_Asset> asset = vbd.getVehicleFromSerial(barcode);
                if (asset.size() > 0) {

                    vehicle_number.setText(barcode);
                    CreateWorkOrder.wo_vehicle_number = asset.get(0).getAsset_number();
                    vehicle_layout.setVisibility(View.VISIBLE);
                } else {
                    alertDialog(getString(R.string.vehicleNotFound));
                }
            } else {
                alertDialog(getString(R.string.barCodeFailed));
            }
        }

        // The "email" extra becomes the chip's tag, and that tag is what createWorkOrder and
        // updateWorkOrder join into assigned_id.
        if (requestCode == 305 && resultCode == 302) {

            // get  team data from string
            String name = data.getStringExtra("name");
            String email = data.getStringExtra("email");

            final Chip chip = new Chip(this);
            chip.setCloseIconVisible(true);
            chip.setOnCloseIconClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    assigned_chips.removeView(chip);
                }
            });

            chip.setText(name);
            chip.setTag(email);
            assigned_chips.addView(chip);
        }

        // Only the result code is checked here; the asset is found by the "id" extra and the first
        // match's number is shown and stored.
        if (resultCode == 301) {
            vehicle_layout.setVisibility(View.VISIBLE);
            String vehicle_id = data.getStringExtra("id");
            VehicleDB db = new VehicleDB(this);
            List<Amrit_Asset> mList = db.getVehicle(vehicle_id);
            vehicle_number.setText(mList.get(0).getAsset_number());
            CreateWorkOrder.wo_vehicle_number = mList.get(0).getAsset_number();
        }

        // The first recognition result is appended after a space, e.g. memo "Leak" and speech "at
        // pump" give "Leak at pump". An empty memo gets a leading space. The cursor then moves to
        // the end.
        if (requestCode == 111 && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                // match is a new ArrayList with Strings
                ArrayList<String> matches = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                String voice_text = matches.get(0);
                String memo_text = et_wo_memo.getText().toString();
                String new_memo = memo_text+" "+voice_text;
                et_wo_memo.setText(new_memo);
                et_wo_memo.setSelection(et_wo_memo.length());
            }
        }

    }

    /**
     * Uses the same formula as getIndexCurrent but only replaces the number shown, without raising
     * the server index. An error keeps the provisional number from createIndex.
     */
    private void getIndex() {
        String prefix = shared.getValue("wo_prefix","WO");
        String startingNo = shared.getValue("wo_start_no","1000");

        StringRequest postRequest = new StringRequest(Request.Method.POST,
                "https://maintenance-api.example/service.asmx/gethviindex",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        JSONArray jsArray = null;
                        try {
                            jsArray = new JSONArray(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        try {
                            String index = "";
                            if (jsArray != null && jsArray.length() > 0) {
                                JSONObject json_data = jsArray.getJSONObject(0);
                                index = json_data.getString("workorder");
                                int index_ = Integer.parseInt(index);
                                int wo_start_no = Integer.parseInt(startingNo);

                                int new_index = (wo_start_no + index_ + 1);
                                String wo_number = prefix + new_index;
                                view_wo_number.setText(wo_number);
                            }
                        } catch (JSONException e) {

                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("id", account_id);
                return params;
            }
        };

        postRequest.setRetryPolicy(new DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        RequestQueue queue1 = getRequestQueue();
        queue1.add(postRequest);
    }


    /**
     * Built on the application context so the static queue does not hold this activity.
     */
    private RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return requestQueue;
    }

    private void progressStuff() {
        // Progress Dialog Initialization
        progress_dialog = new ProgressDialog(this);
        // Not cancelable, so the user cannot dismiss it while reportGenerate is still running.
        progress_dialog.setTitle(getResources().getString(R.string.pleaseWait));
        progress_dialog.setMessage(getString(R.string.wo_request_generating));
        progress_dialog.setCancelable(false);
        progress_dialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.my_progress_indeterminate));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The home button closes the screen.
        if (id == android.R.id.home) {
            finish();
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Shows a one-button alert with the given message; all validation failures in this class use
     * it.
     */
    private void alertDialog(String msg) {
        MaterialAlertDialogBuilder dialog_ = new MaterialAlertDialogBuilder(this);
        dialog_.setMessage(msg);
        dialog_.setTitle(R.string.alert);
        dialog_.setIcon(R.drawable.ic_failed_alert);
        dialog_.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog_, int which) {
                dialog_.dismiss();
            }
        });
        dialog_.show();
    }
    private void scanBarCode() {
        Intent intent = new Intent(this, BarcodeCaptureActivity.class);
        // Request code 9001 is the one onActivityResult treats as the barcode reply.
        startActivityForResult(intent, 9001);
    }

    /**
     * Asks for free-form speech in the device's default language. The caller's request code routes
     * the result; when no recognizer activity exists, a toast is shown instead.
     */
    private void startSpeechToText(final int REQUEST_CODE_SPEECH_INPUT) {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault().toLanguageTag());
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT, getString(R.string.Speak_somthing));
        try {
            startActivityForResult(intent, REQUEST_CODE_SPEECH_INPUT);
        } catch (ActivityNotFoundException a) {
            Toast.makeText(this, R.string.speech_notsupported, Toast.LENGTH_SHORT).show();
        }
    }
}
