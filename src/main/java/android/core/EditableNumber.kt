/*
 * Models a number node that is either being typed, as a CalcNumber buffer of digit text plus a
 * fraction builder used as the exponent part with a cursor held in status, or settled as a
 * BigDecimal value. Editing calls such as insertChar, insertDecimalPoint, insertExponentSign,
 * clearOrDelete, appendBuffer, insertBuffer and deleteRange change the buffer text, keep
 * decimalPosition and the cursor aligned, and then call markDirty, which on an unlocked node drops
 * the cached value. Cursor positions below 1000 index the digits, and positions from 1000 index
 * the fraction builder with 1000 added; maxStatus, leftPart, rightPart and copyRange all translate
 * through that offset. applyMove parses or evaluates the buffer or value through the child's root
 * and stores the result as the only child, recording a CalcException's payload as the node type.
 * writeState and readState stream the buffer, value, exponent flag and type in the same order.
 */
package android.core

import java.io.IOException
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.io.Serializable
import java.math.BigDecimal

/**
 * Holds no child of its own making: childCount is 0 and insertChild refuses, while applyMove and
 * setDecimalValue replace children with a single result node.
 */
class EditableNumber : GameNode, Serializable {
    @JvmField
    val typeName: String = ExpressionNodeFactory.number

    @JvmField
    var type: NodeMode? = null

    @JvmField
    var buffer: CalcNumber? = null

    @JvmField
    var value: BigDecimal? = null

    @JvmField
    var inExponent: Boolean = false

    /** Whether the number was flagged when made from a decimal (ExpressionHelper.numberFromDecimal). */
    @JvmField
    var flagged: Boolean = false

    fun setFlagged(flagged: Boolean) {
        this.flagged = flagged
    }

    /**
     * After the base class copies its own state, copyFrom builds a new CalcNumber from the source
     * buffer rather than keeping the source's buffer reference.
     */
    constructor(source: EditableNumber, markDirty: Boolean, includeChildren: Boolean) : super(source, markDirty, includeChildren) {
        copyFrom(source)
    }

    fun currentBuffer(): CalcNumber? {
        return buffer
    }

    /**
     * Everything starts empty; the members that dereference buffer need setState or another
     * buffer-supplying call before they run.
     */
    constructor() : super() {
        this.type = null
        this.buffer = null
        this.value = null
        inExponent = false
    }

    /**
     * inExponent takes the buffer's hasFraction result, so a buffer that arrives with exponent
     * text opens with its exponent part active.
     */
    constructor(mode: NodeMode?, number: CalcNumber) : super() {
        this.type = mode
        this.buffer = number
        this.value = null
        inExponent = number.hasFraction()
    }

    fun getValue(): BigDecimal? = value

    /** The number's value as a double pair, kept beside it once rounded (ExpressionUtils.roundNumbers). */
    var complexValue: ComplexDouble? = null

    /**
     * Only stores the pair in complexValue; the node's parent is not touched.
     */
    fun setParent(value: ComplexDouble) {
        complexValue = value
    }

    /**
     * Turns the node into a settled number; with markDirty the buffer is dropped instead of
     * calling markDirty, so isZero, isNegative and applyMove take their value path afterwards.
     */
    fun assignValue(value: BigDecimal?, markDirty: Boolean) {
        Preconditions.checkPlain(!locked)
        type = NodeMode.NUMBER
        this.value = value
        inExponent = false
        if (markDirty) {
            buffer = null
        }
        // Closing the node makes applyMove return at once until it is opened again.
        open = false
    }

    /**
     * Copies type, buffer, value and inExponent only; flagged and complexValue keep whatever this
     * node already held.
     */
    fun copyFrom(that: EditableNumber) {
        type = that.type
        buffer = if (that.buffer != null) CalcNumber(that.buffer!!) else null
        value = that.value
        inExponent = that.inExponent
    }

    /**
     * A value-only number with no buffer; setDecimalValue wraps one of these as its single child.
     */
    constructor(value: BigDecimal?) : super() {
        this.type = NodeMode.NUMBER
        this.buffer = null
        this.value = value
        inExponent = false
    }

    /**
     * A truth value is stored as ONE or ZERO under the BOOLEAN type; deleteRange and substring2
     * treat that type separately.
     */
    constructor(flag: Boolean) : super() {
        this.type = NodeMode.BOOLEAN
        this.buffer = null
        this.value = if (flag) BigDecimal.ONE else BigDecimal.ZERO
        inExponent = false
    }

    /**
     * Starts an empty buffer whose numberType is the given direction; isDifferentMode later
     * compares incoming directions against it.
     */
    constructor(mode: Direction?) : super() {
        this.type = NodeMode.NUMBER
        this.buffer = CalcNumber()
        buffer!!.numberType = mode
        this.value = null
        inExponent = false
    }

    /**
     * Like the direction-only constructor, but seeds the digits with the given text.
     */
    constructor(text: String?, mode: Direction?) : super() {
        this.type = NodeMode.NUMBER
        this.buffer = CalcNumber()
        buffer!!.digits.append(text)
        buffer!!.numberType = mode
        this.value = null
        inExponent = false
    }

    fun currentType(): NodeMode? {
        return type
    }

    override fun copyNode(markDirty: Boolean, includeChildren: Boolean): GameNode {
        return EditableNumber(this, markDirty, includeChildren)
    }

    fun currentValue(): BigDecimal? {
        return value
    }

    override fun describe(): String {
        return typeName
    }

    /**
     * Evaluates the node once per opening: a buffer is parsed by type through a DecimalFormatter
     * keyed on the root, then numbers are evaluated and expressions simplified; a bare value is
     * evaluated directly.
     */
    override fun applyMove(child: ChildNode?) {
        // A closed node keeps its current children, so repeated calls do no work.
        if (!open) {
            return
        }
        Preconditions.checkPlain(!locked)
        var that: GameNode?
        val root = child!!.root
        // The node is attached to the child's root before evaluation, and History is cleared right
        // after.
        root!!.attach(this)

        History.instance.clear()
        try {
            val modifier = child.root
            val formatter = DecimalFormatter.withKey(DecimalFormatter.default, modifier)

            // The buffer path wins whenever a buffer exists, even if value is also set.
            if (buffer != null) {
                val expr = formatter.parseByMode(
                    type!!, (buffer)!!
                )
                that = expr
                // The parsed node is handed to the root as its result before any further
                // evaluation.
                modifier!!.setResult(expr)
                // A parsed plain number is re-evaluated from its value with both flags false; a
                // parsed expression is evaluated by the root and then simplified.
                if (ExpressionHelper.isNumberNode(that) && (that as EditableNumber).type == NodeMode.NUMBER) {
                    that = modifier.evaluateNumber(that.value!!, false, false)
                } else if (ExpressionHelper.isExpression(that)) {
                    that = ExpressionHelper.simplify(modifier.evaluateNode(that))
                }
            } else {
                // With no buffer, value must be non-null; the satisfied flag is passed through to
                // the evaluation.
                that = modifier!!.evaluateNumber(
                    (value)!!, (satisfied), false
                )
            }
            // Reaching this line means evaluation succeeded, so the error code is reset to NONE.
            setNodeType(ErrorCode2.NONE)
        } catch (e: CalcException) {
            // A calculation failure keeps the exception's payload as the node's error code and
            // leaves no child.
            setNodeType(e.payload)
            that = null
        }
        // children holds exactly the evaluated node, or is null when evaluation failed.
        this.children =
            if (that != null) arrayListOf<GameNode>(that) else null

        open = false
    }

