/*
 * Lets the user attach up to six photos to one inspection checklist entry and saves their file
 * paths to the draft store. Each of the six slots pairs an ImageView with a path field. Tapping a
 * slot opens a menu whose choices launch the camera, the gallery picker or the photo editor. Each
 * launch uses a request code that encodes both the action and the slot, and onActivityResult
 * decodes that code to update the matching path and thumbnail. Every thumbnail comes from
 * RotateBitmapImage, which reads the EXIF orientation and downsamples. Paths live only in the
 * activity's fields until Done writes all six through DraftDB; Cancel and the Up arrow discard
 * them.
 */
package com.sylanex.ifactory.inspection.new_inspection;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.core.content.FileProvider;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.sylanex.ifactory.R;
import com.sylanex.ifactory.inspection.draft_inspection.DraftDB;
import com.sylanex.ifactory.util.BaseActivity;
import com.sylanex.ifactory.util.ImageFilePath;
import com.sylanex.ifactory.util.MakeDirectory;
import com.sylanex.ifactory.util.image_editor.PhotoEditorActivity;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Details_Activity extends BaseActivity {

    /**
     * dir is the absolute path of the picture directory that createImageFile puts camera files in.
     * mCurrentPhotoPath holds the "file:" URI string of the most recently created camera file and
     * is read back when the camera returns, so it is shared by all six slots and only the latest
     * capture is tracked.
     */
    String dir,mResultCode, mCurrentPhotoPath, checklist;
    Uri outputFileUri;
    /**
     * Current path of each slot, or null when the slot is empty; a non-blank value makes the
     * slot's menu offer replace, edit and delete, and all six are written as they stand by
     * doneInspection.
     */
    String imgpath1,imgpath2,imgpath3,imgpath4,imgpath5,imgpath6;
    /**
     * Thumbnail views for slots 1 to 6; each is both the tap target that opens the slot's menu and
     * the place its decoded picture is shown.
     */
    ImageView cam1,cam2,cam3,cam4,cam5,cam6;
    MaterialButton cancel, done;
    String inspection_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.details_activity);
        ActionBar actionBar = getSupportActionBar();
        // Enables the Up arrow, which onOptionsItemSelected turns into a finish without saving.
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);

        // The checklist name becomes the title and is forwarded to the photo editor; inspection_id
        // is one of the two keys doneInspection passes to DraftDB.
        checklist = getIntent().getStringExtra("checklist");
        mResultCode = getIntent().getStringExtra("result");
        inspection_id = getIntent().getStringExtra("inspection_id");
        actionBar.setTitle(checklist);

        cam1 = findViewById(R.id.cam1);
        cam2 = findViewById(R.id.cam2);
        cam3 = findViewById(R.id.cam3);
        cam4 = findViewById(R.id.cam4);
        cam5 = findViewById(R.id.cam5);
        cam6 = findViewById(R.id.cam6);
        done = findViewById(R.id.done);
        cancel = findViewById(R.id.cancel);

        // Slot 1 opens the four-item menu only when its path has non-blank text, so a path of only
        // spaces counts as empty; the other five slots repeat this with their own field and
        // number.
        cam1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(imgpath1!=null && !imgpath1.trim().isEmpty()){
                    selectImage(1, true);
                }else{
                    selectImage(1, false);
                }
            }
        });

        cam2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(imgpath2!=null && !imgpath2.trim().isEmpty()){
                    selectImage(2, true);
                }else{
                    selectImage(2, false);
                }
            }
        });

        cam3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(imgpath3!=null && !imgpath3.trim().isEmpty()){
                    selectImage(3, true);
                }else{
                    selectImage(3, false);
                }
            }
        });

        cam4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(imgpath4!=null && !imgpath4.trim().isEmpty()){
                    selectImage(4, true);
                }else{
                    selectImage(4, false);
                }
            }
        });

        cam5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(imgpath5!=null && !imgpath5.trim().isEmpty()){
                    selectImage(5, true);
                }else{
                    selectImage(5, false);
                }
            }
        });

        cam6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(imgpath6!=null && !imgpath6.trim().isEmpty()){
                    selectImage(6, true);
                }else{
                    selectImage(6, false);
                }
            }
        });

        //CANCEL BUTTON CLICK
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ends without writing anything to DraftDB, so paths chosen in this session are
                // dropped and no RESULT_OK is set.
                finish();
            }
        });

        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doneInspection();
            }
        });

        //GET THE DIRECTORY
        MakeDirectory makeDirectory = new MakeDirectory();
        // Resolved here in onCreate, before any click can reach createImageFile, which builds its
        // temp file inside this directory.
        File dir1 =makeDirectory.getDirectory(this,"Vehicle Pictures");
        dir = dir1.toString();

        //GET THE INTENT AND IT'S CONTENT
        String type = getIntent().getStringExtra("type");
        // Existing paths are loaded from the url1 to url6 extras only in update mode; any other
        // type leaves every slot empty with its layout image.
        if(type.equals("update")){
            imgpath1 = getIntent().getStringExtra("url1");
            imgpath2 = getIntent().getStringExtra("url2");
            imgpath3 = getIntent().getStringExtra("url3");
            imgpath4 = getIntent().getStringExtra("url4");
            imgpath5 = getIntent().getStringExtra("url5");
            imgpath6 = getIntent().getStringExtra("url6");

            // Trimming before storing keeps the saved path and the menu check in agreement; a
            // blank extra is left as received and that slot keeps the layout's default picture.
            if(imgpath1!=null && !imgpath1.trim().isEmpty()){
                imgpath1= imgpath1.trim();
                cam1.setImageBitmap(RotateBitmapImage(Uri.parse(imgpath1)));
            }
            if(imgpath2!=null && !imgpath2.trim().isEmpty()){
                imgpath2= imgpath2.trim();
                cam2.setImageBitmap(RotateBitmapImage(Uri.parse(imgpath2)));
            }
            if(imgpath3!=null && !imgpath3.trim().isEmpty()){
                imgpath3= imgpath3.trim();
                cam3.setImageBitmap(RotateBitmapImage(Uri.parse(imgpath3)));
            }
            if(imgpath4!=null && !imgpath4.trim().isEmpty()){
                imgpath4= imgpath4.trim();
                cam4.setImageBitmap(RotateBitmapImage(Uri.parse(imgpath4)));
            }
            if(imgpath5!=null && !imgpath5.trim().isEmpty()){
                imgpath5= imgpath5.trim();
                cam5.setImageBitmap(RotateBitmapImage(Uri.parse(imgpath5)));
            }
            if(imgpath6!=null && !imgpath6.trim().isEmpty()){
                imgpath6= imgpath6.trim();
                cam6.setImageBitmap(RotateBitmapImage(Uri.parse(imgpath6)));
            }
        }

    }



    //SET A METHOD TO INVOKE CAMERA INTENT
    private void selectImage(int select, boolean hasImage) {
        // The choice index drives the actions below. An empty slot offers only take and choose
        // (indices 0 and 1), while a filled slot offers replace by camera, replace from gallery,
        // edit and delete (0 to 3). The camera and gallery branches serve both menus, and edit and
        // delete are reachable only for a filled slot.
        String[] items = new String[]{ getString(R.string.take_a), getString(R.string.choose_from)};

        if(hasImage) {
            items = new String[]{ getString(R.string.replace_picture), getString(R.string.replace_from_gallary), getString(R.string.edit_image), getString(R.string.delete)};
        }

        final String[] items2 = items;

        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
        builder.setTitle(R.string.add_photo);        
        builder.setItems(items2, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // define actions to happen when the user clicks an item in the dialog
                if(which == 0) { // Camera
                    // The capture intent starts only if some app can handle it; otherwise the tap
                    // does nothing.
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    if (intent.resolveActivity(getPackageManager()) != null) {

                        // createImageFile also records this file in mCurrentPhotoPath, which
                        // onActivityResult reads; the camera writes into it through the
                        // FileProvider URI given as EXTRA_OUTPUT.
                        File photoFile = createImageFile();
                        if (photoFile == null) {
                            return;
                        }

                        Uri photoURI = FileProvider.getUriForFile(
                                Details_Activity.this,
                                "com.sylanex.ifactory.provider",
                                photoFile);
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);

                        // Lets the camera app open the content URI, which belongs to this app's
                        // provider rather than to the camera.
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                        // Camera request codes equal the slot number, 1 to 6, so onActivityResult
                        // can tell which slot the captured photo belongs to.
                        if (select == 1) {
                            startActivityForResult(intent, 1);
                        } else if (select == 2) {
                            startActivityForResult(intent, 2);
                        } else if (select == 3) {
                            startActivityForResult(intent, 3);

                        } else if (select == 4) {
                            startActivityForResult(intent, 4);
                        } else if (select == 5) {
                            startActivityForResult(intent, 5);
                        } else if (select == 6) {
                            startActivityForResult(intent, 6);
                        }

                    }
                }else if(which == 1){ // From Gallary
                    // Gallery request codes repeat the slot digit three times: slot 3 becomes 333,
                    // which onActivityResult turns back into setGalleryImage(3, data).
                    Intent intent = new Intent(
                            Intent.ACTION_PICK,
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    if (select == 1) {
                        startActivityForResult(intent, 111);
                    } else if (select == 2){
                        startActivityForResult(intent, 222);
                    }else if (select == 3){
                        startActivityForResult(intent, 333);
                    }else if (select == 4){
                        startActivityForResult(intent, 444);
                    }else if (select == 5){
                        startActivityForResult(intent, 555);
                    }else if (select == 6){
                        startActivityForResult(intent, 666);
                    }


                }else if(which == 2){ //PHOTO EDITOR
                    // Editor request codes are 900 plus the slot, e.g. 904 for slot 4; the slot's
                    // current path is sent as selectedImagePath and the editor's answer comes back
                    // in the imurl extra.
                    Intent intent = new Intent(Details_Activity.this, PhotoEditorActivity.class);
                    intent.putExtra("checklist", checklist);
                    if (select == 1) {
                        intent.putExtra("selectedImagePath", imgpath1);
                        startActivityForResult(intent, 901);
                    } else if (select == 2){
                        intent.putExtra("selectedImagePath", imgpath2);
                        startActivityForResult(intent, 902);
                    }else if (select == 3){
                        intent.putExtra("selectedImagePath", imgpath3);
                        startActivityForResult(intent, 903);
                    }else if (select == 4){
                        intent.putExtra("selectedImagePath", imgpath4);
                        startActivityForResult(intent, 904);
                    }else if (select == 5){
                        intent.putExtra("selectedImagePath", imgpath5);
                        startActivityForResult(intent, 905);
                    }else if (select == 6){
                        intent.putExtra("selectedImagePath", imgpath6);
                        startActivityForResult(intent, 906);
                    }
                }else if(which == 3){ // Delete Image
                    // Deleting only clears the field and resets the thumbnail to the camera icon;
                    // the file on disk is untouched, and the slot is stored as null only when Done
                    // is pressed.
                    if (select == 1) {
                        imgpath1 = null;
                        cam1.setImageResource(R.drawable.ic_camera_black);
                    } else if (select == 2) {
                        imgpath2 = null;
                        cam2.setImageResource(R.drawable.ic_camera_black);
                    } else if (select == 3) {
                        imgpath3 = null;
                        cam3.setImageResource(R.drawable.ic_camera_black);
                    } else if (select == 4) {
                        imgpath4 = null;
                        cam4.setImageResource(R.drawable.ic_camera_black);
                    } else if (select == 5) {
                        imgpath5 = null;
                        cam5.setImageResource(R.drawable.ic_camera_black);
                    } else if (select == 6) {
                        imgpath6 = null;
                        cam6.setImageResource(R.drawable.ic_camera_black);
                    }
                }

            }
        });
        builder.show();
    }

    //AFTER CHOOSE PICTURE
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Codes are matched with separate if statements, and because all codes are distinct at
        // most one block acts per result. A canceled camera or picker leaves the slot unchanged.
        super.onActivityResult(requestCode, resultCode, data);

        //From camera
        if (requestCode == 1  && resultCode == RESULT_OK) {
            // mCurrentPhotoPath looks like file:/dir/JPEG_..._123.jpg. Parsing it and taking
            // getPath yields the plain /dir/JPEG_..._123.jpg stored in the slot, which
            // RotateBitmapImage later reads back the same way.
            if(mCurrentPhotoPath!=null){
                Uri imageUri = Uri.parse(mCurrentPhotoPath);
                String file = imageUri.getPath();
                imgpath1 = file;
                cam1.setImageBitmap(RotateBitmapImage(imageUri));
            }
        }if (requestCode == 2  && resultCode == RESULT_OK) {
            if(mCurrentPhotoPath!=null){
                Uri imageUri = Uri.parse(mCurrentPhotoPath);
                String file = imageUri.getPath();
                imgpath2 = file;
                cam2.setImageBitmap(RotateBitmapImage(imageUri));
            }
        }if (requestCode == 3  && resultCode == RESULT_OK) {
            if(mCurrentPhotoPath!=null){
                Uri imageUri = Uri.parse(mCurrentPhotoPath);
                String file = imageUri.getPath();
                imgpath3 = file;
                cam3.setImageBitmap(RotateBitmapImage(imageUri));
            }
        }if (requestCode == 4  && resultCode == RESULT_OK) {
            if(mCurrentPhotoPath!=null){
                Uri imageUri = Uri.parse(mCurrentPhotoPath);
                String file = imageUri.getPath();
                imgpath4 = file;
                cam4.setImageBitmap(RotateBitmapImage(imageUri));
            }
        }if (requestCode == 5  && resultCode == RESULT_OK) {
            if(mCurrentPhotoPath!=null){
                Uri imageUri = Uri.parse(mCurrentPhotoPath);
                String file = imageUri.getPath();
                imgpath5 = file;
                cam5.setImageBitmap(RotateBitmapImage(imageUri));
            }
        }if (requestCode == 6 && resultCode == RESULT_OK) {
            if(mCurrentPhotoPath!=null){
                Uri imageUri = Uri.parse(mCurrentPhotoPath);
                String file = imageUri.getPath();
                imgpath6 = file;
                cam6.setImageBitmap(RotateBitmapImage(imageUri));
            }
        }if (requestCode == 11  && resultCode == RESULT_OK) {
            String file = outputFileUri.getPath();
            imgpath1 = file;
            cam1.setImageBitmap(RotateBitmapImage(outputFileUri));
        }if (requestCode == 22  && resultCode == RESULT_OK) {
            String file = outputFileUri.getPath();
            imgpath2 = file;
            cam2.setImageBitmap(RotateBitmapImage(outputFileUri));
        }if (requestCode == 33  && resultCode == RESULT_OK) {
            String file = outputFileUri.getPath();
            imgpath3 = file;
            cam3.setImageBitmap(RotateBitmapImage(outputFileUri));
        }if (requestCode == 44  && resultCode == RESULT_OK) {
            String file = outputFileUri.getPath();
            imgpath4 = file;
            cam4.setImageBitmap(RotateBitmapImage(outputFileUri));
        }if (requestCode == 55  && resultCode == RESULT_OK) {
            String file = outputFileUri.getPath();
            imgpath5 = file;
            cam5.setImageBitmap(RotateBitmapImage(outputFileUri));
        }if (requestCode == 66  && resultCode == RESULT_OK) {
            String file = outputFileUri.getPath();
            imgpath6 = file;
            cam6.setImageBitmap(RotateBitmapImage(outputFileUri));
        }

        //From Gallary
        if (requestCode == 111 && resultCode == RESULT_OK) {
            // A null data intent is skipped because setGalleryImage needs its URI to find the
            // picked file.
            if(data!=null) {
                setGalleryImage(1,data);
            }
        }
        if (requestCode == 222 && resultCode == RESULT_OK) {
            if(data!=null) {
                setGalleryImage(2,data);
            }
        }
        if (requestCode == 333 && resultCode == RESULT_OK) {
            if(data!=null) {
                setGalleryImage(3,data);
            }
        }
        if (requestCode == 444 && resultCode == RESULT_OK) {
            if(data!=null) {
                setGalleryImage(4,data);
            }
        }
        if (requestCode == 555 && resultCode == RESULT_OK) {
            if(data!=null) {
                setGalleryImage(5,data);
            }
        }
        if (requestCode == 666 && resultCode == RESULT_OK) {
            if(data!=null) {
                setGalleryImage(6,data);
            }
        }

        //Edited Images
        if (requestCode == 901) {
            // These blocks do not test resultCode; the editor's imurl decides, and the value none
            // keeps the current path and thumbnail.
            String imurl = data.getStringExtra("imurl");
            if(!imurl.equals("none")) {
                imgpath1 = "" + imurl;
                cam1.setImageBitmap(RotateBitmapImage(Uri.parse(imgpath1)));
            }
        }
        if (requestCode == 902) {
            String imurl = data.getStringExtra("imurl");
            if(!imurl.equals("none")) {
                imgpath2 = "" + imurl;
                cam2.setImageBitmap(RotateBitmapImage(Uri.parse(imgpath2)));
            }
        }
        if (requestCode == 903) {
            String imurl = data.getStringExtra("imurl");
            if(!imurl.equals("none")) {
                imgpath3 = "" + imurl;
                cam3.setImageBitmap(RotateBitmapImage(Uri.parse(imgpath3)));
            }
        }
        if (requestCode == 904) {
            String imurl = data.getStringExtra("imurl");
            if(!imurl.equals("none")) {
                imgpath4 = "" + imurl;
                cam4.setImageBitmap(RotateBitmapImage(Uri.parse(imgpath4)));
            }
        }
        if (requestCode == 905) {
            String imurl = data.getStringExtra("imurl");
            if(!imurl.equals("none")) {
                imgpath5 = "" + imurl;
                cam5.setImageBitmap(RotateBitmapImage(Uri.parse(imgpath5)));
            }
        }
        if (requestCode == 906) {
            String imurl = data.getStringExtra("imurl");
            if(!imurl.equals("none")) {
                imgpath6 = "" + imurl;
                cam6.setImageBitmap(RotateBitmapImage(Uri.parse(imgpath6)));
            }
        }
    }

    //SET THE IMAGE PATH WHEN CHOSEN FROM GALLARY
    private void setGalleryImage(int num, Intent data){
        // Resolves the picked content URI to a filesystem path through the MediaStore DATA column,
        // so the slot stores a plain path just like the camera branch does.
        Uri selectedImageUri = data.getData();

        String selectedImagePath = null;

        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = getContentResolver().query(selectedImageUri, projection, null, null, null);
        String picturePath = null;
        if(cursor!=null)
        {
            // Only one column is projected, so the first row's value under that column is the path
            // of the picked image.
            if(cursor.moveToFirst()) {
                int columnIndex = cursor.getColumnIndex(projection[0]);
                picturePath = cursor.getString(columnIndex);
            }
            // The cursor is closed before the file check because only the path string is needed from
            // here on.
            cursor.close();
        }
        if (picturePath == null) picturePath = ImageFilePath.getPath(this, selectedImageUri);

        selectedImagePath = picturePath;

        File imgFile = selectedImagePath != null ? new File(selectedImagePath) : null;

        // The path is kept only if the file exists on disk; otherwise the slot keeps its previous
        // path and a toast is shown.
        if(imgFile != null && imgFile.exists()){
            if (num == 1) {
                imgpath1 = (selectedImagePath);
                cam1.setImageBitmap(RotateBitmapImage(Uri.parse(imgpath1)));
            } else if (num == 2) {
                imgpath2 = (selectedImagePath);
                cam2.setImageBitmap(RotateBitmapImage(Uri.parse(imgpath2)));
            } else if (num == 3) {
                imgpath3 = (selectedImagePath);
                cam3.setImageBitmap(RotateBitmapImage(Uri.parse(imgpath3)));
            } else if (num == 4) {
                imgpath4 = (selectedImagePath);
                cam4.setImageBitmap(RotateBitmapImage(Uri.parse(imgpath4)));
            } else if (num == 5) {
                imgpath5 = (selectedImagePath);
                cam5.setImageBitmap(RotateBitmapImage(Uri.parse(imgpath5)));
            } else if (num == 6) {
                imgpath6 = (selectedImagePath);
                cam6.setImageBitmap(RotateBitmapImage(Uri.parse(imgpath6)));
            }
        }else{
            Toast.makeText(this, "Ooooops!! file is corrupted", Toast.LENGTH_SHORT).show();
        }
    }

    //DONE INSPECTION
    private void doneInspection(){
        // The id extra and inspection_id together select the draft record. All six paths are
        // written, with null for empty or deleted slots, and then RESULT_OK is returned to the
        // starting activity.
        String checklistId = getIntent().getStringExtra("id");
        DraftDB db = new DraftDB(this);
        db.updateInspectionUrl(inspection_id, checklistId, imgpath1,imgpath2,imgpath3,imgpath4,imgpath5, imgpath6);
        setResult(RESULT_OK);
        finish();
    }

    //CREATE THE IMAGE FILE
    private File createImageFile() {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        // The name is JPEG_ plus a second-resolution timestamp plus an underscore. createTempFile
        // appends its own unique digits and .jpg, so two captures in the same second still get
        // different files.
        String imageFileName = "JPEG_" + timeStamp + "_";

        File image = null;
        File storageDir = new File(dir);
        try {
            // The file is created empty inside dir, and the camera app fills it later through the
            // provider URI.
            image = File.createTempFile(
                    imageFileName,  /* prefix */
                    ".jpg",         /* suffix */
                    storageDir      /* directory */
            );
        } catch (IOException e) {
            Log.i("avd", ""+e.getMessage());
            // Error occurred while creating the File
        }

        // Save a file: path to read the photo when the camera returns
        if (image != null) {
            mCurrentPhotoPath = "file:" + image.getAbsolutePath();
        }
        // The "file:" prefix makes the stored string parse as a file URI, and its getPath gives
        // back the absolute path in onActivityResult.
        return image;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up arrow behaves like Cancel: it finishes without saving.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }


    //RETURN A BITMAP
    public Bitmap RotateBitmapImage(Uri imageUri){
        // Asks the media scanner to index the file so other apps can list it, then builds the
        // thumbnail from the URI's path. The URI must therefore carry a filesystem path, since
        // getPath is what gets decoded.
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri contentUri = imageUri;
        mediaScanIntent.setData(contentUri);
        sendBroadcast(mediaScanIntent);

        final String imagePath = imageUri.getPath();

        //GET THE IMAGE ORIENTATION
        int iOrientation =0;
        // The EXIF orientation is read as a string; a missing tag counts as 1, and a read failure
        // leaves 0, and both give no rotation.
        try
        {
            ExifInterface exif= new ExifInterface(imagePath);
            String smOrientation = exif.getAttribute(ExifInterface.TAG_ORIENTATION);
            iOrientation = smOrientation!=null?Integer.parseInt(smOrientation):ExifInterface.ORIENTATION_NORMAL;
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Maps the EXIF orientation to clockwise degrees: 6 gives 90, 3 gives 180, 8 gives 270,
        // and every other value leaves 0.
        int rotate = 0;
        if(iOrientation==ExifInterface.ORIENTATION_ROTATE_90){rotate=90;}
        if(iOrientation==ExifInterface.ORIENTATION_ROTATE_180){rotate=180;}
        if(iOrientation==ExifInterface.ORIENTATION_ROTATE_270){rotate=270;}

        Uri myUri = Uri.parse(imagePath);
        BitmapFactory.Options bmOptions = new BitmapFactory.Options();
        // A sample size of 4 keeps every fourth pixel in each direction, so a 4000x3000 photo
        // decodes to about 1000x750.
        bmOptions.inSampleSize = 4;
        bmOptions.inPreferredConfig = Bitmap.Config.ALPHA_8;
        // decodeFile returns null when the file cannot be decoded; rotateImage passes that null
        // straight back, so the ImageView receives null.
        Bitmap bitmap = BitmapFactory.decodeFile(myUri.getPath(), bmOptions);
        bitmap = rotateImage(bitmap,rotate);

        return bitmap;
    }

    //ROTATE THE IMAGE BITMAP
    public static Bitmap rotateImage(Bitmap bmp, float angle) {
        // Rotation goes through a Matrix passed to createBitmap with filtering on. For 90 or 270
        // degrees the width and height swap, so 1000x750 becomes 750x1000. A null bitmap is
        // returned unchanged.
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        if (bmp != null) {
            bmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
        }

        return bmp;
    }
}
