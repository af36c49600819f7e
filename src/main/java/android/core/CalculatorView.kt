/*
 * The calculator's main screen: a ConstraintLayout holding a frame with the display and its tape
 * view, and a keypad panel placed either below the display or beside it. buildViews must run
 * first, because it reads the settings, creates displayFrame and displayView and loads the keypad,
 * and most later methods dereference settings and keypad with !!. refresh rebuilds the keypad and
 * then reapplies padding, constraints and window colours, while onMeasure rescales only when the
 * size moves by more than 2 px. The CalculatorCallbacks members pass work on to the display, to
 * menu dialogs, or to other activities started for a result. The private extensions at the end
 * adapt these calls to the settings, activity, keypad and menu presenter.
 */
package android.core

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Canvas
import android.graphics.Point
import android.graphics.PointF
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.SoundEffectConstants
import android.view.MotionEvent
import android.view.View
import android.view.ViewParent
import android.view.WindowManager
import android.widget.FrameLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.fragment.app.FragmentActivity
import cz.syredex.AlternativeActivity
import cz.syredex.CalculatorActivity
import cz.syredex.view.camera.CameraActivity
import cz.syredex.view.constants.ConstantsActivity
import cz.syredex.view.conversions.ConversionsActivity
import cz.syredex.view.memory.MemoryActivity
import cz.syredex.view.resulthistory.ResultHistoryActivity
import cz.syredex.R
import java.math.BigDecimal

/**
 * Top-level calculator view containing the display frame and the keypad.
 * Uses [ConstraintLayout] to arrange the display next to or above the [BaseCalcView] keypad.
 */
class CalculatorView(c: Context) : ConstraintLayout(c), CalculatorCallbacks {

    /**
     * Null until buildViews assigns it, so every settings!! before that throws a
     * NullPointerException.
     */
    private var settings: AppSettings2? = null
    /**
     * True while a refresh posted by requestUpdate is waiting to run, which keeps a second one
     * from being queued; onDraw clears it as well.
     */
    private var refreshPosted: Boolean = false
    /**
     * Height that onMeasure last scaled for; resetScale sets it to 0, so the next measure of any
     * real size rescales.
     */
    private var lastHeight: Int = 0
    /**
     * Created in buildViews; reading it before then throws UninitializedPropertyAccessException.
     */
    lateinit var displayView: DisplayView
        private set
    val display: DisplayView
        get() = displayView
    private var keypadView: BaseCalcView? = null
    /**
     * Set when schedulePostLaunch posts its task and cleared in onDraw, so at most one task is
     * posted between two draws.
     */
    var postLaunchScheduled: Boolean = false
    /**
     * Same rule as postLaunchScheduled, for the task that onStateChanged posts.
     */
    var toastScheduled: Boolean = false
    /**
     * The keypad layout choice on screen; once it is set, loadKeypad keeps it instead of taking
     * the settings' input mode.
     */
    var mode: CalcMode? = null
    /**
     * True from construction until detach; requestUpdate refreshes at once while it is true and
     * posts the refresh otherwise.
     */
    private var attached: Boolean = false
    lateinit var displayFrame: FrameLayout
    /**
     * Width that onMeasure last scaled for; compared with a 2 px tolerance.
     */
    private var lastWidth: Int = 0

    init {
        initView()
    }

    fun detach() {
        attached = false
    }

    private fun initView() {
        attached = true
        // A ViewGroup skips onDraw by default; without this call the themed background would not
        // be painted and onDraw would never clear the scheduling flags.
        setWillNotDraw(false)
        isFocusable = true
        isFocusableInTouchMode = true

        // The view registers itself as both the view and the callbacks object, during
        // construction, before buildViews has run.
        ScreenManager.attachView(this, this)
    }

    fun isExpanded(): Boolean {
        // Reads settings!!, so it throws if buildViews has not run yet.
        return settings!!.isUseAlt
    }

    fun resolveTheme(): Any? {
        // Falls back to the provider under the session's default label when the named theme has
        // none; that lookup can still return null.
        val r = ProviderRegistry.instance.findProvider(settings!!.themeName) ?: return ProviderRegistry.instance.findProvider(AppSession.defaultLabel)
        return r
    }

    val keypad: BaseCalcView?
        get() = keypadView

    override val controller: ControllerApi?
        get() = ScreenManager.findStateOwner(this)

    override val calcView: Any?
        get() = keypadView

    override val anchorView: Any?
        get() = this

    override fun setMenuVisible(visible: Boolean) {
        // Only a request to show does anything; a request to hide is ignored.
        if (visible) showMenuDialog()
    }

    override fun setText(text: String) {
        ScreenManager.calculatorActivity?.title = text
    }

