/*
 * First stepper page. It lists the tasks of one inspection so each can get a corrective action,
 * and it blocks moving on while any task is untouched. The inspection id comes from the hosting
 * activity's "trId" extra. initDataInspection shows that inspection's report and vehicle numbers
 * and fills the list through ActionAdapter. verifyStep reloads the tasks from TaskDB and fails
 * while any task still has status "0". Any result delivered to this fragment rebuilds the list, so
 * saved actions show at once.
 */
package com.sylanex.ifactory.inspection.corrective_action;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.sylanex.ifactory.R;
import com.sylanex.ifactory.database.InspectionDB;
import com.sylanex.ifactory.database.wo_database.TaskDB;
import com.sylanex.ifactory.inspection.Amrit_Inspection;
import com.sylanex.ifactory.inspection_form.Amrit_Checklist3;
import com.sylanex.ifactory.workorder.task.Amrit_Task;
import com.stepstone.stepper.Step;
import com.stepstone.stepper.VerificationError;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class Step1 extends Fragment implements Step {

    private RecyclerView listView;
    ActionAdapter taskAdapter;
    List<Amrit_Checklist3> mChecklist;

    TextView tv1, tv2;

    public Step1() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.corrective_action_list, container, false);
        tv1 = rootView.findViewById(R.id.tv1);
        tv2 = rootView.findViewById(R.id.tv2);
        listView = rootView.findViewById(R.id.ListView);
        initDataInspection();
        return rootView;
    }

    public void initDataInspection() {
        String id = getActivity().getIntent().getStringExtra("trId");
        InspectionDB db1 = new InspectionDB(getActivity());
        List<Amrit_Inspection> inspectionLIst = db1.getDashboardData(id);
        // The header comes from the first dashboard row, so this expects at least one row for the
        // given id.
        tv1.setText(inspectionLIst.get(0).getReport_number());
        tv2.setText(inspectionLIst.get(0).getVehicle_number());
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        listView.setLayoutManager(layoutManager);
        TaskDB tdb = new TaskDB(getActivity());
        List<Amrit_Task> task_list = tdb.getTaskWOListByInspetion(id);
        // Sorts by task name without regard to case, so "brake" comes before "Horn".
        Collections.sort(task_list, new Comparator<Amrit_Task>() {
            @Override
            public int compare(Amrit_Task task, Amrit_Task t1) {
                return task.getTask_name().compareToIgnoreCase(t1.getTask_name());
            }
        });
        taskAdapter = new ActionAdapter(getActivity(), task_list);
        listView.setAdapter(taskAdapter);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }


    @Override
    public void onSelected() {

    }

    @Override
    public VerificationError verifyStep() {
        // Returning this error stops the stepper from moving on; the user sees the dialog shown by
        // validation, not this text.
        VerificationError verificationError = new VerificationError("errrrr");
        if (!validation()) {
            return verificationError;
        }
        return null;

    }

    @Override
    public void onError(@NonNull VerificationError verificationError) {

    }

    public boolean validation() {
        String id = getActivity().getIntent().getStringExtra("trId");
        TaskDB tdb = new TaskDB(getActivity());
        // Reads fresh from the database instead of the adapter's list, so actions saved on other
        // screens are counted.
        List<Amrit_Task> task_list = tdb.getTaskWOListByInspetion(id);
        int count = 0;
        for (int i = 0; i < task_list.size(); i++) {
            Amrit_Task task = task_list.get(i);
            String task_status = task.getTask_status();
            // Status "0" marks a task with no action yet. Tasks with statuses "4", "0" and "0"
            // give a count of 2, and the step is blocked.
            if (task_status.equals("0")) {
                count++;
            }
        }
        if (count > 0) {
            AlertDialog.Builder builder = new MaterialAlertDialogBuilder(getActivity());
            builder.setMessage(R.string.take_action_on_all_items);
            builder.setTitle(R.string.alert);
            builder.setIcon(R.drawable.ic_failed_alert);
            builder.setPositiveButton(getString(R.string.ok), (dialog, whichButton) -> dialog.dismiss());
            AlertDialog alert = builder.create();
            alert.show();
            return false;
        } else {
            return true;
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Reloads on every result, whatever its request or result code.
        initDataInspection();
    }
}
