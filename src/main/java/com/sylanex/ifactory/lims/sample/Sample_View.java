/*
 * Shows one stored sample in read-only form. The record is looked up in SampleDB by the "row_id"
 * intent extra and written into text views and a status chip. A "source" extra of "fuel" switches
 * two labels, fills and shows the fuel block, and masks some values for later statuses. The two
 * buttons read the record again on each click and open its image or video URL in a Custom Tab, or
 * show an alert when there is no URL.
 */
package com.sylanex.ifactory.lims.sample;

import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.content.ContextCompat;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.chip.Chip;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.textfield.TextInputLayout;
import com.sylanex.ifactory.R;
import com.sylanex.ifactory.util.BaseActivity;
import com.sylanex.ifactory.util.SharedValue;

public class Sample_View extends BaseActivity {

    SharedValue sharedValue;
    Chip chip_status;
    /**
     * Bound once in onCreate; tv_log carries the sample id and tv1 to tv12 carry the record's
     * fields, with tv6 and tv7 reused for fuel or pile values.
     */
    TextView tv1, tv2, tv3, tv4, tv5, tv6, tv7, tv8, tv9, tv10, tv11, tv12, tv_log;
    MaterialButton image_view1, image_view2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sample_view);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        String title = "Sample View";
        actionBar.setTitle(title);

        sharedValue=new SharedValue(this);

        chip_status = findViewById(R.id.chip_status);
        tv_log = findViewById(R.id.tv_log);
        tv1 = findViewById(R.id.tv1);
        tv2 = findViewById(R.id.tv2);
        tv3 = findViewById(R.id.tv3);
        tv4 = findViewById(R.id.tv4);
        tv5 = findViewById(R.id.tv5);
        tv6 = findViewById(R.id.tv6);
        tv7 = findViewById(R.id.tv7);
        tv8 = findViewById(R.id.tv8);
        tv9 = findViewById(R.id.tv9);
        tv10 = findViewById(R.id.tv10);
        tv11 = findViewById(R.id.tv11);
        tv12 = findViewById(R.id.tv12);
        image_view1=findViewById(R.id.image_view1);
        image_view2=findViewById(R.id.image_view2);

        image_view1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The record is fetched again on every click instead of being kept from
                // updateInit, so the URL used is whatever the local store holds at click time.
                String id=getIntent().getStringExtra("row_id");
                SampleDB sampleDB=new SampleDB(Sample_View.this);
                Amrit_Sample amritSample=sampleDB.getSampleByID(id);
                // A null or empty URL only raises the alert; any other string is passed to
                // Uri.parse and launched without further checks.
                if (amritSample.getImage_url()==null || amritSample.getImage_url().isEmpty()){
                    msgAlert("Image not available");
                }else {
                    CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                    builder.setToolbarColor(ContextCompat.getColor(Sample_View.this,R.color.colorAccent));
                    // Adds the browser's standard share entry to the tab's menu, next to the
                    // accent-coloured toolbar.
                    builder.addDefaultShareMenuItem();
                    CustomTabsIntent customTabsIntent = builder.build();
                    customTabsIntent.launchUrl(Sample_View.this, Uri.parse(amritSample.getImage_url()));
                }
            }
        });image_view2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String id=getIntent().getStringExtra("row_id");
                SampleDB sampleDB=new SampleDB(Sample_View.this);
                Amrit_Sample amritSample=sampleDB.getSampleByID(id);
                // Same flow as the image button, but it reads the video URL and uses a different
                // alert text.
                if (amritSample.getVideo_url()==null || amritSample.getVideo_url().isEmpty()){
                    msgAlert("Video not available");
                }else {
                    CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                    builder.setToolbarColor(ContextCompat.getColor(Sample_View.this,R.color.colorAccent));
                    builder.addDefaultShareMenuItem();
                    CustomTabsIntent customTabsIntent = builder.build();
                    customTabsIntent.launchUrl(Sample_View.this, Uri.parse(amritSample.getVideo_url()));
                }
            }
        });

        // Called after both listeners are attached; it fills every view from the same row_id
        // lookup.
        updateInit();
    }

    /**
     * Reads the record once and copies its fields into the views. The status and source checks
     * then override some of those values, so their order matters. Both the status and the "source"
     * extra must be non-null, because equals is called on them directly.
     */
    private void updateInit() {
        String row_id=getIntent().getStringExtra("row_id");
        SampleDB sampleDB=new SampleDB(this);
        Amrit_Sample amritSample=sampleDB.getSampleByID(row_id);

        tv_log.setText(amritSample.getSample_id());
        tv1.setText(amritSample.getCreated_date());
        // The creator id is not shown as stored; the view gets whatever sharedValue.getTeamName
        // returns for it. Receiver and decoder ids below are handled the same way.
        tv2.setText(sharedValue.getTeamName(amritSample.getCreated_by()));
        tv3.setText(amritSample.getSource_type());
        tv4.setText(amritSample.getMines_location());
        tv5.setText(amritSample.getSample_type());
        tv8.setText(amritSample.getRemark());
        tv9.setText(amritSample.getGps_coordinate());

        tv10.setText(sharedValue.getTeamName(amritSample.getReceived_by()));
        tv11.setText(amritSample.getReceived_date());
        tv12.setText(amritSample.getLink_sample_id());

        // Status codes "1" to "6" each set a label and a colour; "3" and "4" share blue_lite, and
        // "2", "5" and "6" share green_lite. Any other code leaves the chip as the layout defines
        // it.
        String status=amritSample.getStatus();
        if (status.equals("1")){
            chip_status.setText("Created");
            chip_status.setChipBackgroundColor(ColorStateList.valueOf(getResources().getColor(R.color.grey_60)));
        }else if (status.equals("2")){
            chip_status.setText("Collected");
            chip_status.setChipBackgroundColor(ColorStateList.valueOf(getResources().getColor(R.color.green_lite)));
        }else if (status.equals("3")){
            chip_status.setText("Received");
            chip_status.setChipBackgroundColor(ColorStateList.valueOf(getResources().getColor(R.color.blue_lite)));
        }else if (status.equals("4")){
            chip_status.setText("Tested");
            chip_status.setChipBackgroundColor(ColorStateList.valueOf(getResources().getColor(R.color.blue_lite)));
        }else if (status.equals("5")){
            chip_status.setText("Recollected");
            chip_status.setChipBackgroundColor(ColorStateList.valueOf(getResources().getColor(R.color.green_lite)));
        }else if (status.equals("6")){
            chip_status.setText("Decoded");
            chip_status.setChipBackgroundColor(ColorStateList.valueOf(getResources().getColor(R.color.green_lite)));
        }

        LinearLayout fuel_layout=findViewById(R.id.fuel_layout);
        TextView labelPileNo=findViewById(R.id.tv_pile);
        TextView labelSampleNo=findViewById(R.id.tv_sample);
        TextView tv13=findViewById(R.id.tv13);
        TextView tv14=findViewById(R.id.tv14);
        TextView tv15=findViewById(R.id.tv15);
        TextView tv16=findViewById(R.id.tv16);

        // For "fuel" the pile and sample rows are relabelled and show the ACL code and decode
        // number, and fuel_layout is made visible with the decoder, decode date, remark and
        // weight.
        if (getIntent().getStringExtra("source").equals("fuel")){
            labelPileNo.setText("ACL Code");
            labelSampleNo.setText("Decode Number");
            tv6.setText(amritSample.getAcl_code());
            tv7.setText(amritSample.getDecode_number());
            fuel_layout.setVisibility(View.VISIBLE);
            tv13.setText(sharedValue.getTeamName(amritSample.getDecode_by()));
            tv14.setText(amritSample.getDecode_date());
            tv15.setText(amritSample.getDecode_remark());
            tv16.setText(amritSample.getWeight());

            // This must run after the sample id and ACL code are written above, because it
            // overwrites both with "Hidden". For example, status "4" masks them, while status "2"
            // or "5" leaves them visible.
            if (status.equals("3") || status.equals("4") || status.equals("6")){
                tv_log.setText("Hidden");
                tv6.setText("Hidden");
            }

        }else {
            // Outside the fuel case fuel_layout keeps the visibility set in the layout, and tv6
            // and tv7 show the pile and sample numbers.
            tv6.setText(amritSample.getPile_number());
            tv7.setText(amritSample.getSample_number());
            // When the mines location is the literal "Other", tv4 shows the free-text other
            // location in place of the word "Other".
            if (amritSample.getMines_location().equals("Other")){
                tv4.setText(amritSample.getOther_location());
            }
        }
    }

    //Simple Message Alert Dialog
    private void msgAlert(String message) {
        MaterialAlertDialogBuilder dialogue = new MaterialAlertDialogBuilder(this);
        dialogue.setMessage(message);
        dialogue.setTitle(R.string.alert);
        dialogue.setIcon(R.drawable.ic_failed_alert);
        // The only button just closes the dialog, so the alert carries a message and triggers no
        // other action.
        dialogue.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialogue.show();
    }

    //Network Alert Dialog
    private void networkAlert() {
        MaterialAlertDialogBuilder dialogue = new MaterialAlertDialogBuilder(this);
        dialogue.setMessage(R.string.NoNetwork);
        dialogue.setTitle(R.string.alert);
        dialogue.setIcon(R.drawable.ic_failed_alert);
        dialogue.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialogue.show();
    }

    //Back Nav
    @Override
    public void onBackPressed() {
        // finish is called after the default back handling, so this screen is closed either way.
        super.onBackPressed();
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The toolbar Up arrow is sent through onBackPressed, so it behaves exactly like the
        // system back key.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    //EditText Validation
    private boolean validation(String enter_text, EditText editText, TextInputLayout textInputLayout) {
        if (enter_text.trim().isEmpty()) {
            textInputLayout.setError(getString(R.string.required));
            editText.requestFocus();
            return false;
        } else {
            textInputLayout.setErrorEnabled(false);
            return true;
        }
    }

    /**
     * Rotates the whole source bitmap by angle degrees about its origin, using filtering. The
     * result is sized to the rotated bounds, so a 400x300 source turned by 90 comes back as
     * 300x400.
     */
    public static Bitmap rotateImage(Bitmap source, float angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);

        return Bitmap.createBitmap(source, 0, 0,
                source.getWidth(), source.getHeight(), matrix, true);
    }

}
