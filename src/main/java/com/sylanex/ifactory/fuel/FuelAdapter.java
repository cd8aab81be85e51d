/*
 * Binds fuel log rows into fuel_row cards for a RecyclerView, where source picks what each card
 * shows. Source 1 shows the created date and requested quantity, 2 the approval date, and 3 the
 * fuel date and fuel quantity. fuelModelList holds the rows now shown, and fuelModelListFilter
 * holds the full list given to the constructor; they are the same object until a search publishes
 * a filtered copy. The search matches text case-insensitively against request number, vehicle
 * number, vehicle name and created date, and resetData points the shown list back at the full one.
 * Row clicks reach the registered ItemClickListener with the holder's adapter position.
 */
package com.sylanex.ifactory.fuel;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.chip.Chip;
import com.sylanex.ifactory.R;
import com.sylanex.ifactory.util.SharedValue;

import java.util.ArrayList;
import java.util.List;

public class FuelAdapter extends RecyclerView.Adapter<FuelAdapter.MyViewHolder> implements Filterable {

    private Context mContext;
    /**
     * fuelModelList is what gets bound, counted and returned by getItem; fuelModelListFilter keeps
     * the full list.
     */
    private List<Amrit_Fuel_Log> fuelModelList, fuelModelListFilter;
    private String[] status, priority;
    private FuelAdapter.ItemClickListener clickListener;
    private FuelAdapter.StatusClickListener statusClickListener;
    private Filter oFilter;
    SharedValue shared;
    private int source = 1;

    public FuelAdapter(Context mContext, List<Amrit_Fuel_Log> fuelModelList, int source) {
        this.fuelModelList = fuelModelList;
        // Both fields start as the caller's own list object, so edits through the adapter also
        // change that list.
        this.fuelModelListFilter = fuelModelList;

        this.mContext = mContext;

        shared = new SharedValue(mContext);

        this.source = source;

        status = this.mContext.getResources().getStringArray(R.array.wo_status);
        priority = this.mContext.getResources().getStringArray(R.array.priority);
    }

