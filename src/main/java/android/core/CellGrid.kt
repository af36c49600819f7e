/*
 * Keeps a two-dimensional grid of child nodes in rows, optionally with one extra trailing column
 * flagged by hasExtra. The grid also appears as a flat child list in row-major order. Shape edits
 * (resize, insert and remove of rows and columns, setCell) keep each cell's parent pointing at
 * this grid, detach removed cells and call markDirty. getColumnCount(false) leaves out the extra
 * column, and most value checks use it. Raw-width operations such as serialization, childCount and
 * rowOf still include the extra column. applyMove runs each real cell's move and then either
 * records an error type or combines the results into a single child.
 */
package android.core

import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.io.Serializable

class CellGrid : OpNode, Serializable {
    // 2D grid of cells.
    private val typeName: String = ExpressionNodeFactory.matrix
    /**
     * Rows are expected to share one width, since every column count is read from the first row
     * alone.
     */
    var rows: MutableList<MutableList<Node>> = ArrayList()
        private set
    /**
     * When true, the last column of every row is the extra column that getColumnCount(false)
     * subtracts.
     */
    var hasExtra = false

    constructor() {
        setModeQuiet(Constants.OB)
    }

    /**
     * Deep copy: each cell is copied with the same flags and reparented to the new grid, so the
     * two grids share no cells.
     */
    constructor(other: CellGrid, copyStatus: Boolean, copyType: Boolean) : super(other, copyStatus, copyType) {
        // Deep copy all cells.
        for (row in other.rows) {
            val newRow = ArrayList<Node>()
            for (child in row) {
                val copy = child.copyNode(copyStatus, copyType)
                copy.setParent(this)
                newRow.add(copy)
            }
            rows.add(newRow)
        }
        // The flag is copied after the cells, so the copy keeps the source's extra column and
        // still reports it as extra.
        hasExtra = other.hasExtra
    }

    companion object {}

    override fun copyNode(copyStatus: Boolean, copyType: Boolean): Node {
        return CellGrid(this, copyStatus, copyType)
    }

    override fun describe(): String {
        return typeName
    }

    override val maxStatus: Int get() {
        return 1
    }

    override val childCount: Int get() {
        // Counts the raw width, so extra-column cells are part of the flat child list.
        return getRowCount() * getColumnCount()
    }

    override fun getChild(index: Int): Node {
        Assert.check(index < getChildCount(), MessageKeys2.key(""))
        // Maps a flat index onto the grid row-major: with 3 columns, index 4 is row 1, column 1.
        val colCount = getColumnCount()
        return getCell(index / colCount, index % colCount)
    }

    override fun insertChild(index: Int, child: Node) {
        Assert.check(index < getChildCount(), CacheKey.unscramble(""))
        val colCount = getColumnCount()
        // Replaces the cell at the mapped position through setCell rather than inserting, so the
        // grid shape never changes.
        setCell(index / colCount, index % colCount, child)
    }

    /** Whether the grid carries its extra column, as Lookup hands it to a converted copy. */
    val extraNode: Boolean get() = hasExtra

    /** A converted copy takes the source grid's extra-column flag (Lookup.convertGrid). */
    fun onChildChanged(extra: Boolean) {
        // Sets only the flag and does not resize, unlike addExtraCells, which also appends the
        // column.
        hasExtra = extra
    }

    override fun onChildChanged(child: Node) {
        // Grow by one column.
        Assert.checkPlain(hasExtra)
        // Appends one placeholder column to every row through resize.
        resize(getRowCount(), getColumnCount() + 1)
    }

    override fun canAccept(other: Node): Boolean {
        if (other !is CellGrid) {
            return false
        }
        val rows0 = getRowCount()
        val cols0 = getColumnCount(false)
        // Shapes are compared on real columns only, so extra columns never block acceptance, and
        // their cells are not compared either.
        if (rows0 != other.getRowCount() || cols0 != other.getColumnCount(false)) {
            return false
        }
        for (row in 0 until rows0) {
            val oldRow = rows[row]
            val newRow = other.rows[row]
            for (col in 0 until cols0) {
                if (!oldRow[col].canAccept(newRow[col])) {
                    return false
                }
            }
        }
        return true
    }

    override fun canApply(other: Node, mode: CompareMode): Boolean {
        if (other !is CellGrid) {
            return false
        }
        val rows0 = getRowCount()
        val cols0 = getColumnCount(false)
        // Same shape rule as canAccept. Each real cell pair must pass canApply under the given
        // mode.
        if (rows0 != other.getRowCount() || cols0 != other.getColumnCount(false)) {
            return false
        }
        for (row in 0 until rows0) {
            val oldRow = rows[row]
            val newRow = other.rows[row]
            for (col in 0 until cols0) {
                if (!oldRow[col].canApply(newRow[col], mode)) {
                    return false
                }
            }
        }
        return true
    }

