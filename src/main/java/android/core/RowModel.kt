package android.core

/**
 * The list of variables with its actions (pick, edit, assign, clear, delete...) under the name its
 * rows' menus (ValueView), its add button and its choice menu give it: VariableListView.
 */
typealias RowModel = VariableListView
