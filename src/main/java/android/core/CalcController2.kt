/*
 * Runs a stack-style calculator editor. Keys enter through handleKeyWithText, applyKey, applyUnary
 * and applyBinary, which pop CalculationSnapshot entries off the CalcState stack, evaluate them
 * through getSession2, push the result back and then call recalculate to re-apply the angle mode
 * and refresh the layout. The session object is cast to both CalcState and FlaggedRecord
 * throughout. Its payload holds the entry saved by syncEntryState before a change, and its isFlag2
 * marks that the top entry was just duplicated or reset, so the next result overwrites it rather
 * than stacking above it. The restoring field stops setErrorCode from clearing input while
 * recalculate or pushResult is running.
 */
package android.core

import cz.syredex.utils.lookupMessage
import java.math.BigDecimal

/** An entry's value set in the setter form CalcController2 uses. */
private fun CalculationSnapshot.setValue(node: GameNode?) {
    value = node
}

class CalcController2 : CalculatorEditor() {
    /**
     * Set only while recalculate applies the angle mode and while pushResult runs the base push;
     * setErrorCode reads it to skip clearInput.
     */
    @JvmField
    var restoring: Boolean = false

    val initialMode: EditorMode = EditorMode.STACK

    /**
     * Any CalcException from these steps is turned into an error code, and notifyUpdate(FULL)
     * after the catch runs whether or not a step failed.
     */
    fun setAngleMode(angleMode: AngleMode?, ordering: Ordering?) {
        try {
            this.requireValid()
            if (ordering != null) {
                this.getSessionState()!!.setOrdering(ordering)
                val items = (this.getSessionState() as CalcState).stack.items
                for (item in items) {
                    val entry = (item as ValueHolder2).objectValue!!
                    // Only entries whose rounding is still AngleMode.DEFAULT take the new
                    // ordering; entries with their own rounding keep their notation.
                    if (entry.rounding == AngleMode.DEFAULT) {
                        entry.notation = ordering
                    }
                }
            }

            if (angleMode != null) {
                this.getSessionState()!!.setAngleMode(angleMode)
            }

            this.resetBuffer()
            (this.getSessionState()!! as CalcState).setEnabled(false)
            this.notifyDisplay()
            this.layout?.onChanged()
        } catch (e: CalcException) {
            this.setErrorCode(e.payload)
        }

        this.notifyUpdate(Update.FULL)
    }

    override fun bindTrack(policy: AngleMode?, book: Ordering?) = setAngleMode(policy, book)

    /**
     * An empty stack yields a new zero entry that is never pushed, so changes made to it do not
     * reach the stack.
     */
    fun getCurrentEntry(): CalculationSnapshot? {
        val items = (this.getSessionState()!! as CalcState).stack.items
        return if (items.size == 0) this.createEmptyEntry() else (items[0] as ValueHolder2).objectValue
    }

    /** The entry the editor works on in place: the one on top of the stack, or a fresh empty one. */
    fun createState(): CalculationSnapshot? = getCurrentEntry()

    /**
     * A zero number built with this.filter, paired with the default angle mode and ordering.
     */
    fun createEmptyEntry(): CalculationSnapshot {
        val number = Arithmetic2.createNumber(BigDecimal.ZERO, "", this.filter)
        return CalculationSnapshot(number, AngleMode.DEFAULT, Ordering.DEFAULT)
    }

    /**
     * Always ends in Assert.fail.
     */
    fun onUnsupported() {
        Assert.fail(lookupMessage(""))
    }

    override fun getCurrentPage(): Node? {
        return this.getCurrentEntry()!!.value
    }

    /**
     * Reads the value of the entry found by findReadyValue, or gives a plain zero when the stack
     * is empty.
     */
    override fun getNextPage(): Node? {
        val calcState = this.getSessionState()!! as CalcState
        if (calcState.isStackEmpty()) {
            return Arithmetic2.numberFromDecimal(BigDecimal.ZERO)
        } else {
            return calcState.findReadyValue()!!.value
        }
    }

