package android.core

/** A listener of an evaluation under the name the editors use. */
typealias EditorListener = ResultListener
