/*
 * Robolectric tests that seed a faulty inspection of vehicle V1 with one repair task per fault,
 * walk from the main screen through the faulty list's row menu into the two-step corrective action
 * screen, act on each fault and sign off. setUp starts and empties the local backend and reports a
 * connected Wi-Fi network before every test. The helpers depend on order: faultyInspection must
 * seed the database before open reaches the screen, and task and fix then work on the rows of the
 * Step1 page. The assertions read back the stored inspection, its tasks, the vehicle status, the
 * generated PDF, the uploaded file and the alert mail the backend records.
 */
package com.sylanex.ifactory.inspection;

import static com.sylanex.ifactory.inspection.NewInspectionJobsTest.latestMessage;
import static com.sylanex.ifactory.inspection.NewInspectionJobsTest.layout;
import static com.sylanex.ifactory.inspection.NewInspectionJobsTest.next;
import static com.sylanex.ifactory.inspection.NewInspectionJobsTest.press;
import static com.sylanex.ifactory.inspection.NewInspectionJobsTest.sign;
import static com.sylanex.ifactory.inspection.NewInspectionJobsTest.step;
import static com.sylanex.ifactory.inspection.NewInspectionJobsTest.vehicle;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;
import com.sylanex.ifactory.MainActivity;
import com.sylanex.ifactory.R;
import com.sylanex.ifactory.TestApp;
import com.sylanex.ifactory.database.InspectionDB;
import com.sylanex.ifactory.database.NotificationDB;
import com.sylanex.ifactory.database.VehicleDB;
import com.sylanex.ifactory.database.wo_database.TaskDB;
import com.sylanex.ifactory.inspection.corrective_action.Action_Activity;
import com.sylanex.ifactory.inspection.corrective_action.CorrectiveActionActivity;
import com.sylanex.ifactory.inspection.corrective_action.Step1;
import com.sylanex.ifactory.inspection.corrective_action.Step2;
import com.sylanex.ifactory.model.Amrit_Notification;
import com.sylanex.ifactory.vehicle.Amrit_Asset;
import com.sylanex.ifactory.workorder.task.Amrit_Task;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.nio.file.Files;

import backend.Backend;

// Corrective action on a faulty inspection: each fault fixed, failed or not needed, then signed off.
@RunWith(RobolectricTestRunner.class)
public class CorrectiveActionJobsTest {

    /**
     * Application context from TestApp, assigned again in every setUp; each database helper in
     * these tests is built on it.
     */
    private Context context;

