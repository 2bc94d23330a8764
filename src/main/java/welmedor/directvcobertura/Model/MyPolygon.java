/*
 * Holds one polygon to draw on the map: identifiers and coverage attributes, a centre point and
 * the PolygonOptions that draw it. Only codigo, capacidad, center and the options can be read
 * back; cartodb_id, velocidad, pci and cupos are written only.
 */
package welmedor.directvcobertura.Model;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolygonOptions;

/** A coverage zone or neighborhood outline, with the options that draw it. */
public class MyPolygon {

    private String cartodb_id;
    private String codigo;
    /**
     * Primitive int, so an unset capacity reads as 0.
     */
    private int capacidad;
    private String velocidad;
    private String pci;
    private String cupos;
    /**
     * Null until setCenter is called.
     */
    private LatLng center;
    /**
     * Stored by reference, so later changes to the passed options show up here.
     */
    private PolygonOptions polygonOptions;

    public void setCartodb_id(String cartodb_id) {
        this.cartodb_id = cartodb_id;
    }

    public String getCodigo() {
        return codigo;
    }

    public void setCodigo(String codigo) {
        this.codigo = codigo;
    }

    public int getCapacidad() {
        return capacidad;
    }

    public void setCapacidad(int capacidad) {
        this.capacidad = capacidad;
    }

    public void setVelocidad(String velocidad) {
        this.velocidad = velocidad;
    }

    public void setPci(String pci) {
        this.pci = pci;
    }

    public void setCupos(String cupos) {
        this.cupos = cupos;
    }

    public LatLng getCenter() {
        return center;
    }

    public void setCenter(LatLng center) {
        this.center = center;
    }

    public PolygonOptions getPolygonOptions() {
        return polygonOptions;
    }

    public void setPolygonOptions(PolygonOptions polygonOptions) {
        this.polygonOptions = polygonOptions;
    }
}
