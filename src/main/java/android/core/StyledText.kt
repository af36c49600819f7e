package android.core

import android.graphics.Canvas

/** A styled text laid out for a box, as the label boxes name it: [RichTextLayout]. */
typealias StyledText = RichTextLayout

// The label boxes' names for laying out, sizing and drawing the text.
fun RichTextLayout.measure() = layoutText()

fun RichTextLayout.getWidth(): Float = getContentWidth()

fun RichTextLayout.getFontSize(): Float = getBaseTextSize()

fun RichTextLayout.setFontSize(size: Float) = setBaseTextSize(size)

fun RichTextLayout.draw(canvas: Canvas, left: Float, top: Float) = render(canvas, left, top)

/** The distance from the text's top to its first baseline. */
fun RichTextLayout.getBaseline(): Float = getFirstLineAscent()
