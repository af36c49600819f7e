package android.core

import java.math.BigDecimal
import java.math.MathContext

/**
 * The algebra engine's request: the settings an evaluation runs under (angle unit, flags, lenient and
 * limit modes, complex mode) and the node arithmetic the solvers, the differentiator and the
 * simplifier build their results with. Two numbers combine to a number; anything else becomes the
 * operand chain (FormulaChain) or operator node (GroupNode2) the rest of the engine reads.
 */
class Evaluator() {
    @set:JvmName("assignAngleUnit")
    var angleUnit: AngleUnit = AngleUnit.DEFAULT
    var flags: EvalFlags = EvalFlags.DEFAULT
    var mathContext: MathContext = MathContext.DECIMAL128
    private var lenient = false
    private var limitMode = false
    private var complexMode = false
    private var saved = false
    private var approximateMode = false
    private var recording = false
    private var autoSimplify = true
    private var suppressErrors = false

    /** The request a job runs under (Formula's page evaluation) and the node the job evaluates. */
    private var calculator: Evaluator? = null
    private var expression: GameNode? = null

    /** A job for its owner (Formula passes null); it evaluates through the request set on it. */
    constructor(owner: Any?) : this()

    /** A job evaluating [input] under [engine] (the editor's entry evaluation). */
    constructor(engine: Evaluator?, input: GameNode?, owner: Any?) : this() {
        this.calculator = engine
        this.expression = input
    }

    constructor(angleUnit: AngleUnit, flags: EvalFlags) : this() {
        this.angleUnit = angleUnit
        this.flags = flags
    }

    /** A request with the same settings, to run a sub-evaluation without touching this one. */
    fun copy(): Evaluator {
        val other = Evaluator(angleUnit, flags)
        other.mathContext = mathContext
        other.arithmetic = arithmetic.copy()
        other.lenient = lenient
        other.limitMode = limitMode
        other.complexMode = complexMode
        other.saved = saved
        other.approximateMode = approximateMode
        other.recording = recording
        other.autoSimplify = autoSimplify
        other.suppressErrors = suppressErrors
        other.exact = exact
        other.rounding = rounding
        other.defaultPolicy = defaultPolicy
        other.options = options
        other.context = context
        other.policy = policy
        other.alignment = alignment
        other.variables = variables.copy()
        other.names.addAll(names)
        other.functions.addAll(functions)
        return other
    }

    fun copy(angleUnit: AngleUnit): Evaluator {
        val other = copy()
        other.angleUnit = angleUnit
        return other
    }

    fun derive(): Evaluator = copy()

    fun copyWith(): Evaluator = copy()

    fun derive(angleUnit: AngleUnit, flags: EvalFlags): Evaluator {
        val other = copy()
        other.angleUnit = angleUnit
        other.flags = flags
        return other
    }

    fun withContext(angleUnit: AngleUnit, flags: EvalFlags): Evaluator = derive(angleUnit, flags)

    /**
     * A request for the expression engine's reduce mode and result complexity (ConversionsActivity): NUMERIC
     * evaluates approximately, NUMBER evaluates to a number only.
     */
    fun createEvaluator(mode: cz.syredex.math.`ExpressionEngine$ReduceMode`, complexity: cz.syredex.math.`ExpressionEngine$ResultComplexity`): Evaluator =
        derive(
            when (mode) { cz.syredex.math.`ExpressionEngine$ReduceMode`.NUMERIC -> AngleUnit.APPROXIMATE },
            when (complexity) { cz.syredex.math.`ExpressionEngine$ResultComplexity`.NUMBER -> EvalFlags.NUMERIC }
        )

    fun setSimplifyOutput(simplify: Boolean) = setAutoSimplify(simplify)

    /** A copy of the request (the form the result pages use). */
    fun withOptions(): Evaluator = copy()

    /** A request like this one for a matrix's rows to be combined on (CellGrid). */
    fun withDefaults(): Evaluator = copy()

    fun withOptions(angleUnit: AngleUnit, flags: EvalFlags): Evaluator = derive(angleUnit, flags)

    fun create(angleUnit: AngleUnit, flags: EvalFlags): Evaluator = derive(angleUnit, flags)

    fun create(): Evaluator = copy()

    /** A request for the given purpose (evaluation, simplification, range search ...). */
    fun create(context: Context2): Evaluator {
        val other = copy()
        other.context = context
        return other
    }

    fun fork(): Evaluator = copy()

    fun fork(context: Context2): Evaluator = create(context)

    fun fork(context: Context2, options: Options): Evaluator {
        val other = create(context)
        other.options = options
        return other
    }

    /** A request under the given angle unit and options (the editor's evaluation in an angle mode). */
    fun forkWith(angleUnit: AngleUnit?, options: Options): Evaluator {
        val other = copy()
        if (angleUnit != null) other.angleUnit = angleUnit
        other.options = options
        return other
    }

    /** The request with the number mode (angle unit) and precision mode (flags) given, or the same modes. */
    fun withModes(numberMode: NumberMode, precisionMode: PrecisionMode): Evaluator = derive(numberMode, precisionMode)

    fun withModes(): Evaluator = copy()

    fun getNumberMode(): NumberMode = angleUnit

    fun getResultMode(): NumberMode = angleUnit

    fun setNumberMode(mode: NumberMode) {
        this.angleUnit = mode
    }

    fun precisionMode(): PrecisionMode = flags

    fun setPrecisionMode(mode: PrecisionMode) {
        this.flags = mode
    }

    /** The digits and rounding the request computes with. */
    fun settings(): MathContext = mathContext

    fun setSettings(settings: MathContext) {
        this.mathContext = settings
    }

    fun angleUnit(): AngleUnit = angleUnit

    fun setAngleUnit(angleUnit: AngleUnit) {
        this.angleUnit = angleUnit
    }

    /** The big-decimal engine this request computes numbers with. */
    var arithmetic: BigRealMath = BigRealMath()

    fun arithmetic(): BigRealMath = arithmetic

    val math: BigRealMath
        get() = arithmetic

    fun math(): BigRealMath = arithmetic

    fun getCalculator(): Evaluator? = calculator

    fun setCalculator(calculator: Evaluator?) {
        this.calculator = calculator
    }

    fun setExpression(expression: GameNode?) {
        this.expression = expression
    }

    /** Runs the job: the expression's value (under the request set on it) becomes its children. */
    fun evaluate() {
        val node = expression ?: return
        val request = calculator ?: this
        node.children = request.evaluate(node).toMutableList()
    }

    fun setEngine(engine: Evaluator?) = setCalculator(engine)

    fun setInput(input: GameNode?) = setExpression(input)

    /** Runs the job, keeping an evaluation error as the job's status (see [error]). */
    fun run() {
        status = ErrorCode.NONE
        try {
            evaluate()
        } catch (e: CalcException) {
            status = e.payload
        }
    }

    /** The last job's error, NONE after a clean run. */
    fun error(): ErrorCode = status

    /** The job's value: the first child the evaluation left on its node. */
    fun output(): GameNode? {
        val node = expression ?: return null
        return if (node.childCount == 0) null else node.getChild(0)
    }

    fun isLenient(): Boolean = lenient

    fun setLenient(lenient: Boolean) {
        this.lenient = lenient
    }

    fun isLimitMode(): Boolean = limitMode

    fun setLimitMode(limitMode: Boolean) {
        this.limitMode = limitMode
    }

    fun isComplexMode(): Boolean = complexMode

    fun setComplexMode(complexMode: Boolean) {
        this.complexMode = complexMode
    }

