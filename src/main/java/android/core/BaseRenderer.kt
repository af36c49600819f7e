package android.core

/**
 * A theme: the palette of colours, sizes and fonts that views look up by key, and the drawing of
 * buttons, display and panels in its style. The class stands in ColorPalette.kt under the name
 * ColorPalette (the theme files reach its companion as `ColorPalette.Companion`).
 */
typealias BaseRenderer = ColorPalette
