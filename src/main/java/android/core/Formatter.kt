package android.core

/**
 * The simplifier (built from the editor, or from a session and its settings) under the name the editors,
 * the lists and the engine's reduce functions give it; its passes in the forms they call.
 */
typealias Formatter = ExpressionSimplifier

/** The plain simplification pass. */
fun ExpressionSimplifier.simplify(node: GameNode): GameNode = simplifyExpression(node)

/** The shown form of a result: the expanded pass, under the settings' entry kind (fraction, mixed, evaluated). */
fun ExpressionSimplifier.normalize(node: GameNode): GameNode = simplifyExpanded(node)

fun ExpressionSimplifier.expand(node: GameNode): GameNode = simplifyExpanded(node)

fun ExpressionSimplifier.format(node: GameNode): GameNode = simplifyExpanded(node)

/** The notation the numbers are shown in (the editor's ordering) is the simplifier's scope. */
fun ExpressionSimplifier.setOrdering(ordering: Dictionary?) = setScope(ordering)

/** A compact form is asked of the simplifier's request (Evaluator.setCompact). */
fun ExpressionSimplifier.setCompact(compact: Boolean) = store.setCompact(compact)

/** The entry kind the result is written in is the simplifier's policy. */
fun ExpressionSimplifier.setKind(kind: EntryKind?) = setPolicy(kind)