    override fun update(action: Update) {
        // The action is not examined; every update just redraws the display.
        displayView.invalidate()
    }

    fun applyConstraints() {
        // Split means expanded in landscape. The keypad (buttonBox) is pinned to the bottom; the
        // display frame is pinned to the top and to the keypad on one side.
        val isSplit = isSplitLayout
        val isScrolled = settings!!.isFullscreen
        val set = ConstraintSet()

        val kp = keypad
        if (kp != null) {
            val params = ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.WRAP_CONTENT,
                ConstraintLayout.LayoutParams.WRAP_CONTENT
            )
            // The keypad's params are replaced by fresh wrap-content ones, dropping any margins
            // they carried.
            keypad!!.layoutParams = params
            set.connect(R.id.buttonBox, ConstraintSet.BOTTOM, 0, ConstraintSet.BOTTOM)
            // In a split, full-screen layout the keypad sits at the right edge and the display
            // fills the space to its left.
            if (isSplit && isScrolled) {
                set.connect(R.id.buttonBox, ConstraintSet.RIGHT, 0, ConstraintSet.RIGHT)
            }
            // In a stacked layout with centre alignment, pinning both sides centres the keypad
            // horizontally.
            if (!isSplit && LayoutPrefs.keypadAlignment() == Alignment.CENTER) {
                set.connect(R.id.buttonBox, ConstraintSet.LEFT, 0, ConstraintSet.LEFT)
                set.connect(R.id.buttonBox, ConstraintSet.RIGHT, 0, ConstraintSet.RIGHT)
            }
        }

        set.connect(R.id.displayFrame, ConstraintSet.TOP, 0, ConstraintSet.TOP)

