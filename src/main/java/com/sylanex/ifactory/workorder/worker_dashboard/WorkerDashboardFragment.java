/*
 * Shows one work order to the worker assigned to it and lets them move it through its status
 * chips, with each change gated by the linked work permit and line clearance. onCreateView reads
 * the order named by CreateWorkOrder.wo_row_id from WorkOrderDB, fills the header, checks the chip
 * for the stored status and hosts five child pages in a ViewPager2. The chip listener checks each
 * change against the permit and clearance records. It then either saves the change directly behind
 * a short progress dialog, or, for status "4", hands it to markCompleted, which updates the asset,
 * any linked schedule and the tasks, queues notification mails and builds the report. The
 * startFlag field, shared by the chip listener and restoreSavedChip, keeps chip checks made from
 * code from being treated as user changes.
 */
package com.sylanex.ifactory.workorder.worker_dashboard;

import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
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
import com.google.android.material.checkbox.MaterialCheckBox;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.sylanex.ifactory.R;
import com.sylanex.ifactory.database.NotificationDB;
import com.sylanex.ifactory.database.ScheduleDB;
import com.sylanex.ifactory.database.TeamDB;
import com.sylanex.ifactory.database.VehicleDB;
import com.sylanex.ifactory.database.WorkOrderDB;
import com.sylanex.ifactory.database.wo_database.TaskDB;
import com.sylanex.ifactory.database.wo_database.WoStatusDB;
import com.sylanex.ifactory.line_clearance.LineClearanceDB;
import com.sylanex.ifactory.model.Amrit_Notification;
import com.sylanex.ifactory.scheduler.Amrit_Schedule;
import com.sylanex.ifactory.team_managemant.Amrit_Team;
import com.sylanex.ifactory.team_managemant.TeamAdapter;
import com.sylanex.ifactory.util.NetworkCheck;
import com.sylanex.ifactory.util.SharedValue;
import com.sylanex.ifactory.vehicle.Amrit_Asset;
import com.sylanex.ifactory.work_permit.WorkPermitDB;
import com.sylanex.ifactory.workorder.Amrit_Workorder;
import com.sylanex.ifactory.workorder.CreateWorkOrder;
import com.sylanex.ifactory.workorder.WorkOrderPDF;
import com.sylanex.ifactory.workorder.additional_cost.AdditionalCostFragment;
import com.sylanex.ifactory.workorder.attachment.AttachmentFragment;
import com.sylanex.ifactory.workorder.labor.LaborFragment;
import com.sylanex.ifactory.workorder.task.Amrit_Task;
import com.sylanex.ifactory.workorder.task.TaskFragment;
import com.sylanex.ifactory.workorder.wo_model.Amrit_WO_Status;
import com.sylanex.ifactory.workorder.wo_parts.PartsFragment;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Reads the order whose id is in CreateWorkOrder.wo_row_id when the view is created and again on
 * every chip change and completion, so it follows whatever that id holds at each of those moments.
 */
public class WorkerDashboardFragment extends Fragment {

    View rootView;
    String account_id;
    SharedValue shared;
    TextView lc_details, lc_date, wp_details, wp_date, tv_wo_title, tv_wo_memo, due_date, tv_task_completed;
    LinearLayout select_more;
    /**
     * A single dialog, built by progressStuff, shown by both the plain status save and the
     * completion flow.
     */
    ProgressDialog progress_dialog;
    TaskFragment taskFragment;
    ChipGroup status_btn;
    /**
     * Six status chips; initWorkorder maps stored statuses "1" to "6" onto them in order, and
     * changeChipColor greys all of them before colouring the chosen one.
     */
    Chip status1, status2, status3, status4, status5, status6;

    /**
     * While false, the chip listener does nothing but set it to true, so checks made from
     * initWorkorder or restoreSavedChip write nothing.
     */
    private boolean startFlag = false;
    /**
     * Static, so one Volley queue built on the application context is shared by every instance of
     * this fragment; it is created lazily by the first mail.
     */
    private static RequestQueue mailQueue;
    /**
     * Holds the delayed dismissal posted by setStatusDialog; onDestroy clears it so it cannot run
     * after the fragment is gone.
     */
    private final Handler statusHandler = new Handler();

