/*
 * Matches an expression tree against a rule's pattern tree and records the variable bindings it
 * finds in an Environment, then can score the match or rebuild an output from it. evaluate starts
 * with a fresh environment and calls unifyTerms, which pairs pattern terms with source terms
 * through unify; unify runs matchArgs for a leading sequence or list reference and then unifyArgs
 * for the remaining factors, and unifyAtoms compares single operator nodes, recursing back into
 * unifyTerms for their children. Most failing branches take a copy of state first and put it back
 * on failure, so their partial bindings are dropped. instantiate evaluates one of the config's
 * output patterns against the bindings left in state.
 */
package android.core

import java.math.BigDecimal

class RuleMatcher(val engine: Calculator2, val config: RuleEntry) {
    companion object {
    }

    /**
     * When true, unify shares one consumed-flags list between matchArgs and unifyArgs, and the
     * LIST branch of matchArgs marks as consumed each source factor that has no variable named
     * excludeName, so excludeName must then be non-null.
     */
    var strict: Boolean = false
    /**
     * Null until evaluate assigns a fresh environment; every other method forces it non-null, so
     * they rely on evaluate having run first.
     */
    var state: Environment? = null
    /**
     * When set, a source variable with this name matches a pattern variable whose name equals the
     * empty string, and instantiate renames such pattern variables to it.
     */
    var boundName: String? = null
    var excludeName: String? = null

    /**
     * True only when the cell has no constant factor, no left part and at most one child, and that
     * child is a SINGLE reference; unifyTerms treats such a term as a catch-all for the unmatched
     * source terms.
     */
    fun isSimpleAtom(cell: Cell): Boolean {
        if (engine.findConstant(cell) != null) {
            return false
        }
        if (engine.leftPartOf(cell) != null) {
            return false
        }
        if (engine.cellSize(cell) > 1) {
            return false
        }
        val child = engine.childAt(cell, 0)
        if (!Arithmetic2.instance.isDerivedNode(child)) {
            return false
        }
        return (child as CellReference).type2 == ReferenceType.SINGLE
    }

    /**
     * For an unbound name it adds the binding, plus a second binding under pairName in COMBINED
     * mode, and succeeds. For an already bound name, DIRECT mode succeeds only if the existing
     * value canApply the new one, and leaves state unchanged. COMBINED keeps whichever value has
     * the smaller findSum: if the existing sum compares greater, for example 5 against a new 3,
     * the binding is overwritten with the new value; pairName is bound to the new value either
     * way. Any other mode goes to Assert.fail. pairName must be non-null in COMBINED mode.
     */
    fun addRule(name: String, value: Node, mode: BindMode, pairName: String?): Boolean {
        val existing = state!!.lookup(name)
        if (existing != null) {
            if (mode == BindMode.DIRECT) {
                return existing.value.canApply(value, EqualityMode.L)
            }
            if (mode == BindMode.COMBINED) {
                val calculator = engine
                val current = existing.value
                if (calculator.findSum(Cell(current, 0)).compareWith(engine.findSum(Cell(value, 0))) > 0) {
                    existing.value = value
                }
                val pairBinding = KeyLookup(pairName!!, value)
                state!!.add(pairBinding)
                return true
            } else {
                Assert.fail("" + mode)
            }
        }
        val binding = KeyLookup(name, value)
        state!!.add(binding)
        if (mode == BindMode.COMBINED) {
            val pairBinding = KeyLookup(pairName!!, value)
            state!!.add(pairBinding)
        }
        return true
    }

