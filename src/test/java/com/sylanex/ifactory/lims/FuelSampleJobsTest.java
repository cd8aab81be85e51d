/*
 * Covers the fuel-sample screens: collecting with a location and photo, editing, decoding,
 * receiving without the ACL code shown, recording weight, re-collecting a tested sample, and
 * viewing samples. Setup signs in as admin, resets the local backend, clears FileProvider's cached
 * roots, registers a camera activity for image capture and reports a connected Wi-Fi network.
 * Seeding, list opening, popup menus and server lookups come from helpers shared with
 * SampleJobsTest. Results are checked on screen, in SampleDB, and in the sample rows the backend
 * stores after upload.
 */
package com.sylanex.ifactory.lims;

import static com.sylanex.ifactory.lims.SampleJobsTest.choose;
import static com.sylanex.ifactory.lims.SampleJobsTest.field;
import static com.sylanex.ifactory.lims.SampleJobsTest.open;
import static com.sylanex.ifactory.lims.SampleJobsTest.popup;
import static com.sylanex.ifactory.lims.SampleJobsTest.sample;
import static com.sylanex.ifactory.lims.SampleJobsTest.serverSample;
import static com.sylanex.ifactory.lims.SampleJobsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupMenu;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonObject;
import com.sylanex.ifactory.R;
import com.sylanex.ifactory.TestApp;
import com.sylanex.ifactory.lims.fuel_sample.AddUpdateFuelSample;
import com.sylanex.ifactory.lims.fuel_sample.FuelSampleAdapter;
import com.sylanex.ifactory.lims.fuel_sample.FuelSampleList;
import com.sylanex.ifactory.lims.sample.SampleDB;
import com.sylanex.ifactory.lims.sample.Sample_View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

// The fuel samples: collected with their place and photo, decoded, received blind at the lab, re-collected and viewed.
@RunWith(RobolectricTestRunner.class)
public class FuelSampleJobsTest {

    @Before
    public void setUp() throws Exception {
        TestApp.admin();
        backend.Backend.start();
        backend.Backend.reset();
        // The file provider keeps the roots of the first test's data folder; each test has its own.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        // The device is on Wi-Fi and has a camera app.
        ComponentName camera = new ComponentName("com.example.camera", "com.example.camera.Capture");
        // Registering a component with an IMAGE_CAPTURE filter in the default category lets the
        // form's capture intent resolve to an activity.
        shadowOf(TestApp.app().getPackageManager()).addActivityIfNotPresent(camera);
        IntentFilter capture = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        capture.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(TestApp.app().getPackageManager()).addIntentFilterForActivity(camera, capture);
        ConnectivityManager network = (ConnectivityManager) TestApp.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected Wi-Fi network lets the upload and sync steps go ahead instead of meeting an
        // offline device.
        shadowOf(network).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    @After
    public void stopBackend() {
        backend.Backend.stop();
    }

    /**
     * Reads sample ids from the adapter's items in list order.
     */
    private static List<String> ids(Activity screen) {
        RecyclerView list = screen.findViewById(R.id.mListView);
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            ids.add(((FuelSampleAdapter) list.getAdapter()).getItem(i).getSample_id());
        }
        return ids;
    }

