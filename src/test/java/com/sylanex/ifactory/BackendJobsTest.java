package com.sylanex.ifactory;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.sylanex.ifactory.database.VehicleDB;
import com.sylanex.ifactory.inspection.InspectionActivity;
import com.sylanex.ifactory.subscription.CurrentPlan;
import com.sylanex.ifactory.subscription.SalesActivity;
import com.sylanex.ifactory.util.SharedValue;
import com.sylanex.ifactory.util.retrofit_class.HVIApiClient;
import com.sylanex.ifactory.vehicle.Amrit_Asset;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import backend.Backend;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import retrofit2.Response;

// The jobs that rest on the servers, called as the screens call them, against the backend stand-in.
@RunWith(RobolectricTestRunner.class)
public class BackendJobsTest {

    private Application app;

    @Before
    public void setUp() {
        Backend.start();
        Backend.reset();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        Backend.stop();
    }

    // Background syncs and Volley answers arrive on other threads and the main looper.
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Amrit_Asset asset(String account, String number) {
        Amrit_Asset asset = new Amrit_Asset();
        asset.setAccount_id(account);
        asset.setAsset_number(number);
        asset.setAsset_name("Asset " + number);
        asset.setCreated_date("01-Jan-2024 09:00 AM");
        return asset;
    }

    private static List<String> numbers(List<Amrit_Asset> assets) {
        List<String> numbers = new ArrayList<>();
        for (Amrit_Asset asset : assets) {
            numbers.add(asset.getAsset_number());
        }
        return numbers;
    }

    @Test
    public void anAssetSavedOnOneDeviceReachesAnotherDeviceOfItsAccountOnly() throws Exception {
        Context deviceA = app;
        Context deviceB = app.createDeviceProtectedStorageContext();
        new SharedValue(deviceA).setValue("account_id", "acc-1");
        new SharedValue(deviceB).setValue("account_id", "acc-1");

        new VehicleDB(deviceA).insert(asset("acc-1", "A1"));
        new VehicleDB(deviceA).insert(asset("acc-2", "B1"));
        waitFor(() -> Backend.rows("Amrit_Asset").size() == 2);
        assertEquals(2, Backend.rows("Amrit_Asset").size());
        assertTrue(new VehicleDB(deviceB).getVehicleList().isEmpty());

        new VehicleDB(deviceB).vehicleSync();
        waitFor(() -> !new VehicleDB(deviceB).getVehicleList().isEmpty());
        assertEquals(List.of("A1"), numbers(new VehicleDB(deviceB).getVehicleList()));
        for (JsonObject row : Backend.rows("Amrit_Asset")) {
            if (row.get("account_id").getAsString().equals("acc-2")) {
                assertTrue(new VehicleDB(deviceB).getVehicle(row.get("id").getAsString()).isEmpty());
            }
        }
    }

    @Test
    public void anInspectionReportUploadIsStoredAndServedAtTheLinkTheAppBuilds() throws Exception {
        File pdf = new File(app.getCacheDir(), "HVI1001.pdf");
        byte[] content = "%PDF-1.4 inspection report HVI1001".getBytes(StandardCharsets.UTF_8);
        Files.write(pdf.toPath(), content);
        // As InspectionActivity.uploadReport names and links it.
        String folder = "admin@plant.example".replaceAll("[@.]", "");
        String name = "HVI1001_1700000000";

        HVIApiClient.ApiInterface api = HVIApiClient.getClient().create(HVIApiClient.ApiInterface.class);
        Response<String> answer = api.inspectionPDFupload(
                MultipartBody.Part.createFormData("pdf", pdf.getName(), RequestBody.create(MediaType.parse("image"), pdf)),
                RequestBody.create(MultipartBody.FORM, folder),
                RequestBody.create(MultipartBody.FORM, name)).execute();
        assertTrue(answer.isSuccessful());
        assertNotNull(answer.body());

        String link = "https://app-host.example/upload/report/" + folder + "/" + name + ".pdf";
        assertArrayEquals(content, Backend.file(link));
        InspectionActivity.ServerAPI download = InspectionActivity.ServerAPI.retrofit.create(InspectionActivity.ServerAPI.class);
        assertArrayEquals(content, download.downlload(link).execute().body().bytes());
    }

    @Test
    public void aSalesRequestPostsItsMailAlert() throws Exception {
        new SharedValue(app).setValue("userEmail", "acc-1");
        SalesActivity activity = Robolectric.buildActivity(SalesActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.etname)).setText("Sam Buyer");
        ((EditText) activity.findViewById(R.id.etEmail)).setText("sam@buyer.example");
        ((EditText) activity.findViewById(R.id.etCompany)).setText("Buyer Ltd");
        ((EditText) activity.findViewById(R.id.etcontact)).setText("7700900");
        activity.findViewById(R.id.btsend).performClick();

        waitFor(() -> !Backend.mails().isEmpty());
        assertEquals(1, Backend.mails().size());
        JsonObject mail = Backend.mails().get(0);
        assertEquals("sales_alert.php", mail.get("script").getAsString());
        assertEquals("sam@buyer.example", mail.get("to").getAsString());
        assertEquals("Buyer Ltd", mail.getAsJsonObject("params").get("company").getAsString());
        assertEquals("acc-1", mail.getAsJsonObject("params").get("master_email").getAsString());
    }

    @Test
    public void theLicenceCheckIsRefusedSoThePlanIsNeverActive() throws Exception {
        SharedValue shared = new SharedValue(app);
        shared.setValue("userEmail", "acc-1");
        Robolectric.buildActivity(CurrentPlan.class).setup();

        waitFor(() -> shared.getValue("status", null) != null);
        assertEquals("New", shared.getValue("status", null));
    }
}
