/*
 * Robolectric tests that write work orders straight into WorkOrderDB, start the completed,
 * calendar and archive screens, and drive each row's action popup. They check which orders each
 * list shows and in what order, which menu items are visible, which PDF intent is started, and
 * when a report upload turns an order's uploaded flag to "1". The static helpers imported from
 * WorkOrderViewJobsTest sign in, build models, find rows by number and choose popup items. The
 * helpers defined here (save, started, localPdf, day, tapDay, wifi, notUploaded) are shared by the
 * test methods below.
 */
package com.sylanex.ifactory.workorder;

import static com.sylanex.ifactory.workorder.worker_dashboard.WorkOrderViewJobsTest.account;
import static com.sylanex.ifactory.workorder.worker_dashboard.WorkOrderViewJobsTest.alertMessage;
import static com.sylanex.ifactory.workorder.worker_dashboard.WorkOrderViewJobsTest.chooseInPopup;
import static com.sylanex.ifactory.workorder.worker_dashboard.WorkOrderViewJobsTest.latestAlert;
import static com.sylanex.ifactory.workorder.worker_dashboard.WorkOrderViewJobsTest.model;
import static com.sylanex.ifactory.workorder.worker_dashboard.WorkOrderViewJobsTest.row;
import static com.sylanex.ifactory.workorder.worker_dashboard.WorkOrderViewJobsTest.shown;
import static com.sylanex.ifactory.workorder.worker_dashboard.WorkOrderViewJobsTest.signIn;
import static com.sylanex.ifactory.workorder.worker_dashboard.WorkOrderViewJobsTest.workorder;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.sylanex.ifactory.R;
import com.sylanex.ifactory.TestApp;
import com.sylanex.ifactory.database.WorkOrderDB;
import com.sylanex.ifactory.workorder.worker_dashboard.WorkOrderView;

import backend.Backend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

// Work-order lists beside the open ones: PDFs, completed orders, the calendar and the archive.
@RunWith(RobolectricTestRunner.class)
public class CompletedCalendarArchiveJobsTest {

    @Before
    public void setUp() {
        // Each test starts from the signed-in state that signIn sets up, before any order is saved
        // or any screen is started.
        signIn();
    }

    /**
     * Uses a fresh WorkOrderDB on the test application and returns whatever save returns. The
     * tests keep that value as the row id they later pass to getWoModelByID.
     */
    static String save(Amrit_Workorder wo) {
        return new WorkOrderDB(TestApp.app()).save(wo);
    }

    static Intent started(Activity activity) {
        // Robolectric's getNextStartedActivity takes the intent off the activity's queue of
        // started intents, so two calls never return the same intent. It returns null when nothing
        // was started, which the PDF test relies on for the order that has no PDF.
        return shadowOf(activity).getNextStartedActivity();
    }

