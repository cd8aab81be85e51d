/*
 * Hosts the schedule screen: a two-tab pager with the running list first and the completed list
 * second, plus a search box, a sort dialog, an add button and a sync icon. The activity keeps
 * references to both list fragments, set by the pager adapter and by onAttachFragment. It forwards
 * search text, sort choices and refresh requests to whichever of them exists. Adding and syncing
 * both need a network connection. syncData runs on creation, shows a non-cancellable progress
 * dialog, polls the returned executor every two seconds and then reloads both lists with sort code
 * 1.
 */
package com.sylanex.ifactory.scheduler;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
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
import com.sylanex.ifactory.database.ScheduleDB;
import com.sylanex.ifactory.util.BaseActivity;
import com.sylanex.ifactory.util.NetworkCheck;
import com.sylanex.ifactory.workorder.Fragment_Assigned_Wo;

import java.util.concurrent.ExecutorService;

public class ScheduleHome extends BaseActivity
{
    /**
     * These are assigned when each page is attached, whether the pager creates it or it is
     * restored, so either may still be null. Every caller checks before use.
     */
    Schedule_Running schedule_running;
    Schedule_Completed schedule_completed;
    /**
     * Query box; every text change is passed on to both fragments' searchList.
     */
    EditText search;
    /**
     * Sort icon; it switches to the blue drawable once any sort option has been chosen.
     */
    ImageView imgSort;
    /**
     * Kept so the Apply and Clear handlers can dismiss the dialog built in filterDialog();
     * clearFilter tolerates it still being null.
     */
    AlertDialog filterDialog;
    private ProgressDialog progress_dialog;

