/*
 * Shows schedule rows in a RecyclerView and narrows them with a text filter. scheduleList is the
 * list that getItemCount, getItem and onBindViewHolder read, and scheduleListFilter keeps the full
 * list that an empty query returns. Each bind works out how far a schedule is from its due reading
 * and its due date, using its interval fields, the vehicle odometer read through VehicleDB and
 * today's date. It colours each distance and sets an overdue, due-soon or inactive chip; with src
 * 2 it shows completion details instead. Taps on the work-order label and on the create button go
 * to two separate listeners, each given the holder's adapter position.
 */
package com.sylanex.ifactory.scheduler;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.chip.Chip;
import com.sylanex.ifactory.R;
import com.sylanex.ifactory.database.VehicleDB;
import com.sylanex.ifactory.vehicle.Amrit_Asset;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

@SuppressLint("NotifyDataSetChanged")
public class ScheduleAdapter extends RecyclerView.Adapter<ScheduleAdapter.MyViewHolder> implements Filterable {

    /**
     * Both start as the same list object; after a filter replaces scheduleList, add, remove and
     * update change the unfiltered list as well.
     */
    private List<Amrit_Schedule> scheduleList, scheduleListFilter;
    /**
     * Gets taps on the work-order number; while it is null, taps are ignored.
     */
    private ItemClickListener clickListener;
    /**
     * Gets taps on the create-work-order button; while it is null, taps are ignored.
     */
    private StatusClickListener statusClickListener;
    /**
     * Made on the first getFilter call and reused after that.
     */
    private Filter oFilter;
    /**
     * 2 selects the completed layout in onBindViewHolder; any other value shows due status.
     */
    private int src;
    private Context mContext;

    /**
     * The caller's list is kept as it is, not copied, so the adapter and the caller share it.
     */
    public ScheduleAdapter(Context context, List<Amrit_Schedule> list, int src) {
        scheduleList = list;
        scheduleListFilter = list;
        this.src = src;
        mContext = context;
    }

    /**
     * Index is in the currently shown list; after filtering the same row of the full list is
     * replaced as well.
     */
    public void updateItem(int pos, Amrit_Schedule schedule) {
        // set returns the replaced object, which is then looked up in the full list with equals;
        // Amrit_Schedule doesn't override equals, so only that same instance matches.
        Amrit_Schedule old_ = scheduleList.set(pos, schedule);
        if (scheduleList != scheduleListFilter) {
            int index_ = scheduleListFilter.indexOf(old_);
            if (index_ >= 0) {
                scheduleListFilter.set(index_, schedule);
            }
        }
        // The payload reaches the default onBindViewHolder with payloads, which this adapter
        // doesn't override, so the whole row is bound again.
        notifyItemChanged(pos, schedule);
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.schedule_row, parent, false);
        return new MyViewHolder(view);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        Amrit_Schedule schedule = scheduleList.get(position);

        String schId = schedule.getSchedule_id();
        holder.tv_schedule_id.setText(schId);
        String title = schedule.getSchedule_title();
        holder.tv_title.setText(title);
        String cycleCount = " - " + schedule.getCycle_count();
        holder.tv_cycle_count.setText(cycleCount);
        // Without a department the text is cleared, so a recycled view shows no other row's.
        if (schedule.getDepartment() != null) {
            String dept = " - " + schedule.getDepartment();
            holder.tv_department.setText(dept);
        } else {
            holder.tv_department.setText("");
        }
        String vnumber = schedule.getVehicle_number() + " - " + schedule.getVehicle_name();
        holder.tv_vehicle_number.setText(vnumber);

        String lastService_Miles = schedule.getLast_service_reading();
        String lastService_Date = schedule.getLast_service_date();
        String status = schedule.getStatus();
        String wNum = schedule.getWo_number();

        // Suffix for every reading in this row.
        String units = "miles";
        if (schedule.getVehicle_meter_unit() != null)
            units = schedule.getVehicle_meter_unit().toLowerCase();

