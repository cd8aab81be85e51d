/*
 * Shows a list of tasks, each row numbered and carrying a three-button status toggle plus an
 * action icon. Binding turns the task's status code into a checked button and a tint. Tapping the
 * second or third button writes a new status through TaskDB and swaps the updated task into the
 * list. Tapping the first button, or the action icon once a status is checked, opens
 * Action_Activity for the task id with request code 999, so the result goes back to the hosting
 * Activity. The adapter keeps the caller's list by reference and edits it in place, so the notify
 * call after each change keeps the rows in step with it.
 */
package com.sylanex.ifactory.inspection.corrective_action;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.button.MaterialButtonToggleGroup;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.sylanex.ifactory.R;
import com.sylanex.ifactory.database.wo_database.TaskDB;
import com.sylanex.ifactory.workorder.task.Amrit_Task;

import java.util.List;

public class ActionAdapter extends RecyclerView.Adapter<ActionAdapter.MyViewHolder> {

    /**
     * The caller's list itself; removeItem, addItem and updateItem change it directly and then
     * notify the RecyclerView.
     */
    private List<Amrit_Task> taskModelList;
    private ItemClickListener clickListener;
    private StatusClickListener statusClickListener;
    /**
     * Must be an Activity: the click handlers and addNote cast it to start activities and to
     * inflate the dialog.
     */
    private Context mContext;

