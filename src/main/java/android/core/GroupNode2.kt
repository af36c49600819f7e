/*
 * Holds an ordered list of child nodes under one operator and turns them into a result. Every
 * mutator keeps each child's parent link in step with the list and marks the tree dirty. applyMove
 * first lets applyToContext pick the evaluation contexts, then evaluates each child and collects
 * the first child of each as that child's result. It then hands those results to the root's
 * evaluate method for the child count, and stores either the result or an error code before
 * closing the node. The other members cover normalising children, the cursor absorption rules used
 * while editing, structural comparison, and serialisation, where readState must consume fields in
 * exactly the order writeState emits them.
 */
package android.core

import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.io.Serializable

/**
 * A container node that applies an operator to its child expressions.
 */
open class GroupNode2 : GameNode, Serializable {
    /**
     * The operator the whole group is evaluated with. setMode marks the tree dirty after changing
     * it, while direct assignment and setModeQuiet do not.
     */
    @JvmField
    var mode = Operator.i
    /**
     * Ordered children, paired with parent links. Each mutator below sets the new child's parent
     * to this group and clears the parent of any child it removes, and the copy constructor and
     * readState set parents by hand when they add children directly.
     */
    @JvmField
    var children2: MutableList<GameNode> = ArrayList()
    /**
     * Drives maxStatus (1 or 0), isOneTerminal and the last-child rule in isTerminal.
     * hasWinningChild turns it back on, and it is serialised only from format major 57 on.
     */
    @JvmField
    var enabled = true

    /**
     * Optional custom name of this group, null if unnamed.
     */
    @JvmField
    var name: String? = null
    /**
     * Returned by describe() and mixed into hashCode.
     */
    @JvmField
    val label = ExpressionNodeFactory.function

    /**
     * Returns the child at the specified index.
     */
    fun getChild2(index: Int): GameNode {
        // getChild2, replaceChild, insertChild2 and removeChild all fail this check for CellGrid
        // instances, so a CellGrid must not be driven through this child list. Bad indexes fail in
        // the list itself.
        Preconditions.checkPlain(!(this is CellGrid))
        return children2[index]
    }

    /**
     * Replaces the child at the specified index.
     */
    fun replaceChild(index: Int, node: GameNode) {
        Preconditions.checkPlain(!(this is CellGrid))
        // The old child is detached before being overwritten, so it no longer points back at this
        // group.
        children2[index].setParent(null)
        children2[index] = node
        node.setParent(this)
        // For mode oB this call does nothing, because markDirty is overridden below.
        markDirty()
    }

    /** Puts [node] at [index]: in place of the child there, or as a new last child. */
    fun setChild(index: Int, node: GameNode?) {
        // Replaces when the index is already occupied, otherwise inserts at that index. For
        // example, with 2 children setChild(2, x) adds x as the third child. The node must not be
        // null.
        if (index < children2.size) replaceChild(index, node!!) else insertChild2(index, node!!)
    }

    /**
     * Inserts a new child node at the specified index.
     */
    fun insertChild2(index: Int, node: GameNode) {
        Preconditions.checkPlain(!(this is CellGrid))
        // Later children shift one position to the right.
        children2.add(index, node)
        node.setParent(this)
        markDirty()
    }

    /**
     * Removes the child at the specified index.
     */
    fun removeChild(index: Int) {
        Preconditions.checkPlain(!(this is CellGrid))
        // The child is read before removal so its parent link can be cleared afterwards.
        val child = children2[index]
        children2.removeAt(index)
        child.setParent(null)
        markDirty()
    }

    override fun insertChild(index: Int, node: GameNode) {
        // Only an existing index passes the check, so this override never grows the list and
        // always replaces.
        Preconditions.check(index < getChildCount(), RenderStyle.xorString(""))
        replaceChild(index, node)
    }

    /**
     * Returns the child at the specified index.
     */
    override fun getChild(index: Int): GameNode {
        return getChild2(index)
    }

    /**
     * Sets the operator mode for this group and marks the tree dirty.
     */
    fun setMode(mode: Operator) {
        // Setting the mode through here always flags the tree dirty, unlike setModeQuiet.
        this.mode = mode
        markDirty()
    }

