package android.core

/** The screen metrics helper ([ScreenUtils]) under the name GridBackgroundView gives it. */
typealias UiUtils = ScreenUtils
