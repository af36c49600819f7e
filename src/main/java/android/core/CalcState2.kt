/*
 * Holds the state of one calculator session: the entry kind, phase, dimension, flags, current
 * node, a buffer snapshot plus ten memory slots, the named functions and the history entries. The
 * constructor calls initialize(), which calls reset(). reset() resets the fields, clears the
 * functions, restores their defaults and creates fresh snapshots. Subclasses supply the node list
 * and the error code through the abstract piece and mode methods. writeState and readState must
 * handle the fields in the same order. The editor-only fields (angle mode, ordering, view state,
 * last result, repeat data and selection) are never written to the stream.
 */
package android.core

import java.io.IOException
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.util.ArrayList
import java.util.Date

abstract class Session {

    @JvmField
    var kind: EntryKind = EntryKind.DEFAULT
    /**
     * Both lateinit fields are first assigned by resetState() during construction, so reading them
     * earlier throws.
     */
    lateinit var phase: Dictionary
    lateinit var status: Alignment
    @JvmField
    var base: Dimension = Dimension.DEFAULT
    @JvmField
    var isFlagged = false
    private var flag = false
    var isLocked = false
    var angle: Operator? = null
    var current: GameNode? = null
    @JvmField
    var index = 0
    var buffer: CalculationSnapshot? = null
        private set
    /**
     * These ten snapshots are created by reset(). storeSlot, copyFrom and the stream methods
     * dereference them with `!!`.
     */
    val slots = arrayOfNulls<CalculationSnapshot>(10)
    @JvmField
    var history = BuiltinFunctions()
    @JvmField
    var entries: MutableList<HistoryEntry> = ArrayList()

    /**
     * This block runs inside the superclass constructor. Any subclass override of initialize() or
     * reset() therefore runs before the subclass's own property initializers.
     */
    init {
        initialize()
    }

    // Subclasses set up their own parts first, then the common state is reset.
    open fun initialize() {
        reset()
    }

    fun resetPhase() {
        phase = when (phase) {
            Dictionary.FIRST -> Dictionary.FIRST
            Dictionary.SECOND -> Dictionary.SECOND
            Dictionary.THIRD -> Dictionary.THIRD
            Dictionary.FOURTH -> Dictionary.FOURTH
            Dictionary.LAST -> Dictionary.LAST
            else -> phase
        }
    }

    // The editors read and set the state through these accessors.
    fun getKind(): EntryKind = kind
    fun setKind(kind: EntryKind) {
        this.kind = kind
    }
    fun getDimension(): Dimension = base
    fun setDimension(dimension: Dimension) {
        base = dimension
    }
    fun isFlagged(): Boolean = isFlagged
    fun setFlagged(flagged: Boolean) {
        isFlagged = flagged
    }
    fun getIndex(): Int = index
    fun setIndex(index: Int) {
        this.index = index
    }
    fun getHistory(): BuiltinFunctions = history
    /** The session's named functions, as the function lists name them. */
    fun getFunctions(): BuiltinFunctions = history
    fun getEntries(): MutableList<HistoryEntry> = entries
    fun getCurrentNode(): GameNode? = current
    /**
     * True whenever the subclass's error code is anything other than NONE.
     */
    fun hasError(): Boolean = isNotIdle()
    fun setErrorCode(error: ErrorCode2) = setError(error)

    // The editors keep these in the session too (they are not saved with it).
    @JvmField
    var angleMode: AngleMode? = null
    private var ordering: Ordering? = null
    private var viewState: State? = null
    private var lastResult: GameNode? = null
    private var holding = false
    private var repeatPending = false
    private var repeatOperation: Operator? = null
    private var repeatOperand: GameNode? = null

    fun getAngleMode(): AngleMode? = angleMode
    fun setAngleMode(mode: AngleMode?) {
        angleMode = mode
    }
    fun getOrdering(): Ordering? = ordering
    fun setOrdering(ordering: Ordering?) {
        this.ordering = ordering
    }
    /** The editor's angle mode; a session none was set for yet is in the first one (d). */
    fun getState(): State = viewState ?: State.d
    fun setState(state: State?) {
        viewState = state
    }
    fun getPreviousResult(): GameNode? = lastResult

