/*
 * Adds a maintenance schedule or edits one, building an Amrit_Schedule from a form and saving it
 * through ScheduleDB. Vehicle, assignee and parts come from picker screens started for a result:
 * VehicleList with request code 301, TeamActivity with 305 and PartsList with 302. Each reply is
 * handled in onActivityResult. The chosen parts sit in five parallel lists that loadSchedule fills
 * and join flattens on save. The two type spinners decide which fields showFields displays, and
 * save checks and stores only those fields. Save ends the screen with RESULT_OK.
 */
package com.sylanex.ifactory.scheduler;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.sylanex.ifactory.R;
import com.sylanex.ifactory.database.PartsDB;
import com.sylanex.ifactory.database.ScheduleDB;
import com.sylanex.ifactory.database.VehicleDB;
import com.sylanex.ifactory.parts.Amrit_Parts;
import com.sylanex.ifactory.parts.PartsList;
import com.sylanex.ifactory.team_managemant.TeamActivity;
import com.sylanex.ifactory.util.BaseActivity;
import com.sylanex.ifactory.util.SharedValue;
import com.sylanex.ifactory.vehicle.Amrit_Asset;
import com.sylanex.ifactory.vehicle.VehicleList;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/**
 * Adds (source "add") or edits (source "update" with row_id) a maintenance schedule. Codes kept
 * in the schedule: repeat 1 repeat / 2 one time; interval 1 meter reading / 2 time / 3 both;
 * duration unit 1 days to 4 years; notify unit 1 days to 3 months. Tasks and parts are kept as
 * "^"-separated lists.
 */
public class AddUpdateSchedule extends BaseActivity {

