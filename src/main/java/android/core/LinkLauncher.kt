package android.core

import android.content.Context

class LinkLauncher(private val source: ResultDialog, context: Context, theme: Theme) : RichTextView(context, theme) {

    override fun reset() {
        DialogHelper.openUrl(context!!, source.getVariant()!!, Token.decodeText(""))
    }
}
