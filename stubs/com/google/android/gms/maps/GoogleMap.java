// Stand-in for Google Maps (Play services): written from the app's callers.
package com.google.android.gms.maps;

import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * A map without tiles: it records the markers and lists them, one line each, in the
 * SupportMapFragment's text view.
 */
public class GoogleMap {

    private final List<MarkerOptions> mMarkers = new ArrayList<>();
    private TextView mView;

    GoogleMap() {
    }

    public Marker addMarker(MarkerOptions options) {
        mMarkers.add(options);
        showMarkers();
        return new Marker();
    }

    public void moveCamera(CameraUpdate update) {
        // There are no tiles to move over.
    }

    public void setMinZoomPreference(float minZoomPreference) {
        // There are no tiles to zoom.
    }

    void setView(TextView view) {
        mView = view;
        showMarkers();
    }

    private void showMarkers() {
        if (mView == null) {
            return;
        }
        StringBuilder text = new StringBuilder();
        for (MarkerOptions marker : mMarkers) {
            LatLng position = marker.getPosition();
            text.append(marker.getTitle()).append(": ").append(marker.getSnippet());
            if (position != null) {
                text.append(" (").append(position.latitude).append(", ").append(position.longitude).append(")");
            }
            text.append("\n");
        }
        mView.setText(text);
    }
}
