/*
 * Shows lube log entries in a RecyclerView, one lube_log_row per entry, and lets the list be
 * searched. Two list fields share the work: logListFilter holds the full list, and logList holds
 * what is on screen. They are the same list object until a search puts a filtered copy into
 * logList. The search Filter builds that copy from logListFilter off the main thread and swaps it
 * into logList. removeItem, addItem and updateItem edit both lists, so a later or cleared search
 * still reflects the change, and row taps go to the ItemClickListener the caller sets.
 */
package com.sylanex.ifactory.lube;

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

public class LubeLogAdapter extends RecyclerView.Adapter<LubeLogAdapter.MyViewHolder> implements Filterable{

    /**
     * List whose rows are displayed and indexed by position; it is either the same object as
     * logListFilter or a filtered copy of it.
     */
    private List<Amrit_Lube_Log> logList;
    private Context mContext;

    private ItemClickListener clickListener;
    private StatusClickListener statusClickListener;

    /**
     * Full list that the filter searches and that an empty search restores; despite its name it
     * never holds the filtered subset.
     */
    private List<Amrit_Lube_Log> logListFilter;
    private Filter oFilter;
    SharedValue shared;


    /**
     * Both fields start as the caller's list object itself, so edits made through the adapter
     * change the caller's list, and the identity checks in the edit methods see a single list
     * until a search runs.
     */
    public LubeLogAdapter(Context context, List<Amrit_Lube_Log> oitemList,int Noview) {
        this.logList = oitemList;
        logListFilter = oitemList;
        this.mContext = context;
        shared = new SharedValue(context );
    }

    class MyViewHolder extends RecyclerView.ViewHolder  {

        TextView tv0, tv1, tv2, tv3, tv4, tv5, tv6, approval_lbl;
        Chip chip_status;