    override fun writeState(os: ObjectOutputStream) {
        // Include grid shape and values plus the extra-column toggle.
        val rowCount = getRowCount()
        // Layout: row count, raw column count, cells row-major, the hasExtra flag, then the parent
        // state. readState must read the values back in the same order.
        os.writeInt(rowCount)
        val colCount = getColumnCount()
        os.writeInt(colCount)
        for (row in 0 until rowCount) {
            for (col in 0 until colCount) {
                codec.writeNode(getCell(row, col), os)
            }
        }
        os.writeBoolean(hasExtra)
        super.writeState(os)
    }

    override fun readState(ios: ObjectInputStream, coder: StreamOptions?) {
        val rowCount = ios.readInt()
        val colCount = ios.readInt()
        // Resizing first fills the grid with placeholders, so each setCell below has an existing
        // cell to detach and replace.
        resize(rowCount, colCount)
        for (row in 0 until rowCount) {
            for (col in 0 until colCount) {
                codec.readNode(ios, coder)!!.also { setCell(row, col, it) }
            }
        }
        // The flag is read after the cells because writeState writes it after them.
        hasExtra = ios.readBoolean()
        super.readState(ios, coder)
    }

    override fun applyMove(listener: ChildNode?) {
        // An inactive grid leaves its children and node type untouched.
        if (!isActive()) {
            return
        }
        History.instance.record()
        var type = ErrorCode.NONE
        var anyChildren = false
        val rows0 = getRowCount()
        val cols0 = getColumnCount(false)
        val newRows = ArrayList<MutableList<Node>>()
        for (row in 0 until rows0) {
            val oldRow = rows[row]
            val newRow = ArrayList<Node>()
            newRows.add(newRow)
            for (col in 0 until cols0) {
                // Only real columns run their move. Any extra-column cell is left out of newRows.
                val child = oldRow[col]
                child.applyMove(listener)
                History.instance.record()
                val result = child.getFirstChild()
                // A cell with no result contributes its own node type. Only the first error type
                // found is kept.
                if (result == null) {
                    if (type == ErrorCode.NONE) {
                        type = child.getNodeType()
                    }
                } else if (isCandidate(result)) {
                    // A non-empty result joins its row and does not count as a failure.
                    newRow.add(result)
                    continue
                } else if (type == ErrorCode.NONE) {
                    // An empty result marks the grid INVALID unless an earlier cell already set a
                    // type.
                    type = ErrorCode.INVALID
                }
                // Despite its name, this flag is set only for cells that failed to give a usable
                // result.
                anyChildren = true
            }
        }
        if (anyChildren) {
            History.instance.record()
            // On any failure, children are cleared and the first recorded type is kept.
            setChildren(null)
            setNodeType(type)
            setOpen(false)
            return
        }
        try {
            val root = listener!!.getRoot()!!
            val factory = root.withDefaults()
            val resolver = Resolver(factory)
            // All cells succeeded here, so every row in newRows holds exactly cols0 results for
            // the resolver to combine into one node.
            val combined = resolver.fromRows(newRows)
            setChildren(Arithmetic2.instance.singletonList(combined))
        } catch (e: CalcException) {
            History.instance.record()
            setChildren(null)
            // A calculation failure stores the exception's payload as the node type instead of a
            // combined child.
            setNodeType(e.payload)
            setOpen(false)
            return
        }
        History.instance.record()
        // Success clears any earlier error type and leaves the combined value as the only child.
        setNodeType(ErrorCode.NONE)
        setOpen(false)
    }

    fun countIncompleteRows(): Int {
        // Counts rows that are not all zero.
        var incompleteRows = 0
        val rows0 = getRowCount()
        for (row in 0 until rows0) {
            // A row counts when isRowFull is false, that is, when at least one real cell is
            // non-zero.
            if (!isRowFull(row)) {
                incompleteRows++
            }
        }
        return incompleteRows
    }

    fun getRowCount(): Int {
        return rows.size
    }

    fun insertRow(rowIndex: Int) {
        val rows0 = ArrayList<Node>()
        // The new row uses the raw width, so it also gets a placeholder for the extra column.
        val cols = getColumnCount(true)
        for (col in 0 until cols) {
            val child = Placeholder2()
            child.setParent(this)
            rows0.add(child)
        }
        rows.add(rowIndex, rows0)
        markDirty()
    }

