/*
 * Computes, for one named variable, interval sets (NodeLinks built by IntervalSolver) from an
 * expression tree, and collects candidate values from its sub-terms. solveExpression is the main
 * entry: it runs solveTree, which picks a strategy by node kind (combineSolutions, dispatchSolve
 * or full range) and intersects the node's own result with each child's result before merging
 * adjacent intervals. findCandidates walks the tree and solves sub-terms with CacheSolver;
 * hasSolutionOutside, existsSolutionInside and numericValues then test or sample those candidates.
 * Several methods swap the engine field for a copy and restore it in a finally block, and the
 * companion templates are cached across all instances.
 */
package android.core

import java.math.BigDecimal
import kotlin.math.abs

/**
 * Works out the values of a variable for which an expression is defined.
 */
class ExpressionSolver(private var engine: Evaluator) {
    /**
     * When true, solveExpression passes its merged result through IntervalSolver.normalize; it
     * starts false and changes only through setSimplifyOutput.
     */
    private var simplifyOutput: Boolean = false

    /**
     * These cached templates are shared by every instance and are filled lazily: the first two by
     * getTemplate, the last by substitute.
     */
    companion object {
        private var defaultTemplate: GameNode? = null
        private var alternateTemplate: GameNode? = null
        private var substitutionTemplate: GameNode? = null

        /** The period parameter's common expression in the solutions (NodeResolver's). */
        fun resolveList(evaluator: Evaluator, nodes: List<GameNode>): GameNode? = NodeResolver().resolveList(evaluator, nodes)

        /**
         * Delegates to a freshly created NodeResolver on each call, so no resolver state carries
         * over between calls.
         */
        fun resolveSingle(evaluator: Evaluator, node: GameNode, replacement: GameNode): GameNode =
            NodeResolver().resolveSingle(evaluator, node, replacement)

        /** The period of the periodic solutions, and its value at a parameter value (0: start, 1: end). */
        fun findPeriod(evaluator: Evaluator, nodes: List<GameNode>): GameNode? = resolveList(evaluator, nodes)

        /**
         * Same as resolveSingle, with the period passed as the node and the parameter value as its
         * replacement.
         */
        fun periodBound(evaluator: Evaluator, period: GameNode, value: GameNode): GameNode = resolveSingle(evaluator, period, value)
    }

    /**
     * An expression containing Operator.BA at any depth yields an empty list without any walking.
     * Otherwise, candidates come in the order collectMatches visits the tree, and duplicates are
     * kept.
     */
    fun findCandidates(expression: GameNode, variableName: String): MutableList<GameNode> {
        val outputTokens: MutableList<GameNode> = ArrayList()
        if (ExpressionHelper.hasOperatorDeep(expression, Operator.BA)) return outputTokens
        collectMatches(expression, variableName, outputTokens)
        return outputTokens
    }

    /**
     * Walks every row and cell that the engine reports for the node and appends solved values to
     * outputTokens, depth first, so a parent's values come before those of its children.
     */
    fun collectMatches(node: GameNode, variableName: String, outputTokens: MutableList<GameNode>) {
        val cellCount: Int = engine.rowCount(node)
        var row = 0
        while (row < cellCount) {
            val cell: Cell = Cell(node, row)
            val childCount: Int = engine.cellCount(cell)
            var column = 0
            while (column < childCount) {
                val child: OpNode = engine.cellAt(cell, column)
                // The double negation reduces to "not a special node and isVariableOf(child,
                // variableName)"; any other child is skipped together with its whole subtree.
                if ((!(ExpressionHelper.isSpecialNode(child) || !(ExpressionHelper.isVariableOf(child, variableName))))) {
                    // An empty cell is not solved itself, but its mode checks and the recursion
                    // below still run.
                    if ((!engine.isEmptyCell(cell, column))) {
                        addExpressionSolutions(child, variableName, outputTokens)
                    }
                    // Modes Jb and JA add solutions for the child's first argument, in addition to
                    // the child's own solutions above.
                    if (child.mode === Operator.Jb) addNodeSolutions(child, variableName, outputTokens)
                    if (child.mode === Operator.JA) addInverseSolutions(child, variableName, outputTokens)
                    // Recursion into each child group lets matches nested at any depth be
                    // collected.
                    val childGroupCount: Int = child.childCount
                    var index = 0
                    while (index < childGroupCount) {
                        val childRef: GameNode = child.getChild2(index)
                        collectMatches(childRef, variableName, outputTokens)
                        index++
                    }
                }
                column++
            }
            row++
        }
    }

    /**
     * Solves the child set equal to zero and appends the non-zero-valued results. Copies are used
     * so the solver cannot alter the caller's tree.
     */
    fun addExpressionSolutions(child: GameNode, variableName: String, outputTokens: MutableList<GameNode>) {
        try {
            val inequality: ExpressionState = ExpressionState(
                child.copyNode(false),
                ExpressionHelper.zeroNodeAlt.copyNode(false)
            )
            // A new ComplexEvaluator is made on each call, so nothing cached by the solver is
            // shared between terms.
            val solver: CacheSolver = CacheSolver(ComplexEvaluator(), engine)
            // The original child is passed as the third argument, alongside the copied equation.
            val solved: MutableList<GameNode> = solver.solveTerm(inequality, variableName, child)
            appendValues(solved, outputTokens)
        } catch (ignored: CalcException) {
            // a term that cannot be solved adds no values
        }
    }