    /**
     * Sets the mode without marking the tree dirty.
     */
    fun setModeQuiet(mode: Operator) {
        // Nothing is marked dirty by this call.
        this.mode = mode
    }

    /**
     * Returns the operator type used by this group.
     */
    fun getMode(): Operator {
        return mode
    }

    /**
     * Returns whether this group is currently enabled for evaluation.
     */
    fun isEnabled(): Boolean {
        return enabled
    }

    /**
     * Resets the same defaults the field initialisers give.
     */
    constructor() : super() {
        enabled = true
        children2.clear()
        mode = Operator.i
    }

    /**
     * Deep copy: every child is copied with the same c and s flags and reparented to the new
     * group, and the mode and name are carried over. The label is not copied because it is a val
     * filled from the same factory field.
     */
    constructor(other: GroupNode2, c: Boolean, s: Boolean) : super(
        other,
        c,
        s
    ) {
        enabled = other.enabled
        children2.clear()
        for (child in other.children2) {
            // Each clone's parent is set to the new group, not left pointing at the source.
            val clone = child.copyNode(c, s)
            children2.add(clone)
            clone.setParent(this)
        }
        mode = other.mode
        this.name = other.name
    }

    /**
     * Unless a subclass overrides this, every copy is a plain GroupNode2 built by the copy
     * constructor.
     */
    override fun copyNode(c: Boolean, s: Boolean): GameNode {
        return GroupNode2(this, c, s)
    }

    override fun markDirty() {
        // Groups in mode oB never propagate dirtiness, and refresh below likewise skips upward
        // refreshes for them.
        if (mode == Operator.oB) {
            return
        }
        super.markDirty()
    }

    /**
     * Appends a placeholder while the group has fewer children than its operator allows.
     */
    fun onChildRemoved(node: GameNode) {
        // The removed node itself is ignored. When the group has fewer children than the
        // operator's maximum, exactly one PlaceholderNode is appended. For example, with a maximum
        // of 3 and 2 children, a third placeholder slot appears. With an unbounded maximum this
        // always appends.
        if (getChildCount() < mode.getMaxArgs()) {
            insertChild2(getChildCount(), PlaceholderNode())
        }
    }

    fun setEnabled(enable: Boolean) {
        enabled = enable
    }

    override fun describe(): String {
        // The same label is returned whatever the mode is.
        return label
    }

    /**
     * Sets the custom function name for this group.
     */
    fun setName(value: String?) {
        this.name = value
    }

    /**
     * Returns the custom function name for this group.
     */
    /** What a function node carries beside its operator (its name), handed to Evaluator.applyFunction. */
    fun attributes(): Any? = name

    fun getName(): String? {
        return name
    }

    /**
     * Returns the number of child nodes in this group.
     */
    override val childCount: Int get() {
        // Counts every child, trailing placeholders included.
        return children2.size
    }

    /**
     * Apply evaluation context from this group to the parent of the given node.
     */
    fun applyToContext(node: ChildNode?, enable: Boolean): ChildNode? {
        // For modes dB, Vb, rb, Ba, pA and RC, a mode-specific helper configures the node's root
        // with this group and the flag, and the node's parent is returned as the context. Any
        // other mode returns the node untouched. For those modes the node must have a parent with
        // a root, or the !! operators throw.
        val m = getType()
        if (m == Operator.dB) {
            val result = node!!.getParent()!!
            val root = result.getRoot()!!
            DecimalMath.EMPTY_LISTENER.configure(root, this, enable)
            return result
        } else if (m == Operator.Vb) {
            val result = node!!.getParent()!!
            val root = result.getRoot()!!
            ExpressionDifferentiator.configurator.configure(root, this, enable)
            return result
        } else if (m == Operator.rb || m == Operator.Ba) {
            val result = node!!.getParent()!!
            val root = result.getRoot()!!
            ValueResolver.styler.applyStyle(root, this, enable)
            return result
        } else if (m == Operator.pA) {
            val result = node!!.getParent()!!
            val root = result.getRoot()!!
            EquationSolver.companion.configure(root, this, enable)
            return result
        } else if (m == Operator.RC) {
            val result = node!!.getParent()!!
            val root = result.getRoot()!!
            Evaluator.resultApplier.applyResultValue(root, this, enable)
            return result
        } else {
            return node
        }
    }

