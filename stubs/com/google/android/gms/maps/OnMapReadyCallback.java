// Stand-in for Google Maps (Play services): written from the app's callers.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {

    void onMapReady(GoogleMap googleMap);
}