    /**
     * Reads the buffer when present; otherwise value must be non-null, and zero in any scale
     * counts because signum is used.
     */
    val isZero: Boolean
        get() {
            if (buffer != null) {
                return (buffer)!!.isZero()
            }
            return value!!.signum() == 0
        }

    /**
     * True only when both the digit text and the exponent text are empty; both must be non-null.
     */
    val isEmpty: Boolean
        get() {
            if (buffer!!.digits.length == 0) {
                if (buffer!!.fraction!!.length == 0) {
                    return true
                }
            }
            return false
        }

    /**
     * Moves the cursor one step toward the start and returns whether it moved, so false tells the
     * caller to leave the node on that side.
     */
    override fun advanceWith(progressMode: Direction?): Boolean {
        // A different direction jumps straight to position 0 instead of stepping, and fails only
        // when already there.
        if (isDifferentMode(progressMode)) {
            if (status > 0) {
                status = 0
                return true
            }
            return false
        }
        if (isAtExponent()) {
            // Inside a normal exponent the cursor steps left; from 1000 or from a special exponent
            // it jumps to the end of the digits, e.g. digits "12" at status 1000 becomes status 2.
            if (status > 1000 && !isSpecialValue) {
                addStatus(-1)
            } else {
                status = buffer!!.digits.length
            }
            return true
        }
        // At the start of the digits there is nowhere left to go.
        if (status <= 0) {
            return false
        }

        // Each separator case steps by one position, the same as a plain digit, e.g. status 3
        // becomes 2.
        val start = findDecimalIndex()
        val pos = findSecondSeparator()
        val currentPos = findThirdSeparator()
        if (start != -1 && status == start + 1) {
            addStatus(-1)
        } else if (pos != -1 && status == pos + 1) {
            addStatus(-1)
        } else if (currentPos != -1 && status == currentPos + 1) {
            addStatus(-1)
        } else {
            addStatus(-1)
        }
        return true
    }

    /**
     * Replaces the type and buffer while unlocked; inExponent follows the new buffer's
     * hasFraction, and markDirty is called only on request.
     */
    fun setState(type: NodeMode?, value: CalcNumber, markDirty: Boolean) {
        Preconditions.checkPlain(!locked)
        this.type = type
        this.buffer = value
        inExponent = value.hasFraction()
        if (markDirty) {
            markDirty()
        }
    }

    /**
     * Repairs incomplete text before the base check result is returned: an empty or lone "-" digit
     * part gets a '0', a trailing '.' is removed, and an empty or lone "-" exponent gets a '0'.
     */
    override fun hasWinningChild(): Boolean {
        var changed = super.hasWinningChild()

        val digits = buffer!!.digits
        val length = digits.length
        val lastPos = length - 1
        // length and lastPos are taken before the '0' is appended, so "-" becomes "-0" and the
        // trailing-point check below still sees the old end.
        if (length == 0 || (length == 1 && digits[0] == '-')) {
            // A marked cursor sitting at the end moves past the appended '0' so it stays at the
            // end.
            if (marked && status == length) {
                addStatus(1)
            }
            changed = true
            digits.append('0')
        }

        // check for last position being a decimal point
        if (length > 0 && digits[lastPos] == '.') {
            // A cursor at the end is pulled back one so it stays inside the shortened text, e.g.
            // "3." with status 2 becomes "3" with status 1.
            if (marked && status == length) {
                addStatus(-1)
            }
            changed = true
            digits.delete(lastPos, length)
        }

        // check exponent not empty if active
        if (isInExponent) {
            val exponent = (buffer)!!.fraction!!
            val count = exponent.length
            if (count == 0 || (count == 1 && exponent[0] == '-')) {
                if (marked) {
                    // count + 1000 is the end of the exponent, so only a cursor at that end is
                    // moved past the new '0'.
                    if (status == count + 1000) {
                        addStatus(1)
                    }
                }
                changed = true
                exponent.append('0')
            }
        }
        return changed
    }

    /**
     * Searches the whole digit text for the separator text; clearOrDelete uses a miss to drop
     * decimalPosition.
     */
    fun containsSeparator(): Boolean {
        return ((buffer)!!.digits.toString()
            .indexOf("") != -1)
    }

    /**
     * A special value is an active exponent whose text starts with a letter, as judged by
     * LocaleText; editing then treats that exponent as one unit, so insertChar refuses it and
     * clearOrDelete removes it whole.
     */
    val isSpecialValue: Boolean
        get() {
            if (inExponent) {
                if (LocaleText.instance
                        .startsWithLetter((buffer)!!.fraction.toString())
                ) {
                    return true
                }
            }
            return false
        }

    /**
     * Moves the cursor one step toward the end and returns whether it moved.
     */
    override fun retreatWith(progressMode: Direction?): Boolean {
        // A different direction jumps from position 0 to maxStatus and otherwise fails.
        if (isDifferentMode(progressMode)) {
            if (status == 0) {
                status = maxStatus
                return true
            } else {
                return false
            }
        }

        if (isAtExponent()) {
            // Positions in the exponent are always 1000 or more, so with a special exponent this
            // returns false here.
            if (isSpecialValue) {
                if (status != 0) {
                    return false
                }
                addStatus((buffer)!!.fraction!!.length)
            }
            val section = status - 1000
            // At the end of the exponent there is no further position, e.g. fraction "12" stops at
            // status 1002.
            if (section >= (buffer)!!.fraction!!.length) {
                return false
            }
            addStatus(1)
            return true
        } else {
            // Within the digits every case, separator or not, steps right by one.
            if (status < (buffer)!!.digits.length) {
                val start = findDecimalIndex()
                val pos = findSecondSeparator()
                val currentPos = findThirdSeparator()
                if (start != -1 && status == start) {
                    addStatus(1)
                } else if (pos != -1 && status == pos) {
                    addStatus(1)
                } else if (currentPos != -1 && status == currentPos) {
                    addStatus(1)
                } else {
                    addStatus(1)
                }
                return true
            } else {
                // At the end of the digits the cursor crosses into the exponent only when one is
                // active: to 1000, or to its end when it is special, e.g. digits "12" with
                // fraction "3" goes from 2 to 1000.
                if (!inExponent) {
                    return false
                }
                val base = 1000
                if (isSpecialValue) {
                    status = base + (buffer)!!.fraction!!.length
                } else {
                    status = base
                }
                return true
            }
        }
    }

