package android.core

/**
 * The editors' selection rules (SelectionUtil) under the name part of the editor files give them
 * (isCollapsed, stateFor), with the members those files call under other names.
 */
typealias LayoutRules = SelectionUtil

/** A copy of the marked range of [expr], or null (SelectionUtil.copySelection). */
fun SelectionUtil.extractRange(expr: GameNode): GameNode? = copySelection(expr)

fun SelectionUtil.extractResult(expr: GameNode): GameNode? = copySelection(expr)

/** Is the selection in [expr] a plain cursor (SelectionUtil.isCollapsed)? */
fun SelectionUtil.isTrivial(expr: GameNode): Boolean = isCollapsed(expr)

/** Cuts the marked range out of [expr] (SelectionUtil.cutRange). */
fun SelectionUtil.convert(expr: GameNode): Pair<GameNode?, CursorPointer?> = cutRange(expr)

/** Moves one edge of the marked range ([SelectionUtil.updateMarkers]); true when the range changed. */
fun SelectionUtil.moveEdge(movingEdge: EdgeType, updated: CursorPointer, updatedPair: CursorPointer, check: Boolean): Boolean =
    updateMarkers(movingEdge, updated, updatedPair, check)

/** Are the two selection handles locked together, the range being a plain cursor ([SelectionUtil.isCollapsed])? */
fun SelectionUtil.isLocked(node: GameNode): Boolean = isCollapsed(node)
