/*
 * Feeds a RecyclerView with inspection reminders and lets a search narrow them. Two list
 * references drive it: scheduleList is what is shown and what add, remove and update change, while
 * scheduleListFilter holds the full set that the filter searches. Both start as the very list the
 * caller passed, so edits made before any search also change the caller's list. A search swaps
 * scheduleList for a new list of matches, and resetData points it back at the full one. Taps on a
 * row's action icon and create button go to the two listeners along with the adapter position.
 */
package com.sylanex.ifactory.inspection.upcoming;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.sylanex.ifactory.R;

import java.util.ArrayList;
import java.util.List;

public class ReminderAdapter extends RecyclerView.Adapter<ReminderAdapter.MyViewHolder> implements Filterable {
    private List<Amrit_Inspection_Reminder> scheduleList, scheduleListFilter;
    private ItemClickListener clickListener;
    private StatusClickListener statusClickListener;
    private Filter oFilter;
    private Context mContext;
    private int src;

    /**
     * Stores aList itself, not a copy, in both list fields; flag is kept in src.
     */
    public ReminderAdapter(Context context, List<Amrit_Inspection_Reminder> aList, int flag) {
        this.scheduleList = aList;
        scheduleListFilter = aList;
        src = flag;
        mContext = context;
    }

    /**
     * position indexes the shown list. After a search that is the match list, so the replacement
     * does not reach the full list.
     */
    public void updateItem(int position, Amrit_Inspection_Reminder reminder) {
        scheduleList.set(position, reminder);
        notifyItemChanged(position, reminder);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(
                R.layout.insp_schedule_row, viewGroup, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ReminderAdapter.MyViewHolder myViewHolder, int i) {
        // Binds from scheduleList, the shown list, so row positions refer to the current search
        // result.
        Amrit_Inspection_Reminder reminder = scheduleList.get(i);
        myViewHolder.tv1.setText(reminder.getReminder_id());
        myViewHolder.tv2.setText(reminder.getTitle());
        // For example, number "KA01" and name "Truck" display as "KA01 - Truck".
        myViewHolder.tv3.setText(reminder.getVehicle_number() + " - " + reminder.getVehicle_name());
        myViewHolder.tv4.setText(reminder.getForm_name());
        myViewHolder.tv_inspector.setText(reminder.getTeam_name());

        String nextInspectionDate = reminder.getNext_inspection_date();

        myViewHolder.tv5.setText(mContext.getString(R.string.on_small) + " "
                + nextInspectionDate);
    }

    @Override
    public int getItemCount() {
        return scheduleList.size();
    }

    /**
     * Removes from the shown list; while no search is active, that is also the full list and the
     * caller's list.
     */
    public void removeItem(int position) {
        scheduleList.remove(position);
        notifyItemRemoved(position);
    }

    /**
     * Appends to the shown list. During a search the new item does not reach the full list, so it
     * drops out after resetData or a new search.
     */
    public void addItem(Amrit_Inspection_Reminder item) {
        scheduleList.add(item);
        notifyDataSetChanged();
    }

    public Amrit_Inspection_Reminder getItem(int pos) {
        return scheduleList.get(pos);
    }

    public void setClickListener(ItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setStatusClickListener(StatusClickListener clickListener) {
        this.statusClickListener = clickListener;
    }

    /**
     * Sends no change notice, so the rows redraw from the full list only once the RecyclerView is
     * notified.
     */
    public void resetData() {
        scheduleList = scheduleListFilter;
    }

    /**
     * Creates the filter on first use and returns the same instance afterwards.
     */
    public Filter getFilter() {
        if (oFilter == null) {
            oFilter = new seaerchFilter();
        }

        return oFilter;
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView tv1, tv2, tv3, tv4, tv5, tv_inspector;
        MaterialButton create_btn;
        ImageView action;

        MyViewHolder(View view) {
            super(view);
            tv1 = view.findViewById(R.id.tv1);
            tv2 = view.findViewById(R.id.tv2);
            tv3 = view.findViewById(R.id.tv3);
            tv4 = view.findViewById(R.id.tv4);
            tv5 = view.findViewById(R.id.tv5);
            tv_inspector = view.findViewById(R.id.tv_inspector);
            create_btn = view.findViewById(R.id.create_btn);
            action = view.findViewById(R.id.action);

            // getAdapterPosition gives the row's current index in scheduleList and can be
            // NO_POSITION (-1) while a layout change is pending. Both listeners receive it as is.
            action.setOnClickListener(v -> {
                if (clickListener != null) {
                    clickListener.onClick(v, getAdapterPosition());
                }
            });

            create_btn.setOnClickListener(v -> {
                if (statusClickListener != null) {
                    statusClickListener.onClick(v, getAdapterPosition());
                }
            });
        }
    }

    public interface ItemClickListener {
        void onClick(View view, int pos);
    }

    public interface StatusClickListener {
        void onClick(View view, int pos);
    }

    private class seaerchFilter extends Filter {
        /**
         * Runs on a worker thread. It searches scheduleListFilter, the full list, so each
         * query is matched against every item. An empty query restores the full list.
         */
        protected FilterResults performFiltering(CharSequence charSequence) {
            FilterResults results = new FilterResults();
            if (charSequence != null && charSequence.length() != 0) {
                List<Amrit_Inspection_Reminder> matches = new ArrayList<>();

                for (Amrit_Inspection_Reminder reminder : scheduleListFilter) {

                    // Both sides are uppercased, so "ab12" matches vehicle number "KA-AB12". The
                    // else-if chain adds each reminder at most once, even when several fields
                    // match.
                    if (reminder.getReminder_id().toUpperCase().contains(charSequence.toString().toUpperCase())) {
                        matches.add(reminder);
                    } else if (reminder.getTitle().toUpperCase().contains(charSequence.toString().toUpperCase())) {
                        matches.add(reminder);
                    } else if (reminder.getVehicle_number().toUpperCase().contains(charSequence.toString().toUpperCase())) {
                        matches.add(reminder);
                    } else if (reminder.getVehicle_name().toUpperCase().contains(charSequence.toString().toUpperCase())) {
                        matches.add(reminder);
                    } else if (reminder.getDepartment() != null) {
                        if (reminder.getDepartment().toUpperCase().contains(charSequence.toString().toUpperCase())) {
                            matches.add(reminder);
                        }
                    }
                }

                results.values = matches;
                results.count = matches.size();
            } else {
                results.values = scheduleListFilter;
                results.count = scheduleListFilter.size();
            }

            return results;
        }

        protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
            // Both branches do the same thing: show the result list and redraw every row. A zero
            // count shows an empty list.
            if (filterResults.count == 0) {
                // FilterResults.values is an Object, so this cast is unchecked. It relies on
                // performFiltering storing a reminder list there.
                scheduleList = (List<Amrit_Inspection_Reminder>) filterResults.values;
                notifyDataSetChanged();
            } else {
                scheduleList = (List<Amrit_Inspection_Reminder>) filterResults.values;
                notifyDataSetChanged();
            }
        }
    }
}
