// Stand-in for the Google Maps Android API, served here only as play-services-maps 19.0.0, which
// has no getMap(); the real map is a renderer. This fragment draws no tiles; it only hands out the
// GoogleMap that keeps markers, camera and listeners.
package com.google.android.gms.maps;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class MapFragment extends Fragment {
    private final GoogleMap map = new GoogleMap();

    /**
     * Returns an empty plain View, where the real fragment returns a view that holds the map.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new View(inflater.getContext());
    }

    /**
     * Never null here; the real getMap() gave null until the map view was ready.
     */
    public final GoogleMap getMap() {
        return map;
    }
}
