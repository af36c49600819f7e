/*
 * Finds the roots of an expression tree that is a polynomial in one variable, and splits numeric
 * coefficient lists into polynomial factors. solveExpression classifies the node with
 * expressionType and classifyDegree. It then dispatches to closed forms for degrees one to four,
 * to repeated rational-root deflation in solveIterative, or to solveByDivision, which rewrites the
 * node in terms of a repeated sub-expression and solves the smaller polynomial. Per-degree
 * coefficients come from the terms of a sum through countMatches and collectTerms. On the numeric
 * side, toPolynomialSet turns coefficients into Double lists ordered constant first and factors
 * them with solveIntoSet; expressionFromSet and rebuildExpression turn results back into nodes.
 * Four flags are set through the setters before solving, and inProgress is toggled only by
 * solveByDivision.
 */
package android.core

import java.math.BigDecimal
import kotlin.math.max

/**
 * Every node is built and simplified by the one Evaluator. Calls toggle inProgress and the
 * engine's saved and complex modes while they run, so two solves running at once on one instance
 * would see each other's state.
 */
class ExpressionSolver2(private val engine: Evaluator) {

    /**
     * When true, solveQuadratic retries a NEGATIVE_ROOT failure in complex mode and marks the
     * result partial; when false it gives up with the whole polynomial as remainder.
     */
    private var allowFallback = false
    /**
     * Set only while solveByDivision runs; a nested call that reaches solveByDivision again
     * returns null instead of recursing.
     */
    private var inProgress = false
    /**
     * Passed as the allowDuplicates/simplify argument to the closed-form solvers, so true keeps
     * repeated roots such as the double root of x^2-2x+1.
     */
    private var verbose = false
    /**
     * When true, solveExpression skips the closed forms for degrees one to four and goes straight
     * to rational-root deflation and division.
     */
    private var simplified = false
    /**
     * When true, expressionType accepts the variable in non-product (dividing) positions and
     * treats a zero or negative numeric exponent as PURE.
     */
    private var allowNegative = false

    /**
     * Adds each item in order through addUnique. Without allowDuplicates, an item is dropped when
     * it equals an earlier target entry, including one added earlier in this same call.
     */
    fun addAllTerms(target: MutableList<GameNode>, items: List<GameNode>, allowDuplicates: Boolean) {
        for (e in items) addUnique(target, e, allowDuplicates)
    }

    /**
     * Appends node unless allowDuplicates is false and some existing entry passes canApply(node,
     * EQUAL); the check is a linear scan that stops at the first match.
     */
    fun addUnique(target: MutableList<GameNode>, node: GameNode, allowDuplicates: Boolean) {
        if (!allowDuplicates) {
            var i = 0
            val s = target.size
            while (i < s) {
                if (target[i].canApply(node, CompareMode.EQUAL)) return
                i++
            }
        }
        target.add(node)
    }

    /**
     * Pads list with zero fractions (0/1) until index n exists; it never removes or overwrites
     * entries. Example: size 2 and n 4 adds three entries, so indices 2, 3 and 4 exist; size 5 or
     * more with n 4 adds nothing.
     */
    fun fillIntervals(list: MutableList<Fraction2>, n: Int) {
        var i = list.size
        while (i <= n) {
            list.add(Fraction2(BigDecimal.ZERO, BigDecimal.ONE, false))
            if (i == n) break
            i++
        }
    }

    /**
     * Builds the coefficient of one term. Starting from engine.prefix of the cell, each factor
     * free of v is multiplied in when it sits in a product position and divided in otherwise;
     * factors that contain v are skipped. For 3*x^2/5 this gives the prefix times 3/5.
     */
    fun collectTerms(term: Cell, v: String): GameNode {
        var result = engine.prefix(term)
        val s = engine.cellChildCount(term)
        var i = 0
        while (i < s) {
            val c = engine.childAt(term, i)
            if (!ExpressionHelper.containsVariable(c, v)) {
                result = if (engine.isProductAt(term, i)) {
                    engine.multiply(result, c)
                } else {
                    // tryDivide must return a node here; a null result ends in a
                    // NullPointerException rather than a CalcException.
                    engine.tryDivide(result, c)!!
                }
            }
            i++
        }
        return result
    }

    /**
     * Walks every factor of every term and returns PURE when each factor with v is v itself or a
     * power of v with a finite numeric exponent in (0, cap]. It returns MIXED when some factor
     * with v has another shape. It returns BLOCKED on a special node, on v in a dividing position
     * without allowNegative, or on any non-polynomial factor in a single-term node. Example:
     * x^2+2^x is MIXED because 2^x has a non-numeric exponent.
     */
    fun expressionType(node: GameNode, v: String): Verdict {
        val s = engine.childCount(node)
        // A single term has nothing to combine with, so any non-polynomial factor blocks the whole
        // node instead of making it MIXED.
        val singleChild = s == 1
        // One Cell object is reused for every term; only its index changes.
        var pos = Cell(node, 0)
        var r = Verdict.PURE
        var i = 0
        val h = ExpressionHelper
        while (i < s) {
            pos.index = i
            var j = 0
            val cs = engine.cellChildCount(pos)
            // Terms with no factors are skipped.
            if (cs == 0) {
                i = i + 1
                continue
            }
            while (j < cs) {
                val c = engine.childAt(pos, j)
                if (h.isSpecialNode(c)) {
                    return Verdict.BLOCKED
                }
                if (!h.containsVariable(c, v)) {
                    j = j + 1
                    continue
                }
                // A factor with v in a non-product position, such as the x in 1/x, blocks the
                // polynomial reading unless allowNegative is set.
                if (!engine.isProductAt(pos, j) && !allowNegative) {
                    return Verdict.BLOCKED
                }
                if (h.hasVariableNamed(c, v)) {
                    j = j + 1
                    continue
                }
                // Any factor with v that is neither v itself nor a POWER node, such as x+1 inside
                // a product, makes the expression MIXED.
                if (c !is GroupNode2 || c.type != Operator.POWER) {
                    if (singleChild) return Verdict.BLOCKED
                    r = Verdict.MIXED
                    j = j + 1
                    continue
                }
                val c2 = ExpressionHelper.childForOperator(c)!!
                if (!h.isNumberNode(c2)) {
                    if (singleChild) return Verdict.BLOCKED
                    r = Verdict.MIXED
                    j = j + 1
                    continue
                }
                val n = h.numericValue(c2)
                if (!BigRealMath.util.isFiniteValue(n)) {
                    if (singleChild) return Verdict.BLOCKED
                    r = Verdict.MIXED
                    j = j + 1
                    continue
                }
                // Only exponents above zero and not above Evaluator.priceSource.cap() count as
                // polynomial degrees. With allowNegative, a zero or negative exponent is accepted
                // and r is set back to PURE.
                if (n.signum() <= 0 || n.compareTo(Evaluator.priceSource.cap()) > 0) {
                    if (allowNegative && n.signum() <= 0) {
                        r = Verdict.PURE
                        j = j + 1
                        continue
                    }
                    if (singleChild) return Verdict.BLOCKED
                    r = Verdict.MIXED
                    j = j + 1
                    continue
                }
                // The exponent is acceptable, but the factor counts as polynomial only when its
                // base is v itself.
                if (h.hasVariableNamed(ExpressionHelper.operandOf(c), v)) {
                    j = j + 1
                    continue
                }
                if (s == 1) return Verdict.BLOCKED
                r = Verdict.MIXED
                j = j + 1
            }
            i = i + 1
        }
        return r
    }

    /**
     * Returns the index of the term with the highest countMatches degree. On a tie the first such
     * term wins, and a node with no children gives -1.
     */
    fun findDominantIndex(root: GameNode, v: String): Int {
        val c = engine.childCount(root)
        var index = -1
        var m = -1
        var i = 0
        while (i < c) {
            val count = countMatches(Cell(root, i), v)
            if (count > m) {
                index = i
                m = count
            }
            i++
        }
        return index
    }

    /**
     * Simplifies the v-free coefficient of the highest-degree term. Returns true when that
     * coefficient is a negative number and the cell is not sign-negated, or when it is not a
     * negative number and the cell is sign-negated. A coefficient that does not simplify to a
     * number counts as not negative.
     */
    fun checkFeasible(term: GameNode, v: String): Boolean {
        val index = findDominantIndex(term, v)
        val cell = Cell(term, index)
        val cte = collectTerms(cell, v)
        val terms = engine.simplify(cte)
        val negative = if (ExpressionHelper.isNumberNode(terms))
            (terms as EditableNumber).isNegative else false
        return negative == !engine.isSignNegated(cell)
    }

