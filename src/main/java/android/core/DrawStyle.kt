package android.core

/** A theme's style values (`ScreenUtils.getScaleStyle`) under the name the option rows give them. */
typealias DrawStyle = BaseRenderer