    fun isSaved(): Boolean = saved

    fun setSaved(saved: Boolean) {
        this.saved = saved
    }

    fun setApproximate(approximate: Boolean) {
        this.approximateMode = approximate
    }

    fun setRecording(recording: Boolean) {
        this.recording = recording
    }

    fun isAutoSimplify(): Boolean = autoSimplify

    fun setAutoSimplify(autoSimplify: Boolean) {
        this.autoSimplify = autoSimplify
    }

    fun suppressErrors(): Boolean = suppressErrors

    fun setSuppressErrors(suppressErrors: Boolean) {
        this.suppressErrors = suppressErrors
    }

    fun setSimplify(simplify: Boolean) = setAutoSimplify(simplify)

    // Further settings: exactness, rounding, how the request expands and formats

    private var exact = false
    private var rounding = true
    private var defaultPolicy: DefaultPolicy = DefaultPolicy.DEFAULT
    private var options: Options = Options.DEFAULT
    private var context: Context2 = Context2.EVALUATE
    private var status: ErrorCode = ErrorCode.NONE

    /** The angle unit a cursor's request resolves its values in (null: the request's own). */
    var policy: AngleUnit? = null

    /** The angle unit as the bound resolvers read it. */
    var alignment: Alignment = Alignment.RADIAN

    fun isExact(): Boolean = exact

    fun setExact(exact: Boolean) {
        this.exact = exact
    }

    fun setRounding(rounding: Boolean) {
        this.rounding = rounding
    }

    /** Whether a simplification multiplies products out (expands) or keeps factors (factors). */
    private var expanding = false
    private var factoring = true

    fun setExpanding(expanding: Boolean) {
        this.expanding = expanding
    }

    fun setFactoring(factoring: Boolean) {
        this.factoring = factoring
    }

    /** Whether the request evaluates a selected part of an expression, and whether it shifts the selection by one. */
    private var selectionMode = false
    private var offset = false

    fun setSelectionMode(selectionMode: Boolean) {
        this.selectionMode = selectionMode
    }

    fun setOffset(offset: Boolean) {
        this.offset = offset
    }

    fun policy(): DefaultPolicy = defaultPolicy

    fun setPolicy(policy: DefaultPolicy) {
        this.defaultPolicy = policy
    }

    fun applyPolicy(policy: DefaultPolicy) = setPolicy(policy)

    fun setOptions(options: Options) {
        this.options = options
    }

    fun setContext(context: Context2) {
        this.context = context
    }

    fun currentContext(): Context2 = context

    /** The form values are shown in (BaseEditor.getFormat): what setFormat gave. */
    private var displayFormat: DisplayFormat? = null

    fun getFormat(): DisplayFormat? = displayFormat

    fun setFormat(format: DisplayFormat?) {
        displayFormat = format
    }

    /** Whether a bound may stay symbolic (not while the request runs numerically). */
    fun symbolicAllowed(): Boolean = !approximateMode && flags != EvalFlags.NUMERIC

    /** Whether the request computes approximately, so that its results need an exact rerun. */
    fun isDirty(): Boolean = approximateMode

    /** Whether values past the real range (complex results) are available. */
    fun isAvailable(): Boolean = complexMode

    // Variables and user functions the request evaluates with

    private var variables = Environment(ArrayList())
    private val functions: MutableList<IFunction> = ArrayList()

    fun getEnvironment(): Environment? = variables

    fun setEnvironment(environment: Environment?) {
        variables = environment ?: Environment(ArrayList())
        names.clear()
    }

    /** The variable's binding, null while the variable is free. */
    fun findVariable(name: String): KeyLookup? = variables.lookup(name)

    fun variableInfo(name: String): KeyLookup? = findVariable(name)

    /** Frees the variable: later evaluations keep it as a symbol. */
    fun clearVariable(name: String) {
        if (!names.remove(name)) return
        val current = variables
        variables = Environment(ArrayList())
        for (other in names) current.lookup(other)?.let { variables.put(other, it.getValue()) }
    }

    /** The names bound through [bindVariable], in binding order. */
    private val names = LinkedHashSet<String>()

    /** The names bound through [bindVariable], in binding order (KnownNames). */
    fun boundNames(): List<String> = names.toList()

    fun removeVariable(name: String) = clearVariable(name)

    /** Binds the variable to a value for later evaluations. */
    fun bindVariable(name: String, value: GameNode) {
        names.add(name)
        variables.put(name, value)
    }

    fun findFunction(name: String): IFunction? {
        for (function in functions) {
            if (function.name == name) return function
        }
        return null
    }

    fun clearFunction(name: String) {
        functions.removeAll { it.name == name }
    }

    fun addFunction(function: IFunction) {
        clearFunction(function.name ?: "")
        functions.add(function)
    }

    /** Marks the expression the request evaluates next (a user function's body is bound while it runs). */
    fun bindExpression(expression: GameNode) {
        this.expression = expression
    }

    /** The settings to go back to after a temporary change (see [restoreState]). */
    fun saveState(): Evaluator = copy()

    fun restoreState(saved: Evaluator) {
        angleUnit = saved.angleUnit
        flags = saved.flags
        mathContext = saved.mathContext
        lenient = saved.lenient
        limitMode = saved.limitMode
        complexMode = saved.complexMode
        approximateMode = saved.approximateMode
        autoSimplify = saved.autoSimplify
        exact = saved.exact
        variables = saved.variables.copy()
        names.clear()
        names.addAll(saved.names)
    }

    /** The request as the scope of its variable assignments. */
    fun variableScope(): Evaluator? = this

    fun assignments(): Evaluator = this

    operator fun set(name: String, value: GameNode) = bindVariable(name, value)

    // The editor's session: its mode and display parameters

    private var state: State? = null
    private var locked = false
    private var displayEnabled = true
    private var dimension: Dimension? = null
    private var digitsValue = 0
    private var digits = 0
    private var precision = 0
    private var busy = false
    private var autoExpand = false

    fun setState(state: State?) {
        this.state = state
    }

    /** The session's mode (the editor's state). */
    val mode: State?
        get() = state

    /** The session set up at once: dimension, busy flag, digits, precision, mode and auto-expansion. */
    fun set(dimension: Dimension?, busy: Boolean, digits: Int, precision: Int, state: State?, autoExpand: Boolean) {
        setParameters(dimension, digits, digits, precision, busy, autoExpand)
        setState(state)
    }

    /** Whether the session's mode is fixed (no mode switch while locked). */
    fun isLocked(): Boolean = locked

    fun setLocked(locked: Boolean) {
        this.locked = locked
    }

    fun isDisplayEnabled(): Boolean = displayEnabled

    fun setDisplayEnabled(enabled: Boolean) {
        this.displayEnabled = enabled
    }

    /** The keypad's dimension, digit settings and precision the session evaluates and shows with. */
    fun setParameters(dimension: Dimension?, digitsValue: Int, digits: Int, precision: Int, busy: Boolean, autoExpand: Boolean) {
        this.dimension = dimension
        this.digitsValue = digitsValue
        this.digits = digits
        this.precision = precision
        this.busy = busy
        this.autoExpand = autoExpand
        if (precision > 0) mathContext = MathContext(precision)
    }

    /** The session's precision, as last set (ExpressionParserFactory gives it to a new parser's settings). */
    fun refresh(): Int = precision

    /** The same, with the keypad's digits setting given as its on/off switch (ViewSettings.getDigitsValue): on is 1, off 0. */
    fun setParameters(dimension: Dimension?, digitsValue: Boolean, digits: Int, precision: Int, busy: Boolean, autoExpand: Boolean) =
        setParameters(dimension, if (digitsValue) 1 else 0, digits, precision, busy, autoExpand)

