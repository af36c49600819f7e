/*
 * Opens the about screen, started from whichever activity the density scaler currently reports as
 * current.
 */
package android.core

import android.content.Intent

import cz.syredex.view.about.AboutActivity

class AboutLauncher() {
    fun openAbout() {
        val activity = DensityScaler.getInstance().getCurrentActivity()
        activity!!.startActivity(Intent(activity, AboutActivity::class.java))
    }
}
