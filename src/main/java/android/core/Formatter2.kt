/*
 * Converts between expression trees and their text, in both directions. On the formatting side,
 * formatAny looks at each node's runtime type and hands it to a per-kind method, and those methods
 * call formatAny again for child nodes. On the parsing side, parseString feeds text to
 * parseExpression. That method reads tokens through parseGroup and builds a Compound of
 * alternating operands and operators, calling into parseBracketed, parseAlternatives, parseUnaryOp
 * and parseOperator for nested parts. Parse failures record a position in errorIndex, which only a
 * fully successful parseString resets to -1. The companion keeps one shared instance, and each
 * call to create replaces it.
 */
package android.core

/**
 * Shared state across calls: hashAllowed and verbose change how later parses and formats behave,
 * and errorIndex is overwritten by each failing parse step. The context given here is returned
 * unchanged by getSettings and getContext.
 */
class Formatter2(private var context: Labels2) {

    companion object {
        @get:JvmName("instanceValue")
        @set:JvmName("assignInstance")
        var instance: Formatter2? = null

        /**
         * These accessors read and write the same backing property as create, current and
         * blankSpacer, so all of them see the same shared instance.
         */
        @JvmStatic
        fun getInstance(): Formatter2? = instance

        @JvmStatic
        fun setInstance(value: Formatter2?) {
            instance = value
        }

        /** A formatter for the given lexer settings; the last one made is the shared instance. */
        @JvmStatic
        fun create(context: Labels2): Formatter2 = Formatter2(context).also { instance = it }

        /** The shared formatter (getInstance). */
        @JvmStatic
        fun current(): Formatter2? = instance

        /** The shared formatter (the one callers format single values with). */
        @JvmStatic
        val blankSpacer: Formatter2?
            get() = instance
    }

    /** The bracket style operators are spaced by (AppSettings2.getAngleMode): the three styles the spacing names. */
    enum class Orientation { PARENTHESES, BRACKETS, REVERSED_BRACKETS }
    /** The lexer settings this formatter writes with (the editor attaches its request to them). */
    fun getSettings(): Labels2 = context

    /**
     * When false, parseToken returns null for any word starting with '#', so parseExpression fails
     * at that token and records the cursor there. Changed only through setHashAllowed.
     */
    private var hashAllowed: Boolean = false

    /**
     * Starts true. When false, formatTrimmed skips formatting for any node that
     * Arithmetic2.isCompositeNode rejects.
     */
    private var verbose = true
    /**
     * -1 means no recorded failure. Parse methods set it to the cursor where they gave up, and
     * parseAlternatives uses the start of the row instead. The setter is private, so only this
     * class writes it.
     */
    @get:JvmName("errorIndexValue")
    var errorIndex = -1
        private set

    /** A parser and formatter whose messages are verbose or not. */
    constructor(context: Labels2, verbose: Boolean) : this(context) {
        this.verbose = verbose
    }

    /**
     * Formats the three children in order and concatenates them with fixed texts between. Indexing
     * left[0] requires the formatted first child to be non-empty, or it throws.
     */
    fun formatTernary(node: OpNode): String {
        var left = formatAny(node.getChild2(0))
        var middle = formatAny(node.getChild2(1))
        var right = formatAny(node.getChild2(2))
        return left +
            (if (left[0] == '-') ""
                else "") +
            middle +
            "" +
            right
    }

    fun setHashAllowed(value: Boolean) {
        hashAllowed = value
    }

    fun blankSpacer(): String {
        return if (AppSettings2.current.isEnabled()) "" else ""
    }

    /**
     * The buffer must be non-null. The digit text is split at decimalPosition, a base prefix is
     * chosen from numberType, and the fraction text is appended as a suffix. The result is then
     * trimmed at both ends.
     */
    fun formatNumber(number: Constant): String {
        var body = number.buffer!!
        var digits = body.digits.toString()
        var decimal = body.decimalPosition
        // A split happens only for a real position inside the digits. For example, digits "12345"
        // with decimalPosition 2 give "12" and "345". A position of -1, or one at or past the end,
        // leaves the digits whole.
        if (decimal != -1 && decimal < digits.length) {
            var before = digits.substring(0, decimal)
            var after = digits.substring(decimal)
            digits = before + "" + after + ""
        }
        // An empty fraction text adds nothing. Otherwise its first character decides how it is
        // joined to the number.
        var suffix = body.fraction.toString()
        var prefix = ""
        if (body.numberType == Direction.BINARY) prefix = "" + ""
        else if (body.numberType == Direction.OCTAL) prefix = "" + ""
        else if (body.numberType == Direction.HEXADECIMAL) prefix = "" + ""

        var result = prefix + digits
        if (!suffix.isEmpty()) {
            var first = suffix[0]
            // A suffix that starts with a letter is converted with LocaleText.toDisplayText, and
            // its first character is read again. That converted text must not be empty.
            if (Character.isLetter(first)) {
                suffix = LocaleText.toDisplayText(suffix).toString()
                first = suffix[0]
            }
            // Suffixes starting with anything other than a digit, '-' or U+2212 MINUS SIGN are
            // separated by a space. Signed or numeric suffixes are joined with blankSpacer()
            // instead.
            if (!Character.isDigit(first) &&
                first != '-' &&
                first != '\u2212'
            ) {
                result += " " + suffix
            } else {
                result += blankSpacer() + suffix
            }
        }
        // Trims from both ends every character whose code is 32 or below, the same rule as Java's
        // String.trim. For example, " 12 " gives start 1 and end 2, so the result is "12". An
        // all-blank or empty result gives an empty string.
        var start = 0
        var end = result.length - 1
        var scanEnd = false
        while (start <= end) {
            var target = if (!scanEnd) start else end
            var blank = result[target].code <= 32
            if (!scanEnd) {
                if (!blank) {
                    scanEnd = true
                } else {
                    start += 1
                }
            } else {
                if (!blank) break
                end -= 1
            }
        }
        return result.subSequence(start, end + 1).toString()
    }

    /**
     * True when the operator's symbol ends with '('. If the symbol is a String array, any entry
     * ending with '(' is enough. A null symbol gives false.
     */
    fun isMatchingMode(operator: Operator): Boolean {
        if (operator.getSymbol() == null) return false
        var title = operator.getSymbol()
        // Each array entry must be non-null and non-empty, or the !! or the index length-1 throws.
        if (title is Array<*> && title.isArrayOf<String>()) {
            var values = title as Array<String>
            for (item in values) {
                var label = item!!
                if (label[label.length - 1] == '(') return true
            }
            return false
        }
        // Any symbol that is neither a String array nor a String fails this cast with a
        // ClassCastException.
        var caption = title as String
        return caption[caption.length - 1] == '('
    }

    /**
     * Wraps the text in the fixed leading and trailing texts. formatGroup always calls it, and
     * formatNode and formatSequence call it when the needsParens checks say a child must be
     * enclosed.
     */
    fun padString(value: String): String {
        return "" + value + ""
    }

    fun getContext(): Labels2 {
        return context
    }

    /**
     * The symbol must be non-null. A plain String is returned as is, and an array gives its first
     * element. Any other type fails the cast.
     */
    fun firstOperatorName(operator: Operator): String {
        var title = operator.getSymbol()!!
        if (title is String) return title
        var values = title as Array<*>
        return values[0] as String
    }

    fun getErrorIndex(): Int {
        return errorIndex
    }

    fun setVerbose(value: Boolean) {
        verbose = value
    }

    /**
     * Concatenates the formatted children, adding the fixed separator before every child except
     * the first. With no children the result is empty.
     */
    fun formatList(list: CompoundExpression): String {
        var count = list.getChildCount()
        var builder = ""
        for (offset in 0 until count) {
            var child = list.getChild(offset)
            if (offset > 0) builder += ""
            builder += formatAny(child)
        }
        return builder
    }

