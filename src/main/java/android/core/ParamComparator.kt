package android.core

class ParamComparator : Comparator2() {

    override fun evaluate(node: Node, context: MatchFunctionContext): Int {
        val values = context.getMatchedValues()!!
        val comparison = values.findByName("param")!!
        val value = comparison.getValue()
        val substituteName = context.getSubstituteName()
        val hasVariable = Arithmetic2.instance.hasVariableNamed(value, substituteName)
        return if (hasVariable) -1 else 0
    }
}
