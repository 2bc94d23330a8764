/*
 * Builds a street address from a form and hands it to a new MapsActivity fragment. Two network
 * calls fill the spinners: the city list loads once when the view is made, and choosing a city
 * loads that city's neighborhoods. Each spinner listener writes its current item into the shared
 * directionData map under a fixed key, while the three number fields are copied in only when
 * Accept is pressed. buildDirection then joins these parts, adding a Bis segment when the check
 * box is on, and swaps the container to the map screen carrying the text. The House and Manzana
 * radio buttons switch the direction-type list and hide or show the cardinality, letter and Bis
 * controls.
 */
package welmedor.directvcobertura;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import welmedor.directvcobertura.Connection.Connection;
import welmedor.directvcobertura.Connection.ServiceCallBack;
import welmedor.directvcobertura.Model.City;
import welmedor.directvcobertura.Utils.MapState;

/**
 * Fragment holding the address form. Its views are bound in onCreateView, and all state lives in
 * the fields below, which the listeners and helper methods share.
 */
public class mapa extends Fragment {

    public Spinner spCities;
    public Spinner spNeighborhoods;
    public Button btnClean;
    public Button btnAccept;

    public RadioButton rdHouse, rdManzana;
    public CheckBox checkBoxBis;
    /**
     * streetHouse hides the two border containers and the radio listeners show them again. lnBis
     * holds the Bis spinners and follows checkBoxBis.
     */
    public LinearLayout lnBis, bSpletters,bSpCardinalities;
    public Spinner spCardinality,spLetterTwo, spLetterOne, spCardinalityBis, spLetterBis, spDirectionType;
    public EditText tvDirectionsBar, tvNumberOne, tvNumberTwo, tvNumberThree;

    /**
     * Cities in the order the service returned them. Entry i pairs with cityNames entry i+1,
     * because cityNames starts with a placeholder.
     */
    private ArrayList<City> citiesArrayList = new ArrayList<>();
    /**
     * Backing list of the city spinner's adapter. Index 0 is the select-city placeholder added in
     * onCreateView.
     */
    private ArrayList<String> cityNames = new ArrayList<>();
    /**
     * Backing list of the neighborhood spinner. loadneighborhoods replaces everything after the
     * index 0 placeholder.
     */
    private ArrayList<String> neighborhoodsNames = new ArrayList<>();

    /**
     * Mirrors checkBoxBis. buildDirection reads it to choose the template with the Bis segment.
     */
    private boolean isBis = false;

    /**
     * Address parts keyed by name: cityName, neighborhoodName, DirectionType, LetterOne,
     * LetterTwo, Cardinality, LetterBis, CardinalityBis, and number1 to number3. A key that no
     * listener has written yet returns null from get.
     */
    private HashMap<String, String> directionData = new HashMap<>();

    public mapa() {
        // Required empty public constructor
    }


