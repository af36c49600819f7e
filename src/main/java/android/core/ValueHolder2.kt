/*
 * Serializable holder whose text form is either an Operator name or a CalculationSnapshot. Each
 * setter records through hasObject which field was assigned last: setting kind clears the flag,
 * and setting objectValue sets it, even when the value is null.
 */
package android.core

import java.io.Serializable

/**
 * Holds either an [Operator] kind or a [CalculationSnapshot].
 */
class ValueHolder2 : Serializable {
    companion object

    var kind: Operator = Operator.DEFAULT
        set(value) {
            field = value
            hasObject = false
        }
    var objectValue: CalculationSnapshot? = null
        set(value) {
            field = value
            hasObject = true
        }

    var hasObject: Boolean = false

    override fun toString(): String {
        // If objectValue was set to null last, this returns "null".
        return if (hasObject) objectValue.toString() else kind.name
    }
}