    /**
     * Same as addExpressionSolutions, but solves the node's first argument equal to zero and
     * passes that argument to solveTerm.
     */
    fun addNodeSolutions(child: OpNode, variableName: String, outputTokens: MutableList<GameNode>) {
        try {
            val argument: GameNode = child.getChild2(0)
            val inequality: ExpressionState = ExpressionState(
                argument.copyNode(false),
                ExpressionHelper.zeroNodeAlt.copyNode(false)
            )
            val solver: CacheSolver = CacheSolver(ComplexEvaluator(), engine)
            val solved: MutableList<GameNode> = solver.solveTerm(inequality, variableName, argument)
            appendValues(solved, outputTokens)
        } catch (ignored: CalcException) {
            // a term that cannot be solved adds no values
        }
    }

    /**
     * Solves the first argument equal to the template from getTemplate, not zero, and appends the
     * results with Alignment.DEFAULT.
     */
    fun addInverseSolutions(child: OpNode, variableName: String, outputTokens: MutableList<GameNode>) {
        try {
            val argument: GameNode = child.getChild2(0)
            // getTemplate hands out a fresh copy, so this equation owns its right-hand side.
            val template: GameNode = getTemplate()
            val inequality: ExpressionState = ExpressionState(argument.copyNode(false), template)
            val solver: CacheSolver = CacheSolver(ComplexEvaluator(), engine)
            val solved: MutableList<GameNode> = solver.solveTerm(inequality, variableName, argument)
            appendValues(solved, outputTokens, Alignment.DEFAULT)
        } catch (ignored: CalcException) {
            // a term that cannot be solved adds no values
        }
    }

    fun setSimplifyOutput(simplifyOutput: Boolean) {
        this.simplifyOutput = simplifyOutput
    }

    /**
     * Each value for which ExpressionHelper.isZeroValued is false is wrapped with asSolution and
     * appended. Values for which it is true are dropped, and the input order is kept.
     */
    fun appendValues(solved: List<GameNode>, outputTokens: MutableList<GameNode>, cell: Alignment? = null) {
        for (g: GameNode? in solved) {
            if ((!ExpressionHelper.isZeroValued(g))) {
                outputTokens.add(ExpressionHelper.asSolution(g))
            }
        }
    }

    /**
     * Returns null when any part cannot be solved; otherwise returns the node's own condition
     * intersected with the condition of every child. Example: if the node itself gives the full
     * range and its first child gives an empty list, the loop returns that empty list without
     * visiting the remaining children.
     */
    fun solveTree(inequation: GameNode, variableName: String): NodeLinks? {
        val resolver: IntervalSolver = IntervalSolver(engine)
        var solution: NodeLinks
        // Composite nodes go to combineSolutions and operator nodes to dispatchSolve. Special
        // nodes give null, and every other kind of node gives the full range.
        if (ExpressionHelper.isCompositeNode(inequation)) {
            solution = combineSolutions((inequation as FormulaChain), variableName) ?: return null
        } else if (ExpressionHelper.isSpecialNode(inequation)) {
            // matrices are not supported
            return null
        } else if (ExpressionHelper.isOperatorNode(inequation)) {
            solution = dispatchSolve((inequation as OpNode), variableName) ?: return null
        } else {
            // any other node puts no condition on the variable
            solution = resolver.fullRange()
        }
        // An empty result cannot grow through intersection, so there is no need to visit the
        // children.
        if (solution.items.isEmpty()) return solution
        val childGroupCount: Int = inequation.childCount
        var candidateIndex: Int = 0
        while (candidateIndex < childGroupCount) {
            val childSolution: NodeLinks? = solveTree(inequation.getChild(candidateIndex), variableName)
            if (childSolution == null) return null
            // A failed intersection gives null, which the caller treats the same as an unsolvable
            // tree.
            solution = resolver.intersect(solution, childSolution) ?: return null
            if (solution.items.isEmpty()) return solution
            candidateIndex++
        }
        return solution
    }

    /**
     * Picks a strategy by the node's mode. The modes mapped to fullRange put no condition on the
     * variable here, though solveTree still recurses into their children. Unlisted modes fall to
     * solveDefault.
     */
    fun dispatchSolve(node: OpNode, variableName: String): NodeLinks? {
        val resolver: IntervalSolver = IntervalSolver(engine)
        return when (node.mode) {
            // Only these four modes reach solveEquation, which fails through
            // Preconditions.failEmpty for any other mode.
            Operator.JA, Operator.SC, Operator.zC, Operator.Tc -> solveEquation(node, variableName)

            // The seven modes split over these three lines are exactly the ones solveMonotonic
            // handles; any other mode would hit its failEmpty branch.
            Operator.da, Operator.jA -> solveMonotonic(node, variableName)

            Operator.mb, Operator.QA -> solveMonotonic(node, variableName)

            Operator.d, Operator.ic, Operator.yc -> solveMonotonic(node, variableName)

            Operator.Kb, Operator.Tb -> resolver.fullRange()

            Operator.ca, Operator.Gd -> solveRoot(node, variableName)

            Operator.ib -> solveQuotient(node, variableName)

            Operator.ad -> solveProduct(node, variableName)

            Operator.Bc -> solveDifference(node, variableName)

            Operator.ga, Operator.DB -> solveWrapped(node, variableName)

            Operator.UB, Operator.jc, Operator.Od -> solveUnary(node, variableName)

            Operator.Gb -> solveSimple(node, variableName)

            Operator.BC, Operator.ed, Operator.Rb -> resolver.fullRange()

            Operator.RB -> resolver.fullRange()

            Operator.PB -> resolver.fullRange()

            // Operator.U shares the solveWrapped strategy with ga and DB.
            Operator.U -> solveWrapped(node, variableName)
            Operator.Ad, Operator.f, Operator.qB, Operator.gA -> resolver.fullRange()
            Operator.wa -> resolver.fullRange()
            else -> solveDefault(node, variableName)
        }
    }

