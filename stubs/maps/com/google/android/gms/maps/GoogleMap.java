// Stand-in for the Google Maps Android API (see MapFragment): keeps the markers (ids m0, m1, ...
// counting on across clears), the camera and the listeners, calls the camera-change listener when
// the camera moves, and lets a run read the markers and tap one. Nothing is drawn.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1;

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    private final List<Marker> markers = new ArrayList<Marker>();
    private int markersAdded;
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 0, 0);
    private OnCameraChangeListener cameraChangeListener;
    private OnMarkerClickListener markerClickListener;

    public final void clear() {
        markers.clear();
    }

    public final Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker("m" + markersAdded++, options.getPosition());
        markers.add(marker);
        return marker;
    }

    public final void moveCamera(CameraUpdate update) {
        camera = update.apply(camera);
        if (cameraChangeListener != null) {
            cameraChangeListener.onCameraChange(camera);
        }
    }

    /**
     * Moves the camera at once and calls the listener once; the real map animates the camera over
     * time.
     */
    public final void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public final CameraPosition getCameraPosition() {
        return camera;
    }

    /** Nothing is drawn, so there is no location layer to switch. */
    public final void setMyLocationEnabled(boolean enabled) {
    }

    /** Nothing is drawn, so there are no map types. */
    public final void setMapType(int type) {
    }

    public final void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraChangeListener = listener;
    }

    public final void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    /** For a run: the markers on the map, in the order they were added. */
    public final List<Marker> getMarkers() {
        return new ArrayList<Marker>(markers);
    }

    /** For a run: a tap on the marker, as the map delivers it. */
    public final boolean tapMarker(Marker marker) {
        return markerClickListener != null && markerClickListener.onMarkerClick(marker);
    }
}
