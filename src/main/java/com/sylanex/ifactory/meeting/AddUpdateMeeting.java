/*
 * Lets a user create a new meeting record or edit a stored one, and manage the tasks attached to
 * it. onCreate reads the "source" and "row_id" extras and picks one of three modes. In update mode
 * it loads the meeting from MeetingDB and shows its task list. In reminder mode it prefills fields
 * from a MeetingReminderDB entry. Otherwise it starts a blank new meeting. Departments and
 * attendees are kept as chips in two ChipGroups and are joined with "^" when saved and split on
 * "^" when loaded. Child screens are started for a result, and onActivityResult routes their
 * answers by request code into chips or a reloaded task list.
 */
package com.sylanex.ifactory.meeting;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.core.app.ActivityCompat;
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
import com.sylanex.ifactory.database.WorkOrderDB;
import com.sylanex.ifactory.meeting.task.AddUpdateMeetingTask;
import com.sylanex.ifactory.meeting.task.Amrit_Meeting_Task;
import com.sylanex.ifactory.meeting.task.MeetingTaskAdapter;
import com.sylanex.ifactory.meeting.task.MeetingTaskDB;
import com.sylanex.ifactory.meeting.upcoming.Amrit_Meeting_Reminder;
import com.sylanex.ifactory.meeting.upcoming.MeetingReminderDB;
import com.sylanex.ifactory.team_managemant.Amrit_Team;
import com.sylanex.ifactory.team_managemant.TeamActivity;
import com.sylanex.ifactory.team_managemant.TeamAdapter;
import com.sylanex.ifactory.util.BaseActivity;
import com.sylanex.ifactory.util.GeoLocation;
import com.sylanex.ifactory.util.NetworkCheck;
import com.sylanex.ifactory.util.SharedValue;
import com.sylanex.ifactory.util.barcode.BarcodeCaptureActivity;
import com.sylanex.ifactory.workorder.Amrit_Workorder;
import com.sylanex.ifactory.workorder.worker_dashboard.WorkOrderView;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/**
 * Views and per-screen state shared by the click handlers; the chip groups are the only place the
 * selected departments and attendees are held until funInsertMeeting or funUpdateMeeting reads them.
 */
public class AddUpdateMeeting extends BaseActivity {

