package android.core

import android.graphics.Canvas
import android.graphics.PointF
import android.graphics.RectF
import kotlin.math.max
import kotlin.math.min
import android.core.AppConstants as MathSymbols

/** Describe a block that can contain several rows of text */
class LineBlock(context: RenderContext) : LayoutNode(context) {
  private val children = mutableListOf<LayoutNode?>() // child views
  private val segments = mutableListOf<StyleState>() // separators between children
  private val lines = mutableListOf<CellLayout>() // split node into lines
  private var compact = false // use compact separator text
  private var spanStart = -1 // start of the first marked range
  private var spanEnd = -1 // end of the first marked range
  private var breakStart = -1 // start of the second marked range
  private var breakEnd = -1 // end of the second marked range

  /** Insert separator of the given kind and renumber the following ones */
  fun insertSegment(pos: Int, kind: Operator) {
    segments.add(pos, StyleState(this).apply { setKind(kind) })
    for (i in pos until segments.size) {
      segments[i].setPriority(i)
    }
  }

  /** Set start of the first marked range */
  fun setSpanStart(pos: Int) {
    spanStart = pos
  }

  /** Make children nodes */
  fun insertChild(index: Int, node: LayoutNode?) {
    children.add(index, node)
    node?.setParent(this)
  }

  /** Set end of the first marked range */
  fun setSpanEnd(pos: Int) {
    spanEnd = pos
  }

  /** Check if the first separator needs no leading space */
  fun isLeadingSpecial(state: StyleState): Boolean {
    if (state.getPriority() > 0) return false
    val child = children[0]!!
    return child is SpacerNode && child.isGroupVisible()
  }

  /** Check if separator is drawn with the small paint */
  override fun isShrunk(state: StyleState): Boolean {
    if (!Arithmetic2.hasOperatorType(getGroup()!!.getParent(), Operator.SHRINK_PARENT)) return false
    val parent = getGroup()!!.getParent()!!
    if (parent.indexOfChild(getGroup()!!) != 1) return false
    if (state.getPriority() != segments.size - 1) return false
    if (state.getPriority() == 0 && Arithmetic2.isPlaceholderNode(children[0]!!.getGroup())) {
      return false
    }
    if (state.getKind() != Operator.SHRINKABLE && state.getKind() != Operator.SHRINKABLE_ALT) {
      return false
    }
    return Arithmetic2.isPlaceholderNode(children[state.getPriority() + 1]!!.getGroup())
  }

  /** Get number of children */
  fun childCount() = children.size

  /** Remove separator and renumber the following ones */
  fun removeSegment(pos: Int) {
    segments.removeAt(pos)
    for (i in pos until segments.size) {
      segments[i].setPriority(i)
    }
  }

  /** Get segment count */
  fun segmentCount() = segments.size

  /** Get separator text padded with spaces */
  public override fun describeText(state: StyleState, pack: Boolean): String {
    if (compact && state.getKind() == Operator.COMPACTABLE) return StringDecoder.decodeString("")
    var res = super.describeText(state, pack)
    if (res.count() > 0) {
      when {
        pack -> res += ""
        isLeadingSpecial(state) -> res += " "
        else -> res = " $res "
      }
    } else if (state.getKind() == Operator.SILENT) {
      res = ""
    } else {
      res = " "
    }
    return res
  }

  /** Change separator */
  fun setSegmentType(pos: Int, kind: Operator) {
    segments[pos].setKind(kind)
    segments[pos].setAnchor(null)
  }

  /** Remove child */
  fun removeChild(index: Int) {
    children.removeAt(index)
  }

  /** Replace child with new version */
  fun setChild(index: Int, node: LayoutNode?) {
    children[index]?.setParent(null)
    children[index] = node
    node?.setParent(this)
  }

  /** Get children with provided index */
  fun getChild(index: Int): LayoutNode? = children[index]

  /** Set compact separator mode */
  fun setCompact(flag: Boolean) {
    compact = flag
  }

  /** Set start of the second marked range */
  fun setBreakStart(position: Int) {
    breakStart = position
  }

  /** Set end of the second marked range */
  fun setBreakEnd(position: Int) {
    breakEnd = position
  }

