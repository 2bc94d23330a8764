package welmedor.directvcobertura;

public final class Manifest{

    public static final class permission{
        //Necesario para el mapas de Google
        public static final String MAPS_RECEIVE = "welmedor.directvcobertura" +
                ".permission.MAPS_RECEIVE";
    }
}
