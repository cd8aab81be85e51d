/*
 * Shows QC orders in a RecyclerView and filters them by text. oModelList is what is displayed,
 * while oModelListFilter is the full list that every search runs against. A search builds a new
 * list of matches and makes it the displayed one, and an empty search puts the full list back;
 * resetData does the same without a redraw. Because the two lists can differ, removeItem, addItem
 * and updateItem copy each change into the full list too, so later searches still see it.
 */
package com.sylanex.ifactory.lims.quality;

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

import java.util.ArrayList;
import java.util.List;

public class QualityAdapter extends RecyclerView.Adapter<QualityAdapter.MyViewHolder> implements Filterable{
    private List<Amrit_Quality> oModelList;
    private List<Amrit_Quality> oModelListFilter;
    private ItemClickListener clickListener;
    private Context mContext;
    private Filter oFilter;

    public QualityAdapter(Context mContext, List<Amrit_Quality> oModelList) {
        this.oModelList = oModelList;
        // Both fields start as the same list object; after a filter replaces the displayed one,
        // removing or adding items through this adapter changes the full list as well.
        this.oModelListFilter = oModelList;
        this.mContext=mContext;

    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.quality_row, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        Amrit_Quality model = oModelList.get(position);
        holder.bind(model);
    }

    /**
     * Positions here and in removeItem and updateItem refer to the displayed list, which after a
     * search holds only the matches.
     */
    public Amrit_Quality getItem(int position){
        return oModelList.get(position);
    }
    /**
     * Example: after searching "AB" over [QC1 with material AB, QC2], the display is [QC1].
     * removeItem(0) removes QC1 from it and, since the lists differ, from the full list as well.
     */
    public void removeItem(int position){
        Amrit_Quality removed_ = oModelList.remove(position);
        if (oModelList != oModelListFilter) {
            oModelListFilter.remove(removed_);
        }
        notifyItemRemoved(position);
    }
    public void addItem(Amrit_Quality model){oModelList.add(model);
        if (oModelList != oModelListFilter) {
            oModelListFilter.add(model);
        }
        notifyDataSetChanged();}

    /**
     * The old object is found in the full list by indexOf. Amrit_Quality does not override equals,
     * so this matches the same object only, and nothing changes there if it is absent.
     */
    public void updateItem(int position, Amrit_Quality obj){
        Amrit_Quality old_ = oModelList.set(position, obj);
        if (oModelList != oModelListFilter) {
            int index_ = oModelListFilter.indexOf(old_);
            if (index_ >= 0) {
                oModelListFilter.set(index_, obj);
            }
        }
        notifyItemChanged(position, obj);
    }

    @Override
    public int getItemCount() {
        return oModelList.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {

        TextView tv1,tv2,tv3,tv4,tv5;
        Chip chip_status;

        MyViewHolder(View view) {
            super(view);

            tv1= view.findViewById(R.id.tv1);
            tv2= view.findViewById(R.id.tv2);
            tv3= view.findViewById(R.id.tv3);
            tv4= view.findViewById(R.id.tv4);
            tv5= view.findViewById(R.id.tv5);
            chip_status= view.findViewById(R.id.chip_status);

        }

        void bind(final Amrit_Quality model) {

            tv1.setText(model.getQc_number());
            tv2.setText(model.getMaterial_type());
            tv3.setText(model.getAssigned_to());
            tv4.setText(model.getTesting_type());
            tv5.setText(model.getCreated_date());

            // Only "1" (Open) and "2" (Completed) set the chip's text and colour. The status must
            // not be null, since equals is called on it.
            String status = model.getStatus();
            if (status.equals("1")){
                chip_status.setText("Open");
                chip_status.setChipBackgroundColor(ColorStateList.valueOf(mContext.getResources().getColor(R.color.grey75)));
            }
            else if (status.equals("2")){
                chip_status.setText("Completed");
                chip_status.setChipBackgroundColor(ColorStateList.valueOf(mContext.getResources().getColor(R.color.blue_lite)));
            }

            // The position is read when the row is tapped, not when bound, so it stays right after
            // rows are removed. With no listener set, taps are ignored.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (clickListener != null)
                        clickListener.onClick(view, getAdapterPosition());
                }
            });
        }
    }

    public interface ItemClickListener {
        void onClick(View view, int position);
    }

    public void setClickListener(ItemClickListener clickListener){
        this.clickListener = clickListener;
    }

    /**
     * Shows the full list again but does not notify, so the caller must trigger a redraw.
     */
    public void resetData() {
        oModelList = oModelListFilter;
    }

    @Override
    public android.widget.Filter getFilter() {
        // One filter object is created on first use and then reused.
        if (oFilter == null) {
            oFilter = new seaerchFilter();
        }
        return oFilter;
    }



    private class seaerchFilter extends Filter {

        /**
         * Runs on a background thread, as Filter does. Matching is a case-insensitive substring
         * test on QC number, then material type, then assignee (skipped when null), and the
         * else-if chain adds each order at most once. For example, "qc12" matches "QC1234567890".
         * QC number and material type must not be null.
         */
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {

            FilterResults filterResults = new FilterResults();

            // An empty or null search returns the full list itself, not a copy, so afterwards both
            // fields point to the same object again.
            if (constraint == null || constraint.length() == 0) {
                filterResults.values = oModelListFilter;
                filterResults.count = oModelListFilter.size();
            } else {
                List<Amrit_Quality> filteredList = new ArrayList<Amrit_Quality>();
                for (Amrit_Quality quality : oModelListFilter) {
                    if (quality.getQc_number().toUpperCase().contains(constraint.toString().toUpperCase())) {
                        filteredList.add(quality);
                    }
                    else if (quality.getMaterial_type().toUpperCase().contains(constraint.toString().toUpperCase())) {
                        filteredList.add(quality);
                    }
                    else if (quality.getAssigned_to()!=null && quality.getAssigned_to().toUpperCase().contains(constraint.toString().toUpperCase())) {
                        filteredList.add(quality);
                    }
                }

                filterResults.values = filteredList;
                filterResults.count = filteredList.size();
            }
            return filterResults;
        }

        /**
         * Runs on the main thread and replaces the displayed list with the result, even when that
         * result is empty.
         */
        @Override
        protected void publishResults(CharSequence constraint, FilterResults filterResults) {

            if (filterResults.count == 0) {
                oModelList = (List<Amrit_Quality>) filterResults.values;
                notifyDataSetChanged();
            } else {
                oModelList = (List<Amrit_Quality>) filterResults.values;
                notifyDataSetChanged();
            }
        }
    }



}