    /**
     * Binds every view and listener before loadCities runs, because the city callback and
     * populateSpinner need spCities to be bound already.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_mapa, container, false);

        rdHouse = (RadioButton)view.findViewById(R.id.rd_House);
        rdManzana = (RadioButton)view.findViewById(R.id.rd_Manzana);

        lnBis = (LinearLayout)view.findViewById(R.id.linearLayoutBis);
        checkBoxBis = (CheckBox)view.findViewById(R.id.checkbox_bis);
        tvNumberOne = (EditText)view.findViewById(R.id.etNumber1);
        tvNumberTwo = (EditText)view.findViewById(R.id.etNumber2);
        tvNumberThree = (EditText)view.findViewById(R.id.etNumber3);
        bSpCardinalities = (LinearLayout)view.findViewById(R.id.borderSpCardinalities);
        bSpletters = (LinearLayout)view.findViewById(R.id.borderSpletters);

        btnClean = (Button) view.findViewById(R.id.btClean);
        btnClean.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cleanFormulary();
            }
        });

        btnAccept = (Button) view.findViewById(R.id.btAccept);
        btnAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The number fields are read only here, at click time. Spinner values are already
                // in directionData from their selection listeners.
                directionData.put("number1", tvNumberOne.getText().toString());
                directionData.put("number2", tvNumberTwo.getText().toString());
                directionData.put("number3", tvNumberThree.getText().toString());

                buildDirection();
            }
        });

        checkBoxBis.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Hiding lnBis does not remove LetterBis or CardinalityBis from directionData. The
                // non-Bis template simply leaves them out.
                if(checkBoxBis.isChecked()){
                    lnBis.setVisibility(View.VISIBLE);
                    isBis = true;
                } else {
                    lnBis.setVisibility(View.GONE);
                    isBis = false;
                }
            }
        });

        // This listener runs on both check and uncheck. Each time, it puts the full
        // direction_type list back into spDirectionType.
        rdHouse.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // These two buttons keep each other exclusive by hand: checking one unchecks the
                // other, which fires the other one's listener.
                if(b) rdManzana.setChecked(false);
                // A fresh adapter over the string array replaces any list that streetHouse set
                // earlier.
                spDirectionType.setAdapter(
                        new ArrayAdapter<>(
                                getActivity(),
                                android.R.layout.simple_spinner_dropdown_item,
                                getActivity().getResources().getStringArray(R.array.direcction_type)
                        )
                );

                bSpCardinalities.setVisibility(View.VISIBLE);
                bSpletters.setVisibility(View.VISIBLE);
                checkBoxBis.setVisibility(View.VISIBLE);
                spCardinality.setVisibility(View.VISIBLE);
                spLetterTwo.setVisibility(View.VISIBLE);
            }
        });

        rdManzana.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // When Manzana is checked, unchecking House runs House's listener first, which
                // restores the full list and shows the controls. streetHouse then replaces the
                // list and hides the controls, so its effect is the one that remains.
                if(b) rdHouse.setChecked(false);
                if(b == true){
                    streetHouse();
                } else {
                    // Reached when House is checked, which unchecks Manzana. House's own listener
                    // then sets the full list.
                    bSpCardinalities.setVisibility(View.VISIBLE);
                    bSpletters.setVisibility(View.VISIBLE);
                    checkBoxBis.setVisibility(View.VISIBLE);
                    spCardinality.setVisibility(View.VISIBLE);
                    spLetterTwo.setVisibility(View.VISIBLE);
                }

            }
        });

        spNeighborhoods = (Spinner) view.findViewById(R.id.spneiborhood);
        spNeighborhoods.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The placeholder row is stored too, so an unchosen neighborhood enters the
                // address as the placeholder text.
                directionData.put("neighborhoodName", spNeighborhoods.getItemAtPosition(spNeighborhoods.getSelectedItemPosition()).toString());
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        spCities = (Spinner) view.findViewById(R.id.spCity);
        spCities.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The name is stored before loading, so buildDirection uses it even if the
                // neighborhood request fails.
                String cityName = spCities.getItemAtPosition(spCities.getSelectedItemPosition()).toString();
                directionData.put("cityName", cityName);
                loadneighborhoods(cityName);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        spLetterOne = (Spinner)view.findViewById(R.id.spnumberone);
        spLetterOne.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                directionData.put("LetterOne", spLetterOne.getItemAtPosition(spLetterOne.getSelectedItemPosition()).toString());
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        spLetterTwo = (Spinner)view.findViewById(R.id.spnumbertwo);
        spLetterTwo.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                directionData.put("LetterTwo", spLetterTwo.getItemAtPosition(spLetterTwo.getSelectedItemPosition()).toString());
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        spCardinality = (Spinner)view.findViewById(R.id.spCardinalities);
        spCardinality.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                directionData.put("Cardinality", spCardinality.getItemAtPosition(spCardinality.getSelectedItemPosition()).toString());
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        spLetterBis = (Spinner)view.findViewById(R.id.spNumberLetterBis);
        spLetterBis.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                directionData.put("LetterBis", spLetterBis.getItemAtPosition(spLetterBis.getSelectedItemPosition()).toString());
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        spCardinalityBis = (Spinner)view.findViewById(R.id.spCardinalitiesBis);
        spCardinalityBis.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                directionData.put("CardinalityBis", spCardinalityBis.getItemAtPosition(spCardinalityBis.getSelectedItemPosition()).toString());
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        spDirectionType = (Spinner) view.findViewById(R.id.spDirectionType);
        spDirectionType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                directionData.put("DirectionType", spDirectionType.getItemAtPosition(spDirectionType.getSelectedItemPosition()).toString());
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        // The placeholders are added before any network data arrives, so they stay at index 0 and
        // appear first.
        cityNames.add(getString(R.string.text_select_city));
        neighborhoodsNames.add(getString(R.string.text_select_neighborhood));

        loadCities();
        return view;
    }

    /**
     * Joins directionData into one line. For example, with DirectionType Calle, number1 45,
     * LetterOne A, number2 12, LetterTwo B, number3 30, Cardinality Sur, neighborhood N and city
     * Y, the non-Bis template gives CL 45A #12 B-30 Sur N, Y. A null DirectionType makes the
     * String switch in abreviationStreet throw NullPointerException, which lands in the catch and
     * shows nothing.
     */
    private void buildDirection() {
        try {
            String fullDirecction;
            // With Bis, the Bis letter and cardinality go between the # number and LetterTwo. With
            // the same values plus LetterBis C and CardinalityBis Este, the result is CL 45A #12
            // Bis C Este B-30 Sur N, Y.
            if(isBis) {
                fullDirecction = abreviationStreet(directionData.get("DirectionType")) + " "
                        + directionData.get("number1") + directionData.get("LetterOne") + " "
                        + "#" + directionData.get("number2") + " "
                        + "Bis" + " "
                        + directionData.get("LetterBis") + " "
                        + directionData.get("CardinalityBis") + " "
                        + directionData.get("LetterTwo") + "-"
                        + directionData.get("number3") + " "
                        + directionData.get("Cardinality") + " "
                        + directionData.get("neighborhoodName") + ", "
                        + directionData.get("cityName");

                Log.e("Direccion",fullDirecction);
            } else {

                    fullDirecction = abreviationStreet(directionData.get("DirectionType")) + " "
                            + directionData.get("number1") + directionData.get("LetterOne") + " "
                            + "#" + directionData.get("number2") + " "
                            + directionData.get("LetterTwo") + "-"
                            + directionData.get("number3") + " "
                            + directionData.get("Cardinality") + " "
                            + directionData.get("neighborhoodName") + ", "
                            + directionData.get("cityName");

                    Log.e("Direccion", fullDirecction);
            }

            // Strips the separators the templates add. For example, when every part is an empty
            // string the text is " #  - , ", nothing is left, and the toast asks for an address.
            if(fullDirecction.replace("#","").replace("-","").replace(",","").replace(" ","").length() == 0){
                Toast.makeText(getActivity(), "Ingrese una direcci\u00f3n",Toast.LENGTH_LONG).show();
            } else {
                // The new fragment receives the whole address, the city on its own, and a
                // fromBundle flag set to true.
                Bundle bundle = new Bundle();
                bundle.putString("direction", fullDirecction);
                bundle.putString("city",directionData.get("cityName"));
                bundle.putBoolean("fromBundle",true);
                MapsActivity mapsActivity = new MapsActivity();
                mapsActivity.setArguments(bundle);
                // Kept in the MapState singleton so cleanFormulary can reach this same instance
                // later.
                MapState.getInstance().mapsActivity = mapsActivity;

                getActivity().getSupportFragmentManager().beginTransaction()
                        .replace(R.id.container, mapsActivity)
                        .commit();
            }



        } catch (Exception e){
            Log.e("error",e.getMessage());
        }


    }

