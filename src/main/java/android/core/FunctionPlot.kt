/*
 * Turns a relation node into plot data for EvalMode.PLOT; buildPage does all its work through
 * fields and always returns null. With two collected variables, each branch of the node becomes
 * conditional segments, valid is cleared, and candidatesFor then returns the points list. With one
 * variable, the node's two sides become transform segments. If equation children give usable
 * candidates, candidatesFor produces samples lazily, widening cachedSamples through extendSamples
 * and createSample. computeReady is false until buildPage has set pairs, and it reads the same
 * segments and samples.
 */
package android.core

import java.math.BigDecimal
import kotlin.math.abs

class FunctionPlot(node: GameNode) : PatternRule(node) {

    companion object {}

    /** Die berechneten Paare von (x, y)-Koordinaten */
    var points: MutableList<PointD>? = null

    /**
     * Stays 1 unless the additive two-variable path sets it to the node's child count.
     */
    var arity = 0
        private set

    /**
     * Set only in the single-variable path; collectCandidates and computePoints act only when it
     * is Operator.EQUALS.
     */
    var kind: Operator? = null
    private var startExpr: GameNode? = null
    private var endExpr: GameNode? = null
    /**
     * Stored before the range check, so a rejected node can leave 0 or a count above 2 here.
     */
    var operandCount = 0
        private set
    /**
     * Unwrapped numeric children for which createSample at index 0 succeeds; each adds one sample
     * per index in extendSamples.
     */
    var candidates2: MutableList<GameNode>? = null
    /**
     * Kept in index order: backward extension inserts at the front, forward extension appends.
     */
    private var cachedSamples: MutableList<CounterNode>? = null
    /**
     * While true, candidatesFor builds samples from candidates2; once false it returns points
     * instead.
     */
    var valid = true

    /**
     * Clears valid when node has no children, kind is not EQUALS, or no child passes. Zero-valued
     * children are skipped, and a child is kept only if createSample at index 0 works, which needs
     * pairs to hold exactly two entries.
     */
    fun collectCandidates() {
        val children = node.children
        if (children == null) {
            valid = false
            return
        }
        if (kind != Operator.EQUALS) {
            valid = false
            return
        }
        candidates2 = ArrayList()
        for (child in children) {
            if (Arithmetic2.getInstance().isZeroValued(child)) continue
            val core = Arithmetic2.getInstance().unwrapNode(child)
            if (Evaluator.isNumeric(core)) {
                if (createSample(core, 0) != null) candidates2!!.add(core)
            }
        }
        if (candidates2!!.size == 0) valid = false
    }

    override fun getResultKind(): EvalMode = EvalMode.PLOT

    override fun isAutoReady(): Boolean =
        true

    /**
     * Before buildPage has set pairs this is never ready; every segment's else-expression must
     * pass complexEvaluator.isValid.
     */
    override fun computeReady(): Boolean {
        if (pairs == null) return false
        for (segments in pairs!!) {
            for (segment in segments.segments) {
                if (!complexEvaluator!!.isValid(segment.elseExpr)) {
                    return false
                }
            }
        }
        // With infinite bounds, extendSamples stops only through its per-call count cap. Any
        // sample coordinate whose magnitude reaches BaseExpression.defaultDouble makes the rule
        // not ready.
        val samples = candidatesFor(Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY)
        if (samples != null) {
            for (sample in samples) {
                if (abs(sample.x) >= BaseExpression.defaultDouble) {
                    return false
                }
                if (abs(sample.y) >= BaseExpression.defaultDouble) {
                    return false
                }
            }
        }
        return true
    }

