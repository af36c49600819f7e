/*
 * Builds a result page for a one-variable expression. The page lists the value at zero, the roots,
 * and the points where the first derivative is zero, each classified by the second derivative.
 * When sampling is on, it also records numeric (x, y) points. computeReady has to run first,
 * because it sets formula, which the later steps dereference with !!. buildPage fills entries
 * once, and parseActions and handleSimpleAction then look up an entry by the integer index passed
 * as their string argument.
 */
package android.core

import java.math.BigDecimal

class SolverResultView(
    node: Node,
    private val sampling: Boolean,
    dimension: Dimension,
    state: State
) : SelectionCursor(node, dimension, Ordering.DEFAULT, false, state) {

    /**
     * Numeric evaluator, created lazily by activate and shared by every evaluation step.
     */
    private var tracker: ComplexEvaluator? = null
    /**
     * Name of the single variable that computeReady found; it is null before computeReady
     * succeeds.
     */
    private var formula: String? = null
    /**
     * Only allocated when sampling is true; addSample assumes it exists.
     */
    private var samples: MutableList<PointD>? = null
    /**
     * Null until the first buildPage, then holds entries in page order.
     */
    private var entries: MutableList<ValueHolder>? = null
    override fun getResultKind(): EvalMode = EvalMode.DEFAULT

    override fun isAutoReady(): Boolean = false

    /** The expression the page shows (its source). */
    private fun currentNode(): Node = getBaseSource()

    /** The page's index-th result, loaded where needed. */
    private fun peekAt(index: Int, allowRuntime: Boolean, convert: Boolean): Node? = fetchPage(index, allowRuntime, convert)

    override fun buildContentPage(): Node? = null

    /**
     * Rejects empty sources, excluded operators, an empty first child, and non-default ordering.
     */
    override fun computeReady(): Boolean {
        val node = currentNode()
        if (Arithmetic2.isEmptyNode(node)) return false
        if (Arithmetic2.isOperatorNode(currentNode()) &&
            (currentNode() as OpNode).mode in Operator.excludedOperators()
        ) return false
        val firstChild = currentNode().firstChild ?: return false
        if (Arithmetic2.isEmptyNode(firstChild)) return false
        if (mode != Ordering.DEFAULT) return false
        val content = peekAt(0, false, false) ?: return false
        val variables = Arithmetic2.collectVariables(content, true)
        // Exactly one variable is required; for example, an expression in x and y gives size 2 and
        // returns false.
        if (variables.size != 1) return false
        formula = variables[0]
        // Side effect: makes sure the tracker exists before the test evaluation.
        activate()
        return tracker!!.evaluateOrNull(content) != null
    }

    /**
     * Adds a point only when both coordinates evaluate to finite numbers; a CalcException, a
     * non-number, NaN or infinity drops the point silently.
     */
    fun addSample(evaluator: Evaluator, nodeX: Node?, nodeY: Node?) {
        val point = PointD()
        val evalX = try {
            Arithmetic2.firstOfList(evaluator.bind(nodeX!!))
        } catch (ignored: CalcException) {
            return
        }
        if (!Arithmetic2.isNumberNode(evalX)) return
        point.x = Arithmetic2.numericValue(evalX!!).toDouble()
        if (java.lang.Double.isNaN(point.x) || java.lang.Double.isInfinite(point.x)) return
        val evalY = try {
            Arithmetic2.firstOfList(evaluator.bind(nodeY!!))
        } catch (ignored: CalcException) {
            return
        }
        if (!Arithmetic2.isNumberNode(evalY)) return
        point.y = Arithmetic2.numericValue(evalY!!).toDouble()
        if (java.lang.Double.isNaN(point.y) || java.lang.Double.isInfinite(point.y)) return
        // Throws if sampling is off, so callers check sampling first.
        samples!!.add(point)
    }

    /** The direction the page's results are put into the editor with. */
    private fun runLoad(): Direction = direction

    /** Makes the numeric tracker the entries are sampled and classified with. */
    private fun computeEntries() = activate()

    private fun activate() {
        // Idempotent: later calls keep the existing tracker.
        if (tracker == null) {
            tracker = ComplexEvaluator()
            tracker!!.setAllowedTokens(callback)
        }
    }

    override fun buildPage(): Node? {
        // Computes entries only once; the page body itself is always null.
        if (entries == null) clearEntriesAndSamples()
        return null
    }

    override fun handleSimpleAction(option: Option, argument: String?): Boolean {
        // The argument is the entry index as a decimal string.
        val index = argument!!.toInt()
        if (option == Option.APPLY) {
            val node = entries!![index].output
            val editor = BaseEditor.current()!!
            val simplified = ExpressionSimplifier(editor).simplifyExpression(node!!)
            // The editor is reset before the simplified output is applied and is then made
            // read-only.
            editor.onReset()
            editor.applyNode(simplified, mode, policy, runLoad(), true, false)
            editor.setReadOnly(true)
            return true
        }
        if (option == Option.SHOW_TEXT) {
            val node = entries!![index].output!!
            val text = ExpressionParser3.instance!!.stripNewlines(node)
            BaseEditor.current!!.layout!!.setTitle(text)
            // Showing the text sets the layout title and reports false.
            return false
        }
        if (option == Option.DEFAULT) {
            return super.handleSimpleAction(option, argument)
        }
        return false
    }

    override fun parseActions(argument: String?): Array<Option> {
        val index = argument!!.toInt()
        val holder = entries!![index]
        // Entries without an output, such as a failed value at zero, offer only the default
        // action.
        if (holder.output == null) return arrayOf(Option.DEFAULT)
        return super.parseActions(argument)
    }

    /**
     * Entry order is fixed: the value at zero comes first, then the roots, then the critical
     * points grouped as LESS, GREATER and EQUAL.
     */
    private fun clearEntriesAndSamples() {
        entries = ArrayList()
        if (sampling) {
            samples = ArrayList()
        }
        computeEntries()
        val evaluator = request.withOptions()
        val fullEvaluator = evaluator.withOptions(AngleUnit.standard, EvalFlags.full)
        val formulaNode = peekAt(0, false, false)
        // Zero is transformed up front so the fallback entry still has an input if substitution
        // fails.
        val zeroTransformed = transform(Arithmetic2.zeroNodeAlt, policy, true)
        try {
            val substituted = Arithmetic2.firstOfList(
                evaluator.bindFormula(formulaNode!!, formula!!, Arithmetic2.zeroNodeAlt)
            )!!
            if (sampling) {
                addSample(fullEvaluator, Arithmetic2.zeroNodeAlt, substituted)
            }
            val transformed = transform(substituted, policy, false)
            entries!!.add(ValueHolder(Classification.UNKNOWN, zeroTransformed, transformed))
        } catch (e: CalcException) {
            // If evaluation at zero fails, the entry is kept with a null output.
            entries!!.add(ValueHolder(Classification.UNKNOWN, zeroTransformed, null))
        }
        val solver = CacheSolver(tracker, evaluator)
        // Both the solver and the call below cap the results at ten roots.
        solver.setMaxRoots(10)
        try {
            val roots = solver.solveRoots(formulaNode!!, formula!!, 10)
            if (roots != null) {
                for (root in roots) {
                    if (sampling) {
                        addSampleRange(fullEvaluator, root, Arithmetic2.zeroNodeAlt)
                    }
                    // Each root becomes an entry whose input is the wrapped root and whose output
                    // is zero.
                    val rootOutput = transform(root, EntryKind.DEFAULT, true)
                    val zeroOutput = transform(Arithmetic2.zeroNodeAlt, policy, false)
                    entries!!.add(ValueHolder(Classification.ROOT, rootOutput, zeroOutput))
                }
            }
        } catch (ignored: CalcException) {
        }
        // Stops after the roots when needsExtraSearch says the critical-point search is not
        // needed.
        if (!needsExtraSearch()) return
        var derivative: Node? = null
        var critical: Node? = null
        val calculator: ExpressionDifferentiator
        try {
            calculator = ExpressionDifferentiator(request)
            // First derivative; its roots are the points that get classified below.
            critical = calculator.derivativeAt(formulaNode!!, formula!!)
        } catch (e: CalcException) {
            return
        }
        try {
            // Second derivative. If only the full evaluation fails, the unevaluated result is
            // kept.
            derivative = calculator.derivativeAt(critical, formula!!)
            derivative = Arithmetic2.firstOfList(fullEvaluator.bind(derivative))
        } catch (ignored: CalcException) {
        }
        if (critical == null || derivative == null) return
        val less = ArrayList<ValueHolder>()
        val greater = ArrayList<ValueHolder>()
        val equal = ArrayList<ValueHolder>()
        // The evaluator is switched off before the search for critical points.
        evaluator.setActive(false)
        try {
            val criticalRoots = solver.solveRoots(critical, formula!!, 10)
            if (criticalRoots != null) {
                for (x in criticalRoots) {
                    classifyPoint(fullEvaluator, derivative, formulaNode, x, less, greater, equal)
                }
                // The three groups are appended in this order, so all LESS entries come before
                // GREATER and EQUAL.
                entries!!.addAll(less)
                entries!!.addAll(greater)
                entries!!.addAll(equal)
            }
        } catch (ignored: CalcException) {
        }
    }

    /**
     * If nodeX lacks the named variable, this adds one sample. Otherwise it substitutes the
     * integers -10 through 9 (the end is exclusive), giving up to 20 samples.
     */
    fun addSampleRange(evaluator: Evaluator, nodeX: Node?, nodeY: Node?) {
        if (!Arithmetic2.containsVariable(nodeX, "")) {
            addSample(evaluator, nodeX, nodeY)
            return
        }
        val start = -10
        val end = 10
        var x = start
        while (x < end) {
            val subX = Arithmetic2.firstOfList(
                evaluator.bindFormula(nodeX!!, "", Arithmetic2.numberFromDecimal(BigDecimal.valueOf(x.toLong())))
            )
            x++
            addSample(evaluator, subX, nodeY)
        }
    }

    /**
     * Returns true when the state is DEFAULT, when the source is not a unary function node, or
     * when it is a wrapper operator whose first child is not a unary function; otherwise it
     * returns false.
     */
    private fun needsExtraSearch(): Boolean {
        if (callback == State.DEFAULT) return true
        if (!Arithmetic2.isUnaryFunctionNode(currentNode())) return true
        if (Arithmetic2.isOperatorNode(currentNode()) &&
            (currentNode() as OpNode).mode in Operator.wrapperOperators()
        ) {
            val child = (currentNode() as OpNode).getChild2(0)
            if (!Arithmetic2.isUnaryFunctionNode(child)) return true
        }
        return false
    }

    /**
     * Classifies one critical point by the sign of the second derivative there and files the
     * resulting entry into less, greater or equal. Any CalcException drops the point.
     */
    fun classifyPoint(
        evaluator: Evaluator,
        derivative: Node?,
        formulaNode: Node?,
        input: Node?,
        less: MutableList<ValueHolder>,
        greater: MutableList<ValueHolder>,
        equal: MutableList<ValueHolder>
    ) {
        var opts = request
        val basic = opts.withOptions(AngleUnit.standard, EvalFlags.basic)
        try {
            var value: Node = input!!
            // Inputs that need it get the placeholder substituted for the named variable before
            // numeric use.
            if (Evaluator.needsSubstitution(input)) {
                value = Arithmetic2.firstOfList(basic.bindFormula(input, "", Arithmetic2.placeholderValue))!!
            }
            val bound = Arithmetic2.firstOfList(basic.bindFormula(derivative!!, formula!!, value))!!
            var y = tracker!!.evaluateDouble(bound)
            // Values the tracker treats as negligible are snapped to exactly zero.
            if (y != 0.0 && ComplexEvaluator.isNegligible(y)) y = 0.0
            if (java.lang.Double.isNaN(y)) return
            // Classify by the sign of the derivative; a zero value is compared with its neighbours
            var classification: Classification
            if (y == 0.0) {
                // At zero the neighbours are ±1e-5; elsewhere they are the value plus and minus
                // 1.00001.
                val almostZero = Arithmetic2.isZero(value)
                val d1 = if (almostZero) Arithmetic2.numberFromDecimal(BigDecimal.valueOf(-1e-05))
                    else evaluator.addNodes(value, Arithmetic2.numberFromDecimal(BigDecimal.valueOf(1.00001)))
                val subD1 = Arithmetic2.firstOfList(basic.bindFormula(derivative!!, formula!!, d1))!!
                val p1 = tracker!!.evaluateDouble(subD1)
                val d2 = if (almostZero) Arithmetic2.numberFromDecimal(BigDecimal.valueOf(1e-05))
                    else evaluator.subtractNodes(value, Arithmetic2.numberFromDecimal(BigDecimal.valueOf(1.00001)))
                val subD2 = Arithmetic2.firstOfList(opts.bindFormula(derivative!!, formula!!, d2))!!
                val p2 = tracker!!.evaluateDouble(subD2)
                // Here y is 0, so neighbours of -0.3 and -0.2 give GREATER, while 0.3 and 0.2 give
                // LESS. Mixed signs give EQUAL.
                if (y > p2 && y > p1) classification = Classification.GREATER
                else if (y < p2 && y < p1) classification = Classification.LESS
                else classification = Classification.EQUAL
            } else if (Math.signum(y) < 0.0) {
                classification = Classification.GREATER
            } else {
                classification = Classification.LESS
            }
            val entryKind: EntryKind?
            if (!Arithmetic2.containsVariable(input)) {
                entryKind = EntryKind.DEFAULT
                opts = evaluator
            } else {
                entryKind = policy
            }
            val target = Arithmetic2.firstOfList(opts.bindFormula(formulaNode!!, formula!!, input))
            // A point whose function value cannot be bound to a result adds no entry.
            if (target != null) {
                if (sampling) {
                    addSample(evaluator, input, target)
                }
                val transformedInput = transform(input, entryKind, true)
                val transformedTarget = transform(target, entryKind, false)
                val holder = ValueHolder(classification, transformedInput, transformedTarget)
                if (classification == Classification.LESS) less.add(holder)
                else if (classification == Classification.EQUAL) equal.add(holder)
                else greater.add(holder)
            }
        } catch (ignored: CalcException) {
        }
    }

    /**
     * Returns null until buildPage has run.
     */
    fun getEntries(): MutableList<ValueHolder>? {
        return entries
    }

    fun transform(node: Node?, policy: EntryKind?, wrap: Boolean): Node {
        var copy: Node? = node
        // Wrapping puts the node as child 0 of a new operator node before simplification.
        if (wrap) {
            val wrapper = Arithmetic2.createOpNode("")
            wrapper.setChild(0, copy)
            copy = wrapper
        }
        // A null policy falls back to EntryKind.DEFAULT.
        return ExpressionSimplifier(request, Direction.DEFAULT, policy ?: EntryKind.DEFAULT, Dictionary.DEFAULT, DefaultFlags.DEFAULT, Alignment.DEFAULT).simplifyExpanded(copy!!)
    }

    companion object
}
