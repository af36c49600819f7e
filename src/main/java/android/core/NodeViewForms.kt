package android.core

import java.math.BigDecimal

// Member forms that the result views (NodeViewFactory, ResultLabelFactory, SuperSubscriptBox, TableElement) call on the result pages,
// views and styles they use, for members the classes hold under other names or as Kotlin properties.

/** A result value field takes taps to select its value (so that it can be copied). */
fun HintView.setEditable(editable: Boolean) {
    tapToSelect = editable
}

/** A multi-line value field lays its value out to the view's width (it wraps). */
fun HintView.setMultiline(multiline: Boolean) {
    interactionEnabled = multiline
}

/** The graph names its y axis ([PatternRule.label]). */
fun PatternRule.hasFlaggedOperands(): Boolean = label != null

/** The name of the graph's y axis ([PatternRule.label]). */
fun PatternRule.getHeaderText(): String = label ?: ""

/** The graph runs along a named x variable ([PatternRule.variable]). */
fun PatternRule.isComplete(): Boolean = variable != null

/** The variable that runs along the graph's x axis ([PatternRule.variable]). */
fun PatternRule.getVariable(): String = variable ?: ""

/** The header of a two-variable plot: the two variables it runs along. */
fun ExpressionNode.getHeaderText(): String = (firstVariable ?: "") + "" + (secondVariable ?: "")

/** The solutions found, each a [SolutionEntry] ([SolverResultView.getEntries]). */
fun SolverResultView.getItems(): MutableList<ValueHolder>? = getEntries()

/** The kind of a found solution ([ValueHolder.type]). */
fun ValueHolder.getType(): Classification = type

/** The solution's value ([ValueHolder.input]). */
fun ValueHolder.getValue(): GameNode = input

/** The value the solution is compared with ([ValueHolder.output]); null where it stands alone. */
fun ValueHolder.getArg(): GameNode? = output

/** The relation [value] [operator] [arg] (as [ExpressionHelper.combine] builds it). */
fun ExpressionHelper.formatWithBase(value: GameNode, operator: Operator, arg: GameNode?): GameNode =
    combine(value, operator, arg!!)

/** The angle system the swap goes to, as an [Alignment] (by name; others: DEFAULT). */
fun SwapAction.getToSide(): Alignment = Alignment.values().firstOrNull { it.name == toSide.name } ?: Alignment.DEFAULT

/** The angle system the fraction is reduced in ([SelectionCursor.callback]), as an [Alignment] (by name; others: DEFAULT). */
fun ReduceFunction.getMode(): Alignment = Alignment.values().firstOrNull { it.name == callback.name } ?: Alignment.DEFAULT

/** The range button: its presses go to [target]'s range settings ([ArrowIconView.setCallback]). */
fun ArrowIconView.setTarget(target: StateListener?) = setCallback(target)

/** The kind of values the page shows ([SelectionCursor.policy]). */
fun SelectionCursor.getPolicy(): EntryKind = policy

/** A text size of the theme for the given display mode ([BaseRenderer.getScaledTextStyle]). */
fun BaseRenderer.getDimension(key: String, type: DisplayMode?): Token? = getScaledTextStyle(key, type)

/** The size a text style gives ([Token.weight]). */
fun Token.getValue(): Float = weight

/** The label's text size before the screen part's scale ([ScalableTextView2.setTextScale]). */
fun ScalableTextView2.setScaledTextSize(size: Float) = setTextScale(size)

/** The angle unit the session's results are simplified in ([Session.status]). */
fun Session.getStatus(): Alignment = status

/** The first of the three results of a decomposition page ([DerivativeOperation.getPrimary]). */
fun DerivativeOperation.getFirstPart(): GameNode? = getPrimary()

/** The second of the three results of a decomposition page ([DerivativeOperation.getSecondary]). */
fun DerivativeOperation.getSecondPart(): GameNode? = getSecondary()

/** The third of the three results of a decomposition page ([DerivativeOperation.getTertiary]). */
fun DerivativeOperation.getThirdPart(): GameNode? = getTertiary()

/** The angle the gauge shows beside its argument ([AngularValue.getAngleValue]). */
fun AngularValue.getSecondary(): GameNode? = getAngleValue()

