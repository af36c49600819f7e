package android.core

/** The licence dialog's message view that opens the dialog's link when pressed (ResultDialog names it so): LinkLauncher. */
typealias DialogMessageView = LinkLauncher
