/*
 * Collects signatures and then submits a daily inspection report. init reads the first
 * custom-field record to decide whether the two optional signature blocks appear and what they are
 * labelled, and resolves the submitter name from the user profile and shared values. Each
 * signature image launches CaptureSignature after a camera permission check, and onActivityResult
 * decodes the returned file into the matching bitmap. reportGenerate requires the main signature,
 * every enabled optional signature and a network connection, then marks the record with id mID as
 * submitted. It builds DailyReportPDF on a background thread while a progress dialog is shown.
 */
package com.sylanex.ifactory.daily_inspection;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.sylanex.ifactory.R;
import com.sylanex.ifactory.database.CustomFieldDB;
import com.sylanex.ifactory.database.DailyDB;
import com.sylanex.ifactory.database.UserDB;
import com.sylanex.ifactory.model.HVI_CustomField;
import com.sylanex.ifactory.userprofile.Amrit_UserProfile;
import com.sylanex.ifactory.util.BaseActivity;
import com.sylanex.ifactory.util.CaptureSignature;
import com.sylanex.ifactory.util.NetworkCheck;
import com.sylanex.ifactory.util.SharedValue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.List;

public class FinalReportSubmit extends BaseActivity implements View.OnClickListener {
    LinearLayout sign_layout1, sign_layout2;
    TextView sign_name1, sign_name2;
    ImageView sign1, sign2;
    /**
     * Each flag is "1" when the matching optional signature block is enabled, and both are passed
     * to DailyReportPDF along with the bitmaps.
     */
    String signFlag1 = "0", signFlag2 = "0";
    /**
     * Filled from the signature labels at submit time, so they include the signature suffix that
     * init appends.
     */
    String fieldName1 = "", fieldName2 = "";
    /**
     * signeBitmap holds the required submitter signature and the other two hold the optional ones.
     * Each stays null until a capture returns a file that exists.
     */
    Bitmap signeBitmap, signeBitmap1, signeBitmap2;
    String absolutePath;
    ImageView sign;
    Button submit;
    /**
     * Id of the daily inspection record, taken from the launching intent's "id" extra and used by
     * reportGenerate to load that record.
     */
    String mID;
    ProgressDialog progress_dialog;

