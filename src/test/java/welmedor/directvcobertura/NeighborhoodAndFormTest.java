/*
 * Drives the home screen's two address tools under Robolectric. The first is the neighborhood
 * search card: it fills a city spinner, then a neighborhood spinner for the chosen city, and draws
 * that neighborhood's outline on the map. The second is the address form fragment, which builds an
 * address line from spinners and text fields and hands it to the search. Steps whose result
 * arrives later are gated by AppRun.waitFor on a visible result. Local clicks are flushed by
 * idling the main looper. Both form tests start from openForm, which leaves Bogota and Chapinero
 * chosen.
 */
package welmedor.directvcobertura;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class NeighborhoodAndFormTest {

    @Before
    public void setUp() throws Exception {
        AppRun.setUp();
    }

    /**
     * Copies a spinner's adapter entries in display order, including blank or prompt first
     * entries, so a whole list can be compared in one assertEquals. The adapter must already
     * exist, since a null adapter fails on getCount. That is why callers wait for it before
     * reading.
     */
    private static List<Object> items(Spinner spinner) {
        List<Object> items = new ArrayList<>();
        Adapter adapter = spinner.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            items.add(adapter.getItem(i));
        }
        return items;
    }

    @Test
    public void neighborhoodSearchDrawsTheOutlineAndShowsItsZone() throws Exception {
        HomeActivity home = AppRun.openHome(4.6, -74.08);
        GoogleMap map = AppRun.map(home);
        AppRun.selectMenuItem(home, R.id.action_search_neighborhood);
        View card = home.findViewById(R.id.layoutSearchNeigborhood);
        assertEquals(View.VISIBLE, card.getVisibility());
        Spinner cities = home.findViewById(R.id.spCityDialogSearch);
        Spinner neighborhoods = home.findViewById(R.id.spNeighborhoodDialogSearch);
        // The city list arrives after the card opens, so the test waits for an adapter before
        // reading it. The blank first entry is the position the search treats as no choice.
        AppRun.waitFor("the cities", () -> cities.getAdapter() != null);
        assertEquals(Arrays.asList("", "Bogota", "Soacha"), items(cities));
        AppRun.choose(cities, "Bogota");
        AppRun.waitFor("the neighborhoods", () -> neighborhoods.getAdapter() != null);
        AppRun.settle(); // a city's choice may send more than one request: let every answer arrive
        assertEquals(Arrays.asList("", "Centro", "Chapinero", "Usaquen"), items(neighborhoods));

        // A city is chosen but the neighborhood is still on its blank entry, so searching must
        // draw no outline. Idling the main looper first runs whatever the click posted to it.
        home.findViewById(R.id.btSearchNeigtborhood).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(map.polygons.isEmpty());

        AppRun.choose(neighborhoods, "Chapinero");
        home.findViewById(R.id.btSearchNeigtborhood).performClick();
        // Once Chapinero is chosen, the outline arrives later. Its ring holds 5 points, and the
        // camera target moves to 4.640, -74.070.
        AppRun.waitFor("the outline", () -> !map.polygons.isEmpty());
        assertEquals(5, map.polygons.get(0).points.size());
        assertEquals(4.640, map.getCameraPosition().target.latitude, 1e-9);
        assertEquals(-74.070, map.getCameraPosition().target.longitude, 1e-9);

        // Calls the map's polygon listener directly, as a tap on the outline would. The test then
        // waits for a dialog whose four fields show that zone's values.
        map.onPolygonClickListener.onPolygonClick(map.polygons.get(0));
        AppRun.waitFor("the neighborhood dialog", () -> ShadowDialog.getLatestDialog() != null);
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals("BOG-CHA-01", AppRun.text(dialog, R.id.campo_Cobertura));
        assertEquals("SI", AppRun.text(dialog, R.id.campo_Capacidad));
        assertEquals("FTTH", AppRun.text(dialog, R.id.campo_Tecnologia));
        assertEquals("25", AppRun.text(dialog, R.id.campo_Cupos));

        // A name that two cities share gives the outline of the city chosen last.
        AppRun.choose(cities, "Soacha");
        // Waiting for "San Mateo", which only Soacha lists here, proves the list was replaced.
        // "Centro" alone would not prove it, because both cities have one.
        AppRun.waitFor("Soacha's neighborhoods", () -> items(neighborhoods).contains("San Mateo"));
        AppRun.settle();
        AppRun.choose(neighborhoods, "Centro");
        home.findViewById(R.id.btSearchNeigtborhood).performClick();
        // The latitude is compared exactly with 4.580, Soacha's Centro, rather than 4.640 from
        // Bogota's. Only the longitude check uses a tolerance.
        AppRun.waitFor("Soacha's outline", () -> map.getCameraPosition().target.latitude == 4.580);
        assertEquals(-74.220, map.getCameraPosition().target.longitude, 1e-9);

        // Closing hides the card and shows btOpenSearch. Pressing btOpenSearch reopens the card
        // and hides the button, so the two swap visibility in both directions.
        home.findViewById(R.id.btCloseDialogSearch).performClick();
        assertEquals(View.GONE, card.getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.btOpenSearch).getVisibility());
        home.findViewById(R.id.btOpenSearch).performClick();
        assertEquals(View.VISIBLE, card.getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.btOpenSearch).getVisibility());
    }

    /** Opens the address form from the address bar and chooses a city and neighborhood of the server's. */
    private static mapa openForm(HomeActivity home) throws InterruptedException {
        // Clicking the address bar opens the form bar. The fragment in containerFormulary is cast
        // to mapa so the test can reach its widgets directly.
        home.findViewById(R.id.etAddress).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, home.findViewById(R.id.bardirectionsFormulary).getVisibility());
        mapa form = (mapa) home.getSupportFragmentManager().findFragmentById(R.id.containerFormulary);
        // The form's city spinner is ready once it holds 3 entries.
        AppRun.waitFor("the cities", () -> form.spCities.getAdapter().getCount() == 3);
        assertEquals(3, form.spCities.getCount());
        AppRun.choose(form.spCities, "Bogota");
        AppRun.waitFor("the neighborhoods", () -> items(form.spNeighborhoods).contains("Usaquen"));
        AppRun.settle();
        // Unlike the card's blank entry, the form's neighborhood list starts with a "Seleccione un
        // barrio" prompt.
        assertEquals(Arrays.asList("Seleccione un barrio", "Centro", "Chapinero", "Usaquen"), items(form.spNeighborhoods));
        assertEquals(4, form.spNeighborhoods.getCount());
        AppRun.choose(form.spNeighborhoods, "Chapinero");
        return form;
    }

    @Test
    public void addressFormBuildsTheLineAndSearchesIt() throws Exception {
        HomeActivity home = AppRun.openHome(4.6, -74.08);
        mapa form = openForm(home);
        // Worked trace of the line below: Calle gives "CL", and 45 with letter A join as "45A".
        // Then 12 with letter B gives "#12 B", 30 gives "-30" and the cardinality adds "Sur". Last
        // come the neighborhood and the city, giving "CL 45A #12 B-30 Sur Chapinero, Bogota".
        AppRun.choose(form.spDirectionType, "Calle");
        form.tvNumberOne.setText("45");
        AppRun.choose(form.spLetterOne, "A");
        form.tvNumberTwo.setText("12");
        AppRun.choose(form.spLetterTwo, "B");
        form.tvNumberThree.setText("30");
        AppRun.choose(form.spCardinality, "Sur");
        form.btnAccept.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Accept writes the built line into the address bar and searches it. The resulting marker
        // is compared exactly with latitude 4.645.
        assertEquals("CL 45A #12 B-30 Sur Chapinero, Bogota", AppRun.text(home.findViewById(R.id.container), R.id.etAddress));
        AppRun.waitFor("the form's address on the map", () -> !AppRun.map(home).markers.isEmpty()
                && AppRun.map(home).markers.get(0).getPosition().latitude == 4.645);
    }

    @Test
    public void addressFormRulesBisManzanaCleanAndClose() throws Exception {
        HomeActivity home = AppRun.openHome(4.6, -74.08);
        mapa form = openForm(home);
        // Checking rdManzana unchecks rdHouse, limits the type spinner to Manzana, Torre and
        // Bloque, and hides the letter row and the Bis box. Checking rdHouse restores the street
        // types, with Transversal at index 6, and shows the letter row again.
        form.rdManzana.setChecked(true);
        assertTrue(form.rdManzana.isChecked() && !form.rdHouse.isChecked());
        assertEquals(Arrays.asList("", "Manzana", "Torre", "Bloque"), items(form.spDirectionType));
        assertEquals(View.GONE, form.bSpletters.getVisibility());
        assertEquals(View.GONE, form.checkBoxBis.getVisibility());
        form.rdHouse.setChecked(true);
        assertTrue(form.rdHouse.isChecked() && !form.rdManzana.isChecked());
        assertEquals("Transversal", items(form.spDirectionType).get(6));
        assertEquals(View.VISIBLE, form.bSpletters.getVisibility());

        ((EditText) home.findViewById(R.id.etAddress)).setText("CL 1 #2-3, Bogota");
        form.tvNumberOne.setText("9");
        AppRun.choose(form.spCardinality, "Sur");
        form.btnClean.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", form.tvNumberOne.getText().toString());
        assertEquals("", AppRun.text(home.getWindow().getDecorView(), R.id.etAddress));
        assertEquals(0, form.spCardinality.getSelectedItemPosition());
        assertEquals(0, form.spCities.getSelectedItemPosition());

        // Choosing Soacha after cleaning loads its list behind the same prompt. Bogota is then
        // chosen again so the rest of the test runs on Chapinero.
        AppRun.choose(form.spCities, "Soacha");
        AppRun.waitFor("Soacha's neighborhoods", () -> items(form.spNeighborhoods).contains("San Mateo"));
        AppRun.settle();
        assertEquals(Arrays.asList("Seleccione un barrio", "Centro", "San Mateo"), items(form.spNeighborhoods));
        AppRun.choose(form.spCities, "Bogota");
        AppRun.waitFor("the neighborhoods again", () -> items(form.spNeighborhoods).contains("Usaquen"));
        AppRun.settle();
        AppRun.choose(form.spNeighborhoods, "Chapinero");
        AppRun.choose(form.spDirectionType, "Transversal");
        form.tvNumberOne.setText("5");
        form.tvNumberTwo.setText("8");
        form.tvNumberThree.setText("10");
        form.checkBoxBis.setChecked(true);
        // Checking Bis shows lnBis, and its letter and cardinality enter the line after the second
        // number.
        assertEquals(View.VISIBLE, form.lnBis.getVisibility());
        AppRun.choose(form.spLetterBis, "C");
        AppRun.choose(form.spCardinalityBis, "Norte");
        form.btnAccept.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The expected line is pinned exactly, spacing included, as the form builds it from
        // Transversal, 5, 8, Bis C Norte and 10. It is read from the maps fragment's "direction"
        // argument rather than from the bar.
        assertEquals(" 5 #8 Bis C Norte -10  Chapinero, Bogota", AppRun.maps(home).getArguments().getString("direction"));

        // Clicking the maps fragment's address field reopens the form, and the form's close button
        // then hides the bar again.
        AppRun.maps(home).edtAddress.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        home.findViewById(R.id.btCloseDirection).performClick();
        assertEquals(View.GONE, home.findViewById(R.id.bardirectionsFormulary).getVisibility());
    }
}
