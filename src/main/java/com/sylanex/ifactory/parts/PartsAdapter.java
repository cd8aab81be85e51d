/*
 * Binds a list of parts to rows of the parts_row layout and lets a search box narrow the list. Two
 * list references are kept: the untouched original and the list currently shown, and getCount,
 * getItem and getView all read the shown one. The filter always searches the original, so each new
 * query starts from the full set, and publishing swaps the shown reference and redraws. Each row
 * also looks up a plant name from the database by the part's plant id as it is bound.
 */
package com.sylanex.ifactory.parts;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.sylanex.ifactory.R;
import com.sylanex.ifactory.database.PlantDB;
import com.sylanex.ifactory.model.Amrit_Plant;

import java.util.ArrayList;
import java.util.List;

public class PartsAdapter extends ArrayAdapter<Amrit_Parts> implements Filterable {

    Context mContext;
    /**
     * partsListOrg keeps the full list for searching and resetting, and partsList is what the rows
     * show; both begin as the same object passed to the constructor.
     */
    private List<Amrit_Parts> partsList, partsListOrg;
    /**
     * Created on first request and reused after that, so every search goes through one filter
     * instance.
     */
    private Filter PartsFilter;
    String mSelect = "";

    public PartsAdapter(Context context, List<Amrit_Parts> partsList) {
        super(context, R.layout.parts_row, partsList);
        this.partsListOrg = partsList;
        this.partsList = partsList;
        this.mContext = context;
    }

    public PartsAdapter(Context context, List<Amrit_Parts> partsList, String s1) {
        super(context, R.layout.parts_row, partsList);
        this.partsListOrg = partsList;
        this.partsList = partsList;
        this.mContext = context;
        this.mSelect = s1;
    }

    /**
     * Reads the shown list rather than the list handed to the superclass, so the row count follows
     * the current filter result.
     */
    @Override
    public int getCount() {
        return partsList.size();
    }

    @Override
    public Amrit_Parts getItem(int i) {
        return partsList.get(i);
    }

    /**
     * Uses the part's hashCode as the row id; the model class does not override it, so the id is
     * tied to the object instance rather than to its stored id.
     */
    @Override
    public long getItemId(int i) {
        return partsList.get(i).hashCode();
    }

    @Override
    public View getView(int i, View convertView, ViewGroup parent) {
        // Recycled rows already carry a Holder in their tag, so the six view lookups run only when
        // a row is first inflated.
        Holder holder = new Holder();

        if (convertView == null) {
            LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = layoutInflater.inflate(R.layout.parts_row, null);
            holder.tv1 = convertView.findViewById(R.id.tv1);
            holder.tv2 = convertView.findViewById(R.id.tv2);
            holder.tv3 = convertView.findViewById(R.id.tv3);
            holder.tv4 = convertView.findViewById(R.id.tv4);
            holder.tv5 = convertView.findViewById(R.id.tv5);
            holder.tv6 = convertView.findViewById(R.id.tv6);
            convertView.setTag(holder);

        } else {
            holder = (Holder) convertView.getTag();
        }

        Amrit_Parts rowItem = getItem(i);

        // The empty-string prefix turns a null field into the text "null" rather than throwing,
        // for example a part with no wbs_element shows "null" in tv5.
        holder.tv1.setText("" + rowItem.getSku_id());
        holder.tv2.setText("" + rowItem.getPart_number());
        holder.tv3.setText("" + rowItem.getPart_name());
        holder.tv5.setText("" + rowItem.getWbs_element());
        holder.tv6.setText("" + rowItem.getStorage_location());

        // Runs a plant lookup for every row each time the row is bound. If no plant is found, tv4
        // is cleared.
        List<Amrit_Plant> tempARList = new PlantDB(mContext).getLocation(rowItem.getPlant_id());
        if (tempARList.size() > 0) {
            holder.tv4.setText("" + tempARList.get(0).getPlant_name());
        } else {
            holder.tv4.setText("");
        }
        // Records which list index the recycled view is now showing.
        holder.position = i;

        return convertView;
    }

    /**
     * Points the shown list back at the full original but does not notify observers, so the rows
     * redraw only when something else triggers a refresh.
     */
    public void resetData() {
        partsList = partsListOrg;
    }

    @Override
    public Filter getFilter() {
        if (PartsFilter == null)
            PartsFilter = new partsFilter();

        return PartsFilter;

    }

    /**
     * Android runs performFiltering off the main thread and publishResults on it, which is why the
     * list swap and notifyDataSetChanged live in publishResults.
     */
    private class partsFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults filterResults = new FilterResults();
            // A null or empty query returns the full original list, which clears any earlier
            // search.
            if (constraint != null && constraint.length() != 0) {
                List<Amrit_Parts> tempList1 = new ArrayList<>();

                // Searches the original full list, so each constraint is matched against every part.
                for (Amrit_Parts part : partsListOrg) {
                    // Matching is a case-insensitive substring test, and the first field that
                    // matches adds the part once, so a part matching several fields is never added
                    // twice; for example "ab" matches a part named "Cable".
                    if (part.getSku_id().toUpperCase().contains(constraint.toString().toUpperCase())) {
                        tempList1.add(part);
                    } else if (part.getPart_name().toUpperCase().contains(constraint.toString().toUpperCase())) {
                        tempList1.add(part);
                    } else if (part.getType() != null && part.getType().toUpperCase().contains(constraint.toString().toUpperCase())) {
                        tempList1.add(part);
                    } else if (part.getSupplier() != null && part.getSupplier().toUpperCase().contains(constraint.toString().toUpperCase())) {
                        tempList1.add(part);
                    } else if (part.getLocation() != null && part.getLocation().toUpperCase().contains(constraint.toString().toUpperCase())) {
                        tempList1.add(part);
                    } else if (part.getPart_number() != null && part.getPart_number().toUpperCase().contains(constraint.toString().toUpperCase())) {
                        tempList1.add(part);
                    } else if (part.getManufacturer() != null && part.getManufacturer().toUpperCase().contains(constraint.toString().toUpperCase())) {
                        tempList1.add(part);
                    } else if (part.getPlant_id() != null && part.getPlant_id().toUpperCase().contains(constraint.toString().toUpperCase())) {
                        tempList1.add(part);
                    } else if (part.getLocation() != null && part.getLocation().toUpperCase().contains(constraint.toString().toUpperCase())) {
                        tempList1.add(part);
                    }
                }
                filterResults.values = tempList1;
                filterResults.count = tempList1.size();

            } else {
                filterResults.values = partsListOrg;
                filterResults.count = partsListOrg.size();
            }
            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {

            // Both branches install the result list and redraw, so an empty result shows an empty
            // list.
            if (results.count == 0) {
                partsList = (List<Amrit_Parts>) results.values;
                notifyDataSetChanged();
            } else {
                partsList = (List<Amrit_Parts>) results.values;
                notifyDataSetChanged();
            }
        }


    }


    /**
     * Caches a row's views and the index it last showed, and is stored as the row view's tag.
     */
    public class Holder {
        int position;

        TextView tv1;
        TextView tv2;
        TextView tv3;
        TextView tv4;
        TextView tv5;
        TextView tv6;
    }


}
