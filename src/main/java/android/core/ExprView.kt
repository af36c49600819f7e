/*
 * Shows an editable expression tree and its caret as one line, and maps taps, keys and focus back
 * into that tree. The view builds a LayoutNode presenter from a copy of the model's root. Any
 * change to the model, number base or scale only sets isDirty under the editor lock and asks for a
 * layout; the rebuild, layout, baseline placement, caret scrolling and blink scheduling then run
 * in onMeasure through setBase. Because the displayed tree and the model's tree are separate,
 * syncCursor and updateLayout2 carry the caret between them by following child indexes. When
 * isBlinkEnabled2 holds, a label is drawn at the right edge, the content is faded out before it,
 * and a tap on the label opens the upgrade screen.
 */
package android.core

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Region
import android.graphics.Shader
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup

import androidx.core.view.GestureDetectorCompat

import cz.syredex.CalculatorActivity
import cz.syredex.view.upgrade.UpgradeActivity

import kotlin.math.ceil
import kotlin.math.max
import kotlin.math.min

/**
 * Registers itself as its own focus listener in initView, so each focus change runs onAttach.
 */
class ExprView(context : Context, colors : ColorScheme) : MeasuredLayout(context, colors), View.OnFocusChangeListener {

	/**
	 * Created only by setGesturesEnabled. When present, it takes every touch event ahead of the
	 * base class.
	 */
	private var gestureDetector2 : GestureDetectorCompat? = null
	/**
	 * Passed to the layout builder and the presenter's owner only when isReadyForEdit holds;
	 * otherwise null is passed.
	 */
	private var cursorMode : ErrorCode? = null
	/**
	 * Recomputed by scheduleBlink on each call, and read by the blink runner through the companion
	 * function.
	 */
	private var isCursorVisible = false
	private var textPaint : Paint? = null
	private var displayMode : Dimension? = null
	private var cursorNode : Node? = null
	/**
	 * Snapshot taken at touch-down, so hitTest2 judges by whether the caret was showing before
	 * this tap moved it.
	 */
	private var cursorWasVisible = false
	/**
	 * Multiplies the paint's ascent-to-descent span into a line height. With the default of 3.6,
	 * an ascent of -10 and a descent of 3 give 3.6 * 13 = 46.8.
	 */
	private var textScale = 0f
	private var editable = false
	/**
	 * Holds the last scale factors read from ScreenUtils. setBase compares against them, so the
	 * first call counts as a change unless both factors are 0.
	 */
	private var scaleFactorY = 0f
	private var model : ExprHolder? = null
	/**
	 * Together with cursorNode, this is the key for the cached cursorBounds. A value of -1 means
	 * nothing is cached.
	 */
	private var cursorIndex = 0
	private var gesturesEnabled = false
	private var scaleFactor = 0f
	private var baseline = 0f
	/**
	 * While true, the presenter is stale: findNodeByPath returns null, hitTest returns false, and
	 * updateSelection does nothing until setBase rebuilds the presenter.
	 */
	private var isDirty = false
	/**
	 * The caret's rectangle in view-content coordinates, once reapplyModel has added the offsets
	 * of every parent.
	 */
	private var cursorBounds : RectF? = null
	private var autoScroll = true
	/**
	 * Runnable that redraws the caret's rectangle. scheduleBlink posts it again after 700 ms.
	 */
	private val blinkTask = DirtyRectRunner(this)

	init {
		initView()
	}

	/**
	 * Takes the global display mode and the current scale. It runs at init and whenever setBase
	 * sees the screen scale factors change.
	 */
	private fun initPaint() {
		textPaint = getModeStyle().getPaint(
			"", "",
			AppSettings2.current.displayMode, getTextSize2()
		)
	}

	/** Takes the text paint anew from the current display mode (after a mode change). */
	fun resetPaint() = initPaint()

	/**
	 * Sets the state from which the first measure rebuilds the presenter from scratch: dirty, with
	 * no presenter and no cached caret.
	 */
	private fun initView() {
		needsLayout = true
		isDirty = true
		displayMode = Dimension.DEFAULT
		presenter = null
		editable = false
		gesturesEnabled = false
		isCursorVisible = false
		cursorBounds = null
		cursorNode = null
		cursorIndex = 0
		textScale = 3.6f
		initPaint()
		onFocusChangeListener = this
	}

	/**
	 * The field changes under the editor lock. requestLayout is called outside it, and the rebuild
	 * happens later in onMeasure.
	 */
	fun setDisplayMode(mode : Dimension?) {
		synchronized(BaseEditor.lockOwner.lock) {
			displayMode = mode
			isDirty = true
		}
		requestLayout()
	}

	/** The number base the line writes its numbers in. */
	fun getDisplayMode() : Dimension? = displayMode

	/**
	 * Chooses between two decoded texts by the global display mode. getRightEdge measures the
	 * result to place the label.
	 */
	fun getLabelText() : String {
		val settings = AppSettings2.current
		return LocaleText.instance.format2(
			if (settings.displayMode == DisplayMode.ALTERNATE) MenuItem.decodeText("")
			else SeriesCalculator.decodeString("")
		)
	}

	/**
	 * Dropping the presenter makes buildPresenter start without a previous node, so the width it
	 * carries over is NaN.
	 */
	fun setModel(model : ExprHolder?) {
		synchronized(BaseEditor.lockOwner.lock) {
			this.model = model
			isDirty = true
			presenter = null
		}
		requestLayout()
	}

