/*
 * Counts as enabled when the sheet listener's source equals base; refresh redraws every symbol the
 * sheet reports.
 */
package android.core

internal class SheetSelectionState(val sheet: FormulaView2, val base: Direction) : AbstractToggle(){
    override fun isEnabled(): Boolean {
        val listener = sheet.listener!!
        return listener.source==base
    }

    override fun refresh() {
        for (s in FormulaView2.getSymbols(sheet)){
            s!!.invalidate()
        }
    }
}
