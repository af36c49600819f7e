/*
 * Measures, draws and routes input for a grid of child layout nodes framed by two bracket lines,
 * with an optional text indicator after the last column. layout() must run first, because it fills
 * rowMetrics and columnMetrics, positions every counted cell and sets the indicator bounds that
 * drawing, findCellAt, hitTest and handleTap read. resizeGrid reshapes the row-major cell list and
 * setCell fills it. Presses, touches and hit tests go through findCellAt and are then passed to
 * that cell, a neighbouring cell or a bracket outcome.
 */
package android.core

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PointF
import android.core.AppConstants as MathSymbols

class TableElement(renderContext: RenderContext) : LayoutNode(renderContext) {

    /**
     * Row-major grid whose slots stay null until setCell fills them; layout dereferences every
     * counted cell, so each must be set before it runs.
     */
    val cells: MutableList<MutableList<LayoutNode?>> = mutableListOf()

    /**
     * One entry per row, set by layout: y is the row's top, z its largest cell baseline, and x its
     * height (largest baseline plus largest descent).
     */
    var rowMetrics: MutableList<FloatTriple>? = null
    /**
     * One entry per column, set by layout: x is the left edge, z the widest cell, and y the
     * advance, which is z plus a two-space gap on every column except the last.
     */
    var columnMetrics: MutableList<FloatPoint>? = null

    /**
     * When the indicator is hidden, layout sets these to -1 and 0, so the x range that handleTap
     * tests is empty.
     */
    var indicatorX = 0f
    var indicatorWidth = 0f
    @get:JvmName("indicatorValue")
    var indicator: RichTextLayout? = null



    override fun layout() {
        updatePaint()
        // padding is the inner inset; the vertical margin is twice it, and the first column starts
        // three paddings in.
        val padding = measureSpaceScaled(textPaint!!, 0.7f)
        val manualMarginV = padding * 2
        val spaceWidth = textPaint!!.measureText("  ")
        val shouldDrawIndicator = isIndicatorVisible()
        val numRows = countRows()
        val numCols = isGroupVisible()

        // Step 1: Initialize Metrics
        rowMetrics = mutableListOf()
        columnMetrics = mutableListOf()
        var yOffset = manualMarginV

        for (i in 0 until numRows) {
            val rowMetric = FloatTriple()
            rowMetric.y = yOffset
            for (j in 0 until numCols) {
                // Column metrics are created while the first row is scanned; with no rows
                // countColumns returns 0, so step 2 reads nothing.
                val colMetric = columnMetrics!!.getOrElse(j) { FloatPoint().also { columnMetrics!!.add(it) } }
                val cellNode = getCell(i, j)
                cellNode!!.layout()
                val descent = cellNode.size.y - cellNode.baseline
                colMetric.z = maxOf(colMetric.z, cellNode.size.x) // Max width
                // The row height ends up as max baseline plus max descent. For example, a cell
                // with baseline 10 and height 14 gives z 10 and x 14; a next cell with baseline 6
                // and height 16 sees prevHeight 4, keeps z at 10 and raises x to 10 + 10 = 20.
                val prevHeight = rowMetric.x - rowMetric.z // Max descent so far
                rowMetric.z = maxOf(rowMetric.z, cellNode.baseline)
                rowMetric.x = maxOf(rowMetric.x, rowMetric.z + maxOf(descent, prevHeight))
            }
            rowMetrics!!.add(rowMetric)
            yOffset += rowMetric.x
        }

        // Step 2: Layout columns
        var columnXOffset = 0f
        for (j in 0 until numCols) {
            val colMetric = columnMetrics!![j]
            colMetric.y = colMetric.z
            if (j < numCols - 1) {
                colMetric.y += spaceWidth // 添加空格宽度
            }
            if (j > 0) {
                val previousColumn = columnMetrics!![j - 1]
                colMetric.x = previousColumn.x + previousColumn.y
            } else {
                colMetric.x = manualMarginV + padding // 调整初始列偏移
            }
            for (i in 0 until numRows) {
                val rowMetric = rowMetrics!![i]
                val cellNode = getCell(i, j)
                // Cells are right-aligned in their column, and each cell's baseline lands on the
                // row's shared baseline at y + z.
                cellNode!!.position.x = colMetric.x + colMetric.z - cellNode.size.x
                cellNode.position.y = rowMetric.y + rowMetric.z - cellNode.baseline
            }
            // The last column's advance has no gap, so after the loop this is the right edge of
            // the content.
            columnXOffset = colMetric.y + colMetric.x
        }

        // Step 3: Layout Indicator
        if (shouldDrawIndicator && shouldDrawIndicator()) {
            val indicator = getIndicator()
            indicator.layoutText()
            val indicatorWidth2 = indicator.contentWidth
            indicatorX = columnXOffset + spaceWidth // 添加空格宽度
            indicatorWidth = indicator.contentWidth
            size.x = indicatorX + indicatorWidth2 + manualMarginV * 2
        } else {
            indicatorWidth = 0f
            indicatorX = -1f // 确保不绘制指示器
            size.x = columnXOffset + padding + manualMarginV
        } // Step 4: Layout the baseline
        size.y = yOffset + manualMarginV
        // Centres one line of the font vertically: with size.y 100, ascent -15 and descent 5,
        // totalHeight is 20, centerY is 40 and baseline is 55.
        val totalHeight = -textPaint!!.ascent() + textPaint!!.descent()
        val centerY = (size.y - totalHeight) / 2
        baseline = centerY + -textPaint!!.ascent()
    }