        // Each check that finds the schedule overdue or due soon adds one. The chip at the end
        // prefers overdue over due soon, so a schedule that is overdue by date but not by reading
        // still shows overdue.
        int overDue = 0, dueSoon = 0;
        // Completed mode: the chip, both distance lines and the create button are hidden, and the
        // work order number is always shown.
        if (src == 2) {
            holder.chip_overdue.setVisibility(View.GONE);
            String completion_mile = schedule.getCompletion_mile();
            String completion_date = schedule.getCompletion_date();
            String completion_by = schedule.getCompletion_by();
            holder.tv_due.setText(R.string.completed);
            String atMile = mContext.getString(R.string.at) + " " + completion_mile + " " + units;
            holder.tv_at_miles.setText(atMile);
            String onDate = mContext.getString(R.string.on_small) + " " + completion_date + " " + mContext.getString(R.string.by) + " " + completion_by;
            holder.tv_on_date.setText(onDate);
            holder.tv_miles_ago.setVisibility(View.GONE);
            holder.tv_days_ago.setVisibility(View.GONE);
            holder.wo_create_btn.setVisibility(View.GONE);
            holder.tv_workorder.setText(wNum);
            holder.tv_workorder.setVisibility(View.VISIBLE);
        } else {
            // A non-empty number means a work order exists, so its label takes the place of the
            // create button.
            if (wNum != null && !wNum.equals("")) {
                holder.tv_workorder.setText(wNum);
                holder.tv_workorder.setVisibility(View.VISIBLE);
                holder.wo_create_btn.setVisibility(View.GONE);
            } else {
                holder.tv_workorder.setText("");
                holder.tv_workorder.setVisibility(View.GONE);
                holder.wo_create_btn.setVisibility(View.VISIBLE);
            }

            String repeatType = schedule.getRepeat_type();
            String intervalType = schedule.getInterval_type();
            // Reading check, done for interval types 1 and 3.
            if (intervalType.equals("1") || intervalType.equals("3")) {
                holder.miles_layout.setVisibility(View.VISIBLE);

                // The odometer stays 0 when no vehicle matches the serial, so the schedule counts
                // as overdue by reading only when its due reading is 0 or below.
                VehicleDB vehicleDB = new VehicleDB(mContext);
                float vehicleMiles = 0;
                List<Amrit_Asset> vehicleList = vehicleDB.getVehicleFromSerial(schedule.getVehicle_number());
                if (vehicleList.size() > 0) {
                    Amrit_Asset vehicle = vehicleList.get(0);
                    vehicleMiles = Float.parseFloat(vehicle.getOdometer());
                }
                float milage = 0;
                milage = Float.parseFloat(schedule.getInterval_reading());

                // Repeating: the due reading is the last service reading plus the interval, for
                // example 12000 + 5000 = 17000.
                if (repeatType.equals("1")) {
                    milage = Float.parseFloat(lastService_Miles) + milage;
                }

                // Positive while the due reading is still ahead.
                float diffMiles = milage - vehicleMiles;
                String dueAtMile = mContext.getString(R.string.at) + " " + Math.round(milage) + " " + units;
                holder.tv_at_miles.setText(dueAtMile);

                float notifyMiles = Float.parseFloat(schedule.getNotify_reading());
                // With a due reading of 17000 and a notify reading of 500: an odometer at 17200 is
                // overdue and shows 200 ago in red, 16700 is due soon and shows 300 to go in dark
                // yellow, and 16000 shows 1000 to go in black. Being exactly at the due reading
                // counts as overdue.
                if (milage <= vehicleMiles) {
                    overDue += 1;
                    holder.tv_miles_ago.setTextColor(mContext.getResources().getColor(R.color.red));
                    holder.tv_miles_ago.setText(Math.round(-diffMiles) + " " + units + " " + mContext.getString(R.string.ago));
                } else if (((milage - notifyMiles) <= vehicleMiles)) {
                    dueSoon += 1;
                    holder.tv_miles_ago.setTextColor(mContext.getResources().getColor(R.color.yellow_dark));
                    holder.tv_miles_ago.setText(Math.round(diffMiles) + " " + units + " " + mContext.getString(R.string.to_go));
                } else {
                    holder.tv_miles_ago.setTextColor(mContext.getResources().getColor(R.color.black));
                    holder.tv_miles_ago.setText(Math.round(diffMiles) + " " + units + " " + mContext.getString(R.string.to_go));
                }
            } else {
                holder.miles_layout.setVisibility(View.GONE);
            }

            // Date check, done for interval types 2 and 3; with type 3 both checks run and each
            // can add to the counters.
            if (intervalType.equals("2") || intervalType.equals("3")) {
                holder.duration_layout.setVisibility(View.VISIBLE);

                // Only the day, the English month name and the year are kept, so every date read
                // below must use this pattern or parsing throws.
                SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH);
                Calendar calender = Calendar.getInstance();
                // Cleared first, so a schedule whose dates or notify duration fail to parse shows
                // no dates rather than those of the row this view showed before.
                holder.tv_on_date.setText("");
                holder.tv_days_ago.setText("");
                try {
                    // Formatting today and parsing it back drops the time of day, so both dates
                    // compared below are midnights.
                    Date presentDate = dateFormat.parse(dateFormat.format(calender.getTime()));
                    Date laterDate;
                    // Repeating: the due date is the last service date plus the interval in the
                    // chosen unit; for example 3 with unit "2" adds 21 days.
                    if (repeatType.equals("1")) {
                        int interval = Integer.parseInt(schedule.getInterval_duration());
                        String durationUnit = schedule.getDuration_unit();
                        // The Calendar that held today now starts from the last service date.
                        calender.setTime(dateFormat.parse(lastService_Date));

                        if (durationUnit.equals("1"))
                            calender.add(Calendar.DATE, interval);
                        else if (durationUnit.equals("2"))
                            calender.add(Calendar.DATE, interval * 7);
                        else if (durationUnit.equals("3"))
                            calender.add(Calendar.DATE, interval * 30);
                        else if (durationUnit.equals("4"))
                            calender.add(Calendar.DATE, interval * 365);

                        laterDate = calender.getTime();
                    } else {
                        // Not repeating: on_date itself is the due date.
                        laterDate = dateFormat.parse(schedule.getOn_date());
                    }

                    String onDate = dateFormat.format(laterDate);
                    onDate = mContext.getString(R.string.on_small) + " " + onDate;
                    holder.tv_on_date.setText(onDate);

                    long difference = laterDate.getTime() - presentDate.getTime();
                    // toDays drops any part of a day left over, rounding toward zero.
                    long differenceDay = TimeUnit.MILLISECONDS.toDays(difference);

                    // Converted to days: unit "2" multiplies by 7, unit "3" by 30, and any other
                    // unit leaves the number as it is.
                    int n_duration = Integer.parseInt(schedule.getNotify_duration());
                    String notify_duration_unit = schedule.getNotify_duration_unit();
                    if (notify_duration_unit.equals("2")) {
                        n_duration = n_duration * 7;
                    } else if (notify_duration_unit.equals("3")) {
                        n_duration = n_duration * 30;
                    }

                    // A due date of today or earlier is overdue. With a 14-day window, -3 shows 3
                    // days ago in red, 10 shows 10 days to go in dark yellow, and 20 shows 20 days
                    // to go in black.
                    if (differenceDay <= 0) {
                        overDue += 1;
                        holder.tv_days_ago.setText(differenceDay * -1 + " " + mContext.getString(R.string.days_ago));
                        holder.tv_days_ago.setTextColor(mContext.getResources().getColor(R.color.red));
                    } else if ((differenceDay - n_duration) <= 0) {
                        dueSoon += 1;
                        holder.tv_days_ago.setText(differenceDay + " " + mContext.getString(R.string.days_to_go));
                        holder.tv_days_ago.setTextColor(mContext.getResources().getColor(R.color.yellow_dark));
                    } else {
                        holder.tv_days_ago.setText(differenceDay + " " + mContext.getString(R.string.days_to_go));
                        holder.tv_days_ago.setTextColor(mContext.getResources().getColor(R.color.black));
                    }
                } catch (Exception e) {
                }
            } else {
                holder.duration_layout.setVisibility(View.GONE);
            }