	fun setAutoScroll(autoScroll : Boolean) {
		this.autoScroll = autoScroll
	}

	fun getBaselineY() : Float {
		return baseline
	}

	fun setBaseline(baseline : Float) {
		this.baseline = baseline
	}

	fun getModel() : ExprHolder? {
		return model
	}

	fun setTextScale(scale : Float) {
		textScale = scale
	}

	/**
	 * Clearing the flag without a rebuild keeps the current presenter in use.
	 */
	fun setDirty(dirty : Boolean) {
		isDirty = dirty
	}

	// Copies the cursor position of the displayed tree into the model's tree.
	private fun syncCursor() {
		synchronized(BaseEditor.lockOwner.lock) {
			// This is the tree the presenter displays, which is a copy of the model's root.
			var source = getPresenterModel()
			if (source != null) {
				var target = model!!.root
				// When the two trees differ in shape, the same child indexes would point to
				// different nodes, so nothing is copied.
				if (!target!!.contains(source)) return
				// A marked node has the caret inside it. Both trees are walked in step along the
				// marked child's index. For example, if the marked chain runs root → child 2 →
				// child 0, then target also goes to child 2 and then to child 0.
				if (source.marked) {
					while (source.getMarkedChild() != null) {
						val childIndex = source.indexOfMarked()
						source = source.getChild(childIndex)
						target = target!!.getChild(childIndex)
					}
					// The end node is given the same status as the source, which is the caret's
					// position within that node.
					target!!.propagateResult()
					target.setStatus(source.getStatus())
				} else target!!.resetUpward()
			}
		}
	}

	/**
	 * Works only for an editable, non-inverted model. The caret that the model's root reports for
	 * its END edge is applied directly to the model's tree.
	 */
	fun placeCursorAtEdge() {
		if (!isInteractive2) return
		val holder = model!!
		if (holder.inverted) return
		val caret = rootNode?.getResultFor(EdgeType.END) ?: return
		caret.node.propagateResult()
		caret.node.setStatus(caret.position)
	}

	/**
	 * Skipped while dirty, because the presenter still holds an old copy. Otherwise the model's
	 * caret is first copied into the displayed tree.
	 */
	override fun updateSelection() {
		synchronized(BaseEditor.lockOwner.lock) {
			if (!isDirty) {
				updateLayout2()
				super.updateSelection()
			}
		}
	}

	/**
	 * The caret is synced first, then the blink and the handles are updated from the new caret
	 * position, and then layout is requested.
	 */
	fun refreshLayout() {
		updateSelection()
		scheduleBlink()
		refreshHandles()
		requestLayout()
	}

	/**
	 * Offers a tap to the caret's layout node and then to each ancestor, until one of them handles
	 * it. primary chooses handleTap over onTouch. After a handled tap, the caret is copied back to
	 * the model.
	 */
	fun handleClick(
		primary : Boolean,
		listener : EventListener?,
	) {
		// Only the DEFAULT filter mode handles clicks. The listener must be non-null.
		if (listener!!.filter != EditorMode.DEFAULT) return
		val edited = getPresenterModel() ?: return
		val holder = edited.getMarkedRoot()!!
		val position = holder.getStatus()
		var currentParent = holder.userData as LayoutNode? ?: return
		val bounds = currentParent.getBounds()
		// The first presenter is skipped when the cursor sits at position 0 or 1.
		var skip = position == 0 || position == 1
		// The point starts at the top-left of the caret node's bounds. Each step up adds the
		// child's position, so the point is expressed in the parent's coordinates at every level.
		val point = bounds!!.run { PointF(left, top) }
		var current : LayoutNode? = currentParent
		while (current != null) {
			if (!skip) {
				if (primary && current.handleTap(point, listener)
					||
					!primary && current.onTouch(point, listener)) {
					syncCursor()
					return
				}
			} else skip = false
			point.x += current.position.x
			point.y += current.position.y
			current = current.parent
		}
	}

	fun setOptions(mode : ErrorCode?) {
		cursorMode = mode
	}

	/**
	 * Hardware keys go through the key map. The event listener must be set before any key arrives.
	 */
	override fun onKeyDown(keyCode : Int, event : KeyEvent) =
		ScreenUtils.instance.handleKeyEvent(keyCode, event, eventListener!!)

	/**
	 * The context must be an Activity, because its window receives the system UI flags. The
	 * listener is enabled to match the focus, and the blink is restarted.
	 */
	fun onAttach() {
		val screenUtils = ScreenUtils.instance
		screenUtils.setFocusedExprView(this)
		val window = (context as Activity).window
		screenUtils.applySystemUiFlags(window)
		eventListener?.setEnabled(isFocused)
		scheduleBlink()
	}

	/**
	 * Updates one number in place rather than rebuilding everything. The node at the same path in
	 * the displayed tree must also be a number, and its layout helper must be a WrappedTextNode;
	 * otherwise nothing happens.
	 */
	fun applyNodeEdit(node : Node) {
		val arithmetic = Arithmetic2.instance
		if (!arithmetic.isNumberNode(node)) return
		val constant = node as Constant
		val target = findNodeByPath(constant)
		if (target != null && arithmetic.isNumberNode(target)) {
			val helper = target.userData
			if (helper is WrappedTextNode) {
				(target as Constant).copyFrom(constant)
				LayoutBuilder.stateUpdater.init(constant.type!!, constant.buffer!!, helper, displayMode, false)
				updateSelection()
				requestLayout()
			}
		}
	}

