/*
 * Name and code of one city, set in the constructor and read through two getters, with no setters.
 */
package welmedor.directvcobertura.Model;

public class City {

    private String cityName;
    private String cityCode;

    public City(String cityName, String cityCode) {
        this.cityName = cityName;
        this.cityCode = cityCode;
    }

    public String getCityName() {
        return cityName;
    }

    public String getCityCode() {
        return cityCode;
    }
}
