package android.core

data class FactorizedPolynomial(
        val factorList: MutableList<Node> = ArrayList(),
        var multiple: Node = Arithmetic2.instance.oneNode
) {
    /** The polynomial's factors: coefficient lists (lowest degree first), each with its power. */
    val factors: MutableList<Factor> = ArrayList()
}