    fun hasDecimalSeparator(): Boolean {
        return (findDecimalIndex() != -1)
    }

    /**
     * Locks the node and replaces its children with a value-only number; while locked, markDirty
     * passes up to the parent and refresh does nothing.
     */
    fun setDecimalValue(value: BigDecimal?) {
        locked = true
        children = arrayListOf<GameNode>(EditableNumber(value))
        open = false
    }

    /**
     * Only flips the flag; the fraction text is left unchanged.
     */
    fun setInExponent(flag: Boolean) {
        inExponent = flag
    }

    /** A number being typed is open to edits; a computed value is locked (as setDecimalValue leaves it). */
    fun setEditable(editable: Boolean) {
        // Maps editability onto the base class's locked flag.
        locked = !editable
    }

    /**
     * Compares the buffer's numberType with the incoming direction, so buffer must be present.
     */
    fun isDifferentMode(progressMode: Direction?): Boolean {
        val mode = (buffer)!!.numberType
        return (mode != progressMode)
    }

    /**
     * A buffer decides by its text; without one, value must be non-null and the sign comes from
     * signum or from an identity check against BigRealMath.
     */
    val isNegative: Boolean
        get() {
            if (buffer != null) {
                return (buffer)!!.isNegative()
            }
            return (value!!.signum() == -1
                    || value === BigRealMath.util.getNinety())
        }

    override fun refresh(
        forceRefresh: Boolean,
        removeExtra: Boolean,
        removeDupes: Boolean
    ) {
        // Locked nodes and removeDupes requests skip the base refresh entirely.
        if (locked || removeDupes) {
            return
        }
        super.refresh(forceRefresh, removeExtra, removeDupes)
    }

    /**
     * A locked node keeps its value and passes the change up to its parent; an unlocked one runs
     * the base step and then drops its cached value.
     */
    override fun markDirty() {
        if (locked) {
            if (parent != null) {
                parent!!.markDirty()
            }
            return
        }
        super.markDirty()
        value = null
    }

    val isInExponent: Boolean
        get() {
            return inExponent
        }

    /**
     * Returns where the separator text first occurs in the digits, or -1; the second and third
     * finders search after this position in turn, so together they split the digits into up to
     * four sections.
     */
    fun findDecimalIndex(): Int {
        val index = (buffer)!!.digits.toString()
            .indexOf("")
        return index
    }

    override fun insertChild(i: Int, node: GameNode) {
        // Always refuses through Preconditions.fail, since a number takes no inserted children.
        Preconditions.fail(CheckableGroup.decodeString(""))
    }

    /**
     * Returns -1 whenever there is no first separator, without searching.
     */
    fun findSecondSeparator(): Int {
        var pos = findDecimalIndex()
        if (pos == -1) {
            return -1
        }
        pos = (buffer)!!.digits.toString()
            .indexOf("", pos + 1)
        return pos
    }

    /**
     * Returns -1 unless a second separator exists.
     */
    fun findThirdSeparator(): Int {
        var pos = findSecondSeparator()
        if (pos == -1) {
            return -1
        }
        pos = (buffer)!!.digits.toString()
            .indexOf("", pos + 1)
        return pos
    }

    override fun getChild(index: Int): GameNode {
        return null!!
    }

    fun clearBuffer() {
        buffer = null
    }

    /**
     * The node counts as terminal when the cursor is at maxStatus.
     */
    override fun isTerminal(): Boolean =
        status == maxStatus

    /**
     * Steps the cursor past a leading '-' in the digits or in the exponent so typed characters
     * land after the sign, e.g. digits "-5" at status 0 moves to 1.
     */
    fun normalizeCursor() {
        val digits = buffer!!.digits
        val exponent = buffer!!.fraction
        if (status == 0 && digits.length > 0 && digits[0] == '-') {
            addStatus(1)
        } else if (status == 1000 && exponent!!.length > 0 && exponent[0] == '-') {
            addStatus(1)
        }
    }

    override fun stepRightmost() {
        // Requires the node to be marked, then puts the cursor at maxStatus.
        Preconditions.checkPlain(marked)
        status = maxStatus
    }

    /**
     * Returns the section containing location, with second as its start and first as its exclusive
     * end; with no separator it spans all digits.
     */
    fun getSectionRange(location: Int): IntHolder {
        val range = IntHolder()
        val digits = buffer!!.digits
        range.second = 0
        range.first = digits.length
        val start = findDecimalIndex()
        if (start != -1) {
            val pos = findSecondSeparator()
            val currentPos = findThirdSeparator()
            // Worked case: separators at 2 and 5 in eight characters give [0,2) for location 1,
            // [3,5) for location 4 and [6,8) for location 7, because no third separator bounds the
            // last section.
            if (location <= start) {
                range.first = start
            } else if (pos == -1) {
                range.second = start + 1
            } else if (location <= pos) {
                range.second = start + 1
                range.first = pos
            } else {
                range.second = pos + 1
                if (currentPos != -1) {
                    range.first = currentPos
                }
            }
        }
        return range
    }

    override fun isZeroWinFor(pointer: CursorPointer): Boolean {
        return (pointer.node === this && pointer.position == 0)
    }

    // Cursor positions from 1000 on lie in the exponent part.
    override val maxStatus: Int
        get() {
            // With the exponent active, fraction "12" gives a maximum of 1002; otherwise the
            // maximum is the digit count.
            if (isInExponent) {
                return (buffer)!!.fraction!!.length + 1000
            }
            return (buffer)!!.digits.length
        }

    /**
     * Pointer at the far end of the node, matching isOneWinFor.
     */
    override fun getOneOutcome(): CursorPointer
        {
            return CursorPointer(this, maxStatus)
        }

    override fun stepLeftmost() {
        // Requires the node to be marked, then puts the cursor at 0.
        Preconditions.checkPlain(marked)
        status = 0
    }

    override fun isOneWinFor(pointer: CursorPointer): Boolean {
        return (pointer.node === this && pointer.position == maxStatus)
    }

    /**
     * Any status of 1000 or more is inside the exponent part.
     */
    fun isAtExponent(): Boolean {
        return (status >= 1000)
    }

    /**
     * Pointer at position 0, matching isZeroWinFor.
     */
    override fun getZeroOutcome(): CursorPointer
        {
            return CursorPointer(this, 0)
        }

    val isAtStart: Boolean
        get() = status == 0

    val isAtEnd: Boolean
        get() = status == maxStatus

