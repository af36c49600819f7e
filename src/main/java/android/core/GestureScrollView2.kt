package android.core

/** A scrolling formula line ([MeasuredLayout]: the expression and hint views), as the screenshot names it. */
typealias GestureScrollView2 = MeasuredLayout

/** The width of the formula line's content ([MeasuredLayout.getViewportWidth]). */
val MeasuredLayout.viewportWidth: Float get() = getViewportWidth()
