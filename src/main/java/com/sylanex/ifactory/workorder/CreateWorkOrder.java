/*
 * Runs a single screen that creates or edits one work order. It collects the title, type, vehicle,
 * dates, priority, location, two radio flags, linked inspections and work orders, assignees and
 * cost figures, then stores the result and hands it to WorkOrderPDF on a background thread.
 * onCreate wires the views and ends with initWorkorder, which fills the form in one of four ways
 * chosen by the "source" extra: from an existing order, from an inspection, from a schedule, or as
 * a new order that only gets a number. Task, labor, parts and additional-cost rows are looked up
 * by the static wo_row_id. Creating runs createWorkOrder, then getIndexCurrent on a fast
 * connection, then saveCreatedWorkOrder and reportGenerate; updating runs updateWorkOrder straight
 * into reportGenerate.
 */
package com.sylanex.ifactory.workorder;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.exifinterface.media.ExifInterface;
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
import com.google.android.gms.common.util.ArrayUtils;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.button.MaterialButtonToggleGroup;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.sylanex.ifactory.R;
import com.sylanex.ifactory.database.InspectionDB;
import com.sylanex.ifactory.database.ScheduleDB;
import com.sylanex.ifactory.database.SettingDB;
import com.sylanex.ifactory.database.TeamDB;
import com.sylanex.ifactory.database.VehicleDB;
import com.sylanex.ifactory.database.WorkOrderDB;
import com.sylanex.ifactory.database.wo_database.AdditionalCostDB;
import com.sylanex.ifactory.database.wo_database.LaborDB;
import com.sylanex.ifactory.database.wo_database.TaskDB;
import com.sylanex.ifactory.database.wo_database.WoPartsDB;
import com.sylanex.ifactory.database.wo_database.WoStatusDB;
import com.sylanex.ifactory.inspection.Amrit_Inspection;
import com.sylanex.ifactory.inspection.InspectionAdapter;
import com.sylanex.ifactory.model.Amrit_Setting;
import com.sylanex.ifactory.scheduler.Amrit_Schedule;
import com.sylanex.ifactory.team_managemant.Amrit_Team;
import com.sylanex.ifactory.team_managemant.TeamActivity;
import com.sylanex.ifactory.team_managemant.TeamAdapter;
import com.sylanex.ifactory.util.BaseActivity;
import com.sylanex.ifactory.util.DecimalDigitsInputFilter;
import com.sylanex.ifactory.util.NetworkCheck;
import com.sylanex.ifactory.util.SharedValue;
import com.sylanex.ifactory.util.barcode.BarcodeCaptureActivity;
import com.sylanex.ifactory.vehicle.Amrit_Asset;
import com.sylanex.ifactory.vehicle.VehicleList;
import com.sylanex.ifactory.workorder.additional_cost.AdditionalCostFragment;
import com.sylanex.ifactory.workorder.additional_cost.Amrit_WO_Additional_Cost;
import com.sylanex.ifactory.workorder.attachment.AttachmentFragment;
import com.sylanex.ifactory.workorder.labor.Amrit_WO_Labor;
import com.sylanex.ifactory.workorder.labor.LaborFragment;
import com.sylanex.ifactory.workorder.remark.RemarkFragment;
import com.sylanex.ifactory.workorder.task.Amrit_Task;
import com.sylanex.ifactory.workorder.task.TaskFragment;
import com.sylanex.ifactory.workorder.wo_model.Amrit_WO_Status;
import com.sylanex.ifactory.workorder.wo_parts.Amrit_WO_Parts;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Form state lives in the view fields below plus three static strings. The three chip groups hold
 * linked items and assignees as text and tag pairs, which are joined with "^" when the order is
 * saved and split on "^" when it is loaded back.
 */
public class CreateWorkOrder extends BaseActivity {
    TextInputEditText et_wo_title, et_wo_memo, estimated_cost, estimated_time;
    MaterialButton priority1, priority2, priority3, priority4;
    MaterialButtonToggleGroup priority_btn;
    TextView update_btn, cancel, type, view_wo_number, vehicle_number, start_date, due_date, bar_title;
    TextView insert_btn;
    /**
     * cost1 to cost6 hold, in order, the parts total, labor total, additional total, computed tax
     * amount, tax rate and grand total. calculateTotalCost writes all of them except cost5, which
     * is filled from the settings or from the stored order.
     */
    EditText cost1, cost2, cost3, cost4, cost5, cost6;
    /**
     * In link_inspection_chips each chip's text is a report number and its tag is the inspection
     * date. link_wo_chips chips carry only a work order number. Chips created in the load paths,
     * in the team dialog and when restoring assignees carry a name with the user id as tag; the
     * team-picker result instead uses its "email" extra as the tag.
     */
    ChipGroup link_inspection_chips, link_wo_chips, assigned_chips;
    ImageView bar_code, cost_collapse, additional_collapse, speech_mic;
    LinearLayout additional_layout, cost_layout, vehicle_layout, select_link_inspection, select_link_wo, assigned_select, select_vehicle, select_start_date, select_due_date, select_type;
    Spinner sp_location;
    RadioGroup radioGroup1, radioGroup2;
    /**
     * These are static, so their values outlive a single activity instance; onCreate resets both
     * on every start. An empty wo_vehicle_number means no vehicle has been chosen, and the link
     * dialogs refuse to open in that state.
     */
    public static String wo_row_id = "", wo_vehicle_number = "";
    TaskFragment taskFragment;
    SharedValue shared;
    /**
     * Replaced in onCreate by the "source" extra. It becomes null when the extra is absent, and
     * initWorkorder treats null the same as a plain new order.
     */
    public static String source = "insert";
    /**
     * inspection_id and schedule_row_id come from the intent. They are read twice: by
     * initWorkorder to prefill the form, and again by saveCreatedWorkOrder to update the
     * inspection status or the schedule row.
     */
    String inspection_id, schedule_row_id, account_id;