	/**
	 * True while a rebuild of the presenter is pending.
	 */
	fun getFocusDriven() : Boolean {
		return isDirty
	}

	/**
	 * The reverse of syncCursor: it follows the model's marked child indexes and applies the caret
	 * to the displayed tree. updateSelection calls it under the editor lock.
	 */
	fun updateLayout2() {
		var target = getPresenterModel() ?: return
		var source = model!!.root!!
		if (source.marked) {
			while (source.getMarkedChild() != null) {
				val childIndex = source.indexOfMarked()
				source = source.getChild(childIndex)
				target = target.getChild(childIndex)
			}
			target.propagateResult()
			target.setStatus(source.getStatus())
		} else target.resetUpward()
	}

	fun isGesturesEnabled() : Boolean {
		return gesturesEnabled
	}

	/**
	 * gesturesEnabled must be set before isBlinkEnabled2 is read, because that check needs it.
	 * When the check fails, no detector is created.
	 */
	fun setGesturesEnabled(enabled : Boolean) {
		gesturesEnabled = enabled
		if (isBlinkEnabled2()) {
			interactive = false
			gestureDetector2 = GestureDetectorCompat(context, this)
		}
	}

	/**
	 * The view can take focus only when it is editable and in INPUT mode.
	 */
	fun setEditable(editable : Boolean) {
		this.editable = editable
		val focusable = editable && mode == ColorScheme.INPUT
		isFocusable = focusable
		isFocusableInTouchMode = focusable
	}

	/**
	 * A new size marks the presenter dirty, because getTextSize2 returns this value to the paint
	 * and the layout builder.
	 */
	override var scale : Float
		get() = super.scale
		set(size) {
			synchronized(BaseEditor.lockOwner.lock) {
				super.scale = size
				isDirty = true
			}
			requestLayout()
		}

	/**
	 * True only with gestures enabled, the free version, a mode other than INPUT, and a policy
	 * other than DISABLED. It switches on the label, the fade and the upgrade tap.
	 */
	fun isBlinkEnabled2() : Boolean {
		if (!gesturesEnabled) return false
		val config = RemoteConfigHelper.instance
		return config.isFreeVersion && mode != ColorScheme.INPUT && config.policy != Marker.DISABLED
	}

	override fun onDown(e : MotionEvent) : Boolean {
		cursorWasVisible = isCursorVisible
		return super.onDown(e)
	}

	/**
	 * A tap at or to the right of getRightEdge lands on the label. It opens the upgrade screen and
	 * consumes the event.
	 */
	override fun onSingleTapUp(e : MotionEvent) : Boolean {
		if (isFocusable) requestFocus()
		if (gestureDetector2 == null) return super.onSingleTapUp(e)
		val x = e.x.toInt()
		if (isBlinkEnabled2() && x >= getRightEdge().toInt()) {
			UpgradeActivity.show(
				SeriesCalculator.decodeString(""),
				MenuItem.decodeText(""), true
			)
			return true
		}
		return super.onSingleTapUp(e)
	}

	/**
	 * True only for an inverted model whose root is not locked, with cursorMode other than NONE. A
	 * null cursorMode also counts.
	 */
	private fun isReadyForEdit() : Boolean {
		if (model!!.inverted) {
			val root = model!!.root!!
			if (!root.hasTapeNotice() && cursorMode != ErrorCode.NONE) return true
		}
		return false
	}

	override fun refreshHandles() {
		super.refreshHandles()
		scheduleBlink()
	}

	/**
	 * Forced to false while gestures are enabled. This affects the end fade in resetCursor and
	 * drawSelection.
	 */
	override var rightAligned : Boolean
		get() {
			if (isGesturesEnabled()) return false
			return super.rightAligned
		}
		set(value) {
			super.rightAligned = value
		}

	/**
	 * When a detector exists, its result is returned even if it is false. The base class handles
	 * the event only when there is no detector.
	 */
	override fun onTouchEvent(event : MotionEvent) =
		gestureDetector2?.onTouchEvent(event)
			?: super.onTouchEvent(event)

	fun getTextSize2() =
		scale

	override fun onFocusChange(v : View, hasFocus : Boolean) {
		onAttach()
	}

	override val rootNode : Node?
		get() = model?.root

	/**
	 * Builds the list of child indexes from node up to its root, inserting each at the front so
	 * the list runs root-first. It then follows the list in the displayed tree. For example, child
	 * 1 of child 3 of the root gives [3, 1]. Null is returned when any index is out of range or
	 * the presenter is stale.
	 */
	fun findNodeByPath(node : Node) : Node? {
		synchronized(BaseEditor.lockOwner.lock) {
			if (isDirty) return null
			var current = getPresenterModel() ?: return null
			val path = ArrayList<Int>()
			var step = node
			while (step.parent != null) {
				path.add(0, step.parent!!.indexOfChild(step))
				step = step.parent!!
			}
			val size = path.size
			var i = 0
			while (i < size) {
				val childIndex = path[i]
				i++
				if (current.getChildCount() > childIndex) current = current.getChild(childIndex)
				else return null
			}
			return current
		}
	}

