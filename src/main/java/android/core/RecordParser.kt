/*
 * Reads line-based key:value records from a stream into FunctionCall entries of a
 * BuiltinFunctions, and can write such a list back as text. Characters arrive through a small
 * sliding buffer (fillBuffer, readChar). readNextChar counts lines and skips carriage returns and
 * byte-order marks. parse drives the loop: readKey reads up to a colon or line end, parseLine
 * validates the name and reads the arguments, and when a colon follows, readValue and parseValue
 * turn the rest of the line into an expression. Errors are thrown as ParseException with the
 * current line number.
 */
package android.core

import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader

class RecordParser {
    companion object

    private var reader: java.io.InputStreamReader? = null
    private var buffer: String? = null
    /**
     * Index of the next unread character in buffer.
     */
    private var position: Int = 0
    private var lineNumber: Int = 0
    private var current: Char = 0.toChar()
    private var endOfInput: Boolean = false
    /**
     * Set when a newline is returned, so lineNumber only advances on the next read and errors on a
     * line report that line's number.
     */
    private var newlinePending: Boolean = false
    /**
     * Set by parse and passed to FunctionCall.validate in parseLine.
     */
    private var target: BuiltinFunctions? = null
    private var lineSeparator: String? = null


    init {
        initLineSeparator()
    }

    /**
     * Keeps a window of at most 100 characters. For example, if the buffer holds 100 characters
     * and position is 75, the first 45 are dropped, position becomes 30 and up to 45 more are
     * read. Returns true when nothing was read (end of stream or an I/O error) and false
     * otherwise.
     */
    fun fillBuffer(): Boolean {
        val len: Int = 100
        val toRead: Int
        if (buffer == null) {
            buffer = ""
            position = 0
            toRead = len
        } else {
            // Keep ~30 chars of context before current position
            val discard: Int = if (position > 30) position - 30 else 0
            if (discard > 0) {
                buffer = buffer!!.substring(discard)
                position -= discard
                toRead = len - buffer!!.length
                // The window is already full, so nothing is read and the caller keeps using the
                // current buffer.
                if (toRead <= 0) return false
            } else {
                toRead = len - buffer!!.length
            }
        }

        var charsRead: Int
        try {
            val chars = CharArray(toRead)
            charsRead = reader!!.read(chars, 0, toRead)
            // read() returns -1 at end of stream; mapping it to 0 keeps concatToString valid and
            // makes the method report the end.
            if (charsRead == -1) charsRead = 0
            buffer = buffer + chars.concatToString(0, charsRead)
        } catch (_: IOException) {
            // Treat I/O errors as end-of-input
            buffer = ""
            position = 0
            return true
        }
        return charsRead == 0
    }

    /**
     * Writes one line per call: its display string, then its expression text with the first
     * bracketed span removed, then lineSeparator.
     */
    fun serialize(functions: BuiltinFunctions): String {
        val result = StringBuilder()
        for (call: FunctionCall in functions.functions) {
            result.append(call.toDisplayString())
            val node: GameNode? = call.expression
            if (node != null) {
                result.append("")
                result.append(stripBrackets(node))
            }
            result.append(lineSeparator)
        }
        return result.toString()
    }

    fun readChar(): Char {
        // A refill starts when there is no buffer yet, when position reaches 70, or when every
        // buffered character has been consumed.
        if (buffer == null || position >= 70 || position == buffer!!.length) {
            if (fillBuffer()) {
                if (position == buffer!!.length) {
                    endOfInput = true
                    return 0.toChar()
                }
            }
        }
        if (position == buffer!!.length) {
            endOfInput = true
            return 0.toChar()
        }
        val result = buffer!![position]
        // A NUL character ends input just like the end of the stream.
        if (result.toInt() == 0) {
            endOfInput = true
            return 0.toChar()
        }
        position++
        return result
    }

    fun initLineSeparator() {
        lineSeparator = "\n"
    }

    fun readNextChar(): Char {
        if (newlinePending) {
            newlinePending = false
            lineNumber++
        }
        current = readChar()
        if (current == '\r' || current.code == 65279) {
            current = readChar() // swallow \r and BOM
        }
        // After end of input, 0 is returned so that readKey and readValue stop.
        if (endOfInput) return 0.toChar()
        if (current == '\n') {
            newlinePending = true
        }
        return current
    }

    /**
     * Removes the span from the first '[' through the first ']'; for example, "a[1]b" becomes
     * "ab".
     */
    fun stripBrackets(node: GameNode): String {
        val text = node.toString()
        val open = text.indexOf('[')
        if (open != -1) {
            val close = text.indexOf(']')
            val aChar = text.substring(0, open)
            val cChar = text.substring(close + 1)
            return aChar + cChar
        }
        return text
    }

    fun setLineSeparator(separator: String) {
        lineSeparator = separator
    }

    /**
     * Deletes every complete [...] span, brackets included, and stops at the first '[' that has no
     * ']' after it; for example, "x[1]y[2]" becomes "xy".
     */
    fun removeBrackets(s: String): String {
        val buffer = StringBuilder(s)
        while (true) {
            val i = buffer.indexOf('[')
            if (i == -1) break
            val j = buffer.indexOf("]", i)
            if (j == -1) break
            buffer.delete(i, j + 1)
        }
        return buffer.toString()
    }

