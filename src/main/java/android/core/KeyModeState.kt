package android.core

/**
 * Where [KeyModeHandler] stands in its key sequence ([mode]: 0 none yet, 1 after CLEAR, 2 after CLEAR and
 * INCREMENT), and the status text the finished sequence shows.
 */
class KeyModeState {

    fun showStatus(text: String) {
        ScreenUtils.showToast(text, false)
    }

    companion object {
        @JvmField
        var mode = 0
    }
}
