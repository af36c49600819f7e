/*
 * Formula that looks for an interval range in a source with exactly one variable. buildPage does
 * this work as a side effect and always returns null. It parses a range from the source's
 * children, slices it when the range has a start, and drops it when it is complete. computeReady
 * reports ready only while a range is kept, and isResolved tells whether slicing happened.
 */
package android.core

class ResultResolver(source: GameNode, nBase: Direction) :
    Formula(source, nBase) {
    private val evalMode = EvalMode.INTERVAL
    private var range: NodeLinks? = null
    private var resolved = false

    override fun parseActions(expected: String?): Array<Option> {
        return arrayOf(Option.DEFAULT)
    }

    override fun buildPage(): GameNode? {
        if (loader != Direction.MAIN) return null
        if (baseSource.nodeType != ErrorCode2.OK) return null
        if (baseSource.firstChild == null) return null
        // Continues only if every child is a relation or at least one child is a marker.
        if (!isPlainPage && !hasSpecialVariable()) return null
        val vars = ExpressionHelper.instance.collectVariables(baseSource, false)
        if (vars.size != 1) return null
        val solver = IntervalSolver(request)
        // A null range here leaves range null, so computeReady stays false.
        range = solver.parseRange(baseSource.children)
        if (range != null) {
            if (range!!.start != null) {
                range = solver.sliceRange(range!!, -2, 3)
                resolved = true
            }
            // This can clear a range that was just sliced, leaving resolved true while
            // computeReady is false.
            if (range!!.isComplete) range = null
        }
        return null
    }

    override fun computeReady(): Boolean {
        return range != null
    }

    override fun isAutoReady(): Boolean {
        return true
    }

    override fun buildContentPage(): GameNode? {
        return null
    }

    override fun getResultKind(): EvalMode {
        return evalMode
    }


    /** Whether every part of the source is a relation (an inequality page of its own). */
    private val isPlainPage: Boolean
        get() = baseSource.children?.all { ExpressionHelper.isRelation(it) } ?: false

    fun hasSpecialVariable(): Boolean {
        val ch = baseSource.children
        if (ch == null) return false
        for (child in ch) {
            if (ExpressionHelper.instance.isMarker(child)) return true
        }
        return false
    }

    fun isResolved(): Boolean {
        return resolved
    }

    fun getRange(): NodeLinks? {
        return range
    }

    companion object {
        val companion: EmptyHolderTwo = EmptyHolderTwo(null)
    }
}
