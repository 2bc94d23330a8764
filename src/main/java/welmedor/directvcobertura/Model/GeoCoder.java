/*
 * Reply of a geocoding call: a success flag, a message and a GeocoderData with coordinates; of
 * these, only the data can be read back.
 */
package welmedor.directvcobertura.Model;

public class GeoCoder {

    private String message;
    private boolean success;
    private GeocoderData data;

    public void setMessage(String message) {
        this.message = message;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public GeocoderData getData() {
        return data;
    }

    public void setData(GeocoderData data) {
        this.data = data;
    }
}
