/*
 * Builds result pages for a formula by applying one RuleMode to the children of baseSource.
 * loadCandidates caches each child in cachedItems, unwrapped from a variable wrapper and
 * normalized outside SOLVE mode, and records the shared wrapper variable in cachedKey;
 * getCandidate hands out copies under lock. computeReady decides readiness from those candidates
 * and from earlier sibling formulas. buildPage turns each candidate into pages through the mode's
 * builder and stores them in pageList, and buildContentPage simplifies the pages into chunks and
 * drops duplicates.
 */
package android.core

class SelectionRule(val mode: RuleMode, node: GameNode, direction: Direction) : Formula(node, direction)
{
    /**
     * Null until loadCandidates runs, and reset to null when wrapper variables disagree; positions
     * follow the non-null source items in order.
     */
    var cachedItems: MutableList<GameNode>? = null
    /**
     * Set from the first variable wrapper; stays null when no child is wrapped.
     */
    var cachedKey: String? = null // common variable used in comparisons
    val kind: EvalMode = EvalMode.SELECT

    /** The other pages of the detail list (conflictsWith compares with the earlier ones of a kind). */
    private val pages: List<Formula>?
        @JvmName("siblingPages") get() = relatedEvaluators()

    // Overrides

    override fun computeReady(): Boolean
    {
        // Any direction other than FORWARD means the rule is never ready.
        if (loader !== Direction.FORWARD) return false

        val refNode = fetchPage(0, false, mode === RuleMode.SOLVE)
        // Without a reference page, only the single-equation SOLVE case may still be ready.
        if (refNode == null) return isSpecialCase
        if (ExpressionHelper.containsNode(refNode)) return false

        synchronized(lock) {
            // Fails when wrapped children name different variables.
            if (!loadCandidates()) return false
            var found = false
            // At least one candidate must pass isRemovable; the scan stops at the first that does.
            for (i in cachedItems!!.indices)
            {
                if (isRemovable(i))
                {
                    found = true
                    break
                }
            }
            if (!found) return false
        }

        // Outside SOLVE, the current page must not match a page of an earlier sibling of the
        // SIMPLIFY, FACTOR, EXPAND or SELECT kind, so the same result is not offered twice; a
        // missing page means not ready.
        if (mode !== RuleMode.SOLVE)
        {
            val current = pageOrLoad ?: return false
            if (conflictsWith(current, EvalMode.SIMPLIFY) ||
                conflictsWith(current, EvalMode.FACTOR) ||
                conflictsWith(current, EvalMode.EXPAND) ||
                conflictsWith(current, EvalMode.SELECT)) return false
        }

        return true
    }

    /**
     * Enum names are concatenated, e.g. SELECT and RANGE give "SELECTRANGE".
     */
    override fun getStateName() = getResultKind().name + mode.name

    override fun isAutoReady() = true
    override fun getResultKind() = kind
    override fun buildPage(): GameNode?
    {
        // A zero definition reference, or a childless source unless isSpecialCase holds, gives no
        // page.
        if (ExpressionHelper.isDefinitionReferenceZero(baseSource)) return null
        if (baseSource.children == null && !isSpecialCase) return null

        try
        {
            val pages = ArrayList<GameNode>()
            // SOLVE yields at most one page from the interval solver; other modes visit every
            // child index, and SELECT adds two pages per index, with offset true first.
            if (mode === RuleMode.SOLVE)
            {
                val first = buildDefault() ?: return null
                pages.add(first)
            }
            else
            {
                val count = baseSource.children!!.size
                for (i in 0 until count)
                {
                    when
                    {
                        mode === RuleMode.RANGE -> addResolved(pages, buildRange(i), i)
                        mode === RuleMode.SELECT ->
                        {
                            addResolved(pages, buildSelection(i, true), i)
                            addResolved(pages, buildSelection(i, false), i)
                        }
                        mode === RuleMode.TRANSFORM -> addResolved(pages, buildTransformed(i), i)
                        mode === RuleMode.POLYNOMIAL -> addResolved(pages, buildAlternative(i), i)
                        mode === RuleMode.EVALUATE -> addResolved(pages, getRaw(i), i)
                    }
                }
            }
            // The full list goes to pageList; only its first page is returned.
            pageList = pages
            return ExpressionHelper.firstOfList(pages)
        }
        catch (ignored: CalcException)
        {
        }
        // Reached after a CalcException; pageList keeps its earlier value because it is set only
        // after all pages are built.
        return null
    }

