/*
 * Resolves arithmetic and comparisons between operand nodes where at least one side is a positive
 * or negative infinity. Each case ends in a fixed result node or a CalcException carrying an
 * ErrorCode2. Most operations first reject variable nodes and then classify each side with
 * ExpressionHelper's infinity checks. When the sign or size of a finite side matters, they read it
 * through toDecimal, which simplifies via the shared Calculator2 context. Results are
 * positiveResult, negativeResult or copies of ExpressionHelper constants, and some branches also
 * depend on context.alignment or context.isAvailable().
 */
package android.core

import java.math.BigDecimal

/**
 * Keeps no state of its own; everything beyond node shape is read from the Calculator2 passed in:
 * simplify for numbers, alignment for angle-dependent results, and isAvailable() and math for
 * gated cases.
 */
internal class OperandResolver(private val context: Calculator2) {
    fun toDecimal(value: GameNode): BigDecimal {
        // The `true` argument asks for full simplification, so an expression that reduces to a
        // number is accepted; anything else is rejected as INVALID_INPUT.
        val simplified = context.simplify(value, true)
        if (!ExpressionHelper.isNumberNode(simplified)) {
            throw CalcException(ErrorCode2.INVALID_INPUT)
        }
        return (simplified as EditableNumber).value!!
    }

    fun addOperands(left: GameNode, right: GameNode): GameNode {
        if (ExpressionHelper.isVariableNode(left) || ExpressionHelper.isVariableNode(right)) {
            throw CalcException(ErrorCode2.INVALID_INPUT)
        }
        // The flags are rearranged so that "left" always describes an infinite operand and
        // finiteSide holds the other operand, whichever position each came from.
        var leftPositive = ExpressionHelper.isPositiveInfinity(left)
        var leftNegative = ExpressionHelper.isNegativeInfinity(left)
        val rightPositive: Boolean
        val rightNegative: Boolean
        var finiteSide = left
        if (ExpressionHelper.isPositiveInfinity(right) || ExpressionHelper.isNegativeInfinity(right)) {
            // Right is infinite: its flags move to the left slots and the original left flags move
            // to the right slots, while finiteSide keeps the original left operand.
            rightPositive = leftPositive
            rightNegative = leftNegative
            leftPositive = ExpressionHelper.isPositiveInfinity(right)
            leftNegative = ExpressionHelper.isNegativeInfinity(right)
        } else {
            rightPositive = ExpressionHelper.isPositiveInfinity(right)
            rightNegative = ExpressionHelper.isNegativeInfinity(right)
            finiteSide = right
        }
        // Neither operand was infinite, so there is nothing for this resolver to decide.
        if (!leftPositive && !leftNegative) {
            throw CalcException(ErrorCode2.INVALID_INPUT)
        }
        if (!rightPositive && !rightNegative) {
            if ((ExpressionHelper.isPositiveInfinity(finiteSide) || ExpressionHelper.isNegativeInfinity(finiteSide))) {
                return positiveResult()
            }
            val numeric = toDecimal(finiteSide)
            // An infinity added to zero is reported as UNDEFINED rather than being given a sign.
            if (numeric.compareTo(BigDecimal.ZERO) == 0) {
                throw CalcException(ErrorCode2.UNDEFINED)
            }
            // The result is positive when the infinity's sign agrees with the finite value's sign.
            // For example, +inf with -3 gives true == false, so the result is negativeResult.
            return if (leftPositive == (numeric.compareTo(BigDecimal.ZERO) >= 0)) {
                positiveResult()
            } else {
                negativeResult()
            }
        }
        // Both operands are infinite: matching signs give positiveResult and opposite signs give
        // negativeResult.
        return if (rightPositive == leftPositive) {
            positiveResult()
        } else {
            negativeResult()
        }
    }

    fun negateSign(value: GameNode): GameNode {
        if (ExpressionHelper.isVariableNode(value)) {
            throw CalcException(ErrorCode2.INVALID_INPUT)
        }
        return when {
            // Positive infinity maps to a copy of negOneNode and negative infinity to a copy of
            // halfNode; a finite operand is INVALID_INPUT.
            ExpressionHelper.isPositiveInfinity(value) -> ExpressionHelper.negOneNode.copyNode(false)
            ExpressionHelper.isNegativeInfinity(value) -> ExpressionHelper.halfNode.copyNode(false)
            else -> throw CalcException(ErrorCode2.INVALID_INPUT)
        }
    }

