// Stand-in for Google Play services' common (not served in a support-library version): result codes.
package com.google.android.gms.common;

public final class ConnectionResult {
    public static final int SUCCESS = 0;
}
