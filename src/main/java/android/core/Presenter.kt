package android.core

/** A screen's presenter, as its fragment reaches it: the editor that the screen drives, and whether it may act now. */
interface Presenter {

    fun getController(): ControllerApi?

    /** True while the editor cannot take a menu or action (not ready). */
    fun isBlocked(): Boolean
}
