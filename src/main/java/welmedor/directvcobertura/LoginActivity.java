/*
 * Runs the login screen. It binds the form and restores remembered credentials from the
 * "configuracion" preferences, then either logs in at once or pre-fills the fields. Credentials
 * are posted as JSON through Connection. A good reply yields an access token, which is put on the
 * UserApp singleton with the user name and password before HomeActivity starts. A ticked remember
 * box also stores the user and an AES-GCM encrypted password whose key lives in the Android
 * keystore. Permissions are requested as a batch through Dexter and then one at a time, each grant
 * triggering the next request.
 */
package welmedor.directvcobertura;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import cn.xm.weidongjian.progressbuttonlib.ProgressButton;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.google.android.gms.common.api.GoogleApiClient;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;

import java.security.KeyStore;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

import org.json.JSONException;
import org.json.JSONObject;

import welmedor.directvcobertura.Connection.Connection;
import welmedor.directvcobertura.Connection.ServiceCallBackObject;
import welmedor.directvcobertura.Utils.MapState;
import welmedor.directvcobertura.Utils.MessageDialog;

public class LoginActivity extends AppCompatActivity{

    /**
     * These fields are bound in setListenersButtons and read later by login and its callback, so
     * they must be set before any login call.
     */
    private EditText usernameText;
    private EditText passwordText;
    private ProgressButton lgnButton;
    private CheckBox ckbRemember;
    private GoogleApiClient googlePlaceApi ;


    @Override
    protected void onCreate( Bundle savedInstanceState ) {

        // getSupportActionBar() returns null when the theme has no action bar; the
        // NullPointerException is only logged, so the screen still opens.
        try{
            getSupportActionBar().hide();
        }catch (NullPointerException e){
            Log.i(GlobalVars.getInstance().ErrorTag,e.toString());
        }
        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_login );

