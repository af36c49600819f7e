/*
 * Rewrites expression trees into display form by building simplified copies: simplifyNode
 * dispatches on the kind of each node and recurses. Each copied number is reformatted through
 * DecimalFormatter.formatCore, using the mode, policy, scope and precision held in the fields.
 * simplifyExpression and simplifyExpanded set the shared expandMode flag before calling
 * dispatchSimplify, so that flag governs every recursive call until the next entry point. In
 * expand mode, simplifySlice splits each sum term into numerator and denominator chains,
 * mergeSegment rebuilds them as fractions with signs moved onto the joining operator, and
 * normalizeChildren orders factors by the ranks from classifyOperand and analyzeArguments. Other
 * paths evaluate matrix-like nodes through the Evaluator in store, or reduce a fraction of two
 * numbers to a whole or mixed number.
 */
package android.core

import java.math.BigDecimal

/**
 * ExpressionSimplifier rewrites arithmetic expression trees into an equivalent, cleaner form
 * (for example combining fractions, dropping leading 1s, sorting terms, normalizing matrices,
 * trimming negated subterms) so results display and evaluate consistently.
 *
 * It holds the configuration needed during simplification (mode, policy, scope, precision)
 * and the evaluator it works with in [store].
 */
class ExpressionSimplifier {
    /**
     * Evaluator consulted for the slice bounds of a cell, numeric evaluation, child counts,
     * operand moves, fraction conversion and number lookup. The controller constructor asserts
     * that the session it takes this from is non-null.
     */
    @JvmField
    var store: Evaluator
    /**
     * Number mode passed to DecimalFormatter.formatCore. Whenever simplifyNumber formats a value
     * it asserts that this, the policy and the scope are all non-null, so a simplifier built with
     * null here fails at that point.
     */
    @JvmField
    var settings: Direction?
    @JvmField
    var policy: EntryKind?
    @JvmField
    var scope: Dictionary?
    @JvmField
    var limit: DefaultFlags?
    @JvmField
    var rules: Alignment?
    @JvmField
    var precision = 0
    /**
     * Formatter set through setContext and its aliases; while it is null, getContext falls back to
     * DecimalFormatter.instance.
     */
    @JvmField
    var context: DecimalFormatter? = null
    /**
     * Gates normalizeChildren: while false, neither the per-operand normalizeAt nor sortByRank
     * runs, so expand-mode chains keep the order simplifySlice built. Every constructor sets it
     * true.
     */
    @JvmField
    var active = false

    /**
     * Read only in expand mode, by simplifyFunction: when true, a fraction whose numerator is a
     * negative number becomes a minus sign before a fraction of the positive value.
     */
    @JvmField
    var allowExpansion: Boolean = false


    /**
     * Shared mode flag for the whole recursive pass. simplifyExpression clears it and
     * simplifyExpanded sets it before dispatching; simplifySlice, simplifyFunction, simplifyMatrix
     * and dispatchSimplify branch on it. It keeps its value after a call returns.
     */
    @JvmField
    var expandMode = false

    /** The calculator's settings, whose display the numbers are shown for. */
    private val useAlt: AppSettings2
        get() = AppSettings2.current

    /** Create a simplifier bound to the active [BaseController]'s session and settings. */
    constructor(controller: BaseController) {
        // This assertion and the one on the cursor below throw NullPointerException when the
        // controller has no session or no cursor, so this constructor needs a fully set-up
        // controller.
        this.store = controller.getSession2()!!
        this.settings = controller.getDirection()
        this.policy = controller.getPolicy()
        this.scope = controller.getTrack()
        // rules is taken from the cursor's status here; evaluateAndSimplify later asserts that
        // rules is non-null.
        this.rules = controller.getCursor()!!.getStatus()
        this.limit = DefaultFlags.DEFAULT
        // Term reordering starts enabled; setActive(false) turns off the normalizeAt and
        // sortByRank passes.
        this.active = true
    }

    /** Create a simplifier with explicit configuration. */
    constructor(
        store: Evaluator,
        settings: Direction?,
        policy: EntryKind?,
        scope: Dictionary?,
        limit: DefaultFlags?,
        rules: Alignment?
    ) {
        // The state-based, phase-based and Alignment-less constructors all delegate here. They
        // pass the Alignment whose name matches the state's name, Alignment.DEFAULT when none
        // matches, or null.
        this.store = store
        this.settings = settings
        this.policy = policy
        this.scope = scope
        this.limit = limit
        this.rules = rules
        this.active = true
    }

    /** A simplifier whose angle unit is named by the editor's state (the unit of the same name). */
    constructor(
        store: Evaluator,
        settings: Direction?,
        policy: EntryKind?,
        scope: Dictionary?,
        limit: DefaultFlags?,
        state: State
    ) : this(store, settings, policy, scope, limit, Alignment.values().firstOrNull { it.name == state.name } ?: Alignment.DEFAULT)

    /**
     * The stack editor's simplifier for an entry: its limit follows the entry's phase (an entry still at its
     * digits is INITIAL, as CalcState.setPhase maps the two), its angle unit is named by the editor's state.
     */
    constructor(
        store: Evaluator,
        settings: Direction?,
        policy: EntryKind?,
        scope: Dictionary?,
        phase: EntryPhase,
        state: State?
    ) : this(store, settings, policy, scope, if (phase == EntryPhase.DIGITS) DefaultFlags.INITIAL else DefaultFlags.DEFAULT,
        state?.let { s -> Alignment.values().firstOrNull { it.name == s.name } ?: Alignment.DEFAULT })

    /** A simplifier without an angle unit of its own (NBaseCondition's number-base pages). */
    constructor(
        store: Evaluator,
        settings: Direction?,
        policy: EntryKind,
        scope: Dictionary,
        limit: DefaultFlags?
    ) : this(store, settings, policy, scope, limit, null as Alignment?)

    /** True for a power or root whose exponent is a negative number. */
    fun isNegatableTerm(term: GroupNode2?): Boolean {
        // A null term throws here. Only power and root nodes can qualify, and of those only the
        // ones whose exponent child is a number node with isNegative set, such as x^-2.
        val type = term!!.getType()
        if (type == Operator.POWER || type == Operator.ROOT) {
            // childForOperator yields the exponent (or root index) child; a non-number there, as
            // in x^y, makes the term non-negatable.
            val exponent = ExpressionHelper.childForOperator(term)
            if (!ExpressionHelper.isNumberNode(exponent)) {
                return false
            }
            val number = exponent as EditableNumber?
            return number!!.isNegative
        }
        return false
    }

    /** Attach a [DecimalFormatter] used for value rounding during simplification. */
    fun setContext(context: DecimalFormatter?) {
        this.context = context
    }

    /** The number format the results are shown in (setContext), as the reduce pages name it. */
    fun setScope(context: DecimalFormatter?) = setContext(context)

    /** The number format the results are shown in (setContext). */
    fun setSettings(context: DecimalFormatter) = setContext(context)

    /** Override the number mode used during simplification. */
    fun setSettings(settings: Direction?) {
        this.settings = settings
    }

    /** The history and result pages set the number mode under the name of their entry's dimension. */
    fun setDimension(dimension: Dimension?) = setSettings(dimension)

    /** Flip the sign of the exponent of a power or root; an exponent of one leaves only the base. */
    fun invertExponent(node: GameNode): GameNode {
        // The preconditions require an operator node of power or root type with a number exponent.
        // simplifySlice calls this only after isNegatableTerm has confirmed that shape.
        Preconditions.checkPlain(ExpressionHelper.isOperatorNode(node))
        val group = node as GroupNode2?
        val type = group!!.getType()
        Preconditions.checkPlain(type == Operator.POWER || type == Operator.ROOT)
        val exponent = ExpressionHelper.childForOperator(group)
        val number = exponent as EditableNumber?
        Preconditions.checkPlain(ExpressionHelper.isNumberNode(exponent))
        val value = number!!.value
        // A null value means the number is held in its fraction buffer, which is negated in place
        // instead of being reassigned.
        if (value != null) {
            // Negating an exponent of -1 gives 1, so x^-1 returns the base x alone, detached from
            // the power so it can go into a new chain. Any other exponent, such as -2, is
            // rewritten to 2 and the same node is returned.
            val negated = value.negate()
            if (negated.compareTo(BigDecimal.ONE) == 0) {
                val base = ExpressionHelper.getFirstChild(group)
                base.setParent(null)
                return base
            }
            number.assignValue(negated, true)
        } else {
            val fraction = number.buffer!!
            fraction.negate()
            // The same rule applies to a buffered fraction: an exponent that reads as one after
            // negation leaves just the base.
            if (number.buffer!!.isOne()) {
                val base = ExpressionHelper.getFirstChild(group)
                base.setParent(null)
                return base
            }
        }
        // Reformats the changed exponent so its display matches its new value before the power
        // node is returned.
        simplifyNumber(number)
        return node
    }

