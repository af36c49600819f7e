/*
 * Evaluates trees of GameNode values to ComplexDouble numbers. An approximate mode lets complex
 * values pass, and an exact mode rejects any value with a nonzero imaginary part.
 * evaluateExpression and evaluateDouble enter through evaluateChecked, which dispatches by node
 * kind: number constants, flat operator chains folded with a two-stack precedence pass, and
 * operator nodes split by child count into leaf, unary and binary cases. All arithmetic and
 * function methods share instance state: the angle unit for trigonometric input and output, the
 * approximate flag, the variable map, and the precisionLost flag that add and subtract can set.
 */
package android.core

import kotlin.math.abs
import kotlin.math.acos
import kotlin.math.acosh
import kotlin.math.asin
import kotlin.math.asinh
import kotlin.math.atan
import kotlin.math.atanh
import kotlin.math.cos
import kotlin.math.cosh
import kotlin.math.exp
import kotlin.math.floor
import kotlin.math.hypot
import kotlin.math.ln
import kotlin.math.log
import kotlin.math.log10
import kotlin.math.pow
import kotlin.math.sign
import kotlin.math.sin
import kotlin.math.sinh
import kotlin.math.sqrt
import kotlin.math.tan
import kotlin.math.tanh

class ComplexEvaluator {
  /**
   * Operators accepted by isAllowed. It stays null until isValid calls initAllowedTokens, and
   * isAllowed dereferences it with !!, so isValid must run before isAllowed meets an operator or
   * chain node.
   */
  private var allowedTokens: HashSet<Operator>? = null
  /**
   * When true (the default), checkReal returns without looking, so complex intermediate and final
   * values pass through; evaluateDouble clears it for the length of one evaluation.
   */
  private var approximate = true
  /**
   * Unit in which sin, cos and tan read their argument, and in which arcsin, arccos, arctan and
   * argument report their result.
   */
  private var angularUnit = Alignment.RADIANS

  /**
   * Read by lookupVariable; an entry lives until clearVariables runs or setVariable overwrites the
   * same name.
   */
  private val variables: MutableMap<String?, ComplexDouble?> = HashMap<String?, ComplexDouble?>()
  /**
   * Set by checkPrecisionLoss, read through isPrecisionLost, and cleared only at the start of
   * evaluateExpression, so it covers one whole top-level evaluation.
   */
  private var precisionLost = false
  /**
   * Read only by root, where it decides whether the odd-integer shortcut for negative real bases
   * runs.
   */
  private var realRootsOnly = false
  private var singular = false
  /**
   * Gates checkPrecisionLoss; with the default false, add and subtract never set precisionLost.
   */
  private var checkPrecision = false

  constructor()

  constructor(angularUnit: Alignment) {
    this.angularUnit = angularUnit
  }

  /**
   * Unlike checkReal, this rejects a nonzero imaginary part in every mode; the functions that only
   * work on the real part call it first.
   */
  private fun requireReal(value: ComplexDouble) {
    if (value.imaginary != 0.0) throw CalcException(
      ErrorCode2.NOT_REAL
    )
  }

  val isPrecisionLost: Boolean
    get() = precisionLost

  /**
   * A force of true, as rootReal passes, makes the check run even in approximate mode; in exact
   * mode any nonzero imaginary part raises NOT_REAL_ALT.
   */
  private fun checkReal(z: ComplexDouble, force: Boolean = false) {
    if (approximate && !force) return  // Only check when not approximating
    if (z.imaginary != 0.0) throw CalcException(ErrorCode2.NOT_REAL_ALT)
  }

  fun setAngularUnit(unit: Alignment) {
    this.angularUnit = unit
  }

  /** The angle unit of the editor's angle mode (SolverResultView hands its State): d, m, HiPER are degrees, radians, gradians. */
  fun setAllowedTokens(state: State) {
    setAngularUnit(when (state) {
      State.m -> Alignment.RADIANS
      State.HiPER -> Alignment.GRADIANS
      else -> Alignment.DEGREES
    })
  }

  /** The angle unit of the same name as a page's mode (d, m); other modes keep the unit. */
  fun setAngularUnit(mode: State?) {
    setAngularUnit(Alignment.entries.firstOrNull { it.name == mode?.name } ?: angularUnit)
  }

  /** Converts rectangular coordinates to polar coordinates. */
  private fun toPolar(z: ComplexDouble): PolarCoordinate {
    var radius = 0.0
    var angle = 0.0

    // The angle is in radians whatever angularUnit is; the origin comes out as radius 0 and angle
    // 0 because sign(0.0) matches neither branch.
    if (z.real == 0.0) {
      // On the imaginary axis the angle is +-pi/2 depending on the sign of the imaginary part
      radius = abs(z.imaginary)
      val signum = sign(z.imaginary)
      if (signum == 1.0) angle = Math.PI / 2
      else if (signum == -1.0) angle = -Math.PI / 2.0
    } else {
      // hypot avoids the overflow that squaring very large parts would cause.
      radius = hypot(z.real, z.imaginary)
      angle = atan(z.imaginary / z.real)
      // atan only covers the right half plane, so shift by pi when the real part is negative
      if (sign(z.real) == -1.0) {
        if (sign(angle) == -1.0) angle = angle + Math.PI
        else if (sign(angle) == 1.0) angle = angle - Math.PI
        else angle = Math.PI
      }
    }

    return PolarCoordinate(radius, angle)
  }