    /**
     * Evaluates the children and stores the result of applying the operator to them.
     */
    override fun applyMove(node: ChildNode?) {
        // A closed node is skipped. Every exit below that finishes normally, or on CalcException,
        // calls setOpen(false).
        if (!open) {
            return
        }

        val nodeToCheck: ChildNode?
        val positionNode: ChildNode?
        positionNode = applyToContext(node, false)
        nodeToCheck = applyToContext(node, true)
        val runErrorCode = Builder.instance
        runErrorCode.record()
        var errorCode = ErrorCode2.NONE
        // Holds the number of children actually evaluated, which may be one less than
        // children2.size.
        var size = children2.size
        // A trailing placeholder of a variadic operator is not evaluated.
        if (mode.isVariadic() && size > 0 && children2[size - 1] is PlaceholderNode) {
            size--
        }
        val children = ArrayList<GameNode?>()
        var foundError = false
        var noGroups: Lookup? = null
        for (i in 0 until size) {
            val child = children2[i]
            // Leniency is saved per child from the outer root. The finally block restores it on
            // both roots, even if evaluation throws.
            val prev = positionNode!!.getRoot()!!.isLenient()
            var useLookup = false
            var useCheckNode = false
            try {
                // These four modes evaluate children leniently. Each of them is listed in
                // isSlotAllowed, so its failure branch is not reached from here.
                if (mode == Operator.rb || mode == Operator.Ba || mode == Operator.pA || mode == Operator.RC) {
                    positionNode.getRoot()!!.setLenient(true)
                    nodeToCheck!!.getRoot()!!.setLenient(true)
                    // A child that contains Operator.BA anywhere below it is converted through the
                    // Lookup instead of being evaluated in place.
                    val hasDerivative = ExpressionHelper.instance.hasOperatorDeep(child, Operator.BA)
                    if (hasDerivative) {
                        if (noGroups == null) {
                            // The Lookup is built lazily from a copy of the outer root, once per
                            // applyMove, and reused for later children.
                            noGroups = Lookup(
                                positionNode.getRoot()!!.copyWith()
                            )
                        }
                        useLookup = true
                    } else if (isSlotAllowed(mode, i)) {
                        useCheckNode = true
                    }
                }
                if (useLookup) {
                    // The converted expression becomes the child's single child, and it is then
                    // read as that child's result.
                    child.setSingleChild(
                        noGroups!!.convertExpression(child)
                    )
                } else {
                    // Slots that isSlotAllowed marks get the inner context, and all other slots
                    // get the outer one.
                    child.applyMove(if (useCheckNode) nodeToCheck else positionNode)
                }
                runErrorCode.record()
                // A placeholder in a slot allowed by permissionRules counts as a missing argument
                // (null) rather than as a failure.
                if (permissionRules.isAllowed(mode, i) && ExpressionHelper.instance.isPlaceholderNode(child)) {
                    // A placeholder in this slot is kept as a null entry.
                    children.add(null)
                } else {
                    // A child whose first child is null failed to evaluate. Only the first
                    // failure's node type is kept, but every remaining child is still processed.
                    if (child.getFirstChild() == null) {
                        if (errorCode == ErrorCode2.NONE) {
                            errorCode = child.getNodeType()
                        }
                        foundError = true
                    }
                    children.add(child.getFirstChild())
                }
            } finally {
                val root = positionNode.getRoot()!!
                root.setLenient(prev)
                val root2 = nodeToCheck!!.getRoot()!!
                root2.setLenient(prev)
            }
        }
        if (foundError) {
            runErrorCode.record()
            // A child failed to evaluate, so this node keeps no result and stores the error code.
            this.setChildren(null)
            this.setNodeType(errorCode!!)
            this.setOpen(false)
            return
        }
        try {
            val root2 = node!!.getRoot()!!
            // The root is told which group is being evaluated before any evaluate call.
            root2.setCurrentNode(this)
            // Variadic and RB groups pass all evaluated results as one list, so the trailing
            // placeholder dropped earlier never reaches evaluateList.
            if (mode.isVariadic() || mode == Operator.RB) {
                val arguments = ArrayList<GameNode>()
                for (i in 0 until size) {
                    arguments.add(children[i]!!)
                }
                val m = ExpressionHelper.instance
                val formulaChain = root2.evaluateList(mode, name, arguments)!!
                this.setChildren(m.singletonList(formulaChain))
            } else if (getChildCount() == 0) {
                this.setChildren(
                    ExpressionHelper.instance
                        .singletonList(root2.evaluateNullary(mode, name))
                )
            } else if (getChildCount() == 1) {
                // evaluateUnary and evaluateBinary already return the child list, so unlike the
                // other arities their results are not wrapped in singletonList.
                this.setChildren(
                    root2.evaluateUnary(
                        mode,
                        name,
                        children.get(0)
                    )
                )
            } else if (getChildCount() == 2) {
                this.setChildren(
                    root2.evaluateBinary(
                        mode,
                        name,
                        children.get(0),
                        children.get(1),
                        false
                    )
                )
            } else if (getChildCount() == 3) {
                // Besides the three results, evaluateTernary also receives the second child node
                // itself from children2.
                this.setChildren(
                    ExpressionHelper.instance
                        .singletonList(
                            root2.evaluateTernary(
                                mode, name,
                                children.get(0), children.get(1),
                                children.get(2), children2.get(1)
                            )
                        )
                )
            } else if (getChildCount() == 4) {
                this.setChildren(
                    ExpressionHelper.instance
                        .singletonList(
                            root2.evaluateQuaternary(
                                mode, name, children.get(0),
                                children.get(1), children.get(2), children.get(3)
                            )
                        )
                )
            } else if (getChildCount() == 5) {
                this.setChildren(
                    ExpressionHelper.instance
                        .singletonList(
                            root2.evaluateQuinary(
                                mode, name, children.get(0),
                                children.get(1), children.get(2), children.get(3), children.get(4)
                            )
                        )
                )
            }
        } catch (e: CalcException) {
            // The exception's payload becomes this node's type and the result is cleared, the same
            // way a failed child is handled.
            runErrorCode.record()
            this.setChildren(null)
            this.setNodeType(e.payload)
            this.setOpen(false)
            return
        }
        runErrorCode.record()
        // Success is marked by node type NONE on a closed node.
        this.setNodeType(ErrorCode2.NONE)
        this.setOpen(false)
    }