    // How a formatting request writes an expression out

    private var lexer: SimpleLexer? = null
    private var actions: DocumentActions? = null
    private var inputPolicy: DefaultPolicy = DefaultPolicy.DEFAULT
    private var outputPolicy: DefaultPolicy = DefaultPolicy.DEFAULT
    private var primaryPolicy: DefaultPolicy = DefaultPolicy.DEFAULT
    private var secondaryPolicy: DefaultPolicy = DefaultPolicy.DEFAULT
    private var displayAngleUnit: AngleUnit = AngleUnit.DEFAULT
    private var displayOptions: Options = Options.DEFAULT
    private var formatted = false
    private var highlighted = false
    private var grouped = false
    private var editable = true
    private var active = true
    private var cacheEnabled = true
    private var compact = false
    private var verbose = false
    private var changed = false
    private var accuracyName = ""
    private var inputText = ""
    private var resultText = ""
    private var extractText = ""

    fun setLexer(lexer: SimpleLexer) {
        this.lexer = lexer
    }

    fun setActions(actions: DocumentActions) {
        this.actions = actions
    }

    fun setInputPolicy(policy: DefaultPolicy) {
        this.inputPolicy = policy
    }

    fun setOutputPolicy(policy: DefaultPolicy) {
        this.outputPolicy = policy
    }

    fun setPrimaryPolicy(policy: DefaultPolicy) {
        this.primaryPolicy = policy
    }

    fun setSecondaryPolicy(policy: DefaultPolicy) {
        this.secondaryPolicy = policy
    }

    fun setDisplayAngleUnit(angleUnit: AngleUnit) {
        this.displayAngleUnit = angleUnit
    }

    fun setDisplayOptions(options: Options) {
        this.displayOptions = options
    }

    fun setFormatted(formatted: Boolean) {
        this.formatted = formatted
    }

    fun setHighlighted(highlighted: Boolean) {
        this.highlighted = highlighted
    }

    fun setGrouped(grouped: Boolean) {
        this.grouped = grouped
    }

    fun setEditable(editable: Boolean) {
        this.editable = editable
    }

    fun setActive(active: Boolean) {
        this.active = active
    }

    fun setCacheEnabled(enabled: Boolean) {
        this.cacheEnabled = enabled
    }

    fun setCompact(compact: Boolean) {
        this.compact = compact
    }

    fun setVerbose(verbose: Boolean) {
        this.verbose = verbose
    }

    fun markChanged(changed: Boolean) {
        this.changed = changed
    }

    fun setAccuracyName(name: String) {
        this.accuracyName = name
    }

    fun setInputText(text: String) {
        this.inputText = text
    }

    fun setResultText(text: String) {
        this.resultText = text
    }

    fun setExtractText(text: String) {
        this.extractText = text
    }

    // Node arithmetic

    private fun valueOf(node: GameNode?): BigDecimal? =
        if (ExpressionHelper.isNumberNode(node)) ExpressionHelper.valueOfNumber(node!!) else null

    private fun chain(first: GameNode, operator: Operator, second: GameNode): FormulaChain {
        val chain = FormulaChain()
        chain.addOperand(first.copyNode(false))
        chain.addOperator(operator)
        chain.addOperand(second.copyNode(false))
        return chain
    }

    fun add(first: GameNode, second: GameNode): GameNode {
        if (ExpressionHelper.isZero(first)) return second
        if (ExpressionHelper.isZero(second)) return first
        return foldOrChain(first, Operator.PLUS, second) { a, b -> a.add(b, mathContext) }
    }

    fun sum(first: GameNode, second: GameNode): GameNode = add(first, second)

    fun combine(first: GameNode, second: GameNode): GameNode = add(first, second)

    fun addTerms(first: GameNode, second: GameNode): GameNode = add(first, second)

    /** Adds the second term, or subtracts it where add is false. */
    fun addTerms(first: GameNode, second: GameNode, add: Boolean): GameNode = accumulate(first, second, add)

    fun subtract(first: GameNode, second: GameNode): GameNode {
        if (ExpressionHelper.isZero(second)) return first
        return foldOrChain(first, Operator.MINUS, second) { a, b -> a.subtract(b, mathContext) }
    }

    fun minus(first: GameNode, second: GameNode): GameNode = subtract(first, second)

    fun multiply(first: GameNode, second: GameNode): GameNode {
        if (ExpressionHelper.isOne(first)) return second
        if (ExpressionHelper.isOne(second)) return first
        return foldOrChain(first, Operator.MULTIPLY, second) { a, b -> a.multiply(b, mathContext) }
    }

    fun times(first: GameNode, second: GameNode): GameNode = multiply(first, second)

    fun product(first: GameNode, second: GameNode): GameNode = multiply(first, second)

    fun multiplyTerms(first: GameNode, second: GameNode): GameNode = multiply(first, second)

    fun scale(first: GameNode, second: GameNode): GameNode = multiply(first, second)

    fun divide(first: GameNode, second: GameNode): GameNode {
        if (ExpressionHelper.isOne(second)) return first
        return foldOrChain(first, Operator.DIVIDE, second) { a, b -> if (b.signum() != 0) a.divide(b, mathContext) else null }
    }

    /** Two numbers fold into the number [fold] gives; anything else (or no fold) becomes an operand chain. */
    private inline fun foldOrChain(
        first: GameNode, operator: Operator, second: GameNode, fold: (BigDecimal, BigDecimal) -> BigDecimal?
    ): GameNode {
        val a = valueOf(first)
        val b = valueOf(second)
        if (a != null && b != null) fold(a, b)?.let { return ExpressionHelper.numberFromDecimal(it) }
        return chain(first, operator, second)
    }

    /** The quotient, or null where the divisor is a zero number. */
    fun tryDivide(first: GameNode, second: GameNode): GameNode? {
        if (ExpressionHelper.isZero(second)) return null
        return divide(first, second)
    }

    fun quotient(first: GameNode, second: GameNode): GameNode? = tryDivide(first, second)

    fun quotient(first: GameNode, second: GameNode, simplify: Boolean): GameNode? {
        val result = tryDivide(first, second) ?: return null
        return if (simplify) simplify(result, true) else result
    }

    fun power(base: GameNode, exponent: GameNode): GameNode {
        if (ExpressionHelper.isOne(exponent)) return base
        val a = valueOf(base)
        val b = valueOf(exponent)
        if (a != null && b != null && b.signum() >= 0 && b.stripTrailingZeros().scale() <= 0 && b < BigDecimal(1000)) {
            return ExpressionHelper.numberFromDecimal(a.pow(b.intValueExact(), mathContext))
        }
        return ExpressionHelper.buildNode(Operator.POWER, base.copyNode(false), exponent.copyNode(false))
    }

    fun pow(base: GameNode, exponent: GameNode): GameNode = power(base, exponent)

    /** The degree-th root: a number where the root of a number is exact, else the power with the reciprocal degree. */
    fun root(value: GameNode, degree: GameNode): GameNode {
        val a = valueOf(value)
        val n = valueOf(degree)
        if (a != null && n != null && n.signum() > 0 && n.stripTrailingZeros().scale() <= 0) {
            val odd = n.toBigInteger().testBit(0)
            if (a.signum() < 0 && !odd && !complexMode) throw CalcException(ErrorCode.NEGATIVE_ROOT)
            if (a.signum() >= 0 || odd) {
                val root = BigDecimal(Math.pow(a.abs().toDouble(), 1.0 / n.toDouble())).setScale(0, java.math.RoundingMode.HALF_UP)
                if (root.pow(n.intValueExact()).compareTo(a.abs()) == 0) {
                    return ExpressionHelper.numberFromDecimal(if (a.signum() < 0) root.negate() else root)
                }
            }
        }
        return power(value, divide(ExpressionHelper.oneNode, degree))
    }

