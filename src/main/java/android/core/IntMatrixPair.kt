/*
 * Mutable holder for two arrays of int rows and a size count, with no logic of its own.
 */
package android.core

class IntMatrixPair(var rows: Array<IntArray>, var columns: Array<IntArray>, var size: Int) {
}
