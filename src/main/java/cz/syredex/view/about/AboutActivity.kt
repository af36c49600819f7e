package cz.syredex.view.about

import android.content.Intent
import android.os.Bundle

import android.core.AboutFragment
import android.core.DensityScaler

import cz.syredex.AlternativeActivity

/**
 * The About screen of the ADVANCED calculator: hosts [AboutFragment] (the main menu's About item and
 * AboutLauncher open it).
 */
class AboutActivity : AlternativeActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (isFinishing) {
            return
        }
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().add(android.R.id.content, AboutFragment()).commit()
        }
    }

    companion object {
        /** Opens the About screen over the current activity. */
        @JvmStatic
        fun show() {
            val activity = DensityScaler.getInstance().getCurrentActivity() ?: return
            activity.startActivity(Intent(activity, AboutActivity::class.java))
        }
    }
}
