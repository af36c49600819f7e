package android.core

import java.io.IOException
import java.io.ObjectInputStream
import java.io.ObjectOutputStream

/**
 * The session of the classic and the RPN input modes ([CalculatorEditor], [CalcController2]): a stack of
 * values and operators ([stack], the top first) and the number being typed ([current]; its digits are
 * [displayText], a name typed instead is [currentText]). While no number is being typed the display shows
 * the value on top of the stack ([resultValue]).
 */
open class CalcState : Session() {

    lateinit var stack: TokenStack
    lateinit var currentText: StringBuilder

    @JvmField
    var phase2: EntryPhase = EntryPhase.DIGITS

    private var editable = false
    private var noted: Operator = Operator.NONE
    private var error: ErrorCode2 = ErrorCode2.NONE

    // digits of an entry that is not a number node
    private lateinit var spareDigits: StringBuilder

    override fun initialize() {
        stack = TokenStack()
        currentText = StringBuilder()
        spareDigits = StringBuilder()
        super.initialize()
    }

    // ---- the number being typed ----

    /** The number node being typed, if it is one. */
    val currentResult: EditableNumber?
        get() = current2 as? EditableNumber

    /** The digits of the number being typed. */
    val displayText: StringBuilder
        get() = currentResult?.buffer?.digits ?: spareDigits

    /** The number being typed: the session's current node. */
    var current2: GameNode?
        get() = current
        set(value) {
            current = value
        }

    fun isCurrentNull(): Boolean = current == null

    fun isEditable(): Boolean = editable

    fun setEditable(editable: Boolean) {
        this.editable = editable
    }

    fun setEnabled(enabled: Boolean) {
        setEditable(enabled)
    }

    fun setPhase(phase: EntryPhase) {
        phase2 = phase
    }

    /** The stack editor's recalculation sets the INITIAL phase: the entry starts again with its digits, as after a reset. */
    fun setPhase(phase: Rounding) {
        if (phase == Rounding.INITIAL) phase2 = EntryPhase.DIGITS
    }

    fun getFlag(): Boolean = isFlag()

    fun hasDecimalPoint(): Boolean = currentResult?.buffer?.hasDecimalPoint() ?: false

    /** Whether the typed name has reached the longest entry. */
    fun isTextFull(dimension: Dimension?, strict: Boolean): Boolean =
        if (strict) currentText.length > MAX_DIGITS else currentText.length >= MAX_DIGITS

    /** Whether the typed number has reached the longest entry (a sign and a point are not counted). */
    fun isDisplayFull(dimension: Dimension?, strict: Boolean): Boolean {
        var count = 0
        for (c in displayText) if (Character.isLetterOrDigit(c)) count++
        return if (strict) count > MAX_DIGITS else count >= MAX_DIGITS
    }

    /** The typed digits changed: the number node takes them up again. */
    fun updateRun() {
        currentResult?.markDirty()
    }

    /** The shown value is a finished one: the next number typed replaces it. */
    fun commit() {
        isLocked = false
        editable = false
    }

    // ---- the pending value ----

    fun setPending(node: GameNode?, kind: EntryKind?, ordering: Ordering?) {
        buffer!!.copyFrom(CalculationSnapshot(node, kind, null))
    }

    fun replacePending(node: GameNode?, kind: EntryKind?, ordering: Ordering?) {
        setPending(node, kind, ordering)
    }

    // ---- the stack ----

    val size: Int
        @JvmName("entryCount") get() = stack.size()

    fun getSize(): Int = stack.size()

    fun isStackEmpty(): Boolean = getSize() == 0

    private fun depthOf(op: Operator): Int {
        var i = 0
        for (entry in stack.items) {
            if (!entry.hasObject && entry.kind == op) return i
            i++
        }
        return i
    }

    /** The index of the last entry above the innermost open bracket. */
    fun depth(): Int = depthOf(Operator.OPEN_PAREN) - 1

    fun getEntry(index: Int): ValueHolder2 = stack.items[index]

    fun hasValueOnTop(): Boolean = stack.size() != 0 && stack.items[0].hasObject

    fun isTopReady(): Boolean = hasValueOnTop()

    /** The value nearest the top. */
    val topValue: CalculationSnapshot?
        get() = findReadyValue()

    fun findReadyValue(): CalculationSnapshot? {
        for (entry in stack.items) if (entry.hasObject) return entry.objectValue
        return null
    }

    fun peek(): CalculationSnapshot? = if (hasValueOnTop()) stack.items[0].objectValue else null

    fun peekValue(): CalculationSnapshot? = peek()