    /** The memory register of the stack editor: the previous result. */
    fun registerValue(): GameNode? = lastResult
    fun setResult(result: GameNode?) {
        lastResult = result
    }
    fun isHolding(): Boolean = holding
    fun setHolding(holding: Boolean) {
        this.holding = holding
    }
    // '=' pressed again repeats the last operation with its operand
    fun isRepeatPending(): Boolean = repeatPending
    fun setRepeatPending(pending: Boolean) {
        repeatPending = pending
    }
    fun lastOperation(): Operator? = repeatOperation
    fun setLastOperation(operation: Operator?) {
        repeatOperation = operation
    }
    fun lastOperand(): GameNode? = repeatOperand
    fun setLastOperand(operand: GameNode?) {
        repeatOperand = operand
    }
    /**
     * Empty only when there is no current node and the pieces list is null or has no elements.
     */
    fun isEmpty(): Boolean = current == null && getPieces().isNullOrEmpty()

    fun toggleFlag() {
        flag = !flag
    }

    fun isFlag(): Boolean {
        return flag
    }

    fun clearError() {
        setError(ErrorCode2.NONE)
    }

    // The stack editors' names: idle is free of error; the shift (second function) is the flag the keys toggle.
    fun setIdle() = clearError()

    fun isShiftActive(): Boolean = isFlag()

    fun isEnabled(): Boolean = isFlag()

    fun applyDimension(nBase: Dimension) = validateAgainst(nBase)

    // The view-only controller's name for the flag a key clears (BaseEditor's resetListener clears it too).
    var isActive: Boolean
        get() = isFlagged()
        set(value) = setFlagged(value)

    // A value picked on the display: the next key other than an operator ends the selection.
    private var selected = false

    fun isSelected(): Boolean = selected

    fun setSelected(selected: Boolean) {
        this.selected = selected
    }

    fun clearSelection() {
        selected = false
    }

    fun clearFlag() {
        flag = false
    }

    /**
     * Checks every node against the new dimension and sets INVALID_STATE on each node that exceeds
     * the limit or the precision. It keeps going after the first failure and never changes `base`
     * itself.
     */
    fun validateAgainst(nBase: Dimension) {
        val nodes = getNodeList()
        if (nodes != null) {
            for (c in nodes) {
                if (DecimalFormatter.getInstance()!!.exceedsLimit(c, nBase)) {
                    setError(ErrorCode2.INVALID_STATE)
                }
                if (DecimalFormatter.getInstance()!!.exceedsPrecision(c, nBase)) {
                    setError(ErrorCode2.INVALID_STATE)
                }
            }
        }
    }

    fun isNotIdle(): Boolean {
        return getErrorCode() !== ErrorCode2.NONE
    }

    /**
     * Only indexes 0..9 are valid. For example, slot 10 or -1 throws INVALID_INDEX.
     */
    fun getSlot(slot: Int): CalculationSnapshot? {
        if (slot < 0 || slot >= 10) {
            throw CalcException(ErrorCode2.INVALID_INDEX)
        }
        return slots[slot]
    }

    /**
     * rounding and notation are always cleared. A zero number clears value, mode and unit
     * together, so a stored zero reads back as an empty slot.
     */
    fun storeSlot(slot: Int, node: GameNode?, mode: AngleUnit?, eval: EvalFlags?) {
        if (slot < 0 || slot >= 10) {
            throw CalcException(ErrorCode2.INVALID_INDEX)
        }
        val buffer = slots[slot]!!
        buffer.rounding = null
        buffer.notation = null
        if (ExpressionHelper.isNumberNode(node) && (node as EditableNumber).isZero) {
            buffer.value = null
            buffer.mode = null
            buffer.unit = null
        } else {
            buffer.value = node
            buffer.mode = mode
            buffer.unit = eval
        }
    }

    fun isEmptyName(fn: FunctionCall): Boolean {
        return fn.identifier == ""
    }

    // The unnamed function (the input value) keeps its place when set to zero; other zero values are dropped.
    fun canSet(fn: FunctionCall): Boolean = isEmptyName(fn)

    /**
     * Relies on ensureDefaults having put the unnamed entry into the function table; otherwise
     * `!!` throws.
     */
    fun getInputValue(): GameNode? {
        val fn = history.lookup("")
        return fn!!.formula
    }