    /**
     * Looks only at the pattern's first child. A SEQUENCE reference takes the source's constant
     * factor, and a LIST reference takes the whole flattened source; any other first child makes
     * success depend on the two cells having equal findSum.
     */
    fun matchArgs(source: Cell, pattern: Cell, list: MutableList<Boolean>?): Boolean {
        val saved = state!!.copy()
        val count = engine.cellSize(pattern)
        if (count > 0) {
            val first = engine.childAt(pattern, 0)
            val arith = Arithmetic2.instance
            if (arith.isDerivedNode(first)) {
                val ref = first as CellReference
                if (ref.type2 == ReferenceType.SEQUENCE) {
                    if (engine.leftPartOf(source) != null) {
                        state = saved
                        return false
                    }
                    // When no constant factor is found the reference is bound to the number 1: a
                    // constant of 3 binds 3, no constant binds 1.
                    val constant = engine.findConstant(source)
                    val bound = constant ?: arith.numberFromDecimal(BigDecimal.ONE)
                    val matched = addRule(ref.reference, bound, ref.subtype, ref.subReference)
                    if (!matched) {
                        state = saved
                    }
                    return matched
                }
                if (ref.type2 == ReferenceType.LIST) {
                    var flattened = engine.flattenCell(source)
                    var restCell = Cell(flattened, 0)
                    if (strict) {
                        val sourceCount = engine.cellSize(source)
                        for (index in 0 until sourceCount) {
                            val child = engine.childAt(source, index)
                            if (!arith.hasVariableNamed(child, excludeName!!)) {
                                val sign = engine.signAt(source, index) > 0
                                restCell = engine.withChild(restCell, sign, child)
                                list!!.set(index, true)
                            }
                        }
                        flattened = restCell.node
                    }
                    // When the pattern term's operator is NEGATE, the bound value is wrapped in a
                    // negation, so the pattern's sign is carried into the binding.
                    val bound = if (engine.operatorOf(engine.termAt(pattern.node, pattern.index)) == Operator.NEGATE) engine.wrapNegation(flattened) else flattened
                    val matched = addRule(ref.reference, bound, ref.subtype, ref.subReference)
                    if (!matched) {
                        state = saved
                    }
                    return matched
                }
            }
        }
        try {
            // Fallback for patterns with no leading sequence or list reference: success requires
            // findSum of both cells to compare equal. A NullPointerException during the comparison
            // counts as a plain failure, and on that path state is returned as it stands.
            val matched = engine.findSum(source).compareWith(engine.findSum(pattern)) == 0
            if (!matched) {
                state = saved
            }
            return matched
        } catch (e: NullPointerException) {
            return false
        }
    }

    /**
     * Returns the reference name only for an optional SEQUENCE or LIST reference in first
     * position, and null for every other cell; unifyTerms uses a non-null result to let an
     * unmatched pattern term bind against zero.
     */
    fun getStringArgument(cell: Cell): String? {
        if (engine.cellSize(cell) == 0) {
            return null
        }
        val child = engine.childAt(cell, 0)
        if (!Arithmetic2.instance.isDerivedNode(child)) {
            return null
        }
        val ref = child as CellReference
        val type = ref.type2
        if (type != ReferenceType.SEQUENCE && type != ReferenceType.LIST) {
            return null
        }
        if (!ref.isOptional) {
            return null
        }
        return ref.reference
    }

    /**
     * Renames in place and recurses into every child, so it alters the tree it is given;
     * instantiate therefore calls it only on a copy. The node must be non-null.
     */
    fun bindNames(node: Node?) {
        if (Arithmetic2.instance.isVariableNode(node)) {
            val variable = node as OpNode
            if (variable.name == "") {
                variable.name = boundName
            }
        }
        val count = node!!.childCount
        var index = 0
        while (index < count) {
            val child = node.getChild(index)
            index++
            bindNames(child)
        }
    }

