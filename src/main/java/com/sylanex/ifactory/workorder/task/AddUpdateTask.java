/*
 * Runs a screen that creates or edits one work-order task, and can also attach existing vehicle
 * faults to the current work order. onCreate reads the "source" and "row_id" extras and, in update
 * mode, fills the form from the stored task. funSaveTask validates the name, builds or reloads the
 * task record, writes it through TaskDB and closes the screen. Camera, gallery and editor results
 * set imgPath in onActivityResult, which shows a downsampled, EXIF-rotated preview, and
 * photoUpload compresses that file and posts it as multipart form data. The work-order id and
 * vehicle number come from static fields on CreateWorkOrder, so those must be set before this
 * screen opens.
 */
package com.sylanex.ifactory.workorder.task;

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
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.sylanex.ifactory.R;
import com.sylanex.ifactory.database.VehicleDB;
import com.sylanex.ifactory.database.wo_database.TaskDB;
import com.sylanex.ifactory.team_managemant.TeamActivity;
import com.sylanex.ifactory.util.BaseActivity;
import com.sylanex.ifactory.util.ImageFilePath;
import com.sylanex.ifactory.util.MakeDirectory;
import com.sylanex.ifactory.util.NetworkCheck;
import com.sylanex.ifactory.util.SharedValue;
import com.sylanex.ifactory.util.image_editor.PhotoEditorActivity;
import com.sylanex.ifactory.util.retrofit_class.HVIApiClient;
import com.sylanex.ifactory.vehicle.Amrit_Asset;
import com.sylanex.ifactory.workorder.CreateWorkOrder;
import com.sylanex.ifactory.workorder.fault.FaultAdapter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AddUpdateTask extends BaseActivity {
    TextInputLayout til1;
    TextInputEditText task_name,note;
    ChipGroup type_btn;
    Chip type1,type2;
    TextView assign;
    LinearLayout assigned_select;
    Button add_btn;
    /**
     * source chooses the mode: only "update" (any case) edits the task whose TaskDB id is row_id,
     * and any other value inserts. dir is the folder for camera files, and mCurrentPhotoPath holds
     * the "file:"-prefixed path of the last camera target.
     */
    String source="insert",row_id,dir,mCurrentPhotoPath;
    SharedValue sharedValue;
    ImageView pickimage;
    /**
     * Built once by progressStuff; it is shown only while an upload is in flight and closed by the
     * upload callbacks.
     */
    ProgressDialog progress_dialog;
    /**
     * Plain filesystem path of the chosen image; empty means no image yet, which both selectImage
     * and photoUpload check.
     */
    String imgPath="";
    ActionBar actionBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wo_add_task);
        actionBar=getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        // The progress dialog is built here, before any button can start an upload.
        progressStuff();
        sharedValue=new SharedValue(AddUpdateTask.this);
         source=getIntent().getStringExtra("source");
         row_id=getIntent().getStringExtra("row_id");
        til1=findViewById(R.id.til1);
        task_name=findViewById(R.id.task_name);
        note=findViewById(R.id.note);
        type_btn=findViewById(R.id.type_btn);
        type1=findViewById(R.id.type1);
        type2 = findViewById(R.id.type2);
        assign=findViewById(R.id.assign);
        assigned_select=findViewById(R.id.assigned_select);
        add_btn=findViewById(R.id.add_btn);

        // Both chips are reset to grey and then only the checked one is tinted: yellow if its
        // label is the repair string, red otherwise. When the selection is cleared, findViewById
        // gets no chip and nothing is recoloured.
        type_btn.setOnCheckedChangeListener(new ChipGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(ChipGroup chipGroup, int i) {
                Chip chip = chipGroup.findViewById(i);
                if (chip != null){
                    type1.setChipBackgroundColor(ContextCompat.getColorStateList(AddUpdateTask.this, R.color.grey_10));
                    type2.setChipBackgroundColor(ContextCompat.getColorStateList(AddUpdateTask.this, R.color.grey_10));
                    if (chip.getText().equals(getString(R.string.repair))){
                        chip.setChipBackgroundColor(ContextCompat.getColorStateList(AddUpdateTask.this, R.color.yellow_lite));
                    } else {
                        chip.setChipBackgroundColor(ContextCompat.getColorStateList(AddUpdateTask.this, R.color.red_lite));
                    }
                }
            }
        });
        // Update mode preloads the form. The assign view's text holds the assignee name and its
        // tag holds the id, which funSaveTask reads back. Any stored type other than the repair
        // string checks the second chip.
        if (source.equalsIgnoreCase("update")){
            actionBar.setTitle(R.string.update_task);
            TaskDB db = new TaskDB(AddUpdateTask.this);
            Amrit_Task amrit_task = db.getTaskModelById(row_id);
            task_name.setText(amrit_task.getTask_name());
            note.setText(amrit_task.getWorkorder_note());
            assign.setText(amrit_task.getAssigned_name());
            assign.setTag(amrit_task.getAssigned_id());
            if (amrit_task.getTask_type().equals(getString(R.string.repair))){
                type_btn.check(type1.getId());
            } else {
                type_btn.check(type2.getId());
            }
        }

        // Opens the team list in select mode with request 305; onActivityResult accepts only
        // result code 302 from it.
        assigned_select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent iii=new Intent(AddUpdateTask.this, TeamActivity.class);
                iii.putExtra("select","select");
                startActivityForResult(iii,305);
            }
        });
        add_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
             funSaveTask();
            }
        });
        // Opens the fault picker, which can attach several existing faults instead of typing a new
        // task.
        MaterialButton btn_task = findViewById(R.id.btn_task);
        btn_task.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                faultSelectDialog();
            }
        });

        // Camera captures are created in this "Observation" directory by createImageFile.
        dir=new MakeDirectory().getDirectory(AddUpdateTask.this,"Observation").toString();

        /* Image layout id */
        pickimage=findViewById(R.id.pickimage);
        pickimage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectImage();
            }
        });
    }

    /**
     * Only the task name is required. In update mode the stored record is reloaded, so fields not
     * on this form keep their saved values. In insert mode it is filled with defaults: source "2",
     * added_flag "0", status "1", plus date, user, account, work order and vehicle.
     */
    private void funSaveTask() {
        //get value
        String task_name_text=task_name.getText().toString();
        String note_text= note.getText().toString();
        String assign_id=assign.getTag().toString();
        String assign_name=assign.getText().toString();
        // An assignee name is kept only when there is an id in the tag, so a record never holds a
        // name without an id.
        if (assign_id.isEmpty()){
            assign_name="";
        }
        if (!validation(task_name_text,task_name,til1)){
            return;
        }
        VehicleDB vehicleDB=new VehicleDB(AddUpdateTask.this);
        // The vehicle lookup by work-order vehicle number is used only to copy the asset name in
        // the insert branch.
        Amrit_Asset amrit_asset=vehicleDB.getVehicleDataModelByNumber(CreateWorkOrder.wo_vehicle_number);
        Amrit_Task amrit_task=new Amrit_Task();
        if (source.equalsIgnoreCase("update")){
            TaskDB db=new TaskDB(AddUpdateTask.this);
             amrit_task=db.getTaskModelById(row_id);
        } else {
            amrit_task.setWo_id(CreateWorkOrder.wo_row_id);
            amrit_task.setAccount_id(sharedValue.getAccountId());
            amrit_task.setVehicle_number(CreateWorkOrder.wo_vehicle_number);
            amrit_task.setVehicle_name(amrit_asset.getAsset_name());
            amrit_task.setSource("2");
            amrit_task.setAdded_flag("0");
            amrit_task.setTask_status("1");
            amrit_task.setAdded_date(sharedValue.getDateTime());
            amrit_task.setAdded_by(sharedValue.getUserID());
        }
        amrit_task.setTask_name(task_name_text);
        amrit_task.setAssigned_id(assign_id);
        amrit_task.setAssigned_name(assign_name);
        amrit_task.setWorkorder_note(note_text);
        // If the first chip is not checked, including when neither chip is checked, the task is
        // stored as replace.
        if (type1.isChecked()){
            amrit_task.setTask_type(getString(R.string.repair));
        } else {
            amrit_task.setTask_type(getString(R.string.replace));
        }
        // Update calls updateWorkorder with false and insert calls insert; both paths close the
        // screen right after the write.
        if (source.equalsIgnoreCase("update")){
            TaskDB db=new TaskDB(AddUpdateTask.this);
            db.updateWorkorder(amrit_task,false);
            finish();
        } else {
            TaskDB db=new TaskDB(AddUpdateTask.this);
            db.insert(amrit_task);
            finish();
        }
    }

    /**
     * Network is checked before the image path, so with no connection the user sees the network
     * alert even if no image was chosen.
     */
    private void photoUpload(){
        NetworkCheck networkCheck = new NetworkCheck(AddUpdateTask.this);
        if (!networkCheck.isNetworkAvailable()){
            networkAlert();
        } else {
            if (imgPath.isEmpty()){
                msgAlert("Select Image");
            } else {
                progress_dialog.show();
                String uniqueID = Long.toString(System.currentTimeMillis() / 1000L);
                String accountID = sharedValue.getAccountId();
                // The folder is the account id with every '@' and '.' removed, and the upload name
                // adds "_" and the epoch seconds. For example, account "a.b" at 1234567 seconds
                // gives folder "ab" and name "ab_1234567".
                uniqueID = accountID.replaceAll("[@.]", "") + "_" + uniqueID;
                String folder = accountID.replaceAll("[@.]", "");
                File file = new File(imgPath);
                HVIApiClient.ApiInterface apiInterface2 = HVIApiClient.getClient().create(HVIApiClient.ApiInterface.class);
                try {
                    // Overwrites the chosen file itself with a JPEG at quality 25, including a
                    // gallery original. Any failure here, such as a decode that returns no bitmap,
                    // is swallowed, and the file is sent as it stands.
                    Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 25, new FileOutputStream(file));
                } catch (Throwable ignored) {
                }
                // The image goes under the form field "pdf" with media type "image", next to two
                // text parts for the folder and the upload name.
                RequestBody filePart2 = RequestBody.create(MediaType.parse("image"), file);
                MultipartBody.Part file1 = MultipartBody.Part.createFormData("pdf", file.getName(), filePart2);
                RequestBody folder1 = RequestBody.create(MultipartBody.FORM, folder);
                RequestBody filesend = RequestBody.create(MultipartBody.FORM, uniqueID);
                Call<String> call1 = apiInterface2.wo_attachmentupload(file1, folder1, filesend);
                call1.enqueue(new Callback<String>() {


                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        // Both outcomes only close the dialog. The response body is not used here.
                        progress_dialog.dismiss();
                    }


                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                        progress_dialog.dismiss();
                    }
                });
            }
        }
    }
    /**
     * Offers two choices with no image and three once imgPath is set, where editing becomes
     * available.
     */
    private void selectImage() {
        CharSequence[] items={getString(R.string.take_a),getString(R.string.choose_from)};
        if (imgPath != null && !imgPath.trim().isEmpty()) {
            items = new CharSequence[]{getString(R.string.replace_picture),getString(R.string.replace_from_gallary),getString(R.string.edit_image)};

        }
        MaterialAlertDialogBuilder material = new MaterialAlertDialogBuilder(this);
        material.setTitle(R.string.add_photo);
        final CharSequence[] finalItems = items;
        // The tapped label is matched against string resources rather than by position, so both
        // lists share one handler. The take and replace picture choices run the same camera code,
        // and the two gallery choices run the same picker code.
        material.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                if (finalItems[i].equals(getString(R.string.take_a))) {
                        Intent takePicture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        // The camera is launched only if some app handles the capture intent. The
                        // photo is written to a FileProvider URI for a new file, so the result
                        // comes back by file and not in the returned intent.
                        if (takePicture.resolveActivity(getPackageManager()) != null) {
                            File photoFile = createImageFile();
                            Uri photoURI = FileProvider.getUriForFile(AddUpdateTask.this,
                                    "com.sylanex.ifactory.provider",
                                    photoFile);
                            takePicture.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                            takePicture.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            startActivityForResult(takePicture, 101);
                        }
                } else if (finalItems[i].equals(getString(R.string.choose_from))) {
                    Intent intent = new Intent(
                            Intent.ACTION_PICK,
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                    );

                    // Gallery picks return under request 201 and are resolved to a file path in
                    // onActivityResult.
                    startActivityForResult(intent, 201);
                } else if (finalItems[i].equals(getString(R.string.replace_picture))) {
                        Intent takePicture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        if (takePicture.resolveActivity(getPackageManager()) != null) {
                            File photoFile = createImageFile();
                            Uri photoURI = FileProvider.getUriForFile(AddUpdateTask.this,
                                    "com.sylanex.ifactory.provider",
                                    photoFile);
                            takePicture.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                            takePicture.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            startActivityForResult(takePicture, 101);
                        }
                } else if (finalItems[i].equals(getString(R.string.replace_from_gallary))) {
                    Intent intent = new Intent(
                            Intent.ACTION_PICK,
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                    );

                    startActivityForResult(intent, 201);
                } else if (finalItems[i].equals(getString(R.string.edit_image))) {
                    // Passes the current image path to the editor under request 9001; the edited
                    // path comes back in the "imurl" extra.
                    Intent editIntent = new Intent(AddUpdateTask.this, PhotoEditorActivity.class);
                    editIntent.putExtra("checklist", "Task Image");
                    editIntent.putExtra("selectedImagePath", imgPath);
                    startActivityForResult(editIntent, 9001);
                }
            }
        });
        material.show();
    }
