package android.core

/** The keypad view a layout is shown in: [BaseCalcView]. */
typealias BaseMeasuredLayout = BaseCalcView