    /**
     * Fails at once when the pattern has more than two children beyond the source's count, for
     * example 5 against 2. Each non-reference pattern child consumes the first unconsumed source
     * child that unifyAtoms accepts, and fails if none does. The first PLAIN reference gathers
     * every unconsumed source child, joined with their signs, binds that result (or 1 when nothing
     * is left), and returns at once without the final check. SEQUENCE and LIST references are
     * passed over here because matchArgs binds them. Otherwise every source child must end up
     * consumed.
     */
    fun unifyArgs(source: Cell, pattern: Cell, list: MutableList<Boolean>?): Boolean {
        val patternCount = engine.cellSize(pattern)
        val sourceCount = engine.cellSize(source)
        if (patternCount > sourceCount + 2) {
            return false
        }
        if (patternCount == 1 && sourceCount == 1) {
            val patternChild = engine.childAt(pattern, 0)
            if (!Arithmetic2.instance.isDerivedNode(engine.childAt(pattern, 0))) {
                val patternSign = engine.signAt(pattern, 0) > 0
                return unifyAtoms(engine.signAt(source, 0) > 0, engine.childAt(source, 0) as OpNode, patternSign, patternChild as OpNode)
            }
        }
        // Uses the flags that unify passed in strict mode, so factors already taken by matchArgs
        // are skipped; otherwise starts with every source child unconsumed.
        val list: MutableList<Boolean> = list ?: ArrayList<Boolean>().apply {
            for (index in 0 until sourceCount) {
                add(index, false)
            }
        }
        val saved = state!!.copy()
        for (patternIndex in 0 until patternCount) {
            val patternChild = engine.childAt(pattern, patternIndex)
            if (!Arithmetic2.instance.isDerivedNode(patternChild)) {
                var matched = false
                for (sourceIndex in 0 until sourceCount) {
                    if (!list.get(sourceIndex)) {
                        val patternSign = engine.signAt(pattern, patternIndex) > 0
                        val sourceChild = engine.childAt(source, sourceIndex)
                        matched = unifyAtoms(engine.signAt(source, sourceIndex) > 0, sourceChild as OpNode, patternSign, patternChild as OpNode)
                        if (matched) {
                            list.set(sourceIndex, true)
                            break
                        }
                    }
                }
                if (!matched) {
                    state = saved
                    return false
                }
            } else {
                val ref = patternChild as CellReference
                if (ref.type2 != ReferenceType.SEQUENCE && ref.type2 != ReferenceType.LIST) {
                    Assert.checkPlain(ref.type2 == ReferenceType.PLAIN)
                    var rest: Node? = null
                    for (sourceIndex in 0 until sourceCount) {
                        if (!list.get(sourceIndex)) {
                            val sourceChild = engine.childAt(source, sourceIndex)
                            val sign = engine.signAt(source, sourceIndex) > 0
                            if (rest == null) {
                                rest = sourceChild.copyNode(false)
                                // The first leftover child begins the gathered value, negated when
                                // its sign is negative; later children are added through withChild
                                // with their own signs.
                                if (!sign) {
                                    rest = engine.negateNode(rest)
                                }
                            } else {
                                val restCell = Cell(rest, 0)
                                rest = engine.withChild(restCell, sign, sourceChild).node
                            }
                        }
                    }
                    val bound = rest ?: Arithmetic2.instance.numberFromDecimal(BigDecimal.ONE)
                    if (!addRule(ref.reference, bound, ref.subtype, ref.subReference)) {
                        state = saved
                        return false
                    }
                    return true
                }
            }
        }
        for (index in 0 until sourceCount) {
            if (!list.get(index)) {
                state = saved
                return false
            }
        }
        return true
    }

    /**
     * In strict mode a flags list sized to the source's children is created here and shared by
     * both steps; otherwise each step keeps its own. matchArgs must succeed before unifyArgs runs,
     * and a failure in either step restores the bindings held before the call.
     */
    fun unify(source: Cell, pattern: Cell): Boolean {
        val list: MutableList<Boolean>? = if (strict) {
            val flags = ArrayList<Boolean>()
            val count = engine.cellSize(source)
            for (index in 0 until count) {
                flags.add(index, false)
            }
            flags
        } else {
            null
        }
        val saved = state!!.copy()
        if (!matchArgs(source, pattern, list)) {
            state = saved
            return false
        }
        val matched = unifyArgs(source, pattern, list)
        if (!matched) {
            state = saved
        }
        return matched
    }

    /**
     * Works on the terms of whole nodes instead of the factors of a cell, and fails when the
     * pattern has more than one term beyond the source's count. A single non-simple pattern term
     * facing a single source term is passed straight to unify. Otherwise each pattern term either
     * takes the first unconsumed source term it unifies with, or, if it is a simple atom, absorbs
     * all unconsumed terms and ends the match at once.
     */
    fun unifyTerms(source: Node, pattern: Node): Boolean {
        val patternCount = engine.childCount(pattern)
        val sourceCount = engine.childCount(source)
        if (patternCount > sourceCount + 1) {
            return false
        }
        val patternCell = Cell(pattern, 0)
        if (patternCount == 1 && sourceCount == 1 && !isSimpleAtom(patternCell)) {
            return unify(Cell(source, 0), patternCell)
        }
        val list = ArrayList<Boolean>()
        for (index in 0 until sourceCount) {
            list.add(index, false)
        }
        val saved = state!!.copy()
        for (patternIndex in 0 until patternCount) {
            // patternCell is shared and re-indexed, so isSimpleAtom, getStringArgument and unify
            // all see pattern term patternIndex.
            patternCell.setIndex(patternIndex)
            if (isSimpleAtom(patternCell)) {
                val patternChild = engine.childAt(patternCell, 0)
                val ref = patternChild as CellReference
                var rest: Node? = null
                for (sourceIndex in 0 until sourceCount) {
                    if (!list.get(sourceIndex)) {
                        val sourceCell = Cell(source, sourceIndex)
                        rest = if (rest == null) engine.unwrapCell(sourceCell) else engine.combineCell(rest, sourceCell, true)
                    }
                }
                // An empty remainder binds 0 here, whereas unifyArgs binds 1 for no leftover
                // factors: leftover terms are combined with combineCell, leftover factors with
                // withChild.
                val bound = rest ?: Arithmetic2.instance.numberFromDecimal(BigDecimal.ZERO)
                if (!addRule(ref.reference, bound, ref.subtype, ref.subReference)) {
                    state = saved
                    return false
                }
                return true
            }
            val sourceCell = Cell(source, 0)
            var matched = false
            for (sourceIndex in 0 until sourceCount) {
                if (!list.get(sourceIndex)) {
                    sourceCell.setIndex(sourceIndex)
                    matched = unify(sourceCell, patternCell)
                    if (matched) {
                        list.set(sourceIndex, true)
                        break
                    }
                }
            }
            if (!matched) {
                // An unmatched pattern term is allowed only if it is an optional sequence or list
                // reference; it is then matched against zeroNodeAlt, so its binding comes from
                // that zero node.
                if (getStringArgument(patternCell) == null) {
                    state = saved
                    return false
                }
                if (!matchArgs(Cell(Arithmetic2.instance.zeroNodeAlt, 0), patternCell, null)) {
                    return false
                }
            }
        }
        for (index in 0 until sourceCount) {
            if (!list.get(index)) {
                state = saved
                return false
            }
        }
        return true
    }

