package android.core

data class TermInfo(
    var coefficient: Node,
    val degree: Degree,
    var result: Node,
) {
    // the forms the limit solver reads the fields in
    fun coefficient(): Node = coefficient

    fun degree(): Degree = degree

    fun leadingValue(): Node = result

    override fun toString(): String {
        return "TermInfo(coef=$coefficient, degree=$degree, result=$result" + ""
    }
}
