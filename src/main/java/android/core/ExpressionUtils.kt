/*
 * Validates expression trees and keeps lists of expressions or terms free of duplicates, ordered,
 * or reduced by absorption. checkSum runs checkExpression on each summand. The add helpers filter
 * duplicates by equality, by numeric value, or by exact matching. insertSortedExpression and
 * insertSortedTerm keep a caller-owned list of doubles in step with the list they sort.
 * addAllUnique sends each entry through addAbsorbing, which uses isSubsetOf. No state is held
 * here; addTerm only compares against the two marker terms read from CacheSolver.
 */
package android.core

import kotlin.math.abs

object ExpressionUtils {

    /**
     * Validates the structure of the expression.
     */
    fun checkExpression(expression: GameNode) {
        // Check for multiple root operators in a chain
        if (ExpressionHelper.isCompositeNode(expression)) {
            // Counts operators in the chain that belong to ROOT_OPERATORS and throws at the second
            // one. For example, operators [ROOT, PLUS, ROOT] throw when i reaches 2.
            val chain = expression as FormulaChain
            var rootOperatorCount = 0

            for (i in 0 until chain.operatorCount) {
                val op = chain.getOperator(i)

                if (op in Operator.ROOT_OPERATORS) {
                    rootOperatorCount++

                    if (rootOperatorCount > 1) {
                        throw CalcException(
                            ErrorCode.MULTIPLE_ROOT_OPERATORS
                        )
                    }
                }
            }
        }

        // Disallow a negation anywhere inside a child
        for (i in 0 until expression.childCount) {
            // Only the children are searched, so a NEGATE operator on the expression itself is not
            // tested by this loop.
            if (ExpressionHelper.hasOperatorDeep(expression.getChild(i), Operator.NEGATE)) {
                throw CalcException(ErrorCode.NESTED_NEGATE)
            }
        }
    }

    /**
     * Appends term unless it duplicates an entry. The zeroTerm marker replaces the whole list. The
     * oneTerm marker is dropped if the list is not empty. When showExact is true, nothing counts
     * as a duplicate. addInstead switches the comparison from equals to the rounded numeric values
     * of the secondaries.
     */
    fun addTerm(term: ExpressionState, list: MutableList<ExpressionState>, showExact: Boolean, addInstead: Boolean = false) {
        if (term === zeroTerm()) {
            list.clear()
            list.add(term)
            return
        }

        var size: Int = list.size
        if (size > 0 && term === oneTerm()) {
            // No need to compare with other terms
            return
        }

        // The term's rounded value is computed on first use and then reused for every later entry
        // in the scan.
        var curRoot: Double? = null

        var i = 0
        while (i < size) {
            val other = list[i]

            val eq = if (!addInstead) {
                !showExact && term == other
            } else {
                val first = term.secondary
                val second = other.secondary

                if (!ExpressionHelper.isNumberNode(first)
                    || !ExpressionHelper.isNumberNode(second)) {
                    // A term whose secondary is not a number node never matches another entry in
                    // numeric mode.
                    false
                } else {
                    // Compare the numeric values rounded to 7 digits
                    curRoot = curRoot ?: ComplexEvaluator.roundDigits(
                        ExpressionHelper.getNumberValue(first).toDouble(), 7)
                    val otherRoot = ComplexEvaluator.roundDigits(
                        ExpressionHelper.getNumberValue(second).toDouble(), 7)

                    !showExact && curRoot == otherRoot
                }
            }

            // Duplicate found
            if (eq) return

            // Remove entries that are the oneTerm() marker
            if (other === oneTerm()) {
                // Stepping i and size back lets the element that shifts into slot i still be
                // checked. For [A, one, B], the marker is removed at i=1, i returns to 1, and B is
                // compared next.
                list.removeAt(i)
                size--
                i--
            }
            i++
        }

        list.add(term)
    }

