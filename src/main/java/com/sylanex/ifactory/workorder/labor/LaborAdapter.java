/*
 * Binds work-order labor entries to rows that show who worked, the time worked times the rate with
 * the resulting cost, and a note. The adapter keeps the caller's list object rather than a copy,
 * so addItem, removeItem and updateItem change that same list and then tell the RecyclerView which
 * rows changed. Taps on a row's action icon go, with the row position, to the listener set through
 * setClickListener.
 */
package com.sylanex.ifactory.workorder.labor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.sylanex.ifactory.R;

import java.util.List;

public class LaborAdapter extends RecyclerView.Adapter<LaborAdapter.MyViewHolder> {

    private Context mContext;
    private List<Amrit_WO_Labor> laborModelList;
    private ItemClickListener clickListener;
    public LaborAdapter(Context mContext, List<Amrit_WO_Labor> laborModelList) {
        this.laborModelList = laborModelList;
        this.mContext = mContext;

    }

    @NonNull
    @Override
    public LaborAdapter.MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.wo_labor_row,parent,false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull LaborAdapter.MyViewHolder holder, int position) {
        Amrit_WO_Labor item =laborModelList.get(position);

        // labor_time is whole minutes; for example "135" gives hrs 2 and mins 15, shown as 2H15M.
        // A null time shows 0H0M, and a non-numeric one throws NumberFormatException.
        int minute=0;
        if(item.getLabor_time()!=null){
            minute=Integer.parseInt(item.getLabor_time());
        }
        int hrs=minute/60;
        int mins = minute % 60;

        String rate="0";
        String cost="0";
        // Cost is read only when a rate is present, so a null rate shows "0" for both rate and
        // cost.
        if(item.getLabor_rate()!=null){
            rate=item.getLabor_rate();
            cost=item.getLabor_cost();
        }
        String labor_name=item.getLabor_name();
        if (labor_name==null){
            // A null name falls back to the admin string resource.
            labor_name=mContext.getString(R.string.admin);
        }

        holder.tv1.setText(" : "+labor_name+" ("+item.getUser_id()+")");
        holder.tv2.setText(" : "+hrs+"H"+mins+"M"+"  x "+rate+" ("+mContext.getString(R.string.rate)+") = "+cost);
        holder.tv3.setText(" : "+item.getLabor_note());

    }

    @Override
    public int getItemCount() {
        return laborModelList.size();
    }
    class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView tv1,tv2,tv3;
        ImageView action;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            tv1=itemView.findViewById(R.id.tv1);
            tv2=itemView.findViewById(R.id.tv2);
            tv3=itemView.findViewById(R.id.tv3);
            action=itemView.findViewById(R.id.action);
            action.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition returns RecyclerView.NO_POSITION once the holder is no longer
            // bound, so a listener should check it before passing it to getItem.
            if (clickListener != null) clickListener.onClick(v, getAdapterPosition());
        }
    }

    public Amrit_WO_Labor getItem(int position) {
        return laborModelList.get(position);
    }


    public void removeItem(int position) {
        // The position must lie inside the list, or remove throws IndexOutOfBoundsException.
        laborModelList.remove(position);
        // notify the item removed by position
        // to perform recycler view delete animations
        // NOTE: don't call notifyDataSetChanged()
        notifyItemRemoved(position);
    }
    public void addItem(Amrit_WO_Labor labor) {
        // Inserting at index 0 shifts every existing position by one, so the whole list is
        // redrawn.
        laborModelList.add(0, labor);
        notifyDataSetChanged();
    }

    public void updateItem(int position,Amrit_WO_Labor labor) {
        laborModelList.set(position,labor);
        // notify item updated by position
        notifyItemChanged(position, labor);
    }
    // allows clicks events to be caught
    public void setClickListener(ItemClickListener itemClickListener) {
        this.clickListener = itemClickListener;
    }

    public interface ItemClickListener {
        void onClick(View view, int position);
    }
}
