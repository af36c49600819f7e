/*
 * Solves single-variable inequalities into interval sets and turns those sets back into ordered
 * comparison nodes. computeResult finds the one variable and calls solveRange. It tightens the
 * intervals when strict is set, converts them to comparisons and falls back to a false node when
 * none remain. solveRange solves the substituted expression; applyConstraints then splits the
 * intervals at the constraint points, first folding periodic points into one period, and testTerms
 * keeps the pieces and endpoints where the relation holds. evaluate instead intersects the
 * solution sets of several dependency lists.
 */
package android.core

import java.math.BigDecimal

class ConstraintFactory(
    engine: Evaluator
) {
    /**
     * Evaluator returned by create() on the constructor argument and configured in init; every
     * solver built in this class uses it.
     */
    @JvmField
    var engine: Evaluator
    /**
     * When true, computeResult passes the solved intervals through IntervalSolver.tighten before
     * converting them; init sets it false.
     */
    @JvmField
    var strict: Boolean

    fun setStrict(s: Boolean) {
        strict = s
    }

    /**
     * Intersects the solution sets of all dependency lists, starting from the full range, and
     * returns them as comparisons on their one shared variable. For example, lists solving to x >
     * 1 and x < 3 leave the interval from 1 to 3. More than one variable across the lists, or a
     * list that can't be solved or intersected, throws multivariateSolveUnsupported.
     */
    fun evaluate(dependencies: List<List<Node>>): List<Node> {
        val varsInDependencies: List<String> = Arithmetic2.collectAllVariables(dependencies, false)
        if (varsInDependencies.size > 1) {
            throw CalcException(ErrorCode2.multivariateSolveUnsupported)
        }
        val solver: IntervalSolver = IntervalSolver(engine)
        var currentSet: IntervalSet = solver.fullRange()
        for (currentNode in dependencies) {
            for (inner in currentNode) {
                // Any node that is neither simple nor composite fails the whole call with
                // expressionTooComplex before that list is solved.
                if (!Arithmetic2.isSimpleNode(inner) && !Arithmetic2.isCompositeNode(inner)) {
                    throw CalcException(ErrorCode2.expressionTooComplex)
                }
            }
            val constraintInterval: IntervalSet = solver.solveConstraint(currentNode) ?: throw CalcException(ErrorCode2.multivariateSolveUnsupported)
            currentSet = solver.intersect(currentSet, constraintInterval) ?: throw CalcException(ErrorCode2.multivariateSolveUnsupported)
        }
        // An empty intersection is an error when a variable is involved; with no variables the
        // answer is just the false node.
        if (currentSet.isEmpty) {
            if (varsInDependencies.size != 0) {
                throw CalcException(ErrorCode2.invalidIndexValue)
            }
            return Arithmetic2.singletonList(Arithmetic2.getFalseNode())
        }
        return solver.toComparisons(currentSet, varsInDependencies[0])
    }

    /**
     * Returns the values of expectedVar for which the constraint holds. With no variable, the
     * constraint is evaluated once and gives either the full range or an empty set. Otherwise the
     * expression is solved, split at its constraint points, checked piece by piece and normalized.
     * A null at any step becomes multivariateSolveUnsupported.
     */
    fun solveRange(constraint: Constraint, expectedVar: String?, variableNode: Node? = null): IntervalSet {
        val solver: ExprTools = ExprTools(engine)
        val constraintSolver: IntervalSolver = IntervalSolver(engine)
        val analyzer: Lookup = Lookup(engine)
        // The substituted node is what every later check compares against zero using the
        // constraint's relation.
        val parsed: Node = engine.substitute(constraint.getLeft(), constraint.getRight())
        if (expectedVar == null) {
            var available: Node
            try {
                available = engine.evaluate(parsed, true)
            } catch (e: CalcException) {
                throw CalcException(ErrorCode2.multivariateSolveUnsupported)
            }
            if (!Arithmetic2.isNumberNode(available)) {
                throw CalcException(ErrorCode2.multivariateSolveUnsupported)
            }
            return if (Arithmetic.util.isWithinBounds(Arithmetic2.numericValue(available), constraint.getRelation(), BigDecimal.ZERO)) {
                constraintSolver.fullRange()
            } else {
                IntervalSet()
            }
        }
        // A given variableNode is converted in exact, simplifying mode and solved instead of
        // parsed, but the point and sign checks below still use parsed.
        val targetExpr: Node = if (variableNode != null) {
            analyzer.exactMode = true
            analyzer.simplify = true
            analyzer.convertExpression(variableNode)
        } else {
            parsed
        }
        val solutions: IntervalSet = solver.solveExpression(targetExpr, expectedVar) ?: throw CalcException(ErrorCode2.multivariateSolveUnsupported)
        val terms: ConstantTerms = ConstantTerms(null, engine)
        terms.setAllowNegative(true)
        val primaryTerm: ExpressionState = ExpressionState(parsed.deepCopy(), Arithmetic2.getZeroNodeAlt())
        // invalidIndexValue from getArgs means there are no constraint points, so it becomes an
        // empty list; any other error propagates.
        val parsedRules: List<Node> = try {
            terms.getArgs(primaryTerm, expectedVar)
        } catch (e: CalcException) {
            if (e.payload != ErrorCode2.invalidIndexValue) {
                throw e
            }
            ArrayList<Node>()
        }
        val constrained: IntervalSet = applyConstraints(solutions, parsedRules, expectedVar) ?: throw CalcException(ErrorCode2.multivariateSolveUnsupported)
        val verified: IntervalSet = testTerms(parsed, expectedVar, constraint.getRelation(), constrained) ?: throw CalcException(ErrorCode2.multivariateSolveUnsupported)
        return constraintSolver.normalize(verified) ?: throw CalcException(ErrorCode2.multivariateSolveUnsupported)
    }

    /**
     * The variable comes from the substituted constraint, or, when that has none, from
     * variableNode if it holds exactly one. More than one variable in the constraint throws
     * multivariateSolveUnsupported.
     */
    fun computeResult(constraint: Constraint, variableNode: Node?): List<Node> {
        val pf: Node = engine.substitute(constraint.getLeft(), constraint.getRight())
        val vars: List<String> = Arithmetic2.collectVariables(pf, false)
        if (vars.size > 1) {
            throw CalcException(ErrorCode2.multivariateSolveUnsupported)
        }
        val currentVar: String? = if (vars.size == 1) vars[0] else null
        var resolvedVar: String? = currentVar
        if (currentVar == null && variableNode != null) {
            val vars2: List<String> = Arithmetic2.collectVariables(variableNode, false)
            val resolvedVar2: String? = if (vars2.size == 1) vars2[0] else null
            resolvedVar = resolvedVar2
        }
        val parsedVar: String? = resolvedVar

        val rawSolutions: IntervalSet = solveRange(constraint, parsedVar, variableNode)

        val resaccumulatedSet: IntervalSet = rawSolutions
        val constraints: IntervalSolver = IntervalSolver(engine)
        val normalized: IntervalSet = if (strict) constraints.tighten(resaccumulatedSet) else resaccumulatedSet
        var resNodes: MutableList<Node> = constraints.toComparisons(normalized, parsedVar ?: "")
        normalize(resNodes)
        val comparisons: MutableList<Node> = resNodes
        // With no comparisons left, the false node is added. If the relevant expression has
        // variables and the scope holds no calculations, invalidIndexValue is thrown instead; the
        // scope must be set or the !! fails.
        if (comparisons.size == 0) {
            if ((if (variableNode != null) Arithmetic2.collectVariables(variableNode, false) else vars).size != 0) {
                val scp: Scope = engine.getScope()!!
                if (scp.state.calculations.size <= 0) {
                    throw CalcException(ErrorCode2.invalidIndexValue)
                }
            }
            comparisons.add(Arithmetic2.getFalseNode())
        }
        return comparisons
    }

    /**
     * Splits each interval of solutions at the constraint points inside it, or returns null when
     * that can't be done. A single trivial term leaves solutions unchanged, and an invalid term
     * gives null.
     */
    fun applyConstraints(solutions: IntervalSet, constraintTerms: List<Node>, variableName: String?): IntervalSet? {
        var terms: List<Node> = constraintTerms
        if (constraintTerms.size == 1 && Arithmetic2.isTrivialNode(constraintTerms[0])) {
            return solutions
        }
        if (Arithmetic2.hasInvalidNode(constraintTerms)) {
            return null
        }
        var period: Node? = null
        var periodStart: Node? = null
        var periodEnd: Node? = null
        if (Evaluator.isWellFormed(constraintTerms.toMutableList())) {
            // shift the constraint points into one period
            try {
                // The window runs from periodBound at zero to periodBound at one; a missing period
                // or any error in this block gives null.
                period = ExprTools.findPeriod(engine, constraintTerms)
                if (period == null) {
                    return null
                }
                periodStart = ExprTools.periodBound(engine, period, Arithmetic2.getZeroNodeAlt())
                periodEnd = ExprTools.periodBound(engine, period, Arithmetic2.getUnitNode())
                terms = rescaleValues(constraintTerms, periodStart!!, periodEnd!!, variableName)
                    ?: throw CalcException(ErrorCode2.multivariateSolveUnsupported)
            } catch (e: CalcException) {
                return null
            }
        }
        val prepared: List<Node>? = Arithmetic2.normalizeNodes(terms)
        val ordered: MutableList<Node> = prepared!!.toMutableList()
        // sortedValues reorders ordered in place together with the values, so values[j] and
        // ordered[j] describe the same point.
        val values: List<BigDecimal> = sortedValues(ordered) ?: return null
        val solver: IntervalSolver = IntervalSolver(engine)
        var result: IntervalSet = solutions.duplicate()
        // If solutions has a different period, the terms' period must apply to twice the set's
        // start, and the set is doubled. If solutions has no period, it is cut to the terms'
        // period window.
        if (period != null && solutions.getPeriod() != null) {
            val setPeriod: Node = solutions.getPeriod()!!
            if (!period.isEqualTo(setPeriod, EqualityMode.DEFAULT)) {
                if (!period.canApply(engine.scaleBy(solutions.start!!, Arithmetic2.twoNode)!!, EqualityMode.DEFAULT)) {
                    return null
                }
                result = solver.multiplyBy(result, 2) ?: return null
            }
        } else if (period != null && solutions.getPeriod() == null) {
            result = solver.restrictToPeriod(result, period, periodStart!!, periodEnd!!) ?: return null
        }

        // split each bound at the first constraint point lying inside it
        var size: Int = result.getItems().size
        val termCount: Int = constraintTerms.size
        var i = 0
        // A bound holding a point becomes two bounds closed at that point, and size grows by one.
        // Because i then moves onto the right piece, that piece is checked again, so a bound can
        // split at several points.
        while (i < size) {
            val bound: Bound = result.getItems()[i]
            for (j in 0 until termCount) {
                val inside: Boolean = solver.containsValue(bound, values[j], false) ?: return null
                if (!inside) {
                    continue
                }
                result.getItems().removeAt(i)
                result.getItems().add(i, Bound(bound.isFirstClosed(), bound.getFirst()!!, ordered[j].deepCopy(), true))
                size++
                result.getItems().add(i + 1, Bound(true, ordered[j].deepCopy(), bound.getSecond()!!, bound.isSecondClosed()))
                break
            }
            i++
        }
        return result
    }

    /**
     * Keeps the parts of solutions where the relation holds. Each interior is judged by one
     * testTerm sample, using >= for the non-strict relations, and closed ends are rechecked with
     * checkBound. Included bounds are changed in place and reused. An excluded bound still
     * contributes each closed end that satisfies the relation as a single-point bound.
     */
    fun testTerms(pf: Node, variableName: String?, relation: Operator, solutions: IntervalSet): IntervalSet? {
        val accumulated: IntervalSet = IntervalSet()
        val solver: IntervalSolver = IntervalSolver(engine)

        if (!solver.isValid(solutions)) {
            return null
        }

        for (iter in solutions.getItems()) {
            var firstClosed = false
            if (iter.isFirstClosed()) {
                firstClosed = checkBound(pf, relation, variableName, iter.getFirst()!!) ?: return null
            }
            var secondClosed = false
            if (iter.isSecondClosed()) {
                secondClosed = checkBound(pf, relation, variableName, iter.getSecond()!!) ?: return null
            }

            val isRangeCheck = (relation === Operator.GREATER_OR_EQUAL || relation === Operator.LESS_OR_EQUAL)
            val internalMatch = testTerm(pf, variableName, iter, isRangeCheck) ?: return null
            // For example, with LESS and a sample value of -2, internalMatch is false and the
            // relation test is false, so the bound is kept.
            val included = (internalMatch == (relation === Operator.GREATER || relation === Operator.GREATER_OR_EQUAL))
            if (included) {
                iter.setFirstClosed(firstClosed)
                iter.setSecondClosed(secondClosed)
                accumulated.getItems().add(iter)
            } else {
                if (firstClosed) {
                    accumulated.getItems().add(Bound(true, iter.getFirst()!!.deepCopy(), iter.getFirst()!!.deepCopy(), true))
                }
                if (secondClosed) {
                    accumulated.getItems().add(Bound(true, iter.getSecond()!!.deepCopy(), iter.getSecond()!!.deepCopy(), true))
                }
            }
        }

        if (accumulated.getItems().size > 0) {
            accumulated.deepCopyFrom(solutions)
        }
        return accumulated
    }

    /**
     * Substitutes one sample point of bound into pf and reports whether the result is positive, or
     * non-negative when inclusive. It gives null when substitution throws, yields other than one
     * node or yields a non-number.
     */
    fun testTerm(pf: Node, variableName: String?, bound: Bound, inclusive: Boolean): Boolean? {
        val first: BigDecimal? = bound.getFirstValue()
        val second: BigDecimal? = bound.getSecondValue()
        // sample point inside the bound: the midpoint, or one step in from the single finite end
        val sample: BigDecimal = if (first == null) {
            if (second == null) BigDecimal.ZERO else second.subtract(BigDecimal.ONE)
        } else {
            if (second == null) first.add(BigDecimal.ONE) else first.add(second).divide(Arithmetic.util.two())
        }
        val evaluator: Evaluator = engine.create(Context2.EVALUATE)
        evaluator.setApproximate(true)
        // Error suppression is on only for the substitution; finally restores the saved setting
        // even on the early null returns.
        val savedValidating: Boolean = evaluator.suppressErrors()
        val value: Node = try {
            evaluator.setSuppressErrors(true)
            evaluator.substitute(pf, variableName!!, Arithmetic2.numberFromDecimal(sample)).singleOrNull() ?: return null
        } catch (e: CalcException) {
            return null
        } finally {
            evaluator.setSuppressErrors(savedValidating)
        }
        if (!Arithmetic2.isNumberNode(value)) {
            return null
        }
        if (inclusive) {
            return Arithmetic2.numericValue(value).compareTo(BigDecimal.ZERO) >= 0
        }
        return Arithmetic2.numericValue(value).compareTo(BigDecimal.ZERO) > 0
    }

    /**
     * Tells whether a closed endpoint satisfies the relation against zero. Endpoints containing a
     * variable, infinite ones and ones whose evaluation throws count as open; a result other than
     * one number gives null.
     */
    fun checkBound(pf: Node, relation: Operator, variableName: String?, expr: Node): Boolean? {
        if (Arithmetic2.containsVariable(expr) || Arithmetic2.isInfinity(expr)) {
            return false
        } else {
            try {
                val solver: Evaluator = engine.create(Context2.EVALUATE)
                val results: List<Node>? = solver.substitute(pf, variableName!!, expr)
                if (results == null || results.size != 1 || !Arithmetic2.isNumberNode(results[0])) {
                    return null
                }
                return Arithmetic.util.isWithinBounds(Arithmetic2.numericValue(results[0]), relation, BigDecimal.ZERO)
            } catch (unused: CalcException) {
                return false
            }
        }
    }

    /**
     * Brings constraint points outside the period window back using inverse. The window bounds and
     * every point must evaluate to numbers, else null. Points below are combined with inverse and
     * points above are substituted with it, each as an assignment to variableName; points inside
     * keep getWeight's node.
     */
    fun rescaleValues(solutions: List<Node>, lowerBound: Node, upperBound: Node, variableName: String?): List<Node>? {
        val lowValue: Node = engine.evaluate(lowerBound, true)
        if (!Arithmetic2.isNumberNode(lowValue)) {
            return null
        }
        val lowResult: BigDecimal = Arithmetic2.numericValue(lowValue)
        val highValue: Node = engine.evaluate(upperBound, true)
        if (!Arithmetic2.isNumberNode(highValue)) {
            return null
        }
        val highResult: BigDecimal = Arithmetic2.numericValue(highValue)
        val inverse: Node = engine.substitute(upperBound, lowerBound)
        val updated: MutableList<Node> = ArrayList()
        for (iter in solutions) {
            var updatedBound: Node = engine.getWeight(iter)
            val pf: Node = Arithmetic2.stripWrapper(updatedBound)
            val currentValue: Node = engine.evaluate(pf, true)
            if (!Arithmetic2.isNumberNode(currentValue)) {
                return null
            }
            val current: BigDecimal = Arithmetic2.numericValue(currentValue)

            if (current.compareTo(lowResult) < 0) {
                updatedBound = Arithmetic2.assignmentNode(variableName, engine.combine(pf, inverse))
            } else if (current.compareTo(highResult) > 0) {
                updatedBound = Arithmetic2.assignmentNode(variableName, engine.substitute(pf, inverse))
            }
            updated.add(updatedBound)
        }

        return updated
    }

    fun normalize(pf: List<Node>) {
        IntervalSolver(engine).orderComparisons(pf)
    }

    /**
     * Insertion-sorts the evaluated values ascending and moves pf's nodes the same way, so pf must
     * be mutable; any non-numeric node gives null. For example, 3, 1, 2 becomes 1, 3, 2 and then
     * 1, 2, 3; equal values keep their order.
     */
    fun sortedValues(pf: List<Node>): MutableList<BigDecimal>? {
        val sorted: MutableList<BigDecimal> = ArrayList()
        for (iter in pf) {
            val value: Node = engine.evaluate(iter, true)
            if (!Arithmetic2.isNumberNode(value)) {
                return null
            }
            sorted.add(Arithmetic2.numericValue(value))
        }

        for (i in 1 until pf.size) {
            for (j in 0 until i) {
                if ((sorted[i] as BigDecimal).compareTo(sorted[j] as BigDecimal) < 0) {
                    val temp: BigDecimal = sorted[i] as BigDecimal
                    sorted.removeAt(i)
                    sorted.add(j, temp)
                    val tmpNode: Node = pf[i] as Node
                    (pf as MutableList<Any>).removeAt(i)
                    (pf as MutableList<Any>).add(j, tmpNode)
                    break
                }
            }
        }

        return sorted
    }

    companion object {
        /** The relation a comparison node states (RootRuleResolver's). */
        fun constraintOf(node: Node): Constraint = RootRuleResolver().ruleFor(node)

        /**
         * The getters are renamed so they don't clash on the JVM with the explicit getLowerBound
         * and getUpperBound functions.
         */
        @get:JvmName("lowerBoundRule")
        val lowerBound: Constraint
        @get:JvmName("upperBoundRule")
        val upperBound: Constraint

        fun getLowerBound(): Constraint {
            return Companion.lowerBound
        }

        fun getUpperBound(): Constraint {
            return Companion.upperBound
        }

        init {
            val lowerLeft = Arithmetic2.getTrueNode()
            val operator = Operator.LESS
            val lowerRight = Arithmetic2.getTrueNode()
            lowerBound = Constraint(lowerLeft, operator, lowerRight)
            val upperLeft = Arithmetic2.getTrueNode()
            val upperOperator = Operator.LESS
            val upperRight = Arithmetic2.getFalseNode()
            upperBound = Constraint(upperLeft, upperOperator, upperRight)
        }
    }

    /**
     * All settings go to the evaluator returned by create(), not to the one passed in.
     */
    init {
        this.engine = engine.create()
        this.strict = false
        this.engine.setExact(false)
        this.engine.setRounding(false)
        val policy: DefaultPolicy = DefaultPolicy.DEFAULT
        this.engine.setPolicy(policy)
        this.engine.applyPolicy(policy)
    }
}
