/*
 * Address parts for one point: street address, city, comune and department. Only address and city
 * can be read back; comune and department have setters alone.
 */
package welmedor.directvcobertura.Model;

public class GeoinverseData {

    private String address;
    private String city;
    private String comune;
    private String department;

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setComune(String comune) {
        this.comune = comune;
    }

    public void setDepartment(String department) {
        this.department = department;
    }
}