    static String localPdf() throws IOException {
        // Every call writes the same WO-2.pdf in the app's files folder, so orders built by
        // notUploaded and the local order here all point at one file. The file holds only the
        // "%PDF-1.4" header bytes.
        File file = new File(TestApp.app().getFilesDir(), "WO-2.pdf");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("%PDF-1.4".getBytes());
        }
        // The stream is closed by try-with-resources before the path is returned, so a reader
        // opening the path sees the bytes already written.
        return file.getPath();
    }

    /**
     * Three orders cover the three ways the PDF item (item2) can go. WO-1 has a pdf_url and opens
     * as an ACTION_VIEW intent on that link. WO-2 has only a local android_path and opens as
     * application/pdf through the app's FileProvider authority. WO-3 has neither, so it gets the
     * pdf_not_available alert and no activity is started.
     */
    @Test
    public void pdfOpensTheServerCopyElseTheLocalFile() throws IOException {
        Amrit_Workorder online = model("WO-1", "V1", "1");
        online.setPdf_url("https://files.example/upload/workorder/" + account() + "/WO-1.pdf");
        save(online);
        Amrit_Workorder local = model("WO-2", "V2", "1");
        local.setAndroid_path(localPdf());
        save(local);
        save(model("WO-3", "V3", "1"));
        WorkOrderHome home = TestApp.start(WorkOrderHome.class);
        RecyclerView list = home.findViewById(R.id.mhistoryView);

        // The row's action button opens a popup, and chooseInPopup then picks item2 from the
        // latest popup.
        row(list, R.id.tv_wo_number, "WO-1").findViewById(R.id.action).performClick();
        chooseInPopup(R.id.item2);
        Intent tab = started(home);
        assertEquals(Intent.ACTION_VIEW, tab.getAction());
        assertEquals("https://files.example/upload/workorder/" + account() + "/WO-1.pdf", tab.getDataString());

        row(list, R.id.tv_wo_number, "WO-2").findViewById(R.id.action).performClick();
        chooseInPopup(R.id.item2);
        Intent viewer = started(home);
        assertEquals("application/pdf", viewer.getType());
        assertEquals("com.sylanex.ifactory.provider", viewer.getData().getAuthority());

        row(list, R.id.tv_wo_number, "WO-3").findViewById(R.id.action).performClick();
        chooseInPopup(R.id.item2);
        assertEquals(home.getString(R.string.pdf_not_available), alertMessage());
        assertNull(started(home));
    }

    /**
     * Only the two orders with status "4" are listed, and they are sorted by completion date with
     * the latest first. WO-2, completed on 04-Jan, comes before WO-1, completed on 03-Jan. WO-3
     * has status "2" and is left out.
     */
    @Test
    public void completedListShowsOnlyCompletedOrdersAndFilters() {
        Amrit_Workorder first = model("WO-1", "V1", "4");
        first.setCompletion_date("03-Jan-2024 10:00 AM");
        save(first);
        Amrit_Workorder second = model("WO-2", "V2", "4");
        second.setCreated_date("02-Jan-2024 09:00 AM");
        second.setCompletion_date("04-Jan-2024 10:00 AM");
        save(second);
        workorder("WO-3", "V3", "2");
        WorkOrderHome home = TestApp.start(WorkOrderHome.class);
        home.findViewById(R.id.completedBtn).performClick();
        WO_Completed completed = TestApp.next(home, WO_Completed.class);
        RecyclerView list = completed.findViewById(R.id.mhistoryView);

        assertEquals(List.of("WO-2", "WO-1"), shown(list, R.id.tv_wo_number));
        // The first row's date cell ends with WO-2's completion date, not its created date, so the
        // list shows the completion time, possibly after a label.
        assertTrue(shown(list, R.id.tv_date).get(0).endsWith("04-Jan-2024 10:00 AM"));

        ((TextView) completed.findViewById(R.id.search)).setText("V1");
        // Setting the text starts the search filter, and idle lets it finish before the list is
        // read. "V1" matches only WO-1's vehicle.
        TestApp.idle();
        assertEquals(List.of("WO-1"), shown(list, R.id.tv_wo_number));

        row(list, R.id.tv_wo_number, "WO-1").findViewById(R.id.action).performClick();
        // On this screen the edit item (item1) is hidden. Choosing item4, the upload entry, for
        // this order only shows the report_already_uploaded message.
        assertFalse(ShadowPopupMenu.getLatestPopupMenu().getMenu().findItem(R.id.item1).isVisible());
        chooseInPopup(R.id.item4);
        assertEquals(completed.getString(R.string.report_already_uploaded), alertMessage());
    }

    public static String day(Calendar calendar) {
        // Formats the date as dd-MMM-yyyy with English month names; for example, 5 March 2024
        // becomes "05-Mar-2024". This is the same form as the dates stored on orders, so one call
        // builds due dates and compares calendar cells. Locale.ENGLISH keeps the month word the
        // same whatever the device locale.
        return new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH).format(calendar.getTime());
    }

    // Taps the calendar's cell of the given day of the shown month.
    public static void tapDay(android.view.View calendarView, Calendar target) {
        // Idling first lets the calendar view lay out its grids and adapters before they are
        // searched.
        TestApp.idle();
        List<GridView> grids = new ArrayList<>();
        collect(calendarView, grids);
        for (GridView grid : grids) {
            for (int i = 0; i < grid.getAdapter().getCount(); i++) {
                Object item = grid.getAdapter().getItem(i);
                // Adapter items may be Calendar or Date objects. A Date is wrapped in a Calendar,
                // and any other item type leaves cell null and is skipped.
                Calendar cell = item instanceof Calendar ? (Calendar) item : null;
                if (item instanceof Date) {
                    cell = Calendar.getInstance();
                    cell.setTime((Date) item);
                }
                // day() already includes the month and year. The match is taken from the first
                // grid, in layout order, that holds a cell for the target day.
                if (cell != null && day(cell).equals(day(target))
                        && cell.get(Calendar.MONTH) == target.get(Calendar.MONTH)) {
                    // The grid child at index i is clicked with position and id both set to i. The
                    // tap then happens on the main looper, so idle lets the list reload before
                    // tapDay returns.
                    grid.performItemClick(grid.getChildAt(i), i, i);
                    TestApp.idle();
                    return;
                }
            }
        }
        // When no grid holds the target day, the test fails with the formatted date instead of
        // silently tapping nothing.
        throw new AssertionError("no cell for " + day(target));
    }

    /**
     * Depth-first walk that collects every GridView in layout order. It does not look inside a
     * GridView, so cells are never collected as separate grids.
     */
    static void collect(android.view.View view, List<GridView> grids) {
        if (view instanceof GridView) {
            grids.add((GridView) view);
        } else if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), grids);
            }
        }
    }

    /**
     * The calendar opens on today, so at first only WO-1, due today, is listed. The other day is
     * the 15th of the current month, or the 16th when today is the 15th, so it never equals today;
     * for example, on the 3rd it is the 15th.
     */
    @Test
    public void calendarListsTheOrdersDueOnTheTappedDay() {
        Calendar today = Calendar.getInstance();
        Calendar other = Calendar.getInstance();
        other.set(Calendar.DAY_OF_MONTH, today.get(Calendar.DAY_OF_MONTH) == 15 ? 16 : 15);
        Amrit_Workorder a = model("WO-1", "V1", "1");
        a.setDue_date(day(today) + " 05:00 PM");
        save(a);
        Amrit_Workorder b = model("WO-2", "V2", "2");
        b.setDue_date(day(other) + " 09:00 AM");
        // WO-2 is created by another user. Its menu below hides the edit item, while item0 still
        // opens WorkOrderView.
        b.setCreated_by("someone-else");
        save(b);
        Amrit_Workorder c = model("WO-3", "V3", "4");
        c.setDue_date(day(other) + " 11:00 AM");
        c.setCreated_date("05-Jan-2024 09:00 AM");
        save(c);
        WorkOrderHome home = TestApp.start(WorkOrderHome.class);
        home.findViewById(R.id.imgCalender).performClick();
        CalanderWorkOrder calendar = TestApp.next(home, CalanderWorkOrder.class);
        RecyclerView list = calendar.findViewById(R.id.mhistoryView);
        assertEquals(List.of("WO-1"), shown(list, R.id.tv_wo_number));

        tapDay(calendar.findViewById(R.id.calendarView), other);
        // Both orders due on the other day are listed, WO-3 before WO-2, even though WO-3 is due
        // later in that day.
        assertEquals(List.of("WO-3", "WO-2"), shown(list, R.id.tv_wo_number));

        row(list, R.id.tv_wo_number, "WO-2").findViewById(R.id.action).performClick();
        assertFalse(ShadowPopupMenu.getLatestPopupMenu().getMenu().findItem(R.id.item1).isVisible());
        chooseInPopup(R.id.item0);
        Intent open = started(calendar);
        assertEquals(WorkOrderView.class.getName(), open.getComponent().getClassName());

        row(list, R.id.tv_wo_number, "WO-3").findViewById(R.id.action).performClick();
        // For the status-"4" order WO-3 the menu is the reverse of WO-2's: item0 is hidden and
        // item1 is shown.
        assertFalse(ShadowPopupMenu.getLatestPopupMenu().getMenu().findItem(R.id.item0).isVisible());
        assertTrue(ShadowPopupMenu.getLatestPopupMenu().getMenu().findItem(R.id.item1).isVisible());
        // item5 followed by the dialog's positive button takes WO-3 out of the tapped day's list.
        // After that, getWorkorderListCalender returns two of the three stored orders.
        chooseInPopup(R.id.item5);
        latestAlert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestApp.idle();
        assertEquals(List.of("WO-2"), shown(list, R.id.tv_wo_number));
        assertEquals(2, new WorkOrderDB(TestApp.app()).getWorkorderListCalender().size());

        // imgToday switches the list back to the orders due today.
        calendar.findViewById(R.id.imgToday).performClick();
        assertEquals(List.of("WO-1"), shown(list, R.id.tv_wo_number));
    }

    // After Today, an order opened and closed again leaves today's orders listed.
    @Test
    public void calendarReturnsToTodayAfterAnOrderOpenedFromToday() {
        Calendar today = Calendar.getInstance();
        Calendar other = Calendar.getInstance();
        other.set(Calendar.DAY_OF_MONTH, today.get(Calendar.DAY_OF_MONTH) == 15 ? 16 : 15);
        Amrit_Workorder a = model("WO-1", "V1", "1");
        a.setDue_date(day(today) + " 05:00 PM");
        save(a);
        Amrit_Workorder b = model("WO-2", "V2", "1");
        b.setDue_date(day(other) + " 09:00 AM");
        save(b);
        // The calendar is started directly here, without going through the hub.
        CalanderWorkOrder calendar = TestApp.start(CalanderWorkOrder.class);
        RecyclerView list = calendar.findViewById(R.id.mhistoryView);
        tapDay(calendar.findViewById(R.id.calendarView), other);
        calendar.findViewById(R.id.imgToday).performClick();
        row(list, R.id.tv_wo_number, "WO-1").findViewById(R.id.action).performClick();
        chooseInPopup(R.id.item0);
        // Feeding back the started intent with RESULT_CANCELED and no data stands for closing
        // WorkOrderView unchanged. The list must still show today's order, not the day that was
        // tapped before Today.
        shadowOf(calendar).receiveResult(started(calendar), Activity.RESULT_CANCELED, null);
        assertEquals(List.of("WO-1"), shown(list, R.id.tv_wo_number));
    }

    /**
     * Both orders are due today, so both start in the calendar list. item3 archives WO-1: its row
     * leaves the list, its archive flag becomes "1", and getOpenWorkorderList shrinks to one
     * order.
     */
    @Test
    public void archivingMovesTheOrderToTheArchiveAndBack() {
        Calendar today = Calendar.getInstance();
        Amrit_Workorder a = model("WO-1", "V1", "1");
        a.setDue_date(day(today) + " 05:00 PM");
        String id = save(a);
        Amrit_Workorder b = model("WO-2", "V2", "1");
        b.setDue_date(day(today) + " 06:00 PM");
        String other = save(b);
        CalanderWorkOrder calendar = TestApp.start(CalanderWorkOrder.class);
        RecyclerView list = calendar.findViewById(R.id.mhistoryView);
        row(list, R.id.tv_wo_number, "WO-1").findViewById(R.id.action).performClick();
        chooseInPopup(R.id.item3);
        assertEquals(List.of("WO-2"), shown(list, R.id.tv_wo_number));
        assertEquals("1", new WorkOrderDB(TestApp.app()).getWoModelByID(id).getArchive());
        assertEquals(1, new WorkOrderDB(TestApp.app()).getOpenWorkorderList().size());

        // WO-2 is archived directly through update, so the archive screen opens with two rows.
        Amrit_Workorder archived = new WorkOrderDB(TestApp.app()).getWoModelByID(other);
        archived.setArchive("1");
        new WorkOrderDB(TestApp.app()).update(archived);
        ArchiveWorkOrder archive = TestApp.start(ArchiveWorkOrder.class);
        RecyclerView archivedList = archive.findViewById(R.id.mhistoryView);
        assertEquals(2, shown(archivedList, R.id.tv_wo_number).size());

        row(archivedList, R.id.tv_wo_number, "WO-1").findViewById(R.id.action).performClick();
        // In the archive the same item3 is titled unarchive, and choosing it sets the flag back to
        // "0".
        assertEquals(archive.getString(R.string.unarchive),
                ShadowPopupMenu.getLatestPopupMenu().getMenu().findItem(R.id.item3).getTitle().toString());
        chooseInPopup(R.id.item3);
        assertEquals("0", new WorkOrderDB(TestApp.app()).getWoModelByID(id).getArchive());

        row(archivedList, R.id.tv_wo_number, "WO-2").findViewById(R.id.action).performClick();
        chooseInPopup(R.id.item5);
        latestAlert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestApp.idle();
        // After WO-1 was unarchived and WO-2 was removed with item5 and a confirmed dialog, both
        // the archive list and getArchiveWo are empty. The one open order left is WO-1.
        assertEquals(0, shown(archivedList, R.id.tv_wo_number).size());
        assertEquals(0, new WorkOrderDB(TestApp.app()).getArchiveWo().size());
        assertEquals(1, new WorkOrderDB(TestApp.app()).getOpenWorkorderList().size());
    }

    // The device on Wi-Fi, which the upload asks for.
    static void wifi() {
        ConnectivityManager manager = (ConnectivityManager) TestApp.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The network info is built with detailed state CONNECTED, type Wi-Fi, subtype 0,
        // available true and state CONNECTED.
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    /**
     * Builds a status-"4" order due today that has a local PDF and uploaded "0". Its pdf_url is on
     * a different host from the files.example links the upload later writes back, so the tests can
     * tell the old link from the new one.
     */
    static Amrit_Workorder notUploaded(String number, String vehicle) throws IOException {
        Amrit_Workorder wo = model(number, vehicle, "4");
        wo.setDue_date(day(Calendar.getInstance()) + " 05:00 PM");
        wo.setAndroid_path(localPdf());
        wo.setPdf_url("https://workshop-app.example/upload/workorder/" + account() + "/" + number + ".pdf");
        wo.setUploaded("0");
        return wo;
    }

    /**
     * item4 on the completed list uploads the report. waitFor polls until the stored order's
     * uploaded flag reads "1".
     */
    @Test
    public void completedListUploadsAMissingReport() throws IOException {
        wifi();
        String id = save(notUploaded("WO-1", "V1"));
        WO_Completed completed = TestApp.start(WO_Completed.class);
        RecyclerView list = completed.findViewById(R.id.mhistoryView);
        row(list, R.id.tv_wo_number, "WO-1").findViewById(R.id.action).performClick();
        chooseInPopup(R.id.item4);
        TestApp.waitFor(() -> "1".equals(new WorkOrderDB(TestApp.app()).getWoModelByID(id).getUploaded()));

        Amrit_Workorder saved = new WorkOrderDB(TestApp.app()).getWoModelByID(id);
        // The new link is on files.example under the account, and its file name starts with
        // "V1-WO1_". The backend then returns exactly the header bytes written by localPdf.
        assertTrue(saved.getPdf_url().startsWith("https://files.example/upload/workorder/" + account() + "/V1-WO1_"));
        assertEquals("%PDF-1.4", new String(Backend.file(saved.getPdf_url())));
    }

    @Test
    public void aFailedUploadLeavesTheLocalReportToOpen() throws IOException {
        // An empty pdf_url leaves the order with only its local file.
        wifi();
        Amrit_Workorder wo = notUploaded("WO-1", "V1");
        wo.setPdf_url("");
        String id = save(wo);
        WO_Completed completed = TestApp.start(WO_Completed.class);
        row(completed.findViewById(R.id.mhistoryView), R.id.tv_wo_number, "WO-1").findViewById(R.id.action).performClick();
        // The backend is stopped after the menu opens but before upload is chosen, so the upload
        // request fails and the uploading_failed alert appears.
        Backend.stop();
        chooseInPopup(R.id.item4);
        TestApp.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && alertMessage().equals(completed.getString(R.string.uploading_failed)));
        // The failed upload leaves uploaded at "0".
        assertEquals("0", new WorkOrderDB(TestApp.app()).getWoModelByID(id).getUploaded());

        // A fresh completed screen still opens the PDF item as the local application/pdf file,
        // because the order has no link to fall back on.
        WO_Completed again = TestApp.start(WO_Completed.class);
        row(again.findViewById(R.id.mhistoryView), R.id.tv_wo_number, "WO-1").findViewById(R.id.action).performClick();
        chooseInPopup(R.id.item2);
        assertEquals("application/pdf", started(again).getType());
    }

    /**
     * The same upload is started from the calendar. Here the uploaded file name starts with
     * "V1-4_", whereas from the completed list it starts with "V1-WO1_".
     */
    @Test
    public void calendarUploadsAMissingReport() throws IOException {
        wifi();
        String id = save(notUploaded("WO-1", "V1"));
        CalanderWorkOrder calendar = TestApp.start(CalanderWorkOrder.class);
        RecyclerView list = calendar.findViewById(R.id.mhistoryView);
        row(list, R.id.tv_wo_number, "WO-1").findViewById(R.id.action).performClick();
        chooseInPopup(R.id.item4);
        TestApp.waitFor(() -> "1".equals(new WorkOrderDB(TestApp.app()).getWoModelByID(id).getUploaded()));

        Amrit_Workorder saved = new WorkOrderDB(TestApp.app()).getWoModelByID(id);
        assertTrue(saved.getPdf_url().startsWith("https://files.example/upload/workorder/" + account() + "/V1-4_"));
        assertEquals("%PDF-1.4", new String(Backend.file(saved.getPdf_url())));
    }
}
