/*
 * Binds a list of Amrit_Task records to RecyclerView rows showing each task's name, type, note,
 * assignee and a status chip. The constructor loads a status label array and a colour array once,
 * and binding parses each task's status text into one index used for both. The adapter keeps the
 * caller's list object, so removeItem, addItem and updateItem change that same list before
 * notifying the RecyclerView. Taps on a row's action icon or status chip go to optional listeners
 * with the row position.
 */
package com.sylanex.ifactory.workorder.task;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.chip.Chip;
import com.sylanex.ifactory.R;

import java.util.List;

public class TaskAdapter extends RecyclerView.Adapter<TaskAdapter.MyViewHolder> {

    private Context mContext;
    private List<Amrit_Task> taskModelList;
    /**
     * Labels and colours are paired by index: status n shows status[n] on a chip tinted
     * status_color[n], so both arrays need an entry for each status value.
     */
    private String[] status;
    private int[] status_color;

    public TaskAdapter(Context mContext, List<Amrit_Task> taskModelList) {
        this.taskModelList = taskModelList;
        this.mContext = mContext;
        status = mContext.getResources().getStringArray(R.array.task_status);
        status_color = this.mContext.getResources().getIntArray(R.array.colorArray_lite);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Passing false leaves attaching the row to the RecyclerView while still using the parent
        // for layout parameters.
        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.wo_task_row, viewGroup, false);

        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int i) {
        Amrit_Task task = taskModelList.get(i);
        // Status text that is not a number throws NumberFormatException, and a value past either
        // array's end throws ArrayIndexOutOfBoundsException.
        int stat = Integer.parseInt(task.getTask_status());
        holder.tv1.setText(task.getTask_name());
        holder.status.setText(status[stat]);
        holder.tv2.setText(task.getTask_type());
        holder.tv3.setText(task.getWorkorder_note());
        holder.tv_assign.setText(task.getAssigned_name());
        // Repair tasks get dark yellow type text; every other type gets red.
        if (task.getTask_type().equals(mContext.getString(R.string.repair)))
            holder.tv2.setTextColor(ColorStateList.valueOf(mContext.getResources().getColor(R.color.yellow_dark)));
        else
            holder.tv2.setTextColor(ColorStateList.valueOf(mContext.getResources().getColor(R.color.red)));

        holder.status.setChipBackgroundColor(ColorStateList.valueOf(status_color[stat]));
    }

    @Override
    public int getItemCount() {
        return taskModelList.size();
    }

    public void removeItem(int position) {
        taskModelList.remove(position);
        notifyItemRemoved(position);
    }

    public Amrit_Task getItem(int position) {
        return taskModelList.get(position);
    }

    /**
     * Inserts at the top; notifyDataSetChanged rebinds every row because each existing position
     * shifts by one.
     */
    public void addItem(Amrit_Task task) {
        taskModelList.add(0, task);
        notifyDataSetChanged();
    }

    /**
     * The task is passed as the change payload to notifyItemChanged.
     */
    public void updateItem(int pos, Amrit_Task task) {
        taskModelList.set(pos, task);
        notifyItemChanged(pos, task);
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView tv1, tv2, tv3, tv_assign;
        Chip status;
        ImageView action;

        MyViewHolder(View v) {
            super(v);
            tv1 = v.findViewById(R.id.tv1);
            status = v.findViewById(R.id.status);
            tv2 = v.findViewById(R.id.tv2);
            tv3 = v.findViewById(R.id.tv3);
            tv_assign = v.findViewById(R.id.tv_assign);
            action = v.findViewById(R.id.action);

            // getAdapterPosition returns RecyclerView.NO_POSITION when the row is no longer bound
            // to data, so a listener can receive -1.
            action.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null)
                        clickListener.onClick(v, getAdapterPosition());
                }
            });
            status.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (statusClickListener != null)
                        statusClickListener.onClick(v, getAdapterPosition());
                }
            });
        }

    }

    /**
     * Read through the outer adapter when a tap happens, so setting it after holders exist still
     * takes effect; while null, action taps are ignored.
     */
    private TaskAdapter.ItemClickListener clickListener;

    public void setClickListener(TaskAdapter.ItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public interface ItemClickListener {
        void onClick(View view, int position);
    }


    private TaskAdapter.StatusClickListener statusClickListener;

    public void setStatusClickListener(TaskAdapter.StatusClickListener statusClickListener) {
        this.statusClickListener = statusClickListener;
    }

    public interface StatusClickListener {
        void onClick(View view, int position);
    }
}
