/*
 * Shows a list of assets, one row per Amrit_Asset, and filters it by a search query. Two lists are
 * kept: the original list and the list currently displayed. getCount, getItem and getView read
 * only the displayed list. The filter always searches the original list and swaps the displayed
 * list for its result. In "select" mode, each row shows a select view in place of its action
 * button.
 */
package com.sylanex.ifactory.vehicle;

import android.content.Context;
import android.graphics.Color;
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
import com.sylanex.ifactory.util.SharedValue;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class VehicleAdapter extends ArrayAdapter<Amrit_Asset>  implements Filterable {

    Context mContext;
    /**
     * List currently shown. It starts as the same list object as vehicleListOrg and is replaced by
     * filter results or by resetData.
     */
    private List<Amrit_Asset> vehicleList = null;
    private Filter mFilter;
    /**
     * Full list given to the constructor, never replaced. Every search and resetData start from
     * it.
     */
    private List<Amrit_Asset> vehicleListOrg = null;
    String vehicle_name;
    /**
     * Empty by default. Only the three-argument constructor sets it, and only the value "select"
     * in any letter case changes the row layout.
     */
    String mSelect="";

    public VehicleAdapter(Context context,List<Amrit_Asset> vehicleList2) {
        super(context, R.layout.vehicle_row, vehicleList2);
        this.vehicleListOrg = vehicleList2;
      this.vehicleList = vehicleList2;
        this.mContext = context;
        // The stored name gets a trailing space appended after it is read.
        vehicle_name=new SharedValue(mContext).getValue("vehicle_name",context.getString(R.string.Vehicle))+" ";
    }

    /**
     * Same as the first constructor but also sets the row mode.
     */
    public VehicleAdapter(Context context, List<Amrit_Asset> vehicleList2, String select) {
        super(context, R.layout.vehicle_row, vehicleList2);
        this.vehicleListOrg = vehicleList2;
        this.vehicleList = vehicleList2;
        this.mContext = context;
        mSelect=select;

        vehicle_name=new SharedValue(mContext).getValue("vehicle_name",context.getString(R.string.Vehicle))+" ";
    }


    @Override
    public int getCount() {
        // Overrides ArrayAdapter's count so the displayed list, not the list passed to super,
        // decides how many rows appear.
        return vehicleList.size();
    }

    @Override
    public Amrit_Asset getItem(int position) {
        return vehicleList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // IDs come from the asset's hashCode, so two assets with equal hash codes share an ID.
        return vehicleList.get(position).hashCode();
    }



    @Override
    public View getView(final int position, View view, final ViewGroup parent) {

        Holder holder = new Holder();

        // Views are looked up only when a row is inflated; recycled rows take their holder from
        // the tag.
        if (view == null) {
            LayoutInflater vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = vi.inflate(R.layout.vehicle_row, null);
            holder.tv1 = view.findViewById(R.id.tv1);
            holder.tv2 = view.findViewById(R.id.tv2);
            holder.tv4 = view.findViewById(R.id.tv4);
            holder.tv5 = view.findViewById(R.id.tv5);
            holder.tv6 = view.findViewById(R.id.tv6);
            holder.action = view.findViewById(R.id.action);
            holder.vehicle_image = view.findViewById(R.id.vehicle_image);
            holder.select=view.findViewById(R.id.select);

            // The mode is applied only at inflation. That is enough because mSelect does not
            // change after construction.
            if(mSelect.equalsIgnoreCase("select")){
                holder.select.setVisibility(View.VISIBLE);
                holder.action.setVisibility(View.GONE);
            }
            view.setTag(holder);

        } else {
            holder = (Holder) view.getTag();
        }

        Amrit_Asset resultp = getItem(position);
        // Text is rewritten on every bind, so a recycled row never shows a previous asset's
        // values. The +"" turns each value into a String, printing "null" for null values.
        holder.tv1.setText(resultp.getAsset_number()+" - "+resultp.getAsset_name());
        holder.tv2.setText(resultp.getCategory()+"" );
        holder.tv4.setText(resultp.getModel()+"");
        holder.tv6.setText(resultp.getOdometer()+" "+resultp.getOdometer_unit());

        // The click listener is replaced on every bind. It opens the parent list's context menu
        // for the tapped action view.
        holder.action.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                parent.showContextMenuForChild(view);
            }
        });
        try {
            // Status is a 1-based code stored as a string. For example, status "3" uses index 2 in
            // both the status text array and the color array. If the value does not parse, or
            // falls outside the arrays, tv5 is cleared.
            int status = Integer.parseInt(resultp.getStatus());
            String[] status_txt = mContext.getResources().getStringArray(R.array.vehicle_status);
            int[] status_color = mContext.getResources().getIntArray(R.array.vehicle_status_color);
            holder.tv5.setText(status_txt[status - 1]);
            holder.tv5.setBackgroundColor(status_color[status - 1]);
        }catch(Exception e){
            holder.tv5.setText("");
            holder.tv5.setBackgroundColor(Color.TRANSPARENT);
        }
        String url=resultp.getImg_url();
        // Rows without an image URL hide the image view. This keeps a recycled row from showing
        // the previous asset's picture.
        if (url != null && !url.equals("")) {
            Picasso.get().load(url).into(holder.vehicle_image);
            holder.vehicle_image.setVisibility(View.VISIBLE);
        } else {
            holder.vehicle_image.setVisibility(View.GONE);
        }

        // The holder records the last position bound into this row.
        holder.position = position;
        return view;
    }

    /**
     * Restores the full list but does not call notifyDataSetChanged, so the rows change only on
     * the next refresh.
     */
    public void resetData(){
        vehicleList=vehicleListOrg;
    }

    public class Holder {
        TextView tv1,tv2, tv4, tv5,tv6;

        ImageView action;
        CircleImageView vehicle_image;
        TextView select;
        int position;
    }
    /**
     * Created once on the first call and reused afterwards.
     */
    public Filter getFilter() {
        if (mFilter == null)
            mFilter = new vehicleFilter();

        return mFilter;
    }



    private class vehicleFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();

            //If there's nothing to filter on, return the original data for your list
            if (constraint == null || constraint.length() == 0) {
                // An empty query returns the original list object itself, not a copy.
                results.values = vehicleListOrg;
                results.count = vehicleListOrg.size();
            } else {
                List<Amrit_Asset> filterResultsData = new ArrayList<Amrit_Asset>();
                // The search runs over the original list, so each query is matched against
                // every asset.
                for (Amrit_Asset data : vehicleListOrg) {
                    // Fields are tried in order: asset number, category, name, code, model. The
                    // first match adds the asset, so each asset appears at most once. Example:
                    // query "cat" matches a category "Caterpillar" because both sides are
                    // uppercased.
                    if (data.getAsset_number().toUpperCase().contains(constraint.toString().toUpperCase())) {
                        filterResultsData.add(data);
                    }
                    else if((data.getCategory() + "").toUpperCase().contains(constraint.toString().toUpperCase())){
                        filterResultsData.add(data);
                    }
                    else if (data.getAsset_name().toUpperCase().contains(constraint.toString().toUpperCase())) {
                        filterResultsData.add(data);
                    }
                    else if ((data.getAsset_code() + "").toUpperCase().contains(constraint.toString().toUpperCase())) {
                        filterResultsData.add(data);
                    }
                    else if ((data.getModel() + "").toUpperCase().contains(constraint.toString().toUpperCase())) {
                        filterResultsData.add(data);
                    }

                }
                results.values = filterResultsData;
                results.count = filterResultsData.size();
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Both branches set the displayed list and refresh it; an empty result also shows a
            // "no result" toast, and the list then shows no rows.
            if (results.count == 0) {
                Toast.makeText(mContext, R.string.NoResultFound, Toast.LENGTH_SHORT).show();
                vehicleList = (List<Amrit_Asset>) results.values;
                notifyDataSetChanged();
            } else {
                vehicleList = (List<Amrit_Asset>) results.values;
                notifyDataSetChanged();
            }

        }
    }
}
