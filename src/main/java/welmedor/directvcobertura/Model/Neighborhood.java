/*
 * Name and code of one neighborhood, set only in the constructor and read through its two getters.
 */
package welmedor.directvcobertura.Model;

public class Neighborhood {

    private String neigborhoodName;
    private String neigborhoodCode;

    public Neighborhood(String neigborhoodName, String neigborhoodCode) {
        this.neigborhoodName = neigborhoodName;
        this.neigborhoodCode = neigborhoodCode;
    }

    public String getNeigborhoodName() {
        return neigborhoodName;
    }

    public String getNeigborhoodCode() {
        return neigborhoodCode;
    }
}
