package cz.syredex.view.about

import android.content.Intent

import android.core.AboutFragment
import android.core.DensityScaler
import android.core.DetailFragment2

import cz.syredex.view.MasterDetailActivity

/**
 * The About screen of the ADVANCED calculator: hosts [AboutFragment] (the main menu's About item and
 * AboutLauncher open it).
 */
class AboutActivity : MasterDetailActivity() {

    override fun createMasterFragment(): DetailFragment2 = AboutFragment()

    override fun createDetailFragment(id: String?): DetailFragment2 = AboutFragment()

    companion object {
        /** Opens the About screen over the current activity. */
        @JvmStatic
        fun show() {
            val activity = DensityScaler.getInstance().getCurrentActivity() ?: return
            activity.startActivity(Intent(activity, AboutActivity::class.java))
        }
    }
}
