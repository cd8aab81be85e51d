/*
 * Shows locally stored work orders on a month calendar, marking each order's due day and listing
 * the orders due on a tapped day, newest created first. The full list is read from WorkOrderDB in
 * onCreate and read again in onActivityResult, which rebuilds the markers and the list for the
 * last chosen day or today. Each row opens a popup whose item order picks view, edit, PDF,
 * archive, upload or delete; archive and delete write to the database and drop the row from the
 * current adapter. Upload sends the PDF as a multipart request and writes the outcome back into
 * the stored record. A search box filters the current adapter, and a static natural compare orders
 * embedded digit runs by numeric value.
 */
package com.sylanex.ifactory.workorder;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.applandeo.materialcalendarview.CalendarView;
import com.applandeo.materialcalendarview.EventDay;
import com.applandeo.materialcalendarview.exceptions.OutOfDateRangeException;
import com.applandeo.materialcalendarview.listeners.OnDayClickListener;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.sylanex.ifactory.R;
import com.sylanex.ifactory.database.WorkOrderDB;
import com.sylanex.ifactory.util.BaseActivity;
import com.sylanex.ifactory.util.NetworkCheck;
import com.sylanex.ifactory.util.SharedValue;
import com.sylanex.ifactory.util.retrofit_class.HVIApiClient;
import com.sylanex.ifactory.workorder.worker_dashboard.WorkOrderView;

