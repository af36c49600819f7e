/*
 * A horizontally scrolling, touch-driven view base that draws a subclass's content shifted by a
 * scroll offset that is zero or negative, and that manages a START/END selection held as marks on
 * a GameNode tree. Touches go to a GestureDetectorCompat, which calls back the listener methods
 * here. Scrolling runs through setScrollPosition and clampScroll, and taps and long presses
 * hit-test the presenter. Selection changes set marks on rootNode through SelectionUtil,
 * updateSelection mirrors them into the presenter's model, and refreshHandles places the shared
 * OverlayState handles. A handle drag runs setVisible, then moveTo any number of times, then
 * onHandleReleased; model-tree access is synchronized on ModelLock.monitor().
 */
package android.core

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PointF
import android.graphics.RectF
import android.graphics.Region
import android.os.Build
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.ViewParent
import android.widget.ListView
import androidx.core.view.GestureDetectorCompat
import kotlin.math.abs

abstract class MeasuredLayout(context: Context, mode: Theme) : BaseView(context), GestureDetector.OnGestureListener, GestureDetector.OnDoubleTapListener {
    companion object

    /**
     * The getter is renamed on the JVM because the property's default accessors would clash with
     * the explicit getScrollPosition and setScrollPosition functions below; the same reason
     * applies to the applyLayoutStyle setter and the *Value inset getters.
     */
    @get:JvmName("scrollPositionValue") @set:JvmName("setScrollPositionValue")
    protected var scrollPosition = 0f
    /**
     * Raised by both requestLayout and forceLayout.
     */
    var needsLayout = false
    /**
     * The setter invalidates because onDraw draws the edge arrows only when interactive, and
     * clampScroll pins the offset to 0 when the view is not interactive.
     */
    var interactive = false; set(value) { field = value; invalidate() }
    open var rightAligned = false
    var interactionEnabled = false
    lateinit var mode: Theme
    /**
     * Setting the same value returns early, so only a real change triggers requestLayout.
     */
    @set:JvmName("applyLayoutStyle")
    var layoutStyle = NumberNotation.DEFAULT
        set(value) { if (field == value) return
            field = value
            requestLayout()
        }

    /** Sets [layoutStyle], in the form the screens call it. */
    fun setLayoutStyle(style: NumberNotation) {
        layoutStyle = style
    }

    /**
     * Drag distance summed since the last onDown; onScroll uses it to decide when to keep the
     * parent from stealing the gesture.
     */
    var touchOffset: PointF? = null
    lateinit var gestureDetector: GestureDetectorCompat
    var compactMode = false

    /**
     * Must run before any touch or draw, because it assigns the lateinit mode and gestureDetector
     * and the touchOffset that onScroll and onDown dereference with !!.
     */
    fun setUp(context: Context, mode: Theme) {
        this.mode = mode
        interactive = true
        layoutStyle= NumberNotation.DEFAULT
        rightAligned = false
        interactionEnabled = false
        scrollPosition = 0f
        touchOffset = PointF()
        gestureDetector = GestureDetectorCompat(context, this).apply {
            setOnDoubleTapListener(this@MeasuredLayout)
        }
        scale = 1f
        // Only PANEL mode gets a background paint, and drawBackground touches it only in that
        // mode.
        if (mode == Theme.PANEL) {
            backgroundPaint = Paint()
        }
    }

    override fun requestLayout() { super.requestLayout(); needsLayout = true }
    override fun forceLayout() { needsLayout = true; super.forceLayout() }

    fun getScrollPosition(): Float = scrollPosition
    /**
     * Every external scroll change is clamped here and moves the overlay handles with the content.
     */
    fun setScrollPosition(pos: Float) { scrollPosition = pos; clampScroll(); refreshHandles(); invalidate() }

    /**
     * Keeps scrollPosition within [getContentWidth() - getViewportWidth(), 0]; for example, a
     * visible width of 300 and content of 500 allow -200 to 0. When the content fits, such as 300
     * and 200, the first check lifts the value to 100 and the second pulls it back to 0.
     */
    private fun clampScroll() {
        if (scrollPosition < getContentWidth() - getViewportWidth()) scrollPosition = getContentWidth() - getViewportWidth()
        if (scrollPosition > 0f || !interactive) scrollPosition = 0f
    }