    fun exponentiate(base: GameNode, exponent: GameNode): GameNode = power(base, exponent)

    /** e to the given power. */
    fun exponentiate(exponent: GameNode): GameNode = power(ExpressionHelper.eNode, exponent)

    fun negate(node: GameNode): GameNode {
        val a = valueOf(node)
        if (a != null) return ExpressionHelper.numberFromDecimal(a.negate())
        return multiply(ExpressionHelper.negOneNode, node)
    }

    fun halve(node: GameNode): GameNode = divide(node, ExpressionHelper.twoNode)

    fun reciprocal(node: GameNode): GameNode = divide(ExpressionHelper.oneNode, node)

    fun negOne(): GameNode = ExpressionHelper.negOneNode

    fun unit(): GameNode = ExpressionHelper.oneNode

    fun positiveInfinity(): GameNode = ExpressionHelper.infinityNode

    fun negativeInfinity(): GameNode = negate(ExpressionHelper.infinityNode)

    /** The number node of a value (flagged as ExpressionHelper.numberFromDecimal flags it). */
    fun numberNode(value: BigDecimal, exact: Boolean, flagged: Boolean): EditableNumber =
        ExpressionHelper.numberFromDecimal(value, flagged)

    /** A number node of the value written in the given base (a stack entry keeps its typed number's base). */
    fun numberNode(value: BigDecimal, base: Direction?, flagged: Boolean): EditableNumber {
        val number = ExpressionHelper.numberFromDecimal(value, flagged)
        number.buffer?.numberType = base
        return number
    }

    /** A value checked before the stack editor takes it: one that does not stand is a syntax error. */
    fun validate(node: Node) {
        if (!node.isValid()) throw CalcException(ErrorCode.SYNTAX)
    }

    /** The imaginary unit i, the operator node the complex results multiply their imaginary part with. */
    fun imaginaryUnit(): GameNode = GroupNode2().also { it.setMode(Operator.IMAGINARY_UNIT) }
    fun addNodes(first: GameNode, second: GameNode): GameNode = add(first, second)

    fun subtractNodes(first: GameNode, second: GameNode): GameNode = subtract(first, second)

    fun difference(first: GameNode, second: GameNode): GameNode = subtract(first, second)

    fun combineWith(first: GameNode, second: GameNode): GameNode = add(first, second)

    /** Adds (or, with add false, subtracts) a term to a running total. */
    fun accumulate(total: GameNode, term: GameNode, add: Boolean): GameNode =
        if (add) add(total, term) else subtract(total, term)

    fun scaleBy(node: GameNode, factor: GameNode): GameNode? = multiply(node, factor)

    /** The implicit product of two nodes (written side by side). */
    fun joinWith(first: GameNode, second: GameNode): GameNode = multiply(first, second)

    fun fraction(numerator: GameNode, denominator: GameNode, simplify: Boolean): GameNode? =
        quotient(numerator, denominator, simplify)

    fun negateNode(node: GameNode): GameNode = negate(node)

    /** The node under a prefix minus. */
    fun wrapNegation(node: GameNode): GameNode = ExpressionHelper.buildNode(Operator.NEGATE, node.copyNode(false))

    /** The n-th root of a node: the power with the reciprocal exponent. */
    fun principalRoot(node: GameNode, degree: GameNode): GameNode = power(node, reciprocal(degree))

    private fun function(operator: Operator, argument: GameNode): GameNode =
        ExpressionHelper.buildNode(operator, argument.copyNode(false))

    fun absOf(node: GameNode): GameNode = function(Operator.ABS, node)

    fun logOf(node: GameNode): GameNode = function(Operator.LN, node)

    fun ln(node: GameNode): GameNode = logOf(node)

    fun cosineOf(node: GameNode): GameNode = function(Operator.COS, node)

    /** The product logarithm (Lambert W) of the node, which its own derivative is built from. */
    fun zeroFor(node: GameNode): GameNode = function(Operator.LAMBERT_W, node)

    fun eulerNumber(): GameNode = ExpressionHelper.eNode

    fun defaultNode(): GameNode = Companion.defaultNode()

    /** A number node of the value (the callers' second flag is not kept apart). */
    fun fromDecimal(value: BigDecimal, flagged: Boolean, exact: Boolean): GameNode = ExpressionHelper.numberFromDecimal(value, flagged)

    fun createNumber(value: BigDecimal, flagged: Boolean, exact: Boolean): GameNode = fromDecimal(value, flagged, exact)

    fun wrapNode(value: BigDecimal, flagged: Boolean, exact: Boolean): GameNode = fromDecimal(value, flagged, exact)

    /** [node] put into the empty operator node [wrapper] as its operand (ParamValidationRule binds the result). */
    fun wrapNode(node: GameNode, wrapper: GroupNode2): GameNode {
        wrapper.insertChild2(wrapper.childCount, node.copyNode(true))
        return wrapper
    }

    fun toNode(value: BigDecimal, flagged: Boolean): GameNode = fromDecimal(value, flagged, false)

    fun cloneNode(node: GameNode): GameNode = node.copyNode(true)

    /** The result of an operator between two operands of a chain, as a one-element list. */
    fun applyOperator(operator: Operator, unit: Any?, first: GameNode?, second: GameNode?, flagged: Boolean, chain: FormulaChain?): List<GameNode> {
        val left = first ?: ExpressionHelper.getZeroNode()
        val right = second ?: ExpressionHelper.getZeroNode()
        val result = when (operator) {
            Operator.PLUS, Operator.ADD -> add(left, right)
            Operator.MINUS, Operator.SUBTRACT -> subtract(left, right)
            Operator.MULTIPLY, Operator.IMPLICIT_MULTIPLY -> multiply(left, right)
            Operator.DIVIDE -> divide(left, right)
            Operator.POWER -> power(left, right)
            else -> chain(left, operator, right)
        }
        return ExpressionHelper.singletonList(result)
    }

    /** Clears the last error before a chain is evaluated. */
    fun prepare(chain: FormulaChain) {
        status = ErrorCode.NONE
    }

    /** A request for the node: a copy of this one whose job is the node (ExpressionHelper.evaluateNode runs it). */
    fun prepare(node: Node): Evaluator {
        val request = copy()
        request.setExpression(node)
        return request
    }

    /** The node the job evaluates. */
    fun getExpression(): GameNode? = expression

    // Evaluation of an operator node whose operands are evaluated already (GroupNode2.applyMove)

    /** The operator node being evaluated (the node whose operands the evaluate* calls receive). */
    private var currentNode: GameNode? = null

    fun setCurrentNode(node: GameNode?) {
        this.currentNode = node
    }

    /**
     * The operator applied to evaluated operands: the node arithmetic where it folds, a number where the
     * node holds no variable and evaluates numerically, else the operator node itself.
     */
    private fun applied(node: GroupNode2): GameNode {
        if (ExpressionHelper.containsVariable(node)) return node
        return try {
            approximate(node, true)
        } catch (e: CalcException) {
            if (e.payload == ErrorCode.INTERRUPTED) throw e
            node
        }
    }

