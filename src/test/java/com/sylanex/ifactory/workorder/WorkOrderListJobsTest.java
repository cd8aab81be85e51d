/*
 * Drives the work-order hub end to end under Robolectric against an in-process Backend that setUp
 * starts and resets and tearDown stops, so every test begins with the same four seeded orders.
 * order writes each seed straight into WorkOrderDB, and openHub reaches WorkOrderHome the way a
 * user does, from MainActivity. list and numbers then read the work-order numbers that a page's
 * RecyclerView holds, in display order. Tests act through the search box, the sort dialog, the
 * tabs and the sync icon, and compare those numbers. The sync test also posts to the backend over
 * HTTP to act as a second device.
 */
package com.sylanex.ifactory.workorder;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import backend.Backend;

import com.google.android.material.tabs.TabLayout;
import com.sylanex.ifactory.MainActivity;
import com.sylanex.ifactory.R;
import com.sylanex.ifactory.TestApp;
import com.sylanex.ifactory.database.WorkOrderDB;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

// The work-order hub's lists: all open orders, those assigned to me, those not uploaded, and the sync.
@RunWith(RobolectricTestRunner.class)
public class WorkOrderListJobsTest {

    @Before
    public void setUp() {
        Backend.start();
        Backend.reset();
        TestApp.admin();
        // The three open seeds differ in created date, vehicle and assignees, so each ordering and
        // filter below tells them apart; WO1002 and WO1001 carry uploaded "0" and the other two
        // "1".
        order("WO1010", "TR-02", "08-Mar-2024 09:00 AM", "acc-1", "Alex Admin", "1", "1");
        order("WO1002", "EX-01", "07-Mar-2024 11:30 AM", "tech-1", "Tom Tech", "2", "0");
        order("WO1005", "CR-03", "06-Mar-2024 04:15 PM", "tech-1^acc-1", "Tom Tech^Alex Admin", "3", "1");
        // Completed orders leave the open lists.
        order("WO1001", "EX-01", "01-Mar-2024 08:00 AM", "acc-1", "Alex Admin", "4", "0");
    }

    @After
    public void tearDown() {
        Backend.stop();
    }

    /**
     * Builds and saves an order whose local id is the lowercased number and whose account is
     * always acc-1. assignedIds and assignedNames hold several people joined by ^, and uploaded is
     * the flag that the sync_data view selects by in the test below.
     */
    public static Amrit_Workorder order(String number, String vehicle, String created, String assignedIds, String assignedNames,
                                 String status, String uploaded) {
        Amrit_Workorder wo = new Amrit_Workorder();
        wo.setmId(number.toLowerCase());
        wo.setAccount_id("acc-1");
        wo.setWo_number(number);
        wo.setWo_title("Service " + vehicle);
        wo.setVehicle_number(vehicle);
        wo.setVehicle_name("Asset " + vehicle);
        wo.setWo_status(status);
        wo.setWo_priority("2");
        wo.setApproved("1");
        wo.setApproval_request("0");
        wo.setAssigned_id(assignedIds);
        wo.setAssigned_name(assignedNames);
        wo.setCreated_date(created);
        wo.setCreated_by("tech-1");
        wo.setDue_date("");
        wo.setUploaded(uploaded);
        new WorkOrderDB(TestApp.app()).save(wo);
        return wo;
    }

    /**
     * Reaching the hub through btn_wo3 also checks that this button targets WorkOrderHome. When
     * intent is given, its extras are copied onto the captured launch intent before the hub is
     * started with it.
     */
    private WorkOrderHome openHub(Intent intent) {
        MainActivity main = TestApp.start(MainActivity.class);
        main.findViewById(R.id.btn_wo3).performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(WorkOrderHome.class.getName(), started.getComponent().getClassName());
        if (intent != null) {
            started.putExtras(intent);
        }
        return TestApp.start(WorkOrderHome.class, started);
    }

