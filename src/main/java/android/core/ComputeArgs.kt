/*
 * Holds a computation's constructor arguments as read-only properties, with two extension getters
 * for the type and the reversed flag.
 */
package android.core

class ComputeArgs(kind: Country, scale: Int, tokens: Array<Operator>, items: Array<EvalMode>?, reversed: Boolean) {

    val type: Country = kind
    val scale: Int = scale
    val tokens: Array<Operator> = tokens
    val items: Array<EvalMode>? = items
    val reversed: Boolean = reversed

    companion object
}

fun ComputeArgs.getReversed(): Boolean = reversed

fun ComputeArgs.getType(): Country = type
