package android.core

class StateResetter {

    fun reset() {
        RichTextLayout.utils.reset()

        val editor = BaseController.instance!!
        editor.refreshState(true, false, false, false)
        editor.setLocked(true)
    }
}
