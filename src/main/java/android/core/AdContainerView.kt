package android.core

import android.content.Context
import android.view.View
import android.widget.LinearLayout

/**
 * The banner area that AdManager places beside a screen: holds the ad view, centred.
 */
class AdContainerView(context: Context) : LinearLayout(context) {
    init {
        orientation = VERTICAL
    }

    fun setAdView(adView: View?) {
        removeAllViews()
        if (adView != null) {
            addView(adView)
        }
    }
}
