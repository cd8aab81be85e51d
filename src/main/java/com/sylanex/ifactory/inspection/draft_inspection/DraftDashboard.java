/*
 * Shows saved drafts from DraftDB as plain text rows, with an empty-state view when there are
 * none. The drafts field and the list rows share positions, so a tap or a long press picks its
 * draft by row position. A tap reopens the draft in NewInspectionActivity with origin "draft". A
 * confirmed long press deletes the draft and reloads the list. Any result from the wizard also
 * reloads the list.
 */
package com.sylanex.ifactory.inspection.draft_inspection;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.sylanex.ifactory.R;
import com.sylanex.ifactory.inspection.new_inspection.NewInspectionActivity;
import com.sylanex.ifactory.util.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the unfinished inspections kept in DraftDB. A tap continues one in NewInspectionActivity,
 * a long press deletes it with its answers.
 */
public class DraftDashboard extends BaseActivity {

    ListView draftList;
    View emptyText;
    /**
     * Holds the drafts in the same order as the list rows; each loadDrafts call replaces it, so a
     * row position is only valid until the next reload.
     */
    List<DraftModel> drafts;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.draft_dashboard);
        setTitle(R.string.insp_draft_inspections);

        draftList = findViewById(R.id.draft_list);
        emptyText = findViewById(R.id.tv_no_draft);
        // ListView shows this view by itself whenever the adapter has no rows.
        draftList.setEmptyView(emptyText);

        draftList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(DraftDashboard.this, NewInspectionActivity.class);
                // Request code 201 is not checked on return; any result from the wizard leads to a
                // reload.
                intent.putExtra("origin", "draft");
                intent.putExtra("inspection_id", drafts.get(position).getInspection_id());
                startActivityForResult(intent, 201);
            }
        });

        draftList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                new MaterialAlertDialogBuilder(DraftDashboard.this)
                        .setTitle(R.string.delete)
                        .setMessage(R.string.delete_confirm)
                        .setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Deletes by the draft's inspection_id, then reloads, so the rows
                                // and the drafts field drop the removed draft together.
                                new DraftDB(DraftDashboard.this).deleteInspectionAll(drafts.get(position).getInspection_id());
                                Toast.makeText(DraftDashboard.this, R.string.deleted, Toast.LENGTH_SHORT).show();
                                loadDrafts();
                            }
                        })
                        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .show();
                // Returning true consumes the long press, so the tap listener does not also fire
                // and open the draft.
                return true;
            }
        });

        loadDrafts();
    }

    private void loadDrafts() {
        // Each call builds a new DraftDB helper and a new adapter, replacing the list contents
        // instead of updating them in place.
        drafts = new DraftDB(this).getDraftInspectionAll();
        List<String> rows = new ArrayList<>();
        for (DraftModel draft : drafts) {
            // Each row has four lines: the report number; the vehicle number and name; the
            // checklist name; the date and the inspector. A null field prints as the text "null".
            rows.add(draft.getReport_no() + "\n"
                    + draft.getVehicle_number() + " - " + draft.getVehicle_name() + "\n"
                    + draft.getChecklist_name() + "\n"
                    + draft.getInspection_date() + " - " + draft.getInspector());
        }
        draftList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A finished inspection removes its draft, so the list is read again.
        loadDrafts();
    }
}