  fun setCheckPrecision(b: Boolean) {
    this.checkPrecision = b
  }

  /**
   * Compares orders of magnitude: for real parts 1e15 and 1, |15 - 0| = 15 exceeds 12, so
   * precisionLost is set. Zero and non-finite operands are skipped before any log10 is taken.
   */
  private fun checkPrecisionLoss(a: ComplexDouble, b: ComplexDouble) {
    if (!checkPrecision) return

    if (isZeroValue(a)) return
    if (isZeroValue(b)) return
    if (isNotFinite(a)) return
    if (isNotFinite(b)) return

    val h = abs(log10(abs(a.real)) - log10(abs(b.real)))
    if (h > 12.0) {
      precisionLost = true
      return
    }
    // For two real operands both imaginary logs are minus infinity, their difference is NaN, and
    // NaN > 12 is false, so real inputs are judged by their real parts alone.
    val imh = abs(log10(abs(a.imaginary)) - log10(abs(b.imaginary)))
    if (imh > 12.0) precisionLost = true
  }

  fun setRealRootsOnly(value: Boolean) {
    this.realRootsOnly = value
  }

  fun setApproximate(approximate: Boolean) {
    this.approximate = approximate
  }

  /**
   * Computes a^b. node is the exponent's own tree, read only in exact mode to take a numeric
   * binary exponent as numerator over denominator.
   */
  fun power(a: ComplexDouble, b: ComplexDouble, node: GameNode? = null): ComplexDouble {
    if (b == ComplexDouble.one()) {
      checkReal(a)
      return a
    }

    // Zero raised to zero is refused with BOTH_COMPLEX before any formula runs.
    if (a.isZero && b.isZero) {
      throw CalcException(ErrorCode2.BOTH_COMPLEX)
    }
    // Special case when base and exponent are real
    if (a.imaginary == 0.0
      && b.imaginary == 0.0
    ) {
      // Shortcut the case that base is positive or the exponent is an integer
      if (a.real > 0 || isInteger(b.real)) {
        // Example: (-2)^3 takes this path because 3 is an integer, giving -8 straight from
        // Double.pow.
        val h: Double = a.real.pow(b.real)
        return ComplexDouble(h, 0.0)
      }
      // In exact mode a rational exponent is evaluated as a root of a power
      else if (!approximate && node != null) {
        // Example in exact mode with realRootsOnly off: (-8)^(1/3) reads 1 and 3 from the exponent
        // node. power(-8, 1) returns -8 through the integer shortcut, then root(-8, 3) returns -2
        // through its odd-index case, where the polar formula below would give a complex value.
        if (NodeUtils.isBinaryNumericNode(node)) {
          val numBigD = NodeUtils.numericValue(
              NodeUtils.getLeftOperand(node)
          )
          val denBigD = NodeUtils.numericValue(
              NodeUtils.getRightOperand(node)
          )
          val bigRealMath = BigRealMath
          if (bigRealMath.isWithinRange(denBigD)
            && bigRealMath.isWithinRange(numBigD)
          ) {
            val denominator: Double = denBigD.toDouble()
            val numerator: Double = numBigD.toDouble()
            val h = power(
                a, ComplexDouble(numerator, 0.0), null
            )
            val z = root(
                h, ComplexDouble(denominator, 0.0)
            )
            checkReal(z)
            return z
          }
        }
      }
    }
    // Base has complex or negative real output
    val polar: PolarCoordinate = toPolar(a)
    val theta: Double = polar.angle
    val m: Double = a.real * a.real + a.imaginary * a.imaginary
    val temp1 = b.real * theta + (b.imaginary * ln(m)) / 2.0
    val temp2 =
        exp(
            -b.imaginary * theta
        )
    val temp3 = m.pow(b.real / 2.0)
    val z2 = ComplexDouble(cos(temp1), sin(temp1))
    val z3 = ComplexDouble(temp3, 0.0)
    val z4 = ComplexDouble(temp2, 0.0)
    val z5 = multiply(z2, z3)
    val z = multiply(z5, z4)
    // Example: a = -1, b = 0.5 gives θ = π, m = 1, t = π/2 and about (6e-17, 1), which this check
    // rejects in exact mode.
    checkReal(z)
    return z
  }