    /**
     * Normalizes the children and returns true if anything changed.
     */
    override fun hasWinningChild(): Boolean {
        // Returns true when any normalisation step, or the superclass, changed the tree.
        var changed = false
        if (mode.isVariadic()) {
            // Remove trailing placeholder slots.
            val countVariable = mode.getMaxArgs() == Int.MAX_VALUE
            // The scan runs from the second-to-last index down to the minimum argument count, so
            // it never removes the last child and never goes below the minimum. For a bounded
            // operator it stops at the first non-placeholder. For example, with minimum 1 and [a,
            // P, P, P], it removes index 2 and then index 1, leaving [a, P]. For an unbounded
            // operator it skips over real children, so [a, P, b, P] becomes [a, b, P].
            for (i in getChildCount() - 2 downTo mode.getMinArgs()) {
                if (children2[i] is PlaceholderNode) {
                    removeChild(i)
                    changed = true
                } else if (!countVariable) {
                    break
                }
            }
        }

        // Each of the following modes has one slot that must not stay a placeholder: slot 0 for
        // Vb, rb, Ba and pA, slot 3 for dB and slot 1 for RC. That slot gets a variable node from
        // variableOf instead.
        if (mode == Operator.Vb) {
            val left = getChild2(0)
            if (ExpressionHelper.instance.isPlaceholderNode(left)) {
                replaceChild(0, ExpressionHelper.instance.variableOf(""))
                changed = true
            }
        }
        if (mode == Operator.dB) {
            val left = getChild2(3)
            if (ExpressionHelper.instance.isPlaceholderNode(left)) {
                replaceChild(3, ExpressionHelper.instance.variableOf(""))
                changed = true
            }
        }
        if (mode == Operator.rb || mode == Operator.Ba) {
            val left = getChild2(0)
            if (ExpressionHelper.instance.isPlaceholderNode(left)) {
                replaceChild(0, ExpressionHelper.instance.variableOf(""))
                changed = true
            }
        }
        if (mode == Operator.pA) {
            val equation = getChild2(0)
            if (ExpressionHelper.instance.isPlaceholderNode(equation)) {
                replaceChild(0, ExpressionHelper.instance.variableOf(""))
                changed = true
            }
        }
        if (mode == Operator.RC) {
            val functionNode = getChild2(1)
            if (ExpressionHelper.instance.isPlaceholderNode(functionNode)) {
                replaceChild(1, ExpressionHelper.instance.variableOf(""))
                changed = true
            }
        }
        // Normalisation always leaves the group enabled.
        if (!enabled) {
            enabled = true
            changed = true
        }
        // super.hasWinningChild() sits on the left of ||, so it runs every time and is never
        // short-circuited.
        return super.hasWinningChild() || changed
    }

