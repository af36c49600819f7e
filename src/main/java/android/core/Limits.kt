package android.core

/**
 * The four colours a palette's companion holds, under the names the theme files read them by
 * (`Limits limits = ColorPalette.Companion`): the themes put them among their colours (LuxferTheme
 * and TickedSeparatorRenderer named the default pair ThemePalettes.DEFAULT and VisualConstants).
 */
interface Limits {
    val minSize: Int
    val maxSize: Int
    val defaultSize: Int
    val stepSize: Int
}