    fun clearCurrent() {
        val fn = history.lookup("")
        fn!!.expression = null
    }

    /**
     * Mirrors storeSlot: a zero number is stored as null rather than as the node.
     */
    fun setDefaultExpression(node: GameNode?) {
        val fn = history.lookup("")
        if (ExpressionHelper.isNumberNode(node) && (node as EditableNumber).isZero) {
            fn!!.expression = null
        } else {
            fn!!.expression = node
        }
    }

    fun clearEntries() {
        entries.clear()
    }

    /**
     * A limit of -1 means no limit. Otherwise the oldest entries are removed from the front. For
     * example, with limit 50 and 53 entries, three are removed; with 40 entries, excess is
     * negative and nothing is removed.
     */
    fun trimEntries() {
        val limit = AppSettings2.getCalculatorSettings().getMaxEntries()
        if (limit != -1) {
            val excess = entries.size - limit
            var i = 0
            while (i < excess) {
                entries.removeAt(0)
                i++
            }
        }
    }

    /**
     * When deduplicating, only the last 20 entries are scanned, and every entry matching the new
     * one is removed. The code then drops at most one oldest entry if the list is at the limit,
     * and appends the new entry stamped with the current dimension and time.
     */
    fun addHistory(
        nList: List<GameNode>?,
        state: ErrorCode2,
        entryKind: EntryKind?,
        holder: ExprHolder?,
        pinned: Boolean,
        deduplicate: Boolean
    ) {
        if (deduplicate) {
            // With 100 entries, the scan starts at index 80; with fewer than 20, it starts at 0.
            var i = Math.max(0, entries.size - 20)
            var size = entries.size
            while (i < size) {
                val entry = entries[i]
                if (entry.isSameAs(nList, state, holder)) {
                    // i is not advanced after a removal, because the next entry shifts into
                    // position i.
                    entries.removeAt(i)
                    size--
                } else {
                    i++
                }
            }
        }
        val settings = AppSettings2.getCalculatorSettings()
        if (settings.getMaxEntries() != -1 && entries.size >= settings.getMaxEntries()) {
            entries.removeAt(0)
        }
        val timestamp = Date()
        entries.add(
            HistoryEntry(
                nList,
                state,
                entryKind,
                holder,
                pinned,
                base,
                timestamp
            )
        )
    }

    /**
     * The defaults are restored after every refresh or merge, so the unnamed entry always
     * survives.
     */
    fun storeHistoryFlags(a: Boolean, e: Boolean, isInitial: Boolean) {
        history.refresh(a, e, isInitial)
        ensureDefaults(false)
    }

    fun mergeHistory(source: BuiltinFunctions, prompt: Boolean, clear: Boolean, overwrite: Boolean, mode: Int) {
        history.mergeFrom(source, prompt, clear, overwrite, mode)
        ensureDefaults(false)
    }

    /**
     * Puts the unnamed entry back if it is missing. On an initial setup, it also adds a
     * two-argument FunctionCall built from a parsed parameter list.
     */
    private fun ensureDefaults(isInitial: Boolean) {
        if (history.lookup("") == null) {
            history.put("", null)
        }
        if (history.lookup("") == null) {
            history.put("", null)
        }
        if (history.lookup("") == null) {
            history.put("", null)
        }
        if (isInitial) {
            val opParams = ExpressionParser(',').parseSafe("")
            val placeholder = FunctionCall("", opParams, 2)
            placeholder.setArgument(0, "")
            placeholder.setArgument(1, "")
            history.addFunction(placeholder)
        }
    }

    /**
     * The subclass owns the node list and the error code. getNodeList, pendingNode, getErrorCode
     * and setError only forward to these methods.
     */
    abstract fun getPieces(): List<GameNode>?
    abstract fun getDefaultPiece(): GameNode?
    abstract fun getMode(): ErrorCode2
    abstract fun setMode(newMode: ErrorCode2)

    fun getNodeList(): List<GameNode>? = getPieces()
    val pendingNode: GameNode? get() = getDefaultPiece()
    fun getErrorCode(): ErrorCode2 = getMode()
    fun setError(error: ErrorCode2) = setMode(error)

