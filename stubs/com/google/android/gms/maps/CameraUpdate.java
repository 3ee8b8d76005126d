// Stand-in for Google Maps' CameraUpdate (Google Play services is not served by any registry here):
// the stand-in map has no camera, so it carries nothing.
package com.google.android.gms.maps;

public final class CameraUpdate {

    CameraUpdate() {
    }
}
