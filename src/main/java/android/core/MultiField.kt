package android.core

/** The result page of partial derivatives, one field per variable (result kind `EvalMode.H`): [ResultCalculator]. */
typealias MultiField = ResultCalculator
