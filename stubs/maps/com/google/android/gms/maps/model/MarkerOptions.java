// Stand-in for the Google Maps Android API (see MapFragment): what a new marker is made of. Nothing
// is drawn, so the icon is not kept.
package com.google.android.gms.maps.model;

public final class MarkerOptions {
    private LatLng position;

    public MarkerOptions position(LatLng latLng) {
        // Null is accepted here; the real position() throws IllegalArgumentException.
        position = latLng;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor descriptor) {
        return this;
    }

    public LatLng getPosition() {
        return position;
    }
}
