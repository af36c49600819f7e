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
