/*
 * Shows every locally stored vehicle as a marker on a Google map. onCreate loads the layout and
 * requests the map asynchronously. onMapReady then reads the vehicle list from VehicleDB and
 * places a marker for each vehicle whose "lat,long" text parses. The marker title is the asset
 * number, and the snippet holds the name, the status label taken from the vehicle_status string
 * array, and the odometer reading. Any vehicle whose position or status cannot be resolved is
 * logged and left off the map.
 */
package com.sylanex.ifactory.vehicle;

import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.sylanex.ifactory.R;
import com.sylanex.ifactory.database.VehicleDB;

import java.util.List;

public class MapsActivity extends FragmentActivity implements OnMapReadyCallback {

    private GoogleMap mMap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vehicle_map_activity);
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        // getMapAsync calls onMapReady on this activity once the map is ready, so all marker work
        // waits until then.
        mapFragment.getMapAsync(this);
    }


    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;

        // The list is read once, when the map becomes ready, and markers are not refreshed
        // afterwards.
        List<Amrit_Asset> vehicleList = new VehicleDB(this).getVehicleList();

        String[] status_vehicle = getResources().getStringArray(R.array.vehicle_status);

        for (int i = 0; i < vehicleList.size(); i++) {
            String asset_number = vehicleList.get(i).getAsset_number();
            String asset_name = vehicleList.get(i).getAsset_name();
            // A null, empty or non-numeric status becomes "0"; the marker for that vehicle then
            // fails on the array index and is skipped.
            String status = toIntOrZero(vehicleList.get(i).getStatus());
            // For example, an odometer of 1200 with unit "km" gives "1200 km"; null parts appear
            // as the text "null".
            String odometer = vehicleList.get(i).getOdometer() + " " + vehicleList.get(i).getOdometer_unit();
            String latlng = vehicleList.get(i).getLat_long();
            // Vehicles with no stored position are skipped silently, without a log entry.
            if (latlng != null && !latlng.equals("")) {
                try {
                // Expects "lat,long"; a value without a comma or with a non-numeric part throws
                // here, and the catch below logs and skips that vehicle.
                String[] latlong = latlng.split(",");
                double latitude = Double.parseDouble(latlong[0]);
                double longitude = Double.parseDouble(latlong[1]);
                LatLng location = new LatLng(latitude, longitude);
                    // Status 1 maps to the first entry of vehicle_status. A status of 0 (from
                    // toIntOrZero) or one past the array size throws, and the catch then logs and
                    // skips that marker.
                    mMap.addMarker(new MarkerOptions().position(location).anchor(0.5f, 0.5f).snippet(asset_name + " - (" + status_vehicle[Integer.parseInt(status) - 1] + ") , " + odometer).title(asset_number)).showInfoWindow();
                    // The camera is moved on every mapped vehicle, so it ends centred on the last
                    // one in the list that was mapped.
                    mMap.moveCamera(CameraUpdateFactory.newLatLng(location));
                    // Setting the minimum zoom to 10 inside the loop repeats the same setting for
                    // each marker, and keeps the view from zooming out past city scale.
                    mMap.setMinZoomPreference(10.0f);
                } catch (Exception e) {
                    Log.w("MapsActivity", "Vehicle " + asset_number + " not mapped", e);
                }
            }
        }

    }

    /**
     * Normalises a numeric string: "07" becomes "7", while null, "" or "abc" become "0"; " 5" also
     * becomes "0", because Integer.parseInt does not trim spaces.
     */
    public String toIntOrZero(String item) {
        if (item == null || item.equals(""))
            return "0";
        try {
            return Integer.parseInt(item) + "";
        } catch (NumberFormatException nfe) {
            return "0";
        }
    }
}
