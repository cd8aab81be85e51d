/*
 * Drives the EHS screens under Robolectric from the main hub and checks what reaches the local
 * Backend: uploaded photos, observation.php mails and synced Amrit_Observation rows. The Backend
 * is started and reset before each test and stopped after it. Each test picks a fresh account id
 * and seeds the local NotificationDB, VehicleDB or ObservationDB. It then clicks through
 * MainActivity, EHS_Activity and the report or corrective action forms, answering their dialogs
 * and their camera, gallery and picker intents by hand. Helpers read view text, the latest
 * dialog's message and the log numbers in a laid-out list, and simulate a camera capture into the
 * file a form names. Server work runs in the background, so results are awaited with
 * TestApp.waitFor before any assertion.
 */
package com.sylanex.ifactory.ehs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.sylanex.ifactory.MainActivity;
import com.sylanex.ifactory.R;
import com.sylanex.ifactory.TestApp;
import com.sylanex.ifactory.database.NotificationDB;
import com.sylanex.ifactory.database.ObservationDB;
import com.sylanex.ifactory.database.VehicleDB;
import com.sylanex.ifactory.model.Amrit_Notification;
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

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.imageio.ImageIO;

import backend.Backend;

// The EHS jobs that end at the servers: the photo uploads, the mail alerts and the sync of the lists.
@RunWith(RobolectricTestRunner.class)
public class EhsServerJobsTest {

    /**
     * Settings of the admin that TestApp.admin() returns; setUp points its account_id at this
     * test's fresh account, and the upload paths checked later contain that account.
     */
    private SharedValue shared;
    private String account;

    @Before
    public void setUp() {
        // The later checks for exactly one server observation row and exactly two observation
        // mails count rows and mails of every account, so they rely on reset leaving none from
        // earlier tests.
        Backend.start();
        Backend.reset();
        shared = TestApp.admin();
        // A random account per test keeps local rows and upload folders of earlier tests from
        // matching; "acc-" plus a UUID gives an upload path ending in upload/ehs/acc-<uuid>/.
        account = "acc-" + UUID.randomUUID();
        shared.setValue("account_id", account);
    }

    @After
    public void tearDown() {
        // @After runs even when the test fails, so the backend never outlives its test.
        Backend.stop();
    }

    /**
     * Builds an observation for this test's account from fixed fields plus the given id, log
     * number and status. It is not stored, so callers insert it into an ObservationDB themselves;
     * reported_by is "acc-1" whatever the account.
     */
    private Amrit_Observation observation(String id, String log, String status) {
        Amrit_Observation o = new Amrit_Observation();
        o.setmId(id);
        o.setAccount_id(account);
        o.setLog_number(log);
        o.setStatus(status);
        o.setCreated_date("02-Jan-2024 09:00 AM");
        o.setAsset_number("A1");
        o.setAsset_name("Loader");
        o.setReported_by("acc-1");
        o.setCategory("PPE");
        o.setLocation("Plant 1");
        o.setDepartment("Safety");
        o.setType("Unsafe act");
        o.setRisk_level("High");
        o.setDetail("Guard missing");
        return o;
    }

