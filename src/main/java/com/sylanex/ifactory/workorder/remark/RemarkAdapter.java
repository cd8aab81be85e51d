/*
 * Shows work-order remarks as RecyclerView rows over a single list that the caller passes in and
 * keeps editing through this adapter. Each edit method changes that list first and then notifies
 * the RecyclerView, so the list and the rows stay in step. Only the action icon is clickable, and
 * it forwards the icon view and the holder's adapter position to the ItemClickListener.
 */
package com.sylanex.ifactory.workorder.remark;

import android.annotation.SuppressLint;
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

public class RemarkAdapter extends RecyclerView.Adapter<RemarkAdapter.MyViewHolder> {

    /**
     * This is the caller's list object itself, not a copy, so edits made here are seen by anyone
     * else holding it.
     */
    private List<Amrit_WO_Remark> remarkModelList;
    private ItemClickListener clickListener;
    private Context mContext;


    public RemarkAdapter(Context context, List<Amrit_WO_Remark> remarkModelList) {
        this.remarkModelList = remarkModelList;
        this.mContext = context;
    }

    class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView tv1, tv2;
        ImageView action;

        MyViewHolder(View view) {
            super(view);
            tv1 = view.findViewById(R.id.tv1);
            tv2 = view.findViewById(R.id.tv2);
            action = view.findViewById(R.id.action);

            action.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (clickListener != null) {
                // getAdapterPosition may be RecyclerView.NO_POSITION, and the listener receives it
                // as is.
                clickListener.onClick(view, getAdapterPosition());
            }
        }
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.wo_remark_row, parent, false);

        return new MyViewHolder(itemView);    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder holder, final int position) {
        final Amrit_WO_Remark oItem = remarkModelList.get(position);
        holder.tv1.setText(" : " + oItem.getRemark());
        // Example: with the by and on strings as "By" and "on" and a saved user id u7, the line
        // reads "By u7 on <stored date>". added_by shows whatever id was saved, not a name.
        holder.tv2.setText(mContext.getString(R.string.by) + " " + oItem.getAdded_by() + " " + mContext.getString(R.string.on) + " " + oItem.getAdded_date());
    }

    @Override
    public int getItemCount() {
        return remarkModelList.size();
    }


    public Amrit_WO_Remark getItem(int pos) {
        return remarkModelList.get(pos);
    }

    public void removeItem(int pos) {
        // Removes by index and signals one removal, so later rows shift up and their adapter
        // positions drop by one.
        remarkModelList.remove(pos);
        notifyItemRemoved(pos);
    }

    public void addItem(Amrit_WO_Remark oItem) {
        // Inserting at index 0 keeps a newest-first list in order when a new remark is added.
        remarkModelList.add(0, oItem);
        notifyDataSetChanged();
    }

    public void updateItem(int index, Amrit_WO_Remark oItem) {
        remarkModelList.set(index, oItem);
        notifyItemChanged(index, oItem);
    }

    public void setClickListener(ItemClickListener itemClickListener) {
        this.clickListener = itemClickListener;
    }

    public interface ItemClickListener {
        void onClick(View view, int pos);
    }
}
