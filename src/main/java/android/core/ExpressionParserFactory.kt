/*
 * Builds an ExpressionParser2 from a Labels2 option set, using view-setting defaults, precision
 * from Calculator2.refresh(), and a global flag.
 */
package android.core

class ExpressionParserFactory {

    fun createParser(): ExpressionParser2 {
        val optionSet = Labels2()
        optionSet.applyDefaults(ViewSettings.instance.getSettings())
        optionSet.setPrecision(Calculator2.instance.refresh())
        val useVerbose: Boolean = AppContainer.getGlobal().isFlagSet()
        return ExpressionParser2(optionSet, useVerbose)
    }
}
