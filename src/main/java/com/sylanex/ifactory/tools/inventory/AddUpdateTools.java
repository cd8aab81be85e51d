/*
 * Screen that either creates a new tool record or edits an existing one, chosen by the "source"
 * extra. With "update", it loads the record named by "row_id" into eight text fields, locks the
 * serial field and shows the update button; otherwise it shows the insert button. The barcode icon
 * opens a scanner and the vehicle icon opens a vehicle picker, and onActivityResult writes their
 * replies into the barcode and linked-vehicle fields. Insert requires a non-empty serial number
 * that is not already stored, plus a name and a quantity; update requires only the name and
 * quantity. Both paths save through ToolsDB and then close the screen.
 */
package com.sylanex.ifactory.tools.inventory;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.sylanex.ifactory.R;
import com.sylanex.ifactory.database.ToolsDB;
import com.sylanex.ifactory.database.VehicleDB;
import com.sylanex.ifactory.util.BaseActivity;
import com.sylanex.ifactory.util.SharedValue;
import com.sylanex.ifactory.util.barcode.BarcodeCaptureActivity;
import com.sylanex.ifactory.vehicle.Amrit_Asset;
import com.sylanex.ifactory.vehicle.VehicleList;

import java.util.List;

public class AddUpdateTools extends BaseActivity {

    /**
     * The eight fields map in order to serial number, tool name, quantity, description, tool type,
     * manufacturer, barcode and linked vehicle, the same order that the load, insert and update
     * paths use.
     */
    TextInputEditText et1, et2, et3, et4, et5, et6, et7, et8;
    /**
     * Each layout wraps the field with the same number and is where that field's validation error
     * is shown.
     */
    TextInputLayout til1, til2, til3, til4, til5, til6, til7, til8;

    Button btnInsert, btnUpdate;
    ImageView bar_code, select_vehicle;

    /**
     * source selects add or update mode; row_id is the key passed to ToolsDB.getToolsByID when
     * source is "update".
     */
    String source, row_id;

