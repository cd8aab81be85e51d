/*
 * Drives the asset screens under Robolectric. Each test seeds two acc-1 assets, EX-7 with a
 * location and DT-3 without one. It then works through VehicleList, AddUpdateVehicle, the category
 * dialog, the barcode screen, the camera and gallery results, and the date picker. It checks the
 * list rows and what VehicleDB stores. rows inflates every adapter position, while rowMenu uses
 * laid-out children, so rowMenu can reach only visible rows. The last test runs a local Backend
 * and a second storage context to check that sync carries only the account's own assets.
 */
package com.sylanex.ifactory.vehicle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonObject;
import com.sylanex.ifactory.MainActivity;
import com.sylanex.ifactory.R;
import com.sylanex.ifactory.TestApp;
import com.sylanex.ifactory.database.VehicleDB;
import com.sylanex.ifactory.util.SharedValue;
import com.sylanex.ifactory.util.barcode.BarcodeCaptureActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import backend.Backend;

// The asset master: list, add with category, VIN and photo, edit, remove, pick, see on the map and sync between devices.
@RunWith(RobolectricTestRunner.class)
public class VehicleJobsTest {

    /**
     * The creation dates put DT-3 (2 March) above EX-7 (1 March). Only EX-7 gets a lat,long, which
     * the map test depends on.
     */
    @Before
    public void signIn() throws Exception {
        TestApp.admin();
        asset("EX-7", "Excavator", "01-Mar-2024 09:00 AM", "12.97,77.59");
        asset("DT-3", "Dump truck", "02-Mar-2024 09:00 AM", "");
    }

    /**
     * Status "1" and an odometer of 100 Hours are what the map marker text is built from.
     */
    private static void asset(String number, String name, String created, String latLong) {
        Amrit_Asset asset = new Amrit_Asset();
        asset.setAccount_id("acc-1");
        asset.setAsset_number(number);
        asset.setAsset_name(name);
        asset.setCategory("Construction");
        asset.setModel("M1");
        asset.setOdometer("100");
        asset.setOdometer_unit("Hours");
        asset.setStatus("1");
        asset.setLat_long(latLong);
        asset.setCreated_date(created);
        new VehicleDB(TestApp.app()).insert(asset);
    }

    /**
     * Opened through MainActivity's master button, so TestApp.next receives the VehicleList that
     * click started.
     */
    private VehicleList assets() {
        MainActivity main = TestApp.start(MainActivity.class);
        main.findViewById(R.id.btn_master1).performClick();
        return TestApp.next(main, VehicleList.class);
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /**
     * Builds each row view from the adapter with no recycled view and reads tv1, which shows
     * "number - name".
     */
    private static List<String> rows(VehicleList list) {
        TestApp.idle();
        ListView view = list.findViewById(R.id.list);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < view.getAdapter().getCount(); i++) {
            rows.add(text(view.getAdapter().getView(i, null, view), R.id.tv1));
        }
        return rows;
    }

