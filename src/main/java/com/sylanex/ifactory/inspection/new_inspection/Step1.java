/*
 * Collects the header of a new inspection as the first page of a stepper: checklist form, vehicle,
 * meter reading, GPS coordinates, inspector, report number and up to five custom fields.
 * onCreateView clears several shared static fields and builds the progress dialog. init then fills
 * the form from the last remembered choices and, depending on intent extras, from a saved draft, a
 * reminder or a schedule launch. Vehicles reach setVehicleData from the picker, the barcode
 * scanner or those launches, and it loads the odometer, GPS flag and site range. verifyStep runs
 * validation, which checks the fields in order and on success stores the vehicle's location and
 * inserts or updates a draft, leaving its results in the public static fields.
 */
package com.sylanex.ifactory.inspection.new_inspection;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Location;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.sylanex.ifactory.R;
import com.sylanex.ifactory.database.AssignFormDB;
import com.sylanex.ifactory.database.ChecklistDB1;
import com.sylanex.ifactory.database.SectionDB;
import com.sylanex.ifactory.database.SettingDB;
import com.sylanex.ifactory.database.VehicleDB;
import com.sylanex.ifactory.inspection.draft_inspection.DraftDB;
import com.sylanex.ifactory.inspection.draft_inspection.DraftModel;
import com.sylanex.ifactory.inspection_form.Amrit_Checklist1;
import com.sylanex.ifactory.inspection_form.ChecklistHome;
import com.sylanex.ifactory.inspection_form.assign_checklist.Amrit_Assign_Form;
import com.sylanex.ifactory.model.Amrit_Section;
import com.sylanex.ifactory.model.Amrit_Setting;
import com.sylanex.ifactory.util.GeoLocation;
import com.sylanex.ifactory.util.GpsTracker;
import com.sylanex.ifactory.util.NetworkCheck;
import com.sylanex.ifactory.util.SharedValue;
import com.sylanex.ifactory.util.barcode.BarcodeCaptureActivity;
import com.sylanex.ifactory.vehicle.Amrit_Asset;
import com.sylanex.ifactory.vehicle.VehicleList;
import com.stepstone.stepper.Step;
import com.stepstone.stepper.VerificationError;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Keeps view references and per-inspection state as instance fields, while values read outside the
 * fragment are public static, so they outlive the fragment and are shared by every instance until
 * onCreateView clears some of them.
 */
public class Step1 extends Fragment implements Step {

     //Variable
     public static String GROUP_ID;
     /**
      * Empty until a draft exists. saveDraft then inserts a new draft and sets this to the current
      * time in milliseconds, and later saves update that same draft. A draft launch sets it from
      * the intent so edits go to the stored draft.
      */
     public static String INSPECTION_ID;
     /**
      * Copied from the report number view each time saveDraft runs.
      */
     public static String REPORT_NUMBER;
     /**
      * Raw meter text without the unit, set by saveDraft; the draft itself stores the reading
      * joined with the unit.
      */
     public static String meter_reading;
     /**
      * Taken at the end of onCreateView, after init, so it marks when the form was ready.
      */
     public static Date startTime;
     /**
      * Vehicle's GPS inspection flag, set by setVehicleData. Only "1" shows the location layout,
      * lets getLocationGPS fill the coordinates and makes validation demand coordinates within the
      * site range. It is not reset in onCreateView, so it keeps the last vehicle's value until
      * another vehicle is set.
      */
     public static String lat_long_flag ="0";
     /**
      * "0" for ordinary launches; a reminder launch replaces it with the reminder_id extra.
      */
     public static String reminder_flag ="0";
     /**
      * Id of the vehicle last applied by setVehicleData; validation uses it to write the fetched
      * location back to that vehicle.
      */
     public static String vehicleId;
     private SharedValue shared;
     /**
      * Starts true so validation asks about large meter jumps. Choosing to proceed in the mileage
      * dialog sets it false, and the check is then skipped for the rest of this fragment's life.
      */
     Boolean alertflag = true;
     String account_id;
     View rootView;

     //View
     TextView tv_report_number, tv_inspection_form, tv_vehicle_number, tv_meter_unit, tv1, tv2,tv_current_meter;
     TextInputEditText et_Location, et_Inspector, et_meter_reading;
     TextInputLayout til_custom1, til_custom2, til_custom3, til_custom4, til_custom5;
     TextInputEditText et_custom1, et_custom2, et_custom3, et_custom4, et_custom5;
     LinearLayout select_vehicle, select_form,vehicle_layout,location_layout,custom_field;
     LinearLayout get_location;
     ProgressDialog progress_dialog;
     ImageView bar_code;
     /**
      * Retries made in the current getLocationGPS attempt; capped at five and reset to zero once a
      * fix is shown.
      */
     int GPSCounter = 0;
     /**
      * Site position as "latitude,longitude" text from the vehicle's section, parsed by
      * distance().
      */
     String site_lat_long;
     /**
      * Allowed distance from the site in metres, compared with the Location.distanceTo result
      * after Double.parseDouble.
      */
     String gps_inspection_range;

     /**
      * The progress dialog is built before init because init's click handlers show it, and
      * startTime is taken only after init has filled the form.
      */
     @Override
     public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

          rootView = inflater.inflate(R.layout.fragment_step1, container, false);
          shared = new SharedValue(getActivity());
          // Used only as the id parameter of the report index request in getIndex.
          account_id = shared.getValue("account_id", null);