  fun convertAngle(
    x: ComplexDouble,
    fromUnit: Alignment,
    toUnit: Alignment
  ): ComplexDouble {
    // Only the real part is converted, so a complex angle raises NOT_REAL.
    requireReal(x)
    if (fromUnit == toUnit) return x

    var value: Double = x.real
    // Factors: 90 degrees gives π/2 radians or 100 gradians; π radians gives 180 degrees or 200
    // gradians. Any source unit other than DEGREES and RADIANS takes the gradian factors of the
    // last branch. Within each branch, every target other than the one tested takes the remaining
    // factor.
    if (fromUnit == Alignment.DEGREES) {
      if (toUnit == Alignment.RADIANS) {
        value = value * Math.PI / 180.0
      } else value = value * 10.0 / 9.0
    } else if (fromUnit == Alignment.RADIANS) {
      if (toUnit == Alignment.DEGREES) {
        value = value * 180.0 / Math.PI
      } else value = value * 200.0 / Math.PI
    } else {
      if (toUnit == Alignment.DEGREES) {
        value = value * 9.0 / 10.0
      } else value = value * Math.PI / 200.0
    }

    return ComplexDouble(value, 0.0)
  }

  fun lookupVariable(node: GroupNode2): ComplexDouble {
    val name = node.name
    // A missing name and a name stored with a null value both raise UNKNOWN_OP.
    val value = variables[name] ?: throw CalcException(
      ErrorCode2.UNKNOWN_OP
    )
    checkReal(value)
    return value
  }

  /**
   * Takes the b-th root of a, mostly as a^(1/b). It passes no node to power, so the exact
   * numerator-over-denominator path is never taken from here.
   */
  fun root(a: ComplexDouble, b: ComplexDouble): ComplexDouble {
    if (b == ComplexDouble.one()) {
      checkReal(a)
      return a
    }
    // Shortcut for a real base
    if (a.imaginary == 0.0
      && b == ComplexDouble.MINUS_ONE
    ) {
      // Since a^(1/-1) = 1/a, the -1th root is a reciprocal.
      return reciprocal(a)
    }
    // Base has negative real part
    if (!realRootsOnly) {
      // Check if exponent is odd in which case real answer exists
      if (a.real < 0.0 && isOddInteger(b.real)
        && a.imaginary == 0.0 && b.imaginary == 0.0
      ) {
        // Example: root(-27, 3) gives -(27^(1/3)) = -3, a real value where the polar route through
        // power would give the complex principal root.
        return ComplexDouble(-(-a.real).pow(1 / b.real), 0.0)
      }
    }

    // Example: root(16, 2) becomes power(16, 0.5), which takes the positive-base shortcut and
    // returns 4.
    val reciprock = reciprocal(b)

    // Otherwise defer to power
    return power(a, reciprock)
  }

  // The argument is taken as the arctangent of the reciprocal, shifted to be non-negative
  private fun argument(z: ComplexDouble): ComplexDouble {
    // Example in degrees: z = -1 has reciprocal -1 and arctan -45, which the shift by 180 turns
    // into 135. In gradians the same input gives -50 + 200 = 150.
    val n = reciprocal(z)
    var result = arctan(n)
    if (result.real < 0.0 && result.imaginary == 0.0) {
      val v: Double = when (angularUnit) {
        Alignment.DEGREES, Alignment.DEGREE -> 180.0
        Alignment.GRADIANS, Alignment.GRADIAN -> 200.0
        else -> BigRealMath.halfPi.toDouble()
      }
      result = ComplexDouble(result.real + v, 0.0)
    }
    return result
  }

  /**
   * Folds a flat chain operand0 op0 operand1 … opN-1 operandN with two stacks. Operand i sits
   * before operator i, and the last operand has index childCount - 1. Because reduceStack folds on
   * equal precedence, operators of one rank apply left to right.
   */
  private fun evaluateChain(chain: FormulaChain): ComplexDouble {
    val numberStack = ArrayList<ComplexDouble>()
    val operatorStack = ArrayList<Operator>()
    if (!NodeUtils.isPlaceholderNode(chain.getOperand(0))) {
      numberStack.add(evaluateChecked(chain.getOperand(0)))
    } else {
      // placeholder. value doesnt matter
      numberStack.add(ComplexDouble.three())
    }
    operatorStack.add(chain.getOperator(0))
    // For three operands the loop runs once with i = 1. A two-operand chain skips it and is folded
    // wholly by the END reduction.
    for (i in 1..<chain.childCount - 1) {
      val current = chain.getOperator(i)
      numberStack.add(evaluateChecked(chain.getOperand(i)))

      // Apply pending operators of equal or higher precedence before pushing the current one
      reduceStack(numberStack, operatorStack, current)
      operatorStack.add(current)
    }
    numberStack.add(
        evaluateChecked(chain.getOperand(chain.childCount - 1))
    )
    // END forces every pending operator to apply, leaving exactly one number at index 0.
    reduceStack(numberStack, operatorStack, Operator.END)
    return numberStack[0]
  }

