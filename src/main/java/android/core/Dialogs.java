package android.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * Small dialogs shown by the shell's activities.
 */
public final class Dialogs {
    private Dialogs() {
    }

    /**
     * Asks to confirm the message; OK runs the listener, Cancel just closes.
     */
    public static AlertDialog showConfirmation(Activity activity, String message, DialogInterface.OnClickListener listener) {
        return new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, listener)
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