    /**
     * Returns the mhistoryView list of the first attached fragment of the given class, and fails
     * with an AssertionError when the hub holds no such fragment.
     */
    private static RecyclerView list(WorkOrderHome home, Class<? extends Fragment> page) {
        for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
            if (page.isInstance(fragment)) {
                return fragment.getView().findViewById(R.id.mhistoryView);
            }
        }
        throw new AssertionError("no page " + page);
    }

    /**
     * Reads the numbers from the WorkorderAdapter items, so the result follows the adapter's
     * current sorted or filtered data rather than the rows laid out on screen.
     */
    private static List<String> numbers(RecyclerView list) {
        List<String> numbers = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            numbers.add(((WorkorderAdapter) list.getAdapter()).getItem(i).getWo_number());
        }
        return numbers;
    }

    private static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    // Picks a row of the hub's sort dialog.
    private static void sortBy(WorkOrderHome home, int row) {
        home.findViewById(R.id.imgSort).performClick();
        TestApp.idle();
        // The sort options are the rows of the latest dialog's ListView, and row is a zero-based
        // position in it.
        ListView rows = dialog().getListView();
        shadowOf(rows).performItemClick(row);
        TestApp.idle();
    }

    @Test
    public void listsOpenOrdersNewestFirstSortsAndSearches() {
        WorkOrderHome home = openHub(null);
        RecyclerView all = list(home, Fragment_Open_Wo.class);
        // Newest created first: 08, then 07, then 06 March.
        assertEquals(List.of("WO1010", "WO1002", "WO1005"), numbers(all));

        // Row 1 is expected to order by ascending number. Row 2's expected order, WO1005, WO1002,
        // WO1010, is ascending by both created date and vehicle, so this check does not tell those
        // two keys apart.
        sortBy(home, 1);
        // The page's list is looked up again after each sort instead of reusing the earlier
        // reference.
        all = list(home, Fragment_Open_Wo.class);
        assertEquals(List.of("WO1002", "WO1005", "WO1010"), numbers(all));
        sortBy(home, 2);
        all = list(home, Fragment_Open_Wo.class);
        assertEquals(List.of("WO1005", "WO1002", "WO1010"), numbers(all));

        ((EditText) home.findViewById(R.id.search)).setText("EX-01");
        TestApp.idle();
        assertEquals(List.of("WO1002"), numbers(list(home, Fragment_Open_Wo.class)));
        ((EditText) home.findViewById(R.id.search)).setText("");
        TestApp.idle();
        assertEquals(3, numbers(list(home, Fragment_Open_Wo.class)).size());
    }

    @Test
    public void theAssignedTabListsOnlyMyOrders() {
        WorkOrderHome home = openHub(null);
        ((TabLayout) home.findViewById(R.id.tabs)).getTabAt(1).select();
        TestApp.idle();
        RecyclerView mine = list(home, Fragment_Assigned_Wo.class);
        // These are exactly the open orders whose ^-separated assigned ids include acc-1: WO1010
        // alone and WO1005 jointly. WO1002 is assigned only to tech-1.
        assertEquals(List.of("WO1010", "WO1005"), numbers(mine));

        ((EditText) home.findViewById(R.id.search)).setText("CR-03");
        TestApp.idle();
        assertEquals(List.of("WO1005"), numbers(list(home, Fragment_Assigned_Wo.class)));
    }

    @Test
    public void withSyncDataTheHubListsTheOrdersNotUploaded() {
        Intent extras = new Intent();
        // With a sync_data extra the open page shows instead the orders whose uploaded flag is 0,
        // newest first, and this includes the completed WO1001.
        extras.putExtra("sync_data", "sync_data");
        WorkOrderHome home = openHub(extras);
        assertEquals(List.of("WO1002", "WO1001"), numbers(list(home, Fragment_Open_Wo.class)));
    }

    // A row another device has pushed to the backend's table API.
    private static void pushFromAnotherDevice(String table, String json) throws Exception {
        // The row is sent over HttpURLConnection rather than through the app, so the app only sees
        // it after a later pull. The body is written first, and getResponseCode then sends the
        // request and reads the reply.
        HttpURLConnection connection = (HttpURLConnection) new URL("https://mobile-backend.example/tables/" + table).openConnection();
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Content-Type", "application/json");
        connection.setDoOutput(true);
        connection.getOutputStream().write(json.getBytes(StandardCharsets.UTF_8));
        assertEquals(201, connection.getResponseCode());
    }

    @Test
    public void syncSendsTheOrdersAndListsThoseFromOtherDevices() throws Exception {
        WorkOrderHome home = openHub(null);
        // The hub syncs when it opens; its dialog closes once the syncs have ended.
        TestApp.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing() && Backend.rows("Amrit_Workorder").size() == 4);
        pushFromAnotherDevice("Amrit_Workorder", "{\"id\":\"wo-remote\",\"account_id\":\"acc-1\",\"wo_number\":\"WO1020\","
                + "\"vehicle_number\":\"TR-09\",\"wo_status\":\"1\",\"wo_priority\":\"1\",\"approved\":\"1\",\"archive\":\"0\","
                + "\"created_by\":\"tech-2\",\"created_date\":\"09-Mar-2024 10:00 AM\"}");

        home.findViewById(R.id.sync).performClick();
        TestApp.waitFor(() -> numbers(list(home, Fragment_Open_Wo.class)).contains("WO1020"));
        // WO1020's 09-Mar date makes it the newest, so it heads the list, while the completed
        // WO1001 stays out.
        assertEquals(List.of("WO1020", "WO1010", "WO1002", "WO1005"), numbers(list(home, Fragment_Open_Wo.class)));

        // Offline the sync icon only says so.
        shadowOf((ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        home.findViewById(R.id.sync).performClick();
        TestApp.idle();
        // The text is read from the latest dialog's android.R.id.message view, so any other dialog
        // opened by this click would make the check fail.
        assertEquals(home.getString(R.string.internet_connection_info),
                ((TextView) dialog().findViewById(android.R.id.message)).getText().toString());
    }
}
