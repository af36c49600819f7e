package android.core

/** Features a build of the program carries (LocaleSupport.getAdEntries) or the remote configuration switches. */
enum class FeatureFlag {
    FIREBASE, ENABLED, ALTERNATE_KEY, SCROLLER,
    // the editor's undo (HiPER) and shift-flip (g) keys, when the build carries them (BaseEditor.refreshFlags)
    HiPER, g
}