    SharedValue shared;
    /**
     * Read in onCreate with a null default and stamped only on newly inserted tools; updates keep
     * whatever account id the stored record already has.
     */
    String account_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tools_add_update);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);


        shared = new SharedValue(this);
        account_id = shared.getValue("account_id", null);

        til1 = findViewById(R.id.til1);
        til2 = findViewById(R.id.til2);
        til3 = findViewById(R.id.til3);
        til4 = findViewById(R.id.til4);
        til5 = findViewById(R.id.til5);
        til6 = findViewById(R.id.til6);
        til7 = findViewById(R.id.til7);
        til8 = findViewById(R.id.til8);

        et1 = findViewById(R.id.et1);
        et2 = findViewById(R.id.et2);
        et3 = findViewById(R.id.et3);
        et4 = findViewById(R.id.et4);
        et5 = findViewById(R.id.et5);
        et6 = findViewById(R.id.et6);
        et7 = findViewById(R.id.et7);
        et8 = findViewById(R.id.et8);
        select_vehicle = findViewById(R.id.select_vehicle);

        bar_code = findViewById(R.id.bar_code);
        btnInsert = findViewById(R.id.btnInsert);
        btnUpdate = findViewById(R.id.btnUpdate);

        row_id = getIntent().getStringExtra("row_id");
        source = getIntent().getStringExtra("source");


        // The null check comes first, so a launch without a "source" extra falls to add mode
        // instead of throwing on equals.
        if (source != null && source.equals("update")) {
            actionBar.setTitle("Update Tool");
            btnInsert.setVisibility(View.GONE);
            btnUpdate.setVisibility(View.VISIBLE);
            ToolsDB db = new ToolsDB(this);
            Amrit_Tools tools = db.getToolsByID(row_id);
            // The serial number is read-only in update mode; funUpdateTool writes it back without
            // the uniqueness check that insert applies, so the lock keeps the stored value
            // unchanged.
            et1.setEnabled(false);

            et1.setText(tools.getSerial_number());
            et2.setText(tools.getTool_name());
            // Quantity is held as text in Amrit_Tools, so it is shown exactly as stored, with no
            // number formatting.
            et3.setText(tools.getQuantity());
            et4.setText(tools.getDescription());
            et5.setText(tools.getTool_type());
            et6.setText(tools.getManufacture());
            et7.setText(tools.getBarcode());
            et8.setText(tools.getLinked_vehicle());

        } else {
            actionBar.setTitle("Add Tool");
        }

        bar_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                scanBarCode();

            }
        });
        select_vehicle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picker is told to run in selection mode through the "select" extra and is
                // started under code 301; its reply is handled at the top of onActivityResult.
                Intent intent = new Intent(AddUpdateTools.this, VehicleList.class);
                Intent i = new Intent(intent);
                i.putExtra("select", "select");
                AddUpdateTools.this.startActivityForResult(i, 301);
            }
        });

        btnInsert.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                funInsertTool();
            }
        });

        btnUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                funUpdateTool();
            }
        });


    }


    /**
     * Reads all eight fields and stops at the first failing check (serial, then name, then
     * quantity), leaving focus and the error on that field. It then builds a new record with the
     * current account id, the date-time from SharedValue and status "1", inserts it and closes the
     * screen. Description, type, manufacturer, barcode and linked vehicle may be left empty.
     */
    private void funInsertTool() {
        String f1 = et1.getText().toString();
        String f2 = et2.getText().toString();
        String f3 = et3.getText().toString();
        String f4 = et4.getText().toString();
        String f5 = et5.getText().toString();
        String f6 = et6.getText().toString();
        String f7 = et7.getText().toString();
        String f8 = et8.getText().toString();

        if (!validateItemNumber(f1, et1, til1))
            return;

        if (!validate(f2, et2, til2))
            return;

        if (!validate(f3, et3, til3))
            return;


        Amrit_Tools tool = new Amrit_Tools();
        tool.setAccount_id(account_id);
        tool.setSerial_number(f1);
        tool.setTool_name(f2);
        tool.setQuantity(f3);
        tool.setDescription(f4);
        tool.setTool_type(f5);
        tool.setManufacture(f6);
        tool.setBarcode(f7);
        tool.setLinked_vehicle(f8);
        tool.setCreated_date(shared.getDateTime());
        tool.setStatus("1");

        ToolsDB tdb = new ToolsDB(this);
        tdb.insert(tool);

        // The screen closes only after a successful insert, so any failed check leaves the form
        // open with its error showing.
        finish();
    }

    /**
     * Re-reads the stored record by row_id, overwrites only the eight form values and saves it
     * with update. Fields not on the form, such as account id, created date and status, therefore
     * keep their stored values.
     */
    private void funUpdateTool() {
        String f1 = et1.getText().toString();
        String f2 = et2.getText().toString();
        String f3 = et3.getText().toString();
        String f4 = et4.getText().toString();
        String f5 = et5.getText().toString();
        String f6 = et6.getText().toString();
        String f7 = et7.getText().toString();
        String f8 = et8.getText().toString();


        if (!validate(f2, et2, til2))
            return;

        if (!validate(f3, et3, til3))
            return;


        ToolsDB tdb = new ToolsDB(this);
        Amrit_Tools tool = tdb.getToolsByID(row_id);
        tool.setSerial_number(f1);
        tool.setTool_name(f2);
        tool.setQuantity(f3);
        tool.setDescription(f4);
        tool.setTool_type(f5);
        tool.setManufacture(f6);
        tool.setBarcode(f7);
        tool.setLinked_vehicle(f8);


        ToolsDB tdb1 = new ToolsDB(this);
        tdb1.update(tool);

        finish();
    }

    /**
     * An empty or whitespace-only serial gets the required error; if getToolsListByNumber returns
     * any tool for the text, the already-exists error is shown instead. Otherwise the error is
     * cleared and the check passes. The lookup runs before the empty check, so it also runs for a
     * blank value.
     */
    private boolean validateItemNumber(String f1, EditText et, TextInputLayout til) {
        ToolsDB tdb = new ToolsDB(this);
        List<Amrit_Tools> tlist = tdb.getToolsListByNumber(f1);

        if (f1.trim().isEmpty()) {
            til.setError(getString(R.string.required));
            et.requestFocus();
            return false;
        } else {
            if (tlist.size() > 0) {
                til.setError(getString(R.string.toolExist));
                et.requestFocus();
                return false;
            } else {
                // setErrorEnabled(false) removes a message left by an earlier failed attempt and
                // collapses the space reserved for it.
                til.setErrorEnabled(false);
                return true;
            }
        }
    }

    /**
     * Shared required-field rule: a value that is empty after trimming, e.g. "   ", sets the
     * required error on the layout and moves focus to the field; anything else clears the error
     * and passes.
     */
    private boolean validate(String f1, EditText et, TextInputLayout til) {
        if (f1.trim().isEmpty()) {
            til.setError(getString(R.string.required));
            et.requestFocus();
            return false;

        } else {
            til.setErrorEnabled(false);
            return true;
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The vehicle picker's reply is recognised by result code 301. The returned "id" is looked
        // up in VehicleDB, and the asset number of the first match is written into the
        // linked-vehicle field.
        if (resultCode == 301) {
            String vid = data.getStringExtra("id");
            VehicleDB vdb = new VehicleDB(this);
            List<Amrit_Asset> mlist = vdb.getVehicle(vid);
            et8.setText(mlist.get(0).getAsset_number());
        }


        // 9001: barcode scan request
        if (requestCode == 9001) {
            // The scan result is accepted only with result code SUCCESS and a non-null
            // intent carrying "barcode"; every other outcome shows the scan-failed message.
            if (resultCode == CommonStatusCodes.SUCCESS) {
                if (data != null) {
                    String s1 = data.getStringExtra("barcode");
                    et7.setText(s1);

                } else {
                    Toast.makeText(this, R.string.barCodeFailed, Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(this, R.string.barCodeFailed, Toast.LENGTH_SHORT).show();
            }
        }
    }


    /**
     * Shows a message in an alert that the OK button only dismisses, using the failure icon;
     * successAlertDialog differs only in its icon.
     */
    private void alertDialog(String msg) {
        MaterialAlertDialogBuilder alertDialogBuilder = new MaterialAlertDialogBuilder(this);
        alertDialogBuilder.setMessage(msg);
        alertDialogBuilder.setTitle(R.string.alert);
        alertDialogBuilder.setIcon(R.drawable.ic_failed_alert);
        alertDialogBuilder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });

        alertDialogBuilder.show();
    }

    private void successAlertDialog(String msg) {
        MaterialAlertDialogBuilder alertDialogBuilder = new MaterialAlertDialogBuilder(this);
        alertDialogBuilder.setMessage(msg);
        alertDialogBuilder.setTitle(R.string.alert);
        alertDialogBuilder.setIcon(R.drawable.ic_success_alert);
        alertDialogBuilder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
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
        // Inflates the shared menu resource; returning true makes the menu visible.
        getMenuInflater().inflate(R.menu.menu, menu);
        return true;

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow (android.R.id.home) closes this screen; any other item is passed
        // to the base class.
        switch (item.getItemId()) {
            case android.R.id.home:
                this.finish();
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);

    }

    /**
     * Applies the same required-field rule as validate, typed to TextInputEditText;
     * validationNumber below applies the identical rule.
     */
    private boolean validationString(String s1, TextInputEditText et, TextInputLayout til) {
        if (s1.trim().isEmpty()) {
            til.setError(getString(R.string.required));
            et.requestFocus();
            return false;
        } else {
            til.setErrorEnabled(false);
            return true;
        }
    }

    private boolean validationNumber(String s1, TextInputEditText et, TextInputLayout til) {
        if (s1.trim().isEmpty()) {
            til.setError(getString(R.string.required));
            et.requestFocus();
            return false;
        } else {
            til.setErrorEnabled(false);
            return true;
        }
    }

    /**
     * Opens the barcode capture screen under request code 9001; onActivityResult writes the
     * "barcode" extra it returns into the barcode field.
     */
    private void scanBarCode() {

        Intent intent = new Intent(this, BarcodeCaptureActivity.class);

        startActivityForResult(intent, 9001);

    }


}
