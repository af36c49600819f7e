/*
 * Controller that always reports itself disabled and not primary, and enables every operator
 * except NONE, both at construction and on each evaluateSelected. Enabling it without a current
 * page first re-sets its session and calls stepRightmost on it. Then the layout's visibility
 * follows the flag.
 */
package android.core

class ModeController : CalcController() {

    override fun isEnabled(): Boolean = false

    override fun setEnabled(enabled: Boolean) {
        // Only an enable request with no current page touches the session; a disable request just
        // hides the layout.
        if (enabled && getCurrentPage() == null) {
            val session = getSession()!!
            setSession(session)
            session.stepRightmost()
        }
        val vivify = getLayout()
        if (vivify != null) {
            vivify.setVisible(enabled)
        }
    }

    /** The value-edit screen's editor: it does not replace the calculator's editor ([BaseEditor.instance]). */
    override fun isPrimary(): Boolean = false

    override fun evaluateSelected() {
        refreshFlags()
    }

    init {
        evaluateSelected()
    }

    // Povoli vsechny operatory krome NONE.
    override fun refreshFlags() {
        for (op in Constants.values()) {
            if (op != Constants.NONE) {
                setOperatorEnabled(op, true)
            }
        }
    }
}