    override fun buildPage(): GameNode? {
        runLoad()
        val children = node.children
        val normalized: List<Any>
        // A childless node must itself be a number or simple node and not invalid; its variables
        // then come from the node itself.
        if (Arithmetic2.getInstance().sizeOfList(children) == 0) {
            if (!Arithmetic2.getInstance().isNumberNode(node)
                && !Arithmetic2.getInstance().isSimpleNode(node)
            ) {
                return null
            }
            if (Arithmetic2.getInstance().isInvalidNode(node)) return null
            normalized = Arithmetic2.getInstance().collectVariables(node, false)
        } else {
            // With children, the first child decides: it must be a number, simple or zero-valued
            // node, and a zero-valued one makes the variables come from the whole node rather than
            // the child list.
            val root = children!![0]
            val rootIsZero = Arithmetic2.getInstance().isZeroValued(root)
            if (!Arithmetic2.getInstance().isNumberNode(root)
                && !Arithmetic2.getInstance().isSimpleNode(root)
                && !rootIsZero
            ) {
                return null
            }
            if (Arithmetic2.getInstance().containsNodeInList(children)) return null
            normalized = if (rootIsZero) Arithmetic2.getInstance()
                .collectVariables(node, false) else Arithmetic2.getInstance()
                .collectListVariables(children, false)
        }
        // Only the forward direction produces plot data.
        if (direction != Direction.FORWARD) {
            return null
        }
        operandCount = normalized.size
        // Only one or two variables can be plotted.
        if (operandCount == 0 || operandCount > 2) {
            return null
        }
        arity = 1
        if (operandCount == 2) {
            // The name maxString returns becomes the plotted variable, which gives x in
            // collectRangePoints. The one minString returns is the label that each branch's left
            // side must name.
            variable = BuiltinFunctions.maxString(normalized, true)
            label = BuiltinFunctions.minString(normalized, true)
            if (isAdditive()) {
                // Additive case: each child is evaluated symbolically on its own and must give
                // only number-node states whose left side names label. Their right sides become
                // segments in variable. Any failure clears pairs and aborts.
                pairs = ArrayList()
                val generation = request.evaluatorFor(Context2.SYMBOLIC, Options.DEFAULT)
                var summary = node as CompositeNode?
                arity = summary!!.childCount
                for (item in summary.childList) {
                    val states: List<GameNode> = try {
                        generation.evaluate(item)
                    } catch (e: CalcException) {
                        pairs = null
                        return null
                    }
                    val expressions: MutableList<ConditionalExpression> = ArrayList()
                    for (state in states) {
                        if (!Arithmetic2.getInstance().isNumberNode(state)) {
                            pairs = null
                            return null
                        }
                        val stateInfo =
                            ExpressionState(
                                Arithmetic2.getInstance().leftOf(state),
                                Arithmetic2.getInstance().unwrapNode(state)
                            )
                        if (!Arithmetic2.getInstance().hasVariableNamed(stateInfo.primary, label!!)) {
                            pairs = null
                            return null
                        }
                        expressions.add(buildSegment(stateInfo.secondary, variable!!))
                    }
                    pairs!!.add(NodeSegments(item, expressions))
                }
                // Sampling is switched off; the plotted points come from collectRangePoints
                // instead.
                valid = false
                collectRangePoints()
            } else {
                // Non-additive case: each fetched child's first pair must name label on its left.
                // Only bodies that complexEvaluator accepts become segments, and if none do, the
                // node is rejected.
                val expressions: MutableList<ConditionalExpression> = ArrayList()
                val count = Arithmetic2.getInstance().sizeOfList(children)
                for (i in 0 until count) {
                    val item = fetchNode(i, false, false)
                    if (item == null) return null
                    if (Arithmetic2.getInstance().isSimpleNode(item)) return null
                    val itemState =
                        Arithmetic2.getInstance().firstOfList(findPairs(item)) ?: return null
                    if (!Arithmetic2.getInstance().isNumberNode(itemState)) return null
                    val itemName = Arithmetic2.getInstance().leftOf(itemState)
                    if (!Arithmetic2.getInstance().hasVariableNamed(itemName, label!!)) return null
                    val itemBody = Arithmetic2.getInstance().unwrapNode(itemState)
                    val isSimpleNumber =
                        complexEvaluator!!.isValid(itemBody)
                    if (isSimpleNumber) {
                        expressions.add(buildSegment(itemBody, variable!!))
                    }
                }
                if (expressions.size == 0) return null
                pairs = ArrayList()
                val outputPair =
                    NodeSegments(
                        node, expressions
                    )
                pairs!!.add(outputPair)
                // Unlike the additive branch, no points are collected here, so candidatesFor
                // returns points as last set, which is null on a fresh instance.
                valid = false
            }
        } else {
            // Single-variable case: the left side and the unwrapped side each give their first
            // pair as startExpr and endExpr; a side without one aborts.
            if (!isCacheable()) {
                return null
            }
            variable = normalized[0] as String
            val startRange = Arithmetic2.getInstance().leftOf(node)
            startExpr = Arithmetic2.getInstance()
                .firstOfList(findPairs(startRange)) ?: return null
            kind = Arithmetic2.getInstance().firstOperator(node)
            val endRange = Arithmetic2.getInstance().unwrapNode(node)
            endExpr = Arithmetic2.getInstance()
                .firstOfList(findPairs(endRange)) ?: return null
            pairs = ArrayList()
            // pairs[0] is the start side and pairs[1] the end side; createSample reads pairs[1]
            // and requires exactly these two entries.
            pairs!!.add(
                buildTransformSegment(
                    startRange,
                    startExpr!!, variable!!
                )
            )
            pairs!!.add(buildTransformSegment(endRange, endExpr!!, variable!!))
            // If collectCandidates finds candidates, sampling stays lazy; otherwise points are
            // computed at once.
            collectCandidates()
            if (!valid) {
                computePoints()
            }
        }
        // The outcome lives only in the fields; no page node is returned.
        return null
    }