  /** Measure children and separators, wrapping rows when justified */
  override fun layout() {
    // Initialize
    updatePaint()
    getSize().x = 0f
    getSize().y = 0f
    setBaseline(0f)
    lines.clear()

    // Layout children
    val count = children.size
    if (isJustified()) {
      // Make inner layouts
      for (i in 0 until count) {
        val view = children[i]
        if (view != null) {
          view.setScale(getScale())
          view.layout()
        }
      }

      // Place views as words
      var width = 0f
      var splitPos = 0
      var descent = 0f
      var belowInlined = false
      for (i in 0 until count) {
        val view = children[i]
        if (view != null) {
          val size = view.getSize()
          val inlined = isInlineBreak(i, view)

          // Break row before this child
          if (!inlined) {
            if (i > splitPos || width > 0f) {
              if (size.x + width > getOwner().getRawValue() ||
                  i > 0 && children[i - 1]!!.getType() > 1) {
                getSize().y = layoutRange(splitPos, i, descent, belowInlined, true)
                getSize().x = max(getSize().x, width)
                if (splitPos == 0) setBaseline(descent)
                descent = getSize().y
                width = 0f
                splitPos = i
                belowInlined = false
              }
            }
          }

          // Place child on the current row
          if (inlined) {
            val buddy = children[i - 1]!!
            val highlight = buddy.createHighlight()
            val pos = buddy.getPosition().x + highlight!!.getEndSize()
            val seg = pos + segments[i - 1].getOffset()
            view.setPosition(seg, 0f)
            getSize().x = max(getSize().x, width)
            width = max(width, seg + view.getSize().x)
            descent = max(descent, getSize().y + view.getBaseline())
          } else {
            view.setPosition(width, 0f)
            width += size.x
            descent = max(descent, getSize().y + view.getBaseline())
          }
        }

        // Place terminals
        if (i < count - 1) {
          val highlight = view!!.createHighlight()
          val seg = segments[i]
          val pos = view.getPosition().x + highlight!!.getEndSize()
          seg.setOffset(measureHeight(segments[i]))
          val inlined = isInlineBreak(i + 1, children[i + 1]!!)
          if (seg.getOffset() + pos > getOwner().getRawValue() && !inlined) {
            getSize().y = layoutRange(splitPos, i + 1, descent, belowInlined, false)
            getSize().x = max(getSize().x, width)
            if (splitPos == 0) setBaseline(descent)
            seg.setEnd(0f)
            descent = getSize().y
            width = seg.getOffset()
            splitPos = i + 1
            belowInlined = true
          } else {
            seg.setEnd(pos)
            width = max(width, seg.getOffset() + pos)
          }
          descent = max(descent, getSize().y + getTextPaint()!!.ascent().unaryMinus())
        }
      }

      // Layout last text line
      if (splitPos < count) {
        getSize().y = layoutRange(splitPos, count, descent, belowInlined, false)
        getSize().x = max(getSize().x, width)
        if (splitPos == 0) setBaseline(descent)
      }
    } else {
      // Layout children and find the common baseline
      for (i in 0 until count) {
        val view = children[i]
        if (view != null) {
          view.setScale(getScale())
          view.layout()
          setBaseline(max(getBaseline(), view.getBaseline()))
        }
      }

      // Baseline is not above the font ascent
      setBaseline(max(getBaseline(), getAscent()))

      // Position each child block and remember its shape
      for (i in 0 until count) {
        val view = children[i]
        if (view != null) {
          view.setPosition(getSize().x, getBaseline() - view.getBaseline())
          getSize().x += view.getSize().x
          getSize().y = max(getSize().y, view.getPosition().y + view.getSize().y)
        }

        // Place terminals
        if (i < count - 1) {
          val seg = segments[i]
          seg.setEnd(getSize().x)
          val pos = when {
            isShrunk(seg) -> {
              updateSmallPaint()
              getSmallPaint()!!.ascent().unaryMinus() * 0.8f
            }
            else -> getBaseline()
          }
          seg.setStart(pos)
          seg.setOffset(measureHeight(segments[i]))
          if (hasMarkAfter(i) || hasMarkBefore(i)) {
            seg.setOffset(seg.getOffset() - getTextPaint()!!.measureText(" ") / 2)
          }
          getSize().x += seg.getOffset()
        }
      }

      // Increase node height if necessary
      getSize().y = max(getSize().y, getBaseline() + getDescent())

      // Insert row info
      val line = CellLayout(this).apply {
        setColumn(0)
        setRow(this@LineBlock.children.size)
        setOffsetX(0f)
        setOffsetY(this@LineBlock.getSize().y)
      }
      lines.add(0, line)
    }
  }

