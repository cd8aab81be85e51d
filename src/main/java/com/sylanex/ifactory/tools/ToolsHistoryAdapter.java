/*
 * Binds tool history records into rows of R.layout.tools_history_row and narrows them by a search
 * text. Two list fields hold the state: toolsHistoryList is what is shown and what every position
 * refers to, while toolsHistoryListFilter keeps the list given to the constructor and is restored
 * on an empty search or by resetData. Filtering scans the shown list, so each new character
 * narrows the previous result, and the calling screen calls resetData first when text is removed.
 * A tap on a row's action icon reaches the ItemClickListener with that row's position.
 */
package com.sylanex.ifactory.tools;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.chip.Chip;
import com.sylanex.ifactory.R;

import java.util.ArrayList;
import java.util.List;

public class ToolsHistoryAdapter extends RecyclerView.Adapter<ToolsHistoryAdapter.MyViewHolder> implements Filterable{

    /**
     * The list currently displayed; onBindViewHolder, getItemCount, getItem, removeItem and click
     * positions all index into this list.
     */
    private List<Amrit_Tools_History> toolsHistoryList;
    /**
     * The unfiltered list from the constructor, despite its name; it starts as the same object as
     * toolsHistoryList and stays so until a filter result replaces the shown list.
     */
    private List<Amrit_Tools_History> toolsHistoryListFilter;
    /**
     * Built on first request in getFilter and reused after that.
     */
    private Filter oFilter;
    private Context mContext;
    private ItemClickListener clickListener;

    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView tv1, tv2,tv3,tv4,tv5,tv6,tv7;
        ImageView action;
        Chip chip_action;