    override fun isTerminal(): Boolean {
        // A group whose status has reached its maximum counts as terminal whatever its mode.
        if (getStatus() == getMaxStatus()) {
            return true
        }
        // For these operators, or when disabled, the last child decides.
        if (mode == Operator.wB ||
            mode == Operator.yB ||
            mode == Operator.Gb ||
            mode == Operator.SA ||
            mode == Operator.X ||
            mode == Operator.j ||
            mode == Operator.sd ||
            mode == Operator.ib ||
            mode == Operator.G ||
            mode == Operator.o ||
            mode == Operator.n ||
            !enabled
        ) {
            return getChild(getChildCount() - 1).isTerminal()
        }

        return false
    }

    /**
     * Returns true if this group is allowed to consume text typed to its right.
     */
    fun isRightAbsorbable(): Boolean {
        // Callers may use this only for function, prefix or collection operators, or for
        // Operator.i.
        Preconditions.checkPlain(mode.getCategory() == KeyCategory.FUNCTION || mode.getCategory() == KeyCategory.PREFIX || mode.getCategory() == KeyCategory.COLLECTION || mode == Operator.i)

        // Operator.i, collections and Gb never absorb from the right.
        if (mode == Operator.i || mode.getCategory() == KeyCategory.COLLECTION || mode == Operator.Gb) {
            return false
        }

        if (getChildCount() < 1) {
            return false
        }

        // A state recorded by SelectionUtil for the right side overrides every rule below.
        val selectionResult = SelectionUtil.stateFor(this, Kind.RIGHT)
        if (selectionResult != null) {
            return selectionResult
        }

        if (getMarked() || isLinkedWin()) {
            return true
        }

        // The decision then rests on the first child. A group node or placeholder gives false. A
        // number gives true if it is negative, has a fraction or has content. Otherwise a number
        // gives true only when this group follows an EditableNumber in a FormulaChain joined by
        // Operator.Ca.
        val child = getChild(0)
        val m = ExpressionHelper.instance
        if (m.isGroupNode(child)) {
            return false
        } else if (m.isPlaceholderNode(child)) {
            return false
        } else if (m.isNumberNode(child)) {
            val value = (child as EditableNumber).buffer!!
            if (value.isNegative()) {
                return true
            }
            if (value.hasFraction()) {
                return true
            }
            if (value.hasContent()) {
                return true
            }
            if (getParent() != null && getParent() is FormulaChain) {
                val parent = getParent() as FormulaChain
                if (parent.indexOfChild(this) > 0 && parent.getChild(parent.indexOfChild(this) - 1) is EditableNumber && parent.getOperator(
                        parent.indexOfChild(this) - 1
                    ) == Operator.Ca
                ) {
                    return true
                }
            }
            return false
        }
        if (m.isGroupNode(child)) {
            val groupNode = child as GroupNode
            if (groupNode.isVisible && groupNode.isExpanded) {
                return false
            }
        }
        // Operator children with no required arguments, collections and Gb block absorption.
        if (m.isOperatorNode(child)) {
            val type = (child as GroupNode2).getType()
            if (type.getMinArgs() == 0) {
                return false
            }
            if (type.getCategory() == KeyCategory.COLLECTION || type == Operator.Gb) {
                return false
            }
        }
        if (m.isSpecialNode(child)) {
            return false
        }

        // Any other first child allows absorption.
        return true
    }

