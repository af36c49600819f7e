package android.core

/** The style a key's label is laid out and coloured with: its button role. */
typealias LayoutInfo = ButtonRole
