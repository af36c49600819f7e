/*
 * Adapts CalcEditor to a layout view and a stack-based cursor. Many editor hooks only call
 * Unsupported.report(). The rest forward to the optional layout and the cursor held by the base
 * class. Construction already runs updateState through evaluateSelected, so operator states are
 * set as soon as the object exists. Several methods require the cursor to be non-null, and some
 * cast it to StackState.
 */
package android.core

open class CalcController : CalcEditor() {
    /**
     * Returned unchanged by isEnabled; it starts as false.
     */
    @JvmField
    var hasPendingEntry = false

    init {
        evaluateSelected()
    }

    open fun evaluateSelected() {
        updateState()
    }

    override fun stopPlayback() {
        Unsupported.report()
    }

    override fun bindTrack(mode: AngleMode?, dictionary: Dictionary?) {
        Unsupported.report()
    }

    /**
     * Operator uA is handled here by resetting the layout's pending input rather than going to the
     * editor. Every key, uA included, then puts the layout in display mode g.
     */
    override fun dispatchKeyText(operator: Operator, text: String?) {
        when (operator) {
            Operator.uA -> commitPending()
            else -> super.dispatchKeyText(operator, text)
        }

        layout?.setDisplayMode(DisplayMode.g)
    }

    /**
     * Pushes a copy of the cursor's previous result, or a copy of the initial value when there is
     * none, with copyNode getting false and true respectively. The shared controller and its
     * cursor must both be non-null.
     */
    override fun retryPending() {
        onBeforeLoad()

        val cursorState = BaseController.instance!!.cursor!!
        val currentFunc = cursorState.getPreviousResult()

        pushResult(if (currentFunc == null)
            ExpressionHelper.initialValue().copyNode(true)
        else
            currentFunc.copyNode(false), null, null, null, false, false)
    }

    /**
     * The editor's update runs first so the settings below override whatever it chose for these
     * operators.
     */
    override fun updateState() {
        super.updateState()

        // Without a layout uA stays disabled; with one it follows the layout's auto-commit flag.
        setOperatorEnabled(Operator.uA, layout != null && layout!!.isAutoCommit)

        setOperatorEnabled(Operator.Xa, false)
        setOperatorEnabled(Operator.Za, false)
        setOperatorEnabled(Operator.TC, false)
        setOperatorEnabled(Operator.Ia, false)
        setOperatorEnabled(Operator.jd, false)
        setOperatorEnabled(Operator.lB, false)
        setOperatorEnabled(Operator.c, false)
        setOperatorEnabled(Operator.fc, false)
        setOperatorEnabled(Operator.UA, false)
        setOperatorEnabled(Operator.yb, false)
        setOperatorEnabled(Operator.rC, false)
        setOperatorEnabled(Operator.ha, false)
        setOperatorEnabled(Operator.JC, false)
    }

    override val currentExpression: Expression?
        get() {
            Unsupported.report()
            return null
        }

    /**
     * Fails unless the cursor is a StackState. It rebuilds that state, then refreshes operator
     * states and then the display.
     */
    override fun restart() {
        val cursorState = cursor!!
        (cursorState as StackState).rebuild()
        updateState()
        updateDisplay()
    }

    override fun evaluateInput() {
        layout?.flushInput()
    }

    override fun updateDisplay() {
        refreshAll()
    }

    private fun commitPending() {
        if (layout != null) {
            layout!!.resetPending()
        }
    }

    override fun commit() {
        Unsupported.report()
    }

    override fun flushBatch() {
        Unsupported.report()
    }

    override fun commitValue() {
        Unsupported.report()
    }

    override fun navigate(i: Int) {
        Unsupported.report()
    }

    /**
     * When enabling with no current page, the session node becomes the session again and steps to
     * its rightmost position. The layout's visibility follows the flag in every case.
     */
    override fun setEnabled(enabled: Boolean) {
        if (enabled && getCurrentPage() == null) {
            val node = getSession()!!
            setSession(node)
            node.stepRightmost()
        }
        layout?.setVisible(enabled)
    }

    override fun applyInput() {
        val view = layout
        if (view != null) {
            // Reload only when the cursor is not in mode C
            if (cursor!!.angleMode != AngleMode.C)
                view.reload()
        }
    }

    override fun onStart() {
        Unsupported.report()
    }

    /**
     * The node always becomes the root of the StackState store. Only with activate does it also
     * become the session and step rightmost.
     */
    override fun setSessionActive(expression: Node, activate: Boolean) {
        val cursorState = cursor!!
        (cursorState as StackState).store.root = expression
        if (activate) {
            setSession(expression)
            expression.stepRightmost()
        }
        layout?.setDisplayMode(DisplayMode.g)
    }

    override fun onReset() {
        Unsupported.report()
    }

    /**
     * reset and clearAll both leave the cursor inactive after touching the layout: reset clears
     * its history, clearAll only its input.
     */
    override fun reset() {
        layout?.clearHistory()

        val cursorState = cursor!!
        cursorState.isActive = false
    }

    override fun clearAll() {
        layout?.clearInput()

        val cursorState = cursor!!
        cursorState.isActive = false
    }

    override fun updateLayout() {
        if (layout != null)
            layout!!.update()
    }

    override fun handleInput(state: State) {
        Unsupported.report()
    }

    /**
     * Runs under the controller-wide lock. A CalcException from pressing the text as a variable
     * becomes an error code instead of propagating. The layout switches to display mode g whether
     * or not the press failed.
     */
    override fun setTitle(text: String) {
        synchronized(BaseController.syncObject) {
            try {
                onBeforeLoad()
                press(ExpressionHelper.variableOf(text), false)
            } catch (e: CalcException) {
                setErrorCode(e.payload)
            }

            if (layout != null) {
                layout!!.setDisplayMode(DisplayMode.g)
            }
        }
    }

    override fun isEnabled(): Boolean = hasPendingEntry

    /**
     * A busy layout rejects every operator; otherwise the editor's rule decides.
     */
    override fun accepts(operator: Operator): Boolean {
        val view = layout
        if (view != null && view.isBusy())
            return false

        return super.accepts(operator)
    }

    override fun cancel() {
        Unsupported.report()
    }

    override fun onStop() {
        Unsupported.report()
    }

    override fun getLastPage(): Node? {
            Unsupported.report()
            return null
        }

    /**
     * Always false, independent of the layout's busy state that accepts checks.
     */
    override fun isBusy(): Boolean {
        return false
    }

    override fun getNextPage(): Node? {
            Unsupported.report()
            return null
        }
}