    /**
     * Gives one term's degree in v from the first factor that contains v only. That factor gives
     * its numeric exponent, truncated by toInt, when it is a POWER node, and 1 otherwise. A term
     * with no factors, or none containing v, gives 0. Example: 4*x^3 gives 3.
     */
    fun countMatches(term: Cell, v: String): Int {
        if (engine.cellChildCount(term) == 0) return 0
        val s = engine.cellChildCount(term)
        var i = 0
        val h = ExpressionHelper
        while (i < s) {
            val c = engine.childAt(term, i)
            if (h.containsVariable(c, v)) return if (c is GroupNode2 && c.type == Operator.POWER)
                h.numericValue(ExpressionHelper.childForOperator(c as GroupNode2)!!).toInt()
            else 1
            i = i + 1
        }
        return 0
    }

    /**
     * Looks for a rational root by trying +j/i and -j/i for each i from factorsOf the leading
     * numerator and each j from factorsOf the constant numerator. It returns the first candidate
     * for which engine.substituteVar yields zero. Example: 2x^2-3x+1 has leading 2 and constant 1;
     * candidate 1/1 gives 2-3+1 = 0 and is returned. Null means no v, fractional end coefficients,
     * or no fitting candidate.
     */
    fun findSplit(node: GameNode, v: String): GameNode? {
        val c = collectCoefficients(node, v)
        // The coefficient list is indexed by degree, so its last entry is the leading coefficient
        // and its first the constant.
        if (c.size <= 1) return null
        val large = c[c.size - 1]
        val small = c[0]
        val tgt = large.numerator.abs()
        val to = small.numerator.abs()
        if ((large.denominator.compareTo(BigDecimal.ONE) != 0) || small.denominator.compareTo(BigDecimal.ONE) != 0) return null
        // A zero constant makes v = 0 a root, so it is returned without searching.
        if (to.signum() == 0) return ExpressionHelper.zeroNodeAlt
        val f = BigRealMath.util.getCurrentArithmetic()
        val cf1 = f.factorsOf(tgt)
        val cf2 = BigRealMath.util.getCurrentArithmetic().factorsOf(to)
        val h = ExpressionHelper
        for (i in cf1) {
            for (j in cf2) {
                val states = engine.divide(h.numberFromDecimal(j), h.numberFromDecimal(i))
                var bb = h.isZero(h.firstOfList(engine.substituteVar(node, v, states)))
                if (bb) return states

                // Zero has no distinct negative, so the second test is skipped for it.
                bb = h.isZero(states)
                if (bb) continue
                val rootsVisitor = engine.negate(states)
                bb = h.isZero(h.firstOfList(engine.substituteVar(node, v, rootsVisitor)))
                if (bb) return rootsVisitor
            }
        }
        return null
    }

    /**
     * Sums the collectTerms coefficients of every term whose countMatches degree equals dc,
     * starting from zero, so a degree with no terms gives zero. Example: 3x^2+5x^2+1 with dc 2
     * gives 3+5.
     */
    fun coefficientOfDegree(root: GameNode, dc: Int, v: String): GameNode {
        var c: GameNode = ExpressionHelper.zeroNodeAlt
        val s = engine.childCount(root)
        val tempCell = Cell(root, 0)
        var coeff = 0
        while (coeff < s) {
            tempCell.index = coeff
            if (dc == countMatches(tempCell, v)) c = engine.add(c, collectTerms(tempCell, v))
            coeff = coeff + 1
        }
        return c
    }

    /** True when the coefficient of the highest power of [v] in the polynomial [node] is a positive number. */
    fun hasPositiveLeading(node: GameNode, v: String): Boolean {
        // classifyDegree picks the leading degree; a coefficient that does not simplify to a
        // decimal counts as not positive.
        val leading = coefficientOfDegree(node, classifyDegree(node, v), v)
        return (ExpressionHelper.decimalOrNull(engine.simplify(leading))?.signum() ?: 0) > 0
    }

    /** MATCH where [node] is a polynomial in [v] alone (expressionType PURE), else UNKNOWN. */
    fun classify(node: GameNode, v: String): Classification =
        if (expressionType(node, v) == Verdict.PURE) Classification.MATCH else Classification.UNKNOWN

    /**
     * Returns the only variable's name when collectVariables(node, true) finds exactly one and the
     * node is PURE in it; otherwise returns null.
     */
    fun classifyString(node: GameNode): String? {
        val v = ExpressionHelper.collectVariables(node, true)
        if (v.size != 1) return null
        val s = v[0]
        if (expressionType(node, s) != Verdict.PURE) return null
        return s
    }

    /**
     * Builds Fraction2 coefficients indexed by degree. Each term's degree picks a slot, and
     * fillIntervals pads any gaps with zero fractions. The slot then receives engine.degreeOf of
     * the term's fractionOf value. Example: 3x^2+1 gives three entries, with a zero fraction at
     * index 1.
     */
    fun collectCoefficients(root: GameNode, v: String): MutableList<Fraction2> {
        val c = ArrayList<Fraction2>()
        val s = engine.childCount(root)
        val tempCell = Cell(root, 0)
        var coeff = 0
        while (coeff < s) {
            tempCell.index = coeff
            val m = countMatches(tempCell, v)
            fillIntervals(c, m)
            // A non-numeric fractionOf result throws NOT_SOLVABLE; solveIterative catches it and
            // returns null, while solveWithSplit lets it propagate.
            val r = engine.fractionOf(tempCell).let { if (ExpressionHelper.isNumberNode(it)) engine.degreeOf(Cell(it)) else throw CalcException(ErrorCode2.NOT_SOLVABLE) }
            c[m] = r
            coeff = coeff + 1
        }
        return c
    }

    /**
     * Reads the degree of a POWER node. The base must be v, or any variable when v is null, and
     * the exponent must be a number, returned truncated by toInt. Every other shape returns
     * Integer.MIN_VALUE, which the max in classifyDegree ignores. Example: x^3 gives 3 and x^y
     * gives Integer.MIN_VALUE.
     */
    fun degreeOf(term: GroupNode2, v: String?): Int {
        if (term.type != Operator.POWER) return Integer.MIN_VALUE
        val h = ExpressionHelper
        if (v != null) {
            if (!h.hasVariableNamed(h.operandOf(term)!!, v)) return Integer.MIN_VALUE
        } else { if (!h.isVariableNode(h.operandOf(term))) return Integer.MIN_VALUE }
        val c = h.childForOperator(term)
        if (!h.isNumberNode(c)) return Integer.MIN_VALUE
        val r = (c as EditableNumber).value!!
        return r.toInt()
    }

    /**
     * Solves a linear polynomial as -(constant)/(linear coefficient) and keeps the linear
     * coefficient as remainder. Example: 2x+6 gives root -3 and remainder 2.
     */
    fun buildSolutionSet(root: GameNode, v: String, b: Boolean): SolveResult {
        val h0 = coefficientOfDegree(root, 0, v)
        val h1 = coefficientOfDegree(root, 1, v)
        val m = engine.negate(engine.divide(h0, h1))
        val r = ArrayList<GameNode>()
        addUnique(r, m, b)
        return SolveResult(r, h1)
    }

    /** The one variable the node holds, null where it holds none or several. */
    fun singleVariable(node: GameNode): String? {
        val names = ExpressionHelper.collectVariables(node, false)
        return if (names.size == 1) names[0] else null
    }

    /**
     * Gives a node's degree in v, or in any variable when v is null. A matching variable gives 1,
     * a number or another variable 0, and an operator node whatever degreeOf returns. Any other
     * non-composite node gives -1. A composite node gives the largest degree among its
     * operator-node children, never below 0.
     */
    fun classifyDegree(node: GameNode, v: String?): Int {
        val h = ExpressionHelper
        if (h.isVariableNode(node)) return if (v == null || h.hasVariableNamed(node, v)) 1 else 0
        if (h.isNumberNode(node)) return 0
        if (h.isOperatorNode(node)) return degreeOf(node as GroupNode2, v)
        if (!h.isCompositeNode(node)) return -1
        var m = 0
        val s = node.childCount
        var i = 0
        while (i < s) {
            val c = node.getChild(i)
            if (!h.isOperatorNode(c)) { i = i + 1; continue }
            var d: Int
            if (h.isVariableNode(c)) {
                if (v != null && !h.hasVariableNamed(c, v)) { i = i + 1; continue }
                d = 1
            } else d = degreeOf(c as GroupNode2, v)
            m = max(m, d)
            i = i + 1
        }
        return m
    }

