package android.core

import android.graphics.Point
import cz.syredex.view.ViewPlacement

/**
 * [ScreenUtils]' metrics and themes as ThemeActivity and the grid background reach them (static in Java): dp to px,
 * the screen size, and the theme (and its name) of a view placement, which is the screen part of that name.
 */
object UiUtils {
    @JvmStatic
    fun dpToPx(dp: Float): Float = ScreenUtils.instance.dpToPx(dp)

    @JvmStatic
    fun dpToPx(dp: Int): Float = dpToPx(dp.toFloat())

    @JvmStatic
    fun getScreenSize(full: Boolean): Point = ScreenUtils.instance.getScreenSize(full)

    /** The palette of the screen part. */
    @JvmStatic
    fun getScaleStyle(scheme: ColorScheme?): BaseRenderer? = ScreenUtils.instance.getScaleStyle(scheme)

    /** The name of the theme the placement draws in. */
    @JvmStatic
    fun getThemeName(placement: ViewPlacement): String? = ScreenUtils.instance.getScaleLabel(ColorScheme.valueOf(placement.name))

    /** The theme the placement draws in. */
    @JvmStatic
    fun getTheme(placement: ViewPlacement): BaseRenderer = ScreenUtils.instance.getScaleStyle(ColorScheme.valueOf(placement.name))!!
}
