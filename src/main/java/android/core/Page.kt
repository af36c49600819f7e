/*
 * A data class that pairs an anchor type with an optional command, plus a decoder for embedded
 * string constants.
 */
package android.core

data class Page(
	val anchorType: TargetType,
	val command: Constants? = null,
) {
	companion object {
		// Undoes the alternating per-character XOR applied to embedded string constants.
		@JvmStatic
		fun decodeString(`val`: Any): String {
			val encoded: String = `val` as String
			val total: Int = encoded.length
			val result: CharArray = CharArray(total)
			// Walks backwards from the last character, alternating between two keys, so the key
			// applied at index 0 depends on whether the length is odd or even.
			var index: Int = total - 1
			while (index >= 0) {
				var c: Char = encoded[index]
				result[index] = (c.toInt() xor 84).toChar()
				if (--index < 0) {
					break
				}
				c = encoded[index]
				result[index] = (c.toInt() xor 66).toChar()
				--index
			}
			return String(result)
		}
	}
}
