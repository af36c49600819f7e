package android.core

/** The box sizes shared by the formula boxes ([AppConstants]) under the name the container box uses. */
typealias Dimensions = AppConstants

/** The edge zone that puts the cursor before a box, in dp. */
val AppConstants.dialogPadding: Float get() = overlayAlpha

/** The slack around a box that still hits it, in dp. */
val AppConstants.TRIANGLE_HEIGHT: Float get() = cornerRadius

// The tree box (which imports AppConstants as MathSymbols) reads the same two sizes as getScale() and getSize().
fun AppConstants.getScale(): Float = cornerRadius

fun AppConstants.getSize(): Float = overlayAlpha