    @NonNull
    @Override
    public FuelAdapter.MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fuel_row, parent, false);

        return new FuelAdapter.MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull FuelAdapter.MyViewHolder holder, int position) {

        // Status codes 1 to 4 set the chip text and color; any other code leaves the chip as it
        // was.
        Amrit_Fuel_Log model = fuelModelList.get(position);
        String status = model.getStatus();

        if (status.equals("1")) { //Requested
            holder.chip_status.setText("Requested");
            holder.chip_status.setChipBackgroundColor(ColorStateList.valueOf(mContext.getResources().getColor(R.color.grey75)));
        } else if (status.equals("2")) { //Rejected
            holder.chip_status.setText("Rejected");
            holder.chip_status.setChipBackgroundColor(ColorStateList.valueOf(mContext.getResources().getColor(R.color.red_lite)));
        } else if (status.equals("3")) { //Approved
            holder.chip_status.setText("Approved");
            holder.chip_status.setChipBackgroundColor(ColorStateList.valueOf(mContext.getResources().getColor(R.color.green_lite)));
        } else if (status.equals("4")) { //Completed
            holder.chip_status.setText("Completed");
            holder.chip_status.setChipBackgroundColor(ColorStateList.valueOf(mContext.getResources().getColor(R.color.blue_lite)));
        }

        holder.tv1.setText("" + model.getRequest_number()) ;
        holder.tv2.setText("" + model.getVehicle_number() + "-" + model.getVehicle_name());
        holder.tv4.setText("" + shared.getTeamName(model.getRequested_by()) );

        String appprovedBy_data = shared.getTeamName(model.getApproved_by());

        // Approver name, date and quantity vary by source; any other source value leaves those
        // views unset.
        if (source == 1) {

            // Only the rejected status relabels the approver field. Other statuses show the label
            // from the layout.
            if (status.equals("2")) {
                holder.approval_lbl.setText("Rejected by");
                holder.tv5.setText("" + appprovedBy_data);
            } else {
                // Holders are reused across rows, so the layout's label is restored here;
                // otherwise a recycled card could keep Rejected by.
                holder.approval_lbl.setText(holder.approval_lbl_default);
                holder.tv5.setText("" + appprovedBy_data);
            }
            holder.tv6.setText("" + model.getCreated_date());
            holder.tv3.setText("" + model.getRequested_quantity()) ;

        } else if (source == 2) {

            holder.tv5.setText("" + appprovedBy_data);
            holder.tv6.setText("" + model.getApproval_date());
            holder.tv3.setText("" + model.getRequested_quantity()) ;

        } else if (source == 3) {

            holder.tv5.setText("" + appprovedBy_data);
            holder.tv6.setText("" + model.getFuel_date());
            holder.tv3.setText("" + model.getFuel_qty()) ;

        }

    }

    @Override
    public int getItemCount() {
        return fuelModelList.size();
    }


    /**
     * These edit the list now shown and, when that is a filtered copy, the full list as well.
     */
    public void removeItem(int position) {
        Amrit_Fuel_Log removed_ = fuelModelList.remove(position);
        // The lists differ only after a filter has been published; when they are the same object,
        // a second remove would drop another row.
        if (fuelModelList != fuelModelListFilter) {
            fuelModelListFilter.remove(removed_);
        }
        notifyItemRemoved(position);
    }

    public void addItem(Amrit_Fuel_Log model) {
        fuelModelList.add(model);
        if (fuelModelList != fuelModelListFilter) {
            // The new row is added to the shown list whether or not it matches an active search.
            fuelModelListFilter.add(model);
        }
        notifyDataSetChanged();
    }

    public void updateItem(int position, Amrit_Fuel_Log model) {
        Amrit_Fuel_Log old_ = fuelModelList.set(position, model);
        if (fuelModelList != fuelModelListFilter) {
            // Found through indexOf on the old row; if the full list lacks it, only the shown list
            // changes.
            int index_ = fuelModelListFilter.indexOf(old_);
            if (index_ >= 0) {
                fuelModelListFilter.set(index_, model);
            }
        }
        // The new model is passed as the change payload for that position.
        notifyItemChanged(position, model);
    }

    public Amrit_Fuel_Log getItem(int position) {
        // Reads the shown list, so positions match what is on screen, including filtered results.
        return fuelModelList.get(position);
    }

    class MyViewHolder extends RecyclerView.ViewHolder {

        TextView tv1, tv2, tv3, tv4, tv5, tv6, approval_lbl;
        /**
         * Captured from the inflated layout so that onBindViewHolder can restore the label after a
         * relabel.
         */
        CharSequence approval_lbl_default;
        Chip chip_status;
        ImageView attachment;


        MyViewHolder(View itemView) {
            super(itemView);

            chip_status = itemView.findViewById(R.id.chip_status);
            tv1 = itemView.findViewById(R.id.tv1);
            tv2 = itemView.findViewById(R.id.tv2);
            tv3 = itemView.findViewById(R.id.tv3);
            tv4 = itemView.findViewById(R.id.tv4);
            tv5 = itemView.findViewById(R.id.tv5);
            tv6 = itemView.findViewById(R.id.tv6);

            approval_lbl = itemView.findViewById(R.id.approval_lbl);
            approval_lbl_default = approval_lbl.getText();
            attachment = itemView.findViewById(R.id.attachment);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (clickListener != null) {
                        // getAdapterPosition can return RecyclerView.NO_POSITION while layout is
                        // changing, and the listener receives it unchanged.
                        clickListener.onClick(view, getAdapterPosition());
                    }
                }
            });
        }
    }

    public interface ItemClickListener {
        void onClick(View v, int pos);
    }

    public void setClickListener(FuelAdapter.ItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public interface StatusClickListener {
        void onClick(View v, int pos);
    }

    public void setStatusClickListener(FuelAdapter.StatusClickListener clickListener) {
        this.statusClickListener = clickListener;
    }

    //Filter
    public void resetData() {
        // Needed before each new query, because performFiltering scans the shown list rather than
        // the full one.
        fuelModelList = fuelModelListFilter;
    }

    @Override
    public Filter getFilter() {
        // One filter instance is created lazily and reused for every query.
        if (oFilter == null) {

            oFilter = new FuelAdapter.seaerchFilter();

        }
        return oFilter;
    }

    private class seaerchFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {

            FilterResults results = new FilterResults();

            // A null or empty query restores the full list.
            if (constraint != null && constraint.length() != 0) {


                List<Amrit_Fuel_Log> filterList = new ArrayList<Amrit_Fuel_Log>();

                // Scans the shown list, so without a prior resetData a query only narrows the
                // previous result.
                for (Amrit_Fuel_Log obj : fuelModelList) {
                    // Each row is added at most once, for the first field that contains the query.
                    if (obj.getRequest_number().toUpperCase().contains(constraint.toString().toUpperCase())) {
                        filterList.add(obj);
                    } else if (obj.getVehicle_number().toUpperCase().contains(constraint.toString().toUpperCase())) {
                        filterList.add(obj);
                    } else if (obj.getVehicle_name().toUpperCase().contains(constraint.toString().toUpperCase())) {
                        filterList.add(obj);
                    }else if (obj.getCreated_date().toUpperCase().contains(constraint.toString().toUpperCase())) {
                        filterList.add(obj);
                    }
                }
                results.values = filterList;
                results.count = filterList.size();


            } else {
                results.values = fuelModelListFilter;
                results.count = fuelModelListFilter.size();
            }


            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Runs on the UI thread after performFiltering; any result, including zero matches,
            // replaces the shown list and refreshes every row.
            if (results.count == 0) {

                fuelModelList = (List<Amrit_Fuel_Log>) results.values;
                notifyDataSetChanged();

            } else {
                fuelModelList = (List<Amrit_Fuel_Log>) results.values;
                notifyDataSetChanged();
            }
        }
    }
}