    /**
     * Returns root divided by (v - rhs), which removes a known root rhs; how far the quotient
     * reduces is up to engine.divide. Example: x^2-1 with rhs 1 becomes (x^2-1)/(x-1).
     */
    fun substituteVar(root: GameNode, v: String, rhs: GameNode): GameNode {
        val x = ExpressionHelper.variableOf(v)
        val y = engine.minus(x, rhs)
        return engine.divide(root, y)
    }

    /**
     * Constants and BLOCKED nodes give null, and MIXED nodes go to solveByDivision. Degrees one to
     * three use their closed forms unless simplified is set. Anything else tries rational-root
     * deflation first, then division for degree four and above, and finally the quartic formula
     * for degree four.
     */
    fun solveExpression(root: GameNode, v: String): SolveResult? {
        var result: SolveResult?
        if (ExpressionHelper.isNumberNode(root)) return null
        val t = expressionType(root, v)
        if (t == Verdict.BLOCKED) return null
        if (t == Verdict.MIXED) return solveByDivision(root, v)
        val dg = classifyDegree(root, v)
        if (dg == 1 && !simplified) return buildSolutionSet(root, v, verbose)
        if (dg == 2 && !simplified) return solveQuadratic(root, v, verbose)
        if (dg == 3 && !simplified) return solveAny(root, v, verbose)
        result = solveIterative(root, v, verbose)
        if (result != null) return result
        // Division is tried only after deflation found no root.
        if (dg >= 4) {
            result = solveByDivision(root, v)
            if (result != null) return result
        }
        if (dg == 4 && !simplified) return solveWithOffset(root, v, verbose)
        return result
    }

    /**
     * Finds a factor of a constant-first Double list by sampling at 0, 1, ..., size/2. An exact
     * zero at k returns x - k as [-k, 1]. Otherwise, since an integer factor g has g(k) dividing
     * f(k), the divisors of each |f(k)| with both signs are listed. A polynomial is then
     * interpolated through every combination of one divisor per point, and the first that divides
     * the list exactly is returned. Example: x^2-1 gives -1 at 0 and 0 at 1, so [-1, 1] is
     * returned.
     */
    fun findNumericRoots(coeffs: List<Double>): FactorInfo? {
        val maxRoot = coeffs.size / 2
        val rootValues = ArrayList<Double>()
        val factorChoices = ArrayList<List<Double>>()
        for (i in 0..maxRoot) {
            val rationalRoot = i.toDouble()
            var buffer = evaluatePolynomial(coeffs, rationalRoot)
            if (buffer == 0.0) return FactorInfo(mutableListOf(-rationalRoot, 1.0), true, false)
            // A non-finite value, or one valueChecks rejects, ends the search with null before it
            // reaches factorsOf.
            if (buffer.isNaN() || buffer.isInfinite()) return null
            if (!ComplexEvaluator.valueChecks.isAcceptable(buffer)) return null
            val fc: List<BigDecimal>
            // A CalcException from factorsOf ends the search with null.
            try {
                fc = BigRealMath.util.getCurrentArithmetic().factorsOf(BigDecimal(buffer).abs())
            } catch (e: CalcException) {
                return null
            }
            val withNegs = withNegations(fc)
            rootValues.add(buffer)
            factorChoices.add(withNegs)
        }
        val totalCombinations = productOfSizes(factorChoices)
        // The product is kept in Double so that many long divisor lists cannot overflow Int before
        // this cap of ten million combinations is checked.
        if (totalCombinations > 10_000_000.0) return null
        for (choice in 0 until totalCombinations.toInt()) {
            // History.checkInterrupted runs once per combination inside this loop of up to ten
            // million steps.
            History.checkInterrupted()
            val chosenRoots = selectCombination(factorChoices, choice, totalCombinations.toInt())
            var finalFactors = buildVandermonde(chosenRoots)
            // Interpolation can leave zero high-order coefficients; after trimming, a single entry
            // is a constant and is not tried as a factor.
            trimTrailingZeros(finalFactors)
            if (finalFactors.size > 1) {
                // The sign is normalised to a positive leading coefficient; a negated factor
                // divides the same polynomials.
                if (finalFactors[finalFactors.size - 1] < 0)
                    finalFactors = negateAll(finalFactors)
                if (divideCoefficients(coeffs, finalFactors) != null) {
                    return FactorInfo(finalFactors, true, false)
                }
            }
        }
        return null
    }

    /**
     * Tries the three searches from cheapest to most expensive (sum of cubes, odd-power binomial,
     * then sampling) and returns the first match.
     */
    fun findRootPattern(coeffs: List<Double>): FactorInfo? {
        val cubic = matchCubicBinomial(coeffs)
        if (cubic != null) return cubic
        val binomial = matchBinomialPattern(coeffs)
        if (binomial != null) return binomial
        val numeric = findNumericRoots(coeffs)
        if (numeric != null) return numeric
        return null
    }

    /**
     * Gives how many combinations selectCombination can address, as a Double; any empty inner list
     * makes it 0.
     */
    fun productOfSizes(choices: List<List<Double>>): Double {
        var product = 1.0
        for (c in choices) product *= c.size
        return product
    }

    /**
     * Rewrites a one-factor term so that v stands for anchor. The term's base divided by the
     * anchor's base, and its exponent divided by the anchor's exponent, must both be free of v.
     * The result is (quotient*v)^exponent times the term's prefix. Example: anchor x^2 and term
     * 3*x^4 give base x/x = 1 and exponent 4/2 = 2, so the term becomes x^2 times 3, with x now
     * meaning x^2. A term free of v is returned unchanged.
     */
    fun commonFactor(node: GameNode, anchor: GameNode, v: String): GameNode? {
        val state = ExpressionHelper
        if (!state.containsVariable(node, v)) return node
        var anchorExp: GameNode? = null
        var anchorBase = anchor
        if (state.isOperatorNode(anchorBase)) {
            val n = anchorBase as GroupNode2
            if (n.type == Operator.POWER) {
                anchorBase = state.operandOf(n)!!
                anchorExp = state.childForOperator(n)
            }
        }
        val cell = Cell(node, 0)
        // Only terms made of a single factor besides the prefix can be rewritten.
        if (engine.cellChildCount(cell) != 1) return null
        val child = engine.childAt(cell, 0)
        val basePart: GameNode
        var expPart: GameNode? = null
        if (child is GroupNode2 && child.type == Operator.POWER) {
            basePart = state.operandOf(child)!!
            expPart = state.childForOperator(child)
        } else {
            basePart = child
        }
        val product = engine.prefix(cell)
        // An anchor with an exponent cannot match a term without one, such as anchor x^2 against
        // term x.
        if (anchorExp != null && expPart == null) return null
        var factor = engine.divide(basePart, anchorBase)
        if (state.containsVariable(factor, v)) return null
        factor = engine.times(factor, state.variableOf(v))
        if (anchorExp == null && expPart == null) return engine.times(factor, product)
        var factorExp = expPart!!
        if (anchorExp != null) factorExp = engine.divide(factorExp, anchorExp)
        if (state.containsVariable(factorExp, v)) return null
        factor = engine.pow(factor, factorExp)
        return engine.times(factor, product)
    }

    /**
     * Returns the Double coefficients of a polynomial in v, from degree 0 up to classifyDegree's
     * result. Null means the node is not PURE or some coefficient is not a finite number. A fresh
     * solver with default flags does the checks, so this instance's allowNegative has no effect.
     * Example: 2x^2-3 gives [-3, 0, 2].
     */
    fun rootsOfDegree(poly: GameNode, v: String): MutableList<Double>? {
        val helper = ExpressionSolver2(engine)
        if (helper.expressionType(poly, v) != Verdict.PURE) return null
        val degree = classifyDegree(poly, v)
        val coeffs = ArrayList<Double>()
        for (i in 0..degree) {
            val coeff = helper.coefficientOfDegree(poly, i, v)
            if (!ExpressionHelper.isNumberNode(coeff)) return null
            val value = ExpressionHelper.numericValue(coeff).toDouble()
            // Values too large for Double become infinite and are rejected here.
            if (value.isInfinite()) return null
            coeffs.add(value)
        }
        return coeffs
    }

