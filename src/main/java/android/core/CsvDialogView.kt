package android.core

/** A styled-text view that may act on a tap, as the item and row builders name it: ContextActionBase. */
typealias CsvDialogView = ContextActionBase