    var presenter: DocElement? = null
    abstract val rootNode: GameNode?
    abstract fun getViewportWidth(): Float
    abstract fun toContentPoint(screen: PointF): PointF?
    abstract fun toScreenPoint(content: PointF): PointF?
    abstract fun hitTest(point: PointF): Boolean
    abstract fun getHandleSize(): Float
    abstract fun getHandleHeight(): Float
    abstract fun drawContent(canvas: Canvas)
    abstract fun isReadOnly(): Boolean

    /**
     * Tap order: an external touchListener takes the whole event; then a tap inside the selection
     * opens the popup, and a tap outside it first tries to flush a pending selection; then the
     * subclass's hitTest; finally the tap becomes an item click on an enclosing ListView.
     */
    override fun onSingleTapUp(e: MotionEvent): Boolean {
        singleTapped = false
        if (!isEnabled) return false
        val listener = touchListener
        if (listener != null) return listener.onTouch(e)
        val contentPt = toContentPoint(PointF(e.x, e.y))
        // The presenter is dereferenced only when the point mapped into content coordinates.
        val hit = if (contentPt != null) presenter!!.hitTest(contentPt, false, false) else null
        if (hit != null && SelectionUtil.isInRange(hit)) {
            if (SelectionMenu.lastPopup == null) {
                showActionPopup()
                return true
            }
        } else if (tryCommitSelection()) { singleTapped = true; return true }
        // A tap inside the range while a popup is already open falls through to here.
        if (hitTest(PointF(e.x, e.y))) return true
        val lv = getParentListView()
        return lv?.performItemClick(this, lv.getPositionForView(this), -1L) ?: false
    }

    /**
     * Hits can come from a node outside rootNode's tree; these are mapped into it through
     * ExpressionHelper.transferToAncestor, keeping the position, or rejected with null in
     * read-only views.
     */
    fun remapSelection(result: CursorPointer): CursorPointer? {
        return synchronized(ModelLock.monitor()) {
            if (result.node.root !== rootNode) {
                if (isReadOnly()) null else {
                    val mapped = ExpressionHelper.transferToAncestor(result.node, rootNode!!)
                    CursorPointer(mapped, result.position)
                }
            } else result
        }
    }

    override fun onDoubleTap(e: MotionEvent): Boolean {
        if (tapToSelect) { selectAt(e); return true }
        return false
    }

    override fun onDoubleTapEvent(e: MotionEvent): Boolean = false
    override fun onSingleTapConfirmed(e: MotionEvent): Boolean = false

    override fun onLongPress(e: MotionEvent) {
        val lv = getParentListView()
        // handled is null only when there is no ListView or it has no long-click listener; a
        // listener returning false still blocks the fallbacks below.
        val handled = lv?.onItemLongClickListener?.onItemLongClick(lv, this, lv.getPositionForView(this), -1L)
        if (handled == null) {
            if (tapToSelect) selectAt(e)
            else if (mode == Theme.CALCULATOR) DensityScaler.calculatorState!!.registerListener()
        }
    }
    override fun onShowPress(e: MotionEvent) {}

    fun getParentListView(): ListView? {
        var p: ViewParent? = parent
        while (p != null) { if (p is ListView) return p; p = p.parent }
        return null
    }

    /**
     * A ScrollPresenter wraps the presenter that owns the model, so its inner presenter's group is
     * used.
     */
    fun getPresenterModel(): GameNode? = when (presenter) {
        is ScrollPresenter -> (presenter as ScrollPresenter).innerPresenter?.group
        else -> presenter?.group
    }

    override fun onScroll(e1: MotionEvent?, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
        if (!isScrollable()) return false
        touchOffset!!.x += distanceX; touchOffset!!.y += distanceY
        // Once the horizontal drag reaches 20dp, the parent is asked not to intercept, so a list
        // keeps vertical scrolling for short moves but yields clear horizontal ones.
        if (abs(touchOffset!!.x) >= DensityScaler.dpToPx(20f)) requestParentNoIntercept(true)
        // distanceX is positive when the finger moves left, so subtracting it moves the content
        // with the finger.
        setScrollPosition(scrollPosition - distanceX)
        return true
    }

