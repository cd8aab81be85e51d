/*
 * Robolectric tests that drive the team screens through their views. Members are seeded straight
 * into TeamDB with member(), and TeamActivity or AddTeamMember is started through TestApp. The
 * tests then tap rows, pick popup items by their order, confirm dialogs, and check the stored
 * rows, the shared text and the result intents. Before each test the user is signed in as admin;
 * the role can later be switched to employee through the value that TestApp.admin() returns. The
 * edit test also starts Backend to seed two plants and syncs them into PlantDB before any member
 * exists.
 */
package com.sylanex.ifactory.team_managemant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.chip.ChipGroup;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonObject;
import com.sylanex.ifactory.R;
import com.sylanex.ifactory.TestApp;
import com.sylanex.ifactory.database.AzureClient;
import com.sylanex.ifactory.database.PlantDB;
import com.sylanex.ifactory.database.TeamDB;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.ArrayList;
import java.util.List;

import backend.Backend;

// The team: add a member with a generated password, list, share credentials, show the password,
// block, edit and remove members, and pick members for the forms. Nothing opens the manager list
// or the add form, so they open as their manifest entries let a host open them.
@RunWith(RobolectricTestRunner.class)
public class TeamJobsTest {

    /**
     * Edit intent captured from the list in the edit test; the form is started from it, and it is
     * later fed back to the list through receiveResult so the list reloads.
     */
    private Intent started;

    @Before
    public void signIn() {
        TestApp.admin();
    }

    /**
     * Every seeded member has role "3", is not blocked, has access "1,2" and has the password
     * "pw-" plus the user id, which is why "pw-kim003" is expected later in the shared text and
     * the password dialog.
     */
    private static void member(String name, String userId, String fuelApproval) {
        Amrit_Team team = new Amrit_Team();
        team.setAccount_id("acc-1");
        team.setName(name);
        team.setUser_id(userId);
        team.setPassword("pw-" + userId);
        team.setRole("3");
        team.setUser_block("No");
        team.setUser_access("1,2");
        team.setFuel_approval(fuelApproval);
        new TeamDB(TestApp.app()).insert(team);
    }

    private static Amrit_Team stored(String userId) {
        return new TeamDB(TestApp.app()).getTeamModelByUserID(userId);
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static CharSequence error(Activity a, int til) {
        return ((TextInputLayout) a.findViewById(til)).getError();
    }

    /**
     * Assumes the latest dialog is an AlertDialog with a message view, as the validation and
     * password dialogs here are.
     */
    private static String dialogMessage() {
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        return ((TextView) d.findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * Idles first so a pending filter or reload reaches the adapter, then binds every position
     * into a fresh holder of view type 0, so rows off screen are read too.
     */
    private static List<String> rows(TeamActivity list, int id) {
        TestApp.idle();
        RecyclerView view = list.findViewById(R.id.reportListView);
        RecyclerView.Adapter adapter = view.getAdapter();
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // Holders are created here and never attached, so the on-screen RecyclerView is not
            // changed by reading.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(view, 0);
            adapter.bindViewHolder(holder, i);
            texts.add(((TextView) holder.itemView.findViewById(id)).getText().toString());
        }
        return texts;
    }

    /**
     * Finds the row by the user id shown in tv1, scrolls so a holder exists for that position,
     * then clicks it. A user id that is not listed gives position -1, and the test then fails at
     * the holder lookup.
     */
    private static void tap(TeamActivity list, String userId) {
        RecyclerView view = list.findViewById(R.id.reportListView);
        int position = rows(list, R.id.tv1).indexOf(userId);
        view.scrollToPosition(position);
        TestApp.idle();
        view.findViewHolderForAdapterPosition(position).itemView.performClick();
        TestApp.idle();
    }

    /**
     * Matches the item's order value rather than its index, and calls the listener that the shadow
     * captured. If no item has that order, an AssertionError is thrown.
     */
    private static void menu(int order) {
        android.widget.PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        for (int i = 0; i < popup.getMenu().size(); i++) {
            MenuItem item = popup.getMenu().getItem(i);
            if (item.getOrder() == order) {
                shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(item);
                TestApp.idle();
                return;
            }
        }
        throw new AssertionError("no item " + order);
    }

    private static void yes() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestApp.idle();
    }

    @Test
    public void aMemberIsAddedWithAGeneratedPasswordAndTheCredentialsShared() {
        // wes002 is seeded so that the duplicate user id check further down has something to hit.
        member("Wes Worker", "wes002", "0");
        AddTeamMember form = TestApp.start(AddTeamMember.class,
                new Intent(TestApp.app(), AddTeamMember.class).putExtra("source", "add"));
        form.findViewById(R.id.insert_btn).performClick();
        // With both fields empty, the first error lands on the name field.
        assertNotNull(error(form, R.id.til1));
        type(form, R.id.et1, "Sam");
        // sam01 fails the id rule, while sam001 further down passes; the only difference is one
        // more character.
        type(form, R.id.et2, "sam01");
        form.findViewById(R.id.insert_btn).performClick();
        assertEquals(form.getString(R.string.user_id_val), error(form, R.id.til2));
        type(form, R.id.et2, "wes002");
        form.findViewById(R.id.insert_btn).performClick();
        assertEquals(form.getString(R.string.user_id_already_exist), error(form, R.id.til2));
        type(form, R.id.et2, "sam 001");
        form.findViewById(R.id.insert_btn).performClick();
        assertEquals(form.getString(R.string.user_id_contain_space), error(form, R.id.til2));
        type(form, R.id.et2, "sam001");
        // With a valid id, the short name "Sam" is reported in a dialog, not as a field error.
        form.findViewById(R.id.insert_btn).performClick();
        assertEquals(form.getString(R.string.name_too_sort), dialogMessage());

        type(form, R.id.et1, "Sam Store");
        type(form, R.id.et4, "sam@plant.example");
        form.findViewById(R.id.insert_btn).performClick();
        // Idling lets the insert and the success dialog finish before the row is read back.
        TestApp.idle();
        assertEquals(form.getString(R.string.team_added_share_credential_with_team), dialogMessage());
        Amrit_Team sam = stored("sam001");
        assertEquals("Sam Store", sam.getName());
        assertEquals("3", sam.getRole());
        assertEquals("No", sam.getUser_block());
        // Access is not taken from the form: a new member gets this fixed list, and a generated
        // password of 10 characters.
        assertEquals("1,2,7,4,5,8,3,24", sam.getUser_access());
        assertEquals(10, sam.getPassword().length());

        // Confirming finishes the form and starts a chooser; the real share intent is the
        // chooser's EXTRA_INTENT.
        yes();
        assertTrue(form.isFinishing());
        Intent chooser = shadowOf(form).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        String text = share.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.contains("sam001") && text.contains(sam.getPassword()));
    }

