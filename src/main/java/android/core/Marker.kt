package android.core

/** The variant of the app the remote configuration (or the build) selects; NONE is the plain app. */
enum class Marker {
    NONE,
    DEFAULT,
    PRIMARY,
    COMPACT,
    DISABLED,
    REMOTE
}