    /**
     * Only a true request is forwarded to the parent.
     */
    private fun requestParentNoIntercept(disallow: Boolean) { if (disallow) parent!!.requestDisallowInterceptTouchEvent(true) }

    override fun onDown(e: MotionEvent): Boolean { touchOffset!!.set(0f, 0f); requestParentNoIntercept(false); return true }

    override fun onTouchEvent(event: MotionEvent): Boolean = gestureDetector.onTouchEvent(event)

    override fun onFling(e1: MotionEvent?, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
        if (mode != Theme.CALCULATOR) return false
        return CalculatorView.handleFling(e1, e2)
    }

    var singleTapped = false
    var backgroundPaint: Paint? = null
    var pageIndex = 0

    /**
     * Steps by four scale units without clamping; the next onDraw clamps through clampScroll.
     */
    fun stepBackward() {
        scrollPosition -= 4 * DensityScaler.getScaleFactor(mode)
        invalidate()
    }

    fun resetScroll() { setScrollPosition(0f) }

    override fun onDetachedFromWindow() { super.onDetachedFromWindow(); OverlayState.dismiss(this) }

    /**
     * Precondition: target has the same child structure as source, since children are matched by
     * index.
     */
    fun copyTree(source: GameNode, target: GameNode) {
        target.copyMarksFrom(source)
        for (i in 0 until source.childCount) copyTree(source.getChild(i), target.getChild(i))
    }

    /**
     * Leading is true when content is hidden before the view's start, trailing when content is
     * hidden past its end; onDraw and getContentRect use these to place the arrows.
     */
    open fun isAtEdge(leading: Boolean): Boolean {
        if (leading) return scrollPosition < 0f
        return scrollPosition > getContentWidth() - getViewportWidth()
    }

    fun getModeStyle(): BaseRenderer = DensityScaler.getScaleStyle(mode)!!
    fun stepForward() { scrollPosition += 4 * DensityScaler.getScaleFactor(mode); invalidate() }
    /**
     * The value lies far below any reachable offset, so clampScroll pulls it to the lowest allowed
     * one, or to 0 when the content fits or the view is not interactive.
     */
    fun scrollToStart() { setScrollPosition(-2147483648f) }

    /**
     * A result from a foreign tree in a read-only view is dropped. Touching inside an existing
     * range only reopens the popup; otherwise the cursor is moved and every dependent step is
     * refreshed.
     */
    fun applySelection(result: CursorPointer) {
        val mapped = remapSelection(result) ?: return
        performHaptic(true)
        if (SelectionUtil.isInRange(mapped) && SelectionMenu.lastPopup == null) showActionPopup()
        else {
            SelectionUtil.setCursor(mapped)
            updateSelection(); refreshHandles(); onSelectionChanged(); requestLayout(); invalidate(); showActionPopup()
        }
    }

    fun selectAt(e: MotionEvent) {
        val root = rootNode ?: return
        val contentPt = toContentPoint(PointF(e.x, e.y)) ?: return
        val hit = presenter!!.hitTest(contentPt, false, false)
        // A null hit is kept and passed on to applyRange, but a non-null hit that cannot be
        // remapped ends the call.
        val hit2 = if (hit != null) remapSelection(hit) ?: return else hit
        performHaptic(true)
        if (hit2 != null && SelectionUtil.isInRange(hit2) && SelectionMenu.lastPopup == null) showActionPopup()
        else {
            SelectionUtil.applyRange(root, hit2)
            updateSelection(); refreshHandles(); onSelectionChanged(); requestLayout(); invalidate(); showActionPopup()
        }
    }

    /**
     * Removes both edge marks wherever they sit in the tree. updateSelection runs even when
     * nothing was found, and the result tells whether any mark was removed.
     */
    private fun clearSelections(): Boolean {
        val root = rootNode ?: return false
        var found = false
        val left = root.getResultFor(EdgeType.START)
        if (left != null) { left.node.removeMark(EdgeType.START); found = true }
        val right = root.getResultFor(EdgeType.END)
        if (right != null) { right.node.removeMark(EdgeType.END); found = true }
        updateSelection()
        return found
    }

