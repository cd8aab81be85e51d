/*
 * Shows work-order part records in a RecyclerView, one inflated row per record, with text for SKU,
 * part number, name and quantities and a coloured chip for the status code. The adapter holds the
 * caller's list directly, so the add, remove and update methods change that same list and then
 * tell the RecyclerView which rows to redraw. Taps on a row's action icon go through the view
 * holder to an optional listener set with setClickListener, which receives the tapped position.
 */
package com.sylanex.ifactory.workorder.wo_parts;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.chip.Chip;
import com.sylanex.ifactory.R;

import java.util.List;

public class WoPartsAdapter extends RecyclerView.Adapter<WoPartsAdapter.MyViewHolder> {

    /**
     * Held by reference and not copied, so changes made here and by the caller act on one and the
     * same list.
     */
    private List<Amrit_WO_Parts> partsModelList;
    /**
     * Null until setClickListener is called, and taps are ignored while it is null.
     */
    private ItemClickListener clickListener;
    private Context mContext;

    public WoPartsAdapter(Context context, List<Amrit_WO_Parts> partsModelList) {
        this.partsModelList = partsModelList;
        this.mContext = context;

    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.wo_parts_row, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        Amrit_WO_Parts partsModel = partsModelList.get(position);
        // Each text gets a " : " prefix; tv3 carries the part number and tv1 the name, so the view
        // ids do not follow the order of the fields.
        holder.tv0.setText(" : " + partsModel.getSku_id());
        holder.tv3.setText(" : " + partsModel.getPart_number());
        holder.tv1.setText(" : " + partsModel.getPart_name());
        // Builds one line from received quantity, issued quantity and unit, e.g. received 10,
        // issued 4, unit pcs gives " : 10. Issued - 4 pcs".
        holder.tv2.setText(" : "+partsModel.getReceived_qty()+". Issued - "+partsModel.getIssued_qty()+" "+partsModel.getUnit());

        // Status is compared as a string code, and each of 1 to 7 picks a label and a background
        // colour, with 5, 6 and 7 sharing the same blue; any other value leaves the chip's text
        // and colour untouched.
        String status = partsModel.getStatus();
        if(status.equals("1")){
            holder.chip_status.setText("Requested");
            holder.chip_status.setChipBackgroundColor(ColorStateList.valueOf(mContext.getResources().getColor(R.color.grey75)));
        }else if(status.equals("2")){
            holder.chip_status.setText("Rejected");
            holder.chip_status.setChipBackgroundColor(ColorStateList.valueOf(mContext.getResources().getColor(R.color.red_lite)));
        }else if(status.equals("3")){
            holder.chip_status.setText("Partial");
            holder.chip_status.setChipBackgroundColor(ColorStateList.valueOf(mContext.getResources().getColor(R.color.yellow_lite)));
        }else if(status.equals("4")){
            holder.chip_status.setText("Approved");
            holder.chip_status.setChipBackgroundColor(ColorStateList.valueOf(mContext.getResources().getColor(R.color.green_lite)));
        }else if(status.equals("5")){
            holder.chip_status.setText("Issued");
            holder.chip_status.setChipBackgroundColor(ColorStateList.valueOf(mContext.getResources().getColor(R.color.blue_lite)));
        }else if(status.equals("6")){
            holder.chip_status.setText("Received");
            holder.chip_status.setChipBackgroundColor(ColorStateList.valueOf(mContext.getResources().getColor(R.color.blue_lite)));
        }else if(status.equals("7")){
            holder.chip_status.setText("Returned");
            holder.chip_status.setChipBackgroundColor(ColorStateList.valueOf(mContext.getResources().getColor(R.color.blue_lite)));
        }

    }

    @Override
    public int getItemCount() {
        return partsModelList.size();
    }

    /**
     * Reads straight from the held list, so a position matches the row that onBindViewHolder drew
     * there.
     */
    public Amrit_WO_Parts getItem(int pos) {
        return partsModelList.get(pos);
    }

    /**
     * Removes from the shared list and animates only that row out; the position must be in range
     * or List.remove throws.
     */
    public void removeItem(int position) {
        partsModelList.remove(position);
        notifyItemRemoved(position);
    }

    /**
     * Inserts at index 0 so the new part shows on top, then redraws every row, since all later
     * positions shift by one.
     */
    public void addItem(Amrit_WO_Parts addedParts) {
        partsModelList.add(0,addedParts);
        notifyDataSetChanged();
    }

    /**
     * Replaces the entry and passes it as the change payload, so only that row is rebound.
     */
    public void updateItem(int position, Amrit_WO_Parts editedParts) {
        partsModelList.set(position,editedParts);
        notifyItemChanged(position,editedParts);
    }

    /**
     * Caches a row's views once per inflated layout; only the action icon gets a click listener,
     * so taps elsewhere on the row do nothing here.
     */
    class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView tv0, tv1, tv2, tv3;
        ImageView action;
        Chip chip_status;
        MyViewHolder(View view) {
            super(view);
            tv0 = view.findViewById(R.id.tv0);
            tv1 = view.findViewById(R.id.tv1);
            tv2 = view.findViewById(R.id.tv2);
            tv3 = view.findViewById(R.id.tv3);
            action = view.findViewById(R.id.action);

            chip_status = view.findViewById(R.id.chip_status);

            action.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition gives the row's position at tap time, which can differ from the
            // position it was bound at after inserts or removals.
            if (clickListener != null) {
                clickListener.onClick(view, getAdapterPosition());
            }
        }
    }

    /**
     * Callback for action-icon taps, given the clicked view and its adapter position.
     */
    public interface ItemClickListener {
        void onClick(View view, int position);
    }

    public void setClickListener(ItemClickListener itemClickListener) {
        this.clickListener = itemClickListener;
    }

}
