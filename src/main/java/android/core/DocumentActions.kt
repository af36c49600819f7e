package android.core

/** The set of actions a formatting request offers on the written expression. */
enum class DocumentActions {
    STANDARD
}
