/*
 * Binds lubrication schedules to rows of a RecyclerView list and filters them by a search text.
 * The adapter keeps two lists: scheduleList is what the rows show, and scheduleListFilter is the
 * full set that each search starts from. The two are the same object until a filter publishes a
 * narrower list. For open schedules, onBindViewHolder works out from the meter reading and the
 * dates whether the service is overdue, due soon or still ahead. It colours the row text and a
 * status chip to match. The Request Lube button reports its row position through
 * StatusClickListener.
 */
package com.sylanex.ifactory.lube.schedule;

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

public class LubeScheduleAdapter extends RecyclerView.Adapter<LubeScheduleAdapter.MyViewHolder> implements Filterable {
    /**
     * scheduleList feeds getItemCount, getItem and binding; scheduleListFilter is the full set.
     * The add, remove and update methods test whether the two are the same object to decide if the
     * full list needs the same change.
     */
    private List<Amrit_Lube_Schedule> scheduleList, scheduleListFilter;
    private ItemClickListener clickListener;
    private StatusClickListener statusClickListener;
    private Context mContext;
    private Filter oFilter;
    /**
     * A value of 2 puts every row in the completed layout; any other value shows the live due
     * status.
     */
    private int src = 0;

    /**
     * The given list is held by reference, so both fields start as that same object.
     */
    public LubeScheduleAdapter(Context context, List<Amrit_Lube_Schedule> scheduleList, int src) {
        this.scheduleList = scheduleList;
        this.scheduleListFilter = scheduleList;
        this.src = src;
        this.mContext = context;
    }

    /**
     * position indexes the displayed list. The replaced element is then found in the full list
     * with indexOf, which uses equals, and replaced there too. If it is not found there, only the
     * displayed list changes.
     */
    public void updateItem(int position, Amrit_Lube_Schedule schedule) {
        Amrit_Lube_Schedule old = scheduleList.set(position, schedule);
        if (scheduleListFilter != scheduleList) {
            int index = scheduleListFilter.indexOf(old);
            if (index >= 0) {
                scheduleListFilter.set(index, schedule);
            }
        }
        notifyItemChanged(position, schedule);
    }

