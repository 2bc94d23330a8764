/*
 * Shows a remote coverage map in a JavaScript-enabled WebView, centred on the zoom and position
 * passed in the launching intent, with a button that goes back.
 */
package welmedor.directvcobertura;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;

import com.google.android.gms.maps.model.LatLng;

public class MapaCobertura extends AppCompatActivity {

    private WebView webView;
    private LatLng CenterOfMap;
    private ImageButton btBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mapa_cobertura);
        CenterOfMap = new LatLng(4.690577, -74.0583155);

        Intent mapIntent = getIntent();
        // A missing zoom extra gives 0. String.valueOf turns a float zoom of 15 into "15.0" in the
        // query string.
        float zoom = mapIntent.getFloatExtra("zoom",0);
        Bundle extras = getIntent().getExtras();
        // The caller must put a LatLng under "position"; without it, latLng is null and building
        // the URL throws.
        LatLng latLng = (LatLng)extras.getParcelable("position");
        btBack = (ImageButton)findViewById(R.id.playButton);

        webView = (WebView)findViewById(R.id.mapaCoberturaView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl("http://map-viewer.example/?zoom="+String.valueOf(zoom)+"&lat="+String.valueOf(latLng.latitude)+"&lng="+String.valueOf(latLng.longitude));
        btBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