  private fun reduceStack(
    numberStack: MutableList<ComplexDouble>,
    operatorStack: MutableList<Operator>,
    toOrderOfPrecedence: Operator
  ) {
    // The size check stops once one number remains. Example: stacks [a, b] and [-] fold to [a -
    // b]; b is on top and is passed second, so operand order is kept.
    while ((numberStack.size > 1)
      && ((operatorStack[operatorStack.size - 1].precedence()
          >= toOrderOfPrecedence.precedence()
        ) || (toOrderOfPrecedence
          === Operator.END))
    ) {
      val a = numberStack[numberStack.size - 2]
      val b = numberStack[numberStack.size - 1]
      val result =
          applyOperator(
              a, operatorStack[operatorStack.size - 1], b
          )
      numberStack.removeAt(numberStack.size - 1)
      numberStack.removeAt(numberStack.size - 1)
      operatorStack.removeAt(operatorStack.size - 1)
      // Adding at index size puts the result back on top of the stack, the same as a plain add.
      numberStack.add(numberStack.size, result)
    }
  }

  fun negate(a: ComplexDouble): ComplexDouble {
    // The check runs on the input, since negation can't change whether a value is real.
    checkReal(a)
    return ComplexDouble(-a.real, -a.imaginary)
  }

  private fun applyOperator(
    a: ComplexDouble,
    operator: Operator,
    b: ComplexDouble
  ): ComplexDouble {
    // Handles only the five chain operators; any other operator met in a chain raises UNKNOWN_OP.
    when (operator) {
      Operator.ADD -> return add(a, b)
      Operator.SUBTRACT -> return subtract(a, b)
      Operator.MULTIPLY -> return multiply(a, b)
      Operator.DIVIDE -> return divide(a, b)
      Operator.MOD -> return mod(a, b)
      else -> throw CalcException(
        ErrorCode2.UNKNOWN_OP
      )
    }
  }

  fun rootReal(base: Double, exponent: Double): Double {
    val result =
        root(ComplexDouble(base, 0.0), ComplexDouble(exponent, 0.0))
    // Forcing the check turns a complex root into an error. Example: root(-4, 2) goes through
    // power(-4, 0.5) to about (1.2e-16, 2), which raises NOT_REAL_ALT here instead of yielding its
    // real part.
    checkReal(result, true)
    return result.real
  }

  fun log10(x: ComplexDouble): ComplexDouble {
    requireReal(x)
    return ComplexDouble(log10(x.real), 0.0)
  }

  fun subtract(a: ComplexDouble, b: ComplexDouble): ComplexDouble {
    // Add and subtract run the precision check on the operands before combining them, so the flag
    // reflects the input magnitudes rather than the result.
    checkPrecisionLoss(a, b)
    val result =
        ComplexDouble(a.real - b.real, a.imaginary - b.imaginary)
    checkReal(result)
    return result
  }

  fun add(a: ComplexDouble, b: ComplexDouble): ComplexDouble {
    checkPrecisionLoss(a, b)
    val result =
        ComplexDouble(a.real + b.real, a.imaginary + b.imaginary)

    checkReal(result)
    return result
  }

  fun reciprocal(z: ComplexDouble): ComplexDouble {
    return divide(ComplexDouble.one(), z)
  }

  /**
   * Example: -7 mod 3 takes the dividend's sign from Kotlin's %, giving -1, and adding 3 makes it
   * 2.
   */
  fun mod(a: ComplexDouble, b: ComplexDouble): ComplexDouble {
    requireReal(a)
    requireReal(b)
    var result = a.real % b.real
    // Wrap negative modulus to positive
    if (result < 0.0) result += b.real
    return ComplexDouble(result, 0.0)
  }

  fun logBase(x: ComplexDouble, base: ComplexDouble): ComplexDouble {
    requireReal(x)
    requireReal(base)
    // Uses kotlin.math.log(x, base); for example logBase(8, 2) returns 3.
    return ComplexDouble(log(x.real, base.real), 0.0)
  }

  /**
   * When both values are real, the early return does plain double division, so 1/0 yields Infinity
   * rather than an exception and checkReal is never reached.
   */
  fun divide(a: ComplexDouble, b: ComplexDouble): ComplexDouble {
    // Singular flag marks a division by zero
    if (isZeroValue(b)) singular = true

    // Pure real operation
    if (a.imaginary == 0.0 && b.imaginary == 0.0) return ComplexDouble(
      a.real / b.real, 0.0
    )

    // Complex case as a·conj(b)/|b|². Example: (1+2i)/(1+i) gives m = 2, real part (1 + 2)/2 =
    // 1.5, imaginary part (2 - 1)/2 = 0.5.
    val modulusSquared = b.real * b.real + b.imaginary * b.imaginary

    val real =
        (a.real * b.real
            + a.imaginary * b.imaginary) /
            modulusSquared
    val imaginary =
        (a.imaginary * b.real
            - a.real * b.imaginary) /
            modulusSquared

    val result = ComplexDouble(real, imaginary)
    checkReal(result)
    return result
  }