    private fun operands(arguments: List<GameNode?>): List<GameNode> =
        arguments.map { (it ?: PlaceholderNode()).copyNode(false) }

    /** A constant or a variable: a bound variable gives its value. */
    fun evaluateNullary(mode: Operator, name: String?): GameNode {
        if (mode == Operator.VARIABLE && name != null) {
            val binding = variables.lookup(name)
            if (binding != null) return binding.getValue().copyNode(false)
            return ExpressionHelper.variableOf(name)
        }
        return applied(ExpressionHelper.emptyOperator(mode))
    }

    fun evaluateUnary(mode: Operator, name: String?, operand: GameNode?): List<GameNode> {
        val argument = operand ?: PlaceholderNode()
        if (mode == Operator.NEGATE) return ExpressionHelper.singletonList(negate(argument))
        return ExpressionHelper.singletonList(applied(ExpressionHelper.buildNode(mode, argument.copyNode(false))))
    }

    fun evaluateBinary(mode: Operator, name: String?, first: GameNode?, second: GameNode?, flagged: Boolean): List<GameNode> {
        val left = first ?: PlaceholderNode()
        val right = second ?: PlaceholderNode()
        val result = when (mode) {
            Operator.PLUS, Operator.ADD -> add(left, right)
            Operator.MINUS, Operator.SUBTRACT -> subtract(left, right)
            Operator.MULTIPLY, Operator.IMPLICIT_MULTIPLY -> multiply(left, right)
            Operator.DIVIDE, Operator.FRACTION -> divide(left, right)
            Operator.POWER -> power(left, right)
            else -> applied(ExpressionHelper.buildNode(mode, left.copyNode(false), right.copyNode(false)))
        }
        return ExpressionHelper.singletonList(result)
    }

    /** A function applied to a value (a solver puts a solved argument back under its function). */
    fun applyFunction(operator: Operator, attributes: Any?, operand: GameNode): GameNode =
        evaluateUnary(operator, null, operand)[0]

    /** Three operands; [source] is the second operand as written (before evaluation). */
    fun evaluateTernary(mode: Operator, name: String?, first: GameNode?, second: GameNode?, third: GameNode?, source: GameNode?): GameNode =
        applied(ExpressionHelper.buildNode(mode, operands(listOf(first, second, third))))

    fun evaluateQuaternary(mode: Operator, name: String?, first: GameNode?, second: GameNode?, third: GameNode?, fourth: GameNode?): GameNode =
        applied(ExpressionHelper.buildNode(mode, operands(listOf(first, second, third, fourth))))

    fun evaluateQuinary(mode: Operator, name: String?, first: GameNode?, second: GameNode?, third: GameNode?, fourth: GameNode?, fifth: GameNode?): GameNode =
        applied(ExpressionHelper.buildNode(mode, operands(listOf(first, second, third, fourth, fifth))))

    /** A variadic operator (or a list) over its evaluated operands. */
    fun evaluateList(mode: Operator, name: String?, arguments: List<GameNode>): GameNode? =
        applied(ExpressionHelper.buildNode(mode, operands(arguments)))

    /** Folds what the arithmetic above folds: two-operand chains and powers, innermost first. */
    fun simplify(node: GameNode, deep: Boolean): GameNode {
        if (!autoSimplify && !deep) return node
        if (node is FormulaChain && node.childCount == 2) {
            val first = simplify(node.getOperand(0), deep)
            val second = simplify(node.getOperand(1), deep)
            return when (node.getOperator(0)) {
                Operator.PLUS -> add(first, second)
                Operator.MINUS -> subtract(first, second)
                Operator.MULTIPLY -> multiply(first, second)
                Operator.DIVIDE -> divide(first, second)
                else -> node
            }
        }
        if (node is GroupNode2 && node.mode == Operator.POWER && node.childCount == 2) {
            return power(simplify(node.getChild(0), deep), simplify(node.getChild(1), deep))
        }
        return node
    }

    fun simplify(node: GameNode): GameNode = simplify(node, true)

    /** The node's value as a number node (real and imaginary part), evaluated in doubles. */
    fun approximate(node: GameNode, checked: Boolean): GameNode {
        val evaluator = ComplexEvaluator()
        val value = if (checked) evaluator.evaluateChecked(node) else evaluator.evaluate(node)
        val real = ExpressionHelper.numberFromDecimal(BigDecimal(value.real, mathContext))
        if (value.imaginary == 0.0) return real
        return ExpressionHelper.combineFractions(real, ExpressionHelper.numberFromDecimal(BigDecimal(value.imaginary, mathContext)))
    }

    /** A number where numeric is set (or the request is approximate), else the simplified node; bound variables take their values. */
    fun evaluate(node: GameNode, numeric: Boolean): GameNode {
        var bound = node
        for (name in names) {
            val binding = variables.lookup(name) ?: continue
            bound = ExpressionHelper.substituteVariable(bound, name, binding.getValue())
        }
        return if (numeric || approximateMode) approximate(bound, true) else simplify(bound, true)
    }

    fun evaluate(node: GameNode): List<GameNode> = ExpressionHelper.singletonList(evaluate(node, false))

    /**
     * An angle taken in one of the editor's angle modes, rewritten for another (SwapAction): the
     * modes d, m and HiPER are degrees, radians and gradians (the key order 116-118), whose half
     * turns are 180, pi and 200.
     */
    fun swapStates(node: GameNode, from: State, to: State): GameNode {
        if (from == to) return node
        return multiply(node, divide(halfTurn(to), halfTurn(from)))
    }

    private fun halfTurn(state: State): GameNode = when (state) {
        State.m -> ExpressionHelper.piNode.copyNode(true)
        State.HiPER -> ExpressionHelper.numberFromDecimal(BigDecimal.valueOf(200L))
        else -> ExpressionHelper.numberFromDecimal(BigDecimal.valueOf(180L))
    }

    /**
     * Polynomial division with remainder in [variable] (the dividend's one variable when null):
     * dividend = quotient * divisor + remainder, by the coefficients of the powers; null where
     * either side is no polynomial in it or the divisor's leading coefficient is zero.
     */
    fun divide(dividend: GameNode, divisor: GameNode, variable: String?, simplify: Boolean): PolynomDivisionResult? {
        val solver = ExpressionSolver2(this)
        val v = variable ?: solver.singleVariable(dividend) ?: solver.singleVariable(divisor) ?: return null
        val n = solver.classifyDegree(dividend, v)
        val m = solver.classifyDegree(divisor, v)
        if (n < 0 || m < 0) return null
        val rest = MutableList(n + 1) { simplify(solver.coefficientOfDegree(dividend, it, v), simplify) }
        val by = List(m + 1) { simplify(solver.coefficientOfDegree(divisor, it, v), simplify) }
        if (ExpressionHelper.isZero(by[m])) return null
        if (n < m) return PolynomDivisionResult(ExpressionHelper.zeroNode.copyNode(true), dividend.copyNode(true))
        val quotient = MutableList<GameNode>(n - m + 1) { ExpressionHelper.zeroNode.copyNode(true) }
        for (k in n - m downTo 0) {
            quotient[k] = simplify(divide(rest[k + m], by[m]), simplify)
            for (j in 0..m) {
                rest[j + k] = simplify(subtract(rest[j + k], multiply(quotient[k], by[j])), simplify)
            }
        }
        return PolynomDivisionResult(polynomialOf(quotient, v), polynomialOf(rest.subList(0, m), v))
    }

