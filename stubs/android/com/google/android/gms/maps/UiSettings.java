// Stand-in for Google Play services' maps: the map's control switches, kept as set.
package com.google.android.gms.maps;

public final class UiSettings {
    boolean gestures, myLocationButton, zoomControls, zoomGestures, compass, rotateGestures, scrollGestures;

    public void setAllGesturesEnabled(boolean enabled) { gestures = enabled; }
    public void setMyLocationButtonEnabled(boolean enabled) { myLocationButton = enabled; }
    public void setZoomControlsEnabled(boolean enabled) { zoomControls = enabled; }
    public void setZoomGesturesEnabled(boolean enabled) { zoomGestures = enabled; }
    public void setCompassEnabled(boolean enabled) { compass = enabled; }
    public void setRotateGesturesEnabled(boolean enabled) { rotateGestures = enabled; }
    public void setScrollGesturesEnabled(boolean enabled) { scrollGestures = enabled; }
}
