package android.core

/**
 * The state that SharedStateProvider.createSharedState makes; its callers use only create().
 */
class SharedState {
    companion object {
        fun create(): SharedState = SharedState()
    }
}