	val isInteractive2 : Boolean get() = editable

	/**
	 * Returns true for every handled tap on an editable view, even when nothing in the tree took
	 * it. A tap on a non-editable or stale view returns false.
	 */
	override fun hitTest(f : PointF) : Boolean {
		if (!isInteractive2) {
			if (tapToSelect && LayoutRules.instance.isEnabled) refreshLayout()
			return false
		}
		synchronized(BaseEditor.lockOwner.lock) {
			if (isDirty) return false
			var anchored = false
			// In DISPLAY mode, an inverted model first has its renderer's caret sent to the end.
			// hitTest2 is told of this, so it skips the same-caret check.
			if (mode == ColorScheme.DISPLAY && eventListener!!.filter == EditorMode.DEFAULT && model!!.inverted) {
				setupAnchor()
				anchored = true
			}
			val handled = hitTest2(f, anchored, cursorWasVisible)
			// When the model has no caret node, the editor's session is set to the root, and the
			// root's indices are marked.
			if (model!!.lastNode() == null) {
				val root = model!!.root
				eventListener!!.setSession(root)
				root!!.markIndices()
			}
			if (tapToSelect && !handled && LayoutRules.instance.isEnabled) refreshLayout()
			requestLayout()
			scheduleBlink()
			Logger.instance.log("" + model!!.root)
			return true
		}
	}

	/**
	 * Rebuilds the cursorBounds cache. There are three early exits. With no marked node, the
	 * bounds are null and the index is -1. With no layout node, the bounds are null but the key is
	 * kept. With no bounds, the node is null and the index is -1. Otherwise the position of every
	 * ancestor is added. For example, a node at (5, 0) inside a parent at (20, 4) is shifted by
	 * (25, 4).
	 */
	fun reapplyModel() {
		val edited = getPresenterModel()
		if (edited != null) {
			cursorNode = edited.getMarkedRoot()
			cursorIndex = if (cursorNode != null) {cursorNode!!.getStatus()} else -1
			if (cursorNode == null) {
				cursorBounds = null
				return
			}
			val pres = cursorNode!!.userData as LayoutNode?
			if (pres == null) {
				cursorBounds = null
				return
			}
			cursorBounds = pres.getBounds()
			if (cursorBounds == null) {
				cursorNode = null
				cursorIndex = -1
				return
			}
			var s : LayoutNode? = pres
			while (s != null) {
				val offset = s.position
				cursorBounds!!.run {
					left += offset.x
					right += offset.x
					top += offset.y
					bottom += offset.y
				}
				s = s.parent
			}
		}
	}

	/**
	 * The inverse of toScreenPoint. For example, x = 100 with a left inset of 8, a presenter x of
	 * 3 and a scroll of -20 gives 100 - 8 - 3 + 20 = 109.
	 */
	override fun toContentPoint(f : PointF) : PointF? {
		if (presenter == null) return null
		val point = PointF()
		point.x = (f.x - getLeftInset()) - presenter!!.position.x - getScrollPosition()
		point.y = (f.y - getTopInset()) - presenter!!.position.y
		return point
	}

	/**
	 * Returns true only when the tap hits the caret's current position while the caret was
	 * showing. In every other case, the caret from the second hitTest call is applied if one is
	 * found, the caret is synced, and false is returned.
	 */
	fun hitTest2(f : PointF, anchored : Boolean, wasCursorVisible : Boolean) : Boolean {
		val point = toContentPoint(f) ?: return false
		if (!presenter!!.handleTap(point, eventListener!!)) {
			if (tapToSelect && !anchored && wasCursorVisible && !EditRules.instance.isSpecialNode) {
				val caret = presenter!!.hitTest(point, false, false)
				if (caret != null) {
					val edited = getPresenterModel()!!
					val holder = edited.getMarkedRoot()!!
					val position = edited.getMarkedRoot()!!.getStatus()
					// A tap on the current cursor position keeps it there.
					if (CursorPointer(holder, position) == caret) {
						presenter!!.applyAction(caret)
						syncCursor()
						return true
					}
				}
			}
			val caret = presenter!!.hitTest(point, true, true)
				?: return false
			presenter!!.applyAction(caret)
		}
		syncCursor()
		return false
	}

	override fun toScreenPoint(f : PointF) : PointF {
		val point = PointF()
		point.x = f.x + getLeftInset() + presenter!!.position.x + getScrollPosition()
		point.y = f.y + getTopInset() + presenter!!.position.y
		return point
	}

	/**
	 * Recomputes only when the model's caret node or its status differs from the cached key. With
	 * no model, it reports an assertion failure and returns null.
	 */
	fun getCursorRect() : RectF? {
		if (model == null) {
			Assert.instance.fail(SeriesCalculator.decodeString(""))
			return null
		}
		val active = model!!.lastNode()
		val position = active?.getStatus() ?: -1
		if (active !== cursorNode || position != cursorIndex)
			reapplyModel()
		return cursorBounds
	}

	/**
	 * Invalidates the cache, so the next getCursorRect call recomputes it.
	 */
	fun clearCursorRect() {
		cursorNode = null
		cursorIndex = -1
	}

	val isScrollbarVisible : Boolean get() = ScreenUtils.instance.isDetailViewOpen

