/*
 * Reads a position once, in the constructor: from the network provider, or from the GPS when mode
 * is 2. Without fine location permission, or with the chosen provider switched off, the
 * constructor returns early and location stays null. Otherwise the last known fix is stored and
 * one single update is requested on the main looper. When that update arrives it replaces the
 * stored fix, so the same object's getters can return a newer position later. canGetLocation, both
 * coordinate getters and getAddress all read that one field, while showSettingsAlert lets the user
 * open the device's location settings.
 */
package com.sylanex.ifactory.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.sylanex.ifactory.R;

import java.util.List;
import java.util.Locale;

/**
 * Last known position from the network (mode 1) or the GPS (mode 2). A new fix is also asked
 * for, so a later try finds a position when none was known yet.
 */
public class GpsTracker {

    private Context context;
    /**
     * Null until a fix is known. The listener may set it after the constructor has returned.
     */
    private Location location;

    public GpsTracker(Context context, int mode) {
        this.context = context;
        // Any mode other than 2 picks the network provider, so mode 1 and mode 0 both read the
        // network.
        String provider = mode == 2 ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                || !locationManager.isProviderEnabled(provider)) {
            return;
        }
        // This may be null when the provider has no cached fix. The single update below is
        // requested either way.
        location = locationManager.getLastKnownLocation(provider);
        locationManager.requestSingleUpdate(provider, new LocationListener() {
            @Override
            public void onLocationChanged(Location newLocation) {
                // Runs later on the main thread, never inside the constructor.
                location = newLocation;
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        }, Looper.getMainLooper());
    }

    public boolean canGetLocation() {
        return location != null;
    }

    public double getLatitude() {
        // 0 also stands for "no fix", so callers check canGetLocation to tell it apart from a real
        // position at 0.
        return location == null ? 0 : location.getLatitude();
    }

    public double getLongitude() {
        // Returns 0 with no fix, as getLatitude does.
        return location == null ? 0 : location.getLongitude();
    }

    public String getAddress() {
        if (location == null) {
            return "";
        }
        try {
            // Asks for at most one result and runs on the calling thread.
            List<Address> addresses = new Geocoder(context, Locale.getDefault()).getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            if (addresses != null && addresses.size() > 0 && addresses.get(0).getAddressLine(0) != null) {
                return addresses.get(0).getAddressLine(0);
            }
        } catch (Exception e) {
            Log.i("error", e + "");
        }
        return "";
    }

    // Request code 55 is the one the callers read when they come back from the settings.
    public void showSettingsAlert() {
        MaterialAlertDialogBuilder alert = new MaterialAlertDialogBuilder(context);
        alert.setTitle(R.string.location);
        alert.setMessage(R.string.util_location_settings);
        alert.setPositiveButton(R.string.util_settings, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                // Only an Activity can receive the result. From any other context the settings
                // screen opens without one, so no caller learns when it closes.
                if (context instanceof Activity) {
                    ((Activity) context).startActivityForResult(intent, 55);
                } else {
                    context.startActivity(intent);
                }
            }
        });
        alert.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alert.show();
    }
}
