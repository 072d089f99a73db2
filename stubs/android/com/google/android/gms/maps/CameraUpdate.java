// Stand-in for Google Play services' maps: a camera move (no renderer, so there is no camera to move).
package com.google.android.gms.maps;

/**
 * Holds no target or zoom in this stub, unlike the real class.
 */
public final class CameraUpdate {
}
