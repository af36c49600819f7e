package android.core

import android.content.Context
import android.widget.ScrollView

/** The frame of a dialog's own content: it scrolls when the content is taller than the dialog. */
class DialogContainer(context: Context?) : ScrollView(context) {
    init {
        isFillViewport = true
    }
}