    /** Return the formatter in use, defaulting to the active instance. */
    fun getContext(): DecimalFormatter {
        // The non-null assertion throws when neither setContext nor DecimalFormatter.instance has
        // supplied a formatter.
        return this.context ?: DecimalFormatter.instance!!
    }

    /** Enable or disable pulling the sign of a negative numerator in front of its fraction. */
    fun setAllowExpansion(enabled: Boolean) {
        this.allowExpansion = enabled
    }

    /** Override the entry policy. */
    fun setPolicy(policy: EntryKind?) {
        this.policy = policy
    }

    /** The history pages set the entry policy from their entry's kind (type). */
    fun setDetail(kind: EntryKind?) = setPolicy(kind)

    /** Enable or disable the reordering of terms. */
    fun setActive(active: Boolean) {
        this.active = active
    }

    /** Override the scope passed to the formatter. */
    fun setScope(scope: Dictionary?) {
        // The scope is also swapped for Dictionary.PLAIN for a moment inside simplifyFunction and
        // restored afterwards.
        this.scope = scope
    }

    /** Override the precision passed to the formatter. */
    fun setPrecision(precision: Int) {
        // precision is the last argument to every formatCore call in simplifyNumber.
        this.precision = precision
    }

    /** The history pages give the notation their numbers are shown in (the editor's ordering) under this name: [setScope]. */
    fun setPrecision(ordering: Dictionary?) = setScope(ordering)

    /** Dispatch to the appropriate sub-rule for the node at the given cursor. */
    fun normalizeAt(cell: Cell) {
        // The cell's range comes from the store. When the node is a chain and that range covers
        // exactly one operand, that operand is examined instead of the chain.
        var node = cell.getNode()
        var start: Int = this.store.startIndex(cell)
        var end: Int = this.store.endIndex(cell)
        if (node is FormulaChain) {
            if (start == end - 1) {
                node = node.getOperand(start)
            }
        }
        // A fraction gets its numerator and denominator chains sorted; anything else goes to
        // sortArguments, which requires the cell's node to be a FormulaChain.
        if (ExpressionHelper.hasOperatorType(node, Operator.FRACTION)) {
            normalizeOperatorPair(node as GroupNode2?)
        } else {
            sortArguments(cell)
        }
    }

    /** Reorder top-level chain terms by precedence/canonical rank. */
    fun sortArguments(cell: Cell) {
        // The cell's node must be a chain; the store supplies the half-open operand range [start,
        // end) that gets sorted.
        val chain = cell.getNode() as FormulaChain?
        val start: Int = this.store.startIndex(cell)
        val end: Int = this.store.endIndex(cell)
        // rankList mirrors the slice: entry i holds the rank of operand start + i, and moveElement
        // keeps it in step with the chain.
        val rankList: MutableList<Int> = collectRanks(chain, start, end)
        var index = start
        // Insertion sort: each non-number operand moves left to the first earlier position whose
        // rank is higher, or equal but placed after it by compareOperands. Number operands are
        // never moved themselves. Example: ranks [201 for x, 1 for 2, 3 for pi] end as [pi, x, 2],
        // because pi's rank 3 is below x's 201.
        while (index < end) {
            val operand = chain!!.getOperand(index)
            if (!ExpressionHelper.isNumberNode(operand)) {
                val rank = rankList[index - start]
                var insertPos = start
                while (insertPos < index) {
                    val otherRank = rankList[insertPos - start]
                    // Equal ranks fall back to compareOperands; a result of zero or more keeps the
                    // scan going, so ties keep their original order.
                    if (rank < otherRank || (otherRank == rank && compareOperands(rank, operand, chain.getOperand(insertPos)) < 0)) {
                        break
                    }
                    insertPos++
                }
                // When insertPos reaches index, the operand already follows every lower or equal
                // rank and stays where it is.
                if (insertPos < index) {
                    moveElement(chain, index, insertPos, rankList, start)
                }
            }
            index++
        }
    }

    /** Compare two operands of the same category for relative ordering. */
    fun compareOperands(rank: Int, first: GameNode?, second: GameNode?): Int {
        // Ranks 101 to 103 are the roots with a number first child and an index of -1, 1 or 2.
        // Both operands are evaluated through the store and compared by numeric value, so the
        // smaller value sorts first.
        when (rank) {
            101, 102, 103 -> {
                val firstValue = this.store.evaluate(first as GroupNode2, true)
                val value = ExpressionHelper.numericValue(firstValue)
                val otherValue = ExpressionHelper.numericValue(this.store.evaluate(second as GroupNode2, true))
                return value.compareTo(otherValue)
            }
            // Rank 201 covers variables and powers of variables. A variable contributes its own
            // name, any other node the name of the node that store.evaluate returns, and the two
            // names are compared with compareTo.
            201 -> {
                val firstGroup = first as GroupNode2?
                val variable = Operator.VARIABLE
                val firstType = firstGroup!!.getType()
                val firstName =
                    if (firstType == variable) firstGroup.getName() else (this.store.evaluate(firstGroup) as GroupNode2).getName()
                val secondGroup = second as GroupNode2?
                val secondType = secondGroup!!.getType()
                val secondName =
                    if (secondType == variable) secondGroup.getName() else (this.store.evaluate(secondGroup) as GroupNode2).getName()
                return firstName!!.compareTo(secondName!!)
            }
            else -> return 0
        }
    }

    /** Numeric rank for an operand, used to order the factors of a product. */
    fun classifyOperand(node: GameNode?): Int {
        // Lower ranks sort earlier: numbers 1, imaginary unit 2, pi 3, Euler 4, roots with a
        // number first child 101 to 104, variables and powers of variables 201, SIN to CSC 301 to
        // 306, other operator nodes 391, group, compound, composite and special nodes 401,
        // constants and powers of constants 501.
        if (ExpressionHelper.isNumberNode(node)) {
            return 1
        }
        if (ExpressionHelper.isGroupNode(node)) {
            return 401
        }

        if (ExpressionHelper.isCompoundNode(node)) {
            return 401
        }

        if (ExpressionHelper.isCompositeNode(node)) {
            return 401
        }
        if (ExpressionHelper.isSpecialNode(node)) {
            return 401
        }
        // Every node that reaches this cast must be a GroupNode2; a null node throws at the
        // assertion.
        val group = node as GroupNode2?
        val type = group!!.getType()
        if (type == Operator.IMAGINARY_UNIT) {
            return 2
        }
        if (type == Operator.PI) {
            return 3
        }
        if (type == Operator.EULER) {
            return 4
        }
        // A root whose first child is not a number skips these ranks and falls through to the when
        // below, landing on 391. The same happens to a power whose base is neither constant nor
        // variable.
        if (type == Operator.ROOT) {
            if (ExpressionHelper.isNumberNode(ExpressionHelper.getFirstChild(group))) {
                val index = ExpressionHelper.childForOperator(group)
                // The index is matched against -1, 1 and 2 in that order; any other index value
                // gives 104.
                if (ExpressionHelper.hasNumericValue(index, DecimalMath.getNegOne())) {
                    return 101
                }
                if (ExpressionHelper.hasNumericValue(index, DecimalMath.getOne())) {
                    return 102
                }
                if (ExpressionHelper.hasNumericValue(index, DecimalMath.getTwo())) {
                    return 103
                }
                return 104
            }
        } else if (type == Operator.POWER) {
            val base = ExpressionHelper.getFirstChild(group)
            // Constants are checked before variables, so a constant base ranks 501 and sorts after
            // the variable rank 201.
            if (Evaluator.isConstantNode(base)) {
                return 501
            }
            if (ExpressionHelper.isVariableNode(base)) {
                return 201
            }
        } else if (type == Operator.VARIABLE) {
            if (Evaluator.isConstantNode(group)) {
                return 501
            }
            return 201
        }
        when (type) {
            Operator.SIN -> {
                return 301
            }
            Operator.COS -> {
                return 302
            }
            Operator.TAN -> {
                return 303
            }
            Operator.COT -> {
                return 304
            }
            Operator.SEC -> {
                return 305
            }
            Operator.CSC -> {
                return 306
            }
            else -> {
                return 391
            }
        }
    }

