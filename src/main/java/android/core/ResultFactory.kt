/*
 * Returns a new HistoryFragment on every createResult call.
 */
package android.core

class ResultFactory {
    fun createResult() = HistoryFragment()
}