    /**
     * Returns true if this group is allowed to consume text typed to its left.
     */
    fun isLeftAbsorbable(): Boolean {
        // Same precondition as isRightAbsorbable.
        Preconditions.checkPlain(mode.getCategory() == KeyCategory.FUNCTION || mode.getCategory() == KeyCategory.PREFIX || mode.getCategory() == KeyCategory.COLLECTION || mode == Operator.i)

        // Operator.i and o never absorb from the left, while collections and Gb always do.
        if (mode == Operator.i || mode == Operator.o) {
            return false
        }

        if (mode.getCategory() == KeyCategory.COLLECTION || mode == Operator.Gb) {
            return true
        }

        if (getChildCount() < 1) {
            return false
        }

        // Judged by the first child: a GroupNode gives true, a placeholder or any EditableNumber
        // gives false, and everything else, operator groups included, gives true.
        val linked = getChild(0)
        if (linked is GroupNode) {
            return true
        }
        if (linked is PlaceholderNode) {
            return false
        }
        if (linked is EditableNumber) {
            val value = linked.buffer!!
            if (!value.isNegative() && !value.hasFraction() && !value.hasContent() &&
                getParent() != null && getParent() is FormulaChain
            ) {
                val parent = getParent() as FormulaChain
                if (parent.indexOfChild(this) > 0 && parent.getChild(parent.indexOfChild(this) - 1) is EditableNumber) {
                    parent.getOperator(parent.indexOfChild(this) - 1)
                }
            }
            return false
        }
        if (linked is GroupNode) {
            if (linked.isVisible) {
                return true
            }
        }
        if (linked is GroupNode2) {
            val type = linked.getType()
            if (type.getMinArgs() == 0) {
                return true
            }
            type.getCategory()
        }

        return true
    }

    override fun refresh(recursive: Boolean, upward: Boolean, notify: Boolean) {
        // For oB, an upward refresh is dropped entirely rather than passed to the superclass.
        if (mode == Operator.oB && upward) {
            return
        }
        super.refresh(recursive, upward, notify)
    }

    /**
     * Returns whether the operator's last parameter makes this group expanded.
     */
    fun isExpanded(): Boolean {
        // Defined only for rb, Ba and pA. The last parameter is child 2 for pA and child 3 for the
        // other two.
        Preconditions.checkPlain(
            mode == Operator.rb ||
                mode == Operator.Ba ||
                mode == Operator.pA
        )
        val lastParam: GameNode = if (mode == Operator.pA) {
            getChild(2)
        } else {
            getChild(3)
        }
        // A marked last parameter makes the group expanded. So does a linked win, unless this
        // group is marked with status 0.
        if (lastParam.getMarked() || (isLinkedWin() && (!getMarked() || getStatus() != 0))) {
            return true
        }
        // A group followed by more siblings in its parent is always expanded.
        if (getParent() != null && getParent()!!.indexOfChild(this) < getParent()!!.getChildCount() - 1) {
            // Not the last child of its parent.
            return true
        }
        // Otherwise only a composite last parameter counts.
        return ExpressionHelper.instance.isCompositeNode(lastParam)
    }

    /**
     * Returns the maximum number of winning points for this node.
     */
    override val maxStatus: Int get() {
        // A disabled group can score nothing.
        return if (enabled) 1 else 0
    }

    override val isOneTerminal: Boolean get() {
        // An RB group sitting in slot 3 of a dB group is never one-terminal. Otherwise the enabled
        // flag decides.
        if (mode == Operator.RB) {
            if (getParent() != null && ExpressionHelper.instance.isOperatorNode(getParent())) {
                if ((getParent() as GroupNode2).getType() == Operator.dB) {
                    if (getParent()!!.indexOfChild(this) == 3) {
                        return false
                    }
                }
            }
        }
        return enabled
    }

