/*
 * Builds the data for a three-level expandable list and serves its top level. The constructor
 * copies the header titles and picks a string-array resource for each header by its position. It
 * then maps the text of every second-level entry to a third-level string array by comparing that
 * text with string resources. Each header has exactly one child: a nested expandable list built in
 * getChildView. SecondLevelAdapter drives that nested list with the header's entries and the
 * shared third-level map. The nested list measures itself at a fixed width and a large height cap
 * so it can sit inside a row of the outer list.
 */
package com.sylanex.ifactory.vehicle;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.sylanex.ifactory.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Adapter for the outer list. Its groups are the header titles and each group's single child is a
 * whole nested list, so the outer list only ever expands into one row per group.
 */
public class ParentLevelAdapter extends BaseExpandableListAdapter {

    /**
     * Used to read resources, inflate group rows and create nested list views, so it must outlive
     * the adapter's use.
     */
    private final Context mContext;
    /**
     * Own copy of the titles passed to the constructor, so later changes to the caller's list do
     * not change the groups shown.
     */
    private final List<String> mListDataHeader; // header titles

    // Child data in format of header title, child title
    private final Map<String, List<String>> mListData_SecondLevel_Map;

    /**
     * Keyed by a second-level entry's display text, not by header, and shared by every nested
     * adapter. Two headers whose entries have the same text therefore share one third-level list.
     * In iteration order, the header processed last decides which array is stored for that text.
     */
    private final Map<String, List<String>> mListData_ThirdLevel_Map;


