/*
 * Form screen that creates a new part or edits an existing one, chosen by the "update" and "id"
 * intent extras. In update mode the stored part is loaded into the fields, the number field is
 * locked and the save button is swapped for the update button. A barcode scan fills the number
 * field and, when the database already holds a part with that code, switches the form into update
 * mode in the same way. Save checks the inputs, builds a new part with a generated SKU and inserts
 * it; update reloads the stored part by id, applies the edited fields and writes it back. Both
 * update paths leave the loaded part in mList, which update() depends on.
 */
package com.sylanex.ifactory.parts;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.textfield.TextInputLayout;
import com.sylanex.ifactory.R;
import com.sylanex.ifactory.database.PartsDB;
import com.sylanex.ifactory.util.BaseActivity;
import com.sylanex.ifactory.util.barcode.BarcodeCaptureActivity;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class PartsEntry extends BaseActivity {

    /**
     * Request code that ties the scanner's result back to this screen in onActivityResult.
     */
    private static final int RC_BARCODE_CAPTURE = 9001;

    EditText et1, et2, et3, et4, et5, et6, et7, et8, et9;
    Button saveBtn, updateBtn;
    TextInputLayout til1, til2, til3, til4, til5, til6, til7, til9;
    Spinner sp_unit;
    /**
     * Holds the "update" intent extra and is set to "update" when a scan finds an existing part.
     */
    String update;
    /**
     * Parts loaded for editing; update() reads its first element, so it must be filled before the
     * update button can be used.
     */
    List<Amrit_Parts> mList;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.parts_entry);

        ActionBar mActionBar = getSupportActionBar();
        mActionBar.setDisplayHomeAsUpEnabled(true);
        mActionBar.setHomeButtonEnabled(true);

        til1 = findViewById(R.id.til1);
        til2 = findViewById(R.id.til2);
        til3 = findViewById(R.id.til3);
        til4 = findViewById(R.id.til4);
        til5 = findViewById(R.id.til5);
        til6 = findViewById(R.id.til6);
        til7 = findViewById(R.id.til7);
        til9 = findViewById(R.id.til9);
        saveBtn = findViewById(R.id.save);
        updateBtn = findViewById(R.id.update);

        et1 = findViewById(R.id.et1);
        et2 = findViewById(R.id.et2);
        et3 = findViewById(R.id.et3);
        et4 = findViewById(R.id.et4);
        et5 = findViewById(R.id.et5);
        et6 = findViewById(R.id.et6);
        et7 = findViewById(R.id.et7);
        et8 = findViewById(R.id.et8);
        et9 = findViewById(R.id.et9);

        sp_unit = findViewById(R.id.sp_unit);


        Intent intent = getIntent();

        String id = intent.getStringExtra("id");
        update = intent.getStringExtra("update");

        // The intent is expected to carry the "update" extra; any value other than "update" leaves
        // the form in create mode with the save button.
        if (update.equals("update")) {
            saveBtn.setVisibility(View.GONE);
            til1.setEndIconVisible(false);
            updateBtn.setVisibility(View.VISIBLE);
            mList = new PartsDB(PartsEntry.this).getParts(id);
            // When no part matches the id the form stays empty but still shows only the update
            // button.
            if (mList.size() != 0) {
                // The number is locked while editing, and update() has no duplicate check, so this
                // keeps an edit from changing the number.
                et1.setEnabled(false);
                et1.setText(mList.get(0).getPart_number());
                et2.setText(mList.get(0).getPart_name());
                et3.setText(mList.get(0).getDescription());
                et4.setText(mList.get(0).getType());
                et5.setText(mList.get(0).getQuantity());
                et6.setText(mList.get(0).getAmount());
                et7.setText(mList.get(0).getSupplier());
                et8.setText(mList.get(0).getLocation());
                et9.setText(mList.get(0).getManufacturer());
                // The spinner position is found by looking up the stored unit text in the same
                // unit array resource, so the stored text has to equal one of its entries to be
                // selected.
                String[] result = getResources().getStringArray(R.array.unit);
                List<String> asList = Arrays.asList(result);
                sp_unit.setSelection(asList.indexOf(mList.get(0).getUnit()));
            }
        }

        til1.setEndIconOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scanBar();
            }
        });

        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });

        updateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                update();
            }
        });
    }

    public void scanBar() {

        Intent intent = new Intent(this, BarcodeCaptureActivity.class);
        startActivityForResult(intent, RC_BARCODE_CAPTURE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results for the scan request are handled; a cancelled or failed scan, or missing
        // data, shows a toast and leaves the form unchanged.
        if (requestCode == RC_BARCODE_CAPTURE) {

            if (resultCode == CommonStatusCodes.SUCCESS && data != null) {
                String barcodeValue = data.getStringExtra("barcode");
                et1.setText(barcodeValue);

                // The scanned value is looked up with getPartsListBySKUid; with no match the
                // scanned text stays in the number field and the form stays in create mode.
                mList = new PartsDB(PartsEntry.this).getPartsListBySKUid(barcodeValue);
                if (mList.size() > 0) {
                    // From here on the form behaves as it does when opened for editing, and mList
                    // now holds the found part for update().
                    update = "update";
                    et1.setText(mList.get(0).getPart_number());
                    et2.setText(mList.get(0).getPart_name());
                    et3.setText(mList.get(0).getDescription());
                    et4.setText(mList.get(0).getType());
                    et5.setText(mList.get(0).getQuantity());
                    et6.setText(mList.get(0).getAmount());
                    et7.setText(mList.get(0).getSupplier());
                    et8.setText(mList.get(0).getLocation());
                    et9.setText(mList.get(0).getManufacturer());
                    saveBtn.setVisibility(View.GONE);
                    til1.setEndIconVisible(false);
                    updateBtn.setVisibility(View.VISIBLE);
                    et1.setEnabled(false);

                    String[] result = getResources().getStringArray(R.array.unit);
                    List<String> asList = Arrays.asList(result);
                    sp_unit.setSelection(asList.indexOf(mList.get(0).getUnit()));
                    successAlertDialog("Parts is already available in inventory, you can update it");
                }
            } else
                Toast.makeText(PartsEntry.this, R.string.barCodeFailed, Toast.LENGTH_SHORT).show();
        }
    }

    private void save() {
        // The account id comes from the private "ifactory" preferences and may be null, which the
        // "" prefix below stores as the text "null".
        SharedPreferences sp = getSharedPreferences("ifactory", MODE_PRIVATE);
        String account_id = sp.getString("account_id", null);
        String part_number = et1.getText().toString();
        String part_name = et2.getText().toString();
        String description = et3.getText().toString();
        String type = et4.getText().toString();
        String quantity = et5.getText().toString();
        // getSelectedItem returns the spinner's entry object, and concatenation turns it into
        // text, or "null" when nothing is selected.
        String unit = "" + sp_unit.getSelectedItem();
        String amount = et6.getText().toString();
        String supplier = et7.getText().toString();
        String location = et8.getText().toString();
        String manufacturer = et9.getText().toString();

        // The timestamp is formatted before validation, so it is the time of the save attempt;
        // Locale.ENGLISH keeps month names and the AM/PM marker in English on any device.
        Calendar c = Calendar.getInstance();
        SimpleDateFormat formatter = new SimpleDateFormat("dd-MMM-yyyy hh:mm a", Locale.ENGLISH);
        String created_date = formatter.format(c.getTime());

        // Checks run in this order and stop at the first failure, which shows its error and moves
        // focus to that field; description, type, supplier and location may be blank.
        if (!validateItemNumber(part_number, et1, til1))
            return;

        if (!validation(part_name, et2, til2))
            return;

        if (!validation(quantity, et5, til5))
            return;

        if (!validation(amount, et6, til6))
            return;

        if (!validation(manufacturer, et9, til9))
            return;

        // A lone "." passes the non-empty check but is not a cost, so it is rejected separately;
        // "0.5" or "5." pass.
        if (amount.equalsIgnoreCase(".")) {
            Toast.makeText(this, R.string.please_add_cost_per_item, Toast.LENGTH_SHORT).show();
            return;
        }

        // The SKU comes from the current time in whole seconds, for example 12,345,678 ms gives
        // 12345 and the SKU "SKU12345".
        long val = System.currentTimeMillis() / 1000;
        String sku_id = Long.toString(val);

        Amrit_Parts mParts = new Amrit_Parts();
        mParts.setAccount_id("" + account_id);
        // Every part created here gets the category "General"; the form has no field for it.
        mParts.setCategory("General");
        mParts.setSku_id("SKU" + sku_id);
        mParts.setPart_number("" + part_number);
        mParts.setPart_name("" + part_name);
        mParts.setDescription("" + description);
        mParts.setQuantity("" + quantity);
        mParts.setUnit("" + unit);
        mParts.setAmount("" + amount);
        mParts.setType("" + type);
        mParts.setSupplier("" + supplier);
        mParts.setCreated_date("" + created_date);
        mParts.setLocation("" + location);
        mParts.setManufacturer("" + manufacturer);

        new PartsDB(PartsEntry.this).insert(mParts);
        // Closing the screen returns to the one that opened it right after the insert.
        finish();

    }

    private void update() {

        String part_number = et1.getText().toString();
        String part_name = et2.getText().toString();
        String description = et3.getText().toString();
        String type = et4.getText().toString();
        String quantity = et5.getText().toString();
        String unit = "" + sp_unit.getSelectedItem();
        String amount = et6.getText().toString();
        String supplier = et7.getText().toString();
        String location = et8.getText().toString();
        String manufacturer = et9.getText().toString();


        // The same checks as save() apart from the number check, since the number field is locked
        // in update mode.
        if (!validation(part_name, et2, til2))
            return;

        if (!validation(quantity, et5, til5))
            return;

        if (!validation(amount, et6, til6))
            return;

        if (!validation(manufacturer, et9, til9))
            return;

        if (amount.equalsIgnoreCase(".")) {
            Toast.makeText(this, R.string.please_add_cost_per_item, Toast.LENGTH_SHORT).show();
            return;
        }

        // Starts from the stored record looked up by the loaded part's id, so fields the form does
        // not show, such as SKU, account and created date, keep their stored values.
        Amrit_Parts mParts = new PartsDB(PartsEntry.this).getPartsByID(mList.get(0).getmId());
        mParts.setPart_number("" + part_number);
        mParts.setPart_name("" + part_name);
        mParts.setDescription("" + description);
        mParts.setQuantity("" + quantity);
        mParts.setUnit("" + unit);
        mParts.setAmount("" + amount);
        mParts.setType("" + type);
        mParts.setSupplier("" + supplier);
        mParts.setLocation("" + location);
        mParts.setManufacturer("" + manufacturer);

        new PartsDB(PartsEntry.this).update(mParts);
        finish();

    }

    /**
     * Shows an information dialog whose only button closes it; the form stays open behind it.
     */
    private void successAlertDialog(String message) {
        MaterialAlertDialogBuilder alert = new MaterialAlertDialogBuilder(this);
        alert.setMessage(message);
        alert.setTitle(R.string.information);
        alert.setIcon(R.drawable.ic_info_green);

        alert.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        alert.show();
    }

    /**
     * Rejects a blank value first and then any value for which the SKU lookup already returns a
     * part; the database query runs before the blank check, so it is made even for empty input.
     */
    private boolean validateItemNumber(String item_number, EditText mEditText, TextInputLayout ti) {


        List<Amrit_Parts> mList = new PartsDB(PartsEntry.this).getPartsListBySKUid(item_number);

        if (item_number.trim().isEmpty()) {
            ti.setError(getString(R.string.required));
            mEditText.requestFocus();
            return false;
        } else if (mList.size() > 0) {
            ti.setError(getString(R.string.PartsExist));
            mEditText.requestFocus();
            return false;
        } else {
            // Turning the error off clears any message left from an earlier failed attempt.
            ti.setErrorEnabled(false);
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // finish() after the default back handling makes sure the activity closes.
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The action bar's up arrow is handled the same way as the back button.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * A value that is empty after trimming, such as "  ", fails; the error goes on the layout and
     * focus moves to the field, otherwise the layout's error is cleared.
     */
    private boolean validation(String str, EditText field, TextInputLayout layout) {

        if (str.trim().isEmpty()) {
            layout.setError(getString(R.string.required));
            field.requestFocus();
            return false;
        } else {
            layout.setErrorEnabled(false);
        }
        return true;
    }

}
