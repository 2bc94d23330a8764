/*
 * Coordinate pair cx and cy held as strings, each with a getter and a setter.
 */
package welmedor.directvcobertura.Model;

public class GeocoderData {

    private String cx;
    private String cy;

    public String getCx() {
        return cx;
    }

    public void setCx(String cx) {
        this.cx = cx;
    }

    public String getCy() {
        return cy;
    }

    public void setCy(String cy) {
        this.cy = cy;
    }
}
