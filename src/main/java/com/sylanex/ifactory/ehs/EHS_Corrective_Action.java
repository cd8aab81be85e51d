/*
 * Records a corrective action against one stored observation, the row named by the "row_id" intent
 * extra. On start, the row's log number, detail, location, task and assignee are shown. The user
 * then types or dictates the action, picks a status in the toggle group and attaches a photo from
 * the camera, the gallery or the photo editor; each of these sets the shared imgPath field.
 * Pressing update validates the inputs, then compresses and uploads the photo with Retrofit. Only
 * after a successful reply does updateFun write the action, status, image URL and completion time
 * back to the database and close the screen.
 */
package com.sylanex.ifactory.ehs;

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
import android.speech.RecognizerIntent;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.button.MaterialButtonToggleGroup;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputLayout;
import com.sylanex.ifactory.R;
import com.sylanex.ifactory.database.ObservationDB;
import com.sylanex.ifactory.util.BaseActivity;
import com.sylanex.ifactory.util.ImageFilePath;
import com.sylanex.ifactory.util.MakeDirectory;
import com.sylanex.ifactory.util.NetworkCheck;
import com.sylanex.ifactory.util.SharedValue;
import com.sylanex.ifactory.util.image_editor.PhotoEditorActivity;
import com.sylanex.ifactory.util.retrofit_class.HVIApiClient;

