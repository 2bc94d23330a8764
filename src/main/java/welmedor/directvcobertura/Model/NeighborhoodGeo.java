/*
 * Carries one neighborhood's outline string, its estado and responsable, plus a centre point
 * stored by the caller. Only the outline and the centre can be read back.
 */
package welmedor.directvcobertura.Model;

import com.google.android.gms.maps.model.LatLng;

/** A neighborhood's outline as the service sends it ("lng lat,lng lat,..."), with its state. */
public class NeighborhoodGeo {

    private String estado;
    private String geo;
    private String responsable;
    /**
     * Null until setCenterPoint is called.
     */
    private LatLng centerPoint;

    public void setEstado(String estado) {
        this.estado = estado;
    }

    public String getGeo() {
        return geo;
    }

    public void setGeo(String geo) {
        this.geo = geo;
    }

    public void setResponsable(String responsable) {
        this.responsable = responsable;
    }

    public LatLng getCenterPoint() {
        return centerPoint;
    }

    public void setCenterPoint(LatLng centerPoint) {
        this.centerPoint = centerPoint;
    }
}
