/*
 * Maps keyboard input to calculator operators. Each registration pairs a key, which is a character
 * or key code with modifier flags, with a candidate entry. register appends the entry to that
 * key's list in byKey and records the pair under its KeySource in bySource. findKey probes byKey,
 * and pickFirst returns the first candidate, in registration order, that passes matches, which
 * filters by number base, calculator mode and, for some entries, whether the current keypad has a
 * slot for the operator. The init block fills the table once, on first use, so the order of its
 * calls decides which binding wins on a shared key.
 */
package android.core

import android.view.KeyEvent

object KeyMapRegistry {

    /**
     * Insertion-ordered map from key to its candidates; findKey probes it with a separate object,
     * so lookups depend on Expression2's equality rather than on identity with the stored key.
     */
    @JvmField
    val byKey = LinkedHashMap<Expression2, MutableList<CacheKey>>()
    /**
     * Groups every registration by its KeySource, null included; each pair repeats the key and the
     * same entry object held in byKey.
     */
    @JvmField
    val bySource = HashMap<KeySource?, MutableList<Pair2<Expression2, CacheKey>>>()

    /**
     * The four overloads differ only in taking a key code or a character and in whether a
     * calculator mode is given; those without one pass null for it.
     */
    fun addKey(c: Int, modifiers: Int, kc: Operator,
                       src: KeySource?, direction: Direction?, useBase: Boolean) {
        val key = Expression2(c, modifiers)
        val value = CacheKey(kc, direction, null, useBase)
        register(key, value, src)
    }
    fun addKey(c: Char, modifiers: Int, kc: Operator,
                       src: KeySource?, direction: Direction?, useBase: Boolean) {
        val key = Expression2(c, modifiers)
        val value = CacheKey(kc, direction, null, useBase)
        register(key, value, src)
    }
    fun addKey(c: Int, modifiers: Int, kc: Operator,
                       src: KeySource?, direction: Direction?, code: CalcMode2?, useBase: Boolean) {
        val key = Expression2(c, modifiers)
        val value = CacheKey(kc, direction, code, useBase)
        register(key, value, src)
    }
    fun addKey(c: Char, modifiers: Int, kc: Operator,
                       src: KeySource?, direction: Direction?, code: CalcMode2?, useBase: Boolean) {
        val key = Expression2(c, modifiers)
        val value = CacheKey(kc, direction, code, useBase)
        register(key, value, src)
    }

    // Looks up the character binding first, then falls back to the raw key code.
    fun findKey(code: Int, ch: Char, modifiers: Int, nBase: Direction, mode: CalcMode2): Operator {
        // One probe object is reused for both lookups by overwriting its fields; the map only
        // reads it and never stores it.
        val key = Expression2()
        // A zero character skips the character pass, so only the key-code lookup runs.
        if (ch != 0.toChar()) {
            key.code = 0
            // Lower-casing lets a typed 'A' reach the 'a' binding, so it yields HEX_A in
            // hexadecimal base.
            key.ch = java.lang.Character.toLowerCase(ch)
            // The character probe keeps one bit fewer of the modifiers than the key-code probe
            // below, dropping the lowest bit.
            key.flags = modifiers and 0x1002
            val bucket = byKey[key]
            val op = if (bucket != null) pickFirst(bucket, nBase, mode) else Operator.NONE
            // NONE from the character pass, whether the character is unbound or every candidate
            // was filtered out, falls through to the key code. Example: a 'c' key in decimal base
            // rejects HEX_C, then KEYCODE_C with no modifiers yields CLEAR.
            if (op != Operator.NONE) {
                return op
            }
        }
        key.code = code
        key.ch = 0.toChar()
        key.flags = modifiers and 0x1003
        val bucket = byKey[key]
        return if (bucket != null) pickFirst(bucket, nBase, mode) else Operator.NONE
    }

    fun pickFirst(candidates: List<CacheKey>, nBase: Direction?, mode: CalcMode2?): Operator {
        // Candidates are tried in the order register appended them, so an earlier registration on
        // the same key wins whenever both pass. Example: Enter in RPN mode skips the EQUALS
        // entries registered for NORMAL and EQUATION and returns the ENTER registered for RPN.
        for (candidate in candidates) {
            if (matches(candidate, nBase, mode)) {
                return candidate.kind
            }
        }
        // Also returned for an empty list or when every candidate is filtered out.
        return Operator.NONE
    }