        // Permissions are requested before the listeners are set, and setListenersButtons may
        // start an automatic login right away.
        requestPermissions();
        setListenersButtons();

    }

    //Set buttons listeners to access to others activities
    private void setListenersButtons(){

        // Views must be bound before the remembered-login check below, because login() writes to
        // lgnButton and its success callback reads ckbRemember.
        lgnButton = (ProgressButton)findViewById( R.id.loginBtn );
        usernameText = (EditText)findViewById( R.id.usernameText );
        passwordText = (EditText)findViewById( R.id.passwordText );
        ckbRemember = (CheckBox)findViewById( R.id.rbRemember);

        /*Recovery shared preferences from app*/
        SharedPreferences sharedPreferences = getSharedPreferences( "configuracion", Context.MODE_PRIVATE );
        if(sharedPreferences != null){
            // The success callback writes isRemember and isAutoLogin together as true, so a
            // remembered account logs in straight away. The fill-in branch runs only when
            // isAutoLogin is false.
            if( sharedPreferences.getBoolean( "isRemember", false ) ){
                if (sharedPreferences.getBoolean( "isAutoLogin",false )) {
                    // This path skips the empty-field checks of the click handler. If the stored
                    // value cannot be decrypted, decryptPassword yields an empty string and that
                    // is what gets sent.
                    login(sharedPreferences.getString("user",""),decryptPassword(sharedPreferences.getString("password","")));
                }else{
                    usernameText.setText( sharedPreferences.getString("user","") );
                    passwordText.setText( decryptPassword(sharedPreferences.getString("password","")) );
                    ckbRemember.setChecked( sharedPreferences.getBoolean( "isRemember", false ) );
                }
            }

        }

        /*set onClick listener */
        lgnButton.setOnClickListener( new View.OnClickListener(){

            @Override
            public void onClick( View view ) {
                // Fields are checked in order and only the first empty one gets the error and
                // focus, so one message shows at a time. A string of spaces does not count as
                // empty.
                String password = passwordText.getText().toString();
                String username = usernameText.getText().toString();

                if( username.equals( "" )){
                    usernameText.setError( "Completa este campo" );
                    usernameText.requestFocus();
                    return;
                }
                if( password.equals( "" ) ){
                    passwordText.setError( "Completa este campo" );
                    passwordText.requestFocus();
                    return;
                }

                login(username,password);
            }
        } );
    }

    /**
     * Makes login request using user and passsword
     * @param user string value for user_id
     * @param password String parameter
     */
    private void login(final String user, final String password){
        // Captured as final so the anonymous callback can write the remembered credentials once
        // the reply arrives.
        final SharedPreferences configurationsPreferences = getSharedPreferences( "configuracion", Context.MODE_PRIVATE );

        JSONObject jsonDatos = new JSONObject(  );

        // The progress label stays until the reply. The failure path and an unreadable reply
        // restore label_loginButton, and a good reply sets label_loginAction.
        lgnButton.setText( "Ingresando..." );

        try
        {
            jsonDatos.put( "user_id", user );
            jsonDatos.put("password", password);
        }catch( JSONException e ){
            Toast.makeText( this,"Se ha presentado un error al ingresar, intente mas tarde",Toast.LENGTH_LONG ).show();
        }

        Connection loginConnection = new Connection();
        // The outcome of this POST arrives in either onSuccess or onFailure of the callback below.
        loginConnection.GeneralServiceCall(this, Request.Method.POST,
                "https://app-services.example/api/auth/login",jsonDatos,new ServiceCallBackObject(){
                    @Override
                    public void onSuccess( JSONObject result ) {
                        String token="";
                        if(result != null)
                        {
                            try
                            {
                                // If any level of responseData.authorization.access_token is
                                // missing, JSONException is thrown and the catch restores the
                                // button, shows a toast and returns before navigation.
                                token = result.getJSONObject("responseData").getJSONObject( "authorization").getString( "access_token" );
                                lgnButton.setText( getString( R.string.label_loginAction) );

                                // Credentials are saved only when the box is ticked. The password
                                // goes through encryptPassword, which stores an empty string if
                                // encryption fails.
                                if(ckbRemember.isChecked()){
                                    SharedPreferences.Editor editor = configurationsPreferences.edit();
                                    editor.putBoolean( "isRemember", true );
                                    editor.putBoolean( "isAutoLogin", true );
                                    editor.putString( "user", user );
                                    editor.putString( "password", encryptPassword( password ) );
                                    // apply() writes the preferences in the background without
                                    // blocking the callback.
                                    editor.apply();
                                }

                                // The singleton makes the user, plain password and token reachable
                                // from anywhere in the process.
                                UserApp.getInstance().userName = user;
                                UserApp.getInstance().password = password;
                                UserApp.getInstance().token = token;

                                SharedPreferences preferences = getSharedPreferences("configuracion",Context.MODE_PRIVATE);

                                // Only a stored true is copied to MapState. When coverageActive is
                                // false or absent, isMapCoverage keeps whatever value it already
                                // had.
                                if(preferences.getBoolean("coverageActive",false))
                                {
                                    MapState.getInstance().isMapCoverage = preferences.getBoolean("coverageActive",false);
                                }
                            }catch( JSONException e ){
                                e.printStackTrace();
                                lgnButton.setText( getString( R.string.label_loginButton ) );
                                Toast.makeText( LoginActivity.this,"Se ha presentado un error al ingresar, intente mas tarde",Toast.LENGTH_LONG ).show();
                                return;
                            }
                            // LoginActivity is not finished here, so Back from HomeActivity
                            // returns to this screen.
                            startActivity( new Intent( LoginActivity.this, HomeActivity.class) );
                        }
                    }

                    @Override
                    public void onFailure( VolleyError error ) {

                        // Every Volley error, whether a network fault or an error status, is
                        // reported to the user as a wrong user name.
                        lgnButton.setText( getString( R.string.label_loginButton ) );
                        MessageDialog dialog = new MessageDialog(LoginActivity.this,"Usuario incorrecto","Por favor verifique su usuario");
                        dialog.ShowAlertDialog();
                    }
                });
    }

    /*The remembered password is stored encrypted with a key kept in the Android keystore*/
    private Cipher passwordCipher( int mode, byte[] iv ) throws Exception {
        // The AndroidKeyStore must be loaded, with a null parameter, before aliases can be queried
        // or keys read.
        KeyStore keyStore = KeyStore.getInstance( "AndroidKeyStore" );
        keyStore.load( null );
        // The key is generated once, on first use, under the alias rememberedPassword and reused
        // afterwards. Stored passwords decrypt only while that key stays in the keystore, because
        // a newly generated key cannot open values made with the old one.
        if( !keyStore.containsAlias( "rememberedPassword" ) ){
            KeyGenerator generator = KeyGenerator.getInstance( KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore" );
            generator.init( new KeyGenParameterSpec.Builder( "rememberedPassword", KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT )
                    .setBlockModes( KeyProperties.BLOCK_MODE_GCM )
                    .setEncryptionPaddings( KeyProperties.ENCRYPTION_PADDING_NONE ).build() );
            generator.generateKey();
        }
        Cipher cipher = Cipher.getInstance( "AES/GCM/NoPadding" );
        SecretKey key = (SecretKey) keyStore.getKey( "rememberedPassword", null );
        // With no IV, the cipher picks a fresh random IV for encryption, which encryptPassword
        // reads back through getIV(). Decryption passes the stored IV with a 128-bit
        // authentication tag length.
        if( iv == null ){
            cipher.init( mode, key );
        }else{
            cipher.init( mode, key, new GCMParameterSpec( 128, iv ) );
        }
        return cipher;
    }

    /**
     * Returns Base64(IV) + ":" + Base64(ciphertext). Base64 output has no colon, so
     * decryptPassword can split on it, and NO_WRAP keeps line breaks out. A 12-byte IV, for
     * example, becomes 16 characters before the colon. Any failure is logged and yields an empty
     * string.
     */
    private String encryptPassword( String password ){
        try{
            Cipher cipher = passwordCipher( Cipher.ENCRYPT_MODE, null );
            byte[] encrypted = cipher.doFinal( password.getBytes( "UTF-8" ) );
            return Base64.encodeToString( cipher.getIV(), Base64.NO_WRAP ) + ":" + Base64.encodeToString( encrypted, Base64.NO_WRAP );
        }catch( Exception e ){
            Log.e( GlobalVars.getInstance().ErrorTag, e.toString() );
            return "";
        }
    }

    /**
     * Reverses encryptPassword. An empty stored value splits into one part, so reading parts[1]
     * throws and the catch returns an empty string. The same happens when the GCM tag check fails
     * because the data and key no longer match.
     */
    private String decryptPassword( String stored ){
        try{
            String[] parts = stored.split( ":" );
            Cipher cipher = passwordCipher( Cipher.DECRYPT_MODE, Base64.decode( parts[0], Base64.NO_WRAP ) );
            return new String( cipher.doFinal( Base64.decode( parts[1], Base64.NO_WRAP ) ), "UTF-8" );
        }catch( Exception e ){
            Log.e( GlobalVars.getInstance().ErrorTag, e.toString() );
            return "";
        }
    }

    /*Request all the necessary permission for the application*/
    private void requestPermissions(){
        // Dexter asks for the whole set first; the rationale callback lets the request continue
        // without showing any explanation.
        Dexter.withActivity( this)
                .withPermissions(
                        android.Manifest.permission.READ_EXTERNAL_STORAGE,
                        android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        android.Manifest.permission.ACCESS_FINE_LOCATION,
                        android.Manifest.permission.ACCESS_COARSE_LOCATION,
                        android.Manifest.permission.CAMERA,
                        android.Manifest.permission.INTERNET,
                        android.Manifest.permission.RECEIVE_BOOT_COMPLETED,
                        android.Manifest.permission.GET_ACCOUNTS,
                        android.Manifest.permission.ACCESS_NETWORK_STATE)
                .withListener( new MultiplePermissionsListener() {

                    @Override
                    public void onPermissionsChecked( MultiplePermissionsReport report ) {
                        report.areAllPermissionsGranted();
                        report.isAnyPermissionPermanentlyDenied();
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown( List<PermissionRequest> list, PermissionToken token ) {
                        token.continuePermissionRequest();
                    }
                } ).onSameThread()
            .check();

        // The five runtime permissions are then checked again, and only the first missing one is
        // requested, in this order: fine location, write storage, coarse location, camera, read
        // storage. Each has its own request code (66, 67, 65, 68, 69), which
        // onRequestPermissionsResult switches on.
        int fineLocation = ContextCompat.checkSelfPermission( LoginActivity.this, android.Manifest.permission.ACCESS_FINE_LOCATION );
        int writeStorage = ContextCompat.checkSelfPermission( LoginActivity.this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE );
        int readStorage = ContextCompat.checkSelfPermission( LoginActivity.this, android.Manifest.permission.READ_EXTERNAL_STORAGE );
        int coarseLocation = ContextCompat.checkSelfPermission( LoginActivity.this, android.Manifest.permission.ACCESS_COARSE_LOCATION );
        int cameraPermission = ContextCompat.checkSelfPermission( LoginActivity.this, android.Manifest.permission.CAMERA );


        if( fineLocation != PackageManager.PERMISSION_GRANTED )
        {
            ActivityCompat.requestPermissions(this,new String[]{
                    android.Manifest.permission.ACCESS_FINE_LOCATION},
                    66);
        }else if( writeStorage != PackageManager.PERMISSION_GRANTED ){
            ActivityCompat.requestPermissions(this, new String[]{
                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    67);
        }else if( coarseLocation != PackageManager.PERMISSION_GRANTED ){
            ActivityCompat.requestPermissions(this, new String[]{
                    android.Manifest.permission.ACCESS_COARSE_LOCATION},
                    65);
        }else if( cameraPermission != PackageManager.PERMISSION_GRANTED ){
            ActivityCompat.requestPermissions(this, new String[]{
                    android.Manifest.permission.CAMERA},
                    68);
        }else if( readStorage != PackageManager.PERMISSION_GRANTED ){
            ActivityCompat.requestPermissions(this, new String[]{
                    android.Manifest.permission.READ_EXTERNAL_STORAGE},
                    69);
        }


    }


    @Override
    public void onRequestPermissionsResult( int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults ) {

        int fineLocation = ContextCompat.checkSelfPermission( LoginActivity.this, android.Manifest.permission.ACCESS_FINE_LOCATION );
        int writeStorage = ContextCompat.checkSelfPermission( LoginActivity.this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE );
        int coarseLocation = ContextCompat.checkSelfPermission( LoginActivity.this, android.Manifest.permission.ACCESS_COARSE_LOCATION );
        int permissionCamera = ContextCompat.checkSelfPermission( LoginActivity.this,android.Manifest.permission.CAMERA );
        int readStorage = ContextCompat.checkSelfPermission( LoginActivity.this,android.Manifest.permission.READ_EXTERNAL_STORAGE );

        // A case re-runs requestPermissions when the permission just asked for was granted and
        // another is still missing, so the chain walks the list one request at a time. For
        // example, if 66 is granted while write storage is missing, the next call asks for write
        // storage under 67. A denial, or an empty grantResults from a cancelled dialog, ends the
        // chain.
        switch( requestCode ){
            case 65:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if ((writeStorage != PackageManager.PERMISSION_GRANTED) || (fineLocation!= PackageManager.PERMISSION_GRANTED)) {
                        requestPermissions();
                    }
                }
                break;
            case 66:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if ((writeStorage != PackageManager.PERMISSION_GRANTED) || (coarseLocation != PackageManager.PERMISSION_GRANTED)) {
                        requestPermissions();
                    }
                }
                break;
            case 67:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if ((fineLocation != PackageManager.PERMISSION_GRANTED) || (coarseLocation != PackageManager.PERMISSION_GRANTED)) {
                        requestPermissions();
                    }
                }
                break;
            case 68:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    if ( (permissionCamera != PackageManager.PERMISSION_GRANTED) || (permissionCamera != PackageManager.PERMISSION_GRANTED) ) {
                        requestPermissions();
                    }
                }
                break;
            case 69:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                    if ( (readStorage != PackageManager.PERMISSION_GRANTED) || (readStorage != PackageManager.PERMISSION_GRANTED) ) {
                        requestPermissions();
                    }
                }
                break;
        }
    }
}
