package android.core

/** A number being typed or formatted (digits, fraction, decimal position): the formatter names TextBuilder so. */
typealias CalcNumber = TextBuilder
