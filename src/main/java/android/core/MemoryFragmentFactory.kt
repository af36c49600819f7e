/*
 * Returns a new MemoryFragment on each create call, without arguments.
 */
package android.core

internal class MemoryFragmentFactory {
    fun create(): MemoryFragment {
        val fragment = MemoryFragment()
        return fragment
    }
}
