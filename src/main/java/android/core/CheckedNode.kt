package android.core

import java.math.BigDecimal

class CheckedNode(node: Node, nBase: Direction) : NumericEvaluator(node, nBase) {

    init {
        this.angleMode = AngleMode.STRICT
    }

    val type = EvalMode.Q;

    override fun getResultKind(): EvalMode {
        return type
    }

    override fun computeReady(): Boolean {
        if (!super.computeReady()) {
            return false
        }
        var value: Node? = node
        val numbers: Arithmetic2 = Arithmetic2.instance
        if (numbers.hasOperatorDeep(value))
            value = numbers.getOnlyChild(value)
        if (numbers.hasNumericValue(value))
            return false
        if (numbers.isOneValued(value))
            return false
        value = numberTextOf(value)
        if (!numbers.isNumberNode(value))
            return false
        val arithmetic: Arithmetic = context.getArithmetic()
        var dn: BigDecimal = numbers.numericValue(value!!)
        val util = Arithmetic.util
        dn = arithmetic.roundTo(dn, util.getTen())
        return !util.isAbsLessEq(dn)
    }


}

/** Whether the node is a one-operand operator around a number (the form getOnlyChild unwraps). */
private fun ExpressionHelper.hasOperatorDeep(node: GameNode?): Boolean = isUnaryOperatorNode(node)

/** Whether the node is a number of value one; no node is not. */
private fun ExpressionHelper.isOneValued(node: GameNode?): Boolean = node != null && isOneValued(node)

/** The request's arithmetic (Evaluator.arithmetic). */
private fun Evaluator.getArithmetic(): Arithmetic = arithmetic

/** The value rounded to the given number of significant digits, the count given as a number. */
private fun BigRealMath.roundTo(value: BigDecimal, digits: BigDecimal): BigDecimal = roundTo(value, digits.toInt())