    /**
     * Matches a + b*x^(3k) whose middle coefficients are all zero and where a and b have integral
     * real cube roots. It returns cbrt(a) + cbrt(b)*x^k, since p^3 + q^3 is divisible by p + q.
     * The factor is not marked ultimate, so solveIntoSet splits it further when k > 1. Example:
     * [27, 0, 0, 8] (8x^3+27) gives [3, 2], that is 2x+3.
     */
    fun matchCubicBinomial(coeffs: List<Double>): FactorInfo? {
        val degree = coeffs.size - 1
        if (degree < 3) return null
        for (i in 1 until coeffs.size - 1) if (coeffs[i] != 0.0) return null
        if (degree % 3 != 0) return null
        val eval = ComplexEvaluator()
        eval.setApproximate(false)
        val scale = degree / 3
        val leadRoot = eval.rootReal(coeffs[degree], 3.0)
        // Integrality is tested by comparing the root with its Int truncation, so 2.0 passes and
        // 2.5 fails.
        if (leadRoot != leadRoot.toInt().toDouble()) return null
        val constRoot = eval.rootReal(coeffs[0], 3.0)
        if (constRoot != constRoot.toInt().toDouble()) return null
        val result = mutableListOf(constRoot)
        // k-1 zeros place the cube root of the leading coefficient at degree k.
        repeat(scale - 1) { result.add(0.0) }
        result.add(leadRoot)
        return FactorInfo(result, false, false)
    }

    /**
     * Solves the interpolation system for the points (i, factors[i]) with i = 0 to n-1. Each row
     * holds 1, i, i^2, ... followed by the value, so the solution is the constant-first
     * coefficient list of the polynomial of degree below n through those points. Example: [2, 3]
     * gives rows [1, 0, 2] and [1, 1, 3] and the result [2, 1], that is 2 + x.
     */
    fun buildVandermonde(factors: List<Double>): MutableList<Double> {
        val vandermonde = ArrayList<MutableList<Double>>()
        for (i in factors.indices) {
            val value = factors[i]
            val row = ArrayList<Double>()
            var p = 1.0
            val size = factors.size
            for (j in 0 until size) {
                row.add(p)
                p *= i
            }
            row.add(value)
            vandermonde.add(row)
        }
        return gaussianSolve(vandermonde)
    }

    /**
     * Handles polynomials in a repeated sub-expression of v. findSingleCoefficient picks the
     * sub-expression, and commonFactor rewrites every term with v standing for it. solveExpression
     * then solves the reduced sum, and a CacheSolver maps each reduced root r back by solving
     * divisor = r. Example: if x^2 is picked for x^4-5x^2+4, the reduced x^2-5x+4 has roots 1 and
     * 4, and x^2 = 1 and x^2 = 4 give +-1 and +-2.
     */
    fun solveByDivision(root: GameNode, v: String): SolveResult? {
        // The nested solveExpression on the reduced sum may classify it MIXED and come back here;
        // the guard returns null instead.
        if (inProgress) return null
        try {
            inProgress = true
            val divisor = findSingleCoefficient(root, v) ?: return null
            var disp: GameNode = ExpressionHelper.zeroNodeAlt
            val childCount = engine.childCount(root)
            for (i in 0 until childCount) {
                val child = Cell(root, i)
                val term = commonFactor(engine.childNode(child), divisor, v) ?: return null
                disp = engine.sum(disp, term)
            }
            // The rewritten sum must itself be a polynomial in v before it is solved.
            if (expressionType(disp, v) != Verdict.PURE) return null
            val reduced = solveExpression(disp, v)
            if (reduced == null || reduced.roots.size == 0) return null
            // The reduced result is used only when its remainder holds no variable at all.
            if (ExpressionHelper.containsVariable(reduced.remainder, null)) return null
            // The remainder and partial flag of the reduced solve carry over; the roots are
            // collected afresh.
            val solveResult = SolveResult(ArrayList(), reduced.remainder, reduced.partial)
            for (root2 in reduced.roots) {
                val residual = ExpressionState(divisor, root2)
                try {
                    val divisorSolution = CacheSolver(ComplexEvaluator(), engine)
                    val candidates = divisorSolution.collectSolutions(residual, v, null)
                    for (candidate in candidates) {
                        // Only candidates that hasNumericValue accepts are added, through
                        // copyNode(false), with the verbose flag deciding whether duplicates are
                        // kept.
                        if (ExpressionHelper.hasNumericValue(candidate, null)) {
                            val base = candidate.copyNode(false)
                            CacheSolver.addNode(base, solveResult.roots, verbose)
                        }
                    }
                    if (divisorSolution.hasChangesFlag()) solveResult.partial = true
                } catch (ignored: CalcException) {
                    val difference = engine.minus(residual.primary, residual.secondary)
                    solveResult.remainder = engine.multiply(solveResult.remainder, difference)
                }
            }
            return if (solveResult.roots.size != 0) solveResult else null
        } finally {
            inProgress = false
        }
    }

    /**
     * Finds the one sub-expression that every v-containing factor is built from. termToPoly
     * reduces each such factor to a base and appends a numeric multiplier to c. All bases must be
     * EQUAL, and at least two such factors must exist. The result's exponent is scaled by
     * productOf(c), or its base is raised to it. Each v-containing factor must be a GroupNode2 for
     * the cast below.
     */
    fun findSingleCoefficient(term: GameNode, v: String): GameNode? {
        val c = ArrayList<BigDecimal>()
        val s = engine.childCount(term)
        var big = 0
        var mono: GameNode? = null
        var i = 0
        while (i < s) {
            val child = Cell(term, i)
            val cs = engine.cellChildCount(child)
            var j = 0
            while (j < cs) {
                val c2 = engine.childAt(child, j)
                if (ExpressionHelper.containsVariable(c2, v)) {
                    big++
                    val x = termToPoly(c2 as GroupNode2, c)
                    if (mono == null) { mono = x; j++; continue }
                    if (!mono.canApply(x, CompareMode.EQUAL)) return null
                }
                j++
            }
            i++
        }
        // Fewer than two factors with v leave nothing to rewrite.
        if (big < 2 || mono == null) return null
        val m = BigRealMath.util.getCurrentArithmetic().productOf(c)
        var coeff: GameNode = mono
        // A POWER base has its exponent multiplied by m, another operator node is raised to m when
        // m exceeds 1, and any other node is returned as is.
        if (ExpressionHelper.isOperatorNode(mono)) {
            val gm = mono as GroupNode2
            if (gm.type == Operator.POWER) {
                val base = ExpressionHelper.operandOf(gm)!!
                var x1 = ExpressionHelper.childForOperator(gm)!!
                val c2 = ExpressionHelper.numberFromDecimal(m)
                x1 = engine.times(x1, c2)
                return engine.pow(base, x1)
            }
            if (m > BigDecimal.ONE) {
                val c2 = ExpressionHelper.numberFromDecimal(m)
                coeff = engine.pow(mono, c2)
            }
        }
        return coeff
    }

    /**
     * Lists each value followed by its negation. Example: [1, 3] gives [1, -1, 3, -3].
     */
    fun withNegations(list: List<BigDecimal>): MutableList<Double> {
        val v = ArrayList<Double>()
        for (e in list) {
            v.add(e.toDouble())
            v.add(-e.toDouble())
        }
        return v
    }

    /**
     * Factors e1 into numeric polynomial factors over v. Two extractFactor results are moved out
     * while keeping c2 times expr equal to e1: expr is first divided by c2, then multiplied by m
     * while c2 is divided by m. expr's coefficients go through rootsOfDegree and solveIntoSet, and
     * c2 ends up in result.multiple. Null means expr is not a numeric polynomial in v.
     */
    fun toPolynomialSet(e1: GameNode, v: String): FactorizedPolynomial? {
        var expr = e1
        var c2 = engine.extractFactor(expr)
        if (!ExpressionHelper.isOne(c2)) expr = engine.quotient(expr, c2, false)!!
        val m = engine.extractFactor(expr, false)
        if (!ExpressionHelper.isOne(m)) {
            expr = engine.multiply(expr, m)
            c2 = engine.quotient(c2, m, false)!!
        }
        val l = rootsOfDegree(expr, v) ?: return null
        val result = FactorizedPolynomial()
        solveIntoSet(l, result)
        if (!ExpressionHelper.isOne(c2)) {
            result.multiple = engine.multiply(result.multiple, c2)
        }
        return result
    }