    /**
     * Adds a check that the stack's top is ready to the base checks; most operations call this
     * before touching the stack.
     */
    override fun requireValid() {
        super.requireValid()
        Assert.checkPlain((this.getSessionState()!! as CalcState).isTopReady())
    }

    fun onInvalid() {
        Assert.fail(ReflectKeys.keyFor(""))
    }

    /**
     * The record built here is the one every method later casts to CalcState and FlaggedRecord, so
     * it has to satisfy both casts.
     */
    override fun createState2(): Session {
        return FlaggedRecord()
    }

    override fun readExtras(options: StreamOptions) {
        super.readExtras(options)
        // Only streams below major version 66 pass the saved payload's result to setValue after
        // the base read.
        if (!options.isAtLeastMajor(66)) {
            val payload = (this.getSessionState()!! as FlaggedRecord).payload
            this.setValue(payload?.result)
        }
    }

    override fun applyBinary(key: Constants) {
        if (!this.isTerminal) {
            this.requireValid()
        }

        // With fewer than two entries the key does nothing and raises no error.
        if ((this.getSessionState()!! as CalcState).getSize() >= 2) {
            this.syncEntryState()
            val first = (this.getSessionState() as CalcState).popValue()!!.value
            val second = (this.getSessionState() as CalcState).popValue()!!.value
            // Both entries are already off the stack when a null value raises MISSING_OPERAND.
            if (first != null && second != null) {
                val result: Node?
                // Most keys take the operands in stack order; these two take them in the order they were popped.
                if (key != Constants.OPERANDS_AS_POPPED && key != Constants.OPERANDS_AS_POPPED_ALT) {
                    // Example: push 8 then 2; first is 2 and second is 8, so an ordinary key
                    // evaluates (8, 2). Only element [0] of the evaluation result is pushed.
                    result = this.getSession2()!!.evaluateBinary(key, null, second, first, false)[0]
                } else {
                    result = this.getSession2()!!.evaluateBinary(key, null, first, second, false)[0]
                }

                (this.getSessionState() as CalcState).pushNewValue(result, this.getSession2()!!.angleUnit, this.getSession2()!!.flags)
                this.refreshAll()
                this.notifyChanged(true)
            } else {
                throw CalcException(ErrorCode.MISSING_OPERAND)
            }
        }
    }

    override fun applyUnary(key: Constants) {
        this.requireValid()
        this.syncEntryState()
        // When isFlag2 is set (after repeatLastEntry or onReset), the top entry is dropped, so the
        // nullary result takes its place.
        if ((this.getSessionState()!! as FlaggedRecord).isFlag2) {
            (this.getSessionState() as CalcState).popValue()
        }

        val session = this.getSession2()!!
        val result = session.evaluateNullary(key, null)
        (this.getSessionState() as CalcState).pushNewValue(result, session.angleUnit, session.flags)
        this.refreshAll()
    }

    fun applyKey(key: Constants) {
        var resolvedKey = key
        if (this.getSessionState()!!.isEnabled()) {
            // Keys are normalized only while the session is enabled; recalculate always disables
            // it.
            resolvedKey = this.normalizeKey(resolvedKey)
        }
        if (resolvedKey == Constants.SHOW_TEXT) {
            this.showDisplayText()
        } else {
            this.requireValid()
            this.syncEntryState()
            val operand = (this.getSessionState() as CalcState).popValue()!!.value
            // The entry has already been popped when this raises MISSING_OPERAND.
            if (operand == null) {
                throw CalcException(ErrorCode.MISSING_OPERAND)
            } else {
                val result: Node?
                if (resolvedKey != Constants.TO_ALTERNATE && resolvedKey != Constants.TO_SECONDARY && resolvedKey != Constants.TO_PRIMARY) {
                    result = this.getSession2()!!.evaluateUnary(resolvedKey, null, operand)[0]
                } else {
                    // The three conversion keys skip evaluation: they rebuild the operand for the
                    // target state under the current mode and switch the editor into that state.
                    val target: State
                    if (resolvedKey == Constants.TO_ALTERNATE) {
                        target = State.ALTERNATE
                    } else {
                        target = if (resolvedKey == Constants.TO_SECONDARY) State.SECONDARY else State.PRIMARY
                    }

                    result = this.buildWith(operand, this.getMode(), target)
                    this.changeState(target)
                }

                (this.getSessionState() as CalcState).pushNewValue(result, this.getSession2()!!.angleUnit, this.getSession2()!!.flags)
                this.refreshAll()
                this.notifyChanged(true)
            }
        }
    }