    /**
     * Solves the first child equal to zero and returns the complement of the solution intervals. A
     * CalcException with payload ErrorCode2.ca gives newRange, and any other CalcException gives
     * null.
     */
    fun solveWrapped(node: OpNode, variableName: String): NodeLinks? {
        val solver: CacheSolver = CacheSolver(null, engine)
        val resolver: IntervalSolver = IntervalSolver(engine)
        val solveInequality: ExpressionState = ExpressionState(node.getChild2(0), ExpressionHelper.zeroNodeAlt)
        val solnExpressions: MutableList<GameNode>

        try {
            solnExpressions = solver.solveTerm(solveInequality, variableName)
        } catch (e: CalcException) {
            if ((e.payload === ErrorCode2.ca)) return resolver.newRange()
            return null
        }

        // A single solution that isExactZero short-circuits to newRange, and one that isOneValued
        // short-circuits to the full range; neither is parsed into intervals.
        if ((solnExpressions.size == 1)) {
            if (ExpressionHelper.isExactZero(solnExpressions[0])) return resolver.newRange()
            if (ExpressionHelper.isOneValued(solnExpressions[0])) return resolver.fullRange()
        }
        // If parseRange cannot build intervals from the solutions, the method gives null instead
        // of a complement.
        val solnIntervals: NodeLinks = resolver.parseRange(solnExpressions) ?: return null
        return resolver.complement(solnIntervals)
    }

    /**
     * Requires the selected child to simplify to a number. A non-number gives null, a negative
     * number gives an empty list, and zero or a positive number leads to solving the first child
     * under Operator.hA against zero. Example: a value of -2 compares below BigDecimal.ZERO, so
     * the method returns NodeLinks() at once.
     */
    fun solveUnary(node: OpNode, variableName: String): NodeLinks? {
        // The !! throws if selectChildValue yields null, and the exception is not caught inside
        // this method.
        val opnd: GameNode = ExpressionHelper.selectChildValue(node)!!
        val simpOpnd: GameNode = engine.simplify(opnd, true)
        if ((!ExpressionHelper.isNumberNode(simpOpnd))) return null
        if (ExpressionHelper.numericValue(simpOpnd).compareTo(BigDecimal.ZERO) < 0) return NodeLinks()
        val opnd1: GameNode = node.getChild2(0)
        val inequation: Constraint = Constraint(
            opnd1,
            Operator.hA,
            ExpressionHelper.zeroNodeAlt
        )
        val solver: ExpressionSolver4 = ExpressionSolver4(engine)
        try {
            return solver.solveRange(inequation, variableName)
        } catch (ignored: CalcException) {
            return null
        }
    }

    /**
     * Solves the first child equal to a right-hand side built from the engine's default node,
     * using a copy of the engine with recording turned off so the solve leaves the shared engine's
     * recording alone. The result is the complement of the solution intervals, with the same
     * single-value shortcuts and ErrorCode2.ca handling as solveWrapped.
     */
    fun solveEquation(node: OpNode, variableName: String): NodeLinks? {
        val resolver: IntervalSolver = IntervalSolver(engine)
        val tempEvaluator: Evaluator = engine.copy()
        tempEvaluator.setRecording(false)
        val solver: CacheSolver = CacheSolver(null, tempEvaluator)
        val lhs: GameNode = node.getChild2(0)
        var rhs: GameNode
        when (node.mode) {
            Operator.JA, Operator.SC -> {
                // For JA and SC, the right-hand side is combineWith(default scaled by tenNode,
                // variable "" joined with default). The !! throws if scaleBy returns null.
                val node2: GameNode = engine.scaleBy(engine.defaultNode(), ExpressionHelper.tenNode)!!
                rhs = engine.combineWith(
                    node2,
                    engine.joinWith(ExpressionHelper.variableOf(""), engine.defaultNode())
                )
            }

            // For zC and Tc, the right-hand side is just the variable "" joined with the default
            // node.
            Operator.zC, Operator.Tc -> {
                rhs = engine.joinWith(ExpressionHelper.variableOf(""), engine.defaultNode())
            }

            else -> {
                Preconditions.failEmpty()
            }
        }
        // The right-hand side is simplified before solving, so the solver sees a canonical form.
        rhs = engine.simplify(rhs, true)
        val inequality: ExpressionState = ExpressionState(lhs, rhs)
        val correctValues: MutableList<GameNode>
        try {
            correctValues = solver.solveTerm(inequality, variableName)
        } catch (e: CalcException) {
            if ((e.payload === ErrorCode2.ca)) return resolver.newRange()
            return null
        }
        if ((correctValues.size == 1)) {
            if (ExpressionHelper.isExactZero(correctValues[0])) return resolver.newRange()
            if (ExpressionHelper.isOneValued(correctValues[0])) return resolver.fullRange()
        }
        val correctIntervals: NodeLinks = resolver.parseRange(correctValues) ?: return null
        return resolver.complement(correctIntervals)
    }

