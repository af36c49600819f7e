package android.core

/** The editor's session (its cursor, `BaseEditor.getCursor()`) under the name the screens give it. */
typealias EditorSession = Session
