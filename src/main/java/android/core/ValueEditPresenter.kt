package android.core

/**
 * The value-edit screen's presenter: the screen's own expression editor (a [ModeController]); a value
 * that a sub-edit hands back goes into it.
 */
class ValueEditPresenter : Presenter {

    private val controller: ControllerApi = ModeController()

    override fun getController(): ControllerApi = controller

    override fun isBlocked(): Boolean = !controller.isReady()

    /** Puts [value] into the editor's store; [activate] makes it the edited expression as well. */
    fun applyResult(value: GameNode?, activate: Boolean) {
        if (value != null) {
            controller.setSessionActive(value, activate)
        }
    }
}