    /**
     * Rows for the current order; only element 0 is read, and initWorkorder and additionalDetail
     * both skip their work when the list is empty.
     */
    List<Amrit_Workorder> mWolist;
    ProgressBar task_progress_bar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.wo_worker_dashboard, container, false);

        //initialize Data Members
        shared = new SharedValue(getActivity());
        account_id = shared.getValue("account_id", null);

        //initialize Progress Dialog
        progressStuff();

        due_date = rootView.findViewById(R.id.due_date);
        tv_wo_title = rootView.findViewById(R.id.tv_wo_title);
        tv_wo_memo = rootView.findViewById(R.id.tv_wo_memo);

        wp_details = rootView.findViewById(R.id.wp_details);
        wp_date = rootView.findViewById(R.id.wp_date);

        lc_details = rootView.findViewById(R.id.lc_details);
        lc_date = rootView.findViewById(R.id.lc_date);

        task_progress_bar = rootView.findViewById(R.id.task_progress_bar);
        tv_task_completed = rootView.findViewById(R.id.tv_task_completed);
        due_date = rootView.findViewById(R.id.due_date);
        select_more = rootView.findViewById(R.id.select_more);
        status_btn = rootView.findViewById(R.id.status_btn);
        //status btn
        status1 = rootView.findViewById(R.id.status1);
        status2 = rootView.findViewById(R.id.status2);
        status3 = rootView.findViewById(R.id.status3);
        status4 = rootView.findViewById(R.id.status4);
        status5 = rootView.findViewById(R.id.status5);
        status6 = rootView.findViewById(R.id.status6);

        // Fires on every check change, including those made by status_btn.check in initWorkorder
        // and restoreSavedChip; each early return below puts the group back on the stored status
        // before leaving.
        status_btn.setOnCheckedChangeListener(new ChipGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(ChipGroup group, int checkedId) {
                // When the selection is cleared, checkedId is View.NO_ID, findViewById returns
                // null, and only startFlag is touched.
                Chip chip = group.findViewById(checkedId);
                if (chip != null) {
                    if (startFlag) {
                        // The chip's tag is read as the status code and compared below with the
                        // stored wo_status.
                        String selected_status = chip.getTag().toString();
                        String link_lc, status_lc, link_wp, status_wp;
                        // Gate flags: a value of 2 in status_flag_wp or status_flag_lc means the
                        // linked record allows starting, and a value of 3 in the matching
                        // *_complete flag means it also allows completion. With a gate switched
                        // off its first flag stays 1, so the completion checks further down never
                        // stop on it.
                        int status_flag_lc_complete = 3;
                        int status_flag_lc = 1;
                        int status_flag_wp = 1;
                        int status_flag_wp_complete = 1;

                        WorkOrderDB woDB = new WorkOrderDB(getActivity());
                        // Read fresh from the database on each change, so the gates and
                        // last_status use the stored record rather than the rows loaded in
                        // initWorkorder.
                        Amrit_Workorder oModel = woDB.getWoModelByID(CreateWorkOrder.wo_row_id);
                        String enable_wp = oModel.getWp_flag();

                        // here check if workpermit is generated or not
                        // if WP is enable is condition is true
                        if (enable_wp != null && enable_wp.equals("1")) {
                            // Permit gate: with wp_flag "1" a permit id must be linked. By the
                            // labels in initWorkorder, its status must then be "4" (Approved),
                            // which allows starting but not completion, or "5" (Cancelled), which
                            // allows both. Any other value, including null, shows an alert and
                            // restores the stored chip.
                            link_wp = oModel.getWp_id();

                            // here we check for link wp for this wo created or not
                            if (link_wp == null || link_wp.isEmpty()) {
                                // here we show alert
                                alertDialog("Work Permit not created");
                                // Returning here puts the saved chip back, since nothing was
                                // saved; the colour and stored status stay as they were.
                                restoreSavedChip(group, oModel.getWo_status());
                                return;
                            } else {
                                // here we wp is generated then we find status

                                status_wp = new WorkPermitDB(getActivity()).getWorkPermitByID(link_wp).getStatus();

                                // here we check wp status is approved
                                if (status_wp != null && status_wp.equals("4")) {

                                    // here we check flag like if wp status change - approved
                                    // then it allow to start 'in progress' status
                                    status_flag_wp = 2;
                                    // Approved but not yet cancelled: a later attempt to complete
                                    // stops with "Wait For Work Permit Cancellation".
                                    status_flag_wp_complete = 1;

                                } else if (status_wp != null && status_wp.equals("5")) {

                                    // here we set flag like if can complete wo
                                    // as wp status - cancel
                                    status_flag_wp = 2;
                                    status_flag_wp_complete = 3;
                                } else {
                                    // here we show alert
                                    alertDialog("Work Permit not Approved for start workorder");
                                    restoreSavedChip(group, oModel.getWo_status());
                                    return;
                                }
                            }
                        }

                        //here check if lc enable or not
                        String enable_lc = oModel.getLc_flag();
                        if (enable_lc != null && enable_lc.equals("1")) {

                            // Clearance gate, same shape as the permit gate: by the labels in
                            // initWorkorder, status "3" (ELE Approved) allows starting only and
                            // "6" (CCR Healthy) also allows completion; every other value, null
                            // included, blocks the change.
                            link_lc = oModel.getLc_id();
                            if (link_lc == null || link_lc.isEmpty()) {
                                // here we show alert
                                alertDialog("Line Clearance not created");
                                restoreSavedChip(group, oModel.getWo_status());
                                return;
                            } else {

                                LineClearanceDB lcDB = new LineClearanceDB(getActivity());
                                status_lc = lcDB.getLineClearanceByID(link_lc).getStatus();

                                // here we check status by lc
                                if (status_lc != null && status_lc.equals("3")) {
                                    status_flag_lc = 2;
                                    status_flag_lc_complete = 1;
                                } else if (status_lc != null && status_lc.equals("6")) {
                                    status_flag_lc = 2;
                                    status_flag_lc_complete = 3;
                                } else {
                                    // here we show alert
                                    alertDialog("Line Clearance not Approved for start workorder");
                                    restoreSavedChip(group, oModel.getWo_status());
                                    return;
                                }
                            }
                        }

                        // Comparing with the stored status means that re-selecting the current
                        // chip only repaints and writes nothing.
                        String last_status = oModel.getWo_status();

                        // here check if this chip not already currently selected
                        if (!selected_status.equals(last_status)) {
                            // Every status except "4" is saved straight away; "4" goes through the
                            // completion dialog in markCompleted instead.
                            if (!selected_status.equals("4")) {

                                // here we update wo status
                                changeChipColor(selected_status, chip);
                                oModel.setWo_status("" + selected_status);
                                // Each non-completed status clears the completion date, so a date
                                // stored when the order was completed does not survive a move to
                                // another status.
                                oModel.setCompletion_date("");
                                woDB.update(oModel);

                                // here we insert status in wo_status db
                                Amrit_WO_Status status = new Amrit_WO_Status();
                                status.setWo_status("" + selected_status);
                                new WoStatusDB(getActivity()).insertStatus(status);

                                // This save uses the dialog purely as feedback; setStatusDialog
                                // hides it two seconds later.
                                progress_dialog.show();
                                setStatusDialog();

                            } else {

                                // Worked case: permit status "4" leaves the flags at 2 and 1, so
                                // completion stops here; status "5" gives 2 and 3 and passes.
                                if (status_flag_wp == 2 && status_flag_wp_complete == 1) {
                                    // here if workpermit not cancelled yet and mark completed
                                    alertDialog("Wait For Work Permit Cancellation");
                                    restoreSavedChip(group, oModel.getWo_status());
                                    return;
                                }

                                // Clearance status "3" gives 2 and 1 and stops here; "6" gives 2
                                // and 3, and a disabled gate leaves status_flag_lc at 1, so both
                                // of those cases pass.
                                if (status_flag_lc == 2 && status_flag_lc_complete == 1) {
                                    // here if line clearance not yet CCR healthy and mark completed
                                    alertDialog("Wait For CCR Healthy");
                                    restoreSavedChip(group, oModel.getWo_status());
                                    return;
                                }

                                // here we mark wo completed status
                                markCompleted(selected_status, chip);
                            }
                        } else {
                            // Same status as stored: the chips are only repainted.
                            changeChipColor(selected_status, chip);
                        }
                    }
                }
                // This is set after the first callback whether or not a chip was found, so only
                // the very first check event, and one that restores the saved chip, is skipped.
                startFlag = true;
            }
        });

        //Initialize ViewPager
        TabLayout tabLayout = rootView.findViewById(R.id.tabs);
        ViewPager2 viewPager = rootView.findViewById(R.id.viewpager);
        // The adapter is built on this fragment, so the child fragments are owned by its child
        // FragmentManager.
        ViewPagerFragmentAdapter adapter = new ViewPagerFragmentAdapter(this);
        viewPager.setAdapter(adapter);
        // Tab titles follow the page order in createFragment: task, parts, labor, additional cost,
        // attachments.
        TabLayoutMediator tabLayoutMediator = new TabLayoutMediator(tabLayout, viewPager, new TabLayoutMediator.TabConfigurationStrategy() {
            @Override
            public void onConfigureTab(TabLayout.Tab tab, int position) {
                if (position == 0) {
                    tab.setText(R.string.task);
                } else if (position == 1) {
                    tab.setText(R.string.parts);
                } else if (position == 2) {
                    tab.setText(R.string.labor);
                } else if (position == 3) {
                    tab.setText(R.string.additional_cost);
                } else if (position == 4) {
                    tab.setText(R.string.attachments);
                }
            }
        });
        // Until attach is called the mediator does not create the tabs or link them to the pager.
        tabLayoutMediator.attach();

        select_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                additionalDetail();
            }
        });

        // initWorkorder checks the saved status chip while startFlag is still false, so the
        // listener treats that first check as setup.
        initWorkorder();
        // Task progress is computed here, when the view is created.
        checkTaskCompleted();

        return rootView;
    }

    /**
     * Greys all six chips, then colours the given chip by status: "1" grey, "2" green, "3" yellow,
     * "4" blue, "5" and "6" red, anything else grey. Because every chip is reset first, at most
     * one chip is coloured after each call.
     */
    private void changeChipColor(String status, Chip chip) {

        status1.setChipBackgroundColor(ContextCompat.getColorStateList(getActivity(), R.color.grey_10));
        status2.setChipBackgroundColor(ContextCompat.getColorStateList(getActivity(), R.color.grey_10));
        status3.setChipBackgroundColor(ContextCompat.getColorStateList(getActivity(), R.color.grey_10));
        status4.setChipBackgroundColor(ContextCompat.getColorStateList(getActivity(), R.color.grey_10));
        status5.setChipBackgroundColor(ContextCompat.getColorStateList(getActivity(), R.color.grey_10));
        status6.setChipBackgroundColor(ContextCompat.getColorStateList(getActivity(), R.color.grey_10));

        if (status.equals("1"))
            chip.setChipBackgroundColor(ContextCompat.getColorStateList(getActivity(), R.color.grey_lite));
        else if (status.equals("2"))
            chip.setChipBackgroundColor(ContextCompat.getColorStateList(getActivity(), R.color.green_lite));
        else if (status.equals("3"))
            chip.setChipBackgroundColor(ContextCompat.getColorStateList(getActivity(), R.color.yellow_lite));
        else if (status.equals("5") || status.equals("6"))
            chip.setChipBackgroundColor(ContextCompat.getColorStateList(getActivity(), R.color.red_lite));
        else if (status.equals("4"))
            chip.setChipBackgroundColor(ContextCompat.getColorStateList(getActivity(), R.color.blue_lite));
        else
            chip.setChipBackgroundColor(ContextCompat.getColorStateList(getActivity(), R.color.grey_lite));
    }

    /**
     * Opens a non-cancelable dialog asking for a meter reading and a completion date. On Complete
     * it updates the asset, the order model, the status history, any linked schedule and the
     * notification mails, then generates the report. selected_status and chip are used only for
     * the repaint after success.
     */
    private void markCompleted(String selected_status, Chip chip) {

        WorkOrderDB woDB = new WorkOrderDB(getActivity());
        Amrit_Workorder oModel = woDB.getWoModelByID(CreateWorkOrder.wo_row_id);

        // The order's vehicle number selects the asset whose odometer is shown and checked; with
        // no matching asset, Complete only shows "Asset not assigned to you".
        String vehicle = oModel.getVehicle_number();
        // set dialog
        MaterialAlertDialogBuilder dialogBuilder = new MaterialAlertDialogBuilder(getActivity());
        dialogBuilder.setCancelable(false);

        LayoutInflater inflater = getLayoutInflater();
        View dialoglayout = inflater.inflate(R.layout.wo_completed_dialog, null);
        dialogBuilder.setView(dialoglayout);

        TextView tv_wo_number = dialoglayout.findViewById(R.id.tv_wo_number);
        TextInputLayout til1 = dialoglayout.findViewById(R.id.til1);
        TextInputLayout til2 = dialoglayout.findViewById(R.id.til2);
        TextInputEditText et1 = dialoglayout.findViewById(R.id.et1);
        TextInputEditText et2 = dialoglayout.findViewById(R.id.et2);
        TextView current_meter = dialoglayout.findViewById(R.id.current_meter);
        MaterialCheckBox completed_CB = dialoglayout.findViewById(R.id.completed_CB);
        MaterialCheckBox meter_CB = dialoglayout.findViewById(R.id.meter_CB);


        // Tapping the date field runs setDate, which writes "DD-Mon-YYYY hh:mm AM/PM" into it
        // through a date picker and then a time picker.
        et2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setDate(et2);
            }
        });
        tv_wo_number.setText(oModel.getWo_number());

        // Passed as null so the real listener can be attached after show; a failed check can then
        // return without the dialog closing on its own.
        dialogBuilder.setPositiveButton(R.string.complete, null);

        dialogBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                dialog.dismiss();
            }
        });

        List<Amrit_Asset> mVehiclelist = new VehicleDB(getActivity()).getVehicleFromSerial(vehicle);

        // Only the first matching asset is used, here and in the Complete handler.
        if (mVehiclelist.size() > 0) {
            current_meter.setText("" + mVehiclelist.get(0).getOdometer());
        }

        AlertDialog alertDialog = dialogBuilder.create();
        alertDialog.show();

        // getButton returns the button only once the dialog is shown, which is why this follows
        // show().
        Button positiveButton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String meter = et1.getText().toString();
                String completion_date = et2.getText().toString();
                // Both fields must be non-blank; isFieldEmpty marks the empty one, and the handler
                // returns with the dialog still open.
                if (isFieldEmpty(meter, et1, til1))
                    return;

                if (isFieldEmpty(completion_date, et2, til2))
                    return;

                // Tasks are marked before the asset and meter checks, so they stay marked even
                // when one of those checks returns early.
                if (completed_CB.isChecked())
                    setTaskCompleted();

                if (mVehiclelist.size() > 0) {
                    // With meter_CB unticked the comparison is skipped. Worked case: odometer
                    // "1500" and entry "1450" fail with meter_reading_less and leave the dialog
                    // open; "1520" passes and becomes the asset's odometer. An entry that
                    // Float.parseFloat cannot read throws NumberFormatException.
                    if (meter_CB.isChecked()) {

                        float current_reading = Float.parseFloat(meter);
                        float current_meter = Float.parseFloat(mVehiclelist.get(0).getOdometer());

                        if (current_reading < current_meter) {
                            alertDialog(getString(R.string.meter_reading_less));
                            return;
                        } else {
                            updateCurrentReading(mVehiclelist.get(0).getmId(), meter);
                        }
                    }

                    // Runs for every completion that has an asset, whether or not the meter box
                    // was ticked.
                    updateVehicleStatus(mVehiclelist.get(0).getmId());

                    // Example: entry "1520" with unit "km" is stored on the order as "1520 km".
                    String meter_reading = meter + " " + mVehiclelist.get(0).getOdometer_unit();

                    oModel.setMeter_reading(meter_reading);
                    oModel.setWo_status("4");
                    oModel.setCompletion_date(completion_date);
                    // here we insert status in wo_status db
                    Amrit_WO_Status status = new Amrit_WO_Status();
                    status.setWo_status("4");
                    new WoStatusDB(getActivity()).insertStatus(status);

                    // here if wo link with schedule
                    // if wo linked then wo_status = 4 then we have to change the link_schedule_status
                    // link_schedule_status == 2 for "wo completed"

                    String link_schedule = oModel.getLink_schedule();

                    // A linked schedule is closed with status "2" and this reading, date and user.
                    // When its repeat_type is "1", a next-cycle schedule built from the same
                    // record is inserted.
                    if (link_schedule != null && !link_schedule.equals("")) {

                        ScheduleDB scheduleDB = new ScheduleDB(getActivity());
                        Amrit_Schedule schedule_model = scheduleDB.getScheduleModelByID(link_schedule);
                        Amrit_Schedule parent_model = scheduleDB.getScheduleModelByID(link_schedule);

                        parent_model.setStatus("2");
                        parent_model.setCompletion_mile(meter);
                        parent_model.setCompletion_date(completion_date);
                        parent_model.setCompletion_by(shared.getUserID());
                        scheduleDB.update(parent_model);

                        // here generate child
                        String cycle = parent_model.getCycle_count();
                        // Example: cycle_count "3" gives the new schedule cycle "4"; a non-numeric
                        // count throws NumberFormatException.
                        int current_cycle = Integer.parseInt(cycle);
                        current_cycle++;

                        // here get system timestamp
                        long tsLong = System.currentTimeMillis() / 1000;

                        // here make new child model
                        String[] parts = completion_date.split("\\s+");
                        // Keeps the part before the first whitespace, which is the day-month-year
                        // that setDate wrote, and drops the time.
                        String first = parts[0];

                        // The new schedule's id is the current time in whole seconds since the
                        // epoch, as a string.
                        schedule_model.setmId("" + Long.toString(tsLong));
                        schedule_model.setCycle_count("" + current_cycle);
                        schedule_model.setLast_service_reading(meter);
                        schedule_model.setLast_service_date(first);
                        // The next cycle starts with status "1", both due flags at "0" and no
                        // linked work order.
                        schedule_model.setStatus("1");
                        schedule_model.setDue_soon_flag("0");
                        schedule_model.setDue_flag("0");
                        schedule_model.setWo_id("");
                        schedule_model.setWo_number("");

                        // Only repeat_type "1" produces a next cycle; for any other type the
                        // parent is just closed.
                        if (schedule_model.getRepeat_type().equals("1")) {
                            scheduleDB.insert(schedule_model);
                        }
                    }

                    String obs_ID = oModel.getObs_id();
                    if (obs_ID != null) {
                        if (!obs_ID.equals("")) {

                        }
                    }

                    // Repainted after all the writes above, so the completed colour appears only
                    // on the success path.
                    changeChipColor(selected_status, chip);

                    // here get WO Notification by vehicle
                    List<Amrit_Notification> wo_notify_email = new NotificationDB(getActivity()).getWoNotificationEmail(oModel.getVehicle_number());
                    for (int i = 0; i < wo_notify_email.size(); i++) {
                        sendMailStatusChange(wo_notify_email.get(i).getNotification_email(), oModel);
                    }

                    // The completion dialog is closed only here, on the success path.
                    alertDialog.dismiss();
                    progress_dialog.show();

                    NetworkCheck networkCheck = new NetworkCheck(getActivity());
                    // A fast connection passes image flag 2 to the report, any other state passes
                    // 1.
                    if (networkCheck.isConnectedFast()) {
                        reportGenerate(oModel, 2, "update");
                    } else {
                        reportGenerate(oModel, 1, "update");
                    }
                } else {
                    alertDialog("Asset not assigned to you");
                    return;
                }
            }
        });
    }

    /**
     * Checks the chip whose tag equals the stored status, or status1 when none matches. startFlag
     * is cleared first so that the listener callback triggered by the check saves nothing, and set
     * again afterwards so later taps are handled.
     */
    private void restoreSavedChip(ChipGroup group, String status) {
        startFlag = false;
        View saved = group.findViewWithTag(status);
        group.check(saved != null ? saved.getId() : status1.getId());
        startFlag = true;
    }

    /**
     * Stores the new odometer on the asset through updateWithoutSync with the arguments "4" and
     * "1". Any exception is caught and dropped, so completion carries on.
     */
    private void updateCurrentReading(String id, String reading) {
        try {
            VehicleDB vehicleDB = new VehicleDB(getActivity());
            Amrit_Asset model = vehicleDB.getVehicleData(id);
            model.setOdometer("" + reading);
            vehicleDB.updateWithoutSync(model, "4", "1");
        } catch (Exception e) {

        }
    }

    /**
     * Sets the asset's status to "1" and saves it through update with "4" and "2"; exceptions are
     * caught and dropped, so completion carries on.
     */
    private void updateVehicleStatus(String vehicle_id) {
        try {
            VehicleDB vehicleDB = new VehicleDB(getActivity());
            Amrit_Asset model = vehicleDB.getVehicleData(vehicle_id);
            model.setStatus("1");
            vehicleDB.update(model, "4", "2");
        } catch (Exception e) {

        }
    }

    /**
     * Posts one status-change mail request for the given address. The stored status and priority
     * codes index the wo_status and priority string arrays, so status "4" sends the fifth entry of
     * wo_status. Codes that are not integers throw NumberFormatException here, before anything is
     * queued.
     */
    private void sendMailStatusChange(String email, Amrit_Workorder hviWO) {

        String[] status_list = getResources().getStringArray(R.array.wo_status);
        String[] priority = getResources().getStringArray(R.array.priority);
        int status = Integer.parseInt(hviWO.getWo_status());
        int priority_flag = Integer.parseInt(hviWO.getWo_priority());

        String assign_user = hviWO.getAssigned_name();
        if (assign_user != null) {
            // Assigned names are stored "^"-separated; the mail shows them comma-separated, so
            // "A^B" becomes "A, B".
            assign_user = assign_user.replace("^", ", ");
        }

        String address = "https://workorders.example/notification/wo_status_alert.php";
        // An effectively final copy, so the anonymous request class can capture it.
        String finalAssign_user = assign_user;
        StringRequest stringRequest = new StringRequest(Request.Method.POST, address,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("email", email);
                params.put("wo_number", hviWO.getWo_number());
                params.put("vehicle", hviWO.getVehicle_number());
                params.put("name", hviWO.getVehicle_name());
                params.put("assign", finalAssign_user);
                params.put("status", status_list[status]);
                params.put("priority", priority[priority_flag]);
                params.put("pdf_url", hviWO.getPdf_url());
                return params;
            }
        };
        // 10 second timeout, one retry, and backoff multiplier 1, so the retry keeps the same
        // timeout.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(10 * 1000, 1, 1f));
        if (mailQueue == null) {
            mailQueue = Volley.newRequestQueue(getActivity().getApplicationContext());
        }
        mailQueue.add(stringRequest);
    }

    /**
     * Builds the PDF through WorkOrderPDF's constructor on a new thread, passing the action string
     * and image flag, then dismisses the progress dialog shown by markCompleted.
     */
    private void reportGenerate(Amrit_Workorder Wo, int image_flag, String action) {
        new Thread(new Runnable() {
            public void run() {
                new WorkOrderPDF(getActivity(), Wo, action, image_flag);
                progress_dialog.dismiss();
            }
        }).start();
    }

    //Validation For TextInputLayout and EditText
    //If Found empty tell user to Fill Data
    private boolean isFieldEmpty(String text, TextInputEditText editText, TextInputLayout textInputLayout) {
        // Blank means empty after trimming, so "   " counts as empty; a true result tells the
        // caller to stop. setErrorEnabled(false) clears an error left by an earlier attempt.
        if (text.trim().isEmpty()) {
            textInputLayout.setError(getString(R.string.required));
            editText.requestFocus();
            return true;
        } else {
            textInputLayout.setErrorEnabled(false);
            return false;
        }
    }

    @Override
    public void onDestroy() {
        // Drops the pending two-second dismissal and closes a visible dialog, so neither outlives
        // the fragment.
        statusHandler.removeCallbacksAndMessages(null);
        if (progress_dialog != null && progress_dialog.isShowing()) {
            progress_dialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * Dismisses progress_dialog 2000 ms later if it is still showing; onDestroy cancels a
     * dismissal that is still pending.
     */
    private void setStatusDialog() {
        // The Handler uses the looper of the thread that built the fragment, the main thread.
        statusHandler.postDelayed(new Runnable() {
            public void run() {
                // To dismiss the dialog
                if (progress_dialog.isShowing()){
                    progress_dialog.dismiss();
                }
            }
        }, 2000);
    }

    /**
     * Loads the order's rows. From the first row it fills the header, checks the chip for its
     * status and shows or hides the permit and clearance lines. Nothing is filled when no row
     * matches.
     */
    private void initWorkorder() {
        WorkOrderDB woDB = new WorkOrderDB(getActivity());
        mWolist = woDB.getWorkorderListByID(CreateWorkOrder.wo_row_id);

        if (mWolist.size() > 0) {
            due_date.setText(mWolist.get(0).getDue_date());
            tv_wo_title.setText(mWolist.get(0).getWo_title());
            tv_wo_memo.setText(mWolist.get(0).getWo_memo());

            // Statuses "1" to "6" map onto status1 to status6; any other value checks status1.
            if (mWolist.get(0).getWo_status().equals("1")) {
                status_btn.check(status1.getId());
            } else if (mWolist.get(0).getWo_status().equals("2")) {
                status_btn.check(status2.getId());
            } else if (mWolist.get(0).getWo_status().equals("3")) {
                status_btn.check(status3.getId());
            } else if (mWolist.get(0).getWo_status().equals("4")) {
                status_btn.check(status4.getId());
            } else if (mWolist.get(0).getWo_status().equals("5")) {
                status_btn.check(status5.getId());
            } else if (mWolist.get(0).getWo_status().equals("6")) {
                status_btn.check(status6.getId());
            } else {
                status_btn.check(status1.getId());
            }

            // here for check if there any link wp or lc
            String wp_flag = mWolist.get(0).getWp_flag();
            String link_wp = mWolist.get(0).getWp_id();
            String status;
            // here we show wp
            if (wp_flag != null && wp_flag.equals("1") && link_wp != null && !link_wp.isEmpty()) {

                // here we get wp status
                status = new WorkPermitDB(getActivity()).getWorkPermitByID(link_wp).getStatus();
                // Known codes are turned into labels; an unknown code is shown as stored, and a
                // null status prints as "null" through string concatenation.
                if (status != null){
                    if (status.equals("1")) {
                        status = "Requested";
                    } else if (status.equals("2")) {
                        status = "Rejected";
                    } else if (status.equals("3")) {
                        status = "Partial";
                    } else if (status.equals("4")) {
                        status = "Approved";
                    } else if (status.equals("5")) {
                        status = "Cancelled";
                    }
                }

                // here we make link with details and its status like - requested, approved
                wp_details.setText(mWolist.get(0).getWp_number() + " - " + status);

                // here we put date and time for wp
                status = mWolist.get(0).getWp_start() + " - " + mWolist.get(0).getWp_end();
                // The status variable is reused here to hold the permit's "start - end" text.
                wp_date.setText(status);

            } else {
                wp_details.setVisibility(View.GONE);
                wp_date.setVisibility(View.GONE);

            }

            // here we check for lc
            String lc_flag = mWolist.get(0).getLc_flag();
            String link_lc = mWolist.get(0).getLc_id();

            // Same rule for the clearance, which shows only its start value as its date.
            if (lc_flag != null && lc_flag.equals("1") && link_lc != null && !link_lc.isEmpty()) {

                LineClearanceDB lcDB = new LineClearanceDB(getActivity());
                status = lcDB.getLineClearanceByID(link_lc).getStatus();

                if (status != null){
                    if (status.equals("1")) {
                        status = "Requested";
                    } else if (status.equals("2")) {
                        status = "CCR Approved";
                    } else if (status.equals("3")) {
                        status = "ELE Approved";
                    }   else if (status.equals("4")) {
                        status = "Cancelled Request";
                    }  else if (status.equals("5")) {
                        status = "ELE Healthy";
                    }  else if (status.equals("6")) {
                        status = "CCR Healthy";
                    }
                }

                // here we make link with details and its status like - requested, approved
                lc_details.setText(mWolist.get(0).getLc_number() + " - " + status);

                // here we put date for lc
                lc_date.setText(mWolist.get(0).getLc_start());

            } else {
                lc_details.setVisibility(View.GONE);
                lc_date.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Shows read-only details of the first row in a dialog, with one chip per assignee built from
     * the "^"-separated id and name lists.
     */
    private void additionalDetail() {
        MaterialAlertDialogBuilder dialogBuilder = new MaterialAlertDialogBuilder(getActivity());

        LayoutInflater inflater = getLayoutInflater();
        View dialoglayout = inflater.inflate(R.layout.wo_worker_additional, null);
        dialogBuilder.setView(dialoglayout);

        TextView tv1 = dialoglayout.findViewById(R.id.tv1);
        TextView tv2 = dialoglayout.findViewById(R.id.tv2);
        TextView tv3 = dialoglayout.findViewById(R.id.tv3);
        TextView tv4 = dialoglayout.findViewById(R.id.tv4);
        TextView tv5 = dialoglayout.findViewById(R.id.tv5);
        TextView tv6 = dialoglayout.findViewById(R.id.tv6);

        ChipGroup chipGroup = dialoglayout.findViewById(R.id.assigned_chips);

        if (mWolist.size() > 0) {
            String inspection = mWolist.get(0).getLink_inspection();
            String workorder = mWolist.get(0).getLink_workorder();
            if (inspection != null) {
                inspection = inspection.replace("^", ", ");
                tv1.setText(inspection);
            }
            if (workorder != null) {
                workorder = workorder.replace("^", ", ");
                tv2.setText(workorder);
            }

            tv3.setText(mWolist.get(0).getWo_type());
            tv4.setText(mWolist.get(0).getEstimated_cost());
            tv5.setText(mWolist.get(0).getEstimated_time());
            tv6.setText(mWolist.get(0).getStart_date());

            String assigned_to_id, assigned_to_name;
            assigned_to_id = mWolist.get(0).getAssigned_id();
            assigned_to_name = mWolist.get(0).getAssigned_name();

            if (assigned_to_id != null && !assigned_to_id.equals("")) {
                // split takes a regex, so "^" is escaped; unescaped it would only match the start
                // of the string. Names are read at the ids' positions, so assigned_name needs at
                // least as many entries as assigned_id. For example, ids "7^9" with names "A^B"
                // give two chips.
                String assign_id[] = assigned_to_id.split("\\^");
                String assign_name[] = assigned_to_name.split("\\^");
                for (int i = 0; i < assign_id.length; i++) {
                    Chip chip = new Chip(getActivity());
                    chip.setText(assign_name[i]);
                    chip.setTag(assign_id[i]);
                    chipGroup.addView(chip);
                }
            }
        }

        dialogBuilder.setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                dialog.dismiss();
            }
        });
        dialogBuilder.show();
    }

    /**
     * Shows completed/total for the current order and sets the bar to the percentage, truncated
     * toward zero: 3 of 4 gives 0.75, then 75. With no tasks, 0/0 is NaN, and casting NaN to int
     * gives 0, so the bar shows empty.
     */
    private void checkTaskCompleted() {

        TaskDB task_db = new TaskDB(getActivity());
        int completed = task_db.getCompletedTaskCount(CreateWorkOrder.wo_row_id);
        int total = task_db.getTotalTaskCount(CreateWorkOrder.wo_row_id);

        String result = getString(R.string.completed) + " " + completed + "/" + total;
        tv_task_completed.setText(result);

        double progress = (double) completed / (double) total;
        progress = progress * 100;
        task_progress_bar.setProgress((int) progress);
    }

    /**
     * Sets every task of the current order to status "4", loading each one by id and saving it.
     * The second update argument is true only for tasks whose listed status was not already "4".
     * taskSyncDelay runs once after the loop rather than once per task.
     */
    private void setTaskCompleted() {

        TaskDB task_db = new TaskDB(getActivity());
        List<Amrit_Task> taskWOList = task_db.getTaskWOList(CreateWorkOrder.wo_row_id);

        for (int i = 0; i < taskWOList.size(); i++) {

            Amrit_Task task = task_db.getTaskModelById(taskWOList.get(i).getmId());
            task.setTask_status("4");

            if (taskWOList.get(i).getTask_status().equals("4")) {
                task_db.update(task, false);
            } else {
                task_db.update(task, true);
            }
        }
        task_db.taskSyncDelay();
    }

    /**
     * Lists teams from TeamDB in a multi-select adapter with a search box; Save builds a closable
     * chip for each selected member, with the name as text and the user id as tag.
     */
    private void teamSelectDialog() {

        MaterialAlertDialogBuilder dialogBuilder = new MaterialAlertDialogBuilder(getActivity());
        dialogBuilder.setCancelable(false);
        View dialogView = getActivity().getLayoutInflater().inflate(R.layout.search_dialog_layout, null);
        dialogBuilder.setView(dialogView);

        TextView dialog_title = dialogView.findViewById(R.id.spinerTitle);

        List<Amrit_Team> listItems = new TeamDB(getActivity()).getTeamList();
        TeamAdapter adapter = new TeamAdapter(getActivity(), listItems, "multi");

        dialog_title.setText(R.string.assign_to);

        RecyclerView recyclerView = dialogView.findViewById(R.id.list);
        EditText et = dialogView.findViewById(R.id.searchBox);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity() ));
        recyclerView.setAdapter(adapter);

        dialogBuilder.setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (adapter.getSelected().size() > 0) {
                    for (int i = 0; i < adapter.getSelected().size(); i++) {
                        Chip chip = new Chip(getActivity());
                        chip.setCloseIconVisible(true);
                        chip.setOnCloseIconClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                            }
                        });
                        chip.setText(adapter.getSelected().get(i).getName());
                        chip.setTag(adapter.getSelected().get(i).getUser_id());
                    }
                }
            }
        });

        et.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                // count < before holds when an edit removes more characters than it inserts; for
                // example, one backspace gives before 1 and count 0.
                if (count < before) {
                    // We're deleting char so we need to reset the adapter data
                    adapter.resetData();
                }
                adapter.getFilter().filter(s);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        dialogBuilder.setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                dialog.dismiss();
            }
        });

        dialogBuilder.show();
    }

    /**
     * Builds the one non-cancelable progress dialog used by the status save and the completion
     * flow; onCreateView calls this before any listener can show it.
     */
    private void progressStuff() {
        progress_dialog = new ProgressDialog(getActivity());
        progress_dialog.setTitle(getResources().getString(R.string.pleaseWait));
        progress_dialog.setMessage(getString(R.string.status_updating));
        progress_dialog.setCancelable(false);
        progress_dialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.my_progress_indeterminate));

    }

    //Validation For TextInputLayout and EditText
    //If Found empty tell user to Fill Data
    private boolean validationString(String msg, TextInputEditText editText, TextInputLayout textInputLayout) {
        // Opposite sense to isFieldEmpty: returns true when the text is not blank.
        if (msg.trim().isEmpty()) {
            textInputLayout.setError(getString(R.string.required));
            editText.requestFocus();
            return false;
        } else {
            textInputLayout.setErrorEnabled(false);
            return true;
        }
    }

    //Validation For TextInputLayout and EditText
    //If Found empty tell user to Fill Data
    private boolean validationNumber(String msg, TextInputEditText editText, TextInputLayout textInputLayout) {
        // The same blank check as validationString, with the same return sense; the text is not
        // parsed as a number.
        if (msg.trim().isEmpty()) {
            textInputLayout.setError(getString(R.string.required));
            editText.requestFocus();
            return false;
        } else {
            textInputLayout.setErrorEnabled(false);
            return true;
        }
    }

    /**
     * Shows a message with a title, a failure icon and an OK button. The call does not wait for
     * the user, which is why each gate in the chip listener returns right after it.
     */
    private void alertDialog(String message) {
        MaterialAlertDialogBuilder dialogBuilder = new MaterialAlertDialogBuilder(getActivity());
        dialogBuilder.setMessage(message);
        dialogBuilder.setTitle(R.string.alert);
        dialogBuilder.setIcon(R.drawable.ic_failed_alert);
        dialogBuilder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });
        dialogBuilder.show();
    }

    // date is set - day-month-year
    private void setDate(TextInputEditText et) {
        // Opens a date picker preset to today. On a pick it builds "DD-Mon-YYYY", zero-padding the
        // day, so day 7 of month index 0 gives "07-Jan-YYYY", then calls setTime to append the
        // time.
        Calendar Cal = Calendar.getInstance();
        int year = Cal.get(Calendar.YEAR);
        int month = Cal.get(Calendar.MONTH);
        int day = Cal.get(Calendar.DAY_OF_MONTH);
        android.app.DatePickerDialog mDatePicker = new android.app.DatePickerDialog(getActivity(), new android.app.DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker datepicker, int selectedYear, int selectedMonth, int selectedDay) {
                String month = theMonth(selectedMonth);
                String date = "";
                if (selectedDay < 10) {
                    date = "0" + datepicker.getDayOfMonth();
                } else {
                    date = "" + datepicker.getDayOfMonth();
                }
                String fdate = date + "-" + month + "-" + datepicker.getYear();
                setTime(fdate, et);
            }
        }, year, month, day);
        mDatePicker.show();
    }

    // here for set time in 12 hour AM/PM
    private void setTime(String date, TextInputEditText et) {
        // Presets a 12-hour time picker to now and appends "hh:mm AM/PM" to the date. Hour 0 gives
        // "12:.. AM", hour 12 gives "12:.. PM", and hour 13 with minute 5 gives "01:05 PM".
        final Calendar c = Calendar.getInstance();
        int mHour = c.get(Calendar.HOUR_OF_DAY);
        int mMinute = c.get(Calendar.MINUTE);

        TimePickerDialog mTimePickerDialog = new TimePickerDialog(getActivity(),
                new TimePickerDialog.OnTimeSetListener() {

                    @Override
                    public void onTimeSet(TimePicker view1, int hourOfDay,
                                          int minute) {

                        String am_pm;
                        if (hourOfDay >= 12) {
                            am_pm = "PM";
                        } else {
                            am_pm = "AM";
                        }

                        // converting 24 hour to 12 hour
                        hourOfDay = (hourOfDay == 0 || hourOfDay == 12) ? 12 : hourOfDay % 12;
                        String myTime = String.format("%02d:%02d %s", hourOfDay, minute, am_pm);
                        String date_time = date + " " + myTime;
                        et.setText(date_time);
                    }
                }, mHour, mMinute, false);
        mTimePickerDialog.show();
    }

    /**
     * Takes the 0-based month used by Calendar and DatePicker, so 0 is "Jan" and 11 is "Dec"; any
     * other value throws ArrayIndexOutOfBoundsException.
     */
    public String theMonth(int month) {
        String[] monthNames = {"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"};
        return monthNames[month];
    }

    /**
     * The same blank check and return sense as isFieldEmpty, but it reads the text from the
     * EditText itself.
     */
    private boolean validate(TextInputLayout til, EditText et) {
        if (et.getText().toString().trim().isEmpty()) {
            til.setError(getString(R.string.required));
            et.requestFocus();
            return true;
        } else {
            til.setErrorEnabled(false);
            return false;
        }
    }

    /**
     * Starts free-form speech recognition in the default locale's language tag. The result is
     * delivered to onActivityResult with the given request code; when no activity can handle the
     * intent, a toast is shown instead.
     */
    private void startSpeechToText(int REQUEST_VOICE_INPUT) {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault().toLanguageTag());
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT, getString(R.string.Speak_somthing));

        try {
            startActivityForResult(intent, REQUEST_VOICE_INPUT);
        } catch (ActivityNotFoundException a) {
            Toast.makeText(getActivity(), R.string.speech_notsupported, Toast.LENGTH_SHORT).show();
        }
    }

    //here custom adapter for view pager2
    private class ViewPagerFragmentAdapter extends FragmentStateAdapter {

        ViewPagerFragmentAdapter(FragmentActivity fa) {
            super(fa);
        }

        /**
         * The constructor that onCreateView uses, which ties the pages to this fragment.
         */
        ViewPagerFragmentAdapter(Fragment f) {
            super(f);
        }

        @Override
        public int getItemCount() {
            // Must stay equal to the five tab titles set in onCreateView.
            return 5;
        }

        @Override
        public Fragment createFragment(int position) {
            switch (position) {
                case 0:
                    // Kept so that setTaskData can reach the task page; it is assigned only when
                    // the pager creates page 0.
                    taskFragment = new TaskFragment();
                    return taskFragment;
                case 1:
                    return new PartsFragment();
                case 2:
                    return new LaborFragment("2");
                case 3:
                    return new AdditionalCostFragment("2");
                case 4:
                    return new AttachmentFragment();
                default:
                    // Not reached while getItemCount returns 5.
                    return new TaskFragment();
            }
        }
    }
    /**
     * taskFragment stays null until the pager has created page 0, so this call needs that page to
     * exist.
     */
    public void setTaskData(){
        taskFragment.setTaskDetail();
    }
}
