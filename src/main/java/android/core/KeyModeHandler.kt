package android.core

import cz.syredex.CalculatorActivity

/**
 * Tracks a short sequence of operator keys and runs the matching action
 * once the sequence is complete.
 */
class KeyModeHandler {

    fun handleInput(op: Operator): Boolean {
        when (KeyModeState.mode) {
            2 -> {
                KeyModeState.mode = 0
                if (op == Operator.EXIT) {
                    BaseController.current.getMode()!!.setBusy(true)
                    KeyModeState().showStatus(SeriesCalculator.decodeString(""))
                    return true
                } else if (op == Operator.OPEN_URL) {
                    openUrl()
                    return true
                }
            }
            1 -> if (op === Operator.INCREMENT) {
                KeyModeState.mode++
            } else if (op !== Operator.CLEAR) {
                KeyModeState.mode = 0
            }
            else -> KeyModeState.mode = if (op === Operator.CLEAR) 1 else 0
        }
        return false
    }


    fun openUrl() {
        val url = RemoteConfigHelper.getLink() ?: return
        val ac: CalculatorActivity = ScreenUtils.instance.getCalculatorActivity()!!
        FeatureFlags.instance.openExternal(ac, Page.decodeString(""), url)
    }


}
