/*
 * Binds daily inspection records to list rows. Each row shows a report number, a vehicle label, a
 * creation date, seven weekday cells lit from a caret-separated day string, an inspection button
 * shown or hidden by submission state and age, and a cloud-off icon for records not yet uploaded.
 * The adapter keeps two references: the list being shown, which every position refers to, and the
 * full list given at construction. Searching swaps the shown reference for a new matching list,
 * and an empty query swaps it back. removeItem and addItem keep both lists in step, and the two
 * listeners receive the clicked view and its adapter position.
 */
package com.sylanex.ifactory.daily_inspection;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.sylanex.ifactory.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class DailyInspectionAdapter extends RecyclerView.Adapter<DailyInspectionAdapter.MyViewHolder> implements Filterable {

    private ItemClickListener clickListener;
    private StatusClickListener statusClickListener;
    /**
     * inspectionList is what the RecyclerView shows and what positions index; inspectionListFilter
     * holds the full list. Both start as the same object, so comparing them by identity tells
     * whether a search result is currently shown.
     */
    private List<HVI_DailyInspection> inspectionList,inspectionListFilter;
    /**
     * Created on first request in getFilter and reused after that.
     */
    private Filter oFilter;

    private Context mContext;

    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView tv_vehicle, tv_date, tv_report_number;
        MaterialButton inspection_btn;
        ImageView action;
        TextView d1,d2,d3,d4,d5,d6,d7;
        TextView[] days;
        Drawable[] dayBackgrounds;
        ColorStateList[] dayColors;
        ImageView cloud;

        MyViewHolder(View itemView) {
            super(itemView);

            tv_vehicle = itemView.findViewById(R.id.tv_vehicle);
            tv_date = itemView.findViewById(R.id.tv_date);
            tv_report_number = itemView.findViewById(R.id.tv_report_number);
            inspection_btn = itemView.findViewById(R.id.inspection_btn);
            d1= itemView.findViewById(R.id.d1);
            d2= itemView.findViewById(R.id.d2);
            d3= itemView.findViewById(R.id.d3);
            d4= itemView.findViewById(R.id.d4);
            d5= itemView.findViewById(R.id.d5);
            d6= itemView.findViewById(R.id.d6);
            d7= itemView.findViewById(R.id.d7);
            days = new TextView[]{d1, d2, d3, d4, d5, d6, d7};
            // The inflated background and text colours are saved once here, before any bind
            // changes them, because a recycled holder would otherwise carry green cells from the
            // row it showed before.
            dayBackgrounds = new Drawable[days.length];
            dayColors = new ColorStateList[days.length];
            for (int i = 0; i < days.length; i++) {
                dayBackgrounds[i] = days[i].getBackground();
                dayColors[i] = days[i].getTextColors();
            }
            cloud = itemView.findViewById(R.id.cloud);
            action = itemView.findViewById(R.id.action);

            // getAdapterPosition() can be RecyclerView.NO_POSITION (-1) while the item is being
            // removed, and the listener receives that value unchanged.
            action.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null)
                        clickListener.onClick(v, getAdapterPosition());
                }
            });

            inspection_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (statusClickListener != null)
                        statusClickListener.onClick(v, getAdapterPosition());
                }
            });

        }
    }

    /**
     * The caller's list is stored by reference, not copied, so addItem and removeItem also change
     * the caller's list.
     */
    public DailyInspectionAdapter(Context context, List<HVI_DailyInspection> inspectionList) {
        this.inspectionList = inspectionList;
        this.inspectionListFilter = inspectionList;
        this.mContext = context;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.dailylist_row, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // position indexes the shown list, which after a search is the filtered copy, not the full
        // list.
        HVI_DailyInspection inspection = inspectionList.get(position);

        // Concatenating with an empty string turns a null value into the text "null" instead of
        // throwing.
        holder.tv_report_number.setText(""+inspection.getReport_number());
        holder.tv_vehicle.setText(inspection.getVehicle_number() + " - " +inspection.getVehicleName());
        holder.tv_date.setText(""+inspection.getCreated_date());

        String s = inspection.getDaily_day();
        // Splits on runs of one or more carets. For example, "1^^3^0" gives ["1", "3", "0"], which
        // lights d1, d3 and d7. The day string must not be null.
        String[] daysofweek = s.split("\\^+");
        // Each cell is first restored to its inflated look, then green backgrounds are applied.
        for (int i = 0; i < holder.days.length; i++) {
            holder.days[i].setBackground(holder.dayBackgrounds[i]);
            holder.days[i].setTextColor(holder.dayColors[i]);
        }
        // contains() compares whole strings, so a token such as "10" does not light d1.
        List<String> list = Arrays.asList(daysofweek);    // array to list
        if (list.contains("1"))
        {
            holder.d1.setBackgroundResource(R.drawable.day_green);
            holder.d1.setTextColor((mContext.getResources().getColor(R.color.white)));
        }
        if (list.contains("2"))
        {
            holder.d2.setBackgroundResource(R.drawable.day_green);
            holder.d2.setTextColor((mContext.getResources().getColor(R.color.white)));
        }
        if (list.contains("3"))
        {
            holder.d3.setBackgroundResource(R.drawable.day_green);
            holder.d3.setTextColor((mContext.getResources().getColor(R.color.white)));
        }
        if (list.contains("4"))
        {
            holder.d4.setBackgroundResource(R.drawable.day_green);
            holder.d4.setTextColor((mContext.getResources().getColor(R.color.white)));
        }
        if (list.contains("5"))
        {
            holder.d5.setBackgroundResource(R.drawable.day_green);
            holder.d5.setTextColor((mContext.getResources().getColor(R.color.white)));
        }
        if (list.contains("6"))
        {
            holder.d6.setBackgroundResource(R.drawable.day_green);
            holder.d6.setTextColor((mContext.getResources().getColor(R.color.white)));
        }
        // Token "0" maps to the seventh cell, while tokens "1" to "6" map to d1 to d6.
        if (list.contains("0"))
        {
            holder.d7.setBackgroundResource(R.drawable.day_green);
            holder.d7.setTextColor((mContext.getResources().getColor(R.color.white)));
        }

        String createdate = inspection.getCreated_date();
        String submit = inspection.getSubmited();

        Calendar c = Calendar.getInstance();
        c.setTime(c.getTime());
        // The cutoff is the current moment minus seven days, so a created date before it counts as
        // too old.
        c.add(Calendar.DAY_OF_YEAR, -7);
        Date date = c.getTime();
        // Created dates must match this pattern, with English month abbreviations, a 12-hour clock
        // and an AM/PM marker, or parse() throws.
        SimpleDateFormat formatter = new SimpleDateFormat("dd-MMM-yyyy hh:mm a", Locale.ENGLISH);
        // The button is hidden when submitted is "1" or when the record was created more than
        // seven days ago. It is shown when neither holds, including when there is no created date.
        // If parsing throws, the catch leaves the button's visibility as this recycled view last
        // had it.
        try {
            if(createdate!=null) {
                if (submit != null) {
                    if (submit.equalsIgnoreCase("1")) {
                        holder.inspection_btn.setVisibility(View.GONE);
                    } else {
                        // after() is true only when the cutoff is later than the created time,
                        // meaning the record is more than seven days old.
                        if (date.after(formatter.parse(createdate)))
                            holder.inspection_btn.setVisibility(View.GONE);
                        else
                            holder.inspection_btn.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (date.after(formatter.parse(createdate)))
                        holder.inspection_btn.setVisibility(View.GONE);
                    else
                        holder.inspection_btn.setVisibility(View.VISIBLE);
                }
            }else {
                if (submit != null) {
                    if (submit.equalsIgnoreCase("1")) {
                        holder.inspection_btn.setVisibility(View.GONE);
                    } else {
                            holder.inspection_btn.setVisibility(View.VISIBLE);
                    }
                } else {
                    holder.inspection_btn.setVisibility(View.VISIBLE);
                }
            }
        }catch (Exception e){

        }


        // The value is concatenated into text so that numeric and string values compare alike.
        // Only exactly "0" shows the cloud-off icon, and every other value, including null, hides
        // it.
        if((""+ inspection.getUploaded()).equals("0")) {
                holder.cloud.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_file_cloud_off));
                holder.cloud.setVisibility(View.VISIBLE);
        } else{
                holder.cloud.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return inspectionList.size();
    }

    /**
     * The position must index the currently shown list. When that is the filtered copy, the item
     * is removed from the full list as well.
     */
    public void removeItem(int position) {
        HVI_DailyInspection removed_ = inspectionList.remove(position);
        // The two references differ only while a non-empty search result is shown. When they are
        // the same object, the single removal already covers both.
        if (inspectionList != inspectionListFilter) {
            inspectionListFilter.remove(removed_);
        }
        // The shown position is reported, which matches the index just removed from the shown
        // list.
        notifyItemRemoved(position);
    }

    /**
     * Appends to the currently shown list, which after a search is the filtered copy, and to the
     * full list as well.
     */
    public void addItem(HVI_DailyInspection model) {
        inspectionList.add(model);
        // The identity check stops the model from being appended twice when no search is active.
        if (inspectionList != inspectionListFilter) {
            inspectionListFilter.add(model);
        }
        notifyDataSetChanged();
    }

    /**
     * pos indexes the shown list, so it lines up with the positions the click listeners report.
     */
    public HVI_DailyInspection getItem(int pos) {
        return inspectionList.get(pos);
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

    /**
     * Points the shown list back at the full list without notifying the view, so the caller must
     * trigger a refresh.
     */
    public void resetData() {
        inspectionList = inspectionListFilter;
    }

    @Override
    public Filter getFilter() {
        if(oFilter == null) {
            oFilter = new seaerchFilter();
        }
        return oFilter;
    }

    private class seaerchFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults oReturn =  new FilterResults();
            // A null or empty query returns the full list object itself, ending any search.
            if(constraint != null && constraint.length() != 0){
                List<HVI_DailyInspection> filterList = new ArrayList<>();
                // Iterates the list currently shown, so each query narrows the previous result,
                // and only an empty query brings back rows that an earlier search removed.
                for ( HVI_DailyInspection g: inspectionList) {
                    // Case-insensitive substring match on vehicle number, vehicle name, VIN and
                    // report number. The else-if chain adds each record at most once even when
                    // several fields match, and every field must be non-null.
                    if(g.getVehicle_number().toUpperCase().contains(constraint.toString().toUpperCase())){
                        filterList.add(g);
                    }else if(g.getVehicleName().toUpperCase().contains(constraint.toString().toUpperCase())){
                        filterList.add(g);
                    }else if(g.getVehicle_number().toUpperCase().contains(constraint.toString().toUpperCase())){
                        filterList.add(g);
                    }
                    else if(g.getVin_number().toUpperCase().contains(constraint.toString().toUpperCase())){
                        filterList.add(g);
                    }else if(g.getReport_number().toUpperCase().contains(constraint.toString().toUpperCase())){
                        filterList.add(g);
                    }
                }
                // A new list is returned, so the full list is never changed by searching.
                oReturn.values = filterList;
                oReturn.count = filterList.size();
            }else {
                oReturn.values = inspectionListFilter;
                oReturn.count = inspectionListFilter.size();
            }
            return oReturn;
        }


        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Both branches make the result the shown list and redraw everything, and an empty
            // result shows no rows.
            if(results.count == 0) {
                inspectionList = (List<HVI_DailyInspection>) results.values;
                notifyDataSetChanged();
            } else {
                inspectionList = (List<HVI_DailyInspection>) results.values;
                notifyDataSetChanged();
            }

        }
}
}
