/*
 * Clears the RichTextLayout cache, refreshes the shared BaseController, then locks its cursor.
 */
package android.core

class StateResetter {

    fun reset() {
        RichTextLayout.utils.clearCache()

        // BaseController.instance must exist, or the !! throws.
        val editor = BaseController.instance!!
        editor.refreshState(true, false, false, false)
        editor.cursor!!.isLocked = true
    }
}