    fun insertColumn(colIndex: Int) {
        val rows = getRowCount()
        for (row in 0 until rows) {
            val oldRow = this.rows[row]
            val child = Placeholder2()
            child.setParent(this)
            // Inserts a placeholder at the same index in every row, shifting later cells right.
            oldRow.add(colIndex, child)
        }
        markDirty()
    }

    fun removeRow(rowIndex: Int) {
        val row = rows.removeAt(rowIndex)
        // The width is read from the remaining first row after removal, so rows are taken to share
        // one width.
        val cols = getColumnCount(true)
        for (col in 0 until cols) {
            row[col].setParent(null)
        }
        markDirty()
    }

    fun removeColumn(colIndex: Int) {
        val rows = getRowCount()
        for (row in 0 until rows) {
            val oldRow = this.rows[row]
            oldRow[colIndex].setParent(null)
            oldRow.removeAt(colIndex)
        }
        markDirty()
    }

    fun getColumnCount(ignoreExtra: Boolean = true): Int {
        // With ignoreExtra true (the default) this returns the raw width. With false, an extra
        // column is subtracted: 3 real columns plus the extra give 4 and 3.
        val cols = if (rows.isEmpty()) 0 else rows[0].size
        return if (hasExtra && !ignoreExtra) cols - 1 else cols
    }

    fun subGrid(srcRow: Int, srcCol: Int, newRows: Int, newCols: Int): CellGrid {
        // Extract a copy of a sub-grid.
        var newGrid = CellGrid()
        // The target is resized first so setCell has placeholders to replace. For example, srcRow
        // 1, srcCol 2 and a 2x2 size copy cells (1..2, 2..3) into (0..1, 0..1).
        newGrid.resize(newRows, newCols)
        for (row in srcRow until srcRow + newRows) {
            for (col in srcCol until srcCol + newCols) {
                val child = getCell(row, col)
                newGrid.setCell(row - srcRow, col - srcCol, child.copyNode(true))
            }
        }
        return newGrid
    }

    fun getCell(row: Int, col: Int): Node {
        return rows[row][col]
    }

    fun setCell(row: Int, col: Int, child: Node) {
        val existingChild = getCell(row, col)
        // The outgoing cell is reset and detached before the new one is stored and given this grid
        // as parent.
        existingChild.resetUpward()
        existingChild.setParent(null)
        rows[row][col] = child
        child.setParent(this)
        markDirty()
    }

    fun rowOf(child: Node): Int {
        // Finds the row of the given child
        val rowCount = getRowCount()
        val colCount = getColumnCount(true)
        for (row in 0 until rowCount) {
            val rowCells = rows[row]
            for (col in 0 until colCount) {
                // Identity comparison across the raw width. Returns -1 when the node is not a cell
                // of this grid.
                if (child === rowCells[col]) {
                    return row
                }
            }
        }
        // Returns -1 for a node that is not a cell of this grid.
        return -1
    }

    fun columnOf(child: Node): Int {
        // Finds the column of the given child
        val rowCount = getRowCount()
        val colCount = getColumnCount(true)
        for (row in 0 until rowCount) {
            val rowCells = rows[row]
            for (col in 0 until colCount) {
                // Scans by identity like rowOf, but returns the column of the first match.
                if (child === rowCells[col]) {
                    return col
                }
            }
        }
        // Returns -1 for a node that is not a cell of this grid.
        return -1
    }

    fun isTrailingEmpty(): Boolean {
        // True when the last real column is all placeholders.
        Assert.checkPlain(hasExtra)
        val cols = getColumnCount(true)
        // Needs at least two real columns plus the extra. With a raw width of 4, column 2 is
        // checked, the one just before the extra column.
        if (cols <= 2) {
            return false
        }
        val rowCount = getRowCount()
        for (row in 0 until rowCount) {
            if (!Arithmetic2.instance.isPlaceholderNode(getCell(row, cols - 2))) {
                return false
            }
        }
        return true
    }

    fun ensureSize(rows: Int, cols: Int) {
        // Only grows: a 2x4 grid given ensureSize(3, 2) becomes 3x4 and keeps its columns.
        val nrows = Math.max(getRowCount(), rows)
        val ncols = Math.max(getColumnCount(), cols)
        resize(nrows, ncols)
    }

