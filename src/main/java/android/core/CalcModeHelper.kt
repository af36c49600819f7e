package android.core

/**
 * The main menu's helper for the calculator screen: whether the calculator can show a menu now, the entry kind
 * the editor shows, and setting the display level of that kind (the level items of the appearance menu).
 */
class CalcModeHelper(val owner: Any?) {

    fun isActivityReady(): Boolean {
        val activity = ScreenUtils.instance.getCalculatorActivity() ?: return false
        return activity.isReady() && !activity.isFinishing
    }

    fun getModeFor(editor: BaseEditor?): EntryKind = editor!!.getPolicy()!!

    /** Shows the editor's entry at [level] (the kind stays). */
    fun applyTo(controller: ControllerApi?, calcView: BaseCalcView?, level: Dictionary) {
        controller!!.bindTrack(null, level)
    }
}
