/*
 * Shows work-order part requests as RecyclerView rows and narrows them by a text search.
 * onBindViewHolder reads from partsModelList, which starts as the same list object as
 * partsModelListFilter. The filter builds a new list from partsModelListFilter and swaps it into
 * partsModelList, while an empty query swaps the full list back in. addItem and removeItem compare
 * the two references to decide whether the full list needs the same edit. Taps on the row and on
 * the action icon both go to one ItemClickListener, with the tapped view and the adapter position.
 */
package com.sylanex.ifactory.workorder.part_request;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.chip.Chip;
import com.sylanex.ifactory.R;
import com.sylanex.ifactory.util.SharedValue;
import com.sylanex.ifactory.workorder.wo_parts.Amrit_WO_Parts;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for part request rows. It holds two list references: partsModelList is what gets shown
 * and may be replaced by a filter result; partsModelListFilter is the full list that every
 * filter pass searches.
 */
public class PartRequestAdapter extends RecyclerView.Adapter<PartRequestAdapter.MyViewHolder> {

    private List<Amrit_WO_Parts> partsModelList;
    private List<Amrit_WO_Parts> partsModelListFilter;
    private Filter oFilter;
    private ItemClickListener clickListener;
    private Context mContext;
    /**
     * Turns the requested_by id of each row into a team name in onBindViewHolder.
     */
    SharedValue shared;

    public PartRequestAdapter(Context context, List<Amrit_WO_Parts> partsModelList) {
        this.partsModelList = partsModelList;
        // The two fields hold one object on purpose: with no filter active, an edit to one list is
        // an edit to both, and the reference checks in addItem and removeItem rely on that.
        this.partsModelListFilter = partsModelList;
        this.mContext = context;
        shared = new SharedValue(context);
    }

    class MyViewHolder extends RecyclerView.ViewHolder {

        TextView tv1, tv2, tv3, tv4, tv5, tv6, tv7;
        ImageView action;
        Chip chip_status;

