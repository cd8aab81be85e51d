/*
 * Exercises VehicleDB, WorkOrderDB and FuelDB on the local store under Robolectric, with the
 * account and user ids that their list queries filter on saved in SharedValue before each test.
 * Each test writes rows through new DB instances, then reads them back through one list query and
 * checks which rows come back and in what order. No test keeps a DB object between calls, so every
 * read depends on the stored rows alone.
 */
package com.sylanex.ifactory.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.sylanex.ifactory.fuel.Amrit_Fuel_Log;
import com.sylanex.ifactory.util.SharedValue;
import com.sylanex.ifactory.vehicle.Amrit_Asset;
import com.sylanex.ifactory.workorder.Amrit_Workorder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

// The DB classes as the screens call them, on the local store; the backend here cannot be reached.
@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {

    private Context context;
    private SharedValue shared;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        shared = new SharedValue(context);
        // The saved account "acc-1" is what the list queries match, so rows written for "acc-2"
        // below are expected to stay out.
        shared.setValue("account_id", "acc-1");
        // "u1" is the user that FuelDB's requested list matches against requested_by and
        // approved_by.
        shared.setValue("userID", "u1");
    }

    /**
     * Sets only the fields the tests check; created_date uses the "dd-MMM-yyyy hh:mm a" form that
     * the list order follows.
     */
    private Amrit_Asset asset(String account, String number, String created) {
        Amrit_Asset asset = new Amrit_Asset();
        asset.setAccount_id(account);
        asset.setAsset_number(number);
        asset.setAsset_name("Asset " + number);
        asset.setCreated_date(created);
        return asset;
    }

    private List<String> numbers(List<Amrit_Asset> assets) {
        List<String> numbers = new ArrayList<>();
        for (Amrit_Asset asset : assets) {
            numbers.add(asset.getAsset_number());
        }
        return numbers;
    }

    @Test
    public void assetsReadBackForTheSavedAccountNewestFirst() {
        new VehicleDB(context).insert(asset("acc-1", "A1", "01-Jan-2024 09:00 AM"));
        new VehicleDB(context).insert(asset("acc-2", "B1", "03-Jan-2024 09:00 AM"));
        new VehicleDB(context).insert(asset("acc-1", "A2", "02-Jan-2024 09:00 AM"));

        // B1 belongs to acc-2 and drops out; A2 (2 Jan) comes before A1 (1 Jan), so the list is
        // newest first.
        List<Amrit_Asset> list = new VehicleDB(context).getVehicleList();
        assertEquals(List.of("A2", "A1"), numbers(list));
        // The plant id was never set on the inserted asset, yet it reads back as "Default-001", so
        // the read fills in that value.
        assertEquals("Default-001", list.get(0).getPlant_id());
    }

    @Test
    public void updateAndDeleteChangeTheStoredAsset() {
        new VehicleDB(context).insert(asset("acc-1", "A1", "01-Jan-2024 09:00 AM"));
        new VehicleDB(context).insert(asset("acc-1", "A2", "02-Jan-2024 09:00 AM"));
        Amrit_Asset first = new VehicleDB(context).getVehicleDataModelByNumber("A1");
        first.setAsset_name("Loader");
        new VehicleDB(context).updateOnly(first);
        // delete takes the row id from getmId, looked up here by asset number, not the asset
        // number itself.
        new VehicleDB(context).delete(new VehicleDB(context).getVehicleDataModelByNumber("A2").getmId());

        List<Amrit_Asset> list = new VehicleDB(context).getVehicleList();
        assertEquals(List.of("A1"), numbers(list));
        assertEquals("Loader", list.get(0).getAsset_name());
    }

    @Test
    public void openWorkOrdersTakeAMissingStatusAsNotCompleted() {
        // Of these four statuses only null and "1" are expected on the open list; "4" and "7" are
        // not.
        String[] statuses = {null, "1", "4", "7"};
        for (String status : statuses) {
            Amrit_Workorder workorder = new Amrit_Workorder();
            workorder.setAccount_id("acc-1");
            workorder.setApproved("1");
            workorder.setWo_status(status);
            workorder.setVehicle_number("status " + status);
            // save returns a string, and a length over one is taken as a sign that the row was
            // stored.
            assertTrue(new WorkOrderDB(context).save(workorder).length() > 1);
        }

        List<String> open = new ArrayList<>();
        for (Amrit_Workorder workorder : new WorkOrderDB(context).getOpenWorkorderList()) {
            open.add(workorder.getWo_status());
        }
        assertEquals(2, open.size());
        assertTrue(open.contains(null) && open.contains("1"));
    }

    @Test
    public void requestedFuelGroupsStatusesAndPeople() {
        String[][] rows = {
                {"acc-1", "1", "u1", "u9", "01-Jan-2024 09:00 AM"},
                {"acc-1", "2", "u8", "u1", "02-Jan-2024 09:00 AM"},
                {"acc-1", "3", "u1", "u9", "03-Jan-2024 09:00 AM"},
                {"acc-1", "1", "u8", "u9", "04-Jan-2024 09:00 AM"},
                {"acc-2", "1", "u1", "u1", "05-Jan-2024 09:00 AM"}};
        for (String[] row : rows) {
            Amrit_Fuel_Log log = new Amrit_Fuel_Log();
            log.setAccount_id(row[0]);
            log.setStatus(row[1]);
            log.setRequested_by(row[2]);
            log.setApproved_by(row[3]);
            log.setCreated_date(row[4]);
            new FuelDB(context).insert(log);
        }

        List<String> dates = new ArrayList<>();
        for (Amrit_Fuel_Log log : new FuelDB(context).getFuelListRequested()) {
            dates.add(log.getCreated_date());
        }
        // Traced row by row: row 1 (status 1, requested by u1) is kept; row 2 (status 2) is kept
        // through approved_by u1; row 3 is dropped for status 3 even though u1 requested it; row 4
        // involves neither user; row 5 is acc-2. The two kept rows then come newest first.
        assertEquals(List.of("02-Jan-2024 09:00 AM", "01-Jan-2024 09:00 AM"), dates);
    }
}
