package android.core

import android.content.Context
import android.widget.LinearLayout

// Simple layout that switches between two views by toggling their visibility.
class DualViewLayout(context: Context?) : LinearLayout(context), FlagListener {
    var primaryView: LinearLayout? = null
    var alternateView: LinearLayout? = null

    init {
        orientation = VERTICAL
    }

    override fun onFlagChanged(flag: Boolean) {
        primaryView!!.visibility = if (flag) GONE else VISIBLE
        alternateView!!.visibility = if (flag) VISIBLE else GONE

    }
}

// The result pages set the pair up in the setter forms: the two views, and which one shows first.
fun DualViewLayout.setPrimaryView(view: LinearLayout?) {
    primaryView = view
}

fun DualViewLayout.setAlternateView(view: LinearLayout?) {
    alternateView = view
}

fun DualViewLayout.setFlag(flag: Boolean) = onFlagChanged(flag)
