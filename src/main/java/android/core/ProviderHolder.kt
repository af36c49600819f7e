/*
 * Returns UpdateResult.getDefault() on each call to provide and holds no state.
 */
package android.core

class ProviderHolder() {
    fun provide(): UpdateResult {
        return UpdateResult.getDefault()
    }

}
