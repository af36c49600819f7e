package android.core

object SelectionUtil {

    // --- range construction ---------------------------------------------

    /**
     * Returns the cursors directly before and after the node of [answer]. If both fall on the
     * same node inside a formula, the range is widened to a neighbouring operand.
     * Returns (null, null) if one of the needed cursors does not exist.
     */
    fun findNeighbors(answer: CursorPointer): Pair<CursorPointer?, CursorPointer?> {
        val topNode = answer.node.root
        var neighborBefore = answer.node.getZeroOutcome()
            ?: return Pair(null, null)
        var neighborAfter = answer.node.getOneOutcome()
            ?: return Pair(null, null)
        if (neighborBefore.node === neighborAfter.node) {
            if (neighborBefore.node === topNode) {
                Preconditions.check(ExpressionHelper.isPlaceholderNode(topNode), "" + topNode)
                // The node is the whole expression
                return Pair(neighborBefore, neighborAfter)
            } else {
                val parent = neighborBefore.node.parent
                Preconditions.check(ExpressionHelper.isCompositeNode(parent), "" + parent)
                val parentNode = parent as FormulaChain
                val opCount = parentNode.childCount
                Preconditions.check(opCount > 1, "" + parent)
                val oldPos = parentNode.indexOfChild(neighborBefore.node)
                val newPos = parentNode.indexOfChild(neighborAfter.node)
                if (newPos < opCount - 1) {
                    // Extend the range to the right
                    neighborAfter = parentNode.getChild(newPos + 1).getZeroOutcome()
                        ?: return Pair(null, null)
                } else {
                    // Extend the range to the left
                    neighborBefore = parentNode.getChild(oldPos - 1).getOneOutcome()
                        ?: return Pair(null, null)
                }
            }
        }
        return Pair(neighborBefore, neighborAfter)
    }

    // --- wrapped-range queries ------------------------------------------

    /** Is [node] part of a range in which the markers are placed immediately around it? */
    fun isWrapped(node: GameNode): Boolean {
        val start = node.getResultFor(Side.START) ?: return false
        val end = node.getResultFor(Side.END) ?: return false
        val parent = start.node.parent
        // The start and end outcomes must share the same parent
        if (parent != end.node.parent) return false
        // The parent must be a composite node
        if (!ExpressionHelper.isCompositeNode(parent)) return false
        // The start node must directly precede the end node
        if (parent!!.indexOfChild(start.node) != (parent.indexOfChild(end.node) - 1)) return false
        // The start must be at the end of its node and the end at the beginning of its node
        return start.position == start.node.getMaxStatus() &&
                end.position == 0
    }

    /** Is the selection in the expression of [node] empty, i.e. a plain cursor? */
    fun isCollapsed(node: GameNode): Boolean {
        val root = node.root
        val start = root.getResultFor(Side.START) ?: return false
        val end = root.getResultFor(Side.END) ?: return false
        if (start.node !== end.node) return false
        return start.position == end.position ||
                ExpressionHelper.isPlaceholderNode(start.node) && (start.node as PlaceholderNode).needsBracketing()
    }

    // --- overlay cleanup -------------------------------------------------

    /**
     * Hides the action overlay if it is showing. Returns whether it was hidden.
     */
    fun flushPending(): Boolean {
        var changed = false
        try {
            val overlay = OverlayState.instance
            if (overlay.isShowing) {
                overlay.hide(overlay.view!!)
                changed = true
            }
        } catch (ex: Throwable) {
            // Errors while hiding the overlay are ignored
        }
        return changed
    }

    // --- range geometry --------------------------------------------------

