/*
 * Builds a vertical panel of two GridLayouts of key cells from the GridBehavior's row lists, then
 * pads it with density-scaled style values. Attaching calls buildLayout, which clears the panel
 * and adds the buildPrimaryGrid result as child 0 and the buildSecondaryGrid result after it.
 * applyPadding depends on that order, because it gives child 0 a bottom gap. measureBaseSize sizes
 * the panel from the behavior's counts and stores extra width or cached height for the narrower
 * grid, and applyMeasuredSize reruns the padding.
 */
package android.core

import android.content.Context
import android.graphics.PointF
import android.view.View
import android.view.ViewGroup
import android.widget.GridLayout
import android.widget.LinearLayout

class GridPanelView(context: Context) : BaseCalcView(context) {

    private fun buildPrimaryGrid(): View {
        val grid = GridLayout(context)

        grid.setLayoutParams(ViewGroup.LayoutParams(-2, -2))
        grid.setFocusableInTouchMode(false)

        // Each row is walked by column position: the entry at index c goes to column c and spans
        // tile.mode columns, and c then jumps by that span, so entries under a span are skipped.
        // For example, modes 2, x, 1 place cells at columns 0 and 2 only. A mode below 1 would
        // never advance c.
        val rows = (behavior as GridBehavior).buildSecondaryRows()
        for (r in rows.indices) {
            val row = rows[r]
            var c = 0
            while (c < row.size) {
                val tile = row[c]
                addCell(grid, secondary = false, r, c, tile.mode, tile.first)
                c = c + tile.mode
            }
        }
        return grid
    }

    /**
     * A null cell throws here; every cell is one row tall, top-aligned, and spans span columns
     * starting at column.
     */
    fun addCell(grid: GridLayout, secondary: Boolean, row: Int, column: Int, span: Int, cell: KeyCode?) {
        val cellView = VibratingView(context, environment)
        cellView.setItemWithText(cell!!, null, false)
        cellView.setSecondary(secondary)
        cellView.setSpan(span)
        cellView.setColumn(column)
        cellView.setRow(row)

        bindAnchor(cell, null, cellView, null)

        grid.addView(cellView, GridLayout.LayoutParams(
            GridLayout.spec(row, 1, GridLayout.TOP),
            GridLayout.spec(column, span)
        ))
    }

    fun buildLayout() {
        // Clearing first keeps repeated attaches from stacking extra grids, and padding runs last
        // because it pads child 0.
        removeAllViews()
        setOrientation(LinearLayout.VERTICAL)
        addView(buildPrimaryGrid())        // primary grid
        addView(buildSecondaryGrid())      // secondary grid
        applyPadding()
    }

    fun applyPadding() {
        val density = DensityScaler.instance
        val scaleX = density.getScaleFactor(environment)
        val scaleY = density.getScaleFactorY(environment)
        val densityInfo = density.getScaleStyle(environment)!!
        val mode = DisplayMode.DIMENSION

        // Math.rint rounds halves to even, so 3 × 1.5 = 4.5 becomes 4.
        val left = Math.rint((densityInfo.findInt("", mode) * scaleX).toDouble()).toFloat()
        val top = Math.rint((densityInfo.findInt("", mode) * scaleY).toDouble()).toFloat()
        val right = Math.rint((densityInfo.findInt("", mode) * scaleX).toDouble()).toFloat()
        val bottom = Math.rint((densityInfo.findInt("", mode) * scaleY).toDouble()).toFloat()
        // The top padding is the sum of two rounded, vertically scaled style values.
        setPadding(left.toInt(), (top + Math.rint((densityInfo.findInt("", mode) * density.getScaleFactorY(environment)).toDouble()).toFloat()).toInt(), right.toInt(), bottom.toInt())

        // The first grid gets a bottom gap that separates it from the second one
        val pad = Math.rint((densityInfo.findInt("", mode) * scaleY).toDouble()).toFloat()
        // getChildAt returns null when no grids have been added yet, so the bottom gap is skipped
        // then.
        val child0 = getChildAt(0)
        if (child0 != null) {
            child0.setPadding(0, 0, 0, pad.toInt())
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        buildLayout()
    }

    override fun measureBaseSize(): PointF {
        val result = PointF()
        val scaler = DensityScaler.instance
        val style = scaler.getScaleStyle(environment!!)
        val layoutSpec = behavior as GridBehavior

        val tallCount = layoutSpec.largeSize
        val mode = DisplayMode.DIMENSION
        // Each grid's width and height are a per-cell size (two style values summed) times a count
        // from the behavior.
        val wideW = (style!!.findInt("", mode) + style.findInt("", mode)) * tallCount
        val wideH = (style.findInt("", mode) + style.findInt("", mode)) * layoutSpec.smallSize

        val narrowCount = layoutSpec.mediumSize
        val narrowW = (style.findInt("", mode) + style.findInt("", mode)) * narrowCount
        val narrowH = (style.findInt("", mode) + style.findInt("", mode)) * layoutSpec.wideSize

        // The wider grid sets the width; the narrower one spreads the difference over its columns
        if (wideW > narrowW) {
            // With a per-cell size of 50, largeSize 4 and mediumSize 3, wideW is 200 and narrowW
            // is 150, so each narrow column gets 50/3 ≈ 16.7 extra and the width is 200.
            setExtraWidth((wideW - narrowW).toFloat() / narrowCount.toFloat())
            setCachedHeight(0.0f)
            result.x = wideW.toFloat()
        } else {
            // Equal widths land here and store 0 for both.
            setCachedHeight((narrowW - wideW).toFloat() / tallCount.toFloat())
            setExtraWidth(0.0f)
            result.x = narrowW.toFloat()
        }
        // Heights add because the two grids stack vertically.
        result.y = (wideH + narrowH).toFloat()

        result.x = result.x + (style.findInt("", mode) + style.findInt("", mode)).toFloat()
        result.y = result.y + (style.findInt("", mode) + style.findInt("", mode)).toFloat()
        result.y = result.y + style.findInt("", mode).toFloat()
        return result
    }

    private fun buildSecondaryGrid(): View {
        val grid = GridLayout(context)

        grid.setLayoutParams(ViewGroup.LayoutParams(-2, -2))
        grid.setFocusableInTouchMode(false)

        val rows = (behavior as GridBehavior).buildPrimaryRows()
        for (r in rows.indices) {
            val row = rows[r]
            var c = 0
            while (c < row.size) {
                val tile = row[c]
                addCell(grid, secondary = true, r, c, tile.mode, tile.first)
                c = c + tile.mode
            }
        }
        return grid
    }

    override fun applyMeasuredSize() {
        applyPadding()
    }
}
