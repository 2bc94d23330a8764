/*
 * Lets the user pick a place. The embedded autocomplete fragment only logs its selection, while an
 * overlay autocomplete activity is launched at once and its result is forwarded to HomeActivity.
 * An AutocompleteFilter limits the overlay to country CO and to type filter 1005. Its reply comes
 * back through onActivityResult under the request code held in PLACE_AUTOCOMPLETE_REQUEST_CODE.
 */
package welmedor.directvcobertura;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.places.AutocompleteFilter;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.ui.PlaceAutocomplete;
import com.google.android.gms.location.places.ui.PlaceAutocompleteFragment;
import com.google.android.gms.location.places.ui.PlaceSelectionListener;

public class PlacesGoogle extends AppCompatActivity{

    /**
     * Must match the check in onActivityResult so the autocomplete reply is recognised.
     */
    private int PLACE_AUTOCOMPLETE_REQUEST_CODE = 1;
    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_places_google );

        PlaceAutocompleteFragment autocompleteFragment = (PlaceAutocompleteFragment)
                getFragmentManager().findFragmentById(R.id.place_autocomplete_fragment);

        autocompleteFragment.setOnPlaceSelectedListener(new PlaceSelectionListener() {
            @Override
            public void onPlaceSelected(Place place) {
                Log.i("Place", "Place: " + place.getName());
            }

            @Override
            public void onError(Status status) {
                Log.i("Place", "An error occurred: " + status);
            }
        });


        AutocompleteFilter autocompleteFilter = null;
        try {
            autocompleteFilter = new AutocompleteFilter.Builder().setTypeFilter( 1005 ).setCountry("CO").build();
            Intent intent = new PlaceAutocomplete.IntentBuilder(PlaceAutocomplete.MODE_OVERLAY).setFilter(autocompleteFilter).build(this);
            // The overlay opens as soon as the screen is created, without waiting for any user
            // action.
            startActivityForResult(intent, PLACE_AUTOCOMPLETE_REQUEST_CODE);
        } catch (GooglePlayServicesRepairableException | GooglePlayServicesNotAvailableException  e) {
        }


    }

    @Override
    protected void onActivityResult( int requestCode, int resultCode, Intent data ) {
        if( requestCode == PLACE_AUTOCOMPLETE_REQUEST_CODE ){
            if( resultCode == RESULT_OK ){
                Place place = PlaceAutocomplete.getPlace(this,data);
                Intent mIntent = new Intent( this, HomeActivity.class );
                mIntent.putExtra("place",place.getName().toString());
                // The point travels as the text from LatLng.toString(), not as two numbers, so a
                // receiver must parse that form. isPlace marks the intent as coming from a place
                // search.
                mIntent.putExtra( "point",place.getLatLng().toString() );
                mIntent.putExtra( "isPlace",true );
                Log.e( "Place", place.getLatLng().toString() );
                startActivity( mIntent );
            }else if( resultCode == PlaceAutocomplete.RESULT_ERROR ){
                Status status = PlaceAutocomplete.getStatus(this,data);
                Log.e("Place",status.getStatusMessage());
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
