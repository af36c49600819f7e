package android.core

/** A laid-out box of the rendered formula under the name the box classes use. */
typealias DocElement = LayoutNode

/** The box's text paint, as the symbol boxes name it. */
val LayoutNode.paint: android.graphics.Paint?
    get() = textPaint

/** Whether the box is drawn as enabled (the last flag of [LayoutNode.formatLabel]), as the script boxes name it. */
fun LayoutNode.getStyleMode(): Boolean = enabled