    override fun parseActions(type: String?): Array<Option>
    {
        // SOLVE offers STANDARD and BASIC; every other mode adds EXTENDED in front. type is not
        // read.
        return if (mode === RuleMode.SOLVE)
        {
            arrayOf<Option>(
                Option.STANDARD,
                Option.BASIC
            )
        }
        else arrayOf<Option>(
            Option.EXTENDED,
            Option.STANDARD,
            Option.BASIC
        )
    }

    val isSpecial: Boolean get() = Evaluator.hasSpecialForm(baseSource)

    /**
     * Tells whether candidate i gives a useful page under the current mode; a missing candidate
     * gives false.
     */
    fun isRemovable(i: Int): Boolean
    {
        synchronized(lock) {
            val item = getCandidate(i)
            if (item == null) return false
            val request2 = request
            if (mode === RuleMode.SOLVE)
            {
                // SOLVE needs exactly one variable in the whole source plus an available page.
                val ids = ExpressionHelper.collectVariables(baseSource, false)
                if (ids.size != 1) return false
                return awaitPage() != null
            }

            if (mode === RuleMode.RANGE)
            {
                // RANGE accepts special nodes and items with more than one term.
                if (ExpressionHelper.isSpecialNode(item)) return true
                return request2.termCount(item) > 1
            }

            if (mode === RuleMode.SELECT)
            {
                return if (ExpressionHelper.isTrivial(item)) false else true
            }

            if (mode === RuleMode.TRANSFORM)
            {
                // TRANSFORM needs an item that is transformable and not trivial; SELECT and
                // EVALUATE only need it to be non-trivial.
                if (!ExpressionHelper.isTransformable(item)) return false
                return if (ExpressionHelper.isTrivial(item)) false else true
            }

            if (mode === RuleMode.POLYNOMIAL)
            {
                // POLYNOMIAL needs a single variable and a classifyDegree result of at least 2,
                // and the current page must not match the item exactly.
                val request3 = ExpressionSolver2(request)
                val vars = request3.singleVariable(item)
                if (vars == null) return false
                val deg = request3.classifyDegree(item, vars)
                if (deg <= 1) return false
                val current = awaitPage()
                if (current == null) return false
                return if (current.canApply(item, CompareMode.EXACT)) false else true
            }

            if (mode === RuleMode.EVALUATE)
            {
                return if (ExpressionHelper.isTrivial(item)) false else true
            }
            Assert.failDefault()
            return false
        }
    }

    /**
     * The SOLVE case in which baseSource is itself an equation node, passes isEquation with 1 and
     * does not use NOT_EQUAL; it lets computeReady and buildPage go on without children.
     */
    private val isSpecialCase: Boolean
        get() = mode === RuleMode.SOLVE && baseSource.nodeType == ErrorCode2.EQUATION &&
                ExpressionHelper.isEquation(baseSource, 1) &&
                ExpressionHelper.firstOperator(baseSource) !== Operator.NOT_EQUAL

    /**
     * Returns true when page matches, under an EXACT canApply, any reduced page of a sibling of
     * the given type that is listed before this rule.
     */
    fun conflictsWith(page: GameNode?, type: EvalMode): Boolean
    {
        val previous = ListBuilder.filterByType(pages, type)
        var simplifier: ExpressionSimplifier? = null
        for (item in previous)
        {
            // Siblings after this rule are never compared, so of two rules with equal pages only
            // the later one is blocked.
            if (item === this) break
            var otherPages = item.fetchChunksIfReady()
            // Finished chunks are preferred; otherwise the sibling's single awaited page is used,
            // and siblings with neither are skipped.
            if (otherPages == null && item.awaitPage() != null)
            {
                otherPages =
                    listOf(item.awaitPage()!!)
            }
            if (otherPages == null) continue

            for (otherPage in otherPages)
            {
                if (simplifier == null)
                {
                    val controller = BaseController.current()
                    simplifier = ExpressionSimplifier(controller!!)
                }
                val rmNode = request.reduce(otherPage, false, false, simplifier).getNode()
                if (page != null && page.canApply(rmNode, CompareMode.EXACT)) return true
            }
        }
        return false
    }