    /**
     * Returns false unless the group has the extra flag; then a non-null LayoutRules state
     * decides, and otherwise only a root or linked-win group shows the indicator.
     */
    fun isIndicatorVisible(): Boolean {
        if (!(this.group as Group).hasExtra) return false
        val rule = LayoutRules.stateFor(group!!, Kind.DEFAULT)
        if (rule != null) return rule
        return (this.group!!.isRoot() || this.group!!.isLinkedWin())
    }

    /**
     * Column count used for layout and drawing; the extra column is counted only while the
     * indicator is visible.
     */
    fun isGroupVisible(): Int {
        return countColumns(isIndicatorVisible())
    }

    /**
     * Returns true if the group is not trivial per Arithmetic2, has fewer than two rows, or has at
     * most two columns.
     */
    fun shouldDrawIndicator(): Boolean {
        val groupasop = this.group as Group
        return !Arithmetic2.isGroupTrivial(groupasop) || groupasop.rowCount < 2 || groupasop.getColumnCount(
            false
        ) <= 2
    }

    /**
     * Grows or trims the grid to rows by columns, clearing the parent of each removed node; rows
     * and columns that are added start as null slots.
     */
    fun resizeGrid(rows: Int, columns: Int) {
        if (cells.size < rows) {
            for (i in cells.size until rows) {
                cells.add(mutableListOf())
            }
        } else if (cells.size > rows) {
            val oldRows = cells.size
            for (i in rows until oldRows) {
                cells[rows].forEach { it!!.parent = null }
                cells.removeAt(rows)
            }
        }

        for (i in 0 until cells.size) {
            val row = cells[i]
            val curColumns = row.size
            if (curColumns < columns) {
                for (j in curColumns until columns) {
                    row.add(j, null)
                }
            } else if (curColumns > columns) {
                for (j in columns until curColumns) {
                    row[columns]!!.parent = null
                    row.removeAt(columns)
                }
            }
        }
    }

    /**
     * Counts the columns of the first row, or returns 0 for an empty grid; when the group has the
     * extra flag and paddingSkipped is false, the last column is left out.
     */
    fun countColumns(paddingSkipped: Boolean): Int {
        if (cells.size == 0) return 0
        var r = cells[0].size
        if (this.group != null && (this.group as Group).hasExtra && !paddingSkipped) {
            // Remove the fake placeholder column
            r--
        }
        return r
    }

    fun countRows(): Int {
        return rowCount
    }

    val rowCount: Int
        get() = cells.size

    fun getCell(row: Int, column: Int): LayoutNode? {
        return cells[row][column]
    }

    /**
     * Detaches any previous occupant before storing the node and making this element its parent.
     */
    fun setCell(row: Int, column: Int, node: LayoutNode) {
        getCell(row, column)?.let { it.parent = null }
        cells[row][column] = node
        node.parent = this
    }

    fun useRawText(): Boolean {
        return false
    }

    /**
     * Draws one bracket: a vertical line inset by width from the left edge, or from the right edge
     * when flip is set, plus top and bottom serifs that point inward.
     */
    fun drawBracket(canvas: Canvas, paint: Paint, flip: Boolean) {
        val bracketHeight = measureSpaceScaled(paint, 2.2f)
        val width = measureSpaceScaled(paint, 0.7f)
        val l = width
        val r = size.x - width
        val dir = if (flip) -1 else 1
        val end = dir * (bracketHeight - width * 2)
        val x = if (flip) r else l
        canvas.drawLine(x, width, x + end, width, paint)
        canvas.drawLine(x, width, x, size.y - width, paint)
        canvas.drawLine(
            x,
            size.y - width,
            x + end,
            size.y - width,
            paint
        )
    }

