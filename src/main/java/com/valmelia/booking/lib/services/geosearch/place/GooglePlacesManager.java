/*
 * Looks up places through Google Play services and turns them into the app's Place models as
 * RxJava observables. A single GoogleApiClient, built and connected in the constructor, is shared
 * by all three queries. A text search runs autocomplete for the request's query and maps each
 * prediction to a GooglePlace. It then calls get(GooglePlace) on each one to fill in coordinates
 * and collects them into one list paired with the request. nearbySearch asks the place-detection
 * API for likely current places and reads their coordinates directly. Every query blocks on
 * await() inside fromCallable, so it runs on the subscriber's scheduler and is cut off by
 * timeout().
 */
package com.valmelia.booking.lib.services.geosearch.place;

import android.content.Context;
import android.support.v4.util.Pair;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.location.places.AutocompleteFilter;
import com.google.android.gms.location.places.AutocompletePredictionBuffer;
import com.google.android.gms.location.places.PlaceBuffer;
import com.google.android.gms.location.places.PlaceLikelihood;
import com.google.android.gms.location.places.PlaceLikelihoodBuffer;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.inject.Inject;
import com.valmelia.booking.lib.Configuration;
import com.valmelia.booking.lib.exception.CommunicationException;
import com.valmelia.booking.lib.model.GooglePlace;
import com.valmelia.booking.lib.model.Place;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.inject.Singleton;

import org.apache.commons.lang3.StringUtils;

import rx.Observable;

@Singleton
public class GooglePlacesManager {

    /**
     * Because the search chain ends in toList and emits once, that emission must arrive within
     * this many seconds of subscription, so all detail lookups of one search share the same
     * window; otherwise a TimeoutException ends the stream.
     */
    public static final int TIMEOUT_IN_SEC = 30;

    /**
     * Built and connected once in the constructor; the query methods only read it.
     */
    private GoogleApiClient mGoogleApiClient;

    @Inject
    public GooglePlacesManager(Context context) {
        // The client holds the application context rather than the one passed in. It registers
        // both the geo-data API (autocomplete and lookup by id) and the place-detection API
        // (current place).
        mGoogleApiClient = new GoogleApiClient
                .Builder(context.getApplicationContext())
                .addApi(Places.GEO_DATA_API)
                .addApi(Places.PLACE_DETECTION_API)
                .build();

        // connect() returns before the connection exists, so a search or nearby query issued too
        // early fails with the "not connected" RuntimeException rather than waiting.
        mGoogleApiClient.connect();
    }

    /**
     * Builds a deferred search: nothing is sent until subscription. A successful buffer with zero
     * predictions yields an empty list paired with the request. A failed status ends the stream
     * with an error. Any single detail lookup that fails also ends it, because flatMap forwards
     * the first error and the list is never emitted.
     */
    public Observable<Pair<SearchPlaceRequest, List<Place>>> get(SearchPlaceRequest request) {
        return Observable.
                fromCallable(() -> {
                    if (!mGoogleApiClient.isConnected()) {
                        throw new RuntimeException("Google api client not connected.");
                    }

                    // With both coordinates present, the bias area is a bounds built from that one
                    // point; with either missing, no area is passed.
                    LatLngBounds area = null;
                    if (request.getLatitude() != null && request.getLongitude() != null) {
                        area = LatLngBounds.builder().include(new LatLng(request.getLatitude(), request.getLongitude())).build();
                    }

                    AutocompleteFilter.Builder filterBuilder = new AutocompleteFilter.Builder();
                    // A non-blank configured country restricts predictions to addresses in that
                    // country; otherwise the filter is built with no type or country set.
                    String country = Configuration.getInstance().getString("country", null);
                    if (StringUtils.isNotBlank(country)) {
                        filterBuilder.setTypeFilter(AutocompleteFilter.TYPE_FILTER_ADDRESS).setCountry(country);
                    }
                    AutocompleteFilter filter = filterBuilder.build();

                    PendingResult<AutocompletePredictionBuffer> autocompletePredictions = Places.GeoDataApi.getAutocompletePredictions(mGoogleApiClient, request.getQuery(), area, filter);
                    // The buffer is returned as an Iterable and flattened below, one prediction
                    // per item; it is released once that flattening ends.
                    AutocompletePredictionBuffer autocompletePredictionBuffer = autocompletePredictions.await();
                    if (autocompletePredictionBuffer.getStatus().isSuccess()) {
                        return autocompletePredictionBuffer;
                    } else {
                        // A failed buffer is released here because it never reaches the using()
                        // step that releases successful ones.
                        autocompletePredictionBuffer.release();
                        // 7 is the network error status code
                        if (autocompletePredictionBuffer.getStatus().getStatusCode() == 7) {
                            throw (CommunicationException) new CommunicationException.Builder().
                                    addCode(CommunicationException.CODE_NETWORK).
                                    build();
                        } else {
                            throw new RuntimeException("No results.");
                        }
                    }
                }).
                flatMap(items -> Observable.using(() -> items, Observable::from, AutocompletePredictionBuffer::release)).
                map(item -> {
                    // Each prediction becomes a GooglePlace holding its place id, with the full
                    // prediction text as both title and description; it has no coordinates yet.
                    GooglePlace result = new GooglePlace();
                    result.setId(item.getPlaceId());
                    result.setTitle(String.valueOf(item.getFullText(null)));
                    result.setDescription(String.valueOf(item.getFullText(null)));

                    // The next steps pass each place to get(GooglePlace) and keep the pair's
                    // second element, the copy with coordinates. toList then gathers them into one
                    // list, which is paired with the original request so a subscriber can match
                    // results to their query.
                    return result;
                }).
                flatMap(this::get).
                map(detailResult -> (Place) detailResult.second).
                toList().
                map(result -> new Pair<>(request, result)).
                timeout(TIMEOUT_IN_SEC, TimeUnit.SECONDS);
    }

