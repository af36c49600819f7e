package android.core

/**
 * A term Lookup builds in exact mode, factor by factor: the product so far and how many factors it
 * holds (none while it is still the unit it starts from).
 */
class Term(val node: GameNode, val count: Int)

/** The term with one more factor: multiplied by it, or divided by it when [multiply] is false. */
fun Evaluator.reduceStep(term: Term, multiply: Boolean, factor: GroupNode2): Term {
    val node = when {
        term.count == 0 && multiply -> factor
        term.count == 0 -> divide(ExpressionHelper.oneNode.copyNode(true), factor)
        multiply -> multiply(term.node, factor)
        else -> divide(term.node, factor)
    }
    return Term(node, term.count + 1)
}

/** The term with its numeric coefficient (the fraction of its number factors) put in front. */
fun Evaluator.foldTerm(term: Term, fraction: Fraction2): Term {
    val one = java.math.BigDecimal.ONE
    if (fraction.numerator.compareTo(one) == 0 && fraction.denominator.compareTo(one) == 0 && term.count > 0) return term
    val coefficient: GameNode = if (fraction.denominator.compareTo(one) == 0) {
        ExpressionHelper.numberFromDecimal(fraction.numerator)
    } else {
        ExpressionHelper.buildFraction(Fraction2(fraction))
    }
    val node = if (term.count == 0) coefficient else multiply(coefficient, term.node)
    return Term(node, term.count + 1)
}
