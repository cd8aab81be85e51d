/*
 * Edits one inspection item stored through ChecklistDB3. In update mode it loads the item by the
 * "id" extra, fills the form and splits the stored range back into min and max. In insert mode it
 * builds a new Amrit_Checklist3 from the saved account id and the template_id and section_id
 * extras. The answer-type spinner shows the range fields only for the number type. saveItem checks
 * the form, copies it into the shared item field, writes it and returns RESULT_OK so the caller
 * can refresh.
 */
package com.sylanex.ifactory.inspection_form;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.sylanex.ifactory.R;
import com.sylanex.ifactory.database.ChecklistDB3;
import com.sylanex.ifactory.util.BaseActivity;
import com.sylanex.ifactory.util.SharedValue;

/**
 * Adds ("type" insert) or edits ("type" update, "id") one item of a form section: its text,
 * answer type (data_type 1 to 6), "min-max" range for numbers, required flag and instruction.
 */
public class Item_Activity extends BaseActivity {

    EditText et_item, et_min, et_max, et_instruction;
    Spinner sp_answer_type;
    LinearLayout range_layout;
    CheckBox chk_required;
    /**
     * The item being edited. onCreate loads or creates it, and both saveItem and the delete button
     * read it later, so it has to be set before either runs.
     */
    Amrit_Checklist3 item;
    /**
     * The "type" extra; any value other than "update", null included, is treated as an insert.
     */
    String type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.item_activity);
        setTitle(R.string.inspection_item);

        et_item = findViewById(R.id.et_item);
        et_min = findViewById(R.id.et_min);
        et_max = findViewById(R.id.et_max);
        et_instruction = findViewById(R.id.et_instruction);
        sp_answer_type = findViewById(R.id.sp_answer_type);
        range_layout = findViewById(R.id.range_layout);
        chk_required = findViewById(R.id.chk_required);
        Button btn_save = findViewById(R.id.btn_save_item);
        Button btn_cancel = findViewById(R.id.btn_cancel_item);
        Button btn_delete = findViewById(R.id.btn_delete_item);

        type = getIntent().getStringExtra("type");
        String template_id = getIntent().getStringExtra("template_id");
        String section_id = getIntent().getStringExtra("section_id");

        if ("update".equals(type)) {
            item = new ChecklistDB3(this).getChecklistModel(getIntent().getStringExtra("id"));
            et_item.setText(item.getChecklist());
            et_instruction.setText(item.getInstruction());
            // Required is stored as "1" or "0"; any other value, null included, shows the box
            // unchecked.
            chk_required.setChecked("1".equals(item.getRequired()));
            // Answer types are stored as "1" to "6", the spinner positions are 0 to 5.
            try {
                sp_answer_type.setSelection(Integer.parseInt(item.getData_type()) - 1);
            } catch (Exception e) {
                // A missing or non-numeric data type falls back to the first answer type.
                sp_answer_type.setSelection(0);
            }
            String range = item.getRange();
            // The separator is the first dash after the first character, so a negative minimum keeps its sign.
            int sep = range == null ? -1 : range.indexOf("-", 1);
            // Example: "-5-10" gives sep 2, so min is "-5" and max is "10". A null range, or one
            // with no dash after its first character, leaves both fields empty.
            if (sep > 0) {
                et_min.setText(range.substring(0, sep));
                et_max.setText(range.substring(sep + 1));
            }
        } else {
            // A new item goes to the end of its section.
            item = new Amrit_Checklist3();
            // The "" + prefix turns a missing value into the text "null" rather than a null
            // reference; the template and section extras behave the same way.
            item.setAccount_id("" + new SharedValue(this).getValue("account_id", null));
            item.setGroup_id("" + template_id);
            item.setSubgroup_id("" + section_id);
            // Example: a section that already holds 4 items gives the new item sort order 5.
            item.setSort_order(new ChecklistDB3(this).getChecklist(template_id, section_id).size() + 1);
            item.setInstruction_link("");
            // Delete is hidden because an unsaved item has no stored row to remove.
            btn_delete.setVisibility(View.GONE);
        }

        sp_answer_type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Only the number type (position 3, data_type "4") has a range.
                range_layout.setVisibility(position == 3 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        btn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveItem();
            }
        });

        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        btn_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new MaterialAlertDialogBuilder(Item_Activity.this)
                        .setTitle(R.string.delete)
                        .setMessage(R.string.delete_confirm)
                        .setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Deletes by the loaded item's id; the button is reachable only in
                                // update mode because inserts hide it.
                                new ChecklistDB3(Item_Activity.this).delete(item.getmId());
                                Toast.makeText(Item_Activity.this, R.string.deleted, Toast.LENGTH_SHORT).show();
                                // RESULT_OK after a delete lets the caller treat it like a save
                                // and reload its list.
                                setResult(RESULT_OK);
                                finish();
                            }
                        })
                        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .show();
            }
        });
    }

    private void saveItem() {
        String checklist = et_item.getText().toString().trim();
        // Empty or whitespace-only text blocks the save and puts an error on the field.
        if (checklist.isEmpty()) {
            et_item.setError(getString(R.string.insp_item_empty));
            et_item.requestFocus();
            return;
        }
        // Spinner positions 0 to 5 become data types "1" to "6".
        String data_type = "" + (sp_answer_type.getSelectedItemPosition() + 1);
        String range = "";
        if (data_type.equals("4")) {
            String min = et_min.getText().toString().trim();
            String max = et_max.getText().toString().trim();
            boolean valid;
            try {
                // Both bounds must parse as floats, and min may equal max. For example, min "10"
                // with max "5" fails, and so does an empty field, because parsing "" throws.
                valid = Float.parseFloat(min) <= Float.parseFloat(max);
            } catch (NumberFormatException e) {
                valid = false;
            }
            if (!valid) {
                Toast.makeText(this, R.string.insp_range_needed, Toast.LENGTH_SHORT).show();
                return;
            }
            // Joined with a dash, which the search in onCreate splits back; "-5" and "-2" give
            // "-5--2", and that splits again at index 2.
            range = min + "-" + max;
        }

        item.setChecklist(checklist);
        item.setData_type(data_type);
        // Types other than number save an empty range, which clears any range the item had before.
        item.setRange(range);
        item.setRequired(chk_required.isChecked() ? "1" : "0");
        item.setInstruction(et_instruction.getText().toString().trim());

        ChecklistDB3 checklistDB3 = new ChecklistDB3(this);
        // The same item object is passed to update or insert, depending on the launch type.
        if ("update".equals(type)) {
            checklistDB3.update(item);
        } else {
            checklistDB3.insert(item);
        }
        setResult(RESULT_OK);
        finish();
    }
}
