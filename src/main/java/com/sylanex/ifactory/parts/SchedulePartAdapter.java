/*
 * Backs a RecyclerView of the parts planned in a schedule. Each row shows part number and name,
 * SKU, and quantity with unit. Two references are kept: partListOrg holds the full list given to
 * the constructor, and partList holds what is shown. The filter builds a new list for partList
 * from matching parts and never changes partListOrg. Row taps go to an optional ItemClickListener
 * with the row's current adapter position.
 */
package com.sylanex.ifactory.parts;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sylanex.ifactory.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the parts planned in a schedule: part number and name, SKU, quantity and unit. The
 * search narrows the shown list; resetData brings the whole list back.
 */
public class SchedulePartAdapter extends RecyclerView.Adapter<SchedulePartAdapter.MyViewHolder>
        implements Filterable {

    /**
     * partList is what the rows show and what getItem reads. partListOrg keeps the constructor's
     * list for resetData and empty queries.
     */
    private List<Amrit_Parts> partList;
    private List<Amrit_Parts> partListOrg;
    private ItemClickListener clickListener;
    private Filter oFilter;

    public interface ItemClickListener {
        void onClick(View view, int position);
    }

    /**
     * Both fields start as the same list object, and the context is not kept.
     */
    public SchedulePartAdapter(Context context, List<Amrit_Parts> list) {
        this.partList = list;
        this.partListOrg = list;
    }

    class MyViewHolder extends RecyclerView.ViewHolder {

        TextView tv1, tv2, tv3;

        MyViewHolder(View view) {
            super(view);
            tv1 = view.findViewById(R.id.tv1);
            tv2 = view.findViewById(R.id.tv2);
            tv3 = view.findViewById(R.id.tv3);
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.schedule_part_row, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        Amrit_Parts part = partList.get(position);
        holder.tv1.setText(part.getPart_number() + " - " + part.getPart_name());
        holder.tv2.setText(part.getSku_id());
        holder.tv3.setText(part.getQuantity() + " " + part.getUnit());
        // holder.getAdapterPosition is read on each click, not the bound position, so a row that
        // moved still reports where it is now. Taps do nothing while no listener is set.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onClick(v, holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return partList.size();
    }

    public Amrit_Parts getItem(int position) {
        return partList.get(position);
    }

    public void setClickListener(ItemClickListener itemClickListener) {
        this.clickListener = itemClickListener;
    }

    /**
     * Only swaps the reference back and does not call notifyDataSetChanged. The filter call that
     * usually follows refreshes the rows.
     */
    public void resetData() {
        partList = partListOrg;
    }

    public Filter getFilter() {
        // One filter object is made lazily and reused for every query.
        if (oFilter == null) {
            oFilter = new partFilter();
        }
        return oFilter;
    }

    private class partFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            // A null or empty query returns the full original list.
            if (constraint == null || constraint.length() == 0) {
                results.values = partListOrg;
                results.count = partListOrg.size();
            } else {
                // Matching ignores case, because both the query and the text searched are
                // upper-cased.
                String query = constraint.toString().toUpperCase();
                List<Amrit_Parts> found = new ArrayList<>();
                // Searches partList, the list already shown, so each query narrows the previous
                // result. For example, after "oil" matches 3 parts, "oil f" is tested only against
                // those 3. resetData must run first when a query gets shorter.
                for (Amrit_Parts part : partList) {
                    // Part number, name and SKU are joined with spaces, so a query can run across
                    // two of them, such as the end of the number and the start of the name.
                    if ((part.getPart_number() + " " + part.getPart_name() + " " + part.getSku_id()).toUpperCase().contains(query)) {
                        found.add(part);
                    }
                }
                results.values = found;
                results.count = found.size();
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Runs on the main thread after performFiltering and replaces the shown list with the
            // result.
            partList = (List<Amrit_Parts>) results.values;
            notifyDataSetChanged();
        }
    }
}
