package android.core

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.content.res.TypedArray
import android.graphics.Color
import android.graphics.Point
import android.graphics.PointF
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.net.Uri
import android.util.DisplayMetrics
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.Toast
import androidx.fragment.app.FragmentActivity
import cz.syredex.AlternativeActivity
import cz.syredex.CalculatorActivity
import lornerix.AppContext

/**
 * Screen metrics of the ADVANCED calculator (dp and px, screen size, orientation, the scale of each
 * screen part) and the running activities. The companion is the instance, so callers reach the
 * members as `ScreenUtils.x`, `ScreenUtils.instance.x` or `ScreenUtils.getInstance().x`.
 * [DensityScaler] is the same helper under its other name.
 */
open class ScreenUtils {

    /** The calculator's activity (set by the shell through lornerix.AppContext). */
    val calculatorActivity: CalculatorActivity?
        @JvmName("calculatorActivityRef") get() = AppContext.getCalculatorActivity()

    fun getCalculatorActivity(): CalculatorActivity? = AppContext.getCalculatorActivity()

    val activity: CalculatorActivity?
        @JvmName("activityRef") get() = AppContext.getCalculatorActivity()

    fun getActivity(): CalculatorActivity? = AppContext.getCalculatorActivity()

    fun getAlternativeActivity(): AlternativeActivity? = AppContext.getAlternativeActivity()

    /** The activity in front: an open secondary screen (AlternativeActivity) or else the calculator. */
    val currentActivity: FragmentActivity?
        @JvmName("currentActivityRef") get() = getCurrentActivity()

    fun getCurrentActivity(): FragmentActivity? {
        val alternative = AppContext.getAlternativeActivity()
        if (alternative != null && !alternative.isFinishing) return alternative
        return AppContext.getCalculatorActivity()
    }

    fun currentActivity(): FragmentActivity? = getCurrentActivity()

    fun getContext(): Context? = getCurrentActivity()

    /** The content view of the activity in front. */
    val rootView: View?
        get() = getCurrentActivity()?.window?.decorView?.findViewById(android.R.id.content)

    private fun metrics(): DisplayMetrics = getCurrentActivity()!!.resources.displayMetrics

    fun getDensity(): Float = metrics().density

    fun dpToPx(dp: Float): Float = dp * metrics().density

    fun pxToDp(px: Float): Float = px / metrics().density

    val isPortrait: Boolean
        @JvmName("isPortraitValue") get() = isPortrait()

    /** Square and undefined orientations count as not portrait. */
    fun isPortrait(): Boolean =
        getCurrentActivity()!!.resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT

    /**
     * The screen size in pixels.
     *
     * @param full true for the whole screen, false to leave out the status bar.
     */
    fun getScreenSize(full: Boolean): Point {
        val activity: Activity = getCurrentActivity()!!
        val dm = DisplayMetrics()
        activity.windowManager.defaultDisplay.getMetrics(dm)
        val size = Point(dm.widthPixels, dm.heightPixels)
        if (!full) {
            val id = activity.resources.getIdentifier("status_bar_height", "dimen", "android")
            if (id > 0) size.y -= activity.resources.getDimensionPixelSize(id)
        }
        return size
    }

    val screenDiagonalInches: Float
        @JvmName("screenDiagonalInchesValue") get() = getScreenDiagonalInches()

    /** The physical diagonal of the screen in inches, from its pixels and dpi. */
    fun getScreenDiagonalInches(): Float {
        val dm = DisplayMetrics()
        getCurrentActivity()!!.windowManager.defaultDisplay.getMetrics(dm)
        val x = dm.widthPixels / dm.xdpi
        val y = dm.heightPixels / dm.ydpi
        return Math.sqrt((x * x + y * y).toDouble()).toFloat()
    }

    /** Whether the window draws its navigation bar light (light system bars flag). */
    val isLightNavigationBar: Boolean
        get() {
            val window = getCurrentActivity()?.window ?: return false
            return window.decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR != 0
        }

    /**
     * The text size in pixels of a text appearance attribute of the current theme
     * (e.g. android.R.attr.textAppearanceSmall); -1 when the style has none.
     */
    fun getAttrDimensionPixels(attr: Int): Float {
        val activity: Activity = getCurrentActivity()!!
        val value = TypedValue()
        activity.theme.resolveAttribute(attr, value, true)
        val array: TypedArray = activity.obtainStyledAttributes(value.data, intArrayOf(android.R.attr.textSize))
        val size = array.getDimensionPixelSize(0, -1)
        array.recycle()
        return size.toFloat()
    }

    fun attrDimensionPixels(attr: Int): Float = getAttrDimensionPixels(attr)

    fun resolveAttrDimension(attr: Int): Float = getAttrDimensionPixels(attr)

    // The scale of each screen part: how much larger than its base size the part is drawn.
    fun getScaleFactor(scheme: ColorScheme?): Float = scales[scheme]?.x ?: 1f

    fun getScaleFactorY(scheme: ColorScheme?): Float = scales[scheme]?.y ?: 1f

    /** Keeps the two ratios of a part, each at least 1 and the width's at most the height's. */
    fun setScaleClamped(scheme: ColorScheme?, x: Float, y: Float) {
        val sy = Math.max(y, 1f)
        val sx = Math.min(Math.max(x, 1f), sy)
        scales[scheme] = PointF(sx, sy)
    }