    /**
     * Fetches one place's details by id and emits a pair of the place passed in and a copy
     * carrying the latitude and longitude; the setters touch only the copy. A failed status ends
     * with "No results." and an empty buffer ends with "No place.".
     */
    public Observable<Pair<GooglePlace, GooglePlace>> get(GooglePlace place) {
        return Observable.
                fromCallable(() -> {
                    // Every branch below releases placeBuffer exactly once, after any data needed
                    // from it has been copied out.
                    PlaceBuffer placeBuffer = Places.GeoDataApi.getPlaceById(mGoogleApiClient, place.getId()).await();
                    if (placeBuffer.getStatus().isSuccess()) {
                        if (placeBuffer.getCount() > 0) {
                            com.google.android.gms.location.places.Place infoPlace = placeBuffer.get(0);

                            GooglePlace copiedPlace = new GooglePlace(place);
                            copiedPlace.setLatitude(infoPlace.getLatLng().latitude);
                            copiedPlace.setLongitude(infoPlace.getLatLng().longitude);
                            placeBuffer.release();

                            return new Pair<>(place, copiedPlace);
                        } else {
                            placeBuffer.release();
                            throw new RuntimeException("No place.");
                        }
                    } else {
                        placeBuffer.release();
                        throw new RuntimeException("No results.");
                    }
                }).
                timeout(TIMEOUT_IN_SEC, TimeUnit.SECONDS);
    }

    /**
     * Emits one list of places around the current location, each with its id, its address as
     * description, its name as title, and its coordinates, in buffer order. The likelihood values
     * are not kept, and a failed status errors with "No results.". The null filter passed below
     * requests no place filtering.
     */
    public Observable<List<Place>> nearbySearch() {
        return Observable.fromCallable(() -> {
            if (!mGoogleApiClient.isConnected()) {
                throw new RuntimeException("Google api client not connected.");
            }

            PendingResult<PlaceLikelihoodBuffer> likelyPlaces = Places.PlaceDetectionApi.getCurrentPlace(mGoogleApiClient, null);
            PlaceLikelihoodBuffer placeLikelihoods = likelyPlaces.await();
            if (placeLikelihoods.getStatus().isSuccess()) {
                List<Place> result = new ArrayList<>(placeLikelihoods.getCount());
                for (PlaceLikelihood placeLikelihood : placeLikelihoods) {
                    GooglePlace place = new GooglePlace();
                    com.google.android.gms.location.places.Place googlePlace = placeLikelihood.getPlace();

                    place.setId(googlePlace.getId());
                    place.setDescription(String.valueOf(googlePlace.getAddress()));
                    place.setTitle(String.valueOf(googlePlace.getName()));
                    place.setLatitude(googlePlace.getLatLng().latitude);
                    place.setLongitude(googlePlace.getLatLng().longitude);

                    result.add(place);
                }
                // Released only after the loop, since each PlaceLikelihood is read from the buffer
                // while iterating.
                placeLikelihoods.release();

                return result;
            } else {
                placeLikelihoods.release();
                throw new RuntimeException("No results.");
            }
        }).timeout(TIMEOUT_IN_SEC, TimeUnit.SECONDS);
    }
}
