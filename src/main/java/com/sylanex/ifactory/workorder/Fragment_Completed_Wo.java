/*
 * Shows the completed work orders from WorkOrderDB in a RecyclerView and lets the user act on each
 * row through a popup menu. onCreateView prepares the upload progress dialog and the list.
 * initListView is the one place that reloads rows from the database, wraps them in a new
 * WorkorderAdapter, sorts them and attaches the click listener again; it runs on first display,
 * after a launched screen returns and after an upload gets a response. Menu actions open other
 * screens or the PDF report, or change a row in WorkOrderDB and mirror that change in the adapter.
 * Uploads send the local PDF as a multipart request through Retrofit and record the outcome in the
 * row's uploaded flag.
 */
package com.sylanex.ifactory.workorder;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.textfield.TextInputLayout;
import com.sylanex.ifactory.R;
import com.sylanex.ifactory.database.WorkOrderDB;
import com.sylanex.ifactory.util.NetworkCheck;
import com.sylanex.ifactory.util.SharedValue;
import com.sylanex.ifactory.util.retrofit_class.ApiInterface;
import com.sylanex.ifactory.util.retrofit_class.RetrofitApiClient;
import com.sylanex.ifactory.workorder.worker_dashboard.WorkOrderView;

import java.io.File;
import java.lang.reflect.Method;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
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

public class Fragment_Completed_Wo extends Fragment {
    private View rootView;
    SharedValue shared;
    /**
     * Replaced on every initListView call, so the click handlers read this field when they run
     * rather than holding one adapter instance.
     */
    WorkorderAdapter historyAdapter;
    /**
     * The same list object handed to the adapter; the sort methods reorder it in place.
     */
    List<Amrit_Workorder> mWoList;
    RecyclerView historyListView;
    private ProgressDialog progress_dialog;
    String userEmail;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view must be inflated before the RecyclerView lookup below, and the progress dialog
        // must exist before any upload can call show() on it.
        rootView = inflater.inflate(R.layout.wo_running_fragment, container, false);
        shared = new SharedValue(getActivity());
        userEmail = shared.getValue("userEmail", null);
        progressStuff();

        historyListView = rootView.findViewById(R.id.mhistoryView);
        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        historyListView.setLayoutManager(manager);
        // Sort type 1 means newest-first by created date, the same order used whenever the list is
        // reloaded later.
        initListView(1);