            // Only status "1" gets a due chip from the counters; any other status always shows
            // inactive.
            if (status.equals("1")) {
                if (overDue > 0) {
                    holder.chip_overdue.setText(R.string.overdue);
                    holder.chip_overdue.setChipBackgroundColor(ColorStateList.valueOf(mContext.getResources().getColor(R.color.red_lite)));
                    holder.chip_overdue.setVisibility(View.VISIBLE);
                } else if (dueSoon > 0) {
                    holder.chip_overdue.setText(R.string.due_soon);
                    holder.chip_overdue.setChipBackgroundColor(ColorStateList.valueOf(mContext.getResources().getColor(R.color.yellow_dark)));
                    holder.chip_overdue.setVisibility(View.VISIBLE);
                } else {
                    holder.chip_overdue.setVisibility(View.GONE);
                }
            } else {
                holder.chip_overdue.setText(R.string.inactive);
                holder.chip_overdue.setChipBackgroundColor(ColorStateList.valueOf(mContext.getResources().getColor(R.color.blue_lite)));
                holder.chip_overdue.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public int getItemCount() {
        // Counts the shown list, which after filtering holds only the matches.
        return scheduleList.size();
    }

    /**
     * Removes from the shown list and, after filtering, from the full list as well.
     */
    public void removeItem(int position) {
        Amrit_Schedule removed_ = scheduleList.remove(position);
        if (scheduleList != scheduleListFilter) {
            scheduleListFilter.remove(removed_);
        }
        notifyItemRemoved(position);
    }

    /**
     * Adds to the shown list, and also to the full list while a filter is active, so a new
     * schedule appears even if it doesn't match the current query; every row is then bound again.
     */
    public void addItem(Amrit_Schedule schedule) {
        scheduleList.add(schedule);
        if (scheduleList != scheduleListFilter) {
            scheduleListFilter.add(schedule);
        }
        notifyDataSetChanged();
    }

    /**
     * The position is in the shown list, the same one that click listeners receive.
     */
    public Amrit_Schedule getItem(int position) {
        return scheduleList.get(position);
    }

    /**
     * Looks up every child view once, when the holder is created, and attaches both click handlers
     * there.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView tv_schedule_id, tv_title, tv_cycle_count, tv_vehicle_number, tv_at_miles, tv_miles_ago, tv_on_date, tv_days_ago, tv_due, tv_department;
        Chip chip_overdue;
        ImageView action;
        TextView tv_workorder;
        MaterialButton wo_create_btn;
        LinearLayout miles_layout, duration_layout;

        MyViewHolder(View view) {
            super(view);
            tv_schedule_id = view.findViewById(R.id.tv_schedule_id);
            tv_title = view.findViewById(R.id.tv_title);
            tv_cycle_count = view.findViewById(R.id.tv_cycle_count);
            tv_vehicle_number = view.findViewById(R.id.tv_vehicle_number);
            tv_at_miles = view.findViewById(R.id.tv_at_miles);
            tv_miles_ago = view.findViewById(R.id.tv_miles_ago);
            tv_on_date = view.findViewById(R.id.tv_on_date);
            tv_days_ago = view.findViewById(R.id.tv_days_ago);
            tv_due = view.findViewById(R.id.tv_due);
            tv_department = view.findViewById(R.id.tv_department);
            chip_overdue = view.findViewById(R.id.chip_overdue);
            action = view.findViewById(R.id.action);
            tv_workorder = view.findViewById(R.id.tv_workorder);
            wo_create_btn = view.findViewById(R.id.wo_create_btn);
            miles_layout = view.findViewById(R.id.miles_layout);
            duration_layout = view.findViewById(R.id.duration_layout);

            tv_workorder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        // getAdapterPosition gives NO_POSITION (-1) while a row is being removed
                        // or not yet laid out, and the listener gets that value as it is.
                        clickListener.onClick(v, getAdapterPosition());
                    }
                }
            });
            wo_create_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (statusClickListener != null) {
                        statusClickListener.onClick(v, getAdapterPosition());
                    }
                }
            });
        }
    }

    public void setClickListener(ItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setStatusClickListener(StatusClickListener clickListener) {
        this.statusClickListener = clickListener;
    }

    public interface ItemClickListener {
        void onClick(View view, int position);
    }

    public interface StatusClickListener {
        void onClick(View view, int position);
    }

    /**
     * Puts the full list back on show without notifying, so a notify call is needed before the
     * rows change. Calling it before filtering makes the next search cover the whole list again.
     */
    public void resetData() {
        scheduleList = scheduleListFilter;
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
            FilterResults oReturn = new FilterResults();
            // A non-empty query keeps each schedule whose id, title, vehicle number, vehicle name,
            // task list, section or department contains it, ignoring case. The else-if chain adds
            // each match only once. The search runs over scheduleList, the list shown now, so a
            // second query narrows the previous result unless resetData or an empty query comes
            // between them.
            if (constraint != null && constraint.length() != 0) {
                List<Amrit_Schedule> results = new ArrayList<>();
                for (Amrit_Schedule chr : scheduleList) {
                    if (chr.getSchedule_id().toUpperCase().contains(constraint.toString().toUpperCase())) {
                        results.add(chr);
                    } else if (chr.getSchedule_title().toUpperCase().contains(constraint.toString().toUpperCase())) {
                        results.add(chr);
                    } else if (chr.getVehicle_number().toUpperCase().contains(constraint.toString().toUpperCase())) {
                        results.add(chr);
                    } else if (chr.getVehicle_name().toUpperCase().contains(constraint.toString().toUpperCase())) {
                        results.add(chr);
                    } else if (chr.getTask_list().toUpperCase().contains(constraint.toString().toUpperCase())) {
                        results.add(chr);
                    } else if (chr.getSection_id() != null && chr.getSection_id().toUpperCase().contains(constraint.toString().toUpperCase())) {
                        results.add(chr);
                    } else if (chr.getDepartment() != null && chr.getDepartment().toUpperCase().contains(constraint.toString().toUpperCase())) {
                        results.add(chr);
                    }
                }
                oReturn.values = results;
                oReturn.count = results.size();
            } else {
                // A null or empty query returns the full list object itself, so add, remove and
                // update afterwards treat the adapter as unfiltered again.
                oReturn.values = scheduleListFilter;
                oReturn.count = scheduleListFilter.size();
            }
            return oReturn;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Both branches do the same thing: the match list, even when empty, replaces the shown
            // list, and every row is bound again.
            if (results.count == 0) {
                scheduleList = (List<Amrit_Schedule>) results.values;
                notifyDataSetChanged();
            } else {
                scheduleList = (List<Amrit_Schedule>) results.values;
                notifyDataSetChanged();
            }
        }
    }
}
