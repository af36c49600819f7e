package android.core

import java.util.concurrent.ScheduledExecutorService

/**
 * An evaluation of an expression ([setNode]) on an evaluation session ([getRoot]): the nodes evaluate
 * themselves with it as their context ([Node.applyMove]); the result is the list [result] (read with
 * [getPageList]) or an error [status]. Editors register as listeners and hear the [Callback]s of the run.
 * The evaluation loops call [record] (through [instance]), [snapshot] or [checkInterrupted]: an evaluation
 * whose thread was interrupted stops there with the error INTERRUPTED.
 */
class History(
    @JvmField var session: Calculator2?,
    private var node: Node?,
    private val parent: ChildNode?
) : ChildNode {

    constructor(parent: ChildNode?) : this(null, null, parent)

    // The session's job is the expression (BaseEditor evaluates it through getRoot and ExpressionHelper.evaluateNode).
    init {
        session?.setExpression(node)
    }

    @JvmField
    var status: ErrorCode = ErrorCode.NONE

    @JvmField
    var result: List<Node>? = null

    @JvmField
    var executor: ScheduledExecutorService? = null

    @JvmField
    var state: Callback = Callback.DEFAULT

    private var evaluated = false
    private var forced = false
    private var active = false
    private val listeners = ArrayList<ResultListener>()

    // the language the evaluation was asked in (a preview in the result-form menu sets it)
    private var localeTag: String? = null

    /** An evaluation of [node] on [session]; [forced] as [setForced]. */
    constructor(session: Calculator2?, node: Node?, parent: ChildNode?, forced: Boolean) : this(session, node, parent) {
        this.forced = forced
    }

    fun setLocale(tag: String?) {
        localeTag = tag
    }

    /** Runs the evaluation, whose listeners then show its result ([execute]). */
    fun show() = execute()

    // ---- what is evaluated, and where ----

    fun setCalculator(calculator: Calculator2?) {
        session = calculator
        evaluated = false
    }

    fun setInput(calculator: Calculator2?) = setCalculator(calculator)

    fun setEvaluator(calculator: Calculator2?) = setCalculator(calculator)

    fun setNode(node: Node?) {
        this.node = node
        evaluated = false
    }

    fun setExpression(node: Node?) = setNode(node)

    fun isForced(): Boolean = forced

    fun setForced(forced: Boolean) {
        this.forced = forced
    }

    fun isActive(): Boolean = active

    fun setActive(active: Boolean) {
        this.active = active
    }

    // ---- running ----

    /** Evaluates the expression now: its nodes compute their results with this evaluation as context. */
    fun evaluate() {
        val target = node
        evaluated = true
        result = null
        status = ErrorCode.OK
        if (target == null) return
        try {
            target.applyMove(this)
            val value = target.getFirstChild()
            if (value == null) {
                status = target.getNodeType()
            } else {
                result = listOf(value)
            }
        } catch (e: CalcException) {
            status = e.payload
        }
    }

    /** Evaluates and tells the listeners that the run has finished. */
    fun execute() {
        evaluate()
        setState(this, Callback.FINISHED)
    }

    /** The results, evaluated first if the expression has not been evaluated yet. */
    fun getPageList(): List<Node>? {
        if (!evaluated) evaluate()
        return result
    }

    // ---- listeners ----

    fun register(listener: ResultListener) {
        if (!listeners.contains(listener)) listeners.add(listener)
    }

    private fun notifyListeners(callback: Callback) {
        for (listener in ArrayList(listeners)) listener.onResult(callback)
    }

    // ---- ChildNode ----

    override fun getRoot(): Calculator2? = session

    override fun getParent(): ChildNode? = parent

    override fun getChildren(): List<Node> = listOfNotNull(node)

    /** Adds a listener; with [notifyNow] it hears the state of the run at once. */
    override fun attach(listener: ResultListener?, notifyNow: Boolean) {
        if (listener == null) return
        register(listener)
        if (notifyNow) listener.onResult(state)
    }

    /** The check point of a running evaluation. */
    class Recorder {
        fun record() = checkInterrupted()

        fun clear() = History.clear()
    }

    companion object {
        @JvmField
        val instance = Recorder()

        @JvmField
        val recorder = instance

        /** Stops an evaluation whose thread was interrupted. */
        @JvmStatic
        fun checkInterrupted() {
            if (Thread.interrupted()) throw CalcException(ErrorCode.INTERRUPTED)
        }

        @JvmStatic
        fun checkCancelled() = checkInterrupted()

        @JvmStatic
        fun snapshot() = checkInterrupted()

        /** Forgets an interruption that came after the evaluation had finished. */
        @JvmStatic
        fun clear() {
            Thread.interrupted()
        }

        /** The run reached [callback]: its listeners hear of it. */
        @JvmStatic
        fun setState(history: History, callback: Callback) {
            history.state = callback
            history.notifyListeners(callback)
        }

        @JvmStatic
        fun applyCallback(history: History, callback: Callback) {
            history.notifyListeners(callback)
        }
    }
}
