/*
 * Binds meeting tasks to rows that show a status chip, and lets the rows be searched by text. Two
 * list fields work together: oModelList is what the rows show and what positions refer to, while
 * oModelListFilter is the full list every search runs over. A filter result replaces oModelList,
 * and resetData points it back at the full list. Taps on a row and on its tv6 text are passed with
 * the adapter position to the listeners set from outside, when they are set.
 */
package com.sylanex.ifactory.meeting.task;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.chip.Chip;
import com.sylanex.ifactory.R;
import com.sylanex.ifactory.util.SharedValue;

import java.util.ArrayList;
import java.util.List;

public class MeetingTaskAdapter extends RecyclerView.Adapter<MeetingTaskAdapter.MyViewHolder> implements Filterable{
    private List<Amrit_Meeting_Task> oModelList;
    private List<Amrit_Meeting_Task> oModelListFilter;
    private ItemClickListener clickListener;
    private StatusClickListener statusClickListener;
    private Context mContext;
    private Filter oFilter;
    SharedValue shared;
    /**
     * Inner, non-static class, so bind can read the adapter's shared, mContext and listener
     * fields.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView tv1, tv2, tv3, tv5, tv6, tv7;
        Chip chip_status;
        MyViewHolder(View view) {
            super(view);
            tv1 = view.findViewById(R.id.tv1);
            tv2 = view.findViewById(R.id.tv2);
            tv3 = view.findViewById(R.id.tv3);
            tv5 = view.findViewById(R.id.tv5);
            tv6 = view.findViewById(R.id.tv6);
            tv7 = view.findViewById(R.id.tv7);
            chip_status = view.findViewById(R.id.chip_status);
        }

        /**
         * Listeners are set again on every bind and read the position only at click time through
         * getAdapterPosition, which gives RecyclerView.NO_POSITION (-1) while the row's position
         * is not known.
         */
        void bind(final Amrit_Meeting_Task task) {
            tv1.setText(task.getTask_name());
            tv2.setText(shared.getTeamName(task.getAssigned()));
            tv5.setText(task.getRemark());
            tv6.setText(task.getWorkorder());
            tv7.setText(task.getCreated_date());
            String status = task.getStatus();
            // A missing status is treated as "1", so it shows as Open, like any unknown value.
            if (status == null){
                status = "1";
            }
            if (status.equals("1")){
                chip_status.setText("Open");
                chip_status.setChipBackgroundColor(ColorStateList.valueOf(mContext.getResources().getColor(R.color.grey75)));
            }else if (status.equals("2")){
                chip_status.setText("Acknowledged");
                chip_status.setChipBackgroundColor(ColorStateList.valueOf(mContext.getResources().getColor(R.color.green_lite)));
            }else if (status.equals("3")){
                chip_status.setText("Completed");
                chip_status.setChipBackgroundColor(ColorStateList.valueOf(mContext.getResources().getColor(R.color.blue_lite)));
            }else {
                chip_status.setText("Open");
                chip_status.setChipBackgroundColor(ColorStateList.valueOf(mContext.getResources().getColor(R.color.grey75)));
            }


            // Show the latest non-empty due date
            String due_date = task.getDue_date();
            // For example, an empty due_date3, due_date2 "B" and due_date "A" show "B".
            String due_date2 = task.getDue_date2();
            String due_date3 = task.getDue_date3();
            if (due_date3 != null && !due_date3.isEmpty()){
                tv3.setText(due_date3);
            } else if (due_date2 != null && !due_date2.isEmpty()){
                tv3.setText(due_date2);
            } else {
                tv3.setText(due_date);
            }



            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null){
                        clickListener.onClick(v, getAdapterPosition());
                    }
                }
            });

            tv6.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (statusClickListener != null){
                        statusClickListener.onClick(v, getAdapterPosition());
                    }
                }
            });
        }
    }
    public MeetingTaskAdapter(Context mContext, List<Amrit_Meeting_Task> oModelList) {
        this.oModelList = oModelList;
        // Both fields start as the same list object, so add and update through oModelList
        // also change the unfiltered list until a filter publishes a new list. Remove updates both.
        this.oModelListFilter = oModelList;
        this.mContext = mContext;
        shared = new SharedValue(mContext);
    }
    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.meeting_task_row, parent, false);
        return new MyViewHolder(itemView);
    }
    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // Binds from the shown list, so positions agree with getItem and getItemCount.
        holder.bind(oModelList.get(position));
    }
    public Amrit_Meeting_Task getItem(int position) {
        return oModelList.get(position);
    }

    /**
     * The shown entry is removed by index. When a filter has made the lists differ, the same
     * object is also removed from the full list by equals, which is identity here because the task
     * class does not override it. This way the next search does not bring the task back.
     */
    public void removeItem(int position){
        Amrit_Meeting_Task removed = oModelList.remove(position);
        if (oModelListFilter != oModelList) {
            oModelListFilter.remove(removed);
        }
        notifyItemRemoved(position);
    }
    /**
     * Adds to the shown list only: while it is the same object as the full list, the task also
     * becomes searchable; otherwise it drops out at the next filter or resetData.
     */
    public void addItem(Amrit_Meeting_Task task){
        oModelList.add(task);
        notifyDataSetChanged();
    }
    public void updateItem(int position, Amrit_Meeting_Task task)
    {
        // Replaces by position in the shown list; the payload still ends in the two-argument
        // onBindViewHolder, which rebinds the whole row.
        oModelList.set(position, task);
        notifyItemChanged(position,task);
    }
    @Override
    public int getItemCount() {
        return oModelList.size();
    }
    public interface ItemClickListener {
        void onClick(View view, int position);
    }
    public interface StatusClickListener {
        void onClick(View view, int position);
    }
    public void setStatusClickListener(StatusClickListener statusClickListener) {
        this.statusClickListener = statusClickListener;
    }
    public void setClickListener(ItemClickListener itemClickListener) {
        this.clickListener = itemClickListener;
    }
    /**
     * Only reassigns the shown list and does not notify the RecyclerView, so the rows refresh only
     * when something else notifies, such as the next filter's publishResults.
     */
    public void resetData() {
        oModelList = oModelListFilter;
    }
    @Override
    public Filter getFilter() {
        // One filter instance is created on first use and reused for every later search.
        if (oFilter == null) {
            oFilter = new seaerchFilter();
        }
        return oFilter;
    }
    private class seaerchFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // Filter runs this method on a worker thread and hands its result to publishResults on
            // the main thread.
            FilterResults oReturn = new FilterResults();
            // A null or empty query returns the full list object itself, so after publishing, both
            // fields point to the same list again.
            if (constraint != null && constraint.length() != 0 ) {
                // The else-if chain adds each task at most once, trying task name, then asset
                // name, asset number and the raw assigned value; both sides are upper-cased, so
                // the query "pump" matches a task named "Main Pump".
                List<Amrit_Meeting_Task> filteredItems = new ArrayList<>();
                // Filtering runs over the full list, not the one currently shown.
                for (Amrit_Meeting_Task task : oModelListFilter) {
                    // Fields are skipped when null.
                    if (task.getTask_name() != null && task.getTask_name().toUpperCase().contains(constraint.toString().toUpperCase())) {
                        filteredItems.add(task);
                    }else if(task.getAsset_name() != null && task.getAsset_name().toUpperCase().contains(constraint.toString().toUpperCase())) {
                        filteredItems.add(task);
                    }else if(task.getAsset_number() != null && task.getAsset_number().toUpperCase().contains(constraint.toString().toUpperCase())) {
                        filteredItems.add(task);
                    }else if(task.getAssigned() != null && task.getAssigned().toUpperCase().contains(constraint.toString().toUpperCase())) {
                        filteredItems.add(task);
                    }
                }
                oReturn.values = filteredItems;
                oReturn.count = filteredItems.size();
            }
            else{
                oReturn.values = oModelListFilter;
                oReturn.count = oModelListFilter.size();
            }
            return oReturn;
        }
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            if (results.count == 0) {
                // Both branches assign the result and refresh every row, so a search with no match
                // shows an empty list.
                oModelList = (List<Amrit_Meeting_Task>) results.values;
                notifyDataSetChanged();
            } else {
                oModelList = (List<Amrit_Meeting_Task>) results.values;
                notifyDataSetChanged();
            }
        }
    }
}
