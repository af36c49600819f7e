package android.core

/** The chart's range button (double arrow) under the name [NodeViewFactory] gives it: [ArrowIconView]. */
typealias ZoomOutButton = ArrowIconView
