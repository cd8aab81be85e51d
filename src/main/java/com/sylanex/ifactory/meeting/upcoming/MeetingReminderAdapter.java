/*
 * Shows meeting reminders in a RecyclerView and narrows them with a text search. reminderList is
 * what the adapter displays and counts, while reminderListFilter keeps the full set. The search
 * filter reads the full set, and publishing its result swaps reminderList to the matches;
 * resetData or an empty query undoes that. updateItem lets a change made during a search reach the
 * full list as well, and each row's button reports its position to a listener set from outside.
 */
package com.sylanex.ifactory.meeting.upcoming;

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

public class MeetingReminderAdapter extends RecyclerView.Adapter<MeetingReminderAdapter.MyViewHolder> implements Filterable {
    private int src;
    private List<Amrit_Meeting_Reminder> reminderList, reminderListFilter;

    private Context mContext;
    private ItemClickListener clickListener;
    private StatusClickListener statusClickListener;
    private Filter oFilter;

    /**
     * Replaces the displayed row at position. When a search is active and the two lists are
     * separate objects, every reference to the old object in the full list is swapped too, so
     * clearing the search still shows the new item. The reminder is passed as the change payload.
     */
    public void updateItem(int position, Amrit_Meeting_Reminder reminder) {
        Amrit_Meeting_Reminder old = reminderList.set(position, reminder);
        if (reminderList != reminderListFilter) {
            for (int i = 0; i < reminderListFilter.size(); i++) {
                if (reminderListFilter.get(i) == old) reminderListFilter.set(i, reminder);
            }
        }
        notifyItemChanged(position, reminder);
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView tv1,tv2, tv3,tv4,tv5,tv_inspector;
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
            // The listener is attached once per holder and reads the position at click time
            // through getAdapterPosition, so it stays correct after rows move or are removed.
            create_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The status listener is optional; with none set the click is ignored.
                    if (statusClickListener != null) {
                        statusClickListener.onClick(view, getAdapterPosition());
                    }
                }
            });

        }
    }


    public MeetingReminderAdapter(Context context, List<Amrit_Meeting_Reminder> reminderList, int src) {
        this.reminderList = reminderList;
        // reminderListFilter holds the same list object as reminderList, so it is the full,
        // unfiltered list that an empty search restores; the caller's list is used directly rather
        // than copied.
        this.reminderListFilter = reminderList;
        this.src = src;
        this.mContext = context;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.meeting_reminder_row, parent, false);
        return new MyViewHolder(itemView);
    }


    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // Binds from the displayed, possibly filtered, list so positions agree with getItemCount.
        Amrit_Meeting_Reminder reminder = reminderList.get(position);

        holder.tv1.setText(reminder.getReminder_id());
        holder.tv2.setText(reminder.getMeeting_type());
        holder.tv3.setText(reminder.getDepartment());
        holder.tv4.setText(reminder.getZone());
        holder.tv_inspector.setText(reminder.getOrganizer());
        String nmd = reminder.getNext_meeting_date();

        // The date is shown after the on_small string resource and a single space.
        holder.tv5.setText(mContext.getString(R.string.on_small)+" "+nmd);

    }

    @Override
    public int getItemCount() {
        return reminderList.size();
    }

    /**
     * Removes only from the displayed list; with no search active that is the same object as the
     * full list, so both change.
     */
    public void removeItem(int position) {
        reminderList.remove(position);
        notifyItemRemoved(position);
    }

    /**
     * Appends to the displayed list and redraws every row rather than notifying a single
     * insertion.
     */
    public void addItem(Amrit_Meeting_Reminder reminder) {
        reminderList.add(reminder);
        notifyDataSetChanged();
    }

    public Amrit_Meeting_Reminder getItem(int position) {
        return reminderList.get(position);
    }

    public void setClickListener(ItemClickListener itemClickListener) {
        this.clickListener = itemClickListener;
    }

    public void setStatusClickListener(StatusClickListener itemClickListener) {
        this.statusClickListener = itemClickListener;
    }

    /**
     * Points the displayed list back at the full list, ending any search; nothing is notified
     * here, so the caller must trigger a redraw.
     */
    public void resetData(){
        reminderList = reminderListFilter;
    }

    @Override
    public Filter getFilter() {
        // One filter is created lazily and reused on later calls.
        if (oFilter == null) {
            oFilter = new seaerchFilter();
        }
        return oFilter;
    }

    public interface ItemClickListener {
        void onClick(View view, int position);
    }

    public interface StatusClickListener {
        void onClick(View view, int position);
    }




    private class seaerchFilter extends Filter {
        @Override
        protected Filter.FilterResults performFiltering(CharSequence constraint) {
            Filter.FilterResults oReturn = new Filter.FilterResults();
            // A null or empty query yields the full list object itself, so every row returns.
            if ((constraint != null) && (constraint.length() != 0)) {
                List<Amrit_Meeting_Reminder> filterList = new ArrayList<Amrit_Meeting_Reminder>();
                // Searching runs over reminderListFilter, the full list, so every query is matched
                // against all rows rather than the previous matches.
                for (Amrit_Meeting_Reminder reminder : reminderListFilter) {
                    // Matching is a case-insensitive substring test on reminder id, then
                    // organizer, department and zone; the else-if chain adds a reminder at most
                    // once even when several fields match. Example: query "nor" matches zone
                    // "North" because "NORTH" contains "NOR".
                    if (reminder.getReminder_id().toUpperCase()
                            .contains(constraint.toString().toUpperCase())) {
                        filterList.add(reminder);

                    } else if (reminder.getOrganizer().toUpperCase()
                            .contains(constraint.toString().toUpperCase())) {
                        filterList.add(reminder);
                    } else if (reminder.getDepartment().toUpperCase()
                            .contains(constraint.toString().toUpperCase())) {
                        filterList.add(reminder);
                    }  else if (reminder.getZone().toUpperCase()
                            .contains(constraint.toString().toUpperCase())) {
                        filterList.add(reminder);
                    }
                }
                oReturn.values = filterList;
                oReturn.count = filterList.size();
            } else {
                oReturn.values = reminderListFilter;
                oReturn.count = reminderListFilter.size();
            }
            return oReturn;
        }

        @Override
        protected void publishResults(CharSequence constraint, Filter.FilterResults results) {
            // A zero count still replaces the display, leaving an empty list, followed by a full
            // redraw.
            if (results.count == 0) {
                reminderList = (List<Amrit_Meeting_Reminder>) results.values;
                notifyDataSetChanged();
            } else {
                reminderList = (List<Amrit_Meeting_Reminder>) results.values;
                notifyDataSetChanged();
            }
        }
    }
}