    fun isInRange(answer: CursorPointer): Boolean {
        val root = answer.node.root
        val start = root.getResultFor(Side.START) ?: return false
        val end = root.getResultFor(Side.END) ?: return false
        // Inside a grid, compare by cell rows and columns; otherwise by position order
        val literal = ExpressionHelper.nextLiteralSibling(start.node)
        if (literal != null) {
            val startAnc = ExpressionHelper.findAncestor(literal, start.node)!!
            val endAnc = ExpressionHelper.findAncestor(literal, end.node)!!
            if (startAnc != endAnc) {
                val startCol = literal.columnOf(startAnc)
                val endCol = literal.columnOf(endAnc)
                val startRow = literal.rowOf(startAnc)
                val endRow = literal.rowOf(endAnc)
                // Check whether the given position is between the range nodes
                val cordAnc = ExpressionHelper.findAncestor(literal, answer.node)
                if (cordAnc != null) {
                    val cordRow = literal.rowOf(cordAnc)
                    val cordCol = literal.columnOf(cordAnc)
                    if (cordRow in startRow..endRow && cordCol in startCol..endCol) {
                        return true
                    }
                }
                return false
            }
        }
        val order1 = ExpressionHelper.comparePositions(answer, start)
        val order2 = ExpressionHelper.comparePositions(answer, end)
        return order1 >= 0 && order2 <= 0
    }

    // --- mark placement & range update ------------------------------------

    /**
     * Place the marks around the range found for [formula]. If [formula] is null,
     * place the marks around the entire given expression.
     */
    fun applyRange(expr: GameNode, formula: CursorPointer?) {
        flushPending()
        if (formula != null) {
            val (neighborBefore, neighborAfter) = findNeighbors(formula)
            // If no range was found, the marks are left unchanged
            if (neighborBefore != null) {
                neighborBefore.node.setMark(Side.START, neighborBefore.position)
                neighborAfter!!.node.setMark(Side.END, neighborAfter.position)
            }
        } else {
            // Set the boundaries based on the elements next to the expression
            val neighborBefore = expr.getZeroOutcome()
            if (neighborBefore != null) {
                val neighborAfter = expr.getOneOutcome()
                if (neighborAfter != null) {
                    neighborBefore.node.setMark(Side.START, neighborBefore.position)
                    neighborAfter.node.setMark(Side.END, neighborAfter.position)
                    updateMarkers(EdgeType.END, neighborBefore, neighborAfter, false)
                }
            }
        }
    }

    /** Places both marks at [cursor]. */
    fun setCursor(cursor: CursorPointer) {
        flushPending()
        cursor.node.setMark(Side.START, cursor.position)
        cursor.node.setMark(Side.END, cursor.position)
    }

