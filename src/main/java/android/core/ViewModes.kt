package android.core

/** The notation a number is written in, as the receipt screen (ReceiptFragment) names it: [Ordering]. */
typealias ViewModes = Ordering
