/*
 * Robolectric tests of the map fragment inside HomeActivity, run against the local backend that
 * AppRun.setUp starts. The GoogleMap used in tests exposes its listeners, markers, polygons, tile
 * overlays and map type as fields, so the tests fire long presses, info-window clicks and
 * camera-idle events directly. They cover the starting point and zoom, marking and clearing a
 * point, copying and the coverage dialog, map types, the coverage switch reloading zones as the
 * camera moves, and the normal-view address. A last test checks the capacity colours and Haversine
 * distances directly.
 */
package welmedor.directvcobertura;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.UrlTileProvider;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import welmedor.directvcobertura.Utils.Haversine;
import welmedor.directvcobertura.Utils.MapState;

@RunWith(RobolectricTestRunner.class)
public class MapsActivityTest {

    /**
     * Point used both as the long-press target and as the device location for coverage.
     */
    private static final LatLng CHAPINERO = new LatLng(4.645, -74.065);

    @Before
    public void setUp() throws Exception {
        AppRun.setUp();
    }



    /**
     * Reads the text of the clipboard's first item; it fails if nothing was copied yet.
     */
    private static String clipboard(HomeActivity home) {
        return ((ClipboardManager) home.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString();
    }

    /**
     * Collects fill colours in drawing order so tests can check which capacity bands are shown.
     */
    private static List<Integer> fills(GoogleMap map) {
        List<Integer> fills = new ArrayList<>();
        for (Polygon polygon : map.polygons) {
            fills.add(polygon.fillColor);
        }
        return fills;
    }

    @Test
    public void mapStartsAtTheDeviceLocationThenAtTheRememberedPoint() throws Exception {
        // With nothing remembered, the map starts at the device location at zoom 16 and stores its
        // latitude as text.
        HomeActivity home = AppRun.openHome(4.6, -74.08);
        GoogleMap map = AppRun.map(home);
        assertEquals(4.6, AppRun.pointMarker(map).getPosition().latitude, 1e-9);
        assertEquals(-74.08, AppRun.pointMarker(map).getPosition().longitude, 1e-9);
        assertEquals(16f, map.getCameraPosition().zoom, 0);
        SharedPreferences preferences = home.getSharedPreferences("configuracion", Context.MODE_PRIVATE);
        assertEquals("4.6", preferences.getString("lat", ""));

        // With isRemember set, the stored point and zoom (kept as strings) win over the device
        // location on the next open.
        preferences.edit().putBoolean("isRemember", true).putString("lat", "4.645").putString("lng", "-74.065")
                .putString("zoomLevel", "13.0").commit();
        HomeActivity again = AppRun.openHome(4.6, -74.08);
        assertEquals(4.645, AppRun.pointMarker(AppRun.map(again)).getPosition().latitude, 1e-9);
        assertEquals(13f, AppRun.map(again).getCameraPosition().zoom, 0);
    }

    @Test
    public void longPressMarksThePointAndClearReturnsToItAtZoom16() throws Exception {
        HomeActivity home = AppRun.openHome(4.6, -74.08);
        GoogleMap map = AppRun.map(home);
        // Zoom 12 here makes the later return to 16 observable.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(4.6, -74.08), 12f));
        map.onMapLongClickListener.onMapLongClick(CHAPINERO);
        // Every marker, not just the titled one, moves to the pressed point.
        for (Marker marker : map.markers) {
            assertEquals(CHAPINERO.latitude, marker.getPosition().latitude, 1e-9);
        }
        // A long press moves the marker but not the camera.
        assertEquals(4.6, map.getCameraPosition().target.latitude, 1e-9);

        // Clear recentres on the marked point at zoom 16.
        home.findViewById(R.id.btClearMap).performClick();
        assertEquals(CHAPINERO.longitude, AppRun.pointMarker(map).getPosition().longitude, 1e-9);
        assertEquals(CHAPINERO.latitude, map.getCameraPosition().target.latitude, 1e-9);
        assertEquals(16f, map.getCameraPosition().zoom, 0);
    }

    @Test
    public void infoWindowCopiesThePointAndShowsItsCoverage() throws Exception {
        HomeActivity home = AppRun.openHome(4.6, -74.08);
        GoogleMap map = AppRun.map(home);
        map.onMapLongClickListener.onMapLongClick(CHAPINERO);
        map.onInfoWindowClickListener.onInfoWindowClick(AppRun.pointMarker(map));
        // The info-window click copies "lat,lng" of the marker.
        assertEquals("4.645,-74.065", clipboard(home));
        // The dialog waits on the coverage reply, which arrives through the main looper.
        AppRun.waitFor("the point dialog", () -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("BOG-CHA-01", AppRun.text(dialog.getWindow().getDecorView(), R.id.campo_Cobertura));
        assertEquals("SI", AppRun.text(dialog.getWindow().getDecorView(), R.id.campo_Capacidad));
        assertEquals("SI", AppRun.text(dialog.getWindow().getDecorView(), R.id.campo_Venta));
        assertEquals("4", AppRun.text(dialog.getWindow().getDecorView(), R.id.campo_Estrato));
        assertEquals("Basico, Plus", AppRun.text(dialog.getWindow().getDecorView(), R.id.campo_Planes));
        assertEquals("PCI-101", AppRun.text(dialog.getWindow().getDecorView(), R.id.campo_Pci));
        assertEquals("25", AppRun.text(dialog.getWindow().getDecorView(), R.id.campo_Cupos));
        // Each button copies a single coordinate: first the latitude, then the longitude.
        dialog.findViewById(R.id.btCopyCX).performClick();
        assertEquals("4.645", clipboard(home));
        dialog.findViewById(R.id.btCopyCY).performClick();
        assertEquals("-74.065", clipboard(home));
        dialog.dismiss();
        // Clears the latest dialog so the next check sees only dialogs shown after this point.
        ShadowDialog.reset();

        // For this point the backend's reply must not lead to a dialog.
        map.onMapLongClickListener.onMapLongClick(new LatLng(4.5, -74.5));
        map.onInfoWindowClickListener.onInfoWindowClick(AppRun.pointMarker(map));
        // Runs the looper, sleeps and runs it again so a late reply would have shown its dialog
        // before the null check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void mapTypeButtonsSwitchTheMapAndTheTileLayer() throws Exception {
        HomeActivity home = AppRun.openHome(4.6, -74.08);
        GoogleMap map = AppRun.map(home);
        home.findViewById(R.id.btSatelitalMap).performClick();
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map.mapType);
        home.findViewById(R.id.btSitiMapa).performClick();
        // The tile button adds exactly one tile overlay.
        assertEquals(1, map.tileOverlays.size());
        String url = ((UrlTileProvider) map.tileOverlays.get(0).tileProvider).getTileUrl(5, 7, 12).toString();
        // getTileUrl(x=5, y=7, zoom=12) yields ".../12/5/7.png", so the URL orders zoom, x, then
        // y.
        assertTrue(url, url.endsWith("/12/5/7.png"));
        home.findViewById(R.id.btvialMap).performClick();
        assertEquals(GoogleMap.MAP_TYPE_NORMAL, map.mapType);
        // Back to the road map, the overlay is removed and only the point marker is left.
        assertTrue(map.tileOverlays.isEmpty());
        assertEquals(1, map.markers.size());
    }

    @Test
    public void coverageSwitchDrawsZonesByCapacityAndReloadsOnFarMovesOrZoom() throws Exception {
        HomeActivity home = AppRun.openHome(CHAPINERO.latitude, CHAPINERO.longitude);
        GoogleMap map = AppRun.map(home);
        // Goes through the real menu path, so MapState and launchSelectors both run.
        AppRun.selectMenuItem(home, R.id.action_coverage);
        assertTrue(MapState.getInstance().isMapCoverage);
        // Two zones come back around Chapinero.
        AppRun.waitFor("the coverage polygons", () -> map.polygons.size() == 2);
        assertEquals(View.VISIBLE, home.findViewById(R.id.layoutCoverageMap).getVisibility());
        // One zone is below 50 capacity and the other is in 50–99, per the bands checked in
        // capacityColoursAndDistanceRules.
        assertTrue(fills(map).contains(0x996DA689));
        assertTrue(fills(map).contains(0x4DF0C900));
        // Three markers: the titled point marker plus one untitled label per zone.
        assertEquals(3, map.markers.size());

        // A move of 0.025° of latitude (about 2.8 km) at the same zoom 16 keeps the two polygons
        // without a reload.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(4.62, -74.065), 16f));
        map.onCameraIdleListener.onCameraIdle();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, map.polygons.size());

        // A move of about 0.185° west (roughly 20 km) reloads and yields one zone below 50
        // capacity.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(4.58, -74.25), 16f));
        map.onCameraIdleListener.onCameraIdle();
        AppRun.waitFor("the zones near Soacha", () -> map.polygons.size() == 1);
        assertEquals(0x996DA689, map.polygons.get(0).fillColor);

        // Changing to zoom 14 at a distant centre reloads again and yields one zone at capacity
        // 100.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(4.60, -74.075), 14f));
        map.onCameraIdleListener.onCameraIdle();
        AppRun.waitFor("the zone of the centre", () -> fills(map).equals(java.util.Collections.singletonList(0x99FC6D6D)));

        // Switching coverage off removes all polygons but keeps the point marker where it was.
        AppRun.selectMenuItem(home, R.id.action_coverage);
        assertTrue(map.polygons.isEmpty());
        assertEquals(CHAPINERO.latitude, AppRun.pointMarker(map).getPosition().latitude, 1e-9);
    }