    /**
     * Returns -1 when the pattern does not match, the rule's result when the config has a rule (or
     * -1 if the rule throws CalcException), and 0 for a match with no rule. Each call replaces
     * state, so bindings from earlier calls are lost.
     */
    fun evaluate(expression: Node): Int {
        state = Environment(ArrayList())
        if (!unifyTerms(expression, config.root)) {
            return -1
        }
        if (config.rule != null) {
            try {
                val context = Context3(engine, state, boundName)
                val rule = config.rule!!
                return rule.evaluate(expression, context)
            } catch (e: CalcException) {
                return -1
            }
        }
        return 0
    }

    /**
     * Signs must agree. When modes differ, only a POWER pattern can still match: if its base is an
     * operator node and its exponent a LIST or SEQUENCE reference, a source matching the base
     * binds the exponent to 1, so a pattern like x^n accepts x with n bound to 1; if the exponent
     * is one, the source is compared with the base term by term. When modes agree, the boundName
     * shortcut may accept a variable outright; otherwise child counts must be equal and each child
     * pair must unify through unifyTerms.
     */
    fun unifyAtoms(sourceSign: Boolean, source: OpNode?, patternSign: Boolean, pattern: OpNode?): Boolean {
        if (sourceSign != patternSign) {
            return false
        }
        val sourceMode = source!!.mode
        if (sourceMode != pattern!!.mode) {
            if (pattern.mode == Operator.POWER) {
                val arith = Arithmetic2.instance
                val left = arith.operandOf(pattern)!!
                val right = arith.childForOperator(pattern)
                if (arith.isOperatorNode(left) && arith.isDerivedNode(right)) {
                    val ref = right as CellReference
                    if (ref.type2 == ReferenceType.LIST || ref.type2 == ReferenceType.SEQUENCE) {
                        if (unifyAtoms(sourceSign, source, patternSign, left as OpNode)) {
                            return addRule(ref.reference, arith.numberFromDecimal(BigDecimal.ONE), ref.subtype, ref.subReference)
                        }
                    }
                }
                if (arith.isOne(right)) {
                    return unifyTerms(source, left)
                }
            }
            return false
        }
        if (boundName != null && source.mode == Operator.VARIABLE && pattern.name == "" && source.name == boundName) {
            return true
        }
        val count = source.childCount
        if (count != pattern.childCount) {
            return false
        }
        for (index in 0 until count) {
            if (!unifyTerms(source.getChild2(index), pattern.getChild2(index))) {
                return false
            }
        }
        return true
    }

    /**
     * Throws CalcException with the pattern's errorCode when one is set. Otherwise it evaluates a
     * copy of the pattern's expression in a new Calculator2 built from engine, with its
     * environment set to the current bindings. The copy leaves the config's pattern untouched
     * across calls. A non-OK history status is thrown as CalcException, and on success the first
     * element of the result list is returned.
     */
    fun instantiate(index: Int): Node {
        val history = History(null)
        val calculator = Calculator2.create(engine)
        history.setCalculator(calculator)
        val pattern = config.patterns[index]
        if (pattern.errorCode != null) {
            throw CalcException(pattern.errorCode)
        }
        val expression = pattern.expression
        val copy = expression!!.copyNode(false)
        if (boundName != null) {
            bindNames(copy)
        }
        history.setNode(copy)
        calculator.setEnvironment(state)
        history.evaluate()
        if (history.status != ErrorCode.OK) {
            throw CalcException(history.status)
        }
        return Arithmetic2.instance.firstOfList(history.result)!!
    }
}
