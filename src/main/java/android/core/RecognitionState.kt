package android.core

/** Where a photo recognition request stands. */
enum class RecognitionState {
    NO_REQUEST,
    UPLOADED,
    RECOGNIZED,
    FAILED
}