    override val isZeroTerminal: Boolean get() {
        // Collections, SA, X, Gb and yB are always zero-terminal.
        if (mode.getCategory() == KeyCategory.COLLECTION
            || mode == Operator.SA
            || mode == Operator.X
            || mode == Operator.Gb
            || mode == Operator.yB
        ) {
            return true
        }
        // Other modes fall back to isRightAbsorbable, so its precondition on the operator category
        // applies here too.
        return isRightAbsorbable()
    }

    /**
     * Returns true if the child in the specified slot is evaluated with the inner context.
     */
    fun isSlotAllowed(mode: Operator, i: Int): Boolean {
        // The mode parameter shadows the field. Slot table: rb and Ba use slots 0 and 3, pA uses 0
        // and 2, RC uses 0 and 1, dB uses 2 and 3, and Vb uses 0 and 1. Any other mode fails the
        // precondition and then throws IllegalStateException.
        return when (mode) {
            Operator.rb, Operator.Ba -> {
                if (i == 0) return true
                else if (i == 3) return true
                return false
            }

            Operator.pA -> {
                if (i == 0) return true
                else if (i == 2) return true
                return false
            }

            Operator.RC -> {
                if (i == 0) return true
                else if (i == 1) return true
                return false
            }

            Operator.dB -> {
                if (i == 2) return true
                else if (i == 3) return true
                return false
            }

            Operator.Vb -> {
                if (i == 0) return true
                else if (i == 1) return true
                return false
            }

            else -> {
                Preconditions.failEmpty()
                throw IllegalStateException()
            }
        }
    }

    /**
     * Asserts that this function is in pA mode.
     */
    fun checkPaMode(): Boolean {
        // Returns true only after the pA check has passed.
        Preconditions.checkPlain(mode == Operator.pA)
        return true
    }

    /**
     * Returns true if this group wraps a single child of a collection or RB operator.
     */
    fun isSingleArgumentWrapper(): Boolean {
        // Only collection or RB groups with exactly one child qualify, and then only if the mode
        // is outside the listed exclusions.
        if (mode.getCategory() != KeyCategory.COLLECTION && mode != Operator.RB) {
            return false
        }
        if (getChildCount() != 1) {
            return false
        }
        return mode != Operator.wB && mode != Operator.yB && mode != Operator.Gb && mode != Operator.SA &&
            mode != Operator.X && mode != Operator.j && mode != Operator.sd && mode != Operator.ib &&
            mode != Operator.G && mode != Operator.o && mode != Operator.n && mode != Operator.ed
    }

    override fun canAccept(node: GameNode): Boolean {
        // Structural match: the same name, mode and child count, with each child pair also
        // accepted in order. A mismatch anywhere in the subtree rejects the whole group.
        if (node !is GroupNode2) {
            return false
        }
        if (name != node.name) {
            return false
        }

        if (mode != node.mode) {
            return false
        }

        val thisCount = getChildCount()
        if (thisCount != node.getChildCount()) {
            return false
        }

        for (i in 0..<thisCount) {
            val thisChild: GameNode = this.getChild2(i)
            val otherChild: GameNode = node.getChild2(i)

            val match = thisChild.canAccept(otherChild)
            if (!match) {
                return false
            }
        }
        return true
    }

    /**
     * Like canAccept, but compares getType() and passes the same CompareMode down to every child
     * pair. The two name checks together amount to plain name equality.
     */
    override fun canApply(node: GameNode, mode: CompareMode): Boolean {
        if (node !is GroupNode2) {
            return false
        }
        if (this.getType() != node.getType()) {
            return false
        }

        if ((this.name == null) != (node.name == null)) {
            return false
        }
        if (this.name != null && this.name != node.name) {
            return false
        }

        // All children must also match.
        val thisCount = this.getChildCount()
        if (thisCount != node.getChildCount()) {
            return false
        }
        for (i in 0..<thisCount) {
            val thisChild: GameNode = this.getChild2(i)
            val otherChild: GameNode = node.getChild2(i)

            val match = thisChild.canApply(otherChild, mode)
            if (!match) {
                return false
            }
        }
        return true
    }

