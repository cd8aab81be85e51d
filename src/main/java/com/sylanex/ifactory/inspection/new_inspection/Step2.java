/*
 * Implements the second stepper step, where the user inspects every checklist item of the group
 * chosen in Step1. The step builds an expandable list with one header per sub-group and that
 * sub-group's checklist items as children, and records which items are marked required. When the
 * stepper verifies the step, validation reads the saved draft records for Step1's inspection. It
 * checks that at least one item was inspected and that faulty items have a note or image when the
 * settings demand one. It also checks that every required item has a record.
 */
package com.sylanex.ifactory.inspection.new_inspection;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.sylanex.ifactory.R;
import com.sylanex.ifactory.database.ChecklistDB2;
import com.sylanex.ifactory.database.ChecklistDB3;
import com.sylanex.ifactory.database.SettingDB;
import com.sylanex.ifactory.inspection.draft_inspection.DraftDB;
import com.sylanex.ifactory.inspection.draft_inspection.InspectionChkModel;
import com.sylanex.ifactory.inspection_form.Amrit_Checklist2;
import com.sylanex.ifactory.inspection_form.Amrit_Checklist3;
import com.sylanex.ifactory.model.Amrit_Setting;
import com.sylanex.ifactory.util.SharedValue;
import com.stepstone.stepper.Step;
import com.stepstone.stepper.VerificationError;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class Step2 extends Fragment implements Step{
    private ExpandableListView expandableListView;
    ExpandableListAdapter expandableListAdapter;
    String account_id;
    /**
     * requiredChecklist maps a required item's id to a "sub-group - checklist" label for messages.
     * requiredChecklist1 keeps the ids in list order for the completeness check.
     */
    HashMap<String,String> requiredChecklist;
    ArrayList<String> requiredChecklist1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.expand_activity_main, container, false);
        SharedValue sharedValue = new SharedValue(getActivity());
        account_id = sharedValue.getValue("account_id", null);

        expandableListView = rootView.findViewById(R.id.expandableListView);
        requiredChecklist = new HashMap<>();
        requiredChecklist1 = new ArrayList<>();

        initListDataDetail();
        return rootView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        if(isVisibleToUser) {
            // The id list is rebuilt so repeated visits do not collect duplicate ids. The map
            // needs no reset because each put overwrites the same id.
            requiredChecklist1 = new ArrayList<>();
            initListDataDetail();
            // Expanding the first group can fail when there are no sub-groups or before the view
            // exists, so the error is ignored.
            try{
                expandableListView.expandGroup(0);
            }catch (Exception ignored){}
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    private void initListDataDetail() {
        List<String> listDataHeader = new ArrayList<>();
        HashMap<String, List<Amrit_Checklist3>> listDataChild = new HashMap<>();
        ChecklistDB2 checklistDB2 = new ChecklistDB2(getActivity());
        // The group and inspection come from static fields in Step1, so Step1 must have set them
        // before this step loads.
        List<Amrit_Checklist2> lstSubGroup =checklistDB2.getSubGroup(Step1.GROUP_ID);
        Collections.sort(lstSubGroup, new Comparator<Amrit_Checklist2>() {
            @Override
            public int compare(Amrit_Checklist2 o1, Amrit_Checklist2 o2) {
                return o1.getSub_group().compareToIgnoreCase(o2.getSub_group());
            }
        });
        int i=0;
        ChecklistDB3 checklistDB3;

        for(Amrit_Checklist2 subGroup:lstSubGroup){
            listDataHeader.add(subGroup.getSub_group());
            checklistDB3 = new ChecklistDB3(getActivity());
            List<Amrit_Checklist3> lstChecklist =checklistDB3.getChecklist(Step1.GROUP_ID,subGroup.getmId());
            Collections.sort(lstChecklist, new Comparator<Amrit_Checklist3>() {
                @Override
                public int compare(Amrit_Checklist3 o1, Amrit_Checklist3 o2) {
                    // Items are sorted by ascending sort_order, so orders 3, 1, 2 are displayed as
                    // 1, 2, 3.
                    return o1.getSort_order() - o2.getSort_order();
                }
            });

            for(Amrit_Checklist3 checklistItem:lstChecklist){
                // Only items whose required value is exactly "1" count as mandatory.
                if(checklistItem.getRequired()!=null&&checklistItem.getRequired().equals("1")){
                    requiredChecklist.put(checklistItem.getmId(),subGroup.getSub_group()+" - "+checklistItem.getChecklist());
                    requiredChecklist1.add(checklistItem.getmId());
                }
            }


            // i is the index of the header just added, so each sub-group's items are stored under
            // its own name. Two sub-groups with the same name would share one entry, and the later
            // one replaces the earlier.
            listDataChild.put(listDataHeader.get(i),lstChecklist);
            i++;
        }

        // The headers are already in this order from the sub-group sort, so this second sort
        // leaves them unchanged.
        Collections.sort(listDataHeader, new Comparator<String>() {
            @Override
            public int compare(String o1, String o2) {
                return o1.compareToIgnoreCase(o2);
            }
        });

        // The adapter receives Step1's inspection id, which links the displayed items to their
        // draft records.
        expandableListAdapter = new ExpandableListAdapter(getActivity(),listDataHeader,listDataChild, Step1.INSPECTION_ID);
        expandableListView.setAdapter(expandableListAdapter);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try{
            // Returning from another screen only redraws the list. Errors are ignored in case the
            // adapter has not been built yet.
            expandableListAdapter.notifyDataSetChanged();
        }catch (Exception ignored){}
    }


    @Override
    public VerificationError verifyStep() {
        VerificationError verificationError = new VerificationError("Error");
        // Returning null lets the stepper move on, and any error keeps the user on this step.
        if(!validation())return verificationError;
        else return null;
    }

    @Override
    public void onSelected() {
    }

    @Override
    public void onError(@NonNull VerificationError verificationError) {
    }

    public boolean validation() {
        DraftDB draftDB = new DraftDB(getActivity());
        ArrayList<InspectionChkModel> inspectionChkModelList =draftDB.getInspectionAll(Step1.INSPECTION_ID);
        // At least one item must have been inspected before the remaining rules are checked.
        if(inspectionChkModelList.size()<1){
            alertDialog(getString(R.string.please_do_atleast_single_inspection));
            return false;
        }
        SettingDB settingDB = new SettingDB(getActivity());
        List<Amrit_Setting> amritSettingList = settingDB.getSettings();

        ArrayList<String> chkList=new ArrayList<>();
        for(int i=0;i<inspectionChkModelList.size();i++){
            chkList.add(inspectionChkModelList.get(i).getmId());
            String chkName = inspectionChkModelList.get(i).getCheckList();
            String condition = inspectionChkModelList.get(i).getCondition();
            String note = inspectionChkModelList.get(i).getNote();
            String image = inspectionChkModelList.get(i).getUrl1();

            //.................note required...............
            if((condition.trim().equals("2")||condition.trim().equals("3"))&&amritSettingList.size()>0) {
                String noteRequired = amritSettingList.get(0).getNote_flag();

                String imageRequired = amritSettingList.get(0).getImage_flag();

                if (noteRequired != null) {
                    if (noteRequired.equals("1") && note.isEmpty()) {
                        alertDialog(getString(R.string.note_required_for_fault) + " - " + chkName);
                        return false;
                    }
                }

                //.................image required...............
                if (imageRequired != null) {
                    if (imageRequired.equals("1") && image.isEmpty()) {
                        alertDialog(getString(R.string.image_required_for_fault) + " - " + chkName);
                        return false;
                    }
                }
            }
        }

        // Each required id must appear among the draft records, and only the first missing one is
        // reported. For example, an item "Wiring" in sub-group "Electrical" produces "Electrical -
        // Wiring " followed by the is_required text.
        for(String requiredID:requiredChecklist1){
            String required = requiredChecklist.get(requiredID);
            if(!chkList.contains(requiredID)){
                alertDialog(required+" "+getString(R.string.is_required));
                return false;
            }
        }
        return true;
    }

    /**
     * onError is empty, so this dialog is the only feedback the user gets when validation fails.
     */
    private void alertDialog(String msg){
        MaterialAlertDialogBuilder alertDialog = new MaterialAlertDialogBuilder(getActivity());
        alertDialog.setMessage(msg);
        alertDialog.setTitle(R.string.alert);
        alertDialog.setIcon(R.drawable.ic_failed_alert);
        alertDialog.setPositiveButton(getString(R.string.ok),new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alertDialog.show();
    }

}
