package android.core

/** The editor's answer store (`getRenderer()`) under the name the option dialogs give it. */
typealias FormulaRenderer = ExprHolder
