package android.core

import java.math.BigDecimal
import java.math.MathContext
import kotlin.math.abs

/**
 * The equation solver the other solvers call: solves "left = right" for one variable.
 * Polynomial equations are solved exactly (ExpressionSolver2); others numerically where a
 * ComplexEvaluator is given (a root found so is marked as a change: the answer is partial).
 * The answer is the list of relations "variable = value", or one true node when every value
 * solves the equation; an equation with no solution throws CalcException(ErrorCode2.ca).
 */
class CacheSolver(private val complexEvaluator: ComplexEvaluator?, private val engine: Evaluator) {
    private var changes = false
    private var allowNegative = false
    private var maxRoots = Int.MAX_VALUE

    fun setAllowNegative(value: Boolean) {
        allowNegative = value
    }

    fun setMaxRoots(count: Int) {
        maxRoots = count
    }

    /** Whether the last solve found its roots only in part or only numerically. */
    fun hasChangesFlag(): Boolean = changes

    /** The solutions of the equation as relation nodes (or a single true node). */
    fun solveTerm(term: ExpressionState, variable: String, hint: GameNode? = null): MutableList<GameNode> {
        val relations = ArrayList<GameNode>()
        for (solution in solve(term, variable, hint)) {
            relations.add(if (solution.isSecondaryValid()) solution.secondary
                else ExpressionHelper.buildOperatorNode(solution.primary, Operator.EQUAL, solution.secondary))
        }
        return relations
    }

    fun getArgs(term: ExpressionState, variable: String): MutableList<GameNode> = solveTerm(term, variable)

    /** The values the variable takes in the solutions. */
    fun collectSolutions(term: ExpressionState, variable: String, hint: GameNode?): MutableList<GameNode> {
        val values = ArrayList<GameNode>()
        for (solution in solve(term, variable, hint)) {
            if (solution !== simplifiedTrue) values.add(solution.secondary)
        }
        return values
    }

    /** The values where the expression is zero, at most count of them. */
    fun solveRoots(expression: GameNode, variable: String, count: Int): MutableList<GameNode> {
        val values = collectSolutions(ExpressionState(expression, ExpressionHelper.zeroNodeAlt), variable, null)
        val limit = minOf(count, maxRoots)
        return if (values.size > limit) values.subList(0, limit).toMutableList() else values
    }

    private fun solve(term: ExpressionState, variable: String, hint: GameNode?): MutableList<ExpressionState> {
        changes = false
        val solutions = ArrayList<ExpressionState>()
        val difference = engine.simplify(engine.minus(term.primary, term.secondary))
        if (!ExpressionHelper.containsVariable(difference, variable)) {
            // no variable left: every value solves the equation, or none
            val value = engine.evaluate(difference, true)
            if (ExpressionHelper.isNumberNode(value) && ExpressionHelper.numericValue(value).signum() == 0) {
                ExpressionUtils.addTerm(simplifiedTrue, solutions, false)
                return solutions
            }
            throw CalcException(ErrorCode2.ca)
        }
        val polynomial = ExpressionSolver2(engine)
        polynomial.setAllowNegative(allowNegative)
        val result: SolveResult? = try {
            polynomial.solveExpression(difference, variable)
        } catch (e: CalcException) {
            null
        }
        if (result != null) {
            if (result.partial) changes = true
            for (root in result.roots) {
                ExpressionUtils.addTerm(ExpressionState(ExpressionHelper.variableOf(variable), root), solutions, false)
            }
            if (solutions.isEmpty()) throw CalcException(ErrorCode2.ca)
            return solutions
        }
        val evaluator = complexEvaluator ?: throw CalcException(ErrorCode2.NOT_SOLVABLE)
        val root = numericRoot(evaluator, difference, variable, hint) ?: throw CalcException(ErrorCode2.NOT_SOLVABLE)
        changes = true
        val value = ExpressionHelper.numberFromDecimal(BigDecimal(root).round(MathContext(DIGITS)))
        ExpressionUtils.addTerm(ExpressionState(ExpressionHelper.variableOf(variable), value), solutions, false)
        return solutions
    }

    /** A root by the secant method, started at the hint (or at 0 and 1). */
    private fun numericRoot(evaluator: ComplexEvaluator, f: GameNode, variable: String, hint: GameNode?): Double? {
        var x0 = if (hint != null) valueAt(evaluator, hint, null, null) ?: 0.0 else 0.0
        var x1 = x0 + 1.0
        var f0 = valueAt(evaluator, f, variable, x0) ?: return null
        var f1 = valueAt(evaluator, f, variable, x1) ?: return null
        for (i in 0 until MAX_STEPS) {
            if (abs(f1) < TOLERANCE) return x1
            if (f1 == f0) return null
            val x2 = x1 - f1 * (x1 - x0) / (f1 - f0)
            x0 = x1
            f0 = f1
            x1 = x2
            f1 = valueAt(evaluator, f, variable, x1) ?: return null
        }
        return null
    }

    private fun valueAt(evaluator: ComplexEvaluator, f: GameNode, variable: String?, x: Double?): Double? {
        val node = if (variable == null) f else
            ExpressionHelper.substituteVariable(f.copyNode(true), variable, ExpressionHelper.numberFromDecimal(BigDecimal(x!!)))
        val value = try {
            evaluator.evaluateOrNull(node)
        } catch (e: CalcException) {
            null
        }
        return if (value == null || value.isNaN() || value.isInfinite()) null else value
    }

    companion object {
        private const val MAX_STEPS = 100
        private const val TOLERANCE = 1e-12
        private const val DIGITS = 12

        /** The marker solution: every value solves the equation. */
        @JvmField
        val simplifiedTrue = ExpressionState(ExpressionHelper.trueNode, ExpressionHelper.trueNode)

        /** The marker solution: no value solves the equation. */
        @JvmField
        val simplifiedFalse = ExpressionState(ExpressionHelper.falseNode, ExpressionHelper.falseNode)

        /** Adds the node to the list unless an equal node is there already (or duplicates are allowed). */
        @JvmStatic
        fun addNode(node: GameNode, list: MutableList<GameNode>, allowDuplicates: Boolean) {
            if (!allowDuplicates) {
                for (item in list) {
                    if (item.canApply(node, CompareMode.EQUAL)) return
                }
            }
            list.add(node)
        }

        /** Collects a root: into the roots, or into the partial roots where it was found only in part. */
        @JvmStatic
        fun collectRoots(roots: MutableList<GameNode>, partial: MutableList<GameNode>, root: GameNode,
                         allowDuplicates: Boolean, partialRoot: Boolean) {
            addNode(root, if (partialRoot) partial else roots, allowDuplicates)
        }
    }
}
