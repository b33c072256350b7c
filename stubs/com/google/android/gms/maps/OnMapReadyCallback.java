/* Stand-in for Google Maps' OnMapReadyCallback (needs Play services): gets the map. */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap map);
}
