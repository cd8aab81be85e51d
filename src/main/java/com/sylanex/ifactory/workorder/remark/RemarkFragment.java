/*
 * Lists the remarks of the current work order and lets the user add, edit and delete them. The
 * work order comes from the static CreateWorkOrder.wo_row_id, and the account id from SharedValue.
 * setRemarkDetail loads the remarks from RemarkDB, sorts them newest first and installs a
 * RemarkAdapter. The add button and the row menu both open addRemarkItem, which writes to RemarkDB
 * and then to the adapter. A delete goes through a confirm dialog and removes the row before the
 * database entry.
 */
package com.sylanex.ifactory.workorder.remark;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuInflater;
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
import com.sylanex.ifactory.database.wo_database.RemarkDB;
import com.sylanex.ifactory.util.SharedValue;
import com.sylanex.ifactory.workorder.CreateWorkOrder;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class RemarkFragment extends Fragment {

    private RecyclerView remark_RecyclerView;
    private MaterialButton add_remark_btn;
    private RemarkAdapter remarkAdapter;
    private String account_id;
    private View rootView;
    SharedValue shared;

    public RemarkFragment() {
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.wo_remark_fragment, container, false);
        shared = new SharedValue(getActivity());
        // Null if no account id was stored, and this value is copied onto every saved remark.
        account_id = shared.getValue("account_id", null);

        remark_RecyclerView = rootView.findViewById(R.id.remark_RecyclerView);
        add_remark_btn = rootView.findViewById(R.id.add_remark_btn);

        setRemarkDetail();

        add_remark_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Type "1" means add. The add path fills the fresh remark and never reads the
                // position.
                addRemarkItem("1", new Amrit_WO_Remark(), 0);
            }
        });

        return rootView;
    }

    /*-------------------show remark details in recyclerview--------------*/
    private void setRemarkDetail() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        remark_RecyclerView.setLayoutManager(layoutManager);

        RemarkDB remarkDB = new RemarkDB(getActivity());
        // Takes the work-order id from a static field of CreateWorkOrder, so that field has to be
        // set before this fragment builds its view.
        List<Amrit_WO_Remark> remarkModelList = remarkDB.getWoRemarkList(CreateWorkOrder.wo_row_id);

        // newest first
        Collections.sort(remarkModelList, new Comparator<Amrit_WO_Remark>() {
                    public int compare(Amrit_WO_Remark obj1, Amrit_WO_Remark obj2) {
                        String str1 = obj1.getAdded_date();
                        String str2 = obj2.getAdded_date();
                        // Locale.ENGLISH lets month abbreviations parse whatever the device
                        // language is. A new formatter is built on each comparison.
                        DateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy hh:mm a", Locale.ENGLISH);
                        Date date1, date2;
                        // A date that fails to parse counts as the oldest, so it sorts last.
                        try {
                            date1 = sdf.parse(str1);
                        } catch (Exception e) {
                            date1 = new Date(0);
                        }
                        try {
                            date2 = sdf.parse(str2);
                        } catch (Exception e) {
                            date2 = new Date(0);
                        }
                        // Comparing date2 against date1 reverses the natural order: a later date2
                        // gives a positive result and moves obj2 ahead.
                        return (date2.compareTo(date1));
                    }
                }
        );

        remarkAdapter = new RemarkAdapter(getActivity(), remarkModelList);
        remark_RecyclerView.setAdapter(remarkAdapter);

        //-------------------------action edit & delete --------------------------------------//
        remarkAdapter.setClickListener(new RemarkAdapter.ItemClickListener() {
            @Override
            public void onClick(View view, final int pos) {
                // Skips a tap on a row that is being removed or not yet laid out, where the
                // position is -1.
                if (pos == RecyclerView.NO_POSITION) {
                    return;
                }
                final Amrit_WO_Remark oItem = remarkAdapter.getItem(pos);
                PopupMenu menu = new PopupMenu(getActivity(), view);
                MenuInflater inflater = menu.getMenuInflater();
                inflater.inflate(R.menu.action_menu, menu.getMenu());
                menu.show();

                menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    public boolean onMenuItemClick(MenuItem item) {
                        // Menu entries are told apart by their order value from action_menu: 1
                        // opens the edit dialog and 2 asks to delete.
                        if (item.getOrder() == 1) {
                            addRemarkItem("2", oItem, pos);

                        } else if (item.getOrder() == 2) {
                            new MaterialAlertDialogBuilder(getActivity())
                                    .setTitle(R.string.alert)
                                    .setMessage(R.string.do_you_want_to_remove)
                                    .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            // The id is read before the row goes. The row is
                                            // removed from the adapter first, then deleted from
                                            // the database by that id.
                                            String delete_id = oItem.getmId();
                                            remarkAdapter.removeItem(pos);
                                            RemarkDB db = new RemarkDB(getActivity());
                                            db.delete(delete_id);
                                        }
                                    })
                                    .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {

                                        }
                                    }).show();

                        }
                        return true;
                    }
                });
            }
        });
    }


    /*--------------------------Add Remark dialog-------------------------------*/
    private void addRemarkItem(final String addType, final Amrit_WO_Remark oItem, final int position) {
        MaterialAlertDialogBuilder alertDialog = new MaterialAlertDialogBuilder(getActivity());
        alertDialog.setCancelable(false);
        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.wo_remark_entry_dialog, null);
        alertDialog.setView(dialogView);

        TextView dialogTitle = dialogView.findViewById(R.id.dialogTitle);
        final TextInputLayout til1 = dialogView.findViewById(R.id.til1);
        final TextInputEditText et1 = dialogView.findViewById(R.id.et1);

        // Type "2" edits, so the title changes and the field starts with the current text. The
        // remark object is the one the adapter holds, so the setters below change the shown item
        // directly.
        if (addType.equalsIgnoreCase("2")) {
            dialogTitle.setText(R.string.update_remark);
            et1.setText(oItem.getRemark());
        }

        final DialogInterface.OnClickListener saveListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                String remark = et1.getText().toString().trim();
                // Returning here keeps the dialog open, so the error text stays visible.
                if (!validation(remark, et1, til1)) {
                    return;
                }

                oItem.setAccount_id(account_id);
                oItem.setWo_id(CreateWorkOrder.wo_row_id);
                oItem.setRemark(remark);

                RemarkDB db = new RemarkDB(getActivity());
                if (addType.equalsIgnoreCase("1")) {
                    // Date and author are set only when adding, so an edit keeps the original
                    // ones. insert returns the new row id, which is stored so a later edit or
                    // delete can find the row.
                    oItem.setAdded_date(shared.getDateTime());
                    oItem.setAdded_by(shared.getUserID());

                    oItem.setmId(db.insert(oItem));
                    remarkAdapter.addItem(oItem);
                }else {
                    db.update(oItem);
                    remarkAdapter.updateItem(position, oItem);
                }

                // The dialog is closed by hand here because the positive button's listener is
                // replaced below, and AlertDialog then no longer closes on that button.
                dialog.dismiss();
                getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            }
        };
        alertDialog.setPositiveButton(R.string.save, saveListener);

        alertDialog.setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                dialog.dismiss();
            }
        });

        // AlertDialog's own button handler dismisses after every press. Replacing it on the shown
        // dialog's positive button hands the press straight to saveListener instead. The
        // setPositiveButton call above is still needed for the button to exist.
        final AlertDialog shownDialog = alertDialog.show();
        shownDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveListener.onClick(shownDialog, DialogInterface.BUTTON_POSITIVE);
            }
        });
    }


    /*----------------validation method--------*/
    private boolean validation(String value, EditText editText, TextInputLayout til) {
        // A value that is blank after trimming counts as empty, so the error shows and focus moves
        // to the field. On success, setErrorEnabled(false) removes the error and the space it
        // took.
        if (value.trim().isEmpty()) {
            til.setError(getString(R.string.required));
            editText.requestFocus();
            return false;
        } else {
            til.setErrorEnabled(false);
        }
        return true;
    }

}
