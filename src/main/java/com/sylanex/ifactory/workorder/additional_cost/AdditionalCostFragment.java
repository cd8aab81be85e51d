/*
 * Lists, adds, edits and removes the additional costs of the work order whose row id is held in
 * CreateWorkOrder.wo_row_id, keeping the local AdditionalCostDB and the on-screen list in step.
 * When the view is created, rows are read from the database, sorted newest first and handed to the
 * adapter. The add button and each row's popup menu open either an entry dialog or a remove
 * confirmation. Every saved change is written to the database and to the adapter, and then the
 * host activity's calculateTotalCost is called: on CreateWorkOrder when source is "1", otherwise
 * on WorkOrderView.
 */
package com.sylanex.ifactory.workorder.additional_cost;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.sylanex.ifactory.R;
import com.sylanex.ifactory.database.wo_database.AdditionalCostDB;
import com.sylanex.ifactory.util.SharedValue;
import com.sylanex.ifactory.workorder.CreateWorkOrder;
import com.sylanex.ifactory.workorder.worker_dashboard.WorkOrderView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class AdditionalCostFragment extends Fragment {

    /**
     * "1" means the host activity is CreateWorkOrder; any other value casts the host to
     * WorkOrderView when totals are recalculated.
     */
    String source;
    private View rootView;
    private RecyclerView additional_RecyclerView;
    private AdditionalCostAdapter additionalCostAdapter;
    private MaterialButton add_cost_btn;
    private String account_id;
    SharedValue shared;

    /**
     * The framework uses this no-argument constructor when it recreates the fragment; in that case
     * source is read back from the saved state in onCreateView.
     */
    public AdditionalCostFragment() {
    }

    public AdditionalCostFragment(String source) {
        this.source= source;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so that a fragment rebuilt through the no-argument constructor can still pick its
        // host type.
        outState.putString("source", source);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Restore only when the constructor did not already set source.
        if (source == null && savedInstanceState != null) {
            source = savedInstanceState.getString("source");
        }
        rootView = inflater.inflate(R.layout.wo_additional_cost_fragment, container, false);
        shared=new SharedValue(getActivity());
        // May be null if no account id is stored; whatever value is read here is stamped on every
        // cost saved from this screen.
        account_id=shared.getValue("account_id",null);
        additional_RecyclerView=rootView.findViewById(R.id.additional_RecyclerView);
        add_cost_btn=rootView.findViewById(R.id.add_cost_btn);

        setAdditionalCostDetail();

        add_cost_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Type "1" means insert. A fresh empty model is filled by the dialog, and the
                // position argument is ignored for inserts.
                addAdditionalCostItem("1",new Amrit_WO_Additional_Cost(),0);
            }
        });

        return rootView;
    }

    /**
     * Loads the current work order's costs, sorts them and attaches a new adapter, wiring row
     * menus to the edit and remove actions.
     */
    private void setAdditionalCostDetail(){
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        additional_RecyclerView.setLayoutManager(layoutManager);
        AdditionalCostDB  additionalCostDB = new AdditionalCostDB(getActivity());
        List<Amrit_WO_Additional_Cost> additionalCostList = additionalCostDB.getAdditionalCostList(CreateWorkOrder.wo_row_id);

        // sorting according to date, newest first :-
        Collections.sort(additionalCostList, new Comparator<Amrit_WO_Additional_Cost>(){
            public int compare(Amrit_WO_Additional_Cost obj1, Amrit_WO_Additional_Cost obj2) {
                String added_date1 = obj1.getAdded_date();
                String added_date2 = obj2.getAdded_date();
                Date date1= null;
                Date date2 = null;
                // The pattern expects day, three-letter English month, four-digit year, then
                // 12-hour time with an AM/PM marker; any stored text in another shape falls back
                // to Date(0).
                DateFormat formatter = new SimpleDateFormat("dd-MMM-yyyy hh:mm a", Locale.ENGLISH);
                try {
                    date1 = formatter.parse(added_date1);
                }catch (Exception e){
                    date1 = new Date(0);
                }
                try {
                    date2 = formatter.parse(added_date2);
                }catch (Exception e){
                    date2 = new Date(0);
                }
                // Arguments are swapped so later dates sort first. A date that fails to parse
                // counts as the oldest, so such rows sort after every parsable one.
                return date2.compareTo(date1);
            }
        });


        additionalCostAdapter = new AdditionalCostAdapter(getActivity(),additionalCostList);
        additional_RecyclerView.setAdapter(additionalCostAdapter);

        additionalCostAdapter.setClickListener(new AdditionalCostAdapter.ItemClickListener() {
            @Override
            public void onClick(View view, int position) {
                // A tap that arrives during a pending layout reports NO_POSITION, and getItem
                // would throw on it.
                if (position == RecyclerView.NO_POSITION) {
                    return;
                }
                // Captured as final so the menu and dialog callbacks act on the object that was
                // tapped.
                final Amrit_WO_Additional_Cost oItem = additionalCostAdapter.getItem(position);
                PopupMenu popup = new PopupMenu(getActivity(), view);
                popup.getMenuInflater().inflate(R.menu.action_menu, popup.getMenu());
                popup.show();
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {

                        // Menu entries are told apart by their order value in action_menu: 1 edits
                        // the row, 2 asks before removing it, and any other entry is only
                        // consumed.
                        if(item.getOrder()==1){
                            addAdditionalCostItem("2",oItem,position);
                        }else if(item.getOrder()==2){
                            new MaterialAlertDialogBuilder(getActivity())
                                    .setTitle(R.string.alert)
                                    .setMessage(R.string.do_you_want_to_remove)
                                    .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int id) {

                                            String row_id =oItem.getmId();
                                            // The row is removed from the adapter first and from
                                            // the database next, and the total is recalculated
                                            // only after both.
                                            additionalCostAdapter.removeItem(position);

                                            // delete the cost from local database :-
                                            AdditionalCostDB  additionalCostDB = new AdditionalCostDB(getActivity());
                                            additionalCostDB.delete(row_id);

                                            if(source.equals("1")){
                                                ((CreateWorkOrder) getActivity()).calculateTotalCost("1");
                                            }else{
                                                ((WorkOrderView) getActivity()).calculateTotalCost("2");
                                            }
                                        }

                                    })
                                    .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                        }
                                    })
                                    .show();
                        }
                        // Returning true marks the menu click as handled.
                        return true;
                    }
                });
            }
        });
    }

    /**
     * Shows the cost entry dialog. addType "1" inserts oItem as a new record at the top; "2" edits
     * the record shown at position. In both cases oItem itself is changed in place.
     */
    private void addAdditionalCostItem(final String addType,final Amrit_WO_Additional_Cost oItem,int position){

        MaterialAlertDialogBuilder oAlert = new MaterialAlertDialogBuilder(getActivity());
        // The dialog is not cancelable, so it closes only through Close or a Save that passes
        // validation.
        oAlert.setCancelable(false);
        View view = getLayoutInflater().inflate(R.layout.wo_additional_cost_entry_dialog, null);
        oAlert.setView(view);
        TextView dialogTitle = view.findViewById(R.id.dialogTitle);
        TextInputLayout til1=view.findViewById(R.id.til1);
        TextInputLayout til2=view.findViewById(R.id.til2);
        TextInputEditText et1=view.findViewById(R.id.et1);
        TextInputEditText et2=view.findViewById(R.id.et2);

        // In edit mode the fields start with the current values.
        if(addType.equalsIgnoreCase("2")){
            dialogTitle.setText(R.string.update_additional_cost);
            et1.setText(oItem.getDescription());
            et2.setText(oItem.getCost());
        }

        // The positive button gets no listener here; its real listener is attached after show().
        // That keeps the dialog open when validation fails, whereas the default handler would
        // dismiss it on any press.
        oAlert.setPositiveButton(R.string.save, null);
        oAlert.setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                dialog.dismiss();
            }
        });

        final androidx.appcompat.app.AlertDialog dialog = oAlert.create();
        dialog.show();


        // getButton only returns the button once show() has run, which is why this call comes
        // after it.
        dialog.getButton(androidx.appcompat.app.AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                String desc=et1.getText().toString().trim();
                String cost=et2.getText().toString().trim();

                // The description is checked first; if it is blank, the cost field is not checked
                // and focus goes to the description field.
                if(!validation(desc,et1,til1)){
                    return;
                }
                if(!validation(cost,et2,til2)){
                    return;
                }

                // These four fields are set for both insert and update; on update, the added date
                // and added-by values keep what they were.
                oItem.setAccount_id(account_id);
                oItem.setWo_id(CreateWorkOrder.wo_row_id);
                oItem.setDescription(desc);
                oItem.setCost(cost);

                AdditionalCostDB  additionalCostDB = new AdditionalCostDB(getActivity());
                if(addType.equalsIgnoreCase("1")) {
                    // Only new rows get a timestamp and a user. If the timestamp's format does not
                    // match the sort comparator's pattern, the row sorts as the oldest the next
                    // time the list loads.
                    oItem.setAdded_date(shared.getDateTime());
                    oItem.setAdded_by(shared.getUserID());
                    // The value returned by insert becomes the row id, which is later read for
                    // deletion.
                    oItem.setmId(additionalCostDB.insert(oItem));
                    // The new row is placed at the top without sorting again.
                    additionalCostAdapter.addItem(oItem);
                }else{
                    additionalCostDB.update(oItem);
                    additionalCostAdapter.updateItem(position,oItem);
                }

                dialog.dismiss();
                getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

                if(source.equals("1")){
                    ((CreateWorkOrder) getActivity()).calculateTotalCost("1");
                }else{
                    ((WorkOrderView) getActivity()).calculateTotalCost("2");
                }
            }
        });
    }

    /**
     * Returns false and shows the "required" error on til, with focus on et, when val is empty or
     * only whitespace; otherwise it clears any earlier error display and returns true.
     */
    private boolean validation(String val,EditText et,TextInputLayout til){
        if (val.trim().isEmpty()) {
            til.setError(getString(R.string.required));
            et.requestFocus();
            return false;
        } else {
            til.setErrorEnabled(false);
        }
        return true;
    }
}
