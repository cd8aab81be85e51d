/*
 * Shows attachment records in a RecyclerView, inflating one row per record and writing its name
 * and type into two text views. The adapter keeps the list reference it was given. Its add, remove
 * and update methods change that list and then send the matching change notice, so edits should go
 * through them to keep rows and data in step. Taps on a row's action icon and its download button
 * are passed, with the holder's adapter position, to two optional listeners that are set after
 * construction.
 */
package com.sylanex.ifactory.workorder.attachment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.sylanex.ifactory.R;

import java.util.List;

public class AttachmentAdapter extends RecyclerView.Adapter<AttachmentAdapter.MyViewHolder> {

    /**
     * Assigned directly from the constructor argument, so changes the caller makes to that list
     * elsewhere reach the adapter without any RecyclerView notification.
     */
    private List<Amrit_WO_Attachment> attachmentList;
    private ItemClickListener clickListener;
    private DownloadClickListener downloadClickListener;

    private Context mContext;

    public AttachmentAdapter(Context mContext, List<Amrit_WO_Attachment> attachmentList) {
        this.attachmentList = attachmentList;
        this.mContext = mContext;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row to the parent itself.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.wo_attachmnet_row, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {

        Amrit_WO_Attachment amritWOAttachment = attachmentList.get(position);
        // String concatenation turns a null name into " : null" instead of throwing.
        holder.tv1.setText(" : " + amritWOAttachment.getAttachment_name());
        holder.tv2.setText(" : " + amritWOAttachment.getAttachment_type());

    }

    @Override
    public int getItemCount() {
        return attachmentList.size();
    }

    public Amrit_WO_Attachment getItem(int position) {
        return attachmentList.get(position);
    }

    public void removeItem(int position) {
        // An out-of-range position makes the list throw before any notification is sent; otherwise
        // only that one row is animated out.
        attachmentList.remove(position);
        notifyItemRemoved(position);
    }

    public void addItem(Amrit_WO_Attachment amritWOAttachment) {
        // Index 0 puts the new record at the top, and notifyDataSetChanged rebinds every row
        // rather than animating a single insert.
        attachmentList.add(0, amritWOAttachment);
        notifyDataSetChanged();
    }

    public void updateItem(int position, Amrit_WO_Attachment amritWOAttachment) {
        attachmentList.set(position, amritWOAttachment);
        // The record is passed as the payload, but only the two-argument onBindViewHolder is
        // overridden, so the row is fully rebound.
        notifyItemChanged(position, amritWOAttachment);
    }

    public void setClickListener(ItemClickListener itemClickListener) {
        this.clickListener = itemClickListener;
    }

    public void setDownloadClickListener(DownloadClickListener downloadClickListener) {
        this.downloadClickListener = downloadClickListener;
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView tv1, tv2;
        MaterialButton download;
        ImageView action;

        MyViewHolder(View view) {
            super(view);

            tv1 = view.findViewById(R.id.tv1);
            tv2 = view.findViewById(R.id.tv2);
            download = view.findViewById(R.id.download);
            action = view.findViewById(R.id.action);

            action.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A null check lets either listener stay unset. getAdapterPosition can be
                    // NO_POSITION (-1) while a removal is still pending in layout, and that value
                    // is passed on unchanged.
                    if (clickListener != null)
                        clickListener.onClick(view, getAdapterPosition());
                }
            });

            download.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (downloadClickListener != null)
                        downloadClickListener.onClick(view, getAdapterPosition());
                }
            });
        }
    }

    public interface ItemClickListener {
        void onClick(View v, int pos);
    }

    /**
     * Same signature as ItemClickListener, but kept separate so download taps and action taps can
     * go to different handlers.
     */
    public interface DownloadClickListener {
        void onClick(View v, int pos);
    }
}
