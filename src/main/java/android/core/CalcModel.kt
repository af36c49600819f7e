package android.core

/** A keypad layout's model: its primary and secondary key lists: [ExpressionGroups]. */
typealias CalcModel = ExpressionGroups
