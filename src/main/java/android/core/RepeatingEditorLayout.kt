package android.core

/** The list screen's frame (a list beside or instead of its detail) under the name the constants list gives it: [MasterDetailLayout]. */
typealias RepeatingEditorLayout = MasterDetailLayout
