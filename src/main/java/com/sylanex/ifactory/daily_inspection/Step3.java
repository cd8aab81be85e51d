/*
 * Final step of a daily inspection stepper: when the stepper verifies this step, validation()
 * combines the three readings and the note typed here, the values Step1 left in its shared list
 * and every checklist row stored locally into one HVI_DailyInspection record, whose weekday slot
 * for today holds the new data. If the hosting activity was opened with the "update" extra, the
 * saved record's other weekday slots are copied over, defect alerts go out at once, and the report
 * is generated in update mode. Otherwise the alerts are parked in pendingAlerts, a report-number
 * index is fetched online when the connection is fast, and reportGenerateInsert runs the alerts
 * just before PDF generation on a background thread, so they carry the final report number. All
 * network calls share one static Volley queue.
 */
package com.sylanex.ifactory.daily_inspection;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.sylanex.ifactory.R;
import com.sylanex.ifactory.database.DailyDB;
import com.sylanex.ifactory.database.NotificationDB;
import com.sylanex.ifactory.database.SettingDB;
import com.sylanex.ifactory.database.UserDB;
import com.sylanex.ifactory.inspection.draft_inspection.InspectionChkModel;
import com.sylanex.ifactory.model.Amrit_Notification;
import com.sylanex.ifactory.model.Amrit_Setting;
import com.sylanex.ifactory.userprofile.Amrit_UserProfile;
import com.sylanex.ifactory.util.NetworkCheck;
import com.sylanex.ifactory.util.SharedValue;
import com.stepstone.stepper.Step;
import com.stepstone.stepper.VerificationError;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment for the stepper library; the stepper calls verifyStep, and that call saves the record
 * and starts report generation.
 */
public class Step3 extends Fragment implements Step {

