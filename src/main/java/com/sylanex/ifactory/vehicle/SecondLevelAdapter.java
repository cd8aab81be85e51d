/*
 * Feeds an ExpandableListView from a list of header strings and a map from each header to its
 * entry strings. The view asks for counts first, then for group and child rows, which are inflated
 * once and reused. Tapping an entry row passes its text to AddUpdateVehicle.setExpandableValue,
 * which is the only way a choice leaves this adapter.
 */
package com.sylanex.ifactory.vehicle;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.sylanex.ifactory.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Middle and last level of the asset category picker: each title of the middle level opens its
 * own list from the third-level map, and a tapped entry becomes the asset category.
 */
public class SecondLevelAdapter extends BaseExpandableListAdapter {

    private final Context mContext;
    private final List<String> mListDataHeader;
    /**
     * Keyed by the header text itself, so a header with no key here shows no entries. The map is
     * kept as given and must not be null, since every count and lookup calls get on it.
     */
    private final Map<String, List<String>> mListDataChild;

    public SecondLevelAdapter(Context context, List<String> headers, Map<String, List<String>> children) {
        this.mContext = context;
        // A group without entries of its own gets an empty list.
        this.mListDataHeader = headers == null ? new ArrayList<String>() : headers;
        this.mListDataChild = children;
    }

    @Override
    public int getGroupCount() {
        return mListDataHeader.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Looks up the entries by the header string at that position, and a header missing from
        // the map counts as zero entries. For example, headers [A, B] with only A mapped give B a
        // count of 0.
        List<String> children = mListDataChild.get(mListDataHeader.get(groupPosition));
        return children == null ? 0 : children.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mListDataHeader.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Reached from getChildView only for positions below getChildrenCount, so the list looked
        // up here exists.
        return mListDataChild.get(mListDataHeader.get(groupPosition)).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A recycled row is reused as it is, and only its text is replaced below.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.drawer_list_group, parent, false);
        }
        TextView lblListHeader = convertView.findViewById(R.id.lblListHeader);
        lblListHeader.setText((String) getGroup(groupPosition));
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.vehicle_category_item, parent, false);
        }
        final String childText = (String) getChild(groupPosition, childPosition);
        TextView lblListItem = convertView.findViewById(R.id.lblListItem);
        lblListItem.setText(childText);
        // The listener is set again on every bind, so a recycled row reports its current text
        // rather than the one it showed before.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AddUpdateVehicle.setExpandableValue(childText);
            }
        });
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
