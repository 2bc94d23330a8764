/*
 * Eagerly created single shared instance whose ErrorTag field starts as "ERROR".
 */
package welmedor.directvcobertura;

class GlobalVars {

    public String ErrorTag = "ERROR";

    private static final GlobalVars ourInstance = new GlobalVars();

    static GlobalVars getInstance() {
        return ourInstance;
    }

    private GlobalVars() {
    }
}
