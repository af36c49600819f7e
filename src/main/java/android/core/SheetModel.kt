package android.core

/** The settings sheet (keypad layout and its custom name) as the value-edit screen names it: [AppSettings2]. */
typealias SheetModel = AppSettings2
