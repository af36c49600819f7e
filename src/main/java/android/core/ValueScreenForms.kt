package android.core

import android.app.Activity
import android.content.pm.ActivityInfo
import android.view.View
import cz.syredex.CalculatorActivity

/** Member forms that the value lists (history, unit values, memory slots, variables, results) and the value-edit screen call, for members held under other names or types. */

/** The stack entry a history row shows, as the history adapter reads it. */
typealias CalcPayload = CalculationSnapshot

fun ValueHolder2.getObjectValue(): CalculationSnapshot? = objectValue

fun CalculationSnapshot.getResult(): GameNode? = result

/** The label in front of a history row: the stack level's name ([ResultLabelFactory]). */
fun ScrollListView.Companion.createCounter(level: Int, scheme: ColorScheme?, scale: Float): View =
    ResultLabelFactory().createLabel(level, scheme, scale)

/** The label in front of a memory slot's row ([CellValueStore.formatIndex]). */
fun ValuePickerList.Companion.label(index: Int): String = CellValueStore().formatIndex(index)

fun MeasuredLayout.setScale(value: Float) {
    scale = value
}

/** How the line's content sits: [Align.RIGHT] puts it at the right edge, the others at the start. */
fun MeasuredLayout.setAlignment(align: Align) {
    rightAligned = align == Align.RIGHT
}

fun MeasuredLayout.setLayoutStyle(align: Align) = setAlignment(align)

/** The number base the value is written in ([HintView.setDirection]). */
fun HintView.setSourceNode(base: Dimension?) = setDirection(base)

fun HintView.setBase(base: Dimension?) = setDirection(base)

/** The vertical placement of the line's content ([MeasuredLayout.layoutStyle]). */
fun HintView.setAlignment(style: NumberNotation) = setLayoutStyle(style)

/** Shows the text (an error message) in place of a value. */
fun HintView.setMessage(text: String?, forceUpdate: Boolean) = setText(text, forceUpdate)

/** The number base the expression is written in ([ExprView.setDisplayMode]). */
fun ExprView.setBase(base: Dimension?) = setDisplayMode(base)

fun ExprView.setDisplayMode(style: NumberNotation) = setLayoutStyle(style)

/** A line embedded in a result card wraps its content to the card's width. */
fun ExprView.setEmbedded(embedded: Boolean) {
    interactionEnabled = embedded
}

/** The expression the line shows ([ExprView.setModel]). */
var ExprView.inputLine: ExprHolder?
    get() = getModel()
    set(value) = setModel(value)

/** A variable's name in the variable list, drawn as a label. */
typealias FormulaView = LabelView

fun LabelView.setFormula(label: String?) {
    text = label
}

fun LabelView.setSizeIndex(appearanceAttr: Int) {
    sizeIndex = appearanceAttr
}

/** The typeface style (Typeface.BOLD, ITALIC, ...) the label is drawn in. */
fun LabelView.setTextStyle(style: Int) {
    textStyle = style
    updateTextSize()
}

fun LabelView.setLabel(label: String?, forceUpdate: Boolean) {
    text = label
    if (forceUpdate) updateTextSize()
    requestLayout()
    invalidate()
}

fun NamedValue.getMode(): AngleMode = mode

/** The converted value in the form the unit shows it ([ConversionFragment.applyModifier]). */
fun ConversionFragment.formatNode(value: GameNode?, mode: AngleMode?): GameNode = applyModifier(value, mode)

fun CalcException.getError(): ErrorCode = error

/** The key of the error's message text: the code's name. */
fun ErrorCode.getKey(): String = name

/** The error's message, in the user's language ([description]). */
fun ErrorCode.getDescription(): String = description

fun ErrorCode.getMessage(): String = getDescription()

/** The editor's part keeps its scale only while it shows: a paused screen drops it. */
fun ScreenUtils.pauseTheme(scheme: ColorScheme?) = resetScale(scheme)

/**
 * Locks the activity to the one orientation the keypad layout shows in, when it shows in only one of them
 * (else it stays free); [swapped] swaps which screen orientation that is.
 */
fun ScreenUtils.applyOrientation(activity: Activity, panel: ViewSettings, swapped: Boolean) {
    val portrait = panel.isVisible(false)
    val landscape = panel.isVisible(true)
    activity.requestedOrientation = when {
        portrait == landscape -> ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        portrait -> if (swapped) ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE else ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        else -> if (swapped) ActivityInfo.SCREEN_ORIENTATION_PORTRAIT else ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
    }
}

/** The standard layout shows in its compact (basic) form. */
fun AppSettings2.prefersBasicMode(): Boolean = isCompact()

/** The keys the keypad layout holds in this orientation and page; the tools menu leaves those out. */
fun ViewSettings.resolveTools(portrait: Boolean, primary: Boolean): Set<KeyCode>? = getMatchingSet(portrait, primary)

/** The ADVANCED calculator's screen in this activity, whose keypad a layout change reloads. */
fun CalculatorActivity.getActions(): CalculatorView? = ScreenUtils.instance.getCalculatorState()

