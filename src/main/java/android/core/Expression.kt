package android.core

/** The value resolver the series and limit rules consult for the values their pattern bound. */
typealias Expression = ValueResolver
