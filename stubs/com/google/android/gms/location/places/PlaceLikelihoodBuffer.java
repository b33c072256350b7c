/* Stand-in for Play services' PlaceLikelihoodBuffer. */
package com.google.android.gms.location.places;

public final class PlaceLikelihoodBuffer extends Places.Buffer<PlaceLikelihood> {
}