    /**
     * `greater` picks which ordering is tested. Results depend only on which sides are infinite,
     * so two finite operands are INVALID_INPUT.
     */
    fun compareOrdered(left: GameNode, right: GameNode, greater: Boolean): GameNode {
        if (ExpressionHelper.isVariableNode(left) || ExpressionHelper.isVariableNode(right)) {
            throw CalcException(ErrorCode2.INVALID_INPUT)
        }
        val leftPositive = ExpressionHelper.isPositiveInfinity(left)
        val leftNegative = ExpressionHelper.isNegativeInfinity(left)
        val rightPositive = ExpressionHelper.isPositiveInfinity(right)
        val rightNegative = ExpressionHelper.isNegativeInfinity(right)
        return when {
            // If the left side is +inf, the outcome is UNDEFINED when the right side is -inf and
            // greater is set, or +inf and greater is clear; otherwise it is positiveResult.
            leftPositive -> if (greater && rightNegative || !greater && rightPositive) {
                throw CalcException(ErrorCode2.UNDEFINED)
            } else {
                positiveResult()
            }
            leftNegative -> if (greater && rightPositive || !greater && rightNegative) {
                throw CalcException(ErrorCode2.UNDEFINED)
            } else {
                negativeResult()
            }
            // From here on the left side is finite, so the result follows the right infinity, with
            // the sign flipped when greater is false.
            ExpressionHelper.isPositiveInfinity(right) -> {
                if (greater) {
                    positiveResult()
                } else {
                    negativeResult()
                }
            }
            ExpressionHelper.isNegativeInfinity(right) -> {
                if (greater) {
                    negativeResult()
                } else {
                    positiveResult()
                }
            }
            else -> throw CalcException(ErrorCode2.INVALID_INPUT)
        }
    }

    fun multiplyOperands(left: GameNode, right: GameNode): GameNode {
        if (ExpressionHelper.isVariableNode(left) || ExpressionHelper.isVariableNode(right)) {
            throw CalcException(ErrorCode2.INVALID_INPUT)
        }
        val leftPositive = ExpressionHelper.isPositiveInfinity(left)
        val leftNegative = ExpressionHelper.isNegativeInfinity(left)
        val rightPositive = ExpressionHelper.isPositiveInfinity(right)
        val rightNegative = ExpressionHelper.isNegativeInfinity(right)
        // Two infinite operands are UNDEFINED, whatever their signs.
        if ((leftPositive || leftNegative) && (rightPositive || rightNegative)) {
            throw CalcException(ErrorCode2.UNDEFINED)
        }
        return when {
            leftPositive || leftNegative -> {
                if ((ExpressionHelper.isPositiveInfinity(right) || ExpressionHelper.isNegativeInfinity(right))) {
                    positiveResult()
                } else {
                    val numeric = toDecimal(right)
                    // Zero counts as non-negative here, so +inf * 0 gives positiveResult. For
                    // example, -inf * 2 gives false == true, so the result is negativeResult.
                    if (leftPositive == (numeric.compareTo(BigDecimal.ZERO) >= 0)) {
                        positiveResult()
                    } else {
                        negativeResult()
                    }
                }
            }
            // Only the right side is infinite: +inf yields a copy of zeroNodeAlt and -inf a copy
            // of oneNode, regardless of the left value.
            rightPositive -> ExpressionHelper.zeroNodeAlt.copyNode(false)
            rightNegative -> ExpressionHelper.oneNode.copyNode(false)
            else -> throw CalcException(ErrorCode2.INVALID_INPUT)
        }
    }

    /**
     * A new EMPTY operator node is built on every call.
     */
    fun positiveResult(): GameNode = ExpressionHelper.emptyOperator(Operator.EMPTY)

