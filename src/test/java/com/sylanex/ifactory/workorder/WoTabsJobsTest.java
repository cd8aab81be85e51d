/*
 * Tests for the labour, remark, additional-cost and attachment tabs of a work order under
 * Robolectric, against a Backend that is started in setUp and stopped in tearDown. An order is
 * reached either as a new one, through the hub's fab and CreateWorkOrder with vehicle EX-01
 * picked, or as a seeded order opened in WorkOrderView. Helpers find a tab fragment's view, scroll
 * rows into view before reading them, pick row menu entries by their order and press a dialog's
 * positive button. The assertions read the current order through the static
 * CreateWorkOrder.wo_row_id and check local tables, the cost fields on screen, and the rows and
 * files the Backend received. Every cost assertion depends on the 10 % tax setting inserted in
 * setUp.
 */
package com.sylanex.ifactory.workorder;

import static com.sylanex.ifactory.workorder.CreateWorkOrderJobsTest.dialog;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import backend.Backend;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonObject;
import com.sylanex.ifactory.util.MakeDirectory;
import com.sylanex.ifactory.R;
import com.sylanex.ifactory.TestApp;
import com.sylanex.ifactory.database.InspectionDB;
import com.sylanex.ifactory.database.SettingDB;
import com.sylanex.ifactory.database.WorkOrderDB;
import com.sylanex.ifactory.database.wo_database.AdditionalCostDB;
import com.sylanex.ifactory.database.wo_database.AttachmentDB;
import com.sylanex.ifactory.database.wo_database.LaborDB;
import com.sylanex.ifactory.database.wo_database.RemarkDB;
import com.sylanex.ifactory.inspection.Amrit_Inspection;
import com.sylanex.ifactory.model.Amrit_Setting;
import com.sylanex.ifactory.workorder.additional_cost.AdditionalCostFragment;
import com.sylanex.ifactory.workorder.attachment.Amrit_WO_Attachment;
import com.sylanex.ifactory.workorder.attachment.AttachmentFragment;
import com.sylanex.ifactory.workorder.labor.Amrit_WO_Labor;
import com.sylanex.ifactory.workorder.labor.LaborFragment;
import com.sylanex.ifactory.workorder.remark.Amrit_WO_Remark;
import com.sylanex.ifactory.workorder.remark.RemarkFragment;
import com.sylanex.ifactory.workorder.worker_dashboard.WorkOrderView;
import com.sylanex.ifactory.workorder.worker_dashboard.WorkerDashboardFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

// The labour, additional-cost, remark and attachment tabs of a work order.
@RunWith(RobolectricTestRunner.class)
public class WoTabsJobsTest {

    @Before
    public void setUp() throws Exception {
        CreateWorkOrderJobsTest.forgetFileProviderRoots();
        // The backend is started before the app settles and is reset once the app has settled.
        // tearDown stops it, so each test gets a run of its own.
        Backend.start();
        TestApp.settle();
        Backend.reset();
        TestApp.admin();
        CreateWorkOrderJobsTest.wifi();
        // One vehicle and two members are seeded for every test: EX-01 for the order and tech-1
        // and sue-2 for labour.
        CreateWorkOrderJobsTest.asset("EX-01", "Excavator");
        CreateWorkOrderJobsTest.member("tech-1", "Tom Tech", "tom@example.com");
        CreateWorkOrderJobsTest.member("sue-2", "Sue Smith", "sue@example.com");
        // Tax of 10 % on labour and other costs.
        Amrit_Setting setting = new Amrit_Setting();
        // The setting row uses "acc-1", the same id the remark test expects as added_by. With tax
        // 10 and both tax flags "1", labour of 50 gets 5 of tax.
        setting.setmId("acc-1");
        setting.setTax("10");
        setting.setTax_on_labor("1");
        setting.setTax_on_other("1");
        new SettingDB(TestApp.app()).insert(setting);
    }

    @After
    public void tearDown() {
        Backend.stop();
    }

