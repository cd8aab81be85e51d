/*
 * Lists observations from ObservationDB in a RecyclerView through EHSAdapter, and sends the row
 * actions chosen in a popup menu to the view, close, update and delete flows. initListView
 * rebuilds the list on creation and on every resume: it uses the approver query when the stored
 * "access_area" value contains ehs_approver, then sorts mList by the chosen key. Search text goes
 * to the adapter's filter after a reset. The floating button starts EHS_Request in insert mode.
 * naturalCompare orders strings with embedded numbers by numeric value, and the log and asset
 * sorts use it.
 */
package com.sylanex.ifactory.ehs;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.sylanex.ifactory.R;
import com.sylanex.ifactory.database.ObservationDB;
import com.sylanex.ifactory.database.TeamDB;
import com.sylanex.ifactory.team_managemant.Amrit_Team;
import com.sylanex.ifactory.util.SharedValue;

import java.lang.reflect.Method;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class Fragment_EHS1 extends Fragment {

	private View rootView;
	SharedValue shared;
	EHSAdapter ehsAdapter;
	/**
	 * Holds the list last loaded by initListView; the sort methods reorder this same list object
	 * in place.
	 */
	List<Amrit_Observation> mList;
	RecyclerView oListView;

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.ehs_fragment, container, false);

		shared =new SharedValue(getActivity());

        oListView = rootView.findViewById(R.id.mListView);
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());

		oListView.setLayoutManager(linearLayoutManager);

	    ExtendedFloatingActionButton fab = (ExtendedFloatingActionButton) rootView. findViewById(R.id.fab);
		fab.setVisibility(View.VISIBLE);
	    fab.setOnClickListener(new View.OnClickListener() {
	    	public void onClick(View v) {

					// The "source" extra "insert" starts EHS_Request for a new record; the rebuild
					// in onResume then picks up whatever was saved.
					Intent i1 =new Intent(new Intent(getActivity(), EHS_Request.class));
					i1.putExtra("source", "insert");
					startActivityForResult(i1, 201);
	    	}
		}); 

		// Index 1 puts the newest created date first.
		initListView(1);

		

        return rootView;
    }


	/**
	 * The adapter data is reset before every filter, so the filter always runs over the full list
	 * rather than an already filtered subset.
	 */
	public void searchList(CharSequence text,int count,int before){
		// Does nothing until initListView has created an adapter.
		if(ehsAdapter!=null){
			ehsAdapter.resetData();
			ehsAdapter.getFilter().filter(text);
		}
	}


	@Override
	public void onResume() {
		super.onResume();
		// The list is rebuilt on every resume, so changes made in a child screen appear without
		// any result handling. Any search text still in the box is applied again to the new list.
		initListView(1);
		// The search box is looked up in the host activity's layout, not this fragment's, so that
		// activity must contain an EditText with id search.
		EditText search = getActivity().findViewById(R.id.search);
		if(search.getText().length() > 0){
			searchList(search.getText(), 0, 0);
		}
	}

	
	/**
	 * index picks the sort: 1 by created date, 2 by log number, 3 by asset number. Any other value
	 * keeps the order the database returned.
	 */
	public void initListView(int index){

		ObservationDB db = new ObservationDB(getActivity());

		// access_area is read as a comma-separated list, and a missing value reads as "null",
		// which matches no role. Items must match exactly, so with "a, ehs_approver" the second
		// item keeps its leading space and the role is not found.
		String str = shared.getValue("access_area", "null");
		List<String> items = Arrays.asList(str.split(","));

		boolean ehsApprover = items.contains("ehs_approver");

		if(ehsApprover) {
			mList = db.getObservationListApprover();
		} else{
			mList = db.getObservationList();
		}

		// A new adapter replaces the old one on every call, so any filter applied earlier is
		// dropped; onResume applies the search text again.
		ehsAdapter = new EHSAdapter(getActivity(), mList);
		oListView.setAdapter(ehsAdapter);
		
		
		// The sort reorders mList, the same list object just handed to the adapter, before the
		// next layout pass draws it.
		if(index==1){
			sortByDate();
		}
		else if(index==2){
			sortByLogNumber();
		}
		if(index==3){
			sortByVehicle();
		}


		// The click listener must be attached to each new adapter; without this call, rows of the
		// rebuilt list open no popup.
		setListViewListener();

	}
	
	
	//set up list view item on Click Listener
	
	private void setListViewListener(){
		 
		// Each tap builds a new popup anchored on the tapped row view, with position captured for
		// the actions below.
		ehsAdapter.setClickListener(new EHSAdapter.ItemClickListener() {
			@Override
			public void onClick(View view, int position) {

				SharedValue sharedValue = new SharedValue(getActivity());
				// The empty default makes a missing "admin" value fail the role check.
				String user_role = sharedValue.getValue("admin","");

				PopupMenu popup = new PopupMenu(getActivity(), view);

				//force to show icons in popup menu
				try {
					// PopupMenu shows no icons by default; this calls setOptionalIconsVisible on
					// the menu's implementation class by reflection. If that fails, the error is
					// only logged and the menu shows without icons.
					Method setForceIcons = popup.getMenu().getClass()
							.getDeclaredMethod("setOptionalIconsVisible", boolean.class);
					setForceIcons.setAccessible(true);
					setForceIcons.invoke(popup.getMenu(), true);
				} catch (Exception e) {
					e.printStackTrace();
				}

				//Inflating the Popup using xml file
				popup.getMenuInflater().inflate(R.menu.ehs_action_menu, popup.getMenu());
				// show close and update items only to admins and EHS approvers
				
				final Menu popup_menu  = popup.getMenu();
				final MenuItem menuItem0 = popup_menu.findItem(R.id.item0);
				final MenuItem menuItem1 = popup_menu.findItem(R.id.item1);

				TeamDB db = new TeamDB(getActivity());
				Amrit_Team model = db.getTeamModelByUserID(shared.getUserID());


				// model is dereferenced, so a team row must exist for the current user id.
				// Approval is the string "1", read from the team table rather than the access_area
				// value used by initListView.
				if(user_role.equals("admin") || (model.getEhs_approval()!=null && model.getEhs_approval().equals("1"))){
					menuItem0.setVisible(true);
					menuItem1.setVisible(true);
				}

				// Setting the listener after show still works, because item clicks can only arrive
				// after the user touches the menu.
				popup.show();

				//registering popup with OnMenuItemClickListener
				popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

					public boolean onMenuItemClick(MenuItem menuItem) {



						// Items are told apart by their order value in the menu resource, not by
						// id: 5 opens the view, 0 close, 1 update and 4 delete. Any other order
						// does nothing but still reports the click as handled.
						String rowID= ehsAdapter.getItem(position).getmId();
						if(menuItem.getOrder()==5){

							Intent intent = new Intent(getActivity(), EHS_View.class);
							intent.putExtra("row_id",rowID);
							// All three screens are started with request code 209; the refresh
							// itself comes from onResume.
							startActivityForResult(intent, 209);

						}
						else if (menuItem.getOrder()==0){
							Intent intent = new Intent(getActivity(), EHS_Request.class);
							intent.putExtra("source","close");
							intent.putExtra("row_id",rowID);
							startActivityForResult(intent, 209);

						}
						else if (menuItem.getOrder()==1){
							Intent intent = new Intent(getActivity(), EHS_Request.class);
							intent.putExtra("source","update");
							intent.putExtra("row_id",rowID);
							startActivityForResult(intent, 209);

						}

						else if (menuItem.getOrder()==4){

							MaterialAlertDialogBuilder builder  = new MaterialAlertDialogBuilder(getActivity());
							builder.setTitle(R.string.alert);
							builder.setMessage(R.string.do_you_want_to_remove);
							builder.setIcon(R.drawable.ic_failed_alert);
							builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									// The id is read again when Yes is pressed, using the position
									// captured at the original tap.
									String mID= ehsAdapter.getItem(position).getmId();
									// The row is removed from the adapter first, then deleted
									// through ObservationDB using the id read just before.
									ehsAdapter.removeItem(position);
									ObservationDB db = new ObservationDB(getActivity());
									db.delete(mID);
									final Toast toast = Toast.makeText(getActivity(), R.string.deleted, Toast.LENGTH_SHORT);
									toast.show();
								}
							}
							);
							// No only closes the dialog and leaves the row in place.
							builder.setNegativeButton(getString(R.string.no),
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {

										}
									});
							builder.show();

						}

						return true;
					}
				});
				
			}
		});
		
	}

	
	// sort by created date, newest first
	public void sortByDate(){
		// Parses both created dates with the pattern below and compares date2 to date1, so later
		// dates come first. If either string fails to parse, that pair falls back to reverse
		// string order.
		Collections.sort(mList, new Comparator<Amrit_Observation>() {
			public int compare(Amrit_Observation s1, Amrit_Observation s2) {
				String createdDate1 = s1.getCreated_date(); 
               	String createdDate2 = s2.getCreated_date();
               	try{
               		// hh with a reads a 12-hour clock with an AM/PM marker; Locale.ENGLISH lets
               		// month abbreviations and the marker parse whatever the device locale is.
               		final DateFormat format = new SimpleDateFormat("dd-MMM-yyyy hh:mm a", Locale.ENGLISH);
                  	final Date date1 = format. parse(createdDate1);
                   	final Date date2 = format. parse(createdDate2);
                   	return date2.compareTo(date1);
                   }
               	catch(ParseException ex){
                   	return createdDate2.compareTo(createdDate1);
                }
               }
		});     
	}
	
	// sort by log number
	public void sortByLogNumber(){
		Collections.sort(mList, new Comparator<Amrit_Observation>() {
			public int compare(Amrit_Observation s1, Amrit_Observation s2) {
				// Ascending order; true makes letters compare without regard to case.
				return naturalCompare(s1.getLog_number(), s2.getLog_number(), true);
			}
		});     
	}
	
	// sort by asset number
	public void sortByVehicle(){
		Collections.sort(mList, new Comparator<Amrit_Observation>() {
			public int compare(Amrit_Observation s1, Amrit_Observation s2) {
               return naturalCompare(s1.getAsset_number(), s2.getAsset_number(), true);
            }
		});     
	}
	
	
	/**
	 * Walks both strings in step, and outside digit runs the first differing character decides.
	 * Inside a run, the first differing digit is remembered, and the run that ends first is the
	 * smaller number. Example "log9" vs "log10": at index 3 the digit difference '9'-'1' is 8;
	 * str1 then ends, and str2's next character '0' extends the number, so the result is -1 and
	 * log9 comes first. Null inputs throw.
	 */
	public static int naturalCompare(String str1, String str2, boolean ignoreCase){
        int i = 0;
        if (ignoreCase) {
            // toLowerCase uses the default locale.
            str1 = str1.toLowerCase();
            str2 = str2.toLowerCase();
        }
        int str1Length = str1.length();
        int str2Length = str2.length();
        int minSize = Math.min(str1Length, str2Length);
        boolean numberFound = false;
        int numberDiff = 0;
        for (i = 0; i < minSize; i++) {
            char ch1 = str1.charAt(i);
            char ch2 = str2.charAt(i);
            boolean str1IsDigit = false;
            boolean str2IsDigit = false;
            // Only ASCII '0' to '9' count as digits.
            if (!(ch1 < '0' || ch1 > '9'))
                str1IsDigit = true;
            if (!(ch2 < '0' || ch2 > '9'))
                str2IsDigit = true;

            if (numberFound) {
                if (str1IsDigit && str2IsDigit) {
                    // Only the first differing digit is kept; for numbers of equal length it
                    // decides, so for 52 vs 57 the kept value is '2'-'7', which is -5.
                    if (numberDiff == 0) numberDiff = ch1 - ch2;
                } else if (str1IsDigit) {
                    return 1;
                } else if (str2IsDigit) {
                    return -1;
                } else if ( numberDiff != 0) {
                    return numberDiff;
                } else {
                    // The numbers were equal, so comparison goes back to plain characters.
                    numberFound = false;
                    if (ch1 != ch2) {
                        return (ch1 - ch2);
                    }
                }
            } else if (str1IsDigit && str2IsDigit) {
                // A run starts only where both strings have a digit at the same index.
                numberFound = true;
                if (numberDiff == 0) numberDiff = ch1 - ch2;
            } else if (ch1 != ch2) {
                // A digit against a non-digit compares by character code, so digits sort before
                // letters.
                return (ch1 - ch2);
            }
        }
        // When one string is a prefix and is still inside a digit run, the longer string wins only
        // if its next character extends the number. Otherwise a pending digit difference decides
        // the order, and equal numbers leave it to the lengths.
        if (numberFound) {
            if (str1Length > str2Length && (str1.charAt(str2Length) >= '0' && str1.charAt(str2Length) <= '9')) {
                return 1;
            } else if (str2Length > str1Length && (str2.charAt(str1Length) >= '0' && str2.charAt(str1Length) <= '9')) {
                return -1;
            } else if (numberDiff != 0) return numberDiff;
        }
        // Equal prefixes put the shorter string first.
        return (str1Length - str2Length);
	}
	
	
	
}