    fun parse(input: InputStream?, m: BuiltinFunctions) {
        try {
            reader = java.io.InputStreamReader(input, CacheKey.unscramble(""))
        } catch (_: IOException) {
            throw ParseException.create(ErrorCode.UNSUPPORTED_ENCODING, 0)
        }
        endOfInput = false
        current = 0.toChar()
        lineNumber = 1
        position = 0
        target = m
        while (!endOfInput) {
            val key: String = readKey()
            // Blank lines produce empty keys and are skipped without creating a call.
            if (key.isEmpty()) {
                continue
            }
            val call: FunctionCall = FunctionCall()
            parseLine(key, call)
            // A colon means a value follows; a line end leaves the call without a formula.
            if (isKeySeparator()) {
                call.formula = parseValue(readValue(key))
            }
            m.functions.add(call)
        }
        return
    }

    /**
     * Validates the name first. When arguments follow, it reads them as comma-separated, trimmed
     * strings, and the last one must end at the key's final character. The argument count is then
     * set and the arguments are validated together.
     */
    fun parseLine(arg: String, call: FunctionCall) {
        val len = arg.length
        var name: String = arg
        val pos = arg.indexOf("")
        if (pos != -1) {
            name = arg.substring(0, pos)
        }
        val result = FunctionCall.validate(name, false, true, target, -1)
        if (result != null){
            throw ParseException.create(result, lineNumber)
        }
        call.name = name
        if (pos != -1) {
            if (name == "" || name == "") {
                throw ParseException.createError(ErrorCode.INVALID_NAME, lineNumber, name)
            }
            var index = 0
            var begin = pos + 1
            do {
                var end = arg.indexOf(',', begin)
                if (end == -1) {
                    end = arg.indexOf("")
                    if (end == -1 || end < len - 1) {
                        throw ParseException.createError(ErrorCode.MISSING_ARGUMENT_END, lineNumber, name)
                    }
                }
                val span = arg.substring(begin, end).trim { it <= ' ' }
                call.setArgument(index, span)
                if (end == len - 1) {
                    call.argCount = index + 1
                    val result2 = FunctionCall.validate(call.arguments)
                    if (result2 != null) {
                        val ex1 = ParseException.create(result2, lineNumber)
                        // The function name is filled in only when validation did not already
                        // supply a source name.
                        if (ex1.sourceName == null) {
                            ex1.setSourceName(name)
                        }
                        throw ex1
                    }
                    return
                }
                begin = end + 1
                // Indices 0 to 19 are accepted, so a key with more than 20 arguments raises
                // TOO_MANY_ARGUMENTS.
                if (++index < 20) continue
                throw ParseException.createError(ErrorCode.TOO_MANY_ARGUMENTS, lineNumber, name)
            } while (true)
        }
    }

    /**
     * Bracketed spans are removed before parsing. A ParseException gets the current line, and any
     * other exception is wrapped as EXPRESSION_ERROR with the exception's class name and message.
     */
    fun parseValue(s: String): GameNode {
        try {
            val length = removeBrackets(s)
            val ep = ExpressionParser()
            ep.setNestedAllowed(true)
            return ep.parseSafe(length)
        } catch (ex: ParseException) {
            ex.setLine(lineNumber)
            throw ex
        } catch (ex: Exception) {
            val name = ex::class.qualifiedName
            val message = ex.message
            throw ParseException.createMessage(ErrorCode.EXPRESSION_ERROR, lineNumber, name + "" + message)
        }
    }

    /**
     * Returns the trimmed text before a colon, a line end or the end of input, and an empty key
     * before a colon is an error. A ')' must be followed by a line end, the end of input or a
     * colon; that character is consumed and left in current for isKeySeparator.
     */
    fun readKey(): String {
        val buffer = StringBuilder()
        while (true) {
            val ch = readNextChar()
            when {
                ch == '\n' || ch.code == 0 -> break
                ch == ':' -> {
                    val key = buffer.toString().trim { it <= ' ' }
                    if (key.isEmpty()) {
                        throw ParseException.createError(ErrorCode.EMPTY_KEY, lineNumber, null)
                    }
                    return key
                }
                ch == ')' -> {
                    buffer.append(ch)
                    readNextChar()
                    val afterClose = current
                    if (afterClose == '\n' || afterClose.code == 0 || afterClose == ':') {
                        return buffer.toString().trim { it <= ' ' }
                    } else {
                        throw ParseException.create(ErrorCode.UNEXPECTED_CHARACTER, lineNumber)
                    }
                }
                else -> buffer.append(ch)
            }
        }
        return buffer.toString().trim { it <= ' ' }
    }

    /**
     * Reads the rest of the line and trims it; more than 40000 characters raises VALUE_TOO_LONG,
     * which names the key.
     */
    fun readValue(key: String?): String {
        var p: Int = 0
        val buffer = StringBuilder()
        while (true) {
            val ch: Char = readNextChar()
            if (ch == '\n' || ch.code == 0) {
                break
            }
            if (++p > 40000) {
                throw ParseException.createError(ErrorCode.VALUE_TOO_LONG, lineNumber, key)
            }
            buffer.append(ch)
        }
        return buffer.toString().trim { it <= ' ' }
    }

    /**
     * Decides from the last character read; any other value of current, including the 0 left at
     * end of input, raises UNEXPECTED_CHARACTER.
     */
    fun isKeySeparator(): Boolean {
        when (current) {
            ':' -> return true
            '\n' -> return false
            else -> throw ParseException.create(ErrorCode.UNEXPECTED_CHARACTER, lineNumber)
        }
    }
}
