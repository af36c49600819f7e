package android.core

import java.math.BigDecimal

class DecimalPair2 {
	lateinit var low: BigDecimal
	lateinit var high: BigDecimal

	constructor()

	constructor(high: BigDecimal, low: BigDecimal) {
		this.high = high
		this.low = low
	}

	override fun toString(): String {
		return high.toString() + "" + low.toString()
	}

	companion object {
		// The same decoder under the names its other callers use (UnitTable, ItemPickerFragment)
		@JvmStatic
		fun decode(value: Any): String = unscramble(value)

		@JvmStatic
		fun decodeString(value: Any): String = unscramble(value)

		// Walks the text from the end, alternating XOR masks 0x41 and 0x70
		@JvmStatic
		fun unscramble(value: Any): String {
			val text = value as String
			val chars = text.toCharArray()

			var i = chars.size - 1
			while (i >= 0) {
				val masked = chars[i].code xor 'A'.code.toInt()
				chars[i] = masked.toChar()
				i--
				if (i < 0) {
					break
				}
				chars[i] = ((chars[i]).code xor 0x70).toChar()
				i--
			}

			return String(chars)
		}
	}
}
