package android.core

/** The engine's consistency checks under the name part of the editor and display files use. */
typealias Assert = Preconditions
