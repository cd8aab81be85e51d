/*
 * Shows the signed-in user's open meeting tasks in a searchable list and lets them act on each
 * one. initListView reads the tasks through MeetingTaskDB and wires two adapter callbacks. A tap
 * on the status opens the linked work order if its approval state allows. A tap on the row builds
 * a popup menu whose visible actions depend on the task status and the user's access rights.
 * Acknowledging updates the task and then recomputes the parent meeting's status from all its
 * tasks, and every child screen returns through onActivityResult, which rebuilds the list.
 */
package com.sylanex.ifactory.meeting.task;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.sylanex.ifactory.R;
import com.sylanex.ifactory.database.WorkOrderDB;
import com.sylanex.ifactory.meeting.Amrit_Meeting;
import com.sylanex.ifactory.meeting.MeetingDB;
import com.sylanex.ifactory.meeting.MeetingDashboard;
import com.sylanex.ifactory.util.BaseActivity;
import com.sylanex.ifactory.util.SharedValue;
import com.sylanex.ifactory.workorder.Amrit_Workorder;
import com.sylanex.ifactory.workorder.request.CreateWoRequest;
import com.sylanex.ifactory.workorder.worker_dashboard.WorkOrderView;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;

public class PendingMeetingTask extends BaseActivity {

    EditText search;
    LinearLayout btn_back;
    RecyclerView mListView;
    /**
     * Replaced on every initListView call, so the search watcher and the menu listeners always
     * reach the current adapter through this field.
     */
    MeetingTaskAdapter taskAdapter;
    String account_id;
    SharedValue shared;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.meeting_list);

        shared = new SharedValue(this);
        account_id = shared.getAccountId();

        btn_back = findViewById(R.id.btn_back);
        search = findViewById(R.id.search);

        TextView title = findViewById(R.id.title);
        title.setText("Pending Meeting Task");

        ImageView pending_task = findViewById(R.id.pending_task);
        ExtendedFloatingActionButton add_button = findViewById(R.id.fab);
        // The add button and pending-task icon of the shared meeting_list layout are hidden, so
        // this screen only lists existing tasks.
        pending_task.setVisibility(View.GONE);
        add_button.setVisibility(View.GONE);

        mListView = findViewById(R.id.mListView);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        mListView.setLayoutManager(layoutManager);
        // Must run before any text change reaches the search watcher, because the watcher uses
        // taskAdapter.
        initListView();

        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        //Filtering the search box on the basis of entered words
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // count < before means characters were removed in this edit, so the adapter's full
                // data is restored before filtering again; the filter itself searches the full
                // data either way. For example, deleting one letter from "ab" gives before 1 and
                // count 0, so the list is reset and then filtered by "a".
                if (count < before) {
                    taskAdapter.resetData();
                }
                taskAdapter.getFilter().filter(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    public void initListView() {

        //getting the pending meeting tasks assigned to the current user
        MeetingTaskDB taskDB = new MeetingTaskDB(this);
        // Returns this account's tasks that are not completed and are assigned to the current user
        // id, with no due-date filtering.
        final List<Amrit_Meeting_Task> list = taskDB.getPendingMeetingTaskListUserWise();

        //initializing the MeetingTaskAdapter
        taskAdapter = new MeetingTaskAdapter(this, list);

        //setting the adapter to recyclerview
        mListView.setAdapter(taskAdapter);

        //check status of click listener
        taskAdapter.setStatusClickListener(new MeetingTaskAdapter.StatusClickListener() {
            @Override
            public void onClick(View view, int position) {
                //getting the workorder number of the task
                String work = taskAdapter.getItem(position).getWorkorder();
                //if the workorder is not present the notify the user
                if (work != null) {
                    //check wheteher the wo is available in db or not
                    WorkOrderDB workOrderDB = new WorkOrderDB(PendingMeetingTask.this);
                    List<Amrit_Workorder> wo = workOrderDB.getWorkorderListByNumber(work);

                    // Only the first matching work order is checked. It opens when no approval was
                    // requested ("0"), or when approval was requested and granted (both "1"). Any
                    // other combination, such as a request still awaiting approval, shows the
                    // pending alert.
                    if (wo.size() > 0) {
                        if (wo.get(0).getApproval_request().equals("0")) {
                            String rowId = wo.get(0).getmId();
                            Intent intent = new Intent(PendingMeetingTask.this, WorkOrderView.class);
                            intent.putExtra("update", "update");
                            intent.putExtra("wo_row_id", rowId);
                            // Request code 209 is not checked on return, because onActivityResult
                            // rebuilds the list for every code.
                            startActivityForResult(intent, 209);
                        } else if (wo.get(0).getApproval_request().equals("1") && wo.get(0).getApproved().equals("1")) {
                            String rowId = wo.get(0).getmId();
                            Intent intent = new Intent(PendingMeetingTask.this, WorkOrderView.class);
                            intent.putExtra("update", "update");
                            intent.putExtra("wo_row_id", rowId);
                            startActivityForResult(intent, 209);
                        } else {
                            alertDialog(getString(R.string.alert), "WO Pending for approval");
                        }
                    } else {
                        alertDialog(getString(R.string.alert), getString(R.string.workorder_not_available));
                    }
                } else {
                    // Reached when the task has no work order number, giving the same alert as a
                    // number with no matching work order.
                    alertDialog(getString(R.string.alert), getString(R.string.workorder_not_available));
                }
            }
        });

        //showing the action menu for the clicked task
        taskAdapter.setClickListener(new MeetingTaskAdapter.ItemClickListener() {
            @Override
            public void onClick(View view, int position) {

                // Read fresh on every tap, so a change to the admin value takes effect without
                // reopening the screen. An absent value gives an empty string and is treated as
                // non-employee below.
                String admin = new SharedValue(PendingMeetingTask.this).getValue("admin", "");

                PopupMenu popupMenu = new PopupMenu(PendingMeetingTask.this, view);
                // A popup menu does not show icons by default, so its hidden
                // setOptionalIconsVisible method is called through reflection. If the lookup or
                // call fails, the trace is printed and the menu is shown without icons.
                try {
                    Method setOptionalIconsVisible = popupMenu.getMenu().getClass().getDeclaredMethod("setOptionalIconsVisible", boolean.class);
                    setOptionalIconsVisible.setAccessible(true);
                    setOptionalIconsVisible.invoke(popupMenu.getMenu(), true);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                popupMenu.getMenuInflater().inflate(R.menu.meeting_task_action_menu, popupMenu.getMenu());

                Menu menu = popupMenu.getMenu();
                MenuItem acknowledged = menu.findItem(R.id.item1);
                MenuItem completed = menu.findItem(R.id.item2);
                MenuItem update = menu.findItem(R.id.item3);
                MenuItem create_request = menu.findItem(R.id.item4);
                MenuItem open_meeting = menu.findItem(R.id.item5);

                // Items are only ever made visible here, never hidden, so any item not switched on
                // keeps the visibility set in the menu resource. Opening the meeting is offered
                // for every status.
                open_meeting.setVisible(true);

                // Status "1" offers acknowledge and update, and status "2" offers complete and
                // update. Other statuses get neither.
                String status = taskAdapter.getItem(position).getStatus();
                if (status.equals("1")) {
                    acknowledged.setVisible(true);
                    update.setVisible(true);
                } else if (status.equals("2")) {
                    completed.setVisible(true);
                    update.setVisible(true);
                }

                // Employees see the work order request item only when their comma-separated
                // access_area list contains wo_request. When access_area is missing, the default
                // "null" splits into a one-item list and the item stays hidden. Any other admin
                // value always shows the item.
                if (admin.equalsIgnoreCase("employee")) {
                    try {
                        List<String> employee_access = Arrays.asList(shared.getValue("access_area", "null").split(","));
                        if (employee_access.contains("wo_request")) {
                            create_request.setVisible(true);
                        }
                    } catch (Exception e) {

                    }
                } else {
                    create_request.setVisible(true);
                }

                popupMenu.show();

                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {

                        String row_id = taskAdapter.getItem(position).getmId();
                        String meeting_row_id = taskAdapter.getItem(position).getMeeting_row_id();

                        // Actions are told apart by each item's order value from the menu
                        // resource, not by its id, so reordering items there changes which branch
                        // runs.
                        if (item.getOrder() == 1) {
                            // Only the assigned user may acknowledge, compared ignoring case, and
                            // acknowledging passes status "2".
                            if (taskAdapter.getItem(position).getAssigned().equalsIgnoreCase(shared.getUserID())) {
                                setAcknowledgedCompleted(taskAdapter.getItem(position), "2", position, meeting_row_id);
                            } else {
                                alertDialog("Task is not assigned to you so you can not acknowledge.");
                            }
                        } else if (item.getOrder() == 2) {
                            if (taskAdapter.getItem(position).getAssigned().equalsIgnoreCase(shared.getUserID())) {
                                // Completion is not saved here. The edit screen is opened in
                                // completed mode with the task and meeting ids, and the list is
                                // rebuilt when it returns.
                                Intent intent = new Intent(PendingMeetingTask.this, AddUpdateMeetingTask.class);
                                intent.putExtra("source", "completed");
                                intent.putExtra("row_id", row_id);
                                intent.putExtra("meeting_row_id", meeting_row_id);
                                startActivityForResult(intent, 201);
                            } else {
                                alertDialog("Task is not assigned to you so you can not complete.");
                            }
                        } else if (item.getOrder() == 3) {
                            Intent intent = new Intent(PendingMeetingTask.this, AddUpdateMeetingTask.class);
                            intent.putExtra("source", "update");
                            intent.putExtra("row_id", row_id);
                            intent.putExtra("meeting_row_id", meeting_row_id);
                            startActivityForResult(intent, 201);
                        } else if (item.getOrder() == 4) {
                            // A work order request can be made only for a task that is not
                            // completed and has no work order number yet. The meeting_id extra
                            // carries the task's own row id, not the meeting's.
                            String status = taskAdapter.getItem(position).getStatus();
                            String workorder = taskAdapter.getItem(position).getWorkorder();
                            if (status.equals("3")) {
                                alertDialog("Task is completed");
                            } else if (workorder == null || workorder.isEmpty()) {
                                Intent intent = new Intent(PendingMeetingTask.this, CreateWoRequest.class);
                                intent.putExtra("meeting_id", row_id);
                                intent.putExtra("source", "meeting");
                                startActivityForResult(intent, 201);
                            } else {
                                alertDialog("Request Maintenance is created");
                            }
                        } else if (item.getOrder() == 5) {
                            // row_id here is the parent meeting's id, so the dashboard opens the
                            // meeting rather than the task.
                            Intent intent = new Intent(PendingMeetingTask.this, MeetingDashboard.class);
                            intent.putExtra("source", "update");
                            intent.putExtra("row_id", meeting_row_id);
                            startActivityForResult(intent, 209);
                        }
                        return true;
                    }
                });
            }
        });
    }

    /**
     * Asks for confirmation and, on yes, saves the new task status, then recomputes the parent
     * meeting's status and task count from all of that meeting's tasks. The dialog switches to
     * completion wording only when status is "3".
     */
    private void setAcknowledgedCompleted(Amrit_Meeting_Task task, String status, int position, String meeting_row_id) {
        String msg = "Do you want to acknowledged the task?";
        if (status.equals("3")) {
            msg = "Do you want to complete the task?";
        }
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
        builder.setTitle(R.string.information);
        builder.setMessage(msg);
        builder.setIcon(R.drawable.ic_info_green);

        builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                task.setStatus(status);
                // The adapter row is updated in place, so the list shows the new status without
                // re-reading the store.
                taskAdapter.updateItem(position, task);

                MeetingTaskDB taskDB = new MeetingTaskDB(PendingMeetingTask.this);
                // update waits for the local write before starting the background sync, so the
                // getMeetingTaskList read below already sees the new status.
                taskDB.update(task);
                Toast.makeText(PendingMeetingTask.this, R.string.update, Toast.LENGTH_SHORT).show();

                MeetingDB meetingDB = new MeetingDB(PendingMeetingTask.this);
                Amrit_Meeting meeting_model = meetingDB.getMeetingDataModel(meeting_row_id);
                // Counters for tasks at each status. A status outside "1" to "3" is counted in
                // none of them.
                int pending_count = 0;
                int acknowledged_count = 0;
                int completed_count = 0;

                //getting the list of details on the basis of meeting row id
                MeetingTaskDB taskDB1 = new MeetingTaskDB(PendingMeetingTask.this);
                List<Amrit_Meeting_Task> tasks = taskDB1.getMeetingTaskList(meeting_row_id);

                //fetching yhr meeting task data
                for (int i = 0; i < tasks.size(); i++) {
                    String statuss = tasks.get(i).getStatus();

                    //checking whether the current status of the task is 1,2,3
                    //here 1 means pending task
                    if (statuss.equals("1")) {
                        pending_count++;
                    }

                    //here 2 means acknowledged task
                    if (statuss.equals("2")) {
                        acknowledged_count++;
                    }

                    //here 3 means completed task
                    if (statuss.equals("3")) {
                        completed_count++;
                    }
                }
                // task_count is the number of tasks found for the meeting in the local store,
                // whatever their status.
                meeting_model.setTask_count("" + tasks.size());

                //if there is any task with the pending status then set the meeting status as 1
                if (pending_count > 0) {
                    meeting_model.setStatus("1");
                }
                //if there is any task with the acknowledged status then set the meeting as 2
                else if (acknowledged_count > 0) {
                    meeting_model.setStatus("2");
                }
                //if there are all task with the completed status then set the meeting as 3
                else {
                    meeting_model.setStatus("3");
                }
                // The meeting takes the earliest stage any of its tasks is still at. For example,
                // statuses 2, 3, 3 give pending 0 and acknowledged 1, so the meeting becomes "2",
                // while statuses 3, 3 give "3". With no tasks found, all counts are 0 and the else
                // branch sets "3" with a count of 0.
                meetingDB.update(meeting_model);
            }
        });
        builder.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.show();
    }

    //onactivity result
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any return, whatever the request or result code, rebuilds the adapter from the store so
        // edits made on child screens appear. The text already in the search box is not reapplied
        // to the new adapter.
        initListView();
    }

    //method for showing the AlertDialog
    private void alertDialog(String msg) {
        // This single-argument form always uses the alert string as its title.
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
        builder.setMessage(msg);
        builder.setTitle(R.string.alert);
        builder.setIcon(R.drawable.ic_failed_alert);
        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    private void alertDialog(String title, String msg) {
        // The title is supplied by the caller. Both forms use the failure icon and an OK button
        // that only dismisses the dialog.
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
        builder.setTitle(title);
        builder.setMessage(msg);
        builder.setIcon(R.drawable.ic_failed_alert);
        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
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
        if (id == android.R.id.home) {
            finish();
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
