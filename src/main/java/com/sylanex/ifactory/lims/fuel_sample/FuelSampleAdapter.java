/*
 * Shows fuel samples in a RecyclerView and filters them by text. The adapter keeps two references.
 * oModelList is what is on screen, and oModelListFilter is the list passed to the constructor.
 * Filtering replaces oModelList, while an empty query or resetData points it back at the original.
 * bind fills each row, shows a status chip unless the source is "QC_Task", and hides the sample id
 * and ACL code for some statuses. Taps on the row and on tv7 go to their listeners with the
 * current adapter position.
 */
package com.sylanex.ifactory.lims.fuel_sample;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.chip.Chip;
import com.sylanex.ifactory.R;
import com.sylanex.ifactory.lims.sample.Amrit_Sample;

import java.util.ArrayList;
import java.util.List;

public class FuelSampleAdapter extends RecyclerView.Adapter<FuelSampleAdapter.MyViewHolder> implements Filterable {
    private ItemClickListener clickListener;
    private StatusClickListener statusClickListener;
    /**
     * The list shown on screen. Every position given to or received from callers is an index into
     * this list, which may be a filtered copy.
     */
    private List<Amrit_Sample> oModelList;
    /**
     * Holds the list passed to the constructor. Empty queries and resetData return the display to
     * it.
     */
    private List<Amrit_Sample> oModelListFilter;
    private Filter oFilter;
    /**
     * Compared with "QC_Task" in bind. For that source the status chip is hidden.
     */
    String source;
    private Context mContext;

    public FuelSampleAdapter(Context mContext, List<Amrit_Sample> oModelList, String source) {
        this.oModelList = oModelList;
        this.oModelListFilter = oModelList;
        this.source = source;
        this.mContext = mContext;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fuel_sample_row, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, final int position) {

        // Always reads the displayed list, so after filtering, positions refer to the filtered
        // results.
        holder.bind(oModelList.get(position));

    }
    public Amrit_Sample getItem(int position) {
        return oModelList.get(position);
    }

    /**
     * Works on the displayed list and, after a filter, on the full list oModelListFilter as well,
     * so the change still shows after a reset.
     */
    public void removeItem(int position) {
        Amrit_Sample removed_ = oModelList.remove(position);
        if (oModelList != oModelListFilter) {
            oModelListFilter.remove(removed_);
        }
        notifyItemRemoved(position);
    }

    /**
     * Appends at the end and redraws the whole list rather than one inserted item.
     */
    public void addItem(Amrit_Sample oModel) {
        oModelList.add(oModel);
        if (oModelList != oModelListFilter) {
            oModelListFilter.add(oModel);
        }
        notifyDataSetChanged();
    }

    public void updateItem(int position, Amrit_Sample oModel) {
        Amrit_Sample old_ = oModelList.set(position, oModel);
        if (oModelList != oModelListFilter) {
            int index_ = oModelListFilter.indexOf(old_);
            if (index_ >= 0) {
                oModelListFilter.set(index_, oModel);
            }
        }
        // The model is passed as a payload, but only the two-argument onBindViewHolder is
        // overridden. The library's default therefore rebinds the whole row.
        notifyItemChanged(position, oModel);
    }

    @Override
    public int getItemCount() {
        return oModelList.size();
    }

