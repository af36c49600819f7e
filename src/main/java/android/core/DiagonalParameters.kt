/*
 * Data holder for three Group values, with a custom string form.
 */
package android.core

data class DiagonalParameters(var pointP: Group, var pointQ: Group, var pointR: Group) {

    override fun toString(): String = "DiagonalParameters(P=" + pointP + "" + pointQ + "" + pointR + ")"
}
