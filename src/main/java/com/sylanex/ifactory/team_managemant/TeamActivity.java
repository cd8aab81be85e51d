/*
 * Shows the stored team members in a searchable list and, depending on the launching intent's
 * extras, either returns chosen members to the caller or offers actions for one member.
 * initListView loads members from TeamDB, sorts them by name, builds a TeamAdapter in "multi" mode
 * for the "attendees" source or "team" mode otherwise, and then attaches the row click listener.
 * The search box drives the adapter's filter, and the floating button returns every checked
 * member. A row tap either returns that one member, when the "select" extra is "select", or opens
 * an action menu. Any activity result reloads the list from the database.
 */
package com.sylanex.ifactory.team_managemant;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.sylanex.ifactory.R;
import com.sylanex.ifactory.database.TeamDB;
import com.sylanex.ifactory.util.BaseActivity;
import com.sylanex.ifactory.util.SharedValue;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;

public class TeamActivity extends BaseActivity {

    LinearLayout btn_back;
    EditText search;
    RecyclerView recyclerView;

    SharedValue shared;
    TeamAdapter teamAdapter;
    /**
     * Full sorted list from the database; in attendees mode the adapter gets a reduced copy
     * instead, so this list and the adapter's items can differ.
     */
    List<Amrit_Team> mlist;
    TextView emptyText;

