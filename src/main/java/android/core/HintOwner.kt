package android.core

/**
 * The touch hints the display shows once (a pulsing finger over a spot of the screen). A hint
 * that the user has dismissed is kept in AppSettings2's set and is not shown again.
 */
enum class HintOwner {
    /** Tap into the expression to place the cursor. */
    CURSOR
}
