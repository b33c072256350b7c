/*
 * Tests GooglePlacesManager against a test Places that holds static state. Before each test it is
 * reset and seeded with four places: three in GB and one in FR. connect idles the main looper so
 * that work posted to the main thread runs first; searchFailures shows that without it the client
 * counts as not connected. Each test that gets results ends by checking that openBuffers is back
 * to 0, so every buffer the manager opens must also be released, even on failure.
 */
package com.valmelia.booking.lib.services.geosearch.place;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.util.Pair;

import com.google.android.gms.location.places.Places;
import com.google.android.gms.maps.model.LatLng;
import com.valmelia.booking.lib.exception.CommunicationException;
import com.valmelia.booking.lib.model.GooglePlace;
import com.valmelia.booking.lib.model.Place;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import roboguice.RoboGuice;
import rx.Observable;
import rx.observers.TestSubscriber;

@RunWith(RobolectricTestRunner.class)
public class GooglePlacesManagerTest {

    private GooglePlacesManager mManager;

    @Before
    public void setUp() {
        // Places keeps its data statically across tests, so it is cleared and reseeded every time.
        Places.reset();
        Places.addPlace("kx", "King's Cross", "Euston Road, London", "GB", new LatLng(51.5308, -0.1238));
        Places.addPlace("sm", "Sherlock Museum", "221b Baker Street, London", "GB", new LatLng(51.5238, -0.1586));
        Places.addPlace("bp", "Baker Bistro", "Rue de Rivoli, Paris", "FR", new LatLng(48.8606, 2.3376));
        Places.addPlace("bs", "Baker Street", "Marylebone Road, London", "GB", new LatLng(51.5226, -0.1571));
        mManager = RoboGuice.getInjector(RuntimeEnvironment.getApplication()).getInstance(GooglePlacesManager.class);
    }

    private static void connect() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<String> ids(List<Place> places) {
        // The ids keep the result order, so comparing lists also checks the ordering.
        return places.stream().map(Place::getId).collect(Collectors.toList());
    }

    private static Throwable error(Observable<?> observable) {
        TestSubscriber<Object> subscriber = new TestSubscriber<>();
        observable.subscribe(subscriber);
        // Takes the first error. If the observable emitted none, get(0) throws and the test fails.
        return subscriber.getOnErrorEvents().get(0);
    }

    @Test
    public void searchFindsPlacesByNameOrAddressInConfiguredCountry() {
        connect();
        // "BAKER" must match regardless of case. "Sherlock Museum" matches by its address and
        // "Baker Street" by its name, while "Baker Bistro" matches too but lies in FR, outside the
        // configured country.
        SearchPlaceRequest request = new SearchPlaceRequest("BAKER", 51.52, -0.15);

        Pair<SearchPlaceRequest, List<Place>> result = mManager.get(request).toBlocking().single();

        // The result carries the very request object it answers, so a caller can tell which query
        // a list belongs to.
        assertSame(request, result.first);
        assertEquals(Arrays.asList("sm", "bs"), ids(result.second));
        Place place = result.second.get(1);
        // For a search result, the title joins the name and the address with ", ", and the
        // description repeats it.
        assertEquals("Baker Street, Marylebone Road, London", place.getTitle());
        assertEquals(place.getTitle(), place.getDescription());
        assertEquals(51.5226, place.getLatitude(), 0);
        assertEquals(-0.1571, place.getLongitude(), 0);
        assertEquals(0, Places.openBuffers.get());
    }

    @Test
    public void searchFailures() {
        // Without connect the client is not connected, so the search fails with that message; a
        // null latitude and longitude are accepted.
        SearchPlaceRequest request = new SearchPlaceRequest("baker", null, null);
        assertEquals("Google api client not connected.", error(mManager.get(request)).getMessage());

        connect();
        // A lookup by an id that was never seeded fails with "No place.".
        GooglePlace unknown = new GooglePlace();
        unknown.setId("gone");
        assertEquals("No place.", error(mManager.get(unknown)).getMessage());

        // A simulated network failure becomes a CommunicationException with CODE_NETWORK. The
        // buffer count must still return to 0.
        Places.networkFailure = true;
        assertEquals(CommunicationException.CODE_NETWORK, ((CommunicationException) error(mManager.get(request))).getCode());
        assertEquals(0, Places.openBuffers.get());
    }

    @Test
    public void nearbySearchListsPlacesNearestFirst() {
        connect();
        // The current location is set just beside Baker Street.
        Places.currentLocation = new LatLng(51.5225, -0.1570);

        List<Place> places = mManager.nearbySearch().toBlocking().single();

        // The places are ordered by distance from the current location. bs is about 0.0001° off in
        // each axis, sm about 0.0013° and 0.0016°, kx about 0.0083° and 0.0332°, and bp lies in
        // Paris. The FR place is included, so nearby search does not filter by country.
        assertEquals(Arrays.asList("bs", "sm", "kx", "bp"), ids(places));
        Place place = places.get(2);
        // Unlike search, nearby results keep the name as the title and the address as the
        // description.
        assertEquals("King's Cross", place.getTitle());
        assertEquals("Euston Road, London", place.getDescription());
        assertEquals(51.5308, place.getLatitude(), 0);
        assertEquals(-0.1238, place.getLongitude(), 0);
        assertEquals(0, Places.openBuffers.get());
    }
}