    /**
     * Holds the rows that match wo_row_id in update mode. Only the first element is read.
     */
    List<Amrit_Workorder> mWolist;
    ProgressDialog progress_dialog;
    /**
     * A static queue shared by every instance and created lazily in getRequestQueue.
     */
    private static RequestQueue requestQueue;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wo_create);
        // A new order gets the current time in whole seconds as its row id. Tasks, labor, parts
        // and additional costs added before saving are stored under this id, and the save checks
        // and cost totals look them up by it. In update mode initWorkorder replaces it with the id
        // passed in the intent.
        wo_row_id = Long.toString(System.currentTimeMillis() / 1000);
        wo_vehicle_number = "";
        shared = new SharedValue(this);
        account_id = shared.getAccountId();
        // Builds progress_dialog. This has to run before createWorkOrder or updateWorkOrder call
        // show on it, because they assume it exists.
        progressStuff();

        inspection_id = getIntent().getStringExtra("inspection_id");
        schedule_row_id = getIntent().getStringExtra("schedule_row_id");
        source = getIntent().getStringExtra("source");

        insert_btn = findViewById(R.id.insert_btn);
        update_btn = findViewById(R.id.update_btn);
        cancel = findViewById(R.id.cancel);
        bar_title = findViewById(R.id.bar_title);
        view_wo_number = findViewById(R.id.view_wo_number);
        vehicle_number = findViewById(R.id.vehicle_number);
        sp_location = findViewById(R.id.sp_location);
        start_date = findViewById(R.id.start_date);
        due_date = findViewById(R.id.due_date);
        type = findViewById(R.id.type);
        priority_btn = findViewById(R.id.priority_btn);
        vehicle_layout = findViewById(R.id.vehicle_layout);
        cost_collapse = findViewById(R.id.cost_collapse);
        additional_collapse = findViewById(R.id.additional_collapse);
        additional_layout = findViewById(R.id.additional_layout);
        select_link_inspection = findViewById(R.id.select_link_inspection);
        link_inspection_chips = findViewById(R.id.link_inspection_chips);

        select_link_wo = findViewById(R.id.select_link_wo);
        link_wo_chips = findViewById(R.id.link_wo_chips);

        radioGroup1 = findViewById(R.id.radioGroup1);
        radioGroup2 = findViewById(R.id.radioGroup2);

        et_wo_title = findViewById(R.id.et_wo_title);
        et_wo_memo = findViewById(R.id.et_wo_memo);
        estimated_cost = findViewById(R.id.estimated_cost);
        estimated_time = findViewById(R.id.estimated_time);
        estimated_cost.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(5, 2)});

        assigned_select = findViewById(R.id.assigned_select);
        assigned_chips = findViewById(R.id.assigned_chips);

        select_vehicle = findViewById(R.id.select_vehicle);
        select_start_date = findViewById(R.id.select_start_date);
        select_due_date = findViewById(R.id.select_due_date);
        select_type = findViewById(R.id.select_type);
        bar_code = findViewById(R.id.bar_code);
        cost1 = findViewById(R.id.cost1);
        cost2 = findViewById(R.id.cost2);
        cost3 = findViewById(R.id.cost3);
        cost4 = findViewById(R.id.cost4);
        cost5 = findViewById(R.id.cost5);
        cost6 = findViewById(R.id.cost6);
        cost_layout = findViewById(R.id.cost_layout);
        priority1 = findViewById(R.id.priority1);
        priority2 = findViewById(R.id.priority2);
        priority3 = findViewById(R.id.priority3);
        priority4 = findViewById(R.id.priority4);
        speech_mic = findViewById(R.id.speech_mic);

        //speech to text
        speech_mic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 111 is the one onActivityResult checks to append recognized speech
                // to the memo.
                int request_Code = 111;
                startSpeechToText(request_Code);
            }
        });

        additional_collapse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toggle is chosen from the current visibility. collapse ends by setting GONE,
                // so the next click expands again; during a running animation the view still
                // reports VISIBLE.
                if (additional_layout.getVisibility() == View.VISIBLE) {
                    collapse(additional_layout);
                } else {
                    expand(additional_layout);
                }
            }
        });

        cost_collapse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cost_layout.getVisibility() == View.VISIBLE) {
                    collapse(cost_layout);
                } else {
                    expand(cost_layout);
                }
            }
        });

        TabLayout tabLayout = findViewById(R.id.tabs);
        ViewPager2 viewPager2 = findViewById(R.id.viewpager);
        viewPager2.setAdapter(new ViewPagerFragmentAdapter(this));

        // Tab labels are chosen by position and must stay in the same order as
        // ViewPagerFragmentAdapter.createFragment: task, labor, additional cost, remarks,
        // attachments. Only the first tab also gets an icon.
        new TabLayoutMediator(tabLayout, viewPager2, new TabLayoutMediator.TabConfigurationStrategy() {
            @Override
            public void onConfigureTab(@NonNull TabLayout.Tab tab, int position) {
                if (position == 0) {
                    tab.setText(R.string.task);
                    tab.setIcon(R.drawable.ic_star);
                } else if (position == 1) {
                    tab.setText(R.string.labor);
                } else if (position == 2) {
                    tab.setText(R.string.additional_cost);
                } else if (position == 3) {
                    tab.setText(R.string.remarks);
                }else if (position == 4) {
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

        assigned_select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the team list in selection mode with request code 305. onActivityResult
                // turns a 302 result into an assignee chip.
                Intent intent = new Intent(new Intent(CreateWorkOrder.this, TeamActivity.class));
                intent.putExtra("select", "select");
                startActivityForResult(intent, 305);
            }
        });

        select_vehicle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(new Intent(CreateWorkOrder.this, VehicleList.class));
                intent.putExtra("select", "select");
                // Opens the vehicle list in selection mode. onActivityResult reacts to result code
                // 301 and reads the chosen vehicle's "id" extra.
                startActivityForResult(intent, 301);
            }
        });

        bar_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scanBarCode();
            }
        });

        select_link_inspection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both link dialogs list records filtered by wo_vehicle_number, so they are
                // blocked with a toast until a vehicle is set.
                if (wo_vehicle_number.equals("")) {
                    Toast.makeText(CreateWorkOrder.this, R.string.select_vehicle, Toast.LENGTH_SHORT).show();
                } else {
                    linkInspectionDialog();
                }
            }
        });

        select_link_wo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (wo_vehicle_number.equals("")) {
                    Toast.makeText(CreateWorkOrder.this, R.string.select_vehicle, Toast.LENGTH_SHORT).show();
                } else {
                    linkWorkorderDialog();
                }
            }
        });

        select_start_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The argument is passed through setDate to setTime: 1 writes the start field and
                // 2 writes the due field.
                setDate(1);
            }
        });

        select_due_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setDate(2);
            }
        });

        select_type.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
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

        // Runs last because it writes into every view looked up above.
        initWorkorder();

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request 120 re-runs createWorkOrder only when exactly one permission result came back
        // and it was granted. Any other outcome shows the denial snackbar.
        if (requestCode == 120) {
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                createWorkOrder();
            } else {
                Snackbar.make(view_wo_number, "You have denied storage permission.", Snackbar.LENGTH_SHORT).show();
            }
        }
    }

    private void initWorkorder() {
        // Preloads the default tax rate into cost5 from the first settings row. In update mode the
        // stored order's tax overwrites it a few lines later.
        List<Amrit_Setting> setting_model = new SettingDB(this).getSettings();
        if (setting_model.size() > 0) {
            if (setting_model.get(0).getTax() != null) {
                cost5.setText(setting_model.get(0).getTax());
            }
        }

        // Chooses how the form starts: "update" loads an existing order, "inspection" and
        // "schedule" prefill from those records, and anything else, including null, only assigns a
        // new number.
        if (source != null && source.equals("update")) {
            // Switches wo_row_id to the existing order so that task, labor and cost lookups find
            // its rows. If no row matches, the block below is skipped and the screen keeps the
            // insert layout.
            wo_row_id = getIntent().getStringExtra("wo_row_id");
            mWolist = new WorkOrderDB(this).getWorkorderListByID(wo_row_id);
            if (mWolist.size() > 0) {
                bar_title.setText(getString(R.string.update_wo));
                insert_btn.setVisibility(View.GONE);
                update_btn.setVisibility(View.VISIBLE);
                // In update mode the vehicle is fixed: the picker and barcode button are hidden,
                // and inspection linking is hidden too. Linked inspections already stored still
                // appear as chips.
                vehicle_layout.setVisibility(View.VISIBLE);
                select_link_inspection.setVisibility(View.GONE);
                //for spinner location
                List<String> data_list = Arrays.asList(getResources().getStringArray(R.array.observation_location));
                // The spinner is positioned by finding the stored location text in the same string
                // array the spinner shows.
                int spinnerPosition = data_list.indexOf(mWolist.get(0).getLocation());
                sp_location.setSelection(spinnerPosition);
                select_vehicle.setVisibility(View.GONE);
                bar_code.setVisibility(View.GONE);

                wo_vehicle_number = mWolist.get(0).getVehicle_number();
                view_wo_number.setText(mWolist.get(0).getWo_number());
                et_wo_title.setText(mWolist.get(0).getWo_title());
                type.setText(mWolist.get(0).getWo_type());
                type.setTag(mWolist.get(0).getWo_type());
                vehicle_number.setText(mWolist.get(0).getVehicle_number());
                String wp_flag = mWolist.get(0).getWp_flag();
                String lc_flag = mWolist.get(0).getLc_flag();

                // A stored flag of "1" checks the first button of each group; any other value
                // checks the second. On save the checked button's tag is written back as the flag.
                if (wp_flag.equals("1")) {
                    radioGroup1.check(R.id.radio1);
                } else {
                    radioGroup1.check(R.id.radio2);
                }

                if (lc_flag.equals("1")) {
                    radioGroup2.check(R.id.radio11);
                } else {
                    radioGroup2.check(R.id.radio12);
                }


                // Text shows either the stored date or the "set" label, while the tag holds the
                // raw value or "". The save methods read the tag, so an unset date is saved as an
                // empty string and not as the label text.
                String due = mWolist.get(0).getDue_date();
                if (due != null && !due.equals("")) {
                    due_date.setText(due);
                    due_date.setTag(due);
                } else {
                    due_date.setText(R.string.set);
                    due_date.setTag("");
                }

                String start = mWolist.get(0).getStart_date();
                if (start != null && !start.equals("")) {
                    start_date.setText(start);
                    start_date.setTag(start);
                } else {
                    start_date.setText(R.string.set);
                    start_date.setTag("");
                }

                estimated_cost.setText(mWolist.get(0).getEstimated_cost());
                estimated_time.setText(mWolist.get(0).getEstimated_time());
                et_wo_memo.setText(mWolist.get(0).getWo_memo());
                // Priorities "1" to "4" map to the four buttons. Any other value leaves the group
                // with no button checked.
                if (mWolist.get(0).getWo_priority().equals("1")) {
                    priority_btn.check(priority1.getId());
                } else if (mWolist.get(0).getWo_priority().equals("2")) {
                    priority_btn.check(priority2.getId());
                } else if (mWolist.get(0).getWo_priority().equals("3")) {
                    priority_btn.check(priority3.getId());
                } else if (mWolist.get(0).getWo_priority().equals("4")) {
                    priority_btn.check(priority4.getId());
                }
                cost1.setText(mWolist.get(0).getTotal_parts_cost());
                cost2.setText(mWolist.get(0).getTotal_labor_cost());
                cost3.setText(mWolist.get(0).getAdditional_cost());
                cost4.setText(mWolist.get(0).getTax_value());
                cost5.setText(mWolist.get(0).getTax());
                cost6.setText(mWolist.get(0).getTotal_wo_cost());

                String assigned_ids = mWolist.get(0).getAssigned_id();
                String assigned_names = mWolist.get(0).getAssigned_name();
                if (assigned_ids != null && !assigned_ids.equals("")) {
                    // Ids and names are split on "^" and paired by index. For example ids "a^b"
                    // with names "Ann^Bob" give chip Ann tagged a and chip Bob tagged b. A chip's
                    // close icon only removes the chip; the change is stored on the next update.
                    String[] ids = assigned_ids.split("\\^");
                    String[] names = assigned_names.split("\\^");
                    for (int i = 0; i < ids.length; i++) {
                        Chip chip = new Chip(this);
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

                //linked-workorder and inspection
                String inspection = mWolist.get(0).getLink_inspection();
                String temp = mWolist.get(0).getLink_inspection_date();
                String workorder = mWolist.get(0).getLink_workorder();

                if (temp == null) {
                    temp = "";
                }
                if (inspection != null && !inspection.equals("")) {
                    String[] names = inspection.split("\\^");
                    // Dates become chip tags only when there are exactly as many dates as report
                    // numbers. For example "R1^R2" with dates "d1" gives two chips with empty
                    // tags, so the dates are not shifted onto the wrong report.
                    String[] dates = temp.split("\\^");
                    for (int i = 0; i < names.length; i++) {
                        Chip chip = new Chip(this);
                        chip.setCloseIconVisible(true);
                        chip.setOnCloseIconClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                link_inspection_chips.removeView(chip);
                            }
                        });
                        chip.setText(names[i]);
                        if (names.length == dates.length) {
                            chip.setTag(dates[i]);
                        } else {
                            chip.setTag("");
                        }
                        link_inspection_chips.addView(chip);
                    }
                }


                if (workorder != null && !workorder.equals("")) {
                    String[] wos = workorder.split("\\^");
                    for (String name : wos) {
                        Chip chip = new Chip(this);
                        chip.setCloseIconVisible(true);
                        chip.setOnCloseIconClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                link_wo_chips.removeView(chip);
                            }
                        });
                        chip.setText(name);
                        link_wo_chips.addView(chip);
                    }
                }

            }
        } else if (source != null && source.equals("inspection")) {
            // An order raised from an inspection gets a new number and takes the vehicle, priority
            // and type from that inspection's dashboard record.
            createIndex();
            List<Amrit_Inspection> model = new InspectionDB(this).getDashboardData(inspection_id);
            if (model.size() > 0) {
                select_vehicle.setVisibility(View.GONE);
                bar_code.setVisibility(View.GONE);
                vehicle_layout.setVisibility(View.VISIBLE);

                String vehicle = model.get(0).getVehicle_number();
                vehicle_number.setText(vehicle);

                wo_vehicle_number = vehicle;
                String priority = model.get(0).getMaintenance_priority();
                if (priority.equals("1")) {
                    priority_btn.check(priority1.getId());
                } else if (priority.equals("2")) {
                    priority_btn.check(priority2.getId());
                } else if (priority.equals("3")) {
                    priority_btn.check(priority3.getId());
                } else if (priority.equals("4")) {
                    priority_btn.check(priority4.getId());
                }
                // The type becomes the breakdown label when the inspection's vehicle status equals
                // that same label text; otherwise it becomes the inspection label.
                if (model.get(0).getVehicle_status().equals(getString(R.string.breakdown))) {
                    type.setText(getString(R.string.breakdown));
                    type.setTag(getString(R.string.breakdown));
                } else {
                    type.setText(getString(R.string.inspection));
                    type.setTag(getString(R.string.inspection));
                }


                // Pre-links the source inspection as a removable chip, tagged with its inspection
                // date like chips added from the link dialog.
                Chip chip = new Chip(this);
                chip.setCloseIconVisible(true);
                chip.setOnCloseIconClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        link_inspection_chips.removeView(chip);
                    }
                });
                chip.setText(model.get(0).getReport_number());
                chip.setTag(model.get(0).getInspection_date());
                link_inspection_chips.addView(chip);

                TaskDB taskDB = new TaskDB(this);
                // Each task of the inspection that getNotFixedTask returns is moved onto this
                // order's row id and marked with status "1" and added flag "1". Its assignee is
                // cleared. Each task is saved through TaskDB.update with false as the second
                // argument.
                List<Amrit_Task> taskList = taskDB.getNotFixedTask(inspection_id);
                for (int i = 0; i < taskList.size(); i++) {
                    //get taskId
                    Amrit_Task task_model = taskDB.getTaskModelById(taskList.get(i).getmId());
                    task_model.setWo_id(wo_row_id);
                    task_model.setTask_status("1");
                    task_model.setAdded_flag("1");
                    task_model.setAdded_date(shared.getDateTime());
                    task_model.setAdded_by(shared.getUserID());
                    task_model.setAssigned_id("");
                    task_model.setAssigned_name("");
                    taskDB.update(task_model, false);
                }

                new TaskDB(this).taskSync();
                // taskFragment is null until the pager has built its first page, so the task list
                // is refreshed only if that page already exists.
                if (null != taskFragment) {
                    taskFragment.setTaskDetail();
                }

            }
        } else if (source != null && source.equals("schedule")) {
            createIndex();
            ScheduleDB schedule_db = new ScheduleDB(this);
            Amrit_Schedule model = schedule_db.getScheduleModelByID(schedule_row_id);

            // The form is prefilled from the schedule only when the schedule names a vehicle.
            // Otherwise only the new number from createIndex is shown.
            if (!model.getVehicle_number().isEmpty()) {
                select_vehicle.setVisibility(View.GONE);
                bar_code.setVisibility(View.GONE);
                vehicle_layout.setVisibility(View.VISIBLE);

                et_wo_title.setText(model.getSchedule_title());
                et_wo_memo.setText(model.getNote());
                type.setText(getString(R.string.preventive));
                type.setTag(getString(R.string.preventive));

                //setting date and recurrence time
                String repeat_type = model.getRepeat_type();
                String interval_type = model.getInterval_type();
                String last_service_date = model.getLast_service_date();

                // A due date is derived only for interval types "2" and "3". For repeat type "1"
                // it is the last service date plus the interval; otherwise it is the schedule's
                // fixed on-date.
                if (interval_type.equals("2") || interval_type.equals("3")) {

                    SimpleDateFormat mSFormat = new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH);
                    Date mDate = null;
                    String due_date_str;
                    Calendar calendar = Calendar.getInstance();

                    try {
                        if (repeat_type.equals("1")) {
                            //for periodic
                            int duration = Integer.parseInt(model.getInterval_duration());
                            String duration_type = model.getDuration_unit();
                            calendar.setTime(mSFormat.parse(last_service_date));

                            // Units are converted to days by fixed factors: 1, 7, 30 or 365. For
                            // example a duration of 2 with unit "3" adds 60 days, whatever the
                            // lengths of the calendar months. An unknown unit adds nothing.
                            if (duration_type.equals("1")) {
                                //day
                                calendar.add(Calendar.DAY_OF_MONTH, duration);
                            } else if (duration_type.equals("2")) {
                                //week
                                calendar.add(Calendar.DAY_OF_MONTH, duration * 7);
                            } else if (duration_type.equals("3")) {
                                //month
                                calendar.add(Calendar.DAY_OF_MONTH, duration * 30);
                            } else if (duration_type.equals("4")) {
                                //year
                                calendar.add(Calendar.DAY_OF_MONTH, duration * 365);
                            }

                            mDate = calendar.getTime();
                        } else {
                            //for on-date
                            mDate = mSFormat.parse(model.getOn_date());
                        }

                        // The date gets a fixed " 11:59 PM" suffix so it matches the "dd-MMM-yyyy
                        // hh:mm a" shape that setTime produces. A ParseException skips this and
                        // leaves the due field as it was.
                        due_date_str = mSFormat.format(mDate);
                        due_date.setText(due_date_str + " 11:59 PM");
                        due_date.setTag(due_date_str + " 11:59 PM");

                    } catch (ParseException e) {
                    }


                }
                //setting date and recurrence time End....

                String vehicle = model.getVehicle_number();
                vehicle_number.setText(vehicle);

                wo_vehicle_number = vehicle;

                VehicleDB veh_db = new VehicleDB(this);
                Amrit_Asset veh_model = veh_db.getVehicleDataModelByNumber(vehicle);

                // The schedule's task list is split on "^", and each name becomes a new repair
                // task under this order with source "2", status "1" and added flag "0".
                String tasks = model.getTask_list();
                String[] splited_task = tasks.split("\\^");
                ArrayList<String> task_name = ArrayUtils.toArrayList(splited_task);
                TaskDB taskDB = new TaskDB(this);
                for (int i = 0; i < task_name.size(); i++) {
                    Amrit_Task task_model = new Amrit_Task();
                    task_model.setAccount_id(account_id);
                    task_model.setVehicle_number(wo_vehicle_number);
                    task_model.setVehicle_name(veh_model.getAsset_name());
                    task_model.setSource("2");
                    task_model.setAssigned_id("");
                    task_model.setAssigned_name("");
                    task_model.setAdded_flag("0");
                    task_model.setWo_id(wo_row_id);
                    task_model.setTask_name(task_name.get(i));
                    task_model.setTask_type(getString(R.string.repair));
                    task_model.setWorkorder_note("");
                    task_model.setTask_status("1");
                    task_model.setAdded_date(shared.getDateTime());
                    task_model.setAdded_by(shared.getUserID());
                    taskDB.insertSchedule(task_model);
                }
                new TaskDB(this).taskSync();

                if (null != taskFragment) {
                    taskFragment.setTaskDetail();
                }

            }

        } else {
            createIndex();
        }
        // Recomputes every cost field except the tax rate from the stored rows under wo_row_id. In
        // update mode this overwrites the cost values loaded from the order.
        calculateTotalCost("1");

    }

    /**
     * Computes a provisional number from the count of stored orders plus the configured start
     * number plus one, with the configured prefix. For example a count of 5, start "1000" and
     * prefix "WO" gives "WO1006". A non-numeric start number leaves the field unchanged.
     */
    private void createIndex() {

        int offlineIndex = new WorkOrderDB(this).getMaintenanceCount();
        String prefix = shared.getValue("wo_prefix", "WO");
        String start_no = shared.getValue("wo_start_no", "1000");

        try {
            int newStartIndex = offlineIndex + Integer.parseInt(start_no) + 1;
            view_wo_number.setText(prefix + newStartIndex);
        } catch (Exception e) {

        }

        // When online, getIndex later replaces the shown number with one derived from the server
        // index. When offline, the offline label is appended, for example "WO1006-" followed by
        // that label.
        if (new NetworkCheck(this).isNetworkAvailable()) {
            getIndex();
        } else {
            view_wo_number.setText(view_wo_number.getText().toString() + "-" + getString(R.string.offline));
        }
    }

    /**
     * Gathers the form into a new Amrit_Workorder after validation and sends it to be numbered and
     * saved. Dates and type are read from view tags, not the visible text, and the costs are the
     * strings that calculateTotalCost last wrote.
     */
    private void createWorkOrder() {
        String wo_number = view_wo_number.getText().toString();
        String wo_title = et_wo_title.getText().toString();
        String wo_type = type.getTag().toString();
        String vehicle = vehicle_number.getText().toString();
        String s_date = start_date.getTag().toString();
        String d_date = due_date.getTag().toString();
        String memo = et_wo_memo.getText().toString();
        String est_cost = estimated_cost.getText().toString();
        String est_time = estimated_time.getText().toString();
        String c1 = cost1.getText().toString();
        String c2 = cost2.getText().toString();
        String c3 = cost3.getText().toString();
        String c4 = cost4.getText().toString();
        String c5 = cost5.getText().toString();
        String c6 = cost6.getText().toString();
        String location = sp_location.getSelectedItem().toString();
        int selectedId = priority_btn.getCheckedButtonId();
        MaterialButton priorityButton = priority_btn.findViewById(selectedId);

        String temp = "";
        String linked_ids = "";
        String linked_dates = "";
        String linked_wos = "";
        String assigned_ids = "", assigned_names = "";
        Amrit_Asset veh_model;
        Amrit_Workorder wo_model;

        // Checks run in this order and stop at the first failure: number, title, vehicle, the two
        // radio groups, location, and at least one task.
        if (wo_number.isEmpty()) {
            alertDialog(getString(R.string.somthing_went_wrong));
        } else if (wo_title.isEmpty()) {
            alertDialog(getString(R.string.title_required));
        } else if (vehicle.isEmpty()) {
            alertDialog(getString(R.string.please_select_vehicle));
        } else {
            RadioButton radioButton11 = findViewById(radioGroup1.getCheckedRadioButtonId());
            RadioButton radioButton22 = findViewById(radioGroup2.getCheckedRadioButtonId());
            if (radioButton11 == null) {
                alertDialog("Select WP required");
            } else if(radioButton22 == null){
                alertDialog("Select LC required");
            } else if (sp_location.getSelectedItemPosition() == 0) {
                alertDialog("Select Location");
            } else {

                //task at least one
                TaskDB task_db = new TaskDB(this);
                // A task must already exist under wo_row_id, which means through the task tab or
                // from the inspection or schedule prefill.
                List<Amrit_Task> task_list = task_db.getTaskWOList(wo_row_id);
                if (task_list.size() < 1) {
                    alertDialog(getString(R.string.create_at_least_one_task));
                } else {
                    //Total labor time
                    LaborDB db_labor = new LaborDB(this);
                    List<Amrit_WO_Labor> mll = db_labor.getLaborWOList(wo_row_id);
                    int sub_duration = 0;
                    // Total time is the integer sum of every non-blank labor_time. For example
                    // "30", "" and "45" give 75. A non-integer value throws NumberFormatException.
                    for (int i = 0; i < mll.size(); i++) {
                        String temp_duration = mll.get(i).getLabor_time();
                        if (temp_duration != null && !temp_duration.equals("")) {
                            sub_duration += Integer.parseInt(temp_duration);
                        }
                    }
                    //linked-inspection and workorder
                    for (int i = 0; i < link_inspection_chips.getChildCount(); i++) {
                        Chip chip = (Chip) link_inspection_chips.getChildAt(i);
                        temp = chip.getText().toString();
                        String temp2 = chip.getTag().toString();
                        if (linked_ids.equals("")) {
                            linked_ids = temp;
                            linked_dates = temp2;
                        } else {
                            linked_ids += "^" + temp;
                            linked_dates += "^" + temp2;
                        }
                    }
                    for (int i = 0; i < link_wo_chips.getChildCount(); i++) {
                        Chip chip = (Chip) link_wo_chips.getChildAt(i);
                        temp = chip.getText().toString();

                        if (linked_wos.equals("")) {
                            linked_wos = temp;
                        } else {
                            linked_wos += "^" + temp;
                        }
                    }
                    //vehicle information
                    VehicleDB vehicleDB = new VehicleDB(this);
                    veh_model = vehicleDB.getVehicleDataModelByNumber(vehicle);

                    wo_model = new Amrit_Workorder();
                    wo_model.setmId(wo_row_id);
                    wo_model.setAccount_id(account_id);
                    wo_model.setWo_number(wo_number);
                    wo_model.setWo_title(wo_title);
                    // Status "1" is provisional; saveCreatedWorkOrder sets the final status
                    // according to the source.
                    wo_model.setWo_status("1");
                    // Each priority button's tag holds the priority value stored on the order.
                    wo_model.setWo_priority(priorityButton.getTag() + "");
                    wo_model.setWo_type(wo_type);
                    wo_model.setWo_memo(memo);
                    wo_model.setLink_inspection(linked_ids);
                    wo_model.setLink_inspection_date(linked_dates);
                    wo_model.setLink_workorder(linked_wos);
                    wo_model.setLocation(location);
                    wo_model.setWp_flag(radioButton11.getTag().toString());
                    wo_model.setLc_flag(radioButton22.getTag().toString());
                    wo_model.setStart_date(s_date);
                    wo_model.setDue_date(d_date);
                    wo_model.setEstimated_cost(est_cost);
                    wo_model.setEstimated_time(est_time);
                    wo_model.setTotal_time(sub_duration + "");
                    wo_model.setApproval_request("0");
                    wo_model.setApproved("1");
                    wo_model.setVehicle_number(vehicle);
                    wo_model.setVehicle_name(veh_model.getAsset_name());
                    wo_model.setVehicle_model(veh_model.getModel());
                    wo_model.setTotal_parts_cost(c1);
                    wo_model.setTotal_labor_cost(c2);
                    wo_model.setAdditional_cost(c3);
                    wo_model.setTax_value(c4);
                    wo_model.setTax(c5);
                    wo_model.setTotal_wo_cost(c6);
                    wo_model.setCreated_date(shared.getDateTime());
                    wo_model.setCreated_by(shared.getUserID());
                    wo_model.setArchive("0");
                    wo_model.setSource("Android");

                    //--assigned-
                    for (int i = 0; i < assigned_chips.getChildCount(); i++) {
                        Chip chip = (Chip) assigned_chips.getChildAt(i);
                        if (assigned_ids.equals("")) {
                            assigned_ids = chip.getTag().toString();
                            assigned_names = chip.getText().toString();
                        } else {
                            assigned_ids += "^" + chip.getTag().toString();
                            assigned_names += "^" + chip.getText().toString();
                        }

                        List<Amrit_Team> team_list = new TeamDB(this).getTeamByUserID(chip.getTag().toString());
                        if (team_list.size() > 0) {
                            if (team_list.get(0).getNotification_email() != null) {
                                sendMailAssignWO(team_list.get(0).getNotification_email(), wo_model);
                            }
                        }
                    }
                    wo_model.setAssigned_id(assigned_ids);
                    wo_model.setAssigned_name(assigned_names);

                    // On a fast connection the number is fetched from the server before saving,
                    // and getIndexCurrent saves in both its success and error paths. Otherwise the
                    // order is saved straight away with online 1. In both paths the progress
                    // dialog is dismissed later by reportGenerate's thread.
                    if (new NetworkCheck(this).isConnectedFast()) {
                        progress_dialog.show();
                        //get index from server then go for other
                        getIndexCurrent(wo_model);

                    } else {
                        //when offline
                        progress_dialog.show();
                        saveCreatedWorkOrder(wo_model, 1);
                    }
                }
            }

        }
    }

    /**
     * Inserts a status row that carries only the status value.
     */
    private void setWoStatus(String status) {
        Amrit_WO_Status status_model = new Amrit_WO_Status();
        status_model.setWo_status(status + "");
        new WoStatusDB(this).insertStatus(status_model);
    }

    /**
     * Adds this order's number to every linked inspection. An inspection that already lists orders
     * gets "^" and the number appended, for example "WO1^WO7". Each inspection also gets action
     * source "2".
     */
    private void setLinkInspection(Amrit_Workorder wo_model) {
        String linked_id = wo_model.getLink_inspection();

        if (linked_id != null && !linked_id.equals("")) {
            String[] in_list = linked_id.split("\\^");
            for (String inspection_number : in_list) {
                InspectionDB inDB = new InspectionDB(this);
                Amrit_Inspection ins_model = inDB.getInspectionModelByNumber(inspection_number);
                ins_model.setAction_source("2");
                if (ins_model.getWorkorder() != null) {
                    ins_model.setWorkorder(ins_model.getWorkorder() + "^" + wo_model.getWo_number());
                } else {
                    ins_model.setWorkorder("" + wo_model.getWo_number());
                }

                new InspectionDB(this).update(ins_model);
            }
        }
    }

    /**
     * Rebuilds the stored order from the form and regenerates its report. Fewer checks run than on
     * create: title, the two radio groups and at least one task.
     */
    private void updateWorkOrder() {
        String wo_number = view_wo_number.getText().toString();
        String wo_title = et_wo_title.getText().toString();
        String wo_type = type.getTag().toString();
        String s_date = start_date.getTag().toString();
        String d_date = due_date.getTag().toString();
        String location = sp_location.getSelectedItem().toString();
        String memo = et_wo_memo.getText().toString();
        String est_cost = estimated_cost.getText().toString();
        String est_time = estimated_time.getText().toString();
        String c1 = cost1.getText().toString();
        String c2 = cost2.getText().toString();
        String c3 = cost3.getText().toString();
        String c4 = cost4.getText().toString();
        String c5 = cost5.getText().toString();
        String c6 = cost6.getText().toString();
        int selectedId = priority_btn.getCheckedButtonId();
        MaterialButton priorityButton = priority_btn.findViewById(selectedId);

        String temp = "";
        String linked_ids = "";
        String linked_dates = "";
        String linked_wos = "";

        Amrit_Workorder wo_model;


        if (wo_title.isEmpty()) {
            alertDialog(getString(R.string.title_required));
        } else {
            RadioButton radioButton11 = findViewById(radioGroup1.getCheckedRadioButtonId());
            RadioButton radioButton22 = findViewById(radioGroup2.getCheckedRadioButtonId());
            if (radioButton11 == null) {
                alertDialog("Select WP required");
            } else if(radioButton22 == null){
                alertDialog("Select LC required");
            }  else {
                //task at least one
                TaskDB task_db = new TaskDB(this);
                List<Amrit_Task> task_list = task_db.getTaskWOList(wo_row_id);
                if (task_list.size() < 1) {
                    alertDialog(getString(R.string.create_at_least_one_task));
                } else {
                    ///Total labor time
                    LaborDB db_labor = new LaborDB(this);
                    List<Amrit_WO_Labor> mll = db_labor.getLaborWOList(wo_row_id);
                    int sub_duration = 0;
                    for (int i = 0; i < mll.size(); i++) {
                        String temp_duration = mll.get(i).getLabor_time();
                        if (temp_duration != null && !temp_duration.equals("")) {
                            sub_duration += Integer.parseInt(temp_duration);
                        }
                    }
                    //linked-inspection
                    for (int i = 0; i < link_inspection_chips.getChildCount(); i++) {
                        Chip chip = (Chip) link_inspection_chips.getChildAt(i);
                        temp = chip.getText().toString();
                        String temp2 = chip.getTag().toString();
                        if (linked_ids.equals("")) {
                            linked_ids = temp;
                            linked_dates = temp2;
                        } else {
                            linked_ids += "^" + temp;
                            linked_dates += "^" + temp2;
                        }
                    }
                    //linked workorder
                    for (int i = 0; i < link_wo_chips.getChildCount(); i++) {
                        Chip chip = (Chip) link_wo_chips.getChildAt(i);
                        temp = chip.getText().toString();

                        if (linked_wos.equals("")) {
                            linked_wos = temp;
                        } else {
                            linked_wos += "^" + temp;
                        }
                    }

                    // Starts from the stored row so that fields the form does not show, such as
                    // status and creation data, are kept.
                    wo_model = new WorkOrderDB(this).getWoModelByID(wo_row_id);
                    wo_model.setmId(wo_row_id);
                    wo_model.setAccount_id(account_id);
                    wo_model.setWo_number(wo_number);
                    wo_model.setWo_title(wo_title);
                    wo_model.setWo_priority(priorityButton.getTag() + "");
                    wo_model.setWo_type(wo_type);
                    wo_model.setWo_memo(memo);
                    wo_model.setLink_inspection(linked_ids);
                    wo_model.setLink_inspection_date(linked_dates);
                    wo_model.setLink_workorder(linked_wos);
                    wo_model.setLocation(location);
                    wo_model.setWp_flag(radioButton11.getTag().toString());
                    wo_model.setLc_flag(radioButton22.getTag().toString());
                    wo_model.setStart_date(s_date);
                    wo_model.setDue_date(d_date);
                    wo_model.setEstimated_cost(est_cost);
                    wo_model.setEstimated_time(est_time);
                    wo_model.setTotal_time(sub_duration + "");
                    wo_model.setTotal_parts_cost(c1);
                    wo_model.setTotal_labor_cost(c2);
                    wo_model.setAdditional_cost(c3);
                    wo_model.setTax_value(c4);
                    wo_model.setTax(c5);
                    wo_model.setTotal_wo_cost(c6);
                    wo_model.setUpdated_date(shared.getDateTime());
                    wo_model.setUpdated_by(shared.getUserID());


                    // Only assignees missing from the previously stored ids receive a
                    // notification. For example stored "a^b" with chips a and c notifies only c.
                    String assigned_id = wo_model.getAssigned_id();
                    String[] previous_ids = new String[]{};
                    if (assigned_id != null) {
                        previous_ids = assigned_id.split("\\^");
                    }
                    String assigned_ids = "", assigned_names = "";
                    //--assigned-
                    for (int i = 0; i < assigned_chips.getChildCount(); i++) {
                        Chip chip = (Chip) assigned_chips.getChildAt(i);
                        if (assigned_ids.equals("")) {
                            assigned_ids = chip.getTag().toString();
                            assigned_names = chip.getText().toString();
                        } else {
                            assigned_ids += "^" + chip.getTag().toString();
                            assigned_names += "^" + chip.getText().toString();
                        }

                        if (!Arrays.asList(previous_ids).contains(chip.getTag().toString())) {
                            List<Amrit_Team> team_list = new TeamDB(this).getTeamByUserID(chip.getTag().toString());
                            if (team_list.size() > 0) {
                                if (team_list.get(0).getNotification_email() != null) {
                                    sendMailAssignWO(team_list.get(0).getNotification_email(), wo_model);
                                }
                            }
                        }
                    }
                    wo_model.setAssigned_id(assigned_ids);
                    wo_model.setAssigned_name(assigned_names);

                    progress_dialog.show();
                    // Online 2 is passed on a fast connection and 1 otherwise. The report is
                    // regenerated with the "update" mode in both cases, since the number does not
                    // change.
                    if (new NetworkCheck(this).isConnectedFast()) {
                        reportGenerate(wo_model, 2, "update");
                    } else {
                        reportGenerate(wo_model, 1, "update");
                    }

                }
            }
        }
    }

    /**
     * Shows a searchable list of the vehicle's inspections that are not yet linked. Tapping one
     * adds a chip whose text is the report number and whose tag is its date, then closes the
     * dialog.
     */
    private void linkInspectionDialog() {
        androidx.appcompat.app.AlertDialog.Builder alertDialogBuilder = new MaterialAlertDialogBuilder(this);
        alertDialogBuilder.setCancelable(false);
        LayoutInflater li = getLayoutInflater();
        View convertView = li.inflate(R.layout.search_dialog_layout, null);
        alertDialogBuilder.setView(convertView);
        TextView spinerTitle = convertView.findViewById(R.id.spinerTitle);
        InspectionDB db = new InspectionDB(this);
        List<Amrit_Inspection> iList = db.getInspectionListVehicle(wo_vehicle_number);

        //-Removing already selected item
        List<String> tempList = new ArrayList<>();
        // Already-linked report numbers are collected from the chips so the same inspection cannot
        // be linked twice.
        for (int i = 0; i < link_inspection_chips.getChildCount(); i++) {
            Chip chip = (Chip) link_inspection_chips.getChildAt(i);
            tempList.add(chip.getText().toString());
        }

        List<Amrit_Inspection> finalList = new ArrayList<>();
        for (int i = 0; i < iList.size(); i++) {
            if (!tempList.contains(iList.get(i).getReport_number())) {
                finalList.add(iList.get(i));
            }
        }

        //--Sorting the inspection list by date, newest first---
        Collections.sort(finalList, new Comparator<Amrit_Inspection>() {
            @Override
            public int compare(Amrit_Inspection o1, Amrit_Inspection o2) {
                String o1Date = o1.getInspection_date();
                String o2Date = o2.getInspection_date();
                try {
                    SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy hh:mm a", Locale.ENGLISH);
                    Date dateA = sdf.parse(o1Date);
                    Date dateB = sdf.parse(o2Date);
                    return dateB.compareTo(dateA);
                } catch (Exception e) {
                    return o2Date.compareTo(o1Date);
                }
            }
        });


        final InspectionAdapter mAdapter = new InspectionAdapter(this, finalList, 2);
        spinerTitle.setText(R.string.select_inspection);
        RecyclerView recyclerView = convertView.findViewById(R.id.list);
        EditText editText = convertView.findViewById(R.id.searchBox);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(mAdapter);

        editText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
                // When the edit removed more characters than it inserted, the adapter's resetData
                // runs before the new filter text is applied.
                if (arg3 < arg2) {
                    mAdapter.resetData();
                }

                mAdapter.getFilter().filter(cs);
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
                                          int arg3) {

            }

            @Override
            public void afterTextChanged(Editable arg0) {
            }
        });
        alertDialogBuilder.setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Closing the dialog also asks the window to hide the soft keyboard opened by the
                // search box.
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                dialog.dismiss();
            }
        });

        // The dialog is created before the item listener is set so that the listener can dismiss
        // it.
        final androidx.appcompat.app.AlertDialog alertDialog = alertDialogBuilder.create();

        // on item list clicked
        mAdapter.setClickListener(new InspectionAdapter.ItemClickListener() {
            @Override
            public void onClick(View view, int position) {
                Chip chip = new Chip(CreateWorkOrder.this);
                chip.setCloseIconVisible(true);
                chip.setOnCloseIconClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        link_inspection_chips.removeView(chip);
                    }
                });
                chip.setText(mAdapter.getItem(position).getReport_number());
                chip.setTag(mAdapter.getItem(position).getInspection_date());
                link_inspection_chips.addView(chip);
                alertDialog.dismiss();
            }
        });

        // show it
        alertDialog.show();
    }

    /**
     * Works like linkInspectionDialog, but lists the vehicle's work orders, excludes numbers
     * already chipped, sorts by creation date newest first, and adds chips with no tag.
     */
    private void linkWorkorderDialog() {
        androidx.appcompat.app.AlertDialog.Builder alertDialogBuilder = new MaterialAlertDialogBuilder(this);
        alertDialogBuilder.setCancelable(false);
        LayoutInflater li = getLayoutInflater();
        View convertView = li.inflate(R.layout.search_dialog_layout, null);
        alertDialogBuilder.setView(convertView);
        TextView spinerTitle = convertView.findViewById(R.id.spinerTitle);
        WorkOrderDB db = new WorkOrderDB(this);
        List<Amrit_Workorder> wList = db.getWorkorderListVehicle(wo_vehicle_number);

        //-Removing already selected item
        List<String> tempList = new ArrayList<>();
        for (int i = 0; i < link_wo_chips.getChildCount(); i++) {
            Chip chip = (Chip) link_wo_chips.getChildAt(i);
            tempList.add(chip.getText().toString());
        }

        List<Amrit_Workorder> finalList = new ArrayList<>();
        for (int i = 0; i < wList.size(); i++) {
            if (!tempList.contains(wList.get(i).getWo_number())) {
                finalList.add(wList.get(i));
            }
        }

        // sorting the work order
        Collections.sort(finalList, new Comparator<Amrit_Workorder>() {
            @Override
            public int compare(Amrit_Workorder o1, Amrit_Workorder o2) {
                String o1created_date = o1.getCreated_date();
                String o2created_date = o2.getCreated_date();
                try {
                    SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy hh:mm a", Locale.ENGLISH);
                    Date dateA = sdf.parse(o1created_date);
                    Date dateB = sdf.parse(o2created_date);
                    return dateB.compareTo(dateA);
                } catch (ParseException e) {
                    // Only a ParseException falls back to string comparison here; any other
                    // exception from the comparator escapes into the sort.
                    return o2created_date.compareTo(o1created_date);
                }

            }
        });


        final WorkorderAdapter mAdapter = new WorkorderAdapter(this, finalList, 2);
        spinerTitle.setText(R.string.select_workorder);
        RecyclerView recyclerView = convertView.findViewById(R.id.list);
        EditText editText = convertView.findViewById(R.id.searchBox);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(mAdapter);

        editText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
                if (arg3 < arg2) {
                    mAdapter.resetData();
                }

                mAdapter.getFilter().filter(cs);
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
                                          int arg3) {

            }

            @Override
            public void afterTextChanged(Editable arg0) {
            }
        });
        alertDialogBuilder.setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                dialog.dismiss();
            }
        });

        final androidx.appcompat.app.AlertDialog alertDialog = alertDialogBuilder.create();

        // on item list clicked
        mAdapter.setClickListener(new WorkorderAdapter.ItemClickListener() {
            @Override
            public void onClick(View view, int position) {
                // get selected intem
                Chip chip = new Chip(CreateWorkOrder.this);
                chip.setCloseIconVisible(true);
                chip.setOnCloseIconClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        link_wo_chips.removeView(chip);
                    }
                });
                chip.setText(mAdapter.getItem(position).getWo_number());
                link_wo_chips.addView(chip);
                alertDialog.dismiss();
            }
        });

        // show it
        alertDialog.show();
    }

    /**
     * Shows a searchable multi-select team list without members already assigned, matched by user
     * id. Save adds a chip for every selected member, named with the member and tagged with the
     * user id.
     */
    private void teamSelectDialog() {
        androidx.appcompat.app.AlertDialog.Builder alertDialogBuilder = new MaterialAlertDialogBuilder(this);
        alertDialogBuilder.setCancelable(false);
        LayoutInflater li = getLayoutInflater();
        View convertView = li.inflate(R.layout.search_dialog_layout, null);
        alertDialogBuilder.setView(convertView);
        TextView spinerTitle = convertView.findViewById(R.id.spinerTitle);
        TeamDB db = new TeamDB(this);
        List<Amrit_Team> tList = db.getTeamList();

        List<String> tempList = new ArrayList<>();
        for (int i = 0; i < assigned_chips.getChildCount(); i++) {
            Chip chip = (Chip) assigned_chips.getChildAt(i);
            tempList.add(chip.getTag().toString());
        }

        List<Amrit_Team> finalList = new ArrayList<>();
        for (int i = 0; i < tList.size(); i++) {
            if (!tempList.contains(tList.get(i).getUser_id())) {
                finalList.add(tList.get(i));
            }
        }


        final TeamAdapter mAdapter = new TeamAdapter(this, finalList, "multi");
        spinerTitle.setText(R.string.assign_to);
        RecyclerView recyclerView = convertView.findViewById(R.id.list);
        EditText editText = convertView.findViewById(R.id.searchBox);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(mAdapter);
        recyclerView.setNestedScrollingEnabled(false);
        alertDialogBuilder.setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                if (mAdapter.getSelected().size() > 0) {
                    for (int i = 0; i < mAdapter.getSelected().size(); i++) {
                        Chip chip = new Chip(CreateWorkOrder.this);
                        chip.setCloseIconVisible(true);
                        chip.setOnCloseIconClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                assigned_chips.removeView(chip);
                            }
                        });
                        chip.setText(mAdapter.getSelected().get(i).getName());
                        chip.setTag(mAdapter.getSelected().get(i).getUser_id());
                        assigned_chips.addView(chip);
                    }
                }
            }
        });

        editText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
                if (arg3 < arg2) {
                    mAdapter.resetData();
                }

                mAdapter.getFilter().filter(cs);
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
                                          int arg3) {

            }

            @Override
            public void afterTextChanged(Editable arg0) {
            }
        });
        alertDialogBuilder.setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                dialog.dismiss();
            }
        });


        // create alert dialog
        AlertDialog alertD = alertDialogBuilder.create();
        // Resize mode lets the list shrink above the keyboard while the search box is in use.
        alertD.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        // show it
        alertD.show();
    }

    /**
     * Offers the work order types as a single-choice list. The chosen string goes into both the
     * text shown and the tag read on save.
     */
    private void setWoTypeDialog() {
        androidx.appcompat.app.AlertDialog.Builder alertDialogBuilder = new MaterialAlertDialogBuilder(this);
        alertDialogBuilder.setCancelable(false);
        String[] data = getResources().getStringArray(R.array.wo_type);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.select_dialog_singlechoice, data);

        alertDialogBuilder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int idx) {

                type.setText(adapter.getItem(idx));
                type.setTag(adapter.getItem(idx));
                dialog.dismiss();
            }
        });

        alertDialogBuilder.setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                dialog.dismiss();
            }
        });

        // Show alert dialog
        alertDialogBuilder.show();
    }

    //for getting workorder number
    private void getIndexCurrent(Amrit_Workorder workorder_model) {

        // Asks the server for the current order index, renumbers the order from it, and then
        // saves. The account id here comes from the "account_id" setting, not from the field set
        // in onCreate.
        SharedValue shared = new SharedValue(this);
        String prefix = shared.getValue("wo_prefix", "WO"), start_no = shared.getValue("wo_start_no", "1000");

        String account_id = shared.getValue("account_id", null);

        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://wo-api.example/main_service.asmx/gethviindex",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        JSONArray jsonArray = null;
                        try {
                            jsonArray = new JSONArray(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        try {
                            if (jsonArray != null && jsonArray.length() > 0) {
                                // The number is server index plus start number plus one. For
                                // example index 42 with start "1000" and prefix "WO" gives
                                // "WO1043". The server is then told the next index, 43.
                                int serverIndex = Integer.parseInt(jsonArray.getJSONObject(0).getString("workorder"));
                                int newIndex = serverIndex + Integer.parseInt(start_no) + 1;

                                String auto_generated = prefix + (newIndex);
                                workorder_model.setWo_number(auto_generated);

                                updateIndex(serverIndex + 1, account_id);
                            }
                        } catch (JSONException e) {
                        }
                        // Runs even when the response was not a JSON array; in that case the order
                        // keeps its provisional number but is still saved with online 2.
                        saveCreatedWorkOrder(workorder_model, 2);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network failure saves the order with online 1 and its provisional number.
                saveCreatedWorkOrder(workorder_model, 1);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> mParams = new HashMap<>();
                mParams.put("id", account_id);
                return mParams;
            }
        };
        // Each request waits up to 10 seconds and retries once with a backoff multiplier of 1.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1f));
        getRequestQueue().add(stringRequest);
    }

    /**
     * Links the inspections first, using the order's final number. Then it sets the status
     * according to the source and writes the matching status record or schedule link. Last it
     * generates the report in "insert" mode.
     */
    private void saveCreatedWorkOrder(Amrit_Workorder workorder_model, int online) {
        setLinkInspection(workorder_model);

        if ("inspection".equals(source)) {
            // For an inspection source the status becomes "11", and the inspection's date and
            // inspector are recorded as a status change.
            workorder_model.setWo_status("11");
            InspectionDB inspectionDB = new InspectionDB(this);
            Amrit_Inspection insModel = inspectionDB.getUpload(inspection_id);
            Amrit_WO_Status statusModel = new Amrit_WO_Status();
            statusModel.setChanged_date(insModel.getInspection_date());
            statusModel.setChanged_by(insModel.getInspector());
            new WoStatusDB(this).insertInspectionStatus(statusModel);
        } else if ("schedule".equals(source)) {
            ScheduleDB sch_db = new ScheduleDB(this);
            Amrit_Schedule sch_model = sch_db.getScheduleModelByID(schedule_row_id);
            // The schedule row is pointed at this order's id and number before the order itself is
            // saved.
            sch_model.setWo_id(wo_row_id);
            sch_model.setWo_number(workorder_model.getWo_number());
            sch_db.update(sch_model);

            workorder_model.setLink_schedule(schedule_row_id);
            workorder_model.setWo_status("12");
            setWoStatus(workorder_model.getWo_status());
        } else {
            workorder_model.setWo_status("1");
            setWoStatus(workorder_model.getWo_status());
        }
        reportGenerate(workorder_model, online, "insert");
    }
    //--get PDF--

    private void reportGenerate(final Amrit_Workorder wo_model, final int online, final String source) {
        // WorkOrderPDF is built on a new thread, passing the mode and online values through. The
        // progress dialog shown by the caller is dismissed from that same thread once construction
        // returns.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {

                new WorkOrderPDF(CreateWorkOrder.this, wo_model, source, online);
                progress_dialog.dismiss();
            }
        });
        thread.start();
    }

    ///// Update Index
    private void updateIndex(final int new_index, final String id) {
        // Fire-and-forget request that stores the next index for the account; both the response
        // and any error are ignored.
        StringRequest request = new StringRequest(Request.Method.POST, "https://wo-api.example/main_service.asmx/updateworkorderindex",
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                    }
                }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<>();
                map.put("id", id);
                map.put("workorder", new_index + "");
                return map;
            }
        };

        request.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1f));
        getRequestQueue().add(request);
    }

    /**
     * Sums parts, labor and additional costs stored under wo_row_id, applies the settings tax to
     * the categories it is enabled for, and writes the results with two decimals. Part and
     * additional cost values must parse as floats.
     */
    public void calculateTotalCost(String working_status) {
        WoPartsDB parts_db = new WoPartsDB(this);
        List<Amrit_WO_Parts> mlp = parts_db.getPartsWOList(wo_row_id);
        float total_parts_cost = 0.0f;
        for (int i = 0; i < mlp.size(); i++) {
            float temp_cost = Float.parseFloat(mlp.get(i).getTotal_cost());
            total_parts_cost += temp_cost;
        }

        LaborDB db = new LaborDB(this);
        List<Amrit_WO_Labor> mll = db.getLaborWOList(wo_row_id);
        float total_labor_cost = 0.0f;
        for (int i = 0; i < mll.size(); i++) {
            String temp_duration = mll.get(i).getLabor_time();
            String temp_cost = mll.get(i).getLabor_cost();
            if (temp_cost != null && !temp_cost.equals("")) {
                total_labor_cost += Float.parseFloat(temp_cost);
            }

            // Each non-blank labor time is parsed as an integer, but the result is not added to
            // any total here.
            if (temp_duration != null && !temp_duration.equals("")) {
                int int_duration = Integer.parseInt(temp_duration);
            }
        }

        AdditionalCostDB add_db = new AdditionalCostDB(this);
        List<Amrit_WO_Additional_Cost> mla = add_db.getAdditionalCostList(wo_row_id);
        float total_additional_cost = 0.0f;
        for (int i = 0; i < mla.size(); i++) {
            float temp_cost = Float.parseFloat(mla.get(i).getCost());
            total_additional_cost += temp_cost;
        }

        List<Amrit_Setting> setting_model = new SettingDB(this).getSettings();
        float total = 0.0f;
        float total_cost = 0.0f;

        // With no settings row, tax stays 0 and the total is the sum of parts, labor and other
        // costs.
        if (setting_model.size() > 0) {
            String tax = "0";
            if (setting_model.get(0).getTax() != null) {
                tax = setting_model.get(0).getTax();
            }
            if (setting_model.get(0).getTax_on_parts() != null && setting_model.get(0).getTax_on_parts().equals("1")) {
                total = total_parts_cost;
            }

            if (setting_model.get(0).getTax_on_labor() != null && setting_model.get(0).getTax_on_labor().equals("1")) {
                total += total_labor_cost;
            }

            if (setting_model.get(0).getTax_on_other() != null && setting_model.get(0).getTax_on_other().equals("1")) {
                total += total_additional_cost;
            }

            total = (total * Float.parseFloat(tax)) / 100;
        }

        // The grand total adds the tax to all three sums, whether or not each category was taxed.
        // The example above gives 185.00.
        total_cost = total_parts_cost + total_labor_cost + total_additional_cost + total;

        // Locale.ENGLISH keeps "." as the decimal separator whatever the device locale, so later
        // Float parsing of these fields works.
        cost1.setText(String.format(Locale.ENGLISH, "%.2f", total_parts_cost) + "");
        cost2.setText(String.format(Locale.ENGLISH, "%.2f", total_labor_cost) + "");
        cost3.setText(String.format(Locale.ENGLISH, "%.2f", total_additional_cost) + "");
        cost4.setText(String.format(Locale.ENGLISH, "%.2f", total));
        cost6.setText(String.format(Locale.ENGLISH, "%.2f", total_cost));
    }

    //Send mail on WO Assigned
    private void sendMailAssignWO(final String send_to, final Amrit_Workorder model) {

        // Posts a notification request for an assignee. Status and priority are parsed as integers
        // and used as indexes into the wo_status and priority arrays; for example status "1" sends
        // status_array[1]. Both the response and any error are ignored.
        String[] status_array = getResources().getStringArray(R.array.wo_status);
        String[] priority_array = getResources().getStringArray(R.array.priority);
        int index = Integer.parseInt(model.getWo_status());
        int priority = Integer.parseInt(model.getWo_priority());
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                "https://notify.example/notification/wo_assign_alert.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // response
                        // not needed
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
                params.put("email", send_to);
                params.put("wo_number", model.getWo_number());
                params.put("vehicle", model.getVehicle_number());
                params.put("name", model.getVehicle_name());
                params.put("status", status_array[index]);
                params.put("priority", priority_array[priority]);

                return params;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1f));
        getRequestQueue().add(stringRequest);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A scan counts only with a success code and data. A serial that matches no vehicle, or
        // any failure, shows an alert.
        if (requestCode == 9001) {
            if (resultCode == CommonStatusCodes.SUCCESS && data != null) {
                String serial = data.getStringExtra("barcode");
                VehicleDB vehicleDB = new VehicleDB(this);
                List<Amrit_Asset> asset = vehicleDB.getVehicleFromSerial(serial);
                if (asset.size() > 0) {
                    // The scanned serial is displayed, but wo_vehicle_number takes the matching
                    // asset's number, which the link dialogs then filter by.
                    vehicle_number.setText(serial);
                    wo_vehicle_number = asset.get(0).getAsset_number();
                    vehicle_layout.setVisibility(View.VISIBLE);
                } else {
                    alertDialog(getString(R.string.vehicleNotFound));
                }
            } else {
                alertDialog(getString(R.string.barCodeFailed));
            }
        }

        // This branch is keyed on the result code alone, so it runs for any request that returns
        // 301. It sets the vehicle from the first record matching the "id" extra.
        if (resultCode == 301) {
            vehicle_layout.setVisibility(View.VISIBLE);
            String id = data.getStringExtra("id");
            VehicleDB vehicleDB = new VehicleDB(this);
            List<Amrit_Asset> asset = vehicleDB.getVehicle(id);
            vehicle_number.setText(asset.get(0).getAsset_number());
            wo_vehicle_number = asset.get(0).getAsset_number();
        }

        //team select
        if (requestCode == 305) {
            // Only a 302 result from the team screen adds an assignee chip, taking its name from
            // the "name" extra and its tag from the "email" extra.
            if (resultCode == 302) {
                String name = data.getStringExtra("name");
                String tag = data.getStringExtra("email");

                Chip chip = new Chip(this);
                chip.setCloseIconVisible(true);
                chip.setOnCloseIconClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        assigned_chips.removeView(chip);
                    }
                });
                chip.setText(name);
                chip.setTag(tag);
                assigned_chips.addView(chip);

            }
        }

        // The first recognition result is appended to the memo after a space, and the cursor is
        // moved to the end.
        if(requestCode == 111 && resultCode == RESULT_OK && data != null){
            ArrayList<String> result = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            String text = result.get(0);
            String old_text = et_wo_memo.getText().toString();
            et_wo_memo.setText(old_text  + " " + text);
            et_wo_memo.setSelection(et_wo_memo.length());
        }
    }

    /**
     * Replaces the provisional number on screen with one derived from the server index, using the
     * same formula as getIndexCurrent. Unlike getIndexCurrent it does not update the server index.
     * Errors leave the provisional number in place.
     */
    private void getIndex() {
        String prefix = shared.getValue("wo_prefix", "WO"), start_no = shared.getValue("wo_start_no", "1000");

        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://wo-api.example/main_service.asmx/gethviindex",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        JSONArray jsonArray = null;
                        try {
                            jsonArray = new JSONArray(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        try {
                            if (jsonArray != null && jsonArray.length() > 0) {
                                int serverIndex = Integer.parseInt(jsonArray.getJSONObject(0).getString("workorder"));
                                int newIndex = serverIndex + Integer.parseInt(start_no) + 1;

                                String auto_generated = prefix + (newIndex);
                                view_wo_number.setText(auto_generated);
                            }
                        } catch (JSONException e) {

                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> mParams = new HashMap<>();
                mParams.put("id", account_id);
                return mParams;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1f));
        getRequestQueue().add(stringRequest);
    }

    /**
     * The queue is built from the application context because it is held statically, so it is not
     * tied to one activity instance.
     */
    private RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return requestQueue;
    }

    // Progress Dialog
    private void progressStuff() {
        // The dialog cannot be cancelled, so it stays up until reportGenerate dismisses it.
        progress_dialog = new ProgressDialog(this);
        progress_dialog.setTitle(getResources().getString(R.string.pleaseWait));
        progress_dialog.setMessage(getString(R.string.workorder_generating));
        progress_dialog.setCancelable(false);
        progress_dialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.my_progress_indeterminate));
    }

    @Override
    public void onBackPressed() {
        // Delegates to the default back handling, which closes this activity.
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

        // The up button finishes the activity and then also runs the back handling.
        if (id == android.R.id.home) {
            finish();
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    //validation string
    private boolean validationString(String value, TextInputEditText editText, TextInputLayout textInputLayout) {
        // Returns false and shows the "required" error when the value is blank or only spaces;
        // otherwise it clears the error and returns true.
        if (value.trim().isEmpty()) {
            textInputLayout.setError(getString(R.string.required));
            editText.requestFocus();
            return false;
        } else {
            textInputLayout.setErrorEnabled(false);
        }

        return true;
    }

    /**
     * Only checks for blank input, in the same way as validationString; the value is not parsed as
     * a number.
     */
    private boolean validationNumber(String value, TextInputEditText editText, TextInputLayout textInputLayout) {
        if (value.trim().isEmpty()) {
            textInputLayout.setError(getString(R.string.required));
            editText.requestFocus();
            return false;
        } else {
            textInputLayout.setErrorEnabled(false);
        }

        return true;
    }

    /**
     * Opens a date picker set to today and turns the chosen date into "dd-MMM-yyyy" text. It then
     * hands that text to setTime, which finishes the start or due field.
     */
    private void setDate(final int src) {
        Calendar cal = Calendar.getInstance();

        final int year = cal.get(Calendar.YEAR), month = cal.get(Calendar.MONTH), date = cal.get(Calendar.DATE);
        DatePickerDialog date_dialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int i, int i1, int i2) {
                String mon = theMonth(i1);
                int c_date = datePicker.getDayOfMonth();
                String temp_date;
                if(c_date < 10){
                    temp_date = "0"+c_date;
                }else{
                    temp_date = c_date+"";
                }
                // For example the 7th in month index 2 becomes "07-Mar-" followed by the
                // four-digit year.
                final String d = temp_date + "-" + mon + "-" + datePicker.getYear() ;
                setTime(d, src);
            }
        }, year, month, date);
        date_dialog.show();
    }

    /* show dialog for errors */
    private void alertDialog(String message) {
        MaterialAlertDialogBuilder alertDialogBuilder = new MaterialAlertDialogBuilder(this);
        alertDialogBuilder.setMessage(message);
        alertDialogBuilder.setTitle(R.string.alert);
        alertDialogBuilder.setIcon(R.drawable.ic_failed_alert);
        alertDialogBuilder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        alertDialogBuilder.show();
    }

    //------scan Barcode
    private void scanBarCode() {
        Intent intent = new Intent(this, BarcodeCaptureActivity.class);
        startActivityForResult(intent, 9001);
    }

    /**
     * The opposite sense to validationString: it returns true when the field is blank and sets the
     * error, and false when filled.
     */
    private boolean validate(TextInputLayout tLayout, EditText tEdit) {
        if (tEdit.getText().toString().trim().isEmpty()) {
            tLayout.setError(getString(R.string.required));
            tEdit.requestFocus();
            return true;
        } else {
            tLayout.setErrorEnabled(false);
        }
        return false;
    }

    /**
     * Opens a 12-hour time picker at the current time, appends the chosen time to the date text,
     * and stores the result as both the text and the tag of the start field (1) or the due field
     * (2).
     */
    private void setTime(final String oDate, final int src) {
        int hour, minute;
        Calendar c = Calendar.getInstance();

        hour = c.get(Calendar.HOUR_OF_DAY);
        minute = c.get(Calendar.MINUTE);

        TimePickerDialog dialog = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                boolean isPM = (hourOfDay >= 12);

                // Hours 0 and 12 both show as 12, and others use the remainder mod 12. For example
                // 0:05 gives "12:05 AM" and 13:05 gives "01:05 PM".
                String time = String.format("%02d:%02d %s", (hourOfDay == 12 || hourOfDay == 0) ? 12 : hourOfDay % 12, minute, isPM ? "PM" : "AM");

                if (src == 1) {
                    start_date.setText(oDate + " " + time);
                    start_date.setTag(oDate + " " + time);
                }else if (src == 2) {
                    due_date.setText(oDate + " " + time);
                    due_date.setTag(oDate + " " + time);
                }
            }
        }, hour, minute, false);
        dialog.show();
    }

    //month
    public String theMonth(int month) {
        // Maps a zero-based month index to the English abbreviation used by the "MMM" pattern
        // elsewhere. An index outside 0 to 11 throws ArrayIndexOutOfBoundsException.
        String[] monthNames = {"Jan", "Feb", "Mar", "Apr", "May", "Jun",
                "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"};
        return monthNames[month];
    }



    /**
     * Requests free-form recognition in the device's default language. The result returns to
     * onActivityResult under the given request code, and a device with no recognizer gets a toast
     * instead.
     */
    private void startSpeechToText(int request_Code){
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault().toLanguageTag());
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT, getString(R.string.Speak_somthing));
        try {
            startActivityForResult(intent, request_Code);
        } catch (ActivityNotFoundException a) {
            Toast.makeText(this, R.string.speech_notsupported, Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Asks the media scanner to index the file, reads its EXIF orientation, decodes the file at
     * reduced size and returns it rotated upright. With no readable EXIF data the angle stays 0.
     */
    public Bitmap RotateBitmapImage(Uri filePath) {

        int rotationAngle = 0;

        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        mediaScanIntent.setData(filePath);
        sendBroadcast(mediaScanIntent);

        String p = filePath.getPath();


        //rotation functionality
        ExifInterface exif = null;
        try {
            exif = new ExifInterface(p);
        } catch (IOException e) {
            e.printStackTrace();
        }

        String orientString = exif != null ? exif.getAttribute(ExifInterface.TAG_ORIENTATION) : null;
        // A missing orientation tag is treated as normal orientation, which leaves the rotation at
        // 0.
        int orientation = orientString != null ? Integer.parseInt(orientString) : ExifInterface.ORIENTATION_NORMAL;

        if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
            Log.i("orData", "90");
            rotationAngle = 90;
        }

        if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
            Log.i("orData", "180");
            rotationAngle = 180;
        }

        if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
            Log.i("orData", "270");
            rotationAngle = 270;
        }


        Uri uri = Uri.parse(p);
        BitmapFactory.Options options2 = new BitmapFactory.Options();
        // A sample size of 8 decodes every eighth pixel in each direction. For example a 4000 by
        // 3000 image becomes about 500 by 375.
        options2.inSampleSize = 8;

        Bitmap bitmapOriginal = BitmapFactory.decodeFile(uri.getPath(), options2);
        return rotateImage(bitmapOriginal, rotationAngle);
    }

    /**
     * Returns a new bitmap rotated by the angle, with filtering enabled; the source bitmap is not
     * changed.
     */
    public static Bitmap rotateImage(Bitmap source, float angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    //expand,collapse
    public static void expand(final View view) {
        // Measures the view's full height, then shows it at height 1 and grows it over 600 ms. For
        // example with a target of 300 it is 150 at the halfway point.
        view.measure(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        final int targetHeight = view.getMeasuredHeight();

        view.getLayoutParams().height = 1;
        view.setVisibility(View.VISIBLE);
        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // At the final frame the height switches to WRAP_CONTENT instead of the measured
                // value, so later changes in content size are still honored.
                view.getLayoutParams().height = interpolatedTime == 1
                        ? ViewGroup.LayoutParams.WRAP_CONTENT
                        : (int)(targetHeight * interpolatedTime);
                view.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        a.setDuration(600);
        view.startAnimation(a);
    }

    /**
     * Shrinks the view from its last measured height to nothing over 600 ms; for example 300
     * becomes 225 a quarter of the way through. The final frame hides it with GONE.
     */
    public static void collapse(final View view) {
        final int initialHeight = view.getMeasuredHeight();

        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // At the final frame only the visibility changes; the layout height is left at its
                // last shrunken value. The next expand sets a new height before showing the view.
                if(interpolatedTime == 1){
                    view.setVisibility(View.GONE);
                }else{
                    view.getLayoutParams().height = initialHeight - (int)(initialHeight * interpolatedTime);
                    view.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        a.setDuration(600);
        view.startAnimation(a);
    }

    /**
     * Supplies the five tab pages in the same order as the tab labels in onCreate.
     */
    private class ViewPagerFragmentAdapter extends FragmentStateAdapter{

        ViewPagerFragmentAdapter(FragmentActivity fa) {
            super(fa);
        }

        @NonNull
        @Override
        public Fragment createFragment(int position) {
            switch (position){
                case 0:
                    // Keeps a reference to the task page so initWorkorder can refresh it after
                    // adding tasks.
                    taskFragment = new TaskFragment();
                    return taskFragment;
                case 1:
                    return new LaborFragment("1");
                case 2:
                    return new AdditionalCostFragment("1");
                case 3:
                    return new RemarkFragment();
                case 4:
                    return new AttachmentFragment();
            }
            // Reached only for a position outside 0 to 4. The page built here is not stored in
            // taskFragment.
            return new TaskFragment();
        }

        @Override
        public int getItemCount() {
            // Must match the number of cases above and the labels set in onConfigureTab.
            return 5;
        }
    }

}