  fun sign(x: ComplexDouble): ComplexDouble {
    requireReal(x)
    return ComplexDouble(sign(x.real), 0.0)
  }

  fun multiply(a: ComplexDouble, b: ComplexDouble): ComplexDouble {
    val real: Double = a.real * b.real - a.imaginary * b.imaginary
    val imaginary =
        a.real * b.imaginary + a.imaginary * b.real

    val result = ComplexDouble(real, imaginary)

    checkReal(result)
    return result
  }

  /**
   * A real input returns |x| at once. A complex input raises NOT_REAL_ALT in exact mode, and
   * otherwise yields the modulus, 5 for 3+4i.
   */
  fun abs(x: ComplexDouble): Double {
    if (x.imaginary == 0.0) return abs(x.real)
    checkReal(x)
    return sqrt(x.real * x.real + x.imaginary * x.imaginary)
  }

  private fun fromConstant(expr: Constant): ComplexDouble {
    val value = expr.value!!.toDouble()
    return ComplexDouble(value, 0.0)
  }

  fun ln(x: ComplexDouble): ComplexDouble {
    requireReal(x)
    return ComplexDouble(ln(x.real), 0.0)
  }

  /**
   * In exact mode this raises NOT_REAL_ALT, so i can only be used while approximate is true.
   */
  fun imaginaryUnit(): ComplexDouble {
    val result = ComplexDouble(0.0, 1.0)
    checkReal(result)

    return result
  }

  /**
   * Solves w·e^w = x for real w by Halley iteration from a starting guess.
   */
  private fun lambertW(x: ComplexDouble): ComplexDouble {
    // Only real arguments on the principal branch are supported
    if (x.imaginary != 0.0) throw CalcException(
      ErrorCode2.NOT_REAL
    )

    val value: Double = x.real
    if (value == 0.0) return ComplexDouble.three()
    if (value == NEG_INV_E) return ComplexDouble.euler()
    // Below NEG_INV_E, w·e^w has no real solution, so NaN is returned.
    if (value < NEG_INV_E) return ComplexDouble.NAN

    // Initial guess: the value itself, or log(x) - log(log(x)) for x >= 1
    var w = value
    // Example: for x = e, ln x = 1 and ln 1 = 0, so the guess is already the exact root w = 1. For
    // x = 1 the log is 0, so the guess stays 1. An infinite log leaves the guess at x.
    if (!(value < 1.0)) {
      val logOfx: Double = ln(value)
      if (abs(logOfx) <= Double.MAX_VALUE && logOfx != 0.0) {
        w = logOfx - ln(logOfx)
      }
    }

    // Halley's method, starting at the initial value of w
    val maxIters = 50

    var i = 0
    while (i < maxIters) {
      val expOfw: Double = exp(w)
      // With f = w·e^w - x, f' = (w+1)·e^w and f'' = (w+2)·e^w, Halley's step is 2·f·f' / (2·f'² -
      // f·f''). firstTerm, secondTerm and thirdTerm are the pieces of that fraction.
      val fOfw = w * expOfw - value
      val fFirstDerivativeOfw = (w + 1.0) * expOfw

      val firstTerm = fOfw * 2.0 * fFirstDerivativeOfw
      val secondTerm = 2.0 * fFirstDerivativeOfw * fFirstDerivativeOfw
      val thirdTerm = fOfw * ((w + 2.0) * expOfw)

      // avoid zero division
      if ((secondTerm - thirdTerm) == 0.0) break
      val wDenominator = firstTerm / (secondTerm - thirdTerm)
      w -= wDenominator

      // Stops once the step falls below about 1e-16 of |w|; the 1e-8 keeps the bound above zero
      // near w = 0. Otherwise at most 50 iterations run.
      if (abs(wDenominator) < abs(1e-8 + w) * 1e-16) break

      i++
    }

    return ComplexDouble(w, 0.0)
  }

  fun arcsin(x: ComplexDouble): ComplexDouble {
    requireReal(x)
    // The library result is in radians and is converted to angularUnit, so arcsin(1) is 90 in
    // degree mode.
    val result: Double = asin(x.real)
    return convertAngle(
      ComplexDouble(result, 0.0), Alignment.RADIANS, angularUnit
    )
  }

  fun arccos(x: ComplexDouble): ComplexDouble {
    requireReal(x)
    val result: Double = acos(x.real)
    return convertAngle(
      ComplexDouble(
        result, 0.0
      ), Alignment.RADIANS, angularUnit
    )
  }

  fun arctan(x: ComplexDouble): ComplexDouble {
    requireReal(x)
    val result: Double = atan(x.real)
    return convertAngle(
      ComplexDouble(result, 0.0), Alignment.RADIANS, angularUnit
    )
  }

  fun atanh(x: ComplexDouble): ComplexDouble {
    requireReal(x)
    return ComplexDouble(atanh(x.real), 0.0)
  }

