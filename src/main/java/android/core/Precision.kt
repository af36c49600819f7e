package android.core

import java.math.MathContext

/**
 * The numeric evaluator of an expression page (angle unit, variables, double values) and of the
 * limit search in [EquationSolver]: a [ComplexEvaluator] whose values are read as real numbers,
 * with the search's flags (whether the sampled values diverged, whether a root lies near the start).
 */
class Precision() {
    private val evaluator = ComplexEvaluator()
    private var diverged = false
    private var nearSingularity = false

    /** An evaluator for a request of the given settings (the limit search makes it so). */
    constructor(settings: MathContext) : this()

    fun setAngularUnit(unit: Alignment) = evaluator.setAngularUnit(unit)

    fun setAngularUnit(mode: State?) = evaluator.setAngularUnit(mode)

    fun isValid(expr: GameNode): Boolean = evaluator.isValid(expr)

    fun setVariable(name: String, value: ComplexDouble) = evaluator.setVariable(name, value)

    fun setVariable(name: String, value: Double) = evaluator.setVariable(name, value)

    fun evaluateDouble(expr: GameNode): Double = evaluator.evaluateDouble(expr)

    fun evaluateOrNull(expr: GameNode): Double? = evaluator.evaluateOrNull(expr)

    /** The real value of the expression (the limit search samples it). */
    fun evaluate(expr: GameNode): Double = evaluator.evaluateDouble(expr)

    fun setDiverged(diverged: Boolean) {
        this.diverged = diverged
    }

    fun hasDiverged(): Boolean = diverged

    fun setNearSingularity(near: Boolean) {
        nearSingularity = near
    }

    fun isNearSingularity(): Boolean = nearSingularity

    companion object {
        @JvmStatic
        fun round(value: Double, digits: Int): Double = ComplexEvaluator.round(value, digits)

        @JvmStatic
        fun fromDouble(context: Evaluator, value: Double): GameNode = ComplexEvaluator.fromDouble(context, value)
    }
}