    /** Collect ranks for a slice of the chain into a list. */
    fun collectRanks(chain: FormulaChain?, start: Int, end: Int): MutableList<Int> {
        // The returned list is parallel to the slice: element i belongs to operand start + i.
        val rv = ArrayList<Int>()
        var index = start
        while (index < end) {
            val operand = chain!!.getOperand(index)
            index++
            rv.add(classifyOperand(operand))
        }
        return rv
    }

    /** Physically move an operand and its rank to restore sorted order. */
    fun moveElement(chain: FormulaChain?, from: Int, to: Int, ranks: MutableList<Int>, start: Int) {
        // Operand and rank move together so that ranks stays aligned with the chain; the rank
        // index is offset by start because the list covers only the slice.
        val node = chain!!.getOperand(from)
        chain.removeOperand(from)
        val removed = ranks.removeAt(from - start)
        // Removing first shifts later positions down by one, so a forward move inserts at to - 1.
        // sortArguments only moves backward, where to is used unchanged: moving from 4 to 1
        // inserts at 1.
        val insertAt = if (from < to) to - 1 else to
        chain.insertOperand(insertAt, node)
        ranks.add(insertAt - start, removed)
    }

    /** Sort the numerator and denominator chains of a fraction. */
    fun normalizeOperatorPair(fraction: GroupNode2?) {
        // Both children are sorted independently, each through a cell at index 0 of its own chain.
        // A child that is not a chain, such as a single number, is left alone.
        Preconditions.checkPlain(fraction!!.getType() == Operator.FRACTION)
        val numerator = fraction.getChild2(0)
        if (numerator is FormulaChain) {
            sortArguments(Cell(numerator, 0))
        }
        val denominator = fraction.getChild2(1)
        if (denominator is FormulaChain) {
            sortArguments(Cell(denominator, 0))
        }
    }

    /** Create a clean presentation number for a value with no prior state. */
    fun makeNumber(decimal: BigDecimal): EditableNumber {
        // The number created here is only a template: the caller receives a formatted copy made by
        // cloneNumber, so simplifyNumber's requirements on settings, policy and scope apply.
        val number = EditableNumber(Direction.DEFAULT)
        number.assignValue(decimal, true)
        return cloneNumber(number)
    }

    /** Clamp a BigDecimal to the Int range. */
    fun toClampedInt(decimal: BigDecimal?): Int {
        // Values above DecimalMath's maximum saturate to Int.MAX_VALUE and values below its
        // minimum to Int.MIN_VALUE. Other values lose their fractional part through toBigInteger,
        // so 2.7 gives 2 and -2.7 gives -2.
        if (decimal!!.compareTo(DecimalMath.getMaxValue()) >= 1) {
            return Integer.MAX_VALUE
        }
        if (decimal.compareTo(DecimalMath.getMinValue()) <= -1) {
            return Integer.MIN_VALUE
        }
        return decimal.toBigInteger().toInt()
    }

    /** Assemble the child categories of a product into a typed argument list. */
    fun analyzeArguments(cell: Cell): MutableList<Int?> {
        // One ResultState collects every factor of the slice. A fraction contributes the factors
        // of both its numerator and its denominator to that same state, and visitOperand ignores
        // number factors.
        val state = ResultState(this)
        val chain = cell.getNode() as FormulaChain
        val start: Int = this.store.startIndex(cell)
        val end: Int = this.store.endIndex(cell)
        for (index in start..<end) {
            val operand = chain.getOperand(index)
            if (ExpressionHelper.isOperatorNode(operand)) {
                val group = operand as GroupNode2?
                if (group!!.getType() == Operator.FRACTION) {
                    val numerator = group.getChild2(0)
                    if (numerator is FormulaChain) {
                        visitOperands(numerator, state)
                    } else {
                        visitOperand(numerator, state)
                    }
                    val denominator = group.getChild2(1)
                    if (denominator is FormulaChain) {
                        visitOperands(denominator, state)
                    } else {
                        visitOperand(denominator, state)
                    }
                    continue
                }
            }
            visitOperand(operand, state)
        }
        // state.toList() gives the list that sortByRank compares element by element through
        // compareRankLists.
        return state.toList().toMutableList()
    }

    /** Record the kind and exponent of one factor in the result state. */
    fun visitOperand(node: GameNode?, state: ResultState) {
        // Number factors leave the state unchanged. Any factor this method does not recognise
        // records a precision of -2, which also ends the processing of that factor.
        if (ExpressionHelper.isNumberNode(node)) {
            return
        }
        if (Evaluator.isSimpleNode(node)) {
            state.swapped = true
        }
        // A node that is not an operator node, such as a bracket group, records precision -2 and
        // nothing else.
        if (!ExpressionHelper.isOperatorNode(node)) {
            state.precision = -2
            return
        }
        val group = node as GroupNode2?
        val type = group!!.getType()
        // The imaginary unit sets inverted, then matches none of the later branches, so it also
        // reaches the final precision = -2.
        if (type == Operator.IMAGINARY_UNIT) {
            state.inverted = true
        }
        // A variable whose name has a slot in the state marks that slot -1; a name without a slot
        // records precision -2.
        if (type == Operator.VARIABLE) {
            val slot = state.findIndex(group.getName()!!)
            if (slot != -1) {
                state.slots[slot] = -1
                return
            }
            state.precision = -2
            return
        }
        var decimal: BigDecimal? = null
        // For a power, recordOperator records the exponent of an operator base before the number
        // check. So sin(x)^2 records 2 for sin and, because its base is neither a variable nor
        // Euler, also records precision -2.
        if (type == Operator.POWER) {
            val base = ExpressionHelper.getFirstChild(group)
            val exponent = ExpressionHelper.childForOperator(group)
            if (ExpressionHelper.isNumberNode(exponent)) {
                decimal = ExpressionHelper.decimalOrNull(exponent)
            }
            if (ExpressionHelper.isOperatorNode(base)) {
                recordOperator(
                    state, (base as GroupNode2).getType(), exponent
                )
            }
            // A power whose exponent is not a number, or is a number without a decimal value,
            // records precision -2.
            if (decimal == null) {
                state.precision = -2
                return
            }
            // A variable base stores the negated, clamped exponent in its slot, so x^3 stores -3
            // when x has a slot. A power of Euler stores the negated exponent in fontSize instead.
            if (ExpressionHelper.isVariableNode(base)) {
                val slot = state.findIndex((base as GroupNode2).getName()!!)
                if (slot != -1) {
                    state.slots[slot] = -toClampedInt(decimal)
                }
            } else {
                if (ExpressionHelper.isOperatorNode(base)) {
                    if ((base as GroupNode2).getMode() == Operator.EULER) {
                        state.fontSize = -toClampedInt(decimal)
                        return
                    }
                }
                state.precision = -2
            }
            return
        }
        // A root counts only when its index has a decimal value and its first child is a number.
        // An index of 2, 3 or 4 stores the clamped value of that first child in offset, depth or
        // step, so a root of index 2 over 5 sets offset to 5; any other root records precision -2.
        if (type == Operator.ROOT) {
            val radicand = ExpressionHelper.getFirstChild(group)
            val index = ExpressionHelper.childForOperator(group)
            if (ExpressionHelper.isNumberNode(index)) {
                if ((index as EditableNumber).value != null) {
                    decimal = ExpressionHelper.numericValue(index)
                }
            }
            if (decimal != null && ExpressionHelper.isNumberNode(radicand)) {
                if (toClampedInt(decimal) == 2) {
                    state.offset = toClampedInt(ExpressionHelper.numericValue(radicand))
                    return
                } else if (toClampedInt(decimal) == 3) {
                    state.depth = toClampedInt(ExpressionHelper.numericValue(radicand))
                    return
                } else if (toClampedInt(decimal) == 4) {
                    state.step = toClampedInt(ExpressionHelper.numericValue(radicand))
                    return
                } else {
                    state.precision = -2
                    return
                }
            }
            state.precision = -2
            return
        }
        // The six function types record an exponent of 1 through recordOperator, since they carry
        // no power.
        if (type == Operator.SIN || type == Operator.COS || type == Operator.TAN || type == Operator.COT || type == Operator.SEC || type == Operator.CSC) {
            recordOperator(state, type, null)
            return
        }
        // Pi and Euler lower precision to -1 only when it is higher; an earlier -2 is kept because
        // Math.min keeps the smaller value.
        if (type == Operator.PI) {
            state.precision = Math.min(state.precision, -1)
            return
        }
        if (type == Operator.EULER) {
            state.precision = Math.min(state.precision, -1)
            return
        }
        state.precision = -2
    }

    /** Record every operand of a chain in the result state. */
    fun visitOperands(chain: FormulaChain, state: ResultState) {
        // The count comes from the chain itself rather than from the store, so every operand is
        // visited, not just a cell's slice.
        val operandCount = chain.getChildCount()
        var index = 0
        while (index < operandCount) {
            val operand = chain.getOperand(index)
            index++
            visitOperand(operand, state)
        }
    }

