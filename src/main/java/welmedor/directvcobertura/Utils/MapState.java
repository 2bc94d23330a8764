package welmedor.directvcobertura.Utils;

import welmedor.directvcobertura.MapsActivity;

/** The map switches shared across the app, and the map fragment they act on. */
public class MapState {

    public boolean isMapCoverage = false;
    public boolean isSearchNeigthborhood = false;
    public boolean isNormalView = false;
    public MapsActivity mapsActivity;

    private static final MapState ourInstance = new MapState();

    public static MapState getInstance() {
        return ourInstance;
    }

    private MapState() {
    }
}
