package android.core

import cz.syredex.CalculatorActivity

// The mode and layout dialogs hand their choice to the calculator activity, which hands it to the running editor
// (BaseEditor.applyModeChange: keypad layout, custom layout key, editor mode, remembered).
fun CalculatorActivity.applyCalcMode(inputMode: CalcMode, ident: String?, mode: CalcMode2, remember: Boolean) =
    BaseEditor.instance!!.applyModeChange(inputMode, ident, mode, remember)

fun CalculatorActivity.applyDisplay(layout: DisplayMode, ident: String?, mode: CalcMode2, remember: Boolean) =
    applyCalcMode(layout.keypadLayout(), ident, mode, remember)

/**
 * The layout dialog names the keypad layouts by their size (LayoutPanelFactory gives the pocket one for phones,
 * the compact one for tablets, the expanded one for big screens).
 */
val CalcMode.displayMode: DisplayMode
    get() = when (this) {
        CalcMode.SIMPLE -> DisplayMode.POCKET
        CalcMode.STANDARD -> DisplayMode.COMPACT
        CalcMode.EXTENDED -> DisplayMode.EXPANDED
        else -> DisplayMode.CUSTOM
    }

fun DisplayMode.keypadLayout(): CalcMode = when (this) {
    DisplayMode.POCKET -> CalcMode.SIMPLE
    DisplayMode.COMPACT -> CalcMode.STANDARD
    DisplayMode.EXPANDED -> CalcMode.EXTENDED
    else -> CalcMode.CUSTOM
}
