/*
 * Binds a list of Amrit_Observation records to RecyclerView rows and lets a text search narrow the
 * list. It holds two list references: logModelList is what the rows show, and logModelListFilter
 * is the full set. Both start as the same list passed in, and after a search logModelList points
 * to a new filtered list. The search filter builds that list, and publishResults swaps it in.
 * removeItem, addItem and updateItem keep the full list in step while the two lists differ. Taps
 * on a row, and on its work-order text, are forwarded with the row position to the listeners the
 * caller sets.
 */
package com.sylanex.ifactory.ehs;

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
import com.sylanex.ifactory.R;
import com.sylanex.ifactory.util.SharedValue;

import java.util.ArrayList;
import java.util.List;

public class EHSAdapter extends RecyclerView.Adapter<EHSAdapter.MyViewHolder> implements Filterable {

    /**
     * The list the rows show. A search result replaces it, and resetData points it back at the
     * full list.
     */
    private List<Amrit_Observation> logModelList;
    /**
     * The full set. It is only assigned in the constructor, so an empty query and resetData both
     * restore exactly this list.
     */
    private List<Amrit_Observation> logModelListFilter;
    private ItemClickListener clickListener;
    private StatusClickListener statusClickListener;
    private Context mContext;
    private Filter oFilter;
    /**
     * Used during binding to turn the reported_by and assigned_to ids into names.
     */
    SharedValue shared;

    /**
     * The caller's list is kept itself, not copied. Adding or removing through this adapter
     * therefore changes the caller's list too.
     */
    public EHSAdapter(Context mContext, List<Amrit_Observation> observationList) {
        this.logModelList = observationList;
        this.logModelListFilter = observationList;
        this.mContext = mContext;
        shared = new SharedValue(mContext);
    }

    /**
     * Looks up the row views once and wires the two tap handlers. The handlers read the listener
     * fields at tap time, so listeners set after the rows exist still take effect.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView tv1, tv2, tv3, tv4, tv5, tv6, tv7, tv8, tv10,tv11;
        Chip chip_status;
        ImageView attachment;

        MyViewHolder(View view) {
            super(view);
            chip_status = view.findViewById(R.id.chip_status);
            tv1 = view.findViewById(R.id.tv1);
            tv2 = view.findViewById(R.id.tv2);
            tv3 = view.findViewById(R.id.tv3);
            tv4 = view.findViewById(R.id.tv4);
            tv5 = view.findViewById(R.id.tv5);
            tv6 = view.findViewById(R.id.tv6);
            tv7 = view.findViewById(R.id.tv7);
            tv8 = view.findViewById(R.id.tv8);
            tv10 = view.findViewById(R.id.tv10);
            tv11 = view.findViewById(R.id.tv11);
            attachment = view.findViewById(R.id.attachment);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition gives the position at tap time, which stays correct after
                    // inserts and removals. It can be RecyclerView.NO_POSITION (-1) while a layout
                    // is pending, and that value is passed on as is.
                    if (clickListener != null)
                        clickListener.onClick(v, getAdapterPosition());
                }
            });

            // tv7 shows the work-order number. Because it has its own click listener, it takes the
            // tap itself, so the tap reaches statusClickListener instead of the row listener.
            tv7.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (statusClickListener != null)
                        statusClickListener.onClick(v, getAdapterPosition());
                }
            });
        }
    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the view itself. The parent is still
        // passed so that the row's layout params come from it.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.ehs_row, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {

        // Reads from the shown list, so after a search the position refers to the filtered order.
        Amrit_Observation logModel = logModelList.get(position);
        String status = logModel.getStatus();
        // Codes 4, 5 and 6 share the blue_lite colour and differ only in text.
        if (status.equals("1")) {
            holder.chip_status.setText("Open");
            holder.chip_status.setChipBackgroundColor(ColorStateList.valueOf(mContext.getResources().getColor(R.color.grey75)));
        } else if (status.equals("2")) {
            holder.chip_status.setText("In Progress");
            holder.chip_status.setChipBackgroundColor(ColorStateList.valueOf(mContext.getResources().getColor(R.color.green_lite)));
        } else if (status.equals("3")) {
            holder.chip_status.setText("Not Fixed");
            holder.chip_status.setChipBackgroundColor(ColorStateList.valueOf(mContext.getResources().getColor(R.color.red_lite)));
        } else if (status.equals("4")) {
            holder.chip_status.setText("Completed");
            holder.chip_status.setChipBackgroundColor(ColorStateList.valueOf(mContext.getResources().getColor(R.color.blue_lite)));
        }else if (status.equals("5")) {
            holder.chip_status.setText("WO in Progress");
            holder.chip_status.setChipBackgroundColor(ColorStateList.valueOf(mContext.getResources().getColor(R.color.blue_lite)));
        } else if (status.equals("6")) {
            holder.chip_status.setText("INC in Progress");
            holder.chip_status.setChipBackgroundColor(ColorStateList.valueOf(mContext.getResources().getColor(R.color.blue_lite)));
        }

        String category = logModel.getCategory();
        // The "" + prefix turns each value into text, writing a null value as "null".
        holder.tv1.setText("" + logModel.getLog_number());
        holder.tv2.setText(category.replace("^", ","));
        holder.tv3.setText("" + logModel.getRisk_level());
        holder.tv4.setText("" + logModel.getLocation());
        holder.tv6.setText("" + logModel.getCreated_date());
        // Without this check the text would read "null"; a null due date clears the view.
        if (logModel.getDue_date()!=null)
            holder.tv11.setText(""+logModel.getDue_date());
        else
            holder.tv11.setText("");
        // Names are looked up on every bind and are not cached in the adapter.
        String reported_byName = shared.getTeamName(logModel.getReported_by());
        String assigned_to = shared.getTeamName(logModel.getAssigned_to());
        holder.tv5.setText("" + reported_byName);
        // getTeamName can return null for an unknown id; the assignee line is then cleared.
        if (assigned_to != null)
            holder.tv8.setText("" + assigned_to);
        else
            holder.tv8.setText("");
        // The "" + concatenation shows a null workorder or incident as "null". For any other
        // source both views are hidden.
        if (logModel.getAction_source() != null && logModel.getAction_source().equals("2")) {
            holder.tv7.setText("" + logModel.getWorkorder());
            holder.tv10.setVisibility(View.GONE);
            holder.tv7.setVisibility(View.VISIBLE);
        } else if (logModel.getAction_source() != null && logModel.getAction_source().equals("3")) {
            holder.tv10.setVisibility(View.VISIBLE);
            holder.tv7.setVisibility(View.GONE);
            holder.tv10.setText("" + logModel.getIncident());
        } else {
            holder.tv10.setVisibility(View.GONE);
            holder.tv7.setVisibility(View.GONE);
        }


    }

    @Override
    public int getItemCount() {
        // Counts the shown list, so after a search this is the number of matches.
        return logModelList.size();
    }

    public void removeItem(int position) {
        // Removes from whichever list is shown; after filtering, that is the filtered copy, so the
        // item is removed from the full list as well.
        Amrit_Observation removed_ = logModelList.remove(position);
        if (logModelList != logModelListFilter) {
            // remove(Object) drops the first element equal to the removed one. Amrit_Observation
            // does not override equals, so that is the same instance.
            logModelListFilter.remove(removed_);
        }
        // The position is in the shown list, which is where the removal happened.
        notifyItemRemoved(position);
    }

    /**
     * Appends to the shown list and, while a search is active, to the full list as well, whether
     * or not the record matches the query. notifyDataSetChanged then redraws every row.
     */
    public void addItem(Amrit_Observation observation) {
        logModelList.add(observation);
        if (logModelList != logModelListFilter) {
            logModelListFilter.add(observation);
        }
        notifyDataSetChanged();
    }