    /**
     * Only child 0 is formatted, and it is always wrapped, whatever kind of node it is.
     */
    fun formatGroup(group: Group): String {
        return padString(formatAny(group.getChild(0)))
    }

    /**
     * The checks run in order, so a FUNCTION or TERNARY node never reaches the arity or symbol
     * checks. Nullary operators print only their name. Operators whose symbol ends with '(' print
     * the symbol followed by their children. Everything else prints as an infix or postfix form.
     */
    fun formatNode(node: OpNode): String {
        var operator = node.getType()
        if (operator == Operator.FUNCTION) return formatAtom(node)
        if (operator == Operator.TERNARY) return formatTernary(node)
        if (operator.getArity() == 0) return firstOperatorName(operator)
        // For a bracketed operator with children, the symbol already holds the opening bracket.
        // ABS gets one more fixed text before the closing text. With no children, only the symbol
        // is returned.
        if (isMatchingMode(node.getType())) {
            var sym = firstOperatorName(operator)
            if (node.getChildCount() > 0) {
                var inside = sym + formatChildren(node)
                if (operator == Operator.ABS) inside += ""
                return inside + ""
            }
            return sym
        }
        // From here the node is treated as binary when it has 2 children and as postfix when it
        // has 1.
        var count = node.getChildCount()
        TrigLookup.decode(count == 1 || count == 2)
        var left = formatAny(node.getChild2(0))
        // The left operand is wrapped only when leftNeedsParens says so. This depends on its kind
        // and, for plain constants, on the parent Compound.
        if (leftNeedsParens(node)) left = padString(left)
        var out = left + operator.getSymbol()
        // Binary case: the right operand is formatted and wrapped according to rightNeedsParens,
        // and the result is returned immediately.
        if (count == 2) {
            var right = formatAny(node.getChild2(1))
            if (rightNeedsParens(node)) right = padString(right)
            return out + right
        }
        // Only FACTORIAL and PERCENT get an extra text after the symbol. Any other postfix
        // operator ends at its symbol.
        if (operator == Operator.FACTORIAL) return out + ""
        if (operator == Operator.PERCENT) return out + ""
        return out
    }

    /**
     * Used by formatSequence for each operand, together with the operator written before it (PLUS
     * for the first operand). Exact zeros, special nodes and unary operator nodes are never
     * wrapped.
     */
    fun needsParens(node: Node, previous: Operator): Boolean {
        if (Arithmetic2.isExactZero(node)) return false
        if (Arithmetic2.isSpecialNode(node)) return false
        if (Arithmetic2.isUnaryOperatorNode(node)) return false
        // Among operator nodes, only JUXTAPOSITION and TERNARY are wrapped inside a sequence.
        if (Arithmetic2.isOperatorNode(node)) {
            var other = (node as OpNode).getType()
            return other == Operator.JUXTAPOSITION || other == Operator.TERNARY
        }
        // This cast assumes every node Arithmetic2.isNumeric accepts is a Constant. A non-terminal
        // constant is never wrapped. A terminal one is wrapped unless it follows PLUS, MINUS or
        // COEFFICIENT, so a leading terminal constant (previous PLUS) is not wrapped.
        if (Arithmetic2.isNumeric(node)) {
            if (!(node as Constant).isTerminal()) return false
            return previous != Operator.PLUS &&
                previous != Operator.MINUS &&
                previous != Operator.COEFFICIENT
        }
        // Any node kind not matched above, for example a Group or a CellGrid, is wrapped.
        return true
    }

    /**
     * Decides whether the right operand of a binary node is wrapped. A Group already carries its
     * own brackets, and a FUNCTION node or an operator whose symbol ends with '(' prints its own
     * brackets.
     */
    fun rightNeedsParens(node: OpNode): Boolean {
        var child = node.getChild(1)
        if (child is Group) return false
        if (child is OpNode) {
            var other = child.getType()
            if (other == Operator.FUNCTION) return false
            return !isMatchingMode(other)
        }
        // Nodes that are neither OpNode nor Constant are wrapped. Constants are wrapped exactly
        // when isTerminal() is true.
        if (child !is Constant) return true
        return child.isTerminal()
    }

    /**
     * ROOT is handled separately. The node must have exactly 2 children, and child 1 is written
     * first, followed by child 0 unless Arithmetic2.isZeroNode says it is zero. This reverses the
     * order normaliseOperator leaves them in.
     */
    fun formatChildren(node: OpNode): String {
        var count = node.getChildCount()
        var code = node.getMode()
        var result = ""
        if (code == Operator.ROOT) {
            TrigLookup.decode(count == 2)
            result += formatAny(node.getChild2(1))
            var child = node.getChild2(0)
            if (!Arithmetic2.isZeroNode(child)) {
                result += ""
                result += formatAny(child)
            }
            return result
        }
        // Placeholder children print nothing. The separator test uses the position rather than the
        // number printed so far, so children [placeholder, x] give the separator followed by x.
        for (offset in 0 until count) {
            var child = node.getChild2(offset)
            if (!child.isPlaceholder()) {
                if (offset > 0) result += ""
                result += formatAny(child)
            }
        }
        return result
    }

    /**
     * Mirrors rightNeedsParens for child 0, with one difference: operator nodes with arity 0 are
     * not wrapped.
     */
    fun leftNeedsParens(node: OpNode): Boolean {
        var child = node.getChild(0)
        if (child is Group) return false
        if (child is OpNode) {
            var other = child.getType()
            if (other == Operator.FUNCTION) return false
            return !isMatchingMode(other) && other.getArity() > 0
        }
        // A constant is wrapped when it is negative, has a fraction, or has content. Otherwise it
        // is wrapped only in the parent case below.
        if (child !is Constant) return true
        var body = child.buffer!!
        if (body.isNegative() || body.hasFraction() || body.hasContent()) return true
        // The parent must be a Compound whose last child is a Constant. The operator stored at
        // index childCount-1 must also be IMPLICIT_MULTIPLY. Any other parent, including none,
        // leaves the constant unwrapped.
        if (node.getParent() == null) return false
        if (node.getParent() !is Compound) return false
        var parent = node.getParent()!!
        var compound = parent as Compound
        if (compound.childCount <= 0) return false
        if (compound.getChild(compound.childCount - 1) !is Constant) return false
        return compound.getOperator(compound.childCount - 1) == Operator.IMPLICIT_MULTIPLY
    }

    /**
     * For FUNCTION nodes. A named constant is replaced by its numeric value, formatted for
     * display. Any other name is printed, followed by its arguments when the editor session has an
     * enabled function of that name.
     */
    fun formatAtom(node: OpNode): String {
        TrigLookup.decode(node.getType() == Operator.FUNCTION)
        var code = node.getName()
        // The constant is looked up by name in ConstantTable and must exist. Its rate is written
        // into a fresh TextBuilder by the shared DecimalFormatter. The precision comes from
        // ViewSettings for the current input mode and ident.
        if (Arithmetic2.isConstantNode(node)) {
            var constant = ConstantTable.find(code)
            var settings = AppSettings2.current
            var buffer = TextBuilder()
            var displayMode = settings.getInputMode()
            var viewSettings = ViewSettings.get(displayMode!!, settings.getIdent(), false)
            var formatter = DecimalFormatter.instance!!
            var mode = NodeMode.NUMBER
            var decimal = constant!!.rate
            formatter.formatOutput(
                mode,
                decimal,
                buffer,
                Direction.DECIMAL,
                AngleMode.DEFAULT,
                Ordering.NATURAL,
                viewSettings!!.getPrecision()
            )
            // The buffer is wrapped in a new number Constant and run through formatNumber, so it
            // gets the same prefix, suffix and trimming rules as parsed numbers.
            return formatNumber(Constant(mode, buffer))
        }
        // The name and the editor's session must be non-null here. If the function is missing or
        // disabled, only the bare name is returned and the children are not printed.
        var name = code!!
        var editor = BaseEditor.getInstance()!!
        var session = editor.getSession()!!
        var function = session.getFunctions().findFunction(name)
        if (function != null && function.isEnabled()) {
            var inner = name + ""
            inner += formatChildren(node)
            name = inner + ""
        }
        return name
    }