    /**
     * Splits a v-containing factor into a base and a numeric multiplier, which is appended to
     * list. A non-POWER node, or a POWER whose exponent has several children, appends 1 and is
     * returned as a copy. Otherwise it appends the exponent's coefficient when exponentOf equals
     * 1, and 1 when it does not. The exponent is divided by that coefficient, and only the base is
     * returned when the quotient is one.
     */
    fun termToPoly(term: GroupNode2, list: MutableList<BigDecimal>): GameNode {
        if (term.type != Operator.POWER) {
            list.add(BigDecimal.ONE)
            return term.copyNode(true)
        }
        val base = ExpressionHelper.operandOf(term)!!
        val exp = ExpressionHelper.childForOperator(term)!!
        if (engine.childCount(exp) > 1) {
            list.add(BigDecimal.ONE)
            return term.copyNode(true)
        }
        val cell = Cell(exp, 0)
        val coeff = engine.coefficientOf(cell)
        val valueOf = engine.exponentOf(cell)
        list.add((if (valueOf.compareTo(BigDecimal.ONE) == 0) coeff else BigDecimal.ONE)!!)
        val two = engine.divide(exp, ExpressionHelper.numberFromDecimal(coeff))
        if (ExpressionHelper.isOne(two)) return base.copyNode(true)
        return ExpressionHelper.additionOperator(base.copyNode(true), two)
    }

    /**
     * Records one factor, normalised so that equal factors compare equal. A negative leading
     * coefficient is flipped and the sign moved into result.multiple, and a -0.0 constant becomes
     * 0.0 because List equality on Doubles tells the two zeros apart. A factor already present
     * raises that entry's power. Example: [-1, -1] becomes [1, 1] and result.multiple is negated.
     */
    fun addCoefficientTerm(result: FactorizedPolynomial, list: List<Double>) {
        var poly = list
        if (poly[poly.size - 1] < 0) {
            val negated = ArrayList<Double>()
            for (v in poly) negated.add(-v)
            result.multiple = engine.negate(result.multiple)
            poly = negated
        }
        if (poly[0] == -0.0) {
            val copy = poly.toMutableList()
            copy[0] = 0.0
            poly = copy
        }
        for (element in result.factors) {
            if (element.factor == poly) {
                element.power++
                return
            }
        }
        val pc = Factor(poly, 1)
        result.factors.add(pc)
    }

    /**
     * Multiplies (v - root)^count over the roots, starting from 1, then multiplies in the
     * remainder. A run of equal neighbouring roots becomes one power, while equal roots that are
     * not adjacent stay separate. Example: roots [2, 2, -1] with remainder 3 give (x-2)^2,
     * (x-(-1)) and 3.
     */
    fun rebuildExpression(result: SolveResult, v: String): GameNode {
        var disp: GameNode = ExpressionHelper.numberFromDecimal(BigDecimal.ONE)
        val sx = result.roots.size
        var count = 1
        for (i in 0 until sx) {
            val base: GameNode = ExpressionHelper.variableOf(v)
            val exp = result.roots[i]
            // This root is deferred while the next one is equal, so the run is counted.
            if (i < sx - 1 && exp.canApply(result.roots[i + 1], CompareMode.EQUAL)) {
                count += 1
                continue
            }
            val lastArg = engine.minus(base, exp)
            disp = powerOfBase(disp, lastArg, count)
            count = 1
        }
        disp = powerOfBase(disp, result.remainder, 1)
        return disp
    }

    /**
     * Turns a FactorizedPolynomial back into a node. A single factor of power one with multiple
     * one is built directly. Otherwise, power-one factors whose built node has one child are
     * multiplied into numerator. Every other factor is paired with its power through
     * additionOperator and combined into denominator with engine.quotient. result.multiple joins
     * the numerator, and the final node is expanded.
     */
    fun expressionFromSet(result: FactorizedPolynomial, v: String): GameNode? {
        if (result.factors.size == 1 && result.factors[0].power == 1
            && ExpressionHelper.isOne(result.multiple)) {
            return buildFromCoefficients(result.factors[0].factor as List<Double>, v)
        }
        var disp: GameNode?
        var numerator: GameNode = ExpressionHelper.unitNode()
        var denominator: GameNode? = null
        for (elem in result.factors) {
            val poly = buildFromCoefficients(elem.factor as List<Double>, v)
            if (elem.power == 1 && engine.childCount(poly) == 1) {
                numerator = engine.multiply(numerator, poly)
                continue
            }
            val quo = ExpressionHelper.additionOperator(poly, ExpressionHelper.numberFromDecimal(BigDecimal(elem.power)))
            denominator = if (denominator != null) engine.quotient(denominator, quo) else quo
        }
        if (!ExpressionHelper.isOne(result.multiple))
            numerator = engine.multiply(numerator, result.multiple)
        // With no paired factors the numerator alone is used; a numerator of one is dropped in
        // favour of denominator.
        disp = if (denominator == null) numerator
        else if (!ExpressionHelper.isOne(numerator)) engine.quotient(numerator, denominator)
        else denominator
        return engine.expand(disp!!)
    }

    /**
     * Solves an n-by-(n+1) augmented system in Doubles, changing matrix in place, by elimination
     * followed by back substitution. A zero pivot during back substitution throws SINGULAR.
     */
    fun gaussianSolve(matrix: MutableList<MutableList<Double>>): MutableList<Double> {
        val rows = matrix.size
        val cols = matrix[0].size
        val rhs = cols - 1
        Preconditions.checkState(rows == rhs)
        // Rows with a nonzero first entry move to the top when the first pivot is zero; rows from
        // buildVandermonde start with 1.0, so this never triggers for them.
        if (rows > 1 && matrix[0][0] == 0.0) {
            var j = 1
            while (j < rows) {
                if (matrix[j][0] != 0.0) {
                    val temp = matrix.removeAt(j)
                    matrix.add(0, temp)
                }
                j++
            }
        }
        var i = 0
        var j: Int
        while (i < rows - 1) {
            val a: MutableList<Double> = matrix[i]
            j = i + 1
            var k = j
            while (k < rows) {
                val b: MutableList<Double> = matrix[k]
                // Each lower row becomes a - b*(a[i]/b[i]), which zeroes column i because a[i] -
                // b[i]*a[i]/b[i] = 0; rows already zero there are left alone.
                if (b[i] != 0.0) {
                    val factor = a[i] / b[i]
                    var l = i
                    while (l < cols) {
                        b[l] = a[l] - b[l] * factor
                        l += 1
                    }
                }
                k += 1
            }
            i = j
        }
        val diag = ArrayList<Double>()
        for (b in 0 until rhs) diag.add(0.0)
        i = rows - 1
        // Back substitution from the last row: x_i = (rhs - sum over j>i of x_j*row[j]) / row[i],
        // using the diag entries already filled.
        while (i > -1) {
            var v: MutableList<Double> = matrix[i]
            val cur = v[rhs]
            j = cols - 1
            val limit = i + 1
            var coefficient = cur
            while (j > limit) {
                coefficient -= diag[j - 1] * v[j - 1]
                j -= 1
            }
            v = matrix[i]
            val pivot = v[i]
            if (pivot == 0.0) throw CalcException(ErrorCode2.SINGULAR)
            diag[i] = coefficient / pivot
            --i
        }
        return diag
    }

    /**
     * Splits a coefficient list into factors recorded in result. Each pattern from findRootPattern
     * is recorded, or factored recursively when it is non-ultimate with three or more entries,
     * then divided out. The loop stops when the quotient is exactly [1.0], when the match marks
     * its remainder final, or when no pattern is left; a leftover remainder is then recorded.
     * Example: [-1, 0, 1] yields x-1, then [1, 1] matches as a binomial, giving x-1 and x+1.
     */
    fun solveIntoSet(list: List<Double>, result: FactorizedPolynomial) {
        if (isConstant(list)) { addCoefficientTerm(result, list); return }
        var current = list
        while (true) {
            val matched = findRootPattern(current) ?: break
            val ultimateFactor = matched.ultimateFactor
            if (!ultimateFactor && matched.factor.size > 2) {
                solveIntoSet(matched.factor, result)
            } else {
                addCoefficientTerm(result, matched.factor)
            }
            // Every match is taken to divide exactly; a null division result throws a
            // NullPointerException here.
            current = divideCoefficients(current, matched.factor)!!
            if (isConstant(current, 1.0)) return
            if (matched.ultimateRemainder) { addCoefficientTerm(result, current); return }
        }
        addCoefficientTerm(result, current)
    }

