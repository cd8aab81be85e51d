/*
 * Second stepper step: shows the checklist for the group in FragmentRunning.group_id as an
 * expandable list, one group per sub-group with its items in sort_order. It will not let the user
 * advance until DailyInspectionDB holds at least one inspection row. When the host intent's
 * get_started extra is 1, that table is cleared every time the view is built, so a newly started
 * inspection begins empty.
 */
package com.sylanex.ifactory.daily_inspection;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import androidx.fragment.app.Fragment;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.sylanex.ifactory.R;
import com.sylanex.ifactory.database.ChecklistDB2;
import com.sylanex.ifactory.database.ChecklistDB3;
import com.sylanex.ifactory.inspection_form.Amrit_Checklist2;
import com.sylanex.ifactory.inspection_form.Amrit_Checklist3;
import com.stepstone.stepper.Step;
import com.stepstone.stepper.VerificationError;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class Step2 extends Fragment implements Step {
    ExpandableDailyListViewAdapter expandableDailyListViewAdapter;
    private ExpandableListView expandableListView;
    String userEmail;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.expand_activity_main, container, false);
        userEmail = getActivity().getSharedPreferences("ifactory", Context.MODE_PRIVATE).getString("userEmail", null);

        String get_started = getActivity().getIntent().getStringExtra("get_started");
        // Only the value 1 triggers the wipe, and a missing extra keeps earlier rows.
        if (get_started != null && get_started.equalsIgnoreCase("1")) {
            new DailyInspectionDB(getActivity()).deleteTable();
        }
        expandableListView = view.findViewById(R.id.expandableListView);
        initListDataDetail();
        // From here on setUserVisibleHint may reload the list, because expandableListView now
        // exists.
        flag = true;
        return view;
    }

    /**
     * Stays false until the first view is built, so a visibility hint that arrives earlier does
     * not try to fill a list view that is not there.
     */
    Boolean flag = false;

    @Override
    public void setUserVisibleHint(boolean visible) {
        // Once the view exists, the list reloads on every hint change, whether the step is being
        // shown or hidden.
        if (flag) {
            initListDataDetail();
        }
        super.setUserVisibleHint(visible);
    }


    //Display all data  in listview
    private void initListDataDetail() {
        List<String> listDataGroup = new ArrayList<>();
        HashMap<String, List<Amrit_Checklist3>> listDataChild = new HashMap<>();

        int count = 0;


        List<Amrit_Checklist2> checklistSubGroup = new ChecklistDB2(getActivity()).getSubGroup(FragmentRunning.group_id);

        for (Amrit_Checklist2 aCheckListSub : checklistSubGroup) {
            listDataGroup.add(aCheckListSub.getSub_group());
            List<Amrit_Checklist3> checklistItems = new ChecklistDB3(getActivity()).getChecklist(FragmentRunning.group_id, aCheckListSub.getmId());

            // Sort according to sort_order
            Collections.sort(checklistItems, new Comparator<Amrit_Checklist3>() {
                public int compare(final Amrit_Checklist3 o1, final Amrit_Checklist3 o2) {
                    // Smaller sort_order values come first, and equal values keep their database
                    // order because the sort is stable.
                    return o1.getSort_order() - o2.getSort_order();
                }
            });

            // The name just added is the key. If two sub-groups share a name, the name is listed
            // twice but only the later item list is kept.
            listDataChild.put(listDataGroup.get(count), checklistItems);
            count++;
        }

        //sort subgroup in alphabetical order
        Collections.sort(listDataGroup, new Comparator<String>() {
            @Override
            public int compare(String lhs, String rhs) {
                return lhs.compareToIgnoreCase(rhs);
            }
        });


        expandableDailyListViewAdapter = new ExpandableDailyListViewAdapter(getActivity(), listDataGroup, listDataChild);
        expandableListView.setAdapter(expandableDailyListViewAdapter);

    }

    @Override
    public VerificationError verifyStep() {
        // return null if the user can go to the next step, create a new VerificationError instance otherwise

        VerificationError verificationError = new VerificationError("errrrr");
        if (validation()) {
            return null;
        } else {
            return verificationError;
        }
    }

    @Override
    public void onSelected() {

    }

    @Override
    public void onError(VerificationError error) {

    }


    public boolean validation() {
        // Counts the rows returned by getInspectionRows; zero means nothing has been inspected
        // yet, and the user is told to do at least one.
        int count = new DailyInspectionDB(getActivity()).getInspectionRows().size();
        if (count < 1) {
            MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(getActivity());
            builder.setMessage(R.string.please_do_atleast_single_inspection);
            builder.setTitle(R.string.alert);
            builder.setIcon(R.drawable.ic_failed_alert);
            builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int arg1) {
                    dialog.dismiss();

                }
            });
            builder.show();
            return false;
        }

        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Refreshes the existing adapter; any exception, such as one from having no adapter before
        // the view exists, is ignored.
        try {
            expandableDailyListViewAdapter.notifyDataSetChanged();

        } catch (Exception e) {
        }
    }

}
