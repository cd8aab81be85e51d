/*
 * Binds tyre records to rows of a RecyclerView and filters them by search text. Two lists are
 * kept: tyreList is what the rows show, and tyreListFilter is the list passed to the constructor.
 * The filter falls back to tyreListFilter for an empty query, and resetData restores it.
 * performFiltering scans tyreList, so a query that narrows an earlier result searches only that
 * result unless resetData is called first. Clicks on the row and on its action icon both go to one
 * ItemClickListener along with the adapter position.
 */
package com.sylanex.ifactory.tyre;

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
import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.sylanex.ifactory.R;

import java.util.ArrayList;
import java.util.List;

public class TyreAdapter extends RecyclerView.Adapter<TyreAdapter.MyViewHolder> implements Filterable {
    /**
     * The rows shown now. It starts as the constructor list and is replaced by each published
     * filter result.
     */
    private List<Amrit_Tyre_Inventory> tyreList;
    /**
     * The full list. It is assigned only in the constructor and is the same object as tyreList
     * until a non-empty query is published.
     */
    private List<Amrit_Tyre_Inventory> tyreListFilter;
    private Context mContext;
    /**
     * Created on the first call to getFilter and reused after that.
     */
    private Filter oFilter;

    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView tv1, tv2, tv3, tv4, tv5, tv6;
        Chip chip_status;
        ImageView action;
        LinearProgressIndicator progressBar;

