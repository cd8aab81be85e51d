/*
 * Shows inspection records as rows of the report_row layout and lets them be searched. Two list
 * fields hold the state: inspectionListFilter keeps the full list given to the constructor, while
 * inspectionList is what getItemCount, getItem and binding read. The filter swaps inspectionList
 * for its result list, and resetData points it back. Binding derives a fault count from
 * caret-separated repair and replace fields, and loads the linked tasks from TaskDB to count fixed
 * and not-fixed ones. Taps on a row or its action icon go to the item listener and taps on the
 * work order text go to the status listener, each with the adapter position.
 */
package com.sylanex.ifactory.inspection;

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

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.chip.Chip;
import com.sylanex.ifactory.R;
import com.sylanex.ifactory.database.wo_database.TaskDB;
import com.sylanex.ifactory.workorder.task.Amrit_Task;

import java.util.ArrayList;
import java.util.List;

public class InspectionAdapter extends RecyclerView.Adapter<InspectionAdapter.MyViewHolder> implements Filterable {
    /**
     * Rows currently shown. After a search this is the filter's result list; otherwise it is the
     * same object as inspectionListFilter.
     */
    private List<Amrit_Inspection> inspectionList;
    /**
     * Full list that every search runs against; removeItem keeps it in step with the shown list.
     */
    private List<Amrit_Inspection> inspectionListFilter;
    private ItemClickListener clickListener;
    private StatusClickListener statusClickListener;
    private Filter oFilter;
    /**
     * Screen mode read by each view holder when it is built; the value 2 switches the action icon
     * to a checkbox drawable.
     */
    private int source;
    private Context mContext;


