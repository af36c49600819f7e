/*
 * Each call creates a new LifecycleHelper for the given context.
 */
package android.core

import android.content.Context

class ViewFactory {

    fun createView(context: Context): LifecycleHelper {
        val mViewHelper = LifecycleHelper(context)
        return mViewHelper
    }
}
