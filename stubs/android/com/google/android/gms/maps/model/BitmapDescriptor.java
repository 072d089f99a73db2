// Stand-in for Google Play services' maps: a marker icon, kept as the drawable resource it names.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
