/*
 * Lays out a keypad as two GridLayouts inside this linear view: a full key grid and a compact
 * summary grid, where each cell is a VibratingView key with an optional ScalableTextView label
 * above it. initLayout rebuilds both grids whenever the view is attached, adds the full grid first
 * so applyPadding can find it as child 0, and then applies the padding. measureBaseSize works out
 * the unscaled size from the scale style and the KeyboardLayout's counts. In landscape it also
 * passes on the spare width per column or per tab for whichever part is narrower.
 */
package android.core

import android.content.Context
import android.graphics.PointF
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.GridLayout
import android.widget.LinearLayout
import cz.syredex.view.valueEdit.ValueEditActivity

class CalcGridView(context: Context) : BaseCalcView(context) {

    /**
     * Places one key, and unless it is skipped its alternate label, in column col; primary must be
     * non-null, and alt must be non-null whenever a label is made. In the full grid with the flag
     * off, row 0 gets no label, so every later row moves up one grid row: row 0's key sits in grid
     * row 0, row 1's label in grid row 1 and its key in grid row 2. Otherwise row r uses grid rows
     * 2r and 2r+1.
     */
    fun addCell(
        grid: GridLayout,
        compact: Boolean,
        row: Int,
        col: Int,
        primary: CellType?,
        alt: CellType?
    ) {
        val primaryAlways = RemoteConfigHelper.getBoolean(FeatureFlag.ENABLED)

        val vibView = VibratingView(context, variant)
        var altView: ScalableTextView? = null

        val skipFirstColAlt = !compact && row == 0 && !primaryAlways

        if (!skipFirstColAlt) {
            altView = ScalableTextView(context, vibView, variant!!)
            altView.render(alt!!, null)
            altView.setExpanded(compact)
            // Each row takes two grid rows: the alternate label above, the key below.
            val rowIndex = if (!compact && !primaryAlways) row * 2 - 1 else row * 2
            val altGridParam = GridLayout.LayoutParams(
                GridLayout.spec(rowIndex, 1, GridLayout.TOP),
                GridLayout.spec(col, 1)
            )
            grid.addView(altView, altGridParam)
        }
        // The key first gets the primary item with its text. It then shows the primary item alone
        // when no label sits above it, and the alternate item otherwise.
        vibView.setItemWithText(primary!!, null, false)
        if (skipFirstColAlt) {
            vibView.setItem(primary, null)
        } else {
            vibView.setItem(alt, null)
        }
        vibView.setCompact(compact)
        vibView.setIndex(col)
        vibView.setRow(row)
        // altView reaches bindAnchor as null when row 0's label was skipped.
        bindAnchor(primary, alt, vibView, altView)

        // This mirrors the label's row choice, so the key always lands one grid row below where
        // its label goes.
        val vibGridParam = GridLayout.LayoutParams(
            GridLayout.spec(
                if (compact || primaryAlways) row * 2 + 1 else row * 2,
                1,
                GridLayout.TOP
            ),
            GridLayout.spec(col, 1)
        )
        grid.addView(vibView, vibGridParam)
    }

    /**
     * Takes the layout's compact rows when the renderer's source is HORIZONTAL and its full rows
     * otherwise, and adds every cell with compact set, so no row loses its label.
     */
    fun buildSummaryGrid(): View {
        var rows = if (renderer!!.source == Dimension.HORIZONTAL) {
            (behavior as KeyboardLayout).buildCompactRows()
        } else {
            (behavior as KeyboardLayout).buildFullRows()
        }
        val ctx = context
        val grid = GridLayout(ctx)
        grid.configureView(ctx is ValueEditActivity)
        grid.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        grid.isFocusableInTouchMode = false

        for (row in rows.indices) {
            val currentRow = rows[row]
            var col = 0
            // col is both the grid column and the index into the row list. A cell with colSpan 2
            // therefore puts the next cell two columns on and skips the list entry between them.
            // colSpan must be at least 1 for the loop to end, and each cell still spans one grid
            // column.
            while (col < currentRow.size) {
                val cell = currentRow[col]
                addCell(
                    grid, true,
                    row, col,
                    cell.primary, cell.secondary
                )
                col += cell.colSpan
            }
        }
        return grid
    }