        MyViewHolder(View view){
            super(view);

            chip_status = view.findViewById(R.id.chip_status);

            tv0 = view.findViewById(R.id.tv0);
            tv1 = view.findViewById(R.id.tv1);
            tv2 = view.findViewById(R.id.tv2);
            tv3 = view.findViewById(R.id.tv3);
            tv4 = view.findViewById(R.id.tv4);
            tv5 = view.findViewById(R.id.tv5);
            tv6 = view.findViewById(R.id.tv6);
            approval_lbl = view.findViewById(R.id.approval_lbl);
            // getAdapterPosition is read at click time rather than bind time, so the listener gets
            // the row's current position; it is RecyclerView.NO_POSITION (-1) while the row is
            // being removed.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (clickListener != null) {
                        clickListener.onClick(view, getAdapterPosition());
                    }
                }
            });
        }
    }

    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.lube_log_row, parent,false);
        return new LubeLogAdapter.MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        Amrit_Lube_Log item = logList.get(position);

        // Without this guard a null work order would show "null"; an empty text is shown instead, so
        // a recycled row does not keep a previous item's number.
        if(item.getWo_number() != null){
            holder.tv0.setText(""+item.getWo_number() );
        } else {
            holder.tv0.setText("");
        }
        holder.tv1.setText(""+ item.getLog_number());
        holder.tv2.setText(item.getAsset_number() +"-"+item.getAsset_name());
        holder.tv3.setText(""+ item.getQuantity()+" "+item.getUnit());
        // Shows the team name that SharedValue returns for the created_by value, not the stored
        // value itself.
        holder.tv4.setText(""+ shared.getTeamName(item.getCreated_by()));
        holder.tv5.setText(""+ item.getTask_type());
        holder.tv6.setText(""+ item.getCreated_date());

        // A missing status is treated as "1", so such rows get the grey Requested chip; for
        // example null gives Requested and "3" gives a red Rejected chip.
        String status = item.getStatus()==null?"1":item.getStatus();

        if(status.equals("1")){
            holder.chip_status.setText("Requested");
            holder.chip_status.setChipBackgroundColor(ColorStateList.valueOf(mContext.getResources().getColor(R.color.grey75)));
        }
        else if(status.equals("2")){
            holder.chip_status.setText("Approved");
            holder.chip_status.setChipBackgroundColor(ColorStateList.valueOf(mContext.getResources().getColor(R.color.green_lite)));
        }
        else if(status.equals("3")){
            holder.chip_status.setText("Rejected");
            holder.chip_status.setChipBackgroundColor(ColorStateList.valueOf(mContext.getResources().getColor(R.color.red_lite)));
        }
        else if(status.equals("4")){
            holder.chip_status.setText("Issued");
            holder.chip_status.setChipBackgroundColor(ColorStateList.valueOf(mContext.getResources().getColor(R.color.blue_lite)));
        }

    }
    @Override
    public int getItemCount() {
        return logList.size();
    }

    public synchronized void removeItem(int position) {
        // Removes from the list on screen; after a search this is the filtered copy, so the item
        // is also removed from logListFilter and does not come back when the search is cleared.
        Amrit_Lube_Log removed = logList.remove(position);
        // This is true only after a search has replaced logList; without the check, when both
        // fields are one list, a second remove on it could drop another equal entry.
        if (logList != logListFilter) {
            logListFilter.remove(removed);
        }
        notifyItemRemoved(position);
    }

    /**
     * Appends to both lists; while a search is active the new item shows on screen even if it does
     * not match the search text, and the full list keeps it for later.
     */
    public synchronized void addItem(Amrit_Lube_Log item) {
        logList.add(item);
        if (logList != logListFilter) {
            logListFilter.add(item);
        }
        // Redraws the whole list rather than announcing one inserted position.
        notifyDataSetChanged();
    }

    /**
     * Replaces the item at the on-screen position, then finds the replaced object in the full list
     * with indexOf (equals) and swaps it there too; if it is not found, the full list is left as
     * it was.
     */
    public synchronized void updateItem(int position, Amrit_Lube_Log item) {
        Amrit_Lube_Log old = logList.set(position, item);
        if (logList != logListFilter) {
            int index = logListFilter.indexOf(old);
            if (index >= 0) {
                logListFilter.set(index, item);
            }
        }
        // The item goes in as a payload; the adapter only overrides the two-argument
        // onBindViewHolder, so the whole row is rebound.
        notifyItemChanged(position, item);
    }

    public Amrit_Lube_Log getItem(int position) {
        return logList.get(position);
    }

    public void setClickListener(ItemClickListener itemClickListener) {
        this.clickListener = itemClickListener;
    }

    public void setStatusClickListener(StatusClickListener itemClickListener) {
        this.statusClickListener = itemClickListener;
    }

    public interface ItemClickListener {
        void onClick(View view, int position);
    }

    public interface StatusClickListener {
        void onClick(View view, int position);
    }


    /**
     * Points the displayed list back at the full list without notifying the RecyclerView, so the
     * caller must refresh the view.
     */
    public void resetData() {
        logList = logListFilter;
    }

    /**
     * One Filter is created on first use and reused by later calls.
     */
    public Filter getFilter() {
        if (oFilter == null) {
            oFilter = new seaerchFilter();
        }
        return oFilter;
    }

    private class seaerchFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();

            // A null or empty constraint skips matching and returns the full list object itself,
            // not a copy.
            if (constraint != null && constraint.length() != 0) {
                List<Amrit_Lube_Log> filterList = new ArrayList<Amrit_Lube_Log>();
                // Searches logList, here a local copy of the full list taken under the adapter's
                // lock, so deleting characters widens the result again.
                List<Amrit_Lube_Log> logList;
                synchronized (LubeLogAdapter.this) {
                    logList = new ArrayList<Amrit_Lube_Log>(logListFilter);
                }
                // An entry matches if the constraint, compared without case, appears anywhere in
                // the log number, asset number, asset name, created date or work order number,
                // checked in that order; the first hit adds it once, so "ab" matches asset name
                // "Slab Pump".
                for (int i = 0; i < logList.size(); i++) {
                    if(logList.get(i).getLog_number().toUpperCase().contains(constraint.toString().toUpperCase())) {
                        filterList.add(logList.get(i));
                    }
                    else if(logList.get(i).getAsset_number().toUpperCase().contains(constraint.toString().toUpperCase())){
                        filterList.add(logList.get(i));
                    }
                    else if(logList.get(i).getAsset_name().toUpperCase().contains(constraint.toString().toUpperCase())){
                        filterList.add(logList.get(i));
                    }
                    else if(logList.get(i).getCreated_date().toUpperCase().contains(constraint.toString().toUpperCase())){
                        filterList.add(logList.get(i));
                    }
                    else if(logList.get(i).getWo_number() !=null && logList.get(i).getWo_number().toUpperCase().contains(constraint.toString().toUpperCase())){
                        filterList.add(logList.get(i));
                    }
                }

                results.values = filterList;
                results.count = filterList.size();

            } else {
                results.values = logListFilter;
                results.count = logListFilter.size();
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint,
                                      FilterResults results) {
            // In either branch the result list becomes logList and the whole view is redrawn;
            // Filter calls this on the main thread, where binding also happens.
            if (results.count == 0) {
                logList = (List<Amrit_Lube_Log>) results.values;
                notifyDataSetChanged();
            } else {
                logList = (List<Amrit_Lube_Log>) results.values;
                notifyDataSetChanged();
            }

        }
    }

}
