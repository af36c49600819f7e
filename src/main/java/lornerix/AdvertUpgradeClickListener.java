package lornerix;

import android.view.View;

/**
 * Opens the Pro version in the market when the upgrade button is clicked.
 */
class AdvertUpgradeClickListener implements View.OnClickListener {
    
    final AdvertDialogShowListener showListener;

    AdvertUpgradeClickListener(AdvertDialogShowListener showListener) {
        this.showListener = showListener;
    }

    @Override
    public void onClick(View button) {
        // Opens the Pro store page. The dialog is not dismissed and stays visible.
        showListener.owner.openProMarket();
    }

}
