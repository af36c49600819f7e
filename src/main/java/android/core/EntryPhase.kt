package android.core

/**
 * How far the number being typed in the classic mode has got: its digits, a number completed by an
 * operation still shown as typed (PARTIAL), or a completed entry (COMPLETE).
 */
enum class EntryPhase {
    DIGITS,
    PARTIAL,
    COMPLETE
}
