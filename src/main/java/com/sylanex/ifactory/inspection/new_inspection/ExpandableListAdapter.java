/*
 * Binds an inspection checklist to an expandable list: each group is an area title, and each child
 * is an Amrit_Checklist3 item whose row holds a status toggle, text or number field, note, photo
 * and video controls, chosen by the item's data type. Every bind reads the DraftDB draft for the
 * current inspection_id and restores the saved condition, note, video flag and up to six photo
 * thumbnails. The row's listeners write back through insertItem and readingDialog, which update
 * the draft row when the checklist ID is already stored and insert it otherwise. Note, photo and
 * video screens start only after a row exists. They are started for a result on the hosting
 * Activity with request codes 999 and 888.
 */
package com.sylanex.ifactory.inspection.new_inspection;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.button.MaterialButtonToggleGroup;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.sylanex.ifactory.R;
import com.sylanex.ifactory.inspection.draft_inspection.DraftDB;
import com.sylanex.ifactory.inspection.draft_inspection.InspectionChkModel;
import com.sylanex.ifactory.inspection_form.Amrit_Checklist3;
import com.sylanex.ifactory.util.LineEdittext;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The list data comes from the caller, while all answers go to and come from DraftDB. A row is
 * never bound from memory alone, so the database is the single place where a chosen condition
 * survives view recycling.
 */
public class ExpandableListAdapter extends BaseExpandableListAdapter {

    private Context context;
    private List<String> listDataGroup;
    /**
     * Keyed by the same strings held in listDataGroup. Every group title must have an entry here,
     * or getChild and getChildrenCount fail on the null lookup.
     */
    private HashMap<String, List<Amrit_Checklist3>> listDataChild;
    /**
     * Scopes every DraftDB read and write in this adapter, so all rows shown belong to one draft
     * inspection.
     */
    private String inspection_id;
    LineEdittext note;

    /**
     * Stores the given list and map references without copying them. Later changes by the caller
     * are seen on the next bind or count call.
     */
    public ExpandableListAdapter(Context context, List<String> listDataGroup, HashMap<String, List<Amrit_Checklist3>> listDataChild, String inspection_id) {
        this.context = context;
        this.listDataGroup = listDataGroup;
        this.listDataChild = listDataChild;
        this.inspection_id = inspection_id;
    }

