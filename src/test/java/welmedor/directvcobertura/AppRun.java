package welmedor.directvcobertura;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.karumi.dexter.Dexter;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import backend.BackendServer;

/** What the host does for the app in tests and the start example: the backend stand-in, the looper, starting activities. */
final class AppRun {

    private static BackendServer server;

    /** Every permission LoginActivity asks for. */
    static final String[] PERMISSIONS = {android.Manifest.permission.READ_EXTERNAL_STORAGE,
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.ACCESS_FINE_LOCATION,
            android.Manifest.permission.ACCESS_COARSE_LOCATION, android.Manifest.permission.CAMERA,
            android.Manifest.permission.INTERNET, android.Manifest.permission.RECEIVE_BOOT_COMPLETED,
            android.Manifest.permission.GET_ACCOUNTS, android.Manifest.permission.ACCESS_NETWORK_STATE};

    /** Starts the backend stand-in once, points the app at it, installs the keystore stand-in, forgets Dexter's last request and turns the map switches off. */
    static void setUp() throws Exception {
        if (server == null) {
            server = new BackendServer();
            System.setProperty("services.url", server.url());
        }
        // Added anew for each test: a test class with its own shadows runs in another class loader.
        java.security.Security.removeProvider("AndroidKeyStore");
        java.security.Security.addProvider(new device.KeyStoreStandIn());
        java.lang.reflect.Field instance = Dexter.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        welmedor.directvcobertura.Utils.MapState.getInstance().isMapCoverage = false;
        welmedor.directvcobertura.Utils.MapState.getInstance().isSearchNeigthborhood = false;
        welmedor.directvcobertura.Utils.MapState.getInstance().isNormalView = false;
    }

    static void grantPermissions() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(PERMISSIONS);
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** Runs the main looper for a while, so that the answers of requests still under way arrive. */
    static void settle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** Builds the activity that the given one started last, as the system would. */
    static <T extends Activity> T startedActivity(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertTrue("no " + type.getSimpleName() + " started", intent != null && intent.getComponent().getClassName().equals(type.getName()));
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Opens the home screen, as the login does, with the device at the given place, and runs it until the map shows its marker. */
    static HomeActivity openHome(double lat, double lng) throws InterruptedException {
        grantPermissions();
        android.location.Location location = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(android.location.LocationManager.class))
                .setLastKnownLocation(android.location.LocationManager.GPS_PROVIDER, location);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        waitFor("the marker", () -> !map(home).markers.isEmpty());
        return home;
    }

    /** Chooses a switch of the home screen's menu. */
    static void selectMenuItem(HomeActivity home, int itemId) {
        android.view.Menu menu = new android.support.v7.view.menu.MenuBuilder(home);
        home.onCreateOptionsMenu(menu);
        home.onOptionsItemSelected(menu.findItem(itemId));
    }

    /** Selects the spinner's item with that text, as a user's choice in its list does. */
    static void choose(android.widget.Spinner spinner, String item) {
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            if (spinner.getAdapter().getItem(i).equals(item)) {
                spinner.setSelection(i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError(item + " is not in the list");
    }

    /** The marker of the point being checked: the one with a title, unlike the zone labels. */
    static com.google.android.gms.maps.model.Marker pointMarker(com.google.android.gms.maps.GoogleMap map) {
        for (com.google.android.gms.maps.model.Marker marker : map.markers) {
            if (marker.getTitle() != null) {
                return marker;
            }
        }
        return null;
    }

    static String text(android.view.View root, int id) {
        return ((android.widget.TextView) root.findViewById(id)).getText().toString();
    }

    static MapsActivity maps(HomeActivity home) {
        return (MapsActivity) home.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** The map stand-in that the map fragment was handed. */
    static com.google.android.gms.maps.GoogleMap map(HomeActivity home) {
        return field(maps(home), "mMap");
    }

    @SuppressWarnings("unchecked")
    static <T> T field(Object owner, String name) {
        try {
            java.lang.reflect.Field field = owner.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return (T) field.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private AppRun() {
    }
}
