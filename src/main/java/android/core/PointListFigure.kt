/*
 * A pattern rule for an RC operator node whose first argument is a two-column grid and which has
 * exactly one free variable. buildPage checks this shape, records the variable and a segment pair
 * built from the header, and evaluates every grid row into an (x, y) point. computeReady then
 * checks the stored segments against the evaluator cache. candidatesFor returns the points
 * whatever its arguments.
 */
package android.core

internal class PointListFigure(node: Node) : PatternRule(node) {

	private var points: List<PointD>? = null
	private val kind: EvalMode = EvalMode.DEFAULT

	override fun buildPage(): Node? {
		resetState()
		val math: Arithmetic2 = Arithmetic2.getInstance()
		if (!math.hasOperatorType(node, Constants.RC)) {
			return null
		}

		val args = node.getChildren()
		if (math.sizeOfList(args) == 0) {
			return null
		}
		val list: Node? = args!![0]
		if (!math.isSpecialNode(list)) {
			return null
		}
		val grid: Group = list as Group
		if (grid.getColumnCount(false) != 2) {
			return null
		}

		val free: List<String> = math.collectVariables(node, true)
		if (free.size != 1) {
			return null
		}
		variable = free[0]

		val header: Node = node.getChild(0)
		val body = header.getChildren()
		val leftIndex: Node? = math.firstOfList(body)
		if (leftIndex == null) {
			return null
		}

		val segments = ArrayList<NodeSegments>()
		segments.add(buildPair(header, leftIndex, variable!!))

		val coordinates = ArrayList<PointD>()
		val evaluator = ComplexEvaluator(allowedTokens())
		cache = evaluator

		val totalRows = grid.getRowCount()
		var rowIndex = 0
		while (rowIndex < totalRows) {
			// Any row whose cell fails to evaluate aborts the build before pairs and points are
			// assigned.
			val xValue: Double? = cache!!.evaluateOrNull(grid.getCell(rowIndex, 0))
			if (xValue == null) {
				return null
			}
			val yValue: Double? = cache!!.evaluateOrNull(grid.getCell(rowIndex, 1))
			if (yValue == null) {
				return null
			}
			coordinates.add(PointD(xValue, yValue))
			rowIndex++
		}

		pairs = segments
		points = coordinates
		// Returns null on every path; the results are kept in pairs and points.
		return null
	}

	override fun computeReady(): Boolean {
		if (pairs == null) {
			return false
		}
		for (pair: NodeSegments in pairs!!) {
			for (seg: ConditionalExpression in pair.segments) {
				if (!cache!!.isValid(seg.elseExpr)) {
					return false
				}
			}
		}
		return true
	}

	override fun candidatesFor(anchor: Double, focus: Double): List<PointD> {
		return points!!.toList()
	}

	override fun getResultKind(): EvalMode {
		return kind
	}

	override fun isAutoReady(): Boolean =
		true
}
