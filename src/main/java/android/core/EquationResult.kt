package android.core

/**
 * Holds the results of an equation.
 */
data class EquationResult(val result: MutableList<String> = ArrayList())