    /**
     * The outer wrapping texts are added only when there is more than one row. Every row gets its
     * own opening and closing texts, and cells within a row are separated. For example, a 1×2 grid
     * gives one wrapped row with two cells and no outer texts.
     */
    fun formatMatrix(matrix: CellGrid): String {
        var rows = matrix.getRowCount()
        var cols = matrix.getColumnCount(false)
        var result = ""
        if (rows > 1) result += ""
        for (row in 0 until rows) {
            if (row > 0) result += ""
            result += ""
            for (col in 0 until cols) {
                var item = matrix.getCell(row, col)
                if (col > 0) result += ""
                result += formatAny(item)
            }
            result += ""
        }
        if (rows > 1) result += ""
        return result
    }

    /**
     * Writes the Compound's operands in order, with an operator caption between each neighbouring
     * pair. Placeholder operands print nothing, but the operator after them is still written. For
     * example, a leading placeholder followed by MINUS prints only the sign.
     */
    fun formatSequence(sequence: Compound): String {
        var count = sequence.getChildCount()
        var result = ""
        for (offset in 0 until count) {
            var prefix = sequence.getOperand(offset)
            if (prefix !is Placeholder2) {
                var item = formatAny(prefix)
                // The operand's wrapping depends on the operator before it, read from the sequence
                // itself. So the COEFFICIENT substitution below changes only the caption printed,
                // not the next operand's wrapping.
                var previous = if (offset > 0) sequence.getOperator(offset - 1) else Operator.PLUS
                if (needsParens(prefix, previous)) item = padString(item)
                result += item
            }
            // No operator follows the last operand.
            if (offset >= count - 1) continue
            var operator = sequence.getOperator(offset)
            // A number followed by a named constant through IMPLICIT_MULTIPLY is printed with
            // COEFFICIENT's caption instead.
            if (operator == Operator.IMPLICIT_MULTIPLY) {
                if (Arithmetic2.isNumeric(prefix) && Arithmetic2.isConstantNode(sequence.getOperand(offset + 1))) {
                    operator = Operator.COEFFICIENT
                }
            }
            var caption = firstOperatorName(operator)
            // An empty caption becomes a single space.
            if (caption.isEmpty()) {
                result += " "
            } else if (offset == 0 &&
                Arithmetic2.isPlaceholderNode(prefix) &&
                (operator == Operator.MINUS || operator == Operator.PLUS)
            ) {
                // A leading placeholder followed by PLUS or MINUS prints the sign with no spaces,
                // so it reads as a sign. parseExpression builds this shape when an expression
                // starts with an operator.
                result += caption
            } else if (!Arithmetic2.isPlaceholderNode(prefix) ||
                !(prefix as Placeholder2).isPlaceholderLike
            ) {
                // Real operands, and placeholders that are not isPlaceholderLike, get a space on
                // both sides of the caption. Other placeholders get only a trailing space.
                result += " " + caption + " "
            } else {
                result += caption + " "
            }
        }
        return result
    }

    /** The text of a node, as the editor copies its result pages. */
    fun format(node: Node): String = formatAny(node)

    /**
     * The first matching type wins, so the order of these checks decides which formatter handles a
     * node that belongs to more than one of these types. A node of any other type is passed to
     * TrigLookup.decode as its describe() text, and then a NullPointerException is thrown.
     */
    fun formatAny(node: Node): String {
        if (node is Placeholder2) return formatEmpty(node)
        if (node is Constant) return formatNumber(node)
        if (node is CellGrid) return formatMatrix(node)
        if (node is OpNode) return formatNode(node)
        if (node is Group) return formatGroup(node)
        if (node is Compound) return formatSequence(node)
        if (node is CompoundExpression) return formatList(node)
        if (node is Bound) return formatPair(node)
        TrigLookup.decode("" + node.describe())
        throw NullPointerException()
    }

    /**
     * Both ends must be non-null. Ends that are equal by equals() are printed once, between the
     * single-variant texts. Otherwise both ends are printed, with lead and tail texts chosen by
     * whether each end is closed and by the current angle mode.
     */
    fun formatPair(bound: Bound): String {
        if (bound.getFirst() == bound.getSecond()) {
            var lead = operatorSpacing(true, null)
            var tail = operatorPadding(true, null)
            var value = bound.getFirst()!!
            return lead + formatAny(value) + tail
        }
        var lead = operatorSpacing(false, bound.isFirstClosed())
        var tail = operatorPadding(false, bound.isSecondClosed())
        var left = bound.getFirst()!!
        var first = formatAny(left)
        var right = bound.getSecond()!!
        return lead + first + "" + formatAny(right) + tail
    }

    /**
     * Called by parseNumber at a '('. True when the characters after it are a run of digits,
     * possibly empty, ending in ')'. For example, "(12)" and "()" give true, while "(1a)", "(12"
     * and a '(' at the very end give false.
     */
    fun isParenGroupAt(s: String, i: Int): Boolean {
        TrigLookup.decode(s[i] == '(')
        var cursor = i + 1
        var total = s.length
        if (cursor == total) return false
        while (cursor < total) {
            var ch = s[cursor]
            if (ch == ')') break
            if (!Character.isDigit(ch)) return false
            cursor += 1
        }
        return cursor < total
    }

    /**
     * With single set, the result ignores closed and the mode. Otherwise closed must be non-null.
     * Each when lists every Orientation with no else branch, so adding an enum value stops this
     * compiling until a text is chosen for it.
     */
    fun operatorSpacing(single: Boolean, closed: Boolean?): String {
        if (single) return ""
        if (closed!!) {
            return when (AppSettings2.current.getAngleMode()) {
                Orientation.REVERSED_BRACKETS -> ""
                Orientation.PARENTHESES -> ""
                Orientation.BRACKETS -> ""
            }
        }
        return when (AppSettings2.current.getAngleMode()) {
            Orientation.REVERSED_BRACKETS, Orientation.PARENTHESES -> ""
            Orientation.BRACKETS -> ""
        }
    }

    /**
     * Counterpart of operatorSpacing for the text after the bound. It has the same non-null rule
     * for closed and the same exhaustive when over Orientation.
     */
    fun operatorPadding(single: Boolean, closed: Boolean?): String {
        if (single) return ""
        if (closed!!) {
            return when (AppSettings2.current.getAngleMode()) {
                Orientation.REVERSED_BRACKETS -> ""
                Orientation.PARENTHESES -> ""
                Orientation.BRACKETS -> ""
            }
        }
        return when (AppSettings2.current.getAngleMode()) {
            Orientation.REVERSED_BRACKETS, Orientation.PARENTHESES -> ""
            Orientation.BRACKETS -> ""
        }
    }

    fun formatEmpty(placeholder: Placeholder2): String {
        if (placeholder.isActive()) return ""
        return ""
    }

    /**
     * When verbose is off, nodes that are not composite return a fixed text without being
     * formatted. Otherwise the formatted text is trimmed of characters with code 32 or below at
     * both ends.
     */
    fun formatTrimmed(node: Node): String {
        if (!verbose && !Arithmetic2.isCompositeNode(node)) return ""
        var start = 0
        var s = formatAny(node)
        var end = s.length - 1
        var scanEnd = false
        while (start <= end) {
            var index = if (!scanEnd) start else end
            var empty = s[index].code <= 32
            if (!scanEnd) {
                if (!empty) {
                    scanEnd = true
                } else {
                    start += 1
                }
            } else {
                if (!empty) break
                end -= 1
            }
        }
        return s.subSequence(start, end + 1).toString()
    }

