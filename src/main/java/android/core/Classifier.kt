package android.core

import java.math.BigDecimal

/**
 * Detects special kinds of the current expression. A kind is only reported
 * as long as it has not been registered.
 */
object Classifier {

	fun resolveKind(): Kind? {
		val editor: BaseEditor = BaseEditor.instance!!

		// only classify in the editing mode
		if (editor.filter !== EditorMode.EDITING) return null
		val session: EditorSession = editor.cursor!!

		val settings: AppSettings2 = AppSettings2.instance

		// kinds that were already registered are skipped
		val functions: Set<Kind> = settings.functions

		val expression: MathNode? = editor.renderer!!.root
		val mathistory: List<MathNode>? = editor.pageList
		val mode: DisplayMode = settings.inputMode

		if (Kind.SIMPLE !in functions && Arithmetic2.hasOperatorDeepIn(expression, Operator.simple)) {
			return Kind.SIMPLE
		}

		// -- everything below is only relevant if the expression is not open
		if (expression!!.open || session.isNotIdle() || mathistory == null) return null

		if (Kind.NESTED !in functions && Arithmetic2.isEmptyNode(expression)) return Kind.NESTED

		if (Kind.LISTED !in functions && Arithmetic2.hasOperatorDeepIn(expression, Operator.listed)) return Kind.LISTED

		if (Kind.PENDING !in functions && Arithmetic2.hasOperatorIn(expression, editor.calculator!!.operators)) return Kind.PENDING

		// a number with a decimal position somewhere
		if (Kind.NUMERIC !in functions) {
			if (mathistory.any { node -> Arithmetic2.isNumberNode(node) && (node as Constant).buffer?.let { it.decimalPosition() != -1 } == true }) {
				return Kind.NUMERIC
			}
		}

		if (Kind.FRACTION !in functions) {
			if (mathistory.any { node ->
						Arithmetic2.isNumberNode(node) && try {
							!Arithmetic.util.power(Arithmetic2.numericValue(node))
									&& !Arithmetic2.containsNode(node)
									&& mode != DisplayMode.DECIMAL
						} catch (e: CalcException) {
							false
						}
					}) {
				return Kind.FRACTION
			}
		}

		// expression contains at least two terms
		if (Kind.SUM !in functions && mathistory.size > 1) {
			if (!Arithmetic2.hasNestedType(expression) &&
					Arithmetic2.isOperatorNode(expression) &&
					(expression as OpNode).type in Operator.unaryGroup.comparisons()) return Kind.SUM
		}

		// conditional expressions, also nested ones like ((a = 1) + (b < 2))
		if (Kind.CONDITIONAL !in functions && hasNestedCondition(expression)) return Kind.CONDITIONAL

		return null
	}

	fun hasNestedCondition(node: MathNode): Boolean {
		// recursively check the children first
		for (child in 0..node.childCount - 1) {
			val childNode = node.getChild(child)
			if (hasNestedCondition(childNode)) return true
		}

		if (!Arithmetic2.hasOperatorIn(node, Operator.unaryGroup.comparisons())) return false

		val firstChild = node.firstChild
		if (firstChild == null || Arithmetic2.hasOperatorType(firstChild, Operator.exact)) return false

		val transformEngine = Calculator2.engine.create(Context2.RANGE)

		val transform = node as OpNode
		val expr = Arithmetic2.leftOperand(transform)

		val tracker = Arithmetic2.childForOperator(transform)
		val numberTracker = if (tracker.children != null)
			Arithmetic2.firstOfList(tracker.children)!! else
			tracker
		if (!Arithmetic2.isNumberNode(numberTracker)) return false

		val mid = Arithmetic2.numericValue(numberTracker)
		if (!Arithmetic2.hasOperatorIn(expr, Operator.unaryGroup.operations())) return false

		val systemTracker = Arithmetic2.childForOperator(expr as OpNode)
		val variableTracker = if (systemTracker.children != null)
			Arithmetic2.firstOfList(systemTracker.children)!! else
			systemTracker

		if (!Arithmetic2.isNumeric(variableTracker)) return false

		val shadow: Degree = transformEngine.normalize(ReflectKeys(variableTracker, 0))

		// replace the operand by a term built from the compared number
		val expressionTracker = transformEngine.replaceTerm(variableTracker,
				transformEngine.build(Degree(BigDecimal.ONE, mid, false)))
		if (!Arithmetic2.isNumeric(expressionTracker)) return false

		val nestedShadow: Degree = transformEngine.normalize(ReflectKeys(expressionTracker, 0))

		transformEngine.setActive(false)

		return transformEngine.evaluateRange(expr, shadow, nestedShadow)
	}

	/**
	 * Registers a kind so that it is not reported again.
	 */
	fun registerKind(kind: Kind) {
		AppSettings2.instance.functions.add(kind)
	}
}