    /**
     * The meaning of each header comes only from its index in list, not from its text. Reordering
     * the header list changes which sub-array each title gets, while the titles shown stay the
     * same.
     */
    public ParentLevelAdapter(Context context, List<String> list) {
        this.mContext = context;
        // Copied element by element so the adapter's group list is independent of the caller's
        // list object.
        mListDataHeader = new ArrayList<>();
        mListDataHeader.addAll(list);
        mListData_SecondLevel_Map = new HashMap<String, List<String>>();
        // Example: the header at index 3 gets R.array.Construction, whatever its title says.
        for (int i = 0; i < list.size(); i++) {
            String key_name = list.get(i);
            String[] second_level_array = null;
            switch (i) {
                case 0:
                    second_level_array = context.getResources().getStringArray(R.array.Aggregate);
                    break;
                case 1:
                    second_level_array = context.getResources().getStringArray(R.array.Agriculture);
                    break;
                case 2:
                    second_level_array = context.getResources().getStringArray(R.array.Asphalt_Concrete);
                    break;
                case 3:
                    second_level_array = context.getResources().getStringArray(R.array.Construction);
                    break;
                case 4:
                    second_level_array = context.getResources().getStringArray(R.array.Drilling_Mining);
                    break;
                case 5:
                    second_level_array = context.getResources().getStringArray(R.array.Forestry_Environmental);
                    break;
                case 6:
                    second_level_array = context.getResources().getStringArray(R.array.Lifting_Material_Handling);
                    break;
                case 7:
                    second_level_array = context.getResources().getStringArray(R.array.Marine_Aircraft_Rail);
                    break;
                case 8:
                    second_level_array = context.getResources().getStringArray(R.array.Oil_Gas_Power_Utility);
                    break;
                case 9:
                    second_level_array = context.getResources().getStringArray(R.array.Trailers);
                    break;
                case 10:
                    second_level_array = context.getResources().getStringArray(R.array.Transport_Trucks);
                    break;
                case 11:
                    // no array is loaded for this group
                    break;
                case 12:
                    second_level_array = context.getResources().getStringArray(R.array.Vocational_Trucks);
                    break;
                // Any header past index 12 falls back to the Construction array, so extra headers
                // still get entries.
                default:
                    second_level_array = context.getResources().getStringArray(R.array.Construction);
                    break;
            }
            // Index 11 leaves the array null, so that header gets no map entry and
            // mListData_SecondLevel_Map.get returns null for its title.
            if (second_level_array != null) mListData_SecondLevel_Map.put(key_name, Arrays.asList(second_level_array));
        }

        // Second pass: walks every second-level list just built and gives each entry text its own
        // third-level array.
        mListData_ThirdLevel_Map = new HashMap<String, List<String>>();
        // HashMap iteration order is not the header order, so the loop visits headers in an
        // unspecified sequence.
        for (Map.Entry<String, List<String>> entry : mListData_SecondLevel_Map.entrySet()) {
            Object value_object = entry.getValue();
            if (value_object instanceof List) {
                String[] second_level_array_item = null;
                ArrayList<String> larray = new ArrayList<>();
                List<String> list1 = (List<String>) value_object;
                // Copies the entries into a fresh ArrayList before the index loop. The loop then
                // reads from this copy, not from the Arrays.asList view.
                Collections.addAll(larray, list1.toArray(new String[0]));
                // Each entry text is compared against string resources m1 to m83 in order, using
                // exact, case-sensitive equals. The first match wins. Each comparison reloads the
                // string from resources, so one entry can cost up to 83 lookups.
                for (int i = 0; i < larray.size(); i++) {
                    String kValue = larray.get(i);
                    second_level_array_item = null;
                    // Reset to null per entry so a previous entry's array cannot carry over.
                    // Example: an entry whose text equals R.string.m24 gets R.array.Excavators,
                    // and one equal to m2 gets R.array.Conveyors.
                    if (kValue.equals(context.getString(R.string.m1))) {
                        second_level_array_item = context.getResources().getStringArray(R.array.Aggregate_Other);
                    } else if (kValue.equals(context.getString(R.string.m2))) {
                        second_level_array_item = context.getResources().getStringArray(R.array.Conveyors);
                    } else if (kValue.equals(context.getString(R.string.m3))) {
                        second_level_array_item = context.getResources().getStringArray(R.array.Crushers);
                    } else if (kValue.equals(context.getString(R.string.m4))) {
                        second_level_array_item = context.getResources().getStringArray(R.array.Dump_Trucks);
                    } else if (kValue.equals(context.getString(R.string.m5))) {
                        second_level_array_item = context.getResources().getStringArray(R.array.Minings_Other);
                    } else if (kValue.equals(context.getString(R.string.m6))) {
                        second_level_array_item = context.getResources().getStringArray(R.array.Power_Vans);
                    } else if (kValue.equals(context.getString(R.string.m7))) {
                        second_level_array_item = context.getResources().getStringArray(R.array.Screening_Equipment);
                    } else if (kValue.equals(context.getString(R.string.m8))) {
                        second_level_array_item = context.getResources().getStringArray(R.array.Washing_Equipment);
                    } else if (kValue.equals(context.getString(R.string.m9))) {
                        second_level_array_item = context.getResources().getStringArray(R.array.Skid_Steer_Attachments);
                    } else if (kValue.equals(context.getString(R.string.m10))) {
                        second_level_array_item = context.getResources().getStringArray(R.array.Agriculture_Grain_Handling);
                    } else if (kValue.equals(context.getString(R.string.m11))) {
                        second_level_array_item = context.getResources().getStringArray(R.array.Agriculture_Tractors);
                    } else if (kValue.equals(context.getString(R.string.m12))) {
                        second_level_array_item = context.getResources().getStringArray(R.array.Agriculture_Seeding_Tillage);
                    } else if (kValue.equals(context.getString(R.string.m13))) {
                        second_level_array_item = context.getResources().getStringArray(R.array.Agriculture_Livestock_Handling);
                    } else if (kValue.equals(context.getString(R.string.m14))) {
                        second_level_array_item = context.getResources().getStringArray(R.array.Landscape_Equipment);
                    } else if (kValue.equals(context.getString(R.string.m15))) {
                        second_level_array_item = context.getResources().getStringArray(R.array.Agriculture_Harvest);
                    } else if (kValue.equals(context.getString(R.string.m16))) {
                        second_level_array_item = context.getResources().getStringArray(R.array.Compactors);
                    } else if (kValue.equals(context.getString(R.string.m17))) {
                        second_level_array_item = context.getResources().getStringArray(R.array.Concrete_Other);
                    } else if (kValue.equals(context.getString(R.string.m18))) {
                        second_level_array_item = context.getResources().getStringArray(R.array.Concrete_Mixing);
                    } else if (kValue.equals(context.getString(R.string.m19))) {
                        second_level_array_item = context.getResources().getStringArray(R.array.Asphalt_Paving);
                    } else if (kValue.equals(context.getString(R.string.m20))) {
                        second_level_array_item = context.getResources().getStringArray(R.array.Concrete_Mixing_Trucks);
                    } else if (kValue.equals(context.getString(R.string.m21))) {
                        second_level_array_item = context.getResources().getStringArray(R.array.Asphalt_Trucks);
                    } else if (kValue.equals(context.getString(R.string.m22))) {
                        second_level_array_item = context.getResources().getStringArray(R.array.Milling_Equipment);
                    } else if (kValue.equals(context.getString(R.string.m23))) {
                        second_level_array_item = context.getResources().getStringArray(R.array.Concrete_Paving);
                    } else if (kValue.equals(context.getString(R.string.m24))) {
                        second_level_array_item = context.getResources().getStringArray(R.array.Excavators);
                    } else if (kValue.equals(context.getString(R.string.m25))) {
                        second_level_array_item = context.getResources().getStringArray(R.array.Loaders);
                    } else if (kValue.equals(context.getString(R.string.m26))) {
                        second_level_array_item = context.getResources().getStringArray(R.array.Cranes);
                    } else if (kValue.equals(context.getString(R.string.m27))) {
                        second_level_array_item = context.getResources().getStringArray(R.array.Dozers);
                    } else if (kValue.equals(context.getString(R.string.m28))) {
                        second_level_array_item = context.getResources().getStringArray(R.array.Skid_Steers);
                    } else if (kValue.equals(context.getString(R.string.m29))) {
                        second_level_array_item = context.getResources().getStringArray(R.array.Loader_Backhoes);
                    } else if (kValue.equals(context.getString(R.string.m30))) {
                        second_level_array_item = context.getResources().getStringArray(R.array.Drilling_Other);
                    } else if (kValue.equals(context.getString(R.string.m31))) {
                        second_level_array_item = context.getResources().getStringArray(R.array.Oilfield_Equipment);
                    } else if (kValue.equals(context.getString(R.string.m32))) {
                        second_level_array_item = context.getResources().getStringArray(R.array.Articulated_Dump_Trucks);
                    } else if (kValue.equals(context.getString(R.string.m33))) {
                        second_level_array_item = context.getResources().getStringArray(R.array.Motor_Graders);
                    } else if (kValue.equals(context.getString(R.string.m34))) {
                        second_level_array_item = context.getResources().getStringArray(R.array.Rock_Trucks);
                    } else if (kValue.equals(context.getString(R.string.m35))) {
                        second_level_array_item = context.getResources().getStringArray(R.array.Drills);
                    } else if (kValue.equals(context.getString(R.string.m36))) {
                        second_level_array_item = context.getResources().getStringArray(R.array.Horizontal_Drilling);
                    } else if (kValue.equals(context.getString(R.string.m37))) {
                        // Several keys map to the same array, for example m14 and m37 both give
                        // Landscape_Equipment, and m30 and m57 both give Drilling_Other. Their
                        // nested lists show identical items.
                        second_level_array_item = context.getResources().getStringArray(R.array.Landscape_Equipment);
                    } else if (kValue.equals(context.getString(R.string.m38))) {
                        second_level_array_item = context.getResources().getStringArray(R.array.Chipping_Equipment);
                    } else if (kValue.equals(context.getString(R.string.m39))) {
                        second_level_array_item = context.getResources().getStringArray(R.array.Harvesting_Processing);
                    } else if (kValue.equals(context.getString(R.string.m40))) {
                        second_level_array_item = context.getResources().getStringArray(R.array.Forestry_Trailers);
                    } else if (kValue.equals(context.getString(R.string.m41))) {
                        second_level_array_item = context.getResources().getStringArray(R.array.Marine_Commercial);
                    } else if (kValue.equals(context.getString(R.string.m42))) {
                        second_level_array_item = context.getResources().getStringArray(R.array.Clearing_Equipment);
                    } else if (kValue.equals(context.getString(R.string.m43))) {
                        second_level_array_item = context.getResources().getStringArray(R.array.Boom_Scissor_Lifts);
                    } else if (kValue.equals(context.getString(R.string.m44))) {
                        second_level_array_item = context.getResources().getStringArray(R.array.Forklifts);
                    } else if (kValue.equals(context.getString(R.string.m45))) {
                        second_level_array_item = context.getResources().getStringArray(R.array.Telescopic_Handlers);
                    } else if (kValue.equals(context.getString(R.string.m46))) {
                        second_level_array_item = context.getResources().getStringArray(R.array.Boom_Trucks);
                    } else if (kValue.equals(context.getString(R.string.m47))) {
                        second_level_array_item = context.getResources().getStringArray(R.array.Bucket_Digger_Derrick_Trucks);
                    } else if (kValue.equals(context.getString(R.string.m48))) {
                        second_level_array_item = context.getResources().getStringArray(R.array.Material_Handlers);
                    } else if (kValue.equals(context.getString(R.string.m49))) {
                        second_level_array_item = context.getResources().getStringArray(R.array.Railroad_Equipment);
                    } else if (kValue.equals(context.getString(R.string.m50))) {
                        second_level_array_item = context.getResources().getStringArray(R.array.Marine_Recreational);
                    } else if (kValue.equals(context.getString(R.string.m51))) {
                        second_level_array_item = context.getResources().getStringArray(R.array.Marine_Other);
                    } else if (kValue.equals(context.getString(R.string.m52))) {
                        second_level_array_item = context.getResources().getStringArray(R.array.Boat_Trailers);
                    } else if (kValue.equals(context.getString(R.string.m53))) {
                        second_level_array_item = context.getResources().getStringArray(R.array.Underground_Mining);
                    } else if (kValue.equals(context.getString(R.string.m54))) {
                        second_level_array_item = context.getResources().getStringArray(R.array.Tanks);
                    } else if (kValue.equals(context.getString(R.string.m55))) {
                        second_level_array_item = context.getResources().getStringArray(R.array.Pipeline);
                    } else if (kValue.equals(context.getString(R.string.m56))) {
                        second_level_array_item = context.getResources().getStringArray(R.array.Flat_Deck_Trailers);
                    } else if (kValue.equals(context.getString(R.string.m57))) {
                        second_level_array_item = context.getResources().getStringArray(R.array.Drilling_Other);
                    } else if (kValue.equals(context.getString(R.string.m58))) {
                        second_level_array_item = context.getResources().getStringArray(R.array.Tanker_Trailers);
                    } else if (kValue.equals(context.getString(R.string.m59))) {
                        second_level_array_item = context.getResources().getStringArray(R.array.Utility_Trucks);
                    } else if (kValue.equals(context.getString(R.string.m60))) {
                        second_level_array_item = context.getResources().getStringArray(R.array.Vacuum_Trucks);
                    } else if (kValue.equals(context.getString(R.string.m61))) {
                        second_level_array_item = context.getResources().getStringArray(R.array.Equipment_Utility_Trailers);
                    } else if (kValue.equals(context.getString(R.string.m62))) {
                        second_level_array_item = context.getResources().getStringArray(R.array.Van_Reefer_Trailers);
                    } else if (kValue.equals(context.getString(R.string.m63))) {
                        second_level_array_item = context.getResources().getStringArray(R.array.Dump_Trailers);
                    } else if (kValue.equals(context.getString(R.string.m64))) {
                        second_level_array_item = context.getResources().getStringArray(R.array.Tanker_Trailers);
                    } else if (kValue.equals(context.getString(R.string.m65))) {
                        second_level_array_item = context.getResources().getStringArray(R.array.Lowbed_Trailers);
                    } else if (kValue.equals(context.getString(R.string.m66))) {
                        second_level_array_item = context.getResources().getStringArray(R.array.Agriculture_Transportation);
                    } else if (kValue.equals(context.getString(R.string.m67))) {
                        second_level_array_item = context.getResources().getStringArray(R.array.Truck_Tractors);
                    } else if (kValue.equals(context.getString(R.string.m68))) {
                        second_level_array_item = context.getResources().getStringArray(R.array.Cab_Chassis);
                    } else if (kValue.equals(context.getString(R.string.m69))) {
                        second_level_array_item = context.getResources().getStringArray(R.array.Prime_Movers);
                    } else if (kValue.equals(context.getString(R.string.m70))) {
                        second_level_array_item = context.getResources().getStringArray(R.array.Pickups);
                    } else if (kValue.equals(context.getString(R.string.m71))) {
                        second_level_array_item = context.getResources().getStringArray(R.array.Cars);
                    } else if (kValue.equals(context.getString(R.string.m72))) {
                        second_level_array_item = context.getResources().getStringArray(R.array.Buses_Coaches);
                    } else if (kValue.equals(context.getString(R.string.m73))) {
                        // no array is loaded for this entry
                    } else if (kValue.equals(context.getString(R.string.m74))) {
                        second_level_array_item = context.getResources().getStringArray(R.array.Emergency_Vehicles);
                    } else if (kValue.equals(context.getString(R.string.m75))) {
                        second_level_array_item = context.getResources().getStringArray(R.array.Motor_Homes);
                    } else if (kValue.equals(context.getString(R.string.m76))) {
                        second_level_array_item = context.getResources().getStringArray(R.array.Dump_Trucks);
                    } else if (kValue.equals(context.getString(R.string.m77))) {
                        second_level_array_item = context.getResources().getStringArray(R.array.Flatbed_Trucks);
                    } else if (kValue.equals(context.getString(R.string.m78))) {
                        second_level_array_item = context.getResources().getStringArray(R.array.Water_Tank_Trucks);
                    } else if (kValue.equals(context.getString(R.string.m79))) {
                        second_level_array_item = context.getResources().getStringArray(R.array.Mechanics_Trucks);
                    } else if (kValue.equals(context.getString(R.string.m80))) {
                        second_level_array_item = context.getResources().getStringArray(R.array.Snow_Plow_Sander_Trucks);
                    } else if (kValue.equals(context.getString(R.string.m81))) {
                        second_level_array_item = context.getResources().getStringArray(R.array.Boom_Trucks);
                    } else if (kValue.equals(context.getString(R.string.m82))) {
                        second_level_array_item = context.getResources().getStringArray(R.array.Container_Equipment);
                    } else if (kValue.equals(context.getString(R.string.m83))) {
                        second_level_array_item = context.getResources().getStringArray(R.array.Van_Reefer_Trucks);
                    } else {
                        // Text matching none of m1 to m83 still gets Aggregate_Other, so unknown
                        // entries show that list rather than nothing.
                        second_level_array_item = context.getResources().getStringArray(R.array.Aggregate_Other);
                    }
                    // Only the m73 branch leaves the array null, so that entry is the one left out
                    // of the map. Duplicate texts overwrite the earlier value under the same key.
                    if (second_level_array_item != null) mListData_ThirdLevel_Map.put(kValue, Arrays.asList(second_level_array_item));
                }
            }
        }
    }

