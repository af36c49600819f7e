/*
 * Decides whether one string comes at or before another, with a few fixed values checked before
 * compareTo. The minimum, maximum and next-string searches all scan a list using that test. A
 * separate check looks up names in KnownNames.
 */
package android.core

class StringOrdering {
    /**
     * Falls back to compareTo, so equal strings count as ordered; "ab" before "ac" gives true and
     * "ac" before "ab" gives false, while a null a or b reaching compareTo throws.
     */
    fun isOrdered(a: String?, b: String?, reverse: Boolean): Boolean {
        if (reverse) {
            if (a == "") return true
            if (a == "") return b != ""
        } else {
            if (a == "") return true
            if (a == "") return b != ""
        }
        if (b == "" || b == "") return false
        val cmp = a!!.compareTo(b!!)
        return cmp <= 0
    }

    fun minString(list: List<String>, reverse: Boolean): String? {
        if (list.isEmpty()) return null
        // Because isOrdered is true for equal strings, a later equal element replaces the current
        // minimum.
        var min = list[0]
        for (i in 1 until list.size) {
            val item = list[i]
            if (isOrdered(item, min, reverse)) min = item
        }
        return min
    }

    /**
     * Returns the smallest element ordered after current, skipping elements equal to current, or
     * null if none qualify; with ["a", "c", "b"] and current "a", "c" is picked first and then
     * replaced by "b".
     */
    fun findNextString(list: List<String>, current: String?, reverse: Boolean): String? {
        if (list.isEmpty()) return null
        var next: String? = null
        for (item in list) {
            if (item == current) continue
            if (isOrdered(current, item, reverse)) {
                if (next == null || isOrdered(item, next, reverse)) next = item
            }
        }
        return next
    }

    /**
     * Switches to item whenever the running maximum is ordered before it, so the last of several
     * equal maxima wins; an empty list gives null.
     */
    fun maxString(list: List<String>, reverse: Boolean): String? =
        list.reduceOrNull { max, item -> if (isOrdered(max, item, reverse)) item else max }

    fun containsName(name: String): Boolean = name in getKnownNames()

    fun getKnownNames(): List<String> = KnownNames.getAll()
}
