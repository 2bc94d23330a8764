/*
 * Drives a map screen that places one position marker, asks remote services about coverage at that
 * point, and draws coverage and neighborhood polygons. onCreateView wires the buttons and reads
 * the fragment arguments and the shared MapState singleton. onMapReady stores the GoogleMap that
 * nearly every other method then uses, so any map work has to wait for it. A typed address goes
 * through formatAddress, then findDirection, then addMarker, with the device Geocoder as a
 * fallback; coordinates and long presses go straight to addMarker. addMarker and clearMap both
 * redraw the marker, save lat, lng and zoomLevel in the "configuracion" preferences and install
 * the info-window handlers, while camera-idle events reload coverage polygons unless flagMarker is
 * set.
 */
package welmedor.directvcobertura;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.github.clans.fab.FloatingActionButton;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;
import com.google.android.gms.maps.model.TileProvider;
import com.google.android.gms.maps.model.UrlTileProvider;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import welmedor.directvcobertura.Connection.Connection;
import welmedor.directvcobertura.Connection.ServiceCallBack;
import welmedor.directvcobertura.Connection.ServiceCallBackObject;
import welmedor.directvcobertura.Model.City;
import welmedor.directvcobertura.Model.GeoCoder;
import welmedor.directvcobertura.Model.GeoDataCobertura;
import welmedor.directvcobertura.Model.GeocoderData;
import welmedor.directvcobertura.Model.GeoinverseData;
import welmedor.directvcobertura.Model.MyPolygon;
import welmedor.directvcobertura.Model.Neighborhood;
import welmedor.directvcobertura.Model.NeighborhoodGeo;
import welmedor.directvcobertura.Model.Point;
import welmedor.directvcobertura.Utils.Haversine;
import welmedor.directvcobertura.Utils.MapState;

/**
 * A map fragment that is also its own map callback: getMapAsync in onCreateView passes this
 * instance, and onMapReady receives the map and registers the long-press and camera-idle
 * listeners.
 */
public class MapsActivity extends Fragment implements OnMapReadyCallback{

    /**
     * Stays null until onMapReady runs. addMarker, clearMap, printCoveragePolygons, loadSitiMapa
     * and the map-type buttons all dereference it, so none of them may run before the map is
     * ready.
     */
    private GoogleMap mMap;
    /**
     * Each location method obtains a fresh client here before asking for the last known location.
     */
    private FusedLocationProviderClient locationProvider;
    /**
     * Holds the last device location returned by any of the getLastLocation callbacks.
     */
    private Location location;
    /**
     * Filled by findDirection from the geocoder service reply before its cx and cy are read back
     * to place the marker.
     */
    private GeoCoder geocoderObj;
    private FloatingActionButton botonMapaDeCobertura;
    public CardView cardCoverageMap;
    public Button btnStreetView;
    public Button btnvialMap;
    public Button btnSatelital;
    public Button btnSitiMapa;
    private ImageButton btnCurrentLocation;
    private ImageButton btnSearch;
    private ImageButton btnClearMap;
    /**
     * The position of the current marker. addMarker updates it, clearMap redraws the marker from
     * it, and the Street View button passes it on.
     */
    private Point currentPoint;
    /**
     * Read from the "fromBundle" argument.
     */
    private Boolean fromBundle = false;
    /**
     * When true, onMapReady reads the "point" argument as coordinates and places the marker there
     * instead of using the device location.
     */
    private Boolean isPlace = false;
    /**
     * Copied from MapState in onCreateView. When true, the neighborhood search card opens and the
     * city list is fetched.
     */
    private Boolean isSearchNeigthborhood = false;
    /**
     * Copied from MapState in onCreateView. The click and camera handlers read
     * MapState.isMapCoverage directly rather than this copy.
     */
    private Boolean isMapCoverage = false;
    /**
     * True while the custom tile layer should be shown. clearMap uses it to decide whether to
     * re-add the tiles after wiping the map.
     */
    private Boolean isSitiMapa = false;
    public EditText edtAddress;
    /**
     * The "direction" and "city" arguments are handed to formatAddress in onCreateView when no
     * place point was given.
     */
    private String directionArgument;
    private String cityArgument;
    /**
     * The "point" argument, in the text form "lat/lng: (lat,lng)", which onMapReady parses when
     * isPlace is true.
     */
    private String placePoint;
    private String placeName;

    /******* FILTRO BARRIO ************/
    public Button btnOpenSearch;
    public Button btnCloseNeigthBoorhoodDialog;
    public Spinner spCities;
    public Spinner spNeighboorhoods;
    public CardView cardDialogSearch;
    public Button btnSearchNeigtborhood;
    /**
     * The last city and neighborhood names confirmed by the search button. findNeighboorhood uses
     * them to preselect the same entries again after the lists reload.
     */
    private HashMap<String,String> selectedItems;
    /**
     * Only the "cityName" key is written, each time a city is picked in the spinner.
     */
    private HashMap<String,String> directionData = new HashMap<>();
    private ArrayList<String> cityNames = new ArrayList<>();
    private ArrayList<String> neighborhoodsNames = new ArrayList<>();
    /**
     * Parallel to cityNames but without the blank first entry. getCityCode searches it by exact
     * name.
     */
    private ArrayList<City> citiesArrayList = new ArrayList<>();
    private ArrayList<Neighborhood> neighborhoodsArrayList = new ArrayList<>();
    /**
     * Keeps the options of the last neighborhood polygon so that clearMap can redraw it after
     * mMap.clear() while neighborhood search is active.
     */
    private MyPolygon neighboorhoodPolygon;
    public Button btnCloseDirection;
    /**
     * The center of the bounds of the last neighborhood polygon. The polygon click handler reads
     * this field when the click arrives, so it always uses the most recent polygon.
     */
    private LatLng CenterOfPolygon;
    /**
     * The reference center for the camera-idle distance check. addMarker and printCoveragePolygons
     * set it from the visible region at the moment they run.
     */
    private LatLng MapCenter;
    private ImageButton btnGoogleApi;
    /**
     * This is set by the Google button and consumed by openPlacesSearch on the next address edit.
     */
    private boolean isPressedButton = false;
    /**
     * Set by every text change in edtAddress. Together with isPressedButton it decides whether
     * openPlacesSearch launches the places screen.
     */
    private boolean isEditingAddress = false;
    /**
     * The overlay most recently added by loadSitiMapa.
     */
    TileOverlay tileOverlay;
    /**
     * True from the moment an info window is built until the coverage dialog is accepted, that
     * request fails in clearMap's handler, or a long press happens. While true, camera-idle events
     * do not reload coverage polygons.
     */
    private boolean flagMarker =false;
    public CardView cardbardirectionsFormulary;
    /**
     * Collects the text-label markers that printCoveragePolygons adds at zoom 14 and above.
     */
    private ArrayList<Marker> markersOnlyText = new ArrayList<>();
    private int PLACE_AUTOCOMPLETE_REQUEST_CODE = 1;

