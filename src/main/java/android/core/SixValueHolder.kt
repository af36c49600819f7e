package android.core

/**
 * Holds six nodes; the last three may be null.
 */
class SixValueHolder(
    var capture1: Node,
    var holder2: Node,
    var holder3: Node,
    var holder4: Node?,
    var holder5: Node?,
    var holder6: Node?
)
