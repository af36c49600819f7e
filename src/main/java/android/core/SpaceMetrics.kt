package android.core

/** The box sizes shared by the formula boxes ([AppConstants]) under the name the function box uses. */
typealias SpaceMetrics = AppConstants

/** The cursor slot's offset beside a box, in widths of a space ([AppConstants.fontScale]). */
val AppConstants.offsetFactor: Float get() = fontScale
