// Stand-in for Google Maps (Play services): written from the app's callers.
package com.google.android.gms.maps.model;

/**
 * A marker added to the stand-in map. Its text is always listed, so there is no info window.
 */
public class Marker {

    public Marker() {
    }

    public void showInfoWindow() {
    }
}