    /**
     * Wires the pager, tabs and toolbar controls, then starts a sync straight away, so each
     * creation of the screen begins with the progress dialog when online.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.schedule_home);

        search = findViewById(R.id.search);
        imgSort = findViewById(R.id.imgSort);

        TabLayout tabLayout = findViewById(R.id.tabs);
        ViewPager2 viewPager = findViewById(R.id.viewpager);
        viewPager.setAdapter(new ViewPagerFragmentAdapter(this));

        // The mediator labels tabs by position: 0 is the running list under the upcoming label, 1
        // the completed list. ViewPager2 must already have its adapter when attach() is called,
        // which is why the adapter is set first.
        new TabLayoutMediator(tabLayout, viewPager, new TabLayoutMediator.TabConfigurationStrategy()
        {
            @Override
            public void onConfigureTab(@NonNull TabLayout.Tab tab, int position)
            {
                if(position == 0)
                    tab.setText(R.string.upcoming);
                else if(position == 1)
                    tab.setText(R.string.completed);
            }
        }).attach();

        ExtendedFloatingActionButton fabAdd = findViewById(R.id.fab);
        fabAdd.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Adding needs the network; offline, a one-button alert is shown instead of
                // opening the form.
                if(new NetworkCheck(ScheduleHome.this).isNetworkAvailable())
                {
                    //Go to add schedule activity.
                    Intent i = new Intent(ScheduleHome.this, AddUpdateSchedule.class);
                    Intent startAdd = new Intent(i);
                    startAdd.putExtra("source", "add");
                    // Request code 201 is not checked on return: onActivityResult reloads both
                    // lists for any result, including a cancel.
                    startActivityForResult(startAdd, 201);
                }
                else
                {
                    alertDialog(getString(R.string.no_internet_connection));
                }
            }
        });

        search.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                // count is the number of characters inserted and before the number replaced. The
                // fragments read any before above 0 as a deletion and reset their data before
                // filtering, so a shorter query can match rows an earlier, longer query had
                // hidden.
                if(schedule_running != null)
                    schedule_running.searchList(s, count, before);
                if(schedule_completed != null)
                    schedule_completed.searchList(s, count, before);
            }

            @Override
            public void afterTextChanged(Editable s)
            {
            }
        });

        imgSort.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                sortingDialog();
            }
        });

        LinearLayout btnBack = findViewById(R.id.btn_back);
        btnBack.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onBackPressed();
            }
        });

        // Each press reruns the same sync, creating a new progress dialog and timer every time.
        ImageView sync = findViewById(R.id.sync);
        sync.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                syncData();
            }
        });

        syncData();
    }

    /**
     * Maps the chosen row to a sort code one higher than its position (row 0 gives 1, row 1 gives
     * 2, row 2 gives 3) and reloads both fragments with that code.
     */
    private void sortingDialog()
    {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(ScheduleHome.this);
        // Tapping outside or pressing back does not close it; only a choice or the Close button
        // does.
        builder.setCancelable(false);
        final String[] sortingArrays = getResources().getStringArray(R.array.sortingSchedule);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.select_dialog_item, sortingArrays);
        builder.setAdapter(adapter,  new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int position)
            {
                if(position == 0)
                {
                    if(schedule_running != null)
                        schedule_running.initListView(1);
                    if(schedule_completed != null)
                        schedule_completed.initListView(1);
                }
                else if(position == 1)
                {
                    if(schedule_running != null)
                        schedule_running.initListView(2);
                    if(schedule_completed != null)
                        schedule_completed.initListView(2);
                }
                else if(position == 2)
                {
                    if(schedule_running != null)
                        schedule_running.initListView(3);
                    if(schedule_completed != null)
                        schedule_completed.initListView(3);
                }
                // The icon turns blue after any choice, including code 1, and nothing in this
                // class turns it back.
                imgSort.setImageDrawable(getResources().getDrawable(R.drawable.ic_sort_blue));
                dialog.dismiss();
            }
        });

        builder.setNegativeButton(R.string.close, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialogInterface, int i)
            {
                // Closing also sets the window's soft input mode so the keyboard stays hidden.
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                dialogInterface.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Builds the filter dialog from its layout and keeps it in filterDialog. Apply reads the
     * spinner's current item as text, where string concatenation turns a null selection into the
     * text null. Clear calls clearFilter. Both buttons end by dismissing the dialog.
     */
    public void filterDialog()
    {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
        LayoutInflater inflater = getLayoutInflater();
        View viewInflated = inflater.inflate(R.layout.filter_dialog_wo, null);
        builder.setView(viewInflated);

        final Spinner sp_Filter = viewInflated.findViewById(R.id.sp_FilterValue);
        Button btnClear = viewInflated.findViewById(R.id.button_clear);
        Button btnApply = viewInflated.findViewById(R.id.button_apply);

        btnClear.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                clearFilter();
            }
        });

        btnApply.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                final String filterSelected = sp_Filter.getSelectedItem() + "";
                applyFilter(filterSelected);
            }
        });
        filterDialog = builder.create();
        filterDialog.show();
    }

    @Override
    public void onAttachFragment(@NonNull Fragment fragment)
    {
        // Matching by type means a fragment attached later replaces any reference the adapter
        // stored earlier.
        super.onAttachFragment(fragment);
        if(fragment instanceof Schedule_Running)
            schedule_running = (Schedule_Running) fragment;
        else if(fragment instanceof Schedule_Completed)
            schedule_completed = (Schedule_Completed) fragment;
    }

    //Get result from AddUpdateSchedule activity.
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Both lists are reloaded with sort code 1 whatever the request or result code, replacing
        // any sort the user picked.
        if(schedule_running != null)
            schedule_running.initListView(1);
        if(schedule_completed != null)
            schedule_completed.initListView(1);
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void applyFilter(String filterValue)
    {
        // Only reached from the Apply button inside the shown dialog, so filterDialog is already
        // assigned here.
        filterDialog.dismiss();
    }

    private void clearFilter()
    {
        if(filterDialog != null)
            filterDialog.dismiss();
    }

    private void alertDialog(String msg)
    {
        // One-button alert used when the add button is pressed offline.
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
        builder.setMessage(msg);
        builder.setTitle(R.string.alert);
        builder.setIcon(R.drawable.ic_failed_alert);
        builder.setPositiveButton(getString(R.string.ok),  new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int whichButton)
            {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Runs once from onCreate and again from the sync icon. It starts the schedule sync and
     * refreshes both lists once it has finished.
     */
    private void syncData()
    {
        // Offline, no sync starts and a dialog explaining the missing connection is shown instead.
        if(new NetworkCheck(ScheduleHome.this).isNetworkAvailable())
        {
            //Progress dialog.
            final ProgressDialog progressDialog = ProgressDialog.show(ScheduleHome.this, getResources().getString(R.string.pleaseWait), getString(R.string.cloudsync), true);
            // Made non-cancellable, so the screen stays blocked until the timer dismisses it.
            progressDialog.setCancelable(false);
            progressDialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.my_progress_indeterminate));
            progressDialog.show();

            ScheduleDB scheduleDB = new ScheduleDB(ScheduleHome.this);
            // The refresh below waits for this call: the timer runs again until it has finished.
            final ExecutorService sync = scheduleDB.scheduleSync();

            //Check every 2 secs.
            CountDownTimer myTimer = new CountDownTimer(2000, 1000)
            {
                // Ticks are ignored; only the end of each two-second countdown matters.
                @Override
                public void onTick(long millisUntilFinished)
                {
                }
                @Override
                public void onFinish()
                {
                    //Close progress bar.
                    if(!sync.isTerminated())
                    {
                        // Restarting the same timer checks again two seconds later. An
                        // ExecutorService reports terminated only once it has been shut down and
                        // all its tasks have finished, so the dialog stays up until then.
                        start();
                    }
                    else if(progressDialog.isShowing())
                    {
                        // Both lists are reloaded with sort code 1 only after the dialog is
                        // dismissed, never while the executor is still running.
                        progressDialog.dismiss();
                        //Refresh display.
                        if(schedule_running != null)
                            schedule_running.initListView(1);
                        if(schedule_completed != null)
                            schedule_completed.initListView(1);
                    }
                }
            };
            myTimer.start();
            syncTimer = myTimer;
            syncDialog = progressDialog;
        }
        else
        {
            MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(ScheduleHome.this);
            builder.setMessage(R.string.internet_connection_info);
            builder.setTitle(R.string.no_internet_connection);
            builder.setIcon(R.drawable.ic_failed_alert);
            builder.setPositiveButton(getString(R.string.ok),  new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int whichButton)
                {
                    dialog.dismiss();
                }
            });
            builder.show();
        }
    }

    private class ViewPagerFragmentAdapter extends FragmentStateAdapter
    {
        /**
         * Supplies the two pages. Because getItemCount returns 2, ViewPager2 only asks for
         * positions 0 and 1.
         */
        ViewPagerFragmentAdapter(@NonNull FragmentActivity fragmentActivity)
        {
            super(fragmentActivity);
        }

        @NonNull
        @Override
        public Fragment createFragment(int position)
        {
            switch(position)
            {
                case 0: //Running Scheduled.
                    // Storing the new instance here lets the activity reach the page as soon as it
                    // is created.
                    schedule_running = new Schedule_Running();
                    return schedule_running;
                case 1: //Completed Scheduled
                    schedule_completed = new Schedule_Completed();
                    return schedule_completed;
                default:
                    return new Fragment_Assigned_Wo();
            }
        }

        @Override
        public int getItemCount()
        {
            return 2;
        }
    }
}
