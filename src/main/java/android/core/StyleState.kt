package android.core

/** The state of a separator between a layout node's children (kind, priority, offset, anchor, start and end): [LayoutParams]. */
typealias StyleState = LayoutParams
