/*
 * Robolectric tests that drive the task tab of a new or existing work order through its real
 * screens and check what TaskDB stores afterwards. Before each test the backend is started and
 * reset, an admin is signed in, the wifi helper is applied, and an asset EX-01 and a member tech-1
 * are seeded. Helpers find the TaskFragment in the host activity or one level down, read task
 * names from its adapter, and find rows by their tv1 text. Popup entries are picked by their
 * order, and a finished AddUpdateTask is answered back to its host. The task helper writes rows
 * straight into TaskDB, so tests can start from tasks that no screen created.
 */
package com.sylanex.ifactory.workorder.task;

import static com.sylanex.ifactory.workorder.CreateWorkOrderJobsTest.dialog;
import static com.sylanex.ifactory.workorder.CreateWorkOrderJobsTest.message;
import static com.sylanex.ifactory.workorder.CreateWorkOrderJobsTest.pick;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import backend.Backend;

import com.google.android.material.textfield.TextInputLayout;
import com.sylanex.ifactory.R;
import com.sylanex.ifactory.TestApp;
import com.sylanex.ifactory.database.wo_database.TaskDB;
import com.sylanex.ifactory.team_managemant.TeamActivity;
import com.sylanex.ifactory.workorder.Amrit_Workorder;
import com.sylanex.ifactory.workorder.CreateWorkOrder;
import com.sylanex.ifactory.workorder.CreateWorkOrderJobsTest;
import com.sylanex.ifactory.workorder.WorkOrderHome;
import com.sylanex.ifactory.workorder.WorkOrderListJobsTest;
import com.sylanex.ifactory.workorder.worker_dashboard.WorkOrderView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.ArrayList;
import java.util.List;

// The task tab of a work order: add and edit tasks, pull in the vehicle's faults, detach one, change a status.
@RunWith(RobolectricTestRunner.class)
public class TaskJobsTest {

    @Before
    public void setUp() {
        Backend.start();
        Backend.reset();
        TestApp.admin();
        CreateWorkOrderJobsTest.wifi();
        // EX-01 is the vehicle newOrder picks and the vehicle number the task helper stores, so
        // every task seeded here belongs to this asset.
        CreateWorkOrderJobsTest.asset("EX-01", "Excavator");
        // tech-1 is the team row at position 0 that addsAndEditsTasks picks as assignee, and its
        // id and name are what that test asserts.
        CreateWorkOrderJobsTest.member("tech-1", "Tom Tech", "tom@example.com");
    }

    @After
    public void tearDown() {
        // Stopping here lets the next test's setUp start and reset the backend again.
        Backend.stop();
    }

    // A new work order from the hub with its vehicle chosen.
    private static CreateWorkOrder newOrder() {
        WorkOrderHome home = CreateWorkOrderJobsTest.openHub();
        home.findViewById(R.id.fab).performClick();
        CreateWorkOrder create = TestApp.next(home, CreateWorkOrder.class);
        // The vehicle is chosen before anything else because add_task_btn only shows the
        // select_vehicle message until one is picked, as addsAndEditsTasks checks.
        create.findViewById(R.id.select_vehicle).performClick();
        CreateWorkOrderJobsTest.pickVehicle(create, "EX-01");
        return create;
    }

    /**
     * Only the top-level fragments and their direct children are searched, and the first
     * TaskFragment found is returned; a deeper nesting fails with the AssertionError.
     */
    private static Fragment taskTab(Activity host) {
        for (Fragment fragment : ((androidx.fragment.app.FragmentActivity) host).getSupportFragmentManager().getFragments()) {
            if (fragment instanceof TaskFragment) {
                return fragment;
            }
            for (Fragment child : fragment.getChildFragmentManager().getFragments()) {
                if (child instanceof TaskFragment) {
                    return child;
                }
            }
        }
        throw new AssertionError("no task tab");
    }

    private static RecyclerView tasks(Activity host) {
        // getView is non-null only after the tab has been created, so callers must have let the
        // host start first.
        return taskTab(host).getView().findViewById(R.id.task_RecyclerView);
    }

