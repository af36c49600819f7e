package android.core

/** A variable row's action menu button under the name the list adapter gives it: [ValueView]. */
typealias VariableActionsMenu = ValueView
