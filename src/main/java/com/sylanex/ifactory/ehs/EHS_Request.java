/*
 * Runs one form screen that creates, edits or closes a safety observation record, with the mode
 * taken from the "source" extra of the launching intent. In "update" and "close" modes the record
 * is loaded from ObservationDB by the "row_id" extra, shown in the widgets, and written back by
 * updateFun. In any other mode a new log number is generated and an image is required. The image
 * is uploaded as a multipart Retrofit call, and only after a successful response does saveRequest
 * insert the record and post notification emails through Volley. The category chips are shared
 * state: they are joined with "^" when a record is saved and split on "^" when one is loaded.
 * Results from the camera, gallery, photo editor, speech, asset and team pickers all come back
 * through onActivityResult, keyed by request code, and fill imgPath, the detail text, the asset
 * fields and the assignee.
 */
package com.sylanex.ifactory.ehs;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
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
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputLayout;
import com.sylanex.ifactory.R;
import com.sylanex.ifactory.database.NotificationDB;
import com.sylanex.ifactory.database.ObservationDB;
import com.sylanex.ifactory.database.VehicleDB;
import com.sylanex.ifactory.model.Amrit_Notification;
import com.sylanex.ifactory.team_managemant.TeamActivity;
import com.sylanex.ifactory.util.BaseActivity;
import com.sylanex.ifactory.util.ImageFilePath;
import com.sylanex.ifactory.util.MakeDirectory;
import com.sylanex.ifactory.util.NetworkCheck;
import com.sylanex.ifactory.util.SharedValue;
import com.sylanex.ifactory.util.image_editor.PhotoEditorActivity;
import com.sylanex.ifactory.util.retrofit_class.HVIApiClient;
import com.sylanex.ifactory.vehicle.Amrit_Asset;
import com.sylanex.ifactory.vehicle.VehicleList;