    // Pages

    /**
     * Create the default page with the interval solver.
     */
    private fun buildDefault(): GameNode?
    {
        // The first child that is a wrapper with an operator other than NOT_EQUAL, or an unwrapped
        // child passing isEquation with 2, solves all children at once.
        val count = ExpressionHelper.sizeOfList(baseSource.children)
        val request2 = request
        var target: String? = null // optional variable for the solver
        for (a in 0 until count)
        {
            val child = ExpressionHelper.itemAt(baseSource.children, a)!!
            val cmpOp = if (ExpressionHelper.isVariableWrapper(
                    child
                )
            ) ExpressionHelper.firstOperator(
                child
            ) !== Operator.NOT_EQUAL else ExpressionHelper.isEquation(
                child, 2
            )
            if (cmpOp)
            {
                // Solves for cachedKey when it is set, else for the first variable collected from
                // the source.
                val cache = cachedKey
                if (cache != null) target = cache
                else
                {
                    val allIds = ExpressionHelper.collectVariables(baseSource, false)
                    if (allIds.size != 0) target = allIds[0]
                }
                return IntervalSolver(request2).solveToExpression(baseSource.children!!, target!!)
            }
        }

        // When no child qualifies, the source itself must be an equation without NOT_EQUAL.
        if (!ExpressionHelper.isEquation(baseSource)) return null

        if (ExpressionHelper.firstOperator(baseSource) === Operator.NOT_EQUAL) return null
        val cache = cachedKey
        if (cache != null) target = cache
        else
        {
            val allIds = ExpressionHelper.collectVariables(baseSource, false)
            if (allIds.size != 0) target = allIds[0]
        }

        return IntervalSolver(request2).solveToExpression(baseSource.children!!, target!!)
    }

    private fun convertPage(page: GameNode): GameNode
    {
        // Single-term pages pass through; longer ones are wrapped in a GroupNode with locked2 and
        // forced set before simplifying.
        if (request.termCount(page) == 1) return page
        val param = GroupNode()
        param.locked2 = true
        param.forced = true
        param.replaceChild(page)
        return param
    }

    fun buildRange(index: Int): GameNode?
    {
        val item = getCandidate(index)
        if (item == null) return null

        // point
        val request2 = request
        val request3 = BaseController.current()
        val a = request2.copy()
        a.setAngleUnit(AngleUnit.RADIANS)
        var lower = a.evaluate(item, false)
        // An undefined value is retried with evaluateAlternative; if it is still undefined there
        // is no page.
        if (ExpressionHelper.isUndefined(lower))
        {
            lower = a.evaluateAlternative(item)
            if (ExpressionHelper.isUndefined(lower)) return null
        }

        // range
        val upper = a.upperBound(item, lower, true)
        if (upper == null) return null
        if (ExpressionHelper.isUndefined(upper)) return null
        val simplifier = ExpressionSimplifier(
            a,
            loader,
            EntryKind.DEFAULT,
            Dictionary.DEFAULT,
            DefaultFlags.NONE,
            request3!!.cursor!!.status
        )
        lower = simplifier.simplifyExpanded(
            convertPage(
                lower
            )
        )
        val top = simplifier.simplifyExpanded(convertPage(upper))
        // A lower value that is already a chain is extended in place; otherwise a new chain holds
        // it.
        var result: FormulaChain?
        if (lower is FormulaChain) result =
            lower else
        {
            result = FormulaChain()
            result.insertOperand(0, lower)
        }
        // For a fresh chain holding only lower, childCount is 1, so RANGE goes in at 0 and the
        // upper value at 1, giving lower RANGE upper.
        val index = result.childCount
        result.insertOperator(index - 1, Operator.RANGE)
        result.insertOperand(index, top)
        return result
    }

