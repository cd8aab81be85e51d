/*
 * Records tools being issued to and returned by team members, keeping each tool's stock count and
 * a matching history record in step. The "source" extra picks one of three modes in onCreate: a
 * blank issue form, a return form for an existing history row, or an edit form for that row. Each
 * mode fills and locks a different set of fields and routes the single save button to
 * funIssuedTool, funReturnedTool or funUpdateTool. Issuing subtracts from the tool's stock in
 * ToolsDB and inserts a history row with status "1", and returning adds good and damaged units
 * back to stock. Picker dialogs and barcode or vehicle lookups only fill text fields, which the
 * save methods read back later.
 */
package com.sylanex.ifactory.tools;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.sylanex.ifactory.R;
import com.sylanex.ifactory.database.TeamDB;
import com.sylanex.ifactory.database.ToolsDB;
import com.sylanex.ifactory.database.ToolsHistoryDB;
import com.sylanex.ifactory.database.VehicleDB;
import com.sylanex.ifactory.team_managemant.Amrit_Team;
import com.sylanex.ifactory.team_managemant.TeamAdapter;
import com.sylanex.ifactory.tools.inventory.Amrit_Tools;
import com.sylanex.ifactory.tools.inventory.ToolAdapter;
import com.sylanex.ifactory.util.BaseActivity;
import com.sylanex.ifactory.util.SharedValue;
import com.sylanex.ifactory.util.barcode.BarcodeCaptureActivity;
import com.sylanex.ifactory.vehicle.Amrit_Asset;
import com.sylanex.ifactory.vehicle.VehicleList;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * All mode state lives in the source and row_id fields, set once in onCreate. Both save paths read
 * the form only from the et fields, so whatever a picker, scan or lookup writes into them is what
 * gets saved.
 */
public class Check_in_Check_out extends BaseActivity {

