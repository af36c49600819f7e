/*
 * Holds two flags and a set of integer settings, most of them starting at Int.MAX_VALUE, plus one
 * slot per history item and one extra slot. toList flattens all of these in a fixed order. toList,
 * findIndex and slotCount read the current editor's mode history, so BaseEditor.current and its
 * mode must already be set, including at construction.
 */
package android.core

class ResultState(val host: Formatter?) {
    var fontSize: Int = 0
    var colorIndex: Int = Int.MAX_VALUE
    var bias: Int = Int.MAX_VALUE
    var depth: Int = Int.MAX_VALUE
    var rounding: Int = Int.MAX_VALUE
    var width: Int = Int.MAX_VALUE
    var step: Int = Int.MAX_VALUE
    var limit: Int = Int.MAX_VALUE
    var offset: Int = Int.MAX_VALUE
    var height: Int = Int.MAX_VALUE
    var swapped: Boolean = false
    var precision: Int = 0
    var inverted: Boolean = false
    /**
     * Sized once at construction to the history size plus one; later growth of the history does
     * not resize it.
     */
    var slots: Array<Int?> = arrayOfNulls(slotCount())

    // The sine's exponent takes the slot before the cosine's (offset), the secant's the one before
    // the cosecant's (depth): the order toList ranks the six functions in.
    fun setLeading(value: Int) {
        offset = value
    }

    fun setScale(value: Int) {
        depth = value
    }

    fun toList(): List<Int?> {
        val mode = BaseEditor.current!!.mode
        val result = mutableListOf<Int?>(
            if (swapped) 1 else 0,
            if (inverted) 1 else 0
        )

        val historySize = mode!!.getHistory().items().size

        // Slots whose history entry is non-empty are left out. With two items where only item 0 is
        // filled, the list holds both flags, slots 1 and 2, then the eleven fields: 15 entries in
        // all.
        for (i in slots.indices) {
            if (i < historySize && !mode.getHistory().itemAt(i).isEmpty()) {
                continue
            }
            result.add(slots[i])
        }

        result.addAll(listOf(limit, colorIndex, step, offset, width, rounding, height, depth, bias, precision, fontSize))
        
        return result
    }

    fun findIndex(itemKey: String): Int {
        val mode = BaseEditor.current!!.mode
        val historySize = mode!!.getHistory().items().size

        // An empty key maps to the extra slot after the history; any other key is resolved by the
        // history's own indexOf.
        return if (itemKey.isEmpty()) {
            historySize
        } else {
            mode.getHistory().indexOf(itemKey)
        }
    }

    fun slotCount(): Int {
        val mode = BaseEditor.current!!.mode
        return mode!!.getHistory().items().size + 1
    }
}