    /**
     * Deletes the elements between the start/end marks from a copy of [expr].
     *
     * @return The resulting expression and the cursor where the range was, or (null, null)
     * if the range could not be resolved.
     */
    fun splitRange(expr: GameNode): Pair<GameNode?, CursorPointer?> {
        val oldExpression = expr.copyNode(true, true)
        val start = expr.getResultFor(Side.START) ?: return Pair(null, null)
        val end = expr.getResultFor(Side.END)!!
        val startCopy = ExpressionHelper.transferToAncestor(start.node, oldExpression)
        val newStart = CursorPointer(startCopy, start.position)
        val endCopy = ExpressionHelper.transferToAncestor(end.node, oldExpression)
        val newEnd = CursorPointer(endCopy, end.position)
        val range = ExpressionHelper.findCommonAncestor(startCopy, endCopy) ?: return Pair(null, null)
        // Empty range: nothing to delete
        if (newStart.equals(newEnd)) {
            return Pair(
                oldExpression,
                CursorPointer(startCopy, newStart.position)
            )
        }
        // The range covers the whole node
        if (range.isZeroWinFor(newStart) && range.isOneWinFor(newEnd)) {
            val parent = range.parent
            if (parent != null) {
                // If the node is joined to a neighbour by an addition operator,
                // remove it together with that operator
                val index = parent.indexOfChild(range)
                val isFormula = parent is FormulaChain
                if (isFormula) {
                    val node = parent as FormulaChain
                    if (index < node.operatorCount &&
                        node.getOperator(index) === Operator.Addition
                    ) {
                        node.removeOperand(index)
                        node.removeOperatorAt(index)
                        return Pair(
                            oldExpression,
                            node.getChild(index).getZeroOutcome()
                        )
                    }
                }
                if (isFormula && index > 0) {
                    val node = parent as FormulaChain
                    val prev = index - 1
                    if (node.getOperator(prev) === Operator.Addition) {
                        node.removeOperand(index)
                        node.removeOperatorAt(prev)
                        return Pair(
                            oldExpression,
                            node.getChild(prev).getOneOutcome()
                        )
                    }
                }
                // Otherwise insert a placeholder at the node's index
                val replacement = PlaceholderNode()
                parent.insertChild(index, replacement)
                return Pair(
                    oldExpression,
                    CursorPointer(replacement, 0)
                )
            }
            val replacement = PlaceholderNode()
            return Pair(
                replacement,
                CursorPointer(replacement, 0)
            )
        }
        if (ExpressionHelper.isCompositeNode(range)) {
            // Indices of the children containing both ends
            val indexBefore = ExpressionHelper.commonAncestorDistance(range, startCopy) ?: return Pair(null, null)
            var indexAfter = ExpressionHelper.commonAncestorDistance(range, endCopy) ?: return Pair(null, null)
            val nodeBefore = range.getChild(indexBefore)
            val nodeAfter = range.getChild(indexAfter)
            // An end node stays if the range only touches its edge or covers part of a number
            val first: Int
            val stayBefore: Boolean
            if (nodeBefore.isOneWinFor(newStart)) {
                // The range starts immediately AFTER this element
                first = indexBefore + 1
                stayBefore = true
            } else if (nodeBefore.isZeroWinFor(newStart)) {
                // The range starts at the beginning of this element
                first = indexBefore
                stayBefore = false
            } else {
                Preconditions.checkPlain(ExpressionHelper.isNumberNode(nodeBefore))
                (nodeBefore as EditableNumber).deleteRange(
                    newStart.position,
                    nodeBefore.getMaxStatus(),
                    false
                )
                first = indexBefore + 1
                stayBefore = true
            }
            var stayAfter = false
            if (nodeAfter.isZeroWinFor(newEnd)) {
                // The range ends immediately BEFORE this element
                indexAfter--
                stayAfter = true
            } else if (!nodeAfter.isOneWinFor(newEnd)) {
                Preconditions.checkPlain(ExpressionHelper.isNumberNode(nodeAfter))
                (nodeAfter as EditableNumber).deleteRange(
                    0,
                    newEnd.position,
                    false
                )
                indexAfter--
                stayAfter = true
            }
            val last = indexAfter
            // Now remove all elements from the expression first to last
            for (i in first..last) {
                (range as FormulaChain).removeOperand(first)
                if (i < last) (range as FormulaChain).removeOperatorAt(
                    first
                )
            }
            if (stayBefore) {
                if (stayAfter) {
                    // Both nodes stay: remove the operators around the deleted part
                    val op = range as FormulaChain
                    op.removeOperatorAt(indexBefore)
                    if (first <= last) op.removeOperatorAt(indexBefore)
                    // Two remaining numbers are handled by splitAtIndex
                    if (ExpressionHelper.isNumberNode(nodeBefore) && ExpressionHelper.isNumberNode(nodeAfter)) {
                        return Pair(
                            oldExpression,
                            ExpressionHelper.splitAtIndex(
                                op,
                                indexBefore + 1
                            )
                        )
                    }
                    // Otherwise join them with a combined operator
                    op.insertOperator(
                        indexBefore,
                        ExpressionHelper.combinedOperatorType(
                            nodeBefore,
                            nodeAfter
                        )
                    )
                    return Pair(
                        oldExpression,
                        nodeAfter.getZeroOutcome()
                    )
                } else {
                    (range as FormulaChain).removeOperatorAt(indexBefore)
                    // Return a cursor after the remaining node
                    return Pair(
                        oldExpression,
                        nodeBefore.getOneOutcome()
                    )
                }
            } else if (stayAfter) {
                // Return a cursor before the remaining node
                (range as FormulaChain).removeOperatorAt(
                    indexBefore
                )
                return Pair(
                    oldExpression,
                    nodeAfter.getZeroOutcome()
                )
            } else {
                // Both nodes were removed: insert a placeholder
                val replacement: GameNode = PlaceholderNode()
                (range as FormulaChain).insertOperand(
                    indexBefore,
                    replacement
                )
                return Pair(
                    oldExpression,
                    replacement.getOneOutcome()
                )
            }
        }
        if (ExpressionHelper.isNumberNode(range)) {
            val number = range as EditableNumber
            Preconditions.checkPlain(number.buffer != null)
            // Delete the selected digits
            number.deleteRange(newStart.position, newEnd.position)
            return Pair(
                oldExpression,
                CursorPointer(range, newStart.position)
            )
        }
        if (ExpressionHelper.isSpecialNode(range)) {
            val startAnc = ExpressionHelper.findAncestor(range, startCopy) ?: return Pair(null, null)
            val endAnc = ExpressionHelper.findAncestor(range, endCopy) ?: return Pair(null, null)
            val sequence = range as CellGrid
            val startCol = sequence.columnOf(startAnc)
            val startRow = sequence.rowOf(startAnc)
            val endCol = sequence.columnOf(endAnc)
            val endRow = sequence.rowOf(endAnc)
            // Remember whether the grid has an extra column
            val hadExtra = sequence.hasExtra
            val fullCols =
                startCol == 0 && endCol >= sequence.getColumnCount(false) - 1
            val fullRows = startRow == 0 && endRow == sequence.getRowCount() - 1
            if (fullCols) {
                if (fullRows) {
                    // The whole grid: reduce it to a single placeholder cell
                    sequence.resize(1, 1)
                    val replacement: GameNode = PlaceholderNode()
                    sequence.setCell(0, 0, replacement)
                    // Re-add the extra column if any
                    if (hadExtra) {
                        sequence.hasExtra = false
                        sequence.addExtraCells()
                    }
                    return Pair(
                        oldExpression,
                        replacement.getZeroOutcome()
                    )
                } else {
                    // Whole rows
                    for (i in startRow..endRow) sequence.removeRow(startRow)
                    if (startRow < sequence.getRowCount()) {
                        return Pair(
                            oldExpression,
                            sequence.getCell(startRow, 0).getZeroOutcome()
                        )
                    } else {
                        // The last rows were removed, return a cursor at the end of the new last row
                        return Pair(
                            oldExpression,
                            sequence.getCell(
                                startRow - 1,
                                sequence.getColumnCount(true) - 1
                            ).getOneOutcome()
                        )
                    }
                }
            }
            if (fullRows) {
                // Whole columns
                for (j in startCol..endCol) sequence.removeColumn(startCol)
                if (startCol < sequence.getColumnCount(true)) {
                    return Pair(
                        oldExpression,
                        sequence.getCell(0, startCol).getZeroOutcome()
                    )
                } else {
                    // The last columns were removed, return a cursor at the end of the new last column
                    return Pair(
                        oldExpression,
                        sequence.getCell(
                            sequence.getRowCount() - 1,
                            startCol - 1
                        ).getOneOutcome()
                    )
                }
            }
            // Otherwise replace the selected cells with placeholders
            for (i in startRow..endRow) {
                for (j in startCol..endCol) {
                    sequence.setCell(i, j, PlaceholderNode())
                }
            }
            return Pair(
                oldExpression,
                sequence.getCell(startRow, startCol).getZeroOutcome()
            )
        }
        if (ExpressionHelper.isCompoundNode(range)) {
            val start = ExpressionHelper.commonAncestorDistance(range, startCopy) ?: return Pair(null, null)
            val end = ExpressionHelper.commonAncestorDistance(range, endCopy) ?: return Pair(null, null)
            // If the whole expression is deleted, replace it with a placeholder
            val node = range
            if (start == 0 && end == node.childCount - 1) {
                val replacement = PlaceholderNode()
                return Pair(
                    replacement,
                    CursorPointer(replacement, 0)
                )
            }
            // Strip all nodes from start to end
            for (i in start..end) {
                (node as CompoundExpression).removeChildAt(start)
            }
            // If only one remains, return it
            if (node.childCount == 1) {
                val remaining = node.getChild(0)
                (node as CompoundExpression).removeChildAt(0)
                return if (start > 0) Pair(
                    remaining,
                    remaining.getOneOutcome()
                ) else Pair(
                    remaining,
                    remaining.getZeroOutcome()
                )
            }
            if (start <= node.childCount - 1) {
                val rem = (node as CompoundExpression).getChild(start)
                return Pair(
                    node,
                    rem.getZeroOutcome()
                )
            } else {
                val rem = (node as CompoundExpression).getChild(start - 1)
                return Pair(
                    node,
                    rem.getOneOutcome()
                )
            }
        }
        Preconditions.fail("" + expr)
        return Pair(oldExpression, null)
    }