    /**
     * Maps +inf to negativeResult and -inf to positiveResult; any other node is INVALID_INPUT.
     */
    fun positiveOnly(value: GameNode): GameNode =
        when {
            ExpressionHelper.isPositiveInfinity(value) -> negativeResult()
            ExpressionHelper.isNegativeInfinity(value) -> positiveResult()
            else -> throw CalcException(ErrorCode2.INVALID_INPUT)
        }

    /**
     * A NEGATE operator with a fresh placeholder on the left and a new EMPTY operator node on the
     * right.
     */
    fun negativeResult(): GameNode =
        ExpressionHelper.buildOperatorNode(
            PlaceholderNode(),
            Operator.NEGATE,
            ExpressionHelper.emptyOperator(Operator.EMPTY),
        )

    /**
     * Behaves the same as inverseOf: rejects variable nodes, then defers entirely to
     * requireUnitary.
     */
    fun inverseOperand(value: GameNode): GameNode {
        if (ExpressionHelper.isVariableNode(value)) {
            throw CalcException(ErrorCode2.INVALID_INPUT)
        }
        return requireUnitary(value)
    }

    fun divideOperands(numerator: GameNode, denominator: GameNode): GameNode {
        // Only the denominator is checked for variables; a variable numerator reaches toDecimal
        // and fails there unless it simplifies to a number.
        if (ExpressionHelper.isVariableNode(denominator)) {
            throw CalcException(ErrorCode2.INVALID_INPUT)
        }
        val denominatorPositive = ExpressionHelper.isPositiveInfinity(denominator)
        val denominatorNegative = ExpressionHelper.isNegativeInfinity(denominator)
        val numeratorPositive = ExpressionHelper.isPositiveInfinity(numerator)
        val numeratorNegative = ExpressionHelper.isNegativeInfinity(numerator)
        // An infinite numerator over a finite denominator gives a copy of zeroNodeAlt; infinity
        // over infinity is a DOMAIN_ERROR.
        return if (numeratorPositive || numeratorNegative) {
            if (denominatorPositive || denominatorNegative) {
                throw CalcException(ErrorCode2.DOMAIN_ERROR)
            }
            ExpressionHelper.zeroNodeAlt.copyNode(false)
        } else {
            val numericValue = toDecimal(numerator)
            // The numerator's size picks the branch. At 1 or above, requireUnitary's result is
            // returned as-is. Strictly between 0 and 1 (for example 0.5), that result also passes
            // through positiveOnly. Zero is NOT_ALLOWED and a negative numerator is INVALID_INPUT.
            when {
                numericValue.compareTo(BigDecimal.ONE) >= 0 -> requireUnitary(denominator)
                numericValue > BigDecimal.ZERO -> positiveOnly(requireUnitary(denominator))
                numericValue.compareTo(BigDecimal.ZERO) == 0 -> throw CalcException(ErrorCode2.NOT_ALLOWED)
                else -> throw CalcException(ErrorCode2.INVALID_INPUT)
            }
        }
    }

    fun inverseOf(value: GameNode): GameNode {
        if (ExpressionHelper.isVariableNode(value)) {
            throw CalcException(ErrorCode2.INVALID_INPUT)
        }
        return requireUnitary(value)
    }

    /**
     * Only +inf is tested, so -inf and finite nodes alike take the second branch. Both branches
     * choose a BigRealMath constant by alignment, or the Calculator2 fallbacks for any other
     * alignment.
     */
    fun fallbackForSign(param: GameNode): GameNode {
        return if (ExpressionHelper.isPositiveInfinity(param)) {
            when (context.alignment) {
                Alignment.DEGREE -> ExpressionHelper.numberFromDecimal(BigRealMath.util.getSixtySevenHalf())
                Alignment.RADIAN -> ExpressionHelper.numberFromDecimal(BigRealMath.util.getPowBound())
                else -> Calculator2.fallbacks.primary()
            }
        } else {
            when (context.alignment) {
                Alignment.DEGREE -> ExpressionHelper.numberFromDecimal(BigRealMath.util.fourHundred())
                Alignment.RADIAN -> ExpressionHelper.numberFromDecimal(BigRealMath.util.getThirty())
                else -> Calculator2.fallbacks.secondary()
            }
        }
    }