    /**
     * Returns the child position boxed as an Integer, not a data item; the nested view is built
     * directly in getChildView.
     */
    @Override
    public Object getChild(int groupPosition, int childPosititon) {
        return childPosititon;
    }

    /**
     * Child IDs repeat across groups (every group's only child has ID 0), since the group position
     * is ignored.
     */
    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    /**
     * Builds a new nested list on every call and ignores convertView. The nested list and its
     * adapter are therefore recreated each time the row is bound.
     */
    @Override
    public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // The group title is the lookup key for that header's second-level entries.
        final String groupText = (String) getGroup(groupPosition);
        // The custom subclass is needed so the nested list takes its full content height instead
        // of a single row's height.
        CustomExpListView secondLevelELV = new CustomExpListView(mContext);

        // The whole third-level map is passed to every nested adapter; only the second-level list
        // differs per header. For the index 11 header, get returns null here.
        SecondLevelAdapter adapter = new SecondLevelAdapter(mContext, mListData_SecondLevel_Map.get(groupText), mListData_ThirdLevel_Map);
        //Added another expandable layout with its custom adapter class

        secondLevelELV.setAdapter(adapter);
        // Passing null removes the expand/collapse arrow from the nested list's groups.
        secondLevelELV.setGroupIndicator(null);

        // The listener only returns false, so child clicks are reported as not handled and the
        // list's default click handling still runs.
        secondLevelELV.setOnChildClickListener(
                new ExpandableListView.OnChildClickListener() {

                    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                        return false;
                    }
                }
        );
        // Returned as the child row itself; the outer list places this view under the expanded
        // header.
        return secondLevelELV;
    }

    /**
     * Exactly one child per group, because that child is the entire nested list.
     */
    @Override
    public int getChildrenCount(int groupPosition) {
        return 1;
    }

    /**
     * Returns the title String; getChildView and getGroupView cast the result back to String.
     */
    @Override
    public Object getGroup(int groupPosition) {
        return mListDataHeader.get(groupPosition);
    }

    /**
     * Matches the header copy, so an empty header list shows no groups.
     */
    @Override
    public int getGroupCount() {
        return mListDataHeader.size();
    }

    /**
     * The group position doubles as its ID, consistent with hasStableIds returning true as long as
     * the header list never changes after construction.
     */
    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    /**
     * Reuses convertView when the list supplies one, so the drawer_list_group layout is inflated
     * only for new rows.
     */
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        String headerTitle = (String) getGroup(groupPosition);
        // Inflating with parent and false lets the layout use the parent's layout parameters
        // without attaching it; the list attaches the row itself.
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this.mContext.
                    getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.drawer_list_group, parent, false);
        }

        TextView lblListHeader = (TextView) convertView
                .findViewById(R.id.lblListHeader);
        // Set on every bind, not only at inflation, so recycled rows always show a bold header.
        lblListHeader.setTypeface(null, Typeface.BOLD);
        lblListHeader.setText(headerTitle);

        return convertView;
    }


    /**
     * Safe only because IDs are positions and the header list is fixed after construction.
     */
    @Override
    public boolean hasStableIds() {
        return true;
    }

    /**
     * Children must be selectable for the nested list's own rows to receive clicks.
     */
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Inner class, so each instance keeps a reference to the outer adapter.
     */
    public class CustomExpListView extends ExpandableListView {

        public CustomExpListView(Context context) {
            super(context);
        }

        /**
         * Ignores both incoming specs. Width is forced to exactly 960 pixels. Height is measured
         * AT_MOST 20000 pixels, so the list sizes to all its rows up to that cap. Inside a parent
         * list this avoids nested scrolling; rows beyond 20000 pixels would be cut off.
         */
        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            super.onMeasure(MeasureSpec.makeMeasureSpec(960, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(20000, MeasureSpec.AT_MOST));
        }
    }
}