    /** Whether [dividend] divides by [divisor] as polynomials: both in one variable, the dividend of at least the divisor's degree (more when [strict]). */
    fun checkBalanced(dividend: GameNode, divisor: GameNode, strict: Boolean): Boolean {
        val solver = ExpressionSolver2(this)
        val v = solver.singleVariable(dividend) ?: solver.singleVariable(divisor) ?: return false
        val n = solver.classifyDegree(dividend, v)
        val m = solver.classifyDegree(divisor, v)
        if (n < 0 || m < 0) return false
        return if (strict) n > m else n >= m
    }

    // The polynomial of the coefficients (lowest power first) in the variable.
    private fun polynomialOf(coefficients: List<GameNode>, variable: String): GameNode {
        var result: GameNode? = null
        for (k in coefficients.indices.reversed()) {
            val coefficient = coefficients[k]
            if (ExpressionHelper.isZero(coefficient)) continue
            val power: GameNode? = when (k) {
                0 -> null
                1 -> ExpressionHelper.variableOf(variable)
                else -> ExpressionHelper.buildNode(Operator.POWER, ExpressionHelper.variableOf(variable),
                    ExpressionHelper.numberFromDecimal(BigDecimal.valueOf(k.toLong())))
            }
            val term = when {
                power == null -> coefficient.copyNode(true)
                ExpressionHelper.isOne(coefficient) -> power
                else -> multiply(coefficient.copyNode(true), power)
            }
            result = if (result == null) term else add(result, term)
        }
        return result ?: ExpressionHelper.zeroNode.copyNode(true)
    }

    /** The node's complex value in polar form (magnitude, angle in [unit]); null where it has no numeric value. */
    fun evaluateOrNull(node: GameNode, unit: Alignment): DecimalPair2? {
        return try {
            val z = ComplexEvaluator(unit).evaluate(node)
            arithmetic.toPolar(BigDecimal(z.real), BigDecimal(z.imaginary), unit)
        } catch (e: CalcException) {
            null
        } catch (e: ArithmeticException) {
            null
        } catch (e: NumberFormatException) {
            null
        }
    }

    /** The values of [node] as a list (RootValue's name for [evaluate]). */
    fun evaluateList(node: GameNode): List<GameNode> = evaluate(node)

    fun evaluator(node: GameNode): MutableList<GameNode> = evaluate(node).toMutableList()

    fun evaluateNode(node: GameNode): List<GameNode> = evaluate(node)

    /**
     * The editor's evaluation of its current node: the simplified value where an expression may stand
     * ([allowExpr]) or the value is a number already; else (unless [skipNormalize]) it is evaluated again
     * numerically, and the result says so (reevaluated).
     */
    fun evaluate(node: GameNode, allowExpr: Boolean, skipNormalize: Boolean): UpdateExprInfo {
        val value = evaluate(node, false)
        if (allowExpr || skipNormalize || ExpressionHelper.isNumberNode(value)) return UpdateExprInfo(value, false)
        return UpdateExprInfo(evaluate(node, true), true)
    }

    /**
     * A group's values from its items' values (CompoundExpression.applyMove): one group for each way of
     * taking one value of every item, the items in their order.
     */
    fun evaluate(itemValues: List<List<Node>>, group: CompoundExpression): MutableList<Node> {
        var choices: List<List<Node>> = listOf(emptyList())
        for (values in itemValues) choices = choices.flatMap { chosen -> values.map { chosen + it } }
        return choices.mapTo(ArrayList()) { chosen ->
            val values = CompoundExpression()
            for (value in chosen) values.addChild(value.copyNode(false))
            values
        }
    }

    /**
     * The node solved for [variable]: the first root the polynomial solver finds; with no variable named,
     * the node's own value (SelectionRule's evaluated pages).
     */
    fun solveFor(node: GameNode, variable: String?): GameNode? {
        if (variable == null) return evaluate(node, false)
        return ExpressionHelper.firstOfList(ExpressionSolver2(this).solveAny(node, variable, true)?.roots)
    }

    /** The node being evaluated attaches itself to the request (a typed number's applyMove): it becomes the current node. */
    fun attach(node: GameNode?) = setCurrentNode(node)

    /** The node evaluated numerically (where the exact evaluation gives no value). */
    fun evaluateAlternative(node: GameNode): GameNode = evaluate(node, true)

    /** The node's value evaluated numerically, as a one-element list. */
    fun flatten(node: GameNode): List<GameNode> = ExpressionHelper.singletonList(approximate(node, true))

    fun bind(node: GameNode): List<GameNode> = evaluate(node)

    fun normalize(node: GameNode): GameNode = simplify(node, true)

    fun reduceNode(node: GameNode): GameNode = simplify(node, true)

    /** The node reduced (by the given simplifier where there is one, else by the request), as a cell. */
    fun reduce(node: GameNode, expand: Boolean, exact: Boolean, simplifier: ExpressionSimplifier?): Cell =
        Cell(simplifier?.simplifyExpanded(node) ?: simplify(node, true), 0)

    fun expand(node: GameNode): GameNode = simplify(node, true)

    /** The node with the value put for the variable, evaluated. */
    fun substitute(node: GameNode, variable: String, value: GameNode): List<GameNode> =
        evaluate(ExpressionHelper.substituteVariable(node, variable, value))

    fun evaluateWith(node: GameNode, variable: String, value: GameNode): List<GameNode> = substitute(node, variable, value)

    fun evaluateAt(node: GameNode, variable: String, value: GameNode): List<GameNode> = substitute(node, variable, value)

    fun substituteVar(node: GameNode, variable: String, value: GameNode): List<GameNode> = substitute(node, variable, value)

    fun bindFormula(node: GameNode, variable: String, value: GameNode): List<GameNode> = substitute(node, variable, value)

    fun replaceVariable(node: GameNode, variable: String, value: GameNode): List<GameNode>? = substitute(node, variable, value)

    /** The difference of a relation's two sides (what the constraint solvers compare with zero). */
    fun substitute(left: GameNode, right: GameNode): GameNode = subtract(left, right)

    // Structure: terms of a sum, factors of a product, children of a cell

    fun childCount(node: GameNode): Int = node.childCount

    fun childAt(node: GameNode, index: Int): GameNode = node.getChild(index)

    fun cellChildCount(node: GameNode): Int = node.childCount

    fun cellSize(node: GameNode): Int = node.childCount

    private fun operands(node: GameNode, operators: Array<Operator>): Int {
        if (node !is FormulaChain) return 1
        for (index in 0 until node.getOperatorCount()) {
            if (node.getOperator(index) !in operators) return 1
        }
        return node.childCount
    }

    fun termCount(node: GameNode): Int = operands(node, arrayOf(Operator.PLUS, Operator.MINUS))

    fun termAt(node: GameNode, index: Int): GameNode =
        if (termCount(node) == 1) node else (node as FormulaChain).getOperand(index)

    fun factorCount(node: GameNode): Int = operands(node, arrayOf(Operator.MULTIPLY, Operator.DIVIDE))

    fun factorAt(node: GameNode, index: Int): GameNode =
        if (factorCount(node) == 1) node else (node as FormulaChain).getOperand(index)

    /** Whether the index-th factor multiplies (is not under a division sign). */
    fun isNumeratorFactor(node: GameNode, index: Int): Boolean =
        index == 0 || factorCount(node) == 1 || (node as FormulaChain).getOperator(index - 1) != Operator.DIVIDE

    /** The number in the cell as a fraction (a power's exponent as a degree). */
    fun degreeOf(cell: Cell): Degree = arithmetic.splitScaled(ExpressionHelper.numericValue(cell.node), false)

