/*
 * Exercises the preventive-maintenance schedule screens under Robolectric against the local
 * databases. A @Before signs in and stores two assets. Helpers insert schedules and work orders
 * straight into ScheduleDB and WorkOrderDB, and home() opens ScheduleHome from MainActivity and
 * waits out its delayed load. Tests then read the two ViewPager2 tabs, upcoming at page 0 and
 * completed at page 1, by binding every adapter position, and act on rows through their buttons.
 * Results are checked as started intents, dialogs and stored records, and search results are
 * polled with TestApp.waitFor because they arrive after the looper runs, not on the keystroke.
 */
package com.sylanex.ifactory.scheduler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.textfield.TextInputLayout;
import com.sylanex.ifactory.MainActivity;
import com.sylanex.ifactory.R;
import com.sylanex.ifactory.TestApp;
import com.sylanex.ifactory.database.ScheduleDB;
import com.sylanex.ifactory.database.VehicleDB;
import com.sylanex.ifactory.database.WorkOrderDB;
import com.sylanex.ifactory.vehicle.Amrit_Asset;
import com.sylanex.ifactory.vehicle.VehicleList;
import com.sylanex.ifactory.workorder.Amrit_Workorder;
import com.sylanex.ifactory.workorder.CreateWorkOrder;
import com.sylanex.ifactory.workorder.worker_dashboard.WorkOrderView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

// Preventive-maintenance schedules: add them, see the due ones and the completed ones, search and
// sort them, and go from a schedule to its work order.
@RunWith(RobolectricTestRunner.class)
public class ScheduleJobsTest {

    @Before
    public void signIn() {
        // Every test gets the same two assets. The add test picks them by picker position, where
        // position 1 shows as EX-7 - Excavator.
        TestApp.admin();
        asset("EX-7", "Excavator", "1450", "01-Mar-2024 09:00 AM");
        asset("DT-3", "Dump truck", "200", "02-Mar-2024 09:00 AM");
    }

    /**
     * Writes the asset directly through VehicleDB under account acc-1 with an hours meter, so no
     * asset screen is needed.
     */
    private static void asset(String number, String name, String odometer, String created) {
        Amrit_Asset asset = new Amrit_Asset();
        asset.setAccount_id("acc-1");
        asset.setAsset_number(number);
        asset.setAsset_name(name);
        asset.setOdometer(odometer);
        asset.setOdometer_unit("Hours");
        asset.setCreated_date(created);
        new VehicleDB(TestApp.app()).insert(asset);
    }

