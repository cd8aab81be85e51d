/*
 * Runs a screen whose tab bar and ViewPager2 page through form-list fragments, with buttons to go
 * back, start a cloud sync and restore archived forms. Archived form names live in SharedValue
 * under the key "hide" as one string joined by ^; hiddenChecklist edits that string and then asks
 * the fragments held in custom_checklist and lib_checklist to rebuild their lists. The pager
 * adapter fills custom_checklist when it builds page 0, so that refresh reaches a fragment only
 * after the pager has created it. syncData starts four database syncs behind a progress dialog
 * that a ten-second timer closes.
 */
package com.sylanex.ifactory.inspection_form;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.gms.common.util.ArrayUtils;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.sylanex.ifactory.R;
import com.sylanex.ifactory.database.AssignFormDB;
import com.sylanex.ifactory.database.ChecklistDB1;
import com.sylanex.ifactory.database.ChecklistDB2;
import com.sylanex.ifactory.database.ChecklistDB3;
import com.sylanex.ifactory.util.BaseActivity;
import com.sylanex.ifactory.util.NetworkCheck;
import com.sylanex.ifactory.util.SharedValue;

import java.util.ArrayList;

public class ChecklistHome extends BaseActivity {

    /**
     * Set by the pager adapter for page 0 and used here to refresh its list after a form is
     * restored; null until that page is built.
     */
    FragmentCustomForm custom_checklist;
    /**
     * Refreshed after a restore only when non-null.
     */
    FragmentLibraryForm lib_checklist;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.checklist_home);

        TabLayout tabLayout = findViewById(R.id.tabs);
        ViewPager2 viewPager2 = findViewById(R.id.viewpager);
        viewPager2.setAdapter(new ViewPagerFragmentAdapter(this));

        // Labels tabs by position; since the adapter reports one item, only the position 0 label
        // is applied.
        new TabLayoutMediator(tabLayout, viewPager2, new TabLayoutMediator.TabConfigurationStrategy() {
            @Override
            public void onConfigureTab(@NonNull TabLayout.Tab tab, int position) {
                if (position == 0) {
                    tab.setText(R.string.company_forms);
                } else if (position == 1) {
                    tab.setText(R.string.library);
                }
            }
        }).attach();

        LinearLayout btn_back = findViewById(R.id.btn_back);
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        ImageView sync = findViewById(R.id.sync);
        sync.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                syncData();
            }
        });
        ImageView imgArchive = findViewById(R.id.imgArchive);
        imgArchive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hiddenChecklist();
            }
        });
    }

    /**
     * Shows the archived names as a list; tapping one takes it out of the archive, saves the
     * shortened string and refreshes the fragments.
     */
    protected void hiddenChecklist() {
        MaterialAlertDialogBuilder alertDialogBuilder = new MaterialAlertDialogBuilder(this);
        alertDialogBuilder.setTitle(R.string.archive_forms);
        SharedValue shareValue = new SharedValue(this);
        String value = shareValue.getValue("hide", "");
        final ArrayList<String> hideChecklistArray;
        // The empty check keeps an unset key from becoming one blank row, since splitting an empty
        // string yields a single empty element.
        if (!value.isEmpty()) {
            // The caret is escaped because split takes a regex, where a bare ^ is an anchor;
            // "Pump^Boiler" becomes [Pump, Boiler].
            hideChecklistArray = ArrayUtils.toArrayList(value.split("\\^"));
        } else {
            hideChecklistArray = new ArrayList<>();
        }
        final ArrayAdapter<String> adapter =
                new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice, hideChecklistArray);
        alertDialogBuilder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                final String strName = adapter.getItem(which);
                adapter.remove(strName);
                hideChecklistArray.remove(strName);
                SharedValue shareValue = new SharedValue(ChecklistHome.this);
                String value = "";
                // Rejoins the remaining names with ^ and no trailing separator: tapping Boiler in
                // "Pump^Boiler^Valve" saves "Pump^Valve", one name is saved alone and an empty
                // list saves "".
                for (int i = 0; i < hideChecklistArray.size(); i++) {
                    if (i == 0) {
                        value = hideChecklistArray.get(i);
                    } else {
                        value = value + "^" + hideChecklistArray.get(i);
                    }
                }
                shareValue.setValue("hide", value);
                // Each fragment rereads the archive only if its field has been set, so a page not
                // yet built is skipped.
                if (custom_checklist != null) {
                    custom_checklist.setListView();
                }
                if (lib_checklist != null) {
                    lib_checklist.setListView();
                }
            }
        });
        alertDialogBuilder.show();
    }

    /**
     * Acts only when a network is available; otherwise it shows an alert and starts no sync.
     */
    private void syncData() {
        NetworkCheck nc = new NetworkCheck(this);
        if (nc.isNetworkAvailable()) {
            final ProgressDialog ringProgressDialog = ProgressDialog.show(this,
                    getResources().getString(R.string.pleaseWait),
                    getString(R.string.cloudsync), true);
            // The user cannot dismiss it, so it stays until the timer closes it.
            ringProgressDialog.setCancelable(false);
            syncDialog = ringProgressDialog;
            ringProgressDialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.my_progress_indeterminate));
            ringProgressDialog.show();
            // The four sync calls are started one after another in this order; the dialog's
            // closing is not tied to their completion.
            AssignFormDB ad = new AssignFormDB(this);
            ad.assignFormSync();
            ChecklistDB1 c1 = new ChecklistDB1(this);
            c1.checklistDBsync1();
            ChecklistDB2 c2 = new ChecklistDB2(this);
            c2.checklistDBsync2();
            ChecklistDB3 c3 = new ChecklistDB3(this);
            c3.checklistDBsync3();
            // Closes the dialog after 10000 ms whatever the sync state, and the 1000 ms tick does
            // nothing. The isShowing check skips a dialog that is already gone.
            syncTimer = new CountDownTimer(10000, 1000) {
                @Override
                public void onFinish() {
                    if (ringProgressDialog.isShowing()) {
                        ringProgressDialog.dismiss();
                    }
                }

                @Override
                public void onTick(long millisUntilFinished) {
                }
            }.start();
        } else {
            MaterialAlertDialogBuilder alert = new MaterialAlertDialogBuilder(this);
            alert.setMessage(R.string.internet_connection_info);
            alert.setTitle(R.string.no_internet_connection);
            alert.setIcon(R.drawable.ic_failed_alert);
            alert.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int item) {
                    dialog.dismiss();
                }
            });
            alert.show();
        }
    }

    /**
     * FragmentStateAdapter builds pages on demand, so createFragment runs when a page is first
     * needed, not during onCreate.
     */
    private class ViewPagerFragmentAdapter extends FragmentStateAdapter {

        ViewPagerFragmentAdapter(@NonNull FragmentActivity fragmentActivity) {
            super(fragmentActivity);
        }

        @NonNull
        @Override
        public Fragment createFragment(int position) {
            // Position 0 keeps its fragment for later refresh; any other position gets a new
            // FragmentCustomForm that is not stored.
            switch (position) {
                case 0:
                    custom_checklist = new FragmentCustomForm();
                    return custom_checklist;
                default:
                    return new FragmentCustomForm();
            }
        }

        @Override
        public int getItemCount() {
            // One item means one page and, through the mediator, one tab.
            return 1;
        }
    }
}
