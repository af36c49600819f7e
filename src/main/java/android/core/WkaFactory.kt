/*
 * Creates a new ItemListFragment2 on each call to create.
 */
package android.core

class WkaFactory {
    fun create(): ItemListFragment2 {
        return ItemListFragment2()
    }

}
