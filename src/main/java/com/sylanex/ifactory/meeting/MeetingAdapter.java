/*
 * Shows meetings in a RecyclerView and lets the user search them. It keeps two references:
 * oModelList is what the rows display and index into, and oModelListFilter is the full list. Both
 * point at the list passed to the constructor until a search publishes a new ArrayList. The Filter
 * scans the full list on a worker thread, then publishResults swaps the displayed list on the UI
 * thread and rebinds all rows. Positions passed to getItem, removeItem and updateItem, and those
 * given to the click listener, all refer to the displayed list.
 */
package com.sylanex.ifactory.meeting;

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

public class MeetingAdapter extends RecyclerView.Adapter<MeetingAdapter.MyViewHolder> implements Filterable {
    /**
     * The list that rows are bound from. It is the caller's list itself, not a copy, until a
     * search replaces it.
     */
    private List<Amrit_Meeting> oModelList;
    private List<Amrit_Meeting> oModelListFilter;
    private Context mContext;
    /**
     * Null until setClickListener is called, and row clicks are ignored until then.
     */
    private ItemClickListener clickListener;
    /**
     * Created lazily in getFilter and reused for every later search.
     */
    private Filter oFilter;




    public MeetingAdapter(Context context, List<Amrit_Meeting> oModelList) {
        this.oModelList = oModelList;
        this.oModelListFilter = oModelList;
        this.mContext = context;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.meeting_row, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // Indexes the displayed list, so after a search position 0 is the first match, not the
        // first meeting.
        Amrit_Meeting oModel = oModelList.get(position);
        holder.bind(oModel);
    }


    public Amrit_Meeting getItem(int position) {
        return this.oModelList.get(position);
    }

    /**
     * After a filter is applied, the row is removed from the full list as well.
     */
    public void removeItem(int position) {
        // While no search has run, both fields name one list, so the identity check below skips a
        // second remove on that same list.
        Amrit_Meeting removed = this.oModelList.remove(position);
        if (this.oModelListFilter != this.oModelList)
            this.oModelListFilter.remove(removed);
        // Animates only this row instead of rebinding the whole list.
        notifyItemRemoved(position);
    }
    public void addItem(Amrit_Meeting itemValue) {
        // Appends to the displayed list, which is the full list only while no search result is
        // shown. notifyDataSetChanged then rebinds every row.
        this.oModelList.add( itemValue);
        notifyDataSetChanged();
    }

    public void updateItem(int position, Amrit_Meeting itemValue) {
        this.oModelList.set(position, itemValue);
        // The item is passed as a payload, but only the two-argument onBindViewHolder is
        // overridden, so the row is fully rebound.
        notifyItemChanged(position, itemValue);
    }

    @Override
    public int getItemCount() {
        return oModelList.size();
    }


    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView tv1,tv2,tv3,tv4,tv5;
        Chip chip_status;
        MyViewHolder(View view) {
            super(view);

            tv1 = view.findViewById(R.id.tv1);
            tv2 = view.findViewById(R.id.tv2);
            tv3 = view.findViewById(R.id.tv3);
            tv4 = view.findViewById(R.id.tv4);
            tv5 = view.findViewById(R.id.tv5);


            chip_status = view.findViewById(R.id.chip_status);

        }

