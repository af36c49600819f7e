package android.core

data class FactorizedPolynomial(
        val factorList: MutableList<Node> = ArrayList(),
        var multiple: Node = Arithmetic2.instance.oneNode
)