    // Taps a row's action icon and picks the context-menu entry with the given title.
    private static void rowMenu(VehicleList list, int position, int title) {
        ListView view = list.findViewById(R.id.list);
        TestApp.idle();
        // getChildAt counts laid-out children, so position is an on-screen index, unlike the
        // adapter positions that rows reads.
        View row = view.getChildAt(position);
        row.findViewById(R.id.action).performClick();
        TestApp.idle();
        android.app.AlertDialog menu = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        ListView items = menu.getListView();
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            // Entries are matched by their displayed text, the string for title, and not by index.
            if (items.getAdapter().getItem(i).toString().equals(list.getString(title))) {
                items.performItemClick(items.getAdapter().getView(i, null, items), i, i);
                TestApp.idle();
                return;
            }
        }
        throw new AssertionError("no menu entry " + list.getString(title));
    }

    @Test
    public void anAssetIsAddedWithCategoryVinPhotoAndDateAndListed() throws Exception {
        VehicleList list = assets();
        assertEquals(List.of("DT-3 - Dump truck", "EX-7 - Excavator"), rows(list));
        list.findViewById(R.id.fab).performClick();
        AddUpdateVehicle form = TestApp.next(list, AddUpdateVehicle.class);
        // The intent that opened the form is kept so that a result for it can be handed to the
        // list at the end.
        Intent addIntent = TestApp.started;

        // An empty serial is refused. The existing number EX-7 is then refused with the
        // VehicleExist error.
        form.findViewById(R.id.insert_btn).performClick();
        assertNotNull(((TextInputLayout) form.findViewById(R.id.il_VehicleSerial)).getError());
        type(form, R.id.et_VehicleSerial, "EX-7");
        form.findViewById(R.id.insert_btn).performClick();
        assertEquals(form.getString(R.string.VehicleExist), ((TextInputLayout) form.findViewById(R.id.il_VehicleSerial)).getError());
        type(form, R.id.et_VehicleSerial, "LD-9");

        // The category dialog nests two expandable lists. Child 0 of the outer list is itself a
        // list whose group 0 is m1, and tapping that group's first child copies the category into
        // et_VehicleCat.
        form.findViewById(R.id.btn_vehicle).performClick();
        TestApp.idle();
        ExpandableListView top = ShadowDialog.getLatestDialog().findViewById(R.id.expandableListView_Parent);
        ExpandableListView second = (ExpandableListView) top.getExpandableListAdapter().getChildView(0, 0, true, null, top);
        ExpandableListAdapter categories = second.getExpandableListAdapter();
        assertEquals(form.getString(R.string.m1), categories.getGroup(0));
        String category = (String) categories.getChild(0, 0);
        categories.getChildView(0, 0, true, null, second).performClick();
        assertEquals(category, ((EditText) form.findViewById(R.id.et_VehicleCat)).getText().toString());

        type(form, R.id.et_VehicleName, "Loader");
        type(form, R.id.et_VehicleMeter, "250");
        type(form, R.id.et_VehicleModel, "L-350");
        // The scanned VIN fills et_VehicleVin and is later stored as asset_code.
        form.findViewById(R.id.btn_vinbarcode).performClick();
        BarcodeCaptureActivity scanner = TestApp.next(form, BarcodeCaptureActivity.class);
        type(scanner, R.id.code, "VIN123");
        scanner.findViewById(R.id.ok).performClick();
        TestApp.back(form, scanner);
        assertEquals("VIN123", ((EditText) form.findViewById(R.id.et_VehicleVin)).getText().toString());

        // The camera intent must carry an output Uri. The test writes a 4x4 JPEG to the form's
        // outputFileUri path before returning RESULT_OK, so the saved image file is not empty.
        form.findViewById(R.id.iv_piccameras).performClick();
        Intent camera = shadowOf(form).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        assertNotNull(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        try (java.io.OutputStream out = new FileOutputStream(form.outputFileUri.getPath())) {
            android.graphics.Bitmap.createBitmap(4, 4, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(form).receiveResult(camera, Activity.RESULT_OK, null);

        form.findViewById(R.id.et_PurchaseDate).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero, so (2023, 2, 5) is shown as 05-Mar-2023.
        date.updateDate(2023, 2, 5);
        date.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        TestApp.idle();
        assertEquals("05-Mar-2023", ((EditText) form.findViewById(R.id.et_PurchaseDate)).getText().toString());

        form.findViewById(R.id.insert_btn).performClick();
        assertTrue(form.isFinishing());
        Amrit_Asset saved = new VehicleDB(form).getVehicleDataModelByNumber("LD-9");
        assertEquals("Loader", saved.getAsset_name());
        assertEquals(category, saved.getCategory());
        assertEquals("VIN123", saved.getAsset_code());
        assertEquals("250", saved.getOdometer());
        // A new asset is saved with status "1" without the form setting it here.
        assertEquals("1", saved.getStatus());
        assertEquals("05-Mar-2023", saved.getPurchase_date());
        assertTrue(new File(saved.getImg_url()).length() > 0);

        // After a result for the kept intent is delivered, even RESULT_CANCELED, the list shows
        // LD-9 first as the newest asset.
        shadowOf(list).receiveResult(addIntent, Activity.RESULT_CANCELED, null);
        assertEquals(List.of("LD-9 - Loader", "DT-3 - Dump truck", "EX-7 - Excavator"), rows(list));
    }

    // A gallery photo whose path cannot be read leaves the form open and its photo as it was.
    @Test
    public void aGalleryPhotoWithoutAPathLeavesTheForm() {
        VehicleList list = assets();
        list.findViewById(R.id.fab).performClick();
        AddUpdateVehicle form = TestApp.next(list, AddUpdateVehicle.class);
        form.findViewById(R.id.iv_picgallerys).performClick();
        Intent gallery = shadowOf(form).getNextStartedActivity();
        // The returned Uri names a media row that does not exist in this environment, so no path
        // is read: im1path stays empty and the form stays open.
        shadowOf(form).receiveResult(gallery, Activity.RESULT_OK,
                new Intent().setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.buildUpon().appendPath("7").build()));
        assertFalse(form.isFinishing());
        assertEquals("", form.im1path);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aGalleryPhotoWithoutAFilePathIsCopiedForTheAsset() throws Exception {
        VehicleList list = assets();
        list.findViewById(R.id.fab).performClick();
        AddUpdateVehicle form = TestApp.next(list, AddUpdateVehicle.class);
        // TestApp.galleryPhoto supplies a content Uri. The form copies that photo into a file of
        // its own, and im1path then points to it.
        Uri photo = TestApp.galleryPhoto();
        form.findViewById(R.id.iv_picgallerys).performClick();
        shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(photo));
        assertTrue(new File(form.im1path).length() > 0);
    }

    @Test
    public void anAssetIsEditedWithHistoryThenRemovedAndTheListSearched() {
        VehicleList list = assets();
        // waitFor polls until only EX-7 matches "excav".
        type(list, R.id.search, "excav");
        TestApp.waitFor(() -> ((ListView) list.findViewById(R.id.list)).getAdapter().getCount() == 1);
        rowMenu(list, 0, R.string.menu_edit);
        AddUpdateVehicle form = TestApp.next(list, AddUpdateVehicle.class);
        // In edit mode the serial field is disabled, so the asset number cannot be changed.
        assertFalse(form.findViewById(R.id.et_VehicleSerial).isEnabled());
        assertEquals("Excavator", ((EditText) form.findViewById(R.id.et_VehicleName)).getText().toString());
        // An empty model blocks the update and sets an error on il_VehicleModel.
        type(form, R.id.et_VehicleModel, "");
        form.findViewById(R.id.insert_btn).performClick();
        assertNotNull(((TextInputLayout) form.findViewById(R.id.il_VehicleModel)).getError());
        type(form, R.id.et_VehicleModel, "EX-200");
        type(form, R.id.et_VehicleMeter, "140");
        form.findViewById(R.id.insert_btn).performClick();
        assertTrue(form.isFinishing());
        Amrit_Asset saved = new VehicleDB(form).getVehicleDataModelByNumber("EX-7");
        assertEquals("EX-200", saved.getModel());
        assertEquals("140", saved.getOdometer());

        TestApp.back(list, form);
        // Back on the list, both assets are shown again, DT-3 first.
        assertEquals(List.of("DT-3 - Dump truck", "EX-7 - Excavator"), rows(list));
        // Row 0 is DT-3, so confirming the remove leaves only EX-7.
        rowMenu(list, 0, R.string.menu_remove);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestApp.idle();
        assertEquals(List.of("EX-7 - Excavator"), rows(list));
    }

    @Test
    public void thePickerReturnsTheTappedAssetAndShowsOnlyAssignedAssets() {
        // With assign_vehicle set to DT-3 and the "select" extra, the list offers only DT-3. Its
        // select icon is shown and its action icon is gone.
        TestApp.admin().setValue("assign_vehicle", "DT-3");
        Intent intent = new Intent(TestApp.app(), VehicleList.class).putExtra("select", "select");
        VehicleList picker = TestApp.start(VehicleList.class, intent);
        assertEquals(List.of("DT-3 - Dump truck"), rows(picker));
        ListView view = picker.findViewById(R.id.list);
        View row = view.getChildAt(0);
        assertEquals(View.VISIBLE, row.findViewById(R.id.select).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.action).getVisibility());
        view.performItemClick(row, 0, 0);
        // Tapping a row finishes with result code 301 and the asset's id, which
        // VehicleDB.getVehicle resolves back to DT-3.
        assertEquals(301, shadowOf(picker).getResultCode());
        String id = shadowOf(picker).getResultIntent().getStringExtra("id");
        assertEquals("DT-3", new VehicleDB(picker).getVehicle(id).get(0).getAsset_number());
    }

    @Test
    public void assetsWithALocationShowOnTheMap() {
        MapsActivity map = TestApp.start(MapsActivity.class);
        // The map fragment's first child is a TextView holding the marker texts. EX-7 appears with
        // entry 0 of vehicle_status for status "1" and "100 Hours". DT-3 has no location and is
        // left out.
        ViewGroup view = (ViewGroup) map.getSupportFragmentManager().findFragmentById(R.id.map).getView();
        String markers = ((TextView) view.getChildAt(0)).getText().toString();
        assertTrue(markers, markers.startsWith("EX-7: Excavator - (" + map.getResources().getStringArray(R.array.vehicle_status)[0] + ") , 100 Hours"));
        assertFalse(markers.contains("DT-3"));
    }

    @Test
    public void anAssetSavedOnOneDeviceReachesAnotherDeviceOfItsAccountOnly() {
        // A device-protected storage context has its own databases and settings, so it plays the
        // part of a second device signed in to acc-1.
        Context other = TestApp.app().createDeviceProtectedStorageContext();
        new SharedValue(other).setValue("account_id", "acc-1");
        Amrit_Asset foreign = new Amrit_Asset();
        foreign.setAccount_id("acc-2");
        foreign.setAsset_number("B1");
        TestApp.settle();
        Backend.start();
        Backend.reset();
        try {
            new VehicleDB(TestApp.app()).insert(foreign);
            // waitFor polls until the backend holds three asset rows: the two seeded ones and B1.
            // The second device has none of them until it syncs.
            TestApp.waitFor(() -> Backend.rows("Amrit_Asset").size() == 3);
            assertTrue(new VehicleDB(other).getVehicleList().isEmpty());

            // The sync brings exactly two assets to the second device, and no acc-2 row id
            // resolves there.
            new VehicleDB(other).vehicleSync();
            TestApp.waitFor(() -> new VehicleDB(other).getVehicleList().size() == 2);
            for (JsonObject row : Backend.rows("Amrit_Asset")) {
                if (row.get("account_id").getAsString().equals("acc-2")) {
                    assertTrue(new VehicleDB(other).getVehicle(row.get("id").getAsString()).isEmpty());
                }
            }
        } finally {
            // Stopped in finally so that a failed assertion does not leave the backend running.
            Backend.stop();
        }
    }
}
