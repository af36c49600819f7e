/*
 * Maps a token of expression text to an Operator. findFunction scans the Operator entries by label
 * or by alias, then falls back to the current editor session's history and the builtin functions,
 * returning FUNCTION_CALL for either. resolveFunction wraps it, turning prefix operators into
 * unary ones and accepting unknown names as calls when asked. Both read the running BaseEditor, so
 * a current editor with a cursor must exist or the non-null assertions throw.
 */
package android.core

object FunctionNameResolver {

    /**
     * Drops one trailing '(' from text before comparing, so an alias "sin(" matches the name
     * "sin".
     */
    fun matchesName(target: String, text: String): Boolean {
        var t = text
        val len = t.length
        if (len > 0 && t[len - 1] == '(') {
            t = t.substring(0, len - 1)
        }
        return t == target
    }

    fun isKnownFunction(name: String): Boolean {
        val entry = BaseEditor.getInstance().currentEditor!!
        val editor = entry.cursor!!
        return editor.history.lookup(name) != null
    }

    /**
     * Hex accepts digits plus only uppercase A to F (codes 65 to 70), octal excludes 8 and 9, and
     * any other base character means plain decimal digits.
     */
    fun isDigitForBase(c: Char, baseChar: Char): Boolean {
        return when (baseChar) {
            'x' -> c.isDigit() || c.code in 65..70
            'o' -> c.isDigit() && c != '8' && c != '9'
            'b' -> c == '0' || c == '1'
            else -> c.isDigit()
        }
    }

    fun resolveFunction(name: String, byLabel: Boolean, allowUnknown: Boolean): Operator? {
        var op = findFunction(name, byLabel)
        if (!byLabel) {
            when (op) {
                Operator.PREFIX_MINUS -> op = Operator.UNARY_MINUS
                Operator.PREFIX_PLUS -> op = Operator.UNARY_PLUS
                Operator.PREFIX_NOT -> op = Operator.UNARY_NOT
                // An INVALID match ends the search with null instead of reaching the function-call
                // check below.
                Operator.INVALID -> return null
                else -> {}
            }
        }
        if (op == null && (isKnownFunction(name) || allowUnknown)) {
            // Only a name for which findIdentifierEnd returns -1 becomes FUNCTION_CALL; otherwise
            // op stays null.
            if (ExpressionHelper.getInstance().findIdentifierEnd(name, false, !byLabel) == -1) {
                return Operator.FUNCTION_CALL
            }
        }
        return op
    }

    fun findFunction(text: String, byLabel: Boolean): Operator? {
        var t = text
        // Label matching uses this lowercased copy, while alias matching below compares the
        // original text, so aliases are matched case-sensitively.
        if (t != "" && t != Version.decodeString("")) {
            t = t.lowercase()
        }
        // Entries are tried in declaration order and the first match wins.
        for (op in Operator.entries) {
            if (byLabel) {
                val lab = op.label
                if (lab is String) {
                    if (t == lab) return op
                } else if (lab is Array<*>) {
                    if (lab.contains(t)) return op
                }
            } else {
                val aka = op.aliases
                if (aka != null) {
                    if (aka is String) {
                        if (matchesName(text, aka)) {
                            return op
                        }
                    } else {
                        for (alias in op.aliases as Array<*>) {
                            if (matchesName(text, alias as String)) {
                                return op
                            }
                        }
                    }
                }
            }
        }
        val entry = BaseEditor.getInstance().currentEditor!!
        val editor = entry.cursor!!
        if (editor.history.lookup(text) != null) {
            return Operator.FUNCTION_CALL
        }
        if (BuiltinFunctions.getInstance().isBuiltin(text)) {
            return Operator.FUNCTION_CALL
        }
        return null
    }
}

/** The editor the resolver reads the user's functions from: the running editor itself. */
private val BaseEditor?.currentEditor: BaseEditor? get() = this

private val BaseEditor.cursor: Session? get() = getCursor()