    /**
     * Binds every view, applies the arguments and MapState flags, registers all listeners, then
     * asks for the map asynchronously; the map-dependent setup continues in onMapReady.
     */
    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.activity_maps, container, false);
        // The map is a child fragment of this fragment's layout, so it is looked up through the
        // child fragment manager and not the activity's.
        SupportMapFragment mapFragment = (SupportMapFragment)getChildFragmentManager()
               .findFragmentById(R.id.map);
        edtAddress = (EditText)view.findViewById(R.id.etAddress);
        btnSearch = (ImageButton)view.findViewById(R.id.btSearch);
        btnStreetView = (Button)view.findViewById(R.id.btStreetView);
        btnClearMap = (ImageButton)view.findViewById(R.id.btClearMap);
        btnvialMap = (Button)view.findViewById(R.id.btvialMap);
        btnSatelital = (Button)view.findViewById(R.id.btSatelitalMap);
        btnSitiMapa = (Button) view.findViewById(R.id.btSitiMapa);
        btnCloseNeigthBoorhoodDialog = (Button)view.findViewById(R.id.btCloseDialogSearch);
        cardDialogSearch = (CardView)view.findViewById(R.id.layoutSearchNeigborhood);
        cardCoverageMap = (CardView)view.findViewById(R.id.layoutCoverageMap);
        cardbardirectionsFormulary = (CardView)view.findViewById(R.id.bardirectionsFormulary);
        botonMapaDeCobertura = (FloatingActionButton) view.findViewById(R.id.fabMapaCobertura);
        btnGoogleApi = (ImageButton)view.findViewById(R.id.btGooglePlace);
        spCities = (Spinner)view.findViewById(R.id.spCityDialogSearch);
        spNeighboorhoods = (Spinner)view.findViewById(R.id.spNeighborhoodDialogSearch);
        btnSearchNeigtborhood = (Button)view.findViewById(R.id.btSearchNeigtborhood);
        btnOpenSearch = (Button)view.findViewById(R.id.btOpenSearch);
        btnCloseDirection = (Button)view.findViewById(R.id.btCloseDirection);
        selectedItems = new HashMap<>();

        // Arguments are optional. Without them the screen simply starts from onMapReady's location
        // logic.
        Bundle mArgs = getArguments();
        if(mArgs!=null){
            directionArgument = mArgs.getString("direction",null);
            cityArgument =mArgs.getString("city",null);
            fromBundle = mArgs.getBoolean("fromBundle",false);
            placePoint = mArgs.getString("point",null);
            // The two search flags below come from the MapState singleton rather than from the
            // Bundle, so they reflect whatever another screen set last.
            isPlace = mArgs.getBoolean("isPlace");
            isSearchNeigthborhood = MapState.getInstance().isSearchNeigthborhood;
            isMapCoverage = MapState.getInstance().isMapCoverage;
            placeName = mArgs.getString("place",null);

            // A place result skips the address lookup, because onMapReady will parse the "point"
            // argument instead.
            if(!isPlace){
                if(directionArgument!=null && cityArgument!=null){
                    // This setText fires the TextWatcher, which sets isEditingAddress. The reset
                    // near the end of this method clears that again.
                    edtAddress.setText(directionArgument);
                }
                // Starts the server address lookup even if only one argument is present. Its
                // result reaches addMarker through findDirection, or through useGeocoder if the
                // request fails.
                formatAddress(directionArgument,cityArgument);
            }

            // In neighborhood mode the city list is requested at once and the search card is shown
            // open.
            if(isSearchNeigthborhood == true){
                findNeighboorhood();
                cardDialogSearch.setVisibility(View.VISIBLE);
            }

            if(isMapCoverage == true){
                cardCoverageMap.setVisibility(View.VISIBLE);
            }
        }

        // Clearing empties the address field and then either re-centers a marker on the stored
        // point at zoom 16 with a camera move, or, without a point, just animates to the device
        // location.
        btnClearMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                edtAddress.setText("");
                if(currentPoint!=null){
                    addMarker(currentPoint.getLat(),currentPoint.getLng(),16.0f,true);
                }else{
                    centerMapIncurrentLocation();
                }
            }
        });

        // Reads the address box and decides between three lookups: a single comma-free term goes
        // to useGeocoder(String) as a place within the country, two numeric parts are treated as
        // lat,lng and reverse-geocoded, and any other two-part text goes to formatAddress as
        // address and city.
        btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    if (edtAddress.getText().toString().equals("")) {
                        Toast.makeText(getActivity(), "Por favor ingrese una dirección", Toast.LENGTH_LONG).show();
                    } else {
                        // For example, "Calle 10, Centro" splits into ["Calle 10", " Centro"], and
                        // "4.6,-74.08" splits into ["4.6", "-74.08"].
                        String[] array = edtAddress.getText().toString().split(",");
                        if (array[0] == null) {
                            Toast.makeText(getActivity(), "Digite una direccion correcta", Toast.LENGTH_LONG).show();
                        } else {
                            boolean isGeocoder = false;

                            // Text without a comma yields a one-element array, which this branch
                            // sends to the country-wide geocoder. For example, "Medellin" goes to
                            // useGeocoder("Medellin").
                            if (!array[0].equals("") && array.length == 1) {
                                useGeocoder(array[0]);
                                isGeocoder = true;
                            }

                            if (!isGeocoder) {
                                // A one-element array whose only part is empty, or text made of
                                // nothing but commas, fails at the index access below. The outer
                                // catch then shows the invalid-address toast.
                                if (array[1] == null) {
                                    Toast.makeText(getActivity(), "Por favor ingrese la cuidad separada por (coma)", Toast.LENGTH_LONG).show();
                                } else {
                                    // Dots, spaces and minus signs are stripped before the digit
                                    // test, so " -74.08" becomes "7408" and passes, while "Calle
                                    // 10" does not. Double.parseDouble below then reads the
                                    // original part, which keeps its sign and decimal point.
                                    boolean flag = TextUtils.isDigitsOnly(array[0].replace(".", "").replace(" ", "").replace("-", ""));
                                    boolean flag1 = TextUtils.isDigitsOnly(array[1].replace("-", "").replace(".", "").replace(" ", ""));
                                    // Only when both parts pass are they read as latitude and
                                    // longitude. "4.6,-74.08" becomes useGeocoder(4.6, -74.08).
                                    if (flag && flag1) {
                                        double lat = Double.parseDouble(array[0]);
                                        double lng = Double.parseDouble(array[1]);
                                        useGeocoder(lat, lng);
                                    } else {
                                        // The city keeps any leading space from after the comma,
                                        // because neither part is trimmed before the call.
                                        formatAddress(array[0], array[1]);
                                    }
                                }
                            }
                        }

                    }
                }catch (Exception e){
                    // Any failure in the parsing above, whether a missing part or an unparsable
                    // number, ends here with a single generic toast.
                    Toast.makeText(getActivity(), "Por favor ingrese una dirección valida o punto valido", Toast.LENGTH_LONG).show();
                }
            }
        });

        btnStreetView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(),StreetViewGoogle.class);
                // The current point goes into the intent under "currentPoint" for the Street View
                // screen.
                intent.putExtra("currentPoint",currentPoint);
                startActivity(intent);
            }
        });

        botonMapaDeCobertura.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads the live camera, so this button needs the map to be ready. The zoom and
                // target are handed to MapaCobertura so that it opens on the same view.
                float zoom = mMap.getCameraPosition().zoom;
                LatLng centerPoint = mMap.getCameraPosition().target;
                Intent intent = new Intent(getContext(), MapaCobertura.class);
                intent.putExtra("zoom",zoom);
                intent.putExtra("position",centerPoint);
                startActivity(intent);
            }
        });

        btnSatelital.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // loadSitiMapa(true) adds the tile layer and then calls clearMap(true), which
                // wipes the whole map, tiles included, and redraws only the marker. Clearing
                // isSitiMapa first keeps later clearMap calls from bringing the tiles back.
                isSitiMapa = false;
                loadSitiMapa(true);
                mMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                /*Habilita vista cobertura si el switch esta activo*/
                if(MapState.getInstance().isMapCoverage){
                    // The clear above also removed any coverage polygons, so when coverage is on
                    // they are requested again around the camera target with the radius argument
                    // "3000".
                    printCoveragePolygons(String.valueOf(mMap.getCameraPosition().target.latitude),
                            String.valueOf(mMap.getCameraPosition().target.longitude),"3000");
                }


            }
        });

        btnvialMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same sequence as the satellite button: drop the tile layer and redraw the
                // marker, switch the map type, then reload coverage if it is active.
                isSitiMapa = false;
                loadSitiMapa(true);
                mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                if(MapState.getInstance().isMapCoverage){
                    printCoveragePolygons(String.valueOf(mMap.getCameraPosition().target.latitude),
                            String.valueOf(mMap.getCameraPosition().target.longitude),"3000");
                }
            }
        });


        // onMapReady is invoked later with the map; until then mMap is null.
        mapFragment.getMapAsync(this);

        btnGoogleApi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This only arms the flag. The places screen opens on the next text change in the
                // address field, through openPlacesSearch.
                isPressedButton = true;
            }
        });

        btnCloseNeigthBoorhoodDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                btnOpenSearch.setVisibility(View.VISIBLE);
                cardDialogSearch.setVisibility(View.GONE);
            }
        });

        // Uses the city and neighborhood currently shown in the two spinners.
        btnSearchNeigtborhood.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                printPoligonfromNeighboorhood();
            }
        });

        btnOpenSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cardDialogSearch.setVisibility(View.VISIBLE);
                btnOpenSearch.setVisibility(View.GONE);

            }
        });

        // Tapping the address box opens the directions form instead of editing the text in place.
        edtAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadFormulary();

            }
        });

        edtAddress.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Every change counts as editing, including text set from code by
                // findDirectionViaGeoinverse or cleanBarDirectionsBar.
                isEditingAddress = true;
                openPlacesSearch();
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }
        });

        btnCloseDirection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cardbardirectionsFormulary.setVisibility(View.GONE);
            }
        });

        btnSitiMapa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With false, the tile layer is added on top of the current map without clearing
                // it. Setting isSitiMapa keeps it present through later clearMap redraws.
                loadSitiMapa(false);
                isSitiMapa = true;
            }
        });

        // Created after the listeners are registered but before any can run, so the handlers find
        // a Point to update.
        currentPoint = new Point();
        // An empty holder with no polygon options, so clearMap skips drawing a neighborhood until
        // printPoligonfromNeighboorhood fills it.
        neighboorhoodPolygon = new MyPolygon();

        // Resets both flags after the setText in the argument handling may have set
        // isEditingAddress. The Google button must be pressed anew before an edit opens the places
        // screen.
        isPressedButton = false;
        isEditingAddress = false;
        if(MapState.getInstance().isMapCoverage){
            cardCoverageMap.setVisibility(View.VISIBLE);
        }
     return view;
    }


    /**
     * Stores the map, registers the long-press handler, places the initial marker from either the
     * place argument or the saved or device location, and registers the camera-idle handler that
     * reloads coverage.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {

        mMap = googleMap;

        // A long press re-enables camera-idle reloads, moves the marker to the pressed point
        // without moving the camera, requests coverage if it is active, and redraws the map.
        mMap.setOnMapLongClickListener(new GoogleMap.OnMapLongClickListener() {
            @Override
            public void onMapLongClick(LatLng latLng) {
                flagMarker = false;
                // Keeps the current camera zoom, and addMarker also saves that zoom as zoomLevel.
                addMarker(latLng.latitude,latLng.longitude,mMap.getCameraPosition().zoom,false);

                /*Agrega y limpia mapa si el switch esta activo*/
                if(MapState.getInstance().isMapCoverage) {
                    printCoveragePolygons(String.valueOf(mMap.getCameraPosition().target.latitude),
                            String.valueOf(mMap.getCameraPosition().target.longitude), "3000");
                }
                // Runs after the coverage request has been sent. Its polygons are added only in
                // the response callback, so they are drawn onto the map that this clear leaves
                // behind; the clear itself removes the marker that addMarker just drew and redraws
                // it from currentPoint.
                clearMap(false);
                // clearMap(false) has already re-added the tiles when isSitiMapa is set, so this
                // adds a second tile overlay over the same area.
                if(isSitiMapa){
                    loadSitiMapa(false);
                }

            }
        });

        if(isPlace){
            // Parses the text form of a LatLng. For example, "lat/lng: (4.6,-74.08)" becomes
            // "4.6,-74.08" and then ["4.6", "-74.08"].
            String coordinates[] = placePoint.replace("lat/lng: (","").replace(")","").split(",");
            try {
                Location location = new Location("");
                double lat = Double.parseDouble(coordinates[0]);
                double lng = Double.parseDouble(coordinates[1]);
                location.setLatitude(lat);
                location.setLongitude(lng);
                // Starts the server reverse lookup, which fills the address box with an address
                // and city when the reply holds both.
                findDirectionViaGeoinverse(location);
                SharedPreferences preferences = getContext().getSharedPreferences("configuracion", Context.MODE_PRIVATE);
                // The marker is placed at the last saved zoom, or at zoom 16 before any was saved.
                // If a value cannot be parsed, the catch shows the communication-error toast,
                // though the reverse-geocode request has already been sent.
                addMarker(lat, lng, Float.parseFloat(preferences.getString("zoomLevel","16")),true);
            }catch (Exception e){
                Toast.makeText(getActivity(),"Se ha presentado un error de comunicación, por favor intente más tarde",Toast.LENGTH_LONG).show();
            }
        }else{
            SharedPreferences preferences = getContext().getSharedPreferences("configuracion",Context.MODE_PRIVATE);
            // With "isRemember" set, the saved marker and zoom are restored when all three values
            // exist. Otherwise the device's last location is used at zoom 16.
            if(preferences.getBoolean("isRemember",false) == true){
                currentLocation(true);
            }else{
                currentLocation(false);
            }
        }

        /*Al detener la camara recarga la cobertura si el centro se desplazo o cambio el zoom*/
       mMap.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener(){
            @Override
            public void onCameraIdle() {
                // Reloading is skipped while an info window or its coverage dialog is in use, so
                // that the tap-and-read flow is not interrupted by a map clear.
                if(!flagMarker){
                    Haversine haversine = new Haversine();
                    // The visible region's center is compared with MapCenter, the center recorded
                    // by the last addMarker or printCoveragePolygons.
                    LatLng centerPoint = mMap.getProjection().getVisibleRegion().latLngBounds.getCenter();
                    if(MapState.getInstance().isMapCoverage) {
                        // A move of more than 20000.0, as computed by distanciaEntrePuntos, clears
                        // the map and requests coverage around the new target with the larger
                        // radius argument "4000". printCoveragePolygons then records the new
                        // MapCenter.
                        if (haversine.distanciaEntrePuntos(MapCenter, centerPoint) > 20000.0) {
                            clearMap(false);
                            printCoveragePolygons(String.valueOf(mMap.getCameraPosition().target.latitude),
                                    String.valueOf(mMap.getCameraPosition().target.longitude), "4000");
                        } else {
                            SharedPreferences preferences = getContext().getSharedPreferences("configuracion", Context.MODE_PRIVATE);
                            // A short move reloads only if the zoom differs from the saved
                            // zoomLevel. clearMap saves the current zoom, so zooming from 16 to 15
                            // reloads once, and a later small pan at 15 does not reload again.
                            if (Float.parseFloat(preferences.getString("zoomLevel", "16")) != mMap.getCameraPosition().zoom) {
                                clearMap(false);
                                printCoveragePolygons(String.valueOf(mMap.getCameraPosition().target.latitude),
                                        String.valueOf(mMap.getCameraPosition().target.longitude), "4000");
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Wipes every map object and then rebuilds the persistent layers: the neighborhood polygon in
     * search mode, the tile layer according to isSitiMapa, and the marker at currentPoint,
     * followed by the saved position and the info-window handlers. Pass true to skip the tile
     * step. loadSitiMapa(true) calls back here with true, which stops the two methods from calling
     * each other endlessly.
     */
    private void clearMap(boolean isSitiMapaClear){
        try {
            mMap.clear();
            // The neighborhood polygon is redrawn from the stored options with the same colors and
            // z-index as when it was first drawn, which keeps it above the coverage polygons at
            // 10000.
            if (MapState.getInstance().isSearchNeigthborhood) {
                if (neighboorhoodPolygon.getPolygonOptions() != null) {
                    Polygon polygon = mMap.addPolygon(neighboorhoodPolygon.getPolygonOptions());
                    polygon.setFillColor(Color.parseColor("#99BEC9FA"));
                    polygon.setStrokeColor(Color.parseColor("#9965BBF8"));
                    polygon.setZIndex(10001f);
                }
            }
            if (!isSitiMapaClear) {
                // With isSitiMapa false this calls loadSitiMapa(true), which in turn runs
                // clearMap(true): the map is cleared once more and the neighborhood polygon and
                // marker are redrawn without tiles.
                if (isSitiMapa) {
                    loadSitiMapa(false);
                } else {
                    loadSitiMapa(true);
                }

            }

            // Fetched once here and captured by the click handlers below, which copy coordinates
            // to it.
            final ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
            // The snippet holds HTML that getInfoContents renders. Its Cx line shows the latitude
            // and its Cy line the longitude.
            mMap.addMarker(new MarkerOptions().position(new LatLng(currentPoint.getLat(), currentPoint.getLng())).title("Información:").snippet("<strong>Cx: </strong>" + currentPoint.getLat() + "<br><strong>Cy: </strong>" + currentPoint.getLng()).
                    icon(BitmapDescriptorFactory.fromResource(R.drawable.blue_marker)));
            // Saving the camera's current zoom here is what lets the camera-idle check tell
            // whether the zoom has changed since the last redraw.
            SharedPreferences.Editor editor = getActivity().getSharedPreferences("configuracion", Context.MODE_PRIVATE).edit();
            editor.putString("lng", String.valueOf(currentPoint.getLng()));
            editor.putString("lat", String.valueOf(currentPoint.getLat()));
            editor.putString("zoomLevel", String.valueOf(mMap.getCameraPosition().zoom));
            editor.putBoolean("coverageActive", MapState.getInstance().isMapCoverage);
            editor.apply();
            mMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
                @Nullable
                @Override
                public View getInfoContents(Marker marker) {
                    // flagMarker is set as soon as a window is built. Markers without a snippet,
                    // such as the text labels, get an empty layout.
                    LinearLayout linearLayout = new LinearLayout(getActivity());
                    flagMarker = true;
                    if (marker.getSnippet() != null) {
                        linearLayout.setOrientation(LinearLayout.VERTICAL);

                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.WRAP_CONTENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT);
                        params.gravity = Gravity.CENTER;
                        params.setMargins(10, 10, 10, 10);

                        TextView titleWindow = new TextView(getActivity());
                        titleWindow.setTextColor(Color.BLACK);
                        titleWindow.setGravity(Gravity.CENTER);
                        titleWindow.setTypeface(null, Typeface.BOLD);
                        titleWindow.setText(marker.getTitle());

                        TextView contentWindows = new TextView(getActivity());
                        // The snippet's strong and br tags become bold text and line breaks
                        // through Html.fromHtml.
                        Spanned content = Html.fromHtml(marker.getSnippet());
                        contentWindows.setTextColor(Color.GRAY);
                        contentWindows.setTextSize(15);
                        contentWindows.setPadding(16, 16, 16, 16);
                        contentWindows.setText(content, TextView.BufferType.SPANNABLE);
                        contentWindows.setLayoutParams(params);

                        // Clicks inside an info window reach only the window as a whole, which is
                        // handled by the info-window click listener below, so this button serves
                        // as a visual cue.
                        Button btnSendInfo = new Button(getActivity());
                        LinearLayout.LayoutParams paramsButton = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.WRAP_CONTENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT);

                        paramsButton.gravity = Gravity.CENTER;
                        btnSendInfo.setLayoutParams(paramsButton);
                        btnSendInfo.setText("Enviar");
                        btnSendInfo.setTextColor(Color.WHITE);
                        btnSendInfo.setBackground(getActivity().getDrawable(R.drawable.corner_buttons));

                        linearLayout.addView(titleWindow);
                        linearLayout.addView(contentWindows);
                        linearLayout.addView(btnSendInfo);
                    }


                    return linearLayout;
                }

                @Nullable
                @Override
                public View getInfoWindow(Marker marker) {
                    return null;
                }
            });
            // The text-label markers from addText have no title. Returning true consumes their
            // clicks, so no info window opens and the camera does not move. Returning false for
            // titled markers keeps the map's default tap behavior.
            mMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                @Override
                public boolean onMarkerClick(Marker marker) {
                    if (marker.getTitle() == null) {
                        return true;
                    } else {
                        return false;
                    }
                }
            });
            // Tapping the info window copies "lat,lng" to the clipboard and asks the coverage
            // service about the marker's point, then shows the answer in a dialog.
            mMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
                @Override
                public void onInfoWindowClick(Marker marker) {
                    final Double markerLat = marker.getPosition().latitude;
                    final Double markerLng = marker.getPosition().longitude;
                    ClipData clip = ClipData.newPlainText("coordinates", markerLat + "," + markerLng);
                    clipboard.setPrimaryClip(clip);
                    Toast.makeText(getActivity(), "Coordenadas copiadas al portapeles", Toast.LENGTH_LONG).show();
                    // The @lng and @lat placeholders are replaced by the marker's longitude and
                    // latitude; each placeholder occurs once, so the order of replacement does not
                    // matter.
                    String url = "https://coverage-services.example/api/geo/@lng/lng/@lat/lat/cobertura";
                    url = url.replace("@lat", String.valueOf(markerLat));
                    url = url.replace("@lng", String.valueOf(markerLng));
                    Log.i("URL", url);
                    HashMap headers = new HashMap<String, String>();
                    headers.put("Content-type", "application/json");
                    // The bearer token comes from the UserApp singleton at the moment of the tap.
                    headers.put("Authorization", "Bearer " + UserApp.getInstance().token);
                    Connection con = new Connection();
                    con.GeneralServiceCall(getActivity(), Request.Method.GET, url, null, headers, new ServiceCallBack() {
                        @Override
                        public void onSuccess(String response) {
                            try {
                                // Expects responseData.geo to be an array of at least eight
                                // strings, taken in order as the constructor arguments. A shorter
                                // array throws JSONException, which is printed, and no dialog
                                // appears.
                                JSONObject jsonObject = new JSONObject(response);
                                jsonObject = jsonObject.getJSONObject("responseData");
                                JSONArray jsonArray = jsonObject.getJSONArray("geo");
                                Log.i("RESPUESTA", jsonArray.toString());
                                GeoDataCobertura geo = new GeoDataCobertura(
                                        jsonArray.getString(0), jsonArray.getString(1),
                                        jsonArray.getString(2), jsonArray.getString(3),
                                        jsonArray.getString(4), jsonArray.getString(5),
                                        jsonArray.getString(6), jsonArray.getString(7));

                                // Inflated fresh for each reply, so each dialog has its own fields
                                // and copy buttons.
                                View view = getLayoutInflater().inflate(R.layout.alert_dialog_layout, null);

                                final TextView campoCobertura = (TextView) view.findViewById(R.id.campo_Cobertura);
                                final TextView campoCapacidad = (TextView) view.findViewById(R.id.campo_Capacidad);
                                final TextView campoVenta = (TextView) view.findViewById(R.id.campo_Venta);
                                final TextView campoEstrato = (TextView) view.findViewById(R.id.campo_Estrato);
                                final TextView campoPlanes = (TextView) view.findViewById(R.id.campo_Planes);
                                final TextView campoPci = (TextView) view.findViewById(R.id.campo_Pci);
                                final TextView campoCupos = (TextView) view.findViewById(R.id.campo_Cupos);

                                // The copy buttons capture the marker coordinates from the tap. X
                                // copies the latitude and Y copies the longitude, matching the
                                // snippet's Cx and Cy labels.
                                Button btnCopyY = (Button) view.findViewById(R.id.btCopyCY);
                                Button btnCopyX = (Button) view.findViewById(R.id.btCopyCX);

                                btnCopyX.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        ClipData clip = ClipData.newPlainText("cx", String.valueOf(markerLat));
                                        clipboard.setPrimaryClip(clip);
                                        Toast.makeText(getActivity(), "Coordenada X copia al portapapeles", Toast.LENGTH_LONG).show();
                                    }
                                });

                                btnCopyY.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        ClipData clip = ClipData.newPlainText("cy", String.valueOf(markerLng));
                                        clipboard.setPrimaryClip(clip);
                                        Toast.makeText(getActivity(), "Coordenada Y copia al portapapeles", Toast.LENGTH_LONG).show();
                                    }
                                });

                                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                                builder.setTitle("Información del Punto");
                                builder.setView(view);
                                // The dialog cannot be dismissed by tapping outside it. "Aceptar"
                                // is its only way out; it clears flagMarker and lets camera-idle
                                // reloads run again.
                                builder.setCancelable(false);
                                builder.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        flagMarker = false;
                                    }
                                });
                                // The dialog is created before the fields are filled, which works
                                // because the fields belong to the inflated view that is already
                                // attached to the builder.
                                AlertDialog alertDialog = builder.create();
                                campoCobertura.setText(geo.getCodigo());
                                // Exactly "1" shows SI; any other value, such as "0" or "", shows
                                // NO.
                                if (geo.getCampo1().equals("1")) {
                                    campoCapacidad.setText("SI");
                                } else {
                                    campoCapacidad.setText("NO");
                                }
                                if (geo.getCampo2().equals("1")) {
                                    campoVenta.setText("SI");
                                } else {
                                    campoVenta.setText("No");
                                }
                                // Fields 3, 5, 6 and 7 are shown as returned.
                                campoEstrato.setText(geo.getCampo3());
                                campoPlanes.setText(geo.getCampo5());
                                campoPci.setText(geo.getCampo6());
                                campoCupos.setText(geo.getCampo7());

                                alertDialog.show();
                            } catch (JSONException ex) {
                                ex.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(VolleyError error) {
                            flagMarker = false;
                            Toast.makeText(getActivity(), "Información no disponible actualmente", Toast.LENGTH_LONG).show();
                        }
                    });
                }
            });
        }catch (Exception e){
            Log.e("error","Se ha presentado un error metodo: ClearMap");
        }



    }

    /**
     * Replaces everything on the map with one marker at (lat, lng), records it in currentPoint and
     * in the saved preferences with the given zoom, and moves the camera there only if
     * isMoveCamera is true. It also installs its own info-window and marker-click handlers.
     * Coverage polygons and the tile layer are not redrawn here.
     */
    private void addMarker(double lat,double lng,float zoom,boolean isMoveCamera){
        mMap.clear();
        LatLng latLng = new LatLng(lat, lng);
        // Sampled before any camera move, so after a far jump with isMoveCamera the next
        // camera-idle sees a large distance from this old center and reloads coverage.
        MapCenter = mMap.getProjection().getVisibleRegion().latLngBounds.getCenter();
        final ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        mMap.addMarker(new MarkerOptions().position(latLng).title("Información:").snippet("<strong>Cx: </strong>"+lat+"<br><strong>Cy: </strong>"+lng).
                icon(BitmapDescriptorFactory.fromResource(R.drawable.blue_marker)));
        currentPoint.setLat(lat);
        currentPoint.setLng(lng);
        SharedPreferences.Editor editor = getActivity().getSharedPreferences("configuracion",Context.MODE_PRIVATE).edit();
        editor.putString("lng",String.valueOf(lng));
        editor.putString("lat",String.valueOf(lat));
        // Saves the zoom argument rather than the camera zoom. When the camera does not move, as
        // on a long press, the caller passes the current zoom, so the two match.
        editor.putString("zoomLevel", String.valueOf(zoom));
        editor.putBoolean("coverageActive",MapState.getInstance().isMapCoverage);
        editor.apply();
        // The move is immediate, not animated, so the camera already sits on the marker when this
        // method returns.
        if(isMoveCamera){
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, zoom));
        }

        // Same rule as in clearMap: untitled label markers swallow their taps.
        mMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                if(marker.getTitle()==null){
                    return true;
                }else{
                    return false;
                }
            }
        });
        mMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
            @Nullable
            @Override
            public View getInfoContents(Marker marker) {
                // Building the info window counts as opening it. From here on, camera-idle reloads
                // are held until the dialog's "Aceptar", a failed request or a long press resets
                // flagMarker.
                flagMarker = true;
                LinearLayout linearLayout = new LinearLayout(getActivity());
                linearLayout.setOrientation(LinearLayout.VERTICAL);

                LinearLayout.LayoutParams params =new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                params.gravity = Gravity.CENTER;
                params.setMargins(10,10,10,10);

                TextView titleWindow = new TextView(getActivity());
                titleWindow.setTextColor(Color.BLACK);
                titleWindow.setGravity(Gravity.CENTER);
                titleWindow.setTypeface(null, Typeface.BOLD);
                titleWindow.setText(marker.getTitle());

                TextView contentWindows = new TextView(getActivity());
                // Every marker this window is built for has a snippet here, since the label
                // markers never open one.
                Spanned content = Html.fromHtml(marker.getSnippet());
                contentWindows.setTextColor(Color.GRAY);
                contentWindows.setTextSize(15);
                contentWindows.setPadding(16,16,16,16);
                contentWindows.setText(content, TextView.BufferType.SPANNABLE);
                contentWindows.setLayoutParams(params);

                Button btnSendInfo = new Button(getActivity());
                LinearLayout.LayoutParams paramsButton =new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);

                paramsButton.gravity=Gravity.CENTER;
                btnSendInfo.setLayoutParams(paramsButton);
                btnSendInfo.setText("Enviar");
                btnSendInfo.setTextColor(Color.WHITE);
                btnSendInfo.setBackground(getActivity().getDrawable(R.drawable.corner_buttons));

                linearLayout.addView(titleWindow);
                linearLayout.addView(contentWindows);
                linearLayout.addView(btnSendInfo);


                return linearLayout;
            }

            @Nullable
            @Override
            public View getInfoWindow(Marker marker) {
                return null;
            }
        });
        // Same flow as clearMap's handler: copy the coordinates, query coverage for the point,
        // then show the dialog.
        mMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick(Marker marker) {
                final Double markerLat = marker.getPosition().latitude;
                final Double markerLng = marker.getPosition().longitude;
                ClipData clip = ClipData.newPlainText("coordinates", markerLat + "," + markerLng);
                clipboard.setPrimaryClip(clip);
                Toast.makeText(getActivity(), "Coordenadas copiadas al portapeles", Toast.LENGTH_LONG).show();
                String url = "https://coverage-services.example/api/geo/@lng/lng/@lat/lat/cobertura";
                url = url.replace("@lat",String.valueOf(markerLat));
                url =url.replace("@lng", String.valueOf(markerLng));
                Log.i("URL",url);
                HashMap headers = new HashMap<String,String>();
                headers.put("Content-type","application/json");
                headers.put("Authorization", "Bearer "+UserApp.getInstance().token);
                Connection con = new Connection();
                con.GeneralServiceCall(getActivity(), Request.Method.GET, url, null, headers, new ServiceCallBack() {
                    @Override
                    public void onSuccess(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            jsonObject = jsonObject.getJSONObject("responseData");
                            JSONArray jsonArray = jsonObject.getJSONArray("geo");
                            Log.i("RESPUESTA",jsonArray.toString());
                            // Parsed the same way as in clearMap: eight strings from
                            // responseData.geo, in order.
                            GeoDataCobertura geo = new GeoDataCobertura(
                                    jsonArray.getString(0),jsonArray.getString(1),
                                    jsonArray.getString(2),jsonArray.getString(3),
                                    jsonArray.getString(4),jsonArray.getString(5),
                                    jsonArray.getString(6),jsonArray.getString(7));

                            View view = getLayoutInflater().inflate(R.layout.alert_dialog_layout,null);

                            final TextView  campoCobertura = (TextView)view.findViewById(R.id.campo_Cobertura);
                            final TextView  campoCapacidad = (TextView)view.findViewById(R.id.campo_Capacidad);
                            final TextView  campoVenta = (TextView)view.findViewById(R.id.campo_Venta);
                            final TextView  campoEstrato = (TextView)view.findViewById(R.id.campo_Estrato);
                            final TextView  campoPlanes = (TextView)view.findViewById(R.id.campo_Planes);
                            final TextView  campoPci = (TextView)view.findViewById(R.id.campo_Pci);
                            final TextView  campoCupos = (TextView)view.findViewById(R.id.campo_Cupos);

                            Button btnCopyY = (Button)view.findViewById(R.id.btCopyCY);
                            Button btnCopyX = (Button)view.findViewById(R.id.btCopyCX);

                            btnCopyX.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    ClipData clip = ClipData.newPlainText("cx",String.valueOf(markerLat));
                                    clipboard.setPrimaryClip(clip);
                                    Toast.makeText(getActivity(), "Coordenada X copia al portapapeles", Toast.LENGTH_LONG).show();
                                }
                            });

                            btnCopyY.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    ClipData clip = ClipData.newPlainText("cy",String.valueOf(markerLng));
                                    clipboard.setPrimaryClip(clip);
                                    Toast.makeText(getActivity(), "Coordenada Y copia al portapapeles", Toast.LENGTH_LONG).show();
                                }
                            });

                            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                            builder.setTitle("Información del Punto");
                            builder.setView(view);
                            // The dialog closes only through "Aceptar", which clears flagMarker
                            // and lets camera-idle reloads run again.
                            builder.setCancelable(false);
                            builder.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    flagMarker = false;
                                }
                            });
                            AlertDialog alertDialog = builder.create();
                            campoCobertura.setText(geo.getCodigo());
                            // Capacity and sale fields show SI only for the exact value "1".
                            if(geo.getCampo1().equals("1")){
                                campoCapacidad.setText("SI");
                            }else{
                                campoCapacidad.setText("NO");
                            }
                            if(geo.getCampo2().equals("1")){
                                campoVenta.setText("SI");
                            }else{
                                campoVenta.setText("No");
                            }
                            campoEstrato.setText(geo.getCampo3());
                            campoPlanes.setText(geo.getCampo5());
                            campoPci.setText(geo.getCampo6());
                            campoCupos.setText(geo.getCampo7());

                            alertDialog.show();
                        }catch (JSONException ex){
                            ex.printStackTrace();
                        }
                    }

                    // On failure this handler shows nothing and leaves flagMarker unchanged.
                    @Override
                    public void onFailure(VolleyError error) {

                    }
                });
            }
        });
    }

    /**
     * With isRemember true, a complete saved position is restored with its saved zoom. If any of
     * lat, lng or zoomLevel is missing, this falls back to the device location at zoom 16. Without
     * isRemember, the device location is always requested.
     */
    private void currentLocation(boolean isRemember){
        if(isRemember){
            SharedPreferences preferences = getActivity().getSharedPreferences("configuracion",Context.MODE_PRIVATE);
            // An empty string serves as the "not saved" value for each of the three keys, and one
            // missing key is enough to skip the saved position.
            if(preferences.getString("lat","").equals("")||preferences.getString("lng","").equals("")||preferences.getString("zoomLevel","").equals("")){
                locationProvider = LocationServices.getFusedLocationProviderClient(getActivity());
                // Only if both fine and coarse permission are denied is the toast shown; either
                // permission alone is enough to ask for the last location.
                if(ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                        ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION)!=PackageManager.PERMISSION_GRANTED){
                    Toast.makeText(getContext(),"Por favor acepte los permisos de Locacion",Toast.LENGTH_LONG).show();
                }else{
                    locationProvider.getLastLocation().addOnCompleteListener(new OnCompleteListener<Location>() {
                        @Override
                        public void onComplete(@NonNull Task<Location> task) {
                            // A completed task can still carry a null result when the device has
                            // no recent fix. In that case no marker is placed and the map stays
                            // where it is.
                            if(task.isComplete()) {
                                if (task.getResult() != null) {
                                    location = task.getResult();
                                    addMarker(location.getLatitude(), location.getLongitude(),16.0f,true);
                                }
                            }
                        }
                    });
                }
            }else{
                // The saved strings were written by String.valueOf in addMarker or clearMap, so
                // they parse back to the same numbers. For example, "4.6", "-74.08" and "16.0".
                addMarker(Double.parseDouble(preferences.getString("lat","")),Double.parseDouble(preferences.getString("lng","")),
                        Float.parseFloat(preferences.getString("zoomLevel","")),true);
            }
        }else{
            locationProvider = LocationServices.getFusedLocationProviderClient(getActivity());
            if(ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                    ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION)!=PackageManager.PERMISSION_GRANTED){
                Toast.makeText(getContext(),"Por favor acepte los permisos de Locacion",Toast.LENGTH_LONG).show();
            }else{
                locationProvider.getLastLocation().addOnCompleteListener(new OnCompleteListener<Location>() {
                    @Override
                    public void onComplete(@NonNull Task<Location> task) {
                        if(task.isComplete()) {
                            if (task.getResult() != null) {
                                location = task.getResult();
                                addMarker(location.getLatitude(), location.getLongitude(), 16.0f,true);
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Clears the map and animates to the device location at zoom 16 without adding a marker.
     * currentPoint and the saved preferences are left unchanged.
     */
    private void centerMapIncurrentLocation(){
        locationProvider = LocationServices.getFusedLocationProviderClient(getActivity());
        if(ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION)!=PackageManager.PERMISSION_GRANTED){
            Toast.makeText(getContext(),"Por favor acepte los permisos de Locacion",Toast.LENGTH_LONG).show();
        }else{
            locationProvider.getLastLocation().addOnCompleteListener(new OnCompleteListener<Location>() {
                @Override
                public void onComplete(@NonNull Task<Location> task) {
                    if(task.isComplete()) {
                        if (task.getResult() != null) {
                            location = task.getResult();
                            LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
                            mMap.clear();
                            CameraUpdate center = CameraUpdateFactory.newLatLngZoom(latLng,16.0f);
                            mMap.animateCamera(center);
                        }
                    }
                }
            });
        }
    }

    private void putMarkerIncurrentLocation()
    {
        // Unlike centerMapIncurrentLocation, this also places the marker, saves the position and
        // starts the address lookup for the point.
        locationProvider = LocationServices.getFusedLocationProviderClient(getActivity());
        if(ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION)!=PackageManager.PERMISSION_GRANTED){
            Toast.makeText(getContext(),"Por favor acepte los permisos de Locacion",Toast.LENGTH_LONG).show();
        }else{
            locationProvider.getLastLocation().addOnCompleteListener(new OnCompleteListener<Location>() {
                @Override
                public void onComplete(@NonNull Task<Location> task) {
                    if(task.isComplete()) {
                        if (task.getResult() != null) {
                            location = task.getResult();
                            LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
                            mMap.clear();
                            // The camera animates toward zoom 18, and addMarker moves it there at
                            // once and saves zoom 18.
                            CameraUpdate center = CameraUpdateFactory.newLatLngZoom(latLng,18.0f);
                            mMap.animateCamera(center);
                            addMarker(location.getLatitude(),location.getLongitude(),18.0f,true);
                            // The reverse lookup fills the address box when the service returns
                            // both an address and a city.
                            findDirectionViaGeoinverse(location);
                        }
                    }
                }
            });
        }
    }

    /**
     * This works on the map fragment stored in MapState by HomeActivity, the address form or
     * loadFormulary. Any exception is logged and swallowed.
     */
    public static void launchSelectors(){
        // Works through the fragment instance that was stored in MapState.mapsActivity, since a
        // static method has no fragment of its own.
        try {
            // Neighborhood mode reloads the city list and reopens the search card.
            if (MapState.getInstance().isSearchNeigthborhood) {
                MapState.getInstance().mapsActivity.findNeighboorhood();
                MapState.getInstance().mapsActivity.cardDialogSearch.setVisibility(View.VISIBLE);
            }
            if(MapState.getInstance().isMapCoverage){
                // Coverage mode requests polygons around the stored fragment's camera target with
                // the radius argument "3000" and shows the coverage legend card.
                MapState.getInstance().mapsActivity.printCoveragePolygons(String.valueOf(MapState.getInstance().mapsActivity.mMap.getCameraPosition().target.latitude),
                        String.valueOf(MapState.getInstance().mapsActivity.mMap.getCameraPosition().target.longitude),"3000");
                MapState.getInstance().mapsActivity.cardCoverageMap.setVisibility(View.VISIBLE);
            }else{
                // With coverage off, the map is redrawn from the marker and layers only, which
                // removes any coverage polygons still on it.
                MapState.getInstance().isMapCoverage = false;
                MapState.getInstance().mapsActivity.clearMap(false);
            }
            // Normal view redraws the map and then moves the marker to the device location at zoom
            // 18.
            if(MapState.getInstance().isNormalView){
                MapState.getInstance().mapsActivity.clearMap(false);
                MapState.getInstance().mapsActivity.putMarkerIncurrentLocation();
            }
        }catch (Exception e){
            Log.e("Error","Se ha presentado el error que bloquea la app");
        }
            }
    /**
     * Reverse-geocodes (lat, lng) with the platform Geocoder on the calling thread, asking for up
     * to 5 results, and moves the marker to the first result's own coordinates at the current
     * zoom. An empty result list does nothing, and an IOException is only printed.
     */
    public void useGeocoder(double lat,double lng){
        Geocoder geocoder = new Geocoder(getActivity());
        List<Address> addresses;
        try {
            addresses = geocoder.getFromLocation(lat,lng, 5);
            // The first result's coordinates may differ slightly from the typed ones; the toast
            // tells the user the position is approximate.
            if (addresses.size() > 0) {
                double latitude= addresses.get(0).getLatitude();
                double longitude= addresses.get(0).getLongitude();
                addMarker(latitude, longitude, mMap.getCameraPosition().zoom, true);
                Toast.makeText(getActivity(),"Dirección aproximada por google",Toast.LENGTH_LONG).show();
            }
        } catch (IOException ioException) {
            ioException.printStackTrace();
        }
    }

    /**
     * Forward-geocodes "address,city" on the calling thread and places the marker at the first
     * result with the current zoom. formatAddress calls it when the server lookup fails.
     */
    public void useGeocoder(String address,String city){
        // The progress dialog is shown before the blocking Geocoder call and dismissed after it,
        // whether or not a result or an IOException came back.
        ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage("Buscando Dirección");
        progressDialog.show();
        Geocoder geocoder = new Geocoder(getActivity());
        List<Address> addresses;
        try {
            // For example, ("Calle 10", " Centro") is sent as "Calle 10, Centro", up to 5 results.
            addresses = geocoder.getFromLocationName(address+","+city, 5);
            if (addresses.size() > 0) {
                double latitude= addresses.get(0).getLatitude();
                double longitude= addresses.get(0).getLongitude();
                addMarker(latitude, longitude, mMap.getCameraPosition().zoom, true);
                Toast.makeText(getActivity(),"Dirección aproximada por google",Toast.LENGTH_LONG).show();
            }
        } catch (IOException ioException) {
            ioException.printStackTrace();
        }
        progressDialog.dismiss();
    }

    /**
     * Geocodes a single place name within the country. It uses the first of up to 5 results whose
     * country code is "CO", and it shows a toast only when the result list is empty.
     */
    public void useGeocoder(String city){
        ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage("Buscando Dirección");
        progressDialog.show();
        Geocoder geocoder = new Geocoder(getActivity());
        List<Address> addresses;
        try {
            // For example, "Medellin" is sent as "Medellin, Colombia".
            addresses = geocoder.getFromLocationName(city+", Colombia", 5);
            if (addresses.size() > 0) {
                for(int i=0;i<addresses.size();i++) {
                    // Results from other countries are skipped. If none of the results has the
                    // code "CO", the loop ends without a marker or a message.
                    if ("CO".equals(addresses.get(i).getCountryCode())) {
                        double latitude = addresses.get(i).getLatitude();
                        double longitude = addresses.get(i).getLongitude();
                        addMarker(latitude, longitude, mMap.getCameraPosition().zoom, true);
                        Toast.makeText(getActivity(), "Dirección aproximada por google", Toast.LENGTH_LONG).show();
                        break;
                    }

                }
            }else{
                Toast.makeText(getActivity(),"El lugar indicado no se encuentra en el pais",Toast.LENGTH_LONG).show();
            }
        } catch (IOException ioException) {
            ioException.printStackTrace();
        }
        progressDialog.dismiss();
    }

    /**
     * Sends the city and address to the geocoder service and places the marker from the
     * coordinates it returns, at the saved zoom, or at 16 if none is saved. formatAddress calls
     * this with the server-normalized city and address.
     */
    public void findDirection(String city,String address){
        HashMap<String,String> parameters = new HashMap<>();
        parameters.put("city",city);
        parameters.put("address",address);

        HashMap<String,String> headers = new HashMap<>();
        headers.put("Content-type","application/json");
        headers.put("Authorization","Token YOUR_API_TOKEN");

        Connection connection = new Connection();
        String url = "https://geodata-api.example/api/geocoder/";
        connection.GeneralServiceCall(getActivity(), Request.Method.POST, url, parameters, headers, new ServiceCallBack() {
            @Override
            public void onSuccess(String response) {
                if(response!=null){
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // The "data" member is converted to text and parsed again as its own
                        // object, which holds the string fields "cx" and "cy".
                        JSONObject jsonObjectData = new JSONObject(jsonObject.get("data").toString());
                        GeocoderData geoCoderdata = new GeocoderData();
                        geocoderObj = new GeoCoder();
                        geocoderObj.setMessage(jsonObject.get("message").toString());
                        geocoderObj.setSuccess(jsonObject.getBoolean("success"));
                        geoCoderdata.setCx(jsonObjectData.getString("cx"));
                        geoCoderdata.setCy(jsonObjectData.getString("cy"));
                        geocoderObj.setData(geoCoderdata);
                        // An empty cx or cy from the geocoder service is treated as "address not found".
                        if(geocoderObj.getData().getCx().equals("") || geocoderObj.getData().getCy().equals("")){
                            Toast.makeText(getActivity(), "La dirección indicada no existe, por favor ingresela de nuevo.", Toast.LENGTH_LONG).show();
                        }else{
                            SharedPreferences preferences = getContext().getSharedPreferences("configuracion",Context.MODE_PRIVATE);
                            // cy is used as the latitude and cx as the longitude. For example, cx
                            // "-74.08" and cy "4.6" put the marker at (4.6, -74.08).
                            addMarker(Double.parseDouble(geocoderObj.getData().getCy()),Double.parseDouble(geocoderObj.getData().getCx()),
                                    Float.parseFloat(preferences.getString("zoomLevel","16")),true);
                        }

                    }catch (Exception e){
                        Toast.makeText(getActivity(), "Se ha presentado un error al obtener direccion, por favor intente mas tarde", Toast.LENGTH_LONG).show();
                    }
                }
            }

            @Override
            public void onFailure(VolleyError error) {
                Toast.makeText(getActivity(), "Se ha presentado un error de comunicación, por favor intente mas tarde", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Posts the point's latitude and longitude to the reverse-geocoding service and, when the
     * reply has both an address and a city, writes them into the address box.
     */
    public void findDirectionViaGeoinverse(Location location){
        HashMap<String,String> parameters = new HashMap<>();
        parameters.put("latitude",String.valueOf(location.getLatitude()));
        parameters.put("longitude",String.valueOf(location.getLongitude()));

        HashMap<String,String> headers = new HashMap<>();
        headers.put("Content-type","application/json");
        headers.put("Authorization","Token YOUR_API_TOKEN");

        Connection connection = new Connection();
        String url = "https://geodata-api.example/api/geoinverso";
        connection.GeneralServiceCall(getActivity(), Request.Method.POST, url, parameters, headers, new ServiceCallBack() {
            @Override
            public void onSuccess(String response) {
                if(response!=null){
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        JSONObject jsonObjectData = new JSONObject(jsonObject.get("data").toString());
                        Log.i("dataLocation",jsonObjectData.toString());
                        GeoinverseData geoInverseData = new GeoinverseData();
                        // Missing fields fall back to "", so a partial reply leaves the box
                        // untouched instead of raising an error.
                        geoInverseData.setAddress(jsonObjectData.optString("address1",""));
                        geoInverseData.setCity(jsonObjectData.optString("city1",""));
                        geoInverseData.setComune(jsonObjectData.optString("comune1",""));
                        geoInverseData.setDepartment(jsonObjectData.optString("department1",""));
                        if(!geoInverseData.getAddress().equals("") && !geoInverseData.getCity().equals("")){
                            // For example, "Calle 10 # 5-20" and "Bogota" give "Calle 10 # 5-20 ,
                            // Bogota". This setText also passes through the TextWatcher and may
                            // open the places screen if the Google button was pressed.
                            edtAddress.setText(geoInverseData.getAddress()+ " , "+geoInverseData.getCity());
                        }

                    }catch (Exception e){
                        Toast.makeText(getActivity(), "Se ha presentado un error al obtener direccion en el punto marcado, por favor informe la novedad", Toast.LENGTH_LONG).show();
                    }
                }
            }

            @Override
            public void onFailure(VolleyError error) {
                Toast.makeText(getActivity(), "Se ha presentado un error de comunicación, por favor intente mas tarde", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * First step of address search. It posts the raw address and city to the assisted-address
     * service and passes the normalized city and the first geo entry to findDirection. If the
     * request fails, it falls back to the device Geocoder with the raw input.
     */
    public void formatAddress(String address, String city){
        try {
            HashMap<String, String> headers = new HashMap<>();
            JSONObject jsonParameters = new JSONObject();
            headers.put("Content-type", "application/json");
            headers.put("Authorization", "Bearer " + UserApp.getInstance().token);

            String url = "https://coverage-services.example/api/geo/asistido";
            try {
                // A JSONException while filling the body is only printed, and the request is still
                // sent with whatever fields were set.
                jsonParameters.put("city",city);
                jsonParameters.put("address",address);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Connection connection = new Connection();
            connection.GeneralServiceCall(getActivity(), Request.Method.POST, url, headers,jsonParameters, new ServiceCallBackObject() {
                @Override
                public void onSuccess(JSONObject jsonObject) {
                    if (jsonObject != null) {
                        try {
                            JSONObject responseJson = jsonObject.getJSONObject("responseData");
                            String cityAnswer = responseJson.getString("city");
                            JSONArray jsonArray = responseJson.getJSONArray("geo");
                            // Only the first element of responseData.geo is used as the normalized
                            // address.
                            String addressAnswer =jsonArray.get(0).toString();
                            findDirection(cityAnswer, addressAnswer);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(getActivity(), "Se ha presentado un error al obtener direccion, por favor intente mas tarde", Toast.LENGTH_LONG).show();
                        }
                    }
                }

                @Override
                public void onFailure(VolleyError error) {
                    Log.e("response", "Se ha presentado un error");
                    // address and city are the method's own parameters, captured by this callback,
                    // so the fallback sees the text the user typed.
                    useGeocoder(address,city);
                }
            });
        }catch (Exception e){
            Toast.makeText(getActivity(), "Se ha presentado un error, intentelo de nuevo si el problema persiste comuniquese con nbosotros", Toast.LENGTH_LONG).show();
        }
    }
    /*BARRIO*/
    /*Obtener listado de cuidades */

    public void findNeighboorhood(){
        // Fetches the city list into the city spinner and registers the selection listener that
        // fetches the chosen city's neighborhoods. The listener is registered right away, before
        // the city list arrives.
        try {
            Connection connection = new Connection();
            String url = "https://coverage-services.example/api/cities";
            connection.GeneralServiceCall(getActivity(), Request.Method.GET, url,new ServiceCallBack(){
                @Override
                public void onSuccess(String response) {
                    if(response!=null){
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            JSONObject jsonData = new JSONObject(jsonObject.getJSONObject("responseData").toString());
                            JSONArray jsonArray = jsonData.getJSONArray("results");
                            // The name list is rebuilt on each load, while citiesArrayList only
                            // grows. getCityCode returns the first match, so a repeated name still
                            // resolves to the same code.
                            cityNames.clear();
                            // A blank first entry means no city is chosen until the user picks
                            // one. Its selection finds no City, so no neighborhood request is
                            // sent.
                            cityNames.add("");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject dataCities = jsonArray.getJSONObject(i);
                                cityNames.add(dataCities.getString("ciudad"));
                                citiesArrayList.add(new City(dataCities.getString("ciudad"), dataCities.getString("codigo")));
                            }

                            ArrayAdapter<String> cityAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_dropdown_item, cityNames);
                            spCities.setAdapter(cityAdapter);
                            // Restores the last confirmed city. Setting the selection fires the
                            // item-selected listener, which reloads that city's neighborhoods and
                            // restores the neighborhood in turn.
                            if (selectedItems.get("city") != null) {
                                for (String cityName : cityNames) {
                                    if (cityName.equals(selectedItems.get("city"))) {
                                        spCities.setSelection(cityNames.indexOf(cityName));
                                    }
                                }
                            }
                        }catch (JSONException e){
                            Log.e("Error",e.getMessage());
                        }
                    }
                }

                @Override
                public void onFailure(VolleyError error) {
                    Log.e("Error","Error de comunicación con el servidor");
                    Toast.makeText(getActivity(),"Información no disponible actualmente",Toast.LENGTH_LONG).show();
                }
            });

            /*Obtener listado de barrios*/

            spCities.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                // Runs for every selection, including the first blank entry set by the adapter and
                // the restored one. It records the city name and, if the name maps to a City,
                // requests that city's neighborhoods.
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    String city = spCities.getItemAtPosition(spCities.getSelectedItemPosition()).toString();
                    directionData.put("cityName", city);

                    try {
                        City cityObject = getCityCode(city);
                        if(cityObject!=null) {
                            // The @code placeholder is replaced by the city code taken from the
                            // cities list.
                            String url2 = "https://coverage-services.example/api/city/@code/code/neighborhoods";
                            url2 = url2.replace("@code", cityObject.getCityCode());
                            Connection connection1 = new Connection();
                            connection1.GeneralServiceCall(getActivity(), Request.Method.GET, url2, new ServiceCallBack(){
                                @Override
                                public void onSuccess(String response) {
                                    try {
                                        JSONObject jsonObject = new JSONObject(response);
                                        JSONObject jsonData = new JSONObject(jsonObject.getJSONObject("responseData").toString());
                                        JSONArray jsonArray = jsonData.getJSONArray("results");
                                        // Both lists are rebuilt for each city, so a name is looked
                                        // up among the neighborhoods of the city chosen last.
                                        neighborhoodsNames = new ArrayList<>();
                                        // The object list keeps the reply order, while the name
                                        // list is sorted below. Lookups go by name, so the two
                                        // orders do not need to match.
                                        neighborhoodsArrayList = new ArrayList<>();
                                        neighborhoodsNames.add("");
                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            JSONObject dataNeighborhood = jsonArray.getJSONObject(i);
                                            neighborhoodsNames.add(dataNeighborhood.getString("nombre"));
                                            neighborhoodsArrayList.add(new Neighborhood(dataNeighborhood.getString("nombre"), dataNeighborhood.getString("codigo")));
                                        }
                                        // The blank entry stays first, because the empty string
                                        // sorts before any other string. For example, ["",
                                        // "Norte", "Centro"] becomes ["", "Centro", "Norte"].
                                        Collections.sort(neighborhoodsNames, new Comparator<String>() {
                                            @Override
                                            public int compare(String s1, String s2) {
                                                return s1.compareTo(s2);
                                            }
                                        });
                                        ArrayAdapter<String> neighboorhoodAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_dropdown_item, neighborhoodsNames);
                                        spNeighboorhoods.setAdapter(neighboorhoodAdapter);
                                        // Restores the last confirmed neighborhood if it appears
                                        // in the list just loaded.
                                        if (selectedItems.get("neighborhood") != null) {
                                            for (String neighborhoodName : neighborhoodsNames) {
                                                if (neighborhoodName.equals(selectedItems.get("neighborhood"))) {
                                                    spNeighboorhoods.setSelection(neighborhoodsNames.indexOf(neighborhoodName));
                                                }
                                            }
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onFailure(VolleyError error) {
                                    Log.e("Error", "Error de comunicación con el servidor");
                                    Toast.makeText(getActivity(), "Información no disponible actualmente", Toast.LENGTH_LONG).show();
                                }
                            });
                        }
                    }catch (Exception e){
                        Log.e("Error",e.getMessage());
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });

        }catch (Exception e){
            Log.e("Error",e.getMessage());
        }

    }

    /**
     * Checks both spinners, remembers the chosen names, resolves their codes, then fetches the
     * neighborhood boundary and draws it. The camera moves to the boundary's first vertex, and a
     * click listener is set that shows zone coverage at the polygon's center.
     */
    public void printPoligonfromNeighboorhood(){
        if(spCities==null){
            Toast.makeText(getActivity(),"Por favor seleccione una ciudad valida",Toast.LENGTH_LONG).show();
        }else if(spNeighboorhoods ==null){
            Toast.makeText(getActivity(),"Por favor seleccione un barrio valido",Toast.LENGTH_LONG).show();
        }else if(spNeighboorhoods.getItemAtPosition(spNeighboorhoods.getSelectedItemPosition())==null){
            Toast.makeText(getActivity(),"Por favor seleccione un barrio valido",Toast.LENGTH_LONG).show();
        }
        else if(spCities.getItemAtPosition(spCities.getSelectedItemPosition())==null){
            Toast.makeText(getActivity(),"Por favor seleccione una ciudad valida",Toast.LENGTH_LONG).show();
        }else{
            String city = spCities.getItemAtPosition(spCities.getSelectedItemPosition()).toString();
            String neighborhood = spNeighboorhoods.getItemAtPosition(spNeighboorhoods.getSelectedItemPosition()).toString();
            // Stored before the blank checks, so even a blank choice is remembered and restored on
            // the next load.
            selectedItems.put("city", city);
            selectedItems.put("neighborhood", neighborhood);
            // A blank city or neighborhood ends the search silently, with no toast.
            if (city.equals("")) {
                return;
            }
            City cityObject = getCityCode(city);
            String cityCode = cityObject.getCityCode();
            if (neighborhood.equals("")) {
                return;
            }
            // Looks only among the neighborhoods of the city that was loaded last.
            Neighborhood neighborhoodObj = getNeighborhoodCode(neighborhood);
            String neighborhoodCode = neighborhoodObj.getNeigborhoodCode();
            if (neighborhoodCode.equals("")) {
                return;
            }
            Log.i("CITY: ", cityCode);
            Log.i("NeighborhoodCode", neighborhoodCode);

            try {
                Connection connection = new Connection();
                // The city code and neighborhood code replace their two placeholders in the path.
                String url = "https://coverage-services.example/api/city/@codCity/code/neighborhood/@codeNeighborhood/code";
                url =url.replace("@codCity",cityCode);
                url =url.replace("@codeNeighborhood",neighborhoodCode);
                connection.GeneralServiceCall(getActivity(), Request.Method.GET, url, new ServiceCallBack() {
                    @Override
                    public void onSuccess(String response) {
                        if (response != null) {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                JSONObject jsonObjectData = new JSONObject(jsonObject.getJSONObject("responseData").toString());
                                JSONArray jsonArrayData = jsonObjectData.getJSONArray("results");
                                NeighborhoodGeo geo = new NeighborhoodGeo();
                                // Only the first result is read. Missing fields default to "-1".
                                geo.setEstado(jsonArrayData.getJSONObject(0).optString("estado", "-1"));
                                geo.setGeo(jsonArrayData.getJSONObject(0).optString("geo", "-1"));
                                geo.setResponsable(jsonArrayData.getJSONObject(0).optString("responsabl", "-1"));
                                Log.i("POLYGON", geo.getGeo());
                                // The geo text holds comma-separated "lng lat" pairs wrapped in
                                // parentheses. For example, "((-74.1 4.6,-74.2 4.7,-74.1 4.7))"
                                // splits into "((-74.1 4.6", "-74.2 4.7" and "-74.1 4.7))".
                                String[] Geopositions = geo.getGeo().split(","); //Se obtienen los pares de posiciones ejm: (9 8, 9,8)
                                // The first pair, with its parentheses stripped, gives lng -74.1
                                // and lat 4.6 in that example. Note that longitude comes first.
                                String[] centerPositions = Geopositions[0].split(" ");
                                Double lng = Double.valueOf(centerPositions[0].replace(")","").replace("(","")); // Se obtiene solo la longitud
                                Double lat = Double.valueOf(centerPositions[1].replace(")","").replace("(","")); // Se obtiene solo la Latitud
                                geo.setCenterPoint(new LatLng(lat,lng));
                                // The camera jumps to the first vertex at zoom 16 before the
                                // polygon is built.
                                mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(geo.getCenterPoint(), 16.0f));
                                PolygonOptions polygonOptions = new PolygonOptions();
                                ArrayList<LatLng> polygonPointsArray = new ArrayList<>();
                                // Each pair is parsed like the first one and added as (lat, lng).
                                // The same options object is stored in neighboorhoodPolygon, so
                                // clearMap can redraw this outline later.
                                for (int k = 0; k < Geopositions.length; k++) {
                                    String[] geoCoordinatesArray = Geopositions[k].split(" ");
                                    Double lng1 = Double.valueOf(geoCoordinatesArray[0].replace(")", "").replace("(", ""));
                                    Double lat1 = Double.valueOf(geoCoordinatesArray[1].replace(")", "").replace("(", ""));
                                    LatLng latLng = new LatLng(lat1, lng1);
                                    polygonOptions.add(latLng);
                                    neighboorhoodPolygon.setPolygonOptions(polygonOptions);
                                    polygonPointsArray.add(latLng);
                                }
                                // The bounds of all vertices give a center that differs from the
                                // first vertex. That center is the point sent to the zone service
                                // on click.
                                LatLngBounds.Builder builder = new LatLngBounds.Builder();
                                for (int i = 0; i < polygonPointsArray.size(); i++) {
                                    builder.include(polygonPointsArray.get(i));
                                }
                                LatLngBounds bounds = builder.build();
                                CenterOfPolygon = bounds.getCenter();
                                // A z-index of 10001 keeps the neighborhood above the coverage
                                // polygons at 10000 and far above the tile layer.
                                Polygon polygon = mMap.addPolygon(polygonOptions.fillColor(Color.parseColor("#99BEC9FA"))
                                        .strokeColor(Color.parseColor("#9965BBF8"))
                                        .zIndex(10001f));
                                polygon.setClickable(true);

                                // Only one polygon click listener exists per map, so each new
                                // search replaces it. The listener reads CenterOfPolygon when the
                                // click arrives, not when it was set.
                                mMap.setOnPolygonClickListener(new GoogleMap.OnPolygonClickListener() {
                                    @Override
                                    public void onPolygonClick(Polygon polygon) {
                                        Log.i("CENTRO",String.valueOf(CenterOfPolygon.latitude) +" "+String.valueOf(CenterOfPolygon.longitude));
                                        showResultCobertureZone(CenterOfPolygon);
                                    }
                                });


                            } catch (JSONException e) {
                                Log.e("Error", e.getMessage());
                            }
                        }
                    }

                    @Override
                    public void onFailure(VolleyError error) {
                        Log.e("Error", "Error de comunicación con el servidor");
                        Toast.makeText(getActivity(), "Información no disponible actualmente", Toast.LENGTH_LONG).show();
                    }

                });

            }catch (Exception e){
                Log.e("Error", e.getMessage());
            }
        }
    }

    /**
     * Linear search by exact name. It returns the first match, or null when no city has that name,
     * as for the blank entry.
     */
    private City getCityCode(String cityName){
        for(City city:citiesArrayList){
            if(city.getCityName().equals(cityName)){
                return city;
            }
        }
        return null;
    }

    /**
     * This returns the first neighborhood with exactly this name from the city loaded last, or
     * null.
     */
    private Neighborhood getNeighborhoodCode(String neighborhoodName){
        // Exact, case-sensitive comparison against the names that came from the same reply as the
        // spinner entries.
        for(Neighborhood neighborhood:neighborhoodsArrayList){
            if(neighborhood.getNeigborhoodName().equals(neighborhoodName)){
                return neighborhood;
            }
        }
        return null;
    }

    /**
     * Asks the zone service about the given point and shows the zone code, sale capacity,
     * technology, plans, pci and free slots in a dialog.
     */
    private void showResultCobertureZone(LatLng point){
            Double lat = point.latitude;
            Double lng = point.longitude;
            // The @lng and @lat placeholders each occur once and are filled with the point's
            // longitude and latitude.
            String url = "https://coverage-services.example/api/zones/geo/@lng/lng/@lat/lat";
            url = url.replace("@lat",String.valueOf(lat));
            url = url.replace("@lng",String.valueOf(lng));

            HashMap headers = new HashMap<String,String>();
            headers.put("Content-type","application/json");
            headers.put("Authorization", "Bearer "+UserApp.getInstance().token);
            Connection con = new Connection();
            con.GeneralServiceCall(getActivity(), Request.Method.GET, url, null, headers, new ServiceCallBack() {
                @Override
                public void onSuccess(String response) {
                    try {
                        // responseData is an array here, unlike the other services, and only its
                        // first element is read.
                        JSONArray jsonArray = new JSONObject(response).getJSONArray("responseData");
                        JSONObject jsonObject = jsonArray.getJSONObject(0);
                        Log.i("RESPUESTA",jsonObject.toString());
                        GeoDataCobertura geoData = new GeoDataCobertura();
                        // Missing fields show as "N/A". The JSON names are mapped onto the generic
                        // campo fields that the dialog reads below.
                        geoData.setCodigo(jsonObject.optString("zone_code","N/A"));
                        geoData.setCampo5(jsonObject.optString("available_plans","N/A"));
                        geoData.setCampo6(jsonObject.optString("pci","N/A"));
                        geoData.setCampo1(jsonObject.optString("sale_capacity","N/A"));
                        geoData.setCampo7(jsonObject.optString("space_available","N/A"));
                        geoData.setCampo2(jsonObject.optString("technology","N/A"));

                        View view = getLayoutInflater().inflate(R.layout.alert_dialog_layout_zonas,null);
                        final TextView  campoCobertura = (TextView)view.findViewById(R.id.campo_Cobertura);
                        final TextView  campoCapacidad = (TextView)view.findViewById(R.id.campo_Capacidad);
                        final TextView  campoTecnologia = (TextView)view.findViewById(R.id.campo_Tecnologia);
                        final TextView  campoPlanes = (TextView)view.findViewById(R.id.campo_Planes);
                        final TextView  campoPci = (TextView)view.findViewById(R.id.campo_Pci);
                        final TextView  campoCupos = (TextView)view.findViewById(R.id.campo_Cupos);

                        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                        builder.setTitle("Información del barrio");
                        builder.setView(view);
                        // Both buttons have empty handlers; the dialog's own button handling
                        // closes it, and neither changes flagMarker.
                        builder.setCancelable(false);
                        builder.setNegativeButton("Cancelar",new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {

                            }
                        });
                        builder.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                            }
                        });
                        AlertDialog alertDialog = builder.create();
                        campoCobertura.setText(geoData.getCodigo());
                        // Sale capacity shows SI only for exactly "1". A missing value, read as
                        // "N/A", shows NO.
                        if(geoData.getCampo1().equals("1")){
                            campoCapacidad.setText("SI");
                        }else{
                            campoCapacidad.setText("NO");
                        }
                        campoTecnologia.setText(geoData.getCampo2());
                        campoPlanes.setText(geoData.getCampo5());
                        campoPci.setText(geoData.getCampo6());
                        campoCupos.setText(geoData.getCampo7());

                        alertDialog.show();
                    }catch (JSONException ex){
                        ex.printStackTrace();
                    }


                }

                @Override
                public void onFailure(VolleyError error) {
                    Log.e("Error", "Error de comunicación con el servidor");
                    Toast.makeText(getActivity(), "Información no disponible actualmente", Toast.LENGTH_LONG).show();
                }
            });
    }


    /**
     * Shows the directions form card and loads a new mapa fragment into containerFormulary.
     */
    private void loadFormulary() {
        cardbardirectionsFormulary.setVisibility(View.VISIBLE);
        // Registers this fragment in MapState so that the form and the static launchSelectors can
        // reach it.
        MapState.getInstance().mapsActivity = this;
        mapa fragment = new mapa();
        if(fragment !=null){
            // Uses the activity's fragment manager, because containerFormulary is addressed
            // through the activity rather than through this fragment's children.
            getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.containerFormulary,fragment).commit();
        }
    }

    /*Abre la busqueda de lugares tras pulsar el boton de Google y editar la direccion*/
    public void openPlacesSearch(){
        // Both steps are required: the Google button press, then a text change. For example, press
        // the button and type "C", and the places screen opens once.
        if(isPressedButton &&isEditingAddress){
            // Both flags are cleared before the launch, so further typing does not open the places
            // screen again until the button is pressed once more.
            isPressedButton = false;
            isEditingAddress = false;
            startActivity(new Intent(getActivity(),PlacesGoogle.class));
        }
    }

    /**
     * Adds the custom 256-pixel tile layer below every other map layer. With isRelocate true, the
     * overlay is added and at once wiped together with everything else by clearMap(true), which
     * then redraws only the neighborhood polygon and the marker; this is how the tiles are turned
     * off.
     */
    public void loadSitiMapa(boolean isRelocate){
        TileProvider tileProvider = new UrlTileProvider(256, 256) {
            @Override
            public URL getTileUrl(int x, int y, int z) {
                // Tiles are addressed as z/x/y. For example, x 3, y 5, z 12 gives a path ending in
                // 12/3/5.png.
                String s = String.format("http://map-tiles.example/5726607939469312/%d/%d/%d.png", z, x, y);
                URL url = null;
                try {
                    url = new URL(s);
                } catch (MalformedURLException e) {
                    // Turns the checked exception into an unchecked error, because getTileUrl
                    // cannot throw MalformedURLException.
                    throw new AssertionError(e);
                }
                return url;
            }
        };
        if(isRelocate){
            // A z-index of -10000000 puts the tiles beneath the coverage and neighborhood
            // polygons, which use 10000 and 10001.
            tileOverlay = mMap.addTileOverlay(new TileOverlayOptions()
                    .tileProvider(tileProvider).zIndex(-10000000));
            clearMap(true);
        }else{
            // Without the clear, the overlay stays on the map next to whatever is already drawn.
            tileOverlay = mMap.addTileOverlay(new TileOverlayOptions()
                    .tileProvider(tileProvider).zIndex(-10000000));
        }



    }

    /**
     * Requests the coverage areas around (cy, cx) within the radious value and draws each returned
     * row as a filled polygon, colored by capacity and labeled with its code when zoomed in. cy is
     * the latitude and cx the longitude.
     */
    public void printCoveragePolygons(String cy,String cx,String radious){
        ArrayList<MyPolygon> myPolygonList = new ArrayList<>();
        // Recording the center here gives the camera-idle check its new reference point once this
        // reload has been requested.
        MapCenter = mMap.getProjection().getVisibleRegion().latLngBounds.getCenter();
        try {
            Connection connection = new Connection();
            // The @lng, @lat and @rat placeholders are replaced by cx, cy and radious. The radius
            // reaches the query as text, so callers pass strings such as "3000".
            String url = "https://mapdata-admin.example/api/v2/sql?q=SELECT%20*%2C%20ST_AsGeoJSON(the_geom)%2C%20ST_AsText(ST_Centroid(the_geom))%20FROM%20directv_production%20WHERE%20st_Distance(st_GeometryFromText(%27POINT(@lng%20@lat)%27%2C4326)%2Cthe_geom)*%20111180%20%3C%3D%20@rat%20&api_key=YOUR_CARTO_API_KEY";
            url =url.replace("@lng",cx);
            url =url.replace("@lat",cy);
            url =url.replace("@rat",radious);
            connection.GetCallJsonObject(getActivity(), Request.Method.GET, url,new HashMap<String, String>(),new HashMap<String, String>(),new JSONObject(), new ServiceCallBackObject() {
                @Override
                public void onSuccess(JSONObject jsonObject) {
                    try {
                        // Each row carries its own attributes, a GeoJSON geometry and a centroid
                        // text. A JSONException on any row stops the loop, but the polygons
                        // already drawn stay.
                        JSONArray jsonArray = jsonObject.getJSONArray("rows");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            MyPolygon myPolygon = new MyPolygon();
                            myPolygon.setCartodb_id(
                            String.valueOf(jsonArray.getJSONObject(i).getInt("cartodb_id")));
                            myPolygon.setCodigo(jsonArray.getJSONObject(i).getString("codigo"));
                            myPolygon.setCapacidad(jsonArray.getJSONObject(i).getInt("capacidad"));
                            myPolygon.setVelocidad(jsonArray.getJSONObject(i).getString("velocidad"));
                            myPolygon.setPci(jsonArray.getJSONObject(i).getString("pci"));
                            myPolygon.setCupos(jsonArray.getJSONObject(i).getString("cupos_disp"));
                            // Strips escaping and the MultiPolygon wrapper down to one ring of
                            // [lng,lat] pairs. For example,
                            // {"type":"MultiPolygon","coordinates":[[[[-74.1,4.6],[-74.2,4.7]]]]}
                            // becomes [[-74.1,4.6],[-74.2,4.7]].
                            String coordString = jsonArray.getJSONObject(i).getString("st_asgeojson")
                                    .replace("\\", "")
                                    .replace("{\"type\":\"MultiPolygon\",\"coordinates\":[[", "").replace("]]}", "");
                            JSONArray polygons = new JSONArray(coordString);
                            PolygonOptions options = new PolygonOptions();
                            // The centroid text "POINT(lng lat)" is reduced to "lng lat". For
                            // example, "POINT(-74.1 4.6)" gives "-74.1 4.6".
                            String centerCoordenates = jsonArray.getJSONObject(i).getString("st_astext")
                                    .replace("POINT(", "")
                                    .replace(")", "");
                            String[] centerPoints = centerCoordenates.split(" ");
                            // The second number is the latitude and the first the longitude, so
                            // that example gives the center (4.6, -74.1).
                            myPolygon.setCenter(new LatLng(Double.parseDouble(centerPoints[1]),Double.parseDouble(centerPoints[0])));
                            // Each pair is stored as [lng, lat], so index 1 becomes the LatLng
                            // latitude and index 0 its longitude.
                            for (int j = 0; j < polygons.length(); j++) {
                                options.add(new LatLng(
                                        polygons.getJSONArray(j).getDouble(1),
                                        polygons.getJSONArray(j).getDouble(0)
                                )
                                );
                            }

                            myPolygon.setPolygonOptions(options);
                            // A thin stroke and a capacity-based fill; the z-index of 10000 places
                            // these polygons under the neighborhood outline at 10001.
                            mMap.addPolygon(myPolygon.getPolygonOptions().strokeColor(0xDDFFFFFF)
                                    .strokeWidth(1.0f)
                                    .fillColor(getCapacityColor(myPolygon.getCapacidad()))
                                    .zIndex(10000f));

                            // Code labels appear only at zoom 14 or closer. The zoom is read when
                            // the response arrives, not when the request was sent.
                            if(mMap.getCameraPosition().zoom>=14f) {
                                Marker marker = addText(getActivity(), mMap, myPolygon.getCenter(), myPolygon.getCodigo(), 1, 12);
                                markersOnlyText.add(marker);
                            }
                        }
                    }catch (JSONException e){
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(VolleyError error) {
                    Log.e("Error", "Se ha presentado un error");
                }
            });
        }catch (Exception e){
            Toast.makeText(getActivity(),"Ocurrio un problema, si el problemas persiste por favor comuniquese con nosotros",Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Maps a capacity value to a fill color in three bands: below 50, from 50 to 99, and exactly
     * 100. For example, 75 falls in the middle band. Anything above 100 gets 0, which as an ARGB
     * color is fully transparent.
     */
    public int getCapacityColor(int capacity) {
        int color = 0;
        if (capacity<50){
            color =0x996DA689;
        }else if(capacity>=50&&capacity<100){
            color = 0x4DF0C900;
        }else if(capacity==100){
            color = 0x99FC6D6D;
        }else{
            color = 0;
        }
        return color;
    }
    /**
     * Renders text into a bitmap and adds it as an untitled marker centered on location with its
     * bottom edge on the point. It returns null without drawing when the context, map, location or
     * text is null or fontSizeSp is not positive.
     */
    public Marker addText(Context context, GoogleMap map, LatLng location, String text, int padding, int fontSizeSp) {
        if (context == null || map == null  || location == null || text == null || fontSizeSp <= 0) {
            return null;
        }

        TextView tv = new TextView(context);
        tv.setText(text);
        tv.setTextSize(fontSizeSp);

        Paint paintText = tv.getPaint();
        paintText.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
        Rect boundsText = new Rect();
        // The bounds are measured before the bitmap is created, so the bitmap is just large enough
        // for the text plus padding. For example, text 40 by 12 pixels with padding 1 gives a 42
        // by 14 bitmap.
        paintText.getTextBounds(text, 0, tv.length(), boundsText);
        paintText.setTextAlign(Paint.Align.CENTER);

        Bitmap.Config conf = Bitmap.Config.ARGB_8888;
        Bitmap bmpText = Bitmap.createBitmap(boundsText.width() + 2 * padding, boundsText.height() + 2 * padding, conf);

        Canvas canvasText = new Canvas(bmpText);
        int azul =Color.parseColor("#0D4986");
        paintText.setColor(azul);
        // With center alignment, x is the middle of the canvas. Raising the baseline by
        // boundsText.bottom keeps descenders inside the bitmap.
        canvasText.drawText(text, canvasText.getWidth() / 2, canvasText.getHeight() - padding - boundsText.bottom, paintText);

        // The marker has no title, so the marker-click listeners swallow taps on it and no info
        // window opens.
        return map.addMarker(new MarkerOptions().position(location).icon(BitmapDescriptorFactory.fromBitmap(bmpText)).anchor(0.5f, 1));
    }

    /**
     * Empties the address box. The change passes through the TextWatcher, so it can open the
     * places screen if the Google button was pressed before.
     */
    public void cleanBarDirectionsBar(){

        edtAddress.getText().clear();

    }
}
