package android.core

/** The base of the small option dialogs (labels, content view, positive/negative actions): [BaseDialogFragment]. */
typealias BaseFragment = BaseDialogFragment