    /**
     * Adjusts the range between [updated] and [updatedPair] so that it fits the structure of
     * their common ancestor.
     *
     * @param movingEdge The edge that is moving
     * @param updated The start of the range
     * @param updatedPair The end of the range
     * @param check If false, the order of the two cursors is verified first and (null, null)
     * is returned when they are not in order.
     * @return The adjusted range boundaries, (null, null) if the range becomes empty.
     */
    fun adjustBoundary(movingEdge: EdgeType, updated: CursorPointer, updatedPair: CursorPointer, check: Boolean): Pair<CursorPointer?, CursorPointer?> {
        if (!check && !isBefore(updated, updatedPair)) {
            return Pair(null, null)
        }
        val startNode = updated.node
        val endNode = updatedPair.node
        // If on the same node, nothing changes
        if (startNode === endNode) {
            return Pair(updated, updatedPair)
        }
        val ancestor = ExpressionHelper.findCommonAncestor(startNode, endNode)
            ?: return Pair(updated, updatedPair)
        if (ExpressionHelper.isSpecialNode(ancestor)) {
            if (ancestor.isZeroWinFor(updated)) {
                if (movingEdge === EdgeType.START) {
                    val resultEnd = ancestor.getOneOutcome()
                    return Pair(updated, resultEnd)
                }
                val firstCell = (ancestor as CellGrid).getCell(0, 0)
                val lastCell = ExpressionHelper.findAncestor(ancestor, endNode)!!
                val resultStart = firstCell.getZeroOutcome()
                val resultEnd = lastCell.getOneOutcome()
                return Pair(resultStart, resultEnd)
            }
            if (ancestor.isOneWinFor(updatedPair)) {
                if (movingEdge === EdgeType.END) {
                    val resultStart = ancestor.getZeroOutcome()
                    return Pair(resultStart, updatedPair)
                }
                val firstCell = ExpressionHelper.findAncestor(ancestor, startNode)!!
                val grid = ancestor as CellGrid
                val lastCell = grid.getCell(grid.getRowCount() - 1, grid.getColumnCount(false) - 1)
                val resultStart = firstCell.getZeroOutcome()
                val resultEnd = lastCell.getOneOutcome()
                return Pair(resultStart, resultEnd)
            }
            if (ancestor.isOneWinFor(updatedPair)) {
                val resultStart = ancestor.getZeroOutcome()
                return Pair(resultStart, updatedPair)
            }
            val firstCell = ExpressionHelper.findAncestor(ancestor, startNode)!!
            val lastCell = ExpressionHelper.findAncestor(ancestor, endNode)!!
            val resultStart = firstCell.getZeroOutcome()
            val resultEnd = lastCell.getOneOutcome()
            return Pair(resultStart, resultEnd)
        }
        if (ExpressionHelper.isCompositeNode(ancestor)) {
            if (movingEdge === EdgeType.START) {
                if (ancestor !== startNode.parent) {
                    // Move the start to the beginning of the child containing it
                    val startChild = ExpressionHelper.findAncestor(ancestor, startNode)
                        ?: return Pair(updated, updatedPair)
                    val resultStart = startChild.getZeroOutcome()
                        ?: return Pair(updated, updatedPair)
                    val endChild = ExpressionHelper.findAncestor(ancestor, endNode)
                        ?: return Pair(updated, updatedPair)
                    var resultEnd = updatedPair
                    if (endChild !== updatedPair.node) {
                        resultEnd = endChild.getOneOutcome()
                            ?: return Pair(updated, updatedPair)
                    }
                    return Pair(resultStart, resultEnd)
                }
                if (ancestor !== endNode.parent) {
                    // Move the end to the end of the child containing it
                    val endChild = ExpressionHelper.findAncestor(ancestor, endNode)
                        ?: return Pair(updated, updatedPair)
                    val resultEnd = endChild.getOneOutcome()
                        ?: return Pair(updated, updatedPair)
                    return Pair(updated, resultEnd)
                }
            }
            if (movingEdge === EdgeType.END) {
                if (ancestor !== endNode.parent) {
                    val startChild = ExpressionHelper.findAncestor(ancestor, startNode)
                        ?: return Pair(updated, updatedPair)
                    val resultStart: CursorPointer
                    if (startChild === updated.node) {
                        resultStart = updated
                    } else {
                        resultStart = startChild.getZeroOutcome()
                            ?: return Pair(updated, updatedPair)
                    }
                    val endChild = ExpressionHelper.findAncestor(ancestor, endNode)
                        ?: return Pair(updated, updatedPair)
                    val resultEnd = endChild.getOneOutcome()
                        ?: return Pair(updated, updatedPair)
                    return Pair(resultStart, resultEnd)
                }
                if (ancestor !== startNode.parent) {
                    val startChild = ExpressionHelper.findAncestor(ancestor, startNode)
                        ?: return Pair(updated, updatedPair)
                    val resultStart = startChild.getZeroOutcome()
                        ?: return Pair(updated, updatedPair)
                    return Pair(resultStart, updatedPair)
                }
            }
            return Pair(updated, updatedPair)
        }
        if (ExpressionHelper.isCompoundNode(ancestor)) {
            val startChild = ExpressionHelper.findAncestor(ancestor, startNode)
            val endChild = ExpressionHelper.findAncestor(ancestor, endNode)
            val resultStart = startChild!!.getZeroOutcome()
            val resultEnd = endChild!!.getOneOutcome()
            return Pair(resultStart, resultEnd)
        }
        if (movingEdge === EdgeType.START && ancestor.isOneWinFor(updatedPair)) {
            // The end is at the end of the ancestor: end the range after the start node instead
            val resultEnd: CursorPointer
            if (ExpressionHelper.isCompositeNode(startNode.parent)) {
                resultEnd = startNode.parent!!.getOneOutcome()
                    ?: return Pair(updated, updatedPair)
            } else {
                resultEnd = startNode.getOneOutcome()
                    ?: return Pair(updated, updatedPair)
            }
            // Equal cursors give no range
            if (ExpressionHelper.comparePositions(updated, resultEnd) == 0) {
                return Pair(null, null)
            }
            return Pair(updated, resultEnd)
        }
        if (movingEdge === EdgeType.END && ancestor.isZeroWinFor(updated)) {
            // The start is at the beginning of the ancestor: start the range before the end node instead
            val resultStart: CursorPointer
            if (endNode != ancestor && ExpressionHelper.isCompositeNode(endNode.parent)) {
                resultStart = endNode.parent!!.getZeroOutcome()
                    ?: return Pair(updated, updatedPair)
            } else {
                resultStart = endNode.getZeroOutcome()
                    ?: return Pair(updated, updatedPair)
            }
            // Equal cursors give no range
            if (ExpressionHelper.comparePositions(resultStart, updatedPair) == 0) {
                return Pair(null, null)
            }
            return Pair(resultStart, updatedPair)
        }
        val resultStart = ancestor.getZeroOutcome()
        val resultEnd = ancestor.getOneOutcome()
        return Pair(resultStart, resultEnd)
    }

