/*
 * Returns the constants Degree.ZERO and Degree.ONE as its start and end specs.
 */
package android.core

class SpecHolder {
    fun getStartSpec() = Degree.ZERO
    fun getEndSpec() = Degree.ONE
}