    /**
     * Starts an exponent at the cursor and returns true only when one is newly created; an
     * existing exponent just sends the cursor to its end, after a special exponent has been
     * emptied.
     */
    fun insertExponent(): Boolean {
        if (isInExponent) {
            if (isSpecialValue) {
                buffer!!.fraction!!.setLength(0)
            }
            stepRightmost()
            return false
        }
        // A buffer reporting content refuses a new exponent.
        if (buffer!!.hasContent()) {
            return false
        }
        normalizeCursor()
        val digits = buffer!!.digits
        inExponent = true
        buffer!!.fraction!!.setLength(0)
        // At the end of the digits the new exponent starts empty; otherwise the digits after the
        // cursor move into it, e.g. "123" at status 1 becomes "1" with exponent "23" and status
        // 1000.
        if (status == buffer!!.digits.length) {
            stepRightmost()
        } else {
            val exponent = buffer!!.fraction!!
            exponent.append(digits.substring(status))
            digits.delete(status, digits.length)
            // Only the first occurrence of the separator text is removed from the moved exponent
            // text.
            val separator = exponent.toString().indexOf("")
            if (separator != -1) {
                exponent.delete(separator, separator + 1)
            }
            status = 1000
        }
        // Digits left empty or holding only "-" receive the prefix text so the base part is not
        // bare.
        if (digits.length == 0 || (digits.length == 1 && digits[0] == '-')) {
            digits.append("")
        }
        markDirty()
        return true
    }

    /**
     * Inserts a decimal point at the cursor.
     */
    fun insertDecimalPoint(ignoreLast: Boolean = false): Boolean {
        // A decimal point is never placed inside the exponent.
        if (isAtExponent()) {
            return false
        }
        normalizeCursor()
        val sel = getSectionRange(status)
        val current = buffer!!.digits
        // Searches for the separator text from the start of the cursor's section; a hit before the
        // section end refuses the point unless ignoreLast is set, which insertBuffer passes as
        // forceSeparator.
        val pos = current.toString()
            .indexOf("", sel.second)
        if (pos != -1 && pos < sel.first && !ignoreLast) {
            return false
        }
        val pos3 = findThirdSeparator()
        // Typing right after the third separator is refused, as in insertChar.
        if (pos3 != -1 && status == pos3 + 1) {
            return false
        }

        try {
            // At the start of a section, or just after its leading '-', the prefix text goes in
            // first and the cursor steps past it, so the point does not open the section.
            if (status == sel.second || (status == sel.second + 1 && current[sel.second] == '-')) {
                current.insert((status), "")
                addStatus(1)
            }
            current.insert((status), '.')
        } catch (e: ArrayIndexOutOfBoundsException) {
            // An index failure is rethrown as an Error whose message carries the cursor and the
            // digit text.
            val message = StringBuilder()
                .append("")
                .append(status)
                .append("")
                .append(current)
                .toString()
            throw Error(message, e)
        }
        // The cursor ends just after the new point.
        addStatus(1)
        markDirty()
        return true
    }

    /**
     * Puts the given text into the exponent as its whole content and leaves the cursor at its end,
     * e.g. text "ab" gives status 1002; it refuses when the buffer reports content.
     */
    fun appendText(text: String?): Boolean {
        Preconditions.checkPlain(status != -1)
        if (buffer!!.hasContent()) {
            return false
        }
        val digits = buffer!!.digits
        val fraction = buffer!!.fraction
        inExponent = true
        buffer!!.fraction!!.setLength(0)
        val exponent = fraction!!.append(text)
        // Bare digits receive the prefix text, as in insertExponent.
        if (digits.length == 0 || (digits.length == 1 && digits[0] == '-')) {
            digits.append("")
        }
        status = exponent.length + 1000
        markDirty()
        return true
    }

    /**
     * Inserts one character at the cursor and advances past it; it returns false when the
     * character is refused.
     */
    fun insertChar(c: Char): Boolean {
        Preconditions.checkPlain(buffer!!.fraction != null)
        Preconditions.checkPlain(status != -1)
        normalizeCursor()
        if (isAtExponent()) {
            val sb = buffer!!.fraction

            // A special exponent is never edited one character at a time.
            if (isSpecialValue) {
                return false
            }

            sb!!.insert(status - 1000, c)
        } else {
            val result = buffer!!.digits
            // The digit part is capped at 999 characters.
            if (result.length >= 999) {
                return false
            }
            val current2 = findThirdSeparator()
            if (current2 != -1 && status == current2 + 1) {
                return false
            }
            val pos = status
            result.insert((pos), c)
            // A decimalPosition after the insertion point shifts right, e.g. digits "12" with
            // decimalPosition 1 and an insert at 0 gives decimalPosition 2.
            if (buffer!!.decimalPosition != -1 && buffer!!.decimalPosition > pos) {
                buffer!!.decimalPosition = buffer!!.decimalPosition + 1
            }
        }
        addStatus(1)
        markDirty()
        return true
    }

    /**
     * Toggles decimalPosition at the cursor when the cursor lies after the first separator: digits
     * with a separator at 1 and status 3 set decimalPosition to 3, and a second call clears it.
     */
    fun truncateAfterCursor(): Boolean {
        // Refuses inside the exponent and when the buffer reports content.
        if (isAtExponent()) {
            return false
        }
        val result = buffer!!.digits
        if (buffer!!.hasContent()) {
            return false
        }
        val pos = result.toString()
            .indexOf("")
        val current2 = status
        if (pos != -1 && current2 > pos) {
            if (current2 == buffer!!.decimalPosition) {
                buffer!!.clearDecimalPosition()
            } else {
                buffer!!.decimalPosition = current2
            }
            markDirty()
            return true
        }
        return false
    }

    /**
     * Pads the digit section [start, end): a leading '.' becomes "0.", "-." becomes "-0.", and
     * with reregister an empty section or lone "-" gets a trailing '0'.
     */
    fun fixSeparatorAt(start: Int, end: Int, reregister: Boolean) {
        val result = buffer!!.digits
        val count = end - start

        if (count > 0 && result[start] == '.') {
            result.insert(start, '0')
            markDirty()
            // Every inserted '0' shifts a cursor beyond it, e.g. ".5" with status 2 becomes "0.5"
            // with status 3, and shifts decimalPosition the same way.
            if (status > start) {
                addStatus(1)
            }
            if (buffer!!.decimalPosition != -1 && buffer!!.decimalPosition > start) {
                buffer!!.decimalPosition = buffer!!.decimalPosition + 1
            }
        }
        if (count > 1) {
            if (result[start] == '-') {
                if (result[start + 1] == '.') {
                    result.insert(start + 1, '0')
                    markDirty()
                    if (status > start + 1) {
                        addStatus(1)
                    }
                    if (buffer!!.decimalPosition != -1 && buffer!!.decimalPosition > start) {
                        buffer!!.decimalPosition = buffer!!.decimalPosition + 1
                    }
                }
            }
        }

        // Padding of empty sections runs only on request; reformatDigits turns it off when the
        // digits have no separator.
        if (reregister) {
            if (start == end || (start + 1 == end && result[start] == '-')) {
                result.insert(end, '0')
                markDirty()
                if (status > end) {
                    addStatus(1)
                }
                if (buffer!!.decimalPosition != -1 && buffer!!.decimalPosition > start) {
                    buffer!!.decimalPosition = buffer!!.decimalPosition + 1
                }
            }
        }
    }