        return rootView;
    }

    /**
     * Does nothing until initListView has built an adapter. When start is less than before, the
     * adapter's data is reset before the filter runs, so the filter works on the full set rather
     * than on earlier results.
     */
    public void searchList(CharSequence cs, int start, int before) {
        if (historyAdapter != null) {
            if (start < before)
                historyAdapter.resetData();
            historyAdapter.getFilter().filter(cs);
        }
    }

    /**
     * Each call reads the database again and builds a new adapter, so any row changes written to
     * WorkOrderDB show up. Sort type 2 orders by work order number and 3 by vehicle number, both
     * with naturalCompare. Any other value keeps the database order. The sort runs on mWoList
     * after setAdapter and no notify call follows.
     */
    public void initListView(int sort_type) {
        mWoList = new WorkOrderDB(getActivity()).getCompletedWorkorderList();
        historyAdapter = new WorkorderAdapter(getActivity(), mWoList, 3);
        historyListView.setAdapter(historyAdapter);
        if (sort_type == 1)
            sortByDate();
        else if (sort_type == 2)
            sortByWO();

        if (sort_type == 3)
            sortByVehicle();

        // The listener belongs to the adapter instance, so a new adapter has none until this runs
        // again.
        setListViewListener();
    }

    private void setListViewListener() {

        // Each tap builds and shows a new popup. Visibility rules are applied after show(), and
        // the chosen action is picked inside the menu listener.
        historyAdapter.setClickListener(new WorkorderAdapter.ItemClickListener() {
            @Override
            public void onClick(View view, final int position) {
                SharedValue sharedP = new SharedValue(getActivity());
                String admin = sharedP.getValue("admin", "");
                String uploaded = historyAdapter.getItem(position).getUploaded();
                String wo_status=historyAdapter.getItem(position).getWo_status();

                PopupMenu popupMenu = new PopupMenu(getActivity(), view);
                //to show the icons in the popup menu
                try {
                    Method method = popupMenu.getMenu().getClass().getDeclaredMethod("setOptionalIconsVisible", boolean.class);
                    method.setAccessible(true);
                    method.invoke(popupMenu.getMenu(), true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                MenuInflater popupMenuInflater = popupMenu.getMenuInflater();
                popupMenuInflater.inflate(R.menu.wo_action_menu, popupMenu.getMenu());
                popupMenu.show();
                Menu menu = popupMenu.getMenu();

                MenuItem nav_view = menu.findItem(R.id.item0);
                MenuItem nav_edit = menu.findItem(R.id.item1);
                MenuItem nav_pdf = menu.findItem(R.id.item2);
                MenuItem nav_archive = menu.findItem(R.id.item3);
                MenuItem nav_upload = menu.findItem(R.id.item4);
                MenuItem nav_delete= menu.findItem(R.id.item5);
                MenuItem nav_compleate= menu.findItem(R.id.item6);
                // When the host activity was started with the sync_data extra, only upload, and
                // complete when the status allows it, remain visible.
                String source =getActivity().getIntent().getStringExtra("sync_data");
                if(source!=null) {
                    if(source.equals("sync_data")) {
                        nav_view.setVisible(false);
                        nav_edit.setVisible(false);
                        nav_pdf.setVisible(false);
                        nav_archive.setVisible(false);
                        nav_delete.setVisible(false);
                    }
                }

                // The admin value comes from SharedValue; the "employee" role never sees delete.
                if(admin.equalsIgnoreCase("employee")){
                    nav_delete.setVisible(false);
                }
                // A null uploaded flag leaves the upload item visible.
                if (uploaded!=null){
                    if(uploaded.equals("1")){
                        nav_upload.setVisible(false);
                    }
                }

                // Item6 is shown only when the status is exactly "4"; every other status hides it.
                if (wo_status.equals("4"))
                    nav_compleate.setVisible(true);
                else
                    nav_compleate.setVisible(false);

                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(final MenuItem item) {
                        // Actions are chosen by the item's order value from the menu resource, not
                        // by its id. Order 0 opens the view screen, 1 the edit screen, 5 asks
                        // before deleting, 2 opens the PDF, 3 archives, 6 asks before closing and
                        // 4 uploads.
                        final String woId = historyAdapter.getItem(position).getmId();
                        if (item.getOrder() == 0) {
                            Intent resultIntent = new Intent(getActivity(), WorkOrderView.class);
                            resultIntent.putExtra("update", "update");
                            resultIntent.putExtra("wo_row_id", woId);
                            // Both screens use request code 209. onActivityResult reloads the list
                            // whatever code or result comes back.
                            startActivityForResult(resultIntent, 209);
                        } else if (item.getOrder() == 1) {
                            Intent resultIntent = new Intent(getActivity(), CreateWorkOrder.class);
                            resultIntent.putExtra("source", "update");
                            resultIntent.putExtra("wo_row_id", woId);
                            startActivityForResult(resultIntent, 209);

                        } else if (item.getOrder() == 5) {
                            new MaterialAlertDialogBuilder(getActivity())
                                    .setTitle(R.string.alert)
                                    .setMessage(R.string.delete_confirm)
                                    .setIcon(R.drawable.ic_failed_alert)
                                    .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Inside the confirm handler the id is read again from
                                            // the adapter at the same position. The row leaves the
                                            // adapter before its database record is deleted.
                                            final String woId = historyAdapter.getItem(position).getmId();
                                            historyAdapter.removeItem(position);
                                            new WorkOrderDB(getActivity()).delete(woId);
                                            Toast.makeText(getActivity(), R.string.deleted, Toast.LENGTH_SHORT).show();
                                        }
                                    })
                                    .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                        }
                                    }).show();

                        }else if (item.getOrder() == 2) {
                            String android_path = historyAdapter.getItem(position).getAndroid_path();
                            String pdf_url = historyAdapter.getItem(position).getPdf_url();
                            // A remote URL longer than 12 characters opens in a Custom Tab with
                            // the accent toolbar colour and a share item. Otherwise the local file
                            // at android_path is opened if it exists, and a missing path or file
                            // gives the same "not available" alert.
                            if (pdf_url != null && pdf_url.length() > 12) {
                                CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                                builder.setToolbarColor(ContextCompat.getColor(getActivity(), R.color.colorAccent));
                                builder.addDefaultShareMenuItem();
                                CustomTabsIntent customTabsIntent = builder.build();
                                customTabsIntent.launchUrl(getActivity(), Uri.parse(pdf_url));
                            } else {
                                if (android_path != null) {
                                    File file = new File(android_path);
                                    if (file.exists()) {
                                        showReport(android_path);
                                    } else {
                                        alertDialog(getString(R.string.alert), getString(R.string.pdf_not_available));

                                    }
                                }else
                                    alertDialog(getString(R.string.alert), getString(R.string.pdf_not_available));
                            }
                        } else if (item.getOrder() == 3) {
                            final String itemId = historyAdapter.getItem(position).getmId();
                            archiveWo(itemId,position);

                        } else if (item.getOrder() == 6) {
                            final String itemId = historyAdapter.getItem(position).getmId();
                          closedWo(itemId,position);

                        } else if (item.getOrder() == 4) {
                            // Uploading is offered only when the flag is exactly "0". A null flag
                            // or any other value gives the "already uploaded" alert. The flag was
                            // captured when the row was tapped, not when the menu item is chosen.
                            if (uploaded != null && uploaded.equals("0")) {
                                NetworkCheck networkCheck = new NetworkCheck(getActivity());
                                // A failed network check gives the upload-failed alert and no
                                // request is sent.
                                if (networkCheck.isConnectedFast()) {
                                    uploadReport(position);
                                }else
                                    alertDialog(getString(R.string.alert), getString(R.string.uploading_failed));
                            } else
                                alertDialog(getString(R.string.alert), getString(R.string.report_already_uploaded));
                        }
                        // Returning true marks every menu click as handled, including orders with
                        // no branch.
                        return true;
                    }
                });
            }
        });
    }

    private void showReport(String path) {
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            builder.detectFileUriExposure();
        }

        if (path != null) {
            // Opens the PDF through a file Uri with ACTION_VIEW and the PDF MIME type.
            // FLAG_ACTIVITY_NEW_TASK starts the viewer in its own task.
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(new File(path)), "application/pdf");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            PackageManager pm = getActivity().getPackageManager();
            pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                alertDialog(getString(R.string.alert), getString(R.string.pdf_not_available));
            }
        } else {
            alertDialog(getString(R.string.alert), getString(R.string.pdfnotexist));
        }


    }

    /**
     * Asks for confirmation first. On yes it loads the current row by id, sets status "7", saves
     * it and replaces the adapter item at the same position, so the row stays in the list.
     */
    private void closedWo(final String mid, final int position) {

        String wo_number = historyAdapter.getItem(position).getWo_number();

        new MaterialAlertDialogBuilder(getActivity())
                .setTitle("Close Workorder - " + wo_number)
                .setMessage("Do you want to close this workorder?")
                .setIcon(R.drawable.ic_info_green)
                .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Amrit_Workorder woData = new WorkOrderDB(getActivity()).getWoModelByID(mid);
                        woData.setWo_status("7");
                        new WorkOrderDB(getActivity()).update(woData);
                        historyAdapter.updateItem(position, woData);

                    }
                })
                .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).show();
    }

    /**
     * Runs with no confirmation. It sets the archive flag to "1" in the database and removes the
     * row from the adapter right away.
     */
    private void archiveWo(final String mid,int position) {
        Amrit_Workorder woData = new WorkOrderDB(getActivity()).getWoModelByID(mid);
        woData.setArchive("1");
        new WorkOrderDB(getActivity()).update(woData);
        historyAdapter.removeItem(position);
        Toast.makeText(getActivity(), R.string.done, Toast.LENGTH_SHORT).show();
    }

    /**
     * The progress dialog stays up until one of the two callbacks dismisses it, and it cannot be
     * cancelled in between.
     */
    private void uploadReport(int position) {

        progress_dialog.show();

        final String woId = historyAdapter.getItem(position).getmId();
        final String android_path = historyAdapter.getItem(position).getAndroid_path();
        final String master_email = historyAdapter.getItem(position).getAccount_id();
        final String wo_number = historyAdapter.getItem(position).getWo_number();
        String timestamp = Long.toString(System.currentTimeMillis() / 1000);
        // Strips every character except dots, commas, letters and digits. For example, vehicle
        // "TRK7", number "WO #12/A" and timestamp 1000 give the name "TRK7-WO12A_1000".
        String newString =wo_number.replaceAll("[^.,a-zA-Z0-9]", "");
        final String pdf_name = historyAdapter.getItem(position).getVehicle_number()+"-" +newString+"_" + timestamp;
        // Every '@' and '.' is removed, so the sender's email becomes one path segment in both the
        // URL and the email form field.
        final String newmail = master_email.replaceAll("[@.]", "");
        final String pdf_url = "https://uploads.example/upload/workorder/" + newmail + "/" + pdf_name + ".pdf";
        // The row is fetched again from the database here. It gets the new name and URL only
        // after a successful response, saved together with the uploaded flag.
        final Amrit_Workorder item = new WorkOrderDB(getActivity()).getUpload(woId);

        ApiInterface apiInterface = RetrofitApiClient.getClient().create(ApiInterface.class);
        File file = new File(android_path);
        RequestBody requestFile = RequestBody.create(MediaType.parse("image"), file);
        // The file goes in the multipart part named "pdf" under its own file name. The cleaned
        // email and the PDF name go as form fields.
        MultipartBody.Part multipartBody = MultipartBody.Part.createFormData("pdf", file.getName(), requestFile);
        RequestBody email = RequestBody.create(MultipartBody.FORM, newmail);
        RequestBody pdf_name_part = RequestBody.create(MultipartBody.FORM, pdf_name);
        Call<String> uploadRequest = apiInterface.workorderPDFupload(multipartBody, email, pdf_name_part);
        uploadRequest.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (!response.isSuccessful()) {
                    onFailure(call, null);
                    return;
                }
                item.setPdf_name(pdf_name);
                item.setPdf_url(pdf_url);
                item.setUploaded("1");
                new WorkOrderDB(getActivity()).update(item);
                initListView(1);
                progress_dialog.dismiss();

            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                item.setUploaded("0");
                new WorkOrderDB(getActivity()).update(item);
                alertDialog(getString(R.string.failed), getString(R.string.uploading_failed));
                progress_dialog.dismiss();
            }
        });

    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Reloads the whole list before passing the result on, so edits made in WorkOrderView or
        // CreateWorkOrder appear sorted by date.
        initListView(1);
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void progressStuff() {
        // Built once per view, with uploading text and a custom indeterminate drawable.
        // uploadReport reuses it.
        progress_dialog = new ProgressDialog(getActivity());
        progress_dialog.setMessage(getString(R.string.uploading) + "....");
        progress_dialog.setCancelable(false);
        progress_dialog.setIndeterminateDrawable(this.getResources().getDrawable(R.drawable.my_progress_indeterminate));
    }

    /**
     * Sorts newest first by parsing both dates with the "dd-MMM-yyyy hh:mm a" English pattern. If
     * either date fails to parse, it falls back to a reverse string comparison of the raw values.
     */
    public void sortByDate() {
        Collections.sort(mWoList, new Comparator<Amrit_Workorder>() {
            @Override
            public int compare(final Amrit_Workorder object1, final Amrit_Workorder object2) {
                String created_date = object1.getCreated_date();
                String created_date2 = object2.getCreated_date();
                try {
                    DateFormat df = new SimpleDateFormat("dd-MMM-yyyy hh:mm a", Locale.ENGLISH);
                    Date date1 = df.parse(created_date);
                    Date date2 = df.parse(created_date2);
                    return date2.compareTo(date1);
                } catch (ParseException e) {
                    return created_date2.compareTo(created_date);
                }
            }
        });
    }

    public void sortByWO() {
        Collections.sort(mWoList, new Comparator<Amrit_Workorder>() {
            @Override
            public int compare(final Amrit_Workorder object1, final Amrit_Workorder object2) {
                // Case-insensitive natural order, so "WO9" sorts before "WO10".
                return naturalCompare(object1.getWo_number(), object2.getWo_number(), true);
            }
        });
    }

    public void sortByVehicle() {
        Collections.sort(mWoList, new Comparator<Amrit_Workorder>() {
            @Override
            public int compare(final Amrit_Workorder object1, final Amrit_Workorder object2) {
                return naturalCompare(object1.getVehicle_number(), object2.getVehicle_number(), true);
            }
        });
    }

    /**
     * Shared alert with the failure icon. OK dismisses it, and "No" has an empty handler and
     * closes through the builder's default button behaviour.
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
                })
                .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).show();
    }


    private boolean validation(String valid, EditText edit_text, TextInputLayout til) {
        if (valid.trim().isEmpty()) {
            til.setError(getString(R.string.required));
            edit_text.requestFocus();
            return false;
        } else {
            til.setErrorEnabled(false);
        }
        return true;
    }

    // Natural-order comparison: runs of digits are compared by numeric value
    public static int naturalCompare(String a, String b, boolean ignoreCase) {
        // The strings are walked in step, one index each. Both indexes always advance together, so
        // the digit runs being compared start at the same offset.
        if (ignoreCase) {
            a = a.toLowerCase();
            b = b.toLowerCase();
        }

        int lengthFirstStr = a.length();
        int lengthSecondStr = b.length();

        int index1 = 0;
        int index2 = 0;

        int number1 = 0;

        char character1 = 0;
        char character2 = 0;

        boolean flag = false;

        while (index1 < lengthFirstStr && index2 < lengthSecondStr) {
            character1 = a.charAt(index1);
            character2 = b.charAt(index2);

            // Only ASCII '0' to '9' count as digits here.
            boolean isDigit1 = character1 >= '0' && character1 <= '9';
            boolean isDigit2 = character2 >= '0' && character2 <= '9';

            // flag marks that the walk is inside a digit run. number1 keeps the difference of the
            // first differing digit pair in that run, and the run with more digits wins whatever
            // that difference is.
            if (flag) {
                if (isDigit1 && isDigit2) {
                    if (number1 == 0)
                        number1 = character1 - character2;
                } else if (isDigit1)
                    return 1;
                else if (isDigit2) return -1;
                else if (number1 != 0) return number1;
                else if (character1 != character2) return character1 - character2;
                else {
                    flag = false;
                }
            } else if (isDigit1 && isDigit2) {
                flag = true;
                if (number1 == 0) number1 = character1 - character2;
            } else if (character1 != character2) return character1 - character2;


            index1++;
            index2++;
        }

        // The loop ended inside a digit run. If the longer string has a digit at the next
        // position, its number has more digits and is larger. For example, "wo9" against "wo10":
        // number1 is '9'-'1' = 8, but b has '0' at index 3, so the result is -1.
        if (flag) {
            if (lengthFirstStr > lengthSecondStr
                    && a.charAt(lengthSecondStr) >= '0'
                    && a.charAt(lengthSecondStr) <= '9'
                    ) return 1;
            if (lengthSecondStr > lengthFirstStr
                    && b.charAt(lengthFirstStr) >= '0'
                    && b.charAt(lengthFirstStr) <= '9'
                    ) return -1;
            if (number1 != 0) return number1;
        }

        // With no open digit run, the strings matched up to the shorter length, so the shorter one
        // sorts first.
        return lengthFirstStr - lengthSecondStr;
    }


}
