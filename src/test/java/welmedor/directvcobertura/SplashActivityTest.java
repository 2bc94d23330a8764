/*
 * Checks the opening sequence: the splash is built, and 1000 ms of main-looper time are run so its
 * delayed launch fires. The activity it started must be the login screen, showing its login
 * button.
 */
package welmedor.directvcobertura;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Before
    public void setUp() throws Exception {
        AppRun.setUp();
    }

    @Test
    public void splashOpensLoginAfterTheReveal() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        LoginActivity login = AppRun.startedActivity(splash, LoginActivity.class);
        assertNotNull(login.findViewById(R.id.loginBtn));
    }
}
