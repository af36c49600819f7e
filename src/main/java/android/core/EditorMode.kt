package android.core

/** The input mode under the name the controllers and views use. */
typealias EditorMode = CalcMode2