    /**
     * ENTER and DUPLICATE: pushes a copy of the top entry with its notation reset, unless the
     * current value is a placeholder.
     */
    fun repeatLastEntry() {
        this.requireValid()
        this.syncEntryState()
        val page = this.getCurrentPage()
        if (Arithmetic2.isPlaceholderNode(page!!)) {
            throw CalcException(ErrorCode.PLACEHOLDER_VALUE)
        } else {
            // peekValue leaves the original in place; the copy goes above it.
            val top = (this.getSessionState()!! as CalcState).peekValue()!!
            val copy = CalculationSnapshot(top)
            copy.notation = Ordering.DEFAULT
            (this.getSessionState() as CalcState).pushValue(copy)
            // Setting isFlag2 makes the next result overwrite this copy (see clearPendingEntry and
            // applyUnary); handleKeyWithText keeps the flag only for ENTER, DUPLICATE, KEEP_ENTRY
            // and DROP.
            this.recalculate(false)
            (this.getSessionState() as FlaggedRecord).isFlag2 = true
        }
    }

    /**
     * DROP: with one entry it delegates to onReset. With none it only returns the session to idle.
     * With two or more it pops the top and clears isFlag2.
     */
    private fun resetCursor() {
        this.requireValid()
        this.onBeforeLoad()
        val size = (this.getSessionState()!! as CalcState).getSize()
        if (size == 1) {
            // onReset can set the payload to null, so it is saved here and put back afterwards.
            val payload = (this.getSessionState() as FlaggedRecord).payload
            this.onReset()
            (this.getSessionState() as FlaggedRecord).payload = payload
        } else {
            if (this.getSessionState()!!.isNotIdle()) {
                this.getSessionState()!!.setIdle()
            }

            if (size != 0) {
                (this.getSessionState() as CalcState).popValue()
                this.recalculate(false)
                this.refreshFlags()
                (this.getSessionState() as FlaggedRecord).isFlag2 = false
            }
        }
    }

    /**
     * RECALL, only while idle: pushes a copy of the saved payload's result, or of a zero entry
     * when nothing is saved, with that entry's rounding and notation.
     */
    private fun recalculateFromInput() {
        if (!this.getSessionState()!!.isNotIdle()) {
            this.requireValid()
            this.onBeforeLoad()
            var entry = (this.getSessionState() as FlaggedRecord).payload
            if (entry == null || entry.result == null) {
                entry = this.createEmptyEntry()
            }

            val result = entry.result!!
            // keepEntry is false, so pushResult runs clearPendingEntry before pushing.
            this.pushResult(result.copyNode(true), null, entry.rounding, entry.notation, false, false)
        }
    }

