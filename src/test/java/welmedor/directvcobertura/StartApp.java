/*
 * Launches the app and records each screen it reaches. show prints the visible texts found by
 * print and draws the decor view into a PNG. NATIVE graphics and the fixed 360x640dp xhdpi
 * qualifiers give real pixels and a window with a size to draw. After a login attempt, the run
 * waits for either a started activity or a dialog, then reports whichever appeared.
 */
package welmedor.directvcobertura;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start example: starts the backend stand-in, launches the app from its splash under
 * Robolectric and prints what each screen shows. With -Dlogin=user:password it also logs in.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        AppRun.setUp();
        AppRun.grantPermissions();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        show(splash, "splash");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        LoginActivity login = AppRun.startedActivity(splash, LoginActivity.class);
        show(login, "login");

        // The property is split at its first colon only, so a password may itself contain colons.
        // The value must hold at least one colon, or index 1 does not exist.
        String credentials = System.getProperty("login");
        if (credentials != null) {
            ((TextView) login.findViewById(R.id.usernameText)).setText(credentials.split(":", 2)[0]);
            ((TextView) login.findViewById(R.id.passwordText)).setText(credentials.split(":", 2)[1]);
            login.findViewById(R.id.loginBtn).performClick();
            // Either outcome ends the wait. A started activity is taken as success; otherwise the
            // latest dialog's message is printed as the refusal.
            AppRun.waitFor("the login answer", () -> shadowOf(login).peekNextStartedActivity() != null
                    || org.robolectric.shadows.ShadowDialog.getLatestDialog() != null);
            if (shadowOf(login).peekNextStartedActivity() == null) {
                System.out.println("login refused: " + ((TextView) org.robolectric.shadows.ShadowDialog.getLatestDialog()
                        .findViewById(android.R.id.message)).getText());
            } else {
                HomeActivity home = AppRun.startedActivity(login, HomeActivity.class);
                shadowOf(Looper.getMainLooper()).idle();
                show(home, "home");
            }
        }
    }

    /** Prints the screen's visible texts and saves a picture of it under target/screenshots. */
    private static void show(Activity activity, String name) throws Exception {
        View decor = activity.getWindow().getDecorView();
        System.out.println("== " + name + " screen (" + activity.getClass().getSimpleName() + ")");
        print(decor);
        // The bitmap takes the decor's laid-out size, which the screen qualifiers fix. PNG is
        // lossless, so the quality value 100 has no effect.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File out = new File("target/screenshots", name + ".png");
        // mkdirs creates target/screenshots on first use. A later screen with the same name
        // overwrites the earlier picture.
        out.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("   picture: " + out.getAbsolutePath());
    }

    private static void print(View view) {
        // A hidden view is skipped along with all of its children, so only what the screen shows
        // is printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Buttons and edit fields are TextViews too, so they are printed with their text and, when
        // one is set, their hint.
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            System.out.println("   " + view.getClass().getSimpleName() + ": \"" + text.getText() + "\""
                    + (text.getHint() == null ? "" : " (hint \"" + text.getHint() + "\")"));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