    /**
     * Holds the row views, which are looked up once per inflated row. It also sets the fixed label
     * texts and the button listener, so onBindViewHolder only fills in per-schedule values.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView tv_schedule_id, tv_title, tv_cycle_count, tv_vehicle_number, tv_at_miles, tv_miles_ago, tv_on_date, tv_days_ago, tv_due, tv_workorder;
        Chip chip_overdue;
        ImageView action;
        MaterialButton wo_create_btn;
        LinearLayout miles_layout, duration_layout;

        MyViewHolder(@NonNull View itemView) {
            super(itemView);
            tv_schedule_id = itemView.findViewById(R.id.tv_schedule_id);
            tv_title = itemView.findViewById(R.id.tv_title);
            tv_cycle_count = itemView.findViewById(R.id.tv_cycle_count);
            tv_vehicle_number = itemView.findViewById(R.id.tv_vehicle_number);
            tv_at_miles = itemView.findViewById(R.id.tv_at_miles);
            tv_miles_ago = itemView.findViewById(R.id.tv_miles_ago);
            tv_on_date = itemView.findViewById(R.id.tv_on_date);
            tv_days_ago = itemView.findViewById(R.id.tv_days_ago);
            tv_due = itemView.findViewById(R.id.tv_due);
            chip_overdue = itemView.findViewById(R.id.chip_overdue);
            action = itemView.findViewById(R.id.action);
            tv_workorder = itemView.findViewById(R.id.tv_workorder);
            wo_create_btn = itemView.findViewById(R.id.wo_create_btn);
            TextView lv1 = itemView.findViewById(R.id.lv1);
            lv1.setText("Lube Log");
            wo_create_btn.setText("Request Lube");
            miles_layout = itemView.findViewById(R.id.miles_layout);
            duration_layout = itemView.findViewById(R.id.duration_layout);

            // getAdapterPosition is read at click time, not at bind time, so it follows later
            // inserts and removals. It can be RecyclerView.NO_POSITION while the row is not laid
            // out.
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

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.schedule_row, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder holder, final int position) {
        final Amrit_Lube_Schedule schedule = scheduleList.get(position);
        holder.tv_schedule_id.setText(schedule.getSchedule_id());
        holder.tv_title.setText(schedule.getSchedule_title());
        holder.tv_cycle_count.setText(" - " + schedule.getCycle_count());
        holder.tv_vehicle_number.setText(schedule.getVehicle_number() + " - " + schedule.getVehicle_name());

        String last_service_reading = schedule.getLast_service_reading();
        String last_service_date = schedule.getLast_service_date();
        String status = schedule.getStatus();
        String lube_log = schedule.getLube_log();
        // Falls back to "miles" when the vehicle has no meter unit. Otherwise the stored unit is
        // lower-cased for the row text.
        String meterUnit = "miles";
        if (schedule.getVehicle_meter_unit() != null) {
            meterUnit = schedule.getVehicle_meter_unit().toLowerCase();
        }
        // Completed rows show where, when and by whom the service was done, with no due status.
        // The ago/to-go texts, the overdue chip and the request button are hidden.
        if (src == 2) { //completed
            holder.chip_overdue.setVisibility(View.GONE);

            String completion_mile = schedule.getCompletion_mile();
            String completion_date = schedule.getCompletion_date();
            String completion_by = schedule.getCompletion_by();

            holder.tv_due.setText(R.string.completed);
            holder.tv_at_miles.setText(mContext.getString(R.string.at) + " " + completion_mile + " " + meterUnit);
            holder.tv_on_date.setText(mContext.getString(R.string.on_small) + " " + completion_date + " " + mContext.getString(R.string.by) + " " + completion_by);

            holder.tv_miles_ago.setVisibility(View.GONE);
            holder.tv_days_ago.setVisibility(View.GONE);

            holder.wo_create_btn.setVisibility(View.GONE);
            holder.tv_workorder.setText(lube_log);
            holder.tv_workorder.setVisibility(View.VISIBLE);
        } else {
            // A row that already has a lube log shows it in place of the Request Lube button. An
            // empty or null log shows the button and clears the text, so a recycled view keeps no
            // old log.
            if (lube_log != null && !lube_log.equals("")) {
                holder.tv_workorder.setText(lube_log);
                holder.tv_workorder.setVisibility(View.VISIBLE);
                holder.wo_create_btn.setVisibility(View.GONE);
            } else {
                holder.tv_workorder.setText("");
                holder.tv_workorder.setVisibility(View.GONE);
                holder.wo_create_btn.setVisibility(View.VISIBLE);
            }
            // The meter and date checks below only set these flags. The chip at the end reads
            // them, so a red result from either check wins over a yellow one.
            int notification_flag = 0, notification_flag_date = 0;
            int flag_meter = 0, flag_date = 0;

            String repeat_type = schedule.getRepeat_type();
            String interval_type = schedule.getInterval_type();
            // Interval type "1" uses the meter only, "2" uses time only and "3" uses both. Each
            // section shows its own layout and hides the other when unused.
            if (interval_type.equals("1") || interval_type.equals("3")) {
                holder.miles_layout.setVisibility(View.VISIBLE);

                //current meter reading
                VehicleDB vehicleDB = new VehicleDB(mContext);
                float current_meter = 0.0f;
                // The vehicle is looked up by its number. The first match gives the odometer, and
                // with no match current_meter stays 0, so the reading is counted from zero.
                List<Amrit_Asset> vehicleList = vehicleDB.getVehicleFromSerial(schedule.getVehicle_number());
                if (vehicleList.size() > 0) {
                    current_meter = Float.parseFloat(vehicleList.get(0).getOdometer());
                }

                //final reading
                float target_reading = Float.parseFloat(schedule.getInterval_reading());
                // For repeat type "1" the interval counts from the last service. Example: interval
                // 5000 with last reading 10000 gives a target of 15000. Any other repeat type
                // takes interval_reading as the absolute target.
                if (repeat_type.equals("1")) {
                    target_reading = target_reading + Float.parseFloat(last_service_reading);
                }
                // This is negative once the target has passed. The due branch flips the sign to
                // show distance already travelled.
                float reading_left = target_reading - current_meter;

                holder.tv_at_miles.setText(mContext.getString(R.string.at) + " " + Math.round(target_reading) + " " + meterUnit);
                // The warning band starts notify_reading below the target. Example: target 15000
                // and notify 500 give 14500, so an odometer of 14600 shows yellow "to go". This
                // value is parsed as a decimal, like the other readings.
                float notify_reading_left = target_reading - Float.parseFloat(schedule.getNotify_reading());
                // Equality counts as due. Example: target 15000 with odometer 15200 gives
                // reading_left -200, shown in red as "200 miles ago". An odometer of exactly 15000
                // shows "0 miles ago".
                if (target_reading <= current_meter) { //service due
                    flag_meter = 1;
                    holder.tv_miles_ago.setTextColor(mContext.getResources().getColor(R.color.red));
                    holder.tv_miles_ago.setText(Math.round(reading_left * -1) + " " + meterUnit + " " + mContext.getString(R.string.ago));
                } else if (notify_reading_left <= current_meter) { //should notify yellow
                    notification_flag = 1;
                    holder.tv_miles_ago.setTextColor(mContext.getResources().getColor(R.color.yellow_dark));
                    holder.tv_miles_ago.setText(Math.round(reading_left) + " " + meterUnit + " " + mContext.getString(R.string.to_go));
                } else {
                    holder.tv_miles_ago.setTextColor(mContext.getResources().getColor(R.color.black));
                    holder.tv_miles_ago.setText(Math.round(reading_left) + " " + meterUnit + " " + mContext.getString(R.string.to_go));
                }


            } else {
                holder.miles_layout.setVisibility(View.GONE);
            }

            if (interval_type.equals("2") || interval_type.equals("3")) {
                holder.duration_layout.setVisibility(View.VISIBLE);

                // The pattern's MMM month abbreviations are read and written with Locale.ENGLISH.
                // Stored dates therefore parse the same on any device language.
                SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH);
                Calendar c = Calendar.getInstance();
                Date current_date, date_on;
                // Cleared first, so a schedule whose dates or notify duration fail to parse shows
                // no dates rather than those of the row this view showed before.
                holder.tv_on_date.setText("");
                holder.tv_days_ago.setText("");
                try {
                    // Formatting and re-parsing today drops the time of day and leaves midnight.
                    // The difference to the due date, also at midnight, is then a whole number of
                    // days.
                    current_date = sdf.parse(sdf.format(c.getTime()));

                    if (repeat_type.equals("1")) {
                        int interval_duration = Integer.parseInt(schedule.getInterval_duration());

                        // Months are counted as 30 days and years as 365, not as calendar months
                        // or years. Example: 2 weeks adds 14 days and 3 months adds 90 days to the
                        // last service date.
                        String duration_unit = schedule.getDuration_unit(); //1:Day, 2:Week, 3:Month, 4:Year

                        c.setTime(sdf.parse(last_service_date));
                        if (duration_unit.equals("1")) {
                            c.add(Calendar.DATE, interval_duration);
                        } else if (duration_unit.equals("2")) {
                            c.add(Calendar.DATE, interval_duration * 7);
                        } else if (duration_unit.equals("3")) {
                            c.add(Calendar.DATE, interval_duration * 30);
                        } else if (duration_unit.equals("4")) {
                            c.add(Calendar.DATE, interval_duration * 365);
                        }

                        date_on = c.getTime(); // date to render
                    } else {
                        // Schedules that do not repeat carry a fixed due date instead of an
                        // interval.
                        date_on = sdf.parse(schedule.getOn_date());
                    }

                    String formattedDate = sdf.format(date_on);
                    holder.tv_on_date.setText(mContext.getString(R.string.on_small) + " " + formattedDate);


                    //diff is negative for overdue, positive for due
                    long diff = date_on.getTime() - current_date.getTime();
                    // Positive means days still ahead, zero means due today and negative means
                    // days past.
                    long days_left = TimeUnit.MILLISECONDS.toDays(diff);


                    // Unit "2" counts weeks and "3" counts 30-day months. Any other unit leaves
                    // the number as days. Example: 1 week gives 7, so a due date 5 days ahead
                    // turns yellow.
                    int notify_duration = Integer.parseInt(schedule.getNotify_duration());
                    String notify_duration_unit = schedule.getNotify_duration_unit();
                    if (notify_duration_unit.equals("2")) {
                        notify_duration = notify_duration * 7;
                    } else if (notify_duration_unit.equals("3")) {
                        notify_duration = notify_duration * 30;
                    }

                    // A due date of today counts as overdue and shows "0 days ago" in red.
                    if (days_left <= 0) { //passed due_date: overdue
                        flag_date = 1;
                        holder.tv_days_ago.setText((days_left * -1) + " " + mContext.getString(R.string.days_ago));
                        holder.tv_days_ago.setTextColor(mContext.getResources().getColor(R.color.red));
                    } else if (days_left - notify_duration <= 0) { //lesser than notification_date
                        notification_flag_date = 1;
                        holder.tv_days_ago.setText(days_left + " " + mContext.getString(R.string.days_to_go));
                        holder.tv_days_ago.setTextColor(mContext.getResources().getColor(R.color.yellow_dark));
                    } else {
                        holder.tv_days_ago.setText(days_left + " "  + mContext.getString(R.string.days_to_go));
                        holder.tv_days_ago.setTextColor(mContext.getResources().getColor(R.color.black));
                    }

                } catch (Exception e) {
                }
            } else {
                holder.duration_layout.setVisibility(View.GONE);
            }

            // Only status "1" gets a computed chip. Any other status shows the inactive chip
            // whatever the meter or date checks found.
            if (status.equals("1")) { //active
                if (flag_meter > 0 || flag_date > 0) { //overdue
                    holder.chip_overdue.setText(R.string.overdue);
                    holder.chip_overdue.setChipBackgroundColor(ColorStateList.valueOf(mContext.getResources().getColor(R.color.red_lite)));
                    holder.chip_overdue.setVisibility(View.VISIBLE);
                } else if (notification_flag > 0 || notification_flag_date > 0) { //notification
                    holder.chip_overdue.setText(R.string.due_soon);
                    holder.chip_overdue.setChipBackgroundColor(ColorStateList.valueOf(mContext.getResources().getColor(R.color.yellow_dark)));
                    holder.chip_overdue.setVisibility(View.VISIBLE);
                } else {
                    holder.chip_overdue.setVisibility(View.GONE);
                }
            } else { //inactive
                holder.chip_overdue.setText(R.string.inactive);
                holder.chip_overdue.setChipBackgroundColor(ColorStateList.valueOf(mContext.getResources().getColor(R.color.blue_lite)));
                holder.chip_overdue.setVisibility(View.VISIBLE);
            }

        }



    }

    @Override
    public int getItemCount() {
        // Counts the displayed list, so after a search only the matching rows exist for the
        // RecyclerView.
        return scheduleList.size();
    }

    /**
     * The item is removed from the displayed list and, after a filter, from the unfiltered list
     * too.
     */
    public void removeItem(int position) {
        // The element removed from the displayed list is then removed from the full list by
        // equals. This keeps the two lists consistent after a search.
        Amrit_Lube_Schedule removed = scheduleList.remove(position);
        if (scheduleListFilter != scheduleList) {
            scheduleListFilter.remove(removed);
        }
        // position is the index in the displayed list, which is also the adapter position the
        // RecyclerView knows.
        notifyItemRemoved(position);
    }

