/*
 * A toggle that is enabled only while the sheet's section tracks this exact tab object, compared
 * by identity. Its refresh invalidates every child of the sheet.
 */
package android.core

internal class SheetRefreshListener(
    private val sheet: FormulaView2,
    private val tab: Dictionary
) : AbstractToggle() {

    override fun refresh() {
        for (child in FormulaView2.getItems(sheet)) {
            child.invalidate()
        }
    }

    override fun isEnabled(): Boolean = sheet.section!!.track === tab
}
