/*
 * Binds team members to rows for TeamActivity and filters them by search text. Two list references
 * are kept: teamModelList is what is displayed and indexed by position, while teamModelListFilter
 * keeps the full list given to the constructor; they are the same object until a non-empty search
 * puts a new list on display. Rows behave by selectionType: "team" shows access areas and forwards
 * taps to the click listener, while "multi" toggles a check flag stored on the member, which
 * getSelected later reads. The add, remove and update methods mirror each change into the full
 * list when the two references differ.
 */
package com.sylanex.ifactory.team_managemant;

import android.content.Context;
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

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class TeamAdapter extends RecyclerView.Adapter<TeamAdapter.MyViewHolder> implements Filterable {

    private List<Amrit_Team> teamModelList;
    private List<Amrit_Team> teamModelListFilter;
    private Context mContext;
    private ItemClickListener clickListener;
    private Filter oFilter;
    private String selectionType;
    /**
     * Labels from the access_area resource array, indexed by a member's access numbers minus one.
     */
    private String access_area[];

    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView tv1, tv2, tv3, area_title;
        Chip chip_role;
        CircleImageView imageDP;
        ImageView check;

        MyViewHolder(View view) {
            super(view);
            tv1 = view.findViewById(R.id.tv1);
            tv2 = view.findViewById(R.id.tv2);
            imageDP = view.findViewById(R.id.imageDP);
            check = view.findViewById(R.id.check);
            chip_role = view.findViewById(R.id.chip_role);
            tv3 = view.findViewById(R.id.tv3);
            area_title = view.findViewById(R.id.area_title);
        }

        void bind(final Amrit_Team item) {

            tv1.setText(item.getUser_id());
            tv2.setText(item.getName());

            String role = item.getRole();
            // Roles may be numeric codes or already-localised names; codes 1 to 5 map to labels
            // and any other value is shown as stored.
            if (role.equals("1") || role.equals(mContext.getString(R.string.operator))) {
                chip_role.setText(mContext.getString(R.string.operator));
            } else if (role.equals("2") || role.equals(mContext.getString(R.string.technician))) {
                chip_role.setText(mContext.getString(R.string.technician));
            } else if (role.equals("3") || role.equals(mContext.getString(R.string.employee))) {
                chip_role.setText(mContext.getString(R.string.employee));
            } else if (role.equals("4")) {
                chip_role.setText(mContext.getString(R.string.sub_admin));
            } else if (role.equals("5")) {
                chip_role.setText("Admin");
            } else {
                chip_role.setText(role);
            }

            // Only "team" mode lists access areas; other modes hide both the list and its title.
            if (selectionType.equals("team")) {

                // user access is a comma-separated list of 1-based indexes into access_area
                String[] access_number = item.getUser_access().split(",");

                String access_name = "";

                for (String aa : access_number) {
                    try {
                        // Example: user access "1,3" gives access_area[0] + ", " + access_area[2];
                        // an entry that is not a number or falls outside the array throws and is
                        // skipped, so an empty access string leaves the text empty.
                        int access_loc = Integer.parseInt(aa) - 1;
                        if (access_name.equals("")) {
                            access_name = access_area[access_loc];
                        } else {
                            access_name = access_name + ", " + access_area[access_loc];
                        }
                    } catch (Exception ee) {
                    }
                }

                tv3.setText(access_name);
            } else {
                tv3.setVisibility(View.GONE);
                area_title.setVisibility(View.GONE);
            }

            imageDP.setVisibility(View.GONE);

            // Set on every bind because row views are recycled and may still show another member's
            // check mark.
            check.setVisibility((item.getIs_checked() != null && item.getIs_checked().equals("1")) ? View.VISIBLE : View.GONE);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The flag lives on the model object, so it survives filtering and rebinding
                    // and getSelected can find it.
                    if (selectionType.equals("multi")) {
                        if (item.getIs_checked() != null && item.getIs_checked().equals("1")) {
                            item.setIs_checked("0");
                        } else {
                            item.setIs_checked("1");
                        }
                        check.setVisibility((item.getIs_checked() != null && item.getIs_checked().equals("1")) ? View.VISIBLE : View.GONE);
                    } else {
                        if (clickListener != null) {
                            // getAdapterPosition gives the row's current position in
                            // teamModelList, which matches getItem.
                            clickListener.onClick(v, getAdapterPosition());
                        }
                    }
                }
            });
        }
    }

    public TeamAdapter(Context mContext, List<Amrit_Team> teamList, String selectionType) {
        this.teamModelList = teamList;
        this.teamModelListFilter = teamList;
        this.selectionType = selectionType;
        this.mContext = mContext;
        access_area = mContext.getResources().getStringArray(R.array.access_area);
    }

    public Amrit_Team getItem(int position) {
        return teamModelList.get(position);
    }

    /**
     * Removes by position from the displayed list, then by object from the full list when it is a
     * separate list, so the member leaves both without a second removal from one list.
     */
    public void removeItem(int position) {
        Amrit_Team removed_ = teamModelList.remove(position);
        if (teamModelList != teamModelListFilter) {
            teamModelListFilter.remove(removed_);
        }
        notifyItemRemoved(position);
    }

    public void addItem(Amrit_Team item) {
        teamModelList.add(item);
        if (teamModelList != teamModelListFilter) {
            teamModelListFilter.add(item);
        }
        notifyDataSetChanged();
    }

    public void updateItem(int position, Amrit_Team item) {
        Amrit_Team old_ = teamModelList.set(position, item);
        if (teamModelList != teamModelListFilter) {
            // The replaced object is looked up in the full list with indexOf and left alone if not
            // found.
            int index_ = teamModelListFilter.indexOf(old_);
            if (index_ >= 0) {
                teamModelListFilter.set(index_, item);
            }
        }
        // The payload allows a partial rebind, but onBindViewHolder here rebinds the whole row.
        notifyItemChanged(position, item);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View row = LayoutInflater.from(parent.getContext()).inflate(R.layout.team_row, parent, false);
        return new MyViewHolder(row);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        holder.bind(teamModelList.get(position));
    }

    @Override
    public int getItemCount() {
        return teamModelList.size();
    }

    /**
     * Returns checked members from the displayed list in display order; a member checked and then
     * hidden by the current search is not included.
     */
    public ArrayList<Amrit_Team> getSelected() {
        ArrayList<Amrit_Team> mList = new ArrayList<>();

        for (int i = 0; i < teamModelList.size(); i++) {
            String is_checked = teamModelList.get(i).getIs_checked();
            if (is_checked != null && is_checked.equals("1")) {
                mList.add(teamModelList.get(i));
            }
        }
        return mList;
    }

    public void setClickListener(ItemClickListener itemClickListener) {
        clickListener = itemClickListener;
    }

    /**
     * Points the displayed list back at the full list without notifying; the filter TeamActivity
     * runs right after publishes the change.
     */
    public void resetData() {
        teamModelList = teamModelListFilter;
    }

    public interface ItemClickListener {
        void onClick(View view, int position);
    }

    public Filter getFilter() {
        if (oFilter == null) {
            oFilter = new seaerchFilter();
        }
        return oFilter;
    }

    private class seaerchFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults oReturn = new FilterResults();
            //results model
            List<Amrit_Team> results = new ArrayList<>();
            if (constraint != null && constraint.length() != 0) {
                // Matching runs over the displayed list, so each extra character narrows the
                // previous results; a member matches if its user id, name, role or department
                // contains the query, ignoring case.
                for (Amrit_Team member : teamModelList) {
                    //filtering by ID, name, role or department
                    if (member.getUser_id().toUpperCase().contains(constraint.toString().toUpperCase())) {
                        results.add(member);
                    } else if (member.getName().toUpperCase().contains(constraint.toString().toUpperCase())) {
                        results.add(member);
                    } else if (member.getRole().toUpperCase().contains(constraint.toString().toUpperCase())) {
                        results.add(member);
                    } else if (member.getDepartment() != null && member.getDepartment().toUpperCase().contains(constraint.toString().toUpperCase())) {
                        results.add(member);
                    }
                }

                oReturn.values = results;
                oReturn.count = results.size();

            } else {
                // An empty query restores the full list object itself, so the two references
                // become the same again and the mirroring in the mutation methods stops.
                oReturn.values = teamModelListFilter;
                oReturn.count = teamModelListFilter.size();
            }
            return oReturn;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Runs on the main thread and installs the result list, empty or not, as the displayed
            // list before redrawing.
            if (results.count == 0) {

                teamModelList = (List<Amrit_Team>) results.values;
                notifyDataSetChanged();
            } else {
                teamModelList = (List<Amrit_Team>) results.values;
                notifyDataSetChanged();
            }
        }
    }
}
