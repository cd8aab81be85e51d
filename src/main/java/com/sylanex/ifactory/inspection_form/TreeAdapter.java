/*
 * Feeds an expandable list of checklist sections, each with its item rows, and lets the user
 * change them. Sections come from listDataGroup and their items from listDataChild, keyed by the
 * section object itself, so the two must be changed together, as updateSectionItem and the delete
 * handlers do. Rows send item inserts and edits to Item_Activity with request code 888. Section
 * rename and delete run through dialogs that write ChecklistDB2, then patch the in-memory
 * collections and call notifyDataSetChanged. When source is "library", the edit icons of both row
 * types are hidden, and the two public item dialogs write ChecklistDB3 directly.
 */
package com.sylanex.ifactory.inspection_form;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseExpandableListAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.sylanex.ifactory.R;
import com.sylanex.ifactory.database.ChecklistDB2;
import com.sylanex.ifactory.database.ChecklistDB3;
import com.sylanex.ifactory.util.LineEdittext;
import com.sylanex.ifactory.util.SharedValue;

import java.util.HashMap;
import java.util.List;

public class TreeAdapter extends BaseExpandableListAdapter {
    private Context context;
    /**
     * Sections in display order; every groupPosition the list passes in is an index into this
     * list.
     */
    private List<Amrit_Checklist2> listDataGroup;
    /**
     * Items per section, found with the section object as key, so lookups rely on Amrit_Checklist2
     * equality; a section with no entry here gives null from get, so every group in listDataGroup
     * needs one.
     */
    private HashMap<Amrit_Checklist2, List<Amrit_Checklist3>> listDataChild;
    private String inspection_id;
    /**
     * Where the screen was opened from; the value "library" hides the edit icons in both row
     * types.
     */
    private String source;
    /**
     * Read once from shared values in the constructor and copied into every record this adapter
     * writes.
     */
    private String account_id;
    private SharedValue shared;

    /**
     * Removes the section at position from the displayed list and redraws; the map entry holding
     * its items is left as it is.
     */
    public void removeItem(int position) {
        listDataGroup.remove(position);
        notifyDataSetChanged();
    }


    /**
     * Keeps the caller's list and map references rather than copies, so the edits below also
     * change the caller's collections; account_id defaults to null when no value is stored.
     */
    public TreeAdapter(Context context, List<Amrit_Checklist2> listDataGroup,
                       HashMap<Amrit_Checklist2, List<Amrit_Checklist3>> listChildData, String inspection_id, String source) {
        this.context = context;
        this.listDataGroup = listDataGroup;
        this.listDataChild = listChildData;
        this.inspection_id = inspection_id;
        this.source = source;
        shared = new SharedValue(context);
        account_id = shared.getValue("account_id", null);

    }

