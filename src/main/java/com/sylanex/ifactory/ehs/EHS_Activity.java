/*
 * Shows observations in two tabs, backed by Fragment_EHS1 and Fragment_EHS2, and drives both from
 * shared controls. Search text, a chosen sort option and the end of a cloud sync are each passed
 * through searchList and initListView to whichever of the two fragments exist. onCreate first
 * picks up any fragments the fragment manager restored, then wires the pager, tabs and buttons. It
 * then starts a sync with code 2, while the sync button uses code 1. sortOrder remembers the last
 * sort choice so that the reload after a sync keeps it.
 */
package com.sylanex.ifactory.ehs;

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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.sylanex.ifactory.R;
import com.sylanex.ifactory.database.ObservationDB;
import com.sylanex.ifactory.util.BaseActivity;
import com.sylanex.ifactory.util.NetworkCheck;
import com.sylanex.ifactory.util.SharedValue;

import java.util.concurrent.ExecutorService;

public class EHS_Activity extends BaseActivity {

    EditText search;
    ImageView sync,imgSort;
    SharedValue shared;

    /**
     * Set by the pager adapter when it builds a page, or from the restored fragments after
     * recreation; they stay null until then, which is why every use checks them.
     */
    Fragment_EHS1 fragmentEhs1;
    Fragment_EHS2 fragmentEhs2;
    /**
     * Starts at 1, the same code the first sort option sends, and is read again when a sync
     * finishes.
     */
    private int sortOrder = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.ehs_activity);

        // After recreation, FragmentStateAdapter does not call createFragment for pages the
        // manager restored. The references therefore have to come from the manager; without this
        // loop, search and sort would skip those tabs.
        for (Fragment f : getSupportFragmentManager().getFragments()) {
            if (f instanceof Fragment_EHS1) {
                fragmentEhs1 = (Fragment_EHS1) f;
            } else if (f instanceof Fragment_EHS2) {
                fragmentEhs2 = (Fragment_EHS2) f;
            }
        }

        shared = new SharedValue(this);
        search = findViewById(R.id.search);
        sync = findViewById(R.id.sync);
        imgSort = findViewById(R.id.imgSort);

        TabLayout tabLayout = findViewById(R.id.tabs);
        ViewPager2 viewPager = findViewById(R.id.viewpager);
        // The pager builds pages lazily, so either fragment field may stay null until its page is
        // created.
        viewPager.setAdapter(new ViewPagerFragmentAdapter(this));

        // attach must run after the pager has its adapter. It reads the item count to build two
        // tabs and labels them by position.
        new TabLayoutMediator(tabLayout, viewPager, new TabLayoutMediator.TabConfigurationStrategy() {
            @Override
            public void onConfigureTab(TabLayout.Tab tab, int position) {
                if (position == 0) {
                    tab.setText("Open");
                }
                else if (position == 1) {
                    tab.setText("In Progress");
                }
            }
        }).attach();


        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (fragmentEhs1 != null) {
                    fragmentEhs1.searchList(s, count, before);
                }
                if (fragmentEhs2 != null) {
                    fragmentEhs2.searchList(s, count, before);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        imgSort.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sortingDialog();
            }
        });

        ImageView completed_ob = findViewById(R.id.completed);
        completed_ob.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(EHS_Activity.this, EHS_Completed.class);
                startActivityForResult(intent, 201);
            }
        });

        sync.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Code 1 runs observationSync1 instead of the observationSync used at startup.
                syncData(1);
            }
        });


        LinearLayout btn_back = findViewById(R.id.btn_back);
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // The startup sync uses code 2, which selects observationSync.
        syncData(2);
    }


    /**
     * Lists the R.array.sortingObservation entries, and the index picked maps to sort code index +
     * 1, so the second entry sends 2. Entries past the third change neither sortOrder nor the
     * lists.
     */
    private void sortingDialog() {

        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(EHS_Activity.this);
        // The dialog is not cancelable, so it closes only through a choice or the close button.
        builder.setCancelable(false);

        String[] SortingObservationsArray = getResources().getStringArray(R.array.sortingObservation);

        ArrayAdapter<String> arrayAdapter =
                new ArrayAdapter<>(EHS_Activity.this, android.R.layout.select_dialog_item, SortingObservationsArray);

        builder.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // the chosen sort option is passed to both lists as 1, 2 or 3
                if (which == 0) {
                    sortOrder = 1;
                    if (fragmentEhs1 != null) {
                        fragmentEhs1.initListView(1);
                    }if (fragmentEhs2 != null) {
                        fragmentEhs2.initListView(1);
                    }
                } else if (which == 1) {
                    sortOrder = 2;
                    if (fragmentEhs1 != null) {
                        fragmentEhs1.initListView(2);
                    }if (fragmentEhs2 != null) {
                        fragmentEhs2.initListView(2);
                    }
                } else if (which == 2) {
                    sortOrder = 3;
                    if (fragmentEhs1 != null) {
                        fragmentEhs1.initListView(3);
                    }if (fragmentEhs2 != null) {
                        fragmentEhs2.initListView(3);
                    }
                }
                // The sort icon turns blue after any choice, and nothing in this class sets it
                // back.
                imgSort.setImageDrawable(getResources().getDrawable(R.drawable.ic_sort_blue));
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Closing without a choice also keeps the soft keyboard hidden.
                getWindow().setSoftInputMode(
                        WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                dialog.dismiss();
            }
        });

        builder.show();
    }

    /**
     * Shows a non-cancelable progress dialog and starts the chosen ObservationDB sync. It then
     * polls the returned ExecutorService until it has terminated. With no network, it only shows
     * an alert and starts nothing.
     */
    private void syncData(int id) {
        if (new NetworkCheck(EHS_Activity.this).isNetworkAvailable()) {
            final ProgressDialog ringProgressDialog = ProgressDialog.show(EHS_Activity.this, getResources().getString(R.string.pleaseWait), getString(R.string.cloudsync), true);
            syncDialog = ringProgressDialog;
            ringProgressDialog.setCancelable(false);
            ringProgressDialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.my_progress_indeterminate));
            ringProgressDialog.show();

            // isTerminated becomes true only after the executor is shut down and its tasks have
            // finished. The polling below therefore depends on the sync methods shutting their
            // executor down.
            final ExecutorService sync;
            if (id == 1)
                sync = new ObservationDB(EHS_Activity.this).observationSync1();
            else
                sync = new ObservationDB(EHS_Activity.this).observationSync();


            // The dialog is closed once the sync ends, checked every two seconds. Both tabs are
            // reloaded with the last chosen sort code.
            syncTimer = new CountDownTimer(2000, 1000) {
                // Ticks are ignored; only onFinish does work, two seconds after each start.
                public void onTick(long millisUntilFinished) {
                }

                public void onFinish() {
                    // start() restarts the same countdown, so polling repeats until the executor
                    // terminates.
                    if (!sync.isTerminated()) {
                        start();
                    } else if (ringProgressDialog.isShowing()) {
                        ringProgressDialog.dismiss();
                        if (fragmentEhs1 != null) {
                            fragmentEhs1.initListView(sortOrder);
                        }
                        if (fragmentEhs2 != null) {
                            fragmentEhs2.initListView(sortOrder);
                        }
                    }
                }
            }.start();
        } else {
            // When the network check fails, no sync runs and neither list is reloaded.
            MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(EHS_Activity.this);
            builder.setMessage(R.string.internet_connection_info);
            builder.setTitle(R.string.no_internet_connection);
            builder.setIcon(R.drawable.ic_failed_alert);
            builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.show();
        }
    }


    /**
     * Each page creation stores the new fragment in the activity field. The references therefore
     * follow the latest instance the pager builds, and a page that is created again replaces the
     * earlier reference.
     */
    private class ViewPagerFragmentAdapter extends FragmentStateAdapter {

        ViewPagerFragmentAdapter(FragmentActivity fragmentActivity) {
            super(fragmentActivity);
        }

        @Override
        public int getItemCount() {
            // Two pages, matching the two tab labels set in onCreate.
            return 2;
        }

        @Override
        public Fragment createFragment(int position) {
            switch (position) {
                case 0:
                    fragmentEhs1 = new Fragment_EHS1();
                    return fragmentEhs1;
                case 1:
                    fragmentEhs2 = new Fragment_EHS2();
                    return fragmentEhs2;
                default:
                    fragmentEhs1 = new Fragment_EHS1();
                    return fragmentEhs1;

            }
        }
    }
}