    fun push(value: CalculationSnapshot?) {
        val entry = ValueHolder2()
        entry.objectValue = value
        stack.items.addFirst(entry)
    }

    fun pushValue(value: CalculationSnapshot?) {
        push(value)
    }

    fun pushValue(node: GameNode?, unit: AngleUnit?, flags: EvalFlags?) {
        push(resultOf(node, unit, flags))
    }

    fun pushNewValue(node: GameNode?, unit: AngleUnit?, flags: EvalFlags?) {
        pushValue(node, unit, flags)
    }

    fun pushOperator(op: Operator) {
        val entry = ValueHolder2()
        entry.kind = op
        stack.items.addFirst(entry)
    }

    fun pushEntry(entry: ValueHolder2?) {
        stack.items.addFirst(entry!!)
    }

    fun pop(): CalculationSnapshot? = stack.items.removeFirst().objectValue

    fun popValue(): CalculationSnapshot? = pop()

    fun popEntry(): ValueHolder2 = stack.items.removeFirst()

    /** Drops the operator on top. */
    fun dropEntry() {
        stack.items.removeFirst()
    }

    fun replaceTop(value: CalculationSnapshot?) {
        stack.items[0].objectValue = value
    }

    fun replaceValue(node: GameNode?, unit: AngleUnit?, flags: EvalFlags?) {
        replaceTop(resultOf(node, unit, flags))
    }

    // a stack value: the result with the angle unit and the evaluation flags it was computed with
    private fun resultOf(node: GameNode?, unit: AngleUnit?, flags: EvalFlags?): CalculationSnapshot {
        val value = CalculationSnapshot()
        value.result = node
        value.mode = unit
        value.unit = flags
        return value
    }

    fun replaceOperator(op: Operator) {
        stack.items[0].kind = op
    }

    /** How many operators of the kind the stack holds (e.g. open brackets). */
    fun countMode(op: Operator): Int = stack.items.count { !it.hasObject && it.kind == op }

    fun noteOperator(op: Operator) {
        noted = op
    }

    fun lastOperator(): Operator = noted

    /** The operator noted last (the hint line shows its icon while one is noted). */
    fun getMode2(): Operator = noted

    /** The value the display shows while no number is typed: the one on top of the stack. */
    fun resultValue(): GameNode? = topValue?.result

    // ---- Session ----

    override fun getPieces(): List<GameNode>? =
        stack.items.filter { it.hasObject }.mapNotNull { it.objectValue?.result }

    override fun getDefaultPiece(): GameNode? = current2 ?: resultValue()

    val defaultPiece: GameNode?
        @JvmName("defaultPieceNode") get() = getDefaultPiece()

    override fun getMode(): ErrorCode2 = error

    override fun setMode(newMode: ErrorCode2) {
        error = newMode
    }

    override fun resetState() {
        super.resetState()
        stack.clear()
        currentText.setLength(0)
        spareDigits.setLength(0)
        phase2 = EntryPhase.DIGITS
        editable = false
        noted = Operator.NONE
        error = ErrorCode2.NONE
    }

    override fun copyFrom(other: Session) {
        Assert.checkPlain(other is CalcState)
        val source = other as CalcState
        super.copyFrom(other)
        stack.items.clear()
        for (entry in source.stack.items) {
            val copy = ValueHolder2()
            if (entry.hasObject) copy.objectValue = CalculationSnapshot(entry.objectValue!!) else copy.kind = entry.kind
            stack.items.addLast(copy)
        }
        currentText.setLength(0)
        currentText.append(source.currentText)
        phase2 = source.phase2
        editable = source.editable
        noted = source.noted
        error = source.error
    }

    @Throws(IOException::class)
    override fun writeState(stream: ObjectOutputStream) {
        super.writeState(stream)
        stack.writeItems(stream)
        stream.writeUTF(currentText.toString())
        stream.writeUTF(phase2.name)
        stream.writeBoolean(editable)
        stream.writeUTF(noted.name)
        stream.writeUTF(error.name)
    }

    override fun readState(stream: ObjectInputStream, major: Version) {
        super.readState(stream, major)
        stack.readItems(stream, major)
        currentText.setLength(0)
        currentText.append(stream.readUTF())
        phase2 = EntryPhase.valueOf(stream.readUTF())
        editable = stream.readBoolean()
        noted = Operator.valueOf(stream.readUTF())
        error = ErrorCode2.valueOf(stream.readUTF())
    }

    companion object {
        /** The longest number or name that can be typed. */
        const val MAX_DIGITS = 20
    }
}
