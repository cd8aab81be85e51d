/*
 * Hosts two fuel-log tabs in a ViewPager2, position 0 labelled Requested and position 1 Approved,
 * and drives both from one toolbar. Each search keystroke and each sort choice is forwarded to
 * whichever tab fragments exist, and sortOrder remembers the last sort so later reloads keep it.
 * On creation, and whenever the sync icon is tapped, syncData starts a database sync if the
 * network is up and shows a blocking progress dialog. It then polls the sync's executor every two
 * seconds; once the executor has terminated, the dialog closes and both tabs reload with
 * sortOrder. Another icon opens Fuel_Completed.
 */
package com.sylanex.ifactory.fuel;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.sylanex.ifactory.R;
import com.sylanex.ifactory.database.FuelDB;
import com.sylanex.ifactory.util.BaseActivity;
import com.sylanex.ifactory.util.NetworkCheck;
import com.sylanex.ifactory.util.SharedValue;

import java.util.concurrent.ExecutorService;

public class Fuel_Activity extends BaseActivity {
    /**
     * Set inside ViewPagerFragmentAdapter.createFragment, or in onCreate when the fragment manager
     * restores the pages, so it stays null until that page exists. Every use below checks for null first.
     */
    Fragment_Fuel1 fragment_fuel_1;
    Fragment_Fuel2 fragment_fuel_2;
    /**
     * Sort key passed to the tabs' initListView, holding 1, 2 or 3 as set in sortingDialog. It
     * starts at 1, so a reload after sync uses key 1 until the user picks another sort.
     */
    private int sortOrder = 1;
    SharedValue shared;
    EditText search;
    ImageView imgSort,sync;
    AlertDialog filterDialog;
    private ProgressDialog progress_dialog;

