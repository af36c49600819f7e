/*
 * Hands out a SharedState by calling SharedState.create on each request.
 */
package android.core

class SharedStateProvider {
    fun createSharedState(): SharedState = SharedState.create()
}
