/*
 * Shows a Street View panorama with a back button, positioned at the Point passed as
 * "currentPoint" in the intent.
 */
package welmedor.directvcobertura;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Toast;

import cn.xm.weidongjian.progressbuttonlib.ProgressButton;

import com.google.android.gms.maps.OnStreetViewPanoramaReadyCallback;
import com.google.android.gms.maps.StreetViewPanorama;
import com.google.android.gms.maps.StreetViewPanoramaFragment;
import com.google.android.gms.maps.model.LatLng;

import welmedor.directvcobertura.Model.Point;

public class StreetViewGoogle extends AppCompatActivity implements OnStreetViewPanoramaReadyCallback {

    private ProgressButton btBack;
    @Override
    protected void onCreate( @Nullable Bundle savedInstanceState ){
        super.onCreate(savedInstanceState);

        setContentView( R.layout.activity_street_view );
        StreetViewPanoramaFragment currentFragment = (StreetViewPanoramaFragment) getFragmentManager()
                .findFragmentById( R.id.streetView );
        // The panorama arrives later in onStreetViewPanoramaReady, which is where its position is
        // set.
        currentFragment.getStreetViewPanoramaAsync( this );

        btBack = (ProgressButton) findViewById( R.id.backButton );

        btBack.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View view ) {
                onBackPressed();
            }
        } );
    }

    @Override
    public void onStreetViewPanoramaReady( StreetViewPanorama streetViewPanorama ){
        try {
            // With no currentPoint extra, a fixed default position is used. An extra of another
            // type throws ClassCastException, which, like any other error here, only shows a
            // toast.
            Point point = (Point)getIntent().getSerializableExtra("currentPoint");
            if(point!=null) {
                streetViewPanorama.setPosition(new LatLng(point.getLat(), point.getLng()));
            }else
            {
                streetViewPanorama.setPosition(new LatLng(4.624335,-74.063644));
            }
        }catch (Exception ex)
        {
            Toast.makeText(this,"Se ha presentado un error al visualizar",Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