    fun loadCandidates(): Boolean
    {
        // Builds only once; later calls return true without rereading the source.
        if (cachedItems == null)
        {
            val request2 = request
            var special: String? // common variable used in comparisons
            special = null
            // The key is cleared first so that the first wrapper of this pass sets it.
            cachedKey = special
            cachedItems = ArrayList()
            val limit = ExpressionHelper.sizeOfList(baseSource.children)
            for (i in 0 until limit)
            {
                // When request is not in radians, items come from a radians version of the source
                // instead of from its children.
                var item: GameNode? = if (request2.angleUnit !== AngleUnit.RADIANS) ExpressionHelper.itemAt(
                    loadPageWithMode(
                        baseSource, AngleUnit.RADIANS
                    ), i
                ) else ExpressionHelper.itemAt(
                    baseSource.children, i
                )
                if (item == null) continue

                if (ExpressionHelper.isVariableWrapper(item))
                {
                    val field = ExpressionHelper.wrapperVariable(item)
                    if (field != null)
                    {
                        // Use a common variable consistently as requirement
                        if (cachedKey != null)
                        {
                            // E.g. wrappers on x and then y: the cache is dropped and false is
                            // returned, and the next call rebuilds and fails the same way.
                            if (field != cachedKey)
                            {
                                cachedItems = null
                                return false
                            }
                        }
                        else cachedKey = field
                    }

                    // Process the enclosed item
                    item = ExpressionHelper.unwrap(item)
                }

                // Normalize unless in solve mode
                if (mode !== RuleMode.SOLVE) item = request2.normalize(item)
                cachedItems!!.add(item)
            }
        }
        return true
    }

    /**
     * Extract requested item: included for caching and simplified (to get a canonical form).
     */
    fun getCandidate(index: Int): GameNode?
    {
        // Loading happens under lock, so a caller needs no earlier loadCandidates call.
        synchronized(lock) {
            loadCandidates()

            // Load item from cache
            var item = ExpressionHelper.itemAt(cachedItems, index)
            if (item != null)
            {
                // Return copy so we won't change the cache
                item = item.copyNode(false)
            }
            return item
        }
    }

    /**
     * Generate selection at specified position.
     */
    fun buildSelection(index: Int, offset: Boolean): GameNode?
    {
        // Uses a radians copy of request with selection mode on; buildPage calls it with offset
        // true and then false.
        val item = getCandidate(index)
        if (item == null) return null
        val a = request
        val b = a.copy()
        b.setAngleUnit(AngleUnit.RADIANS)
        b.setSelectionMode(true)
        b.setOffset(offset)
        return ExpressionHelper.firstOfList(b.evaluate(item))
    }

    /** The nodes a transformed page evaluates, with a request of their own (a copy of this page's). */
    private class RequestHolder(private val request: Evaluator)
    {
        /**
         * Nodes are kept as added and are evaluated only in getResults.
         */
        private val nodes = ArrayList<GameNode>()

        fun addNode(node: GameNode)
        {
            nodes.add(node)
        }

        fun getRequest(): Evaluator? = request

        /** The nodes' values under the request as it stands now. */
        fun getResults(): List<GameNode>? = nodes.flatMap { request.evaluate(it) }
    }

    private fun createRequestHolder(): RequestHolder = RequestHolder(request.copy())

    private fun buildTransformed(index: Int): GameNode?
    {
        val item = getCandidate(index)
        if (item == null) return null

        // Request transformed
        val c = createRequestHolder()
        c.addNode(item.copyNode(false))
        val a = c.getRequest()!!
        // These settings are applied after addNode; getResults still sees them because it
        // evaluates only when called.
        a.setAngleUnit(AngleUnit.RADIANS)
        a.flags = EvalFlags.DEFAULT
        a.setExpanding(true)
        return ExpressionHelper.firstOfList(c.getResults())
    }

    /**
     * Solve equation using polynomial solver.
     */
    fun buildAlternative(index: Int): GameNode?
    {
        val item = getCandidate(index)
        if (item == null) return null
        // Null when the item has no single variable, no polynomial set or no expression; a result
        // that matches the item exactly is also dropped.
        val a = ExpressionSolver2(request)
        val vars = a.singleVariable(item)
        if (vars == null) return null
        val set = a.toPolynomialSet(item, vars)
        if (set == null) return null
        val expr = a.expressionFromSet(set, vars)

        // Skip a result equal to the item
        return if (expr == null || expr.canApply(item, CompareMode.EXACT)) null else expr
    }