    /**
     * Builds c0 + c1*v + the sum of ci*additionOperator(v, i) from a constant-first list.
     * BigDecimal(double) takes the Double's exact binary value, so 0.1 does not become exactly one
     * tenth.
     */
    fun buildFromCoefficients(coeffs: List<Double>, v: String): GameNode {
        var disp: GameNode = ExpressionHelper.numberFromDecimal(BigDecimal(coeffs[0]))
        for (i in 1 until coeffs.size) {
            val cpfEditableNumber = engine.numberNode(BigDecimal(coeffs[i]), false, false)
            val one = ExpressionHelper.variableOf(v)
            var par = one
            if (i > 1) par = ExpressionHelper.additionOperator(one, ExpressionHelper.numberFromDecimal(BigDecimal(i)))
            val disp2 = engine.multiply(cpfEditableNumber, par)
            disp = engine.add(disp, disp2)
        }
        return disp
    }

    /**
     * A list is constant when it has one entry; when value is given, that entry must also equal it
     * exactly.
     */
    fun isConstant(coeffs: List<Double>, value: Double? = null): Boolean {
        return coeffs.size == 1 && (value == null || value == coeffs[0])
    }

    /**
     * Multiplies power, taken count times, into the first cell of expr. A power with several
     * children is inserted whole, paired with count through additionOperator. Otherwise it is
     * raised with engine.pow when count exceeds 1. Each factor of its first cell is then inserted
     * one by one, and its fractionOf part is folded in with foldFraction.
     */
    fun powerOfBase(expr: GameNode, power: GameNode, count: Int): GameNode {
        var cell: Cell = Cell(expr, 0)
        if (engine.childCount(power) > 1) {
            val n2 = ExpressionHelper.additionOperator(power, ExpressionHelper.numberFromDecimal(
            BigDecimal.valueOf(count.toLong())))
            cell = engine.replaceNode(cell, true, n2)
        } else {
            val proxy = if (count > 1) {
                    val arg = ExpressionHelper.numberFromDecimal(BigDecimal.valueOf(count.toLong()))
                    engine.pow(power, arg)
            } else { power }
            val cx = Cell(proxy, 0)
            val s = engine.cellChildCount(cx)
            var j = 0
            while (j < s) {
                val child = engine.childAt(cx, j)
                cell = engine.replaceNode(cell, true, child)
                j += 1
            }
            val f = engine.fractionOf(cx)
            cell = engine.foldFraction(cell, f)
        }
        return cell.node
    }

    /**
     * Solves v^2 - a*v + b, or v^2 + a*v + b when two is true, then shifts each root by -addend/4
     * to undo the x = y - p/4 substitution of solveQuartic. Returns null on a failed solve, on a
     * remainder other than one, or on any CalcException.
     */
    fun tryRoot(two: Boolean, a: GameNode, b: GameNode, v: String, addend: GameNode): SolveResult? {
        try {
            val u = ExpressionHelper
            val y = engine.power(u.variableOf(v), u.two())
            var eb = if (!two) engine.negate(a) else a
            eb = engine.multiply(eb, u.variableOf(v))
            eb = engine.sum(y, engine.sum(eb, b))
            val result = solveExpression(eb, v) ?: return null
            if (!u.isOne(result.remainder)) return null
            val roots = ArrayList<GameNode>()
            for (x in result.roots) {
                val quarter = engine.tryDivide(addend, ExpressionHelper.four())!!
                roots.add(engine.subtract(x, quarter))
            }
            result.roots = roots
            return result
        } catch(ignored: CalcException) {
            return null
        }
    }

    /**
     * Cubic entry point. The polynomial is multiplied by the extractFactor result, then a rational
     * root plus quadratic, the cubic formula and a perfect-cube binomial are tried in turn. The
     * factor is divided back out of the remainder.
     */
    fun solveAny(root: GameNode, v: String, simplify: Boolean): SolveResult? {
        var poly: GameNode = root
        val factor = engine.extractFactor(poly, false)
        if (!ExpressionHelper.hasNumericValue(factor, BigDecimal.ONE)) poly = engine.times(poly, factor)
        var result: SolveResult? = solveWithSplit(poly, v, simplify)
        if (result == null)
            result = solveCubic(poly, v, simplify)
        if (result == null)
            result = solveBinomial(poly, v, simplify)
        if (result != null) {
            result.remainder = engine.divide(result.remainder, factor)
            val size = result.roots.size
            for (i in 0 until size) {
                val node = result.roots[i]
                // overly large root expressions are simplified
                if (ExpressionHelper.nodeSize(node) > 30) result.roots[i] = engine.simplify(node)
            }
        }
        return result
    }

    /**
     * Cubic formula: C = cube root of (delta1 +- sqrt(delta1^2 - 4*delta0^3))/2, and each root is
     * -(b + C + delta0/C)/(3a). The plus sign is used unless its C is zero or the division fails.
     * In complex mode C is rotated by a cube root of unity to reach three roots; otherwise one
     * root results. The remainder is a, and null means no root. The engine's saved flag is forced
     * on and restored in finally.
     */
    fun solveCubic(root: GameNode, v: String, simplify: Boolean): SolveResult? {
        val isSave = engine.isSaved()
        engine.setSaved(true)
        try {
            val roots = ArrayList<GameNode>()
            val a = coefficientOfDegree(root, 3, v)
            val b = coefficientOfDegree(root, 2, v)
            val c = coefficientOfDegree(root, 1, v)
            val d = coefficientOfDegree(root, 0, v)
            val h = ExpressionHelper
            val math = BigRealMath.util
            // delta0 = b^2 - 3ac
            val delta0 = engine.subtract(engine.multiply(b, b), engine.multiply(h.three(), engine.multiply(a, c)))
            // delta1 = 2b^3 - 9abc + 27a^2d
            val delta1 = engine.sum(
                engine.subtract(
                    engine.multiply(h.two(), engine.power(b, h.three())),
                    engine.multiply(h.numberFromDecimal(math.nine()), engine.multiply(a, engine.multiply(b, c)))
                ),
                engine.multiply(engine.multiply(h.numberFromDecimal(math.twentySeven()), engine.multiply(a, a)), d)
            )
            val sqrtTerm = engine.root(
                engine.subtract(engine.multiply(delta1, delta1), engine.multiply(h.four(), engine.power(delta0, h.three()))),
                h.two()
            )
            val plusHalf = engine.quotient(engine.add(delta1, sqrtTerm), h.two(), false)!!
            // Since -cbrt(-h) = cbrt(h) for a real cube root, this is the cube root of plusHalf
            // taken with the radicand's sign flipped.
            var plusRoot = engine.negate(engine.root(engine.negate(plusHalf), h.three()))
            val plusZero = h.isZero(plusRoot)
            val minusHalf = engine.quotient(engine.subtract(delta1, sqrtTerm), h.two(), false)!!
            var minusRoot = engine.negate(engine.root(engine.negate(minusHalf), h.three()))
            val minusZero = h.isZero(minusRoot)
            // scale = -1/(3a), the factor shared by every root.
            val scale = engine.quotient(h.minusOne(), engine.multiply(h.three(), a), false)!!
            if (engine.isComplexMode()) {
                // primitive cube root of unity: (-1 + sqrt(-3)) / 2
                val unity = engine.quotient(
                    engine.add(h.negOneNode, engine.root(h.numberFromDecimal(BigDecimal.valueOf(-3L)), h.two())),
                    h.two(), false
                )!!
                var i = 0
                while (i < 3) {
                    val found = if (!plusZero) {
                        try {
                            val ratio = engine.quotient(delta0, plusRoot, false)!!
                            addUnique(roots, engine.multiply(scale, engine.add(b, engine.add(plusRoot, ratio))), simplify)
                            true
                        } catch (e: CalcException) {
                            false
                        }
                    } else false
                    // Multiplying C by the cube root of unity each round yields the next of the
                    // three roots.
                    plusRoot = engine.multiply(plusRoot, unity)
                    if (!minusZero && !found) {
                        try {
                            val ratio = engine.quotient(delta0, minusRoot, false)!!
                            addUnique(roots, engine.multiply(scale, engine.add(b, engine.add(minusRoot, ratio))), simplify)
                        } catch (ignored: CalcException) {}
                    }
                    i++
                    minusRoot = engine.multiply(minusRoot, unity)
                }
            } else {
                val found = if (!plusZero) {
                    try {
                        val ratio = engine.quotient(delta0, plusRoot, false)!!
                        addUnique(roots, engine.multiply(scale, engine.add(b, engine.add(plusRoot, ratio))), simplify)
                        true
                    } catch (e: CalcException) {
                        false
                    }
                } else false
                if (!minusZero && !found) {
                    try {
                        val ratio = engine.quotient(delta0, minusRoot, false)!!
                        addUnique(roots, engine.multiply(scale, engine.add(b, engine.add(minusRoot, ratio))), simplify)
                    } catch (ignored: CalcException) {}
                }
            }
            return if (roots.size > 0) SolveResult(roots, a) else null
        } finally {
            engine.setSaved(isSave)
        }
    }

