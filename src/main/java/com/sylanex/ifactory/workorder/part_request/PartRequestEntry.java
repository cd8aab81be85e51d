/*
 * Single screen for the whole part-request lifecycle on a work order: creating or editing a
 * request, approving or rejecting it, and issuing stock against it. The "source" intent extra
 * picks the mode in onCreate. The mode decides the title, the visible action button and whether
 * the form is read-only. Edit, approve and issue modes first fill the form from the stored request
 * found by "row_id". Pickers for work order, part, scheduled part and approval layer write their
 * choices into text views, using view tags to carry the work order row id and the part cost. Each
 * action writes through WoPartsDB, plus ApprovalHistoryDB or PartsDB, and then finishes the
 * activity.
 */
package com.sylanex.ifactory.workorder.part_request;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.common.util.ArrayUtils;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.sylanex.ifactory.R;
import com.sylanex.ifactory.approval.Amrit_Approval;
import com.sylanex.ifactory.approval.Amrit_Approval_History;
import com.sylanex.ifactory.approval.ApprovalAdapter;
import com.sylanex.ifactory.approval.ApprovalDB;
import com.sylanex.ifactory.approval.ApprovalHistoryDB;
import com.sylanex.ifactory.database.PartsDB;
import com.sylanex.ifactory.database.ScheduleDB;
import com.sylanex.ifactory.database.WorkOrderDB;
import com.sylanex.ifactory.database.wo_database.WoPartsDB;
import com.sylanex.ifactory.parts.Amrit_Parts;
import com.sylanex.ifactory.parts.PartsList;
import com.sylanex.ifactory.parts.SchedulePartAdapter;
import com.sylanex.ifactory.scheduler.Amrit_Schedule;
import com.sylanex.ifactory.util.BaseActivity;
import com.sylanex.ifactory.util.SharedValue;
import com.sylanex.ifactory.workorder.Amrit_Workorder;
import com.sylanex.ifactory.workorder.WorkorderAdapter;
import com.sylanex.ifactory.workorder.wo_parts.Amrit_WO_Parts;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class PartRequestEntry extends BaseActivity {
    ImageButton select1;
    ActionBar actionBar;
    MaterialButton select2, select3;
    /**
     * Mode string from the "source" intent extra ("insert", "WO", "update", "approve" or "issue");
     * row_id is the stored request's id, read by setInit, the approval handlers and issuePart.
     */
    String source = "insert", row_id;
    Button request_btn, approval_btn, issue_btn;
    /**
     * tv_wo1 shows the work order number and keeps its row id as the view tag; tv_wo2 and tv_wo3
     * show asset number and name, and both part pickers refuse to open while tv_wo2 is empty.
     */
    TextView tv_wo1, tv_wo2, tv_wo3;
    /**
     * tv_part1 shows the part number and carries the part cost as its tag, which createRequest
     * multiplies by the requested quantity; tv_part5 holds the last replacement date.
     */
    TextView tv_part1, tv_part2, tv_part3, tv_part4, tv_part5, unit;
    RadioGroup radioGroup1, radioGroup2;
    TextInputEditText et1, et2, et3, et4, et_issued;
    LinearLayout select_approval;
    /**
     * Filled by the approval-layer picker: approval_id gets the layer id and member_id the team
     * ids, which approveRequest splits on commas and counts to decide when every member has voted.
     */
    TextView approval_id, member_id;
    /**
     * Supplies the account id, user id, user name and current date-time string stamped onto saved
     * records.
     */
    SharedValue sharedValue;
    TextInputLayout til1, til5, til_issued_qty;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.part_request_entry);
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);

        sharedValue = new SharedValue(this);


        // Mode and record id come from the launching intent; the branch at the end of onCreate
        // depends on them.
        source = getIntent().getStringExtra("source");
        row_id = getIntent().getStringExtra("row_id");

        select1 = findViewById(R.id.select1);
        select2 = findViewById(R.id.select2);
        select3 = findViewById(R.id.select3);
        request_btn = findViewById(R.id.request_btn);
        approval_btn = findViewById(R.id.approval_btn);
        issue_btn = findViewById(R.id.issue_btn);
        request_btn.setOnClickListener(view -> {
            createRequest();
        });
        approval_btn.setOnClickListener(view -> {
            approveRequest();
        });
        issue_btn.setOnClickListener(view -> {
            issuePart();
        });

        select1.setOnClickListener(view -> {
            woSelectDialog();
        });
        // Part picking needs a chosen work order first; PartsList is opened in select mode and its
        // pick is handled in onActivityResult.
        select2.setOnClickListener(view -> {
            if (tv_wo2.getText().toString().isEmpty()) {
                alertDialog(getString(R.string.select_workorder));
                return;
            }
            Intent intent = new Intent(PartRequestEntry.this, PartsList.class);
            Intent selectIntent = new Intent(intent);
            selectIntent.putExtra("select", "select");
            startActivityForResult(selectIntent, 302);
        });
        // The scheduled-part picker reads the work order row id from tv_wo1's tag, so a work order
        // must be chosen before it opens.
        select3.setOnClickListener(view -> {
            if (tv_wo2.getText().toString().isEmpty()) {
                alertDialog(getString(R.string.select_workorder));
                return;
            }

            schedulePartDialog();
        });
        tv_wo1 = findViewById(R.id.tv_wo1);
        tv_wo2 = findViewById(R.id.tv_wo2);
        tv_wo3 = findViewById(R.id.tv_wo3);
        tv_part1 = findViewById(R.id.tv_part1);
        tv_part2 = findViewById(R.id.tv_part2);
        tv_part3 = findViewById(R.id.tv_part3);
        tv_part4 = findViewById(R.id.tv_part4);
        tv_part5 = findViewById(R.id.tv_part5);
        unit = findViewById(R.id.unit);
        radioGroup1 = findViewById(R.id.radioGroup1);
        radioGroup2 = findViewById(R.id.radioGroup2);

        til1 = findViewById(R.id.til1);
        til5 = findViewById(R.id.til5);
        til_issued_qty = findViewById(R.id.til_issued_qty);
        et1 = findViewById(R.id.et1);
        et2 = findViewById(R.id.et2);
        et3 = findViewById(R.id.et3);
        et4 = findViewById(R.id.et4);
        et_issued = findViewById(R.id.et_issued);
        select_approval = findViewById(R.id.select_approval);
        approval_id = findViewById(R.id.approval_id);
        member_id = findViewById(R.id.member_id);

        select_approval.setOnClickListener(view -> {
            approvalLayerSelectDialog();
        });

        // Each mode sets the title and reveals only its own action button. Approve and issue lock
        // the form before loading the stored request, so only the decision or the issued quantity
        // can be entered.
        if (source.equals("insert")) {
            actionBar.setTitle("Request Part");
            request_btn.setVisibility(View.VISIBLE);
        } else if (source.equals("WO")) {
            actionBar.setTitle("Request Part");
            request_btn.setVisibility(View.VISIBLE);
            // Launched from a work order: its id, number and asset come prefilled, and the work
            // order picker is hidden so the request stays tied to that work order.
            String wo_row_id = getIntent().getStringExtra("wo_row_id");
            String wo_number = getIntent().getStringExtra("wo_number");
            String v_number = getIntent().getStringExtra("v_number");
            String v_name = getIntent().getStringExtra("v_name");
            tv_wo1.setTag(wo_row_id);
            tv_wo1.setText(wo_number);
            tv_wo2.setText(v_number);
            tv_wo3.setText(v_name);
            select1.setVisibility(View.GONE);
        } else if (source.equals("update")) {
            actionBar.setTitle("Request Part");
            request_btn.setVisibility(View.VISIBLE);
            setInit();
        } else if (source.equals("approve")) {
            actionBar.setTitle("Approval");
            setEnabled();
            setInit();

            approval_btn.setVisibility(View.VISIBLE);
        } else if (source.equals("issue")) {
            actionBar.setTitle("Part Issue");
            setEnabled();
            setInit();
            issue_btn.setVisibility(View.VISIBLE);
            til_issued_qty.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fills every form field from the stored request with id row_id, restoring the same tags (work
     * order row id, part cost) that the pickers set, so createRequest can save an edit without
     * re-picking.
     */
    private void setInit() {
        WoPartsDB oDB = new WoPartsDB(this);
        Amrit_WO_Parts item = oDB.getRequestPartModel(row_id);

        tv_wo1.setTag(item.getWo_id());
        tv_wo1.setText(item.getWorkorder());
        tv_wo2.setText(item.getAsset_number());
        tv_wo3.setText(item.getAsset_name());
        tv_part1.setTag(item.getPart_cost());
        tv_part1.setText(item.getPart_number());
        tv_part2.setText(item.getPart_name());
        tv_part3.setText(item.getSku_id());
        tv_part4.setText(item.getLife_cycle());
        tv_part5.setText(item.getLast_replacement_date());
        unit.setText(item.getUnit());
        // Radio choices were saved as the chosen button's text; only an exact "Yes" maps back to
        // the first button, and anything else selects the second.
        if (item.getActual_life_achieved().equals("Yes"))
            radioGroup1.check(R.id.radio1);
        else
            radioGroup1.check(R.id.radio2);
        if (item.getOld_part_returned().equals("Yes"))
            radioGroup2.check(R.id.radio11);
        else
            radioGroup2.check(R.id.radio12);
        et1.setText(item.getRequested_qty());
        et2.setText(item.getActual_life());
        et3.setText(item.getFailure_reason());
        et4.setText(item.getRepairing_reason());
        approval_id.setText(item.getApproval_id());
        member_id.setText(item.getMember_id());
    }

    /**
     * Disables the input fields and hides all pickers, leaving the read-only view used by approve
     * and issue modes.
     */
    private void setEnabled() {
        radioGroup1.setEnabled(false);
        radioGroup2.setEnabled(false);
        et1.setEnabled(false);
        et2.setEnabled(false);
        et3.setEnabled(false);
        et4.setEnabled(false);
        select1.setVisibility(View.GONE);
        select2.setVisibility(View.GONE);
        select3.setVisibility(View.GONE);
        select_approval.setVisibility(View.GONE);

    }

    /**
     * Shows a note dialog with Approve, Reject and Close. The request record is loaded once and
     * shared by both decision handlers, which append an approval-history row, update the request
     * status and close the screen.
     */
    private void approveRequest() {
        MaterialAlertDialogBuilder alertDialog2 = new MaterialAlertDialogBuilder(PartRequestEntry.this);
        alertDialog2.setCancelable(false);

        LayoutInflater inflater1 = getLayoutInflater();
        View dialogView = inflater1.inflate(R.layout.daily_dialog_activity, null);
        alertDialog2.setView(dialogView);

        MaterialButton cancel_btn = dialogView.findViewById(R.id.cancel);
        MaterialButton done_btn = dialogView.findViewById(R.id.done);

        // The layout's own buttons are hidden; the dialog's built-in buttons are used instead.
        cancel_btn.setVisibility(View.GONE);
        done_btn.setVisibility(View.GONE);

        EditText et_note = dialogView.findViewById(R.id.et_note);


        // The real listeners are attached after show() through getButton, which keeps the dialog
        // from closing on its own, so Reject can refuse an empty note and leave the dialog open.
        alertDialog2.setPositiveButton("Approve", null);
        alertDialog2.setNeutralButton("Reject", null);
        alertDialog2.setNegativeButton(R.string.close, (dialog, id) -> {

            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

            dialog.dismiss();
        });
        final AlertDialog alertDialog = alertDialog2.create();
        alertDialog.show();
        WoPartsDB oDB = new WoPartsDB(this);
        Amrit_WO_Parts item = oDB.getRequestPartModel(row_id);

        Button posiButton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        posiButton.setOnClickListener(view -> {
            // History is read before this approval is inserted, so the count excludes the current
            // vote.
            List<Amrit_Approval_History> approvalList = new ApprovalHistoryDB(PartRequestEntry.this).getApprovalList(row_id);

            String[] items = item.getMember_id().split("\\,");

            String tex_note = et_note.getText().toString();

            // If only one member is left after the earlier approvals, this vote completes the
            // chain and status becomes "4"; otherwise it is "3". Example: members "7,9,12" with
            // two prior approvals gives 3 - 2 = 1, so status "4"; with none, 3 - 0 = 3 gives "3".
            if (items.length - approvalList.size() == 1) {
                addApprovalHistory(tex_note, "1", item.getApproval_id());
                item.setStatus("4");
            } else {
                addApprovalHistory(tex_note, "1", item.getApproval_id());
                item.setStatus("3");
            }
            oDB.update(item);
            alertDialog.dismiss();
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

            finish();
        });

        Button neutralButton = alertDialog.getButton(AlertDialog.BUTTON_NEUTRAL);
        neutralButton.setOnClickListener(view -> {
            String tex_note = et_note.getText().toString();
            // Rejection needs a written reason; approval does not.
            if (tex_note.isEmpty()) {
                alertDialog("Note is empty");
                return;
            }
            List<Amrit_Approval_History> approvalRejectList = new ApprovalHistoryDB(PartRequestEntry.this).getRejectList(row_id);

            String[] items = item.getMember_id().split("\\,");
            // Same counting as approval, but over earlier rejections: the last remaining member's
            // rejection sets status "2", and earlier ones set "3".
            if (items.length - approvalRejectList.size() == 1) {
                addApprovalHistory(tex_note, "2", item.getApproval_id());
                item.setStatus("2");
            } else {
                addApprovalHistory(tex_note, "2", item.getApproval_id());
                item.setStatus("3");
            }
            oDB.update(item);
            alertDialog.dismiss();
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

            finish();
        });

    }

    /**
     * Appends one approval-history row for this request, tagged with source name "Part_Request",
     * the approval layer id and the current user, with flag "1" for approve or "2" for reject.
     */
    private void addApprovalHistory(String tex_note, String flag, String approval_id) {
        Amrit_Approval_History item = new Amrit_Approval_History();
        item.setAccount_id(sharedValue.getAccountId());
        item.setSource_id(row_id);
        item.setSource_name("Part_Request");
        item.setApproval_id(approval_id);
        item.setTeam_id(sharedValue.getUserID());
        item.setTeam_name(sharedValue.getUserName());
        item.setComment(tex_note);
        item.setStatus(flag);
        item.setCreated_date(sharedValue.getDateTime());
        new ApprovalHistoryDB(this).insert(item);
    }

    /**
     * Checks the entered quantity against the requested quantity and current stock, deducts it
     * from inventory, then marks the request as issued (status "5") with issuer and time.
     */
    private void issuePart() {
        WoPartsDB oWODB = new WoPartsDB(this);
        Amrit_WO_Parts item = oWODB.getRequestPartModel(row_id);

        String Issued_qty = et_issued.getText().toString().trim();
        if (!validation(Issued_qty, et_issued, til_issued_qty)) return;

        // Example: requested "5" and entered "6" stops here; an entry of "5" or less continues.
        if (Float.parseFloat(Issued_qty) > Float.parseFloat(item.getRequested_qty())) {
            alertDialog("Can not more than requested quantity");
            return;
        }

        PartsDB oPDB = new PartsDB(this);
        Amrit_Parts part_item = oPDB.getPartModelBySKUid(item.getSku_id());

        // The part is looked up by SKU; a record with no quantity or part number is treated as not
        // stocked.
        if (part_item.getQuantity() == null || part_item.getPart_number() == null) {
            alertDialog("Part not found in inventory");
            return;
        }

        float stared_qty = Float.parseFloat(part_item.getQuantity());
        float issued_qty = Float.parseFloat(Issued_qty);

        // Example: 10 in stock and 4 issued passes; 3 in stock and 4 issued shows the error on the
        // field and stops.
        if (stared_qty < issued_qty) {
            Toast.makeText(this, R.string.quantity_not_available, Toast.LENGTH_SHORT).show();
            et_issued.setError(getString(R.string.quantity_not_available));
            et_issued.requestFocus();
            return;
        }

        til_issued_qty.setErrorEnabled(false);

        // Inventory is reduced before the request record is updated.
        partsMinus(item.getSku_id(), Issued_qty);

        item.setIssued_qty(Issued_qty);
        item.setStatus("5");
        item.setIssued_by(sharedValue.getUserID());
        item.setIssued_date(sharedValue.getDateTime());
        oWODB.update(item);

        finish();

    }

    /**
     * Re-reads the part by SKU and stores its quantity minus qty, both parsed as decimal numbers;
     * if either parse fails, the stored quantity becomes 0.
     */
    private void partsMinus(String sku_id, String qty) {
        BigDecimal remainingPart;
        PartsDB oPartsDB = new PartsDB(this);
        Amrit_Parts Opart = oPartsDB.getPartModelBySKUid(sku_id);
        try {
            remainingPart = new BigDecimal(Opart.getQuantity().trim()).subtract(new BigDecimal(qty.trim()));
        } catch (Exception e) {
            remainingPart = BigDecimal.ZERO;
        }
        Opart.setQuantity(remainingPart.toPlainString());
        new PartsDB(this).update(Opart);
    }

    /**
     * Validates the form and writes one request record. In update mode it rewrites the stored
     * record; otherwise it inserts a new one with account, creation time, requester and status
     * "1".
     */
    private void createRequest() {
        String tex_workorder = tv_wo1.getText().toString();
        String tex_v_number = tv_wo2.getText().toString();
        String tex_v_name = tv_wo3.getText().toString();
        String tex_part_number = tv_part1.getText().toString();
        String tex_part_name = tv_part2.getText().toString();
        String tex_part_sku = tv_part3.getText().toString();
        String tex_part_life_cycle = tv_part4.getText().toString();
        String tex_part_replace_date = tv_part5.getText().toString();
        // Stores the checked radio buttons' text; setInit later compares it with "Yes".
        RadioButton radioButton1 = findViewById(radioGroup1.getCheckedRadioButtonId());
        String tex_go_to_end_life = radioButton1.getText().toString();
        RadioButton radioButton2 = findViewById(radioGroup2.getCheckedRadioButtonId());
        String tex_old_part_return = radioButton2.getText().toString();
        String tex_unit = unit.getText().toString();

        String tex_requisitoned_qty = et1.getText().toString();
        String tex_failure_hours = et2.getText().toString();
        String tex_failure_reason_comments = et3.getText().toString();
        String tex_comment = et4.getText().toString();
        String tex_approval_id = approval_id.getText().toString();
        String tex_member_id = member_id.getText().toString();

        // Checks run in order and stop at the first failure: work order, part, requested quantity,
        // then approval layer and members.
        if (tex_workorder.isEmpty()) {
            alertDialog("Select Workorder");
            return;
        }
        if (tex_part_number.isEmpty()) {
            alertDialog("Select Part");
            return;
        }

        if (!validation(tex_requisitoned_qty, et1, til1)) return;

        if (tex_approval_id.isEmpty()) {
            alertDialog("Select Approvals");
            return;
        }
        if (tex_member_id.isEmpty()) {
            alertDialog("Select Approvals");
            return;
        }

        // The tags were set by the pickers or by setInit: part cost and work order row id.
        // Example: cost "12.5" and quantity "4" give a total of 50.0, saved as "50.0".
        String tex_part_cost = tv_part1.getTag().toString();
        String tex_wo_id = tv_wo1.getTag().toString();
        float part_cost = Float.parseFloat(tex_part_cost);
        float requested_qty = Float.parseFloat(tex_requisitoned_qty);
        float total_cost = part_cost * requested_qty;

        WoPartsDB oWorkorderPartsDB = new WoPartsDB(this);
        Amrit_WO_Parts item = new Amrit_WO_Parts();
        // Update keeps the stored record's account, creation date, requester and status, and
        // overwrites only the form fields below.
        if (source.equals("update")) {
            item = oWorkorderPartsDB.getRequestPartModel(row_id);
        } else {
            item.setAccount_id(sharedValue.getAccountId());
            item.setCreated_date(sharedValue.getDateTime());
            item.setRequested_by(sharedValue.getUserID());
            item.setStatus("1");
        }

        item.setWo_id(tex_wo_id + "");
        item.setWorkorder(tex_workorder);
        item.setAsset_number(tex_v_number);
        item.setAsset_name(tex_v_name);
        item.setPart_cost(tex_part_cost);
        item.setPart_number(tex_part_number);
        item.setPart_name(tex_part_name);
        item.setSku_id(tex_part_sku);
        item.setLife_cycle(tex_part_life_cycle);
        item.setLast_replacement_date(tex_part_replace_date);
        item.setUnit(tex_unit);
        item.setTotal_cost(total_cost + "");
        item.setActual_life_achieved(tex_go_to_end_life);
        item.setOld_part_returned(tex_old_part_return);
        item.setRequested_qty(tex_requisitoned_qty);
        item.setActual_life(tex_failure_hours);
        item.setFailure_reason(tex_failure_reason_comments);
        item.setRepairing_reason(tex_comment);
        item.setApproval_id(tex_approval_id);
        item.setMember_id(tex_member_id);

        if (source.equals("update"))
            oWorkorderPartsDB.update(item);
        else
            oWorkorderPartsDB.insert(item);
        finish();
    }

    /**
     * Searchable list of approval layers; a tap copies the layer id and its team ids into
     * approval_id and member_id and closes the dialog.
     */
    private void approvalLayerSelectDialog() {
        MaterialAlertDialogBuilder dialog = new MaterialAlertDialogBuilder(PartRequestEntry.this);
        dialog.setCancelable(false);
        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.search_dialog_layout, null);
        dialog.setView(dialogView);

        TextView spinerTitle = dialogView.findViewById(R.id.spinerTitle);
        ApprovalDB oDB = new ApprovalDB(this);
        List<Amrit_Approval> approvalList = oDB.getApprovalList();
        ApprovalAdapter approvalAdapter = new ApprovalAdapter(this, approvalList);

        spinerTitle.setText("Approval Layer");

        RecyclerView recyclerView = dialogView.findViewById(R.id.list);
        EditText editText = dialogView.findViewById(R.id.searchBox);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(PartRequestEntry.this);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setAdapter(approvalAdapter);
        recyclerView.setNestedScrollingEnabled(false);

        dialog.setNegativeButton(R.string.close, (dialog12, id) -> {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

            dialog12.dismiss();
        });
        final AlertDialog alertDialog = dialog.create();
        approvalAdapter.setClickListener(new ApprovalAdapter.ItemClickListener() {
            @Override
            public void onClick(View view, int position) {

                approval_id.setText(approvalAdapter.getItem(position).getApproval_id());
                member_id.setText(approvalAdapter.getItem(position).getTeam_id());
                alertDialog.dismiss();
            }
        });


        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

                // On deletion (count smaller than before, e.g. before 1 and count 0 for one
                // backspace) resetData runs before the filter; while typing, only the filter runs.
                if (count < before) {
                    approvalAdapter.resetData();
                }
                approvalAdapter.getFilter().filter(charSequence);
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });


        // Resize mode keeps the list visible above the keyboard while searching.
        alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        alertDialog.show();
    }

    /**
     * Lists open work orders with a search box. A tap writes the work order row id into tv_wo1's
     * tag and its number, vehicle number and vehicle name into the three work order fields.
     */
    private void woSelectDialog() {
        MaterialAlertDialogBuilder oAlertDialog = new MaterialAlertDialogBuilder(PartRequestEntry.this);
        oAlertDialog.setCancelable(false);
        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.search_dialog_layout, null);
        oAlertDialog.setView(dialogView);

        TextView spinerTitle = dialogView.findViewById(R.id.spinerTitle);
        RecyclerView recyclerView = dialogView.findViewById(R.id.list);
        EditText editText = dialogView.findViewById(R.id.searchBox);
        spinerTitle.setText("Select Workorder");
        WorkOrderDB oWODB = new WorkOrderDB(this);
        List<Amrit_Workorder> workorderList = oWODB.getOpenWorkorderList();
        WorkorderAdapter workorderAdapter = new WorkorderAdapter(this, workorderList, 5);

        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setAdapter(workorderAdapter);

        oAlertDialog.setNegativeButton(R.string.close, (dialog, id) -> {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

            dialog.dismiss();
        });
        editText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
                if (arg3 < arg2) {
                    workorderAdapter.resetData();
                }
                workorderAdapter.getFilter().filter(cs);
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

            }

            @Override
            public void afterTextChanged(Editable arg0) {

            }
        });
        // The dialog is created before the click listener is set because the listener dismisses
        // it.
        final AlertDialog alertDialog = oAlertDialog.create();

        workorderAdapter.setClickListener(new WorkorderAdapter.ItemClickListener() {
            @Override
            public void onClick(View view, int position) {
                tv_wo1.setTag(workorderAdapter.getItem(position).getmId());
                tv_wo1.setText(workorderAdapter.getItem(position).getWo_number());
                tv_wo2.setText(workorderAdapter.getItem(position).getVehicle_number());
                tv_wo3.setText(workorderAdapter.getItem(position).getVehicle_name());
                alertDialog.dismiss();
            }
        });

        alertDialog.show();
    }

    /**
     * Builds the part list from the first schedule attached to the chosen work order and lets the
     * user pick one. The pick fills the part fields from inventory and fixes the requested
     * quantity to the scheduled one.
     */
    private void schedulePartDialog() {
        String tex_wo_id = tv_wo1.getTag().toString();
        MaterialAlertDialogBuilder alertDialog2 = new MaterialAlertDialogBuilder(PartRequestEntry.this);
        alertDialog2.setCancelable(false);
        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.search_dialog_layout, null);
        alertDialog2.setView(dialogView);

        TextView spinerTitle = dialogView.findViewById(R.id.spinerTitle);

        ScheduleDB oSchedule = new ScheduleDB(PartRequestEntry.this);
        List<Amrit_Schedule> scheduleList = oSchedule.getScheduleListByWO(tex_wo_id);
        List<Amrit_Parts> itemList = new ArrayList<>();

        // Only the first schedule is used; with none, or with no SKU string, the list stays empty.
        if (scheduleList.size() > 0) {
            String sku_id = scheduleList.get(0).getSku_id();
            if (sku_id != null) {
                // parallel "^"-separated lists, one entry per scheduled part
                List<String> sku_idList = ArrayUtils.toArrayList(scheduleList.get(0).getSku_id().split("\\^"));
                List<String> part_numberList = ArrayUtils.toArrayList(scheduleList.get(0).getPart_number().split("\\^"));
                List<String> part_nameList = ArrayUtils.toArrayList(scheduleList.get(0).getPart_name().split("\\^"));
                List<String> quantityList = ArrayUtils.toArrayList(scheduleList.get(0).getQuantity().split("\\^"));
                List<String> unitList = ArrayUtils.toArrayList(scheduleList.get(0).getUnit().split("\\^"));

                // Entry i of every list forms one part, so the other lists need at least as many
                // entries as the SKU list. Example: SKUs "A^B" and quantities "2^5" give two rows,
                // A with 2 and B with 5.
                for (int i = 0; i < sku_idList.size(); i++) {
                    Amrit_Parts item = new Amrit_Parts(sku_idList.get(i), part_numberList.get(i), part_nameList.get(i), quantityList.get(i), unitList.get(i));
                    itemList.add(item);
                }
            }
        }

        SchedulePartAdapter mAdapter = new SchedulePartAdapter(PartRequestEntry.this, itemList);

        spinerTitle.setText("Part List");

        RecyclerView recyclerView = dialogView.findViewById(R.id.list);
        EditText editText = dialogView.findViewById(R.id.searchBox);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(PartRequestEntry.this);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setAdapter(mAdapter);
        recyclerView.setNestedScrollingEnabled(false);

        alertDialog2.setNegativeButton(R.string.close, (dialog, id) -> {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

            dialog.dismiss();
        });
        final AlertDialog alertDialog = alertDialog2.create();
        mAdapter.setClickListener(new SchedulePartAdapter.ItemClickListener() {
            @Override
            public void onClick(View view, int position) {

                String sku_id = mAdapter.getItem(position).getSku_id();
                PartsDB oDB = new PartsDB(PartRequestEntry.this);
                Amrit_Parts parts_item = oDB.getPartModelBySkuID(sku_id);

                // The scheduled SKU must exist in inventory with a part number; otherwise nothing
                // is filled and the dialog stays open.
                if (parts_item.getPart_number() == null || parts_item.getPart_number().isEmpty()) {
                    alertDialog("Part not available in inventory");
                    return;
                }

                tv_part1.setTag(parts_item.getAmount() + "");
                tv_part1.setText(parts_item.getPart_number() + "");
                tv_part2.setText(parts_item.getPart_name() + "");
                tv_part3.setText(parts_item.getSku_id() + "");
                tv_part4.setText(parts_item.getLife_cycle() + "");
                unit.setText(parts_item.getUnit() + "");
                // The scheduled quantity is copied and the field locked; picking through PartsList
                // unlocks it again.
                et1.setText(mAdapter.getItem(position).getQuantity() + "");
                et1.setEnabled(false);
                // The lookup is keyed by the asset number in tv_wo2 and the part number. The first
                // returned row's creation date becomes the last replacement date; with no rows,
                // tv_part5 keeps its previous text.
                String asset_number = tv_wo2.getText().toString();
                WoPartsDB oWorkorderPartsDB = new WoPartsDB(PartRequestEntry.this);
                List<Amrit_WO_Parts> usedPartList = oWorkorderPartsDB.getLatsUsedPart(asset_number, parts_item.getPart_number());

                if (usedPartList.size() > 0) {
                    tv_part5.setText(usedPartList.get(0).getCreated_date() + "");
                }

                alertDialog.dismiss();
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
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

            }

            @Override
            public void afterTextChanged(Editable arg0) {

            }
        });

        alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        alertDialog.show();

    }

    /**
     * Handles a pick from PartsList: the part id comes back in the "id" extra, the part fields are
     * refilled from inventory, and the requested quantity is cleared and made editable.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a result code of 302 is handled; any other result leaves the form unchanged.
        if (resultCode == 302) {
            String part_id = data.getStringExtra("id");
            PartsDB oPartsDB = new PartsDB(this);
            Amrit_Parts item = oPartsDB.getPartsByID(part_id);
            tv_part1.setTag(item.getAmount() + "");
            tv_part1.setText(item.getPart_number() + "");
            tv_part2.setText(item.getPart_name() + "");
            tv_part3.setText(item.getSku_id() + "");
            tv_part4.setText(item.getLife_cycle() + "");
            unit.setText(item.getUnit() + "");
            et1.setText("" + "");
            et1.setEnabled(true);

            String asset_number = tv_wo2.getText().toString();
            WoPartsDB oWorkorderPartsDB = new WoPartsDB(this);
            List<Amrit_WO_Parts> usedPartList = oWorkorderPartsDB.getLatsUsedPart(asset_number, item.getPart_number());

            if (usedPartList.size() > 0) {
                tv_part5.setText(usedPartList.get(0).getCreated_date() + "");
            }

        }
    }


    /**
     * Shows the message in a one-button alert; every validation failure on this screen goes
     * through it.
     */
    private void alertDialog(String msg) {
        MaterialAlertDialogBuilder alertDialog = new MaterialAlertDialogBuilder(PartRequestEntry.this);
        alertDialog.setMessage(msg);
        alertDialog.setTitle(R.string.alert);
        alertDialog.setIcon(R.drawable.ic_failed_alert);
        alertDialog.setPositiveButton(getString(R.string.ok), (dialog, which) -> {
            dialog.dismiss();
        });
        alertDialog.show();
    }

    /**
     * Required-field check: blank or whitespace-only text sets the "required" error on the layout
     * and focuses the field; otherwise the layout's error is cleared.
     */
    private boolean validation(String text, TextInputEditText editText, TextInputLayout tinput) {
        if (text.trim().isEmpty()) {
            tinput.setError(getString(R.string.required));
            editText.requestFocus();
            return false;
        }
        tinput.setErrorEnabled(false);
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);

    }


}
