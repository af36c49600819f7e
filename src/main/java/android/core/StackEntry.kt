package android.core

/** An entry of the classic/RPN stack (a value or an operator) under the name the editor uses. */
typealias StackEntry = ValueHolder2