    fun resize(rows: Int, cols: Int) {
        if (this.rows.size < rows) {
            // Add empty rows.
            for (row in getRowCount() until rows) {
                val newRow = ArrayList<Node>()
                this.rows.add(newRow)
            }
        } else if (this.rows.size > rows) {
            for (row in rows until getRowCount()) {
                // Always removes at index rows because the list shifts down: shrinking 5 rows to 3
                // removes index 3 twice.
                val oldRow = this.rows[rows]
                for (child in oldRow) {
                    child.setParent(null)
                }
                this.rows.removeAt(rows)
            }
        }
        // Every row, including new empty ones, is padded or trimmed to exactly cols cells, so rows
        // end up one width.
        for (rowCells in this.rows) {
            var oldCols = rowCells.size
            if (oldCols < cols) {
                // Pad the row with placeholders.
                for (c in oldCols until cols) {
                    val p = Placeholder2()
                    p.setParent(this)
                    rowCells.add(c, p)
                }
            } else if (oldCols > cols) {
                for (col in cols until oldCols) {
                    // Row is too long: remove the trailing cells
                    val oldRow = rowCells[cols]
                    oldRow.setParent(null)
                    rowCells.removeAt(cols)
                }
            }
        }
        markDirty()
    }

    fun isCandidate(child: Node): Boolean {
        // Exclude empty cells.
        return !Arithmetic2.instance.isEmptyNode(child)
    }

    fun lastRowWithoutCell(col: Int): Int {
        // Return the last row (from the bottom) whose cell in the given col is non-zero
        for (row in getRowCount() - 1 downTo 0) {
            val child = getCell(row, col)
            if (!Arithmetic2.instance.isZero(child)) {
                return row
            }
        }
        return -1
    }

    fun isRowFull(row: Int): Boolean {
        // True when every real cell of the row is zero.
        val colCount = getColumnCount(false)
        for (col in 0 until colCount) {
            if (!Arithmetic2.instance.isZero(getCell(row, col))) {
                return false
            }
        }
        return true
    }

    fun isRowEmpty(row: Int): Boolean {
        // Uses the raw width, so the extra-column cell must also be a placeholder.
        val colCount = getColumnCount(true)
        val rowCells = rows[row]
        for (col in 0 until colCount) {
            if (!Arithmetic2.instance.isPlaceholderNode(rowCells[col])) {
                return false
            }
        }
        return true
    }

    fun isLastRowEmpty(): Boolean {
        // Needs at least one row. With none the index is -1 and the list access throws.
        return isRowEmpty(getRowCount() - 1)
    }

    fun removeExtraCells() {
        // Assert: at least two columns
        Assert.checkPlain(hasExtra)
        Assert.checkPlain(getColumnCount(true) >= 2)
        // Removes the column just before the last one in every row: a raw width of 4 loses column
        // 2. hasExtra stays set.
        val extraIndex = getColumnCount(true) - 2
        for (row in 0 until getRowCount()) {
            val oldRow = rows[row]
            val cell = oldRow.removeAt(extraIndex)
            cell.setParent(null)
        }
    }

    fun isSingleLine(lines: Boolean): Boolean {
        // Lines: one row. Otherwise, single line means a single column.
        return if (lines) getRowCount() == 1 else getColumnCount(false) == 1
    }

    fun isEdgeFilled(lines: Boolean): Boolean {
        // True when the single row or column holds only zeros.
        Assert.checkPlain(isSingleLine(lines))
        if (lines) {
            val cols = getColumnCount(false)
            for (col in 0 until cols) {
                if (!Arithmetic2.instance.isZero(getCell(0, col))) {
                    return false
                }
            }
        } else {
            val rows = getRowCount()
            for (row in 0 until rows) {
                if (!Arithmetic2.instance.isZero(getCell(row, 0))) {
                    return false
                }
            }
        }
        return true
    }

    fun addExtraCells() {
        if (hasExtra) {
            return
        }
        // The flag is set before resizing and the width grows by one, so a second call does
        // nothing.
        hasExtra = true
        resize(getRowCount(), getColumnCount(true) + 1)
    }

    fun withoutCross(cellRow: Int, cellCol: Int): CellGrid {
        // Build the submatrix without the given row and column.
        var newGrid = CellGrid()
        val rows = getRowCount()
        val cols = getColumnCount(true)
        // The result has raw width minus one. hasExtra is not carried over, so any extra column
        // becomes an ordinary column.
        newGrid.resize(rows - 1, cols - 1)
        for (row in 0 until rows) {
            if (row == cellRow) {
                continue
            }
            for (col in 0 until cols) {
                if (col == cellCol) {
                    continue
                }
                // Cells after the removed row or column shift back by one: removing row 1 and
                // column 0 of a 3x3 grid moves (2,2) to (1,1).
                val row1 = if (cellRow < row) row - 1 else row
                val col1 = if (cellCol < col) col - 1 else col
                val child = getCell(row, col).copyNode(false)
                newGrid.setCell(row1, col1, child)
            }
        }
        return newGrid
    }

