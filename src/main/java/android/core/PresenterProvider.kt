package android.core

/** An activity that owns a [Presenter] (the value-edit screens); its fragment reaches the editor and the block through it. */
interface PresenterProvider {

    fun getPresenter(): Presenter

    fun getController(): ControllerApi? = getPresenter().getController()

    fun isBlocked(): Boolean = getPresenter().isBlocked()
}
