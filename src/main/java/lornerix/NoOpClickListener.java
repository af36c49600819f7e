/*
 * Dialog button listener that does nothing, so a click only dismisses the dialog.
 */
package lornerix;

import android.content.DialogInterface;

final class NoOpClickListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // No action
    }
}
