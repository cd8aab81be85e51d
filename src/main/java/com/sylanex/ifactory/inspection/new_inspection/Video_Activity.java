/*
 * Lets the user record one short inspection video, preview or play it, and upload it, then saves
 * the local path and a server URL built from the account id in the draft database. Tapping the
 * placeholder image or the video preview checks camera and storage or media permissions, then
 * shows a menu whose first choice starts the camera with a FileProvider URI for a new file.
 * createVideoFile sets mCurrentVideoPath, which survives recreation through the saved state and
 * becomes videoPath when the capture returns. Done uploads the file at videoPath as multipart form
 * data, and on success writes the draft entry and finishes with RESULT_OK.
 */
package com.sylanex.ifactory.inspection.new_inspection;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.VideoView;

import androidx.appcompat.app.ActionBar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.sylanex.ifactory.R;
import com.sylanex.ifactory.inspection.draft_inspection.DraftDB;
import com.sylanex.ifactory.util.BaseActivity;
import com.sylanex.ifactory.util.MakeDirectory;
import com.sylanex.ifactory.util.SharedValue;
import com.sylanex.ifactory.util.retrofit_class.HVIApiClient;

import java.io.File;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class Video_Activity extends BaseActivity {
    ImageView image1;
    VideoView cam1;
    ProgressDialog progress_dialog;
    MaterialButton done, cancel;
    /**
     * A "file:" URI string for the file handed to the camera. createVideoFile sets it, and it is
     * saved across activity recreation.
     */
    String mCurrentVideoPath;
    /**
     * videoPath is the plain filesystem path of the current video, or null when there is none, and
     * Done does nothing while it is null. dir is the folder that new recordings go into.
     */
    String dir, checklist, mResultCode, videoPath, inspection_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_activity);
        // Restores the capture target if the activity was recreated while the camera app was open.
        // The key must match the one written in onSaveInstanceState.
        if (savedInstanceState != null) {
            mCurrentVideoPath = savedInstanceState.getString("mCurrentPhotoPath");
        }
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        checklist = getIntent().getStringExtra("checklist");
        mResultCode = getIntent().getStringExtra("result");
        inspection_id = getIntent().getStringExtra("inspection_id");
        actionBar.setTitle(checklist);
        cam1 = findViewById(R.id.cam1);
        done = findViewById(R.id.done);
        cancel = findViewById(R.id.cancel);
        image1 = findViewById(R.id.image1);
        progressStuff();

        image1.setOnClickListener(v -> {
            // Camera is checked on every version. READ_MEDIA_VIDEO is checked only from API 33
            // (TIRAMISU) and WRITE_EXTERNAL_STORAGE only below it, so at most one of the two
            // storage-type flags can be true.
            boolean _nPermission1 = ContextCompat.checkSelfPermission
                    (Video_Activity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED;

            boolean _nPermission = false;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                _nPermission = ContextCompat.checkSelfPermission
                        (Video_Activity.this, Manifest.permission.READ_MEDIA_VIDEO) != PackageManager.PERMISSION_GRANTED;
            }

            boolean _nPermission2 = false;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                _nPermission2 = ContextCompat.checkSelfPermission
                        (Video_Activity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED;
            }

            // If any permission is missing, the dialog explains why, and its OK button requests
            // the pair with code 121. The menu opens only on a tap made while all of them are
            // granted.
            if (_nPermission1 || _nPermission || _nPermission2) {
                MaterialAlertDialogBuilder alert = new MaterialAlertDialogBuilder(Video_Activity.this);
                alert.setMessage(R.string.camera_storage_permission_info);
                alert.setTitle(R.string.information);
                alert.setIcon(R.drawable.ic_info_green);
                alert.setPositiveButton(getString(R.string.ok), (dialog, which) -> {
                    dialog.dismiss();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        ActivityCompat.requestPermissions(Video_Activity.this, new String[]{Manifest.permission.CAMERA
                                , Manifest.permission.READ_MEDIA_VIDEO}, 121);
                    } else {
                        ActivityCompat.requestPermissions(Video_Activity.this, new String[]{Manifest.permission.CAMERA
                                , Manifest.permission.WRITE_EXTERNAL_STORAGE}, 121);
                    }
                });
                alert.show();
            } else {
                // A non-blank videoPath selects the replace/delete/play menu instead of the single
                // record choice.
                if (videoPath != null && !videoPath.trim().isEmpty()) {
                    selectVideo(true);
                } else {
                    selectVideo(false);
                }
            }
        });

        // Runs the same check and menu as the placeholder image, so tapping the preview also opens
        // them.
        cam1.setOnClickListener(v -> {
            boolean _nPermission1 = ContextCompat.checkSelfPermission
                    (Video_Activity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED;

            boolean _nPermission = false;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                _nPermission = ContextCompat.checkSelfPermission
                        (Video_Activity.this, Manifest.permission.READ_MEDIA_VIDEO) != PackageManager.PERMISSION_GRANTED;
            }

            boolean _nPermission2 = false;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                _nPermission2 = ContextCompat.checkSelfPermission
                        (Video_Activity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED;
            }

            if (_nPermission1 || _nPermission || _nPermission2) {
                MaterialAlertDialogBuilder alert = new MaterialAlertDialogBuilder(Video_Activity.this);
                alert.setMessage(R.string.camera_storage_permission_info);
                alert.setTitle(R.string.information);
                alert.setIcon(R.drawable.ic_info_green);
                alert.setPositiveButton(getString(R.string.ok), (dialog, which) -> {
                    dialog.dismiss();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        ActivityCompat.requestPermissions(Video_Activity.this, new String[]{Manifest.permission.CAMERA
                                , Manifest.permission.READ_MEDIA_VIDEO}, 121);
                    } else {
                        ActivityCompat.requestPermissions(Video_Activity.this, new String[]{Manifest.permission.CAMERA
                                , Manifest.permission.WRITE_EXTERNAL_STORAGE}, 121);
                    }
                });
                alert.show();
            } else {
                if (videoPath != null && !videoPath.trim().isEmpty()) {
                    selectVideo(true);
                } else {
                    selectVideo(false);
                }
            }
        });

        // Finishes without calling setResult, so the caller receives RESULT_CANCELED.
        cancel.setOnClickListener(v -> finish());

        done.setOnClickListener(v -> doneInspection());

        MakeDirectory directory = new MakeDirectory();
        // Recorded files are created in this directory by createVideoFile.
        dir = directory.getDirectory(this, "Vehicle Pictures").toString();

        // In update mode, url1 holds an existing video. Uri.parse and then getPath turn
        // "file:/a/b.mp4" into "/a/b.mp4", while a bare "/a/b.mp4" comes back unchanged.
        if (getIntent().getStringExtra("type").equals("update")) {
            videoPath = getIntent().getStringExtra("url1");

            if (videoPath != null && !videoPath.trim().isEmpty()) {
                videoPath = videoPath.trim();
                Uri vUri = Uri.parse(videoPath);
                videoPath = vUri.getPath();
                cam1.setVideoURI(vUri);
                // Seeking to 1 ms gives the VideoView a frame to show as a still preview before
                // anything plays.
                cam1.seekTo(1);
                cam1.setVisibility(View.VISIBLE);
                image1.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Builds a one-item menu when there is no video, or a three-item one otherwise. In both menus
     * index 0 records, so Replace Video and Record Video run the same code.
     */
    private void selectVideo(boolean hasVideo) {
        String[] aChoice = new String[]{"Record Video"};
        String[] option;
        if (hasVideo) {
            option = new String[]{"Replace Video", getString(R.string.delete), "Play"};
        } else {
            option = aChoice;
        }

        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
        builder.setTitle(R.string.add_photo);
        builder.setItems(option, (dialog, which) -> {

            if (which == 0) {
                Intent takeVideoIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                // Continues only when some app can handle video capture; otherwise the tap does
                // nothing.
                if (takeVideoIntent.resolveActivity(getPackageManager()) != null) {
                    // createVideoFile sets mCurrentVideoPath, and onActivityResult reads it back
                    // when the capture returns.
                    File file = createVideoFile();
                    if (file == null) {
                        return;
                    }
                    Uri videoUri = FileProvider.getUriForFile(Video_Activity.this,
                            "com.sylanex.ifactory.provider", file);
                    takeVideoIntent.putExtra(MediaStore.EXTRA_OUTPUT, videoUri);
                    // The duration limit is in seconds, so recordings stop at 40 s. Quality 0 asks
                    // MediaStore for its low quality level.
                    takeVideoIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
                    takeVideoIntent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 40);
                    takeVideoIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    // The result returns to onActivityResult with request code 1.
                    startActivityForResult(takeVideoIntent, 1);
                }
            } else if (which == 1) {
                // Delete only forgets the path and restores the placeholder; the file on disk is
                // left where it is.
                videoPath = null;
                cam1.setVisibility(View.GONE);
                image1.setVisibility(View.VISIBLE);
            } else if (which == 2) {
                // Play attaches a MediaController so the user gets playback controls.
                Uri uri = Uri.parse(videoPath);
                cam1.setVideoURI(uri);
                MediaController controller = new MediaController(Video_Activity.this);
                cam1.setMediaController(controller);
                cam1.start();
            }
        });
        builder.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 1 matches the capture started in selectVideo.
        if (requestCode == 1) {
            // A cancelled capture leaves videoPath and the views unchanged, even though
            // createVideoFile has already created an empty file.
            if (resultCode == RESULT_OK) {
                // mCurrentVideoPath carries a "file:" prefix, so getPath strips it back to a plain
                // filesystem path.
                if (mCurrentVideoPath != null) {
                    Uri uri = Uri.parse(mCurrentVideoPath);
                    videoPath = uri.getPath();
                    cam1.setVideoURI(uri);
                    cam1.seekTo(1);
                    cam1.setVisibility(View.VISIBLE);
                    image1.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Relies on progress_dialog, which progressStuff builds in onCreate before the Done listener
     * can fire.
     */
    private void doneInspection() {
        if (videoPath == null) {
            return;
        }
        progress_dialog.show();
        SharedValue sharedValue = new SharedValue(this);
        String account_id = sharedValue.getValue("account_id", null);
        // Whole seconds name the upload. With account "ab.cd" at 1234 s, videoName becomes
        // "abcd_1234", because '@' and '.' are stripped before the name is built.
        long timestamp = System.currentTimeMillis() / 1000;

        account_id = account_id.replaceAll("[@.]", "");

        String videoName = account_id + "_" + timestamp;
        // This URL is assembled locally from the same account and name, not read from the
        // response. It is stored only after the upload succeeds.
        String videoUrl = "https://ifactory.example/upload/video/" + account_id + "/" + videoName + ".mp4";
        HVIApiClient.ApiInterface apiInterface = HVIApiClient.getClient().create(HVIApiClient.ApiInterface.class);

        File file = new File(videoPath);
        RequestBody requestBody = RequestBody.create(MediaType.parse("video/mp4"), file);

        // The file goes in the multipart part named "pdf" under its local file name. The account
        // id and video name go as two plain form fields.
        MultipartBody.Part body = MultipartBody.Part.createFormData("pdf", file.getName(), requestBody);

        RequestBody aI = RequestBody.create(MultipartBody.FORM, account_id);
        RequestBody vN = RequestBody.create(MultipartBody.FORM, videoName);

        Call<String> call = apiInterface.videoupload(body, aI, vN);

        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // A non-2xx reply only logs the code and hides the dialog. The screen stays open
                // with videoPath kept, so Done can be pressed again.
                if (!response.isSuccessful()) {
                    Log.i("avd5", "" + response.code());
                    progress_dialog.dismiss();
                    return;
                }
                // On success, the draft row picked by inspection_id and the "id" extra receives
                // both the local path and the server URL.
                String id = getIntent().getStringExtra("id");
                DraftDB draftDB = new DraftDB(Video_Activity.this);
                draftDB.updateInspectionVideoUrl(inspection_id, id, videoPath, videoUrl);
                setResult(RESULT_OK);
                finish();
                progress_dialog.dismiss();
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Log.i("avd5", "" + t.getMessage());
                progress_dialog.dismiss();
            }
        });
    }

    /**
     * createTempFile puts a generated part between "InspVideo_" and ".mp4", so each call creates a
     * new empty file in dir. On IOException it logs and returns null, and selectVideo then does
     * not start the camera.
     */
    private File createVideoFile() {
        File dFile = new File(dir);
        File image = null;
        try {
            image = File.createTempFile(
                    "InspVideo_",
                    ".mp4",
                    dFile
            );
        } catch (IOException e) {
            Log.i("avd", "" + e.getMessage());
            return null;
        }
        mCurrentVideoPath = "file:" + image.getAbsolutePath();
        return image;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("mCurrentPhotoPath", mCurrentVideoPath);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The up arrow behaves like Cancel.
        if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Built once in onCreate and not cancelable, so the user cannot dismiss it during the upload;
     * only the network callbacks dismiss it.
     */
    private void progressStuff() {
        progress_dialog = new ProgressDialog(this);
        progress_dialog.setTitle(getString(R.string.please_wait));
        progress_dialog.setMessage(getString(R.string.uploading));
        progress_dialog.setCancelable(false);
        progress_dialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.my_progress));
    }
}