    // Tapping the photo takes the position, then the camera returns a picture.
    private static void takePhoto(AddUpdateFuelSample form) throws Exception {
        // Enables GPS with a last known fix at 12.5, 77.25, which the form shows as
        // "12.50000,77.25000".
        LocationManager locations = (LocationManager) form.getSystemService(Context.LOCATION_SERVICE);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(12.5);
        here.setLongitude(77.25);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        form.findViewById(R.id.image).performClick();
        Intent capture = shadowOf(form).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // The camera writes into the file the app shared under its provider's "files" or "media" root.
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        List<String> path = output.getPathSegments();
        // The first path segment names the provider root and the rest is the relative path: a URI
        // path files/a/b.jpg maps to getFilesDir()/a/b.jpg; any other root goes to the first
        // external media directory.
        File root = path.get(0).equals("files") ? form.getFilesDir() : form.getExternalMediaDirs()[0];
        File photo = new File(root, String.join("/", path.subList(1, path.size())));
        try (OutputStream out = new FileOutputStream(photo)) {
            // Writes a real 40 by 30 JPEG so that the shared file exists and can be read back.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Returns RESULT_OK with no data; the form has to take the picture from the file it
        // shared.
        shadowOf(form).receiveResult(capture, Activity.RESULT_OK, null);
    }

    @Test
    public void aFuelSampleIsCollectedWithItsPlaceAndPhoto() throws Exception {
        // The btn_quality4 card opens the list of collected samples.
        FuelSampleList collected = open(R.id.btn_quality4, FuelSampleList.class);
        collected.findViewById(R.id.fab).performClick();
        AddUpdateFuelSample form = TestApp.next(collected, AddUpdateFuelSample.class);
        ((EditText) form.findViewById(R.id.et7)).setText("1.5");
        // With only the weight set, the first error is on til4; the second attempt, with ACL-7
        // entered, stops at til3, the location field that the photo fills.
        form.findViewById(R.id.btnInsert).performClick();
        assertEquals(form.getString(R.string.required), ((TextInputLayout) form.findViewById(R.id.til4)).getError());
        ((EditText) form.findViewById(R.id.et4)).setText("ACL-7");
        form.findViewById(R.id.btnInsert).performClick();
        assertEquals(form.getString(R.string.required), ((TextInputLayout) form.findViewById(R.id.til3)).getError());

        takePhoto(form);
        assertEquals("12.50000,77.25000", text(form, R.id.et3));
        assertEquals(View.VISIBLE, form.findViewById(R.id.upload1).getVisibility());
        form.findViewById(R.id.upload1).performClick();
        // The upload runs in the background; the button reads "Done" when it finishes.
        TestApp.waitFor(() -> text(form, R.id.upload1).equals("Done"));
        form.findViewById(R.id.btnInsert).performClick();
        assertTrue(form.isFinishing());
        String id = text(form, R.id.tv_id);

        // No activity result reaches the list, so it is reloaded directly.
        collected.initListView(1);
        assertEquals(List.of(id), ids(collected));
        // The sample reaches the server asynchronously, with status "2", fuel_flag "1" and an
        // image_url that names a file the backend stores.
        TestApp.waitFor(() -> serverSample(id) != null);
        JsonObject stored = serverSample(id);
        assertEquals("2", field(stored, "status"));
        assertEquals("1", field(stored, "fuel_flag"));
        assertEquals("ACL-7", field(stored, "acl_code"));
        assertEquals("1.5", field(stored, "weight"));
        assertEquals("12.50000,77.25000", field(stored, "gps_coordinate"));
        assertNotNull(backend.Backend.file(field(stored, "image_url")));
    }

    // A photo taken again after an upload is uploaded in its turn, not saved under the first one's link.
    @Test
    public void aPhotoTakenAgainAfterItsUploadCanBeUploaded() throws Exception {
        FuelSampleList collected = open(R.id.btn_quality4, FuelSampleList.class);
        collected.findViewById(R.id.fab).performClick();
        AddUpdateFuelSample form = TestApp.next(collected, AddUpdateFuelSample.class);
        takePhoto(form);
        form.findViewById(R.id.upload1).performClick();
        TestApp.waitFor(() -> text(form, R.id.upload1).equals("Done"));
        takePhoto(form);
        // The second photo resets the upload button to clickable and labelled upload, so it can be
        // sent again.
        assertTrue(form.findViewById(R.id.upload1).isClickable());
        assertEquals(form.getString(R.string.upload), text(form, R.id.upload1));
    }

    @Test
    public void aCollectedFuelSampleIsEditedDecodedAndReceivedBlind() {
        sample("300", "2", "1", "01-Jan-2024 09:00 AM");
        sample("451", "2", "1", "02-Jan-2024 09:00 AM");
        FuelSampleList collected = open(R.id.btn_quality4, FuelSampleList.class);
        RecyclerView list = collected.findViewById(R.id.mListView);
        // The later created date comes first: 451 before 300.
        assertEquals(List.of("451", "300"), ids(collected));
        ((EditText) collected.findViewById(R.id.search)).setText("300");
        TestApp.idle();
        assertEquals(List.of("300"), ids(collected));

        // item1 opens the sample for editing; the remark entered is checked on the server at the
        // end.
        choose(popup(list, 0), R.id.item1);
        AddUpdateFuelSample edit = TestApp.next(collected, AddUpdateFuelSample.class);
        ((EditText) edit.findViewById(R.id.et1)).setText("sealed");
        edit.findViewById(R.id.btnUpdate).performClick();
        assertTrue(edit.isFinishing());

        PopupMenu menu = popup(list, 0);
        // The receive entry, item3, stays hidden until the sample has been decoded.
        assertFalse(menu.getMenu().findItem(R.id.item3).isVisible());
        choose(menu, R.id.item_decode);
        AddUpdateFuelSample decode = TestApp.next(collected, AddUpdateFuelSample.class);
        decode.findViewById(R.id.btnDecode).performClick();
        // Decoding requires a decode number on til5.
        assertEquals(decode.getString(R.string.required), ((TextInputLayout) decode.findViewById(R.id.til5)).getError());
        ((EditText) decode.findViewById(R.id.et5)).setText("D-77");
        decode.findViewById(R.id.btnDecode).performClick();
        assertTrue(decode.isFinishing());

        collected.initListView(1);
        // After the reload both samples are listed again, so popup row 1 is 300, where receive is
        // now offered.
        assertEquals(List.of("451", "300"), ids(collected));
        choose(popup(list, 1), R.id.item3);
        AddUpdateFuelSample receive = TestApp.next(collected, AddUpdateFuelSample.class);
        // Receiving hides til4, the ACL code field, so the lab receives the sample without seeing
        // it.
        assertEquals(View.GONE, receive.findViewById(R.id.til4).getVisibility());
        receive.findViewById(R.id.chk).performClick();
        receive.findViewById(R.id.btnReceived).performClick();
        assertTrue(receive.isFinishing());

        // The received list holds only 300, the sample that went through decode and receive.
        FuelSampleList received = open(R.id.btn_quality5, FuelSampleList.class);
        assertEquals(List.of("300"), ids(received));
        choose(popup(received.findViewById(R.id.mListView), 0), R.id.item6);
        AddUpdateFuelSample weight = TestApp.next(received, AddUpdateFuelSample.class);
        ((EditText) weight.findViewById(R.id.et7)).setText("2.25");
        weight.findViewById(R.id.btnUpdate).performClick();
        assertTrue(weight.isFinishing());

        // The wait needs both the new status "3" and the weight changed on the received list
        // before the server row is read.
        TestApp.waitFor(() -> "3".equals(field(serverSample("300"), "status")) && "2.25".equals(field(serverSample("300"), "weight")));
        JsonObject stored = serverSample("300");
        assertEquals("sealed", field(stored, "remark"));
        assertEquals("D-77", field(stored, "decode_number"));
        // Decode and receipt are both recorded against the signed-in account acc-1.
        assertEquals("acc-1", field(stored, "decode_by"));
        assertEquals("acc-1", field(stored, "received_by"));
    }

    // A sample without a created date sorts last, and a search replaced by another searches every sample again.
    @Test
    public void anUndatedFuelSampleIsListedAndFoundByANewSearch() {
        // Seeded with no created date, 300 still appears and sorts after the dated sample.
        sample("300", "2", "1", null);
        sample("451", "2", "1", "02-Jan-2024 09:00 AM");
        FuelSampleList collected = open(R.id.btn_quality4, FuelSampleList.class);
        assertEquals(List.of("451", "300"), ids(collected));
        EditText search = collected.findViewById(R.id.search);
        search.setText("451");
        TestApp.idle();
        // Replacing the search for 451 with 300 finds 300, so each search runs over every sample
        // and not over the previous result.
        search.setText("300");
        TestApp.idle();
        assertEquals(List.of("300"), ids(collected));
    }

    @Test
    public void aTestedFuelSampleIsRecollectedAndBothAreViewed() throws Exception {
        sample("400", "4", "1", "01-Jan-2024 09:00 AM");
        // btn_quality6 opens the tested list; the seeded sample has status "4".
        FuelSampleList tested = open(R.id.btn_quality6, FuelSampleList.class);
        RecyclerView list = tested.findViewById(R.id.mListView);
        choose(popup(list, 0), R.id.item4);
        Sample_View view = TestApp.next(tested, Sample_View.class);
        // Without a linked sample, the view shows "Hidden" in tv_log and tv6 and a Tested chip.
        assertEquals("Hidden", text(view, R.id.tv_log));
        assertEquals("Hidden", text(view, R.id.tv6));
        assertEquals("Tested", text(view, R.id.chip_status));

        choose(popup(list, 0), R.id.item2);
        AddUpdateFuelSample form = TestApp.next(tested, AddUpdateFuelSample.class);
        // item2 starts a new sample linked to 400, with an empty location, so a new photo is
        // needed before it can be saved.
        assertEquals("400", text(form, R.id.link_tv_id));
        assertEquals("", text(form, R.id.et3));
        takePhoto(form);
        form.findViewById(R.id.btnInsert).performClick();
        assertTrue(form.isFinishing());
        String id = text(form, R.id.tv_id);

        tested.initListView(1);
        // Once re-collected, the original sample no longer offers item2.
        assertFalse(popup(list, 0).getMenu().findItem(R.id.item2).isVisible());
        // Tapping tv7 on the original row opens the linked sample's view.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv7).performClick();
        Sample_View linked = TestApp.next(tested, Sample_View.class);
        assertEquals(id, text(linked, R.id.tv_log));
        assertEquals("ACL-400", text(linked, R.id.tv6));
        assertEquals("400", text(linked, R.id.tv12));
        assertEquals("Recollected", text(linked, R.id.chip_status));
        // The new sample is stored locally with status "5".
        assertEquals("5", new SampleDB(tested).getSampleListBySampleID(id).get(0).getStatus());
    }
}
