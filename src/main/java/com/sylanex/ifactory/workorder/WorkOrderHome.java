/*
 * Shows work orders on two swipeable pages, an open-orders list and an assigned-orders list, and
 * forwards search text, sort choices and post-sync reloads to whichever of the two page fragments
 * it currently holds. The pager adapter sets the fragment references when it builds a page, and
 * onAttachFragment sets them when a fragment attaches. Every forwarding call checks them for null
 * first. On creation, and whenever the sync icon is tapped, it starts nine sync executors under a
 * blocking progress dialog. A countdown timer polls them and reloads both lists with sort mode 1
 * once each executor reports terminated. New-order, completed-orders and calendar screens are
 * opened with request code 201.
 */
package com.sylanex.ifactory.workorder;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.sylanex.ifactory.R;
import com.sylanex.ifactory.database.WorkOrderDB;
import com.sylanex.ifactory.database.wo_database.AdditionalCostDB;
import com.sylanex.ifactory.database.wo_database.AttachmentDB;
import com.sylanex.ifactory.database.wo_database.LaborDB;
import com.sylanex.ifactory.database.wo_database.RemarkDB;
import com.sylanex.ifactory.database.wo_database.TaskDB;
import com.sylanex.ifactory.database.wo_database.WoPartsDB;
import com.sylanex.ifactory.line_clearance.LineClearanceDB;
import com.sylanex.ifactory.util.BaseActivity;
import com.sylanex.ifactory.util.NetworkCheck;
import com.sylanex.ifactory.util.SharedValue;
import com.sylanex.ifactory.work_permit.WorkPermitDB;

import java.util.concurrent.ExecutorService;

public class WorkOrderHome extends BaseActivity {

