/*
 * Exercises the home screen's search bar and the screens it leads to. The bar accepts typed
 * addresses, coordinates and bare place names, and separate buttons open Street View, the coverage
 * web map and the places picker. Geocoder is replaced by DeviceGeocoder, whose static tables each
 * test fills with the answers the device should give. Addresses absent from those tables can still
 * be found, which lets the first test tell the app's own lookup apart from the device fallback.
 */
package welmedor.directvcobertura;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.webkit.WebView;
import android.widget.EditText;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.StreetViewPanoramaFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = SearchTest.DeviceGeocoder.class)
public class SearchTest {

    /** The device's geocoder: answers the names and points a test gives it. */
    @Implements(Geocoder.class)
    public static class DeviceGeocoder {
        /**
         * Keyed by the exact text passed to getFromLocationName. The table is static, so every
         * Geocoder the app creates shares it, and it outlives a test unless setUp clears it.
         */
        static final Map<String, List<Address>> byName = new HashMap<>();
        /**
         * Returned whole for any coordinates.
         */
        static final List<Address> byPoint = new ArrayList<>();

        @Implementation
        protected List<Address> getFromLocationName(String name, int maxResults) {
            // An unknown name gives an empty list, not null. maxResults is ignored, so every
            // stored entry is returned.
            return byName.getOrDefault(name, Collections.emptyList());
        }

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            return byPoint;
        }
    }

    /**
     * Sets only latitude, longitude and country code; the country code decides which result wins
     * in the bare-name search.
     */
    private static Address address(double lat, double lng, String countryCode) {
        Address address = new Address(Locale.ROOT);
        address.setLatitude(lat);
        address.setLongitude(lng);
        address.setCountryCode(countryCode);
        return address;
    }

    @Before
    public void setUp() throws Exception {
        AppRun.setUp();
        DeviceGeocoder.byName.clear();
        DeviceGeocoder.byPoint.clear();
    }

    /**
     * Types the text and presses search without idling. Callers that need later results wait on
     * them themselves.
     */
    private static void search(HomeActivity home, String text) {
        ((EditText) home.findViewById(R.id.etAddress)).setText(text);
        home.findViewById(R.id.btSearch).performClick();
    }

    @Test
    public void addressSearchNormalizesThenGeocodesOrFallsBackToTheDevice() throws Exception {
        HomeActivity home = AppRun.openHome(4.6, -74.08);
        GoogleMap map = AppRun.map(home);
        // Neither device table holds this text, so the marker at 4.645, -74.065 does not come from
        // the device geocoder.
        search(home, "Calle 45A # 12B - 30, Bogota");
        AppRun.waitFor("the geocoded address", () -> AppRun.pointMarker(map).getPosition().latitude == 4.645);
        assertEquals(-74.065, AppRun.pointMarker(map).getPosition().longitude, 1e-9);

        // This address is unknown to the lookup and absent from the device tables, so the search
        // ends in the not-found toast.
        search(home, "CL 99 #1-1, Bogota");
        AppRun.waitFor("the not-found message", () -> "La dirección indicada no existe, por favor ingresela de nuevo.".equals(ShadowToast.getTextOfLatestToast()));

        // This name is only in the device table, so a marker at 39.8 shows the device fallback,
        // even for a US result.
        DeviceGeocoder.byName.put("CL 10 #5-5, Springfield", Collections.singletonList(address(39.8, -89.6, "US")));
        search(home, "CL 10 #5-5, Springfield");
        AppRun.waitFor("the device's geocoding", () -> AppRun.pointMarker(map).getPosition().latitude == 39.8);
    }

    @Test
    public void searchBarRoutesCoordinatesPlacesAndBadInput() throws Exception {
        HomeActivity home = AppRun.openHome(4.6, -74.08);
        GoogleMap map = AppRun.map(home);
        // Empty text and a lone comma are rejected at once, each with its own toast, so no wait is
        // needed.
        search(home, "");
        assertEquals("Por favor ingrese una dirección", ShadowToast.getTextOfLatestToast());
        search(home, ",");
        assertEquals("Por favor ingrese una dirección valida o punto valido", ShadowToast.getTextOfLatestToast());

        // "4.7, -74.05" is taken as a point, and the marker is placed at 4.7 straight away.
        // byPoint holds a Colombian address for any point.
        DeviceGeocoder.byPoint.add(address(4.7, -74.05, "CO"));
        search(home, "4.7, -74.05");
        assertEquals(4.7, AppRun.pointMarker(map).getPosition().latitude, 1e-9);

        // A bare name is looked up as "Usaquen, Colombia". Of the two results, the marker lands on
        // the second one (country code CO) rather than the first (US).
        DeviceGeocoder.byName.put("Usaquen, Colombia", java.util.Arrays.asList(address(40.7, -74.0, "US"), address(4.695, -74.03, "CO")));
        search(home, "Usaquen");
        assertEquals(4.695, AppRun.pointMarker(map).getPosition().latitude, 1e-9);

        // A name with no result gives the not-in-country toast and leaves the marker at 4.695.
        search(home, "Atlantis");
        assertEquals("El lugar indicado no se encuentra en el pais", ShadowToast.getTextOfLatestToast());
        assertEquals(4.695, AppRun.pointMarker(map).getPosition().latitude, 1e-9);
    }

    @Test
    public void streetViewAndCoverageMapOpenAtTheMapsPoint() throws Exception {
        HomeActivity home = AppRun.openHome(4.6, -74.08);
        // The long click at 4.645, -74.065 sets the point Street View opens at. The coverage URL
        // instead carries zoom 16.0 and 4.6, -74.08, the location the home was opened with.
        AppRun.map(home).onMapLongClickListener.onMapLongClick(new LatLng(4.645, -74.065));

        home.findViewById(R.id.btStreetView).performClick();
        StreetViewGoogle streetView = AppRun.startedActivity(home, StreetViewGoogle.class);
        // The panorama's position is set later, so the test waits until it is non-null before
        // reading it.
        AppRun.waitFor("the panorama", () -> ((StreetViewPanoramaFragment) streetView.getFragmentManager()
                .findFragmentById(R.id.streetView)).panorama.position != null);
        assertEquals(4.645, ((StreetViewPanoramaFragment) streetView.getFragmentManager().findFragmentById(R.id.streetView)).panorama.position.latitude, 1e-9);
        streetView.findViewById(R.id.backButton).performClick();
        assertTrue(streetView.isFinishing());

        home.findViewById(R.id.fabMapaCobertura).performClick();
        MapaCobertura coverageMap = AppRun.startedActivity(home, MapaCobertura.class);
        String url = shadowOf((WebView) coverageMap.findViewById(R.id.mapaCoberturaView)).getLastLoadedUrl();
        assertTrue(url, url.endsWith("/?zoom=16.0&lat=4.6&lng=-74.08"));
        coverageMap.findViewById(R.id.playButton).performClick();
        assertTrue(coverageMap.isFinishing());
    }

    @Test
    public void placesSearchMarksTheChosenPlaceWithItsAddress() throws Exception {
        HomeActivity home = AppRun.openHome(4.6, -74.08);
        // PlacesGoogle starts the picker for a result. The same Intent is also the next plain
        // started activity.
        home.findViewById(R.id.btGooglePlace).performClick();
        ((EditText) home.findViewById(R.id.etAddress)).setText("Carrera 7");
        PlacesGoogle places = AppRun.startedActivity(home, PlacesGoogle.class);
        Intent picker = shadowOf(places).getNextStartedActivityForResult().intent;
        assertEquals(picker, shadowOf(places).getNextStartedActivity());

        // An error result that carries a status text starts nothing.
        shadowOf(places).receiveResult(picker, com.google.android.gms.location.places.ui.PlaceAutocomplete.RESULT_ERROR,
                new Intent().putExtra("status", "sin conexion"));
        assertNull(shadowOf(places).getNextStartedActivity());

        // An OK result with a name and a point starts a new HomeActivity showing an address for
        // that point. byPoint is empty here, so that address does not come from the device
        // geocoder.
        shadowOf(places).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putExtra("name", "Carrera 7").putExtra("latLng", new LatLng(4.603, -74.072)));
        HomeActivity placeHome = AppRun.startedActivity(places, HomeActivity.class);
        AppRun.waitFor("the place's address", () -> ((EditText) placeHome.findViewById(R.id.etAddress)).getText().toString().equals("CR 7 #24-89 , Bogota"));
        assertEquals(-74.072, AppRun.pointMarker(AppRun.map(placeHome)).getPosition().longitude, 1e-9);
    }
}
