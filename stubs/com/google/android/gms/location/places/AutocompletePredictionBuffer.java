/* Stand-in for Play services' AutocompletePredictionBuffer. */
package com.google.android.gms.location.places;

public final class AutocompletePredictionBuffer extends Places.Buffer<Place> {
}