        if (isExpanded()) {
            // Stacked: the display spans the full width. Split: the display wraps its width
            // between its left and right constraints.
            val displayWidth = if (!isSplit) ConstraintLayout.LayoutParams.MATCH_PARENT else ConstraintLayout.LayoutParams.WRAP_CONTENT
            displayFrame.layoutParams = ConstraintLayout.LayoutParams(
                displayWidth,
                ConstraintLayout.LayoutParams.MATCH_PARENT
            )

            if (isSplit) {
                if (isScrolled) {
                    set.connect(R.id.displayFrame, ConstraintSet.LEFT, 0, ConstraintSet.LEFT)
                    set.connect(
                        R.id.displayFrame,
                        ConstraintSet.RIGHT,
                        R.id.buttonBox,
                        ConstraintSet.LEFT
                    )
                } else {
                    // Not full screen: the keypad has no horizontal constraint here, so it stays
                    // at the left edge and the display runs from its right edge to the parent's
                    // right.
                    set.connect(
                        R.id.displayFrame,
                        ConstraintSet.LEFT,
                        R.id.buttonBox,
                        ConstraintSet.RIGHT
                    )
                    set.connect(
                        R.id.displayFrame,
                        ConstraintSet.RIGHT,
                        0,
                        ConstraintSet.RIGHT
                    )
                }
                // In a split layout the display runs down to the bottom of the parent, beside the
                // keypad.
                set.connect(R.id.displayFrame, ConstraintSet.BOTTOM, 0, ConstraintSet.BOTTOM)
            } else {
                set.connect(R.id.displayFrame, ConstraintSet.LEFT, 0, ConstraintSet.LEFT)
                set.connect(R.id.displayFrame, ConstraintSet.RIGHT, 0, ConstraintSet.RIGHT)
                // Stacked and expanded: the display fills the width and ends at the top of the
                // keypad.
                set.connect(
                    R.id.displayFrame,
                    ConstraintSet.BOTTOM,
                    R.id.buttonBox,
                    ConstraintSet.TOP
                )
            }
        } else {
            // Not expanded: the display takes the full width and only the height of its content,
            // and sits above the keypad.
            displayFrame.layoutParams = ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_PARENT,
                ConstraintLayout.LayoutParams.WRAP_CONTENT
            )
            set.connect(R.id.displayFrame, ConstraintSet.LEFT, 0, ConstraintSet.LEFT)
            set.connect(R.id.displayFrame, ConstraintSet.RIGHT, 0, ConstraintSet.RIGHT)
            set.connect(
                R.id.displayFrame,
                ConstraintSet.BOTTOM,
                R.id.buttonBox,
                ConstraintSet.TOP
            )
        }

        // The frame's params changed above, so it is marked to be measured again before the new
        // set is applied.
        displayFrame.forceLayout()
        setConstraintSet(set)
    }

    private fun applyPadding() {
        // Horizontal padding is the theme's base padding times the X scale factor, and vertical
        // padding uses the Y factor. Example: base 8, factors 1.5 and 1.25 give 12 px left and
        // right and 10 px top and bottom, truncated by toInt.
        val theme = ScreenManager.getScaleStyle(Theme.MAIN)!!
        val defaultPadding = theme.getFloat("")!!
        val padding = (ScreenManager.getScaleFactor(Theme.MAIN) * defaultPadding).toInt()
        val vPad = (defaultPadding * ScreenManager.getScaleFactorY(Theme.MAIN)).toInt()
        setPadding(padding, vPad, padding, vPad)

        if (isSplitLayout) {
            // In a split layout the keypad gets a right margin equal to the horizontal padding.
            val params = keypad!!.layoutParams as ConstraintLayout.LayoutParams
            params.setMargins(0, 0, padding, 0)
            keypad!!.layoutParams = params
        }
    }

    fun buildViews() {
        // Order matters: scale reset, settings read, frame and display created, then the keypad
        // loaded, which relies on settings already being set.
        resetScale()
        settings = AppSettings2.instance

        displayFrame = FrameLayout(context)
        // The id must match the one applyConstraints uses for the display frame.
        displayFrame.id = R.id.displayFrame
        addView(displayFrame)

        displayView = DisplayView(context)

        displayFrame.addView(
            displayView,
            FrameLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_PARENT,
                ConstraintLayout.LayoutParams.MATCH_PARENT
            )
        )
        // The tape view is laid over the display at the frame's top right, sized to its content;
        // it is added after the display, so it draws above it.
        val counterParams = FrameLayout.LayoutParams(
            ConstraintLayout.LayoutParams.WRAP_CONTENT,
            ConstraintLayout.LayoutParams.WRAP_CONTENT
        )
        counterParams.gravity = Gravity.TOP or Gravity.RIGHT
        displayFrame.addView(displayView.tapeView, counterParams)

        isHapticFeedbackEnabled = true

        val n = AppSettings2.instance
        // Caps the maximum digit count at 263: 300 becomes 263 and 20 stays 20. A limit of -1
        // stays -1, since min keeps the smaller value.
        n.getSettings().maxDigits = Math.min(n.getSettings().maxDigits, 263)

        loadKeypad()
    }

    fun applyTheme(theme: Theme) {
        // The theme's scale is found again, then the screen refreshes (or posts a refresh), and
        // the display is told that the theme changed.
        theme.load()
        requestUpdate()
        notifyChange(ChangeType.THEME_CHANGED)
    }

    /** The theme changed from [oldTheme] (the theme dialog hands the one it replaced): its pictures go, the screen draws in the new one. */
    fun applyTheme(oldTheme: Any) {
        (oldTheme as? BaseRenderer)?.recycleBitmaps()
        applyTheme(Theme.MAIN)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Throws if no calculator activity is registered with ScreenManager.
        val activity = ScreenManager.calculatorActivity!!
        activity.lifecycleHelper!!.onViewAttached()
    }

    private fun applyWindowColors() {
        val theme = ScreenManager.getScaleStyle(Theme.MAIN)
        val activity: Activity = ScreenManager.calculatorActivity!!
        val window = activity.window
        window.addFlags(Integer.MIN_VALUE)
        val bgColor = theme!!.getInteger("")
        // The status and navigation bars are recoloured only when the theme provides a background
        // value; otherwise they keep their colours.
        if (bgColor != null) {
            window.statusBarColor = bgColor
            window.navigationBarColor = bgColor
        }
    }

    fun loadKeypad() {
        val activity = ScreenManager.calculatorActivity
        // The old keypad is removed first, so only one child carries the buttonBox id.
        if (keypad != null) {
            removeView(keypad)
        }

        val kType = settings!!.inputMode
        val uid = settings!!.ident
        // The layout is found from the settings' input mode and ident; t!! throws when none
        // matches.
        val t = KeypadLayout.find(kType!!, uid, false)
        // The screen's layout is the settings' one until one is set
        if (mode == null) mode = kType

        // Throws if no calculator activity is registered; the window is prepared before the new
        // panel is created.
        ScreenManager.prepareWindow(activity!!, t!!, isExpanded())

        keypadView = BaseCalcView.switchKeypadPanel(context, t)
        // With a null mode, setMode returns early and the panel keeps the layout it was created
        // with.
        keypad!!.setMode(mode)
        keypad!!.setScreen(Theme.MAIN)
        val panel: View = keypad!!
        // applyConstraints finds the keypad through this id.
        panel.id = R.id.buttonBox
        addView(keypad)
    }

    override fun getSavedText(): String? {
        // The saved text is whatever the clipboard holds.
        return BitmapUtils.getClipboardText()
    }

    fun schedulePostLaunch(animate: Boolean) {
        // Only in the alternative layout, and only once between two draws; posting to the main
        // looper runs the task after the current message is handled.
        if (settings!!.isUseAlt && !postLaunchScheduled) {
            val task = DialogCoordinator(this, animate)
            Handler(Looper.getMainLooper()).post(task)
            postLaunchScheduled = true
        }
    }

    private fun isWindowFullscreen(): Boolean {
        val activity: Activity = ScreenManager.calculatorActivity!!
        // True when the FLAG_FULLSCREEN bit is set on the activity window's attributes.
        return (activity.window.attributes.flags and WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0
    }

    override fun onStateChanged() {
        // Throws when there is no current editor; only the ALTERNATE kind posts the toggle task,
        // once per draw.
        val state = CalcMode.currentState()!!
        if (state.modeKind == ModeKind.ALTERNATE && !toastScheduled) {
            val task = ViewModeToggle(this)
            Handler(Looper.getMainLooper()).post(task)
            toastScheduled = true
        }
    }

    override fun handleKey(key: Constants) {
        // Every key gets only a click sound; the key itself is not examined.
        playSoundEffect(SoundEffectConstants.CLICK)
    }

    override fun notifyChange(change: ChangeType) {
        displayView.updateState(change)
    }

    override fun copyText(text: String) {
        BitmapUtils.copyText(text)
    }

    private val isSplitLayout: Boolean
        get() = isExpanded() && !ScreenManager.isPortrait

    /** Makes this screen the one the current editor talks to again (a long press on a calculator line). */
    fun registerListener() {
        ScreenManager.attachView(this, this)
    }

    fun detachFromScreen() {
        ScreenManager.detachView(this)
    }

    fun setDisplayContent(content: DisplayContent) {
        displayView.setContent(content)
    }

    override fun refreshAll() {
        requestUpdate()
    }

    override fun refreshView() {
        requestUpdate()
    }

    private fun applyWindowMode() {
        val activity: Activity = ScreenManager.calculatorActivity!!
        val window = activity.window
        ScreenManager.applyWindowMode(window)
    }

    /** Scales the keypad so that it fits into the given size, or into the screen when none is given. */
    fun updateScale(size: Point?) {
        // Example: base keypad 300×400 and theme spacing 10 give a margin of 20, so the needed
        // size is 320×420. Expanded in portrait on a 1080-px-wide screen, the scale is 1080/320 =
        // 3.375.
        ScreenManager.resetScale(Theme.MAIN)
        val theme = ScreenManager.getScaleStyle(Theme.MAIN)
        // A null size means the screen size, which depends on the full-screen setting.
        val point = size ?: ScreenManager.getScreenSize(settings!!.isFullscreen)
        val base = keypad!!.baseSize
        val keypadSize = PointF(base.x, base.y)
        val inputMode = settings!!.inputMode
        val spacing = theme!!.findInt("", inputMode)
        // The margin is twice the spacing, one spacing on each side.
        val margin = (spacing * 2).toFloat()
        keypadSize.x = keypadSize.x + margin
        keypadSize.y += margin
        if (isExpanded()) {
            val available: Float
            val needed: Float
            if (ScreenManager.isPortrait) {
                available = point.x.toFloat()
                needed = keypadSize.x
            } else {
                // In landscape the height limits the scale: a 1080-px-high screen and a 420 px
                // keypad give about 2.57.
                available = point.y.toFloat()
                needed = keypadSize.y
            }
            val scale = available / needed
            val wide = KeypadLayout.isWide()
            ScreenManager.setScaleClamped(
                Theme.MAIN,
                if (inputMode == InputMode.EXTENDED && wide || inputMode == InputMode.FULL) Math.min(scale, point.x * 0.5f / keypadSize.x) else scale,
                scale
            )
            // Expanded layouts return here without adding the display's height, because the
            // display is sized by the constraints.
            return
        }
        displayView.measureContent()
        // Stacked: the display's extra height is added, so with extra 200, a 1920-px height and a
        // 420 px keypad, the Y scale is 1920/620 ≈ 3.10.
        keypadSize.y += displayView.extraHeight
        val height = keypadSize.y
        ScreenManager.setScaleClamped(Theme.MAIN, point.x / keypadSize.x, point.y / height)
    }

    fun switchToCustomLayout(name: String) {
        // Takes the first custom layout with that name and switches to it in CUSTOM mode, keeping
        // the current editor's kind; an unknown name does nothing.
        for (layout in AppSession.customLayouts().items) {
            if (layout.name != name) {
                continue
            }
            val activity = ScreenManager.calculatorActivity!!
            val inputMode = InputMode.CUSTOM
            val state = CalcMode.currentState()!!
            // Throws if there is no current editor or it has no filter.
            val kind = state.modeKind!!
            activity.switchMode(inputMode, name, kind, AppSession.modeOptions())
            break
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // With an exact width spec the spec sizes are used, the height included; otherwise the
        // screen size for the full-screen setting.
        val point: Point = if (View.MeasureSpec.getMode(widthMeasureSpec) == View.MeasureSpec.EXACTLY) {
            Point(View.MeasureSpec.getSize(widthMeasureSpec), View.MeasureSpec.getSize(heightMeasureSpec))
        } else {
            ScreenManager.getScreenSize(settings!!.isFullscreen)
        }
        val width = point.x
        // Sizes within 2 px of the last measured ones keep the current scale
        if (width <= lastWidth + 2 && width >= lastWidth - 2) {
            val height = point.y
            // Example: last size 1080×1920, new size 1081×1919 keeps the scale; 1080×1800
            // rescales.
            if (height <= lastHeight + 2 && height >= lastHeight - 2) {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec)
                return
            }
        }
        // The new size is stored before rescaling, so the next measure near it is skipped.
        lastWidth = width
        lastHeight = point.y
        updateScale(point)
        applyPadding()
        // The keypad is laid out again after the scale and padding change; the super call last
        // measures the children with the new scale.
        keypad!!.relayout()
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    override fun refresh() {
        // Clearing the scale and the last size makes the next onMeasure rescale.
        resetScale()
        // The window mode is switched only when the actual window disagrees with the full-screen
        // setting.
        if (isWindowFullscreen() != settings!!.isFullscreen) {
            applyWindowMode()
        }
        // The keypad is rebuilt before padding and constraints, because both act on the new keypad
        // view.
        loadKeypad()
        displayView.refreshContent()
        displayView.requestLayout()
        applyPadding()
        applyConstraints()
        applyWindowColors()
        // The parent is asked to lay out too, since the keypad's size can change the screen's
        // size.
        val viewParent: ViewParent? = parent
        if (viewParent != null) {
            viewParent.requestLayout()
        }
        requestLayout()
        // Keeps the screen awake when the setting asks for it.
        keepScreenOn = settings!!.keepScreenOn
    }

    private fun requestUpdate() {
        // While attached, the refresh runs at once; after detach at most one posted refresh waits.
        if (attached) {
            refresh()
            return
        }
        if (!refreshPosted) {
            post {
                // The flag is cleared before refresh runs, so a request made during the refresh
                // can post again.
                refreshPosted = false
                refresh()
            }
            refreshPosted = true
        }
    }

    override fun getSelectedIndex(isLeftSide: Boolean): Int {
        // Both paths return -1. Nothing opens when the result history screen is already current.
        if (AlternativeActivity.isCurrentActivity(ResultHistoryActivity::class.java)) {
            return -1
        }
        val activity: Activity = ScreenManager.calculatorActivity!!
        val intent = Intent(activity, ResultHistoryActivity::class.java)
        // The history screen receives the editor kind's name and the session's name, and request
        // code 4 identifies its result.
        intent.putExtra("", mode!!.kind.name)
        intent.putExtra("", mode!!.session.name)
        activity.startActivityForResult(intent, 4)
        if (isLeftSide) {
            // When isLeftSide is true, the history screen slides in from the top.
            activity.overridePendingTransition(R.anim.slide_in_top, R.anim.slide_out_bottom)
        }
        return -1
    }

    override fun onDraw(canvas: Canvas) {
        val theme = ScreenManager.getScaleStyle(Theme.MAIN)!!
        // Draws only the theme's window background; the children are drawn by the normal dispatch.
        theme.drawWindowBackground(canvas, this)
        refreshPosted = false
        // A draw ends the window in which only one post-launch task and one toast task may be
        // scheduled.
        postLaunchScheduled = false
        toastScheduled = false
    }

    fun resetScale() {
        ScreenManager.resetScale(Theme.MAIN)
        lastWidth = 0
        lastHeight = 0
    }

    fun launchExternal() {
        ScreenManager.openUrl(StringDecoder.decode(""))
    }

    fun showDialog(type: DialogType) {
        val activity = ScreenManager.calculatorActivity!!
        // Dialogs open only while the activity is ready and not finishing; each call makes a new
        // presenter.
        if (activity.isReady() && !activity.isFinishing) {
            val presenter = MainMenuPresenter(this)
            when (type) {
                DialogType.ABOUT -> presenter.openAbout()
                DialogType.KEYPAD -> {
                    val layout = keypad!!.keypadLayout!!
                    // The isPortrait value is passed as the options' landscape argument, and
                    // secondary is true when the editor is not the primary one.
                    val tablet = ScreenManager.isPortrait
                    val secondary = mode!!.session == SessionKind.SECONDARY
                    presenter.showKeypadMenu(layout.options(tablet, secondary))
                }
                DialogType.THEMES -> presenter.openThemeDialog()
                DialogType.SETTINGS -> presenter.openSettings()
                DialogType.HELP -> presenter.openHelp()
                DialogType.PRECISION -> presenter.showPrecision()
                DialogType.NUMBER_FORMAT -> presenter.showFormatMenu()
                DialogType.ANGLE_UNIT -> presenter.showAngleUnits()
                DialogType.LAYOUTS -> presenter.openLayoutSettings()
                DialogType.LANGUAGE -> presenter.showLanguages()
                DialogType.FEEDBACK -> presenter.showFeedback()
                DialogType.RATING -> presenter.openRating()
                DialogType.CHANGELOG -> presenter.showChangelog()
                else -> {
                }
            }
        }
    }

    fun showMenuDialog() {
        val activity = ScreenManager.calculatorActivity!!
        if (activity.isReady() && !activity.isFinishing) {
            MainMenuPresenter(this).showMainDialog()
        }
    }

    fun openMemory() {
        // Nothing opens while the memory screen is current; memory, constants and conversions all
        // use request code 1.
        if (AlternativeActivity.isCurrentActivity(MemoryActivity::class.java)) {
            return
        }
        val activity: Activity = ScreenManager.calculatorActivity!!
        val intent = Intent(activity, MemoryActivity::class.java)
        intent.putExtra("", StringDecoder.decode(""))
        activity.startActivityForResult(intent, 1)
    }

    fun installTouchHandler() {
        TouchHandler.install(this)
    }

    fun showPopupMenu() {
        val activity = ScreenManager.calculatorActivity!!
        if (activity.isReady() && !activity.isFinishing) {
            val menuPresenter = MainMenuPresenter(this)
            // The popup is anchored to the keypad's focused key, or to the keypad itself when no
            // key has focus.
            val anchor: View = keypad!!.focusedKey ?: keypad!!
            menuPresenter.showPopup(anchor, true, false)
        }
    }

    fun openCamera() {
        if (AlternativeActivity.isCurrentActivity(CameraActivity::class.java)) {
            return
        }
        val activity = ScreenManager.calculatorActivity!!
        // Devices with a camera open the camera screen; otherwise the activity intent's data,
        // which may be null, is handed to handleResult.
        if (CameraActivity.hasCameraFeature(activity)) {
            activity.startActivity(Intent(activity, CameraActivity::class.java))
            return
        }
        CameraActivity.handleResult(activity.uri)
    }

    fun showQuickSettings() {
        val activity = ScreenManager.calculatorActivity!!
        if (activity.isReady() && !activity.isFinishing) {
            MainMenuPresenter(this).showQuickSettings()
        }
    }

    override fun showFailure(messageKey: String, e: Throwable) {
        val title = StringPool.decode("")
        // The alert message is the formatted text for the key followed by the exception's message;
        // a null message is concatenated as the text "null".
        val message = LocaleText.instance.format2(messageKey)
        showAlert(title, message + "" + e.message)
    }

    fun openMemoryAdd() {
        if (AlternativeActivity.isCurrentActivity(MemoryActivity::class.java)) {
            return
        }
        // The flag is set before the memory screen starts, so the value it hands back is pasted;
        // it is one file-level flag shared by every CalcMode.
        mode!!.isPasteFlag = true
        val activity: Activity = ScreenManager.calculatorActivity!!
        val intent = Intent(activity, MemoryActivity::class.java)
        intent.putExtra("", StringPool.decode(""))
        activity.startActivityForResult(intent, 1)
    }

    override fun openPanel() {
        val activity = ScreenManager.calculatorActivity!!
        // Unlike the dialogs, this checks only isReady, not isFinishing.
        if (!activity.isReady()) return
        MainMenuPresenter(this).buildMainMenu()
    }

    fun showAlert(title: String, message: String) {
        // Alerts go to the current activity, which may not be the calculator activity.
        val activity: FragmentActivity = ScreenManager.getCurrentActivity()!!
        DialogHelper.showAlert(activity, title, message)
    }

    override fun getConversion(): ConversionRate? {
        // Both paths return null; any chosen rate comes back through the activity result for
        // request code 1, and the layout's name is passed as the key.
        if (AlternativeActivity.isCurrentActivity(ConversionsActivity::class.java)) {
            return null
        }
        val activity: Activity = ScreenManager.calculatorActivity!!
        val intent = Intent(activity, ConversionsActivity::class.java)
        intent.putExtra("", mode!!.memoryKey)
        activity.startActivityForResult(intent, 1)

        return null
    }

    fun dismissToast() {
        // Looks for the first BaseOverlay among the keypad parent's children and redraws it;
        // without one, nothing happens.
        val overlay = keypad!!.overlayHost
        if (overlay != null && overlay.overlayView != null) {
            val view = overlay.overlayView!!
            view.refresh()
        }
    }

    fun openSecondaryMenu() {
        val activity = ScreenManager.calculatorActivity!!
        if (!activity.isReady()) return
        MainMenuPresenter(this).buildSecondaryMenu()
    }

    fun openConstants(): Constant? {
        // Both paths return null; the chosen constant arrives through the activity result.
        if (AlternativeActivity.isCurrentActivity(ConstantsActivity::class.java)) {
            return null
        }
        val activity: Activity = ScreenManager.calculatorActivity!!
        activity.startActivityForResult(Intent(activity, ConstantsActivity::class.java), 1)
        return null
    }

    fun showInfo(message: String) {
        val activity: FragmentActivity = ScreenManager.getCurrentActivity()!!
        DialogHelper.showInfo(activity, message)
    }

    override fun showError(text: String, longDuration: Boolean) {
        // A long duration is passed to showToast as false, a short one as true.
        ScreenManager.showToast(text, !longDuration)
    }

    fun updateResultPanel(visible: Boolean) {
        val panel = displayView.resultPanel
        // Nothing happens when the display has no result panel.
        if (panel != null) {
            panel.update(visible, mode)
        }
    }

    fun scrollToStart() {
        displayView.scrollToStart()
    }

    fun scrollToEnd() {
        displayView.scrollToEnd()
    }

    override fun goBackView() {
        // Going back scrolls the display up, and going forward scrolls it down.
        displayView.scrollUp()
    }

    override fun goForwardView() {
        displayView.scrollDown()
    }

    fun getFactory(): Any {
        return this
    }

    override fun reset() {
    }

    override fun isBusy(): Boolean {
        return true
    }

    fun hasLoader(): Boolean {
        return true
    }

    fun useFastCursor() {
    }

    fun isHidden(): Boolean {
        return true
    }

    override fun setBusy(busy: Boolean) {
    }

    fun isInHeaderGap(): Boolean {
        return false
    }

    fun supportsKeyboard(): Boolean {
        return true
    }

    companion object {
        /** A fling down over the display lines opens the result history, which slides in from the top. */
        @JvmStatic
        fun handleFling(e1: MotionEvent?, e2: MotionEvent): Boolean {
            // Without a start event there is no fling.
            if (e1 == null) return false
            val dy = e2.y - e1.y
            // The fling must move down at least 50 dp and more vertically than horizontally.
            // Example: with 50 dp = 150 px, a move from (100,100) to (130,300) has dy 200 ≥ 150
            // and ≥ 30, so it counts.
            if (dy < ScreenManager.dpToPx(50f) || dy < Math.abs(e2.x - e1.x)) return false
            // Without a registered calculator state, the fling is not consumed.
            val view = ScreenManager.calculatorState ?: return false
            // Passing true makes the history screen slide in from the top; the fling counts as
            // handled.
            view.getSelectedIndex(true)
            return true
        }
    }
}

// The calculator screen's calls on the settings, the activity, the keypad and the menus, in the forms it makes them.

/** The number settings of the shared formatter ([DecimalFormatter.default]), which the screen caps. */
private fun AppSettings2.getSettings(): NumberFormatSettings = DecimalFormatter.default.settings

/** The longest number entry ([NumberFormatSettings.maxDigitsLimit]; -1 for no limit). */
private var NumberFormatSettings.maxDigits: Int
    get() = maxDigitsLimit
    set(value) = setMaxDigits(value)

/** A screen part's style is loaded afresh: its scale is found again for the new theme. */
private fun ColorScheme.load() = ScreenUtils.instance.resetScale(this)

/** The activity's part that follows the calculator screen into the window: the activity itself. */
private val CalculatorActivity.lifecycleHelper: CalculatorActivity?
    get() = this

/** The screen is in the window: the window takes the calculator's flags (as on resume and on focus). */
private fun CalculatorActivity.onViewAttached() = lornerix.AppContext.applyWindowFlags(window)

/** Readies the window for a keypad layout: full screen or not, as the settings ask, and the system bars' flags. */
private fun ScreenUtils.prepareWindow(activity: CalculatorActivity, layout: ViewSettings, expanded: Boolean) {
    // The window mode is applied first, then the system UI flags, both on the activity's window.
    applyWindowMode(activity.window)
    applySystemUiFlags(activity.window)
}

/** The keypad shows the layout of a keypad layout choice (the one it was made with while none is given). */
private fun BaseCalcView.setMode(mode: CalcMode?) {
    if (mode == null) return
    // When no panel is created for the mode, the keypad keeps its current layout.
    val layout = ViewSettings.createPanel(mode, AppSettings2.getInstance().getIdent(), false) ?: return
    setBehavior(layout)
}

/** The state the screen's editor is in: the current editor, whose mode is its kind. */
private fun CalcMode.Companion.currentState(): BaseEditor? = BaseEditor.getMode()

/**
 * The mode kind is the editor's filter.
 */
private val BaseEditor.modeKind: ModeKind?
    get() = getFilter()

/** Puts an expression on the display's expression line. */
private fun DisplayView.setContent(content: DisplayContent) = tapeView!!.setModel(content)

/** A size of the theme for a keypad layout (qualified as the layout dialog names the layout). */
private fun BaseRenderer.findInt(key: String, mode: CalcMode?): Int = findInt(key, mode?.displayMode)

/** Whether the screen is wide: in landscape, where the keypad stands beside the display. */
private fun BaseCalcView.Companion.isWide(): Boolean = !ScreenUtils.instance.isPortrait

/** A keypad layout's name is the title it is kept under. */
private val ScreenState.name: String?
    get() = title

/** The activity switches to another keypad layout and editor mode ([applyCalcMode]). */
private fun CalculatorActivity.switchMode(inputMode: CalcMode, ident: String?, mode: CalcMode2, remember: Boolean) =
    applyCalcMode(inputMode, ident, mode, remember)

/** The editor mode the screen's layout runs in: the current editor's. */
private val CalcMode.kind: CalcMode2
    get() = BaseEditor.getMode()?.getFilter() ?: CalcMode2.DEFAULT

/** Whether the screen's editor is the calculator's own (primary) one. */
private val CalcMode.session: SessionKind
    get() = if (BaseEditor.getMode()?.isPrimary() != false) SessionKind.PRIMARY else SessionKind.SECONDARY

/** Set when the memory screen opens to take a value in (the screen then pastes what it hands back). */
private var pasteRequested = false

/**
 * Every CalcMode reads and writes the same file-level pasteRequested flag.
 */
private var CalcMode.isPasteFlag: Boolean
    get() = pasteRequested
    set(value) {
        pasteRequested = value
    }

/** The key the conversions screen keeps its place under: the layout's name. */
private val CalcMode.memoryKey: String
    get() = name

/** The keypad's layout ([BaseCalcView.behavior]). */
private val BaseCalcView.keypadLayout: ViewSettings?
    get() = behavior

/** The keys a layout holds for the orientation and the reversed source. */
private fun ViewSettings.options(landscape: Boolean, reversed: Boolean): Set<KeyCode>? = getMatchingSet(landscape, reversed)

/** The key that has the focus, if any. */
private val BaseCalcView.focusedKey: View?
    get() = findFocus()

/** A picture handed to the calculator (the intent's data), if any. */
private val CalculatorActivity.uri: android.net.Uri?
    get() = intent?.data

/** The view an overlay (a quick tour bubble) lies over the keypad in: the calculator screen. */
private val BaseCalcView.overlayHost: android.view.ViewGroup?
    get() = parent as? android.view.ViewGroup

/**
 * Checks the children in order and returns the first BaseOverlay, or null when there is none.
 */
private val android.view.ViewGroup.overlayView: BaseOverlay?
    get() = (0 until childCount).map { getChildAt(it) }.firstOrNull { it is BaseOverlay } as BaseOverlay?

private fun BaseOverlay.refresh() = invalidate()

// The screen's dialogs, as the main menu presenter gives them.

/** The menu of a keypad layout's keys (the tools menu). */
private fun MainMenuPresenter.showKeypadMenu(keys: Set<KeyCode>?) = showToolsMenu(keys)

/** The precision levels' menu. */
private fun MainMenuPresenter.showPrecision() = showAppearanceMenu()

/** The angle units' menu, at the screen. */
private fun MainMenuPresenter.showAngleUnits() {
    // Without an anchor view, no popup is shown.
    val anchor = callbacks?.anchorView as View? ?: return
    showPopup(anchor, true, false)
}

/** The language is chosen in the settings. */
private fun MainMenuPresenter.showLanguages() = openSettings()

/** Feedback goes through the rating prompt. */
private fun MainMenuPresenter.showFeedback() = openRating()

/** What is new in the version: the about screen. */
private fun MainMenuPresenter.showChangelog() = openAbout()

/** The quick settings: the calculator mode dialog. */
private fun MainMenuPresenter.showQuickSettings() = openCalculatorModeDialog()

/** The secondary menu: the context menu. */
private fun MainMenuPresenter.buildSecondaryMenu() = showContextMenu()
