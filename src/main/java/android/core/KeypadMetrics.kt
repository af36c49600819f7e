package android.core

/**
 * The key sizes of a screen part for the keypad cells ([CellView]): the part's theme, whose sizes are qualified by
 * the keypad's mode, and the part's scale ([ScreenUtils.getScaleFactor]).
 */
object KeypadMetrics {
    /** The theme the screen part draws in. */
    fun dimensionsFor(style: ColorScheme?): BaseRenderer? = ScreenUtils.instance.getScaleStyle(style)

    fun horizontalScale(style: ColorScheme?): Float = ScreenUtils.instance.getScaleFactor(style)

    fun verticalScale(style: ColorScheme?): Float = ScreenUtils.instance.getScaleFactorY(style)
}

/** A size of the theme for a keypad mode (the mode's own value, else the plain one). */
fun BaseRenderer.dimension(key: String, mode: KeypadMode): Float = findFloat(key, mode)!!