    /**
     * Reads an optional '-' only at position i, then digits, and returns the index just past the
     * digits. It returns -1 when i is the end of the text, when no digit follows, or when only the
     * '-' was read. For example, "-12x" from 0 gives 3, and "-x" gives -1.
     */
    fun indexOfExpression(s: String, i: Int): Int {
        var total = s.length
        if (i == total) return -1
        var j = i
        var stop = 0
        var cursor = j
        while (cursor < total) {
            var ch = s[cursor]
            if (cursor == j && ch == '-') {
                stop = 1
            } else if (!Character.isDigit(ch)) {
                break
            }
            cursor += 1
        }
        if (cursor == j || (stop != 0 && cursor == j + 1)) return -1
        return cursor
    }

    /**
     * Scans a number token from i and returns its trimmed text and end index. It returns null for
     * malformed numbers and stops (break) at the first character that cannot continue the number.
     * base is 0 without a prefix, or the character code of 'b', 'o' or 'x' after a leading '0'.
     * fraction marks a '.' already seen.
     */
    fun parseNumber(s: String, i: Int): TokenResult? {
        var total = s.length
        var j = i
        var base = 0
        var end = j
        var fraction = 0
        var header = 0
        var suffix = 0
        var degree = 0
        // 0 = no degree sign yet, 1 = after degrees, 2 = after minutes
        var dms = 0
        // suffix marks that a bracketed digit group was used. degree marks that such a group is
        // currently open.
        while (end < total) {
            var ch = s[end]
            // A space is kept inside the number only when the next character is a digit accepted
            // for the current base. The scan then moves on to that digit without re-checking the
            // space. A space followed by anything else ends the number.
            if (ch == ' ') {
                var peek = end + 1
                if (peek < total) {
                    var next = s[peek]
                    if (Character.isDigit(next) && OperatorDispatch.isDigitForBase(next, base.toChar())) {
                        end = peek
                        continue
                    }
                    break
                }
            }
            // header is set only by a '0' at the start. The next character is then tested as a
            // base letter. If it is not one, header is cleared and the character is handled
            // normally below.
            if (header != 0) {
                if (ch == 'b' || ch == 'o' || ch == 'x') {
                    base = ch.code
                    end += 1
                    header = 0
                    continue
                }
                header = 0
            }
            // For example, "0b." returns null: the '0' sets header, the 'b' sets base, and a '.'
            // in a based number is rejected.
            if (ch == '0' && end == j) {
                header = 1
            } else if (ch == '.') {
                // A '.' is rejected outright (null, not just the end of the number) in a based
                // number or when it appears a second time.
                if (base != 0) return null
                if (fraction != 0) return null
                fraction = 1
            } else if (ch == '(') {
                if (suffix != 0 || degree != 0 || fraction == 0) break
                if (!isParenGroupAt(s, end)) break
                suffix = 1
                degree = 1
            } else if (ch == ')') {
                if (degree == 0) break
                degree = 0
            } else {
                // '*', 'E' and 'e' each begin a fixed exponent marker, which is never allowed in a
                // based number. The number always ends after this branch: it takes in the marker
                // and its optional sign and digits if they are present, and otherwise stops before
                // the character.
                if (ch == '*' || ch == 'E' || ch == 'e') {
                    var prefix = when (ch) {
                        '*' -> ""
                        'E' -> ""
                        else -> ""
                    }
                    if (base != 0) break
                    if (end + prefix.length > total) break
                    if (s.substring(end, end + prefix.length) != prefix) break
                    var tail = indexOfExpression(s, end + prefix.length)
                    if (tail == -1) break
                    end = tail
                    break
                }
                // '-' is accepted only as the first character. Anywhere later it ends the number.
                if (ch == '-') {
                    if (end > j) break
                } else if (ch == '\u00b0') {
                    if (end == j) return null
                    if (dms != 0) return null
                    dms = 1
                } else if (ch == '\u2032') {
                    if (dms != 1) return null
                    if (end < total - 2 && s[end + 1] == '\u2032') return null
                    if (end == j) return null
                    if (s[end - 1] == '\u00b0' || s[end - 1] == '\u2032' || s[end - 1] == '\u2033') return null
                    dms = 2
                } else if (ch == '\u2033') {
                    if (dms != 2) return null
                    if (end < total - 2 && s[end + 1] == '\u2032') return null
                    if (end == j) return null
                    if (s[end - 1] == '\u00b0' || s[end - 1] == '\u2032' || s[end - 1] == '\u2033') return null
                    dms = 0
                } else if (!OperatorDispatch.isDigitForBase(ch, base.toChar())) {
                    if (Character.isDigit(ch)) return null
                    break
                }
            }
            end += 1
        }
        // Because the scan can take in spaces, the token text is trimmed of characters with code
        // 32 or below. The end index still counts everything consumed.
        var out = TokenResult(this)
        out.setKind(TokenKind.NUMBER)
        var content = s.substring(j, end)
        var start = 0
        var last = content.length - 1
        var scanEnd = false
        while (start <= last) {
            var index = if (!scanEnd) start else last
            var empty = content[index].code <= 32
            if (!scanEnd) {
                if (!empty) {
                    scanEnd = true
                } else {
                    start += 1
                }
            } else {
                if (!empty) break
                last -= 1
            }
        }
        out.setText(content.subSequence(start, last + 1).toString())
        out.setEnd(end)
        return out
    }

    /**
     * Reads one non-number token at i and returns null at the end of the text. ';' and the brace
     * characters are single-character tokens. Words are classified by comparing their text to
     * fixed texts. Anything else is a one- or two-character SYMBOL.
     */
    fun parseToken(s: String, i: Int): TokenResult? {
        var total = s.length
        if (i == total) return null
        var ch = s[i]
        if (ch == ';') {
            var out = TokenResult(this)
            out.setKind(TokenKind.SEPARATOR)
            var end = i + 1
            out.setText(s.substring(i, end))
            out.setEnd(end)
            return out
        }
        if (ch == '{' || ch == '}') {
            var out = TokenResult(this)
            out.setKind(TokenKind.BRACE)
            var end = i + 1
            out.setText(s.substring(i, end))
            out.setEnd(end)
            return out
        }
        // A word starts with '#', '_' or an identifier start code point. It continues through
        // identifier code points and '#', and also through any text Arithmetic2.matchPrefixLength
        // reports a length for. A result of -1 ends the word.
        if (ch == '#' ||
            ch == '_' ||
            Arithmetic2.isIdentifierCodePoint(ch.code, true)
        ) {
            var end = i
            while (end < total) {
                var code = s[end]
                if (Arithmetic2.isIdentifierCodePoint(code.code, false) ||
                    code == '#'
                ) {
                    end += 1
                    continue
                }
                var len = Arithmetic2.matchPrefixLength(s, end)
                if (len == -1) break
                end += len
            }
            var out = TokenResult(this)
            out.setText(s.substring(i, end))
            // The comparisons run in order: placeholder text first, then the two constant texts,
            // then '#' references, with everything else an identifier.
            if (out.getText() == "") {
                out.setKind(TokenKind.PLACEHOLDER)
            } else if (out.getText() == "" ||
                out.getText() == ""
            ) {
                out.setKind(TokenKind.CONSTANT)
            } else {
                var text = out.getText()!!
                // A word starting with '#' becomes a REFERENCE only when hashAllowed is set.
                // Otherwise the whole token is refused with null.
                if (text[0] == '#') {
                    if (!hashAllowed) return null
                    out.setKind(TokenKind.REFERENCE)
                } else {
                    out.setKind(TokenKind.IDENTIFIER)
                }
            }
            out.setEnd(end)
            return out
        }
        var out = TokenResult(this)
        out.setKind(TokenKind.SYMBOL)
        // indexOfExpressionEnd gives a symbol length of 1 or 2, so two-character comparison
        // symbols are read as one token.
        var end = i + indexOfExpressionEnd(s, i)
        out.setText(s.substring(i, end))
        out.setEnd(end)
        return out
    }