import id.zelory.compressor.Compressor;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class EHS_Corrective_Action extends BaseActivity {

    ProgressDialog progress_dialog;
    /**
     * imgPath starts empty, and the empty string means no image is chosen: selectImage offers the
     * replace and edit options only when it is non-blank, and photoUpload refuses to send when it
     * is empty. mCurrentPhotoPath holds the camera target with a "file:" prefix so it can be
     * parsed back as a Uri.
     */
    String imgPath = "", mCurrentPhotoPath;
    SharedValue sharedValue;
    EditText et_detail;
    ImageView pickimage;
    /**
     * Absolute path of the Observation directory; createImageFile puts camera captures here.
     */
    String dir;
    TextView tv1, tv2, tv3, tv4, tv_log;
    Button update;
    MaterialButtonToggleGroup status_toggle;
    MaterialButton status1, status2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ehs_corrective_action);

        ActionBar ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setHomeButtonEnabled(true);
        ab.setTitle("Corrective Action");

        // The dialog is built once here and reused by every upload, so it must exist before
        // photoUpload can run.
        progressStuff();
        sharedValue = new SharedValue(this);
        dir = new MakeDirectory().getDirectory(this, "Observation").toString();

        pickimage = findViewById(R.id.pickimage);
        pickimage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectImage();
            }
        });
        tv_log = findViewById(R.id.tv_log);
        tv1 = findViewById(R.id.tv1);
        tv2 = findViewById(R.id.tv2);
        tv3 = findViewById(R.id.tv3);
        tv4 = findViewById(R.id.tv4);
        et_detail = findViewById(R.id.et_detail);
        update = findViewById(R.id.update);
        update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                photoUpload();
            }
        });

        ImageView mic = findViewById(R.id.mic);
        mic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dictation result comes back to onActivityResult under request code 222 and
                // is appended to the detail field.
                Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
                intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault().toLanguageTag());
                intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
                intent.putExtra(RecognizerIntent.EXTRA_PROMPT, getString(R.string.Speak_somthing));
                startActivityForResult(intent, 222);
            }
        });
        MaterialButton btnView = findViewById(R.id.image_view);
        btnView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the image already stored on the observation row, read fresh from the
                // database on each click, in a Custom Tab with the accent toolbar colour and a
                // share item.
                String id = getIntent().getStringExtra("row_id");
                ObservationDB db = new ObservationDB(EHS_Corrective_Action.this);
                Amrit_Observation dm = db.getObservationDataModel(id);
                String imurl = dm.getImage();
                CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                builder.setToolbarColor(ContextCompat.getColor(
                        EHS_Corrective_Action.this,
                        R.color.colorAccent));
                builder.addDefaultShareMenuItem();
                CustomTabsIntent customTabsIntent = builder.build();
                customTabsIntent.launchUrl(EHS_Corrective_Action.this, Uri.parse(imurl));
            }
        });
        status_toggle=findViewById(R.id.status_toggle);
        status1=findViewById(R.id.status1);
        status2=findViewById(R.id.status2);
        // These listeners only recolour the two buttons: the clicked one turns green or red and
        // the other grey. Which status counts as chosen is read later from the toggle group's
        // checked id and that button's tag.
        status1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                status1.setBackgroundTintList((ContextCompat.getColorStateList(EHS_Corrective_Action.this, R.color.green_lite)));
                status2.setBackgroundTintList((ContextCompat.getColorStateList(EHS_Corrective_Action.this, R.color.grey_10)));
            }
        });
        status2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                status1.setBackgroundTintList((ContextCompat.getColorStateList(EHS_Corrective_Action.this, R.color.grey_10)));
                status2.setBackgroundTintList((ContextCompat.getColorStateList(EHS_Corrective_Action.this, R.color.red_lite)));
            }
        });
        // Runs last so the text views it fills have already been looked up.
        updateInit();
    }
    /**
     * Called only from the upload callback, with the URL the photo was sent to. It reloads the row
     * and repeats the detail and status checks. It writes the row only when the chosen button's
     * tag is "4"; for any other tag the screen closes without a database write.
     */
    private void updateFun(String url) {
        String id = getIntent().getStringExtra("row_id");
        ObservationDB db = new ObservationDB(EHS_Corrective_Action.this);
        Amrit_Observation dm = db.getObservationDataModel(id);

        // With no button checked, getCheckedButtonId returns View.NO_ID, so the lookup gives null,
        // which the check below turns into an alert.
        MaterialButton selected = status_toggle.findViewById(status_toggle.getCheckedButtonId());
        String str = et_detail.getText().toString();
        if (str.isEmpty()) {
            msgAlert("Select Detail");
            return;
        }
        if (selected == null) {
            msgAlert(getString(R.string.select) +" " +getString(R.string.status));
            return;
        }
        // The status value is the chosen button's tag, turned into a string.
        String status =selected.getTag().toString();

        // Example: tag "4" and detail "Guard refitted" store action source "1", that text, status
        // "4", the upload URL and the current date-time from SharedValue, all in one update call.
        if (status.equals("4")) {
            dm.setAction_source("1");
            dm.setAction_taken(""+str);
            dm.setStatus("4");
            dm.setAction_image(url);
            dm.setCompletion_date(sharedValue.getDateTime());
            db.update(dm);
        }

        // Reached for any status tag, so the screen closes after every successful upload that
        // passes the checks above.
        finish();
    }

    /**
     * Fills the header views from the row. Location and exact location are joined with no
     * separator, so "Plant A" and "Bay 3" show as "Plant ABay 3".
     */
    private void updateInit() {
        String id = getIntent().getStringExtra("row_id");
        ObservationDB db = new ObservationDB(EHS_Corrective_Action.this);
        Amrit_Observation dm = db.getObservationDataModel(id);
        tv_log.setText(dm.getLog_number());
        tv1.setText(dm.getDetail());
        tv2.setText(dm.getLocation() + dm.getExact_location());
        tv3.setText(dm.getTask_name());
        tv4.setText(dm.getAssigned_to());
    }

    /**
     * The checks run in the order network, detail text, status, image. The first failure shows its
     * alert and returns before the progress dialog appears.
     */
    private void photoUpload() {
        boolean isNetworkAvailable = new NetworkCheck(this).isNetworkAvailable();
        if (!isNetworkAvailable) {
            networkAlert();
            return;
        }
        String str = et_detail.getText().toString();
        if (str.isEmpty()) {
            msgAlert("Fill Corrective Action Detail");
            return;
        }
        MaterialButton selected = status_toggle.findViewById(status_toggle.getCheckedButtonId());
        if (selected == null) {
            msgAlert(getString(R.string.select) +" " +getString(R.string.status));
            return;
        }

        if (imgPath.isEmpty()) {
            msgAlert("Select Image");
            return;
        }
        progress_dialog.show();

        // The upload name is the account id with every @ and . removed, plus the Unix time in
        // seconds: for account id a.b at time 42 the name is "ab_42". The same stripped id is the
        // server folder. The stored URL ends with the folder, the name and the extension taken
        // from the original path, such as "jpg".
        String datetime = Long.toString(System.currentTimeMillis() / 1000);
        String userEmail = sharedValue.getAccountId();
        String filePrefix = userEmail.replaceAll("[@.]", "");
        String name = filePrefix + "_" + datetime;
        String folder = userEmail.replaceAll("[@.]", "");
        String url = "https://files.example/upload/ehs/" + folder + "/"+name+"."+ MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(new File(imgPath)).toString());

        HVIApiClient.ApiInterface retro = HVIApiClient.getClient().create(HVIApiClient.ApiInterface.class);
        File file = new File(imgPath);
        // If compression throws, the exception is printed and the original uncompressed file is
        // sent instead.
        try {
            file = new Compressor(EHS_Corrective_Action.this).compressToFile(new File(imgPath));
        } catch (IOException e) {
            e.printStackTrace();

        }
        // The form carries three parts: the image under the field name "pdf" with its own file
        // name, the stripped account id, and the generated name.
        RequestBody requestBody = RequestBody.create(MediaType.parse("image"), file);
        MultipartBody.Part imagePart = MultipartBody.Part.createFormData("pdf", file.getName(), requestBody);
        RequestBody emailPart = RequestBody.create(MultipartBody.FORM, folder);
        RequestBody namePart = RequestBody.create(MultipartBody.FORM, name);
        // The reply body is never read; only whether the response is successful decides what
        // happens next.
        Call<String> call = retro.ehsUpload(imagePart, emailPart, namePart);


        // The callback runs after the request finishes. updateFun only runs from onResponse, so
        // the row is never written when the request fails. onResponse fires for any HTTP reply, so
        // an error status is turned away before updateFun.
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // Dismissed first on both paths because the dialog is not cancelable and would
                // otherwise block the screen.
                progress_dialog.dismiss();
                if (!response.isSuccessful()) {
                    msgAlert("Upload failed, please try again");
                    return;
                }
                updateFun(url);
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                progress_dialog.dismiss();
                msgAlert("Upload failed, please try again");
            }
        });
    }

    /**
     * Shows a one-button alert with the given text. Callers return right after calling it, so the
     * dialog only informs and changes no state.
     */
    private void msgAlert(String text) {

        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
        builder.setMessage(text);
        builder.setTitle(R.string.alert);
        builder.setIcon(R.drawable.ic_failed_alert);
        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Same layout as msgAlert, but with the fixed no-network message.
     */
    private void networkAlert() {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
        builder.setMessage(R.string.NoNetwork);
        builder.setTitle(R.string.alert);
        builder.setIcon(R.drawable.ic_failed_alert);
        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        this.finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar home arrow enabled in onCreate is handled as a back press, so both leave
        // the screen the same way.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Returns false for text that is blank after trimming, marking the layout with the required
     * error and focusing the field. Otherwise it clears the error and returns true.
     */
    private boolean validation(String data, EditText field, TextInputLayout et_frame) {
        if (data.trim().isEmpty()) {
            et_frame.setError(getString(R.string.required));
            field.requestFocus();
            return false;
        } else {
            et_frame.setErrorEnabled(false);
        }
        return true;
    }

    private void selectImage() {
        final CharSequence[] options;
        // When an image is already set, the first two choices are worded as replacements and an
        // edit choice is added. The item indexes still map 0 to camera, 1 to gallery and 2 to the
        // editor.
        if (imgPath != null && !imgPath.trim().isEmpty()) {
            options = new String[]{getString(R.string.replace_picture),
                    getString(R.string.replace_from_gallary),
                    getString(R.string.edit_image)};
        } else {
            options = new String[]{getString(R.string.take_a),
                    getString(R.string.choose_from)};
        }
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
        builder.setTitle(R.string.add_photo);
        builder.setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                if (item == 0) {
                    // Skipped silently when no app can take pictures. The camera writes straight
                    // into the file from createImageFile through the FileProvider URI. The result
                    // is therefore read from mCurrentPhotoPath rather than from the returned
                    // intent.
                    Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // Ensure that there's a camera activity to handle the intent
                    if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
                        // Create the File where the photo should go
                        File photoFile = createImageFile();
                        Uri photoURI = FileProvider.getUriForFile(EHS_Corrective_Action.this,
                                "com.sylanex.ifactory.provider",
                                photoFile);
                        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                        takePictureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        startActivityForResult(takePictureIntent, 101);
                    }
                } else if (item == 1) {
                    Intent fIntent = new Intent(Intent.ACTION_PICK,
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(fIntent, 201);
                } else if (item == 2) {
                    // The editor gets the current path and reports its output through the "imurl"
                    // extra under request 9001.
                    Intent in = new Intent(EHS_Corrective_Action.this, PhotoEditorActivity.class);
                    in.putExtra("checklist", "EHS Image");
                    in.putExtra("selectedImagePath", imgPath);
                    startActivityForResult(in, 9001);
                }
            }
        });
        builder.show();
    }

    /**
     * Creates a uniquely named empty file in dir, named JPEG_ plus a timestamp plus a generated
     * suffix and ending in .jpg, and remembers its path for the camera result.
     */
    private File createImageFile() {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = new File(dir);
        File image = null;
        try {
            image = File.createTempFile(
                    imageFileName,  /* prefix */
                    ".jpg",         /* suffix */
                    storageDir      /* directory */
            );

        } catch (IOException e) {
            Log.i("avd", "" + e.getMessage());
        }
        // The "file:" prefix lets Uri.parse(...).getPath() recover the plain path later; for
        // example "file:/d/x.jpg" gives "/d/x.jpg".
        mCurrentPhotoPath = "file:" + image.getAbsolutePath();
        return image;
    }

    private void progressStuff() {
        progress_dialog = new ProgressDialog(this);
        progress_dialog.setTitle(getResources().getString(R.string.pleaseWait));
        progress_dialog.setMessage(getString(R.string.loading));
        // Not cancelable, so the user cannot dismiss it while an upload is pending; the upload
        // callbacks dismiss it.
        progress_dialog.setCancelable(false);
        progress_dialog.setIndeterminateDrawable(getResources().getDrawable(
                R.drawable.my_progress_indeterminate));
    }

    /////////////////////////CAMERA STUFF START

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Reopens the chooser only when exactly two results came back and the first was granted.
        // Any other outcome shows a snackbar.
        if (requestCode == 101) {
            if (grantResults.length == 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                selectImage();
            } else {
                Snackbar.make(pickimage, "You have denied storage, camera permission.",
                        Snackbar.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // Camera results are keyed on mCurrentPhotoPath rather than data, because with
        // EXTRA_OUTPUT the returned intent may be null.
        if (requestCode == 101 && resultCode == RESULT_OK) {
            if (mCurrentPhotoPath != null) {
                Uri imageUri = Uri.parse(mCurrentPhotoPath);
                imgPath = imageUri.getPath();
                pickimage.setImageBitmap(RotateBitmapImage(imageUri));
            }
        }
        if (requestCode == 222 && resultCode == RESULT_OK && data != null) {
            // Appends the first recognised phrase after a space and moves the cursor to the end,
            // so "Fixed" plus "guard rail" becomes "Fixed guard rail".
            ArrayList<String> matches = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            String text = matches.get(0);
            String current = et_detail.getText().toString();
            et_detail.setText(current + " " + text);
            et_detail.setSelection(et_detail.length());
        }
        if (requestCode == 201 && resultCode == RESULT_OK && data != null) {
            Uri contentURI = data.getData();
            // The path comes from the MediaStore DATA column. If that is null, ImageFilePath
            // resolves it from the content URI, and the image is left unchanged if both give null.
            String[] filePathColumn = {MediaStore.Images.Media.DATA};
            Cursor cursor = getContentResolver()
                    .query(contentURI, filePathColumn, null, null, null);
            if (cursor != null) {
                cursor.moveToFirst();
                String picturePath = cursor.getString(cursor.getColumnIndex(filePathColumn[0]));
                cursor.close();
                if (picturePath == null) picturePath = ImageFilePath.getPath(this, contentURI);
                if (picturePath != null) {
                    imgPath = picturePath;

                    Uri imageUri = Uri.parse(imgPath);

                    pickimage.setImageBitmap(RotateBitmapImage(imageUri));
                }
            }
        }
        // The editor returns "none" when nothing was saved, and the previous image stays. Any
        // other value becomes the new imgPath and preview.
        if (requestCode == 9001 && data != null) {

            String editedImagePath = data.getStringExtra("imurl");
            if (!editedImagePath.equals("none")) {
                imgPath = "" + editedImagePath;
                Uri imageUri = Uri.parse(imgPath);
                pickimage.setImageBitmap(RotateBitmapImage(imageUri));
            }
        }
    }

    /**
     * Asks the media scanner to index the file, reads its EXIF orientation and returns a
     * downscaled preview turned upright. Missing or unreadable EXIF data counts as normal
     * orientation, giving a rotation of 0.
     */
    public Bitmap RotateBitmapImage(Uri picUri) {
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        mediaScanIntent.setData(picUri);
        sendBroadcast(mediaScanIntent);

        // This local shadows the field, so building the preview never changes the image chosen for
        // upload.
        String imgPath = picUri.getPath();

        ExifInterface exif = null;
        try {
            exif = new ExifInterface(imgPath);
        } catch (IOException e) {
            e.printStackTrace();
        }
        String orientString = exif != null ? exif.getAttribute(ExifInterface.TAG_ORIENTATION) : null;
        int orientation = orientString != null ? Integer.parseInt(orientString) : ExifInterface.ORIENTATION_NORMAL;
        int rotationAngle = 0;
        if (orientation == ExifInterface.ORIENTATION_ROTATE_90) rotationAngle = 90;
        else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) rotationAngle = 180;
        else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) rotationAngle = 270;

        Uri selectedImage = Uri.parse(imgPath);

        BitmapFactory.Options options = new BitmapFactory.Options();
        // Decodes at one eighth of each side, so a 4000x3000 photo becomes 500x375, keeping the
        // preview small in memory.
        options.inSampleSize = 8;
        Bitmap bitmap = BitmapFactory.decodeFile(selectedImage.getPath(), options);
        bitmap = rotateImage(bitmap, rotationAngle);

        return bitmap;

    }

    /**
     * Builds a new bitmap rotated by angle degrees with filtering. For 90 or 270 the width and
     * height swap, so 500x375 becomes 375x500.
     */
    public static Bitmap rotateImage(Bitmap source, float angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);

        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(),
                matrix, true);
    }

/////camera stuff end
}
