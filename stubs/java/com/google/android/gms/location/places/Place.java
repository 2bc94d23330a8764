/* Stand-in for Google Play services places (not served by any registry): only the members the app calls. */
package com.google.android.gms.location.places;

import com.google.android.gms.maps.model.LatLng;

public interface Place {
    CharSequence getName();

    LatLng getLatLng();
}
