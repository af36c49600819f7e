/*
 * Supplies DecimalFormatter instances: a shared default built on first use and stored with
 * DecimalFormatter.setInstance, copies that differ only in their evaluator, and plain construction
 * from settings. The private helpers below route construction to DecimalFormatter.fromSettings and
 * the default evaluator to Evaluator.DEFAULT.
 */
package android.core

/**
 * Creates [DecimalFormatter] instances and caches the default one.
 */
class StateFactory {

    val default: DecimalFormatter
        get() {
            // The first read builds the default from the default preferences and the default
            // evaluator; later reads return the stored instance.
            if (DecimalFormatter.getInstance() == null) {
                val settings = NumberFormatSettings()
                settings.applyDefaults(Preferences.getDefaults())
                settings.setEvaluator(Evaluator.getDefaults())
                DecimalFormatter.setInstance(DecimalFormatter(settings))
            }
            val formatter = DecimalFormatter.getInstance()
            return formatter!!
        }

    fun withKey(formatter: DecimalFormatter, evaluator: Evaluator?): DecimalFormatter {
        // If the evaluator is equal under ==, the same formatter is returned; otherwise the
        // settings are copied into a new object, so the given formatter's settings are not
        // changed.
        if (formatter.getSettings().getEvaluator() == evaluator) return formatter
        val settings = NumberFormatSettings()
        settings.copyFrom(formatter.getSettings())
        settings.setEvaluator(evaluator)
        return DecimalFormatter(settings)
    }

    fun create(settings: NumberFormatSettings): DecimalFormatter = DecimalFormatter(settings)

}

/** A formatter for the settings (DecimalFormatter.fromSettings; its constructor is its own). */
private fun DecimalFormatter(settings: NumberFormatSettings): DecimalFormatter = DecimalFormatter.fromSettings(settings)

/** The default evaluator (Evaluator.DEFAULT). */
private fun Evaluator.Companion.getDefaults(): Evaluator = DEFAULT
