/*
 * One form serves four modes: onCreate picks the mode from the intent, fills the widgets from the
 * stored row through initUpdate when a row is given, and makes visible just the button of that
 * mode. The insert and update handlers pass the form through readForm, which checks the required
 * fields before copying them into a sample, then write through SampleDB and close the screen;
 * receiving skips the form and changes only status and receiver fields. The fields source, row_id
 * and shared are set during onCreate and read later by the click handlers, so a handler that loads
 * by row_id relies on initUpdate having run first.
 */
package com.sylanex.ifactory.lims.sample;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.sylanex.ifactory.R;
import com.sylanex.ifactory.util.BaseActivity;
import com.sylanex.ifactory.util.SharedValue;

import java.util.Arrays;
import java.util.List;

/**
 * Collects, edits, re-collects and receives a general (non-fuel) sample, choosing the mode from
 * the "source" extra: "update", "re_collection" and "receiving" work on the row given by "row_id",
 * any other value collects a new sample.
 */
public class AddUpdateSample extends BaseActivity {
    /**
     * source keeps the raw extra for later checks in funInsert; row_id is filled only by
     * initUpdate and stays null for a plain new sample.
     */
    String source, row_id, account_id;
    SharedValue shared;
    TextView tv_id, link_tv_id;
    Spinner sp_source_type, sp_sample_type, sp_mines_location;
    TextInputEditText et1, et2, et3, et4;
    TextInputLayout til2, til3, til4;
    LinearLayout section_receiving;
    CheckBox chk;
    Button btnInsert, btnUpdate, btnReceived;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sample_add_update);
        ActionBar actionbar = getSupportActionBar();
        actionbar.setDisplayHomeAsUpEnabled(true);
        actionbar.setHomeButtonEnabled(true);

        shared = new SharedValue(this);
        // Read once here; funInsert stamps every new sample with it.
        account_id = shared.getAccountId();

        tv_id = findViewById(R.id.tv_id);
        link_tv_id = findViewById(R.id.link_tv_id);
        sp_source_type = findViewById(R.id.sp_source_type);
        sp_sample_type = findViewById(R.id.sp_sample_type);
        sp_mines_location = findViewById(R.id.sp_mines_location);
        et1 = findViewById(R.id.et1);
        et2 = findViewById(R.id.et2);
        et3 = findViewById(R.id.et3);
        et4 = findViewById(R.id.et4);
        til2 = findViewById(R.id.til2);
        til3 = findViewById(R.id.til3);
        til4 = findViewById(R.id.til4);
        section_receiving = findViewById(R.id.section_receiving);
        chk = findViewById(R.id.chk);
        btnInsert = findViewById(R.id.btnInsert);
        btnUpdate = findViewById(R.id.btnUpdate);
        btnReceived = findViewById(R.id.btnReceived);

        // The free-text location is asked for only when the location "Other" is chosen.
        sp_mines_location.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // et2 keeps its text when til2 is hidden; readForm then stores an empty other
                // location instead.
                if (sp_mines_location.getSelectedItem().toString().equals("Other")) {
                    til2.setVisibility(View.VISIBLE);
                } else {
                    til2.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // A missing or unknown source falls through to the plain new-sample branch.
        source = getIntent().getStringExtra("source");
        if (source != null && source.equals("update")) {
            actionbar.setTitle("Update Sample");
            btnUpdate.setVisibility(View.VISIBLE);
            initUpdate();
        } else if (source != null && source.equals("receiving")) {
            actionbar.setTitle("Sample Receiving");
            section_receiving.setVisibility(View.VISIBLE);
            btnReceived.setVisibility(View.VISIBLE);
            // Receiving loads the row and then locks every input, remark included, so the checkbox
            // and the received button are what remain for the user.
            initUpdate();
            setCollectionEnabled(false);
            et3.setEnabled(false);
            et4.setEnabled(false);
            et1.setEnabled(false);
        } else {
            actionbar.setTitle("New Sample");
            // A re-collection starts a new sample from the old one; its id is shown in link_tv_id.
            if (source != null && source.equals("re_collection")) {
                actionbar.setTitle("Sample Recollection");
                // Order matters here: initUpdate puts the old sample id into tv_id, it is copied
                // to link_tv_id, and only then is tv_id overwritten with the new id below. The
                // sample number stays editable, and the remark is cleared so the new sample starts
                // without the old one.
                initUpdate();
                link_tv_id.setVisibility(View.VISIBLE);
                link_tv_id.setText(tv_id.getText().toString());
                setCollectionEnabled(false);
                et3.setEnabled(false);
                et1.setText("");
            }
            // The new id is the current time in whole seconds, e.g. 1234567890 ms gives "1234567".
            tv_id.setText(Long.toString(System.currentTimeMillis() / 1000));
            btnInsert.setVisibility(View.VISIBLE);
        }

        // All three listeners are set in every mode; which action is reachable depends only on
        // which button onCreate made visible.
        btnInsert.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                funInsert();
            }
        });
        btnUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                funUpdate();
            }
        });
        btnReceived.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                funSampleReceiving();
            }
        });
    }

    /**
     * Covers the source, type and location inputs; callers lock pile number, sample number and
     * remark separately as each mode needs.
     */
    private void setCollectionEnabled(boolean enabled) {
        sp_source_type.setEnabled(enabled);
        sp_sample_type.setEnabled(enabled);
        sp_mines_location.setEnabled(enabled);
        et2.setEnabled(enabled);
    }

    private void initUpdate() {
        // The row id is read from the intent again on each call and kept in the field for the save
        // handlers.
        row_id = getIntent().getStringExtra("row_id");
        SampleDB db = new SampleDB(this);
        Amrit_Sample sample = db.getSampleByID(row_id);
        tv_id.setText(sample.getSample_id());
        // Stored values are text, so each spinner is positioned by looking the text up in its
        // string array; the location uses the fuel_location array.
        List<String> source_type = Arrays.asList(getResources().getStringArray(R.array.source_type));
        sp_source_type.setSelection(source_type.indexOf(sample.getSource_type()));
        List<String> stype = Arrays.asList(getResources().getStringArray(R.array.sample_type));
        sp_sample_type.setSelection(stype.indexOf(sample.getSample_type()));
        List<String> location = Arrays.asList(getResources().getStringArray(R.array.fuel_location));
        sp_mines_location.setSelection(location.indexOf(sample.getMines_location()));
        et1.setText(sample.getRemark());
        et2.setText(sample.getOther_location());
        et3.setText(sample.getPile_number());
        et4.setText(sample.getSample_number());
    }

    /**
     * Puts the form into the sample; sample_type_index is the 1-based position of the sample
     * type, which picks the reading fields of the QC task form.
     */
    private boolean readForm(Amrit_Sample sample) {
        // Checks run in the order other location (only for "Other"), pile number, sample number;
        // the first empty one stops here before anything is written, so a failed check leaves the
        // passed sample untouched and nothing gets saved.
        String mines_location = sp_mines_location.getSelectedItem().toString();
        String other_location = et2.getText().toString();
        String pile_number = et3.getText().toString();
        String sample_number = et4.getText().toString();

        if (mines_location.equals("Other") && !validate(other_location, et2, til2)) {
            return false;
        }
        if (!validate(pile_number, et3, til3)) {
            return false;
        }
        if (!validate(sample_number, et4, til4)) {
            return false;
        }
        sample.setSource_type(sp_source_type.getSelectedItem().toString());
        sample.setSample_type(sp_sample_type.getSelectedItem().toString());
        // For example the third sample type, at position 2, is stored as "3".
        sample.setSample_type_index("" + (sp_sample_type.getSelectedItemPosition() + 1));
        sample.setMines_location(mines_location);
        // Drops any text left in the hidden other-location field.
        sample.setOther_location(mines_location.equals("Other") ? other_location : "");
        sample.setPile_number(pile_number);
        sample.setSample_number(sample_number);
        // The remark is optional and is stored as typed.
        sample.setRemark(et1.getText().toString());
        return true;
    }

    /**
     * A new sample starts at status "2"; a re-collection is saved as "5" and linked both ways to
     * the sample it replaces.
     */
    private void funInsert() {
        // tv_id holds the seconds-based id set in onCreate, for both new samples and
        // re-collections.
        String sample_id = tv_id.getText().toString();
        Amrit_Sample sample = new Amrit_Sample();
        if (!readForm(sample)) {
            return;
        }
        sample.setAccount_id(account_id);
        sample.setSample_id(sample_id);
        sample.setStatus("2");
        SampleDB db = new SampleDB(this);
        // The old row is loaded again by row_id, which initUpdate set during onCreate, and is
        // written back with its link before the new row is inserted.
        if (source != null && source.equals("re_collection")) {
            Amrit_Sample old_sample = db.getSampleByID(row_id);
            sample.setLink_sample_id(old_sample.getSample_id());
            old_sample.setLink_sample_id(sample_id);
            db.update(old_sample);
            sample.setStatus("5");
        }
        sample.setCreated_date(shared.getDateTime());
        sample.setCreated_by(shared.getUserID());
        // The fuel flag is set only here; funUpdate keeps whatever flag the stored row has.
        sample.setFuel_flag("0");
        db.insert(sample);
        finish();
    }

    private void funUpdate() {
        SampleDB db = new SampleDB(this);
        // Editing the loaded row in place keeps every field readForm does not set, such as status,
        // creator, links and account, at its stored value.
        Amrit_Sample sample = db.getSampleByID(row_id);
        if (!readForm(sample)) {
            return;
        }
        db.update(sample);
        finish();
    }

    /**
     * Receiving sets status "3" and records who received the sample and when; nothing is saved
     * unless the checkbox is ticked.
     */
    private void funSampleReceiving() {
        if (chk.isChecked()) {
            SampleDB db = new SampleDB(this);
            // The form is not read, so only status and the two receiver fields change on the
            // stored row.
            Amrit_Sample sample = db.getSampleByID(row_id);
            sample.setStatus("3");
            sample.setReceived_by(shared.getUserID());
            sample.setReceived_date(shared.getDateTime());
            db.update(sample);
            finish();
        } else {
            // Nothing is written and the screen stays open until the box is ticked.
            alertDialog("Please checked checkbox for received");
        }
    }

    private boolean validate(String field, EditText et, TextInputLayout til) {
        // Whitespace-only input counts as empty, but readForm stores the untrimmed text when the
        // check passes.
        if (field.trim().isEmpty()) {
            til.setError(getString(R.string.required));
            et.requestFocus();
            return false;
        }
        // Turning the error off removes one left by an earlier failed save.
        til.setErrorEnabled(false);
        return true;
    }

    private void alertDialog(String msg) {
        MaterialAlertDialogBuilder alert_dialog = new MaterialAlertDialogBuilder(this);
        alert_dialog.setMessage(msg);
        alert_dialog.setTitle(R.string.alert);
        alert_dialog.setIcon(R.drawable.ic_failed_alert);
        alert_dialog.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alert_dialog.show();
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // The up arrow closes the screen without saving.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
