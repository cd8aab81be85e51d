/*
 * Shows the in-progress observations from ObservationDB in a RecyclerView and routes taps on them
 * to other screens. initListView reloads the list, builds a new EHSAdapter, sorts the list and
 * attaches the click listeners. It runs when the view is created and again on every resume, after
 * which any text left in the search box is applied again through searchList. A status tap opens
 * the linked work order when its approval state allows it. An item tap opens a popup menu whose
 * entries depend on the admin flag, the team approval flag, the assignment and the observation
 * status.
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

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.sylanex.ifactory.R;
import com.sylanex.ifactory.database.ObservationDB;
import com.sylanex.ifactory.database.TeamDB;
import com.sylanex.ifactory.database.WorkOrderDB;
import com.sylanex.ifactory.incident_report.create_acidental_report.CreateAcidentalActivity;
import com.sylanex.ifactory.team_managemant.Amrit_Team;
import com.sylanex.ifactory.util.SharedValue;
import com.sylanex.ifactory.workorder.Amrit_Workorder;
import com.sylanex.ifactory.workorder.request.CreateWoRequest;
import com.sylanex.ifactory.workorder.worker_dashboard.WorkOrderView;

import java.lang.reflect.Method;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class Fragment_EHS2 extends Fragment {

    private View rootView;
    EHSAdapter ehsAdapter;
    RecyclerView oListView;
    /**
     * Rows loaded by the last initListView call; this list object is handed to the adapter and is
     * then reordered in place by the sort methods.
     */
    List<Amrit_Observation> mList;
    SharedValue shared;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.ehs_fragment, container, false);
        shared = new SharedValue(getActivity());
        oListView = rootView.findViewById(R.id.mListView);
        LinearLayoutManager linearLayoutManager=new LinearLayoutManager(getActivity());
        oListView.setLayoutManager(linearLayoutManager);

        // The first load is ordered by created date, newest first.
        initListView(1);

        return rootView;
    }

    /**
     * Filters the current adapter. The adapter is reset before every filter, so the filter runs
     * over the full data, not over an earlier filtered subset.
     */
    public void searchList(CharSequence cText, int count, int before) {
        if(ehsAdapter!=null){
            ehsAdapter.resetData();
            ehsAdapter.getFilter().filter(cText);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Any search text still in the box is applied again to the new list.
        initListView(1);
        // The search box is looked up in the host activity's layout, not in this fragment's own
        // view.
        EditText search = getActivity().findViewById(R.id.search);
        if(search.getText().length() > 0){
            searchList(search.getText(), 0, 0);
        }
    }

    /**
     * sortBy selects the order: 1 sorts by created date, 2 by log number and 3 by asset number.
     * Any other value keeps the order returned by getObservationListInProgress.
     */
    public void initListView(int sortBy){
        mList= new ObservationDB(getActivity()).getObservationListInProgress();
        ehsAdapter=new EHSAdapter(getActivity(), mList);
        oListView.setAdapter(ehsAdapter);

        if(sortBy==1){
            sortByDate();
        }else if(sortBy==2){
            sortByLogNumber();
        }
        if(sortBy==3){
            sortByVehicle();
        }
        // The listeners belong to the adapter just created, so they must be attached again after
        // every reload.
        setListViewListener();
    }


    private void setListViewListener() {
        // With no work order number, or no row matching it, an alert is shown. Otherwise only the
        // first matching row is checked. It opens in WorkOrderView when approval_request is "0",
        // or when approval_request is "1" and approved is "1". Any other combination shows the
        // pending-approval alert.
        ehsAdapter.setStatusClickListener(new EHSAdapter.StatusClickListener(){
            @Override
            public void onClick(View view, int position) {
                String wo_number= ehsAdapter.getItem(position).getWorkorder();
                if(wo_number!=null){
                    List<Amrit_Workorder> workorderList=new WorkOrderDB(getActivity()).getWorkorderListByNumber(wo_number);
                    if(workorderList.size()>0){
                        if(workorderList.get(0).getApproval_request().equals("0")){
                            String row_id=workorderList.get(0).getmId();
                            Intent intent = new Intent(getActivity(), WorkOrderView.class);
                            intent.putExtra("update", "update");
                            intent.putExtra("wo_row_id", row_id);
                            startActivityForResult(intent, 209);
                        }else if(workorderList.get(0).getApproval_request().equals("1") && workorderList.get(0).getApproved().equals("1")){
                            String row_id=workorderList.get(0).getmId();
                            Intent intent = new Intent(getActivity(), WorkOrderView.class);
                            intent.putExtra("update", "update");
                            intent.putExtra("wo_row_id", row_id);
                            startActivityForResult(intent, 209);
                        }else{
                            alertDialog(getString(R.string.alert), "WO Pending for approval");
                        }
                    }else{
                        alertDialog(getString(R.string.alert),getString(R.string.workorder_not_available));
                    }
                }else{
                    alertDialog(getString(R.string.alert),getString(R.string.workorder_not_available));
                }
            }
        });

        ehsAdapter.setClickListener(new EHSAdapter.ItemClickListener() {
            @Override
            public void onClick(View view, int position) {

                // The role is read from the shared value stored under the key admin. An unset
                // value reads as the empty string, which fails every admin check below.
                String usertype=new SharedValue(getActivity()).getValue("admin","");
                PopupMenu popup = new PopupMenu(getActivity(), view);
                // Show icons in the popup menu
                try {
                    // setOptionalIconsVisible is not public on the popup's menu, so it is reached
                    // by reflection. If the call fails, the error is only printed and the popup
                    // still opens.
                    Method setForceIcons = popup.getMenu().getClass().getDeclaredMethod(
                            "setOptionalIconsVisible", boolean.class);
                    setForceIcons.setAccessible(true);
                    setForceIcons.invoke(popup.getMenu(), true);
                } catch(Exception e){
                    e.printStackTrace();
                }
                popup.getMenuInflater().inflate(R.menu.ehs_action_menu,popup.getMenu());

                Menu menu=popup.getMenu();
                MenuItem ehs_update=menu.findItem(R.id.item2);//EDIT menu
                MenuItem createWO=menu.findItem(R.id.item3);//Create WO
                MenuItem createAccident=menu.findItem(R.id.item4);//Create Accidental report

                String assigned_to = ehsAdapter.getItem(position).getAssigned_to();
                // Edit is shown to admins and to the user the observation is assigned to.
                if(usertype.equals("admin")||assigned_to.equals(shared.getUserID())){
                    ehs_update.setVisible(true);
                }

                TeamDB teamDB = new TeamDB(getActivity());
                Amrit_Team team = teamDB.getTeamModelByUserID(shared.getUserID());
                // Creating a work order or an accident report needs admin, or a team row whose
                // ehs_approval is "1". A null flag counts as not approved.
                if(usertype.equals("admin")||(team.getEhs_approval()!=null && team.getEhs_approval().equals("1"))){
                    createWO.setVisible(true);
                    createAccident.setVisible(true);
                }

                String status = ehsAdapter.getItem(position).getStatus();
                // Status "5" or "6" overrides the checks above and hides all three actions, even
                // for admins.
                if(status.equals("5")|| status.equals("6")){
                    ehs_update.setVisible(false);
                    createWO.setVisible(false);
                    createAccident.setVisible(false);
                }

                popup.show();
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {
                        // The row is read at the position captured when the popup was opened.
                        String  row_id = ehsAdapter.getItem(position).getmId();
                        // Actions are chosen by the item's order value from the menu resource, not
                        // by its id. Order 2 opens EHS_Corrective_Action, 3 opens CreateWoRequest,
                        // 4 opens CreateAcidentalActivity, and 5 opens EHS_View. Orders 3 and 4
                        // also pass source observation.
                        if (menuItem.getOrder()==2){
                            Intent intent = new Intent(getActivity(), EHS_Corrective_Action.class);
                            intent.putExtra("row_id", row_id);
                            startActivityForResult(intent, 209);
                        } else if(menuItem.getOrder()==3){
                            Intent intent = new Intent(getActivity(), CreateWoRequest.class);
                            intent.putExtra("observation_id", row_id);
                            intent.putExtra("source", "observation");
                            startActivityForResult(intent, 201);

                        } else if(menuItem.getOrder()==4){
                            Intent intent = new Intent(getActivity(), CreateAcidentalActivity.class);
                            intent.putExtra("observation_id", row_id);
                            intent.putExtra("source", "observation");
                            startActivityForResult(intent, 201);
                        }

                        if(menuItem.getOrder()==5){
                            Intent intent = new Intent(getActivity(), EHS_View.class);
                            intent.putExtra("row_id", row_id);
                            startActivityForResult(intent, 209);
                        }
                        return true;

                    }
                });
            }
        });
    }

    /**
     * Orders newest first by parsing created_date with the pattern dd-MMM-yyyy hh:mm a in English
     * and comparing the two Dates in reverse. If either string fails to parse, the raw strings are
     * compared in reverse instead, so such pairs end up in descending text order.
     */
    public void sortByDate(){
        Collections.sort(mList, new Comparator<Amrit_Observation>() {
            public int compare(Amrit_Observation v1, Amrit_Observation v2) {
                String d1=v1.getCreated_date();
                String d2=v2.getCreated_date();
                try {
                    DateFormat df = new SimpleDateFormat("dd-MMM-yyyy hh:mm a", Locale.ENGLISH);
                    Date date1 = df.parse(d1);
                    Date date2 = df.parse(d2);
                    return date2.compareTo(date1);
                } catch (ParseException ex) {
                    return (d2.compareTo(d1));
                }
            }
        });
    }

    /**
     * Ascending, case-insensitive natural order of log numbers, so LOG9 sorts before LOG10.
     */
    public void sortByLogNumber(){

        Collections.sort(mList, new Comparator<Amrit_Observation>() {
            public int compare(Amrit_Observation v1, Amrit_Observation v2) {
                String n1=v1.getLog_number();
                String n2=v2.getLog_number();
                return naturalCompare(n1, n2, true);
            }
        });
    }

    /**
     * The same natural ordering, applied to each observation's asset number.
     */
    public void sortByVehicle(){
        Collections.sort(mList, new Comparator<Amrit_Observation>() {
            public int compare(Amrit_Observation v1, Amrit_Observation v2) {
                String n1=v1.getAsset_number();
                String n2=v2.getAsset_number();
                return naturalCompare(n1, n2, true);
            }
        });
    }

    /**
     * Shows a one-button alert with the failure icon; OK only dismisses it.
     */
    private void alertDialog(String title, String message){
        MaterialAlertDialogBuilder builder= new MaterialAlertDialogBuilder(getActivity());

        builder.setTitle(title);
        builder.setMessage(message);
        builder.setIcon(R.drawable.ic_failed_alert);
        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.show();
    }

    /**
     * Compares two strings so that runs of digits are ordered by numeric value, not character by
     * character; a negative result puts a first. Take a2 against a10: the a's match, then 2 and 1
     * start numbers and lastNumberDiff becomes 1. The loop stops at the shorter length while still
     * inside a number. b has another digit at index 2, so -1 is returned and a2 sorts first.
     */
    public static int naturalCompare(String a, String b, boolean ignoreCase) {
        if (ignoreCase) {
            a = a.toLowerCase();
            b = b.toLowerCase();
        }
        int aLength = a.length();
        int bLength = b.length();
        int minSize = Math.min(aLength, bLength);
        char aChar, bChar;
        boolean aNumber, bNumber;
        boolean inNumber = false;
        // Difference between the first unequal digits of the current pair of numbers. It decides
        // the result only when both numbers have the same digit count.
        int lastNumberDiff = 0;

        for (int i = 0; i < minSize; i++) {
            aChar = a.charAt(i);
            bChar = b.charAt(i);
            aNumber = aChar >= '0' && aChar <= '9';
            bNumber = bChar >= '0' && bChar <= '9';
            if (inNumber) {
                if (aNumber && bNumber) {
                    // Still inside both numbers: remember the first differing digit
                    if (lastNumberDiff == 0) {
                        lastNumberDiff = aChar - bChar;
                    }
                } else {
                    // The number that goes on longer is the bigger one
                    if (aNumber) {
                        return 1;
                    }
                    if (bNumber) {
                        return -1;
                    }
                    // Both numbers had the same digit count, so the first unequal digit decides.
                    // For x12y against x13y, the y's end the numbers and -1 is returned.
                    if (lastNumberDiff != 0) {
                        return lastNumberDiff;
                    }
                    if (aChar != bChar) {
                        return aChar - bChar;
                    }
                    // The numbers were equal and the next characters match, so character
                    // comparison resumes.
                    inNumber = false;
                }
            } else if (aNumber && bNumber) {
                // Both strings start a number here
                if (lastNumberDiff == 0) {
                    lastNumberDiff = aChar - bChar;
                }
                inNumber = true;
            } else if (aChar != bChar) {
                return aChar - bChar;
            }
        }
        // The loop stopped at the shorter length while both strings were inside a number. An extra
        // digit in the longer string makes its number the larger one.
        if (inNumber) {
            if ((aLength > bLength) && (a.charAt(bLength) >= '0') && (a.charAt(bLength) <= '9')) {
                return 1;			// Common initial digits; but a is longer with more digits
            }
            if ((bLength > aLength) && (b.charAt(aLength) >= '0') && (b.charAt(aLength) <= '9')) {
                return -1;			// Common initial digits; but b is longer with more digits
            }
            if (lastNumberDiff != 0) {
                return lastNumberDiff;
            }
        }
        // Strings that are equal up to the shorter length are ordered by length, so abc comes
        // before abcd.
        return aLength - bLength;	// No numbers at difference; natural sort of strings
    }

}