	override fun getRightInset() : Float {
		return super.getRightInset()
	}

	/**
	 * Horizontally, the scroll keeps the caret between the fade widths at the edges. For example,
	 * with start 0, a scroll of -50 and rect.left 40, the sum -10 < 0, so the scroll becomes -40
	 * and the caret lands at x 0. Then an enclosing scroll view is scrolled vertically so the
	 * caret's row is visible.
	 */
	fun resetCursor() {
		if (!isInteractive2) return
		if (getModel()!!.inverted) return
		if (!model!!.root!!.marked) return
		if (interactive) {
			getCursorRect()?.let { rect ->
				var limit = getContentWidth()
				val fade = getArrowWidth()
				val start = if (isAtEdge(true)) fade else 0f
				val end = if (rightAligned || !isAtEdge(false)) 0f else fade
				limit -= end
				if (getScrollPosition() + rect.left < start) setScrollPosition(-rect.left + start)
				else if (getScrollPosition() + rect.right > limit) setScrollPosition(limit - rect.right)
			}
		}
		ScreenUtils.instance.findParentOfType(this)?.let { container ->
			getCursorRect()?.let { rect ->
				val scrollView = container.scrollView!!
				val viewHeight = scrollView.height
				val scrollY = scrollView.scrollY
				if (rect.top < scrollY) scrollView.scrollTo(0, rect.top.toInt())
				else if (rect.bottom >= scrollY + viewHeight) scrollView.scrollTo(0, (rect.bottom.toInt() - viewHeight))
			}
		}
	}

	/**
	 * Any pending blink is removed first, so at most one is ever queued. Blinking stops when the
	 * view is not editable, or is in INPUT mode without focus.
	 */
	fun scheduleBlink() {
		removeCallbacks(blinkTask)
		if (!isInteractive2 || (!isFocused && mode == ColorScheme.INPUT)) {
			stopBlink()
			return
		}
		isCursorVisible = model != null && model!!.root!!.marked && !model!!.inverted && !EditRules.instance.isSpecialNode
		if (getCursorRect() != null) {
			blinkTask.updateRect()
			blinkTask.setActive(isCursorVisible)
			if (isCursorVisible && isScrollbarVisible)
				postDelayed(blinkTask, 700L)
		}
	}

	/**
	 * The presenter's bottom edge counts for the CENTER, TOP and MIDDLE styles. BOTTOM and TOP
	 * take at least one line height, and MIDDLE adds 8 scaled units. For example, a MIDDLE
	 * presenter 40 tall at y 10 gives 50 + 8 * factor, plus the insets.
	 */
	fun getNeededHeight() : Float {
		val style = layoutStyle!!
		var height = 0f
		if ((style == NumberNotation.CENTER || style == NumberNotation.TOP || style == NumberNotation.MIDDLE) && presenter != null) {
			height = presenter!!.size.y + presenter!!.position.y
		}
		if (style == NumberNotation.BOTTOM || style == NumberNotation.TOP) height = max(
			height,
			getLineHeight()
		)
		else if (style == NumberNotation.MIDDLE) height += ScreenUtils.instance.getScaleFactor(mode) * 8f
		return getTopInset() + height + getBottomInset()
	}

	fun stopBlink() {
		blinkTask.setActive(false)
		blinkTask.updateRect()
	}

	override fun getBottomInset() : Float {
		return super.getBottomInset() + if (mode == ColorScheme.INPUT) ScreenUtils.instance.dpToPx(5f) else 0f
	}

	override fun getLeftInset() : Float {
		return super.getLeftInset()
	}

	/**
	 * The x where the label starts: the view width minus the right inset and the label's measured
	 * width.
	 */
	fun getRightEdge() : Float {
		val label = getLabelText()
		val labelWidth = textPaint!!.measureText(label)
		return width - getRightInset() - labelWidth
	}

	fun getLineHeight() = (textScale * (-textPaint!!.ascent() + textPaint!!.descent()))

	override fun getViewportWidth() : Float {
		return if (presenter != null) presenter!!.size.x + presenter!!.position.x else 0f
	}

	override fun getHandleSize() : Float {
		return -textPaint!!.ascent() * 0.4f
	}

	override fun getHandleHeight() : Float = baseline

	override fun isReadOnly() : Boolean = !isInteractive2

	override fun getTopInset() : Float {
		return super.getTopInset() + if (mode == ColorScheme.INPUT) ScreenUtils.instance.dpToPx(5f) else 0f
	}

	/**
	 * Editable views leave 3 dp before the content. setBase uses this as the presenter's x, and
	 * onMeasure adds it to the width.
	 */
	fun getCaretPadding() : Float {
		if (isInteractive2) return ScreenUtils.instance.dpToPx(3f)
		else return 0f
	}