    fun getRaw(index: Int): GameNode?
    {
        val item = getCandidate(index)
        return if (item == null) null else request.solveFor(
            item, null
        )
    }

    fun addResolved(pages: MutableList<GameNode>, page: GameNode?, index: Int)
    {
        // Null pages are dropped, so pages may hold fewer entries than there are indices.
        if (page == null) return
        var finalPage: GameNode = page

        // Re-attach the common variable to equation entries
        if (cachedKey != null)
        {
            // With a shared variable, a page for an equation child is rebuilt by relation from the
            // cachedKey variable, that child's first operator and the page.
            if (ExpressionHelper.isEquation(
                    baseSource.children!![index]
                )
            )
            {
                val cmpOp = ExpressionHelper.firstOperator(
                    baseSource.children!![index]
                )
                val id = ExpressionHelper.variableOf(cachedKey)
                finalPage = ExpressionHelper.relation(
                    id, cmpOp, finalPage
                )
            }
        }
        pages.add(finalPage)
    }

    // Chunks

    override fun buildContentPage(): GameNode?
    {
        try
        {
            // Simplifier for the page expressions
            val da = BaseController.current()
            // The simplifier takes the current controller's cursor status, so a controller with a
            // cursor must exist.
            val a = request
            val simplifier = ExpressionSimplifier(
                a,
                loader,
                EntryKind.DEFAULT,
                Dictionary.DEFAULT,
                DefaultFlags.NONE,
                da!!.cursor!!.status
            )

            val pages = getPageListLoaded()
            if (pages == null) return null

            // Simplify page expressions
            val fixedPages = ArrayList<GameNode>()
            for (item in pages) fixedPages.add(simplifier.simplifyExpanded(item))
            // chunks is set before removeRedundant, which edits it in place.
            chunks = fixedPages

            // Remove duplicate from entry (and chunk)
            removeRedundant()

            // Return first page
            if (ExpressionHelper.sizeOfList(fixedPages) > 0) return ExpressionHelper.firstOfList(
                fixedPages
            )!!
        }
        catch (ignored: CalcException)
        {
        }
        // Empty chunks or a CalcException give null.
        return null
    }

    /**
     * Drops each chunk that EXACT-matches an earlier kept chunk or a simplified child of
     * baseSource.
     */
    private fun removeRedundant()
    {
        // Simplify entry expressions
        val da = BaseController.current()
        val a = request
        val simplifier = ExpressionSimplifier(
            a,
            loader,
            EntryKind.DEFAULT,
            Dictionary.DEFAULT,
            DefaultFlags.NONE,
            da!!.cursor!!.status
        )
        val solvedPages = ArrayList<GameNode>()
        if (baseSource.children != null)
        {
            // Entries are simplified the same way as chunks so that both sides compare in the same
            // form.
            for (page in baseSource.children!!) solvedPages.add(simplifier.simplifyExpanded(page))
        }

        // Remove chunk page duplicates
        var i = 0
        var size = chunks!!.size
        while (i < size)
        {
            val page = chunks!![i]

            // Duplicate of an earlier chunk
            var duplicate = false
            for (j in 0 until i)
            {
                if (chunks!![j].canApply(page, CompareMode.EXACT))
                {
                    duplicate = true
                    break
                }
            }

            // Duplicate of an entry expression
            if (!duplicate)
            {
                for (item in solvedPages)
                {
                    if (item.canApply(page, CompareMode.EXACT))
                    {
                        duplicate = true
                        break
                    }
                }
            }


            // Check if index needs to be changed
            if (duplicate)
            {
                // i stays put after a removal, since the next chunk shifts into slot i. E.g. for
                // chunks A, B, A with entry B: B goes as an entry match, then the second A matches
                // chunk 0, leaving A.
                size--
                chunks!!.removeAt(i)
            }
            else i++
        }
    }
}

/** The kind of result this rule gives (the result pages call it in getter form). */
fun SelectionRule.getKind(): EvalMode = kind
