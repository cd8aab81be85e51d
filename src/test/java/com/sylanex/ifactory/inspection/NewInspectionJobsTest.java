/*
 * Drives the new-inspection flow end to end under Robolectric, from seeded data to the saved
 * report. Each test first stores vehicles and the checklist form F1 through the app's own database
 * classes. It then opens NewInspectionActivity, usually by way of the hub and InspectionHome, and
 * clicks through Step1, Step2 and Step3 as a user would. The static helpers find a step's fragment
 * view, press the stepper's next button, answer dialogs, sign the signature pad, stand in for
 * camera apps and post server rows. Several of these helpers are public or package-visible for
 * reuse. Assertions then read the inspection, draft, task and vehicle tables, the generated PDF,
 * and the files and mails the backend kept.
 */
package com.sylanex.ifactory.inspection;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ListView;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;
import com.google.gson.JsonObject;
import com.stepstone.stepper.StepperLayout;
import com.sylanex.ifactory.MainActivity;
import com.sylanex.ifactory.R;
import com.sylanex.ifactory.TestApp;
import com.sylanex.ifactory.database.ChecklistDB1;
import com.sylanex.ifactory.database.ChecklistDB2;
import com.sylanex.ifactory.database.ChecklistDB3;
import com.sylanex.ifactory.database.InspectionDB;
import com.sylanex.ifactory.database.NotificationDB;
import com.sylanex.ifactory.database.VehicleDB;
import com.sylanex.ifactory.database.AssignFormDB;
import com.sylanex.ifactory.inspection.draft_inspection.DraftDashboard;
import com.sylanex.ifactory.inspection.draft_inspection.InspectionChkModel;
import com.sylanex.ifactory.inspection.new_inspection.Details_Activity;
import com.sylanex.ifactory.inspection.new_inspection.Note_Activity;
import com.sylanex.ifactory.inspection.new_inspection.Video_Activity;
import com.sylanex.ifactory.inspection_form.ChecklistHome;
import com.sylanex.ifactory.notification.MyReceiver;
import com.sylanex.ifactory.util.barcode.BarcodeCaptureActivity;
import com.sylanex.ifactory.vehicle.VehicleList;
import com.sylanex.ifactory.database.wo_database.TaskDB;
import com.sylanex.ifactory.inspection.draft_inspection.DraftDB;
import com.sylanex.ifactory.inspection.new_inspection.NewInspectionActivity;
import com.sylanex.ifactory.inspection.new_inspection.Step1;
import com.sylanex.ifactory.inspection.new_inspection.Step2;
import com.sylanex.ifactory.inspection.new_inspection.Step3;
import com.sylanex.ifactory.inspection_form.Amrit_Checklist1;
import com.sylanex.ifactory.inspection_form.Amrit_Checklist2;
import com.sylanex.ifactory.inspection_form.Amrit_Checklist3;
import com.sylanex.ifactory.model.Amrit_Notification;
import com.sylanex.ifactory.util.CaptureSignature;
import com.sylanex.ifactory.vehicle.Amrit_Asset;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import android.app.NotificationManager;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import javax.net.ssl.HttpsURLConnection;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import backend.Backend;

// A new inspection in three steps, from the hub's inspection card to the saved report.
@RunWith(RobolectricTestRunner.class)
public class NewInspectionJobsTest {

    /**
     * Application context from TestApp, fetched again in setUp for every test and used to reach
     * databases, string resources and system services.
     */
    private Context context;

    @Before
    public void setUp() {
        // A backend started by an earlier test keeps running: it starts empty for every test.
        TestApp.settle();
        Backend.reset();
        context = TestApp.app();
        // Resets the signed-in user's department; the first test's notification row is stored
        // under this same department value.
        TestApp.admin().setValue("department", "Default");
        // Registers an external storage directory with the shadow environment, so code that writes
        // PDFs or media files has somewhere to put them.
        ShadowEnvironment.addExternalDir("sdcard");
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Reports an active, connected Wi-Fi network to anything that asks the
        // ConnectivityManager.
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // reminder_flag is a static field on Step1, so a value set during one test would carry
        // into the next; every test starts from "0".
        Step1.reminder_flag = "0";
    }

    /**
     * Stores an active asset of account acc-1 with a km odometer and GPS inspection off, and
     * returns the same object it passed to insert. Tests that change a vehicle afterwards reload
     * it by number and write it back with updateOnly.
     */
    static Amrit_Asset vehicle(String number, String name, String odometer) {
        Amrit_Asset vehicle = new Amrit_Asset();
        vehicle.setAccount_id("acc-1");
        vehicle.setAsset_number(number);
        vehicle.setAsset_name(name);
        vehicle.setOdometer(odometer);
        vehicle.setOdometer_unit("km");
        // "0" keeps the vehicle out of the GPS checks; the two GPS tests switch the stored row to
        // "1".
        vehicle.setGps_inspection_flag("0");
        vehicle.setStatus("1");
        vehicle.setCreated_date("01-Jan-2024 09:00 AM");
        new VehicleDB(TestApp.app()).insert(vehicle);
        return vehicle;
    }

    // Form F1 "Daily check": area Engine with a status item, a required yes/no item and a reading in 30-40.
    static void form() {
        // The three tables are tied together by ids: area S1 names group F1, and every item names
        // both F1 and S1.
        Context context = TestApp.app();
        new ChecklistDB1(context).insert(new Amrit_Checklist1("F1", "acc-1", "Daily check"));
        Amrit_Checklist2 area = new Amrit_Checklist2();
        area.setmId("S1");
        area.setAccount_id("acc-1");
        area.setGroup_id("F1");
        area.setSub_group("Engine");
        new ChecklistDB2(context).insert(area);
        // Sort orders 1 to 3 fix the row positions 0 to 2 that row() and the tests use. Only C2
        // passes a required flag; the others pass null.
        item("C1", "Oil level", "1", null, 1, null);
        item("C2", "Horn", "2", null, 2, "1");
        item("C3", "Tyre pressure", "4", "30-40", 3, null);
    }