    /**
     * Builds one constraint from engine.bound(first child), or from the child itself for mode d,
     * and returns the interval set from ExpressionSolver4 directly, without taking a complement.
     */
    fun solveMonotonic(node: OpNode, variableName: String): NodeLinks? {
        val resolver: IntervalSolver = IntervalSolver(engine)
        val expression: GameNode = node.getChild2(0)
        val lowerBound: GameNode = engine.bound(expression)
        val solveInequality: Constraint
        when (node.mode) {
            // da and jA use sa, mb and QA use Q, ic uses Ua and yc uses hA, each against trueNode.
            Operator.da, Operator.jA -> solveInequality = Constraint(
                lowerBound,
                Operator.sa,
                ExpressionHelper.trueNode
            )

            Operator.mb, Operator.QA -> solveInequality = Constraint(
                lowerBound,
                Operator.Q,
                ExpressionHelper.trueNode
            )

            Operator.ic -> solveInequality = Constraint(
                lowerBound,
                Operator.Ua,
                ExpressionHelper.trueNode
            )

            Operator.yc -> solveInequality = Constraint(
                lowerBound,
                Operator.hA,
                ExpressionHelper.trueNode
            )

            // Only mode d constrains the raw expression instead of its bound.
            Operator.d -> solveInequality = Constraint(
                expression,
                Operator.Q,
                ExpressionHelper.trueNode
            )

            else -> solveInequality = Preconditions.failEmpty()
        }
        val solver: ExpressionSolver4 = ExpressionSolver4(engine)
        try {
            return solver.solveRange(solveInequality, variableName)
        } catch (e: CalcException) {
            if ((e.payload === ErrorCode2.ca)) return resolver.newRange()
            return null
        }
    }

    /**
     * Solves the first child under Operator.Q against a bound built by normalizing trueNode
     * combined with an empty BC operator. A CalcException with payload ErrorCode2.ca gives
     * newRange, and any other gives null.
     */
    fun solveProduct(node: OpNode, variableName: String): NodeLinks? {
        val resolver: IntervalSolver = IntervalSolver(engine)
        val solver: ExpressionSolver4 = ExpressionSolver4(engine)
        val zeroBound: GameNode = engine.normalize(
            engine.combine(
                ExpressionHelper.trueNode,
                ExpressionHelper.emptyOperator(Operator.BC)
            )
        )
        val expression: GameNode = node.getChild2(0)
        // The expression is copied before use, so solveRange works on its own tree.
        val solveInequality: Constraint = Constraint(
            expression.copyNode(),
            Operator.Q,
            zeroBound
        )
        try {
            return solver.solveRange(solveInequality, variableName)
        } catch (e: CalcException) {
            if ((e.payload === ErrorCode2.ca)) return resolver.newRange()
            return null
        }
    }

    /**
     * Solves a copy of the whole node equal to zero on a non-recording engine copy, and any
     * CalcException gives null.
     */
    fun solveRoot(node: OpNode, variableName: String): NodeLinks? {
        val tempEngine: Evaluator = engine.copy()
        tempEngine.setRecording(false)
        val solver: CacheSolver = CacheSolver(null, tempEngine)
        val solveInequality: ExpressionState = ExpressionState(node.copyNode(), ExpressionHelper.zeroNodeAlt)
        val correctValues: MutableList<GameNode>
        try {
            correctValues = solver.solveTerm(solveInequality, variableName)
        } catch (e: CalcException) {
            return null
        }
        // When Evaluator.isEmptyResult accepts the solutions, they are turned into intervals.
        // Otherwise the result is a single unbounded interval.
        if (Evaluator.isEmptyResult(correctValues)) return IntervalSolver(engine).fromExpressions(correctValues)
        val fullRange: NodeConfig = IntervalSolver(engine).newUnbounded()
        return DefaultListFactory().createWith(fullRange)
    }

    /**
     * Handles a quotient through its left operand and the value picked by childForOperator. When
     * that value simplifies to a number, its sign and BigRealMath.util.power decide the path;
     * otherwise both sides are solved symbolically. CalcExceptions from the CacheSolver calls
     * below are not caught here and reach the caller.
     */
    fun solveQuotient(node: OpNode, variableName: String): NodeLinks? {
        val resolver: IntervalSolver = IntervalSolver(engine)
        val denominatorValue: GameNode = ExpressionHelper.childForOperator(node)!!
        val simpDenom: GameNode = engine.simplify(denominatorValue, true)
        var denomValue: BigDecimal? = null
        // denomValue stays null unless the simplified value is a plain number, and that null
        // selects the symbolic branch further down.
        if (ExpressionHelper.isNumberNode(simpDenom)) {
            denomValue = ExpressionHelper.numericValue(simpDenom)
        }

        var denomCondition: NodeLinks? = null
        if (denomValue != null) {
            // Example: a value of -1 has signum -1, so the left operand is solved equal to zero
            // and the complement of those solutions becomes denomCondition. A value of 3 has
            // signum 1 and leaves denomCondition null.
            if (denomValue.signum() <= 0) {
                val opnd: GameNode = ExpressionHelper.leftOperand(node)
                val denomInequation: ExpressionState = ExpressionState(
                    opnd.copyNode(),
                    ExpressionHelper.zeroNodeAlt
                )
                val denomSolver: CacheSolver = CacheSolver(ComplexEvaluator(), engine)
                val denomValues: MutableList<GameNode> = denomSolver.solveTerm(denomInequation, variableName)
                val posDenomValues: NodeLinks = resolver.parseRange(denomValues) ?: return null
                denomCondition = resolver.complement(posDenomValues) ?: return null
            }
        }

        // When power accepts the numeric value, the method returns without solving the numerator
        // constraint: denomCondition if it was set, else the full range.
        if (denomValue != null && BigRealMath.util.power(denomValue)) {
            return (denomCondition ?: resolver.fullRange())
        }

        val opnd: GameNode = ExpressionHelper.leftOperand(node)
        val solver: ExpressionSolver4 = ExpressionSolver4(engine)
        val solveInequality: Constraint = Constraint(
            opnd.copyNode(),
            Operator.Q,
            ExpressionHelper.zeroNodeAlt
        )
        var numeratorCondition: NodeLinks?
        try {
            // The left operand is constrained by Operator.Q against zero, and a CalcException here
            // gives null.
            numeratorCondition = solver.solveRange(solveInequality, variableName)
        } catch (e: CalcException) {
            return null
        }

        // A null intersection makes the whole result null.
        if (denomCondition != null) {
            numeratorCondition = resolver.intersect(numeratorCondition, denomCondition)
            if (numeratorCondition == null) return null
        }

        // Only for a non-numeric value: both sides are solved equal to zero, the two interval sets
        // are intersected and complemented, and that set narrows numeratorCondition. If any step
        // yields null, numeratorCondition is kept unchanged instead of failing.
        if (denomValue == null) {
            val cacheSolver: CacheSolver = CacheSolver(ComplexEvaluator(), engine)
            val denomState: ExpressionState = ExpressionState(
                denominatorValue.copyNode(),
                ExpressionHelper.zeroNodeAlt
            )
            val denominatorValues: MutableList<GameNode> = cacheSolver.solveTerm(denomState, variableName)
            val positiveDenominatorSolutions: NodeLinks? = resolver.parseRange(denominatorValues)
            val opndState: ExpressionState = ExpressionState(
                opnd.copyNode(),
                ExpressionHelper.zeroNodeAlt
            )
            val numeratorValues: MutableList<GameNode> = cacheSolver.solveTerm(opndState, variableName)
            val positiveNumeratorSolutions: NodeLinks? = resolver.parseRange(numeratorValues)
            if (positiveDenominatorSolutions != null && positiveNumeratorSolutions != null) {
                val positiveSolutions: NodeLinks? = resolver.intersect(
                    positiveDenominatorSolutions,
                    positiveNumeratorSolutions
                )
                if (positiveSolutions != null) {
                    val negativeSolutions: NodeLinks? = resolver.complement(positiveSolutions)
                    if (negativeSolutions != null) {
                        val completeSolutions: NodeLinks? = resolver.intersect(numeratorCondition, negativeSolutions)
                        if (completeSolutions != null) {
                            numeratorCondition = completeSolutions
                        }
                    }
                }
            }
        }

        return numeratorCondition
    }

