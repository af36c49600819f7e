package android.core

import android.graphics.Color

import cz.syredex.R

/** The ADVANCED calculator's default theme: the shared defaults on the dark grey background that the BASIC default theme has. */
class DefaultTheme : ShapeRenderer(
    "",
    "",
    "",
    R.drawable.theme_default_image,
    Color.rgb(80, 80, 80),
    true,
    true
) {
    init {
        initDefaults()
    }
}
