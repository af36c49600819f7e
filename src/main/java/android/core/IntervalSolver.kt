/*
 * Represents solution sets of one variable as sorted lists of Valve intervals held in a NodeLinks,
 * and performs set operations on them: union, intersection, complement, merging of touching
 * ranges, and conversion to and from comparison nodes. A NodeLinks may also carry a
 * start/end/extra triple, where end and extra are start evaluated at two fixed nodes and stand in
 * for the infinities of one-sided bounds. Operations on two such lists first agree on a common
 * triple through unionInto. Each Valve caches numeric values of its bounds in limit and threshold,
 * filled lazily by isValid, and most ordering and overlap tests read those caches, so a range must
 * pass isValid before they are used. Parsing runs parseRange → mergeOperators → boundOf →
 * insertSorted, and output goes through toComparisons or toExpression.
 */
package android.core

import java.math.BigDecimal

class IntervalSolver(
    evaluator: Evaluator,
) {
    /**
     * Set in init to a derived evaluator with simplified output turned off, not the constructor
     * argument itself; every operation here does its arithmetic through it.
     */
    @JvmField
    var evaluator: Evaluator

    fun isValid(range: Valve): Boolean {
        val cloned = evaluator.derive()
        val state = cloned
        state.bindVariable("", ExpressionHelper.zeroNodeAlt)
        var limitValid = true
        // Only a missing cache is evaluated; once limit holds a number it is reused on every later
        // call, even if first is replaced afterwards.
        if (range.limit == null) {
            limitValid = try {
                val result = cloned.evaluate(range.first!!, true)
                range.limit = if (ExpressionHelper.isNumberNode(result)) {
                    ExpressionHelper.numericValue(result)
                } else {
                    null
                }
                // A non-numeric lower bound is acceptable only when it is negative infinity; the
                // upper bound is still checked before this result is returned.
                range.limit != null || ExpressionHelper.isNegInfinity(range.first!!)
            } catch (ignored: CalcException) {
                range.limit = null
                true
            }
        }
        if (range.threshold == null) {
            try {
                val result = cloned.evaluate(range.second!!, true)
                range.threshold = if (ExpressionHelper.isNumberNode(result)) {
                    ExpressionHelper.numericValue(result)
                } else {
                    null
                }
                // A non-numeric upper bound other than positive infinity fails at once, while an
                // evaluation error on it is swallowed and does not fail.
                if (range.threshold == null && !ExpressionHelper.isPosInfinity(range.second!!)) {
                    return false
                }
            } catch (ignored: CalcException) {
                range.threshold = null
            }
        }
        // Example: (-inf, 4] gives no number for the lower bound, but it is negative infinity, so
        // limitValid stays true; threshold becomes 4 and the method returns true.
        return limitValid
    }

    /**
     * Keeps links.items ordered by walking past every item whose upper value is at or below
     * current's lower value and inserting before the first one that ends above it. Example: items
     * ending at 1 and 3 with current starting at 2: the walk stops at index 1 and current lands
     * between them; an item ending exactly at 2 is passed over. A null value on either side stops
     * the walk. Returns false, leaving the list untouched, when current or any visited item fails
     * isValid.
     */
    fun insertSorted(links: NodeLinks, current: Valve): Boolean {
        if (!isValid(current)) {
            return false
        }

        var position = 0
        while (position < links.items.size) {
            val node = links.items[position] as Valve
            if (!isValid(node)) {
                return false
            }
            if (node.threshold == null || current.limit == null) {
                break
            }
            if (node.threshold!! > current.limit!!) {
                break
            }
            position++
        }

        links.items.add(position, current)
        return true
    }
    /**
     * Runs after the property declaration above; the field has no initializer, so this is its only
     * assignment. Turning off simplified output here affects only the derived evaluator.
     */
    init {
        this.evaluator = evaluator.derive().also { it.setSimplifyOutput(false) }
    }

    fun normalize(block: NodeLinks): NodeLinks {
        var normalized = block.deepCopy()
        if (normalized.start == null || normalized.items.size < 2) {
            return normalized
        }

        val top = normalized.items.size - 1
        // Wrap-around test: the last range ends at extra and the first range starts closed at end,
        // so the two meet across the period boundary.
        if ((normalized.items[top] as Valve).second!!.canApply(normalized.extra!!, CompareMode.EQUAL)
            && (normalized.items[0] as Valve).first!!.canApply(normalized.end!!, CompareMode.EQUAL)
            && (normalized.items[0] as Valve).firstClosed
        ) {
            // The two are replaced at the front by one range running from the last range's lower
            // bound, shifted by extra + end, to the first range's upper bound; foldPeriodic then
            // tries to halve the list.
            val jumped = evaluator.add(normalized.extra!!, normalized.end!!)
            val next = Valve(
                normalized.items[top].firstClosed,
                evaluator.add(normalized.items[top].first!!, jumped),
                normalized.items[0].second!!,
                normalized.items[0].secondClosed
            )
            normalized.items.removeAt(top)
            normalized.items.removeAt(0)
            normalized.items.add(0, next)
            normalized = foldPeriodic(normalized)
        }

        return normalized
    }

    /**
     * True only when both constraints share the same right side and a GREATER form is followed by
     * a LESS form that mergeOperators can drop together: GREATER_THAN with LESS_EQUAL, or
     * GREATER_EQUAL with either LESS form. Order matters: LESS_EQUAL followed by GREATER_THAN
     * gives false, and GREATER_THAN followed by LESS_THAN also gives false.
     */
    fun isRedundantPair(current: Constraint, next: Constraint): Boolean {
        if (!current.right.canApply(next.right, CompareMode.EQUAL)) {
            return false
        }
        if (current.relation == Operator.GREATER_THAN) {
            return next.relation == Operator.LESS_EQUAL
        }
        if (current.relation == Operator.GREATER_EQUAL) {
            return next.relation == Operator.LESS_THAN || next.relation == Operator.LESS_EQUAL
        }
        return false
    }

    /**
     * Checks only the relations, a LESS form first and a GREATER form second; the right sides are
     * not compared, so any two such constraints in that order qualify.
     */
    fun isLowerUpperPair(current: Constraint, next: Constraint): Boolean {
        return (current.relation == Operator.LESS_THAN || current.relation == Operator.LESS_EQUAL) &&
            (next.relation == Operator.GREATER_THAN || next.relation == Operator.GREATER_EQUAL)
    }

    /**
     * The non-short-circuit and validates every range, so each gets its limit and threshold cached
     * even after one fails; an empty list gives true.
     */
    fun allValid(block: NodeLinks): Boolean {
        var valid = true
        for (range in block.items) {
            valid = valid and isValid(range)
        }
        return valid
    }

    /**
     * Brings right onto left's start/end/extra triple. Both lists are first tightened in place
     * when tightenBounds yields a result. Then, for each range right held on entry, a copy with
     * both bounds multiplied by right.extra + right.end is appended, so right doubles in length;
     * count is read first so the appended copies are not processed again. Finally start and right
     * both take copies of left's triple, which must be set.
     */
    fun mergeInto(start: NodeLinks, left: NodeLinks, right: NodeLinks) {
        val leftTightened = tightenBounds(left)
        val rightTightened = tightenBounds(right)
        if (leftTightened != null) {
            left.copyFrom(leftTightened)
        }
        if (rightTightened != null) {
            right.copyFrom(rightTightened)
        }
        start.start = left.start!!.copyNode()
        start.end = left.end!!.copyNode()
        start.extra = left.extra!!.copyNode()
        val count = right.items.size
        val multiplier = evaluator.add(right.extra!!, right.end!!)
        for (index in 0 until count) {
            val node = (right.items[index] as Valve)
            right.items.add(
                Valve(
                    node.firstClosed,
                    evaluator.multiply(node.first!!, multiplier),
                    evaluator.multiply(node.second!!, multiplier),
                    node.secondClosed
                )
            )
        }
        right.start = left.start!!.copyNode()
        right.end = left.end!!.copyNode()
        right.extra = left.extra!!.copyNode()
    }

    /**
     * Decides which start/end/extra triple a combination of left and right should carry and writes
     * it into start, returning false when the two triples can't be reconciled. With two periodic
     * lists, a side that is a single full-period range defers to the other's triple, equal triples
     * are copied, and when one side's start and extra are the other's raised to
     * ExpressionHelper.tenNode with equal end, mergeInto extends the other list to match. With
     * right null, only left's triple is copied.
     */
    fun unionInto(start: NodeLinks, left: NodeLinks, right: NodeLinks? = null): Boolean {
        if (right != null) {
            if (left.hasStart() && right.hasStart()) {
                if (isEmptyInterval(left, true)) {
                    start.start = right.start!!.copyNode()
                    start.end = right.end!!.copyNode()
                    start.extra = right.extra!!.copyNode()
                    return true
                }
                if (isEmptyInterval(right, true)) {
                    start.start = left.start!!.copyNode()
                    start.end = left.end!!.copyNode()
                    start.extra = left.extra!!.copyNode()
                    return true
                }
                if (left.start!!.canApply(right.start!!, CompareMode.EQUAL) &&
                    left.end!!.canApply(right.end!!, CompareMode.EQUAL) &&
                    left.extra!!.canApply(right.extra!!, CompareMode.EQUAL)
                ) {
                    start.start = left.start!!.copyNode()
                    start.end = left.end!!.copyNode()
                    start.extra = left.extra!!.copyNode()
                    return true
                }
                // Here right.start equals left.start raised to tenNode, so right's triple is kept
                // and left is extended with scaled copies through mergeInto.
                if (evaluator.power(left.start!!, ExpressionHelper.tenNode).canApply(right.start!!, CompareMode.EQUAL) &&
                    left.end!!.canApply(right.end!!, CompareMode.EQUAL) &&
                    evaluator.power(left.extra!!, ExpressionHelper.tenNode).canApply(right.extra!!, CompareMode.EQUAL)
                ) {
                    mergeInto(start, right, left)
                    return true
                }
                if (evaluator.power(right.start!!, ExpressionHelper.tenNode).canApply(left.start!!, CompareMode.EQUAL) &&
                    right.end!!.canApply(left.end!!, CompareMode.EQUAL) &&
                    evaluator.power(right.extra!!, ExpressionHelper.tenNode).canApply(left.extra!!, CompareMode.EQUAL)
                ) {
                    mergeInto(start, left, right)
                    return true
                }
                return false
            }
            // Only one side is periodic: allowed only when the other side is the single (-inf,
            // +inf) range, which isEmptyInterval with matchBounds false detects for a non-periodic
            // list.
            if (left.hasStart()) {
                if (!isEmptyInterval(right, false)) {
                    return false
                }
                // fall through
            } else if (right.hasStart()) {
                if (!isEmptyInterval(left, false)) {
                    return false
                }
            }
        }
        // Whichever side has a triple supplies it; with none, start's triple is set to null so
        // start ends up non-periodic.
        val source = if (right != null && right.hasStart()) right else left
        if (source.hasStart()) {
            start.start = source.start!!.copyNode()
            start.end = source.end!!.copyNode()
            start.extra = source.extra!!.copyNode()
        } else {
            start.start = null
            start.end = null
            start.extra = null
        }
        return true
    }

    /**
     * Clips start to the single closed range [target, extra] under the triple (offset, target,
     * extra) by intersecting with a one-item list built for it. restrictToPeriod passes its
     * arguments in order, so its period, start and end become offset, target and extra.
     */
    fun makeRange(start: NodeLinks, offset: GameNode, target: GameNode, extra: GameNode): NodeLinks? {
        return intersect(start, DefaultListFactory().createWith(Valve(true, target, extra, true)).apply {
            this.start = offset
            this.end = target
            this.extra = extra
        })
    }

    /**
     * Works on a deep copy, so block is left as it was. Neighbouring ranges that canFollow reports
     * as overlapping or touching are replaced by one range from the left's lower bound to the
     * right's upper bound; index is not advanced after a merge, so the new range is tested against
     * its next neighbour too. Example: [0,1], [1,2], (5,6) becomes [0,2], (5,6). Returns null as
     * soon as any pair fails validation.
     */
    fun mergeAdjacent(block: NodeLinks): NodeLinks? {
        var current = block.deepCopy()
        var index = 0
        var total = current.items.size
        while (index < total - 1) {
            val left = current.items[index] as Valve
            val right = current.items[index + 1] as Valve
            val mergeable = canFollow(left, right)
            if (mergeable == null) {
                return null
            }
            if (mergeable) {
                current.items.removeAt(index)
                current.items.removeAt(index)
                current.items.add(index, Valve(left.firstClosed, left.first, right.second, right.secondClosed))
                total--
            } else {
                index++
            }
        }
        // Periodic results are then tightened; a single range spanning end to extra collapses to
        // fullRange(), otherwise foldPeriodic tries to shorten the list.
        if (current.start != null) {
            val tightened = tightenBounds(current)
            if (tightened != null) {
                current = tightened
            }
            current = if (isPointRange(current)) fullRange() else foldPeriodic(current)
        }
        return current
    }

    /**
     * Rewrites a periodic list's ranges relative to end, returning a new list or null when no
     * rewrite applies: no triple, an invalid range, a non-numeric end, a closed-at-extra list
     * whose first range starts below zero, or a first range at or above zero with a last range
     * ending below zero. tighten() falls back to the input on null.
     */
    fun tightenBounds(block: NodeLinks): NodeLinks? {
        if (!block.hasStart()) {
            return null
        }
        val top = block.items.size - 1
        // The list must hold at least one range; checkPlain enforces it.
        Preconditions.checkPlain(top >= 0)
        if (!allValid(block)) {
            return null
        }
        // The last range reaches extra with a closed end: that closed endpoint becomes a closed
        // point at zeroNodeAlt at the front, merged into the first range if it already starts at
        // zero. The last range is then dropped if it was only that point, or reopened at extra
        // otherwise.
        if ((block.items[top] as Valve).second!!.canApply(block.extra!!, CompareMode.EQUAL) && (block.items[top] as Valve).secondClosed) {
            val copy = block.deepCopy()
            val last = copy.items[top] as Valve
            val head = copy.items[0] as Valve
            if (head.limit!! < BigDecimal.ZERO) {
                return null
            }
            if (head.limit == BigDecimal.ZERO) {
                head.firstClosed = true
            } else {
                copy.items.add(0, Valve(true, ExpressionHelper.zeroNodeAlt, ExpressionHelper.zeroNodeAlt, true))
            }
            if (last.first!!.canApply(copy.extra!!, CompareMode.EQUAL)) {
                copy.items.removeAt(copy.items.size - 1)
            } else {
                copy.items[copy.items.size - 1].secondClosed = false
            }
            return copy
        }
        if (block.items[0].limit!! >= BigDecimal.ZERO && block.items[top].threshold!! < BigDecimal.ZERO) {
            return null
        }
        // end must simplify to a number; it becomes limitValue, the cut point the ranges are
        // compared with.
        val scaleNode = evaluator.simplify(block.end!!)
        if (!ExpressionHelper.isNumberNode(scaleNode)) {
            return null
        }

        val limitValue = ExpressionHelper.numericValue(scaleNode)
        val copy = block.deepCopy()
        val total = copy.items.size
        // ceiled is start evaluated at upperLimitNode, the factor used to move a range past the
        // cut.
        val ceiled = ExpressionHelper.firstOfList(evaluator.substitute(copy.start!!, "", ExpressionHelper.upperLimitNode()))!!
        var index = 0
        // Visiting stops at the first range starting at or above limitValue; total is the original
        // size, so ranges moved to the back can be reached again.
        while (index < total) {
            val node = copy.items[index] as Valve
            if (node.limit!! >= limitValue) {
                break
            }
            // Wholly below the cut means ending below limitValue, or exactly at it with an open
            // end.
            if (node.threshold!! < limitValue || (node.threshold == limitValue && !node.secondClosed)) {
                // shifted by one period and moved to the end; the next range now sits at this index
                node.first = evaluator.multiply(node.first!!, ceiled)
                node.second = evaluator.multiply(node.second!!, ceiled)
                isValid(node)
                copy.items.removeAt(index)
                copy.items.add(node)
            } else {
                // A range that crosses the cut is split: its lower part, scaled by ceiled, is
                // appended running open to extra, and the range itself now starts closed at end.
                val clipped = Valve(node.firstClosed, evaluator.multiply(node.first!!.copyNode(), ceiled), copy.extra!!.copyNode(), false)
                copy.items.add(clipped)
                node.first = copy.end!!.copyNode()
                node.firstClosed = true
                isValid(node)
                index++
            }
        }
        return copy
    }

    /**
     * Combines two range lists into one sorted, merged list. Invalid input gives null, an empty
     * side returns the other list object itself, and a side that is a single full-period or (-inf,
     * +inf) range makes the answer fullRange(). Otherwise unionInto picks the shared triple, then
     * a sweep keeps one growing range current, absorbing from left first and then from right every
     * next range that overlaps or touches it, and emits current when neither can be absorbed.
     */
    fun union(left: NodeLinks, right: NodeLinks): NodeLinks? {
        if (!allValid(left) || !allValid(right)) {
            return null
        }
        var leftCount = left.items.size
        if (leftCount == 0) {
            return right
        }
        var rightCount = right.items.size
        if (rightCount == 0) {
            return left
        }
        if (isEmptyInterval(left, true) || isEmptyInterval(right, true)) {
            return fullRange()
        }
        val start = NodeLinks()
        if (!unionInto(start, left, right)) {
            return null
        }
        // unionInto may extend or tighten both lists to a common period
        leftCount = left.items.size
        rightCount = right.items.size

        // The sweep starts from a copy of whichever head starts lower; that head is not skipped,
        // since it overlaps itself and is absorbed on the first pass.
        val reference = if (isLowerOrEqual(left.items[0] as Valve, right.items[0] as Valve)) left.items else right.items
        var current = reference[0].copyNode(false) as Valve
        var leftIndex = 0
        var rightIndex = 0
        while (leftIndex < leftCount || rightIndex < rightCount) {
            val leftRange = left.items.getOrNull(leftIndex) as? Valve
            if (leftRange != null) {
                val mergeable = canFollow(current, leftRange) ?: return null
                if (mergeable) {
                    leftIndex++
                    current = unionBound(current, leftRange)
                    continue
                }
            }

            val rightRange = right.items.getOrNull(rightIndex) as? Valve
            if (rightRange != null) {
                val mergeable = canFollow(current, rightRange) ?: return null
                if (mergeable) {
                    rightIndex++
                    current = unionBound(current, rightRange)
                    continue
                }
            }

            start.items.add(current)
            // When nothing can be absorbed, the next range comes from left if right is used up or
            // left's next starts no later than right's, otherwise from right. Example: left [0,2],
            // [5,6] and right [1,3] give [0,3] and then [5,6].
            current = if (rightIndex == rightCount || (leftIndex < leftCount && isLowerOrEqual(left.items[leftIndex] as Valve, right.items[rightIndex] as Valve))) {
                left.items[leftIndex++].copyNode(false) as Valve
            } else {
                right.items[rightIndex++].copyNode(false) as Valve
            }
        }
        start.items.add(current)
        // mergeAdjacent then joins anything the sweep left touching and handles periodic folding.
        return mergeAdjacent(start) ?: return null
    }

    /**
     * True when the ranges overlap or touch, testing left's upper value against right's lower and
     * left's lower value against right's upper. Equal values count only if at least one of the two
     * meeting endpoints is closed, and a missing value is treated as reaching past the other side.
     * Example: [0,1) and (1,2] meet at 1 with both ends open, so false; [0,1) and [1,2] give true.
     * Null means a range failed isValid.
     */
    fun canFollow(left: Valve, right: Valve): Boolean? {
        if (!isValid(left)) {
            return null
        }
        if (!isValid(right)) {
            return null
        }
        // The == on limit and threshold is BigDecimal.equals, which also compares scale, so 1.0
        // and 1.00 are not equal here, while < and > use compareTo.
        val merged = (left.threshold == null || right.limit == null || left.threshold!! > right.limit!! ||
            left.threshold == right.limit && (left.secondClosed or right.firstClosed)) &&
            (left.limit == null || right.threshold == null || left.limit!! < right.threshold!! ||
                left.limit == right.threshold && (left.firstClosed or right.secondClosed))
        return merged
    }

    /**
     * Orders by lower bound: a missing lower value sorts first, then the smaller limit; on equal
     * limits a closed start sorts before an open one, and two starts with the same closedness
     * count as lower-or-equal.
     */
    fun isLowerOrEqual(left: Valve, right: Valve): Boolean {
        return if (left.limit == null) {
            true
        } else if (right.limit == null) {
            false
        } else if (left.limit!! < right.limit!!) {
            true
        } else if (left.limit!! > right.limit!!) {
            false
        } else {
            left.firstClosed || !right.firstClosed
        }
    }

    /**
     * Builds the hull of two ranges: the lower bound of whichever starts lower and the upper bound
     * of whichever ends higher, with missing values treated as unbounded and winning. On a tie the
     * endpoint is closed if either input's is. The cached limit and threshold are carried over
     * with the chosen bounds.
     */
    fun unionBound(left: Valve, right: Valve): Valve {
        val bound = Valve()
        if (left.limit == null || (right.limit != null && left.limit!! < right.limit!!)) {
            bound.first = left.first!!.copyNode(false)
            bound.limit = left.limit
            bound.firstClosed = left.firstClosed
        } else if (right.limit == null || right.limit!! < left.limit!!) {
            bound.first = right.first!!.copyNode(false)
            bound.limit = right.limit
            bound.firstClosed = right.firstClosed
        } else {
            bound.first = left.first!!.copyNode(false)
            bound.limit = left.limit
            bound.firstClosed = left.firstClosed || right.firstClosed
        }
        if (left.threshold == null || (right.threshold != null && left.threshold!! > right.threshold!!)) {
            bound.second = left.second!!.copyNode(false)
            bound.threshold = left.threshold
            bound.secondClosed = left.secondClosed
        } else if (right.threshold == null || right.threshold!! > left.threshold!!) {
            bound.second = right.second!!.copyNode(false)
            bound.threshold = right.threshold
            bound.secondClosed = right.secondClosed
        } else {
            bound.second = left.second!!.copyNode(false)
            bound.threshold = left.threshold
            bound.secondClosed = left.secondClosed || right.secondClosed
        }
        return bound
    }

    /**
     * A list without a triple holding one (-inf, +inf) range, built anew on each call.
     */
    fun fullRange(): NodeLinks = DefaultListFactory().createWith(newUnbounded())

    // the forms the inequality solver (ConstraintFactory) calls
    fun solveConstraint(nodes: List<GameNode>): NodeLinks? = parseRange(nodes)

    /**
     * Returns the input block itself when tightenBounds has nothing to produce.
     */
    fun tighten(block: NodeLinks): NodeLinks = tightenBounds(block) ?: block

    fun isValid(block: NodeLinks): Boolean = allValid(block)

    fun containsValue(range: Valve, point: BigDecimal, closed: Boolean): Boolean? = contains(range, point, closed)

    fun restrictToPeriod(block: NodeLinks, period: GameNode, start: GameNode, end: GameNode): NodeLinks? = makeRange(block, period, start, end)

    /**
     * Edits the given list in place, so it must be a MutableList at runtime.
     */
    fun orderComparisons(nodes: List<GameNode>) = mergeOperators(nodes as MutableList<GameNode>)

    /**
     * Builds the one-range list for a periodic form: start is the resolved expression, end and
     * extra are start with the variable replaced by zeroNodeAlt and upperLimitNode, and the single
     * closed range runs from end to extra. Returns null for input that is not well formed or does
     * not resolve; evalRequired can throw CalcException instead.
     */
    fun fromExpressions(nodes: MutableList<GameNode>): NodeLinks? {
        if (!Evaluator.isWellFormed(nodes)) {
            return null
        }
        val start = ExpressionSolver.resolveList(evaluator, nodes) ?: return null
        val end = evalRequired(evaluator, start, ExpressionHelper.zeroNodeAlt)
        val limit = evalRequired(evaluator, start, ExpressionHelper.upperLimitNode())
        return NodeLinks().apply {
            this.items.add(Valve(true, end, limit, true))
            this.start = start
            this.end = end
            this.extra = limit
        }
    }

    /**
     * Substitution must yield exactly one node; none, several or a null result throws
     * CalcException with NOT_SINGLE_RESULT rather than returning null.
     */
    fun evalRequired(evaluator: Evaluator, source: GameNode, replacement: GameNode): GameNode {
        val results = evaluator.substitute(source, "", replacement)
        if (results == null || results.size != 1) {
            throw CalcException(ErrorCode2.NOT_SINGLE_RESULT)
        }
        return results[0]
    }

    /**
     * Replaces every element of nodes in place: chained comparisons (nested type 2) are rebuilt as
     * their left child, operator, and a nested node pairing collapseSingleChild(item) with the
     * last operator and the right child; other nodes are replaced by evaluator.cloneNode results.
     * The loop only sets elements and never adds or removes, so the list's size stays the same.
     */
    fun rewriteAll(nodes: MutableList<GameNode>) {
        var index = 0
        for (item in nodes) {
            nodes[index++] = if (ExpressionHelper.hasNestedType(item, 2)) {
                ExpressionHelper.buildOperatorNode(
                    evaluator.cloneNode(ExpressionHelper.leftChildOf(item)),
                    ExpressionHelper.operatorOf(item),
                    ExpressionHelper.buildOperatorNode(
                        ExpressionHelper.collapseSingleChild(item),
                        ExpressionHelper.lastOperator(item),
                        evaluator.cloneNode(ExpressionHelper.rightChildOf(item))
                    )
                )
            } else {
                evaluator.cloneNode(item)
            }
        }
    }

    /**
     * Unions the ranges of links scaled by multiplyBy for each integer from slice to origin - 1.
     * Example: slice 1, origin 3 unions the copies for 1 and 2. The accumulator starts empty, so
     * the first union just returns the first scaled list, and slice >= origin returns an empty
     * list. Any failing step returns null.
     */
    fun sliceRange(links: NodeLinks, slice: Int, origin: Int): NodeLinks? {
        Preconditions.checkPlain(links.hasStart())
        var merged = NodeLinks()
        for (index in slice until origin) {
            val scaled = multiplyBy(links, index) ?: return null
            merged = union(merged, scaled) ?: return null
        }
        return merged
    }

    /**
     * Raises start and extra to ExpressionHelper.tenNode, leaves end as it was, and appends for
     * each range held on entry a copy whose bounds are multiplied by the old extra; count is read
     * first so the appended copies aren't processed. start and extra must be set.
     */
    fun shiftBounds(block: NodeLinks) {
        val previous = block.start!!
        val next = block.extra!!
        block.start = evaluator.power(previous, ExpressionHelper.tenNode)
        block.extra = evaluator.power(next, ExpressionHelper.tenNode)
        val count = block.items.size
        for (index in 0 until count) {
            val range = block.items[index] as Valve
            block.items.add(
                Valve(
                    range.firstClosed,
                    evaluator.multiply(range.first!!, next),
                    evaluator.multiply(range.second!!, next),
                    range.secondClosed
                )
            )
        }
    }

    /**
     * True for a periodic list holding one range that starts closed at end and ends at extra; the
     * closedness of the upper end is not checked.
     */
    fun isPointRange(block: NodeLinks): Boolean {
        if (!block.hasStart()) {
            return false
        }
        if (block.items.size != 1) {
            return false
        }
        val range = block.items[0] as Valve
        return range.firstClosed &&
            block.end!!.canApply(range.first!!, CompareMode.EQUAL) &&
            block.extra!!.canApply(range.second!!, CompareMode.EQUAL)
    }

    /**
     * Holds only for a one-range list: for a periodic list it is isPointRange, and only when
     * matchBounds is true; for a non-periodic list it means the range is (-inf, +inf).
     */
    fun isEmptyInterval(block: NodeLinks, matchBounds: Boolean): Boolean {
        if (block.items.size != 1) {
            return false
        }
        return if (block.hasStart()) {
            matchBounds && isPointRange(block)
        } else {
            isUnbounded(block.items[0] as Valve)
        }
    }

    fun isUnbounded(range: Valve): Boolean {
        return ExpressionHelper.isNegInfinity(range.first!!) && ExpressionHelper.isPosInfinity(range.second!!)
    }

    /**
     * Fresh infinity nodes come from the evaluator on each call, and both ends are open.
     */
    fun newUnbounded(): Valve = Valve().also {
        it.firstClosed = false
        it.first = evaluator.negativeInfinity()
        it.second = evaluator.positiveInfinity()
        it.secondClosed = false
    }

    /**
     * Turns each range into comparison nodes on the variable name. Equal bounds give one EQUAL
     * node; otherwise the lower bound yields LESS_EQUAL or LESS_THAN by firstClosed and the upper
     * bound GREATER_EQUAL or GREATER_THAN by secondClosed, skipping infinite ends. Example: (-inf,
     * 3] gives a single name GREATER_EQUAL 3 node. A lone (-inf, +inf) range gives [trueNode], and
     * an empty list gives an empty result.
     */
    fun toComparisons(block: NodeLinks, name: String): MutableList<GameNode> {
        val results = mutableListOf<GameNode>()
        if (block.items.size == 1 && isUnbounded(block.items[0] as Valve)) {
            results.add(ExpressionHelper.trueNode)
            return results
        }

        for (range in block.items) {
            var first: GameNode = range.first!!
            var second: GameNode = range.second!!
            // Periodic bounds are multiplied by start into local values only; the block's ranges
            // are not modified.
            if (block.hasStart()) {
                first = evaluator.multiply(first, block.start!!)
                second = evaluator.multiply(second, block.start!!)
            }
            if (first.canApply(second, CompareMode.EQUAL)) {
                results.add(
                    ExpressionHelper.buildOperatorNode(
                        ExpressionHelper.variableOf(name),
                        Operator.EQUAL,
                        first
                    )
                )
                continue
            }
            if (!ExpressionHelper.isNegInfinity(first)) {
                results.add(
                    ExpressionHelper.buildOperatorNode(
                        ExpressionHelper.variableOf(name),
                        if (range.firstClosed) Operator.LESS_EQUAL else Operator.LESS_THAN,
                        first
                    )
                )
            }
            if (!ExpressionHelper.isPosInfinity(second)) {
                results.add(
                    ExpressionHelper.buildOperatorNode(
                        ExpressionHelper.variableOf(name),
                        if (range.secondClosed) Operator.GREATER_EQUAL else Operator.GREATER_THAN,
                        second
                    )
                )
            }
        }
        return results
    }

    /**
     * Builds one node: an EMPTY operator for no ranges, the range itself for one range with no
     * name, or a FormulaChain of ranges joined by OR, led by name ASSIGN when a name is given. For
     * a periodic list the scaled bounds are written back into the block's own ranges, so the call
     * changes the block.
     */
    fun toExpression(block: NodeLinks, assignTo: String?): GameNode {
        var result: GameNode
        val count = block.items.size
        if (count == 0) {
            // With a name and no ranges, the chain becomes name ASSIGN EMPTY.
            result = ExpressionHelper.emptyOperator(Operator.EMPTY)
            if (assignTo == null) {
                return result
            }
        } else {
            result = block.items[0]
            if (block.hasStart()) {
                val first = result as Valve
                first.first = evaluator.multiply(first.first!!, block.start!!)
                first.second = evaluator.multiply(first.second!!, block.start!!)
            }
        }

        if (count == 1 && assignTo == null) {
            return result
        }

        val chain = FormulaChain()
        chain.addOperand(result)
        if (assignTo != null) {
            chain.insertOperand(0, ExpressionHelper.variableOf(assignTo))
            chain.insertOperator(0, Operator.ASSIGN)
        }
        for (index in 1 until count) {
            chain.addOperator(Operator.OR)
            val next = block.items[index] as Valve
            if (block.hasStart()) {
                next.first = evaluator.multiply(next.first!!, block.start!!)
                next.second = evaluator.multiply(next.second!!, block.start!!)
            }
            chain.addOperand(next)
        }
        return chain
    }

    /**
     * Parses comparison nodes into a sorted range list, and null input gives an empty list. A
     * well-formed periodic form first fills start, end and extra and rewrites the copy; that end
     * and extra then replace the infinities of one-sided bounds in boundOf. Null is returned for
     * any original node that is neither nested nor zero-valued, any rewritten node that is
     * invalid, or a failed insertSorted.
     */
    fun parseRange(nodes: List<GameNode>?): NodeLinks? {
        val links = NodeLinks()
        if (nodes == null) {
            return links
        }
        val copy = nodes.toMutableList()
        if (Evaluator.isWellFormed(copy)) {
            links.start = ExpressionSolver.resolveList(evaluator, copy) ?: return null
            links.end = ExpressionSolver.resolveSingle(evaluator, links.start!!, ExpressionHelper.zeroNodeAlt)
            links.extra = ExpressionSolver.resolveSingle(evaluator, links.start!!, ExpressionHelper.upperLimitNode())
            rewriteAll(copy)
        }

        // This check reads the original nodes, not the rewritten copy.
        for (item in nodes) {
            if (!ExpressionHelper.hasNestedType(item) && !ExpressionHelper.isZeroValued(item)) {
                return null
            }
        }
        mergeOperators(copy)

        for (item in copy) {
            if (ExpressionHelper.isInvalidNode(item)) {
                return null
            }
            val bound = boundOf(item, links.end, links.extra)
            // A null or exactly-zero node yields an EMPTY marker; parsing stops there and returns
            // the ranges collected so far.
            if (ExpressionHelper.hasOperatorType(bound, Operator.EMPTY)) {
                return links
            }
            if (!insertSorted(links, bound as Valve)) {
                return null
            }
        }

        return links
    }

    /**
     * Null when parsing fails; otherwise the ranges are assigned to name through toExpression.
     */
    fun solveToExpression(nodes: List<GameNode>, name: String): GameNode? {
        val links = parseRange(nodes) ?: return null
        return toExpression(links, name)
    }

    /**
     * Scales each range by start evaluated at value. Example: value 3 substitutes the number 3
     * into start and multiplies both bounds by the result. The returned list has no triple of its
     * own, and null comes back when substitution yields nothing.
     */
    fun multiplyBy(block: NodeLinks, value: Int): NodeLinks? {
        val factorNode = ExpressionHelper.numberFromDecimal(BigDecimal.valueOf(value.toLong()))
        val factor = ExpressionHelper.firstOfList(evaluator.substitute(block.start!!, "", factorNode)) ?: return null
        val result = NodeLinks()
        for (range in block.items) {
            result.items.add(
                Valve(
                    range.firstClosed,
                    evaluator.multiply(range.first!!, factor),
                    evaluator.multiply(range.second!!, factor),
                    range.secondClosed
                )
            )
        }
        return result
    }

    /**
     * Intersects two range lists pairwise. When only one side is periodic and covers the whole
     * period, that side is swapped for fullRange() so both are non-periodic, unless the other side
     * is itself (-inf, +inf). unionInto then settles the triple, giving null on failure. Each
     * overlapping pair contributes the larger lower bound and smaller upper bound, with an
     * endpoint closed on a tie only if both are; results come out in left-major order.
     */
    fun intersect(left: NodeLinks, right: NodeLinks): NodeLinks? {
        val normalizedRight = if (!left.hasStart() && right.hasStart() && isPointRange(right) && !isEmptyInterval(left, false)) fullRange() else right
        val normalizedLeft = if (!right.hasStart() && left.hasStart() && isPointRange(left) && !isEmptyInterval(right, false)) fullRange() else left
        val next = NodeLinks()
        if (!unionInto(next, normalizedLeft, normalizedRight)) {
            return null
        }
        if (!allValid(normalizedLeft) || !allValid(normalizedRight)) {
            return null
        }

        for (leftRange in normalizedLeft.items) {
            for (rightRange in normalizedRight.items) {
                // Pairs that only touch are kept when both touching ends are closed. Example:
                // [0,2] and [2,5] meet at 2 and give [2,2]; [0,2) and [2,5] give nothing.
                if ((leftRange.limit == null || rightRange.threshold == null || leftRange.limit!! <= rightRange.threshold!!) &&
                    (leftRange.threshold == null || rightRange.limit == null || leftRange.threshold!! >= rightRange.limit!!) &&
                    (leftRange.limit == null || rightRange.threshold == null || leftRange.limit != rightRange.threshold ||
                        leftRange.firstClosed && rightRange.secondClosed) &&
                    (leftRange.threshold == null || rightRange.limit == null || leftRange.threshold != rightRange.limit ||
                        leftRange.secondClosed && rightRange.firstClosed)
                ) {
                    // Bound nodes are assigned straight from the inputs without copyNode.
                    val bound = Valve()
                    if (leftRange.limit == null) {
                        bound.first = rightRange.first!!
                        bound.firstClosed = rightRange.firstClosed
                    } else if (rightRange.limit == null) {
                        bound.first = leftRange.first!!
                        bound.firstClosed = leftRange.firstClosed
                    } else if (leftRange.limit!! < rightRange.limit!!) {
                        bound.first = rightRange.first!!
                        bound.firstClosed = rightRange.firstClosed
                    } else if (leftRange.limit!! > rightRange.limit!!) {
                        bound.first = leftRange.first!!
                        bound.firstClosed = leftRange.firstClosed
                    } else {
                        bound.first = leftRange.first!!
                        bound.firstClosed = leftRange.firstClosed and rightRange.firstClosed
                    }

                    if (leftRange.threshold == null) {
                        bound.second = rightRange.second!!
                        bound.secondClosed = rightRange.secondClosed
                    } else if (rightRange.threshold == null) {
                        bound.second = leftRange.second!!
                        bound.secondClosed = leftRange.secondClosed
                    } else if (leftRange.threshold!! < rightRange.threshold!!) {
                        bound.second = leftRange.second!!
                        bound.secondClosed = leftRange.secondClosed
                    } else if (leftRange.threshold!! > rightRange.threshold!!) {
                        bound.second = rightRange.second!!
                        bound.secondClosed = rightRange.secondClosed
                    } else {
                        bound.second = leftRange.second!!
                        bound.secondClosed = leftRange.secondClosed and rightRange.secondClosed
                    }

                    next.items.add(bound)
                }
            }
        }

        // An empty result that still carries a triple is cleared.
        if (next.items.size == 0 && next.hasStart()) {
            next.clear()
        }

        return next
    }

    /**
     * With closed true, a point equal to an endpoint gets that endpoint's closedness; otherwise
     * the point must lie strictly between the ends, with missing values counting as unbounded.
     * Example: [1,3) with point 3 and closed true returns false, and point 2 returns true; with
     * closed false, point 1 returns false. Null if the range fails isValid.
     */
    fun contains(range: Valve, point: BigDecimal, closed: Boolean): Boolean? {
        if (!isValid(range)) {
            return null
        }
        if (closed) {
            if (range.limit == point) {
                return range.firstClosed
            }
            if (range.threshold == point) {
                return range.secondClosed
            }
        }
        if (range.limit != null && range.limit!! >= point) {
            return false
        }
        return range.threshold == null || range.threshold!! > point
    }

    /**
     * Returns the gaps between sorted ranges: a leading gap from end (or -inf) to the first range,
     * one gap per neighbouring pair, and a trailing gap to extra (or +inf), each with endpoint
     * closedness flipped. Example: non-periodic [1,2] gives (-inf,1) and (2,+inf). An empty list
     * gives one (-inf, +inf) range. The input triple is copied through unionInto.
     */
    fun complement(block: NodeLinks): NodeLinks? {
        val count = block.items.size
        val complement = NodeLinks()
        if (count == 0) {
            complement.items.add(newUnbounded())
            return complement
        }

        if (!unionInto(complement, block)) {
            return null
        }

        val left = if (block.hasStart()) block.end!!.copyNode() else evaluator.negativeInfinity()
        if (!(block.items[0] as Valve).first!!.canApply(left, CompareMode.EQUAL)) {
            val lead = Valve()
            // The leading gap is closed at end for periodic lists and open at -inf otherwise.
            lead.firstClosed = block.hasStart()
            lead.first = left
            lead.second = (block.items[0] as Valve).first!!.copyNode(false)
            lead.secondClosed = !(block.items[0] as Valve).firstClosed
            complement.items.add(lead)
        }

        for (index in 0 until count - 1) {
            val current = block.items[index] as Valve
            val next = block.items[index + 1] as Valve
            val gap = Valve()
            gap.firstClosed = !current.secondClosed
            gap.first = current.second!!.copyNode(false)
            gap.second = next.first!!.copyNode(false)
            gap.secondClosed = !next.firstClosed
            complement.items.add(gap)
        }

        val tail = if (block.hasStart()) block.extra!!.copyNode() else evaluator.positiveInfinity()
        if (!(block.items[count - 1] as Valve).second!!.canApply(tail, CompareMode.EQUAL)) {
            val finalRange = Valve()
            finalRange.first = (block.items[count - 1] as Valve).second!!.copyNode(false)
            finalRange.firstClosed = !(block.items[count - 1] as Valve).secondClosed
            finalRange.second = tail
            // The trailing gap includes extra unless the first range already starts closed at end.
            finalRange.secondClosed = if (block.hasStart()) {
                !((block.items[0] as Valve).first!!.canApply(block.end!!, CompareMode.EQUAL) &&
                    (block.items[0] as Valve).firstClosed)
            } else {
                false
            }
            complement.items.add(finalRange)
        }

        return complement
    }

    /**
     * Halves a list whose second half repeats the first. For an even count n with half = n/2,
     * range i must equal range i+half shifted by ceiling, with the same closedness; four ranges
     * compare 0 with 2 and 1 with 3. On a full match a copy gets start = scale and extra = ceiling
     * and keeps only the first half; otherwise, or for an odd count, block itself is returned.
     */
    fun foldPeriodic(block: NodeLinks): NodeLinks {
        if (block.items.size % 2 != 0) {
            return block
        }

        // scale is start rescaled by ExpressionHelper.tenNode through evaluator.scale, and ceiling
        // is scale evaluated at upperLimitNode; both are computed before any comparison.
        val scale = evaluator.scale(block.start!!, ExpressionHelper.tenNode)!!
        val ceiling = ExpressionSolver.resolveSingle(evaluator, scale, ExpressionHelper.upperLimitNode())
        val half = block.items.size / 2
        var index = 0
        while (index < half) {
            val left = block.items[index] as Valve
            val right = block.items[index + half] as Valve
            val shiftedLeft = evaluator.add(right.first!!, ceiling)
            val shiftedRight = evaluator.add(right.second!!, ceiling)
            if (left.firstClosed != right.firstClosed ||
                !left.first!!.canApply(shiftedLeft, CompareMode.EQUAL) ||
                !left.second!!.canApply(shiftedRight, CompareMode.EQUAL) ||
                left.secondClosed != right.secondClosed
            ) {
                break
            }
            index++
        }

        if (index != half) {
            return block
        }

        val folded = block.deepCopy()
        folded.start = scale
        folded.extra = ceiling
        repeat(half) {
            // Removing at index half repeatedly drops the second half one range at a time.
            folded.items.removeAt(half)
        }
        return folded
    }

    fun newRange(): NodeLinks = NodeLinks()

    /**
     * Turns one comparison node into a Valve. A null or exactly-zero node gives an EMPTY group
     * marker, a one-valued node the full (-inf, +inf) range, and a chained node a range from its
     * left child to its right child, each end closed when its operator is GREATER_EQUAL. Grouped
     * operands are unwrapped first.
     */
    fun boundOf(node: GameNode?, exclude: GameNode?, inner: GameNode?): GameNode {
        if (node == null || ExpressionHelper.isExactZero(node)) {
            return GroupNode2().also { it.setModeQuiet(Operator.EMPTY) }
        }

        val bound = Valve()
        if (ExpressionHelper.isOneValued(node)) {
            bound.first = evaluator.negativeInfinity()
            bound.second = evaluator.positiveInfinity()
            bound.firstClosed = false
            bound.secondClosed = false
            return bound
        }

        if (ExpressionHelper.hasNestedType(node, 2)) {
            val left = ExpressionHelper.leftChildOf(node).let { if (ExpressionHelper.isWrappedGroup(it)) ExpressionHelper.unwrapGroup(it) else it }
            val op = ExpressionHelper.operatorOf(node)
            val right = ExpressionHelper.rightChildOf(node).let { if (ExpressionHelper.isWrappedGroup(it)) ExpressionHelper.unwrapGroup(it) else it }
            val nestedOp = ExpressionHelper.lastOperator(node)
            bound.first = left.copyNode(false)
            bound.firstClosed = op == Operator.GREATER_EQUAL
            bound.second = right.copyNode(false)
            bound.secondClosed = nestedOp == Operator.GREATER_EQUAL
            return bound
        }

        val op = ExpressionHelper.firstOperator(node)
        val value = ExpressionHelper.rightChildOf(node).let { if (ExpressionHelper.isWrappedGroup(it)) ExpressionHelper.unwrapGroup(it) else it }

        // GREATER forms give a range capped above by the value and starting open at exclude, or
        // -inf when none; LESS forms start at the value and run open to inner, or +inf. parseRange
        // passes end and extra here. Anything else must be EQUAL and gives the closed point
        // [value, value].
        if (op == Operator.GREATER_THAN || op == Operator.GREATER_EQUAL) {
            bound.first = exclude?.copyNode() ?: evaluator.negativeInfinity()
            bound.second = value.copyNode(false)
            bound.firstClosed = false
            bound.secondClosed = op == Operator.GREATER_EQUAL
            return bound
        }
        if (op == Operator.LESS_THAN || op == Operator.LESS_EQUAL) {
            bound.first = value.copyNode(false)
            bound.second = inner?.copyNode() ?: evaluator.positiveInfinity()
            bound.firstClosed = op == Operator.LESS_EQUAL
            bound.secondClosed = false
            return bound
        }

        Preconditions.checkPlain(op == Operator.EQUAL)
        bound.first = value.copyNode(false)
        bound.second = value.copyNode(false)
        bound.firstClosed = true
        bound.secondClosed = true
        return bound
    }

    /**
     * Rewrites adjacent single comparisons in place. A redundant pair is deleted outright, and a
     * LESS form followed by a GREATER form is replaced by one chained node built from the first
     * constraint reversed and the second. Chained nodes reset the pairing, so nothing pairs across
     * them. If everything is removed, trueNode is added; an empty input stays empty.
     */
    fun mergeOperators(nodes: MutableList<GameNode>) {
        var count = nodes.size
        if (count == 0) {
            return
        }

        var previous = if (ExpressionHelper.hasNestedType(nodes[0], 2)) null else ExpressionSolver4.constraintOf(nodes[0])
        var index = 1
        while (index < count) {
            val node = nodes[index]
            if (ExpressionHelper.hasNestedType(node, 2)) {
                previous = null
                index++
                continue
            }

            val current = ExpressionSolver4.constraintOf(node)
            // After both are deleted, index steps back onto the element that followed the pair,
            // and previous is cleared so that element isn't paired with anything before it.
            // Example: x GREATER_THAN 5 followed by x LESS_EQUAL 5 removes both, leaving
            // [trueNode] if nothing else remains.
            if (previous != null && isRedundantPair(previous, current)) {
                nodes.removeAt(index - 1)
                nodes.removeAt(index - 1)
                count -= 2
                index--
                previous = null
                continue
            }

            // The merged node replaces the pair at index - 1; after the index++ below, the scan
            // resumes at the node after it, with previous still the second constraint.
            if (previous != null && isLowerUpperPair(previous, current)) {
                nodes.removeAt(index - 1)
                nodes.removeAt(index - 1)
                val merged = ExpressionHelper.buildOperatorNode(
                    ExpressionHelper.buildOperatorNode(previous.right.copyNode(false), previous.relation.reversed(), previous.left.copyNode(false)),
                    current.relation,
                    current.right.copyNode(false)
                )
                nodes.add(index - 1, merged)
                count--
                index--
            }

            previous = current
            index++
        }

        if (count == 0) {
            nodes.add(ExpressionHelper.trueNode)
        }
    }

    companion object {
        // XOR-decodes the characters, alternating two keys from the end of the string
        @JvmStatic
        fun decodeString(value: Any?): String {
            // A null or non-String argument fails this cast with an exception.
            val base = value as String
            val buffer = CharArray(base.length)
            var index = base.length - 1
            while (index >= 0) {
                buffer[index] = base[index].code.xor(0x58).toChar()
                // The early break covers odd lengths, where the first character is the last one
                // reached.
                if (--index < 0) {
                    break
                }
                buffer[index] = base[index].code.xor(0x1D).toChar()
                index--
            }
            return String(buffer)
        }
    }
}
