package android.core

/** How strongly a key press vibrates (the ADVANCED settings' haptic feedback): not at all, lightly or strongly. */
enum class Kind2 {
    FEEDBACK_OFF,
    FEEDBACK_LIGHT,
    FEEDBACK_STRONG
}
