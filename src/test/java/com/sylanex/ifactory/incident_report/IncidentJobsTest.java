/*
 * Robolectric tests that drive the incident-report screens end to end against an in-process
 * Backend, then check the local database, the generated PDF's text, the files the backend stored
 * and the mails it sent. Before each test the setup clears FileProvider's static cache, starts and
 * resets the backend, signs in an admin and stores one vehicle asset; after each test the backend
 * is stopped. The helpers open the report list from the main screen, find wizard steps and stepper
 * buttons, walk all three steps and fake a camera capture. Other helpers seed incident rows
 * directly and work a row's context menu. The tests use those helpers to cover creation, creation
 * from an observation, gallery photos, list sorting, search, viewing, upload and delete.
 */
package com.sylanex.ifactory.incident_report;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.google.gson.JsonObject;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;
import com.google.android.material.textfield.TextInputLayout;
import com.sylanex.ifactory.MainActivity;
import com.sylanex.ifactory.R;
import com.sylanex.ifactory.TestApp;
import com.sylanex.ifactory.database.AzureClient;
import com.sylanex.ifactory.database.IncidentReportDB;
import com.sylanex.ifactory.database.NotificationDB;
import com.sylanex.ifactory.database.ObservationDB;
import com.sylanex.ifactory.database.TeamDB;
import com.sylanex.ifactory.database.VehicleDB;
import com.sylanex.ifactory.ehs.Amrit_Observation;
import com.sylanex.ifactory.incident_report.create_acidental_report.CreateAcidentalActivity;
import com.sylanex.ifactory.incident_report.create_acidental_report.Step1;
import com.sylanex.ifactory.incident_report.create_acidental_report.Step2;
import com.sylanex.ifactory.incident_report.create_acidental_report.Step3;
import com.sylanex.ifactory.team_managemant.Amrit_Team;
import com.sylanex.ifactory.util.SharedValue;
import com.sylanex.ifactory.vehicle.Amrit_Asset;
import com.sylanex.ifactory.vehicle.VehicleList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import backend.Backend;

// Incident reports: the three-step report with its PDF, e-mail alerts and upload, and the list
// where reports are found, viewed, uploaded again and deleted.
@RunWith(RobolectricTestRunner.class)
public class IncidentJobsTest {

    /**
     * Runs before every test, in a fixed order: the cache is cleared before anything can create a
     * FileProvider URI, and the backend is up before the admin signs in or any database write
     * happens.
     */
    @Before
    public void signIn() throws Exception {
        // FileProvider keeps the folders of the first test's app in a static cache.
        java.lang.reflect.Field cache = FileProvider.class.getDeclaredField("sCache");
        // The field is private, so it must be made accessible, and it is static, so it is read
        // with a null receiver.
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();
        Backend.start();
        Backend.reset();
        TestApp.admin();
        Amrit_Asset asset = new Amrit_Asset();
        asset.setAccount_id("acc-1");
        asset.setAsset_number("EX-7");
        asset.setAsset_name("Excavator");
        asset.setCategory("Construction");
        asset.setAsset_code("VIN77");
        asset.setOperator("Olga Operator");
        asset.setCreated_date("01-Mar-2024 09:00 AM");
        // Later checks depend on this asset: the picker's first row is this asset, its operator
        // fills step one, its code must appear in the PDF, and the notification lookup is keyed by
        // its number "EX-7".
        new VehicleDB(TestApp.app()).insert(asset);
    }

    /**
     * Pairs with Backend.start in signIn so that each test starts its own backend.
     */
    @After
    public void stopBackend() {
        Backend.stop();
    }

    /**
     * Opens the main screen, taps the EHS entry and returns the report list activity that the tap
     * started.
     */
    private AcidentalReport list() {
        MainActivity main = TestApp.start(MainActivity.class);
        main.findViewById(R.id.btn_ehs2).performClick();
        return TestApp.next(main, AcidentalReport.class);
    }

