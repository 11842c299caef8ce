// Stand-in for the Google Maps Android API (see MapFragment): a marker on the map.
package com.google.android.gms.maps.model;

public final class Marker {
    private final String id;
    private LatLng position;

    public Marker(String id, LatLng position) {
        this.id = id;
        this.position = position;
    }

    public String getId() {
        return id;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng latLng) {
        position = latLng;
    }
}