    @Test
    public void theTeamIsListedSearchedAndMembersAreSharedShownBlockedAndRemoved() {
        member("Ann Able", "ann001", "0");
        member("Wes Worker", "wes002", "0");
        member("Kim Keen", "kim003", "0");
        TeamActivity list = TestApp.start(TeamActivity.class);
        // Rows are ordered by name (Ann, Kim, Wes), not in the insert order Ann, Wes, Kim.
        assertEquals(List.of("Ann Able", "Kim Keen", "Wes Worker"), rows(list, R.id.tv2));
        // The first row's access text holds the name at index 1 of access_area, taken from the
        // seeded access "1,2".
        assertTrue(rows(list, R.id.tv3).get(0).contains(list.getResources().getStringArray(R.array.access_area)[1]));

        type(list, R.id.search, "kim");
        RecyclerView view = list.findViewById(R.id.reportListView);
        // Filtering is asynchronous, so the test waits; "kim" matches only Kim Keen, and clearing
        // the box brings all three back.
        TestApp.waitFor(() -> view.getAdapter().getItemCount() == 1);
        type(list, R.id.search, "");
        TestApp.waitFor(() -> view.getAdapter().getItemCount() == 3);

        tap(list, "kim003");
        // Popup order 2 shares the credentials, order 3 shows the password, order 4 blocks and
        // order 5 removes, each on the member just tapped.
        menu(2);
        Intent share = shadowOf(list).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("pw-kim003"));
        tap(list, "kim003");
        menu(3);
        assertEquals("pw-kim003", dialogMessage());

        tap(list, "wes002");
        menu(4);
        yes();
        // Blocking is stored as user_block "Yes" once the dialog is confirmed.
        assertEquals("Yes", stored("wes002").getUser_block());

        tap(list, "ann001");
        menu(5);
        yes();
        // Removal drops ann001 from both the list and TeamDB, leaving kim003 and wes002.
        assertEquals(List.of("kim003", "wes002"), rows(list, R.id.tv1));
        assertEquals(2, new TeamDB(list).getTeamList().size());