          // Cleared on every view creation so values from an earlier inspection do not leak into
          // this one. A draft, reminder or schedule launch sets them again further down in init().
          INSPECTION_ID = "";
          GROUP_ID = "";
          REPORT_NUMBER = "";
          reminder_flag = "0";

          progressStuff();
          init();
          startTime = Calendar.getInstance().getTime();
          return rootView;
     }

     /**
      * Binds every view first, then preselects the remembered form and vehicle, wires the click
      * handlers, and finally applies the launch origin and schedule extras, so those later steps
      * override the remembered choices.
      */
     private void init() {

          tv_report_number = rootView.findViewById(R.id.tv_report_number);
          tv_inspection_form = rootView.findViewById(R.id.tv_inspection_form);
          tv_vehicle_number = rootView.findViewById(R.id.tv_vehicle_number);
          tv_meter_unit = rootView.findViewById(R.id.tv_meter_unit);
          tv_current_meter = rootView.findViewById(R.id.tv_current_meter);
          et_Location = rootView.findViewById(R.id.et_Location);
          et_Inspector = rootView.findViewById(R.id.et_Inspector);
          et_meter_reading = rootView.findViewById(R.id.et_meter_reading);
          bar_code = rootView.findViewById(R.id.bar_code);
          select_form = rootView.findViewById(R.id.select_form);
          select_vehicle = rootView.findViewById(R.id.select_vehicle);
          vehicle_layout = rootView.findViewById(R.id.vehicle_layout);
          location_layout = rootView.findViewById(R.id.location_layout);
          get_location = rootView.findViewById(R.id.get_location);
          tv1 = rootView.findViewById(R.id.tv1);
          tv2 = rootView.findViewById(R.id.tv2);
          custom_field = rootView.findViewById(R.id.custom_field);


          // custom field
          et_custom1 = rootView.findViewById(R.id.et_custom1);
          et_custom2 = rootView.findViewById(R.id.et_custom2);
          et_custom3 = rootView.findViewById(R.id.et_custom3);
          et_custom4 = rootView.findViewById(R.id.et_custom4);
          et_custom5 = rootView.findViewById(R.id.et_custom5);

          til_custom1 = rootView.findViewById(R.id.til_custom1);
          til_custom2 = rootView.findViewById(R.id.til_custom2);
          til_custom3 = rootView.findViewById(R.id.til_custom3);
          til_custom4 = rootView.findViewById(R.id.til_custom4);
          til_custom5 = rootView.findViewById(R.id.til_custom5);

          // last_vehicle holds a vehicle id (setVehicleData saves vehicleId), so it is looked up
          // by id and then applied through its asset number.
          String last_vehicle = shared.getValue("last_vehicle", null);
          String last_checklist = shared.getValue("last_checklist", null);
          if(last_checklist!=null){
               String group_name = new ChecklistDB1(getActivity()).getDefaultGroupName(last_checklist);
               tv_inspection_form.setVisibility(View.VISIBLE);
               tv_inspection_form.setText(group_name);
               tv_inspection_form.setTag(last_checklist);
               GROUP_ID = last_checklist;

          }

          if(last_vehicle!=null) {
               List<Amrit_Asset> vehicle_List = new VehicleDB(getActivity()).getVehicle(last_vehicle);
               if (vehicle_List.size() > 0) {
                    setVehicleData(vehicle_List.get(0).getAsset_number());
               }
          }else {
               // With no remembered vehicle, the sole vehicle in the database is selected; with
               // none or several, the user must pick one.
               List<Amrit_Asset> vehicle_List = new VehicleDB(getActivity()).getVehicleList();
               if(vehicle_List.size() == 1) {
                   setVehicleData(vehicle_List.get(0).getAsset_number());
               }

          }


          get_location.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View v) {

                    // Location is fetched only on a fast connection; otherwise an alert reports
                    // that there is no internet.
                    if (new NetworkCheck(getActivity()).isConnectedFast()) {

                         // Without fine location permission this tap only requests it, and the
                         // user taps again after granting to fetch the fix.
                         if (checkPermissions()) {
                              progress_dialog.show();
                              getLocationGPS();
                         } else {
                              if (!checkPermissions()) {
                                   requestPermissions();
                              }
                         }
                    } else {
                         alertDialog(getString(R.string.no_internet_connection));
                    }
               }
          });

          // The origin extra picks the path: "draft" resumes a saved draft, "reminder" starts from
          // a reminder's form and vehicle, and anything else, including no extra, starts fresh.
          String origin = getActivity().getIntent().getStringExtra("origin");
          if(origin!= null && origin.equals("draft")){

               // Setting INSPECTION_ID here makes saveDraft update this draft instead of inserting
               // a new one.
               INSPECTION_ID = getActivity().getIntent().getStringExtra("inspection_id");
               ArrayList<DraftModel> draft_List = new DraftDB(getActivity()).getDraftByInspectionID(INSPECTION_ID);

               if(draft_List.size()>0){
                    tv_report_number.setText(draft_List.get(0).getReport_no());
                    et_Location.setText(draft_List.get(0).getLocation());
                    et_Inspector.setText(draft_List.get(0).getInspector());
                    tv_inspection_form.setText(draft_List.get(0).getChecklist_name());
                    GROUP_ID = draft_List.get(0).getChecklist_id();
                    // Form, vehicle and barcode pickers are hidden because a resumed draft keeps
                    // its form and vehicle.
                    select_vehicle.setVisibility(View.GONE);
                    select_form.setVisibility(View.GONE);
                    bar_code.setVisibility(View.GONE);
                    tv_inspection_form.setVisibility(View.VISIBLE);
                    // The meter fields come from the vehicle's stored odometer through
                    // setVehicleData, not from the reading saved in the draft.
                    setVehicleData(draft_List.get(0).getVehicle_number());

                    // Only visible custom fields are restored, matching saveDraft, which stores an
                    // empty string for each hidden one.
                    if ( et_custom1.getVisibility() == View.VISIBLE) {
                         et_custom1.setText(draft_List.get(0).getField1());
                    }

                    if ( et_custom2.getVisibility() == View.VISIBLE) {
                         et_custom2.setText(draft_List.get(0).getField2());
                    }

                    if ( et_custom3.getVisibility() == View.VISIBLE) {
                         et_custom3.setText(draft_List.get(0).getField3());
                    }

                    if ( et_custom4.getVisibility() == View.VISIBLE) {
                         et_custom4.setText(draft_List.get(0).getField4());
                    }

                    if ( et_custom5.getVisibility() == View.VISIBLE) {
                         et_custom5.setText(draft_List.get(0).getField5());
                    }


               }
          }else if(origin!= null && origin.equals("reminder")){

               //schedule
               String vehicle_number = getActivity().getIntent().getStringExtra("vehicle_number");
               // A reminder fixes the form and vehicle from its extras but still gets a fresh
               // report number and the saved inspector from setIndexField.
               String checklist_id = getActivity().getIntent().getStringExtra("form_id");
               reminder_flag = getActivity().getIntent().getStringExtra("reminder_id");


               String group_name = new ChecklistDB1(getActivity()).getDefaultGroupName(checklist_id);
               tv_inspection_form.setVisibility(View.VISIBLE);
               tv_inspection_form.setText(group_name);
               tv_inspection_form.setTag(checklist_id);
               GROUP_ID = checklist_id;

               setVehicleData(vehicle_number);
               setIndexField();

          }else {
              // Fresh inspection: generated report number and the stored inspector name.
              setIndexField();
          }

          select_form.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View v) {

                    // The form picker needs a vehicle because its assigned tab lists forms by
                    // vehicle number.
                    String number = tv_vehicle_number.getText().toString();
                    if(!number.isEmpty()){

                         pickChecklistDialog(number);
                    }else {
                         alertDialog(getString(R.string.please_select_vehicle));
                    }
               }
          });

          select_vehicle.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View v) {

                    // Opens the vehicle list in selection mode with request code 301; the chosen
                    // id comes back through onActivityResult.
                    Intent intent = new Intent(new Intent(getActivity(), VehicleList.class));
                    intent.putExtra("select", "select");
                    startActivityForResult(intent, 301);
               }
          });


          bar_code.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View v) {
                    scanBar();
               }
          });


          // Runs last so a schedule launch overrides the form and vehicle chosen above.
          schedueleIniti();
     }

     // fetch full address of a location and set it in the location fields
     private void setLocationFunction() {

          // Shows the progress dialog until GeoLocation reports an address. It then writes the
          // coordinates to tv1, the full address line to tv2 and the locality to et_Location.
          progress_dialog.show();
          new GeoLocation(getActivity()).startLocationUpdates(new GeoLocation.AddressFetchedListener() {
               @Override
               public void onAddressFetched(Address address) {

                    progress_dialog.dismiss();

                    String address1 = address.getAddressLine(0);
                    String address2 = address.getLocality();
                    // Locale.ENGLISH keeps a dot as the decimal separator, so in text like
                    // "12.34567,76.54321" the comma only separates latitude from longitude when
                    // distance() splits it.
                    tv1.setText( String.format(Locale.ENGLISH, "%.5f", address.getLatitude()) + "," +  String.format(Locale.ENGLISH, "%.5f", address.getLongitude()));
                    tv2.setText(address1);
                    et_Location.setText(address2);
               }
          });
     }

     //get Location from network
     public void getLocationNetwork() {


          // Uses tracker mode 1 and writes coordinates and address at once, without the GPS flag
          // or the site range that getLocationGPS applies.
          progress_dialog.show();
          GpsTracker gpsTracker = new GpsTracker(getActivity(),1);
          if (gpsTracker.canGetLocation()) {
               double latitude = gpsTracker.getLatitude();
               double longitude = gpsTracker.getLongitude();
               progress_dialog.dismiss();

               tv1.setText(String.format(Locale.ENGLISH, "%.5f", latitude)+ "," + String.format(Locale.ENGLISH, "%.5f", longitude));
               tv2.setText(gpsTracker.getAddress());

          } else {
               // When no location is available the tracker shows its settings prompt.
               gpsTracker.showSettingsAlert();
          }
     }

     // get Location from GPS
     public void getLocationGPS() {


          // Fills tv1/tv2 when the vehicle needs a GPS inspection (flag "1"). When its section has
          // both a site position and a range, a fix outside that range is first retried.
          GpsTracker gpsTracker = new GpsTracker(getActivity(),2);
          // Uses tracker mode 2; each retry builds a new tracker and reads a fresh fix on the same
          // call stack.
          if (gpsTracker.canGetLocation()) {
               double latitude = gpsTracker.getLatitude();
               double longitude = gpsTracker.getLongitude();
               // For a vehicle whose flag is not "1", no coordinates are written.
               if(lat_long_flag != null && lat_long_flag.equals("1")) {
                    boolean hasSite = site_lat_long != null && !site_lat_long.isEmpty()
                              && gps_inspection_range != null && !gps_inspection_range.isEmpty();

                    // retry a few times while the fix is outside the site range
                    if (hasSite && distance(site_lat_long, latitude + "," + longitude) > Double.parseDouble(gps_inspection_range) && GPSCounter<5) {
                         // Example: with range "50" and a fix 80 metres from the site, the counter
                         // rises and the method calls itself. After five retries, the sixth
                         // out-of-range fix is shown anyway and validation later rejects it.
                         GPSCounter++;
                         getLocationGPS();
                    } else {
                         // Reset so the next tap gets a full five retries.
                         GPSCounter = 0;
                         tv1.setText(String.format(Locale.ENGLISH, "%.5f", latitude) + "," + String.format(Locale.ENGLISH, "%.5f", longitude));

                         tv2.setText(gpsTracker.getAddress());
                         progress_dialog.dismiss();
                    }
               }

          } else {
               // The settings prompt appears when location is unavailable, and the progress dialog
               // is closed so it does not block the screen.
               gpsTracker.showSettingsAlert();
               progress_dialog.dismiss();
          }
     }

     // Calculate the distance between two points
     private float distance(String latlong1, String latlong2) {


          // Each argument must be "latitude,longitude". Text without a comma or with non-numeric
          // parts raises ArrayIndexOutOfBoundsException or NumberFormatException, which reaches
          // the caller.
          String[] latlong1_array = latlong1.split(",");
          String[] latlong2_array = latlong2.split(",");

          double latitude1 = Double.parseDouble(latlong1_array[0]);
          double longitude1 = Double.parseDouble(latlong1_array[1]);
          double latitude2 = Double.parseDouble(latlong2_array[0]);
          double longitude2 = Double.parseDouble(latlong2_array[1]);

          LatLng latlong1_latlng = new LatLng(latitude1,longitude1);
          LatLng latlong2_latlng = new LatLng(latitude2,longitude2);
          // The provider name only labels the Location objects; distanceTo uses just the
          // coordinates.
          Location loc1 = new Location("network");
          Location loc2 = new Location("network");

          loc1.setLatitude(latlong1_latlng.latitude);
          loc1.setLongitude(latlong1_latlng.longitude);

          loc2.setLatitude(latlong2_latlng.latitude);
          loc2.setLongitude(latlong2_latlng.longitude);

          // Returns metres along the earth's surface; for example, two points 0.001 degree of
          // latitude apart give about 111 metres.
          return loc1.distanceTo(loc2);
     }

     // set the data of vehicle from vehicle number
     private void setVehicleData(String vehicle_number) {

          // Looks the vehicle up by its number; with no match nothing changes, so the fields from
          // a previous vehicle stay.
          List<Amrit_Asset> vehicle_list = new VehicleDB(getActivity()).getVehicleFromSerial(vehicle_number);

          if (vehicle_list.size() > 0) {
               vehicle_layout.setVisibility(View.VISIBLE);
               // vehicleId and lat_long_flag are static, so they outlive this fragment.
               vehicleId = vehicle_list.get(0).getmId();
               lat_long_flag =vehicle_list.get(0).getGps_inspection_flag();
               tv_vehicle_number.setText(vehicle_list.get(0).getAsset_number());

               // Exceptions here are swallowed so the section and location setup below still run.
               // The entered reading and the current-meter baseline both start at the stored
               // odometer.
               try {
                    et_meter_reading.setText(vehicle_list.get(0).getOdometer());
                    tv_current_meter.setText(vehicle_list.get(0).getOdometer());
                    tv_meter_unit.setText(vehicle_list.get(0).getOdometer_unit());

               } catch (Exception e) {

               }
               // Remembered so the next inspection preselects this vehicle in init.
               shared.setValue("last_vehicle",vehicleId);

               // The vehicle's section supplies the site position and range that getLocationGPS
               // and validation compare against.
               String section_id = vehicle_list.get(0).getSection_id();
               List<Amrit_Section> section_list = new SectionDB(getActivity()).getSection(section_id);
               if (section_list.size() > 0) {
                    site_lat_long = section_list.get(0).getLat_long();
                    gps_inspection_range = section_list.get(0).getGps_inspection_range();
               }

               // The location section is shown only for GPS-inspected vehicles.
               if (lat_long_flag != null && lat_long_flag.equals("1")) {
                    location_layout.setVisibility(View.VISIBLE);

               }else{
                    location_layout.setVisibility(View.GONE);
               }
          }

     }

     // set index of report_number and inspector name
     private void setIndexField() {

          new SettingDB(getActivity()).getSettings();
          // The inspector name comes from the shared "inspector" value, or empty when it is unset.
          String inspector = shared.getValue("inspector", "");
          et_Inspector.setText(inspector);

          // Epoch seconds make the report number; at 1000 seconds the number would be "INSP1000".
          String time = Long.toString(System.currentTimeMillis() / 1000L);

          // Without a network, a dash and the offline string are appended, e.g. "INSP1000-"
          // followed by that string.
          if(new NetworkCheck(getActivity()).isNetworkAvailable()){
               tv_report_number.setText("INSP" + time);

          }else {
               tv_report_number.setText("INSP" + time +"-"+getString(R.string.offline));
          }
     }

     // get index of report_number from the server
     private void getIndex() {

          // The defaults apply when no settings row exists or its prefix is null; otherwise
          // start_no is taken from the same row as the prefix.
          String prefix = "iFactory";
          String start_no = "1000";
          List<Amrit_Setting> setting_list = new SettingDB(getActivity()).getSettings();
          if (setting_list.size() > 0 && setting_list.get(0).getReport_prefix() != null) {

               prefix = setting_list.get(0).getReport_prefix();
               start_no = setting_list.get(0).getReport_start_no();
          }

          // Final copies so the anonymous listener can capture them.
          String finalStart_no = start_no;
          String finalPrefix = prefix;
          StringRequest request = new StringRequest(Request.Method.POST, "https://inspection-api.example/service.asmx/gethviindex", new Response.Listener<String>() {
               @Override
               public void onResponse(String response) {

                    // A non-JSON reply leaves array null. That case, an empty array, a missing key
                    // and a failed request all leave the report number as it was.
                    JSONArray array = null;
                    try {
                         array = new JSONArray(response);
                    } catch (JSONException e) {
                         e.printStackTrace();
                    }

                    try {

                         if(array != null && array.length()>0){

                              // The first object's "inspection" value is a count; the shown number
                              // is prefix + count + start + 1. For example, a count of 7 with
                              // start 1000 gives the prefix followed by 1008.
                              int index = Integer.parseInt(array.getJSONObject(0).getString("inspection"));

                              int start_no_value = Integer.parseInt(finalStart_no);
                              int INDEX = index + start_no_value+1;

                              tv_report_number.setText(finalPrefix + INDEX);
                         }


                    } catch (JSONException e) {

                    }
               }

          }, new Response.ErrorListener() {
               @Override
               public void onErrorResponse(VolleyError error) {

               }
          }) {
               @Override
               protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    // The account id read in onCreateView is posted as "id".
                    params.put("id", account_id);
                    return params;
               }
          };
          // Ten-second timeout with Volley's default retry count and backoff multiplier.
          request.setRetryPolicy(new DefaultRetryPolicy(10000,
                  DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                  DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

          // A new request queue is created for each call.
          RequestQueue requestQueue = Volley.newRequestQueue(getActivity());
          requestQueue.add(request);
     }

     // get data from schedule
     private void schedueleIniti() {

          // Applies only when the "scheduleCreate" extra equals "scheduleCreate", ignoring case.
          // In that case groupType fixes the form, number fixes the vehicle, and the pickers are
          // hidden.
          Bundle arguments = getActivity().getIntent().getExtras();

          if (arguments != null) {
               String target_Value = arguments.getString("scheduleCreate");

               if (null != target_Value) {
                    if (target_Value.equalsIgnoreCase("scheduleCreate")) {
                         GROUP_ID = arguments.getString("groupType");
                         arguments.getString("name");
                         String number = arguments.getString("number");

                         ChecklistDB1 db = new ChecklistDB1(getActivity());
                         String group_name = db.getDefaultGroupName(GROUP_ID);
                         tv_inspection_form.setText(group_name);

                         select_vehicle.setVisibility(View.GONE);
                         select_form.setVisibility(View.GONE);
                         bar_code.setVisibility(View.GONE);
                         tv_inspection_form.setVisibility(View.VISIBLE);
                         vehicle_layout.setVisibility(View.VISIBLE);

                         // The vehicle section is made visible even when the number matches no
                         // vehicle; then only the form is filled.
                         List<Amrit_Asset> vehicle_List = new VehicleDB(getActivity()).getVehicleFromSerial(number);

                         if(vehicle_List.size()>0) {

                              setVehicleData(number);
                              tv_vehicle_number.setText(number);

                              try {
                                   et_meter_reading.setText(vehicle_List.get(0).getOdometer());
                                   tv_current_meter.setText(vehicle_List.get(0).getOdometer());
                                   tv_meter_unit.setText(vehicle_List.get(0).getOdometer_unit());

                              } catch (Exception e) {

                              }
                         }

                    }
               }
          }
     }

     //Validation for step1
     public boolean validation() {

          // Checks run in a fixed order and stop at the first failure, which shows one message.
          // The side effects, the vehicle location and the draft, happen only after every check
          // passes.
          String vehicle_number = tv_vehicle_number.getText().toString();
          String meter_reading = et_meter_reading.getText().toString();
          String user_Location = tv1.getText().toString();

          if (GROUP_ID.isEmpty()) {
               alertDialog(getString(R.string.select_form));
               return false;

          }else if (vehicle_number.isEmpty()) {
               alertDialog(getString(R.string.please_select_vehicle));
               return false;

          }else if(meter_reading.isEmpty()){
               alertDialog(getString(R.string.enter_meter_reading));
               return false;

          }

          // prev_meter stays 0 when the current meter text is not a number, and any parse failure
          // skips the decrease check.
          float prev_meter = 0.0f;
          try {
              prev_meter = Float.parseFloat(tv_current_meter.getText().toString());
              float user_meter_reading = Float.parseFloat(meter_reading);

              // For example, a current meter of 5000 with 4990 entered fails here.
              if (user_meter_reading < prev_meter) {
                  alertDialog(getString(R.string.meter_reading_less));
                  return false;
              }
          }catch (Exception e){

          }

          if(lat_long_flag != null && lat_long_flag.equals("1")) {
               if (user_Location.isEmpty()) {
                    alertDialog(getString(R.string.get_coordinates));
                    return false;

               } else {

                    // The range check needs both a site position and a range from the vehicle's
                    // section; when either is missing, any coordinates pass.
                    if (site_lat_long != null && !site_lat_long.isEmpty()) {

                         if (gps_inspection_range != null && !gps_inspection_range.isEmpty()) {

                              // tv1 holds coordinates written by the location methods in the
                              // "latitude,longitude" form distance() expects.
                              float distance = distance(site_lat_long, user_Location);

                              if (distance > Double.parseDouble(gps_inspection_range)) {
                                   alertDialog(getString(R.string.you_are_not_in_range_of_vehicle));
                                   return false;
                              }
                         }
                    }
               }
          }


         if(!customFieldValidation()){
              return false;
         }

          // The large-jump threshold is 100 when the unit is the hours string and 1000 otherwise.
          // For example, going from 5000 to 6200 km is 1200, so the confirm dialog appears and
          // this call fails; after "yes", the next Next passes.
          if (alertflag) {

               String unit = tv_meter_unit.getText().toString();
               if(unit.equals(getString(R.string.hours))){
                    float dif = Float.parseFloat(meter_reading) - prev_meter;

                    if (dif > 100) {
                         milagealertDialog(getString(R.string.large_reading_added) + meter_reading + getString(R.string.is_it_correct));
                         return false;
                    }
               }else{
                    float dif = Float.parseFloat(meter_reading) - prev_meter;

                    if (dif > 1000) {
                         milagealertDialog(getString(R.string.large_reading_added) + meter_reading + getString(R.string.is_it_correct));
                         return false;
                    }
               }
          }

          // Only non-empty coordinates are written back to the vehicle, together with the address
          // and the shared date-time.
          if (!user_Location.isEmpty()) { // set location for vehicle
               Amrit_Asset asset = new VehicleDB(getActivity()).getVehicleData(vehicleId);
               asset.setLat_long("" + tv1.getText().toString());
               asset.setGps_address("" + tv2.getText().toString());
               asset.setGps_last_updated("" + shared.getDateTime());

               new VehicleDB(getActivity()).updateOnly(asset);
          }


          // Saved only after every check passes, so a failed step never creates or changes a
          // draft.
          saveDraft();


          return true;
     }

     // Save Draft of step1 data for future reference
     private void saveDraft() {

          Calendar c = Calendar.getInstance();
          // English month abbreviations and a 12-hour clock with an AM/PM marker.
          SimpleDateFormat df = new SimpleDateFormat("dd-MMM-yyyy hh:mm a", Locale.ENGLISH);

          String formattedDate = df.format(c.getTime());

          // Twenty entries go in a fixed order: draft name, location, date, inspector, "2", form
          // id, form name, five vehicle fields, meter with unit, five custom fields, coordinates
          // and address. Adding or moving one shifts every later position.
          ArrayList<String> save_Draft_data = new ArrayList<>();

          String prefix = getString(R.string.draft1);
          REPORT_NUMBER = tv_report_number.getText().toString();
          // Dividing milliseconds by 100 gives tenths of a second for the draft name.
          long time = System.currentTimeMillis() / 100L;
          save_Draft_data.add(prefix + " - " + time);
          save_Draft_data.add("" + et_Location.getText().toString());
          save_Draft_data.add("" + formattedDate);
          save_Draft_data.add("" + et_Inspector.getText().toString());
          save_Draft_data.add("2");

          // Checklist data
          save_Draft_data.add("" + GROUP_ID);
          save_Draft_data.add("" + tv_inspection_form.getText().toString());

          // Vehicle data
          String vehicle_number = tv_vehicle_number.getText().toString();


          // Vehicle details are read by number at save time rather than from the views.
          Amrit_Asset vehicle = new VehicleDB(getActivity()).getVehicleDataModelByNumber(vehicle_number);
          save_Draft_data.add("" + vehicle.getCategory());
          save_Draft_data.add("" + vehicle.getAsset_name());
          save_Draft_data.add("" + vehicle_number);
          save_Draft_data.add("" + vehicle.getAsset_code());
          save_Draft_data.add("" + vehicle.getModel());
          save_Draft_data.add(et_meter_reading.getText().toString()+ " "+ tv_meter_unit.getText().toString());
          meter_reading = et_meter_reading.getText().toString();

          // A hidden custom field still adds an empty entry, so the custom values keep positions
          // 14 to 18.
          if ( et_custom1.getVisibility() == View.VISIBLE) {
               save_Draft_data.add("" + et_custom1.getText().toString());
          }else{
               save_Draft_data.add("");
          }

          if ( et_custom2.getVisibility() == View.VISIBLE) {
               save_Draft_data.add("" + et_custom2.getText().toString());
          }else{
               save_Draft_data.add("");
          }

          if ( et_custom3.getVisibility() == View.VISIBLE) {
               save_Draft_data.add("" + et_custom3.getText().toString());
          }else{
               save_Draft_data.add("");
          }

          if ( et_custom4.getVisibility() == View.VISIBLE) {
               save_Draft_data.add("" + et_custom4.getText().toString());
          }else{
               save_Draft_data.add("");
          }

          if ( et_custom5.getVisibility() == View.VISIBLE) {
               save_Draft_data.add("" + et_custom5.getText().toString());
          }else{
               save_Draft_data.add("");
          }


          save_Draft_data.add(tv1.getText().toString());
          save_Draft_data.add(tv2.getText().toString());

          // The first save inserts; any later pass through validation updates the same draft.
          if (INSPECTION_ID.equals("")) {
               INSPECTION_ID = Long.toString(System.currentTimeMillis());
               new DraftDB(getActivity()).insertDraft(INSPECTION_ID, save_Draft_data);

          } else {
               new DraftDB(getActivity()).updateDraft(INSPECTION_ID, save_Draft_data);
          }

     }

     // pick form from the assign and install group
     private void pickChecklistDialog(String vehicle_number) {

          // Non-cancellable dialog in which tab 0 lists the installed groups and tab 1 lists the
          // forms assigned to this vehicle.
          MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(getActivity());
          builder.setCancelable(false);
          LayoutInflater inflater = getLayoutInflater();
          View dialogLayout = inflater.inflate(R.layout.tabbed_dialog, null);
          builder.setView(dialogLayout);

          TextView titlen = dialogLayout.findViewById(R.id.spinerTitle);
          RecyclerView rv = dialogLayout.findViewById(R.id.list);
          EditText ed = dialogLayout.findViewById(R.id.searchBox);
          titlen.setText(R.string.inspection_forms);
          rv.setLayoutManager(new LinearLayoutManager(getActivity()));
          // The adapter keeps this list, so tab switches clear and refill it and then notify the
          // adapter instead of creating a new one.
          List<Amrit_Checklist1> checklists = new ArrayList<>();


          List<Amrit_Checklist1> install_group = new ChecklistDB1(getActivity()).getChecklistGroup();


          // Installed groups are sorted by name, ignoring case, once per dialog.
          Collections.sort(install_group, new Comparator<Amrit_Checklist1>() {
               @Override
               public int compare(Amrit_Checklist1 u1, Amrit_Checklist1 u2) {
                    return u1.getGroup_name().compareToIgnoreCase(u2.getGroup_name());
               }
          });


          checklists.addAll(install_group);

          FormAdapter adapter = new FormAdapter(getActivity(), checklists);
          rv.setAdapter(adapter);


          TabLayout tabLayout = dialogLayout.findViewById(R.id.tabs);
          tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
               @Override
               public void onTabSelected(TabLayout.Tab tab) {

                    if (tab.getPosition() == 1) {
                         // Assigned forms become checklist rows built from their form id, account
                         // id and name.
                         List<Amrit_Assign_Form> assign_group = new AssignFormDB(getActivity()).getAssignForm(vehicle_number);
                         checklists.clear();
                         for (int i = 0; i < assign_group.size(); i++) {
                              checklists.add(new Amrit_Checklist1(assign_group.get(i).getForm_id(), assign_group.get(i).getAccount_id(), assign_group.get(i).getForm_name()));
                         }
                         adapter.notifyDataSetChanged();
                    } else {
                         checklists.clear();
                         checklists.addAll(install_group);
                         adapter.notifyDataSetChanged();
                    }
               }

               @Override
               public void onTabUnselected(TabLayout.Tab tab) {

               }

               @Override
               public void onTabReselected(TabLayout.Tab tab) {

               }
          });

          builder.setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
               @Override
               public void onClick(DialogInterface dialog, int which) {
                    // Keeps the soft keyboard hidden once the dialog closes.
                    getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                    dialog.dismiss();
               }
          });

          // The make-custom-form button appears only when the stored "admin" value equals "admin",
          // ignoring case; it opens ChecklistHome with request code 201.
          String role = new SharedValue(getActivity()).getValue("admin", "");

          if (role.equalsIgnoreCase("admin")) {

               builder.setNeutralButton(R.string.make_custom_form, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                         Intent checklist = new Intent(getActivity(), ChecklistHome.class);
                         startActivityForResult(checklist,201);
                         getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                         dialog.dismiss();
                    }
               });
          }

          ed.addTextChangedListener(new TextWatcher() {
               @Override
               public void onTextChanged(CharSequence s, int start, int before, int count) {

                    // A deletion, meaning fewer characters than were replaced, calls resetData
                    // before filtering again, so the filter runs on reset data and earlier matches
                    // can come back.
                    if (count < before) {
                         adapter.resetData();
                    }

                    adapter.getFilter().filter(s);
               }

               @Override
               public void beforeTextChanged(CharSequence s, int start, int count, int after) {

               }

               @Override
               public void afterTextChanged(Editable s) {

               }
          });


          // Created before the item listener is set so that listener can dismiss it.
          AlertDialog alertDialog = builder.create();

          // Picking a row sets the form label, its tag and GROUP_ID, and remembers the choice as
          // last_checklist for the next inspection.
          adapter.setClickListener(new FormAdapter.ItemClickListener() {
               @Override
               public void onClick(View view, int position) {
                    tv_inspection_form.setVisibility(View.VISIBLE);
                    tv_inspection_form.setText(adapter.getItem(position).getGroup_name());
                    tv_inspection_form.setTag(adapter.getItem(position).getmId());
                    GROUP_ID = adapter.getItem(position).getmId();
                    alertDialog.dismiss();
                    shared.setValue("last_checklist", GROUP_ID);
               }
          });


          alertDialog.show();

     }

     //milage alertDialog
     private void milagealertDialog(String msg) {

          // Shown when validation finds a large meter jump. Validation has already returned false,
          // so the user taps Next again after answering.
          MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(getActivity());
          builder.setMessage(msg);
          builder.setTitle(R.string.alert);
          builder.setIcon(R.drawable.ic_failed_alert);
          builder.setPositiveButton(R.string.yes_proceed, new DialogInterface.OnClickListener() {
               @Override
               public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // Clearing alertflag makes the next validation skip the jump check; "let me
                    // change" keeps it, so the check repeats.
                    alertflag = false;
               }
          });
          builder.setNegativeButton(R.string.let_me_change, new DialogInterface.OnClickListener() {
               @Override
               public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
               }
          });
          builder.show();
     }

     // Alert dialog
     private void alertDialog(String message) {

          // One-button alert used for most validation messages and failed lookups.
          MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(getActivity());
          builder.setMessage(message);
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

     // Custom field validation
     private boolean customFieldValidation(){

          // Visible custom fields are checked from 1 to 5. The first blank one stops the check and
          // gets the required error and focus; later fields are not examined in that pass.
          if ( et_custom1.getVisibility() == View.VISIBLE && isBlankWithError(til_custom1,et_custom1)) {
               return false;

          } else if ( et_custom2.getVisibility() == View.VISIBLE && isBlankWithError(til_custom2,et_custom2)) {
               return false;

          } else if ( et_custom3.getVisibility() == View.VISIBLE && isBlankWithError(til_custom3,et_custom3)) {
               return false;

          } else if ( et_custom4.getVisibility() == View.VISIBLE && isBlankWithError(til_custom4,et_custom4)) {
               return false;

          } else if ( et_custom5.getVisibility() == View.VISIBLE && isBlankWithError(til_custom5,et_custom5)) {
               return false;

          }
          else {
               return true;
          }
     }

     //scan barcode
     private void scanBar() {

          // The scan result returns under request code 9001.
          Intent intent = new Intent(getActivity(), BarcodeCaptureActivity.class);
          startActivityForResult(intent, 9001);

     }

     @Override
     public void onActivityResult(int requestCode, int resultCode, final Intent data) {
          super.onActivityResult(requestCode, resultCode, data);

          // Request code 55: OK starts a GPS fetch with the progress dialog, and cancel closes the
          // dialog.
          if (requestCode == 55){
               if (resultCode == Activity.RESULT_OK) {
                    progress_dialog.show();
                    getLocationGPS();

               } if (resultCode == Activity.RESULT_CANCELED) {
                    progress_dialog.dismiss();
               }
          }


        if (requestCode == 9001) {

             // The scanned text is matched as a vehicle number. An unknown code or a failed scan
             // shows an alert and keeps the current vehicle.
             if (resultCode == CommonStatusCodes.SUCCESS && data != null) {
                  String bar_code = data.getStringExtra("barcode");

                  List<Amrit_Asset> vehicle_List = new VehicleDB(getActivity()).getVehicleFromSerial(bar_code);
                  if (vehicle_List.size() > 0) {
                       setVehicleData(vehicle_List.get(0).getAsset_number());
                  }else{
                       alertDialog(getString(R.string.vehicleNotFound));
                  }
             } else {
                     alertDialog(getString(R.string.barCodeFailed));
             }
         }

         if(resultCode == 301){

            // The vehicle list returns the chosen vehicle id in "id"; it is looked up by id and
            // applied through its asset number.
            String vehicle_id = data.getStringExtra("id");
            Amrit_Asset asset_data = new VehicleDB(getActivity()).getVehicle(vehicle_id).get(0);
            String asset_number = asset_data.getAsset_number();
            setVehicleData(asset_number);

         }

    }

    private void progressStuff() {

          // One non-cancellable dialog with the getting-location message is reused by every
          // location fetch.
          progress_dialog = new ProgressDialog(getActivity());
          progress_dialog.setMessage(getString(R.string.getting_location)); // Setting Message
          progress_dialog.setCancelable(false);
          progress_dialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.my_progress));

     }

     @Override
     public VerificationError verifyStep() {
          // Validation has already shown its message, so the error carries an empty text;
          // returning null lets the stepper move on.
          VerificationError error = new VerificationError("");
          if (!validation()) {
               return error;
          } else {
               return null;
          }
     }

     @Override
     public void onSelected() {

     }

     @Override
     public void onError(@NonNull VerificationError error) {

     }

     // Check the validity of custom field
     private boolean isBlankWithError(TextInputLayout textInputLayout, EditText editText) {
          // Whitespace-only text counts as blank; a filled field has any earlier error removed.
          if (editText.getText().toString().trim().isEmpty()) {
               textInputLayout.setError(getString(R.string.required));
               editText.requestFocus();
               return true;
          } else {
               textInputLayout.setErrorEnabled(false);
          }

          return false;
     }

     private boolean checkPermissions() {
          // Only fine location is checked.
          int permissionState = ActivityCompat.checkSelfPermission(getActivity(),  Manifest.permission.ACCESS_FINE_LOCATION);
          return permissionState == PackageManager.PERMISSION_GRANTED;
     }

     private void requestPermissions() {

          // Requests fine location with code 34 through the activity, so the result goes to the
          // activity's permission callback rather than this fragment's.
          boolean shouldProvideRationale = ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION);

          if(shouldProvideRationale){

               ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 34);

          }else{

               ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 34);
          }
     }
}
