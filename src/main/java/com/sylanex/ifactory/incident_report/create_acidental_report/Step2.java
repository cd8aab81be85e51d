/*
 * Second page of a stepper form that collects an area text, three spinner choices and up to six
 * photos, each taken with the camera or picked from the gallery. Tapping slot N opens a dialog in
 * selectImage that starts the camera with request code N or the picker with N*111.
 * onActivityResult maps the code back to the slot, stores a file path in that slot's imgpath field
 * and shows a downsampled, EXIF-rotated preview built by RotateBitmapImage. Camera shots go into a
 * temp file from createImageFile, whose path is kept in mCurrentPhotoPath across instance-state
 * saves. When verifyStep runs, validation copies the area, spinner positions and non-null photo
 * paths into public static fields.
 */
package com.sylanex.ifactory.incident_report.create_acidental_report;

import static android.app.Activity.RESULT_OK;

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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.textfield.TextInputLayout;
import com.sylanex.ifactory.R;
import com.sylanex.ifactory.util.ImageFilePath;
import com.sylanex.ifactory.util.MakeDirectory;
import com.stepstone.stepper.Step;
import com.stepstone.stepper.VerificationError;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Implements the stepstone Step interface, so the stepper calls verifyStep before leaving this
 * page.
 */
public class Step2 extends Fragment implements Step {
    View rootView;
    EditText et1;
    Spinner spinner1,spinner2,spinner3;
    TextInputLayout li1;
    ImageView cam1,cam2,cam3,cam4,cam5,cam6;
    /**
     * Paths of the filled photo slots, in slot order with empty slots skipped; replaced by a new
     * list on each successful validation.
     */
    public static ArrayList step2ImgArray;
    /**
     * Holds three entries of the form "sp<n><position>", e.g. "sp12" when spinner1 is at position
     * 2.
     */
    public static ArrayList step2SPArray;
    /**
     * Trimmed area text; written only when validation passes.
     */
    public static String step2Area;
    /**
     * The "file:" URI string of the latest camera temp file. It is saved in onSaveInstanceState
     * and restored in onCreate, so the camera result can still find the file if the fragment is
     * recreated while the camera app is in front.
     */
    String mCurrentPhotoPath;
    Uri outputFileUri;
    /**
     * Per-slot file paths, null until a photo for that slot comes back with RESULT_OK.
     */
    String imgpath1,imgpath2,imgpath3,imgpath4,imgpath5,imgpath6;
    /**
     * Directory for camera temp files. It is set in onCreateView, so createImageFile relies on the
     * view having been created first.
     */
    String dir;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The bundle is null on first creation; only a recreated fragment carries a pending camera
        // path.
        if (savedInstanceState!=null){
            mCurrentPhotoPath=savedInstanceState.getString("mCurrentPhotoPath");
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("mCurrentPhotoPath",mCurrentPhotoPath);
    }

