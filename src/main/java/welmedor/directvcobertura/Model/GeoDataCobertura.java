/*
 * Plain holder for one coverage lookup result: a zone code plus seven text fields. It is filled
 * either all at once through the eight-argument constructor, or through setters after the empty
 * constructor. Not every field has both a getter and a setter.
 */
package welmedor.directvcobertura.Model;

/**
 * Coverage data of a zone: its code and seven fields, in the order the coverage service sends
 * them.
 */
public class GeoDataCobertura {

    private String codigo;
    private String campo1;
    private String campo2;
    private String campo3;
    private String campo4;
    private String campo5;
    private String campo6;
    private String campo7;

    /**
     * Leaves every field null until the setters fill them.
     */
    public GeoDataCobertura() {
    }

    /**
     * Arguments map in order to codigo and campo1 through campo7; since all are strings, swapping
     * two still compiles.
     */
    public GeoDataCobertura(String codigo, String campo1, String campo2, String campo3,
                            String campo4, String campo5, String campo6, String campo7) {
        this.codigo = codigo;
        this.campo1 = campo1;
        this.campo2 = campo2;
        this.campo3 = campo3;
        this.campo4 = campo4;
        this.campo5 = campo5;
        this.campo6 = campo6;
        this.campo7 = campo7;
    }

    public String getCodigo() {
        return codigo;
    }

    public void setCodigo(String codigo) {
        this.codigo = codigo;
    }

    public String getCampo1() {
        return campo1;
    }

    public void setCampo1(String campo1) {
        this.campo1 = campo1;
    }

    public String getCampo2() {
        return campo2;
    }

    public void setCampo2(String campo2) {
        this.campo2 = campo2;
    }

    /**
     * campo3 has no setter, so only the eight-argument constructor can fill it.
     */
    public String getCampo3() {
        return campo3;
    }

    public String getCampo5() {
        return campo5;
    }

    public void setCampo5(String campo5) {
        this.campo5 = campo5;
    }

    public String getCampo6() {
        return campo6;
    }

    public void setCampo6(String campo6) {
        this.campo6 = campo6;
    }

    public String getCampo7() {
        return campo7;
    }

    public void setCampo7(String campo7) {
        this.campo7 = campo7;
    }
}
