/*
 * Computes the haversine formula on a sphere of mean Earth radius.
 */
package welmedor.directvcobertura.Utils;

import com.google.android.gms.maps.model.LatLng;

/** Great-circle distance between two points on the Earth. */
public class Haversine {

    /**
     * Radius in metres, which is why the result is in metres.
     */
    private static final double EARTH_RADIUS = 6371000.0;

    /** Returns the distance in metres. */
    public double distanciaEntrePuntos(LatLng from, LatLng to) {
        double dLat = Math.toRadians(to.latitude - from.latitude);
        double dLng = Math.toRadians(to.longitude - from.longitude);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(from.latitude)) * Math.cos(Math.toRadians(to.latitude))
                * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        // For (0,0) to (1,0), a is sin²(0.5°), and the result is 6371000 × π/180 ≈ 111195 m.
        return EARTH_RADIUS * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