    /**
     * Stays empty when no user profile exists.
     */
    String submittedBy = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.final_report_submit);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        init();
    }

    private void init() {
        // Runs first so that progress_dialog exists before any submit can show it.
        progressStuff();
        sign_layout1 = findViewById(R.id.sign_layout1);
        sign_layout2 = findViewById(R.id.sign_layout2);
        sign_name1 = findViewById(R.id.sign_name1);
        sign_name2 = findViewById(R.id.sign_name2);
        sign1 = findViewById(R.id.sign1);
        sign2 = findViewById(R.id.sign2);
        List<HVI_CustomField> customField = new CustomFieldDB(this).getCustomField();
        // Only the first custom-field record is consulted. With no records both flags keep their
        // "0" defaults and the layouts keep the visibility set in the layout file.
        if (customField.size() > 0) {
            String daily_sign_flag1 = customField.get(0).getDaily_sign_flag1();
            String daily_sign_flag2 = customField.get(0).getDaily_sign_flag2();
            if (daily_sign_flag1 != null && daily_sign_flag1.equals("1")) {
                signFlag1 = "1";
                sign_layout1.setVisibility(View.VISIBLE);
                // The label is the configured name followed by a space and the localized word for
                // signature.
                sign_name1.setText(customField.get(0).getDaily_sign1() + " " + getString(R.string.signature));
            }
            else {
                signFlag1 = "0";
                sign_layout1.setVisibility(View.GONE);
            }
            if (daily_sign_flag2 != null && daily_sign_flag2.equals("1")) {
                signFlag2 = "1";
                sign_layout2.setVisibility(View.VISIBLE);
                sign_name2.setText(customField.get(0).getDaily_sign2() + " " + getString(R.string.signature));
            }
            else {
                signFlag2 = "0";
                sign_layout2.setVisibility(View.GONE);
            }

        }

        sign = findViewById(R.id.sign);
        submit = findViewById(R.id.submit);
        List<Amrit_UserProfile> userProfileList = new UserDB(this).getUserProfileList();
        // A user whose "admin" value is "employee" (case ignored) submits under the stored
        // "inspector" name. Any other user submits under the first profile's inspector name.
        if (userProfileList.size() != 0) {
            SharedValue sharedValue = new SharedValue(this);
            if (sharedValue.getValue("admin", "").equalsIgnoreCase("employee")) {
                submittedBy = sharedValue.getValue("inspector", "");
            } else {
                submittedBy = userProfileList.get(0).getInspector_name();
            }
        }
        sign.setOnClickListener(this);
        sign1.setOnClickListener(this);
        sign2.setOnClickListener(this);
        submit.setOnClickListener(this);
        mID = getIntent().getStringExtra("id");

    }

    @Override
    public void onClick(View v) {
        // All three signature targets follow one pattern. Without camera permission, both branches
        // request it with the same request code and do not open capture, so the user must tap
        // again once it is granted. With permission they start CaptureSignature with request code
        // 101, 102 or 103, which onActivityResult maps to the submitter, first and second
        // signature.
        switch (v.getId()) {
            case R.id.sign:
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                            Manifest.permission.CAMERA)) {
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 119);
                    } else {
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 119);
                    }
                } else {
                    startActivityForResult(new Intent(this, CaptureSignature.class), 101);
                }
                break;
            case R.id.sign1:
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                            Manifest.permission.CAMERA)) {
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 119);
                    } else {
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 119);
                    }
                } else {
                    startActivityForResult(new Intent(this, CaptureSignature.class), 102);
                }
                break;
            case R.id.sign2:
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                            Manifest.permission.CAMERA)) {
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 119);
                    } else {
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 119);
                    }
                } else {
                    startActivityForResult(new Intent(this, CaptureSignature.class), 103);
                }
                break;
            case R.id.submit:
                reportGenerate();
                break;
        }
    }

    /**
     * Checks run in a fixed order and stop at the first failure with a toast: the submitter
     * signature, then each enabled optional signature, then the network. Only after all of them
     * pass is the record loaded and the report started.
     */
    private void reportGenerate() {

        if (signeBitmap == null) {
            Toast.makeText(this, getString(R.string.submited_by) + " " + getString(R.string.signMiss), Toast.LENGTH_SHORT).show();
            return;
        } else {
            // The flags are read again from the database here instead of using signFlag1 and
            // signFlag2. With no custom-field record, only the submitter signature is required and
            // fieldName1 and fieldName2 keep their previous values.
            List<HVI_CustomField> customField = new CustomFieldDB(this).getCustomField();
            if (customField.size() > 0) {
                String daily_sign_flag1 = customField.get(0).getDaily_sign_flag1();
                String daily_sign_flag2 = customField.get(0).getDaily_sign_flag2();
                fieldName1 = sign_name1.getText().toString();
                fieldName2 = sign_name2.getText().toString();
                if (daily_sign_flag1 != null && daily_sign_flag1.equals("1") && signeBitmap1 == null) {
                    Toast.makeText(this, customField.get(0).getDaily_sign1() + " " + getString(R.string.signMiss), Toast.LENGTH_SHORT).show();
                    return;
                }
                if (daily_sign_flag2 != null && daily_sign_flag2.equals("1") && signeBitmap2 == null) {
                    Toast.makeText(this, customField.get(0).getDaily_sign2() + " " + getString(R.string.signMiss), Toast.LENGTH_SHORT).show();
                    return;
                }

            }

            if (!new NetworkCheck(this).isNetworkAvailable()) {
                Toast.makeText(this, R.string.NoNetwork, Toast.LENGTH_SHORT).show();
                return;
            } else {
                // Marks the loaded record as submitted and sets its supervisor to submittedBy
                // before handing it to DailyReportPDF in "update" mode.
                final HVI_DailyInspection item = new DailyDB(this).getDailyDataByIDModel(mID);
                // The report is built from the sheet's own form, whichever list opened this screen.
                FragmentRunning.group_id = item.getChecklist_id();
                item.setSubmited("1");
                item.setSupervisor(submittedBy);

                // The dialog is non-cancelable, so the screen stays blocked until the worker
                // finishes building the report.
                progress_dialog.show();
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // The report is produced inside the constructor call, and the dialog is
                        // dismissed only after that call returns.
                        new DailyReportPDF(FinalReportSubmit.this, item, "update", signeBitmap, signFlag1, signFlag2, signeBitmap1, signeBitmap2, fieldName1, fieldName2);
                        progress_dialog.dismiss();
                    }
                });
                thread.start();
            }
        }
    }


    private void progressStuff() {

        // Builds an indeterminate, non-cancelable progress dialog that reportGenerate shows while
        // the report is built.
        progress_dialog = new ProgressDialog(this);
        progress_dialog.setTitle(getResources().getString(R.string.pleaseWait));
        progress_dialog.setMessage(getString(R.string.reportgenerating));
        progress_dialog.setCancelable(false);

        Drawable drawable = getResources().getDrawable(R.drawable.my_progress_indeterminate);
        progress_dialog.setIndeterminateDrawable(drawable);

    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The action bar's up button closes this screen.
            case android.R.id.home:

                finish();
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onActivityResult(final int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 101) {
            if (resultCode == RESULT_OK) {
                Bundle b = data.getExtras();
                if (b.getString("status").equalsIgnoreCase("done")) {

                    String image = b.getString("image");
                    absolutePath = b.getString("image");
                    File imgFile = new File(image);

                    if (imgFile.exists()) {

                        Bitmap myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());

                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        myBitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);

                        signeBitmap = myBitmap;
                        sign.setImageBitmap(myBitmap);
                    }
                }
            }
        }
        // Request code 102 fills the first optional signature, which reportGenerate checks when
        // daily_sign_flag1 is "1".
        if (requestCode == 102) {
            if (resultCode == RESULT_OK) {
                Bundle b = data.getExtras();
                if (b.getString("status").equalsIgnoreCase("done")) {

                    String image = b.getString("image");
                    absolutePath = b.getString("image");
                    File imgFile = new File(image);

                    if (imgFile.exists()) {

                        Bitmap myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());

                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        myBitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);

                        signeBitmap1 = myBitmap;
                        sign1.setImageBitmap(myBitmap);
                    }
                }
            }
        }
        // Request code 103 fills the second optional signature, which reportGenerate checks when
        // daily_sign_flag2 is "1".
        if (requestCode == 103) {
            if (resultCode == RESULT_OK) {
                Bundle b = data.getExtras();
                if (b.getString("status").equalsIgnoreCase("done")) {

                    String image = b.getString("image");
                    absolutePath = b.getString("image");
                    File imgFile = new File(image);

                    if (imgFile.exists()) {

                        Bitmap myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());

                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        myBitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);

                        signeBitmap2 = myBitmap;
                        sign2.setImageBitmap(myBitmap);
                    }
                }
            }
        }
    }
}