    /**
     * Makes room for a new result. In the terminal case with a non-zero default piece, it pushes
     * an empty entry, or blanks the top entry including its rounding and notation when isFlag2 is
     * set. Otherwise it blanks the top entry's value, mode and unit but keeps its rounding and
     * notation.
     */
    private fun clearPendingEntry() {
        if (this.isTerminal && !Arithmetic2.isZero((this.getSessionState()!! as CalcState).getDefaultPiece())) {
            if (!(this.getSessionState() as FlaggedRecord).isFlag2) {
                (this.getSessionState() as CalcState).pushValue(this.createEmptyEntry())
            } else {
                val entry = this.createState()!!
                entry.setValue(null)
                entry.mode = null
                entry.unit = null
                entry.rounding = AngleMode.DEFAULT
                entry.notation = Ordering.DEFAULT
            }
        } else {
            val entry = this.createState()!!
            entry.setValue(null)
            entry.mode = null
            entry.unit = null
        }

        this.layout?.onChanged()
    }

    /**
     * Records the current entry as the payload before the stack changes; recalculateFromInput,
     * resetCursor and onReset read or clear it later.
     */
    private fun syncEntryState() {
        (this.getSessionState()!! as FlaggedRecord).payload = this.getCurrentEntry()
    }

    override fun refreshAll() {
        this.recalculate(false)
    }

    /**
     * Not idle with a complete result: runs the base reset and drops the payload. Not idle with an
     * incomplete result: saves the entry, pops it, clears input and recalculates. Not idle also
     * covers idle's steps; when already idle, it drops the payload, pops the top and sets idle.
     * Every path leaves isFlag2 true.
     */
    override fun onReset() {
        if (!this.getSessionState()!!.isNotIdle()) {
            val result = this.getCurrentEntry()!!.result!!
            if (this.isCompleteNode(result)) {
                super.onReset()
                (this.getSessionState() as FlaggedRecord).payload = null
                (this.getSessionState() as FlaggedRecord).isFlag2 = true
            } else {
                this.syncEntryState()
                if ((this.getSessionState() as CalcState).getSize() != 0) {
                    (this.getSessionState() as CalcState).popValue()
                }

                this.clearInput()
                this.recalculate(false)
                this.notifyUpdate(Update.FULL)
                (this.getSessionState() as FlaggedRecord).isFlag2 = true
                this.refreshFlags()
            }
        } else {
            (this.getSessionState() as FlaggedRecord).payload = null
            if ((this.getSessionState() as CalcState).getSize() != 0) {
                (this.getSessionState() as CalcState).popValue()
            }

            this.clearInput()
            this.getSessionState()!!.setIdle()
            this.recalculate(false)
            this.notifyUpdate(Update.FULL)
            (this.getSessionState() as FlaggedRecord).isFlag2 = true
            this.refreshFlags()
        }
    }

    /**
     * Clears the enabled, flagged and phase state first. With reset true, the angle mode is set
     * back to default before it is read below.
     */
    fun recalculate(reset: Boolean) {
        (this.getSessionState()!! as CalcState).setEnabled(false)
        this.getSessionState()!!.setFlagged(false)
        this.getSessionState()!!.clearFlag()
        (this.getSessionState() as CalcState).setPhase(Rounding.INITIAL)
        if (reset) {
            this.getSessionState()!!.setAngleMode(AngleMode.DEFAULT)
        }

        val angleMode: AngleMode?
        if ((this.getSessionState() as CalcState).current != null) {
            // While CalcState.current is set its angle mode wins; otherwise the current entry's
            // rounding is used, falling back to getPolicy when that is null.
            angleMode = this.getCurrentAngleMode()
        } else {
            angleMode = this.getCurrentEntry()!!.rounding ?: this.getPolicy()
        }

        try {
            this.restoring = true
            this.applyAngleMode(angleMode)
        } finally {
            this.restoring = false
        }

        this.layout?.onChanged()
    }

    override fun onFlagChanged(flag: Boolean) {
        // The pending entry is cleared before the base class handles the flag.
        this.clearPendingEntry()
        super.onFlagChanged(flag)
        this.layout?.onChanged()
    }

