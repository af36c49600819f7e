/*
 * Opens the upgrade screen once the session is enabled, rechecking every 50 ms while the retry
 * count lasts and launching anyway when it runs out. The intent carries the reason (only when
 * given), the feature, the tag and an owned flag. The owned flag also picks the request code the
 * activity receives back.
 */
package android.core

import android.content.Intent
import android.os.Handler
import android.os.Looper
import cz.syredex.view.upgrade.UpgradeActivity

class UpgradeLauncher {
    fun showUpgradeFor(feature : String, tag : String, force : Boolean)
    {
        showUpgradeWith(null, feature, tag, force)
    }

    fun showUpgradeWith(reason : String?, feature : String, tag : String, force : Boolean)
    {
        // Starts with 200 retries; at 50 ms each, that waits up to 200 × 50 = 10000 ms before
        // launching regardless of the session.
        showUpgradeDelayed(reason, feature, tag, force, 200)
    }

    fun showUpgradeDelayed(reason : String?, feature : String?, tag : String?, force : Boolean, retries : Int)
    {
        if (retries > 0 && !SessionHolder.instance.isEnabled) {

            // not ready yet: try again in 50 ms
            handler.postDelayed({
                // The retry goes through the companion, which creates a new launcher and passes
                // retries - 1, so the count reaches 0 and ends the loop.
                launchUpgrade(reason, feature, tag, force, retries)
            }, 50)
            return
        }

        val activity = DensityScaler.instance.currentActivity!!
        FeatureToggles.logFlagEvent(tag ?: "", false)
        val intent = Intent(activity, UpgradeActivity::class.java)
        if (reason != null)
        {
            intent.putExtra(StringPair.unscramble(""), reason)
        }
        intent.putExtra(FormulaParser2.unscramble(""), feature)
        intent.putExtra(StringPair.unscramble(""), tag)
        // Owned when forced or when the scope is PRO; owned launches use request code 2 and the
        // others use 3.
        val useOwned = force || LocaleRegistry.scope == DeviceType.PRO
        intent.putExtra(FormulaParser2.unscramble(""), useOwned)
        activity.startActivityForResult(intent, if (useOwned) 2 else 3)
    }

    /**
     * A new main-looper Handler is created on each access, so the delayed retries run on the main
     * thread.
     */
    val handler : Handler get() = Handler(Looper.getMainLooper())

    companion object
    {
        fun launchUpgrade(reason : String?, feature : String?, tag : String?, force : Boolean, retries : Int)
        {
            UpgradeLauncher().showUpgradeDelayed(reason, feature, tag, force, retries - 1)
        }
    }

}
