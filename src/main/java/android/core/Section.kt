package android.core

class Section(val title: String) {
    val entries: MutableList<NamedValue> = ArrayList()

    fun addEntry(entry: NamedValue) {
        entries.add(entry)
    }

    companion object {
        /** The decoder below under the name UnitTable calls. */
        @JvmStatic
        fun decode(obj: Any?): String = xorDecode(obj)

        /**
         * Декодирует XOR-обфусцированную строку.
         *
         * Строка обходится с конца: символы попеременно XOR-ятся
         * с 0x4A и 0x40, начиная с последнего.
         */
        @JvmStatic
        fun xorDecode(obj: Any?): String {
            val source = obj as String
            val length = source.length
            val chars = CharArray(length)
            var i:Int = length -1
            while (i >= 0) {
                chars[i] = (source[i].code xor 74).toChar()
                val prev = i - 1
                if (prev < 0) break
                i -= 2
                chars[prev] = (source[prev].code xor 64).toChar()
            }
            return String(chars)
        }
    }
}