    /**
     * Intersects two constraints on a copy of the first child: Operator.hA against zeroNodeAlt and
     * Operator.sa against trueNode. A CalcException with payload ErrorCode2.ca gives newRange.
     */
    fun solveDifference(node: OpNode, variableName: String): NodeLinks? {
        val resolver: IntervalSolver = IntervalSolver(engine)
        val solver: ExpressionSolver4 = ExpressionSolver4(engine)
        val expression: GameNode = node.getChild2(0)
        val lessThanZero: Constraint = Constraint(
            expression.copyNode(),
            Operator.hA,
            ExpressionHelper.zeroNodeAlt
        )
        val greaterThanZero: Constraint = Constraint(
            expression.copyNode(),
            Operator.sa,
            ExpressionHelper.trueNode
        )
        try {
            // Both constraints share one ExpressionSolver4 and are solved in this order. A
            // CalcException from either one skips the intersection.
            val equalExpressions: NodeLinks = solver.solveRange(lessThanZero, variableName)
            val greaterExpressions: NodeLinks = solver.solveRange(greaterThanZero, variableName)
            return resolver.intersect(equalExpressions, greaterExpressions)
        } catch (e: CalcException) {
            if ((e.payload === ErrorCode2.ca)) return resolver.newRange()
            return null
        }
    }

    /**
     * Example: a numeric value of 3 passes isOddInteger, so the full range comes back without
     * solving. A value of 2, or a non-numeric value, leads to solving the left operand under
     * Operator.Q against zero.
     */
    fun solveSimple(node: OpNode, variableName: String): NodeLinks? {
        val opnd: GameNode = ExpressionHelper.leftOperand(node)
        val power: GameNode = ExpressionHelper.childForOperator(node)!!
        if (ExpressionHelper.isNumberNode(power) &&
            engine.arithmetic.isOddInteger(ExpressionHelper.numericValue(power))
        ) {
            return IntervalSolver(engine).fullRange()
        }
        val inequation: Constraint = Constraint(opnd, Operator.Q, ExpressionHelper.zeroNodeAlt)
        val solver: ExpressionSolver4 = ExpressionSolver4(engine)
        try {
            return solver.solveRange(inequation, variableName)
        } catch (reason: CalcException) {
            return null
        }
    }

    /**
     * Gives null as soon as a direct child satisfies the one-argument isVariableOf; otherwise it
     * gives the full range. Deeper children are not checked here, but solveTree still visits them.
     */
    fun solveDefault(node: OpNode, variableName: String): NodeLinks? {
        val childGroupCount: Int = node.childCount
        var index = 0
        while (index < childGroupCount) {
            val childDatum: GameNode = node.getChild2(index)
            if (ExpressionHelper.isVariableOf(childDatum)) return null
            index++
        }
        return IntervalSolver(engine).fullRange()
    }

    /**
     * Parses the template once and caches both the parsed form and its simplified form. The
     * simplified form comes from whichever instance's engine calls first, and later instances
     * reuse it.
     */
    fun getTemplate(): GameNode {
        if (defaultTemplate == null) {
            val parsed: GameNode = ExpressionParser().parseSafe(
                "BinarySequence(Number(*1);DIVISION;Number(*2);IMPLICIT_MULTIPLICATION;Function(PI);ADDITION;Function(PI);IMPLICIT_MULTIPLICATION;Variable(_n))"
            )
            defaultTemplate = parsed
            alternateTemplate = engine.simplify(parsed, true)
        }

        // Radians selects the simplified template and any other unit selects the raw parse. The
        // copy returned keeps callers from changing the shared cache.
        val template: GameNode = if ((engine.angleUnit === AngleUnit.RADIANS)) alternateTemplate!! else defaultTemplate!!
        return template.copyNode(false)
    }

