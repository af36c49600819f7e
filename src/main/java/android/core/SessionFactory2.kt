/*
 * Provides a lazily created shared ExpressionParser3, configured with default number-format
 * settings and the default evaluator's rules. createInstance builds a separate, unshared parser
 * from settings the caller supplies.
 */
package android.core

class SessionFactory2 {

    /**
     * The parser is created on the first access only. Later reads return the same stored instance
     * until ExpressionParser3.instance is replaced.
     */
    val instance: ExpressionParser3?
        get() {
            if (ExpressionParser3.instance == null) {
                val settings = NumberFormatSettings()
                settings.applyDefaults(ViewSettings.DEFAULT.isDefaultMode())
                settings.rules = Evaluator.DEFAULT.getRules()
                ExpressionParser3.instance = ExpressionParser3(settings)
            }
            return ExpressionParser3.instance
        }

    fun createInstance(settings: NumberFormatSettings): ExpressionParser3 {
        return ExpressionParser3(settings)
    }
}

/** The rules a number format evaluates by are an evaluator's (NumberFormatSettings.rules): the evaluator itself. */
private fun Evaluator.getRules(): Evaluator = this
