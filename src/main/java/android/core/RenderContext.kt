package android.core

/** The render state a layout node is drawn with (theme, label, flags, scale): [RenderStyle]. */
typealias RenderContext = RenderStyle