    /**
     * Caches the row's views once per inflated row, so bind only sets values and never looks views
     * up again.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView tv0, tv1, tv2, tv3, tv4, tv5, tv6, tv7, tv8, tv9;
        Chip chip_status;

        MyViewHolder(View view) {
            super(view);
            tv0 = view.findViewById(R.id.tv0);
            tv1 = view.findViewById(R.id.tv1);
            tv2 = view.findViewById(R.id.tv2);
            tv3 = view.findViewById(R.id.tv3);
            tv4 = view.findViewById(R.id.tv4);
            tv5 = view.findViewById(R.id.tv5);
            tv6 = view.findViewById(R.id.tv6);
            tv7 = view.findViewById(R.id.tv7);
            tv8 = view.findViewById(R.id.tv8);
            tv9 = view.findViewById(R.id.tv9);
            chip_status = view.findViewById(R.id.chip_status);
        }

        /**
         * Called for every bind, including recycled rows. Each field that can be null is replaced
         * by an empty string so it doesn't show a recycled row's old text.
         */
        void bind(final Amrit_Sample oModel) {

            tv0.setText(oModel.getSource_type());
            tv1.setText(oModel.getSample_id());

            tv2.setText(oModel.getSample_type());
            tv3.setText(oModel.getMines_location());
            tv5.setText(oModel.getCreated_date());
            tv6.setText(oModel.getRemark());

            if (oModel.getLink_sample_id() != null) {
                tv7.setText(oModel.getLink_sample_id());
                tv7.setVisibility(View.VISIBLE);
            } else {
                tv7.setText("");
                tv7.setVisibility(View.GONE);
            }
            if (oModel.getAcl_code() != null) {
                tv8.setText((oModel.getAcl_code()));
            } else
                tv8.setText("");

            if (oModel.getDecode_number() != null) {
                tv9.setText((oModel.getDecode_number()));
            } else
                tv9.setText("");

            String stat = oModel.getStatus();

            // Maps status codes to chip labels and colours: 1 Created, 2 Collected and 5
            // Recollected are grey; 3 Received and 4 Tested are blue; 6 Decoded is green. Any
            // other value leaves the chip's text and colour unchanged.
            if (source.equals("QC_Task")) {
                chip_status.setVisibility(View.GONE);
            } else {
                if (stat.equals("1")) {
                    chip_status.setText("Created");
                    chip_status.setChipBackgroundColor(ColorStateList.valueOf(mContext.getResources().getColor(R.color.grey_60)));
                } else if (stat.equals("2")) {
                    chip_status.setText("Collected");
                    chip_status.setChipBackgroundColor(ColorStateList.valueOf(mContext.getResources().getColor(R.color.grey_60)));
                } else if (stat.equals("6")) {
                    chip_status.setText("Decoded");
                    chip_status.setChipBackgroundColor(ColorStateList.valueOf(mContext.getResources().getColor(R.color.green_lite)));
                } else if (stat.equals("3")) {
                    chip_status.setText("Received");
                    chip_status.setChipBackgroundColor(ColorStateList.valueOf(mContext.getResources().getColor(R.color.blue_lite)));
                } else if (stat.equals("4")) {
                    chip_status.setText("Tested");
                    chip_status.setChipBackgroundColor(ColorStateList.valueOf(mContext.getResources().getColor(R.color.blue_lite)));
                } else if (stat.equals("5")) {
                    chip_status.setText("Recollected");
                    chip_status.setChipBackgroundColor(ColorStateList.valueOf(mContext.getResources().getColor(R.color.grey_60)));
                }
            }

            // Both branches set visibility explicitly, so a recycled row that hid these views is
            // shown again. Statuses 3, 4 and 6 hide the sample id and ACL code.
            if (stat.equals("3") || stat.equals("4") || stat.equals("6")) {
                tv1.setVisibility(View.GONE);
                tv8.setVisibility(View.GONE);
            } else {
                tv1.setVisibility(View.VISIBLE);
                tv8.setVisibility(View.VISIBLE);
            }


            // getAdapterPosition is read at click time, not at bind time, so the position reflects
            // moves made since binding. It can be RecyclerView.NO_POSITION (-1) if the item is no
            // longer bound.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (clickListener != null) {
                        clickListener.onClick(view, getAdapterPosition());
                    }
                }
            });

            // Taps on the linked sample id go to the status listener, not the row listener.
            tv7.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (statusClickListener != null) {
                        statusClickListener.onClick(view, getAdapterPosition());
                    }
                }

            });
        }
    }

    public void setStatusClickListener(StatusClickListener statusClickListener) {
        this.statusClickListener = statusClickListener;
    }

    public interface StatusClickListener {
        void onClick(View view, int position);
    }

    public void setClickListener(ItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public interface ItemClickListener {
        void onClick(View view, int position);
    }


    /**
     * Restores the original list without notifying the RecyclerView, so the caller must refresh it
     * for the change to appear.
     */
    public void resetData() {
        oModelList = oModelListFilter;
    }

    @Override
    public Filter getFilter() {
        // Created on first request and reused, so every call shares one filter instance.
        if (oFilter == null) {
            oFilter = new seaerchFilter();
        }
        return oFilter;
    }

    private class seaerchFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence oData) {
            FilterResults oResults = new FilterResults();
            if (oData == null || oData.length() == 0) {
                oResults.values = oModelListFilter;
                oResults.count = oModelListFilter.size();
            } else {
                List<Amrit_Sample> lstFilteredModel = new ArrayList<>();
                for (Amrit_Sample oModel : oModelListFilter) {
                    // Both the query and each field are upper-cased, so matching ignores case.
                    String searchText = oData.toString().toUpperCase();
                    String stat = oModel.getStatus();
                    // For statuses other than 3 and 6, the sample id must equal the query exactly,
                    // while other fields, including the ACL code, match on substrings. For 3 and
                    // 6, neither the sample id nor the ACL code is searched. The else-if chain
                    // adds each sample at most once. For example, "ab" becomes "AB": a status-1
                    // sample with id "AB" matches, but one with id "ABC" matches only if another
                    // field contains "AB".
                    if (!(stat.equals("3") || stat.equals("6"))) {
                        if (oModel.getSample_id().toUpperCase().equals(searchText)) {
                            lstFilteredModel.add(oModel);
                        } else if (oModel.getSample_type().toUpperCase().contains(searchText)) {
                            lstFilteredModel.add(oModel);
                        } else if (oModel.getSource_type().toUpperCase().contains(searchText)) {
                            lstFilteredModel.add(oModel);
                        } else if (oModel.getMines_location().toUpperCase().contains(searchText)) {
                            lstFilteredModel.add(oModel);
                        } else if (oModel.getReceived_by() != null && oModel.getReceived_by().toUpperCase().contains(searchText)) {
                            lstFilteredModel.add(oModel);
                        } else if (oModel.getAcl_code() != null && oModel.getAcl_code().toUpperCase().contains(searchText)) {
                            lstFilteredModel.add(oModel);
                        } else if (oModel.getDecode_number() != null && oModel.getDecode_number().toUpperCase().contains(searchText)) {
                            lstFilteredModel.add(oModel);
                        }
                    } else {
                        if (oModel.getSample_type().toUpperCase().contains(searchText)) {
                            lstFilteredModel.add(oModel);
                        } else if (oModel.getSource_type().toUpperCase().contains(searchText)) {
                            lstFilteredModel.add(oModel);
                        } else if (oModel.getMines_location().toUpperCase().contains(searchText)) {
                            lstFilteredModel.add(oModel);
                        } else if (oModel.getReceived_by() != null && oModel.getReceived_by().toUpperCase().contains(searchText)) {
                            lstFilteredModel.add(oModel);
                        } else if (oModel.getDecode_number() != null && oModel.getDecode_number().toUpperCase().contains(searchText)) {
                            lstFilteredModel.add(oModel);
                        }
                    }
                }
                oResults.values = lstFilteredModel;
                oResults.count = lstFilteredModel.size();
            }
            return oResults;
        }

        @Override
        protected void publishResults(CharSequence oData, FilterResults oResults) {
            if (oResults.count == 0) {
                oModelList = (List<Amrit_Sample>) oResults.values;
                notifyDataSetChanged();
            } else {
                oModelList = (List<Amrit_Sample>) oResults.values;
                notifyDataSetChanged();
            }
        }
    }
}
