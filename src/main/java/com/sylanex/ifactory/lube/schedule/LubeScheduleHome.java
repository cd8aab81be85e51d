/*
 * Shows lube schedules in two tabs, an upcoming list and a completed list, each a fragment that
 * the activity keeps in a field once it is attached. Search text, sort choices and results from
 * started activities are passed to whichever of the two fragments exist. A cloud sync runs on
 * creation and again from the sync icon: it starts LubeScheduleDB's background push and pull,
 * shows a blocking progress dialog, polls until the sync's executor has terminated and then
 * reloads both lists in sort order 1.
 */
package com.sylanex.ifactory.lube.schedule;

import android.app.ProgressDialog;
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
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.sylanex.ifactory.R;
import com.sylanex.ifactory.util.BaseActivity;
import com.sylanex.ifactory.util.NetworkCheck;
import com.sylanex.ifactory.workorder.Fragment_Assigned_Wo;

import java.util.concurrent.ExecutorService;

public class LubeScheduleHome extends BaseActivity {

    ViewPager2 viewpager;
    private ProgressDialog progress_dialog;
    /**
     * Both fragment fields stay null until their fragment is attached, so every use below checks
     * for null first.
     */
    LubeSchedule_Running schedule_running;
    Lube_Schedule_Completed schedule_completed;
    EditText search;
    ImageView imgSort;
    /**
     * Set by filterDialog(); it stays null until then, which clearFilter checks for.
     */
    AlertDialog filterDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.schedule_home);

        TextView title = findViewById(R.id.title);
        title.setText("Lube Schedule");
        search = findViewById(R.id.search);
        imgSort = findViewById(R.id.imgSort);

        final TabLayout tabLayout = findViewById(R.id.tabs);

        viewpager = findViewById(R.id.viewpager);
        viewpager.setAdapter(new ViewPagerFragmentAdapter(LubeScheduleHome.this));

        new TabLayoutMediator(tabLayout, viewpager,  new TabLayoutMediator.TabConfigurationStrategy() {
            @Override
            public void onConfigureTab(@NonNull TabLayout.Tab tab, int position) {
                // Position 0 is the upcoming tab and position 1 the completed tab, matching the
                // pages the adapter creates.
                if(position == 0) {
                    tab.setText(R.string.upcoming);
                }else if(position == 1) {
                    tab.setText(R.string.completed);
                }
            }
        }).attach();

        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                if(schedule_running !=null){
                    // Each keystroke filters both lists; the watcher's count and before are passed
                    // along with the text.
                    schedule_running.searchList(s,count,before);
                }
                if(schedule_completed !=null){
                    schedule_completed.searchList(s,count,before);
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        imgSort.setOnClickListener(view -> sortingDialog());

        LinearLayout btn_back = findViewById(R.id.btn_back);
        btn_back.setOnClickListener(view -> onBackPressed());

        ImageView sync = findViewById(R.id.sync);
        sync.setOnClickListener(view -> syncData());
        syncData();
    }

    private void sortingDialog() {
        MaterialAlertDialogBuilder alertadd = new MaterialAlertDialogBuilder(LubeScheduleHome.this);
        alertadd.setCancelable(false);
        String[] array = getResources().getStringArray(R.array.sortingSchedule);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.select_dialog_item, array);

        // Choices 0, 1 and 2 map to sort orders 1, 2 and 3 for both lists; after any choice the
        // sort icon turns blue.
        alertadd.setAdapter(adapter, (dialog, which) -> {
            if (which == 0) {
                if(schedule_running !=null){
                    schedule_running.initListView(1);
                }
                if(schedule_completed !=null){
                    schedule_completed.initListView(1);
                }
            } else if (which == 1) {
                if(schedule_running !=null){
                    schedule_running.initListView(2);
                }
                if(schedule_completed !=null){
                    schedule_completed.initListView(2);
                }
            } else if (which == 2) {
                if(schedule_running !=null){
                    schedule_running.initListView(3);
                }
                if(schedule_completed !=null){
                    schedule_completed.initListView(3);
                }
            }

            imgSort.setImageDrawable(getResources().getDrawable(R.drawable.ic_sort_blue));
            dialog.dismiss();
        });
        alertadd.setNegativeButton(R.string.close, (dialog, which) -> {
            // Closing without a choice also keeps the soft keyboard hidden.
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            dialog.dismiss();

        });
        alertadd.show();
    }

    public void filterDialog(){
        MaterialAlertDialogBuilder mBuilder = new MaterialAlertDialogBuilder(LubeScheduleHome.this);
        View mView = getLayoutInflater().inflate(R.layout.filter_dialog_wo, null);
        mBuilder.setView(mView);
        Spinner sp_Filter = mView.findViewById(R.id.sp_FilterValue);
        Button btnApply = mView.findViewById(R.id.button_apply);
        Button btnClear = mView.findViewById(R.id.button_clear);

        btnClear.setOnClickListener(view -> clearFilter());

        btnApply.setOnClickListener(view -> {
            // Appending "" turns the selected item into text, giving "null" when nothing is
            // selected.
            String filterValue = sp_Filter.getSelectedItem() + "";
            applyFilter(filterValue);
        });
        filterDialog = mBuilder.create();
        filterDialog.show();

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Whatever request returns, both lists reload in sort order 1 and the pager moves to the
        // second page, the completed tab.
        if (schedule_running != null) {
            schedule_running.initListView(1);
        }
        if (schedule_completed != null) {
            schedule_completed.initListView(1);
        }
        viewpager.setCurrentItem(1);
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void applyFilter(String filterValue) {
        filterDialog.dismiss();
    }

    private void clearFilter() {
        if(filterDialog!=null){
            filterDialog.dismiss();
        }
    }

    private void alertDialog(String info) {
        MaterialAlertDialogBuilder alertDialogBuilder = new MaterialAlertDialogBuilder(LubeScheduleHome.this);
        AlertDialog.Builder myDialog = alertDialogBuilder.setMessage(info);
        myDialog.setTitle(R.string.alert);
        myDialog.setIcon(R.drawable.ic_failed_alert);
        myDialog.setPositiveButton(getString(R.string.ok), (dialog, which) -> {
            dialog.dismiss();
        });
        myDialog.show();
    }

    private void syncData() {
        NetworkCheck networkCheck = new NetworkCheck(LubeScheduleHome.this);
        if (networkCheck.isNetworkAvailable()) {
            // The sync runs in the background with no callback, so the timer checks every 2
            // seconds whether it has finished, and only then closes the dialog and refreshes.
            final ProgressDialog ringProgressDialog = ProgressDialog.show(LubeScheduleHome.this,
                    getResources().getString(R.string.pleaseWait), getString(R.string.cloudsync), true);
            syncDialog = ringProgressDialog;
            ringProgressDialog.setCancelable(false);
            ringProgressDialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.my_progress_indeterminate));
            ringProgressDialog.show();

            // A new LubeScheduleDB is built for each sync, so the account id and assigned vehicles
            // are read afresh each time.
            LubeScheduleDB lubeScheduleDB = new LubeScheduleDB(LubeScheduleHome.this);
            final ExecutorService sync = lubeScheduleDB.lubeScheduleSync();
            // onTick does nothing; only onFinish, reached after 2000 ms, does the check.
            CountDownTimer countDownTimer = new CountDownTimer(2000, 1000) {
                @Override
                public void onTick(long l) {

                }

                @Override
                public void onFinish() {
                    // isTerminated turns true only after shutdown and once the task ends;
                    // lubeScheduleSync has already called shutdown, so this becomes true as soon
                    // as the push and pull end, whether they succeeded or failed.
                    if (!sync.isTerminated()) {
                        // Restarting the same timer waits another 2000 ms before the next check.
                        start();
                    } else if (ringProgressDialog.isShowing()) {
                        // If the dialog is no longer showing, the lists are left as they are.
                        ringProgressDialog.dismiss();
                        if (schedule_running != null) {
                            schedule_running.initListView(1);
                        }

                        if (schedule_completed != null) {
                            schedule_completed.initListView(1);
                        }
                    }
                }
            };
            countDownTimer.start();
            syncTimer = countDownTimer;
        } else {
            // Without a network no sync is started; only a warning dialog is shown.
            MaterialAlertDialogBuilder alertDialogBuilder = new MaterialAlertDialogBuilder(LubeScheduleHome.this);
            AlertDialog.Builder myDialog = alertDialogBuilder.setMessage(R.string.internet_connection_info);
            myDialog.setTitle(R.string.no_internet_connection);
            myDialog.setIcon(R.drawable.ic_failed_alert);
            myDialog.setPositiveButton(getString(R.string.ok), (dialog, which) -> {
                dialog.dismiss();
            });
            myDialog.show();
        }
    }

    @Override
    public void onAttachFragment(@NonNull Fragment fragment) {
        super.onAttachFragment(fragment);
        if (fragment instanceof LubeSchedule_Running) {
            schedule_running = (LubeSchedule_Running) fragment;
        } else if (fragment instanceof Lube_Schedule_Completed) {
            schedule_completed = (Lube_Schedule_Completed) fragment;
        }
    }

    //Fragment Adapter
    private class ViewPagerFragmentAdapter extends FragmentStateAdapter {
        ViewPagerFragmentAdapter(FragmentActivity activity){
            super(activity);
        }

        @NonNull
        @Override
        public Fragment createFragment(int position) {
            // The fragment fields are set when each fragment is attached, whether the pager creates
            // it or it is restored. Until then they are null.
            switch (position) {

                case 0:
                    schedule_running = new LubeSchedule_Running();
                    return schedule_running;
                case 1:
                    schedule_completed = new Lube_Schedule_Completed();
                    return schedule_completed;
                default:
                    return new Fragment_Assigned_Wo();
            }
        }
        @Override
        public int getItemCount() {
            // Two pages only: the upcoming list at 0 and the completed list at 1.
            return 2;
        }
    }
}
