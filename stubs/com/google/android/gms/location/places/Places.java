/* Stand-in for Play services' Places API: answers from the places and location it is given. */
package com.google.android.gms.location.places;

import android.location.Location;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

public final class Places {

    public static final Object GEO_DATA_API = "geo";
    public static final Object PLACE_DETECTION_API = "place";
    public static final GeoDataApi GeoDataApi = new GeoDataApi();
    public static final PlaceDetectionApi PlaceDetectionApi = new PlaceDetectionApi();

    private static final List<Place> sPlaces = new CopyOnWriteArrayList<>();
    /** The device's location; whether calls fail with a network error (7). */
    public static LatLng currentLocation;
    public static boolean networkFailure;
    /** Buffers answered and not yet released. */
    public static final AtomicInteger openBuffers = new AtomicInteger();

    public static void addPlace(String id, String name, String address, String countryCode, LatLng latLng) {
        sPlaces.add(new Place(id, name, address, countryCode, latLng));
    }

    public static void reset() {
        sPlaces.clear();
        currentLocation = null;
        networkFailure = false;
        openBuffers.set(0);
    }

    private static <T, B extends Buffer<T>> B answer(B buffer, List<T> items) {
        openBuffers.incrementAndGet();
        buffer.mStatus = new Status(networkFailure ? 7 : 0);
        buffer.mItems = networkFailure ? Collections.emptyList() : items;
        return buffer;
    }

    public static final class GeoDataApi {

        /** The bounds only bias the real ranking. */
        public PendingResult<AutocompletePredictionBuffer> getAutocompletePredictions(GoogleApiClient client, String query, LatLngBounds bounds, AutocompleteFilter filter) {
            // Matches by case-insensitive substring of name and address, in insertion order, not
            // by the real service's relevance ranking.
            return () -> answer(new AutocompletePredictionBuffer(), sPlaces.stream()
                    .filter(p -> filter.country == null || filter.country.equalsIgnoreCase(p.mCountryCode))
                    .filter(p -> (p.getName() + "\n" + p.getAddress()).toLowerCase().contains(query.toLowerCase()))
                    .collect(Collectors.toList()));
        }

        public PendingResult<PlaceBuffer> getPlaceById(GoogleApiClient client, String... placeIds) {
            return () -> answer(new PlaceBuffer(), sPlaces.stream()
                    .filter(p -> Arrays.asList(placeIds).contains(p.getId()))
                    .collect(Collectors.toList()));
        }
    }

    public static final class PlaceDetectionApi {

        /** Every place, nearest first. */
        public PendingResult<PlaceLikelihoodBuffer> getCurrentPlace(GoogleApiClient client, Object placeFilter) {
            // The place filter is ignored, and the order comes from distance alone rather than
            // from the real likelihood estimate.
            return () -> answer(new PlaceLikelihoodBuffer(), sPlaces.stream()
                    .map(PlaceLikelihood::new)
                    .sorted(Comparator.comparingDouble(l -> {
                        float[] metres = new float[1];
                        LatLng there = l.getPlace().getLatLng();
                        Location.distanceBetween(currentLocation.latitude, currentLocation.longitude, there.latitude, there.longitude, metres);
                        return metres[0];
                    }))
                    .collect(Collectors.toList()));
        }
    }

    /** The place buffers' status and items (none on failure, none once released). */
    public abstract static class Buffer<T> implements Iterable<T> {

        Status mStatus;
        List<T> mItems;

        public Status getStatus() {
            return mStatus;
        }

        public int getCount() {
            return mItems.size();
        }

        public T get(int index) {
            return mItems.get(index);
        }

        @Override
        public Iterator<T> iterator() {
            return mItems.iterator();
        }

        /** Frees the items; they are not to be read after this. */
        public void release() {
            mItems = null;
            openBuffers.decrementAndGet();
        }
    }
}
