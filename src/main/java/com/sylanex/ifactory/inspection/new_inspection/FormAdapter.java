/*
 * Shows inspection checklist groups in a RecyclerView and filters them by a search text. The
 * adapter keeps two lists: inspectionFormList is what the rows display, and
 * inspectionFormListFilter is the full list every search runs against. The filter builds a result
 * list on a background thread. publishResults then swaps that result in as the displayed list and
 * redraws. Row clicks are passed to an optional ItemClickListener with the row's position in the
 * displayed list.
 */
package com.sylanex.ifactory.inspection.new_inspection;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.sylanex.ifactory.R;
import com.sylanex.ifactory.inspection_form.Amrit_Checklist1;

import java.util.ArrayList;
import java.util.List;

public class FormAdapter extends RecyclerView.Adapter<FormAdapter.MyViewHolder> implements Filterable {
    /**
     * Despite the names, inspectionFormListFilter holds the complete data and inspectionFormList
     * holds the rows currently shown.
     */
    private List<Amrit_Checklist1> inspectionFormList,inspectionFormListFilter;
    private ItemClickListener clickListener;
    private Filter oFilter;
    private Context mContext;

    public FormAdapter(Context mContext,List<Amrit_Checklist1> inspectionFormList) {
        this.inspectionFormList = inspectionFormList;
        // Both fields start as the same list object, so before any filtering the shown rows are
        // the full data.
        this.inspectionFormListFilter = inspectionFormList;
        this.mContext = mContext;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.inspection_form_row, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // The position indexes the displayed list, so after a search it refers to the filtered
        // rows, not the full data.
        holder.bind(inspectionFormList.get(position),position);
    }

    @Override
    public int getItemCount() {
        return inspectionFormList.size();
    }

    public Amrit_Checklist1 getItem(int position) {
        return inspectionFormList.get(position);
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView tv1,tv2,tv3,tv4;
        LinearLayout layout;

        MyViewHolder(View itemView) {
            super(itemView);
            tv1 = itemView.findViewById(R.id.tv1);
            tv2 = itemView.findViewById(R.id.tv2);
            tv3 = itemView.findViewById(R.id.tv3);
            tv4 = itemView.findViewById(R.id.tv4);
            layout = itemView.findViewById(R.id.layout);
        }

        void bind(Amrit_Checklist1 inspectionForm,int position){
            // Numbering comes from the row position, so filtered results are renumbered 1, 2, 3
            // rather than keeping their place in the full list.
            tv1.setText((position+1)+".");
            tv2.setText(inspectionForm.getGroup_name());
            tv3.setText(inspectionForm.getDepartment());
            tv4.setText(inspectionForm.getDescription());
            layout.setBackgroundColor(Color.WHITE);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read when the click happens, so it matches the row's current
                    // place in the displayed list. Pass it to getItem to get the clicked item.
                    if (clickListener != null) clickListener.onClick(v, getAdapterPosition());
                }
            });
        }
    }

    public void setClickListener(ItemClickListener itemClickListener) {
        this.clickListener = itemClickListener;
    }

    public interface ItemClickListener {
        void onClick(View view, int position);
    }

    @Override
    public Filter getFilter() {
        // The filter is created on first request and reused afterwards.
        if (oFilter == null) {
            oFilter = new seaerchFilter();
        }

        return oFilter;
    }

    public void resetData() {
        // This points the displayed list back at the full data but does not call
        // notifyDataSetChanged, so the caller must refresh the view.
        inspectionFormList = inspectionFormListFilter;
    }

    private class seaerchFilter extends Filter{
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults oReturn = new FilterResults();
            // A null or empty query skips matching and returns the full list.
            if (constraint != null&&constraint.length()!=0) {
                List<Amrit_Checklist1> results = new ArrayList<>();
                // Matching runs over the full list, so every query searches all items regardless
                // of the previous result.
                for (Amrit_Checklist1 inspectionForm : inspectionFormListFilter) {
                    // Matching ignores case. The group name is tested first, then the description,
                    // which is skipped when null. Because of the else-if, each item is added at
                    // most once. For example, the query "pump" matches the group "Pump Room" or
                    // the description "check pump seal".
                    if (inspectionForm.getGroup_name().toUpperCase().contains(constraint.toString().toUpperCase()))
                        results.add(inspectionForm);
                    else if (inspectionForm.getDescription()!=null&&inspectionForm.getDescription().toUpperCase().contains(constraint.toString().toUpperCase()))
                        results.add(inspectionForm);
                }
                oReturn.values = results;
                oReturn.count = results.size();
            }
            else{
                oReturn.values = inspectionFormListFilter;
                oReturn.count = inspectionFormListFilter.size();
            }
            return oReturn;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // With zero matches the user sees a toast, and the empty list still replaces the
            // displayed one so the RecyclerView shows no rows.
            if(results.count==0){
                Toast.makeText(mContext, mContext.getString(R.string.noResult)
                        , Toast.LENGTH_SHORT).show();
                inspectionFormList = (List<Amrit_Checklist1>) results.values;
                notifyDataSetChanged();
            }
            else{
                inspectionFormList = (List<Amrit_Checklist1>) results.values;
                notifyDataSetChanged();
            }
        }
    }
}