    /**
     * Does not check for variables itself; its callers do. +inf always succeeds, while -inf
     * succeeds only when the context reports isAvailable().
     */
    fun requireUnitary(value: GameNode): GameNode =
        when {
            ExpressionHelper.isPositiveInfinity(value) -> positiveResult()
            ExpressionHelper.isNegativeInfinity(value) ->
                if (context.isAvailable()) positiveResult()
                else throw CalcException(ErrorCode2.NOT_ALLOWED)
            else -> throw CalcException(ErrorCode2.INVALID_INPUT)
        }

    fun requirePositive(value: GameNode): GameNode {
        if (ExpressionHelper.isVariableNode(value)) {
            throw CalcException(ErrorCode2.INVALID_INPUT)
        }
        return when {
            ExpressionHelper.isPositiveInfinity(value) -> positiveResult()
            ExpressionHelper.isNegativeInfinity(value) -> throw CalcException(ErrorCode2.NOT_ALLOWED)
            else -> throw CalcException(ErrorCode2.INVALID_INPUT)
        }
    }

    /**
     * Exponent and base infinities are both checked up front, because each branch below needs all
     * four flags.
     */
    fun powerOperands(base: GameNode, exponent: GameNode): GameNode {
        if (ExpressionHelper.isVariableNode(base) || ExpressionHelper.isVariableNode(exponent)) {
            throw CalcException(ErrorCode2.INVALID_INPUT)
        }
        val basePositive = ExpressionHelper.isPositiveInfinity(base)
        val baseNegative = ExpressionHelper.isNegativeInfinity(base)
        val exponentPositive = ExpressionHelper.isPositiveInfinity(exponent)
        val exponentNegative = ExpressionHelper.isNegativeInfinity(exponent)
        return if (basePositive || baseNegative) {
            when {
                exponentPositive -> positiveResult()
                // With an infinite base, a -inf exponent gives a copy of oneNode for a -inf base
                // and a copy of zeroNodeAlt for a +inf base. A negative finite exponent follows
                // the same rule below.
                exponentNegative ->
                    if (baseNegative) {
                        ExpressionHelper.oneNode.copyNode(false)
                    } else {
                        ExpressionHelper.zeroNodeAlt.copyNode(false)
                    }
                else -> {
                    val value = toDecimal(exponent)
                    // A zero exponent on an infinite base is UNDEFINED.
                    if (value.compareTo(BigDecimal.ZERO) == 0) {
                        throw CalcException(ErrorCode2.UNDEFINED)
                    }
                    if (value.compareTo(BigDecimal.ZERO) < 0) {
                        if (baseNegative) {
                            ExpressionHelper.oneNode.copyNode(false)
                        } else {
                            ExpressionHelper.zeroNodeAlt.copyNode(false)
                        }
                    } else if (baseNegative) {
                        // For a -inf base with a positive exponent, context.math.isHalfInteger
                        // decides between positiveResult and negativeResult.
                        if (context.math.isHalfInteger(value)) {
                            positiveResult()
                        } else {
                            negativeResult()
                        }
                    } else {
                        positiveResult()
                    }
                }
            }
        } else {
            val baseValue = toDecimal(base)
            // A zero base raised to an infinite power is UNDEFINED. With a finite exponent, a zero
            // base falls into the magnitude-below-one branch.
            if (baseValue.signum() == 0 && (exponentPositive || exponentNegative)) {
                throw CalcException(ErrorCode2.UNDEFINED)
            }
            // The base magnitude splits the cases. Below 1, a +inf exponent gives zero, -inf gives
            // the base's sign, and a finite exponent gives positiveResult (for example 0.5 and 2).
            // Exactly 1 is always UNDEFINED.
            if (baseValue.abs() < BigDecimal.ONE) {
                if (exponentPositive) {
                    ExpressionHelper.zeroNodeAlt.copyNode(false)
                } else if (exponentNegative) {
                    if (baseValue.signum() > 0) positiveResult() else negativeResult()
                } else if (exponentPositive) {
                    ExpressionHelper.zeroNodeAlt.copyNode(false)
                } else {
                    positiveResult()
                }
            } else if (baseValue.abs().compareTo(BigDecimal.ONE) == 0) {
                throw CalcException(ErrorCode2.UNDEFINED)
            } else if (exponentNegative) {
                ExpressionHelper.zeroNodeAlt.copyNode(false)
            } else if (!exponentPositive) {
                throw CalcException(ErrorCode2.INVALID_INPUT)
            } else if (baseValue.signum() > 0) {
                positiveResult()
            } else {
                negativeResult()
            }
        }
    }

