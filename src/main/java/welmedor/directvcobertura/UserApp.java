/*
 * Eager singleton holding the user name, password and access token that LoginActivity sets after a
 * successful login. clone() logs a message and returns null.
 */
package welmedor.directvcobertura;

import android.util.Log;

class UserApp {

    public String userName = "";
    public String password = "";
    public String token = "";

    private static final UserApp ourInstance = new UserApp();

    static UserApp getInstance() {
        return ourInstance;
    }

    private UserApp() {
    }

    @Override
    public UserApp clone(){
        try{
            throw new CloneNotSupportedException();
        }catch( CloneNotSupportedException e ){
            Log.i("ERROR","No se puede clonar un objeto de la clase USER");
        }
        return null;
    }
}
