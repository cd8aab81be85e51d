/*
 * Shows the completed work orders stored on the device in a list that can be searched and sorted,
 * and lets the user open or upload each order's PDF report from a popup menu. onCreate builds the
 * list through initListView, which reloads rows from WorkOrderDB, gives them to a new adapter,
 * sorts mWoList and attaches the row-click handler. onActivityResult and a successful upload call
 * initListView again, so the list follows database changes. An upload sends the local PDF as a
 * multipart request and writes the outcome back to the same database row.
 */
package com.sylanex.ifactory.workorder;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.Toast;

import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.textfield.TextInputLayout;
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

public class WO_Completed extends BaseActivity {

    /**
     * Replaced on every initListView call, so the click listener and the search filter always act
     * on the newest adapter.
     */
    WorkorderAdapter historyAdapter;
    LinearLayout btn_back;
    EditText search;
    RecyclerView historyListView;
    SharedValue shared;
    String account_id;
    /**
     * Rows loaded from the database; the sort methods reorder this list after it has been passed
     * to the adapter.
     */
    List<Amrit_Workorder> mWoList;
    /**
     * Created once in progressStuff; uploadReport shows it and each upload callback dismisses it.
     * It cannot be cancelled by the user.
     */
    private ProgressDialog progress_dialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wo_completed);
        shared = new SharedValue(this);
        account_id = shared.getValue("account_id", null);

        btn_back= findViewById(R.id.btn_back);
        search = findViewById(R.id.search);
        // Must run before any upload, because uploadReport calls show on the dialog this creates.
        progressStuff();

        historyListView = findViewById(R.id.mhistoryView);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        historyListView.setLayoutManager(linearLayoutManager);

        // Sort mode 1 orders rows by creation date, newest first.
        initListView(1);

        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });


        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // The third count is the number of characters added and the second the number
                // removed, so a shorter query resets the adapter before the new filter is applied.
                if (i2 < i1) {
                    historyAdapter.resetData();
                }
                historyAdapter.getFilter().filter(charSequence.toString());
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
    }

    /**
     * Does the same as the search watcher but tolerates a missing adapter; it resets when i is
     * less than i1 and then filters.
     */
    public void searchList(CharSequence charSequence, int i, int i1) {
        if (historyAdapter != null) {
            if (i < i1) {
                historyAdapter.resetData();
            }
            historyAdapter.getFilter().filter(charSequence);
        }
    }

    /**
     * sortWo 1 sorts by date, 2 by work order number and 3 by vehicle number; any other value
     * keeps the order returned by the database.
     */
    public void initListView(int sortWo) {
        WorkOrderDB workOrderDB = new WorkOrderDB(WO_Completed.this);
        mWoList = workOrderDB.getCompletedWorkorderList();

        historyAdapter = new WorkorderAdapter(this, mWoList, 3);
        historyListView.setAdapter(historyAdapter);

        //Sorting
        if (sortWo == 1) {
            sortByDate();
        } else if (sortWo == 2) {
            sortByWO();
        }
        if (sortWo == 3) {
            sortByVehicle();
        }

        // A rebuilt adapter has no listener of its own, so without this call its rows would not
        // react to taps.
        setListViewListener();
    }

    private void setListViewListener() {
        historyAdapter.setClickListener(new WorkorderAdapter.ItemClickListener() {
            public void onClick(final View view, final int i) {
                // The upload flag is read when the row is tapped and is not re-read when a menu
                // item is chosen.
                final String is_uploaded=historyAdapter.getItem(i).getUploaded();

                //creating a popup menu
                PopupMenu popup = new PopupMenu(WO_Completed.this, view);

                // force the menu to show its item icons
                try {
                    // Calls the menu's hidden setOptionalIconsVisible method through reflection;
                    // if it is absent or fails, the trace is printed and the menu shows without
                    // icons.
                    Method setForceIcons = popup.getMenu().getClass().getDeclaredMethod(
                            "setOptionalIconsVisible", boolean.class);
                    setForceIcons.setAccessible(true);
                    setForceIcons.invoke(popup.getMenu(), true);
                } catch (Exception e) {
                    e.printStackTrace();
                }



                popup.getMenuInflater().inflate(R.menu.wo_action_menu, popup.getMenu());

                popup.show();
                Menu menu = popup.getMenu();

                MenuItem menu_view = menu.findItem(R.id.item0);
                MenuItem menu_edit = menu.findItem(R.id.item1);

                // The view and edit items from the shared menu do not apply to completed orders.
                menu_view.setVisible(false);
                menu_edit.setVisible(false);

                //registering popup with OnMenuItemClickListener
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    public boolean onMenuItemClick(MenuItem menuItem) {
                        // The row id is read from adapter position i when the item is chosen.
                        String wo_row_id = historyAdapter.getItem(i).getmId();

                        // The action follows the menu item's order value, not its id: 0 opens the
                        // order view, 1 the editor, 2 the report and 4 the upload; any other order
                        // does nothing but still reports the click as handled.
                        if (menuItem.getOrder() == 0) {
                            Intent update = new Intent(WO_Completed.this, WorkOrderView.class);
                            update.putExtra("update", "update");
                            update.putExtra("wo_row_id", wo_row_id);
                            // Request code 209 is not examined; onActivityResult reloads the list
                            // for every result.
                            startActivityForResult(update, 209);
                        } else if (menuItem.getOrder() == 1) {
                            Intent intent = new Intent(WO_Completed.this, CreateWorkOrder.class);
                            intent.putExtra("source", "update");
                            intent.putExtra("wo_row_id", wo_row_id);
                            startActivityForResult(intent, 209);
                        } else if (menuItem.getOrder() == 2) {

                            String wo_report=historyAdapter.getItem(i).getAndroid_path();
                            String pdf_url=historyAdapter.getItem(i).getPdf_url();

                            // A link longer than 12 characters opens in a Custom Tab; a
                            // 12-character value falls through to the local file path instead.
                            if(pdf_url!=null && pdf_url.length()>12){
                                CustomTabsIntent.Builder b= new CustomTabsIntent.Builder();
                                b.setToolbarColor(ContextCompat.getColor(WO_Completed.this, R.color.colorAccent));
                                b.addDefaultShareMenuItem();
                                CustomTabsIntent mCustomTabsIntent = b.build();
                                mCustomTabsIntent.launchUrl(WO_Completed.this, Uri.parse(pdf_url));
                            }else if(wo_report!=null) {
                                File f = new File(wo_report);
                                if (f.exists()) {
                                    showReport(wo_report);
                                } else {
                                    alertDialog(getString(R.string.alert),getString(R.string.pdf_not_available));
                                }
                            }else {
                                alertDialog(getString(R.string.alert),getString(R.string.pdf_not_available));
                            }
                        }
                        else if (menuItem.getOrder() == 4) {
                            if( is_uploaded != null && is_uploaded.equals("0")){
                                NetworkCheck check = new NetworkCheck(WO_Completed.this);
                                if (check.isConnectedFast()) uploadReport(i);
                                else alertDialog(getString(R.string.alert), getString(R.string.uploading_failed));
                            }else {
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
     * Opens a local PDF through a FileProvider content URI with read permission granted to the
     * viewer, and shows an alert when no app can open PDFs.
     */
    private void showReport(String wo_report) {
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        // Installs a VM policy built from an empty builder, replacing the policy that was active.
        StrictMode.setVmPolicy(builder.build());
        builder.detectFileUriExposure();
        if(wo_report!=null) {

            // The authority must match a FileProvider declared for the app, and the file must lie
            // in one of its configured paths, or getUriForFile throws.
            Uri uri = FileProvider.getUriForFile(this, "com.sylanex.ifactory.provider",
                    new File(wo_report));
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(uri, "application/pdf");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                alertDialog(getString(R.string.alert), getString(R.string.pdf_not_available));
            }
        }else {
            alertDialog(getString(R.string.alert),getString(R.string.pdfnotexist));
        }
    }

    /**
     * Marks the row archived in the database and removes position pos from the adapter; pos must
     * be the adapter position of the same row.
     */
    private void archiveWo(String wo_row_id, int pos) {
        Amrit_Workorder amrit_workorder = new WorkOrderDB(WO_Completed.this).getWoModelByID(wo_row_id);
        amrit_workorder.setArchive("1");

        WorkOrderDB database = new WorkOrderDB(WO_Completed.this);
        database.update(amrit_workorder);

        historyAdapter.removeItem(pos);

        Toast.makeText(WO_Completed.this, R.string.done, Toast.LENGTH_SHORT).show();
    }

    /**
     * Position i is read from the adapter; the order's id, PDF path, account and numbers are
     * captured before the asynchronous call.
     */
    private void uploadReport(final int i) {
        progress_dialog.show();

        final String wo_row_id = historyAdapter.getItem(i).getmId();
        String wo_report = historyAdapter.getItem(i).getAndroid_path();
        String p_account_id = historyAdapter.getItem(i).getAccount_id();
        String wo_number = historyAdapter.getItem(i).getWo_number();

        // Seconds since the epoch, appended to the name so that repeat uploads of the same order
        // get different names.
        String timestamp = Long.toString(System.currentTimeMillis()/1000L);
        // Removes every character except letters, digits, dots and commas: a vehicle "KA-01 AB"
        // and order "WO/12 3" give "KA01AB-WO123_" followed by the seconds.
        final String new_wo_number=wo_number.replaceAll("[^.,a-zA-Z0-9]", "");
        String wo_name=historyAdapter.getItem(i).getVehicle_number().replaceAll("[^.,a-zA-Z0-9]", "")+"-"+new_wo_number+"_"+timestamp;
        String new_account_id = p_account_id.replaceAll("[@.]", "");


        // Built from the same folder and name sent to the server and stored only after a
        // successful response.
        String wo_url ="https://files.example/upload/workorder/"+new_account_id+"/"+wo_name+".pdf";

        // The row is loaded once and written again in both callbacks. pdf_name and pdf_url are
        // stored only when the upload succeeds.
        final Amrit_Workorder amrit_workorder = new WorkOrderDB(WO_Completed.this).getUpload(wo_row_id);

        HVIApiClient.ApiInterface apiService =
                HVIApiClient.getClient().create(HVIApiClient.ApiInterface.class);

        File mfile = new File(wo_report);
        RequestBody requestFile = RequestBody.create(MediaType.parse("image"), mfile);
        // The file goes in the "pdf" part under its own file name, while the server-side name
        // travels separately in the pdf_name field.
        MultipartBody.Part body = MultipartBody.Part.createFormData("pdf", mfile.getName(), requestFile);
        RequestBody account = RequestBody.create(MultipartBody.FORM, new_account_id);
        RequestBody pdf_name = RequestBody.create(MultipartBody.FORM, wo_name);

        Call<String> call = apiService.workorderPDFupload(body, account, pdf_name);
        // The request runs asynchronously; Retrofit on Android delivers these callbacks on the
        // main thread, so they may update the dialog and list directly.
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // Only a success status marks the row as uploaded and stores the link.
                if (!response.isSuccessful()) {
                    // A non-success status reuses the failure path with a null throwable, so both
                    // kinds of failure reset the flag and show the same alert.
                    onFailure(call, null);
                    return;
                }
                amrit_workorder.setPdf_name(wo_name);
                amrit_workorder.setPdf_url(wo_url);
                amrit_workorder.setUploaded("1");
                WorkOrderDB database = new WorkOrderDB(WO_Completed.this);
                database.update(amrit_workorder);

                // Reloading shows the new uploaded state and resorts the list by date.
                initListView(1);
                progress_dialog.dismiss();
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // Writing "0" keeps the row eligible for another upload from the menu.
                amrit_workorder.setUploaded("0");
                WorkOrderDB database = new WorkOrderDB(WO_Completed.this);
                database.update(amrit_workorder);

                alertDialog(getString(R.string.failed), getString(R.string.uploading_failed));
                progress_dialog.dismiss();
            }
        });
    }

    @Override
    public void onActivityResult(int arg0, int arg1, Intent arg2) {
        // Reloads before passing the result on, whatever the request or result code.
        initListView(1);
        super.onActivityResult(arg0, arg1, arg2);
    }

    private void progressStuff() {
        progress_dialog = new ProgressDialog(WO_Completed.this);
        progress_dialog.setMessage(getString(R.string.uploading) + "....");
        progress_dialog.setCancelable(false);
        progress_dialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.my_progress_indeterminate));
    }

    /**
     * Sorts newest first by parsing dates in an English "day-short month-year hour:minute AM/PM"
     * form; if either date fails to parse, the raw strings are compared in reverse order.
     */
    public void sortByDate() {
        Collections.sort(mWoList, new Comparator<Amrit_Workorder>() {
            public int compare(Amrit_Workorder s1, Amrit_Workorder s2) {
                String n1 = s1.getCreated_date();
                String n2 = s2.getCreated_date();
                try {
                    DateFormat df = new SimpleDateFormat("dd-MMM-yyyy hh:mm a", Locale.ENGLISH);
                    Date d1 = df.parse(n1);
                    Date d2 = df.parse(n2);
                    return d2.compareTo(d1);
                } catch (ParseException e) {
                    return n2.compareTo(n1);
                }
            }
        });
    }

    /**
     * Ascending natural order ignoring case, so "WO2" sorts before "WO10".
     */
    public void sortByWO() {
        Collections.sort(mWoList, new Comparator<Amrit_Workorder>() {
            public int compare(Amrit_Workorder s1, Amrit_Workorder s2) {
                String n1 = s1.getWo_number();
                String n2 = s2.getWo_number();
                return naturalCompare(n1, n2, true);
            }
        });
    }

    public void sortByVehicle() {
        Collections.sort(mWoList, new Comparator<Amrit_Workorder>() {
            public int compare(Amrit_Workorder s1, Amrit_Workorder s2) {
                String n1 = s1.getVehicle_number();
                String n2 = s2.getVehicle_number();
                return naturalCompare(n1, n2, true);
            }
        });
    }

    /**
     * Shows a failure-styled alert; either button closes it, and neither button triggers any other
     * action.
     */
    private void alertDialog(String title, String msg) {
        new MaterialAlertDialogBuilder(this)
                .setTitle(title)
                .setMessage(msg)
                .setIcon(R.drawable.ic_failed_alert)
                .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                }).show();
    }

    /**
     * Returns false and marks the field required when the text is blank after trimming; otherwise
     * clears the error and returns true.
     */
    private boolean validation(String str, EditText editText, TextInputLayout layout) {
        if (str.trim().isEmpty()) {
            layout.setError(getString(R.string.required));
            editText.requestFocus();
            return false;
        } else {
            layout.setErrorEnabled(false);
            return true;
        }
    }

    /**
     * Compares strings character by character, but treats runs of digits that start at the same
     * index as numbers, where the longer run wins and equal lengths are decided by their first
     * differing digit. The result's sign is what matters; its size is a raw character difference.
     */
    public static int naturalCompare(String a, String b, boolean ignoreCase) {
        if (ignoreCase) {
            a = a.toLowerCase();
            b = b.toLowerCase();
        }
        int aLength = a.length();
        int bLength = b.length();

        int minSize = Math.min(aLength, bLength);
        int i = 0; // Index on both Strings.
        int j = 0;

        boolean inNumber = false; // Whether or not i and j are in a number.
        int numberDiff = 0; // If we are currently iterating over a number
        // this will hold the difference between
        // them. If not, this will be 0

        while (i < minSize && j < minSize) {
            char ac = a.charAt(i);
            char bc = b.charAt(j);

            boolean digitA = ac >= '0' && ac <= '9';
            boolean digitB = bc >= '0' && bc <= '9';

            if (inNumber) {
                // Both are digits.
                if (digitA && digitB) {
                    // Only the first differing digit is kept, because it is the most significant
                    // one once both runs prove the same length.
                    if (numberDiff == 0) {
                        numberDiff = ac - bc;
                    }
                    // A is a digit.
                } else if (digitA) {
                    // A's digit run continues past B's, so A holds the larger number.
                    return 1;
                    // B is a digit.
                } else if (digitB) {
                    return -1;
                    // Neither are digits.
                } else { // Compare the numbers from before first.
                    if (numberDiff != 0) {
                        return numberDiff;
                        // Neither are digits and all was good, we can now compare
                        // the strings, but first reset some variables.
                    } else if (ac != bc) { // They are not even
                        return ac - bc;
                    }
                    // The numbers matched and the next characters are equal, so comparison goes
                    // back to plain text.
                    inNumber = false;
                }
                // If both are digits start a number and record the difference.
            } else if (digitA && digitB) {
                inNumber = true;
                // Example "a12" against "a19": this records 0 at '1' and '1', the branch above
                // then records 2 minus 9, and the loop ends with -7.
                numberDiff = ac - bc;
                // Otherwise, if they don't match return the difference.
            } else if (ac != bc) {
                return ac - bc;
            }
            i++;
            j++;
        }

        // If we are currently iterating over a number.
        if (inNumber) {
            // If A is greater than B and they are both still numbers then A
            // is longer, thus greater than B.
            if (aLength > bLength
                    && a.charAt(bLength) >= '0' && a.charAt(bLength) <= '9') // B
                // is
                // done.
                return 1;
                // Same but vice versa.
            else if (bLength > aLength
                    && b.charAt(aLength) >= '0' && b.charAt(aLength) <= '9') // A
                // is
                // done.
                return -1;
                // If they aren't both still numbers then neither strings are longer
                // than the other, so just compare the last few digits that we
                // recorded.
            else if (numberDiff != 0)
                return numberDiff;
        }
        // Reached when the shared prefix matched, so the shorter string sorts first: "ab" against
        // "abc" returns -1.
        return aLength - bLength;
    }
}