    public ActionAdapter(Context context, List<Amrit_Task> taskModelList ) {
        this.taskModelList = taskModelList;
       this. mContext = context;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.corrective_action_row, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder holder, final int position) {

        final Amrit_Task item = taskModelList.get(position);

        // Row numbers start at one, so position 0 shows "1.".
        holder.inspectionNo_tv.setText(position + 1 + ".");
        holder.inspection_tv.setText(item.getTask_name());

        // All three buttons are reset to the neutral tint first because holders are recycled;
        // without this a row could keep the green or red of the task it showed before.
        holder.status1.setBackgroundTintList(ContextCompat.getColorStateList(mContext,  R.color.grey_10));
        holder.status2.setBackgroundTintList(ContextCompat.getColorStateList(mContext,  R.color.grey_10));
        holder.status3.setBackgroundTintList(ContextCompat.getColorStateList(mContext,  R.color.grey_10));

        // Status codes: "4" checks the first button in green, "7" checks the third in grey, "0"
        // clears the toggle, and any other value, for example "1", checks the second in red.
        String status = item.getTask_status();
        if (status.equals("4")) {
            //DONE
            holder.status_toggle.check(holder.status1.getId());
            holder.status1.setBackgroundTintList(ContextCompat.getColorStateList(mContext,  R.color.green_lite));
        } else if (status.equals("7")) {
            //NA
            holder.status_toggle.check(holder.status3.getId());
            holder.status3.setBackgroundTintList(ContextCompat.getColorStateList(mContext, R.color.grey_lite));
        }else if (status.equals("0")) {
            //TO DO
            holder.status1.setBackgroundTintList(ContextCompat.getColorStateList(mContext, R.color.grey_10));
            holder.status2.setBackgroundTintList(ContextCompat.getColorStateList(mContext, R.color.grey_10));
            holder.status3.setBackgroundTintList(ContextCompat.getColorStateList(mContext, R.color.grey_10));
            // Clearing is needed because a recycled holder may still have a button checked from an
            // earlier task.
            holder.status_toggle.clearChecked();
        } else {
            //FAILED
            holder.status_toggle.check(holder.status2.getId());
            holder.status2.setBackgroundTintList(ContextCompat.getColorStateList(mContext, R.color.red_lite));
        }


        // The first button writes no status here; it opens Action_Activity with the task id and
        // request code 999, and the host Activity's onActivityResult receives the outcome.
        holder.status1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            String id= item.getmId();

                Activity activity = (Activity) mContext;
                Intent intent = new Intent(mContext, Action_Activity.class);
                intent.putExtra("id", id);
                activity.startActivityForResult(intent, 999);
            }
        });

        holder.status2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read from the holder at click time rather than taken from the
                // bound position, so the update reaches the row's current slot even after items
                // were added or removed. The tints are set at once so the row looks right before
                // the rebind.
                taskStatusUpdate("1", item.getmId(), holder.getAdapterPosition());
                holder.status1.setBackgroundTintList(ContextCompat.getColorStateList(mContext, R.color.grey_10));
                holder.status2.setBackgroundTintList(ContextCompat.getColorStateList(mContext, R.color.red_lite));
                holder.status3.setBackgroundTintList(ContextCompat.getColorStateList(mContext, R.color.grey_10));
            }
        });

        holder.status3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same flow as the second button, with status "7" and the third button tinted
                // grey.
                taskStatusUpdate("7", item.getmId(), holder.getAdapterPosition());
                holder.status1.setBackgroundTintList(ContextCompat.getColorStateList(mContext, R.color.grey_10));
                holder.status2.setBackgroundTintList(ContextCompat.getColorStateList(mContext, R.color.grey_10));
                holder.status3.setBackgroundTintList(ContextCompat.getColorStateList(mContext, R.color.grey_lite));
            }
        });

        holder.action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // When nothing is checked, getCheckedButtonId returns View.NO_ID and findViewById
                // then returns null, which is how a missing status is detected.
                MaterialButton checkBtn = holder.status_toggle.findViewById(holder.status_toggle.getCheckedButtonId());
                if (checkBtn == null) {
                    // The message joins the "select" and "status" strings with a single space.
                    alertDialog(mContext.getString(R.string.select) + " " + mContext.getString(R.string.status));
                } else {
                    String id= item.getmId();

                    Activity activity = (Activity) mContext;
                    Intent intent = new Intent(mContext, Action_Activity.class);
                    intent.putExtra("id", id);
                    activity.startActivityForResult(intent, 999);
                }
            }
        });

    }

    /**
     * Reloads the task from TaskDB by id, so the stored row is what gets changed, then replaces it
     * in the list at position. The position is read from the holder at click time, so it points to this task.
     */
    private void taskStatusUpdate(String status, String mid, int position) {
        TaskDB taskDB = new TaskDB(mContext);
        Amrit_Task task = taskDB.getTaskModelById(mid);
        task.setTask_status(status);
        taskDB.update(task, true);
        updateItem(position, task);
    }

    /**
     * Shows a note dialog with its cancel, done and mic controls hidden. Saving an empty note is
     * refused with a toast. A non-empty note is stored on the task and the row is refreshed.
     */
    private void addNote( final String mid, String note, final int position) {


        final Activity activity = (Activity) mContext;

        MaterialAlertDialogBuilder alertDialog = new MaterialAlertDialogBuilder(mContext);
        // Not cancelable, so the dialog closes only through its own buttons.
        alertDialog.setCancelable(false);

        LayoutInflater inflater = activity.getLayoutInflater();
        View dialogView= inflater.inflate(R.layout.daily_dialog_activity, null);
        alertDialog.setView(dialogView);

        MaterialButton btn_cancel = dialogView.findViewById(R.id.cancel);
        MaterialButton btn_done = dialogView.findViewById(R.id.done);
        final ImageView mic = dialogView.findViewById(R.id.mic);
        btn_cancel.setVisibility(View.GONE);
        btn_done.setVisibility(View.GONE);
        mic.setVisibility(View.GONE);

        final EditText et_note = dialogView.findViewById(R.id.et_note);
        et_note.setText(note);

        // The save button gets no builder listener. Its real listener is attached after show(),
        // because a builder listener dismisses the dialog on every click, and then an empty note
        // could not keep it open.
        alertDialog.setPositiveButton(R.string.save,null);
        alertDialog.setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Hides the soft keyboard on the activity window as the dialog closes.
                activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                dialog.dismiss();
            }
        });

        final AlertDialog mAlertDialog= alertDialog.create();
        mAlertDialog.show();

        // getButton returns the button only after show(), so this must follow it.
        Button mPositiveButton = mAlertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        mPositiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final String note= et_note.getText().toString();
                if(note.isEmpty()){
                    Toast.makeText(activity, R.string.note_empty, Toast.LENGTH_SHORT).show();
                }else{

                    TaskDB taskDB = new TaskDB(mContext);

                    Amrit_Task task = taskDB.getTaskModelById(mid);
                    task.setWorkorder_note(note);
                    taskDB.update(task, false);
                    updateItem(position, task);

                    mAlertDialog.dismiss();
                    activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

                }

            }
        });
    }


    /**
     * Shows an alert with a title, an icon and one OK button that only dismisses it.
     */
    private void alertDialog(String message) {

        MaterialAlertDialogBuilder dialog= new MaterialAlertDialogBuilder(mContext);
        dialog.setMessage(message);
        dialog.setTitle(R.string.alert);
        dialog.setIcon(R.drawable.ic_failed_alert);
        dialog.setPositiveButton(this.mContext.getString(R.string.ok),new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    @Override
    public int getItemCount() {
        return taskModelList.size();
    }

    /**
     * Caches the row's views once per holder, so binding does no lookups.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {

        TextView inspectionNo_tv, inspection_tv;
        ImageView action;
        MaterialButtonToggleGroup status_toggle;
        MaterialButton status1,  status2,  status3;

        MyViewHolder(@NonNull View itemView) {
            super(itemView);
            inspectionNo_tv = itemView.findViewById(R.id.inspectionNo_tv);
            inspection_tv = itemView.findViewById(R.id.inspection_tv);
            action = itemView.findViewById(R.id.action);

            status_toggle = itemView.findViewById(R.id.status_toggle);
            status1 = itemView.findViewById(R.id.status1);
            status2 = itemView.findViewById(R.id.status2);
            status3 = itemView.findViewById(R.id.status3);

        }

    }

    /**
     * The position must be a valid index, or the list throws before anything is notified.
     */
    public void removeItem(int position) {
        taskModelList.remove(position);
        notifyItemRemoved(position);
    }

    public void addItem(Amrit_Task item) {
        // The item goes to the front and every row is rebound, because each existing row's number
        // shifts up by one.
        taskModelList.add(0, item);
        notifyDataSetChanged();
    }

    public void updateItem(int position, Amrit_Task task) {
        taskModelList.set(position, task);
        // The task is passed as a payload, but only the two-argument onBindViewHolder is
        // overridden, so the row is rebound in full.
        notifyItemChanged(position, task);
    }


    public void setClickListener(ItemClickListener itemClickListener) {
        this.clickListener = itemClickListener;
    }

    public void setStatusClickListener(StatusClickListener statusClickListener) {
        this.statusClickListener = statusClickListener;
    }

    public interface ItemClickListener {
        void onClick(View view, int position);
    }

    public interface StatusClickListener {
        void onClick(View view, int position);
    }

}
