package android.core

/** A laid-out box of the rendered formula under the name the box classes use. */
typealias DocElement = LayoutNode
