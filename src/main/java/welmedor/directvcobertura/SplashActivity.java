/*
 * Sets up the splash library's screen in fullscreen with a background colour, a 1000 ms circular
 * reveal, a logo and an empty title. When the animations finish, it opens LoginActivity.
 */
package welmedor.directvcobertura;

import android.content.Intent;
import android.view.WindowManager;

import com.viksaa.sssplash.lib.activity.AwesomeSplash;
import com.viksaa.sssplash.lib.model.ConfigSplash;

public class SplashActivity extends AwesomeSplash {


    @Override
    public void initSplash( ConfigSplash splash ) {

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        splash.setBackgroundColor(R.color.bg_spalsh_directv);
        splash.setAnimCircularRevealDuration(1000);
        splash.setLogoSplash(R.drawable.logodata_2);
        splash.setTitleSplash("");
    }

    @Override
    public void animationsFinished() {
        // finish() removes the splash, so Back from the login screen does not return to it.
        startActivity( new Intent( SplashActivity.this,LoginActivity.class ) );
        finish();
    }
}