      @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fuel_activity);
        // This must run before any listener can fire. Without it, a recreated activity would hold
        // null references, and searches, sorts and sync reloads would skip the restored tabs.
        for (Fragment restored : getSupportFragmentManager().getFragments()) {
            if (restored instanceof Fragment_Fuel1) {
                fragment_fuel_1 = (Fragment_Fuel1) restored;
            } else if (restored instanceof Fragment_Fuel2) {
                fragment_fuel_2 = (Fragment_Fuel2) restored;
            }
        }

        shared = new SharedValue(this);
        search = findViewById(R.id.search);
        sync = findViewById(R.id.sync);
        imgSort = findViewById(R.id.imgSort);

        TabLayout tabLayout = findViewById(R.id.tabs);
        final ViewPager2 viewPager = findViewById(R.id.viewpager);
        // The adapter is set before attach(), because TabLayoutMediator.attach throws
        // IllegalStateException when the ViewPager2 has no adapter. Positions other than 0 and 1
        // would get no label, but getItemCount yields only these two.
        viewPager.setAdapter(new ViewPagerFragmentAdapter(this));
        new TabLayoutMediator(tabLayout, viewPager, new TabLayoutMediator.TabConfigurationStrategy() {
            @Override
            public void onConfigureTab(TabLayout.Tab tab, int position) {
                if (position == 0) {
                    tab.setText("Requested");
                } else if (position == 1) {
                    tab.setText("Approved");
                }
            }
        }).attach();
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Both tabs get the same filter so they stay consistent when the user switches
                // tabs. A tab not yet created is skipped and applies the text when it resumes.
                if (fragment_fuel_1 != null) {
                    // Each fragment resets to its full list before filtering again.
                    fragment_fuel_1.searchList(charSequence, count, before);
                }
                if (fragment_fuel_2 != null) {
                    fragment_fuel_2.searchList(charSequence, count, before);
                }
            }
            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        imgSort.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sortingDialog( );
            }
        });
        ImageView complete = findViewById(R.id.completed);
        complete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intentCompleted = new Intent(Fuel_Activity.this, Fuel_Completed.class);
                startActivityForResult(intentCompleted, 201);
            }
        });
         sync.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                syncData();
            }
        });

        LinearLayout btn_back = findViewById(R.id.btn_back);
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // This runs on every onCreate, so a configuration change that recreates the activity also
        // starts another sync.
        syncData();

    }
    // Sorts the lists of both fragments (Fragment_Fuel1, Fragment_Fuel2)
    private void sortingDialog( ) {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
        // Because the dialog can't be cancelled, it closes only through a list choice or the Close
        // button.
        builder.setCancelable(false);
        // The choice index maps straight to a sort key: index 0 gives 1, index 1 gives 2 and index
        // 2 gives 3. Any further entry in the array would tint the icon and close the dialog
        // without re-sorting.
        final String[] res = getResources().getStringArray(R.array.sortingFuel);
        ListAdapter adapter = new ArrayAdapter<>(this,android.R.layout.select_dialog_item,res);
        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    sortOrder = 1;
                    if (fragment_fuel_1 != null) {
                        fragment_fuel_1.initListView(1);
                    }
                    if (fragment_fuel_2 != null) {
                        fragment_fuel_2.initListView(1);
                    }
                } else if (which == 1) {
                    sortOrder = 2;
                    if (fragment_fuel_1 != null) {
                        fragment_fuel_1.initListView(2);
                    }
                    if (fragment_fuel_2 != null) {
                        fragment_fuel_2.initListView(2);
                    }
                } else if (which == 2) {
                    sortOrder = 3;
                    if (fragment_fuel_1 != null) {
                        fragment_fuel_1.initListView(3);
                    }
                    if (fragment_fuel_2 != null) {
                        fragment_fuel_2.initListView(3);
                    }
                }
                // The sort icon switches to its blue drawable after any choice, and nothing in
                // this class switches it back.
                imgSort.setImageDrawable(getResources().getDrawable(R.drawable.ic_sort_blue));
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Close also forces the window's soft keyboard hidden, so leaving the dialog does
                // not reopen the search field's keyboard.
                getWindow().setSoftInputMode(
                        WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Creates the two tab pages and stores each new instance in the activity's fields, so the
     * search, sort and sync code can reach them.
     */
    private class ViewPagerFragmentAdapter extends FragmentStateAdapter {

        ViewPagerFragmentAdapter(FragmentActivity fa) {
            super(fa);
        }

        @Override
        public int getItemCount() {
            return 2;
        }

        @Override
        public Fragment createFragment(int position) {
            Fragment fragment;
            switch (position) {
                case 0:
                // default shares case 0, so an unexpected position still yields a Fragment_Fuel1
                // and overwrites fragment_fuel_1.
                default:
                    fragment_fuel_1 = new Fragment_Fuel1();
                    fragment = fragment_fuel_1;
                    break;
                case 1:
                    fragment_fuel_2 = new Fragment_Fuel2();
                    fragment = fragment_fuel_2;
                    break;

            }
            return fragment;
        }
    }

    /**
     * When the network check fails, only an informational dialog appears; no sync runs and no tab
     * is reloaded.
     */
    private void syncData() {
        boolean ok = new NetworkCheck(this).isNetworkAvailable();
        if (ok) {
            final ProgressDialog ringProgressDialog = ProgressDialog.show(this,
                    getResources().getString(R.string.pleaseWait), getString(R.string.cloudsync),true);
            // The dialog is kept in syncDialog and made non-cancelable, so the user cannot leave
            // the wait before the polling below closes it.
            syncDialog = ringProgressDialog;
            ringProgressDialog.setCancelable(false);
            Drawable drawable = getResources().getDrawable(R.drawable.my_progress_indeterminate);
            ringProgressDialog.setIndeterminateDrawable(drawable);
            ringProgressDialog.show();

            // The wait that follows lasts until fuelSync finishes, checked every two seconds.
            final ExecutorService sync = new FuelDB(this).fuelSync();

            // Total 2000 ms with a 1000 ms tick, run again until the sync is done. Only onFinish
            // does work.
            syncTimer = new CountDownTimer(2000, 1000) {

                @Override
                public void onTick(long millisUntilFinished) {

                }

                @Override
                public void onFinish() {
                    // Skips the refresh if the dialog is already gone. Both tabs are reloaded with
                    // the last chosen sort key.
                    if (!sync.isTerminated()){
                        // isTerminated becomes true only after the executor has been shut down and
                        // all its tasks have ended, so the polling stops only once fuelSync's
                        // executor reaches that state. start() reruns the same 2000 ms countdown.
                        // For a sync lasting 5 s, the checks fall at about 2, 4 and 6 s, and the
                        // third one closes the dialog and reloads.
                        start();
                    } else if (ringProgressDialog.isShowing()){
                        ringProgressDialog.dismiss();
                        // Both reloads use sortOrder. Because the dialog was modal and
                        // non-cancelable, no new sort could have been picked during the wait.
                        if (fragment_fuel_1 !=null){
                            fragment_fuel_1.initListView(sortOrder);
                        }
                        if (fragment_fuel_2 !=null){
                            fragment_fuel_2.initListView(sortOrder);
                        }
                    }

                }
            }.start();

        } else {
            // In the offline path, only an explanatory dialog with an OK button appears, and the
            // tabs keep whatever they already show.
            MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);

            builder.setMessage(R.string.internet_connection_info);
            builder.setTitle(R.string.no_internet_connection);
            builder.setIcon(R.drawable.ic_failed_alert);
            builder.setPositiveButton(this.getString(R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.dismiss();
                }
            });
            builder.show();

        }
    }

}