        // After the switch to employee and a fresh list, item5 in the member popup is hidden.
        TestApp.admin().setValue("admin", "employee");
        list = TestApp.start(TeamActivity.class);
        tap(list, "kim003");
        assertFalse(ShadowPopupMenu.getLatestPopupMenu().getMenu().findItem(R.id.item5).isVisible());
    }

    @Test
    public void aMemberIsEditedWithRolePasswordPlantAndAccessAreas() throws Exception {
        // Backend is reset, then two plants are written to its Amrit_Plant table and pulled with
        // plantSync. The wait holds until both are local, and the finally block stops Backend even
        // if seeding fails.
        Backend.start();
        Backend.reset();
        try {
            for (String[] plant : new String[][]{{"P-1", "North plant"}, {"P-2", "South plant"}}) {
                JsonObject row = new JsonObject();
                row.addProperty("account_id", "acc-1");
                row.addProperty("plant_id", plant[0]);
                row.addProperty("plant_name", plant[1]);
                new AzureClient(TestApp.app()).getAzureClient().getTable("Amrit_Plant").insert(row).get();
            }
            new PlantDB(TestApp.app()).plantSync();
            TestApp.waitFor(() -> new PlantDB(TestApp.app()).getLocations().size() == 2);
        } finally {
            Backend.stop();
        }
        member("Kim Keen", "kim003", "0");
        TeamActivity list = TestApp.start(TeamActivity.class);
        tap(list, "kim003");
        // Order 1 opens the edit form for the tapped member.
        menu(1);
        started = shadowOf(list).getNextStartedActivity();
        AddTeamMember form = TestApp.start(AddTeamMember.class, started);
        // In edit mode the user id is read-only; seeded role "3" shows as spinner position 2, and
        // access "1,2" shows as two chips.
        assertFalse(form.findViewById(R.id.et2).isEnabled());
        assertEquals(2, ((Spinner) form.findViewById(R.id.sp_role)).getSelectedItemPosition());
        ChipGroup chips = form.findViewById(R.id.area_chips);
        assertEquals(2, chips.getChildCount());

        type(form, R.id.et3, "abc");
        form.findViewById(R.id.update_btn).performClick();
        // "abc" fails the password rule; "kim-at-plant" then fails the email rule once the
        // password passes.
        assertEquals(form.getString(R.string.passwordval), error(form, R.id.til3));
        type(form, R.id.et3, "secret77");
        type(form, R.id.et4, "kim-at-plant");
        form.findViewById(R.id.update_btn).performClick();
        assertEquals(form.getString(R.string.email_invalid), error(form, R.id.til4));
        type(form, R.id.et4, "kim@plant.example");
        // With every chip removed, updating asks for an access area in a dialog.
        chips.removeAllViews();
        form.findViewById(R.id.update_btn).performClick();
        assertEquals(form.getString(R.string.select_user_access_area), dialogMessage());

        form.findViewById(R.id.area_select).performClick();
        TestApp.idle();
        ListView areas = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Positions 4 then 0 are picked in that order; the stored access checked below is "5,1".
        areas.performItemClick(areas.getAdapter().getView(4, null, areas), 4, 4);
        areas.performItemClick(areas.getAdapter().getView(0, null, areas), 0, 0);
        yes();
        assertEquals(2, chips.getChildCount());
        ((Spinner) form.findViewById(R.id.sp_role)).setSelection(3);
        ((Spinner) form.findViewById(R.id.sp_location)).setSelection(1);
        form.findViewById(R.id.update_btn).performClick();
        assertTrue(form.isFinishing());

        Amrit_Team kim = stored("kim003");
        assertEquals("4", kim.getRole());
        assertEquals("secret77", kim.getPassword());
        assertEquals("kim@plant.example", kim.getNotification_email());
        assertEquals("5,1", kim.getUser_access());
        assertEquals(new PlantDB(form).getLocations().get(1).getPlant_id(), kim.getPlant_id());
        // Feeding the cancelled result back makes the list reload; Kim's role chip then shows
        // sub_admin.
        shadowOf(list).receiveResult(started, Activity.RESULT_CANCELED, null);
        assertEquals(list.getString(R.string.sub_admin), rows(list, R.id.chip_role).get(0));
    }

    @Test
    public void formsPickOneMemberSeveralAttendeesOrAFuelApprover() {
        member("Ann Able", "ann001", "1");
        member("Wes Worker", "wes002", "0");
        member("Kim Keen", "kim003", "0");

        // With the "select" extra, tapping a row ends the picker with result code 302, returning
        // the user id as "email" and the name as "name".
        TeamActivity picker = TestApp.start(TeamActivity.class,
                new Intent(TestApp.app(), TeamActivity.class).putExtra("select", "select"));
        tap(picker, "wes002");
        assertEquals(302, shadowOf(picker).getResultCode());
        assertEquals("wes002", shadowOf(picker).getResultIntent().getStringExtra("email"));
        assertEquals("Wes Worker", shadowOf(picker).getResultIntent().getStringExtra("name"));

        TeamActivity attendees = TestApp.start(TeamActivity.class, new Intent(TestApp.app(), TeamActivity.class)
                .putExtra("source", "attendees").putExtra("selected", "ann001"));
        assertEquals(2, rows(attendees, R.id.tv1).size());
        tap(attendees, "wes002");
        tap(attendees, "kim003");
        attendees.findViewById(R.id.fab).performClick();
        assertEquals(302, shadowOf(attendees).getResultCode());
        String ids = shadowOf(attendees).getResultIntent().getStringExtra("email");
        assertTrue(ids, ids.equals("wes002^kim003") || ids.equals("kim003^wes002"));

        // The fuel source lists only members whose fuel approval is "1", here ann001.
        TeamActivity fuel = TestApp.start(TeamActivity.class, new Intent(TestApp.app(), TeamActivity.class)
                .putExtra("select", "select").putExtra("source", "fuel"));
        assertEquals(List.of("ann001"), rows(fuel, R.id.tv1));
    }
}