import java.io.File;
import java.lang.reflect.Method;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CalanderWorkOrder extends BaseActivity {
    CalendarView calendarView;
    RecyclerView historyListView;
    /**
     * Every work order from the database; setListByDate filters it per day, and only onCreate and
     * onActivityResult replace it.
     */
    List<Amrit_Workorder> mlist;
    WorkorderAdapter historyAdapter;
    TextView emptyText;
    ImageView imgToday;
    /**
     * Last day picked by a tap or the today button; null until then, so onActivityResult falls
     * back to the current date.
     */
    Calendar clickedDayCalendar;
    /**
     * Built once by progressStuff before any upload can start; uploadReport shows it and each of
     * its callbacks dismisses it.
     */
    private ProgressDialog progress_dialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wo_calender);
        // The progress dialog is created first so it already exists when a row's upload action
        // runs later.
        progressStuff();
        calendarView = findViewById(R.id.calendarView);
        imgToday = findViewById(R.id.imgToday);
        historyListView = findViewById(R.id.mhistoryView);
        emptyText=findViewById(R.id.empty);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        historyListView.setLayoutManager(layoutManager);
        // mlist must be loaded before setCalenderEvent and setListByDate, because both loop over
        // it.
        mlist = new WorkOrderDB(this).getWorkorderListCalender();
        setCalenderEvent();
        // Captured once when the screen opens; the today button reuses this instance, so it
        // returns to the opening moment, not the time of the tap.
        Calendar calendar=Calendar.getInstance();
        setListByDate(calendar);
        calendarView.setOnDayClickListener(new OnDayClickListener() {
            @Override
            public void onDayClick(EventDay eventDay) {
                clickedDayCalendar= eventDay.getCalendar();
                setListByDate(clickedDayCalendar);
            }
        });
        imgToday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // setDate throws OutOfDateRangeException for a date outside the calendar's
                    // range, which skips the two lines after it and leaves the list and the chosen
                    // day as they were.
                    calendarView.setDate(calendar);
                    setListByDate(calendar);
                    clickedDayCalendar = calendar;
                } catch (OutOfDateRangeException e) {e.printStackTrace();}
            }
        });
        LinearLayout btn_back = findViewById(R.id.btn_back);
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }
    /**
     * Builds a new adapter holding the orders whose due date falls on the given day, whatever the
     * time of day.
     */
    private void setListByDate(Calendar calendar) {
        List<Amrit_Workorder> woList=new ArrayList<Amrit_Workorder>();
        for (int i = 0; i < mlist.size(); i++) {
            String dueDate = mlist.get(i).getDue_date();
            if (dueDate != null && !dueDate.equals("")) {
                // Only the text before the first space is kept, so a due date like "dd-MMM-yyyy
                // hh:mm a" is reduced to its day-month-year part.
                String[] splitDate=dueDate.split(" ");
                SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH);
                try {
                    // Formatting the chosen day and parsing it back truncates it to midnight, so
                    // both sides are compared as midnight Dates; a parse failure is logged and
                    // that order is left out.
                    if(sdf.parse(splitDate[0]).equals(sdf.parse(sdf.format(calendar.getTime())))){
                        woList.add(mlist.get(i));
                    }
                }catch (Exception e){e.printStackTrace();}
            }
        }
        // newest created first
        Collections.sort(woList, new Comparator<Amrit_Workorder>() {
            // Sorts in descending order of created date parsed as "dd-MMM-yyyy hh:mm a"; if either
            // value fails to parse, the raw strings are compared in reverse order instead.
            public int compare(Amrit_Workorder o1, Amrit_Workorder o2) {
                String x1 = o1.getCreated_date();
                String x2 = o2.getCreated_date();
                try {
                    DateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy hh:mm a", Locale.ENGLISH);
                    Date date1 = sdf.parse(x1);
                    Date date2 = sdf.parse(x2);
                    return date2.compareTo(date1);
                } catch (ParseException e) {
                    return x2.compareTo(x1);
                }
            }
        });
        // A new adapter is made on every call, so the click listener has to be attached again on
        // the next line or the new rows would not respond to taps.
        historyAdapter = new WorkorderAdapter(this, woList, 1);
        historyListView.setAdapter(historyAdapter);
        setListViewListener();
    }
    /**
     * Adds one marker per order whose due date parses in the full "dd-MMM-yyyy hh:mm a" form; a
     * due date with no time part gets no marker, yet setListByDate, which parses only the date
     * part, still lists it.
     */
    private void setCalenderEvent(){
        // The event list is built from scratch on each call from the current mlist.
        List<EventDay> events = new ArrayList<>();
        for (int i = 0; i < mlist.size(); i++) {
            String dueDate = mlist.get(i).getDue_date();
            if (dueDate != null && !dueDate.equals("")) {
                SimpleDateFormat sd_format = new SimpleDateFormat("dd-MMM-yyyy hh:mm a", Locale.ENGLISH);
                Calendar calendar_date = Calendar.getInstance();
                try {
                    calendar_date.setTime(sd_format.parse(dueDate));
                    events.add(new EventDay(calendar_date, R.drawable.ic_dot_red, Color.parseColor("#228B22")));
                } catch (ParseException e) {e.printStackTrace();}
            }
        }
        calendarView.setEvents(events);
    }
    private void setListViewListener() {
        historyAdapter.setClickListener(new WorkorderAdapter.ItemClickListener() {
            @Override
            public void onClick(View view, final int position) {
                SharedValue sharedValue = new SharedValue(CalanderWorkOrder.this);
                sharedValue.getValue("admin", "");
                // Read when the row is tapped; the upload branch below tests this captured value,
                // not the item's state at the time the menu item is clicked.
                final String uploaded = historyAdapter.getItem(position).getUploaded();
                final String wo_status = historyAdapter.getItem(position).getWo_status();
                PopupMenu popup = new PopupMenu(CalanderWorkOrder.this, view);
                // show icons in the popup menu
                try {
                    // Calls the menu's hidden setOptionalIconsVisible through reflection so the
                    // icons are drawn; if the method is missing, the exception is logged and the
                    // menu shows without icons.
                    Method method = popup.getMenu().getClass().getDeclaredMethod("setOptionalIconsVisible", boolean.class);
                    method.setAccessible(true);
                    method.invoke(popup.getMenu(), true);
                } catch (Exception e) {e.printStackTrace();}
                popup.getMenuInflater().inflate(R.menu.wo_action_menu, popup.getMenu());
                popup.show();
                Menu men = popup.getMenu();
                // Visibility is set here by item id, while the clicks below are dispatched by each
                // item's order attribute from the menu resource.
                final MenuItem item0 = men.findItem(R.id.item0);
                final MenuItem item1 = men.findItem(R.id.item1);
                men.findItem(R.id.item2);
                SharedValue share = new SharedValue(CalanderWorkOrder.this);
                String id = share.getUserID();
                String wo_created_by = historyAdapter.getItem(position).getCreated_by();
                // The edit item is made visible only when the logged-in user created the order;
                // otherwise it keeps the visibility given in the menu resource.
                if (wo_created_by.equals(id)) {
                    item1.setVisible(true);
                }
                if (wo_status.equals("4")) {
                    item0.setVisible(false);
                }
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {
                        // position was captured when the row was tapped, so the item is looked up
                        // again from the adapter at click time.
                        String wo_main_id = historyAdapter.getItem(position).getmId();
                        // Orders 0 and 1 open the viewer and the editor with request code 209;
                        // onActivityResult reloads everything whatever the result code.
                        if(menuItem.getOrder() == 0) {
                            Intent myIntent = new Intent(CalanderWorkOrder.this, WorkOrderView.class);
                            myIntent.putExtra("update","update");
                            myIntent.putExtra("wo_row_id", wo_main_id);
                            startActivityForResult(myIntent, 209);
                        }else if(menuItem.getOrder() == 1) {
                            Intent intent = new Intent(CalanderWorkOrder.this, CreateWorkOrder.class);
                            intent.putExtra("source", "update");
                            intent.putExtra("wo_row_id", wo_main_id);
                            startActivityForResult(intent, 209);
                        }else if(menuItem.getOrder() == 5){
                            MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(CalanderWorkOrder.this)
                                    .setTitle(R.string.alert)
                                    .setMessage(R.string.do_you_want_to_remove)
                                    .setIcon(R.drawable.ic_failed_alert)
                                    .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {

                                            // The id is read before removeItem, since after
                                            // removal the same position points at another row.
                                            String id = historyAdapter.getItem(position).getmId();
                                            historyAdapter.removeItem(position);
                                            new WorkOrderDB(CalanderWorkOrder.this).delete(id);
                                            Toast.makeText(CalanderWorkOrder.this, R.string.deleted, Toast.LENGTH_SHORT).show();

                                        }
                                    })
                                    .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) { }
                                    });
                            builder.show();
                        }else if(menuItem.getOrder()==2) {
                            // Prefers the remote copy: a URL longer than 12 characters opens in a
                            // Custom Tab, otherwise the local file at android_path is tried, and
                            // otherwise an alert is shown.
                            String android_path = historyAdapter.getItem(position).getAndroid_path();
                            String pdf_url = historyAdapter.getItem(position).getPdf_url();
                            if (pdf_url != null && pdf_url.length() > 12) {
                                final CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                                builder.setToolbarColor(ContextCompat.getColor(CalanderWorkOrder.this, R.color.colorAccent));
                                builder.addDefaultShareMenuItem();
                                final CustomTabsIntent customTabsIntent = builder.build();
                                customTabsIntent.launchUrl(CalanderWorkOrder.this, Uri.parse(pdf_url));
                            } else if(android_path!=null) {
                                final File pdfInLocal = new File(android_path);
                                if (pdfInLocal.exists()) { showReport(android_path); }
                                else { alertDialog(getString(R.string.alert), getString(R.string.pdf_not_available));}
                            }else { alertDialog(getString(R.string.alert), getString(R.string.pdf_not_available)); }
                        }else if(menuItem.getOrder()==3) {
                            final String id = historyAdapter.getItem(position).getmId();
                            archiveWo(id, position);
                        }else if(menuItem.getOrder()==4) {
                            // Upload runs only when the flag is exactly "0"; null or any other
                            // value is reported as already uploaded.
                            if (uploaded != null && uploaded.equals("0")) {
                                NetworkCheck networkCheck = new NetworkCheck(CalanderWorkOrder.this);
                                // Uploads only on a connection that NetworkCheck judges fast;
                                // otherwise the failure alert is shown and nothing is sent.
                                if (networkCheck.isConnectedFast()) {
                                    uploadReport(position);
                                } else {
                                    alertDialog(getString(R.string.alert), getString(R.string.uploading_failed));
                                }
                            } else {
                                alertDialog(getString(R.string.alert), getString(R.string.report_already_uploaded));//already uploaded
                            }
                        }
                        return true;
                    }
                });
            }
        });
    }
    /**
     * Opens a local PDF in an external viewer through a content URI from FileProvider, so the file
     * is shared without exposing a file path.
     */
    private void showReport(String pdfPath) {
        final StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        builder.detectFileUriExposure();

        if (pdfPath != null) {
            File file = new File(pdfPath);
            // FileProvider throws IllegalArgumentException if the file is not under a path
            // configured for this authority.
            Uri uri = FileProvider.getUriForFile(CalanderWorkOrder.this, "com.sylanex.ifactory.provider", file);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(uri, "application/pdf");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The read grant lets the receiving viewer open the content URI, which it could not
            // read otherwise.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                alertDialog(getString(R.string.alert), getString(R.string.pdf_not_available));
            }
        }else{
            alertDialog(getString(R.string.alert), getString(R.string.pdfnotexist));
        }
    }
    /**
     * Shows a simple alert whose two buttons both just close it.
     */
    private void alertDialog(String title, String msg) {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(CalanderWorkOrder.this)
                .setTitle(title)
                .setMessage(msg)
                .setIcon(R.drawable.ic_failed_alert)
                .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                })
                .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) { }
                });
        builder.show();
    }
    /**
     * Marks the stored order as archived by setting its archive field to "1" and saving it, then
     * removes the row from the visible list.
     */
    private void archiveWo(final String wo_main_id, final int position) {
        WorkOrderDB wo_db = new WorkOrderDB(this);
        Amrit_Workorder wo_model = wo_db.getWoModelByID(wo_main_id);
        wo_model.setArchive("1");
        wo_db.update(wo_model);
        historyAdapter.removeItem(position);
        Toast.makeText(CalanderWorkOrder.this, R.string.done, Toast.LENGTH_SHORT).show();
    }
    /**
     * Uploads the order's PDF; a successful HTTP response records its server name and address and
     * sets the uploaded flag to "1", anything else sets it to "0".
     */
    private void uploadReport(int position) {
        // Shown before the request and not cancelable, so the user waits until one of the
        // callbacks dismisses it.
        progress_dialog.show();
        final Amrit_Workorder listItem = historyAdapter.getItem(position);
        final String wo_id = historyAdapter.getItem(position).getmId();
        final String pdfPath = historyAdapter.getItem(position).getAndroid_path();
        final String uploaderEmail = historyAdapter.getItem(position).getAccount_id();
        final String wo_status = historyAdapter.getItem(position).getWo_status();
        String timestamp = Long.toString(System.currentTimeMillis() / 1000L);
        // Keeps only letters, digits, dots and commas of the status; for vehicle "AB12", status
        // "4" and second 1000, newName becomes "AB12-4_1000".
        String statusCode = wo_status.replaceAll("[^.,a-zA-Z0-9]", "");
        final String newName = historyAdapter.getItem(position).getVehicle_number() + "-" + statusCode + "_" + timestamp;
        String folderName = uploaderEmail.replaceAll("[@.]", "");
        // Built from the same folder and name that are sent in the form parts, and saved into the
        // record only after a successful response.
        final String pdfUrl = "https://files.example/upload/workorder/"+folderName+"/" + newName + ".pdf";
        // The record is loaded fresh from the database so the update writes its stored fields plus
        // the flag, and the new name and url after a successful upload.
        final Amrit_Workorder wo_model = new WorkOrderDB(this).getUpload(wo_id);
        HVIApiClient.ApiInterface mApiService = HVIApiClient.getClient().create(HVIApiClient.ApiInterface.class);
        File file = new File(pdfPath);
        RequestBody requestFile = RequestBody.create(MediaType.parse("image"), file);
        // The file goes under the form field "pdf" with its local file name; the server name is
        // sent separately in fileName_body.
        MultipartBody.Part body = MultipartBody.Part.createFormData("pdf", file.getName(), requestFile);
        RequestBody userId_body = RequestBody.create(MultipartBody.FORM,folderName);
        RequestBody fileName_body = RequestBody.create(MultipartBody.FORM, newName);
        Call<String> ajob = mApiService.workorderPDFupload(body,userId_body,fileName_body);
        // enqueue runs the request in the background and returns at once; Retrofit delivers the
        // callbacks on the main thread on Android, so they can update dialogs directly.
        ajob.enqueue(new Callback<String>() {
            @Override public void onResponse(Call<String> call, Response<String> response) {
                if (response.isSuccessful()) {
                    wo_model.setPdf_name(newName);
                    wo_model.setPdf_url(pdfUrl);
                    wo_model.setUploaded("1");
                    // The in-memory adapter item is updated too, so tapping upload again before a
                    // reload reports it as already uploaded.
                    listItem.setUploaded("1");
                } else {
                    wo_model.setUploaded("0");
                    alertDialog(getString(R.string.failed), getString(R.string.uploading_failed));
                }
                // The record is written back in both branches, so a rejected upload leaves the
                // stored flag at "0".
                new WorkOrderDB(CalanderWorkOrder.this).update(wo_model);
                progress_dialog.dismiss();
            }
            // Called when no HTTP response arrives at all, for example a network error; the flag
            // is reset to "0" and saved.
            @Override public void onFailure(Call<String> call, Throwable t) {
                wo_model.setUploaded("0");
                new WorkOrderDB(CalanderWorkOrder.this).update(wo_model);
                alertDialog(getString(R.string.failed), getString(R.string.uploading_failed));
                progress_dialog.dismiss();
            }
        });
    }
    /**
     * Builds the upload progress dialog once; setCancelable(false) stops back presses from
     * dismissing it during an upload.
     */
    private void progressStuff() {
        progress_dialog = new ProgressDialog(CalanderWorkOrder.this);
        progress_dialog.setMessage(getString(R.string.uploading) + "....");
        progress_dialog.setCancelable(false);
        progress_dialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.my_progress_indeterminate));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu, menu);
        MenuItem searchItem = menu.findItem(R.id.menu_search);
        searchItem.setVisible(true);
        SearchView searchView = (SearchView) searchItem.getActionView();
        searchView.setQueryHint(getString(R.string.search));
        EditText searchEditText = searchView.findViewById(R.id.search_src_text);
        searchEditText.setHintTextColor(getResources().getColor(R.color.white));
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Fewer characters after the change means text was deleted, so the adapter is
                // reset to its full list before filtering; otherwise the filter would only narrow
                // the already filtered rows.
                if (count < before) {
                    // We're deleting char so we need to reset the adapter data
                    historyAdapter.resetData();
                }
                historyAdapter.getFilter().filter(s.toString());
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void afterTextChanged(Editable s) {}
        });
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads after any child screen returns, since it may have changed orders, then rebuilds
        // markers and the list for the last chosen day.
        mlist = new WorkOrderDB(this).getWorkorderListCalender();
        setCalenderEvent();
        setListByDate(clickedDayCalendar != null ? clickedDayCalendar : Calendar.getInstance());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        switch (item.getItemId()){
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Returns a negative, zero or positive value like compareTo, but compares runs of digits by
     * numeric value; for "a2" and "a10" the run "2" is shorter than "10", so the result is -1.
     */
    public static int naturalCompare(String a, String b, boolean ignoreCase){
        if (ignoreCase){
            // toLowerCase without an argument uses the default locale.
            a = a.toLowerCase();
            b = b.toLowerCase();
        }
        int aLength = a.length();
        int bLength = b.length();
        int minSize = Math.min(aLength, bLength);
        char aChar, bChar;
        boolean aNumber, bNumber;
        // asNumeric is true while both strings are inside a digit run; lastNumericCompare keeps
        // the difference of the first unequal digit pair and decides only when the runs end at the
        // same length.
        boolean asNumeric = false;
        int lastNumericCompare = 0;
        for (int i = 0; i<minSize; i++){
            aChar = a.charAt(i);
            bChar = b.charAt(i);
            aNumber = aChar >= '0' && aChar <= '9';
            bNumber = bChar >= '0' && bChar <= '9';
            if (asNumeric)
                if (aNumber && bNumber) {
                    if (lastNumericCompare == 0) lastNumericCompare = (aChar - bChar);
                }
                else {
                    // A digit facing a non-digit inside a run means a's number has more digits and
                    // so is larger; the mirror case gives -1.
                    if (aNumber) return 1;
                    else if (bNumber) return -1;
                    else if (lastNumericCompare == 0){
                        // Both runs ended together with equal digits, so the current characters
                        // decide, and numeric mode is left when they match.
                        if (aChar != bChar) return aChar - bChar;
                        asNumeric = false;
                    }
                    else return lastNumericCompare;
                }
            else
                if (aNumber && bNumber) {
                    asNumeric = true;
                    // Entering a run records the first digit difference, e.g. "a25" against "a19"
                    // stores '2' minus '1', that is 1, which wins if the runs end together.
                    if (lastNumericCompare == 0) lastNumericCompare = (aChar - bChar);
                }
                else if (aChar != bChar) return aChar - bChar;
        }
        // After the shorter string ends inside a run, a longer string that still has a digit next
        // has the larger number; otherwise the stored digit difference decides, then the length.
        if (asNumeric)
            if (aLength > bLength && a.charAt(bLength) >= '0' && a.charAt(bLength) <= '9') return 1;
            else if (bLength > aLength && b.charAt(aLength) >= '0' && b.charAt(aLength) <= '9') return -1;
            else return lastNumericCompare != 0 ? lastNumericCompare : aLength - bLength;
        else return aLength - bLength;
    }
}
