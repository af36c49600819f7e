package android.core

/** The input mode under the name the editor base uses. */
typealias EditMode = CalcMode2
