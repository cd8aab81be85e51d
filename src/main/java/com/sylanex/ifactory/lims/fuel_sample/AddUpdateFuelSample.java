/*
 * Creates and edits fuel sample records stored through SampleDB, for one screen whose mode comes
 * from the "source" intent extra. onCreate picks the mode (update, weight, decoding, receiving,
 * re_collection, or new when the extra is missing or unmatched). The mode sets the title, the
 * visible sections, the enabled fields and the one action button shown; every mode except plain
 * new loads the stored record through initUpdate using the "row_id" extra. Tapping the image first
 * gets a GPS fix into et3 and then opens the camera, and onActivityResult records and previews the
 * captured file. The upload buttons send the photo or video as multipart requests and keep the
 * derived remote paths in blobPath1 and blobPath2, which funInsert saves on the new record; each
 * save action writes SampleDB and finishes the activity.
 */
package com.sylanex.ifactory.lims.fuel_sample;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.sylanex.ifactory.R;
import com.sylanex.ifactory.lims.sample.Amrit_Sample;
import com.sylanex.ifactory.lims.sample.SampleDB;
import com.sylanex.ifactory.util.BaseActivity;
import com.sylanex.ifactory.util.GpsTracker;
import com.sylanex.ifactory.util.ImageFilePath;
import com.sylanex.ifactory.util.MakeDirectory;
import com.sylanex.ifactory.util.NetworkCheck;
import com.sylanex.ifactory.util.SharedValue;
import com.sylanex.ifactory.util.retrofit_class.HVIApiClient;

