package android.core

/** The screens' text formatter: a localized text filled with its arguments ([AppContext.format]); the value-edit titles and the spinner rows use it. */
object TextFormatter {
    val instance: TextFormatter get() = this

    @JvmStatic
    fun format(key: String, vararg args: Any?): String = AppContext.format(key, *args)

    /** True when [name] names a function of the shared store rather than a plain variable. */
    @JvmStatic
    fun isSpecialName(name: String?): Boolean = BuiltinFunctions.getInstance().isBuiltin(name)
}
