package android.core

/** The editor's panel that EditorPanelFactory makes; the factory's callers ask nothing more of it. */
class EditorPanel