    /**
     * Fetches neighborhood names for the city with the given name. getCityCode returns null for
     * the placeholder or for any name not yet loaded; in that case no request is sent and only the
     * final populateSpinner runs over the current list.
     */
    private void loadneighborhoods(String city) {
        try{
            City selectedCity = getCityCode(city);
            if(selectedCity != null){
                String url = "https://services.coverage-app.example/api/city/@code/code/neighborhoods";
                // Every @code token in the template is replaced by the selected city's code.
                url = url.replace("@code",selectedCity.getCityCode());
                new Connection().GeneralServiceCall(getActivity(), Request.Method.GET, url, new ServiceCallBack() {
                    @Override
                    public void onSuccess(String response) {
                        try {
                            // Expects responseData.results to be an array of objects that each
                            // have a nombre field. Any other shape goes to the JSONException
                            // handler, which shows a toast.
                            JSONArray neighborhoods = new JSONObject(response).getJSONObject("responseData").getJSONArray("results");

                            // The names of the city chosen before are dropped; the placeholder stays first.
                            neighborhoodsNames.subList(1, neighborhoodsNames.size()).clear();
                            for (int i = 0; i < neighborhoods.length(); i++){
                                JSONObject neighborhood = neighborhoods.getJSONObject(i);
                                    neighborhoodsNames.add(neighborhood.getString("nombre"));
                                // Re-sorting the tail after each add keeps the placeholder at
                                // index 0. The names end up in String.compareTo order, which is
                                // case-sensitive, so uppercase letters sort before lowercase.
                                Collections.sort(neighborhoodsNames.subList(1, neighborhoodsNames.size()), new Comparator<String>() {
                                    @Override
                                    public int compare(String o1, String o2) {
                                        return o1.compareTo(o2);
                                    }
                                });
                            }
                            ((ArrayAdapter) spNeighborhoods.getAdapter()).notifyDataSetChanged();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(getActivity(),"Información no disponible actualmente",Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onFailure(VolleyError error) {
                        // On failure the previous city's names stay in the list, because clearing
                        // happens only in onSuccess.
                        Toast.makeText(getActivity(),"Información no disponible actualmente",Toast.LENGTH_LONG).show();
                    }
                });
                // This runs as soon as the request is queued, before onSuccess. The adapter wraps
                // neighborhoodsNames itself, so onSuccess changes the same list object and tells
                // the adapter.
                populateSpinner(neighborhoodsNames, spNeighborhoods);
            }
        } catch (Exception e){
            Log.e("Error",e.getMessage());
        }


        // Runs on every path, including when no city matched or the try block failed.
        populateSpinner(neighborhoodsNames, spNeighborhoods);
    }

    /**
     * Switches the direction-type choices to building-style entries. The first item is empty, so
     * choosing it gives an empty abbreviation. Hiding the cardinality, letter and Bis controls
     * does not remove values they already stored in directionData.
     */
    private void streetHouse(){
        ArrayList<String> strings = new ArrayList<>();
        strings.add("");
        strings.add("Manzana");
        strings.add("Torre");
        strings.add("Bloque");

        populateSpinner(strings, spDirectionType);

        bSpCardinalities.setVisibility(View.GONE);
        bSpletters.setVisibility(View.GONE);
        checkBoxBis.setVisibility(View.GONE);
        spCardinality.setVisibility(View.GONE);
        spLetterTwo.setVisibility(View.GONE);

    }

    /**
     * Requests the city list and fills cityNames and citiesArrayList together. The final
     * populateSpinner attaches the adapter that onSuccess later notifies.
     */
    private void loadCities() {
        try{
            new Connection().GeneralServiceCall(getActivity(), Request.Method.GET, "https://services.coverage-app.example/api/cities", new ServiceCallBack() {
                @Override
                public void onSuccess(String response) {
                    // A null response is ignored, so only the placeholder remains in the list.
                    if(response != null){
                        try {
                            JSONObject citiesCall = new JSONObject(response);
                            JSONArray cities = citiesCall.getJSONObject("responseData").getJSONArray("results");

                            for (int i = 0; i < cities.length(); i++){
                                JSONObject jo = cities.getJSONObject(i);
                                // Name and code are read from ciudad and codigo. A missing field
                                // throws JSONException, caught below, and the loop stops at that
                                // entry.
                                cityNames.add(jo.getString("ciudad"));
                                citiesArrayList.add(new City(jo.getString("ciudad"), jo.getString("codigo")));
                            }
                            ((ArrayAdapter) spCities.getAdapter()).notifyDataSetChanged();
                        } catch (JSONException e) {
                            Log.e("Error",e.getMessage());
                        }
                    }
                }

                @Override
                public void onFailure(VolleyError error) {
                    Log.e("Error","Ha courrido un error");
                }
            });

        } catch (Exception e){
            Log.e("Error",e.getMessage());
        }
        populateSpinner(cityNames, spCities);
    }

    /**
     * Attaches a new ArrayAdapter that uses spinnerData itself as its backing list, so later
     * changes to that list appear after notifyDataSetChanged. The left padding is then set to 0,
     * keeping top, right and bottom.
     */
    private void populateSpinner(ArrayList<String> spinnerData, Spinner view) {
        view.setAdapter(
                new ArrayAdapter<>(
                        getActivity(),
                        android.R.layout.simple_spinner_dropdown_item,
                        spinnerData));

        view.setPadding(0,view.getPaddingTop(),view.getPaddingRight(), view.getPaddingBottom());


    }

    /**
     * Linear search by exact, case-sensitive name. Returns the first matching City, or null if
     * none matches.
     */
    private City getCityCode(String city){
        for (City item: citiesArrayList) {
            if(item.getCityName().equals(city))
                return item;
        }

        return null;
    }

    /**
     * Maps a direction-type label to its short code. Transversal, and any label not listed here
     * (including the empty first item from streetHouse), give an empty string. A null label throws
     * NullPointerException from the String switch.
     */
    private String abreviationStreet(String street){
        switch (street){
            case "Carrera":
                return "CR";
            case "Calle":
                return "CL";
            case "Circular":
                return "CQ";
            case "Avenida":
                return "AV";
            case "Transversal":
                return "";
            case "Av calle":
                return "AC";
            case "Manzana":
                return "MZ";
            case "Torre":
                return "TO";
            case "Bloque":
                return "BQ";
        }
        return "";
    }

    /**
     * Resets the number fields and the listed spinners to their first rows, and clears the bar on
     * the stored map fragment. MapState.mapsActivity must already be set by buildDirection, or the
     * call on it throws before the spinners reset. The check box, the radio buttons and the
     * neighborhood spinner are not reset here.
     */
    private void cleanFormulary(){
        tvNumberOne.getText().clear();
        tvNumberTwo.getText().clear();
        tvNumberThree.getText().clear();
        MapState.getInstance().mapsActivity.cleanBarDirectionsBar();
        spDirectionType.setSelection(0);
        spLetterOne.setSelection(0);
        spLetterTwo.setSelection(0);
        spCardinality.setSelection(0);
        spCardinalityBis.setSelection(0);
        spLetterBis.setSelection(0);
        // Moving the city to its placeholder row runs the city listener when the row changes. That
        // stores the placeholder name and rebuilds the neighborhood spinner without sending a
        // request.
        spCities.setSelection(0);
    }

}