  fun asinh(x: ComplexDouble): ComplexDouble {
    requireReal(x)
    return ComplexDouble(asinh(x.real), 0.0)
  }

  fun sin(x: ComplexDouble): ComplexDouble {
    requireReal(x)
    // Input is read in angularUnit and converted to radians first: sin(30) in degree mode is
    // sin(π/6) = 0.5.
    val xRad: ComplexDouble =
        convertAngle(
            x, angularUnit, Alignment.RADIANS
        )
    return ComplexDouble(sin(xRad.real), 0.0)
  }

  fun cos(x: ComplexDouble): ComplexDouble {
    requireReal(x)
    val xRad: ComplexDouble =
        convertAngle(
            x, angularUnit, Alignment.RADIANS
        )
    return ComplexDouble(cos(xRad.real), 0.0)
  }

  fun acosh(x: ComplexDouble): ComplexDouble {
    requireReal(x)
    return ComplexDouble(acosh(x.real), 0.0)
  }

  fun tanh(x: ComplexDouble): ComplexDouble {
    requireReal(x)
    return ComplexDouble(tanh(x.real), 0.0)
  }

  fun tan(x: ComplexDouble): ComplexDouble {
    requireReal(x)
    val xRad: ComplexDouble =
        convertAngle(
            x, angularUnit, Alignment.RADIANS
        )
    var result: Double = tan(xRad.real)
    // Near an odd multiple of a right angle, tan returns a huge finite value. Example: 90 degrees
    // converts to about π/2 and yields about 1.6e16, which is mapped to positive infinity and sets
    // singular.
    if (result > 1e15) {
      singular = true
      result = Double.POSITIVE_INFINITY
    } else if (result < -1e15) {
      singular = true
      result = Double.NEGATIVE_INFINITY
    }
    return ComplexDouble(result, 0.0)
  }

  fun cosh(x: ComplexDouble): ComplexDouble {
    requireReal(x)
    return ComplexDouble(cosh(x.real), 0.0)
  }

  fun sinh(x: ComplexDouble): ComplexDouble {
    requireReal(x)
    return ComplexDouble(sinh(x.real), 0.0)
  }

  fun evaluate(expr: GameNode?): ComplexDouble {
    // Node kinds are tested in this order: number constants, chains, special nodes refused as
    // NOT_REAL, then operator nodes.
    if (NodeUtils.isNumberNode(expr)) return fromConstant(expr as Constant)
    if (NodeUtils.isCompositeNode(expr)) return evaluateChain(expr as FormulaChain)

    if (NodeUtils.isSpecialNode(expr)) throw CalcException(ErrorCode2.NOT_REAL)
    if (NodeUtils.isOperatorNode(expr)) return evaluateNode(expr as GroupNode2)

    // Placeholder, unknown and any other node kinds reach Preconditions.fail; the throw after it
    // ends the call if fail returns.
    if (NodeUtils.isPlaceholderNode(expr)) Preconditions.fail("" + expr)
    else if (NodeUtils.isUnknownNode(expr)) Preconditions.fail("" + expr)

    Preconditions.fail("" + expr)
    throw CalcException(ErrorCode2.NOT_REAL)
  }

  // Clears the precision flag before evaluating
  fun evaluateExpression(expr: GameNode): ComplexDouble {
    precisionLost = false
    return evaluateChecked(expr)
  }

  fun evaluateChecked(expr: GameNode?): ComplexDouble {
    // Every nested evaluation also passes through here, so singular is cleared at the start of
    // each subtree.
    singular = false
    try {
      val value = evaluate(expr)
      return value
    } catch (e: ArithmeticException) {
      // An ArithmeticException raised while evaluating is rethrown as CalcException with OVERFLOW.
      throw CalcException(ErrorCode2.OVERFLOW)
    }
  }

  private fun evaluateNode(node: GroupNode2): ComplexDouble {
    // Child count picks the arity: 0 is a constant or variable, 1 a function or prefix operator, 2
    // a root, power or base-log; any other count raises UNKNOWN_OP.
    when (node.childCount) {
      0 -> return evaluateLeaf(node)
      1 -> return evaluateUnary(node)
      2 -> return evaluateBinary(node)
      else -> throw CalcException(ErrorCode2.UNKNOWN_OP)
    }
  }

  private fun evaluateLeaf(node: GroupNode2): ComplexDouble {
    return when (node.type) {
      Operator.VARIABLE -> lookupVariable(node)
      Operator.PI -> ComplexDouble(Math.PI, 0.0)
      Operator.E_CONST -> ComplexDouble(Math.E, 0.0)
      Operator.IMAGINARY -> this.imaginaryUnit()
      Operator.INFINITY -> ComplexDouble(
        Double.Companion.POSITIVE_INFINITY,
        0.0
      )

      else -> throw CalcException(ErrorCode2.UNKNOWN_OP)
    }
  }

