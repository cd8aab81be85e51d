/*
 * Shows one meeting, found by the row id passed in the launching intent, with its header fields,
 * attendee chips and a list of its tasks. The task list is read from the task store for that same
 * row id by initListView, which runs at creation and again whenever the task editor returns with
 * request code 201. Tapping a task's status opens its linked work order, if the order's approval
 * state allows it. Tapping the task itself opens a popup to acknowledge, complete, re-date or
 * delete it. Acknowledging saves the task, then recounts every task of the meeting and writes the
 * meeting's task count and status back.
 */
package com.sylanex.ifactory.meeting;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.sylanex.ifactory.R;
import com.sylanex.ifactory.database.WorkOrderDB;
import com.sylanex.ifactory.meeting.task.AddUpdateMeetingTask;
import com.sylanex.ifactory.meeting.task.Amrit_Meeting_Task;
import com.sylanex.ifactory.meeting.task.MeetingTaskAdapter;
import com.sylanex.ifactory.meeting.task.MeetingTaskDB;
import com.sylanex.ifactory.util.BaseActivity;
import com.sylanex.ifactory.util.SharedValue;
import com.sylanex.ifactory.workorder.Amrit_Workorder;
import com.sylanex.ifactory.workorder.worker_dashboard.WorkOrderView;

import java.lang.reflect.Method;
import java.util.List;

public class MeetingDashboard extends BaseActivity {
    /**
     * Gives the account id and, inside the popup actions, the current user id that is compared
     * with each task's assignee.
     */
    SharedValue shared;
    /**
     * row_id is the meeting's row key from the "row_id" extra; it loads the meeting, lists its
     * tasks and is passed on to the task editor as "meeting_row_id".
     */
    String account_id,row_id;

    ProgressDialog progress_dialog;

    RecyclerView mListView;

    TextView   tv1, tv3, tv4, tv5, tv6,tv7;

    TextView tv_id;

    ChipGroup team_chips;