    /** The product split into the factors free of the variable and the factors holding it. */
    fun splitConstantFactor(node: GameNode, variable: String): FactorSplit {
        var constant: GameNode = ExpressionHelper.oneNode
        var rest: GameNode = ExpressionHelper.oneNode
        for (index in 0 until factorCount(node)) {
            val factor = factorAt(node, index)
            val numerator = isNumeratorFactor(node, index)
            if (ExpressionHelper.containsVariable(factor, variable)) {
                rest = if (numerator) multiply(rest, factor) else divide(rest, factor)
            } else {
                constant = if (numerator) multiply(constant, factor) else divide(constant, factor)
            }
        }
        return FactorSplit(constant, rest)
    }

    /** The sign before the index-th term: -1 after a minus, else 1. */
    fun signAt(node: GameNode, index: Int): Int =
        if (index > 0 && termCount(node) > 1 && (node as FormulaChain).getOperator(index - 1) == Operator.MINUS) -1 else 1

    // The same, at a cell (a node and the operand index it starts at)

    fun childCount(cell: Cell): Int = childCount(cell.node)

    fun childAt(cell: Cell, index: Int): GameNode = childAt(cell.node, index)

    fun cellChildCount(cell: Cell): Int = cellChildCount(cell.node)

    fun cellSize(cell: Cell): Int = cellSize(cell.node)

    fun termCount(cell: Cell): Int = termCount(cell.node)

    fun termAt(cell: Cell, index: Int): GameNode = termAt(cell.node, index)

    fun factorCount(cell: Cell): Int = factorCount(cell.node)

    fun factorAt(cell: Cell, index: Int): GameNode = factorAt(cell.node, index)

    fun isNumeratorFactor(cell: Cell, index: Int): Boolean = isNumeratorFactor(cell.node, index)

    fun signAt(cell: Cell, index: Int): Int = signAt(cell.node, index)

    fun childCountOf(node: GameNode): Int = node.childCount

    /** How many operands a chain puts to use (one for any other node). */
    fun countUses(node: GameNode): Int = if (node is FormulaChain) node.childCount else 1

    fun childNode(node: GameNode, index: Int): GameNode = node.getChild(index)

    /** The child the cell points at. */
    fun childNode(cell: Cell): GameNode = cell.node.getChild(cell.index)

    fun childNodeOf(cell: Cell): GameNode = childNode(cell)

    /** The term of a sum the cell points at. */
    fun term(cell: Cell): GameNode = termAt(cell.node, cell.index)

    fun isProductAt(cell: Cell, index: Int): Boolean = isNumeratorFactor(cell, index)

    fun isSignNegated(cell: Cell): Boolean = signAt(cell.node, cell.index) < 0

    /** The sign a product of the cell's factors starts from: -1 for a subtracted term, else 1. */
    fun prefix(cell: Cell): GameNode = ExpressionHelper.numberFromDecimal(BigDecimal.valueOf(signAt(cell.node, cell.index).toLong()))

    /** The product of the factors of the cell's node that stand above (numerator) or below (denominator) the fraction line. */
    private fun factorsOf(cell: Cell, numerator: Boolean): GameNode {
        var product: GameNode = ExpressionHelper.oneNode
        for (index in 0 until factorCount(cell.node)) {
            if (isNumeratorFactor(cell.node, index) == numerator) product = multiply(product, factorAt(cell.node, index))
        }
        return product
    }

    fun numerator(cell: Cell): GameNode = factorsOf(cell, true)

    fun denominator(cell: Cell): GameNode = factorsOf(cell, false)

    /** The product's number factor (the first numerator factor that is a number), null where it has none. */
    fun findConstant(cell: Cell): GameNode? {
        for (index in 0 until factorCount(cell.node)) {
            val factor = factorAt(cell.node, index)
            if (isNumeratorFactor(cell.node, index) && ExpressionHelper.isNumberNode(factor)) return factor
        }
        return null
    }

    /** The part below the fraction line, null where the product has none. */
    fun leftPartOf(cell: Cell): GameNode? {
        for (index in 0 until factorCount(cell.node)) {
            if (!isNumeratorFactor(cell.node, index)) return denominator(cell)
        }
        return null
    }

    /** The numeric coefficient of the product: its number factors multiplied (divided where below the line). */
    fun coefficientOf(cell: Cell): BigDecimal {
        var value = BigDecimal.ONE
        for (index in 0 until factorCount(cell.node)) {
            val number = valueOf(factorAt(cell.node, index)) ?: continue
            value = if (isNumeratorFactor(cell.node, index)) value.multiply(number, mathContext)
            else if (number.signum() != 0) value.divide(number, mathContext) else value
        }
        return value
    }

    fun coefficient(cell: Cell): GameNode = ExpressionHelper.numberFromDecimal(coefficientOf(cell))

    /** The product's number factors as one fraction: those above the line over those below it. */
    fun findSum(cell: Cell): Degree {
        var numerator = BigDecimal.ONE
        var denominator = BigDecimal.ONE
        for (index in 0 until factorCount(cell.node)) {
            val number = valueOf(factorAt(cell.node, index)) ?: continue
            if (isNumeratorFactor(cell.node, index)) numerator = numerator.multiply(number)
            else denominator = denominator.multiply(number)
        }
        return Degree(null, numerator, denominator)
    }

    fun fractionOf(cell: Cell): GameNode = coefficient(cell)

    fun numberAt(cell: Cell): EditableNumber? = findConstant(cell) as? EditableNumber

    /** The product as one fraction: its numerator factors over its denominator factors. */
    fun toFraction(node: GameNode): GameNode {
        val cell = Cell(node, 0)
        val below = denominator(cell)
        if (ExpressionHelper.isOne(below)) return node
        return ExpressionHelper.buildNode(Operator.FRACTION, numerator(cell), below)
    }

    /** The first operand of the product that starts at the cell's index. */
    fun startIndex(cell: Cell): Int = cell.index

    /** The index past the last operand of the product that starts at the cell's index (up to the next + or -). */
    fun endIndex(cell: Cell): Int {
        val node = cell.node
        if (node !is FormulaChain) return cell.index + 1
        var end = cell.index + 1
        while (end < node.childCount && node.getOperator(end - 1) != Operator.PLUS && node.getOperator(end - 1) != Operator.MINUS) end++
        return end
    }

    /** Moves a chain's operand to another place, the operators staying where they stand. */
    fun moveOperand(chain: FormulaChain, from: Int, to: Int) {
        val operand = chain.getOperand(from)
        chain.removeOperand(from)
        chain.insertOperand(to, operand)
    }

    /** The number exponent of the power at the cell, one for anything else. */
    fun exponentOf(cell: Cell): BigDecimal {
        val node = cell.node
        if (node is GroupNode2 && node.mode == Operator.POWER && node.childCount == 2) {
            return valueOf(node.getChild(1)) ?: BigDecimal.ONE
        }
        return BigDecimal.ONE
    }

    /** The cell's node multiplied (or divided) by a factor, as a new cell. */
    fun replaceNode(cell: Cell, multiply: Boolean, factor: GameNode): Cell =
        Cell(if (multiply) multiply(cell.node, factor) else divide(cell.node, factor), 0)

    fun foldFraction(cell: Cell, fraction: GameNode): Cell = replaceNode(cell, true, fraction)