    /**
     * Works like buildSummaryGrid but is non-compact, and the rows it asks for depend on whether
     * the editor is busy.
     */
    fun buildGridView(): View {
        var rows = if (renderer!!.source == Dimension.HORIZONTAL) {
            (behavior as KeyboardLayout)
                .buildRowsAlt(renderer!!.layout!!.isEnabledState)
        } else {
            (behavior as KeyboardLayout)
                .buildAltRows(renderer!!.layout!!.isEnabledState)
        }
        val ctx = context
        val grid = GridLayout(ctx)
        grid.configureView(ctx is ValueEditActivity)
        grid.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        grid.isFocusableInTouchMode = false
        for (row in rows.indices) {
            val currentRow = rows[row]
            var col = 0
            while (col < currentRow.size) {
                val cell = currentRow[col]
                addCell(
                    grid, false,
                    row, col,
                    cell.primary, cell.secondary
                )
                col += cell.colSpan
            }
        }
        return grid
    }

    /**
     * removeAllViews comes first so each attach rebuilds the views instead of piling up more. In
     * landscape the full grid is stacked above the summary. In portrait the two sit side by side,
     * with the full grid aligned to the bottom.
     */
    fun initLayout() {
        removeAllViews()
        val landscape = ViewSettings.current.isLandscape
        orientation = if (landscape) VERTICAL else HORIZONTAL
        val mainView = buildGridView()
        if (!landscape) {
            val lp = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
            lp.gravity = Gravity.BOTTOM
            addView(mainView, lp)
        } else {
            addView(mainView)
        }
        addView(buildSummaryGrid())
        applyPadding()
    }

    override fun applyMeasuredSize() {
        applyPadding()
    }