    fun resetScale(scheme: ColorScheme?) {
        scales.remove(scheme)
    }

    /** Set while a view is drawn into a bitmap (screenshots): views then draw their plain content. */
    var isDetailViewOpen: Boolean
        @JvmName("isDetailViewOpenValue") get() = detailViewOpen
        set(value) {
            detailViewOpen = value
        }

    fun isDetailViewOpen(): Boolean = detailViewOpen

    fun applyDetailState(open: Boolean) {
        detailViewOpen = open
    }

    // Colours step by the factor 0.7, as lornerix.AppHolder does for the BASIC calculator.
    /** One step lighter; black becomes a dark grey first. */
    fun darkenColor(color: Int): Int = lornerix.AppHolder.darkenColor(color)

    /** One step darker. */
    fun avoidBlackColor(color: Int): Int = lornerix.AppHolder.lightenColor(color)

    fun contrast(color: Int): Int = darkenColor(color)

    /** [steps] steps lighter. */
    fun tintColor(color: Int, steps: Int): Int = lornerix.AppHolder.darkenColorSteps(color, steps)

    fun lighten(color: Int, steps: Int): Int = tintColor(color, steps)

    fun adjust(color: Int, steps: Int): Int = tintColor(color, steps)

    fun adjustColor(color: Int, steps: Int): Int = tintColor(color, steps)

    /** [steps] steps darker. */
    fun shadeColor(color: Int, steps: Int): Int = lornerix.AppHolder.lightenColorSteps(color, steps)

    fun shade(color: Int, steps: Int): Int = shadeColor(color, steps)

    fun shift(color: Int, steps: Int): Int = shadeColor(color, steps)

    fun openUrl(url: String?) {
        val intent = Intent(Intent.ACTION_VIEW)
        intent.data = Uri.parse(url)
        getCurrentActivity()!!.startActivity(intent)
    }

    fun showToast(text: String?, short: Boolean) {
        Toast.makeText(getCurrentActivity(), text, if (short) Toast.LENGTH_SHORT else Toast.LENGTH_LONG).show()
    }

    /** The calculator has its own keypad: the soft keyboard stays hidden. */
    fun applySystemUiFlags(window: Window?) {
        window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
    }

    /** Invalidates the view and all its descendants. */
    fun invalidateTree(view: View) {
        view.invalidate()
        if (view is ViewGroup) for (i in 0 until view.childCount) invalidateTree(view.getChildAt(i))
    }

    /** Asks the view and all its descendants for a new layout. */
    fun requestLayoutTree(view: View) {
        view.requestLayout()
        if (view is ViewGroup) for (i in 0 until view.childCount) requestLayoutTree(view.getChildAt(i))
    }

    fun setEnabledRecursive(view: View, enabled: Boolean) {
        view.isEnabled = enabled
        if (view is ViewGroup) for (i in 0 until view.childCount) setEnabledRecursive(view.getChildAt(i), enabled)
    }

    /** The same padding in dp on all four sides. */
    fun setUniformPadding(view: View, dp: Int) {
        val px = dpToPx(dp.toFloat()).toInt()
        view.setPadding(px, px, px, px)
    }

    /** Where the point (x, y) of [view] lies in [root]'s coordinates. */
    fun getRelativePosition(view: View?, root: View, x: Int, y: Int): Point {
        val a = IntArray(2)
        val b = IntArray(2)
        view!!.getLocationInWindow(a)
        root.getLocationInWindow(b)
        return Point(a[0] - b[0] + x, a[1] - b[1] + y)
    }

    fun getPointInRoot(view: View?, root: View, x: Int, y: Int): Point = getRelativePosition(view, root, x, y)

    fun getPointDistance(a: PointF, b: PointF): Float = PointF.length(a.x - b.x, a.y - b.y)

    /** The platform's pressed-state background (selectableItemBackground) of the current theme. */
    fun createRippleDrawable(): Drawable? {
        val activity: Activity = getCurrentActivity()!!
        val value = TypedValue()
        activity.theme.resolveAttribute(android.R.attr.selectableItemBackground, value, true)
        return activity.resources.getDrawable(value.resourceId, activity.theme)
    }

    /** A drawable id of the app found by its name, 0 when there is none. */
    fun resolveDrawableId(context: Context, name: String?): Int =
        context.resources.getIdentifier(name, "drawable", context.packageName)

    fun getResourceIdInPackage(name: String?): Int {
        val context: Context = getCurrentActivity()!!
        return context.resources.getIdentifier(name, "drawable", context.packageName)
    }

    fun getResourceIdByName(name: String?): Int =
        getCurrentActivity()!!.resources.getIdentifier(name, "drawable", "android")

    fun getMathTypeface(): Typeface = Typeface.SERIF

    fun getMathSymbolsFont(): Typeface = Typeface.SERIF

    fun loadTypeface(family: String?, style: Int): Typeface = Typeface.create(family, style)

    companion object : ScreenUtils() {
        @JvmField
        val instance: ScreenUtils = this

        @JvmStatic
        fun getInstance(): ScreenUtils = this

        @JvmStatic
        fun get(): ScreenUtils = this

        private val scales = HashMap<ColorScheme?, PointF>()

        private var detailViewOpen = false
    }
}
