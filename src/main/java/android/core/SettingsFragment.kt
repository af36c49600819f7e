/*
 * Dialog fragment whose two labels come from Cursor.unscrambleText and Cell.decodeString. It shows
 * the same two texts as rows of a vertical layout. load shows the dialog through showSafely under
 * a tag.
 */
package android.core

import android.view.View

class SettingsFragment : BaseDialogFragment() {
    init {
        setLabels(Cursor.unscrambleText(""), Cell.decodeString(""), null)
    }

    override fun createContentView(): View {
        val layout = DialogStyler.instance.createVerticalLayout(activity)
        addLabelRow(layout, Cursor.unscrambleText(""))
        addLabelRow(layout, Cell.decodeString(""))
        return layout
    }

    fun load(tag: String?): Boolean = showSafely(tag)

    companion object
}