/** Puts the text on the clipboard ([BitmapUtils.copyText]). */
fun BitmapUtils.setTitle(text: String) = copyText(text)

/** The number base the line writes its numbers in ([ExprView.setDisplayMode]). */
var ExprView.displayMode: Dimension?
    get() = getDisplayMode()
    set(value) = setDisplayMode(value)

/** The number base the editor's session writes its numbers in. */
val BaseEditor.direction: Direction
    get() = getDimension()

/** The variable list's mode, which the rows' menus take as their own (STANDARD by name; else none). */
var ValueView.mode: DisplayMode?
    get() = getMode()?.let { DisplayMode.valueOf(it.name) }
    set(value) = setMode(ViewMode.entries.firstOrNull { it.name == value?.name })

/** Only the copy of the symbol is offered, not of the value. */
var ValueView.isCopyOnly: Boolean
    get() = isCopyOnly()
    set(value) = setCopyOnly(value)

val VariableListView.mode: DisplayMode?
    get() = getMode()

/** The result on show, or the current expression evaluated, to store in a variable ([CalcEditor.popResult]). */
fun CalcEditor.resolveNode(allowExpr: Boolean, skipNormalize: Boolean): GameNode? = popResult(allowExpr, skipNormalize)

/** Marks the session changed since it was last saved ([BaseEditor.setDirty]). */
fun BaseEditor.setModified(modified: Boolean) = setDirty(modified)

/** A value that a variable can take as it stands: a number, a variable or an empty place ([ExpressionHelper.isTrivial]). */
fun ExpressionHelper.isSimpleValue(node: GameNode?): Boolean = isTrivial(node)

/** How many plain variables lead the store (the variable list's first group; a function's body sees only them). */
fun BuiltinFunctions.count(): Int = functions.takeWhile { it.isPlain }.size

/** How many entries lead the store before the numbered ones (the variables and the functions). */
fun BuiltinFunctions.visibleCount(): Int = functions.takeWhile { !it.isKeyword }.size

/** The swipe between two of the three editor modes, the alignments naming them in order (default, left, right). */
fun ControllerApi.changeMode(from: Alignment, to: Alignment) = changeMode(modeFor(from), modeFor(to))

private fun modeFor(alignment: Alignment): State = when (alignment) {
    Alignment.ALIGN_LEFT -> State.m
    Alignment.ALIGN_RIGHT -> State.HiPER
    else -> State.d
}

/** The mode indicator of a menu key: the key itself when it is a drawn button. */
val View.indicator: BaseButton?
    get() = this as? BaseButton

/** The evaluation flags a result form is computed with: the alternate (decimal) forms numerically. */
fun BaseEditor.resolveMode(kind: AngleMode?): EvalFlags = when (kind) {
    AngleMode.ALTERNATE, AngleMode.ALTERNATE_FULL -> EvalFlags.NUMERIC
    else -> EvalFlags.DEFAULT
}

/** The number being typed ([CalcState.current2]). */
fun CalcState.getEditedNode(): GameNode? = current2

fun Session.getBase(): Dimension = base

/** Puts the node into the editor as its result ([BaseEditor.enterResult]), as the copy-and-paste dialog pastes. */
fun BaseEditor.selectNode(node: GameNode, allowUi: Boolean, deferNotify: Boolean) = enterResult(node, allowUi, deferNotify)

/** The clipboard's content read as an expression ([BitmapUtils.getClipboardNode]). */
fun BitmapUtils.getRootNode(): Node? = getClipboardNode()

/** A touch on the view goes to the listener, whose answer says whether it took it. */
fun HintView.setOnTouchListener(listener: TouchListener4) = setOnTouchListener { _, event -> listener.onTouch(event) }

/** The line's touches, double taps and keys go to [contract]. */
fun HintView.setTouchListener(contract: TouchContract) {
    val detector = android.view.GestureDetector(context, object : android.view.GestureDetector.SimpleOnGestureListener() {
        override fun onDoubleTap(e: android.view.MotionEvent): Boolean = contract.onMultiTap(e)
    })
    setOnTouchListener { _, event -> detector.onTouchEvent(event) || contract.onTouch(event) }
    setOnKeyListener { _, _, event -> contract.onKeyPressed(event) }
}

/** The first numbered entry (a memory slot, [CellValueStore]) that holds no value: where the variable list's last button stores the result. */
fun BuiltinFunctions.getSelectedIndex(): Int {
    var index = 0
    while (lookup(index.toString())?.expression != null) index++
    return index
}

/** Stores [node] in the numbered entry [index] ([CellValueStore.setValue] keeps the slots so). */
fun BuiltinFunctions.setSelectedNode(index: Int, node: GameNode?) = put(index.toString(), node)

/**
 * Whether the stack editor lets the terms of [node] be put in order: only a plain entry's (its other kinds keep
 * their native order, as it formats its stack entries).
 */
fun CalculatorEditor.transform(node: GameNode): Boolean = classifyNode(node) == EntryKind.PLAIN
