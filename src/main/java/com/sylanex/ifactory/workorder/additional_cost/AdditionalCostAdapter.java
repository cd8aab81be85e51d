/*
 * Shows additional cost records in a RecyclerView, one row per record, with its description and
 * its cost. The adapter keeps the caller's list by reference, so addItem, removeItem and
 * updateItem change that same list and then tell RecyclerView which rows to redraw. A tap on a
 * row's action icon goes to the one registered ItemClickListener, together with the row's current
 * adapter position.
 */
package com.sylanex.ifactory.workorder.additional_cost;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sylanex.ifactory.R;

import java.util.List;

public class AdditionalCostAdapter extends RecyclerView.Adapter<AdditionalCostAdapter.MyViewHolder> {

    /**
     * Held by reference, not copied, so every change made here is also seen by whoever passed the
     * list in. Positions used by the methods below index straight into it.
     */
    private List<Amrit_WO_Additional_Cost> additionalModelList;
    /**
     * Stays null until setClickListener is called; while it is null, taps on the action icon do
     * nothing.
     */
    private ItemClickListener clickListener;
    private Context mContext;

    public AdditionalCostAdapter(Context mContext,List<Amrit_WO_Additional_Cost> additionalModelList) {
        this.additionalModelList = additionalModelList;
        this.mContext=mContext;

    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.wo_additional_cost_row, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        Amrit_WO_Additional_Cost oModel = additionalModelList.get(position);

        // Both values get a " : " prefix. A null description or cost still shows, as " : null",
        // because string concatenation turns null into that text.
        holder.tv1.setText(" : "+oModel.getDescription());
        holder.tv2.setText(" : "+oModel.getCost());

    }

    @Override
    public int getItemCount() {
        return additionalModelList.size();
    }


    public Amrit_WO_Additional_Cost getItem(int position) {
        return additionalModelList.get(position);
    }
    /**
     * Throws IndexOutOfBoundsException if the position is outside the list, before any redraw is
     * asked for.
     */
    public void removeItem(int position) {
        additionalModelList.remove(position);
        notifyItemRemoved(position);
    }

    public void addItem(Amrit_WO_Additional_Cost oModel){
        // New entries go to index 0, which matches the newest-first order the fragment sorts into.
        // notifyDataSetChanged then redraws every row, not just the inserted one.
        additionalModelList.add(0, oModel);
        notifyDataSetChanged();
    }


    public void updateItem(int position,Amrit_WO_Additional_Cost oModel){
        additionalModelList.set(position, oModel);
        // The model is passed as a payload, but only the two-argument onBindViewHolder is
        // overridden, so the changed row is rebound in full.
        notifyItemChanged(position, oModel);
    }

    class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView tv1,tv2;
        ImageView action;

        MyViewHolder(View view) {
            super(view);
            tv1 =  view.findViewById(R.id.tv1);
            tv2 =  view.findViewById(R.id.tv2);
            action=view.findViewById(R.id.action);
            // Only the action icon takes clicks; the rest of the row does not.
            action.setOnClickListener(this);

        }


        @Override
        public void onClick(View view) {

            if (clickListener != null) {
                // getAdapterPosition can return RecyclerView.NO_POSITION while a layout is
                // pending, so the listener has to check for it before using the value.
                clickListener.onClick(view, getAdapterPosition());
            }
        }
    }

    public void setClickListener(ItemClickListener itemClickListener) {
        this.clickListener = itemClickListener;
    }
    public interface ItemClickListener {
        void onClick(View view, int position);
    }
}