import id.zelory.compressor.Compressor;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class EHS_Request extends BaseActivity {
    ImageView pickimage;
    SharedValue sharedValue;

    /**
     * Path of the "Observation" directory created in onCreate; createImageFile puts each camera
     * temp file here.
     */
    String dir;
    ProgressDialog progress_dialog;
    LinearLayout category_select;
    ChipGroup category_chips;
    EditText et_detail,et_exact_location,et_task,et_due_date;

    Button saveBtn,update;
    MaterialButton image_view;
    Spinner sp_department,sp_type,sp_location,sp_responsible,sp_risk;

    /**
     * source holds the screen mode from the intent and is compared again when saving;
     * mCurrentPhotoPath holds the "file:"-prefixed path of the last camera temp file, which is
     * read back when request 101 returns.
     */
    String source,mCurrentPhotoPath;
    /**
     * tv_asset keeps the asset number as its text and the asset name as its tag; updateFun and
     * saveRequest call getTag().toString(), so every path that sets the text also sets the tag.
     */
    TextView tv_log,tv_asset;
    /**
     * Local path of the chosen image; empty means none, which makes photoUpload refuse to save and
     * makes selectImage offer the first-pick menu instead of replace/edit.
     */
    String imgPath="";

    LinearLayout image_layout;
    /**
     * Text holds the assignee email and the tag holds the address to notify; both come from the
     * team picker result in onActivityResult.
     */
    TextView tv_assign;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ehs_request);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        // Builds the progress dialog here so that photoUpload can show it later without a null
        // check.
        progressStuff();
        sharedValue = new SharedValue(this);

        // The directory is resolved once; createImageFile relies on dir being set before the
        // camera option can be chosen.
        File file = new MakeDirectory().getDirectory(this, "Observation");
        dir = file.toString();

        pickimage = findViewById(R.id.pickimage);
        pickimage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectImage();
            }
        });
         tv_log = findViewById(R.id.tv_log);
         tv_asset = findViewById(R.id.tv_asset);
         category_select = findViewById(R.id.category_select);
         category_chips = findViewById(R.id.category_chips);
         sp_department = findViewById(R.id.sp_department);
         sp_type = findViewById(R.id.sp_type);
         sp_location = findViewById(R.id.sp_location);
         sp_responsible = findViewById(R.id.sp_responsible);
         sp_risk = findViewById(R.id.sp_risk);
         et_detail = findViewById(R.id.et_detail);
        et_exact_location = findViewById(R.id.et_exact_location);
         saveBtn = findViewById(R.id.save);
         update = findViewById(R.id.update);

        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                photoUpload();
            }
        });

        update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateFun();
            }
        });

        category_select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                category_selectDialog();
            }
        });

        ImageView mic = findViewById(R.id.mic);

        mic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
                i.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault().toLanguageTag());
                i.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
                i.putExtra(RecognizerIntent.EXTRA_PROMPT, getString(R.string.Speak_somthing));
                // Request code 222 is matched in onActivityResult, which appends the first
                // recognised phrase to the detail field.
                startActivityForResult(i, 222);
            }
        });

        ImageButton select = findViewById(R.id.select);
        select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The "select" extra opens the asset list as a picker; request 305 comes back with
                // the chosen asset id in the "id" extra.
                Intent i = new Intent(new Intent(EHS_Request.this, VehicleList.class));
                i.putExtra("select", "select");
                startActivityForResult(i, 305);
            }
        });
        image_view = findViewById(R.id.image_view);
        image_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This button is visible only after updateInit, so a row_id extra is present; the
                // stored image URL of that record is opened in a Custom Tab.
                Intent intent=getIntent();
                String row_id=intent.getStringExtra("row_id");

                ObservationDB db=new ObservationDB(EHS_Request.this);
                Amrit_Observation dataModel=db.getObservationDataModel(row_id);

                String imgUrl = dataModel.getImage();

                CustomTabsIntent.Builder intentBuilder = new CustomTabsIntent.Builder();
                intentBuilder.setToolbarColor(ContextCompat.getColor(EHS_Request.this, R.color.colorAccent));
                intentBuilder.addDefaultShareMenuItem();
                CustomTabsIntent customTabsIntent = intentBuilder.build();
                customTabsIntent.launchUrl(EHS_Request.this, Uri.parse(imgUrl));
            }
        });
        image_layout = findViewById(R.id.image_layout);

        et_task = findViewById(R.id.et_task);
        tv_assign = findViewById(R.id.tv_assign);
        et_due_date = findViewById(R.id.et_due_date);

        CardView task_card = findViewById(R.id.task_card);

        et_due_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setDate();
            }
        });

        ImageButton select_team = findViewById(R.id.select_team);
        select_team.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request 301 counts only when the result code is 302, which carries the "email"
                // and "notify_email" extras.
                Intent i=new Intent(new Intent(EHS_Request.this, TeamActivity.class));
                i.putExtra("select","select");
                startActivityForResult(i,301);
            }
        });


        Intent intent=getIntent();
         // source must be present in the intent; "update" also reveals the task card so a task,
         // assignee and due date can be set, "close" reuses the update screen with a different
         // button label, and any other value starts a new observation.
         source=intent.getStringExtra("source");

        if(source.equals("update"))
        {
            updateInit();
            task_card.setVisibility(View.VISIBLE);

            actionBar.setTitle("Update");
        }
        else if(source.equals("close"))
        {
            updateInit();
            update.setText("Close Observation");
            actionBar.setTitle("Close Observation");
        }
        else
        {
            // Log number is "OBS" plus the current epoch seconds, so it changes once per second.
            String log=Long.toString(System.currentTimeMillis()/1000);
            tv_log.setText("OBS"+log);

            saveBtn.setVisibility(View.VISIBLE);
            image_view.setVisibility(View.GONE);
            image_layout.setVisibility(View.VISIBLE);

            actionBar.setTitle("New Observation");

            // Seeds a default asset number and name, so the asset check in saveRequest passes and
            // its tag read finds a value even when no asset is picked.
            tv_asset.setText("Dummy001");
            tv_asset.setTag("Dummy Asset");

        }

    }

    /**
     * Saves edits to an existing record. It reloads the record by row_id, reads every widget,
     * validates, then applies mode-specific changes before the common fields. In "update" mode it
     * also requires task, assignee and due date, sets status "2" and may email the assignee. In
     * "close" mode it sets status "4", action source "1", clears the action taken and stamps the
     * completion date. The record is then written with db.update and the screen closes.
     */
    private void updateFun() {
        Intent intent=getIntent();
        String row_id=intent.getStringExtra("row_id");

        ObservationDB db=new ObservationDB(EHS_Request.this);
        Amrit_Observation dataModel=db.getObservationDataModel(row_id);

        String asset=tv_asset.getText().toString();
        String assetName=tv_asset.getTag().toString();
        String department=sp_department.getSelectedItem().toString();
        String type=sp_type.getSelectedItem().toString();

        String location=sp_location.getSelectedItem().toString();
        String responsible=sp_responsible.getSelectedItem().toString();
        String risk=sp_risk.getSelectedItem().toString();

        String detail=et_detail.getText().toString();
        String exact_location=et_exact_location.getText().toString();

        // Joins chip labels in view order with "^" between them; chips "A", "B", "C" give "A^B^C",
        // which is the same form updateInit splits apart.
        String category="";
        for (int i=0;i<category_chips.getChildCount();i++)
        {
            Chip chip=(Chip) category_chips.getChildAt(i);

            if (category.equals(""))
                category=chip.getText().toString();
            else
                category=category+"^"+chip.getText().toString();
        }

        // These checks test the selected spinner text for emptiness, while photoUpload tests for
        // position 0; the first failing check shows its alert and nothing is saved.
        if(department.isEmpty())
            msgAlert("Select Department");
        else if(type.isEmpty())
            msgAlert("Select Type");
        else if(category.isEmpty())
            msgAlert("Select Category");
        else if(detail.isEmpty())
            msgAlert("Fill observation detail");
        else
        {
            if(source.equals("update"))
            {
                String task=et_task.getText().toString();
                String dueDate=et_due_date.getText().toString();
                String assignedTo=tv_assign.getText().toString();

                // Each branch returns early, so a missing task field leaves the record untouched.
                if(task.isEmpty()) {
                    msgAlert("Fill Task Detail");
                    return;
                }
                else if(assignedTo.isEmpty()) {
                    msgAlert("Assign Task");
                    return;
                }
                else if(dueDate.isEmpty()) {
                    msgAlert("Fill due date");
                    return;
                }
                else
                {
                    dataModel.setStatus("2");
                    dataModel.setTask_name(task);
                    dataModel.setAssigned_to(assignedTo);
                    dataModel.setDue_date(dueDate);

                    // The tag is set only by the team picker result, since updateInit fills the
                    // text alone; the assign mail is sent only when an assignee was picked during
                    // this visit.
                    if(tv_assign.getTag() !=null)
                    {
                        String notifyEmail=tv_assign.getTag().toString();
                        sendAssignMail(notifyEmail,dataModel);
                    }
                }
            }
            else if(source.equals("close"))
            {
                dataModel.setAction_source("1");
                dataModel.setAction_taken("");
                dataModel.setStatus("4");
                dataModel.setCompletion_date(sharedValue.getDateTime());
            }

            // Fields common to both modes are written after the mode-specific ones, from the
            // current widget values.
            dataModel.setDepartment(""+department);
            dataModel.setType(""+type);
            dataModel.setCategory(""+category);
            dataModel.setLocation(""+location);
            dataModel.setResponsible_department(""+responsible);
            dataModel.setRisk_level(""+risk);
            dataModel.setDetail(""+detail);
            dataModel.setExact_location(""+exact_location);
            dataModel.setAsset_number(""+asset);
            dataModel.setAsset_name(""+assetName);
            // review_by is overwritten with the current user on every save from this screen.
            dataModel.setReview_by(sharedValue.getUserID());

            db.update(dataModel);

            finish();

        }

    }

    /**
     * Switches the layout to edit mode, hiding the image picker and showing the stored-image
     * button, then fills every widget from the record found by row_id.
     */
    private void updateInit() {
        update.setVisibility(View.VISIBLE);
        image_layout.setVisibility(View.GONE);
        image_view.setVisibility(View.VISIBLE);


        Intent intent=getIntent();
        String row_id=intent.getStringExtra("row_id");

        ObservationDB db=new ObservationDB(EHS_Request.this);
        Amrit_Observation dataModel=db.getObservationDataModel(row_id);

        tv_log.setText(dataModel.getLog_number());
        tv_asset.setText(dataModel.getAsset_number());
        tv_asset.setTag(dataModel.getAsset_name());

        et_detail.setText(dataModel.getDetail());
        et_exact_location.setText(dataModel.getExact_location());

        tv_assign.setText(dataModel.getAssigned_to());
        et_task.setText(dataModel.getTask_name());

        // Each spinner is positioned by finding the stored text in a string resource array, which
        // relies on the spinner listing that array in the same order; the responsible spinner uses
        // the department array as well.
        sp_department.setSelection(Arrays.asList(getResources().getStringArray(R.array.department)).indexOf(dataModel.getDepartment()));
        sp_type.setSelection(Arrays.asList(getResources().getStringArray(R.array.observation_type)).indexOf(dataModel.getType()));
        sp_location.setSelection(Arrays.asList(getResources().getStringArray(R.array.observation_location)).indexOf(dataModel.getLocation()));
        sp_responsible.setSelection(Arrays.asList(getResources().getStringArray(R.array.department)).indexOf(dataModel.getResponsible_department()));
        sp_risk.setSelection(Arrays.asList(getResources().getStringArray(R.array.risk_level)).indexOf(dataModel.getRisk_level()));

        String category=dataModel.getCategory();
        if(category !=null && !category.equals(""))
        {
            // split takes a regex, so "^" is escaped; "A^B" becomes two chips "A" and "B", and
            // each chip removes itself when its close icon is tapped.
            String c[] = category.split("\\^");
            for (int i=0;i<c.length;i++)
            {
                Chip chip=new Chip(EHS_Request.this);
                chip.setCloseIconVisible(true);
                chip.setOnCloseIconClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        category_chips.removeView(chip);
                    }
                });
                chip.setText(c[i]);
                category_chips.addView(chip);
            }
        }

    }

    /******* image uploading*****************/
    private void photoUpload() {

        // Checks the network first, so validation and upload only run when a connection is
        // reported.
        NetworkCheck network=new NetworkCheck(EHS_Request.this);
        if(!network.isNetworkAvailable())
        {
            networkAlert();
        }
        else
        {
            String department=sp_department.getSelectedItem().toString();
            String type=sp_type.getSelectedItem().toString();

            String detail=et_detail.getText().toString();

            String category="";
            for (int i=0;i<category_chips.getChildCount();i++)
            {
                Chip chip=(Chip) category_chips.getChildAt(i);

                if (category.equals(""))
                    category=chip.getText().toString();
                else
                    category=category+"^"+chip.getText().toString();
            }

            // Position 0 of each spinner is treated as no choice; checks run in this order and
            // only the first failure is reported.
            if(sp_department.getSelectedItemPosition()==0)
                msgAlert("Select Department");
            else if(sp_type.getSelectedItemPosition()==0)
                msgAlert("Select Type");
            else if(category.isEmpty())
                msgAlert("Select Category");
            else if(sp_responsible.getSelectedItemPosition()==0)
                msgAlert("Select Responsible Department");
            else if(sp_location.getSelectedItemPosition()==0)
                msgAlert("Select Location");
            else if(detail.isEmpty())
                msgAlert("Fill observation detail");
            else if(imgPath.isEmpty())
                msgAlert("Select Image");
            else
            {
                // The dialog is shown before the call is enqueued and dismissed in both callbacks,
                // so it stays up for the whole upload.
                progress_dialog.show();

                String datetime=Long.toString(System.currentTimeMillis()/1000);

                String accountId=sharedValue.getAccountId();

                // The file name is the account id with "@" and "." removed, plus "_", plus epoch
                // seconds; account "a.b@c" at second 1000 gives folder "abc" and name "abc_1000".
                String uploadFileName = accountId.replaceAll("[@.]", "") + "_" + datetime;

                String folder = accountId.replaceAll("[@.]", "");

                // The public URL is built before uploading, from the same folder and name sent as
                // form parts; the extension comes from the local path, so "/x/p.jpg" yields "jpg".
                // This URL is stored only if the upload succeeds.
                final String image = "https://service-host.example/upload/ehs/" + folder + "/" + uploadFileName + "." + MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(new File(imgPath)).toString());


                HVIApiClient.ApiInterface apiInterface = HVIApiClient.getClient().create(HVIApiClient.ApiInterface.class);

                File originalFile = new File(imgPath);

                // On IOException the uncompressed file stays in originalFile and is uploaded as it
                // is.
                try{
                    originalFile = new Compressor(this).compressToFile(new File(imgPath));
                } catch (IOException e) {
                    e.printStackTrace();
                }


                RequestBody requestFile = RequestBody.create(MediaType.parse("image"), originalFile);
                // The file is sent in the "pdf" multipart field under the compressed file's own
                // name; folder and uploadFileName go as separate plain form parts.
                MultipartBody.Part body = MultipartBody.Part.createFormData("pdf", originalFile.getName(), requestFile);
                RequestBody requestFolder=RequestBody.create(MultipartBody.FORM,folder);
                RequestBody requestFilename=RequestBody.create(MultipartBody.FORM,uploadFileName);


                Call<String> call = apiInterface.ehsUpload(body,requestFolder,requestFilename);

                // The call runs asynchronously; only a successful HTTP response leads to
                // saveRequest, and any other outcome just shows an alert, so no local record
                // exists for a failed upload.
                call.enqueue(new Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        progress_dialog.dismiss();
                        if (response.isSuccessful())
                            saveRequest(image);
                        else
                            msgAlert("Image upload failed");
                    }
                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                        progress_dialog.dismiss();
                        msgAlert("Image upload failed");
                    }
                });
            }
        }

    }

    /**
     * Builds and inserts a new record after a successful upload. It re-reads the form, checks that
     * the asset is non-empty, stores status "1" with the uploaded image URL, closes the screen,
     * then sends one notification mail per configured EHS email address.
     */
    private void saveRequest(String image) {
        String logNumber=tv_log.getText().toString();
        String asset=tv_asset.getText().toString();
        String department=sp_department.getSelectedItem().toString();
        String type=sp_type.getSelectedItem().toString();

        String location=sp_location.getSelectedItem().toString();
        String responsible=sp_responsible.getSelectedItem().toString();
        String risk=sp_risk.getSelectedItem().toString();

        String detail=et_detail.getText().toString();
        String exact_location=et_exact_location.getText().toString();

        String category="";
        for (int i=0;i<category_chips.getChildCount();i++)
        {
            Chip chip=(Chip) category_chips.getChildAt(i);

            if (category.equals(""))
                category=chip.getText().toString();
            else
                category=category+"^"+chip.getText().toString();
        }

        if(department.isEmpty())
            msgAlert("Select Department");
        else if(type.isEmpty())
            msgAlert("Select Type");
        else if(category.isEmpty())
            msgAlert("Select Category");
        else if(detail.isEmpty())
            msgAlert("Fill observation detail");
        else if(asset.isEmpty())
            msgAlert("Select Asset");
        else
        {
            // The tag is read only after the asset text has passed its check.
            String assetName=tv_asset.getTag().toString();

            Amrit_Observation dataModel= new Amrit_Observation();
            dataModel.setAccount_id(""+sharedValue.getAccountId());
            dataModel.setCreated_date(""+sharedValue.getDateTime());
            dataModel.setReported_by(""+sharedValue.getUserID());
            dataModel.setLog_number(""+logNumber);
            dataModel.setDepartment(""+department);
            dataModel.setType(""+type);
            dataModel.setCategory(""+category);
            dataModel.setLocation(""+location);
            dataModel.setResponsible_department(""+responsible);
            dataModel.setRisk_level(""+risk);
            dataModel.setDetail(""+detail);
            dataModel.setExact_location(""+exact_location);
            dataModel.setAsset_number(""+asset);
            dataModel.setAsset_name(""+assetName);
            // Status "1" marks a new record; updateFun later sets "2" when a task is assigned and
            // "4" when the record is closed.
            dataModel.setStatus("1");
            dataModel.setImage(image);


            ObservationDB db=new ObservationDB(EHS_Request.this);
            db.insert(dataModel);

            // finish only schedules the activity to close, so the code below still runs and uses
            // this activity as the Context for the mail requests.
            finish();



            NotificationDB notificationDB=new NotificationDB(EHS_Request.this);
            // One request is sent per stored email; an empty list sends none.
            List<Amrit_Notification> notificationList=notificationDB.getEHSNotificationEmail();

            if(notificationList.size()>0)
            {
                for (int i=0;i<notificationList.size();i++)
                {
                    String notifyEmail=notificationList.get(i).getNotification_email();
                    sendMail(notifyEmail,dataModel);
                }
            }



        }
    }

    /**
     * Posts the observation summary as form parameters for one recipient; the success and error
     * listeners are empty, so the outcome is not reported to the user.
     */
    private void sendMail(final String notifyEmail, final Amrit_Observation dataModel) {

        StringRequest request=new StringRequest(Request.Method.POST, "https://service-host.example/notification/observation.php", new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

            }
        },new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }){
            @Override
            protected Map<String,String> getParams(){
                Map<String, String> params = new HashMap<String, String>();
                params.put("email", notifyEmail);
                params.put("log_number",dataModel.getLog_number());
                params.put("zone",dataModel.getLocation());
                params.put("asset",dataModel.getAsset_number());
                params.put("type",dataModel.getType());
                params.put("category",dataModel.getCategory());
                params.put("risk_level",dataModel.getRisk_level());
                params.put("detail",dataModel.getDetail());
                params.put("reported_by",dataModel.getReported_by());
                return params;
            }
        };

        // Allows 10 seconds per attempt, with Volley's default retry count and backoff multiplier.
        request.setRetryPolicy(new DefaultRetryPolicy(
                10000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // A new request queue is created for each mail.
        RequestQueue queue = Volley.newRequestQueue(this);
        queue.add(request);

    }

    /**
     * Same as sendMail but for task assignment, sending assigned_to in place of reported_by.
     */
    private void sendAssignMail(final String notifyEmail, final Amrit_Observation dataModel) {

        StringRequest request=new StringRequest(Request.Method.POST, "https://service-host.example/notification/observation_assign.php", new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

            }
        },new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }){
            @Override
            protected Map<String,String> getParams(){
                Map<String, String> params = new HashMap<String, String>();
                params.put("email", notifyEmail);
                params.put("log_number",dataModel.getLog_number());
                params.put("zone",dataModel.getLocation());
                params.put("asset",dataModel.getAsset_number());
                params.put("type",dataModel.getType());
                params.put("category",dataModel.getCategory());
                params.put("risk_level",dataModel.getRisk_level());
                params.put("detail",dataModel.getDetail());
                params.put("assigned_to",dataModel.getAssigned_to());
                return params;
            }
        };

        request.setRetryPolicy(new DefaultRetryPolicy(
                10000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        RequestQueue queue = Volley.newRequestQueue(this);
        queue.add(request);

    }


    /**
     * Shows a single-button alert; all validation and upload errors on this screen go through it.
     */
    private void msgAlert(String msg)
    {
        MaterialAlertDialogBuilder builder=new MaterialAlertDialogBuilder(EHS_Request.this);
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
     * Shown by photoUpload when no network is available; nothing is queued.
     */
    private void networkAlert() {

        MaterialAlertDialogBuilder builder=new MaterialAlertDialogBuilder(EHS_Request.this);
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

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow is routed to the same path as the back button.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;

        }
        return super.onOptionsItemSelected(item);
    }

    private boolean validation(String strVal, EditText editText, TextInputLayout til) {
        if (strVal.trim().isEmpty()) {
            til.setError(getString(R.string.required));
            editText.requestFocus();

            return false;
        } else {
            til.setErrorEnabled(false);
            return true;
        }
    }

    /**
     * The menu depends on whether an image is already chosen. With one it offers camera, gallery
     * and edit; without one it offers only camera and gallery. The click index maps to the same
     * action in both menus, and index 2 exists only when imgPath is set.
     */
    private void selectImage() {

        String[] items;

        if (imgPath != null && !imgPath.trim().isEmpty())
            items = new String[]{getString(R.string.replace_picture),getString(R.string.replace_from_gallary),
                    getString(R.string.edit_image)};
        else
            items = new String[]{getString(R.string.take_a), getString(R.string.choose_from)};

        MaterialAlertDialogBuilder builder;

        builder = new MaterialAlertDialogBuilder(this);

        builder.setTitle(R.string.add_photo);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                if (i == 0) {
                    Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // Ensure that there's a camera activity to handle the intent
                    if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
                        // Create the File where the photo should go
                        File photoFile = null;
                        // createImageFile returns null on failure, and then no camera intent is
                        // started.
                        photoFile = createImageFile();
                        // Continue only if the File was successfully created
                        if (photoFile != null) {
                            // The camera writes the full-size image into the temp file through a
                            // content URI from the app's FileProvider authority, and the result
                            // returns as request 101.
                            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                                    FileProvider.getUriForFile(EHS_Request.this,
                                            "com.sylanex.ifactory.provider",
                                            photoFile));
                            takePictureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            startActivityForResult(takePictureIntent, 101);
                        }
                    }
                } else if (i == 1) {
                    Intent gintent = new Intent(Intent.ACTION_PICK,
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(gintent, 201);

                } else if (i == 2) {
                    Intent intent = new Intent(EHS_Request.this, PhotoEditorActivity.class);
                    intent.putExtra("checklist", "EHS Image");
                    intent.putExtra("selectedImagePath", imgPath);
                    startActivityForResult(intent, PHOTO_EDITOR_REQUEST_CODE);
                }
            }
        });
        builder.show();
    }
    /**
     * Request code for the photo editor; its result carries the edited image path in "imurl".
     */
    private static final int PHOTO_EDITOR_REQUEST_CODE = 9001;

    /**
     * Creates an empty temp file named "JPEG_" plus a yyyyMMdd_HHmmss timestamp, a random part and
     * ".jpg" in dir. It records its path with a "file:" prefix so Uri.parse(...).getPath() can
     * recover it, and returns null if creation throws.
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

        if (image != null) {
            mCurrentPhotoPath = "file:" + image.getAbsolutePath();
        }
        return image;
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // For request 101 the picker reopens only when two results come back and the first is
        // granted; otherwise a snackbar is shown.
        if (requestCode == 101) {
            if (grantResults.length == 2 &&
                    grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                selectImage();
            } else {
                Snackbar.make(pickimage, "You have denied storage, camera permission.", Snackbar.LENGTH_SHORT)
                        .show();
            }
        }
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // Camera result: the photo is already in the temp file, so its path is taken from
        // mCurrentPhotoPath; "file:/d/x.jpg" parses to the path "/d/x.jpg".
        if (requestCode == 101) {

            if (resultCode == RESULT_OK) {
                if (mCurrentPhotoPath != null) {
                    Uri imgUri = Uri.parse(mCurrentPhotoPath);
                    imgPath = imgUri.getPath();
                    Bitmap bt = null;

                    bt = RotateBitmapImage(imgUri);
                    pickimage.setImageBitmap(bt);
                }
            }
        }
        // Gallery result: the file path is read from the DATA column, falling back to
        // ImageFilePath when that column is null; any exception is swallowed, leaving imgPath as
        // it was.
        if (requestCode == 201) {
            if (resultCode == RESULT_OK) {
                try {
                    Uri selectedImage = data.getData();
                    String[] filePathColumn = {MediaStore.Images.Media.DATA};
                    Cursor c = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
                    if (c != null) {
                        c.moveToFirst();

                        int columnIndex = c.getColumnIndex(filePathColumn[0]);
                        String picturePath = c.getString(columnIndex);
                        c.close();
                        if (picturePath == null) picturePath = ImageFilePath.getPath(this, selectedImage);
                        imgPath = picturePath;
                        Uri imgUri = Uri.parse(picturePath);
                        Bitmap bt = null;

                        bt = RotateBitmapImage(imgUri);
                        pickimage.setImageBitmap(bt);

                    }
                } catch (Exception e) {
                }
            }
        }
        // The editor returns "none" when there is no new image, and then the current image is
        // kept.
        if (requestCode == PHOTO_EDITOR_REQUEST_CODE && data != null) {
            String url = data.getStringExtra("imurl");
            if (!url.equals("none")) {
                imgPath = "" + url;

                Uri imgUri = Uri.parse(url);
                Bitmap bt = null;

                bt = RotateBitmapImage(imgUri);
                pickimage.setImageBitmap(bt);
            }
        }
        // The first speech result is appended after a space, so "pipe leak" added to "Near" gives
        // "Near pipe leak"; the cursor then moves to the end.
        if (requestCode == 222 && resultCode == RESULT_OK && data !=null)
        {
            ArrayList<String> result = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            String remarks=result.get(0);

            String t = et_detail.getText().toString();
            t = t + " " + remarks;
            et_detail.setText(t);
            et_detail.setSelection(et_detail.length());
        }
        // Looks up the picked asset id in VehicleDB and uses the first match for both the number
        // and the name.
        if(requestCode==305) {
            if (data != null) {
                String asset_id = data.getStringExtra("id");

                VehicleDB db = new VehicleDB(EHS_Request.this);
                List<Amrit_Asset> assetList = db.getVehicle(asset_id);

                tv_asset.setText(assetList.get(0).getAsset_number());
                tv_asset.setTag(assetList.get(0).getAsset_name());
            }
        }

        // Only result code 302 from the team screen fills the assignee fields.
        if(requestCode==301) {
            if (resultCode == 302) {
                String email = data.getStringExtra("email");
                String notifyEmail = data.getStringExtra("notify_email");

                tv_assign.setText(email);
                tv_assign.setTag(notifyEmail);
            }
        }
    }

    /**
     * Opens a multi-choice list of categories with every box unchecked. On Done it adds a chip for
     * each checked item that was not already a chip when the dialog opened. Existing chips are
     * never removed here, only through their close icons, and Cancel changes nothing.
     */
    private void category_selectDialog() {
        final String[] items = getResources().getStringArray(R.array.observation_category);
        final boolean[] checkedItems = new boolean[items.length];

        List<String> list=Arrays.asList(items);

        List<String> checkedList = new ArrayList<>();
        for (int i=0;i<category_chips.getChildCount();i++)
        {
            Chip chip=(Chip) category_chips.getChildAt(i);
            checkedList.add(chip.getText().toString());
        }

        AlertDialog.Builder builder=new AlertDialog.Builder(EHS_Request.this);
        builder.setTitle("Select Category");
        builder.setMultiChoiceItems(items, checkedItems, (dialogInterface, i, b)->{
            checkedItems[i]=b;

        });

        builder.setCancelable(false);
        builder.setPositiveButton("Done", (dialogInterface, i) -> {

            for (int j = 0; j < checkedItems.length; j++) {
                if (checkedItems[j]){

                    Chip chip=new Chip(EHS_Request.this);
                    chip.setCloseIconVisible(true);
                    chip.setOnCloseIconClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            category_chips.removeView(chip);
                        }
                    });

                    // checkedList is the snapshot of chip labels taken when the dialog opened, so
                    // choosing an existing category adds no duplicate.
                    if(!checkedList.contains(list.get(j)))
                    {
                        chip.setText(list.get(j));
                        category_chips.addView(chip);
                    }

                }
            }
        });

        builder.setNegativeButton("CANCEL", (dialogInterface, i) -> {

        });

        builder.create();
        builder.create().show();
    }

    /**
     * Returns a preview bitmap of a local image file, upright according to its EXIF orientation.
     * It first broadcasts a media scan for the URI, then reads the orientation tag, treating a
     * missing tag as normal, and maps it to 90, 180 or 270 degrees. The file is decoded at one
     * eighth of its size in each dimension, so a 4000x3000 photo tagged ROTATE_90 decodes to
     * 500x375 and is returned as 375x500.
     */
    public Bitmap RotateBitmapImage(Uri uri)
    {
        // Notify the gallery
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        mediaScanIntent.setData(uri);
        this.sendBroadcast(mediaScanIntent);

        String path = uri.getPath();

        ExifInterface ei = null;
        try {
            ei = new ExifInterface(path);
        } catch (IOException e) {
            e.printStackTrace();
        }

        String orientationString = ei.getAttribute(ExifInterface.TAG_ORIENTATION);
        int orientation = orientationString != null ? Integer.parseInt(orientationString) :  ExifInterface.ORIENTATION_NORMAL;

        int rotationAngle = 0;
        if (orientation == ExifInterface.ORIENTATION_ROTATE_90) rotationAngle = 90;
        if (orientation == ExifInterface.ORIENTATION_ROTATE_180) rotationAngle = 180;
        if (orientation == ExifInterface.ORIENTATION_ROTATE_270) rotationAngle =270;


        Uri uriFile = Uri.parse(path);
        BitmapFactory.Options options2=new BitmapFactory.Options();
        options2.inSampleSize = 8;
        Bitmap original =BitmapFactory.decodeFile(uriFile.getPath(),options2);

        return rotateImage(original,rotationAngle);
    }

    /**
     * Rotates by angle degrees through a matrix; createBitmap sizes the result to the rotated
     * bounds and filters while scaling, so 90 degrees swaps width and height.
     */
    public static Bitmap rotateImage(Bitmap original,float angle){
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);

        return Bitmap.createBitmap(original,0,0,original.getWidth(),original.getHeight(),matrix,true);
    }

    /**
     * The dialog cannot be dismissed by the user; photoUpload shows it and dismisses it.
     */
    private void progressStuff() {
        progress_dialog = new ProgressDialog(EHS_Request.this);
        progress_dialog.setTitle(getResources().getString(R.string.pleaseWait));
        progress_dialog.setMessage(getString(R.string.loading));
        progress_dialog.setCancelable(false);
        progress_dialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.my_progress_indeterminate));

    }

    /**
     * Opens a date picker at today with past days blocked by the minimum date. The pick is written
     * as a two-digit day, a dash, a three-letter month and the year; day 5 of month index 2
     * becomes "05-Mar-" followed by the year.
     */
    private void setDate() {
        int year, month, day;
        final Calendar c = Calendar.getInstance();
        year = c.get(Calendar.YEAR);
        month = c.get(Calendar.MONTH);
        day = c.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog datePickerDialog=new DatePickerDialog(EHS_Request.this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int date) {
                String monthName=theMonth(month);
                String due_date="";
                int date_data=datePicker.getDayOfMonth();

                if(date_data<10)
                    due_date="0"+date_data;
                else
                    due_date=""+date_data;

                due_date=due_date+"-"+monthName+"-"+datePicker.getYear();

                et_due_date.setText(due_date);

            }
        }, year, month, day);
        datePickerDialog.getDatePicker().setMinDate(System.currentTimeMillis());
        datePickerDialog.show();
    }

    /**
     * DatePicker months are 0-based, so 0 gives "Jan" and 11 gives "Dec".
     */
    public String theMonth(int month){
        String[] monthNames = {"Jan", "Feb", "Mar", "Apr", "May", "Jun","Jul", "Aug", "Sep", "Oct", "Nov", "Dec"};
        return monthNames[month];
    }

}