    /**
     * Formats now minus the given days as dd-MMM-yyyy with English month names whatever the device
     * locale. Because it counts back from the current date, the due states the tests expect do not
     * drift as time passes.
     */
    private static String daysAgo(int days) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, -days);
        return new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH).format(c.getTime());
    }

    // A schedule as the add form stores it.
    private static Amrit_Schedule schedule(String id, String title, String vehicle, String status, String woNumber) {
        // Tasks are joined with ^, as the add test shows the form storing two typed lines. In the
        // split test status "1" lands in upcoming and "2" in completed, and a non-empty woNumber
        // links the schedule to that work order.
        Amrit_Schedule s = new Amrit_Schedule();
        s.setAccount_id("acc-1");
        s.setSchedule_id(id);
        s.setSchedule_title(title);
        s.setVehicle_number(vehicle);
        s.setVehicle_name("Excavator");
        s.setTask_list("Grease pins^Check hoses");
        s.setRepeat_type("1");
        s.setInterval_type("1");
        s.setInterval_reading("500");
        s.setNotify_reading("100");
        s.setInterval_duration("0");
        s.setDuration_unit("1");
        s.setNotify_duration("0");
        s.setNotify_duration_unit("1");
        s.setLast_service_reading("1000");
        s.setLast_service_date(daysAgo(10));
        s.setAssigned_id("acc-1");
        s.setCycle_count("1");
        s.setStatus(status);
        s.setWo_number(woNumber);
        s.setCompletion_mile("1500");
        s.setCompletion_date(daysAgo(1));
        s.setCompletion_by("acc-1");
        s.setCreated_date("05-Mar-2024 09:00 AM");
        // Inserted directly, bypassing the form, so the caller's schedule_id is kept instead of a
        // generated one.
        new ScheduleDB(TestApp.app()).insert(s);
        return s;
    }

    /**
     * approval_request and approved are string flags. The link test pairs WO-7 ("0","0"), which
     * opens, with WO-8 ("1","0"), which shows the pending-approval message instead.
     */
    private static void workOrder(String number, String approvalRequest, String approved) {
        Amrit_Workorder wo = new Amrit_Workorder();
        wo.setAccount_id("acc-1");
        wo.setWo_number(number);
        wo.setApproval_request(approvalRequest);
        wo.setApproved(approved);
        new WorkOrderDB(TestApp.app()).save(wo);
    }

    /**
     * Reaches the schedule home as a user would, through the MainActivity button, so it starts
     * from whatever intent MainActivity builds.
     */
    private ScheduleHome home() {
        MainActivity main = TestApp.start(MainActivity.class);
        main.findViewById(R.id.btn_wo4).performClick();
        ScheduleHome home = TestApp.next(main, ScheduleHome.class);
        // The upcoming list is built three seconds after it is asked for.
        TestApp.synced();
        // Four seconds of looper time passes that three-second delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        return home;
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * Switches pages without animation and finds the page's fragment by the tag "f" plus its
     * position, the tag FragmentStateAdapter gives a fragment whose item id is its position. The
     * idle first lets the page's fragment be created.
     */
    private static RecyclerView tab(ScheduleHome home, int page) {
        ViewPager2 pager = home.findViewById(R.id.viewpager);
        pager.setCurrentItem(page, false);
        TestApp.idle();
        Object fragment = home.getSupportFragmentManager().findFragmentByTag("f" + page);
        return ((androidx.fragment.app.Fragment) fragment).getView().findViewById(R.id.ScheduleListView);
    }

    /**
     * Creates a fresh holder of view type 0 for each position and binds it, so every row is read,
     * including any off screen. A null adapter gives an empty list rather than an exception.
     */
    private static List<String> rows(RecyclerView list, int id) {
        RecyclerView.Adapter adapter = list.getAdapter();
        List<String> texts = new ArrayList<>();
        for (int i = 0; adapter != null && i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, 0);
            adapter.bindViewHolder(holder, i);
            texts.add(((TextView) holder.itemView.findViewById(id)).getText().toString());
        }
        return texts;
    }

    /**
     * Scrolls first so the holder for that position is attached; findViewHolderForAdapterPosition
     * returns null for an unattached row, and the click would then throw.
     */
    private static void clickInRow(RecyclerView list, int position, int id) {
        list.scrollToPosition(position);
        TestApp.idle();
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(id).performClick();
        TestApp.idle();
    }

    /**
     * Casts the latest dialog to AlertDialog, so a plain Dialog here fails the test with a
     * ClassCastException.
     */
    private static String dialogMessage() {
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        return ((TextView) d.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void schedulesAddedByMeterAndByTimeShowWhenDue() {
        ScheduleHome home = home();
        home.findViewById(R.id.fab).performClick();
        AddUpdateSchedule form = TestApp.next(home, AddUpdateSchedule.class);
        // An empty save is refused with an error on the title layout.
        form.findViewById(R.id.save).performClick();
        assertNotNull(((TextInputLayout) form.findViewById(R.id.til1)).getError());
        type(form, R.id.et1, "Engine service");
        form.findViewById(R.id.save).performClick();
        // With a title but no vehicle, save is refused with a toast instead.
        assertEquals(form.getString(R.string.select_vehicle), ShadowToast.getTextOfLatestToast());

        // The vehicle comes from the asset picker screen, and the chosen row shows as number,
        // dash, name.
        form.findViewById(R.id.tv_vehicle).performClick();
        VehicleList picker = TestApp.next(form, VehicleList.class);
        ListView assets = picker.findViewById(R.id.list);
        assets.performItemClick(assets.getAdapter().getView(1, null, assets), 1, 1);
        TestApp.back(form, picker);
        assertEquals("EX-7 - Excavator", ((TextView) form.findViewById(R.id.tv_vehicle)).getText().toString());
        // Two typed lines, which the end of the test expects stored as one ^-joined task list.
        type(form, R.id.et2, "Change oil\nReplace filter");
        // A meter schedule set to interval 500, notify 100 and last reading 1000, on EX-7 at 1450;
        // the test expects it to show as due soon.
        type(form, R.id.et3, "500");
        type(form, R.id.et4, "100");
        type(form, R.id.et8, "1000");
        form.findViewById(R.id.save).performClick();
        assertTrue(form.isFinishing());
        TestApp.back(home, form);

        home.findViewById(R.id.fab).performClick();
        form = TestApp.next(home, AddUpdateSchedule.class);
        type(form, R.id.et1, "Brake check");
        form.findViewById(R.id.tv_vehicle).performClick();
        picker = TestApp.next(form, VehicleList.class);
        assets = picker.findViewById(R.id.list);
        assets.performItemClick(assets.getAdapter().getView(0, null, assets), 0, 0);
        TestApp.back(form, picker);
        type(form, R.id.et2, "Inspect pads");
        ((Spinner) form.findViewById(R.id.sp_interval)).setSelection(1);
        // Idling after picking interval index 1 lets the spinner's selection handling run before
        // the duration fields are typed.
        TestApp.idle();
        // An interval of 30 with notice of 5 and a last service 40 days back is expected to show
        // as overdue.
        type(form, R.id.et5, "30");
        type(form, R.id.et6, "5");
        type(form, R.id.et8, "200");
        type(form, R.id.et9, daysAgo(40));
        form.findViewById(R.id.save).performClick();
        assertTrue(form.isFinishing());
        TestApp.back(home, form);
        // Returning to the home asks for the list again, so the delayed rebuild is waited out once
        // more.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));

        // Both schedules are stored and both appear in upcoming. Chips are matched by title
        // because the row order is not asserted.
        List<Amrit_Schedule> stored = new ScheduleDB(home).getScheduleList();
        assertEquals(2, stored.size());
        RecyclerView upcoming = tab(home, 0);
        List<String> titles = rows(upcoming, R.id.tv_title);
        assertEquals(2, titles.size());
        assertTrue(titles.containsAll(List.of("Engine service", "Brake check")));
        List<String> chips = rows(upcoming, R.id.chip_overdue);
        assertEquals(home.getString(R.string.due_soon), chips.get(titles.indexOf("Engine service")));
        assertEquals(home.getString(R.string.overdue), chips.get(titles.indexOf("Brake check")));
        for (Amrit_Schedule s : stored) {
            if (s.getSchedule_title().equals("Engine service")) {
                assertEquals("Change oil^Replace filter", s.getTask_list());
                assertEquals("acc-1", s.getAssigned_id());
                // The ID is generated with an SC prefix, and the schedule is assigned to the
                // signed-in account acc-1.
                assertTrue(s.getSchedule_id().startsWith("SC"));
            }
        }
    }

    @Test
    public void theListsAreSortedSearchedAndSplitIntoUpcomingAndCompleted() {
        // IDs are inserted out of order so the sort has work to do; the status "2" survey with
        // WO-5 belongs in completed.
        schedule("SC1002", "Hydraulics", "EX-7", "1", "");
        schedule("SC1001", "Tracks", "EX-7", "1", "");
        schedule("SC1000", "Annual survey", "EX-7", "2", "WO-5");
        ScheduleHome home = home();
        RecyclerView upcoming = tab(home, 0);
        assertEquals(2, rows(upcoming, R.id.tv_title).size());

        // Sort option 1 orders upcoming by schedule ID ascending, as the SC1001, SC1002 assertion
        // shows, and its result again arrives after the delay.
        home.findViewById(R.id.imgSort).performClick();
        TestApp.idle();
        ListView options = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        options.performItemClick(options.getAdapter().getView(1, null, options), 1, 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(List.of("SC1001", "SC1002"), rows(upcoming, R.id.tv_schedule_id));

        // "hydr" narrows the list to Hydraulics, and clearing the box brings both back.
        type(home, R.id.search, "hydr");
        TestApp.waitFor(() -> upcoming.getAdapter().getItemCount() == 1);
        assertEquals(List.of("Hydraulics"), rows(upcoming, R.id.tv_title));
        type(home, R.id.search, "");
        TestApp.waitFor(() -> upcoming.getAdapter().getItemCount() == 2);

        // The completed tab shows only the survey, with its work order number.
        RecyclerView completed = tab(home, 1);
        assertEquals(List.of("Annual survey"), rows(completed, R.id.tv_title));
        assertEquals(List.of("WO-5"), rows(completed, R.id.tv_workorder));
    }

    @Test
    public void aRestoredScreenStillSearches() {
        schedule("SC1002", "Hydraulics", "EX-7", "1", "");
        schedule("SC1001", "Tracks", "EX-7", "1", "");
        // Built through a controller rather than MainActivity so the activity can be recreated as
        // after a configuration change. The test passes only if search still filters the rebuilt
        // screen.
        ActivityController<ScheduleHome> controller = Robolectric.buildActivity(ScheduleHome.class).setup();
        TestApp.synced();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        // After recreate, the new instance comes from controller.get() and needs its own sync and
        // delay before its tab is read.
        controller.recreate();
        ScheduleHome home = controller.get();
        TestApp.synced();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        RecyclerView upcoming = tab(home, 0);
        type(home, R.id.search, "hydr");
        TestApp.waitFor(() -> upcoming.getAdapter().getItemCount() == 1);
    }

    @Test
    public void aChangedOrShortenedSearchLooksAtEveryUpcomingSchedule() {
        schedule("SC1002", "Hydraulics", "EX-7", "1", "");
        schedule("SC1001", "Tracks", "EX-7", "1", "");
        ScheduleHome home = home();
        // The refresh that ends the opening sync rebuilds the list once more.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        RecyclerView upcoming = tab(home, 0);
        type(home, R.id.search, "hydr");
        TestApp.waitFor(() -> upcoming.getAdapter().getItemCount() == 1);
        // Changing the query to "tracks" must search all upcoming schedules, not just the one row
        // "hydr" left.
        type(home, R.id.search, "tracks");
        TestApp.waitFor(() -> upcoming.getAdapter().getItemCount() == 1 && rows(upcoming, R.id.tv_title).equals(List.of("Tracks")));
        ((EditText) home.findViewById(R.id.search)).getText().delete(1, 6);
        // Deleting characters 1 to 5 leaves "t" from "tracks". Both schedules are expected back,
        // so a shortened query must search every upcoming schedule again, not only the row
        // "tracks" left.
        TestApp.waitFor(() -> upcoming.getAdapter().getItemCount() == 2);
    }

    @Test
    public void aWorkOrderIsCreatedFromADueScheduleAndALinkedOneOpens() {
        // Tracks has no work order, Hydraulics links WO-7, which needs no approval, and Pump links
        // WO-8, which awaits approval; the completed survey also links WO-7.
        schedule("SC1001", "Tracks", "EX-7", "1", "");
        schedule("SC1002", "Hydraulics", "EX-7", "1", "WO-7");
        schedule("SC1003", "Pump", "EX-7", "1", "WO-8");
        schedule("SC1000", "Annual survey", "EX-7", "2", "WO-7");
        workOrder("WO-7", "0", "0");
        workOrder("WO-8", "1", "0");
        ScheduleHome home = home();
        RecyclerView upcoming = tab(home, 0);
        // Sorting by ID fixes positions 0, 1 and 2 as Tracks, Hydraulics and Pump for the clicks
        // below.
        home.findViewById(R.id.imgSort).performClick();
        TestApp.idle();
        ListView options = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        options.performItemClick(options.getAdapter().getView(1, null, options), 1, 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(List.of("SC1001", "SC1002", "SC1003"), rows(upcoming, R.id.tv_schedule_id));

        // Creating from a due schedule starts CreateWorkOrder with the schedule as source, its
        // vehicle and its ^-joined tasks as extras. The form is then started from that intent to
        // check that it fills in the title and vehicle.
        clickInRow(upcoming, 0, R.id.wo_create_btn);
        Intent create = shadowOf(home).getNextStartedActivity();
        assertEquals(CreateWorkOrder.class.getName(), create.getComponent().getClassName());
        assertEquals("schedule", create.getStringExtra("source"));
        assertEquals("EX-7", create.getStringExtra("vehicle_number"));
        assertEquals("Grease pins^Check hoses", create.getStringExtra("item"));
        CreateWorkOrder form = TestApp.start(CreateWorkOrder.class, create);
        assertEquals("Tracks", ((TextView) form.findViewById(R.id.et_wo_title)).getText().toString());
        assertEquals("EX-7", ((TextView) form.findViewById(R.id.vehicle_number)).getText().toString());

        // Position 1 is Hydraulics; its wo_row_id extra must resolve in WorkOrderDB to WO-7.
        clickInRow(upcoming, 1, R.id.tv_workorder);
        Intent view = shadowOf(home).getNextStartedActivity();
        assertEquals(WorkOrderView.class.getName(), view.getComponent().getClassName());
        assertEquals("WO-7", new WorkOrderDB(home).getWoModelByID(view.getStringExtra("wo_row_id")).getWo_number());

        // WO-8 awaits approval, so a message dialog shows instead of the work order view.
        clickInRow(upcoming, 2, R.id.tv_workorder);
        assertEquals("WO Pending for approval", dialogMessage());

        // A linked work order also opens from the completed tab.
        RecyclerView completed = tab(home, 1);
        clickInRow(completed, 0, R.id.tv_workorder);
        view = shadowOf(home).getNextStartedActivity();
        assertEquals(WorkOrderView.class.getName(), view.getComponent().getClassName());
    }

    @Test
    public void employeesWithoutWorkOrderAccessCannotCreateOne() {
        schedule("SC1001", "Tracks", "EX-7", "1", "");
        // Turns the signed-in user into an employee and sets the access areas before the screen
        // opens, so the home reads them when it starts.
        TestApp.admin().setValue("admin", "employee");
        new com.sylanex.ifactory.util.SharedValue(TestApp.app()).setValue("access_area", "upcoming_wo,tyre");
        ScheduleHome home = home();
        clickInRow(tab(home, 0), 0, R.id.wo_create_btn);
        assertEquals(home.getString(R.string.you_are_not_authorised_to_create_wo), dialogMessage());
        // The refusal starts nothing.
        assertEquals(null, shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void aScheduleWithABlankReadingLeavesTheOthersInTheUpcomingList() {
        schedule("SC1002", "Hydraulics", "EX-7", "1", "");
        schedule("SC1001", "Tracks", "EX-7", "1", "");
        ScheduleDB db = new ScheduleDB(TestApp.app());
        for (Amrit_Schedule s : db.getScheduleList()) {
            if (s.getSchedule_title().equals("Hydraulics")) {
                // A blank notify reading on Hydraulics must drop only that schedule from upcoming
                // and still let Tracks through.
                s.setNotify_reading("");
                db.update(s);
            }
        }
        assertEquals(List.of("Tracks"), rows(tab(home(), 0), R.id.tv_title));
    }

    @Test
    public void aScheduleWhoseLastPartHasNoUnitOpensForEditing() {
        schedule("SC1001", "Tracks", "EX-7", "1", "");
        ScheduleDB db = new ScheduleDB(TestApp.app());
        Amrit_Schedule s = db.getScheduleList().get(0);
        s.setSku_id("SKU1^SKU2");
        s.setPart_number("OF-100^AF-200");
        s.setPart_name("Oil filter^Air filter");
        s.setQuantity("2^1");
        // The unit list ends in an empty entry after the ^. The edit form must still open and show
        // the second part with no unit, as the expected text spells out.
        s.setUnit("Nos^");
        db.update(s);
        // The edit form is opened directly with source "update" and the stored row's mId, without
        // going through the list.
        Intent edit = new Intent(TestApp.app(), AddUpdateSchedule.class).putExtra("source", "update").putExtra("row_id", s.getmId());
        AddUpdateSchedule form = TestApp.start(AddUpdateSchedule.class, edit);
        assertEquals("OF-100 - Oil filter : 2 Nos\nAF-200 - Air filter : 1", ((TextView) form.findViewById(R.id.tv_parts)).getText().toString());
    }
}
