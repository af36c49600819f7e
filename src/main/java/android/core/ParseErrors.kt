package android.core

/** The failure of a built-in rule pattern that does not parse (FormulaParser): Preconditions.fail throws it. */
typealias ParseErrors = Preconditions
