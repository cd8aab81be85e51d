/*
 * Robolectric tests that drive the meeting task form, the meeting list and the reminder list
 * against the local Backend server, then check what reached it: mails found by the script that
 * sent them, uploaded files and synced rows. Before each test, setUp starts and resets Backend and
 * signs in as admin under a fresh random account id, and tearDown stops Backend after the test.
 * The helpers insert rows through the app's own database classes, on this device or on a second
 * storage context. The tests then wait on Backend or the local database for background work,
 * because the forms finish before it ends.
 */
package com.sylanex.ifactory.meeting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.sylanex.ifactory.MainActivity;
import com.sylanex.ifactory.R;
import com.sylanex.ifactory.TestApp;
import com.sylanex.ifactory.database.VehicleDB;
import com.sylanex.ifactory.meeting.task.AddUpdateMeetingTask;
import com.sylanex.ifactory.meeting.task.Amrit_Meeting_Task;
import com.sylanex.ifactory.meeting.task.MeetingTaskDB;
import com.sylanex.ifactory.meeting.upcoming.Amrit_Meeting_Reminder;
import com.sylanex.ifactory.meeting.upcoming.MeetingReminderActivity;
import com.sylanex.ifactory.meeting.upcoming.MeetingReminderDB;
import com.sylanex.ifactory.util.SharedValue;
import com.sylanex.ifactory.vehicle.Amrit_Asset;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import javax.imageio.ImageIO;

import backend.Backend;

// The meeting jobs that end at the servers: the assignment mail, the completion photo and the syncs.
@RunWith(RobolectricTestRunner.class)
public class MeetingServerJobsTest {

    /**
     * Admin preferences from TestApp.admin(), into which each test writes its own account_id.
     */
    private SharedValue shared;
    private String account;

    @Before
    public void setUp() {
        Backend.start();
        Backend.reset();
        shared = TestApp.admin();
        // A random account per test keeps rows and upload folders left by another test under a
        // different account.
        account = "acc-" + UUID.randomUUID();
        shared.setValue("account_id", account);
    }

    @After
    public void tearDown() {
        Backend.stop();
    }

    /**
     * Builds an open meeting (status "1") and inserts it through the MeetingDB of the given
     * context; with otherDevice() the row lands in the other storage, and the tests then wait for
     * it to appear among Backend's rows.
     */
    private Amrit_Meeting meeting(Context device, String id, String meetingId) {
        Amrit_Meeting m = new Amrit_Meeting();
        m.setmId(id);
        m.setAccount_id(account);
        m.setMeeting_id(meetingId);
        m.setMeeting_type("Safety meeting");
        m.setOrganizer("Alex Admin");
        m.setDepartment("Safety");
        m.setZone("Plant 1");
        m.setAttendees("acc-1");
        m.setAttendees_name("Alex Admin");
        m.setStatus("1");
        m.setCreated_date("02-Jan-2024 09:00 AM");
        new MeetingDB(device).insert(m);
        return m;
    }

    /**
     * Builds a task that always belongs to meeting row "m1" and is assigned to "acc-1", and
     * inserts it on this device; the tests pass "2" for an open task, which completion turns into
     * "3".
     */
    private Amrit_Meeting_Task task(String id, String name, String status) {
        Amrit_Meeting_Task t = new Amrit_Meeting_Task();
        t.setmId(id);
        t.setAccount_id(account);
        t.setMeeting_row_id("m1");
        t.setTask_name(name);
        t.setAssigned("acc-1");
        t.setStatus(status);
        t.setDue_date("10-Jan-2030");
        t.setAsset_number("A1");
        t.setAsset_name("Loader");
        t.setCreated_date("01-Jan-2024 09:00 AM");
        new MeetingTaskDB(TestApp.app()).insert(t);
        return t;
    }

    /**
     * Device-protected storage has its own database and preference directories, so this context
     * acts as a second device; account_id is set there so its rows belong to the same account.
     */
    private Context otherDevice() {
        Context other = TestApp.app().createDeviceProtectedStorageContext();
        new SharedValue(other).setValue("account_id", account);
        return other;
    }