    RelativeLayout return_layout;
    LinearLayout layout1, layout2;
    /**
     * Each tilN wraps etN with the same number. et1 to et9 hold the issue data: serial, tool name,
     * site, linked vehicle, check-out time, by, to, quantity and note. et10 to et16 hold the
     * return data: check-in time, by, to, good, damaged and lost quantity, and note.
     */
    TextInputLayout til1, til2, til3, til4, til5, til6, til7, til8, til9, til10, til11, til12, til13, til14, til15, til16;
    TextInputEditText et1, et2, et3, et4, et5, et6, et7, et8, et9, et10, et11, et12, et13, et14, et15, et16;
    /**
     * select opens the tool list, select_vehicle opens the vehicle list, and bar_code opens the
     * scanner. Each of these only fills et1/et2 or et4.
     */
    ImageView select, select_vehicle, bar_code;
    Button btnInsert, btnUpdate;
    SharedValue shared;
    /**
     * source is "return", "update" or anything else (including null) for a new issue. row_id names
     * the history record that the first two modes load and save.
     */
    String account_id, row_id, source;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tools_history_create);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);

        shared = new SharedValue(Check_in_Check_out.this);
        // Stamped on each new history record in funIssuedTool; it may be null if SharedValue holds
        // no account_id.
        account_id = shared.getValue("account_id", null);

        til1 = findViewById(R.id.til1);
        til2 = findViewById(R.id.til2);
        til3 = findViewById(R.id.til3);
        til4 = findViewById(R.id.til4);
        til5 = findViewById(R.id.til5);
        til6 = findViewById(R.id.til6);
        til7 = findViewById(R.id.til7);
        til8 = findViewById(R.id.til8);
        til9 = findViewById(R.id.til9);
        til10 = findViewById(R.id.til10);
        til11 = findViewById(R.id.til11);
        til12 = findViewById(R.id.til12);
        til13 = findViewById(R.id.til13);
        til14 = findViewById(R.id.til14);
        til15 = findViewById(R.id.til15);
        til16 = findViewById(R.id.til16);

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
        et11 = findViewById(R.id.et11);
        et12 = findViewById(R.id.et12);
        et13 = findViewById(R.id.et13);
        et14 = findViewById(R.id.et14);
        et15 = findViewById(R.id.et15);
        et16 = findViewById(R.id.et16);

        layout1 = findViewById(R.id.layout1);
        layout2 = findViewById(R.id.layout2);

        return_layout = findViewById(R.id.return_layout);

        ImageView fr_down_arrow = findViewById(R.id.layout1_arrow);
        ImageView to_down_arrow = findViewById(R.id.layout2_arrow);

        // Toggles on current visibility: collapse only sets GONE when its animation ends, so a
        // section counts as visible until then.
        fr_down_arrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (layout1.getVisibility() == View.VISIBLE) {
                    collapse(layout1);
                } else {
                    expand(layout1);
                }
            }
        });

        to_down_arrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (layout2.getVisibility() == View.VISIBLE) {
                    collapse(layout2);
                } else {
                    expand(layout2);
                }
            }
        });

        select = findViewById(R.id.select);
        select_vehicle = findViewById(R.id.select_vehicle);
        bar_code = findViewById(R.id.bar_code);
        btnInsert = findViewById(R.id.btnInsert);
        btnUpdate = findViewById(R.id.btnUpdate);

        // Both extras may be null; every comparison below checks source for null before equals, so
        // a missing extra simply means issue mode.
        row_id = getIntent().getStringExtra("row_id");
        source = getIntent().getStringExtra("source");

        // Return mode: the issue details are shown read-only and the return section is opened. The
        // tool and vehicle pickers are hidden because the tool is fixed by the loaded record.
        if (source != null && source.equals("return")) {

            actionBar.setTitle("Tool Return");

            btnInsert.setVisibility(View.GONE);
            btnUpdate.setVisibility(View.VISIBLE);

            select.setVisibility(View.GONE);
            select_vehicle.setVisibility(View.GONE);

            return_layout.setVisibility(View.VISIBLE);

            // Collapse the issue section and expand the return section so the fields the user must
            // fill are the ones on screen.
            collapse(layout1);
            expand(layout2);

            ToolsHistoryDB db = new ToolsHistoryDB(Check_in_Check_out.this);
            Amrit_Tools_History tools_history = db.getToolsHistoryByID(row_id);

            // Locks the nine check-out fields; funReturnedTool reads only et1 and et8 from this
            // part of the form.
            et1.setEnabled(false);
            et2.setEnabled(false);
            et3.setEnabled(false);
            et4.setEnabled(false);
            et5.setEnabled(false);
            et6.setEnabled(false);
            et7.setEnabled(false);
            et8.setEnabled(false);
            et9.setEnabled(false);

            et1.setText(tools_history.getSerial_number());
            et2.setText(tools_history.getTool_name());
            et3.setText(tools_history.getSite());
            et4.setText(tools_history.getLinked_vehicle());
            et5.setText(tools_history.getCheck_out_time());
            et6.setText(tools_history.getCheck_out_by());
            et7.setText(tools_history.getCheck_out_to());
            et8.setText(tools_history.getQuantity());
            et9.setText(tools_history.getCheck_out_note());

            // Status "2" (fully returned) and "4" (closed with lost units) are final. Everything
            // is shown read-only and the save button is hidden, so funReturnedTool cannot run
            // again for this record.
            if (tools_history.getStatus().equals("2") || tools_history.getStatus().equals("4")) {

                et10.setEnabled(false);
                et11.setEnabled(false);
                et12.setEnabled(false);
                et13.setEnabled(false);
                et14.setEnabled(false);
                et15.setEnabled(false);
                et16.setEnabled(false);

                et10.setText(tools_history.getCheck_in_time());
                et11.setText(tools_history.getCheck_in_by());
                et12.setText(tools_history.getCheck_in_to());
                et13.setText(tools_history.getCheck_in_good_qty());
                et14.setText(tools_history.getCheck_in_damaged_qty());
                et15.setText(tools_history.getCheck_in_lost_qty());
                et16.setText(tools_history.getCheck_in_note());

                btnUpdate.setVisibility(View.GONE);
                successAlertDialog("Already Returned");

            } else if (tools_history.getStatus().equals("3")) {

                // Status "3" is a partial return. Time, by and to stay fixed from the first
                // return, while et13 to et15 are left blank on purpose. funReturnedTool adds what
                // is typed there to the totals already stored, so those fields take only the units
                // returned this time.
                et10.setEnabled(false);
                et11.setEnabled(false);
                et12.setEnabled(false);

                et10.setText(tools_history.getCheck_in_time());
                et11.setText(tools_history.getCheck_in_by());
                et12.setText(tools_history.getCheck_in_to());
                et16.setText(tools_history.getCheck_in_note());
            }

        } else if (source != null && source.equals("update")) {

            // Update mode lets the user correct the record's text. Serial, name and all quantity
            // fields are locked because funUpdateTool changes no stock in ToolsDB, so editing them
            // would make the history disagree with the stock.
            actionBar.setTitle("Update Entry");

            btnInsert.setVisibility(View.GONE);
            btnUpdate.setVisibility(View.VISIBLE);
            btnUpdate.setText("Update Entry");

            ToolsHistoryDB db = new ToolsHistoryDB(Check_in_Check_out.this);
            Amrit_Tools_History tools_history = db.getToolsHistoryByID(row_id);

            et1.setEnabled(false);
            et2.setEnabled(false);

            et1.setText(tools_history.getSerial_number());
            et2.setText(tools_history.getTool_name());
            et3.setText(tools_history.getSite());
            et4.setText(tools_history.getLinked_vehicle());
            et5.setText(tools_history.getCheck_out_time());
            et6.setText(tools_history.getCheck_out_by());
            et7.setText(tools_history.getCheck_out_to());
            et8.setText(tools_history.getQuantity());
            et8.setEnabled(false);
            et9.setText(tools_history.getCheck_out_note());
            et10.setText(tools_history.getCheck_in_time());
            et11.setText(tools_history.getCheck_in_by());
            et12.setText(tools_history.getCheck_in_to());
            et13.setText(tools_history.getCheck_in_good_qty());
            et14.setText(tools_history.getCheck_in_damaged_qty());
            et15.setText(tools_history.getCheck_in_lost_qty());
            et16.setText(tools_history.getCheck_in_note());
            et13.setEnabled(false);
            et14.setEnabled(false);
            et15.setEnabled(false);

            // A record still in status "1" has no return yet, so the return section stays hidden.
            // funUpdateTool also skips the return checks for that status.
            if (tools_history.getStatus().equals("1")) {
                return_layout.setVisibility(View.GONE);
            } else {
                return_layout.setVisibility(View.VISIBLE);
            }

        } else {

            actionBar.setTitle("Tool Issue");

            // Issue mode starts with an empty form and only the check-out section; btnInsert stays
            // as laid out and btnUpdate is not shown here.
            return_layout.setVisibility(View.GONE);
        }

        select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getToolListDialog();
            }
        });

        bar_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scanBarCode();
            }
        });

        select_vehicle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks the vehicle list to act as a picker. onActivityResult turns the returned id
                // into an asset number for et4.
                Intent intent = new Intent(new Intent(Check_in_Check_out.this, VehicleList.class));
                intent.putExtra("select", "select");
                startActivityForResult(intent, 301);
            }
        });

        // The time fields open a date dialog and then a time dialog. The src code 1 or 2 tells
        // setTime whether to write et5 or et10.
        et5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setDate(1);
            }
        });

        // All four "by/to" fields share one team picker, which writes the chosen member's user id
        // into the field passed in.
        et6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                teamSelectDialog(et6);
            }
        });

        et7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                teamSelectDialog(et7);
            }
        });

        et10.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setDate(2);
            }
        });

        et11.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                teamSelectDialog(et11);
            }
        });

        et12.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                teamSelectDialog(et12);
            }
        });

        btnInsert.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                funIssuedTool();
            }
        });

        // One button serves both edit modes, and the choice is made on source at click time. In
        // issue mode this button is never shown.
        btnUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (source != null && source.equals("return")) {
                    funReturnedTool();
                } else if (source != null && source.equals("update")) {
                    funUpdateTool();
                }
            }
        });

    }

    /**
     * Validates the required check-out fields, checks stock, then subtracts from stock before
     * inserting the new history row. The activity closes only on success.
     */
    private void funIssuedTool() {

        String tool_serial = et1.getText().toString();
        String tool_name = et2.getText().toString();
        String site_id = et3.getText().toString();
        String vehicle_id = et4.getText().toString();
        String out_time = et5.getText().toString();
        String out_by = et6.getText().toString();
        String out_to = et7.getText().toString();
        String quantity = et8.getText().toString();
        String out_note = et9.getText().toString();

        // Checks run in form order and stop at the first empty field, so only that one field shows
        // its error and gets focus. Site, vehicle and note are optional.
        if (validate(tool_serial, et1, til1)) {
        } else {
            return;
        }
        if (validate(tool_name, et2, til2)) {
        } else {
            return;
        }
        if (validate(out_time, et5, til5)) {
        } else {
            return;
        }
        if (validate(out_by, et6, til6)) {
        } else {
            return;
        }
        if (validate(out_to, et7, til7)) {
        } else {
            return;
        }
        if (validate(quantity, et8, til8)) {
        } else {
            return;
        }

        // The serial in et1 comes from the tool picker or a barcode scan; the tool's current stock
        // is read from its record here.
        ToolsDB db = new ToolsDB(Check_in_Check_out.this);
        Amrit_Tools tools = db.getToolsByNumber(tool_serial);

        // Stock is compared as whole numbers. For example, with 2 in stock and 3 requested,
        // nothing is saved and the form stays open.
        if (Integer.parseInt(tools.getQuantity()) < Integer.parseInt(quantity)) {

            alertDialog("Quantity not available");

        } else {

            // With 10 in stock and 3 issued, the tool record is saved with "7" before the history
            // row is written.
            int change = Integer.parseInt(tools.getQuantity()) - Integer.parseInt(quantity);
            tools.setQuantity(change + "");
            db.update(tools);

            Amrit_Tools_History history = new Amrit_Tools_History();
            history.setAccount_id(account_id);
            history.setSerial_number(tool_serial);
            history.setTool_name(tool_name);
            history.setSite(site_id);
            history.setLinked_vehicle(vehicle_id);
            history.setCreated_date(shared.getDateTime());
            // "1" marks an open issue. onCreate and funUpdateTool treat it as having no return
            // data yet.
            history.setStatus("1");
            history.setQuantity(quantity);
            history.setCheck_out_time(out_time);
            history.setCheck_out_by(out_by);
            history.setCheck_out_to(out_to);
            history.setCheck_out_note(out_note);

            ToolsHistoryDB historyDb = new ToolsHistoryDB(this);
            historyDb.insert(history);

            // Closing here sends the user back as soon as both writes are done; there is no
            // success message.
            finish();
        }
    }

    /**
     * Validates the return fields and adds these quantities to any totals from earlier partial
     * returns. It then checks the sum against the issued quantity, sets the new status, puts good
     * and damaged units back into stock and saves the history row.
     */
    private void funReturnedTool() {

        String tool_serial = et1.getText().toString();
        String quantity = et8.getText().toString();
        String in_time = et10.getText().toString();
        String in_by = et11.getText().toString();
        String in_to = et12.getText().toString();
        String in_good = et13.getText().toString();
        String in_damaged = et14.getText().toString();
        String in_lost = et15.getText().toString();
        String in_note = et16.getText().toString();

        // The check-in time, by and to fields are required. They are locked after a first partial
        // return, so they pass from then on.
        if (validate(in_time, et10, til10)) {
        } else {
            return;
        }
        if (validate(in_by, et11, til11)) {
        } else {
            return;
        }
        if (validate(in_to, et12, til12)) {
        } else {
            return;
        }
        // At least one of good, damaged or lost must be filled; any one alone is enough.
        if (in_good.equals("") && in_damaged.equals("") && in_lost.equals("")) {
            alertDialog("Returned Quantity is empty");
            return;
        }
        // A field holding only "." is stopped here before Integer.parseInt below sees it.
        if (in_good.equals(".") || in_damaged.equals(".") || in_lost.equals(".")) {
            alertDialog("Returned Quantity is invalid");
            return;
        }

        // The record is read again from the database rather than from the form, so earlier partial
        // totals come from stored data.
        ToolsHistoryDB historyDb = new ToolsHistoryDB(Check_in_Check_out.this);
        Amrit_Tools_History history = historyDb.getToolsHistoryByID(row_id);

        // good_qty, damaged_qty and lost_qty become running totals over all returns. total_qty
        // counts only the good and damaged units entered in this submission, which is the amount
        // that goes back into stock.
        int good_qty = 0, damaged_qty = 0, lost_qty = 0, total_qty = 0;

        // Emptiness is checked after trim, but the untrimmed text is what gets parsed.
        if (!in_good.trim().isEmpty()) {
            good_qty = Integer.parseInt(in_good);
            total_qty = total_qty + Integer.parseInt(in_good);
        }
        Log.i("avd1", history.getCheck_in_good_qty() + "");
        // Adds the good count stored by an earlier partial return. For example, 2 stored plus 1
        // entered now gives good_qty 3, while total_qty stays 1.
        if (!(history.getCheck_in_good_qty() == null || history.getCheck_in_good_qty().isEmpty())) {
            good_qty = good_qty + Integer.parseInt(history.getCheck_in_good_qty());
            Log.i("avd2", history.getCheck_in_good_qty() + "");
        }

        if (!in_damaged.trim().isEmpty()) {
            damaged_qty = Integer.parseInt(in_damaged);
            total_qty = total_qty + Integer.parseInt(in_damaged);
        }
        if (!(history.getCheck_in_damaged_qty() == null || history.getCheck_in_damaged_qty().isEmpty())) {
            damaged_qty = damaged_qty + Integer.parseInt(history.getCheck_in_damaged_qty());
        }

        // Lost units are counted toward the totals and the status but never added to total_qty, so
        // they never return to stock.
        if (!in_lost.trim().isEmpty()) {
            lost_qty = Integer.parseInt(in_lost);
        }
        if (!(history.getCheck_in_lost_qty() == null || history.getCheck_in_lost_qty().isEmpty())) {
            lost_qty = lost_qty + Integer.parseInt(history.getCheck_in_lost_qty());
        }

        // The check uses cumulative totals. With 5 issued and 4 already recorded, entering 2 more
        // makes 6 and is refused with nothing saved.
        if ((good_qty + damaged_qty + lost_qty) > Integer.parseInt(quantity)) {
            alertDialog("Returned quantity can not be more than issued quantity");
            return;
        }

        String status = "2";

        // With 5 issued: good 3, damaged 1, lost 1 adds up to 5 with a loss, giving "4". Good 3
        // and damaged 1 with no loss is 4 < 5, giving "3" (partial). Good 4 and damaged 1 gives
        // "2". A loss with the sum still below 5 also ends in "3".
        if (lost_qty > 0 && (good_qty + damaged_qty + lost_qty) == Integer.parseInt(quantity)) {
            status = "4";
        } else if ((good_qty + damaged_qty) < Integer.parseInt(quantity)) {
            status = "3";
        } else {
            status = "2";
        }

        // Always true when reached through the button, since this method is only called in return
        // mode.
        if (source != null && source.equals("return")) {
            ToolsDB db = new ToolsDB(Check_in_Check_out.this);
            Amrit_Tools tools = db.getToolsByNumber(tool_serial);

            // Only this submission's units are added. For example, stock 7 with 2 good and 1
            // damaged returned now gives 10, so earlier partial returns are not counted twice.
            int change = Integer.parseInt(tools.getQuantity()) + total_qty;
            tools.setQuantity(change + "");
            db.update(tools);
        }

        // The stored quantities are the cumulative totals, which the next partial return will add
        // to again.
        history.setCheck_in_time(in_time);
        history.setCheck_in_by(in_by);
        history.setCheck_in_to(in_to);
        history.setCheck_in_good_qty(good_qty + "");
        history.setCheck_in_damaged_qty(damaged_qty + "");
        history.setCheck_in_lost_qty(lost_qty + "");
        history.setCheck_in_note(in_note);
        // The new status decides how onCreate shows this record next time: locked when "2" or "4",
        // open for more quantities when "3".
        history.setStatus(status);

        ToolsHistoryDB h_db = new ToolsHistoryDB(Check_in_Check_out.this);
        h_db.update(history);

        finish();
    }

    /**
     * Saves edited text from the form straight onto the loaded record. Quantities are written as
     * typed, and ToolsDB stock is not touched, so any change to counts would not reach stock.
     */
    private void funUpdateTool() {

        String tool_serial = et1.getText().toString();
        String tool_name = et2.getText().toString();
        String site_id = et3.getText().toString();
        String vehicle_id = et4.getText().toString();
        String out_time = et5.getText().toString();
        String out_by = et6.getText().toString();
        String out_to = et7.getText().toString();
        String quantity = et8.getText().toString();
        String out_note = et9.getText().toString();

        if (validate(tool_serial, et1, til1)) {
        } else {
            return;
        }
        if (validate(tool_name, et2, til2)) {
        } else {
            return;
        }
        if (validate(out_time, et5, til5)) {
        } else {
            return;
        }
        if (validate(out_by, et6, til6)) {
        } else {
            return;
        }
        if (validate(out_to, et7, til7)) {
        } else {
            return;
        }
        if (validate(quantity, et8, til8)) {
        } else {
            return;
        }

        // Read before the status check because they are written back in every case, including for
        // a status "1" record whose return section is hidden.
        String in_time = et10.getText().toString();
        String in_by = et11.getText().toString();
        String in_to = et12.getText().toString();
        String in_good = et13.getText().toString();
        String in_damaged = et14.getText().toString();
        String in_lost = et15.getText().toString();
        String in_note = et16.getText().toString();

        ToolsHistoryDB historyDb = new ToolsHistoryDB(Check_in_Check_out.this);
        Amrit_Tools_History history = historyDb.getToolsHistoryByID(row_id);

        // Return fields are required only once a return exists; a status "1" record is saved with
        // whatever those fields hold.
        if (!history.getStatus().equals("1")) {

            if (validate(in_time, et10, til10)) {
            } else {
                return;
            }
            if (validate(in_by, et11, til11)) {
            } else {
                return;
            }
            if (validate(in_to, et12, til12)) {
            } else {
                return;
            }
            if (in_good.equals("") && in_damaged.equals("") && in_lost.equals("")) {
                alertDialog("Returned Quantity is empty");
                return;
            }
            if (in_good.equals(".") || in_damaged.equals(".") || in_lost.equals(".")) {
                alertDialog("Returned Quantity is invalid");
                return;
            }
        }

        // Every field is copied back, including locked ones, so the saved record matches what the
        // form shows. Status is left as loaded.
        history.setSerial_number(tool_serial);
        history.setTool_name(tool_name);
        history.setSite(site_id);
        history.setLinked_vehicle(vehicle_id);
        history.setQuantity(quantity);
        history.setCheck_out_time(out_time);
        history.setCheck_out_by(out_by);
        history.setCheck_out_to(out_to);
        history.setCheck_out_note(out_note);

        history.setCheck_in_time(in_time);
        history.setCheck_in_by(in_by);
        history.setCheck_in_to(in_to);
        // Quantities are saved as raw text, so an empty field becomes an empty value.
        // funReturnedTool treats that as zero when it adds to it later.
        history.setCheck_in_good_qty(in_good);
        history.setCheck_in_damaged_qty(in_damaged);
        history.setCheck_in_lost_qty(in_lost);
        history.setCheck_in_note(in_note);

        ToolsHistoryDB h_db = new ToolsHistoryDB(Check_in_Check_out.this);
        h_db.update(history);

        finish();
    }

    /**
     * Returns true when val has non-blank text and clears the error on til. Otherwise it marks til
     * with the required message, moves focus to et and returns false, so callers can stop at the
     * first empty field.
     */
    private boolean validate(String val, EditText et, TextInputLayout til) {
        if (val.trim().isEmpty()) {
            til.setError(getString(R.string.required));
            et.requestFocus();
            return false;
        } else {
            til.setErrorEnabled(false);
            return true;
        }
    }

    /**
     * Shows all tools newest first with a live search box. Picking one fills the serial and name
     * fields and closes the dialog.
     */
    private void getToolListDialog() {

        MaterialAlertDialogBuilder alertDialogBuilder = new MaterialAlertDialogBuilder(Check_in_Check_out.this);
        // Not cancelable, so the dialog ends only through Close or a pick.
        alertDialogBuilder.setCancelable(false);
        final View view1 = getLayoutInflater().inflate(R.layout.search_dialog_layout, null);
        alertDialogBuilder.setView(view1);
        final TextView spinerTitle = view1.findViewById(R.id.spinerTitle);

        final ToolsDB db = new ToolsDB(Check_in_Check_out.this);
        final List<Amrit_Tools> tools = db.getToolsList();

        // Created dates are parsed with the same day-month-year and 12-hour pattern that setTime
        // produces, and compared newer first.
        Collections.sort(tools, new Comparator<Amrit_Tools>() {
            @Override
            public int compare(Amrit_Tools tool1, Amrit_Tools tool2) {
                String str1 = tool1.getCreated_date();
                String str2 = tool2.getCreated_date();
                try {
                    DateFormat f = new SimpleDateFormat("dd-MMM-yyyy hh:mm a", Locale.ENGLISH);
                    Date str1_date = f.parse(str1);
                    Date str2_date = f.parse(str2);
                    return str2_date.compareTo(str1_date);
                } catch (ParseException e) {
                    // If either date fails to parse, the raw strings are compared, still in
                    // reverse, so the sort goes on instead of stopping.
                    return str2.compareTo(str1);
                }
            }
        });

        final ToolAdapter mAdapter = new ToolAdapter(Check_in_Check_out.this, tools);

        spinerTitle.setText("Select Tools");

        final RecyclerView list = view1.findViewById(R.id.list);
        final EditText searchBox = view1.findViewById(R.id.searchBox);

        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(mAdapter);

        searchBox.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only deletions (count < before) call resetData before the filter runs; typing
                // more characters filters without it.
                if (count < before) {
                    mAdapter.resetData();
                }
                mAdapter.getFilter().filter(s);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Hides the activity's soft keyboard so it does not stay open after the search dialog is
        // dismissed.
        alertDialogBuilder.setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                dialog.dismiss();
            }
        });

        // Created before the item listener is set because that listener needs this reference to
        // dismiss the dialog after a pick.
        final AlertDialog alertDialog = alertDialogBuilder.create();

        // getItem is asked for the clicked position, so the pick follows the adapter's current
        // filtered list.
        mAdapter.setClickListener(new ToolAdapter.ItemClickListener() {
            @Override
            public void onClick(View view, int position) {
                et1.setText(mAdapter.getItem(position).getSerial_number());
                et2.setText(mAdapter.getItem(position).getTool_name());
                alertDialog.dismiss();
            }
        });

        alertDialog.show();
    }

    /**
     * Takes results from the vehicle picker and the barcode scanner. Each one only fills form
     * fields and saves nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // This branch is chosen by result code 301. It writes the asset number of the first asset
        // returned for the selected id into et4.
        if (resultCode == 301) {
            String select_vehicle_id = data.getStringExtra("id");
            VehicleDB vehicle_db = new VehicleDB(Check_in_Check_out.this);
            List<Amrit_Asset> assets = vehicle_db.getVehicle(select_vehicle_id);
            et4.setText(assets.get(0).getAsset_number());
        }

        // 9001 is the request code scanBarCode uses. The scan is accepted when resultCode is 0 and
        // data is present; otherwise a failure toast is shown.
        if (requestCode == 9001) {
            if (resultCode == CommonStatusCodes.SUCCESS && data != null) {

                String barCode = data.getStringExtra("barcode");

                ToolsDB db = new ToolsDB(Check_in_Check_out.this);
                List<Amrit_Tools> tools = db.getToolsListByBarcode(barCode);

                // When several tools share the barcode, the first in the list is used; no match
                // shows an alert and leaves the fields as they were.
                if (tools.size() > 0) {

                    et1.setText(tools.get(0).getSerial_number());
                    et2.setText(tools.get(0).getTool_name());

                } else {

                    alertDialog(getString(R.string.tool_not_found));
                }

            } else {
                Toast.makeText(Check_in_Check_out.this, R.string.barCodeFailed, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Builds the same searchable list dialog as the tool picker, but for team members. The chosen
     * member's user id is written into the field passed in, so one method serves all four by/to
     * fields.
     */
    private void teamSelectDialog(final TextInputEditText editText) {

        MaterialAlertDialogBuilder alertDialogBuilder = new MaterialAlertDialogBuilder(Check_in_Check_out.this);
        alertDialogBuilder.setCancelable(false);
        final View view1 = getLayoutInflater().inflate(R.layout.search_dialog_layout, null);
        alertDialogBuilder.setView(view1);
        final TextView spinerTitle = view1.findViewById(R.id.spinerTitle);
        final RecyclerView list = view1.findViewById(R.id.list);
        final EditText searchBox = view1.findViewById(R.id.searchBox);

        spinerTitle.setText(R.string.select_worker);

        final TeamDB teamDB = new TeamDB(this);

        final List<Amrit_Team> team = teamDB.getTeamList();
        // The "single" argument is passed to the adapter as its mode for this one-member
        // selection.
        final TeamAdapter teamAdapter = new TeamAdapter(this, team, "single");

        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(teamAdapter);

        alertDialogBuilder.setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                dialog.dismiss();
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

        final AlertDialog alertDialog = alertDialogBuilder.create();

        teamAdapter.setClickListener(new TeamAdapter.ItemClickListener() {
            @Override
            public void onClick(View view, int position) {
                // The user id is stored in the field, not a display name, and that id is what the
                // save methods write to history.
                editText.setText(teamAdapter.getItem(position).getUser_id());
                alertDialog.dismiss();
            }
        });

        // Resizes the dialog when the keyboard opens so the list stays visible above it while
        // searching.
        alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        alertDialog.show();
    }

    /**
     * Failure-styled alert used for validation and stock errors. The OK button only dismisses it,
     * so the user stays on the form.
     */
    private void alertDialog(String msg) {
        MaterialAlertDialogBuilder alertDialogBuilder = new MaterialAlertDialogBuilder(Check_in_Check_out.this);
        alertDialogBuilder.setMessage(msg);
        alertDialogBuilder.setTitle(R.string.alert);
        alertDialogBuilder.setIcon(R.drawable.ic_failed_alert);
        alertDialogBuilder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                dialog.dismiss();
            }
        });
        alertDialogBuilder.show();
    }

    /**
     * Same alert with a success icon; onCreate uses it to report that a record is already fully
     * returned.
     */
    private void successAlertDialog(String msg) {
        MaterialAlertDialogBuilder alertDialogBuilder = new MaterialAlertDialogBuilder(Check_in_Check_out.this);
        alertDialogBuilder.setMessage(msg);
        alertDialogBuilder.setTitle(R.string.alert);
        alertDialogBuilder.setIcon(R.drawable.ic_success_alert);
        alertDialogBuilder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                dialog.dismiss();
            }
        });
        alertDialogBuilder.show();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu, menu);
        return true;
    }

    /**
     * Up navigation closes the activity, so nothing in the form is saved.
     */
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

    /**
     * Same empty-text check and error handling as validate, but typed to TextInputEditText.
     */
    private boolean validationString(String string, TextInputEditText et, TextInputLayout til) {

        if (string.trim().isEmpty()) {
            til.setError(getString(R.string.required));
            et.requestFocus();
            return false;
        } else {
            til.setErrorEnabled(false);
            return true;
        }
    }

    private boolean validationNumber(String num, TextInputEditText et, TextInputLayout til) {

        if (num.trim().isEmpty()) {
            til.setError(getString(R.string.required));
            et.requestFocus();
            return false;
        } else {
            til.setErrorEnabled(false);
            return true;
        }
    }

    /**
     * Opens a date picker on today's date and then chains into setTime. The combined text in the
     * form "dd-MMM-yyyy hh:mm a" goes to the field chosen by src.
     */
    private void setDate(final int src) {

        Calendar cal = Calendar.getInstance();
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH);
        int day = cal.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int years, int months, int days) {
                // months is the picker's 0-based month, so 2 maps to "Mar".
                String m = theMonth(months);
                // Pads single-digit days, so day 7 becomes "07" and the text lines up with the
                // two-digit "dd" pattern the tool sort parses.
                String date = "" + datePicker.getDayOfMonth();
                if (datePicker.getDayOfMonth() < 10) {
                    date = "0" + datePicker.getDayOfMonth();
                }
                // The year is appended in full, and setTime adds a space and the time after it.
                String ab = date + "-" + m + "-" + datePicker.getYear();
                setTime(ab, src);
            }
        }, year, month, day);

        datePickerDialog.show();
    }

    /**
     * The result comes back through onActivityResult under request code 9001.
     */
    private void scanBarCode() {
        Intent intent = new Intent(Check_in_Check_out.this, BarcodeCaptureActivity.class);
        startActivityForResult(intent, 9001);
    }

    /**
     * Opens a 12-hour time picker on the current time. The chosen time is appended to the date
     * text from setDate and written to et5 (src 1) or et10 (src 2); any other src changes nothing.
     */
    private void setTime(final String date, final int src) {

        Calendar cal = Calendar.getInstance();
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        int minute = cal.get(Calendar.MINUTE);

        TimePickerDialog timePickerDialog = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker timePicker, int time_h, int time_m) {

                boolean isPM = (time_h >= 12);
                // Converts the 24-hour picker values to 12-hour text: hour 14, minute 5 gives
                // "02:05 PM"; hour 0 gives "12:xx AM"; hour 12 gives "12:xx PM".
                String Time = String.format("%02d:%02d %s", (time_h == 12 || time_h == 0) ? 12 : time_h % 12, time_m, isPM ? "PM" : "AM");

                if (src == 1) {
                    et5.setText(date + " " + Time);
                } else if (src == 2) {
                    et10.setText(date + " " + Time);
                }
            }
        }, hour, minute, false);
        timePickerDialog.show();
    }

    /**
     * Expects the 0-based month range 0 to 11 that the date picker passes in and returns the
     * three-letter English abbreviation.
     */
    public String theMonth(int month) {
        String[] monthNames = {"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"};
        return monthNames[month];
    }

    /**
     * Animates a view from almost zero height to its measured content height over 600 ms and makes
     * it visible first.
     */
    public static void expand(final View v) {
        v.measure(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        final int targetHeight = v.getMeasuredHeight();

        // Starting at height 1 rather than 0 lets the view become visible and grow from nearly
        // nothing.
        v.getLayoutParams().height = 1;
        v.setVisibility(View.VISIBLE);
        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // Height grows in proportion to time, so a 400 px target is 200 px halfway. On the
                // last frame it switches to WRAP_CONTENT so the final size follows the content
                // instead of the measured number.
                v.getLayoutParams().height = interpolatedTime == 1 ? LinearLayout.LayoutParams.WRAP_CONTENT : (int) (targetHeight * interpolatedTime);
                v.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        a.setDuration(600);
        v.startAnimation(a);
    }

    /**
     * Shrinks a view from its last measured height to nothing over 600 ms and sets it to GONE at
     * the end.
     */
    public static void collapse(final View v) {
        // Uses the measurement from the last layout pass, so a view that was never laid out starts
        // from 0 and just disappears at the end.
        final int initialHeight = v.getMeasuredHeight();

        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                if (interpolatedTime == 1) {
                    v.setVisibility(View.GONE);
                } else {
                    // A 400 px view is 300 px at a quarter of the way. The height left set here is
                    // replaced when expand next resets it to 1.
                    v.getLayoutParams().height = initialHeight - (int) (initialHeight * interpolatedTime);
                    v.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        a.setDuration(600);
        v.startAnimation(a);
    }

}
