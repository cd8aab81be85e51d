/*
 * Binds work-order rows into a RecyclerView and filters them by a search string. It keeps two list
 * references: woModelList is what is displayed, and woModelListFilter is the list passed to the
 * constructor. Both start as the same object; a non-empty search replaces the displayed one with a
 * new filtered list, and an empty search or resetData points it back at the constructor's list.
 * Each row shows vehicle, assignees, title, number, a priority icon and a status chip coloured
 * from resource arrays, and taps go to one of two listener interfaces depending on the source
 * value.
 */
package com.sylanex.ifactory.workorder.request;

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
import com.sylanex.ifactory.approval.Amrit_Approval_History;
import com.sylanex.ifactory.approval.ApprovalHistoryDB;
import com.sylanex.ifactory.workorder.Amrit_Workorder;

import java.util.ArrayList;
import java.util.List;

public class RequestAdapter extends RecyclerView.Adapter<RequestAdapter.MyViewHolder> implements Filterable {


    private android.widget.Filter oFilter;
    private ItemClickListener clickListener;
    private StatusClickListener statusClickListener;
    /**
     * The list currently displayed; binding, getItem, getItemCount and the filter's search all
     * read it.
     */
    private List<Amrit_Workorder> woModelList;
    /**
     * The list given to the constructor, shown again for an empty search and by resetData.
     */
    private List<Amrit_Workorder> woModelListFilter;
    private Context mContext;
    /**
     * status labels and status_color are both indexed by the work order's numeric status, so each
     * array needs an entry for every status value that can occur.
     */
    private String status[];
    private String priority[];
    private int status_color[];
    /**
     * 2 gives rows a checkbox action icon and sends whole-row taps to the ItemClickListener; any
     * other value sends row taps to the StatusClickListener.
     */
    private int source;

    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView tv_vehicle, tv_assign, tv_title,tv_date,tv_wo_number;
        ImageView img_priority,action;
        Chip chip_status,chip_overdue;
        ImageView cloud;
        /**
         * Holds the date view's text as inflated, so a row reused after showing a rejection
         * comment can be put back.
         */
        CharSequence date_default;

