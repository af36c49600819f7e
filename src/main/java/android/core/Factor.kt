package android.core

/** A list of factors raised to a power. */
data class Factor(var factor: List<Any>, var power: Int)