        MyViewHolder(View view) {
            super(view);
            tv1 = view.findViewById(R.id.tv1);
            tv2 = view.findViewById(R.id.tv2);
            tv3 = view.findViewById(R.id.tv3);
            tv4 = view.findViewById(R.id.tv4);
            tv5 = view.findViewById(R.id.tv5);
            tv6 = view.findViewById(R.id.tv6);
            tv7 = view.findViewById(R.id.tv7);
            action = view.findViewById(R.id.action);
            chip_status = view.findViewById(R.id.chip_status);

            // The whole row and the action icon report to the same listener, and the caller tells
            // them apart by the view argument. getAdapterPosition can be RecyclerView.NO_POSITION
            // (-1) once the holder is no longer laid out, and that value is passed on unchecked.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (clickListener != null) {
                        clickListener.onClick(view, getAdapterPosition());
                    }
                }
            });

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

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.part_request_row, parent, false);

        return new MyViewHolder(itemView);    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder holder, final int position) {
        // Reads from the shown list, so a position is a position in the current filter result, not
        // in the full list.
        final Amrit_WO_Parts oItem = partsModelList.get(position);
        holder.tv1.setText(" : " + oItem.getWorkorder());
        holder.tv2.setText(" : " + oItem.getAsset_number());
        holder.tv3.setText(" : " + oItem.getPart_number() + " - " + oItem.getPart_name());
        holder.tv4.setText(" : " + oItem.getSku_id());
        // The cost line is assembled here, not computed. For example, quantity 2, unit pcs, cost
        // 50 and total 100 give " : 2 (pcs) x 50 (<item_cost text>) = 100". The total is shown as
        // stored on the item.
        holder.tv5.setText(" : " + oItem.getRequested_qty() + " (" + oItem.getUnit() + ") x " + oItem.getPart_cost() + " (" + mContext.getString(R.string.item_cost) + ") = " + oItem.getTotal_cost());
        holder.tv6.setText(" : " + oItem.getCreated_date());
        // requested_by holds an id, and the team name shown is looked up through SharedValue.
        String teamName = shared.getTeamName(oItem.getRequested_by());
        holder.tv7.setText(" : " +teamName);

        // Status codes "1" to "7" each set a label and a chip colour, with 5, 6 and 7 sharing
        // blue_lite. Any other code leaves the chip as it was, and a null status throws at the
        // first equals call.
        String status = oItem.getStatus();
        if(status.equals("1")){
            holder.chip_status.setText("Requested");
            holder.chip_status.setChipBackgroundColor(ColorStateList.valueOf(mContext.getResources().getColor(R.color.grey75)));
        }else if(status.equals("2")){
            holder.chip_status.setText("Rejected");
            holder.chip_status.setChipBackgroundColor(ColorStateList.valueOf(mContext.getResources().getColor(R.color.red_lite)));
        }else if(status.equals("3")){
            holder.chip_status.setText("Partial");
            holder.chip_status.setChipBackgroundColor(ColorStateList.valueOf(mContext.getResources().getColor(R.color.yellow_lite)));
        }else if(status.equals("4")){
            holder.chip_status.setText("Approved");
            holder.chip_status.setChipBackgroundColor(ColorStateList.valueOf(mContext.getResources().getColor(R.color.green_lite)));
        }else if(status.equals("5")){
            holder.chip_status.setText("Issued");
            holder.chip_status.setChipBackgroundColor(ColorStateList.valueOf(mContext.getResources().getColor(R.color.blue_lite)));
        }else if(status.equals("6")){
            holder.chip_status.setText("Received");
            holder.chip_status.setChipBackgroundColor(ColorStateList.valueOf(mContext.getResources().getColor(R.color.blue_lite)));
        }else if(status.equals("7")){
            holder.chip_status.setText("Returned");
            holder.chip_status.setChipBackgroundColor(ColorStateList.valueOf(mContext.getResources().getColor(R.color.blue_lite)));
        }

    }

    @Override
    public int getItemCount() {
        // Counts the shown list, so the count drops while a filter is active.
        return partsModelList.size();
    }


    public Amrit_WO_Parts getItem(int position) {
        return partsModelList.get(position);
    }

    /**
     * Removes from the shown list. When no filter is active that is also the full list; while a
     * filtered list is shown, the item is removed from the full list as well.
     */
    public void removeItem(int position) {
        Amrit_WO_Parts oItem = partsModelList.remove(position);
        if (partsModelList != partsModelListFilter) {
            partsModelListFilter.remove(oItem);
        }
        notifyItemRemoved(position);
    }

    /**
     * Inserts at the top. Example: a filter shows 3 of 10 items, and the new item goes to index 0
     * of both lists, giving 4 shown and 11 in full. With no filter the two fields hold one object,
     * so a single add suffices.
     */
    public void addItem(Amrit_WO_Parts oItem) {
        partsModelList.add(0, oItem);
        if (partsModelList != partsModelListFilter) {
            partsModelListFilter.add(0, oItem);
        }
        notifyDataSetChanged();
    }

    public void updateItem(int index, Amrit_WO_Parts oItem) {
        // Writes only into the shown list, then passes the item to the bound holder as the change
        // payload.
        partsModelList.set(index, oItem);
        notifyItemChanged(index, oItem);
    }

    public void setClickListener(ItemClickListener itemClickListener) {
        this.clickListener = itemClickListener;
    }

    public void resetData() {
        // Points the shown list back at the full list without notifying the RecyclerView, so a
        // redraw needs a separate notify call.
        this.partsModelList = partsModelListFilter;
    }



    public interface ItemClickListener {
        void onClick(View view, int position);
    }

    public Filter getFilter() {
        // Created on the first call and reused afterwards, so every search goes through the same
        // filter object.
        if (oFilter == null) {
            oFilter = new seaerchFilter();
        }
        return oFilter;
    }

    private class seaerchFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();

            // Filter runs this method off the main thread. A null or empty query returns the full
            // list object itself rather than a copy, so after publishing, partsModelList and
            // partsModelListFilter are one list again.
            if (constraint != null && constraint.length() != 0) {
                List<Amrit_WO_Parts> filterModel = new ArrayList<>();

                // Always scans the full list, so each new query starts from every item, not from
                // the previous result. Example: the query "ab" matches a part named "Cabinet"
                // because "CABINET" contains "AB". asset_name is also searched, though the row
                // does not show it.
                for (Amrit_WO_Parts cn : partsModelListFilter) {

                    // Both the query and the stored fields are upper-cased, so matching ignores
                    // case. A null field throws. Each
                    // item is added at most once because the first matching field wins.
                    if (cn.getWorkorder().toUpperCase().contains(constraint.toString().toUpperCase())) {
                        filterModel.add(cn);
                    } else if (cn.getAsset_number().toUpperCase().contains(constraint.toString().toUpperCase())) {
                        filterModel.add(cn);
                    } else if (cn.getAsset_name().toUpperCase().contains(constraint.toString().toUpperCase())) {
                        filterModel.add(cn);
                    } else if (cn.getPart_number().toUpperCase().contains(constraint.toString().toUpperCase())) {
                        filterModel.add(cn);
                    } else if (cn.getPart_name().toUpperCase().contains(constraint.toString().toUpperCase())) {
                        filterModel.add(cn);
                    } else if ((cn.getSku_id().toUpperCase().contains(constraint.toString().toUpperCase()))) {
                        filterModel.add(cn);
                    }
                }

                results.values = filterModel;
                results.count = filterModel.size();

            } else {
                results.values = partsModelListFilter;
                results.count = partsModelListFilter.size();
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Whatever the count, on the main thread the result list replaces the shown list and
            // all rows are redrawn, including when the result is empty.
            if (results.count == 0) {
                partsModelList = (List<Amrit_WO_Parts>) results.values;
                notifyDataSetChanged();
            } else {
                partsModelList = (List<Amrit_WO_Parts>) results.values;
                notifyDataSetChanged();
            }
        }
    }

}
