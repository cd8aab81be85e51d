/*
 * Shows a list of Amrit_Sample rows in a RecyclerView and narrows them with a text search. It
 * keeps two references: oModelList is what rows are bound from and what positions refer to, and
 * oModelListFilter is the full list. Both start as the caller's own list object, not a copy, so
 * until a search runs they are one list and edits reach the caller. The Filter builds a new list
 * of matches from oModelListFilter, and publishResults swaps it into oModelList. removeItem,
 * addItem and updateItem write through to the full list whenever the two references differ, and
 * clicks report positions in the list currently shown.
 */
package com.sylanex.ifactory.lims.sample;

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

public class SampleAdapter extends RecyclerView.Adapter<SampleAdapter.MyViewHolder> implements Filterable {

    private List<Amrit_Sample> oModelList;
    private List<Amrit_Sample> oModelListFilter;
    private ItemClickListener clickListener;
    private StatusClickListener statusClickListener;
    private Filter oFilter;
    private Context mContext;
    /**
     * Compared to "QC_Task" in bind by calling equals on it, so it must be non-null.
     */
    String source;

    /**
     * Storing the same list in both fields keeps oModelList != oModelListFilter false until a
     * search publishes a new list. The mutators rely on that check so they don't edit one list
     * twice.
     */
    public SampleAdapter(Context context_, List<Amrit_Sample> oModelList_, String source_) {
        this.oModelList = oModelList_;
        this.oModelListFilter = oModelList_;
        this.source = source_;
        this.mContext = context_;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view_ = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.sample_row, parent, false);
        return new MyViewHolder(view_);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        // Binds from oModelList, so after a search the position indexes the filtered results, not
        // the full list.
        holder.bind(oModelList.get(position));
    }
    /**
     * Returns the row at a position in the list as currently shown, which matches the positions
     * the click listeners receive.
     */
    public Amrit_Sample getItem(int position) {
        return oModelList.get(position);
    }

    /**
     * This removes from the list that is showing and, after a search, from the full list as well,
     * so the item stays gone when the search is cleared.
     */
    public void removeItem(int position) {
        Amrit_Sample removed_ = oModelList.remove(position);
        if (oModelList != oModelListFilter) {
            // remove(Object) uses equals, which Amrit_Sample leaves as identity, so only the same
            // instance is taken out of the full list.
            oModelListFilter.remove(removed_);
        }
        notifyItemRemoved(position);
    }

    public void addItem(Amrit_Sample sample) {
        // During a search the new sample joins the shown results even if it doesn't match the
        // query, and it is also appended to the full list. The next search or reset decides again
        // whether it shows.
        oModelList.add(sample);
        if (oModelList != oModelListFilter) {
            oModelListFilter.add(sample);
        }
        notifyDataSetChanged();
    }

    public void updateItem(int position, Amrit_Sample sample) {
        Amrit_Sample old_ = oModelList.set(position, sample);
        if (oModelList != oModelListFilter) {
            // indexOf finds the old instance by identity. If it is absent from the full list
            // (index -1), only the shown list changes.
            int index_ = oModelListFilter.indexOf(old_);
            if (index_ >= 0) {
                oModelListFilter.set(index_, sample);
            }
        }
        // The sample is passed as a payload. Without a payload-aware onBindViewHolder override,
        // RecyclerView still rebinds the whole row through bind.
        notifyItemChanged(position, sample);
    }

    @Override
    public int getItemCount() {
        return oModelList.size();
    }

    public void setStatusClickListener(StatusClickListener statusClickListener) {
        this.statusClickListener = statusClickListener;
    }
    public void setClickListener(ItemClickListener itemClickListener) {
        this.clickListener = itemClickListener;
    }

    /**
     * Points the shown list back at the full list without notifying the RecyclerView, so the
     * caller has to call a notify method for the rows to redraw.
     */
    public void resetData() {
        oModelList = oModelListFilter;
    }

    @Override
    public Filter getFilter() {
        // Created once and reused, so repeated filter calls share one Filter instance.
        if (oFilter == null) {
            oFilter = new seaerchFilter();
        }
        return oFilter;
    }

    private class seaerchFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults filterResults = new FilterResults();
            // An empty or null query returns the full list object itself. Publishing it makes
            // oModelList and oModelListFilter the same list again, as resetData does.
            if (constraint != null && constraint.length() != 0) {
                List<Amrit_Sample> filteredSamples = new ArrayList<>();
                // The search runs over oModelListFilter, the full list, so each new search finds
                // rows outside the previous results too.
                for (Amrit_Sample model_ : oModelListFilter) {
                    String s = constraint.toString().toUpperCase();
                    // Fields are tried in order and the first hit adds the row, so each row
                    // appears at most once. Query "ab" becomes "AB": a sample_id of "ab" matches
                    // exactly, and a sample_type of "Coal-AB" matches by substring. sample_id,
                    // sample_type, source_type and mines_location are upper-cased without a null
                    // check, so every searched row must have them set.
                    if (model_.getSample_id().toUpperCase().equals(s)) {
                        filteredSamples.add(model_);
                    } else if (model_.getSample_type().toUpperCase().contains(s)) {
                        filteredSamples.add(model_);
                    }
                    else if (model_.getSource_type().toUpperCase().contains(s)) {
                        filteredSamples.add(model_);
                    } else if (model_.getMines_location().toUpperCase().contains(s)) {
                        filteredSamples.add(model_);
                    } else if (model_.getReceived_by() != null && model_.getReceived_by().toUpperCase().contains(s)) {
                        filteredSamples.add(model_);
                    }
                    else if (model_.getPile_number() != null && model_.getPile_number().toUpperCase().contains(s)) {
                        filteredSamples.add(model_);
                    }
                    else if (model_.getSample_number() != null && model_.getSample_number().toUpperCase().contains(s)) {
                        filteredSamples.add(model_);
                    }
                }
                filterResults.values = filteredSamples;
                filterResults.count = filteredSamples.size();
            } else {
                filterResults.values = oModelListFilter;
                filterResults.count = oModelListFilter.size();
            }
            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence contraint, FilterResults filterResults) {
            if (filterResults.count == 0) {
                // An empty result still replaces the shown list, leaving zero rows on screen.
                oModelList = (List<Amrit_Sample>) filterResults.values;
                notifyDataSetChanged();
            } else {
                oModelList = (List<Amrit_Sample>) filterResults.values;
                notifyDataSetChanged();
            }
        }

    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView tv0, tv01, tv02, tv1, tv2,tv3,tv4,tv5,tv6,tv7;
        Chip chip_status;

        MyViewHolder(View itemView) {
            super(itemView);
            tv0 = itemView.findViewById(R.id.tv0);
            tv01 = itemView.findViewById(R.id.tv01);
            tv02 = itemView.findViewById(R.id.tv02);
            tv1 = itemView.findViewById(R.id.tv1);
            tv2 = itemView.findViewById(R.id.tv2);
            tv3 = itemView.findViewById(R.id.tv3);
            tv4 = itemView.findViewById(R.id.tv4);
            tv5 = itemView.findViewById(R.id.tv5);
            tv6 = itemView.findViewById(R.id.tv6);
            tv7 = itemView.findViewById(R.id.tv7);
            chip_status = itemView.findViewById(R.id.chip_status);
        }

        void bind(final Amrit_Sample amrit_sample) {
            tv0.setText(amrit_sample.getSample_number());
            tv01.setText(amrit_sample.getPile_number());
            tv02.setText(amrit_sample.getSource_type());
            tv1.setText(amrit_sample.getSample_id());
            tv2.setText(amrit_sample.getSample_type());
            tv3.setText(amrit_sample.getMines_location());

            tv5.setText(amrit_sample.getCreated_date());
            tv6.setText(amrit_sample.getRemark());
            // A non-null link id fills tv7 and shows it. Without one, the text is cleared and the
            // view is removed from the layout.
            if(amrit_sample.getLink_sample_id() != null){
                tv7.setText(amrit_sample.getLink_sample_id());
                // recycled rows may have hidden this view
                tv7.setVisibility(View.VISIBLE);
            } else{
                tv7.setText("");
                tv7.setVisibility(View.GONE);
            }

            // source is fixed per adapter, so either every row hides the status chip or every row
            // shows it.
            if(source.equals("QC_Task")) {
                chip_status.setVisibility(View.GONE);
            }
            else {
                String status_ = amrit_sample.getStatus();
                // status is read without a null check, so rows outside QC_Task need a status.
                // Codes "1" and "2" share grey, "3" and "4" share blue, and "5" is green.
                if (status_.equals("1")) {
                    chip_status.setText("Created");
                    chip_status.setChipBackgroundColor(ColorStateList.valueOf(mContext.getResources().getColor(R.color.grey_60)));
                } else if (status_.equals("2")) {
                    chip_status.setText("Collected");
                    chip_status.setChipBackgroundColor(ColorStateList.valueOf(mContext.getResources().getColor(R.color.grey_60)));
                } else if (status_.equals("3")) {
                    chip_status.setText("Received");
                    chip_status.setChipBackgroundColor(ColorStateList.valueOf(mContext.getResources().getColor(R.color.blue_lite)));
                } else if (status_.equals("4")) {
                    chip_status.setText("Tested");
                    chip_status.setChipBackgroundColor(ColorStateList.valueOf(mContext.getResources().getColor(R.color.blue_lite)));
                } else if (status_.equals("5")) {
                    chip_status.setText("Recollected");
                    chip_status.setChipBackgroundColor(ColorStateList.valueOf(mContext.getResources().getColor(R.color.green_lite)));
                }
            }

            // A listener is created on every bind and reads the adapter's listener fields at click
            // time, so listeners set after binding still take effect.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view_) {
                    if (clickListener != null) {
                        // getAdapterPosition gives the row's current position rather than its
                        // position at bind time, so later inserts and removals don't skew it. It
                        // can return RecyclerView.NO_POSITION (-1), for example for a row that has
                        // been removed.
                        clickListener.onClick(view_, getAdapterPosition());
                    }
                }
            });

            tv7.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view_) {
                    if (statusClickListener != null) {
                        // tv7 has its own click listener, so Android delivers taps on it here
                        // rather than to the row listener.
                        statusClickListener.onClick(view_, getAdapterPosition());
                    }
                }
            });

        }
    }

    /**
     * Positions passed to both interfaces index the shown list; getItem resolves them to samples.
     */
    public interface ItemClickListener {
        void onClick(View view_, int position);
    }
    public interface StatusClickListener {
        void onClick(View view_, int position);
    }
}
