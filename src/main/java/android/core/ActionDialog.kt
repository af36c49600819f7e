package android.core

/** The full-version notice for a key's operator ([OperatorDialog]) under the name the keypad keys use. */
typealias ActionDialog = OperatorDialog