    /**
     * Quadratic formula (-b +- sqrt(b^2 - 4ac))/(2a) with remainder a. A zero discriminant gives
     * one root unless simplify allows duplicates. Example: x^2-5x+6 has discriminant 1 and roots 3
     * and 2.
     */
    fun solveQuadratic(root: GameNode, v: String, simplify: Boolean): SolveResult {
        val a = coefficientOfDegree(root, 2, v)
        val b = coefficientOfDegree(root, 1, v)
        val c = coefficientOfDegree(root, 0, v)
        val roots = ArrayList<GameNode>()
        val h = ExpressionHelper
        val math = BigRealMath.util
        val discriminant = engine.minus(engine.times(b, b), engine.times(h.numberFromDecimal(math.four()), engine.times(a, c)))
        var sqrtTerm: GameNode
        var partial: Boolean
        try {
            sqrtTerm = engine.root(discriminant, h.numberFromDecimal(math.two()))
            partial = false
        } catch (e: CalcException) {
            // Any other error, an already-complex engine or a disabled fallback ends with no roots
            // and root itself as the remainder.
            if (e.code != ErrorCode2.NEGATIVE_ROOT || engine.isComplexMode() || !allowFallback) {
                return SolveResult(roots, root)
            }
            partial = true
            engine.setComplexMode(true)
            sqrtTerm = engine.root(discriminant, ExpressionHelper.numberFromDecimal(BigRealMath.util.two()))
        }
        try {
            val negB = engine.negate(b)
            val twoA = engine.times(ExpressionHelper.numberFromDecimal(BigRealMath.util.two()), a)
            addUnique(roots, engine.divide(engine.sum(negB, sqrtTerm), twoA), simplify)
            addUnique(roots, engine.divide(engine.minus(negB, sqrtTerm), twoA), simplify)
        } finally {
            // Complex mode is switched off again only when this call switched it on.
            if (partial) engine.setComplexMode(false)
        }
        return SolveResult(roots, a, partial)
    }

    /**
     * Quartic entry point: multiplies by the extractFactor result, solves with solveQuartic, and
     * divides that factor back out of the remainder.
     */
    fun solveWithOffset(root: GameNode, v: String, simplify: Boolean): SolveResult? {
        val factor = engine.extractFactor(root, false)
        val poly = if (!ExpressionHelper.hasNumericValue(factor, BigDecimal.ONE)) engine.times(root, factor) else root
        val result = solveQuartic(poly, v, simplify)
        if (result != null)
            result.remainder = engine.divide(result.remainder, factor)
        return result
    }

    /**
     * Handles the cube of a linear polynomial. When engine.root(root, 3) yields a two-child node
     * with nonzero constant and linear coefficients, its root -h0/h1 is returned, three times when
     * simplify allows duplicates. Example: if 8x^3+36x^2+54x+27 comes back as 2x+3, the root is
     * -3/2. The remainder is unitNode.
     */
    fun solveBinomial(root: GameNode, v: String, simplify: Boolean): SolveResult? {
        val cte = engine.root(root, ExpressionHelper.three())
        if (engine.childCount(cte) != 2) return null
        val h0 = coefficientOfDegree(cte, 0, v)
        val h1 = coefficientOfDegree(cte, 1, v)
        if (ExpressionHelper.isZero(h0) || ExpressionHelper.isZero(h1)) return null
        val value = engine.negate(engine.divide(h0, h1))
        val accumulator = ArrayList<GameNode>()
        addUnique(accumulator, value, simplify)
        if (simplify) { addUnique(accumulator, value, simplify); addUnique(accumulator, value, simplify) }
        return SolveResult(accumulator, ExpressionHelper.unitNode())
    }

    /**
     * After dividing by a4, x = y - p/4 gives y^4 + bigTerm*y^2 + sumOfProducts*y + topRemainder.
     * A resolvent root z gives s = sqrt(z) and the factors (y^2 + s*y + st)(y^2 - s*y +
     * topRemainder/st), where st = (bigTerm + z - sumOfProducts/s)/2. tryRoot solves both
     * quadratics and shifts the roots back. Any CalcException gives null, and the saved flag is
     * restored in finally.
     */
    fun solveQuartic(root: GameNode, v: String, isSimplified: Boolean): SolveResult? {
        val isSave = engine.isSaved()
        engine.setSaved(true)
        try {
            val roots = ArrayList<GameNode>()
            val a4 = coefficientOfDegree(root, 4, v)
            val a3 = coefficientOfDegree(root, 3, v)
            val a2 = coefficientOfDegree(root, 2, v)
            val a1 = coefficientOfDegree(root, 1, v)
            val a0 = coefficientOfDegree(root, 0, v)
            val state = ExpressionHelper
            // Coefficients that still hold any variable give null.
            if (state.containsVariable(a4, null)
                || state.containsVariable(a3, null)
                || state.containsVariable(a2, null)
                || state.containsVariable(a1, null)
                || state.containsVariable(a0, null)) {
                return null
            }
            val p = engine.tryDivide(a3, a4)!!
            val q = engine.tryDivide(a2, a4)!!
            val r = engine.tryDivide(a1, a4)!!
            val s = engine.tryDivide(a0, a4)!!
            val math = BigRealMath.util

            // depressed quartic y^4 + bigTerm*y^2 + sumOfProducts*y + topRemainder, with x = y - p/4
            val minusThree = engine.negate(state.three())
            val pSquaredEighth = engine.tryDivide(engine.multiply(p, p), state.numberFromDecimal(math.eight()))!!
            val bigTerm = engine.add(engine.multiply(minusThree, pSquaredEighth), q)

            val pCubedEighth = engine.tryDivide(engine.power(p, state.three()), state.numberFromDecimal(math.eight()))!!
            val halfQ = engine.tryDivide(q, state.two())!!
            val sumOfProducts = engine.add(engine.add(pCubedEighth, engine.negate(engine.multiply(p, halfQ))), r)

            val less = engine.negate(state.three())
            val pFourth = engine.tryDivide(engine.power(p, state.four()), state.numberFromDecimal(BigDecimal.valueOf(256L)))!!
            val p2 = engine.multiply(less, pFourth)
            val p21 = engine.multiply(p, p)
            val qSixteenth = engine.tryDivide(q, state.numberFromDecimal(math.sixteen()))!!
            val p3 = engine.add(p2, engine.multiply(p21, qSixteenth))
            val negP = engine.negate(p)
            val rQuarter = engine.tryDivide(r, state.four())!!
            val topRemainder = engine.add(engine.add(p3, engine.multiply(negP, rQuarter)), s)

            // resolvent cubic z^3 + 2*bigTerm*z^2 + (bigTerm^2 - 4*topRemainder)*z - sumOfProducts^2
            val cubicTerm = engine.power(state.variableOf(""), state.three())
            val squareTerm = engine.multiply(engine.multiply(state.two(), bigTerm), engine.power(state.variableOf(""), state.two()))
            val linearTerm = engine.multiply(
                engine.subtract(engine.power(bigTerm, state.two()), engine.multiply(state.four(), topRemainder)),
                state.variableOf("")
            )
            val constantTerm = engine.negate(engine.power(sumOfProducts, state.two()))
            val result = solveExpression(engine.add(engine.add(engine.add(cubicTerm, squareTerm), linearTerm), constantTerm), "")
                ?: return null
            // The resolvent must be solved completely, with remainder one.
            if (!state.isOne(result.remainder)) return null
            var m5: GameNode? = null; var d7 = false
            // Chooses z from the resolvent roots, skipping undefined, non-numeric and zero ones.
            // The first remaining root is taken, and a later root replaces it when it has no
            // DIVIDE inside and either the current choice is not positive or the later root is
            // positive. With no choice made, the first root is used.
            for (d in result.roots) {
                if (state.isUndefined(d)) continue
                var e: GameNode
                if (!state.isNumberNode(d)) {
                    e = engine.simplify(d)
                    if (!state.isNumberNode(e)) continue
                } else e = d
                val m = state.numericValue(e).compareTo(BigDecimal.ZERO)
                if (m == 0) continue
                val isSymbol = state.hasOperatorDeepIn(d, arrayOf(Operator.DIVIDE))
                val a = m > 0
                if (m5 == null || !isSymbol && (!d7 || a)) {
                    m5 = d; d7 = a
                }
            }
            val s2 = if (m5 != null) m5 else result.roots[0]
            val s4 = engine.principalRoot(s2, state.two())
            val sp = engine.power(s4, state.two())
            // sp is s^2, which is z, so st = (bigTerm + z - sumOfProducts/s)/2 and sp2 =
            // topRemainder/st are the constants of the two quadratic factors.
            val n = engine.tryDivide(sumOfProducts, s4)!!
            val st = engine.tryDivide(engine.add(bigTerm, engine.subtract(sp, n)), state.two())!!
            val sp2 = engine.tryDivide(topRemainder, st)!!
            val roots2 = tryRoot(false, s4, sp2, v, p)
            roots2?.let { addAllTerms(roots, it.roots, isSimplified) }
            val srr = tryRoot(true, s4, st, v, p)
            srr?.let { addAllTerms(roots, it.roots, isSimplified) }
            // The result is partial when either quadratic or the resolvent was partial.
            val partial = (roots2 != null && roots2.partial) || (srr != null && srr.partial) || result.partial
            return SolveResult(roots, a4, partial)
        } catch (ignored: CalcException) {
            return null
        } finally {
            engine.setSaved(isSave)
        }
    }