    /**
     * Returns null when the tree is unsolvable, when merging fails or on a CalcException;
     * otherwise it returns the merged intervals, normalized only if simplifyOutput is set.
     */
    fun solveExpression(expression: GameNode, variableName: String): NodeLinks? {
        val oldEvaluator: Evaluator = engine
        // A dirty engine is swapped for a copy with approximation turned off for the whole solve,
        // and the finally block puts the original back even on an early return.
        if (oldEvaluator.isDirty()) {
            engine = oldEvaluator.copy()
            engine.setApproximate(false)
        }
        try {
            val raw: NodeLinks = solveTree(expression, variableName) ?: return null
            val resolver: IntervalSolver = IntervalSolver(engine)
            // mergeAdjacent joins neighbouring intervals from the raw intersection result, and a
            // null from it ends the method with null.
            val merged: NodeLinks? = resolver.mergeAdjacent(raw)
            if (merged == null) return null
            return if (simplifyOutput) resolver.normalize(merged) else merged
        } catch (unsolvable: CalcException) {
            return null
        } finally {
            engine = oldEvaluator
        }
    }

    /**
     * Evaluates both bounds under radians, takes the first result of each, and gives null if
     * either bound yields none. It also gives null when a candidate is not a number.
     * CalcExceptions are not caught here, although the engine is still restored.
     */
    fun hasSolutionOutside(expression: GameNode, lowerBound: GameNode, upperBound: GameNode, variableName: String): Boolean? {
        // true when a candidate value lies on a bound or between the bounds
        val oldEvaluator: Evaluator = this.engine
        val restoreEvaluator: Evaluator = oldEvaluator
        val oldUnit: AngleUnit = oldEvaluator.angleUnit
        // The engine is copied only when its unit is not radians, and the finally block restores
        // the original.
        if (oldUnit !== AngleUnit.RADIANS) this.engine = oldEvaluator.copy(AngleUnit.RADIANS)
        try {
            val candidates: MutableList<GameNode> = findCandidates(expression, variableName)
            val lowerBounds: MutableList<GameNode> = this.engine.evaluate(lowerBound).toMutableList()
            val resolvedLowerBound: GameNode? = ExpressionHelper.firstOfList(lowerBounds)
            if (resolvedLowerBound == null) return null
            val upperBounds: MutableList<GameNode> = this.engine.evaluate(upperBound).toMutableList()
            val resolvedUpperBound: GameNode? = ExpressionHelper.firstOfList(upperBounds)
            if (resolvedUpperBound == null) return null
            for (candidate: GameNode in candidates) {
                // Candidates that are isVariableOf the variable "" are skipped, and numbers that
                // BigRealMath.util.power rejects are skipped too.
                if ((ExpressionHelper.isVariableOf(candidate, ""))) continue
                if ((!(ExpressionHelper.isNumberNode(candidate)))) return null
                val value: BigDecimal = ExpressionHelper.numericValue(candidate)
                if ((!(BigRealMath.util.power(value)))) continue
                val fromLower: Int? = OperandResolver.compare(candidate, resolvedLowerBound)
                val fromUpper: Int? = OperandResolver.compare(candidate, resolvedUpperBound)
                // A candidate is skipped when it equals neither bound and both comparisons return
                // the same value, including both null. Example: if compare gives the sign of the
                // difference, then with bounds 0 and 10 a candidate 12 gives 1 and 1 and is
                // skipped, while 5 gives 1 and -1 and returns true.
                if (((fromLower == null) || fromLower != 0) &&
                    ((fromUpper == null) || fromUpper != 0) &&
                    fromLower == fromUpper
                ) continue
                return true
            }
            return false
        } finally {
            this.engine = restoreEvaluator
        }
    }

    /**
     * Unlike hasSolutionOutside, this method also copies a dirty engine with approximation turned
     * off, applies no power filter, checks variable candidates through valuesEqual, and turns a
     * CalcException into null.
     */
    fun existsSolutionInside(expression: GameNode, lowerBound: GameNode, upperBound: GameNode, variableName: String): Boolean? {
        // false when a candidate value lies strictly between the bounds
        val oldEvaluator: Evaluator = this.engine
        val restoreEvaluator: Evaluator = oldEvaluator
        val oldUnit: AngleUnit = oldEvaluator.angleUnit
        if (oldUnit !== AngleUnit.RADIANS || this.engine.isDirty()) {
            this.engine = oldEvaluator.copy(AngleUnit.RADIANS)
            this.engine.setApproximate(false)
        }

        try {
            val candidates: MutableList<GameNode> = findCandidates(expression, variableName)
            val lowerBounds: MutableList<GameNode> = this.engine.evaluate(lowerBound).toMutableList()
            val resolvedLowerBound: GameNode? = ExpressionHelper.firstOfList(lowerBounds)
            if (resolvedLowerBound == null) return null
            val upperBounds: MutableList<GameNode> = this.engine.evaluate(upperBound).toMutableList()
            val resolvedUpperBound: GameNode? = ExpressionHelper.firstOfList(upperBounds)
            if (resolvedUpperBound == null) return null
            for (candidate: GameNode in candidates) {
                if ((ExpressionHelper.isVariableOf(candidate, ""))) {
                    // A candidate in the variable "" gives null if valuesEqual cannot decide, and
                    // false if its differences to the two bounds are not equal.
                    val equalLimits: Boolean? = valuesEqual(candidate, resolvedLowerBound, resolvedUpperBound)
                    if (equalLimits == null) return null
                    if ((!equalLimits)) return false
                } else {
                    if ((!(ExpressionHelper.isNumberNode(candidate)))) return null
                    val fromLower: Int? = OperandResolver.compare(candidate, resolvedLowerBound)
                    val fromUpper: Int? = OperandResolver.compare(candidate, resolvedUpperBound)
                    // A numeric candidate equal to either bound passes. Otherwise, differing
                    // comparisons against the two bounds give false; for example, with bounds 0
                    // and 10, a candidate 5 does.
                    if ((fromLower == null) || fromLower != 0) {
                        if ((fromUpper == null) || fromUpper != 0) {
                            if (fromLower != fromUpper) return false
                        }
                    }
                }
            }
            return true
        } catch (ignored: CalcException) {
            return null
        } finally {
            this.engine = restoreEvaluator
        }
    }