    /**
     * Paints the cells at the positions set by layout, a gap after each non-last cell, the
     * indicator, then both brackets; rowMetrics must already be set.
     */
    override fun drawContent(canvas: Canvas, text: String?) {
        updatePaint()
        val rawText = formatLabel(
            text,
            isSelected(true), false, isEnabled()
        )
        val numRows = countRows()
        val numCols = isGroupVisible()
        val shouldDrawIndicator = isIndicatorVisible()

        // Draw the cells
        for (i in 0 until numRows) {
            val rowMetric = rowMetrics!![i]
            for (j in 0 until numCols) {
                val cellNode = getCell(i, j)!!
                canvas.save()
                canvas.translate(cellNode.position.x, cellNode.position.y)
                drawNode(
                    canvas, cellNode,
                    if (useRawText()) rawText else text
                )
                canvas.restore()

                // 在每个单元格后添加空格
                if (j < numCols - 1) {
                    val spaceX = cellNode.position.x + cellNode.size.x
                    val spaceY = rowMetric.y + rowMetric.z
                    canvas.drawText("  ", spaceX, spaceY, textPaint!!)
                }
            }
        }

        // Draw indicator if needed
        if (shouldDrawIndicator && shouldDrawIndicator()) {
            // The indicator is centred vertically within the last row.
            val rowMetric = rowMetrics!![rowMetrics!!.size - 1]
            val indicator = getIndicator()
            val h = indicator.totalHeight
            val y = rowMetric.y + (rowMetric.x - h) / 2
            indicator.render(canvas, indicatorX, y)
        }
        val defPaint = tintPaint(textPaint!!, rawText)
        defPaint.strokeWidth = measureSpaceScaled(
            defPaint,
            0.3f
        )
        drawBracket(canvas, defPaint, false)
        drawBracket(canvas, defPaint, true)
    }

    /**
     * Maps a point in this element's coordinates to a cell, or returns null when the point lies
     * left of the first column's inset or beyond the last column's reach.
     */
    fun findCellAt(point: PointF): LayoutNode? {
        val spaceWidth = textPaint!!.measureText("  ")
        val desiredDelta = measureSpaceScaled(textPaint!!, 0.7f)

        var selectedRows: Int? = null
        var selectedColumns: Int? = null
        for (row in rowMetrics!!.indices) {
            val rowMetric = rowMetrics!![row]
            // The first row whose bottom is at or below point.y is chosen; a point below every row
            // falls back to the last row.
            if (point.y <= rowMetric.y + rowMetric.x) {
                selectedRows = row
                break
            }
        }
        if (selectedRows == null) selectedRows = rowMetrics!!.size - 1
        if (point.x >= columnMetrics!![0].x - desiredDelta) {
            for (column in 0 until columnMetrics!!.size) {
                val columnMetric = columnMetrics!![column]
                // A column reaches halfway into the gap after it, and the last column extends to
                // two paddings before the right edge; with size.x 200 and padding 5, it takes
                // points up to 190.
                val endX = if (column < columnMetrics!!.size - 1) {
                    columnMetric.x + columnMetric.z + spaceWidth / 2
                } else {
                    size.x - desiredDelta * 2
                }

                if (point.x <= endX) {
                    selectedColumns = column
                    break
                }
            }
        }

        return if (selectedRows != null && selectedColumns != null) {
            getCell(
                selectedRows,
                selectedColumns
            )
        } else null
    }

    /**
     * Uses the base cursor if either selection end is this group; if the two ends share this group
     * as their common ancestor, it fills the area from the start cell's top-left to the end cell's
     * bottom-right.
     */
    override fun drawCursor(canvas: Canvas) {
        if (group == null) return  // fail-safe
        val leftAnswer = group!!.root.getResultFor(Side.LEFT)
        if (leftAnswer == null) return
        val rightAnswer = group!!.root.getResultFor(Side.RIGHT)
        if (rightAnswer == null) return

        if ((leftAnswer!!.node == group) || (rightAnswer!!.node == group)) {
            super.drawCursor(canvas)
            return
        }

        if (Arithmetic2.findCommonAncestor(leftAnswer.node, rightAnswer.node) == group) {
            val startNode = leftAnswer.node.userData as
                    LayoutNode?
            val endNode = rightAnswer.node.userData as
                    LayoutNode?
            if (startNode == null || endNode == null) return
            val paint = Paint()
            paint.style = Paint.Style.FILL
            paint.color = resolveColor("")
            canvas.drawRect(
                startNode!!.position.x,
                startNode!!.position.y,
                endNode!!.position.x + endNode.size.x,
                endNode!!.position.y + endNode.size.y,
                paint
            )
        }
    }

