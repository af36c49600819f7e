/*
 * Returns a new SelectionListFragment on each call, holding no state between calls.
 */
package android.core

class ComponentFactory {
    fun create(): SelectionListFragment {
        return SelectionListFragment()
    }
}
