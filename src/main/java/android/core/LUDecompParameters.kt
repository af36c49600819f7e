/*
 * Holds lower and upper Group values, with toString printing both after "L=".
 */
package android.core

data class LUDecompParameters(val lower: Group, val upper: Group) {
    override fun toString(): String = "LUDecompParameters(L=" + lower + "" + upper + ")"
}
