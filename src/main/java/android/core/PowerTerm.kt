/*
 * Mutable pair of an integer exponent and a base node, both reassignable.
 */
package android.core

internal class PowerTerm(var exponent: Int, var base: Node) {
}