    fun buildPairs(): MutableList<PointD>? {
        return points
    }

    /**
     * For each equation child of an EQUALS node, the unwrapped side is simplified if constant, or
     * otherwise evaluated to its first result. That value is x and is assigned to variable, and
     * endExpr evaluated at it gives y. Children that throw or give a non-finite coordinate are
     * dropped; with no children or another kind, points stays empty.
     */
    fun computePoints() {
        val gen = evaluator
        points = ArrayList()
        val children = node.children
        if (Arithmetic2.getInstance().sizeOfList(children) != 0 && kind == Operator.EQUALS) {
            runLoad()
            for (child in children!!) {
                if (!Arithmetic2.getInstance().isEquationNode(child)) {
                    continue
                }
                val unwrapped = Arithmetic2.getInstance().unwrapNode(child)
                try {
                    val sub = if (Evaluator.isConstant(unwrapped)) gen.simplifyNode(unwrapped)
                    else Arithmetic2.getInstance().firstOfList(gen.evaluate(unwrapped)) ?: continue
                    val point = PointD()
                    point.x = complexEvaluator!!.evaluateDouble(sub)
                    complexEvaluator!!.setVariable(
                        variable!!,
                        point.x
                    )
                    point.y = complexEvaluator!!.evaluateDouble(endExpr!!)
                    if (!point.x.isNaN() && !point.x.isInfinite() && !point.y.isNaN() && !point.y.isInfinite()) {
                        points!!.add(point)
                    }
                } catch (e: CalcException) {
                }
            }
        }
    }

    /**
     * Reads each simple child with exactly two parts as one point; each part's left side must be a
     * variable node. Outside the NUMERIC context, each body is first evaluated to its first
     * result. For example, parts x = 2 and y = 5 with variable x give (2, 5). A non-variable left
     * side, a non-finite value or a CalcException drops that point.
     */
    fun collectRangePoints() {
        val gen = evaluator
        points = ArrayList()
        val children = node.children
        if (children == null) return
        runLoad()
        for (child in children) {
            if (!Arithmetic2.getInstance().isSimpleNode(child)) continue
            val composite = child as CompositeNode?
            if (composite!!.childList.size != 2) continue
            // Shadows the field and only tracks whether this one point is kept.
            var valid = true
            val point = PointD()
            for (rangePart in composite.childList) {
                val b: GameNode = Arithmetic2.getInstance().leftOf(rangePart)
                if (!Arithmetic2.getInstance().isVariableNode(b)) {
                    valid = false
                    break
                }
                var bodyNode = Arithmetic2.getInstance().unwrapNode(rangePart)
                try {
                    if (request.currentContext() != Context2.NUMERIC) {
                        bodyNode =
                            Arithmetic2.getInstance()
                                .firstOfList(gen.evaluate(bodyNode))!!
                    }
                    val name = (b as OpNode).name
                    val value = complexEvaluator!!.evaluateExpression(bodyNode)
                    if (value.isNaN() || value.isInfinite()) {
                        valid = false
                        break
                    }
                    if (name == variable) {
                        point.x = complexEvaluator!!.evaluateDouble(bodyNode)
                    } else {
                        point.y = complexEvaluator!!.evaluateDouble(bodyNode)
                    }
                } catch (e: CalcException) {
                    valid = false
                    break
                }
            }
            if (valid) {
                points!!.add(point)
            }
        }
    }