    /**
     * Repeatedly finds a rational root with findSplit, records it through
     * CacheSolver.collectRoots, and divides it out with substituteVar until findSplit returns
     * null. Example: x^3-6x^2+11x-6 loses 1, 2 and 3 in the order findSplit meets them. The
     * extracted factor is multiplied in first and divided out of the final remainder. No root, or
     * a CalcException, gives null.
     */
    fun solveIterative(root: GameNode, v: String, simplify: Boolean): SolveResult? {
        var disp = root
        val factor = engine.extractFactor(disp, false)
        if (!ExpressionHelper.hasNumericValue(factor, BigDecimal.ONE)) disp = engine.times(disp, factor)
        var solutions = ArrayList<GameNode>()
        var partials = ArrayList<GameNode>()
        while (true) {
            val split = try {
                findSplit(disp, v)
            } catch (ignored: CalcException) {
                return null
            }
            if (split == null) break
            CacheSolver.collectRoots(solutions, partials, split, simplify, false)
            disp = substituteVar(disp, v, split)
        }
        if (solutions.size == 0)
            return null
        return SolveResult(solutions, engine.divide(disp, factor))
    }

    /**
     * Divides out one rational root, solves what remains as a quadratic and appends that root to
     * its roots. No rational root gives null, and a CalcException from findSplit propagates.
     */
    fun solveWithSplit(root: GameNode, v: String, simplify: Boolean): SolveResult? {
        val split = findSplit(root, v) ?: return null
        val result = solveQuadratic(substituteVar(root, v, split), v, simplify)
        addUnique(result.roots, split, simplify)
        return result
    }

    /**
     * Matches c + d*x^n with n odd, all middle coefficients zero and integral real n-th roots of c
     * and d. It returns [root(c), root(d)], that is root(d)*x + root(c), which divides the list
     * since p^n + q^n is divisible by p + q for odd n. Both flags are true, so solveIntoSet
     * records the factor and the quotient without splitting them further. A two-entry list (n = 1)
     * matches itself. Example: x^5+32 gives [2, 1], that is x+2.
     */
    fun matchBinomialPattern(coeffs: List<Double>): FactorInfo? {
        val last = coeffs.size - 1
        for (i in 1 until last) if (coeffs[i] != 0.0) return null
        if ((coeffs.size - 1) % 2 == 0) return null
        val eval = ComplexEvaluator()
        val leadRoot = eval.rootReal(coeffs[coeffs.size - 1], (coeffs.size - 1).toDouble())
        if (leadRoot != leadRoot.toInt().toDouble()) return null
        val constRoot = eval.rootReal(coeffs[0], (coeffs.size - 1).toDouble())
        if (constRoot != constRoot.toInt().toDouble()) return null
        return FactorInfo(listOf(constRoot, leadRoot), true, true)
    }

    /**
     * Evaluates a constant-first list at point by summing each coefficient times successive
     * powers. Example: [-1, 0, 1] at 2 gives -1 + 0 + 4 = 3.
     */
    fun evaluatePolynomial(coeffs: List<Double>, point: Double): Double {
        var result = 0.0
        var factor = 1.0
        val s = coeffs.size
        for (i in 0 until s) {
            result += coeffs[i] * factor
            factor *= point
        }
        return result
    }

    /**
     * Decodes choice as a mixed-radix number with the first list most significant, taking one
     * entry from each list. Example: sizes [2, 4], totalSize 8, choice 5: divisor 4 picks index 1
     * and leaves 1, then divisor 1 picks index 1.
     */
    fun selectCombination(choices: List<List<Double>>, choice: Int, totalSize: Int): List<Double> {
        var divisor = totalSize
        var index = choice
        val chosen = ArrayList<Double>()
        for (roots in choices) {
            divisor /= roots.size
            // A zero divisor means totalSize was smaller than the product of the sizes.
            if(divisor == 0) Preconditions.failEmpty()
            val j = index / divisor
            chosen.add(roots[j])
            index -= j * divisor
        }
        return chosen
    }

    /**
     * Writes value at index, first padding with zeros so the index exists; divideCoefficients
     * fills its quotient from the top degree down.
     */
    fun setOrExtend(list: MutableList<Double>, index: Int, value: Double) {
        if (list.size <= index) {
            var startIndex = list.size
            while (startIndex <= index) {
                list.add(0.0)
                startIndex += 1
            }
        }
        list[index] = value
    }

    /**
     * Drops zero coefficients from the high-degree end and always keeps at least one entry.
     * Example: [1, 2, 0, 0] becomes [1, 2], and [0, 0] becomes [0].
     */
    fun trimTrailingZeros(poly: MutableList<Double>) {
        var index = poly.size - 1
        while (index > 0 && poly[index] == 0.0) {
            poly.removeAt(index)
            index -= 1
        }
    }

    fun negateAll(factors: List<Double>): MutableList<Double> {
        val negated = ArrayList<Double>()
        for (factor in factors) negated.add(-factor)
        return negated
    }

    /**
     * Long division of constant-first lists, from the top degree down. The quotient is returned
     * only when the remainder cancels to exactly [0.0]. Null means the divisor has the higher
     * degree or a nonzero remainder is left. Example: [-1, 0, 1] divided by [-1, 1] gives 1 at
     * offset 1, leaving [-1, 1], then 1 at offset 0, leaving [0], so [1, 1] is returned.
     */
    fun divideCoefficients(dividend: List<Double>, divisor: List<Double>): MutableList<Double>? {
        val remainder = dividend.toMutableList()
        trimTrailingZeros(remainder)
        val quotient = ArrayList<Double>()
        val degDiff = dividend.size - 1
        val degDiv = divisor.size - 1
        if (degDiv > degDiff) return null
        for (i in degDiff downTo degDiv) {
            // Degrees already removed by trimming have nothing left to divide.
            if (remainder.size <= i) continue
            val coeff = remainder[i] / divisor[divisor.size - 1]
            val degDiff2 = i - (divisor.size - 1)
            setOrExtend(quotient, degDiff2, coeff)
            subtractScaled(remainder, divisor, coeff, degDiff2)
            trimTrailingZeros(remainder)
            if (isConstant(remainder, 0.0)) return quotient
        }
        return null
    }

    /**
     * Subtracts scale*factor, shifted up by offset degrees, from target in place; target must
     * already reach index offset + factor.size - 1.
     */
    fun subtractScaled(target: MutableList<Double>, factor: List<Double>, scale: Double, offset: Int) {
        var index = 0
        val s = factor.size
        while (index < s) {
            target[index + offset] -= factor[index] * scale
            index += 1
        }
    }

    fun setAllowFallback(value: Boolean) {
        allowFallback = value
    }

    fun setSimplified(value: Boolean) {
        simplified = value
    }

    fun setAllowNegative(value: Boolean) {
        allowNegative = value
    }

    fun setVerboseFlag(v: Boolean) {
        verbose = v
    }

    companion object
}
