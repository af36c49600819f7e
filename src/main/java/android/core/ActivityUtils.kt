package android.core

/** The screen helper ([ScreenUtils]: dp and px, the running activities) as the touch hint and the detail views name it. */
typealias ActivityUtils = ScreenUtils
