/*
 * Holds two mutable Triple values, exposed as first and second.
 */
package android.core

class ItemPair(
    var first: Triple,
    var second: Triple
)