        MyViewHolder(View view) {
            super(view);
            tv1 =  view.findViewById(R.id.tv1);
            tv2 =  view.findViewById(R.id.tv2);
            tv3 =  view.findViewById(R.id.tv3);
            tv4 =  view.findViewById(R.id.tv4);
            tv5 =  view.findViewById(R.id.tv5);
            tv6 =  view.findViewById(R.id.tv6);
            tv7 =  view.findViewById(R.id.tv7);
            chip_action = view.findViewById(R.id.chip_action);
            action =  view.findViewById(R.id.action);

            // Set once per holder; the position is read when the tap happens, not when the row was
            // bound, so it matches the row after earlier rows have been removed.
            action.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (clickListener != null) {
                        clickListener.onClick(view, getAdapterPosition());
                    }
                }
            });
        }
    }


    public ToolsHistoryAdapter(Context context, List<Amrit_Tools_History> toolsHistoryList) {
        this.toolsHistoryList = toolsHistoryList;
        // Both fields point at one list object, so until a search runs, a change to one is a
        // change to the other.
        this.toolsHistoryListFilter = toolsHistoryList;
        this.mContext = context;

    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.tools_history_row, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        Amrit_Tools_History history = toolsHistoryList.get(position);
        // String concatenation turns a null value into the visible text "null" rather than
        // throwing.
        holder.tv1.setText("" + history.getSerial_number());
        holder.tv2.setText("" + history.getTool_name());
        holder.tv7.setText(" : " + history.getSite());
        holder.tv3.setText(" : " + history.getQuantity());
        holder.tv4.setText(" : " + history.getCheck_out_time());

        // The returned count is good plus damaged when both are non-empty, otherwise whichever one
        // is set, otherwise just " :".
        String good=history.getCheck_in_good_qty();
        String damaged=history.getCheck_in_damaged_qty();
        if(good != null && !good.equals("") && damaged != null && !damaged.equals("") ){
            // Integer.parseInt throws NumberFormatException for non-numeric text such as "2.5",
            // which would stop binding.
            int g = Integer.parseInt(good);
            int d = Integer.parseInt(damaged);
            int total=g+d;
            holder.tv5.setText(" : " + total);
        }
        else if(good != null && !good.equals("") ) {
            holder.tv5.setText(" : " + good);
        }
        else if(damaged != null && !damaged.equals("") ) {
            holder.tv5.setText(" : " + damaged);
        }
        else {
            holder.tv5.setText(" :");
        }

        // A null check-in time means the record has not been returned yet, so only the separator
        // is shown.
        if(history.getCheck_in_time() == null)
        {
            holder.tv6.setText(" :");
        }
        else
            holder.tv6.setText(" : " + history.getCheck_in_time());

        // Values other than "1" to "4" leave the chip as it was, and since holders are recycled it
        // can keep the text and colour of a row bound earlier.
        String state=history.getStatus();
        if(state.equals("1"))
        {
            holder.chip_action.setText(R.string.issued);
            holder.chip_action.setChipBackgroundColor(ColorStateList.valueOf(mContext.getResources().getColor(R.color.blue_lite)));
        }else if(state.equals("2"))
        {
            holder.chip_action.setText(R.string.returned);
            holder.chip_action.setChipBackgroundColor(ColorStateList.valueOf(mContext.getResources().getColor(R.color.green_lite)));
        }else if(state.equals("3"))
        {
            holder.chip_action.setText(R.string.partial_returned);
            holder.chip_action.setChipBackgroundColor(ColorStateList.valueOf(mContext.getResources().getColor(R.color.yellow_dark)));
        }else if(state.equals("4"))
        {
            holder.chip_action.setText(R.string.lost_returned);
            holder.chip_action.setChipBackgroundColor(ColorStateList.valueOf(mContext.getResources().getColor(R.color.red_lite)));
        }

    }

    @Override
    public int getItemCount() {
        return toolsHistoryList.size();
    }

    /**
     * Removes the item from the list currently shown and, if a filter is active, from the full
     * list as well.
     */
    public void removeItem(int position) {
        // List.remove(int) returns the removed record, which is then used to find the same object
        // in the full list.
        Amrit_Tools_History removed = toolsHistoryList.remove(position);
        // A reference comparison; while both fields hold one list the record is already gone, and
        // a second removal is skipped. Amrit_Tools_History has no equals override, so
        // remove(Object) matches this exact object.
        if (toolsHistoryListFilter != toolsHistoryList) toolsHistoryListFilter.remove(removed);
        // notifyItemRemoved animates only the one row instead of rebinding the whole list.
        notifyItemRemoved(position);
    }

    public void addItem(Amrit_Tools_History obj) {
        // Appends to the shown list only; once a search has swapped lists, the full list does not
        // receive the record.
        toolsHistoryList.add(obj);
        notifyDataSetChanged();
    }

    public Amrit_Tools_History getItem(int position) {
        return toolsHistoryList.get(position);
    }

    public void setClickListener(ItemClickListener itemClickListener) {
        this.clickListener = itemClickListener;
    }

    public interface ItemClickListener {
        void onClick(View view, int position);
    }

    /**
     * Points the shown list back at the full list without notifying; the caller follows with
     * filter(), whose publishResults refreshes the view.
     */
    public void resetData() {
        toolsHistoryList = toolsHistoryListFilter;
    }

    @Override
    public Filter getFilter() {
        if (oFilter == null)
            oFilter = new seaerchFilter();

        return oFilter;
    }

    private class seaerchFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults oFilterResults = new FilterResults();
            // A null or empty search returns the full list, which undoes any earlier narrowing.
            if (constraint != null && constraint.length() != 0) {
                List<Amrit_Tools_History> filtered_toolsHistoryList = new ArrayList<>();

                // Scans the shown list, not the full one, so typing "dr" after "d" only searches
                // the results of "d".
                for (Amrit_Tools_History item : toolsHistoryList) {

                    // Case-insensitive substring match, tried on serial number, tool name,
                    // check-out time and customer in turn; the else-if chain adds a record once
                    // even if several fields match, so "DR" matches tool name "Drill".
                    if (item.getSerial_number().toUpperCase().contains(constraint.toString().toUpperCase())) {
                        filtered_toolsHistoryList.add(item);
                    } else if(item.getTool_name().toUpperCase().contains(constraint.toString().toUpperCase())){
                        filtered_toolsHistoryList.add(item);
                    } else if(item.getCheck_out_time().toUpperCase().contains(constraint.toString().toUpperCase())){
                        filtered_toolsHistoryList.add(item);
                    } else if(item.getCustomer() != null && item.getCustomer().toUpperCase().contains(constraint.toString().toUpperCase())){
                        filtered_toolsHistoryList.add(item);
                    }

                }

                // FilterResults carries the new list from performFiltering, which Filter runs on a
                // worker thread, to publishResults, which it runs on the UI thread.
                oFilterResults.values = filtered_toolsHistoryList;
                oFilterResults.count = filtered_toolsHistoryList.size();
            } else {
                oFilterResults.values = toolsHistoryListFilter;
                oFilterResults.count = toolsHistoryListFilter.size();
            }
            return oFilterResults;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {

            if (results.count == 0) {
                toolsHistoryList = (List<Amrit_Tools_History>) results.values;
                notifyDataSetChanged();
            } else {
                // Replacing the shown list and calling notifyDataSetChanged rebinds every row
                // against the new positions.
                toolsHistoryList = (List<Amrit_Tools_History>) results.values;
                notifyDataSetChanged();
            }
        }
    }
}
