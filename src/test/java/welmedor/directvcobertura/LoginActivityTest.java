/*
 * Robolectric tests of LoginActivity against the local backend that AppRun.setUp starts and sets
 * as services.url. They check that permissions are asked for one at a time, and that a known user
 * reaches HomeActivity and, when remembered, is logged in again automatically. They also check
 * that empty fields or a wrong password keep the user on the login screen.
 */
package welmedor.directvcobertura;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.karumi.dexter.DexterActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Before
    public void setUp() throws Exception {
        AppRun.setUp();
    }

    /**
     * Fills both fields and clicks the button; the request, if any, completes asynchronously.
     */
    private static void submit(LoginActivity login, String user, String password) {
        ((EditText) login.findViewById(R.id.usernameText)).setText(user);
        ((EditText) login.findViewById(R.id.passwordText)).setText(password);
        login.findViewById(R.id.loginBtn).performClick();
    }

    @Test
    public void asksForEachMissingPermissionInTurn() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Drops the intent started last, so the next one read is Dexter's activity started before
        // it.
        shadowOf(login).getNextStartedActivity(); // the platform's permission request, started last
        assertEquals(DexterActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        // The first missing permission is requested with code 66.
        assertEquals(66, shadowOf(login).getLastRequestedPermission().requestCode);

        shadowOf(login.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        login.onRequestPermissionsResult(66, new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_GRANTED});
        // Granting 66 makes the activity request the next permission with code 67, one step up per
        // permission.
        assertEquals(67, shadowOf(login).getLastRequestedPermission().requestCode);
    }

    @Test
    public void knownUserReachesHomeAndIsRemembered() throws Exception {
        AppRun.grantPermissions();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((CheckBox) login.findViewById(R.id.rbRemember)).setChecked(true);
        // Credentials the local backend accepts.
        submit(login, "asesor", "Cobertura2026");
        // The login reply arrives through the main looper, which waitFor keeps running.
        AppRun.waitFor("HomeActivity", () -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals(HomeActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        // A non-empty token shows the backend's reply was stored in UserApp.
        assertFalse(UserApp.getInstance().token.isEmpty());
        assertTrue(login.getSharedPreferences("configuracion", Context.MODE_PRIVATE).getBoolean("isAutoLogin", false));
        // Checks every stored preference value, so the password must not be saved in any form
        // containing its text.
        assertFalse(login.getSharedPreferences("configuracion", Context.MODE_PRIVATE).getAll().toString().contains("Cobertura2026"));

        // A second start with isAutoLogin set reaches HomeActivity without anyone filling the
        // fields.
        LoginActivity nextStart = Robolectric.buildActivity(LoginActivity.class).setup().get();
        AppRun.waitFor("the automatic login", () -> shadowOf(nextStart).peekNextStartedActivity() != null);
        assertEquals(HomeActivity.class.getName(), shadowOf(nextStart).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void emptyFieldsAndWrongPasswordDoNotLogIn() throws Exception {
        AppRun.grantPermissions();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Empty fields are rejected locally, before any request.
        submit(login, "", "secret");
        assertEquals("Completa este campo", ((EditText) login.findViewById(R.id.usernameText)).getError().toString());
        submit(login, "asesor", "");
        assertEquals("Completa este campo", ((EditText) login.findViewById(R.id.passwordText)).getError().toString());
        // The button keeps its idle label after both rejected submits.
        assertEquals("Ingresar", ((TextView) login.findViewById(R.id.loginBtn)).getText().toString());

        // A wrong password does reach the backend, so the test waits for the dialog the reply
        // triggers.
        submit(login, "asesor", "wrong");
        AppRun.waitFor("the error dialog", () -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Por favor verifique su usuario", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertNull(shadowOf(login).getNextStartedActivity());
        // A failed login writes no "user" entry to the preferences.
        assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("configuracion", Context.MODE_PRIVATE).contains("user"));
    }
}
