/*
 * Robolectric tests of weekly daily-check sheets against the local Backend, each under its own
 * account. setUp seeds vehicle V1 with a stored reading of 100 km, and form F1 with area S1 and
 * two ordered items. It also marks the network as connected Wi-Fi and clears the static
 * FragmentRunning.group_id, which otherwise carries over from earlier tests. The helpers walk
 * StartDailyInspectionActivity's three steps, lay out DailyHome's Running and Submitted lists and
 * fire row popup actions. The tests then check what DailyDB stores, the PDF text, the uploaded
 * blob and the mail the backend receives. The layout and sign helpers are shared with
 * NewInspectionJobsTest.
 */
package com.sylanex.ifactory.daily_inspection;

import static com.sylanex.ifactory.inspection.NewInspectionJobsTest.layout;
import static com.sylanex.ifactory.inspection.NewInspectionJobsTest.sign;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.gson.JsonObject;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;
import com.stepstone.stepper.StepperLayout;
import com.sylanex.ifactory.R;
import com.sylanex.ifactory.TestApp;
import com.sylanex.ifactory.database.ChecklistDB1;
import com.sylanex.ifactory.database.ChecklistDB2;
import com.sylanex.ifactory.database.ChecklistDB3;
import com.sylanex.ifactory.database.DailyDB;
import com.sylanex.ifactory.database.VehicleDB;
import com.sylanex.ifactory.inspection_form.Amrit_Checklist1;
import com.sylanex.ifactory.inspection_form.Amrit_Checklist2;
import com.sylanex.ifactory.inspection_form.Amrit_Checklist3;
import com.sylanex.ifactory.util.SharedValue;
import com.sylanex.ifactory.vehicle.Amrit_Asset;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import backend.Backend;

// The weekly daily-check sheets: DailyHome's Running and Submitted tabs, the three-step daily
// inspection, the final signed report and the sheet actions. Nothing in the app starts DailyHome;
// it is opened as its manifest entry allows.
@RunWith(RobolectricTestRunner.class)
public class DailyInspectionJobsTest {

    /**
     * Application context from TestApp.app, used for databases, string resources and the system
     * connectivity service.
     */
    private Context context;
    // Each test signs in to its own account, so rows an earlier test is still sending never reach it.
    private final String account = "acc-" + System.nanoTime();

    @Before
    public void setUp() {
        Backend.start();
        TestApp.settle();
        Backend.reset();
        context = TestApp.app();
        // The account id, the email and the userID all take the unique account string, so stored
        // and listed sheets are scoped to this test.
        SharedValue shared = TestApp.admin();
        shared.setValue("department", "Default");
        shared.setValue("account_id", account);
        shared.setValue("userEmail", account);
        shared.setValue("userID", account);
        // Gives the app an external storage directory under the shadow environment.
        ShadowEnvironment.addExternalDir("sdcard");
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Reports an active connected Wi-Fi network; the offline-numbering test later replaces it
        // with null.
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // group_id is static, so it would keep whatever an earlier test set, such as the "F1" that
        // sheetWithAnEmptyLastNote sets.
        FragmentRunning.group_id = "";
        Amrit_Asset vehicle = new Amrit_Asset();
        vehicle.setAccount_id(account);
        vehicle.setAsset_number("V1");
        vehicle.setAsset_name("Loader");
        // A stored reading of 100 is why a reading of 90 is refused later and 120 is accepted.
        vehicle.setOdometer("100");
        vehicle.setOdometer_unit("km");
        vehicle.setCreated_date("01-Jan-2024 09:00 AM");
        new VehicleDB(context).insert(vehicle);
        new ChecklistDB1(context).insert(new Amrit_Checklist1("F1", account, "Pre-start check"));
        Amrit_Checklist2 area = new Amrit_Checklist2();
        area.setmId("S1");
        area.setAccount_id(account);
        area.setGroup_id("F1");
        area.setSub_group("Engine");
        new ChecklistDB2(context).insert(area);
        // Oil level comes first and Coolant second; the tests treat row 0 as Oil level, which the
        // mailed item name confirms.
        item("C1", "Oil level", 1);
        item("C2", "Coolant", 2);
    }

