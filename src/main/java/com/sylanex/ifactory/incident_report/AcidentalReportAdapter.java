/*
 * Backs a list of incident reports: each Amrit_Incident becomes an acidental_row view, and a text
 * search narrows which rows appear. Two references are kept. incidentListOrg holds the list passed
 * in, and incidentList holds the rows now shown, which getCount, getItem and getView all read. The
 * filter builds a new list on a worker thread, and publishResults swaps it into incidentList on
 * the UI thread and refreshes the view. An empty search or resetData points incidentList back at
 * the original list.
 */
package com.sylanex.ifactory.incident_report;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.sylanex.ifactory.R;

import java.util.ArrayList;
import java.util.List;

public class AcidentalReportAdapter extends ArrayAdapter<Amrit_Incident> implements Filterable {
    Context mContext;
    /**
     * List given to the constructor; filtering never changes it, so an empty search or resetData
     * restores it.
     */
    private List<com.sylanex.ifactory.incident_report.Amrit_Incident> incidentListOrg;
    /**
     * Rows now displayed; starts as the same object as incidentListOrg and is replaced by each
     * published filter result.
     */
    private List<com.sylanex.ifactory.incident_report.Amrit_Incident> incidentList;
    private Filter incidentFilter;
    private LayoutInflater mInflater;


    public AcidentalReportAdapter(Context context, List<com.sylanex.ifactory.incident_report.Amrit_Incident> objects) {
        super(context, R.layout.acidental_row, objects);
        this.mContext = context;
        this.incidentListOrg = objects;
        this.incidentList = objects;
        mInflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Overridden with getItem so the ListView reads incidentList instead of ArrayAdapter's own
     * copy of the objects.
     */
    @Override
    public int getCount() {
        return incidentList.size();
    }

    @Override
    public com.sylanex.ifactory.incident_report.Amrit_Incident getItem(int position) {
        return incidentList.get(position);
    }

    /**
     * Amrit_Incident does not override hashCode, so these ids follow object identity rather than
     * field values.
     */
    @Override
    public long getItemId(int position) {
        return incidentList.get(position).hashCode();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        View rowView = convertView;
        // A recycled row already carries its Holder in its tag, so findViewById runs only for
        // newly inflated rows.
        if (rowView == null) {
            holder = new Holder();
            rowView = mInflater.inflate(R.layout.acidental_row, null);
            holder.tv1 = rowView.findViewById(R.id.tv1);
            holder.tv2 = rowView.findViewById(R.id.tv2);
            holder.tv3 = rowView.findViewById(R.id.tv3);
            holder.tv4 = rowView.findViewById(R.id.tv4);
            holder.tv5 = rowView.findViewById(R.id.tv5);
            holder.tv6 = rowView.findViewById(R.id.tv6);
            holder.cloud = rowView.findViewById(R.id.cloud);


            rowView.setTag(holder);
        } else {
            holder = (Holder) rowView.getTag();
        }

        Amrit_Incident item = getItem(position);
        holder.tv1.setText(item.getIncident_number());
        holder.tv2.setText(item.getIncident_date()+" "+item.getIncident_time());
        holder.tv3.setText(item.getAsset_name());
        holder.tv4.setText(item.getAsset_number());
        holder.tv5.setText(item.getLocation());
        holder.tv6.setText(item.getReported_by());
        // String concatenation turns a null uploaded value into the text null, so only the exact
        // string 0 gets the cloud-off icon; null, 1 or any other value gets cloud-done.
        if((""+item.getUploaded()).equals("0"))
            holder.cloud.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_file_cloud_off));
        else
            holder.cloud.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_file_cloud_done));

        return rowView;
    }

    /**
     * Does not call notifyDataSetChanged, so the full list appears only after the next notify.
     */
    public void resetData() {
        incidentList = incidentListOrg;
    }

    @Override
    public Filter getFilter() {
        if (incidentFilter == null)
            incidentFilter = new productFilter();

        return incidentFilter;
    }

    public class Holder {
     TextView tv1, tv2, tv3, tv4, tv5, tv6;
     ImageView cloud;
    }
    private class productFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {

            FilterResults results = new FilterResults();

            // A null or empty constraint returns incidentListOrg itself, showing every row again.
            if (constraint != null && constraint.length() != 0) {

                List<com.sylanex.ifactory.incident_report.Amrit_Incident> filterList = new ArrayList<com.sylanex.ifactory.incident_report.Amrit_Incident>();

                // Searches the rows now shown, so a second search looks only within the previous
                // result unless the full list was restored first.
                for (com.sylanex.ifactory.incident_report.Amrit_Incident values : incidentList) {
                    // An item is added once, at its first matching field. The first five fields
                    // match case-sensitively, while department and section_id are skipped when
                    // null and compared upper-cased. Example: the search ab matches department
                    // Lab, since LAB contains AB, but not an asset named AB.
                    if (values.getIncident_number()
                            .contains(constraint.toString()))
                        filterList.add(values);
                    else if (values.getAsset_number()
                            .contains(constraint.toString()))
                        filterList.add(values);
                    else if (values.getAsset_name()
                            .contains(constraint.toString()))
                        filterList.add(values);
                    else if (values.getLocation()
                            .contains(constraint.toString()))
                        filterList.add(values);
                    else if (values.getReported_by()
                            .contains(constraint.toString()))
                        filterList.add(values);
                    else if (values.getDepartment() != null
                            && values.getDepartment().toUpperCase()
                                .contains(constraint.toString().toUpperCase()))
                        filterList.add(values);
                    else if (values.getSection_id() != null
                            && values.getSection_id().toUpperCase()
                                .contains(constraint.toString().toUpperCase()))
                        filterList.add(values);
                }

                results.values = filterList;
                results.count = filterList.size();
            } else {
                results.values = incidentListOrg;
                results.count = incidentListOrg.size();
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint,
                                      FilterResults results) {

            // Both branches install the result list and refresh the view, so an empty result shows
            // an empty list; zero only adds the toast.
            if (results.count == 0) {
                Toast.makeText(mContext, R.string.noResult, Toast.LENGTH_SHORT).show();
                incidentList = (List<com.sylanex.ifactory.incident_report.Amrit_Incident>) results.values;
                notifyDataSetChanged();
            } else {
                incidentList = (List<com.sylanex.ifactory.incident_report.Amrit_Incident>) results.values;
                notifyDataSetChanged();
            }
        }
    }

}
