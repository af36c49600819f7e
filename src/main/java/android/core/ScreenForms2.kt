package android.core

import cz.syredex.view.conversions.ConversionsActivity
import java.math.BigDecimal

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

/**
 * Clears what the memory options dialog (MemoryOptionsDialog) checked in the ADVANCED session: the variables
 * (named values without arguments), the user functions, the ten memories. The unnamed input value stays.
 */
fun cz.syredex.view.memory.MemoryActivity.confirmApplyFlags(clearVariables: Boolean, clearFunctions: Boolean, clearMemories: Boolean) {
    val state = BaseEditor.instance?.state ?: return
    synchronized(BaseEditor.lock) {
        for (call in state.history.items().toList()) {
            if (state.isEmptyName(call)) continue
            val clear = if (call.argCount > 0) clearFunctions else clearVariables
            if (clear) state.history.remove(call)
        }
        if (clearMemories) {
            for (slot in state.slots.indices) state.storeSlot(slot, null, null, null)
        }
    }
}

/** Presses [key] (with [text]) in the editor ([BaseEditor.applyStateLabel]): the number base dialog applies its base this way. */
fun BaseEditor.applyTarget(key: Constants, text: String?) = applyStateLabel(key, text)

/** The shared arithmetic ([BigDecimalHelper.getCurrentArithmetic]) a typed range bound is evaluated with. */
fun BigDecimalHelper.getSeedTime(): BigRealMath = getCurrentArithmetic()

/** The text the item shows ([ContextActionBase.setText]). */
var ContextActionBase.title: String?
    get() = getContent()?.text
    set(value) = setText(value)

/** Marks the session changed since it was saved ([BaseEditor.setDirty]) after an option redrew the expression. */
fun BaseEditor.setCommitted(committed: Boolean) = setDirty(committed)

/** Sets the session's flag ([Session.setFlagged]): the next key refreshes the whole display. */
fun BaseEditor.setFlag(flag: Boolean) = state!!.setFlagged(flag)

/** The editor's result pages ([BaseEditor.getPageList]). */
val BaseEditor.pageList: List<GameNode>? get() = getPageList()

/** Shows the dialog under [tag] ([SafeDialogFragment.showSafely]). */
fun SafeDialogFragment.selectItem(tag: String?): Boolean = showSafely(tag)

// The conversion pages' value line (a HintView): a tap opens the value editor through the listener.

/** How the line's content sits: [Align.RIGHT] puts it at the right edge, the others at the start. */
fun MeasuredLayout.setAlign(align: Align) {
    rightAligned = align == Align.RIGHT
}

/** A touch on the line goes to [listener], which answers whether it took it. */
fun HintView.setListener(listener: TouchListener4) = setOnTouchListener { _, event -> listener.onTouch(event) }

fun HintView.setEventListener(listener: TouchListener4) = setListener(listener)

/** Puts the converted value into the editor as its result ([BaseEditor.pushResult]). */
fun BaseEditor.submitExpression(result: GameNode, dimension: Direction?, mode: AngleMode?, ordering: Ordering?, allowUi: Boolean, deferNotify: Boolean) =
    pushResult(result, dimension, mode, ordering, allowUi, deferNotify)

/** Lays the entry out anew for its display form: the expression editor does ([CalcEditor.onStart]); the others have nothing to lay out. */
fun BaseEditor.onStart() {
    if (this is CalcEditor) onStart()
}

// The memory list (ValuePickerList) stores the editor's marked range in a memory.

/** The expression editor's entry, whose marked range is the selection (null for the other editors). */
fun BaseEditor.getSelection(): ExprHolder? = (getCursor() as? Calculator)?.store

/** A copy of the marked range of the entry ([SelectionUtil.copySelection]), or null when nothing is marked. */
fun ExprHolder.selectedNode(): GameNode? = root?.let { SelectionUtil.copySelection(it) }

/** A number node of [value] ([ExpressionHelper.numberFromDecimal]). */
fun BigRealMath.Companion.fromDecimal(value: BigDecimal): GameNode = ExpressionHelper.numberFromDecimal(value)

/** Stores [node] in memory [i]; no node stores zero, which empties the memory. */
fun CellValueStore.setValue(i: Int, node: GameNode?) = setValue(i, node ?: ExpressionHelper.getZeroNodeAlt().copyNode(true))

/** The key (with its modifiers) written out ([Expression2.describe]), as the key table lists it. */
val Expression2.text: String get() = describe()

/** A touch on the view goes to [listener] too; the view goes on handling it. */
fun android.view.View.setOnTouchListener(listener: TouchListener) = setOnTouchListener { _, event ->
    listener.onTouch(event)
    false
}

/** A touch on the view goes to [listener]; the view goes on handling it unless the listener took it. */
fun android.view.View.setOnTouchListener(listener: TouchListener4) = setOnTouchListener { _, event -> listener.onTouch(event) }

// The receipt screen (ReceiptFragment) formats the picked number with the settings' number format.

/** The editor the dialog works for ([SafeDialogFragment.getModel]). */
val BaseDialogFragment.cache: BaseEditor? get() = getModel()

/** The number format the settings give ([NumberFormatSettings.applyDefaults]). */
val AppSettings2.labels: NumberFormatSettings get() = NumberFormatSettings().also { it.applyDefaults(false) }

fun NumberFormatSettings.copy(): NumberFormatSettings = duplicate()

fun DecimalFormatter.Companion.create(settings: NumberFormatSettings): DecimalFormatter = fromSettings(settings)

/** Writes [value] into [out] in [mode] ([DecimalFormatter.formatDispatch]). */
fun DecimalFormatter.format(
    mode: NodeMode, value: BigDecimal, out: TextBuilder, base: Direction, kind: AngleMode, notation: Ordering, groupDigits: Boolean,
) = formatDispatch(mode, value, out, base, kind, notation, groupDigits)

// ResultListView reaches the calculator's display through the activity's calculator view, whose getDisplay() is
// Android's Display (the activity holds the BASIC view); the ADVANCED display is ScreenUtils.calculatorState's.

/** The result list of the calculator's display, when it holds one. */
val android.view.Display.historyList: ResultListView?
    get() = ScreenUtils.instance.calculatorState?.display?.historyList

/** Lays the calculator's display out anew after its result list changed ([DisplayView.refreshContent]). */
fun android.view.Display.setupViews() {
    ScreenUtils.instance.calculatorState?.display?.refreshContent()
}
