/*
 * Reports whether ScreenUtils has an alternative activity whose runtime class is exactly the given
 * class; a subclass does not match.
 */
package android.core

internal class ActivityClassChecker {
    fun isActivityOfClass(activityClass: Class<*>): Boolean {
        val app = ScreenUtils.instance.getAlternativeActivity()
        return app != null && app.javaClass == activityClass
    }
}