/**
 * Builds a name such as JPEG_<yyyyMMdd_HHmmss>_ and lets createTempFile add a unique suffix and
 * ".jpg". The "file:" prefix on mCurrentPhotoPath lets Uri.parse in onActivityResult return the
 * plain path through getPath. An IOException is only logged.
 */
private File createImageFile() {
        // Create an image file name
        String stamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + stamp + "_";

        File directory = new File(dir);
        File image = null;
        try {
        image = File.createTempFile(imageFileName, ".jpg", directory);
        } catch (IOException ex) {
        Log.i("avd", ex.getMessage() + "");
        }
        assert image != null;
        mCurrentPhotoPath = "file:" + image.getAbsolutePath();
        return image;

      }
    /**
     * Request 101 reopens the image chooser only when exactly two results came back and the first
     * was granted; otherwise a snackbar reports the denial.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
         if (requestCode == 101) {
            if (grantResults.length == 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                selectImage();
            } else {
                Snackbar.make(pickimage, "You have denied storage, camera permission.", Snackbar.LENGTH_SHORT).show();
            }
         }
    }
        /**
         * Shows a message in a one-button alert that only closes itself.
         */
        private void alertDialog(String msg) {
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
    /**
     * A blank or whitespace-only value sets the required error, focuses the field and returns
     * false; otherwise the error area is turned off and true is returned.
     */
    private boolean validation(String text,TextInputEditText edittext, TextInputLayout layout) {
        if (text.trim().isEmpty()){
            layout.setError(getString(R.string.required));
            edittext.requestFocus();
            return false;
        } else {
            layout.setErrorEnabled(false);
            return true;
        }
    }
    /**
     * Same one-button alert layout as the others, with the fixed no-network message.
     */
    private void networkAlert() {
        MaterialAlertDialogBuilder builder=new MaterialAlertDialogBuilder(this);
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

    /**
     * The three result branches are independent checks on the request code, so only the one
     * matching the finished request acts.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The team picker answers with 302 instead of RESULT_OK, and its email becomes the tag,
        // which funSaveTask saves as the assigned id.
        if (requestCode == 305 && resultCode==302){
            String name=data.getStringExtra("name");
            String email=data.getStringExtra("email");
            assign.setText(name);
            assign.setTag(email);
        }

        // The camera writes to the file named in EXTRA_OUTPUT, so the path comes from
        // mCurrentPhotoPath and not from data, which can be null here.
        if (requestCode == 101 && resultCode == RESULT_OK) {
                if (mCurrentPhotoPath != null) {
                    Uri fileUri = Uri.parse(mCurrentPhotoPath);
                    imgPath = fileUri.getPath();

                    Bitmap bitmap = RotateBitmapImage(fileUri);
                    pickimage.setImageBitmap(bitmap);

                }
            }

            if (requestCode == 201 && resultCode == RESULT_OK && null != data) {
                try {
                    Uri selectedImage = data.getData();

                    // This resolves the gallery pick to a file path through the DATA column,
                    // because later code reads the file by path. An image with no path there is
                    // copied into the cache; if the column is missing, the error is caught and the
                    // pick is ignored.
                    String[] filePathColumn = {MediaStore.Images.Media.DATA};

                    Cursor cursor = getContentResolver().query(selectedImage,
                            filePathColumn, null, null, null);
                    if (cursor != null) {
                        String picturePath;
                        try {
                            cursor.moveToFirst();

                            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                            picturePath = cursor.getString(columnIndex);
                        } finally {
                            cursor.close();
                        }
                        // When the DATA column holds no path, the helper resolves the content URI
                        // instead.
                        if (picturePath == null) picturePath = ImageFilePath.getPath(this, selectedImage);
                        imgPath = picturePath;
                        // Uri.parse on a plain path keeps it unchanged, so RotateBitmapImage's
                        // getPath returns the same file path.
                        Bitmap bitmap=RotateBitmapImage(Uri.parse(imgPath));
                        pickimage.setImageBitmap(bitmap);
                    }
                } catch (Exception e) {
                }
            }
            // The editor's result code is not checked; "none" in imurl means no new image, and any
            // other value replaces imgPath.
            if (requestCode == 9001) {
                if (data != null){
                    String imgUrl = data.getStringExtra("imurl");
                    if (!imgUrl.equals("none")){
                        imgPath = "" + imgUrl;
                        Bitmap bitmap=RotateBitmapImage(Uri.parse(imgPath));
                        pickimage.setImageBitmap(bitmap);
                    }

                }
            }

    }
    private void msgAlert(String msg) {
        MaterialAlertDialogBuilder materialAlertDialogBuilder = new MaterialAlertDialogBuilder(this);
        materialAlertDialogBuilder.setMessage(msg);
        materialAlertDialogBuilder.setTitle(R.string.alert);
        materialAlertDialogBuilder.setIcon(R.drawable.ic_failed_alert);
        materialAlertDialogBuilder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        materialAlertDialogBuilder.show();
    }
   /**
    * Closes this screen after the default back handling.
    */
   @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
   }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar up arrow goes through the same back handling.
        if (item.getItemId()==android.R.id.home){
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
    /**
     * Asks the media scanner to index the file, reads its EXIF orientation and decodes a small
     * copy turned upright for the preview. A missing or unreadable tag counts as normal
     * orientation, and only the 90, 180 and 270 rotation values turn the image; flipped
     * orientations get no rotation.
     */
    public Bitmap RotateBitmapImage(Uri fileUri) {
        Intent mediaScanIntent = new Intent(
                Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        mediaScanIntent.setData(fileUri);
        sendBroadcast(mediaScanIntent);

        String imagePath = fileUri.getPath();
        Bitmap myBitmap = null;
        ExifInterface exif = null;
        try {
            exif = new ExifInterface(imagePath);
        } catch (IOException e) {
            e.printStackTrace();
        }
        assert exif != null;
        String orientString = exif != null ? exif.getAttribute(ExifInterface.TAG_ORIENTATION) : null;
        int orientation = orientString != null ? Integer.parseInt(orientString) : ExifInterface.ORIENTATION_NORMAL;

        int rotationAngle = 0;
        if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
            rotationAngle = 90;
        } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
            rotationAngle = 180;
        } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
            rotationAngle = 270;
        }
        Uri imgFileOrig = Uri.parse(imagePath);
        BitmapFactory.Options options2 = new BitmapFactory.Options();
        // Sample size 8 decodes one pixel in eight along each side, so a 4000x3000 photo becomes
        // 500x375, which keeps preview memory low.
        options2.inSampleSize = 8;
        myBitmap = BitmapFactory.decodeFile(imgFileOrig.getPath(), options2);

        myBitmap = rotateImage(myBitmap, rotationAngle);

        return myBitmap;
    }
    /**
     * Rotates the whole bitmap about its origin into a new bitmap sized to the turned image. For
     * 90 degrees, a 500x375 input comes out 375x500.
     */
    public static Bitmap rotateImage(Bitmap source, float angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
       // Filtering is on for smoother rotated edges.
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);


    }
    /**
     * Not cancelable, so the user cannot close it during an upload and only the upload callbacks
     * dismiss it.
     */
    private void progressStuff() {
        progress_dialog = new ProgressDialog(this);
        progress_dialog.setTitle(getResources().getString(R.string.pleaseWait));
        progress_dialog.setMessage(getString(R.string.loading));
        progress_dialog.setCancelable(false);
        progress_dialog.setIndeterminateDrawable(this.getResources().getDrawable(R.drawable.my_progress_indeterminate));
    }

    /**
     * Lists the vehicle's known faults that are not yet on this work order and lets the user
     * attach several at once. The dialog cannot be cancelled, so only its buttons close it.
     */
    private void faultSelectDialog() {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(
                AddUpdateTask.this);
        builder.setCancelable(false);
        View dialogView = getLayoutInflater().inflate(R.layout.search_dialog_layout, null);
        builder.setView(dialogView);
        TextView spinerTitle = dialogView.findViewById(R.id.spinerTitle);

        final RecyclerView list = dialogView.findViewById(R.id.list);
        final EditText searchBox = dialogView.findViewById(R.id.searchBox);
        spinerTitle.setText(R.string.vehicle_fault_list);
        TaskDB db = new TaskDB(AddUpdateTask.this);
        List<Amrit_Task> taskList = db.getFaultList(CreateWorkOrder.wo_vehicle_number);
        List<Amrit_Task> taskList2 = new ArrayList<>();
        List<String> newList = new ArrayList<>();
        // Removes repeat fault names, keeping the first record for each.
        for (int i = 0; i < taskList.size(); i++){

            String name = taskList.get(i).getTask_name();
            if (!newList.contains(name)){
                newList.add(name);
                taskList2.add(taskList.get(i));
            }
        }


        TaskDB db2 = new TaskDB(AddUpdateTask.this);
        List<Amrit_Task> wo_task_list = db2.getTaskWOList(CreateWorkOrder.wo_row_id);
        List<String> wo_fault_list = new ArrayList<>();
        for (int j = 0; j < wo_task_list.size(); j++){
            wo_fault_list.add(wo_task_list.get(j).getTask_name());
        }
        // New list
        List<Amrit_Task> taskList3 = new ArrayList<>();
        // Drops names already on the work order and copies only the id, name, date and inspection
        // number for display. For example, faults A, B, A, C on a work order that already has B
        // show as A and C.
        for (int k = 0; k < taskList2.size(); k++){
            if (!wo_fault_list.contains(taskList2.get(k).getTask_name())){
                Amrit_Task model = new Amrit_Task();
                model.setmId(taskList2.get(k).getmId());
                model.setTask_name(taskList2.get(k).getTask_name());
                model.setAdded_date(taskList2.get(k).getAdded_date());
                model.setInspection_number(taskList2.get(k).getInspection_number());
                taskList3.add(model);
            }
        }
        FaultAdapter adapter = new FaultAdapter(AddUpdateTask.this, taskList3);


        list.setLayoutManager(new LinearLayoutManager(AddUpdateTask.this));
        list.setAdapter(adapter);
        list.setNestedScrollingEnabled(false);

        builder.setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                TaskDB db = new TaskDB(AddUpdateTask.this);
                // With nothing selected, Save only closes the dialog and the screen stays open.
                if (adapter.getSelected().size() > 0){
                    for (int i = 0; i < adapter.getSelected().size(); i++){
                        //Get model
                        Amrit_Task model = db.getTaskModelById(adapter.getSelected().get(i).getmId());
                        model.setWo_id(CreateWorkOrder.wo_row_id);
                        model.setTask_status("1");
                        model.setAdded_flag("1");
                        model.setAdded_date(sharedValue.getDateTime());
                        model.setAdded_by(sharedValue.getUserID());
                        model.setAssigned_id("");
                        model.setAssigned_name("");
                        db.update(model, false);
                    }
                    db.taskSync();
                    finish();
                }
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Hides the soft keyboard, which the search box may have opened.
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                dialog.dismiss();
            }
        });
        searchBox.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                // With TextWatcher's start, before and count arguments, count below before means
                // characters were deleted. The adapter is then reset to the full list before
                // filtering, so a shorter query such as "ab" after "abc" searches all faults again
                // rather than the narrowed set.
                if (i3 < i2) {
                    adapter.resetData();
                }
                adapter.getFilter().filter(charSequence);
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        builder.show();
    }
}