    /**
     * shared supplies today's date, the current user, the account id and the numbering settings.
     */
    SharedValue shared;
    String source, row_id;
    TextInputLayout til1, til2, til3, til4, til5, til6, til7, til8, til9;
    TextInputEditText et1, et2, et3, et4, et5, et6, et7, et8, et9, et10;
    TextView tv_vehicle, tv_assign, tv_parts;
    Spinner sp_repeat, sp_interval, sp_duration, sp_notify;
    LinearLayout reading_layout, time_layout, duration_layout;
    /**
     * Five parallel lists, where index i in each one describes the same part. Every add, clear and
     * load changes all five, so showParts and join can index them together.
     */
    List<String> sku_ids = new ArrayList<>();
    List<String> part_numbers = new ArrayList<>();
    List<String> part_names = new ArrayList<>();
    List<String> quantities = new ArrayList<>();
    List<String> units = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.schedule_add_update);
        shared = new SharedValue(this);

        source = getIntent().getStringExtra("source");
        // row_id is read only when source is "update"; any other source is treated as an add.
        row_id = getIntent().getStringExtra("row_id");

        til1 = findViewById(R.id.til1);
        til2 = findViewById(R.id.til2);
        til3 = findViewById(R.id.til3);
        til4 = findViewById(R.id.til4);
        til5 = findViewById(R.id.til5);
        til6 = findViewById(R.id.til6);
        til7 = findViewById(R.id.til7);
        til8 = findViewById(R.id.til8);
        til9 = findViewById(R.id.til9);
        et1 = findViewById(R.id.et1);
        et2 = findViewById(R.id.et2);
        et3 = findViewById(R.id.et3);
        et4 = findViewById(R.id.et4);
        et5 = findViewById(R.id.et5);
        et6 = findViewById(R.id.et6);
        et7 = findViewById(R.id.et7);
        et8 = findViewById(R.id.et8);
        et9 = findViewById(R.id.et9);
        et10 = findViewById(R.id.et10);
        tv_vehicle = findViewById(R.id.tv_vehicle);
        tv_assign = findViewById(R.id.tv_assign);
        tv_parts = findViewById(R.id.tv_parts);
        sp_repeat = findViewById(R.id.sp_repeat);
        sp_interval = findViewById(R.id.sp_interval);
        sp_duration = findViewById(R.id.sp_duration);
        sp_notify = findViewById(R.id.sp_notify);
        reading_layout = findViewById(R.id.reading_layout);
        time_layout = findViewById(R.id.time_layout);
        duration_layout = findViewById(R.id.duration_layout);
        Button add_part = findViewById(R.id.add_part);
        Button clear_parts = findViewById(R.id.clear_parts);
        Button save = findViewById(R.id.save);

        // Both spinners share one listener, because both decide which field groups are visible.
        AdapterView.OnItemSelectedListener typeListener = new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                showFields();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        };
        sp_repeat.setOnItemSelectedListener(typeListener);
        sp_interval.setOnItemSelectedListener(typeListener);

        // Opens the vehicle list in picker mode; the reply is handled when request and result code
        // are both 301.
        tv_vehicle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AddUpdateSchedule.this, VehicleList.class);
                intent.putExtra("select", "select");
                startActivityForResult(intent, 301);
            }
        });

        // The team picker's reply is accepted with result code 302 under request code 305.
        tv_assign.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AddUpdateSchedule.this, TeamActivity.class);
                intent.putExtra("select", "select");
                startActivityForResult(intent, 305);
            }
        });

        // PartsList in select mode returns result code 302 with the part's row id, and then a
        // quantity is asked for.
        add_part.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AddUpdateSchedule.this, PartsList.class);
                intent.putExtra("select", "select");
                startActivityForResult(intent, 302);
            }
        });

        clear_parts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears all five lists together to keep them the same length.
                sku_ids.clear();
                part_numbers.clear();
                part_names.clear();
                quantities.clear();
                units.clear();
                showParts();
            }
        });

        // et7 is the one-time due date and et9 the last service date; both are filled only from
        // the date picker.
        et7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setDate(et7);
            }
        });

        et9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setDate(et9);
            }
        });

        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });

        // Edit mode fills the form from the stored row. Add mode defaults the last service date to
        // today and assigns the schedule to the current user, whose id goes in the tag that save
        // stores.
        if ("update".equals(source)) {
            setTitle(R.string.util_update_schedule);
            loadSchedule();
        } else {
            setTitle(R.string.util_add_schedule);
            et9.setText(shared.getDate());
            tv_assign.setText(shared.getUserName());
            tv_assign.setTag(shared.getUserID());
        }
        // Runs after loading, so the field groups match the spinner positions set by loadSchedule.
        showFields();
    }

    private void loadSchedule() {
        Amrit_Schedule schedule = new ScheduleDB(this).getScheduleModelByID(row_id);
        et1.setText(schedule.getSchedule_title());
        tv_vehicle.setText(schedule.getVehicle_number() + " - " + schedule.getVehicle_name());
        // The tag holds the vehicle number alone, and save uses it to look up the vehicle again.
        tv_vehicle.setTag(schedule.getVehicle_number());
        if (schedule.getTask_list() != null) {
            // Stored tasks are "^"-separated; one task per line is shown for editing, and save
            // turns lines back into "^".
            et2.setText(schedule.getTask_list().replace("^", "\n"));
        }
        // Repeat code "1" selects the first entry (repeat). Any other value, null included,
        // selects one time.
        sp_repeat.setSelection("1".equals(schedule.getRepeat_type()) ? 0 : 1);
        sp_interval.setSelection(codeToPosition(schedule.getInterval_type(), 3));
        et3.setText(schedule.getInterval_reading());
        et4.setText(schedule.getNotify_reading());
        et5.setText(schedule.getInterval_duration());
        sp_duration.setSelection(codeToPosition(schedule.getDuration_unit(), 4));
        et6.setText(schedule.getNotify_duration());
        sp_notify.setSelection(codeToPosition(schedule.getNotify_duration_unit(), 3));
        et7.setText(schedule.getOn_date());
        et8.setText(schedule.getLast_service_reading());
        et9.setText(schedule.getLast_service_date());
        tv_assign.setText(schedule.getAssigned_name());
        tv_assign.setTag(schedule.getAssigned_id());
        et10.setText(schedule.getNote());
        if (schedule.getSku_id() != null && !schedule.getSku_id().isEmpty()) {
            // Splitting with limit -1 keeps empty entries, so the five lists stay aligned. For
            // example, "A^" gives two entries, "A" and "", not one.
            sku_ids.addAll(Arrays.asList(schedule.getSku_id().split("\\^", -1)));
            part_numbers.addAll(Arrays.asList(schedule.getPart_number().split("\\^", -1)));
            part_names.addAll(Arrays.asList(schedule.getPart_name().split("\\^", -1)));
            quantities.addAll(Arrays.asList(schedule.getQuantity().split("\\^", -1)));
            units.addAll(Arrays.asList(schedule.getUnit().split("\\^", -1)));
        }
        showParts();
    }

    // Codes start at "1"; a missing or unknown code shows the first entry.
    private int codeToPosition(String code, int count) {
        try {
            // Codes map to spinner positions by subtracting 1. For example, "3" with count 3 gives
            // position 2, while "4" falls outside and null throws, and both give 0.
            int position = Integer.parseInt(code) - 1;
            if (position >= 0 && position < count) {
                return position;
            }
        } catch (Exception e) {
        }
        return 0;
    }

    private void showFields() {
        // The interval code is the position plus 1: 1 shows only the reading fields, 2 only the
        // time fields and 3 both.
        int interval = sp_interval.getSelectedItemPosition() + 1;
        boolean repeat = sp_repeat.getSelectedItemPosition() == 0;
        reading_layout.setVisibility(interval == 1 || interval == 3 ? View.VISIBLE : View.GONE);
        time_layout.setVisibility(interval == 2 || interval == 3 ? View.VISIBLE : View.GONE);
        // A repeating schedule shows the duration fields and hides the one-time date; a one-time
        // schedule shows the reverse.
        duration_layout.setVisibility(repeat ? View.VISIBLE : View.GONE);
        til7.setVisibility(repeat ? View.GONE : View.VISIBLE);
    }

    private void showParts() {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < sku_ids.size(); i++) {
            // Each part makes one line, "number - name : quantity unit". trim removes the last
            // newline, and with no parts the text is empty.
            text.append(part_numbers.get(i)).append(" - ").append(part_names.get(i))
                    .append(" : ").append(quantities.get(i)).append(" ").append(units.get(i)).append("\n");
        }
        tv_parts.setText(text.toString().trim());
    }

    private void save() {
        String title = et1.getText().toString().trim();
        String tasks = et2.getText().toString().trim();
        // Both codes are derived the same way as in showFields, so validation covers exactly the
        // fields on screen.
        String interval_type = "" + (sp_interval.getSelectedItemPosition() + 1);
        String repeat_type = sp_repeat.getSelectedItemPosition() == 0 ? "1" : "2";
        // Interval codes 1 and 3 count as by reading, and 2 and 3 as by time.
        boolean byReading = !interval_type.equals("2");
        boolean byTime = !interval_type.equals("1");

        // Each check stops at the first empty field, marks it and focuses it, so only one error
        // shows per attempt.
        if (validation(title, et1, til1))
            return;
        if (tv_vehicle.getTag() == null) {
            Toast.makeText(this, R.string.select_vehicle, Toast.LENGTH_SHORT).show();
            return;
        }
        if (validation(tasks, et2, til2))
            return;
        // Because of short-circuiting, an empty interval reading is flagged before notify reading
        // is checked.
        if (byReading && (validation(et3.getText().toString(), et3, til3) || validation(et4.getText().toString(), et4, til4)))
            return;
        // A repeating time schedule needs a duration, and a one-time one needs the date in et7;
        // both need the notify duration.
        if (byTime && repeat_type.equals("1") && validation(et5.getText().toString(), et5, til5))
            return;
        if (byTime && repeat_type.equals("2") && validation(et7.getText().toString(), et7, til7))
            return;
        if (byTime && validation(et6.getText().toString(), et6, til6))
            return;
        if (validation(et8.getText().toString(), et8, til8))
            return;
        if (validation(et9.getText().toString(), et9, til9))
            return;

        ScheduleDB db = new ScheduleDB(this);
        // In edit mode the stored row is reloaded, so values not on the form, such as schedule id,
        // account, cycle count and flags, keep their stored values.
        Amrit_Schedule schedule = "update".equals(source) ? db.getScheduleModelByID(row_id) : new Amrit_Schedule();

        // The due calculations parse every number, so fields of the unused kind are kept at 0.
        schedule.setSchedule_title(title);
        schedule.setVehicle_number(tv_vehicle.getTag().toString());
        // Vehicle name and meter unit are copied from the vehicle record found by the number kept
        // in the tag.
        Amrit_Asset asset = new VehicleDB(this).getVehicleDataModelByNumber(tv_vehicle.getTag().toString());
        schedule.setVehicle_name(asset.getAsset_name());
        schedule.setVehicle_meter_unit(asset.getOdometer_unit());
        // Each run of newlines, with the spaces around it, becomes one "^". For example, "Oil \n\n
        // Filter" becomes "Oil^Filter", so blank lines add no empty tasks.
        schedule.setTask_list(tasks.replaceAll("\\s*\\n+\\s*", "^"));
        schedule.setRepeat_type(repeat_type);
        schedule.setInterval_type(interval_type);
        schedule.setInterval_reading(byReading ? et3.getText().toString() : "0");
        schedule.setNotify_reading(byReading ? et4.getText().toString() : "0");
        schedule.setInterval_duration(byTime && repeat_type.equals("1") ? et5.getText().toString() : "0");
        // Both unit codes are stored whatever the interval type, because the spinners always have
        // a selection.
        schedule.setDuration_unit("" + (sp_duration.getSelectedItemPosition() + 1));
        // An unused one-time date is stored as "" rather than 0.
        schedule.setOn_date(byTime && repeat_type.equals("2") ? et7.getText().toString() : "");
        schedule.setNotify_duration(byTime ? et6.getText().toString() : "0");
        schedule.setNotify_duration_unit("" + (sp_notify.getSelectedItemPosition() + 1));
        schedule.setLast_service_reading(et8.getText().toString());
        schedule.setLast_service_date(et9.getText().toString());
        // With no assignee tag the id is stored as an empty string.
        schedule.setAssigned_id(tv_assign.getTag() == null ? "" : tv_assign.getTag().toString());
        schedule.setAssigned_name(tv_assign.getText().toString());
        schedule.setNote(et10.getText().toString());
        schedule.setSku_id(join(sku_ids));
        schedule.setPart_number(join(part_numbers));
        schedule.setPart_name(join(part_names));
        schedule.setQuantity(join(quantities));
        schedule.setUnit(join(units));
        // The count is taken from sku_ids; the five lists are the same length.
        schedule.setParts_count("" + sku_ids.size());

        if ("update".equals(source)) {
            db.update(schedule);
        } else {
            // Only new rows get these starting values: the first cycle, status "1", both due flags
            // "0" and no work order.
            schedule.setAccount_id(shared.getValue("account_id", null));
            schedule.setSchedule_id(newScheduleId(db));
            schedule.setCycle_count("1");
            schedule.setStatus("1");
            schedule.setDue_flag("0");
            schedule.setDue_soon_flag("0");
            schedule.setWo_id("");
            schedule.setWo_number("");
            schedule.setCreated_by(shared.getUserID());
            schedule.setCreated_date(shared.getDateTime());
            db.insert(schedule);
        }
        // RESULT_OK tells the caller that a row was written.
        setResult(RESULT_OK);
        finish();
    }

    // Numbered like the work orders: prefix and start number from the settings plus the count.
    private String newScheduleId(ScheduleDB db) {
        // Falls back to "SC" and 1000 when the settings are missing. A start number that does not
        // parse keeps 1000.
        String prefix = shared.getValue("sc_prefix", "SC");
        int start = 1000;
        try {
            start = Integer.parseInt(shared.getValue("sc_start_no", "1000"));
        } catch (Exception e) {
        }
        // Counts active and completed schedules together. For example, "SC", 1000, 4 active and 2
        // completed give "SC1007".
        int count = db.getScheduleList().size() + db.getScheduleListCompleted().size();
        return prefix + (start + count + 1);
    }

    /**
     * Puts "^" between entries. For example, ["A", "B"] gives "A^B" and an empty list gives "",
     * which loadSchedule reads as no parts.
     */
    private String join(List<String> list) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < list.size(); i++) {
            if (i > 0) {
                text.append("^");
            }
            text.append(list.get(i));
        }
        return text.toString();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 301 && resultCode == 301 && data != null) {
            // The picker returns the row id in "id". The asset number then becomes the tag that
            // save looks up.
            Amrit_Asset asset = new VehicleDB(this).getVehicleData(data.getStringExtra("id"));
            tv_vehicle.setText(asset.getAsset_number() + " - " + asset.getAsset_name());
            tv_vehicle.setTag(asset.getAsset_number());
            // The vehicle's odometer fills the last service reading only when that field is empty,
            // so a typed value is kept.
            if (et8.getText().toString().isEmpty()) {
                et8.setText(asset.getOdometer());
            }
        }
        if (requestCode == 305 && resultCode == 302 && data != null) {
            tv_assign.setText(data.getStringExtra("name"));
            // The team member's email becomes the tag, which save stores as assigned_id.
            tv_assign.setTag(data.getStringExtra("email"));
        }
        if (requestCode == 302 && resultCode == 302 && data != null) {
            final Amrit_Parts part = new PartsDB(this).getPartsByID(data.getStringExtra("id"));
            final EditText quantity = new EditText(this);
            // Accepts digits with a decimal point, and the entry is stored as typed.
            quantity.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            quantity.setHint(R.string.quantity);
            new MaterialAlertDialogBuilder(this)
                    .setTitle(part.getPart_number() + " - " + part.getPart_name())
                    .setView(quantity)
                    .setPositiveButton(R.string.add, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            String qty = quantity.getText().toString().trim();
                            // An empty quantity shows a toast and adds nothing. The part must be
                            // picked again.
                            if (qty.isEmpty()) {
                                Toast.makeText(AddUpdateSchedule.this, R.string.required, Toast.LENGTH_SHORT).show();
                                return;
                            }
                            // All five lists grow together, so index i stays the same part in
                            // each.
                            sku_ids.add(part.getSku_id());
                            part_numbers.add(part.getPart_number());
                            part_names.add(part.getPart_name());
                            quantities.add(qty);
                            units.add(part.getUnit());
                            showParts();
                        }
                    })
                    .setNegativeButton(R.string.cancel, null)
                    .show();
        }
    }

    // Dates are kept as "dd-MMM-yyyy", the form the due calculations parse.
    private void setDate(final TextInputEditText et) {
        // The picker opens on today's date.
        Calendar calendar = Calendar.getInstance();
        new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int day) {
                String[] monthNames = {"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"};
                // DatePicker months start at 0, so index 2 gives "Mar", and days under 10 get a
                // leading zero. For example, day 5 gives "05-Mar-" followed by the year.
                et.setText((day < 10 ? "0" + day : "" + day) + "-" + monthNames[month] + "-" + year);
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
    }

    /**
     * Returns true when the text is empty or blank, meaning the save should stop; it then sets the
     * required error and focuses the field. Otherwise it clears any earlier error and returns
     * false.
     */
    private boolean validation(String text, TextInputEditText et, TextInputLayout til) {
        if (text.trim().isEmpty()) {
            til.setError(getString(R.string.required));
            et.requestFocus();
            return true;
        }
        til.setErrorEnabled(false);
        return false;
    }
}
