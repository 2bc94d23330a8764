/*
 * Keeps a context, title and message. ShowAlertDialog builds an AppCompat AlertDialog from them
 * whose single button closes it without a listener.
 */
package welmedor.directvcobertura.Utils;

import android.content.Context;
import android.support.v7.app.AlertDialog;

/** A dialog with a title, a message and an "Aceptar" button. */
public class MessageDialog {

    private Context context;
    private String title;
    private String message;

    public MessageDialog(Context context, String title, String message) {
        this.context = context;
        this.title = title;
        this.message = message;
    }

    /**
     * Each call builds and shows a new dialog; the context must be able to host an AppCompat
     * dialog.
     */
    public void ShowAlertDialog() {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("Aceptar", null)
                .show();
    }
}
