package android.core

/**
 * The three restricted tools' states ([ExprView] sets them to their limited forms when the install does not check
 * out); each holds the operator that stands for its state.
 */
object Operator2Holder {
    /** One tool's state. */
    class Setting(@JvmField var operatorState: Operator)

    @JvmField
    val mainSetting = Setting(Operator.RESTRICTED_TOOL)

    @JvmField
    val secondSetting = Setting(Operator.RESTRICTED_TOOL_ALT)

    @JvmField
    val thirdSetting = Setting(Operator.RESTRICTED_TOOL_EXTRA)
}
