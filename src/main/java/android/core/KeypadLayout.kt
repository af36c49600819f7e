package android.core

/** The keypad view (its cells find it among their parents; the calculator screen finds its layout through it): [BaseCalcView]. */
typealias KeypadLayout = BaseCalcView