/** The intervals the ruler shows ([ResultResolver.getRange]). */
fun ResultResolver.getIntervals(): IntervalSet? = getRange()

/** The ruler leaves a margin on each side once the range was cut to its bounds ([ResultResolver.isResolved]). */
fun ResultResolver.isCompact(): Boolean = isResolved()

/** The number of values in a list (null: none) ([ExpressionHelper.countNodes]). */
fun ExpressionHelper.countItems(nodes: List<GameNode>?): Int = countNodes(nodes)

/** The values the page shows ([Formula.getPageList]). */
fun SelectionCursor.getValues(): MutableList<GameNode>? = getPageList()

/**
 * Whether the page's expression still holds a unit waiting for its value ([Evaluator.hasPendingUnit]);
 * the value fields then take the plain style, as the result list draws such results.
 */
fun Formula.getScreenPercent(): Boolean = Evaluator.hasPendingUnit(getBaseSource())

/** The text of a boolean result ([Formatter2.formatAny]). */
fun ExpressionHelper.toDisplayText(node: GameNode): String = Formatter2.getInstance()!!.formatAny(node)

/** The page's values ([Formula.getChunkList]), as the list view names them. */
fun FormulaNode.getChildren(): MutableList<GameNode>? = getChunkList()

/** The kind of values the page shows ([FormulaNode.scope]). */
fun FormulaNode.getScope(): EntryKind = scope

/** The variable of that name ([BuiltinFunctions.lookup]). */
fun BuiltinFunctions.findByName(name: String): FunctionCall? = lookup(name)

/** The variable's value ([FunctionCall.expression]). */
fun FunctionCall.getExpression(): GameNode? = expression

/** The variable's name ([FunctionCall.name]). */
fun FunctionCall.getName(): String = name!!

/**
 * Whether the script box is drawn between its two marks: the group is expanded by its last operand
 * ([GroupNode2.isExpanded], which the script and sum operators ask).
 */
fun GroupNode2.needsWrap(): Boolean = isExpanded()

/** Whether the grid's last real column holds only placeholders ([CellGrid.isTrailingEmpty]); the table then draws no indicator. */
fun ExpressionHelper.isGroupTrivial(group: CellGrid): Boolean = group.isTrailingEmpty()

/**
 * The page's expression where it still holds a unit waiting for its value ([Evaluator.hasPendingUnit]); null where
 * it holds none. [NodeViewFactory.isEligible] asks for it.
 */
fun Formula.getPendingUnit(): GameNode? = getBaseSource().takeIf { Evaluator.hasPendingUnit(it) }

/** Whether the value is negative ([ExpressionHelper.isNegativeValued]); the value list titles a negative value apart. */
fun GameNode.isNegative(): Boolean = ExpressionHelper.isNegativeValued(this)

/**
 * Whether the listed values need no title: the value's first result is a plain expression ([ExpressionHelper.isPlain]).
 * The value itself ([source]) only chooses the title's text.
 */
fun RootValue.Companion.isPlain(source: GameNode, result: GameNode?): Boolean = ExpressionHelper.isPlain(result)

/** The rule's values take the plain style where its expression has a special form ([SelectionRule.isSpecial]). */
fun SelectionRule.getFlag(): Boolean = isSpecial

/** What an empty value list shows in place of its values: its value, else its expression. */
fun FormulaNode.getOutput(): GameNode = page ?: getBaseSource()

/** The expression written out as text ([Formatter2.formatAny]). */
fun GameNode.getText(): String = Formatter2.getInstance()!!.formatAny(this)

/** The page's value once it is a number ([SimplifiableExpression.isResultConstant]). */
fun SimplifiableExpression.getResult(): EditableNumber = page as EditableNumber

/** A whole number's value as a long (it must be whole and fit). */
fun ExpressionHelper.getValueRef(value: BigDecimal): Long = value.longValueExact()

/** Finishes a number's digits for display ([DecimalFormatter.formatLeading]: decimal point, minus sign). */
fun DecimalFormatter.appendInBase(builder: StringBuilder, number: CalcNumber?, pointAlways: Boolean) =
    formatLeading(builder, number, pointAlways)