    /**
     * The number that makes a polynomial's coefficients whole: with numerator set, the greatest common divisor of
     * whole coefficients; else the power of ten that clears their decimal places.
     */
    fun extractFactor(node: GameNode, numerator: Boolean): GameNode {
        val coefficients = ArrayList<BigDecimal>()
        for (index in 0 until termCount(node)) coefficients.add(coefficientOf(Cell(termAt(node, index), 0)).stripTrailingZeros())
        if (numerator) {
            var divisor: java.math.BigInteger? = null
            for (value in coefficients) {
                if (value.scale() > 0) return ExpressionHelper.oneNode
                val whole = value.toBigIntegerExact().abs()
                divisor = divisor?.gcd(whole) ?: whole
            }
            if (divisor == null || divisor.signum() == 0) return ExpressionHelper.oneNode
            return ExpressionHelper.numberFromDecimal(BigDecimal(divisor))
        }
        var places = 0
        for (value in coefficients) places = maxOf(places, value.scale())
        return ExpressionHelper.numberFromDecimal(BigDecimal.ONE.scaleByPowerOfTen(places))
    }

    fun extractFactor(node: GameNode): GameNode = extractFactor(node, true)

    /** The node with its common number factor taken out in front (factor times the rest), null where none comes out. */
    fun factorize(node: GameNode): GameNode? {
        val factor = extractFactor(node, true)
        val divisor = valueOf(factor) ?: return null
        if (divisor.compareTo(BigDecimal.ONE) == 0 || divisor.signum() == 0) return null
        var rest: GameNode? = null
        for (index in 0 until termCount(node)) {
            val term = termAt(node, index)
            val coefficient = coefficientOf(Cell(term, 0)).divide(divisor, mathContext)
            val reduced = multiply(ExpressionHelper.numberFromDecimal(coefficient), withoutNumbers(term))
            val negative = signAt(node, index) < 0
            rest = when {
                rest == null -> if (negative) negate(reduced) else reduced
                negative -> subtract(rest, reduced)
                else -> add(rest, reduced)
            }
        }
        return chain(factor, Operator.MULTIPLY, rest ?: return null)
    }

    /** The product of a term's factors that are not numbers. */
    private fun withoutNumbers(term: GameNode): GameNode {
        var product: GameNode = ExpressionHelper.oneNode
        for (index in 0 until factorCount(term)) {
            val factor = factorAt(term, index)
            if (valueOf(factor) != null) continue
            product = if (isNumeratorFactor(term, index)) multiply(product, factor) else divide(product, factor)
        }
        return product
    }

    fun factorize(node: GameNode, variable: String?): GameNode? = factorize(node)

    // The operands of a power or operator node

    fun baseOf(node: GameNode): GameNode = node.getChild(0)

    /** The exponent of a power (the operator node's second operand). */
    fun operandOf(node: GameNode): GameNode = node.getChild(1)

    fun leftOperandOf(cell: Cell): GameNode = cell.node.getChild(0)

    fun rightOperandOf(cell: Cell): GameNode = cell.node.getChild(1)

    fun operatorOf(node: GameNode): Operator? = (node as? GroupNode2)?.mode

    // The rows and cells of a grid

    fun rowCount(node: GameNode): Int = node.childCount

    fun cellCount(cell: Cell): Int = childNode(cell).childCount

    fun cellAt(cell: Cell, column: Int): OpNode = childNode(cell).getChild(column) as OpNode

    fun isEmptyCell(cell: Cell, column: Int): Boolean = ExpressionHelper.isPlaceholderNode(childNode(cell).getChild(column))

    // Building a sum term by term (the rule matcher's rest of a sum)

    fun flattenCell(cell: Cell): GameNode = cell.node.copyNode(true)

    /** The term at the cell, with its sign. */
    fun unwrapCell(cell: Cell): GameNode {
        val term = termAt(cell.node, cell.index).copyNode(true)
        return if (signAt(cell.node, cell.index) < 0) negate(term) else term
    }

    fun combineCell(rest: GameNode, cell: Cell, add: Boolean): GameNode {
        val term = termAt(cell.node, cell.index)
        val positive = (signAt(cell.node, cell.index) > 0) == add
        return if (positive) add(rest, term) else subtract(rest, term)
    }

    fun withChild(cell: Cell, positive: Boolean, child: GameNode): Cell =
        Cell(if (positive) add(cell.node, child) else subtract(cell.node, child), 0)

    companion object {
        @JvmField
        val DEFAULT = Evaluator()

        /** The request shared by the expression analysis (made on first use). */
        @JvmField
        var current: Evaluator? = null

        @JvmField
        val instance: Evaluator = DEFAULT

        @JvmField
        val engine: Evaluator = DEFAULT

        @JvmField
        val factory = SessionFactory()

        /** Applies an edited result name to its request. */
        @JvmField
        val resultApplier = ExpressionAnalyzer()

        @JvmField
        val zeroValue: BigDecimal = BigDecimal.ZERO

        /** The node a new expression starts with: zero. */
        fun defaultNode(): GameNode = ExpressionHelper.numberFromDecimal(BigDecimal.ZERO)

        /** The empty slot a new expression is typed into. */
        @JvmStatic
        fun emptyNode(): GameNode = PlaceholderNode()

        @JvmStatic
        fun isConstantNode(node: GameNode?): Boolean = ExpressionHelper.isConstantNode(node)

        /** Whether the tree still holds a unit waiting for its value (the result list greys such results). */
        @JvmStatic
        fun hasPendingUnit(root: Node?): Boolean = resultApplier.hasPendingUnit(root)

        /** A plain variable. */
        @JvmStatic
        fun isSimpleNode(node: GameNode?): Boolean = ExpressionHelper.isVariableNode(node)

        /** Free of variables. */
        @JvmStatic
        fun isConstant(node: GameNode?): Boolean = node != null && !ExpressionHelper.containsVariable(node)

        @JvmStatic
        fun isNumeric(node: GameNode?): Boolean = ExpressionHelper.isNumberNode(node)

        /** A matrix, which the request shows in its own form. */
        @JvmStatic
        fun hasSpecialForm(node: GameNode?): Boolean = ExpressionHelper.isSpecialNode(node)

        /** Whether the node holds a variable to put a value in before it is evaluated. */
        @JvmStatic
        fun needsSubstitution(node: GameNode?): Boolean = ExpressionHelper.containsVariable(node)

        /** Whether the request can evaluate the node (matrices it cannot). */
        @JvmStatic
        fun isSupported(node: GameNode?): Boolean = node != null && !ExpressionHelper.containsCellGrid(node)

        /** A non-empty list of filled nodes. */
        @JvmStatic
        fun isWellFormed(nodes: List<GameNode>?): Boolean =
            nodes != null && nodes.isNotEmpty() && nodes.none { ExpressionHelper.isPlaceholderNode(it) }

        @JvmStatic
        fun isEmptyResult(nodes: List<GameNode>?): Boolean = nodes == null || nodes.isEmpty()

        @JvmStatic
        fun getInstance(): Evaluator = DEFAULT

        fun create(): Evaluator = Evaluator()

        @JvmStatic
        fun newEvaluator(): Evaluator = Evaluator()

        /** A request computing with the given big-decimal arithmetic. */
        @JvmStatic
        fun create(arithmetic: BigRealMath): Evaluator {
            val evaluator = Evaluator()
            evaluator.arithmetic = arithmetic
            return evaluator
        }

        /** A request with the settings of another. */
        @JvmStatic
        fun create(base: Evaluator): Evaluator = base.copy()

        /** A request computing with the given number of significant digits. */
        @JvmStatic
        fun create(precision: Int): Evaluator {
            val evaluator = Evaluator()
            evaluator.mathContext = MathContext(precision)
            return evaluator
        }
    }
}
