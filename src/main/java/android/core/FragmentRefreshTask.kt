package android.core

import android.app.Activity

/**
 * Posted by the value-edit screen after a sub-edit's result went into its editor: once the current message is
 * handled, the fragment builds its editor views anew (unless the screen is closing by then).
 */
class FragmentRefreshTask(private val activity: Activity, private val fragment: ValueEditFragment) : Runnable {

    override fun run() {
        if (!activity.isFinishing && fragment.isAdded) {
            fragment.refreshAll()
        }
    }
}
