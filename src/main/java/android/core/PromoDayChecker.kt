/*
 * Decides whether to show a promotion. The remote feature must be on, the editor filter must not
 * be PROMO_BLOCKED, and the mode must be PROMO_ALWAYS, or PROMO_FREE_ONLY for non-premium users.
 * isEnabled always returns false.
 */
package android.core

import java.util.Calendar

object PromoDayChecker {
    fun shouldShowPromo(): Boolean {
        val mode = AppSettings2.instance.calcMode
        val premium: Boolean = BaseMenuProvider.isPremium
        if (RemoteConfigHelper.isFeatureOn() && BaseEditor.mode!!.getFilter() !== EditorMode.PROMO_BLOCKED && ((!premium && mode == CalcMode.PROMO_FREE_ONLY) || mode == CalcMode.PROMO_ALWAYS)) {
            val cal = Calendar.getInstance()
            cal.setTimeInMillis(System.currentTimeMillis())
            val day: Int = cal.get(Calendar.DAY_OF_MONTH)
            // Only days 5, 15 and 25 of the month, in the device's default time zone, qualify.
            return day == 5 || day == 15 || day == 25
        }
        return false
    }

    fun isEnabled(): Boolean {
        return false
    }
}