    fun checkFinite(value: GameNode): GameNode {
        if (ExpressionHelper.isVariableNode(value)) {
            throw CalcException(ErrorCode2.INVALID_INPUT)
        }
        // Either infinity gives positiveResult; only finite nodes are rejected.
        return when {
            ExpressionHelper.isPositiveInfinity(value) -> positiveResult()
            ExpressionHelper.isNegativeInfinity(value) -> positiveResult()
            else -> throw CalcException(ErrorCode2.INVALID_INPUT)
        }
    }

    fun rootOperands(base: GameNode, degree: GameNode): GameNode {
        if (ExpressionHelper.isVariableNode(base) || ExpressionHelper.isVariableNode(degree)) {
            throw CalcException(ErrorCode2.INVALID_INPUT)
        }
        return if (ExpressionHelper.isPositiveInfinity(base) || ExpressionHelper.isNegativeInfinity(base)) {
            if (ExpressionHelper.isPositiveInfinity(degree) || ExpressionHelper.isNegativeInfinity(degree)) {
                // An infinite base with an infinite degree is UNDEFINED.
                throw CalcException(ErrorCode2.UNDEFINED)
            }
            val order = toDecimal(degree)
            when {
                order.compareTo(BigDecimal.ZERO) == 0 -> throw CalcException(ErrorCode2.DOMAIN_ERROR)
                // A negative degree returns a copy of zeroNodeAlt made with `true`, unlike the
                // `false` copies elsewhere. A positive degree keeps the base's sign.
                order.compareTo(BigDecimal.ZERO) < 0 -> ExpressionHelper.zeroNodeAlt.copyNode(true)
                ExpressionHelper.isPositiveInfinity(base) -> positiveResult()
                else -> negativeResult()
            }
        } else {
            // A finite base yields a copy of negOneNode whatever the degree, provided neither side
            // is a variable.
            ExpressionHelper.negOneNode.copyNode(false)
        }
    }

    /**
     * For +inf the shared zeroNodeAlt instance is returned directly, without copyNode; every other
     * input picks a result by alignment.
     */
    fun absoluteValue(param: GameNode): GameNode =
        if (ExpressionHelper.isPositiveInfinity(param)) {
            ExpressionHelper.zeroNodeAlt
        } else {
            when (context.alignment) {
                Alignment.DEGREE -> ExpressionHelper.numberFromDecimal(BigRealMath.util.getEighty())
                Alignment.RADIAN -> context.negate()
                else -> ExpressionHelper.numberFromDecimal(BigRealMath.util.getTwenty())
            }
        }

    /**
     * The argument is ignored; the outcome depends only on context.isAvailable(). requireGranted
     * below behaves the same way.
     */
    fun requireAllowed(param: GameNode): GameNode =
        if (context.isAvailable()) positiveResult()
        else throw CalcException(ErrorCode2.NOT_ALLOWED)

    fun requireGranted(param: GameNode): GameNode =
        if (context.isAvailable()) positiveResult()
        else throw CalcException(ErrorCode2.NOT_ALLOWED)

    /**
     * Ignores its argument and always returns a new positiveResult.
     */
    fun identityOf(param: GameNode): GameNode = positiveResult()

    companion object {
        /** The order of two numbers (-1, 0 or 1); null when either is not a number. */
        @JvmStatic
        fun compare(left: GameNode, right: GameNode): Int? {
            if (!ExpressionHelper.isNumberNode(left) || !ExpressionHelper.isNumberNode(right)) return null
            return ExpressionHelper.numericValue(left).compareTo(ExpressionHelper.numericValue(right))
        }
    }
}
