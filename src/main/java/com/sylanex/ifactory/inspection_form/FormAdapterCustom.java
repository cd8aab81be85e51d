/*
 * Binds form groups to rows of checklist_new_row, each showing a 1-based number, the group name
 * and the description. Count, item and id are read from formGroup rather than the superclass
 * store, so the filter can narrow the list by replacing that reference. The filter runs on the
 * untouched formGroupOrg and matches the typed text case-insensitively against group name, then
 * description; resetData points back at the full list.
 */
package com.sylanex.ifactory.inspection_form;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sylanex.ifactory.R;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter for company form groups with a text filter; formGroup is what is shown,
 * formGroupOrg the unfiltered list.
 */
public class FormAdapterCustom extends ArrayAdapter<Amrit_Checklist1> implements Filterable {
    Context mContext;
    public class Holder {
        TextView tv1, tv2, description;
        LinearLayout layout;
        ImageView check;
    }

    /**
     * Both start as the same list object; the filter only swaps formGroup and never edits
     * formGroupOrg.
     */
    private List<Amrit_Checklist1> formGroup,formGroupOrg;

    public FormAdapterCustom(final Context context, final List<Amrit_Checklist1> formGroup) {
        super(context, R.layout.checklist_new_row, formGroup);
        this.formGroup  = formGroup;
        this.formGroupOrg = formGroup;
        this.mContext = context;
    }

    @Override
    public int getCount() {
        return this.formGroup.size();
    }

    @Override
    public Amrit_Checklist1 getItem(final int position) {
        return this.formGroup.get(position);
    }

    /**
     * Amrit_Checklist1 does not override hashCode, so the id is the object's identity hash.
     */
    @Override
    public long getItemId(final int position) {
        return this.formGroup.get(position).hashCode();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Holder holder = new Holder();
        View rowView = convertView;

        // A fresh row is inflated and its views stored in a Holder tag; a recycled row reuses that
        // Holder, so the one created above is dropped.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) this.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(R.layout.checklist_new_row, null);
            holder.tv1 = rowView.findViewById(R.id.tv_checklistNo);
            holder.tv2 = rowView.findViewById(R.id.type);
            holder.layout = rowView.findViewById(R.id.layout);
            holder.check = rowView.findViewById(R.id.check);
            holder.description = rowView.findViewById(R.id.description);
            rowView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
            rowView = convertView;
        }

        Amrit_Checklist1 formGroupItem  = formGroup.get(position);

        // Integer addition runs before string joining, so position 0 shows "1." and position 9
        // shows "10.".
        holder.tv1.setText(position+1+".");
        holder.tv2.setText(formGroupItem.getGroup_name());
        holder.description.setText(formGroupItem.getDescription());

        return rowView;
    }

    /**
     * Does not call notifyDataSetChanged, so the list redraws with the full data only on a later
     * refresh.
     */
    public void resetData() {
        formGroup  = formGroupOrg;
    }

    private Filter Amrit_Checklist1Filter;
    @Override
    public Filter getFilter() {
        // The filter is made once and reused on later calls.
        if (Amrit_Checklist1Filter == null)
            Amrit_Checklist1Filter = new clientFilter();
        return Amrit_Checklist1Filter;
    }

    private class clientFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            if (null == constraint || constraint.length() == 0) {
                results.values = formGroupOrg;
                results.count = formGroupOrg.size();
            } else {
                List<Amrit_Checklist1> matches = new ArrayList<>();

                // Scans the full original list;
                // a null group name throws here.
                for(Amrit_Checklist1 item : formGroupOrg) {
                    if (item.getGroup_name().toUpperCase().contains(constraint.toString().toUpperCase())) {
                        matches.add(item);
                    } else if (item.getDescription() != null) {
                        if (item.getDescription().toUpperCase().contains(constraint.toString().toUpperCase())) {
                            matches.add(item);
                        } else {
                            matches.remove(item);
                        }
                    }
                }

                results.values = matches;
                results.count = matches.size();

            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint,
                                      FilterResults results) {
            // On no matches the shown list becomes empty.
            if (results.count == 0) {
                formGroup = (List<Amrit_Checklist1>) results.values;
                notifyDataSetChanged();
            } else {
                formGroup = (List<Amrit_Checklist1>) results.values;
                notifyDataSetChanged();
            }
        }

    }
}
