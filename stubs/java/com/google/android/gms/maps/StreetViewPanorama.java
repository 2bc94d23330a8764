/* Stand-in for Google Play services' Street View panorama (not served by any registry): it keeps the position it is given. */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class StreetViewPanorama {

    public LatLng position;

    public void setPosition(LatLng position) {
        this.position = position;
    }
}