    /**
     * Replaces the record in the shown list, then finds the old instance in the full list by
     * identity and replaces it there too. If the old instance is not found, the full list is left
     * as it was.
     */
    public void updateItem(int position, Amrit_Observation observation) {
        Amrit_Observation old_ = logModelList.set(position, observation);
        if (logModelList != logModelListFilter) {
            int index_ = logModelListFilter.indexOf(old_);
            if (index_ >= 0) {
                logModelListFilter.set(index_, observation);
            }
        }
        // Passing the record as a payload goes through the three-argument bind. Its default calls
        // the two-argument onBindViewHolder, so the whole row is rebound.
        notifyItemChanged(position, observation);
    }

    /**
     * The position is in the shown list, the same one the click listeners report.
     */
    public Amrit_Observation getItem(int position) {
        return logModelList.get(position);
    }

    public void setClickListener(ItemClickListener itemClickListener) {
        this.clickListener = itemClickListener;
    }

    public void setStatusClickListener(StatusClickListener statusClickListener) {
        this.statusClickListener = statusClickListener;
    }

    public interface ItemClickListener {
        void onClick(View view, int position);
    }

    public interface StatusClickListener {
        void onClick(View view, int position);
    }


    //Search by log number, location, department or created date
    @Override
    public Filter getFilter() {
        // One filter is built on first use and returned on every later call.
        if (oFilter == null) {
            //custom filter for fetching data
            oFilter = new seaerchFilter();
        }
        return oFilter;
    }

    /**
     * A case-insensitive substring test that treats a null field as no match. For example, a field
     * "Plant a" and a query "A" both upper-case to contain "A", so they match.
     */
    private static boolean fieldContains(String field, CharSequence constraint) {
        return field != null && field.toUpperCase().contains(constraint.toString().toUpperCase());
    }

    //Search Filter
    private class seaerchFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            // A null or empty query returns the full list, undoing any earlier search.
            if (constraint != null && constraint.length() != 0) {
                List<Amrit_Observation> filteredItems = new ArrayList<Amrit_Observation>();
                // Iterates the list currently shown, so each query narrows the previous result.
                // After typing "ab", shortening the query back to "a" searches only the rows that
                // matched "ab". Those rows stay the limit until the query is emptied.
                for (Amrit_Observation logModel : logModelList) {
                    // Matching is case-insensitive and checks the fields in order; a null location,
                    // department or created date does not match.
                    if (logModel.getLog_number().toUpperCase().contains(constraint.toString().toUpperCase())) {
                        // Each record is added at most once, since the first matching field ends
                        // the checks.
                        filteredItems.add(logModel);
                    } else if (fieldContains(logModel.getLocation(), constraint)) {
                        filteredItems.add(logModel);
                    } else if (fieldContains(logModel.getDepartment(), constraint)) {
                        filteredItems.add(logModel);
                    } else if (fieldContains(logModel.getCreated_date(), constraint)) {
                        filteredItems.add(logModel);
                    }
                }
                results.values = filteredItems;
                results.count = filteredItems.size();
            } else {
                results.values = logModelListFilter;
                results.count = logModelListFilter.size();
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // results.values always holds the List built in performFiltering. An empty result also
            // replaces the shown list, so zero matches show zero rows.
            if (results.count == 0) {
                logModelList = (List<Amrit_Observation>) results.values;
                notifyDataSetChanged();
            } else {
                logModelList = (List<Amrit_Observation>) results.values;
                notifyDataSetChanged();
            }

        }
    }

    /**
     * Points the shown list back at the full one without notifying the RecyclerView. The caller
     * must call a notify method for the rows to change.
     */
    public void resetData() {
        logModelList = logModelListFilter;
    }

}
