package android.core

/** Series check of ValueResolver's table: applies where the term does not depend on the index and is not zero. */
class ConstantTermRule : Rule() {
    override fun evaluate(node: GameNode, context: MatchFunctionContext): Int {
        val term = context.matchedValues!!.lookup("")?.value ?: return -1
        val index = context.substituteName ?: return -1
        return if (!ExpressionHelper.hasVariableNamed(term, index) && !ExpressionHelper.isZeroValued(term)) 0 else -1
    }
}
