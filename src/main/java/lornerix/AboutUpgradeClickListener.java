package lornerix;

import android.view.View;

/**
 * Opens the Pro version in the market when the upgrade button is clicked.
 */
class AboutUpgradeClickListener implements View.OnClickListener {
    
    final AboutDialogShowListener showListener;

    AboutUpgradeClickListener(AboutDialogShowListener showListener) {
        this.showListener = showListener;
    }

    @Override
    public void onClick(View button) {
        // Opens the Pro store page. The dialog is not dismissed and stays visible.
        showListener.owner.openProMarket();
    }

}