    /**
     * Inserts an angle separator at the cursor.
     */
    fun insertExponentSign(): Boolean {
        Preconditions.checkPlain(buffer!!.fraction != null)
        Preconditions.checkPlain(status != -1)
        val result = buffer!!.digits
        if (isInExponent) {
            return false
        }
        val l = findThirdSeparator()
        if (l != -1) {
            return false
        }
        var current = findSecondSeparator()
        if (current != -1 && current != result.length - 1 && status != result.length) {
            return false
        }
        normalizeCursor()
        val pos = findDecimalIndex()

        // At or before the first separator the new separator goes in at the cursor and the text at
        // the old separator spots, each shifted by one, is rewritten; between the first and
        // second, only the second is rewritten.
        if (status <= pos) {
            result.insert(status, "")
            addStatus(1)
            result.replace(pos + 1, pos + 2, "")
            if (current != -1) {
                result.replace(current + 1, current + 2, "")
            }
        } else if (current != -1 && status <= current) {
            result.insert(status, "")
            addStatus(1)
            result.replace(current + 1, current + 2, "")
        } else {
            // After all existing separators the new one is simply inserted at the cursor.
            if (pos == -1) {
                result.insert(status, "")
            } else if (current == -1) {
                result.insert(status, "")
            } else {
                result.insert(status, "")
            }
            addStatus(1)
        }
        // The separators are looked up again because the insertions above shifted them.
        val newDecimalPos = findDecimalIndex()

        current = findThirdSeparator()
        val insert = findSecondSeparator()
        // Padding text goes in where a separator would open the digits, follow a leading '-', or
        // directly follow another separator, and the cursor moves past it.
        if (newDecimalPos == 1 && result[0] == '-') {
            result.insert(1, "")
            addStatus(1)
        } else if (newDecimalPos == 0) {
            result.insert(0, "")
            addStatus(1)
        } else if (insert == newDecimalPos + 1) {
            result.insert(insert, "")
            addStatus(1)
        } else if (current == insert + 1) {
            result.insert(current, "")
            addStatus(1)
        }

        // check for decimal after new character
        if (status < result.length) {
            if (result[status] == '.') {
                result.insert((status), "")
                addStatus(1)
            }
        }

        // decimalPosition is always cleared after a separator is inserted.
        buffer!!.clearDecimalPosition()
        markDirty()
        return true
    }

    /**
     * Re-pads every section after an edit: without a separator only leading points are padded;
     * otherwise the first section, the one after the first separator and the one after the second
     * are padded in turn.
     */
    private fun reformatDigits() {
        val result = buffer!!.digits
        val decimalIndex = findDecimalIndex()
        if (decimalIndex == -1) {
            fixSeparatorAt(0, result.length, false)
            return
        }
        var sel = getSectionRange(0)
        fixSeparatorAt(sel.second, sel.first, true)
        // Separator positions are fetched again after each pass because inserted '0' characters
        // move them.
        val pos1_ = findDecimalIndex()
        if (result.length > pos1_ + 1) {
            sel = getSectionRange(pos1_ + 1)
            fixSeparatorAt(sel.second, sel.first, true)
            val pos2_ = findSecondSeparator()
            if (pos2_ != -1 && result.length > pos2_ + 1) {
                sel = getSectionRange(pos2_ + 1)
                fixSeparatorAt(sel.second, sel.first, true)
            }
        }
    }

    /**
     * Deletes the character before the cursor and returns false only at position 0.
     */
    fun clearOrDelete(progressMode: Direction?): Boolean {
        if (status == 0) {
            return false
        }
        // A different direction clears both the digits and the exponent and resets the cursor.
        if (isDifferentMode(progressMode)) {
            buffer!!.digits.setLength(0)
            buffer!!.fraction!!.setLength(0)
            status = 0
            markDirty()
            return true
        }

        // A special exponent at its start is treated as if the cursor sat at the end of the
        // digits.
        if (status == 1000 && isSpecialValue) {
            status = buffer!!.digits.length
        }
        if (isAtExponent()) {
            // Deleting at the start of the exponent leaves exponent mode and joins the exponent
            // onto the digits without its sign, e.g. "12" with "-3" at status 1000 becomes "123"
            // with status 2.
            if (status == 1000) {
                inExponent = false
                val result = buffer!!.digits
                status = result.length
                val exponent = buffer!!.fraction!!
                if (exponent.length > 0 && exponent[0] == '-') {
                    result.append(exponent.substring(1))
                } else {
                    result.append(exponent.toString())
                }
                exponent.setLength(0)
            } else if (isSpecialValue) {
                val exponent = buffer!!.fraction!!
                exponent.setLength(0)
                inExponent = false
                status = buffer!!.digits.length
            } else {
                val exponent = buffer!!.fraction!!
                exponent.delete(status - 1 - 1000, status - 1000)
                addStatus(-1)
            }
        } else {
            val result = buffer!!.digits
            val pointPos = this.findDecimalIndex()
            run deletion@{
                if (pointPos != -1) {
                    val pos2 = this.findSecondSeparator()
                    val pos3 = this.findThirdSeparator()
                    // Right after a separator, that separator is removed and the text at the later
                    // separator spots, each now one place earlier, is rewritten.
                    if (status == pointPos + 1) {
                        result.delete(pointPos, pointPos + 1)
                        addStatus(-1)
                        if (pos2 != -1) {
                            result.replace(
                                pos2 - 1, pos2, "")
                            if (pos3 != -1) {
                                result.replace(pos3 - 1, pos3, "")
                            }
                        }
                        return@deletion
                    }
                    if (pos2 != -1 && status == pos2 + 1) {
                        result.delete(pos2, pos2 + 1)
                        addStatus(-1)
                        if (pos3 != -1) {
                            result.replace(
                                pos3 - 1, pos3, "")
                        }
                        return@deletion
                    }
                    if (pos3 != -1 && status == pos3 + 1) {
                        result.delete(pos3, pos3 + 1)
                        addStatus(-1)
                        return@deletion
                    }
                }
                // A plain delete shifts decimalPosition back when it sat at or after the cursor,
                // e.g. "1234" with decimalPosition 3 and status 2 gives "134" with decimalPosition
                // 2.
                val next = status - 1
                result.delete(next, status)
                addStatus(-1)
                if (buffer!!.decimalPosition != -1) {
                    if (buffer!!.decimalPosition >= next + 1) {
                        buffer!!.decimalPosition = buffer!!.decimalPosition - 1
                    }
                }
            }
            // decimalPosition is dropped once it falls off the end or no separator text remains.
            if (result.length <= buffer!!.decimalPosition || !containsSeparator()) {
                buffer!!.clearDecimalPosition()
            }
        }
        reformatDigits()
        markDirty()
        return true
    }

