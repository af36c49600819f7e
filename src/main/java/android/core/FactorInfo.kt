/*
 * Mutable value holder that pairs a list of factors with two boolean flags.
 */
package android.core

data class FactorInfo(
    var factor: List<Double>,
    var ultimateFactor: Boolean,
    var ultimateRemainder: Boolean
)