    /**
     * Measures and lays out the list at 1000x8000 px so the RecyclerView creates child views for
     * the rows that fit; without a layout pass it has no children. Returns the text of view id in
     * each child, top to bottom.
     */
    private static List<String> column(RecyclerView list, int id) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 8000);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i).findViewById(id)).getText().toString());
        }
        return texts;
    }

    /**
     * Keeps only the mails whose "script" field names the given server script, in the order
     * Backend.mails() returns them.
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
    private static void takePhoto(Activity form) throws Exception {
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        // Registers a camera activity that answers ACTION_IMAGE_CAPTURE in the default category,
        // so the form's capture intent resolves to an activity.
        ComponentName camera = new ComponentName("com.example.camera", "com.example.camera.Capture");
        shadowOf(form.getPackageManager()).addActivityIfNotPresent(camera);
        IntentFilter filter = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(form.getPackageManager()).addIntentFilterForActivity(camera, filter);
        // The image view opens a choice dialog; item 0 leads to the capture intent asserted below,
        // and item 1 is used for the gallery in another test.
        form.findViewById(R.id.pickimage).performClick();
        ListView options = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        options.performItemClick(null, 0, 0);
        TestApp.idle();
        Intent capture = shadowOf(form).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // The form keeps the target path in the private field mCurrentPhotoPath with a "file:"
        // prefix, which is cut off to get a plain file path.
        Field path = form.getClass().getDeclaredField("mCurrentPhotoPath");
        path.setAccessible(true);
        File photo = new File(((String) path.get(form)).substring("file:".length()));
        // Writes a 64x48 black JPEG to that path, so the file exists when the result arrives.
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        // RESULT_OK with no data intent, as a camera that writes to the requested file returns it;
        // the form has to find the photo by its stored path.
        shadowOf(form).receiveResult(capture, Activity.RESULT_OK, null);
    }

    @Test
    public void aNewTaskMailsItsAssignee() {
        meeting(TestApp.app(), "m1", "MT1");
        Amrit_Asset asset = new Amrit_Asset();
        asset.setmId("a7");
        asset.setAccount_id(account);
        asset.setAsset_number("EX-7");
        asset.setAsset_name("Excavator");
        new VehicleDB(TestApp.app()).insert(asset);

        Intent intent = new Intent(TestApp.app(), AddUpdateMeetingTask.class).putExtra("source", "add").putExtra("meeting_row_id", "m1");
        AddUpdateMeetingTask form = TestApp.start(AddUpdateMeetingTask.class, intent);
        ((TextView) form.findViewById(R.id.et1)).setText("Replace the press guard");
        ((TextView) form.findViewById(R.id.et4)).setText("10-Jan-2030");
        // Request 301 with result 302 delivers the picked assignee; the asserts show that
        // notify_email is where the mail goes and that email is sent as assigned_to.
        form.onActivityResult(301, 302, new Intent().putExtra("name", "Frank Fitter")
                .putExtra("email", "fitter@example.com").putExtra("notify_email", "frank@mail.example"));
        // Request 305 with result 301 picks asset "a7"; the mail shows it as "EX-7 - Excavator",
        // that is, number and name looked up from VehicleDB.
        form.onActivityResult(305, 301, new Intent().putExtra("id", "a7"));
        form.findViewById(R.id.btnInsert).performClick();
        // The form finishes as soon as the task is saved, while the mail goes out in the
        // background, so the test waits for it below.
        assertTrue(form.isFinishing());

        TestApp.waitFor(() -> mails("meeting_task_assign.php").size() == 1);
        JsonObject mail = mails("meeting_task_assign.php").get(0);
        assertEquals("frank@mail.example", mail.get("to").getAsString());
        JsonObject params = mail.getAsJsonObject("params");
        assertEquals("Replace the press guard", params.get("task_name").getAsString());
        assertEquals("EX-7 - Excavator", params.get("asset").getAsString());
        assertEquals("10-Jan-2030", params.get("due_date").getAsString());
        // meeting_id joins the meeting number "MT1" and the meeting type of row "m1" with " - ".
        assertEquals("MT1 - Safety meeting", params.get("meeting_id").getAsString());
        assertEquals("fitter@example.com", params.get("assigned_to").getAsString());
    }

    @Test
    public void completingMyTaskWithAPhotoUploadsItAndCompletesTheMeeting() throws Exception {
        meeting(TestApp.app(), "m1", "MT1");
        task("t1", "Paint the walkway", "2");

        Intent intent = new Intent(TestApp.app(), AddUpdateMeetingTask.class).putExtra("source", "completed")
                .putExtra("row_id", "t1").putExtra("meeting_row_id", "m1");
        AddUpdateMeetingTask form = TestApp.start(AddUpdateMeetingTask.class, intent);
        takePhoto(form);
        form.findViewById(R.id.btnComplete).performClick();
        TestApp.waitFor(form::isFinishing);

        Amrit_Meeting_Task done = new MeetingTaskDB(TestApp.app()).getMeetingTaskDataModel("t1");
        assertEquals("3", done.getStatus());
        // The URL points under upload/ehs/<account>/ and the file name starts with the account and
        // "_"; Backend.file resolves it to the stored copy, so a non-null result means the upload
        // arrived.
        assertTrue(done.getImage().startsWith("https://app.example/upload/ehs/" + account + "/" + account + "_"));
        assertNotNull(Backend.file(done.getImage()));
        assertEquals("3", new MeetingDB(TestApp.app()).getMeetingDataModel("m1").getStatus());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aGalleryPhotoWithoutAFilePathIsCopiedAndUploadedWithMyTask() throws Exception {
        meeting(TestApp.app(), "m1", "MT1");
        task("t1", "Paint the walkway", "2");
        android.net.Uri photo = TestApp.galleryPhoto();

        Intent intent = new Intent(TestApp.app(), AddUpdateMeetingTask.class).putExtra("source", "completed")
                .putExtra("row_id", "t1").putExtra("meeting_row_id", "m1");
        AddUpdateMeetingTask form = TestApp.start(AddUpdateMeetingTask.class, intent);
        form.findViewById(R.id.pickimage).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        // The gallery answers with only a content URI in the data, with no file path behind it, so
        // the form must read the image through the URI.
        shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(photo));
        // The preview is the 40 pixels wide photo, decoded at an eighth.
        assertEquals(5, ((BitmapDrawable) ((ImageView) form.findViewById(R.id.pickimage)).getDrawable()).getBitmap().getWidth());
        form.findViewById(R.id.btnComplete).performClick();
        TestApp.waitFor(form::isFinishing);

        Amrit_Meeting_Task done = new MeetingTaskDB(TestApp.app()).getMeetingTaskDataModel("t1");
        assertEquals("3", done.getStatus());
        assertNotNull(Backend.file(done.getImage()));
    }

    @Test
    public void aPhotoTheServerFailsToStoreLeavesMyTaskOpen() throws Exception {
        meeting(TestApp.app(), "m1", "MT1");
        task("t1", "Paint the walkway", "2");
        // A file where the account's upload folder belongs makes the upload script answer an error.
        File folder = new File("target/backend/upload/ehs/" + account);
        folder.getParentFile().mkdirs();
        assertTrue(folder.createNewFile());

        Intent intent = new Intent(TestApp.app(), AddUpdateMeetingTask.class).putExtra("source", "completed")
                .putExtra("row_id", "t1").putExtra("meeting_row_id", "m1");
        AddUpdateMeetingTask form = TestApp.start(AddUpdateMeetingTask.class, intent);
        takePhoto(form);
        form.findViewById(R.id.btnComplete).performClick();
        // Right after the click the latest dialog is the progress dialog; the wait ends when the
        // form finishes or another dialog replaces it.
        Dialog progress = ShadowDialog.getLatestDialog();
        TestApp.waitFor(() -> form.isFinishing() || ShadowDialog.getLatestDialog() != progress);

        // The form is still open and the status is unchanged, so a failed upload neither finishes
        // the form nor completes the task.
        assertFalse(form.isFinishing());
        assertEquals("2", new MeetingTaskDB(TestApp.app()).getMeetingTaskDataModel("t1").getStatus());
    }

    @Test
    public void theMeetingListPullsMeetingsHeldOnAnotherDevice() {
        meeting(otherDevice(), "m1", "MT1");
        TestApp.waitFor(() -> Backend.rows("Amrit_Meeting").size() == 1);

        MainActivity main = TestApp.start(MainActivity.class);
        main.findViewById(R.id.btn_meeting1).performClick();
        MeetingList list = TestApp.next(main, MeetingList.class);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        TestApp.waitFor(() -> !new MeetingDB(TestApp.app()).getMeetingList().isEmpty());
        TestApp.synced();
        // Runs any main-thread work posted up to three seconds ahead before the rows are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // Each row's tv1 shows the meeting number and type joined by " - ".
        assertEquals(List.of("MT1 - Safety meeting"), column(list.findViewById(R.id.mListView), R.id.tv1));
    }

    @Test
    public void remindersComeFromTheServer() {
        Amrit_Meeting_Reminder reminder = new Amrit_Meeting_Reminder();
        reminder.setmId("r1");
        reminder.setReminder_id("REM1");
        reminder.setAccount_id(account);
        // Today's date in the dd-MMM-yyyy English form that the app stores.
        reminder.setNext_meeting_date(new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH).format(new Date()));
        reminder.setAttendees("acc-1");
        reminder.setFlag("0");
        reminder.setArchive("0");
        new MeetingReminderDB(otherDevice()).insert(reminder);
        TestApp.waitFor(() -> Backend.rows("Amrit_Meeting_Reminder").size() == 1);

        MainActivity main = TestApp.start(MainActivity.class);
        main.findViewById(R.id.btn_meeting2).performClick();
        MeetingReminderActivity reminders = TestApp.next(main, MeetingReminderActivity.class);
        TestApp.waitFor(() -> !new MeetingReminderDB(TestApp.app()).getMeetingReminderList().isEmpty());
        TestApp.synced();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(List.of("REM1"), column(reminders.findViewById(R.id.listSchedule), R.id.tv1));
    }
}