    /**
     * Adds or removes a leading '-' on the exponent when the cursor is in a normal exponent,
     * otherwise on the digits; rescore set to false skips markDirty, as negate does.
     */
    fun toggleSign(rescore: Boolean = true) {
        Preconditions.checkPlain(buffer != null)
        val atExponent = isAtExponent()
        val negSec: Int
        val result: StringBuilder?
        val neg: Boolean
        if (atExponent && !isSpecialValue) {
            result = buffer!!.fraction
            negSec = 1000
            neg = true
        } else {
            result = buffer!!.digits
            neg = !atExponent
            negSec = 0
        }
        // Both '-' and U+2212 count as a leading minus.
        if (result!!.length > 0 && (result[0] == '-' || result[0] == '\u2212')) {
            result.delete(0, 1)
            if (buffer!!.decimalPosition != -1) {
                buffer!!.decimalPosition = buffer!!.decimalPosition - 1
            }
            // The cursor follows the sign only when it is in the edited part and status is not -1;
            // on removal it moves back only when past the part's start.
            if (neg) {
                if (status != -1) {
                    if (status > negSec) {
                        addStatus(-1)
                    }
                }
            }
        } else {
            // A new sign on the digits shifts decimalPosition right by one, e.g. "5" with status 1
            // becomes "-5" with status 2.
            result.insert(0, '-')
            if (!atExponent) {
                if (buffer!!.decimalPosition != -1) {
                    buffer!!.decimalPosition = buffer!!.decimalPosition + 1
                }
            }
            if (neg) {
                if (status != -1) {
                    addStatus(1)
                }
            }
        }
        if (rescore) {
            markDirty()
        }
    }

    /**
     * Builds a new number holding what lies after the cursor, with the same numberType; at the end
     * it is empty.
     */
    val rightPart: CalcNumber
        get() {
            val number = CalcNumber()
            number.numberType = buffer!!.numberType
            if (status != maxStatus) {
                // From inside the exponent only the rest of the exponent is returned, placed in
                // the digits.
                if (status >= 1000) {
                    number.digits.append(buffer!!.fraction!!.substring(status - 1000))
                    return number
                }
                // From inside the digits the rest of the digits and the whole exponent are copied,
                // and the text at separator spots is rewritten at their positions minus status.
                val right = buffer!!.digits.substring(status)
                number.digits.append(right)
                val exponent = buffer!!.fraction.toString()
                number.fraction!!.append(exponent)
                val digits = number.digits
                val start = findDecimalIndex()
                val pos = findSecondSeparator()
                val currentPos = findThirdSeparator()
                if (start != -1 && start < status && pos != -1) {
                    if (pos >= status) {
                        val first = pos - status
                        digits.replace(first, first + 1, "")
                        if (currentPos != -1) {
                            val second = currentPos - status
                            digits.replace(second, second + 1, "")
                        }
                    } else if (currentPos != -1 && currentPos >= status) {
                        val first = currentPos - status
                        digits.replace(first, first + 1, "")
                    }
                }
                // A right part starting with a point or another listed prefix gets padding text at
                // its front.
                if (right.startsWith('.')
                    || right.startsWith("")
                    || right.startsWith("")
                    || right.startsWith("")
                ) {
                    digits.insert(0, "")
                    return number
                }
            }
            return number
        }

    /**
     * Appends arg after this number and returns maxStatus as it was before the join, so the caller
     * can place the cursor at the seam.
     */
    fun appendBuffer(arg: CalcNumber): Int {
        var appendage = arg
        var sb = buffer!!
        // An empty buffer on either side is replaced by a fresh DEFAULT number holding the prefix
        // text, and this node becomes NUMBER.
        if (sb.isDigitsEmpty()) {
            sb = CalcNumber()
            sb.digits.append("")
            sb.numberType = Direction.DEFAULT
            buffer = sb
            type = NodeMode.NUMBER
        } else if (sb.hasNoDigits()) {
            sb = CalcNumber()
            sb.digits.append("")
            sb.numberType = Direction.DEFAULT
            buffer = sb
            type = NodeMode.NUMBER
        }
        if (appendage.isDigitsEmpty()) {
            appendage = CalcNumber()
            appendage.digits.append("")
            appendage.numberType = Direction.DEFAULT
        } else if (appendage.hasNoDigits()) {
            appendage = CalcNumber()
            appendage.digits.append("")
            appendage.numberType = Direction.DEFAULT
        }
        // The joined number keeps whichever numberType has the higher rank.
        if (appendage.numberType!!.rank() > sb.numberType!!.rank()) {
            sb.numberType = appendage.numberType
        }

        // A special exponent at the cursor is dropped before joining.
        if (isSpecialValue && isAtExponent()) {
            inExponent = false
            val exp = sb.fraction!!
            exp.setLength(0)
        }
        val initialLength = maxStatus
        val result = sb.digits
        // With an exponent active, both parts of arg are joined, filtered through a pattern from
        // TextCodec, and appended to the exponent.
        if (isInExponent) {
            val joined = "" + appendage.digits + appendage.fraction
            val cleaned = Regex(TextCodec.decode("")).replace(joined, "")
            sb.fraction!!.append(cleaned)
        } else {
            val fracPart1 = sb.hasContent()
            val fracPart2 = appendage.hasContent()
            // When neither side reports content, the digits are joined and arg's decimalPosition
            // carries over if this one had none, e.g. "12" plus "3.4" with decimalPosition 1 gives
            // "123.4" with decimalPosition 3.
            if (!fracPart1 && !fracPart2) {
                val pos = result.length
                result.append(appendage.digits)
                if (appendage.decimalPosition != -1 && sb.decimalPosition == -1) {
                    sb.decimalPosition = pos + appendage.decimalPosition
                }
                // arg's exponent, if any, replaces this node's exponent and turns exponent mode
                // on.
                if (appendage.hasFraction()) {
                    inExponent = true
                    sb.fraction = StringBuilder(appendage.fraction.toString())
                }
            } else {
                // When either side reports content, all of arg's text goes into the digits, and
                // degree marks are normalized afterwards.
                sb.digits.append(appendage.digits)
                if (appendage.fraction != null) {
                    sb.digits.append(appendage.fraction)
                }
                normalizeDegreeMarks()
            }
        }
        // decimalPosition is dropped when it points past the text or no '.' remains.
        if (sb.decimalPosition == result.length || !result.contains('.')) {
            sb.decimalPosition = -1
        }

        reformatDigits()
        markDirty()
        return initialLength
    }

    /**
     * Two numbers are compatible only with the same type object and equal buffers, or with no
     * buffer on either side.
     */
    override fun canAccept(node: GameNode): Boolean {
        if (node !is EditableNumber) {
            return false
        }
        if (type !== node.type) {
            return false
        }
        if (buffer != null) {
            return buffer == node.buffer
        }
        return node.buffer == null
    }