    @Before
    public void setUp() {
        // Unlike most of the list tests, every corrective action test needs the backend running,
        // since the first test checks the uploaded report and the alert mail; reset then empties
        // it so no rows or mails carry over.
        Backend.start();
        TestApp.settle();
        Backend.reset();
        context = TestApp.app();
        // Gives the admin the Default department, the same value the first test puts on its
        // notification record.
        TestApp.admin().setValue("department", "Default");
        // Registers external storage so getExternalMediaDirs has a directory where the corrective
        // PDF can be written.
        ShadowEnvironment.addExternalDir("sdcard");
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Reports an active, connected Wi-Fi network to the app for every test.
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    // A faulty inspection of V1 with its fault tasks, as InspectionPDF saves them.
    private String faultyInspection(String... faults) {
        // Creates V1 and then forces its status to "3"; the first test expects it to stay "3" and
        // the second expects "1" once no fault is left unfixed.
        vehicle("V1", "Loader", "100");
        Amrit_Asset stored = new VehicleDB(context).getVehicleDataModelByNumber("V1");
        stored.setStatus("3");
        new VehicleDB(context).updateOnly(stored);
        Amrit_Inspection inspection = new Amrit_Inspection();
        inspection.setAccount_id("acc-1");
        inspection.setReport_number("INSP100");
        inspection.setVehicle_number("V1");
        inspection.setVehicleName("Loader");
        inspection.setVehicle_status(context.getString(R.string.maintenance_required));
        inspection.setInspection_date("01-Jan-2024 09:00 AM");
        inspection.setPdf_url("https://reports-host.example/upload/report/acc-1/INSP100_.pdf");
        inspection.setUploaded("1");
        // Joins the faults with a leading caret each, so Horn, Brakes, Lights gives
        // "^Horn^Brakes^Lights", the same form the list tests use.
        String repair = "";
        for (String fault : faults) {
            repair += "^" + fault;
        }
        inspection.setRepair(repair);
        inspection.setReplace("");
        // The returned row id links every task below to this inspection and is what the tests read
        // the inspection back by.
        String id = new InspectionDB(context).saveDashboard(inspection);
        for (String fault : faults) {
            Amrit_Task task = new Amrit_Task();
            task.setAccount_id("acc-1");
            task.setVehicle_number("V1");
            task.setInspection_id(id);
            task.setInspection_number("INSP100");
            task.setTask_name(fault);
            task.setTask_type(context.getString(R.string.repair));
            // Every task starts with status "0", before any action is taken on it.
            task.setTask_status("0");
            task.setSource("1");
            new TaskDB(context).insertInspection(task);
        }
        return id;
    }

    /**
     * Reaches the corrective action screen the way a user would; it clicks row 0, so it expects
     * the seeded inspection to be the only one in the faulty list.
     */
    private CorrectiveActionActivity open() {
        MainActivity main = TestApp.start(MainActivity.class);
        main.findViewById(R.id.btn_inspection1).performClick();
        InspectionHome home = TestApp.next(main, InspectionHome.class);
        home.findViewById(R.id.btn_faulty).performClick();
        InspectionActivity list = TestApp.next(home, InspectionActivity.class);
        RecyclerView rows = list.findViewById(R.id.reportListView);
        // Rows exist as child views only after a layout pass, so getChildAt would have nothing to
        // return without it.
        layout(rows);
        rows.getChildAt(0).findViewById(R.id.action).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // Invokes the popup's listener with item3 directly, which is what a tap on that menu entry
        // would do.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.item3));
        return TestApp.next(list, CorrectiveActionActivity.class);
    }

    /**
     * Positions follow the order the Step1 list shows, not the insertion order: with Horn, Brakes,
     * Lights seeded, position 0 is Brakes.
     */
    private View task(CorrectiveActionActivity activity, int position) {
        RecyclerView tasks = step(activity, Step1.class).findViewById(R.id.ListView);
        layout(tasks);
        return tasks.getChildAt(position);
    }

    // Marks the task fixed: the fix screen with who fixed it and a note, its result handed back.
    private void fix(CorrectiveActionActivity activity, int position, String by, String note) {
        // status1 is the fixed button; it opens the fix screen for this task.
        task(activity, position).findViewById(R.id.status1).performClick();
        // Peeking leaves the intent queued so TestApp.next can still open the fix screen, while
        // keeping it as the request the result is later delivered against.
        Intent request = shadowOf(activity).peekNextStartedActivity();
        Action_Activity fix = TestApp.next(activity, Action_Activity.class);
        // The first Done with both fields empty must be refused with the required-input message.
        fix.findViewById(R.id.done).performClick();
        TestApp.idle();
        assertEquals(context.getString(R.string.requiredInput), latestMessage());
        ((TextView) fix.findViewById(R.id.et1)).setText(by);
        ((TextView) fix.findViewById(R.id.et_note)).setText(note);
        fix.findViewById(R.id.done).performClick();
        // Hands the fix screen's result code back to the corrective screen with no data, since
        // Robolectric does not deliver results by itself.
        shadowOf(activity).receiveResult(request, shadowOf(fix).getResultCode(), null);
        TestApp.idle();
    }

    @Test
    public void faultsAreActedOnSignedAndReportedWithTheVehicleLeftInMaintenance() throws Exception {
        // Three faults, inserted as Horn, Brakes, Lights, so the task list shows them as Brakes,
        // Horn, Lights.
        String id = faultyInspection("Horn", "Brakes", "Lights");
        // A notification record with inspection_fault_email set to "1" for the Default department,
        // so an alert mail is expected once the action is taken.
        Amrit_Notification notification = new Amrit_Notification();
        notification.setAccount_id("acc-1");
        notification.setDepartment("Default");
        notification.setInspection_fault_email("1");
        notification.setNotification_email("fleet@plant.example");
        new NotificationDB(context).insert(notification);

        CorrectiveActionActivity activity = open();
        View first = step(activity, Step1.class);
        assertEquals("INSP100", ((TextView) first.findViewById(R.id.tv1)).getText().toString());
        assertEquals("Brakes", ((TextView) task(activity, 0).findViewById(R.id.inspection_tv)).getText().toString());
        // Next with no task acted on must be refused.
        next(activity);
        assertEquals(context.getString(R.string.take_action_on_all_items), latestMessage());

        // Brakes fixed, Horn marked with status2 and Lights with status3; the stored statuses and
        // the mail below show these mean not fixed and not applicable.
        fix(activity, 0, "Sam Fitter", "Pads replaced");
        task(activity, 1).findViewById(R.id.status2).performClick();
        task(activity, 2).findViewById(R.id.status3).performClick();
        next(activity);

        View signOff = step(activity, Step2.class);
        // Sign-off checks run in order: vehicle condition first, then the signature.
        next(activity);
        assertEquals(context.getString(R.string.select_vehicle_condition), latestMessage());
        signOff.findViewById(R.id.chk1).performClick();
        next(activity);
        assertEquals(context.getString(R.string.signMiss), latestMessage());
        sign(activity, signOff.findViewById(R.id.sign1));
        next(activity);
        // The save ends asynchronously, so the test polls for the success message.
        TestApp.waitFor(() -> latestMessage().equals(context.getString(R.string.corrective_action_has_been_taken)));

        Amrit_Inspection taken = new InspectionDB(context).getUpload(id);
        assertEquals("1", taken.getCorrective_action());
        assertEquals("Brakes^Horn^Lights", taken.getCorrective_item());
        // One status per item in the order of the line above: fixed gives 4 for Brakes, status2
        // gives 1 for Horn, status3 gives 7 for Lights.
        assertEquals("4^1^7", taken.getCorrective_item_status());
        assertEquals("acc-1", taken.getAction_taken_by());
        assertEquals("1", taken.getCorrective_vehicle_condition());
        // Horn was left not fixed, so the vehicle keeps its maintenance status "3".
        assertEquals("3", new VehicleDB(context).getVehicleDataModelByNumber("V1").getStatus());
        // The fix note is saved on the Brakes task, not on the inspection.
        assertEquals("Pads replaced", new TaskDB(context).getTaskWOListByInspetion(id).stream()
                .filter(t -> t.getTask_name().equals("Brakes")).findFirst().get().getCorrective_note());

        // The corrective report is written under InspectionPDF in the first external media
        // directory, and its first page must hold the fitter's name and the note.
        File pdf = new File(context.getExternalMediaDirs()[0], "InspectionPDF/Amrit_Corrective.pdf");
        String text = PdfTextExtractor.getTextFromPage(new PdfReader(pdf.getAbsolutePath()), 1);
        assertTrue(text, text.contains("Sam Fitter") && text.contains("Pads replaced"));
        // Upload and mail finish on their own; stored returns null until the file is on the
        // backend.
        TestApp.waitFor(() -> stored(taken.getCorrective_url()) != null && !Backend.mails().isEmpty());
        // The uploaded file must match the local PDF byte for byte.
        assertArrayEquals(Files.readAllBytes(pdf.toPath()), stored(taken.getCorrective_url()));
        JsonObject params = Backend.mails().get(0).getAsJsonObject("params");
        assertEquals("corrective_action_alert.php", Backend.mails().get(0).get("script").getAsString());
        // Each item list in the mail starts with a comma, one list per outcome.
        assertEquals(",Brakes", params.get("fixeditem").getAsString());
        assertEquals(",Horn", params.get("notfixeditem").getAsString());
        assertEquals(",Lights", params.get("naitem").getAsString());

        // The negative button of the final dialog closes the corrective action screen.
        press(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void vehicleReturnsToServiceWhenNoFaultIsLeftUnfixed() {
        // Horn shows at position 0 and Mirror at 1.
        String id = faultyInspection("Horn", "Mirror");
        CorrectiveActionActivity activity = open();
        fix(activity, 0, "Sam Fitter", "New horn fitted");
        task(activity, 1).findViewById(R.id.status3).performClick();
        next(activity);
        View signOff = step(activity, Step2.class);
        signOff.findViewById(R.id.chk1).performClick();
        sign(activity, signOff.findViewById(R.id.sign1));
        next(activity);
        TestApp.waitFor(() -> latestMessage().equals(context.getString(R.string.corrective_action_has_been_taken)));

        // Fixed Horn gives 4 and not applicable Mirror gives 7, with no not-fixed status 1
        // anywhere.
        assertEquals("4^7", new InspectionDB(context).getUpload(id).getCorrective_item_status());
        // With no fault left unfixed the vehicle returns to status "1", unlike the "3" kept in the
        // first test.
        assertEquals("1", new VehicleDB(context).getVehicleDataModelByNumber("V1").getStatus());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aGalleryPhotoWithoutAFilePathIsCopiedAndSavedWithTheFix() throws Exception {
        // Native graphics mode lets the picked image be decoded and written out as a real file.
        String id = faultyInspection("Horn");
        CorrectiveActionActivity activity = open();
        task(activity, 0).findViewById(R.id.status1).performClick();
        Action_Activity fix = TestApp.next(activity, Action_Activity.class);
        // TestApp.galleryPhoto supplies a content Uri, not a file path, so the app has to copy the
        // image itself.
        Uri photo = TestApp.galleryPhoto();
        fix.findViewById(R.id.cam1).performClick();
        TestApp.idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        shadowOf(fix).receiveResult(shadowOf(fix).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(photo));
        ((TextView) fix.findViewById(R.id.et1)).setText("Sam Fitter");
        ((TextView) fix.findViewById(R.id.et_note)).setText("New horn fitted");
        fix.findViewById(R.id.done).performClick();
        // The path saved on the task must point at a file with content, so the image was copied.
        assertTrue(new File(new TaskDB(context).getTaskWOListByInspetion(id).get(0).getCorrective_image()).length() > 0);
    }

    // A task's photo that is no longer on the device: no report is made, so the action is not taken.
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aTaskPhotoThatIsGoneTakesNoActionAndShowsNoSuccess() {
        // Only one task, Horn, so position 0 is that task.
        String id = faultyInspection("Horn");
        Amrit_Task horn = new TaskDB(context).getTaskWOListByInspetion(id).get(0);
        // Points the task's corrective image at a file that is never created.
        horn.setCorrective_image(new File(context.getExternalMediaDirs()[0], "gone.jpg").getPath());
        new TaskDB(context).update(horn, false);
        CorrectiveActionActivity activity = open();
        task(activity, 0).findViewById(R.id.status2).performClick();
        next(activity);
        View signOff = step(activity, Step2.class);
        signOff.findViewById(R.id.chk1).performClick();
        sign(activity, signOff.findViewById(R.id.sign1));
        next(activity);
        // Stops waiting once the latest dialog is no longer a showing progress dialog.
        TestApp.waitFor(() -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog) || !ShadowDialog.getLatestDialog().isShowing());

        // No success or other dialog replaced the progress dialog.
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        // The inspection was never marked as acted on.
        assertNotEquals("1", new InspectionDB(context).getUpload(id).getCorrective_action());
    }

    /**
     * Polling helper: any failure to fetch the file, such as it not being uploaded yet, gives null
     * instead of an exception.
     */
    private static byte[] stored(String link) {
        try {
            return Backend.file(link);
        } catch (Exception e) {
            return null;
        }
    }
}
