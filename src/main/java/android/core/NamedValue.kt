package android.core

import java.math.BigDecimal

class NamedValue(
    val name: String,
    val label: String,
    val value: BigDecimal,
    val tolerance: BigDecimal,
    val fixed: Boolean,
    val active: Boolean,
    val mode: AngleMode
) {
    constructor(name: String, label: String, value: BigDecimal) : this(
        name,
        label,
        value,
        BigDecimal.ZERO,
        false,
        false,
        AngleMode.DEFAULT
    )

    var visible = false

    /** The unit's visibility flag ([visible]) as the unit lists read it. */
    val isVisible: Boolean get() = visible

    /** Shown as one value in mixed units (hours:minutes:seconds, degrees and minutes). */
    var mixedFormat = false

    companion object {
        /** Entschlüsselt einen per XOR verschleierten String. */
        @kotlin.jvm.JvmStatic
        fun decodeString(obj: Any): String {
            val value = obj as String
            val result = CharArray(value.length)
            var pos = value.length - 1
            while (pos >= 0) {
                result[pos] = value[pos].code.xor(0x78).toChar()
                pos--
                if (pos < 0) {
                    break
                }
                result[pos] = value[pos].code.xor(0x1b).toChar()
                pos--
            }
            return String(result)
        }
    }
}
