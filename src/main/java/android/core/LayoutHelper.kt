package android.core

/** The dialog view helper under the name the mode dialog gives it. */
typealias LayoutHelper = DialogHelper
