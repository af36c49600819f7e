package android.core

import android.view.View
import android.widget.Checkable

class CheckableGroup {

    private val items = ArrayList<Checkable>()

    /**
     * Adds button to group
     */
    fun add(b: Checkable) {
        this.items.add(b)
    }

    val checked: Checkable?
        get() {
            for (b in this.items) {
                if (b.isChecked) {
                    return b
                }
            }

            return null
        }

    /**
     * Unchecks all items but checked
     */
    fun uncheckOthers(checked: Checkable) {
        for (b in this.items) {
            if (b !== checked) {
                b.isChecked = false
            }
        }
    }

    /**
     * Searches for checkbox by id
     *
     * @param id checkbox item identifier
     * @return the checkbox view
     */
    fun findById(id: Int): Checkable? {
        for (b in this.items) {
            if ((b as View).id == id) {
                return b
            }
        }

        return null
    }

    companion object {
        /**
         * Decodes a string hidden with an alternating XOR key
         *
         * @param arg encoded string
         * @return The decoded string
         */
        @JvmStatic
        fun decodeString(arg: Any?): String {
            val src = arg as String
            val chars = CharArray(src.length)

            var i = chars.size - 1

            while (i >= 0) {
                chars[i] = (src[i].code xor 'r'.code).toChar()

                if (i - 1 >= 0) {
                    chars[i - 1] = (src[i - 1].code xor 'y'.code).toChar()
                } else {
                    break
                }

                i -= 2
            }

            return String(chars)
        }
    }
}
