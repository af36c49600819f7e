package android.core

import java.math.BigDecimal

class ComplexMath(@JvmField val ops: BigRealMath) {

    private val PROPERTY_CALCULATION_PASSESS = 500


    fun complexPow(a: DecimalPair, b: DecimalPair): DecimalPair {
        val angleA = ops.toPolar(a.first, a.second, Alignment.RADIANS)
        val modSq = ops.addValues(a.first * a.first, a.second * a.second)
        val argWithLog = ops.addValues(
            ops.multiplyValues(b.first, angleA.low),
            BigRealMath.util.halfValue().multiply(ops.multiplyValues(b.second, ops.roundedLog(modSq)))
        )
        val aByAngleA = DecimalPair(
            ops.reciprocalPower(modSq, b.first.divide(BigRealMath.util.getTwo())), BigDecimal.ZERO
        )
        val bRealByAngleA = DecimalPair(
            ops.reciprocalPower(BigRealMath.util.getEuler(), ops.multiplyValues(b.second.negate(), angleA.low)), BigDecimal.ZERO
        )
        val sin = ops.sinSeries(argWithLog, Alignment.RADIANS)
        val cos = ops.cosSeries(argWithLog, Alignment.RADIANS)
        val p1 = DecimalPair(cos, sin)
        val p2 = multiply2(p1, aByAngleA)
        val p3 = multiply2(p2, bRealByAngleA)
        return p3
    }


    fun divide2(a: DecimalPair, b: DecimalPair): DecimalPair {
        val zSq = ops.addValues(ops.multiplyValues(b.first, b.first), ops.multiplyValues(b.second, b.second))
        if (zSq == BigDecimal.ZERO) throw CalcException(ErrorCode2.divisionByZero)
        val real = ops.addValues(ops.multiplyValues(a.first, b.first), ops.multiplyValues(a.second, b.second))
        val imag = ops.subtractValues(ops.multiplyValues(a.second, b.first), ops.multiplyValues(a.first, b.second))
        return DecimalPair(ops.divideValues(real, zSq), ops.divideValues(imag, zSq))
    }


    fun subtract(a: DecimalPair, b: DecimalPair): DecimalPair {
        return DecimalPair(ops.subtractValues(a.first, b.first), ops.subtractValues(a.second, b.second))
    }


    fun sqrt(x: DecimalPair): DecimalPair {
        var xNormalized = normalize(x)
        if (!(xNormalized.first.abs() <= BigDecimal(MathUtils.decodeString("")) && xNormalized.second.abs() <= BigDecimal(
                MathUtils.decodeString("")
            ))
        ) {
            xNormalized = subtract(xNormalized, normalize(xNormalized))
        }

        var sumLast = sumComponents(xNormalized)
        for (i in 0 until PROPERTY_CALCULATION_PASSESS) {  // Newton-Raphson iteration
            val yExponentX = complexPow(DecimalPair.ONE, xNormalized)
            val yExponentXMxy = subtract(multiply2(xNormalized, yExponentX), x)
            val inverseDifferential = multiply2(
                DecimalPair(xNormalized.first.add(BigDecimal.ONE), xNormalized.second), yExponentX
            )
            xNormalized = subtract(
                xNormalized, divide2(yExponentXMxy, inverseDifferential)
            )
            val sumNext = sumComponents(xNormalized)
            if (ops.sameLeadingDigits(sumLast, sumNext)) return DecimalPair(
                ops.roundTo(xNormalized.first, false),
                ops.roundTo(xNormalized.second, false)
            )
            sumLast = sumNext
        }

        return DecimalPair(
            ops.roundTo(xNormalized.first, false),
            ops.roundTo(xNormalized.second, false)
        )
    }


    fun multiply2(a: DecimalPair, b: DecimalPair): DecimalPair {
        val real = ops.subtractValues(ops.multiplyValues(a.first, b.first), ops.multiplyValues(a.second, b.second))
        val imaginary = ops.addValues(ops.multiplyValues(a.first, b.second), ops.multiplyValues(a.second, b.first))
        return DecimalPair(real, imaginary)
    }


    fun normalize(z: DecimalPair): DecimalPair {
        val zPolar = polar(z, Alignment.RADIANS)
        return DecimalPair(ops.roundedLog(zPolar.high), zPolar.low)
    }


    fun sumComponents(z: DecimalPair): BigDecimal {
        return z.first.add(z.second)
    }


    fun polar(z: DecimalPair, alignment: Alignment) = ops.toPolar(z.first, z.second, alignment)

    companion object {
        /** Undoes the XOR masking of an embedded string constant. */
        @JvmStatic
        fun decodeString(encoded: Any?): String {
            val s = encoded as String
            val length = s.length
            val chars = CharArray(length)
            var i = length - 1
            while (i >= 0) {
                val c = s[i]
                val j = i - 1
                chars[i] = (c.code xor 0x5b).toChar()
                if (j < 0) {
                    break
                }
                i -= 2
                chars[j] = (s[j].code xor 0x22).toChar()
            }
            return String(chars)
        }
    }

}
