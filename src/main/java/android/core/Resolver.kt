package android.core

import java.math.BigDecimal
import java.math.MathContext

/**
 * Matrix work on CellGrid nodes with a request's node arithmetic: a matrix from its rows, the
 * transpose, the trace and the determinant (and whether it is zero), and the matrix of the cells'
 * derivatives; on the cells' values: the rank, the determinant by elimination, the eigenvalues
 * and eigenvectors and the diagonal form with its inverse.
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

    /** The number of linearly independent rows of the matrix (Gaussian elimination on its values). */
    fun rank(node: GameNode?): GameNode {
        val rows = reduced(valuesOf(grid(node)))
        val rank = rows.count { row -> row.any { !isNegligible(it) } }
        return ExpressionHelper.numberFromDecimal(BigDecimal.valueOf(rank.toLong()))
    }

    /** The determinant as the product of the diagonal of the triangular form (row swaps change its sign). */
    fun determinantViaDiagonal(node: GameNode?): GameNode {
        val a = valuesOf(square(node))
        val n = a.size
        var product = BigDecimal.ONE
        for (col in 0 until n) {
            val pivot = (col until n).maxByOrNull { a[it][col].abs() }!!
            if (isNegligible(a[pivot][col])) return ExpressionHelper.numberFromDecimal(BigDecimal.ZERO)
            if (pivot != col) {
                val swap = a[pivot]; a[pivot] = a[col]; a[col] = swap
                product = product.negate()
            }
            product = product.multiply(a[col][col], context)
            for (row in col + 1 until n) {
                val factor = a[row][col].divide(a[col][col], context)
                for (k in col until n) a[row][k] = a[row][k].subtract(factor.multiply(a[col][k], context), context)
            }
        }
        return ExpressionHelper.numberFromDecimal(product)
    }

    /**
     * The eigenvalues of the square matrix: the roots of its characteristic polynomial (its
     * coefficients by Faddeev-LeVerrier, its roots by Durand-Kerner), each once; rounded to ten
     * significant digits where [exact] (so whole and short values come out as they are), the
     * real ones only where [realOnly] (else a complex one as a + b i).
     */
    fun characteristicRoots(node: GameNode?, exact: Boolean, realOnly: Boolean): List<GameNode>? {
        val coefficients = characteristicPolynomial(valuesOf(square(node))).map { it.toDouble() }
        val roots = ArrayList<GameNode>()
        for (root in distinct(polynomialRoots(coefficients))) {
            val real = isReal(root)
            if (realOnly && !real) continue
            val re = decimal(root[0], exact)
            roots.add(if (real) ExpressionHelper.numberFromDecimal(re)
                else calc.add(ExpressionHelper.numberFromDecimal(re),
                    calc.multiply(ExpressionHelper.numberFromDecimal(decimal(root[1], exact)), calc.imaginaryUnit())))
        }
        return roots
    }

    /** The eigenvectors of the square matrix: for each real eigenvalue the basis of (A - eigenvalue I)'s null space, as columns. */
    fun findSolutions(node: GameNode?): List<GameNode>? {
        val a = valuesOf(square(node))
        val eigenvalues = characteristicRoots(node, true, true) ?: return null
        val vectors = ArrayList<GameNode>()
        for (eigenvalue in eigenvalues) {
            for (vector in nullSpace(shifted(a, valueOf(eigenvalue)!!))) vectors.add(column(vector))
        }
        return vectors
    }

    /**
     * The diagonal form A = P D P^-1 of the square matrix: P of the eigenvectors as columns, D of
     * the eigenvalues they belong to, and P's inverse; a matrix without n independent real
     * eigenvectors has none.
     */
    fun decomposeWithInverse(node: GameNode?): DiagonalParameters {
        val a = valuesOf(square(node))
        val n = a.size
        val eigenvalues = characteristicRoots(node, true, true) ?: throw CalcException(ErrorCode.INVALID)
        val vectors = ArrayList<List<BigDecimal>>()
        val diagonal = ArrayList<GameNode>()
        for (eigenvalue in eigenvalues) {
            for (vector in nullSpace(shifted(a, valueOf(eigenvalue)!!))) {
                vectors.add(vector)
                diagonal.add(eigenvalue)
            }
        }
        if (vectors.size != n) throw CalcException(ErrorCode.INVALID)
        val p = Array(n) { row -> Array(n) { col -> vectors[col][row] } }
        val d = CellGrid()
        d.resize(n, n)
        for (row in 0 until n) {
            for (col in 0 until n) {
                d.setCell(row, col, if (row == col) diagonal[row].copyNode(true) else ExpressionHelper.numberFromDecimal(BigDecimal.ZERO))
            }
        }
        return DiagonalParameters(gridOf(p), d, gridOf(inverse(p)))
    }

    // The request's precision (an unlimited one would not divide): DECIMAL128 then.
    private val context: MathContext get() = calc.settings().let { if (it.precision == 0) MathContext.DECIMAL128 else it }

    private fun decimal(value: Double, exact: Boolean): BigDecimal {
        val result = BigDecimal(value)
        return if (exact) result.round(MathContext(10)).stripTrailingZeros() else result
    }

    private fun isReal(z: DoubleArray): Boolean = Math.abs(z[1]) <= 1e-7 * Math.max(1.0, Math.abs(z[0]))

    // The roots that stand apart (a multiple root once), the real ones with their imaginary part dropped.
    private fun distinct(roots: List<DoubleArray>): List<DoubleArray> {
        val result = ArrayList<DoubleArray>()
        for (root in roots) {
            val z = if (isReal(root)) doubleArrayOf(root[0], 0.0) else root
            if (result.none { Math.hypot(it[0] - z[0], it[1] - z[1]) <= 1e-5 * Math.max(1.0, Math.hypot(z[0], z[1])) }) result.add(z)
        }
        return result
    }

    // All complex roots of the monic polynomial sum c_k t^k (c_n = 1), by Durand-Kerner iteration.
    private fun polynomialRoots(c: List<Double>): List<DoubleArray> {
        val n = c.size - 1
        if (n < 1) return emptyList()
        val z = Array(n) { k ->
            val r = Math.pow(0.4 * 0.4 + 0.9 * 0.9, k / 2.0)
            val a = k * Math.atan2(0.9, 0.4)
            doubleArrayOf(r * Math.cos(a), r * Math.sin(a))
        }
        for (iteration in 0 until 1000) {
            var change = 0.0
            for (i in 0 until n) {
                var numerator = doubleArrayOf(1.0, 0.0)
                for (k in n - 1 downTo 0) numerator = plus(times(numerator, z[i]), doubleArrayOf(c[k], 0.0))
                var denominator = doubleArrayOf(1.0, 0.0)
                for (j in 0 until n) if (j != i) denominator = times(denominator, doubleArrayOf(z[i][0] - z[j][0], z[i][1] - z[j][1]))
                val step = quotient(numerator, denominator)
                z[i] = doubleArrayOf(z[i][0] - step[0], z[i][1] - step[1])
                change = Math.max(change, Math.hypot(step[0], step[1]))
            }
            if (change < 1e-15) break
        }
        return z.toList()
    }

    private fun plus(a: DoubleArray, b: DoubleArray) = doubleArrayOf(a[0] + b[0], a[1] + b[1])

    private fun times(a: DoubleArray, b: DoubleArray) = doubleArrayOf(a[0] * b[0] - a[1] * b[1], a[0] * b[1] + a[1] * b[0])

    private fun quotient(a: DoubleArray, b: DoubleArray): DoubleArray {
        val d = b[0] * b[0] + b[1] * b[1]
        if (d == 0.0) return doubleArrayOf(0.0, 0.0)
        return doubleArrayOf((a[0] * b[0] + a[1] * b[1]) / d, (a[1] * b[0] - a[0] * b[1]) / d)
    }

    private fun grid(node: GameNode?): CellGrid {
        if (node !is CellGrid || node.getRowCount() == 0) throw CalcException(ErrorCode.INVALID)
        return node
    }

    // The cells' numeric values (a cell without one makes the matrix unfit).
    private fun valuesOf(grid: CellGrid): Array<Array<BigDecimal>> =
        Array(grid.getRowCount()) { row ->
            Array(grid.getColumnCount()) { col -> valueOf(grid.getCell(row, col)) ?: throw CalcException(ErrorCode.INVALID) }
        }

    private fun valueOf(node: GameNode): BigDecimal? {
        val value = calc.evaluate(node.copyNode(true), true)
        return if (ExpressionHelper.isNumberNode(value)) ExpressionHelper.numericValue(value) else null
    }

    private fun isNegligible(value: BigDecimal): Boolean = isNegligible(value, strictTolerance)

    private fun isNegligible(value: BigDecimal, tolerance: BigDecimal): Boolean = value.abs().compareTo(tolerance) < 0

    private val strictTolerance: BigDecimal get() = BigDecimal.ONE.movePointLeft(context.precision / 2)

    // Eigenvalues are found to ten digits: (A - eigenvalue I) is singular to about that much.
    private val eigenTolerance: BigDecimal = BigDecimal.ONE.movePointLeft(8)

    // The reduced row echelon form, negligible values set to zero.
    private fun reduced(matrix: Array<Array<BigDecimal>>, tolerance: BigDecimal = strictTolerance): Array<Array<BigDecimal>> {
        val a = Array(matrix.size) { matrix[it].copyOf() }
        val rows = a.size
        val columns = if (rows == 0) 0 else a[0].size
        var lead = 0
        for (col in 0 until columns) {
            if (lead >= rows) break
            val pivot = (lead until rows).maxByOrNull { a[it][col].abs() }!!
            if (isNegligible(a[pivot][col], tolerance)) {
                for (row in lead until rows) a[row][col] = BigDecimal.ZERO
                continue
            }
            val swap = a[pivot]; a[pivot] = a[lead]; a[lead] = swap
            val divisor = a[lead][col]
            for (k in 0 until columns) a[lead][k] = a[lead][k].divide(divisor, context)
            for (row in 0 until rows) {
                if (row == lead) continue
                val factor = a[row][col]
                if (factor.signum() == 0) continue
                for (k in 0 until columns) {
                    val value = a[row][k].subtract(factor.multiply(a[lead][k], context), context)
                    a[row][k] = if (isNegligible(value, tolerance)) BigDecimal.ZERO else value
                }
            }
            lead++
        }
        return a
    }

    // A basis of the null space, one vector for each free column of the reduced form.
    private fun nullSpace(matrix: Array<Array<BigDecimal>>): List<List<BigDecimal>> {
        val a = reduced(matrix, eigenTolerance)
        val columns = a[0].size
        val pivots = HashMap<Int, Int>()
        for (row in a.indices) {
            val col = (0 until columns).firstOrNull { a[row][it].signum() != 0 } ?: continue
            pivots[col] = row
        }
        val basis = ArrayList<List<BigDecimal>>()
        for (free in 0 until columns) {
            if (pivots.containsKey(free)) continue
            basis.add(List(columns) { col ->
                when {
                    col == free -> BigDecimal.ONE
                    pivots.containsKey(col) -> a[pivots[col]!!][free].negate()
                    else -> BigDecimal.ZERO
                }
            })
        }
        return basis
    }

    private fun shifted(a: Array<Array<BigDecimal>>, value: BigDecimal): Array<Array<BigDecimal>> =
        Array(a.size) { row -> Array(a.size) { col -> if (row == col) a[row][col].subtract(value, context) else a[row][col] } }

    // Gauss-Jordan on [P | I].
    private fun inverse(p: Array<Array<BigDecimal>>): Array<Array<BigDecimal>> {
        val n = p.size
        val augmented = Array(n) { row -> Array(2 * n) { col -> if (col < n) p[row][col] else if (col - n == row) BigDecimal.ONE else BigDecimal.ZERO } }
        val a = reduced(augmented)
        for (i in 0 until n) if (a[i][i].compareTo(BigDecimal.ONE) != 0) throw CalcException(ErrorCode.INVALID)
        return Array(n) { row -> Array(n) { col -> a[row][n + col] } }
    }

    // The coefficients c0..cn of det(tI - A) by Faddeev-LeVerrier.
    private fun characteristicPolynomial(a: Array<Array<BigDecimal>>): List<BigDecimal> {
        val n = a.size
        val c = Array(n + 1) { BigDecimal.ZERO }
        c[n] = BigDecimal.ONE
        var m = Array(n) { Array(n) { BigDecimal.ZERO } }
        for (k in 1..n) {
            val am = times(a, m)
            for (i in 0 until n) am[i][i] = am[i][i].add(c[n - k + 1], context)
            m = am
            val product = times(a, m)
            var trace = BigDecimal.ZERO
            for (i in 0 until n) trace = trace.add(product[i][i], context)
            c[n - k] = trace.negate().divide(BigDecimal.valueOf(k.toLong()), context)
        }
        return c.map { if (isNegligible(it)) BigDecimal.ZERO else it.stripTrailingZeros() }
    }

    private fun times(x: Array<Array<BigDecimal>>, y: Array<Array<BigDecimal>>): Array<Array<BigDecimal>> {
        val n = x.size
        return Array(n) { row ->
            Array(n) { col ->
                var sum = BigDecimal.ZERO
                for (k in 0 until n) sum = sum.add(x[row][k].multiply(y[k][col], context), context)
                sum
            }
        }
    }

    private fun column(vector: List<BigDecimal>): CellGrid {
        val result = CellGrid()
        result.resize(vector.size, 1)
        for (row in vector.indices) result.setCell(row, 0, ExpressionHelper.numberFromDecimal(vector[row].stripTrailingZeros()))
        return result
    }

    private fun gridOf(values: Array<Array<BigDecimal>>): CellGrid {
        val result = CellGrid()
        result.resize(values.size, values.size)
        for (row in values.indices) {
            for (col in values.indices) result.setCell(row, col, ExpressionHelper.numberFromDecimal(values[row][col].stripTrailingZeros()))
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