import id.zelory.compressor.Compressor;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AddUpdateFuelSample extends BaseActivity {
    /**
     * source holds the mode extra read in onCreate and checked again by funInsert; blobPath1 and
     * blobPath2 are the remote paths built for the photo and video uploads, assigned before each
     * request is sent and reset to an empty string when that upload fails.
     */
    String source,blobPath1,blobPath2;
    SharedValue shared;
    String account_id;
    String row_id;
    /**
     * CAMERA_REQUEST tags the photo capture started by selectImage and is also the only code
     * onRequestPermissionsResult handles; GALLERY_CAPTURE and Photo_Code select their own branches
     * in onActivityResult.
     */
    final int CAMERA_REQUEST = 101, GALLERY_CAPTURE = 301;
    final int  Photo_Code = 201;
    /**
     * Read by the Photo_Code branch of onActivityResult as the location of the captured picture.
     */
    Uri outputFileUri;
    /**
     * Local file path of the current picture, set by each image branch of onActivityResult and
     * read by funPhotoUpload and the upload success check.
     */
    String imagePath;
    /**
     * Both hold "file:" plus an absolute path, set by createImageFile and createVideoFile just
     * before the camera intent starts; onActivityResult parses them back because the capture
     * result itself carries no path.
     */
    String mCurrentPhotoPath,mCurrentVideoPath;
    private final int REQUEST_TAKE_VIDEO = 1;
    private final int LOCATION_PERMISSION_REQUEST_CODE = 34;
    TextView tv_id,link_tv_id;
    Spinner sp_source_type,sp_sample_type,sp_mines_location;
    TextInputEditText et1,et3,et4,et5,et6,et7;
    Button upload1,upload2,btnInsert,btnUpdate,btnDecode;
    Button btnReceived;
    CheckBox chk;
    ImageView image,video_img;
    LinearLayout section_collection,section_receiving,section_decode,image_layout;
    VideoView video_view;
    TextInputLayout til1,til3,til4,til5,til7;
    /**
     * Absolute path of the "Vehicle Pictures" directory, assigned at the end of onCreate;
     * createImageFile and createVideoFile place their temp files in it.
     */
    String dir;
    ProgressDialog progress_dialog;
    /**
     * Path of the recorded video; null or blank means no video, which switches the video dialog to
     * its record-only option and makes funVideoUpload refuse to upload.
     */
    String videoPath;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fuel_sample_add_update);
        ActionBar actionbar = getSupportActionBar();
        actionbar.setDisplayHomeAsUpEnabled(true);
        actionbar.setHomeButtonEnabled(true);
        // progress_dialog must exist before any listener or upload can show it, so it is built
        // first.
        progressStuff();

        shared = new SharedValue(this);
        // account_id is stored on new records and, with "@" and "." removed, names the upload
        // folder and files.
        account_id = shared.getAccountId();

        section_collection = findViewById(R.id.section_collection);
        section_receiving = findViewById(R.id.section_receiving);
        section_decode = findViewById(R.id.section_decode);
        image_layout =  findViewById(R.id.image_layout);
        tv_id = findViewById(R.id.tv_id);
        link_tv_id = findViewById(R.id.link_tv_id);
        sp_source_type = findViewById(R.id.sp_source_type);
        sp_sample_type = findViewById(R.id.sp_sample_type);
        sp_mines_location = findViewById(R.id.sp_mines_location);
        til1 = findViewById(R.id.til1);
        til3 = findViewById(R.id.til3);
        til4 = findViewById(R.id.til4);
        til5 = findViewById(R.id.til5);
        til7 = findViewById(R.id.til7);
        et1 = findViewById(R.id.et1);
        et3 = findViewById(R.id.et3);
        et4 = findViewById(R.id.et4);
        et5 = findViewById(R.id.et5);
        et6 = findViewById(R.id.et6);
        et7 = findViewById(R.id.et7);
        upload1 = findViewById(R.id.upload1);
        upload2 = findViewById(R.id.upload2);
        btnInsert = findViewById(R.id.btnInsert);
        btnUpdate = findViewById(R.id.btnUpdate);
        btnReceived = findViewById(R.id.btnReceived);
        btnDecode = findViewById(R.id.btnDecode);
        chk = findViewById(R.id.chk);
        image = findViewById(R.id.image);
        video_img = findViewById(R.id.video_img);
        video_view = findViewById(R.id.video_view);

        // Each comparison checks for null first, so a missing extra or an unknown value falls
        // through to the new-sample branch.
        source = getIntent().getStringExtra("source");
        if (source!=null && source.equals("update")){
            actionbar.setTitle("Update Sample");
            btnUpdate.setVisibility(View.VISIBLE);
            initUpdate();
        }else if (source!=null && source.equals("weight")){
            actionbar.setTitle("Update Weight");
            btnUpdate.setVisibility(View.VISIBLE);
            sp_source_type.setEnabled(false);
            sp_sample_type.setEnabled(false);
            sp_mines_location.setEnabled(false);
            et1.setEnabled(false);
            et3.setEnabled(false);
            et4.setEnabled(false);
            image_layout.setVisibility(View.GONE);
            initUpdate();
        }else if (source!=null && source.equals("decoding")){
            actionbar.setTitle("Sample Decoding");
            section_decode.setVisibility(View.VISIBLE);

            btnDecode.setVisibility(View.VISIBLE);
            initUpdate();
            sp_source_type.setEnabled(false);
            sp_sample_type.setEnabled(false);
            sp_mines_location.setEnabled(false);
            et1.setEnabled(false);
            et3.setEnabled(false);
            et4.setEnabled(false);
            et7.setEnabled(false);
            image_layout.setVisibility(View.GONE);

        }else if (source!=null && source.equals("receiving")){
            actionbar.setTitle("Sample Receiving");
            section_decode.setVisibility(View.VISIBLE);
            section_receiving.setVisibility(View.VISIBLE);
            btnReceived.setVisibility(View.VISIBLE);
            initUpdate();
            sp_source_type.setEnabled(false);
            sp_sample_type.setEnabled(false);
            sp_mines_location.setEnabled(false);
            et1.setEnabled(false);
            et3.setEnabled(false);
            et5.setEnabled(false);
            et6.setEnabled(false);
            et7.setEnabled(false);
            image_layout.setVisibility(View.GONE);

        }
        else {
            actionbar.setTitle("New Sample");

            // Recollection creates a new record linked to an existing one: initUpdate copies the
            // old values, then remark and GPS are cleared so they must be captured again, and
            // tv_id is overwritten below with a new number.
            if (source!=null && source.equals("re_collection")){
                actionbar.setTitle("Sample Recollection");
                link_tv_id.setVisibility(View.VISIBLE);
                SampleDB db = new SampleDB(this);
                row_id = getIntent().getStringExtra("row_id");
                Amrit_Sample sample = db.getSampleByID(row_id);
                link_tv_id.setText(sample.getSample_id());
                initUpdate();
                sp_source_type.setEnabled(false);
                sp_sample_type.setEnabled(false);
                sp_mines_location.setEnabled(false);
                et4.setEnabled(false);
                et7.setEnabled(false);
                et1.setText("");
                et3.setText("");
            }
            // The new sample id is the current epoch time in whole seconds, e.g. 1234567890123 ms
            // gives "1234567890"; two samples created in the same second get the same id.
            String generated_number = Long.toString(System.currentTimeMillis()/1000);
            tv_id.setText(""+generated_number);
            btnInsert.setVisibility(View.VISIBLE);
        }

        // Listeners are attached after the mode branches, so every mode gets the same handlers and
        // the hidden buttons simply cannot be tapped.
        setListener();

        //create a directory
        MakeDirectory md = new MakeDirectory();
        dir = md.getDirectory(AddUpdateFuelSample.this,"Vehicle Pictures").toString();
    }

    /**
     * Wires each visible button to its action; the insert, update, receive and decode handlers
     * each end by finishing the activity, while the image and video handlers only collect media.
     */
    private void setListener() {
        btnInsert.setOnClickListener(click->{
            funInsert();
        });
        btnUpdate.setOnClickListener(click->{
            funUpdate();
        });

        btnReceived.setOnClickListener(click->{
            funSampleReceiving();
        });

        btnDecode.setOnClickListener(click->{
            funSampleDecode();
        });


        // Capturing a photo needs a fast network and fine location permission; with the permission
        // it fetches a location in mode 2 before the camera opens, and without it only requests
        // the permission, so the user must tap again after granting.
        image.setOnClickListener(click->{
            if(new NetworkCheck(this).isConnectedFast()) {
                if (checkPermissions()) {
                    setLocationFunction(2);
                } else if (!checkPermissions()) {
                    requestPermissions();
                }
            } else{
                alertDialog(getString(R.string.no_internet_connection));
            }
        });

        // Both the placeholder and the player open the same dialog; a non-blank videoPath adds
        // replace, delete and play options.
        video_img.setOnClickListener(click->{
            if (videoPath!=null && !videoPath.trim().isEmpty()){
                selectVideo(true);
            }else {
                selectVideo(false);
            }
        });
        video_view.setOnClickListener(click->{
            if (videoPath!=null && !videoPath.trim().isEmpty()){
                selectVideo(true);
            }else {
                selectVideo(false);
            }
        });



        upload1.setOnClickListener(click->{
            funPhotoUpload();
        });
        upload2.setOnClickListener(click->{
            funVideoUpload();
        });
    }

    /**
     * Loads the record named by the "row_id" extra into the form; each spinner is positioned by
     * finding the stored text in its string array resource, so a stored value missing from the
     * array yields index -1.
     */
    private void initUpdate() {
        row_id = getIntent().getStringExtra("row_id");
        SampleDB db = new SampleDB(this);
        Amrit_Sample sample = db.getSampleByID(row_id);
        tv_id.setText(sample.getSample_id());
        // source type
        List<String> source_type = Arrays.asList(getResources().getStringArray(R.array.source_type));
        sp_source_type.setSelection(source_type.indexOf(sample.getSource_type()));
        // sample type
        List<String> stype = Arrays.asList(getResources().getStringArray(R.array.fuel_sample_type));
        sp_sample_type.setSelection(stype.indexOf(sample.getSample_type()));
        // Mines_location
        List<String> location = Arrays.asList(getResources().getStringArray(R.array.fuel_location));
        sp_mines_location.setSelection(location.indexOf(sample.getMines_location()));
        et1.setText(sample.getRemark());
        et3.setText(sample.getGps_coordinate());
        et4.setText(sample.getAcl_code());
        et5.setText(sample.getDecode_number());
        et6.setText(sample.getDecode_remark());
        et7.setText(sample.getWeight());
        // Status "3" is what funSampleReceiving writes and "6" what funSampleDecode writes; for
        // these and "4" the sample id and ACL code field are hidden, otherwise both are shown.
        if (sample.getStatus().equals("3") || sample.getStatus().equals("4") || sample.getStatus().equals("6")){
            tv_id.setVisibility(View.GONE);
            til4.setVisibility(View.GONE);
        }else {
            tv_id.setVisibility(View.VISIBLE);
            til4.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Uploads the chosen picture; the record is not touched here, only blobPath1, which funInsert
     * later stores.
     */
    private void funPhotoUpload() {

        // A picture must have been captured or chosen first, since imagePath is only set by
        // onActivityResult.
        if (imagePath.isEmpty()){
            alertDialog("Select Image");
            return;
        }

        progress_dialog.show();

        String millisInString  = Long.toString(System.currentTimeMillis());
        String fileName = account_id.replaceAll("[@.]","")+"_" + millisInString;
        String folder = account_id.replaceAll("[@.]","");
        String extension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(new File(imagePath)).toString());
        // blobPath1 is assigned before the request so the success handler can test it; failure
        // handlers reset it.
        blobPath1 = "https://uploads.example/upload/fuel/"+folder+"/"+fileName+"."+extension;

        HVIApiClient.ApiInterface apiService = HVIApiClient.getClient().create(HVIApiClient.ApiInterface.class);

        File imageFile=new File(imagePath);
        // If compression throws, the original uncompressed file is sent instead.
        try {
            imageFile = new Compressor(this).compressToFile(new File(imagePath));
        } catch (IOException e) {
        }

        RequestBody fileBody = RequestBody.create(MediaType.parse("image"), imageFile);
        // The file goes in the multipart part "pdf" with folder and fileName as plain form fields,
        // matching the names used to build blobPath1.
        apiService.fuelRecieptupload(
                MultipartBody.Part.createFormData("pdf", imageFile.getName(), fileBody),
                RequestBody.create(MultipartBody.FORM, folder),
                RequestBody.create(MultipartBody.FORM, fileName)
        ).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                progress_dialog.dismiss();
                // A non-2xx reply clears blobPath1 so a later insert stores an empty image path.
                if (!response.isSuccessful()){
                    alertDialog("Upload Failed try again");
                    blobPath1 = "";
                    return;
                }
                // On success the button turns green and stops responding until a new picture
                // arrives, when onActivityResult makes it clickable again.
                upload1.setBackgroundTintList( ContextCompat.getColorStateList(AddUpdateFuelSample.this,R.color.green_lite));
                upload1.setText("Done");
                upload1.setClickable(false);

                // btnInsert is enabled only when both the remote path and the local path are
                // non-empty.
                if (!blobPath1.isEmpty() && !imagePath.isEmpty()){
                    btnInsert.setEnabled(true);
                }

            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                progress_dialog.dismiss();
                alertDialog("Upload Failed try again");
                blobPath1 = "";
            }
        });

    }

    /**
     * Uploads the recorded video the same way as the photo, except the name uses whole seconds and
     * a fixed ".mp4" extension, e.g. "abcd_1700000000.mp4"; success does not change btnInsert.
     */
    private void funVideoUpload() {
        if(videoPath==null || videoPath.isEmpty()){
            alertDialog("Record video");
        }else {

            // This message replaces "Please wait......" on the shared dialog and stays for every
            // later show in this activity.
            progress_dialog.setMessage("Uploading Video......");
            progress_dialog.show();
            long sec = System.currentTimeMillis()/1000;
            String folder = account_id.replaceAll("[@.]","");
            String fileName = folder + "_" + sec;
            blobPath2 = "https://uploads.example/upload/video/"+folder+"/"+fileName+".mp4";

            HVIApiClient.ApiInterface apiService = HVIApiClient.getClient().create(HVIApiClient.ApiInterface.class);
            File file = new File(videoPath);
            RequestBody fileBody = RequestBody.create(MediaType.parse("video/mp4"), file);
            apiService.videoupload(
                    MultipartBody.Part.createFormData("pdf", file.getName(), fileBody),
                    RequestBody.create(MultipartBody.FORM, folder),
                    RequestBody.create(MultipartBody.FORM, fileName )

            ).enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    progress_dialog.dismiss();

                    if (!response.isSuccessful()){
                        alertDialog("Upload Failed try again");
                        blobPath2 = "";
                        return;
                    }
                    upload2.setBackgroundTintList( ContextCompat.getColorStateList(AddUpdateFuelSample.this,R.color.green_lite));
                    upload2.setText("Done");
                    upload2.setClickable(false);
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    progress_dialog.dismiss();
                    alertDialog("Upload Failed try again");
                    blobPath2  = "";
                }
            });

        }
    }

    /**
     * Marks the loaded record as received (status "3") with the current user and time from
     * SharedValue, only after the checkbox is ticked; row_id was set by initUpdate in onCreate.
     */
    private void funSampleReceiving() {
        if (chk.isChecked()){
            SampleDB db = new SampleDB(this);
            Amrit_Sample sample = db.getSampleByID(row_id);
            sample.setStatus("3");
            sample.setReceived_by(shared.getUserID());
            sample.setReceived_date(shared.getDateTime());
            db.update(sample);
            finish();
        }else {
            alertDialog("Please checked checkbox for received");
        }
    }
    /**
     * Saves the decode number, which is required, and the decode remark, which may be empty, and
     * sets status "6" with the decoding user and time.
     */
    private void funSampleDecode() {
        String decode_number = et5.getText().toString();
        String decode_remark = et6.getText().toString();

        if (!validate(decode_number,et5,til5)){
            return;
        }

        SampleDB db = new SampleDB(this);
        Amrit_Sample sample = db.getSampleByID(row_id);
        sample.setStatus("6");
        sample.setDecode_by(shared.getUserID());
        sample.setDecode_date(shared.getDateTime());
        sample.setDecode_number(decode_number);
        sample.setDecode_remark(decode_remark);
        db.update(sample);
        finish();
    }

    /**
     * Builds a new record from the form and inserts it; the ACL code is checked first, then the
     * GPS field, and the first failing field gets focus.
     */
    private void funInsert() {

        String sample_id = tv_id.getText().toString();
        String source_type = sp_source_type.getSelectedItem().toString();
        String sample_type = sp_sample_type.getSelectedItem().toString();
        String mines_location = sp_mines_location.getSelectedItem().toString();
        String remark = et1.getText().toString();
        String acl_code = et4.getText().toString();
        String weight = et7.getText().toString();
        String gps_coordinate = et3.getText().toString();

        if (!validate(acl_code,et4,til4)){
            return;
        }
        if (!validate(gps_coordinate,et3,til3)){
            return;
        }

        Amrit_Sample sample = new Amrit_Sample();
        // The address comes from the tag that setLocationFunction sets together with the
        // coordinate in et3.
        String gps_address =  et3.getTag().toString();

        sample.setAccount_id(account_id);
        sample.setSample_id(sample_id);
        sample.setSource_type(source_type);
        sample.setSample_type(sample_type);
        sample.setAcl_code(acl_code);
        // A new record starts with an empty decode number and status "2".
        sample.setDecode_number("");
        sample.setWeight(""+weight);
        sample.setSample_type_index("1");
        sample.setMines_location(mines_location);
        sample.setStatus("2");
        sample.setRemark(remark);
        // These are null when the upload was never started and empty when it failed.
        sample.setImage_url(blobPath1);
        sample.setVideo_url(blobPath2);
        sample.setGps_coordinate(gps_coordinate);
        sample.setGps_address(gps_address);
        // For recollection the link is written both ways: the old record gets the new sample id
        // and is updated first, the new record gets the old id, and its status becomes "5" instead
        // of "2".
        if (source!=null && source.equals("re_collection")){
            row_id = getIntent().getStringExtra("row_id");
            SampleDB sampleDB = new SampleDB(this);
            Amrit_Sample sample1 = sampleDB.getSampleByID(row_id);
            sample.setLink_sample_id(sample1.getSample_id());

            sample1.setLink_sample_id(sample_id);
            sampleDB.update(sample1);

            sample.setStatus("5");
        }
        sample.setCreated_date(shared.getDateTime());
        sample.setCreated_by(shared.getUserID());
        // Records saved from this screen carry fuel flag "1" and sample type index "1".
        sample.setFuel_flag("1");

        SampleDB db = new SampleDB(this);
        db.insert(sample);
        finish();
    }

    /**
     * Updates the loaded record with the same validation as funInsert; only source, sample type,
     * ACL code, weight, type index, location and remark are written, so stored decode, status, GPS
     * and media fields are left as they were.
     */
    private void funUpdate() {

        String source_type = sp_source_type.getSelectedItem().toString();
        String sample_type = sp_sample_type.getSelectedItem().toString();
        String mines_location = sp_mines_location.getSelectedItem().toString();
        String remark = et1.getText().toString();
        String acl_code = et4.getText().toString();
        String weight = et7.getText().toString();
        String gps_coordinate = et3.getText().toString();


        if (!validate(acl_code,et4,til4)){
            return;
        }
        if (!validate(gps_coordinate,et3,til3)){
            return;
        }

        SampleDB db = new SampleDB(this);
        Amrit_Sample sample = db.getSampleByID(row_id);

        sample.setSource_type(source_type);
        sample.setSample_type(sample_type);
        sample.setAcl_code(acl_code);
        sample.setWeight(""+weight);
        sample.setSample_type_index("1");
        sample.setMines_location(mines_location);
        sample.setRemark(remark);

        db.update(sample);

        finish();
    }

    /**
     * Gets a location fix and then opens the camera. mode is passed to GpsTracker.
     */
    private void setLocationFunction(int mode) {
        progress_dialog.show();
        GpsTracker gpsTracker = new GpsTracker(this,mode);
        if (gpsTracker.canGetLocation()) {
            double latitude = gpsTracker.getLatitude();
            double longitude = gpsTracker.getLongitude();

            // A latitude of exactly 0.0 is treated as no fix, and the call repeats once with mode 1.
            // Each repeat shows the progress dialog again.
            if (latitude == 0.0 && mode != 1){
                setLocationFunction(1);
            }else if (latitude == 0.0){
                progress_dialog.dismiss();
                alertDialog("Location not available, try again");
            }else {
                // Five decimals with the English locale keep a "." separator, e.g. 12.3456789 and
                // 77.1 give "12.34568,77.10000".
                String coordinat = String.format(Locale.ENGLISH,"%.5f",latitude)+","+ String.format(Locale.ENGLISH,"%.5f",longitude);
                String address = gpsTracker.getAddress();
                et3.setText(coordinat);
                et3.setTag(address);
                // The camera opens only after a usable fix, so every captured photo has a
                // coordinate in et3.
                selectImage();
                progress_dialog.dismiss();
            }
        }else {
            gpsTracker.showSettingsAlert();
            progress_dialog.dismiss();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The result is read from mCurrentVideoPath, because the camera writes to the file passed
        // in EXTRA_OUTPUT.
        if (requestCode == REQUEST_TAKE_VIDEO && resultCode ==RESULT_OK){
            // Only a successful capture with a prepared file shows the player and the upload
            // button; cancelling leaves the earlier video state unchanged.
            if (mCurrentVideoPath!=null){
                Uri mUri = Uri.parse(mCurrentVideoPath);
                videoPath = mUri.getPath();
                video_view.setVideoURI(mUri);
                video_view.seekTo(1);
                video_view.setVisibility(View.VISIBLE);
                video_img.setVisibility(View.GONE);
                upload2.setVisibility(View.VISIBLE);
            }

        }
        // mCurrentPhotoPath is "file:/path", so parsing it and taking getPath yields the plain
        // absolute path stored in imagePath.
        if (requestCode == CAMERA_REQUEST && resultCode == RESULT_OK) {

            Uri mUri = Uri.parse(mCurrentPhotoPath);
            imagePath = mUri.getPath();
            Bitmap bm = RotateBitmapImage(mUri);

            image.setImageBitmap(bm);
            upload1.setVisibility(View.VISIBLE);
            // A new photo is not uploaded yet, even when the earlier one was, so its blob path is
            // cleared and the upload button works again.
            blobPath1 = "";
            upload1.setClickable(true);
            upload1.setText(R.string.upload);

        }
        if (requestCode == Photo_Code && resultCode == RESULT_OK) {

            // Prefixing an empty string turns a null path into the text "null" rather than null.
            imagePath = ""+outputFileUri.getPath();

            Bitmap bm = RotateBitmapImage(outputFileUri);
            image.setImageBitmap(bm);
            upload1.setVisibility(View.VISIBLE);
            blobPath1 = "";
            upload1.setClickable(true);
            upload1.setText(R.string.upload);

        }
        // A gallery pick is resolved through the MediaStore DATA column; when that column is null
        // the path comes from ImageFilePath instead.
        if (requestCode == GALLERY_CAPTURE && resultCode == RESULT_OK) {
            if (data != null) {
                Uri uri = data.getData();
                String[] filePathColumn = { MediaStore.Images.Media.DATA };
                Cursor returnCursor = getContentResolver().query(uri, filePathColumn, null, null, null);

                if (returnCursor != null) {
                    returnCursor.moveToFirst();
                    int index = returnCursor.getColumnIndex(filePathColumn[0]);
                    String filePath = returnCursor.getString(index);
                    returnCursor.close();
                    if (filePath == null) filePath = ImageFilePath.getPath(this, uri);
                    imagePath = filePath;
                    // Parsing a plain path gives a Uri whose getPath returns the same path, which
                    // RotateBitmapImage needs.
                    Uri mUri = Uri.parse(imagePath);
                    Bitmap bm = RotateBitmapImage(mUri);
                    image.setImageBitmap(bm);
                    upload1.setVisibility(View.VISIBLE);
                    blobPath1 = "";
                    upload1.setClickable(true);
                    upload1.setText(R.string.upload);
                }
            }
        }

    }

    /**
     * Shows a failure-styled message with a single OK button that only closes the dialog.
     */
    private void alertDialog(String msg) {

        MaterialAlertDialogBuilder alert_dialog = new MaterialAlertDialogBuilder(this);
        alert_dialog.setMessage(msg);
        alert_dialog.setTitle(R.string.alert);
        alert_dialog.setIcon(R.drawable.ic_failed_alert);
        alert_dialog.setPositiveButton(getString(R.string.ok),new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        alert_dialog.show();
    }

    /**
     * Returns false for empty or whitespace-only text such as "  ", showing the "required" error
     * and focusing the field; otherwise clears any earlier error and returns true.
     */
    private boolean validate(String field,EditText et,TextInputLayout til) {
        if (field.trim().isEmpty()){
            til.setError(getString(R.string.required));
            et.requestFocus();
            return false;
        }
        til.setErrorEnabled(false);
        return true;
    }

    /**
     * Same as alertDialog but with the success icon.
     */
    private void successAlertDialog(String msg) {
        MaterialAlertDialogBuilder alert_dialog = new MaterialAlertDialogBuilder(this);
        alert_dialog.setMessage(msg);
        alert_dialog.setTitle(R.string.alert);
        alert_dialog.setIcon(R.drawable.ic_success_alert);
        alert_dialog.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        alert_dialog.show();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu,menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish(); onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Same check as validate, typed to TextInputEditText.
     */
    private boolean validationString(String field, TextInputEditText et, TextInputLayout til) {
        if (field.trim().isEmpty()){
            til.setError(getString(R.string.required));
            et.requestFocus();
            return false;
        }else {
            til.setErrorEnabled(false);
        }
        return true;
    }
    /**
     * The dialog is created once and reused by uploads and location lookups; it shows an
     * indeterminate custom drawable.
     */
    private void progressStuff() {
        progress_dialog = new ProgressDialog(this);
        progress_dialog.setMessage("Please wait......");
        progress_dialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.my_progress));
    }

    /**
     * True only when fine location has been granted; camera permission is not checked here.
     */
    private boolean checkPermissions() {
        int permissionState = ActivityCompat.checkSelfPermission(this, ACCESS_FINE_LOCATION);
        return permissionState == PackageManager.PERMISSION_GRANTED;
    }

    private void requestPermissions() {
        boolean shouldProvideRationale =
                ActivityCompat.shouldShowRequestPermissionRationale(this, ACCESS_FINE_LOCATION);

        // Both branches request the same permission with LOCATION_PERMISSION_REQUEST_CODE, so no
        // rationale is shown.
        if (shouldProvideRationale) {
            ActivityCompat.requestPermissions(this,
                    new String[]{ACCESS_FINE_LOCATION},
                    LOCATION_PERMISSION_REQUEST_CODE);

        } else {
            ActivityCompat.requestPermissions(this,
                    new String[]{ACCESS_FINE_LOCATION},
                    LOCATION_PERMISSION_REQUEST_CODE);

        }
    }
    /**
     * Starts the camera writing into a new file in dir; when no camera app resolves the intent
     * nothing happens, and when the file cannot be created an alert is shown.
     */
    private void selectImage() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        if (intent.resolveActivity(getPackageManager()) != null) {
            File photoFile = createImageFile();
            if (photoFile == null) {
                alertDialog("Unable to create image file");
                return;
            }
            // The authority string must match a FileProvider declared for this app, otherwise
            // getUriForFile throws.
            Uri photoURI = FileProvider.getUriForFile(this,
                    "com.sylanex.ifactory.provider",
                    photoFile);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
            // The read grant lets the camera app open the content Uri it is asked to write to.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivityForResult(intent, CAMERA_REQUEST);
        }
    }
    private File createImageFile() {
        // The prefix is "JPEG_" plus the local date and time and "_", e.g.
        // "JPEG_20240101_093000_"; createTempFile then adds random digits and ".jpg", so names
        // stay unique.
        String imageFileName = "JPEG_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date())
                + "_";
        File storageDir = new File(dir);

        File image = null;
        try {
            image = File.createTempFile(imageFileName, ".jpg", storageDir);

        } catch (IOException e) {
            Log.i("avd", "" + e.getMessage());
            return null;
        }
        // The "file:" prefix lets onActivityResult use Uri.parse and getPath to get the absolute
        // path back.
        mCurrentPhotoPath = "file:" + image.getAbsolutePath();
        return image;
    }
    /**
     * Shows video actions; with isDeletevisible the dialog offers replace, delete and play,
     * otherwise only record.
     */
    private void selectVideo(boolean isDeletevisible) {
        String[] options = {"Record Video"};
        if (isDeletevisible){
            options = new String[]{"Replace Video",getString(R.string.delete),"Play"};
        }else {
            options = new String[]{"Record Video"};
        }

        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
        builder.setTitle(R.string.add_photo);

        String[] finalOptions = options;
        builder.setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {

                // Options are matched by their text, so these literals must stay the same as those
                // in the options arrays above.
                if (finalOptions[item].equals("Record Video")
                        ||
                        finalOptions[item].equals("Replace Video")){
                    Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                    if (intent.resolveActivity(getPackageManager()) != null) {
                        File videoFile = createVideoFile();
                        if (videoFile == null) {
                            alertDialog("Unable to create video file");
                            return;
                        }
                        Uri videoURI = FileProvider.getUriForFile(AddUpdateFuelSample.this,
                                "com.sylanex.ifactory.provider",videoFile );
                        intent.putExtra(MediaStore.EXTRA_OUTPUT,videoURI);
                        // Select low quality
                        intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
                        // EXTRA_DURATION_LIMIT is in seconds, so recordings stop at 40 seconds.
                        intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 40);
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        startActivityForResult(intent, REQUEST_TAKE_VIDEO);
                    }
                }

                else if (finalOptions[item].equals(getString(R.string.delete))) {
                    // Delete only forgets the path and swaps the views back; the file stays in dir
                    // and upload2 keeps its state.
                    videoPath = null;

                    video_view.setVisibility(View.GONE);
                    video_img.setVisibility(View.VISIBLE);


                }

                else if (finalOptions[item].equals("Play")){

                    // Play loads the stored path into the player and attaches media controls
                    // before starting.
                    Uri uri = Uri.parse(videoPath);
                    video_view.setVideoURI(uri);
                    MediaController mediaController = new MediaController(AddUpdateFuelSample.this);
                    video_view.setMediaController(mediaController);
                    video_view.start();
                }
            }
        });
        builder.show();
    }
    /**
     * Creates an empty ".mp4" file in dir named "SampleVideo_" plus random digits, and records its
     * "file:" path for onActivityResult; returns null when creation fails.
     */
    private File createVideoFile() {

        File storageDir = new File(dir);

        File video = null;
        try {
            video = File.createTempFile("SampleVideo_", ".mp4",storageDir);

        } catch (IOException e) {
            Log.i("avd", "" + e.getMessage());
            return null;
        }
        mCurrentVideoPath = "file:" + video.getAbsolutePath();
        return video;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case  CAMERA_REQUEST : {

                if (grantResults.length == 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    selectImage();
                } else {

                    Snackbar.make(image, "You have denied storage, camera permission.",
                            Snackbar.LENGTH_SHORT).show();
                }
                return;
            }
        }
    }
    /**
     * Asks the media scanner to index the file, reads its EXIF orientation and returns a
     * downsampled bitmap turned upright, or null when the file cannot be decoded.
     */
    public Bitmap RotateBitmapImage(Uri uri) {
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        mediaScanIntent.setData(uri);
        sendBroadcast(mediaScanIntent);
        String path = uri.getPath();


        ExifInterface ei = null;
        try {
            ei = new ExifInterface(path);
        } catch (IOException e) {
            e.printStackTrace();
        }
        String orientString = ei != null ? ei.getAttribute(ExifInterface.TAG_ORIENTATION) : null;
        // A missing tag or unreadable EXIF counts as normal orientation, so no rotation is
        // applied.
        int orientation = orientString != null ? Integer.parseInt(orientString) : ExifInterface.ORIENTATION_NORMAL;

        int rotationAngle = 0;
        // Only the three plain rotations are mapped; mirrored and other orientations stay at 0
        // degrees.
        if (orientation == ExifInterface.ORIENTATION_ROTATE_90) rotationAngle = 90;
        else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) rotationAngle = 180;
        else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) rotationAngle = 270;

        Uri selectedImageUri = Uri.parse(path);
        BitmapFactory.Options options1 = new BitmapFactory.Options();
        // inSampleSize 8 decodes at one eighth of each side, e.g. 4000x3000 becomes 500x375, which
        // keeps the preview small in memory.
        options1.inSampleSize = 8;
        String imagePath = selectedImageUri.getPath();

        Bitmap bitmap1 = BitmapFactory.decodeFile(imagePath, options1);
        return bitmap1 != null ? rotateImage(bitmap1, rotationAngle) : null;
    }
    /**
     * Returns a copy of src rotated by degree, built with filtering so the turned pixels are
     * smoothed.
     */
    public static Bitmap rotateImage(Bitmap src, float degree) {
        // create new Matrix object
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);

        return Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
    }
}