    /** Run [analyzeArguments] on every operand of a bracketed list. */
    fun collectFlags(chain: FormulaChain): MutableList<MutableList<Int?>> {
        // Builds one rank list per index from 0 to the store's child count. Each list comes from
        // analyzeArguments on the slice the store reports for a single cell, which setIndex moves
        // along.
        val rv = ArrayList<MutableList<Int?>>()
        val count = this.store.childCount(chain)
        var index = 0
        val cell = Cell(chain, 0)
        while (index < count) {
            cell.setIndex(index)
            val flags = analyzeArguments(cell)
            index++
            rv.add(flags)
        }
        return rv
    }

    /** Record the exponent of a function factor in its slot. */
    fun recordOperator(state: ResultState, type: Operator?, exponent: GameNode?) {
        // count becomes 1 with no exponent, the clamped value of a number exponent, or
        // Int.MAX_VALUE for a non-number exponent. A number without a decimal value returns
        // without recording anything.
        val count: Int
        if (exponent == null) {
            count = 1
        } else if (ExpressionHelper.isNumberNode(exponent)) {
            val decimal = ExpressionHelper.decimalOrNull(exponent) ?: return
            count = toClampedInt(decimal)
        } else {
            count = Int.MAX_VALUE
        }
        // Each function type writes count to its own field of the state; any other operator type
        // records nothing.
        if (type == Operator.SIN) {
            state.setLeading(count)
        } else if (type == Operator.COS) {
            state.width = count
        } else if (type == Operator.TAN) {
            state.rounding = count
        } else if (type == Operator.COT) {
            state.height = count
        } else if (type == Operator.SEC) {
            state.setScale(count)
        } else if (type == Operator.CSC) {
            state.bias = count
        }
    }

    /** Compare two rank lists element by element; missing ranks count as zero. */
    fun compareRankLists(first: List<Int?>, second: List<Int?>): Int {
        // Only the common prefix is compared, with null entries read as 0, so lists that agree on
        // it compare equal even when their lengths differ. Example: [1, 5] against [1, 3, 9] gives
        // 1, because 5 > 3.
        val min = Math.min(first.size, second.size)
        for (index in 0..<min) {
            val value = first[index] ?: 0
            val otherValue = second[index] ?: 0
            if (value < otherValue) {
                return -1
            }
            if (value > otherValue) {
                return 1
            }
        }
        return 0
    }

    /** Append an operand to a chain, flattening chains joined only by implicit multiplication. */
    fun appendOperand(chain: FormulaChain, node: GameNode) {
        // New operands always go at the end of the chain.
        var operand = node
        var insertIdx = chain.getChildCount()
        // A composite operand whose operators are all implicit multiplication is spliced in
        // operand by operand instead of being nested. Appending [2, x] to [y] gives [y, 2, x], and
        // operatorBetween makes the join before the number 2 an explicit multiply.
        if (ExpressionHelper.isCompositeNode(operand)) {
            val inner = operand as FormulaChain
            if (hasOnlyDefaultOps(inner)) {
                val count = inner.getChildCount()
                for (index in 0..<count) {
                    chain.insertOperand(insertIdx, inner.getChild(index))
                    // Each operand after the first gets a join: it is first set to implicit
                    // multiplication, then replaced when operatorBetween wants a different
                    // operator for the new operand.
                    if (insertIdx > 0) {
                        val previous = insertIdx - 1
                        val implicit = Operator.IMPLICIT_MULTIPLY
                        chain.setOperatorAt(previous, implicit)
                        val joining = operatorBetween(chain, insertIdx)
                        if (joining != implicit) {
                            chain.setOperator(previous, joining)
                        }
                    }
                    insertIdx++
                }
                return
            }
        }
        // Any other composite operand is wrapped in a GroupNode with locked2 and forced set, so
        // its inner operators stay grouped inside the product.
        if (ExpressionHelper.isCompositeNode(operand)) {
            val group = GroupNode()
            group.locked2 = true
            group.forced = true
            group.replaceChild(operand)
            operand = group
        }
        chain.insertOperand(insertIdx, operand)
        if (insertIdx > 0) {
            val previous = insertIdx - 1
            val implicit = Operator.IMPLICIT_MULTIPLY
            chain.setOperatorAt(previous, implicit)
            val joining = operatorBetween(chain, insertIdx)
            if (joining != implicit) {
                chain.setOperator(previous, joining)
            }
        }
    }

    /** Clean, re-evaluate and rewrite a number node in its canonical form. */
    fun simplifyNumber(number: EditableNumber) {
        // The display panel is built from the current AppSettings2 ident (asserted non-null) and
        // display mode, and its format is passed to formatCore. The panel is created even when the
        // number is left unchanged.
        val formatter = getContext()
        val display = useAlt
        val factory = LayoutPanelFactory
        val ident = display.getIdent()!!
        val panel = factory.createPanel(ident, display.getDisplayMode(), false)
        // Only numbers of PLAIN or ROUNDED type that have a decimal value are reformatted; any
        // other type, or a null value, leaves the number untouched.
        var fraction = number.value
        val mode = number.type
        val plain = NodeMode.PLAIN
        if (mode == plain) {
            if (fraction != null) {
                // The copy is taken and marked dirty before formatting, then handed to copyFrom
                // after formatCore has written into the buffer. A missing buffer is created first
                // because formatCore writes into it.
                val clone = number.copyNode(false) as EditableNumber
                clone.markDirty()
                if (number.buffer == null) {
                    number.setState(plain, CalcNumber(), false)
                }
                formatter.formatCore(
                    number.value!!,
                    number.buffer!!,
                    settings!!,
                    policy!!,
                    scope!!,
                    panel!!.getFormat(),
                    precision
                )
                // A PLAIN number always ends unlocked.
                number.locked = false
                number.copyFrom(clone)
                return
            }
        } else {
            val rounded = NodeMode.ROUNDED
            if (number.type == rounded && fraction != null) {
                val clone = number.copyNode(false) as EditableNumber
                clone.markDirty()
                if (number.buffer == null) {
                    number.setState(rounded, CalcNumber(), false)
                }
                var entryKind = policy!!
                // A terminal ROUNDED number is formatted as DECIMAL, from a value first passed
                // through DecimalMath.round with 8 and stored back. Other ROUNDED numbers use the
                // current policy.
                if (number.isTerminal()) {
                    entryKind = EntryKind.DECIMAL
                    fraction = DecimalMath.round(fraction, 8)
                    number.setDecimalValue(fraction)
                }
                formatter.formatCore(
                    fraction,
                    number.buffer!!,
                    settings!!,
                    entryKind,
                    scope!!,
                    panel!!.getFormat(),
                    precision
                )
                // A ROUNDED number stays locked exactly when the formatted buffer holds a
                // fraction.
                number.locked = number.buffer!!.hasFraction()
                number.copyFrom(clone)
            }
        }
    }

    /** Reorder the top-level operands by their rank lists. */
    fun sortByRank(chain: FormulaChain) {
        // A single operand needs no ordering; an empty chain has a count of zero, so the loop does
        // nothing.
        val count = this.store.childCount(chain)
        if (count != 1) {
            // Stable insertion sort on rank lists: an operand moves before the first earlier
            // operand whose list compares greater, and ties keep their order. rankList is updated
            // to mirror each move the store makes.
            val rankList = collectFlags(chain)
            var scanIdx = 0
            while (scanIdx < count) {
                val tentative = rankList[scanIdx]
                var insertPos = 0
                while (insertPos < scanIdx && compareRankLists(tentative, rankList[insertPos]) >= 0) {
                    insertPos++
                }
                if (insertPos < scanIdx) {
                    this.store.moveOperand(chain, scanIdx, insertPos)
                    // After a move, a negative number may now lead the chain, so it is reformatted
                    // in that position.
                    if (ExpressionHelper.isNumberNode(chain.getOperand(0))) {
                        val leader = chain.getOperand(0) as EditableNumber?
                        if (leader!!.isNegative) {
                            simplifyNumber(leader)
                        }
                    }
                    rankList.removeAt(scanIdx)
                    rankList.add(insertPos, tentative)
                }
                scanIdx++
            }
        }
    }

    /** Walk every child of a chain, applying normalization and sorting. */
    fun normalizeChildren(chain: FormulaChain) {
        // normalizeAt runs for each index through one reused cell, then sortByRank orders the
        // operands themselves; both steps are skipped while active is false.
        val n = this.store.childCount(chain)
        val cell = Cell(chain, 0)
        var index = 0
        while (index < n) {
            cell.setIndex(index)
            if (this.active) {
                normalizeAt(cell)
            }
            index++
        }
        if (this.active) {
            sortByRank(chain)
        }
    }

