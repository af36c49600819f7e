/*
 * Decides whether an option is enabled from the timer session, the editor's filter and direction,
 * and the panel for the app's current input mode.
 */
package android.core

class PremiumChecker {
    /**
     * @param filter If non-null, use this instead of the editor state's filter
     */
    fun isEnabled(filter: EditorMode? = null): Boolean {
        val remoteEnabled = TimerManager.hasActiveSession() &&
            !TimerManager.getSessionRecord()!!.getReversed()

        // An active, non-reversed session forces false before any editor state is read.
        if (remoteEnabled) return false

        val optionFilter = filter ?: state!!.filter
        val panel = ViewSettings.createPanel(
            AppContainer.instance.inputMode!!,
            AppContainer.instance.ident, false
        )

        return optionFilter === EditorMode.DEFAULT &&
            state!!.getDirection() === Direction.DEFAULT &&
            panel!!.isEnabled()
    }

    val value: Any
        get() = BaseEditor.getLock()

    val state: BaseEditor?
        get() = BaseEditor.getInstance()
}