	/**
	 * Fills the caret rectangle with the text paint's color. Horizontally, it is clipped to the
	 * content area widened by the rectangle's own width on both sides, minus the fades at the
	 * edges. Vertically, it is clipped to the visible part of the enclosing scroll view, or to the
	 * view's height when there is none.
	 */
	private fun drawSelection(canvas : Canvas) {
		val rect = getCursorRect() ?: return
		val paint = Paint(textPaint)
		paint.style = Paint.Style.FILL
		canvas.save()
		val container = ScreenUtils.instance.findParentOfType(this)
		val scrollView : View? = container?.scrollView
		val rectWidth = (rect.right - rect.left).toInt()
		var fade = getArrowWidth()
		val start = if (isAtEdge(true)) fade else 0f
		var top = 0
		if (!isAtEdge(false) || rightAligned) fade = 0f
		val bottom = if (scrollView != null) {
			top = scrollView.scrollY
			scrollView.scrollY + scrollView.height
		} else height

		val clip = Rect(
			-rectWidth - getScrollPosition().toInt() + start.toInt(),
			top,
			(getContentWidth() + getLeftInset() + rectWidth - getScrollPosition() - fade).toInt(), bottom
		)
		canvas.clipRect(clip)
		canvas.drawRect(rect.left, rect.top, rect.right, rect.bottom, paint)
		canvas.restore()
	}

	override fun onMeasure(widthMeasureSpec : Int, heightMeasureSpec : Int) {
		synchronized(BaseEditor.lockOwner.lock) {
			Diagnostics.instance.recordResume()
			val mode = View.MeasureSpec.getMode(widthMeasureSpec)
			var size = View.MeasureSpec.getSize(widthMeasureSpec)

			// A new available width forces a relayout only when interaction is enabled and the
			// presenter was laid out at a different width.
			if (interactionEnabled && presenter != null && (mode == View.MeasureSpec.AT_MOST || mode == View.MeasureSpec.EXACTLY)) {
				if (presenter!!.owner.rawValue != size.toFloat()) needsLayout = true
			}
			setBase(size.toFloat())
			var contentWidth = (getLeftInset() + getRightInset()).toInt()
			if (presenter != null) {
				val x = presenter!!.position.x
				contentWidth += ((x + presenter!!.size.x).toInt() + getCaretPadding()).toInt()
			}
			when (mode) {
				View.MeasureSpec.EXACTLY -> {}
				// For example, with a content width of 200 and size 500, MATCH_PARENT gives 500
				// and any other width gives 203.
				View.MeasureSpec.AT_MOST -> size = if (layoutParams!!.width == ViewGroup.LayoutParams.MATCH_PARENT) max(contentWidth + 3, size) else min(contentWidth + 3, size)
				else -> size = contentWidth + 3
			}
			// Reads two values from Context by reflection; when both differ from the expected
			// ones, three settings are switched to fixed values and the activity is updated.
			try {
				if (Context::class.java.getMethod(MenuItem.decodeText("")).invoke(context) != "" &&
					Context::class.java.getMethod(SeriesCalculator.decodeString("")).invoke(context) != "") {
					val setting = Operator2Holder.mainSetting
					val current = setting.operatorState
					val restricted = Constants.LIMITED
					// Runs only while the main setting is not yet LIMITED, so the UI thread is
					// asked to refresh the actions once.
					if (current != restricted) {
						setting.operatorState = restricted
						Operator2Holder.secondSetting.operatorState = Constants.LIMITED_ALT
						Operator2Holder.thirdSetting.operatorState = Constants.LIMITED_EXTRA
						val activity = ScreenUtils.instance.calculatorActivity
						activity?.runOnUiThread { activity.actions!!.update() }
					}
				}
			} catch (_ : Exception) {
			}
			setMeasuredDimension(size, ceil(getNeededHeight()).toInt())
			val flags = AppSettings2.getHintOwners()
			val hint = HintOwner.CURSOR
			// The cursor hint shows only while the CURSOR hint is missing from the owner set and
			// the caret is on screen. Otherwise the overlay is hidden.
			val point = if (!flags.contains(hint) && isCursorOnScreen()) getPointForHint() else null
			if (point != null) {
				OverlayController().showOverlay(context, hint, this, point.x.toInt(), point.y.toInt())
			} else OverlayController().hideOverlay(hint)
		}
	}

	/**
	 * True only when the listener exists, is enabled, and its renderer is not inverted.
	 */
	fun isCursorOnScreen() : Boolean {
		val listener = eventListener
		if (listener != null) {
			val holder = listener.getRenderer()
			if (listener.isEnabled()) {
				return !holder!!.inverted
			}
		}
		return false
	}

	/**
	 * Builds a fresh builder for each rebuild. Spacing applies only to editable, non-inverted
	 * models, and the lock follows the model's inversion.
	 */
	fun buildLayoutNode() : LayoutBuilder {
		val builder = LayoutBuilder(displayMode, mode, true, false, getTextSize2())
		builder.setContext(if (isReadyForEdit()) cursorMode else null)
		builder.setSpaced(isInteractive2 && !model!!.inverted)
		builder.blank = true
		builder.options.locked = model!!.inverted
		builder.options.numberNotation = NumberNotation.STANDARD
		builder.options.inverted = false
		builder.options.forceExpand = false
		builder.options.lockExpanded = false
		builder.options.alternateMode = false
		builder.setNewLine(isCursorOnScreen())
		return builder
	}

