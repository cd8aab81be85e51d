/*
 * Shows inspection records from the local database in a searchable, sortable list, chosen by the
 * "source" intent extra: faulty, good, or not yet uploaded ("sync_data"). On start the local list
 * is built, then syncData starts three background database syncs and reloads the list once all of
 * them have terminated. Tapping a row opens a popup menu that can view, share, upload or delete
 * the report and start corrective action, a maintenance request or a work order. Tapping a row's
 * status opens its linked work order. Every result from a launched screen reloads the list sorted
 * by date, and initListView rebuilds the adapter each time, so its listeners must be attached
 * again after every rebuild.
 */
package com.sylanex.ifactory.inspection;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.StrictMode;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.sylanex.ifactory.R;
import com.sylanex.ifactory.database.AssignFormDB;
import com.sylanex.ifactory.database.InspectionDB;
import com.sylanex.ifactory.database.WorkOrderDB;
import com.sylanex.ifactory.database.wo_database.TaskDB;
import com.sylanex.ifactory.inspection.corrective_action.CorrectiveActionActivity;
import com.sylanex.ifactory.inspection.draft_inspection.DraftDashboard;
import com.sylanex.ifactory.inspection.new_inspection.NewInspectionActivity;
import com.sylanex.ifactory.util.BaseActivity;
import com.sylanex.ifactory.util.MakeDirectory;
import com.sylanex.ifactory.util.NetworkCheck;
import com.sylanex.ifactory.util.SharedValue;
import com.sylanex.ifactory.util.retrofit_class.HVIApiClient;
import com.sylanex.ifactory.workorder.Amrit_Workorder;
import com.sylanex.ifactory.workorder.CreateWorkOrder;
import com.sylanex.ifactory.workorder.request.CreateWoRequest;
import com.sylanex.ifactory.workorder.worker_dashboard.WorkOrderView;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Url;

public class InspectionActivity extends BaseActivity {
    /**
     * Rows currently shown. initListView replaces this list on every call and the three sort
     * methods reorder it in place.
     */
    List<Amrit_Inspection> mlist;
    LinearLayout btn_back;
    ImageView sync,imgDraft,imgFilter,imgSort;
    RecyclerView reportListView;
    EditText search;
    TextView emptyText;
    AlertDialog filterDialog;
    /**
     * Recreated by every initListView call, so setListViewListener must run after each creation or
     * taps on rows do nothing.
     */
    InspectionAdapter inspectionAdapter;
    /**
     * Built once in progressStuff and shared by uploadReport and downloadPDF, which dismiss it in
     * both their success and failure callbacks.
     */
    private ProgressDialog progress_dialog;
    SharedValue shared;
    ExtendedFloatingActionButton fab;
    /**
     * Value of the "source" intent extra. "faulty", "good" and "sync_data" each pick a title, a
     * database query and which menu items stay visible.
     */
    String source;

    public interface ServerAPI {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://app-host.example/upload/")
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        @GET
        Call<ResponseBody> downlload(@Url String url);
    }

