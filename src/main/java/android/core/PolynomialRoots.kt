/*
 * Holds a list of root nodes, a remainder node and two flags.
 */
package android.core

data class PolynomialRoots(
    var roots: List<GameNode>,
    var remainder: GameNode,
    var forcedImaginaryResults: Boolean = false,
    var checkResults: Boolean = false
)