  /** Layout row */
  fun layoutRange(
    from: Int,
    to: Int,
    above: Float,
    belowInlined: Boolean,
    jump: Boolean,
  ): Float {
    // Operations with the previous segment
    var depth = 0f
    if (belowInlined) {
      val seg = segments[from - 1]
      seg.setStart(above)
      depth = max(depth, above + getDescent())
    } else {
      depth = 0f
    }

    // Align children of the row
    for (i in from until to) {
      val view = children[i]
      if (view != null) {
        val pos = if (isInlineBreak(i, view)) {
          val buddy = children[i - 1]!!
          val highlight = buddy.createHighlight()
          buddy.getPosition().y + highlight!!.getOffset() - view.getBaseline()
        } else {
          above - view.getBaseline()
        }
        view.setPosition(view.getPosition().x, pos)
        depth = max(depth, view.getPosition().y + view.getSize().y)
      }

      // Place terminals
      if (i < segments.size && (i < to - 1 || jump)) {
        val seg = segments[i]
        val pos = when {
          isShrunk(seg) -> {
            updateSmallPaint()
            view!!.getPosition().y + getSmallPaint()!!.ascent().unaryMinus() * 0.8f
          }
          else -> {
            view!!.getPosition().y + view.createHighlight()!!.getOffset()
          }
        }
        seg.setStart(pos)
        depth = max(depth, pos + getDescent())
      }
    }

    // Insert row info
    if (lines.size == 0 || from > lines.last().getColumn()) {
      lines.add(lines.size, CellLayout(this))
    }
    val previous = if (lines.size > 1) lines[lines.size - 2] else null
    lines.last().apply {
      setColumn(from)
      setRow(to)
      setOffsetX(previous?.getOffsetY() ?: 0f)
      setOffsetY(depth)
    }
    return depth
  }

  /** Check if child has sticked delimiter to the left */
  fun hasMarkBefore(pos: Int): Boolean {
    // Check extremes
    if (pos >= getGroup()!!.getChildCount()) return false

    // Detect neighbours
    val child = getGroup()!!.getChild(pos)
    if (Arithmetic2.isPlaceholderNode(child)) {
      val label = child as Placeholder2
      if (label.hasBinaryNeighbors()) return true
    }
    return false
  }

  /** Check if child has sticked delimiter to the right */
  fun hasMarkAfter(pos: Int): Boolean {
    // Check extremes
    if (pos >= getGroup()!!.getChildCount() + 1) return false

    // Detect neighbours
    val child = getGroup()!!.getChild(pos + 1)
    if (Arithmetic2.isPlaceholderNode(child)) {
      val label = child as Placeholder2
      if (label.hasBinaryNeighbors()) return true
    }
    return false
  }

  /** Check if rows wrap at the owner's width */
  fun isJustified(): Boolean {
    if (getOwner().getRawValue().isNaN()) return false
    when (getParent()) {
      is ScrollPresenter -> return true
      else -> return false
    }
  }

  /** Check if child is placed inline right after the previous one */
  fun isInlineBreak(pos: Int, view: LayoutNode?): Boolean {
    if (pos <= 0) return false
    if (view !is LabelView2) return false
    if (segments[pos - 1].getKind() != Operator.INLINE_JOIN) return false

    val mode = view.getMode()
    val output = mode == Operator.INLINE_LABEL
    return when {
      mode == Operator.SHORT_LABEL && (view.getGroup() as OpNode).getName()!!.length == 1 -> true
      else -> output
    }
  }

