package android.core

/**
 * The part of the screen a view belongs to (the calculator, its display and keypad, a widget, a
 * dialog, a menu, a chart...). Each part has its own colour palette (the theme chosen for it) and
 * its own scale ([ScreenUtils.getScaleStyle], [ScreenUtils.getScaleFactor]). [Theme] and
 * [StyleKey] are other names of it.
 */
enum class ColorScheme {
    DEFAULT,
    MAIN,
    CALCULATOR,
    DISPLAY,
    INPUT,
    HINT,
    WIDGET,
    PRIMARY,
    SECONDARY,
    OVERLAY,
    LIGHT,
    PANEL,
    LIST,
    DIALOG,
    MENU,
    ACTION,
    AUTO_SIZE,
    EMBEDDED,
    STANDALONE,
    COMPACT,
    SYMBOL,
    GRID,
    CHART,
    BLUE,
    ALT,
    CURRENT,
    EDITOR,
    g,
    m;

    companion object {
        @JvmField
        val base: ColorScheme = DEFAULT

        @JvmField
        val defaultTheme: ColorScheme = DEFAULT

        @JvmField
        val current: ColorScheme = CURRENT

        @JvmStatic
        fun getMain(): ColorScheme = MAIN
    }
}