    /**
     * Replaces the start/end marks with [updated] and [updatedPair] (adjusted first unless
     * [check] is set). Returns whether the marks changed.
     */
    fun updateMarkers(movingEdge: EdgeType, updated: CursorPointer, updatedPair: CursorPointer, check: Boolean): Boolean {
        var changed = false
        val updatedPoint: CursorPointer
        val finalPair: CursorPointer
        if (check) {
            updatedPoint = updated
            finalPair = updatedPair
        } else {
            val (adjustedStart, adjustedEnd) = adjustBoundary(movingEdge, updated, updatedPair, check)
            if (adjustedStart == null || adjustedEnd == null) {
                return changed
            }
            updatedPoint = adjustedStart
            finalPair = adjustedEnd
        }
        val root = updated.node.root
        // Remove the old marks and set the new ones
        val oldStart = root.getResultFor(Side.START)!!
        oldStart.node.removeMark(Side.START)
        updatedPoint.node.setMark(Side.START, updatedPoint.position)
        val oldEnd = root.getResultFor(Side.END)!!
        oldEnd.node.removeMark(Side.END)
        finalPair.node.setMark(Side.END, finalPair.position)
        if (updatedPoint.node != oldStart.node || updatedPoint.position != oldStart.position
            || finalPair.node != oldEnd.node || finalPair.position != oldEnd.position
        ) {
            changed = true
        }
        if (changed) Logger.d.log("" + updated + "" + updatedPair)
        return changed
    }

