/*
 * Tells whether a name starts with the "constant." prefix; a null name throws.
 */
package android.core

class ConstantNames {
    fun isConstantName(c: String?): Boolean {
        return c!!.startsWith("constant.")
    }
}
