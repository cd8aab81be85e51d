/*
 * Shows, sorts and edits the tasks attached to the current work order, identified by the static
 * wo_row_id and wo_vehicle_number taken from CreateWorkOrder. setTaskDetail loads the tasks from
 * TaskDB, sorts them newest first, and wires the row and status popups. Those popups edit a task,
 * detach it from the work order, or change its status and copy that status to same-named tasks of
 * the vehicle. Adding and editing go through the AddUpdateTask activity, and every result from it
 * reloads the list. In-place dialogs build tasks from typed input, from the vehicle's fault list
 * or with a team assignee, and persist them through TaskDB.
 */
package com.sylanex.ifactory.workorder.task;

import static com.sylanex.ifactory.workorder.CreateWorkOrder.wo_row_id;
import static com.sylanex.ifactory.workorder.CreateWorkOrder.wo_vehicle_number;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.sylanex.ifactory.R;
import com.sylanex.ifactory.database.TeamDB;
import com.sylanex.ifactory.database.VehicleDB;
import com.sylanex.ifactory.database.WorkOrderDB;
import com.sylanex.ifactory.database.wo_database.TaskDB;
import com.sylanex.ifactory.team_managemant.Amrit_Team;
import com.sylanex.ifactory.team_managemant.TeamAdapter;
import com.sylanex.ifactory.util.SharedValue;
import com.sylanex.ifactory.vehicle.Amrit_Asset;
import com.sylanex.ifactory.workorder.Amrit_Workorder;
import com.sylanex.ifactory.workorder.fault.FaultAdapter;

import java.lang.reflect.Method;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Fragment whose list always reflects the TaskDB rows for wo_row_id at the time of the last
 * setTaskDetail call. Each reload replaces the adapter, so positions handed to listeners refer to
 * the current adapter.
 */
public class TaskFragment extends Fragment {