    /**
     * The item goes into the displayed list and, after a filter, into the unfiltered list too.
     */
    public void addItem(Amrit_Lube_Schedule schedule) {
        scheduleList.add(schedule);
        if (scheduleListFilter != scheduleList) {
            scheduleListFilter.add(schedule);
        }
        // A full refresh is used because the new element's index in the displayed list is not
        // passed to a ranged notify call.
        notifyDataSetChanged();
    }

    /**
     * Indexes the displayed list, so a position from a click or bind maps to the filtered row.
     */
    public Amrit_Lube_Schedule getItem(int position) {
        return scheduleList.get(position);
    }

    public void setClickListener(ItemClickListener itemClickListener) {
        this.clickListener = itemClickListener;
    }

    public void setStatusClickListener(StatusClickListener itemClickListener) {
        this.statusClickListener = itemClickListener;
    }

    /**
     * Points the displayed list back at the full list, making the two the same object again. No
     * notify call is made here, so the rows change only when the caller refreshes the adapter.
     */
    public void resetData() {
        scheduleList = scheduleListFilter;
    }

    //// Search filter start
    @Override
    public Filter getFilter() {
        // One filter instance is created on first use and then returned for every call.
        if (oFilter == null) {
            oFilter = new seaerchFilter();
        }
        return oFilter;
    }