    /**
     * Evaluates expr to a double (numerator divided by denominator), optionally rounded to 7
     * digits. It is inserted before the first cached value that is greater or equal, so the cache
     * stays ascending. For cache [1.0, 2.5] and value 2.0, expr goes to index 1. An equal value is
     * skipped unless showExact is true.
     */
    fun insertSortedExpression(list: MutableList<GameNode>, cache: MutableList<Double>?,
                               expr: GameNode, showExact: Boolean, numericSort: Boolean) {
        val math = BigRealMath.getInstance()
        val evaluator = Evaluator.getInstance()
        val result = evaluator.evaluate(EvaluationRequest(expr, 0))
        var out = math.divideValues(result.numerator, result.denominator).toDouble()
        if (numericSort) {
            out = ComplexEvaluator.roundDigits(out, 7)
        }

        // Keep list ordered by the cached values
        val size = list.size
        // cache must be non-null and hold one value per list entry, in the same order.
        for (i in 0 until size) {
            val existing = cache!![i]
            if (out <= existing) {
                if (out == existing && !showExact) {
                    return
                }
                list.add(i, expr)
                cache.add(i, out)
                return
            }
        }

        // The value exceeds every cached value, so expr goes at the end.
        list.add(expr)
        cache!!.add(out)
    }

    /**
     * Returns true when haystack has strictly fewer terms than needle and each of its terms
     * exactly matches some term of needle. A node that is not a sum counts as one term. For
     * example, haystack a and needle a+b gives counts 1 < 2 and a is found, so the result is true.
     * Matches are not used up, so one needle term may satisfy several haystack terms.
     */
    fun isSubsetOf(haystack: GameNode, needle: GameNode): Boolean {
        // Count the terms on each side
        val sumLeft = ExpressionHelper.isSumNode(haystack)
        val checkCount = if (sumLeft) {
            haystack.childCount
        } else 1
        val sumRight = ExpressionHelper.isSumNode(needle)
        val isCommutative = if (sumRight) {
            needle.childCount
        } else 1
        // Equal term counts return false, so identical sums are never subsets of each other.
        if (checkCount >= isCommutative) {
            return false
        }

        for (i in 0 until checkCount) {
            val part1 = if (checkCount == 1) haystack
            else (haystack as CompositeNode).getChild(i)

            var found = false

            // Try to find part1 anywhere in the needle
            for (j in 0 until isCommutative) {
                val part2 = if (isCommutative == 1) needle
                else (needle as CompositeNode).getChild(j)

                if (part1.canApply(part2, CompareMode.EXACT)) {
                    found = true
                    break
                }
            }

            // Did not find part1 in exact mode
            if (!found) {
                return false
            }
        }

        return true
    }

    /**
     * Walks the tree depth first. Each approximate number node gets its value rounded with
     * roundScaled at scale 8, then the node's parent is set from a constant built from that value.
     */
    fun roundNumbers(expression: GameNode) {
        // Round out floating point roundoff
        if (ExpressionHelper.isNumberNode(expression)) {
            if (ExpressionHelper.isApproximate(expression)) {
                val fixedNum = BigRealMath.roundScaled((expression as EditableNumber)
                    .getValue()!!, 8)
                (expression).assignValue(fixedNum, true)

                expression.setParent(ComplexEvaluator.fromConstant(fixedNum))
            }
        }

        for (i in 0 until expression.childCount) {
            val child = expression.getChild(i)
            roundNumbers(child)
        }
    }

    /**
     * Works like insertSortedExpression, but each term's sort key comes from evaluating its
     * secondary.
     */
    fun insertSortedTerm(list: MutableList<ExpressionState>, cache: MutableList<Double>?,
                         term: ExpressionState, showExact: Boolean, numericSort: Boolean) {
        val math = BigRealMath.getInstance()
        val evaluator = Evaluator.getInstance()
        val result = evaluator.evaluate(EvaluationRequest(term.secondary, 0))
        var out = math.divideValues(result.numerator, result.denominator).toDouble()
        if (numericSort) {
            out = ComplexEvaluator.roundDigits(out, 7)
        }

        // Keep list ordered by the cached values
        val size = list.size
        for (i in 0 until size) {
            val existing = cache!![i]
            if (out <= existing) {
                if (out == existing && !showExact) {
                    return
                }
                list.add(i, term)
                cache.add(i, out)
                return
            }
        }

        list.add(term)
        cache!!.add(out)
    }

