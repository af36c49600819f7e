package android.core

/** How a value (an angle, a time) is shown: the same enum as [AngleMode]. */
typealias DisplayFormat = AngleMode
