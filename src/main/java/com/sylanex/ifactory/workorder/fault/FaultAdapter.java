/*
 * Shows a list of Amrit_Task rows in a RecyclerView, lets the user tick rows on and off by tapping
 * them, and narrows the rows with a text query. A row counts as ticked when its task's is_checked
 * string is "1", so ticks stay through filtering and rebinding, and getSelected reads them
 * straight from the items. faultModelList is the list on screen and is replaced by the filter's
 * publishResults, while faultModelListFilter keeps the constructor's list so an empty query or
 * resetData brings every row back.
 */
package com.sylanex.ifactory.workorder.fault;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.sylanex.ifactory.R;
import com.sylanex.ifactory.workorder.task.Amrit_Task;

import java.util.ArrayList;
import java.util.List;

public class FaultAdapter extends RecyclerView.Adapter<FaultAdapter.MyViewHolder> implements Filterable {
    private Context mContext;
    /**
     * Rows currently shown; it starts as the same list object as faultModelListFilter and is
     * replaced by whatever list the filter publishes.
     */
    private List<Amrit_Task> faultModelList;
    /**
     * Holds the constructor's full list and is never reassigned.
     */
    private List<Amrit_Task> faultModelListFilter;
    private ItemClickListener clickListener;
    private Filter oFilter;
    public FaultAdapter(Context mContext, List<Amrit_Task> faultModelList) {

        this.faultModelList = faultModelList;
        this.faultModelListFilter = faultModelList;
        this.mContext = mContext;
    }
    class MyViewHolder extends RecyclerView.ViewHolder  {
        TextView tv1,tv2,tv3;
        ImageView check;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            tv1 = itemView.findViewById(R.id.tv1);
            tv2 = itemView.findViewById(R.id.tv2);
            tv3 = itemView.findViewById(R.id.tv3);
            check = itemView.findViewById(R.id.check);
        }

        void bind(Amrit_Task item) {
            tv1.setText(item.getTask_name());
            tv2.setText(item.getAdded_date());
            tv3.setText(item.getInspection_number());
            // Any value other than "1", including null, hides the tick, and it is set on every
            // bind because a recycled holder still shows the previous row's state.
            check.setVisibility(item.getIs_checked()!=null && item.getIs_checked().equals("1")?View.VISIBLE:View.GONE);

            // A new listener is set on each bind so the captured item always matches the row now
            // in this holder.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Flips between "1" and "0"; a null flag counts as unticked, so the first tap
                    // sets "1". Only the tick icon is updated, so no adapter notify is needed.
                    if(item.getIs_checked()!=null && item .getIs_checked().equals("1")){
                        item.setIs_checked("0");
                    }else{
                        item.setIs_checked("1");
                    }
                    check.setVisibility(item.getIs_checked()!=null && item .getIs_checked().equals("1")?View.VISIBLE:View.GONE);
                }
            });
        }

    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.wo_fault_row,parent,false);


        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        Amrit_Task item = faultModelList.get(position);

        holder.bind(item);
    }

    @Override
    public int getItemCount() {
        return faultModelList.size();
    }

    /**
     * Scans only the rows currently shown and returns a new list, which is empty when nothing is
     * ticked.
     */
    public ArrayList<Amrit_Task> getSelected() {
        ArrayList<Amrit_Task> selected = new ArrayList<>();
        for (int i = 0; i < faultModelList.size(); i++) {
            String is_checked=faultModelList.get(i).getIs_checked();
            if (is_checked!=null && is_checked.equals("1")) {
                selected.add(faultModelList.get(i));
            }
        }
        return selected;
    }

    public void setClickListener(ItemClickListener itemClickListener) {
        this.clickListener = itemClickListener;
    }
    public interface ItemClickListener {
        void onClick(View view, int position);
    }
    /**
     * Does not notify the RecyclerView, so the caller must refresh it for the full list to appear.
     */
    public void resetData() {
        faultModelList=faultModelListFilter;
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
        protected FilterResults performFiltering(CharSequence constraint) {

            FilterResults results = new FilterResults();

            // We implement here the filter logic
            if (constraint == null || constraint.length() == 0) {
                // No filter implemented we return all the list
                results.values = faultModelListFilter;
                results.count = faultModelListFilter.size();
            }
            else {
                // We perform filtering operation

                List<Amrit_Task> filteredList = new ArrayList<Amrit_Task>();


                // Checks name, then added date, then inspection number, ignoring case, and the
                // else-if chain adds each item at most once; for example the query "ab" matches a
                // task named "Fab check" because "FAB CHECK" contains "AB".
                for (Amrit_Task p : faultModelList) {
                    if (p.getTask_name().toUpperCase().contains(constraint.toString().toUpperCase())){
                        filteredList.add(p);

                    }else if (p.getAdded_date().toUpperCase().contains(constraint.toString().toUpperCase())){
                        filteredList.add(p);

                    }else if (p.getInspection_number()!=null && p.getInspection_number().toUpperCase().contains(constraint.toString().toUpperCase())){

                        filteredList.add(p);
                    }
                }
                results.values = filteredList;
                results.count = filteredList.size();
            }

            return results;
        }


        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {

            if (results.count == 0) {
                faultModelList = (List<Amrit_Task>) results.values;
                notifyDataSetChanged();
            } else {
                faultModelList= (List<Amrit_Task>) results.values;
                notifyDataSetChanged();
            }
        }
    }
}