    @SuppressLint("WrongViewCast")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.report_list);
        shared = new SharedValue(this);
        TextView title = findViewById(R.id.title);

        // Each source check below is independent, so a value matching none of the three leaves the
        // layout's default title and loads no list in initListView.
        source = getIntent().getStringExtra("source");
        if (source.equals("faulty")) {
            title.setText("Faulty Inspection");
            title.setTextColor(getResources().getColor(R.color.red_lite));
        }
        if (source.equals("good")) {
            title.setText("Good Inspection");
            title.setTextColor(getResources().getColor(R.color.green_lite));
        }
        if (source.equals("sync_data")){
            title.setText("Inspection");
        }

        //--------------------Allow to open pdf from storage directly starts here--------------------//
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        builder.detectFileUriExposure();
        //--------------------Allow to open pdf from storage directly ends here--------------------//

        btn_back = findViewById(R.id.btn_back);
        sync = findViewById(R.id.sync);
        imgDraft = findViewById(R.id.imgDraft);
        imgFilter = findViewById(R.id.imgFilter);
        search= findViewById(R.id.search);
        imgSort= findViewById(R.id.imgSort);
        reportListView= findViewById(R.id.reportListView);
        LinearLayoutManager llm = new LinearLayoutManager(this);
        reportListView.setLayoutManager(llm);

        emptyText= findViewById(R.id.empty);

        //Create new inspection
        fab = findViewById(R.id.fab);
        fab.setVisibility(View.GONE);
        // Starts a new inspection with origin "new". Request code 201 comes back through
        // onActivityResult, which reloads the list.
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(InspectionActivity.this, NewInspectionActivity.class);
                i.putExtra("origin","new");
                startActivityForResult(i,201);
            }
        });

        // Lets the user run the same sync that onCreate starts, for example after reconnecting to
        // the network.
        sync.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                syncData();
            }
        });

        // Opens the drafts screen. On return, onActivityResult reloads the list so drafts finished
        // there appear here.
        imgDraft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(InspectionActivity.this, DraftDashboard.class);
                startActivityForResult(i, 201);
            }
        });
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                InspectionActivity.this.onBackPressed();
            }
        });

        imgFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {



            }
        });
        imgSort.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sortDialog();
            }
        });

        // Filters the adapter on every keystroke with the full current query text.
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Fewer characters now than before means text was deleted, so the adapter is reset
                // before filtering again. A shorter query is then not applied only to the rows the
                // longer query had already left.
                if (count < before) {
                    inspectionAdapter.resetData();
                }
                inspectionAdapter.getFilter().filter(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) { }
        });

        // The progress dialog must exist before any upload or download callback tries to show or
        // dismiss it.
        progressStuff();
        // The local list is shown first. When the network is available, syncData then reloads it
        // once its syncs have finished.
        initListView(1);
        syncData();
    }

    /**
     * Sort picker. Positions 0, 1 and 2 map to initListView sort codes 1 (date), 2 (report number)
     * and 3 (serial number). Each choice reloads the rows from the database before sorting.
     */
    private void sortDialog() {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
        builder.setCancelable(false);
        String[] c = getResources().getStringArray(R.array.sortingDashboard);
        ArrayAdapter<String> ad = new ArrayAdapter<>(this, android.R.layout.select_dialog_item, c);
        builder.setAdapter(ad, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (which==0){
                    initListView(1);
                    //Sort by created date
                }
                if (which == 1) {
                    initListView(2);
                    //Sort by reports
                }
                if (which == 2) {
                    initListView(3);
                    //Sort by serial no
                }
                // The sort icon turns blue after any choice, including position 0, which is also
                // the default order used at startup.
                imgSort.setImageDrawable(getResources().getDrawable(R.drawable.ic_sort_blue));
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // Closing the dialog without choosing keeps the current order and only hides the
                // soft keyboard.
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                dialog.dismiss();
            }
        });
        builder.show();
    }

    //----------------------------function for showing reports-------------------------------//
    public void initListView(int sort) {
        //------------------populating model list-----------------------//
        if (source.equals("faulty")){
            // Picks the query from source. The "sync_data" branch also hides the new, draft and
            // filter controls, because that view lists only reports waiting for upload.
            mlist = new InspectionDB(this).getFaultyInspectionList();
        }
        if (source.equals("good")){
            mlist = new InspectionDB(this).getGoodInspectionList();
        }
        if (source.equals("sync_data")){
            fab.setVisibility(View.GONE);
            imgDraft.setVisibility(View.GONE);
            imgFilter.setVisibility(View.GONE);
            mlist = new InspectionDB(this).getNotUploadedList();
        }
        // A new adapter is built on every call. Any search filter or earlier sort on the old
        // adapter is dropped.
        inspectionAdapter = new InspectionAdapter(this,mlist,1);
        reportListView.setAdapter(inspectionAdapter);

        // The empty-state text depends only on the row count, which sorting does not change, so
        // the check can come before the sort.
        if (mlist.size()==0){ emptyText.setVisibility(View.VISIBLE); }
        else { emptyText.setVisibility(View.GONE);}

        // Sort codes: 1 is newest inspection date first, 2 is report number in descending natural
        // order, 3 is serial number in ascending natural order. Any other value keeps the database
        // order.
        if (sort == 1){sortByDate();}
        else if (sort == 2) {sortByReport();}
        if (sort == 3) {sortBySerialNo();}
        // Listeners belong to the adapter created above, so they are attached again after each
        // rebuild.
        setListViewListener();
    }

    /**
     * Attaches two listeners to the current adapter. The status tap opens the linked work order.
     * The row tap builds a popup menu whose visible items depend on the user role, the access
     * area, the source and the upload flag.
     */
    @SuppressLint("NotifyDataSetChanged")
    private void setListViewListener() {
        //----------------------------Click Listener for status of report list item-------------------------------//
        inspectionAdapter.setStatusClickListener(new InspectionAdapter.StatusClickListener() {
            @Override
            public void onClick(View view, int position) {
                // The work order number stored on the inspection is how the linked work order is
                // looked up. Without one, the user sees a "not available" alert.
                String wo_number = inspectionAdapter.getItem(position).getWorkorder();

                if (wo_number != null){
                    WorkOrderDB woDB = new WorkOrderDB(InspectionActivity.this);
                   List<Amrit_Workorder> workorderList = woDB.getWorkorderListByNumber(wo_number);
                    if (workorderList.size()>0){
                        // Here we are checking linked work order is approved by manager or not
                        // If no approval requested, or approval requested & approved, open wo view page
                        if (workorderList.get(0).getApproval_request().equals("0")){
                            // Only the first work order returned for the number is checked.
                            // Approval_request "0" means no approval is needed, so it opens
                            // directly with request code 209.
                            String wo_row_id = workorderList.get(0).getmId();
                            Intent workorderView = new Intent(InspectionActivity.this, WorkOrderView.class);
                            workorderView.putExtra("update","update");
                            workorderView.putExtra("wo_row_id",wo_row_id);
                            startActivityForResult(workorderView, 209);
                        }else {
                            // With approval requested, it opens only when approved is also "1".
                            // Any other combination shows the pending-approval alert.
                            if (workorderList.get(0).getApproval_request().equals("1")&& workorderList.get(0).getApproved().equals("1")){
                                String wo_row_id = workorderList.get(0).getmId();
                                Intent workorderView = new Intent(InspectionActivity.this, WorkOrderView.class);
                                workorderView.putExtra("update","update");
                                workorderView.putExtra("wo_row_id",wo_row_id);
                                startActivityForResult(workorderView, 209);
                            }else {
                                alertDialog(getString(R.string.alert),"WO Pending for approval");
                            }
                        }
                    }else {
                        alertDialog(getString(R.string.alert),getString(R.string.workorder_not_available));
                    }

                }else {
                    alertDialog(getString(R.string.alert),getString(R.string.workorder_not_available));
                }



            }
        });


        // Row tap handler. It builds an icon popup menu for the tapped row and dispatches on each
        // item's order value, not its id.
        inspectionAdapter.setClickListener(new InspectionAdapter.ItemClickListener() {
            @Override
            public void onClick(View view, int position) {
                // Role is read from the "admin" key. Only "employee" (any case) gets the
                // restricted menu below. Every other value, including the empty default, gets all
                // the work order related items.
                String user_role = new SharedValue(InspectionActivity.this).getValue("admin", "");
                PopupMenu popup = new PopupMenu(InspectionActivity.this, view);
                try {
                    // PopupMenu hides item icons by default. This calls the menu's
                    // setOptionalIconsVisible method by reflection. If it cannot be found or
                    // called, the stack trace is printed and the menu still shows, without icons.
                    Method setForceIcons = popup.getMenu().getClass().getDeclaredMethod("setOptionalIconsVisible", boolean.class);
                    setForceIcons.setAccessible(true);
                    setForceIcons.invoke(popup.getMenu(), true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                popup.getMenuInflater().inflate(R.menu.inspection_action_menu, popup.getMenu());
                popup.show();
                Menu popupMenu = popup.getMenu();
                MenuItem view_pdf = popupMenu.findItem(R.id.item1);
                MenuItem share_report = popupMenu.findItem(R.id.item2);
                MenuItem take_corrective_action = popupMenu.findItem(R.id.item3);
                MenuItem create_work_order = popupMenu.findItem(R.id.item4);
                MenuItem pdf_upload = popupMenu.findItem(R.id.item5);
                MenuItem wo_request = popupMenu.findItem(R.id.item6);
                MenuItem delete = popupMenu.findItem(R.id.item7);

                // For employees, delete is always hidden, and each of three actions appears only
                // if its key is in the comma separated access_area value. Example:
                // "workorder,wo_request" shows create work order and the request but hides
                // corrective action.
                if (user_role.equalsIgnoreCase("employee")) {
                    delete.setVisible(false); //for employee delete option won't be visible
                    // For employee, option will visible based on access area in shared value
                    try {
                        // The default "null" splits into ["null"], which matches no key, so an
                        // employee without a stored access area sees none of the three actions.
                        List<String> access_area = Arrays.asList(shared.getValue("access_area", "null").split(","));
                        take_corrective_action.setVisible(access_area.contains("corrective_action"));
                        wo_request.setVisible(access_area.contains("wo_request"));
                        create_work_order.setVisible(access_area.contains("workorder"));
                    } catch (Exception e) {
                    }
                }else {
                    take_corrective_action.setVisible(true);
                    wo_request.setVisible(true);
                    create_work_order.setVisible(true);
                }

                // Source rules run after the role rules, so they override them. "sync_data" leaves
                // only upload (and open if present), and "good" hides the three fault-handling
                // actions.
                if (source !=null){
                    if ( source.equals("sync_data")){
                            view_pdf.setVisible(false);
                            share_report.setVisible(false);
                            take_corrective_action.setVisible(false);
                            create_work_order.setVisible(false);
                            wo_request.setVisible(false);
                            delete.setVisible(false);
                        }else if(source.equals("good")){
                            take_corrective_action.setVisible(false);
                            create_work_order.setVisible(false);
                            wo_request.setVisible(false);
                    }
                }

                // Upload is offered unless the row is already marked "1". A null or "0" flag keeps
                // it visible.
                String uploadStatus = inspectionAdapter.getItem(position).getUploaded();
                if (uploadStatus!=null){
                    if (uploadStatus.equals("1")){
                        // disable Upload pdf option
                        pdf_upload.setVisible(false);
                    }
                }
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @SuppressLint("SetJavaScriptEnabled")
                    public boolean onMenuItemClick(MenuItem item) {
                        // Order 1 opens the report. A local file that exists is shown through
                        // showReport. Otherwise a stored URL longer than 12 characters opens in a
                        // Custom Tab. Otherwise the user is told the PDF is not available.
                        if (item.getOrder() == 1) {
                            String pdf_path = inspectionAdapter.getItem(position).getPdf_file_path();
                            String pdf_url = inspectionAdapter.getItem(position).getPdf_url();
                            if (pdf_path != null ) {
                                File file = new File(pdf_path);
                                boolean fileExist = file.exists();
                                if (fileExist){
                                    showReport(pdf_path);
                                }else {
                                    if (pdf_url !=null && pdf_url.length()>12){
                                        CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                                        builder.setToolbarColor(ContextCompat.getColor(InspectionActivity.this, R.color.colorAccent));
                                        builder.addDefaultShareMenuItem();
                                        CustomTabsIntent customTabsIntent = builder.build();
                                        customTabsIntent.launchUrl(InspectionActivity.this, Uri.parse(pdf_url));
                                    }else {
                                        alertDialog(getString(R.string.alert),getString(R.string.pdf_not_available));
                                    }

                                }
                            } else {
                                if (pdf_url !=null && pdf_url.length()>12){
                                    CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                                    builder.setToolbarColor(ContextCompat.getColor(InspectionActivity.this, R.color.colorAccent));
                                    builder.addDefaultShareMenuItem();
                                    CustomTabsIntent customTabsIntent = builder.build();
                                    customTabsIntent.launchUrl(InspectionActivity.this, Uri.parse(pdf_url));
                                }else {
                                    alertDialog(getString(R.string.alert),getString(R.string.pdf_not_available));
                                }

                            }

                        } else if (item.getOrder() == 7) {
                            // Order 7 deletes after confirmation. The row id is read before
                            // removeItem so that position still points at the intended row, then
                            // the database row is deleted by that id.
                            new MaterialAlertDialogBuilder(InspectionActivity.this)
                                    .setTitle(R.string.alert).setMessage(R.string.delete_confirm)
                                    .setIcon(R.drawable.ic_failed_alert)
                                    .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            String rowId = inspectionAdapter.getItem(position).getmId();
                                            inspectionAdapter.removeItem(position);
                                            InspectionDB db = new InspectionDB(InspectionActivity.this);
                                            db.delete(rowId);
                                            Toast.makeText(InspectionActivity.this,R.string.deleted,Toast.LENGTH_SHORT).show();
                                        }
                                    })
                                    .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) { }
                                    }).show();

                        }else if (item.getOrder() == 2){
                           // Order 2 shares a plain-text message with the report link. Only an
                           // explicit "0" blocks it. A null upload flag falls through and shares
                           // whatever pdf_url holds.
                           String uploadedOrNot = inspectionAdapter.getItem(position).getUploaded();
                           if (uploadedOrNot != null && uploadedOrNot.equals("0")){
                               alertDialog(getString(R.string.alert),getString(R.string.report_not_on_cloud));
                           }
                           else {
                               String pdf_url = inspectionAdapter.getItem(position).getPdf_url();
                               String report_number = inspectionAdapter.getItem(position).getReport_number();
                               String vehicle_number = inspectionAdapter.getItem(position).getVehicle_number();
                               String vehicle_name = inspectionAdapter.getItem(position).getVehicleName();

                               Intent sendIntent = new Intent(android.content.Intent.ACTION_SEND);
                               sendIntent.setType("text/plain");
                               sendIntent.putExtra(Intent.EXTRA_SUBJECT,getString(R.string.sharing_amrit_report)+" - " +report_number);
                               sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.vehicleNumber) + " - " + vehicle_number + "\n"
                                       + getString(R.string.vehicle_name) + " - " + vehicle_name + "\n"
                                       + getString(R.string.report_link) + " - " + pdf_url);
                               startActivity(Intent.createChooser(sendIntent,getString(R.string.sharing_amrit_report)));
                           }
                        }else if (item.getOrder() == 6){
                            // Order 6 asks for maintenance. It needs a repair or replace entry, no
                            // existing work order for the stored number, and corrective action "1"
                            // with at least one task not fixed. Each failed condition shows its
                            // own message.
                            String repair = inspectionAdapter.getItem(position).getRepair();
                            String replace = inspectionAdapter.getItem(position).getReplace();
                            String workorder_number = inspectionAdapter.getItem(position).getWorkorder();

                            if ( (repair == null || repair.isEmpty()) && (replace == null || replace.isEmpty())){
                                alertInfo(getString(R.string.no_defective_item_in_inspection));
                            }else {
                                // An empty or null work order number skips the duplicate check. A
                                // number with no matching local work order also lets the request
                                // go ahead.
                                if (workorder_number != null && !workorder_number.equals("") ){
                                    WorkOrderDB woDB = new WorkOrderDB(InspectionActivity.this);
                                    List<Amrit_Workorder> workorderList = woDB.getWorkorderListByNumber(workorder_number);
                                    if (workorderList.size()>0){
                                        alertInfo("#"+workorder_number+" "+getString(R.string.workorder_already_created));
                                        return true;
                                    }
                                }
                                String corrective_action = inspectionAdapter.getItem(position).getCorrective_action();
                                String inspection_id = inspectionAdapter.getItem(position).getmId();
                                if (corrective_action !=null && corrective_action.equals("1")){
                                    TaskDB taskDB = new TaskDB(InspectionActivity.this);
                                    if (taskDB.getNotFixedTask(inspection_id).size()>0){
                                        Intent createWOREquest = new Intent(InspectionActivity.this, CreateWoRequest.class);
                                        createWOREquest.putExtra("inspection_id",inspection_id);
                                        createWOREquest.putExtra("source","inspection");
                                        startActivityForResult(createWOREquest, 201);
                                    }else {
                                        alertInfo("No fault found / All faults are fixed");
                                    }
                                }else {
                                    alertDialog(getString(R.string.alert),"Take corrective action before request maintenance");
                                }

                            }


                        }else if (item.getOrder() == 5){
                           // Order 5 uploads only when the flag is exactly "0" and the network
                           // check passes. A null flag is reported as already uploaded.
                           String upload = inspectionAdapter.getItem(position).getUploaded();
                           if (upload != null && upload.equals("0")){
                               NetworkCheck networkCheck = new NetworkCheck(InspectionActivity.this);
                               if (networkCheck.isConnectedFast()){
                                   uploadReport(position);
                               }
                               else {
                                   alertDialog(getString(R.string.failed),getString(R.string.uploading_failed));
                               }
                           }
                           else {
                               alertDialog(getString(R.string.alert),getString(R.string.report_already_uploaded));
                           }

                        }else if (item.getOrder() == 4){
                            // Order 4 applies the same checks as order 6 but opens CreateWorkOrder
                            // instead of CreateWoRequest. Both pass inspection_id and source
                            // "inspection" and return with request code 201.
                            String repair = inspectionAdapter.getItem(position).getRepair();
                            String replace = inspectionAdapter.getItem(position).getReplace();
                            String workorder_number = inspectionAdapter.getItem(position).getWorkorder();

                            if ( (repair == null || repair.isEmpty()) && (replace == null || replace.isEmpty())){
                                alertInfo(getString(R.string.no_defective_item_in_inspection));
                            }else {
                                if (workorder_number != null && !workorder_number.equals("") ){
                                    WorkOrderDB woDB = new WorkOrderDB(InspectionActivity.this);
                                    List<Amrit_Workorder> workorderList = woDB.getWorkorderListByNumber(workorder_number);
                                    if (workorderList.size()>0){
                                        alertInfo("#"+workorder_number+" "+getString(R.string.workorder_already_created));
                                        return true;
                                    }
                                }

                                String corrective_action = inspectionAdapter.getItem(position).getCorrective_action();
                                String inspection_id = inspectionAdapter.getItem(position).getmId();
                                if (corrective_action !=null && corrective_action.equals("1")){
                                    TaskDB taskDB = new TaskDB(InspectionActivity.this);
                                    if (taskDB.getNotFixedTask(inspection_id).size()>0){
                                        Intent createWorkOrder = new Intent(InspectionActivity.this, CreateWorkOrder.class);
                                        createWorkOrder.putExtra("inspection_id",inspection_id);
                                        createWorkOrder.putExtra("source","inspection");
                                        startActivityForResult(createWorkOrder, 201);
                                    }else {
                                        alertInfo("No fault found / All faults are fixed");
                                    }
                                }else {
                                    alertDialog(getString(R.string.alert),"Take corrective action before create workorder");
                                }

                            }

                        }else if (item.getOrder() == 3){
                            //------------------------Corrective Action starts from here-----------------------------------------------//
                            //-----------Here we will launch the created report you selected on the list for corrective action---------//
                            String trId = inspectionAdapter.getItem(position).getmId();
                            // Order 3 starts corrective action for this inspection row, identified
                            // by trId.
                            String repair = inspectionAdapter.getItem(position).getRepair();
                            String replace = inspectionAdapter.getItem(position).getReplace();

                            if ( (repair == null || repair.isEmpty()) && (replace == null || replace.isEmpty())){
                                alertInfo(getString(R.string.no_defective_item_in_inspection));
                            }else {

                                String corrective_item_status = inspectionAdapter.getItem(position).getCorrective_item_status();
                                String already_taken_corrective_action = inspectionAdapter.getItem(position).getCorrective_action();
                                String[] result_item_status = {};
                                if (corrective_item_status!=null){
                                    // corrective_item_status = 0^1^
                                    //  Split the value based on delimiter and store into result_item_status
                                    result_item_status = corrective_item_status.split("\\^");
                                }

                                // Items with status "4" count as fixed, the rest as open. When
                                // corrective action is already "1" and every item is "4", or the
                                // list is empty, nothing is left to correct. Example: "4^4^" gives
                                // 2 fixed and 0 open.
                                int fixedItemCount = Collections.frequency(Arrays.asList(result_item_status), "4");
                                int openItemCount = result_item_status.length - fixedItemCount;
                                if (already_taken_corrective_action !=null && already_taken_corrective_action.equals("1")
                                        && openItemCount==0){
                                    alertInfo(getString(R.string.no_defective_item_in_inspection));
                                }else {
                                    // Example: status "0^4^" with corrective action "1" leaves one
                                    // open item and reaches here. Tasks for the inspection are
                                    // synced through taskSyncInspection before
                                    // CorrectiveActionActivity opens, so it sees them.
                                    TaskDB db_task = new TaskDB(InspectionActivity.this);
                                    db_task.taskSyncInspection(trId);
                                    Intent corrective = new Intent(InspectionActivity.this, CorrectiveActionActivity.class);
                                    corrective.putExtra("trId",trId);
                                    startActivityForResult(corrective, 201);
                                }
                            }
                        }
                        // Every branch, including ones that only show an alert, reports the click
                        // as handled.
                        return true;
                    }
                });
            }
        });
    }

    /**
     * Information dialog with a green icon. It can only be closed with its button because cancel
     * is turned off.
     */
    private void alertInfo(String message) {
        new MaterialAlertDialogBuilder(this)
                .setIcon(R.drawable.ic_info_green)
                .setTitle(R.string.information)
                .setMessage(message).setCancelable(false)
                .setPositiveButton(getString(R.string.back), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
    }

    /**
     * Hides a row without deleting it: the stored record gets archive "1", is written back, and
     * the row is removed from the adapter at the given position.
     */
    private void archiveInspection(String rowId, int position) {
        InspectionDB inspectionDB = new InspectionDB(InspectionActivity.this);
        Amrit_Inspection inspection = inspectionDB.getUpload(rowId);
        inspection.setArchive("1");
        inspectionDB.update(inspection);
        inspectionAdapter.removeItem(position);
        Toast.makeText(InspectionActivity.this,R.string.done,Toast.LENGTH_SHORT).show();
    }

    // ----------------------------Sorting list based on date
    private void sortByDate() {
        // Newest first. A new formatter is built per comparison, and dates must match "dd-MMM-yyyy
        // hh:mm a" with English month names.
        Collections.sort(mlist, new Comparator<Amrit_Inspection>() {
            @SuppressLint("SimpleDateFormat")
            public int compare(Amrit_Inspection a1, Amrit_Inspection a2) {
                String date1 = a1.getInspection_date();
                String date2 = a2.getInspection_date();
                SimpleDateFormat formatter = new SimpleDateFormat("dd-MMM-yyyy hh:mm a", Locale.ENGLISH);
                try {
                    Date d1 = formatter.parse(date1);
                    Date d2 = formatter.parse(date2);
                    return (d2.compareTo(d1));
                } catch (Exception e) {
                    // If either date fails to parse, the raw strings are compared in reverse, so
                    // rows with unparseable dates are still ordered consistently against each
                    // other.
                    return (date2.compareTo(date1));
                }
            }
        });
    }
    // ----------------------------Sorting list based on report number
    private void sortByReport() {
        Collections.sort(mlist, new Comparator<Amrit_Inspection>() {
            public int compare(Amrit_Inspection a1, Amrit_Inspection a2) {
                String name1 = a1.getReport_number();
                String name2 = a2.getReport_number();
                // Arguments are swapped, so report numbers sort descending: "R10" comes before
                // "R9".
                return naturalCompare(name2, name1, true);
            }
        });
    }
    // ----------------------------Sorting list based on serial no
    private void sortBySerialNo() {
        Collections.sort(mlist, new Comparator<Amrit_Inspection>() {
            public int compare(Amrit_Inspection a1, Amrit_Inspection a2) {
                String serial_no1 = a1.getVehicle_number();
                String serial_no2 = a2.getVehicle_number();
                // Arguments in natural order, so serial numbers sort ascending: "V2" comes before
                // "V10".
                return naturalCompare(serial_no1,serial_no2,true);
            }
        });
    }

    /**
     * Runs for every request code and result, including cancellations, so any return from a
     * launched screen reloads the list from the database in date order.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        initListView(1);
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Uploads the local PDF for a row as multipart data. The in-memory record gets a new file name
     * and download URL, and they are saved in both callbacks together with the upload flag.
     */
    private void uploadReport(int position) {
        progress_dialog.show();
        String rowId =inspectionAdapter.getItem(position).getmId();
        String pdf_full_path =inspectionAdapter.getItem(position).getPdf_file_path();
        String account_id =inspectionAdapter.getItem(position).getAccount_id();
        String report_number = inspectionAdapter.getItem(position).getReport_number();
        // Unix time in seconds, added so repeated uploads of the same report get different names.
        String tsLong = Long.toString(System.currentTimeMillis()/1000);
        // Keeps only letters, digits, dots and commas of the report number. Example: "RPT-12/A"
        // becomes "RPT12A" followed by "_" and the seconds value.
        String pdf_name = report_number.replaceAll("[^.,a-zA-Z0-9]","")+"_"+tsLong;
        // Strips "@" and "." from the account id to make the server folder name. Example: "a.b@c"
        // becomes "abc".
        String folderPath = account_id.replaceAll("[@.]","");
        String pdf_download_url = "https://app-host.example/upload/report/"+folderPath+"/"+pdf_name+".pdf";
        InspectionDB inspectionDB = new InspectionDB(InspectionActivity.this);
        // The record is read fresh from the database by row id, so the saved copy carries the
        // latest stored fields plus the new name and URL.
        Amrit_Inspection inspection = inspectionDB.getUpload(rowId);
        inspection.setPdf_name(pdf_name);
        inspection.setPdf_url(pdf_download_url);

        HVIApiClient.ApiInterface apiService = HVIApiClient.getClient().create(HVIApiClient.ApiInterface.class);
        File file = new File(pdf_full_path);
        RequestBody requestBody = RequestBody.create(MediaType.parse("image"), file);

        // The same folder and name sent as form fields are also used to build the download URL
        // stored above.
        apiService.inspectionPDFupload(
                MultipartBody.Part.createFormData("pdf", file.getName(), requestBody),
                RequestBody.create(MultipartBody.FORM, folderPath),
                RequestBody.create(MultipartBody.FORM, pdf_name)
        ).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // Only a successful response marks the report as uploaded. An HTTP error status
                // or a transport failure in onFailure leaves it at "0".
                if (!response.isSuccessful()) {
                    onFailure(call, null);
                    return;
                }
                // The upload flag goes to "1" only here. The list is then reloaded so the row
                // shows the new status and the upload menu item hides.
                inspection.setUploaded("1");
                new InspectionDB(InspectionActivity.this).update(inspection);
                initListView(1);
                progress_dialog.dismiss();
            }
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // Also reached from onResponse with a null throwable for HTTP error statuses. The
                // generated name and URL are still written, with the flag kept at "0".
                inspection.setUploaded("0");
                new InspectionDB(InspectionActivity.this).update(inspection);
                alertDialog(getString(R.string.failed),getString(R.string.uploading_failed));
                progress_dialog.dismiss();
            }
        });
    }

    /**
     * Downloads a PDF into the "InspectionPDF" directory and, once the file is written, opens
     * CorrectiveActionActivity with the inspection id and the local path.
     */
    public void downloadPDF(String url, String pdf_name, String trId) {
        // The file path is the directory's string form followed directly by pdf_name and ".pdf".
        final String newPDFPath = new MakeDirectory().getDirectory(this,"InspectionPDF").toString()+pdf_name+".pdf";
        final File file = new File(newPDFPath);
        ServerAPI apiService = ServerAPI.retrofit.create(ServerAPI.class);
        Call<ResponseBody> call = apiService.downlload(url);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Try-with-resources closes both the stream and the body. A null body on an error
                // response raises a NullPointerException at bytes(), which is caught below.
                try (FileOutputStream fos = new FileOutputStream(file);
                     ResponseBody body = response.body()) {
                    // The whole body is read into memory before writing, so the file is written in
                    // one call.
                    fos.write(body.bytes());
                    Intent corrective = new Intent(InspectionActivity.this, CorrectiveActionActivity.class);
                    corrective.putExtra("trId",trId);
                    corrective.putExtra("pdf_local_path",file.getAbsolutePath());
                    startActivityForResult(corrective, 201);
                } catch (Exception e) {
                    // Any write or read failure shows the same "PDF not available" alert as a
                    // network failure.
                    alertDialog(getString(R.string.alert),getString(R.string.pdf_not_available));
                }
                progress_dialog.dismiss();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                alertDialog(getString(R.string.alert),getString(R.string.pdf_not_available));
                progress_dialog.dismiss();
            }
        });
    }

    // ---------------------------- Progress dialog for uploading
    private void progressStuff() {
        // Non-cancellable spinner with an "uploading" message. It is shown only by uploadReport
        // and dismissed in the network callbacks.
        progress_dialog=new ProgressDialog(this);
        progress_dialog.setMessage(getString(R.string.uploading)+"....");
        progress_dialog.setCancelable(false);
        progress_dialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.my_progress_indeterminate));
    }

    // ---------------------------- Function for showing pdf of report
    protected void showReport(String pdf_file_path) {
        // ---------------------------- To open pdf from storage
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        // As in onCreate, the policy is set before detection is added, so file URI exposure is not
        // detected. The URI below still comes from FileProvider under the
        // "com.sylanex.ifactory.provider" authority.
        StrictMode.setVmPolicy(builder.build());
        builder.detectFileUriExposure();
        if (pdf_file_path != null) {
            // The file path is turned into a content URI through FileProvider, and the viewer gets
            // temporary read permission on it through the flag below.
            Uri pdfUri = FileProvider.getUriForFile(this, "com.sylanex.ifactory.provider", new File(pdf_file_path));
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(pdfUri, "application/pdf");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // Raised when no installed app handles PDFs.
                alertDialog(getString(R.string.alert), getString(R.string.pdf_not_available));
            }
        } else {
            alertDialog(getString(R.string.alert), getString(R.string.pdfnotexist));
        }
    }

    /**
     * Shared error alert with the failure icon and a single dismiss button. Used for both warnings
     * and failures.
     */
    private void alertDialog(String title, String message) {
        new MaterialAlertDialogBuilder(this)
                .setTitle(title)
                .setMessage(message)
                .setIcon(R.drawable.ic_failed_alert).setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).show();
    }

    /**
     * Compares strings so that runs of digits are ordered by numeric value. A longer digit run
     * wins, and at equal length the first differing digit decides. Example: "a10" vs "a9": at
     * index 1 digits start and the difference is -8, but s1 still has a digit at index 2, so the
     * result is 1 and "a10" sorts after "a9". Null input is not handled.
     */
    public static int naturalCompare(String s1, String s2, boolean ignoreCase) {
        if (ignoreCase) {
            s1 = s1.toLowerCase();
            s2 = s2.toLowerCase();
        }

        final int cmpLen;
        int len1 = s1.length();
        int len2 = s2.length();
        // Only the common prefix is walked. The tail of the longer string is checked after the
        // loop.
        cmpLen = len1 < len2 ? len1: len2;
        /*
         * now set up a mixed comparison until either the characters don't match, or we come to the End of Input
         * in either string.
         */
        boolean inNumber = false;
        int result = 0;     // assume all chars up to now are equal
        // Variable result holds the first digit difference inside the current number run. It
        // decides only when both runs end at the same length. Example: "a12b" vs "a13b" gives -1
        // once the runs end at "b".
        for (int i = 0; i < cmpLen; i++) {
            char ic1 = s1.charAt(i);
            char ic2 = s2.charAt(i);
            boolean b1 = ic1 >= '0'&& ic1 <= '9';
            boolean b2 = ic2 >= '0'&& ic2 <= '9';

            // Inside a digit run, a digit on one side only means that side's number is longer, so
            // it is the larger one at once.
            if (inNumber) {
                if (b1 && b2) {
                    // compare two numbers:
                    if (result == 0)    // no difference so far, make this the decider:
                        result = ic1 - ic2;
                } else if (b1)
                    return 1;  // number in s1 is longer  =>  s1 > s2
                else if (b2)
                    return -1; // number in s2 is longer  =>  s1 < s2
                else {
                    // both are characters
                    if (result != 0)        // a previous comparison has already fixed it
                        return result;
                    else if (ic1 != ic2)
                        return ic1 - ic2;
                    else // no difference so far, reset to char mode:
                        inNumber = false;
                }
            } else {
                // compare when only chars were seen
                if (b1 && b2) {
                    // A shared digit starts a number run. Its difference is recorded but not
                    // returned yet, because a longer run on either side must win.
                    inNumber = true;
                    // no previous result, make this the deciding factor
                    if (result == 0) result = ic1 - ic2;
                } else if (ic1 != ic2)
                    return ic1 - ic2;
            }
        }
        // Without an open number run, all common characters were equal, so the shorter string
        // comes first.
        if (!inNumber)
            return len1 - len2; // shorter string comes first
        // as soon as we have a difference in the number of digits, that is the decider.
        if (len1 > len2) {
            // If the longer string continues with a digit, its number is longer and therefore
            // greater.
            if (s1.charAt(len2) >= '0'&& s1.charAt(len2) <= '9')
                return 1;
        } else if (len2 > len1) {
            if (s2.charAt(len1) >= '0'&& s2.charAt(len1) <= '9')
                return -1;
        }
        // Equal-length numbers fall back to the stored digit difference. Otherwise length decides.
        return result != 0 ? result : len1 - len2;
    }
    //---------------------------- Automatic Synchronization-----------------------------//
    private void syncData() {
        // Syncing starts only when a network is reported. Otherwise the local list from
        // initListView stays and an info dialog explains why.
        if (new NetworkCheck(this).isNetworkAvailable()) {
            final ProgressDialog ringProgressDialog = ProgressDialog.show(this, getResources().getString(R.string.pleaseWait), getString(R.string.cloudsync), true);
            syncDialog = ringProgressDialog;
            ringProgressDialog.setCancelable(false);
            ringProgressDialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.my_progress_indeterminate));
            ringProgressDialog.show();
            InspectionDB inspectionDB = new InspectionDB(InspectionActivity.this);
            // Each database sync returns its executor. isTerminated is true only once an executor
            // has been shut down and its tasks have finished, so each sync must shut its executor
            // down or the polling below never ends.
            final ExecutorService inspectionSync = inspectionDB.inspectionSync();
            TaskDB taskDB = new TaskDB(InspectionActivity.this);
            final ExecutorService taskSync = taskDB.taskSync();
            AssignFormDB assignFormDB = new AssignFormDB(InspectionActivity.this);
            final ExecutorService formSync = assignFormDB.assignFormSync();
            // The timer runs again every 2 seconds until the three sync calls above have finished,
            // and the list is then reloaded. The reload is skipped if the dialog is no longer
            // showing.
            syncTimer = new CountDownTimer(2000, 1000) {
                public void onTick(long millisUntilFinished) {
                }
                public void onFinish() {
                    // The check repeats every two seconds. The spinner stays up and the list is
                    // not reloaded until all three executors report terminated.
                    if (!inspectionSync.isTerminated() || !taskSync.isTerminated() || !formSync.isTerminated()) {
                        start();
                    } else if (ringProgressDialog.isShowing()) {
                        ringProgressDialog.dismiss();
                        initListView(1);
                    }
                }
            }.start();
        } else {
            // Offline case: only an explanatory dialog is shown. No sync runs and the list is not
            // reloaded.
            MaterialAlertDialogBuilder alertDialogBuilder = new MaterialAlertDialogBuilder(this);
            // set message of alert dialog
            alertDialogBuilder.setMessage(R.string.internet_connection_info);
            alertDialogBuilder.setTitle(R.string.no_internet_connection);
            alertDialogBuilder.setIcon(R.drawable.ic_failed_alert);
            // on pressing ok button
            alertDialogBuilder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            //Showing the alert dialog
            alertDialogBuilder.show();
        }
    }
}