    /**
     * The superclass fields must match too, and children are compared with list equality, which
     * recurses through each child's equals. The enabled flag is not compared.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is GroupNode2) return false
        if (!super.equals(other)) return false

        if (this.mode != other.mode) return false
        if (children2 != other.children2) return false
        if (name != other.name) return false

        return true
    }

    override fun hashCode(): Int {
        // Computes ((mode*31 + children)*31 + name)*31 + describe(), with a null name contributing
        // 0. Like equals, it leaves enabled out.
        val result = (mode.hashCode() * 31 + children2.hashCode()) * 31
        val name = this.name
        return (result + (name?.hashCode() ?: 0)) * 31 + describe().hashCode()
    }

    override fun toString(): String {
        // Builds the state string, then a marker chosen by whether the type is RB, then the name
        // for RB (the text "null" if unnamed) or the operator name otherwise, followed by each
        // child's toString.
        var result = toStateString()
        result += if (getType() == Operator.RB) ExpressionNodeFactory.variable else ExpressionNodeFactory.function
        if (getType() == Operator.RB) {
            result += name
        } else {
            result += getType().name
        }
        for (i in 0..<getChildCount()) {
            result += getChild(i)
        }
        result += ""
        return result
    }

    override fun readState(stream: ObjectInputStream, formatVersion: Version?) {
        // CellGrid instances delegate everything to the superclass, mirroring writeState.
        if (this is CellGrid) {
            super.readState(stream, formatVersion)
            return
        }
        // Operator.valueOf throws IllegalArgumentException for a name it does not know.
        val modeName = stream.readUTF()
        mode = Operator.valueOf(modeName)
        val existingChildren = getChildCount()
        // The count is captured first and index 0 is removed each time, so every old child is
        // detached and the tree is marked dirty once per removal.
        for (i in 0 until existingChildren) {
            removeChild(0) // the children2.size() changes every iteration
        }
        val childrenCount = stream.readInt()
        for (i in 0..<childrenCount) {
            // Children read from the stream are added directly, so each one's parent is set here
            // and markDirty is not called.
            val child = GameNode.codec.readNode(stream, formatVersion)!!
            children2.add(i, child)
            child.setParent(this)
        }
        // The name exists only in format major 34 and later, and the enabled flag only in 57 and
        // later. Older streams leave the current values untouched. formatVersion must be non-null.
        if (formatVersion!!.isAtLeastMajor(34)) {
            val hasName = stream.readBoolean()
            name = if (hasName) stream.readUTF() else null
        }
        if (formatVersion.isAtLeastMajor(57)) {
            enabled = stream.readBoolean()
        }
        // The superclass state comes last, after this group's own fields, matching the write
        // order.
        super.readState(stream, formatVersion)
    }

    override fun writeState(stream: ObjectOutputStream) {
        if (this is CellGrid) {
            super.writeState(stream)
            return
        }

        // Field order: mode name, child count, each child, name flag plus optional name, enabled,
        // then the superclass state. readState depends on this order.
        stream.writeUTF(mode.name)
        val childrenCount = getChildCount()
        stream.writeInt(childrenCount)
        for (i in 0..<childrenCount) {
            GameNode.codec.writeNode(getChild2(i), stream)
        }
        val name = this.name
        // The presence flag lets readState restore a null name.
        stream.writeBoolean(name != null)
        if (name != null) {
            stream.writeUTF(name)
        }
        // enabled is always written, so output always uses the newest layout that readState
        // understands.
        stream.writeBoolean(enabled)
        super.writeState(stream)
    }

    /**
     * Returns the operator mode for this group.
     */
    fun getType(): Operator {
        // Returns the same field as getMode and getOperator.
        return mode
    }

    /** The group's operator ([getType]), as the placeholder box names it. */
    fun getOperator(): Operator = mode

    companion object {
        /**
         * A single instance shared by all groups, consulted in applyMove to decide which slots may
         * hold a placeholder as a null argument.
         */
        @JvmField
        val permissionRules: PermissionRules = PermissionRules()
    }
}
