package android.core

/** The dialog helpers, as many callers name them: DialogHelper. */
typealias DialogStyler = DialogHelper
