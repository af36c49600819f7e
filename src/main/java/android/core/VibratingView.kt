/*
 * A key cell view. initView wires the touch and long-click listeners and a repeat-press runnable.
 * setItem stores a pending target and label, while setItemWithText sets the shown item and
 * rebuilds its label. checkPermission asks the state owner found through DensityScaler whether it
 * accepts an operator, and that answer drives drawing, viewState and refreshFeedback.
 * performAction routes operators to that owner; a restricted operator without isHasResult instead
 * clears the editor's pending action and shows a dialog. currentItem must be set before itemType,
 * onDraw or viewState run, because each dereferences it with !!.
 */
package android.core

import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Canvas
import android.media.AudioManager
import android.os.Build
import android.os.CombinedVibration
import android.os.Handler
import android.os.VibrationAttributes
import android.os.VibrationEffect
import android.os.Vibrator
import android.os.VibratorManager

import androidx.core.content.ContextCompat

/**
 * Key cell view handling touch and long-click dispatch, permission checks and vibration.
 * Rendering is delegated to the palette of the view's style.
 */
class VibratingView : CellView {

    /**
     * Built in initView as a RepeatPressRunnable over this view; the companion's getPressRunnable
     * returns it.
     */
    var pressRunnable: Runnable? = null

    // Target item and label set via `setItem`.
    private var pendingTarget: KeyCode? = null
    /**
     * Readable from outside only through the companion's getPendingLabel.
     */
    private var pendingLabel: String? = null

    // Current state
    var currentItem: KeyCode? = null
        /**
         * Only setItemWithText assigns it, so itemType, itemCategory, onDraw and viewState throw
         * until that call has run.
         */
        private set
    @JvmField
    var currentText: String? = null
    /**
     * When true, viewState reports LOCKED, unless the owner rejects the item, which gives
     * DISABLED.
     */
    var locked = false
    var listener: RichTextLayout? = null
    @kotlin.jvm.JvmField
    var handler: Handler? = null

    /**
     * Exposed as a plain field and also through the companion's getMode and setMode.
     */
    @JvmField
    var mode: Int = 0

    /**
     * A non-null, enabled overlay makes isOverlayVisible true and viewState TOGGLED.
     */
    var overlay: AbstractToggle? = null
    val itemType: Operator
        get() = currentItem!!.operator
    val itemCategory: KeyRole
        get() = currentItem!!.role

    /**
     * Passes the color scheme to CellView, then runs initView.
     */
    constructor(context: Context, spec: ColorScheme?) : super(context, spec) {
        initView()
    }

    /** Initialize view with default settings and touch listeners. */
    private fun initView() {
        // Keeps the cell out of focus navigation while it still accepts clicks.
        isFocusable = false
        isFocusableInTouchMode = false
        isClickable = true
        // No default background
        background = null
        isSoundEffectsEnabled = true // Enable system touch sounds

        // Created before the listeners, which are also handed this view.
        pressRunnable = RepeatPressRunnable(this)

        setOnTouchListener(ViewPressTouchListener(this))
        setOnLongClickListener(BoardLongClickListener(this))
    }

    /** Whether the state owner accepts the operator of the selected target or of the current item. */
    fun checkPermission(selected: Boolean): Boolean {
        // The !! throws when no state owner is found for this view.
        val board = DensityScaler.instance.findStateOwner(this)!!
        // With selected, the pending target's operator is checked; that operator is NONE after
        // setItem(null, ...).
        if (selected) return board.accepts(selectedType)
        return board.accepts(itemType)
    }

    /**
     * A null overlay counts as not visible.
     */
    val isOverlayVisible: Boolean
        get() = overlay != null && overlay!!.isEnabled

    val selectedType: Operator
        get() {
            val target = pendingTarget
            return if (target != null) target.operator else Operator.NONE
        }

    /**
     * Stores the pending pair only; unlike setItemWithText, it leaves currentItem unchanged and
     * does not redraw.
     */
    fun setItem(action: KeyCode?, params: String?) {
        pendingTarget = action
        pendingLabel = params
    }