    /**
     * Only while idle, and only with at least two entries. Stack ..., 3, 5 with 5 on top: first=5
     * and second=3, then 5 and 3 are pushed, leaving 3 on top.
     */
    fun swapLastTwo() {
        if (!this.getSessionState()!!.isNotIdle()) {
            this.requireValid()
            this.syncEntryState()
            this.onBeforeLoad()
            if ((this.getSessionState() as CalcState).getSize() >= 2) {
                val first = (this.getSessionState() as CalcState).popValue()
                val second = (this.getSessionState() as CalcState).popValue()
                (this.getSessionState() as CalcState).pushValue(first)
                (this.getSessionState() as CalcState).pushValue(second)
                this.recalculate(false)
            }
        }
    }

    fun combineLastTwo() {
        this.requireValid()
        if ((this.getSessionState()!! as CalcState).getSize() >= 2) {
            this.syncEntryState()
            val first = (this.getSessionState() as CalcState).popValue()!!.value
            val second = (this.getSessionState() as CalcState).popValue()!!.value
            val session = this.getSession2()!!
            // The top value is passed first to addNodes.
            val result = session.addNodes(first!!, second!!)
            (this.getSessionState() as CalcState).pushNewValue(result, session.angleUnit, session.flags)
            this.recalculate(false)
        }
    }

    override fun handleKeyWithText(key: Constants, text: String?) {
        when (key) {
            Constants.ENTER, Constants.DUPLICATE -> {
                this.repeatLastEntry()
            }

            Constants.SWAP -> {
                this.swapLastTwo()
            }

            Constants.DROP -> {
                this.resetCursor()
            }

            Constants.RECALL -> {
                this.recalculateFromInput()
            }

            Constants.COMBINE -> {
                this.combineLastTwo()
            }

            else -> {
                super.handleKeyWithText(key, text)
            }
        }

        // After the handler returns, isFlag2 is cleared for every key except these four; a handler
        // that throws leaves it unchanged.
        if (key != Constants.DUPLICATE && key != Constants.ENTER && key != Constants.KEEP_ENTRY && key != Constants.DROP) {
            (this.getSessionState()!! as FlaggedRecord).isFlag2 = false
        }
    }

    override fun onKeyApplied(key: Constants) {
        super.onKeyApplied(key)
        // After the base handling, a session that is not idle has its top entry popped.
        if (this.getSessionState()!!.isNotIdle()) {
            (this.getSessionState() as CalcState).popValue()
        }
    }

    /**
     * Always ends in Assert.fail.
     */
    fun onDisabled(flag: Boolean) {
        Assert.fail(ReflectKeys.keyFor(""))
    }

    override fun setErrorCode(code: ErrorCode) {
        // Any real error clears input, except while restoring is set.
        if (code != ErrorCode.NO_ERROR) {
            if (!this.restoring) {
                this.clearInput()
            }

            this.layout?.onChanged()
        }

        super.setErrorCode(code)
        // The status event fires for every code, NO_ERROR included.
        this.layout?.onEvent(Callback.STATUS_CHANGED)
    }

    override fun pushResult(node: Node, dimension: Dimension?, angleMode: AngleMode?, ordering: Ordering?, keepEntry: Boolean, extraFlag: Boolean) {
        // An invalid node only sets INVALID_VALUE and leaves the stack untouched.
        if (Arithmetic2.isInvalidNode(node)) {
            this.setErrorCode(ErrorCode.INVALID_VALUE)
        } else {
            try {
                this.requireValid()
                if (!keepEntry) {
                    this.clearPendingEntry()
                }

                this.restoring = true
                super.pushResult(node, dimension, angleMode, ordering, keepEntry, extraFlag)
                this.layout?.onChanged()
            } catch (e: CalcException) {
                // The catch runs before the finally. Errors from super.pushResult therefore arrive
                // while restoring is still true and keep the input. Errors from requireValid or
                // clearPendingEntry arrive before restoring is set and clear it.
                this.setErrorCode(e.payload)
            } finally {
                this.restoring = false
            }
        }
    }
}
