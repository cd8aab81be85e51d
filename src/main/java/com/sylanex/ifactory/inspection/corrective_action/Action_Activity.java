/*
 * Records the corrective action for one task: who fixed it, a note and an optional photo. These
 * are saved back to the task with status "4". The task id arrives as the "id" extra, and onCreate
 * loads the task from TaskDB to pre-fill the fields. Child screens report back through
 * onActivityResult, keyed by request code: 222 speech, 305 team picker, 1 camera, 111 gallery and
 * 901 photo editor. imgpath1 is the shared picture state: every image branch updates it and
 * redraws cam1 through RotateBitmapImage, and doneAction writes it to the task.
 */
package com.sylanex.ifactory.inspection.corrective_action;

import android.content.Intent;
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
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.sylanex.ifactory.R;
import com.sylanex.ifactory.database.wo_database.TaskDB;
import com.sylanex.ifactory.team_managemant.TeamActivity;
import com.sylanex.ifactory.util.BaseActivity;
import com.sylanex.ifactory.util.ImageFilePath;
import com.sylanex.ifactory.util.MakeDirectory;
import com.sylanex.ifactory.util.image_editor.PhotoEditorActivity;
import com.sylanex.ifactory.workorder.task.Amrit_Task;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class Action_Activity extends BaseActivity {
    ImageView cam1;
    EditText et1, et_note;
    MaterialButton done, cancel;
    /**
     * The camera is told to write into this file. The value is a "file:" URI string set by
     * createImageFile before the camera starts and read when request code 1 returns.
     */
    String mCurrentPhotoPath;
    /**
     * Path of the picture now shown. Null or blank means there is no picture, so a click on cam1
     * offers the add menu instead of the edit menu.
     */
    String imgpath1;
    String dir,checklist;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.action_activity);
        ActionBar supportActionBar = getSupportActionBar();
        supportActionBar.setDisplayHomeAsUpEnabled(true);
        supportActionBar.setHomeButtonEnabled(true);
        // Resolved once here so createImageFile can later create camera files inside this folder.
        dir = new MakeDirectory().getDirectory(this,"Vehicle Pictures").toString();
        // The "id" extra names the task; doneAction reads it again to reload and update the
        // same record.
        String id = getIntent().getStringExtra("id");
        Amrit_Task task = new TaskDB(this).getTaskModelById(id);
        supportActionBar.setTitle(task.getTask_name());
        et1 = findViewById(R.id.et1);
        cam1 = findViewById(R.id.cam1);
        et_note = findViewById(R.id.et_note);
        done = findViewById(R.id.done);
        cancel = findViewById(R.id.cancel);
        ImageView mic = findViewById(R.id.mic);
        mic.setVisibility(View.VISIBLE);
        cam1.setOnClickListener(view -> {
            // A non-blank path opens the four-item edit menu (replace, replace from gallery, edit,
            // delete); otherwise only the two add options are offered.
            if (imgpath1 != null && !imgpath1.trim().isEmpty())
                selectImage(1, true);
            else
                selectImage(1, false);
        });
        cancel.setOnClickListener(v -> finish());
        done.setOnClickListener(v -> doneAction());

        ImageButton select = findViewById(R.id.select);
        select.setOnClickListener(v -> {
            Intent i1 = new Intent(Action_Activity.this, TeamActivity.class);
            Intent intnt = new Intent(i1);
            intnt.putExtra("select","select");
            // Request code 305. The picker must answer with result code 302 and "name" and "email"
            // extras for the fixer field to be filled.
            startActivityForResult(intnt,305);
        });

        mic.setOnClickListener(view -> {
            Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault().toLanguageTag());
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                    RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
            intent.putExtra(RecognizerIntent.EXTRA_PROMPT, getString(R.string.Speak_somthing));
            // Request code 222 sends the recognized speech back to onActivityResult, where it is
            // appended to the note.
            startActivityForResult(intent, 222);
        });

        String fixed_by = task.getFixed_by();
        if (fixed_by != null && !fixed_by.trim().isEmpty()) {
            et1.setText(fixed_by);
        }
        String corrective_note = task.getCorrective_note();
        if (corrective_note != null && !corrective_note.trim().isEmpty()) {
            et_note.setText(corrective_note);
            // Puts the cursor at the end so further typing continues the saved note.
            et_note.setSelection(corrective_note.length());
        }
        imgpath1 = task.getCorrective_image();
        if (imgpath1 != null && !imgpath1.trim().isEmpty()) {
            // The trimmed path is kept, so later parsing and saving see no surrounding spaces.
            imgpath1 = imgpath1.trim();
            Uri uri = Uri.parse(imgpath1);
            Bitmap bitmap = RotateBitmapImage(uri);
            cam1.setImageBitmap(bitmap);
        }
    }

    private void selectImage(int type, boolean edit) {
        String[] addimage = {getString(R.string.take_a), getString(R.string.choose_from)};
        String[] editimage = {getString(R.string.replace_picture), getString(R.string.replace_from_gallary), getString(R.string.edit_image), getString(R.string.delete)};

        // Both arrays share positions 0 (camera) and 1 (gallery), so the index checks below serve
        // either menu; indexes 2 and 3 exist only in the edit menu.
        String[] items = edit ? editimage : addimage;
        AlertDialog.Builder builder = new MaterialAlertDialogBuilder(this);
        builder.setTitle(R.string.add_photo);
        builder.setItems(items, (dialog, item) -> {
            if (item == 0) {
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                if (intent.resolveActivity(getPackageManager()) != null) {
                    // Create the File where the photo should go
                    File photoFile = createImageFile();
                    if (photoFile == null) return;
                    // The authority must match a FileProvider declared for the app; the content
                    // URI lets the camera app write into this app's file.
                    Uri photoURI = FileProvider.getUriForFile(this, "com.sylanex.ifactory.provider", photoFile);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    startActivityForResult(intent, 1);
                }
            } else if (item == 1) {
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(intent, 111);
            } else if (item == 2) {
                Intent i = new Intent(Action_Activity.this, PhotoEditorActivity.class);
                i.putExtra("checklist",checklist);
                i.putExtra("selectedImagePath",imgpath1);
                startActivityForResult(i,901);
            } else if (item == 3) {
                // Deleting only clears the in-memory path and shows the placeholder; the stored
                // task keeps its image until doneAction saves the null.
                imgpath1 = null;
                cam1.setImageResource(R.drawable.ic_camera_black);
            }
        });
        builder.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 222 && resultCode == RESULT_OK && null != data) {

            ArrayList<String> result = data
                    .getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            // Only the top recognition result is used. It is appended after a space, so an empty
            // note becomes " text".
            String spek = result.get(0);

            String corrective_note = et_note.getText().toString();
            corrective_note += " " + spek;
            et_note.setText(corrective_note);
            et_note.setSelection(et_note.length());

        }
        // This checks result code 302, not RESULT_OK. The email is kept in the field's tag, not
        // shown.
        if (requestCode == 305 && resultCode == 302) {
            String name = data.getStringExtra("name");
            String email = data.getStringExtra("email");
            et1.setText(name);
            et1.setTag(email);
        }
        if (requestCode == 1 && resultCode == RESULT_OK) {
            if (mCurrentPhotoPath != null) {
                Uri uri = Uri.parse(mCurrentPhotoPath);
                // getPath drops the "file:" scheme, so "file:/x/JPEG_1.jpg" becomes
                // "/x/JPEG_1.jpg". imgpath1 then holds a plain path, like the gallery branch.
                imgpath1 = uri.getPath();
                Bitmap bitmap = RotateBitmapImage(uri);
                cam1.setImageBitmap(bitmap);
            }
        }

        if (requestCode == 111 && resultCode == RESULT_OK && null != data) {
            editDialogGallary(data);
        }

        if (requestCode == 901) {
            String newimgpath = data.getStringExtra("imurl");
            // The editor returns "none" when it produced no new image; any other value replaces
            // the current picture.
            if (!newimgpath.equals("none")) {
                imgpath1 = "" + newimgpath;
                Bitmap bitmap = RotateBitmapImage(Uri.parse(imgpath1));
                cam1.setImageBitmap(bitmap);
            }

        }
    }

    private void doneAction() {
        String id = getIntent().getStringExtra("id");
        String et1str = et1.getText().toString();

        String note = et_note.getText().toString();

        // Both the fixer and the note are required; if either is empty an alert is shown and
        // nothing is saved.
        if (et1str.isEmpty()) {
            alertDialog(getString(R.string.requiredInput));
            return;
        }
        if (note.isEmpty()) {
            alertDialog(getString(R.string.requiredInput));
            return;
        }

        TaskDB taskDB = new TaskDB(this);
        // The task is read again from the database instead of reusing onCreate's copy, so fields
        // changed since then are kept.
        Amrit_Task task = taskDB.getTaskModelById(id);
        task.setTask_status("4");
        task.setFixed_by(et1str);
        task.setCorrective_note(note);
        // A null path left by a delete is stored as is.
        task.setCorrective_image(imgpath1);
        taskDB.update(task,false);
        // RESULT_OK goes to whichever screen started this one before it closes.
        setResult(RESULT_OK);
        finish();
    }

    private void alertDialog(String msg) {
        AlertDialog.Builder builder = new MaterialAlertDialogBuilder(this);
        builder.setMessage(msg);
        builder.setTitle(R.string.alert);
        builder.setIcon(R.drawable.ic_failed_alert);
        builder.setPositiveButton(getString(R.string.ok), (dialog, whichButton) -> dialog.dismiss());
        AlertDialog alert = builder.create();
        alert.show();
    }

    private File createImageFile() {
        // The "yyyyMMdd_HHmmss" stamp plus createTempFile's own suffix keeps camera file names
        // apart even within the same second.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = new File(dir);
        File image = null;
        try {
            image = File.createTempFile(imageFileName, ".jpg", storageDir);
        } catch (IOException e) {
            Log.i("avd", "" + e.getMessage());
        }
        // Set before the camera launches so the request-code-1 branch knows which file was
        // written.
        if (image == null) return null;
        mCurrentPhotoPath = "file:" + image.getAbsolutePath();
        return image;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void editDialogGallary(Intent data) {

        Uri selectedImage = data.getData();

        // Queries the DATA column to turn the gallery's content URI into a file path.
        String[] filePathColumn = {MediaStore.Images.Media.DATA};
        Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
        String picturePath = null;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                picturePath = cursor.getString(cursor.getColumnIndex(filePathColumn[0]));
            }
            cursor.close();
        }
        if (picturePath == null) picturePath = ImageFilePath.getPath(this, selectedImage);
        // The photo is taken only if that path exists on disk; otherwise a toast is shown and the
        // current picture stays.
        boolean exists = picturePath != null && new File(picturePath).exists();
        if (!exists) {
            Toast.makeText(this, "Ooooops!! file is corrupted", Toast.LENGTH_SHORT).show();

        } else {
            imgpath1 = picturePath;
            Bitmap bitmap = RotateBitmapImage(Uri.parse(imgpath1));
            cam1.setImageBitmap(bitmap);
        }
    }

    public Bitmap RotateBitmapImage(Uri uri) {
        // Asks the media scanner to index this URI so the picture shows up in the media store.
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri fileUri = uri;
        intent.setData(fileUri);
        this.sendBroadcast(intent);


        // Works for both inputs: Uri.parse("/x/y.jpg") and Uri.parse("file:/x/y.jpg") both give
        // the path "/x/y.jpg".
        String photoPath = uri.getPath();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        Bitmap bitmap = BitmapFactory.decodeFile(photoPath, options);

        bitmap = BitmapFactory.decodeFile(photoPath, new BitmapFactory.Options());

        // call the standard decodeFile(String, Options) - which should succeed,
        // but may be rotated depending on the Exif

        ExifInterface ei = null;
        // Orientation 1, no rotation, stays in effect when the tag is missing or the file cannot
        // be read.
        int orientation = ExifInterface.ORIENTATION_NORMAL;
        int rotationAngle = 0;

        try {
            ei = new ExifInterface(photoPath);
            String orientation2 = ei.getAttribute(ExifInterface.TAG_ORIENTATION);
            if (orientation2 != null) {
                orientation = Integer.parseInt(orientation2);
            }


            // EXIF orientations 6, 3 and 8 map to clockwise rotations of 90, 180 and 270 degrees;
            // any other value, mirrored ones included, leaves the angle at 0.
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90)
                rotationAngle = 90;
            if (orientation == ExifInterface.ORIENTATION_ROTATE_180)
                rotationAngle = 180;
            if (orientation == ExifInterface.ORIENTATION_ROTATE_270)
                rotationAngle = 270;

        } catch (IOException e) {
            e.printStackTrace();
        }


        Uri Img_path = Uri.parse(photoPath);

        BitmapFactory.Options options1 = new BitmapFactory.Options();
        // Sample size 4 decodes a quarter of each dimension, so a 4000x3000 photo becomes 1000x750
        // and the preview stays small in memory.
        options1.inSampleSize = 4;
        options1.inPreferredConfig = Bitmap.Config.ALPHA_8;
        Bitmap bitmap0 = BitmapFactory.decodeFile(Img_path.getPath(), options1);

        return rotateImage(bitmap0, rotationAngle);
    }

    /**
     * Builds a rotation matrix for degree and copies src through it with filtering on; a null
     * source gives null, so a failed decode leaves cam1 empty.
     */
    public static Bitmap rotateImage(Bitmap src, float degree) {
        Matrix matrix = new Matrix();

        matrix.postRotate(degree);
        Bitmap bmp = null;
        if (src != null) {
            bmp = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
            return bmp;
        } else {
            return null;
        }
    }


}
