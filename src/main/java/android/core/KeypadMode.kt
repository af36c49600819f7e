package android.core

/** A keypad's measuring mode (the palette qualifier its keys are sized by, [DisplayMode]) as CellView names it. */
typealias KeypadMode = DisplayMode
