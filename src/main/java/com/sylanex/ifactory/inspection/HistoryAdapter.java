/*
 * Turns a list of inspections into history rows showing report number, date, maintenance fields,
 * status and remark, plus numbered repair and replace lines built at bind time. historyListOrg
 * always holds the list given to the constructor, while historyList is what getCount, getItem and
 * getView read. The filter builds a new list from historyListOrg by vehicle name and swaps it into
 * historyList; resetData points historyList back at the original.
 */
package com.sylanex.ifactory.inspection;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.sylanex.ifactory.R;

import java.util.ArrayList;
import java.util.List;

public class HistoryAdapter extends ArrayAdapter<Amrit_Inspection> implements
		Filterable{
	
	private List<Amrit_Inspection> historyListOrg;
	private List<Amrit_Inspection> historyList;
	Context mContext;
	private Filter historyFilter;

	public HistoryAdapter(Context context, List<Amrit_Inspection> objects) 
	{
		super(context, R.layout.history_row, objects);
		// Both references start as the same caller-owned list, so changes the caller makes to it
		// show here until a filter swaps historyList.
		this.historyList = objects;
		this.historyListOrg = objects;
		mContext = context;

		
	}

	@Override
	public int getCount() {
		return historyList.size();
	}

	@Override
	public Amrit_Inspection getItem(int position) {
		return historyList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Amrit_Inspection defines no hashCode, so ids are identity-based and change when the list
		// is reloaded from the database.
		return historyList.get(position).hashCode();
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = new Holder();
		
			// Inflated rows keep their views in a Holder set as the tag; recycled rows read it
			// back instead of searching again.
			if (convertView == null) {
			LayoutInflater layout = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = layout.inflate(R.layout.history_row, null);

			holder.tv1 = convertView.findViewById(R.id.tv1);
				holder.tv2 = convertView.findViewById(R.id.tv2);
				holder.tv3 = convertView.findViewById(R.id.tv3);
				holder.tv4 = convertView.findViewById(R.id.tv4);
				holder.tv5 = convertView.findViewById(R.id.tv5);
				holder.tv6 = convertView.findViewById(R.id.tv6);
				holder.tv7 = convertView.findViewById(R.id.repairLvl);
				holder.tv8 = convertView.findViewById(R.id.replaceLvl);
			holder.layout1=convertView.findViewById(R.id.layout1);
			holder.layout2=convertView.findViewById(R.id.layout2);
			
				
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();

			}
			Amrit_Inspection amrit_Inspection = getItem(position);

			holder.tv1.setText(" : "+amrit_Inspection.getReport_number());
			holder.tv2.setText(" : "+amrit_Inspection.getInspection_date());
			holder.tv3.setText(" : "+amrit_Inspection.getMaintenance_required());
			holder.tv4.setText(" : "+amrit_Inspection.getMaintenance_priority());
			holder.tv5.setText(" : "+amrit_Inspection.getVehicle_status());
			holder.tv6.setText(" : "+amrit_Inspection.getRemark());

		String repair=amrit_Inspection.getRepair();
		String replace=amrit_Inspection.getReplace();
		// A recycled row still carries the lines added for its previous item, so both containers
		// are cleared and the label views put back first.
		holder.layout1.removeAllViews();
		holder.layout2.removeAllViews();

		holder.layout1.addView(holder.tv7);
		holder.layout2.addView(holder.tv8);
		try{
		// Splits on runs of one or more '^': "a^^b" gives "a" and "b", shown as "0. a" and "1. b".
		// A leading '^' yields an empty first piece that is skipped, so numbering then starts at
		// 1. A null field makes split throw, the catch swallows it, and only the label shows.
		String[] repairLvlArray=repair.split("\\^+");
		for(int i=0;i<repairLvlArray.length;i++)
		{
			LayoutParams param=new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			TextView textView=new TextView(mContext);
			textView.setLayoutParams(param);
			ColorStateList colors= ColorStateList.valueOf(Color.WHITE);

			textView.setTextColor(colors);
			textView.setText(i+". "+repairLvlArray[i]);

			// Blank pieces are skipped but still use up an index, so numbers can have gaps.
			if(!repairLvlArray[i].trim().isEmpty())
				holder.layout1.addView(textView);
		}
		}catch (Exception e){}
		try{
			// Same splitting and numbering as the repair lines, into the second container.
			String[] replaceLvlArray=replace.split("\\^+");
			for(int i=0;i<replaceLvlArray.length;i++)
			{
				LayoutParams param=new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				TextView textView=new TextView(mContext);
				textView.setLayoutParams(param);
				ColorStateList colors= ColorStateList.valueOf(Color.WHITE);

				textView.setTextColor(colors);
				textView.setText(i+". "+replaceLvlArray[i]);

				if(!replaceLvlArray[i].trim().isEmpty())
				holder.layout2.addView(textView);
			}
		}catch (Exception e){}


		return convertView;

	}

	public void resetData() {
		historyList = historyListOrg;
	}
	
	@Override
	public Filter getFilter() {
		// Created on first request and reused afterwards.
		if (historyFilter == null)
			historyFilter = new productFilter();

		return historyFilter;
	}

	private class productFilter extends Filter {

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {

			FilterResults results = new FilterResults();
			// A null or empty constraint restores the full original list.
			if (constraint == null || constraint.length() == 0) {
				results.values = historyListOrg;
				results.count = historyListOrg.size();
			} else {
				List<Amrit_Inspection> nlist = new ArrayList<Amrit_Inspection>();

				// This iterates the original list, so each constraint is applied to all rows.
				// remove on nlist is a no-op because the item was
				// never added.
				for (Amrit_Inspection s : historyListOrg) {
					// Case-insensitive substring test on the vehicle name; constraint "tr" matches
					// a row named "Truck 7".
					if (s.getVehicleName().toUpperCase()
							.contains(constraint.toString().toUpperCase())) {
						nlist.add(s);
					} else
						nlist.remove(s);
				}
				results.values = nlist;
				results.count = nlist.size();
			}
			return results;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void publishResults(CharSequence constraint,
				FilterResults results) {

			// An empty result still replaces the shown list, so the list goes blank while the
			// toast reports no match.
			if (results.count == 0) {
				Toast.makeText(mContext, R.string.noResult,
						Toast.LENGTH_SHORT).show();
				historyList = (List<Amrit_Inspection>) results.values;
				notifyDataSetChanged();
			} else {
				historyList = (List<Amrit_Inspection>) results.values;
				notifyDataSetChanged();
			}
		}
	}
	
	public class Holder {
		TextView tv1,tv2, tv3,tv4, tv5,tv6,tv7,tv8;
		LinearLayout layout1,layout2;

		}
	
}