    /**
     * Opens a new order with EX-01 already picked and selects the tab at the given index (1 for
     * labour, 3 for remarks). The final idle lets that tab's fragment attach before its view is
     * looked up.
     */
    private static CreateWorkOrder newOrder(int tab) {
        WorkOrderHome home = CreateWorkOrderJobsTest.openHub();
        home.findViewById(R.id.fab).performClick();
        CreateWorkOrder create = TestApp.next(home, CreateWorkOrder.class);
        create.findViewById(R.id.select_vehicle).performClick();
        CreateWorkOrderJobsTest.pickVehicle(create, "EX-01");
        ((TabLayout) create.findViewById(R.id.tabs)).getTabAt(tab).select();
        TestApp.idle();
        return create;
    }

    /**
     * Searches the activity's fragments and one level of their child fragments, and returns the
     * view of the first one of the given type. Fragments nested deeper are not searched, and a
     * miss fails the test.
     */
    private static View tab(Activity host, Class<? extends Fragment> type) {
        for (Fragment fragment : ((FragmentActivity) host).getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return fragment.getView();
            }
            for (Fragment child : fragment.getChildFragmentManager().getFragments()) {
                if (type.isInstance(child)) {
                    return child.getView();
                }
            }
        }
        throw new AssertionError("no tab " + type);
    }

    // The row at a position, scrolled into the tab's small list first.
    private static View shown(RecyclerView list, int position) {
        // Only rows that are laid out have a view holder, so without the scroll
        // findViewHolderForAdapterPosition returns null for a row off screen.
        list.scrollToPosition(position);
        TestApp.idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Reads the text of one view from each row in adapter order, scrolling to each row in turn.
     */
    private static List<String> texts(RecyclerView list, int id) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            texts.add(((TextView) shown(list, i).findViewById(id)).getText().toString());
        }
        return texts;
    }

    /**
     * Returns the first row whose text contains the given text as a substring, so "tech-1" matches
     * any row that includes that id.
     */
    private static View row(RecyclerView list, int id, String text) {
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = shown(list, i);
            if (((TextView) row.findViewById(id)).getText().toString().contains(text)) {
                return row;
            }
        }
        throw new AssertionError("no row " + text);
    }

    // Opens a row's action menu and picks the entry with the given order.
    private static void action(View row, int order) {
        row.findViewById(R.id.action).performClick();
        TestApp.idle();
        // The menu is taken from the latest popup, and its click listener is called directly
        // rather than through a visible popup.
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        Menu menu = popup.getMenu();
        for (int i = 0; i < menu.size(); i++) {
            // Entries are matched by their order value, not by their index. In these tests 1 opens
            // the prefilled edit dialog and 2 leads to a delete confirmation.
            if (menu.getItem(i).getOrder() == order) {
                shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(menu.getItem(i));
                TestApp.idle();
                return;
            }
        }
        throw new AssertionError("no entry " + order);
    }

    private static void set(AlertDialog dialog, int id, String text) {
        ((EditText) dialog.findViewById(id)).setText(text);
    }

    private static void save(AlertDialog dialog) {
        // A dialog that fails validation stays open after this, which the tests check with
        // isShowing.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestApp.idle();
    }

    private static String cost(Activity host, int id) {
        return ((TextView) host.findViewById(id)).getText().toString();
    }

    /**
     * Returns the labour row for the user on the current order, or null when none exists.
     */
    private static Amrit_WO_Labor labor(String userId) {
        for (Amrit_WO_Labor labor : new LaborDB(TestApp.app()).getLaborWOList(CreateWorkOrder.wo_row_id)) {
            if (labor.getUser_id().equals(userId)) {
                return labor;
            }
        }
        return null;
    }

    @Test
    public void recordsLabourWithItsCostAndTimeLog() {
        CreateWorkOrder create = newOrder(1);
        View tab = tab(create, LaborFragment.class);
        RecyclerView list = tab.findViewById(R.id.labor_RecyclerView);

        tab.findViewById(R.id.add_labor_btn).performClick();
        TestApp.idle();
        AlertDialog entry = dialog();
        // Saving an empty entry keeps the dialog open and puts the required error on til1.
        save(entry);
        assertTrue(entry.isShowing());
        assertEquals(create.getString(R.string.required), ((TextInputLayout) entry.findViewById(R.id.til1)).getError().toString());
        entry.findViewById(R.id.select).performClick();
        TestApp.idle();
        // Picking tech-1 from the member list fills et1 with the user id; labour_name later holds
        // the member's name.
        row(dialog().findViewById(R.id.list), R.id.tv1, "tech-1").performClick();
        TestApp.idle();
        assertEquals("tech-1", ((EditText) entry.findViewById(R.id.et1)).getText().toString());
        set(entry, R.id.et3, "20");
        set(entry, R.id.et4, "1");
        set(entry, R.id.et5, "30");
        set(entry, R.id.et6, "Hose change");
        // Rate 20 over 1 h 30 min is stored as 90 minutes and 20 × 1.5 = 30.00.
        save(entry);

        tab.findViewById(R.id.add_labor_btn).performClick();
        TestApp.idle();
        entry = dialog();
        set(entry, R.id.et1, "sue-2");
        set(entry, R.id.et3, "10");
        set(entry, R.id.et4, "2");
        // Typing the id directly also works. Rate 10 over 2 h gives 120 minutes and 20.00.
        save(entry);

        assertEquals("30.00", labor("tech-1").getLabor_cost());
        assertEquals("90", labor("tech-1").getLabor_time());
        assertEquals("Tom Tech", labor("tech-1").getLabor_name());
        // Labour 30 + 20 = 50.00 in cost2, 10 % tax 5.00 in cost4 and 55.00 in total in cost6.
        assertEquals("50.00", cost(create, R.id.cost2));
        assertEquals("5.00", cost(create, R.id.cost4));
        assertEquals("55.00", cost(create, R.id.cost6));

        action(row(list, R.id.tv1, "tech-1"), 1);
        entry = dialog();
        assertEquals("30", ((EditText) entry.findViewById(R.id.et5)).getText().toString());
        set(entry, R.id.et5, "0");
        save(entry);
        assertEquals("20.00", labor("tech-1").getLabor_cost());
        assertEquals("60", labor("tech-1").getLabor_time());

        action(row(list, R.id.tv1, "sue-2"), 2);
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestApp.idle();
        assertEquals(1, new LaborDB(create).getLaborWOList(CreateWorkOrder.wo_row_id).size());
        assertEquals(1, list.getAdapter().getItemCount());
        // Once sue-2 is deleted only 20.00 of labour remains, plus 2.00 of tax, giving 22.00.
        assertEquals("20.00", cost(create, R.id.cost2));
        assertEquals("22.00", cost(create, R.id.cost6));

        // Each change of time is logged: 90 and 120 minutes added, 30 taken off.
        TestApp.waitFor(() -> Backend.rows("Amrit_WO_TimeLog").size() == 3);
        // Backend rows are read in the order the backend holds them. Deleting sue-2 adds no entry,
        // since the wait is for exactly three.
        List<String> logs = new ArrayList<>();
        for (JsonObject log : Backend.rows("Amrit_WO_TimeLog")) {
            logs.add(log.get("user_id").getAsString() + " " + log.get("type").getAsString() + " " + log.get("duration").getAsString());
        }
        assertEquals(List.of("tech-1 1 90", "sue-2 1 120", "tech-1 3 -30"), logs);
    }

    @Test
    public void addsEditsAndRemovesRemarks() {
        CreateWorkOrder create = newOrder(3);
        View tab = tab(create, RemarkFragment.class);
        RecyclerView list = tab.findViewById(R.id.remark_RecyclerView);

        tab.findViewById(R.id.add_remark_btn).performClick();
        TestApp.idle();
        // Saving an empty remark stores nothing.
        save(dialog());
        assertEquals(0, new RemarkDB(create).getWoRemarkList(CreateWorkOrder.wo_row_id).size());

        tab.findViewById(R.id.add_remark_btn).performClick();
        TestApp.idle();
        set(dialog(), R.id.et1, "Parts ordered");
        save(dialog());
        tab.findViewById(R.id.add_remark_btn).performClick();
        TestApp.idle();
        set(dialog(), R.id.et1, "Crane needed");
        save(dialog());
        assertEquals(2, list.getAdapter().getItemCount());

        action(row(list, R.id.tv1, "Parts ordered"), 1);
        set(dialog(), R.id.et1, "Parts arrived");
        save(dialog());
        action(row(list, R.id.tv1, "Crane needed"), 2);
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestApp.idle();

        List<Amrit_WO_Remark> remarks = new RemarkDB(create).getWoRemarkList(CreateWorkOrder.wo_row_id);
        assertEquals(1, remarks.size());
        assertEquals("Parts arrived", remarks.get(0).getRemark());
        // The remark is stamped with the signed-in account id.
        assertEquals("acc-1", remarks.get(0).getAdded_by());
        // The row shows the remark after " : ", with nothing before the colon.
        assertEquals(List.of(" : Parts arrived"), texts(list, R.id.tv1));
    }

    // An order from the hub, opened in the worker view on one of its dashboard tabs.
    private static WorkOrderView openOrder(int tab) {
        // Seeds order WO1003 for EX-01, which becomes the first row in the hub's history list.
        WorkOrderListJobsTest.order("WO1003", "EX-01", "04-Mar-2024 09:00 AM", "acc-1", "Alex Admin", "2", "1");
        WorkOrderHome home = CreateWorkOrderJobsTest.openHub();
        ((RecyclerView) home.findViewById(R.id.mhistoryView)).findViewHolderForAdapterPosition(0).itemView.performClick();
        WorkOrderView view = TestApp.next(home, WorkOrderView.class);
        // The view refreshes the order's tasks first, behind a dialog that closes once the sync has ended.
        TestApp.synced();
        ((TabLayout) tab(view, WorkerDashboardFragment.class).findViewById(R.id.tabs)).getTabAt(tab).select();
        TestApp.idle();
        return view;
    }

    @Test
    public void recordsAdditionalCostsOnTheOrdersTotals() {
        WorkOrderView view = openOrder(3);
        View tab = tab(view, AdditionalCostFragment.class);
        RecyclerView list = tab.findViewById(R.id.additional_RecyclerView);

        tab.findViewById(R.id.add_cost_btn).performClick();
        TestApp.idle();
        AlertDialog entry = dialog();
        set(entry, R.id.et1, "Crane hire");
        // Saving with a name but no amount keeps the dialog open, with the required error on til2.
        save(entry);
        assertTrue(entry.isShowing());
        assertEquals(view.getString(R.string.required), ((TextInputLayout) entry.findViewById(R.id.til2)).getError().toString());
        set(entry, R.id.et2, "150");
        save(entry);
        tab.findViewById(R.id.add_cost_btn).performClick();
        TestApp.idle();
        set(dialog(), R.id.et1, "Transport");
        set(dialog(), R.id.et2, "50");
        save(dialog());

        Amrit_Workorder wo = new WorkOrderDB(view).getWoModelByID(CreateWorkOrder.wo_row_id);
        // 150 + 50 = 200.00 of additional cost. With 10 % tax on other costs and no labour, the
        // order total is 220.00.
        assertEquals("200.00", wo.getAdditional_cost());
        assertEquals("220.00", wo.getTotal_wo_cost());

        // Transport is edited to 70 and then Crane hire is deleted, leaving 70.00 and a total of
        // 77.00.
        action(row(list, R.id.tv1, "Transport"), 1);
        set(dialog(), R.id.et2, "70");
        save(dialog());
        action(row(list, R.id.tv1, "Crane hire"), 2);
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestApp.idle();

        assertEquals(1, new AdditionalCostDB(view).getAdditionalCostList(CreateWorkOrder.wo_row_id).size());
        assertEquals(List.of(" : 70"), texts(list, R.id.tv2));
        wo = new WorkOrderDB(view).getWoModelByID(CreateWorkOrder.wo_row_id);
        assertEquals("70.00", wo.getAdditional_cost());
        assertEquals("77.00", wo.getTotal_wo_cost());
    }

    @Test
    public void attachesAPhotoAndAnInspectionReportAndOpensThem() throws Exception {
        Amrit_Inspection inspection = new Amrit_Inspection();
        inspection.setAccount_id("acc-1");
        inspection.setReport_number("INS-7");
        inspection.setVehicle_number("EX-01");
        inspection.setInspection_date("02-Mar-2024 08:30 AM");
        inspection.setPdf_url("https://reports.example/upload/report/acc-1/INS-7.pdf");
        // Saves an inspection for EX-01 so that it appears in the attachment dialog's inspection
        // picker.
        new InspectionDB(TestApp.app()).saveDashboard(inspection);
        // A camera app to take the photo.
        Intent capture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "Camera";
        // Registers an activity for the capture intent so the screen finds a camera app to start.
        shadowOf(TestApp.app().getPackageManager()).addResolveInfoForIntent(capture, camera);

        WorkOrderView view = openOrder(4);
        View tab = tab(view, AttachmentFragment.class);
        RecyclerView list = tab.findViewById(R.id.attachment_RecyclerView);

        tab.findViewById(R.id.add_attachment_btn).performClick();
        TestApp.idle();
        AlertDialog entry = dialog();
        set(entry, R.id.et1, "Leaking hose");
        save(entry);
        // Saving without a file or image picked shows the select_file_or_image message.
        assertEquals(view.getString(R.string.select_file_or_image), CreateWorkOrderJobsTest.message());
        entry.findViewById(R.id.select).performClick();
        TestApp.idle();
        // Entry 0 of the source list starts the camera with ACTION_IMAGE_CAPTURE.
        shadowOf(dialog().getListView()).performItemClick(0);
        TestApp.idle();
        Intent photo = shadowOf(view).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, photo.getAction());
        byte[] picture = {(byte) 0xFF, (byte) 0xD8, 1, 2, 3};
        // The camera writes the photo into the file the screen made for it.
        File[] taken = new MakeDirectory().getDirectory(view, "Attachments").listFiles();
        // Exactly one file exists in the attachments directory: the one the screen created for the
        // capture.
        assertEquals(1, taken.length);
        Files.write(taken[0].toPath(), picture);
        // The camera result carries no data, so the screen uses the file it created itself.
        shadowOf(view).receiveResult(photo, Activity.RESULT_OK, null);
        TestApp.idle();
        save(entry);

        tab.findViewById(R.id.add_attachment_btn).performClick();
        TestApp.idle();
        entry = dialog();
        set(entry, R.id.et1, "Last inspection");
        ((Spinner) entry.findViewById(R.id.code_spinner)).setSelection(4);
        TestApp.idle();
        entry.findViewById(R.id.select_inspection).performClick();
        TestApp.idle();
        ((RecyclerView) dialog().findViewById(R.id.list)).findViewHolderForAdapterPosition(0).itemView.performClick();
        TestApp.idle();
        // Picking the first inspection fills et3 with its report number.
        assertEquals("INS-7", ((EditText) entry.findViewById(R.id.et3)).getText().toString());
        save(entry);

        List<Amrit_WO_Attachment> stored = new AttachmentDB(view).getAttachmentWOList(CreateWorkOrder.wo_row_id);
        assertEquals(2, stored.size());
        String photoUrl = null;
        for (Amrit_WO_Attachment attachment : stored) {
            if (attachment.getAttachment_name().equals("Leaking hose")) {
                photoUrl = attachment.getAttachment_url();
                assertEquals("Image", attachment.getAttachment_type());
            } else {
                // The inspection attachment keeps the report's PDF url rather than uploading a
                // file.
                assertEquals("https://reports.example/upload/report/acc-1/INS-7.pdf", attachment.getAttachment_url());
            }
        }
        // Copied into a local variable that the lambda below can capture.
        String url = photoUrl;
        // The upload runs in the background, and Backend.file may throw until the file has
        // arrived, which counts as not yet.
        TestApp.waitFor(() -> {
            try {
                return Backend.file(url) != null;
            } catch (Exception e) {
                return false;
            }
        });
        // The server holds the same bytes the camera wrote.
        assertArrayEquals(picture, Backend.file(url));

        row(list, R.id.tv1, "Leaking hose").findViewById(R.id.download).performClick();
        TestApp.idle();
        // The download button opens the stored url as the data of an intent.
        assertEquals(Uri.parse(url), shadowOf(view).getNextStartedActivity().getData());

        action(row(list, R.id.tv1, "Last inspection"), 2);
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestApp.idle();
        assertEquals(1, new AttachmentDB(view).getAttachmentWOList(CreateWorkOrder.wo_row_id).size());
    }

    @Test
    public void aGalleryPhotoWithoutAFilePathIsCopiedAndUploaded() throws Exception {
        WorkOrderView view = openOrder(4);
        // A picked image given only as a content Uri.
        Uri photo = TestApp.galleryPhoto();
        tab(view, AttachmentFragment.class).findViewById(R.id.add_attachment_btn).performClick();
        TestApp.idle();
        AlertDialog entry = dialog();
        set(entry, R.id.et1, "Leaking hose");
        entry.findViewById(R.id.select).performClick();
        TestApp.idle();
        // Entry 1 of the source list opens the gallery picker, whose result carries the Uri.
        shadowOf(dialog().getListView()).performItemClick(1);
        TestApp.idle();
        shadowOf(view).receiveResult(shadowOf(view).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(photo));
        TestApp.idle();
        // The dialog shows the picked file's display name.
        assertEquals("photo.jpg", ((EditText) entry.findViewById(R.id.et2)).getText().toString());
        save(entry);

        String url = new AttachmentDB(view).getAttachmentWOList(CreateWorkOrder.wo_row_id).get(0).getAttachment_url();
        TestApp.waitFor(() -> {
            try {
                return Backend.file(url) != null;
            } catch (Exception e) {
                return false;
            }
        });
        // The uploaded file matches the bytes read back through the content resolver.
        try (java.io.InputStream picked = view.getContentResolver().openInputStream(photo)) {
            assertArrayEquals(picked.readAllBytes(), Backend.file(url));
        }
    }

    // The photo's upload fails: the attachment keeps no link to a file the server never got.
    @Test
    public void aPhotoWhoseUploadFailsKeepsNoLinkToIt() throws Exception {
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "Camera";
        shadowOf(TestApp.app().getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        WorkOrderView view = openOrder(4);
        View tab = tab(view, AttachmentFragment.class);
        tab.findViewById(R.id.add_attachment_btn).performClick();
        TestApp.idle();
        AlertDialog entry = dialog();
        set(entry, R.id.et1, "Leaking hose");
        entry.findViewById(R.id.select).performClick();
        TestApp.idle();
        shadowOf(dialog().getListView()).performItemClick(0);
        TestApp.idle();
        Intent photo = shadowOf(view).getNextStartedActivity();
        Files.write(new MakeDirectory().getDirectory(view, "Attachments").listFiles()[0].toPath(), new byte[]{(byte) 0xFF, (byte) 0xD8, 1});
        shadowOf(view).receiveResult(photo, Activity.RESULT_OK, null);
        TestApp.idle();
        // The backend is stopped before saving, so the upload cannot reach it.
        Backend.stop();
        save(entry);

        // The only attachment ends up with an empty url; the wait passes once that happens.
        TestApp.waitFor(() -> new AttachmentDB(view).getAttachmentWOList(CreateWorkOrder.wo_row_id).get(0).getAttachment_url().isEmpty());
    }
}
