package android.core

/**
 * Matrix work on CellGrid nodes with a request's node arithmetic: a matrix from its rows, the
 * transpose, the trace and the determinant (and whether it is zero), and the matrix of the cells'
 * derivatives.
 */
class Resolver(private val calc: Evaluator) {

    /** The matrix of the given rows of cells (all rows as long as the first). */
    fun fromRows(rows: List<List<Node>>): CellGrid {
        val columns = if (rows.isEmpty()) 0 else rows[0].size
        val grid = CellGrid()
        grid.resize(rows.size, columns)
        for (row in rows.indices) {
            for (column in 0 until columns) grid.setCell(row, column, rows[row][column])
        }
        return grid
    }

    fun transpose(grid: CellGrid): CellGrid {
        val rows = grid.getRowCount()
        val columns = grid.getColumnCount()
        val result = CellGrid()
        result.resize(columns, rows)
        for (row in 0 until rows) {
            for (column in 0 until columns) result.setCell(column, row, grid.getCell(row, column).copyNode(true))
        }
        return result
    }

    /** The sum of the diagonal of a square matrix. */
    fun trace(node: GameNode?): GameNode {
        val grid = square(node)
        var sum: GameNode = grid.getCell(0, 0)
        for (i in 1 until grid.getRowCount()) sum = calc.add(sum, grid.getCell(i, i))
        return sum
    }

    fun determinant(node: GameNode?): GameNode {
        val grid = square(node)
        val cells = (0 until grid.getRowCount()).map { row ->
            (0 until grid.getColumnCount()).map { column -> grid.getCell(row, column) }
        }
        return determinantOf(cells)
    }

    /** Whether the square matrix has no inverse (its determinant is zero). */
    fun isSingular(node: GameNode): Boolean = ExpressionHelper.isZero(calc.simplify(determinant(node)))

    /** The matrix of the cells' derivatives by [variable], taken at [point] where one is given. */
    fun resolve(grid: CellGrid, variable: String, point: GameNode?): GameNode {
        val differentiator = ExpressionDifferentiator(calc)
        val rows = grid.getRowCount()
        val columns = grid.getColumnCount()
        val result = CellGrid()
        result.resize(rows, columns)
        for (row in 0 until rows) {
            for (column in 0 until columns) {
                var cell = differentiator.derivativeAt(grid.getCell(row, column), variable)
                if (point != null) cell = ExpressionHelper.firstOfList(calc.evaluateAt(cell, variable, point)) ?: cell
                result.setCell(row, column, cell)
            }
        }
        return result
    }

    // Expansion along the first row: the signed products of its cells with their minors.
    private fun determinantOf(cells: List<List<GameNode>>): GameNode {
        if (cells.size == 1) return cells[0][0]
        var sum: GameNode? = null
        for (column in cells.indices) {
            val minor = cells.drop(1).map { row -> row.filterIndexed { index, _ -> index != column } }
            val term = calc.multiply(cells[0][column], determinantOf(minor))
            sum = when {
                sum == null -> term
                column % 2 == 0 -> calc.add(sum, term)
                else -> calc.subtract(sum, term)
            }
        }
        return sum!!
    }

    private fun square(node: GameNode?): CellGrid {
        if (node !is CellGrid || node.getRowCount() == 0 || node.getRowCount() != node.getColumnCount()) {
            throw CalcException(ErrorCode.INVALID)
        }
        return node
    }
}
