/*
 * Binds labor rows to a RecyclerView and filters them by search text. It keeps two list
 * references: laborModelList is what the rows show and what click positions index, while
 * laborCodeModelListFilter is the full set. Both point to one list until a filter publishes a new
 * one; add, remove and update then edit both, and resetData points the shown list back at the full
 * one.
 */
package com.sylanex.ifactory.labor_code;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.sylanex.ifactory.R;

import java.util.ArrayList;
import java.util.List;

public class LaborCodeAdapter extends RecyclerView.Adapter<LaborCodeAdapter.MyViewHolder> implements Filterable {
    private Filter oFilter;
    private ItemClickListener clickListener;
    /**
     * Rows currently on screen; replaced by each filter result, so positions from clicks index
     * this list.
     */
    private List<HVI_Labor> laborModelList;
    /**
     * Full set of rows used to restore the display; the same object as laborModelList until a
     * filter runs.
     */
    private List<HVI_Labor> laborCodeModelListFilter;
    private Context mContext;

    public LaborCodeAdapter(Context context, List<HVI_Labor> laborModelList) {
        this.laborModelList = laborModelList;
        this.laborCodeModelListFilter = laborModelList;
        this.mContext = context;
    }

    public HVI_Labor getItem(int pos) {
        return laborModelList.get(pos);
    }

    /**
     * When no filter is active the full list is the same object, so the removal changes both; on a
     * filtered view the row is also removed from the full list.
     */
    public void removeItem(int position) {
        HVI_Labor removed = laborModelList.remove(position);
        if (laborModelList != laborCodeModelListFilter) laborCodeModelListFilter.remove(removed);
        notifyItemRemoved(position);
    }

    public void addItem(HVI_Labor model) {
        laborModelList.add(model);
        if (laborModelList != laborCodeModelListFilter) laborCodeModelListFilter.add(model);
        notifyDataSetChanged();
    }

    public void updateItem(int pos, HVI_Labor model) {
        HVI_Labor old = laborModelList.set(pos, model);
        // The old object's index in the full list comes from indexOf; HVI_Labor does not override
        // equals, so this matches by reference.
        if (laborModelList != laborCodeModelListFilter) laborCodeModelListFilter.set(laborCodeModelListFilter.indexOf(old), model);
        notifyItemChanged(pos, model);
    }


    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView tv1, tv2, tv3;

        MyViewHolder(View view) {
            super(view);
            tv1 = view.findViewById(R.id.tv1);
            tv2 = view.findViewById(R.id.tv2);
            tv3 = view.findViewById(R.id.tv3);
        }

        void bind(final HVI_Labor selected) {
            // Each value gets a " : " prefix, so a null description shows as " : null".
            tv1.setText(" : " + selected.getLabor_code());
            tv2.setText(" : " + selected.getLabor_rate());
            tv3.setText(" : " + selected.getDescription());
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position is read when the click happens rather than at bind time, so it
                    // reflects rows that have since moved or been removed.
                    if (clickListener != null) clickListener.onClick(view, getAdapterPosition());
                }
            });
        }
    }

    @Override
    public LaborCodeAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.labor_code_row, parent, false);
        return new LaborCodeAdapter.MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(LaborCodeAdapter.MyViewHolder holder, int position) {
        HVI_Labor selected = laborModelList.get(position);
        holder.bind(selected);

    }

    @Override
    public int getItemCount() {
        return laborModelList.size();
    }

    public void setClickListener(ItemClickListener itemClickListener) {
        clickListener = itemClickListener;
    }

    public interface ItemClickListener {
        void onClick(View view, int position);
    }

    @Override
    public Filter getFilter() {
        // Built once and reused, so every search goes through the same Filter instance.
        if (oFilter == null) {
            oFilter = new LaborCodeAdapter.seaerchFilter();
        }

        return oFilter;
    }

    private class seaerchFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults result = new FilterResults();

            if (constraint != null && constraint.length() != 0) {
                List<HVI_Labor> mList = new ArrayList<>();
                // Searches the rows currently shown, not the full list, so each query narrows the
                // previous result. A row matches when its code, rate or description contains the
                // text ignoring case: "lab" becomes "LAB" and matches code "Lab-10". Only
                // description is null-checked.
                for (HVI_Labor labor : laborModelList) {
                    if (labor.getLabor_code().toUpperCase().contains(constraint.toString().toUpperCase())) {
                        mList.add(labor);
                    } else if (labor.getLabor_rate().toUpperCase().contains(constraint.toString().toUpperCase())) {
                        mList.add(labor);
                    } else if (labor.getDescription() != null &&
                            labor.getDescription().toUpperCase().contains(constraint.toString().toUpperCase())) {
                        mList.add(labor);
                    }
                }
                result.values = mList;
                result.count = mList.size();
            } else {
                // An empty query returns the full list object itself, not a copy, so the shown
                // list and the full list become one object again.
                result.values = laborCodeModelListFilter;
                result.count = laborCodeModelListFilter.size();
            }
            return result;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // No matches still replace the shown rows, leaving the list empty, and a toast reports
            // it; both branches install the new list and redraw.
            if (results.count == 0) {
                Toast.makeText(mContext, mContext.getString(R.string.noResult), Toast.LENGTH_SHORT).show();
                laborModelList = (List<HVI_Labor>) results.values;
                notifyDataSetChanged();
            } else {
                laborModelList = (List<HVI_Labor>) results.values;
                notifyDataSetChanged();
            }
        }
    }

    public void resetData() {
        // Only swaps the reference and does not redraw; the activity relies on the filter call
        // that follows to refresh the rows.
        laborModelList = laborCodeModelListFilter;
    }
}