    /**
     * Skips spaces before the token and returns null if only spaces remain. setSpaced records
     * whether any were skipped, and parseExpression checks this for DIVIDE.
     */
    fun parseGroup(s: String, i: Int, allowSigned: Boolean): TokenResult? {
        var total = s.length
        if (i == total) return null
        var index = i
        var skipped = false
        var ch = s[index]
        while (ch == ' ') {
            index += 1
            if (index == total) return null
            ch = s[index]
            skipped = true
        }
        // A digit always starts a number. A '-' directly before a digit starts a signed number
        // only when allowSigned is set. Otherwise '-' goes to parseToken as a symbol.
        var out = if (Character.isDigit(ch)) {
            parseNumber(s, index)
        } else if (ch == '-' && index < total - 1 && Character.isDigit(s[index + 1]) && allowSigned) {
            parseNumber(s, index)
        } else {
            parseToken(s, index)
        }
        out?.setSpaced(skipped)
        return out
    }

    /**
     * Returns 1 at the last character. Otherwise it returns 2 when the next two characters equal
     * the symbol of LESS_EQUAL, GREATER_EQUAL or NOT_EQUAL, and 1 for anything else.
     */
    fun indexOfExpressionEnd(s: String, i: Int): Int {
        if (i == s.length - 1) return 1
        var text = s.substring(i, i + 2)
        return if (text != Operator.LESS_EQUAL.getSymbol() &&
            text != Operator.GREATER_EQUAL.getSymbol() &&
            text != Operator.NOT_EQUAL.getSymbol()
        ) 1 else 2
    }

    /**
     * Reads a brace grid's contents from i into a CellGrid and returns it with the index after its
     * closing token. The first token decides the form, and hasPipes stays null until then. A
     * leading row-opening token chooses rows, each with its own opening and closing tokens
     * (hasPipes false). Any other token chooses one unbracketed row (hasPipes true).
     */
    fun parseAlternatives(s: String, i: Int): ListEntry? {
        var total = s.length
        var result = CellGrid()
        var buffer = mutableListOf<Node>()
        var start = -1
        var inRow = false
        var rowStart = true
        var hasPipes: Boolean? = null
        var cursor = i
        while (cursor < total) {
            // A token that cannot be read ends the grid parse with null. errorIndex is not changed
            // here.
            var out = parseGroup(s, cursor, true) ?: return null
            // Opening a row is an error while already inside one, or in the hasPipes form. buffer
            // collects the row's elements, and start remembers where the row began for error
            // reports.
            if (out.getText() == "") {
                if (inRow) {
                    errorIndex = cursor
                    return null
                }
                if (hasPipes != null && hasPipes!!) {
                    errorIndex = cursor
                    return null
                }
                if (hasPipes == null) hasPipes = false
                buffer.clear()
                start = cursor
                cursor = out.getEnd()
                inRow = true
            } else {
                // A closing token outside a row ends the grid, padded to 1×1 by ensureNonEmpty.
                // That form does not allow it in the hasPipes form.
                if (out.getText() == "") {
                    if (!inRow) {
                        if (hasPipes != null && hasPipes!!) {
                            errorIndex = cursor
                            return null
                        }
                        ensureNonEmpty(result)
                        return ListEntry(this, result, out.getEnd(), false)
                    }
                    // Inside a row, the closing token stores the row. A column count different
                    // from earlier rows fails, with errorIndex at the row's start. In the hasPipes
                    // form this also ends the grid, so it holds exactly one row.
                    if (!fillMatrixRow(result, buffer)) {
                        errorIndex = start
                        return null
                    }
                    cursor = out.getEnd()
                    if (hasPipes != null && hasPipes!!) {
                        result.isLeftAbsorbable()
                        return ListEntry(this, result, out.getEnd(), false)
                    }
                    inRow = false
                    rowStart = false
                    continue
                }
                // The first token that is neither an opener nor a closer switches to the hasPipes
                // form. start is taken as the position one before the current token.
                if (hasPipes == null) {
                    hasPipes = true
                    start = cursor - 1
                    inRow = true
                }
                // A separator is refused at the start of a row or right after another separator.
                // rowStart stays true until an element is read.
                if (out.getText() == "") {
                    if (rowStart) {
                        errorIndex = cursor
                        return null
                    }
                    cursor = out.getEnd()
                    rowStart = true
                    continue
                }
                // Each element is a full greedy expression, which stops at separators and closing
                // tokens, so those are seen again by this loop.
                var child = parseExpression(s, cursor, true) ?: return null
                buffer.add(child.item)
                cursor = child.index
            }
            rowStart = false
        }
        // Running out of text before the grid is closed gives null.
        return null
    }

    /**
     * Builds a node with operand as child 0. A POSTFIX operator must have arity 1 and consumes
     * nothing more. Any other operator must have arity 2 and takes a right operand through a
     * non-greedy parseExpression. A non-greedy parse stops after one operand, so the operator
     * binds only that operand.
     */
    fun parseOperator(s: String, i: Int, operand: Node, operator: Operator): ListEntry? {
        var node = OpNode()
        node.setMode(operator)
        node.setChild(0, operand)
        if (operator.getCategory() == KeyCategory.POSTFIX) {
            if (operator.getArity() != 1) {
                errorIndex = i
                return null
            }
            return ListEntry(this, node, i, false)
        }
        if (operator.getArity() != 2) {
            errorIndex = i
            return null
        }
        val value = parseExpression(s, i, false) ?: return null
        node.setChild(1, value.item)
        return ListEntry(this, node, value.index, false)
    }

    /**
     * Without join, node is simply appended. With join, the last operand and the operator stored
     * at that same index are removed, and a JUXTAPOSITION node pairing that operand with node is
     * appended. The sequence must hold at least one operand.
     */
    fun replaceOperatorNode(sequence: Compound, node: Node?, join: Boolean) {
        if (!join) {
            sequence.addOperand(node!!)
            return
        }
        var last = sequence.getChildCount() - 1
        var prefix = sequence.getChild(last)
        sequence.removeOperand(last)
        sequence.removeOperatorAt(last)
        sequence.addOperand(Arithmetic2.buildOperatorNode(prefix, Operator.JUXTAPOSITION, node))
    }

    /**
     * Parses the arguments of a function-like operator starting just past i. It skips one
     * character after the name, then reads argument expressions separated by tokens until a
     * closing token. Afterwards the operator is normalised to the variant that fits the argument
     * count.
     */
    fun parseUnaryOp(s: String, i: Int, operator: Operator, name: String?): ListEntry? {
        var total = s.length
        var out = OpNode()
        out.setMode(operator)
        // A FUNCTION name with no enabled definition in the editor session becomes a bare node,
        // and no arguments are consumed. The editor and its session must be non-null.
        if (operator == Operator.FUNCTION) {
            out.setName(name)
            var editor = BaseEditor.getInstance()!!
            var session = editor.getSession()!!
            var functions = session.getFunctions()
            var function = functions.findFunction(name!!)
            if (function == null || !function.isEnabled()) return ListEntry(this, out, i, false)
        }
        // index is 1 while an argument is expected and 0 right after one has been read. argCount
        // is the next child slot.
        if (operator.getArity2() == 0) return ListEntry(this, out, i, false)
        var index = 1
        var argCount = 0
        var cursor = i + 1
        while (cursor < total) {
            var token = parseGroup(s, cursor, true)
            if (token == null) {
                // Running out of tokens is an error only for operators whose symbol ends with '('.
                // Others return with the arguments gathered so far.
                if (isMatchingMode(operator)) {
                    errorIndex = cursor
                    return null
                }
                return ListEntry(this, out, cursor, false)
            }
            // A separator where an argument was expected inserts a Placeholder2. For example, a
            // separator followed by x and then the closer gives children [placeholder, x].
            if (token.getText() == "") {
                if (index != 0) {
                    out.setChild(argCount, Placeholder2())
                    argCount += 1
                }
                cursor = token.getEnd()
                index = 1
                continue
            }
            // Any other token starts an argument. Two arguments without a separator between them
            // fail.
            if (token.getText() != "") {
                if (index == 0) {
                    errorIndex = cursor
                    return null
                }
                val value = parseExpression(s, cursor, true) ?: return null
                out.setChild(argCount, value.item)
                cursor = value.index
                argCount += 1
                index = 0
                continue
            }
            // The closing token: a missing last argument becomes a Placeholder2, and the token is
            // consumed before leaving the loop.
            if (index != 0) {
                out.setChild(argCount, Placeholder2())
                argCount += 1
            }
            cursor = token.getEnd()
            break
        }
        // Wrapped operators with fewer arguments than their maximum get one extra Placeholder2 in
        // the next slot.
        if (operator.isWrapped() && argCount < operator.getArity2()) out.setChild(argCount, Placeholder2())
        normaliseOperator(out)
        var type = out.getType()
        var width = out.getChildCount()
        // The child count must lie within getArity()..getArity2() of the normalised type.
        // Otherwise errorIndex is set to where the arguments ended.
        if (width >= type.getArity() && width <= type.getArity2()) {
            return ListEntry(this, out, cursor, false)
        }
        errorIndex = cursor
        return null
    }