    /**
     * Adds one item to form F1, area S1. readingInsideARangeWithANegativeMinimumIsNoFault calls it
     * after form() to add a fourth row.
     */
    private static void item(String id, String name, String type, String range, int order, String required) {
        Amrit_Checklist3 item = new Amrit_Checklist3(id, name, "F1", "S1", "acc-1");
        item.setData_type(type);
        item.setRange(range);
        item.setSort_order(order);
        item.setRequired(required);
        new ChecklistDB3(TestApp.app()).insert(item);
    }

    /**
     * Follows the user's path: the hub's inspection card, then InspectionHome's floating button.
     * Each TestApp.next takes the activity the previous screen started, so the clicks must come in
     * screen order.
     */
    static NewInspectionActivity startFromHub() {
        MainActivity main = TestApp.start(MainActivity.class);
        main.findViewById(R.id.btn_inspection1).performClick();
        InspectionHome home = TestApp.next(main, InspectionHome.class);
        home.findViewById(R.id.fab).performClick();
        return TestApp.next(home, NewInspectionActivity.class);
    }

    /**
     * Returns the root view of the first attached fragment of the given class. When that step has
     * not been created it fails with the class name, which is how a test shows the stepper did not
     * advance.
     */
    static View step(FragmentActivity activity, Class<? extends Fragment> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return fragment.getView();
            }
        }
        throw new AssertionError(type.getName());
    }

    /**
     * Reaches the next button by child position: the third child of the stepper's third child.
     * These indexes follow StepperLayout's own view order. The idle call afterwards runs the
     * step's checks and shows any dialog they post.
     */
    static void next(Activity activity) {
        StepperLayout stepper = activity.findViewById(R.id.stepperLayout);
        ((ViewGroup) stepper.getChildAt(2)).getChildAt(2).performClick();
        TestApp.idle();
    }

    /**
     * Forces a measure and layout at 1000 by 4000 pixels so lists that never drew create their
     * child views. Without it, getChildAt on a fresh RecyclerView returns nothing.
     */
    public static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1000, 4000);
    }

    /**
     * Reads the message text of the most recent dialog Robolectric recorded, whether or not it is
     * still showing. The step refusals and the report notice are all checked through it.
     */
    static String latestMessage() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * Opens the form picker from Step1, lays out its list, and taps the row at the given position.
     * Position 0 is the first form on the tab shown by default.
     */
    static void pickForm(NewInspectionActivity activity, int position) {
        step(activity, Step1.class).findViewById(R.id.select_form).performClick();
        TestApp.idle();
        RecyclerView forms = ShadowDialog.getLatestDialog().findViewById(R.id.list);
        layout(forms);
        forms.getChildAt(position).performClick();
        TestApp.idle();
    }

    /**
     * Builds the child view of group 0, the form's only area, straight from the adapter with no
     * view to reuse. Each call therefore reflects the adapter's current answers, which is why the
     * tests fetch the row again after every change.
     */
    static View row(NewInspectionActivity activity, int position) {
        ExpandableListView list = step(activity, Step2.class).findViewById(R.id.expandableListView);
        return list.getExpandableListAdapter().getChildView(0, position, false, null, list);
    }

    // Signs on the signature pad the tapped view opens and hands the result back as the system would.
    public static void sign(Activity host, View signature) {
        // The click starts the pad for a result. The request is only peeked, not consumed, so
        // TestApp.next can still open it and the result can be matched to it.
        signature.performClick();
        Intent request = shadowOf(host).peekNextStartedActivity();
        CaptureSignature pad = TestApp.next(host, CaptureSignature.class);
        // Laying out the pad's window gives the drawing view a real size, so the touch points fall
        // inside it.
        layout(pad.getWindow().getDecorView());
        View drawing = ((FrameLayout) pad.findViewById(R.id.pad_layout)).getChildAt(0);
        // A single down, move and up stroke from (10,10) through (60,40) to (90,50) gives the pad
        // ink to save; all three events share one timestamp.
        long now = SystemClock.uptimeMillis();
        drawing.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        drawing.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 60, 40, 0));
        drawing.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 90, 50, 0));
        pad.findViewById(R.id.save).performClick();
        // Robolectric does not pass results between activities by itself, so the pad's result code
        // and intent are handed to the host against the original request.
        shadowOf(host).receiveResult(request, shadowOf(pad).getResultCode(), shadowOf(pad).getResultIntent());
        TestApp.idle();
    }

    /**
     * Clicks the given button, such as BUTTON_POSITIVE, on the latest AlertDialog, then idles so
     * its handler finishes.
     */
    static void press(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        TestApp.idle();
    }

    /**
     * Tapping the row's number field opens a dialog with a number field of its own. The value
     * typed there, not in the row, is what the positive button submits.
     */
    static void enterReading(View row, String value) {
        row.findViewById(R.id.number_field).performClick();
        TestApp.idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.number_field)).setText(value);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestApp.idle();
    }

    // A row the web portal keeps on the server, which the app's syncs pull.
    public static void serverRow(String table, String json) throws IOException {
        // Posts the JSON row to the backend's endpoint for the named table; the app's sync code
        // reads it from there. The backend must be running, since a 201 Created answer is
        // asserted.
        HttpsURLConnection connection = (HttpsURLConnection) new URL("https://mobile-backend.example/tables/" + table).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json");
        // The stream is closed by try-with-resources before the response code is read, so the
        // whole body has been sent first.
        try (OutputStream out = connection.getOutputStream()) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(201, connection.getResponseCode());
    }

    // A camera (or any app) on the device that answers the action.
    static void deviceAnswers(String action) {
        // Registers a resolvable activity for the action with the shadow package manager, so an
        // intent with this action finds a handler. The package and class names only label that
        // entry.
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.android.camera";
        info.activityInfo.name = "com.android.camera.Capture";
        shadowOf(TestApp.app().getPackageManager()).addResolveInfoForIntent(new Intent(action), info);
    }

    // Does what the camera app does with the file the request names, then returns OK to the requester.
    static void capture(Activity requester, Intent request, byte[] content) throws IOException {
        // The request's EXTRA_OUTPUT uri has a path starting with /media/, and the rest of that
        // path is used as the file name under the first external media directory. A path of
        // /media/x.jpg, for instance, is written as x.jpg in that directory.
        Uri output = request.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        File media = TestApp.app().getExternalMediaDirs()[0];
        Files.write(new File(media, output.getPath().substring("/media/".length())).toPath(), content);
        // Returns RESULT_OK with no data, as a capture app does after writing to the file
        // EXTRA_OUTPUT named.
        shadowOf(requester).receiveResult(request, Activity.RESULT_OK, null);
        TestApp.idle();
    }

    /**
     * Encodes a 40 by 30 bitmap filled with one color as PNG, so captured photo files hold a real,
     * decodable image.
     */
    static byte[] png() {
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff3366cc);
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    static void chooseItem(int position) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, position, position);
        TestApp.idle();
    }

    // Native graphics measure the labels as a device does.
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void newInspectionSavesItsFaultsReportAndVehicleAndUploadsThePdf() throws Exception {
        // Started here because this test waits for the PDF upload and the fault mail on the
        // backend.
        Backend.start();
        vehicle("V1", "Loader", "100");
        form();
        // Notification settings for the same account and department with fault e-mail switched on;
        // the test later expects one mail sent to this row's address.
        Amrit_Notification notification = new Amrit_Notification();
        notification.setAccount_id("acc-1");
        notification.setDepartment("Default");
        notification.setInspection_fault_email("1");
        notification.setNotification_email("fleet@plant.example");
        new NotificationDB(context).insert(notification);
        // As SettingDB keeps the account's report header.
        new com.sylanex.ifactory.util.SharedValue(context).setValue("pdfHeader", "Quarry Fleet Inspection");

        NewInspectionActivity activity = startFromHub();
        View info = step(activity, Step1.class);
        assertEquals("V1", ((TextView) info.findViewById(R.id.tv_vehicle_number)).getText().toString());
        assertEquals("Alex Admin", ((TextView) info.findViewById(R.id.et_Inspector)).getText().toString());
        String report = ((TextView) info.findViewById(R.id.tv_report_number)).getText().toString();
        // Kept so the saved inspection and the mail can be matched against the report number Step1
        // showed.
        assertTrue(report, report.matches("INSP\\d+"));
        pickForm(activity, 0);
        assertEquals("Daily check", ((TextView) info.findViewById(R.id.tv_inspection_form)).getText().toString());
        ((TextView) info.findViewById(R.id.et_meter_reading)).setText("150");
        // A reading of 150 is above the vehicle's stored 100, so Step1 lets the stepper move on.
        // eachStepRefusesToGoOnUntilItsRulesAreMet shows 90 being refused and 1500 being
        // questioned.
        next(activity);

        // Status3 on Oil level, status12 on Horn and a reading of 45, outside 30-40, make all
        // three items faults. Step3 therefore shows a count of "3".
        row(activity, 0).findViewById(R.id.status3).performClick();
        row(activity, 1).findViewById(R.id.status12).performClick();
        enterReading(row(activity, 2), "45");
        next(activity);

        View summary = step(activity, Step3.class);
        assertEquals("3", ((TextView) summary.findViewById(R.id.tv_fault_count)).getText().toString());
        summary.findViewById(R.id.status2).performClick();
        summary.findViewById(R.id.priority3).performClick();
        // On a 360 dp wide screen every choice shows its whole label.
        int width = (int) (360 * context.getResources().getDisplayMetrics().density);
        summary.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        summary.layout(0, 0, width, summary.getMeasuredHeight());
        // getEllipsisCount(0) is the number of characters cut from a label's first line, so 0 for
        // every choice means no label is truncated. Native graphics mode makes these text widths
        // real.
        for (int id : new int[]{R.id.status1, R.id.status2, R.id.status3, R.id.priority1, R.id.priority2, R.id.priority3, R.id.priority4}) {
            TextView choice = summary.findViewById(id);
            assertEquals(choice.getText().toString(), 0, choice.getLayout().getEllipsisCount(0));
        }
        summary.findViewById(R.id.button1).performClick();
        summary.findViewById(R.id.button11).performClick();
        ((TextView) summary.findViewById(R.id.et_additional_note)).setText("Check before the night shift");
        sign(activity, summary.findViewById(R.id.imgSignature));
        next(activity);
        // The report is built in the background, so the test polls until the generated-report
        // notice becomes the latest dialog.
        TestApp.waitFor(() -> latestMessage().equals(context.getString(R.string.inspection_report_generated)));

        // The inspection is found in the faulty list because it has faults; the tests that finish
        // with no faults read getGoodInspectionList instead.
        List<Amrit_Inspection> saved = new InspectionDB(context).getFaultyInspectionList();
        assertEquals(1, saved.size());
        Amrit_Inspection inspection = saved.get(0);
        assertEquals(report, inspection.getReport_number());
        // Each faulty item name is stored with a leading ^. Horn and Tyre pressure make
        // "^Horn^Tyre pressure" under repair, and Oil level alone makes "^Oil level" under
        // replace.
        assertEquals("^Horn^Tyre pressure", inspection.getRepair());
        assertEquals("^Oil level", inspection.getReplace());
        assertEquals(context.getString(R.string.maintenance_required), inspection.getVehicle_status());
        assertEquals(context.getString(R.string.yes), inspection.getMaintenance_required());
        assertEquals("Check before the night shift", inspection.getRemark());
        // The reading is stored with the vehicle's odometer unit appended: "150" plus " km".
        assertEquals("150 km", inspection.getMeter_reading());
        File pdf = new File(inspection.getPdf_file_path());
        assertEquals("InsPDF", pdf.getParentFile().getName());
        String text = PdfTextExtractor.getTextFromPage(new PdfReader(pdf.getAbsolutePath()), 1);
        assertTrue(text, text.contains("Quarry Fleet Inspection") && text.contains("Oil level") && text.contains("V1"));
        // One work-order task is created per faulty item, so three faults give three tasks for
        // this inspection's id.
        assertEquals(3, new TaskDB(context).getTaskWOListByInspetion(inspection.getmId()).size());
        Amrit_Asset asset = new VehicleDB(context).getVehicleDataModelByNumber("V1");
        // The stored asset takes the new reading as its odometer, and its status changes from the
        // "1" set in vehicle() to "3".
        assertEquals("150", asset.getOdometer());
        assertEquals("3", asset.getStatus());
        // Saving the inspection removes its draft.
        assertTrue(new DraftDB(context).getDraftInspectionAll().isEmpty());

        // The upload and the mail both happen asynchronously, so the test waits for both to exist.
        // fileOf returns null until the link resolves.
        TestApp.waitFor(() -> fileOf(inspection.getPdf_url()) != null && !Backend.mails().isEmpty());
        // The uploaded file must match the local PDF byte for byte.
        assertArrayEquals(Files.readAllBytes(pdf.toPath()), fileOf(inspection.getPdf_url()));
        JsonObject mail = Backend.mails().get(0);
        assertEquals("defect_alert.php", mail.get("script").getAsString());
        assertEquals("fleet@plant.example", mail.get("to").getAsString());
        assertEquals(report, mail.getAsJsonObject("params").get("report").getAsString());

        // The positive button of the report notice opens the PDF with an ACTION_VIEW intent and
        // then finishes the activity.
        press(AlertDialog.BUTTON_POSITIVE);
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        assertTrue(activity.isFinishing());
    }

    /**
     * Wraps Backend.file so that waitFor can poll it. Any exception, such as the one thrown while
     * the link is still unset or nothing is stored under it, becomes null.
     */
    private static byte[] fileOf(String link) {
        try {
            return Backend.file(link);
        } catch (Exception e) {
            return null;
        }
    }

    @Test
    public void optionalSignaturesNamedByTheAccountReachTheReport() throws Exception {
        Backend.start();
        vehicle("V1", "Loader", "100");
        form();
        // The account's custom fields, kept on the portal under the account's e-mail.
        serverRow("HVI_CustomField", "{\"id\":\"acc-1\",\"inspection_sign_flag1\":\"1\",\"inspection_sign1\":\"Supervisor\"}");
        MainActivity main = TestApp.start(MainActivity.class);
        // Waits until the main activity's sync has stored the custom field row locally, so it is
        // present before Step3 is built.
        TestApp.waitFor(() -> new com.sylanex.ifactory.database.CustomFieldDB(context).getCustomField().size() == 1);
        main.findViewById(R.id.btn_inspection1).performClick();
        InspectionHome home = TestApp.next(main, InspectionHome.class);
        home.findViewById(R.id.fab).performClick();
        NewInspectionActivity activity = TestApp.next(home, NewInspectionActivity.class);
        pickForm(activity, 0);
        next(activity);
        // Status1 and status11 are answers with no fault, so this inspection is saved to the good
        // list read below.
        row(activity, 0).findViewById(R.id.status1).performClick();
        row(activity, 1).findViewById(R.id.status11).performClick();
        next(activity);

        View summary = step(activity, Step3.class);
        // Only the first optional signature has its flag set, so only its block shows. Its label
        // is the account's name for it followed by the signature string.
        assertEquals(View.VISIBLE, summary.findViewById(R.id.sign_layout1).getVisibility());
        assertEquals(View.GONE, summary.findViewById(R.id.sign_layout2).getVisibility());
        assertEquals("Supervisor " + context.getString(R.string.signature), ((TextView) summary.findViewById(R.id.sign_name1)).getText().toString());
        sign(activity, summary.findViewById(R.id.imgSignature));
        // Both the inspector's signature and the optional one are signed before the last step.
        sign(activity, summary.findViewById(R.id.sign1));
        next(activity);
        TestApp.waitFor(() -> latestMessage().equals(context.getString(R.string.inspection_report_generated)));

        String pdf = new InspectionDB(context).getGoodInspectionList().get(0).getPdf_file_path();
        // Reads the text of the last page. A second reader is opened only to get the page count.
        String text = PdfTextExtractor.getTextFromPage(new PdfReader(pdf), new PdfReader(pdf).getNumberOfPages());
        assertTrue(text, text.contains("Supervisor " + context.getString(R.string.signature)));
    }

    // A fault's photo that is no longer on the device: no report is made, so nothing is saved as done.
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aFaultPhotoThatIsGoneKeepsTheDraftAndShowsNoSuccess() {
        vehicle("V1", "Loader", "100");
        form();
        NewInspectionActivity activity = startFromHub();
        pickForm(activity, 0);
        next(activity);
        row(activity, 0).findViewById(R.id.status3).performClick();
        row(activity, 1).findViewById(R.id.status11).performClick();
        // A path inside the media directory where no file is ever created.
        String gone = new File(context.getExternalMediaDirs()[0], "gone.jpg").getPath();
        // Written straight into the draft row for the current inspection id and item C1, between
        // Step2's answers and the move to Step3.
        new DraftDB(context).updateInspectionUrl(Step1.INSPECTION_ID, "C1", gone, "", "", "", "", "");
        next(activity);
        View summary = step(activity, Step3.class);
        summary.findViewById(R.id.status2).performClick();
        summary.findViewById(R.id.button1).performClick();
        summary.findViewById(R.id.button11).performClick();
        sign(activity, summary.findViewById(R.id.imgSignature));
        next(activity);
        // Polls until the latest dialog is either not a progress dialog or no longer showing, so
        // the test does not wait on a notice that never comes.
        TestApp.waitFor(() -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog) || !ShadowDialog.getLatestDialog().isShowing());

        // The latest dialog is still the progress dialog, so no success notice followed it.
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        assertTrue(new InspectionDB(context).getFaultyInspectionList().isEmpty());
        // With no report made, no inspection is saved and the single draft stays in place.
        assertEquals(1, new DraftDB(context).getDraftInspectionAll().size());
    }

    @Test
    public void eachStepRefusesToGoOnUntilItsRulesAreMet() {
        vehicle("V1", "Loader", "100");
        form();
        NewInspectionActivity activity = startFromHub();
        View info = step(activity, Step1.class);

        // Moving on before any form is picked is refused with the select_form message.
        next(activity);
        assertEquals(context.getString(R.string.select_form), latestMessage());
        pickForm(activity, 0);
        ((TextView) info.findViewById(R.id.et_meter_reading)).setText("90");
        // A reading of 90 is below the vehicle's stored 100 and is refused.
        next(activity);
        assertEquals(context.getString(R.string.meter_reading_less), latestMessage());
        ((TextView) info.findViewById(R.id.et_meter_reading)).setText("1500");
        // A reading of 1500 brings up a confirmation quoting the value, which 150 in the first
        // test did not. Accepting it and pressing next again moves on to Step2.
        next(activity);
        assertTrue(latestMessage().contains("1500"));
        press(AlertDialog.BUTTON_POSITIVE);
        next(activity);
        assertNotNull(step(activity, Step2.class));
        // Reaching Step2 has created exactly one draft.
        assertEquals(1, new DraftDB(context).getDraftInspectionAll().size());

        // With no item answered, Step2 refuses to move on.
        next(activity);
        assertEquals(context.getString(R.string.please_do_atleast_single_inspection), latestMessage());
        row(activity, 0).findViewById(R.id.status1).performClick();
        next(activity);
        // With only Oil level answered, the required Horn item blocks the step. The message reads
        // as area name, " - ", item name, then the is_required string.
        assertEquals("Engine - Horn " + context.getString(R.string.is_required), latestMessage());
        row(activity, 1).findViewById(R.id.status11).performClick();
        next(activity);

        View summary = step(activity, Step3.class);
        // Status1 and status11 give no faults, so the summary counts "0".
        assertEquals("0", ((TextView) summary.findViewById(R.id.tv_fault_count)).getText().toString());
        next(activity);
        // Finishing without a signature shows signMiss and saves nothing.
        assertEquals(context.getString(R.string.signMiss), latestMessage());
        assertTrue(new InspectionDB(context).getGoodInspectionList().isEmpty());
    }

    // A reading item whose range starts below zero, as a form may carry it.
    @Test
    public void readingInsideARangeWithANegativeMinimumIsNoFault() {
        vehicle("V1", "Loader", "100");
        form();
        // The range "-10-20" starts with a minus sign, so its minimum is -10 and its maximum 20.
        // With sort order 4 the item becomes row 3.
        item("C4", "Coolant temperature", "4", "-10-20", 4, null);
        NewInspectionActivity activity = startFromHub();
        pickForm(activity, 0);
        next(activity);
        row(activity, 0).findViewById(R.id.status1).performClick();
        row(activity, 1).findViewById(R.id.status11).performClick();
        // -5 lies between -10 and 20, and the fault count of "0" below shows the range was read
        // with its negative minimum.
        enterReading(row(activity, 3), "-5");
        next(activity);

        View summary = step(activity, Step3.class);
        assertEquals("0", ((TextView) summary.findViewById(R.id.tv_fault_count)).getText().toString());
        sign(activity, summary.findViewById(R.id.imgSignature));
        next(activity);
        TestApp.waitFor(() -> latestMessage().equals(context.getString(R.string.inspection_report_generated)));
        // With no faulty items, the repair list is the empty string.
        assertEquals("", new InspectionDB(context).getGoodInspectionList().get(0).getRepair());
    }

    @Test
    public void vehicleIsPickedFromTheListOrByItsBarcode() {
        vehicle("V1", "Loader", "100");
        vehicle("V2", "Crane", "700");
        NewInspectionActivity activity = startFromHub();
        View info = step(activity, Step1.class);
        // With two vehicles on file no vehicle is preselected, unlike the single-vehicle tests
        // where V1 shows at once.
        assertEquals("", ((TextView) info.findViewById(R.id.tv_vehicle_number)).getText().toString());

        info.findViewById(R.id.select_vehicle).performClick();
        Intent pick = shadowOf(activity).peekNextStartedActivity();
        VehicleList list = TestApp.next(activity, VehicleList.class);
        // The list is opened in pick mode, with the extra "select" set to "select".
        assertEquals("select", list.getIntent().getStringExtra("select"));
        ListView vehicles = list.findViewById(R.id.list);
        // The test does not rely on list order; it finds the row that holds V2 and taps that one.
        int crane = ((Amrit_Asset) vehicles.getAdapter().getItem(0)).getAsset_number().equals("V2") ? 0 : 1;
        vehicles.performItemClick(null, crane, crane);
        shadowOf(activity).receiveResult(pick, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        TestApp.idle();
        assertEquals("V2", ((TextView) info.findViewById(R.id.tv_vehicle_number)).getText().toString());
        // Picking V2 shows its stored odometer of 700 as the current meter.
        assertEquals("700", ((TextView) info.findViewById(R.id.tv_current_meter)).getText().toString());

        // A scanned code of V1 selects that vehicle and fills the meter reading field with its
        // odometer of 100.
        info.findViewById(R.id.bar_code).performClick();
        Intent scan = shadowOf(activity).peekNextStartedActivity();
        BarcodeCaptureActivity scanner = TestApp.next(activity, BarcodeCaptureActivity.class);
        ((TextView) scanner.findViewById(R.id.code)).setText("V1");
        scanner.findViewById(R.id.ok).performClick();
        shadowOf(activity).receiveResult(scan, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        TestApp.idle();
        assertEquals("V1", ((TextView) info.findViewById(R.id.tv_vehicle_number)).getText().toString());
        assertEquals("100", ((TextView) info.findViewById(R.id.et_meter_reading)).getText().toString());

        // A code with no matching vehicle shows vehicleNotFound and keeps V1 selected.
        info.findViewById(R.id.bar_code).performClick();
        scan = shadowOf(activity).peekNextStartedActivity();
        scanner = TestApp.next(activity, BarcodeCaptureActivity.class);
        ((TextView) scanner.findViewById(R.id.code)).setText("V9");
        scanner.findViewById(R.id.ok).performClick();
        shadowOf(activity).receiveResult(scan, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        TestApp.idle();
        assertEquals(context.getString(R.string.vehicleNotFound), latestMessage());
        assertEquals("V1", ((TextView) info.findViewById(R.id.tv_vehicle_number)).getText().toString());
    }

    @Test
    public void formComesFromTheInstalledOrTheAssignedTabAndAdminsMayMakeOne() throws Exception {
        Backend.start();
        vehicle("V1", "Loader", "100");
        form();
        new ChecklistDB1(context).insert(new Amrit_Checklist1("F2", "acc-1", "Annual audit"));
        // An assignment on the server of form F9 to vehicle V1; this form is not stored locally.
        serverRow("Amrit_Assign_Form", "{\"id\":\"A1\",\"account_id\":\"acc-1\",\"form_id\":\"F9\",\"form_name\":\"Crane lift check\",\"vehicle_number\":\"V1\"}");
        // The inspection list syncs the forms assigned on the portal.
        MainActivity main = TestApp.start(MainActivity.class);
        main.findViewById(R.id.btn_inspection1).performClick();
        InspectionHome home = TestApp.next(main, InspectionHome.class);
        // Opening the inspection list is what syncs the assigned forms, so the test waits there
        // until AssignFormDB holds V1's assignment.
        home.findViewById(R.id.btn_faulty).performClick();
        TestApp.next(home, InspectionActivity.class);
        TestApp.waitFor(() -> new AssignFormDB(context).getAssignForm("V1").size() == 1);
        home.findViewById(R.id.fab).performClick();
        NewInspectionActivity activity = TestApp.next(home, NewInspectionActivity.class);
        View info = step(activity, Step1.class);

        info.findViewById(R.id.select_form).performClick();
        TestApp.idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView forms = dialog.findViewById(R.id.list);
        layout(forms);
        // The default tab lists the two installed forms, and "Annual audit" comes first.
        assertEquals(2, forms.getAdapter().getItemCount());
        assertEquals("Annual audit", ((TextView) forms.getChildAt(0).findViewById(R.id.tv2)).getText().toString());
        ((TabLayout) dialog.findViewById(R.id.tabs)).getTabAt(1).select();
        TestApp.idle();
        layout(forms);
        assertEquals(1, forms.getAdapter().getItemCount());
        forms.getChildAt(0).performClick();
        TestApp.idle();
        assertEquals("Crane lift check", ((TextView) info.findViewById(R.id.tv_inspection_form)).getText().toString());
        // Picking a form also stores its id under last_checklist in the shared values.
        assertEquals("F9", new com.sylanex.ifactory.util.SharedValue(context).getValue("last_checklist", null));

        info.findViewById(R.id.select_form).performClick();
        TestApp.idle();
        // The neutral button of the picker opens ChecklistHome, where a form can be made.
        press(AlertDialog.BUTTON_NEUTRAL);
        assertEquals(ChecklistHome.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // Once the user's role is changed to employee, the picker hides that neutral button.
        TestApp.admin().setValue("admin", "employee");
        info.findViewById(R.id.select_form).performClick();
        TestApp.idle();
        assertEquals(View.GONE, ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEUTRAL).getVisibility());
    }

    @Test
    public void gpsVehicleNeedsCoordinatesInsideItsSiteRange() throws Exception {
        Backend.start();
        Amrit_Asset gps = vehicle("V1", "Loader", "100");
        gps.setGps_inspection_flag("1");
        gps.setSection_id("SEC1");
        new VehicleDB(context).updateOnly(new VehicleDB(context).getVehicleDataModelByNumber("V1"));
        // The stored row is reloaded, given the GPS flag and section SEC1, and written back with
        // updateOnly.
        Amrit_Asset stored = new VehicleDB(context).getVehicleDataModelByNumber("V1");
        stored.setGps_inspection_flag("1");
        stored.setSection_id("SEC1");
        new VehicleDB(context).updateOnly(stored);
        form();
        // Site SEC1 with its center coordinates and a range of 200, stored on the server for the
        // sync to pull.
        serverRow("Amrit_Section", "{\"id\":\"X1\",\"account_id\":\"acc-1\",\"section_id\":\"SEC1\",\"section_name\":\"Quarry\",\"lat_long\":\"12.97160,77.59460\",\"gps_inspection_range\":\"200\"}");
        MainActivity main = TestApp.start(MainActivity.class);
        TestApp.waitFor(() -> new com.sylanex.ifactory.database.SectionDB(context).getSection("SEC1").size() == 1);
        main.findViewById(R.id.btn_inspection1).performClick();
        InspectionHome home = TestApp.next(main, InspectionHome.class);
        home.findViewById(R.id.fab).performClick();
        NewInspectionActivity activity = TestApp.next(home, NewInspectionActivity.class);
        View info = step(activity, Step1.class);
        // A GPS vehicle makes Step1 show the location block.
        assertEquals(View.VISIBLE, info.findViewById(R.id.location_layout).getVisibility());
        pickForm(activity, 0);
        next(activity);
        // Moving on before any fix has been taken is refused with get_coordinates.
        assertEquals(context.getString(R.string.get_coordinates), latestMessage());

        LocationManager locations = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, location(12.99, 77.62));
        info.findViewById(R.id.get_location).performClick();
        TestApp.idle();
        // The fix is shown as latitude and longitude with five decimals each.
        assertEquals("12.99000,77.62000", ((TextView) info.findViewById(R.id.tv1)).getText().toString());
        next(activity);
        // The point 12.99,77.62 lies about 3.4 km from the site center, and the step refuses it as
        // out of range.
        assertEquals(context.getString(R.string.you_are_not_in_range_of_vehicle), latestMessage());

        // This fix is about 15 m from the center 12.97160,77.59460, and the step accepts it.
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, location(12.9717, 77.5947));
        info.findViewById(R.id.get_location).performClick();
        TestApp.idle();
        next(activity);
        // Both the vehicle row and the draft keep the accepted coordinates in five-decimal form.
        TestApp.waitFor(() -> "12.97170,77.59470".equals(new VehicleDB(context).getVehicleDataModelByNumber("V1").getLat_long()));
        assertEquals("12.97170,77.59470", new DraftDB(context).getDraftByInspectionID(Step1.INSPECTION_ID).get(0).getLat_long());
    }

    @Test
    public void gpsVehicleWithoutASiteTakesTheFixAsItIs() {
        // The GPS flag is set but no section is given, so there is no site center to measure
        // against.
        vehicle("V1", "Loader", "100");
        Amrit_Asset stored = new VehicleDB(context).getVehicleDataModelByNumber("V1");
        stored.setGps_inspection_flag("1");
        new VehicleDB(context).updateOnly(stored);
        form();
        NewInspectionActivity activity = startFromHub();
        View info = step(activity, Step1.class);
        pickForm(activity, 0);
        LocationManager locations = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, location(12.99, 77.62));
        info.findViewById(R.id.get_location).performClick();
        TestApp.idle();
        assertEquals("12.99000,77.62000", ((TextView) info.findViewById(R.id.tv1)).getText().toString());
        next(activity);
        // With no site, the step accepts the fix as given and stores it in the draft.
        assertEquals("12.99000,77.62000", new DraftDB(context).getDraftByInspectionID(Step1.INSPECTION_ID).get(0).getLat_long());
    }

    /**
     * A GPS-provider fix at the given point, stamped with the current time.
     */
    private static Location location(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    @Test
    public void noteAndPhotosAttachToAFaultyItem() throws Exception {
        vehicle("V1", "Loader", "100");
        form();
        // Lets the photo screen's capture intent resolve to a camera.
        deviceAnswers(MediaStore.ACTION_IMAGE_CAPTURE);
        NewInspectionActivity activity = startFromHub();
        pickForm(activity, 0);
        next(activity);
        // Step1 publishes the current inspection id in a static field; it is copied here for the
        // draft lookup at the end.
        String inspectionId = Step1.INSPECTION_ID;

        row(activity, 0).findViewById(R.id.note).performClick();
        // A note cannot be added before the item has a condition.
        assertEquals(context.getString(R.string.please_select_condition_first), latestMessage());
        row(activity, 0).findViewById(R.id.status3).performClick();
        row(activity, 1).findViewById(R.id.status11).performClick();

        row(activity, 0).findViewById(R.id.note).performClick();
        Intent noteRequest = shadowOf(activity).peekNextStartedActivity();
        Note_Activity note = TestApp.next(activity, Note_Activity.class);
        note.findViewById(R.id.done).performClick();
        // Pressing done with an empty note shows the requiredInput toast and keeps the screen
        // open.
        assertEquals(context.getString(R.string.requiredInput), ShadowToast.getTextOfLatestToast());
        ((TextView) note.findViewById(R.id.et_note)).setText("Oil below the mark");
        note.findViewById(R.id.done).performClick();
        assertTrue(note.isFinishing());
        // Only the note screen's result code is passed back, with no data; the row below shows the
        // note, so it was kept by the note screen itself.
        shadowOf(activity).receiveResult(noteRequest, shadowOf(note).getResultCode(), null);
        TestApp.idle();
        View answered = row(activity, 0);
        assertEquals("Oil below the mark", ((TextView) answered.findViewById(R.id.tv_note)).getText().toString());

        row(activity, 1).findViewById(R.id.camera).performClick();
        // The camera is refused for Horn, which was answered with status11.
        assertEquals("No need to capture image for Good and NA", latestMessage());
        row(activity, 0).findViewById(R.id.camera).performClick();
        Intent photosRequest = shadowOf(activity).peekNextStartedActivity();
        Details_Activity photos = TestApp.next(activity, Details_Activity.class);
        // Cam1 opens a choice dialog. Item 0 starts the camera, whose intent is consumed here and
        // answered by capture().
        photos.findViewById(R.id.cam1).performClick();
        TestApp.idle();
        chooseItem(0);
        Intent camera = shadowOf(photos).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        capture(photos, camera, png());
        photos.findViewById(R.id.done).performClick();
        shadowOf(activity).receiveResult(photosRequest, shadowOf(photos).getResultCode(), null);
        TestApp.idle();

        // The draft row for C1 keeps the note, and its first photo path points to a non-empty
        // file.
        InspectionChkModel saved = new DraftDB(context).getInspectionModel(inspectionId, "C1").get(0);
        assertEquals("Oil below the mark", saved.getNote());
        assertTrue(new File(saved.getUrl1()).length() > 0);
        // The row shows the photo card once a photo is attached.
        assertEquals(View.VISIBLE, row(activity, 0).findViewById(R.id.img_view_card1).getVisibility());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aGalleryPhotoWithoutAFilePathIsCopiedAndAttachedToAFaultyItem() throws Exception {
        vehicle("V1", "Loader", "100");
        form();
        NewInspectionActivity activity = startFromHub();
        pickForm(activity, 0);
        next(activity);
        row(activity, 0).findViewById(R.id.status3).performClick();
        row(activity, 0).findViewById(R.id.camera).performClick();
        Details_Activity photos = TestApp.next(activity, Details_Activity.class);
        Uri photo = TestApp.galleryPhoto();
        photos.findViewById(R.id.cam1).performClick();
        TestApp.idle();
        chooseItem(1);
        // The picker's result carries only the content uri, with no file path behind it.
        shadowOf(photos).receiveResult(shadowOf(photos).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(photo));
        photos.findViewById(R.id.done).performClick();

        InspectionChkModel saved = new DraftDB(context).getInspectionModel(Step1.INSPECTION_ID, "C1").get(0);
        // The attached photo's path points to a non-empty file.
        assertTrue(new File(saved.getUrl1()).length() > 0);
    }

    @Test
    public void videoOfAFaultyItemIsUploadedAndLinked() throws Exception {
        Backend.start();
        vehicle("V1", "Loader", "100");
        form();
        deviceAnswers(MediaStore.ACTION_VIDEO_CAPTURE);
        NewInspectionActivity activity = startFromHub();
        pickForm(activity, 0);
        next(activity);
        String inspectionId = Step1.INSPECTION_ID;
        // Status12 makes Horn faulty, so its video button accepts a recording.
        row(activity, 1).findViewById(R.id.status12).performClick();

        row(activity, 1).findViewById(R.id.video).performClick();
        Intent videoRequest = shadowOf(activity).peekNextStartedActivity();
        Video_Activity video = TestApp.next(activity, Video_Activity.class);
        video.findViewById(R.id.image1).performClick();
        TestApp.idle();
        chooseItem(0);
        Intent recorder = shadowOf(video).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, recorder.getAction());
        byte[] clip = "horn video".getBytes(StandardCharsets.UTF_8);
        capture(video, recorder, clip);
        video.findViewById(R.id.done).performClick();
        // Done uploads the clip before the screen finishes, so the test waits for it to finish.
        TestApp.waitFor(() -> video.isFinishing());
        shadowOf(activity).receiveResult(videoRequest, shadowOf(video).getResultCode(), null);
        TestApp.idle();

        InspectionChkModel saved = new DraftDB(context).getInspectionModel(inspectionId, "C2").get(0);
        // The blob path is the backend's upload link, named after the account, and Backend.file
        // resolves it to the same bytes.
        assertTrue(saved.getBlob_path().startsWith("https://ifactory.example/upload/video/acc-1/acc-1_"));
        assertArrayEquals(clip, Backend.file(saved.getBlob_path()));
        // The local copy of the video holds the recorded bytes as well.
        assertArrayEquals(clip, Files.readAllBytes(new File(saved.getVideo_url()).toPath()));
    }

    @Test
    public void draftIsListedResumedAndDeleted() {
        vehicle("V1", "Loader", "100");
        form();
        NewInspectionActivity activity = startFromHub();
        pickForm(activity, 0);
        ((TextView) step(activity, Step1.class).findViewById(R.id.et_Location)).setText("Yard 4");
        next(activity);
        row(activity, 0).findViewById(R.id.status3).performClick();
        // Finishing mid-inspection leaves the draft behind.
        activity.finish();

        MainActivity main = TestApp.start(MainActivity.class);
        main.findViewById(R.id.btn_inspection1).performClick();
        InspectionHome home = TestApp.next(main, InspectionHome.class);
        home.findViewById(R.id.btn_draft).performClick();
        DraftDashboard drafts = TestApp.next(home, DraftDashboard.class);
        ListView list = drafts.findViewById(R.id.draft_list);
        assertEquals(1, list.getAdapter().getCount());
        // Each draft row shows the vehicle number and name, then the form name on the next line.
        assertTrue(list.getAdapter().getItem(0).toString().contains("V1 - Loader\nDaily check"));

        list.performItemClick(null, 0, 0);
        NewInspectionActivity resumed = TestApp.next(drafts, NewInspectionActivity.class);
        View info = step(resumed, Step1.class);
        assertEquals("Daily check", ((TextView) info.findViewById(R.id.tv_inspection_form)).getText().toString());
        assertEquals("Yard 4", ((TextView) info.findViewById(R.id.et_Location)).getText().toString());
        // A resumed draft keeps its vehicle, so the vehicle picker is hidden.
        assertEquals(View.GONE, info.findViewById(R.id.select_vehicle).getVisibility());
        next(resumed);
        // The Oil level answer given before finishing is restored as the checked status3 button.
        assertTrue(((com.google.android.material.button.MaterialButton) row(resumed, 0).findViewById(R.id.status3)).isChecked());
        // Resuming reuses the existing draft instead of adding a second one.
        assertEquals(1, new DraftDB(context).getDraftInspectionAll().size());

        View item = new View(drafts);
        // The long-click listener is called directly with a throwaway view, then its confirmation
        // is accepted, which empties both the list and the draft table.
        list.getOnItemLongClickListener().onItemLongClick(list, item, 0, 0);
        TestApp.idle();
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals(0, list.getAdapter().getCount());
        assertTrue(new DraftDB(context).getDraftInspectionAll().isEmpty());
    }

    @Test
    public void scheduleNotificationOpensTheInspectionWithFormAndVehicleFixed() {
        vehicle("V1", "Loader", "100");
        vehicle("V2", "Crane", "700");
        form();
        MyReceiver receiver = new MyReceiver();
        receiver.onReceive(context, new Intent());
        // Posts an inspection notification for vehicle V2 and form F1.
        receiver.sendNotificationInspection("Crane", "V2", "F1", "S7", 1, "1", "", "");
        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The tap intent is the one saved in the notification's content PendingIntent.
        Intent tap = shadowOf(shadowOf(notifications).getAllNotifications().get(0).contentIntent).getSavedIntent();

        NewInspectionActivity activity = TestApp.start(NewInspectionActivity.class, tap);
        View info = step(activity, Step1.class);
        assertEquals("Daily check", ((TextView) info.findViewById(R.id.tv_inspection_form)).getText().toString());
        assertEquals("V2", ((TextView) info.findViewById(R.id.tv_vehicle_number)).getText().toString());
        // A notification-launched inspection keeps its form and vehicle fixed, so the form picker
        // and the barcode button are hidden.
        assertEquals(View.GONE, info.findViewById(R.id.select_form).getVisibility());
        assertEquals(View.GONE, info.findViewById(R.id.bar_code).getVisibility());
        ((TextView) info.findViewById(R.id.et_meter_reading)).setText("710");
        // A reading of 710 is above V2's stored 700, so the step moves on.
        next(activity);
        // The draft created from the notification carries form F1 and vehicle V2.
        assertEquals("F1", new DraftDB(context).getDraftInspectionAll().get(0).getChecklist_id());
        assertEquals("V2", new DraftDB(context).getDraftInspectionAll().get(0).getVehicle_number());
    }
}
