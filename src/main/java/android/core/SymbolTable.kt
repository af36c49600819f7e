/*
 * Maps names to strings through a fixed array of pairs. Both lookups scan the array for an exact
 * first-element match; lookup returns the second element or null.
 */
package android.core

object SymbolTable {
    val entries = arrayOf(Pair("", ""))

    fun contains(name: String?): Boolean {
        entries.forEach{ if (name == it.first) return true}
        return false
    }

    fun lookup(str: String) : String? {
        for (entry in entries) {
            if (str == entry.first) {
                return entry.second
            }
        }
        return null
    }
}
