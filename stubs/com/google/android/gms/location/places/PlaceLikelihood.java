/* Stand-in for Play services' PlaceLikelihood. */
package com.google.android.gms.location.places;

/**
 * Lacks the real class's likelihood value.
 */
public final class PlaceLikelihood {

    private final Place mPlace;

    PlaceLikelihood(Place place) {
        mPlace = place;
    }

    public Place getPlace() {
        return mPlace;
    }
}
