package android.core

/** Event that an editor or a history task hands to its result listener. */
enum class Callback {
    DEFAULT, C, REFRESH, RELOAD, UPDATED, FINISHED, STATUS_CHANGED, STACK_CHANGED
}