    ImageView imgCalender , imgFilter , imgSort;
    ImageView sync;
    EditText search;
    SharedValue shared;
    private ProgressDialog progress_dialog;
    /**
     * Both fragment references are written from two places, createFragment and onAttachFragment.
     * Search, sort and sync push their changes into the pages through these references.
     */
    Fragment_Assigned_Wo fragment_assigned_wo;
    Fragment_Open_Wo fragment_open_wo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.workorder_home);

        shared = new SharedValue(this);

        search = findViewById(R.id.search);
        sync =  findViewById(R.id.sync);
        imgCalender =  findViewById(R.id.imgCalender);
        imgFilter =  findViewById(R.id.imgFilter);
        imgSort =  findViewById(R.id.imgSort);

        TabLayout tabLayout =  findViewById(R.id.tabs);
        ViewPager2 viewPager =  findViewById(R.id.viewpager);
        // FragmentStateAdapter takes this activity so the pages live in the activity's own
        // fragment manager.
        viewPager.setAdapter(new ViewPagerFragmentAdapter(this));
        new TabLayoutMediator(tabLayout, viewPager, new TabLayoutMediator.TabConfigurationStrategy() {
            @Override
            public void onConfigureTab(TabLayout.Tab tab, int position) {
                // Tab titles must follow the page order in createFragment. Position 0 is the
                // open-orders page and position 1 the assigned page; getItemCount limits the pager
                // to these two positions.
                if (position == 0) {
                    tab.setText(R.string.all);
                } else if (position == 1) {
                    tab.setText(R.string.assigned);
                }
            }
        }).attach();


        ExtendedFloatingActionButton fab = findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The intent passed to startActivityForResult is a copy of one built for
                // CreateWorkOrder. It carries the string "insert" under the key "source".
                Intent intentNewWo = new Intent(new Intent(WorkOrderHome.this, CreateWorkOrder.class));
                intentNewWo.putExtra("source", "insert");
                startActivityForResult(intentNewWo, 201);
            }
        });


        //search operation
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each text change goes to both pages so the two lists are filtered alike. In
                // TextWatcher, count is the number of characters just inserted and before is the
                // number they replaced.
                if (fragment_assigned_wo != null)
                    fragment_assigned_wo.searchList(s, count, before);
                if (fragment_open_wo != null)
                    fragment_open_wo.searchList(s, count, before);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        imgSort.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The sort choice is made in a dialog and then applied to both pages at once.
                sortingDialog();
            }
        });

        ImageView completedBtn = findViewById(R.id.completedBtn);
        completedBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intentCompleted = new Intent(WorkOrderHome.this, WO_Completed.class);
                // The completed-orders screen uses the same request code 201 as the new-order and
                // calendar screens.
                startActivityForResult(intentCompleted, 201);
            }
        });


        //sync data operation
        sync.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                syncData();
            }
        });
        // Sync also runs once when the screen opens, after every listener is wired. Without a
        // network connection, this shows the no-internet dialog straight away instead.
        syncData();


        //calandar operation
        imgCalender.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intentCalendar = new Intent(WorkOrderHome.this, CalanderWorkOrder.class);
                startActivityForResult(intentCalendar, 201);
            }
        });


        imgFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });


        LinearLayout btn_back = findViewById(R.id.btn_back);
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The back row in the layout behaves like the system back action.
                onBackPressed();
            }
        });

    }


    /**
     * sort workorder dialog
     */
    private void sortingDialog() {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
        // Because it is not cancelable, back presses and outside taps do nothing. The dialog
        // closes only through a row or the close button.
        builder.setCancelable(false);
        String[] options = getResources().getStringArray(R.array.sortingWO);
        ArrayAdapter adapter = new ArrayAdapter(this, android.R.layout.select_dialog_item, options);
        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int position) {
                // Rows map to sort modes by position: row 0 gives mode 1, row 1 gives mode 2, row
                // 2 gives mode 3. Any other position still recolours the icon and closes the
                // dialog without resorting.
                if (position == 0) {
                    if (fragment_assigned_wo != null)
                        fragment_assigned_wo.initListView(1);
                    if (fragment_open_wo != null)
                        fragment_open_wo.initListView(1);
                } else if (position == 1) {
                    if (fragment_assigned_wo != null)
                        fragment_assigned_wo.initListView(2);
                    if (fragment_open_wo != null)
                        fragment_open_wo.initListView(2);
                } else if (position == 2) {
                    if (fragment_assigned_wo != null)
                        fragment_assigned_wo.initListView(3);
                    if (fragment_open_wo != null)
                        fragment_open_wo.initListView(3);
                }
                // This is the only place in this class that sets the sort icon, so it stays blue
                // once any row has been picked.
                imgSort.setImageDrawable(getResources().getDrawable(R.drawable.ic_sort_blue));
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Closing without a choice also keeps the soft keyboard hidden, so focus returning
                // to the search field does not pop it up.
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                dialog.dismiss();
            }
        });
        builder.show();
    }


    /**
     * This field keeps the filter dialog so that applyFilter and clearFilter, called from buttons
     * inside it, can dismiss it.
     */
    AlertDialog filterDialog;

    public void filterDialog() {

        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
        View dialoglayout = getLayoutInflater().inflate(R.layout.filter_dialog_wo, null);
        builder.setView(dialoglayout);


        Spinner sp_Filter = dialoglayout.findViewById(R.id.sp_FilterValue);
        Button button_apply = dialoglayout.findViewById(R.id.button_apply);
        Button button_clear = dialoglayout.findViewById(R.id.button_clear);

        button_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clearFilter();
            }
        });
        button_apply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The selected spinner item is turned into text by string concatenation. If
                // nothing is selected, the value passed is the text "null".
                applyFilter("" + sp_Filter.getSelectedItem());
            }
        });
        filterDialog = builder.create();
        filterDialog.show();

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    private void applyFilter(String value) {
        filterDialog.dismiss();
    }

    private void clearFilter() {

        // The null check lets clearFilter be called before any filter dialog has been built.
        if (filterDialog != null)
            filterDialog.dismiss();
    }


    /**
     * sync workorder data with cloud
     */
    private void syncData() {
        // Connectivity is checked first. The progress dialog and the executors are created only
        // when a network is available.
        NetworkCheck networkCheck = new NetworkCheck(WorkOrderHome.this);
        if (networkCheck.isNetworkAvailable()) {
            // ProgressDialog.show already displays the dialog. The show call a few lines below
            // repeats this after the custom spinner drawable is set.
            final ProgressDialog ringProgressDialog = ProgressDialog.show(WorkOrderHome.this, getResources().getString(R.string.pleaseWait), getString(R.string.cloudsync), true);
            ringProgressDialog.setCancelable(false);
            syncDialog = ringProgressDialog;
            ringProgressDialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.my_progress_indeterminate));
            ringProgressDialog.show();

            // Each database class returns an ExecutorService for its own sync. All nine are
            // requested one after another without waiting on each other, and the timer below only
            // reads their isTerminated state.
            final ExecutorService workorderSync = new WorkOrderDB(WorkOrderHome.this).workorderSync();
            final ExecutorService taskSync = new TaskDB(WorkOrderHome.this).taskSync();
            final ExecutorService partsSync = new WoPartsDB(WorkOrderHome.this).wo_partsSync();
            final ExecutorService laborSync = new LaborDB(WorkOrderHome.this).laborSync();
            final ExecutorService costSync = new AdditionalCostDB(WorkOrderHome.this).additionalCostSync();
            final ExecutorService remarkSync = new RemarkDB(WorkOrderHome.this).remarkSync();
            final ExecutorService attachmentSync = new AttachmentDB(WorkOrderHome.this).attachmentSync();
            final ExecutorService clearanceSync = new LineClearanceDB(WorkOrderHome.this).lineClearanceSync();
            final ExecutorService permitSync = new WorkPermitDB(WorkOrderHome.this).workPermitSync();

            // The timer runs again every 2000 ms until all the sync calls above have finished,
            // and the 1000 ms ticks do nothing. The dialog then closes and the lists reload with
            // sort mode 1.
            syncTimer = new CountDownTimer(2000, 1000) {
                public void onTick(long millisUntilFinished) {
                }

                public void onFinish() {
                    // The lists are refreshed only if the dialog is still showing when the syncs
                    // are done.
                    if (!workorderSync.isTerminated() || !taskSync.isTerminated() || !partsSync.isTerminated()
                            || !laborSync.isTerminated() || !costSync.isTerminated() || !remarkSync.isTerminated()
                            || !attachmentSync.isTerminated() || !clearanceSync.isTerminated() || !permitSync.isTerminated()) {
                        // start() reruns this same timer. For example, if the last executor ends 5
                        // s after the timer started, the checks at about 2 s and 4 s restart it,
                        // and the check at about 6 s dismisses the dialog and reloads.
                        start();
                    } else if (ringProgressDialog.isShowing()) {
                        // Dismissing the dialog here happens only after every executor is done,
                        // because the dialog cannot be cancelled by the user.
                        ringProgressDialog.dismiss();
                        if (fragment_assigned_wo != null)
                            fragment_assigned_wo.initListView(1);
                        if (fragment_open_wo != null)
                            fragment_open_wo.initListView(1);
                    }
                }
            }.start();

        } else {
            // Without a network, nothing is started and only this informational alert appears.
            MaterialAlertDialogBuilder built = new MaterialAlertDialogBuilder(this);
            built.setMessage(R.string.internet_connection_info);
            built.setTitle(R.string.no_internet_connection);
            built.setIcon(R.drawable.ic_failed_alert);
            built.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            built.show();
        }
    }

    @Override
    public void onAttachFragment(@NonNull Fragment fragment) {
        super.onAttachFragment(fragment);
        // This hook catches each page fragment as it attaches, including fragments the fragment
        // manager brings back itself without calling createFragment. The fields therefore point at
        // the fragments actually shown.
        if (fragment instanceof Fragment_Assigned_Wo)
            fragment_assigned_wo = (Fragment_Assigned_Wo) fragment;
        else if (fragment instanceof Fragment_Open_Wo)
            fragment_open_wo = (Fragment_Open_Wo) fragment;
    }

    //fragment view pager
    private class ViewPagerFragmentAdapter extends FragmentStateAdapter {
        ViewPagerFragmentAdapter(FragmentActivity fragmentActivity) {
            super(fragmentActivity);
        }
        @Override
        public Fragment createFragment(int position) {
            // The fragment fields are filled when each page is attached, so they stay null until
            // then, which is why every caller null-checks them. Position 0 is the "all"
            // tab and 1 is the "assigned" tab, matching the labels set in onConfigureTab.
            switch (position) {
                case 0:
                    fragment_open_wo = new Fragment_Open_Wo();
                    return fragment_open_wo;
                case 1:
                    fragment_assigned_wo = new Fragment_Assigned_Wo();
                    return fragment_assigned_wo;
                // getItemCount returns 2, so the pager never asks for this default branch. It
                // falls back to the open-orders page.
                default:
                    fragment_open_wo = new Fragment_Open_Wo();
                    return fragment_open_wo;
            }
        }
        @Override
        public int getItemCount() {
            // The count must match the two tab titles set in onConfigureTab.
            return 2;
        }
    }


}
