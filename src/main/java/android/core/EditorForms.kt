package android.core

// Members of shared helpers in the forms the editor files call them.

/** The text a key code enters: [AppContext.nameForCode]. */
fun AppContext.textForKey(code: Int): String? = nameForCode(code)

/** The name a function's parameter at [index] takes when none is given: x, y, z, then a, b, c, ... */
fun ExpressionHelper.defaultArgument(index: Int): String = (if (index < 3) 'x' + index else 'a' + (index - 3)).toString()

/** The character a key enters: the first of its symbol. */
fun Operator.code(): Char = getSymbol()!![0]

fun ExpressionHelper.isSpecial(node: GameNode?): Boolean = isSpecialNode(node)

// A node's evaluation in the stack editor's terms: a node is dirty while it waits to be evaluated
// (open), its result is the first value its evaluation left, its error the evaluation's code.
fun Node.isDirty(): Boolean = open

fun Node.error(): ErrorCode = getNodeType()

val Node.result: Node? get() = getFirstChild()

fun Node.invalidate(deep: Boolean) = markDirty()

fun Node.child(i: Int): Node = getChild(i)

/** A request like this one under another angle unit and options (the stack editor re-evaluates an entry of another kind). */
fun Evaluator.withAngleUnit(angleUnit: AngleUnit?, options: Options): Evaluator = forkWith(angleUnit, options)

/** An operator key (it acts on a selected value instead of ending the selection). */
fun Operator.isOperator(): Boolean = category() == KeyCategory.OPERATOR

/** A value the stack editors refuse to push (CalcController2 asks isInvalidNode at the same step). */
fun ExpressionHelper.isErrorNode(node: GameNode?): Boolean = isInvalidNode(node)

/** Whether the node's evaluation left a value ([result]). */
fun ExpressionHelper.hasResult(node: GameNode?): Boolean = node?.getFirstChild() != null

/** Where a mark of [side] stands in the node or its children (BaseEditor looks for a page still marked). */
fun Node.getSatisfied(side: Side): Answer? = getResultFor(side)

/** A list node: an empty slot among its items needs no brackets of its own. */
fun ExpressionHelper.isCollapsibleNode(node: GameNode?): Boolean = isList(node)

/** The previous result before there is one: zero. */
fun ExpressionHelper.initialValue(): GameNode = zeroNode

/** A typed number's value as the request makes it a number node. */
fun Evaluator.evaluateNumber(value: java.math.BigDecimal, exact: Boolean, flagged: Boolean): GameNode = numberNode(value, exact, flagged)

/** The node the request evaluates next (a typed number parsed into an expression). */
fun Evaluator.setResult(node: GameNode?) = setCurrentNode(node)

// A number the stack editor has wrapped in an operator node with further slots (its parts entered one
// after another); the number stands first.
fun ExpressionHelper.isWrappedNumber(node: GameNode?): Boolean =
    node is GroupNode2 && node.childCount > 0 && isNumberNode(node.getChild(0))

fun ExpressionHelper.unwrapNumber(node: GameNode?): EditableNumber = (node as GroupNode2).getChild(0) as EditableNumber

/** A typed number of [text]'s digits in [base] (the stack editor's fresh entry). */
fun ExpressionHelper.parse(text: String?, base: Dimension?): EditableNumber = EditableNumber(text, base)

/** A text read back into an expression (BaseEditor's saved page). */
fun Formatter2.parse(text: String): GameNode? = parseString(text)

// The formatters as BaseEditor makes them: the decimal one through its factory (StateFactory), the
// expression one with fresh settings; their settings follow the editor's evaluation request.
val DecimalFormatter.Companion.factory: StateFactory
    get() = StateFactory()

fun StateFactory.createDefault(): DecimalFormatter = create(NumberFormatSettings().also { it.applyDefaults(false) })

fun StateFactory.createInstance(options: NumberFormatSettings): DecimalFormatter = create(options)

val Formatter2.Companion.factory: Formatter2.Companion
    get() = this

fun Formatter2.Companion.createFormatter(): Formatter2 = create(Labels2())

fun NumberFormatSettings.attach(evaluator: Evaluator?) = setEvaluator(evaluator)

fun DecimalFormatter.getSettings(): NumberFormatSettings = settings