    /**
     * Each summand is validated separately, so root operators are counted per summand and not
     * across the whole sum.
     */
    fun checkSum(expression: GameNode) {
        if (ExpressionHelper.isSumNode(expression)) {
            val sum = expression as CompositeNode

            for (child in sum.childList!!) {
                checkExpression(child)
            }
        } else {
            checkExpression(expression)
        }
    }

    /**
     * forcePrint becomes addTerm's showExact, and the comparison uses equals because addInstead is
     * left false.
     */
    fun addPairTerm(
        primary: GameNode,
        secondary: GameNode,
        list: MutableList<ExpressionState>,
        forcePrint: Boolean
    ) {
        val term = ExpressionState(primary, secondary)
        addTerm(term, list, forcePrint)
    }

    /**
     * The real parts and the imaginary parts must each differ by less than 1e-8.
     */
    fun equalRelations(num1: ComplexDouble, num2: ComplexDouble): Boolean {
        return approxEquals(num1.real, num2.real) && approxEquals(num1.imaginary, num2.imaginary)
    }

    /**
     * With forcePrint true, the expression is always appended.
     */
    fun addUnique(expression: GameNode, list: MutableList<GameNode>, forcePrint: Boolean) {
        for (check in list) {
            if (!forcePrint && expression == check) {
                return
            }
        }

        list.add(expression)
    }

    fun addAllUnique(list1: MutableList<GameNode>, list2: List<GameNode>) {
        for (check in list2) {
            addAbsorbing(list1, check)
        }
    }

    /**
     * Drops expr if it exactly matches an entry or is a strict subset of one. If an entry is a
     * strict subset of expr, expr replaces the first such entry. For example, [a] plus a+b becomes
     * [a+b]. Later entries that are also subsets of expr are not checked.
     */
    fun addAbsorbing(list: MutableList<GameNode>, expr: GameNode) {
        for (i in list.indices) {
            val check = list[i]

            if (expr.canApply(check, CompareMode.EXACT)) {
                return
            }

            if (isSubsetOf(expr, check)) {
                return
            } else if (isSubsetOf(check, expr)) {
                // The new, larger entry absorbs the existing one
                list[i] = expr

                return
            }
        }

        list.add(expr)
    }

    /**
     * A null list gives null. A term with a valid secondary contributes that secondary. Any other
     * term becomes a NEGATE node built from its primary and secondary.
     */
    fun toExpressions(list: List<ExpressionState>?): List<GameNode>? {
        if (list == null) {
            return null
        }

        val result: MutableList<GameNode> = ArrayList()

        for (term in list) {
            val secondary = term.secondary

            result.add(if (term.isSecondaryValid()) secondary
            else ExpressionHelper.buildOperatorNode(term.primary,
                    Operator.NEGATE,
                    secondary
                ))
        }

        return result
    }

    private fun zeroTerm(): ExpressionState {
        return CacheSolver.simplifiedTrue
    }

    /**
     * A NaN on either side fails the comparison, because a NaN difference is never below the
     * threshold.
     */
    private fun approxEquals(a: Double, b: Double): Boolean {
        if (a.isNaN()) {
            return false
        }

        return abs(a - b) < 0.00000001
    }

    fun isBelowMagnitude(a: Double, b: Double): Boolean {
        if (a.isNaN()) {
            return false
        }

        return abs(a) < b
    }

    /**
     * addTerm compares against this marker by identity, not equality.
     */
    fun oneTerm(): ExpressionState {
        return CacheSolver.simplifiedFalse
    }

}
