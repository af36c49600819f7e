package android.core

/** A product split in two: the factor free of the variable (the constant) and the rest. */
class FactorSplit(private var constant: Node?, private var rest: Node?) {

    fun constant(): Node? = constant

    fun rest(): Node? = rest

    fun setConstant(node: Node?) {
        constant = node
    }
}