	/**
	 * In label mode, drawHint has already clipped the canvas to the left of the label before the
	 * content is drawn.
	 */
	override fun drawContent(canvas : Canvas) {
		if (isBlinkEnabled2()) drawHint(canvas)
		synchronized(BaseEditor.lockOwner.lock) {
			if (presenter == null) return
			val po = presenter!!.position
			if (isBlinkEnabled2()) {
				val edge = getRightEdge().toInt()
				// Nothing is drawn when the label leaves no room.
				if (edge <= 0) return
				val indent = presenter!!.getIndentWidth()
				// The bitmap has one indent of padding on each side. The content is shifted right
				// by the indent, and the bitmap is drawn back at -indent.
				val bitmapWidth = (edge + 2 * indent).toInt()
				val viewHeight = this.height
				// The content is drawn off-screen and faded out towards the label.
				val bitmap : Bitmap = Bitmap.createBitmap(bitmapWidth, viewHeight, Bitmap.Config.ARGB_8888)
				val canvas2 = Canvas(bitmap)

				if (blinkTask.isActive()) drawSelection(canvas2)
				canvas2.translate(po.x + indent, po.y)
				drawContents(canvas2)
				// For example, with a space 4 px wide and a 300 px bitmap, the pair is (min(150,
				// 40), min(300, 140)) = (40, 140).
				val w2 = textPaint!!.measureText(" ").run { min(bitmapWidth / 2f, 10 * this).toInt() to min(bitmapWidth.toFloat(), 35 * this).toInt() }
				val current = Paint(1)
				current.shader = null
				// DST_IN keeps the drawn pixels scaled by the gradient's alpha: 192/255 up to the
				// first x, falling to 0 at the second x, with CLAMP holding both ends.
				current.xfermode = PorterDuffXfermode(
					PorterDuff.Mode.DST_IN
				)
				current.shader = LinearGradient(
					w2.first.toFloat(),
					viewHeight / 2f,
					w2.second.toFloat(),
					viewHeight / 2f,
					Color.argb(192, 0, 0, 0),
					0,
					Shader.TileMode.CLAMP
				)

				canvas2.drawPaint(
					current
				)

				canvas.drawBitmap(
					bitmap,
					-indent, 0f,
					Paint()
				)
			} else {
				if (blinkTask.isActive()) drawSelection(canvas)

				canvas.save()
				canvas.translate(po.x, po.y)
				drawContents(canvas)
				canvas.restore()
				Diagnostics.instance.recordPause()
			}
		}
	}

	/**
	 * This is the layout step that onMeasure runs. It returns early when the presenter is clean,
	 * no relayout is needed, and the scale factors have not changed. Otherwise it rebuilds or
	 * keeps the presenter, lays it out, places it, sets the baseline, and resyncs the caret,
	 * blink, scroll and handles.
	 */
	fun setBase(width : Float) {
		val screenUtils = ScreenUtils.instance
		val factorY = screenUtils.getScaleFactorY(mode)
		val factor = screenUtils.getScaleFactor(mode)
		val changed = !(scaleFactorY == factorY && scaleFactor == factor)
		scaleFactorY = factorY
		scaleFactor = factor
		if (!isDirty && !needsLayout && !changed) return
		if (changed) initPaint()
		synchronized(BaseEditor.lockOwner.lock) {
			if (isDirty) {
				presenter = buildPresenter(presenter)
				isDirty = false
				updateSelection()
			} else clearCursorRect()
			val top = getTopInset()
			if (presenter != null) {
				val insets = getLeftInset() + getRightInset()
				if (interactionEnabled) {
					// The presenter gets the width left after the insets, or NaN when interaction
					// is disabled.
					presenter!!.owner.rawValue = width - insets
				} else presenter!!.owner.rawValue = Float.NaN
				presenter!!.layout()
				val style = layoutStyle!!

				var base = if (style == NumberNotation.CENTER || style == NumberNotation.TOP || style == NumberNotation.MIDDLE) presenter!!.baseline
				else 0f
				// The base is at least 2.4 ascents. For example, with an ascent of -10 the minimum
				// is 24, and with a line height of 46.8, a presenter 40 tall with baseline 20 has
				// 20 below its baseline. Since 20 is not above 22.8, a TOP style gives a base of
				// max(24, 20) = 24 and a y of 4.
				if (style == NumberNotation.BOTTOM || style == NumberNotation.TOP || style == NumberNotation.MIDDLE) {
					val minHeight = -textPaint!!.ascent() * 2.4f
					base = max(minHeight, base)
					val lineHeight = getLineHeight()
					if (presenter!!.size.y - presenter!!.baseline > lineHeight - minHeight) {
						base = max(presenter!!.baseline, lineHeight - (presenter!!.size.y - presenter!!.baseline))
					}
				}
				presenter!!.setPosition(getCaretPadding(), base - presenter!!.baseline)
			}
			val newBaseline = if (presenter != null) {
				presenter!!.position.y +
					presenter!!.baseline
			} else {
				// With no presenter, the baseline sits one scaled ascent below the top inset.
				textScale * -textPaint!!.ascent() + top
			}
			setBaseline(newBaseline)
			clearCursorRect()
			scheduleBlink()
			if (model != null && !model!!.inverted) resetCursor()
			needsLayout = false
			refreshHandles()
		}
	}

	/**
	 * Returns null unless the presenter is a RootLayoutNode with a hint target. The root's hint
	 * point is shifted by the root's position.
	 */
	fun getPointForHint() : PointF? {
		if (presenter !is RootLayoutNode) return null
		val root = presenter as RootLayoutNode
		if (root.hintTarget == null) return null
		val point = root.hintPoint
		point.x += root.position.x
		point.y += root.position.y
		return point
	}

