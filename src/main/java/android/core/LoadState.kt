package android.core

/** Where a formula or a remote configuration stands in its loading and evaluation. */
enum class LoadState {
    IDLE, LOADING, RELOADING, LOADED, EVALUATING, READY, ERROR,
    // a formula that is not to be loaded again when its view finishes (DetailContainerView)
    NO_RELOAD
}
