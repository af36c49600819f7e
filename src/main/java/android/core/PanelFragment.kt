package android.core

/** The panel dialog that MessageSender shows (SafeDialogFragment.show). */
class PanelFragment : SafeDialogFragment()
