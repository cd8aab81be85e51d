/*
 * Shows approval records as rows with three text fields and narrows them by a search string. The
 * host builds the adapter with its list, may register a click listener, and passes search text
 * through getFilter(). The filter builds a matching list on a worker thread, and publishResults
 * swaps it in as approvalList. getItemCount, onBindViewHolder, getItem, addItem, removeItem and
 * updateItem all read or change approvalList, so their positions always refer to the rows now on
 * screen.
 */
package com.sylanex.ifactory.approval;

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
 * Two lists share one object until a filter runs: approvalListFilter keeps the list passed to the
 * constructor, and approvalList holds whatever is shown now, either that same list or a filtered
 * copy.
 */
public class ApprovalAdapter extends RecyclerView.Adapter<ApprovalAdapter.MyViewHolder>
        implements Filterable {

    private Context mContext;
    /**
     * Positions given to the accessors below index this list, which is the filtered copy after a
     * non-empty search.
     */
    private List<Amrit_Approval> approvalList;
    private List<Amrit_Approval> approvalListFilter;
    private ItemClickListener clickListener;
    /**
     * Built on the first getFilter() call and reused after that, so every search goes through one
     * Filter instance.
     */
    private Filter oFilter;


    public Amrit_Approval getItem(int position) {
        return approvalList.get(position);
    }

    /**
     * Before any search, this list is the same object as the caller's list and approvalListFilter,
     * so the row leaves the full set too. After a search, the row leaves only the filtered copy
     * and shows again once the search text is cleared.
     */
    public void removeItem(int position) {
        approvalList.remove(position);
        // notify the item removed by position
        // to perform recycler view delete animations
        notifyItemRemoved(position);
    }

    public void addItem(Amrit_Approval approval) {
        this.approvalList.add(approval);
        // The whole list is redrawn because the new row's position is not reported.
        notifyDataSetChanged();
    }

    public void updateItem(int position, Amrit_Approval approval) {
        this.approvalList.set(position, approval);
        // The item is also passed as a payload, but onBindViewHolder takes no payload here, so the
        // whole row is bound again.
        notifyItemChanged(position, approval);
    }

    public interface ItemClickListener {
        void onClick(View view, int position);
    }

    class MyViewHolder extends RecyclerView.ViewHolder {

        TextView tv1, tv2, tv3;

        MyViewHolder(View view) {
            super(view);
            tv1 =  view.findViewById(R.id.tv1);
            tv2 = view.findViewById(R.id.tv2);
            tv3 = view.findViewById(R.id.tv3);
        }

        void bind(Amrit_Approval approval) {
            tv1.setText(approval.getApproval_id());
            // The title is prefixed so that the row reads as id then title, for example "A12"
            // followed by " - Paint check".
            tv2.setText(" - "+approval.getTitle());
            tv3.setText(approval.getTeam_id());
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        // The position is read when the row is clicked, not when it is bound, so
                        // it follows later moves; RecyclerView gives NO_POSITION (-1) for a row
                        // that was just removed.
                        clickListener.onClick(v, getAdapterPosition());
                    }
                }
            });
        }
    }

    public ApprovalAdapter(Context context, List<Amrit_Approval> approvalList) {
        this.approvalList = approvalList;
        this.approvalListFilter = approvalList;
        this.mContext = context;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.approval_row, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        holder.bind(approvalList.get(position));
    }

    @Override
    public int getItemCount() {
        return approvalList.size();
    }

    public void setClickListener(ItemClickListener itemClickListener) {
        this.clickListener = itemClickListener;
    }


    public void resetData() {
        // Only points the shown list back at the constructor's list; nothing is notified here, so
        // the rows on screen change at the next refresh.
        approvalList = approvalListFilter;
    }

    public Filter getFilter() {
        if (oFilter == null) {
            oFilter = new seaerchFilter();
        }

        return oFilter;
    }


    private class seaerchFilter extends Filter {
        /**
         * Runs on the Filter's worker thread while reading approvalList, so each search narrows
         * the list currently shown rather than the full list. Typing "AB" after "A" matches only
         * within the "A" results.
         */
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults oReturn = new FilterResults();
            // Null or empty text takes the else branch and shows the original list again.
            if (constraint != null && constraint.length() != 0)
            {
                final List<Amrit_Approval> results = new ArrayList<>();
                for (final Amrit_Approval g : approvalList)
                {
                    // The match is a case-insensitive substring test on approval id, then team id,
                    // then team name, for example "qa" matching team name "QA Line". The else-if
                    // chain adds each item at most once. The title shown in the row is not
                    // searched.
                    if (g.getApproval_id().toUpperCase().contains(constraint.toString().toUpperCase()))
                    {
                        results.add(g);
                    }
                    else if (g.getTeam_id().toUpperCase().contains(constraint.toString().toUpperCase()))
                    {
                        results.add(g);
                    }
                    else if (g.getTeam_name().toUpperCase().contains(constraint.toString().toUpperCase()))
                    {
                        results.add(g);
                    }
                }

                oReturn.values = results;
                oReturn.count = results.size();
            }
            else
            {

                // This returns the original list object itself, not a copy, so the shown list
                // shares it again, as it does after the constructor.
                oReturn.values = approvalListFilter;
                oReturn.count = approvalListFilter.size();
            }
            return oReturn;
        }

        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Runs on the UI thread. Both branches swap in the result list and redraw all rows, so
            // a search with no match shows an empty list.
            if (results.count == 0)
            {
                approvalList = (List<Amrit_Approval>) results.values;
                notifyDataSetChanged();
            }
            else
            {
                approvalList = (List<Amrit_Approval>) results.values;
                notifyDataSetChanged();
            }

        }
    }

}