    /**
     * Pads the view with four style values, scaling horizontal ones by the X factor and vertical
     * ones by the Y factor. It then gives the full grid a gap on the side facing the summary: the
     * bottom in landscape, the right in portrait.
     */
    fun applyPadding() {
        val ds = DensityScaler.instance
        val dp = ds.getScaleFactor(variant)
        val dpY = ds.getScaleFactorY(variant)
        val style = ds.getScaleStyle(variant)!!
        val landscape = ViewSettings.current.isLandscape

        val padL = style.getInt("") * dp;
        val padT = style.getInt("") * dpY;
        val padR = style.getInt("") * dp;
        val padB = style.getInt("") * dpY;

        // Math.rint rounds halves to even, so a value of 1 at factor 2.5 gives 2, while 3 at 2.5
        // (7.5) gives 8.
        val pL = Math.rint(padL.toDouble()).toInt();
        var pT = Math.rint(padT.toDouble()).toInt();
        val pR= Math.rint(padR.toDouble()).toInt();
        val pB = Math.rint(padB.toDouble()).toInt();

        if (landscape) {
            val extra = Math.rint(
                (style.getInt("") * ds.getScaleFactorY(variant)).toDouble()
            )
            pT += extra.toInt()
        }
        setPadding(pL, pT, pR, pB)

        // The safe calls allow for this running before initLayout has added any child.
        val mainView = getChildAt(0)
        if (landscape) {
            val extraBottom = Math.rint(
                (style.getInt("") * dpY).toDouble()
            ).toInt()
            mainView?.setPadding(0, 0, 0, extraBottom)
        } else {
            val extraRight = Math.rint(
                (style.getInt("") * dp).toDouble()
            ).toInt()
            mainView?.setPadding(0, 0, extraRight, 0)
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        initLayout()
    }

    /**
     * Returns the unscaled width and height built from the style's sizes and the layout's row,
     * column, tab and depth counts.
     */
    override fun measureBaseSize(): PointF {
        val primaryAlways = RemoteConfigHelper.getBoolean(FeatureFlag.ENABLED)
        val isLandscape = ViewSettings.current.isLandscape

        val result = PointF()

        val cfg = DensityScaler.instance.getScaleStyle(variant!!)
        val layout = behavior as KeyboardLayout

        val cellHeight = cfg!!.findInt("", DisplayMode.NORMAL)
        val numCols = layout.colCount
        val colGap = cfg.findInt("", DisplayMode.NORMAL)
        val cellWidth = cfg.findInt("", DisplayMode.NORMAL)
        val numRows = layout.rowCount
        val rowVGap = cfg.findInt("", DisplayMode.NORMAL)
        val rowHGap = cfg.findInt("", DisplayMode.NORMAL)

        val gridW = (cellWidth + colGap) * numCols
        // In landscape with the flag off, only numRows - 1 cell heights are counted, while the
        // gaps still count all numRows rows. For example, 5 rows, cell height 40 and gaps 4 and 6
        // give 4*40 + 5*10 = 210.
        val effectiveRows = if (isLandscape && !primaryAlways)
            numRows - 1
        else
            numRows

        val gridH = effectiveRows * cellHeight + numRows * (rowHGap + rowVGap)

        val tabCount = layout.tabCount
        val cellVGap = cfg.findInt("", DisplayMode.NORMAL)
        val tabW = cfg.findInt("", DisplayMode.NORMAL)
        val depth = layout.depth
        val summaryRowH = cfg.findInt("", DisplayMode.NORMAL)
        val tabH = cfg.findInt("", DisplayMode.NORMAL)

        val tabAreaWidth = (tabW + cellVGap) * tabCount

        val summaryAreaHeight = depth * (tabH + cellHeight + summaryRowH)

        // In landscape, the grid and the tab area share the larger of their two widths, and the
        // narrower part's shortfall is spread evenly. For gridW 300 and tabAreaWidth 360 over 6
        // columns, setCachedHeight gets 10 and the tab extra is 0. Height is the separator plus
        // the grid plus the summary area.
        if (isLandscape) {
            val sepH = cfg.findInt("", DisplayMode.NORMAL)
            val compactControlH = tabAreaWidth - gridW
            val compactSummaryH = gridW - tabAreaWidth
            if (gridW <= tabAreaWidth) {
                setCachedHeight(compactControlH.toFloat() / numCols)
                setTabColumnExtra(0f)
                result.x = tabAreaWidth.toFloat()
            } else {
                setTabColumnExtra(compactSummaryH.toFloat() / tabCount)
                setCachedHeight(0f)
                result.x = gridW.toFloat()
            }
            result.y = (sepH + gridH + summaryAreaHeight).toFloat()
        } else {
            // Side by side, the widths add up and the taller part sets the height.
            setTabColumnExtra(0f)
            setCachedHeight(0f)
            result.x = (gridW + tabAreaWidth).toFloat()
            result.y = maxOf(gridH, summaryAreaHeight).toFloat()
        }
        val padLeft = cfg.findInt("", DisplayMode.NORMAL)
        val padTop = cfg.findInt("", DisplayMode.NORMAL)
        val padRight = cfg.findInt("", DisplayMode.NORMAL)
        val padBottom = cfg.findInt("", DisplayMode.NORMAL)
        // Padding values are added on both axes. One more style value is then added along the axis
        // the parts are laid out on: y in landscape, x in portrait.
        result.x += (padLeft + padRight).toFloat()
        result.y += (padTop + padBottom).toFloat()
        if (isLandscape) {
            result.y += cfg.findInt("", DisplayMode.NORMAL).toFloat()
        } else {
            result.x += cfg.findInt("", DisplayMode.NORMAL).toFloat()
        }
        return result
    }
}

/** The keyboard layout's rows are built for a screen that takes input (its editor is not busy). */
private val CalculatorCallbacks.isEnabledState: Boolean
    get() = !isBusy()
