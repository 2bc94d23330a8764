/* Stand-in for Google Play services maps (not served by any registry): only the members the app calls. */
package com.google.android.gms.maps.model;

import java.util.List;

public final class Polygon {

    public final List<LatLng> points;
    public int fillColor;
    public int strokeColor;
    public float zIndex;
    public boolean clickable;

    public Polygon(PolygonOptions options) {
        points = options.points;
        fillColor = options.fillColor;
        strokeColor = options.strokeColor;
        zIndex = options.zIndex;
    }

    public void setFillColor(int color) {
        fillColor = color;
    }

    public void setStrokeColor(int color) {
        strokeColor = color;
    }

    public void setZIndex(float zIndex) {
        this.zIndex = zIndex;
    }

    public void setClickable(boolean clickable) {
        this.clickable = clickable;
    }
}