    /** Fügt ab dem Index weitere Stützstellen in Richtung von end hinzu. */
    fun extendSamples(start: Double, end: Double, index: Int, forward: Boolean) {
        var currentIndex = index
        // A backward run starts at end and walks down towards start, so x always begins at the
        // edge that is already covered.
        var x = if (forward) start else end
        val limit = if (forward) end else start
        var total = 0
        // x follows each new sample, so the loop ends once a sample passes the limit; the check
        // runs only between rounds, so a round may overshoot.
        while (if (forward) x <= limit else x >= limit) {
            var added = 0
            for (candidate in candidates2!!) {
                val sample = createSample(candidate, currentIndex) ?: continue
                // Backward samples go to the front so the list stays ordered from lowest to
                // highest index.
                val i = if (forward) cachedSamples!!.size else 0
                cachedSamples!!.add(i, sample)
                x = sample.x
                added++
            }
            total += added
            // One call stops after the round that lifts the total above 4. With one candidate that
            // is five samples (indices 0, -1, -2, -3, -4 going backward); with two candidates,
            // three rounds give six. A round that adds nothing also stops.
            if (total <= 4 && added != 0) {
                if (forward) currentIndex++ else currentIndex--
            } else {
                break
            }
        }
    }

    /**
     * Once valid is false, points is returned whatever the bounds. The first sampling call goes
     * backward from index 0 and forward from index 1, using 0.0 only as the starting x for the
     * loop checks. Later calls extend only past the first or last sample's x, continuing from the
     * neighbouring index.
     */
    override fun candidatesFor(start: Double, end: Double): List<PointD>? {
        if (!valid) {
            return buildPairs()
        }
        // Returns the shared list itself, which later calls keep growing.
        if (cachedSamples != null && cachedSamples!!.size != 0) {
            val first = cachedSamples!![0]
            val last = cachedSamples!![cachedSamples!!.size - 1]
            if (start < first.x) {
                extendSamples(start, first.x, first.count - 1, false)
            }
            if (end > last.x) {
                extendSamples(last.x, end, last.count + 1, true)
            }
            return cachedSamples!!
        }
        cachedSamples = ArrayList()
        extendSamples(start, 0.0, 0, false)
        extendSamples(0.0, end, 1, true)
        return cachedSamples!!
    }

    /**
     * Substitutes the index as a decimal number with the numeric evaluator; the first result must
     * be numeric and becomes x. y is the end side's first segment evaluated at x through
     * evaluatePair. For example, if index 3 yields 1.5, the sample has count 3 and x 1.5. It
     * returns null for a non-numeric result, pairs not holding two entries, or a NaN y.
     */
    fun createSample(sampleNode: GameNode, index: Int): CounterNode? {
        sampleNode.refresh(true)
        val generation =
            request.evaluatorFor(Context2.NUMERIC, Options.DEFAULT)
        val substituted =
            generation.substitute(
                sampleNode,
                "",
                Arithmetic2.getInstance().numberFromDecimal(BigDecimal.valueOf(index.toLong()))
            )
        val replaced = Arithmetic2.getInstance().firstOfList(substituted)
        if (!Arithmetic2.getInstance().isNumericValue(replaced)) {
            return null
        }
        if (pairs!!.size != 2) return null
        val expressions = pairs!![1].segments
        val result = CounterNode(this)
        result.count = index
        result.x = Arithmetic2.getInstance().numericValue(replaced!!).toDouble()
        result.y = evaluatePair(expressions[0].elseExpr, result.x)
        if (result.y.isNaN()) {
            return null
        }
        return result
    }

}

/** How many variables the plotted expression runs over (the result pages call it in getter form). */
fun FunctionPlot.getArity(): Int = arity

/** The operator of the plotted relation. */
fun FunctionPlot.getKind(): Operator? = kind

/** How many operands the plotted expression has. */
fun FunctionPlot.getOperandCount(): Int = operandCount