    /**
     * Chooses the operator variant that matches the child count, and fills in default children for
     * DERIVATIVE, INTEGRAL and SERIES. size is read before any change, but the ROOT checks re-read
     * the live child count.
     */
    fun normaliseOperator(node: OpNode) {
        var operator = node.getType()
        var size = node.getChildCount()
        // A two-child ROOT has child 0 removed and set again at index 1, which moves it after the
        // other child. formatChildren later reads them back in reverse order.
        if (operator == Operator.ROOT && node.getChildCount() == 2) {
            var child = node.getChild2(0)
            node.removeChild(0)
            node.setChild(1, child)
        }
        // ROOT becomes SQRT when only one child remains, or when the first child is a zero node,
        // which is removed.
        if (operator == Operator.ROOT && node.getChildCount() == 1) {
            operator = Operator.SQRT
        } else if (operator == Operator.ROOT &&
            node.getChildCount() > 0 &&
            Arithmetic2.isZeroNode(node.getChild2(0))
        ) {
            operator = Operator.SQRT
            node.removeChild(0)
        } else if (operator == Operator.LOG && size == 2) {
            operator = Operator.LOG_BASE
        } else if (operator == Operator.LOG_BASE && size == 1) {
            operator = Operator.LOG
        } else if (operator == Operator.ROUND || operator == Operator.ROUND_DIGITS) {
            operator = if (node.getChildCount() != 1) Operator.ROUND_DIGITS else Operator.ROUND
        } else if (operator == Operator.FLOOR || operator == Operator.FLOOR_STEP) {
            operator = if (node.getChildCount() != 1) Operator.FLOOR_STEP else Operator.FLOOR
        } else if (operator == Operator.CEIL || operator == Operator.CEIL_STEP) {
            operator = if (node.getChildCount() != 1) Operator.CEIL_STEP else Operator.CEIL
        } else if (operator == Operator.TRUNCATE || operator == Operator.TRUNCATE_DIGITS) {
            operator = if (node.getChildCount() != 1) Operator.TRUNCATE_DIGITS else Operator.TRUNCATE
        } else if (operator == Operator.RANDOM || operator == Operator.RANDOM_RANGE) {
            operator = if (node.getChildCount() != 1) Operator.RANDOM_RANGE else Operator.RANDOM
        } else if (operator == Operator.DERIVATIVE) {
            if (size == 1) {
                ++size
                node.setChild(0, Arithmetic2.variableOf(""))
            }
            if (size == 2) {
                node.setChild(2, Placeholder2())
            }
        } else if (operator == Operator.INTEGRAL) {
            if (size == 1 || size == 2) {
                node.setChild(0, Placeholder2())
                size += 2
                node.setChild(1, Placeholder2())
            }
            if (size == 3) {
                node.setChild(3, Arithmetic2.variableOf(""))
            }
        } else if (operator == Operator.SERIES) {
            if (size == 3) {
                node.setChild(1, Arithmetic2.variableOf(""))
                size += 2
                node.setChild(4, Arithmetic2.getZeroNodeAlt())
            }
            if (size == 4) {
                node.setChild(4, Arithmetic2.getZeroNodeAlt())
            }
        }
        // The mode is set last, so the variant chosen above replaces the parsed operator.
        node.setMode(operator)
    }