    /**
     * Adds a checklist item under form F1 and area S1 for this account, with the given sort order.
     */
    private void item(String id, String name, int order) {
        Amrit_Checklist3 item = new Amrit_Checklist3(id, name, "F1", "S1", account);
        item.setSort_order(order);
        new ChecklistDB3(context).insert(item);
    }

    private static String today() {
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting one gives "0" for
        // Sunday up to "6" for Saturday; on a Wednesday, for example, 4 - 1 gives "3".
        return "" + (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1);
    }

    /**
     * Returns the root view of the first attached fragment of the given type, and fails with that
     * type's name if none is attached yet.
     */
    private static View step(FragmentActivity activity, Class<? extends Fragment> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return fragment.getView();
            }
        }
        throw new AssertionError(type.getName());
    }

    private static void next(Activity activity) {
        StepperLayout stepper = activity.findViewById(R.id.stepperLayout);
        ((ViewGroup) stepper.getChildAt(2)).getChildAt(2).performClick();
        TestApp.idle();
    }

    private static String latestMessage() {
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        // Returns "" when the latest dialog has no standard message view, such as a list dialog,
        // so waitFor can keep polling instead of throwing.
        return message == null ? "" : message.getText().toString();
    }

    private static void press(int button) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Dialogs here may be either androidx or framework AlertDialogs; both use the same
        // DialogInterface button constants, so one int works for either.
        if (dialog instanceof AlertDialog) {
            ((AlertDialog) dialog).getButton(button).performClick();
        } else {
            ((android.app.AlertDialog) dialog).getButton(button).performClick();
        }
        TestApp.idle();
    }

    private static View row(StartDailyInspectionActivity activity, int position) {
        ExpandableListView list = step(activity, Step2.class).findViewById(R.id.expandableListView);
        // Asks the adapter for group 0's child at that position instead of reading on-screen rows,
        // so the list needs no layout pass.
        return list.getExpandableListAdapter().getChildView(0, position, false, null, list);
    }

    private static RecyclerView sheets(DailyHome home, Class<? extends Fragment> tab) {
        if (tab == FragmentSubmitted.class) {
            ((ViewPager2) home.findViewById(R.id.viewpager)).setCurrentItem(1, false);
            TestApp.idle();
            layout(home.getWindow().getDecorView());
            TestApp.idle();
        }
        RecyclerView list = step(home, tab).findViewById(R.id.recyclerView);
        // Laying out the list is what makes getChildAt return rows for reports and choose.
        layout(list);
        return list;
    }

    private static List<String> reports(RecyclerView list) {
        List<String> reports = new ArrayList<>();
        // Reads report numbers in child order, which covers only rows bound by the last layout.
        for (int i = 0; i < list.getChildCount(); i++) {
            reports.add(((TextView) list.getChildAt(i).findViewById(R.id.tv_report_number)).getText().toString());
        }
        return reports;
    }

    private static void choose(RecyclerView list, int position, int item) {
        // Opens the row's popup and calls its listener directly with the item. Across the tests,
        // item1 leads to final submission, item2 opens the PDF, item3 uploads and item4 deletes.
        list.getChildAt(position).findViewById(R.id.action).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
        TestApp.idle();
    }

    // Today's daily inspection of V1 on a new sheet, from DailyHome's button to the saved report.
    private HVI_DailyInspection newSheet(DailyHome home) {
        home.findViewById(R.id.fab).performClick();
        StartDailyInspectionActivity activity = TestApp.next(home, StartDailyInspectionActivity.class);
        View info = step(activity, Step1.class);
        info.findViewById(R.id.select_form).performClick();
        TestApp.idle();
        RecyclerView forms = ShadowDialog.getLatestDialog().findViewById(R.id.list);
        layout(forms);
        forms.getChildAt(0).performClick();
        TestApp.idle();
        ((TextView) info.findViewById(R.id.et_Inspector)).setText("Alex Admin");
        ((TextView) info.findViewById(R.id.et_meter_reading)).setText("120");
        next(activity);
        // Oil level gets status2 and Coolant gets status1, so only Oil level is listed among the
        // faults.
        row(activity, 0).findViewById(R.id.status2).performClick();
        row(activity, 1).findViewById(R.id.status1).performClick();
        next(activity);
        View readings = step(activity, Step3.class);
        ((TextView) readings.findViewById(R.id.et1)).setText("2");
        ((TextView) readings.findViewById(R.id.et_note)).setText("Pump leaks");
        next(activity);
        // Waits for the generated-report message; the negative button then closes the flow.
        TestApp.waitFor(() -> latestMessage().equals(context.getString(R.string.inspection_report_generated)));
        press(AlertDialog.BUTTON_NEGATIVE);
        // Index 0 is the new sheet because every caller runs this while it is the account's only
        // running sheet.
        return new DailyDB(context).getdailyRunningReport().get(0);
    }

    @Test
    public void aNewSheetIsSavedAsAPdfUploadedAndItsFaultsMailed() throws Exception {
        DailyHome home = TestApp.start(DailyHome.class);
        home.findViewById(R.id.fab).performClick();
        StartDailyInspectionActivity activity = TestApp.next(home, StartDailyInspectionActivity.class);
        View info = step(activity, Step1.class);
        // The number appears once fetched; "ifactory1001" is what an account with no earlier
        // sheets gets.
        TestApp.waitFor(() -> ((TextView) info.findViewById(R.id.tv_report_number)).getText().toString().equals("ifactory1001"));
        assertEquals("V1", ((TextView) info.findViewById(R.id.tv_vehicle_number)).getText().toString());
        next(activity);
        // Going forward before a form is picked is refused with the select-form message.
        assertEquals(context.getString(R.string.select_form), latestMessage());
        info.findViewById(R.id.select_form).performClick();
        TestApp.idle();
        RecyclerView forms = ShadowDialog.getLatestDialog().findViewById(R.id.list);
        layout(forms);
        forms.getChildAt(0).performClick();
        TestApp.idle();
        ((TextView) info.findViewById(R.id.et_Inspector)).setText("Alex Admin");
        ((TextView) info.findViewById(R.id.et_meter_reading)).setText("90");
        next(activity);
        // A reading below the stored 100 km is refused, and the later 120 passes.
        assertEquals(context.getString(R.string.meter_reading_less), latestMessage());
        ((TextView) info.findViewById(R.id.et_meter_reading)).setText("120");
        next(activity);

        next(activity);
        // The second step needs at least one item marked before it moves on.
        assertEquals(context.getString(R.string.please_do_atleast_single_inspection), latestMessage());
        row(activity, 0).findViewById(R.id.status2).performClick();
        row(activity, 0).findViewById(R.id.note).performClick();
        // The note request is peeked before TestApp.next consumes it, so its result can be
        // delivered back with receiveResult.
        Intent noteRequest = shadowOf(activity).peekNextStartedActivity();
        Note_Daily_Activity note = TestApp.next(activity, Note_Daily_Activity.class);
        note.findViewById(R.id.done).performClick();
        // Done with an empty note is refused with a required-input toast.
        assertEquals(context.getString(R.string.requiredInput), ShadowToast.getTextOfLatestToast());
        ((TextView) note.findViewById(R.id.et_note)).setText("Below the mark");
        note.findViewById(R.id.done).performClick();
        shadowOf(activity).receiveResult(noteRequest, shadowOf(note).getResultCode(), null);
        TestApp.idle();
        assertEquals("Below the mark", ((TextView) row(activity, 0).findViewById(R.id.tv_note)).getText().toString());
        row(activity, 1).findViewById(R.id.status1).performClick();
        next(activity);

        View readings = step(activity, Step3.class);
        ((TextView) readings.findViewById(R.id.et1)).setText("2");
        ((TextView) readings.findViewById(R.id.et_note)).setText("Pump leaks");
        next(activity);
        TestApp.waitFor(() -> latestMessage().equals(context.getString(R.string.inspection_report_generated)));

        HVI_DailyInspection sheet = new DailyDB(context).getdailyRunningReport().get(0);
        assertEquals("ifactory1001", sheet.getReport_number());
        assertEquals(today(), sheet.getDaily_day());
        assertEquals("F1", sheet.getChecklist_id());
        // Each day field holds values joined by "^": index 1 is the reading with its unit, 3 the
        // step-three note, 4 the inspector and 5 the shift.
        String[] day = dayOf(sheet, today()).split("\\^");
        assertEquals("120 km", day[1]);
        assertEquals("Pump leaks", day[3]);
        assertEquals("Alex Admin", day[4]);
        assertEquals(context.getString(R.string.l1_shift_day), day[5]);
        String text = PdfTextExtractor.getTextFromPage(new PdfReader(sheet.getFile_path()), 1);
        assertTrue(text, text.contains("ifactory1001") && text.contains("Oil level") && text.contains("120 km"));
        // Polls until the blob can be fetched and a mail has arrived, since both happen in the
        // background.
        TestApp.waitFor(() -> stored(sheet.getBlob_path()) != null && !Backend.mails().isEmpty());
        assertArrayEquals(Files.readAllBytes(new File(sheet.getFile_path()).toPath()), stored(sheet.getBlob_path()));
        JsonObject mail = Backend.mails().get(0).getAsJsonObject("params");
        assertEquals("ifactory1001", mail.get("report").getAsString());
        // Only Oil level, marked status2, is mailed, and both lists end with ", "; Coolant, marked
        // status1, is not included.
        assertEquals("Oil level, ", mail.get("item").getAsString());
        assertEquals("Below the mark, ", mail.get("note").getAsString());

        // The negative button closes the flow, and a fresh DailyHome lists the sheet under
        // Running.
        press(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(activity.isFinishing());
        home = TestApp.start(DailyHome.class);
        assertEquals(List.of("ifactory1001"), reports(sheets(home, FragmentRunning.class)));
    }

    @Test
    public void aNewSheetIsSavedWhenTheServerCannotBeReached() {
        // Stopping the server leaves the shadow network connected, so numbering is unchanged and
        // only the upload can't complete; uploaded ends as "0".
        Backend.stop();
        HVI_DailyInspection sheet = newSheet(TestApp.start(DailyHome.class));
        assertEquals("ifactory1001", sheet.getReport_number());
        TestApp.waitFor(() -> "0".equals(new DailyDB(context).getDailyDataByIDModel(sheet.getmId()).getUploaded()));
    }

    @Test
    public void aVehicleWithNoStoredReadingIsInspected() {
        Amrit_Asset vehicle = new VehicleDB(context).getVehicleList().get(0);
        // A blank stored reading means any entered reading passes the lower-bound check, and 120
        // is stored as "120 km".
        vehicle.setOdometer("");
        new VehicleDB(context).updateOnly(vehicle);
        HVI_DailyInspection sheet = newSheet(TestApp.start(DailyHome.class));
        assertEquals("120 km", dayOf(sheet, today()).split("\\^")[1]);
    }

    // A sheet from the server whose last item has no note.
    @Test
    public void theReportOfASheetWhoseLastNoteIsEmptyIsWhole() throws Exception {
        DailyHome home = TestApp.start(DailyHome.class);
        HVI_DailyInspection sheet = sheetWithAnEmptyLastNote();
        sheet.setBlob_name("ifactory900_1");
        // Building the view writes the PDF and sets the sheet's file_path; the page must include
        // Coolant even though its note is empty.
        new DailyReportPDFView(home, sheet, "insert", 1);
        String text = PdfTextExtractor.getTextFromPage(new PdfReader(sheet.getFile_path()), 1);
        assertTrue(text, text.contains("Coolant") && text.contains("Below the mark"));
    }

    // The trial mark is drawn under each page's content.
    private boolean watermarked(String pdf) throws Exception {
        // The page content stream is decoded as ISO-8859-1, so each byte maps to one char, and PDF
        // literal strings appear inside parentheses.
        String page = new String(new PdfReader(pdf).getPageContent(1), StandardCharsets.ISO_8859_1);
        return page.contains("(" + context.getString(R.string.trial_report) + ")");
    }

    private static String dayOf(HVI_DailyInspection sheet, String day) {
        // Maps "1" to "6" to Monday to Saturday; any other value, including "0", reads Sunday.
        switch (day) {
            case "1": return sheet.getMonday();
            case "2": return sheet.getTuesday();
            case "3": return sheet.getWednesday();
            case "4": return sheet.getThursday();
            case "5": return sheet.getFriday();
            case "6": return sheet.getSaturday();
            default: return sheet.getSunday();
        }
    }

    private static byte[] stored(String link) {
        try {
            // Returns null while the blob can't be fetched, so waitFor keeps polling until the
            // upload lands.
            return Backend.file(link);
        } catch (Exception e) {
            return null;
        }
    }

    // A sheet as another device or an earlier week left it.
    private String storedSheet(String report, String vehicle, int daysAgo, String submitted, String uploaded, String file) {
        // The created date is set daysAgo back and written as "dd-MMM-yyyy hh:mm a" in English;
        // daily_day is always "1", and the id that insert returns is the result.
        Calendar created = Calendar.getInstance();
        created.add(Calendar.DAY_OF_YEAR, -daysAgo);
        HVI_DailyInspection sheet = new HVI_DailyInspection();
        sheet.setUser_email(account);
        sheet.setReport_number(report);
        sheet.setVehicle_number(vehicle);
        sheet.setVehicleName("Loader");
        sheet.setVin_number("VIN-" + vehicle);
        sheet.setChecklist_id("F1");
        sheet.setDaily_day("1");
        sheet.setCreated_date(new SimpleDateFormat("dd-MMM-yyyy hh:mm a", Locale.ENGLISH).format(created.getTime()));
        sheet.setSubmited(submitted);
        sheet.setUploaded(uploaded);
        sheet.setFile_path(file);
        return new DailyDB(context).insert(sheet);
    }

    @Test
    public void todaysInspectionContinuesOnARunningSheetOfThisWeek() {
        DailyHome home = TestApp.start(DailyHome.class);
        HVI_DailyInspection sheet = newSheet(home);
        // A sheet created ten days ago shares the Running list with today's sheet.
        storedSheet("ifactory900", "V1", 10, "0", "1", null);
        FragmentRunning.group_id = "";

        home = TestApp.start(DailyHome.class);
        RecyclerView running = sheets(home, FragmentRunning.class);
        // Newest created comes first: today's ifactory1001 is listed before the 10-day-old
        // ifactory900.
        assertEquals(List.of("ifactory1001", "ifactory900"), reports(running));
        running.getChildAt(1).findViewById(R.id.inspection_btn).performClick();
        TestApp.idle();
        // Pressing inspect on the ten-day-old sheet only hides its button and starts no
        // inspection.
        assertEquals(View.GONE, running.getChildAt(1).findViewById(R.id.inspection_btn).getVisibility());

        running.getChildAt(0).findViewById(R.id.inspection_btn).performClick();
        TestApp.idle();
        // Today's sheet already has an entry, so the app asks before reopening it; the positive
        // button continues on the same sheet.
        assertTrue(latestMessage().endsWith(context.getString(R.string.inspection_has_been_done_already)));
        press(android.app.AlertDialog.BUTTON_POSITIVE);
        StartDailyInspectionActivity activity = TestApp.next(home, StartDailyInspectionActivity.class);
        View info = step(activity, Step1.class);
        assertEquals("ifactory1001", ((TextView) info.findViewById(R.id.tv_report_number)).getText().toString());
        assertEquals("Pre-start check", ((TextView) info.findViewById(R.id.tv_inspection_form)).getText().toString());
        // Continuing keeps the sheet's number and form and hides the form picker.
        assertEquals(View.GONE, info.findViewById(R.id.select_form).getVisibility());
        ((TextView) info.findViewById(R.id.et_meter_reading)).setText("130");
        next(activity);
        row(activity, 0).findViewById(R.id.status1).performClick();
        row(activity, 1).findViewById(R.id.status3).performClick();
        next(activity);
        // The third step goes forward with its fields left empty.
        next(activity);
        TestApp.waitFor(() -> latestMessage().equals(context.getString(R.string.inspection_report_generated)));

        // The sheet is saved once its report has reached the server.
        TestApp.waitFor(() -> dayOf(new DailyDB(context).getDailyDataByIDModel(sheet.getmId()), today()).contains("^130 km^"));
        assertEquals(today(), new DailyDB(context).getDailyDataByIDModel(sheet.getmId()).getDaily_day());
        // Still two running sheets, so the day was written into the existing sheet and no new
        // sheet was made.
        assertEquals(2, new DailyDB(context).getdailyRunningReport().size());
    }

    @Test
    public void theFinalReportIsSignedAndCarriesTheTrialMarkUntilThePlanIsActive() throws Exception {
        DailyHome home = TestApp.start(DailyHome.class);
        HVI_DailyInspection sheet = newSheet(home);
        FragmentRunning.group_id = "";

        home = TestApp.start(DailyHome.class);
        choose(sheets(home, FragmentRunning.class), 0, R.id.item1);
        FinalReportSubmit submit = TestApp.next(home, FinalReportSubmit.class);
        submit.findViewById(R.id.submit).performClick();
        // Submitting without a signature is refused with a toast.
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith(context.getString(R.string.signMiss)));
        sign(submit, submit.findViewById(R.id.sign));
        submit.findViewById(R.id.submit).performClick();
        TestApp.waitFor(() -> latestMessage().equals(context.getString(R.string.final_report_submited)));

        HVI_DailyInspection submitted = new DailyDB(context).getDailyDataByIDModel(sheet.getmId());
        assertEquals("1", submitted.getSubmited());
        assertEquals("F1", submitted.getChecklist_id());
        // The status value is not yet "Active" here, so the final PDF carries the trial mark.
        assertTrue(watermarked(submitted.getFile_path()));
        TestApp.waitFor(() -> stored(submitted.getBlob_path()) != null);
        assertArrayEquals(Files.readAllBytes(new File(submitted.getFile_path()).toPath()), stored(submitted.getBlob_path()));
        home = TestApp.start(DailyHome.class);
        // The submitted sheet moves to the Submitted tab and leaves Running empty.
        assertEquals(List.of("ifactory1001"), reports(sheets(home, FragmentSubmitted.class)));
        assertEquals(0, new DailyDB(context).getdailyRunningReport().size());

        // With status "Active", the next final report is drawn without the trial mark.
        new SharedValue(context).setValue("status", "Active");
        home = TestApp.start(DailyHome.class);
        HVI_DailyInspection second = newSheet(home);
        home = TestApp.start(DailyHome.class);
        choose(sheets(home, FragmentRunning.class), 0, R.id.item1);
        submit = TestApp.next(home, FinalReportSubmit.class);
        sign(submit, submit.findViewById(R.id.sign));
        submit.findViewById(R.id.submit).performClick();
        TestApp.waitFor(() -> latestMessage().equals(context.getString(R.string.final_report_submited)));
        assertFalse(watermarked(new DailyDB(context).getDailyDataByIDModel(second.getmId()).getFile_path()));
    }

    // A submitted sheet whose last item has no note.
    @Test
    public void theFinalReportOfASheetWhoseLastNoteIsEmptyIsWhole() throws Exception {
        DailyHome home = TestApp.start(DailyHome.class);
        HVI_DailyInspection sheet = sheetWithAnEmptyLastNote();
        // An "update" build with an 8 by 8 blank bitmap as the signature writes the final PDF,
        // which must still hold the note and the inspector even though the last note is empty.
        new DailyReportPDF(home, sheet, "update", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888), "0", "0", null, null, null, null);
        String text = PdfTextExtractor.getTextFromPage(new PdfReader(sheet.getFile_path()), 1);
        assertTrue(text, text.contains("Below the mark") && text.contains("Alex Admin"));
    }

    @Test
    public void theReportPdfOpensFromTheFileOrTheCloudLink() throws Exception {
        DailyHome home = TestApp.start(DailyHome.class);
        HVI_DailyInspection sheet = newSheet(home);
        storedSheet("ifactory900", "V1", 1, "0", "1", null);

        home = TestApp.start(DailyHome.class);
        RecyclerView running = sheets(home, FragmentRunning.class);
        // While the local file exists, item2 starts an ACTION_VIEW intent for that file.
        choose(running, 0, R.id.item2);
        Intent view = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(new File(sheet.getFile_path()), new File(view.getData().getPath()));

        new File(sheet.getFile_path()).delete();
        // Once the file is deleted, the intent's data is the sheet's blob link.
        choose(running, 0, R.id.item2);
        assertEquals(sheet.getBlob_path(), shadowOf(home).getNextStartedActivity().getDataString());

        // Row 1 is ifactory900, which has neither a file nor a link, so nothing starts and the
        // not-available message shows.
        choose(running, 1, R.id.item2);
        assertNull(shadowOf(home).getNextStartedActivity());
        assertEquals(context.getString(R.string.pdf_not_available), latestMessage());
    }

    @Test
    public void aReportWithNoPdfViewerInstalledSaysItIsNotAvailable() throws Exception {
        File pdf = new File(context.getCacheDir(), "Marine_DailyReport_1.pdf");
        Files.write(pdf.toPath(), "%PDF-1.4 daily".getBytes(StandardCharsets.UTF_8));
        storedSheet("ifactory901", "V1", 1, "0", "1", pdf.getAbsolutePath());
        DailyHome home = TestApp.start(DailyHome.class);
        // checkActivities(true) makes starting an intent that no activity resolves throw; the app
        // then shows the not-available message.
        shadowOf(TestApp.app()).checkActivities(true);
        choose(sheets(home, FragmentRunning.class), 0, R.id.item2);
        assertEquals(context.getString(R.string.pdf_not_available), latestMessage());
    }

    @Test
    public void pendingSheetsUploadFromEitherTab() throws Exception {
        File pdf = new File(context.getCacheDir(), "Marine_DailyReport_1.pdf");
        byte[] content = "%PDF-1.4 daily".getBytes(StandardCharsets.UTF_8);
        Files.write(pdf.toPath(), content);
        // Both sheets point at the same file with uploaded "0"; submitted "0" puts the first under
        // Running and "1" puts the second under Submitted.
        String running = storedSheet("ifactory901", "V1", 1, "0", "0", pdf.getAbsolutePath());
        String submitted = storedSheet("ifactory902", "V1", 2, "1", "0", pdf.getAbsolutePath());

        DailyHome home = TestApp.start(DailyHome.class);
        choose(sheets(home, FragmentRunning.class), 0, R.id.item3);
        // The upload runs in the background, so the test waits for uploaded to turn "1" and then
        // compares the stored bytes.
        TestApp.waitFor(() -> "1".equals(new DailyDB(context).getDailyDataByIDModel(running).getUploaded()));
        assertArrayEquals(content, Backend.file(new DailyDB(context).getDailyDataByIDModel(running).getBlob_path()));

        choose(sheets(home, FragmentSubmitted.class), 0, R.id.item3);
        TestApp.waitFor(() -> "1".equals(new DailyDB(context).getDailyDataByIDModel(submitted).getUploaded()));
        assertArrayEquals(content, Backend.file(new DailyDB(context).getDailyDataByIDModel(submitted).getBlob_path()));
    }

    // The user leaves the list while the upload is on its way.
    @Test
    public void anUploadEndingAfterItsListClosedIsStillRecorded() throws Exception {
        File pdf = new File(context.getCacheDir(), "Marine_DailyReport_1.pdf");
        Files.write(pdf.toPath(), "%PDF-1.4 daily".getBytes(StandardCharsets.UTF_8));
        String running = storedSheet("ifactory901", "V1", 1, "0", "0", pdf.getAbsolutePath());
        String submitted = storedSheet("ifactory902", "V1", 2, "1", "0", pdf.getAbsolutePath());
        // Each tab's upload starts and its home is destroyed before any reply, and both sheets
        // must still end as uploaded.
        uploadAndClose(FragmentRunning.class);
        uploadAndClose(FragmentSubmitted.class);
        TestApp.waitFor(() -> "1".equals(new DailyDB(context).getDailyDataByIDModel(running).getUploaded())
                && "1".equals(new DailyDB(context).getDailyDataByIDModel(submitted).getUploaded()));
    }

    // The menu item is tapped without running the main looper, so the reply can only come after the close.
    private static void uploadAndClose(Class<? extends Fragment> tab) {
        // setup runs the activity to resumed; destroying it right after the direct listener call
        // closes the list while the upload is pending.
        ActivityController<DailyHome> home = Robolectric.buildActivity(DailyHome.class).setup();
        sheets(home.get(), tab).getChildAt(0).findViewById(R.id.action).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.item3));
        home.pause().stop().destroy();
    }

    @Test
    public void sheetsAreSearchedSortedAndDeletedButNotByEmployees() {
        storedSheet("ifactory10", "V2", 1, "0", "1", null);
        storedSheet("ifactory9", "V1", 2, "0", "1", null);
        storedSheet("ifactory11", "V3", 3, "0", "1", null);
        DailyHome home = TestApp.start(DailyHome.class);
        RecyclerView running = sheets(home, FragmentRunning.class);
        // By default the list runs newest created first: one, two, then three days old.
        assertEquals(List.of("ifactory10", "ifactory9", "ifactory11"), reports(running));

        ((TextView) home.findViewById(R.id.search)).setText("V1");
        TestApp.idle();
        assertEquals(List.of("ifactory9"), reports(sheets(home, FragmentRunning.class)));
        ((TextView) home.findViewById(R.id.search)).setText("");
        TestApp.idle();
        home.findViewById(R.id.imgSort).performClick();
        TestApp.idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        TestApp.idle();
        running = sheets(home, FragmentRunning.class);
        assertEquals(List.of("ifactory9", "ifactory10", "ifactory11"), reports(running));

        choose(running, 0, R.id.item4);
        // Delete asks for confirmation; after the positive button the row is gone and DailyDB
        // holds two running sheets.
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals(List.of("ifactory10", "ifactory11"), reports(sheets(home, FragmentRunning.class)));
        assertEquals(2, new DailyDB(context).getdailyRunningReport().size());

        // An "employee" value in admin hides the delete item in the popup.
        new SharedValue(context).setValue("admin", "employee");
        sheets(home, FragmentRunning.class).getChildAt(0).findViewById(R.id.action).performClick();
        assertFalse(ShadowPopupMenu.getLatestPopupMenu().getMenu().findItem(R.id.item4).isVisible());
    }

    @Test
    public void aRecreatedHomeStillSearchesItsSheets() {
        storedSheet("ifactory10", "V2", 1, "0", "1", null);
        storedSheet("ifactory9", "V1", 2, "0", "1", null);
        // recreate rebuilds the activity, and the search box of the new instance must still filter
        // the list.
        DailyHome home = Robolectric.buildActivity(DailyHome.class).setup().recreate().get();
        TestApp.idle();
        ((TextView) home.findViewById(R.id.search)).setText("V1");
        TestApp.idle();
        assertEquals(List.of("ifactory9"), reports(sheets(home, FragmentRunning.class)));
    }

    @Test
    public void anOfflineSheetIsNumberedAfterTheStoredSheets() {
        storedSheet("ifactory1001", "V1", 10, "1", "1", null);
        storedSheet("ifactory1002", "V1", 9, "1", "1", null);
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the next number is one past the highest stored one (1002 to
        // 1003), plus the offline suffix.
        shadowOf(manager).setActiveNetworkInfo(null);
        DailyHome home = TestApp.start(DailyHome.class);
        home.findViewById(R.id.fab).performClick();
        StartDailyInspectionActivity activity = TestApp.next(home, StartDailyInspectionActivity.class);
        TextView number = step(activity, Step1.class).findViewById(R.id.tv_report_number);
        assertEquals("ifactory1003-" + context.getString(R.string.offline), number.getText().toString());
    }

    private HVI_DailyInspection sheetWithAnEmptyLastNote() {
        // Sets the static group_id to F1, the form these items come from; setUp clears it again
        // for the next test.
        FragmentRunning.group_id = "F1";
        HVI_DailyInspection sheet = new HVI_DailyInspection();
        sheet.setUser_email(account);
        sheet.setReport_number("ifactory900");
        sheet.setVehicle_number("V1");
        sheet.setDaily_day("1");
        // Each list starts with "^", so a split gives an empty first entry and then one entry per
        // item. Note1 ends in "^", leaving Coolant's note empty. The sheet is never inserted into
        // DailyDB.
        sheet.setChecklist1("^Oil level^Coolant");
        sheet.setStatus1("^2^1");
        sheet.setNote1("^Below the mark^");
        sheet.setAdded1("^ ^ ");
        sheet.setMonday("01-Jan-2024 09:00 AM^120 km^2 km^ ^Alex Admin^Day^0 km^0 km");
        return sheet;
    }
}
