package android.core

/** A plain keypad cell (the user's layout shows its empty places with it): [CellView]. */
typealias CalcButton = CellView