    //Custom Filter class
    private class seaerchFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults filterResults = new FilterResults();
            // A null constraint and a zero-length constraint both fall through to the full list.
            if (constraint != null && constraint.length() != 0) {
                List<Amrit_Lube_Schedule> tempList = new ArrayList<>();
                // Filtering runs over the full list, so each query is matched afresh. An empty
                // query restores the full list. The getters
                // must not return null here, or the filter thread throws.
                for (Amrit_Lube_Schedule schedule : scheduleListFilter) {
                    // Matching ignores case and looks for the text anywhere in the schedule id,
                    // vehicle number, vehicle name or task type. The else-if chain adds a schedule
                    // at most once even when several fields match.
                    if (schedule.getSchedule_id().toUpperCase().contains(constraint.toString().toUpperCase())) {
                        tempList.add(schedule);
                    } else if (schedule.getVehicle_number().toUpperCase().contains(constraint.toString().toUpperCase())) {
                        tempList.add(schedule);
                    } else if (schedule.getVehicle_name().toUpperCase().contains(constraint.toString().toUpperCase())) {
                        tempList.add(schedule);
                    } else if (schedule.getTask_type().toUpperCase().contains(constraint.toString().toUpperCase())) {
                        tempList.add(schedule);
                    }
                }
                filterResults.values = tempList;
                filterResults.count = tempList.size();
            } else {
                filterResults.values = scheduleListFilter;
                filterResults.count = scheduleListFilter.size();
            }

            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Both branches do the same thing: the published list, empty or not, becomes the
            // displayed list and every row is redrawn.
            if (results.count == 0) {
                scheduleList = (List<Amrit_Lube_Schedule>) results.values;
                notifyDataSetChanged();
            } else {
                scheduleList = (List<Amrit_Lube_Schedule>) results.values;
                notifyDataSetChanged();
            }
        }
    }

    public interface ItemClickListener {
        void onClick(View view, int position);
    }

    /**
     * Receives clicks on a row's Request Lube button together with that row's adapter position.
     */
    public interface StatusClickListener {
        void onClick(View view, int position);
    }

}