        MyViewHolder(View view) {
            super(view);

            tv_vehicle = view.findViewById(R.id.tv_vehicle);
            tv_date = view.findViewById(R.id.tv_date);
            date_default = tv_date.getText();
            tv_assign = view.findViewById(R.id.tv_assign);
            tv_title = view.findViewById(R.id.tv_title);
            tv_wo_number = view.findViewById(R.id.tv_wo_number);
            img_priority = view.findViewById(R.id.img_priority);
            chip_status = view.findViewById(R.id.chip_status);
            chip_overdue = view.findViewById(R.id.chip_overdue);
            cloud = view.findViewById(R.id.cloud);
            action = view.findViewById(R.id.action);

            // The holder is an inner class, so it reads the adapter's source and mContext
            // directly.
            if(source==2){
                action.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_checkbox_select));
            }

            if(source==2){
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (clickListener != null) {
                            // Listeners get the position from getAdapterPosition at tap time,
                            // which is -1 (NO_POSITION) when the row has no adapter position.
                            clickListener.onClick(view, getAdapterPosition());
                        }
                    }
                });
            }
            else {
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (statusClickListener != null) {
                            statusClickListener.onClick(view, getAdapterPosition());
                        }
                    }
                });
            }
            // The action icon always goes to the ItemClickListener, whatever the source.
            action.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(clickListener!=null){
                        clickListener.onClick(view,getAdapterPosition());
                    }
                }
            });

        }
    }

    public RequestAdapter(Context mContext, List<Amrit_Workorder> woModelList,int source) {
        this.woModelList = woModelList;
        this.woModelListFilter = woModelList;
        this.mContext = mContext;
        this.source = source;

        status = mContext.getResources().getStringArray(R.array.wo_status);
        status_color = mContext.getResources().getIntArray(R.array.colorArray_lite);
        priority = mContext.getResources().getStringArray(R.array.priority);

    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.wo_history_row, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        Amrit_Workorder woModel = woModelList.get(position);

        // Index 0 is used when the status is null or not an integer; "3", for example, gives index
        // 3 into both the label and the colour array.
        int s = 0;
        try {
            s = Integer.parseInt(woModel.getWo_status());
        } catch (Exception e) {

        }

        String assigned_name = woModel.getAssigned_name();
        if(assigned_name!=null){
            // Assignee names are stored joined with '^', so "A^B" is shown as "A, B".
            assigned_name = assigned_name.replace("^", ", ");
        }

        holder.tv_vehicle.setText(woModel.getVehicle_number()+" - "+woModel.getVehicle_name());
        holder.tv_assign.setText(assigned_name);
        holder.tv_title.setText(woModel.getWo_title());
        holder.tv_wo_number.setText(woModel.getWo_number());

        holder.chip_overdue.setVisibility(View.GONE);
        holder.cloud.setVisibility(View.GONE);

        // Priorities other than "1" to "4" set no icon in this method; a null priority throws
        // NullPointerException at equals.
        String priorityNo = woModel.getWo_priority();
        if(priorityNo.equals("1")){
            holder.img_priority.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_priority_green));
        }
        else if(priorityNo.equals("2")){
            holder.img_priority.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_priority_yellow));
        }
        else if(priorityNo.equals("3")){
            holder.img_priority.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_priority_red_lite));
        }
        else if(priorityNo.equals("4")){
            holder.img_priority.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_priority_red));
        }


        holder.chip_status.setText(status[s]);
        holder.chip_status.setChipBackgroundColor(ColorStateList.valueOf(status_color[s]));

        // Status 8 replaces the date line with the first rejection comment. Other rows show the
        // date line as the layout first had it.
        holder.tv_date.setText(holder.date_default);
        if(s==8){

            // The approval history is queried on every bind of a status-8 row, and only the first
            // entry returned is shown.
            List<Amrit_Approval_History> hList = new ApprovalHistoryDB(mContext).getRejectList(woModel.getmId());
            if(hList.size()>0){

                holder.tv_date.setText(hList.get(0).getComment());
            }

        }

    }


    @Override
    public int getItemCount() {
        return woModelList.size();
    }

    /**
     * These operate on the displayed list; while a filtered list is shown, removeItem and addItem
     * change the full list as well.
     */
    public void removeItem(int position) {
        // The same model is removed from the full list with List.remove(Object), which matches by
        // equals.
        Amrit_Workorder model = woModelList.remove(position);
        if (woModelList != woModelListFilter) {
            woModelListFilter.remove(model);
        }
        // notify the item removed by position
        // to perform recycler view delete animations
        // NOTE: don't call notifyDataSetChanged()
        notifyItemRemoved(position);
    }
    public void addItem(Amrit_Workorder model) {
        woModelList.add(model);
        if (woModelList != woModelListFilter) {
            woModelListFilter.add(model);
        }
        // The row is appended at the end of both lists and all rows are rebound.
        notifyDataSetChanged();
    }
    public void updateItem(int position, Amrit_Workorder updatedWorkorder) {
        // The payload reaches onBindViewHolder, but only the two-argument form is overridden here,
        // so the row is rebound in full.
        woModelList.set(position, updatedWorkorder);
        // notify data changed by position
        // to perform recycler view update animations
        // NOTE: don't call notifyDataSetChanged()
        notifyItemChanged(position, updatedWorkorder);
    }
    /**
     * The position refers to the displayed list, so after filtering it matches the row the user
     * sees.
     */
    public Amrit_Workorder getItem(int pos){
        return woModelList.get(pos);
    }

    public void setClickListener(ItemClickListener clickListener) {
        this.clickListener = clickListener;
    }
    public void setStatusClickListener(StatusClickListener clickListener) {
        this.statusClickListener = clickListener;
    }
    /**
     * Points the displayed list back at the full list without notifying the view; the activity
     * follows with a filter call whose publishResults does the notify.
     */
    public void resetData(){
        woModelList = woModelListFilter;
    }


    public interface ItemClickListener {
        void onClick(View view, int position);
    }
    public interface StatusClickListener {
        void onClick(View view, int position);
    }

    @Override
    public Filter getFilter() {
        // One Filter is created lazily and reused. android.widget.Filter runs performFiltering on
        // a worker thread and publishResults on the UI thread, and a newer request replaces one
        // still pending.
        if(oFilter==null){

            //initialise a object and return it
            oFilter = new seaerchFilter();
        }
        return oFilter;
    }

    private class seaerchFilter extends Filter{
        @Override
        protected FilterResults performFiltering(CharSequence charSequence) {
            FilterResults oReturn = new FilterResults();
            //if no text is mentioned
            if(charSequence==null || charSequence.length()==0) {
                // An empty query hands back the full list object itself, not a copy.
                oReturn.values = woModelListFilter;
                oReturn.count=woModelListFilter.size();
            }else{
                List<Amrit_Workorder> filterList = new ArrayList<>();
                // The search scans the displayed list, not the full one, so each query only
                // narrows the previous result unless resetData ran first.
                for(Amrit_Workorder woData : woModelList){
                    // Fields are tried in turn with a case-insensitive contains, and a row is
                    // added at most once, at its first match; "ab", for example, matches the
                    // number "WO-AB12". Work order number, vehicle number, status and priority are
                    // read without a null check, while vehicle name, assignee id and assignee name
                    // are skipped when null.
                    if(woData.getWo_number().toUpperCase().contains(charSequence.toString().toUpperCase())){
                        filterList.add(woData);
                    }else if(woData.getVehicle_number().toUpperCase().contains(charSequence.toString().toUpperCase())){
                        filterList.add(woData);
                    }
                    else if(woData.getVehicle_name()!=null && woData.getVehicle_name().toUpperCase().contains(charSequence.toString().toUpperCase())){
                        filterList.add(woData);
                    }
                    else if(woData.getWo_status().toUpperCase().contains(charSequence.toString().toUpperCase())){
                        filterList.add(woData);
                    }
                    else if(woData.getWo_priority().toUpperCase().contains(charSequence.toString().toUpperCase())){
                        filterList.add(woData);
                    }
                    else if(woData.getAssigned_id()!=null && woData.getAssigned_id().toUpperCase().contains(charSequence.toString().toUpperCase())){
                        filterList.add(woData);
                    }
                    else if(woData.getAssigned_name()!=null && woData.getAssigned_name().toUpperCase().contains(charSequence.toString().toUpperCase())){
                        filterList.add(woData);
                    }
                }
                oReturn.values = filterList;
                oReturn.count=filterList.size();
            }
            return oReturn;
        }

        @Override
        protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
            // For any count, zero included, the displayed list becomes the result and every row is
            // rebound; with zero matches the list shows no rows.
            if(filterResults.count==0){
                woModelList = (List<Amrit_Workorder>) filterResults.values;
                notifyDataSetChanged();
            }else {
                woModelList = (List<Amrit_Workorder>) filterResults.values;
                notifyDataSetChanged();
            }
        }
    }

}
