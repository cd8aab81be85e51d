/*
 * RecyclerView adapter that shows tools as rows and narrows them with a text filter. It keeps two
 * list references: toolModelList is what is displayed, and toolModelListFilter is the full list
 * given to the constructor. Both start as the same object. A filter run replaces the displayed
 * list with its matches, or restores the full list for an empty query, and the mutators keep both
 * lists in step once they differ. Row clicks are forwarded with the adapter position to an
 * optional ItemClickListener.
 */
package com.sylanex.ifactory.tools.inventory;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sylanex.ifactory.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class ToolAdapter extends RecyclerView.Adapter<ToolAdapter.MyViewHolder> implements Filterable {

    /**
     * Rows currently displayed; replaced by each filter result and by resetData, and the list that
     * every position in this adapter refers to.
     */
    private List<Amrit_Tools> toolModelList;
    /**
     * The caller's own list object, as assigned in the constructor, so adds and removes made here
     * also change the caller's list.
     */
    private List<Amrit_Tools> toolModelListFilter;
    private Filter oFilter;
    private Context mContext;
    private ItemClickListener clickListener;

    public ToolAdapter(Context context, List<Amrit_Tools> toolModelList) {
        this.toolModelList = toolModelList;
        this.toolModelListFilter = toolModelList;
        this.mContext = context;
    }

    //    ---------------Item Click Listener --------------
    public interface ItemClickListener {
        void onClick(View view, int position);
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView tv1, tv2, tv3, tv4;
        ImageView tool_image;

        MyViewHolder(View view) {
            super(view);
            tv1 = view.findViewById(R.id.tv1);
            tv2 = view.findViewById(R.id.tv2);
            tv3 = view.findViewById(R.id.tv3);
            tv4 = view.findViewById(R.id.tv4);
            tool_image = view.findViewById(R.id.tool_image);

        }

        /**
         * Fills the four text views. The image URL is loaded with Picasso only when it is non-null
         * and non-empty; otherwise the image view is hidden. Because visibility is set on both
         * branches, a reused row never keeps the previous tool's visibility.
         */
        void bind(final Amrit_Tools tool) {
            tv1.setText(tool.getSerial_number());
            tv2.setText(tool.getTool_name());
            tv3.setText(tool.getQuantity());
            tv4.setText(tool.getManufacture());
            String image = tool.getImage();

            if (image != null && !image.equals("")) {
                Picasso.get().load(image).into(tool_image);
                tool_image.setVisibility(View.VISIBLE);
            } else
                tool_image.setVisibility(View.GONE);



            // The listener is set anew on each bind and reads getAdapterPosition at click time, so
            // it reports the row's current position; clicks do nothing until setClickListener is
            // called.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (clickListener != null) clickListener.onClick(view, getAdapterPosition());
                }
            });
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView;
        itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.tool_row, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        final Amrit_Tools tool = toolModelList.get(position);
        holder.bind(tool);

    }

    /**
     * Indexes the displayed list, so a position from a click on a filtered view returns the
     * filtered item.
     */
    public Amrit_Tools getItem(int pos) {
        return toolModelList.get(pos);
    }

    /**
     * These mutators act on the list currently shown and, once a filter is applied, on the full
     * list as well.
     */
    public void removeItem(int pos) {
        Amrit_Tools removed_ = toolModelList.remove(pos);
        if (toolModelList != toolModelListFilter) {
            toolModelListFilter.remove(removed_);
        }
        notifyItemRemoved(pos);
    }

    public void addItem(Amrit_Tools item) {
        toolModelList.add(item);
        if (toolModelList != toolModelListFilter) {
            toolModelListFilter.add(item);
        }
        notifyDataSetChanged();
    }

    public void updateItem(int pos, Amrit_Tools item) {
        Amrit_Tools old_ = toolModelList.set(pos, item);
        if (toolModelList != toolModelListFilter) {
            // The replaced item is found in the full list with indexOf, which uses equals; if it
            // is not there, only the displayed list changes.
            int index_ = toolModelListFilter.indexOf(old_);
            if (index_ >= 0) {
                toolModelListFilter.set(index_, item);
            }
        }
        notifyItemChanged(pos, item);
    }

    @Override
    public int getItemCount() {
        return toolModelList.size();
    }

    //    ---------------Item Click Listener --------------
    public void setClickListener(ItemClickListener itemClickListener) {
        this.clickListener = itemClickListener;
    }

    public void resetData() {
        // Points the displayed list back at the full list without notifying the view, so the
        // caller must trigger a refresh.
        toolModelList = toolModelListFilter;
    }

    @Override
    public Filter getFilter() {
        if (oFilter == null) {
            oFilter = new seaerchFilter();
        }
        return oFilter;

    }

    private class seaerchFilter extends Filter {
        /**
         * Case-insensitive substring search over the currently displayed list, tested against
         * serial number, then name, then quantity (skipped when null). The else-if chain adds each
         * tool at most once. Example: the query "dr" keeps a tool with serial "DR-10" or name
         * "Hand drill". A null or empty query returns the full list.
         */
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults filterResults = new FilterResults();
            if (constraint != null && constraint.length() != 0) {
                List<Amrit_Tools> tempList = new ArrayList<>();
                for (Amrit_Tools toolModel : toolModelList) {
                    if (toolModel.getSerial_number().toUpperCase().contains(constraint.toString().toUpperCase())) {
                        tempList.add(toolModel);
                    } else if (toolModel.getTool_name().toUpperCase().contains(constraint.toString().toUpperCase())) {
                        tempList.add(toolModel);
                    } else if (toolModel.getQuantity() != null && toolModel.getQuantity().toUpperCase().contains(constraint.toString().toUpperCase())) {
                        tempList.add(toolModel);
                    }
                }
                filterResults.values = tempList;
                filterResults.count = tempList.size();
            } else {
                filterResults.values = toolModelListFilter;
                filterResults.count = toolModelListFilter.size();
            }

            return filterResults;
        }

        /**
         * Runs on the UI thread after filtering; it swaps the displayed list for the result and
         * redraws, so a result with no matches shows an empty list.
         */
        protected void publishResults(CharSequence constraint, FilterResults results) {
            if (results.count == 0) {
                toolModelList = (List<Amrit_Tools>) results.values;
                notifyDataSetChanged();

            } else {
                toolModelList = (List<Amrit_Tools>) results.values;
                notifyDataSetChanged();

            }
        }
    }
}
