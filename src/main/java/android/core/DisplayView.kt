package android.core

import android.content.Context
import android.graphics.PointF
import android.view.View
import android.widget.LinearLayout
import android.widget.ScrollView

/**
 * The ADVANCED calculator's display, which [CalculatorView] puts into its display frame: the result
 * lines ([controlPanel]) in a vertical scroll view, and the expression line ([tapeView]), which the
 * calculator view lays over the frame's top right corner. The views inside it reach it through
 * `ScreenUtils.findParentOfType`.
 */
class DisplayView(context: Context) : LinearLayout(context) {

    val scrollView: ScrollView? = ScrollView(context)

    val tapeView: ExprView? = ExprView(context, ColorScheme.DISPLAY)

    val controlPanel: ResultLines? = ResultLines(context)

    /** The result history list when the display holds one (this layout keeps the history in its own screen). */
    var historyList: ResultListView? = null

    /** The result lines, shown or hidden as the editor asks. */
    val resultPanel: ResultLines?
        get() = controlPanel

    /** The display's own height at the keypad's scale, found by [measureContent]. */
    var extraHeight: Float = 0f
        private set

    init {
        orientation = VERTICAL
        scrollView!!.addView(controlPanel, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        addView(scrollView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    /** Measures the display at its natural size (for the keypad's scale). */
    fun measureContent() {
        measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED))
        extraHeight = measuredHeight.toFloat()
    }

    /** Lays the lines out again after the theme or the settings changed. */
    fun refreshContent() {
        ScreenUtils.instance.requestLayoutTree(this)
        ScreenUtils.instance.invalidateTree(this)
        tapeView!!.requestLayout()
        tapeView.invalidate()
    }

    fun updateState(change: ChangeType) {
        if (change == ChangeType.THEME_CHANGED) {
            refreshContent()
        } else {
            invalidate()
        }
    }

    /** Where the hint icon of a line sits: the result lines' top left corner. */
    fun computeAnchor(): PointF = PointF(controlPanel!!.x, controlPanel.y)

    fun scrollToStart() {
        tapeView!!.scrollToStart()
    }

    fun scrollToEnd() {
        tapeView!!.setScrollPosition(2147483647f)
    }

    fun scrollUp() {
        scrollView!!.pageScroll(View.FOCUS_UP)
    }

    fun scrollDown() {
        scrollView!!.pageScroll(View.FOCUS_DOWN)
    }

    /** Whether the quick tour's overlay is up over the display (StepNavigator sets it while the tour runs). */
    private var overlayShown = false

    val isOverlayActive: Boolean
        get() = overlayShown

    fun setOverlayActive(active: Boolean) {
        overlayShown = active
    }

    /** The result lines under the expression line. */
    class ResultLines(context: Context) : LinearLayout(context) {

        init {
            orientation = VERTICAL
        }

        val rows: List<View>?
            get() = (0 until childCount).map { getChildAt(it) }

        fun update(visible: Boolean, mode: CalcMode?) {
            visibility = if (visible) View.VISIBLE else View.GONE
        }
    }
}
