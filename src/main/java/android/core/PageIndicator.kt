package android.core

/** The dots under the theme dialog's pages (ThemeDialog): [CirclePageIndicator], with the setters in the dialog's names. */
typealias PageIndicator = CirclePageIndicator

fun CirclePageIndicator.setDotColor(color: Int) = setFillColor(color)

/** [size] is a dot's diameter. */
fun CirclePageIndicator.setDotSize(size: Float) = setRadius(size / 2f)

/** The circle indicator keeps its dots one radius apart; the spacing given is not kept apart from that. */
fun CirclePageIndicator.setDotSpacing(spacing: Float) {}
