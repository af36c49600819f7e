package android.core

/** The pulsing touch hint drawn over the screen, as OverlayController and its tickers name it: TouchHintDrawable. */
typealias Receiver = TouchHintDrawable
