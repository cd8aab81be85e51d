/*
 * Runs one screen that creates, edits, approves, rejects or issues a lube request, choosing the
 * mode from the intent's "source" extra. Every mode writes its result to the local LubeLogDB and
 * then closes. New and work-order requests first fetch the list of lube storage over HTTP (Volley)
 * into oList, and the material picker reads from that list. Vehicle and approver choices come back
 * from VehicleList and TeamActivity through onActivityResult. The shared state is mostly held in
 * the views themselves: text plus view tags on tv2 and et7 carry ids that the save methods read
 * back.
 */
package com.sylanex.ifactory.lube;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.textfield.TextInputLayout;
import com.sylanex.ifactory.R;
import com.sylanex.ifactory.database.VehicleDB;
import com.sylanex.ifactory.database.WorkOrderDB;
import com.sylanex.ifactory.lube.schedule.Amrit_Lube_Schedule;
import com.sylanex.ifactory.lube.schedule.LubeScheduleDB;
import com.sylanex.ifactory.team_managemant.TeamActivity;
import com.sylanex.ifactory.util.BaseActivity;
import com.sylanex.ifactory.util.DecimalDigitsInputFilter;
import com.sylanex.ifactory.util.NetworkCheck;
import com.sylanex.ifactory.util.SharedValue;
import com.sylanex.ifactory.util.retrofit_class.DotNetApiClient;
import com.sylanex.ifactory.vehicle.Amrit_Asset;
import com.sylanex.ifactory.vehicle.VehicleList;
import com.sylanex.ifactory.workorder.Amrit_Workorder;
import com.sylanex.ifactory.workorder.WorkorderAdapter;

import java.net.HttpURLConnection;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Most form state lives in the widgets rather than in fields: tv1 holds the log number, tv2 the
 * work order (its tag is the work order id), tv3/tv4 the asset, et7 the approver (its tag is the
 * approver id), and uom the unit copied from the chosen material.
 */
