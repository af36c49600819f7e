/*
 * Scores a match as -1 when the matched param value contains a variable with the context's
 * substitute name, and 0 otherwise; a missing match list, param or name throws.
 */
package android.core

class ParamComparator : Comparator2() {

    override fun evaluate(node: Node, context: MatchFunctionContext): Int {
        val values = context.matchedValues!!
        val comparison = values.findByName("param")!!
        val value = comparison.getValue()
        val substituteName = context.substituteName
        val hasVariable = Arithmetic2.instance.hasVariableNamed(value, substituteName!!)
        return if (hasVariable) -1 else 0
    }
}