    /**
     * Reads operands and operators from i into a Compound, inserting IMPLICIT_MULTIPLY wherever
     * one operand directly follows another. With greedy false it returns after the first operand.
     * The returned entry is marked partial when a SEPARATOR token ended the expression.
     */
    fun parseExpression(s: String, i: Int, greedy: Boolean): ListEntry? {
        var total = s.length
        var compound = Compound()
        var token: TokenResult? = null
        var afterOperand = false
        // Whether the next operand is joined to the previous one; the two flags are swapped between branches.
        var joinFlag = false
        var savedFlag = false
        var cursor = i
        // Every path leaves through a return. continue@outer copies joinFlag into savedFlag and
        // clears joinFlag. break@inner only clears joinFlag. continue@inner keeps both flags.
        // break@block goes straight to the final assembly.
        outer@ while (true) {
            savedFlag = joinFlag
            while (true) {
                joinFlag = false
                inner@ while (true) {
                    block@ do {
                        if (cursor >= total) break@block
                        // Signed numbers are allowed only where an operand is expected. After an
                        // operand, '-' is read as an operator.
                        val current = parseGroup(s, cursor, !afterOperand)
                        token = current
                        if (current == null) {
                            errorIndex = cursor
                            break@block
                        }
                        // A bracketed operand. In non-greedy mode the expression ends after it.
                        if (current.getKind() == TokenKind.SYMBOL && current.getText() == "") {
                            if (afterOperand) {
                                compound.addOperator(Operator.IMPLICIT_MULTIPLY)
                            }
                            val value = parseBracketed(s, cursor) ?: return null
                            replaceOperatorNode(compound, value.item, joinFlag)
                            cursor = value.index
                            if (greedy) {
                                afterOperand = true
                                continue@outer
                            }
                        } else if (current.getKind() == TokenKind.SEPARATOR) {
                            cursor = current.getEnd()
                        } else {
                            // Named constants and numbers are operands. In non-greedy mode the
                            // expression ends right after them.
                            if (current.getKind() == TokenKind.CONSTANT) {
                                if (afterOperand) {
                                    compound.addOperator(Operator.IMPLICIT_MULTIPLY)
                                }
                                replaceOperatorNode(compound, buildSymbolNode(current), joinFlag)
                                cursor = current.getEnd()
                                if (!greedy) break@block
                                savedFlag = joinFlag
                                afterOperand = true
                                joinFlag = false
                            }
                            if (current.getKind() == TokenKind.NUMBER) {
                                if (afterOperand) {
                                    compound.addOperator(Operator.IMPLICIT_MULTIPLY)
                                }
                                replaceOperatorNode(compound, buildNumberNode(current), joinFlag)
                                cursor = current.getEnd()
                                if (!greedy) break@block
                                savedFlag = false
                                afterOperand = true
                            } else {
                                val swap = savedFlag
                                savedFlag = joinFlag
                                joinFlag = swap
                            }
                            // Tokens that are not identifiers: symbols, braces, placeholders and
                            // references. Identifiers go to the function branch at the end.
                            if (current.getKind() != TokenKind.IDENTIFIER) {
                                if (current.getKind() == TokenKind.SYMBOL) {
                                    // An operator with no operand before it gets a Placeholder2 as
                                    // its left operand, so a leading sign becomes placeholder plus
                                    // operator. formatSequence prints this shape back as a bare
                                    // sign.
                                    if (!afterOperand) {
                                        if (!validateToken(current)) {
                                            errorIndex = cursor
                                            return null
                                        }
                                        compound.insertOperand(compound.getChildCount(), Placeholder2())
                                    }
                                    // These two symbol texts end the expression without being
                                    // consumed, so the caller can read them as its closer.
                                    if (current.getText() == "" || current.getText() == "") {
                                        break@block
                                    }
                                    var caption = current.getText()!!
                                    // Unknown symbols fail with errorIndex at the token.
                                    var operator = OperatorDispatch.resolveFunction(caption, false, false)
                                    if (operator == null) {
                                        errorIndex = cursor
                                        return null
                                    }
                                    // Operators whose category is not OPERATOR are applied
                                    // directly to the previous operand through parseOperator.
                                    // Function-like ones are refused here.
                                    if (!isPrefixOperator(operator)) {
                                        if (isNotFunctionLike(operator)) {
                                            var prefix = compound.getChild(compound.getChildCount() - 1)
                                            var node: OpNode?
                                            var nested: Boolean
                                            // When the previous operand is a binary operator node,
                                            // joinFlag is set, and the new operator's precedence
                                            // is above DIVIDE's, the operator takes only that
                                            // node's right child. Its result then becomes the
                                            // node's new right child.
                                            if (Arithmetic2.isBinaryOperatorNode(prefix) && joinFlag &&
                                                operator.getPrecedence() > Operator.DIVIDE.getPrecedence()
                                            ) {
                                                node = prefix as OpNode
                                                prefix = node.getChild(1)
                                                node.removeChild(1)
                                                nested = true
                                            } else {
                                                compound.removeOperand(compound.getChildCount() - 1)
                                                node = null
                                                nested = false
                                            }
                                            // Moves past one character of the operator before
                                            // parseOperator reads what follows.
                                            cursor += 1
                                            var value = parseOperator(s, cursor, prefix, operator) ?: return null
                                            if (nested) {
                                                node!!.setChild(1, value.item)
                                            } else {
                                                replaceOperatorNode(compound, value.item, savedFlag)
                                            }
                                            cursor = value.index
                                            break@inner
                                        }
                                        errorIndex = cursor
                                        return null
                                    }
                                    // A DIVIDE with no space before it sets the join flag for what
                                    // follows. Any other operator carries the previous flag
                                    // forward.
                                    var next = if (operator == Operator.DIVIDE && !current.isSpaced()) true else savedFlag
                                    compound.addOperator(operator)
                                    joinFlag = savedFlag
                                    savedFlag = next
                                    afterOperand = false
                                }
                                // An opening brace starts a grid through parseAlternatives. Any
                                // other brace text fails, and the matching closer ends the
                                // expression unread.
                                if (current.getKind() == TokenKind.BRACE) {
                                    if (current.getText() == "") {
                                        if (afterOperand) {
                                            compound.addOperator(Operator.IMPLICIT_MULTIPLY)
                                        }
                                        var value = parseAlternatives(s, current.getEnd()) ?: return null
                                        replaceOperatorNode(compound, value.item, savedFlag)
                                        cursor = value.index
                                        joinFlag = false
                                        afterOperand = true
                                        continue@inner
                                    }
                                    if (current.getText() != "") {
                                        return null
                                    }
                                } else {
                                    // A placeholder token becomes an empty operand.
                                    if (current.getKind() == TokenKind.PLACEHOLDER) {
                                        if (afterOperand) {
                                            compound.addOperator(Operator.IMPLICIT_MULTIPLY)
                                        }
                                        replaceOperatorNode(compound, parseEmpty(current), savedFlag)
                                        cursor = current.getEnd()
                                        if (!greedy) break@block
                                        joinFlag = savedFlag
                                        afterOperand = true
                                        savedFlag = false
                                    }
                                    // Tokens that are not references are consumed here with the
                                    // flags swapped. This is also where infix operators are
                                    // stepped over.
                                    if (current.getKind() != TokenKind.REFERENCE) {
                                        val swap = savedFlag
                                        savedFlag = joinFlag
                                        joinFlag = swap
                                        cursor = current.getEnd()
                                        continue@inner
                                    }
                                    // A '#' reference is an operand. In non-greedy mode the
                                    // expression then ends.
                                    if (afterOperand) {
                                        compound.addOperator(Operator.IMPLICIT_MULTIPLY)
                                    }
                                    replaceOperatorNode(compound, buildPrefixed(current), savedFlag)
                                    cursor = current.getEnd()
                                    if (greedy) {
                                        joinFlag = false
                                        afterOperand = true
                                        cursor = current.getEnd()
                                        continue@inner
                                    }
                                }
                            } else {
                                // An identifier must name a function-like operator. Its arguments
                                // are parsed from the end of the name.
                                var caption = current.getText()!!
                                var operator = OperatorDispatch.resolveFunction(caption, false, true)
                                if (operator == null || !isFunctionLike(operator)) {
                                    errorIndex = cursor
                                    return null
                                }
                                if (afterOperand) {
                                    compound.addOperator(Operator.IMPLICIT_MULTIPLY)
                                }
                                var value = parseUnaryOp(s, current.getEnd(), operator, current.getText()) ?: return null
                                replaceOperatorNode(compound, value.item, savedFlag)
                                cursor = value.index
                                if (greedy) {
                                    joinFlag = savedFlag
                                    afterOperand = true
                                    continue@outer
                                }
                            }
                        }
                    } while (false)
                    // A trailing operator gets a Placeholder2 as its missing right operand. Any
                    // other mismatch between operand and operator counts is an error.
                    if (compound.getChildCount() == compound.getOperatorCount()) {
                        compound.addOperand(Placeholder2())
                    } else if (compound.getChildCount() != compound.getOperatorCount() + 1) {
                        errorIndex = cursor
                        return null
                    }
                    // A single operand is returned on its own instead of inside the Compound.
                    var result = if (compound.getChildCount() == 1) compound.getChild(0) else compound
                    return ListEntry(this, result, cursor, token != null && token.getKind() == TokenKind.SEPARATOR)
                }
            }
        }
    }

    /**
     * Parses a whole text and returns null on failure, with errorIndex left at the failing
     * position. Newlines become spaces first. Expressions ended by separators are collected into a
     * CompoundExpression.
     */
    fun parseString(s: String): Node? {
        var text = stripNewlines(s)
        try {
            // When looksLikeDecimal accepts the text, every ',' is replaced by '.' before parsing.
            if (looksLikeDecimal(text)) {
                var builder = StringBuilder(text)
                LocaleText.replaceChars(builder, ',', '.')
                text = builder.toString()
            }
            var index = 0
            var list: CompoundExpression? = null
            var result: ListEntry? = null
            // Each pass parses one greedy expression. A partial result means a separator followed,
            // so the item is collected and parsing continues from its end index.
            while (true) {
                result = parseExpression(text, index, true)
                if (result == null) {
                    // A failure exactly where the pass began, after earlier items were collected,
                    // ends the loop and keeps those items. Any other failure returns null.
                    if (errorIndex == index && list != null) break
                    return null
                }
                if (!result.partial) break
                if (list == null) list = CompoundExpression()
                list.addChild(result.item)
                index = result.index
            }
            // Only spaces may follow the last expression. Anything else fails, with errorIndex at
            // its start.
            if (result != null && !isBlankFrom(text, result.index)) {
                errorIndex = result.index
                return null
            }
            errorIndex = -1
            if (list != null) {
                if (result != null) list.addChild(result.item)
                return list
            }
            return result!!.item
        } catch (e: Exception) {
            // Any exception is rethrown with a fixed message followed by at most the first 100
            // characters of the text, keeping the original exception as the cause.
            throw RuntimeException("" + text.substring(0, Math.min(text.length, 100)), e)
        }
    }

