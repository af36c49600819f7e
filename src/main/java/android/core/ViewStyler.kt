package android.core

/** The dialog view helper under the name the unit pages give it. */
typealias ViewStyler = DialogHelper