        void bind(final Amrit_Meeting oModel) {

            // Meeting ID "M7" and type "Review" show as "M7 - Review".
            String text1= oModel.getMeeting_id()+" - " + oModel.getMeeting_type();
            tv1.setText(text1);

            String text2= oModel.getOrganizer();
            tv2.setText(text2);

            String text3= oModel.getCreated_date();
            tv3.setText(text3);

            String text4 = oModel.getZone();
            tv4.setText(text4);

            String text5 = oModel.getAttendees_name();
            // When there are no names, tv5 is cleared so no text from a recycled row remains.
            if(text5!=null)
            {
                // Names stored as "A^B" are shown as "A,B".
                text5 = text5.replace("^",",");
                tv5.setText(text5);
            }
            else
                tv5.setText("");
            String status= oModel.getStatus();
            // A missing status counts as "1", so it shows Open.
            if(status==null)
                status="1";
        // Every branch sets both the text and the colour, because a recycled chip keeps the
        // previous row's values otherwise.
        if(status.equals("1")){
            chip_status.setText("Open");
            chip_status.setChipBackgroundColor(ColorStateList.valueOf(mContext.getResources().getColor(R.color.grey75)));

        }
            else if(status.equals("2")){
            chip_status.setText("Acknowledged");
            chip_status.setChipBackgroundColor(ColorStateList.valueOf(mContext.getResources().getColor(R.color.green_lite)));

        }
        else if(status.equals("3")){
            chip_status.setText("Completed");
            chip_status.setChipBackgroundColor(ColorStateList.valueOf(mContext.getResources().getColor(R.color.blue_lite)));

        }
            else {
            chip_status.setText("Open");
            chip_status.setChipBackgroundColor(ColorStateList.valueOf(mContext.getResources().getColor(R.color.grey75)));


        }

            // A new listener is set on each bind. The position is read with getAdapterPosition at
            // click time, so it stays correct after rows above are removed or moved.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (clickListener != null) {
                        clickListener.onClick(view, getAdapterPosition());
                    }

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

    public void resetData() {
        // Points the display back at the full list but makes no notify call, so rows refresh only
        // on a later notify or rebind.
        oModelList = oModelListFilter;
    }
    @Override
    public Filter getFilter() {
        if (oFilter == null)
            oFilter = new seaerchFilter();
        return oFilter;
    }
    private class seaerchFilter extends Filter {
        //This method is automatically called when filter work is needed to be performed
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            //Create a new FilterResults object
            FilterResults results = new FilterResults();
            //If the constraint (search string/pattern) is null
            //or its length is 0, i.e., its empty
            //then we just set the `values` property to the
            //original meeting list which contains all of them
            if (constraint == null || constraint.length() == 0) {
                results.values = oModelListFilter;
                results.count = oModelListFilter.size();
            }
            else {
                //Some search constraint has been passed
                //so let's filter accordingly
                List<Amrit_Meeting> filteredItem = new ArrayList<>();

                // Searches the full list, so each new query finds rows outside the previous result
                // too.
                for(Amrit_Meeting row: oModelListFilter) {


                    // Case-insensitive match on ID, organizer, type and zone, checked in that
                    // order; null values are skipped.
                    if(row.getMeeting_id()!=null && row.getMeeting_id().toUpperCase().contains(constraint.toString().toUpperCase())){
                        filteredItem.add(row);
                        // The continue statements keep a row that matches several fields from
                        // being added more than once.
                        continue;
                    }


                    if(row.getOrganizer()!=null && row.getOrganizer().toUpperCase().contains(constraint.toString().toUpperCase())){
                        filteredItem.add(row);
                        continue;
                    }
                    if(row.getMeeting_type()!=null && row.getMeeting_type().toUpperCase().contains(constraint.toString().toUpperCase())){
                        filteredItem.add(row);
                        continue;
                    }

                    if(row.getZone()!=null && row.getZone().toUpperCase().contains(constraint.toString().toUpperCase())){
                        filteredItem.add(row);
                        continue;
                    }

                    // Attendees are matched as the raw "^"-joined ID string, not the display
                    // names. For example, query "u2" against "U1^U2" becomes "U2" in "U1^U2",
                    // which is a match.
                    String text5 = row.getAttendees();
                    if(text5!=null&& !text5.isEmpty())
                    {
                        if(row.getAttendees().toUpperCase().contains(constraint.toString().toUpperCase())){
                            filteredItem.add(row);
                            continue;
                        }


                    }




                }
                //Finally Set the filtered values and size/count

                results.values = filteredItem;
                results.count =filteredItem.size();
            }
            return results;
        }//end of performFiltering method


        @Override
        protected void publishResults(CharSequence contraint, FilterResults results) {
            if (results.count == 0) {
                // The cast holds because performFiltering stores only a List<Amrit_Meeting> in
                // values. An empty result still replaces the list, so no rows show.
                oModelList = (List<Amrit_Meeting>) results.values;
                notifyDataSetChanged();
            }
            else {
                oModelList = (List<Amrit_Meeting>) results.values;
                notifyDataSetChanged();
            }


        }
    }

}
