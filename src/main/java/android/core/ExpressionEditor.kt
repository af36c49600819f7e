package android.core

/** The expression editor under the name the option dialogs give it. */
typealias ExpressionEditor = CalcEditor