    @Override
    public Object getChild(int groupPosition, int childPosititon) {
        // Resolves the group title first, then indexes into that group's list. For example, group
        // 1 child 2 is the third item under the second area title.
        return this.listDataChild.get(this.listDataGroup.get(groupPosition)).get(childPosititon);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // The id is only the position within its group, which is why hasStableIds reports false.
        return childPosition;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        // The checklist item for this row, read fresh on every bind because convertView may be a
        // recycled row from another item.
        Amrit_Checklist3 child = (Amrit_Checklist3) getChild(groupPosition, childPosition);

        // A row is inflated only when there is nothing to recycle. Everything below must therefore
        // set or reset each view, or stale state from a previous item shows through.
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.inspection_list_row_detail, null);
        }

        TextView inspectionTv = convertView.findViewById(R.id.inspection_tv);
        TextView noteTv= convertView.findViewById(R.id.tv_note);
        ImageView requiredImg = convertView.findViewById(R.id.img_required);
        CardView imgViewCard1 = convertView.findViewById(R.id.img_view_card1);
        CardView imgViewCard2 = convertView.findViewById(R.id.img_view_card2);
        CardView imgViewCard3 = convertView.findViewById(R.id.img_view_card3);
        CardView imgViewCard4 = convertView.findViewById(R.id.img_view_card4);
        CardView imgViewCard5 = convertView.findViewById(R.id.img_view_card5);
        CardView imgViewCard6 = convertView.findViewById(R.id.img_view_card6);
        ImageView imgView1 = convertView.findViewById(R.id.img_view1);
        ImageView imgView2 = convertView.findViewById(R.id.img_view2);
        ImageView imgView3 = convertView.findViewById(R.id.img_view3);
        ImageView imgView4 = convertView.findViewById(R.id.img_view4);
        ImageView imgView5 = convertView.findViewById(R.id.img_view5);
        ImageView imgView6 = convertView.findViewById(R.id.img_view6);
        // The title is set on every bind. The required marker shows only when getRequired() is
        // exactly "1"; null or any other value hides it.
        inspectionTv.setText(child.getChecklist());
        String required = child.getRequired();

        if (required != null && required.equals("1")) {
            requiredImg.setVisibility(View.VISIBLE);
        } else {
            requiredImg.setVisibility(View.GONE);
        }

        final String checklistID = child.getmId();
        final String checklistName = child.getChecklist();
        final String data_type = child.getData_type();
        final String range = child.getRange();
        final String instruction = child.getInstruction();
        final int sort_order = child.getSort_order();
        // Defaults for missing fields: a null range becomes "0-0" and a null data type becomes
        // "1", so an item without a type is shown with the four-button status toggle.
        final String range1 = range != null ? range : "0-0";
        final String data_type1 = data_type != null ? data_type : "1";

        TextView inspectionNoTv = convertView.findViewById(R.id.inspectionNo_tv);
        // Numbering restarts in each group and is 1-based, so the first child shows "1.".
        inspectionNoTv.setText((childPosition + 1) + ".");

        // The group title doubles as the area name stored with each saved answer.
        final String area_name = (String) getGroup(groupPosition);

        // Four toggle groups are used by data type. toggle1 (four buttons) is for type 1, toggle2
        // for type 2, toggle3 for type 5 and toggle4 for type 6. Only one is made visible below.
        final MaterialButtonToggleGroup status_toggle1 = convertView.findViewById(R.id.status_toggle1);
        final MaterialButton status1 = convertView.findViewById(R.id.status1);
        final MaterialButton status2 = convertView.findViewById(R.id.status2);
        final MaterialButton status3 = convertView.findViewById(R.id.status3);
        final MaterialButton status4 = convertView.findViewById(R.id.status4);

        final MaterialButtonToggleGroup status_toggle2 = convertView.findViewById(R.id.status_toggle2);
        final MaterialButton status11 = convertView.findViewById(R.id.status11);
        final MaterialButton status12 = convertView.findViewById(R.id.status12);
        final MaterialButton status13 = convertView.findViewById(R.id.status13);

        final MaterialButtonToggleGroup status_toggle3 = convertView.findViewById(R.id.status_toggle3);
        final MaterialButton status21 = convertView.findViewById(R.id.status21);
        final MaterialButton status22 = convertView.findViewById(R.id.status22);
        final MaterialButton status23 = convertView.findViewById(R.id.status23);

        final MaterialButtonToggleGroup status_toggle4 = convertView.findViewById(R.id.status_toggle4);
        final MaterialButton status31 = convertView.findViewById(R.id.status31);
        final MaterialButton status32 = convertView.findViewById(R.id.status32);
        final MaterialButton status33 = convertView.findViewById(R.id.status33);

        // Each status button first tints its own group: the chosen button gets its colour and the
        // others go grey. It then saves the condition code at once through insertItem. Here
        // status1 writes "1".
        status1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                status1.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.green_lite));
                status2.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.grey_10));
                status3.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.grey_10));
                status4.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.grey_10));
                insertItem(checklistID,checklistName,"1",area_name,data_type1, sort_order);
            }
        });

        // status2 writes condition "2", shown in yellow, in the four-button group.
        status2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                status1.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.grey_10));
                status2.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.yellow_lite));
                status3.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.grey_10));
                status4.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.grey_10));
                insertItem(checklistID,checklistName,"2",area_name,data_type1, sort_order);
            }
        });

        // status3 writes condition "3", shown in red. Only the four-button group has a code "3".
        status3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                status1.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.grey_10));
                status2.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.grey_10));
                status3.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.red_lite));
                status4.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.grey_10));
                insertItem(checklistID,checklistName,"3",area_name,data_type1, sort_order);
            }
        });

        // status4 writes condition "4", shown in the grey_lite tint.
        status4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                status1.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.grey_10));
                status2.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.grey_10));
                status3.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.grey_10));
                status4.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.grey_lite));
                insertItem(checklistID,checklistName,"4",area_name,data_type1, sort_order);
            }
        });

        // The three-button groups map their buttons to codes "1", "2" and "4", skipping "3". The
        // restore switch below looks for the same three codes.
        status11.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                status11.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.green_lite));
                status12.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.grey_10));
                status13.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.grey_10));
                insertItem(checklistID,checklistName,"1",area_name,data_type1, sort_order);
            }
        });

        status12.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                status11.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.grey_10));
                status12.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.red_lite));
                status13.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.grey_10));
                insertItem(checklistID,checklistName,"2",area_name,data_type1, sort_order);
            }
        });

        // The third button writes "4" rather than "3", so that it matches the "4" case used when
        // this row is restored.
        status13.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                status11.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.grey_10));
                status12.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.grey_10));
                status13.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.grey_lite));
                insertItem(checklistID,checklistName,"4",area_name,data_type1, sort_order);
            }
        });

        // Same 1/2/4 mapping as status11 to status13, for the data type 5 toggle.
        status21.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                status21.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.green_lite));
                status22.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.grey_10));
                status23.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.grey_10));
                insertItem(checklistID,checklistName,"1",area_name,data_type1, sort_order);
            }
        });

        status22.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                status21.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.grey_10));
                status22.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.red_lite));
                status23.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.grey_10));
                insertItem(checklistID,checklistName,"2",area_name,data_type1, sort_order);
            }
        });

        status23.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                status21.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.grey_10));
                status22.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.grey_10));
                status23.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.grey_lite));
                insertItem(checklistID,checklistName,"4",area_name,data_type1, sort_order);
            }
        });

        // Same 1/2/4 mapping again, for the data type 6 toggle.
        status31.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                status31.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.green_lite));
                status32.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.grey_10));
                status33.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.grey_10));
                insertItem(checklistID,checklistName,"1",area_name,data_type1, sort_order);
            }
        });

        status32.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                status31.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.grey_10));
                status32.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.red_lite));
                status33.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.grey_10));
                insertItem(checklistID,checklistName,"2",area_name,data_type1, sort_order);
            }
        });

        status33.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                status31.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.grey_10));
                status32.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.grey_10));
                status33.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.grey_lite));
                insertItem(checklistID,checklistName,"4",area_name,data_type1, sort_order);
            }
        });
        final ImageView instructionImg = convertView.findViewById(R.id.instruction);
        final EditText number_field = convertView.findViewById(R.id.number_field);
        final EditText text_field = convertView.findViewById(R.id.text_field);

        final ImageView noteImg = convertView.findViewById(R.id.note);
        final ImageView cameraImg = convertView.findViewById(R.id.camera);
        final ImageView videoImg = convertView.findViewById(R.id.video);

        // Load saved values from local DB
        DraftDB db = new DraftDB(context);
        // Checklist IDs that already have a saved draft row for this inspection, read once per
        // bind. They decide between restoring and resetting the row.
        ArrayList<String> savedChecklistIds = db.getInspectionAllArray(inspection_id);

        // Shows exactly one input control per data type: 1 or empty for toggle1, 2 for toggle2, 3
        // for the text field, 4 for the number field, 5 for toggle3 and 6 for toggle4. Any other
        // type string matches no branch and leaves visibility as the recycled view had it.
        if (data_type1.equals("1") || TextUtils.isEmpty(data_type1)) {
            status_toggle1.setVisibility(View.VISIBLE);
            status_toggle2.setVisibility(View.GONE);
            status_toggle3.setVisibility(View.GONE);
            status_toggle4.setVisibility(View.GONE);
            number_field.setVisibility(View.GONE);
            text_field.setVisibility(View.GONE);
        } else if (data_type1.equals("2")) {
            status_toggle1.setVisibility(View.GONE);
            status_toggle2.setVisibility(View.VISIBLE);
            status_toggle3.setVisibility(View.GONE);
            status_toggle4.setVisibility(View.GONE);
            number_field.setVisibility(View.GONE);
            text_field.setVisibility(View.GONE);
        } else if (data_type1.equals("3")) {
            status_toggle1.setVisibility(View.GONE);
            status_toggle2.setVisibility(View.GONE);
            status_toggle3.setVisibility(View.GONE);
            status_toggle4.setVisibility(View.GONE);
            text_field.setVisibility(View.VISIBLE);
            number_field.setVisibility(View.GONE);
        } else if (data_type1.equals("4")) {
            status_toggle1.setVisibility(View.GONE);
            status_toggle2.setVisibility(View.GONE);
            status_toggle3.setVisibility(View.GONE);
            status_toggle4.setVisibility(View.GONE);
            text_field.setVisibility(View.GONE);
            number_field.setVisibility(View.VISIBLE);
        } else if (data_type1.equals("5")) {
            status_toggle1.setVisibility(View.GONE);
            status_toggle2.setVisibility(View.GONE);
            status_toggle3.setVisibility(View.VISIBLE);
            status_toggle4.setVisibility(View.GONE);
            text_field.setVisibility(View.GONE);
            number_field.setVisibility(View.GONE);
        } else if (data_type1.equals("6")) {
            status_toggle1.setVisibility(View.GONE);
            status_toggle2.setVisibility(View.GONE);
            status_toggle3.setVisibility(View.GONE);
            status_toggle4.setVisibility(View.VISIBLE);
            text_field.setVisibility(View.GONE);
            number_field.setVisibility(View.GONE);
        }

        // The instruction icon appears only when there is instruction text. Null and "" both hide
        // it.
        if (TextUtils.isEmpty(instruction)) {
            instructionImg.setVisibility(View.GONE);
        } else {
            instructionImg.setVisibility(View.VISIBLE);
        }

        // Restore path: a draft row exists for this checklist ID, so its saved values drive the
        // controls.
        if (savedChecklistIds.contains(checklistID)) {
            // Only the first returned row is used throughout the restore.
            ArrayList<InspectionChkModel> modelArray = db.getInspectionModel(inspection_id, checklistID);
            if (data_type1.equals("1") || TextUtils.isEmpty(data_type1)) {
                // All four buttons are greyed before the saved one is tinted. A recycled row could
                // otherwise keep another item's colour. The condition is trimmed before matching,
                // and a value matching no case leaves every button grey.
                status1.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.grey_10));
                status2.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.grey_10));
                status3.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.grey_10));
                status4.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.grey_10));
                String condition = modelArray.get(0).getCondition().trim();
                switch (condition) {
                    case "1":
                        status_toggle1.check(status1.getId());
                        status1.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.green_lite));
                        break;
                    case "2":
                        status_toggle1.check(status2.getId());
                        status2.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.yellow_lite));
                        break;
                    case "3":
                        status_toggle1.check(status3.getId());
                        status3.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.red_lite));
                        break;
                    case "4":
                        status_toggle1.check(status4.getId());
                        status4.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.grey_lite));
                        break;
                }
            } else if (data_type1.equals("2")) {
                // For type 2, a saved "3" matches no case, so no button is checked. Only "1", "2"
                // and "4" restore a selection.
                status11.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.grey_10));
                status12.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.grey_10));
                status13.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.grey_10));
                String condition = modelArray.get(0).getCondition().trim();
                switch (condition) {
                    case "1":
                        status_toggle2.check(status11.getId());
                        status11.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.green_lite));
                        break;
                    case "2":
                        status_toggle2.check(status12.getId());
                        status12.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.red_lite));
                        break;
                    case "4":
                        status_toggle2.check(status13.getId());
                        status13.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.grey_lite));
                        break;
                }
            } else if (data_type1.equals("3")) {
                // For text and number items, the saved condition holds the entered reading itself
                // rather than a status code.
                text_field.setText(modelArray.get(0).getCondition());
            } else if (data_type1.equals("4")) {
                number_field.setText(modelArray.get(0).getCondition());
            } else if (data_type1.equals("5")) {
                // Type 5 restores with the same 1/2/4 codes as type 2, using toggle3.
                status21.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.grey_10));
                status22.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.grey_10));
                status23.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.grey_10));
                String condition = modelArray.get(0).getCondition().trim();
                switch (condition) {
                    case "1":
                        status_toggle3.check(status21.getId());
                        status21.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.green_lite));
                        break;
                    case "2":
                        status_toggle3.check(status22.getId());
                        status22.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.red_lite));
                        break;
                    case "4":
                        status_toggle3.check(status23.getId());
                        status23.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.grey_lite));
                        break;
                }
            } else if (data_type1.equals("6")) {
                // Type 6 does the same with toggle4.
                status31.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.grey_10));
                status32.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.grey_10));
                status33.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.grey_10));
                String condition = modelArray.get(0).getCondition().trim();
                switch (condition) {
                    case "1":
                        status_toggle4.check(status31.getId());
                        status31.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.green_lite));
                        break;
                    case "2":
                        status_toggle4.check(status32.getId());
                        status32.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.red_lite));
                        break;
                    case "4":
                        status_toggle4.check(status33.getId());
                        status33.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.grey_lite));
                        break;
                }
            }
            // The video icon turns blue when a video path is stored. The value is trimmed, so a
            // blank path counts as none.
            if (!modelArray.get(0).getVideo_url().trim().equals("")) {
                videoImg.setImageResource(R.drawable.ic_video_blue);
            } else {
                videoImg.setImageResource(R.drawable.ic_video);
            }

            // A non-blank note turns the note icon blue and shows the note text under the row.
            // Otherwise the text is hidden so a recycled row doesn't keep it.
            if (!modelArray.get(0).getNote().trim().equals("")) {
                noteImg.setImageResource(R.drawable.ic_note_blue);
                noteTv.setVisibility(View.VISIBLE);
                noteTv.setText(modelArray.get(0).getNote());
            } else {
                noteImg.setImageResource(R.drawable.ic_note);
                noteTv.setVisibility(View.GONE);

            }

            // Up to six photo paths are stored per answer, each driving one thumbnail card.
            String url1 = modelArray.get(0).getUrl1();
            String url2 = modelArray.get(0).getUrl2();
            String url3 = modelArray.get(0).getUrl3();
            String url4 = modelArray.get(0).getUrl4();
            String url5 = modelArray.get(0).getUrl5();
            String url6 = modelArray.get(0).getUrl6();

            // Each non-blank path is treated as a local file and loaded by Picasso, resized to 150
            // by 150 and centre-cropped. A null or blank path hides its card.
            if (url1 != null && !url1.trim().equals("")) {
                imgViewCard1.setVisibility(View.VISIBLE);
                File uriImg = new File(url1);
                Picasso.get().load(uriImg).resize(150, 150).centerCrop().into(imgView1);
            } else {
                imgViewCard1.setVisibility(View.GONE);
            }
            if (url2 != null && !url2.trim().equals("")) {
                imgViewCard2.setVisibility(View.VISIBLE);
                File uriImg = new File(url2);
                Picasso.get().load(uriImg).resize(150, 150).centerCrop().into(imgView2);
            } else {
                imgViewCard2.setVisibility(View.GONE);
            }

            if (url3 != null && !url3.trim().equals("")) {
                imgViewCard3.setVisibility(View.VISIBLE);
                File uriImg = new File(url3);
                Picasso.get().load(uriImg).resize(150, 150).centerCrop().into(imgView3);
            } else {
                imgViewCard3.setVisibility(View.GONE);
            }

            if (url4 != null && !url4.trim().equals("")) {
                imgViewCard4.setVisibility(View.VISIBLE);
                File uriImg = new File(url4);
                Picasso.get().load(uriImg).resize(150, 150).centerCrop().into(imgView4);
            } else {
                imgViewCard4.setVisibility(View.GONE);
            }

            if (url5 != null && !url5.trim().equals("")) {
                imgViewCard5.setVisibility(View.VISIBLE);
                File uriImg = new File(url5);
                Picasso.get().load(uriImg).resize(150, 150).centerCrop().into(imgView5);
            } else {
                imgViewCard5.setVisibility(View.GONE);
            }

            if (url6 != null && !url6.trim().equals("")) {
                imgViewCard6.setVisibility(View.VISIBLE);
                File uriImg = new File(url6);
                Picasso.get().load(uriImg).resize(150, 150).centerCrop().into(imgView6);
            } else {
                imgViewCard6.setVisibility(View.GONE);
            }

        } else {
            // No draft row exists yet, so every control returns to its empty state. This matters
            // because convertView may still show another item's answers.
            noteImg.setImageResource(R.drawable.ic_note);
            cameraImg.setImageResource(R.drawable.ic_camera_black);
            videoImg.setImageResource(R.drawable.ic_video);
            imgViewCard1.setVisibility(View.GONE);
            imgViewCard2.setVisibility(View.GONE);
            imgViewCard3.setVisibility(View.GONE);
            imgViewCard4.setVisibility(View.GONE);
            imgViewCard5.setVisibility(View.GONE);
            imgViewCard6.setVisibility(View.GONE);
            noteTv.setVisibility(View.GONE);

            status1.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.grey_10));
            status2.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.grey_10));
            status3.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.grey_10));
            status4.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.grey_10));
            status11.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.grey_10));
            status12.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.grey_10));
            status13.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.grey_10));
            status21.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.grey_10));
            status22.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.grey_10));
            status23.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.grey_10));
            status31.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.grey_10));
            status32.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.grey_10));
            status33.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.grey_10));

            // Clearing the checked state of all four toggles stops a recycled checked button from
            // looking selected while nothing is saved.
            status_toggle2.clearChecked();
            status_toggle3.clearChecked();
            status_toggle4.clearChecked();
            status_toggle1.clearChecked();
            text_field.setText("");
            number_field.setText("");

        }
        // The draft is queried again at click time rather than using the bind-time list, because
        // the user may have picked a status since this row was bound.
        noteImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<String> currentSavedIds = new DraftDB(context).getInspectionAllArray(inspection_id);
                if (currentSavedIds.contains(checklistID)) {
                    Activity activity = (Activity) context;
                    Intent intent = new Intent(context, Note_Activity.class);
                    intent.putExtra("id", checklistID);
                    intent.putExtra("inspection_id", inspection_id);
                    intent.putExtra("checklist", checklistName);
                    DraftDB db = new DraftDB(context);
                    ArrayList<InspectionChkModel> modelCapturedArray = db.getInspectionModel(inspection_id, checklistID);
                    // With a saved row, the existing note is passed so the note screen opens in
                    // "update" mode. Request code 999 lets the host Activity tell note results
                    // from media results.
                    if (modelCapturedArray.size() != 0) {
                        String note = modelCapturedArray.get(0).getNote();
                        intent.putExtra("type", "update");
                        intent.putExtra("note", note);
                        activity.startActivityForResult(intent, 999);
                    } else {
                        intent.putExtra("type", "insert");
                        activity.startActivityForResult(intent, 999);
                    }
                } else {
                    // The message depends on the control the user skipped. Text items (type 3 or
                    // an empty type) ask for a value, and the others ask for a condition.
                    if (data_type1.equals("3") || data_type1.equals("")) {
                        alertDialog(context.getString(R.string.please_enter_value_infield_first));
                    } else {
                        alertDialog(context.getString(R.string.please_select_condition_first));
                    }

                }
            }
        });

        instructionImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                instructionDialog(instruction, checklistName);
            }
        });

        // Photos are allowed only after an answer exists and, for a status item, only when that
        // answer's condition is neither "1" nor "4"; a text or number item's condition is its reading.
        cameraImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<String> currentSavedIds = new DraftDB(context).getInspectionAllArray(inspection_id);
                if (currentSavedIds.contains(checklistID)) {
                    Activity activity = (Activity) context;
                    DraftDB db1 = new DraftDB(context);
                    ArrayList<InspectionChkModel> modelCapturedArray = db1.getInspectionModel(inspection_id, checklistID);
                    String condition = modelCapturedArray.get(0).getCondition();
                    // Conditions "1" and "4" are the ones the message calls Good and NA, so no
                    // photo screen opens for them.
                    if (!data_type1.equals("3") && !data_type1.equals("4") && (condition.equals("1") || condition.equals("4"))) {
                        alertDialog("No need to capture image for Good and NA");
                    } else {
                        Intent intent = new Intent(context, Details_Activity.class);
                        intent.putExtra("id", checklistID);
                        intent.putExtra("inspection_id", inspection_id);
                        // In update mode all six current paths are passed, so the photo screen can
                        // show and replace existing images.
                        if (modelCapturedArray.size() != 0) {
                            String url1 = modelCapturedArray.get(0).getUrl1();
                            String url2 = modelCapturedArray.get(0).getUrl2();
                            String url3 = modelCapturedArray.get(0).getUrl3();
                            String url4 = modelCapturedArray.get(0).getUrl4();
                            String url5 = modelCapturedArray.get(0).getUrl5();
                            String url6 = modelCapturedArray.get(0).getUrl6();

                            intent.putExtra("type", "update");
                            intent.putExtra("url1", url1);
                            intent.putExtra("url2", url2);
                            intent.putExtra("url3", url3);
                            intent.putExtra("url4", url4);
                            intent.putExtra("url5", url5);
                            intent.putExtra("url6", url6);
                            intent.putExtra("checklist", checklistName);
                            // Request code 888 is shared by the photo and video screens.
                            activity.startActivityForResult(intent, 888);
                        } else {
                            intent.putExtra("type", "insert");
                            intent.putExtra("checklist", checklistName);
                            activity.startActivityForResult(intent, 888);
                        }
                    }
                } else {
                    if (data_type1.equals("3") || data_type1.equals("")) {
                        alertDialog(context.getString(R.string.please_enter_value_infield_first));
                    } else {
                        alertDialog(context.getString(R.string.please_select_condition_first));
                    }
                }
            }
        });

        // The video control follows the same rules as the camera: an answer must exist and, for a
        // status item, must not be "1" or "4". It then passes the single stored video path.
        videoImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<String> currentSavedIds = new DraftDB(context).getInspectionAllArray(inspection_id);
                if (currentSavedIds.contains(checklistID)) {
                    Activity activity = (Activity) context;
                    DraftDB db1 = new DraftDB(context);
                    ArrayList<InspectionChkModel> modelCapturedArray = db1.getInspectionModel(inspection_id, checklistID);
                    String condition = modelCapturedArray.get(0).getCondition();
                    if (!data_type1.equals("3") && !data_type1.equals("4") && (condition.equals("1") || condition.equals("4"))) {
                        alertDialog("No need to record video for Good and NA");
                    } else {
                        Intent intent = new Intent(context, Video_Activity.class);
                        intent.putExtra("id", checklistID);
                        intent.putExtra("inspection_id", inspection_id);
                        if (modelCapturedArray.size() != 0) {
                            String url1 = modelCapturedArray.get(0).getVideo_url();
                            intent.putExtra("type", "update");
                            intent.putExtra("url1", url1);
                            intent.putExtra("checklist", checklistName);
                            activity.startActivityForResult(intent, 888);
                        } else {
                            intent.putExtra("type", "insert");
                            intent.putExtra("checklist", checklistName);
                            activity.startActivityForResult(intent, 888);
                        }
                    }
                } else {
                    if (data_type1.equals("3") || data_type1.equals("")) {
                        alertDialog(context.getString(R.string.please_enter_value_infield_first));
                    } else {
                        alertDialog(context.getString(R.string.please_select_condition_first));
                    }
                }
            }
        });

        // The field only opens the entry dialog with its current text. Saving happens in
        // readingDialog, and the field shows the saved value the next time the row is bound.
        text_field.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String value = text_field.getText().toString();
                readingDialog(checklistID, value, checklistName, area_name, data_type1, range1, sort_order);
            }
        });

        number_field.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String value = number_field.getText().toString();
                readingDialog(checklistID, value, checklistName, area_name, data_type1, range1, sort_order);
            }
        });
        return convertView;
    }

    /**
     * Upserts a status answer. An existing row has only its condition replaced, keeping its note,
     * media and range. A new row is inserted with an empty range.
     */
    private void insertItem(String checklitID, String checklistName, String condition, String area_name, String data_type, int sort_order) {
        ArrayList<String> savedChecklistIds = new DraftDB(context).getInspectionAllArray(inspection_id);
        DraftDB db = new DraftDB(context);
        if (savedChecklistIds.contains(checklitID)) {
            db.updateInspectionCondition(inspection_id, checklitID, condition);
        } else {
            db.insertInspection(inspection_id, checklitID, checklistName, condition, area_name, data_type,"",sort_order);
        }
    }

    /**
     * Opens a modal entry dialog for a text or number reading and saves it to the draft on Save.
     * data_type "4" shows the numeric field, and every other type uses the text field.
     */
    private void readingDialog(final String checklistID, String value, String checklistName, String area_name, String data_type, String range, int sort_order) {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(context);
        // Not cancelable, so the dialog closes only through Cancel or Save.
        builder.setCancelable(false);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.entry_dialog_activity, null);
        builder.setView(view);
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), 0);
                dialog.dismiss();
            }
        });

        final TextView titleTv = view.findViewById(R.id.title);
        final EditText number_field = view.findViewById(R.id.number_field);
        final EditText text_field = view.findViewById(R.id.text_field);

        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Forces the soft keyboard open so the user can type into the focused field straight away.
        inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);

        titleTv.setText(checklistName);

        if (data_type.equals("4")) {
            number_field.setVisibility(View.VISIBLE);
            number_field.requestFocus();
            text_field.setVisibility(View.GONE);
            number_field.setText(value);
            // The cursor goes after the existing text. For example, a prior value "12.5" can be
            // extended or deleted from its end without tapping.
            number_field.setSelection(number_field.length());
        } else {
            number_field.setVisibility(View.GONE);
            text_field.setVisibility(View.VISIBLE);
            text_field.requestFocus();
            text_field.setText(value);
            text_field.setSelection(text_field.length());
        }

        // The Save button is created without a listener and gets one in onShow. The button exists
        // only once the dialog is shown.
        builder.setPositiveButton(R.string.save, null);

        final AlertDialog dialog = builder.create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                Button button = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String reading;
                        if (data_type.equals("4")) {
                            reading = number_field.getText().toString().trim();
                        } else {
                            reading = text_field.getText().toString().trim();
                        }
                        // Input is trimmed, and blank input writes nothing. The dialog still
                        // closes either way.
                        if (!reading.isEmpty()) {
                            ArrayList<String> savedChecklistIds = new DraftDB(context).getInspectionAllArray(inspection_id);
                            DraftDB db = new DraftDB(context);
                            // Same upsert as insertItem, except that a new row also stores the
                            // item's range. An update changes only the condition, which holds the
                            // typed reading.
                            if (savedChecklistIds.contains(checklistID)) {
                                db.updateInspectionCondition(inspection_id, checklistID, reading);
                            } else {
                                db.insertInspection(inspection_id, checklistID, checklistName, reading, area_name, data_type, range, sort_order);
                            }
                        }
                        inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                        dialog.dismiss();
                    }
                });
            }
        });
        dialog.show();
    }

    /**
     * Shows the item's instruction text under its checklist title in a non-cancelable dialog with
     * one Close button.
     */
    private void instructionDialog(String instruction, String checklistName) {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(context);
        builder.setCancelable(false);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        @SuppressLint("InflateParams") View view = inflater.inflate(R.layout.instruction_activity, null);
        builder.setView(view);
        builder.setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        final TextView titleTv = view.findViewById(R.id.title);
        final TextView instTv = view.findViewById(R.id.inst);
        titleTv.setText(checklistName);
        instTv.setText(instruction);
        builder.show();
    }

    /**
     * Shared one-button alert used for the "do this first" and "not needed for Good and NA"
     * messages.
     */
    private void alertDialog(String msg) {
        MaterialAlertDialogBuilder alertDialog = new MaterialAlertDialogBuilder(context);
        alertDialog.setMessage(msg);
        alertDialog.setTitle(R.string.alert);
        alertDialog.setIcon(R.drawable.ic_failed_alert);
        alertDialog.setPositiveButton(context.getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alertDialog.show();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Counts the item list stored under the group's title in listDataChild.
        return this.listDataChild.get(this.listDataGroup.get(groupPosition)).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return this.listDataGroup.get(groupPosition);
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
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // Group rows show only the area title in bold. Recycled views are reused directly because
        // the text is reset each time.
        String group = (String) getGroup(groupPosition);
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.expand_list_row_group, null);
        }

        TextView item = convertView.findViewById(R.id.textViewGroup);
        item.setTypeface(null, Typeface.BOLD);
        item.setText(group);
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        // Child ids are positions rather than item keys, so the list must not treat them as stable
        // across data changes.
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Every child reports itself selectable. The row's own controls handle the interaction.
        return true;
    }
}