    /** Wrap every chain operand in a bracket group. */
    fun expandSubterms(chain: FormulaChain) {
        // Operands are replaced in place by removal and reinsertion at the same index, so the
        // count n stays valid for the loop; non-composite operands are left as they are.
        val n = chain.getChildCount()
        var index = 0
        while (index < n) {
            val operand = chain.getOperand(index)
            if (ExpressionHelper.isCompositeNode(operand)) {
                val group = GroupNode()
                group.locked2 = true
                group.forced = true
                chain.removeOperand(index)
                group.replaceChild(operand)
                chain.insertOperand(index, group)
            }
            index++
        }
    }

    /** Return the operator that should join the operand at the given index. */
    fun operatorBetween(chain: FormulaChain, index: Int): Operator {
        // A number, or an operator node that is not left-absorbable, needs an explicit multiply,
        // and so do two special nodes side by side. Everything else joins by implicit
        // multiplication.
        val operand = chain.getOperand(index)
        if (ExpressionHelper.isOperatorNode(operand)) {
            val group = operand as GroupNode2?
            if (!group!!.isLeftAbsorbable()) {
                return Operator.MULTIPLY
            }
        }
        if (ExpressionHelper.isNumberNode(operand)) {
            return Operator.MULTIPLY
        }
        if (ExpressionHelper.isSpecialNode(operand) && index > 0
            && ExpressionHelper.isSpecialNode(chain.getChild(index - 1))
        ) {
            return Operator.MULTIPLY
        }
        return Operator.IMPLICIT_MULTIPLY
    }

    /** Remove a leading 1 in a product/quotient chain (e.g. 1*x becomes x). */
    fun normalizeFirst(chain: FormulaChain) {
        // Only a chain of two or more operands changes: a leading number that reads as one is
        // removed with the operator after it, so 1·x becomes x, while a lone 1 is kept.
        if (chain.getChildCount() >= 2) {
            val first = chain.getOperand(0)
            if (ExpressionHelper.isNumberNode(first) && ExpressionHelper.isOne(first)
            ) {
                chain.removeOperand(0)
                chain.removeOperatorAt(0)
            }
        }
    }

    /** Append a numerator/denominator segment to the result chain, as a fraction when a denominator is present. */
    fun mergeSegment(result: FormulaChain, sign: Operator, numerator: FormulaChain, denominator: FormulaChain) {

        var sign = sign
        var denominatorNode: GameNode = denominator
        var combined: GameNode = numerator
        // Both chains must be empty or hold one more operand than operators, the shape
        // appendOperand builds.
        Preconditions.checkPlain(
            ((numerator.getChildCount() == 0) && (numerator.getOperatorCount() == 0)) || (numerator.getChildCount() == numerator.getOperatorCount() + 1)
        )
        Preconditions.checkPlain(
            ((denominator.getChildCount() == 0) && (denominator.getOperatorCount() == 0)) || (denominator.getChildCount() == denominator.getOperatorCount() + 1)
        )
        // Once leading ones are dropped, an empty numerator becomes 1, so a term made only of
        // divided factors, such as x^-1, yields 1/x.
        normalizeFirst(numerator)
        normalizeFirst(denominator)
        if (numerator.getChildCount() == 0) {
            numerator.insertOperand(0, makeNumber(BigDecimal.ONE))
        }
        var resultCount = result.getChildCount()
        // Without a denominator the term is a plain product. A leading negative number moves into
        // the sign only when something precedes it in the result and the sign is not a split
        // operator, so a + (-3)x becomes a - 3x, while a leading -3x keeps its own sign.
        if (denominator.getChildCount() == 0) {
            if (ExpressionHelper.isNumberNode(numerator.getChild(0))) {
                val leading = numerator.getChild(0) as EditableNumber?
                if (leading!!.isNegative && resultCount > 0) {
                    if (!Operator.splitOperators().contains(sign)) {
                        leading.negate()
                        simplifyNumber(leading)
                        // Any sign other than PLUS becomes PLUS here.
                        sign = if (sign == Operator.PLUS) Operator.MINUS else Operator.PLUS
                    }
                }
            }
            // A leading -1 negated above now reads as 1 and is dropped when an implicit or
            // explicit multiply follows it, so a + (-1)x becomes a - x.
            if (numerator.getChildCount() >= 2) {
                if (ExpressionHelper.isOne(numerator.getOperand(0))) {
                    if ((numerator.getOperatorAt(0) == Operator.IMPLICIT_MULTIPLY) || (numerator.getOperatorAt(0) == Operator.MULTIPLY)) {
                        numerator.removeOperand(0)
                        numerator.removeOperatorAt(0)
                    }
                }
            }
            // A one-operand numerator is used directly rather than as a chain.
            if (numerator.getChildCount() == 1) {
                combined = numerator.getChild(0)
            }
        } else {
            // With a denominator, the sign of a negative leading number always moves into the
            // term's sign, even for the first term of the result.
            if (ExpressionHelper.isNumberNode(numerator.getChild(0))) {
                val leading = numerator.getChild(0) as EditableNumber?
                if (leading!!.isNegative) {
                    leading.negate()
                    simplifyNumber(leading)
                    sign = if (sign == Operator.PLUS) Operator.MINUS else Operator.PLUS
                }
            }
            if (numerator.getChildCount() >= 2) {
                if (ExpressionHelper.hasNumericValue(numerator.getOperand(0), BigDecimal.ONE)) {
                    if ((numerator.getOperatorAt(0) == Operator.IMPLICIT_MULTIPLY) || (numerator.getOperatorAt(0) == Operator.MULTIPLY)) {
                        numerator.removeOperand(0)
                        numerator.removeOperatorAt(0)
                    }
                }
            }
            if (denominator.getChildCount() >= 2) {
                if (ExpressionHelper.hasNumericValue(denominator.getOperand(0), BigDecimal.ONE)) {
                    if ((denominator.getOperatorAt(0) == Operator.IMPLICIT_MULTIPLY) || (denominator.getOperatorAt(0) == Operator.MULTIPLY)) {
                        denominator.removeOperand(0)
                        denominator.removeOperatorAt(0)
                    }
                }
            }
            // Single operands replace their chains and an outer bracket group is unwrapped on both
            // sides, since the fraction already groups each part.
            if (numerator.getChildCount() == 1) {
                combined = numerator.getChild(0)
            }
            if (combined is GroupNode) {
                combined = combined.getChild(0)
            }
            if (denominator.getChildCount() == 1) {
                denominatorNode = denominator.getChild(0)
            }
            val lower: GameNode = if (denominatorNode is GroupNode) denominatorNode.getChild(0) else denominatorNode
            // Example: sign MINUS, numerator [x] and denominator [2] give the FRACTION node x/2,
            // with its sign carried separately in sign.
            val fraction = GroupNode2()
            fraction.setMode(Operator.FRACTION)
            fraction.insertChild2(0, combined)
            fraction.insertChild2(1, lower)
            combined = fraction
        }
        // A leading minus needs a left operand, so an empty result first receives a Placeholder2
        // and the sign is then added as an operator; the example above becomes [placeholder,
        // MINUS, x/2].
        if ((resultCount == 0) && (sign == Operator.MINUS)) {
            resultCount++
            result.insertOperand(0, Placeholder2())
        }
        // Once the result has content, the term's sign is added before it, so terms are joined by
        // their signs.
        if (resultCount > 0) {
            result.addOperator(sign)
        }
        // A product without a denominator is spliced in operand by operand, with its own
        // operators, so the result stays one flat chain.
        if (combined is FormulaChain) {
            val inner = combined
            val count = inner.getChildCount()
            var index = 0
            while (index < count) {
                result.addOperand(inner.getChild(index))
                if (index < count - 1) {
                    result.addOperator(inner.getOperatorAt(index))
                }
                index++
            }
            return
        }
        result.addOperand(combined)
    }

    /** Clone a number node with preserved state, then simplify the result. */
    fun cloneNumber(number: EditableNumber): EditableNumber {
        // The copy is reformatted, not the given number, so the source tree keeps its own state.
        val copy = number.copyNode(false) as EditableNumber
        simplifyNumber(copy)
        return copy
    }

    /** Copy a placeholder node into the new tree. */
    fun copyPlaceholder(placeholder: Placeholder2): GameNode {
        return placeholder.copyNode(false)
    }

