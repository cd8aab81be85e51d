/*
 * Exercises the form-template screens under Robolectric. Each test signs in as admin against a
 * freshly reset local backend, opens the forms list from the home screen, and drives the template
 * builder, the item screen and their dialogs by clicking views. Started activities are never run
 * automatically: a test takes the next started intent from the shadow, starts it itself, and later
 * feeds a result back for that same intent so the caller reloads. Helpers search view trees for
 * buttons and fields, expand the section tree and flatten it into strings. Saved templates,
 * sections and items are read straight from the three checklist databases, and sync is checked
 * against the rows the backend holds.
 */
package com.sylanex.ifactory.inspection_form;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import backend.Backend;

import com.sylanex.ifactory.MainActivity;
import com.sylanex.ifactory.R;
import com.sylanex.ifactory.TestApp;
import com.sylanex.ifactory.database.ChecklistDB1;
import com.sylanex.ifactory.database.ChecklistDB2;
import com.sylanex.ifactory.database.ChecklistDB3;
import com.sylanex.ifactory.form.TemplateBuilderActivity;

import com.sylanex.ifactory.database.AssignFormDB;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

// Form templates: browse, create, edit, delete, archive and unarchive, from the home screen's forms card.
@RunWith(RobolectricTestRunner.class)
public class FormJobsTest {

    @Before
    public void signIn() {
        // The form tables sync after every change; a fresh backend keeps other tests' rows out.
        Backend.start();
        TestApp.settle();
        Backend.reset();
        TestApp.admin();
    }

    @After
    public void tearDown() {
        // Stops the backend started in signIn, so the next test starts and resets its own.
        Backend.stop();
    }

    // A row another device has pushed to the backend's table API.
    private static void pushFromAnotherDevice(String table, String json) throws Exception {
        // Posts one JSON row to the table endpoint of the local backend, the same way a second
        // device would upload it.
        HttpURLConnection connection = (HttpURLConnection) new URL("https://mobile-backend.example/tables/" + table).openConnection();
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Content-Type", "application/json");
        connection.setDoOutput(true);
        connection.getOutputStream().write(json.getBytes(StandardCharsets.UTF_8));
        // The backend must answer 201; any other status fails the test here, before the sync under
        // test runs.
        assertEquals(201, connection.getResponseCode());
    }

    /**
     * Starts the home screen and taps the forms card; TestApp.next returns the activity that click
     * started, already running.
     */
    private ChecklistHome openForms() {
        MainActivity main = TestApp.start(MainActivity.class);
        main.findViewById(R.id.btn_master2).performClick();
        return TestApp.next(main, ChecklistHome.class);
    }