    fun vibrate(context: Context, strong: Boolean, ms: Long) {
        // Returns without vibrating when hasPermission fails.
        if (!hasPermission(context)) return
        val audio =
            context.getSystemService(StringDecoder.decode("")) as AudioManager
        // A strong tick is skipped on a silent ringer; a light one still plays.
        if (strong && audio.ringerMode == AudioManager.RINGER_MODE_SILENT) return
        // On Android 12 and up, a predefined tick plays through VibratorManager and ms is ignored.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            val vm = context.getSystemService(VibratorManager::class.java)
            if (vm != null) {
                val vib = vm.defaultVibrator
                if (vib != null && vib.hasVibrator()) {
                    // Light feedback uses media usage on Android 13 and up and notification usage
                    // below that; strong feedback uses touch usage.
                    val baseUsage =
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) VibrationAttributes.USAGE_MEDIA else VibrationAttributes.USAGE_NOTIFICATION
                    val usage = if (strong) VibrationAttributes.USAGE_TOUCH else baseUsage
                    val attrs = VibrationAttributes.Builder()
                        .setUsage(usage)
                        .build()
                    val combined: android.os.CombinedVibration =
                        CombinedVibration.createParallel(VibrationEffect.createPredefined(VibrationEffect.EFFECT_TICK))
                    vm.vibrate(combined, attrs)
                }
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Android 8 to 11 play a one-shot of ms milliseconds at the default amplitude (-1).
            val vib =
                context.getSystemService(StringDecoder.decode("")) as Vibrator
            if (vib.hasVibrator()) vib.vibrate(VibrationEffect.createOneShot(ms, -1))
        } else {
            val vib =
                context.getSystemService(StringDecoder.decode("")) as Vibrator
            // Below Android 8, the deprecated duration-only call is used.
            if (vib.hasVibrator()) @Suppress("DEPRECATION") vib.vibrate(ms)
        }
    }

    /**
     * Throws on a null context because of the !!; true only when the permission is granted.
     */
    fun hasPermission(context: Context?): Boolean {
        return ContextCompat.checkSelfPermission(
            context!!, NumberFormatSettings.decode("")
        ) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * save and restore keep any canvas changes the palette makes out of later drawing.
     */
    override fun onDraw(canvas: Canvas) {
        canvas.save()

        // Palette for this view's style
        val palette = DensityScaler.instance.getScaleStyle(style)

        // Draw Background/Items/Foreground based on Palette
        palette!!.drawBackground(canvas, this)

        palette.drawItem(canvas, this)

        // Text is drawn for a non-empty item, or for an empty item the owner accepts; an empty,
        // rejected item gets only background and item.
        if (!currentItem!!.isEmpty || checkPermission(false)) {
            palette.drawText(canvas, this)
        }

        canvas.restore()
    }

    /**
     * Checks run in priority order: DISABLED, then LOCKED, then TOGGLED. For example, a locked
     * cell whose item the owner rejects reports DISABLED.
     */
    val viewState: CellState
        get() {
            if (!checkPermission(false)) {
                return CellState.DISABLED
            }
            if (locked) return CellState.LOCKED
            if (isOverlayVisible) return CellState.TOGGLED
            return CellState.NORMAL
        }

    /** Updates the view's state and gives haptic feedback as the settings ask. */
    fun refreshFeedback(selected: Boolean) {
        val settings = AppSettings2.settings
        if (settings.isHistoryEnabled) {
            // The flag passed is true when the owner rejects the selected or current operator.
            UpdaterHolder.updater.update(this, !checkPermission(selected))
        }

        // Any throwable from vibration is swallowed, so a feedback failure cannot break the press.
        try {
            // Haptic Feedback
            when (settings.buttonLayout) {
                // Both levels ask for 12 ms, which only the pre-Android 12 paths use; LIGHT is not
                // strong, so it ignores the silent ringer.
                Kind2.FEEDBACK_LIGHT -> {
                    if (hasPermission(context)) vibrate(context, false, 12)
                }

                Kind2.FEEDBACK_STRONG -> {
                    if (hasPermission(context)) vibrate(context, true, 12)
                }

                else -> {}
            }
        } catch (_: Throwable) {
        }
    }

    /** Sets the item and its label and updates the text. */
    fun setItemWithText(action: KeyCode, params: String?, selected: Boolean) {
        currentItem = action
        currentText = params
        // Builds the label from the item and params; invalidate then redraws with the new item.
        text = LocaleText.instance.buildLabel(action, params, false, false, selected)
        invalidate()
    }


    private fun showDialog(action: Operator) {
        val dialog = ActionDialog()
        dialog.setAction(action)
        dialog.show("")
    }

    /** Runs the action on the state owner, or shows a dialog for restricted actions that are not available. */
    fun performAction(action: Operator, params: String?) {
        // Every action is logged first, whether or not it is later blocked.
        FeatureToggles.logEnumEvent(action)
        // The three restricted operators go through only when isHasResult is set; otherwise the
        // editor's pending action is cleared and the dialog replaces the action.
        if (action == Operator.RESTRICTED_ACTION || action == Operator.RESTRICTED_TOOL || action == Operator.RESTRICTED_MODE) {
            if (!AppSettings2.settings.isHasResult) {
                // The !! throws if no editor is set.
                BaseEditor.mode!!.abortAction()
                showDialog(action)
                return
            }
        }
        // Reached for unrestricted operators, and for restricted ones when allowed; the launch is
        // recorded before the owner applies the label.
        DiagnosticReport.instance.recordLaunch()
        val keyboard = DensityScaler.instance.findStateOwner(this)!!
        keyboard.applyStateLabel(action, params)
    }

    /**
     * Static accessors the press runnable uses to reach this view, including the private
     * pendingLabel.
     */
    companion object {
        // The cell's state as its press runnable reaches it
        @JvmStatic
        fun getPendingLabel(view: VibratingView): String? = view.pendingLabel

        @JvmStatic
        fun getCurrentText(view: VibratingView): String? = view.currentText

        @JvmStatic
        fun dispatchAction(view: VibratingView, action: Operator, params: String?) = view.performAction(action, params)

        @JvmStatic
        fun getHandler(view: VibratingView): Handler? = view.handler

        @JvmStatic
        fun applyState(view: VibratingView, selected: Boolean) = view.refreshFeedback(selected)

        @JvmStatic
        fun getMode(view: VibratingView): Int = view.mode

        @JvmStatic
        fun setMode(view: VibratingView, mode: Int) {
            view.mode = mode
        }

        @JvmStatic
        fun getPressRunnable(view: VibratingView): Runnable? = view.pressRunnable
    }
}

// The cell's properties in the getter and setter forms its press runnable calls
fun VibratingView.getSelectedType(): Operator = selectedType

fun VibratingView.getItemType(): Operator = itemType

/**
 * Changes only the flag and does not invalidate, so viewState's LOCKED shows only at the next
 * redraw.
 */
fun VibratingView.setLocked(locked: Boolean) {
    this.locked = locked
}

fun VibratingView.getCurrentItem(): KeyCode? = currentItem

/** A restricted key was pressed without the full version: the editor drops the action it holds back. */
private fun BaseEditor.abortAction() {
    pendingAction = null
}