    /**
     * Sets phase to LAST and angle to NONE, and clears the repeat and result fields. Angle mode,
     * ordering, view state and selection are left as they are.
     */
    open fun resetState() {
        kind = EntryKind.DEFAULT
        phase = Dictionary.LAST
        isFlagged = false
        clearFlag()
        status = Alignment.IDLE
        base = Dimension.DEFAULT
        isLocked = false
        angle = Operator.NONE
        current = null
        index = 0
        lastResult = null
        holding = false
        repeatPending = false
        repeatOperation = null
        repeatOperand = null
    }

    /** Everything cleared (the editor's clear-all): [reset]. */
    fun clearAll() = reset()

    /**
     * history.reset() must come before ensureDefaults(true), so that the default entries and the
     * placeholder are added to an empty table. Every snapshot is replaced with a new object.
     */
    open fun reset() {
        resetState()
        history.reset()
        ensureDefaults(true)
        entries.clear()
        buffer = CalculationSnapshot()
        for (i in 0..9) {
            slots[i] = CalculationSnapshot()
        }
    }

    /**
     * Snapshots are copied into this session's existing objects, and the function table is
     * duplicated with copy(). The entry list is new, but it holds the same HistoryEntry objects as
     * the source. The editor-only fields are not copied.
     */
    open fun copyFrom(other: Session) {
        kind = other.kind
        phase = other.phase
        isFlagged = other.isFlagged
        flag = other.flag
        status = other.status
        base = other.base
        isLocked = other.isLocked
        angle = other.angle
        current = other.current
        index = other.index
        buffer!!.copyFrom(other.buffer)
        for (i in 0..9) {
            slots[i]!!.copyFrom(other.slots[i])
        }
        history = other.history.copy()
        entries = ArrayList(other.entries)
    }

    open fun readSession(stream: ObjectInputStream, major: Version) {
        readState(stream, major)
    }

    /**
     * The read order must match writeState exactly. Streams below major 55 store the angle as a
     * nullable name string. Streams below major 46 also receive the initial placeholder function.
     * Entries read from the stream are appended to the existing list without clearing it first.
     */
    open fun readState(stream: ObjectInputStream, major: Version) {
        kind = EntryKind.valueOf(stream.readUTF())
        phase = Dictionary.valueOf(stream.readUTF())
        isFlagged = stream.readBoolean()
        flag = stream.readBoolean()
        status = Alignment.valueOf(stream.readUTF())
        base = Dimension.valueOf(stream.readUTF())
        isLocked = stream.readBoolean()
        if (major.isAtLeastMajor(55)) {
            angle =
                Operator.readState(stream, major)
        } else {
            val angleName = stream.readObject() as String?
            angle = if (angleName != null) Operator.valueOf(angleName) else null
        }
        current = GameNode.codec.readNode(stream, major)
        index = stream.readInt()
        buffer!!.readState(stream, major)
        for (i in 0..9) {
            slots[i]!!.readState(stream, major)
        }
        history.readState(stream, major)
        ensureDefaults(!major.isAtLeastMajor(46))
        val count = stream.readInt()
        for (i in 0 until count) {
            val entry = HistoryEntry()
            entry.readFields(stream, major)
            entries.add(entry)
        }
    }

    @Throws(IOException::class)
    open fun writeSession(stream: ObjectOutputStream) {
        writeState(stream)
    }

    /**
     * Enum fields are written by name, so readState's valueOf calls fail if a constant is renamed.
     */
    @Throws(IOException::class)
    open fun writeState(stream: ObjectOutputStream) {
        stream.writeUTF(kind.name)
        stream.writeUTF(phase.name)
        stream.writeBoolean(isFlagged)
        stream.writeBoolean(flag)
        stream.writeUTF(status.name)
        stream.writeUTF(base.name)
        stream.writeBoolean(isLocked)
        Operator.writeState(angle, stream)
        GameNode.codec.writeNode(current, stream)
        stream.writeInt(index)
        buffer!!.writeState(stream)
        for (i in 0..9) {
            slots[i]!!.writeState(stream)
        }
        history.writeState(stream)
        stream.writeInt(entries.size)
        for (entry in entries) {
            entry.writeFields(stream)
        }
    }

}
