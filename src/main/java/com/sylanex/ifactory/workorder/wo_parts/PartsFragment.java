/*
 * Shows the parts recorded against the current work order, newest first, and lets the user record
 * or undo the receipt of issued parts. setPartsDetail loads rows from WoPartsDB for the static
 * CreateWorkOrder.wo_row_id, sorts them and binds a fresh WoPartsAdapter; each change calls it
 * again to reload. Tapping a row opens a popup menu: one action opens a dialog that adds to the
 * received quantity, up to the issued quantity, and sets status "6". The other action clears the
 * receipt and sets status "5". Both write through WoPartsDB and then ask the host WorkOrderView to
 * recompute the total cost.
 */
package com.sylanex.ifactory.workorder.wo_parts;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.sylanex.ifactory.R;
import com.sylanex.ifactory.database.PartsDB;
import com.sylanex.ifactory.database.wo_database.WoPartsDB;
import com.sylanex.ifactory.parts.Amrit_Parts;
import com.sylanex.ifactory.util.SharedValue;
import com.sylanex.ifactory.util.barcode.BarcodeCaptureActivity;
import com.sylanex.ifactory.workorder.CreateWorkOrder;
import com.sylanex.ifactory.workorder.part_request.PartRequestAdapter;
import com.sylanex.ifactory.workorder.worker_dashboard.WorkOrderView;