    /** True if every operator in the chain is implicit multiplication. */
    fun hasOnlyDefaultOps(chain: FormulaChain?): Boolean {
        // A chain with no operators, such as a single operand, counts as all-implicit, so
        // appendOperand splices it.
        val operatorCount = chain!!.getOperatorCount()
        for (index in 0..<operatorCount) {
            if (chain.getOperatorAt(index) != Operator.IMPLICIT_MULTIPLY) {
                return false
            }
        }
        return true
    }

    /** Simplify (and optionally expand) a matrix-shaped node. */
    fun simplifyMatrix(grid: CellGrid): GameNode {
        // The copy keeps the grid's row count, its column count from getColumnCount(false) and its
        // hasExtra flag, and every cell is simplified recursively.
        val rows = grid.getRowCount()
        val columns = grid.getColumnCount(false)
        val copy = CellGrid()
        copy.hasExtra = grid.hasExtra
        copy.resize(rows, columns)
        var i = 0
        while (i < rows) {
            var j = 0
            while (j < columns) {
                copy.setCell(i, j, simplifyNode(grid.getCell(i, j)))
                j++
            }
            i++
        }
        // addExtraCells is called only outside expand mode and only when the source grid had no
        // extra cells, so a grid that already has them is not extended again.
        if (!(this.expandMode || grid.hasExtra)) {
            copy.addExtraCells()
        }
        return copy
    }

    /** Simplify a node, writing the fraction parts of a relation as mixed numbers. */
    fun negateTerm(node: GameNode): GameNode {
        // A two-operator relation keeps its middle operand and simplifies the outer operands, each
        // through reduceFraction when isChoiceOp accepts it and through simplifyNode otherwise. It
        // is rebuilt right-nested, as first op (middle op last).
        if (ExpressionHelper.isEquation(node, 2)) {
            val first = ExpressionHelper.getFirstOperand(node)
            val simplifiedFirst = if (ExpressionHelper.isChoiceOp(first)) reduceFraction(first) else simplifyNode(
                first
            )
            val last = ExpressionHelper.getLastOperand(node)
            val simplifiedLast = if (ExpressionHelper.isChoiceOp(last)) reduceFraction(last) else simplifyNode(
                last
            )
            return ExpressionHelper.buildOperatorNode(
                simplifiedFirst, ExpressionHelper.getFirstOperator(node), ExpressionHelper.buildOperatorNode(
                    ExpressionHelper.getMiddleOperand(node), ExpressionHelper.getSecondOperator(node), simplifiedLast
                )
            )
        }
        // A one-operator relation keeps its left operand and always reduces its right side. Any
        // other node is reduced whole, so reduceFraction's need for two numeric children applies
        // to it.
        if (ExpressionHelper.isEquation(node, 1)) {
            val right = reduceFraction(ExpressionHelper.getLastOperand(node))
            return ExpressionHelper.makePair(ExpressionHelper.getFirstOperand(node), right)
        }
        return reduceFraction(node)
    }

    /** Simplify an operator node and its children. */
    fun simplifyFunction(function: GroupNode2): GameNode {
        val type = function.getType()
        // Expand mode tries the rewrites below in order and uses the first that applies; outside
        // it, only a root with an isTen index changes kind.
        if (this.expandMode) {
            val power = Operator.POWER
            if (type == power || function.getType() == Operator.ROOT) {

                // An exponent or index of one leaves just the simplified base, detached from its
                // old parent.
                if (ExpressionHelper.isOne(ExpressionHelper.childForOperator(function))) {
                    val base = simplifyNode(ExpressionHelper.getFirstChild(function))
                    base.setParent(null)
                    return base
                }
            }
            // A root that isConstantFunctionCall accepts becomes a product: reverseSubtract of its
            // converted radicand with a -1 number, then the imaginary unit joined by implicit
            // multiplication. A zero-valued radicand gives the imaginary unit alone.
            if (isConstantFunctionCall(function) && this.expandMode) {
                val imaginary = GroupNode2()
                imaginary.setMode(Operator.IMAGINARY_UNIT)
                val radicand = ExpressionHelper.getFirstChild(function)
                if (ExpressionHelper.isZeroValued(radicand)) {
                    return imaginary
                }
                val product = FormulaChain()
                // The -1 is built and reformatted under scope PLAIN, and the saved scope is
                // restored right after.
                val savedScope = this.scope
                this.scope = Dictionary.PLAIN
                val index = makeNumber(DecimalMath.getNegOne())
                simplifyNumber(index)
                this.scope = savedScope
                val copy = radicand.copyNode(false)
                // The radicand is copied first, so store.toFraction receives the copy rather than
                // the source tree.
                product.insertOperand(0, ExpressionHelper.reverseSubtract(simplifyNode(this.store.toFraction(copy)), index))
                product.setOperatorAt(0, Operator.IMPLICIT_MULTIPLY)
                product.insertOperand(1, imaginary)
                return product
            }
            val root = Operator.ROOT
            if (type == root || type == power) {
                val base = ExpressionHelper.getFirstChild(function)
                val exponent = ExpressionHelper.childForOperator(function)
                // A negative number exponent is simplified under scope PLAIN, with the saved scope
                // restored afterwards. A root is then rebuilt with reverseSubtract and a power
                // with additionOperator from the simplified parts.
                if (ExpressionHelper.isNumberNode(exponent)) {
                    val simplifiedExponent: GameNode
                    if (ExpressionHelper.isNegativeValued(exponent!!)) {
                        val savedScope = this.scope
                        this.scope = Dictionary.PLAIN
                        simplifiedExponent = simplifyNode(exponent)
                        this.scope = savedScope
                    } else {
                        simplifiedExponent = simplifyNode(exponent)
                    }
                    val simplifiedBase = simplifyNode(base)
                    if (type == root) {
                        return ExpressionHelper.reverseSubtract(simplifiedBase, simplifiedExponent)
                    }
                    return ExpressionHelper.additionOperator(simplifiedBase, simplifiedExponent)
                }
            }
            // With allowExpansion, a fraction whose numerator is a negative number, such as
            // (-3)/4, becomes [placeholder, MINUS, 3/4]. The cast requires that numerator to be an
            // EditableNumber.
            if (this.allowExpansion) {
                val fractionType = Operator.FRACTION
                if (type == fractionType) {
                    val numerator = function.getChild2(0) as EditableNumber
                    if (numerator.isNegative) {
                        val result = FormulaChain()
                        result.insertOperand(0, Placeholder2())
                        result.setOperatorAt(0, Operator.MINUS)
                        val fraction = GroupNode2()
                        fraction.setMode(fractionType)
                        val positive = numerator.copyNode(false) as EditableNumber
                        positive.negate()
                        simplifyNumber(positive)
                        val denominator = simplifyNode(function.getChild2(1))
                        fraction.insertChild2(0, positive)
                        fraction.insertChild2(1, denominator)
                        result.insertOperand(1, fraction)
                        return result
                    }
                }
            }
            // Otherwise the node is copied with its name, type and simplified children, and
            // foldNegation may then turn the copy into a root.
            val copy = GroupNode2()
            copy.setName(function.getName())
            copy.setMode(type)
            val count = function.getChildCount()
            var index = 0
            while (index < count) {
                copy.insertChild2(index, simplifyNode(function.getChild2(index)))
                index++
            }
            foldNegation(copy)
            return copy
        }
        // Outside expand mode the copy keeps name, type and simplified children. The only
        // exception is a root whose index ExpressionHelper.isTen accepts, which is replaced by an
        // SQRT node over the simplified radicand.
        val copy = GroupNode2()
        copy.setName(function.getName())
        copy.setMode(type)
        if (type == Operator.ROOT && ExpressionHelper.isTen(
                ExpressionHelper.childForOperator(
                    function
                )
            )
        ) {
            val radicand = simplifyNode(ExpressionHelper.getFirstChild(function))
            return ExpressionHelper.buildNode(Operator.SQRT, radicand)
        }
        val count = function.getChildCount()
        var index = 0
        while (index < count) {
            copy.insertChild2(index, simplifyNode(function.getChild2(index)))
            index++
        }
        return copy
    }

    /** Simplify every element of a list, keeping named elements in sorted order. */
    fun simplifyGroup(list: CompositeNode): GameNode {
        // Each element is simplified first. An element that isVariableWrapper accepts is placed by
        // findNamedIndex; any other element is appended at the end.
        val count = list.getChildCount()
        val result = CompositeNode()
        var index = 0
        while (index < count) {
            val element = simplifyNode(list.getChild(index))
            val name = if (ExpressionHelper.isVariableWrapper(element)) ExpressionHelper.wrapperVariable(element) else null
            if (name != null) {
                result.insertChild3(findNamedIndex(result, name), element)
            } else {
                result.addChild(element)
            }
            index++
        }
        return result
    }