    // --- ordering ----------------------------------------------------------

    /**
     * Is [cursor1] before [cursor2]? Cursors in the same grid are compared by cell row and
     * column, others by position order.
     */
    fun isBefore(cursor1: CursorPointer, cursor2: CursorPointer): Boolean {
        val node1 = cursor1.node
        val node2 = cursor2.node
        val sequence1 = ExpressionHelper.nextLiteralSibling(node1)
        val sequence2 = ExpressionHelper.nextLiteralSibling(node2)
        // If only one is in a grid, compare with the whole grid
        if (sequence1 != null && sequence2 == null) {
            return isBefore(CursorPointer(sequence1, 0), cursor2)
        }
        if (sequence1 == null && sequence2 != null) {
            return isBefore(cursor1, CursorPointer(sequence2, 1))
        }
        if (sequence1 != null && sequence2 != null) {
            if (sequence1 != sequence2) {
                return isBefore(
                    CursorPointer(sequence1, 0),
                    CursorPointer(
                        sequence2,
                        1
                    )
                )
            }
            val node1Ancestor = ExpressionHelper.findAncestor(sequence1, node1)!!
            val node2Ancestor = ExpressionHelper.findAncestor(sequence2, node2)!!
            if (node1Ancestor != node2Ancestor) {
                val row1 = sequence1.rowOf(node1Ancestor)
                val col1 = sequence1.columnOf(node1Ancestor)
                val row2 = sequence2.rowOf(node2Ancestor)
                val col2 = sequence2.columnOf(node2Ancestor)
                return row1 <= row2 && col1 <= col2
            }
        }
        val order = ExpressionHelper.comparePositions(cursor1, cursor2)
        return order < 0
    }

