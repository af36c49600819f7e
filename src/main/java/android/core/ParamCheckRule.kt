/*
 * Returns -1 when the matched "param" value contains a variable with the context's substitute
 * name, otherwise 0.
 */
package android.core

class ParamCheckRule : Rule() {

    override fun evaluate(node: MathNode, context: Context3): Int {
        val values = context.matchedValues!!
        val wildcard = values.lookup("param")
        return if (Arithmetic2.hasVariableNamed(wildcard!!.value, context.substituteName!!)) -1 else 0
    }
}