        MyViewHolder(View view) {
            super(view);
            tv1 = view.findViewById(R.id.tv1);
            tv2 = view.findViewById(R.id.tv2);
            tv3 = view.findViewById(R.id.tv3);
            tv4 = view.findViewById(R.id.tv4);
            tv5 = view.findViewById(R.id.tv5);
            tv6 = view.findViewById(R.id.tv6);
            progressBar = view.findViewById(R.id.progressBar);
            chip_status = view.findViewById(R.id.chip_status);
            action = view.findViewById(R.id.action);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition can return RecyclerView.NO_POSITION (-1) while a layout
                    // update is pending, and the listener receives it as is.
                    if (clickListener != null) clickListener.onClick(v, getAdapterPosition());
                }
            });
            action.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The action icon reports the same position as the row itself, so only the
                    // view argument tells the two apart.
                    if (clickListener != null) clickListener.onClick(v, getAdapterPosition());
                }
            });
        }

    }

    public TyreAdapter(Context mContext, List<Amrit_Tyre_Inventory> tyreList) {
        this.tyreList = tyreList;
        // Both fields refer to one list object, so while no filter result is showing, a change
        // made through either field is seen by both.
        this.tyreListFilter = tyreList;
        this.mContext = mContext;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.tyre_inventory_row, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        Amrit_Tyre_Inventory s = tyreList.get(position);
        holder.tv1.setText(s.getTyre_number());
        holder.tv2.setText(s.getManufacturer());
        // String concatenation turns a null part into the text "null".
        holder.tv3.setText(s.getVehicle_assign() + " - " + s.getVehicle_name());
        holder.tv5.setText(s.getKm_run());
        holder.tv6.setText(s.getTread_depth());

        String condition = s.getTyre_condition();
        // Any value other than "1" or "2", such as "0" or an empty string, shows as Damaged.
        if (condition.equals("1")) {
            holder.tv4.setText("Ok");
            holder.tv4.setTextColor(ColorStateList.valueOf(mContext.getResources().getColor(R.color.green_lite)));
        } else if (condition.equals("2")) {
            holder.tv4.setText("Need Attention");
            holder.tv4.setTextColor(ColorStateList.valueOf(mContext.getResources().getColor(R.color.yellow_dark)));
        } else {
            holder.tv4.setText("Damaged");
            holder.tv4.setTextColor(ColorStateList.valueOf(mContext.getResources().getColor(R.color.red_lite)));
        }

        // For a value other than "1" to "4", the chip is cleared so a recycled row shows no status.
        String tyre_status = s.getTyre_status();
        if (tyre_status.equals("1")) {
            holder.chip_status.setText("New");
            holder.chip_status.setChipBackgroundColor(ColorStateList.valueOf(mContext.getResources().getColor(R.color.green_lite)));
        } else if (tyre_status.equals("2")) {
            holder.chip_status.setText("Retreaded");
            holder.chip_status.setChipBackgroundColor(ColorStateList.valueOf(mContext.getResources().getColor(R.color.blue_lite)));
        } else if (tyre_status.equals("3")) {
            holder.chip_status.setText("Retired");
            holder.chip_status.setChipBackgroundColor(ColorStateList.valueOf(mContext.getResources().getColor(R.color.grey)));
        } else if (tyre_status.equals("4")) {
            holder.chip_status.setText("Old");
            holder.chip_status.setChipBackgroundColor(ColorStateList.valueOf(mContext.getResources().getColor(R.color.grey)));
        } else {
            holder.chip_status.setText("");
            holder.chip_status.setChipBackgroundColor(ColorStateList.valueOf(mContext.getResources().getColor(R.color.grey)));
        }

        String limit = s.getKm_limit();
        String run = s.getKm_run();

        // If either value is missing, the bar is left at 0 and nothing is parsed.
        if (limit == null || run == null || limit.isEmpty() || run.isEmpty()) {
            holder.progressBar.setProgress(0);
        } else {
            double r = Double.parseDouble(run);
            double l = Double.parseDouble(limit);
            // Example: run 24000 with limit 30000 gives 80, which is red. Run 9000 gives 30, which
            // is not above 30, so it is green.
            double usedPercent = (r / l) * 100;

            // Bands: 70 and above is red, above 30 and below 70 is yellow, and 30 or below is
            // green.
            if (usedPercent >= 70) {
                // The cast truncates, so 79.9 sets the progress to 79.
                holder.progressBar.setProgress((int) usedPercent);
                holder.progressBar.setIndicatorColor(mContext.getResources().getColor(R.color.red_lite));
            } else if (usedPercent > 30 && usedPercent < 70) {
                holder.progressBar.setProgress((int) usedPercent);
                holder.progressBar.setIndicatorColor(mContext.getResources().getColor(R.color.yellow_dark));
            } else {
                holder.progressBar.setProgress((int) usedPercent);
                holder.progressBar.setIndicatorColor(mContext.getResources().getColor(R.color.green_lite));
            }
        }
    }

    @Override
    public int getItemCount() {
        return tyreList.size();
    }

    /**
     * Removes from the list currently shown and from the full list.
     */
    public void removeItem(int position) {
        Amrit_Tyre_Inventory removed = tyreList.remove(position);
        // When no filter result is showing, both fields are the same list and the first remove
        // covers them both. Otherwise the object is removed from the full list by equals, which
        // Amrit_Tyre_Inventory does not override, so this matches by identity.
        if (tyreListFilter != tyreList) tyreListFilter.remove(removed);
        // Only the removed row is animated out, and the rows below it shift up one position.
        notifyItemRemoved(position);
    }

    public void addItem(Amrit_Tyre_Inventory ch) {
        // This appends to the shown list only. While a filter result is showing, tyreListFilter
        // does not gain the item.
        tyreList.add(ch);
        notifyDataSetChanged();
    }

    public Amrit_Tyre_Inventory getItem(int id) {
        return tyreList.get(id);
    }

    private TyreAdapter.ItemClickListener clickListener;

    // allows clicks events to be caught
    public void setClickListener(TyreAdapter.ItemClickListener itemClickListener) {
        this.clickListener = itemClickListener;
    }

    // parent activity will implement this method to respond to click events
    public interface ItemClickListener {
        void onClick(View view, int position);
    }

    public interface StatusClickListener {
        void onClick(View view, int position);
    }

    public void resetData() {
        // Nothing is notified here, so the view changes only once a later filter call publishes
        // its result.
        tyreList = tyreListFilter;
    }

    @Override
    public Filter getFilter() {
        if (oFilter == null) {
            oFilter = new TyreAdapter.seaerchFilter();
        }

        return oFilter;
    }

    /**
     * Our Filter object.
     */
    private class seaerchFilter extends Filter {

        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            // A null or empty query skips the scan and returns the full list.
            if (constraint != null && constraint.length() != 0) {
                List<Amrit_Tyre_Inventory> listData = new ArrayList<>();
                for (Amrit_Tyre_Inventory s : tyreList) {
                    // search for tyre number
                    if (s.getTyre_number().toUpperCase().contains(constraint.toString().toUpperCase())) {
                        listData.add(s);
                    }
                    // search for manufacturer
                    else if (s.getManufacturer() != null && s.getManufacturer().toUpperCase().contains(constraint.toString().toUpperCase())) {
                        listData.add(s);
                    }
                    // search for vehicle_assign
                    else if (s.getVehicle_assign() != null && s.getVehicle_assign().toUpperCase().contains(constraint.toString().toUpperCase())) {
                        listData.add(s);
                    }
                    // search for km run
                    else if (s.getKm_run() != null && s.getKm_run().toUpperCase().contains(constraint.toString().toUpperCase())) {
                        listData.add(s);
                    }
                }

                results.values = listData;
                results.count = listData.size();
            } else {
                // The full list object itself is returned, not a copy, so after publishing,
                // tyreList and tyreListFilter are the same list again.
                results.values = tyreListFilter;
                results.count = tyreListFilter.size();
            }

            return results;
        }

        /**
         * Notify about filtered list to ui
         *
         * @param constraint text
         * @param results    filtered result
         */
        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            if (results.count == 0) {
                tyreList = (List<Amrit_Tyre_Inventory>) results.values;
                notifyDataSetChanged();
            } else {
                // Filter runs performFiltering on a worker thread and this method on the main
                // thread. Here the shown list is replaced and every row is redrawn.
                tyreList = (List<Amrit_Tyre_Inventory>) results.values;
                notifyDataSetChanged();
            }
        }
    }

}
