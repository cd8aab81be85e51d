// Stand-in for Google Maps (Play services): written from the app's callers.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

/**
 * Shows the map's markers as a text list instead of map tiles.
 */
public class SupportMapFragment extends Fragment {

    private final GoogleMap mMap = new GoogleMap();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        TextView text = new TextView(inflater.getContext());
        text.setPadding(padding, padding, padding, padding);
        mMap.setView(text);
        ScrollView view = new ScrollView(inflater.getContext());
        view.addView(text);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mMap.setView(null);
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        callback.onMapReady(mMap);
    }
}