    @Override
    public Object getChild(int groupPosition, int childPosititon) {
        // Children are found by the group object itself.
        return listDataChild.get(this.listDataGroup.get(groupPosition)).get(childPosititon);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // The child's position within its section serves as its id; with hasStableIds false the
        // list does not rely on these ids staying fixed.
        return childPosition;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View view, ViewGroup parent) {
        final Amrit_Checklist3 childItem = (Amrit_Checklist3) getChild(groupPosition, childPosition);
        // A recycled row is reused as it stands, so every view whose visibility changes below is
        // set in both branches to clear state left by a previous item.
        if (view == null) {
            view = ((LayoutInflater) this.context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.tree_list_item, null);
        }
        TextView txtListChild = view.findViewById(R.id.inspection_tv);

        txtListChild.setText(childItem.getChecklist());
        final String item_id = childItem.getmId();

        final ImageView edit = view.findViewById(R.id.edit);
        final ImageView add_new_item = view.findViewById(R.id.add_new_item);
        final TextView inspectionNo_tv = view.findViewById(R.id.inspectionNo_tv);
        // Numbers items from 1, e.g. the third item of a section shows "3.".
        inspectionNo_tv.setText((childPosition + 1) + ".");
        final TextView line = view.findViewById(R.id.line);

        // Only the last item of a section shows the add icon and the divider, so each section has
        // a single add button at its bottom.
        if (isLastChild) {
            add_new_item.setVisibility(View.VISIBLE);
            line.setVisibility(View.VISIBLE);
        } else {
            add_new_item.setVisibility(View.GONE);
            line.setVisibility(View.GONE);
        }
        // placeholder row of an empty section
        if (item_id.equals("sample")) {
            // The placeholder has no item of its own, so neither the edit icon nor a number
            // applies to it.
            edit.setVisibility(View.GONE);
            inspectionNo_tv.setVisibility(View.GONE);
        } else {
            edit.setVisibility(View.VISIBLE);
            inspectionNo_tv.setVisibility(View.VISIBLE);
        }

        // Opens Item_Activity to insert a new item, taking the template and section ids from this
        // row's item, so any row of the section can supply them.
        add_new_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Requires the adapter to have been built with an Activity as its context; any
                // other Context makes this cast throw.
                Activity activity = (Activity) context;
                Intent intent = new Intent(context, Item_Activity.class);
                intent.putExtra("type", "insert");
                intent.putExtra("template_id", childItem.getGroup_id());
                intent.putExtra("section_id", childItem.getSubgroup_id());
                // Request code 888 identifies this result when the host receives it after
                // Item_Activity returns.
                activity.startActivityForResult(intent, 888);
            }
        });
        // Same screen in update mode, with the item's own id added under "id".
        edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Activity activity = (Activity) context;
                Intent intent = new Intent(context, Item_Activity.class);
                intent.putExtra("type", "update");
                intent.putExtra("template_id", childItem.getGroup_id());
                intent.putExtra("section_id", childItem.getSubgroup_id());
                intent.putExtra("id", childItem.getmId());
                activity.startActivityForResult(intent, 888);
            }
        });

        // A null source leaves the edit icon as set above; since source is fixed per adapter, a
        // hidden icon stays hidden on recycled rows.
        String isQuickInspection = source;
        if (isQuickInspection != null)
            if (isQuickInspection.equals("library"))
                edit.setVisibility(View.GONE);


        return view;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return listDataChild.get(this.listDataGroup.get(groupPosition)).size();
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
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this
                    .context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.tree_list_header,
                    null);
        }
        // Captured as final so the click listener renames the section shown at this position.
        final Amrit_Checklist2 item = listDataGroup.get(groupPosition);
        TextView textViewGroup = (TextView) convertView
                .findViewById(R.id.textViewGroup);
        ImageView edit = convertView.findViewById(R.id.edit);
        textViewGroup.setTypeface(null, Typeface.BOLD);
        textViewGroup.setText(item.getSub_group());

        // Each bind installs a fresh listener, so a recycled header always acts on the section now
        // shown at groupPosition.
        edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateNewSection(item, groupPosition);
            }
        });
        String isQuickInspection = source;
        if (isQuickInspection != null)
            if (isQuickInspection.equals("library"))
                edit.setVisibility(View.GONE);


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

    /**
     * Replaces the group entry and moves its items to the new object's key.
     */
    public void updateSectionItem(int potion, Amrit_Checklist2 checklist) {
        // The old section is still in listDataGroup here, so it serves as the key that pulls out
        // its items before set replaces it; swapping these two lines would look up the new object
        // and store null.
        listDataChild.put(checklist, listDataChild.remove(listDataGroup.get(potion)));
        listDataGroup.set(potion, checklist);
        notifyDataSetChanged();
    }

    /**
     * Shows a rename dialog prefilled with the section name: Update writes the new name through
     * ChecklistDB2 and swaps the section object, and Delete asks for confirmation before removing
     * the row.
     */
    private void updateNewSection(final Amrit_Checklist2 item, final int groupPosition) {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(context);
        builder.setTitle(R.string.edit_section);
        final EditText input = new EditText(context);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT);
        input.setLayoutParams(lp);
        // Single-line text input that capitalizes the start of sentences.
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        builder.setView(input);

        input.setText(item.getSub_group());
        // Places the cursor at the end of the current name, e.g. at position 6 for "Safety".
        input.setSelection(item.getSub_group().length());
        // The neutral button closes this dialog as usual and opens a second dialog to confirm the
        // delete.
        builder.setNeutralButton(R.string.delete, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                MaterialAlertDialogBuilder builder1 = new MaterialAlertDialogBuilder(context);
                builder1.setTitle(R.string.delete);
                builder1.setMessage(R.string.delete_confirm);
                builder1.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        ChecklistDB2 checklistDB = new ChecklistDB2(context);
                        // The section row is deleted by its id, then the section is removed from
                        // the list at the position captured when the dialog opened.
                        checklistDB.delete(item.getmId());
                        removeItem(groupPosition);

                    }
                });
                builder1.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                AlertDialog alertDialog = builder1.create();
                alertDialog.show();
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.setPositiveButton(R.string.update, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // An empty name is reported with a short message, since the standard button
                // handler has already closed the dialog.
                String section_name = input.getText().toString().trim();
                if (section_name.trim().isEmpty()) {
                    input.requestFocus();
                    Toast.makeText(context, R.string.required, Toast.LENGTH_SHORT).show();
                } else {
                    // A new object carries the same id and group id with the new name, so the
                    // update targets the existing row; string concatenation turns a null
                    // account_id into the text "null".
                    Amrit_Checklist2 checklist = new Amrit_Checklist2();
                    checklist.setmId("" + item.getmId());
                    checklist.setAccount_id("" + account_id);
                    checklist.setGroup_id("" + item.getGroup_id());
                    checklist.setSub_group("" + section_name);
                    ChecklistDB2 checklistDB = new ChecklistDB2(context);
                    checklistDB.update(checklist);
                    // Replaces the old object in both the list and the map, so the header shows
                    // the new name and keeps its items.
                    updateSectionItem(groupPosition, checklist);
                }
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Adds an item to the given section once non-empty text is entered; the new row is written to
     * ChecklistDB3 only, and this adapter's list and map are not changed here.
     */
    public void addInspectionItenDialogBox(final String group_id, final String subgroup_id, final int groupPosition) {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(context);
        // Back presses and outside touches do not close the dialog; only its buttons do.
        builder.setCancelable(false);
        LayoutInflater infalInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = infalInflater.inflate(R.layout.checklist_add_update, null);
        builder.setView(view);

        final LineEdittext et_newChecklist = view.findViewById(R.id.et1);

        ImageView im_speechr = view.findViewById(R.id.im_speechr);

        im_speechr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        builder.setPositiveButton(R.string.add, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                String checklist = et_newChecklist.getText().toString().trim();
                if (checklist.isEmpty()) {
                    Toast.makeText(context, R.string.form_required, Toast.LENGTH_SHORT).show();
                } else {
                    // The section's existing items are read only to work out the next sort order.
                    List<Amrit_Checklist3> vector = new ChecklistDB3(context).getChecklist(group_id, subgroup_id);
                    Amrit_Checklist3 checkData = new Amrit_Checklist3();
                    checkData.setAccount_id("" + account_id);
                    checkData.setGroup_id("" + group_id);
                    checkData.setSubgroup_id("" + subgroup_id);
                    checkData.setChecklist("" + checklist);
                    // Sort order is one past the highest existing order, or past the item count
                    // if that is greater.
                    int sort_order = vector.size();
                    for (Amrit_Checklist3 existing : vector) {
                        sort_order = Math.max(sort_order, existing.getSort_order());
                    }
                    // E.g. with two items whose orders are 2 and 5, sort_order starts at 2, rises
                    // to 5, and the new item gets 6; with no items it gets 1.
                    checkData.setSort_order(sort_order + 1);
                    // New items start as type "1", not required, with an empty range and empty
                    // instructions.
                    checkData.setData_type("1");
                    checkData.setRequired("0");
                    checkData.setRange("");
                    checkData.setInstruction("");
                    checkData.setInstruction_link("");
                    ChecklistDB3 checkdb = new ChecklistDB3(context);
                    checkdb.insert(checkData);
                    dialog.dismiss();
                }
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });

        AlertDialog alertDialog = builder.create();
        // The dialog opens with the keyboard already shown for typing.
        alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        alertDialog.show();
    }

    /**
     * Edits an item's text or deletes the item, both through ChecklistDB3, and updates the shown
     * list in place rather than reloading it.
     */
    public void editInspectionItenDialogBox(final Amrit_Checklist3 childItem, final int childPosition) {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(context);
        builder.setCancelable(false);
        LayoutInflater infalInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = infalInflater.inflate(R.layout.checklist_add_update, null);
        builder.setView(view);

        final LineEdittext et_newChecklist = view.findViewById(R.id.et1);

        ImageView im_speechr = view.findViewById(R.id.im_speechr);

        im_speechr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        et_newChecklist.setText(childItem.getChecklist());
        // Places the cursor at the end of the current text.
        et_newChecklist.setSelection(childItem.getChecklist().length());
        builder.setPositiveButton(R.string.update, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                String checklist = et_newChecklist.getText().toString().trim();
                if (checklist.trim().isEmpty()) {
                    Toast.makeText(context, R.string.form_required, Toast.LENGTH_SHORT).show();
                } else {
                    // A fresh record with childItem's id and every other field copied from it, so
                    // only the text changes in the database.
                    Amrit_Checklist3 checkData = new Amrit_Checklist3();
                    checkData.setmId(childItem.getmId());
                    checkData.setAccount_id("" + account_id);
                    checkData.setGroup_id("" + childItem.getGroup_id());
                    checkData.setSubgroup_id("" + childItem.getSubgroup_id());
                    checkData.setChecklist("" + checklist);
                    checkData.setSort_order(childItem.getSort_order());
                    checkData.setData_type(childItem.getData_type());
                    checkData.setRequired(childItem.getRequired());
                    checkData.setRange(childItem.getRange());
                    checkData.setInstruction(childItem.getInstruction());
                    checkData.setInstruction_link(childItem.getInstruction_link());
                    ChecklistDB3 checkdb = new ChecklistDB3(context);
                    checkdb.update(checkData);
                    // The displayed object gets the new text as well, so the row shows it without
                    // a reload from the database.
                    childItem.setChecklist(checklist);
                    notifyDataSetChanged();
                    dialog.dismiss();
                }
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        // Delete opens a confirmation dialog and closes this edit dialog; the item is removed only
        // if the user confirms.
        builder.setNeutralButton(R.string.delete, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                MaterialAlertDialogBuilder builder1 = new MaterialAlertDialogBuilder(context);
                builder1.setTitle(R.string.delete);
                builder1.setMessage(R.string.delete_confirm);
                builder1.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        ChecklistDB3 checkdb = new ChecklistDB3(context);
                        // The row is removed from the database and from its section's list.
                        checkdb.delete(childItem.getmId());
                        // The item's section is not known here, so every section list is searched;
                        // List.remove matches by equals and leaves lists without the item
                        // unchanged.
                        for (List<Amrit_Checklist3> items : listDataChild.values()) {
                            items.remove(childItem);
                        }
                        notifyDataSetChanged();
                    }
                });
                builder1.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                AlertDialog alertDialog = builder1.create();
                alertDialog.show();
                dialog.dismiss();
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }
}
