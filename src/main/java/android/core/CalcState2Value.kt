package android.core

/** A value on the classic/RPN stack under the name the editor uses. */
typealias CalcState2Value = CalculationSnapshot
