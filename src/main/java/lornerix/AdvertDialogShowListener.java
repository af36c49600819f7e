package lornerix;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Button;

/**
 * Overrides the default behaviour of dialog listeners and performs the upgrade only, dialog is kept shown.
 */
class AdvertDialogShowListener implements DialogInterface.OnShowListener {
    
    final AdvertDialogFragment owner;
    
    final AlertDialog dialog;

    AdvertDialogShowListener(AdvertDialogFragment owner, AlertDialog dialog) {
        this.owner = owner;
        this.dialog = dialog;
    }

    @Override
    public void onShow(DialogInterface dialogInterface2) {
        // Buttons exist only once the dialog is shown. Setting a View listener replaces the
        // dialog's own click handling, so clicking no longer dismisses.
        Button upgradeButton = dialog.getButton(AlertDialog.BUTTON_NEUTRAL);
        upgradeButton.setOnClickListener(new AdvertUpgradeClickListener(this));
    }

}