    /**
     * Depth-first search for the first Button whose text equals the given text exactly, in child
     * order. It returns null when nothing matches, so a missing button shows up as a
     * NullPointerException at the caller's click.
     */
    private static Button button(View root, String text) {
        if (root instanceof Button && ((Button) root).getText().toString().equals(text)) {
            return (Button) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                Button found = button(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Reads each adapter item as an Amrit_Checklist1 and collects its group name, in adapter
     * order. Because it reads the adapter, the search checks see the filtered set and not only the
     * rows on screen.
     */
    private static List<String> rows(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((Amrit_Checklist1) list.getAdapter().getItem(i)).getGroup_name());
        }
        return names;
    }

    /**
     * Same depth-first walk as button, returning the first EditText of any kind; dialogs here hold
     * a single input, so the first one is the answer field.
     */
    private static EditText firstField(View root) {
        if (root instanceof EditText) {
            return (EditText) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                EditText found = firstField(((ViewGroup) root).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Cast to the AndroidX AlertDialog; the context menu is a platform dialog and is cast
     * separately in contextMenu.
     */
    private static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Types into the latest dialog's field and confirms; idling runs the work the confirm posted
     * before the caller inspects the screen.
     */
    private static void answer(String text) {
        firstField(dialog().getWindow().getDecorView()).setText(text);
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestApp.idle();
    }

    // The item screen the tree's add or edit icon opened, filled in and saved; the tree reloads on its result.
    private static void saveItem(TemplateBuilderActivity builder, String text) {
        // The add or edit icon only queued the item screen; starting it with that exact intent
        // gives it the extras the builder set.
        Intent intent = shadowOf(builder).getNextStartedActivity();
        Item_Activity item = TestApp.start(Item_Activity.class, intent);
        ((EditText) item.findViewById(R.id.et_item)).setText(text);
        item.findViewById(R.id.btn_save_item).performClick();
        assertTrue(item.isFinishing());
        // Returning RESULT_OK for the same intent is what makes the builder reload its tree;
        // without it the saved item would not appear in the next tree read.
        shadowOf(builder).receiveResult(intent, Activity.RESULT_OK, null);
        TestApp.idle();
    }

    /**
     * Expands every section, then idles so the child rows are laid out before anyone reads
     * getChildAt.
     */
    private static ExpandableListView tree(TemplateBuilderActivity builder) {
        ExpandableListView tree = builder.findViewById(R.id.expandableListView);
        for (int i = 0; i < tree.getExpandableListAdapter().getGroupCount(); i++) {
            tree.expandGroup(i);
        }
        TestApp.idle();
        return tree;
    }

    /**
     * A row holding textViewGroup is a section header; any other row is an item and gets a "- "
     * prefix. For example, section Motor with one item gives [Motor, - Check the bearing noise].
     * Only laid-out rows are read.
     */
    private static List<String> treeTexts(ExpandableListView tree) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < tree.getChildCount(); i++) {
            TextView group = tree.getChildAt(i).findViewById(R.id.textViewGroup);
            TextView item = tree.getChildAt(i).findViewById(R.id.inspection_tv);
            texts.add(group != null ? group.getText().toString() : "- " + item.getText());
        }
        return texts;
    }

    // Builds a template as the user does: title, Next, a section, an item in it, Save Form.
    private void buildTemplate(ChecklistHome home, String title, String section, String item) {
        home.findViewById(R.id.fab).performClick();
        Intent started = shadowOf(home).getNextStartedActivity();
        // "new" marks a blank template; a list tap sends "update" and the library page sends
        // "library".
        assertEquals("new", started.getStringExtra("origin"));
        TemplateBuilderActivity builder = TestApp.start(TemplateBuilderActivity.class, started);
        ((EditText) builder.findViewById(R.id.et1)).setText(title);
        ((EditText) builder.findViewById(R.id.et2)).setText(title + " checks");
        // Next leaves the title step; sections can be added only after it.
        button(builder.getWindow().getDecorView(), "Next").performClick();
        TestApp.idle();

        builder.findViewById(R.id.fab).performClick();
        answer(section);
        ExpandableListView tree = tree(builder);
        assertEquals(List.of(section, "- " + builder.getString(R.string.click_on_button_to_add_item)), treeTexts(tree));
        // A new section shows one placeholder item row, which is child 1 directly under the
        // header; its add icon opens the item screen.
        tree.getChildAt(1).findViewById(R.id.add_new_item).performClick();
        saveItem(builder, item);
        assertEquals(List.of(section, "- " + item), treeTexts(tree(builder)));

        button(builder.getWindow().getDecorView(), "Save Form").performClick();
        assertTrue(builder.isFinishing());
        // The home list is handed RESULT_CANCELED, and the row checks that follow show that it
        // reloads on that result too.
        shadowOf(home).receiveResult(started, Activity.RESULT_CANCELED, null);
        TestApp.idle();
    }

    @Test
    public void createsTemplatesWithSectionsAndItemsAndFiltersTheList() {
        ChecklistHome home = openForms();
        buildTemplate(home, "Pump", "Motor", "Check the bearing noise");
        buildTemplate(home, "Crane", "Hook", "Check the latch");

        ListView list = home.findViewById(R.id.mlistView);
        // Rows are listed by name, so Crane comes before Pump although Pump was built first.
        assertEquals(List.of("Crane", "Pump"), rows(list));
        // Row 0 is Crane: its template id leads to its first section id, and that pair leads to
        // the section's first item text.
        assertEquals("Check the latch", new ChecklistDB3(home).getChecklist(
                ((Amrit_Checklist1) list.getAdapter().getItem(0)).getmId(),
                new ChecklistDB2(home).getSubGroup(((Amrit_Checklist1) list.getAdapter().getItem(0)).getmId()).get(0).getmId())
                .get(0).getChecklist());

        ((EditText) home.findViewById(R.id.search)).setText("pump");
        TestApp.idle();
        // Matching ignores case: "pump" finds Pump.
        assertEquals(List.of("Pump"), rows(list));
        ((EditText) home.findViewById(R.id.search)).setText("");
        TestApp.idle();
        // Emptying the search field restores every row.
        assertEquals(List.of("Crane", "Pump"), rows(list));
    }

    @Test
    public void aNumberItemWithANegativeMinimumKeepsItsRangeWhenEdited() {
        // The range is one string, minimum and maximum joined by a dash. With a negative minimum,
        // "-5-10" has two dashes, and the screen must split it into -5 and 10 rather than at the
        // first dash.
        Amrit_Checklist3 item = new Amrit_Checklist3("C1", "Coolant temperature", "F1", "S1", "acc-1");
        item.setData_type("4");
        item.setRange("-5-10");
        new ChecklistDB3(TestApp.app()).insert(item);
        // The "update" type loads item C1 of section S1 in template F1 instead of opening a blank
        // item.
        Item_Activity screen = TestApp.start(Item_Activity.class, new Intent(TestApp.app(), Item_Activity.class)
                .putExtra("type", "update").putExtra("template_id", "F1").putExtra("section_id", "S1").putExtra("id", "C1"));
        assertEquals("-5", ((EditText) screen.findViewById(R.id.et_min)).getText().toString());
        assertEquals("10", ((EditText) screen.findViewById(R.id.et_max)).getText().toString());
        screen.findViewById(R.id.btn_save_item).performClick();
        // Saving without changes must write back exactly the same range string.
        assertEquals("-5-10", new ChecklistDB3(screen).getChecklistModel("C1").getRange());
    }

    @Test
    public void anEmptyTitleKeepsTheBuilderOnItsFirstStep() {
        ChecklistHome home = openForms();
        home.findViewById(R.id.fab).performClick();
        TemplateBuilderActivity builder = TestApp.next(home, TemplateBuilderActivity.class);
        button(builder.getWindow().getDecorView(), "Next").performClick();
        TestApp.idle();

        // An empty title raises a message dialog instead of moving on.
        assertEquals("Template title is empty", ((TextView) dialog().findViewById(android.R.id.message)).getText().toString());
        assertTrue(builder.findViewById(R.id.et1).isShown());
        // Nothing is stored for a title that failed the check.
        assertEquals(0, new ChecklistDB1(builder).getChecklistGroup().size());
    }

    @Test
    public void editsATemplatesTitleSectionsAndItems() {
        ChecklistHome home = openForms();
        buildTemplate(home, "Pump", "Motor", "Check the bearing noise");
        ListView list = home.findViewById(R.id.mlistView);
        String id = ((Amrit_Checklist1) list.getAdapter().getItem(0)).getmId();

        // Tapping a row reopens its template in update mode with its current title filled in.
        shadowOf(list).performItemClick(0);
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals("update", started.getStringExtra("origin"));
        TemplateBuilderActivity builder = TestApp.start(TemplateBuilderActivity.class, started);
        EditText title = builder.findViewById(R.id.et1);
        assertEquals("Pump", title.getText().toString());
        title.setText("Water pump");
        button(builder.getWindow().getDecorView(), "Next").performClick();
        TestApp.idle();

        builder.findViewById(R.id.fab).performClick();
        answer("Seal");
        ExpandableListView tree = tree(builder);
        // The existing section and its item come first; the new Seal section follows with its
        // placeholder row.
        assertEquals(List.of("Motor", "- Check the bearing noise", "Seal",
                "- " + builder.getString(R.string.click_on_button_to_add_item)), treeTexts(tree));

        // Child 0 is the Motor header; its edit icon opens a rename dialog.
        tree.getChildAt(0).findViewById(R.id.edit).performClick();
        firstField(dialog().getWindow().getDecorView()).setText("Drive motor");
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestApp.idle();
        tree = tree(builder);
        assertEquals("Drive motor", treeTexts(tree).get(0));

        // Child 1 is Motor's item row; its edit icon opens the item screen, which saveItem handles
        // exactly as for a new item.
        tree.getChildAt(1).findViewById(R.id.edit).performClick();
        saveItem(builder, "Check the bearing temperature");
        tree = tree(builder);
        assertEquals(List.of("Drive motor", "- Check the bearing temperature", "Seal",
                "- " + builder.getString(R.string.click_on_button_to_add_item)), treeTexts(tree));

        // Child 2 is the Seal header. The neutral button of its edit dialog leads to a second
        // dialog, whose positive button removes the section.
        tree.getChildAt(2).findViewById(R.id.edit).performClick();
        dialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        TestApp.idle();
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestApp.idle();
        // The removal is checked in the section table directly, not only in the tree.
        assertEquals(List.of("Drive motor"), sectionNames(new ChecklistDB2(builder).getSubGroup(id)));

        button(builder.getWindow().getDecorView(), "Save Form").performClick();
        shadowOf(home).receiveResult(started, Activity.RESULT_CANCELED, null);
        TestApp.idle();
        // The rename updates the existing template, so the list still holds one row under the new
        // name.
        assertEquals(List.of("Water pump"), rows(list));
        assertEquals(1, new ChecklistDB1(home).getChecklistGroup().size());
    }

    private static List<String> sectionNames(List<Amrit_Checklist2> sections) {
        List<String> names = new ArrayList<>();
        for (Amrit_Checklist2 section : sections) {
            names.add(section.getSub_group());
        }
        return names;
    }

    // Long-presses a row and picks an entry of the context menu the list shows.
    private static void contextMenu(ListView list, int row, String entry) {
        // Long-presses the row; Robolectric shows the context menu as a platform AlertDialog,
        // whose list holds the entry titles.
        list.showContextMenuForChild(list.getChildAt(row));
        TestApp.idle();
        android.app.AlertDialog menu = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        ListView entries = menu.getListView();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < entries.getAdapter().getCount(); i++) {
            names.add(entries.getAdapter().getItem(i).toString());
        }
        // The entry is chosen by its text, so callers pass string resources and the test does not
        // depend on entry order.
        shadowOf(entries).performItemClick(names.indexOf(entry));
        TestApp.idle();
    }

    @Test
    public void deletesArchivesAndUnarchivesTemplates() {
        ChecklistHome home = openForms();
        buildTemplate(home, "Pump", "Motor", "Check the bearing noise");
        buildTemplate(home, "Crane", "Hook", "Check the latch");
        buildTemplate(home, "Boiler", "Valves", "Check the safety valve");
        ListView list = home.findViewById(R.id.mlistView);
        TestApp.idle();

        // Sorted rows are Boiler, Crane, Pump, so row 0 is Boiler, and deleting it needs a
        // confirmation.
        contextMenu(list, 0, home.getString(R.string.delete));
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestApp.idle();
        assertEquals(List.of("Crane", "Pump"), rows(list));
        assertEquals(2, new ChecklistDB1(home).getChecklistGroup().size());

        // Archiving needs no confirmation and only hides the row: each call hides the current row
        // 0, first Crane and then Pump.
        contextMenu(list, 0, home.getString(R.string.archive_forms));
        assertEquals(List.of("Pump"), rows(list));
        contextMenu(list, 0, home.getString(R.string.archive_forms));
        assertEquals(List.of(), rows(list));
        // Hidden names are kept in the "hide" preference in the order they were archived, joined
        // by "^".
        assertEquals("Crane^Pump", new com.sylanex.ifactory.util.SharedValue(home).getValue("hide", ""));

        // The archive icon lists the hidden forms; tapping item 0 (Crane) unhides it, which leaves
        // only Pump in the preference and brings Crane back to the list.
        home.findViewById(R.id.imgArchive).performClick();
        TestApp.idle();
        ListView hidden = dialog().getListView();
        assertEquals(2, hidden.getAdapter().getCount());
        shadowOf(hidden).performItemClick(0);
        TestApp.idle();
        assertEquals("Pump", new com.sylanex.ifactory.util.SharedValue(home).getValue("hide", ""));
        assertEquals(List.of("Crane"), rows(list));
    }

    @Test
    public void aLibraryTemplateOpensReadOnly() {
        ChecklistHome home = openForms();
        buildTemplate(home, "Pump", "Motor", "Check the bearing noise");
        String id = new ChecklistDB1(home).getChecklistGroup().get(0).getmId();

        // As the library page opens a template.
        Intent intent = new Intent(home, TemplateBuilderActivity.class);
        // The library page passes only an origin and a template id, with no "new" or "update".
        intent.putExtra("origin", "library");
        intent.putExtra("template_id", id);
        TemplateBuilderActivity builder = TestApp.start(TemplateBuilderActivity.class, intent);
        EditText title = builder.findViewById(R.id.et1);
        assertEquals("Pump", title.getText().toString());
        // The title is not focusable; setText still changes it in code, which tests that library
        // mode never saves.
        assertFalse(title.isFocusable());
        title.setText("Changed");
        button(builder.getWindow().getDecorView(), "Next").performClick();
        TestApp.idle();

        // With no add button, no section can be added to a library template.
        assertEquals(View.GONE, builder.findViewById(R.id.fab).getVisibility());
        ExpandableListView tree = tree(builder);
        assertEquals(List.of("Motor", "- Check the bearing noise"), treeTexts(tree));
        // Child 1 is the item row; its edit icon is hidden too.
        assertEquals(View.GONE, tree.getChildAt(1).findViewById(R.id.edit).getVisibility());
        // The stored title is unchanged after Next, so the change made in code was not saved.
        assertEquals("Pump", new ChecklistDB1(home).getTemplateModel(id).getGroup_name());
    }

    @Test
    public void syncSendsTheFormsAndFetchesTheAccountsOthers() throws Exception {
        ChecklistHome home = openForms();
        buildTemplate(home, "Pump", "Motor", "Check the bearing noise");
        // One pushed template shares the signed-in account acc-1 and one belongs to acc-2; the
        // assignment refers to the acc-1 template.
        pushFromAnotherDevice("Amrit_Checklist1", "{\"id\":\"f-2\",\"account_id\":\"acc-1\",\"group_name\":\"Boiler\"}");
        pushFromAnotherDevice("Amrit_Checklist1", "{\"id\":\"f-3\",\"account_id\":\"acc-2\",\"group_name\":\"Other account\"}");
        pushFromAnotherDevice("Amrit_Assign_Form", "{\"id\":\"a-1\",\"account_id\":\"acc-1\",\"form_id\":\"f-2\",\"form_name\":\"Boiler\",\"vehicle_number\":\"B-1\"}");

        home.findViewById(R.id.sync).performClick();
        // Two local templates means the local Pump plus the fetched Boiler; the other account's
        // row is not fetched. The wait also needs the assignment stored for vehicle B-1.
        TestApp.waitFor(() -> new ChecklistDB1(home).getChecklistGroup().size() == 2
                && new AssignFormDB(home).getAssignForm("B-1").size() == 1);
        // The sync uploaded the local template, its section and its item to their three tables.
        assertTrue(Backend.rows("Amrit_Checklist1").stream().anyMatch(row -> row.get("group_name").getAsString().equals("Pump")));
        assertEquals("Motor", Backend.rows("Amrit_Checklist2").get(0).get("sub_group").getAsString());
        assertEquals("Check the bearing noise", Backend.rows("Amrit_Checklist3").get(0).get("checklist").getAsString());
        assertEquals("Boiler", new ChecklistDB1(home).getTemplateModel("f-2").getGroup_name());

        // Offline nothing is synced; the screen says why.
        shadowOf((android.net.ConnectivityManager) home.getSystemService(android.content.Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        // With the active network set to null, the sync tap shows the connection message instead
        // of syncing.
        home.findViewById(R.id.sync).performClick();
        TestApp.idle();
        assertEquals(home.getString(R.string.internet_connection_info),
                ((TextView) dialog().findViewById(android.R.id.message)).getText().toString());
    }
}