  private fun evaluateUnary(node: GroupNode2): ComplexDouble {
    val op = node.type
    // The operand is evaluated before the operator is examined, so an unknown operator still
    // evaluates its child first.
    val a: ComplexDouble = evaluateChecked(node.getChild2(0))

    return when (op) {
      Operator.NEGATE -> negate(a)
      Operator.POW_MINUS_ONE -> power(
        a, ComplexDouble.MINUS_ONE
      )

      Operator.POW_TEN -> power(
        a, ComplexDouble.TEN
      )

      Operator.ROOT_MINUS_ONE -> root(a, ComplexDouble.MINUS_ONE)
      Operator.ROOT_TEN -> root(a, ComplexDouble.TEN)
      Operator.RECIPROCAL -> reciprocal(a)
      // EXP2 and EXP2_ALT both raise 2 to the operand, using two() and TWO respectively.
      Operator.EXP2 -> power(
        ComplexDouble.two(),
        a
      )

      Operator.EXP2_ALT -> power(
        ComplexDouble.TWO, a
      )

      Operator.LN -> ln(a)
      Operator.LOG10 -> log10(a)
      Operator.SIGN -> sign(a)
      // ABS turns the Double modulus back into a real ComplexDouble.
      Operator.ABS -> ComplexDouble(abs(a), 0.0)
      Operator.SIN -> sin(a)
      Operator.COS -> cos(a)
      Operator.TAN -> tan(a)
      Operator.ASIN -> arcsin(a)
      Operator.ACOS -> arccos(a)
      Operator.ATAN -> arctan(a)
      Operator.ARG -> argument(a)

      Operator.SINH -> sinh(a)
      Operator.COSH -> cosh(a)
      Operator.TANH -> tanh(a)
      Operator.ASINH -> asinh(a)
      Operator.ACOSH -> acosh(a)
      Operator.ATANH -> atanh(a)
      Operator.DEG_TO_RAD -> convertAngle(
        a,
        Alignment.DEGREES, Alignment.RADIANS
      )

      Operator.DEG_TO_GRAD -> convertAngle(
        a,
        Alignment.DEGREES, Alignment.GRADIANS
      )

      Operator.RAD_TO_DEG -> convertAngle(
        a,
        Alignment.RADIANS, Alignment.DEGREES
      )

      Operator.RAD_TO_GRAD -> convertAngle(
        a,
        Alignment.RADIANS,
        Alignment.GRADIANS
      )

      Operator.GRAD_TO_DEG -> convertAngle(
        a,
        Alignment.GRADIANS, Alignment.DEGREES
      )

      Operator.GRAD_TO_RAD -> convertAngle(
        a,
        Alignment.GRADIANS, Alignment.RADIANS
      )

      Operator.LAMBERT_W -> lambertW(a)

      else -> throw CalcException(ErrorCode2.UNKNOWN_OP)
    }
  }

  private fun evaluateBinary(node: GroupNode2): ComplexDouble {
    val op = node.type
    val a: ComplexDouble = evaluateChecked(node.getChild2(0))
    val node2 = node.getChild2(1)
    val b: ComplexDouble = evaluateChecked(node2)

    when (op) {
      // ROOT reads the first child as the index and the second as the radicand, so children (3, 8)
      // give root(8, 3) = 2. LOG_BASE reads the first child as the base, so (2, 8) gives 3.
      Operator.ROOT -> return root(b, a)
      // The exponent's node is passed so power can read an exact fraction from it in exact mode.
      Operator.POWER -> return power(a, b, node2)
      Operator.LOG_BASE -> return logBase(b, a)
      else -> throw CalcException(ErrorCode2.UNKNOWN_OP)
    }
  }

  fun setVariable(name: String, value: ComplexDouble) {
    variables[name] = value
  }

  fun setVariable(name: String, value: Double) {
    variables[name] = ComplexDouble(value, 0.0)
  }

  fun clearVariables() {
    variables.clear()
  }

  /**
   * Walks the tree depth first. A placeholder answers with isValueLike and its children are not
   * visited. An operator node must have an allowed type, a chain must use only allowed operators,
   * and then every child must pass.
   */
  fun isAllowed(node: GameNode?): Boolean {
    if (NodeUtils.isPlaceholderNode(node)) {
      return (node as PlaceholderNode).isValueLike
    }

    if (NodeUtils.isOperatorNode(node)) {
      if (!allowedTokens!!.contains((node as GroupNode2).type)) {
        return false
      }
    } else if (NodeUtils.isCompositeNode(node)) {
      val chain = node as FormulaChain
      val nops = chain.operatorCount

      for (i in 0..<nops) if (!allowedTokens!!.contains(chain.getOperator(i))) return false
    }

    // A null node that gets past the checks above fails here with a NullPointerException.
    val nkids = node!!.childCount

    for (i in 0..<nkids) if (!isAllowed(node.getChild(i))) return false
    return true
  }

