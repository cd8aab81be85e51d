/*
 * Hosts two tabs of daily inspections, running and submitted, in a ViewPager2, together with a
 * search box, a sort button and a button that starts a new inspection. The activity keeps
 * references to both tab fragments, set when the adapter creates them and again when they attach.
 * It forwards search text and sort choices to whichever fragment references are set. Starting an
 * inspection clears the local inspection table and the shared group id, then opens the start
 * screen for a result; any returning result reloads both lists in sort mode 1.
 */
package com.sylanex.ifactory.daily_inspection;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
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
import com.sylanex.ifactory.util.BaseActivity;
import com.sylanex.ifactory.workorder.Fragment_Assigned_Wo;

public class DailyHome extends BaseActivity {
    ImageView imgSort;
    EditText search;
    /**
     * These references are set when each fragment is attached, whether the pager adapter creates
     * it or it is restored. Until then they are null, which is why every use below is null-checked.
     */
    FragmentRunning running_inspection;
    FragmentSubmitted submited_inspection;
    AlertDialog filterDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.daily_home);
        search = findViewById(R.id.search);
        imgSort = findViewById(R.id.imgSort);

        TabLayout tabLayout = findViewById(R.id.tabs);
        ViewPager2 viewPager = findViewById(R.id.viewpager);
        ViewPagerFragmentAdapter mAdapter = new ViewPagerFragmentAdapter(this);
        viewPager.setAdapter(mAdapter);

        // Tab labels are chosen by position, and positions 0 and 1 match the adapter's two pages.
        // attach() is what creates the tabs and keeps them in step with swipes.
        new TabLayoutMediator(tabLayout, viewPager, new TabLayoutMediator.TabConfigurationStrategy() {
            @Override
            public void onConfigureTab(@NonNull TabLayout.Tab tab, int position) {
                if (position == 0) {
                    tab.setText(R.string.running);
                } else if (position == 1) {
                    tab.setText(R.string.submitted);
                }

            }
        }).attach();

        ExtendedFloatingActionButton fab = findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The local inspection table is emptied and the static FragmentRunning.group_id
                // reset before the start screen opens, so neither carries over from an earlier
                // inspection. The screen receives "update" set to "new".
                DailyInspectionDB db = new DailyInspectionDB(DailyHome.this);
                db.deleteTable();
                FragmentRunning.group_id = "";
                Intent i = new Intent(DailyHome.this, StartDailyInspectionActivity.class);
                i.putExtra("update", "new");
                // Request code 201 is not checked on return, because onActivityResult refreshes
                // the lists for any code.
                startActivityForResult(i, 201);
            }
        });

        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each text change goes to both fragments with the full current text and the
                // watcher's count and before values, so both tabs filter at once, including the
                // one not on screen.
                if (running_inspection != null)
                    running_inspection.searchList(s, count, before);

                if (submited_inspection != null)
                    submited_inspection.searchList(s, count, before);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        imgSort.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sortingDialog();
            }
        });
        LinearLayout btn_back = findViewById(R.id.btn_back);
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    /**
     * Opens a non-cancelable list dialog that maps the tapped row to a sort mode for both
     * fragments' initListView: row 0 gives 1, row 1 gives 2, row 2 gives 3. For example, tapping
     * row 1 calls initListView(2) on each fragment whose reference is set. After any row the sort
     * icon switches to its blue drawable.
     */
    private void sortingDialog() {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
        builder.setCancelable(false);
        Resources res = getResources();
        String[] headerItems = res.getStringArray(R.array.sortingDaily);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.select_dialog_item,
                headerItems);
        builder.setAdapter(adapter,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        if (which == 0) {
                            if (running_inspection != null)
                                running_inspection.initListView(1);
                            if (submited_inspection != null)
                                submited_inspection.initListView(1);
                        } else if (which == 1) {
                            if (running_inspection != null)
                                running_inspection.initListView(2);
                            if (submited_inspection != null)
                                submited_inspection.initListView(2);
                        } else if (which == 2) {
                            if (running_inspection != null)
                                running_inspection.initListView(3);
                            if (submited_inspection != null)
                                submited_inspection.initListView(3);
                        }
                        imgSort.setImageDrawable(getResources().getDrawable(R.drawable.ic_sort_blue));
                        dialog.dismiss();
                    }
                });
        builder.setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Close hides the soft keyboard on the activity window and leaves the lists and
                // the sort icon as they were.
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                dialog.dismiss();
            }
        });
        builder.show();
    }

    @Override
    public void onAttachFragment(@NonNull Fragment fragment) {
        super.onAttachFragment(fragment);
        // Covers fragments the pager restores after recreation, which createFragment does not see.
        // This keeps the references pointing at the live instances rather than stale ones.
        if (fragment instanceof FragmentRunning)
            running_inspection = (FragmentRunning) fragment;
        else if (fragment instanceof FragmentSubmitted)
            submited_inspection = (FragmentSubmitted) fragment;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Reloads both lists in sort mode 1 for every request and result code, so a sort picked
        // earlier in the dialog is replaced by mode 1 after returning.
        if (running_inspection != null)
            running_inspection.initListView(1);
        if (submited_inspection != null)
            submited_inspection.initListView(1);
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Supplies the pages to the ViewPager2; getItemCount limits positions to 0 and 1.
     */
    private class ViewPagerFragmentAdapter extends FragmentStateAdapter {
        ViewPagerFragmentAdapter(FragmentActivity fa) {
            super(fa);
        }

        @NonNull
        @Override
        public Fragment createFragment(int position) {
            switch (position) {
                case 0:
                    // Storing the new instance here as well as in onAttachFragment lets search and
                    // sort reach it as soon as the pager creates it.
                    running_inspection = new FragmentRunning();
                    return running_inspection;
                case 1:
                    submited_inspection = new FragmentSubmitted();
                    return submited_inspection;
                default:
                    return new Fragment_Assigned_Wo();
            }
        }

        @Override
        public int getItemCount() {
            return 2;
        }
    }

    /**
     * Inflates a layout with a spinner and apply and clear buttons, and keeps the built dialog in
     * filterDialog so both button handlers can dismiss it.
     */
    public void filterDialog() {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);

        LayoutInflater inflater = getLayoutInflater();
        View view = inflater.inflate(R.layout.filter_dialog_wo, null);
        builder.setView(view);

        Spinner sp_Filter = view.findViewById(R.id.sp_FilterValue);
        Button button_apply = view.findViewById(R.id.button_apply);
        Button button_clear = view.findViewById(R.id.button_clear);

        button_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearFilter();
            }
        });

        button_apply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Concatenating with "" turns a null selection into the text "null" instead of
                // throwing.
                applyFilter("" + sp_Filter.getSelectedItem());
            }
        });

        filterDialog = builder.create();
        filterDialog.show();
    }

    private void applyFilter(String filterValue) {
        filterDialog.dismiss();
    }

    private void clearFilter() {
        // The null check allows this to run even if the filter dialog was never built.
        if (filterDialog != null)
            filterDialog.dismiss();
    }
}