    /** Simplify every cell of a matrix for display. */
    fun transformMatrix(grid: CellGrid): GameNode {
        // Works like simplifyMatrix, but each cell goes through simplifyVector, and neither
        // hasExtra nor extra cells are carried to the copy. filledRows holds the column count.
        val rowCount = grid.getRowCount()
        val filledRows = grid.getColumnCount(false)
        val copy = CellGrid()
        copy.resize(rowCount, filledRows)
        var i = 0
        while (i < rowCount) {
            var j = 0
            while (j < filledRows) {
                copy.setCell(i, j, simplifyVector(grid.getCell(i, j)))
                j++
            }
            i++
        }
        return copy
    }

    /** Find the insertion index for a name inside a list of named children. */
    fun findNamedIndex(list: CompositeNode, name: String): Int {
        // The scan covers only the leading named elements and stops at the first unnamed one. It
        // returns the index of the first element whose name BuiltinFunctions.matches accepts, so
        // the new element goes before it; otherwise it returns the list length, so the element is
        // appended.
        val count = list.getChildCount()
        var index = 0
        while (index < count) {
            val element = list.getChild(index)
            val elementName = ExpressionHelper.wrapperVariable(element)
            if (elementName == null) {
                break
            }
            if (BuiltinFunctions.matches(name, elementName, false)) {
                return index
            }
            index++
        }
        return count
    }

    /** Simplify a chain, splitting it at separator operators. */
    fun simplifyChain(chain: FormulaChain): GameNode {
        // Each split operator closes the slice before it, and the parts are combined left-nested.
        // For a + b ⋄ c ⋄ d, where ⋄ is a split operator, the slices are a + b, c and d, and the
        // result is ((a + b) ⋄ c) ⋄ d.
        var operatorCount = chain.getOperatorCount()
        var combined: GameNode? = null
        var separator: Operator? = null
        var start = 0
        for (index in 0..<operatorCount) {
            val op = chain.getOperatorAt(index)
            if (Operator.splitOperators().contains(op)) {
                val next = index + 1
                var part = simplifySlice(chain, start, next)
                if (combined != null) {
                    part = ExpressionHelper.buildOperatorNode(combined, separator!!, part)
                }
                combined = part
                separator = op
                start = next
            }
        }
        // The operand count is the operator count plus one, so the last slice runs to the end of
        // the chain; a chain with no split operator is a single slice.
        operatorCount++
        val last = simplifySlice(chain, start, operatorCount)
        if (combined == null) {
            return last
        }
        return ExpressionHelper.buildOperatorNode(combined, separator!!, last)
    }

    /**
     * Recursively simplify a parse node: number, placeholder, chain, matrix, operator,
     * group, range and composite nodes each have a dedicated rule.
     */
    fun simplifyNode(node: GameNode?): GameNode {
        // The first matching kind wins, so the order of these checks decides which rule applies to
        // a node that matches more than one.
        if (ExpressionHelper.isNumberNode(node)) {
            return cloneNumber(node as EditableNumber)
        }
        if (node is Placeholder2) {
            return copyPlaceholder(node)
        }
        if (node is FormulaChain) {
            return simplifyChain(node)
        }
        if (node is CellGrid) {
            return simplifyMatrix(node)
        }
        if (node is GroupNode2) {
            return simplifyFunction(node)
        }
        if (node is GroupNode) {
            return copyGroup(node)
        }
        if (node is Valve) {
            return copyRange(node)
        }
        if (node is CompositeNode) {
            return simplifyGroup(node)
        }
        // An unknown kind fails the precondition with the node's text. The null!! after it throws
        // NullPointerException, so this method never returns normally for such a node.
        Preconditions.fail(node.toString())
        return null!!
    }

    /** Clone a range node with its endpoints simplified independently. */
    fun copyRange(range: Valve): GameNode {
        // limit and the first status are copied as they are. Both endpoints must be present, since
        // each is asserted non-null before it is simplified.
        val copy = Valve()
        copy.limit = range.limit
        copy.setFirstStatus(range.getFirstStatus())
        copy.setFirst(simplifyNode(range.getFirst()!!))
        copy.setSecond(simplifyNode(range.getSecond()!!))
        return copy
    }

    /**
     * Simplify a slice of operands. In expand mode the factors of each sum term are split into
     * a numerator and a denominator; otherwise the slice is copied operand by operand.
     */
    fun simplifySlice(chain: FormulaChain, start: Int, end: Int): GameNode {
        // Expand mode rebuilds the slice term by term. A PLUS, MINUS or split operator closes the
        // current term through mergeSegment and starts a new one with that operator as its sign;
        // after that, DIVIDE routes a simplified factor to the denominator and every other
        // operator routes it to the numerator.
        if (this.expandMode) {
            val result = FormulaChain()
            var numerator = FormulaChain()
            var denominator = FormulaChain()
            var sign = Operator.PLUS
            var index = start
            while (index < end) {
                var operand = simplifyNode(chain.getOperand(index))
                // The first operand of the slice has no operator before it and is treated as
                // multiplied.
                var op = if (index > start) chain.getOperatorAt(index - 1) else Operator.MULTIPLY
                if ((op == Operator.PLUS) || (op == Operator.MINUS) || Operator.splitOperators().contains(op)) {
                    mergeSegment(result, sign, numerator, denominator)
                    val multiply = Operator.MULTIPLY
                    numerator = FormulaChain()
                    denominator = FormulaChain()
                    sign = op
                    op = multiply
                }
                // A negatable factor changes side: x^-2 after a multiply becomes x^2 in the
                // denominator, and after a divide becomes x^2 in the numerator. Example: 2·x^-1
                // yields numerator [2] and denominator [x], so the term is 2/x.
                if (ExpressionHelper.isOperatorNode(operand) && isNegatableTerm(operand as GroupNode2?)) {
                    operand = invertExponent(operand)
                    op = if (op == Operator.DIVIDE) Operator.MULTIPLY else Operator.DIVIDE
                }
                if (op == Operator.DIVIDE) {
                    appendOperand(denominator, operand)
                } else {
                    appendOperand(numerator, operand)
                }
                index++
            }
            expandSubterms(numerator)
            expandSubterms(denominator)
            // The last term is flushed after the loop, because no operator follows it.
            mergeSegment(result, sign, numerator, denominator)
            // A single resulting node is detached and returned alone, with a fraction's two parts
            // sorted; a longer chain is normalised and ordered by normalizeChildren.
            if (result.getChildCount() == 1) {
                val single = result.getChild(0)
                single.setParent(null)
                if (ExpressionHelper.hasOperatorType(single, Operator.FRACTION)) {
                    normalizeOperatorPair(single as GroupNode2?)
                }
                return single
            }
            normalizeChildren(result)
            return result
        }
        // Outside expand mode the operands are copied one by one. Source operator i joins result
        // positions i - start and i - start + 1, and no operator follows the last operand.
        val result = FormulaChain()
        var index = start
        while (index < end) {
            val operand = simplifyNode(chain.getOperand(index))
            val position = index - start
            result.insertOperand(position, operand)
            if (index < end - 1) {
                result.setOperatorAt(position, chain.getOperatorAt(index))
            }
            index++
        }
        return result
    }

    /** Simplify a number node, or the number elements of a composite node, in place. */
    fun reverseRefs(node: GameNode): GameNode {
        // Works in place and returns the same node: a number is reformatted, a composite has its
        // direct number children reformatted, and anything else is returned unchanged.
        if (ExpressionHelper.isNumberNode(node)) {
            simplifyNumber(node as EditableNumber)
            return node
        }
        if (ExpressionHelper.isCompositeNode(node)) {
            val count = node.getChildCount()
            var index = 0
            while (index < count) {
                val child = node.getChild(index)
                if (ExpressionHelper.isNumberNode(child)) {
                    val number = child as EditableNumber
                    simplifyNumber(number)
                }
                index++
            }
        }
        return node
    }

    /** True for a fraction whose numerator is one and whose denominator is a number. */
    fun isNumeratorPairNode(node: GameNode?): Boolean {
        // Example: 1/3 qualifies, while 2/3, or 1 over a non-number, does not.
        if (!ExpressionHelper.isOperatorNode(node)) {
            return false
        }
        val fraction = node as GroupNode2?
        if (fraction!!.getType() != Operator.FRACTION) {
            return false
        }
        if (!ExpressionHelper.isOne(fraction.getChild2(0))) {
            return false
        }
        return ExpressionHelper.isNumberNode(fraction.getChild2(1))
    }

