/* Stand-in for Play services' PlaceBuffer. */
package com.google.android.gms.location.places;

public final class PlaceBuffer extends Places.Buffer<Place> {
}