    /**
     * Kept across onCreateView calls so the same inflated view, with whatever was typed into it,
     * is handed back instead of a new one.
     */
    View rootView;
    ProgressDialog progress_dialog;
    EditText et1,et2,et3,et_note;
    Spinner sp1,sp2,sp3;
    /**
     * Starts at 1 and becomes 2 after the first inflation; from then on onCreateView skips
     * inflation and lookups and only returns rootView.
     */
    int reload=1;
    /**
     * Set only on the new-record path; reportGenerateInsert runs it once and clears it, so alerts
     * are sent at most once for each time it is set.
     */
    Runnable pendingAlerts;
    /**
     * Created lazily by getRequestQueue and shared by every instance of this class.
     */
    private static RequestQueue sharedQueue;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        // Only the first call inflates and wires the views; later calls reuse rootView.
        if(reload==1) {
            rootView=inflater.inflate(R.layout.daily_step3, container, false);
            reload=2;

            et1= rootView.findViewById(R.id.et1);
            et2= rootView.findViewById(R.id.et2);
            et3= rootView.findViewById(R.id.et3);
            et_note= rootView.findViewById(R.id.et_note);

            sp1= rootView.findViewById(R.id.sp1);
            sp2= rootView.findViewById(R.id.sp2);
            sp3= rootView.findViewById(R.id.sp3);

            // Must run before validation can be called, because the insert and update paths show
            // and dismiss progress_dialog.
            progressStuff();

            ImageView mic= rootView.findViewById(R.id.mic);
            mic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Request code 111 is the one onActivityResult matches to append recognized
                    // speech to the note.
                    startSpeechToText(111);
                }
            });
        }
        return rootView;
    }

    /**
     * Always returns true; the real outcome is the side effects: a record built, alerts sent and
     * report generation started, partly asynchronously, so the record may not be written yet when
     * this returns.
     */
    public  boolean validation(){

        NetworkCheck check=new NetworkCheck(getActivity());

        //date
        Calendar c = Calendar.getInstance();
        // Gives day, English month abbreviation, year and 12-hour time with AM/PM; Locale.ENGLISH
        // keeps the month and marker in English whatever the device language is. Used only as the
        // created date of new records.
        SimpleDateFormat df = new SimpleDateFormat("dd-MMM-yyyy hh:mm a", Locale.ENGLISH);
        String formattedDate = df.format(c.getTime());

        //user and inspector name
        String nameOfUser;
        // With any stored profile, users whose "admin" value is "employee" get the stored
        // "inspector" name and all others the first profile's inspector name; with no profile the
        // name is empty. Only new records use it, as created_by.
        List<Amrit_UserProfile> profile_list= new UserDB(getActivity()).getUserProfileList();
        if(profile_list.size()!=0) {
            SharedValue val = new SharedValue(getActivity());
            String admin = val.getValue("admin", "");
            if(admin.equalsIgnoreCase("employee")){
                nameOfUser=val.getValue("inspector", "");
            }else {
                nameOfUser=profile_list.get(0).getInspector_name();
            }
        }else {
            nameOfUser="";
        }

        //email
        SharedValue val = new SharedValue(getActivity());
        // Must be set: folder names for the PDF path are derived from it with replaceAll, and it
        // is the fallback mail recipient.
        String userEmail=val.getValue("userEmail", null);

        String ET1=et1.getText().toString();
        String ET2=et2.getText().toString();
        String ET3=et3.getText().toString();
        String ETnote=et_note.getText().toString();



        String ET1_value;
        // A blank or whitespace-only field becomes "0 " plus the spinner text, e.g. blank et1 with
        // sp1 showing "X" gives "0 X"; otherwise the raw text, untrimmed, is joined to the spinner
        // text with a space.
        if(ET1.trim().equals("")){
            ET1_value="0 "+sp1.getSelectedItem().toString();
        }else {
            ET1_value=et1.getText().toString()+" "+sp1.getSelectedItem().toString();
        }

        String ET2_value;
        if(ET2.trim().equals("")){
            ET2_value="0 "+sp2.getSelectedItem().toString();
        }else {
            ET2_value=et2.getText().toString()+" "+sp2.getSelectedItem().toString();
        }

        String ET3_value;
        if(ET3.trim().equals("")){
            ET3_value="0 "+sp3.getSelectedItem().toString();
        }else {
            ET3_value=et3.getText().toString()+" "+sp3.getSelectedItem().toString();
        }


        // Step1.daily01Value is read by position: 0 report, 1 date, 2 day of week, 3 to 5 asset
        // fields, 6 meter reading, 7 operator, 8 shift, 9 to 13 custom fields, 14 asset category.
        // Step1 must have filled at least 15 entries.
        String ReportNo=Step1.daily01Value.get(0);
        String InspectionDate=Step1.daily01Value.get(1);
        String dayOfWeek=Step1.daily01Value.get(2);



        String assetCategory=Step1.daily01Value.get(14);
        String VehicleName=Step1.daily01Value.get(3);
        String VehicleNumber=Step1.daily01Value.get(4);
        String VinNo=Step1.daily01Value.get(5);
        String meterReading=Step1.daily01Value.get(6);
        String operator=Step1.daily01Value.get(7);
        String shift=Step1.daily01Value.get(8);

        Calendar today = Calendar.getInstance();
        // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so subtracting one gives "0" for
        // Sunday through "6" for Saturday. That is why Sunday maps to slot 7 and the "0" branch
        // below.
        String currentDay=""+(today.get(Calendar.DAY_OF_WEEK)-1);



        //inspection checklist value
        ArrayList<InspectionChkModel> inspectionChkModels=new DailyInspectionDB(getActivity()).getInspectionAll();
        String defectNotes="";
        String defectItems="";
        String CheckList = "";
        String NoteList = "";
        String ConditionList = "";
        String AddedList="";
        // Each row whose trimmed condition is 1 to 4 appends "^"+value to all four lists, so they
        // stay aligned and each starts with "^"; rows with any other condition are left out of all
        // of them. Example: rows A with "1" and B with "2" give CheckList "^A^B", ConditionList
        // "^1^2" and AddedList "^ ^ ".
        for (int i = 0; i < inspectionChkModels.size(); i++) {
            String checklistName=inspectionChkModels.get(i).getCheckList();
            String condition=inspectionChkModels.get(i).getCondition();
            String note=inspectionChkModels.get(i).getNote();
            switch (condition.trim()) {
                case "1":
                    CheckList=CheckList+"^"+checklistName;
                    ConditionList=ConditionList+"^"+condition;
                    NoteList=NoteList+"^"+note;
                    AddedList=AddedList+"^ ";
                    break;
                //defect: collected for the alert
                case "2":
                    CheckList=CheckList+"^"+checklistName;
                    ConditionList=ConditionList+"^"+condition;
                    NoteList=NoteList+"^"+note;
                    AddedList=AddedList+"^ ";
                    // Items are joined as "name, " with a trailing separator. A non-empty
                    // defectItems string means at least one defect was found, and that is what
                    // triggers the alerts later.
                    defectItems=defectItems+checklistName+", ";
                    // Only non-blank notes are collected, so defectNotes can be empty even when
                    // defectItems is not.
                    if(!note.trim().isEmpty()){
                        defectNotes=defectNotes+note+", ";
                    }
                    break;
                case "3":
                    CheckList=CheckList+"^"+checklistName;
                    ConditionList=ConditionList+"^"+condition;
                    NoteList=NoteList+"^"+note;
                    AddedList=AddedList+"^ ";
                    break;
                case "4":
                    CheckList=CheckList+"^"+checklistName;
                    ConditionList=ConditionList+"^"+condition;
                    NoteList=NoteList+"^"+note;
                    AddedList=AddedList+"^ ";
                    break;
            }
        }


        HVI_DailyInspection h_inspection=new HVI_DailyInspection();
        h_inspection.setUser_email(userEmail);
        h_inspection.setReport_number(ReportNo);
        h_inspection.setVehicleName(VehicleName);
        h_inspection.setVehicle_number(VehicleNumber);
        h_inspection.setVin_number(VinNo);

        //data update
        String updateValue=getActivity().getIntent().getStringExtra("update");
        String data_id = getActivity().getIntent().getStringExtra("id");



        if(updateValue!=null && updateValue.equals("update")){
            // Expects at least one row for data_id, since only the first row is read.
            List<HVI_DailyInspection>daily=new DailyDB(getActivity()).getDailyDataByID(data_id);
            // The saved day list is split on runs of one or more "^", e.g. "1^3^^5" gives 1, 3 and
            // 5; a leading "^" only adds an empty entry, which matches no day.
            List<String> savedDays= Arrays.asList(daily.get(0).getDaily_day().split("\\^+"));

            // Each day already saved has its slot copied over so the update keeps the other days
            // of the week; slots 1 to 6 are Monday to Saturday and slot 7 is Sunday, matched by
            // "0".
            if(savedDays.contains("1")){
                h_inspection.setChecklist1(daily.get(0).getChecklist1());
                h_inspection.setStatus1(daily.get(0).getStatus1());
                h_inspection.setNote1(daily.get(0).getNote1());
                h_inspection.setAdded1(daily.get(0).getAdded1());
                h_inspection.setMonday(daily.get(0).getMonday());
            }
            if(savedDays.contains("2")){
                h_inspection.setChecklist2(daily.get(0).getChecklist2());
                h_inspection.setStatus2(daily.get(0).getStatus2());
                h_inspection.setNote2(daily.get(0).getNote2());
                h_inspection.setAdded2(daily.get(0).getAdded2());
                h_inspection.setTuesday(daily.get(0).getTuesday());
            }
            if(savedDays.contains("3")){
                h_inspection.setChecklist3(daily.get(0).getChecklist3());
                h_inspection.setStatus3(daily.get(0).getStatus3());
                h_inspection.setNote3(daily.get(0).getNote3());
                h_inspection.setAdded3(daily.get(0).getAdded3());
                h_inspection.setWednesday(daily.get(0).getWednesday());
            }
            if(savedDays.contains("4")){
                h_inspection.setChecklist4(daily.get(0).getChecklist4());
                h_inspection.setStatus4(daily.get(0).getStatus4());
                h_inspection.setNote4(daily.get(0).getNote4());
                h_inspection.setAdded4(daily.get(0).getAdded4());
                h_inspection.setThursday(daily.get(0).getThursday());
            }
            if(savedDays.contains("5")){
                h_inspection.setChecklist5(daily.get(0).getChecklist5());
                h_inspection.setStatus5(daily.get(0).getStatus5());
                h_inspection.setNote5(daily.get(0).getNote5());
                h_inspection.setAdded5(daily.get(0).getAdded5());
                h_inspection.setFriday(daily.get(0).getFriday());
            }
            if(savedDays.contains("6")){
                h_inspection.setChecklist6(daily.get(0).getChecklist6());
                h_inspection.setStatus6(daily.get(0).getStatus6());
                h_inspection.setNote6(daily.get(0).getNote6());
                h_inspection.setAdded6(daily.get(0).getAdded6());
                h_inspection.setSaturday(daily.get(0).getSaturday());
            }
            if(savedDays.contains("0")){
                h_inspection.setChecklist7(daily.get(0).getChecklist7());
                h_inspection.setStatus7(daily.get(0).getStatus7());
                h_inspection.setNote7(daily.get(0).getNote7());
                h_inspection.setAdded7(daily.get(0).getAdded7());
                h_inspection.setSunday(daily.get(0).getSunday());
            }

            //today's values
            if(currentDay.equalsIgnoreCase("1")){
                h_inspection.setChecklist1(CheckList);
                h_inspection.setStatus1(ConditionList);
                h_inspection.setNote1(NoteList);
                h_inspection.setAdded1(AddedList);
                // The day string has eight "^"-separated fields in this order: date, meter
                // reading, reading 1, note, operator, shift, reading 2, reading 3. Anything that
                // reads the record depends on this order.
                h_inspection.setMonday(InspectionDate+"^"+meterReading+"^"+ET1_value+"^"+ETnote+"^"+operator+"^"+shift+"^"+ET2_value+"^"+ET3_value);
            }else if(currentDay.equalsIgnoreCase("2")){
                h_inspection.setChecklist2(CheckList);
                h_inspection.setStatus2(ConditionList);
                h_inspection.setNote2(NoteList);
                h_inspection.setAdded2(AddedList);
                h_inspection.setTuesday(InspectionDate+"^"+meterReading+"^"+ET1_value+"^"+ETnote+"^"+operator+"^"+shift+"^"+ET2_value+"^"+ET3_value);
            }else if(currentDay.equalsIgnoreCase("3")){
                h_inspection.setChecklist3(CheckList);
                h_inspection.setStatus3(ConditionList);
                h_inspection.setNote3(NoteList);
                h_inspection.setAdded3(AddedList);
                h_inspection.setWednesday(InspectionDate+"^"+meterReading+"^"+ET1_value+"^"+ETnote+"^"+operator+"^"+shift+"^"+ET2_value+"^"+ET3_value);
            }else if(currentDay.equalsIgnoreCase("4")){
                h_inspection.setChecklist4(CheckList);
                h_inspection.setStatus4(ConditionList);
                h_inspection.setNote4(NoteList);
                h_inspection.setAdded4(AddedList);
                h_inspection.setThursday(InspectionDate+"^"+meterReading+"^"+ET1_value+"^"+ETnote+"^"+operator+"^"+shift+"^"+ET2_value+"^"+ET3_value);
            }else if(currentDay.equalsIgnoreCase("5")){
                h_inspection.setChecklist5(CheckList);
                h_inspection.setStatus5(ConditionList);
                h_inspection.setNote5(NoteList);
                h_inspection.setAdded5(AddedList);
                h_inspection.setFriday(InspectionDate+"^"+meterReading+"^"+ET1_value+"^"+ETnote+"^"+operator+"^"+shift+"^"+ET2_value+"^"+ET3_value);
            }else if(currentDay.equalsIgnoreCase("6")){
                h_inspection.setChecklist6(CheckList);
                h_inspection.setStatus6(ConditionList);
                h_inspection.setNote6(NoteList);
                h_inspection.setAdded6(AddedList);
                h_inspection.setSaturday(InspectionDate+"^"+meterReading+"^"+ET1_value+"^"+ETnote+"^"+operator+"^"+shift+"^"+ET2_value+"^"+ET3_value);
            }else if(currentDay.equalsIgnoreCase("0")){
                h_inspection.setChecklist7(CheckList);
                h_inspection.setStatus7(ConditionList);
                h_inspection.setNote7(NoteList);
                h_inspection.setAdded7(AddedList);
                h_inspection.setSunday(InspectionDate+"^"+meterReading+"^"+ET1_value+"^"+ETnote+"^"+operator+"^"+shift+"^"+ET2_value+"^"+ET3_value);
            }


            // Eight blank fields separated by "^", the same field count as a day string.
            h_inspection.setPressure(" ^ ^ ^ ^ ^ ^ ^ ");

            // Today is appended to the day list only if it is new: saved "1^3" with today "5"
            // becomes "1^3^5", while today "3" leaves it as it is.
            if(savedDays.contains(currentDay)){
                h_inspection.setDaily_day(daily.get(0).getDaily_day());
            }else {
                h_inspection.setDaily_day(daily.get(0).getDaily_day()+"^"+currentDay);
            }


            // Creation date and author stay those of the saved record rather than the current user
            // and time.
            h_inspection.setCreated_date(daily.get(0).getCreated_date());
            h_inspection.setCreated_by(daily.get(0).getCreated_by());

            // Positions 9 to 13 of Step1's list; the ""+ prefix turns a null entry into the text
            // "null" rather than storing null.
            h_inspection.setCustom1(""+Step1.daily01Value.get(9));
            h_inspection.setCustom2(""+Step1.daily01Value.get(10));
            h_inspection.setCustom3(""+Step1.daily01Value.get(11));
            h_inspection.setCustom4(""+Step1.daily01Value.get(12));
            h_inspection.setCustom5(""+Step1.daily01Value.get(13));

            // Reuses the row id so the update targets the same stored record, and sets the
            // submitted flag back to "0" on every save.
            h_inspection.setmId(data_id);
            h_inspection.setSubmited("0");


            //blob_name
            long unixTime = System.currentTimeMillis() / 1000L;
            String unixstringTime=Long.toString(unixTime);

            unixstringTime="" + unixstringTime;

            String folderName=userEmail.replaceAll("[@.]", "");
            String blob_name, blob_path;

            //keep the stored name or build one from the report number
            if(daily.get(0).getBlob_name()!=null){
                blob_name=daily.get(0).getBlob_name();
            }else {
                blob_name=daily.get(0).getReport_number().replaceAll("[^.,a-zA-Z0-9]","") +"_"+unixTime;
            }

            blob_path="https://app.example/upload/daily/"+folderName+"/"+blob_name+".pdf";
            Log.i("devtag",""+blob_name);

            //set fields
            h_inspection.setBlob_name(blob_name);
            h_inspection.setBlob_path(blob_path);

            // send notification to admin if available on inspection update
            if (!defectItems.isEmpty() && check.isNetworkAvailable()) {
                NotificationDB db=new NotificationDB(getActivity());
                List<Amrit_Notification>notification_email=db.getInspectionNotificationEmail(VehicleNumber);
                List<Amrit_Notification>notification_app=db.getInspectionNotificationApp(VehicleNumber);
                if(notification_email.size()==0){
                    String notificationUserEmail = val.getValue("notification_email", userEmail);
                    sendMail(notificationUserEmail,ReportNo,VehicleNumber,defectItems,defectNotes,blob_path,assetCategory,VehicleName);
                }else {
                    for (int i=0;i<notification_email.size();i++) {
                        sendMail(notification_email.get(i).getNotification_email(),ReportNo,VehicleNumber,defectItems,defectNotes,blob_path,assetCategory,VehicleName);
                    }
                    for (int j=0;j<notification_app.size();j++) {
                        sendAppNotification(notification_app.get(j).getTeam_id(),h_inspection);
                    }
                }
            }


            // Mode 2 (online) only on a fast connection, otherwise mode 1 (offline);
            // reportGenerateUpdate shows the progress dialog itself.
            if(check.isConnectedFast()){
                reportGenerateUpdate(h_inspection,2);
            }else {
                reportGenerateUpdate(h_inspection,1);
            }


        }else {
            //set blob_name|blob_path
            long unixTime = System.currentTimeMillis() / 1000L;
            String unixstringTime=Long.toString(unixTime);
            String folderName=userEmail.replaceAll("[@.]", "");
            String blob_name=ReportNo.replaceAll("[^.,a-zA-Z0-9]","") +"_"+unixstringTime;
            String blob_path="https://app.example/upload/daily/"+folderName+"/"+blob_name+".pdf";
            h_inspection.setBlob_name(blob_name);
            h_inspection.setBlob_path(blob_path);

            // send notification to admin if available, once the report number is final
            final String alertItems=defectItems;
            final String alertNotes=defectNotes;
            pendingAlerts=new Runnable() {
                @Override
                public void run() {
                    if (!alertItems.isEmpty() && check.isNetworkAvailable()) {
                        NotificationDB db=new NotificationDB(getActivity());
                        List<Amrit_Notification>notification_email=db.getInspectionNotificationEmail(VehicleNumber);
                        List<Amrit_Notification>notification_app=db.getInspectionNotificationApp(VehicleNumber);
                        if(notification_email.size()==0){
                            String notificationUserEmail = val.getValue("notification_email", userEmail);
                            sendMail(notificationUserEmail,h_inspection.getReport_number(),VehicleNumber,alertItems,alertNotes,blob_path,assetCategory,VehicleName);
                        }else {
                            for (int i=0;i<notification_email.size();i++) {
                                sendMail(notification_email.get(i).getNotification_email(),h_inspection.getReport_number(),VehicleNumber,alertItems,alertNotes,blob_path,assetCategory,VehicleName);
                            }
                            for (int j=0;j<notification_app.size();j++) {
                                sendAppNotification(notification_app.get(j).getTeam_id(),h_inspection);
                            }
                        }
                    }
                }
            };

            //today's values
            if(currentDay.equalsIgnoreCase("1")){
                h_inspection.setChecklist1(CheckList);
                h_inspection.setStatus1(ConditionList);
                h_inspection.setNote1(NoteList);
                h_inspection.setAdded1(AddedList);
                h_inspection.setMonday(InspectionDate+"^"+meterReading+"^"+ET1_value+"^"+ETnote+"^"+operator+"^"+shift+"^"+ET2_value+"^"+ET3_value);
            }else if(currentDay.equalsIgnoreCase("2")){
                h_inspection.setChecklist2(CheckList);
                h_inspection.setStatus2(ConditionList);
                h_inspection.setNote2(NoteList);
                h_inspection.setAdded2(AddedList);
                h_inspection.setTuesday(InspectionDate+"^"+meterReading+"^"+ET1_value+"^"+ETnote+"^"+operator+"^"+shift+"^"+ET2_value+"^"+ET3_value);
            }else if(currentDay.equalsIgnoreCase("3")){
                h_inspection.setChecklist3(CheckList);
                h_inspection.setStatus3(ConditionList);
                h_inspection.setNote3(NoteList);
                h_inspection.setAdded3(AddedList);
                h_inspection.setWednesday(InspectionDate+"^"+meterReading+"^"+ET1_value+"^"+ETnote+"^"+operator+"^"+shift+"^"+ET2_value+"^"+ET3_value);
            }else if(currentDay.equalsIgnoreCase("4")){
                h_inspection.setChecklist4(CheckList);
                h_inspection.setStatus4(ConditionList);
                h_inspection.setNote4(NoteList);
                h_inspection.setAdded4(AddedList);
                h_inspection.setThursday(InspectionDate+"^"+meterReading+"^"+ET1_value+"^"+ETnote+"^"+operator+"^"+shift+"^"+ET2_value+"^"+ET3_value);
            }else if(currentDay.equalsIgnoreCase("5")){
                h_inspection.setChecklist5(CheckList);
                h_inspection.setStatus5(ConditionList);
                h_inspection.setNote5(NoteList);
                h_inspection.setAdded5(AddedList);
                h_inspection.setFriday(InspectionDate+"^"+meterReading+"^"+ET1_value+"^"+ETnote+"^"+operator+"^"+shift+"^"+ET2_value+"^"+ET3_value);
            }else if(currentDay.equalsIgnoreCase("6")){
                h_inspection.setChecklist6(CheckList);
                h_inspection.setStatus6(ConditionList);
                h_inspection.setNote6(NoteList);
                h_inspection.setAdded6(AddedList);
                h_inspection.setSaturday(InspectionDate+"^"+meterReading+"^"+ET1_value+"^"+ETnote+"^"+operator+"^"+shift+"^"+ET2_value+"^"+ET3_value);
            }else if(currentDay.equalsIgnoreCase("0")){
                h_inspection.setChecklist7(CheckList);
                h_inspection.setStatus7(ConditionList);
                h_inspection.setNote7(NoteList);
                h_inspection.setAdded7(AddedList);
                h_inspection.setSunday(InspectionDate+"^"+meterReading+"^"+ET1_value+"^"+ETnote+"^"+operator+"^"+shift+"^"+ET2_value+"^"+ET3_value);
            }


            h_inspection.setPressure(" ^ ^ ^ ^ ^ ^ ^ ");

            h_inspection.setCustom1(""+Step1.daily01Value.get(9));
            h_inspection.setCustom2(""+Step1.daily01Value.get(10));
            h_inspection.setCustom3(""+Step1.daily01Value.get(11));
            h_inspection.setCustom4(""+Step1.daily01Value.get(12));
            h_inspection.setCustom5(""+Step1.daily01Value.get(13));

            // A new record gets the current time and the user name worked out above, and its day
            // list holds only today.
            h_inspection.setCreated_date(formattedDate);
            h_inspection.setCreated_by(nameOfUser);

            h_inspection.setSubmited("0");
            h_inspection.setDaily_day(currentDay);

            // Shown before either branch; the background thread started by reportGenerateInsert
            // dismisses it.
            progress_dialog.show();
            // getIndex ends in reportGenerateInsert whatever the outcome (new number, empty or
            // unreadable reply, or network error), so both branches always reach PDF generation
            // and run pendingAlerts.
            if(check.isConnectedFast()){
                getIndex(h_inspection);
            }else {
                // last parameter 1 is offline & 2 is online
                reportGenerateInsert(h_inspection,1);
            }
        }




        return true;
    }



    /**
     * method - getIndex
     * @param h_inspection => non-submited object
     * message - fetches the report number index on online submission
     */
    private void getIndex(final HVI_DailyInspection h_inspection){
        final SharedValue val=new SharedValue(getActivity());
        final String email=val.getValue("userEmail",null);

        String REPORT_URL = "https://api.example/hvimv01.asmx/gethviindex";

        StringRequest post = new StringRequest(Request.Method.POST, REPORT_URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response1) {
                // A reply that does not parse leaves jsonArray null and falls through to the else
                // branch, which keeps Step1's report number.
                JSONArray jsonArray = null;
                try {
                    jsonArray = new JSONArray(response1);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                try {
                    if(jsonArray!=null && jsonArray.length()>0){
                        String prefix="ifactory";
                        String startNo="1000";

                        //assign prefix and StartNo from sqlite
                        List<Amrit_Setting>setting_list=new SettingDB(getActivity()).getSettings();
                        // The defaults are replaced only when the first setting has a non-null
                        // prefix, and then prefix and start number are both taken from it.
                        if(setting_list.size()>0) {
                            if(setting_list.get(0).getReport_prefix()!=null) {
                                prefix = setting_list.get(0).getReport_prefix();
                                startNo = setting_list.get(0).getReport_start_no();
                            }
                        }

                        //serial no generate
                        JSONObject object = jsonArray.getJSONObject(0);
                        int sl_no=Integer.parseInt(object.getString("daily"));
                        sl_no=sl_no+1;
                        String actual_sl=prefix+(Integer.parseInt(startNo)+sl_no);

                        h_inspection.setReport_number(actual_sl);

                        //update index to online
                        updateIndex(sl_no,email);

                        // last parameter 1 is offline & 2 is online
                        reportGenerateInsert(h_inspection,2);

                    }else {
                        // last parameter 1 is offline & 2 is online
                        reportGenerateInsert(h_inspection,2);
                    }
                } catch (JSONException | NumberFormatException e) {
                    // last parameter 1 is offline & 2 is online
                    reportGenerateInsert(h_inspection,2);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // last parameter 1 is offline & 2 is online
                reportGenerateInsert(h_inspection,1);
            }
        }){
            @Override
            protected Map<String, String> getParams() {
                Map<String,String> params = new HashMap<String, String>();
                params.put("email",email);
                return params;
            }
        };

        // Ten-second timeout with Volley's default retry count and backoff multiplier; the other
        // requests in this class use the same policy.
        post.setRetryPolicy(new DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        RequestQueue requestQueue = getRequestQueue(getActivity());
        requestQueue.add(post);
    }



    /**
     * method - updateIndex
     * @param index => current report number index
     * message - submit current report number to online database
     */
    private void updateIndex(final int index, final String email){
        String REPORT_URL = "https://api.example/hvimv01.asmx/updatedailyindex";

        StringRequest post = new StringRequest(Request.Method.POST, REPORT_URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response1) {}
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }){
            @Override
            protected Map<String, String> getParams() {
                Map<String,String> params = new HashMap<String, String>();
                params.put("email",email);
                params.put("daily",""+index);
                return params;
            }
        };

        post.setRetryPolicy(new DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        RequestQueue requestQueue = getRequestQueue(getActivity());
        requestQueue.add(post);


    }


    /**
     * void method - sendAppNotification()
     * message - sends a push notification to the assigned team's topic
     */
    private void sendAppNotification(String assignID, HVI_DailyInspection inspection) {
        SharedValue val=new SharedValue(getActivity());
        String email=val.getValue("userEmail",null);

        // The string resource is sent as the Authorization header value exactly as stored.
        String key=getString(R.string.test_key);

        String masterEmail=email.replaceAll("[@.]","");
        String assignEmail=assignID.replaceAll("[@.]","");

        JSONObject jsonObject = new JSONObject();
        JSONObject data=new JSONObject();
        try {
            data.put("area","inspection_fault");
            data.put("master_email",email);
            data.put("assign",assignID);
            data.put("report_number",inspection.getReport_number());
            data.put("vehicle_number",inspection.getVehicle_number());

            jsonObject.put("to","/topics/"+masterEmail+assignEmail);
            jsonObject.put("data",data);

            jsonObject.put("content_available",true);
            jsonObject.put("priority","high");
        } catch (JSONException e ) {
        }

        final String jsonData=jsonObject.toString();


        String REPORT_URL = "https://fcm.googleapis.com/fcm/send";

        //sending json object using post via volley
        StringRequest post = new StringRequest(Request.Method.POST, REPORT_URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response1) {
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }){
            @Override
            public byte[] getBody() {
                // String.getBytes() with no argument encodes with the platform default charset.
                return jsonData.getBytes();
            }

            @Override
            public Map<String, String> getHeaders() {
                Map<String,String> headers=new HashMap<String, String>();
                headers.put("Content-Type", "application/json");
                headers.put("Authorization", key);
                return headers;
            }
        };

        post.setRetryPolicy(new DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        RequestQueue requestQueue = getRequestQueue(getActivity());
        requestQueue.add(post);

    }

    /**
     * One form POST per recipient with the report, vehicle, defect items and notes, PDF path,
     * category and name; replies and errors are ignored. It uses the fragment's activity as
     * context, so it must be called while the fragment is attached.
     */
    public  void sendMail(final String email, final String report, final String vehicle, final String item, final String note,final String pdfurl,final String category,final String vehicleName){
        final Context context = this.getActivity();
        String REPORT_URL = "https://app.example/notification/defect_alert.php";
        StringRequest post = new StringRequest(Request.Method.POST, REPORT_URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response1) {

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }){
            @Override
            protected Map<String, String> getParams() {
                Map<String,String> params = new HashMap<String, String>();
                params.put("email",email);
                params.put("report",report);
                params.put("vehicle",vehicle);
                params.put("item",item);
                params.put("note",note);
                params.put("pdf_url",pdfurl);
                params.put("category",category);
                params.put("name",vehicleName);
                return params;
            }
        };

        post.setRetryPolicy(new DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        RequestQueue requestQueue = getRequestQueue(context);
        requestQueue.add(post);


    }

    /**
     * void method - reportGenerateInsert()
     * message - this method will create background thread of insert mode
     */
    private void reportGenerateInsert(final HVI_DailyInspection inspection, final int networkMode) {
        // Runs the parked alerts first, on the calling thread, and clears them so a second call
        // does not resend them.
        if(pendingAlerts!=null){
            pendingAlerts.run();
            pendingAlerts=null;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The DailyReportPDFView constructor does the work; any exception is swallowed
                    // and the dialog is dismissed either way.
                    new DailyReportPDFView(getActivity(), inspection,"insert",networkMode);
                } catch (Exception e) {
                }
                progress_dialog.dismiss();
            }
        }).start();
    }

    /**
     * void method - reportGenerateUpdate()
     * message - this method will create background thread of update mode
     */
    private void reportGenerateUpdate(final HVI_DailyInspection inspection, final int networkMode) {
        // Shows the dialog here because the update path in validation does not show it beforehand.
        progress_dialog.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    new DailyReportPDFView(getActivity(), inspection,"update",networkMode);
                } catch (Exception e) {
                }
                progress_dialog.dismiss();
            }
        }).start();
    }

    /**
     * Built from the application context on first use so the queue does not hold on to an
     * activity; later calls return the same queue.
     */
    private static RequestQueue getRequestQueue(Context context) {
        if (sharedQueue == null) {
            sharedQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return sharedQueue;
    }

    /**
     * method - progressStuff()
     * message - initiate green progress bar
     */
    private void progressStuff() {
        progress_dialog =new ProgressDialog(getActivity());
        progress_dialog.setTitle(getResources().getString(R.string.pleaseWait));
        progress_dialog.setMessage(getString(R.string.reportgenerating));
        // Not cancelable, so the user cannot dismiss it while the report is being generated; only
        // the background threads dismiss it.
        progress_dialog.setCancelable(false);
        progress_dialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.my_progress_indeterminate));
    }


    /********************************SPEECH TO TEXT RELATED CODE**************************************************/

    private void startSpeechToText(int requestCode) {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault().toLanguageTag());
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT, getString(R.string.Speak_somthing));
        try {
            startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException a) {
            Toast.makeText(getActivity(), R.string.speech_notsupported, Toast.LENGTH_SHORT).show();
        }
    }

    // Speech to Text data
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 111:
                // Only a successful result with data is used; the first and most likely result is
                // appended after a space, so an empty note becomes " text", and the cursor is
                // moved to the end.
                if (resultCode == getActivity().RESULT_OK && null != data) {
                    ArrayList<String> result = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                    String text_before=et_note.getText().toString();
                    String text_after=result.get(0);

                    et_note.setText(text_before+" "+text_after);
                    et_note.setSelection(et_note.length());
                }
                break;
        }
    }
    /**************************************************************************************************************************/



    @Override
    public VerificationError verifyStep() {
        // Returning null tells the stepper the step passed; validation returns true in every path,
        // and calling it saves the record each time the step is verified.
        VerificationError error=new VerificationError("errrrr");
        if(validation()){
            return null;
        }else return error;

    }

    /**
     * Stepper callback with no work; nothing is refreshed when this step becomes visible.
     */
    @Override
    public void onSelected() {

    }

    /**
     * Stepper callback with no work; no error message is shown for a failed verification.
     */
    @Override
    public void onError(@NonNull VerificationError error) {

    }


}
