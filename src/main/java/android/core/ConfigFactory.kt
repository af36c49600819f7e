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
