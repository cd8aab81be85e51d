/*
 * Drives the lab-sample and QC-order screens end to end under Robolectric against a local backend.
 * Each test seeds rows into the on-device SampleDB or QualityDB, or creates them through the
 * forms. It then clicks through lists, popup menus and forms, and checks both the adapter contents
 * and the rows that reach the backend. The helpers build samples, open a screen from a main-menu
 * button, read ids from a list, open a row's popup and pick a menu entry. The backend is started
 * and reset before every test and stopped after it, so no rows carry from one test into the next.
 */
package com.sylanex.ifactory.lims;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonObject;
import com.sylanex.ifactory.MainActivity;
import com.sylanex.ifactory.R;
import com.sylanex.ifactory.TestApp;
import com.sylanex.ifactory.lims.quality.AddUpdateQuality;
import com.sylanex.ifactory.lims.quality.Amrit_Quality;
import com.sylanex.ifactory.lims.quality.QualityAdapter;
import com.sylanex.ifactory.lims.quality.QualityDB;
import com.sylanex.ifactory.lims.quality.QualityList;
import com.sylanex.ifactory.lims.quality.task.AddUpdateQualityTask;
import com.sylanex.ifactory.lims.quality.task.QualityTaskDB;
import com.sylanex.ifactory.lims.sample.AddUpdateSample;
import com.sylanex.ifactory.lims.sample.Amrit_Sample;
import com.sylanex.ifactory.lims.sample.SampleDB;
import com.sylanex.ifactory.lims.sample.SampleList;
import com.sylanex.ifactory.lims.sample.Sample_View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.ArrayList;
import java.util.List;

// The general lab samples (collect, receive, re-collect, view, delete) and the QC orders whose tasks test them.
@RunWith(RobolectricTestRunner.class)
public class SampleJobsTest {

    @Before
    public void setUp() {
        TestApp.admin();
        backend.Backend.start();
        // Reset comes after start so that serverSample and Backend.rows only see what the current
        // test writes.
        backend.Backend.reset();
    }

    @After
    public void stopBackend() {
        // Stopping here lets the next test's setUp start the backend afresh.
        backend.Backend.stop();
    }

    /**
     * The sample is inserted only into the local SampleDB, not the backend. Its pile, number and
     * ACL code are the id with a prefix, so sample("100", ...) gets pile "P-100", which the
     * recollect test later expects to be copied. Callers vary the created date, for example 01-Jan
     * and 02-Jan.
     */
    static Amrit_Sample sample(String id, String status, String fuelFlag, String created) {
        Amrit_Sample sample = new Amrit_Sample();
        sample.setAccount_id("acc-1");
        sample.setSample_id(id);
        sample.setStatus(status);
        sample.setFuel_flag(fuelFlag);
        sample.setSource_type("Bunker");
        // equals is called on fuelFlag, so it must not be null; "1" gives "Diesel" and any other
        // value gives "Raw material".
        sample.setSample_type(fuelFlag.equals("1") ? "Diesel" : "Raw material");
        sample.setSample_type_index("1");
        sample.setMines_location("Mine 1");
        sample.setPile_number("P-" + id);
        sample.setSample_number("N-" + id);
        sample.setAcl_code("ACL-" + id);
        sample.setGps_coordinate("12.00000,77.00000");
        sample.setRemark("first");
        sample.setCreated_by("acc-1");
        sample.setCreated_date(created);
        new SampleDB(TestApp.app()).insert(sample);
        return sample;
    }

    /**
     * Each call starts a new MainActivity, so the screen it returns runs a fresh query, which is
     * how the tests check another list after a change.
     */
    static <T extends Activity> T open(int button, Class<T> type) {
        MainActivity main = TestApp.start(MainActivity.class);
        main.findViewById(button).performClick();
        return TestApp.next(main, type);
    }