    //reads the first row of the given column and always closes the cursor
    private String readPicturePath(Cursor cursor, String column){
        try {
            // An empty result gives null, and so does a missing column, because getColumnIndex
            // returns -1. The finally block closes the cursor on every return path and on
            // exceptions.
            if (!cursor.moveToFirst()){return null;}
            int columnIndex = cursor.getColumnIndex(column);
            return columnIndex<0 ? null : cursor.getString(columnIndex);
        } finally {
            cursor.close();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.acidental_step2, container, false);
        dir=new MakeDirectory().getDirectory(getActivity(),"Vehicle Pictures").toString();
        et1=rootView.findViewById(R.id.et1);
        li1=rootView.findViewById(R.id.li1);
        spinner1=rootView.findViewById(R.id.spinner1);
        spinner2=rootView.findViewById(R.id.spinner2);
        spinner3=rootView.findViewById(R.id.spinner3);
        cam1=rootView.findViewById(R.id.cam1);
        cam2=rootView.findViewById(R.id.cam2);
        cam3=rootView.findViewById(R.id.cam3);
        cam4=rootView.findViewById(R.id.cam4);
        cam5=rootView.findViewById(R.id.cam5);
        cam6=rootView.findViewById(R.id.cam6);
        // Each camera view passes its own slot number, 1 to 6, which selectImage turns into
        // request codes.
        cam1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectImage(1);
            }
        });
        cam2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectImage(2);
            }
        });
        cam3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectImage(3);
            }
        });
        cam4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectImage(4);
            }
        });
        cam5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectImage(5);
            }
        });
        cam6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectImage(6);
            }
        });


        return rootView;
    }
    @Override
    public VerificationError verifyStep() {
        // The stepper treats a non-null error as a failed step and a null return as leave to move
        // on; the message text here is empty.
        VerificationError error=new VerificationError("");

        if (validation()==false){

            return error;
        }
        return null;
    }

    //check all validation
    public boolean validation(){
        // The trimmed area is checked first. If it is empty, the method returns before touching
        // the static fields, so values from an earlier successful call stay in place.
        String area=et1.getText().toString().trim();
        int sp1=spinner1.getSelectedItemPosition();
        int sp2=spinner2.getSelectedItemPosition();
        int sp3=spinner3.getSelectedItemPosition();
        if (!validate(area,et1,li1)){return false;}
        // Fresh lists are built on every successful call, so repeated validation does not append
        // duplicates.
        step2Area="";
        step2SPArray=new ArrayList();
        step2ImgArray=new ArrayList();
        step2Area=area;
        step2SPArray.add("sp1"+sp1);
        step2SPArray.add("sp2"+sp2);
        step2SPArray.add("sp3"+sp3);

        // Only non-null slots are added, so list positions do not match slot numbers: with photos
        // in slots 1 and 3 only, the list is [imgpath1, imgpath3].
        if (imgpath1!=null){step2ImgArray.add(""+imgpath1);}
        if (imgpath2!=null){step2ImgArray.add(""+imgpath2);}
        if (imgpath3!=null){step2ImgArray.add(""+imgpath3);}
        if (imgpath4!=null){step2ImgArray.add(""+imgpath4);}
        if (imgpath5!=null){step2ImgArray.add(""+imgpath5);}
        if (imgpath6!=null){step2ImgArray.add(""+imgpath6);}
        return true;
    }
    private boolean validate(String p, EditText e, TextInputLayout t){
        // Whitespace-only input counts as empty. The error text is set on the TextInputLayout and
        // focus moves to the field; a valid value disables the error instead.
        if (p.trim().isEmpty()){
            t.setError(getString(R.string.required));
            e.requestFocus();
            return false;
        }else {
            t.setErrorEnabled(false);
            return true;
        }
    }
    //to take a new photo or choose one from the gallery
    private void selectImage(final int select){
        // Item 0 is the camera and item 1 the gallery, matching the which values tested below.
        final CharSequence[] items={getString(R.string.take_a),getString(R.string.choose_from)};
        MaterialAlertDialogBuilder builder=new MaterialAlertDialogBuilder(getActivity());
        builder.setTitle(R.string.add_photo);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which==0){
                    Intent takePi=new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // The camera starts only if some activity resolves the intent; otherwise the
                    // tap does nothing.
                    if (takePi.resolveActivity(getActivity().getPackageManager())!=null){
                        // Creating the file also sets mCurrentPhotoPath. A null file, from an
                        // IOException, returns before any activity starts and leaves the previous
                        // path in place.
                        File photo=createImageFile();
                        if (photo==null){return;}
                        // The camera app writes into a content URI from FileProvider, whose
                        // authority string has to match a provider declared by the app.
                        takePi.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(getActivity(),
                                "com.sylanex.ifactory.provider",
                                photo));
                        takePi.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        // The camera request code equals the slot number, 1 to 6.
                        if (select==1) {
                            startActivityForResult(takePi, 1);
                        }else if (select==2){
                            startActivityForResult(takePi, 2);
                        }else if (select==3){
                            startActivityForResult(takePi, 3);
                        }else if (select==4){
                            startActivityForResult(takePi, 4);
                        }else if (select==5){
                            startActivityForResult(takePi, 5);
                        }else if (select==6){
                            startActivityForResult(takePi, 6);
                        }
                    }
                }
                else if (which==1){
                    Intent pickPhoto = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    // Gallery request codes are the slot number times 111, e.g. slot 4 uses 444,
                    // which keeps them apart from the camera codes.
                    if (select==1) {
                        startActivityForResult(pickPhoto, 111);
                    }else if (select==2){
                        startActivityForResult(pickPhoto, 222);
                    }else if (select==3){
                        startActivityForResult(pickPhoto, 333);
                    }else if (select==4){
                        startActivityForResult(pickPhoto, 444);
                    }else if (select==5){
                        startActivityForResult(pickPhoto, 555);
                    }else if (select==6){
                        startActivityForResult(pickPhoto, 666);
                    }
                }
            }
        });
        builder.show();
    }
    /**
     * Dispatches on the request code through independent ifs, each also requiring RESULT_OK, so a
     * cancelled or failed activity changes nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if ((requestCode==1) && (resultCode == RESULT_OK)) {
            // Camera results ignore the data intent and reread mCurrentPhotoPath:
            // "file:/x/JPEG_a.jpg" parses to a Uri whose getPath is "/x/JPEG_a.jpg".
            Uri uri=Uri.parse(mCurrentPhotoPath);
            imgpath1=uri.getPath();
            cam1.setImageBitmap(RotateBitmapImage(uri));
        }
        if ((requestCode==2) && (resultCode == RESULT_OK)) {
            Uri uri=Uri.parse(mCurrentPhotoPath);
            imgpath2=uri.getPath();
            cam2.setImageBitmap(RotateBitmapImage(uri));
        }
        if ((requestCode==3) && (resultCode == RESULT_OK)) {
            Uri uri=Uri.parse(mCurrentPhotoPath);
            imgpath3=uri.getPath();
            cam3.setImageBitmap(RotateBitmapImage(uri));
        }
        if ((requestCode==4) && (resultCode == RESULT_OK)) {
            Uri uri=Uri.parse(mCurrentPhotoPath);
            imgpath4=uri.getPath();
            cam4.setImageBitmap(RotateBitmapImage(uri));
        }
        if ((requestCode==5) && (resultCode == RESULT_OK)) {
            Uri uri=Uri.parse(mCurrentPhotoPath);
            imgpath5=uri.getPath();
            cam5.setImageBitmap(RotateBitmapImage(uri));
        }
        if ((requestCode==6) && (resultCode == RESULT_OK)) {
            Uri uri=Uri.parse(mCurrentPhotoPath);
            imgpath6=uri.getPath();
            cam6.setImageBitmap(RotateBitmapImage(uri));
        }

        if (requestCode == 11 && resultCode == RESULT_OK) {
            imgpath1=""+outputFileUri.getPath();
            cam1.setImageBitmap(RotateBitmapImage(outputFileUri));
        }
        if (requestCode == 22 && resultCode == RESULT_OK) {
            imgpath2=""+outputFileUri.getPath();
            cam2.setImageBitmap(RotateBitmapImage(outputFileUri));
        }
        if (requestCode == 33 && resultCode == RESULT_OK) {
            imgpath3=""+outputFileUri.getPath();
            cam3.setImageBitmap(RotateBitmapImage(outputFileUri));
        }if (requestCode == 44 && resultCode == RESULT_OK) {
            imgpath4=""+outputFileUri.getPath();
            cam4.setImageBitmap(RotateBitmapImage(outputFileUri));
        }
        if (requestCode == 55 && resultCode == RESULT_OK) {
            imgpath5=""+outputFileUri.getPath();
            cam5.setImageBitmap(RotateBitmapImage(outputFileUri));
        }
        if (requestCode == 66 && resultCode == RESULT_OK) {
            imgpath6=""+outputFileUri.getPath();
            cam6.setImageBitmap(RotateBitmapImage(outputFileUri));
        }

        // Slot 1 reads the MediaStore DATA column inline and wraps everything in a try. Any
        // exception, including one from decoding, leaves imgpath1 and cam1 unchanged, while the
        // other gallery slots use readPicturePath with no catch.
        if (requestCode==111 && resultCode==RESULT_OK && data!=null){
            try {
                Uri selectedImage = data.getData();
                String[] filePathColumn = {MediaStore.Images.Media.DATA};
                Cursor cursor = getActivity().getContentResolver().query(selectedImage, filePathColumn, null, null, null);
                cursor.moveToFirst();
                int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                String picturePath = cursor.getString(columnIndex);
                cursor.close();
                // When the provider gives no DATA value, ImageFilePath.getPath resolves a path
                // from the content URI instead.
                if (picturePath == null) picturePath = ImageFilePath.getPath(getActivity(), selectedImage);
                imgpath1=picturePath;
                Uri uri=Uri.parse(picturePath);
                cam1.setImageBitmap(RotateBitmapImage(uri));
            }catch (Exception e){
            }
        }
        if (requestCode==222 && resultCode==RESULT_OK && data!=null){

            Uri selectedImage = data.getData();
            String[] filePathColumn = {MediaStore.Images.Media.DATA};
            Cursor cursor = getActivity().getContentResolver().query(selectedImage, filePathColumn, null, null, null);
            // readPicturePath closes the cursor and returns null when the row or column is
            // missing, which leads to the same ImageFilePath fallback.
            String picturePath = readPicturePath(cursor, filePathColumn[0]);
            if (picturePath==null){picturePath = ImageFilePath.getPath(getActivity(), selectedImage);}
            imgpath2=picturePath;
            // A plain path parsed as a Uri keeps it as the path component, so RotateBitmapImage
            // gets it back through getPath.
            Uri uri=Uri.parse(picturePath);
            cam2.setImageBitmap(RotateBitmapImage(uri));
        }
        if (requestCode==333 && resultCode==RESULT_OK && data!=null){

            Uri selectedImage = data.getData();
            String[] filePathColumn = {MediaStore.Images.Media.DATA};
            Cursor cursor = getActivity().getContentResolver().query(selectedImage, filePathColumn, null, null, null);
            String picturePath = readPicturePath(cursor, filePathColumn[0]);
            if (picturePath==null){picturePath = ImageFilePath.getPath(getActivity(), selectedImage);}
            imgpath3=picturePath;
            Uri uri=Uri.parse(picturePath);
            cam3.setImageBitmap(RotateBitmapImage(uri));
        }
        if (requestCode==444 && resultCode==RESULT_OK && data!=null){

            Uri selectedImage = data.getData();
            String[] filePathColumn = {MediaStore.Images.Media.DATA};
            Cursor cursor = getActivity().getContentResolver().query(selectedImage, filePathColumn, null, null, null);
            String picturePath = readPicturePath(cursor, filePathColumn[0]);
            if (picturePath==null){picturePath = ImageFilePath.getPath(getActivity(), selectedImage);}
            imgpath4=picturePath;
            Uri uri=Uri.parse(picturePath);
            cam4.setImageBitmap(RotateBitmapImage(uri));
        }
        if (requestCode==555 && resultCode==RESULT_OK && data!=null){

            Uri selectedImage = data.getData();
            String[] filePathColumn = {MediaStore.Images.Media.DATA};
            Cursor cursor = getActivity().getContentResolver().query(selectedImage, filePathColumn, null, null, null);
            String picturePath = readPicturePath(cursor, filePathColumn[0]);
            if (picturePath==null){picturePath = ImageFilePath.getPath(getActivity(), selectedImage);}
            imgpath5=picturePath;
            Uri uri=Uri.parse(picturePath);
            cam5.setImageBitmap(RotateBitmapImage(uri));
        }if (requestCode==666 && resultCode==RESULT_OK && data!=null){

            Uri selectedImage = data.getData();
            String[] filePathColumn = {MediaStore.Images.Media.DATA};
            Cursor cursor = getActivity().getContentResolver().query(selectedImage, filePathColumn, null, null, null);
            String picturePath = readPicturePath(cursor, filePathColumn[0]);
            if (picturePath==null){picturePath = ImageFilePath.getPath(getActivity(), selectedImage);}
            imgpath6=picturePath;
            Uri uri=Uri.parse(picturePath);
            cam6.setImageBitmap(RotateBitmapImage(uri));
        }

    }

    //creating temporary path and name for image
    private File createImageFile() {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        // The name prefix is "JPEG_" plus a yyyyMMdd_HHmmss timestamp and an underscore.
        // createTempFile appends a unique part before the ".jpg" suffix, so two shots in the same
        // second still get distinct files.
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir=new File(dir);
        File image = null;
        try {
            image = File.createTempFile(
                    imageFileName,  /* prefix */
                    ".jpg",         /* suffix */
                    storageDir      /* directory */
            );
        } catch (IOException e) {
            // Error occurred while creating the File
            Log.i("avd",""+e.getMessage());

        }
        // Save a file: path for use in onActivityResult
        if (image==null){return null;}
        // The "file:" scheme is added so onActivityResult can parse the string with Uri.parse and
        // get the absolute path back with getPath.
        mCurrentPhotoPath = "file:" + image.getAbsolutePath();

        return image;
    }

    //decodes the image and rotates it according to its exif orientation
    public Bitmap RotateBitmapImage(Uri selectedImage){
        // Asks the media scanner to index the file so it shows up in the device's media store
        // before the image is decoded.
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        mediaScanIntent.setData(selectedImage);
        getActivity().sendBroadcast(mediaScanIntent);
        String absolutePath=selectedImage.getPath();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        Bitmap bmp = BitmapFactory.decodeFile(absolutePath, options);
        options.inJustDecodeBounds = false;
        bmp = BitmapFactory.decodeFile(absolutePath, options);
        ExifInterface exif = null;
        try {
            exif = new ExifInterface(absolutePath);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Missing EXIF data, or a file ExifInterface cannot open, leaves the orientation at
        // ORIENTATION_NORMAL.
        String orString =exif==null ? null : exif.getAttribute(ExifInterface.TAG_ORIENTATION);
        int orData=ExifInterface.ORIENTATION_NORMAL;
        if (orString!=null){
            orData=Integer.parseInt(orString);
        }
        // Only the three plain rotation tags map to an angle; normal, undefined and mirrored
        // orientations all leave it at 0.
        float angle=0;
        if (orData==ExifInterface.ORIENTATION_ROTATE_90){
            Log.i("orData","90");
            angle=90;
        }
        if (orData==ExifInterface.ORIENTATION_ROTATE_180){
            Log.i("orData","180");
            angle=180;
        }
        if (orData==ExifInterface.ORIENTATION_ROTATE_270){
            Log.i("orData","270");
            angle=270;
        }
        Uri uri=Uri.parse(absolutePath);
        BitmapFactory.Options bmOption=new BitmapFactory.Options();
        // An inSampleSize of 8 decodes at one eighth of each dimension, e.g. a 4000x3000 photo
        // becomes 500x375, which keeps preview memory small.
        bmOption.inSampleSize=8;
        Bitmap bitmap=BitmapFactory.decodeFile(uri.getPath(),bmOption);


        return  rotateImage(bitmap, angle);

    }
    /**
     * Returns a new bitmap rotated by angle degrees with filtering. createBitmap resizes the
     * bounds, so 90 or 270 swaps width and height, e.g. 500x375 becomes 375x500. A null source,
     * such as from an undecodable file, makes this call throw.
     */
    public static Bitmap rotateImage(Bitmap source, float angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(),
                matrix, true);
    }
    /**
     * The stepper callbacks are left empty; field errors are already shown by validate during
     * verifyStep.
     */
    @Override
    public void onSelected() {

    }

    @Override
    public void onError(@NonNull VerificationError error) {

    }
}
