/* Stand-in for Google Maps' GoogleMap (needs Play services): draws nothing, keeps markers, lines, camera. */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {

    public final List<Marker> markers = new ArrayList<>();
    public final List<PolylineOptions> polylines = new ArrayList<>();
    public CameraUpdate camera;

    public void clear() {
        markers.clear();
        polylines.clear();
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(markers, options);
        markers.add(marker);
        return marker;
    }

    public void addPolyline(PolylineOptions options) {
        polylines.add(options);
    }

    /**
     * Stores the update at once, where the real map animates the camera.
     */
    public void animateCamera(CameraUpdate update) {
        camera = update;
    }
}