    /**
     * Names come from the adapter's data, not from views, so rows that are not laid out still
     * count; the order is the adapter's, which is why several tests sort the result.
     */
    private static List<String> names(Activity host) {
        RecyclerView list = tasks(host);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            names.add(((TaskAdapter) list.getAdapter()).getItem(i).getTask_name());
        }
        return names;
    }

    private static View row(Activity host, String name) {
        RecyclerView list = tasks(host);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            // The tv1 text must equal the name exactly, and the first matching row is returned.
            if (((TextView) row.findViewById(R.id.tv1)).getText().toString().equals(name)) {
                return row;
            }
        }
        throw new AssertionError("no task " + name);
    }

    // Picks the popup entry with the given order, as its listener receives it.
    private static void choose(int order) {
        // Only the most recently shown popup is searched, so the row's action or status view must
        // have been clicked just before.
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        Menu menu = popup.getMenu();
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).getOrder() == order) {
                shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(menu.getItem(i));
                // Idling lets work that the listener posts to the main looper run before the test
                // checks results.
                TestApp.idle();
                return;
            }
        }
        throw new AssertionError("no entry " + order);
    }

    // Returns from the task screen the tab started, as the system does when it finishes.
    private static void back(Activity host, Intent started, Activity screen) {
        // The screen only finishes itself once its save has passed validation, so this also checks
        // that the save went through.
        assertTrue(screen.isFinishing());
        // Robolectric does not hand a finished activity's result back on its own, so the host
        // receives RESULT_CANCELED with no data for the same intent it started.
        shadowOf(host).receiveResult(started, Activity.RESULT_CANCELED, null);
        TestApp.idle();
    }

    /**
     * The id is the name plus the added date, so two rows with one name need different dates; the
     * inspection number takes the first two characters of the date, e.g. "02-Mar-2024 08:00 AM"
     * gives "INS-02".
     */
    private static Amrit_Task task(String name, String woId, String source, String status, String added) {
        Amrit_Task task = new Amrit_Task();
        task.setmId(name + " " + added);
        task.setAccount_id("acc-1");
        task.setVehicle_number("EX-01");
        task.setWo_id(woId);
        task.setSource(source);
        task.setTask_name(name);
        task.setTask_status(status);
        task.setTask_type("Repair");
        task.setAdded_date(added);
        task.setInspection_number("INS-" + added.substring(0, 2));
        new TaskDB(TestApp.app()).insert(task);
        return task;
    }

    @Test
    public void addsAndEditsTasks() {
        WorkOrderHome home = CreateWorkOrderJobsTest.openHub();
        home.findViewById(R.id.fab).performClick();
        CreateWorkOrder create = TestApp.next(home, CreateWorkOrder.class);
        create.findViewById(R.id.add_task_btn).performClick();
        TestApp.idle();
        // With no vehicle chosen, the button shows this message instead of opening the task
        // screen.
        assertEquals(create.getString(R.string.select_vehicle), message());
        create.findViewById(R.id.select_vehicle).performClick();
        CreateWorkOrderJobsTest.pickVehicle(create, "EX-01");

        create.findViewById(R.id.add_task_btn).performClick();
        Intent started = shadowOf(create).getNextStartedActivity();
        assertEquals("insert", started.getStringExtra("source"));
        AddUpdateTask add = TestApp.start(AddUpdateTask.class, started);
        add.findViewById(R.id.add_btn).performClick();
        // Saving with an empty task name keeps the screen open and sets the required error on
        // til1.
        assertFalse(add.isFinishing());
        assertEquals(add.getString(R.string.required), ((TextInputLayout) add.findViewById(R.id.til1)).getError().toString());
        ((EditText) add.findViewById(R.id.task_name)).setText("Change the hose");
        ((EditText) add.findViewById(R.id.note)).setText("Both ends");
        add.findViewById(R.id.type2).performClick();
        add.findViewById(R.id.assigned_select).performClick();
        pick(add, TeamActivity.class, team -> ((RecyclerView) team.findViewById(R.id.reportListView))
                .findViewHolderForAdapterPosition(0).itemView.performClick());
        add.findViewById(R.id.add_btn).performClick();
        back(create, started, add);

        create.findViewById(R.id.add_task_btn).performClick();
        started = shadowOf(create).getNextStartedActivity();
        add = TestApp.start(AddUpdateTask.class, started);
        ((EditText) add.findViewById(R.id.task_name)).setText("Refill the oil");
        add.findViewById(R.id.type1).performClick();
        add.findViewById(R.id.add_btn).performClick();
        back(create, started, add);

        // The TreeSet sorts the names and drops duplicates, so the check does not depend on the
        // list order.
        assertEquals(List.of("Change the hose", "Refill the oil"), new ArrayList<>(new java.util.TreeSet<>(names(create))));
        Amrit_Task hose = new TaskDB(create).getTaskListByName("Change the hose", "EX-01").get(0);
        // The new task is tied to the order through the static CreateWorkOrder.wo_row_id, the id
        // the test reads back here.
        assertEquals(CreateWorkOrder.wo_row_id, hose.getWo_id());
        assertEquals("Both ends", hose.getWorkorder_note());
        // Choosing type2 stores the replace string as the task type.
        assertEquals(create.getString(R.string.replace), hose.getTask_type());
        assertEquals("tech-1", hose.getAssigned_id());
        assertEquals("Tom Tech", ((TextView) row(create, "Change the hose").findViewById(R.id.tv_assign)).getText().toString());

        row(create, "Change the hose").findViewById(R.id.action).performClick();
        TestApp.idle();
        // The entry with order 1 opens AddUpdateTask with source "update" and the saved fields
        // filled in.
        choose(1);
        started = shadowOf(create).getNextStartedActivity();
        assertEquals("update", started.getStringExtra("source"));
        AddUpdateTask edit = TestApp.start(AddUpdateTask.class, started);
        EditText name = edit.findViewById(R.id.task_name);
        assertEquals("Change the hose", name.getText().toString());
        name.setText("Change both hoses");
        edit.findViewById(R.id.add_btn).performClick();
        back(create, started, edit);

        assertTrue(names(create).contains("Change both hoses"));
        // Renaming the task keeps the assignee's name, read back through the same mId.
        assertEquals("Tom Tech", new TaskDB(create).getTaskModelById(hose.getmId()).getAssigned_name());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aGalleryPhotoWithoutAFilePathIsCopiedForTheTask() throws Exception {
        CreateWorkOrder create = newOrder();
        create.findViewById(R.id.add_task_btn).performClick();
        AddUpdateTask add = TestApp.start(AddUpdateTask.class, shadowOf(create).getNextStartedActivity());
        android.net.Uri photo = TestApp.galleryPhoto();
        add.findViewById(R.id.pickimage).performClick();
        // Position 1 of the chooser dialog's list is clicked, then the activity it starts is
        // answered with the photo's Uri.
        shadowOf(dialog().getListView()).performItemClick(1);
        shadowOf(add).receiveResult(shadowOf(add).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(photo));
        // The Uri carries no file path, so the test expects imgPath to name a file the screen has
        // written with the photo's bytes.
        assertTrue(new java.io.File(add.imgPath).length() > 0);
        // The preview is the 40 pixels wide photo, decoded at an eighth.
        assertEquals(5, ((BitmapDrawable) ((ImageView) add.findViewById(R.id.pickimage)).getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void pullsTheVehiclesOpenFaultsIntoTheOrder() {
        // Four unlinked rows with source "1": two "Cracked mirror" rows on different dates, one
        // with status "2" and one with status "4".
        task("Cracked mirror", null, "1", "1", "02-Mar-2024 08:00 AM");
        task("Cracked mirror", null, "1", "1", "03-Mar-2024 08:00 AM");
        task("Worn tyre", null, "1", "2", "03-Mar-2024 08:10 AM");
        task("Loose bolt", null, "1", "4", "03-Mar-2024 08:20 AM");
        CreateWorkOrder create = newOrder();

        create.findViewById(R.id.add_task_btn).performClick();
        Intent started = shadowOf(create).getNextStartedActivity();
        AddUpdateTask add = TestApp.start(AddUpdateTask.class, started);
        add.findViewById(R.id.btn_task).performClick();
        TestApp.idle();
        AlertDialog faults = dialog();
        RecyclerView list = faults.findViewById(R.id.list);
        // Of the four rows the dialog offers two, and selecting both brings in "Cracked mirror"
        // and "Worn tyre"; "Loose bolt", stored with status "4", is not among them.
        assertEquals(2, list.getAdapter().getItemCount());
        for (int i = 0; i < 2; i++) {
            list.findViewHolderForAdapterPosition(i).itemView.performClick();
        }
        faults.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestApp.idle();
        back(create, started, add);

        assertEquals(List.of("Cracked mirror", "Worn tyre"), new ArrayList<>(new java.util.TreeSet<>(names(create))));
        // Each task the order now lists must have added_flag "1" and status "1", including "Worn
        // tyre", which was seeded with "2".
        for (Amrit_Task linked : new TaskDB(create).getTaskWOList(CreateWorkOrder.wo_row_id)) {
            assertEquals("1", linked.getAdded_flag());
            assertEquals("1", linked.getTask_status());
        }
    }

    @Test
    public void detachesATaskFromTheOrder() {
        CreateWorkOrder create = newOrder();
        task("Change the hose", CreateWorkOrder.wo_row_id, "2", "1", "04-Mar-2024 09:00 AM");
        Amrit_Task oil = task("Refill the oil", CreateWorkOrder.wo_row_id, "2", "1", "04-Mar-2024 09:05 AM");
        ((TaskFragment) taskTab(create)).setTaskDetail();
        TestApp.idle();

        row(create, "Refill the oil").findViewById(R.id.action).performClick();
        TestApp.idle();
        // The entry with order 2 opens a confirmation dialog, and its positive button detaches the
        // task.
        choose(2);
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestApp.idle();

        assertEquals(List.of("Change the hose"), names(create));
        Amrit_Task detached = new TaskDB(create).getTaskModelById(oil.getmId());
        // The task row stays in TaskDB with its name; only its work order id is cleared, to null
        // or empty.
        assertTrue(detached.getWo_id() == null || detached.getWo_id().isEmpty());
        assertEquals("Refill the oil", detached.getTask_name());
    }

    private static WorkOrderView openOrder(String status) {
        // One order with the given status and one task linked through its mId; being the only
        // order seeded, it is the hub row at position 0 that is tapped.
        Amrit_Workorder wo = WorkOrderListJobsTest.order("WO1003", "EX-01", "04-Mar-2024 09:00 AM", "acc-1", "Alex Admin", status, "1");
        task("Change the hose", wo.getmId(), "2", "1", "04-Mar-2024 09:00 AM");
        WorkOrderHome home = CreateWorkOrderJobsTest.openHub();
        ((RecyclerView) home.findViewById(R.id.mhistoryView)).findViewHolderForAdapterPosition(0).itemView.performClick();
        return TestApp.next(home, WorkOrderView.class);
    }

    @Test
    public void changesATaskStatusAndTheVehiclesSameNamedTasks() {
        // A task with the same name and vehicle but linked to no order, so the test can check that
        // the status change reaches it too.
        Amrit_Task earlier = task("Change the hose", null, "1", "1", "01-Mar-2024 07:00 AM");
        WorkOrderView view = openOrder("2");
        row(view, "Change the hose").findViewById(R.id.status).performClick();
        TestApp.idle();
        // The entry with order 4 sets status "4" on every task named "Change the hose" for EX-01,
        // and the row's label shows entry 4 of the task_status array.
        choose(4);

        for (Amrit_Task same : new TaskDB(view).getTaskListByName("Change the hose", "EX-01")) {
            assertEquals("4", same.getTask_status());
        }
        assertEquals("4", new TaskDB(view).getTaskModelById(earlier.getmId()).getTask_status());
        assertEquals(view.getResources().getStringArray(R.array.task_status)[4],
                ((TextView) row(view, "Change the hose").findViewById(R.id.status)).getText().toString());
    }

    @Test
    public void aTaskStatusWaitsForTheOrderToStart() {
        // The order is opened with status "1", for which a task status change is refused with a
        // message and the stored status stays "1".
        WorkOrderView view = openOrder("1");
        row(view, "Change the hose").findViewById(R.id.status).performClick();
        TestApp.idle();
        choose(4);

        assertEquals("WO not started, You cant change task status", message());
        assertEquals("1", new TaskDB(view).getTaskListByName("Change the hose", "EX-01").get(0).getTask_status());
    }
}
