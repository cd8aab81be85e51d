/*
 * Lets the user create, edit, reschedule or complete one task that belongs to a meeting, with the
 * mode chosen by the "source" intent extra. onCreate fills and locks the form fields for the mode,
 * and the insert, update and complete handlers write an Amrit_Meeting_Task through MeetingTaskDB.
 * Completing a task also recounts the task statuses of its meeting and saves the result through
 * MeetingDB. Pickers for the assignee, the asset, the photo and speech input are started with
 * startActivityForResult, and onActivityResult routes each request code back into the matching
 * field or into imgPath. When a completion photo is set, the task is saved only after an upload
 * request finishes.
 */
package com.sylanex.ifactory.meeting.task;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.speech.RecognizerIntent;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.core.content.FileProvider;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.sylanex.ifactory.R;
import com.sylanex.ifactory.database.TeamDB;
import com.sylanex.ifactory.database.VehicleDB;
import com.sylanex.ifactory.meeting.Amrit_Meeting;
import com.sylanex.ifactory.meeting.MeetingDB;
import com.sylanex.ifactory.team_managemant.Amrit_Team;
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

public class AddUpdateMeetingTask extends BaseActivity {
	Button btnInsert,btnUpdate,btnComplete;
    TextInputLayout til1,til2,til3,til4,til5,til6,til7;
    TextInputEditText et1,et2,et3,et4,et5,et6,et7;
    /**
     * mCurrentPhotoPath is set by createImageFile and read back on camera result 101; dir is the
     * "Observation" directory that camera files are created in; source picks the screen mode;
     * meeting_row_id and row_id are the intent keys the handlers use to load and save records.
     */
    String mCurrentPhotoPath,dir,source,meeting_row_id,row_id,account_id;
    /**
     * An empty imgPath means no photo is chosen: funCompletedTask then saves locally without
     * uploading, and selectImage offers only the two "add" options.
     */
    String imgPath="";
    ImageView pickimage;
	LinearLayout image_layout;
	/**
	 * Built once by progressStuff in onCreate and shown only while the completion photo uploads.
	 */
	ProgressDialog progress_dialog;
	MaterialButton image_view;
	SharedValue shared;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.meeting_task_add_update);
		ActionBar ab=getSupportActionBar();
		ab.setDisplayHomeAsUpEnabled(true);
		ab.setHomeButtonEnabled(true);
		
		// Must run before any handler, because funCompletedTask calls show and dismiss on
		// progress_dialog.
		progressStuff();
		
		shared=new SharedValue(AddUpdateMeetingTask.this);
		account_id=shared.getAccountId();
		
		til1=findViewById(R.id.til1);
		til2=findViewById(R.id.til2);
		til3=findViewById(R.id.til3);
		til4=findViewById(R.id.til4);
		til5=findViewById(R.id.til5);
		til6=findViewById(R.id.til6);
		til7=findViewById(R.id.til7);
		
		et1=findViewById(R.id.et1);
		et2=findViewById(R.id.et2);
		et3=findViewById(R.id.et3);
		et4=findViewById(R.id.et4);
		et5=findViewById(R.id.et5);
		et6=findViewById(R.id.et6);
		et7=findViewById(R.id.et7);
		
		btnInsert=findViewById(R.id.btnInsert);
		btnUpdate=findViewById(R.id.btnUpdate);
		btnComplete=findViewById(R.id.btnComplete);
		
		image_layout=findViewById(R.id.image_layout);
		
		MakeDirectory mdir=new MakeDirectory();
		dir = mdir.getDirectory(AddUpdateMeetingTask.this,"Observation").toString();
		
		pickimage=findViewById(R.id.pickimage);
		pickimage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectImage();
				
			}
		});
		
		// Every mode except "New Task" loads the task by row_id, so callers must pass it whenever
		// source is "update", "change_date" or "completed".
		meeting_row_id=getIntent().getStringExtra("meeting_row_id");
		row_id=getIntent().getStringExtra("row_id");
		source=getIntent().getStringExtra("source");
		
		// In update mode all fields stay editable and are prefilled, including all three due dates
		// and the asset name kept in the tag of et7.
		if(source!=null && source.equals("update")){
			ab.setTitle("Update Task");

			btnInsert.setVisibility(View.GONE);
			btnUpdate.setVisibility(View.VISIBLE);
			
			MeetingTaskDB taskdb=new MeetingTaskDB(AddUpdateMeetingTask.this);
			Amrit_Meeting_Task model=taskdb.getMeetingTaskDataModel(row_id);
			
			et1.setText(model.getTask_name());
			et2.setText(model.getRemark());
			et3.setText(model.getAssigned());
			et4.setText(model.getDue_date());
			et5.setText(model.getDue_date2());
			et6.setText(model.getDue_date3());
			et7.setText(model.getAsset_number());
			et7.setTag(model.getAsset_name());
		}else if(source!=null && source.equals("change_date")){
			ab.setTitle("Change Due Date");


			btnInsert.setVisibility(View.GONE);
			btnUpdate.setVisibility(View.VISIBLE);

			MeetingTaskDB taskdb=new MeetingTaskDB(AddUpdateMeetingTask.this);
			Amrit_Meeting_Task model=taskdb.getMeetingTaskDataModel(row_id);

			et1.setText(model.getTask_name());
			et2.setText(model.getRemark());
			et3.setText(model.getAssigned());


			et7.setText(model.getAsset_number());
			et7.setTag(model.getAsset_name());

			et1.setEnabled(false);
			et3.setEnabled(false);
			et7.setEnabled(false);

			String due_date=model.getDue_date();
			String due_date2=model.getDue_date2();
			String due_date3=model.getDue_date3();

			// Filled slots reveal the next one: with only the first due date set, et4 is locked
			// and til5 appears, so a second date can be picked; a filled second date then opens
			// til6 for a third.
			if(due_date!=null && !due_date.isEmpty()) {
				et4.setText(due_date);
				et4.setEnabled(false);
				til5.setVisibility(View.VISIBLE);
			}

			if(due_date2!=null && !due_date2.isEmpty()) {
				et5.setText(due_date2);
				et5.setEnabled(false);
				til6.setVisibility(View.VISIBLE);
			}

			if(due_date3!=null && !due_date3.isEmpty()) {
				et6.setText(due_date3);
				et6.setEnabled(false);
			}


		}else if(source!=null && source.equals("completed")){
			ab.setTitle("Task Completed");

			btnInsert.setVisibility(View.GONE);
			btnUpdate.setVisibility(View.GONE);
			btnComplete.setVisibility(View.VISIBLE);
			image_layout.setVisibility(View.VISIBLE);

			MeetingTaskDB taskdb=new MeetingTaskDB(AddUpdateMeetingTask.this);
			Amrit_Meeting_Task model=taskdb.getMeetingTaskDataModel(row_id);

			et1.setText(model.getTask_name());
			et2.setText(model.getRemark());
			et3.setText(model.getAssigned());


			et7.setText(model.getAsset_number());
			et7.setTag(model.getAsset_name());


			et1.setEnabled(false);
			et2.setEnabled(false);
			et3.setEnabled(false);
			et7.setEnabled(false);

			String due_date=model.getDue_date();
			String due_date2=model.getDue_date2();
			String due_date3=model.getDue_date3();

			if(due_date!=null && !due_date.isEmpty()) {
				et4.setText(due_date);
				et4.setEnabled(false);
			}

			if(due_date2!=null && !due_date2.isEmpty()) {
				et5.setText(due_date2);
				et5.setEnabled(false);
				// Unlike change_date, a layout is shown here only when its own date exists, so
				// unused due-date slots stay hidden.
				til5.setVisibility(View.VISIBLE);
			}

			if(due_date3!=null && !due_date3.isEmpty()) {
				et6.setText(due_date3);
				et6.setEnabled(false);
				til6.setVisibility(View.VISIBLE);
			}



		}else{
			ab.setTitle("New Task");
		}
		
		
	    et3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// TeamActivity gets the "select" extra and is expected to return result code 302,
				// which onActivityResult turns into the assignee email and the mail tag on et3.
				Intent i=new Intent(new Intent(AddUpdateMeetingTask.this,TeamActivity.class));
				i.putExtra("select", "select");
				startActivityForResult(i,301);
			}
		});
	
	    
	    et4.setOnClickListener(new View.OnClickListener()  {
			@Override
			public void onClick(View v) {
			
				// The number tells setDate which of the three due-date fields receives the chosen
				// date.
				setDate(1);
				
				
			}
		});
	    et5.setOnClickListener(new View.OnClickListener()  {
			@Override
			public void onClick(View v) {
			
				setDate(2);
				
				
			}
		});
	    et6.setOnClickListener(new View.OnClickListener()  {
			@Override
			public void onClick(View v) {
			
				setDate(3);
				
				
			}
		});

		
		btnInsert.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
					funInsertTask();
				
			}
		});
		
		btnUpdate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				funUpdateTask();
			}
		});
		
		btnComplete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				funCompletedTask();
			}
		});

		btnComplete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				funCompletedTask();
			}
		});
	
		// Speech Recognition Initialization start


		til1.setEndIconOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Request codes 111 and 112 bring the recognised text back to et1 and et2 in
				// onActivityResult.
				startSpeechToText(111);
			}
		});

		til2.setEndIconOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startSpeechToText(112);
			}
		});

		et7.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The asset list returns an id under request code 305; the asset number becomes
				// the text of et7 and the asset name its tag, which insert and update read.
				Intent i=new Intent(new Intent(AddUpdateMeetingTask.this,VehicleList.class));
				i.putExtra("select", "select");
				startActivityForResult(i,305);
			}
		});
		
	}

	/**
	 * Marks the task as status "3" with today's completion date and then recalculates the parent
	 * meeting, either at once or, when a photo was chosen, only after it uploads.
	 */
	private void funCompletedTask() {


		if(imgPath.isEmpty()){

			MeetingTaskDB taskdb=new MeetingTaskDB(AddUpdateMeetingTask.this);
			final Amrit_Meeting_Task model=taskdb.getMeetingTaskDataModel(row_id);
			model.setStatus("3");
			model.setCompleted_date(shared.getDate() );
			taskdb.update(model);


			//Maintain status of module starts

			//Update Status of Task list in Respective MeetingDataModel
			MeetingDB meetingdb=new MeetingDB(AddUpdateMeetingTask.this);
			final Amrit_Meeting meetingModel=meetingdb.getMeetingDataModel(meeting_row_id);

			// Each task of the meeting is counted by status; the order of the checks below gives
			// "1" priority over "2" over "3".
			int status_1=0,status_2=0,status_3=0;

			List<Amrit_Meeting_Task> meetingTaskList=new MeetingTaskDB(AddUpdateMeetingTask.this).getMeetingTaskList(meeting_row_id);
			for(int i=0;i<meetingTaskList.size();i++){
				String status=meetingTaskList.get(i).getStatus();
				if(status.equals("1")){
					status_1++;

				}else if(status.equals("2")){
					status_2++;

				}else if(status.equals("3")){
					status_3++;

				}
			}
			// The stored count is the total number of tasks, whatever their status.
			meetingModel.setTask_count(meetingTaskList.size()+"");

			// Worked example: statuses 1, 3, 3 give meeting status "1"; 2, 3 give "2"; 3, 3 give
			// "3". An empty task list also ends in "3" with a count of "0".
			if(status_1>0){
				meetingModel.setStatus("1");
			}else if(status_2>0){
				meetingModel.setStatus("2");
			}else{
				meetingModel.setStatus("3");
			}

			meetingdb.update(meetingModel);

			//Maintain status of module ends



			finish();

		}else {
			// The upload needs the network, so without it only an alert is shown and nothing is
			// saved.
			NetworkCheck netCheck = new NetworkCheck(this);
			if (!netCheck.isNetworkAvailable()) {
				networkAlert();

			} else {

				progress_dialog.show();

				// The upload name joins the account id with every '@' and '.' removed, an
				// underscore and the current Unix time in seconds, so two uploads from one account
				// a second or more apart get different names.
				final String unixTime = Long.toString(System.currentTimeMillis() / 1000);
				String account_email = shared.getAccountId();
				final String fileName = account_email.replaceAll("[@.]", "") + "_" + unixTime;

				Uri uri_image_path = Uri.fromFile(new File(imgPath));
				// The extension comes from the local file path and is appended to the stored image
				// location so it matches the uploaded file.
				String extension = MimeTypeMap.getFileExtensionFromUrl(uri_image_path.toString());

				String accountId = account_email.replaceAll("[@.]", "");
				final String blob_photo1_path = "https://app.example/upload/ehs/" + accountId + "/" + fileName + "." + extension;

				HVIApiClient.ApiInterface apiService = HVIApiClient.getClient().create(HVIApiClient.ApiInterface.class);

				File fileUpload = new File(imgPath);

				// If compression throws, fileUpload still points at the original file, so the
				// uncompressed image is sent.
				try {
					fileUpload = new Compressor(this).compressToFile(new File(imgPath));

				} catch (IOException e) {
					e.printStackTrace();
				}

				RequestBody reqFile = RequestBody.create(MediaType.parse("image"), fileUpload);
				// The server receives three multipart fields: the image under the form name "pdf",
				// the folder (the cleaned account id) and the base file name.
				MultipartBody.Part body = MultipartBody.Part.createFormData("pdf", fileUpload.getName(), reqFile);
				RequestBody folder_name = RequestBody.create(MultipartBody.FORM, accountId);
				RequestBody file_name = RequestBody.create(MultipartBody.FORM, fileName);

				Call<String> call = apiService.ehsUpload(body, folder_name, file_name);

				// The task is marked complete only after the server accepts the upload; on failure the dialog
				// closes and the task keeps its earlier status.
				call.enqueue(new Callback<String>() {
					@Override
					public void onResponse(Call<String> call, Response<String> response) {

						// A non-2xx reply is treated like a transport failure: the dialog closes,
						// an alert is shown and no record changes.
						if (!response.isSuccessful()) {
							progress_dialog.dismiss();
							alertDialog("Image upload failed. Please try again.");
							return;
						}

						// The task is read from the database again inside the callback and
						// receives both the completion data and the uploaded image location before
						// the meeting totals are recomputed.
						MeetingTaskDB taskdb = new MeetingTaskDB(AddUpdateMeetingTask.this);
						final Amrit_Meeting_Task model = taskdb.getMeetingTaskDataModel(row_id);
						model.setStatus("3");
						model.setImage(blob_photo1_path);
						model.setCompleted_date(shared.getDate());
						taskdb.update(model);


						//Maintain status of module starts

						//Update Status of Task list in Respective MeetingDataModel
						MeetingDB meetingdb = new MeetingDB(AddUpdateMeetingTask.this);
						final Amrit_Meeting meetingModel = meetingdb.getMeetingDataModel(meeting_row_id);

						int status_1 = 0, status_2 = 0, status_3 = 0;

						List<Amrit_Meeting_Task> meetingTaskList = new MeetingTaskDB(AddUpdateMeetingTask.this).getMeetingTaskList(meeting_row_id);
						for (int i = 0; i < meetingTaskList.size(); i++) {
							String status = meetingTaskList.get(i).getStatus();
							if (status.equals("1")) {
								status_1++;

							} else if (status.equals("2")) {
								status_2++;

							} else if (status.equals("3")) {
								status_3++;

							}
						}
						meetingModel.setTask_count(meetingTaskList.size() + "");

						if (status_1 > 0) {
							meetingModel.setStatus("1");
						} else if (status_2 > 0) {
							meetingModel.setStatus("2");
						} else {
							meetingModel.setStatus("3");
						}

						meetingdb.update(meetingModel);

						//Maintain status of module ends


						finish();
						progress_dialog.dismiss();
					}

					@Override
					public void onFailure(Call<String> call, Throwable t) {
						progress_dialog.dismiss();
						alertDialog("Image upload failed. Please try again.");

					}


				});

			}

		}
	}

	/**
	 * Builds a new task with status "1" from the form, copies section and department from the
	 * assignee's team record, sends the assignment mail when a mail address is known and inserts
	 * the row.
	 */
	private void funInsertTask() {
		 
		   String s1      =et1.getText().toString();
		   String s2      =et2.getText().toString();
		   String s3      =et3.getText().toString();
		   String s4       =et4.getText().toString();
		   String s5=et5.getText().toString();
		   String s6=et6.getText().toString();
		   String s7=et7.getText().toString();


		// Checks run in the order task name, assignee, asset, first due date; the first empty one
		// gets the "required" error and focus, and nothing is saved. The remark and the second and
		// third due dates may stay empty.
		if(!validate( s1,et1,til1)){return;}
		if(!validate(s3,et3,til3)){return;}
		 if(!validate(s7,et7,til7)){return;}

		if(!validate(s4,et4,til4)){return;}
		 // The tag of et7 holds the asset name set when an asset was picked or when an existing
		 // task was loaded.
		 String s8=et7.getTag().toString();
		 
		 
		 
		 Amrit_Meeting_Task model=new Amrit_Meeting_Task();

		 
		 model.setAccount_id(account_id);
		 model.setMeeting_row_id(meeting_row_id);
		 model.setTask_name(s1);
		 model.setRemark(s2);
		 model.setAssigned(s3);
		 model.setDue_date(s4);
		 model.setDue_date2(s5);
		 model.setDue_date3(s6);
		 model.setAsset_number(s7);
		 model.setAsset_name(s8);
		 model.setCreated_date(shared.getDateTime());
		 model.setStatus("1");





		 //extract section and add
		 TeamDB teamdb=new TeamDB(AddUpdateMeetingTask.this);
	    // The assignee text is the user id for the team lookup; when the team record has no
	    // section or department, the string "Default" is stored instead.
	    Amrit_Team team_model=teamdb.getTeamModelByUserID( s3);
		    
	    if(team_model.getSection_id()!=null){
	    	model.setSection_id(team_model.getSection_id());

	    }else{
	    	model.setSection_id("Default");

	    }

	    if(team_model.getDepartment()!=null) {
			model.setDepartment(team_model.getDepartment());
		}else{
			model.setDepartment("Default");
		}
	    
		 
		// The tag of et3 is set only from a TeamActivity result, so a task whose assignee was not
		// picked from that list sends no mail. The request runs in the background and the insert
		// below does not wait for it.
		if(et3.getTag()!=null){
			sendAssignMail(et3.getTag().toString(),model);
		}



		 
		MeetingTaskDB taskdb=new MeetingTaskDB(AddUpdateMeetingTask.this);
		taskdb.insert(model);
		
		finish();
	
	}

	/**
	 * Overwrites the loaded task with the form values and keeps its status, creation date and
	 * section. Both update and change_date modes use it.
	 */
	private void funUpdateTask() {

			MeetingTaskDB taskdb=new MeetingTaskDB(AddUpdateMeetingTask.this);
			Amrit_Meeting_Task model=taskdb.getMeetingTaskDataModel(row_id);

			String s1=et1.getText().toString();
			String s2=et2.getText().toString();
			String s3=et3.getText().toString();
			String s4=et4.getText().toString();

			String s5=et5.getText().toString();
			String s6=et6.getText().toString();
			String s7=et7.getText().toString();



			// Only name, assignee and asset are required here; the due dates are copied as they
			// stand, including empty ones.
			if(validate( s1,et1,til1)==false){return;}
			if(validate(s3,et3,til3)==false){return;}
			if(validate(s7,et7,til7)==false){return;}
		String s8=et7.getTag().toString();

			model.setAccount_id(account_id);
			model.setMeeting_row_id(meeting_row_id);
			model.setTask_name(s1);
			model.setRemark(s2);
			model.setAssigned(s3);
			model.setDue_date(s4);
			model.setDue_date2(s5);
			model.setDue_date3(s6);
			model.setAsset_number(s7);
			model.setAsset_name(s8);



			taskdb.update(model);
			finish();

	}

	/**
	 * Posts the task and meeting details as form fields to the assignment notification endpoint.
	 * The reply is only logged and errors are ignored, so the task is saved whether or not the
	 * mail goes out.
	 */
	private void sendAssignMail(final String email_id, Amrit_Meeting_Task item){

		MeetingDB meetingdb=new MeetingDB(AddUpdateMeetingTask.this);
		// The meeting is loaded before the request is queued because getParams runs later, on the
		// Volley worker thread.
		Amrit_Meeting meeting_item=meetingdb.getMeetingDataModel(item.getMeeting_row_id());

		StringRequest request =new StringRequest(Request.Method.POST , "https://app.example/notification/meeting_task_assign.php", new com.android.volley.Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				Log.i("avd6",""+response);
			}

		}, new com.android.volley.Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {


			}
		})
		{

			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();

				params.put("email",email_id);
				params.put("task_name",item.getTask_name());
				// Asset and meeting are each sent as one text made of two values joined by " - ".
				params.put("asset",item.getAsset_number()+ " - "+item.getAsset_name());
				params.put("due_date",item.getDue_date());
				params.put("meeting_id",meeting_item.getMeeting_id()+ " - "+meeting_item.getMeeting_type());
				params.put("assigned_to",item.getAssigned());

				return params;
			}
		};
		// Ten-second timeout, one retry, and a backoff multiplier of 1.0, so the retry also waits
		// ten seconds.
		request.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1.0f));
		// A fresh queue is made for each mail and stopped by the listener once its one request
		// finishes, so its threads do not stay alive.
		final RequestQueue requestQueue = Volley.newRequestQueue(AddUpdateMeetingTask.this);
		requestQueue.addRequestFinishedListener(new RequestQueue.RequestFinishedListener<Object>() {
			@Override
			public void onRequestFinished(Request<Object> finished) {
				requestQueue.stop();
			}
		});
		requestQueue.add(request);
	}
	
	// add image alert show				
	private void selectImage() {
		// A blank or whitespace-only imgPath counts as no photo; only when a photo exists is the
		// third "edit" option added.
		String[] option;
		if(imgPath==null || imgPath.trim().isEmpty()){
			option = new String[] {getString(R.string.take_a), getString(R.string.choose_from)};
		}
		else{option = new String[] {getString(R.string.replace_picture), getString(R.string.replace_from_gallary),getString(R.string.edit_image)};
			
		}
	
		MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(AddUpdateMeetingTask.this);
		builder.setTitle(R.string.add_photo);
		builder.setItems(option, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The choice index maps to a request: 0 opens the camera (101), 1 the gallery
				// (201) and 2 the photo editor (9001) with the current imgPath.
				if (which == 0) {
					Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
						File photoFile = createImageFile();
						// The camera app writes straight into the new file through a FileProvider
						// content URI, so the result is read from mCurrentPhotoPath, not from the
						// returned intent.
						takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(AddUpdateMeetingTask.this,"com.sylanex.ifactory.provider", photoFile));
						takePictureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
						startActivityForResult(takePictureIntent, 101);
					}
				} else if (which == 1) {
					Intent pickPhoto=new Intent(Intent.ACTION_PICK,android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);	
					startActivityForResult(pickPhoto , 201);
				}	else if (which == 2) {
					Intent i = new Intent(AddUpdateMeetingTask.this, PhotoEditorActivity.class);
					i.putExtra("checklist", "Task Image");
					i.putExtra("selectedImagePath", imgPath);
					startActivityForResult(i, 9001);
				}
			}
		});
		builder.show();
	}
	
	/**
	 * Creates an empty uniquely named ".jpg" file in the Observation directory, with a prefix of
	 * "JPEG_" plus the local date and time to the second.
	 */
	private File createImageFile() {
		String timeStamp = "JPEG_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + "_";
		File storageDir = new File(dir);
		File image = null;
		try {  		    
			image = File.createTempFile(timeStamp,  ".jpg", storageDir);   
		} catch (IOException e) {
			Log.i("avd", ""+e.getMessage());
		}
		// The "file:" prefix lets onActivityResult use Uri.parse and getPath to turn this back
		// into a plain file path.
		mCurrentPhotoPath = "file:" + image.getAbsolutePath();
		return image;
	}
	@Override
	public void onRequestPermissionsResult(int permsRequestCode,
			String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(permsRequestCode, permissions,
				grantResults);
		switch (permsRequestCode) {

		case 101:

			// Permission is treated as granted only when exactly two results come back and the
			// first is granted; the photo chooser then reopens.
			boolean CameraPermission = grantResults.length == 2
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED;

			if (CameraPermission) {
				selectImage();
			} else {
				Snackbar.make(pickimage, "You have denied storage, camera permission.", Snackbar.LENGTH_SHORT).show();
			}
			break;
		}
	}

	// return (istead) from camera and enable image loading
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// The returned id is looked up in VehicleDB and the first matching asset fills et7.
		if (requestCode == 305 && data != null) {

			String s1=data.getStringExtra("id");

			VehicleDB vehicledb=new VehicleDB(AddUpdateMeetingTask.this);
			List<Amrit_Asset> assetList=vehicledb.getVehicle(s1);

			et7.setText(assetList.get(0).getAsset_number());
			et7.setTag(assetList.get(0).getAsset_name());

		}

		// Only result code 302 from the team picker is accepted; the email becomes the visible
		// assignee and notify_email the address used by sendAssignMail.
		if (requestCode == 301 && resultCode == 302) {

			String email = data.getStringExtra("email");
			String notify_email = data.getStringExtra("notify_email");


			et3.setText(email);
			et3.setTag(notify_email);

		}

		// The camera already saved into the file from createImageFile, so its path becomes imgPath
		// and a rotated preview is shown.
		if (requestCode == 101 && resultCode == RESULT_OK) {

			if (mCurrentPhotoPath != null) {
				Uri selectedImage = Uri.parse(mCurrentPhotoPath);
				imgPath = selectedImage.getPath();
				pickimage.setImageBitmap(RotateBitmapImage(selectedImage));


			}
		}

		// The top recognition result is appended after a space to whatever is already typed, and
		// the cursor moves to the end.
		if (requestCode == 111 && resultCode == RESULT_OK && data != null) {
			ArrayList<String> result = data
					.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
			String current = et1.getText().toString();
			current = current + " ";
			String speak = result.get(0);
			et1.setText(current + speak);
			et1.setSelection(et1.length());
		}

		if (requestCode == 112 && resultCode == RESULT_OK && data != null) {
			ArrayList<String> result = data
					.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
			String current = et2.getText().toString();
			current = current + " ";
			String speak = result.get(0);
			et2.setText(current + speak);
			et2.setSelection(et2.length());
		}

		if (requestCode == 201 &&resultCode == RESULT_OK &&data != null) {
			try {
				
				Uri selectedImage = data.getData();
				// The gallery URI is turned into a file path through the MediaStore DATA column;
				// when that column is null, ImageFilePath.getPath tries to resolve it another way.
				String[] filePathColumn = { MediaStore.Images.Media.DATA };
				Cursor cursor = getContentResolver().query(selectedImage,
						filePathColumn, null, null, null);
				if (cursor != null) {
					cursor.moveToFirst();
					int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
					String picturePath = cursor.getString(columnIndex);
					cursor.close();
					if (picturePath == null) picturePath = ImageFilePath.getPath(this, selectedImage);
					imgPath=picturePath;

					Uri fileUri =  Uri.parse(imgPath);
					pickimage.setImageBitmap(RotateBitmapImage(fileUri));
				}

				
			} catch (Exception e) {
				
				
			}
		
		}
		// The editor returns the edited file path under "imurl", or the text "none" when nothing
		// new was saved, in which case the current photo is kept.
		if(requestCode==9001 && data!=null) {
			String returnString = data.getStringExtra("imurl");
			if (returnString.equals("none")) {
				//do nothing
			} else {
				imgPath = "" + returnString;
				Uri fileUri = Uri.parse(imgPath);
				pickimage.setImageBitmap(RotateBitmapImage(fileUri));


			}
		}
	}

	/**
	 * Shows a failure-styled dialog with the given message and one button that only closes it.
	 */
	private void alertDialog(String msg){
		MaterialAlertDialogBuilder builder=new MaterialAlertDialogBuilder(AddUpdateMeetingTask.this);
		builder.setMessage(msg);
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
	
	// field validate
	private boolean validate(String value,EditText et,TextInputLayout til) {
		//Checking for Any field empty
		if(value.trim().isEmpty()){
			// Input is trimmed first, so whitespace alone counts as empty; a valid value clears
			// any earlier error on the layout.
			til.setError(getString(R.string.required));
			et.requestFocus();
			return false;
		}
		til.setErrorEnabled(false);
		return true;
	}
	// field validate

	// success alert
	private void successAlertDialog(String msg) {
		MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(AddUpdateMeetingTask.this);
		builder.setMessage(msg);
		builder.setTitle(R.string.alert);
		builder.setIcon(R.drawable.ic_success_alert);
		builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.show();
	}
	// success alert

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {

		case android.R.id.home:
			finish();
			onBackPressed();
			return true;

		default:
			return super.onOptionsItemSelected(item);
		}
	}

	// network alert
	private void networkAlert() {
		// Shown when funCompletedTask finds no network; it closes without saving anything.
		MaterialAlertDialogBuilder builder=new MaterialAlertDialogBuilder(AddUpdateMeetingTask.this);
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
	
	/**
	 * Showing google speech input dialog
	 * */
	private void startSpeechToText(int requestCode) {
		// Free-form recognition in the device's default language; the request code chooses which
		// field receives the text, and a device without a recognizer only gets a toast.
		Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
				RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault().toLanguageTag());
		intent.putExtra(RecognizerIntent.EXTRA_PROMPT,
				getString(R.string.Speak_somthing));
		try {
			startActivityForResult(intent, requestCode);
		} catch (ActivityNotFoundException a) {
			Toast.makeText(AddUpdateMeetingTask.this,
					R.string.speech_notsupported, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * To validate fields
	 * */
	private boolean validationString(String s1,TextInputEditText et,TextInputLayout til) {
		// Same empty check as validate, typed for TextInputEditText.
		if(s1.trim().isEmpty()){
			til.setError(getString(R.string.required));
			et.requestFocus();
			return false;
		}
		til.setErrorEnabled(false);
		return true;
	}

	// function to rotate image
	public android.graphics.Bitmap RotateBitmapImage(Uri fileUri){
		// The media scan broadcast asks the system to index the file so it appears in the gallery.
		Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		mediaScanIntent.setData(fileUri);
		sendBroadcast(mediaScanIntent);
		
		String imagePath = fileUri.getPath();
		android.graphics.Bitmap photo = null;

		ExifInterface exif = null;

		try {

			exif = new ExifInterface(imagePath);

		} catch(IOException e) {

			e.printStackTrace();

		}

		// Without readable EXIF data the orientation falls back to normal, so no rotation is
		// applied.
		String orientString = exif != null ? exif.getAttribute(ExifInterface.TAG_ORIENTATION) : null;

		int orientation = orientString != null ? Integer.parseInt(orientString) : ExifInterface.ORIENTATION_NORMAL;

		int rotationAngle = 0;

		// Only the three standard EXIF rotations are handled; other values, including mirrored
		// ones, leave the angle at 0.
		if (orientation ==  ExifInterface.ORIENTATION_ROTATE_270) rotationAngle = 270;

		else if (orientation ==  ExifInterface.ORIENTATION_ROTATE_180) rotationAngle = 180;

		else if (orientation ==  ExifInterface.ORIENTATION_ROTATE_90) rotationAngle = 90;

		Uri selectedImage = Uri.parse(imagePath);
		android.graphics.BitmapFactory.Options options1 = new android.graphics.BitmapFactory.Options();
		// A sample size of 8 decodes at one eighth of the width and height, so a 4000x3000 photo
		// becomes a 500x375 preview, which keeps memory low. The file being uploaded is not
		// touched by this.
		options1.inSampleSize = 8;
		photo = android.graphics.BitmapFactory.decodeFile(selectedImage.getPath(),options1);

		return rotateImage(photo, rotationAngle);
	}
	public static Bitmap rotateImage(Bitmap src, float degree) {

		// Rotates the whole bitmap about its origin; createBitmap recomputes the bounds, so a 90
		// or 270 degree turn swaps width and height.
		Matrix matrix = new Matrix();

		matrix.postRotate(degree);
		// Applies the rotation with filtering.
		return Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);

	}

	private void progressStuff() {
		progress_dialog=new ProgressDialog(this);
		progress_dialog.setTitle(getResources().getString(R.string.pleaseWait));
		progress_dialog.setMessage(getString(R.string.loading));
		// Not cancelable, so the user cannot close it while the upload callback is pending; only
		// onResponse or onFailure dismisses it.
		progress_dialog.setCancelable(false);
		progress_dialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.my_progress_indeterminate));
	}
	
	
	// choose date
		private void setDate(int id) {

			// The picker always opens on today's date, not on the date already in the field.
			Calendar cal = Calendar.getInstance();
			int year = cal.get(Calendar.YEAR);
			int month = cal.get(Calendar.MONTH);
			int day = cal.get(Calendar.DAY_OF_MONTH);

			DatePickerDialog dialog = new DatePickerDialog(AddUpdateMeetingTask.this,
					new DatePickerDialog.OnDateSetListener() {
						public void onDateSet(DatePicker view, int yearSelected,
								int monthOfYear, int dayOfMonth) {

							String month = theMonth(monthOfYear);



							// Days below 10 get a leading zero, so day 5 in month index 2 gives
							// "05-Mar-" followed by the four-digit year, in the form the fields
							// show and the task stores.
							int dd=view.getDayOfMonth();
							String ddd=dd+"";
							if(dd<10){
								ddd="0"+dd;
							}



							String date = ddd + "-" + month + "-"
									+ view.getYear();
							
							if(id==1){
								et4.setText(date);
							}else if(id==2){
								et5.setText(date);
							}else if(id==3){
								et6.setText(date);
							}
						

						}
					}, year, month, day);

			// Days before the current moment are disabled, so only today or later can be chosen.
			dialog.getDatePicker().setMinDate(System.currentTimeMillis());

			dialog.show();
		}

		/**
		 * DatePicker months are zero-based, so index 0 gives "Jan" and 11 gives "Dec"; any index
		 * outside 0 to 11 throws an ArrayIndexOutOfBoundsException.
		 */
		public String theMonth(int month) {
			String[] monthNames = { "Jan", "Feb", "Mar", "Apr", "May", "Jun",
					"Jul", "Aug", "Sep", "Oct", "Nov", "Dec" };
			return monthNames[month];
		}
	
}