    ExtendedFloatingActionButton fab;
    private ProgressDialog progress_dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.team_list);

        shared = new SharedValue(this);

        btn_back = findViewById(R.id.btn_back);
        search = findViewById(R.id.search);

        recyclerView = findViewById(R.id.reportListView);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        emptyText = findViewById(R.id.empty);
        fab = findViewById(R.id.fab);

        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // before is the number of characters replaced and count the number inserted, so
                // count < before means text was removed, e.g. "ab" to "a" gives before 1 and count
                // 0. The filter searches the adapter's currently shown rows, so without restoring
                // the full list first a shorter query could not bring back rows hidden by the
                // longer one.
                if (count < before) {
                    // We're deleting char so we need to reset the adapter data
                    teamAdapter.resetData();
                }
                // Filter computes matches off the main thread and swaps the adapter's displayed
                // list when done, so the rows update shortly after the keystroke.
                teamAdapter.getFilter().filter(s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Both the search and fab listeners dereference teamAdapter, which only exists once
        // initListView has run here, before either can fire.
        progressStuff();
        initListView(1);

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // With nothing checked the tap does nothing and the activity stays open.
                if (teamAdapter.getSelected().size() > 0) {
                    String name = "", user_id = "";

                    // Ids and names are joined with "^" in the same order, e.g. members (u1, Ann)
                    // and (u2, Bob) give user_id "u1^u2" and name "Ann^Bob"; the first entry is
                    // recognised by name still being empty.
                    for (int i = 0; i < teamAdapter.getSelected().size(); i++) {

                        if (Objects.equals(name, "")) {
                            user_id = teamAdapter.getSelected().get(i).getUser_id();
                            name = teamAdapter.getSelected().get(i).getName();
                        } else {
                            user_id = user_id + "^" + teamAdapter.getSelected().get(i).getUser_id();
                            name = name + "^" + teamAdapter.getSelected().get(i).getName();
                        }
                    }

                    Intent output = new Intent();
                    output.putExtra("name", name);
                    // The "email" extra carries the user ids, matching the single-pick result in
                    // setListViewListener.
                    output.putExtra("email", user_id);
                    // Result code 302 is used for both the multi-pick and the single-pick result.
                    setResult(302, output);
                    finish();
                }
            }
        });
    }

    /**
     * Builds a new adapter on every call, so any checked state or active search in the previous
     * adapter is discarded; onCreate and onActivityResult both call it.
     */
    public void initListView(int isUpdate) {

        String place = getIntent().getStringExtra("source");

        TeamDB db = new TeamDB(this);

        // The "source" extra picks the query: "fuel" loads the fuel team list, and any other value
        // or no extra loads the full team list.
        if (place != null && place.equals("fuel")) {
            mlist = db.getFuelTeamList();
        } else {
            mlist = db.getTeamList();
        }

        // Sorting before the attendees exclusion keeps the remaining members in name order.
        sortByName();

        if (place != null && place.equals("attendees")) {

            // The "selected" extra uses the same "^"-joined id format the fab returns, e.g.
            // "u1^u2" removes members u1 and u2 so they are not offered again.
            String already_selected = getIntent().getStringExtra("selected");
            List<String> alreadySelectedList = new ArrayList<>();

            if (already_selected != null) {
                Collections.addAll(alreadySelectedList, already_selected.split("\\^"));
            }

            List<Amrit_Team> new_list = new ArrayList<>();

            for (int i = 0; i < mlist.size(); i++) {
                if (!alreadySelectedList.contains(mlist.get(i).getUser_id())) {
                    new_list.add(mlist.get(i));
                }
            }

            // Multi mode makes row taps toggle a check mark instead of reaching the click
            // listener.
            teamAdapter = new TeamAdapter(TeamActivity.this, new_list, "multi");

        } else {
            teamAdapter = new TeamAdapter(TeamActivity.this, mlist, "team");
        }

        recyclerView.setAdapter(teamAdapter);

        // Checked once per load, against the adapter's unfiltered contents.
        if (teamAdapter.getItemCount() == 0) {
            emptyText.setVisibility(View.VISIBLE);
        } else {
            emptyText.setVisibility(View.GONE);
        }

        // The listener is attached to each new adapter, since every reload replaces the previous
        // one.
        setListViewListener();
    }

    /**
     * Handles taps the adapter forwards, which happens in "team" mode; in multi mode the adapter
     * consumes taps itself.
     */
    private void setListViewListener() {

        teamAdapter.setClickListener(new TeamAdapter.ItemClickListener() {
            @Override
            public void onClick(final View view, int position) {

                // With "select" equal to "select" the tapped member is returned at once; otherwise
                // a popup of member actions is shown.
                String select = getIntent().getStringExtra("select");
                if (select != null && select.equals("select")) {

                    // getItem reads the adapter's displayed list, so position refers to the
                    // filtered row that was tapped.
                    String name = teamAdapter.getItem(position).getName();
                    String user_id = teamAdapter.getItem(position).getUser_id();
                    String notify_email = teamAdapter.getItem(position).getNotification_email();

                    Intent output = new Intent();
                    output.putExtra("name", name);
                    output.putExtra("email", user_id);
                    output.putExtra("notify_email", notify_email);
                    setResult(302, output);
                    finish();
                } else {

                    SharedValue shared = new SharedValue(TeamActivity.this);
                    // The empty default keeps the equalsIgnoreCase check below from failing when
                    // no "admin" value is stored.
                    String role = shared.getValue("admin", "");

                    PopupMenu popup = new PopupMenu(TeamActivity.this, view);
                    try {
                        // Reflection on the menu's class turns on icons in the popup; if the
                        // method is missing or inaccessible the exception is only printed and the
                        // menu appears without icons.
                        Method popupMethod = popup.getMenu().getClass().getDeclaredMethod("setOptionalIconsVisible", boolean.class);
                        popupMethod.setAccessible(true);

                        popupMethod.invoke(popup.getMenu(), true);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    MenuInflater inflater = popup.getMenuInflater();
                    inflater.inflate(R.menu.team_action_menu, popup.getMenu());
                    popup.show();

                    Menu popup_menu = popup.getMenu();
                    MenuItem remove = popup_menu.findItem(R.id.item5);

                    // The item with id item5 is hidden only when the stored role equals
                    // "employee", ignoring case; every other role sees all items.
                    if (role.equalsIgnoreCase("employee")) {
                        remove.setVisible(false);
                    }

                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {

                            // row_id is read here, when a menu item is tapped, and captured by the
                            // dialog callbacks below, so they act on the database row of that
                            // member.
                            final String row_id = teamAdapter.getItem(position).getmId();
                            // Actions are chosen by the item's order value from team_action_menu,
                            // not by its id: 1 edits, 2 shares credentials, 3 shows the password,
                            // 4 blocks, 5 removes.
                            if (item.getOrder() == 1) {
                                Intent intent = new Intent(TeamActivity.this, AddTeamMember.class);
                                intent.putExtra("source", "update");
                                intent.putExtra("row_id", row_id);
                                // The reply to request 201 reaches onActivityResult, which reloads
                                // the list so the edit appears.
                                startActivityForResult(intent, 201);
                            } else if (item.getOrder() == 2) {
                                String name = teamAdapter.getItem(position).getName();
                                String id = teamAdapter.getItem(position).getUser_id();
                                String p = teamAdapter.getItem(position).getPassword();

                                String s = getString(R.string.credentials_of_hvi);

                                // The message combines localised labels with the member's name,
                                // user id and password, followed by the app and portal links.
                                String msg = getString(R.string.dear) + " " + name + ", \n\n" +
                                        getString(R.string.below_is_your_credential) + " \n" +
                                        getString(R.string.user_id) + " : " + id + " \n" +
                                        getString(R.string.password) + " : " + p + " \n\n\n" +
                                        getString(R.string.android_app_link) + " : https://play.google.com/store/apps/details?id=com.sylanex.ifactory \n\n" +
                                        getString(R.string.ios_app_link) + " : https://apps.apple.com/us/app/heavy-vehicle-inspection-cmms/id1417787990 \n\n" +
                                        getString(R.string.web_portal_link) + " : https://portal.example/portal/employee.html";

                                String shareTitle = getString(R.string.share_credential_with_team);
                                Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(Intent.EXTRA_SUBJECT, s);
                                intent.putExtra(Intent.EXTRA_TEXT, msg);
                                // The chooser lets the user pick any app that accepts plain text.
                                startActivity(Intent.createChooser(intent, shareTitle));

                            } else if (item.getOrder() == 3) {

                                String data = teamAdapter.getItem(position).getPassword();

                                new MaterialAlertDialogBuilder(TeamActivity.this)
                                        .setTitle(R.string.password)
                                        .setMessage(data)
                                        .setIcon(R.drawable.ic_success_alert)
                                        .setNegativeButton(getString(R.string.close), new DialogInterface.OnClickListener() {

                                            public void onClick(DialogInterface dialog, int which) {
                                                // do nothing
                                            }
                                        })
                                        .show();
                            } else if (item.getOrder() == 4) {
                                new MaterialAlertDialogBuilder(TeamActivity.this)
                                        .setTitle(R.string.alert)
                                        .setMessage(R.string.do_you_want_to_block)
                                        .setIcon(R.drawable.ic_block)
                                        .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {

                                            public void onClick(DialogInterface dialog, int which) {
                                                TeamDB db = new TeamDB(TeamActivity.this);
                                                // The record is reloaded from the database by row id
                                                // instead of taken from the adapter, then marked
                                                // blocked and saved before the row is redrawn.
                                                Amrit_Team team = db.getTeamModelByRowID(row_id);
                                                team.setUser_block("Yes");
                                                db.update(team);

                                                teamAdapter.updateItem(position, team);
                                                Toast.makeText(TeamActivity.this, R.string.save, Toast.LENGTH_SHORT).show();
                                            }
                                        })
                                        .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {

                                            public void onClick(DialogInterface dialog, int which) {
                                                // do nothing
                                            }
                                        })
                                        .show();
                            } else if (item.getOrder() == 5) {
                                new MaterialAlertDialogBuilder(TeamActivity.this)
                                        .setTitle(R.string.alert)
                                        .setMessage(R.string.do_you_want_to_remove)
                                        .setIcon(R.drawable.ic_failed_alert)
                                        .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {

                                            public void onClick(DialogInterface dialog, int which) {
                                                // The row leaves the adapter before the database row
                                                // is deleted; position and row_id were fixed when
                                                // the menu item was tapped.
                                                teamAdapter.removeItem(position);
                                                TeamDB db = new TeamDB(TeamActivity.this);
                                                db.delete(row_id);
                                                Toast.makeText(TeamActivity.this, R.string.deleted, Toast.LENGTH_SHORT).show();

                                            }
                                        })
                                        .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                // do nothing
                                            }
                                        })
                                        .show();
                            }
                            // Returning true marks every menu click as handled, including orders
                            // that match no branch.
                            return true;
                        }
                    });
                }

            }
        });
    }

    /**
     * Orders mlist in place by name ignoring case, e.g. "bob" comes before "Carl".
     */
    private void sortByName() {
        Collections.sort(mlist, new Comparator<Amrit_Team>() {
            public int compare(Amrit_Team o1, Amrit_Team o2) {
                String name1 = o1.getName();
                String name2 = o2.getName();
                return name1.compareToIgnoreCase(name2);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any returning activity, whatever its request or result code, triggers a full reload and
        // re-sort from the database, e.g. after an edit started with request 201.
        initListView(1);
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void progressStuff() {
        // Prepares a non-cancellable indeterminate dialog with the uploading message and a custom
        // progress drawable.
        progress_dialog = new ProgressDialog(this);
        progress_dialog.setMessage(getString(R.string.uploading) + "....");
        progress_dialog.setCancelable(false);
        Drawable myDrawable = getResources().getDrawable(R.drawable.my_progress_indeterminate);
        progress_dialog.setIndeterminateDrawable(myDrawable);
    }
}
