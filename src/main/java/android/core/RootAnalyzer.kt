/*
 * Recognises root expressions in an expression tree and reports their degree as an integer from 2
 * to 20, or -1 when none applies. getRootDetail classifies a node either as a plain root or as a
 * root-power node, which it rewrites. getRootDegree scans a formula chain for a single variable
 * power, or otherwise falls back to getRootDetail. Both rely on extractRoot to read the exponent
 * as a number or fraction, and on toDegree to bound its numerator.
 */
package android.core

import java.math.BigDecimal

class RootAnalyzer {
    /**
     * A leading negation is ignored. SQRT, CBRT and ROOT nodes are returned unchanged with the
     * flag false.
     */
    fun getRootDetail(node: GameNode): RootDetailInfo? {
        val unwrapped = ExpressionHelper.unwrapNegation(node)
        if (!ExpressionHelper.isOperatorNode(unwrapped)) return null
        val op = unwrapped as GroupNode2
        val mode = op.mode
        if (mode === Operator.SQRT || mode === Operator.CBRT || mode === Operator.ROOT) {
            return RootDetailInfo(op, false)
        }
        if (mode === Operator.ROOT_POWER) {
            val equation = ExpressionHelper.operandOf(op)
            val ratio = extractRoot(op) ?: return null
            // For ROOT_POWER, the advanced exponent fraction is reverse-subtracted against a deep
            // copy of the operand. The result is flagged true, and the original tree is left
            // untouched.
            val next = ratio.advance()
            val subtracted = ExpressionHelper.reverseSubtract(equation!!.copyNode(true), ExpressionHelper.buildFraction(next))
            return RootDetailInfo(subtracted, true)
        }
        return null
    }

    /**
     * A formula chain qualifies only if exactly one child is a power of a bare variable and no
     * other child contains a variable. Two such powers, or a variable elsewhere, give -1.
     */
    fun getRootDegree(node: GameNode): Int {
        if (ExpressionHelper.isFormulaChain(node)) {
            val count = node.childCount
            var rootBase: GroupNode2? = null
            for (i in 0 until count) {
                val child = node.getChild(i)
                if (ExpressionHelper.hasOperatorType(child, Operator.POWER)) {
                    val group = child as GroupNode2
                    if (ExpressionHelper.isVariableNode(ExpressionHelper.operandOf(group))) {
                        if (rootBase != null) return -1
                        rootBase = group
                        continue
                    }
                }
                if (ExpressionHelper.containsVariable(child)) {
                    return -1
                }
            }
            val target = rootBase ?: return -1
            val op = target.mode
            // SQUARE and CUBE carry their degree in the mode itself, so no exponent needs parsing.
            if (op === Operator.SQUARE) return 2
            if (op === Operator.CUBE) return 3
            val operand = ExpressionHelper.childForOperator(target)
            if (ExpressionHelper.isNumberNode(operand)) {
                val parsed = extractRoot(target) ?: return -1
                return toDegree(parsed.numerator)
            }
            return -1
        }

        val rootInfo = getRootDetail(node) ?: return -1
        val m = rootInfo.node.mode
        if (m === Operator.SQRT) return 2
        if (m === Operator.CBRT) return 3
        if (m === Operator.ROOT) {
            val parsed = extractRoot(rootInfo.node) ?: return -1
            return toDegree(parsed.numerator)
        }
        return -1
    }

    /**
     * Accepts only integers strictly above 1 and at most 20. For example, 3 gives 3, while 1, 21
     * and 2.5 all give -1.
     */
    fun toDegree(numerator: BigDecimal?): Int {
        if (!BigRealMath.util.isInteger(numerator)) return -1
        if (numerator!!.compareTo(BigDecimal.ONE) > 0
            && numerator.compareTo(BigDecimal.valueOf(20L)) <= 0
        ) {
            return numerator.toInt()
        }
        return -1
    }

    fun extractRoot(op: GroupNode2): Degree? {
        var exponent: GameNode = ExpressionHelper.childForOperator(op)!!
        // If the exponent child wraps another node, that first inner node is read instead.
        val inner = exponent.firstChild
        if (inner != null) exponent = inner
        if (!ExpressionHelper.isNumberNode(exponent) && !ExpressionHelper.isChoiceOp(exponent)) {
            return null
        }
        if (ExpressionHelper.isNumberNode(exponent)) {
            val root = ExpressionHelper.numericValue(exponent)
            val math = BigRealMath.util.getCurrentArithmetic()
            try {
                // Arithmetic failures while splitting the number surface as null rather than as an
                // exception.
                return math.splitScaled(root, false)
            } catch (e: CalcException) {
                return null
            }
        }
        // A non-numeric exponent is converted to a fraction only when its node type is ROOT.
        if (exponent.getNodeType() !== ErrorCode2.ROOT) return null
        return ExpressionHelper.toFraction(exponent)
    }
}
