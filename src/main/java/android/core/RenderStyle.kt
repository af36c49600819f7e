/*
 * Holds mutable rendering flags and values with defaults, exposed as properties and as getter and
 * setter extension functions for callers that use that form. The companion's xorString walks a
 * string from its end, alternating the two key characters.
 */
package android.core

class RenderStyle {
    var layoutMode: Theme? = Theme.DEFAULT
    var label: String? = null
    var visible: Boolean = true
    var handler: ErrorCode2? = null
    var expanded: Boolean = false
    /**
     * Starts as NaN, so every numeric comparison with it is false until setRawValue stores a
     * number.
     */
    var rawValue = Float.NaN
    var unit: Ordering = Ordering.DEFAULT
    var active: Boolean = false
    var locked: Boolean = false
    var reversed: Boolean = false
    var inverted: Boolean = false
    var hidden: Boolean = false
    var selected: Boolean = false
    var scale: Float = 1.0f
    var ignored: Boolean = false

    companion object {

        // Dekoduje retezec: odzadu stridave xor se znaky klice.
        @JvmStatic
        fun xorString(o: Any?): String {
            // The output keeps the input length, and an empty string gives an empty result. A
            // non-String argument fails the cast.
            val key = "Et"
            val s = o as String
            val len = s.length
            val buf = CharArray(len)
            // iterate backwards
            var i = len - 1
            while (i >= 0) {
                // The last character always pairs with the first key character, whatever the
                // string's length.
                buf[i] = (s[i].toInt() xor key[0].toInt()).toChar()
                if (--i < 0) {
                    break
                }
                buf[i] = (s[i].toInt() xor key[1].toInt()).toChar()
                --i
            }
            return String(buf)
        }
    }
}

// The layout boxes read the style in the getter form.
fun RenderStyle.getRawValue(): Float = rawValue

fun RenderStyle.setRawValue(value: Float) {
    rawValue = value
}

fun RenderStyle.getLayoutMode(): Theme? = layoutMode

/**
 * Returns the same field as getLayoutMode.
 */
fun RenderStyle.getTheme(): Theme? = layoutMode

val RenderStyle.isExpanded: Boolean get() = expanded

/**
 * Reads expanded, exactly like isExpanded.
 */
fun RenderStyle.isTerminal(): Boolean = expanded

val RenderStyle.isActive: Boolean get() = active

val RenderStyle.isLocked: Boolean get() = locked

val RenderStyle.isReversed: Boolean get() = reversed

val RenderStyle.isInverted: Boolean get() = inverted

// The views set the number-format flags in the setter form.
fun RenderStyle.setIgnored(value: Boolean) {
    ignored = value
}

/** null (no unit chosen): the default. */
fun RenderStyle.setUnit(value: Ordering?) {
    unit = value ?: Ordering.DEFAULT
}

fun RenderStyle.setActive(value: Boolean) {
    active = value
}

fun RenderStyle.setLocked(value: Boolean) {
    locked = value
}

fun RenderStyle.setReversed(value: Boolean) {
    reversed = value
}

fun RenderStyle.setInverted(value: Boolean) {
    inverted = value
}
