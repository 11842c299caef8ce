// Stand-in for the Google Maps Android API (see MapFragment): the image of a marker, which is not
// drawn.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    BitmapDescriptor() {
    }
}