    /**
     * Inner rather than static, so its listeners read the adapter's listener fields at click time,
     * and a listener set after rows exist still receives clicks.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView tv_vehicle;
        public TextView tv_date;
        public TextView tv_inspector;
        public TextView tv_workorder;
        public TextView tv_report_number;
        public TextView tv_department;
        public TextView tv_action_taken;
        public TextView fault_count;
        public TextView fixed_count;
        public TextView not_fixed_count;
        public LinearLayout action_layout;
        public LinearLayout workorder_ly;
        public Chip chip_action;
        public Chip chip_breakdown;
        private ImageView action;
        private ImageView cloud;

        MyViewHolder(View view) {
            super(view);
            tv_vehicle = view.findViewById(R.id.tv_vehicle);
            tv_date = view.findViewById(R.id.tv_date);
            tv_inspector = view.findViewById(R.id.tv_inspector);
            tv_report_number = view.findViewById(R.id.tv_report_number);
            tv_workorder = view.findViewById(R.id.tv_workorder);
            workorder_ly = view.findViewById(R.id.workorder_ly);
            tv_department = view.findViewById(R.id.tv_department);
            tv_action_taken = view.findViewById(R.id.tv_action_taken);
            action_layout = view.findViewById(R.id.action_layout);
            chip_action = view.findViewById(R.id.chip_action);
            chip_breakdown = view.findViewById(R.id.chip_breakdown);
            cloud = view.findViewById(R.id.cloud);
            fault_count = view.findViewById(R.id.fault_count);
            fixed_count = view.findViewById(R.id.fixed_count);
            not_fixed_count = view.findViewById(R.id.not_fixed_count);
            action = view.findViewById(R.id.action);
            // In source mode 2 the row's action icon is drawn as a selectable checkbox.
            if (source == 2) {
                action.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_checkbox_select));
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // send selected inspection in callback
                        if (clickListener != null) {
                            clickListener.onClick(v, getAdapterPosition());
                        }
                    }
                });
            }
            // The icon and the whole row report to the same item listener; the view argument lets
            // the receiver tell which one was tapped.
            action.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // send selected inspection in callback
                    if (clickListener != null) {
                        clickListener.onClick(v, getAdapterPosition());
                    }
                }
            });
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // send selected inspection in callback
                    if (clickListener != null) {
                        clickListener.onClick(v, getAdapterPosition());
                    }
                }
            });

            // Work order taps go to the separate status listener rather than the item listener.
            tv_workorder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (statusClickListener != null) {
                        statusClickListener.onClick(v, getAdapterPosition());
                    }
                }
            });

        }
    }


    /**
     * Both fields start as the same list object the caller passed, so removals through this
     * adapter also change the caller's list.
     */
    public InspectionAdapter(Context mContext, List<Amrit_Inspection> inspectionList, int source) {
        this.inspectionList = inspectionList;
        inspectionListFilter = inspectionList;
        this.source = source;
        this.mContext = mContext;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the row itself.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.report_row, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // Reads the shown list, so positions refer to filtered rows while a search is active.
        Amrit_Inspection inspection = inspectionList.get(position);

        holder.tv_vehicle.setText(inspection.getVehicle_number() + " - " + inspection.getVehicleName());
        // Concatenating with an empty string turns a null value into the text "null" instead of
        // throwing.
        holder.tv_date.setText("" + inspection.getInspection_date());
        holder.tv_inspector.setText("" + inspection.getInspector());
        holder.tv_report_number.setText("" + inspection.getReport_number());
        holder.tv_department.setText("" + inspection.getDepartment());

        // A null or empty work order hides the whole work order row. Otherwise each "^" separator
        // becomes a comma, so "WO1^WO2" shows as "WO1, WO2"; String.replace treats the caret
        // literally.
        if (inspection.getWorkorder() != null && !inspection.getWorkorder().equals("")) {
            holder.workorder_ly.setVisibility(View.VISIBLE);
            String workorder = inspection.getWorkorder().replace("^", ", ");
            holder.tv_workorder.setText(workorder);
        } else {
            holder.workorder_ly.setVisibility(View.GONE);
        }

        String fault = inspection.getRepair();
        String replacement = inspection.getReplace();

        String[] fault_array = new String[0];
        String[] replace_array = new String[0];

        // split takes a regular expression, so the caret must be escaped here, unlike in the
        // replace call above.
        if (fault != null)
            fault_array = fault.split("\\^");

        if (replacement != null)
            replace_array = replacement.split("\\^");

        // Each split field contributes its length minus one, so a field with no "^" counts zero.
        // "a^b^" splits to ["a","b"] and adds 1, while "a^b^c" adds 2. A null field adds zero.
        int fault_count = (fault != null ? fault_array.length - 1 : 0)
                + (replacement != null ? replace_array.length - 1 : 0);
        // With faults, the count is shown in red and both the action layout and the chip appear.
        // With none, a green zero is shown and both are hidden.
        if (fault_count > 0) {
            holder.fault_count.setText("" + fault_count);
            holder.fault_count.setTextColor(ColorStateList.valueOf(mContext.getResources().getColor(R.color.red_lite)));
            holder.action_layout.setVisibility(View.VISIBLE);
            holder.chip_action.setVisibility(View.VISIBLE);
        } else {
            holder.fault_count.setText("0");
            holder.fault_count.setTextColor(ColorStateList.valueOf(mContext.getResources().getColor(R.color.darkgreen)));
            holder.action_layout.setVisibility(View.GONE);
            holder.chip_action.setVisibility(View.GONE);
        }

        // Only the exact string "1" counts as action taken. Null or any other value shows the
        // not-taken chip in red.
        String action = inspection.getCorrective_action();
        if (action != null && action.equals("1")) {
            holder.chip_action.setText(mContext.getString(R.string.taken));
            holder.chip_action.setChipBackgroundColor(ColorStateList.valueOf(mContext.getResources().getColor(R.color.green_lite)));
        } else {
            holder.chip_action.setText(mContext.getString(R.string.not_taken));
            holder.chip_action.setChipBackgroundColor(ColorStateList.valueOf(mContext.getResources().getColor(R.color.red_lite)));
        }


        // Each bind opens a TaskDB and loads the tasks linked to this inspection's id, so the
        // counts reflect the database at the time the row is bound.
        TaskDB taskDB = new TaskDB(mContext);
        List<Amrit_Task> task_List = taskDB.getTaskWOListByInspetion(inspection.getmId());


        // When no tasks are linked to the inspection, the fixed and not-fixed counts are set to
        // zero.
        if (task_List.size() > 0) {
            int fixed_fault_count = 0;
            int not_fixed_fault_count = 0;
            for (int i = 0; i < task_List.size(); i++) {
                Amrit_Task task = task_List.get(i);
                String task_status = task.getTask_status();

                // Status "4" or "7" counts as fixed and every other status as not fixed. For
                // example, three tasks with statuses "4", "2" and "7" give a fixed count of 2 and
                // a not-fixed count of 1.
                if (task_status.equals("4") || task_status.equals("7"))
                    fixed_fault_count++;
                else
                    not_fixed_fault_count++;
            }

            // The counts are shown only when corrective action is "1"; otherwise both read zero
            // even when tasks exist.
            if (inspection.getCorrective_action() != null && inspection.getCorrective_action().equals("1")) {
                holder.fixed_count.setText("" + fixed_fault_count);
                holder.not_fixed_count.setText("" + not_fixed_fault_count);
            } else {
                holder.fixed_count.setText("0");
                holder.not_fixed_count.setText("0");
            }
        } else {
            holder.fixed_count.setText("0");
            holder.not_fixed_count.setText("0");
        }


        // The check works on the string form, so a value of 0 shows the cloud-off icon and
        // anything else, null included, hides it.
        if ((inspection.getUploaded() + "").equals("0")) {
            holder.cloud.setVisibility(View.VISIBLE);
            holder.cloud.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_file_cloud_off));

        } else {
            holder.cloud.setVisibility(View.GONE);
        }

        // Matches only when the stored status equals the breakdown string resource for the current
        // locale.
        if ((inspection.getVehicle_status() + "").equals(mContext.getString(R.string.breakdown))) {
            holder.chip_breakdown.setVisibility(View.VISIBLE);
        } else {
            holder.chip_breakdown.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        // Counts the shown list, so the number shrinks while a search is active.
        return inspectionList.size();
    }


    public void removeItem(int position) {
        // The item is removed from the list currently shown and from the full list.
        Amrit_Inspection removed = inspectionList.remove(position);
        // When no filter is active, both fields are one list, and a second remove would drop
        // another equal item. Otherwise the removed object is dropped from the full list by
        // equals.
        if (inspectionListFilter != inspectionList) {
            inspectionListFilter.remove(removed);
        }
        // notify the item removed by position
        // to perform recycler view delete animations
        // NOTE: don't call notifyDataSetChanged()
        notifyItemRemoved(position);
    }


    /**
     * Adds to the shown list only. When no search is active, that is the same object as the full
     * list, so the item joins the full list too.
     */
    public void addItem(Amrit_Inspection tempAmrit_inspection) {
        inspectionList.add(tempAmrit_inspection);
        notifyDataSetChanged();
    }


    /**
     * The position indexes the shown list, matching the positions passed to the click listeners.
     */
    public Amrit_Inspection getItem(int position) {
        return inspectionList.get(position);
    }


    public void setClickListener(ItemClickListener itemClickListener) {
        this.clickListener = itemClickListener;
    }


    public void setStatusClickListener(StatusClickListener statusClickListener) {
        this.statusClickListener = statusClickListener;
    }


    /**
     * Points the shown list back at the full list without sending any change notification.
     */
    public void resetData() {
        inspectionList = inspectionListFilter;
    }


    /**
     * The position comes from getAdapterPosition and is RecyclerView.NO_POSITION when the row has
     * no current position, such as during removal.
     */
    public interface ItemClickListener {
        void onClick(View view, int position);
    }

    public interface StatusClickListener {
        void onClick(View view, int position);
    }


    @Override
    public Filter getFilter() {
        // One filter instance is made on the first request and reused afterward.
        if (oFilter == null) {
            oFilter = new seaerchFilter();
        }
        return oFilter;
    }

    /**
     * The Filter base class runs performFiltering off the main thread and then publishResults on
     * it.
     */
    private class seaerchFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults filterResults = new FilterResults();
            // A null or empty query returns the full list object itself, which makes both fields
            // one list again.
            if (constraint != null && constraint.length() != 0) {
                // Matching is a case-insensitive substring test across report number, vehicle name
                // and number, status, inspector, section, department and plant. The else-if chain
                // adds each inspection at most once. For example, the query "ab" matches vehicle
                // name "Cab Truck" because "CAB TRUCK" contains "AB".
                List<Amrit_Inspection> tempList = new ArrayList<>();
                //search content in every field
                for (Amrit_Inspection inspection : inspectionListFilter) {
                    // A null value in any searched field is skipped.
                    if (inspection.getReport_number() != null
                            && inspection.getReport_number().toUpperCase().contains(constraint.toString().toUpperCase())) {
                        tempList.add(inspection);
                    } else if (inspection.getVehicleName() != null
                            && inspection.getVehicleName().toUpperCase().contains(constraint.toString().toUpperCase())) {
                        tempList.add(inspection);
                    } else if (inspection.getVehicle_number() != null
                            && inspection.getVehicle_number().toUpperCase().contains(constraint.toString().toUpperCase())) {
                        tempList.add(inspection);
                    } else if (inspection.getVehicle_status() != null
                            && inspection.getVehicle_status().toUpperCase().contains(constraint.toString().toUpperCase())) {
                        tempList.add(inspection);
                    } else if (inspection.getInspector() != null
                            && inspection.getInspector().toUpperCase().contains(constraint.toString().toUpperCase())) {
                        tempList.add(inspection);
                    } else if (inspection.getSection_id() != null
                            && inspection.getSection_id().toUpperCase().contains(constraint.toString().toUpperCase())) {
                        tempList.add(inspection);
                    } else if (inspection.getDepartment() != null
                            && inspection.getDepartment().toUpperCase().contains(constraint.toString().toUpperCase())) {
                        tempList.add(inspection);
                    } else if (inspection.getPlant_id() != null
                            && inspection.getPlant_id().toUpperCase().contains(constraint.toString().toUpperCase())) {
                        tempList.add(inspection);
                    }

                }
                filterResults.count = tempList.size();//result count
                filterResults.values = tempList;//set values to list
            } else {
                filterResults.count = inspectionListFilter.size();//result count
                filterResults.values = inspectionListFilter;
            }
            return filterResults;//return it
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Both branches install the result list and redraw every row, so an empty result shows
            // an empty list.
            if (results.count == 0) {//no match found
                inspectionList = (List<Amrit_Inspection>) results.values;
                notifyDataSetChanged();
            } else {
                inspectionList = (List<Amrit_Inspection>) results.values;

                notifyDataSetChanged();
            }
        }
    }


}