    /** Reduce a fraction of two numbers to a whole number or a mixed number. */
    fun reduceFraction(node: GameNode): GameNode {
        // Example: -7/2 gives dividend 7, quotient floor(3.5) = 3 and remainder 7 - 3·2 = 1, then
        // quotient -3, producing the mixed number -3, 1, 2. By contrast, 6/3 has remainder 0 and
        // becomes the whole number 2.
        var dividend = ExpressionHelper.numericValue(node.getChild(0))
        // The sign is taken off the dividend so that the floor division works on its magnitude,
        // and it is put back on the quotient afterwards.
        val isNegative = dividend.signum() == -1
        if (isNegative) {
            dividend = dividend.negate()
        }
        val divisor = ExpressionHelper.numericValue(node.getChild(1))
        val math = DecimalMath.getPrecisionHelper()
        var quotient = math.floorValue(math.divideValues(dividend, divisor))
        val remainder =
            math.subtractValues(dividend, math.multiplyValues(quotient, divisor))
        if (isNegative) {
            quotient = quotient.negate()
        }
        if (remainder.signum() == 0) {
            return makeNumber(quotient)
        }
        val mixed = GroupNode2()
        mixed.setMode(Operator.MIXED_NUMBER)
        mixed.insertChild2(0, makeNumber(quotient))
        // When the quotient is 0, the remainder carries the sign instead, so -1/2 becomes 0, -1,
        // 2; the divisor is stored as it is.
        mixed.insertChild2(1, makeNumber(if (isNegative && quotient.signum() == 0) remainder.negate() else remainder))
        mixed.insertChild2(2, makeNumber(divisor))
        return mixed
    }

    /** Entry point: simplify an expression without expand mode. */
    fun simplifyExpression(expression: GameNode): GameNode {
        // expandMode is instance state, so it stays false for any later direct simplifyNode call
        // until simplifyExpanded sets it.
        this.expandMode = false
        return dispatchSimplify(expression)
    }

    /** Simplify a node, or each element of a sum node into a list. */
    fun dropLeadingOne(node: GameNode): GameNode {
        // A compound node becomes a CompositeNode that holds each of its children, in order, after
        // expandSubtermAt; any other node goes to expandSubtermAt directly.
        if (ExpressionHelper.isCompoundNode(node)) {
            val count = node.getChildCount()
            val list = CompositeNode()
            var index = 0
            while (index < count) {
                val element = expandSubtermAt(node.getChild(index))
                index++
                list.addChild(element)
            }
            return list
        }
        return expandSubtermAt(node)
    }

    /** Simplify a node, simplifying the outer sides of a relation node separately. */
    fun expandSubtermAt(node: GameNode): GameNode {
        // A two-operator relation keeps a copy of its middle operand and simplifies the outer ones
        // with simplifyVector. It is rebuilt left-nested, as (first op middle) op last, unlike
        // negateTerm, which nests to the right.
        if (ExpressionHelper.isEquation(node, 2)) {
            val first = ExpressionHelper.getFirstOperand(node)
            val firstOperator = ExpressionHelper.getFirstOperator(node)
            val middle = ExpressionHelper.getMiddleOperand(node)
            val lastOperator = ExpressionHelper.getSecondOperator(node)
            val last = ExpressionHelper.getLastOperand(node)
            val simplifiedFirst = simplifyVector(first)
            val simplifiedLast = simplifyVector(last)
            return ExpressionHelper.buildOperatorNode(
                ExpressionHelper.buildOperatorNode(simplifiedFirst, firstOperator, middle.copyNode(false)),
                lastOperator,
                simplifiedLast
            )
        }
        // A one-operator relation keeps a copyNode(true) copy of its left side and simplifies only
        // the right side.
        if (ExpressionHelper.isEquation(node, 1)) {
            val first = ExpressionHelper.getFirstOperand(node)
            val op = ExpressionHelper.getOperator(node)
            val right = simplifyVector(ExpressionHelper.getLastOperand(node))
            return ExpressionHelper.relation(first.copyNode(true), op, right)
        }
        return simplifyVector(node)
    }

    /** Evaluate, copy or simplify a node depending on its kind. */
    fun simplifyVector(node: GameNode): GameNode {
        // The order of checks matters: matrix-like nodes are evaluated, value nodes are copied and
        // reverseRefs reformats the copy in place, special nodes are cast to CellGrid for
        // transformMatrix, and everything else goes to simplifyNode.
        if (ExpressionHelper.isMatrixLike(node)) {
            return evaluateAndSimplify(node)
        }
        if (ExpressionHelper.isValueNode(node)) {
            return reverseRefs(node.copyNode(false))
        }
        if (ExpressionHelper.isSpecialNode(node)) {
            return transformMatrix(node as CellGrid)
        }
        return simplifyNode(node)
    }

    /** Evaluate then re-simplify a node, returning a displayable formula tree. */
    fun evaluateAndSimplify(node: GameNode): GameNode {
        // rules must be set and evaluateOrNull must return a result, since both are asserted
        // non-null; reverseRefs then reformats the built tree in place.
        val evaluator = this.store
        val alignment = this.rules!!
        val evaluated = evaluator.evaluateOrNull(node, alignment)
        return reverseRefs(ExpressionHelper.buildFromPair(evaluated!!))
    }

    /** True for a root whose radicand is a single negative number. */
    fun isConstantFunctionCall(node: GameNode): Boolean {
        // Every check must pass: the node is a root; its first child holds one element by the
        // store's count and is not a plain expression; its index is accepted by isTen; and the
        // number at cell 0 of that first child is negative.
        if (!ExpressionHelper.isOperatorNode(node)) {
            return false
        }
        val function = node as GroupNode2
        if (function.getType() != Operator.ROOT) {
            return false
        }
        val radicand = ExpressionHelper.getFirstChild(function)
        if (this.store.childCount(radicand) != 1) {
            return false
        }
        if (ExpressionHelper.isPlainExpression(radicand)) {
            return false
        }
        if (!ExpressionHelper.isTen(ExpressionHelper.childForOperator(function))) {
            return false
        }
        val number = this.store.numberAt(Cell(radicand, 0))
        return number != null && number.isNegative
    }

    /** Pick the simplification rule for the current policy. */
    fun dispatchSimplify(expression: GameNode): GameNode {
        // Only expand mode has special routes: MIXED_FRACTION sends a node that isChoiceOp accepts
        // to negateTerm, and EVALUATED sends a node that is neither plain nor decided to
        // dropLeadingOne. Everything else, and every call outside expand mode, goes to
        // simplifyNode.
        if (this.expandMode) {
            if (this.policy == EntryKind.MIXED_FRACTION) {
                if (ExpressionHelper.isChoiceOp(expression)) {
                    return negateTerm(expression)
                }
            } else {
                if (this.policy == EntryKind.EVALUATED) {
                    if (!ExpressionHelper.isPlain(expression)) {
                        if (!expression.isDecided()) {
                            return dropLeadingOne(expression)
                        }
                    }
                }
            }
        }
        return simplifyNode(expression)
    }

    /** Copy a bracket group with its content simplified. */
    fun copyGroup(group: GroupNode): GameNode {
        // The copy is marked with locked2 and forced, like the groups that appendOperand and
        // expandSubterms build.
        val copy = GroupNode()
        copy.locked2 = true
        copy.forced = true
        copy.replaceChild(simplifyNode(group.getChild()))
        return copy
    }

    /** Simplify a node for showing (simplifyExpression, as ActionBuilder's callers name it). */
    fun process(node: GameNode): GameNode = simplifyExpression(node)

    /** Simplify an expression into expanded (polynomial-style) form. */
    fun simplifyExpanded(expression: GameNode): GameNode {
        // Sets the shared expandMode flag, which stays true for later calls until
        // simplifyExpression clears it.
        this.expandMode = true
        return dispatchSimplify(expression)
    }

    /** Rewrite a power whose exponent is one over a number as a root. */
    fun foldNegation(function: GroupNode2): GroupNode2 {
        var function = function
        // Only a power qualifies, and only when isNumeratorPairNode accepts its exponent. x^(1/3)
        // becomes reverseSubtract(x, 3), built from the first child and the exponent's number
        // denominator; anything else is returned as given.
        if (function.getType() == Operator.POWER) {
            val exponent = ExpressionHelper.childForOperator(function)
            if (isNumeratorPairNode(exponent)) {
                val index =
                    exponent!!.getChild(1) as EditableNumber

                function = ExpressionHelper.reverseSubtract(
                    ExpressionHelper.getFirstChild(
                        function
                    ), index
                )
            }
        }
        return function
    }

    companion object
}