    /**
     * Casts the found view to TextView, so an id of another kind of view throws ClassCastException
     * and an id missing from the layout throws NullPointerException.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Reads the message of the most recently created dialog, so it must run right after the click
     * that raised the alert, or an older dialog's text is read.
     */
    private static String alertMessage() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    private static List<String> logs(RecyclerView list) {
        // A RecyclerView has no children until it is measured and laid out; the exact 1000 by 8000
        // size binds every row that fits, and rows below that height would not be read.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 8000);
        // Collects each bound row's tv1 text in on-screen order, which is the order the adapter
        // shows them.
        List<String> logs = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            logs.add(((TextView) list.getChildAt(i).findViewById(R.id.tv1)).getText().toString());
        }
        return logs;
    }

    /**
     * Keeps the backend mails whose "script" field equals the given name, in the backend's order;
     * a mail without that field throws NullPointerException.
     */
    private static List<JsonObject> mails(String script) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject mail : Backend.mails()) {
            if (mail.get("script").getAsString().equals(script)) {
                found.add(mail);
            }
        }
        return found;
    }

    // Takes a photo as the device's camera app would: the form names the file, the camera fills it.
    // FileProvider keeps the roots it read first, the files folder of an earlier test, so they are dropped.
    static void takePhoto(Activity form, String photoPathField) throws Exception {
        // sCache is a private static map in FileProvider reached by reflection; clearing it makes
        // the next URI lookup read the provider's paths again for the current test.
        java.lang.reflect.Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
        // Registers an activity for ACTION_IMAGE_CAPTURE in the DEFAULT category, which implicit
        // startActivity calls require, so the form's capture intent resolves to a camera.
        ComponentName camera = new ComponentName("com.example.camera", "com.example.camera.Capture");
        shadowOf(form.getPackageManager()).addActivityIfNotPresent(camera);
        IntentFilter filter = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(form.getPackageManager()).addIntentFilterForActivity(camera, filter);
        // Option 0 of the photo menu is the camera, as the assertion on the started intent
        // confirms.
        form.findViewById(R.id.pickimage).performClick();
        ListView options = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        options.performItemClick(null, 0, 0);
        // Lets the main-thread work posted by the choice run before the started intent is read.
        TestApp.idle();
        Intent capture = shadowOf(form).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // The form keeps the capture target as a "file:" URI string in the named private field;
        // stripping the five-character prefix leaves the file path the camera must write.
        java.lang.reflect.Field field = form.getClass().getDeclaredField(photoPathField);
        field.setAccessible(true);
        File photo = new File(((String) field.get(form)).substring("file:".length()));
        // Writes a 64 by 48 JPEG there, then returns RESULT_OK with no data, because the photo
        // travels through the file and not through the result intent.
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        shadowOf(form).receiveResult(capture, Activity.RESULT_OK, null);
    }

    @Test
    public void reportingAnObservationUploadsItsPhotoAndMailsTheEhsContacts() throws Exception {
        // Two contacts have observation_email "1" and one has "0"; the assertions below expect
        // exactly the two flagged addresses to get observation.php mails.
        for (String[] contact : new String[][]{{"ehs1@example.com", "1"}, {"ehs2@example.com", "1"}, {"hr@example.com", "0"}}) {
            Amrit_Notification notification = new Amrit_Notification();
            notification.setAccount_id(account);
            notification.setNotification_email(contact[0]);
            notification.setObservation_email(contact[1]);
            new NotificationDB(TestApp.app()).insert(notification);
        }
        // Stored asset that the VehicleList result below selects by id "a7"; the saved observation
        // must then carry EX-7 and Excavator.
        Amrit_Asset asset = new Amrit_Asset();
        asset.setmId("a7");
        asset.setAccount_id(account);
        asset.setAsset_number("EX-7");
        asset.setAsset_name("Excavator");
        new VehicleDB(TestApp.app()).insert(asset);

        MainActivity main = TestApp.start(MainActivity.class);
        main.findViewById(R.id.btn_ehs1).performClick();
        EHS_Activity ehs = TestApp.next(main, EHS_Activity.class);
        ehs.fragmentEhs1.getView().findViewById(R.id.fab).performClick();
        EHS_Request report = TestApp.next(ehs, EHS_Request.class);
        // The form generates the log number when it opens; it is kept here to match the saved row,
        // the mails and the server row.
        String log = text(report, R.id.tv_log);
        assertTrue(log.startsWith("OBS"));
        assertEquals("Dummy001", text(report, R.id.tv_asset));

        // Saving the empty form stops at the first check, the department.
        report.findViewById(R.id.save).performClick();
        assertEquals("Select Department", alertMessage());
        ((Spinner) report.findViewById(R.id.sp_department)).setSelection(4);
        ((Spinner) report.findViewById(R.id.sp_type)).setSelection(2);
        // Checks the categories at positions 1 and 4 in the multi-choice dialog; the saved
        // category joins them with "^", giving "PPE^Machine guarding".
        report.findViewById(R.id.category_select).performClick();
        ListView categories = ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        categories.performItemClick(null, 1, 1);
        categories.performItemClick(null, 4, 4);
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work posted by the dialog's positive button before the remaining spinners are
        // set.
        TestApp.idle();
        ((Spinner) report.findViewById(R.id.sp_responsible)).setSelection(2);
        ((Spinner) report.findViewById(R.id.sp_location)).setSelection(3);
        ((Spinner) report.findViewById(R.id.sp_risk)).setSelection(2);
        ((EditText) report.findViewById(R.id.et_detail)).setText("Guard missing on the press");
        ((EditText) report.findViewById(R.id.et_exact_location)).setText("Bay 4");
        // Select opens VehicleList; the result is then handed straight to onActivityResult with
        // request 305, result 301 and the asset id, which yields EX-7 on the saved row.
        report.findViewById(R.id.select).performClick();
        Intent pickAsset = shadowOf(report).getNextStartedActivity();
        assertEquals(VehicleList.class.getName(), pickAsset.getComponent().getClassName());
        report.onActivityResult(305, 301, new Intent().putExtra("id", "a7"));
        // Every field is now set except the photo, so the next check to fail is the image.
        report.findViewById(R.id.save).performClick();
        assertEquals("Select Image", alertMessage());

        takePhoto(report, "mCurrentPhotoPath");
        report.findViewById(R.id.save).performClick();
        // Saving uploads the photo before the form finishes, so the test waits rather than
        // asserting at once.
        TestApp.waitFor(report::isFinishing);

        // The new row has status "1" and is the only open observation for this fresh account.
        List<Amrit_Observation> open = new ObservationDB(TestApp.app()).getObservationList();
        assertEquals(1, open.size());
        Amrit_Observation saved = open.get(0);
        assertEquals(log, saved.getLog_number());
        assertEquals("1", saved.getStatus());
        assertEquals("Safety", saved.getDepartment());
        assertEquals("Unsafe condition", saved.getType());
        assertEquals("PPE^Machine guarding", saved.getCategory());
        assertEquals("Maintenance", saved.getResponsible_department());
        assertEquals("Workshop", saved.getLocation());
        assertEquals("High", saved.getRisk_level());
        assertEquals("EX-7", saved.getAsset_number());
        assertEquals("Excavator", saved.getAsset_name());
        assertEquals("acc-1", saved.getReported_by());
        // The stored image is the uploaded URL under this account's ehs folder, and the backend
        // holds a file for it.
        assertTrue(saved.getImage().startsWith("https://service-host.example/upload/ehs/" + account + "/"));
        assertNotNull(Backend.file(saved.getImage()));

        // Mails and the server row are sent in the background, so each is awaited.
        TestApp.waitFor(() -> mails("observation.php").size() == 2);
        List<String> to = new ArrayList<>();
        for (JsonObject mail : mails("observation.php")) {
            to.add(mail.get("to").getAsString());
            assertEquals(log, mail.getAsJsonObject("params").get("log_number").getAsString());
            assertEquals("EX-7", mail.getAsJsonObject("params").get("asset").getAsString());
        }
        assertTrue(to.containsAll(List.of("ehs1@example.com", "ehs2@example.com")));
        TestApp.waitFor(() -> Backend.rows("Amrit_Observation").size() == 1);
        assertEquals(log, Backend.rows("Amrit_Observation").get(0).get("log_number").getAsString());
    }

    @Test
    public void aCorrectiveActionWithItsPhotoCompletesTheObservation() throws Exception {
        // o1 is assigned to acc-1 with a task. Its exact location starts with a space because the
        // screen joins location and exact location without adding one: "Plant 1" + " Bay 4" gives
        // "Plant 1 Bay 4".
        Amrit_Observation o = observation("o1", "OBS1", "2");
        o.setAssigned_to("acc-1");
        o.setTask_name("Fit a new guard");
        o.setExact_location(" Bay 4");
        new ObservationDB(TestApp.app()).insert(o);
        // A second in-progress row is left untouched, so the list can be checked to drop only o1.
        new ObservationDB(TestApp.app()).insert(observation("o2", "OBS2", "2"));

        MainActivity main = TestApp.start(MainActivity.class);
        main.findViewById(R.id.btn_ehs1).performClick();
        EHS_Activity ehs = TestApp.next(main, EHS_Activity.class);
        ((androidx.viewpager2.widget.ViewPager2) ehs.findViewById(R.id.viewpager)).setCurrentItem(1, false);
        // Idling after the page switch lets the second fragment create its list.
        TestApp.idle();
        RecyclerView inProgress = ehs.fragmentEhs2.oListView;
        assertEquals(List.of("OBS1", "OBS2"), logs(inProgress));
        // A row click raises a popup menu; its item2 opens the corrective action, and it is chosen
        // by calling the menu's listener directly.
        inProgress.getChildAt(0).performClick();
        android.widget.PopupMenu menu = org.robolectric.shadows.ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.item2));
        EHS_Corrective_Action action = TestApp.next(ehs, EHS_Corrective_Action.class);
        assertEquals("OBS1", text(action, R.id.tv_log));
        assertEquals("Plant 1 Bay 4", text(action, R.id.tv2));
        assertEquals("Fit a new guard", text(action, R.id.tv3));

        // The checks run in this order: detail, status, then image, and each click is made with
        // only the earlier fields filled.
        action.findViewById(R.id.update).performClick();
        assertEquals("Fill Corrective Action Detail", alertMessage());
        ((EditText) action.findViewById(R.id.et_detail)).setText("New guard fitted and checked");
        action.findViewById(R.id.update).performClick();
        assertEquals(action.getString(R.string.select) + " " + action.getString(R.string.status), alertMessage());
        // Choosing status1 is what leads to status "4" and action_source "1" on the saved row.
        action.findViewById(R.id.status1).performClick();
        action.findViewById(R.id.update).performClick();
        assertEquals("Select Image", alertMessage());

        takePhoto(action, "mCurrentPhotoPath");
        action.findViewById(R.id.update).performClick();
        // Update uploads the photo first and finishes afterwards.
        TestApp.waitFor(action::isFinishing);

        Amrit_Observation fixed = new ObservationDB(TestApp.app()).getObservationDataModel("o1");
        assertEquals("4", fixed.getStatus());
        assertEquals("1", fixed.getAction_source());
        assertEquals("New guard fitted and checked", fixed.getAction_taken());
        assertNotNull(fixed.getCompletion_date());
        assertTrue(fixed.getAction_image().startsWith("https://files.example/upload/ehs/" + account + "/"));
        assertNotNull(Backend.file(fixed.getAction_image()));

        // The fragment is not resumed again by the finished activity here, so onResume is called
        // by hand to reload its list.
        ehs.fragmentEhs2.onResume();
        assertEquals(List.of("OBS2"), logs(ehs.fragmentEhs2.oListView));
        // Completed opens EHS_Completed, whose list now holds only the fixed observation.
        ehs.findViewById(R.id.completed).performClick();
        RecyclerView completed = TestApp.next(ehs, EHS_Completed.class).findViewById(R.id.mListView);
        assertEquals(List.of("OBS1"), logs(completed));
    }

    // Picks the photo from the gallery as the form's photo menu offers it.
    private static void pickFromGallery(Activity form, android.net.Uri photo) {
        // Option 1 of the photo menu is the gallery, and the picked URI comes back as the result
        // data.
        form.findViewById(R.id.pickimage).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(photo));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aGalleryPhotoWithoutAFilePathIsCopiedForTheReport() throws Exception {
        android.net.Uri photo = TestApp.galleryPhoto();
        EHS_Request report = TestApp.start(EHS_Request.class, new Intent(TestApp.app(), EHS_Request.class).putExtra("source", "insert"));
        pickFromGallery(report, photo);
        // A non-empty file at imgPath shows the form copied the gallery content into a file of its
        // own.
        assertTrue(new File(report.imgPath).length() > 0);
        // The preview is the 40 pixels wide photo, decoded at an eighth.
        assertEquals(5, ((BitmapDrawable) ((ImageView) report.findViewById(R.id.pickimage)).getDrawable()).getBitmap().getWidth());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aGalleryPhotoWithoutAFilePathIsCopiedForTheCorrectiveAction() throws Exception {
        // The corrective action screen loads its observation by row_id, so o1 must be stored
        // first.
        new ObservationDB(TestApp.app()).insert(observation("o1", "OBS1", "2"));
        android.net.Uri photo = TestApp.galleryPhoto();
        EHS_Corrective_Action action = TestApp.start(EHS_Corrective_Action.class, new Intent(TestApp.app(), EHS_Corrective_Action.class).putExtra("row_id", "o1"));
        pickFromGallery(action, photo);
        assertTrue(new File(action.imgPath).length() > 0);
        // The preview is the 40 pixels wide photo, decoded at an eighth.
        assertEquals(5, ((BitmapDrawable) ((ImageView) action.findViewById(R.id.pickimage)).getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void openingTheListPullsObservationsReportedOnAnotherDevice() {
        // The device-protected storage context has its own preferences and database, so it acts as
        // a second device for the same account.
        Context other = TestApp.app().createDeviceProtectedStorageContext();
        new SharedValue(other).setValue("account_id", account);
        // Inserting there reaches the server, as the wait on one server row shows, without
        // touching the main device's database.
        new ObservationDB(other).insert(observation("o1", "OBS1", "1"));
        TestApp.waitFor(() -> Backend.rows("Amrit_Observation").size() == 1);

        MainActivity main = TestApp.start(MainActivity.class);
        main.findViewById(R.id.btn_ehs1).performClick();
        EHS_Activity ehs = TestApp.next(main, EHS_Activity.class);
        // Opening the EHS screen shows a dialog while it pulls from the server.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The pulled row arrives in the background, so the local list is awaited.
        TestApp.waitFor(() -> !new ObservationDB(TestApp.app()).getObservationList().isEmpty());
        TestApp.synced();
        // Advancing the main looper by three seconds runs the delayed posts before the list is
        // read.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(List.of("OBS1"), logs(ehs.fragmentEhs1.oListView));
    }
}
