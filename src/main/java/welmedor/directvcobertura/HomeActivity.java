/*
 * Hosts the map fragment in R.id.container and drives the options menu that controls it. onCreate
 * builds a MapsActivity fragment and forwards any intent extras as its arguments. It then records
 * the fragment in MapState before swapping it in, so other code can reach it. The menu shows the
 * coverage item checked from MapState, and the three switch items write their new check state into
 * MapState before launchSelectors applies it.
 */
package welmedor.directvcobertura;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

import welmedor.directvcobertura.Utils.MapState;

/**
 * Shows the map fragment. Extras of the intent (a place chosen in PlacesGoogle) become the
 * fragment's arguments, and the menu switches change the shared MapState.
 */
public class HomeActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        // A new fragment on each onCreate, so a recreated activity replaces the one MapState held.
        MapsActivity mapsActivity = new MapsActivity();
        if (getIntent().getExtras() != null) {
            mapsActivity.setArguments(getIntent().getExtras());
        }
        // Set before the transaction commits, so MapState points at the fragment even before it is
        // attached.
        MapState.getInstance().mapsActivity = mapsActivity;
        getSupportFragmentManager().beginTransaction().replace(R.id.container, mapsActivity).commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_home, menu);
        // Only the coverage item is restored from MapState, so the other two items show their
        // layout defaults on each inflate.
        menu.findItem(R.id.action_coverage).setChecked(MapState.getInstance().isMapCoverage);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        MapState mapState = MapState.getInstance();
        // Flipped before the switch so each case stores the new value; unknown items are flipped
        // too before going to super.
        item.setChecked(!item.isChecked());
        switch (item.getItemId()) {
            case R.id.action_coverage:
                mapState.isMapCoverage = item.isChecked();
                break;
            case R.id.action_search_neighborhood:
                mapState.isSearchNeigthborhood = item.isChecked();
                break;
            case R.id.action_normal_view:
                mapState.isNormalView = item.isChecked();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        // Runs for the three switches only, after MapState holds their new values.
        MapsActivity.launchSelectors();
        return true;
    }
}
