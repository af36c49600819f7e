/*
 * Selection cursor that reports a rational result kind and rewrites its node through a Formatter's
 * expanded simplification. It forces the default angle mode at construction. After an angle-system
 * option change, it resets the shared editor and hands it this cursor's callback. Readiness needs
 * all of the following: a first child, the primary direction, a target operator somewhere in the
 * tree, no named variable or zero value in that child, and a loaded page selection.
 */
package android.core

class ReduceFunction(node: Node, direction: Direction, state: State) : SelectionCursor(node, direction, Ordering.LOWER, false, state) {
    override fun getResultKind(): EvalMode = EvalMode.RATIONAL

    init {
        setAngleMode(AngleMode.DEFAULT)
    }

    /**
     * The superclass handles every option first and its result is returned unchanged; only an
     * angle-system change also resets the editor.
     */
    override fun handleSimpleAction(option: Option, s: String?): Boolean {
        val r = super.handleSimpleAction(option, s)
        if (option == Option.ANGLE_SYSTEM) {
            val player: BaseEditor? = BaseEditor.resetState()
            player!!.setPlayer(callback)
        }
        return r
    }

    /**
     * Depth-first search: an OpNode matches by its mode, a Compound by identity of any operator; a
     * node that does not match recurses into every child, and the node itself must be non-null.
     */
    private fun containsTargetNode(node: Node?): Boolean {
        if (node is OpNode) {
            if (node.mode == Constants.TARGET_MODE) {
                return true
            }
        } else if (node is Compound) {
            val c = node
            val opCount: Int = c.operatorCount
            for (i in 0..<opCount) {
                if (c.getOperator(i) === Constants.TARGET_OPERATOR) {
                    return true
                }
            }
        }
        val childCount: Int = node!!.childCount
        for (i in 0..<childCount) {
            if (containsTargetNode(node.getChild(i))) {
                return true
            }
        }
        return false
    }

    /**
     * The Formatter uses fixed primary direction, default angle mode, lower ordering and standard
     * rounding, narrowed to the current filter when one is set.
     */
    override fun transform(node: Node, ordering: Ordering, flags: Int): Node {
        val req: KernelRequest = getRequest()
        val r = Formatter(req, Direction.PRIMARY, AngleMode.DEFAULT, Ordering.LOWER, Rounding.STANDARD, callback)
        if (getFilter() != null) {
            r.setScope(getFilter())
        }
        return r.simplifyExpanded(node)
    }

    override fun getStateName(): String {
        return getResultKind().name + "" + callback.name
    }

    override fun isAutoReady(): Boolean = true

    /** The reduced form the page shows, once loaded. */
    private fun getSelection(): Node? = awaitPage()

    /**
     * The checks run cheapest first, so the page is awaited only after every tree check has
     * passed.
     */
    override fun computeReady(): Boolean {
        val child: Node? = current().firstChild

        if (child == null) {
            return false
        }
        if (getDirection() != Direction.PRIMARY) {
            return false
        }
        if (!containsTargetNode(current())) {
            return false
        }
        if (ExpressionHelper.hasVariableNamed(child)) {
            return false
        }
        if (ExpressionHelper.isZeroValued(child)) {
            return false
        }
        return getSelection() != null
    }
}
