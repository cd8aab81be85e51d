/*
 * Lists daily inspection reports from the local DailyDB in a RecyclerView and lets the user open,
 * edit, submit, view, upload or delete each one. onCreateView sets up the views and the progress
 * dialog, then initListView loads and sorts the list and attaches both click listeners. A status
 * click either blocks editing or goes through dayAlert to StartDailyInspectionActivity, while an
 * item click opens a popup menu that leads to FinalReportSubmit, the PDF viewer, uploadReport or a
 * delete. Every activity started here uses request code 201, and onActivityResult reloads the list
 * by date, so edits made elsewhere show up on return.
 */
package com.sylanex.ifactory.daily_inspection;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.sylanex.ifactory.R;
import com.sylanex.ifactory.database.DailyDB;
import com.sylanex.ifactory.util.NetworkCheck;
import com.sylanex.ifactory.util.SharedValue;
import com.sylanex.ifactory.util.retrofit_class.ApiInterface;
import com.sylanex.ifactory.util.retrofit_class.RetrofitApiClient;

import java.io.File;
import java.lang.reflect.Method;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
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

public class FragmentRunning extends Fragment {
    /**
     * Rows loaded by the last initListView call, sorted in place by the sort methods; it is
     * replaced on every reload.
     */
    List<HVI_DailyInspection> mlist;
    RecyclerView dailyListView;
    DailyInspectionAdapter dailyAdapter;
    TextView emptyText;
    String userEmail;
    private ProgressDialog progress_dialog;
    private View rootView;
    SharedValue shared;
    /**
     * Set from the checklist id of the row whose status was last tapped; being public static, the
     * value outlives this fragment instance and any class can read it.
     */
    public static String group_id = "";
    public static String group_name = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.daily_list, container, false);
        shared = new SharedValue(getActivity());
        userEmail = shared.getValue("userEmail", null);
        dailyListView = rootView.findViewById(R.id.recyclerView);
        emptyText = rootView.findViewById(R.id.empty);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        dailyListView.setLayoutManager(layoutManager);
        // The progress dialog must exist before uploadReport can run, so it is built here before
        // the list and its menu become usable.
        progressStuff();
        initListView(1);

        return rootView;
    }

    /**
     * Reloads rows from DailyDB and rebuilds the adapter; sortMode picks the sort: 1 by date, 2 by
     * report number, 3 by vehicle number, and any other value keeps the database order.
     */
    public void initListView(int sortMode) {

        DailyDB db = new DailyDB(getActivity());
        String sync_data = getActivity().getIntent().getStringExtra("sync_data");
        // When the host activity was started with the extra sync_data equal to "sync_data", only
        // reports not yet uploaded are shown; otherwise the running report list is loaded.
        if (sync_data != null && sync_data.equals("sync_data")) {
            mlist = db.getNotUploadedList();
        } else {
            mlist = db.getdailyRunningReport();
        }

        dailyAdapter = new DailyInspectionAdapter(getActivity(), mlist);
        dailyListView.setAdapter(dailyAdapter);
        if (mlist.size() == 0) {
            emptyText.setVisibility(View.VISIBLE);
        } else {
            emptyText.setVisibility(View.GONE);
        }
        // The sort runs after the adapter was set and works on mlist in place.
        if (sortMode == 1) {
            sortByDate();
        } else if (sortMode == 2) {
            sortByReport();
        }
        if (sortMode == 3) {
            sortByVehicle();
        }
        setListViewListener();
    }

    /**
     * Installs two listeners: the status listener controls whether a report may still be edited,
     * and the item listener opens the action popup for that row.
     */
    private void setListViewListener() {
        dailyAdapter.setStatusClickListener(new DailyInspectionAdapter.StatusClickListener() {
            @Override
            public void onClick(View view, int position) {

                // All row values are read at click time through the adapter's position, so they
                // match the row as currently displayed.
                String id = dailyAdapter.getItem(position).getmId();
                String submited = dailyAdapter.getItem(position).getSubmited();
                group_id = dailyAdapter.getItem(position).getChecklist_id();
                String created_date = dailyAdapter.getItem(position).getCreated_date();
                Calendar today = Calendar.getInstance();
                today.setTime(today.getTime());
                // Moves the calendar back seven days; a report created before that moment is
                // blocked. For example, a report created eight days ago is older than d7days and
                // gets the alert, while one created six days ago goes on to the submitted check.
                today.add(Calendar.DAY_OF_YEAR, -7);
                Date d7days = today.getTime();
                SimpleDateFormat df = new SimpleDateFormat("dd-MMM-yyyy hh:mm a", Locale.ENGLISH);
                try {
                    // A null created_date skips every branch, so the tap does nothing.
                    if (created_date != null) {
                        Date created_dates = df.parse(created_date);
                        if (d7days.after(created_dates)
                        ) {

                            android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(getActivity());
                            builder.setMessage(R.string.final_report_has_been_submitted);
                            builder.setIcon(R.drawable.ic_failed_alert);
                            builder.setTitle(R.string.alert);
                            builder.setPositiveButton(getActivity().getString(R.string.ok), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            builder.show();

                        } else {
                            // Editing is allowed only when submited is null or anything other than
                            // "1"; in that case the DailyInspectionDB table is cleared before
                            // dayAlert opens the editor.
                            if (submited != null) {
                                if (submited.equalsIgnoreCase("1")
                                ) {
                                    android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(getActivity());
                                    builder.setMessage(R.string.final_report_has_been_submitted);
                                    builder.setIcon(R.drawable.ic_failed_alert);
                                    builder.setTitle(R.string.alert);
                                    builder.setPositiveButton(getActivity().getString(R.string.ok), new DialogInterface.OnClickListener() {
                                        @Override

                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }

                                    });
                                    builder.show();

                                } else {
                                    new DailyInspectionDB(getActivity()).deleteTable();
                                    dayAlert(id);
                                }
                            } else {
                                new DailyInspectionDB(getActivity()).deleteTable();
                                dayAlert(id);
                            }

                        }
                    }

                } catch (ParseException e) {
                    // Parse failures and any other exception end the tap silently apart from the
                    // stack trace, with no dialog shown.
                    e.printStackTrace();
                } catch (Exception e) {
                }
            }
        });

        dailyAdapter.setClickListener(new DailyInspectionAdapter.ItemClickListener() {

            @Override
            public void onClick(View view, final int position) {

                // admin is read on each tap, so a changed role affects the next menu opened.
                SharedValue sharedValue = new SharedValue(getActivity());

                String admin = sharedValue.getValue("admin", "");
                PopupMenu popup = new PopupMenu(getActivity(), view);

                // Show icons in the popup menu through the hidden menu method
                try {
                    // Looks up setOptionalIconsVisible on the menu's runtime class by reflection;
                    // if the lookup or the call fails, only the stack trace is printed and the
                    // menu still opens, without icons.
                    Method method = popup.getMenu().getClass().getDeclaredMethod("setOptionalIconsVisible", boolean.class);
                    method.setAccessible(true);
                    method.invoke(popup.getMenu(), true);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                popup.getMenuInflater().inflate(R.menu.daily_action_menu, popup.getMenu());
                popup.show();
                Menu menu = popup.getMenu();
                final MenuItem submitReport = menu.findItem(R.id.item1);
                final MenuItem pdf = menu.findItem(R.id.item2);
                MenuItem sync = menu.findItem(R.id.item3);
                final MenuItem delete = menu.findItem(R.id.item4);
                // In sync mode only the sync entry stays visible; an employee never sees delete, a
                // submitted report hides submitReport, and an uploaded report hides sync.
                String sync_data = getActivity().getIntent().getStringExtra("sync_data");
                if (sync_data != null && sync_data.equals("sync_data")) {
                    submitReport.setVisible(false);
                    pdf.setVisible(false);
                    delete.setVisible(false);
                }
                if (admin.equalsIgnoreCase("employee")) {
                    delete.setVisible(false);
                }
                String submited = dailyAdapter.getItem(position).getSubmited();
                if (submited != null && submited.equalsIgnoreCase("1")) {
                    submitReport.setVisible(false);
                }
                String isSync = dailyAdapter.getItem(position).getUploaded();
                if (isSync != null && isSync.equals("1")) {
                    sync.setVisible(false);
                }
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem it) {

                        // Items are told apart by their order value from daily_action_menu, not by
                        // id: 1 submits the final report, 2 shows the PDF, 3 uploads and 4
                        // deletes.
                        final String id = dailyAdapter.getItem(position).getmId();
                        if (it.getOrder() == 1) {

                            Intent final_report_intent = new Intent(new Intent(getActivity(), FinalReportSubmit.class));
                            final_report_intent.putExtra("id", id);
                            startActivityForResult(final_report_intent, 201);

                        } else if (it.getOrder() == 2) {
                            // The PDF is looked for first as a local file, then as the stored
                            // remote path, which is opened in a Custom Tab only when it is longer
                            // than 12 characters; otherwise an alert says no PDF is available.
                            String file_path = dailyAdapter.getItem(position).getFile_path();
                            String blob_path = dailyAdapter.getItem(position).getBlob_path();
                            if (file_path != null) {
                                if (new File(file_path).exists()) {
                                    showReport(file_path);
                                } else if (blob_path != null && blob_path.length() > 12) {
                                    CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                                    builder.setToolbarColor(ContextCompat.getColor(getActivity(), R.color.colorAccent));
                                    builder.addDefaultShareMenuItem();
                                    CustomTabsIntent customTabsIntent = builder.build();
                                    customTabsIntent.launchUrl(getActivity(), Uri.parse(blob_path));

                                } else {
                                    alertDialog(getString(R.string.alert), getString(R.string.pdf_not_available));
                                }

                            } else {
                                if (blob_path != null && blob_path.length() > 12) {
                                    CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                                    builder.setToolbarColor(ContextCompat.getColor(getActivity(), R.color.colorAccent));
                                    builder.addDefaultShareMenuItem();
                                    CustomTabsIntent customTabsIntent = builder.build();
                                    customTabsIntent.launchUrl(getActivity(), Uri.parse(blob_path));
                                } else {
                                    alertDialog(getString(R.string.alert), getString(R.string.pdf_not_available));
                                }
                            }
                        } else if (it.getOrder() == 4) {

                            new MaterialAlertDialogBuilder(getActivity())
                                    .setTitle(R.string.alert)
                                    .setMessage(R.string.delete_confirm)
                                    .setIcon(R.drawable.ic_failed_alert)
                                    .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            // The row is removed from the adapter first and then
                                            // from DailyDB by the id captured when the menu item
                                            // was chosen.
                                            dailyAdapter.removeItem(position);

                                            new DailyDB(getActivity()).delete(id);
                                            Toast.makeText(getActivity(), R.string.deleted, Toast.LENGTH_SHORT).show();
                                        }
                                    })
                                    .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                        }
                                    })
                                    .show();

                        } else if (it.getOrder() == 3) {
                            // Only an uploaded value of exactly "0" starts an upload; null or any
                            // other value is reported as already uploaded, and a slow or missing
                            // connection shows the failure alert instead.
                            final String isSync = dailyAdapter.getItem(position).getUploaded();
                            if (isSync != null && isSync.equals("0")) {
                                NetworkCheck networkCheck = new NetworkCheck(getActivity());
                                if (networkCheck.isConnectedFast()) {
                                    uploadReport(position);
                                } else {
                                    alertDialog(getString(R.string.failed), getString(R.string.uploading_failed));
                                }
                            } else {
                                alertDialog(getString(R.string.alert), getString(R.string.report_already_uploaded));
                            }
                        }

                        return true;
                    }
                });

            }
        });

    }

    /**
     * Fetches the report by mid and opens StartDailyInspectionActivity in update mode; when
     * today's weekday is already recorded for it, a dialog first asks the user to confirm. An
     * empty result does nothing.
     */
    private void dayAlert(String mid) {
        DailyDB insDB = new DailyDB(getActivity());
        List<HVI_DailyInspection> listdata = insDB.getDailyDataByID(mid);
        if (listdata.size() > 0) {
            // daily_day holds weekday numbers joined by one or more '^' characters, so a value
            // such as "1^^3" gives the list "1" and "3".
            List<String> daylist = Arrays.asList(listdata.get(0).getDaily_day().split("\\^+"));
            Calendar cal = Calendar.getInstance();
            String dayOfTheWeek = cal.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.ENGLISH);

            // Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting 1
            // gives 0 for Sunday up to 6 for Saturday. On a Monday this looks for "1", and the
            // dialog shows the English day name.
            if (daylist.contains("" + (cal.get(Calendar.DAY_OF_WEEK) - 1))) {
                android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(getActivity());
                builder.setMessage(dayOfTheWeek + " " + getActivity().getString(R.string.inspection_has_been_done_already));
                builder.setIcon(R.drawable.ic_failed_alert);
                builder.setTitle(R.string.alert);
                builder.setPositiveButton(getActivity().getString(R.string.proceed), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Proceeding clears the DailyInspectionDB table again before the editor
                        // opens, just as the status listener does before calling this method.
                        new DailyInspectionDB(getActivity()).deleteTable();
                        Intent start_daily_insp = new Intent(new Intent(getActivity(), StartDailyInspectionActivity.class));
                        start_daily_insp.putExtra("update", "update");
                        start_daily_insp.putExtra("id", mid);
                        startActivityForResult(start_daily_insp, 201);

                    }
                });

                builder.setNegativeButton(getActivity().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                    }
                });
                builder.show();
            } else {
                Intent start_daily_insp = new Intent(new Intent(getActivity(), StartDailyInspectionActivity.class));
                start_daily_insp.putExtra("update", "update");
                start_daily_insp.putExtra("id", mid);
                startActivityForResult(start_daily_insp, 201);
            }

        }
    }

    /**
     * Does nothing until initListView has created the adapter; when before is larger than
     * count the adapter data is reset before the filter runs on cs.
     */
    public void searchList(CharSequence cs, int count, int before) {
        if (dailyAdapter != null) {
            if (count < before) {
                dailyAdapter.resetData();

            }
            dailyAdapter.getFilter().filter(cs);
        }
    }

    /**
     * Orders mlist newest first, because date2 is compared to date1; if either value fails to
     * parse with the pattern, the raw strings are compared in reverse order instead.
     */
    public void sortByDate() {
        Collections.sort(mlist, new Comparator<HVI_DailyInspection>() {
            @Override
            public int compare(HVI_DailyInspection a1, HVI_DailyInspection a2) {

                String cd1 = a1.getCreated_date();//04-APR-2019 02:45 PM
                String cd2 = a2.getCreated_date();
                try {
                    DateFormat df = new SimpleDateFormat("dd-MMM-yyyy hh:mm a", Locale.ENGLISH);
                    Log.i("avd", cd1 + "-" + cd2);

                    Date date1 = df.parse(cd1);
                    Date date2 = df.parse(cd2);
                    return date2.compareTo(date1);
                } catch (ParseException e) {
                    return cd2.compareTo(cd1);
                }
            }
        });

    }

    /**
     * Sorts by report number in ascending natural order, ignoring case, so "R2" comes before
     * "R10".
     */
    public void sortByReport() {
        Collections.sort(mlist, new Comparator<HVI_DailyInspection>() {
            @Override
            public int compare(HVI_DailyInspection a1, HVI_DailyInspection a2) {

                String report_number1 = a1.getReport_number();
                String report_number2 = a2.getReport_number();
                return naturalCompare(report_number1, report_number2, true);
            }
        });

    }

    /**
     * Same natural, case-insensitive ascending order, applied to vehicle numbers.
     */
    public void sortByVehicle() {
        Collections.sort(mlist, new Comparator<HVI_DailyInspection>() {
            @Override
            public int compare(HVI_DailyInspection a1, HVI_DailyInspection a2) {

                String vehicle_number1 = a1.getVehicle_number();
                String vehicle_number2 = a2.getVehicle_number();

                return naturalCompare(vehicle_number1, vehicle_number2, true);

            }
        });

    }

    /**
     * Sends the row's local PDF as a multipart request and records the result in DailyDB; the blob
     * name and path are set on a fresh model copy only after a successful response.
     */
    private void uploadReport(final int position) {
        progress_dialog.show();
        String mId = dailyAdapter.getItem(position).getmId();
        String file_path = dailyAdapter.getItem(position).getFile_path();
        String email = dailyAdapter.getItem(position).getUser_email();
        // The blob name is the report number followed by the epoch seconds; for report "R5" at
        // 1234567 ms this gives "R51234".
        final String blob_name = dailyAdapter.getItem(position).getReport_number() + Long.toString(System.currentTimeMillis() / 1000);
        // user_folder is the row's email with every '@' and '.' removed, and it serves as both a URL
        // path segment and the userID form field.
        String user_folder = email.replaceAll("[@.]", "");
        final String url = "https://app.example/upload/daily/" + user_folder + "/" + blob_name + ".pdf";
        HVI_DailyInspection hviModel = new DailyDB(getActivity()).getDailyDataByIDModel(mId);
        // The callbacks record the result through the application context, which outlives this
        // screen; when the fragment has left its activity by then, they skip the list and dialogs.
        final Context appContext = getActivity().getApplicationContext();
        ApiInterface apiService = RetrofitApiClient.getClient().create(ApiInterface.class);
        File pdffile = new File(file_path);
        RequestBody file = RequestBody.create(MediaType.parse("image"), pdffile);
        MultipartBody.Part fileLoad = MultipartBody.Part.createFormData("pdf", pdffile.getName(), file);
        RequestBody userID = RequestBody.create(MultipartBody.FORM, user_folder);
        RequestBody fileName = RequestBody.create(MultipartBody.FORM, blob_name);
        Call<String> fileUpload = apiService.dailyPDFupload(fileLoad, userID, fileName);
        // Retrofit delivers these callbacks asynchronously; the progress dialog, which cannot be
        // cancelled, stays up until one of them dismisses it.
        fileUpload.enqueue(new Callback<String>() {

            @Override
            public void onResponse(Call<String> call, Response<String> response) {

                // Only a success status marks the report uploaded, saves the new blob fields and
                // reloads the list by date.
                if (!response.isSuccessful()) {
                    onFailure(call, null);
                    return;
                }
                hviModel.setBlob_name(blob_name);
                hviModel.setBlob_path(url);
                hviModel.setUploaded("1");
                new DailyDB(appContext).update(hviModel);
                if (!isAdded()) {
                    return;
                }
                initListView(1);
                progress_dialog.dismiss();
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // On a failure or an error status the report stays marked "0" with its old blob
                // name and path.
                hviModel.setUploaded("0");
                new DailyDB(appContext).update(hviModel);
                if (!isAdded()) {
                    return;
                }
                alertDialog(getString(R.string.failed), getString(R.string.uploading_failed));
                progress_dialog.dismiss();
            }
        });
    }

    protected void showReport(String file_path) {
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            builder.detectFileUriExposure();
        }
        if (file_path != null) {
            Intent intentViewFile = new Intent(Intent.ACTION_VIEW);
            intentViewFile.setDataAndType(Uri.fromFile(new File(file_path)), "application/pdf");
            intentViewFile.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            PackageManager packageManager = getActivity().getPackageManager();
            // The list of matching activities is computed but not used; startActivity runs either
            // way.
            packageManager.queryIntentActivities(intentViewFile, PackageManager.MATCH_DEFAULT_ONLY);

            try {
                startActivity(intentViewFile);
            } catch (ActivityNotFoundException e) {
                alertDialog(getString(R.string.alert), getString(R.string.pdf_not_available));
            }
        } else {
            alertDialog(getString(R.string.alert), getString(R.string.pdfnotexist));
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Every request and result code, including a cancelled activity, triggers a full reload
        // sorted by date.
        initListView(1);
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * A single-button alert with the failure icon, used for PDF, upload and sync messages.
     */
    private void alertDialog(String title, String message) {

        new MaterialAlertDialogBuilder(getActivity())
                .setTitle(title)
                .setMessage(message)
                .setIcon(R.drawable.ic_failed_alert)
                .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();

    }

    private void progressStuff() {
        progress_dialog = new ProgressDialog(getActivity());
        progress_dialog.setMessage(getString(R.string.uploading) + "....");
        progress_dialog.setCancelable(false);
        // The indeterminate drawable comes from app resources, and the dialog is only shown by
        // uploadReport.
        progress_dialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.my_progress_indeterminate));
    }

    // Compares strings so that embedded digit runs are ordered by numeric value
    public static int naturalCompare(String a, String b, boolean ignoreCase) {
        // Lowercasing happens before comparing, so with ignoreCase a null argument throws
        // NullPointerException.
        if (ignoreCase) {
            a = a.toLowerCase();
            b = b.toLowerCase();
        }
        int lengthA = a.length();
        int lengthB = b.length();
        int minLength = Math.min(lengthA, lengthB);
        boolean inNumber = false;
        int numberResult = 0;
        for (int index = 0; index < minLength; index++) {
            char ca = a.charAt(index);
            char cb = b.charAt(index);
            boolean digitA = ca >= '0' && ca <= '9';
            boolean digitB = cb >= '0' && cb <= '9';
            // While inside a digit run, numberResult keeps the first differing digit and the run
            // lengths decide first. "a12" against "a13" keeps 0 at '1'/'1', then gets -1 at
            // '2'/'3', and that is returned at the end.
            if (inNumber) {
                if (digitA && digitB) {
                    //both still in the number, keep the first differing digit
                    if (numberResult == 0)
                        numberResult = ca - cb;
                } else {
                    //the longer number is the bigger one
                    if (digitA)
                        return 1;
                    // A run that stops first belongs to the shorter and so smaller number; only
                    // after equal lengths does the first differing digit decide.
                    if (digitB)
                        return -1;
                    if (numberResult != 0)
                        return numberResult;
                    if (ca != cb)
                        return ca - cb;
                    // Reaching this point means the runs were equal in length and digits with the
                    // same following character, so numberResult is still 0 and the next run starts
                    // from a clean value.
                    inNumber = false;
                }
            } else if (digitA && digitB) {
                //start of a number in both strings
                if (numberResult == 0)
                    numberResult = ca - cb;
                inNumber = true;
            } else if (ca != cb) {
                return ca - cb;
            }
        }
        if (inNumber) {
            // One string ends inside a run while the other keeps digits, so the longer number
            // wins. For "a2" against "a10", '2' against '1' sets numberResult to 1, but b
            // continues with '0' at index 2, so the result is -1 and "a2" sorts first.
            if (lengthA > lengthB && a.charAt(lengthB) >= '0' && a.charAt(lengthB) <= '9')
                return 1;
            if (lengthB > lengthA && b.charAt(lengthA) >= '0' && b.charAt(lengthA) <= '9')
                return -1;
            if (numberResult != 0)
                return numberResult;
        }
        // With no difference in the shared prefix, the shorter string sorts first; for example
        // "ab" against "abc" gives -1.
        return lengthA - lengthB;
    }
}