    private View rootView;
    private RecyclerView task_RecyclerView;
    private MaterialButton add_task_btn;
    /**
     * Read once in onCreateView from SharedValue under "account_id", defaulting to null, and
     * stamped onto every task saved from the add/update dialog.
     */
    private String account_id;
    /**
     * Replaced on every setTaskDetail call; the popup, status and dialog handlers all use
     * whichever adapter is current when they run.
     */
    private TaskAdapter taskAdapter;
    /**
     * Source of the account id, the current date-time string and the user id written into new or
     * re-attached tasks.
     */
    SharedValue shared;
    /**
     * Built by progressStuff before any handler can show it, then shown briefly after remove and
     * status changes and auto-hidden by setStatusDialog.
     */
    ProgressDialog progress_dialog;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.wo_task_fragment, container, false);
        shared = new SharedValue(getActivity());
        account_id = shared.getValue("account_id", null);
        // The progress dialog must exist before setTaskDetail wires listeners that call
        // progress_dialog.show().
        progressStuff();
        task_RecyclerView = rootView.findViewById(R.id.task_RecyclerView);
        add_task_btn = rootView.findViewById(R.id.add_task_btn);
        setTaskDetail();

        add_task_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A task needs a vehicle, so adding is refused with an alert while no vehicle
                // number is set on the work order.
                if(wo_vehicle_number.equals("")){
                    alertDialog(getString(R.string.select_vehicle));
                }else{
                    Intent myintent = new Intent(new Intent(getActivity(), AddUpdateTask.class));
                    myintent.putExtra("source", "insert");
                    // Request code 201 is not checked on return; onActivityResult reloads the list
                    // for any result, including a cancelled one.
                    startActivityForResult(myintent, 201);
                }
            }
        });
        return rootView;
    }

    /**
     * Rebuilds the list from the database: it sets a fresh layout manager and adapter, then
     * reattaches both click listeners. It is called on creation, after returning from
     * AddUpdateTask, after an in-place insert and after fault selection.
     */
    public void setTaskDetail() {
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        task_RecyclerView.setLayoutManager(mLayoutManager);
        List<Amrit_Task> taskList = new TaskDB(getActivity()).getTaskWOList(wo_row_id);
        // Newest tasks first
        Collections.sort(taskList, new Comparator<Amrit_Task>() {
            @Override
            public int compare(Amrit_Task lhs, Amrit_Task rhs) {

                String date1 = lhs.getAdded_date();
                String date2 = rhs.getAdded_date();

                try {
                    // The pattern expects a day, an abbreviated English month, a year and a
                    // 12-hour time with AM/PM, so an evening entry sorts after a morning entry of
                    // the same day only because of the marker.
                    DateFormat f = new SimpleDateFormat("dd-MMM-yyyy hh:mm a", Locale.ENGLISH);
                    Date result1 = f.parse(date1);
                    Date result2 = f.parse(date2);
                    // Arguments are reversed (right compared to left) to give descending order,
                    // which puts the latest added_date at the top.
                    return result2.compareTo(result1);
                } catch (Exception e) {
                    // Any unparsable or null date makes the pair compare equal, so such tasks keep
                    // their relative position instead of breaking the sort.
                    return 0;
                }
            }
        });
        taskAdapter = new TaskAdapter(getActivity(), taskList);
        task_RecyclerView.setAdapter(taskAdapter);

        taskAdapter.setClickListener(new TaskAdapter.ItemClickListener() {
            @Override
            public void onClick(View view, int position) {
                final Amrit_Task oItem = taskAdapter.getItem(position);
                PopupMenu popup = new PopupMenu(getActivity(), view);
                MenuInflater inflater = popup.getMenuInflater();
                inflater.inflate(R.menu.action_menu, popup.getMenu());
                popup.show();
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // Menu entries are told apart by their order attribute in action_menu:
                        // order 1 opens AddUpdateTask in update mode for this row's id, order 2
                        // asks to remove it.
                        if (item.getOrder() == 1) {
                            Intent myintent = new Intent(new Intent(getActivity(), AddUpdateTask.class));
                            myintent.putExtra("source", "update");
                            myintent.putExtra("row_id", oItem.getmId());
                            startActivityForResult(myintent, 201);

                        } else if (item.getOrder() == 2) {
                            MaterialAlertDialogBuilder alertdialog_obj = new MaterialAlertDialogBuilder(getActivity());
                            alertdialog_obj
                                    .setTitle(R.string.alert)
                                    .setMessage(R.string.do_you_want_to_remove)
                                    .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            final String id_str = oItem.getmId();
                                            // The row leaves the adapter immediately, and the
                                            // stored task is then reloaded by id rather than
                                            // reusing the adapter copy.
                                            taskAdapter.removeItem(position);
                                            TaskDB taskDB = new TaskDB(getActivity());
                                            Amrit_Task taskModel = taskDB.getTaskModelById(id_str);
                                            // Clearing wo_id, added date, added-by and the
                                            // assignment detaches the task from this work order
                                            // and leaves its other fields untouched.
                                            taskModel.setWo_id("");
                                            taskModel.setAdded_date("");
                                            taskModel.setAdded_by("");
                                            taskModel.setAssigned_id("");
                                            taskModel.setAssigned_name("");
                                            taskDB.updateWorkorder(taskModel, false);
                                            progress_dialog.show();
                                            // The progress dialog stays up for about two seconds
                                            // and is then closed by setStatusDialog.
                                            setStatusDialog();
                                        }
                                    })
                                    .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                        }
                                    })
                                    .show();

                        }
                        return true;
                    }
                });

            }
        });

        taskAdapter.setStatusClickListener(new TaskAdapter.StatusClickListener() {
            @Override
            public void onClick(View view, int position) {
                final Amrit_Task oItem = taskAdapter.getItem(position);
                PopupMenu popupMenu = new PopupMenu(getActivity(), view);
                // Make the popup menu show its item icons
                try {
                    // If the menu class lacks this hidden method or reflection fails, the
                    // exception is only printed and the menu still opens without icons.
                    Method method = popupMenu.getMenu().getClass().getDeclaredMethod("setOptionalIconsVisible", boolean.class);
                    method.setAccessible(true);
                    method.invoke(popupMenu.getMenu(), true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                MenuInflater inflater = popupMenu.getMenuInflater();
                inflater.inflate(R.menu.wo_task_status_menu, popupMenu.getMenu());
                popupMenu.show();
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {

                        // The work order is re-read from the database on each click, so the status
                        // check uses its current stored state.
                        Amrit_Workorder woModel = new WorkOrderDB(getActivity()).getWoModelByID(wo_row_id);
                        // Only work-order status codes "2" to "7" allow task status changes. For
                        // example, a stored "1" or a null status shows the alert and leaves the
                        // task as it was, while "4" lets the change through.
                        List<String> startList = Arrays.asList("2","3","4","5","6","7");
                        if(woModel.getWo_status()==null){
                            alertDialog("WO not started, You cant change task status");
                            return true;
                        }else if(woModel.getWo_status()!=null && !startList.contains(woModel.getWo_status())){
                            alertDialog("WO not started, You cant change task status");
                            return true;
                        }

                        final String oID = oItem.getmId();
                        TaskDB taskDB = new TaskDB(getActivity());
                        Amrit_Task taskModel = taskDB.getTaskModelById(oID);
                        // The chosen menu item's order becomes the task status as a string, so the
                        // third entry (order 3) stores "3".
                        taskModel.setTask_status(item.getOrder() + "");
                        taskDB.updateWorkorder(taskModel, true);
                        // The adapter row is replaced with the freshly updated model, so the list
                        // reflects the new status without a full reload.
                        taskAdapter.updateItem(position, taskModel);
                        progress_dialog.show();
                        setStatusDialog();
                        // The same status is then copied to every task with this name on the
                        // vehicle, using the name from the adapter copy.
                        changeAllTaskStatus(oItem.getTask_name(), item.getOrder());
                        return true;
                    }

                });

            }
        });
    }

    /**
     * Looks up all tasks with the given name for the current vehicle, reloads each one by id and
     * sets its status string. Each is saved with update(…, false), and taskSyncDelay runs once
     * after the loop. An empty result still ends in that single sync call.
     */
    private void changeAllTaskStatus(String taskName, int status) {

        TaskDB taskDB = new TaskDB(getActivity());
        List<Amrit_Task> taskList = taskDB.getTaskListByName(taskName, wo_vehicle_number);
        for (int i = 0; i < taskList.size(); i++) {
            Amrit_Task taskModel = taskDB.getTaskModelById(taskList.get(i).getmId());
            taskModel.setTask_status(status + "");
            taskDB.update(taskModel, false);
        }
        taskDB.taskSyncDelay();
    }

    /**
     * Add/update dialog for a task. An addType of "2" pre-fills the fields from oItem; "1" inserts
     * oItem as a new task on Save; any other value goes through the update branch on Save. In both
     * cases oItem is the object filled and written.
     */
    private void addTaskItem(final String addType, final Amrit_Task oItem, final int position) {
        MaterialAlertDialogBuilder alertdialog_obj = new MaterialAlertDialogBuilder(getActivity());
        alertdialog_obj.setCancelable(false);
        View add_task_layout = getLayoutInflater().inflate(R.layout.wo_add_task, null);
        alertdialog_obj.setView(add_task_layout);
        TextView dialogTitle = add_task_layout.findViewById(R.id.dialogTitle);
        TextInputLayout til1 = add_task_layout.findViewById(R.id.til1);
        TextInputEditText task_name = add_task_layout.findViewById(R.id.task_name);
        TextInputEditText note = add_task_layout.findViewById(R.id.note);
        ChipGroup type_btn = add_task_layout.findViewById(R.id.type_btn);
        Chip type1 = add_task_layout.findViewById(R.id.type1);
        Chip type2 = add_task_layout.findViewById(R.id.type2);
        TextView assign = add_task_layout.findViewById(R.id.assign);
        LinearLayout assigned_select = add_task_layout.findViewById(R.id.assigned_select);

        // Every chip is first reset to grey and only the checked one is tinted, so exactly one
        // highlight remains: yellow for the repair label, red for anything else.
        type_btn.setOnCheckedChangeListener(new ChipGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(ChipGroup group, int checkedId) {
                Chip chip = group.findViewById(checkedId);
                if (chip != null) {
                    type1.setChipBackgroundColor(ContextCompat.getColorStateList(getActivity(), R.color.grey_10));
                    type2.setChipBackgroundColor(ContextCompat.getColorStateList(getActivity(), R.color.grey_10));
                    if(chip.getText().equals(getString(R.string.repair))){
                        chip.setChipBackgroundColor(ContextCompat.getColorStateList(getActivity(), R.color.yellow_lite));
                    }else{
                        chip.setChipBackgroundColor(ContextCompat.getColorStateList(getActivity(), R.color.red_lite));
                    }
                }
            }
        });

        if (addType.equalsIgnoreCase("2")) {
            dialogTitle.setText(R.string.update_task);
            task_name.setText(oItem.getTask_name());
            note.setText(oItem.getWorkorder_note());
            assign.setText(oItem.getAssigned_name());
            assign.setTag(oItem.getAssigned_id());
            // The stored task type is compared with the localized repair label, so any other
            // stored value pre-selects the second chip.
            if(oItem.getTask_type().equals(getString(R.string.repair))){
                type_btn.check(type1.getId());
            }else{
                type_btn.check(type2.getId());
            }
        } else {
            // Only the non-update path offers the fault list, which adds tasks straight from the
            // vehicle's recorded faults.
            alertdialog_obj.setNeutralButton(R.string.fault_list, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                    faultSelectDialog();
                }
            });
        }
        // Save starts with a null listener and gets its real handler after show(), so a failed
        // validation returns without the dialog closing on its own.
        alertdialog_obj.setPositiveButton(R.string.save, null);
        alertdialog_obj.setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                dialog.dismiss();
            }
        });

        final AlertDialog dialog = alertdialog_obj.create();
        dialog.show();

        // Chosen assignee name goes into the text and the user id into the tag of assign; Save
        // later reads them from there.
        assigned_select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                teamSelectDialog(assign);
            }
        });

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String oTask = task_name.getText().toString();
                String oNote = note.getText().toString();
                // assign must carry a tag by the time Save is pressed, either from the task being
                // updated or from teamSelectDialog.
                String oAssignId = assign.getTag().toString();
                String oAssignName = assign.getText().toString();
                // With no assignee id the visible text is dropped, so placeholder text is not
                // saved as an assignee name.
                if (oAssignId.isEmpty()) {
                    oAssignName = "";
                }

                if (!validation(oTask, task_name, til1)) {
                    return;
                }
                VehicleDB vehicleDB = new VehicleDB(getActivity());
                // The vehicle record is fetched by the work order's vehicle number so its asset
                // name can be copied onto the task.
                Amrit_Asset vDataModel = vehicleDB.getVehicleDataModelByNumber(wo_vehicle_number);

                oItem.setAccount_id(account_id);
                oItem.setVehicle_number(wo_vehicle_number);
                oItem.setVehicle_name(vDataModel.getAsset_name());
                // Tasks saved from this dialog are marked with source "2" and added_flag "0",
                // unlike fault-derived tasks, which faultSelectDialog flags "1".
                oItem.setSource("2");
                oItem.setAssigned_id(oAssignId);
                oItem.setAssigned_name(oAssignName);
                oItem.setAdded_flag("0");
                oItem.setWo_id(wo_row_id);
                oItem.setTask_name(oTask);
                String oType=getString(R.string.repair);
                // The type follows the chip state at save time: type1 checked means repair;
                // otherwise, including when neither chip is checked, replace is stored.
                if(type1.isChecked()){
                    oType=getString(R.string.repair);
                }else{
                    oType=getString(R.string.replace);
                }
                oItem.setTask_type(oType);
                oItem.setWorkorder_note(oNote);
                if (addType.equalsIgnoreCase("1")) {
                    // New tasks start at status "1" and record the current date-time and user; the
                    // full reload puts the new task in its sorted place.
                    oItem.setTask_status("1");
                    oItem.setAdded_date(shared.getDateTime());
                    oItem.setAdded_by(shared.getUserID());
                    TaskDB taskDB = new TaskDB(getActivity());
                    taskDB.insert(oItem);
                    setTaskDetail();
                } else {
                    TaskDB taskDB = new TaskDB(getActivity());
                    taskDB.updateWorkorder(oItem, false);
                    // Updates keep their position: the row at the original index is swapped for
                    // the edited object instead of reloading the list.
                    taskAdapter.updateItem(position, oItem);
                }

                dialog.dismiss();
                getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            }
        });

    }

    /**
     * Closes the progress dialog about 2000 ms later via a Handler on the calling thread's looper;
     * the isShowing check avoids dismissing a dialog that is already gone.
     */
    private void setStatusDialog() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (progress_dialog.isShowing()) {
                    progress_dialog.dismiss();
                }
            }
        }, 2000);

    }

    /**
     * Shows the vehicle's faults that are not yet tasks of this work order and attaches the
     * selected ones. Duplicate fault names are reduced to their first occurrence, and names
     * already used by a task of this work order are hidden.
     */
    private void faultSelectDialog() {
        MaterialAlertDialogBuilder alertdialog_obj = new MaterialAlertDialogBuilder(getActivity());
        alertdialog_obj.setCancelable(false);
        View search_dialog_layout = getLayoutInflater().inflate(R.layout.search_dialog_layout, null);
        alertdialog_obj.setView(search_dialog_layout);
        final TextView spinerTitle = search_dialog_layout.findViewById(R.id.spinerTitle);
        final RecyclerView list_RecyclerView = search_dialog_layout.findViewById(R.id.list);
        final EditText searchBox = search_dialog_layout.findViewById(R.id.searchBox);
        spinerTitle.setText(R.string.vehicle_fault_list);

        List<Amrit_Task> faultList = new TaskDB(getActivity()).getFaultList(wo_vehicle_number);
        List<Amrit_Task> newFaultList = new ArrayList<>();
        List<String> nameList = new ArrayList<>();
        // Dedup by name keeps the first row per name. For example, faults named A, A, B, C
        // collapse to A, B, C, and if the work order already has a task C only A and B are listed.
        for (int i = 0; i < faultList.size(); i++) {
            String oName = faultList.get(i).getTask_name();
            if (!nameList.contains(oName)) {
                nameList.add(oName);
                newFaultList.add(faultList.get(i));
            }
        }
        List<Amrit_Task> taskList = new TaskDB(getActivity()).getTaskWOList(wo_row_id);
        List<String> taskNameList = new ArrayList<>();
        for (int i = 0; i < taskList.size(); i++) {
            taskNameList.add(taskList.get(i).getTask_name());
        }
        List<Amrit_Task> filltaskList = new ArrayList<>();
        for (int i = 0; i < newFaultList.size(); i++) {
            if (!taskNameList.contains(newFaultList.get(i).getTask_name())) {

                // List entries are lightweight copies holding only id, name, date and inspection
                // number; the full record is reloaded by id on Save.
                Amrit_Task taskModel = new Amrit_Task();
                taskModel.setmId(newFaultList.get(i).getmId());
                taskModel.setTask_name(newFaultList.get(i).getTask_name());
                taskModel.setAdded_date(newFaultList.get(i).getAdded_date());
                taskModel.setInspection_number(newFaultList.get(i).getInspection_number());
                filltaskList.add(taskModel);
            }
        }

        final FaultAdapter faultAdapter = new FaultAdapter(getActivity(), filltaskList);
        list_RecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        list_RecyclerView.setAdapter(faultAdapter);
        list_RecyclerView.setNestedScrollingEnabled(false);

        alertdialog_obj.setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                TaskDB taskDB = new TaskDB(getActivity());
                if (faultAdapter.getSelected().size() > 0) {
                    for (int i = 0; i < faultAdapter.getSelected().size(); i++) {
                        Amrit_Task taskModel = taskDB.getTaskModelById(faultAdapter.getSelected().get(i).getmId());
                        // Each selected fault is re-attached to this work order with status "1",
                        // added flag "1", the current date and user, and a cleared assignment.
                        taskModel.setWo_id(wo_row_id);
                        taskModel.setTask_status("1");
                        taskModel.setAdded_flag("1");
                        taskModel.setAdded_date(shared.getDateTime());
                        taskModel.setAdded_by(shared.getUserID());
                        taskModel.setAssigned_id("");
                        taskModel.setAssigned_name("");
                        taskDB.update(taskModel, false);
                    }
                    // One taskSync follows the batch of updates, and the list is reloaded only
                    // when something was selected.
                    taskDB.taskSync();
                    setTaskDetail();
                }
                arg0.dismiss();
            }
        });

        alertdialog_obj.setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                dialog.dismiss();
            }
        });

        searchBox.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Fewer inserted than removed characters means text was deleted, so the adapter's
                // full data is restored before filtering; otherwise the filter would run on an
                // already narrowed list and miss matches.
                if (count < before) {
                    faultAdapter.resetData();
                }
                faultAdapter.getFilter().filter(s);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {


            }
        });
        alertdialog_obj.show();

    }

    /**
     * Lets the user pick one team member, in the adapter's "single" mode, and writes the name into
     * the text of assign and the user id into its tag. The dialog has no Save button; tapping a
     * member applies and closes.
     */
    private void teamSelectDialog(final TextView assign) {

        MaterialAlertDialogBuilder alertdialog_obj = new MaterialAlertDialogBuilder(getActivity());
        alertdialog_obj.setCancelable(false);
        View search_dialog_layout = getLayoutInflater().inflate(R.layout.search_dialog_layout, null);
        alertdialog_obj.setView(search_dialog_layout);
        final TextView spinerTitle = search_dialog_layout.findViewById(R.id.spinerTitle);
        final RecyclerView list_RecyclerView = search_dialog_layout.findViewById(R.id.list);
        final EditText searchBox = search_dialog_layout.findViewById(R.id.searchBox);
        spinerTitle.setText(R.string.assign_to);

        List<Amrit_Team> teamList = new TeamDB(getActivity()).getTeamList();

        final TeamAdapter teamAdapter = new TeamAdapter(getActivity(), teamList, "single");
        list_RecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        list_RecyclerView.setAdapter(teamAdapter);


        alertdialog_obj.setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                dialog.dismiss();
            }
        });

        searchBox.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Same deletion check as the fault search: restore the full team list before
                // filtering on a shorter query.
                if (count < before) {
                    teamAdapter.resetData();
                }
                teamAdapter.getFilter().filter(s);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {


            }
        });

        // The dialog is created before the item listener is attached so that the listener can
        // dismiss this instance.
        final AlertDialog dialog = alertdialog_obj.create();

        teamAdapter.setClickListener(new TeamAdapter.ItemClickListener() {
            @Override
            public void onClick(View view, int position) {

                assign.setText(teamAdapter.getItem(position).getName());
                assign.setTag(teamAdapter.getItem(position).getUser_id());
                dialog.dismiss();

            }
        });
        dialog.show();

    }


    /**
     * Builds the shared progress dialog once per view: not cancelable, with a custom indeterminate
     * drawable, shown and hidden elsewhere.
     */
    private void progressStuff() {
        this.progress_dialog = new ProgressDialog(getActivity());
        this.progress_dialog.setMessage(getString(R.string.loading));
        this.progress_dialog.setCancelable(false);
        Drawable progressDrawable = getResources().getDrawable(R.drawable.my_progress_indeterminate);
        progress_dialog.setIndeterminateDrawable(progressDrawable);
    }


    /**
     * Simple one-button alert with the failure icon, used for the missing-vehicle and
     * work-order-not-started messages.
     */
    private void alertDialog(String oMessage) {
        MaterialAlertDialogBuilder alertdialog_obj = new MaterialAlertDialogBuilder(getActivity());
        alertdialog_obj.setMessage(oMessage);
        alertdialog_obj.setTitle(R.string.alert);
        alertdialog_obj.setIcon(R.drawable.ic_failed_alert);
        alertdialog_obj.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        alertdialog_obj.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads the whole list after any return from AddUpdateTask, since the other activity may
        // have inserted or changed tasks in the database.
        setTaskDetail();
    }


    /**
     * Whitespace-only names count as empty: the field shows the required error and takes focus. A
     * valid name clears any earlier error by disabling it.
     */
    private boolean validation(String task_name, TextInputEditText editText, TextInputLayout til) {
        if (task_name.trim().isEmpty()) {
            til.setError(getString(R.string.required));
            editText.requestFocus();
            return false;
        } else {
            til.setErrorEnabled(false);
        }
        return true;
    }
}
