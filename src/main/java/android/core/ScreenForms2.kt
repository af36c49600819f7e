package android.core

import cz.syredex.view.conversions.ConversionsActivity

/** Member forms that the conversion, detail and settings screens call on shared classes, written beside them. */

/** The error code a calculation failed with, as the conversion pages read it. */
val CalcException.error: ErrorCode get() = code

/** The text shown for an error: the message its code names. */
val ErrorCode.description: String get() = AppContext.format(name)

/** The number the conversion pages convert, as a number node. */
fun ConversionsActivity.currentValue(): GameNode? = ExpressionHelper.numberFromDecimal(getConvertedValue(), false)

/** The expression a holder keeps ([ExprHolder.root]), as DetailLauncher reads it. */
val ExprHolder.node: GameNode? get() = root

/** The number base the editor shows results in ([BaseEditor.getDimension]), as DetailLauncher hands it on. */
val BaseEditor.base: Dimension get() = getDimension()

/** Shows [formula]'s result once it is ready: [ResultContainer.scheduleUpdate]. */
fun ResultContainer.setState(formula: Formula) = scheduleUpdate(formula)

/** Loads the formula again: [Formula.forceReload]. */
fun Formula.requestReload() = forceReload()

// An evaluation request's settings as the diagnostic report names them (the expression engine's modes):
// the reduce mode is the number mode, the result complexity the precision mode.
fun Evaluator.getReduceMode(): NumberMode = getNumberMode()

fun Evaluator.getRealReduceMode(complex: Boolean): NumberMode = getResultMode()

fun Evaluator.getResultComplexity(): PrecisionMode = precisionMode()

fun Evaluator.getPowerExponent(): DefaultPolicy = policy()

fun Evaluator.getComplexNumbers(): Boolean = isComplexMode()

fun Evaluator.getReduceResults(): Boolean = isAutoSimplify()

/** The session's user functions as lines of text: [RecordParser.serialize]. */
fun RecordParser.stripBrackets(functions: BuiltinFunctions): String = serialize(functions)

/** The edition the install runs as (the configuration's state). */
val RemoteConfigHelper.distribution: Edition? get() = LocaleRegistry.state

/** The trial was started and the free version not chosen since. */
val AppSettings.isDemoRunning: Boolean get() = trialStartTime != 0L && !isAdSupported

// A keyboard layout's flags as the key editor reads them: the locked layout has a second (shifted) form
// ([ScreenState.selectHistory]), which the editable layout does not keep apart.
val ScreenState.isDecimal: Boolean get() = isLocked

@JvmName("hasSecondForm")
fun ScreenState.isDecimal(): Boolean = isLocked

fun ScreenState.isEnabled(): Boolean = isEditable

/** The key model of the layout's first or second form ([ScreenState.selectHistory]). */
fun ScreenState.createSession(primary: Boolean, editing: Boolean): ExpressionGroups? = selectHistory(primary, editing)

val ExpressionGroups.isValid: Boolean get() = isValid()

// The result history list (ResultListView) copies a result onto the display and drops the rows checked off.

/** The request a copied result is evaluated with: this one. */
fun Evaluator.getEvaluator(): Evaluator = this

/** [node]'s value ([Evaluator.evaluate]) written as [simplifier] writes expressions (the second flag is not kept apart). */
fun Evaluator.evaluate(node: GameNode, numeric: Boolean, exact: Boolean, simplifier: ExpressionSimplifier): GameNode =
    simplifier.simplifyExpression(evaluate(node, numeric))

/** Puts [expression] into the editor: the expression editor inserts it, the others take it as their result. */
fun BaseEditor.insertExpression(expression: GameNode, dimension: Direction?, mode: AngleMode?, ordering: Ordering?, replace: Boolean, wrap: Boolean) {
    if (this is CalcEditor) insertExpression(expression, dimension, mode, ordering, replace, wrap)
    else pushResult(expression, dimension, mode, ordering, replace, wrap)
}

/** Drops the history entries whose rows were checked off ([BaseEditor.removeEntries]); [items] keeps the rest. */
@Suppress("UNCHECKED_CAST")
fun BaseEditor.setItems(items: List<HistoryEntry>) = removeEntries(items as MutableList<HistoryEntry?>)

/** Marks the session changed since it was saved ([BaseEditor.setDirty]). */
fun BaseEditor.setChanged(changed: Boolean) = setDirty(changed)