    /**
     * Turns candidates into sorted doubles, with duplicates kept. Candidates with more than one
     * variable are dropped. Constant candidates add their numeric value, and candidates that are
     * isVariableOf the variable "" are sampled. Any other one-variable candidate adds nothing.
     */
    fun numericValues(expression: GameNode, variableName: String): List<Double> {
        val candidates: MutableList<GameNode> = findCandidates(expression, variableName)
        val values: MutableList<Double> = ArrayList()
        for (candidate: GameNode in candidates) {
            val canonical: GameNode = engine.simplify(candidate, true)
            // Variables are collected from the unsimplified candidate, while the numeric checks
            // use the simplified form.
            val variables: List<String> = ExpressionHelper.collectVariables(candidate, true)
            if (variables.size > 1) continue
            if (variables.isEmpty()) {
                if (ExpressionHelper.isNumberNode(canonical)) {
                    try {
                        // BigDecimal to Number: convert via toDouble()
                        val numericValue: Double = ExpressionHelper.numericValue(canonical).toDouble()
                        // The bound test keeps out both infinities and NaN, since any comparison
                        // with NaN is false.
                        if (abs(numericValue) <= Double.MAX_VALUE) values.add(numericValue)
                    } catch (ignored: CalcException) {
                        // a value that cannot be computed is skipped
                    }
                }
                continue
            }

            if ((ExpressionHelper.isVariableOf(candidate, ""))) {
                val probe: ComplexEvaluator = ComplexEvaluator()
                // Samples the integers from -100 through 99, which is 200 evaluations per
                // candidate. Samples that throw are skipped, so a candidate can add fewer than 200
                // values.
                var index: Int = -100
                while (index < 100) {
                    probe.setVariable("", index.toDouble())
                    try {
                        val numericValue: Double = probe.evaluateDouble(canonical)
                        if (abs(numericValue) <= Double.MAX_VALUE) values.add(numericValue)
                    } catch (ignored: CalcException) {
                        // a value that cannot be computed is skipped
                    }
                    index++
                }
            }
        }
        return values.sorted()
    }

    /**
     * Compares the truncated differences to the two bounds with compareTo, which ignores scale:
     * 2.0 and 2.00 count as equal. It gives null if either difference cannot be found.
     */
    fun valuesEqual(expression: GameNode, lowerBound: GameNode, upperBound: GameNode): Boolean? {
        val scratch: CacheSolver = CacheSolver(ComplexEvaluator(), engine)
        val lowerDifference: BigDecimal? = evaluateDifference(scratch, expression, lowerBound)
        if (lowerDifference == null) return null
        val upperDifference: BigDecimal? = evaluateDifference(scratch, expression, upperBound)
        if (upperDifference == null) return null
        return (lowerDifference.compareTo(upperDifference) == 0)
    }

    /**
     * Starts from the full range. For each non-empty cell whose node isVariableOf the variable, it
     * intersects in the complement of that node's zero set. A CalcException with payload
     * ErrorCode2.ca makes the cell add nothing; any other one, or a null from parsing,
     * complementing or intersecting, makes the result null.
     */
    fun combineSolutions(node: FormulaChain, variableName: String): NodeLinks? {
        val resolver: IntervalSolver = IntervalSolver(engine)
        var solution: NodeLinks = resolver.fullRange()
        val cellCount: Int = engine.rowCount(node)
        var row = 0
        while (row < cellCount) {
            val cell: Cell = Cell(node, row)
            val childCount: Int = engine.cellCount(cell)
            var column = 0
            while (column < childCount) {
                // Empty cells are skipped before cellAt is called, unlike in collectMatches.
                if ((engine.isEmptyCell(cell, column))) {
                    column++
                    continue
                }
                val child: OpNode = engine.cellAt(cell, column)
                if (ExpressionHelper.isVariableOf(child, variableName)) {
                    val inequation: ExpressionState = ExpressionState(
                        child.copyNode(),
                        ExpressionHelper.zeroNodeAlt
                    )
                    val solver: CacheSolver = CacheSolver(ComplexEvaluator(), engine)
                    try {
                        val sideExpression: NodeLinks = resolver.parseRange(
                            solver.solveTerm(inequation, variableName)
                        ) ?: return null
                        val complementExpression: NodeLinks = resolver.complement(sideExpression) ?: return null
                        solution = resolver.intersect(solution, complementExpression) ?: return null
                    } catch (e: CalcException) {
                        if ((e.payload !== ErrorCode2.ca)) return null
                    }
                }
                column++
            }
            row++
        }
        return solution
    }