    /**
     * Needs both edge marks and both screen positions. The popup anchors at the leftmost handle x,
     * just below the end handle: left (120, 40) and right (80, 60) with item height 18 give (80,
     * 78).
     */
    private fun showActionPopup() {
        val root = rootNode!!
        val left = root.getResultFor(EdgeType.START) ?: return
        val leftPos = getHandlePosition(left).first ?: return
        val right = root.getResultFor(EdgeType.END)!!
        val (rightPos, rightLabel) = getHandlePosition(right)
        if (rightPos == null) return
        val anchor = PointF(minOf(leftPos.x, rightPos.x), rightPos.y + rightLabel!!)
        SelectionMenu(this, mode).show(anchor, OverlayState.isCursorMode())
    }

    /**
     * Returns the screen point of a cursor slot and the height of the item there, or nulls when
     * there is no presenter model or the point cannot be mapped.
     */
    fun getHandlePosition(result: CursorPointer): Pair<PointF?, Float?> {
        val model = getPresenterModel() ?: return null to null
        // The node's counterpart in the model tree carries its DocElement presenter in userData.
        val ancestor = ExpressionHelper.transferToAncestor(result.node, model)
        val ancestorPresenter = ancestor.userData as DocElement
        val rawPos = ancestorPresenter.getSlotPosition(result.position)!!
        val itemHeight = ancestorPresenter.getItemHeight(result.position)
        // Slot coordinates are relative to that presenter, so they are converted to the root
        // presenter first.
        val posOnRoot = ancestorPresenter.root.convertPoint(rawPos, ancestorPresenter)
        return toScreenPoint(posOnRoot) to itemHeight
    }

    /**
     * When the presenter shows a different tree from rootNode, the marks are copied across so the
     * drawn selection matches.
     */
    open fun updateSelection() {
        synchronized(ModelLock.monitor()) {
            if (isReadOnly()) return
            val model = getPresenterModel() ?: return
            val root = rootNode!!
            if (model !== root) {
                copyTree(root, model)
            }
        }
    }

    /**
     * Drag snapshot: set by setVisible, read by moveTo, cleared by onHandleReleased.
     */
    private var leftHandle: CursorPointer? = null
    private var rightHandle: CursorPointer? = null
    /**
     * Scroll offset when the drag started.
     */
    private var dragStartOffset: Float? = null
    private var wasMultiSelect = false
    /**
     * True once moveTo has actually moved an edge during the current drag.
     */
    private var pendingCommit = false
    private var dragSide: EdgeType? = null
    var eventListener: ControllerApi? = null
    var touchListener: TouchHandler? = null
    var tapToSelect = false

    fun tryClearSelection(): Boolean {
        if (clearSelections()) { refreshHandles(); notifyContentChanged(); invalidate(); requestLayout(); return true }
        return false
    }

    /**
     * Succeeds only when SelectionUtil had something pending to flush.
     */
    fun tryCommitSelection(): Boolean {
        if (SelectionUtil.flushPending()) { refreshHandles(); notifyContentChanged(); invalidate(); requestLayout(); return true }
        return false
    }

    /**
     * Starts a handle drag. It must precede moveTo, which dereferences these snapshots with !!.
     */
    override fun setVisible(endHandle: Boolean) {
        dragSide = if (endHandle) EdgeType.END else EdgeType.START
        leftHandle = rootNode!!.getResultFor(EdgeType.START)
        rightHandle = rootNode!!.getResultFor(EdgeType.END)
        dragStartOffset = scrollPosition
        wasMultiSelect = SelectionMenu.lastPopup != null
        pendingCommit = false
    }

    /**
     * Entries from eventListener win when present. Otherwise COPY is offered whenever both marks
     * exist, and SELECT_ALL is offered unless the root reports both isZeroWinFor on the start and
     * isOneWinFor on the end; with no marks the list is empty.
     */
    override fun getItemList(): List<ColorRole2> {
        val listener = eventListener
        if (listener != null) {
            val entries = listener.entries
            if (entries != null) return entries
        }
        val list = mutableListOf<ColorRole2>()
        val root = rootNode ?: return list
        val left = root.getResultFor(EdgeType.START) ?: return list
        val right = root.getResultFor(EdgeType.END) ?: return list
        list.add(ColorRole2.COPY)
        if (!root.isZeroWinFor(left) || !root.isOneWinFor(right)) list.add(ColorRole2.SELECT_ALL)
        return list
    }

