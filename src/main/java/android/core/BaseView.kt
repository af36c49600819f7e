/*
 * Base type for custom views that also implement the shared view callbacks.
 */
package android.core

import android.content.Context
import android.view.View

abstract class BaseView(context: Context) : View(context), ViewCallbacks