    // --- copy & cut ---------------------------------------------------------

    /**
     * Returns a copy of the elements between the start/end marks of [expr], or null if the
     * range could not be resolved.
     */
    fun copySelection(expr: GameNode): GameNode? {
        Logger.d.log("" + expr)
        val start = expr.getResultFor(Side.START) ?: return null
        val end = expr.getResultFor(Side.END)!!
        if (start.equals(end)) {
            return PlaceholderNode()
        }
        val startNode = start.node
        val endNode = end.node
        val ancestor = ExpressionHelper.findCommonAncestor(startNode, endNode) ?: return null
        // The range covers the whole node
        if (ancestor.isZeroWinFor(start) && ancestor.isOneWinFor(end)) {
            return ancestor.copyNode(true)
        }
        if (ExpressionHelper.isCompositeNode(ancestor)) {
            val firstIndex = ExpressionHelper.commonAncestorDistance(ancestor, startNode)
            if (firstIndex != null) {
                val lastIndex = ExpressionHelper.commonAncestorDistance(ancestor, endNode)
                if (lastIndex != null) {
                    var last = lastIndex
                    Preconditions.checkPlain(last > firstIndex)
                    val nodeBefore = ancestor.getChild(firstIndex)
                    val nodeAfter = ancestor.getChild(last)
                    val copy = FormulaChain()
                    val first: Int
                    var insertAt: Int
                    if (nodeBefore.isOneWinFor(start)) {
                        copy.addOperand(PlaceholderNode())
                        copy.addOperator((ancestor as FormulaChain).getOperator(firstIndex))
                        first = firstIndex + 1
                        insertAt = 1
                    } else if (nodeBefore.isZeroWinFor(start)) {
                        first = firstIndex
                        insertAt = 0
                    } else {
                        // Copy the selected part of the number
                        Preconditions.checkPlain(ExpressionHelper.isNumberNode(nodeBefore))
                        val number = nodeBefore as EditableNumber
                        copy.addOperand(number.copyRange(start.position, number.getMaxStatus()))
                        copy.addOperator((ancestor as FormulaChain).getOperator(firstIndex))
                        first = firstIndex + 1
                        insertAt = 1
                    }
                    if (nodeAfter.isZeroWinFor(end)) {
                        copy.addOperand(PlaceholderNode())
                        val chain = ancestor as FormulaChain
                        last--
                        copy.addOperator(chain.getOperator(last))
                    } else if (!nodeAfter.isOneWinFor(end)) {
                        // Copy the selected part of the number
                        Preconditions.checkPlain(ExpressionHelper.isNumberNode(nodeAfter))
                        copy.addOperand((nodeAfter as EditableNumber).copyRange(0, end.position))
                        if (firstIndex + insertAt < last) {
                            copy.addOperator((ancestor as FormulaChain).getOperator(last - 1))
                        }
                        last--
                    }
                    // Insert copies of the fully selected elements
                    if (first <= last) {
                        for (index in first..last) {
                            val chain = ancestor as FormulaChain
                            copy.insertOperand(insertAt, chain.getChild(index).copyNode(true, false))
                            if (index < last) {
                                copy.insertOperator(insertAt, chain.getOperator(first))
                            }
                            insertAt++
                        }
                    }
                    return copy
                }
            }
            return null
        }
        if (ExpressionHelper.isNumberNode(ancestor)) {
            val number = ancestor as EditableNumber
            Preconditions.checkPlain(number.buffer != null)
            return number.copyRange(start.position, end.position)
        }
        if (ExpressionHelper.isSpecialNode(ancestor)) {
            val startAnc = ExpressionHelper.findAncestor(ancestor, startNode) ?: return null
            val endAnc = ExpressionHelper.findAncestor(ancestor, endNode) ?: return null
            val sequence = ancestor as CellGrid
            val startCol = sequence.columnOf(startAnc)
            val startRow = sequence.rowOf(startAnc)
            val endCol = sequence.columnOf(endAnc)
            val endRow = sequence.rowOf(endAnc)
            val hadExtra = sequence.hasExtra
            // Copy the selected block of cells into a new grid
            val grid = CellGrid()
            grid.resize(endRow - startRow + 1, endCol - startCol + 1)
            for (i in startRow..endRow) {
                for (j in startCol..endCol) {
                    grid.setCell(i - startRow, j - startCol, sequence.getCell(i, j).copyNode(true, false))
                }
            }
            if (hadExtra) {
                grid.addExtraCells()
            }
            return grid
        }
        if (ExpressionHelper.isCompoundNode(ancestor)) {
            var result: CompoundExpression? = null
            val firstIndex = ExpressionHelper.commonAncestorDistance(ancestor, startNode)
            if (firstIndex != null) {
                val lastIndex = ExpressionHelper.commonAncestorDistance(ancestor, endNode)
                if (lastIndex != null) {
                    result = CompoundExpression()
                    for (index in firstIndex..lastIndex) {
                        result.addChild((ancestor as CompoundExpression).getChild(index).copyNode(false, false))
                    }
                }
            }
            return result
        }
        if (ExpressionHelper.isPlaceholderNode(ancestor)) {
            return PlaceholderNode()
        }
        Preconditions.fail("" + expr)
        return null
    }

