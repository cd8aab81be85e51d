/*
 * Backs an expandable list in which each group is an area name string and each child is an
 * HVI_Checklist3 item found in the map under that name. For every child row it reads the saved
 * record for the item's id from DailyInspectionDB, then tints the four status buttons and shows
 * the note to match. The buttons are wired so that a tap replaces the saved record through
 * insertItem. The note icon opens Note_Daily_Activity for a result only once a record exists for
 * the item, and shows an alert otherwise. Group and child positions index straight into
 * listDataGroup and the mapped lists, so the two collections must stay in step.
 */
package com.sylanex.ifactory.daily_inspection;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.button.MaterialButtonToggleGroup;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.sylanex.ifactory.R;
import com.sylanex.ifactory.inspection.draft_inspection.InspectionChkModel;
import com.sylanex.ifactory.inspection_form.Amrit_Checklist3;
import com.sylanex.ifactory.util.LineEdittext;
import com.sylanex.ifactory.util.SharedValue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ExpandableDailyListViewAdapter extends BaseExpandableListAdapter {

    LineEdittext et_note;

    private Context context;
    /**
     * Sets the group order, and each entry is also the key used to look up that group's children
     * in listDataChild.
     */
    private List<String> listDataGroup;
    /**
     * Holds the children for each group name. Every name in listDataGroup needs an entry here,
     * because getChild and getChildrenCount call methods on the looked-up list without checking it
     * first.
     */
    private HashMap<String, List<Amrit_Checklist3>> listDataChild;
    private SharedValue shared;

    public ExpandableDailyListViewAdapter(Context context,
                                    List<String> listDataGroup,
                                    HashMap<String, List<Amrit_Checklist3>> listChildData) {
        this.context = context;
        this.listDataGroup = listDataGroup;
        this.listDataChild = listChildData;
         shared = new SharedValue(context);


    }

    @Override
    public Object getChild(int groupPosition, int childPosititon) {
        // Resolves the group name at groupPosition, then the child list stored under that name,
        // then the child at childPosition.
        return this.listDataChild.get(this.listDataGroup.get(groupPosition))
                .get(childPosititon);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // The id is only the child's position, which is why hasStableIds returns false.
        return childPosition;
    }

    /**
     * Every view in the row is rebound on each call, because a recycled convertView still carries
     * the previous item's tints, note, toggle state and listeners.
     */
    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        final Amrit_Checklist3 checklistItem = (Amrit_Checklist3) getChild(groupPosition, childPosition);

        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this.context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.daily_list_row, null);
        }

        TextView tv = convertView.findViewById(R.id.inspection_tv);
        tv.setText(checklistItem.getChecklist());
        final String checklistID = checklistItem.getmId();
        final String checklistName = checklistItem.getChecklist();
        // Makes two lookups on every bind: the saved records for this item, and the ids that have
        // any saved record. The second lookup decides whether the row shows saved state.
        DailyInspectionDB db = new DailyInspectionDB(context);
        ArrayList<InspectionChkModel> inspectionModel = db.getInspectionModel(checklistID);
        final ArrayList<String> inspectionAllArray = db.getInspectionAllArray();

        TextView note_text = convertView.findViewById(R.id.tv_note);
        MaterialButtonToggleGroup status_toggle = convertView.findViewById(R.id.status_toggle);
        MaterialButton status1 = convertView.findViewById(R.id.status1);
        MaterialButton status2 = convertView.findViewById(R.id.status2);
        MaterialButton status3 = convertView.findViewById(R.id.status3);
        MaterialButton status4 = convertView.findViewById(R.id.status4);
        ImageView note = convertView.findViewById(R.id.note);
        TextView numberTv = convertView.findViewById(R.id.inspectionNo_tv);
        // The display number is 1-based within the group, so childPosition 0 shows "1." and
        // childPosition 4 shows "5.".
        numberTv.setText(childPosition + 1 + ".");

        // Captured for the listeners so that a saved record carries the group name of the row it
        // was tapped in.
        final String area_name = (String) getGroup(groupPosition);

        // Each status listener tints its own button, greys the other three at once, and persists
        // its code ("1" to "4") as a string that the switch below reads back. Tints come from the
        // database again only on the next getChildView call for the row.
        status1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                status1.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.green_lite));
                status2.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.grey_10));
                status3.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.grey_10));
                status4.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.grey_10));
                insertItem(checklistID, checklistName, "1", area_name);

            }
        });
        status2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                status1.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.grey_10));
                status2.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.red_lite));
                status3.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.grey_10));
                status4.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.grey_10));

                insertItem(checklistID, checklistName, "2", area_name);

            }
        });
        status3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                status1.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.grey_10));
                status2.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.grey_10));
                status3.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.yellow_lite));
                status4.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.grey_10));
                insertItem(checklistID, checklistName, "3", area_name);

            }
        });
        status4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                status1.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.grey_10));
                status2.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.grey_10));
                status3.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.grey_10));
                status4.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.grey_lite));
                insertItem(checklistID, checklistName, "4", area_name);

            }
        });
        // When saved state exists, all buttons start grey and the button whose code matches the
        // first record's condition is highlighted and checked. This branch reads
        // inspectionModel.get(0), so getInspectionModel must return at least one record whenever
        // the id is listed in inspectionAllArray.
        if (inspectionAllArray.contains(checklistID)) {
            status1.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.grey_10));
            status2.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.grey_10));
            status3.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.grey_10));
            status4.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.grey_10));
            String condition = inspectionModel.get(0).getCondition().trim();
            switch (condition) {
                case "1":
                    status_toggle.check(status1.getId());
                    status1.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.green_lite));
                    break;
                case "2":
                    status_toggle.check(status2.getId());
                    status2.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.red_lite));
                    break;
                case "3":
                    status_toggle.check(status3.getId());
                    status3.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.yellow_lite));
                    break;
                case "4":
                    status_toggle.check(status4.getId());
                    status4.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.grey_lite));
                    break;
            }
            // A note that is only whitespace counts as empty: the plain icon is shown and the text
            // is hidden. This is the state right after insertItem, which stores a single space as
            // the note.
            if (!inspectionModel.get(0).getNote().trim().equals("")){
                note.setImageResource(R.drawable.ic_note_blue);
                note_text.setVisibility(View.VISIBLE);
                note_text.setText(inspectionModel.get(0).getNote());
            }
                else {
                note.setImageResource(R.drawable.ic_note);
                    note_text.setVisibility(View.GONE);
            }

        }
        else {
            // With no saved record the row is reset explicitly, because a recycled row may still
            // show another item's selection and note.
            note.setImageResource(R.drawable.ic_note);
            note_text.setVisibility(View.GONE);
            status1.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.grey_10));
            status2.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.grey_10));
            status3.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.grey_10));
            status4.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.grey_10));
            status_toggle.clearChecked();
        }
        note.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Queries the database again at click time instead of using the values captured at
                // bind time, because a status may have been chosen after this row was bound.
                DailyInspectionDB db=new DailyInspectionDB(context);
                ArrayList<String> allArray = db.getInspectionAllArray();
                ArrayList<InspectionChkModel> inspectionModel=db.getInspectionModel(checklistID);

                if (allArray.contains(checklistID)) {
                    // The cast requires the adapter's context to be an Activity, since
                    // startActivityForResult is called on it.
                    Activity activity=(Activity)context;
                    Intent intent = new Intent(context, Note_Daily_Activity.class);
                    intent.putExtra("id", checklistID);
                    intent.putExtra("checklist", checklistName);
                    // When a record exists, the note screen opens in "update" mode with the
                    // current note. "insert" mode is used only when the id is listed but no record
                    // comes back.
                    if (inspectionModel.size() != 0) {

                        final String note = inspectionModel.get(0).getNote();
                        intent.putExtra("type", "update");
                        intent.putExtra("note", note);
                       activity.startActivityForResult(intent, 999);
                    } else {
                        intent.putExtra("type", "insert");
                        activity.startActivityForResult(intent, 999);
                    }
                } else {
                    // When no condition has been saved yet, adding a note is refused and an alert
                    // asks for a status first.
                    MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(context);
                    builder.setMessage(R.string.please_select_condition_first);
                    builder.setTitle(R.string.alert);
                    builder.setIcon(R.drawable.ic_failed_alert);
                    builder.setPositiveButton(context.getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int arg1) {
                            dialog.dismiss();

                        }
                    });
                    builder.show();
                }

            }
        });
        return convertView;
    }

    /**
     * Replaces the record instead of updating it. Any existing record for the id is deleted, then
     * a new one is written with the chosen condition, a single-space note, an empty string and the
     * area name. Choosing a new status therefore also resets a saved note to the value that
     * getChildView treats as empty.
     */
    private void insertItem(String checklistID, String checklistName, String selectedCondition, String area_name) {
        new DailyInspectionDB(context)
                .delete(checklistID);
        new DailyInspectionDB(context)
                .insert(checklistID, checklistName, selectedCondition, " ", "", area_name);
    }


    @Override
    public int getChildrenCount(int groupPosition) {
        // Uses the same lookup as getChild, and the count is the size of the mapped list.
        return this.listDataChild.get(this.listDataGroup.get(groupPosition))
                .size();
    }

    @Override
    public Object getGroup(int groupPosititon) {
        return this.listDataGroup.get(groupPosititon);
    }

    @Override
    public int getGroupCount() {
        return this.listDataGroup.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        // Group rows show only the area name, in bold, and reuse convertView when one is given.
        String headerTitle = (String) getGroup(groupPosition);
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this.context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.expand_list_row_group,
                    null);
        }

        TextView lblListHeader = (TextView) convertView
                .findViewById(R.id.textViewGroup);
        lblListHeader.setTypeface(null, Typeface.BOLD);
        lblListHeader.setText(headerTitle);


        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
