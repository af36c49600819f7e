package android.core

import android.content.Context
import android.widget.LinearLayout

// The column the editor and detail screens stack their parts in (editor line, keys, text rows), styled as one screen part.
class ScrollContainer(context: Context?, val scheme: ColorScheme) : LinearLayout(context) {

    init {
        orientation = VERTICAL
    }
}