    /**
     * Deletes the marked range like [splitRange], unwraps a formula left with a single operand
     * and clears the marks of the result.
     */
    fun cutRange(expr: GameNode): Pair<GameNode?, CursorPointer?> {
        Logger.d.log("" + expr)
        val (splitNode, cursor) = splitRange(expr)
        var node = splitNode
        if (ExpressionHelper.isCompositeNode(node)) {
            if (node!!.childCount == 1) {
                val only = node.getChild(0)
                (node as FormulaChain).removeOperand(0)
                Preconditions.checkPlain(cursor!!.node != node)
                node = only
            }
        }
        if (node != null) {
            val startMark = node.getResultFor(Side.START)
            if (startMark != null) {
                startMark.node.removeMark(Side.START)
            }
            val endMark = node.getResultFor(Side.END)
            if (endMark != null) {
                endMark.node.removeMark(Side.END)
            }
        }
        return Pair(node, cursor)
    }

    fun stateFor(node: GameNode, key: Kind): Boolean? {
        if (!node.root.hasMarkInSubtree()) return null
        return when (key) {
            Kind.MARKED -> true
            Kind.MARKED_BEFORE -> false
            Kind.MARKED_IMMEDIATELY_BEFORE -> false
            Kind.MARKED_AFTER -> false
            Kind.MARKED_IMMEDIATELY_AFTER -> false
            else -> null
        }
    }
}
