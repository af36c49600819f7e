/*
 * Creates a ModeFragment, sets its mode to the given state and shows it.
 */
package android.core

class ExportDispatcher {
    fun dispatchInput(state: Alignment) {
        val frag = ModeFragment()
        frag.setMode(state)
        frag.show(Section.xorDecode(""))
    }
}
