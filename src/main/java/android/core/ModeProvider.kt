/*
 * Exposes eight named properties, each a getter that calls a Complex factory on every access;
 * nothing is cached here.
 */
package android.core

class ModeProvider() {
    val normalMode: Complex
        get() = Complex.nan()

    val radianMode: Complex
        get() = Complex.three()

    val degreeMode: Complex
        get() = Complex.two()

    val hexMode: Complex
        get() = Complex.ten()

    val binaryMode: Complex
        get() = Complex.euler()

    val scientificMode: Complex
        get() = Complex.one()

    val octalMode: Complex
        get() = Complex.minusOne()

    val decimalMode: Complex
        get() = Complex.zero()
}