    /**
     * Parses a bracketed part starting at i into a GroupNode flagged locked2 and forced, and
     * consumes the token that ends it.
     */
    fun parseBracketed(s: String, i: Int): ListEntry? {
        var group = GroupNode()
        group.locked2 = true
        group.forced = true
        // Parsing starts one character past the first occurrence of the opening text found from i.
        var index = s.indexOf("", i) + 1
        var out = parseExpression(s, index, true) ?: return null
        group.replaceChild(out.item)
        var entry = ListEntry(this, group, out.index, false)
        // Any SYMBOL token, or a token with the fixed closing text, is consumed as the closer. Any
        // other token fails with null. At the end of the text the index stays where the inner
        // expression ended.
        var token = parseGroup(s, out.index, true)
        if (token != null) {
            if (token.getKind() != TokenKind.SYMBOL && token.getText() != "") return null
            TrigLookup.decode(!(token.getKind() != TokenKind.SYMBOL && token.getText() != ""))
            entry.index = token.getEnd()
        }
        // A Constant or OpNode inside the brackets is returned on its own without the group. Any
        // other inner node stays wrapped in the group.
        if (out.item !is Constant && out.item !is OpNode) {
            return entry
        }
        entry.item = out.item
        return entry
    }

    /**
     * Decides whether commas should become decimal points. The answer depends on which fixed texts
     * the input contains. In the mixed case it is true only when the text has no letters at all.
     */
    fun looksLikeDecimal(s: String): Boolean {
        if (!s.contains("")) return false
        if (s.contains("") || s.contains("")) return false
        if (!s.contains("") && !s.contains("")) return true
        for (ch in s) {
            if (Character.isLetter(ch)) return false
        }
        return true
    }

    /**
     * One fixed text gives a copy of piNode, and any other text gives a copy of eNode.
     */
    fun buildSymbolNode(token: TokenResult): Constant {
        TrigLookup.decode(token.getKind() == TokenKind.CONSTANT)
        if (token.getText() == "") return Arithmetic2.piNode.copy(true) as Constant
        return Arithmetic2.eNode.copy(true) as Constant
    }

    /**
     * Builds a number Constant from a NUMBER token. Spaces that parseNumber allowed between digits
     * are removed. A base prefix is read, and the text is split into mantissa digits and the
     * fraction part stored in the buffer.
     */
    fun buildNumberNode(token: TokenResult): Constant {
        TrigLookup.decode(token.getKind() == TokenKind.NUMBER)
        var text = LocaleText.removeChar(token.getText()!!, ' ')
        var digits = StringBuilder()
        var fraction = StringBuilder()
        var buffer = TextBuilder(digits, fraction, Direction.DECIMAL)
        var start = 0
        // A leading '0' followed by 'b', 'o' or 'x' sets the base, and the mantissa starts after
        // those two characters. The text must be longer than 2, so "0x" alone stays decimal. For
        // example, "0x1F" becomes HEXADECIMAL with mantissa "1F".
        if (text.length > 2 && text[0] == '0') {
            when (text[1]) {
                'b' -> {
                    buffer.numberType = Direction.BINARY
                    start = 2
                }
                'o' -> {
                    buffer.numberType = Direction.OCTAL
                    start = 2
                }
                'x' -> {
                    buffer.numberType = Direction.HEXADECIMAL
                    start = 2
                }
            }
        }
        var split: Int
        var skip = 1
        // Only decimal numbers are split. The marker text found decides how many characters (4, 1
        // or 0) are skipped before the fraction part begins. Based numbers are never split.
        if (buffer.numberType == Direction.DECIMAL) {
            split = text.indexOf("")
            if (split != -1) {
                skip = 4
            } else {
                split = text.indexOf("")
                if (split == -1) {
                    split = text.indexOf("")
                    skip = if (split != -1) 1 else 0
                }
            }
        } else {
            split = -1
            skip = 0
        }
        var mantissa = if (split != -1) text.substring(start, split) else text.substring(start)
        // When this marker is present, brackets are removed from the mantissa digits.
        // decimalPosition is set to the marker's index in the full token text, but only while the
        // buffer has no content.
        var marker = text.indexOf("")
        if (marker != -1) {
            digits.append(LocaleText.removeChar(LocaleText.removeChar(mantissa, '('), ')'))
            if (!buffer.hasContent()) {
                buffer.decimalPosition = marker
            }
        } else {
            digits.append(mantissa)
        }
        if (split != -1) {
            fraction.append(text.substring(split + skip))
        }
        return Constant(NodeMode.NUMBER, buffer)
    }

    /**
     * The first row fixes the column count. A later row with a different size returns false,
     * leaving the grid unchanged. Otherwise the grid grows by one row and the row's cells are set
     * in order.
     */
    fun fillMatrixRow(matrix: CellGrid, list: List<Node>): Boolean {
        var row = matrix.getRowCount()
        var count = list.size
        if (row != 0 && count != matrix.getColumnCount(false)) return false
        matrix.resize(row + 1, count)
        for (offset in 0 until count) {
            matrix.setCell(row, offset, list[offset])
        }
        return true
    }

    /** The node's text on one line. */
    fun stripNewlines(node: Node): String = stripNewlines(formatAny(node))

    /**
     * Each '\n' and '\r' becomes one space, so "a\r\nb" becomes "a  b". The length stays the same,
     * so parser positions match the original text.
     */
    fun stripNewlines(s: String): String {
        return s
            .replace('\n', ' ')
            .replace('\r', ' ')
    }

    /**
     * Only ' ' counts as blank here, not the wider set of characters with code 32 or below used by
     * the trimming loops. An index at or past the end gives true.
     */
    fun isBlankFrom(s: String, i: Int): Boolean {
        var total = s.length
        for (cursor in i until total) {
            if (s[cursor] != ' ') return false
        }
        return true
    }

    /**
     * Only the first symbol name is checked for a trailing '(', unlike isMatchingMode, which
     * checks every name. FUNCTION, and operators whose maximum arity is 0, also count.
     */
    fun isFunctionLike(operator: Operator): Boolean {
        if (operator.getSymbol() != null) {
            var caption = firstOperatorName(operator)
            if (caption[caption.length - 1] == '(') return true
        }
        if (operator == Operator.FUNCTION) return true
        return operator.getArity2() == 0
    }

    /**
     * A new Placeholder2 is made on every call, so no two operands share one.
     */
    fun parseEmpty(token: TokenResult): Placeholder2 {
        TrigLookup.decode(token.getKind() == TokenKind.PLACEHOLDER)
        return Placeholder2()
    }

    /**
     * An empty grid becomes 1×1 holding a Placeholder2, so a grid that is closed straight away
     * still has one cell.
     */
    fun ensureNonEmpty(matrix: CellGrid) {
        if (matrix.getRowCount() == 0) {
            matrix.resize(1, 1)
            matrix.setCell(0, 0, Placeholder2())
        }
        matrix.isLeftAbsorbable()
    }

    fun isNotFunctionLike(operator: Operator): Boolean {
        return !isFunctionLike(operator)
    }

    fun validateToken(token: TokenResult): Boolean {
        if (token.getText() == "") return true
        return true
    }

    /**
     * The leading '#' that parseToken required is dropped, and the rest of the text becomes the
     * REFERENCE term.
     */
    fun buildPrefixed(token: TokenResult): DecimalTerm {
        TrigLookup.decode(token.getKind() == TokenKind.REFERENCE)
        return DecimalTerm(RuleKind.REFERENCE, token.getText()!!.substring(1))
    }

    /**
     * parseExpression treats the OPERATOR category as infix, to be stored in the Compound. Every
     * other category goes through parseOperator.
     */
    fun isPrefixOperator(operator: Operator): Boolean {
        return operator.getCategory() == KeyCategory.OPERATOR
    }
}
