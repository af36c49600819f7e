package android.core

data class TermInfo(
    var coefficient: Node,
    val degree: Degree,
    var result: Node,
) {
    override fun toString(): String {
        return "TermInfo(coef=$coefficient, degree=$degree, result=$result" + ""
    }
}
