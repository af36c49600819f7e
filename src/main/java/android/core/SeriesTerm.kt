package android.core

/** A term factor of a series (numerator over denominator): big-math's rational number. */
typealias SeriesTerm = ch.obermuhlner.math.big.BigRational