    /**
     * Scans the wizard's added fragments and returns the first one of the requested type. It
     * throws AssertionError instead of returning null, so a step that is not attached fails the
     * test at once. The wizard must be a CreateAcidentalActivity or the cast fails.
     */
    private static <T extends Fragment> T step(Activity wizard, Class<T> type) {
        for (Fragment f : ((CreateAcidentalActivity) wizard).getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no " + type);
    }

    /**
     * Sets the text directly on the field inside the fragment's view, so the fragment's view must
     * already be created.
     */
    private static void type(Fragment f, int id, String text) {
        ((EditText) f.getView().findViewById(id)).setText(text);
    }

    /**
     * Depth-first search of the view tree for a Button whose text equals the label, ignoring case.
     * It returns the first match in child order, or null if there is none.
     */
    private static Button button(View root, String label) {
        if (root instanceof Button && ((Button) root).getText().toString().equalsIgnoreCase(label)) {
            return (Button) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                Button found = button(((ViewGroup) root).getChildAt(i), label);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Finds the stepper button by the text of the string resource and clicks it, then idles so
     * that validation, toasts, dialogs and fragment changes have run before the caller asserts. An
     * unknown label leaves button() null and the click throws.
     */
    private static void next(Activity wizard, int label) {
        button(wizard.findViewById(R.id.stepperLayout), wizard.getString(label)).performClick();
        TestApp.idle();
    }

    /**
     * Reads the message of the most recent dialog shown anywhere. The dialog must be an AppCompat
     * AlertDialog; the framework AlertDialog used for context menus would fail the cast.
     */
    private static String dialogMessage() {
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        return ((TextView) d.findViewById(android.R.id.message)).getText().toString();
    }

    // The portal's notification settings: this member gets incident mails for every vehicle.
    private static void incidentRecipient(String email) throws Exception {
        Amrit_Team team = new Amrit_Team();
        team.setAccount_id("acc-1");
        team.setName("Hana Safety");
        team.setUser_id("hana01");
        team.setAssign_vehicle("1");
        new TeamDB(TestApp.app()).insert(team);
        JsonObject row = new JsonObject();
        row.addProperty("account_id", "acc-1");
        row.addProperty("team_id", "hana01");
        row.addProperty("notification_email", email);
        row.addProperty("incident_email", "1");
        // Calling get() blocks until the remote insert completes, so the sync below is sure to
        // find the row.
        new AzureClient(TestApp.app()).getAzureClient().getTable("Amrit_Notification").insert(row).get();
        new NotificationDB(TestApp.app()).notificationSync();
        // The sync completes asynchronously, so the test polls until the lookup for the stored
        // asset number returns something.
        TestApp.waitFor(() -> !new NotificationDB(TestApp.app()).getIncidentNotificationEmail("EX-7").isEmpty());
    }

    // Fills the three steps, making the mistakes each step checks for on the way.
    private void fillReport(Activity wizard, boolean pickAsset) throws Exception {
        Step1 one = step(wizard, Step1.class);
        // The incident number is filled in before any input, and it begins with "INC".
        assertTrue(((EditText) one.getView().findViewById(R.id.et1)).getText().toString().startsWith("INC"));
        next(wizard, R.string.next);
        assertNotNull(((TextInputLayout) one.getView().findViewById(R.id.li2)).getError());
        type(one, R.id.et2, "04-Mar-2024");
        type(one, R.id.et3, "10:15 AM");
        ((Spinner) one.getView().findViewById(R.id.sp_location)).setSelection(0);
        next(wizard, R.string.next);
        assertEquals("Select Location", dialogMessage());
        ((Spinner) one.getView().findViewById(R.id.sp_location)).setSelection(3);
        if (pickAsset) {
            one.getView().findViewById(R.id.btnPick).performClick();
            VehicleList picker = TestApp.next(wizard, VehicleList.class);
            ListView assets = picker.findViewById(R.id.list);
            // Selecting row 0 picks the only asset signIn stored, and step one then shows that
            // asset's operator.
            assets.performItemClick(assets.getAdapter().getView(0, null, assets), 0, 0);
            TestApp.back(wizard, picker);
            assertEquals("Olga Operator", ((EditText) one.getView().findViewById(R.id.et8)).getText().toString());
        }
        next(wizard, R.string.next);
        // The toast appears when no incident-type box is ticked; ticking two boxes lets step one
        // pass.
        assertEquals(wizard.getString(R.string.check_one_or_more_incident_type), ShadowToast.getTextOfLatestToast());
        ((CheckBox) one.getView().findViewById(R.id.cb2)).setChecked(true);
        ((CheckBox) one.getView().findViewById(R.id.cb5)).setChecked(true);
        next(wizard, R.string.next);

        Step2 two = step(wizard, Step2.class);
        // Step two only becomes visible once step one has passed.
        assertTrue(two.isVisible());
        next(wizard, R.string.next);
        assertNotNull(((TextInputLayout) two.getView().findViewById(R.id.li1)).getError());
        type(two, R.id.et1, "Loading bay 2");
        ((Spinner) two.getView().findViewById(R.id.spinner1)).setSelection(2);
        // Attaches one photo to the first slot through the fake camera.
        takePhoto(wizard, two);
        next(wizard, R.string.next);

        Step3 three = step(wizard, Step3.class);
        // The reporter name is filled in from the signed-in admin; blanking it blocks generation
        // with a toast.
        assertEquals("Alex Admin", ((EditText) three.getView().findViewById(R.id.et4)).getText().toString());
        type(three, R.id.et4, "");
        next(wizard, R.string.generate);
        assertEquals(wizard.getString(R.string.reporter_name_missing), ShadowToast.getTextOfLatestToast());
        type(three, R.id.et4, "Alex Admin");
        type(three, R.id.et1, "Bucket struck the loading bay door");
        next(wizard, R.string.generate);
    }

    // The device's camera app writes its photo where the step asked.
    private void takePhoto(Activity wizard, Step2 two) throws Exception {
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "com.example.camera.Capture";
        shadowOf(wizard.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        two.getView().findViewById(R.id.cam1).performClick();
        TestApp.idle();
        ListView choices = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        choices.performItemClick(choices.getAdapter().getView(0, null, choices), 0, 0);
        TestApp.idle();
        Intent capture = shadowOf(wizard).getNextStartedActivity();
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Maps the provider path onto the files directory by dropping the "/files/" prefix. For
        // example, a URI path "/files/a.jpg" becomes filesDir/a.jpg, so the URI path must start
        // with that prefix.
        File photo = new File(wizard.getFilesDir(), output.getPath().substring("/files/".length()));
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        shadowOf(wizard).receiveResult(capture, Activity.RESULT_OK, null);
        TestApp.idle();
    }

    /**
     * Turns IOException into AssertionError so the call can be used inside a waitFor lambda, which
     * cannot throw checked exceptions. The wait treats a null result as not stored yet.
     */
    private static byte[] stored(String link) {
        try {
            return Backend.file(link);
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Fails unless the local table holds exactly one incident, and returns that incident.
     */
    private static Amrit_Incident onlyIncident() {
        List<Amrit_Incident> all = new IncidentReportDB(TestApp.app()).getIncidentalList();
        assertEquals(1, all.size());
        return all.get(0);
    }

    /**
     * The recipient and the report footer are set before the list opens, so that generation finds
     * them both.
     */
    @Test
    public void anIncidentIsReportedAsAPdfThatIsMailedUploadedAndListed() throws Exception {
        incidentRecipient("hana@plant.example");
        // As the settings sync leaves the report footer.
        new SharedValue(TestApp.app()).setValue("leftFooter", "North Plant Ltd");
        AcidentalReport list = list();
        // The empty-state view shows because signIn stored no incidents.
        assertEquals(View.VISIBLE, list.findViewById(R.id.empty_viewinspection).getVisibility());
        list.findViewById(R.id.fab).performClick();
        CreateAcidentalActivity wizard = TestApp.next(list, CreateAcidentalActivity.class);
        // Taken right after the wizard opens, so it is the wizard's start intent. It is used later
        // to hand the list the wizard's result.
        Intent wizardIntent = TestApp.started;
        fillReport(wizard, true);

        // Generation is asynchronous, so the test waits for the success dialog before it reads the
        // saved row.
        TestApp.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && dialogMessage().equals(wizard.getString(R.string.incident_report_generated)));
        Amrit_Incident saved = onlyIncident();
        assertEquals("EX-7", saved.getAsset_number());
        assertEquals("Excavator", saved.getAsset_name());
        assertEquals("Workshop", saved.getLocation());
        assertEquals("Alex Admin", saved.getReported_by());
        byte[] pdf = Files.readAllBytes(new File(saved.getFile_path()).toPath());
        // Page one of the saved PDF must contain the incident number, the asset code from signIn
        // and the location text typed in step two.
        String text = PdfTextExtractor.getTextFromPage(new PdfReader(pdf), 1);
        assertTrue(text, text.contains(saved.getIncident_number()) && text.contains("VIN77") && text.contains("Loading bay 2"));
        assertTrue(text, text.contains("North Plant Ltd"));

        // The upload and the mail happen after the dialog appears, so the test polls for both
        // before comparing the stored bytes with the local PDF.
        TestApp.waitFor(() -> stored(saved.getBlob_path()) != null && !Backend.mails().isEmpty());
        assertArrayEquals(pdf, Backend.file(saved.getBlob_path()));
        JsonObject mail = Backend.mails().get(0);
        assertEquals("incident_alert.php", mail.get("script").getAsString());
        assertEquals("hana@plant.example", mail.get("to").getAsString());
        assertEquals(saved.getIncident_number(), mail.getAsJsonObject("params").get("report").getAsString());
        assertEquals(saved.getBlob_path(), mail.getAsJsonObject("params").get("pdf_url").getAsString());
        // The row is read again, because the uploaded flag is set after the copy returned earlier
        // was loaded.
        assertEquals("1", onlyIncident().getUploaded());

        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        TestApp.idle();
        assertTrue(wizard.isFinishing());
        shadowOf(list).receiveResult(wizardIntent, Activity.RESULT_CANCELED, null);
        ListView rows = list.findViewById(R.id.allcomplaintlist);
        // The list then shows the new report, with its incident number in tv1 and its asset number
        // in tv4.
        assertEquals(1, rows.getAdapter().getCount());
        View row = rows.getAdapter().getView(0, null, rows);
        assertEquals(saved.getIncident_number(), ((TextView) row.findViewById(R.id.tv1)).getText().toString());
        assertEquals("EX-7", ((TextView) row.findViewById(R.id.tv4)).getText().toString());
    }

    /**
     * Stores one observation and reads back its generated id, which the wizard takes as an extra.
     */
    @Test
    public void anIncidentReportedFromAnObservationClosesIt() throws Exception {
        Amrit_Observation observation = new Amrit_Observation();
        observation.setAccount_id("acc-1");
        observation.setLog_number("OBS-12");
        observation.setAsset_number("EX-7");
        observation.setAsset_name("Excavator");
        observation.setLocation("Yard");
        observation.setStatus("1");
        observation.setReported_by("acc-1");
        new ObservationDB(TestApp.app()).insert(observation);
        String id = new ObservationDB(TestApp.app()).getObservationList().get(0).getmId();

        Intent intent = new Intent(TestApp.app(), CreateAcidentalActivity.class)
                .putExtra("observation_id", id).putExtra("source", "observation");
        CreateAcidentalActivity wizard = TestApp.start(CreateAcidentalActivity.class, intent);
        Step1 one = step(wizard, Step1.class);
        // Opened from an observation, step one shows the observation's asset and location, and the
        // asset picker is hidden.
        assertEquals("EX-7", ((EditText) one.getView().findViewById(R.id.et7)).getText().toString());
        assertEquals(View.GONE, one.getView().findViewById(R.id.btnPick).getVisibility());
        assertEquals("Yard", ((Spinner) one.getView().findViewById(R.id.sp_location)).getSelectedItem());
        // The picker is skipped because the asset is already set.
        fillReport(wizard, false);

        // This path shows no success-dialog check, so the test waits for the saved row instead.
        TestApp.waitFor(() -> new IncidentReportDB(TestApp.app()).getIncidentalList().size() == 1);
        Amrit_Incident saved = onlyIncident();
        assertEquals("OBS-12", saved.getObs_number());
        String text = PdfTextExtractor.getTextFromPage(new PdfReader(saved.getFile_path()), 1);
        // No PDF field may print as the literal "null" when the report comes from an observation.
        assertFalse(text, text.contains("null"));
        // The observation is reloaded by id. It must now carry the incident number and the status
        // and action-source values asserted below.
        Amrit_Observation closed = new ObservationDB(TestApp.app()).getObservationDataModel(id);
        assertEquals(saved.getIncident_number(), closed.getIncident());
        assertEquals("6", closed.getStatus());
        assertEquals("3", closed.getAction_source());
    }

    // The first slot reads the media store in its own way, the others share one reading.
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void galleryPhotosWithoutAFilePathAreCopiedForTheReport() throws Exception {
        // Step one is filled correctly on the first attempt, with the asset typed in by hand,
        // since this test is only about photos.
        AcidentalReport list = list();
        list.findViewById(R.id.fab).performClick();
        CreateAcidentalActivity wizard = TestApp.next(list, CreateAcidentalActivity.class);
        Step1 one = step(wizard, Step1.class);
        type(one, R.id.et2, "04-Mar-2024");
        type(one, R.id.et3, "10:15 AM");
        ((Spinner) one.getView().findViewById(R.id.sp_location)).setSelection(3);
        type(one, R.id.et7, "EX-7");
        type(one, R.id.et6, "Excavator");
        ((CheckBox) one.getView().findViewById(R.id.cb2)).setChecked(true);
        next(wizard, R.string.next);
        Step2 two = step(wizard, Step2.class);
        type(two, R.id.et1, "Loading bay 2");
        Uri photo = TestApp.galleryPhoto();
        // Each slot chooses chooser entry 1 and gets back a result whose data is just the gallery
        // URI, with no file path.
        for (int slot : new int[]{R.id.cam1, R.id.cam2}) {
            two.getView().findViewById(slot).performClick();
            TestApp.idle();
            ListView choices = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
            choices.performItemClick(choices.getAdapter().getView(1, null, choices), 1, 1);
            TestApp.idle();
            shadowOf(wizard).receiveResult(shadowOf(wizard).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(photo));
        }
        next(wizard, R.string.next);
        // The static list of step-two images is read after Next. It must hold one path per slot,
        // and each path must name a non-empty copied file.
        assertEquals(2, Step2.step2ImgArray.size());
        for (Object path : Step2.step2ImgArray) {
            assertTrue(new File(path.toString()).length() > 0);
        }
    }

    /**
     * Seeds an incident row directly with a fixed account, time, location and reporter. The blob
     * path ends in the incident number plus ".pdf". The object built here is returned, not a copy
     * read back from the database.
     */
    private static Amrit_Incident incident(String number, String asset, String name, String date, String uploaded, String file) {
        Amrit_Incident incident = new Amrit_Incident();
        incident.setAccount_id("acc-1");
        incident.setIncident_number(number);
        incident.setIncident_date(date);
        incident.setIncident_time("09:00 AM");
        incident.setAsset_number(asset);
        incident.setAsset_name(name);
        incident.setLocation("Yard");
        incident.setReported_by("Alex Admin");
        incident.setUploaded(uploaded);
        incident.setFile_path(file);
        incident.setBlob_path("https://reports.example/upload/incident/acc1/" + number + ".pdf");
        new IncidentReportDB(TestApp.app()).insert(incident);
        return incident;
    }

    /**
     * Builds each row view from the adapter and collects one TextView's text in adapter order.
     * This does not depend on which rows the ListView has laid out.
     */
    private static List<String> column(AcidentalReport list, int id) {
        ListView rows = list.findViewById(R.id.allcomplaintlist);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            texts.add(((TextView) rows.getAdapter().getView(i, null, rows).findViewById(id)).getText().toString());
        }
        return texts;
    }

    // Taps a report and picks the context-menu entry with the given title.
    private static void action(AcidentalReport list, String number, int title) {
        ListView rows = list.findViewById(R.id.allcomplaintlist);
        int position = column(list, R.id.tv1).indexOf(number);
        TestApp.idle();
        shadowOf(rows).populateItems();
        rows.performItemClick(rows.getChildAt(position), position, position);
        TestApp.idle();
        android.app.AlertDialog menu = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        ListView items = menu.getListView();
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (items.getAdapter().getItem(i).toString().equals(list.getString(title))) {
                items.performItemClick(items.getAdapter().getView(i, null, items), i, i);
                TestApp.idle();
                return;
            }
        }
        throw new AssertionError("no menu entry " + list.getString(title));
    }

    /**
     * INC100 counts as uploaded and has a missing local file. INC200 is not uploaded and points at
     * a real small file.
     */
    @Test
    public void reportsAreSortedSearchedViewedUploadedAndDeleted() throws Exception {
        File local = new File(TestApp.app().getFilesDir(), "Incident_report_1.pdf");
        Files.write(local.toPath(), "%PDF-1.4 incident".getBytes());
        incident("INC100", "EX-7", "Excavator", "03-Mar-2024", "1", "/gone/Incident_report_0.pdf");
        incident("INC200", "DT-3", "Dump truck", "05-Mar-2024", "0", local.getPath());
        AcidentalReport list = list();
        // The default order lists INC200 before INC100. Sort option 1 orders by asset number, so
        // DT-3 comes before EX-7.
        assertEquals(List.of("INC200", "INC100"), column(list, R.id.tv1));
        ((Spinner) list.findViewById(R.id.sp_sorting)).setSelection(1);
        TestApp.idle();
        assertEquals(List.of("DT-3", "EX-7"), column(list, R.id.tv4));

        // Search filters in the background, so the test waits for the row count to change. "Excav"
        // leaves only INC100, and clearing the search brings back both rows.
        list.search.setText("Excav");
        ListView rows = list.findViewById(R.id.allcomplaintlist);
        TestApp.waitFor(() -> rows.getAdapter().getCount() == 1);
        assertEquals(List.of("INC100"), column(list, R.id.tv1));
        list.search.setText("");
        TestApp.waitFor(() -> rows.getAdapter().getCount() == 2);

        // A report with a local file opens as an ACTION_VIEW PDF. INC100's file is missing, so
        // viewing it opens its blob link instead.
        action(list, "INC200", R.string.view_report);
        Intent viewer = shadowOf(list).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals("application/pdf", viewer.getType());
        action(list, "INC100", R.string.view_report);
        assertEquals(Uri.parse("https://reports.example/upload/incident/acc1/INC100.pdf"), shadowOf(list).getNextStartedActivity().getData());

        // An uploaded report is refused with a dialog. Without Wi-Fi the upload of INC200 fails;
        // once Wi-Fi is active it succeeds.
        action(list, "INC100", R.string.upload);
        assertEquals(list.getString(R.string.report_already_uploaded), dialogMessage());
        action(list, "INC200", R.string.upload);
        assertEquals(list.getString(R.string.uploading_failed), dialogMessage());
        // Uploads wait for a fast connection: the device joins a Wi-Fi network.
        ConnectivityManager connectivity = (ConnectivityManager) list.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        action(list, "INC200", R.string.upload);
        // The upload is asynchronous, so the test polls the flag. It then checks that the new link
        // sits under the account folder and that the stored bytes match the local file.
        TestApp.waitFor(() -> "1".equals(findIncident("INC200").getUploaded()));
        String link = findIncident("INC200").getBlob_path();
        assertTrue(link, link.startsWith("https://uploads.example/upload/incident/acc-1/INC200_"));
        assertArrayEquals(Files.readAllBytes(local.toPath()), Backend.file(link));

        // Deleting needs the positive confirmation and removes the report from both the list and
        // the table.
        action(list, "INC100", R.string.delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestApp.idle();
        assertEquals(List.of("INC200"), column(list, R.id.tv1));
        assertEquals(1, new IncidentReportDB(list).getIncidentalList().size());

        // With the role switched to employee, a freshly opened list offers no delete entry in the
        // row menu.
        TestApp.admin().setValue("admin", "employee");
        list = list();
        ListView employeeRows = list.findViewById(R.id.allcomplaintlist);
        TestApp.idle();
        shadowOf(employeeRows).populateItems();
        employeeRows.performItemClick(employeeRows.getChildAt(0), 0, 0);
        TestApp.idle();
        ListView items = ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            assertFalse(items.getAdapter().getItem(i).toString().equals(list.getString(R.string.delete)));
        }
    }

    @Test
    public void aReportTheServerFailsToStoreStaysToBeUploaded() throws Exception {
        File local = new File(TestApp.app().getFilesDir(), "Incident_report_1.pdf");
        Files.write(local.toPath(), "%PDF-1.4 incident".getBytes());
        // Only a not-yet-uploaded row exists, so the upload entry actually tries to send the file.
        incident("INC200", "DT-3", "Dump truck", "05-Mar-2024", "0", local.getPath());
        // A file where the account's upload folder belongs makes the upload script answer an error.
        File folder = new File("target/backend/upload/incident/acc-1");
        folder.getParentFile().mkdirs();
        // createNewFile returns false if the path already exists, so this also checks that the
        // backend was reset.
        assertTrue(folder.createNewFile());
        AcidentalReport list = list();
        ConnectivityManager connectivity = (ConnectivityManager) list.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        action(list, "INC200", R.string.upload);
        // The progress dialog is captured right after the tap. Its closing marks the end of the
        // attempt, after which the flag must still read "0".
        android.app.Dialog progress = ShadowDialog.getLatestDialog();
        TestApp.waitFor(() -> !progress.isShowing());
        assertEquals("0", findIncident("INC200").getUploaded());
    }

    /**
     * Sorted by asset, "EX1" comes before "EX1A" even though EX1A's report is dated later.
     */
    @Test
    public void assetNumbersThatGoOnWithALetterAfterTheirDigitsSortAfterTheShorterOne() {
        incident("INC1", "EX1A", "Excavator", "05-Mar-2024", "1", "/gone/Incident_report_1.pdf");
        incident("INC2", "EX1", "Excavator", "03-Mar-2024", "1", "/gone/Incident_report_2.pdf");
        AcidentalReport list = list();
        ((Spinner) list.findViewById(R.id.sp_sorting)).setSelection(1);
        TestApp.idle();
        assertEquals(List.of("EX1", "EX1A"), column(list, R.id.tv4));
    }

    /**
     * Reloads the table on every call so that polling sees new values. It fails if no row has that
     * incident number.
     */
    private static Amrit_Incident findIncident(String number) {
        for (Amrit_Incident incident : new IncidentReportDB(TestApp.app()).getIncidentalList()) {
            if (incident.getIncident_number().equals(number)) {
                return incident;
            }
        }
        throw new AssertionError("no " + number);
    }
}
