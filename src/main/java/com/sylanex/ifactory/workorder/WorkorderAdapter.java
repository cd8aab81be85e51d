/*
 * Binds work orders into RecyclerView rows and narrows them by a text search. woModelList is the
 * list shown and woModelListFilter is the full set that the search scans. Both start as the same
 * list object. While a search result is shown, addItem, removeItem and updateItem edit both lists.
 * In each row, bind derives the status chip, priority icon, overdue chip and not-uploaded icon
 * from the order's string fields. Row taps reach one of two listeners depending on the source
 * mode.
 */
package com.sylanex.ifactory.workorder;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.chip.Chip;
import com.sylanex.ifactory.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class WorkorderAdapter extends RecyclerView.Adapter<WorkorderAdapter.MyViewHolder> implements Filterable {
    private ItemClickListener clickListener;
    private StatusClickListener statusClickListener;
    private List<Amrit_Workorder> woModelList;
    private List<Amrit_Workorder> woModelListFilter;
    private Context mContext;
    /**
     * Entries in status and status_color are looked up by the numeric work order status. Each
     * array needs an entry for every status value that can occur.
     */
    private String[] status, priority;
    private int[] status_color;
    /**
     * The source mode sets the row's behaviour: 2 hides the date and sends row taps to
     * clickListener, 3 shows the completion date, and any other value shows the due date.
     */
    private int source;
    /**
     * The filter is built on the first getFilter call and the same instance is reused afterwards.
     */
    private Filter oFilter;

    public interface ItemClickListener {
        void onClick(View view, int position);
    }

    public interface StatusClickListener {
        void onClick(View view, int position);
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView tv_vehicle, tv_assign, tv_date, tv_title, tv_wo_number, tv_department;
        ImageView action;
        ImageView img_priority, cloud;
        Chip chip_status, chip_overdue;

        MyViewHolder(View view) {
            super(view);
            tv_vehicle = view.findViewById(R.id.tv_vehicle);
            tv_date = view.findViewById(R.id.tv_date);
            tv_assign = view.findViewById(R.id.tv_assign);
            tv_title = view.findViewById(R.id.tv_title);
            tv_wo_number = view.findViewById(R.id.tv_wo_number);
            tv_department = view.findViewById(R.id.tv_department);
            img_priority = view.findViewById(R.id.img_priority);
            chip_status = view.findViewById(R.id.chip_status);
            chip_overdue = view.findViewById(R.id.chip_overdue);
            cloud = view.findViewById(R.id.cloud);
            action = view.findViewById(R.id.action);

            // In mode 2 the action icon becomes a checkbox and whole-row taps go to clickListener.
            // In other modes, row taps go to statusClickListener. In every mode, taps on the
            // action icon itself go to clickListener.
            if (source == 2) {
                action.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_checkbox_select));
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // getAdapterPosition returns -1 (NO_POSITION) for a tap during a pending
                        // layout change. The listener receives that value as is.
                        if (clickListener != null)
                            clickListener.onClick(v, getAdapterPosition());
                    }
                });
            } else {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (statusClickListener != null)
                            statusClickListener.onClick(v, getAdapterPosition());
                    }
                });
            }
            action.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null)
                        clickListener.onClick(v, getAdapterPosition());
                }
            });
        }
    }

    public WorkorderAdapter(Context mContext, List<Amrit_Workorder> woModelList, int source) {
        this.woModelList = woModelList;
        // The same list object is stored in both fields. Until a search publishes a different
        // list, the identity checks in the edit methods are false and only one list is touched.
        this.woModelListFilter = woModelList;
        this.mContext = mContext;
        this.source = source;
        status = mContext.getResources().getStringArray(R.array.wo_status);
        status_color = this.mContext.getResources().getIntArray(R.array.colorArray_lite);
        priority = this.mContext.getResources().getStringArray(R.array.priority);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.wo_history_row, parent, false);
        return new MyViewHolder(itemView);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        Amrit_Workorder woItem = woModelList.get(position);
        // A status that is missing or not numeric falls back to 0, the first entry of the status
        // and colour arrays.
        int status_id = 0;
        try {
            status_id = Integer.parseInt(woItem.getWo_status());
        } catch (Exception e) {
        }
        String assigned_names = woItem.getAssigned_name();
        if (assigned_names != null)
            assigned_names = assigned_names.replace("^", ", ");

        holder.tv_vehicle.setText(woItem.getVehicle_number() + " - " + woItem.getVehicle_name());
        holder.tv_assign.setText(assigned_names);
        holder.tv_title.setText(woItem.getWo_title());
        holder.tv_wo_number.setText(woItem.getWo_number());

        // Without a department, the text view is cleared so a recycled holder shows nothing.
        if (woItem.getDepartment() != null)
            holder.tv_department.setText(" : " + woItem.getDepartment());
        else
            holder.tv_department.setText("");

        String due_date = woItem.getDue_date();
        if (source == 2) {
            holder.tv_date.setVisibility(View.GONE);
        } else if (source == 3) {
            // In mode 3 the text reads as the completed and on strings followed by the completion
            // date.
            holder.tv_date.setText(mContext.getString(R.string.completed) + " " + mContext.getString(R.string.on) + " " + woItem.getCompletion_date());
        } else {
            holder.tv_date.setText(mContext.getString(R.string.due_by) + " " + due_date);
        }


        // Status "4" never shows the overdue chip. This call expects the status to be non-null.
        if (woItem.getWo_status().equals("4")) {
            holder.chip_overdue.setVisibility(View.GONE);
        } else if (due_date != null && !due_date.equals("")) {
            // The current time is formatted and parsed back in the due-date pattern, which drops
            // seconds. For example, a due time of 09:30 AM is not overdue at 09:30:45, because now
            // becomes 09:30 and compareTo returns 0.
            Calendar calendar = Calendar.getInstance();
            SimpleDateFormat dueFormat = new SimpleDateFormat("dd-MMM-yyyy hh:mm a", Locale.ENGLISH);
            String date_time = dueFormat.format(calendar.getTime());
            Date date_now = null;
            Date date_due = null;
            try {
                date_now = dueFormat.parse(date_time);
                date_due = dueFormat.parse(woItem.getDue_date());
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // If the due date does not parse, date_due stays null and the chip is hidden.
            if (date_due != null && date_now.compareTo(date_due) > 0) {
                holder.chip_overdue.setVisibility(View.VISIBLE);
            } else {
                holder.chip_overdue.setVisibility(View.GONE);
            }
        } else {
            holder.chip_overdue.setVisibility(View.GONE);
        }

        String priority = woItem.getWo_priority();
        // Priorities "1" to "4" map to green, yellow, light red and red icons. Any other value
        // sets no icon, so the holder keeps whatever icon it showed before.
        if (priority.equals("1")) {
            holder.img_priority.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_priority_green));

        } else if (priority.equals("2")) {
            holder.img_priority.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_priority_yellow));

        } else if (priority.equals("3")) {
            holder.img_priority.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_priority_red_lite));

        } else if (priority.equals("4")) {
            holder.img_priority.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_priority_red));

        }

        holder.chip_status.setText(status[status_id]);
        // Status text and chip colour share the same index, so both arrays must be at least as
        // long as the highest status plus one.
        holder.chip_status.setChipBackgroundColor(ColorStateList.valueOf(status_color[status_id]));

        // Concatenating with an empty string turns the value into text. Only the text "0" shows
        // the cloud-off icon; a null becomes "null" and hides it.
        String uploaded = woItem.getUploaded() + "";
        if (uploaded.equals("0")) {
            holder.cloud.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_file_cloud_off));
            holder.cloud.setVisibility(View.VISIBLE);
        } else {
            holder.cloud.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return woModelList.size();
    }

    public void removeItem(int position) {
        // The position refers to the displayed list. The same object is then removed from the full
        // list, by equals, when the two lists differ.
        Amrit_Workorder removed_ = woModelList.remove(position);
        if (woModelList != woModelListFilter) {
            woModelListFilter.remove(removed_);
        }
        notifyItemRemoved(position);
    }

    public void addItem(Amrit_Workorder workorder) {
        woModelList.add(workorder);
        if (woModelList != woModelListFilter) {
            // A new order is added to the shown list even if it does not match the current search
            // text.
            woModelListFilter.add(workorder);
        }
        notifyDataSetChanged();
    }

    public void updateItem(int position, Amrit_Workorder workorder) {
        Amrit_Workorder old_ = woModelList.set(position, workorder);
        if (woModelList != woModelListFilter) {
            // The replaced order is looked up in the full list with indexOf. If it is not found
            // there, only the shown list changes.
            int index_ = woModelListFilter.indexOf(old_);
            if (index_ >= 0) {
                woModelListFilter.set(index_, workorder);
            }
        }
        // The new order is passed as the change payload for this position.
        notifyItemChanged(position, workorder);
    }

    public Amrit_Workorder getItem(int i) {
        return woModelList.get(i);
    }

    public void setClickListener(ItemClickListener itemClickListener) {
        this.clickListener = itemClickListener;
    }

    public void setStatusClickListener(StatusClickListener itemClickListener) {
        this.statusClickListener = itemClickListener;
    }

    public void resetData() {
        // The shown list is pointed back at the full set without any notify call, so the caller
        // must refresh the view.
        this.woModelList = this.woModelListFilter;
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
        protected Filter.FilterResults performFiltering(CharSequence constraint) {
            // Filter runs this method off the main thread and hands the result to publishResults.
            // An order is added at most once, on its first matching field.
            FilterResults oReturn = new FilterResults();
            if (constraint != null && constraint.length() != 0) {
                List<Amrit_Workorder> mList = new ArrayList<>();
                for (Amrit_Workorder wo : woModelListFilter) {
                    // Matching is a case-insensitive substring test; for example, "ab" matches the
                    // order number "WO-AB12". The order number, vehicle number, status and
                    // priority are read without null checks, so each must be non-null.
                    if (wo.getWo_number().toUpperCase().contains(constraint.toString().toUpperCase()))// wo number
                        mList.add(wo);
                    else if (wo.getVehicle_number().toUpperCase().contains(constraint.toString().toUpperCase()))// wo vehicle
                        mList.add(wo);
                    else if (wo.getVehicle_name() != null && wo.getVehicle_name().toUpperCase().contains(constraint.toString().toUpperCase()))// wo vehicle name
                        mList.add(wo);
                    else if (wo.getWo_status().toUpperCase().contains(constraint.toString().toUpperCase()))// wo status
                        mList.add(wo);
                    else if (wo.getWo_priority().toUpperCase().contains(constraint.toString().toUpperCase()))// wo priority
                        mList.add(wo);
                    else if (wo.getAssigned_id() != null && wo.getAssigned_id().toUpperCase().contains(constraint.toString().toUpperCase()))// wo assigned id
                        mList.add(wo);
                    else if (wo.getAssigned_name() != null && wo.getAssigned_name().toUpperCase().contains(constraint.toString().toUpperCase()))// wo assigned name
                        mList.add(wo);
                    else if (wo.getDepartment() != null && wo.getDepartment().toUpperCase().contains(constraint.toString().toUpperCase()))// wo department
                        mList.add(wo);
                }
                oReturn.values = mList;
                oReturn.count = mList.size();
            } else {
                // An empty or null search returns the full list object itself. After publishing,
                // both fields hold the same list again.
                oReturn.values = woModelListFilter;
                oReturn.count = woModelListFilter.size();
            }
            return oReturn;
        }

        @Override
        protected void publishResults(CharSequence arg0, FilterResults arg1) {
            // Both branches do the same thing, so a search with no hits shows an empty list and
            // the whole view is refreshed either way.
            if (arg1.count == 0) {
                woModelList = (List<Amrit_Workorder>) arg1.values;
                notifyDataSetChanged();
            } else {
                woModelList = (List<Amrit_Workorder>) arg1.values;
                notifyDataSetChanged();
            }
        }
    }
}