    @Test
    public void normalViewSwitchMarksTheDeviceLocationWithItsAddress() throws Exception {
        HomeActivity home = AppRun.openHome(4.603, -74.072);
        GoogleMap map = AppRun.map(home);
        // The point is moved away first, so the check below shows normal view returning it to the
        // device location.
        map.onMapLongClickListener.onMapLongClick(CHAPINERO);
        AppRun.selectMenuItem(home, R.id.action_normal_view);
        assertTrue(MapState.getInstance().isNormalView);
        // The address field shows the backend's address and city joined by " , ".
        AppRun.waitFor("the address of the device location", () -> AppRun.text(home.getWindow().getDecorView(), R.id.etAddress).equals("CR 7 #24-89 , Bogota"));
        assertEquals(4.603, AppRun.pointMarker(map).getPosition().latitude, 1e-9);
    }

    @Test
    public void capacityColoursAndDistanceRules() {
        MapsActivity maps = new MapsActivity();
        // Bands: below 50, including negatives, gives 0x996DA689; 50–99 gives 0x4DF0C900; exactly
        // 100 gives 0x99FC6D6D; above 100 gives 0.
        assertEquals(0x996DA689, maps.getCapacityColor(-5));
        assertEquals(0x996DA689, maps.getCapacityColor(49));
        assertEquals(0x4DF0C900, maps.getCapacityColor(50));
        assertEquals(0x4DF0C900, maps.getCapacityColor(99));
        assertEquals(0x99FC6D6D, maps.getCapacityColor(100));
        assertEquals(0, maps.getCapacityColor(101));
        // One degree of latitude at the equator is about 111195 m, within 1 m.
        assertEquals(111195, new Haversine().distanciaEntrePuntos(new LatLng(0, 0), new LatLng(1, 0)), 1);
        // Identical points give a = 0 and so exactly 0.
        assertEquals(0, new Haversine().distanciaEntrePuntos(CHAPINERO, CHAPINERO), 0);
    }
}