    /**
     * Deletes the cursor range [start, end), where positions from 1000 are in the exponent; fix
     * controls the final decimalPosition check and re-padding.
     */
    fun deleteRange(start: Int, end: Int, fix: Boolean = true) {
        val result = buffer!!.digits
        val exponent = buffer!!.fraction
        val pos = buffer!!.decimalPosition
        if (type == NodeMode.BOOLEAN) {
            // A BOOLEAN node only clears as a whole, through range [0, 1).
            if (start == 0 && end == 1) {
                result.clear()
            }
        } else if (hasDecimalSeparator()) {
            result.delete(start, end)
            normalizeDegreeMarks()
        } else if (start < 1000 && end < 1000) {
            result.delete(start, end)
            // decimalPosition inside the range moves to start, and one after it shifts back, e.g.
            // "12345" with decimalPosition 4 and range [1,3) gives "145" with decimalPosition 2.
            if (pos != -1) {
                if (pos >= start && pos < end) {
                    buffer!!.decimalPosition = start
                } else if (pos >= end) {
                    buffer!!.decimalPosition = buffer!!.decimalPosition - (end - start)
                }
            }
        } else if (start < 1000) {
            // A range crossing into the exponent cuts the digits to start, removes the exponent
            // head, and joins the rest of the exponent onto the digits, leaving exponent mode.
            result.delete(start, result.length)
            exponent!!.delete(0, end - 1000)
            if (pos != -1) {
                buffer!!.decimalPosition = -1
            }
            result.append(exponent)
            exponent.clear()
            inExponent = false
        } else {
            exponent!!.delete(start - 1000, end - 1000)
        }
        if (fix) {
            if (buffer!!.decimalPosition == result.length || !result.contains('.')) {
                buffer!!.decimalPosition = -1
            }

            reformatDigits()
        }
        markDirty()
    }

    /**
     * Replays appendage one character at a time through the typing methods, so each character gets
     * the same checks as typed input; refused characters are skipped silently.
     */
    fun insertBuffer(appendage: CalcNumber, finished: Boolean, forceSeparator: Boolean = false) {
        Preconditions.checkPlain(status != -1)
        if (appendage.numberType!!.rank() > buffer!!.numberType!!.rank()) {
            buffer!!.numberType = appendage.numberType
        }

        // A special exponent at the cursor is cleared first and the cursor moves to the end of the
        // digits.
        if (isSpecialValue && isAtExponent()) {
            inExponent = false
            val exp = buffer!!.fraction!!
            exp.setLength(0)
            status = buffer!!.digits.length
            markDirty()
        }
        var temp = status
        val result = appendage.digits
        var i = 0
        while (i < result.length) {
            val c = result[i]
            when (c) {
                '-' -> if (buffer!!.digits.length == 0) {
                    toggleSign()
                }
                '.' -> insertDecimalPoint(forceSeparator)
                '°', '′', '″' -> insertExponentSign()
                else -> insertChar(c)
            }
            i++
        }
        var pos: Int
        // With finished set, the cursor ends at the end of the digits when decimalPosition is set,
        // otherwise back where insertion began.
        if (buffer!!.decimalPosition != -1) {
            pos = buffer!!.digits.length
        } else {
            pos = temp
        }
        temp = pos
        val exponent = appendage.fraction
        // The exponent is skipped when the digits contain the separator text and the exponent
        // starts with a letter; otherwise an exponent is opened if needed and its characters are
        // replayed.
        if (!(buffer!!.digits.contains("")
                    && LocaleText.instance
                .startsWithLetter(exponent!!.toString()))
        ) {
            if (exponent!!.length > 0 && !isInExponent) {
                insertExponent()
            }
            for (i in 0 until exponent.length) {
                val c = exponent[i]
                when (c) {
                    '-' -> if (buffer!!.fraction!!.length
                            == 0
                    ) {
                        toggleSign()
                    }

                    else -> insertChar(c)
                }
            }
        }
        if (finished) {
            status = temp
        }
    }

    /**
     * Builds the state string from the prefix, the digits and as many trailing fields as the
     * detail level needs: 1 digits only, 2 adds the exponent, 3 decimalPosition, 4 numberType and
     * 5 type, each later condition raising the level.
     */
    override fun toString(): String {
        val prefix = toStateString() + ExpressionNodeFactory.number + ""
        val number = buffer
        val text: String
        if (number != null) {
            var detail: Int
            // Worked case: digits "12" with no exponent, no decimalPosition, DEFAULT numberType
            // and NUMBER type stays at level 1 and prints only the prefix and "12".
            if (!inExponent) {
                if (number.fraction!!.length <= 0) {
                    detail = 1
                } else {
                    detail = 2
                }
            } else {
                detail = 2
            }
            if (buffer!!.decimalPosition != -1) {
                detail = 3
            }
            if (buffer!!.numberType != Direction.DEFAULT) {
                detail = 4
            }
            if (this.type != NodeMode.NUMBER) {
                detail = 5
            }
            var result = prefix + buffer!!.digits
            for (part in 2..detail) {
                result = result + ""
                when (part) {
                    2 -> {
                        if (buffer!!.fraction!!.length > 0) {
                            result = result + buffer!!.fraction
                        } else if (inExponent) {
                            result = result + ""
                        }
                    }
                    3 -> {
                        if (buffer!!.decimalPosition != -1) {
                            result = result + buffer!!.decimalPosition
                        }
                    }
                    4 -> {
                        if (buffer!!.numberType != null && buffer!!.numberType != Direction.DEFAULT) {
                            result = result + buffer!!.numberType!!.name
                        }
                    }
                    5 -> {
                        // When type is null, printing sets it to NUMBER before writing its name.
                        if (this.type == null) {
                            this.type = NodeMode.NUMBER
                        }
                        result = result + this.type!!.name
                    }
                }
            }
            text = result
        } else {
            // A value-only node prints its value after the prefix.
            text = prefix + "" + value
        }
        return text + ""
    }

    override fun canApply(other: GameNode, mode: CompareMode): Boolean {
        // When the satisfied flags differ, only values are compared: the unsatisfied side is
        // rounded with roundTo at 8 and compared with BigDecimal equals, which also checks scale.
        if (satisfied != other.satisfied) {
            if (value != null && other is EditableNumber) {
                if (other.value != null) {
                    if (!satisfied) {
                        val math = BigRealMath.util.standard()
                        return math.roundTo(value!!, 8) == other.value
                    }
                    val math = BigRealMath.util.standard()
                    val rounded = math.roundTo(other.value!!, 8)
                    return value == rounded
                }
            }
            return false
        }
        // In approximate mode a matchable node decides the match itself.
        if (ExpressionHelper.isMatchable(other) && mode == CompareMode.APPROXIMATE) {
            return (other as MatchableNode).matches(this)
        }
        if (other !is EditableNumber) {
            return false
        }
        if (type != other.type) {
            return false
        }
        // Exact mode compares values with compareTo, so 1.0 and 1.00 match.
        if (mode == CompareMode.EXACT) {
            val decimal = value
            if (decimal != null && other.value != null) {
                return decimal.compareTo(other.value!!) == 0
            }
        }
        // Approximate mode accepts equal values at once, then falls back to nearlyEquals.
        if (mode == CompareMode.APPROXIMATE) {
            val decimal = value
            if (decimal != null) {
                val otherDecimal = other.value
                if (otherDecimal != null) {
                    if (decimal.compareTo(otherDecimal) == 0) {
                        return true
                    }
                    val math = BigRealMath.util.standard()
                    return math.nearlyEquals(value!!, otherDecimal, true)
                }
            }
        }
        // Without two values, the buffers are compared in the given mode, or both must lack a
        // buffer.
        if (buffer != null) {
            return buffer!!.isEqualTo(other.buffer, mode)
        }
        return other.buffer == null
    }

