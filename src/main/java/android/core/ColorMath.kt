package android.core

/** The theme colour arithmetic under the name ModernDarkTheme gives it: [ScreenUtils]' shading. */
object ColorMath {
    fun shade(color: Int, steps: Int): Int = ScreenUtils.instance.shade(color, steps)
}