    TextView tv_id;
    Spinner sp_type,sp_zone;
    LinearLayout team_select;
    ChipGroup team_chips,department_chips;
    LinearLayout department_select;
    TextInputLayout til1, til3, til4;
    TextInputEditText et1, et2, et3,et4;
    Button btnInsert, btnUpdate;
    /**
     * Meeting row key from the intent; null unless the caller passed it, and passed on to task
     * screens as meeting_row_id and used to load and count tasks.
     */
    String row_id;
    RecyclerView mListView;
    ProgressDialog progress_dialog;
    MeetingTaskAdapter taskAdapter;
    SharedValue shared;
    /**
     * Selects the mode in onCreate: "update", "reminder", or anything else including null, which
     * means a new meeting.
     */
    String source;
    String account_id;
    RelativeLayout task_layout;
    MaterialButton btn_task,btn_pending;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.meeting_add_update);


        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);

        // Must run before any location lookup, because setLocationFunction shows progress_dialog
        // and would fail on a null field otherwise.
        progressStuff();
        shared=new SharedValue(AddUpdateMeeting.this);
        account_id=shared.getAccountId();

        tv_id= findViewById(R.id.tv_id);
        sp_type = findViewById(R.id.sp_type);
        sp_zone = findViewById(R.id.sp_zone);
        team_select=findViewById(R.id.team_select);
        team_chips = findViewById(R.id.team_chips);
        department_select = findViewById(R.id.department_select);
        department_chips = findViewById(R.id.department_chips);
        til1 = findViewById(R.id.til1);
        til3 = findViewById(R.id.til3);
        til4 = findViewById(R.id.til4);
        et1 = findViewById(R.id.et1);
        et2 = findViewById(R.id.et2);
        et3 = findViewById(R.id.et3);
        et4 = findViewById(R.id.et4);
        btnInsert = findViewById(R.id.btnInsert);
        btnUpdate = findViewById(R.id.btnUpdate);
        mListView = findViewById(R.id.mListView);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        mListView.setLayoutManager(layoutManager);
        btn_task= findViewById(R.id.btn_task);
        btn_pending= findViewById(R.id.btn_pending);
        task_layout= findViewById(R.id.task_layout);

        row_id = getIntent().getStringExtra("row_id");
        source = getIntent().getStringExtra("source");


        // The null check comes first, so a missing "source" extra falls through to the new-meeting
        // branch instead of throwing.
        if (source!=null &&  source.equals("update")) {

            getSupportActionBar().setTitle("Update Meeting");

            // Only update mode shows the task section, because tasks are stored against an
            // existing meeting row_id.
            btnInsert.setVisibility(View.GONE);
            btnUpdate.setVisibility(View.VISIBLE);
            task_layout.setVisibility(View.VISIBLE);
            mListView.setVisibility(View.VISIBLE);


            Amrit_Meeting  meeting = new MeetingDB(this).getMeetingDataModel(row_id);

            tv_id.setText(meeting.getMeeting_id());
            et2.setText(meeting.getMeeting_detail());
            et3.setText(meeting.getOrganizer());
            et4.setText(meeting.getGeo_location());
            // The stored text is looked up in the string array by indexOf to get a spinner
            // position, so the stored value must match an array entry exactly.
            sp_type.setSelection(Arrays.asList(getResources().getStringArray(R.array.meeting_type)).indexOf(meeting.getMeeting_type()));
            sp_zone.setSelection(Arrays.asList(getResources().getStringArray(R.array.observation_location)).indexOf(meeting.getZone()));

            // Rebuilds removable chips from the "^"-joined department, attendee id and attendee
            // name strings saved on the record.
            setDepartmentAttendees(meeting.getDepartment(),meeting.getAttendees(),meeting.getAttendees_name());

            initListView();

        }else if (source!=null  && source.equals("reminder")){

            // Copies organizer, type, zone, departments and attendees from the reminder; detail
            // and location stay empty, and funInsertMeeting later marks this reminder as used.
            String id=getIntent().getStringExtra("reminder_id");
            Amrit_Meeting_Reminder model = new MeetingReminderDB(this).getReminderModelByID(id);

            et3.setText(model.getOrganizer());

            sp_type.setSelection(Arrays.asList(getResources().getStringArray(R.array.meeting_type)).indexOf(model.getMeeting_type()));

            sp_zone.setSelection(Arrays.asList(getResources().getStringArray(R.array.observation_location)).indexOf(model.getZone()));

            setDepartmentAttendees(model.getDepartment(),model.getAttendees(),model.getAttendees_name());

            getSupportActionBar().setTitle("New Meeting");
            // The meeting id is "MT" followed by whole seconds since the epoch; for example
            // 1234567 ms becomes 1234 and the id "MT1234".
            long unixTime = System.currentTimeMillis() / 1000L;
            String timestamp=Long.toString(unixTime);
            tv_id.setText("MT"+ timestamp);
            task_layout.setVisibility(View.GONE);

        }else {
            // A new meeting gets a fresh id the same way, and the task section stays hidden
            // because no row exists yet to attach tasks to.
            getSupportActionBar().setTitle("New Meeting");
            long unixTime = System.currentTimeMillis() / 1000L;
            String timestamp=Long.toString(unixTime);
            tv_id.setText("MT"+ timestamp);
            task_layout.setVisibility(View.GONE);

        }

        department_select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                department_selectDialog();
            }
        });

        // Tapping the organizer field opens TeamActivity in selection mode with request code 301;
        // onActivityResult then sets the organizer text and adds that person as an attendee chip.
        et3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent teamIntent = new Intent(AddUpdateMeeting.this, TeamActivity.class);
                Intent mIntent = new Intent(teamIntent);
                mIntent.putExtra("select", "select");
                startActivityForResult(mIntent, 301);
            }
        });

        et4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A location lookup needs both a fast connection and fine location permission;
                // when permission is missing this tap only requests it and does not fill the
                // field.
                if (new NetworkCheck(AddUpdateMeeting.this).isConnectedFast()) {
                    if (checkPermissions()) {
                        setLocationFunction();
                    }  else if (!checkPermissions()) {
                        requestPermissions();
                    }
                } else {
                    alertDialog(getString(R.string.no_internet_connection));
                }
            }
        });


        team_select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Collects the tags of the current attendee chips into a "^"-joined string, for
                // example tags a and b give "a^b", sent as the "selected" extra.
                String alreadyTagIDS="";
                for (int i = 0; i <team_chips.getChildCount(); i++) {
                    Chip chip = (Chip) team_chips.getChildAt(i);
                    if (alreadyTagIDS=="") {

                        alreadyTagIDS=(chip.getTag().toString());
                    }else {
                        alreadyTagIDS=alreadyTagIDS+"^"+(chip.getTag().toString());
                    }
                }

                Intent teamIntent = new Intent(AddUpdateMeeting.this, TeamActivity.class);
                Intent mIntent = new Intent(teamIntent);
                mIntent.putExtra("select", "select");
                mIntent.putExtra("source", "attendees");
                mIntent.putExtra("selected", alreadyTagIDS);
                // Request code 303 pairs with the branch in onActivityResult that also requires
                // result code 302.
                startActivityForResult(mIntent, 303);

            }
        });


        btn_task.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The new task is tied to this meeting through meeting_row_id; returning with code
                // 201 reloads the task list.
                Intent intent = new Intent(AddUpdateMeeting.this, AddUpdateMeetingTask.class);
                intent.putExtra("meeting_row_id", row_id);
                intent.putExtra("source", "add");
                startActivityForResult(intent, 201);
            }
        });

        btn_pending.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pendingTaskDialog();
            }
        });



        btnInsert.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                funInsertMeeting();
            }
        });

        btnUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                funUpdateMeeting();
            }
        });



        // Any type other than position 0 shows the pending-task button; moving back to position 0
        // never hides it again.
        sp_type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int i, long id) {
                if (i!=0){
                    btn_pending.setVisibility(View.VISIBLE);
                }
            }
            public void onNothingSelected(AdapterView<?> adapterView) {
                return;
            } });




    }



    /**
     * Splits each "^"-joined string into chips; null or empty input adds nothing. attendees_name
     * must split into at least as many parts as attendees, in the same order, because part i of
     * each is paired by index; for example "a^b" with "A^B" gives chips tagged a and b showing A
     * and B.
     */
    public void setDepartmentAttendees(String department,String attendees,String attendees_name) {
        if (department != null && !department.equals("")) {
            String[] saparate = department.split("\\^");
            for (final String s : saparate) {
                Chip newChip = new Chip(this);
                newChip.setCloseIconVisible(true);
                // Each chip removes itself from its group when its close icon is tapped, so the
                // chip group always reflects the current selection.
                newChip.setOnCloseIconClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        department_chips.removeView(newChip);
                    }
                });

                newChip.setText(s);
                department_chips.addView(newChip);
            }
        }

        if (attendees != null && !attendees.equals("")) {

            String[] saparate = attendees.split("\\^");
            String[] saparate_names = attendees_name.split("\\^");

            for (int i = 0; i < saparate.length; i++) {
                Chip newChip = new Chip(this);
                newChip.setCloseIconVisible(true);
                newChip.setOnCloseIconClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        team_chips.removeView(newChip);
                    }
                });
                // The tag holds the attendee identifier and the text holds the display name; the
                // save methods read them back in the same pairing.
                newChip.setTag(saparate[i]);
                newChip.setText(saparate_names[i]);
                team_chips.addView(newChip);
            }
        }

    }


    /**
     * Reads the tasks for the current row_id and installs a new adapter each time, so calling it
     * again after a child screen returns is how the list refreshes.
     */
    public void initListView() {
        MeetingTaskDB db = new MeetingTaskDB(this);
        List<Amrit_Meeting_Task> list = db.getMeetingTaskList(row_id);
        taskAdapter = new MeetingTaskAdapter(AddUpdateMeeting.this, list);
        mListView.setAdapter(taskAdapter);



        taskAdapter.setStatusClickListener(new MeetingTaskAdapter.StatusClickListener() {
            @Override
            public void onClick(View view, int position) {
                String wo_number = taskAdapter.getItem(position).getWorkorder();

                // The task's work order number is looked up and only the first matching work order
                // is used.
                if (wo_number != null ) {
                    WorkOrderDB db = new WorkOrderDB(AddUpdateMeeting.this);
                    List<Amrit_Workorder> list = db.getWorkorderListByNumber(wo_number);
                    if (list.size() > 0) {

                        // The work order opens when no approval was requested ("0") or when
                        // approval was requested and granted ("1" and "1"); any other combination
                        // shows the pending-approval alert.
                        if (list.get(0).getApproval_request().equals("0")) {

                            String wo_id = list.get(0).getmId();
                            Intent view_woIntent = new Intent(AddUpdateMeeting.this, WorkOrderView.class);
                            view_woIntent.putExtra("update", "update");
                            view_woIntent.putExtra("wo_row_id", wo_id);
                            startActivityForResult(view_woIntent, 209);

                        } else if (list.get(0).getApproval_request().equals("1") && list.get(0).getApproved().equals("1")) {

                            String wo_id = list.get(0).getmId();
                            Intent view_woIntent = new Intent(AddUpdateMeeting.this, WorkOrderView.class);
                            view_woIntent.putExtra("update", "update");
                            view_woIntent.putExtra("wo_row_id", wo_id);
                            startActivityForResult(view_woIntent, 209);

                        }else {
                            alertDialog(getString(R.string.alert), "WO Pending for approval");
                        }

                    } else {
                        alertDialog(getString(R.string.alert), getString(R.string.workorder_not_available));
                    }

                } else {
                    alertDialog(getString(R.string.alert), getString(R.string.workorder_not_available));
                }
            }
        });

        taskAdapter.setClickListener(new MeetingTaskAdapter.ItemClickListener() {
            @Override
            public void onClick(View view, int position) {

                // Read on every tap, so a change to the stored "admin" value takes effect on the
                // next popup without reopening the screen.
                String admin=new SharedValue(AddUpdateMeeting.this).getValue("admin","");

                //creating a popup menu
                PopupMenu popup = new PopupMenu(AddUpdateMeeting.this, view);

                // Force icons to show
                try {
                    // Uses reflection to call the menu implementation's setOptionalIconsVisible so
                    // icons appear; if that fails the exception is only logged and the menu shows
                    // without icons.
                    Method mMethodPopup = popup.getMenu().getClass().getDeclaredMethod("setOptionalIconsVisible", boolean.class);
                    mMethodPopup.setAccessible(true);
                    mMethodPopup.invoke(popup.getMenu(), true);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                //inflating menu from xml resource
                popup.getMenuInflater().inflate(R.menu.meeting_task_action_menu, popup.getMenu());

                Menu popup_menu = popup.getMenu();
                MenuItem item1 = popup_menu.findItem(R.id.item1);
                MenuItem item2 = popup_menu.findItem(R.id.item2);
                MenuItem item3 = popup_menu.findItem(R.id.item3);
                MenuItem item4 = popup_menu.findItem(R.id.item4);

                // These calls only ever make items visible, so their starting visibility comes
                // from the menu resource; status "1" adds item1 and item3, status "2" adds item2
                // and item3.
                String status = taskAdapter.getItem(position).getStatus();
                if (status.equals("1")){
                    item1.setVisible(true);
                    item3.setVisible(true);
                }else if (status.equals("2")){
                    item2.setVisible(true);
                    item3.setVisible(true);
                }

                if(admin.equalsIgnoreCase("admin")){
                    item4.setVisible(true);
                }


                popup.show();

                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {
                        // This local row_id is the task's own id and shadows the meeting field,
                        // which is why the meeting key below is written as
                        // AddUpdateMeeting.this.row_id.
                        String row_id = taskAdapter.getItem(position).getmId();
                        // Actions are dispatched by the item's order value, not its id, so the
                        // orders in meeting_task_action_menu must be 1 to 4 in this meaning.
                        if (menuItem.getOrder() == 1) {

                            // Only the user the task is assigned to may acknowledge it, compared
                            // case-insensitively with the logged-in user id; acknowledging sets
                            // status "2".
                            if (taskAdapter.getItem(position).getAssigned().equalsIgnoreCase(shared.getUserID())){

                                setAcknowledgedCompleted(taskAdapter.getItem(position),"2",position);
                            }else {
                                alertDialog("Task is not assigned to you so you can not acknowledge.");
                            }

                        } else if (menuItem.getOrder() == 2) {


                            if (taskAdapter.getItem(position).getAssigned().equalsIgnoreCase(shared.getUserID())){

                                // Completion is done inside AddUpdateMeetingTask with source
                                // "completed", and the 201 result then reloads this list.
                                Intent intent = new Intent(AddUpdateMeeting.this, AddUpdateMeetingTask.class);
                                intent.putExtra("source", "completed");
                                intent.putExtra("row_id", row_id);
                                intent.putExtra("meeting_row_id", AddUpdateMeeting.this.row_id);//meeting_row_id
                                startActivityForResult(intent, 201);
                            }else {
                                alertDialog("Task is not assigned to you so you can not complete.");
                            }

                        }else if (menuItem.getOrder() == 3) {
                            Intent intent = new Intent(AddUpdateMeeting.this, AddUpdateMeetingTask.class);
                            intent.putExtra("source", "update");
                            intent.putExtra("row_id", row_id);
                            intent.putExtra("meeting_row_id", AddUpdateMeeting.this.row_id);//meeting_row_id
                            startActivityForResult(intent, 201);

                        } else if (menuItem.getOrder() == 4) {
                            MaterialAlertDialogBuilder adb = new MaterialAlertDialogBuilder(AddUpdateMeeting.this);
                            adb.setTitle(R.string.alert);
                            adb.setMessage(R.string.do_you_want_to_remove);
                            adb.setIcon(R.drawable.ic_failed_alert);
                            adb.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // The row disappears from the on-screen list before the
                                    // database call runs, without reloading from MeetingTaskDB.
                                    taskAdapter.removeItem(position);
                                    MeetingTaskDB db = new MeetingTaskDB(AddUpdateMeeting.this);
                                    db.delete(row_id);
                                    Toast.makeText(AddUpdateMeeting.this, R.string.deleted, Toast.LENGTH_SHORT).show();

                                }
                            });
                            adb.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            });
                            adb.show();
                        }

                        return true;
                    }
                });
            }
        });
    }


    /**
     * Confirms with the user, then writes the new task status to both the adapter row and
     * MeetingTaskDB, and afterwards recomputes the parent meeting's status from all of its tasks.
     * The prompt wording switches to completion only when status is "3".
     */
    private void setAcknowledgedCompleted(Amrit_Meeting_Task model, String status, int position){

        String title=getString(R.string.information);
        String message="Do you want to acknowledged the task?";
        if (status.equals("3")){
            message="Do you want to complete the task?";
        }


        new MaterialAlertDialogBuilder(AddUpdateMeeting.this)
                .setTitle(title)
                .setMessage(message)
                .setIcon(R.drawable.ic_info_green)
                .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {


                        model.setStatus(status);
                        taskAdapter.updateItem(position,model);
                        MeetingTaskDB db=new MeetingTaskDB(AddUpdateMeeting.this);
                        db.update(model);
                        Toast.makeText(AddUpdateMeeting.this, R.string.update, Toast.LENGTH_SHORT).show();


                        // The meeting is reloaded from MeetingDB so that only its task count and
                        // status change when it is written back.
                        MeetingDB meeting_db=new MeetingDB(AddUpdateMeeting.this);
                        Amrit_Meeting meeting = meeting_db.getMeetingDataModel(row_id);

                        int open_count=0;
                        int acknowledged_count=0;
                        int completed_count=0;

                        // The task list is read again after db.update so the task just changed is
                        // counted with its new status.
                        List<Amrit_Meeting_Task> list = new MeetingTaskDB(AddUpdateMeeting.this).getMeetingTaskList(row_id);

                        for (int i = 0; i < list.size(); i++) {

                            String sttaus = list.get(i).getStatus();

                            if (sttaus.equals("1")) {
                                open_count+=1;
                            } else if (sttaus.equals("2")) {
                                acknowledged_count += 1;
                            } else if (sttaus.equals("3")) {
                                completed_count += 1;
                            }
                        }

                        // Task count is stored as text, for example "3" for three tasks.
                        meeting.setTask_count(""+list.size());
                        // Any open task keeps the meeting at "1", otherwise any acknowledged task
                        // gives "2", otherwise "3"; for example statuses 2, 3, 3 give "2", and an
                        // empty list gives "3" with a task count of "0".
                        if (open_count>0){
                            meeting.setStatus("1");
                        }else if (acknowledged_count>0){
                            meeting.setStatus("2");
                        }else {
                            meeting.setStatus("3");
                        }





                        meeting_db.update(meeting);



                    }
                })
                .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .show();





    }


    /**
     * Shows the progress dialog and starts GeoLocation updates; only the address callback
     * dismisses the dialog and writes the first address line into the location field.
     */
    private void setLocationFunction() {


        progress_dialog.show();

        GeoLocation geo = new GeoLocation(this);
        geo.startLocationUpdates(new GeoLocation.AddressFetchedListener() {
            @Override
            public void onAddressFetched(Address address) {
                progress_dialog.dismiss();
                et4.setText(address.getAddressLine(0));
            }
        });
    }


    /**
     * Builds a new meeting from the screen and inserts it. The id comes from tv_id as set in
     * onCreate, and every new meeting starts with status "1".
     */
    private void funInsertMeeting() {


        String meeting_id=tv_id.getText().toString();
        String meeting_detail = et2.getText().toString();
        String organizer = et3.getText().toString();
        String geo_location = et4.getText().toString();
        String meeting_type= sp_type.getSelectedItem().toString();
        String zone = sp_zone.getSelectedItem().toString();

        // Joins department chip texts with "^", for example chips X and Y give "X^Y"; no chips
        // gives an empty string, which the check below rejects.
        String department="";
        for (int i = 0; i <department_chips.getChildCount(); i++) {
            Chip chip = (Chip) department_chips.getChildAt(i);
            if (department.equals("")) {
                department = chip.getText().toString();
            } else {
                department =department +"^"+ chip.getText().toString();
            }
        }

        // Checks run in order (organizer, then zone, then department), and the first failure shows
        // its message and returns without saving; zone position 0 counts as no selection.
        if (!validate(organizer, et3, til3)) {
            return;
        }  else if (sp_zone.getSelectedItemPosition() == 0) {
            alertDialog("Select Zone");
            return;
        }else if (department.isEmpty()){
            alertDialog("Select Department");
            return;
        }



        Amrit_Meeting model = new Amrit_Meeting();
        model.setAccount_id(account_id);
        model.setMeeting_id(meeting_id);
        model.setMeeting_detail(meeting_detail);
        model.setOrganizer(organizer);
        model.setGeo_location(geo_location);
        model.setZone(zone);
        model.setDepartment(department);
        model.setMeeting_type(meeting_type);
        model.setCreated_by(shared.getUserID());
        model.setCreated_date(shared.getDateTime());
        model.setStatus("1");



        // Attendee tags and names are joined in the same chip order so setDepartmentAttendees can
        // pair them by index when the meeting is reopened.
        String modify_attendees="";
        String modify_attendees_name="";
        for (int i = 0; i <team_chips.getChildCount(); i++) {
            Chip chip = (Chip) team_chips.getChildAt(i);
            if (modify_attendees.equals("")) {
                modify_attendees=(chip.getTag().toString());
                modify_attendees_name=(chip.getText().toString());
            }else {
                modify_attendees=modify_attendees+"^"+(chip.getTag().toString());
                modify_attendees_name=modify_attendees_name+"^"+(chip.getText().toString());
            }
        }

        model.setAttendees(modify_attendees);
        model.setAttendees_name(modify_attendees_name);


        // In reminder mode the reminder is flagged "1" and stamped with the current date-time
        // before the meeting itself is inserted.
        if (source!=null && source.equals("reminder")){

            String id=getIntent().getStringExtra("reminder_id");

            MeetingReminderDB db = new MeetingReminderDB(this);
            Amrit_Meeting_Reminder rem_modal = db.getReminderModelByID(id);
            rem_modal.setFlag("1");
            rem_modal.setLast_meeting_date(shared.getDateTime());
            db.update(rem_modal);

        }

        MeetingDB db = new MeetingDB(this);
        db.insert(model);

        // Closes the screen right after the insert without setting a result.
        finish();
    }


    /**
     * Starts from the stored model so fields not on this screen (id, account, creator, status,
     * task count) keep their values, and only the edited fields are overwritten. Unlike insert,
     * zone position 0 is not rejected here.
     */
    private void funUpdateMeeting() {


        MeetingDB db = new MeetingDB(this);
        Amrit_Meeting model = db.getMeetingDataModel(row_id);


        String meeting_detail = et2.getText().toString();
        String organizer = et3.getText().toString();
        String geo_location = et4.getText().toString();
        String zone = sp_zone.getSelectedItem().toString();
        String meeting_type = sp_type.getSelectedItem().toString();



        String department="";
        for (int i = 0; i <department_chips.getChildCount(); i++) {
            Chip chip = (Chip) department_chips.getChildAt(i);
            if (department.equals("")) {
                department = chip.getText().toString();
            } else {
                department =department +"^"+ chip.getText().toString();
            }
        }


        if (!validate(organizer, et3, til3)) {
            return;
        }else if (department.isEmpty()){
            alertDialog("Select Department");
            return;
        }


        model.setMeeting_detail(meeting_detail);
        model.setOrganizer(organizer);
        model.setGeo_location(geo_location);
        model.setZone(zone);
        model.setDepartment(department);
        model.setMeeting_type(meeting_type);


        String modify_attendees="";
        String modify_attendees_name="";
        for (int i = 0; i <team_chips.getChildCount(); i++) {
            Chip chip = (Chip) team_chips.getChildAt(i);
            if (modify_attendees.equals("")) {
                modify_attendees=(chip.getTag().toString());
                modify_attendees_name=(chip.getText().toString());
            }else {
                modify_attendees=modify_attendees+"^"+(chip.getTag().toString());
                modify_attendees_name=modify_attendees_name+"^"+(chip.getText().toString());
            }
        }

        model.setAttendees(modify_attendees);
        model.setAttendees_name(modify_attendees_name);


        db.update(model);

        finish();

    }


    /**
     * Whitespace-only input counts as empty because of trim; on failure it shows the required
     * error and focuses the field, and on success it turns the error display off.
     */
    private boolean validate(String value, EditText editText, TextInputLayout layout) {
        if (value.trim().isEmpty()) {
            layout.setError(getString(R.string.required));
            editText.requestFocus();
            return false;
        }else {
            layout.setErrorEnabled(false);
        }
        return true;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


        // Organizer pick: the returned email is used as the chip tag and the name as its text.
        if (requestCode == 301 && data != null) {
            String name = data.getStringExtra("name");
            String email = data.getStringExtra("email");

            boolean flag = false;



                // Scans every attendee chip, so a person already present by tag is not added
                // twice, but the organizer text is still replaced below.
                for (int i = 0; i <team_chips.getChildCount(); i++) {
                    Chip chip = (Chip) team_chips.getChildAt(i);
                    if (chip.getTag().toString().equals(email)){
                        flag = true;
                    }
                }

                if (!flag) {
                    Chip newChip = new Chip(this);
                    newChip.setCloseIconVisible(true);
                    newChip.setOnCloseIconClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            team_chips.removeView(newChip);
                        }
                    });
                    newChip.setTag(email);
                    newChip.setText(name);
                    team_chips.addView(newChip);
                }



            et3.setText(name);


        }

        // Any return from a task screen reloads the list, whatever the result code.
        if (requestCode == 201) {
            initListView();
        }

        if (requestCode == 303 && resultCode == 302 && data != null) {


            // Returned names and emails are "^"-joined lists paired by index; emails must have at
            // least as many parts as names. These chips are appended without comparing against
            // existing tags.
            String name = data.getStringExtra("name");
            String email = data.getStringExtra("email");

            if (name!=null) {
                String[] s1 = name.split("\\^");
                String[] s2 = email.split("\\^");

                for (int i = 0; i < s1.length; i++) {
                    Chip newChip = new Chip(this);
                    newChip.setCloseIconVisible(true);
                    newChip.setOnCloseIconClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            team_chips.removeView(newChip);
                        }
                    });
                    newChip.setTag(s2[i]);
                    newChip.setText(s1[i]);
                    team_chips.addView(newChip);
                }
            }
        }
    }


    /**
     * Opens a multi-choice list of all departments with nothing checked. On Done every checked
     * department that was not already a chip when the dialog opened becomes a new removable chip.
     * Unchecked items never remove existing chips.
     */
    private void department_selectDialog() {

        String[] defaultValues = getResources().getStringArray(R.array.department);
        boolean[] checkedValues = new boolean[defaultValues.length];
        final List<String> list = Arrays.asList(defaultValues);

        List<String> existing=new ArrayList<>();


        for (int i = 0; i < department_chips.getChildCount(); i++) {
            Chip chip = (Chip) department_chips.getChildAt(i);
            existing.add(chip.getText().toString());
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Select Department");
        // The lambda records each toggle into checkedValues, which the Done handler reads
        // afterwards.
        builder.setMultiChoiceItems(defaultValues, checkedValues, (dialog, which, isChecked) -> checkedValues[which] = isChecked);
        builder.setCancelable(false);
        builder.setPositiveButton("Done", (dialog, which) -> {
            for (int i = 0; i < checkedValues.length; i++) {
                if (checkedValues[i] == true) {
                    Chip newChip = new Chip(this);
                    newChip.setCloseIconVisible(true);
                    newChip.setOnCloseIconClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            department_chips.removeView(newChip);

                        }
                    });

                    // A chip object is built for every checked item but only added when its text
                    // is not already in the snapshot taken before the dialog opened.
                    if (!existing.contains(list.get(i))){
                        newChip.setText(list.get(i));
                        department_chips.addView(newChip);
                    }

                }
            }
        });
        builder.setNegativeButton("CANCEL", (dialog, which) -> {
        });

        AlertDialog mSelectAlert = builder.create();
        mSelectAlert.create();
        mSelectAlert.show();
    }

    /**
     * Lists pending tasks from MeetingTaskDB with a search box. Tapping one reassigns it to this
     * meeting's row_id, resets its status to "1", clears all three due dates, saves it and closes
     * the dialog. The on-screen task list is not reloaded here.
     */
    private void pendingTaskDialog() {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
        builder.setCancelable(false);
        View view = getLayoutInflater().inflate(R.layout.search_dialog_layout, null);
        builder.setView(view);

        TextView spinerTitle = view.findViewById(R.id.spinerTitle);

        List<Amrit_Meeting_Task> list = new MeetingTaskDB(AddUpdateMeeting.this).getPendingMeetingTaskList();
        final MeetingTaskAdapter pendingTaskAdapter = new MeetingTaskAdapter(AddUpdateMeeting.this, list);

        spinerTitle.setText("Pending Task Items");


        RecyclerView rv = view.findViewById(R.id.list);
        EditText searchBox = view.findViewById(R.id.searchBox);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        rv.setLayoutManager(layoutManager);
        rv.setAdapter(pendingTaskAdapter);
        rv.setNestedScrollingEnabled(false);

        builder.setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                getWindow().setSoftInputMode(
                        WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                dialog.dismiss();
            }
        });

        searchBox.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // When fewer characters are inserted than removed, for example "abc" to "ab" gives
                // before 1 and count 0, resetData runs before filtering again on the new text.
                if (count < before) {
                    pendingTaskAdapter.resetData();
                }
                pendingTaskAdapter.getFilter().filter(s);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // The dialog is created before the item listener is set so the listener can dismiss it.
        final androidx.appcompat.app.AlertDialog alertDialog = builder.create();

        pendingTaskAdapter.setClickListener(new MeetingTaskAdapter.ItemClickListener() {
            @Override
            public void onClick(View view, int pos) {

                Amrit_Meeting_Task model = pendingTaskAdapter.getItem(pos);
                // This is the activity's row_id field, which stays null unless the screen was
                // opened with a "row_id" extra.
                model.setMeeting_row_id(row_id);
                model.setStatus("1");

                model.setDue_date("");
                model.setDue_date2("");
                model.setDue_date3("");

                MeetingTaskDB db=new MeetingTaskDB(AddUpdateMeeting.this);
                db.update(model);
                alertDialog.dismiss();

            }
        });

        alertDialog.show();
    }



    /**
     * Offers a multi-select list of team members from TeamDB. Members whose user id equals the
     * text of a current attendee chip are left out. Each member selected on save becomes a chip
     * showing the name.
     */
    private void teamSelectDialog(){

        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
        builder.setCancelable(false);
        View view = getLayoutInflater().inflate(R.layout.search_dialog_layout, null);
        builder.setView(view);

        TextView spinerTitle = view.findViewById(R.id.spinerTitle);

        List<Amrit_Team> list_s = new TeamDB(AddUpdateMeeting.this).getTeamList();



        List<String> chips_list = new ArrayList<>();

        for (int i = 0; i <team_chips.getChildCount(); i++) {
            Chip oldChip = (Chip) team_chips.getChildAt(i);
            chips_list.add(oldChip.getText().toString());
        }


        List<Amrit_Team> final_list = new ArrayList<>();
        for (int i = 0; i <list_s.size(); i++) {
           // Compares each member's getUser_id() against the chip texts collected above.
           if (!chips_list.contains(list_s.get(i).getUser_id())){
               final_list.add(list_s.get(i));
           }
        }




        final TeamAdapter teamAdapter = new TeamAdapter(AddUpdateMeeting.this, final_list,"multi");

        spinerTitle.setText(R.string.assign_to);


        RecyclerView rv = view.findViewById(R.id.list);
        EditText searchBox = view.findViewById(R.id.searchBox);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        rv.setLayoutManager(layoutManager);
        rv.setAdapter(teamAdapter);
        rv.setNestedScrollingEnabled(false);


        builder.setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                if (teamAdapter.getSelected().size() > 0) {
                    for (int i = 0; i <teamAdapter.getSelected().size(); i++) {
                        Chip newChip = new Chip(AddUpdateMeeting.this);
                        newChip.setCloseIconVisible(true);
                        newChip.setOnCloseIconClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                team_chips.removeView(newChip);
                            }
                        });
                        // These chips get a name as text but no tag, unlike chips made in
                        // onActivityResult.
                        newChip.setText(teamAdapter.getSelected().get(i).getName());

                        team_chips.addView(newChip);
                    }
                }

            }
        });

        searchBox.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (count < before) {
                    teamAdapter.resetData();
                }
                teamAdapter.getFilter().filter(s);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        builder.setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                getWindow().setSoftInputMode(
                        WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

                dialog.dismiss();
            }
        });
        final androidx.appcompat.app.AlertDialog alertDialog = builder.create();

        // Resize mode lets the keyboard shrink the dialog so the search box and list stay
        // reachable while typing.
        alertDialog.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        alertDialog.show();


    }

    /**
     * Failure-style alert with the standard alert title, used for validation and permission
     * messages.
     */
    private void alertDialog(String message) {
        MaterialAlertDialogBuilder adb = new MaterialAlertDialogBuilder(AddUpdateMeeting.this);
        adb.setMessage(message);
        adb.setTitle(R.string.alert);
        adb.setIcon(R.drawable.ic_failed_alert);
        adb.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        adb.show();
    }


    /**
     * Same failure-style alert but with a caller-chosen title.
     */
    private void alertDialog(String title, String message) {
        MaterialAlertDialogBuilder adb = new MaterialAlertDialogBuilder(AddUpdateMeeting.this);
        adb.setTitle(title);
        adb.setMessage(message);
        adb.setIcon(R.drawable.ic_failed_alert);
        adb.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        adb.show();
    }


    /**
     * Alert with the success icon and the standard alert title.
     */
    private void successAlertDialog(String massage) {
        MaterialAlertDialogBuilder adb = new MaterialAlertDialogBuilder(AddUpdateMeeting.this);
        adb.setMessage(massage);
        adb.setTitle(R.string.alert);
        adb.setIcon(R.drawable.ic_success_alert);
        adb.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        adb.show();
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu, menu);
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                onBackPressed();
                return true;

        }

        return super.onOptionsItemSelected(item);
    }



    /**
     * Same emptiness check as validate, typed for TextInputEditText fields.
     */
    private boolean validationString(String s, TextInputEditText editText, TextInputLayout layout) {
        if (s.trim().isEmpty()) {
            layout.setError(getString(R.string.required));
            editText.requestFocus();
            return false;
        }else {
            layout.setErrorEnabled(false);
        }
        return true;
    }

    /**
     * Shows a date picker that cannot go earlier than the current time and writes the chosen date
     * as a two-digit day, a short month name and the year; for example day 5 with month index 2
     * gives "05-Mar-" followed by the year.
     */
    private void setDate(final EditText et) {

        final Calendar c = Calendar.getInstance();
        final int year = c.get(Calendar.YEAR);
        final int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DATE);
        final DatePickerDialog datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                // The picker's month is zero-based, which matches the indices of theMonth.
                String month_letter = theMonth(month);
                String newDate = dayOfMonth < 10 ? "0" + dayOfMonth + "-" + month_letter + "-" + view.getYear()
                        : dayOfMonth + "-" + month_letter + "-" + view.getYear();

                et.setText(newDate);
            }
        }, year, month, day);
        datePickerDialog.getDatePicker().setMinDate(System.currentTimeMillis());
        datePickerDialog.show();
    }

    /**
     * Maps a month index 0 to 11 to its three-letter name; any other index throws
     * ArrayIndexOutOfBoundsException.
     */
    public String theMonth(int month) {
        String[] monthNames = {"Jan", "Feb", "Mar", "Apr", "May", "Jun",
                "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"};
        return monthNames[month];
    }


    /**
     * Checks only for empty or whitespace input; the text is never parsed as a number.
     */
    private boolean validationNumber(String s, TextInputEditText editText, TextInputLayout layout) {
        if (s.trim().isEmpty()) {
            layout.setError(getString(R.string.required));
            editText.requestFocus();
            return false;
        }else {
            layout.setErrorEnabled(false);
        }
        return true;
    }


    /**
     * Starts BarcodeCaptureActivity with request code 9001.
     */
    private void scanBarCode() {
        Intent intent = new Intent(this, BarcodeCaptureActivity.class);
        startActivityForResult(intent, 9001);
    }



    /**
     * Creates the location progress dialog once; setLocationFunction only shows and dismisses this
     * instance.
     */
    private void progressStuff() {
        progress_dialog= new ProgressDialog(this);
        progress_dialog.setMessage(getString(R.string.getting_location));
        progress_dialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.my_progress));
    }



    /**
     * Checks fine location only; coarse location alone returns false.
     */
    private boolean checkPermissions() {
        int permissionState = ActivityCompat.checkSelfPermission(this,
                android.Manifest.permission.ACCESS_FINE_LOCATION);
        return permissionState == PackageManager.PERMISSION_GRANTED;
    }


    /**
     * Whatever the rationale flag says, both branches issue the same fine location request with
     * request code 34.
     */
    private void requestPermissions() {
        boolean shouldProvideRationale =
                ActivityCompat.shouldShowRequestPermissionRationale(this,
                        android.Manifest.permission.ACCESS_FINE_LOCATION);
        if (shouldProvideRationale) {
            ActivityCompat.requestPermissions(this,
                    new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION},
                    34);

        } else {
            ActivityCompat.requestPermissions(this,
                    new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION},
                    34);
        }
    }



}