    fun isAllFull(): Boolean {
        // True when every real cell is zero.
        val rowCount = getRowCount()
        for (row in 0 until rowCount) {
            // An empty grid, or one with only the extra column, returns true.
            val colCount = getColumnCount(false)
            for (col in 0 until colCount) {
                if (!Arithmetic2.instance.isZero(getCell(row, col))) {
                    return false
                }
            }
        }
        return true
    }

    fun countFilledCols(): Int {
        // Counts rows whose real cells are all zero.
        val rowCount = getRowCount()
        val colCount = getColumnCount(false)
        var filled = 0
        // Uses the same test as isRowFull, so this count plus countIncompleteRows equals the row
        // count.
        for (row in 0 until rowCount) {
            var allZero = true
            for (col in 0 until colCount) {
                if (!Arithmetic2.instance.isZero(getCell(row, col))) {
                    allZero = false
                    break
                }
            }
            if (allZero) {
                filled++
            }
        }
        return filled
    }

    fun swapRows(srcRow: Int, dstRow: Int) {
        // Only real columns are swapped. The extra-column cells stay in place.
        val colCount = getColumnCount(false)
        for (col in 0 until colCount) {
            val bottom = getCell(srcRow, col)
            val top = getCell(dstRow, col)
            // The second setCell detaches bottom, which still sits at srcRow at that point, so its
            // parent is set again afterwards.
            setCell(dstRow, col, bottom)
            setCell(srcRow, col, top)
            bottom.setParent(this)
        }
    }

    override val isOneTerminal: Boolean get() {
        return true
    }

    override val isZeroTerminal: Boolean get() {
        return true
    }

    fun isAllEmpty(includeFirstRow: Boolean): Boolean {
        val rowCount = getRowCount()
        val colCount = getColumnCount()
        for (row in 0 until rowCount) {
            val rowCells = rows[row]
            for (col in 0 until colCount) {
                // With includeFirstRow false, only cell (0,0) is skipped, not the whole first row.
                if (!includeFirstRow && row == 0 && col == 0) {
                    // Ignore the first cell.
                    continue
                }
                val child = rowCells[col]
                if (!Arithmetic2.instance.isPlaceholderNode(child)) {
                    return false
                }
            }
        }
        return true
    }

    override fun isTerminal(): Boolean {
        return isLinkedWin()
    }

    fun isSolved(): Boolean {
        // Identity check: ones on the diagonal, zeros elsewhere
        val rowCount = getRowCount()
        for (row in 0 until rowCount) {
            // Uses real columns. In a non-square grid, cells off the diagonal must be zero: in
            // 2x3, (0,0) and (1,1) must be one and the rest zero.
            var colCount = getColumnCount(false)
            for (col in 0 until colCount) {
                val child = getCell(row, col)
                if (col == row) {
                    if (!Arithmetic2.instance.isOne(child)) {
                        return false
                    }
                } else {
                    if (!Arithmetic2.instance.isZero(child)) {
                        return false
                    }
                }
            }
        }
        return true
    }

    override fun toString(): String {
        var out = toStateString() + ExpressionNodeFactory.matrix + ""
        val rowCount = getRowCount()
        // Only real columns are printed, and each cell is added through its own toString.
        val colCount = getColumnCount(false)
        // Ignore extra cells!
        out = out + rowCount + ""
        out = out + colCount + ""
        for (row in 0 until rowCount) {
            if (row > 0) {
                out += ""
            }
            val rowCells = rows[row]
            for (col in 0 until colCount) {
                if (col > 0) {
                    out += ""
                }
                val child = rowCells[col]
                out += child
            }
        }
        out += ""
        return out
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CellGrid) return false
        if (!super.equals(other)) return false

        // Rows compare element by element through the cells' equals. The flag and the parent state
        // must also match.
        if (rows != other.rows) return false
        if (hasExtra != other.hasExtra) return false

        return true
    }

    override fun hashCode(): Int {
        var result = rows.hashCode()
        result = 31 * result + hasExtra.hashCode()
        // Folds in the type name from describe along with the cells and flag.
        result = 31 * result + describe().hashCode()
        return result
    }
}