import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class PartsFragment extends Fragment {

    /**
     * Reads values stored for the activity. It supplies the account id at creation and the
     * timestamp used as a received date.
     */
    SharedValue shared;
    private WoPartsAdapter partsAdapter;
    private String account_id;
    private RecyclerView parts_RecyclerView;
    private MaterialButton add_parts_btn;


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.wo_parts_fragment, container, false);
        shared = new SharedValue(getActivity());
        // Read once per view creation, with null as the default when no account id is stored.
        account_id = shared.getValue("account_id", null);
        parts_RecyclerView = view.findViewById(R.id.parts_RecyclerView);
        add_parts_btn = view.findViewById(R.id.add_parts_btn);
        // Runs only after the view lookups above, because it sets up parts_RecyclerView.
        setPartsDetail();

        add_parts_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Calls equals on the static vehicle number, so that number must be non-null here.
                // An empty value shows the select-vehicle alert, and any other value does nothing
                // in this handler.
                if (CreateWorkOrder.wo_vehicle_number.equals("")) {
                    alertDialog(getString(R.string.select_vehicle));
                }
            }
        });
        return view;
    }

    /**
     * Reloads and redisplays the list. Each call builds a new layout manager, adapter and
     * row-click listener, so the screen reflects the database at the moment of the call. Every
     * save or removal below calls this again to refresh.
     */
    private void setPartsDetail() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        parts_RecyclerView.setLayoutManager(linearLayoutManager);

        // Collections.sort reorders this list in place, so the list returned must be mutable.
        List<Amrit_WO_Parts> partsWOList = new WoPartsDB(getActivity()).getPartsWOList(CreateWorkOrder.wo_row_id);

        // newest first by created date
        Collections.sort(partsWOList, new Comparator<Amrit_WO_Parts>() {
            // Descending order, newest first. The formatter is built on every comparison, and a
            // date that fails to parse, including a null date, sorts after all valid dates.
            @Override
            public int compare(Amrit_WO_Parts o1, Amrit_WO_Parts o2) {
                String str1 = o1.getCreated_date();
                String str2 = o2.getCreated_date();
                DateFormat f = new SimpleDateFormat("dd-MMM-yyyy hh:mm a", Locale.ENGLISH);
                Date d1 = null;
                Date d2 = null;
                try {
                    d1 = f.parse(str1);
                } catch (Exception e) {
                }
                try {
                    d2 = f.parse(str2);
                } catch (Exception e) {
                }
                if (d1 == null || d2 == null) {
                    // For example, o1 unparsable and o2 valid gives 1, which moves o1 later. When
                    // both are unparsable the result is 0, and they keep their relative order
                    // because Collections.sort is stable.
                    return d1 == null ? (d2 == null ? 0 : 1) : -1;
                }
                return d2.compareTo(d1);
            }
        });

        partsAdapter = new WoPartsAdapter(getActivity(), partsWOList);

        parts_RecyclerView.setAdapter(partsAdapter);
        partsAdapter.setClickListener(new WoPartsAdapter.ItemClickListener() {
            @Override
            public void onClick(View view, int position) {
                // Captured for the menu actions below.
                Amrit_WO_Parts oItem = partsAdapter.getItem(position);

                // Anchored to the tapped row's view, so the menu opens beside that row.
                PopupMenu pm = new PopupMenu(getActivity(), view);
                try {
                    // show icons in the popup menu
                    Method method = pm.getMenu().getClass().getDeclaredMethod("setOptionalIconsVisible", boolean.class);
                    method.setAccessible(true);
                    method.invoke(pm.getMenu(), true);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                pm.getMenuInflater().inflate(R.menu.part_action_menu, pm.getMenu());

                MenuItem update_item = pm.getMenu().findItem(R.id.item4);

                // equals is called on the status, so rows reaching this menu need a non-null
                // status.
                String status = oItem.getStatus();
                // The update and remove items are shown only for status "5" or "6". Any other
                // status leaves them at their visibility from the menu resource.
                if (status.equals("5") || status.equals("6")) {
                    update_item.setVisible(true);
                    pm.getMenu().findItem(R.id.item5).setVisible(true);
                }

                pm.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    public boolean onMenuItemClick(MenuItem item) {
                        // Dispatches on each item's order attribute from part_action_menu, not on
                        // its id. Order 4 opens the received-quantity dialog and order 5 opens the
                        // remove confirmation. Any other order does nothing but is still reported
                        // as handled by returning true.
                        int order = item.getOrder();
                        if (order == 4) {
                            updateReceivedQty(oItem);
                        } else if (order == 5) {
                            MaterialAlertDialogBuilder remove_dialog = new MaterialAlertDialogBuilder(getActivity());
                            remove_dialog.setTitle(R.string.alert)
                                    .setMessage(R.string.do_you_want_to_remove)
                                    .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            // Re-reads the stored row by id instead of editing
                                            // oItem. It then clears the received quantity and date
                                            // and sets status back to "5", which undoes a receipt
                                            // while keeping the row. Stock quantities in PartsDB
                                            // are not touched here.
                                            String mId = oItem.getmId();
                                            WoPartsDB woPartsDB = new WoPartsDB(getActivity());
                                            Amrit_WO_Parts requestPartModel = woPartsDB.getRequestPartModel(mId);
                                            requestPartModel.setReceived_qty("");
                                            requestPartModel.setReceived_date("");
                                            requestPartModel.setStatus("5");
                                            // Saved before the reload so that setPartsDetail reads
                                            // the reset row. The host activity must be a
                                            // WorkOrderView, since the cost update casts to it.
                                            woPartsDB.update(requestPartModel);

                                            //reload parts from the database
                                            setPartsDetail();
                                            //update total parts cost
                                            ((WorkOrderView) getActivity()).calculateTotalCost("2");
                                        }
                                    })
                                    .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {

                                        }
                                    })
                                    .show();
                        }
                        return true;
                    }
                });
                pm.show();
            }
        });
    }

    /**
     * Adds this row's received quantity to the stock quantity of the PartsDB part with the same
     * SKU. It returns with no change when no part has that SKU or when nothing has been received.
     * For example, stock "10.5" plus received "3" stores "13.5".
     */
    private void partsPlus(Amrit_WO_Parts oItem) {

        PartsDB partsDB = new PartsDB(getActivity());
        String sku_id = "";

        List<Amrit_Parts> partsList = partsDB.getPartsListBySKUid(oItem.getSku_id());

        if (partsList.size() > 0) {
            sku_id = oItem.getSku_id();
        } else {
            return;
        }

        String received_qty = oItem.getReceived_qty();
        if (received_qty == null || received_qty.isEmpty()) {
            return;
        }

        // The list check above has already found at least one part with this SKU.
        Amrit_Parts oparts = new PartsDB(getActivity()).getPartModelBySKUid(sku_id);

        BigDecimal quantity = BigDecimal.ZERO;
        try {
            // BigDecimal keeps decimal stock exact, and trim drops surrounding spaces.
            // toPlainString below writes the result without exponent notation, for example 1E+3 as
            // "1000".
            quantity = new BigDecimal(oparts.getQuantity().trim()).add(new BigDecimal(received_qty.trim()));
        } catch (Exception ex) {
        }
        oparts.setQuantity(quantity.toPlainString());
        new PartsDB(getActivity()).update(oparts);
    }

    /**
     * The reverse of partsPlus: subtracts a received quantity from the stock of the part with the
     * given SKU. For example, stock "10" minus "3" stores "7".
     */
    private void partsMinus(String sku_id, String received_qty) {

        Amrit_Parts oparts = new PartsDB(getActivity()).getPartModelBySKUid(sku_id);

        BigDecimal quantity = BigDecimal.ZERO;
        try {
            quantity = new BigDecimal(oparts.getQuantity().trim()).subtract(new BigDecimal(received_qty.trim()));
        } catch (Exception ex) {
        }
        oparts.setQuantity(quantity.toPlainString());
        new PartsDB(getActivity()).update(oparts);


    }

    /**
     * Opens a form showing the part's number, name, SKU and its requested, issued and received
     * quantities, plus an entry for a further quantity received. On Save, the entry is added to
     * the quantity already received. The sum is stored only if it does not exceed the issued
     * quantity, after which the row is reloaded and the total cost recomputed.
     */
    private void updateReceivedQty(Amrit_WO_Parts oItem) {
        MaterialAlertDialogBuilder builder1 = new MaterialAlertDialogBuilder(getActivity());
        // The dialog is not cancelable, so only Close, or Save with an accepted quantity,
        // dismisses it.
        builder1.setCancelable(false);
        final View view = getLayoutInflater().inflate(R.layout.wo_parts_entry_dialog, null);
        builder1.setView(view);

        TextView tv_part1 = view.findViewById(R.id.tv_part1);
        TextView tv_part2 = view.findViewById(R.id.tv_part2);
        TextView tv_part3 = view.findViewById(R.id.tv_part3);
        TextView tv_part4 = view.findViewById(R.id.tv_part4);
        TextView tv_part5 = view.findViewById(R.id.tv_part5);
        TextView tv_part6 = view.findViewById(R.id.tv_part6);


        tv_part1.setText(oItem.getPart_number());
        tv_part2.setText(oItem.getPart_name());
        tv_part3.setText(oItem.getSku_id());
        tv_part4.setText(oItem.getRequested_qty());
        tv_part5.setText(oItem.getIssued_qty());
        // Shows the quantity received so far, which the new entry is added to.
        tv_part6.setText(oItem.getReceived_qty());

        TextInputLayout til1 = view.findViewById(R.id.til1);
        TextInputEditText et1 = view.findViewById(R.id.et1);


        builder1.setPositiveButton(R.string.save, null);
        builder1.setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Hides the soft keyboard on the host window as the dialog closes.
                getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                dialog.dismiss();
            }
        });

        AlertDialog alert11 = builder1.create();
        alert11.show();

        // positive button set after show so that the dialog stays open on invalid input
        alert11.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // validation checks only that the entry is not empty. The entry and issued_qty
                // must also be whole numbers, because Long.parseLong throws on anything else.
                String enterd_value = et1.getText().toString().trim();
                if (!validation(enterd_value, et1, til1)) {
                    return;
                }
                String received_qty = oItem.getReceived_qty();
                if (received_qty == null || received_qty.isEmpty()) {
                    received_qty = "0";
                }
                // For example, with 10 issued and 4 already received, entering 5 gives 9, which is
                // stored as "9". Entering 7 gives 11, which shows the alert, saves nothing and
                // leaves the dialog open.
                long sum_of_value = Long.parseLong(enterd_value) + Long.parseLong(received_qty);
                if (sum_of_value <= Long.parseLong(oItem.getIssued_qty())) {
                    oItem.setReceived_qty(sum_of_value + "");
                } else {
                    alertDialog("Can not received more than issue quantity");
                    return;
                }

                // Stamped on every successful save, replacing any earlier received date.
                oItem.setReceived_date(shared.getDateTime());

                oItem.setStatus("6");
                // Saved first so that the reload in setPartsDetail shows the new quantity and
                // status. The host activity must be a WorkOrderView for the cost update cast.
                new WoPartsDB(getActivity()).update(oItem);
                setPartsDetail();
                alert11.dismiss();
                getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                ((WorkOrderView) getActivity()).calculateTotalCost("2");
            }
        });


    }

    /**
     * Shows a searchable list of the current work order's receivable part rows. Picking a row
     * copies its number, name, SKU and its requested and issued quantities into the five given
     * views, then closes the list.
     */
    private void issuePartSelectDialog(TextView tv_part1, TextView tv_part2, TextView tv_part3, TextView tv_part4, TextView tv_part5) {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(getActivity());
        View dialogview = getLayoutInflater().inflate(R.layout.search_dialog_layout, null);
        builder.setView(dialogview);
        TextView spinerTitle = dialogview.findViewById(R.id.spinerTitle);

        List<Amrit_WO_Parts> PR_SearchList = new WoPartsDB(getActivity()).getPartsWOListReceiving(CreateWorkOrder.wo_row_id);

        PartRequestAdapter mAdapter = new PartRequestAdapter(getActivity(), PR_SearchList);

        spinerTitle.setText("Part Receiving");
        RecyclerView search_recyslerView = dialogview.findViewById(R.id.list);
        EditText searchBox = dialogview.findViewById(R.id.searchBox);
        search_recyslerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        search_recyslerView.setAdapter(mAdapter);
        search_recyslerView.setNestedScrollingEnabled(false);

        AlertDialog alertDialog = builder.create();

        mAdapter.setClickListener(new PartRequestAdapter.ItemClickListener() {
            @Override
            public void onClick(View view, int position) {
                // The chosen row's id is stored as the tag of tv_part1, alongside the text shown
                // in each view.
                tv_part1.setTag(mAdapter.getItem(position).getmId());
                tv_part1.setText(mAdapter.getItem(position).getPart_number());
                tv_part2.setText(mAdapter.getItem(position).getPart_name());
                tv_part3.setText(mAdapter.getItem(position).getSku_id());
                tv_part4.setText(mAdapter.getItem(position).getRequested_qty());
                tv_part5.setText(mAdapter.getItem(position).getIssued_qty());
                alertDialog.dismiss();
            }
        });

        searchBox.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (count < before) {
                    // We're deleting char so we need to reset the adapter data
                    mAdapter.resetData();
                }
                // Filtering runs on every change, after the reset above when characters were
                // deleted. This way a shorter query widens the list again instead of narrowing an
                // already filtered one.
                mAdapter.getFilter().filter(s);

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        builder.setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                dialog.dismiss();
            }
        });

        Window window = alertDialog.getWindow();
        // Lets the dialog window resize when the keyboard opens, so the search box and list stay
        // visible.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        alertDialog.show();

        builder.setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                dialog.dismiss();
            }
        });


    }

    /**
     * Starts the barcode capture screen for a result, under request code 9001.
     */
    private void scanBarCode() {
        Intent intent = new Intent(getActivity(), BarcodeCaptureActivity.class);
        startActivityForResult(intent, 9001);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Only defers to Fragment's default handling; no request code is acted on here.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Accepts any text that is not empty after trimming. Empty input puts the required error on
     * the layout and focuses the field; otherwise any earlier error is switched off.
     */
    private boolean validation(String enterd_value, TextInputEditText editText, TextInputLayout til) {
        String value = enterd_value.trim();
        if (value.isEmpty()) {
            til.setError(getString(R.string.required));
            editText.requestFocus();
            return false;
        } else {
            til.setErrorEnabled(false);
        }

        return true;
    }

    /**
     * Shows a one-button alert with the failure icon. Closing it leaves any dialog beneath it
     * open, which the receiving dialog relies on after an over-limit entry.
     */
    private void alertDialog(String msg) {
        MaterialAlertDialogBuilder alertDialogBuilder = new MaterialAlertDialogBuilder(getActivity());
        alertDialogBuilder.setMessage(msg);
        alertDialogBuilder.setTitle(R.string.alert);
        alertDialogBuilder.setIcon(R.drawable.ic_failed_alert);
        alertDialogBuilder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alertDialogBuilder.show();
    }


}