    /**
     * Renames degree marks in order: the first becomes '°', the second '′' and the third '″', and
     * text after the third is dropped, e.g. "1′2′3°4" becomes "1°2′3″".
     */
    fun normalizeDegreeMarks() {
        val result = buffer!!.digits
        val length = result.length
        var select1 = -1
        var select2 = -1
        var i = 0
        while (i < length) {
            val c = result[i]
            if (c == '°' || c == '′' || c == '″') {
                if (select2 != -1) {
                    result.setCharAt(i, '″')
                    result.delete(i + 1, length)
                    break
                }
                if (select1 != -1) {
                    result.setCharAt(i, '′')
                    select2 = i
                } else {
                    result.setCharAt(i, '°')
                    select1 = i
                }
            }
            i++
        }
    }

    /**
     * Removes a leading '-' or U+2212 minus through the buffer's deleteRange and marks the node
     * dirty.
     */
    fun removeLeadingSign() {
        val result = buffer!!.digits
        if (result.length > 0) {
            if (result[0] == '-' || result[0] == '\u2212') {
                buffer!!.deleteRange(0, 1)
                markDirty()
            }
        }
    }

    /**
     * Mixes type, value, buffer, inExponent and locked with the multiplier 31.
     */
    override fun hashCode(): Int {
        val PRIME = 31
        var result = if (type == null) 0 else type.hashCode()
        result = PRIME * result + if (value == null) 0 else value.hashCode()
        result = PRIME * result + if (buffer == null) 0 else buffer.hashCode()
        result = PRIME * result + if (inExponent) 1 else 0
        result = PRIME * result + if (locked) 1 else 0
        return result
    }

    @Throws(IOException::class)
    override fun writeState(out: ObjectOutputStream) {
        CalcNumber.instance.writeFields(this.buffer, out)
        LocaleText.instance.writeNullableBigDecimal(
            out,
            value
        )
        out.writeBoolean(inExponent)
        out.writeBoolean(this.type != null)
        if (this.type != null) {
            out.writeUTF(this.type!!.name)
        }
        super.writeState(out)
    }

    /** The part of the number between two cursor positions (a selection's copy). */
    fun copyRange(from: Int, to: Int): EditableNumber = substring2(from, to)

    /**
     * Copies the cursor range into a new number: the full range yields a plain copy, and a partial
     * range of a BOOLEAN yields zeroNodeAlt.
     */
    fun substring2(from: Int, to: Int): EditableNumber {
        val result = buffer!!.digits
        val exp = buffer!!.fraction
        val pos = buffer!!.decimalPosition
        if (from == 0 && to == maxStatus) {
            return copyNode(true, false) as EditableNumber
        } else {
            if (type == NodeMode.BOOLEAN) {
                return ExpressionHelper.zeroNodeAlt
            }
        }
        val `object` = EditableNumber(buffer!!.numberType)
        val br = `object`.buffer
        // A range starting in the digits takes them up to to, clipped to their length, plus the
        // exponent head when to passes 1000.
        if (from < 1000) {
            br!!.digits.append(
                result.substring(
                    from,
                    Math.min(result.length, to)
                )
            )
            if (to > 1000) {
                br.fraction!!.append(exp!!.substring(0, to - 1000))
            }
            // decimalPosition is kept relative to from, e.g. "12.5" with decimalPosition 2 over
            // range [1,4) copies "2.5" with decimalPosition 1.
            if (pos != -1 && pos < to) {
                if (br.digits.contains('.')) {
                    br.decimalPosition = pos - from
                }
            }
        } else {
            // A range inside the exponent becomes the digits of the copy.
            br!!.digits.append(exp!!.substring(from - 1000, to - 1000))
        }

        // The copy is re-padded so a range that starts at a point or a sign is still well formed.
        `object`.reformatDigits()
        return `object`
    }

    @Throws(IOException::class, ClassNotFoundException::class)
    override fun readState(input: ObjectInputStream, version: Version?) {
        // Streams without a stored type fall back to NUMBER.
        type = NodeMode.NUMBER

        buffer = CalcNumber.instance.readFields(input, version)
        // Streams at major 55 or later carry value through LocaleText; older ones hold a
        // serialized BigDecimal.
        if (version!!.isAtLeastMajor(55)) {
            value =
                LocaleText.instance.readNullableBigDecimal(input)
        } else {
            value = input.readObject() as BigDecimal?
        }
        inExponent = input.readBoolean()
        // Only streams at major 47 or later carry the type flag and name.
        if (version.isAtLeastMajor(47)) {
            if (input.readBoolean()) {
                type = NodeMode.valueOf(input.readUTF())
            } else {
                type = null
            }
        }

        super.readState(input, version)

        val pos = status
        val number = buffer
        // After base state is read, a cursor in the digits beyond their length is clamped to their
        // end; exponent positions and -1 are left alone.
        if (number != null && pos != -1 && pos < 1000) {
            if (pos > number.digits.length) {
                status = buffer!!
                    .digits.length
            }
        }
    }

    /**
     * Builds a new number holding what lies before the cursor, with the same numberType.
     */
    val leftPart: CalcNumber
        get() {
            val number = CalcNumber()
            number.numberType = buffer!!.numberType
            if (status == 0) {
                return number
            } else if (status < 1000) {
                val left = buffer!!
                    .digits.substring(0, status)
                number.digits.append(left)
                return number
            } else {
                // From inside the exponent all digits are kept along with the exponent head, e.g.
                // "12" with exponent "345" at status 1002 gives "12" and "34".
                val left = number.digits
                left.append(buffer!!.digits)
                val right = number.fraction!!
                right.append(buffer!!.fraction!!
                    .substring(0, status - 1000))
                return number
            }
        }

    /**
     * Requires the same class and base equality, then compares type by identity, inExponent, value
     * with BigDecimal equals and buffer.
     */
    override fun equals(obj: Any?): Boolean {
        if (this === obj) return true
        if (obj == null) return false
        if (javaClass != obj.javaClass) return false
        if (!super.equals(obj)) return false
        val other = obj as EditableNumber
        if (type !== other.type) return false
        if (inExponent != other.inExponent) return false
        if (value == null) {
            if (other.value != null) return false
        } else if (value != other.value) return false
        if (buffer == null) {
            if (other.buffer != null) return false
        } else return buffer == other.buffer
        return true
    }

    /**
     * Flips the buffer sign without marking dirty and negates value too, so the cached value still
     * matches the text.
     */
    fun negate() {
        if (buffer != null) {
            toggleSign(false)
        }
        if (value != null) {
            value = value!!.negate()
        }
    }

    /**
     * Numbers never report children through this count.
     */
    override val childCount: Int
        get() = 0

    companion object
}