    /**
     * Ends a drag. In cursor mode, a drag that moved something shows the popup, and one that did
     * not clears the selection. Outside cursor mode, an unmoved drag that began with a popup open
     * leaves it as it was.
     */
    fun onHandleReleased(endHandle: Boolean) {
        dragSide = null
        leftHandle = null
        rightHandle = null
        dragStartOffset = null
        onSelectionChanged()
        if (OverlayState.isCursorMode()) {
            if (pendingCommit) showActionPopup()
            else tryClearSelection()
        } else if (wasMultiSelect && !pendingCommit) {
            // no-op
        } else showActionPopup()
    }

    /**
     * Used by SELECT_ALL: if the root has both outcomes, old marks are cleared and START and END
     * are set at zeroOutcome and oneOutcome.
     */
    private fun commitDrag() {
        val root = rootNode ?: return
        val zero = root.zeroOutcome ?: return
        val one = root.oneOutcome ?: return
        tryClearSelection()
        zero.node.setMark(EdgeType.START, zero.position)
        one.node.setMark(EdgeType.END, one.position)
        updateSelection(); invalidate(); refreshHandles()
    }

    /**
     * A direction of 1 adds one step, and any other value subtracts it; the step is converted from
     * dp and then clamped.
     */
    override fun setIndex(direction: Int) {
        val step = DensityScaler.dpToPx(ScrollConfig.stepDp())
        setScrollPosition(if (direction == 1) scrollPosition + step else scrollPosition - step)
    }

    /**
     * With a start mark, handles are moved if this view already owns the overlay, and shown fresh
     * otherwise after dismissing another owner's. With no start mark, this view's handles are
     * dismissed. A null handle position returns before notifyContentChanged.
     */
    open fun refreshHandles() {
        val root = rootNode ?: return
        val left = root.getResultFor(EdgeType.START)
        if (left != null) {
            val owner = OverlayState.currentOwner()
            if (owner == this) {
                val (leftPos, leftHeight) = getHandlePosition(left)
                if (leftPos == null) return
                val locked = SelectionUtil.isLocked(left.node)
                // Handles are clipped to the visible content only in interactive views; the locked
                // flag comes from the start node alone.
                val clip = if (interactive) getContentRect() else null
                OverlayState.moveHandle(false, leftPos, leftHeight!!, locked, clip)
                // An end mark is assumed whenever a start mark exists.
                val right = root.getResultFor(EdgeType.END)!!
                val (rightPos, rightHeight) = getHandlePosition(right)
                if (rightPos == null) return
                OverlayState.moveHandle(true, rightPos, rightHeight!!, locked, clip)
            } else {
                // another view still owns the handles
                if (owner != null) OverlayState.dismiss(owner)
                // The view width 0..width is passed as the horizontal bounds for the new handles.
                val (leftPos, leftHeight) = getHandlePosition(left)
                if (leftPos == null) return
                val locked = SelectionUtil.isLocked(left.node)
                val clip = if (interactive) getContentRect() else null
                OverlayState.showHandle(context, mode, this, leftPos, leftHeight!!, false, locked, clip, 0, width)
                val right = root.getResultFor(EdgeType.END)!!
                val (rightPos, rightHeight) = getHandlePosition(right)
                if (rightPos == null) return
                OverlayState.showHandle(context, mode, this, rightPos, rightHeight!!, true, locked, clip, 0, width)
            }
        } else {
            OverlayState.dismiss(this)
        }
        notifyContentChanged()
    }

