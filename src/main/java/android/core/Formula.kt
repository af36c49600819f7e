/*
 * Holds one source expression and builds a page from it on demand. Page state is guarded by lock,
 * and progress is tracked in a LoadState. loadPageSafely runs the overridable buildPage at most
 * once until reset, storing the result in rawPage. page and getChunkList then build the content
 * page once through buildContentPage. startLoad runs the load inline when autoLoad is set, or
 * otherwise on a new thread kept in threads; runLoad ends in notifyListener, which turns LOADING
 * into LOADED with onFinish and RELOADING into READY with onStart. setRequest must be called
 * before any member that reads the request; subclasses supply getResultKind and the page-building
 * hooks.
 */
package android.core

/** 计算结果：负责加载页面并向 UI 层提供可交互结果。 */
abstract class Formula(
    base: Node, loader: Direction
) : Runnable {
    /**
     * Assigned once in init; getDirection and getBase return it, and handleAction passes it to
     * editor.showResult as the base to show the result in.
     */
    val loader: Direction
    /**
     * Stays null until setRequest; getRequest, getDefaultRequest and every evaluation helper throw
     * through the !! while it is null.
     */
    private var currentRequest: Calculator2? = null

    /** The request the page evaluates with, as the pages read it. */
    protected val request: Calculator2
        /**
         * The JvmName keeps this getter from clashing on the JVM with the explicit getRequest()
         * function.
         */
        @JvmName("requestOrFail") get() = getRequest()

    /** The request the page evaluates with (its context). */
    val context: Calculator2
        get() = getRequest()

    /** The request a page evaluates with; a page may evaluate with one of its own. */
    open val evaluator: Evaluator
        get() = getRequest()

    /**
     * Created lazily by putHandler; keys may be null, and getHandler answers null until the first
     * handler is put.
     */
    var extras: MutableMap<String?, Exportable>? = null
    private var listener: Callbacks? = null
    /**
     * Starts as IDLE; setState does not synchronize, so callers that need a consistent state
     * change hold lock around it.
     */
    private var state: LoadState

    /**
     * Content page cache filled by ensureLoadedPage on first need and cleared by reset.
     */
    private var loadedPage: Node? = null
    /**
     * Result of buildPage; null when buildPage returned null or threw CalcException, and after the
     * SentinelError path in runLoad.
     */
    private var rawPage: Node? = null
    /**
     * Set only through setChunks or setUnexpandedContent; getChunkList builds the content page
     * first, so buildContentPage gets the chance to fill it.
     */
    private var chunks: MutableList<Node>? = null
    private var pages: MutableList<Node>? = null
    private var pageList: MutableList<Node>? = null

    /**
     * True once loadPageSafely has attempted a build, even a failed one; reset and the
     * SentinelError path clear it so the next load builds again.
     */
    @JvmField
    var loaded: Boolean = false

    /**
     * When true, awaitPage and page load synchronously and force READY, and startLoad runs the
     * load on the calling thread instead of a new one.
     */
    private var autoLoad = false
    /**
     * The JvmName keeps this getter from clashing with the explicit getBaseSource() function.
     */
    @get:JvmName("baseSourceValue")
    protected val baseSource: Node
    /**
     * Threads started by startLoad; guarded by its own monitor and emptied only by cancelThreads.
     */
    val threads: MutableList<Thread> = ArrayList()
    /**
     * Every synchronized block in this class uses this monitor; a subclass can override it to
     * share one monitor across pages.
     */
    open val lock: Any
        get() = this
    /**
     * Cache for computeReady; null means not yet computed, and nothing in this class sets it back
     * to null.
     */
    private var ready: Boolean? = null

    init {
        this.loader = loader
        // Keeps copyNode(true) of the argument rather than the argument itself.
        this.baseSource = base.copyNode(true)
        this.state = LoadState.IDLE
    }

    /**
     * ERROR always answers false without touching the cache; any other state computes once and
     * then returns the cached value. For example, a first read that caches true keeps answering
     * true until the state becomes ERROR.
     */
    val isReadyValue: Boolean?
        get() {
            if (state == LoadState.ERROR) {
                return false
            }

            if (ready == null) {
                // 如果是自动加载模式，并且需要加载页面，则直接加载
                if (autoLoad) {
                    if (isAutoReady()) {
                        // Loading first means computeReady runs after buildPage has produced
                        // rawPage.
                        loadPageSafely()
                    }
                }

                // 判断是否已经准备好
                ready = computeReady()
            }

            return ready
        }

    //----------------------------- Lifecycle -----------------------------

    fun setRequest(request: Calculator2?) {
        this.currentRequest = request
    }

    open fun getRequest(): Calculator2 {
        return this.currentRequest!!
    }

    /** 返回使用默认数值模式的请求，已是默认模式时返回原请求。 */
    open fun getDefaultRequest(): Calculator2 {
        // Only the number mode is tested, so a request already in the default number mode is
        // returned as is, whatever its precision mode.
        val mode = this.currentRequest!!.getNumberMode()
        if (mode == NumberMode.DEFAULT) {
            return this.currentRequest!!
        }
        return this.currentRequest!!.withModes(NumberMode.DEFAULT, PrecisionMode.DEFAULT)
    }

    /**
     * Defaults to initiateAutomatically, which is false; overriding either one changes which
     * states page and awaitPage accept and which branch markFailed takes.
     */
    open fun isAutoReady(): Boolean = initiateAutomatically

    /** Whether the page loads itself when read (isAutoReady, as the other version's pages name it). */
    open val initiateAutomatically: Boolean
        get() = false

    fun setPages(pages: MutableList<Node>?) {
        this.pages = pages
    }

    fun getPages(): MutableList<Node>? {
        return this.pages
    }

    /**
     * When a subclass returns non-null, handleAction hands it to the Formatter through setContext
     * for both SHOW_RESULT and COPY_TEXT.
     */
    internal open fun getFilter(): DecimalFormatter? = null

    fun setAutoLoad(autoLoad: Boolean) {
        this.autoLoad = autoLoad
    }

    fun getBaseSource(): Node {
        return this.baseSource
    }

    fun getListener(): Callbacks? {
        return this.listener
    }

    fun setListener(listener: Callbacks?) {
        this.listener = listener
    }

    fun getChunks(): MutableList<Node>? {
        return this.chunks
    }

    /**
     * Unlike awaitPage, this returns the content page from buildContentPage, not rawPage; it is
     * null in ERROR or when rawPage is null.
     */
    val page: Node?
        get() {
            // Forcing READY here lets the state check below pass on the autoLoad path, whatever
            // the state was before.
            if (this.autoLoad) {
                if (!this.loaded) {
                    this.loadPageSafely()
                }
                this.setState(LoadState.READY)
            }

            synchronized(this.lock) {
                if (this.state == LoadState.ERROR) {
                    return null
                }

                // Requires EVALUATING or READY, or LOADED with auto-ready on; IDLE, LOADING and
                // RELOADING are not accepted.
                Assert.checkPlain(
                    (this.state == LoadState.EVALUATING) || (this.state == LoadState.READY) || ((this.state == LoadState.LOADED) && this.isAutoReady())
                )

                // awaitPage takes the same monitor again; JVM monitors are reentrant, so the
                // nested synchronized does not block.
                if (this.awaitPage() == null) {
                    return null
                }
                this.ensureLoadedPage()
                return this.loadedPage
            }
        }

    fun getState(): LoadState {
        return this.state
    }

    /** The page, loaded first where it is not loaded yet. */
    val pageOrLoad: Node?
        get() = awaitPage()

    /** The value a page works on: its page, loaded first where needed. */
    val sourceNode: Node?
        get() = awaitPage()

    /** The node's values under the given number mode. */
    fun loadPageWithMode(node: Node, mode: NumberMode?): List<Node>? = evaluate(node, mode)

    /** The node's value under the default number mode (the page a result shows). */
    fun resolvePage(node: Node?): Node? = if (node == null) null else NodeOps.firstNode(evaluate(node, NumberMode.DEFAULT))

    /**
     * Loading first means a buildPage that fills pageList through setPageList has run before the
     * list is read.
     */
    fun getPageListLoaded(): MutableList<Node>? {
        this.awaitPage()
        return this.pageList
    }

    fun getLoadedPage(): Node? {
        return this.loadedPage
    }

    fun setLoadedPage(page: Node?) {
        this.loadedPage = page
    }

    fun setResultNode(node: Node?) = setLoadedPage(node)

    fun getPageList(): MutableList<Node>? {
        return this.pageList
    }

    /** The pages of the detail list this page stands in (ListBuilder.build gives them); a page compares with the others. */
    private var siblings: List<Formula>? = null

    /**
     * Stored as given, without a copy; relatedEvaluators returns the same reference.
     */
    fun setSiblings(pages: List<Formula>?) {
        siblings = pages
    }

    fun relatedEvaluators(): List<Formula>? = siblings

    fun setPageList(pageList: MutableList<Node>?) {
        this.pageList = pageList
    }

    //------------------------- Page loading lifecycle -------------------------

    /**
     * 触发原始页面的加载并返回加载结果。
     */
    fun awaitPage(): Node? {
        // Same prelude as page: with autoLoad the build happens outside lock before the state is
        // forced to READY.
        if (this.autoLoad) {
            if (!this.loaded) {
                this.loadPageSafely()
            }
            this.setState(LoadState.READY)
        }

        synchronized(this.lock) {
            if (this.state == LoadState.ERROR) {
                return null
            }

            Assert.checkPlain(
                (this.state == LoadState.EVALUATING) || (this.state == LoadState.READY) || ((this.state == LoadState.LOADED) && this.isAutoReady())
            )
            // A no-op when loaded is already true, so repeated calls return the same rawPage
            // without rebuilding.
            this.loadPageSafely()
            return this.rawPage
        }
    }

    fun setState(loadState: LoadState) {
        this.state = loadState
    }

    //------------------------- Evaluation helpers -------------------------

    /** 在给定数值模式下对表达式副本求值，返回结果列表。 */
    fun evaluate(node: Node, mode: NumberMode?): List<Node>? {
        // Evaluation runs on a deep copy, which the evaluator fills; the copy's children are the
        // results. mode must not be null, and a new Evaluator is built on every call.
        synchronized(this.lock) {
            val copy = node.copyNode(true)
            copy.prepare(true)
            val evaluator = this.createEvaluator()
            val calculator = evaluator.getCalculator()!!
            calculator.setNumberMode(mode!!)
            evaluator.setExpression(copy)
            evaluator.evaluate()
            return copy.getChildren()
        }
    }

    /** 对链式比较的两端分别求值，再按原运算符重新组合。 */
    private fun evaluateChain(node: Node): Node? {
        // For a chain such as a < b < c, first is a, middle is b and last is c. Only a and c are
        // evaluated, b is kept as it is, and the result is rebuilt as left < (b < right). If
        // either end evaluates to nothing, null is returned.
        val first = NodeOps.getFirstOperand(node)
        val firstOperator = NodeOps.getFirstOperator(node)
        val middle = NodeOps.getMiddleOperand(node)
        val secondOperator = NodeOps.getSecondOperator(node)
        val last = NodeOps.getLastOperand(node)
        val mode = NumberMode.DEFAULT
        val left = NodeOps.firstNode(this.evaluate(first, mode))
        if (left == null) {
            return null
        }
        val right = NodeOps.firstNode(this.evaluate(last, mode))
        if (right == null) {
            return null
        }
        return NodeOps.combine(left, firstOperator, NodeOps.combine(middle, secondOperator, right))
    }

    fun createEvaluator(): Evaluator {
        // evaluate sets the number mode on the calculator returned here, taken from
        // getRequest().withModes().
        val calculator = this.getRequest().withModes()
        val evaluator = Evaluator(null)
        evaluator.setCalculator(calculator)
        return evaluator
    }

    /** 当编辑器不处于默认数值模式时，把结果转换为默认模式下的值。 */
    fun convertToDefaultMode(node: Node?): Node? {
        var result = node
        synchronized(this.lock) {
            // The mode comes from the current editor's session, not from this page's request; a
            // default result mode or a plain node returns the input unchanged.
            val editor = BaseEditor.locator.getState()!!
            val calculator = editor.getSession2()!!
            val mode = calculator.getResultMode()
            if (mode != NumberMode.DEFAULT) {
                if (!NodeOps.isPlain(result)) {
                    if (NodeOps.isChain(result)) {
                        result = this.evaluateChain(result!!)
                    } else {
                        result = NodeOps.firstNode(this.evaluate(result!!, NumberMode.DEFAULT))
                    }
                }
            }
        }
        return result
    }

    /**
     * Only the first child is tested, so a non-empty list counts as a vector list when its first
     * item is a vector; the cast assumes list nodes are CompositeNode.
     */
    fun isVectorList(): Boolean {
        if (!NodeOps.isList(this.baseSource)) {
            return false
        }
        if (this.baseSource.getChildCount() == 0) {
            return false
        }
        val list = this.baseSource
        if (!NodeOps.isVector((list as CompositeNode).getChild(0))) {
            return false
        }
        return true
    }

    /**
     * True for a relation whose right side is not zero and whose operator is among
     * Operator.inequalities(). For example, x < 3 passes if < is in that set, and x < 0 never
     * passes.
     */
    fun isInequality(): Boolean {
        return NodeOps.isRelation(this.baseSource) && !NodeOps.isZero(NodeOps.getLastOperand(this.baseSource)) &&
            Operator.inequalities().contains(NodeOps.getOperator(this.baseSource))
    }

    /**
     * Like isInequality but with any operator other than EQUAL; x = 3 gives false, and a zero
     * right side also gives false.
     */
    fun isComparison(): Boolean {
        return NodeOps.isRelation(this.baseSource) && !NodeOps.isZero(NodeOps.getLastOperand(this.baseSource)) &&
            NodeOps.getOperator(this.baseSource) != Operator.EQUAL
    }

    fun isVector(): Boolean {
        return NodeOps.isVector(this.baseSource)
    }

    fun isAccepted(): Boolean {
        return Calculator2.isSupported(this.baseSource)
    }

    //------------------------- Page query helpers -------------------------

    fun fetchPage(index: Int, allowRuntime: Boolean, convertMarker4: Boolean): Node? {
        // Reads the value at index from baseSource through the current request; the non-null
        // result is returned as copyNode(false).
        synchronized(this.lock) {
            val split2: Node? =
                getValueAt(
                    this.getRequest(),
                    this.baseSource,
                    index,
                    allowRuntime,
                    convertMarker4
                )
            if (split2 == null) {
                return null
            }

            return split2.copyNode(false)
        }
    }

    /**
     * Leaves state, listener, threads and chunks untouched; only the pages and the loaded flag are
     * cleared, so the next load builds again.
     */
    fun reset() {
        synchronized(this.lock) {
            this.rawPage = null
            this.loadedPage = null
            this.loaded = false
        }
    }

    fun resetState() = reset()

    /** The number base the page shows its value in (its loader). */
    fun getDirection(): Direction = loader

    fun getBase(): Direction = loader

    /** The source expression the page works on. */
    fun current(): Node = baseSource

    /** The source expression the page was made for. */
    val baseNode: Node
        get() = baseSource

    /** The source's first value, as the page reads it before its own evaluation. */
    val childNode: Node?
        get() = fetchPage(0, false, false)

    /** A value fetched from the source, as a page shows it (in the default number mode). */
    fun toPage(node: Node?): Node? = convertToDefaultMode(node)

    /**
     * Switches to EVALUATING so that isReadyNow and the state checks accept the call, then
     * restores the previous state on both branches. Returns null when the page is not ready or has
     * no chunks.
     */
    fun getChunkCopies(): List<Node>? {
        synchronized(this.lock) {
            val oldState = this.state
            this.setState(LoadState.EVALUATING)
            if (this.isReadyNow()) {
                this.loadPageSafely()
                val list = this.getChunkList()
                this.setState(oldState)
                if (list == null) {
                    return null
                }
                val copies: MutableList<Node> = ArrayList()
                for (node in list) {
                    copies.add(node.copyNode(false))
                }
                return copies
            }
            this.setState(oldState)
        }
        return null
    }

    /**
     * With auto-ready on, startLoad(LOADING) performs the load. Without it, the state becomes
     * LOADING and notifyListener at once turns it into LOADED and calls onFinish, without building
     * anything.
     */
    fun markFailed() {
        synchronized(this.lock) {
            if (this.isAutoReady()) {
                this.startLoad(LoadState.LOADING)
            } else {
                this.setState(LoadState.LOADING)
                this.notifyListener()
            }
        }
    }

    /**
     * isReadyValue never returns null once computed, so the !! only passes through the Boolean;
     * the previous state is restored before returning.
     */
    fun isReadyNow(): Boolean {
        synchronized(this.lock) {
            val oldState = this.state
            this.setState(LoadState.EVALUATING)

            if (this.isAutoReady()) {
                this.loadPageSafely()
            }
            val result = this.isReadyValue!!
            this.setState(oldState)
            return result
        }
    }

    //----------------------------- Runnable core -----------------------------

    override fun run() {
        this.runLoad()
    }

    /**
     * A CalcException still notifies the listener. A SentinelError sets ERROR and notifies, so
     * onFinish is called, and only then clears rawPage and loaded; the listener therefore still
     * sees the old rawPage.
     */
    private fun runLoad() {
        try {
            this.loadPageSafely()
            this.notifyListener()
        } catch (e: CalcException) {
            this.notifyListener()
        } catch (se: SentinelError) {
            synchronized(this.lock) {
                Logger.log(SeriesCalculator.decodeString(""))
                this.setState(LoadState.ERROR)
                this.notifyListener()
                this.rawPage = null
                this.loaded = false
            }
        }
    }

    /**
     * Builds at most once per load cycle. A CalcException leaves rawPage null but still sets
     * loaded, so the failed build is not retried until reset.
     */
    private fun loadPageSafely() {
        synchronized(this.lock) {
            if (this.loaded) {
                return
            }

            //根据原始表达式生成页面
            try {
                this.rawPage = this.buildPage()
            } catch (e: CalcException) {
                this.rawPage = null
            }
            this.loaded = true
        }
    }

    /**
     * The default hooks chain buildPage to computeNodes and computeReady to isLoadRequired and
     * then isValidState. With no overrides, the page is null and the page is never ready.
     */
    open fun buildPage(): Node? = computeNodes()

    open fun computeReady(): Boolean = isLoadRequired

    // The other version's pages (FormulaNode and its subclasses) name the page members otherwise:
    // computeNodes builds the page (buildPage), isLoadRequired says the page applies (computeReady),
    // computeNode builds the content page (buildContentPage), loadActions lists the actions
    // (parseActions); nodeList is the page list and the unexpanded content the chunks.
    open fun computeNodes(): Node? = null

    open val isLoadRequired: Boolean
        get() = isValidState()

    /** Whether the page applies to its source (computeReady, as BaseExpression's pages name it). */
    open fun isValidState(): Boolean = false

    open fun computeNode(): Node? = null

    open fun loadActions(key: String?): Array<Option>? = null

    /**
     * The setter stores a new ArrayList copy of the value, while the getter returns pageList
     * itself.
     */
    var nodeList: List<Node>?
        get() = pageList
        set(value) {
            pageList = value?.let { ArrayList(it) }
        }

    val unexpandedContent: List<Node>?
        get() = chunks

    fun setUnexpandedContent(list: List<Node>?) {
        chunks = list?.let { ArrayList(it) }
    }

    fun resolveNode(index: Int, allowRuntime: Boolean, convertMarker4: Boolean): Node? =
        fetchPage(index, allowRuntime, convertMarker4)

    fun awaitBaseNode(): Node? = awaitPage()

    fun awaitNodeList(): MutableList<Node>? = getPageListLoaded()

    //----------------------------- Threading -----------------------------

    fun startLoad(loadState: LoadState) {
        // When loaded is already true, only the listener is notified. With autoLoad, runLoad runs
        // on the calling thread while lock is held. Otherwise the new thread's runLoad waits on
        // lock until this block returns.
        synchronized(this.lock) {
            this.setState(loadState)

            if (this.loaded) {
                this.notifyListener()
                return
            }

            if (this.autoLoad) {
                this.runLoad()
            } else {
                val thread = Thread(this)
                synchronized(this.threads) {
                    this.threads.add(thread)
                }
                thread.start()
            }
        }
    }

    /**
     * Because reset clears loaded, startLoad always builds again here. RELOADING then ends as
     * READY with onStart, not onFinish.
     */
    fun forceReload() {
        this.reset()
        this.startLoad(LoadState.RELOADING)
    }

    /**
     * Interrupts every registered thread and forgets them; threads that have already finished stay
     * in the list until this call.
     */
    fun cancelThreads() {
        Logger.log("" + this.state.name)
        synchronized(this.threads) {
            for (t in this.threads) {
                t.interrupt()
            }
            this.threads.clear()
        }
    }

    fun putHandler(key: String?, exportable: Exportable) {
        if (this.extras == null) {
            this.extras = HashMap<String?, Exportable>()
        }
        this.extras!![key] = exportable
    }

    fun getHandler(key: String?): Exportable? {
        if (this.extras == null) {
            return null
        }
        return this.extras!![key]
    }

    /**
     * Only LOADING, RELOADING and ERROR reach the listener; ERROR keeps its state, and any other
     * state does nothing.
     */
    fun notifyListener() {
        synchronized(this.lock) {
            if (this.state == LoadState.LOADING) {
                this.setState(LoadState.LOADED)
                if (this.listener != null) {
                    this.listener!!.onFinish()
                }
            } else if (this.state == LoadState.RELOADING) {
                this.setState(LoadState.READY)
                if (this.listener != null) {
                    this.listener!!.onStart()
                }
            } else if (this.state == LoadState.ERROR) {
                if (this.listener != null) {
                    this.listener!!.onFinish()
                }
            }
        }
    }

    override fun toString(): String {
        return "" + this.getStateName()
    }

    /**
     * toString and buildSubtitle both go through this, so they show the name of the result kind
     * rather than the load state.
     */
    open fun getStateName(): String {
        return this.getResultKind().name
    }

    /** The page's state name (getStateName) under the name ConversionResult's version gives it. */
    open fun buildSubtitle(): String = getStateName()

    fun setChunks(chunks: MutableList<Node>?) {
        this.chunks = chunks
    }

    fun getChunkList(): MutableList<Node>? {
        this.ensureLoadedPage()
        return this.chunks
    }

    //------------------------- UI helper ops -------------------------

    abstract fun getResultKind(): EvalMode

    private fun ensureLoadedPage() {
        synchronized(this.lock) {
            if (this.loadedPage == null) {
                this.loadedPage = this.buildContentPage()
            }
        }
    }

    open fun buildContentPage(): Node? = computeNode()

    /**
     * Null text gives the content page. Otherwise the text is parsed as an index into the chunk
     * list: with three chunks, "2" gives the third chunk, while "3" and non-numeric text give
     * null.
     */
    open fun getPageAt(text: String?): Node? {
        if (text == null) {
            return this.page
        }

        val chunkList = this.getChunkList()
        if (chunkList == null) {
            return null
        }

        try {
            val index = text.toInt()
            if (chunkList.size <= index) {
                return null
            }
            return chunkList.get(index)
        } catch (e: NumberFormatException) {
            return null
        }
    }

    ///--------------------------UI----------------------------

    open fun handleSimpleAction(action: Option, `val`: String?): Boolean {
        return this.handleAction(action, null, null, `val`)
    }

    /**
     * 处理页面级指令（复制、格式化、执行等），返回是否带来其他上下文切换。
     */
    open fun handleAction(
        action: Option,
        mode: AngleMode?,
        scope: Ordering?,
        `val`: String?
    ): Boolean {
        // The chosen page must not be null. It is simplified with the optional angle mode, scope
        // and filter, shown with this page's base, and the editor is left busy; only this action
        // returns true.
        if (action == Option.SHOW_RESULT) {
            val expression: Node? = this.getPageAt(`val`)

            //获取当前的输入编辑器
            val locator = BaseEditor.locator
            val editor = locator.getState()!!

            val reducer: Formatter = Formatter(editor)
            //设置编辑器角度单位
            if (mode != null) {
                reducer.setPolicy(mode)
            }
            //设置编辑器输入表达式处理范围
            if (scope != null) {
                reducer.setScope(scope)
            }

            val scoped: DecimalFormatter? = this.getFilter()
            if (scoped != null) {
                reducer.setContext(scoped)
            }

            val result: Node? = reducer.simplifyExpression(expression!!)
            editor.onReset()
            editor.showResult(result, this.loader, mode, scope, true, false)
            editor.setBusy(true)
            return true
        } else if (action == Option.COPY_TEXT) {
            val r0: Node? = this.getPageAt(`val`)
            val locator = BaseEditor.locator
            //获取当前的输入编辑器
            val editor = locator.getState()!!

            val reduce: Formatter = Formatter(editor)
            val scoped: DecimalFormatter? = this.getFilter()
            if (scoped != null) {
                reduce.setContext(scoped)
            }
            val pf100: Node? = reduce.simplifyExpression(r0!!)

            val r1: Formatter2? = Formatter2.getInstance()
            val ss: String = r1!!.formatAny(pf100!!)

            val editor1 = locator.getState()
            editor1!!.getLayout()!!.setText(ss)

            return false
        } else if (action == Option.EXECUTE) {
            // A handler must be registered under the given key; the Boolean that isExported
            // returns is not used.
            val pf1 = this.getHandler(`val`)
            pf1!!.isExported()
            return false
        } else if (action == Option.CAN_EXECUTE) {
            val pf1 = this.getHandler(`val`)
            return pf1!!.canExport()
        }

        return false
    }

    fun getActions(key: String?): Array<Option>? {
        val op: Array<Option>? = this.parseActions(key)
        if (op == null) {
            return null
        }

        // Under the RESTRICTED policy, both execute options are removed: [SHOW_RESULT, EXECUTE,
        // COPY_TEXT] becomes [SHOW_RESULT, COPY_TEXT].
        if (ExpandPolicy.getKind() == PolicyKind.RESTRICTED) {
            val list: MutableList<Option> = ArrayList<Option>()
            for (i in op.indices) {
                if ((op[i] === Option.EXECUTE) || (op[i] === Option.CAN_EXECUTE)) {
                    continue
                }
                list.add(op[i])
            }

            return list.toTypedArray()
        }

        return op
    }

    open fun parseActions(key: String?): Array<Option>? = loadActions(key)

    companion object {
        /** Number of pages of a source: the items of a list, else the one value. */
        @JvmStatic
        fun countPages(source: Node): Int = if (NodeOps.isList(source)) source.getChildCount() else 1

        @JvmStatic
        fun countOperands(source: Node): Int = countPages(source)

        @JvmStatic
        fun countChildren(source: Node): Int = countPages(source)

        fun getValueAt(
            request: Calculator2,
            source: Node,
            index: Int,
            allowRuntime: Boolean,
            convertMarker4: Boolean
        ): Node? {
            // A new ValueExtractor is created for every lookup.
            return ValueExtractor().getValueAt(request, source, index, allowRuntime, convertMarker4)
        }
    }
}