    /**
     * The adapter is cast to SampleAdapter, so this works only on screens whose list holds
     * samples; ids come back in adapter order.
     */
    static List<String> ids(Activity screen) {
        RecyclerView list = screen.findViewById(R.id.mListView);
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            ids.add(((com.sylanex.ifactory.lims.sample.SampleAdapter) list.getAdapter()).getItem(i).getSample_id());
        }
        return ids;
    }

    static PopupMenu popup(RecyclerView list, int position) {
        // Measuring and laying out the list in a 1000 by 2000 box binds its rows, so
        // findViewHolderForAdapterPosition has a holder for the position instead of returning
        // null.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        // A click on a row is expected to show a PopupMenu; Robolectric's latest shown popup is
        // returned.
        return ShadowPopupMenu.getLatestPopupMenu();
    }

    static void choose(PopupMenu popup, int id) {
        MenuItem item = popup.getMenu().findItem(id);
        // The test fails if the entry is hidden for that row. Otherwise the menu listener is
        // called directly with the item, as the popup is never really drawn.
        assertTrue(item.isVisible());
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(item);
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Scans the backend's Amrit_Sample table for the first row whose sample_id matches, skipping
     * rows without one. It returns null when there is no match, which the delete test uses to see
     * that a row is gone.
     */
    static JsonObject serverSample(String sampleId) {
        for (JsonObject row : backend.Backend.rows("Amrit_Sample")) {
            if (row.get("sample_id") != null && sampleId.equals(row.get("sample_id").getAsString())) {
                return row;
            }
        }
        return null;
    }

    static String field(JsonObject row, String name) {
        // A null row, an absent field or a JSON null all give null, so assertions on missing
        // values compare with null instead of throwing.
        return row == null || row.get(name) == null || row.get(name).isJsonNull() ? null : row.get(name).getAsString();
    }

    @Test
    public void aSampleIsCollectedAndReceivedAtTheLab() {
        SampleList collected = open(R.id.btn_quality1, SampleList.class);
        collected.findViewById(R.id.fab).performClick();
        AddUpdateSample form = TestApp.next(collected, AddUpdateSample.class);
        ((Spinner) form.findViewById(R.id.sp_sample_type)).setSelection(1);
        ((Spinner) form.findViewById(R.id.sp_mines_location)).setSelection(2);
        // Lets the spinner selection callbacks run before the text fields are filled.
        TestApp.idle();
        ((EditText) form.findViewById(R.id.et3)).setText("P-9");
        ((EditText) form.findViewById(R.id.et4)).setText("N-9");
        form.findViewById(R.id.btnInsert).performClick();
        // The first insert is expected to be refused with the required error on til2, because et2
        // is still empty with these spinner choices.
        assertEquals(form.getString(R.string.required), ((TextInputLayout) form.findViewById(R.id.til2)).getError());
        ((EditText) form.findViewById(R.id.et2)).setText("East stockpile");
        form.findViewById(R.id.btnInsert).performClick();
        // A finishing form means the second insert passed validation; its tv_id still holds the
        // new sample's id afterwards.
        assertTrue(form.isFinishing());
        String id = text(form, R.id.tv_id);

        // The list is reloaded by hand, as the test does not rely on a callback when the form
        // finishes.
        collected.initListView(1);
        assertEquals(List.of(id), ids(collected));
        TestApp.waitFor(() -> serverSample(id) != null);
        JsonObject stored = serverSample(id);
        // Spinner position 1 is expected to be stored as sample_type_index "2", one more than the
        // position. A new sample is expected to have status "2" and fuel_flag "0".
        assertEquals("2", field(stored, "status"));
        assertEquals("0", field(stored, "fuel_flag"));
        assertEquals("Finished goods", field(stored, "sample_type"));
        assertEquals("2", field(stored, "sample_type_index"));
        assertEquals("East stockpile", field(stored, "other_location"));

        // item1 opens the edit form, which is expected to be prefilled with the saved other
        // location.
        choose(popup(collected.findViewById(R.id.mListView), 0), R.id.item1);
        AddUpdateSample edit = TestApp.next(collected, AddUpdateSample.class);
        assertEquals("East stockpile", text(edit, R.id.et2));
        ((EditText) edit.findViewById(R.id.et3)).setText("P-10");
        edit.findViewById(R.id.btnUpdate).performClick();
        assertTrue(edit.isFinishing());
        // The edit is checked only in the local SampleDB, not on the backend.
        assertEquals("P-10", new SampleDB(collected).getSampleListBySampleID(id).get(0).getPile_number());

        // item3 opens the same form for receiving the sample.
        choose(popup(collected.findViewById(R.id.mListView), 0), R.id.item3);
        AddUpdateSample receiving = TestApp.next(collected, AddUpdateSample.class);
        receiving.findViewById(R.id.btnReceived).performClick();
        // Receiving without ticking chk is refused, so the form stays open.
        assertFalse(receiving.isFinishing());
        receiving.findViewById(R.id.chk).performClick();
        receiving.findViewById(R.id.btnReceived).performClick();
        assertTrue(receiving.isFinishing());
        // Once received, the sample drops out of the collected list.
        collected.initListView(1);
        assertEquals(List.of(), ids(collected));

        SampleList received = open(R.id.btn_quality2, SampleList.class);
        assertEquals(List.of(id), ids(received));
        // The backend status is expected to become "3" and received_by to be "acc-1".
        TestApp.waitFor(() -> "3".equals(field(serverSample(id), "status")));
        assertEquals("acc-1", field(serverSample(id), "received_by"));
    }

    @Test
    public void aTestedSampleIsRecollectedViewedAndDeleted() {
        // Status "4" puts the seeded sample in the list opened by btn_quality3.
        sample("100", "4", "0", "01-Jan-2024 09:00 AM");
        SampleList tested = open(R.id.btn_quality3, SampleList.class);
        assertEquals(List.of("100"), ids(tested));

        // item2 starts a recollection, and the form shows the source sample in link_tv_id.
        choose(popup(tested.findViewById(R.id.mListView), 0), R.id.item2);
        AddUpdateSample form = TestApp.next(tested, AddUpdateSample.class);
        assertEquals("100", text(form, R.id.link_tv_id));
        ((EditText) form.findViewById(R.id.et1)).setText("second try");
        form.findViewById(R.id.btnInsert).performClick();
        assertTrue(form.isFinishing());
        String newId = text(form, R.id.tv_id);

        SampleList collected = open(R.id.btn_quality1, SampleList.class);
        assertEquals(List.of(newId), ids(collected));
        RecyclerView list = collected.findViewById(R.id.mListView);
        Amrit_Sample recollected = ((com.sylanex.ifactory.lims.sample.SampleAdapter) list.getAdapter()).getItem(0);
        // The new sample is expected to have status "5" and a link to "100", with the pile copied
        // from it. The source sample is expected to link back to the new id, so the link goes both
        // ways.
        assertEquals("5", recollected.getStatus());
        assertEquals("100", recollected.getLink_sample_id());
        assertEquals("P-100", recollected.getPile_number());
        assertEquals(newId, new SampleDB(collected).getSampleListBySampleID("100").get(0).getLink_sample_id());

        // item4 opens the read-only Sample_View, where tv_log is expected to show the new id and
        // tv12 the linked source.
        choose(popup(list, 0), R.id.item4);
        Sample_View view = TestApp.next(collected, Sample_View.class);
        assertEquals(newId, text(view, R.id.tv_log));
        assertEquals("P-100", text(view, R.id.tv6));
        assertEquals("100", text(view, R.id.tv12));
        assertEquals("Recollected", text(view, R.id.chip_status));

        // item8 deletes only after the dialog's positive button is pressed.
        choose(popup(list, 0), R.id.item8);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestApp.idle();
        assertEquals(List.of(), ids(collected));
        // Only the recollected sample leaves the backend; source sample "100" stays.
        TestApp.waitFor(() -> serverSample(newId) == null && serverSample("100") != null);
    }

    /**
     * Searching "200" after "100" must query all samples, not only the rows the previous search
     * returned.
     */
    @Test
    public void aNewSearchFindsSamplesOutsideThePreviousResult() {
        SampleList tested = twoSamplesSearchedFor100();
        EditText search = tested.findViewById(R.id.search);
        search.setText("200");
        TestApp.idle();
        assertEquals(List.of("200"), ids(tested));
    }

    /**
     * After a delete during a search, clearing the search must not bring the deleted row back.
     */
    @Test
    public void aSampleDeletedDuringASearchStaysGoneWhenTheSearchIsCleared() {
        SampleList tested = twoSamplesSearchedFor100();
        EditText search = tested.findViewById(R.id.search);
        choose(popup(tested.findViewById(R.id.mListView), 0), R.id.item8);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestApp.idle();
        search.setText("");
        TestApp.idle();
        assertEquals(List.of("200"), ids(tested));
    }

    @Test
    public void aQcOrderGetsATaskWithTheReadingsOfAReceivedSampleAndIsCompleted() {
        sample("200", "3", "0", "01-Jan-2024 09:00 AM");
        QualityList orders = TestApp.start(QualityList.class);
        orders.findViewById(R.id.fab).performClick();
        AddUpdateQuality form = TestApp.next(orders, AddUpdateQuality.class);
        // A click on et2 is expected to start a team picker. Its reply is fed back with request
        // code 302 and name and email extras.
        form.findViewById(R.id.et2).performClick();
        Intent team = shadowOf(form).getNextStartedActivity();
        shadowOf(form).receiveResult(team, 302, new Intent().putExtra("name", "Lab Lee").putExtra("email", "lee"));
        form.findViewById(R.id.btnInsert).performClick();
        assertTrue(form.isFinishing());
        String number = text(form, R.id.tv_id);

        orders.initListView(1);
        RecyclerView list = orders.findViewById(R.id.mListView);
        assertEquals(1, list.getAdapter().getItemCount());
        choose(popup(list, 0), R.id.item2);
        AddUpdateQuality order = TestApp.next(orders, AddUpdateQuality.class);
        assertEquals(number, text(order, R.id.tv_id));
        assertEquals("Lab Lee", text(order, R.id.et2));
        // With button2 clicked, an update is refused by a dialog while the order has no QC task.
        order.findViewById(R.id.button2).performClick();
        order.findViewById(R.id.btnUpdate).performClick();
        assertEquals("Add at least one QC Task", ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());

        // Robolectric does not launch started activities, so the test starts the task screen from
        // the captured intent.
        order.findViewById(R.id.btn_task).performClick();
        Intent taskIntent = shadowOf(order).getNextStartedActivity();
        AddUpdateQualityTask task = TestApp.start(AddUpdateQualityTask.class, taskIntent);
        // vet1 opens a picker dialog listing samples; row 0 is expected to be the only received
        // sample, "200". Picking it is expected to relabel til1 as "Moisture".
        task.findViewById(R.id.vet1).performClick();
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        RecyclerView samples = picker.findViewById(R.id.list);
        samples.measure(0, 0);
        samples.layout(0, 0, 1000, 2000);
        samples.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals("200", text(task, R.id.vet1));
        assertEquals("Moisture", ((TextInputLayout) task.findViewById(R.id.til1)).getHint().toString());
        ((EditText) task.findViewById(R.id.vet3)).setText("05-Jan-2024");
        // Only et1 to et8 are filled (with 1 to 8), leaving et9 empty so that the first save is
        // refused on til9.
        int[] fields = {R.id.et1, R.id.et2, R.id.et3, R.id.et4, R.id.et5, R.id.et6, R.id.et7, R.id.et8};
        for (int i = 0; i < fields.length; i++) {
            ((EditText) task.findViewById(fields[i])).setText("" + (i + 1));
        }
        task.findViewById(R.id.btnSave).performClick();
        assertEquals(task.getString(R.string.required), ((TextInputLayout) task.findViewById(R.id.til9)).getError());
        ((EditText) task.findViewById(R.id.et9)).setText("9");
        task.findViewById(R.id.btnSave).performClick();
        assertTrue(task.isFinishing());
        // The task's result is delivered to the order by hand. The order then lists one task, and
        // sample "200" is expected to have status "4".
        shadowOf(order).receiveResult(taskIntent, Activity.RESULT_OK, null);
        assertEquals(1, ((RecyclerView) order.findViewById(R.id.mListView)).getAdapter().getItemCount());
        assertEquals("4", new SampleDB(order).getSampleListBySampleID("200").get(0).getStatus());

        // Updating completes the order, so it leaves the default list and shows again only once
        // completedCB is ticked.
        order.findViewById(R.id.btnUpdate).performClick();
        assertTrue(order.isFinishing());
        orders.initListView(1);
        assertEquals(0, list.getAdapter().getItemCount());
        ((android.widget.CheckBox) orders.findViewById(R.id.completedCB)).setChecked(true);
        assertEquals(1, ((RecyclerView) orders.findViewById(R.id.mListView)).getAdapter().getItemCount());
        TestApp.waitFor(() -> backend.Backend.rows("Amrit_Quality_Task").size() == 1);
        JsonObject stored = backend.Backend.rows("Amrit_Quality_Task").get(0);
        assertEquals("200", field(stored, "sample_id"));
        assertEquals(number, field(stored, "qc_number"));
        assertEquals("9", field(stored, "col9"));

        RecyclerView done = orders.findViewById(R.id.mListView);
        // The order's id is read before the delete, since the row is gone afterwards; it is then
        // used to check that its tasks are removed locally too.
        String qcId = ((com.sylanex.ifactory.lims.quality.QualityAdapter) done.getAdapter()).getItem(0).getmId();
        // item3 deletes the completed order after confirmation. The order and its task are
        // expected to leave both the local tables and the backend.
        choose(popup(done, 0), R.id.item3);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestApp.idle();
        assertEquals(0, done.getAdapter().getItemCount());
        assertTrue(new com.sylanex.ifactory.lims.quality.task.QualityTaskDB(orders).getQCTaskList(qcId).isEmpty());
        TestApp.waitFor(() -> backend.Backend.rows("Amrit_Quality_Task").isEmpty() && backend.Backend.rows("Amrit_Quality").isEmpty());
    }

    @Test
    public void theCompletedQcOrdersStayShownWhenTheOrderFormReturns() {
        // The order is seeded with status "2" locally so that it shows only when completedCB is
        // ticked.
        Amrit_Quality done = new Amrit_Quality();
        done.setAccount_id("acc-1");
        done.setQc_number("QC-9");
        done.setMaterial_type("Cement");
        done.setTesting_type("Routine");
        done.setStatus("2");
        done.setCreated_date("01-Jan-2024 09:00 AM");
        new QualityDB(TestApp.app()).insert(done);
        QualityList orders = TestApp.start(QualityList.class);
        ((android.widget.CheckBox) orders.findViewById(R.id.completedCB)).setChecked(true);
        orders.findViewById(R.id.fab).performClick();
        // Opening the order form and going back must keep the completed filter on the list.
        TestApp.back(orders, TestApp.next(orders, AddUpdateQuality.class));
        RecyclerView list = orders.findViewById(R.id.mListView);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("QC-9", ((QualityAdapter) list.getAdapter()).getItem(0).getQc_number());
    }

    // Picking a sample of a narrower type drops the readings typed for the wider one picked before.
    @Test
    public void aTaskStoresOnlyTheReadingsOfTheSampleLastPicked() {
        sample("201", "3", "0", "01-Jan-2024 09:00 AM");
        sample("202", "3", "0", "02-Jan-2024 09:00 AM");
        SampleDB samples = new SampleDB(TestApp.app());
        // The two samples get different type indexes, so each pick shows a different set of
        // reading fields.
        Amrit_Sample wide = samples.getSampleListBySampleID("202").get(0);
        wide.setSample_type_index("16");
        samples.update(wide);
        // The task screen is started directly with insert extras and QC row "qc-1", with no order
        // screen needed.
        AddUpdateQualityTask task = TestApp.start(AddUpdateQualityTask.class, new Intent(TestApp.app(), AddUpdateQualityTask.class)
                .putExtra("source", "insert").putExtra("qc_row_id", "qc-1").putExtra("qc_number", "QC-1"));
        // Picker position 0 is expected to be "202" and position 1 to be "201", as the assertion
        // after the second pick shows.
        pickSample(task, 0);
        ((EditText) task.findViewById(R.id.et22)).setText("22");
        pickSample(task, 1);
        assertEquals("201", text(task, R.id.vet1));
        ((EditText) task.findViewById(R.id.vet3)).setText("05-Jan-2024");
        int[] fields = {R.id.et1, R.id.et2, R.id.et3, R.id.et4, R.id.et5, R.id.et6, R.id.et7, R.id.et8, R.id.et9};
        for (int field : fields) {
            ((EditText) task.findViewById(field)).setText("1");
        }
        task.findViewById(R.id.btnSave).performClick();
        assertTrue(task.isFinishing());
        // col22 must be stored empty, even though et22 was typed in before the second pick.
        assertEquals("", new QualityTaskDB(task).getQCTaskList("qc-1").get(0).getCol22());
    }

    /**
     * Seeds two tested samples, opens their list and applies the search "100", which must narrow
     * the list to that one sample.
     */
    private static SampleList twoSamplesSearchedFor100() {
        sample("100", "4", "0", "01-Jan-2024 09:00 AM");
        sample("200", "4", "0", "02-Jan-2024 09:00 AM");
        SampleList tested = open(R.id.btn_quality3, SampleList.class);
        ((EditText) tested.findViewById(R.id.search)).setText("100");
        TestApp.idle();
        assertEquals(List.of("100"), ids(tested));
        return tested;
    }

    /**
     * Opens the sample picker from vet1 and clicks the given row, laying the list out first so
     * that the row has a view holder.
     */
    private static void pickSample(AddUpdateQualityTask task, int position) {
        task.findViewById(R.id.vet1).performClick();
        RecyclerView samples = ShadowDialog.getLatestDialog().findViewById(R.id.list);
        samples.measure(0, 0);
        samples.layout(0, 0, 1000, 2000);
        samples.findViewHolderForAdapterPosition(position).itemView.performClick();
    }
}
