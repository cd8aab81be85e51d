/*
 * Gets one location fix and hands it to the caller's listener as an Address. The constructor ties
 * the wait to the context's lifecycle when the context is a LifecycleOwner, so destroying the
 * screen cancels a pending request. startLocationUpdates picks the GPS provider first and the
 * network provider second, cancels any earlier request, and registers a listener on the main
 * looper. The first fix removes that listener and passes toAddress's result on. The one piece of
 * shared state is locationListener: it holds the pending request and is null when none is waiting.
 */
package com.sylanex.ifactory.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import com.sylanex.ifactory.R;

import java.util.List;
import java.util.Locale;

/**
 * Waits for one location fix from the GPS or the network and hands it over as an Address. When
 * the address cannot be looked up, the Address carries only the coordinates.
 */
public class GeoLocation {

    /**
     * Used for the permission check, the toast and the Geocoder, and kept for the object's whole
     * lifetime.
     */
    private Context context;
    private LocationManager locationManager;
    /**
     * The pending request, or null when no fix is awaited. stopLocationUpdates clears it, and so
     * does the listener itself on its first fix.
     */
    private LocationListener locationListener;

    /**
     * Called once per started request, on the main thread, because updates are delivered through
     * the main looper.
     */
    public interface AddressFetchedListener {
        void onAddressFetched(Address address);
    }

    public GeoLocation(Context context) {
        this.context = context;
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Only a LifecycleOwner context can stop the wait by itself. With any other context the
        // caller has to call stopLocationUpdates.
        if (context instanceof LifecycleOwner) {
            ((LifecycleOwner) context).getLifecycle().addObserver(new DefaultLifecycleObserver() {
                @Override
                public void onDestroy(LifecycleOwner owner) {
                    stopLocationUpdates();
                }
            });
        }
    }

    /**
     * With neither provider enabled, or without fine location permission, only a toast is shown
     * and the listener is never called.
     */
    public void startLocationUpdates(final AddressFetchedListener listener) {
        String provider = null;
        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            provider = LocationManager.GPS_PROVIDER;
        } else if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            provider = LocationManager.NETWORK_PROVIDER;
        }
        // The permission check comes after the provider choice, so a missing permission and
        // switched-off providers give the same toast.
        if (provider == null || ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(context, R.string.util_location_not_available, Toast.LENGTH_SHORT).show();
            return;
        }
        // Cancels an earlier pending request. If this is called twice, only the newest listener
        // stays, and the first caller never gets a fix.
        stopLocationUpdates();
        locationListener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                // The listener removes itself on the first fix, so it runs at most once per
                // request.
                locationManager.removeUpdates(this);
                // Clears the field only when it still points at this listener, so a newer request
                // started in between keeps its own listener.
                if (locationListener == this) {
                    locationListener = null;
                }
                listener.onAddressFetched(toAddress(location));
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
        };
        // A minimum time and distance of zero ask for a fix as soon as the provider has one, and
        // the looper delivers it on the main thread.
        locationManager.requestLocationUpdates(provider, 0, 0, locationListener, Looper.getMainLooper());
    }

    /**
     * Stops waiting for a fix; done when the screen that started the wait is destroyed.
     */
    public void stopLocationUpdates() {
        // Does nothing when no request is pending, so onDestroy and repeated calls do no harm.
        if (locationListener != null) {
            locationManager.removeUpdates(locationListener);
            locationListener = null;
        }
    }

    /**
     * Uses the first Geocoder match. If the lookup throws, returns null or returns an empty list,
     * an Address is built by hand with the coordinates and the line "lat, lng", for example "12.5,
     * 77.25".
     */
    private Address toAddress(Location location) {
        try {
            List<Address> addresses = new Geocoder(context, Locale.getDefault()).getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            if (addresses != null && addresses.size() > 0) {
                return addresses.get(0);
            }
        } catch (Exception e) {
            // The error is only logged, and control falls through to the coordinate-only Address.
            Log.i("error", e + "");
        }
        Address address = new Address(Locale.getDefault());
        address.setLatitude(location.getLatitude());
        address.setLongitude(location.getLongitude());
        address.setAddressLine(0, location.getLatitude() + ", " + location.getLongitude());
        return address;
    }
}