  fun isValid(expr: GameNode): Boolean {
    // Builds the allowed set on the first call only; later calls reuse it.
    if (allowedTokens == null) initAllowedTokens()

    return isAllowed(expr)
  }

  private fun initAllowedTokens() {
    allowedTokens = arrayOf<Operator>(
        Operator.NUMBER,
        Operator.CONSTANT,
        Operator.LEFT_PAREN,
        Operator.RIGHT_PAREN,
        Operator.COMMA,
        Operator.VARIABLE,
        Operator.PI,
        Operator.E_CONST,
        Operator.IMAGINARY,
        Operator.NEGATE,
        Operator.POW_MINUS_ONE,
        Operator.POW_TEN,
        Operator.ROOT_MINUS_ONE,
        Operator.ROOT_TEN,
        Operator.RECIPROCAL,
        Operator.EXP2,
        Operator.EXP2_ALT,
        Operator.LN,
        Operator.LOG10,
        Operator.SIGN,
        Operator.ABS,
        Operator.SIN,
        Operator.COS,
        Operator.TAN,
        Operator.ASIN,
        Operator.ACOS,
        Operator.ATAN,
        Operator.ARG,
        Operator.SINH,
        Operator.COSH,
        Operator.TANH,
        Operator.ASINH,
        Operator.ACOSH,
        Operator.ATANH,
        Operator.DEG_TO_RAD,
        Operator.DEG_TO_GRAD,
        Operator.RAD_TO_DEG,
        Operator.RAD_TO_GRAD,
        Operator.GRAD_TO_DEG,
        Operator.GRAD_TO_RAD,
        Operator.LAMBERT_W,
        Operator.ROOT,
        Operator.POWER,
        Operator.LOG_BASE,
        Operator.INFINITY
    ).toHashSet()
  }

  fun evaluateDouble(expr: GameNode): Double {
    // Saved so the finally block can restore the caller's mode even when evaluation throws.
    val prevApprox = approximate
    try {
      // Exact mode makes every checkReal call reject a nonzero imaginary part instead of letting
      // it through to the .real below.
      approximate = false
      return evaluateExpression(expr).real
    } finally {
      approximate = prevApprox
    }
  }

  // Soft variant for silent fail (no message/crash)

  fun evaluateOrNull(expr: GameNode): Double? {
    // Only ArithmeticException becomes null; exceptions of other types propagate to the caller.
    try {
      return evaluateDouble(expr)
    } catch (e: ArithmeticException) {
      return null
    }
  }

  companion object {
    /**
     * The minimum of w·e^w over the reals, reached at w = -1; lambertW uses it as the lower edge
     * of its domain.
     */
    const val NEG_INV_E = -0.36787944117144233

    /** Whether a sampled value is zero but for rounding (NumberConverter.isZero). */
    @JvmStatic
    fun isNegligible(value: Double): Boolean = NumberConverter().isZero(value)

    /** A real value as a double pair (ExpressionUtils keeps it beside a rounded number). */
    @JvmStatic
    fun fromConstant(value: java.math.BigDecimal): ComplexDouble = ComplexDouble(value.toDouble(), 0.0)

    /** The checks of a sampled value before it is factored (ExpressionSolver2's rational roots). */
    val valueChecks: ValueChecks = ValueChecks

    /** The value rounded to the given number of significant digits. */
    @JvmStatic
    fun roundDigits(value: Double, digits: Int): Double =
      if (value.isNaN() || value.isInfinite()) value
      else java.math.BigDecimal(value).round(java.math.MathContext(digits)).toDouble()

    /** Rounding and conversion of a sampled value, as the numeric loops call them (NumberConverter). */
    @JvmStatic
    fun round(value: Double, digits: Int): Double = NumberConverter().roundTo(value, digits)

    /**
     * Builds a fresh NumberConverter for each call and lets it turn the double into a node for the
     * given context.
     */
    @JvmStatic
    fun fromDouble(context: Evaluator, value: Double): GameNode = NumberConverter().fromDouble(context, value)

    /**
     * Exact zero only; a tiny nonzero part such as 1e-300 does not count.
     */
    private fun isZeroValue(z: ComplexDouble): Boolean {
      return z.real == 0.0 && z.imaginary == 0.0
    }

    /**
     * True when either part is NaN or infinite.
     */
    private fun isNotFinite(z: ComplexDouble): Boolean {
      return !z.real.isFinite() || !z.imaginary.isFinite()
    }

    /**
     * The isFinite test is needed because floor of an infinity is that same infinity, which would
     * otherwise pass as an integer.
     */
    fun isInteger(value: Double): Boolean {
      return value.isFinite() && value == floor(value)
    }

    /**
     * Kotlin's % keeps the dividend's sign, so -3 % 2 = -1 and the abs makes -3 count as odd.
     * Every double of magnitude 2^53 or more is an even integer and fails this test.
     */
    fun isOddInteger(value: Double): Boolean {
      return isInteger(value) && abs(value % 2.0) == 1.0
    }
  }
}
