package android.core

class ConfigFactory {

    fun create(): ExpressionParser {
        val settings = NumberFormatSettings().apply {
            applyDefaults(BaseMenuProvider.isEnabled())
            setRules(Evaluator.getRules())
        }
        return ExpressionParser(settings, AppSettings2.isPremium(), null)
    }
}

/** The rules a number format evaluates by (NumberFormatSettings.rules). */
private fun NumberFormatSettings.setRules(evaluator: Evaluator?) {
    rules = evaluator
}

/** The shared rules: the default evaluator (as DecimalFormatter gives its settings). */
private fun Evaluator.Companion.getRules(): Evaluator = DEFAULT