    /**
     * Replaced on every initListView call; the listeners read this field, so after a reload they
     * act on the new adapter and its list.
     */
    MeetingTaskAdapter taskAdapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.meeting_dashboard);
        ActionBar actionBar=getSupportActionBar();
        // The activity's theme must supply an action bar, because the result is used here without
        // a null check.
        actionBar.setDisplayHomeAsUpEnabled (true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setTitle("Meeting Dashboard");
        progressStuff();

        shared=new SharedValue(this);
        account_id=shared.getAccountId();

        tv_id=findViewById(R.id.tv_id);
        tv1= findViewById(R.id.tv1);

        tv3= findViewById(R.id.tv3);
        tv4= findViewById(R.id.tv4);
        tv5= findViewById(R.id.tv5);
        tv6= findViewById(R.id.tv6);
        tv7=findViewById(R.id.tv7);
        team_chips=findViewById(R.id.team_chips);

        mListView=findViewById(R.id.mListView);
        LinearLayoutManager layoutManager=new LinearLayoutManager(this);
        mListView.setLayoutManager(layoutManager);

        row_id=getIntent().getStringExtra("row_id");

        MeetingDB db=new MeetingDB(this);
        // The meeting for row_id must exist, since every header field below is read from this
        // model.
        Amrit_Meeting model=db.getMeetingDataModel(row_id);

        tv_id.setText(model.getMeeting_id());
        tv1.setText(model.getMeeting_type());
        tv3.setText(model.getMeeting_detail());
        tv4.setText(model.getOrganizer());
        tv5.setText(model.getGeo_location());
        tv6.setText(model.getZone());

        // Departments are stored joined by carets, so "X^Y" is shown as "X, Y"; when it is null,
        // tv7 keeps its layout text.
        String department=model.getDepartment();
        if(department!=null){
            department=department.replace("^",", ");
            tv7.setText(department);
        }
        setAttendeeChips(model.getAttendees_name());

        initListView();
    }
    /**
     * Adds one non-closable chip per caret-separated name, so "A^B^C" gives three chips; null or
     * empty input adds none. The caret is escaped because split takes a regex, where an unescaped
     * caret is an anchor. Chips are appended, not cleared first, so a second call would add the
     * names again.
     */
    public void setAttendeeChips(String attendeesNames){
        if(attendeesNames!=null){
            if(!attendeesNames.equals("")){
                String[] names=attendeesNames.split("\\^");
                for(String d : names){

                    Chip chip=new Chip(this);
                    chip.setCloseIconVisible(false);
                    chip.setText(d);
                    team_chips.addView(chip);

                }

            }
        }
    }

    /**
     * Reads the meeting's tasks fresh from the store and builds a new adapter, then attaches both
     * click listeners to it. It is safe to call again, because each call replaces the adapter on
     * the RecyclerView.
     */
    public void initListView(){
        MeetingTaskDB db=new MeetingTaskDB(this);
        List<Amrit_Meeting_Task> taskList = db.getMeetingTaskList(row_id);
        taskAdapter = new MeetingTaskAdapter(this,taskList);

        mListView.setAdapter(taskAdapter);

        // A status tap resolves the task's work order number to a stored work order, using the
        // first match only.
        taskAdapter.setStatusClickListener(new MeetingTaskAdapter.StatusClickListener() {
            @Override
            public void onClick(View view, int position) {
                String workorder= taskAdapter.getItem(position).getWorkorder();
                if(workorder!=null){
                    WorkOrderDB db1=new WorkOrderDB(MeetingDashboard.this);
                    List<Amrit_Workorder> woList=db1.getWorkorderListByNumber(workorder);

                    if(woList.size()>0){
                        // The order opens in WorkOrderView when it needs no approval ("0"), or
                        // when approval was requested ("1") and granted (approved "1"). Any other
                        // combination, such as requested but not yet approved, only shows a
                        // pending alert.
                        if(woList.get(0).getApproval_request().equals("0")){
                            String wo_row_id=woList.get(0).getmId();
                            Intent intent=new Intent(MeetingDashboard.this, WorkOrderView.class);
                            intent.putExtra("update","update");
                            intent.putExtra("wo_row_id",wo_row_id);
                            startActivityForResult(intent,209);
                        }else if(woList.get(0).getApproval_request().equals("1")&&
                                woList.get(0).getApproved().equals("1")){

                            String wo_row_id=woList.get(0).getmId();
                            Intent intent=new Intent(MeetingDashboard.this, WorkOrderView.class);
                            intent.putExtra("update","update");
                            intent.putExtra("wo_row_id",wo_row_id);
                            startActivityForResult(intent,209);

                        }else {
                            alertDialog(getString(R.string.alert), "WO Pending for approval");
                        }

                    }else {
                        alertDialog(getString(R.string.alert), getString(R.string.workorder_not_available));
                    }
                }  else {
                    alertDialog(getString(R.string.alert), getString(R.string.workorder_not_available));
                }
            }
        });


        taskAdapter.setClickListener(new MeetingTaskAdapter.ItemClickListener() {
            @Override
            public void onClick(View view, int position) {
                new SharedValue(MeetingDashboard.this).getValue("admin","");

                PopupMenu popup = new PopupMenu(MeetingDashboard.this, view);
                try {
                    // Uses reflection to call the menu's hidden setOptionalIconsVisible so popup
                    // items show their icons. If the lookup or call throws, the stack trace is
                    // printed and the popup still opens without icons.
                    Method method = popup.getMenu().getClass().getDeclaredMethod("setOptionalIconsVisible", boolean.class);
                    method.setAccessible(true);
                    method.invoke(popup.getMenu(), true);
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
                popup.getMenuInflater().inflate(R.menu.meeting_task_action_menu, popup.getMenu());

                Menu menu = popup.getMenu();
                MenuItem ack = menu.findItem(R.id.item1);
                MenuItem complete = menu.findItem(R.id.item2);
                MenuItem due_date = menu.findItem(R.id.item3);
                menu.findItem(R.id.item4);

                String status = taskAdapter.getItem(position).getStatus();

                // The code only ever turns items on: status "1" shows acknowledge and due date,
                // status "2" shows complete and due date. Every other item, and every item for
                // other statuses, keeps the visibility set in the menu resource.
                due_date.setTitle("Change Due Date");

                if(status.equals("1")){
                    ack.setVisible(true);
                    due_date.setVisible(true);

                }else if(status.equals("2")){
                    complete.setVisible(true);
                    due_date.setVisible(true);
                }

                popup.show();

                // Set after show(), but it is still in place before the user can tap an item.
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // Read when an item is tapped, not when the popup opens, so it reflects
                        // the adapter entry at this position at that moment.
                        final String task_row_id=taskAdapter.getItem(position).getmId();

                        // Actions branch on each item's order value from the menu resource, not on
                        // its id. Orders 1 to 3 need the task's assignee to match the current user
                        // id, ignoring case; order 4 has no such check.
                        if (item.getOrder()==1){  // for acknowledge
                            if(taskAdapter.getItem(position).getAssigned().equalsIgnoreCase(shared.getUserID())){
                                // Acknowledging moves the task to status "2", after the user
                                // confirms in a dialog.
                                setAcknowledgedCompleted(taskAdapter.getItem(position),"2",position);
                            }else{
                                // alert dialog box
                                alertDialog("Task is not assigned to you so you can not acknowledge.");
                            }
                        }else if (item.getOrder()==2){ //For completed
                            if(taskAdapter.getItem(position).getAssigned().equalsIgnoreCase(shared.getUserID())){
                                // open a second activity for input details
                                Intent intent=new Intent(MeetingDashboard.this, AddUpdateMeetingTask.class);
                                intent.putExtra("source","completed");
                                intent.putExtra("row_id",task_row_id);
                                intent.putExtra("meeting_row_id",row_id);
                                // Completion details are entered in AddUpdateMeetingTask; a result
                                // with request code 201 makes onActivityResult reload the task
                                // list.
                                startActivityForResult(intent, 201);

                            }else{
                                alertDialog("Task is not assigned to you so you can not complete.");
                            }
                        }else if (item.getOrder()==3){
                            // For Change Due Date
                            if(taskAdapter.getItem(position).getAssigned().equalsIgnoreCase(shared.getUserID())){
                                Intent intent=new Intent(MeetingDashboard.this, AddUpdateMeetingTask.class);
                                intent.putExtra("source","change_date");
                                intent.putExtra("row_id",task_row_id);
                                intent.putExtra("meeting_row_id",row_id);
                                startActivityForResult(intent, 201);
                            }else{
                                alertDialog("Task is not assigned to you so you can not change due date.");
                            }
                        }else if(item.getOrder()==4){
                            // For Delete
                            new MaterialAlertDialogBuilder(MeetingDashboard.this)
                                    .setTitle(R.string.alert)
                                    .setMessage(R.string.do_you_want_to_remove)
                                    .setIcon(R.drawable.ic_failed_alert)
                                    .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // The row is removed from the adapter before the store
                                            // delete, so the list updates even though the store is
                                            // written afterwards.
                                            taskAdapter.removeItem(position);
                                            MeetingTaskDB db=new MeetingTaskDB(MeetingDashboard.this);
                                            // This passes task_row_id from the tapped item, not
                                            // the meeting row id held by the activity.
                                            db.delete(task_row_id);
                                            Toast.makeText(MeetingDashboard.this, R.string.deleted, Toast.LENGTH_SHORT).show();

                                        }
                                    })
                                    .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // do nothing
                                        }
                                    }).show();
                        }

                        return true;
                    }
                });

            }
        });
    }

    /**
     * Asks for confirmation, then sets the task to the given status, updates the adapter row and
     * the task store, and recomputes the parent meeting's state. The message depends on whether
     * status is "3" (complete) or anything else (acknowledge).
     */
    private void setAcknowledgedCompleted(final Amrit_Meeting_Task task, final String status, final int position){

        String msg;
        if(status.equals("3")){
            msg="Do you want to complete the task?";
        }else {
            msg="Do you want to acknowledged the task?";
        }

        new MaterialAlertDialogBuilder(this)
                .setTitle(R.string.information)
                .setMessage(msg)
                .setIcon(R.drawable.ic_info_green)
                .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The passed task object is changed in place, so the adapter and the store
                        // both receive the same instance.
                        task.setStatus(status);
                        taskAdapter.updateItem(position,task);
                        MeetingTaskDB db=new MeetingTaskDB(MeetingDashboard.this);
                        db.update(task);
                        Toast.makeText(MeetingDashboard.this, R.string.update, Toast.LENGTH_SHORT).show();

                        // The meeting state is rebuilt from the stored tasks, not the adapter, so
                        // it includes the update written just above.
                        int ack_count=0, progress_count=0;
                        //Update in the meeting stage
                        MeetingDB meetingDB=new MeetingDB(MeetingDashboard.this);
                        Amrit_Meeting model=meetingDB.getMeetingDataModel(row_id);

                        List<Amrit_Meeting_Task> taskList = db.getMeetingTaskList(row_id);
                        for(int i=0;i<taskList.size();i++){
                            String task_status=taskList.get(i).getStatus();
                            if(task_status.equals("1")){
                                ack_count++;
                            }else if(task_status.equals("2")){
                                progress_count++;
                            }
                        }

                        // Task count is stored as a string, for example "3" for three tasks.
                        model.setTask_count(taskList.size()+"");
                        // Meeting status follows the least advanced task. If any task is still "1"
                        // the meeting is "1"; if none is "1" but some are "2" it is "2"; otherwise
                        // it is "3". For example, tasks 2, 2, 3 give ack 0 and progress 2, so the
                        // meeting becomes "2". With no tasks at all, the count is "0" and the
                        // status is "3".
                        if(ack_count>0){
                            model.setStatus("1");
                        }else if(progress_count>0){
                            model.setStatus("2");
                        }else{
                            model.setStatus("3");
                        }

                        meetingDB.update(model);
                    }
                }).setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // do nothing
            }
        }).show();
    }


    /**
     * Error-style alert with a caller-given title, used by the work order checks; the one-argument
     * overload below always uses the shared alert title.
     */
    private void alertDialog(String title, String msg){
        new MaterialAlertDialogBuilder(this)
                .setTitle(title)
                .setMessage(msg)
                .setIcon(R.drawable.ic_failed_alert)
                .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only task editor results (request code 201) reload the list; other request codes, such
        // as 209 from WorkOrderView, pass through to the superclass only.
        if(requestCode==201){ // from Edit task
            initListView();
        }
    }

    private void alertDialog(String msg){
        MaterialAlertDialogBuilder builder=new MaterialAlertDialogBuilder(this);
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
    /**
     * Same as the one-argument alertDialog but with the success icon.
     */
    private void successAlertDialog(String msg){
        MaterialAlertDialogBuilder builder=new MaterialAlertDialogBuilder(this);
        builder.setMessage(msg);
        builder.setTitle(R.string.alert);
        builder.setIcon(R.drawable.ic_success_alert);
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
        // The up arrow enabled in onCreate arrives here as android.R.id.home and closes the
        // screen.
        if (id == android.R.id.home){
            finish();
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Prepares a progress dialog with a location message and a custom indeterminate drawable; it
     * is only built here, not shown.
     */
    private void progressStuff() {
        progress_dialog=new ProgressDialog(this);
        progress_dialog.setMessage(getString(R.string.getting_location));
        Drawable drawable = getResources().getDrawable(R.drawable.my_progress);
        progress_dialog.setIndeterminateDrawable(drawable);
    }

}