    // endHandle == null moves both edges together (collapsed cursor)
    override fun moveTo(endHandle: Boolean?, offset: PointF) {
        // false drags the start snapshot; true and null both use the end snapshot.
        val handle = if (endHandle != null && !endHandle) leftHandle else rightHandle
        val (pos, height) = getHandlePosition(handle!!)
        if (pos == null) return
        // Shifts x by the scroll change since the drag began: a start offset of 0 and a current
        // -30 add 30.
        val x = pos.x + offset.x - scrollPosition + dragStartOffset!!
        // Probes at the bottom of the handle's item, height below the slot point.
        val y = pos.y + height!! + offset.y
        val contentPt = toContentPoint(PointF(x, y)) ?: return
        // The second argument is true here, unlike tap hit tests.
        val hit = presenter!!.hitTest(contentPt, true, false) ?: return
        val mapped = remapSelection(hit) ?: return
        val moved: Boolean
        // A collapsed cursor moves both edges to the same point; only the END move decides whether
        // the drag counts as moved.
        if (endHandle == null) {
            moved = SelectionUtil.moveEdge(EdgeType.END, mapped, mapped, true)
            SelectionUtil.moveEdge(EdgeType.START, mapped, mapped, true)
        } else {
            // Each edge moves against the opposite edge's snapshot from drag start, so the fixed
            // end stays where it was.
            var changed = if (endHandle) SelectionUtil.moveEdge(EdgeType.END, leftHandle!!, mapped, false) else false
            if (!endHandle) changed = SelectionUtil.moveEdge(EdgeType.START, mapped, rightHandle!!, false)
            moved = changed
        }
        if (moved) {
            performHaptic(false)
            pendingCommit = true
        }
        updateSelection()
        refreshHandles()
        invalidate()
    }

    /**
     * With an eventListener, the action goes to its supports method; otherwise COPY and SELECT_ALL
     * are handled locally. Actions in persistentActions reopen the popup afterwards.
     */
    override fun addItem(colorRole2: ColorRole2) {
        val listener = eventListener
        if (listener != null) listener.supports(colorRole2)
        else when (colorRole2) {
            ColorRole2.COPY -> copySelectionText()
            ColorRole2.SELECT_ALL -> commitDrag()
            else -> {}
        }
        if (colorRole2 in ColorRole2.persistentActions()) showActionPopup()
    }

    open fun onSelectionChanged() {}

    open var scale = 0f

    /**
     * Schedules a blink on the tapeView of the parent found by DensityScaler, if it has one.
     */
    fun notifyContentChanged() {
        val parent = DensityScaler.findParentOfType(this)
        if (parent?.tapeView != null) parent.tapeView!!.scheduleBlink()
    }

    fun performHaptic(intense: Boolean) {
        // Raw feedback constant values; the light one depends on whether the API level is at least
        // 27.
        performHapticFeedback(if (intense) 0 else if (Build.VERSION.SDK_INT >= 27) 9 else 1)
    }

    /**
     * Copies the formatted range and then clears the selection; if nothing can be extracted, the
     * selection stays.
     */
    private fun copySelectionText() {
        val fmt = ExpressionParser3.current()!!
        val root = rootNode ?: return
        val extracted = SelectionUtil.extractRange(root) ?: return
        val text = fmt.formatTrimmed(extracted)
        AppTitles.copyText(text)
        tryClearSelection()
    }

    /**
     * Clears the marks without refreshing the handles.
     */
    override fun setAdapter(other: BaseView) {
        clearSelections()
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        // While the detail view is open, content is drawn unscrolled with no background or arrows.
        if (DensityScaler.isDetailViewOpen) { drawScrollContent(canvas); return }
        drawBackground(canvas)
        val contentWidth = getContentWidth()
        // Clamping happens at every draw, which settles the unclamped stepForward and stepBackward
        // changes.
        clampScroll()
        val inset = getLeftInset()
        val topInset = getTopInset()
        val atEnd = isAtEdge(false)
        if (interactive) {
            if (isAtEdge(true)) drawHandle(canvas, true, inset)
            // The end arrow's tip sits at inset + contentWidth, or one arrow width further into
            // the strip that getRightInset reserves when rightAligned.
            if (atEnd) drawHandle(canvas, false, inset + contentWidth - if (rightAligned) 0f else getArrowWidth())
        }
        canvas.save()
        canvas.clipRect(getContentRect(), Region.Op.INTERSECT)
        // The horizontal shift includes the scroll; the vertical one does not.
        canvas.translate(inset + scrollPosition, topInset)
        drawContent(canvas)
        canvas.restore()
    }

