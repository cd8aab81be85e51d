/*
 * Shows quality task records in a RecyclerView, one row per task, and narrows them by a search on
 * sample type. oModelList is the list being shown and edited, and oModelListFilter keeps the list
 * given to the constructor, which every search is matched against. Both start as the same list
 * object, so item edits made before any search also change what later searches see; after a
 * non-empty search they change only the new filtered list. A filter result replaces oModelList and
 * redraws everything, while resetData points back to the full list without a redraw. Row taps go
 * to an optional ItemClickListener along with the tapped position.
 */
package com.sylanex.ifactory.lims.quality.task;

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

public class QualityTaskAdapter extends RecyclerView.Adapter<QualityTaskAdapter.MyViewHolder> implements Filterable {

    /**
     * Rows are bound, counted, fetched and edited through this list, so every position used by
     * this adapter is a position in the currently shown, possibly filtered, list.
     */
    private List<Amrit_Quality_Task> oModelList;
    /**
     * Full list as passed to the constructor; searches read it and resetData restores it.
     */
    private List<Amrit_Quality_Task> oModelListFilter;
    private ItemClickListener clickListener;
    private Context mContext;
    /**
     * Created on the first getFilter call and reused after that.
     */
    private Filter oFilter;


    public QualityTaskAdapter(Context mContext, List<Amrit_Quality_Task> oModelList) {
        this.oModelList = oModelList;
        this.oModelListFilter=oModelList;

        this.mContext=mContext;
    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup viewgroup, int viewType) {
        View view = LayoutInflater.from(viewgroup.getContext())
                .inflate(R.layout.quality_task_row, viewgroup,false);

        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // After a search this indexes the filtered results, not the full list.
        holder.bind(oModelList.get(position));

    }
    public Amrit_Quality_Task getItem(int position) {
        return oModelList.get(position);
    }

    public void removeItem(int position) {

        // Later items shift down by one; notifying only this position lets the RecyclerView
        // animate the single removal.
        oModelList.remove(position);


        // notify the item removed by position
        // to perform recycler view delete animations
        // NOTE: don't call notifyDataSetChanged()
        notifyItemRemoved(position);
    }
    public void addItem(Amrit_Quality_Task model) {

        // Appended at the end of the shown list; while a search is active the new task is not in
        // the full list and disappears after resetData.
        oModelList.add(model);


        // notify data set changed
        notifyDataSetChanged();
    }


    public void updateItem(int  position,  Amrit_Quality_Task  model) {

        // The model is passed as the change payload, but the payload-aware bind is not overridden,
        // so RecyclerView falls back to a full bind of the row.
        oModelList.set(position,model);


        // notify item changed
        // as its done by some position
        notifyItemChanged(position, model);
    }


    @Override
    public int getItemCount() {
        return oModelList.size();
    }


    class MyViewHolder extends RecyclerView.ViewHolder {



        /**
         * In order: sample id, sample type, testing date and remark.
         */
        TextView tv1,tv2,tv3,tv4;




        MyViewHolder(View itemView) {
            super(itemView);

            tv1 = itemView.findViewById(R.id.tv1);
            tv2 = itemView.findViewById(R.id.tv2);
            tv3 = itemView.findViewById(R.id.tv3);
            tv4 = itemView.findViewById(R.id.tv4);



        }
        void bind(final Amrit_Quality_Task oModel) {



          // Each value is prefixed with " : ", so a sample id "S12" shows as " : S12".
          tv1.setText(" : "+oModel.getSample_id());
          tv2.setText(" : "+oModel.getSample_type());
          tv3.setText(" : "+oModel.getTesting_date());
            // Without a remark the text is cleared, so a recycled row does not show a remark
            // from an earlier task.
            if(oModel.getRemark()!=null) {
                tv4.setText(" : "+oModel.getRemark());
            } else {
                tv4.setText("");
            }

            // A fresh listener replaces the old one on every bind; the position is read at tap
            // time, so it stays right even if rows moved after binding.
            itemView.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    if (clickListener != null) {

                        clickListener.onClick(v, getAdapterPosition());
                    }
                }
            });



        }

    }






    //setting click listener

    public void setClickListener(ItemClickListener itemClickListener) {
        this.clickListener = itemClickListener;
    }

    //onclick interface
    public interface ItemClickListener {
        void onClick(View view, int position);

    }




    //reseting initial data to get all data in arraylist
    public void resetData() {
        // No notify call is made here, so the screen shows the full list again only after the next
        // notify or filter.
        oModelList = oModelListFilter;
    }

    @Override
    public Filter getFilter() {
        if (oFilter == null) {
            oFilter = new seaerchFilter();
        }
        return oFilter;
    }


    private class seaerchFilter extends Filter {
        @Override
        protected Filter.FilterResults performFiltering(CharSequence constraint) {
            Filter.FilterResults oResults = new Filter.FilterResults();
            if (constraint != null && constraint.length() != 0) {
                List<Amrit_Quality_Task> filterList = new ArrayList<>();

                // Searches the full list, so each new query is matched against every task rather
                // than the previous result.
                for (Amrit_Quality_Task oData : oModelListFilter) {

                    // Case-insensitive substring match: the query "wat" matches the sample type
                    // "Water" because "WATER" contains "WAT".
                    if (oData.getSample_type().toUpperCase().contains(constraint.toString().toUpperCase())) {

                        filterList.add(oData);

                    }
                }

                oResults.values = filterList;
                oResults.count = filterList.size();
            } else {
                // An empty or null query returns the full list object itself, not a copy, so both
                // fields share one list again.
                oResults.values = oModelListFilter;
                oResults.count = oModelListFilter.size();
            }

            return oResults;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Both branches do the same thing: the result, even an empty list, becomes the shown
            // list and all rows redraw.
            if (results.count == 0) {

                oModelList=(List<Amrit_Quality_Task>) results.values;
                notifyDataSetChanged();
            } else {

                oModelList = (List<Amrit_Quality_Task>) results.values;
                notifyDataSetChanged();
            }
        }
    }
}