    /**
     * A press on a cell below row 0 is redirected one pixel above the bottom edge of the cell one
     * row up in the same column; row 0 and misses go to the base handler.
     */
    override fun onPress(point: PointF, listener: EventListener): Boolean {
        // We get a selection of a cell
        val cell = findCellAt(point)

        if (cell == null) {
            return super.onPress(point, listener)
        }

        val groupAsGroup = this.group as Group
        val row = groupAsGroup.rowOf(cell.group!!)
        val column = groupAsGroup.columnOf(cell.group!!)

        // On tap operation on the first row, we deliver it
        if (row == 0) {
            return super.onPress(point, listener)
        }

        // Otherwise we turn the tap into a tap on the LayoutNode one row above at the same cell
        var above = getCell(row - 1, column)

        val localPoint = PointF(
            point.x - above!!.position.x, above!!.size.y - 1
        )
        above?.handleClick(localPoint)
        return true
    }

    /**
     * Mirrors onPress: a touch on any row but the last is redirected to the top edge of the cell
     * one row down.
     */
    override fun onTouch(point: PointF, listener: EventListener): Boolean {
        // We get a selection of a cell
        val cell = findCellAt(point)

        if (cell == null) {
            return super.onTouch(point, listener)
        }

        val groupAsGroup = this.group as Group
        val row = groupAsGroup.rowOf(cell.group!!)
        val column = groupAsGroup.columnOf(cell.group!!)

        // On touch operation on the last row, we deliver it
        if (row == this.rowCount - 1) {
            return super.onTouch(point, listener)
        }

        // Otherwise we turn the touch event into a touch on the LayoutNode one row below at the same cell
        val below = getCell(row + 1, column)

        val localPoint = PointF(point.x - below!!.position.x, 0f)
        below?.handleClick(localPoint)
        return true
    }


    /**
     * A non-accurate test rejects points more than a corner radius outside the width; a hit on a
     * cell is forwarded in cell-local coordinates, and a miss maps to zeroOutcome on the left half
     * or oneOutcome on the right half.
     */
    override fun hitTest(point: PointF, accurately: Boolean, clickThrough: Boolean): Answer? {
        val scaler = DensityScaler.boundary
        val margin = scaler!!.dpToPx(MathSymbols.cornerRadius)
        if (!accurately && (point.x < -margin || point.x > size.x + margin)) {
            return null
        }

        var hit = findCellAt(point)
        if (hit != null) {
            val ga = hit.group!!
            // Unless clickThrough is set, a placeholder cell is replaced by the cell to its left,
            // found through the group's grid and that cell's userData.
            if (!clickThrough && ga.isPlaceholder()) {
                // not interested in placeholders
                val groupAsGroup = this.group as Group?
                val row = groupAsGroup!!.rowOf(ga)
                val column = groupAsGroup.columnOf(ga)
                // use the cell to its left
                hit = groupAsGroup.getCell(row, column - 1).userData as LayoutNode
            }
            val localPoint = PointF(point.x - hit.position.x, point.y - hit.position.y)
            return hit.hitTest(localPoint, accurately, clickThrough)
        } else {
            // Click on the vertical bracket
            val scaler = DensityScaler.boundary
            val radius = scaler!!.dpToPx(MathSymbols.cornerRadius)
            if (point.x < size.x / 2) {
                if (accurately || point.x >= -radius) return group!!.zeroOutcome
            } else if (accurately || point.x < size.x + radius) return group!!.oneOutcome
            return null
        }
    }

    /**
     * A tap at or below the top of the last row and within the indicator's x range resets the
     * listener and is consumed; any other tap goes to the base handler.
     */
    override fun handleTap(point: PointF, listener: EventListener): Boolean {
        // check if the indicator is clicked, anywhere over the full height
        val lastRow = rowMetrics!![rowMetrics!!.size - 1]
        val right = indicatorX + indicatorWidth

        if (point.y >= lastRow.y && point.x >= indicatorX && point.x < right) {
            // tapped on the arrow
            listener.reset()
            return true
        }

        return super.handleTap(point, listener)
    }

    /**
     * Creates the indicator once, filled, at 0.82 of the text size (16.4 for a size of 20); later
     * calls only update its font scale, so it follows paint changes.
     */
    fun getIndicator(): RichTextLayout {
        val textSize = textPaint!!.textSize * 0.82f
        if (indicator == null) {
            indicator =
                RichTextLayout(owner!!.layoutMode!!, "", textSize, "", null, 0)
            indicator!!.isFilled = true
        } else {
            indicator!!.setFontScale(textSize)
        }
        return indicator!!
    }
}