    open fun getLeftInset(): Float = paddingLeft + getModePadding()
    open fun getTopInset(): Float = paddingTop.toFloat()
    /** How far down the content is drawn (onDraw translates by it; the line does not scroll vertically). */
    fun getScrollOffsetY(): Float = getTopInset()
    open fun getBottomInset(): Float = paddingBottom.toFloat()
    /**
     * When rightAligned, an extra arrow width is reserved on the right for the end arrow.
     */
    open fun getRightInset(): Float = paddingRight + getModePadding() + if (rightAligned) getArrowWidth() else 0f
    // The insets and the viewport's width in the property forms the hint view reads
    val leftInset: Float @JvmName("leftInsetValue") get() = getLeftInset()
    val topInset: Float @JvmName("topInsetValue") get() = getTopInset()
    val bottomInset: Float @JvmName("bottomInsetValue") get() = getBottomInset()
    val rightInset: Float @JvmName("rightInsetValue") get() = getRightInset()
    val viewportWidth: Float @JvmName("viewportWidthValue") get() = getViewportWidth()
    val isInteractionEnabled: Boolean get() = interactionEnabled

    /**
     * Only PANEL mode gets an extra 8dp on each side.
     */
    fun getModePadding(): Float = if (mode == Theme.PANEL) DensityScaler.dpToPx(8f) else 0f
    /**
     * The left edge is pushed past the start arrow when it shows. The right edge stops at the
     * content end (minus the arrow unless rightAligned) when the end arrow shows, and otherwise
     * extends to the full view width.
     */
    fun getContentRect(): RectF = RectF(
        getLeftInset() + if (isAtEdge(true)) getArrowWidth() else 0f,
        paddingTop.toFloat(),
        if (isAtEdge(false)) getLeftInset() + getContentWidth() - (if (rightAligned) 0f else getArrowWidth()) else width.toFloat(),
        height.toFloat() - paddingBottom
    )
    /**
     * The arrow slot is a third wider than the handle size: a size of 12 gives 16.
     */
    fun getArrowWidth(): Float = getHandleSize() / 3 * 4
    /**
     * With width 400, no padding, a non-PANEL mode and rightAligned false, this gives 400;
     * rightAligned with an arrow width of 16 gives 384.
     */
    fun getContentWidth(): Float = width - getLeftInset() - getRightInset()

    /**
     * Fills a triangle whose tip is at xPos. The start arrow points left from x; the end arrow is
     * shifted right by one arrow width and points right.
     */
    fun drawHandle(canvas: Canvas, start: Boolean, x: Float) {
        val color = getModeStyle().getInteger("")
        val paint = Paint().apply { this.color = color!!; style = Paint.Style.FILL }
        val size = getHandleSize()
        val xPos = if (start) x else x + getArrowWidth()
        // Vertical center of the triangle, which spans size above and below it.
        val yPos = getTopInset() + getHandleHeight() - size
        val path = Path().apply {
            moveTo(xPos, yPos)
            lineTo(if (start) xPos + size else xPos - size, yPos - size)
            lineTo(if (start) xPos + size else xPos - size, yPos + size)
            lineTo(xPos, yPos)
        }
        canvas.drawPath(path, paint)
    }

    /**
     * Fills the whole view with the mode style's color, only in PANEL mode.
     */
    fun drawBackground(canvas: Canvas) {
        if (mode == Theme.PANEL) {
            backgroundPaint!!.color = getModeStyle().getInteger("")!!
            val paint2 = backgroundPaint!!
            canvas.drawRect(0f, 0f, width.toFloat(), height.toFloat(), paint2)
        }
    }

    /**
     * Clips to the content's own width from the left inset, with no scroll or arrow space.
     */
    fun drawScrollContent(canvas: Canvas) {
        val inset = getLeftInset()
        val top = getTopInset()
        canvas.save()
        canvas.clipRect(inset, top, inset + getViewportWidth(), height - getBottomInset(), Region.Op.INTERSECT)
        canvas.translate(inset, top)
        drawContent(canvas)
        canvas.restore()
    }

    /**
     * True when the visible width is narrower than the content; otherwise onScroll ignores drags.
     */
    fun isScrollable(): Boolean = getContentWidth() < getViewportWidth()

    // runs after all property initializers so they don't overwrite what setUp assigns
    init { setUp(context, mode) }
}