    /**
     * Solves the expression equal to its substituted form for the variable. It returns isOneValued
     * of the first solution when that solution isZeroValued, and false otherwise. It gives null
     * when there is no solution or a CalcException other than ErrorCode2.ca occurs, which gives
     * false.
     */
    fun isTrueFor(expression: GameNode, variableName: String): Boolean? {
        val substitute: GameNode = substitute(expression, true, true, variableName)
        val solver: CacheSolver = CacheSolver(ComplexEvaluator(), engine)
        val solveInequality: ExpressionState = ExpressionState(expression.copyNode(false), substitute)
        try {
            val solnExpressions: MutableList<GameNode> = solver.solveTerm(solveInequality, variableName, null)
            val reason: GameNode = ExpressionHelper.firstOfList(solnExpressions) ?: return null
            if ((ExpressionHelper.isZeroValued(reason))) return ExpressionHelper.isOneValued(reason)
            return false
        } catch (e: CalcException) {
            if ((e.payload === ErrorCode2.ca)) return false
            return null
        }
    }

    /**
     * With useAdditionalVariable, the variable is first replaced by the cached template and then
     * the template's "_subst" variable is replaced back by the named variable. useConstant adds a
     * normalize step at the end, and isTrueFor sets both flags.
     */
    fun substitute(node: GameNode, useAdditionalVariable: Boolean, useConstant: Boolean, variableName: String): GameNode {
        var node: GameNode = node
        if (useAdditionalVariable) {
            if (substitutionTemplate == null) {
                substitutionTemplate = ExpressionParser().parseSafe(
                    "BinarySequence(Empty;SUBTRACTION;Variable(_subst))"
                )
            }

            // The !! throws a NullPointerException if firstOfList gives null for the evaluated
            // list.
            node = ExpressionHelper.firstOfList(engine.evaluateWith(node, variableName, substitutionTemplate!!))!!
            val wrappedValue: GameNode = ExpressionHelper.variableOf(variableName)
            node = ExpressionHelper.firstOfList(engine.evaluateWith(node, "_subst", wrappedValue))!!
        }

        if (useConstant) node = engine.normalize(node)
        return node
    }

    /**
     * Solves lhs equal to rhs for the variable "" and keeps the first solution only when it is
     * constant and, after asSolution, a number. That number is truncated by the engine's
     * arithmetic. CalcExceptions from solveTerm reach the caller.
     */
    fun evaluateDifference(solver: CacheSolver, lhs: GameNode, rhs: GameNode): BigDecimal? {
        val comparison: ExpressionState = ExpressionState(lhs.copyNode(false), rhs.copyNode(false))
        val solutions: MutableList<GameNode> = solver.solveTerm(comparison, "", null)
        val solution: GameNode? = ExpressionHelper.firstOfList(solutions)
        if (solution == null) return null
        if ((!(ExpressionHelper.isConstantValue(solution)))) return null
        val value: GameNode? = ExpressionHelper.asSolution(solution)
        if ((!(ExpressionHelper.isNumberNode(value)))) return null
        return engine.arithmetic.truncValue(ExpressionHelper.numericValue(value!!))
    }

    /**
     * Starts the recursive check with allowedIndex set to true.
     */
    fun isNumeric(node: GameNode): Boolean {
        return isNumericWithin(node, true)
    }

    /**
     * Returns false if any of the eight listed operator types appears anywhere in the tree, or if
     * Operator.RB appears where allowedIndex is false. Matrix cells are always checked with
     * allowedIndex set to true, whatever was passed in. Nodes of any other kind count as numeric.
     */
    fun isNumericWithin(node: GameNode, allowedIndex: Boolean): Boolean {
        if (ExpressionHelper.isSpecialNode(node)) {
            val matrix: CellGrid = node as CellGrid
            val rowCount: Int = matrix.getRowCount()
            val colCount: Int = matrix.getColumnCount(false)
            var rowIndex: Int = 0
            while (rowIndex < rowCount) {
                var columnIndex = 0
                while (columnIndex < colCount) {
                    if ((!isNumericWithin(
                            matrix.getCell(rowIndex, columnIndex),
                            true
                        ))
                    ) return false
                    columnIndex++
                }
                rowIndex++
            }
        } else if (ExpressionHelper.isOperatorNode(node)) {
            val opNode: OpNode = node as OpNode
            val opType: Operator = opNode.type
            if ((opType === Operator.JA) || (opType === Operator.Jb) || (opType === Operator.BA) || (opType === Operator.FB) || (opType === Operator.va) || (opType === Operator.Pb) || (opType === Operator.hc) || (opType === Operator.k)) {
                return false
            } else if (opType === Operator.RB) {
                return allowedIndex
            } else {
                val childGroupCount: Int = opNode.childCount
                var childIndex = 0
                while (childIndex < childGroupCount) {
                    if ((!isNumericWithin(opNode.getChild2(childIndex), allowedIndex))) return false
                    childIndex++
                }
            }
        } else if (ExpressionHelper.isCompositeNode(node)) {
            val sequence: FormulaChain = node as FormulaChain
            val childGroupCount: Int = sequence.childCount
            var index: Int = 0
            while (index < childGroupCount) {
                // An operand keeps allowedIndex only if the parent allows it and the operand is
                // first or does not follow Operator.Mb. Example: in "a Mb b", operand b is checked
                // with false, so an RB node inside b makes the result false.
                if ((!isNumericWithin(
                        sequence.getOperand(index),
                        (allowedIndex && ((index == 0) || sequence.getOperator(index - 1) != Operator.Mb))
                    ))
                ) return false
                index++
            }
        }
        return true
    }
}
