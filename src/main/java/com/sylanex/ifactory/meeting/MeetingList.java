/*
 * Shows the locally stored meetings as a list, newest first, and sends each action on a meeting
 * either to another screen or to a local delete. On create it fills the list from MeetingDB. When
 * the network is up, it then starts the meeting and task syncs and polls them behind a blocking
 * dialog before loading the list again. Every screen opened from here is started for a result, and
 * onActivityResult rebuilds the list from the database whatever comes back. The search box filters
 * through the adapter. The row popup menu picks its action by item order: view, edit, create a
 * work order, or delete the meeting together with its tasks.
 */
package com.sylanex.ifactory.meeting;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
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
import com.sylanex.ifactory.meeting.task.Amrit_Meeting_Task;
import com.sylanex.ifactory.meeting.task.MeetingTaskDB;
import com.sylanex.ifactory.meeting.task.PendingMeetingTask;
import com.sylanex.ifactory.util.BaseActivity;
import com.sylanex.ifactory.util.NetworkCheck;
import com.sylanex.ifactory.util.SharedValue;
import com.sylanex.ifactory.workorder.CreateWorkOrder;

import java.lang.reflect.Method;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;

public class MeetingList extends BaseActivity {
    LinearLayout btn_back;
    MeetingAdapter meetingAdapter;
    /**
     * Rows loaded by initListView; a new list replaces it on every reload, and sortByDate sorts it
     * in place.
     */
    List<Amrit_Meeting> mlist;
    RecyclerView mListView;
    TextView emptyText;
    EditText search;
    ExtendedFloatingActionButton fab;
    /**
     * Preferences wrapper created in onCreate; it supplies the access list and the user id used
     * for the menu check.
     */
    SharedValue shared;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.meeting_list);
        shared = new SharedValue(MeetingList.this);
        btn_back = findViewById(R.id.btn_back);
        search = findViewById(R.id.search);
        mListView = findViewById(R.id.mListView);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        mListView.setLayoutManager(linearLayoutManager);
        emptyText = findViewById(R.id.empty);
        ImageView pendingTask = findViewById(R.id.pending_task);
        pendingTask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                Intent intent = new Intent(MeetingList.this, PendingMeetingTask.class);
                intent.putExtra("source", "view");
                // Request code 201 is not checked; onActivityResult reloads the list for any code.
                startActivityForResult(intent, 201);
            }

        });
        fab = findViewById(R.id.fab);
        
        fab.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Only the "employee" role is checked against the permission list; any other
                // stored value, or none, opens the add screen directly.
                String admin = new SharedValue(MeetingList.this).getValue("admin", "");
                if (admin.equals("employee")){
                    try {
                        String permissions = shared.getValue("access_area", "null");
                        // The saved access list is split on commas and each entry must match
                        // "create_meeting" exactly, with no trimming and case-sensitive:
                        // "view_meeting,create_meeting" allows creation, while "view_meeting,
                        // create_meeting" with a space, or the default "null", does not.
                        List<String> stringList = Arrays.asList(permissions.split(","));

                        if (stringList.contains("create_meeting")){
                            Intent intent = new Intent(MeetingList.this, AddUpdateMeeting.class);
                            intent.putExtra("source", "add");
                            startActivityForResult(intent, 201);
                        }else {
                            alertDialog("You are not authorised to create meeting");
                        }
                    }catch (Exception e){}

                }else {
                    Intent intent = new Intent(MeetingList.this, AddUpdateMeeting.class);
                    intent.putExtra("source", "add");
                    startActivityForResult(intent, 201);
                }
            }
        });

        // The list is filled from local data first so it shows at once; syncData reloads it again
        // once its syncs have finished.
        initListView(1);
        syncData();
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // When the new text is shorter than before, the adapter goes back to the full list
                // before filtering; the filter itself searches the full list either way.
                if (count < before) {
                    // We're deleting char so we need to reset the adapter data
                    meetingAdapter.resetData();
                }
                meetingAdapter.getFilter().filter(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Builds a new adapter over a fresh list from MeetingDB on every call and sets its row
     * listener anew; it runs on create, after each returned screen and after a finished sync.
     */
    public void initListView(int MODE){
        MeetingDB mdb = new MeetingDB(MeetingList.this);
        mlist = mdb.getMeetingList();

        meetingAdapter = new MeetingAdapter(MeetingList.this,mlist);
        mListView.setAdapter(meetingAdapter);
        // The empty text follows the row count read from the database, so it reappears only on the
        // next reload after rows are deleted.
        if (mlist.size() == 0){
            emptyText.setVisibility(View.VISIBLE);
        } else{
            emptyText.setVisibility(View.GONE);
        }
        sortByDate();

        meetingAdapter.setClickListener(new MeetingAdapter.ItemClickListener() {
            @Override
            public void onClick(View view, int position) {
                // The role is read again on every tap, so a changed preference applies without
                // reopening the screen.
                String admin = new SharedValue(MeetingList.this).getValue("admin", "");
                PopupMenu popup = new PopupMenu(MeetingList.this, view);
                // Make the popup menu show its item icons
                try{
                    // setOptionalIconsVisible is not public on the menu class, so it is looked up
                    // by reflection and made accessible; if that fails, the stack trace is printed
                    // and the menu still opens.
                    Method method = popup.getMenu().getClass().getDeclaredMethod("setOptionalIconsVisible", boolean.class);
                    method.setAccessible(true);
                    method.invoke(popup.getMenu(), true);
                } catch (Exception e) { e.printStackTrace(); }

                popup.getMenuInflater().inflate(R.menu.meeting_action_menu, popup.getMenu());
                Menu menu = popup.getMenu();

                // item2 is made visible for admins and for the meeting's creator; for anyone else
                // it keeps the visibility given by the menu resource.
                MenuItem item2 = menu.findItem(R.id.item2);
                // The creator is compared with the saved user id only when it is non-null, so a
                // meeting without a creator never matches.
                String created_by = meetingAdapter.getItem(position).getCreated_by();
                if (admin.equals("admin") ){
                    item2.setVisible(true);
                } else if (created_by != null && created_by.equals(shared.getUserID())){
                    item2.setVisible(true);
                }

                popup.show();
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(final MenuItem item) {
                        // position is the index captured when the row was tapped, so the meeting
                        // is read from the adapter at that index when the menu item is chosen.
                        final String row_id = meetingAdapter.getItem(position).getmId();
                        // Actions are chosen by each item's order value from the menu resource,
                        // not by its id; any other order does nothing but still returns true,
                        // consuming the click.
                        if (item.getOrder() == 1){
                            Intent intent = new Intent(MeetingList.this, MeetingDashboard.class);
                            intent.putExtra("source", "update"); intent.putExtra("row_id", row_id);
                            startActivityForResult(intent, 209);
                        } else if (item.getOrder() == 2) {
                            Intent intent = new Intent(MeetingList.this, AddUpdateMeeting.class);
                            intent.putExtra("source", "update"); intent.putExtra("row_id", row_id);
                            startActivityForResult(intent, 209);
                        }else if (item.getOrder() == 4) {
                            String status = meetingAdapter.getItem(position).getStatus();
                            String workorder = meetingAdapter.getItem(position).getWorkorder();
                            // Status "3" is checked first, then a non-empty workorder; only if
                            // neither applies are the meeting's tasks loaded, and the work order
                            // screen opens only when at least one task exists.
                            if (status.equals("3")){
                                alertInfo("All task are completed");
                                return true;
                            } else if (workorder != null && !workorder.isEmpty()){
                                alertInfo("Workorder is created");
                                return true;
                            } else {
                                MeetingTaskDB db = new MeetingTaskDB(MeetingList.this);
                                List<Amrit_Meeting_Task> tlist = db.getMeetingTaskList(row_id);
                                if (tlist.size() > 0){
                                    Intent intent = new Intent(MeetingList.this, CreateWorkOrder.class);
                                    intent.putExtra("meeting_id", row_id);
                                    intent.putExtra("source", "meeting");
                                    startActivityForResult(intent, 201);
                                }else {
                                    alertInfo("No task available in this meeting");
                                }
                            }
                        }else if (item.getOrder() == 5) {
                            new MaterialAlertDialogBuilder(MeetingList.this)
                                    .setTitle(R.string.alert)
                                    .setMessage(R.string.do_you_want_to_remove)
                                    .setIcon(R.drawable.ic_failed_alert)
                                    .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener()
                                    {
                                        @Override
                                        public void onClick(DialogInterface dialog,int which){
                                            // The row leaves the adapter before the database
                                            // delete; the meeting's tasks are then read by row_id
                                            // and deleted one by one by their own ids.
                                            meetingAdapter.removeItem(position);
                                            MeetingDB mdb = new MeetingDB(MeetingList.this);
                                            mdb.delete(row_id);
                                            Toast.makeText(MeetingList.this, R.string.deleted, Toast.LENGTH_SHORT).show();
                                            MeetingTaskDB db = new MeetingTaskDB(MeetingList.this);
                                            List<Amrit_Meeting_Task> list = db.getMeetingTaskList(row_id);
                                            for (Amrit_Meeting_Task amrit_meeting_task : list) {
                                                String id = amrit_meeting_task.getmId();
                                                db.delete(id);
                                            }
                                        }
                                    })
                                    .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener(){
                                        @Override
                                        public void onClick(DialogInterface dialog,int which){
                                        }
                                    })
                                    .show();
                        }
                        return true;
                    }
                });
            }
        });
    }
    /**
     * Info dialog that cannot be cancelled by tapping outside or back; it closes only through its
     * single button.
     */
    private void alertInfo(String info){
        new MaterialAlertDialogBuilder(MeetingList.this)
                .setIcon(R.drawable.ic_info_green)
                .setTitle(R.string.information)
                .setMessage(info)
                .setCancelable(false)
                .setPositiveButton(getString(R.string.back), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
    }
    private void sortByDate(){
        // This sorts newest first. Entries whose date fails to parse come after all parsed ones and
        // are compared among themselves as raw strings in reverse order; for example, two
        // "dd-MMM-yyyy" strings then order by day text, not by calendar.
        Collections.sort(mlist, new Comparator<Amrit_Meeting>() {
            @Override
            public int compare(Amrit_Meeting o1, Amrit_Meeting o2){
                String date1 = o1.getCreated_date();
                String date2 = o2.getCreated_date();
                try {
                    // Locale.ENGLISH keeps the short month name and the AM/PM marker in English
                    // whatever the device language, matching text such as two-digit day, short
                    // month, four-digit year, 12-hour time and marker.
                    DateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy hh:mm a", Locale.ENGLISH);
                    Date d1 = parseCreated(sdf, date1);
                    Date d2 = parseCreated(sdf, date2);
                    // d2.compareTo(d1) puts the later date first: if d1 is an hour after d2, the
                    // result is negative and o1 sorts ahead.
                    if (d1 != null && d2 != null) return d2.compareTo(d1);
                    if (d1 != null) return -1;
                    if (d2 != null) return 1;
                    return date2.compareTo(date1);
                }catch (Exception e){
                    return date2.compareTo(date1);
                }
            }
        });
    }
    /**
     * Any parse failure becomes null, so the comparator can rank that entry after every parsed
     * one; DateFormat.parse also accepts a string with extra text after a valid date.
     */
    private Date parseCreated(DateFormat sdf, String s){
        try {
            return sdf.parse(s);
        } catch (Exception e){
            return null;
        }
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The list is rebuilt before super runs, for every request and result code, including a
        // cancelled screen.
        initListView(1);
        super.onActivityResult(requestCode, resultCode, data);
    }
    /**
     * Cancelable alert with one OK button, shown when an employee lacks the create permission.
     */
    private void alertDialog(String msg) {
        MaterialAlertDialogBuilder alert = new MaterialAlertDialogBuilder(MeetingList.this);
        alert.setMessage(msg);
        alert.setTitle(R.string.alert);
        alert.setIcon(R.drawable.ic_failed_alert);
        alert.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog,int which){
                dialog.dismiss();
            }
        });
        alert.show();
    }
    /**
     * This starts the meeting and task syncs, then shows a blocking dialog in steps of 2 seconds
     * (a tick every 1000 ms, ignored) until both sync calls are done.
     */
    private void syncData(){
        // Without a network no sync starts and only an info dialog is shown, so the list keeps the
        // local rows loaded in onCreate.
        if(new NetworkCheck(MeetingList.this).isNetworkAvailable()){
            final ProgressDialog ringProgressDialog = ProgressDialog.show(MeetingList.this, getResources().getString(R.string.pleaseWait), getString(R.string.cloudsync), true);
            syncDialog = ringProgressDialog;
            ringProgressDialog.setCancelable(false);
            Drawable drawable = getResources().getDrawable(R.drawable.my_progress_indeterminate);
            ringProgressDialog.setIndeterminateDrawable(drawable);
            ringProgressDialog.show();
            MeetingDB meetingDB = new MeetingDB(MeetingList.this);
            // Both executors are obtained before the timer starts, and the timer only polls them;
            // isTerminated turns true only once an executor has been shut down and its tasks have
            // finished, so the dialog stays up until both reach that state.
            final ExecutorService meetingSync = meetingDB.meetingSync();
            MeetingTaskDB taskDB = new MeetingTaskDB(MeetingList.this);
            final ExecutorService taskSync = taskDB.meetingTaskSync();
            // onFinish fires 2000 ms after each start, so restarting from onFinish polls every 2
            // seconds: syncs that finish at 5 seconds are noticed at the 6-second check.
            final CountDownTimer timer = new CountDownTimer(2000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                }
                @Override
                public void onFinish() {
                    // The timer runs again until both syncs are done. The list is reloaded only if
                    // the dialog is still showing, so the reload is skipped once the dialog has
                    // been dismissed.
                    if(!meetingSync.isTerminated() || !taskSync.isTerminated()){
                        start();
                    }else if(ringProgressDialog.isShowing()){
                        ringProgressDialog.dismiss();
                        initListView(1);
                    }
                }
            };
            syncTimer = timer;
            timer.start();
        }else{
            MaterialAlertDialogBuilder alert = new MaterialAlertDialogBuilder(MeetingList.this);
            alert.setMessage(R.string.internet_connection_info);
            alert.setTitle(R.string.no_internet_connection);
            alert.setIcon(R.drawable.ic_failed_alert);
            alert.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog,int which){
                    dialog.dismiss();
                }
            });
            alert.show();
        }
    }
}
