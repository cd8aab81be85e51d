/*
 * Screen for creating a new QC order or editing an existing one, chosen by the "source" intent
 * extra. In edit mode onCreate loads the stored record from QualityDB into the views, and
 * initListView shows the order's tasks from QualityTaskDB, each with a popup to edit or delete it.
 * In create mode only a generated number is shown. Picking the assignee and adding or editing
 * tasks run other activities, and onActivityResult writes the picked name back or reloads the task
 * list. funInsert or funUpdate reads the views, writes the record and closes the screen.
 */
package com.sylanex.ifactory.lims.quality;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.button.MaterialButtonToggleGroup;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.sylanex.ifactory.R;
import com.sylanex.ifactory.lims.quality.task.AddUpdateQualityTask;
import com.sylanex.ifactory.lims.quality.task.Amrit_Quality_Task;
import com.sylanex.ifactory.lims.quality.task.QualityTaskAdapter;
import com.sylanex.ifactory.lims.quality.task.QualityTaskDB;
import com.sylanex.ifactory.team_managemant.TeamActivity;
import com.sylanex.ifactory.util.BaseActivity;
import com.sylanex.ifactory.util.SharedValue;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;

public class AddUpdateQuality extends BaseActivity {
    TextView tv_id;
    Spinner sp_testing_type, sp_material_type;
    TextInputLayout til2;
    TextInputEditText et2;
    Button btnInsert, btnUpdate;
    RecyclerView mListView;
    ImageView btn_task;
    RelativeLayout task_layout;
    /**
     * row_id is the stored QC order's id from the intent, used to load the order and its tasks.
     * source equal to "update" selects edit mode, and any other value or none selects create mode.
     * account_id comes from SharedValue and is stamped on new records.
     */
    String row_id, source, account_id;
    SharedValue shared;
    /**
     * Status selector: button1 stands for status "1", the value a new order gets, and button2 for
     * any other state. The tints are set by hand in each click handler and again in onCreate.
     */
    MaterialButtonToggleGroup toggle_button1;
    MaterialButton button1, button2;
    ProgressDialog progress_dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.quality_add_update);

        ActionBar actionbar = getSupportActionBar();
        actionbar.setDisplayHomeAsUpEnabled(true);
        actionbar.setHomeButtonEnabled(true);

        progressStuff();
        shared = new SharedValue(this);
        account_id=shared.getAccountId();

        tv_id = findViewById(R.id.tv_id);
        sp_testing_type = findViewById(R.id.sp_testing_type);
        sp_material_type = findViewById(R.id.sp_material_type);

        toggle_button1 = findViewById(R.id.toggle_button1);
        button1 = findViewById(R.id.button1);
        button2 = findViewById(R.id.button2);
        // Checking a button also re-tints both, so the checked one is dark grey or blue and the
        // other light grey. The same colour pairs are repeated in the edit branch below and must
        // stay in step with these.
        button1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                button1.setBackgroundTintList(ContextCompat.getColorStateList(AddUpdateQuality.this, R.color.grey_60));
                button2.setBackgroundTintList(ContextCompat.getColorStateList(AddUpdateQuality.this, R.color.grey_10));
                toggle_button1.check(button1.getId());
            }
        });
        button2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                button1.setBackgroundTintList(ContextCompat.getColorStateList(AddUpdateQuality.this, R.color.grey_10));
                button2.setBackgroundTintList(ContextCompat.getColorStateList(AddUpdateQuality.this, R.color.blue_lite));
                toggle_button1.check(button2.getId());
            }
        });



        til2 = findViewById(R.id.til2);
        et2 = findViewById(R.id.et2);
        btnInsert = findViewById(R.id.btnInsert);
        btnUpdate = findViewById(R.id.btnUpdate);
        mListView = findViewById(R.id.mListView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        mListView.setLayoutManager(layoutManager);
        btn_task = findViewById(R.id.btn_task);
        task_layout = findViewById(R.id.task_layout);
        RelativeLayout statusLayout = findViewById(R.id.statusLayout);


        row_id = getIntent().getStringExtra("row_id");
        source = getIntent().getStringExtra("source");

        //load the existing QC order for editing
        if (source != null && source.equals("update")) {
            actionbar.setTitle("Update QC Order");

            task_layout.setVisibility(View.VISIBLE);
            mListView.setVisibility(View.VISIBLE);
            btnInsert.setVisibility(View.GONE);
            btnUpdate.setVisibility(View.VISIBLE);
            statusLayout.setVisibility(View.VISIBLE);

            QualityDB db = new QualityDB(this);
            Amrit_Quality item = db.getQualityDataModel(row_id);

            tv_id.setText(item.getQc_number());

            // The stored text is matched against the testing_type array and its index becomes the
            // spinner position, so the spinner must list that array in the same order. The
            // sample_type array plays the same role for material type below.
            List<String> list = Arrays.asList(getResources().getStringArray(R.array.testing_type));
            sp_testing_type.setSelection(list.indexOf(item.getTesting_type()));

            list = Arrays.asList(getResources().getStringArray(R.array.sample_type));
            sp_material_type.setSelection(list.indexOf(item.getMaterial_type()));

            et2.setText(item.getAssigned_to());

            // Status "1" checks button1 and any other stored value checks button2, so a record
            // read back here shows one of only two states.
            if (item.getStatus().equals("1")){
                button1.setBackgroundTintList(ContextCompat.getColorStateList(AddUpdateQuality.this, R.color.grey_60));
                button2.setBackgroundTintList(ContextCompat.getColorStateList(AddUpdateQuality.this, R.color.grey_10));
                toggle_button1.check(button1.getId());
            }
            else{
                button1.setBackgroundTintList(ContextCompat.getColorStateList(AddUpdateQuality.this, R.color.grey_10));
                button2.setBackgroundTintList(ContextCompat.getColorStateList(AddUpdateQuality.this, R.color.blue_lite));
                toggle_button1.check(button2.getId());
            }
            // Tasks are listed only in edit mode, since they are fetched by the order's row_id.
            initListView();
        }
        //new QC order with a timestamp based number
        else{
            actionbar.setTitle("New QC Order");

            // Seconds since the epoch, not milliseconds: 1234567890123 ms gives 1234567890 and the
            // number "QC1234567890", so two orders created in the same second get the same number.
            String timestamp = Long.toString(System.currentTimeMillis() / 1000L);
            tv_id.setText("QC"+timestamp);
        }

        // Tapping the assignee field opens TeamActivity in selection mode, and the chosen name
        // comes back through request code 301.
        et2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(new Intent(AddUpdateQuality.this, TeamActivity.class));
                intent.putExtra("select", "select");
                startActivityForResult(intent, 301);
            }
        });

        // Opens the task editor in insert mode, passing the order's row_id and the number
        // currently shown; on return, request 302 reloads the list.
        btn_task.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(new Intent(AddUpdateQuality.this, AddUpdateQualityTask.class));
                intent.putExtra("source", "insert");
                intent.putExtra("qc_row_id", row_id);
                intent.putExtra("qc_number", tv_id.getText().toString());
                startActivityForResult(intent, 302);
            }
        });


        btnInsert.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                funInsert();
            }
        });

        btnUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                funUpdate();
            }
        });

    }//onCreate main


    /**
     * Reads all tasks stored under this order's row_id and gives the RecyclerView a new adapter,
     * so each call after a task is saved shows the current state. Tapping a row opens a popup to
     * edit or delete that task.
     */
    public void initListView(){
        QualityTaskDB db = new QualityTaskDB(AddUpdateQuality.this);
        final List<Amrit_Quality_Task> taskList = db.getQCTaskList(row_id);

        final QualityTaskAdapter qualityTaskAdapter = new QualityTaskAdapter(AddUpdateQuality.this, taskList);
        mListView.setAdapter(qualityTaskAdapter);

        qualityTaskAdapter.setClickListener(new QualityTaskAdapter.ItemClickListener() {

            @Override
            public void onClick(View view, final int position) {

                // The role is read from the "admin" key of SharedValue on each click. The value
                // "employee", in any letter case, hides the delete entry.
                SharedValue sharedValue = new SharedValue(AddUpdateQuality.this);
                String role = sharedValue.getValue("admin", "");
                PopupMenu popup = new PopupMenu(AddUpdateQuality.this, view);
                // force the popup menu to show its icons
                try {
                    Method method = popup.getMenu().getClass().getDeclaredMethod("setOptionalIconsVisible", boolean.class);
                    method.setAccessible(true);
                    method.invoke(popup.getMenu(),true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                popup.getMenuInflater().inflate(R.menu.tool_action_menu, popup.getMenu());
                popup.show();

                Menu menu = popup.getMenu();
                MenuItem item1 = menu.findItem(R.id.item1);
                MenuItem item3 = menu.findItem(R.id.item3);
                // item1 is hidden for every user, so only the remaining entries can be chosen.
                item1.setVisible(false);
                if (role.equalsIgnoreCase("employee")){
                    item3.setVisible(false);
                }

                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {

                        // The task id is read through the position captured when the row was
                        // tapped, before the removal below shifts positions.
                        final String task_row_id = qualityTaskAdapter.getItem(position).getmId();

                        // Entries are told apart by the order value set in tool_action_menu, not
                        // by id. Order 2 edits the task and order 3 asks to delete it; any other
                        // entry does nothing but still reports the click as handled.
                        if (item.getOrder() == 2) {
                            Intent intent = new Intent(new Intent(AddUpdateQuality.this, AddUpdateQualityTask.class));
                            intent.putExtra("source", "update");
                            intent.putExtra("row_id", task_row_id);
                            intent.putExtra("qc_row_id", row_id);
                            intent.putExtra("qc_number", tv_id.getText().toString());
                            startActivityForResult(intent, 302);
                        }
                        else if (item.getOrder() == 3) {
                            MaterialAlertDialogBuilder alertDialog = new MaterialAlertDialogBuilder(AddUpdateQuality.this);
                            alertDialog
                                    .setTitle(R.string.alert)
                                    .setMessage(R.string.do_you_want_to_remove)
                                    .setIcon(R.drawable.ic_failed_alert)
                                    .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {

                                            // The row leaves the adapter first, then the stored
                                            // task is deleted by its id. Choosing No closes the
                                            // dialog with no change.
                                            qualityTaskAdapter.removeItem(position);

                                            QualityTaskDB db = new QualityTaskDB(AddUpdateQuality.this);
                                            db.delete(task_row_id);
                                            Toast.makeText(AddUpdateQuality.this, R.string.deleted, Toast.LENGTH_SHORT).show();
                                        }
                                    })
                                    .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                        }
                                    }).show();
                        }
                        return true;
                    }
                });



        }});




    }


    /**
     * Builds a new record from the views with status "1" and the current date-time from
     * SharedValue, inserts it and closes the screen without checking the fields. The assignee may
     * be empty if none was picked.
     */
    private void funInsert(){

        String qc_number=tv_id.getText().toString();
        String testing_type = sp_testing_type.getSelectedItem().toString();
        String material_type = sp_material_type.getSelectedItem().toString();
        String assigned_to = et2.getText().toString();

        Amrit_Quality item = new Amrit_Quality();
        item.setAccount_id(account_id);
        item.setQc_number(qc_number);
        item.setTesting_type(testing_type);
        item.setMaterial_type(material_type);
        item.setAssigned_to(assigned_to);
        item.setCreated_date(shared.getDateTime());
        item.setStatus("1");

        QualityDB db= new QualityDB(this);
        db.insert(item);
        finish();


    }

    /**
     * Starts from the stored record, so fields not shown on this screen, such as account id and
     * created date, keep their saved values.
     */
    private void funUpdate(){

        QualityDB db = new QualityDB(AddUpdateQuality.this);
        Amrit_Quality item = db.getQualityDataModel(row_id);

        String qc_number=tv_id.getText().toString();
        String testing_type = sp_testing_type.getSelectedItem().toString();
        String material_type = sp_material_type.getSelectedItem().toString();
        String assigned_to = et2.getText().toString();

        // With nothing checked the group returns View.NO_ID, findViewById then returns null, and
        // the save stops with an alert.
        MaterialButton selectedRB = toggle_button1.findViewById(toggle_button1.getCheckedButtonId());
        if (selectedRB==null){
            alertDialog(getString(R.string.select)+" "+getString(R.string.status));
            return;
        }
        QualityTaskDB db1 = new QualityTaskDB(this);
        List<Amrit_Quality_Task> list = db1.getQCTaskList(row_id);
        // An order cannot be saved without at least one task stored under its row_id. The check
        // reads the database, not the list on screen.
        if (list.size() < 1){
            alertDialog("Add at least one QC Task");
            return;
        }

        // The status written is the checked button's tag from the layout, so those tags must hold
        // the same codes that onCreate and QualityAdapter compare with.
        item.setStatus(selectedRB.getTag().toString());
        item.setQc_number(qc_number);
        item.setTesting_type(testing_type);
        item.setMaterial_type(material_type);
        item.setAssigned_to(assigned_to);

        db.update(item);
        finish();


    }



    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 301 carries the name picked in TeamActivity. When no data comes back, the field is left
        // as it was.
        if (requestCode==301){
            if (data != null) {
                String name = data.getStringExtra("name");
                et2.setText(name);
            }
        }
        if (requestCode==305){

            QualityTaskDB db = new QualityTaskDB(AddUpdateQuality.this);
            db.getQCTaskList(row_id);
        }

        // 302 follows any task add or edit, so the list is rebuilt from the database.
        if (requestCode==302){
            initListView();
        }
    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater=getMenuInflater();
        inflater.inflate(R.menu.menu,menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId())
        {
            case android.R.id.home:
                finish();
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }



    /**
     * Shows a message with a single OK button that only dismisses it. Callers return right after,
     * so the user stays on the form.
     */
    private void alertDialog(String message){
        MaterialAlertDialogBuilder alertDialog = new MaterialAlertDialogBuilder(this);
        alertDialog.setMessage(message);
        alertDialog.setTitle(R.string.alert);
        alertDialog.setIcon(R.drawable.ic_failed_alert);
        alertDialog.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
              dialog.dismiss();
            }
        });
        alertDialog.show();

    }

    private void progressStuff(){
        progress_dialog = new ProgressDialog(this);
        progress_dialog.setMessage(getString(R.string.getting_location));
        Drawable drawable = getResources().getDrawable(R.drawable.my_progress);
        progress_dialog.setIndeterminateDrawable(drawable);
    }



}
