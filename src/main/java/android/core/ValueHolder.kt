/*
 * Immutable record of a classification, an input node and an optional output node.
 */
package android.core

class ValueHolder(val type: Classification, val input: GameNode, val output: GameNode?)