    fun register(key: Expression2, value: CacheKey, src: KeySource?) {
        // Registering a key that already exists appends another candidate instead of replacing
        // one, and the first registration stays first in the list.
        byKey.getOrPut(key) { ArrayList() }.add(value)
        val bySrcList = bySource.getOrPut(src) { ArrayList() }
        bySrcList.add(Pair2(key, value))
    }

    fun getBySource(src: KeySource?): List<Pair2<Expression2, CacheKey>> {
       // Throws NullPointerException for a source that no addKey call registered; null is a valid
       // key and holds the entries registered without a source.
       return (bySource[src]!!)
    }

    fun getTable(kc: Operator): KeyCode? {
        // With no calculator state there is no keypad, so every entry that needs a slot fails
        // matches.
        val pad = ScreenUtils.instance.getCalculatorState()?.keypad ?: return null
        return pad.getSlotEntry(kc)
    }

    fun matches(entry: CacheKey, nBase: Direction?, mode: CalcMode2?): Boolean {
        // A null requested base or an entry with no base skips this filter; otherwise the two must
        // be the same instance.
        if (nBase != null &&
            entry.key != null &&
            entry.key !== nBase
        ) {
            return false
        }
        // The same rule applies to the mode: the entry is rejected only when both are set and
        // differ.
        if (mode != null && entry.scope != null &&
            entry.scope !== mode) {
            return false
        }
        // Entries with the enabled flag clear pass without a keypad check; the rest match only
        // when getTable finds a slot for their operator in the current keypad.
        return !entry.enabled || getTable(entry.kind) != null
    }

