// Stand-in for Google Play services' maps: the map's control switches (no renderer, so they change nothing).
package com.google.android.gms.maps;

/**
 * Every setter is empty in this stub; the real ones switch map controls.
 */
public final class UiSettings {
    public void setAllGesturesEnabled(boolean enabled) { }
    public void setMyLocationButtonEnabled(boolean enabled) { }
    public void setZoomControlsEnabled(boolean enabled) { }
    public void setZoomGesturesEnabled(boolean enabled) { }
    public void setCompassEnabled(boolean enabled) { }
    public void setRotateGesturesEnabled(boolean enabled) { }
    public void setScrollGesturesEnabled(boolean enabled) { }
}