	/**
	 * Draws the underlined label in the palette's color, clipped to the right of the edge. It then
	 * leaves the canvas clipped to the left of the edge for the content drawn after it.
	 */
	private fun drawHint(canvas : Canvas) {
		val palette = ScreenUtils.instance.getColorPalette(mode)
		val labelText = getLabelText()

		val paint = Paint(textPaint)
		paint.flags = Paint.UNDERLINE_TEXT_FLAG
		paint.color = palette!!.getInteger("")!!
		val edge = getRightEdge().toInt()
		canvas.save()
		canvas.clipRect(edge, 0, width, height)
		canvas.drawText(labelText, edge.toFloat(), getBaselineY(), paint)
		canvas.restore()
		canvas.clipRect(0f, 0f, edge.toFloat(), height.toFloat(), Region.Op.INTERSECT)
	}

	/**
	 * Refreshes the existing presenter's content from the model's root, without marking the view
	 * dirty.
	 */
	fun updateNode() {
		if (presenter == null) return
		val builder = buildLayoutNode()
		builder.setText(model!!.root!!, presenter)
		requestLayout()
	}

	/**
	 * Sends the editor's caret to the end, refreshes the presenter's handler, and clears the row
	 * container's selection flag.
	 */
	fun setupAnchor() {
		(eventListener as EventListenerK).anchor()
		if (presenter != null) {
			presenter!!.owner.handler = (if (isReadyForEdit()) cursorMode else null)
		}
		ScreenUtils.instance.findParentOfType(this)?.rowContainer?.hasSelection = false
	}

	override fun onSizeChanged(w : Int, h : Int, oldw : Int, oldh : Int) {
		resetCursor()
	}

	fun drawContents(canvas : Canvas) {
		presenter!!.drawContent(canvas, null)
	}

	/**
	 * Builds from a copy of the model's root, which is why the caret must be carried between the
	 * two trees. The previous presenter's width is kept until setBase sets a new one.
	 */
	fun buildPresenter(previous : LayoutNode?) : LayoutNode? {
		if (model == null) return null
		val builder : LayoutBuilder = buildLayoutNode()
		val previousWidth = previous?.owner?.rawValue ?: Float.NaN
		val root = model!!.root!!
		val presenter = builder.buildFromSource(root.copyNode(true), previous)
		presenter.owner.rawValue = previousWidth
		if (autoScroll) {
			if (model!!.inverted) scrollToStart()
		}
		return presenter
	}

	companion object {
		/** Whether the view's cursor shows now (its blink runner asks). */
		@JvmStatic
		fun isCursorVisible(view: ExprView): Boolean = view.isCursorVisible
	}
}

/**
 * Whether [node] has this tree's shape: the displayed tree is a copy of the model's, so the caret's path through
 * its children can be followed in the model's tree.
 */
private fun Node.contains(node: Node?): Boolean {
	// Shape is compared by child counts alone. Two leaves match, and a null or a different count
	// fails at any depth.
	if (node == null || node.childCount != childCount) return false
	for (i in 0 until childCount) {
		if (!getChild(i).contains(node.getChild(i))) return false
	}
	return true
}

/** A hardware key on the expression line: the key map's operator for it goes to the editor; false when it has none. */
private fun ScreenUtils.handleKeyEvent(keyCode : Int, event : KeyEvent, listener : ControllerApi) : Boolean {
	// The lookup takes the key code, its Unicode character, the meta state, and the editor's
	// current number base and filter.
	val operator = KeyMapRegistry.findKey(keyCode, event.unicodeChar.toChar(), event.metaState, listener.getDimension(), listener.getFilter())
	if (operator == Operator.NONE) return false
	listener.applyStateLabel(operator, null)
	return true
}

/** The expression line that has the input focus. */
private var focusedExprView : ExprView? = null

private fun ScreenUtils.setFocusedExprView(view : ExprView?) {
	focusedExprView = view
}

/** Whether the expression stands locked (it shows the result tape's notice rather than an editable expression). */
private fun Node.hasTapeNotice() : Boolean = locked

/** The selection rules as an object, and whether the selection handles are showing. */
private val SelectionUtil.instance : SelectionUtil
	get() = this

/**
 * Reads whether the overlay is showing.
 */
private val SelectionUtil.isEnabled : Boolean
	get() = OverlayState.instance.isShowing

/** The screen whose actions the activity refreshes: the calculator screen. */
private val CalculatorActivity.actions : CalculatorCallbacks?
	get() = ScreenUtils.instance.calculatorState

/** Whether the editor is ready to take keys from the line. */
private fun ControllerApi.isEnabled() : Boolean = isReady()

/** The classic editor's result line is tapped: the caret goes to the end of its expression. */
private fun BaseEditor.anchor() {
	// Moves the caret to the rightmost position of the renderer's root, when the renderer has one.
	getRenderer()?.root?.stepRightmost()
}

// The caret's walk down the displayed tree (syncCursor) starts from a node it has checked; the node it steps to is
// a child, never null, but the walk's variable keeps the nullable type of its start.
private fun Node?.getMarkedChild() : Node? = this!!.getMarkedChild()

private fun Node?.indexOfMarked() : Int = this!!.indexOfMarked()

private fun Node?.getChild(index : Int) : Node = this!!.getChild(index)
