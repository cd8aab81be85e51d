/*
 * Binds work order remarks to bubble rows, each showing the author's picture, role, id, remark
 * text and date. The author's team record is looked up on every bind using the remark's added_by
 * value. The adapter keeps the list passed in and changes it through removeItem, addItem and
 * updateItem, each of which notifies the view. Row taps are passed with their position to an
 * optional ItemClickListener.
 */
package com.sylanex.ifactory.workorder.worker_dashboard;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.sylanex.ifactory.R;
import com.sylanex.ifactory.database.TeamDB;
import com.sylanex.ifactory.team_managemant.Amrit_Team;
import com.sylanex.ifactory.workorder.remark.Amrit_WO_Remark;
import com.squareup.picasso.Picasso;

import java.util.List;

public class WorkerRemarkAdapter extends RecyclerView.Adapter<WorkerRemarkAdapter.MyViewHolder> {
    private List<Amrit_WO_Remark> remarkModelList;
    private ItemClickListener clickListener;
    private Context mContext;

    public WorkerRemarkAdapter(Context context, List<Amrit_WO_Remark> remarkModelList) {
        this.remarkModelList = remarkModelList;
        mContext = context;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.wo_remark_bubble, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int i) {

        Amrit_WO_Remark remark_model = remarkModelList.get(i);

        TeamDB teamDB = new TeamDB(mContext);
        // Runs one database lookup for every row that is bound.
        Amrit_Team team = teamDB.getTeamModelByUserID(remark_model.getAdded_by());

            String imageDP = team.getImage();
            // A picture is loaded only when there is a path. Because views are recycled, a bubble
            // with no picture has any earlier image cleared.
            if (imageDP != null && !imageDP.equals("")) {
                Picasso.get().load(imageDP).resize(150, 150).centerCrop().into(holder.imageDP);
            } else {
                Picasso.get().cancelRequest(holder.imageDP);
                holder.imageDP.setImageDrawable(null);
            }

        String role = team.getRole();
        // Roles may be stored as the codes 1 to 4 or as the localized names. Any other value, or
        // no role, is shown as admin.
        if (role != null) {
            if (role.equals("1") || role.equals(mContext.getString(R.string.operator))) {
                holder.tv_role.setText(mContext.getString(R.string.operator));
            } else if (role.equals("2") || role.equals(mContext.getString(R.string.technician))) {
                holder.tv_role.setText(mContext.getString(R.string.technician));
            } else if (role.equals("3") || role.equals(mContext.getString(R.string.employee))) {
                holder.tv_role.setText(mContext.getString(R.string.employee));
            } else if (role.equals("4") || role.equals(mContext.getString(R.string.sub_admin))) {
                holder.tv_role.setText(mContext.getString(R.string.sub_admin));
            } else {
                holder.tv_role.setText(mContext.getString(R.string.admin));
            }
        } else {
            holder.tv_role.setText(mContext.getString(R.string.admin));
        }

        // Shows the added_by value itself, the same key used for the team lookup.
        holder.tv_user.setText(remark_model.getAdded_by());
        holder.tv_remark.setText(remark_model.getRemark());
        holder.tv_date.setText(remark_model.getAdded_date());
    }

    @Override
    public int getItemCount() {
        return remarkModelList.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView action, imageDP;

        TextView tv_role, tv_user, tv_remark, tv_date;

        MyViewHolder(View itemLayoutView) {
            super(itemLayoutView);
            tv_role = itemLayoutView.findViewById(R.id.tv_role);
            tv_user = itemLayoutView.findViewById(R.id.tv_user);
            tv_remark = itemLayoutView.findViewById(R.id.tv_remark);
            tv_date = itemLayoutView.findViewById(R.id.tv_date);
            imageDP = itemLayoutView.findViewById(R.id.imageDP);
            itemLayoutView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Taps are ignored until setClickListener is called.
            if (clickListener != null)
                clickListener.onClick(v, getAdapterPosition());
        }
    }


    /**
     * position must be valid for the current list.
     */
    public void removeItem(int position) {
        remarkModelList.remove(position);
        notifyItemRemoved(position);
    }

    public void addItem(Amrit_WO_Remark remark) {
        // New remarks go to the top, and the whole list is redrawn because every position shifts.
        remarkModelList.add(0, remark);
        notifyDataSetChanged();
    }


    public void updateItem(int position, Amrit_WO_Remark item) {
        remarkModelList.set(position, item);
        // The new item is passed along as the change payload.
        notifyItemChanged(position, item);
    }

    public interface ItemClickListener {
        void onClick(View view, int position);
    }

    public void setClickListener(ItemClickListener itemClickListener) {
        this.clickListener = itemClickListener;
    }


}