  /** Find answer under the point */
  override fun hitTest(point: PointF, ahead: Boolean, keep: Boolean): Answer? {
    if (getGroup() == null) return null

    // Handle simple cases
    val threshold = DensityScaler.instance.dpToPx(MathSymbols.getCornerRadius())
    if (!ahead && (point.x < -threshold || point.x > getSize().x + threshold)) return null
    if (!hasUnevenEnd()) {
      return super.hitTest(point, ahead, keep)
    }

    // Pass event to your children
    var left = Float.NEGATIVE_INFINITY
    for (i in 0 until getGroup()!!.getChildCount()) {
      // Collect references
      val child = getGroup()!!.getChild(i)
      val row = findLineIndex(i)
      val view = child.getUserData() as LayoutNode?
      if (view != null && (
          row > 0 && point.y < lines[row].getOffsetX() ||
              row < lines.size - 1 && point.y >= lines[row].getOffsetY()
          )
      ) continue

      // Detect rectangle with the item
      val next = if (i < lines[row].getRow() - 1) {
        val buddy = getGroup()!!.getChild(i + 1).getUserData() as LayoutNode?
        if (view != null && buddy != null) {
          val current = view.getPosition().x + view.getSize().x
          val next = buddy.getPosition().x
          (current + next) / 2
        } else left
      } else if (view != null) {
        when {
          getGroup()!!.isOneTerminal() -> {
            (view.getPosition().x + view.getSize().x + this.getSize().x) / 2
          }
          else -> Float.POSITIVE_INFINITY
        }
      } else left

      // Pass event to your children
      if (point.x >= left && point.x < next) {
        val translated = PointF(point.x - view!!.getPosition().x, point.y - view.getPosition().y)
        return view.hitTest(translated, ahead, keep)
      }

      // Save previous border
      left = next
    }

    // Determine empty space inside border
    return when {
      getGroup()!!.isOneTerminal() && point.x >= left -> {
        getGroup()!!.getOneOutcome()
      }
      else -> null
    }
  }

  /** Find row for child view */
  private fun findLineIndex(pos: Int): Int {
    for ((index, line) in lines.withIndex()) {
      if (pos >= line.getColumn() && pos < line.getRow()) return index
    }
    Assert.failEmpty()
    return -1
  }

  /** Check if the last separator is not on the baseline */
  private fun hasUnevenEnd(): Boolean {
    return segments.size > 0 && segments.last().getStart() != getBaseline()
  }

  /** Paint contents into context */
  public override fun drawContent(canvas: Canvas, text: String?) {
    // Prepare draw of selected node
    val compound = getGroup() as Compound
    var clue = text
    val selected = isSelected(true)
    if (selected && compound.getNodeType() !in compound.getOperandStates()) {
      clue = formatLabel(clue, true, true, false)
    }

    // Draw operands
    val count = children.size
    for (i in 0 until count) {
      // Paint child
      val view = children[i]
      if (view != null) {
        canvas.save()
        canvas.translate(view.getPosition().x, view.getPosition().y)
        drawNode(canvas, view, clue)
        canvas.restore()

        // Paint segment
        if (i < count - 1) {
          val seg = segments[i]
          val br = when {
            !isEnabled() -> seg.getKind() !in Operator.unmarkedKinds() && (
                i >= spanStart - 1 && spanStart != -1 && i < spanEnd - 1 ||
                    i >= breakStart - 1 && breakStart != -1 && i < breakEnd - 1)
            else -> true
          }
          val output = formatLabel(clue, selected &&
              compound.getOperandState(i) != ErrorCode.NONE, false, br)
          val marker = if (hasMarkBefore(i)) -getTextPaint()!!.measureText(" ") / 2 else 0f
          drawLabel(canvas, seg, output, marker)
        }
      }
    }
  }

  /** Highlight selected range */
  override fun drawCursor(canvas: Canvas) {
    if (getGroup() == null) return

    // Select area to be marked
    var (start, end) = getGroup()!!.markIndices()
    if (start == -1 && end == -1 || start == end || end == 0 || start == childCount() - 1) return
    if (start == -1) start = 0
    if (end == -1) end = children.size - 1

    // Mark each row
    for (line in lines) {
      if (start >= line.getRow() - 1 || end <= line.getColumn()) continue
      val from = max(start, line.getColumn())
      val to = min(end, line.getRow())

      // Set bounds
      val x1 = if (start < line.getColumn()) children[from]!!.getPosition().x else {
        segments[start].getEnd()
      }
      val x2 = if (end >= line.getRow()) {
        segments[to - 1].getEnd() + segments[to - 1].getOffset()
      } else {
        segments[end - 1].getEnd() + segments[end - 1].getOffset()
      }

      // Mark background
      drawBackground(canvas, RectF(x1, line.getOffsetX(), x2, line.getOffsetY()))
    }
  }
}