    /**
     * Runs once on first use of the object, after byKey and bySource are initialised because they
     * are declared above it; moving this block before them would call register on maps that do not
     * exist yet.
     */
    init {
        addKey(KeyEvent.KEYCODE_DPAD_LEFT, 0, Operator.CURSOR_LEFT, null, null, false)
        addKey(KeyEvent.KEYCODE_DPAD_RIGHT, 0, Operator.CURSOR_RIGHT, null, null, false)
        addKey(KeyEvent.KEYCODE_DPAD_UP, 0, Operator.CURSOR_UP, null, null, false)
        addKey(KeyEvent.KEYCODE_DPAD_DOWN, 0, Operator.CURSOR_DOWN, null, null, false)
        addKey(KeyEvent.KEYCODE_DPAD_RIGHT, 0, Operator.CURSOR_RIGHT, null, null, false)
        addKey(KeyEvent.KEYCODE_MOVE_HOME, 0, Operator.CURSOR_HOME, null, null, false)
        addKey(KeyEvent.KEYCODE_MOVE_END, 0, Operator.CURSOR_END, null, null, false)
        addKey(KeyEvent.KEYCODE_DEL, 0, Operator.DELETE_BACKWARD, null, null, false)
        addKey(KeyEvent.KEYCODE_FORWARD_DEL, 0, Operator.DELETE_FORWARD, null, null, false)
        // Digits, separators and hex letters are character bindings, so findKey reaches them in
        // the character pass whatever key code produced the character.
        addKey('0', 0, Operator.DIGIT_0, null, null, true)
        addKey('1', 0, Operator.DIGIT_1, null, null, true)
        addKey('2', 0, Operator.DIGIT_2, null, null, true)
        addKey('3', 0, Operator.DIGIT_3, null, null, true)
        addKey('4', 0, Operator.DIGIT_4, null, null, true)
        addKey('5', 0, Operator.DIGIT_5, null, null, true)
        addKey('6', 0, Operator.DIGIT_6, null, null, true)
        addKey('7', 0, Operator.DIGIT_7, null, null, true)
        addKey('8', 0, Operator.DIGIT_8, null, null, true)
        addKey('9', 0, Operator.DIGIT_9, null, null, true)
        addKey(',', 0, Operator.DECIMAL_SEPARATOR, null, null, true)
        addKey('.', 0, Operator.DECIMAL_SEPARATOR, null, null, true)
        // The hex letters carry HEXADECIMAL as their base, so matches rejects them in any other
        // base; 'e' then reaches CHAR_E registered below, while 'c', 'd' and 'f' fall through to
        // their key-code bindings.
        addKey('a', 0, Operator.HEX_A, null, Direction.HEXADECIMAL, true)
        addKey('b', 0, Operator.HEX_B, null, Direction.HEXADECIMAL, true)
        addKey('c', 0, Operator.HEX_C, null, Direction.HEXADECIMAL, true)
        addKey('d', 0, Operator.HEX_D, null, Direction.HEXADECIMAL, true)
        addKey('e', 0, Operator.HEX_E, null, Direction.HEXADECIMAL, true)
        addKey('f', 0, Operator.HEX_F, null, Direction.HEXADECIMAL, true)
        addKey(KeyEvent.KEYCODE_NUMPAD_0, 0, Operator.DIGIT_0, null, null, true)
        addKey(KeyEvent.KEYCODE_NUMPAD_1, 0, Operator.DIGIT_1, null, null, true)
        addKey(KeyEvent.KEYCODE_NUMPAD_2, 0, Operator.DIGIT_2, null, null, true)
        addKey(KeyEvent.KEYCODE_NUMPAD_3, 0, Operator.DIGIT_3, null, null, true)
        addKey(KeyEvent.KEYCODE_NUMPAD_4, 0, Operator.DIGIT_4, null, null, true)
        addKey(KeyEvent.KEYCODE_NUMPAD_5, 0, Operator.DIGIT_5, null, null, true)
        addKey(KeyEvent.KEYCODE_NUMPAD_6, 0, Operator.DIGIT_6, null, null, true)
        addKey(KeyEvent.KEYCODE_NUMPAD_7, 0, Operator.DIGIT_7, null, null, true)
        addKey(KeyEvent.KEYCODE_NUMPAD_8, 0, Operator.DIGIT_8, null, null, true)
        addKey(KeyEvent.KEYCODE_NUMPAD_9, 0, Operator.DIGIT_9, null, null, true)
        addKey(KeyEvent.KEYCODE_NUMPAD_COMMA, 0, Operator.DECIMAL_SEPARATOR, null, null, true)
        addKey(KeyEvent.KEYCODE_NUMPAD_DOT, 0, Operator.DECIMAL_SEPARATOR, null, null, true)
        // This CLEAR entry is limited to decimal base, while Escape below clears in every base.
        addKey(KeyEvent.KEYCODE_C, 0, Operator.CLEAR, KeySource.CONTROL, Direction.DECIMAL, true)
        addKey(KeyEvent.KEYCODE_ESCAPE, 0, Operator.CLEAR, null, null, true)
        // Four unmodified Enter bindings share one key: EQUALS for NORMAL and EQUATION, ENTER for
        // RPN, and an ENTER under STACK with no mode near the end, reached only when none of the
        // first three pass.
        addKey(KeyEvent.KEYCODE_ENTER, 0, Operator.EQUALS, KeySource.CONTROL, null, CalcMode2.NORMAL, true)
        addKey(KeyEvent.KEYCODE_ENTER, 0, Operator.EQUALS, KeySource.CONTROL, null, CalcMode2.EQUATION, true)
        addKey(KeyEvent.KEYCODE_ENTER, 0, Operator.ENTER, KeySource.CONTROL, null, CalcMode2.RPN, true)
        addKey(KeyEvent.KEYCODE_ENTER, KeyEvent.META_ALT_ON, Operator.ALT_ENTER, KeySource.CONTROL, null, true)
        addKey(KeyEvent.KEYCODE_F, KeyEvent.META_ALT_ON, Operator.ALT_F, KeySource.CONTROL, Direction.DECIMAL, false)
        addKey(KeyEvent.KEYCODE_C, KeyEvent.META_ALT_ON, Operator.ALT_C, KeySource.CONTROL, null, true)
        addKey(KeyEvent.KEYCODE_NUMPAD_ENTER, 0, Operator.EQUALS, null, null, true)
        addKey(KeyEvent.KEYCODE_NUMPAD_EQUALS, 0, Operator.EQUALS, null, null, true)
        // '=' gives EQUALS in NORMAL and RPN modes; in EQUATION mode both of these are rejected by
        // mode and the EQUAL_SIGN entry below is returned.
        addKey('=', 0, Operator.EQUALS, null, null, CalcMode2.NORMAL, true)
        addKey('=', 0, Operator.EQUALS, null, null, CalcMode2.RPN, true)
        addKey('+', 0, Operator.ADD, KeySource.ARITHMETIC, null, true)
        addKey('-', 0, Operator.SUBTRACT, KeySource.ARITHMETIC, null, true)
        addKey('*', 0, Operator.MULTIPLY, KeySource.ARITHMETIC, null, true)
        addKey('/', 0, Operator.DIVIDE, KeySource.ARITHMETIC, null, true)
        addKey('=', 0, Operator.EQUAL_SIGN, KeySource.ARITHMETIC, null, CalcMode2.EQUATION, true)
        addKey('o', 0, Operator.CHAR_O, KeySource.ARITHMETIC, null, true)
        addKey(KeyEvent.KEYCODE_NUMPAD_ADD, 0, Operator.ADD, null, null, true)
        addKey(KeyEvent.KEYCODE_NUMPAD_SUBTRACT, 0, Operator.SUBTRACT, null, null, true)
        addKey(KeyEvent.KEYCODE_NUMPAD_MULTIPLY, 0, Operator.MULTIPLY, null, null, true)
        addKey(KeyEvent.KEYCODE_NUMPAD_DIVIDE, 0, Operator.DIVIDE, null, null, true)
        addKey('n', 0, Operator.CHAR_N, KeySource.ARITHMETIC, null, true)
        addKey('(', 0, Operator.OPEN_PAREN, null, null, true)
        addKey(')', 0, Operator.CLOSE_PAREN, null, null, true)
        addKey(KeyEvent.KEYCODE_NUMPAD_LEFT_PAREN, 0, Operator.OPEN_PAREN, null, null, true)
        addKey(KeyEvent.KEYCODE_NUMPAD_RIGHT_PAREN, 0, Operator.CLOSE_PAREN, null, null, true)
        addKey(KeyEvent.KEYCODE_F, 0, Operator.KEY_F, KeySource.ARITHMETIC, null, true)
        addKey(KeyEvent.KEYCODE_F, KeyEvent.META_CTRL_ON, Operator.CTRL_F, KeySource.ARITHMETIC, null, true)
        addKey(KeyEvent.KEYCODE_P, KeyEvent.META_ALT_ON, Operator.ALT_P, KeySource.ARITHMETIC, null, true)
        addKey(KeyEvent.KEYCODE_D, 0, Operator.KEY_D, KeySource.ARITHMETIC, Direction.DECIMAL, true)
        addKey(KeyEvent.KEYCODE_D, KeyEvent.META_CTRL_ON, Operator.CTRL_D, KeySource.ARITHMETIC, Direction.DECIMAL, true)
        addKey(KeyEvent.KEYCODE_I, KeyEvent.META_CTRL_ON, Operator.CTRL_I, KeySource.ARITHMETIC, null, true)
        addKey('%', 0, Operator.PERCENT, KeySource.ARITHMETIC, null, true)
        addKey('!', 0, Operator.FACTORIAL, KeySource.ARITHMETIC, null, true)
        addKey(KeyEvent.KEYCODE_R, KeyEvent.META_CTRL_ON, Operator.CTRL_R, KeySource.ARITHMETIC, null, true)
        addKey('e', 0, Operator.CHAR_E, KeySource.EXPONENTIAL, null, true)
        addKey(KeyEvent.KEYCODE_2, KeyEvent.META_CTRL_ON, Operator.CTRL_2, KeySource.EXPONENTIAL, null, true)
        addKey(KeyEvent.KEYCODE_3, KeyEvent.META_CTRL_ON, Operator.CTRL_3, KeySource.EXPONENTIAL, null, true)
        addKey(KeyEvent.KEYCODE_Y, KeyEvent.META_CTRL_ON, Operator.POWER, KeySource.EXPONENTIAL, null, true)
        addKey('^', 0, Operator.POWER, KeySource.EXPONENTIAL, null, true)
        addKey(KeyEvent.KEYCODE_2, KeyEvent.META_ALT_ON, Operator.ALT_2, KeySource.EXPONENTIAL, null, true)
        addKey(KeyEvent.KEYCODE_3, KeyEvent.META_ALT_ON, Operator.ALT_3, KeySource.EXPONENTIAL, null, true)
        addKey(KeyEvent.KEYCODE_Y, KeyEvent.META_ALT_ON, Operator.ALT_Y, KeySource.EXPONENTIAL, null, true)
        // A second candidate on the same key: ALT_Y_FALLBACK is returned only when ALT_Y fails
        // matches, for example when the keypad has no slot for ALT_Y, and the fallback still needs
        // a slot of its own.
        addKey(KeyEvent.KEYCODE_Y, KeyEvent.META_ALT_ON, Operator.ALT_Y_FALLBACK, null, null, true)
        addKey(KeyEvent.KEYCODE_L, 0, Operator.KEY_L, KeySource.EXPONENTIAL, null, true)
        addKey(KeyEvent.KEYCODE_L, KeyEvent.META_CTRL_ON, Operator.CTRL_L, KeySource.EXPONENTIAL, null, true)
        addKey(KeyEvent.KEYCODE_L, KeyEvent.META_ALT_ON, Operator.ALT_L, KeySource.EXPONENTIAL, null, true)
        // Same fallback arrangement as Alt+Y, for Alt+L.
        addKey(KeyEvent.KEYCODE_L, KeyEvent.META_ALT_ON, Operator.ALT_L_FALLBACK, null, null, true)
        addKey(KeyEvent.KEYCODE_E, KeyEvent.META_CTRL_ON or KeyEvent.META_ALT_ON, Operator.CTRL_ALT_E, KeySource.EXPONENTIAL, null, true)
        addKey(KeyEvent.KEYCODE_E, KeyEvent.META_ALT_ON, Operator.ALT_E, KeySource.EXPONENTIAL, null, true)
        addKey(KeyEvent.KEYCODE_E, KeyEvent.META_CTRL_ON, Operator.CTRL_E, KeySource.EXPONENTIAL, null, true)
        addKey(KeyEvent.KEYCODE_NUMPAD_2, KeyEvent.META_CTRL_ON, Operator.CTRL_2, null, null, true)
        addKey(KeyEvent.KEYCODE_NUMPAD_3, KeyEvent.META_CTRL_ON, Operator.CTRL_3, null, null, true)
        addKey(KeyEvent.KEYCODE_NUMPAD_2, KeyEvent.META_ALT_ON, Operator.ALT_2, null, null, true)
        addKey(KeyEvent.KEYCODE_NUMPAD_3, KeyEvent.META_ALT_ON, Operator.ALT_3, null, null, true)
        // These two, like ALT_F, pass false as the last argument and are limited to decimal base.
        addKey(KeyEvent.KEYCODE_G, KeyEvent.META_ALT_ON, Operator.ALT_G, KeySource.TRIGONOMETRY, Direction.DECIMAL, false)
        addKey(KeyEvent.KEYCODE_G, KeyEvent.META_CTRL_ON, Operator.CTRL_G, KeySource.TRIGONOMETRY, Direction.DECIMAL, false)
        addKey(KeyEvent.KEYCODE_H, KeyEvent.META_ALT_ON, Operator.ALT_H, KeySource.TRIGONOMETRY, null, true)
        addKey(KeyEvent.KEYCODE_S, KeyEvent.META_CTRL_ON, Operator.CTRL_S, KeySource.TRIGONOMETRY, null, true)
        addKey(KeyEvent.KEYCODE_C, KeyEvent.META_CTRL_ON, Operator.CTRL_C, KeySource.TRIGONOMETRY, null, true)
        addKey(KeyEvent.KEYCODE_T, KeyEvent.META_CTRL_ON, Operator.CTRL_T, KeySource.TRIGONOMETRY, null, true)
        addKey(KeyEvent.KEYCODE_S, KeyEvent.META_CTRL_ON or KeyEvent.META_SHIFT_ON, Operator.CTRL_SHIFT_S, KeySource.TRIGONOMETRY, null, true)
        addKey(KeyEvent.KEYCODE_C, KeyEvent.META_CTRL_ON or KeyEvent.META_SHIFT_ON, Operator.CTRL_SHIFT_C, KeySource.TRIGONOMETRY, null, true)
        addKey(KeyEvent.KEYCODE_T, KeyEvent.META_CTRL_ON or KeyEvent.META_SHIFT_ON, Operator.CTRL_SHIFT_T, KeySource.TRIGONOMETRY, null, true)
        addKey(KeyEvent.KEYCODE_S, 0, Operator.KEY_S, KeySource.MEMORY, null, true)
        addKey(KeyEvent.KEYCODE_R, 0, Operator.KEY_R, KeySource.MEMORY, null, true)
        addKey(KeyEvent.KEYCODE_M, KeyEvent.META_CTRL_ON, Operator.CTRL_M, KeySource.MEMORY, null, true)
        addKey(KeyEvent.KEYCODE_M, 0, Operator.KEY_M, KeySource.MEMORY, null, true)
        addKey(KeyEvent.KEYCODE_M, KeyEvent.META_ALT_ON, Operator.ALT_M, KeySource.MEMORY, null, true)
        addKey(KeyEvent.KEYCODE_M, KeyEvent.META_CTRL_ON or KeyEvent.META_ALT_ON, Operator.CTRL_ALT_M, KeySource.MEMORY, null, true)
        addKey(KeyEvent.KEYCODE_X, 0, Operator.KEY_X, KeySource.MEMORY, null, true)
        addKey(KeyEvent.KEYCODE_Y, 0, Operator.KEY_Y, KeySource.MEMORY, null, true)
        addKey(KeyEvent.KEYCODE_I, 0, Operator.KEY_I, KeySource.COMPLEX, null, true)
        addKey(KeyEvent.KEYCODE_I, KeyEvent.META_ALT_ON, Operator.ALT_I, KeySource.COMPLEX, null, true)
        addKey(KeyEvent.KEYCODE_B, KeyEvent.META_CTRL_ON or KeyEvent.META_ALT_ON, Operator.TO_BINARY, KeySource.BASE_CONVERSION, null, true)
        addKey(KeyEvent.KEYCODE_O, KeyEvent.META_CTRL_ON or KeyEvent.META_ALT_ON, Operator.TO_OCTAL, KeySource.BASE_CONVERSION, null, true)
        addKey(KeyEvent.KEYCODE_D, KeyEvent.META_CTRL_ON or KeyEvent.META_ALT_ON, Operator.TO_DECIMAL, KeySource.BASE_CONVERSION, null, true)
        addKey(KeyEvent.KEYCODE_H, KeyEvent.META_CTRL_ON or KeyEvent.META_ALT_ON, Operator.TO_HEXADECIMAL, KeySource.BASE_CONVERSION, null, true)
        addKey(KeyEvent.KEYCODE_A, KeyEvent.META_CTRL_ON, Operator.BITWISE_CTRL_A, KeySource.BITWISE, null, true)
        addKey(KeyEvent.KEYCODE_O, KeyEvent.META_CTRL_ON, Operator.BITWISE_CTRL_O, KeySource.BITWISE, null, true)
        addKey(KeyEvent.KEYCODE_X, KeyEvent.META_CTRL_ON, Operator.BITWISE_CTRL_X, KeySource.BITWISE, null, true)
        addKey(KeyEvent.KEYCODE_A, KeyEvent.META_ALT_ON, Operator.BITWISE_ALT_A, KeySource.BITWISE, null, true)
        addKey(KeyEvent.KEYCODE_O, KeyEvent.META_ALT_ON, Operator.BITWISE_ALT_O, KeySource.BITWISE, null, true)
        addKey(KeyEvent.KEYCODE_X, KeyEvent.META_ALT_ON, Operator.BITWISE_ALT_X, KeySource.BITWISE, null, true)
        addKey(KeyEvent.KEYCODE_N, KeyEvent.META_CTRL_ON, Operator.BITWISE_CTRL_N, KeySource.BITWISE, null, true)
        // Plain L already holds KEY_L and Ctrl+L holds CTRL_L from the exponential group, so these
        // bitwise entries on L are returned only when those earlier ones fail matches.
        addKey(KeyEvent.KEYCODE_L, 0, Operator.BITWISE_KEY_L, KeySource.BITWISE, null, true)
        addKey(KeyEvent.KEYCODE_H, 0, Operator.BITWISE_KEY_H, KeySource.BITWISE, null, true)
        addKey(KeyEvent.KEYCODE_U, 0, Operator.BITWISE_KEY_U, KeySource.BITWISE, null, true)
        addKey(KeyEvent.KEYCODE_L, KeyEvent.META_CTRL_ON, Operator.BITWISE_CTRL_L, KeySource.BITWISE, null, true)
        addKey(KeyEvent.KEYCODE_H, KeyEvent.META_CTRL_ON, Operator.BITWISE_CTRL_H, KeySource.BITWISE, null, true)
        addKey(KeyEvent.KEYCODE_U, KeyEvent.META_CTRL_ON, Operator.BITWISE_CTRL_U, KeySource.BITWISE, null, true)
        // Shares the plain Enter key with the three mode-specific entries above and comes last in
        // its list.
        addKey(KeyEvent.KEYCODE_ENTER, 0, Operator.ENTER, KeySource.STACK, null, true)
        addKey(KeyEvent.KEYCODE_W, KeyEvent.META_CTRL_ON, Operator.CTRL_W, KeySource.STACK, null, true)
        addKey(KeyEvent.KEYCODE_FORWARD_DEL, KeyEvent.META_CTRL_ON, Operator.CTRL_FORWARD_DEL, KeySource.STACK, null, true)
        addKey(KeyEvent.KEYCODE_L, KeyEvent.META_CTRL_ON or KeyEvent.META_ALT_ON, Operator.CTRL_ALT_L, KeySource.STACK, null, true)
    }

}
