package android.core

/** A chain of operands joined by binary operators (a + b * c = d): the "BinarySequence" node. */
typealias FormulaChain = Compound
