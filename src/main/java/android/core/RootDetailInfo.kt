package android.core

/**
 * What RootAnalyzer finds a root expression to be: the root node (a square, cube or n-th root) and
 * whether it was rebuilt from a power with a fractional exponent (then the root carries an extra
 * whole power).
 */
class RootDetailInfo(val node: GroupNode2, private val extra: Boolean) {

    fun getRoot(): GroupNode2 = node

    fun hasExtra(): Boolean = extra
}