public class LubeLogEntry extends BaseActivity {
    Button saveBtn, btn_approve, btn_reject, btn_issue, btn_update;
    TextView tv1, tv2, tv3, tv4, uom;
    EditText et1, et2, et3, et4, et5, et6, et7, et8, et9;
    SharedValue shared;
    String account_id, source, row_id;
    LinearLayout approver_section, issue_section;
    TextInputLayout til1, til2, til3, til4, til5, til6, til7, til8, til9;
    ImageButton select;
    ProgressDialog progress_dialog;
    //Storage Bunker
    JSONArray BunkerJSON = null;
    RequestQueue requestQueue;
    /**
     * Materials offered by lubeMatCodeDialog. It stays null unless setBunkerAdapter ran, which
     * only happens after a non-empty fetch, so in the update, approve and issued modes the picker
     * shows "Bunker not available".
     */
    List<Amrit_Lube> oList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lube_log_entry);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        // Must run before any branch below, because getLubeBunker calls show() on the dialog
        // created here.
        progressStuff();

        shared = new SharedValue(this);
        account_id = shared.getAccountId();
        approver_section = findViewById(R.id.approver_section);
        issue_section = findViewById(R.id.issue_section);
        tv1 = findViewById(R.id.tv1);
        tv2 = findViewById(R.id.tv2);
        tv3 = findViewById(R.id.tv3);
        tv4 = findViewById(R.id.tv4);
        uom = findViewById(R.id.uom);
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
        select = findViewById(R.id.select);
        // et4 (requested quantity) and et9 (issued quantity) share the same decimal filter, and
        // both values are later parsed with Float.parseFloat.
        et4.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(5, 2)});
        et9.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(5, 2)});
        saveBtn = findViewById(R.id.save);
        btn_update = findViewById(R.id.btn_update);
        btn_approve = findViewById(R.id.btn_approve);
        btn_reject = findViewById(R.id.btn_reject);
        btn_issue = findViewById(R.id.btn_issue);

        // Save and Update both go through funSetRequest; that method tells insert from update by
        // the source field, not by which button was pressed.
        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                funSetRequest();
            }
        });
        btn_update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                funSetRequest();
            }
        });
        // The argument picks the branch in funApprovedReject: 1 approves and any other value
        // rejects, which also makes the approver note mandatory.
        btn_approve.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                funApprovedReject(1);
            }
        });
        btn_reject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                funApprovedReject(2);
            }
        });
        btn_issue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                funLubeIssued();
            }
        });
        source = getIntent().getStringExtra("source");
        // Each branch shows the buttons and sections for one mode. The three modes that edit a
        // stored log (update, approve, issued) load it through initData, which needs a "row_id"
        // extra that the saving methods later reuse.
        if (source != null && source.equals("update")) {
            actionBar.setTitle("Lube Update");
            btn_update.setVisibility(View.VISIBLE);
            initData();

        } else if (source != null && source.equals("approve")) {
            actionBar.setTitle("Lube Approval");
            approver_section.setVisibility(View.VISIBLE);
            initData();
            // In approval mode the requester's note is shown read-only; the approver writes in et8
            // instead.
            et6.setEnabled(false);

        } else if (source != null && source.equals("issued")) {
            actionBar.setTitle("Lube Issue");
            issue_section.setVisibility(View.VISIBLE);
            initData();
            disableField();
            //Lube Tank id is enable
            et5.setEnabled(true);

        } else if (source != null && source.equals("schedule")) {
            // This local row_id points at a schedule row, not a lube log, and it shadows the
            // field; the field stays null in this mode, so the approve and issue paths, which read
            // the field, do not apply here.
            String row_id = getIntent().getStringExtra("row_id");
            LubeScheduleDB schedule_db = new LubeScheduleDB(LubeLogEntry.this);
            Amrit_Lube_Schedule model = schedule_db.getLubeScheduleModelByID(row_id);
            tv1.setText("LR" + Long.toString(System.currentTimeMillis() / 1000));
            tv3.setText(model.getVehicle_number() + "");
            tv4.setText(model.getVehicle_name() + "");
            select.setVisibility(View.GONE);
            saveBtn.setVisibility(View.VISIBLE);
            et4.setText(model.getQuantity() + "");
            et4.setEnabled(false);
            getLubeBunker();

        } else if (source != null && source.equals("workorder")) {
            // The work order id is carried as the tag on tv2; funSetRequest reads it back only
            // when source is "workorder".
            tv2.setText(getIntent().getStringExtra("wo_number"));
            tv2.setTag(getIntent().getStringExtra("wo_row_id"));
            tv3.setText(getIntent().getStringExtra("v_number"));
            tv4.setText(getIntent().getStringExtra("v_name"));
            select.setVisibility(View.GONE);
            // A new log number is "LR" plus the current Unix time in seconds; for example,
            // 1,700,000,000,123 ms gives "LR1700000000". Two requests created within the same
            // second get the same number.
            String unixTime = Long.toString(System.currentTimeMillis() / 1000);
            tv1.setText("LR" + unixTime);
            saveBtn.setVisibility(View.VISIBLE);
            getLubeBunker();

        } else {
            String unixTime = Long.toString(System.currentTimeMillis() / 1000);
            tv1.setText("LR" + unixTime);
            saveBtn.setVisibility(View.VISIBLE);

            getLubeBunker();
        }
        // Listeners are attached in every mode, including those where select is hidden or fields
        // are disabled; a disabled EditText does not deliver clicks.
        funSetListener();
    }

    private void funSetListener() {
        select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent vlist = new Intent(new Intent(LubeLogEntry.this, VehicleList.class));
                vlist.putExtra("select", "select");
                // Request code 3001 is matched together with result code 301 in onActivityResult
                // to fill the asset fields.
                startActivityForResult(vlist, 3001);
            }
        });
        et1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                lubeMatCodeDialog();
            }
        });
        et3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                lubricationTypeDialog();
            }
        });
        et5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                storageLocationDialog();
            }
        });
        et7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Request code 305 with result code 302 brings back the chosen user's name and
                // email; the email becomes et7's tag and later the saved approver_id.
                Intent user_list = new Intent(new Intent(LubeLogEntry.this, TeamActivity.class));
                user_list.putExtra("select", "select");
                user_list.putExtra("source", "fuel");
                startActivityForResult(user_list, 305);
            }
        });
    }

    /**
     * Copies a stored log into the form, including the two tags that funSetRequest and
     * funApprovedReject read back. It assumes getLubeDataModel returns a record for the row_id
     * extra.
     */
    private void initData() {
        row_id = getIntent().getStringExtra("row_id");
        LubeLogDB jdb = new LubeLogDB(LubeLogEntry.this);
        Amrit_Lube_Log model = jdb.getLubeDataModel(row_id);
        tv1.setText(model.getLog_number());
        tv2.setText(model.getWo_number());
        tv2.setTag(model.getWo_id());
        tv3.setText(model.getAsset_number());
        tv4.setText(model.getAsset_name());
        uom.setText(model.getUnit());
        et1.setText(model.getLube_mat_code());
        et2.setText(model.getLube_name());
        et3.setText(model.getTask_type());
        et4.setText(model.getQuantity());
        et5.setText(model.getLube_type());
        et6.setText(model.getRequester_note());
        et7.setText(model.getApprover_name());
        et7.setTag(model.getApprover_id());
    }

    /**
     * Leaves et6, et8 and et9 untouched, so in issued mode only the note fields, the issue
     * quantity and the re-enabled et5 stay editable.
     */
    private void disableField() {
        et1.setEnabled(false);
        et2.setEnabled(false);
        et3.setEnabled(false);
        et4.setEnabled(false);
        et5.setEnabled(false);
        et7.setEnabled(false);
        select.setVisibility(View.GONE);
    }

    /**
     * Checks, in order: the network, the selected asset, then each required field (the first empty
     * one gets the error and the focus), then the quantity range, then the approver. Any failure
     * returns with nothing written.
     */
    private void funSetRequest() {
        if (!new NetworkCheck(this).isNetworkAvailable()) {
            networkAlert();
            return;
        }
        String log_number = tv1.getText().toString();
        String asset_number = tv3.getText().toString();
        String asset_name = tv4.getText().toString();
        String unit = uom.getText().toString();
        String approver_name;
        String approver_id;

        if (asset_number.isEmpty()) {
            alertMessage("Select Asset");
            return;
        }
        String lube_mat_code = et1.getText().toString();
        String lube_name = et2.getText().toString();
        String task_type = et3.getText().toString();
        String quantity = et4.getText().toString();
        String lube_type = et5.getText().toString();
        String requester_note = et6.getText().toString();
        approver_name = et7.getText().toString();

        if (!validation(lube_mat_code, et1, til1))
            return;
        if (!validation(lube_name, et2, til2))
            return;
        if (!validation(task_type, et3, til3))
            return;
        if (!validation(quantity, et4, til4))
            return;
        if (!validation(lube_type, et5, til5))
            return;
        // A lone "." passes the empty check but would make parseFloat throw, so it is caught
        // first. "0.05" is rejected; "0.1" is accepted, because 0.1f widens to slightly more than
        // the double 0.1.
        if (quantity.equals(".") || Float.parseFloat(quantity) < 0.1) {
            alertMessage("Request quantity invalid");
            return;
        }
        if (!validation(approver_name, et7, til7))
            return;
        // The tag was set either by initData or by the TeamActivity result. Its toString() needs a
        // non-null tag, so the approver has to come from one of those two paths.
        approver_id = et7.getTag().toString();
        Amrit_Lube_Log model = new Amrit_Lube_Log();
        // In update mode the stored record is reloaded so that the fields this form never sets
        // (status, account, creator, dates) survive the update.
        if ("update".equals(source)) {
            LubeLogDB jdb = new LubeLogDB(LubeLogEntry.this);
            model = jdb.getLubeDataModel(row_id);
        }
        // Only the work-order mode copies work order data from tv2. In update mode the loaded
        // record keeps its own values, and the other modes leave the fields unset.
        if ("workorder".equals(source)) {
            String wo_number = tv2.getText().toString();
            model.setWo_id("" + tv2.getTag().toString());
            model.setWo_number("" + wo_number);
        }
        model.setLog_number("" + log_number);
        model.setAsset_number("" + asset_number);
        model.setAsset_name("" + asset_name);
        model.setTask_type("" + task_type);
        model.setQuantity("" + quantity);
        model.setLube_mat_code("" + lube_mat_code);
        model.setLube_name("" + lube_name);
        model.setUnit("" + unit);
        model.setLube_type("" + lube_type);
        model.setRequester_note("" + requester_note);
        model.setApprover_id("" + approver_id);
        model.setApprover_name("" + approver_name);
        LubeLogDB jdb = new LubeLogDB(LubeLogEntry.this);
        // New records start with status "1" and get the account, the user and a timestamp from
        // SharedValue; updates keep whatever status the stored record already had.
        if ("update".equals(source)) {
            jdb.update(model);
        } else {
            model.setAccount_id("" + shared.getAccountId());
            model.setStatus("1");
            model.setCreated_by("" + shared.getUserID());
            model.setCreated_date("" + shared.getDateTime());
            jdb.insert(model);
        }
        finish();
    }

    /**
     * Works on the stored record named by the row_id field, so it is only valid after initData has
     * run. The status is set first, but a failed validation further down returns before the single
     * update at the end, so nothing is persisted in that case.
     */
    private void funApprovedReject(int decision) {
        if (!new NetworkCheck(this).isNetworkAvailable()) {
            networkAlert();
            return;
        }

        LubeLogDB jdb = new LubeLogDB(LubeLogEntry.this);
        Amrit_Lube_Log model = jdb.getLubeDataModel(row_id);

        String approver_note = et8.getText().toString();

        // Approval sets status "2"; rejection sets "3" and first insists on an approver note, so a
        // rejection cannot be saved without a reason.
        if (decision == 1) {
            model.setStatus("2");
        } else {
            if (!validation(approver_note, et8, til8))
                return;
            model.setStatus("3");
        }
        model.setApprover_note(approver_note);
        model.setApproval_date(shared.getDateTime());

        String asset_number = tv3.getText().toString();
        String asset_name = tv4.getText().toString();
        String unit = uom.getText().toString();
        String approver_name;
        String approver_id;

        // Repeats the same checks as funSetRequest, so the stored record is also re-synced with
        // whatever the approver edited on the form before saving.
        if (asset_number.isEmpty()) {
            alertMessage("Select Asset");
            return;
        }
        String lube_mat_code = et1.getText().toString();
        String lube_name = et2.getText().toString();
        String task_type = et3.getText().toString();
        String quantity = et4.getText().toString();
        String lube_type = et5.getText().toString();
        approver_name = et7.getText().toString();

        if (!validation(lube_mat_code, et1, til1))
            return;
        if (!validation(lube_name, et2, til2))
            return;
        if (!validation(task_type, et3, til3))
            return;
        if (!validation(quantity, et4, til4))
            return;
        if (!validation(lube_type, et5, til5))
            return;
        if (quantity.equals(".") || Float.parseFloat(quantity) < 0.1) {
            alertMessage("Request quantity invalid");
            return;
        }
        if (!validation(approver_name, et7, til7))
            return;
        approver_id = et7.getTag().toString();

        model.setAsset_number("" + asset_number);
        model.setAsset_name("" + asset_name);
        model.setTask_type("" + task_type);
        model.setQuantity("" + quantity);
        model.setLube_mat_code("" + lube_mat_code);
        model.setLube_name("" + lube_name);
        model.setUnit("" + unit);
        model.setLube_type("" + lube_type);
        model.setApprover_id("" + approver_id);
        model.setApprover_name("" + approver_name);
        LubeLogDB jdb1 = new LubeLogDB(LubeLogEntry.this);
        jdb1.update(model);
        finish();
    }

    /**
     * Compares the issue quantity with the quantity stored on the record, not with the value shown
     * in et4. It then sets status "4" with the issuer and the time, and closes.
     */
    private void funLubeIssued() {
        LubeLogDB jdb = new LubeLogDB(LubeLogEntry.this);
        Amrit_Lube_Log model = jdb.getLubeDataModel(row_id);
        String issue_qty = et9.getText().toString();
        if (!validation(issue_qty, et9, til9))
            return;
        // Same guard as for requests: a lone "." or any value under 0.1 is refused before the
        // comparison.
        if (issue_qty.equals(".") || Float.parseFloat(issue_qty) < 0.1) {
            alertMessage("Issue quantity invalid");
            return;
        }
        // Throws NumberFormatException if the stored quantity is not numeric. For example, a
        // stored "5" with an issue of "5.5" is refused, while "5" or "4.25" goes through.
        float request_qty = Float.parseFloat(model.getQuantity());
        if (Float.parseFloat(issue_qty) > request_qty) {
            alertMessage("Issue quantity can not be greater than requested quantity");
            return;
        }
        model.setStatus("4");
        model.setIssued_qty(issue_qty);
        model.setIssued_by(shared.getUserID());
        model.setIssued_date(shared.getDateTime());
        jdb.update(model);
        finish();
    }


    /**
     * Builds a confirmation view from the fuel layout with the labels renamed for lube; both
     * buttons only hide the keyboard and dismiss the dialog.
     */
    private void confirmationDialog() {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
        builder.setCancelable(false);
        View dialogView = getLayoutInflater().inflate(R.layout.fuel_confirmation, null);
        builder.setView(dialogView);
        TextView lv1 = dialogView.findViewById(R.id.lv1);
        TextView lv2 = dialogView.findViewById(R.id.lv2);

        lv1.setText("Lube Tank ID");
        lv2.setText("Meter Reading");

        builder.setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                dialog.dismiss();
            }
        });

        builder.setNegativeButton(R.string.change, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                dialog.dismiss();
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Two parts. For the schedule mode it updates the local schedule first, then it posts the tank
     * balance to the server through Retrofit. The activity closes only on HTTP 200.
     */
    private void updateLubeBunker() {
        String balance_qty = et9.getText().toString();
        String tank_id = et5.getText().toString();
        progress_dialog.show();
        String source = getIntent().getStringExtra("source");
        if (source != null && source.equals("schedule")) {
            String row_id = getIntent().getStringExtra("row_id");
            // The schedule row is loaded twice. One copy is marked complete (status "2") with the
            // completion user and time; the other gets a fresh id and the next cycle count, and is
            // inserted as a new row only when repeat type is "1".
            LubeScheduleDB schedule_db = new LubeScheduleDB(LubeLogEntry.this);
            Amrit_Lube_Schedule model = schedule_db.getLubeScheduleModelByID(row_id);
            Amrit_Lube_Schedule model1 = schedule_db.getLubeScheduleModelByID(row_id);
            model1.setStatus("2");
            model1.setCompletion_date(shared.getDateTime());
            model1.setCompletion_by(shared.getUserID());
            schedule_db.update(model1);
            // The cycle count is read from the row just completed, so a row at cycle "3" produces
            // a next row at cycle "4", with its due flags cleared and its lube log reset to an
            // empty string.
            int cycle = Integer.parseInt(model1.getCycle_count()) + 1;
            model.setmId("" + Long.toString(System.currentTimeMillis() / 1000));
            model.setCycle_count("" + cycle);
            model.setLast_service_date(shared.getDateTime());
            model.setStatus("1");
            model.setDue_soon_flag("0");
            model.setDue_flag("0");
            model.setLube_log("");
            if (model.getRepeat_type().equals("1")) {
                schedule_db.insert(model);
            }
        }


        final DotNetApiClient.ApiInterfaceHVI api = DotNetApiClient.getClient().create(DotNetApiClient.ApiInterfaceHVI.class);
        Call<String> call_response = api.setUpdateLubeTank(tank_id, account_id, balance_qty);
        call_response.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> resp) {
                // Any response other than 200 is reported with the same no-network alert as a
                // transport failure, and the screen stays open.
                if (resp.code() == HttpURLConnection.HTTP_OK) {
                    progress_dialog.dismiss();
                    finish();
                } else {
                    progress_dialog.dismiss();
                    networkAlert();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                progress_dialog.dismiss();
                networkAlert();
            }
        });
    }

    /**
     * The progress dialog is shown before the network check so that both exit paths dismiss it.
     * When no "plant_id" is stored, the request sends "Default-001".
     */
    private void getLubeBunker() {
        progress_dialog.show();
        progress_dialog.setMessage("Getting Lube Storage....");
        String plant_id = new SharedValue(this).getValue("plant_id", "Default-001");
        if (!new NetworkCheck(this).isNetworkAvailable()) {
            progress_dialog.dismiss();
            networkAlert();
            return;
        }
        String url = "https://api.example/service_main.asmx/get_lube_tank";
        StringRequest request = new StringRequest(StringRequest.Method.POST, url, new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // A parse failure is swallowed; BunkerJSON then keeps its previous value, which is
                // null on first use, so the else branch dismisses the progress dialog.
                try {
                    BunkerJSON = new JSONArray(response);
                } catch (JSONException e) {
                }
                if (BunkerJSON != null && BunkerJSON.length() > 0) {
                    setBunkerAdapter(BunkerJSON);
                } else {
                    progress_dialog.dismiss();
                }
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Errors only close the progress dialog, leaving oList null, so the material
                // picker later reports that storage is unavailable.
                progress_dialog.dismiss();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("account_id", account_id);
                params.put("plant_id", plant_id);
                return params;
            }
        };
        // Sets a 10-second timeout per attempt; the number of retries and the backoff are Volley's
        // defaults.
        request.setRetryPolicy(new DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        requestQueue.add(request);
    }

    @Override
    protected void onDestroy() {
        if (requestQueue != null) {
            requestQueue.cancelAll(request -> true);
            requestQueue.stop();
            requestQueue = null;
        }
        super.onDestroy();
    }

    /**
     * Rebuilds oList from scratch on each call. An entry missing any of the listed keys throws
     * JSONException and is skipped, as is any entry whose quantity is an empty string. The
     * progress dialog is closed at the end whatever the outcome.
     */
    private void setBunkerAdapter(JSONArray BunkerJSON) {
        oList = new ArrayList<>();
        if (BunkerJSON != null && BunkerJSON.length() > 0) {
            for (int i = 0, l = BunkerJSON.length(); i < l; i++) {
                try {
                    JSONObject object = BunkerJSON.getJSONObject(i);
                    Amrit_Lube model = new Amrit_Lube();
                    model.setmId(object.getString("id"));
                    model.setLube_id(object.getString("lube_id"));
                    model.setQuantity(object.getString("quantity"));
                    model.setCost(object.getString("cost"));
                    model.setLube_type(object.getString("lube_type"));
                    model.setSize(object.getString("size"));
                    model.setLube_name(object.getString("lube_name"));
                    model.setDescription(object.getString("description"));
                    model.setManufacturer(object.getString("manufacturer"));
                    model.setUnit(object.getString("unit"));
                    model.setMaterial_code(object.getString("material_code"));
                    model.setDepartment(object.getString("department"));
                    model.setStorage_loc(object.getString("storage_loc"));
                    if(!object.getString("quantity").isEmpty()){
                        oList.add(model);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        progress_dialog.dismiss();
    }

    /**
     * Fills et5 from the storage_location string array resource; because the dialog cannot be
     * cancelled, it closes only through a choice or the Close button.
     */
    private void storageLocationDialog() {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
        builder.setCancelable(false);
        String[] storage_location = getResources().getStringArray(R.array.storage_location);
        final ArrayAdapter adapter = new ArrayAdapter<String>(LubeLogEntry.this, android.R.layout.select_dialog_singlechoice, storage_location);
        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, int position) {
                et5.setText(adapter.getItem(position) + "");
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Fills et3 (the task type) from the lube_task_type array; same single-choice dialog pattern
     * as storageLocationDialog.
     */
    private void lubricationTypeDialog() {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
        builder.setCancelable(false);
        String[] task_types = getResources().getStringArray(R.array.lube_task_type);
        final ArrayAdapter adapter = new ArrayAdapter<String>(LubeLogEntry.this, android.R.layout.select_dialog_singlechoice, task_types);
        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, int position) {
                et3.setText(adapter.getItem(position) + "");
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * One tap fills three views at once (material code, lube name and unit), which keeps uom
     * consistent with the chosen material. The list rows show each Amrit_Lube through its
     * toString(), as ArrayAdapter does by default.
     */
    private void lubeMatCodeDialog() {
        if (oList == null) {
            alertMessage("Bunker not available");
            return;
        }
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
        builder.setCancelable(false);
        final ArrayAdapter<Amrit_Lube> adapter = new ArrayAdapter<Amrit_Lube>(LubeLogEntry.this, android.R.layout.simple_spinner_item, oList);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                et1.setText(adapter.getItem(i).getMaterial_code());
                et2.setText(adapter.getItem(i).getLube_name());
                uom.setText(adapter.getItem(i).getUnit());
                dialogInterface.dismiss();
            }
        });
        builder.setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * A generic alert with a single OK button, used for every validation message in this screen.
     */
    private void alertMessage(String msg) {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
        builder.setMessage(msg);
        builder.setTitle(R.string.alert);
        builder.setIcon(R.drawable.ic_failed_alert);
        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        builder.show();
    }

    private void networkAlert() {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
        builder.setMessage(R.string.NoNetwork);
        builder.setTitle(R.string.alert);
        builder.setIcon(R.drawable.ic_failed_alert);
        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        builder.show();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both result blocks rely on matching request and result codes; other combinations,
        // including a cancelled picker, leave the form unchanged.
        if (requestCode == 305 && resultCode == 302) {
            String name = data.getStringExtra("name");
            String email = data.getStringExtra("email");
            et7.setTag(email);
            et7.setText(name);
        }
        if (requestCode == 3001 && resultCode == 301) {
            String v_no = data.getStringExtra("id");
            VehicleDB db_v = new VehicleDB(LubeLogEntry.this);
            // Only the first matching vehicle is used; an empty result from getVehicle would throw
            // IndexOutOfBoundsException at get(0).
            List<Amrit_Asset> assetList = db_v.getVehicle(v_no);
            tv3.setText(assetList.get(0).getAsset_number());
            tv4.setText(assetList.get(0).getAsset_name());
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's up arrow is routed through onBackPressed so that both ways of leaving
        // end in the same place.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Checks value, the text of editText. Whitespace-only input counts as empty. On failure the
     * error is shown and the field gets focus; on success the error display is switched off so an
     * earlier message disappears.
     */
    private boolean validation(String value, EditText editText, TextInputLayout til) {
        if (value.trim().isEmpty()) {
            til.setError(getString(R.string.required));
            editText.requestFocus();
            return false;
        } else {
            til.setErrorEnabled(false);
        }
        return true;
    }

    private void linkWorkorderDialog() {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
        builder.setCancelable(false);
        View dialogView = getLayoutInflater().inflate(R.layout.search_dialog_layout, null);
        builder.setView(dialogView);
        TextView spinerTitle = dialogView.findViewById(R.id.spinerTitle);
        RecyclerView recview = dialogView.findViewById(R.id.list);
        EditText searchBox = dialogView.findViewById(R.id.searchBox);

        WorkOrderDB workorderDB = new WorkOrderDB(this);
        // Lists the open work orders from the local WorkOrderDB; picking one fills the work order
        // tag and text and both asset views.
        List<Amrit_Workorder> workorderList = workorderDB.getOpenWorkorderList();
        // newest first; falls back to string order when a date cannot be parsed
        Collections.sort(workorderList, new Comparator<Amrit_Workorder>() {
            @Override
            public int compare(Amrit_Workorder v1, Amrit_Workorder v2) {
                String string1 = v1.getCreated_date();
                String string2 = v2.getCreated_date();
                try {
                    // The pattern expects values such as "05-Mar-2024 09:15 AM"; if either date
                    // fails to parse, this pair falls back to comparing the raw strings in
                    // reverse.
                    final DateFormat format = new SimpleDateFormat("dd-MMM-yyyy hh:mm a", Locale.ENGLISH);
                    Date date1 = format.parse(string1);
                    Date date2 = format.parse(string2);
                    return date2.compareTo(date1);
                } catch (ParseException ex) {
                    return string2.compareTo(string1);
                }
            }
        });
        final WorkorderAdapter mAdapter = new WorkorderAdapter(this, workorderList, 2);
        spinerTitle.setText(R.string.select_workorder);
        recview.setLayoutManager(new LinearLayoutManager(this));
        recview.setAdapter(mAdapter);
        searchBox.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // When characters are removed (count < before), resetData is called on the adapter
                // before the filter runs again; when characters are added, the filter is applied
                // directly.
                if (count < before) {
                    mAdapter.resetData();
                }
                mAdapter.getFilter().filter(charSequence);
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        builder.setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                dialog.dismiss();
            }
        });
        AlertDialog alertDialog = builder.create();
        // The click listener is attached after create() so that it can dismiss this exact dialog
        // instance once a work order is chosen.
        mAdapter.setClickListener(new WorkorderAdapter.ItemClickListener() {
            @Override
            public void onClick(View view, int position) {
                tv2.setTag(mAdapter.getItem(position).getmId());
                tv2.setText(mAdapter.getItem(position).getWo_number());
                tv3.setText(mAdapter.getItem(position).getVehicle_number());
                tv4.setText(mAdapter.getItem(position).getVehicle_name());
                alertDialog.dismiss();
            }
        });
        alertDialog.show();
    }

    /**
     * Creates the single progress dialog shared by getLubeBunker and updateLubeBunker. It cannot
     * be cancelled, so every path that shows it must call dismiss.
     */
    private void progressStuff() {
        progress_dialog = new ProgressDialog(this);
        progress_dialog.setTitle(getResources().getString(R.string.pleaseWait));
        progress_dialog.setMessage(getString(R.string.loading));
        progress_dialog.setCancelable(false);
        progress_dialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.my_progress_indeterminate));
    }
}
